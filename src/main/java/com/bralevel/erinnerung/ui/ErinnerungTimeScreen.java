/*
 * Edits the three daily medicine reminders, morning, noon and evening, with ids 1 to 3. Each
 * reminder has a time label, an image button that opens one shared 24-hour time picker, and an
 * on/off image whose state is kept in its tag as "1" or "0". setActivity wires up the views and
 * listeners. setView loads the three MedicineAlarm objects and shows their values. Edits stay in
 * the labels and tags until save, which copies them into the alarms, stores them in
 * ApplicationData, rebuilds all alarms and then refreshes the medication list.
 */
package com.bralevel.erinnerung.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.MedicineAlarm;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ErinnerungTimeScreen extends BasicView implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

	private MainActivity 	activity;
	private LayoutInflater  inflater;

	/**
	 * -1 means no alarm slot is selected; onClick sets one of the alarm constants below and
	 * onTimeSet resets it to -1.
	 */
	private int	currentAlarmType = -1;

	/**
	 * These values are both the ids passed to getMedicineAlarmFromId and the values
	 * currentAlarmType holds, which onTimeSet uses to pick the label.
	 */
	private final int MORNING_ALARM  = 1;
	private final int NOON_ALARM     = 2;
	private final int EVENING_ALARM  = 3;
	private final int timePickerId   = 2;

	// Buttons for alarm Selection
	private ImageView btnMorningTime;
	private ImageView btnNoonTime; 
	private ImageView btnEveningTime;

	// Text view for alarm time
	private TextView morningTimeText;
	private TextView noonTimeText;
	private TextView eveningTimeText;

	// Buttons for checking of alarm status
	private ImageView btnActiveMorningAlarm;
	private ImageView btnActiveNoonAlarm;
	private ImageView btnActiveEveningAlarm;

	// Save Button
	private Button    btnSave;

	// For time picker dialog
	private TimePickerDialog timePicker;
	private Calendar calendar;

	// Instance of Global App data
	private ApplicationData appData ;

	// Medicine alarms
	private MedicineAlarm morningAlarm,noonAlarm,eveningAlarm;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");

	public ErinnerungTimeScreen(Context context) {
		super(context);
	}
	public ErinnerungTimeScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ErinnerungTimeScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Call this before setView: setView uses appData and the view fields, which only createView
	 * and initialize assign.
	 */
	public void setActivity(MainActivity activity) {
		this.activity = activity;
		createView();
	}

	private void createView() {
		btnMorningTime = (ImageView) findViewById(R.id.btnMorgens);
		btnNoonTime    = (ImageView) findViewById(R.id.btnMittags);
		btnEveningTime = (ImageView) findViewById(R.id.btnAbends);

		morningTimeText = (TextView) findViewById(R.id.lblMorgensTime);
		noonTimeText    = (TextView) findViewById(R.id.lblMitagsTime);
		eveningTimeText = (TextView) findViewById(R.id.lblAbendsTime);

		btnActiveMorningAlarm = (ImageView) findViewById(R.id.btnActiveMorgens);
		btnActiveNoonAlarm    = (ImageView) findViewById(R.id.btnActiveMittags);
		btnActiveEveningAlarm = (ImageView) findViewById(R.id.btnActiveAbends);

		btnSave = (Button) 				 	findViewById(R.id.btnSave);
		initialize();
	}
	
	private void initialize() {
		inflater = LayoutInflater.from(activity);
		appData  = ApplicationData.getSharedInstance();

		btnMorningTime.setOnClickListener(this);
		btnNoonTime.setOnClickListener(this);
		btnEveningTime.setOnClickListener(this);

		btnActiveMorningAlarm.setOnClickListener(this);
		btnActiveNoonAlarm.setOnClickListener(this);
		btnActiveEveningAlarm.setOnClickListener(this);

		btnSave.setOnClickListener(this);
	}
	
	/**
	 * The three alarms are loaded first because setAlarmTimes and setAlarmStatus read them. The
	 * picker needs activity, which setActivity has already set.
	 */
	@Override
	public void setView(){
		super.setView();
		morningAlarm = appData.getMedicineAlarmFromId(MORNING_ALARM);
		noonAlarm    = appData.getMedicineAlarmFromId(NOON_ALARM);
		eveningAlarm = appData.getMedicineAlarmFromId(EVENING_ALARM);
		setAlarmTimes();
		setAlarmStatus();
		initializePickers();
	}

	/**
	 * Each label reads "<time> Uhr". saveAlarmDetails takes the text before the first space, so
	 * the stored time must contain no space.
	 */
	private void setAlarmTimes() {
		AppDebugLog.println("Alarm Times : "+morningAlarm.getAlarmTime()+" Uhr" + " : " + noonAlarm.getAlarmTime()+" Uhr" + " : " + eveningAlarm.getAlarmTime()+" Uhr");
		morningTimeText.setText(morningAlarm.getAlarmTime()+" Uhr");
		noonTimeText.setText(noonAlarm.getAlarmTime()+" Uhr");
		eveningTimeText.setText(eveningAlarm.getAlarmTime()+" Uhr");
	}
	
	/**
	 * The tag mirrors the drawable. saveAlarmDetails reads only the tag, so the two must be
	 * updated together.
	 */
	private void setAlarmStatus(){
		if(morningAlarm.isEnable()){
			btnActiveMorningAlarm.setImageDrawable(getResources().getDrawable(R.drawable.icocheckon));
			btnActiveMorningAlarm.setTag("1");
		}
		else{
			btnActiveMorningAlarm.setImageDrawable(getResources().getDrawable(R.drawable.icocheckoff));
			btnActiveMorningAlarm.setTag("0");
		}
		if(noonAlarm.isEnable()){
			btnActiveNoonAlarm.setImageDrawable(getResources().getDrawable(R.drawable.icocheckon));
			btnActiveNoonAlarm.setTag("1");
		}
		else{
			btnActiveNoonAlarm.setImageDrawable(getResources().getDrawable(R.drawable.icocheckoff));
			btnActiveNoonAlarm.setTag("0");
		}
		if(eveningAlarm.isEnable()){
			btnActiveEveningAlarm.setImageDrawable(getResources().getDrawable(R.drawable.icocheckon));
			btnActiveEveningAlarm.setTag("1");
		}
		else{
			btnActiveEveningAlarm.setImageDrawable(getResources().getDrawable(R.drawable.icocheckoff));
			btnActiveEveningAlarm.setTag("0");
		}
	}

	/**
	 * The dialog is built only once and then reused. Its starting hour and minute come from the
	 * clock at the first setView, not from the stored time of the chosen slot.
	 */
	private void initializePickers(){
		calendar = Calendar.getInstance();
		if(timePicker==null)
			timePicker   = new TimePickerDialog(activity, this, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), true);
	}

	/**
	 * onClick sets currentAlarmType before calling this, so the guard stops the picker from
	 * opening when no slot has been chosen.
	 */
	private void showTimeDialog(){
		if(currentAlarmType!=-1)
			timePicker.show();
	}

	/**
	 * Tag "1" becomes "0" with the off icon; any other tag value becomes "1" with the on icon.
	 */
	private void activeAlarmClicked(View view){
		ImageView btnActive = (ImageView) view;
		if(btnActive.getTag().toString().equalsIgnoreCase("1")){
			btnActive.setTag("0");
			btnActive.setImageDrawable(getResources().getDrawable(R.drawable.icocheckoff));
		}
		else{
			btnActive.setTag("1");
			btnActive.setImageDrawable(getResources().getDrawable(R.drawable.icocheckon));
		}
	}

	/**
	 * The time is read back from the label, not from the picker. For example, "8:5 Uhr" is stored
	 * as "8:5". Each alarm is updated in ApplicationData straight after its fields are set.
	 */
	private void saveAlarmDetails(){
		morningAlarm.setAlarmTime(morningTimeText.getText().toString().split(" ")[0]);
		if(btnActiveMorningAlarm.getTag().toString().equals("1")){
			morningAlarm.setEnable(true);
		}
		else{
			morningAlarm.setEnable(false);
		}
		appData.updateMedicineAlarm(morningAlarm);

		noonAlarm.setAlarmTime(noonTimeText.getText().toString().split(" ")[0]);
		if(btnActiveNoonAlarm.getTag().toString().equals("1")){
			noonAlarm.setEnable(true);
		}
		else{
			noonAlarm.setEnable(false);
		}
		appData.updateMedicineAlarm(noonAlarm);

		eveningAlarm.setAlarmTime(eveningTimeText.getText().toString().split(" ")[0]);
		if(btnActiveEveningAlarm.getTag().toString().equals("1")){
			eveningAlarm.setEnable(true);
		}
		else{
			eveningAlarm.setEnable(false);
		}
		appData.updateMedicineAlarm(eveningAlarm);
	}

	/**
	 * All three updates reach ApplicationData before removeAllMedicineAlarms and
	 * createMedicineAlarms run.
	 */
	private void saveClicked(){
		saveAlarmDetails();
		appData.removeAllMedicineAlarms();
		appData.createMedicineAlarms();
		new AlertDialog.Builder(activity)
		.setTitle(getResources().getString(R.string.alert_title_info))
		.setMessage(getResources().getString(R.string.alert_msg_medicine_setting_saved))
		.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The medication list is refreshed only when OK is pressed, not when the dialog is
				// first shown.
				activity.getErinnerungScreen().medicalListScreen.setView();
				dialog.cancel();
			}
		}).show();		
	}

	@Override
	public void onClick(View v) {
		// Slot buttons record which alarm the picker is for before they open it. Toggle buttons
		// pass the clicked view itself, so one handler serves all three.
		switch(v.getId()){
		case R.id.btnSave:
			saveClicked();
			break;
		case R.id.btnMorgens:
			currentAlarmType = MORNING_ALARM;
			// Set Time Here
			showTimeDialog();
			break;
		case R.id.btnMittags:
			currentAlarmType = NOON_ALARM;
			// Set Time Here
			showTimeDialog();
			break;
		case R.id.btnAbends:
			currentAlarmType = EVENING_ALARM;
			// Set Time Here
			showTimeDialog();
			break;
		case R.id.btnActiveMorgens:
			// Made Morning Alarm Activate and deactivate
			activeAlarmClicked(v);
			break;
		case R.id.btnActiveMittags:
			// Made Noon Alarm Activate and deactivate
			activeAlarmClicked(v);
			break;
		case R.id.btnActiveAbends:
			// Made Evening Alarm Activate and deactivate
			activeAlarmClicked(v);
			break;
		}
	}
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Neither hour nor minute is zero-padded. For example, hour 8 and minute 5 give "8:5 Uhr",
		// which is different from the "hh:mm" pattern of timeFormat.
		String timeStr = Integer.toString(hourOfDay)+":"+Integer.toString(minute)+" Uhr";
		AppDebugLog.println("Selected Time in onTimeSet : "+timeStr);
		switch(currentAlarmType){
		case MORNING_ALARM:
			morningTimeText.setText(timeStr);
			break;
		case NOON_ALARM:
			noonTimeText.setText(timeStr);
			break;
		case EVENING_ALARM:
			eveningTimeText.setText(timeStr);
		}
		// Resetting to -1 means a later picker result without a new slot choice matches no case
		// and leaves every label unchanged.
		currentAlarmType = -1;
	}
}
