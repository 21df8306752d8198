/*
 * Reads the motion flag from record 205 once and flips a local boolean on each tap, shown as the
 * switch background. The value is sent only from save; goBack drops the change.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.home.R;
import com.daltatro.util.DataUtil;

import x1.Studio.Core.OnlineService;

/**
 * Turns the camera's motion alarm (the motion key of record 205) on or off.
 */
public class SettingAlarmActivity extends BaseActivity {
	private View motionSwitch;
	private boolean isMotion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_alarm);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		motionSwitch = findViewById(R.id.motion_switch);
		// Any value other than the string "1", including a missing key, starts the switch off.
		isMotion = "1".equals(DataUtil.formatData(ons.getLanSysInfo(205, devInfo.getDevid())).get("motion"));
		showSwitch();
	}

	private void showSwitch() {
		motionSwitch.setBackgroundResource(isMotion ? R.drawable.switch_on : R.drawable.switch_off);
	}

	public void setMotion(View v) {
		isMotion = !isMotion;
		showSwitch();
	}

	public void save(View v) {
		// Sends only motion=1 or motion=0; other keys of record 205 are not part of the string.
		setSysInfo(205, "motion=" + (isMotion ? 1 : 0));
		finish();
	}

	public void goBack(View v) {
		finish();
	}
}
