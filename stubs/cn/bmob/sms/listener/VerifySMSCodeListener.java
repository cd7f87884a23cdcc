/* Stand-in for the Bmob SMS SDK's VerifySMSCodeListener: told null when the code is right, else the error. */
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public abstract class VerifySMSCodeListener {

	public abstract void done(BmobException ex);
}
