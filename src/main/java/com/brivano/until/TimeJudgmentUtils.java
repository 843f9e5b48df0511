package com.brivano.until;

import android.os.SystemClock;

/**
 * Guards against double taps: a tap within INTERVAL ms of the last accepted one counts as repeated.
 */
public class TimeJudgmentUtils {
	private static final long INTERVAL = 500;
	private static long lastClickTime = -INTERVAL;

	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long delta = time - lastClickTime;
		if (delta >= 0 && delta < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
