/*
 * Stand-in for ShareSDK's Platform (third-party sign-in is not rebuilt here). authorize() and
 * showUser() complete on the main thread with a local identity per platform, made on the first
 * authorisation and kept in the app's preferences.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final SharedPreferences prefs;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		this.prefs = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
	}

	public String getName() {
		return name;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return new PlatformDb(prefs, name);
	}

	public void authorize() {
		if (getDb().getUserId() == null) {
			prefs.edit().putString(name + ".id", name.toLowerCase() + "_" + UUID.randomUUID().toString().substring(0, 8))
					.putString(name + ".token", UUID.randomUUID().toString()).apply();
		}
		complete(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		if (getDb().getUserId() == null) {
			authorize();
		}
		complete(ACTION_USER_INFOR);
	}

	private void complete(final int action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", getDb().getUserId());
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}
}
