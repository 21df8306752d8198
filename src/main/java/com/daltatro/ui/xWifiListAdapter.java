/*
 * Adapts a list of WifiInfo to a ListView, one row per entry showing its SSID; the public
 * DataSource list is read on every call, so the rows follow whatever list it holds once the view
 * is notified.
 */
package com.daltatro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltatro.bean.WifiInfo;
import com.daltatro.home.R;

import java.util.List;

/** One row per network, showing its SSID. */
public class xWifiListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<WifiInfo> DataSource;

	public xWifiListAdapter(Context context, List<WifiInfo> list) {
		inflater = LayoutInflater.from(context);
		DataSource = list;
	}

	@Override
	public int getCount() {
		return DataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return DataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated, and a recycled one is reused; item_wifi's root must be a
		// TextView, because the row itself is cast.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wifi, parent, false);
		}
		((TextView) convertView).setText(DataSource.get(position).getSSID());
		return convertView;
	}
}
