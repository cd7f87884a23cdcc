/*
 * A feedback record saved to the Bmob cloud; its field names become the saved keys content,
 * contacts and deviceType, and only setters fill them.
 */
package com.vallatro.junengsou.entity;

import cn.bmob.v3.BmobObject;

/**
 * 用户反馈，保存到云端
 */
public class Feedback extends BmobObject {

	private String content;
	private String contacts;
	private String deviceType;

	public void setContent(String content) {
		this.content = content;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
