/*
 * Reaches the about and feedback screens through the home page's more popup. It then checks the
 * about screen's fields, the feedback form's validation and the record the form saves to the
 * cloud.
 */
package com.vallatro.junengsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page's more popup, the about screen and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {

	/** Taps one entry of the more popup (imageView3 on the home page). */
	static void more(int entry) throws Exception {
		AppRun.start().findViewById(R.id.imageView3).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
		// Choosing an entry must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void aboutShowsVersionAndDescription() throws Exception {
		more(R.id.textView1);
		AboutUsActivity about = AppRun.opened(AboutUsActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.textView3)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.textView5)).getText().length() > 0);
		// imageView1 acts as the back button and must finish the screen.
		about.findViewById(R.id.imageView1).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackIsCheckedAndSavedInTheCloud() throws Exception {
		more(R.id.textView2);
		NewsBackActivity form = AppRun.opened(NewsBackActivity.class);
		// The three-character text fails the ten-character minimum. The second text has twelve
		// characters counting the full stop, so on the next submit only the phone number
		// 12000000000 blocks it.
		AccountTest.type(form, R.id.editText1, "太短了");
		AccountTest.tap(form, R.id.button1);
		assertEquals("反馈信息不可少于10个字符！", ShadowToast.getTextOfLatestToast());
		AccountTest.type(form, R.id.editText1, "希望增加更多的搜索站点。");
		AccountTest.type(form, R.id.editText2, "12000000000");
		AccountTest.tap(form, R.id.button1);
		assertEquals("手机号输入有误，请从新输入。", ShadowToast.getTextOfLatestToast());
		// A rejected form stays open.
		assertFalse(form.isFinishing());

		AccountTest.type(form, R.id.editText2, "15012345678");
		AccountTest.tap(form, R.id.button1);
		assertEquals("已收到您的反馈，感谢您的意见！", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// cloud returns the saved Feedback records as a JSON array; index 0 is the one just sent,
		// and the form sets deviceType to android.
		JSONObject saved = WebScreensTest.cloud("Feedback").getJSONObject(0);
		assertEquals("希望增加更多的搜索站点。", saved.getString("content"));
		assertEquals("15012345678", saved.getString("contacts"));
		assertEquals("android", saved.getString("deviceType"));
	}
}
