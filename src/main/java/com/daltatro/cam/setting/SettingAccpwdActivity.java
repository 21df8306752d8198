/*
 * Accepts a new password only when it is non-empty and typed the same twice. It then sends it as
 * "pwd=<value>" through setSysInfo, writes it to the Device table and closes.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.db.Device;
import com.daltatro.home.R;
import com.daltatro.ui.xToast;

import x1.Studio.Core.OnlineService;

/**
 * Changes the camera's access password (record 208) and the saved copy.
 */
public class SettingAccpwdActivity extends BaseActivity {
	private EditText pwdEdit;
	private EditText pwd2Edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_accpwd);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		pwd2Edit = (EditText) findViewById(R.id.pwd2_edit);
	}

	public void save(View v) {
		String pwd = pwdEdit.getText().toString();
		// An empty first entry and a mismatch show the same failure toast; an empty second entry
		// fails through the mismatch test.
		if (pwd.equals("") || !pwd.equals(pwd2Edit.getText().toString())) {
			xToast.makeText(this, R.string.setting_pwd_fail).show();
			return;
		}
		// The local row is written right after sending, without waiting for any reply from the
		// camera.
		setSysInfo(208, "pwd=" + pwd);
		// updatePwd matches on devid alone, so the row changes whichever user saved it.
		new Device(this).updatePwd(devInfo.getDevid(), pwd);
		finish();
	}

	public void goBack(View v) {
		finish();
	}
}
