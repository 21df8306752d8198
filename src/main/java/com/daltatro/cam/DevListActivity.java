/*
 * Shows the user's camera list by merging devices loaded from the local Device store with status
 * reports that OnlineService sends back through the IVideoDataCallBack methods. deviceInfoMap,
 * keyed by devid, holds the master record for each device. updateDevList and mainHandler message 3
 * rebuild deviceDataList from that map, putting online devices first, then sort it and notify the
 * adapter. Tapping an online device checks its access password, then places a WAN or LAN video
 * call. The first data frame opens VideoActivity, while a delayed playHandler message closes the
 * call if no frame arrives. WAN and LAN status callbacks are posted to mainHandler, so the map and
 * list change on the main thread.
 */
package com.daltatro.cam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.setting.QuickSettingWifiNew;
import com.daltatro.db.Device;
import com.daltatro.home.R;
import com.daltatro.ui.DensityUtil;
import com.daltatro.ui.PullToRefreshSwipeMenuListView;
import com.daltatro.ui.pulltorefresh.RefreshTime;
import com.daltatro.ui.swipemenulistview.SwipeMenu;
import com.daltatro.ui.swipemenulistview.SwipeMenuCreator;
import com.daltatro.ui.swipemenulistview.SwipeMenuItem;
import com.daltatro.ui.xDeviceListAdapter;
import com.daltatro.ui.xLoadingDialog;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastCancelDialog;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastEditDialog;
import com.daltatro.util.DataUtil;
import com.daltatro.util.Global;
import com.daltatro.util.SharedPreferencesMaganger;
import com.daltatro.util.TerminalGroupComparator;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import x.zxing.ui.CaptureActivity;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class DevListActivity extends Activity implements
		PullToRefreshSwipeMenuListView.IXListViewListener,
		IVideoDataCallBack {

	/**
	 * Request code shared by the scan, manual and LAN add screens. Each must return a serializable
	 * "devInfo" extra, which onActivityResult stores.
	 */
	public static final int ADD_CODE = 20140510;
	/**
	 * Request code for SettingActivity. Its result carries "mDeviceId" and "newAlias", which
	 * onActivityResult uses to rename the entry.
	 */
	public static final int SETTING_CODE = 2;
	public static final int REBOOT_CODE = 3;
	public static final int REFRESH_CODE = 4;
	private static String TAG = "DevListActivity";

	// 是否点播放开始视频
	private boolean isPlayVideo = false;

	/**
	 * Set by startRefresh and cleared by mainHandler message 4, so only one refresh cycle runs at
	 * a time.
	 */
	private boolean isRefresh = false;

	private int devCount = 0;

	/**
	 * Decides where a correct password in either password dialog leads: true opens settings and
	 * false starts video. The settings button sets it to true and an item tap sets it to false.
	 */
	private boolean isGosetting = false;

	private int addCode = 0;

	private int xOffset;
	private int yOffset;

	/**
	 * 设备列表数据
	 */
	private ArrayList<DevInfo> deviceDataList = new ArrayList<DevInfo>();

	/**
	 * 保留原始的设备信息,用于更新状态 key:devid;
	 */
	private HashMap<String, DevInfo> deviceInfoMap = new HashMap<String, DevInfo>();

	private PopupWindow popWind;
	private LayoutInflater mInflater;

	public SwipeMenuCreator creator;
	private PullToRefreshSwipeMenuListView devLv;
	private xDeviceListAdapter adapter;
	private Dialog waitDiolag;
	/**
	 * Loading dialog for a pending video call. mainHandler message 1 shows it; mainHandler message
	 * 0 and both playHandler messages dismiss it.
	 */
	private Dialog callDialog;
	private Dialog deleteDialog;
	private Dialog inputDialog;
	private String addInputPwd;

	/**
	 * The currently selected device, shared by the delete dialog, the password listeners,
	 * playVideo, goSetting and goVideo. The click handlers must set it before any of these run.
	 */
	private DevInfo devInfo;
	private Intent intent;
	/**
	 * Call id returned by callWanVideo or callLanVideo. The timeout uses it to close the call, and
	 * goVideo hands it to VideoActivity.
	 */
	private String callId;
	private OnlineService ons;
	private Device device;
	private RelativeLayout topRl;

	/**
	 * Back-press latch. It is true for 2000 ms after the first press, during which a second press
	 * finishes the activity.
	 */
	private boolean isExit = false;

	/**
	 * getDeviceListFormDB must run before initSwipeList, because the adapter is built over
	 * deviceDataList. updateWanStatus iterates that same list, so it must also come after loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devlist);

		intent = getIntent();
		initView();
		initOns();
		mainHandler = new MainActivityHandler();
		getDeviceListFormDB();
		initSwipeList();
		updateWanStatus();
		initAddMenu();
	}

	@Override
	protected void onResume() {
		// Re-registers this activity as the service's callback target and repeats the region
		// registration each time the screen returns to the foreground.
		initOns();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and routed to the double-press exit. Every other key
		// gets the default handling.
		boolean supRetVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}
		return supRetVal;
	}

	@Override
	protected void onPause() {
		// Hides the call dialog and drops the pending 15-second timeout, so no failure toast or
		// call close fires while another screen is in front.
		mainHandler.sendEmptyMessage(0);
		playHandler.removeMessages(0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the service callback so the service stops delivering data to this destroyed
		// activity.
		ons.setCallBackData(null);
		super.onDestroy();
	}

	private void initOns() {
		// 初始化Online service
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		ons.regionVideoDataServer();
		ons.regionAudioDataServer();
	}

	public void showMenu(View v) {
		popUpMyOverflow();
	}

	public void popUpMyOverflow() {
		popWind.showAsDropDown(findViewById(R.id.top_line), xOffset, yOffset);
	}

	/**
	 * The first press shows the exit toast and starts a one-shot Timer. Its run resets the latch
	 * after 2000 ms and cancels the timer, which ends its thread.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			xToast.makeText(DevListActivity.this, R.string.exit).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
		}
	}

	/**
	 * 初始化所有View
	 */
	private void initView() {

		topRl = (RelativeLayout) findViewById(R.id.devlist_top);

		waitDiolag = xLoadingDialog.createLoadingDialog(this);
		callDialog = xLoadingDialog.createLoadingDialog(this);
		// Deletes the selected device from the Device store. Only when del returns true is the map
		// entry removed and the list rebuilt. devInfo must already hold the row chosen by the
		// swipe menu or the delete button.
		deleteDialog = new xToastCancelDialog().createDialog(this,
				R.string.device_delelte_msg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
						String deviceId = devInfo.getDevid();
						boolean result = device.del(deviceId);
						if (result) {
							DevInfo dInfo = deviceInfoMap.get(deviceId);
							if (dInfo != null) {
								deviceInfoMap.remove(deviceId);
							}
							updateDevList();
						}
					}
				});

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		devLv = (PullToRefreshSwipeMenuListView) findViewById(R.id.dev_lv);
	}

	/**
	 * Message 0 is the call timeout that playVideo posts 15000 ms ahead. It reports failure and
	 * closes the call: a WAN call (netType 1) needs devid plus callId, and a LAN call needs only
	 * callId. Message 1 comes from the first data frame and only dismisses the dialog.
	 */
	Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				callDialog.dismiss();
				xToast.makeText(DevListActivity.this, R.string.video_fail)
						.show();
				if (callId != null) {
					if (devInfo.getNetType() == 1) {
						// WAN
						ons.closeWanVideo(devInfo.getDevid(), callId);
					} else {
						// LAN
						ons.closeLanVideo(callId);
					}
				}
				break;
			case 1:
				callDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Re-registers the callbacks, shows the wait dialog through mainHandler unless it is already
	 * up, and clears isPlayVideo so the next data frame opens VideoActivity. It then places the
	 * call by netType.
	 */
	private void playVideo() {
		initOns();
		if (!callDialog.isShowing()) {
			mainHandler.sendEmptyMessage(1);
		}

		// 初始化Online service
		ons.regionVideoDataServer();
		ons.regionAudioDataServer();
		if (devInfo != null) {
			isPlayVideo = false;
			// The stream argument is the per-device value saved in SharedPreferencesMaganger only
			// when videotype is "H264_2", otherwise 1. For example, a WAN device with videotype
			// "H264_2" calls callWanVideo(devid, "H264_2", 0, savedStream, audioType).
			if (devInfo.getNetType() == 1) {
				System.out.println("互联网");
				callId = ons.callWanVideo(devInfo.getDevid(),
						devInfo.getVideotype(), 0, devInfo.getVideotype()
								.equals("H264_2") ? SharedPreferencesMaganger
								.getStream(this, devInfo.getDevid()) : 1,
						devInfo.getAudioType());
			} else {
				// 局域网
				callId = ons.callLanVideo(devInfo.getDevid(),
						devInfo.getHkid(), devInfo.getVideotype(), 0,
						devInfo.getVideotype().equals("H264_2") ? SharedPreferencesMaganger
								.getStream(this, devInfo.getDevid()) : 1,
						devInfo.getAudioType());
			}
			// This timeout is cancelled by goVideo (removeCallbacksAndMessages) or by onPause.
			// Otherwise message 0 fires and closes the call.
			playHandler.sendEmptyMessageDelayed(0, 15000);
		}
	}

	private void playVideo(DevInfo devInfo) {
		this.devInfo = devInfo;
		playVideo();
	}

	/**
	 * Builds the full-screen, focusable add menu used by goScanQr, goAdd, goLan, goVoiceWifi and
	 * hideAdd. A background drawable, empty here, is set so that setOutsideTouchable lets touches
	 * outside dismiss the window.
	 */
	private void initAddMenu() {
		View popView = getLayoutInflater()
				.inflate(R.layout.pupop_item_add, null);
		popWind = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWind.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popWind.setOutsideTouchable(true);
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	/**
	 * 设备列表列表侧滑菜单
	 */
	private void initSwipeList() {
		// Each row gets a single delete item, so onMenuItemClick below only handles index 0.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(DensityUtil.dip2px(DevListActivity.this, 80));
				// set item title
				openItem.setTitle(R.string.device_delete);
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};

		devLv.setPullRefreshEnable(true);
		devLv.setXListViewListener(this);
		devLv.setMenuCreator(creator);
		// The adapter keeps this list instance. updateDevList clears and refills that same object,
		// and SortByOnlineState returns it unchanged, so reassigning the field keeps the adapter
		// in sync.
		adapter = new xDeviceListAdapter(DevListActivity.this, deviceDataList,
				new DeleteBtnOnlick(), null, new PlaybackBtnOnlick(),
				new SettingBtnOnlick());

		devLv.setAdapter(adapter);
		devLv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					devInfo = deviceDataList.get(position);
					showDeleteDialog();
					break;
				}
			}
		});
		devLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item-click positions run one ahead of deviceDataList, so position 1 maps to
				// index 0. The swipe-menu callback above uses its position unshifted.
				devInfo = deviceDataList.get(position - 1);
				// An offline device only gets a toast. When logged in, a stored device whose saved
				// password passes doCheckAccessPwd against the WAN password plays at once, and a
				// failing one prompts for an updated password. A device not yet stored first
				// requests its state, so the WAN password can arrive through callback 119, then
				// prompts through the add listener. When not logged in, it plays directly.
				if (devInfo.getStatus() == 1) {
					// 登陆过后,再进行密码校验
					isGosetting = false;
					if (Global.isLogin) {
						if (device.isExist(devInfo.getDevid())) {
							if (ons.doCheckAccessPwd(devInfo.getPassword(),
									devInfo.getWanPassword()) == 1) {
								// 开启视频
								playVideo();
							} else {
								inputDialog = xToastEditDialog
										.createDialog(
												DevListActivity.this,
												R.string.video_update_pwd_tip,
												new onUpdatePwdOnClickListener());
								inputDialog.show();
							}
						} else {
							ons.getState(devInfo.getDevid());
							inputDialog = xToastEditDialog.createDialog(
									DevListActivity.this,
									R.string.video_update_pwd_input,
									new onAddDevicePwdOnClickListener());
							inputDialog.show();
						}
					} else {
						// 没有登陆过互联网
						playVideo();
					}
				} else {
					xToast.makeText(DevListActivity.this,
							R.string.device_isoffline).show();
				}
			}
		});
	}

	public void showDeleteDialog() {
		deleteDialog.show();
	}

	/**
	 * Queries LAN system info 202 for the device and parses the reply. It returns true only when a
	 * "size" field exists and is not "0": for example, "0" gives false and "7" gives true. A
	 * missing reply, a missing field or any exception gives false.
	 */
	private boolean getTFInfo(String devid) {
		boolean isExist = false;
		try {
			String jsonData = ons.getLanSysInfo(202, devid);
			HashMap<String, String> mhash = DataUtil.formatData(jsonData);
			if (mhash != null && mhash.get("size") != null) {
				if ("0".equals(mhash.get("size"))) {
					isExist = false;
				} else {
					isExist = true;
				}
			} else {
				isExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isExist;
	}

	/**
	 * 初始化数据
	 */
	public void getDeviceListFormDB() {
		// Loads the stored devices and forces each status to 0, so every device shows offline
		// until a WAN or LAN callback reports it. If two stored rows share a devid, the later one
		// wins in the map.
		device = new Device(DevListActivity.this);
		deviceDataList = device.GetDevList();
		for (DevInfo dInfo : deviceDataList) {
			Log.e(TAG, dInfo.getDevid() + ".." + dInfo.getStatus());
			dInfo.setStatus(0);
			deviceInfoMap.put(dInfo.getDevid(), dInfo);
		}
	}

	/**
	 * 获取单个设备的外网状态
	 */
	public void updateWanStatus(String devid) {
		// Requests the WAN state of one device now, then runs ons.refreshLan() 1500 ms later on a
		// daemon Timer that cancels itself after one run.
		ons.getState(devid);
		Timer timer = new Timer(true);
		// 定时器,1.5秒后刷新局域网设备
		TimerTask task = new TimerTask() {
			public void run() {
				ons.refreshLan();
				timer.cancel();
			}
		};
		timer.schedule(task, 1500);
	}
	
	/**
	 * 获取外网设备列表
	 */
	public void updateWanStatus() {
		// Requests WAN state for every listed device and then refreshes LAN discovery. The answers
		// arrive later through callback 119 and OnCallbackFunForLanDate, not through this method's
		// return.
		try {
			for (int i = 0; i < deviceDataList.size(); i++) {
				DevInfo dInfo = deviceDataList.get(i);
				ons.getState(dInfo.getDevid());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ons.refreshLan();
	}

	/**
	 * 局域网数据回掉，获取局域网设备时
	 */
	private class updateLanListView implements Runnable {
		/**
		 * Holds the arguments of one LAN callback so that dealLanDevInfos can run later on
		 * mainHandler's thread.
		 */
		String devid;
		String devType;
		int hkid;
		int channal;
		int status;
		String audioType;

		public updateLanListView(String devid, String devType, int hkid,
				int channal, int status, String audioType) {
			this.devid = devid;
			this.devType = devType;
			this.hkid = hkid;
			this.channal = channal;
			this.status = status;
			this.audioType = audioType;
		}

		@Override
		public void run() {
			dealLanDevInfos(this.devid, this.devType, this.hkid, this.channal,
					this.status, this.audioType);
		}
	}

	/**
	 * 外网数据回掉
	 */
	private class updateWanListStatus implements Runnable {
		/**
		 * Raw WAN status text from callback type 119, which run parses with DataUtil.formatData.
		 */
		String devmessage;

		public updateWanListStatus(String devmessage) {
			this.devmessage = devmessage;
		}

		@Override
		public void run() {
			HashMap<String, String> mhash = DataUtil.formatData(this.devmessage);
			// status must be a decimal string, because Integer.valueOf below parses it to set the
			// device state.
			String devid = mhash.get("devid");
			String pwd = mhash.get("pwd");
			String status = mhash.get("status");
			String devType = mhash.get("devtype");
			String audioType = mhash.get("audiotype");
			DevInfo existInfo = deviceInfoMap.get(devid);
			Log.e(TAG, "设备状态回掉 devid:" + devid + ",stats:" + status);
			if (existInfo != null) {
				existInfo.setWanPassword(pwd);
				// An entry already marked LAN (netType 2) keeps its LAN data and gets only the WAN
				// password. Otherwise it becomes a WAN entry with the reported status and types.
				// An online entry then requests info 0 (version) and 108 (polling).
				if (existInfo.getNetType() != 2) {
					existInfo.setStatus(Integer.valueOf(status));
					existInfo.setNetType(1);
					existInfo.setDevid(devid);
					existInfo.setVideotype(devType);
					existInfo.setAudioType(audioType);
					if (1 == existInfo.getStatus()) {
						// 获取版本号
						ons.getWanSysDevInfo(existInfo.getDevid(), 0);
						// 获取轮询信息
						ons.getWanSysDevInfo(existInfo.getDevid(), 108);
					}
				}
			} else {
				// An id unknown to the map is added without a name, so it shows in the list even
				// though the Device store does not hold it.
				DevInfo devInfo = new DevInfo();
				devInfo.setDevid(devid);
				devInfo.setVideotype(devType);
				devInfo.setAudioType(audioType);
				devInfo.setNetType(1);
				devInfo.setStatus(Integer.valueOf(status));
				devInfo.setWanPassword(pwd);
				deviceInfoMap.put(devid, devInfo);
				if (1 == devInfo.getStatus()) {
					// 获取版本号
					ons.getWanSysDevInfo(devInfo.getDevid(), 0);
					// 获取轮询信息
					ons.getWanSysDevInfo(devInfo.getDevid(), 108);
				}
			}
			// Rebuilds and re-sorts the visible list on the main thread.
			mainHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * 更新WIFI局域网设备列表
	 */
	private void dealLanDevInfos(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
		Log.e(TAG, "局域网设备回掉 devid:" + devid + ",stats:" + stats + ",hkid:"
				+ hkid + ",devType:" + devType);
		// Every LAN report marks the device online with netType 2, which overrides any WAN state.
		// A new device is named after its devid. An existing entry keeps its name, password and
		// channel and gets only hkid, status and the two types.
		DevInfo devInfo = new DevInfo();
		devInfo.setDevid(devid);
		devInfo.setName(devid);
		devInfo.setVideotype(devType);
		devInfo.setHkid(hkid);
		devInfo.setChannel(channal);
		devInfo.setStatus(1);

		/** 获取局域网设备信息 */
		ons.getLanSysDevInfo(hkid, devid, 0);
		ons.getLanSysDevInfo(hkid, devid, 108);
		devInfo.setAudioType(audioType);
		devInfo.setNetType(2);

		if (deviceInfoMap.get(devid) == null) {
			deviceInfoMap.put(devInfo.getDevid(), devInfo);
		} else {
			DevInfo existInfo = deviceInfoMap.get(devid);
			existInfo.setHkid(hkid);
			existInfo.setStatus(1);
			existInfo.setNetType(2);
			existInfo.setVideotype(devType);
			existInfo.setAudioType(audioType);
		}
		notifyLanDevList();
	}

	/**
	 * 通知更新局域网设备列表
	 */
	public void notifyLanDevList() {
		Log.e(TAG, "更新局域网设备");
		updateDevList();
	}

	/**
	 * 更新设备列表
	 */
	public void updateDevList() {
		// Rebuilds the visible list from the map: status 1 goes online, and any other value is
		// reset to 0 and goes offline. For example, a stray status 2 becomes 0. The final order is
		// whatever TerminalGroupComparator gives after the online-first fill.
		if (deviceDataList == null) {
			deviceDataList = new ArrayList<DevInfo>();
		}
		deviceDataList.clear();

		ArrayList<DevInfo> onlineList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> offlineList = new ArrayList<DevInfo>();
		Set<String> keySet = deviceInfoMap.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			DevInfo info = deviceInfoMap.get(key);
			if (1 == info.getStatus()) {
				onlineList.add(info);
			} else {
				info.setStatus(0);
				offlineList.add(info);
			}
		}

		deviceDataList.addAll(onlineList);
		deviceDataList.addAll(offlineList);
		deviceDataList = SortByOnlineState(deviceDataList);
		if (adapter != null) {
			Log.d(TAG, "---------更新局域网设备列表---------");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新方法入口
	 */
	@Override
	public void onRefresh() {
		startRefresh(null);
	}

	/**
	 * Requests the device states immediately. After 2000 ms, a daemon timer saves the refresh time
	 * as "MM-dd HH:mm" and sends message 4, because the timer thread must not touch views itself.
	 * Calls made while isRefresh is set are ignored.
	 */
	public void startRefresh(View v) {
		if (!isRefresh) {
			isRefresh = true;
			Timer timer = new Timer(true);
			// 定时器,指定2秒后执行refresh方法
			TimerTask task = new TimerTask() {
				public void run() {
					// 为刷新保存刷新时间
					SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
							Locale.getDefault());
					// 设置刷新时间
					RefreshTime.setRefreshTime(getApplicationContext(), df
							.format(new Date()));
					stopRefresh();
					timer.cancel();
				}
			};
			timer.schedule(task, 2000);
			updateWanStatus();
		}
	}

	private void stopRefresh() {
		mainHandler.sendEmptyMessage(4);
	}

	/**
	 * 底部加载更多
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Handles stored devices whose saved password no longer matches. A correct entry proceeds to
	 * settings or video, then saves the new password on the object, in the map and in the Device
	 * store. A wrong entry reopens the same dialog.
	 */
	class onUpdatePwdOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			inputDialog.dismiss();
			EditText pwdEdit = (EditText) inputDialog
					.findViewById(x.Studio.Ali.R.id.msg_edit);

			if (ons.doCheckAccessPwd(pwdEdit.getText().toString(),
					devInfo.getWanPassword()) == 1) {

				if (isGosetting) {
					goSetting();
				} else {
					playVideo();
				}
				devInfo.setPassword(pwdEdit.getText().toString());
				deviceInfoMap.put(devInfo.getDevid(), devInfo);
				device.updatePwd(devInfo.getDevid(), pwdEdit.getText()
						.toString());
			} else {
				inputDialog.show();
			}
		}
	}

	/**
	 * Handles devices not yet in the Device store. When the map entry already has a WAN password,
	 * a correct entry proceeds and inserts that entry into the store, and a wrong one reopens the
	 * dialog. Without a WAN password, it proceeds directly and stores nothing.
	 */
	class onAddDevicePwdOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			inputDialog.dismiss();
			EditText pwdEdit = (EditText) inputDialog
					.findViewById(x.Studio.Ali.R.id.msg_edit);
			DevInfo di = deviceInfoMap.get(devInfo.getDevid());

			if (di.getWanPassword() != null) {
				if (ons.doCheckAccessPwd(pwdEdit.getText().toString(),
						di.getWanPassword()) == 1) {
					Log.e("onAddDevicePwdOnClickListener", "访问密码正确");
					if (isGosetting) {
						goSetting();
					} else {
						playVideo();
					}
					devInfo.setPassword(pwdEdit.getText().toString());
					deviceInfoMap.put(devInfo.getDevid(), devInfo);
					device.insert(di);
				} else {
					Log.e("onAddDevicePwdOnClickListener", "访问密码错误");
					inputDialog.show();
				}
			} else {
				if (isGosetting) {
					goSetting();
				} else {
					playVideo();
				}
			}
		}
	}

	// 添加设备
	public void goAdddev(View v) {
	}

	/** 设置设备信息 */
	private void goSetting() {
		// Sends the selected device to SettingActivity. A rename comes back through SETTING_CODE.
		Intent i = new Intent();
		i.setClass(DevListActivity.this, SettingActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivityForResult(i, SETTING_CODE);
	}

	/** 设备录像 */
	private void goPlayback(DevInfo devInfo) {
		Intent i = new Intent();
		i.setClass(DevListActivity.this, TFFileListActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivity(i);
	}

	/**
	 * Returns today's local date as eight digits in year, month, day order.
	 */
	private String getSelectedDatesString() {
		Date date = new Date();
		SimpleDateFormat sDay = new SimpleDateFormat("yyyyMMdd");
		return sDay.format(date);
	}

	// 扫条形码跳转页面
	public void goScanQr(View v) {
		// The scan, manual and LAN add screens return through ADD_CODE. The voice-WiFi screen is
		// started without a result.
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(DevListActivity.this, CaptureActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	public void hideAdd(View v) {
		popWind.dismiss();
	}

	// 手动添加跳转页面
	public void goAdd(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(DevListActivity.this, DeviceAddActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	// 局域网添加跳转页面
	public void goLan(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(DevListActivity.this, LanDevListActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	// 声音+WIFI跳转页面
	public void goVoiceWifi(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(DevListActivity.this, QuickSettingWifiNew.class);
		startActivity(intent);
	}

	private void goVideo() {
		// Drops the pending timeout so it cannot close the call that VideoActivity now takes over
		// using callid.
		playHandler.removeCallbacksAndMessages(null);

		Intent i = new Intent();
		i.setClass(DevListActivity.this, VideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		mBundle.putString("callid", callId);
		i.putExtras(mBundle);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked; only a non-null data Intent is acted on. A newly added device
		// goes into the map and store, the list is rebuilt, and its state is requested so that
		// later callbacks can set its online status.
		switch (requestCode) {
		case SETTING_CODE:
			if (data != null) {
				String deviceid = data.getStringExtra("mDeviceId");
				String newName = data.getStringExtra("newAlias");
				DevInfo existInfo = deviceInfoMap.get(deviceid);
				if (existInfo != null) {
					existInfo.setName(newName);
				}
				updateDevList();
			}
			break;
		case ADD_CODE:
			if (data != null) {
				DevInfo devInfo = (DevInfo) data
						.getSerializableExtra("devInfo");
				if (devInfo != null) {
					String resultItemStr = devInfo.getDevid();
					Log.e("returnNewDevice", resultItemStr);
					deviceInfoMap.put(resultItemStr, devInfo);
					device.insert(devInfo);
					updateDevList();
					updateWanStatus(devInfo.getDevid());
				}
			}
			break;
		}
	}

	class DeleteBtnOnlick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The row index arrives as the view's tag, whose string form must parse as an index
			// into deviceDataList. Unlike the item click, no offset is subtracted.
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);
			devInfo = deviceDataList.get(index);
			deleteDialog.show();
		}
	}

	class PlaybackBtnOnlick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens playback only for an online device whose SD-card query via getTFInfo reports a
			// non-zero size. Otherwise it shows the matching dialog.
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);
			DevInfo devInfo = deviceDataList.get(index);
			if (devInfo.getStatus() != 1) {
				xToastDialog.createDialog(DevListActivity.this, 0,
						R.string.device_isoffline, null).show();
			} else if (!getTFInfo(deviceDataList.get(index).getDevid())) {
				xToastDialog.createDialog(DevListActivity.this, 0,
						R.string.setting_tfinfo_noexist, null).show();
			} else {
				goPlayback(devInfo);
			}
		}
	}

	class SettingBtnOnlick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Uses the same password gate as the item tap, but sets isGosetting so a correct
			// password leads to settings instead of video.
			int index = Integer.parseInt(v.getTag().toString());
			devInfo = deviceDataList.get(index);
			if (devInfo.getStatus() == 1) {
				// 登陆过后,再进行密码校验
				isGosetting = true;
				if (Global.isLogin) {
					if (device.isExist(devInfo.getDevid())) {
						if (ons.doCheckAccessPwd(devInfo.getPassword(),
								devInfo.getWanPassword()) == 1) {
							// 打开设置界面
							goSetting();
						} else {
							inputDialog = xToastEditDialog.createDialog(
									DevListActivity.this,
									R.string.video_update_pwd_tip,
									new onUpdatePwdOnClickListener());
							inputDialog.show();
						}
					} else {
						ons.getState(devInfo.getDevid());
						inputDialog = xToastEditDialog.createDialog(
								DevListActivity.this,
								R.string.video_update_pwd_tip,
								new onAddDevicePwdOnClickListener());
						inputDialog.show();
					}
				} else {
					// 没有登陆
					goSetting();
				}
			} else {
				xToast.makeText(DevListActivity.this, R.string.device_isoffline)
						.show();
			}
		}
	}

	// 处理回调
	private MainActivityHandler mainHandler;

	/**
	 * 主界面UI处理Handler
	 */
	class MainActivityHandler extends Handler {
		public MainActivityHandler() {
			super();
		}

		public MainActivityHandler(Looper L) {
			super(L);
		}

		/**
		 * Codes: 0 hides the call dialog, 1 shows it, 3 rebuilds the list exactly as updateDevList
		 * does, and 4 ends a refresh. Code 4 restores the refresh icon, hides the progress bar,
		 * shows the saved refresh time and stops the list's refresh state.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 停止等待框
				callDialog.dismiss();
				break;
			case 1:// 启动等待框
				callDialog.show();
				break;
			case 3:// 更新设备列表
				deviceDataList.clear();
				ArrayList<DevInfo> onlineList = new ArrayList<DevInfo>();
				ArrayList<DevInfo> offlineList = new ArrayList<DevInfo>();

				Set<String> keySet = deviceInfoMap.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					String key = it.next();
					DevInfo info = deviceInfoMap.get(key);
					if (1 == info.getStatus()) {
						onlineList.add(info);
					} else {
						info.setStatus(0);
						offlineList.add(info);
					}
				}

				deviceDataList.addAll(onlineList);
				deviceDataList.addAll(offlineList);
				deviceDataList = SortByOnlineState(deviceDataList);
				if (adapter != null) {
					Log.d(TAG, "---------更新外网设备列表---------");
					adapter.notifyDataSetChanged();
				}
				break;
			case 4:// 停止刷新
				isRefresh = false;
				findViewById(R.id.refresh_img).setVisibility(View.VISIBLE);
				findViewById(R.id.refresh_pb).setVisibility(View.GONE);
				devLv.setRefreshTime(RefreshTime
						.getRefreshTime(getApplicationContext()));
				devLv.stopRefresh();
				break;
			}
		}
	}

	/**
	 * Type 0 re-registers the WAN service. Type 113 is a delete result handled on the UI thread: 0
	 * shows a failure toast, and 1 asks for the WAN item list again. Type 119 posts a status
	 * update to mainHandler. Other types are only logged.
	 */
	@Override
	public void OnCallbackFunForComData(int type, int result,
			int attachValueBufSize, String AttachValueBuf) {
		Log.e("OnCallbackFunForComData", type + "..." + result + "..."
				+ AttachValueBuf);
		if (type == 0) {
			// 与服务器断开连接，重新连接
			ons.doRegWanService();
		}
		if (type == 113) {
			// 删除设备返回的结果
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (result) {
					case 0:// 删除失败
						waitDiolag.dismiss();
						xToast.makeText(DevListActivity.this,
								R.string.device_delelte_fail).show();
						break;
					case 1:// 删除成功
						ons.getWanListItemEX();
						break;
					}
				}
			});
		}
		// 处理外网数据回调
		if (type == 119) {
			mainHandler.post(new updateWanListStatus(AttachValueBuf));
		}
	}

	@Override
	public void OnCallbackFunForDataServer(String key, ByteBuffer Buf,
			int width, int height, int structlen, int Type) {
		// Only the first frame after playVideo acts, because playVideo clears isPlayVideo and this
		// sets it. Later frames are ignored until the next call.
		if (!isPlayVideo) {
			isPlayVideo = true;
			playHandler.sendEmptyMessage(1);
			goVideo();
		}
	}

	@Override
	public void OnCallbackFunForIPRateData(String stringStr) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] szItem, int nTotal) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String key, byte[] Buf,
			int width, int height, int structlen, int Type, int flag) {

	}

	/**
	 * 局域网回调
	 */
	@Override
	public void OnCallbackFunForLanDate(String szDevID, String devType,
			int hkid, int channal, int nLanDevNetState, String audioType) {
		// Reports whose id is "302" are dropped. Every other report is treated as online (status
		// 1), whatever nLanDevNetState says.
		if (!szDevID.equals("302")) {
			mainHandler.post(new updateLanListView(szDevID, devType, hkid,
					channal, 1, audioType));
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int Len) {

	}

	/**
	 * Sorts the given list in place and returns the same instance. A null or empty list is
	 * returned untouched.
	 */
	public ArrayList<DevInfo> SortByOnlineState(ArrayList<DevInfo> list) {
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, new TerminalGroupComparator());
		}
		return list;
	}
}
