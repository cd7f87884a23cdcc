/*
 * Lists every row of the local user_collect table and lets the user choose rows and delete them.
 * Rows live in parallel arrays indexed by cursor position, and a row counts as chosen when its
 * bitmaps entry matches the chose drawable. Taps on textView3 to textView6 switch between browse
 * and selection mode, select or clear all, and confirm deletion. Single-row toggles arrive as
 * "toChange" broadcasts carrying the row index. initdata reloads on view creation, on each resume
 * and after a delete, clearing every selection.
 */
package com.vallatro.junengsou.framents;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallatro.junengsou.R;
import com.vallatro.junengsou.adapter.CollectListViewAdapter;
import com.vallatro.junengsou.utils.SqliteUtil;

public class CollectionFragment extends Fragment implements View.OnClickListener{

	private ListView lv;
	private String[] titles;
	private String[] ids;
	private String[] urls;
	private String[] paths;
	private CollectListViewAdapter clAdapter;
	private LinearLayout l2;
	private TextView tvAll,tvSure,tvCancel;
	private TextView tv2;
	/**
	 * True while the next tap on textView4 selects every row; each tap flips it, and a confirmed
	 * delete sets it back to true.
	 */
	private boolean isAll=true;
	/**
	 * One entry per row, parallel to titles, ids, urls and paths; it holds the chose or notchose
	 * drawable and is the only record of which rows are selected.
	 */
	private Bitmap[] bitmaps;
	private TextView tv3;
	private LinearLayout l1;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.collect_page, container, false);
		lv=(ListView) view.findViewById(R.id.listView1);
		tv2 = (TextView) view.findViewById(R.id.textView2);
		tv3 = (TextView) view.findViewById(R.id.textView3);
		l1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		l2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
		tvAll = (TextView) view.findViewById(R.id.textView4);
		tvSure = (TextView) view.findViewById(R.id.textView5);
		tvCancel = (TextView) view.findViewById(R.id.textView6);
		tv3 .setOnClickListener(this);
		tvAll.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		tvCancel .setOnClickListener(this);
		initdata();
		registerBroadcastReceiver();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView, so the receiver lives only as long as this
		// view.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	private void registerBroadcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("toChange");        
        //注册广播         
        getActivity().registerReceiver(mReceiver, myIntentFilter);  
     }
	 //定义广播接收者
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
	
	   @Override  
	    public void onReceive(Context context, Intent intent) {  
	                //切换该项的选中状态，更新UI
			    if(intent.getAction().equals("toChange")){
					// A missing extra gives -1, which is ignored; the tap reaches every open home screen,
					// and only the resumed one, the one on screen, holds the rows that the index points at.
					int index =intent.getIntExtra("index", -1);
					// Decoded afresh on each broadcast, so the test below compares pixels with
					// sameAs; reference equality would not match the per-row bitmaps created in
					// initdata.
					Bitmap bit1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chose);
					Bitmap bit2 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.notchose);
					if(index!=-1&&isResumed()){
						// Toggle example: index 2 holding notchose becomes chose, and the same
						// broadcast again turns it back to notchose.
						if (bitmaps[index].sameAs(bit1)) {
							bitmaps[index]=bit2;
						}else{
							bitmaps[index]=bit1;
						}
						updateLv(true);
					}
			    }
	     }  
	};

	/**
	 * Sizes each array to the row count so array index i matches cursor row i and the indices sent
	 * in broadcasts; every row starts unchosen with markers hidden. On an empty table the list is
	 * hidden, tv2 shown, and the arrays keep what the previous load left.
	 */
	private void initdata(){
		SQLiteDatabase db=SqliteUtil.openOrCreateDB();
		String sql="select * from user_collect";
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor.getCount()!=0){
			lv.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.GONE);
			titles=new String[cursor.getCount()];
			ids=new String[cursor.getCount()];
			urls=new String[cursor.getCount()];
			paths=new String[cursor.getCount()];
			bitmaps=new Bitmap[cursor.getCount()];
			int i=0;
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
				titles[i]=cursor.getString(cursor.getColumnIndex("name"));
				ids[i]=cursor.getString(cursor.getColumnIndex("id"));
				urls[i]=cursor.getString(cursor.getColumnIndex("url"));
				paths[i]=cursor.getString(cursor.getColumnIndex("logo_path"));
				bitmaps[i]= BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.notchose);
				i++;
			}
			clAdapter=new CollectListViewAdapter(titles, urls,paths, getActivity(),false,bitmaps);
			lv.setAdapter(clAdapter);
		}else{
			lv.setVisibility(View.GONE);
			tv2.setVisibility(View.VISIBLE);
		}
		cursor.close();
		db.close();
	}

	@Override
	public void onResume() {

		// Reloading here picks up rows added while the fragment was away and drops any selection
		// left from before.
		initdata();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		 
		switch(v.getId()){
		case R.id.textView3:
			// tv2 being hidden is the only test for having rows; with an empty table the toast
			// appears instead of selection mode.
			if(tv2.getVisibility()==View.GONE){
				l1.setVisibility(View.GONE);
				l2.setVisibility(View.VISIBLE);
				updateLv(true);
		    }else{
				Toast.makeText(getActivity(), "当前没有可以操作的数据哦。", Toast.LENGTH_SHORT).show(); 
		    }
			break;
		case R.id.textView6:
				 l1.setVisibility(View.VISIBLE);
				 l2.setVisibility(View.GONE);
				 Bitmap bit6=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.notchose);
				 // bitmaps stays null while no load has found rows yet, so cancel must not index
				 // into it.
				 if (bitmaps!=null) {
					 for(int i=0;i<bitmaps.length;i++){
								bitmaps[i]=bit6;
					 }
				 }
				 updateLv(false);
			 break;
		case R.id.textView5:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // 先得到构造器  
	        builder.setTitle("删除收藏"); // 设置标题  
	        builder.setMessage("确认要删除所选项吗？"); // 设置内容  
	        builder.setNegativeButton("取消",null);
	        // 设置确定按钮  
	        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            	SQLiteDatabase db=SqliteUtil.openOrCreateDB();
	            	Bitmap bit1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chose);
	              	// One delete per chosen row, with its id bound as a statement argument; for
	              	// example rows 0 and 3 chosen issue two deletes.
	              	for (int i = 0; i < bitmaps.length; i++) {
						if (bitmaps[i].sameAs(bit1)) {
							String sql="delete from user_collect where id=?";
							db.execSQL(sql, new Object[]{ids[i]});
						}
					}
	            	tvAll.setText("全选");
	            	isAll=true;
	            	l1.setVisibility(View.VISIBLE);
	            	l2.setVisibility(View.GONE);
	            	// The database is closed before initdata, which opens its own connection and
	            	// shrinks the arrays to the remaining rows so later broadcast indices line up.
	            	db.close();
	            	initdata();
	            }  
	        });  
	        builder.show();
			break;
		case R.id.textView4:
		    Bitmap bit1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chose);
			Bitmap bit2 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.notchose);
			// Example: with isAll true every entry becomes chose and the label switches; the next
			// tap clears them all and switches it back.
			if (isAll) {
				for(int i=0;i<bitmaps.length;i++){
						bitmaps[i]=bit1;
				}
				tvAll.setText("全不选");
				isAll=false;
			}else{
				for(int i=0;i<bitmaps.length;i++){
						bitmaps[i]=bit2;
				}
				tvAll.setText("全选");
				isAll=true;
			}
			updateLv(true);
		break;
		}
	}

	/**
	 * The new adapter receives the same arrays, so changes to bitmaps show after this rebuild;
	 * isShow decides whether selection markers are drawn.
	 */
	private void updateLv(boolean isShow){
		clAdapter=new CollectListViewAdapter(titles, urls,paths, getActivity(),isShow,bitmaps);
		lv.setAdapter(clAdapter);
	}
}
