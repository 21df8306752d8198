package com.daltatro.cam;

import android.app.Activity;

import com.daltatro.bean.DevInfo;

import x1.Studio.Core.OnlineService;

public class BaseActivity extends Activity {
	protected DevInfo devInfo;
	protected OnlineService ons;
}
