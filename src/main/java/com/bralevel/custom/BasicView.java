package com.bralevel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the screens stacked per tab. The tab containers push a screen, add it and call setView;
 * on a rotation they call orientationChanged. Subclasses override both and call super.
 */
public class BasicView extends RelativeLayout {

	public BasicView(Context context) {
		super(context);
		init();
	}

	public BasicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BasicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Earlier screens stay in the container under the top one, so the top screen takes every
		// touch on its free area and none falls through to the screen below.
		setClickable(true);
	}

	/**
	 * Called each time the screen comes to the top of its tab's stack.
	 */
	public void setView() {
		AppDebugLog.println("In setView of " + getClass().getSimpleName());
	}

	/**
	 * Called when the device turns while the screen is shown.
	 */
	public void orientationChanged() {
		AppDebugLog.println("In orientationChanged of " + getClass().getSimpleName());
	}
}
