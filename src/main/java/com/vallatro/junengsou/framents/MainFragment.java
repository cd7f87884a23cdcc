/*
 * Builds the home screen: a search box, a row of category titles and a ViewPager of category
 * background images, all kept on one shared selected index. Category rows are read from the
 * search_category table on a worker thread into the parallel titles, keys and imageBitmaps arrays.
 * A "finish" message to the handler then has toWait build the title views and pager pages from
 * those arrays. Tapping a title and swiping a page both lead to the same highlight, marker and key
 * updates, and a page change broadcasts the new key as "changeType". An "updateView" broadcast,
 * registered while the view exists, repeats the whole load.
 */
package com.vallatro.junengsou.framents;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallatro.junengsou.AboutUsActivity;
import com.vallatro.junengsou.MainActivity;
import com.vallatro.junengsou.NewsBackActivity;
import com.vallatro.junengsou.R;
import com.vallatro.junengsou.WebViewActivity;
import com.vallatro.junengsou.adapter.ViewPagerAdapter;
import com.vallatro.junengsou.utils.MyScroller;
import com.vallatro.junengsou.utils.SqliteUtil;

import java.lang.reflect.Field;

/**
 * @description: 项目的主页面，主页的主fragment
 * 页面上的搜索框，与底下的viewPager的对应切换
 */
public class MainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private EditText etSearch;
	private ViewPager viewPager;
	private LinearLayout textGroup;
	/**
	 * Filled row by row from search_category, so index i here, in titles and keys, in tvs, ivs and
	 * mImageViews, and pager page i all describe the same category.
	 */
	private Bitmap[] imageBitmaps;
	private int images[];
	private String titles[];
	private String keys[];
	private TextView[] tvs;
	private ImageView[] ivs;
	private ImageView[] mImageViews;
	private ImageView imagemore;
	private PopupWindow pWindow;
	/**
	 * Type of the selected category, sent with a search as searchType; set by toWait, onClick and
	 * onPageSelected.
	 */
	private String key;
	private String url;

	/**
	 * Receives the worker thread's message and builds the views in toWait; every message sent in
	 * this class carries "finish" as its obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj.equals("finish")) {
				toWait();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_page, container, false);
		// Paired with the unregister call in onDestroyView, so each created view holds one
		// registration.
		registerBroadcastReceiver();
		etSearch = (EditText) view.findViewById(R.id.editText1);
		imagemore = (ImageView) view.findViewById(R.id.imageView3);
		imagemore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) etSearch.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the focused view's window token before the search
					// leaves this screen.
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String keyword = etSearch.getText().toString();
					// A non-empty keyword opens WebViewActivity and consumes the action; an empty
					// one falls through to the toast and returns false.
					if (!keyword.equals("") && keyword != null) {
						url = MainActivity.getTool();
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("action", "openkey");
						intent.putExtra("keyword", keyword);
						intent.putExtra("searchType", key);
						// The site name is looked up in search_site by this url and is null when
						// no row matches.
						intent.putExtra("searchName", getSearchName(url));
						intent.putExtra("url", url);
						startActivity(intent);
						return true;
					}
					Toast.makeText(getActivity(), "输入为空，请输入关键词。", Toast.LENGTH_SHORT).show();
				}
				// Returning false for other editor actions leaves them to the default handling.
				return false;
			}
		});
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// 通过反射替换ViewPager的滚动器，控制切换速度
		try {
			// mScroller is a private ViewPager field; if it cannot be found or set, the exception
			// is ignored and the pager keeps its own scroller and speed.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			MyScroller scroller = new MyScroller(viewPager.getContext(), new AccelerateInterpolator());
			field.set(viewPager, scroller);
			scroller.setmDuration(350);
		} catch (Exception e) {

		}
		textGroup = (LinearLayout) view.findViewById(R.id.textGroup);
		// Loading is asynchronous: titles and pages appear only after the worker thread reports
		// back through the handler.
		initViewPager();
		return view;
	}

	/**
	 * 显示更多的选项
	 */
	protected void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.main_item, null);
		// The last argument makes the popup focusable, so it takes focus while shown.
		pWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 设置pop可以点击
		pWindow.setTouchable(true);
		TextView tv_about = (TextView) contentView.findViewById(R.id.textView1);
		TextView tv_back = (TextView) contentView.findViewById(R.id.textView2);
		tv_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pWindow.dismiss();
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				getActivity().startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pWindow.dismiss();
				Intent intent = new Intent(getActivity(), NewsBackActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Returning false passes every touch on to the popup's normal handling.
		pWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 设置pop显示的背景
		pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 关闭的时候恢复窗口透明度为1.0f
				backgroundAlpha(1f);
			}
		});
		// 位置由view控制
		pWindow.showAsDropDown(view);
	}

	/**
	 * 设置窗口背景的透明度
	 */
	private void backgroundAlpha(float alpha) {
		// The window attributes are read, changed and written back, because the new alpha applies
		// only once setAttributes is called.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * 根据url查询搜索站点的名称
	 */
	protected String getSearchName(String url) {
		String name = null;
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		// The url is bound as a parameter; only the name in the first matching row is used.
		String sql = "select name from search_site where url=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return name;
	}

	// 注册广播接收者
	private void registerBroadcastReceiver() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("updateView");
		getActivity().registerReceiver(mfBroadcastReceiver, myFilter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mfBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Any "updateView" broadcast rebuilds the categories from the database through initViewPager.
	 */
	private BroadcastReceiver mfBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updateView")) {
				initViewPager();
			}
		}
	};

	/**
	 * 在子线程中读取分类数据，完成后通知handler显示
	 */
	private void initViewPager() {
		// Opened on the calling thread, but queried and closed on the worker thread, which owns it
		// from here on.
		final SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		new Thread(new Runnable() {

			@Override
			public void run() {
				int i = 0;
				String sql = "SELECT * FROM search_category";
				Cursor cursor = db.rawQuery(sql, null);
				// Arrays are sized to the row count; an empty table leaves them empty and no
				// finish message is sent, so toWait does not run.
				titles = new String[cursor.getCount()];
				keys = new String[cursor.getCount()];
				imageBitmaps = new Bitmap[cursor.getCount()];
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String className = cursor.getString(cursor.getColumnIndex("class_name"));
						String backPath = cursor.getString(cursor.getColumnIndex("background"));
						// A path that cannot be decoded gives a null bitmap, so that page shows no
						// image.
						Bitmap bitmap = BitmapFactory.decodeFile(backPath);
						imageBitmaps[i] = bitmap;
						titles[i] = className;
						keys[i] = cursor.getString(cursor.getColumnIndex("type"));
						i++;
						cursor.moveToNext();
						// Checked after each row: with 3 rows, i reaches 3 only after the third
						// one, so the message is sent once, when all three arrays are filled.
						if (i == cursor.getCount()) {
							Message msg = handler.obtainMessage();
							msg.obj = "finish";
							handler.sendMessage(msg);
						}
					}
				}
				cursor.close();
				db.close();
			}
		}).start();
	}

	/**
	 * @description: 等初始化线程完成，再显示在界面上
	 * @return: void
	 */

	private void toWait() {
		// The first category starts selected, matching the pager's first page; a reload replaces
		// the titles of the last load.
		key = keys[0];
		textGroup.removeAllViews();
		// 标题项的布局参数
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lParams.leftMargin = 45;
		lParams.rightMargin = 45;
		tvs = new TextView[titles.length];
		ivs = new ImageView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.title_item, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(30, 20);
			view.setLayoutParams(params);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tvs[i] = tv;
			// The view id is set to the index, which onClick reads back to choose the key, the
			// pager page and the marker.
			tv.setId(i);
			tv.setOnClickListener(this);
			ImageView image = (ImageView) view.findViewById(R.id.imageView1);
			ivs[i] = image;
			// Only the first title starts highlighted and marked, matching page 0 of the new
			// adapter.
			if (i == 0) {
				tv.setTextColor(getActivity().getResources().getColor(R.color.white));
				image.setVisibility(View.VISIBLE);
			}
			tv.setText(titles[i]);
			textGroup.addView(view, lParams);
		}
		// 准备ViewPage内容
		mImageViews = new ImageView[imageBitmaps.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(imageBitmaps[i]);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a page broadcasts changeType with the value "closeDB" instead of a
					// category key.
					sendbc("closeDB");
				}
			});
			mImageViews[i] = imageView;
		}
		// 配置adapter
		ViewPagerAdapter vAdapter = new ViewPagerAdapter(mImageViews, getActivity());
		// Setting a new adapter on reload replaces the old pages; the listener routes swipes to
		// onPageSelected.
		viewPager.setAdapter(vAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// The colours and marker are set again by onPageSelected when the pager moves; the
		// changeType broadcast comes only from there, so tapping the title already shown sends
		// none.
		int id = v.getId();
		key = keys[id];
		// 切换显示
		setTextBackground(id);
		// 模仿OnPageChage
		viewPager.setCurrentItem(id);
		// ivBlank显示
		showBlank(id);
	}

	/**
	 * @description: 只显示选中项下方的标记
	 * @param: int id
	 * @return: void
	 */

	private void showBlank(int id) {
		// Only the marker at id stays visible; an id outside the array hides them all.
		for (int i = 0; i < ivs.length; i++) {
			if (i == id) {
				ivs[i].setVisibility(View.VISIBLE);
			} else {
				ivs[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @description: 发送切换类型的广播
	 * @param: String type
	 * @return: void
	 */

	private void sendbc(String type) {
		// Sends action "changeType" with the extra "type" to any receiver registered for that
		// action.
		Intent mIntent = new Intent("changeType");
		mIntent.putExtra("type", type);
		getActivity().sendBroadcast(mIntent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Runs for swipes and for setCurrentItem from onClick: it recolours the titles, broadcasts
		// the page's key, stores that key as the search type and moves the marker.
		setTextBackground(pos);
		sendbc(keys[pos]);
		key = keys[pos];
		showBlank(pos);
	}

	/**
	 * @param: int selectItems
	 */
	private void setTextBackground(int selectItems) {
		// White marks the selected title and black marks every other one.
		for (int i = 0; i < tvs.length; i++) {
			if (i == selectItems) {
				tvs[i].setTextColor(getActivity().getResources().getColor(R.color.white));
			} else {
				tvs[i].setTextColor(getActivity().getResources().getColor(R.color.black));
			}
		}
	}
}
