package com.almelix.kafeiji;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * 所有页面的父类: no window title, and registered with ActivityCollector from onCreate to
 * onDestroy.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityCollector.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.remove(this);
	}
}
