/*
 * Lets the user edit the text of the medicine reminder. setActivity must run first: it finds the
 * edit field and save button inside this view, gets the shared ApplicationData and registers this
 * view as the click listener. setView then fills the field with the stored message, and the save
 * button writes the field's text back and confirms it with an info dialog.
 */
package com.bralevel.erinnerung.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

public class ErinnerungTextScreen extends BasicView implements View.OnClickListener {

	private MainActivity 	activity;
	private LayoutInflater  inflater;


	private Button    btnSave;
	private EditText  msgEditText;

	// Instance of Global App data
	private ApplicationData appData ;




	public ErinnerungTextScreen(Context context) {
		super(context);
	}
	public ErinnerungTextScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ErinnerungTextScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Must be called before setView, because setView reads appData and msgEditText, and only this
	 * call path assigns them.
	 */
	public void setActivity(MainActivity activity) {
		this.activity = activity;
		createView();
	}

	private void createView() {
		// Both lookups search this view's own children, so the layout must already be inside this
		// view when setActivity runs.
		msgEditText = (EditText) findViewById(R.id.textContainer);
		btnSave = (Button) 				 findViewById(R.id.btnSave);
		initialize();
	}
	
	private void initialize() {
		inflater = LayoutInflater.from(activity);
		appData  = ApplicationData.getSharedInstance();

		btnSave.setOnClickListener(this);
	}
	
	@Override
	public void setView(){
		super.setView();
		msgEditText.setText(appData.getMedicineAlarmMessage());
	}
	
	/**
	 * The text is stored before the dialog appears, so it is saved even if the dialog is
	 * dismissed; the OK button only closes the dialog.
	 */
	private void saveClicked(){		
		appData.setMedicineAlarmMessage(msgEditText.getText().toString());
		new AlertDialog.Builder(activity)
		.setTitle(getResources().getString(R.string.alert_title_info))
		.setMessage(getResources().getString(R.string.alert_msg_medicine_setting_saved))
		.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		// Only the save button is handled; clicks with any other id fall through the switch and do
		// nothing.
		switch(v.getId()){
		case R.id.btnSave:
			saveClicked();
			break;

		}
	}
}
