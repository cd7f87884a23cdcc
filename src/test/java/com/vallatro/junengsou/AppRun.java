/*
 * Drives the app from the test thread. start launches StarActivity and waits for MainActivity, and
 * opened turns the latest recorded start intent into a live activity. Both rely on until, which
 * alternates main-looper runs with short sleeps so that worker threads can post their results
 * back.
 */
package com.vallatro.junengsou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/** Runs the app as the phone does: StarActivity first, then each screen that the app opens. */
public class AppRun {

	/** Runs the main looper, giving the app's worker threads time, until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds with a 5 ms sleep each, so roughly five seconds plus looper time
		// pass before the timeout.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(5);
		}
		throw new AssertionError("timed out");
	}

	/** The screen that the app started last, made and shown as the system would. */
	public static <T extends Activity> T opened(Class<T> type) throws Exception {
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so each started screen is consumed once and
		// the next call waits for a newer one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Launches StarActivity on a phone with a mounted SD card and returns the home screen it opens. */
	public static MainActivity start() throws Exception {
		// The database and the downloaded images live on external storage, so storage must read as
		// mounted before StarActivity runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(StarActivity.class).setup();
		final MainActivity main = opened(MainActivity.class);
		until(() -> ((LinearLayout) main.findViewById(R.id.textGroup)).getChildCount() > 0);
		assertTrue(main.findViewById(R.id.tab1).isShown());
		return main;
	}
}
