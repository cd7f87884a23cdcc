/* Plain stand-in for the Bmob push service, which is not rebuilt here: starting it does nothing. */
package cn.bmob.push;

import android.content.Context;

public class BmobPush {

	public static void startWork(Context context) {
	}
}
