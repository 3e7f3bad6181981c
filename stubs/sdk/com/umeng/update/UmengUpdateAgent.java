package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update agent: there is no update service here, so it reports no update.
 */
public class UmengUpdateAgent {
	/** No update is ever found, so the network it is looked for on does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks for an update: none is ever found, so nothing is shown. */
	public static void update(Context context) {
	}
}
