/*
 * Fills the favorites list from parallel arrays of titles, addresses, logo file paths and marker
 * bitmaps, all indexed by row position. Each row shows the logo decoded from its file, the title
 * at 15 dip (or "无标题" when empty), the address and a marker image. A row tap checks whether that
 * marker is GONE: if so it opens WebViewInfoActivity on the row's address and logo path; otherwise
 * it broadcasts "toChange" with the row index. Passing isShow as true makes every marker visible,
 * which switches taps to the broadcast.
 */
package com.vallatro.junengsou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallatro.junengsou.R;
import com.vallatro.junengsou.WebViewInfoActivity;

public class CollectListViewAdapter extends BaseAdapter {
	private  LayoutInflater layoutInflater;
	private String[] titles, urls, paths;
	private Context context;
	private boolean isShow;
	private  Bitmap[] bitmaps;

	public CollectListViewAdapter(String[] titles, String[] urls,
			String[] paths, Context context, boolean isShow, Bitmap[] bitmaps) {
		layoutInflater = LayoutInflater.from(context);// 获取context的layoutInflater
		this.titles = titles;
		this.urls = urls;
		this.paths = paths;
		this.context = context;
		this.isShow = isShow;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		// A null titles array gives an empty list; otherwise the other arrays must be at least as
		// long as titles.
		int count = 0;
		if (titles != null) {
			count = titles.length;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		// The item is the title and address joined with nothing between them.
		return titles[position] + "" + urls[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Vholder1 vholder1;
		// Rows are inflated only when no recycled view is offered; a recycled view brings its
		// holder back through its tag.
		if (convertView == null) {
			vholder1 = new Vholder1();
			convertView = layoutInflater.inflate(R.layout.collect_item, null);
			vholder1.collectName = (TextView) convertView
					.findViewById(R.id.textView1);
			vholder1.tvUrl = (TextView) convertView.findViewById(R.id.textView2);
			vholder1.logo = (ImageView) convertView.findViewById(R.id.imageView1);
			vholder1.change = (ImageView) convertView.findViewById(R.id.imageView3);
			convertView.setTag(vholder1);
		} else {
			vholder1 = (Vholder1) convertView.getTag();
		}
		// The logo is decoded from disk on each bind; a path that cannot be decoded yields null
		// and an empty image.
		Bitmap bitmap = BitmapFactory.decodeFile(paths[position]);
		vholder1.logo.setImageBitmap(bitmap);
		if (titles[position] != null && !titles[position].equals("")) {
			SpannableString ss = new SpannableString(titles[position]);
			// The true flag reads 15 as density-independent pixels, so the size scales with the
			// screen.
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
			ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			vholder1.collectName.setText(ss);
		} else
			vholder1.collectName.setText("无标题");
		vholder1.change.setImageBitmap(bitmaps[position]);
		// Visibility is only ever set here to VISIBLE; when isShow is false the row keeps the
		// visibility its view already has.
		if (isShow) {
			vholder1.change.setVisibility(View.VISIBLE);
		}
		vholder1.tvUrl.setText(urls[position]);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The marker's visibility picks the action: GONE opens the page, while VISIBLE or
				// INVISIBLE sends the broadcast.
				if (view.findViewById(R.id.imageView3).getVisibility() == View.GONE) {
					Intent intent = new Intent(context,
							WebViewInfoActivity.class);
					// The "action" extra set to "openCollect" travels alongside the address and
					// logo path.
					intent.putExtra("action", "openCollect");
					intent.putExtra("url", urls[position]);
					intent.putExtra("logo_path", paths[position]);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent("toChange");
					// The receiver gets only the row position, so it must index the same data this
					// adapter was built from.
					intent.putExtra("index", position);
					context.sendBroadcast(intent);
				}

			}
		});
		return convertView;
	}

	class Vholder1 {
		TextView collectName, tvUrl;
		ImageView logo, change;
	}

}
