package com.bralevel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells its listener when it scrolls and when the scrolling has
 * ended, that is when the finger is lifted and any fling has come to rest.
 */
public class ObservableScrollView extends HorizontalScrollView {

	// How often the position is checked after the finger is lifted.
	private static final int SCROLL_END_CHECK_DELAY = 100;

	private ScrollViewListener scrollViewListener = null;
	private boolean scrolled;
	private int lastCheckX;

	private final Runnable scrollEndCheck = new Runnable() {
		@Override
		public void run() {
			int x = getScrollX();
			if (x == lastCheckX) {
				scrolled = false;
				if (scrollViewListener != null)
					scrollViewListener.onScrollEnded(ObservableScrollView.this, x, getScrollY());
			} else {
				// Still moving (a fling): look again later.
				lastCheckX = x;
				postDelayed(this, SCROLL_END_CHECK_DELAY);
			}
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		scrolled = true;
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(scrollEndCheck);
			scrolled = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A touch that moved nothing has nothing to end.
			if (scrolled) {
				lastCheckX = getScrollX();
				removeCallbacks(scrollEndCheck);
				postDelayed(scrollEndCheck, SCROLL_END_CHECK_DELAY);
			}
			break;
		default:
			break;
		}
		// The first check comes SCROLL_END_CHECK_DELAY after the lift, so a fling started by it
		// is seen as movement.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollEndCheck);
		super.onDetachedFromWindow();
	}
}
