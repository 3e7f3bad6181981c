package com.mxchip.jmdns;

import org.json.JSONArray;

/**
 * Stand-in for the MXCHIP SDK's discovery callback.
 */
public interface JmdnsListener {
	void onJmdnsFind(JSONArray devices);
}
