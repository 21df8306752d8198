/*
 * Fills the field with the mail key of record 206, read over LAN by devid. On save it sends
 * "mail=<text>" through setSysInfo, which chooses WAN or LAN by netType.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.home.R;
import com.daltatro.ui.xToast;
import com.daltatro.util.DataUtil;

import x1.Studio.Core.OnlineService;

/**
 * Edits the camera's alarm mail address (record 206).
 */
public class SettingEmailActivity extends BaseActivity {
	private EditText mailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_email);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		mailEdit = (EditText) findViewById(R.id.mail_edit);
		// A missing key gives null, which leaves the field empty.
		mailEdit.setText(DataUtil.formatData(ons.getLanSysInfo(206, devInfo.getDevid())).get("mail"));
	}

	public void save(View v) {
		String mail = mailEdit.getText().toString();
		// Only an empty string is refused; the address format is not checked, and surrounding
		// spaces are sent as typed.
		if (mail.equals("")) {
			xToast.makeText(this, R.string.setting_email_empty).show();
			return;
		}
		setSysInfo(206, "mail=" + mail);
		finish();
	}

	public void goBack(View v) {
		finish();
	}
}
