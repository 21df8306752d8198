// Stand-in for the video renderer library: a FrameLayout holding one DisplayView, reporting touches and swipes.
package com.microembed.displaymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DisplayManagerView extends FrameLayout {
	public interface OnDisplayManagerViewListener {
		void onTouchStart();

		void onSelectionChanged(DisplayView o, DisplayView n);

		// direction: 0 down, 1 up, 2 right, 3 left
		void onSwipeOnDisplay(DisplayView d, int direction);
	}

	private final DisplayView display;
	private OnDisplayManagerViewListener listener;
	private float downX, downY;

	public DisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		display = new DisplayView(context);
		addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDisplayNum(int num) {
	}

	public void setLayout(int layout) {
	}

	public void setExclusive(boolean exclusive) {
	}

	public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener l) {
		listener = l;
	}

	public DisplayView currentDisplay() {
		return display;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dx = e.getX() - downX, dy = e.getY() - downY;
		if (listener == null)
			return true;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
			listener.onTouchStart();
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.max(Math.abs(dx), Math.abs(dy)) > 50) {
			listener.onSwipeOnDisplay(display, Math.abs(dy) > Math.abs(dx) ? (dy > 0 ? 0 : 1) : (dx > 0 ? 2 : 3));
		}
		return true;
	}
}
