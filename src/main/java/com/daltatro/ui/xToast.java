/*
 * A shortcut for a short Toast from a string resource; the caller still has to call show().
 */
package com.daltatro.ui;

import android.content.Context;
import android.widget.Toast;

public class xToast {
	public static Toast makeText(Context context, int res) {
		return Toast.makeText(context, res, Toast.LENGTH_SHORT);
	}
}
