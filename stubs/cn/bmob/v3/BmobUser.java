/*
 * Stand-in for the Bmob cloud SDK's BmobUser: accounts are rows of the stand-in's BmobUser table
 * (see BmobObject), and the logged-in user is kept on the device in shared preferences.
 */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.listener.SaveListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-up rejects a username already in the table with code 202 before saving, and login fails
 * with 101 unless the stored password matches; both then store the objectId and username in the
 * "bmob_user" preferences, which getCurrentUser reads back and logOut clears.
 */
public class BmobUser extends BmobObject {

	private String username;
	private String password;
	private String mobilePhoneNumber;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public void signUp(final Context context, final SaveListener listener) {
		try {
			if (find(context) != null) {
				fail(listener, 202, "用户名" + username + "已被注册");
				return;
			}
		} catch (Exception e) {
			fail(listener, 9015, e.toString());
			return;
		}
		save(context, new SaveListener() {
			@Override
			public void onSuccess() {
				remember(context, getObjectId());
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
	}

	public void login(Context context, final SaveListener listener) {
		try {
			JSONObject row = find(context);
			if (row == null || !row.getString("password").equals(password)) {
				fail(listener, 101, "用户名或密码错误");
				return;
			}
			remember(context, row.getString("objectId"));
		} catch (Exception e) {
			fail(listener, 9015, e.toString());
			return;
		}
		succeed(listener);
	}

	public static BmobUser getCurrentUser(Context context) {
		SharedPreferences session = session(context);
		if (!session.contains("objectId")) {
			return null;
		}
		try {
			return fromJson(new JSONObject().put("objectId", session.getString("objectId", null))
					.put("username", session.getString("username", null)), BmobUser.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void logOut(Context context) {
		session(context).edit().clear().commit();
	}

	private void remember(Context context, String objectId) {
		session(context).edit().putString("objectId", objectId).putString("username", username).commit();
	}

	private static SharedPreferences session(Context context) {
		return context.getSharedPreferences("bmob_user", Context.MODE_PRIVATE);
	}

	private JSONObject find(Context context) throws Exception {
		JSONArray users = table(context, "BmobUser");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("username").equals(username)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
