/*
 * Runs the home screen end to end. The first launch fills search_category and search_site from the
 * cloud and downloads images, and later launches skip the cloud. MainActivity's category pager,
 * search box, site strip, tabs and topage extra are exercised through their views. The helpers
 * read the local tables directly, and cloudTable puts JSON data in place before the app asks for
 * it, so tests can supply bad or missing data.
 */
package com.vallatro.junengsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.vallatro.junengsou.utils.SqliteUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** First run, categories, keyword search, the site strip, tabs and leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static int count(String table) {
		Cursor c = SqliteUtil.openOrCreateDB().rawQuery("select * from " + table, null);
		return c.getCount();
	}

	private static String hint(MainActivity main) {
		return ((EditText) main.findViewById(R.id.editText1)).getHint().toString();
	}

	private static String firstLogo(String type) {
		// The logo column holds a local file path; the first matching row is the site the home
		// screen shows first for that type, as the image checks below rely on.
		Cursor c = SqliteUtil.openOrCreateDB().rawQuery("select logo from search_site where type=?", new String[] { type });
		c.moveToFirst();
		return c.getString(0);
	}

	/** Puts a table into the cloud stand-in's store before the app first asks for it. */
	private static void cloudTable(String name, String json) throws Exception {
		// Files go under the app's files directory as bmob/<class>.json, for example
		// SearchCategory.json for categories.
		File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob");
		store.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(store, name + ".json"));
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	private static boolean shows(ImageView view, String path) {
		// Compares pixels with sameAs against a fresh decode of the file, so equal images stored
		// at different paths would also match.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(path));
	}

	@Test
	public void firstRunFillsTablesFromTheCloudAndDownloadsImages() throws Exception {
		AppRun.start();
		// The cloud data gives 4 categories and 9 sites.
		assertEquals(4, count("search_category"));
		assertEquals(9, count("search_site"));
		File folder = new File(Environment.getExternalStorageDirectory(), "cardImagers");
		Cursor c = SqliteUtil.openOrCreateDB().rawQuery("select icon, background from search_category where rank=1", null);
		c.moveToFirst();
		// Category images are stored by path under cardImagers on external storage; the rank-1
		// icon is web_icon.png.
		assertEquals(new File(folder, "web_icon.png").getPath(), c.getString(0));
		assertTrue(new File(c.getString(1)).length() > 0);
		assertTrue(new File(firstLogo("web")).length() > 0);
	}

	@Test
	public void laterStartGoesStraightToMainWithoutTheCloud() throws Exception {
		AppRun.start();
		File logo = new File(firstLogo("web"));
		// Starting again after deleting a logo proves that no download runs: the file stays gone,
		// and the site count stays 9, so no rows are added twice.
		assertTrue(logo.delete());
		Robolectric.buildActivity(StarActivity.class).setup();
		AppRun.opened(MainActivity.class);
		assertFalse(logo.exists());
		assertEquals(9, count("search_site"));
	}

	@Test
	public void cloudErrorShowsToast() throws Exception {
		// Invalid JSON for the category table must show the network toast and leave the table
		// empty.
		cloudTable("SearchCategory", "not json");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(StarActivity.class).setup();
		AppRun.until(() -> ShadowToast.showedToast("网络异常,请关闭重试"));
		assertEquals(0, count("search_category"));
	}

	@Test
	public void refetchedCategoriesOpenMainOnceAfterTheirLastDownload() throws Exception {
		AppRun.start();
		SqliteUtil.openOrCreateDB().execSQL("delete from search_category");
		// Only create runs, without setup, so the test can step the looper one task at a time
		// after the table was emptied.
		Robolectric.buildActivity(StarActivity.class).create();
		Looper looper = Looper.getMainLooper();
		// Runs single tasks and sleeps only when the queue is empty, until a start intent appears
		// or 1000 rounds pass.
		for (int i = 0; i < 1000 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			if (shadowOf(looper).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(looper).runOneTask();
			}
		}
		// The looper is idle at the moment the intent appears, which means the start came from the
		// last task, after the last download.
		assertTrue(shadowOf(looper).isIdle());
		assertEquals(4, count("search_category"));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Draining the looper must not record a second start, so main opens exactly once.
		shadowOf(looper).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void failedDownloadStillOpensMain() throws Exception {
		// This site's logo file does not exist, so its download fails; the app must show the
		// error-code toast and still reach main, which AppRun.start checks.
		cloudTable("SearchSite", "[{\"name\":\"无图\",\"url\":\"https://example.com/?q=\",\"rank\":1,\"type\":\"web\",\"logo\":{\"filename\":\"missing.png\"}}]");
		AppRun.start();
		assertTrue(ShadowToast.showedToast("网络异常：9015"));
	}

	@Test
	public void categoriesSelectTheirSitesByTapAndSwipe() throws Exception {
		MainActivity main = AppRun.start();
		ViewGroup titles = (ViewGroup) main.findViewById(R.id.textGroup);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Each title group holds a label at index 0 and an indicator at index 1, one group per
		// pager page.
		assertEquals(4, titles.getChildCount());
		assertEquals(4, pager.getAdapter().getCount());
		// The hint lists the current category's site names, each followed by a slash: three web
		// sites give three names and three slashes.
		assertEquals("百度/搜狗/必应/", hint(main));
		assertTrue(shows((ImageView) main.findViewById(R.id.imageTool), firstLogo("web")));
		assertTrue(shows((ImageView) main.findViewById(R.id.imageView2), firstLogo("web")));

		((ViewGroup) titles.getChildAt(2)).getChildAt(0).performClick();
		// Tapping the label of title 2 moves the pager to page 2 once the looper runs, and that
		// changes the hint and the tool logo to the video sites.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("优酷/哔哩哔哩/", hint(main));
		assertTrue(shows((ImageView) main.findViewById(R.id.imageTool), firstLogo("video")));
		// Only the selected title's indicator is visible.
		assertEquals(View.VISIBLE, ((ViewGroup) titles.getChildAt(2)).getChildAt(1).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) titles.getChildAt(0)).getChildAt(1).getVisibility());

		// Swiping is done with setCurrentItem, which must update the hint the same way a tap does.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("百度新闻/搜狗新闻/", hint(main));

		Object shown = pager.getAdapter();
		// The updateView broadcast rebuilds the pager with a new adapter, which the test detects
		// by identity; the titles stay at 4 and are not added twice.
		main.sendBroadcast(new Intent("updateView"));
		AppRun.until(() -> pager.getAdapter() != shown);
		assertEquals(4, titles.getChildCount());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("updateView")).isEmpty());
	}

	@Test
	public void keywordSearchOpensResultsOnTheCurrentSite() throws Exception {
		MainActivity main = AppRun.start();
		EditText box = (EditText) main.findViewById(R.id.editText1);
		shadowOf(main).setCurrentFocus(box);
		// An empty box shows a toast and starts nothing.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(ShadowToast.showedToast("输入为空，请输入关键词。"));
		assertNull(shadowOf(main).getNextStartedActivity());

		box.setText("java");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The search goes to the current site, which is the first web site, and passes the url and
		// the keyword as separate extras.
		assertEquals("https://www.baidu.com/s?wd=", intent.getStringExtra("url"));
		assertEquals("java", intent.getStringExtra("keyword"));
		assertEquals("百度", intent.getStringExtra("searchName"));
		assertEquals("web", intent.getStringExtra("searchType"));
	}

	@Test
	public void siteStripPicksTheSiteAndCloses() throws Exception {
		MainActivity main = AppRun.start();
		View tool = main.findViewById(R.id.imageTool);
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.linear2);
		// Each toggle animates, so the looper runs one second of clock before the check.
		tool.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, strip.getVisibility());
		// The strip holds one entry per site of the current category, 3 for web, and linear1 stays
		// hidden while the strip is open.
		assertEquals(3, strip.getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.linear1).getVisibility());

		((EditText) main.findViewById(R.id.editText1)).setText("java");
		// Choosing entry 1 with text typed runs the search on that site, closes the strip and
		// makes that site current, as MainActivity.getTool then reports.
		strip.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(View.VISIBLE, tool.getVisibility());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("https://www.sogou.com/web?query=", intent.getStringExtra("url"));
		assertEquals("搜狗", intent.getStringExtra("searchName"));
		assertEquals("https://www.sogou.com/web?query=", MainActivity.getTool());

		tool.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// imagecc closes the strip without choosing a site, and so does a tap on the pager page
		// below.
		main.findViewById(R.id.imagecc).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, strip.getVisibility());

		tool.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		pager.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, strip.getVisibility());
	}

	@Test
	public void tabsSwitchAndBackImagesReturnHome() throws Exception {
		MainActivity main = AppRun.start();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		int[] texts = { R.id.text_02, R.id.text_03, R.id.text_04 };
		int[] tabs = { R.id.tab2, R.id.tab3, R.id.tab4 };
		for (int i = 0; i < 3; i++) {
			main.findViewById(texts[i]).performClick();
			assertEquals("tab" + (i + 2), host.getCurrentTabTag());
			assertTrue(main.findViewById(tabs[i]).isShown());
			// imageView1 in each of tabs 2 to 4 returns to tab1.
			main.findViewById(tabs[i]).findViewById(R.id.imageView1).performClick();
			assertEquals("tab1", host.getCurrentTabTag());
		}
		main.findViewById(R.id.text_04).performClick();
		// Tapping imageTool also brings the app back to tab1 from another tab.
		main.findViewById(R.id.imageTool).performClick();
		assertEquals("tab1", host.getCurrentTabTag());
	}

	@Test
	public void topageOpensFavouritesOrHistoryAndBackKeyAsks() throws Exception {
		AppRun.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Both launches reuse the same intent; putExtra replaces the topage value, so the two
		// activities get 3 and then 4.
		MainActivity three = Robolectric.buildActivity(MainActivity.class, intent.putExtra("topage", "3")).setup().get();
		assertEquals("tab3", ((TabHost) three.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		MainActivity four = Robolectric.buildActivity(MainActivity.class, intent.putExtra("topage", "4")).setup().get();
		assertEquals("tab4", ((TabHost) four.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		// The back key asks for confirmation in a dialog instead of closing.
		four.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
	}
}
