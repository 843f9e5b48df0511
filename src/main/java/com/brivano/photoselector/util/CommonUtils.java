package com.brivano.photoselector.util;

import android.app.Activity;

/**
 * Screen helpers for the picture grids.
 */
public class CommonUtils {

	public static int getWidthPixels(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
