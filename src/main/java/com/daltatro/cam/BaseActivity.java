package com.daltatro.cam;

import android.app.Activity;

import com.daltatro.bean.DevInfo;

import x1.Studio.Core.OnlineService;

public class BaseActivity extends Activity {
	protected DevInfo devInfo;
	protected OnlineService ons;

	/** Writes a record of the camera: over WAN by devid when netType is 1, else over LAN by hkid. */
	protected void setSysInfo(int code, String data) {
		if (devInfo.getNetType() == 1) {
			ons.setWanSysInfo(devInfo.getDevid(), code, data, 0);
		} else {
			ons.setLanSysInfo(devInfo.getHkid(), code, data, 0);
		}
	}
}
