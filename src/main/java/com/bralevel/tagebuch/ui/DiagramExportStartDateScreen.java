/*
 * Lets the user pick a start date and the output kinds, diagram, list or both, for a diary export,
 * then hands them to the end-date screen. setView, run when the screen becomes the stack top,
 * sorts the shared record list, presets the picker to the first record's date and clears both
 * checkboxes. The Next handler reads the checkbox tags, builds a dd.MM.yyyy string from the
 * picker, passes both to diagramExportEndDateScreen and pushes that screen onto the diary tab
 * stack.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.DiaryRecord;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DiagramExportStartDateScreen extends BasicView implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private DatePicker datePicker;
	private ImageView diagramCheckBox, listCheckBox;
	private ImageView btnNext;
	private ApplicationData appData;
	/**
	 * Reloaded on every setView, so its first entry follows the order DiaryRecord's compareTo
	 * defines.
	 */
	private ArrayList<DiaryRecord> dialryRecordList;
	private MainActivity activity;
	
	public DiagramExportStartDateScreen(Context context) {
		super(context);
	}

	public DiagramExportStartDateScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiagramExportStartDateScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Must run before setView or any click, because createView looks up the child views by id and
	 * initialize sets appData.
	 */
	public void setActivity(MainActivity activity)
	{
		this.activity = activity;
		createView();
	}
	
	private void createView()
	{
		diagramCheckBox = (ImageView)findViewById(R.id.diagramCheckBox);
		diagramCheckBox.setOnClickListener(this);
		listCheckBox = (ImageView)findViewById(R.id.listCheckBox);
		listCheckBox.setOnClickListener(this);
		datePicker = (DatePicker)findViewById(R.id.datePicker);
		btnNext = (ImageView)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		initialize();
	}
	
	private void initialize()
	{
		appData = ApplicationData.getSharedInstance();
		dialryRecordList = appData.getDiaryRecordList();
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void setView()
	{
		super.setView();
		dialryRecordList = appData.getDiaryRecordList();
		// The sort works on the list object getDiaryRecordList returns, and get(0) below needs at
		// least one record; an empty list throws IndexOutOfBoundsException.
		Collections.sort(dialryRecordList);
		Date dt = appData.getDateFromDateString("dd.MM.yyyy", dialryRecordList.get(0).getDate());
		if (dt != null){
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			// When parsing gives null, the picker keeps its current date; Calendar.MONTH and
			// DatePicker both count months from 0, so no shift is needed here, unlike in
			// nextClicked.
			datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		// Each tag holds its checkbox's state, "0" unchecked or "1" checked; resetting on every
		// display keeps an earlier choice from carrying over.
		diagramCheckBox.setTag("0");
		diagramCheckBox.setImageResource(R.drawable.checkbox_unchecked);
		listCheckBox.setTag("0");
		listCheckBox.setImageResource(R.drawable.checkbox_unchecked);		
	}


	private void nextClicked()
	{
		String strDiagramFlag = diagramCheckBox.getTag().toString();
		String strListFlag = listCheckBox.getTag().toString();
		// At least one output kind must be chosen; with both unchecked only the alert is shown and
		// the screen stays.
		if (strDiagramFlag.equals("0") && strListFlag.equals("0")) {
			appData.showUserAlert(activity, getResources().getString(R.string.btn_ok), getResources().getString(R.string.alert_title_select_option),getResources().getString(R.string.alert_msg_select_option));
		}else{
			DecimalFormat df = new DecimalFormat("00");
			// Day and month are zero-padded and the month shifted from 0-based, so day 5 with
			// month index 2 gives "05.03." followed by the year.
			String strSelectedDate = df.format(datePicker.getDayOfMonth()) + "." + df.format(datePicker.getMonth() + 1) + "." + datePicker.getYear();
			activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The flag string is the diagram tag, a semicolon and the list tag, e.g. "1;0" for
			// diagram only.
			activity.getTagebuchScreen().diagramExportEndDateScreen.setDiagramFlag(strDiagramFlag + ";" + strListFlag);
			activity.getTagebuchScreen().diagramExportEndDateScreen.setStartDate(strSelectedDate);
			// The end-date screen gets its flags and start date before the push, because
			// tabChanged calls its setView straight away.
			activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().diagramExportEndDateScreen);
			activity.getTagebuchScreen().tabChanged();
		}
	}
	
	private void diagramCheckBoxClicked(View view)
	{
		ImageView checkBox = (ImageView)view;
		// Toggles between the two tag states and swaps the image to match; nextClicked reads only
		// the tag.
		if (checkBox.getTag().toString().equalsIgnoreCase("0")){
			checkBox.setTag("1");
			checkBox.setImageResource(R.drawable.checkbox_checked);
		}else{
			checkBox.setTag("0");
			checkBox.setImageResource(R.drawable.checkbox_unchecked);
		}
	}
	
	private void listCheckBoxClicked(View view)
	{
		ImageView checkBox = (ImageView)view;
		if (checkBox.getTag().toString().equalsIgnoreCase("0")){
			checkBox.setTag("1");
			checkBox.setImageResource(R.drawable.checkbox_checked);
		}else{
			checkBox.setTag("0");
			checkBox.setImageResource(R.drawable.checkbox_unchecked);
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnNext:
				nextClicked();
				break;
			case R.id.diagramCheckBox:
				diagramCheckBoxClicked(v);
				break;
			case R.id.listCheckBox:
				listCheckBoxClicked(v);
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		AppDebugLog.println("In onDateSet : " + year + " : " + monthOfYear + " : " + dayOfMonth);
	}


}
