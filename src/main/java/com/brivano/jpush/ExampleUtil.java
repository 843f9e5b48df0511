/*
 * Wraps two platform calls: one reports whether the active network is connected, and one shows a
 * short toast.
 */
package com.brivano.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Helpers for the push setup: network state and a short toast.
 */
public class ExampleUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; the null check below turns
		// that case into false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(String toast, Context context) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
}
