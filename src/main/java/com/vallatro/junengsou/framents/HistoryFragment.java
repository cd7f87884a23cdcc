/*
 * Lists every row of the local history table and lets the user choose rows and delete them, in the
 * same way as the collection page. Each row becomes a History object with parallel bitmaps and ids
 * arrays, and a row is chosen when its bitmap matches the chose drawable. Two receivers are
 * registered with the view: "updateHistory" reloads the list and "toChangeH" flips one row's
 * marker by index. The list reloads on view creation, on that broadcast and after a delete, and
 * each reload clears every selection.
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
import com.vallatro.junengsou.adapter.HistoryAdapter;
import com.vallatro.junengsou.entity.History;
import com.vallatro.junengsou.utils.SqliteUtil;

public class HistoryFragment extends Fragment implements View.OnClickListener {
	
	private HistoryAdapter haAdapter;
	private ListView lv;
	/**
	 * Built from the last load; index i lines up with bitmaps[i], ids[i] and the index carried by
	 * "toChangeH".
	 */
	private History[] histories;
	private TextView tv3,tv2;
	private LinearLayout l1,l2;
	private TextView tvCancel,tvSure,tvAll;
	private boolean isAll=true;
	private Bitmap[] bitmaps;
	private String[] ids;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Inflated without a parent, so the layout root's own layout parameters are not applied.
		View view = inflater.inflate(R.layout.activity_history, null);
		lv = (ListView) view.findViewById(R.id.listView1);
		tv3 = (TextView) view.findViewById(R.id.textView3);
		tv2 = (TextView) view.findViewById(R.id.textView2);
		l1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		l2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
		tvAll = (TextView) view.findViewById(R.id.textView4);
		tvSure = (TextView) view.findViewById(R.id.textView5);
		tvCancel = (TextView) view.findViewById(R.id.textView6);
		tv3.setOnClickListener(this);
		tvAll.setOnClickListener(this);
		tvSure .setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		initdata();
		
		// Reload receiver; both it and mReceiver are unregistered in onDestroyView, matching these
		// two registrations.
		IntentFilter filter=new IntentFilter();
		filter.addAction("updateHistory");
		getActivity().registerReceiver(bReceiver, filter);
		registerBroadcastReceiver();
		return view;
	}
	//广播接受器
	private BroadcastReceiver bReceiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("updateHistory")){
				// A reload rebuilds the arrays, so any rows chosen at that moment are cleared and
				// indices follow the new row order.
				initdata();
			}
		}
	};
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(bReceiver);
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	private void registerBroadcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("toChangeH");        
        //注册广播         
        getActivity().registerReceiver(mReceiver, myIntentFilter);  
     }
	 //定义广播接收者
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
	
	   @Override  
	    public void onReceive(Context context, Intent intent) {  
	                //切换该项的选中状态，更新UI
			    if(intent.getAction().equals("toChangeH")){
					// There is no isResumed check here, so the index must lie within the arrays of
					// the last load.
					int index =intent.getIntExtra("index", -1);
					Bitmap bit1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chose);
					Bitmap bit2 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.notchose);
					if(index!=-1){
						// Chosen state is compared by pixels with sameAs, since bit1 is a newly
						// decoded Bitmap on each broadcast.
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
	 * Sizes all three arrays to the row count and fills them in cursor order; on an empty table
	 * the list is hidden, tv2 shown and the old arrays kept.
	 */
	private void initdata(){
		SQLiteDatabase db=SqliteUtil.openOrCreateDB();
		String sql="select * from history";
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor.getCount()!=0){
			lv.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.GONE);
			int i=0;
			histories=new History[cursor.getCount()];
			bitmaps=new Bitmap[cursor.getCount()];
			ids=new String[cursor.getCount()];
			for (cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext()) {
				History history=new History();
				history.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				history.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				history.setLogo_path(cursor.getString(cursor.getColumnIndex("logo_path")));
				bitmaps[i]=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.notchose);
				ids[i]=cursor.getString(cursor.getColumnIndex("id"));
				histories[i]=history;
				i++;
			}
			 
			if(i==cursor.getCount()){
				// Every row starts unchosen with markers hidden.
				haAdapter=new HistoryAdapter(histories, getActivity(),false,bitmaps);
				haAdapter.notifyDataSetChanged();
				lv.setAdapter(haAdapter);
			}
	    }else{
			lv.setVisibility(View.GONE);
			tv2.setVisibility(View.VISIBLE);
		}
		cursor.close();
		db.close();
	} 

	@Override
	public void onClick(View v) {
		 
		switch(v.getId()){
		case R.id.textView3:
			// tv2 being hidden is the only test for having rows; an empty table shows the toast.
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
				 // bitmaps stays null until some load has found rows.
				 if (bitmaps!=null) {
					 for(int i=0;i<bitmaps.length;i++){
								bitmaps[i]=bit6;
					 }
				 }
				 updateLv(false);
			 break;
		case R.id.textView5:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // 先得到构造器  
	        builder.setTitle("删除记录"); // 设置标题  
	        builder.setMessage("确认要删除所选项吗？"); // 设置内容  
	        builder.setNegativeButton("取消",null);
	        // 设置确定按钮  
	        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            	SQLiteDatabase db=SqliteUtil.openOrCreateDB();
	            	Bitmap bit1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chose);
	              	// Each chosen row is deleted by id, with the id appended into the statement
	              	// text; for example rows 1 and 4 chosen run two deletes.
	              	for (int i = 0; i < bitmaps.length; i++) {
						if (bitmaps[i].sameAs(bit1)) {
							String sql="delete from history where id="+ids[i];
							db.execSQL(sql);
						}
					}
	            	tvAll.setText("全选");
	            	isAll=true;
	            	l1.setVisibility(View.VISIBLE);
	            	l2.setVisibility(View.GONE);
	            	// Closed before initdata so the reload opens its own connection and shrinks
	            	// the arrays to the remaining rows.
	            	db.close();
	            	initdata();
	            }  
	        });  
	        builder.show();
			break;
		case R.id.textView4:
		    Bitmap bit1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chose);
			Bitmap bit2 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.notchose);
			// Example: with isAll true all three rows become chose and the label switches; the
			// next tap turns them all back to notchose.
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
	 * Builds a fresh adapter each call; isShow is true in selection mode and false after cancel.
	 */
	private void updateLv(boolean isShow){
		// Shares the fragment's arrays, so bitmap changes made before this call are what the new
		// adapter draws.
		haAdapter=new HistoryAdapter(histories, getActivity(),isShow,bitmaps);
		lv.setAdapter(haAdapter);
	}

}
