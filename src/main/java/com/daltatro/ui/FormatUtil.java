package com.daltatro.ui;

import android.content.Context;

public class FormatUtil {
	/** The string resource with its %s filled by arg. */
	public static String formatString(Context context, int res, String arg) {
		return context.getString(res, arg);
	}
}
