/*
 * Shows and edits a camera's storage-card recording settings. On create it reads the device's
 * settings reply over LAN and parses it into one key/value map. From that map it sets the mode
 * label, the audio and loop switches and the split field. The switch handlers and the mode
 * picker's result write "0" or "1" back into the same map, so the map is the state they all share.
 * saveData adds splite and devid, joins every entry into one "key=value;" string, sends it, and
 * returns the move value to the caller.
 */
package com.daltatro.cam.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.home.R;
import com.daltatro.ui.ViewOfSettingSelect;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class SettingTFActivity extends BaseActivity implements IVideoDataCallBack{
	private EditText spliteEdit;
	private ImageView audioSwitch;
	private ImageView loopSwitch;
	private boolean isAuto=false;
	private boolean isAudio=false;
	private boolean isLoop=false;
	/**
	 * Parsed device settings by key. Every value put here is a String even though the map is typed
	 * Object, and saveData casts each one back to String.
	 */
	private Map<String, Object> sdcardData;
	private TextView modeTv;
	/**
	 * Labels in the order auto, alarm, close. Indexes 0 to 2 match the result codes that
	 * onActivityResult maps to auto and move values.
	 */
	private String[] modeLevel;
	
	/**
	 * Result code passed to setResult only by saveData; leaving by back sets no result.
	 */
	public static int TF_CODE=12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tf);
		ons=OnlineService.getInstance();
		devInfo=(DevInfo) getIntent().getSerializableExtra("devInfo");
		initView();
		// initView must run first, because getSdcardParams writes into the views that initView
		// looks up.
		getData();
	}

	private void initView() {
		modeLevel=new String[]{getString(R.string.setting_tf_mode_auto),
				getString(R.string.setting_tf_mode_alarm),getString(R.string.setting_close)};
		modeTv=(TextView) findViewById(R.id.tfmode_tv);
		loopSwitch=(ImageView) findViewById(R.id.tf_loop_switch);
		audioSwitch=(ImageView) findViewById(R.id.tf_audio_switch);
		spliteEdit=(EditText) findViewById(R.id.splite_edit);
		// Device ids that begin with "powe" get the storage-card section hidden, but the values
		// are still read below.
		if (devInfo.getDevid().startsWith("powe")) {
			findViewById(R.id.setting_sdcard).setVisibility(View.GONE);
		}
	}
	private void getData() {
		getSdcardParams();
	}
	private void getSdcardParams() {
		// The reply is "key=value;key=value". Each entry is split at its first '=', so
		// "auto=1;move=0" gives {auto=1, move=0}. Entries without '=' are skipped.
		String[] data=ons.getLanSysInfo(202, devInfo.getDevid()).split(";");
		sdcardData=new HashMap<String, Object>();
		for (int i = 0; i < data.length; i++) {
			if (data[i].contains("=")) {
				// Only the first '=' splits an entry, so "a=b=c" is stored as key "a" with value
				// "b=c". A key read twice keeps its last value.
				sdcardData.put(data[i].substring(0,data[i].indexOf("=")), 
						data[i].substring(data[i].indexOf("=")+1, data[i].length()));
			}
		}
		// auto wins over move and neither means closed. The three branches follow the order of
		// modeLevel: auto, alarm, close. A missing key counts as "0", and a missing splite as empty.
		if ("1".equals(sdcardData.get("auto"))) {
			modeTv.setText(modeLevel[0]);
		}else if ("1".equals(sdcardData.get("move"))){
			modeTv.setText(modeLevel[1]);
		}else{
			modeTv.setText(modeLevel[2]);
		}

		// Only the exact string "1" turns a switch on. Any other value or a missing key leaves the
		// flag false and the image at its layout default.
		if ("1".equals(sdcardData.get("audio"))) {
			isAudio=true;
			audioSwitch.setBackgroundResource(x.Studio.Ali.R.drawable.switch_on);
		}
		if ("1".equals(sdcardData.get("loopwr"))) {
			isLoop=true;
			loopSwitch.setBackgroundResource(x.Studio.Ali.R.drawable.switch_on);
		}
		spliteEdit.setText((String) sdcardData.get("splite"));
	}
	
	/**
	 * Flips the flag, the switch image and the map entry together so the three stay in step.
	 * Nothing is sent until saveData.
	 */
	public void setAudio(View v){
		if (isAudio) {
			audioSwitch.setBackgroundResource(x.Studio.Ali.R.drawable.switch_off);
			isAudio=false;
			sdcardData.put("audio", "0");
		}else{
			audioSwitch.setBackgroundResource(x.Studio.Ali.R.drawable.switch_on);
			isAudio=true;
			sdcardData.put("audio", "1");
		}
	}
	/**
	 * Writes auto and move as opposites: true gives auto=1, move=0 and false gives auto=0, move=1.
	 * It never sets the closed state (both 0) and does not change the mode label.
	 */
	public void setAuto(boolean isAuto){
		if (isAuto) {
			sdcardData.put("auto", "1");
			sdcardData.put("move", "0");
		}else{
			sdcardData.put("auto", "0");
			sdcardData.put("move", "1");
		}
	}
	/**
	 * Same pattern as setAudio, applied to the loopwr key.
	 */
	public void setLoop(View v){
		if (isLoop) {
			loopSwitch.setBackgroundResource(x.Studio.Ali.R.drawable.switch_off);
			isLoop=false;
			sdcardData.put("loopwr", "0");
		}else{
			loopSwitch.setBackgroundResource(x.Studio.Ali.R.drawable.switch_on);
			isLoop=true;
			sdcardData.put("loopwr", "1");
		}
	}
	
	/**
	 * Sends the whole map, not only the edited keys, so any key read from the device goes back
	 * unchanged. HashMap order decides the entry order, and each entry ends with ';'. For example
	 * {auto=1, move=0} plus the added keys gives a string like "auto=1;move=0;splite=…;devid=…;".
	 */
	public void saveData(View v){
		sdcardData.put("splite", spliteEdit.getText().toString());
		sdcardData.put("devid", devInfo.getDevid());
		StringBuffer sb=new StringBuffer();
		for (Map.Entry<String, Object> entry:sdcardData.entrySet()) {
			String key=entry.getKey();
			String value=(String) entry.getValue();
			sb.append(key);
			sb.append("=");
			sb.append(value);
			sb.append(";");
		}
		// Net type 1 is written over WAN by devid. Every other type is written over LAN by hkid.
		if (devInfo.getNetType()==1) {
			ons.setWanSysInfo(devInfo.getDevid(), 108, sb.toString(), 0);
		}else{
			ons.setLanSysInfo(devInfo.getHkid(), 108, sb.toString(), 0);
		}
		Intent intent=new Intent();
		// The caller receives "1" for alarm mode and "0" for the other two modes. It receives null
		// if move was neither read nor set.
		intent.putExtra("result", (String)sdcardData.get("move"));
		setResult(TF_CODE, intent);
		finish();
	}
	
	/**
	 * Opens the shared selection screen with the three labels and the current one. The choice
	 * comes back through onActivityResult as an int index.
	 */
	public void goMode(View v){
		Intent intent=new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle=new Bundle();
		mBundle.putString("function", "mode");
		mBundle.putStringArray("info", modeLevel);
		mBundle.putString("name", modeTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, 5);
	}
	
	public void goBack(View v){
		finish();
	}
	
	/**
	 * Back closes the screen without saving. Every other key goes to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data is treated as a mode choice, whatever the requestCode. Index 0 gives
		// auto=1, move=0; index 1 gives auto=0, move=1; index 2 gives both 0. The label is then
		// set from the same index.
		if (data != null) {
			int result=data.getExtras().getInt("result");
			switch (result) {
			case 0:
				sdcardData.put("auto", "1");
				sdcardData.put("move", "0");
				break;
			case 1:
				sdcardData.put("auto", "0");
				sdcardData.put("move", "1");
				break;
			case 2:
				sdcardData.put("auto", "0");
				sdcardData.put("move", "0");
				break;
			default:
				
				break;
			}
			
			modeTv.setText(modeLevel[result]);
		}
	}

	/**
	 * These callbacks are required by IVideoDataCallBack. This screen never passes itself to
	 * setCallBackData, and each body is empty.
	 */
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime, int mFream) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType) {
	
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
	

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {
	
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
		
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode,
			int mTime) {
		
		
	}

	@Override
	public void OnCallbackFunForIPRateData(String Ip) {
		

		
	}
	
}
