/*
 * A screen for choosing the date of a diary record, either for a new record or for an existing
 * one. setActivity must run first: it finds the date picker and the next button and fetches the
 * shared ApplicationData. setView then shows the date of the record given to setDiaryRecord, or
 * today if there is none. On next, an existing record gets the picked date, and so do its peak
 * flow and template result, which are then written back. Otherwise a new record is added to the
 * list, and the peak flow or template screen, chosen by isPeakFlowAdd, is pushed onto the Tagebuch
 * screen's view stack.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.DiaryRecord;
import com.bralevel.data.PeakFlow;
import com.bralevel.data.TemplateResult;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SetDiaryRecordDateScreen extends BasicView implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{
	private MainActivity activity;
	private DatePicker datePicker;
	private ImageView btnNext;
	private LayoutInflater inflater;
	private ApplicationData appData;
	private DiaryRecord diaryRecord;
	/**
	 * Only read when a new record is created: true sends the new record to the peak flow screen,
	 * false to the template screen.
	 */
	public boolean isPeakFlowAdd;

	/** By this constructor the object are instantiated / created programmatically */
	public SetDiaryRecordDateScreen(Context context)
	{
		super(context);
	}

	/** By this constructor the object are instantiated / created from xml */
	public SetDiaryRecordDateScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** By this constructor the object are instantiated / created from xml */
	public SetDiaryRecordDateScreen(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setActivity(MainActivity activity)
	{
		this.activity = activity;
		// createView looks up child views, and initialize needs the activity for the inflater, so
		// this call must come before setView or any click.
		createView();
	}

	private void createView()
	{
		datePicker = (DatePicker)findViewById(R.id.datePicker);
		btnNext = (ImageView)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		initialize();
	}

	private void initialize()
	{
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
	}

	@SuppressLint({"SetJavaScriptEnabled"})
	public void setView()
	{
		super.setView();
		Date currentDate = null;
		if (diaryRecord == null)
		{
			currentDate = Calendar.getInstance().getTime();
		}
		else
		{
			// Stored dates use "dd.MM.yyyy", the same format that createNewRecord and updateRecord
			// build. If this returns null, the picker keeps the date it already shows.
			currentDate = appData.getDateFromDateString("dd.MM.yyyy", diaryRecord.getDate());
		}
		
		// Show the record's date, or today for a new record, on the date picker
		if(currentDate != null)
		{
			final Calendar c = Calendar.getInstance();
			c.setTime(currentDate);
			// Calendar.MONTH and DatePicker months are both zero-based, so the month passes
			// through unchanged.
			datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}

	public DiaryRecord getDiaryRecord()
	{
		return diaryRecord;
	}

	public void setDiaryRecord(DiaryRecord diaryRecord)
	{
		this.diaryRecord = diaryRecord;
	}

	// Event handler for pressing next button
	private void nextClicked()
	{
		// Whether a record was set decides between editing an existing record and creating a new
		// one.
		if(diaryRecord != null)
		{
			updateRecord();
		}
		else
		{
			createNewRecord();
		}
	}

	private void createNewRecord() 
	{
		AppDebugLog.println("isPeakFlowAdd in createNewRecord : " + isPeakFlowAdd);
		
		// getMonth is zero-based, hence +1, and "00" pads to two digits: day 5 with month index 2
		// gives "05.03." followed by the year.
		String dateStr = new DecimalFormat("00").format(datePicker.getDayOfMonth()) + "." + new DecimalFormat("00").format(datePicker.getMonth() + 1) + "." + datePicker.getYear();

		// This local variable hides the field, so the field stays null and the next press of Next
		// still creates a record.
		DiaryRecord diaryRecord = new DiaryRecord();
		diaryRecord.setDate(dateStr);
		appData.getDiaryRecordList().add(diaryRecord);
		
		ArrayList<BasicView> stackedViews = activity.getTagebuchScreen().getStackedViews();
		// Takes the top view of the Tagebuch stack to removeTopViewFromStack, then appends the
		// next screen and calls tabChanged to show it.
		appData.removeTopViewFromStack(2, stackedViews.get(stackedViews.size() - 1));
		
		if(isPeakFlowAdd)
		{
			activity.getTagebuchScreen().setPeakFlowScreen.setDiaryRecord(diaryRecord);
			stackedViews.add(activity.getTagebuchScreen().setPeakFlowScreen);
		}
		else
		{
			activity.getTagebuchScreen().setTemplateScreen.setDiaryRecord(diaryRecord);
			stackedViews.add(activity.getTagebuchScreen().setTemplateScreen);
		}
		
		activity.getTagebuchScreen().tabChanged();
	}

	private void updateRecord()
	{
		String dateStr = new DecimalFormat("00").format(datePicker.getDayOfMonth()) + "." + new DecimalFormat("00").format(datePicker.getMonth() + 1) + "." + datePicker.getYear();
		// The linked peak flow and template result get the same date string, so they stay matched
		// to this record.
		diaryRecord.setDate(dateStr);
		AppDebugLog.println("DateStr in updateRecord : " + dateStr);
		
		PeakFlow peakFlow = diaryRecord.getPeakFlow();
		TemplateResult templateResult = diaryRecord.getTemplateResult();
		
		if(peakFlow != null)
		{
			peakFlow.setDate(dateStr);
			appData.updatePeakFlow(peakFlow);
		}
		
		if(templateResult != null)
		{
			templateResult.setDate(dateStr);
			appData.updateTemplateResult(templateResult);
		}
		
		ArrayList<BasicView> stackedViews = activity.getTagebuchScreen().getStackedViews();
		// Unlike createNewRecord, no view is pushed here; only the diary list is refreshed.
		appData.removeTopViewFromStack(2, stackedViews.get(stackedViews.size() - 1));
		
		activity.getTagebuchScreen().diaryScreen.updateListView();
	}

	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.btnNext:
			nextClicked();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	{
		// Only logs the values; both save paths read the date from datePicker, not from here.
		AppDebugLog.println("In onDateSet : " + year + " : " + monthOfYear + " : " + dayOfMonth);
	}
}
