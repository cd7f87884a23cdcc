/* Stand-in for the Bmob SMS SDK's BmobException: an error code and a message. */
package cn.bmob.sms.exception;

public class BmobException extends Exception {

	private final int errorCode;

	public BmobException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
