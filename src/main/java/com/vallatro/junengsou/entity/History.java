/*
 * A plain bean for one row of the local history table, holding title, url and logo_path; the
 * table's id and is_clear columns have no field here.
 */
package com.vallatro.junengsou.entity;

/**
 * 浏览记录，对应history表的一行
 */
public class History {

	private String title;
	private String url;
	private String logo_path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo_path() {
		return logo_path;
	}

	public void setLogo_path(String logo_path) {
		this.logo_path = logo_path;
	}

	@Override
	public String toString() {
		return "History [title=" + title + ", url=" + url + ", logo_path=" + logo_path + "]";
	}
}
