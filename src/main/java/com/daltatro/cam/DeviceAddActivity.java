/*
 * Reads a typed camera id and password and hands them back to the calling activity as a DevInfo
 * result; nothing is stored here.
 */
package com.daltatro.cam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;
import com.daltatro.ui.xToast;

/** Adds a camera by its id and access password. */
public class DeviceAddActivity extends Activity {
	private EditText idEdit;
	private EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add);
		idEdit = (EditText) findViewById(R.id.add_id_edit);
		pwdEdit = (EditText) findViewById(R.id.add_pwd_edit);
	}

	/**
	 * The id is trimmed and must not be empty, and it also becomes the first name. The password is
	 * taken as typed, so it may be empty or keep spaces. The result goes back under "devInfo" with
	 * RESULT_OK.
	 */
	public void save(View v) {
		String devid = idEdit.getText().toString().trim();
		if (devid.length() == 0) {
			xToast.makeText(this, R.string.add_id_empty).show();
			return;
		}
		DevInfo info = new DevInfo();
		info.setDevid(devid);
		info.setName(devid);
		info.setPassword(pwdEdit.getText().toString());
		setResult(RESULT_OK, new Intent().putExtra("devInfo", info));
		finish();
	}

	public void goBack(View v) {
		finish();
	}
}
