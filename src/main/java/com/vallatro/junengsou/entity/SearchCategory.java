/*
 * One category read from the Bmob cloud, with getters only; its fields line up with the
 * search_category columns, where the local table keeps icon and background as file paths.
 */
package com.vallatro.junengsou.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 云端的搜索分类，启动页读取后存入search_category表
 */
public class SearchCategory extends BmobObject {

	private String type;
	private String className;
	private Integer rank;
	private BmobFile icon;
	private BmobFile background;

	public String getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public Integer getRank() {
		return rank;
	}

	public BmobFile getIcon() {
		return icon;
	}

	public BmobFile getBackground() {
		return background;
	}
}
