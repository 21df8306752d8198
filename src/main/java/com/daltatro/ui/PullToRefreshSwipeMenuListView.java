/*
 * Handles two gestures in onTouchEvent. A vertical drag at the top of the list grows pull, the
 * header height, at half the finger's travel. A release past threshold calls listener.onRefresh
 * and holds the header until stopRefresh. A mostly sideways drag on a data row opens a PopupWindow
 * built by the SwipeMenuCreator, aligned to the row's right edge. Once either gesture takes the
 * touch, moves are consumed and the final up reaches ListView as a cancel.
 */
package com.daltatro.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltatro.home.R;
import com.daltatro.ui.swipemenulistview.SwipeMenu;
import com.daltatro.ui.swipemenulistview.SwipeMenuCreator;
import com.daltatro.ui.swipemenulistview.SwipeMenuItem;

/** ListView with a pull-down refresh header (position 0) and a menu per row shown by a sideways swipe. */
public class PullToRefreshSwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private TextView header;
	private String time;
	/**
	 * pull is the header height in px, slop the system touch slop, and threshold 60 dp in px.
	 * touchPos is the list position under the finger at down, where 0 is the header.
	 */
	private int pull, slop, threshold, touchPos;
	private float downX, downY, lastY;
	/**
	 * moved marks that the current gesture was taken for a pull or a menu. refreshing keeps the
	 * header open and blocks new pulls until stopRefresh.
	 */
	private boolean pullEnable, refreshing, moved;
	private IXListViewListener listener;
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2 the threshold is 120 px, so the finger must travel about 240 px, because
		// pull grows by half of each move.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Added as a header that cannot be selected, so positions shift by one: data row n sits at
		// list position n + 1.
		addHeaderView(header, null, false);
		showHeader(R.string.devlist_pull);
	}

	private void showHeader(int state) {
		String s = getContext().getString(state);
		// Text and height are set together. The last-refresh line appears only once setRefreshTime
		// has given a non-null time, and pull 0 collapses the header.
		header.setText(time == null ? s : s + "\n"
				+ getContext().getString(R.string.devlist_last_refresh, time));
		header.setHeight(pull);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullEnable = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setMenuCreator(SwipeMenuCreator c) {
		creator = c;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		menuListener = l;
	}

	public void setRefreshTime(String t) {
		time = t;
	}

	/**
	 * Ends the state that ACTION_UP started with onRefresh, collapsing the header and letting
	 * pulls start again.
	 */
	public void stopRefresh() {
		refreshing = false;
		pull = 0;
		showHeader(R.string.devlist_pull);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = lastY = y;
			moved = false;
			// pointToPosition gives -1 off any row; the later touchPos > 0 test excludes that and
			// the header.
			touchPos = pointToPosition((int) x, (int) y);
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is measured from the previous move, not from the down point, so pull follows each
			// step.
			float dy = y - lastY;
			lastY = y;
			// at the top; the empty header is not laid out when the list syncs to its first row
			int first = getFirstVisiblePosition();
			// A pull starts only after the finger has gone slop px below the down point. It goes
			// on while pull > 0, even if the finger moves back up.
			if (pullEnable && !refreshing && (first == 0 || first == 1 && getChildAt(0).getTop() >= 0)
					&& (pull > 0 || y - downY > slop)) {
				// Math.max keeps pull from going negative: with pull 10 and dy -30, 10 + (-15)
				// gives 0.
				pull = Math.max(0, pull + (int) (dy / 2));
				showHeader(pull > threshold ? R.string.devlist_release
						: R.string.devlist_pull);
				moved = true;
			} else if (!moved && creator != null && touchPos > 0
					&& Math.abs(x - downX) > slop
					&& Math.abs(x - downX) > Math.abs(y - downY)) {
				// Setting moved means the menu opens at most once per gesture.
				moved = true;
				showMenu(touchPos);
			}
			// Returning true without calling ListView keeps the list from scrolling while pulling
			// or after the menu has opened.
			if (moved) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release past threshold snaps the header to exactly threshold and starts the
			// refresh; listener is called without a null check, so it must be set when pull
			// refresh is on.
			if (pull > threshold && !refreshing) {
				refreshing = true;
				pull = threshold;
				showHeader(R.string.devlist_refreshing);
				listener.onRefresh();
			} else if (!refreshing && pull > 0) {
				// A pull shorter than threshold springs back to zero.
				pull = 0;
				showHeader(R.string.devlist_pull);
			}
			if (moved) {
				// Turning the up into a cancel stops ListView from treating the gesture as a tap
				// on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Builds a fresh SwipeMenu on each swipe and lets creator fill it. Its items are laid side by
	 * side, and their widths are summed so the popup can end at the row's right edge.
	 */
	private void showMenu(final int position) {
		final SwipeMenu menu = new SwipeMenu(getContext());
		creator.create(menu);
		// Converts the list position into an index among the visible child views.
		View row = getChildAt(position - getFirstVisiblePosition());
		LinearLayout items = new LinearLayout(getContext());
		final PopupWindow pw = new PopupWindow(items,
				LayoutParams.WRAP_CONTENT, row.getHeight(), true);
		pw.setBackgroundDrawable(new ColorDrawable());
		int width = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setBackground(item.getBackground());
			tv.setText(item.getTitle());
			tv.setTextSize(item.getTitleSize());
			tv.setTextColor(item.getTitleColor());
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					// position - 1 removes the header, giving the adapter's data index; index is
					// the item's place in the menu.
					menuListener.onMenuItemClick(position - 1, menu, index);
				}
			});
			items.addView(tv, item.getWidth(), LayoutParams.MATCH_PARENT);
			width += item.getWidth();
		}
		// The y offset of minus the row height puts the popup over the row instead of below it.
		// For a 720 px wide row with 180 px of items, it shows at x 540.
		pw.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
	}
}
