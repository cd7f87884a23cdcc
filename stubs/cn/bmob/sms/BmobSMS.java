/*
 * Stand-in for the Bmob SMS SDK: instead of a text message, the six-digit code that it makes for a
 * phone number is written to the device log (tag BmobSMS); only that code verifies that number.
 */
package cn.bmob.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class BmobSMS {

	private static final Map<String, String> codes = new HashMap<String, String>();
	private static int smsId;

	/**
	 * Ignores both arguments in this stub, while the real SDK's initialize sets the SDK up with
	 * the application id.
	 */
	public static void initialize(Context context, String appId) {
	}

	public static void requestSMSCode(Context context, String phone, String template,
			final RequestSMSCodeListener listener) {
		final Integer id;
		synchronized (codes) {
			codes.put(phone, String.format("%06d", new SecureRandom().nextInt(1000000)));
			id = ++smsId;
			Log.i("BmobSMS", phone + " 验证码：" + codes.get(phone));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.done(id, null);
			}
		});
	}

	public static void verifySmsCode(Context context, String phone, String code,
			final VerifySMSCodeListener listener) {
		final BmobException ex;
		synchronized (codes) {
			ex = code.equals(codes.get(phone)) ? null : new BmobException(207, "验证码错误");
			if (ex == null) {
				codes.remove(phone);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.done(ex);
			}
		});
	}
}
