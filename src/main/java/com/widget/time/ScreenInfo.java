package com.widget.time;

import android.app.Activity;

/**
 * Size of the activity's screen, to scale the wheel text.
 */
public class ScreenInfo {

	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
