/*
 * Hosts tab 3, a pollen area with a plant list and a plant detail screen, and shows whichever
 * BasicView sits on top of that tab's stack kept in ApplicationData. setActivity must run first.
 * It finds both child screens, fetches the shared stack for key 3, hands the activity to both
 * children and calls removeTopViewFromStack for each. tabChanged and orientationChanged then act
 * only on the last element of that list, so screens pushed from elsewhere appear here.
 */
package com.bralevel.tabs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.pollen.ui.PlantDetailScreen;
import com.bralevel.pollen.ui.PlantListScreen;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;

public class PollenScreen extends RelativeLayout implements View.OnClickListener {

	private MainActivity activity;
	private LayoutInflater inflater;
	private ApplicationData appData;
	protected PlantListScreen plantListScreen;
	public PlantDetailScreen plantDetailScreen;
	/**
	 * Taken from the shared map rather than built here, so it reflects what other screens add for
	 * tab 3.
	 */
	private ArrayList<BasicView> stackedViews;
	
	public PollenScreen(Context context) {
		super(context);
	}
	
	public PollenScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PollenScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
		createView();
	}

	private void createView() {
		plantListScreen = (PlantListScreen) findViewById(R.id.pollenListScreen);
		plantDetailScreen = (PlantDetailScreen)findViewById(R.id.pollenDetailsScreen);
		initialize();
	}

	private void initialize() {
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
		// Tab 3's stack from the shared map.
		stackedViews = appData.getStackedViewsMap().get(3);
		// Both children need the activity before the stack calls below are made on them.
		plantListScreen.setActivity(activity);
		plantDetailScreen.setActivity(activity);
		appData.removeTopViewFromStack(3, plantListScreen);
		appData.removeTopViewFromStack(3, plantDetailScreen);
	}

	@Override
	public void onClick(View v) {

	}

	public void tabChanged() {
		// An empty stack leaves the tab unchanged; otherwise the last element is the top, e.g.
		// with [list, detail] the detail screen is shown.
		if (stackedViews.size() > 0) {
			BasicView view = getStackedViews().get(stackedViews.size()-1);
			AppDebugLog.println("View in tabChanged of Pollen Screen : " + view + " : " + view.getParent());
			// addView rejects a child that still has a parent, so an attached view first goes
			// through removeTopViewFromStack.
			if (view.getParent() != null) {
				appData.removeTopViewFromStack(3, view);
			}
			addView(view);
			view.setView();
			// Keeps the shown view drawn above the other children of this layout.
			view.bringToFront();
		}
	}

	public ArrayList<BasicView> getStackedViews() {
		return stackedViews;
	}

	protected void orientationChanged() {
		AppDebugLog.println
				("stackedViews in orientationChanged of PollenScreen : " + stackedViews.size());
		// Nothing happens on an empty stack; otherwise the activity's orientationChanged runs
		// before the top view's.
		if (stackedViews.size() > 0) {
			BasicView view = getStackedViews().get(stackedViews.size() - 1);
			AppDebugLog.println
					("View in orientationChanged of PollenScreen :" + view + " : "
							+ appData.isLandscape(activity));
			activity.orientationChanged();
			view.orientationChanged();
		}
	}

}
