/*
 * Collects a feedback message and a contact phone number, checks both on the device, and saves
 * them to Bmob as a Feedback object. onCreate initialises Bmob and its push service before wiring
 * the views, so both are ready before any click reaches onClick. onClick tests the message first
 * and the phone second, and only then calls saveFeedbackMsg, whose callback closes the screen.
 */
package com.vallatro.junengsou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.SaveListener;

import com.vallatro.junengsou.entity.Feedback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsBackActivity extends Activity implements OnClickListener {
	private ImageView im1;
	private Button bt1;
	private EditText et1,etPhoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_back);
		Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
		BmobPush.startWork(this); // 使用推送服务时的初始化操作
		im1=(ImageView) findViewById(R.id.imageView1);
		bt1=(Button) findViewById(R.id.button1);
		et1=(EditText)findViewById(R.id.editText1);
		etPhoneNum=(EditText) findViewById(R.id.editText2);
		bt1.setOnClickListener(this);
		im1.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			finish();
			break;
		case R.id.button1:
			String msg=et1.getText().toString();
			// Messages shorter than 10 characters are rejected before the phone field is read.
			// length() counts UTF-16 units, so ten Chinese characters also pass.
			if (msg.length()>=10) {
				// Needs exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine
				// more. "13812345678" matches, while "12812345678" and "1381234567" do not.
				String phoneRegex="^[1][3-9][0-9]{9}$";
				String phone = etPhoneNum.getText().toString();
				Pattern p = Pattern.compile(phoneRegex); 
				Matcher m = p.matcher(phone); 
				if (m.matches()) {
					saveFeedbackMsg(msg,phone);
				} else {
					Toast.makeText(this, "手机号输入有误，请从新输入。", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "反馈信息不可少于10个字符！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void saveFeedbackMsg(String msg,String phone){
		Feedback feedback=new Feedback();
		feedback.setContent(msg);
		feedback.setContacts(phone);
		feedback.setDeviceType("android");
		// The save runs asynchronously. The activity finishes only in onSuccess, so after a
		// failure toast the typed text stays and the user can submit again.
		feedback.save(this, new SaveListener() {			
			@Override
			public void onSuccess() {
				Toast.makeText(NewsBackActivity.this, "已收到您的反馈，感谢您的意见！", Toast.LENGTH_SHORT).show();		
				finish();
			}		
			@Override
			public void onFailure(int code, String message) {
				Toast.makeText(NewsBackActivity.this, "提交失败：" + message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
