/*
 * A search event written to the Bmob cloud: the keyword, the site key it ran on and the device
 * number in imei, all filled through setters.
 */
package com.vallatro.junengsou.entity;

import cn.bmob.v3.BmobObject;

/**
 * 搜索记录：关键词、搜索站点和设备号，保存到云端
 */
public class SearchRecord extends BmobObject {

	private String keyWord;
	private String key;
	private String imei;

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
