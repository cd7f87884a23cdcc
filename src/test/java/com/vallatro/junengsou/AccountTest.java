/*
 * Covers the my page, login, registration, settings and logout, and shares helpers with the other
 * tests: type and tap drive widgets, loggedIn and storedPassword read the local user table, and
 * cloudAccount creates a Bmob account before the app runs. Login state lives in two places, the
 * cloud current user and the local is_login flag, and the tests assert that both agree.
 */
package com.vallatro.junengsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.vallatro.junengsou.utils.SqliteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The my page, login, register, settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static final String PHONE = "13800138000";

	/**
	 * Sets the text directly, with no key events and no focus change, and runs no looper.
	 */
	static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Idling after the click lets toasts and posted cloud callbacks land before the caller
	 * asserts.
	 */
	static void tap(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The my page (tab2) of a freshly started app. */
	static View myPage(MainActivity main) {
		main.findViewById(R.id.text_02).performClick();
		return main.findViewById(R.id.tab2);
	}

	static Cursor loggedIn() {
		// Columns come back in the order id, name, phone, so callers read them at indexes 0, 1 and
		// 2.
		return SqliteUtil.openOrCreateDB().rawQuery("select id, name, phone from user where is_login=1", null);
	}

	static String storedPassword() {
		Cursor c = SqliteUtil.openOrCreateDB().rawQuery("select password from user", null);
		c.moveToFirst();
		return c.getString(0);
	}

	/** Opens LoginActivity from the my page's header, as a logged-out user does. */
	static LoginActivity loginScreen() throws Exception {
		myPage(AppRun.start()).findViewById(R.id.relative).performClick();
		return AppRun.opened(LoginActivity.class);
	}

	/** An account that exists in the cloud, with nobody logged in. */
	static void cloudAccount(String phone, String password) {
		Application app = RuntimeEnvironment.getApplication();
		BmobUser user = new BmobUser();
		user.setUsername(phone);
		user.setPassword(password);
		// onFailure fails the test, so an account that cannot be created stops the test here
		// rather than later at login.
		user.signUp(app, new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				fail(msg);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Logging out after sign-up clears any current user the cloud library kept, so each test
		// starts logged out.
		BmobUser.logOut(app);
	}

	static void login(LoginActivity login, String phone, String password) {
		type(login, R.id.editText1, phone);
		type(login, R.id.editText2, password);
		tap(login, R.id.button1);
	}

	@Test
	public void myPageListsRowsAndOpensTheirScreens() throws Exception {
		MainActivity main = AppRun.start();
		View page = myPage(main);
		assertEquals("您还没登录，请点击登录。", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.listView1);
		// The list has 12 rows while ME_TITLES holds nine; row 4 has no textView1, so it is built
		// from a different row layout.
		assertEquals(12, list.getAdapter().getCount());
		assertNull(ListsTest.row(list, 4).findViewById(R.id.textView1));
		assertEquals("收藏", ((TextView) ListsTest.row(list, 2).findViewById(R.id.textView1)).getText().toString());

		ListsTest.row(list, 2).performClick();
		// Row 2, the favourites entry, starts a screen with topage 3, the value HomeTest shows
		// selecting tab3.
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("topage"));
		// getView builds row 11 fresh, so the test works even when that row is below the visible
		// part of the list, where getChildAt would return null.
		list.getAdapter().getView(11, null, list).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.relative).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksFieldsAndTheCloud() throws Exception {
		// The cloud account exists before the screen opens, so only the typed fields decide the
		// outcome.
		cloudAccount(PHONE, "secret");
		LoginActivity login = loginScreen();
		login(login, "", "");
		assertEquals("手机号不可为空！", ShadowToast.getTextOfLatestToast());
		login(login, PHONE, "");
		assertEquals("密码不可为空！", ShadowToast.getTextOfLatestToast());
		// A wrong password gives a toast with a fixed failure prefix and leaves no row with
		// is_login=1.
		login(login, PHONE, "wrong");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败："));
		assertEquals(0, loggedIn().getCount());

		login(login, PHONE, "secret");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		Cursor user = loggedIn();
		assertTrue(user.moveToFirst());
		// On success the local row holds the cloud object id, with the phone number stored as
		// name.
		assertEquals(BmobUser.getCurrentUser(login).getObjectId(), user.getString(0));
		assertEquals(PHONE, user.getString(1));
		// The check only proves that the plain text is absent; it does not check a format.
		assertFalse(storedPassword().contains("secret"));
		// Login then opens MainActivity, which shows tab4 and puts the phone number in the my page
		// header.
		MainActivity main = AppRun.opened(MainActivity.class);
		assertTrue(main.findViewById(R.id.tab4).isShown());
		assertEquals(PHONE, ((TextView) main.findViewById(R.id.tab2).findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void qqButtonSignsIn() throws Exception {
		tap(loginScreen(), R.id.imageView4);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerVerifiesTheSmsCodeAndSignsUp() throws Exception {
		tap(loginScreen(), R.id.textView2);
		RegisterActivity register = AppRun.opened(RegisterActivity.class);
		// As the toasts show, button2 submits the registration and button1 sends the SMS code.
		tap(register, R.id.button2);
		assertEquals("手机号不可为空。", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editText1, "12345");
		tap(register, R.id.button1);
		assertEquals("手机号输入有误，请从新输入。", ShadowToast.getTextOfLatestToast());

		// Two sends in a row both succeed; the second one, to PHONE, is the number that ends up
		// registered.
		type(register, R.id.editText1, "17712345678");
		tap(register, R.id.button1);
		assertEquals("短信已发送，请注意查收。", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editText1, PHONE);
		tap(register, R.id.button1);
		assertEquals("短信已发送，请注意查收。", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("BmobSMS");
		// The greedy pattern drops everything up to the last full-width colon, which leaves the
		// code from the newest BmobSMS log line.
		String code = sms.get(sms.size() - 1).msg.replaceAll(".*：", "");
		// With the code field empty the form asks for the code; with a code but no password it
		// asks for the password.
		tap(register, R.id.button2);
		assertEquals("请获取手机验证码。", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editText2, code);
		tap(register, R.id.button2);
		assertEquals("请设置您的登录密码。", ShadowToast.getTextOfLatestToast());

		type(register, R.id.editText3, "secret");
		// Picks a six-digit code sure to differ from the real one: 000000, or 111111 when the real
		// code is 000000. A wrong code must leave nobody logged in.
		type(register, R.id.editText2, code.equals("000000") ? "111111" : "000000");
		tap(register, R.id.button2);
		assertEquals(0, loggedIn().getCount());
		type(register, R.id.editText2, code);
		tap(register, R.id.button2);
		assertEquals("注册成功。", ShadowToast.getTextOfLatestToast());
		Cursor user = loggedIn();
		assertTrue(user.moveToFirst());
		assertEquals(BmobUser.getCurrentUser(register).getObjectId(), user.getString(0));
		assertEquals(PHONE, user.getString(2));
		assertFalse(storedPassword().contains("secret"));
		Intent next = shadowOf(register).getNextStartedActivity();
		// After registering, the app starts a screen with topage 4, and the local row keeps the
		// phone in column 2.
		assertEquals("4", next.getStringExtra("topage"));
	}

	@Test
	public void settingsToggleToolsAndLogOut() throws Exception {
		LoginActivity login = loginScreen();
		// imageView1 on the login screen is its back button.
		tap(login, R.id.imageView1);
		assertTrue(login.isFinishing());
		// Drops start intents still recorded from earlier clicks, so that opened below sees the
		// one the login starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		cloudAccount(PHONE, "secret");
		login(login, PHONE, "secret");
		MainActivity main = AppRun.opened(MainActivity.class);
		ListView me = (ListView) myPage(main).findViewById(R.id.listView1);
		me.getAdapter().getView(11, null, me).performClick();
		SettingActivity settings = AppRun.opened(SettingActivity.class);

		ListView tools = (ListView) settings.findViewById(R.id.listView1);
		assertEquals(5, tools.getAdapter().getCount());
		View tool = ListsTest.row(tools, 0);
		assertEquals("百度", ((TextView) tool.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.open, shadowOf(tool.findViewById(R.id.imageView2).getBackground()).getCreatedFromResId());
		// The first toggle is read after notifyDataSetChanged on a freshly fetched row. The second
		// is read on the same row view with no rebind, so the click itself must swap the icon.
		tool.performClick();
		((android.widget.BaseAdapter) tools.getAdapter()).notifyDataSetChanged();
		tool = ListsTest.row(tools, 0);
		assertEquals(R.drawable.close, shadowOf(tool.findViewById(R.id.imageView2).getBackground()).getCreatedFromResId());
		tool.performClick();
		assertEquals(R.drawable.open, shadowOf(tool.findViewById(R.id.imageView2).getBackground()).getCreatedFromResId());

		// The logout button shows only while someone is logged in; a settings screen built after
		// logout hides it.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.button1).getVisibility());
		tap(settings, R.id.button1);
		// Confirming the dialog must clear the cloud current user and the local is_login flag,
		// then start a screen with topage 4.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BmobUser.getCurrentUser(settings));
		assertEquals(0, loggedIn().getCount());
		assertEquals("4", shadowOf(settings).getNextStartedActivity().getStringExtra("topage"));
		SettingActivity after = org.robolectric.Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, after.findViewById(R.id.button1).getVisibility());
	}
}
