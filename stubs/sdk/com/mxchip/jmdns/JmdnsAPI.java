package com.mxchip.jmdns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the MXCHIP SDK's mDNS discovery of a machine on the LAN. It reports one device,
 * [{"deviceIP": ...}], whose address is the system property easylink.device.ip, and nothing when
 * that is unset. The callback arrives on the main thread.
 */
public class JmdnsAPI {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending;

	public JmdnsAPI(Context context) {
	}

	public void startMdnsService(String serviceName, final JmdnsListener listener) {
		final String ip = System.getProperty("easylink.device.ip");
		if (ip == null || ip.isEmpty()) {
			return;
		}
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				JSONArray devices = new JSONArray();
				try {
					devices.put(new JSONObject().put("deviceIP", ip));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onJmdnsFind(devices);
			}
		};
		handler.post(pending);
	}

	public void stopMdnsService() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
