/*
 * Covers the favourites tab, the history tab and the history screen. Rows are seeded with insert,
 * and deletes are confirmed through the latest alert dialog. The editing flow is the same on both
 * tabs: textView3 enters edit mode, row taps then mark rows instead of opening them, textView4
 * toggles select all, textView5 deletes the marked rows after a confirm, and textView6 cancels.
 */
package com.vallatro.junengsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallatro.junengsou.utils.SqliteUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The favourites and history pages, and the history screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Adds one row per title. The title goes in titleColumn (name for user_collect, title for
	 * history), and url and logo_path are built from it.
	 */
	static void insert(String table, String titleColumn, String... titles) {
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		for (String title : titles) {
			ContentValues cv = new ContentValues();
			cv.put(titleColumn, title);
			cv.put("url", "https://example.com/" + title);
			cv.put("logo_path", "/sdcard/cardImagers/" + title + ".png");
			db.insert(table, null, cv);
		}
		db.close();
	}

	static View row(ListView list, int position) {
		// Idling 100 ms lets the list lay out its children; getChildAt counts only visible
		// children, so positions work only for rows on screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position);
	}

	static int rows(String sql) {
		return SqliteUtil.openOrCreateDB().rawQuery(sql, null).getCount();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void favouritesPageEmptyMessageAndNoEditing() throws Exception {
		MainActivity main = AppRun.start();
		main.findViewById(R.id.text_03).performClick();
		View page = main.findViewById(R.id.tab3);
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView2).getVisibility());
		// With no rows, the empty message shows and the list is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.listView1).getVisibility());
		page.findViewById(R.id.textView3).performClick();
		// Edit mode refuses to start when there is no data, so the normal bar linearLayout1 stays.
		assertEquals("当前没有可以操作的数据哦。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout1).getVisibility());
	}

	@Test
	public void favouritesPageOpensMarksAndDeletes() throws Exception {
		insert("user_collect", "name", "a", "b", "c");
		MainActivity main = AppRun.start();
		main.findViewById(R.id.text_03).performClick();
		View page = main.findViewById(R.id.tab3);
		ListView list = (ListView) page.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());

		row(list, 0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Outside edit mode, a tap opens WebViewInfoActivity with the row's url and logo_path.
		assertEquals(WebViewInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("https://example.com/a", open.getStringExtra("url"));
		assertEquals("/sdcard/cardImagers/a.png", open.getStringExtra("logo_path"));

		page.findViewById(R.id.textView3).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout2).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageView3).getVisibility());
		row(list, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In edit mode the tap marks row 1 and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		page.findViewById(R.id.textView5).performClick();
		confirm();
		// Only the marked row b is deleted, which leaves 2 rows, and the page returns to the
		// normal bar.
		assertEquals(0, rows("select * from user_collect where name='b'"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout1).getVisibility());

		page.findViewById(R.id.textView3).performClick();
		TextView all = (TextView) page.findViewById(R.id.textView4);
		all.performClick();
		assertEquals("全不选", all.getText().toString());
		// Pressing select all twice leaves nothing marked, so the delete below removes no rows.
		all.performClick();
		assertEquals("全选", all.getText().toString());
		page.findViewById(R.id.textView5).performClick();
		confirm();
		assertEquals(2, rows("select * from user_collect"));

		page.findViewById(R.id.textView3).performClick();
		all.performClick();
		// textView6 cancels edit mode and clears the marks, so a later delete with no new marks
		// removes nothing.
		page.findViewById(R.id.textView6).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.linearLayout2).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageView3).getVisibility());
		page.findViewById(R.id.textView3).performClick();
		page.findViewById(R.id.textView5).performClick();
		confirm();
		assertEquals(2, rows("select * from user_collect"));
	}

	@Test
	public void favouritesPageMarksOnTheHomeScreenAboveAnother() throws Exception {
		MainActivity below = AppRun.start();
		insert("user_collect", "name", "a", "b");
		// Row 2 of the my page opens a second MainActivity on the favourites tab.
		row((ListView) AccountTest.myPage(below).findViewById(R.id.listView1), 2).performClick();
		MainActivity main = AppRun.opened(MainActivity.class);
		// With two MainActivity instances alive, pausing the lower one checks that marks and
		// deletes act on the page of the visible one.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
		View page = main.findViewById(R.id.tab3);
		page.findViewById(R.id.textView3).performClick();
		row((ListView) page.findViewById(R.id.listView1), 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.textView5).performClick();
		confirm();
		assertEquals(0, rows("select * from user_collect where name='b'"));
		assertEquals(1, rows("select * from user_collect"));
	}

	@Test
	public void historyPageReloadsOpensAndDeletes() throws Exception {
		MainActivity main = AppRun.start();
		main.findViewById(R.id.text_04).performClick();
		View page = main.findViewById(R.id.tab4);
		ListView list = (ListView) page.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView2).getVisibility());

		insert("history", "title", "a", "b");
		// Rows inserted after start appear only after the updateHistory broadcast.
		main.sendBroadcast(new Intent("updateHistory"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());

		row(list, 1).performClick();
		assertEquals("https://example.com/b", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		page.findViewById(R.id.textView3).performClick();
		row(list, 0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.textView5).performClick();
		confirm();
		assertEquals(0, rows("select * from history where title='a'"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void historyScreenListsHistoryRows() throws Exception {
		insert("history", "title", "a", "b");
		MainActivity main = AppRun.start();
		main.findViewById(R.id.text_02).performClick();
		ListView me = (ListView) main.findViewById(R.id.tab2).findViewById(R.id.listView1);
		// Row 3 of the my list is the history entry.
		assertEquals("历史", ((TextView) row(me, 3).findViewById(R.id.textView1)).getText().toString());
		row(me, 3).performClick();
		HistoryActivity history = AppRun.opened(HistoryActivity.class);
		// The test gives the screen window focus itself before it reads the list.
		history.onWindowFocusChanged(true);
		ListView list = (ListView) history.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("b", ((TextView) row(list, 1).findViewById(R.id.textView1)).getText().toString());
		row(list, 1).performClick();
		assertEquals("https://example.com/b", shadowOf(history).getNextStartedActivity().getStringExtra("url"));
	}
}
