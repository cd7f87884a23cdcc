/*
 * Signs a user in, either with phone number and password through Bmob or through the Tencent SDK
 * login. A successful phone login is also recorded in the local user table and then opens
 * MainActivity on its fourth tab. The back image closes the screen and the register link opens
 * RegisterActivity.
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.vallatro.junengsou.utils.SqliteUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginActivity extends Activity implements OnClickListener {

	/**
	 * Static, so these values are shared with any class that reads them; of these four, only
	 * mAppid is assigned in this file, in loginQQ.
	 */
	public static String mAppid;
	public static String nicknameString;
	public static QQAuth mQQAuth;
	public static String openidString;
	private Tencent mTencent;
	private ImageView imageBack;
	private TextView tvToRegister;
	private EditText etPhone;
	private EditText etPassword;
	private Button btLogin;
	public static String TAG = "MainActivity";
	private ImageView imageQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Bmob must be initialized before login is called in onClick.
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		imageBack = (ImageView) findViewById(R.id.imageView1);
		tvToRegister = (TextView) findViewById(R.id.textView2);
		etPhone = (EditText) findViewById(R.id.editText1);
		etPassword = (EditText) findViewById(R.id.editText2);
		btLogin = (Button) findViewById(R.id.button1);
		imageQQ=(ImageView) findViewById(R.id.imageView4);
		btLogin.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		tvToRegister.setOnClickListener(this);
		imageQQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageView1:
			finish();
			break;
		case R.id.textView2:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			
			startActivity(intent);
			break;

		case R.id.button1:
			// Final so the asynchronous success callback can write the phone and password into the
			// local record.
			final String phone = etPhone.getText().toString();
			final String password = etPassword.getText().toString();
			// An empty phone or password shows a toast and breaks out of the switch before any
			// network request is made.
			if (phone == null || phone.equals("")) {
				Toast.makeText(this, "手机号不可为空！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (password == null || password.equals("")) {
				Toast.makeText(this, "密码不可为空！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// 开始登录
			final BmobUser bu = new BmobUser();
			bu.setUsername(phone);
			bu.setPassword(password);
			// Login runs asynchronously, so the break below is reached before either callback
			// fires.
			bu.login(this, new SaveListener() {
				@Override
				public void onSuccess() {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
							.show();
					// Reads the signed-in user so that its Bmob object id becomes the local row's
					// id; the phone number fills both the name and phone columns.
					BmobUser user = BmobUser.getCurrentUser(LoginActivity.this);
					SQLiteDatabase sqLiteDatabase = SqliteUtil
							.openOrCreateDB();
					ContentValues values = new ContentValues();
					values.put("id", user.getObjectId());
					values.put("name", phone);
					values.put("phone", phone);
					// The password is stored through SqliteUtil.hashPassword rather than as typed,
					// and is_login is set to 1.
					values.put("password", SqliteUtil.hashPassword(password));
					values.put("is_login", 1);
					sqLiteDatabase.insert("user", null, values);
					sqLiteDatabase.close();
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					// MainActivity reads topage "4" and switches to its history tab.
					intent.putExtra("topage", "4");
					startActivity(intent);
				}

				@Override
				public void onFailure(int code, String msg) {
					Toast.makeText(LoginActivity.this, "登录失败：" + msg,
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.imageView4:
			loginQQ();
			break;
		default:
			break;
		}

	}
	
	private void loginQQ(){
		  mAppid = "YOUR_QQ_APP_ID";
		  // A new Tencent instance is created on every tap, bound to the application context.
		  mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
			mTencent.login(this, "all", new IUiListener() {
	
				@Override
				public void onError(UiError error) {
				}
	
				@Override
				public void onComplete(Object response) {
					// Only completion gives feedback; errors and cancellation do nothing.
					Toast.makeText(getApplicationContext(), "登录成功",
							Toast.LENGTH_SHORT).show();

				}
	
				@Override
				public void onCancel() {

				}
			});
	  }
}
