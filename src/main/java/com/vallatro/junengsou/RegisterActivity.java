/*
 * Registers an account in two steps. One button asks Bmob SMS to send a code to the typed phone
 * number. A second button verifies that code, signs the user up as a BmobUser and records them
 * locally as logged in. Sign-up happens only inside the verify callback when no exception comes
 * back, so a code must be requested before finishing. A successful sign-up writes a row to the
 * local user table and opens MainActivity with a "topage" extra.
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.sms.BmobSMS;
import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.vallatro.junengsou.utils.SqliteUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements OnClickListener {
	private ImageView imageBack;
	private Button bt1,bt_finish;
	private EditText etCode,etPhoneNum,etPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		BmobSMS.initialize(this, "YOUR_BMOB_APPLICATION_ID");
		imageBack=(ImageView) findViewById(R.id.imageView1);
		bt1=(Button) findViewById(R.id.button1);
		bt_finish=(Button) findViewById(R.id.button2);
		etPhoneNum=(EditText) findViewById(R.id.editText1);
		etCode=(EditText) findViewById(R.id.editText2);
		etPassword=(EditText) findViewById(R.id.editText3);
		imageBack.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.imageView1:
			finish();
			break;
		case R.id.button1:
			// This is the same 11-digit pattern as the feedback screen. A code is requested only
			// for a matching number; otherwise a toast asks for re-entry and nothing is sent.
			String phoneRegex="^[1][3-9][0-9]{9}$";
			String phone = etPhoneNum.getText().toString();
			Pattern p = Pattern.compile(phoneRegex); 
			Matcher m = p.matcher(phone); 
			if (m.matches()) {
				sendMessage(phone);
			} else {
				Toast.makeText(this, "手机号输入有误，请从新输入。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button2:
			// The phone is read again here instead of being reused from the code request. If the
			// field was edited after requesting a code, the new number is what gets verified and
			// registered.
			String phone2=etPhoneNum.getText().toString();
			String code=etCode.getText().toString();
			String password=etPassword.getText().toString();
			// Phone, code and password are checked for emptiness in that order, and only the first
			// missing one is reported. The phone is not matched against the pattern again at this
			// step.
			if (phone2.equals("")||phone2==null) {
				Toast.makeText(this, "手机号不可为空。", Toast.LENGTH_SHORT).show();
			}else{
				if (code==null||code.equals("")) {
					Toast.makeText(this, "请获取手机验证码。", Toast.LENGTH_SHORT).show();
				}else{
					if (password.equals("")||password==null) {
						Toast.makeText(this, "请设置您的登录密码。", Toast.LENGTH_SHORT).show();
					}else{
						// Verification is asynchronous. saveUser is reached only when done
						// receives a null exception, so a rejected code shows the error and
						// creates no account.
						BmobSMS.verifySmsCode(this, phone2, code, new VerifySMSCodeListener() {   
							@Override
							public void done(BmobException ex) {
								if(ex==null){//短信验证码已验证成功
									saveUser(phone2,password);
								}else{
									Log.d("bmob", "验证失败：code ="+ex.getErrorCode()+",msg = "+ex.getLocalizedMessage());
									Toast.makeText(RegisterActivity.this, "验证失败：" + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The phone number serves as the Bmob username and mobile number, and the typed password goes
	 * to Bmob as entered.
	 */
	protected void saveUser(final String phone,final String password) {
		BmobUser bu = new BmobUser();
		bu.setUsername(phone);
		bu.setPassword(password);
		bu.setMobilePhoneNumber(phone);
		bu.signUp(this,new SaveListener() {
			 @Override
	            public void onSuccess() {
	                Toast.makeText(RegisterActivity.this, "注册成功。", Toast.LENGTH_SHORT).show();
	                // After signUp succeeds, the current Bmob user is the new account, and its
	                // objectId becomes the local row's id.
	                BmobUser bmobUser=BmobUser.getCurrentUser(RegisterActivity.this);
					String id=bmobUser.getObjectId();
					// The local row stores the phone as both name and phone, the output of
					// SqliteUtil.hashPassword instead of the typed password, and is_login set to
					// 1. SettingActivity's logout deletes rows by that same flag.
					SQLiteDatabase db = SqliteUtil.openOrCreateDB();
					ContentValues values = new ContentValues();
					values.put("id", id);
					values.put("name", phone);
					values.put("phone", phone);
					values.put("password", SqliteUtil.hashPassword(password));
					values.put("is_login", 1);
					db.insert("user", null, values);
					db.close();
					// No finish() is called, so this activity stays on the back stack below
					// MainActivity.
					Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
					intent.putExtra("topage", "4");
					startActivity(intent);
	            }
	            @Override
	            public void onFailure(int code, String message) {
	                Toast.makeText(RegisterActivity.this, "注册失败：" + message, Toast.LENGTH_SHORT).show();
	            }
		});
	}
	/**
	 * Only success produces a toast. A failed request is only logged under the "bmob" tag, and the
	 * returned smsId is not used.
	 */
	private void sendMessage(String phone){
		BmobSMS.requestSMSCode(this,phone, "test",new RequestSMSCodeListener() {
			@Override
			public void done(Integer smsId, BmobException ex) {
				if(ex==null){//验证码发送成功
					Toast.makeText(RegisterActivity.this, "短信已发送，请注意查收。", Toast.LENGTH_SHORT).show();
				}else{
					Log.d("bmob", "短信发送失败："+ex.getErrorCode()+",msg = "+ex.getLocalizedMessage());
				}
			}
		});
	}
}
