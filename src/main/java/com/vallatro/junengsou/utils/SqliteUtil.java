/*
 * openOrCreateDB uses the database's user version as a created flag: 0 means a fresh file, and
 * after createTables runs inside one transaction it becomes 1, so later opens skip creation and
 * the me rows are seeded once. hashPassword works on its own and produces the stored form of a
 * password for the user table.
 */
package com.vallatro.junengsou.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 打开应用唯一的数据库文件，缺少的表在第一次打开时建好，"我的"页面的菜单项也一并写入。
 * 每次调用返回一个新的连接，调用者可以自行关闭。
 */
public class SqliteUtil {

	private static final String DB_NAME = "junengsou.db";
	// "我的"页面的九项，第2、3、9项分别跳转收藏、历史和设置
	private static final String[] ME_TITLES = { "消息", "收藏", "历史", "关注", "附近", "资讯", "视频", "购物", "设置" };

	public static SQLiteDatabase openOrCreateDB() {
		// The path needs external storage to be available; AppRun marks it mounted before the
		// first open.
		File file = new File(Environment.getExternalStorageDirectory(), DB_NAME);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		if (db.getVersion() == 0) {
			db.beginTransaction();
			try {
				// 加锁后再判断一次，其他线程可能已经建好了表
				if (db.getVersion() == 0) {
					createTables(db);
					db.setVersion(1);
				}
				db.setTransactionSuccessful();
			} finally {
				// If createTables throws, the transaction ends without success and rolls back, so
				// the version stays 0 and the next open retries from scratch.
				db.endTransaction();
			}
		}
		return db;
	}

	/**
	 * 本地用户表不存明文密码，只存加盐的PBKDF2摘要："盐:摘要"，两段都是Base64。
	 */
	public static String hashPassword(String password) {
		// A new random 16-byte salt on every call means the same password hashes to different
		// strings each time; a check must split on ':' and rerun PBKDF2 with the stored salt,
		// 10000 rounds and 256 bits.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			// Sizes: 16 salt bytes give 24 Base64 characters and the 32-byte hash gives 44, so
			// every result is 69 characters long, and NO_WRAP keeps line breaks out.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL("create table if not exists search_category(type text, class_name text, rank integer, icon text, background text)");
		db.execSQL("create table if not exists search_site(key text, name text, url text, rank integer, type text, logo text)");
		db.execSQL("create table if not exists user_collect(id integer primary key autoincrement, name text, url text, logo_path text)");
		db.execSQL("create table if not exists history(id integer primary key autoincrement, title text, url text, is_clear integer, logo_path text)");
		db.execSQL("create table if not exists user(id text, name text, phone text, password text, is_login integer)");
		db.execSQL("create table if not exists me(title text, image text)");
		for (String title : ME_TITLES) {
			ContentValues cv = new ContentValues();
			cv.put("title", title);
			db.insert("me", null, cv);
		}
	}
}
