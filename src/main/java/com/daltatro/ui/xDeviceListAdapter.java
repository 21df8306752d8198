/*
 * Adapts the caller's DevInfo list to item_device rows, reusing convertView when one is given.
 * Each row shows the name, online or offline from status 1, and a preview drawable looked up in
 * Global.devicePreMap by devid. Its delete, playback and setting buttons each carry the row
 * position as their tag, so one shared listener per button type can find the row. The list is held
 * by reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.daltatro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;
import com.daltatro.util.Global;

import java.util.ArrayList;

public class xDeviceListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller, not copied.
	 */
	private ArrayList<DevInfo> list;
	private OnClickListener deleteListener;
	private OnClickListener playbackListener;
	private OnClickListener settingListener;

	public xDeviceListAdapter(Context context, ArrayList<DevInfo> list,
			OnClickListener deleteListener, OnClickListener unused,
			OnClickListener playbackListener, OnClickListener settingListener) {
		this.context = context;
		this.list = list;
		this.deleteListener = deleteListener;
		this.playbackListener = playbackListener;
		this.settingListener = settingListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_device, parent, false);
		}
		DevInfo d = list.get(position);
		((TextView) convertView.findViewById(R.id.item_name_tv)).setText(d
				.getName());
		((TextView) convertView.findViewById(R.id.item_status_tv))
				.setText(d.getStatus() == 1 ? R.string.devlist_online
						: R.string.devlist_offline);
		((ImageView) convertView.findViewById(R.id.item_pre_img))
				.setImageDrawable(Global.devicePreMap.get(d.getDevid()));
		// Rebound on every call, so a recycled row's tags hold its new position.
		bind(convertView, R.id.item_delete_btn, position, deleteListener);
		bind(convertView, R.id.item_playback_btn, position, playbackListener);
		bind(convertView, R.id.item_setting_btn, position, settingListener);
		return convertView;
	}

	private void bind(View row, int id, int position, OnClickListener l) {
		View v = row.findViewById(id);
		// Stored as a boxed Integer.
		v.setTag(position);
		v.setOnClickListener(l);
	}
}
