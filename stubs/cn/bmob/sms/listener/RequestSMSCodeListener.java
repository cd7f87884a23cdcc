/* Stand-in for the Bmob SMS SDK's RequestSMSCodeListener: told the message id, or the error. */
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public abstract class RequestSMSCodeListener {

	public abstract void done(Integer smsId, BmobException ex);
}
