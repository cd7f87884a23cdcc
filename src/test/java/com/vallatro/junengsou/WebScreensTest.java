/*
 * Drives the search-results screen and the page screen through Robolectric as a user would, then
 * checks what they leave behind: URLs loaded into the web view, intents started, toasts, rows in
 * the app's SQLite tables and rows in the Bmob JSON files under the app's files folder. Every test
 * starts with search(), which types a keyword on the home screen and returns the results screen.
 * menu() opens the page popup that both screens share. Listener calls that the Bmob classes post
 * to the main looper only run once a test idles that looper.
 */
package com.vallatro.junengsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallatro.junengsou.utils.SqliteUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Scanner;

/** The results screen, the page menu, the page screen and its history rows. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/** Searches "java" from the home box, as a user does, and returns the results screen. */
	static WebViewActivity search() throws Exception {
		MainActivity main = AppRun.start();
		EditText box = (EditText) main.findViewById(R.id.editText1);
		shadowOf(main).setCurrentFocus(box);
		box.setText("java");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return AppRun.opened(WebViewActivity.class);
	}

	/**
	 * Reads one whole Bmob table, files/bmob/TABLE.json. The \A delimiter makes the Scanner return
	 * the file as a single token. A table that nothing has saved to yet has no file, so the
	 * Scanner throws.
	 */
	static JSONArray cloud(String table) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + table + ".json");
		return new JSONArray(new Scanner(file, "UTF-8").useDelimiter("\\A").next());
	}

	/**
	 * Both screens keep their web view under webView1, so this one helper serves both.
	 */
	static WebView web(android.app.Activity activity) {
		return (WebView) activity.findViewById(R.id.webView1);
	}

	/** Opens the page menu with imageView2 and taps one of its entries. */
	static void menu(android.app.Activity activity, int entry) {
		activity.findViewById(R.id.imageView2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(entry).performClick();
		// Runs the work posted to the main thread, such as listener calls from the Bmob classes,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resultsScreenLoadsSwitchesSitesAndSavesTheSearch() throws Exception {
		// A fixed device id lets the test compare the imei stored with the search record exactly.
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("864000000000001");
		WebViewActivity web = search();
		assertEquals("https://www.baidu.com/s?wd=java", shadowOf(web(web)).getLastLoadedUrl());
		assertEquals("百度", ((TextView) web.findViewById(R.id.textView1)).getText().toString());
		// BmobObject.save writes the row to its file before it returns and posts only the listener
		// call, so the record can be read here without idling the looper.
		JSONObject record = cloud("SearchRecord").getJSONObject(0);
		assertEquals("java", record.getString("keyWord"));
		assertEquals("百度", record.getString("key"));
		assertEquals("864000000000001", record.getString("imei"));

		web.findViewById(R.id.imageView4).performClick();
		ViewGroup strip = (ViewGroup) web.findViewById(R.id.linear);
		assertEquals(3, strip.getChildCount());
		strip.getChildAt(2).performClick();
		assertEquals("https://cn.bing.com/search?q=java", shadowOf(web(web)).getLastLoadedUrl());
		assertEquals("必应", ((TextView) web.findViewById(R.id.textView1)).getText().toString());

		// Calling the client directly acts as a tapped link. The results screen does not load the
		// link itself: it starts the page screen and passes the URL, the current site's name and
		// that site's logo from search_site.
		shadowOf(web(web)).getWebViewClient().shouldOverrideUrlLoading(web(web), "https://cn.bing.com/page");
		Intent link = shadowOf(web).getNextStartedActivity();
		assertEquals(WebViewInfoActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("https://cn.bing.com/page", link.getStringExtra("url"));
		assertEquals("必应", link.getStringExtra("name"));
		Cursor c = SqliteUtil.openOrCreateDB().rawQuery("select logo from search_site where name='必应'", null);
		c.moveToFirst();
		assertEquals(c.getString(0), link.getStringExtra("logo_path"));

		// imageView1 acts as back and finishes the results screen.
		web.findViewById(R.id.imageView1).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void failedSearchRecordShowsToast() throws Exception {
		// Making a folder where SearchRecord.json should be makes BmobObject.table open a
		// directory as a file. The save then fails with code 9015, and the app shows the failure
		// in a toast.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/SearchRecord.json").mkdirs();
		search();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("搜索记录添加失败："));
	}

	@Test
	public void pageMenuCollectsSharesAndReloads() throws Exception {
		WebViewActivity web = search();
		// textView1 of the page menu is collect. Its dialog asks for a name, and the positive
		// button stores the name, the current URL and the site's logo in user_collect.
		menu(web, R.id.textView1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.editText1);
		name.setText("Java 搜索");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		Cursor c = SqliteUtil.openOrCreateDB().rawQuery("select name, url, logo_path from user_collect", null);
		assertTrue(c.moveToFirst());
		assertEquals("Java 搜索", c.getString(0));
		assertEquals("https://www.baidu.com/s?wd=java", c.getString(1));
		assertTrue(c.getString(2).endsWith("cardImagers/baidu.png"));

		// textView2 is share. It starts a chooser around a send intent whose text ends with the
		// current URL.
		menu(web, R.id.textView2);
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.baidu.com/s?wd=java"));

		// Opens the page screen through a link and repeats collect, share and reload there.
		// Collecting with the dialog's name left unchanged still stores exactly one row for the
		// page URL.
		shadowOf(web(web)).getWebViewClient().shouldOverrideUrlLoading(web(web), "https://www.baidu.com/page");
		WebViewInfoActivity info = AppRun.opened(WebViewInfoActivity.class);
		menu(info, R.id.textView1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, SqliteUtil.openOrCreateDB().rawQuery("select * from user_collect where url='https://www.baidu.com/page'", null).getCount());
		menu(info, R.id.textView2);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());
		// The page moves to about:blank first, so reload (textView3) is checked against the page
		// now shown rather than the one first opened.
		web(info).loadUrl("about:blank");
		menu(info, R.id.textView3);
		assertEquals("about:blank", shadowOf(web(info)).getLastLoadedUrl());
	}

	@Test
	public void pageScreenShowsTitleAndWritesHistoryOnFocusLoss() throws Exception {
		WebViewActivity web = search();
		shadowOf(web(web)).getWebViewClient().shouldOverrideUrlLoading(web(web), "https://www.baidu.com/page");
		WebViewInfoActivity info = AppRun.opened(WebViewInfoActivity.class);
		assertEquals("https://www.baidu.com/page", shadowOf(web(info)).getLastLoadedUrl());
		// Handing a title to the chrome client, as a loading page would, puts that title in the
		// screen's title bar.
		shadowOf(web(info)).getWebChromeClient().onReceivedTitle(web(info), "百度一下");
		assertEquals("百度一下", ((TextView) info.findViewById(R.id.textView1)).getText().toString());

		// The anonymous receiver can capture only effectively final locals, so a one-element array
		// holds the flag it sets.
		boolean[] sent = new boolean[1];
		info.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context context, Intent intent) {
				sent[0] = true;
			}
		}, new android.content.IntentFilter("updateHistory"));
		String title = web(info).getTitle();
		// Losing window focus writes a history row and broadcasts updateHistory. Idling the looper
		// delivers that broadcast to the receiver.
		info.onWindowFocusChanged(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent[0]);
		// After an empty URL is loaded, a second focus loss adds a second row titled 无标题. The
		// select has no ORDER BY, so the checks expect rows back in the order they were written.
		web(info).loadUrl("");
		info.onWindowFocusChanged(false);
		Cursor c = SqliteUtil.openOrCreateDB().rawQuery("select title, url, logo_path from history", null);
		assertTrue(c.moveToFirst());
		assertEquals(title, c.getString(0));
		assertEquals("https://www.baidu.com/page", c.getString(1));
		assertTrue(c.getString(2).endsWith("cardImagers/baidu.png"));
		assertTrue(c.moveToNext());
		assertEquals("无标题", c.getString(0));
	}
}
