package com.daltatro.cam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;
import com.daltatro.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import x1.Studio.Core.OnlineService;

/**
 * The recordings on a device's TF card, read from its record 203 ("file=bytes;..."). Tapping one
 * starts its playback and shows it in VideoActivity.
 */
public class TFFileListActivity extends BaseActivity {
	private ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tffile_list);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		// Split by hand rather than with DataUtil.formatData, whose map would lose the order.
		for (String item : ons.getLanSysInfo(203, devInfo.getDevid()).split(";")) {
			String[] kv = item.split("=");
			if (kv.length == 2) {
				HashMap<String, String> file = new HashMap<String, String>();
				file.put("name", kv[0]);
				file.put("bytes", kv[1]);
				file.put("size", FileUtil.convertFileSizeForMb(Long.parseLong(kv[1])));
				files.add(file);
			}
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
		if (devInfo.getNetType() == 1) {
			callId = ons.callWanSDFile(devInfo.getDevid(), file.get("name"));
		} else {
			callId = ons.callLanSDFile(devInfo.getHkid(), file.get("name"));
		}
		Intent i = new Intent(this, VideoActivity.class);
		i.putExtra("devInfo", devInfo);
		i.putExtra("callid", callId);
		i.putExtra("islive", false);
		i.putExtra("filesize", Integer.parseInt(file.get("bytes")));
		startActivity(i);
	}

	public void goBack(View v) {
		finish();
	}
}
