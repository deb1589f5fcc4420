/*
 * A screen for entering a three-digit peak flow value on three wheels: 0–8 for the first digit and
 * 0–9 for each of the others, with change listeners that keep the value at or below 850.
 * setActivity must run before setView. setView first resets the wheels to "000", loads the stored
 * value if there is one, and attaches the listeners. The listeners keep the selection fields and
 * the three labels in step with the wheels. Save joins the three digits and rejects "000".
 * Otherwise it either updates the existing PeakFlow or inserts a new one on the record for the
 * given date, or on a record for today. It then swaps the top view on the Tagebuch stack for the
 * diary screen.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.DiaryRecord;
import com.bralevel.data.PeakFlow;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;
import java.util.Calendar;

import wheel.widget.OnWheelChangedListener;
import wheel.widget.WheelView;
import wheel.widget.adapters.ArrayWheelAdapter;

public class SetPeakFlowScreen extends BasicView implements View.OnClickListener
{
	private MainActivity activity;
	private LayoutInflater inflater;
	private Button btnSave;
	private ApplicationData appData;
	/**
	 * True only when setView found a non-empty stored value; Save then updates that PeakFlow
	 * instead of inserting a new one.
	 */
	private boolean isUpdate;
	private DiaryRecord diaryRecord;
	private WheelView firstPicker;
	private WheelView secondPicker;
	private WheelView thirdPicker;
	private Integer[] firstPickerDigits;
	private Integer[] digits;
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	/**
	 * The digit currently on each wheel; saveBtnClicked joins them in order, so 4, 2, 0 gives
	 * "420".
	 */
	private int firstSelection = 0;
	private int secondSelection = 0;
	private int thirdSelection = 0;

	/** By this constructor the object are instantiated / created programmatically */
	public SetPeakFlowScreen(Context context)
	{
		super(context);
	}

	/** By this constructor the object are instantiated / created from xml */
	public SetPeakFlowScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** By this constructor the object are instantiated / created from xml */
	public SetPeakFlowScreen(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setActivity(MainActivity activity)
	{
		this.activity = activity;
		createView();
	}

	private void createView()
	{
		btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		firstText = (TextView)findViewById(R.id.lbl1);
		secondText = (TextView)findViewById(R.id.lbl2);
		thirdText = (TextView)findViewById(R.id.lbl3);
		
		firstPicker = (WheelView)findViewById(R.id.firstPicker);
		secondPicker = (WheelView)findViewById(R.id.secondPicker);
		thirdPicker = (WheelView)findViewById(R.id.thirdPicker);
		initialize();
	}

	private void initialize()
	{
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();

		// The first wheel stops at 8, so the highest value a user can reach is 8xx; the listeners
		// in setView lower the limit further to 850.
		firstPickerDigits = new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		digits = new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		
		ArrayWheelAdapter<Integer> firstPickerAdapter = new ArrayWheelAdapter<Integer>(activity, firstPickerDigits);
		ArrayWheelAdapter<Integer> digitAdapter = new ArrayWheelAdapter<Integer>(activity, digits);
		
		firstPickerAdapter.setItemResource(R.layout.picker_item);
		firstPickerAdapter.setItemTextResource(R.id.text);
		digitAdapter.setItemResource(R.layout.picker_item);
		digitAdapter.setItemTextResource(R.id.text);
		
		// Setting adapters to three pickers
		firstPicker.setViewAdapter(firstPickerAdapter);
		firstPicker.setCurrentItem(0);
		secondPicker.setViewAdapter(digitAdapter);
		secondPicker.setCurrentItem(0);
		// The second and third wheels share one adapter, since both offer the same digits 0–9.
		thirdPicker.setViewAdapter(digitAdapter);
		thirdPicker.setCurrentItem(0);
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	public void setView()
	{
		super.setView();
		isUpdate = false;
		// Resetting before loading means a screen reused for a new record shows no leftover value.
		setDetails("000");
		
		AppDebugLog.println("diaryRecord In setView of SetPeakFlowScreen : " + diaryRecord);
		if (diaryRecord != null && diaryRecord.getPeakFlow() != null)
		{
			String peakFlowValue = diaryRecord.getPeakFlow().getPeakFlowValue();
			
			// An empty stored value counts as no value, so isUpdate stays false and Save inserts a
			// new PeakFlow.
			if (peakFlowValue.length() > 0)
			{
				isUpdate = true;
				setDetails(peakFlowValue);
			}
		}

		firstPicker.addChangingListener(new OnWheelChangedListener() 
		{	  
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				firstSelection = firstPickerDigits[newValue];
				
				// Keeps the value at or below 850. Turning the first wheel to 8 while the second
				// shows 6–9 (for example 860), or while it shows 5 with the third above 0 (for
				// example 853), moves the wheels to 8, 5, 0.
				if (firstSelection == 8 && secondSelection > 5) 
				{
					resetPickers();
				}
				
				if (firstSelection == 8 && secondSelection == 5 && thirdSelection > 0) 
				{
					resetPickers();
				}
				
				setSelection();
			}
		});
		
		secondPicker.addChangingListener(new OnWheelChangedListener() 
		{	  
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				secondSelection = digits[newValue];
				
				// Uses >= 5, so choosing 5 after an 8 also sets the third wheel back to 0, and
				// 8-5-x becomes 850.
				if (firstSelection == 8 && secondSelection >= 5) 
				{
					resetPickers();
				}
				
				setSelection();
			}
		});
		
		thirdPicker.addChangingListener(new OnWheelChangedListener() 
		{	  
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				thirdSelection = digits[newValue];
				
				// newValue is the wheel index, which equals the digit, since digits counts up from
				// 0.
				if (firstSelection == 8 && secondSelection >= 5 && newValue > 0) 
				{
					thirdPicker.setCurrentItem(0);
				}
				
				setSelection();
			}
		});
	}

	public DiaryRecord getDiaryRecord()
	{
		return diaryRecord;
	}

	public void setDiaryRecord(DiaryRecord diaryRecord)
	{
		this.diaryRecord = diaryRecord;
	}
	
	/**
	 * Moves only the second and third wheels, to 5 and 0; the first wheel keeps its 8, which gives
	 * 850.
	 */
	private void resetPickers() 
	{
		secondPicker.setCurrentItem(5);
		thirdPicker.setCurrentItem(0);
	}
	
	private void setSelection() 
	{
		String first = Integer.toString(firstSelection);
		String second = Integer.toString(secondSelection);
		String third = Integer.toString(thirdSelection);
		
		firstText.setText(first);
		secondText.setText(second);
		thirdText.setText(third);
	}
	
	private void setDetails(String peakFlowValue) 
	{
		// Expects at least three characters, each a digit. A shorter string throws
		// StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException in
		// parseInt below.
		String first = Character.toString(peakFlowValue.charAt(0));
		String second = Character.toString(peakFlowValue.charAt(1));
		String third = Character.toString(peakFlowValue.charAt(2));
		
		firstText.setText(first);
		secondText.setText(second);
		thirdText.setText(third);
		
		// The selections follow the wheels, so Save stores the value shown.
		firstSelection = Integer.parseInt(first);
		secondSelection = Integer.parseInt(second);
		thirdSelection = Integer.parseInt(third);
		
		// Setting current item of pickers
		firstPicker.setCurrentItem(Integer.parseInt(first));
		secondPicker.setCurrentItem(Integer.parseInt(second));
		thirdPicker.setCurrentItem(Integer.parseInt(third));
	}
	
	private void setPeakFlowRecord(String peakFlowValue)
	{
		AppDebugLog.println("peakFlowValue & isUpdate & diaryRecord In setPeakFlowRecord of setPeakFlowScreen : " + peakFlowValue + " : " + isUpdate + " : " + diaryRecord);
		
		if(isUpdate)
		{
			updateRecord(peakFlowValue);
		}
		else
		{
			String dateStr = null;
			
			if(diaryRecord != null)
			{
				dateStr = diaryRecord.getDate();
			}
			else
			{
				// With no record given, the record is looked up by today's date string; if that
				// lookup returns null, a new record is created below.
				dateStr = appData.getDateStringFromDate("dd.MM.yyyy", Calendar.getInstance().getTime());
				diaryRecord = appData.getDiaryRecordForEmptyPeakFlow(dateStr);
			}
			
			AppDebugLog.println("dateStr in setPeakFlowRecord : " + dateStr);
			AppDebugLog.println("diaryRecord in setPeakFlowRecord : " + diaryRecord);
			
			// Covers both a missing record and a failed lookup: a fresh record with the same date
			// string is added to the list.
			if(diaryRecord == null)
			{
				diaryRecord = new DiaryRecord();
				diaryRecord.setDate(dateStr);
				appData.getDiaryRecordList().add(diaryRecord);
			}
			
			PeakFlow peakFlow = new PeakFlow();
			peakFlow.setDate(dateStr);
			peakFlow.setPeakFlowValue(peakFlowValue);
			appData.insertPeakFlow(peakFlow);
			
			// Links the inserted PeakFlow to the record in memory, so a later setView finds it and
			// switches to update mode.
			diaryRecord.setPeakFlow(peakFlow);
		}
	}
	
	private void updateRecord(String peakFlowValue) 
	{
		// Reached only when isUpdate is true, which setView sets only after it has read this
		// record's PeakFlow, so the PeakFlow is not null here.
		PeakFlow peakFlow = diaryRecord.getPeakFlow();
		peakFlow.setPeakFlowValue(peakFlowValue);
		appData.updatePeakFlow(peakFlow);
		
		activity.getTagebuchScreen().diaryScreen.updateListView();
	}

	private void saveBtnClicked()
	{
		String peakFlowValue = Integer.toString(firstSelection) + Integer.toString(secondSelection) + Integer.toString(thirdSelection);
		AppDebugLog.println("peakFlowValue in saveBtnClicked : " + peakFlowValue);
		
		// "000" means no wheel was moved off zero; the user gets an alert and the screen stays
		// open.
		if (peakFlowValue.equalsIgnoreCase("000"))
		{
			appData.showUserAlert(activity, getResources().getString(R.string.btn_ok), getResources().getString(R.string.alert_title_note), getResources().getString(R.string.alert_msg_invalid_peakflow));
		}
		else
		{
			setPeakFlowRecord(peakFlowValue);
			ArrayList<BasicView> stackedViews = activity.getTagebuchScreen().getStackedViews();
			// Swaps the top of the Tagebuch stack for the diary screen, then refreshes its list so
			// the new or changed value appears.
			appData.removeTopViewFromStack(2, stackedViews.get(stackedViews.size() - 1));
			stackedViews.add(activity.getTagebuchScreen().diaryScreen);
			activity.getTagebuchScreen().diaryScreen.updateListView();
		}
	}

	public void onClick(View v)
	{
		int id = v.getId();

		switch (id)
		{
			case R.id.btnSave:
				saveBtnClicked();
				break;

			default:
				break;
		}
	}
}
