/*
 * Shows the settings rows from three parallel arrays of resource ids (logo, name, switch image),
 * each row with an on/off switch image that a tap flips. The open or closed state of each row
 * lives in isCloses, indexed by position, so it survives row recycling. The constructor also
 * builds one SettingItem per row holding separate views made from the same ids; getItem returns
 * these, but getView draws from the arrays alone.
 */
package com.vallatro.junengsou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallatro.junengsou.R;

public class ListViewAdapter extends BaseAdapter {
	private int[] logos;
	private int[] toolNames;
	private int[] buttons;
	private boolean[] isCloses;
	private LayoutInflater layoutInflater;
	private SettingItem[] settingItems;

	public ListViewAdapter(int[] logos, int[] names, int[] buttons,
			Context context) {
		this.logos = logos;
		this.toolNames = names;
		this.buttons = buttons;
		// Every row starts not closed, so it first shows its buttons[position] image.
		isCloses = new boolean[logos.length];
		layoutInflater = LayoutInflater.from(context);
		settingItems = new SettingItem[logos.length];
		// The array of logos sets the row count; names and buttons must be at least that long or
		// this loop fails.
		for (int i = 0; i < logos.length; i++) {
			TextView tvView = new TextView(context);
			tvView.setText(names[i]);
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(logos[i]);
			ImageView imageView1 = new ImageView(context);
			imageView1.setBackgroundResource(buttons[i]);
			SettingItem settingItem = new SettingItem();
			settingItem.setLogo(imageView);
			settingItem.setToolName(tvView);
			settingItem.setButton(imageView1);
			settingItems[i] = settingItem;
		}
	}

	@Override
	public int getCount() {

		// Equals the length of the logos array, since settingItems was sized from it.
		return settingItems.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the prebuilt SettingItem, whose views are never attached to the list.
		return settingItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Vholder vholder;
		// Rows are inflated only when no recycled view is offered; otherwise the holder comes back
		// from the tag.
		if (convertView == null) {
			vholder = new Vholder();
			convertView = layoutInflater.inflate(R.layout.setting_item, null);
			vholder.button = (ImageView) convertView.findViewById(R.id.imageView2);
			vholder.toolName = (TextView) convertView.findViewById(R.id.textView1);
			vholder.logo = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(vholder);
		} else {
			vholder = (Vholder) convertView.getTag();
		}
		// A row closed by a tap shows the close image again when it is bound or recycled; any
		// other row shows buttons[position].
		vholder.button.setBackgroundResource(isCloses[position] ? R.drawable.close : buttons[position]);
		vholder.logo.setBackgroundResource(logos[position]);
		vholder.toolName.setText(toolNames[position]);

		// A new listener is attached on each bind so it captures the row's current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the row's state: a closed row shows the open drawable, any other shows the
				// close drawable.
				if (isCloses[position]) {
					v.findViewById(R.id.imageView2).setBackgroundResource(
							R.drawable.open);
					// Example: row 2 starts false and shows buttons[2]; a first tap shows close
					// and sets true, and a rebind then shows close; a second tap shows open and
					// sets false, and a rebind shows buttons[2] again.
					isCloses[position] = false;
				} else {
					v.findViewById(R.id.imageView2).setBackgroundResource(
							R.drawable.close);
					isCloses[position] = true;
				}

			}
		});

		return convertView;
	}

	class SettingItem {
		ImageView logo;
		TextView toolName;
		ImageView button;

		public ImageView getLogo() {
			return logo;
		}

		public void setLogo(ImageView logo) {
			this.logo = logo;
		}

		public ImageView getButton() {
			return button;
		}

		public void setButton(ImageView button) {
			this.button = button;
		}

		public TextView getToolName() {
			return toolName;
		}

		public void setToolName(TextView toolName) {
			this.toolName = toolName;
		}
	}

	class Vholder {
		ImageView button;
		ImageView logo;
		TextView toolName;

	}
}
