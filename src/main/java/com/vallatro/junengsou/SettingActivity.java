/*
 * Shows a settings screen with a fixed five-row list and a logout button that is visible only when
 * Bmob reports a current user. After confirmation, logout clears the Bmob session, deletes the
 * locally logged-in user rows, and opens MainActivity with the same "topage" extra that
 * registration uses.
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;

import com.vallatro.junengsou.adapter.ListViewAdapter;
import com.vallatro.junengsou.utils.SqliteUtil;

public class SettingActivity extends Activity implements OnClickListener {
	private ListView lv1;
	private ImageView imageback;
	private Button btExit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
		lv1=(ListView) findViewById(R.id.listView1);
		imageback=(ImageView) findViewById(R.id.imageView1);
		btExit=(Button) findViewById(R.id.button1);
		imageback.setOnClickListener(this);
		btExit.setOnClickListener(this);
		// These three arrays are parallel: entry i of logos, toolNames and buttons together make
		// list row i. They must keep the same length and order, currently five entries each.
		int[] logos={R.drawable.baidu,R.drawable.sll,R.drawable.sougou,R.drawable.biying,R.drawable.oneshop};
		int[] toolNames={R.string.baidu,R.string.sll,R.string.sougou,R.string.biying,R.string.oneshoe};
		int[] buttons={R.drawable.open,R.drawable.open,R.drawable.open,R.drawable.open,R.drawable.open};
		ListViewAdapter lvAdapter=new ListViewAdapter(logos, toolNames, buttons, this);
		lv1.setAdapter(lvAdapter);
		// Visibility is decided once, in onCreate. A login state change while this activity is
		// alive does not update the button until the activity is created again.
		BmobUser bmobUser=BmobUser.getCurrentUser(this);
		if (bmobUser==null) {
			btExit.setVisibility(View.GONE);
		}else{
			btExit.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.imageView1:
			finish();
			break;
		case R.id.button1:
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("退出登录");
			builder.setMessage("是否确定退出登录？");
			// Only the positive button does any work. The negative button gets a null listener, so
			// it just dismisses the dialog.
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The Bmob session is cleared first, then every local row with is_login=1 is
					// deleted, which matches the rows RegisterActivity inserts. If no such row
					// exists, the delete removes nothing.
					BmobUser.logOut(SettingActivity.this);
					SQLiteDatabase db=SqliteUtil.openOrCreateDB();
					String sql="delete from user where is_login=1";
					db.execSQL(sql);
					db.close();
					// This activity is not finished, so it stays on the back stack behind
					// MainActivity.
					Intent intent=new Intent(SettingActivity.this,MainActivity.class);
					intent.putExtra("topage", "4");
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
	}

}
