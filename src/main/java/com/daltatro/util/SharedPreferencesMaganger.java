/*
 * Keeps per-camera settings in one private preferences file; the stream choice is stored under
 * "stream_" plus the device id, so each camera keeps its own value.
 */
package com.daltatro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesMaganger {
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences("daltatro", Context.MODE_PRIVATE);
	}

	/** 0 normal, 1 HD */
	public static int getStream(Context context, String devid) {
		return get(context).getInt("stream_" + devid, 0);
	}

	public static void setStream(Context context, String devid, int stream) {
		get(context).edit().putInt("stream_" + devid, stream).apply();
	}

	public static String getUser(Context context) {
		// Returns an empty string when no user was saved.
		return get(context).getString("user", "");
	}
}
