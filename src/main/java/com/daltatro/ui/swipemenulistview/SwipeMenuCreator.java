/*
 * A callback that adds items to a fresh SwipeMenu each time a row's menu is about to open.
 */
package com.daltatro.ui.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
