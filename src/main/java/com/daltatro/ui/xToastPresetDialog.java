/*
 * Builds the preset dialog with Replace and Delete buttons; each first dismisses the dialog, then
 * runs the caller's listener with the clicked view.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.daltatro.home.R;

public class xToastPresetDialog {
	public static Dialog createDialog(Context context, View.OnClickListener replace,
			View.OnClickListener delete) {
		Dialog dialog = xToastDialog.build(context, R.layout.dialog_toast_preset);
		dialog.findViewById(R.id.replace_btn).setOnClickListener(dismissThen(dialog, replace));
		dialog.findViewById(R.id.delete_btn).setOnClickListener(dismissThen(dialog, delete));
		return dialog;
	}

	private static View.OnClickListener dismissThen(final Dialog dialog,
			final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is already closed even if the listener throws
				// or opens another dialog.
				dialog.dismiss();
				listener.onClick(v);
			}
		};
	}
}
