/*
 * One search site read from the Bmob cloud, with getters only, matching the search_site columns;
 * type ties a site to a category of the same type, such as web or video.
 */
package com.vallatro.junengsou.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 云端的搜索站点，启动页读取后存入search_site表
 */
public class SearchSite extends BmobObject {

	private String key;
	private String name;
	private String url;
	private Integer rank;
	private String type;
	private BmobFile logo;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public Integer getRank() {
		return rank;
	}

	public String getType() {
		return type;
	}

	public BmobFile getLogo() {
		return logo;
	}
}
