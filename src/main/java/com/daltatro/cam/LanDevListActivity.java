/*
 * Starts a LAN search through the shared OnlineService with this activity as the callback target,
 * and builds its list from the OnCallbackFunForLanDate replies. devList and the adapter grow in
 * step, so a tapped row's position indexes the matching DevInfo, which is returned under
 * "devInfo". Every other callback is ignored.
 */
package com.daltatro.cam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/** Lists the cameras that answer a LAN search; tapping one adds it. */
public class LanDevListActivity extends Activity implements IVideoDataCallBack {
	/**
	 * Kept in the same order as the adapter's rows; a row's position indexes this list directly.
	 */
	private ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_devlist);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		ListView lv = (ListView) findViewById(R.id.lan_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setResult(RESULT_OK,
						new Intent().putExtra("devInfo", devList.get(position)));
				finish();
			}
		});
		// The callback target is set first and the search started after it, so replies reach
		// OnCallbackFunForLanDate here.
		OnlineService ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		ons.refreshLan();
	}

	public void goBack(View v) {
		finish();
	}

	/**
	 * A camera that answers twice is listed once, because getPosition finds its devid already in
	 * the adapter; the match is by equals, so ids that differ only in case count as different. The
	 * channel and state arguments are not stored.
	 */
	@Override
	public void OnCallbackFunForLanDate(String devid, String devType,
			int hkid, int channel, int state, String audioType) {
		// 301 and 302 are marker replies, not cameras
		if (devid.equals("301") || devid.equals("302")
				|| adapter.getPosition(devid) >= 0) {
			return;
		}
		DevInfo info = new DevInfo();
		info.setDevid(devid);
		info.setName(devid);
		info.setHkid(hkid);
		info.setVideotype(devType);
		info.setAudioType(audioType);
		// netType 2 sends later calls over LAN by hkid, and status 1 shows the camera as online.
		info.setNetType(2);
		info.setStatus(1);
		devList.add(info);
		adapter.add(devid);
	}

	@Override
	public void OnCallbackFunForComData(int type, int result,
			int attachValueBufSize, String attachValueBuf) {
	}

	@Override
	public void OnCallbackFunForDataServer(String key, ByteBuffer buf,
			int width, int height, int size, int type) {
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String key, byte[] buf,
			int width, int height, int a, int b, int c) {
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int flag) {
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] item, int total) {
	}

	@Override
	public void OnCallbackFunForIPRateData(String data) {
	}
}
