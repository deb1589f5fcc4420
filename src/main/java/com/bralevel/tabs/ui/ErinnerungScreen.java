/*
 * Hosts the four reminder sub-screens of tab 4 and shows whichever one is last in entry 4 of
 * appData's shared stacked-views map. setActivity must be called once the layout's children exist.
 * It looks up the sub-screens, hands each one the activity, and passes each to
 * appData.removeTopViewFromStack under key 4. MainActivity.showTab calls tabChanged when tab 4 is
 * selected, and tabChanged re-adds the last list entry to this layout. The list is held by
 * reference, so entries MainActivity adds through getStackedViews land in the same stack that its
 * back handling reads.
 */
package com.bralevel.tabs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.erinnerung.ui.AddMedicalScreen;
import com.bralevel.erinnerung.ui.ErinnerungTextScreen;
import com.bralevel.erinnerung.ui.ErinnerungTimeScreen;
import com.bralevel.erinnerung.ui.MedicalListScreen;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;

/**
 * UI screens for classes in Erinnerung package.
 */
public class ErinnerungScreen extends RelativeLayout {

	private MainActivity activity;
	/**Reference of ApplicationData class(used to manage application wide data).*/
	private ApplicationData appData;
	public MedicalListScreen medicalListScreen;
	public AddMedicalScreen addMedicalScreen;
	public ErinnerungTextScreen erinnerungTextScreen;
	public ErinnerungTimeScreen erinnerungTimeScreen;

	private LayoutInflater inflater;
	/**
	 * Same list object as entry 4 of appData's stacked-views map, so changes made through either
	 * reference are seen by both.
	 */
	private ArrayList<BasicView> stackedViews;


	public ErinnerungScreen(Context context) {
		super(context);
	}

	public ErinnerungScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ErinnerungScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(MainActivity _activity) {
		activity = _activity;
		createView();
	}

	/**
	 * Must run after the layout's children are inflated, since findViewById only finds existing
	 * descendants. initialize then relies on all four fields being set.
	 */
	private void createView() {
		medicalListScreen = (MedicalListScreen) findViewById(R.id.medicalListScreen);
		addMedicalScreen = (AddMedicalScreen) findViewById(R.id.addMedicalScreen);
		erinnerungTextScreen = (ErinnerungTextScreen) findViewById(R.id.erinnerungTextScreen);
		erinnerungTimeScreen = (ErinnerungTimeScreen) findViewById(R.id.erinnerungTimeScreen);
		initialize();
	}

	private void initialize() {
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
		stackedViews = appData.getStackedViewsMap().get(4);
		medicalListScreen.setActivity(activity);	
		addMedicalScreen.setActivity(activity);
		erinnerungTextScreen.setActivity(activity);
		erinnerungTimeScreen.setActivity(activity);
		appData.removeTopViewFromStack(4,medicalListScreen);
		appData.removeTopViewFromStack(4,addMedicalScreen);
		appData.removeTopViewFromStack(4,erinnerungTextScreen);  
		appData.removeTopViewFromStack(4,erinnerungTimeScreen);  
	}

	/**
	 ** Method to show the top view of this tab's stack when the tab is selected
	 */
	public void tabChanged() {
		if(stackedViews.size() > 0){
			BasicView view = getStackedViews().get(stackedViews.size()-1);
			AppDebugLog.println("View in tabChanged of Erinnerung Screen : "+ view+" : "+view.getParent());
			// addView throws IllegalStateException for a view that already has a parent, so such a
			// view is first passed to removeTopViewFromStack. The local reference keeps the same
			// view for the re-add.
			if(view.getParent() != null)
				appData.removeTopViewFromStack(4,view);
			view.setView();
			view.bringToFront();
			addView(view);
		}
	}
	public ArrayList<BasicView> getStackedViews(){
		return stackedViews; 
	}


}
