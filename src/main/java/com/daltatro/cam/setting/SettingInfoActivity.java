/*
 * A read-only screen: it reads record 207 once in onCreate and fills one formatted string resource
 * with the devid, the name and the ver, ip and mac keys.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.home.R;
import com.daltatro.util.DataUtil;

import java.util.Map;

import x1.Studio.Core.OnlineService;

/**
 * Shows the camera's id, name and info record 207 (firmware version, IP, MAC).
 */
public class SettingInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_info);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		// A key missing from the record reaches the format string as a null argument.
		Map<String, String> info = DataUtil.formatData(ons.getLanSysInfo(207, devInfo.getDevid()));
		((TextView) findViewById(R.id.info_tv)).setText(getString(R.string.setting_info_text,
				devInfo.getDevid(), devInfo.getName(), info.get("ver"), info.get("ip"), info.get("mac")));
	}

	public void goBack(View v) {
		finish();
	}
}
