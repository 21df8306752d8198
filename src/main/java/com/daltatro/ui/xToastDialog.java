/*
 * Holds the shared builder for this package's dialogs and a message dialog on dialog_toast. A
 * title of 0 hides the title view. A listener passed in replaces the default dismiss, so that
 * listener must close the dialog itself if it should close.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltatro.home.R;

public class xToastDialog {
	/** A plain untitled Dialog showing the given layout; the other dialogs start here too. */
	static Dialog build(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * Passes a null listener, so OK just closes the dialog.
	 */
	public static Dialog createDialog(Context context, int title, int msg) {
		return createDialog(context, title, msg, null);
	}

	/** OK calls the listener, or dismisses when there is none. */
	public static Dialog createDialog(Context context, int title, int msg,
			View.OnClickListener listener) {
		final Dialog dialog = build(context, R.layout.dialog_toast);
		TextView titleTv = (TextView) dialog.findViewById(R.id.title_tv);
		// 0 is never a valid resource id, so it stands for no title.
		if (title == 0) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		((TextView) dialog.findViewById(R.id.msg_tv)).setText(msg);
		if (listener == null) {
			// The default listener captures dialog, which is why dialog is declared final.
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
		}
		dialog.findViewById(R.id.ok_btn).setOnClickListener(listener);
		return dialog;
	}
}
