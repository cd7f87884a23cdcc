/*
 * Shows one web page in a WebView under a title bar, with a menu for adding the page to favorites,
 * sharing it and reloading it. The address to open and a logo file path arrive as the intent
 * extras "url" and "logo_path", and that logo path is stored with every history and favorites row
 * this screen writes. Each time the window loses focus on a new address, the page goes into the
 * "history" table and an "updateHistory" broadcast follows. The menu popup dims the window through
 * backgroundAlpha and restores it when dismissed; its favorites entry opens a dialog whose confirm
 * button inserts into "user_collect".
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallatro.junengsou.utils.SqliteUtil;

public class WebViewInfoActivity extends Activity implements View.OnClickListener {
	private WebView wv;
	private ImageView imView, imageMenu;
	private PopupWindow pWindow;
	private TextView tv1;
	/**
	 * Logo path from the starting intent; written unchanged into both the history and the
	 * favorites tables.
	 */
	private String pathM;
	/**
	 * Last address written to history by this screen; it starts null, so the first loss of focus
	 * always records.
	 */
	private String savedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webviewinfo);
		wv = (WebView) findViewById(R.id.webView1);
		imView = (ImageView) findViewById(R.id.imageView1);
		imageMenu = (ImageView) findViewById(R.id.imageView2);
		tv1 = (TextView) findViewById(R.id.textView1);
		imView.setOnClickListener(WebViewInfoActivity.this);
		imageMenu.setOnClickListener(WebViewInfoActivity.this);
		Intent intent = getIntent();
		final String url = intent.getStringExtra("url");
		pathM = intent.getStringExtra("logo_path");
		// toUrl installs its own WebViewClient; the one set below replaces it with the same
		// behavior.
		toUrl(url);

		// 网页标题加载后显示在标题栏
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A null or empty title keeps whatever text the header already shows.
				if (title != null && !title.equals("")) {
					tv1.setText(title);
				}
			}
		};
		wv.setWebChromeClient(wvcc);
		wv.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps navigation inside this WebView rather
			// than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
/**
 * 窗口失去焦点时，将当前网页存入浏览记录
 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A loss of focus inserts a row only for an address not yet saved by this screen, so the
		// popup, dialog or share chooser opening on the same page adds no duplicate.
		if (!hasFocus && !String.valueOf(wv.getUrl()).equals(savedUrl)) {
			savedUrl = String.valueOf(wv.getUrl());
			saveRecord(wv.getTitle(), wv.getUrl());
		}
		super.onWindowFocusChanged(hasFocus);

	}
/**
 * 得到url 加载进去
 * @param url
 */
	private void toUrl(String url) {
		// These settings are applied again on every call, including the menu's reload.
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wv.loadUrl(url);
	}

	/**
	 * 浏览记录存入 数据库
	 * 
	 * @param title
	 * @param url
	 */
	private void saveRecord(String title, String url) {
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		ContentValues values = new ContentValues();
		// A page with no title is stored under the placeholder "无标题" so the title column is never
		// empty.
		if (title == null || title.equals("")) {
			title = "无标题";
		}
		values.put("title", title);
		values.put("url", url);
		values.put("is_clear", 1);
		values.put("logo_path", pathM);
		// The same address can appear in several rows; only onWindowFocusChanged stops repeats,
		// and only for consecutive saves of one address.
		db.insert("history", null, values);
		db.close();
		// Sent only after the insert, so a receiver that rereads the table finds the new row.
		Intent intent = new Intent("updateHistory");
		sendBroadcast(intent);
	}
/**
 * 菜单点击事件
 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView1:
			finish();
			break;
		case R.id.imageView2:
			showPopupWindow(view);
			// The window is dimmed to 0.6 right after the popup opens; the popup's dismiss
			// listener sets it back to 1.
			backgroundAlpha(0.6f);
			break;
		default:
			break;
		}

	}
/**
 * 设置windows不透明度
 * @param alpha
 */
	private void backgroundAlpha(float alpha) {
		// The window's current attributes are changed and set back, because changing the returned
		// object alone does not update the window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
/**
 * 菜单内容出现在按钮下方，及内容点击事件
 * @param v
 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.popu_item, null);
		TextView tvCollect = (TextView) view.findViewById(R.id.textView1);
		TextView tvShare = (TextView) view.findViewById(R.id.textView2);
		TextView tvRefresh = (TextView) view.findViewById(R.id.textView3);
		tvCollect.setOnClickListener(new MyOnClick());
		tvShare.setOnClickListener(new MyOnClick());
		tvRefresh.setOnClickListener(new MyOnClick());
		// Focusable (the last argument) together with the background drawable set below lets a
		// touch outside close the popup, which runs onDismiss and restores the alpha.
		pWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pWindow.setTouchable(true);
		pWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false passes every touch on to the popup's own views, so the three
				// menu entries still get their clicks.
				return false;
			}
		});
		pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// Drops the menu 30 pixels below the menu button, with no horizontal shift.
		pWindow.showAsDropDown(v, 0, 30);
	}

/**
 * 菜单点击事件监听
 */
	class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.textView1:
				// The popup is closed before the dialog opens so the dismiss listener restores
				// full brightness first.
				pWindow.dismiss();
				showMyDialog();
				break;
			case R.id.textView3:
				pWindow.dismiss();
				// Reloads by sending the current address back through toUrl, which reapplies the
				// settings and calls loadUrl.
				String url = wv.getUrl();
				toUrl(url);
				break;
			case R.id.textView2:
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// The shared text is a fixed sentence with the current address appended directly
				// after it.
				shareIntent
						.putExtra(Intent.EXTRA_TEXT, "给你推荐一个好网址，快点开看看吧！"
								+ wv.getUrl());
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, "分享到"));
				break;
			default:
				break;
			}

		}

	}
	/**
	 * 收藏功能 弹出一个窗口
	 */
	public void showMyDialog() {
		String url = wv.getUrl();
		String title = wv.getTitle();
		// 将自定义的布局填充成view对象
		View dView = getLayoutInflater().inflate(R.layout.collect_urlitem, null);
		final EditText etName = (EditText) dView.findViewById(R.id.editText1);
		final EditText etUrl = (EditText) dView.findViewById(R.id.editText2);
		// 给自定义的布局中的各个控件设置相应的属性
		etName.setText(title);
		etUrl.setText(url);
		AlertDialog.Builder builder = new AlertDialog.Builder(WebViewInfoActivity.this);
		// 使创建出来的自定义View与对话框关联起来
		builder.setTitle("加入收藏").setView(dView).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = etName.getText().toString();
						// The stored address is the one in the address field when the user
						// confirms, edited or not.
						String url = etUrl.getText().toString();
						saveCollect(name, url);
					}
				}).setNegativeButton("取消", null);
		builder.show();
	}
/**
 * 收藏功能 数据存入数据库
 * @param name
 * @param url
 */
	protected void saveCollect(String name, String url) {
		SQLiteDatabase db = SqliteUtil.openOrCreateDB();
		ContentValues cValues = new ContentValues();
		// The name is stored as typed, so an emptied name field yields an empty name.
		cValues.put("name", name);
		cValues.put("url", url);
		cValues.put("logo_path", pathM);
		db.insert("user_collect", null, cValues);
		db.close();
		Toast.makeText(this, "收藏成功！", Toast.LENGTH_SHORT).show();
	}
}
