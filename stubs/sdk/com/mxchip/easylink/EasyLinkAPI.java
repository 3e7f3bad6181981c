package com.mxchip.easylink;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MXCHIP SDK's EasyLink provisioning, which sends the Wi-Fi name and password to
 * a device over the air. That is device work: here the machine is already on the network, so the
 * stand-in only logs that provisioning runs.
 */
public class EasyLinkAPI {
	private static final String TAG = "EasyLinkAPI";
	public EasyLinkAPI(Context context) {
	}

	public void startFTC(String ssid, String password, FTCListener listener) {
		Log.i(TAG, "provisioning for " + ssid);
	}

	public void stopFTC() {
	}

	public void stopEasyLink() {
	}
}
