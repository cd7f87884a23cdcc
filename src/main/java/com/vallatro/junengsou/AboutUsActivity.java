/*
 * Shows the about screen: one text view gets the installed app's version name and another a fixed
 * description. Tapping the back image closes the screen.
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUsActivity extends Activity implements OnClickListener{
	private TextView tv_version;
	private TextView tv_instruction;
	private ImageView im1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		tv_version=(TextView) findViewById(R.id.textView3);
		tv_instruction=(TextView) findViewById(R.id.textView5);
		im1=(ImageView) findViewById(R.id.imageView1);
		im1.setOnClickListener(this);
		tv_version.setText(getVersionName());
		tv_instruction.setText("聚能搜是一款快速搜索的实用app，在这里集合了网上各大流行的搜索引擎。快速随意的搜索切换，给你不一样的搜索体验......");
	}
	
	/**
	 * 读取APP的版本号
	 */
	private String getVersionName() {
		// Stays null if the package lookup throws, so the caller then receives null.
		String version = null;
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		try {
			// Looks up this app's own package with no extra flags; only versionName is read from
			// the result.
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;// 拿到版本号
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back image is registered with this listener, so this is the one case handled.
		case R.id.imageView1:
			finish();
			break;
		}
	}
	
}
