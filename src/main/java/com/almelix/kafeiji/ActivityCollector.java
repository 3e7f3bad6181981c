package com.almelix.kafeiji;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器. Every BaseActivity registers here while it lives, so finishAll can close them all.
 */
public class ActivityCollector {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有已登记的Activity
	 */
	public static void finishAll() {
		// A copy, because each finish may lead to remove while the loop runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
