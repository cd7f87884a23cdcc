/*
 * A demo rather than a check: it starts the app through AppRun.start, then prints each category
 * title and the search box hint, adding no assertions of its own.
 */
package com.vallatro.junengsou;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (see README): launches StarActivity and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = AppRun.start();
		LinearLayout titles = (LinearLayout) main.findViewById(R.id.textGroup);
		StringBuilder shown = new StringBuilder("分类:");
		for (int i = 0; i < titles.getChildCount(); i++) {
			// Each title group holds its label TextView at index 0.
			shown.append(' ').append(((TextView) ((ViewGroup) titles.getChildAt(i)).getChildAt(0)).getText());
		}
		System.out.println(shown);
		System.out.println("搜索框提示: " + ((EditText) main.findViewById(R.id.editText1)).getHint());
	}
}
