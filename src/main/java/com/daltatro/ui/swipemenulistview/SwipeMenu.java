/*
 * An ordered list of SwipeMenuItem filled by a SwipeMenuCreator; the list view lays the items out
 * left to right in the order they were added.
 */
package com.daltatro.ui.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	/**
	 * The context is not kept.
	 */
	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
