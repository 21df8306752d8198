/*
 * Builds the edit dialog from the shared toast-dialog builder, showing the message and wiring OK;
 * OK gets exactly the caller's listener, so that listener must read R.id.msg_edit and dismiss the
 * dialog itself.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daltatro.home.R;

/** A message, an EditText R.id.msg_edit and OK; the listener reads the text. */
public class xToastEditDialog {
	public static Dialog createDialog(Context context, int msg, View.OnClickListener ok) {
		// Resolves the string resource, then uses the String overload.
		return createDialog(context, context.getString(msg), ok);
	}

	public static Dialog createDialog(Context context, String msg, View.OnClickListener ok) {
		Dialog dialog = xToastDialog.build(context, R.layout.dialog_toast_edit);
		((TextView) dialog.findViewById(R.id.msg_tv)).setText(msg);
		dialog.findViewById(R.id.ok_btn).setOnClickListener(ok);
		return dialog;
	}
}
