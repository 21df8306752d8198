/*
 * Keeps one refresh-time string under the key "time" in the private "refresh_time" preferences.
 * getRefreshTime gives null until setRefreshTime has run.
 */
package com.daltatro.ui.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTime {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("refresh_time", Context.MODE_PRIVATE);
	}

	public static String getRefreshTime(Context context) {
		return prefs(context).getString("time", null);
	}

	public static void setRefreshTime(Context context, String time) {
		// apply writes to disk in the background, but a read in the same process sees the new
		// value at once.
		prefs(context).edit().putString("time", time).apply();
	}
}
