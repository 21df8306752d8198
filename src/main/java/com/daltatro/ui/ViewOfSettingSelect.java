/*
 * A single-choice picker driven by Intent extras. "info" must be present, since its length is read
 * directly; "name" may be absent. The tapped index is returned even when it is the row already
 * checked.
 */
package com.daltatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltatro.home.R;

/**
 * Lists the "info" strings with the one equal to "name" checked. Tapping row i returns int
 * "result" = i with result code 2 for function "sens", else 1.
 */
public class ViewOfSettingSelect extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_select);
		final String function = getIntent().getStringExtra("function");
		String[] info = getIntent().getStringArrayExtra("info");
		String name = getIntent().getStringExtra("name");
		ListView selectLv = (ListView) findViewById(R.id.select_lv);
		selectLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		selectLv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, info));
		// Every row equal to name is checked. In single-choice mode a later match replaces an
		// earlier one, so with duplicates the last is checked; a null name matches nothing.
		for (int i = 0; i < info.length; i++) {
			if (info[i].equals(name)) {
				selectLv.setItemChecked(i, true);
			}
		}
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("result", position);
				// 1 and 2 are custom result codes, not RESULT_OK. With function "sens", a tap on
				// the third row returns code 2 and result 2.
				setResult("sens".equals(function) ? 2 : 1, intent);
				finish();
			}
		});
	}
}
