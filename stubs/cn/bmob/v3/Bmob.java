/*
 * Stand-in for the Bmob cloud SDK (cn.bmob.v3.Bmob), which no registry serves. The app's code
 * initialises it with an application id; this stand-in keeps its "cloud" on the device (see
 * BmobObject) and needs no id, so it checks nothing.
 */
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

	public static void initialize(Context context, String appId) {
	}
}
