/*
 * A Scroller whose startScroll ignores the duration it is given and uses mDuration, 250 ms unless
 * setmDuration changed it, so every smooth page change takes the same time.
 */
package com.vallatro.junengsou.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager的滚动器，切换页面的时长由setmDuration设定
 */
public class MyScroller extends Scroller {

	private int mDuration = 250;

	public MyScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int time) {
		mDuration = time;
	}
}
