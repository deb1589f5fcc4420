package com.bralevel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.UserProfile;

import de.melvafen.Asthmahelfer.R;

/**
 * Edits gender, height, birth date and best peak flow of the active profile and shows the
 * predicted peak flow. Every change goes into the profile at once; it is stored in onPause, so
 * Back and finish keep the values.
 */
public class PeakFlowActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

	private ApplicationData appData;
	private UserProfile profile;

	private RadioGroup genderGroup;
	private EditText heightEditText, birthDateEditText, bestPeakFlowEditText;
	private TextView predictedValueText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appData = ApplicationData.getSharedInstance();
		profile = appData.getActiveUserProfile();
		// The peak flow field is shown only once a profile exists, so there is nothing to edit here.
		if (profile == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_peak_flow);

		genderGroup = (RadioGroup) findViewById(R.id.pf_genderGroup);
		heightEditText = (EditText) findViewById(R.id.pf_heightEditText);
		birthDateEditText = (EditText) findViewById(R.id.pf_birthDateEditText);
		bestPeakFlowEditText = (EditText) findViewById(R.id.pf_bestPeakFlowEditText);
		predictedValueText = (TextView) findViewById(R.id.pf_predictedValue);

		((RadioButton) findViewById(profile.isMale ? R.id.pf_radioMale : R.id.pf_radioFemale)).setChecked(true);
		heightEditText.setText(profile.getHeight());
		birthDateEditText.setText(profile.getBirthDate());
		bestPeakFlowEditText.setText(profile.getBestPeakFlow());
		showPredictedValue();

		// Listeners are set after the fields are filled, so filling them changes nothing.
		findViewById(R.id.pf_btnBack).setOnClickListener(this);
		genderGroup.setOnCheckedChangeListener(this);
		heightEditText.addTextChangedListener(this);
		birthDateEditText.addTextChangedListener(this);
		bestPeakFlowEditText.addTextChangedListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (profile != null) {
			AppDebugLog.println("Save profile in onPause of PeakFlowActivity : " + profile.getBestPeakFlow());
			appData.updateUserProfile(profile);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pf_btnBack) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		readFields();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		readFields();
	}

	private void readFields() {
		profile.isMale = genderGroup.getCheckedRadioButtonId() == R.id.pf_radioMale;
		profile.setHeight(heightEditText.getText().toString());
		profile.setBestPeakFlow(bestPeakFlowEditText.getText().toString());

		// setPeakFlowLimitValue parses the birth date, so only an empty or a readable date is taken.
		String birthDate = birthDateEditText.getText().toString();
		if (birthDate.length() == 0 || appData.getDateFromDateString("dd.MM.yyyy", birthDate) != null) {
			profile.setBirthDate(birthDate);
		}
		showPredictedValue();
	}

	private void showPredictedValue() {
		// Without height and birth date setPeakFlowLimitValue keeps an old value, so none is shown.
		if (profile.getHeight().length() > 0 && profile.getBirthDate().length() > 0) {
			appData.setPeakFlowLimitValue();
			long value = Math.round(appData.getPeakFlowLimitValue());
			predictedValueText.setText(value + " " + getResources().getString(R.string.lbl_peakflow_unit));
		} else {
			predictedValueText.setText("");
		}
	}
}
