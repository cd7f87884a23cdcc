/*
 * Shows a fixed array of ImageViews as ViewPager pages, one page per array slot. The pager calls
 * instantiateItem to attach a page's view and destroyItem to detach it as pages leave its range.
 */
package com.vallatro.junengsou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 主页分类的ViewPager，每个分类一页背景图
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ImageView[] mImageViews;

	public ViewPagerAdapter(ImageView[] imageViews, Context context) {
		this.mImageViews = imageViews;
	}

	@Override
	public int getCount() {
		return mImageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough here because instantiateItem returns the page view itself as the
		// page's key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so a page must be destroyed before the pager asks for
		// the same position again.
		container.addView(mImageViews[position]);
		return mImageViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
