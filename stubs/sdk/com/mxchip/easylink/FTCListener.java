package com.mxchip.easylink;

/**
 * Stand-in for the MXCHIP SDK's EasyLink callback.
 */
public interface FTCListener {
	void onFTCfinished(String ip, String id);

	void isSmallMTU(int mtu);
}
