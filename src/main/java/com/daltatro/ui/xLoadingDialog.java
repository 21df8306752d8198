/*
 * Builds loading dialogs from the dialog_loading layout through xToastDialog.build; the second
 * form also fills the message text and shows it.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daltatro.home.R;

public class xLoadingDialog {
	public static Dialog createLoadingDialog(Context context) {
		return xToastDialog.build(context, R.layout.dialog_loading);
	}

	public static Dialog createLoadingDialog(Context context, int msg) {
		Dialog dialog = createLoadingDialog(context);
		TextView msgTv = (TextView) dialog.findViewById(R.id.msg_tv);
		msgTv.setText(msg);
		// Made visible here, so a dialog without a message keeps whatever visibility the layout
		// gives this view.
		msgTv.setVisibility(View.VISIBLE);
		return dialog;
	}
}
