/* Stand-in for ShareSDK's entry class (sign-in and share services not rebuilt here). */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
