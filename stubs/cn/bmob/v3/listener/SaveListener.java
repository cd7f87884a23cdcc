/* Stand-in for the Bmob cloud SDK's SaveListener: told that a save, sign-up or login worked or failed. */
package cn.bmob.v3.listener;

public abstract class SaveListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
