/*
 * Shows search results for a keyword in a WebView and lets the user switch between the search
 * sites of the same type that are stored in the local search_site table. A popup menu offers
 * collect, share and refresh. For the "openkey" action, onCreate fills the site arrays through
 * setImage, shows the current site's logo and name through setDefaultTool, loads the url with the
 * encoded keyword, and saves the search through Bmob. The parallel arrays share their indexes with
 * the ids of the icon views that initSearch builds. Links followed inside the page open in
 * WebViewInfoActivity rather than in this view.
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.SaveListener;

import com.vallatro.junengsou.entity.SearchRecord;
import com.vallatro.junengsou.utils.SqliteUtil;

public class WebViewActivity extends Activity implements OnClickListener {

	private WebView wv;
	private ImageView imageMove;
	private ImageView imageTool;
	private ImageView image_menu;
	private LinearLayout linear;
	private ImageView linearback;
	private TextView tvName;
	private String action;
	private String keyword;
	/**
	 * Logo path of the site now shown, set by setDefaultTool and by icon clicks. It is passed on
	 * when a link is intercepted and stored with collections, and it stays null when no site row
	 * matched.
	 */
	private String pathM;
	private PopupWindow pWindow;
	/**
	 * paths, names, urls and bitmaps are parallel arrays filled from the same cursor rows, so
	 * index i in each of them describes one site.
	 */
	private String[] paths;
	private String[] names;
	private String[] urls;
	private Bitmap[] bitmaps;
	private HorizontalScrollView hs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		wv = (WebView) findViewById(R.id.webView1);
		imageMove = (ImageView) findViewById(R.id.imageView3);
		imageTool = (ImageView) findViewById(R.id.imageView4);
		image_menu = (ImageView) findViewById(R.id.imageView2);
		linear = (LinearLayout) findViewById(R.id.linear);
		linearback = (ImageView) findViewById(R.id.imageView1);
		tvName = (TextView) findViewById(R.id.textView1);
		hs = (HorizontalScrollView) findViewById(R.id.hs);
		hs.setOnClickListener(this);
		imageTool.setOnClickListener(this);
		image_menu.setOnClickListener(this);
		linearback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		// The intent must carry an "action" extra, because equals is called on it. Any value other
		// than "openkey" loads no page and leaves the site arrays null.
		if (action.equals("openkey")) {
			String searchType = intent.getStringExtra("searchType");
			keyword = intent.getStringExtra("keyword");
			String url = intent.getStringExtra("url");
			String searchName = intent.getStringExtra("searchName");
			setImage(searchType);
			setDefaultTool(url);
			// The site url is a prefix that the query completes, and Uri.encode percent-escapes
			// the keyword first. For example, a keyword of "a b" is appended as "a%20b".
			String newUrl = url + Uri.encode(keyword);
			toUrl(newUrl);
			
			saveInHistory(keyword,searchName);
		}

		// 让WebView设置WebChromeClient对象
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		wv.setWebChromeClient(wvcc);
		// 启用缓存
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

	}

	/**
	 * Builds a SearchRecord from the keyword, the site name (stored as key) and the device id from
	 * TelephonyManager, then saves it asynchronously through Bmob. Success is silent, and failure
	 * shows a toast with the server message.
	 */
	private void saveInHistory(String keyword,String searchName) {
		
		SearchRecord s=new SearchRecord();
		s.setKeyWord(keyword);
		s.setKey(searchName);
		TelephonyManager tManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei=tManager.getDeviceId();
		s.setImei(imei);
		s.save(this, new SaveListener() {

			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(WebViewActivity.this, "搜索记录添加失败："+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Takes the first search_site row whose url equals the given prefix. With no match, the tool
	 * icon, the name and pathM keep their previous values.
	 */
	private void setDefaultTool(String url) {
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		String sql = "select * from search_site where url=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String path = cursor.getString(cursor.getColumnIndex("logo"));
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			pathM = path;
			imageTool.setImageBitmap(bitmap);
			tvName.setText(name);
		}
		cursor.close();
		db.close();

	}

	/**
	 * Loads every site of the given type into the arrays in cursor order. With no rows the arrays
	 * are left untouched, so they stay null on a first call, and the icon strip is not built.
	 */
	private void setImage(String searchType) {
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		String sql = "SELECT * FROM search_site where type=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(searchType) });

		if (cursor.getCount() != 0) {
			// 创建个数组
			paths = new String[cursor.getCount()];
			names = new String[cursor.getCount()];
			bitmaps = new Bitmap[cursor.getCount()];
			urls = new String[cursor.getCount()];
			int i = 0;
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String path = cursor.getString(cursor.getColumnIndex("logo"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// decodeFile returns null when the file is missing or cannot be decoded, which
				// leaves that icon empty.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				paths[i] = path; // 所给path
				bitmaps[i] = bitmap;
				urls[i] = url;
				names[i] = name;
				cursor.moveToNext();
				i++;
			}
			// After the loop i equals the row count, so initSearch runs only once all four arrays
			// are filled.
			if (i == cursor.getCount()) {
				initSearch();
			}
		}
		cursor.close();
		db.close();

	}

	/**
	 * Rebuilds the strip with one image per bitmap. Each view's id is its array index, and each
	 * view is added with 100x100 weighted params and 35/45 side margins.
	 */
	private void initSearch() {
		// 先清空linear
		clearLinear();
		for (int i = 0; i < bitmaps.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			imageView.setImageBitmap(bitmaps[i]);
			// The click handler reads this id back as the array index. For example, the third site
			// gets id 2 and opens urls[2] with the keyword.
			imageView.setId(i);

			// 为每个图片添加点击事件
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取id
					int id = v.getId();
					// 跳转网站
					toNewUrl(urls[id] + Uri.encode(keyword));
					imageTool.setImageBitmap(bitmaps[id]);
					pathM = paths[id];
					tvName.setText(names[id]);
					// 此时要执行切换视图动画
					Animation animation = AnimationUtils.loadAnimation(
							WebViewActivity.this, R.animator.wnarrow);
					Animation animation1 = AnimationUtils.loadAnimation(
							WebViewActivity.this, R.animator.narrowl);
					// fillAfter keeps each view at its end frame instead of snapping back.
					animation.setFillAfter(true);
					animation1.setFillAfter(true);
					// 添加监听器
					animation1.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							imageTool.setVisibility(View.VISIBLE);
							linear.setVisibility(View.GONE);
						}
					});
					linear.startAnimation(animation1);
					imageMove.startAnimation(animation);

				}
			});
			// 初始化LinearLayout的布局参数
			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(100, 100));
			layoutParams.weight = 1.0f;
			layoutParams.leftMargin = 35;
			layoutParams.rightMargin = 45;
			// 为linear添加图片
			linear.addView(imageView, layoutParams);
		}

	}

	protected void toNewUrl(String newUrl) {
		wv.loadUrl(newUrl);

	}

	private void clearLinear() {
		int count = linear.getChildCount();
		if (count > 0) {
			linear.removeAllViews();
		}
	}

	/**
	 * Sets UTF-8 as the default encoding, enables JavaScript and loads the url. It then installs a
	 * client that intercepts each navigation started by the page: it returns true so this WebView
	 * does not follow the link, and it opens WebViewInfoActivity with the url, the shown site name
	 * and pathM. Calling toUrl again, as refresh does, replaces that client.
	 */
	protected void toUrl(String newUrl) {
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(newUrl);
		// 设置wvc对象
		wv.setWebViewClient(new WebViewClient() {

			// 拦截页面内的链接跳转，在新页面中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("test", "url=======" + url);
				String name = tvName.getText().toString();
				Intent intentTo = new Intent(WebViewActivity.this,
						WebViewInfoActivity.class);
				intentTo.putExtra("url", url);
				intentTo.putExtra("name", name);
				intentTo.putExtra("logo_path", pathM);
				startActivity(intentTo);
				return true;
			}

		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageView2:
			showPopupWindow(v);
			backgroundAlpha(0.6f);
			break;
		case R.id.imageView4:
			changeView();
			break;
		case R.id.hs:
			changeView();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the strip and hides the tool icon. The expand animations are attached with
	 * setAnimation, so they run when the views are next drawn, whereas the collapse in initSearch
	 * uses startAnimation.
	 */
	private void changeView() {
		linear.setVisibility(View.VISIBLE);
		imageTool.setVisibility(View.GONE);
		// 切换条
		Animation animation = AnimationUtils.loadAnimation(
				WebViewActivity.this, R.animator.wenlarge);
		Animation animation1 = AnimationUtils.loadAnimation(
				WebViewActivity.this, R.animator.enlargel);
		animation.setFillAfter(true);
		animation1.setFillAfter(true);

		imageMove.setAnimation(animation);
		linear.setAnimation(animation1);

	}

	/**
	 * Changes the whole window's alpha. The popup sets it to 0.6, and the dismiss listener
	 * restores it to 1.
	 */
	private void backgroundAlpha(float alpha) {
		
		//设置透明度
		WindowManager.LayoutParams lp = WebViewActivity.this.getWindow()
				.getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	/**
	 * All three menu items share MyOnClick, which tells them apart by view id. The popup is
	 * focusable and appears 30 pixels below the anchor view.
	 */
	private void showPopupWindow(View v) {

		View popuView = LayoutInflater.from(this).inflate(
				R.layout.popu_item, null);
		TextView tvCollect = (TextView) popuView.findViewById(R.id.textView1);
		TextView tvShare = (TextView) popuView.findViewById(R.id.textView2);
		TextView tvRefresh = (TextView) popuView.findViewById(R.id.textView3);

		tvCollect.setOnClickListener(new MyOnClick());
		tvShare.setOnClickListener(new MyOnClick());
		tvRefresh.setOnClickListener(new MyOnClick());

		pWindow = new PopupWindow(popuView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		pWindow.setTouchable(true);
		pWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets touches reach the popup's own views, so the menu items
				// still receive clicks.
				return false; // 这里如果返回true的话，touch事件将被拦截
			}
		});
		// 为popu设置背景
		pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		// popu消失时监听
		pWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				//退出时恢复背景透明度
				backgroundAlpha(1f);
			}
		});
		// 将popu放在v下方,进行偏移
		pWindow.showAsDropDown(v, 0, 30);
	}

	/**
	 * Each branch dismisses the popup first, which also restores the window alpha through the
	 * dismiss listener. Collect opens the dialog, share sends the current url through a chooser,
	 * and refresh reloads the current url through toUrl.
	 */
	class MyOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.textView1:
				pWindow.dismiss();
				showMyDialog();

				break;
			case R.id.textView2:
				// 分享
				pWindow.dismiss();
				Intent in = new Intent(Intent.ACTION_SEND);// 建立Intent
				in.setType("text/plain"); // 文本
				in.putExtra(Intent.EXTRA_SUBJECT, "分享"); // 显示的标题
				String shareContent = "给你推荐一个好网址，快点开看看吧！" + wv.getUrl(); // 推荐内容

				// 向分享出去的文本添加网址信息
				in.putExtra(Intent.EXTRA_TEXT, shareContent);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(in, "分享到"));
				break;
			case R.id.textView3:
				// 刷新
				pWindow.dismiss();
				String url = wv.getUrl();
				toUrl(url);
				break;

			}

		}

	}

	/**
	 * Prefills the dialog with the page title and url. Both fields can be edited before the user
	 * confirms.
	 */
	public void showMyDialog() {
		String url = wv.getUrl();
		String title = wv.getTitle();
		View dView = getLayoutInflater().inflate(R.layout.collect_urlitem, null);

		final EditText et1 = (EditText) dView.findViewById(R.id.editText1);
		final EditText et2 = (EditText) dView.findViewById(R.id.editText2);
		et1.setText(title);
		et2.setText(url);

		Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("加入收藏").setView(dView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    		//对name和url进行保存操作
                    		String name = et1.getText().toString();
										// Saves the URL as the second field shows it at confirm
										// time, edited or not.
										String url = et2.getText().toString();
										saveCollect(name, url);
                    }
                })
                .setNegativeButton("取消", null);
        builder.show();
	}

	/**
	 * Inserts the name, the url and pathM into user_collect. The success toast follows the insert
	 * whatever the insert returns.
	 */
	protected void saveCollect(String name, String url) {
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		ContentValues cValues = new ContentValues();
		cValues.put("name", name);
		cValues.put("url", url);
		cValues.put("logo_path", pathM);
		db.insert("user_collect", null, cValues);
		db.close();
		Toast.makeText(this, "收藏成功！", Toast.LENGTH_SHORT).show();
	}
	
}
