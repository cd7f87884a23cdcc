/*
 * Shows the settings page: a list built from the me table and the name of the logged-in user from
 * the user table, both read once when the view is created. Tapping the header row opens
 * LoginActivity, but only when no user has is_login=1.
 */
package com.vallatro.junengsou.framents;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallatro.junengsou.LoginActivity;
import com.vallatro.junengsou.R;
import com.vallatro.junengsou.adapter.MeListViewAdapter;
import com.vallatro.junengsou.utils.SqliteUtil;

/**
 * @description:设置的主页面
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	private ListView lv;
	private Bitmap[] bitmaps;
	private String[] titles;
	private RelativeLayout rLayout;
	private TextView tvUser;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_page, container, false);
		lv = (ListView) view.findViewById(R.id.listView1);
		rLayout = (RelativeLayout) view.findViewById(R.id.relative);
		rLayout.setOnClickListener(this);
		tvUser = (TextView) view.findViewById(R.id.textView2);
		initdata();
		return view;
	}

	/**
	 * @description: 读取数据库的我的信息
	 */
	private void initdata() {
		// One connection serves both queries in this method and is closed at its end.
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		String sql = "select * from me";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			int i = 0;
			// Three extra slots stay null at indexes 0, 4 and 8 for divider rows: with 9 rows the
			// arrays hold 12 entries and the rows land at 1–3, 5–7 and 9–11.
			titles = new String[cursor.getCount() + 3];// 添加3项手动添加的内容：分割线
			bitmaps = new Bitmap[cursor.getCount() + 3];
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The skip happens before the row is stored, so a row never lands in a divider
				// slot.
				if (i == 0 || i == 4 || i == 8) {
					i++;
				}
				String title = cursor.getString(cursor.getColumnIndex("title"));
				titles[i] = title;
				String path = cursor.getString(cursor.getColumnIndex("image"));
				// A path that cannot be decoded stores a null bitmap for that row.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bitmaps[i] = bitmap;
				cursor.moveToNext();
				i++;
			}
			MeListViewAdapter meAdapter = new MeListViewAdapter(titles, bitmaps, getActivity());
			lv.setAdapter(meAdapter);
			cursor.close();
		}
		// tvUser设置
		String user = "select name from user where is_login=1";
		Cursor c = db.rawQuery(user, null);
		// Only the first logged-in user's name is shown; with none, the text asks the user to log
		// in.
		if (c.getCount() != 0) {
			c.moveToFirst();
			String name = c.getString(c.getColumnIndex("name"));
			tvUser.setText(name);
		}else {
			tvUser.setText("您还没登录，请点击登录。");
		}
		c.close();
		db.close();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.relative:
			SQLiteDatabase db=SqliteUtil.openOrCreateDB();
			String sql="select * from user where is_login=1";
			Cursor cursor=db.rawQuery(sql, null);
			// The query only counts logged-in users; when there is one, the tap does nothing.
			if (cursor.getCount()==0) {
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}
			cursor.close();
			db.close();
			break;
		}
	}
}
