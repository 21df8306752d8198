/*
 * Parses record 203 with DataUtil.formatData into name and byte-count pairs. Each pair becomes a
 * map shown in a two-line SimpleAdapter. A tap calls play, which opens the file over WAN by devid
 * or over LAN by hkid, depending on netType. play then passes the returned call id, islive false
 * and the byte count to VideoActivity. Every callback body is empty; this activity registers only
 * to be the callback target.
 */
package com.daltatro.cam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;
import com.daltatro.util.DataUtil;
import com.daltatro.util.FileUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * The recordings on a device's TF card, read from its record 203 ("file=bytes;..."). Tapping one
 * starts its playback and shows it in VideoActivity. While this screen is in front it takes the SDK's
 * callbacks, so frames that come before VideoActivity does are not taken by the device list.
 */
public class TFFileListActivity extends BaseActivity implements IVideoDataCallBack {
	/**
	 * Each map holds "name", "bytes" (the raw count as text) and "size" (the text shown); list
	 * order is the adapter's row order.
	 */
	private ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tffile_list);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		// The record is read with getLanSysInfo by devid whatever the netType. Long.parseLong
		// throws NumberFormatException for a value that is not a whole number, so such an entry
		// stops onCreate.
		for (Map.Entry<String, String> e : DataUtil.formatData(
				ons.getLanSysInfo(203, devInfo.getDevid())).entrySet()) {
			HashMap<String, String> file = new HashMap<String, String>();
			file.put("name", e.getKey());
			file.put("bytes", e.getValue());
			file.put("size", FileUtil.convertFileSizeForMb(Long.parseLong(e.getValue())));
			files.add(file);
		}
		ListView fileLv = (ListView) findViewById(R.id.tf_file_lv);
		fileLv.setAdapter(new SimpleAdapter(this, files,
				android.R.layout.simple_list_item_2, new String[] { "name", "size" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		fileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				play(files.get(position));
			}
		});
	}

	private void play(HashMap<String, String> file) {
		String callId;
		// Same routing rule as setSysInfo: netType 1 uses the WAN call by devid, any other value
		// the LAN call by hkid.
		if (devInfo.getNetType() == 1) {
			callId = ons.callWanSDFile(devInfo.getDevid(), file.get("name"));
		} else {
			callId = ons.callLanSDFile(devInfo.getHkid(), file.get("name"));
		}
		Intent i = new Intent(this, VideoActivity.class);
		i.putExtra("devInfo", devInfo);
		i.putExtra("callid", callId);
		i.putExtra("islive", false);
		// The exact byte count, not the shown size text, goes to VideoActivity as "filesize".
		i.putExtra("filesize", Integer.parseInt(file.get("bytes")));
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume rather than onCreate, so this screen becomes the callback target again
		// each time it returns to the front, such as after VideoActivity closes.
		ons.setCallBackData(this);
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	public void OnCallbackFunForComData(int type, int result, int size, String data) {
	}

	@Override
	public void OnCallbackFunForDataServer(String key, ByteBuffer buf, int width, int height, int size, int type) {
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String key, byte[] buf, int width, int height, int a, int b, int c) {
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channel, int state, String audioType) {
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
