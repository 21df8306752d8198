/*
 * Shows a storage card's total, used and free sizes, as passed in by the caller, and lets the user
 * format the card. onCreate builds the views and dialogs, fills the three labels from Intent
 * extras, and then registers itself as the service callback. The format button opens a
 * confirmation dialog. Its listener runs the format over WAN or LAN and reports a -1 result at
 * once. For any other result it waits three seconds, reports success and finishes with result code
 * 8 carrying devInfo. getTfInfo can instead derive the three sizes from a device settings reply.
 */
package com.daltatro.cam.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.home.R;
import com.daltatro.ui.xLoadingDialog;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastCancelDialog;
import com.daltatro.util.FileUtil;

import java.nio.ByteBuffer;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class SettingTFInfoActivity extends BaseActivity implements IVideoDataCallBack{
	public TextView totalTv;
	public TextView freeTv;
	public TextView useTv;
	private Dialog formatDialog;
	private Dialog loadingDialog;
	private OnlineService ons;
	/**
	 * Created in initView on the main thread, so the delayed success runnable also runs there and
	 * can touch the dialogs.
	 */
	Handler formatHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tfinfo);
		// initView must come before initData, because initData writes into the TextViews that
		// initView looks up.
		initView();
		initData();
		initSdk();
	}
	private void initSdk() {
		ons=OnlineService.getInstance();
		ons.setCallBackData(this);
	}
	private void initView() {
		formatHandler=new Handler();
		loadingDialog=xLoadingDialog.createLoadingDialog(this, R.string.setting_tf_formating);
		// The confirm button of this dialog runs formatOnClickListener. Dismissing it does nothing
		// else.
		formatDialog=new xToastCancelDialog().createDialog(this, R.string.setting_tf_format_tip, new formatOnClickListener());
		freeTv=(TextView) findViewById(R.id.free_tv);
		totalTv=(TextView) findViewById(R.id.total_tv);
		useTv=(TextView) findViewById(R.id.use_tv);
	}
	private void initData() {
		devInfo=(DevInfo) getIntent().getSerializableExtra("devInfo");
		freeTv.setText(getIntent().getStringExtra("freeSize"));
		totalTv.setText(getIntent().getStringExtra("totalSize"));
		useTv.setText(getIntent().getStringExtra("useSize"));
	}
	/**
	 * Reads "size" and "use", multiplies each by 1024 and sets free to total minus use. For
	 * example size=2048 and use=512 give 2097152, 524288 and 1572864, each formatted by
	 * FileUtil.convertFileSizeForMb. A reply with one entry or fewer changes nothing. Each entry
	 * is assumed to contain '='.
	 */
	private void getTfInfo() {
		String[] data=ons.getLanSysInfo(202, devInfo.getDevid()).split(";");
		if (data.length>1) {
			for (int i = 0; i < data.length; i++) {
				if (data[i].substring(0, data[i].indexOf("=")).equals("size")) {
					totalSize=data[i].substring(data[i].indexOf("=")+1, data[i].length());
				}
				if (data[i].substring(0, data[i].indexOf("=")).equals("use")) {
					useSize=data[i].substring(data[i].indexOf("=")+1, data[i].length());
				}
			}
			long total=Integer.valueOf(totalSize)*1024;
			long use=Integer.valueOf(useSize)*1024;
			long free=total-use;
			totalTv.setText(FileUtil.convertFileSizeForMb(total));
			useTv.setText(FileUtil.convertFileSizeForMb(use));
			freeTv.setText(FileUtil.convertFileSizeForMb(free));
			
		}
	}
	/**
	 * Raw strings kept from the last getTfInfo parse.
	 */
	String totalSize;
	String useSize;
	String freeSize;

	public void format(View v){
		showDialog();
	}
	public void showDialog(){
		formatDialog.show();
	}
	/**
	 * Closes the confirmation before showing the loading dialog, so only one dialog is visible. A
	 * result of -1 counts as failure and any other value as accepted.
	 */
	class formatOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			formatDialog.dismiss();
			loadingDialog.show();
			int result;
			// Net type 1 formats over WAN by devid. Every other type formats over LAN by hkid.
			if (devInfo.getNetType()!=1) {
				result=ons.doLanFormatSD(devInfo.getHkid());
			}else{
				result=ons.doWanFormatSD(devInfo.getDevid());
			}
			if (result==-1) {
				xToast.makeText(SettingTFInfoActivity.this, R.string.setting_tf_format_fail).show();
				loadingDialog.dismiss();
			}else{
				// Success is assumed after a fixed 3000 ms delay, not confirmed by a device reply.
				formatHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.dismiss();
						xToast.makeText(SettingTFInfoActivity.this, R.string.setting_tf_format_success).show();
						goReboot();
					}
				}, 3000);
			}
		}
	}
	public void goBack(View v){
		finishActivity();
	}
	private void finishActivity() {
		finish();
	}
	
	/**
	 * Back finishes without setting a result. Other keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	private DevInfo devInfo;
	/**
	 * Returns result code 8 with devInfo, the same code SettingWifiActivity sets after a Wi-Fi
	 * save.
	 */
	private void goReboot(){
		Intent intent=new Intent();
		Bundle mBundle=new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		setResult(8, intent);
		finish();
	}
	

	/**
	 * This screen is registered through initSdk, but each callback body here is empty.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode,
			int mTime) {
	
		
	}
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime, int mFream) {
		
	}
	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
			String audioType) {
		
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
	public void OnCallbackFunForIPRateData(String Ip) {
		
		
	}
}
