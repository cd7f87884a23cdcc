/*
 * Hosts the main screen: four tabs in a TabHost driven by custom text tabs, plus a search box
 * whose search sites come from the local database. The sites of the current search type are loaded
 * into parallel arrays (urls, names, paths, bitmaps) and shown as a row of icons in llayout2. The
 * chosen site's link is kept in the static url, which getTool reads. A "changeType" broadcast
 * either switches the type or closes the icon panel. The panel is opened from the tool icon and
 * closed by changeView, which also runs on pause.
 */
package com.vallatro.junengsou;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bmob.v3.Bmob;

import com.vallatro.junengsou.utils.SqliteUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements OnClickListener {

	private EditText etSearch;
	/**
	 * Holds the tab labels text_01 to text_04 in that order; index and resetTabs address them by
	 * position 0 to 3.
	 */
	private List<TextView> tabs = new ArrayList<TextView>();
	private ImageView imcc;
	private LinearLayout llayout1;
	private ImageView camera;
	private View mainFragment;
	private View collectFragment;
	private View historyFragment;
	private View textFragment;
	private ImageView imageC;
	private ImageView imageH;
	private ImageView imageT;
	/**
	 * True while the home tab is showing; it decides whether the tool icon opens the icon panel or
	 * first returns to the home tab.
	 */
	private boolean ispage = true;
	private ImageView imaTool;
	private String[] urls; // 搜索站点的链接
	private String[] names; // 搜索站点名称
	private String[] paths; // 搜索站点的文件路径
	private TabHost tabHost;
	/**
	 * Parallel to urls, names and paths: entry i of each describes the same site row.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Static, so the selected site's link outlives this activity instance and is shared with every
	 * caller of getTool; it is null until a type with at least one site is loaded.
	 */
	private static String url;
	private LinearLayout llayout2;
	private ImageView sImageView;
	private String searchType; // 搜索类型
	private AsyncTask<Void, Void, Void> st;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		llayout1 = (LinearLayout) findViewById(R.id.linear1);
		llayout2 = (LinearLayout) findViewById(R.id.linear2);
		imcc = (ImageView) findViewById(R.id.imagecc);
		camera = (ImageView) findViewById(R.id.camera);
		imaTool = (ImageView) findViewById(R.id.imageTool);
		mainFragment = findViewById(R.id.tab1);
		collectFragment = findViewById(R.id.tab3);
		historyFragment = findViewById(R.id.tab4);
		textFragment = findViewById(R.id.tab2);
		sImageView = (ImageView) mainFragment.findViewById(R.id.imageView2);
		etSearch = (EditText) mainFragment.findViewById(R.id.editText1);
		imageC = (ImageView) collectFragment.findViewById(R.id.imageView1);
		imageH = (ImageView) historyFragment.findViewById(R.id.imageView1);
		imageT = (ImageView) textFragment.findViewById(R.id.imageView1);
		imageC.setOnClickListener(new BackOnClickListener());
		imageH.setOnClickListener(new BackOnClickListener());
		imageT.setOnClickListener(new BackOnClickListener());
		imaTool.setOnClickListener(this);
		imcc.setOnClickListener(this);
		// Loads the sites of the rank 1 search type; getSearchImage does nothing when no type is
		// found.
		getSearchImage(getSearchOneType());
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerBroadcastReceiver(); // 注册搜索类型改变的广播接收器
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		TextView text1 = (TextView) findViewById(R.id.text_01); // 主页
		TextView text2 = (TextView) findViewById(R.id.text_02);
		TextView text3 = (TextView) findViewById(R.id.text_03); // 收藏
		TextView text4 = (TextView) findViewById(R.id.text_04); // 历史
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		text4.setOnClickListener(this);
		llayout2.setOnClickListener(this);
		tabs.add(text1);
		tabs.add(text2);
		tabs.add(text3);
		tabs.add(text4);

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("tab1")
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("tab2")
				.setContent(R.id.tab2));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("tab3")
				.setContent(R.id.tab3));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("tab4")
				.setContent(R.id.tab4));
		// 获取Intent对象。
		Intent intent = getIntent();
		// LoginActivity sets this to "4". "4" opens the history tab and "3" the favorites tab, and
		// both clear ispage. Any other value only resets the tab styling.
		String topage = intent.getStringExtra("topage");
		if (topage != null) {
			resetTabs();
			if (topage.equals("4")) {
				tabHost.setCurrentTabByTag("tab4");
				index(3);
				ispage = false;
			} else if (topage.equals("3")) {
				tabHost.setCurrentTabByTag("tab3");
				index(2);
				ispage = false;
			}
		}
		getSearchImage(getSearchOneType());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key opens the exit prompt; confirming sends the home intent and then kills
		// this process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统提示");
			builder.setMessage("确定要退出吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
		// Returns false for every key, including back, so no key is reported as consumed here.
		return false;

	}

	private String getSearchOneType() {
		String type = null;
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		// Rank is compared as the text '1'. Only the first matching row is used, and null is
		// returned when no row matches.
		String sql = "select type from search_category where rank='1'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			type = cursor.getString(cursor.getColumnIndex("type"));
		}
		cursor.close();
		db.close();
		return type;
	}

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("changeType");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender must supply a "type" extra. "closeDB" collapses the icon panel if it is
			// open, and any other value reloads the sites for that type. A missing extra makes
			// type null, and the equals call then throws.
			if (intent.getAction().equals("changeType")) {
				String type = intent.getStringExtra("type");
				if (type.equals("closeDB")) {
					if (llayout2.getVisibility() == View.VISIBLE) {
						changeView();
					}
				} else {
					getSearchImage(type);
				}
			}
		}
	};

	// 根据类型加载图片
	private void getSearchImage(String type) {
		if (type != null) {
			// searchType is kept so a later search can pass it to WebViewActivity.
			searchType = type;
			String hint="";
			SQLiteDatabase db = SqliteUtil.openOrCreateDB();
			String sql = "SELECT * FROM search_site where type=?";
			Cursor cursor = db.rawQuery(sql, new String[] { type });

			if (cursor != null) {
				// All four arrays are rebuilt at the row count, so one index refers to the same
				// site in each.
				urls = new String[cursor.getCount()];
				names = new String[cursor.getCount()];
				paths = new String[cursor.getCount()];
				bitmaps = new Bitmap[cursor.getCount()];
				cursor.moveToFirst();
				int i = 0;
				String url, path, name;
				// On an empty result isAfterLast is already true, so the loop is skipped and i
				// stays 0.
				while (!cursor.isAfterLast()) {
					url = cursor.getString(cursor.getColumnIndex("url"));
					path = cursor.getString(cursor.getColumnIndex("logo"));
					name = cursor.getString(cursor.getColumnIndex("name"));
					urls[i] = url;
					names[i] = name; // 加载logo、名字，地址
					// Each logo is decoded from its file path; a file that cannot be decoded
					// leaves a null bitmap in that slot.
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					paths[i] = path;
					bitmaps[i] = bitmap;
					cursor.moveToNext();
					// The hint collects every site name with a trailing slash; for example, sites
					// A and B give "A/B/".
					hint+=name+"/";
					i++;
				}
				
				// 当所有的图片加载完毕后跟新界面
				if (i == cursor.getCount()) {
					// Reached after the loop has visited every row. With zero rows initSearch is
					// still called but does nothing, because bitmaps is empty.
					initSearch();
				}
				cursor.close();
			}
			db.close();
			//设置搜索框提示文字
			SpannableString ss = new SpannableString(hint);
			// The hint is drawn at 15 density-independent pixels, and the span covers the whole
			// string.
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);
			ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			etSearch.setHint(ss);
		}
	}

	// 加载新的搜索类型界面
	private void initSearch() {
		// An empty site list leaves the previous icons and url in place.
		if (bitmaps.length != 0) {
			// Old icons are removed first, so switching types replaces the row instead of
			// appending to it.
			clearLinear();
			imaTool.setImageBitmap(bitmaps[0]);
			sImageView.setImageBitmap(bitmaps[0]);
			// The first site is the default until another icon is tapped.
			url = urls[0];
			for (int i = 0; i < bitmaps.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LayoutParams(50, 50));
				imageView.setImageBitmap(bitmaps[i]);
				// The view id is the array index, so the click handler can look up paths, urls and
				// names from v.getId().
				imageView.setId(i);
				imageView.setOnClickListener(new OnClickListener() {
					Bitmap bitmap = null;

					@Override
					public void onClick(View v) {
						//改变图标及链接
						int id = v.getId();
						// The logo is decoded again from its path rather than taken from bitmaps.
						bitmap = BitmapFactory.decodeFile(paths[id]);
						url = urls[id];
						sImageView.setImageBitmap(bitmap);
						imaTool.setImageBitmap(bitmap);
						// The panel collapses before any search; with an empty keyword the tap
						// only switches the selected site.
						changeView();
						//跳转页面
						String keyword = etSearch.getText().toString();
						if (keyword == null || keyword.equals("")) {

						} else {
							Intent intent = new Intent(MainActivity.this,
									WebViewActivity.class);
							// WebViewActivity receives action "openkey" with the keyword, the
							// search type, the chosen link and the site name.
							intent.putExtra("action", "openkey");
							intent.putExtra("keyword", keyword);
							intent.putExtra("searchType", searchType);
							intent.putExtra("url", url);
							intent.putExtra("searchName", names[id]);
							startActivity(intent);
						}
					}
				});
				// 设置ImageView对象布局
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new LayoutParams(100, 100));
				layoutParams.leftMargin = 35;
				layoutParams.rightMargin = 45;
				// These 100 by 100 params, with margins of 35 left and 45 right, replace the 50 by
				// 50 params set above.
				llayout2.addView(imageView, layoutParams);
			}

		}
	}

	// 清除布局
	private void clearLinear() {
		int count = llayout2.getChildCount();
		if (count > 0) {
			llayout2.removeAllViews();
		}
	}

	/**
	 * position must be 0 to 3; that tab gets its highlighted drawable and blue text, and any other
	 * value fails at tabs.get.
	 */
	private void index(int position) {
		switch (position) {
		case 0:
			tabs.get(0).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tabbar_home_on), null,
					null);
			break;
		case 1:
			tabs.get(1).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tabbar_site_on), null,
					null);
			break;
		case 2:
			tabs.get(2).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tabbar_favor_on),
					null, null);
			break;
		case 3:
			tabs.get(3).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tarbar_history_on),
					null, null);
			break;

		default:
			break;
		}
		tabs.get(position).setTextColor(getResources().getColor(R.color.blue));
	}

	private void resetTabs() {

		// Every tab gets its unselected drawable and gray text, so calling index afterwards leaves
		// exactly one tab highlighted.
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.tabbar_home), null,
					null);
			tabs.get(i).setTextColor(
					getResources().getColor(R.color.gray_deep));
		}
		tabs.get(0).setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.tabbar_home), null, null);
		tabs.get(1).setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.tabbar_site), null, null);
		tabs.get(2).setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.tabbar_favor), null, null);
		tabs.get(3).setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.tarbar_history), null,
				null);
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(
					getResources().getColor(R.color.gray_deep));
		}
	}

	@Override
	public void onClick(View v) {
		// Runs for every click handled here, so each branch that selects a tab must call index
		// again.
		resetTabs();
		switch (v.getId()) {
		case R.id.relaDibu:
			// Collapses only when the panel is showing, so a tap while it is closed does nothing
			// more.
			if (llayout2.getVisibility() == View.VISIBLE) {
				changeView();
			}
			break;
		case R.id.text_01:
			tabHost.setCurrentTabByTag("tab1");
			ispage = true;
			index(0);
			break;
		case R.id.text_02:
			tabHost.setCurrentTabByTag("tab2");
			ispage=false;
			index(1);
			break;
		case R.id.text_03:
			tabHost.setCurrentTabByTag("tab3");
			index(2);
			ispage=false;
			break;
		case R.id.text_04:
			tabHost.setCurrentTabByTag("tab4");
			index(3);
			ispage=false;
			break;
		case R.id.imagecc:
			if (llayout2.getVisibility() == View.VISIBLE) {
				changeView();
			}
			break;
		case R.id.linear2:
			changeView();
			break;
		case R.id.imageTool:
			// On the home tab the tool icon hides itself and the enlarge animations play.
			// fillAfter keeps their final frame, and llayout1 is hidden only when the animation
			// ends.
			if (ispage) {
				imaTool.setVisibility(View.GONE);
				Animation mAnimation = AnimationUtils.loadAnimation(this,
						R.animator.enlarge);
				Animation mAnimation1 = AnimationUtils.loadAnimation(this,
						R.animator.enlargel);
				mAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						llayout1.setVisibility(View.GONE);
					}
				});
				mAnimation.setFillAfter(true);
				mAnimation1.setFillAfter(true);
				imcc.startAnimation(mAnimation);
				llayout2.setVisibility(View.VISIBLE);
				llayout2.startAnimation(mAnimation1);
			} else {
				// Off the home tab the first tap only returns to home; a second tap then opens the
				// panel.
				ispage = true;
				tabHost.setCurrentTabByTag("tab1");
				index(0);
			}
			break;
		}
	}

	/**
	 * Shared by the back images of the other three tabs; each one returns to the home tab.
	 */
	class BackOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			resetTabs();
			tabHost.setCurrentTabByTag("tab1");
			ispage = true;
			index(0);
		}
	}

	/**
	 * Reverses the opening from the tool icon. llayout1 is shown at once, while llayout2 is hidden
	 * and the tool icon restored only when the narrowl animation ends.
	 */
	private void changeView() {
		llayout1.setVisibility(View.VISIBLE);
		Animation mAnimation1 = AnimationUtils.loadAnimation(this,
				R.animator.narrow);
		mAnimation1.setFillAfter(true);
		Animation mAnimation2 = AnimationUtils.loadAnimation(this,
				R.animator.narrowl);

		mAnimation2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llayout2.setVisibility(View.GONE);
				imaTool.setVisibility(View.VISIBLE);

			}
		});
		imcc.startAnimation(mAnimation1);
		llayout2.startAnimation(mAnimation2);
	}

	// 返回当前工具图标的链接
	public static String getTool() {
		return url;
	}

	@Override
	protected void onPause() {
		// Collapsing on pause means the activity comes back with the panel closed.
		if (llayout2.getVisibility() == View.VISIBLE) {
			changeView();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

}
