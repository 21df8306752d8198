/*
 * Configures a camera's Wi-Fi. On create it registers as the service callback and reads the
 * device's Wi-Fi reply. From that reply it records the mac, the on/off state, the current SSID and
 * the security types, and finding the mac starts a LAN scan. Scan results arrive through
 * OnCallbackFunForLanDate and fill the list after a fixed first row for manual entry. Tapping a
 * scanned row asks for a password and saves. Tapping the first row opens a manual input view whose
 * button saves with "auto" types, or with empty values when Wi-Fi is off. savedata sends an
 * escaped key=value string, and on success a dialog returns result 8 with devInfo.
 */
package com.daltatro.cam.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.bean.WifiInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.home.R;
import com.daltatro.ui.FormatUtil;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastEditDialog;
import com.daltatro.ui.xWifiListAdapter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class SettingWifiActivity extends BaseActivity implements IVideoDataCallBack{
	private static final int wifi_CODE=1;
	private ProgressBar getWifiPb;
	private ImageView wifiSwitchImg;
	private EditText ssidEdit;
	private EditText pwdEdit;
	private TextView ssidTv;
	private TextView titleTv;
	private ListView wifiListView;
	/**
	 * 1 means Wi-Fi on and 0 means off. It starts at 1 until the device reply overrides it, and
	 * every save sends it.
	 */
	private int open=1;
	private LinearLayout mainLl;
	private LinearLayout inputLl;
	private Dialog inputDialog;
	private Dialog rebootDialog;
	private String[] ssid;

	/**
	 * Row 0 is the manual-entry placeholder added in initView. getData keeps that row and replaces
	 * only the rows after it.
	 */
	private List<WifiInfo> wifiInfoList=new ArrayList<WifiInfo>();
	private xWifiListAdapter adapter;
	private String info;
	/**
	 * Set when a scanned row is tapped and used by that row's password dialog.
	 */
	private String currSsid="";
	private String wifiSatype;
	private String wifiEntype;
	private int wifiIndex;
	/**
	 * True while the manual input view is shown. goBack then returns to the main view instead of
	 * closing.
	 */
	private boolean isInputWifi=false;
	/**
	 * Mac from the device reply. It is appended unescaped to every save string.
	 */
	private String wifiMac;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_wifi);
		devInfo=(DevInfo) getIntent().getSerializableExtra("devInfo");
		ons=OnlineService.getInstance();
		ons.setCallBackData(this);
		info=getIntent().getStringExtra("info");
		initView();
		// initView must run first, because parsing this reply writes ssidTv and the switch views.
		getWifiMac(ons.getLanSysInfo(204, devInfo.getDevid()));
	}
	
	
	/**
	 * A mac entry starts the scan, an open entry updates the switch, and sid "(null)" shows as
	 * empty. A reply of one entry or fewer is ignored, so open stays 1 and no scan starts. Each
	 * entry is assumed to contain '='.
	 */
	private void getWifiMac(String wifiInfo) {
		String[] data=wifiInfo.split(";");
		if (data.length>1) {
			for (int i = 0; i < data.length; i++) {
				String key=data[i].substring(0,data[i].indexOf("="));
				String value=data[i].substring(data[i].indexOf("=")+1, data[i].length());
				if (key.equals("mac")) {
					wifiMac=value;
					SearchWifi(value);
				}
				
				if (key.equals("open")) {
					open=Integer.parseInt(value);
					getWifiSwitch();
				}
				if (key.equals("sid")) {
					ssidTv.setText(value.equals("(null)")?"":value);
				}
				if (key.equals("satype")) {
					wifiSatype=value;
				}
				if (key.equals("entype")) {
					wifiEntype=value;
				}
			}
		}
	}


	/**
	 * Only copies the tapped row's SSID and types into fields; the caller builds the dialog. The
	 * index is at least 1, because row 0 never reaches here.
	 */
	private void showSettinWifiDialog(int index){
		currSsid=wifiInfoList.get(index).getSSID();
		wifiSatype=wifiInfoList.get(index).getSafeType();
		wifiEntype=wifiInfoList.get(index).getEncryType();
	}
	
	
	private void initView() {
		mainLl=(LinearLayout) findViewById(R.id.setting_wifi_center_layout);
		inputLl=(LinearLayout) findViewById(R.id.setting_wifi_input_layout);
		ssidEdit=(EditText) findViewById(R.id.setting_wifi_input_name);
		pwdEdit=(EditText) findViewById(R.id.setting_wifi_input_pwd);
		wifiInfoList.add(new WifiInfo(getString(R.string.setting_wifi_password_input)));
		adapter=new xWifiListAdapter(this,wifiInfoList);
		titleTv=(TextView) findViewById(R.id.wifi_title);
		ssidTv=(TextView) findViewById(R.id.setting_wifi_SSID_text);
		wifiSwitchImg=(ImageView) findViewById(R.id.setting_wifi_swich_img);
		wifiListView=(ListView) findViewById(R.id.wifi_list);
		wifiListView.setAdapter(adapter);
		getWifiPb=(ProgressBar) findViewById(R.id.getwifi_pb);
		
		
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				if (position==0) {
					showInputView();
				}else{
					showSettinWifiDialog(position);
					// Confirming reads the typed password and saves it with currSsid and the types
					// copied from the tapped row.
					inputDialog=xToastEditDialog.createDialog(SettingWifiActivity.this
							,FormatUtil.formatString(SettingWifiActivity.this, R.string.setting_wifi_config, currSsid),
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							inputDialog.dismiss();
							EditText e=(EditText) inputDialog.findViewById(x.Studio.Ali.R.id.msg_edit);
							String pwd=e.getText().toString();
							savedata(currSsid, pwd);
						}
					});
					((EditText) inputDialog.findViewById(x.Studio.Ali.R.id.msg_edit)).setHint(R.string.setting_wifi_password_hint);
					inputDialog.show();
				}
			}
		});
	}
	
	
	/**
	 * Requests a scan by hkid and mac. Results come later, asynchronously, to
	 * OnCallbackFunForLanDate with devid "301".
	 */
	private void SearchWifi(String mac){
		ons.getLanGetWifiSid(devInfo.getHkid(),mac, 0);
	}
	
	
	public void goBack(View v){
		if (isInputWifi) {
			showMainView();
		}else{
			finish();
		}
	}
	
	/**
	 * Each record is "ssid;safetype;enctype", and records with an empty SSID are skipped. For
	 * example "Home;WPA2;AES" and "Lab;WPA;TKIP" become two rows after the placeholder.
	 */
	private void getData(String[] data) {
		if (data.length>0) {
			wifiInfoList.subList(1, wifiInfoList.size()).clear();
			for (int i = 0; i < data.length; i++) {
				String[] info=data[i].split(";");
				WifiInfo wifiInfo=new WifiInfo();
				if (!info[0].equals("")) {
					wifiInfo.setSSID(info[0]);
					wifiInfo.setSafeType(info[1]);
					wifiInfo.setEncryType(info[2]);
					wifiInfoList.add(wifiInfo);
				}
			}
			// Runs on the UI thread; each scan reply replaces the networks listed after row 0.
			buildWifiList(wifiInfoList);
		}
	}
	/**
	 * Points the adapter at the same list and refreshes it. Posting to the UI thread just queues
	 * the refresh when the caller is already there.
	 */
	private void buildWifiList(final List<WifiInfo> wifiInfoList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					adapter.DataSource=wifiInfoList;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only flips open and the visible layout here; nothing reaches the device until setting or
	 * savedata runs.
	 */
	public void setWifiSwitch(View v){
		if (open==1) {
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.GONE);
			wifiSwitchImg.setBackgroundResource(x.Studio.Ali.R.drawable.switch_off);
			open=0;
		}else{
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.VISIBLE);
			wifiSwitchImg.setBackgroundResource(x.Studio.Ali.R.drawable.switch_on);
			open=1;
		}
	}
	
	/**
	 * Applies the device's value. When open is 1 it leaves the switch image at its layout default.
	 */
	private void getWifiSwitch(){
		if (open==1) {
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.GONE);
			wifiSwitchImg.setBackgroundResource(x.Studio.Ali.R.drawable.switch_off);
		}
	}
	
	/**
	 * The manual path forces both types to "auto". When Wi-Fi is off it sends an empty SSID and
	 * password together with open=0.
	 */
	public void setting(View v){
		wifiSatype="auto";
		wifiEntype="auto";
		if (open==0) {
			savedata("", "");
		}else{
			savedata(ssidEdit.getText().toString(), pwdEdit.getText().toString());
		}
		
	}
	
	/**
	 * A -1 from setLanWifi shows the failure toast; any other value opens the reboot dialog.
	 */
	public void savedata(String ssid,String pwd){
		
		if (ons.setLanWifi(1, open, processData(ssid, pwd,wifiSatype,wifiEntype)) != -1) {
			showRebootDialog();
		}else{
			xToast.makeText(this, R.string.setting_wifi_fail).show();
		}
	}

	private void showInputView() {
		isInputWifi=true;
		titleTv.setText(R.string.setting_wifi_input_title);
		inputLl.setVisibility(View.VISIBLE);
		mainLl.setVisibility(View.GONE);
		
	}
	
	private void showMainView(){
		isInputWifi=false;
		titleTv.setText(R.string.setting_wifi);
		inputLl.setVisibility(View.GONE);
		mainLl.setVisibility(View.VISIBLE);
		
	}
	
	private void showRebootDialog(){
		rebootDialog=xToastDialog.createDialog(this, R.string.setting_wifi_success
				, R.string.setting_wifi_success_msg, new onClickListener());
		rebootDialog.show();
	}
	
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
	
	/**
	 * Returns result code 8 with devInfo, the same as the format screen, then closes.
	 */
	class onClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			rebootDialog.dismiss();
			Intent intent=new Intent();
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("devInfo", devInfo);
			intent.putExtras(mBundle);
			setResult(8, intent);
			finish();
		}
	}

	// Escapes the '=' and ';' separators of the device's key=value; format
	private String processData(String sid,String pwd,String satype,String entype){
		// Only sid and pswd are escaped. For example sid "a=b;c" becomes "a^equalb^scolonc",
		// giving "sid=a^equalb^scolonc;pswd=…;mac=…;satype=…;entype=…;".
		String iniData="sid="+sid.replace("=", "^equal").replace(";", "^scolon")
				+";pswd="+pwd.replace("=", "^equal").replace(";", "^scolon")
				+";mac="+wifiMac;
		if (wifiInfoList!=null) {
			iniData+=";satype="+satype+";entype="+entype+";";
		}else{
			iniData+=";satype="+wifiSatype+";entype="+wifiEntype+";";
		}
		return iniData;
	}
	
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime, int mFream) {
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
			String audioType) {
		// devid "301" marks a scan result, and devType then holds the ':'-joined records. The
		// progress bar and the list are updated on the UI thread because this is a callback.
		if (devid.equals("301")) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The first scan result hides the progress bar. Later results only refresh the
					// list.
					getWifiPb.setVisibility(View.INVISIBLE);
					String data[]=devType.split(":");
					getData(data);
				}
			});
		}
		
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
