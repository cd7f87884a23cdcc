/*
 * Fills the browsing history list from an array of History entries plus a parallel array of marker
 * bitmaps, using the same row layout as the favorites list. Each row shows the entry's title at 15
 * dip, its address, its logo decoded from the stored file path and the marker image. A tap opens
 * WebViewInfoActivity on the entry's address and logo path when the marker is GONE, and otherwise
 * broadcasts "toChangeH" with the row position. Constructing with isShow true makes every marker
 * visible and so turns taps into the broadcast.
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
import com.vallatro.junengsou.entity.History;

public class HistoryAdapter extends BaseAdapter {
	private History[] histories;
	private Context context;
	private Bitmap[] bitmaps;
	private boolean isShow;
	private LayoutInflater lInflater;

	public HistoryAdapter(History[] historys, Context context, boolean isShow,
			Bitmap[] bitmaps) {
		this.histories = historys;
		this.context = context;
		this.bitmaps = bitmaps;
		this.isShow = isShow;
		lInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array gives an empty list; bitmaps must be at least as long as histories.
		int count = 0;
		if (histories != null) {
			count = histories.length;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		// The item is the entry's own toString text, not the entry object.
		return histories[position].toString();
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HVholder hVholder;
		// A new row builds its holder once; a recycled view brings it back from its tag.
		if (convertView == null) {
			hVholder = new HVholder();
			convertView = lInflater.inflate(R.layout.collect_item, null);
			hVholder.title = (TextView) convertView.findViewById(R.id.textView1);
			hVholder.tvUrl = (TextView) convertView.findViewById(R.id.textView2);
			hVholder.logo = (ImageView) convertView.findViewById(R.id.imageView1);
			hVholder.change = (ImageView) convertView.findViewById(R.id.imageView3);
			convertView.setTag(hVholder);
		} else {
			hVholder = (HVholder) convertView.getTag();
		}
		// The title is used as stored, with no placeholder; saved history rows already carry one
		// when the page had no title.
		SpannableString ss = new SpannableString(histories[position].getTitle());
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		hVholder.title.setText(ss);
		hVholder.tvUrl.setText(histories[position].getUrl());
		// Decoded from disk on each bind; an unreadable path yields null and an empty logo.
		Bitmap bitmap = BitmapFactory.decodeFile(histories[position]
				.getLogo_path());
		hVholder.change.setImageBitmap(bitmaps[position]);
		// Only ever set to VISIBLE here; with isShow false the marker keeps whatever visibility
		// the view already has.
		if (isShow) {
			hVholder.change.setVisibility(View.VISIBLE);
		}

		hVholder.logo.setImageBitmap(bitmap);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Mode depends only on the marker: GONE opens the page; any other visibility
				// broadcasts the row index.
				if (view.findViewById(R.id.imageView3).getVisibility() == View.GONE) {
					Intent intent = new Intent(context,
							WebViewInfoActivity.class);
					intent.putExtra("url", histories[position].getUrl());
					intent.putExtra("logo_path",
							histories[position].getLogo_path());
					context.startActivity(intent);
				} else {
					// This action string differs from the favorites list's "toChange", so each
					// list's receiver gets only its own rows.
					Intent intent = new Intent("toChangeH");
					intent.putExtra("index", position);
					context.sendBroadcast(intent);
				}

			}
		});
		return convertView;
	}

	class HVholder {
		TextView title, tvUrl;
		ImageView logo, change;
	}

}
