package com.mxchip.wifiman;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the MXCHIP SDK's Wi-Fi helper: reads the phone's current Wi-Fi name from Android's
 * WifiManager.
 */
public class EasyLinkWifiManager {
	private final WifiManager wifiManager;

	public EasyLinkWifiManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The current SSID without the quotes Android puts around it, or "" when there is none. */
	public String getCurrentSSID() {
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
