/*
 * Shows one camera's settings screen and sends the user's choices to the device. On every resume
 * it registers itself with the OnlineService singleton and queries the device for storage-card
 * sizes and alarm sensitivity. The card sizes are cached in fields that goTfInfo reads later.
 * Sub-screens return through onActivityResult, which dispatches on resultCode rather than
 * requestCode: 2 is sensitivity, 1 is stream, TF_CODE is the card result, and 8 passes devInfo
 * back to this screen's caller and closes it.
 */
package com.daltatro.cam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.setting.SettingAccpwdActivity;
import com.daltatro.cam.setting.SettingAlarmActivity;
import com.daltatro.cam.setting.SettingEmailActivity;
import com.daltatro.cam.setting.SettingInfoActivity;
import com.daltatro.cam.setting.SettingTFActivity;
import com.daltatro.cam.setting.SettingTFInfoActivity;
import com.daltatro.cam.setting.SettingWifiActivity;
import com.daltatro.db.Device;
import com.daltatro.home.R;
import com.daltatro.ui.ViewOfSettingSelect;
import com.daltatro.ui.xLoadingDialog;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastEditDialog;
import com.daltatro.util.DataUtil;
import com.daltatro.util.FileUtil;
import com.daltatro.util.SharedPreferencesMaganger;

import java.nio.ByteBuffer;
import java.util.Map;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements IVideoDataCallBack {
	/**
	 * The array index is the sensitivity value sent to and read from the device: 0 is
	 * setting_close and 3 is setting_sens_h.
	 */
	private String[] sensLevel;// 灵敏度等级
	/**
	 * The index is the value stored by SharedPreferencesMaganger.setStream, where 1 is HD.
	 */
	private String[] streamLevel;// 码流等级
	private String sensValue;// 灵敏度

	private Dialog waitDialog;// 请等待
	private TextView nameTv;// 显示摄像机名字
	private Dialog updateNameDialog;// 修改名字Dialog
	private Device device;// 修改名字的对象
	private TextView tfInfoTv;// sd卡信息
	private TextView sensTv, streamTv;// 灵敏度TextView,码流类型textView
	/**
	 * freeSize, useSize and totalSize are set only by a successful getTFInfo and are forwarded to
	 * SettingTFInfoActivity.
	 */
	private String freeSize;// 剩余
	private String useSize;// 已用
	private String totalSize;// 总共

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// 取参数
		devInfo = (DevInfo) this.getIntent().getExtras()
				.getSerializable("devInfo");
		// These arrays must exist before initView and onResume, because getAlarmSens and
		// onActivityResult index into them.
		sensLevel = new String[] { getString(R.string.setting_close),
				getString(R.string.setting_sens_l),
				getString(R.string.setting_sens_m),
				getString(R.string.setting_sens_h) };
		// 码流等级
		streamLevel = new String[] { getString(R.string.setting_video_normal),
				getString(R.string.setting_video_hd) };

		initView();
	}

	private void initView() {
		// 设备ID以powe开头则不显示邮箱
		if (devInfo.getDevid().startsWith("powe")) {
			// Device ids starting with "powe" get no alarm-email entry.
			findViewById(R.id.mail_layout).setVisibility(View.GONE);
		}
		// 显示名字
		nameTv = (TextView) findViewById(R.id.setting_name_tv);
		// Any stored stream value other than 1 is shown as the normal stream.
		nameTv.setText(devInfo.getName());
		// TF卡信息
		tfInfoTv = (TextView) findViewById(R.id.tfinfo_tv);
		// 灵敏度
		sensTv = (TextView) findViewById(R.id.sens_tv);
		// 码流类型
		streamTv = (TextView) findViewById(R.id.stream_tv);
		// 设置码流类型为用户设置值
		streamTv.setText(SharedPreferencesMaganger.getStream(this,
				devInfo.getDevid()) == 1 ? R.string.setting_video_hd
				: R.string.setting_video_normal);
		waitDialog = xLoadingDialog.createLoadingDialog(this);
		updateNameDialog = xToastEditDialog.createDialog(this,
				R.string.setting_name_input, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming the rename updates the in-memory devInfo and the stored
						// record for the current user. It then returns result 2 with "mDeviceId"
						// and "newAlias" to the caller and closes this screen.
						updateNameDialog.dismiss();
						device = new Device(SettingActivity.this);
						EditText e = (EditText) updateNameDialog
								.findViewById(x.Studio.Ali.R.id.msg_edit);
						// 更新name
						devInfo.setName(e.getText().toString());
						device.updateName(devInfo.getDevid(), e.getText().toString(),SharedPreferencesMaganger.getUser(SettingActivity.this));
						Intent returnIn = new Intent();
						returnIn.putExtra("mDeviceId", devInfo.getDevid()); 
						returnIn.putExtra("newAlias", e.getText().toString()); 
						setResult(2,returnIn);
						SettingActivity.this.finish();
						setResult(2,returnIn);
					}
				});
	}

	/**
	 * 修改名字
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void updateName(View v) {
		updateNameDialog.show();
	}

	/**
	 * 修改密码
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void updatePwd(View v) {
		Intent intent = new Intent(this, SettingAccpwdActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * 进入TF卡信息
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goTfInfo(View v) {
		// totalSize is null unless the last getTFInfo parsed a card report, so a failed query or
		// a removed card is shown as "no card".
		if (totalSize != null) {
			// A totalSize that formats to "0 MB" gets the same no-card toast as a null one.
			if (totalSize.equals("0 MB")) {
				xToast.makeText(SettingActivity.this,
						R.string.setting_tfinfo_noexist).show();
			} else {
				Intent intent = new Intent(SettingActivity.this,
						SettingTFInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", devInfo);
				intent.putExtra("freeSize", freeSize);
				intent.putExtra("totalSize", totalSize);
				intent.putExtra("useSize", useSize);
				intent.putExtras(mBundle);
				// Result 8 from this screen is handled in onActivityResult, which forwards the
				// returned devInfo upward.
				startActivityForResult(intent, 8);
			}
		}else{
			xToast.makeText(SettingActivity.this,
					R.string.setting_tfinfo_noexist).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//按键
		boolean supRetVal = true;
		switch (keyCode) {
		// Returning true consumes Back so that only goBack handles it; other keys fall through to
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}
		return supRetVal;
	}

	/**
	 * 回退
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goBack(View v) {
		finish();
	}

	/**
	 * WIFI设置
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goWifi(View v) {
		// When getNetType() is 1, the Wi-Fi screen is not opened and only a tip dialog is shown.
		if (devInfo.getNetType() == 1) {
			xToastDialog.createDialog(SettingActivity.this, R.string.tip,
					R.string.setting_wifi_tip).show();
		} else {
			Intent intent = new Intent(SettingActivity.this,
					SettingWifiActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("devInfo", devInfo);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 8);
		}

	}

	/**
	 * 报警设置
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goAlarm(View v) {
		Intent intent = new Intent(SettingActivity.this,
				SettingAlarmActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * 灵敏度
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goSens(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "sens");
		mBundle.putStringArray("info", sensLevel);
		// The current label is passed as "name" so the selector can show which entry is active.
		// The chosen index comes back with resultCode 2.
		mBundle.putString("name", sensTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, 2);
	}

	/**
	 * 码流选择
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goStream(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "stream");
		mBundle.putStringArray("info", streamLevel);
		mBundle.putString("name", streamTv.getText().toString());
		intent.putExtras(mBundle);
		// The stream choice comes back with resultCode 1. The request codes here are not what
		// onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	/**
	 * 报警邮箱
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goEmail(View v) {
		Intent intent = new Intent(SettingActivity.this,
				SettingEmailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * 到tf卡界面
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goTf(View v) {
		Intent intent = new Intent(SettingActivity.this,
				SettingTFActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		// SettingTFActivity answers with resultCode TF_CODE. Its "result" then switches alarm
		// sensitivity between fully on and off.
		startActivityForResult(intent, SettingTFActivity.TF_CODE);
	}

	/**
	 * 详细信息
	 * 
	 * @param v
	 * @return void
	 * @throws
	 */
	public void goInfo(View v) {
		// As in goWifi, getNetType() 1 shows a tip instead of the details screen.
		if (devInfo.getNetType() == 1) {
			xToastDialog.createDialog(SettingActivity.this, R.string.tip,
					R.string.setting_info_tip).show();
		} else {
			Intent intent = new Intent(SettingActivity.this,
					SettingInfoActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("devInfo", devInfo);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 8);
		}

	}

	// 摄像头回调数据
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {
		
	}
	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

	}
	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
		
	}

	@Override
	public void OnCallbackFunForIPRateData(String Ip) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The callback is registered before the two queries so that the service reports to this
		// screen. super.onResume runs last.
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		getTFInfo();
		getAlarmSens();
		super.onResume();
	}

	private void getTFInfo() {
		// totalSize is reset first, so a failed query, an exception or a zero-size card all leave
		// it null, and goTfInfo then reports no card.
		totalSize = null;
		try {
				String data = ons.getLanSysInfo(202, devInfo.getDevid());
				Map<String, String> sdcardData = DataUtil.formatData(data);
				// The reply is parsed into a key map. A missing "size" key throws
				// NullPointerException, which the catch below absorbs, and the old label stays.
				if (sdcardData.get("size").equals("0")) {
					tfInfoTv.setText(R.string.setting_tfinfo_noexist);
				} else {
					tfInfoTv.setText(formatString(sdcardData.get("leftsize")));
					// Sizes arrive as numbers that are multiplied by 1024 before formatting. For
					// example, "size"="2048" becomes 2097152, which is passed to
					// convertFileSizeForMb.
					totalSize = FileUtil.convertFileSizeForMb(Integer.valueOf(sdcardData.get("size")) * 1024L);
					useSize = FileUtil.convertFileSizeForMb(Integer.valueOf(sdcardData.get("use")) * 1024L);
					freeSize = FileUtil.convertFileSizeForMb(Integer.valueOf(sdcardData.get("leftsize")) * 1024L);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取该摄像机报警设置灵敏度
	 */
	private void getAlarmSens() {
		try {
			String data = ons.getLanSysInfo(205, devInfo.getDevid());
			// A reply of "sens"="2" shows sensLevel[2]. A non-numeric or out-of-range value
			// throws, and the exception is only printed, so the label keeps its previous text.
			sensValue = DataUtil.formatData(data).get("sens");
			sensTv.setText(sensLevel[Integer.valueOf(sensValue)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatString(String count) {
		// The count is scaled by 1024 before formatting, as in getTFInfo. For example, "512" gives
		// 524288, which is inserted into setting_tfinfo_space. A non-numeric count throws
		// NumberFormatException to the caller.
		long size = Integer.valueOf(count) * 1024L;
		return String.format(getString(R.string.setting_tfinfo_space),
				FileUtil.convertFileSizeForMb(size));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sub-screen that closes without result data leaves everything unchanged.
		if (data != null) {
			Bundle bundle = data.getExtras();
			// tf卡
			if (resultCode == SettingTFActivity.TF_CODE) {
				// A "result" of "1" sets sensitivity to 3, the highest index. Any other value sets
				// it to 0, which is off. In both cases the value goes over the LAN call with hkid,
				// unless getNetType() is 1, in which case it goes over the WAN call.
				if ("1".equals(bundle.getString("result"))) {// TF卡存在
					sensTv.setText(sensLevel[3]);
					if(devInfo.getNetType()!=1){
						ons.setLanAlarmSensitivity(devInfo.getDevid(), devInfo.getHkid(), 3, 0);//lan
					}else{
						ons.setWanAlarmSensitivity(devInfo.getDevid(), 3, 0);//wan
					}					
				} else {//TF卡不存在
					sensTv.setText(sensLevel[0]);
					if(devInfo.getNetType()!=1){
						ons.setLanAlarmSensitivity(devInfo.getDevid(), devInfo.getHkid(), 0, 0);//lan
					}else{
						ons.setWanAlarmSensitivity(devInfo.getDevid(), 0, 0);//wan
					}					
				}
			}
			// 返回报警灵敏度设置
			if (resultCode == 2) {
				// The returned index is sent to the device first, then shown. The same index picks
				// the label, so it must lie between 0 and 3.
				int result = bundle.getInt("result");
				if(devInfo.getNetType()==1){
					ons.setWanAlarmSensitivity(devInfo.getDevid(), result, 0);//wan
				}else{
					ons.setLanAlarmSensitivity(devInfo.getDevid(), devInfo.getHkid(), result, 0);//lan	
				}
				sensTv.setText(sensLevel[result]);

			}
			// 返回码流类型
			if (resultCode == 1) {
				int result = bundle.getInt("result");
				// The stream choice is only saved in preferences for this device id; it is not
				// sent to the device here.
				SharedPreferencesMaganger.setStream(this,
						devInfo.getDevid(), result);
				streamTv.setText(streamLevel[result]);
			}
			if (resultCode == 8) {
				// This local devInfo hides the field. The copy returned by the sub-screen is
				// passed on unchanged with result 8, and this screen closes.
				DevInfo devInfo = (DevInfo) data.getExtras().getSerializable(
						"devInfo");
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", devInfo);
				intent.putExtras(mBundle);
				setResult(8, intent);
				finish();
			}
		}
	}

	
}
