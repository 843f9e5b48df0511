/*
 * Stand-in for ShareSDK's PlatformDb: the local identity that the Platform stand-in authorised,
 * kept in the app's preferences, one per platform.
 */
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;
	private final String name;

	PlatformDb(SharedPreferences prefs, String name) {
		this.prefs = prefs;
		this.name = name;
	}

	public String getUserId() {
		return prefs.getString(name + ".id", null);
	}

	public String getToken() {
		return prefs.getString(name + ".token", null);
	}

	public String getUserName() {
		return getUserId() == null ? null : name + "用户";
	}

	public String getUserGender() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}
}
