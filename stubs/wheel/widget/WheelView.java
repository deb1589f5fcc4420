/*
 * Stand-in for the wheel widget library the app was written against, written from the app's
 * calls (SetPeakFlowScreen, SetTemplateScreen and the layouts that declare the wheel).
 */
package wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel: the current item in the middle slot, two items above and two below. Dragging
 * turns it one item per item height, a fling turns it on for a while, and a tap above or below
 * the middle steps back or on. Changing listeners hear every change of the current item.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;
	private static final int CENTER = VISIBLE_ITEMS / 2;
	private static final int FLING_STEP_DELAY = 50;
	private static final int CENTER_COLOR = Color.rgb(0xD6, 0xE6, 0xF5);

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	// One slot per visible row, and the views the adapter last gave for each slot.
	private final FrameLayout[] slots = new FrameLayout[VISIBLE_ITEMS];
	private final View[] itemViews = new View[VISIBLE_ITEMS];
	private final View[] emptyViews = new View[VISIBLE_ITEMS];

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	private int touchSlop;
	private int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastY;
	private float dragOffset;
	private boolean dragging;
	// Steps a fling still has to turn; the sign gives the direction.
	private int flingSteps;

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (flingSteps == 0)
				return;
			int direction = flingSteps > 0 ? 1 : -1;
			if (!step(direction)) {
				flingSteps = 0;
				return;
			}
			flingSteps -= direction;
			if (flingSteps != 0)
				postDelayed(this, FLING_STEP_DELAY);
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Every slot is as tall as the tallest item, so blank slots at the ends keep their height.
		setMeasureWithLargestChildEnabled(true);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			FrameLayout slot = new FrameLayout(context);
			slot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
			if (i == CENTER)
				slot.setBackgroundColor(CENTER_COLOR);
			else
				slot.setAlpha(0.45f);
			slots[i] = slot;
			addView(slot);
		}
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null)
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null)
			viewAdapter.registerDataSetObserver(dataObserver);
		// Views of the old adapter are not handed to the new one.
		clearCaches();
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			// The new adapter has fewer items: go to its last one.
			setCurrentItem(count - 1);
		}
		updateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index (kept within the items) the current item. Listeners hear it only when the
	 * current item really changes.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0)
			return;
		index = Math.max(0, Math.min(index, count - 1));
		if (index == currentItem)
			return;
		int oldValue = currentItem;
		currentItem = index;
		updateItems();
		// A listener may add listeners or move this wheel again, so a copy is walked.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
			listener.onChanged(this, oldValue, currentItem);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Asks the adapter for the shown items again; with clearCaches it gets no old views to reuse.
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches)
			clearCaches();
		updateItems();
	}

	private void clearCaches() {
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			itemViews[i] = null;
			emptyViews[i] = null;
			slots[i].removeAllViews();
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void updateItems() {
		int count = getItemsCount();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			FrameLayout slot = slots[i];
			int index = currentItem - CENTER + i;
			View view = null;
			if (viewAdapter != null) {
				if (index >= 0 && index < count) {
					view = viewAdapter.getItem(index, itemViews[i], slot);
					itemViews[i] = view;
				} else {
					view = viewAdapter.getEmptyItem(emptyViews[i], slot);
					emptyViews[i] = view;
				}
			}
			if (view == null) {
				slot.removeAllViews();
			} else if (slot.getChildCount() != 1 || slot.getChildAt(0) != view) {
				slot.removeAllViews();
				if (view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);
				// The item sits in the middle of its slot, whatever the two heights are.
				ViewGroup.LayoutParams params = view.getLayoutParams();
				FrameLayout.LayoutParams slotParams;
				if (params instanceof FrameLayout.LayoutParams)
					slotParams = (FrameLayout.LayoutParams) params;
				else if (params != null)
					slotParams = new FrameLayout.LayoutParams(params.width, params.height);
				else
					slotParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				slotParams.gravity = Gravity.CENTER;
				slot.addView(view, slotParams);
			}
		}
	}

	/**
	 * Moves the current item by direction (-1 or 1); false at either end.
	 */
	private boolean step(int direction) {
		int index = currentItem + direction;
		if (index < 0 || index >= getItemsCount())
			return false;
		setCurrentItem(index);
		return true;
	}

	private int getItemHeight() {
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The item views only show; every touch turns the wheel.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(flingStep);
			flingSteps = 0;
			downY = y;
			lastY = y;
			dragOffset = 0;
			dragging = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop)
				dragging = true;
			if (dragging) {
				dragOffset += y - lastY;
				int itemHeight = getItemHeight();
				// Finger down brings earlier items to the middle, finger up later ones.
				while (dragOffset >= itemHeight) {
					dragOffset -= itemHeight;
					if (!step(-1))
						dragOffset = 0;
				}
				while (dragOffset <= -itemHeight) {
					dragOffset += itemHeight;
					if (!step(1))
						dragOffset = 0;
				}
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// Turns on by the items the fling would cover in a quarter second.
					flingSteps = -(int) (velocity / 4 / getItemHeight());
					if (flingSteps != 0)
						postDelayed(flingStep, FLING_STEP_DELAY);
				}
			} else {
				View center = slots[CENTER];
				if (y < center.getTop())
					step(-1);
				else if (y >= center.getBottom())
					step(1);
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flingStep);
		flingSteps = 0;
		super.onDetachedFromWindow();
	}
}
