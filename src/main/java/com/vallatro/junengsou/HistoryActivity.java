/*
 * Lists saved browsing history. Every row of the local history table is read into History objects
 * and handed to HistoryAdapter for the list view. Loading runs whenever the window gains focus
 * rather than once in onCreate, so the list is rebuilt each time the user comes back to this
 * screen.
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallatro.junengsou.adapter.HistoryAdapter;
import com.vallatro.junengsou.entity.History;
import com.vallatro.junengsou.utils.SqliteUtil;

public class HistoryActivity extends Activity {

	private ImageView im1;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);
		lv=(ListView) findViewById(R.id.listView1);
		im1=(ImageView) findViewById(R.id.imageView1);
		im1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus is ignored; only gaining it triggers a reload.
		if(hasFocus){ 
			initdata();
		}  
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	private void initdata() {
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		String sql = "select * from history";
		Cursor cursor = db.rawQuery(sql, null);
		// With no rows no adapter is set, so an empty table leaves whatever the list already
		// showed.
		if(cursor.getCount()!=0){
		History history[]=new History[cursor.getCount()];
		cursor.moveToFirst();
		int i = 0;
		while (!cursor.isAfterLast()) {
			History  hi= new History();
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			hi.setTitle(title);
			String url = cursor.getString(cursor.getColumnIndex("url"));
			hi.setUrl(url);
			history[i]=hi;
			cursor.moveToNext();
			i++;
		}
		// The array is filled in cursor order, one slot per row. A Bitmap array of the same
		// length, all null, is passed with it.
		lv.setAdapter(new HistoryAdapter(history, this, false, new Bitmap[history.length]));
		}
		cursor.close();
		db.close();
	}


}
