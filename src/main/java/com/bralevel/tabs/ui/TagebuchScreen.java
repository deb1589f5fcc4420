/*
 * Hosts the diary tab's screens in one RelativeLayout and shows whichever screen is on top of the
 * tab's view stack. setActivity finds the nine child screens by id, gives each the activity and
 * passes each to ApplicationData.removeTopViewFromStack for stack key 2. Other screens push onto
 * the shared stack through getStackedViews and then call tabChanged, which attaches the last
 * entry, calls its setView and brings it to the front.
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
import com.bralevel.tagebuch.ui.DiagramExportEndDateScreen;
import com.bralevel.tagebuch.ui.DiagramExportStartDateScreen;
import com.bralevel.tagebuch.ui.DiaryRecordDiagramScreen;
import com.bralevel.tagebuch.ui.DiaryScreen;
import com.bralevel.tagebuch.ui.PeakFlowInfoScreen;
import com.bralevel.tagebuch.ui.SetDiaryRecordDateScreen;
import com.bralevel.tagebuch.ui.SetPeakFlowScreen;
import com.bralevel.tagebuch.ui.SetTemplateScreen;
import com.bralevel.tagebuch.ui.TemplateListScreen;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;

/**
 *This will act as a container for all views of the diary tab so that it become easy to work with views
 */


public class TagebuchScreen extends RelativeLayout implements View.OnClickListener {
	
	private MainActivity activity;
	private ApplicationData appData;
	/**
	 * Public so screens can reach their siblings through the activity's TagebuchScreen, as the
	 * export start screen does with diagramExportEndDateScreen; all stay null until setActivity
	 * runs.
	 */
	public DiaryRecordDiagramScreen diaryRecordDiagramScreen;
	public SetDiaryRecordDateScreen setDiaryRecordDateScreen;
	public DiaryScreen diaryScreen;
	public TemplateListScreen templateListScreen;
	public PeakFlowInfoScreen peakFlowInfoScreen;
	public SetTemplateScreen setTemplateScreen;
	public SetPeakFlowScreen setPeakFlowScreen;
	public DiagramExportStartDateScreen diagramExportStartDateScreen;
	public DiagramExportEndDateScreen diagramExportEndDateScreen;
	
	/**
	 * Same list instance as the one stored under key 2 in ApplicationData, so pushes made through
	 * getStackedViews change the shared stack; null before setActivity.
	 */
	private ArrayList<BasicView> stackedViews;
	private LayoutInflater inflater;
	
	/**
	 * The constructors only build the layout; wiring waits for setActivity, because it needs the
	 * children and the activity.
	 */
	public TagebuchScreen(Context context) {
		super(context);
		
	}

	public TagebuchScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public TagebuchScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	/**
	 * Must be called after the layout's children exist, since createView finds them by id and
	 * initialize dereferences every one; a missing id leaves a null field and fails there.
	 */
	public void setActivity(MainActivity activity)
	{
		this.activity = activity;
		createView();
	}
	
	private void createView()
	{
		// Create views
		peakFlowInfoScreen = (PeakFlowInfoScreen)findViewById(R.id.peakFlowInfoScreen);
		// Several ids differ from the field names; each cast throws ClassCastException if the
		// layout element under that id is of another class.
		diaryRecordDiagramScreen = (DiaryRecordDiagramScreen)findViewById(R.id.peakFlowDiagramScreen);
		setTemplateScreen = (SetTemplateScreen)findViewById(R.id.peakFlowEventScreen);
		diaryScreen = (DiaryScreen)findViewById(R.id.diaryScreen);
		setPeakFlowScreen = (SetPeakFlowScreen)findViewById(R.id.setPeakFlowScreen);
		templateListScreen = (TemplateListScreen)findViewById(R.id.templateListScreen);
		setDiaryRecordDateScreen = (SetDiaryRecordDateScreen)findViewById(R.id.setDateScreen);
		diagramExportStartDateScreen = (DiagramExportStartDateScreen)findViewById(R.id.diagramExportStartDateScreen);
		diagramExportEndDateScreen = (DiagramExportEndDateScreen)findViewById(R.id.diagramExportEndDateScreen);
		
		initialize();
	}
	
	private void initialize()
	{
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
		// Index 2 is the view stack of the diary tab
		stackedViews = appData.getStackedViewsMap().get(2);
		
		peakFlowInfoScreen.setActivity(activity);
		diaryRecordDiagramScreen.setActivity(activity);
		setTemplateScreen.setActivity(activity);
		diaryScreen.setActivity(activity);
		setPeakFlowScreen.setActivity(activity);
		templateListScreen.setActivity(activity);
		setDiaryRecordDateScreen.setActivity(activity);
		diagramExportStartDateScreen.setActivity(activity);
		diagramExportEndDateScreen.setActivity(activity);
		
		appData.removeTopViewFromStack(2, setDiaryRecordDateScreen);
		appData.removeTopViewFromStack(2, templateListScreen);
		appData.removeTopViewFromStack(2, setPeakFlowScreen);
		appData.removeTopViewFromStack(2, diaryRecordDiagramScreen);
		appData.removeTopViewFromStack(2, setTemplateScreen);
		appData.removeTopViewFromStack(2, diaryScreen);
		appData.removeTopViewFromStack(2, peakFlowInfoScreen);
		appData.removeTopViewFromStack(2, diagramExportStartDateScreen);
		appData.removeTopViewFromStack(2, diagramExportEndDateScreen);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
	/*
	 *  This is called whenever one Tab is changed. We will check if there is any change in No of screens and 
	 *  accordingly will add/remove views
	 */
	public void tabChanged()
	{
		// An empty stack leaves the container unchanged; calling this before setActivity throws
		// NullPointerException because stackedViews is still null.
		if(stackedViews.size() > 0){
			// The last list element is the top, so with three entries this reads index 2.
			BasicView newTopView = getStackedViews().get(stackedViews.size() - 1);
			AppDebugLog.println("View in tabChanged of Tagebuch Screen : " + newTopView + " : " + newTopView.getParent());
			// Check for top view of stack if it is already added to the container
			if(newTopView.getParent() != null)
				appData.removeTopViewFromStack(2, newTopView);	// Remove top view of view stack from container
			
			// Add new view...
			addView(newTopView);
			// Call Show view for new view...
			newTopView.setView();
			// Brought forward after setView so the new top draws over screens still attached to
			// this layout; addView above throws IllegalStateException if the view still has a
			// parent, so the detach step must come first.
			newTopView.bringToFront();
		}
	}
	
	public ArrayList<BasicView> getStackedViews()
	{
		return stackedViews;
	}

}
