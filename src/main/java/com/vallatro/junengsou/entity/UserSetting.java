/*
 * BmobObject subclass holding a name, an untyped List and a user ID.
 */
package com.vallatro.junengsou.entity;

import cn.bmob.v3.BmobObject;

import java.util.List;

public class UserSetting extends BmobObject{

	private String name;
	private List set;
	private String userID;

}
