package com.almelix.kafeiji;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口. Starts xUtils and keeps the city picked in CityPopupWindow.
 */
public class App extends Application {

	private static App instance;

	/**
	 * 城市选择弹窗选中的城市
	 */
	public String str;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 初始化xUtils
		x.Ext.init(this);
	}
}
