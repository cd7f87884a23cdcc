/*
 * Builds the "Me" page list from parallel arrays of titles and icon bitmaps. Positions 0, 4 and 8
 * are blank separator rows from their own layout; every other position shows its icon and title.
 * Taps on position 3 open HistoryActivity, on 2 open MainActivity with the extra "topage" set to
 * "3", and on 11 open SettingActivity; the remaining rows do nothing.
 */
package com.vallatro.junengsou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallatro.junengsou.HistoryActivity;
import com.vallatro.junengsou.MainActivity;
import com.vallatro.junengsou.R;
import com.vallatro.junengsou.SettingActivity;

public class MeListViewAdapter extends BaseAdapter {
	private String[] titles;

	private Bitmap[] bitmaps;
	private Context context;
	private LayoutInflater layoutInflater;

	public MeListViewAdapter(String[] titles, Bitmap[] bitmaps, Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.titles = titles;

		this.bitmaps = bitmaps;
		this.context = context;
	}

	@Override
	public int getCount() {
		// bitmaps must be at least as long as titles, since rows index both arrays by position.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// A new MeItem is made on each call, pairing the bitmap and title at that position.
		MeItem mi = new MeItem();
		mi.setBitmap(bitmaps[position]);
		mi.setTitle(titles[position]);
		return mi;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// 第 0、4、8 项为分隔用的空白行
		if (position == 0 || position == 4 || position == 8) {
			// Separator rows still consume a position in the arrays, though their title and bitmap
			// are never shown, and get no click listener.
			view = layoutInflater.inflate(R.layout.null_item, null);
		} else {
			// No convertView reuse: a fresh view is inflated on every call, which keeps the two
			// row layouts from being mixed up.
			Vholder vholder = new Vholder();
			view = layoutInflater.inflate(R.layout.me_item, null);
			vholder.image = (ImageView) view.findViewById(R.id.imageView1);
			vholder.title = (TextView) view.findViewById(R.id.textView1);
			vholder.image.setImageBitmap(bitmaps[position]);
			vholder.title.setText(titles[position]);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent;
					// Actions depend on the fixed position alone, so reordering the titles array
					// changes which row opens which screen.
					switch (position) {
					case 3:
						intent = new Intent(context, HistoryActivity.class);
						context.startActivity(intent);
						break;
					case 2:
						intent = new Intent(context, MainActivity.class);
						intent.putExtra("topage", "3");
						context.startActivity(intent);
						break;
					case 11:
						intent = new Intent(context, SettingActivity.class);
						context.startActivity(intent);
						break;
					default:
						break;
					}
				}
			});
		}

		return view;
	}

	class Vholder {
		ImageView image;
		TextView title;
	}

	class MeItem {
		String title;
		Bitmap bitmap;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public String toString() {
			// Text form used for display or logging: the title followed by the bitmap's own
			// toString.
			return "meItem [title=" + title + ", bitmap=" + bitmap + "]";
		}
	}

}
