/*
 * Builds a message dialog with OK and Cancel. Cancel always dismisses. OK runs only the given
 * listener, which gets no reference to the dialog and does not close it.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daltatro.home.R;

public class xToastCancelDialog {
	/**
	 * An instance method, unlike the static builders in the other dialog classes.
	 */
	public Dialog createDialog(Context context, int msg, View.OnClickListener ok) {
		final Dialog dialog = xToastDialog.build(context, R.layout.dialog_toast_cancel);
		((TextView) dialog.findViewById(R.id.msg_tv)).setText(msg);
		dialog.findViewById(R.id.ok_btn).setOnClickListener(ok);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
