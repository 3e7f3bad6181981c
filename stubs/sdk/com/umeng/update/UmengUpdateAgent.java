package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update agent: there is no update service here, so it reports no update.
 */
public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** Checks for an update: none is ever found, so nothing is shown. */
	public static void update(Context context) {
	}
}
