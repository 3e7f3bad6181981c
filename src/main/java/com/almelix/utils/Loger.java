package com.almelix.utils;

import android.util.Log;

/**
 * 日志工具, over android.util.Log. A null message is logged as "null".
 */
public class Loger {

	private static final String TAG = "kafeiji";

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
