/*
 * A lazily created singleton that holds the app's shared state. On first access it builds empty
 * in-memory lists, has each SQLite reader read its table, and splits medicines into morning, noon
 * and evening lists. Insert and delete calls go to the matching reader on dbManager.myDataBase and
 * keep the lists in step: inserts are added only when the result is above zero. Medicine reminders
 * are scheduled a week at a time with AlarmManager. A notification counter and a last-alarm date
 * are kept in default SharedPreferences, and each alarm's ids are kept on its MedicineAlarm. Diary
 * records pair peak flows with template results by date and fill the gaps with empty days.
 */
package com.bralevel.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.custom.MedicineNotificationService;
import com.bralevel.database.DataBaseHelper;
import com.bralevel.database.FavoritePollenSQLiteReader;
import com.bralevel.database.MedicineAlarmSQLiteReader;
import com.bralevel.database.MedicineSQLiteReader;
import com.bralevel.database.PeakFlowSQLiteReader;
import com.bralevel.database.PollenDetailSQLiteReader;
import com.bralevel.database.TemplateResultSQLiteReader;
import com.bralevel.database.TemplateSQLiteReader;
import com.bralevel.database.UserProfileSQLiteReader;
import com.miteria.http.ConnectionDetector;

import de.melvafen.Asthmahelfer.AsthmaPlus;
import de.melvafen.Asthmahelfer.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class ApplicationData {

	/**
	 * The one instance, assigned only inside getSharedInstance and never replaced afterwards.
	 */
	private static ApplicationData sharedInstance;

	private Context appContext;

	/**
	 * Views per tab index. setInitialiStackedViewMap puts an empty list under each key from 1 to
	 * 5, so lookups with any other key return null.
	 */
	private HashMap<Integer, ArrayList<BasicView>> stackedViewsMap;

	private WeatherDetail weatherDetail;

	private Pollen currentPollen;

	private ConnectionDetector connectionDetector;

	private DataBaseHelper dbManager;

	private ArrayList<FavoritePollen> favoritePollenList;

	private ArrayList<Medicine> medicineList;

	private ArrayList<Medicine> morningMedicineList;

	private ArrayList<Medicine> noonMedicineList;

	private ArrayList<Medicine> eveningMedicineList;

	private ArrayList<MedicineAlarm> medicineAlarmsList;

	private ArrayList<PollenDetail> pollenDetailList;

	private ArrayList<Template> templateList;

	private ArrayList<PeakFlow> peakFlowList;

	private ArrayList<DiaryRecord> diaryRecordList;

	private ArrayList<TemplateResult> templateResultList;

	private UserProfile activeUserProfile;

	private Medicine clickedMedicine;

	private PollenDetail clickedPollenDetail;

	/**
	 * Zero until setPeakFlowLimitValue computes it from the active profile's birth date, height
	 * and sex. It keeps its last value when either field is empty.
	 */
	private double peakFlowLimitValue;

	private SharedPreferences preferences;

	private AppConstant.HTTPResponseCode responseCode;

	private ArrayList<String> villgaNames;

	private ArrayList<String> villagePinCodes;

	/**
	 * Copied from the isUserExists preference once, during initialize.
	 */
	public boolean isUserExists;

	public boolean isGraphEditable;

	private ApplicationData() {
	}

	public static ApplicationData getSharedInstance() {
		if (sharedInstance == null) {
			// The field is assigned before initialize() runs, so a getSharedInstance call reached
			// during initialization returns this partly loaded object instead of building a second
			// one.
			sharedInstance = new ApplicationData();
			sharedInstance.initialize();
		}
		return sharedInstance;
	}

	@SuppressLint("UseSparseArrays")
	private void initialize() {

		appContext = AsthmaPlus.getAppContext();
		dbManager = new DataBaseHelper(AsthmaPlus.getAppContext());
		AppDebugLog.setFileLogMode(true);
		// Set Production Mode of Application
		AppDebugLog.setProductionMode(false);

		connectionDetector = new ConnectionDetector(appContext);
		// Cleared explicitly at startup; screens set and read it through setClickedMedicine and
		// getClickedMedicine.
		clickedMedicine = null;
		weatherDetail = new WeatherDetail();

		stackedViewsMap = new HashMap<Integer, ArrayList<BasicView>>();
		setInitialiStackedViewMap();

		// Both lists are read once from string-array resources, and the getters hand out these
		// same list objects.
		villgaNames = new ArrayList<String>(Arrays.asList(appContext
				.getResources().getStringArray(R.array.village_names)));
		villagePinCodes = new ArrayList<String>(Arrays.asList(appContext
				.getResources().getStringArray(R.array.village_zipcodes)));

		// This must come before the isUserExists read below, because preferences stays null until
		// setPreferences assigns it.
		setPreferences();
		peakFlowLimitValue = 0.00;
		isUserExists = preferences.getBoolean("isUserExists", false);
		isGraphEditable = false;

		medicineList = new ArrayList<Medicine>();
		morningMedicineList = new ArrayList<Medicine>();
		noonMedicineList = new ArrayList<Medicine>();
		eveningMedicineList = new ArrayList<Medicine>();

		medicineAlarmsList = new ArrayList<MedicineAlarm>();

		pollenDetailList = new ArrayList<PollenDetail>();
		favoritePollenList = new ArrayList<FavoritePollen>();
		templateList = new ArrayList<Template>();
		peakFlowList = new ArrayList<PeakFlow>();
		templateResultList = new ArrayList<TemplateResult>();
		diaryRecordList = new ArrayList<DiaryRecord>();

		// The lists above must exist before the readers run. setMedicinesAsPerTimeZone must follow
		// readMedicines so that it sorts the medicines just loaded into their slot lists.
		readUserProfile();
		readMedicines();
		setMedicinesAsPerTimeZone();
		readPollenDetails();
		readFavoritePollens();
		readMedicineAlarms();
		readTemplates();
		readPeakFlow();
		readTemplateResult();
		// This runs last because it may call createMedicineAlarms, which walks medicineList, the
		// slot lists and medicineAlarmsList and writes preferences.
		checkForMedicinealarmLimit();
	}

	// Getter & Setter
	public Context getAppContext() {
		return appContext;
	}

	public ArrayList<String> getVillgaNames() {
		return villgaNames;
	}

	public ArrayList<String> getVillagePinCodes() {
		return villagePinCodes;
	}

	// Preferences
	private void setPreferences() {
		// The counter is kept at -1 when it is missing, so the first alarm scheduled by
		// setMedicineNotification gets id 0.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(appContext);

		if (preferences.getInt("notificationCounter", -1) == -1) {
			preferences.edit().putInt("notificationCounter", -1).commit();
		}

		if (!preferences.getBoolean("isUserExists", false)) {
			preferences.edit().putBoolean("isUserExists", false).commit();
		}

		if (preferences.getBoolean("showMessageForAlrtmTimeSet", true)) {
			preferences.edit().putBoolean("showMessageForAlrtmTimeSet", true)
					.commit();
		}

		// Set Default Values of Preferences for Medicine Alarm
		if (preferences.getString("alarmTimes", "08:00;12:00;18:00") == "08:00;12:00;18:00") {
			preferences.edit()
					.putString("alarmTimes", "08:00;12:00;18:00")
					.commit();
		}

		if (preferences.getString("alarmMessage",
				"Bitte denken Sie an Ihre Medikamente.") == "Bitte denken Sie an Ihre Medikamente.") {
			preferences
					.edit()
					.putString("alarmMessage",
							"Bitte denken Sie an Ihre Medikamente.").commit();
		}

		if (preferences.getString("alarmStatus", "1;1;1") == "1;1;1") {
			preferences.edit().putString("alarmStatus", "1;1;1").commit();
		}

		// This seeds alarmLastDate six days ahead in dd.MM.yyyy, the same span
		// createMedicineAlarms stores. As a result, checkForMedicinealarmLimit does not schedule a
		// week on the very first start.
		if (preferences.getString("alarmLastDate", "") == "") {

			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 6);
			Date date = calendar.getTime();
			String dateToStr = getDateStringFromDate("dd.MM.yyyy", date);
			AppDebugLog.println("Date for Defaut : " + dateToStr);
			preferences.edit().putString("alarmLastDate", dateToStr).commit();
		}
	}

	public boolean isMedicalAlarmTimeSetMsgShown() {
		// The flag reads true until setIsMedicalAlarmTimeSetMsgShown stores false.
		return preferences.getBoolean("showMessageForAlrtmTimeSet", true);
	}

	public void setIsMedicalAlarmTimeSetMsgShown(boolean value) {
		preferences.edit().putBoolean("showMessageForAlrtmTimeSet", value)
				.commit();
	}

	public String getMedicineAlarmMessage() {
		return preferences.getString("alarmMessage",
				"Bitte denken Sie an Ihre Medikamente.");
	}

	public void setMedicineAlarmMessage(String value) {
		preferences.edit().putString("alarmMessage", value).commit();
	}

	public String getMedicineAlarmLastDate() {
		return preferences.getString("alarmLastDate", "");
	}

	public void setMedicineAlarmLastDate(String value) {
		preferences.edit().putString("alarmLastDate", value).commit();
	}

	private void checkForMedicinealarmLimit() {
		Calendar calendar = Calendar.getInstance();
		Date curDate = calendar.getTime();
		Date alarmLastDate = getDateFromDateString("dd.MM.yyyy",
				getMedicineAlarmLastDate());
		AppDebugLog.println("Cur Date & AlarmLastDate in checkForMedicinealarmLimit : "
				+ curDate + " : " + alarmLastDate);
		// The stored last date parses to midnight, so any start from the first minute of that day
		// onward schedules a new week. For example, with the last date on day 6, a start on day 6
		// at 09:00 is after it. The stored value must parse as dd.MM.yyyy.
		if (curDate.after(alarmLastDate)) {
			AppDebugLog
					.println("In case of limit over so create new alarms for next week  : ");
			createMedicineAlarms();
		}
	}

	public ConnectionDetector getConnectionDetector() {
		return connectionDetector;
	}

	// Stacked View
	private void setInitialiStackedViewMap() {

		stackedViewsMap.put(1, new ArrayList<BasicView>());
		stackedViewsMap.put(2, new ArrayList<BasicView>());
		stackedViewsMap.put(3, new ArrayList<BasicView>());
		stackedViewsMap.put(4, new ArrayList<BasicView>());
		stackedViewsMap.put(5, new ArrayList<BasicView>());
	}

	// Diary Records
	public void createDiaryRecords() {

		// The list is rebuilt from scratch on each call, so records appended by
		// createDiaryRecordAsPerDate since the last build are not kept.
		diaryRecordList.clear();
		AppDebugLog.println("In createDiaryRecords : " + peakFlowList.size()
				+ " : " + templateResultList.size());
		// Peak flows and template results are paired by date: each peak flow gets the template
		// result of its own day.
		for (PeakFlow peakFlow : peakFlowList) {

			String dateString = peakFlow.getDate();
			AppDebugLog.println("peakFlow dateStr In createDiaryRecords : "
					+ peakFlowList.size() + " : " + dateString);
			DiaryRecord diaryRecord = new DiaryRecord();
			diaryRecord.setDate(dateString);
			diaryRecord.setPeakFlow(peakFlow);
			diaryRecord.setIsEmpty(false);
			// The inner loop does not stop at a match. When several template results share a day,
			// the last one in the list wins, and the earlier ones are handled by the unpaired pass
			// below.
			for (TemplateResult templateResult : templateResultList) {
				if (dateString.equalsIgnoreCase(templateResult.getDate())) {
					diaryRecord.setTemplateResult(templateResult);
				}
			}
			diaryRecordList.add(diaryRecord);
		}

		// Template results that no peak flow's day took get records of their own.
		for (TemplateResult templateResult : templateResultList) {
			boolean isPaired = false;
			for (DiaryRecord aRecord : diaryRecordList) {
				// Pairing is checked by object identity, not equals, so only the exact object set
				// on a record counts as taken.
				if (aRecord.getTemplateResult() == templateResult) isPaired = true;
			}
			if (!isPaired) {

				String dateString = templateResult.getDate();
				AppDebugLog.println("templateResult dateStr In createDiaryRecords : "
						+ peakFlowList.size() + " : " + dateString);
				DiaryRecord diaryRecord = new DiaryRecord();
				diaryRecord.setDate(dateString);
				diaryRecord.setTemplateResult(templateResult);
				diaryRecord.setIsEmpty(false);
				diaryRecordList.add(diaryRecord);
			}
		}

		// With no peak flows and no template results, a single record for today is added. This
		// guarantees setEmptyRecordsForDiaryRecord always has at least one record to take its date
		// range from.
		if (diaryRecordList.size() <= 0) {
			DiaryRecord diaryRecord = new DiaryRecord();
			diaryRecord.setDate(getDateStringFromDate("dd.MM.yyyy",
					new Date()));
			diaryRecordList.add(diaryRecord);
		}
		setEmptyRecordsForDiaryRecord();

		// The list is sorted again because the gap records were appended at its end.
		Collections.sort(diaryRecordList);
	}

	private void setEmptyRecordsForDiaryRecord() {

		// Precondition: the list is non-empty, which createDiaryRecords guarantees before calling
		// this.
		Collections.sort(diaryRecordList);

		ArrayList<String> recordDates = new ArrayList<String>();

		for (DiaryRecord diaryRecord : diaryRecordList) {
			AppDebugLog
					.println("Dates of diaryRecordList in setEmptyRecordsForDiaryRecord : "
							+ diaryRecord.getDate());
			recordDates.add(diaryRecord.getDate());
		}

		// The oldest date is read from the end of the sorted list and the newest from the front.
		// This fills gaps only when DiaryRecord sorts newest first; with the opposite order, diff
		// is negative and the loop adds nothing.
		Date firstDate = getDateFromDateString("dd.MM.yyyy",
				diaryRecordList.get(diaryRecordList.size() - 1).getDate());
		AppDebugLog.println("First Date in setEmptyRecordsForDiaryRecord : "
				+ firstDate);

		Date lastDate = getDateFromDateString("dd.MM.yyyy",
				diaryRecordList.get(0).getDate());
		AppDebugLog.println("Last Date in setEmptyRecordsForDiaryRecord : "
				+ lastDate);

		// 1 day = 24 hrs = 24*60*60 seconds
		long milliSecondsForOneDay = 1000 * 60 * 60 * 24;

		// getting date in milliseconds from Date Object
		long diff = lastDate.getTime() - firstDate.getTime();

		// Whole days between the two ends. Example: records on day 1 and day 4 give day = 3. The
		// loop checks days 1, 2 and 3, finds day 1 present and adds empty records for days 2 and
		// 3; day 4 is already in the list.
		long day = diff / milliSecondsForOneDay;

		AppDebugLog
				.println("Total No. of days in setEmptyRecordsForDiaryRecord : "
						+ day);

		for (int i = 0; i < day; i++) {

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(firstDate);

			calendar.add(Calendar.DATE, i);
			Date date = calendar.getTime();
			String dateToStr = getDateStringFromDate("dd.MM.yyyy", date);
			AppDebugLog
					.println("Date for checking in setEmptyRecordsForDiaryRecord : "
							+ dateToStr + " : " + date);

			// Dates are matched as formatted strings, so stored dates must be written exactly in
			// dd.MM.yyyy, zero-padded, to be recognised.
			if (recordDates.contains(dateToStr)) {
				AppDebugLog
						.println("In case of dateRecord available in setEmptyRecordsForDiaryRecord : "
								+ dateToStr);
			} else {
				AppDebugLog
						.println("In case of no dateRecord available in setEmptyRecordsForDiaryRecord : "
								+ dateToStr);
				DiaryRecord diaryRecord = new DiaryRecord();
				diaryRecord.setDate(dateToStr);
				// The date is added to recordDates too, so a date is never filled twice.
				recordDates.add(dateToStr);
				diaryRecord.setIsEmpty(true);
				diaryRecordList.add(diaryRecord);
			}
		}
		AppDebugLog.println("Final diaryRecordList In setEmptyRecordsForDiaryRecord : "
				+ diaryRecordList.size());
	}

	private void showDiaryRecord() {

		AppDebugLog.println("Final diaryRecordList In showDiaryRecord : "
				+ diaryRecordList.size());
		for (DiaryRecord diaryRecord : diaryRecordList) {

			AppDebugLog.println("DiaryRecord In showDiaryRecord : "
					+ diaryRecord.getDate() + diaryRecord.getPeakFlow() + " : "
					+ diaryRecord.getTemplateResult());
			if (diaryRecord.getPeakFlow() != null) {
				AppDebugLog.println("PeakFlow In showDiaryRecord : "
						+ diaryRecord.getPeakFlow().getDate() + " : "
						+ diaryRecord.getPeakFlow().getPeakFlowValue());
			}
			if (diaryRecord.getTemplateResult() != null) {
				AppDebugLog.println("TemplateResult In showDiaryRecord : "
						+ diaryRecord.getTemplateResult().getDate() + " : "
						+ diaryRecord.getTemplateResult().getTemplateName());
			}
		}
	}

	/**
	 * The record gets new, blank PeakFlow and TemplateResult objects. Because both are non-null,
	 * neither getDiaryRecordForEmpty lookup below ever returns it.
	 */
	public DiaryRecord createDiaryRecordAsPerDate(String aStrDate) {
		DiaryRecord diaryRecord = new DiaryRecord();
		diaryRecord.setDate(aStrDate);
		diaryRecord.setPeakFlow(new PeakFlow());
		diaryRecord.setTemplateResult(new TemplateResult());
		diaryRecordList.add(diaryRecord);
		return diaryRecord;
	}

	/**
	 * Returns the first record for the date whose peak flow is null. It returns null when the date
	 * is absent or every record for it already has a peak flow; dates compare as strings, ignoring
	 * case.
	 */
	public DiaryRecord getDiaryRecordForEmptyPeakFlow(String aStrDate) {
		DiaryRecord selRecord = null;
		for (DiaryRecord aRecord : diaryRecordList) {
			if (aStrDate.equalsIgnoreCase(aRecord.getDate())) {
				PeakFlow peakFlow = aRecord.getPeakFlow();
				if (peakFlow == null) {
					selRecord = aRecord;
					break;
				}
			}
		}
		return selRecord;
	}

	/**
	 * Same search as getDiaryRecordForEmptyPeakFlow, but it looks for a record with no template
	 * result.
	 */
	public DiaryRecord getDiaryRecordForEmptyTemplateResult(String aStrDate) {
		DiaryRecord selRecord = null;
		for (DiaryRecord aRecord : diaryRecordList) {
			if (aStrDate.equalsIgnoreCase(aRecord.getDate())) {
				TemplateResult result = aRecord.getTemplateResult();
				if (result == null) {
					selRecord = aRecord;
					break;
				}
			}
		}
		return selRecord;
	}

	public void setRecordsForDialryRecordList(
			ArrayList<DiaryRecord> anArrayList) {

		// The caller's list is cleared, then filled with every diary record in the current order
		// of diaryRecordList, skipping any it already contains by equals.
		anArrayList.clear();

		Calendar calendar = Calendar.getInstance();
		Date curDate = calendar.getTime();

		calendar.add(Calendar.DATE, -7);
		Date beforeDaysDate = calendar.getTime();

		AppDebugLog
				.println("diaryRecordList Size in setRecordsForDialryRecordList : "
						+ diaryRecordList.size());
		AppDebugLog.println("Dates in setRecordsForDialryRecordList : "
				+ beforeDaysDate + " : " + curDate);

		for (DiaryRecord aDiaryRecord : diaryRecordList) {

			Date aStartDate = getDateFromDateString("dd.MM.yyyy",
					aDiaryRecord.getDate());

			AppDebugLog
					.println("Date of record in setRecordsForDialryRecordList : "
							+ aStartDate);
			if (!anArrayList.contains(aDiaryRecord)) {
				anArrayList.add(aDiaryRecord);
			}
		}
		AppDebugLog.println("Size in setRecordsForDialryRecordList : "
				+ anArrayList.size());
	}

	// Others Getter and Setter
	public DataBaseHelper getDbManager() {
		return dbManager;
	}

	public PollenDetail getClickedPollenDetail() {
		return clickedPollenDetail;
	}

	public void setClickedPollenDetail(PollenDetail clickedPollenDetail) {
		this.clickedPollenDetail = clickedPollenDetail;
	}

	public Medicine getClickedMedicine() {
		return clickedMedicine;
	}

	public void setClickedMedicine(Medicine clickedMedicine) {
		this.clickedMedicine = clickedMedicine;
	}

	public double getPeakFlowLimitValue() {
		return peakFlowLimitValue;
	}

	public WeatherDetail getWeatherDetail() {
		return weatherDetail;
	}

	public void setWeatherDetail(WeatherDetail weatherDetail) {
		this.weatherDetail = weatherDetail;
	}

	public HashMap<Integer, ArrayList<BasicView>> getStackedViewsMap() {
		return stackedViewsMap;
	}

	public ArrayList<Medicine> getMedicineList() {
		return medicineList;
	}

	public ArrayList<Medicine> getMorningMedicineList() {
		return morningMedicineList;
	}

	public ArrayList<Medicine> getNoonMedicineList() {
		return noonMedicineList;
	}

	public ArrayList<Medicine> getEveningMedicineList() {
		return eveningMedicineList;
	}

	public ArrayList<MedicineAlarm> getMedicineAlarmsList() {
		return medicineAlarmsList;
	}

	public ArrayList<Template> getTemplateList() {
		// The live list is sorted in place on every call, so all callers share the same sorted
		// object.
		Collections.sort(templateList);
		return templateList;
	}

	public ArrayList<PeakFlow> getPeakFlowList() {
		return peakFlowList;
	}

	public ArrayList<DiaryRecord> getDiaryRecordList() {
		// Sorted in place as well, which also reorders the list that createDiaryRecords and the
		// lookups walk.
		Collections.sort(diaryRecordList);
		return diaryRecordList;
	}

	public ArrayList<TemplateResult> getTemplateResultList() {
		return templateResultList;
	}

	public ArrayList<PollenDetail> getPollenDetailList() {
		return pollenDetailList;
	}

	public UserProfile getActiveUserProfile() {
		return activeUserProfile;
	}

	public void setActiveUserProfile(UserProfile value) {
		activeUserProfile = value;
	}

	public ArrayList<FavoritePollen> getFavoritePollenList() {
		return favoritePollenList;
	}

	/**
	 * Returns the first record whose date string equals strDate, ignoring case, or null.
	 */
	public DiaryRecord getDiaryRecordFromDate(String strDate) {
		DiaryRecord selRecord = null;
		for (DiaryRecord aRecord : diaryRecordList) {
			if (strDate.equalsIgnoreCase(aRecord.getDate())) {
				selRecord = aRecord;
				break;
			}
		}
		return selRecord;
	}

	/**
	 * Returns a resolved colour, or -1 with no active profile. An empty best value counts as 1, a
	 * non-numeric one throws NumberFormatException, and "0" makes the division throw
	 * ArithmeticException.
	 */
	public int getColorForPickFlowValue(int aPickflowValue) {

		int returnedColor;
		if (getActiveUserProfile() == null) {
			returnedColor = -1;
		} else {
			String bestPickFlowValue = getActiveUserProfile()
					.getBestPeakFlow();
			int bestPickValue = 1;
			if (bestPickFlowValue.length() > 0) {
				bestPickValue = Integer.parseInt(bestPickFlowValue);
			}
			// Integer division happens before widening to double, so the percentage is always
			// whole. With best 500, a reading of 254 gives 25400/500 = 50 (red), 255 gives 51
			// (yellow), 401 gives 80 (yellow) and 405 gives 81 (green). Readings of zero or below
			// fall through to green.
			double percentageValue = (aPickflowValue * 100) / bestPickValue;

			if (percentageValue > 0 && percentageValue <= 50)
				return appContext.getResources().getColor(
						R.color.red);
			else if (percentageValue >= 51 && percentageValue <= 80)
				return appContext.getResources().getColor(
						R.color.yellow);
			else
				return appContext.getResources().getColor(
						R.color.green);
		}
		return returnedColor;
	}

	/**
	 * Uses the same percentage and thresholds as getColorForPickFlowValue but returns a drawable
	 * id. For example, best 400 with a reading of 160 gives 40, so red_circle.
	 */
	public int getColoredCircleForPickFlowValue(int aPickflowValue) {

		int returnedColoredCircle;
		if (getActiveUserProfile() == null) {
			returnedColoredCircle = -1;
		} else {
			String bestPickFlowValue = getActiveUserProfile()
					.getBestPeakFlow();
			int bestPickValue = 1;
			if (bestPickFlowValue.length() > 0) {
				bestPickValue = Integer.parseInt(bestPickFlowValue);
			}
			double percentageValue = (aPickflowValue * 100) / bestPickValue;
			if (percentageValue > 0 && percentageValue <= 50) {
				return R.drawable.red_circle;
			} else if (percentageValue >= 51 && percentageValue <= 80) {
				return R.drawable.yellow_circle;
			} else {
				return R.drawable.green_circle;
			}
		}
		return returnedColoredCircle;
	}

	// Image & Resource Getter Functions
	public int getDrawableWidth(int aResourceId) {

		// Width of the bitmap behind the drawable resource

		BitmapDrawable bitmap = (BitmapDrawable) AsthmaPlus.getAppContext()
				.getResources().getDrawable(aResourceId);
		return bitmap.getBitmap().getWidth();
	}

	public int getDrawableHeight(int aResourceId) {

		// Height of the bitmap behind the drawable resource

		BitmapDrawable bitmap = (BitmapDrawable) AsthmaPlus.getAppContext()
				.getResources().getDrawable(aResourceId);
		return bitmap.getBitmap().getHeight();
	}

	/**
	 * Reads a public static int field named aVariableName from aClass by reflection, such as a
	 * generated R resource class. Any failure, such as no field by that name or a non-int type, is
	 * printed and -1 is returned.
	 */
	public int getResId(String aVariableName, Context aContext, Class<?> aClass) {

		/*
		 * get the resource id from resource file with a passing string variable
		 * name
		 */
		int resId = -1;
		try {
			Field fld = aClass.getField(aVariableName);
			resId = fld.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	public AppConstant.HTTPResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(AppConstant.HTTPResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isTablet() {

		// True for the large and xlarge size classes, since xlarge's constant is above LARGE.
		return ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

	}

	public void setActivityOrientation(Activity activityTobeOriented,
			int orientationTobeSet) {

		activityTobeOriented.setRequestedOrientation(orientationTobeSet);
	}

	public boolean isLandscape(Activity activity) {

		boolean isLandScape = false;

		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandScape = true;
		} else {
			isLandScape = false;
		}

		return isLandScape;
	}

	public int getDisplayWidth(Activity activity) {
		// Determine the screen width (less decorations)
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public int getDisplayHeight(Activity activity) {
		// Determine the screen Height (less decorations)
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public void showUserAlert(Context context, String buttonTitle, String title,
			String msgStr) {
		// The single button sits in the negative slot with a null listener, so pressing it just
		// dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msgStr)
				.setNegativeButton(buttonTitle, null).show();
	}

	public void showConfirmationAlert(Context context, String title,
			String msgStr, String btnPositiveTitle, String btnNegativeTitle,
			DialogInterface.OnClickListener positiveBtnlistner,
			DialogInterface.OnClickListener negativeBtnListner) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msgStr)
				
				.setPositiveButton(btnPositiveTitle, positiveBtnlistner)
				.setNegativeButton(btnNegativeTitle, negativeBtnListner).show();
	}

	// Pollen Methods
	public Pollen getCurrentPollen() {
		return currentPollen;
	}

	public void setCurrentPollen(Pollen value) {
		currentPollen = value;
	}

	/**
	 * Needs currentPollen to have been set through setCurrentPollen, since it is null until then.
	 * Both maps are cleared in place, so any holder of those map objects sees them emptied.
	 */
	public void resetPollen() {
		currentPollen.setPinCode("");
		currentPollen.setLocationName("");
		currentPollen.getPollenHashMap().clear();
		currentPollen.getPlantWiseHashMap().clear();
		currentPollen.setPinCodeType(AppConstant.PinCodeType.RandomPinCodeType);
	}

	public void generatePlantList() {

		// Turns the pollen map (key to one level string per plant, in R.array.plants order) into a
		// map from plant title to that plant's levels. Each key's array needs at least as many
		// entries as there are plants, or get(index) throws.
		AppDebugLog.println("Pollen HashMap size : "
				+ currentPollen.getPollenHashMap().size());
		HashMap<String, ArrayList<String>> plantWiseHashMap = currentPollen
				.getPlantWiseHashMap();

		String[] plants = appContext.getResources().getStringArray(
				R.array.plants);

		for (int index = 0; index < plants.length; index++) {

			String plantTitle = appContext.getResources().getStringArray(
					R.array.plants)[index];
			ArrayList<String> pollenLevels = new ArrayList<String>();
			// Putting a fresh list for every plant title replaces lists left by an earlier call,
			// so repeated calls rebuild rather than append.
			plantWiseHashMap.put(plantTitle, pollenLevels);
		}

		HashMap<Integer, ArrayList<String>> pollenHashMap = currentPollen
				.getPollenHashMap();
		ArrayList<Integer> pollenKeys = new ArrayList<Integer>(
				pollenHashMap.keySet());
		for (Integer pollenkey : pollenKeys) {

			// pollenIndex is the key's position in the copied key list, which equals how many
			// levels each plant list already holds, so add acts as an append. For example, with
			// three keys each plant ends with three levels, the n-th taken from the n-th key's
			// array.
			int pollenIndex = pollenKeys.indexOf(pollenkey);
			ArrayList<String> plantArray = pollenHashMap.get(pollenkey);

			for (int index = 0; index < plants.length; index++) {

				String plantTitle = appContext.getResources().getStringArray(
						R.array.plants)[index];
				ArrayList<String> pollenLevels = plantWiseHashMap.get(plantTitle);
				pollenLevels.add(pollenIndex, plantArray.get(index));
			}
		}
	}

	// Methods for SQLite Based Classes
	private void readPollenDetails() {
		// Each database method below builds a new reader for one call and passes it the database
		// that dbManager opened. Update calls write the row and leave the in-memory lists as they
		// are.
		PollenDetailSQLiteReader dbReader = new PollenDetailSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	private void readFavoritePollens() {
		FavoritePollenSQLiteReader dbReader = new FavoritePollenSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	public void updateFavoritePollen(FavoritePollen aFavoritePollen) {
		FavoritePollenSQLiteReader dbUpdator = new FavoritePollenSQLiteReader();
		dbUpdator.updateRecord(dbManager.myDataBase, aFavoritePollen);
	}

	public void deleteFavoritePollen(FavoritePollen aFavoritePollen) {
		FavoritePollenSQLiteReader dbEraser = new FavoritePollenSQLiteReader();
		dbEraser.deleteRecord(dbManager.myDataBase, aFavoritePollen);
		// The row is deleted first, and the object is then dropped from the list by equals if
		// present.
		if (favoritePollenList.contains(aFavoritePollen)) {
			favoritePollenList.remove(aFavoritePollen);
		}
	}

	public int insertFavoritePollen(FavoritePollen aFavoritePollen) {
		FavoritePollenSQLiteReader dbManipulator = new FavoritePollenSQLiteReader();
		int returnedResult = dbManipulator.insertRecords(
				dbManager.myDataBase, aFavoritePollen);
		// The object joins favoritePollenList only for a result above zero; otherwise the list is
		// unchanged and the result is returned as is.
		if (returnedResult > 0) {
			favoritePollenList.add(aFavoritePollen);
		}
		return returnedResult;
	}

	private void readUserProfile() {
		UserProfileSQLiteReader dbReader = new UserProfileSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	public void updateUserProfile(UserProfile aUserProfile) {
		UserProfileSQLiteReader dbUpdator = new UserProfileSQLiteReader();
		dbUpdator.updateRecord(dbManager.myDataBase, aUserProfile);
	}

	public int insertUserProfile(UserProfile aUserProfile) {
		UserProfileSQLiteReader dbManipulator = new UserProfileSQLiteReader();
		int returnedResult = dbManipulator
				.insertRecords(dbManager.myDataBase, aUserProfile);
		// On success the profile becomes the active one and the isUserExists preference is saved
		// as true.
		if (returnedResult > 0) {
			setActiveUserProfile(aUserProfile);
			preferences.edit().putBoolean("isUserExists", true).commit();
		}
		return returnedResult;
	}

	private void readMedicines() {
		MedicineSQLiteReader dbReader = new MedicineSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	public void updateMedicine(Medicine aMedicine) {
		MedicineSQLiteReader dbUpdator = new MedicineSQLiteReader();
		dbUpdator.updateRecord(dbManager.myDataBase, aMedicine);
	}

	public void deleteMedicine(Medicine aMedicine) {
		MedicineSQLiteReader dbEraser = new MedicineSQLiteReader();
		dbEraser.deleteRecord(dbManager.myDataBase, aMedicine);
		// The medicine is removed from every slot list as well as medicineList, since
		// setMedicinesAsPerTimeZone may have placed it in more than one.
		if (morningMedicineList.contains(aMedicine)) {
			morningMedicineList.remove(aMedicine);
		}
		if (eveningMedicineList.contains(aMedicine)) {
			eveningMedicineList.remove(aMedicine);
		}
		if (noonMedicineList.contains(aMedicine)) {
			noonMedicineList.remove(aMedicine);
		}
		medicineList.remove(aMedicine);
	}

	public int insertMedicine(Medicine aMedicine) {
		MedicineSQLiteReader dbManipulator = new MedicineSQLiteReader();
		int returnedResult = dbManipulator.insertRecords(
				dbManager.myDataBase, aMedicine);
		// Only medicineList gains the new medicine here; the morning, noon and evening lists are
		// left as they are.
		if (returnedResult > 0) {
			medicineList.add(aMedicine);
		}
		return returnedResult;
	}

	private void readMedicineAlarms() {
		MedicineAlarmSQLiteReader dbReader = new MedicineAlarmSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	public void updateMedicineAlarm(MedicineAlarm aMedicineAlarm) {
		MedicineAlarmSQLiteReader dbUpdator = new MedicineAlarmSQLiteReader();
		dbUpdator.updateRecord(dbManager.myDataBase, aMedicineAlarm);
	}

	/**
	 * Linear search by id; returns null when no alarm matches.
	 */
	public MedicineAlarm getMedicineAlarmFromId(int aValue) {
		MedicineAlarm aMedicineAlarm = null;
		for (MedicineAlarm anAlarm : medicineAlarmsList) {
			if (aValue == anAlarm.getId()) {
				aMedicineAlarm = anAlarm;
				break;
			}
		}
		return aMedicineAlarm;
	}

	private void readTemplates() {
		TemplateSQLiteReader dbReader = new TemplateSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	public void updateTemplate(Template aTemplate) {
		TemplateSQLiteReader dbUpdator = new TemplateSQLiteReader();
		dbUpdator.updateRecord(dbManager.myDataBase, aTemplate);
	}

	public void deleteTemplate(Template aTemplate) {
		TemplateSQLiteReader dbEraser = new TemplateSQLiteReader();
		dbEraser.deleteRecord(dbManager.myDataBase, aTemplate);
		templateList.remove(aTemplate);
	}

	public int insertTemplate(Template aTemplate) {
		TemplateSQLiteReader dbManipulator = new TemplateSQLiteReader();
		int returnedResult = dbManipulator.insertRecords(
				dbManager.myDataBase, aTemplate);
		if (returnedResult > 0) {
			templateList.add(aTemplate);
		}
		return returnedResult;
	}

	public PollenDetail getPollenDetailByName(String name) {
		PollenDetail pollenDetail = null;
		for (PollenDetail aPollenDetail : pollenDetailList) {
			if (name.equalsIgnoreCase(aPollenDetail.getPlantName())) {
				pollenDetail = aPollenDetail;
				break;
			}
		}
		return pollenDetail;
	}

	public FavoritePollen getFavoritePollen(String pinCode) {
		FavoritePollen selectPollen = null;
		for (FavoritePollen aPollen : favoritePollenList) {
			if (pinCode.equalsIgnoreCase(aPollen.getPinCode())) {
				selectPollen = aPollen;
				break;
			}
		}
		return selectPollen;
	}

	public boolean isAlreadyFavoritePollen(String pinCode) {
		boolean isFavorite = false;
		for (FavoritePollen aPollen : favoritePollenList) {
			if (pinCode.equalsIgnoreCase(aPollen.getPinCode())) {
				isFavorite = true;
				break;
			}
		}
		return isFavorite;
	}

	/**
	 * Returns the first favourite whose pin-code type is HomePinCodeType, or null if there is
	 * none.
	 */
	public FavoritePollen getHomeTypePollen() {
		FavoritePollen requiredPollen = null;
		for (int index = 0; index < favoritePollenList.size(); index++) {
			requiredPollen = favoritePollenList.get(index);
			if (requiredPollen.getPinCodeType() == AppConstant.PinCodeType.HomePinCodeType)
				return requiredPollen;
		}
		return null;
	}

	public Template getTemplateFromName(String name) {
		Template template = null;
		for (Template aTemplate : templateList) {
			if (name.equalsIgnoreCase(aTemplate.getTemplateName())) {
				template = aTemplate;
				break;
			}
		}
		return template;
	}

	public Medicine getMedicineFromId(int id) {
		Medicine medicine = null;
		for (Medicine aMedicine : medicineList) {
			if (id == aMedicine.getId()) {
				medicine = aMedicine;
				break;
			}
		}
		return medicine;
	}

	/**
	 * Reads timeZone as positional flags: index 0 is morning, 1 is noon and 2 is evening, and "1"
	 * means taken. For example, "101" puts the medicine in the morning and evening lists.
	 * Characters after the third are ignored. It appends without clearing and is called from
	 * initialize only.
	 */
	private void setMedicinesAsPerTimeZone() {
		for (Medicine medicine : medicineList) {

			String alarmStatus = medicine.getTimeZone();
			for (int index = 0; index < alarmStatus.length(); index++) {
				String charInString = Character.toString(alarmStatus
						.charAt(index));
				switch (index) {
				case 0:
					if (charInString.equalsIgnoreCase("1")) {
						morningMedicineList.add(medicine);
					}
					break;
				case 1:
					if (charInString.equalsIgnoreCase("1")) {
						noonMedicineList.add(medicine);
					}
					break;
				case 2:
					if (charInString.equalsIgnoreCase("1")) {
						eveningMedicineList.add(medicine);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void setPeakFlowLimitValue() {

		// Needs activeUserProfile to be non-null. peakFlowLimitValue is left unchanged when the
		// birth date or height is empty; the height must parse as an integer.
		int age = 0;
		Date birthdate;
		if (activeUserProfile.getBirthDate().length() > 0) {
			birthdate = getDateFromDateString("dd.MM.yyyy",
					activeUserProfile.getBirthDate());
			age = getAgeFromBirthDate(birthdate);
			
			if (activeUserProfile.getHeight().length() > 0) {
				int height = Integer.parseInt(activeUserProfile.getHeight());
				// height is stored in centimetres, the formula uses metres
				if (activeUserProfile.isMale) {
					// Male, 180 cm, age 40: (6.14 × 1.8 − 1.72 + 0.15) × 60 = 9.482 × 60 ≈ 568.9.
					peakFlowLimitValue = (6.14 * (height / 100.0) - 0.043 * age + 0.15) * 60;
				} else {
					// Female, 165 cm, age 30: (5.5 × 1.65 − 0.9 − 1.11) × 60 = 7.065 × 60 = 423.9.
					peakFlowLimitValue = (5.5 * (height / 100.0) - 0.03 * age - 1.11) * 60;
				}

				AppDebugLog
						.println("Peak Flow Value in setPeakFlowLimitValue of ApplicationData : "
								+ peakFlowLimitValue);
			}
		}

	}

	private int getAgeFromBirthDate(Date dateOfBirth) {

		Calendar curCalendar = Calendar.getInstance();
		int now = curCalendar.get(Calendar.YEAR);
		// Month and day are folded into one key, month × 100 + day, so one comparison orders them.
		// Example: month 2, day 5 gives 205 and a birthday in month 2 on day 10 gives 210; since
		// 205 < 210, a year comes off the difference.
		int nowDay = curCalendar.get(Calendar.MONTH) * 100 + curCalendar.get(Calendar.DAY_OF_MONTH);
		curCalendar.setTime(dateOfBirth);
		int dobYear = curCalendar.get(Calendar.YEAR);
		// One year less while this year's birthday is still to come.
		int age = now - dobYear;
		if (nowDay < curCalendar.get(Calendar.MONTH) * 100 + curCalendar.get(Calendar.DAY_OF_MONTH))
			age--;

		return age;
	}

	private void readPeakFlow() {
		PeakFlowSQLiteReader dbReader = new PeakFlowSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	public void updatePeakFlow(PeakFlow aPeakFlow) {
		PeakFlowSQLiteReader dbUpdator = new PeakFlowSQLiteReader();
		dbUpdator.updateRecord(dbManager.myDataBase, aPeakFlow);
	}

	public void deletePeakFlow(PeakFlow aPeakFlow) {
		AppDebugLog.println("Record in deletePeakFlow : " + aPeakFlow);
		// Null is ignored. Otherwise the row is deleted and the object removed from peakFlowList
		// by equals.
		if (aPeakFlow != null) {
			PeakFlowSQLiteReader dbEraser = new PeakFlowSQLiteReader();
			dbEraser.deleteRecord(dbManager.myDataBase, aPeakFlow);
			peakFlowList.remove(aPeakFlow);
		}
	}

	public int insertPeakFlow(PeakFlow aPeakFlow) {
		PeakFlowSQLiteReader dbManipulator = new PeakFlowSQLiteReader();
		int returnedResult = dbManipulator.insertRecords(
				dbManager.myDataBase, aPeakFlow);
		if (returnedResult > 0) {
			peakFlowList.add(aPeakFlow);
		}
		return returnedResult;
	}

	private void removeOldGraphValues() {

		Calendar curCalendar = Calendar.getInstance();
		Date curDate = curCalendar.getTime();
		AppDebugLog.println("Cur Date : " + curDate);
		curCalendar.add(Calendar.DATE, -6);
		Date previousDate = curCalendar.getTime();
		String previousDateStr = getDateStringFromDate("dd.MM", previousDate);
		previousDate = getDateFromDateString("dd.MM", previousDateStr);
		AppDebugLog.println("6 Days Before Date : " + previousDate);
		for (int index = 0; index < peakFlowList.size(); index++) {
			PeakFlow peakFlow = peakFlowList.get(index);
			Date starDate = getDateFromDateString("dd.MM", peakFlow.getDate());
			AppDebugLog.println("Peak Flow Date : " + starDate);
			if (starDate.before(previousDate)) {
				AppDebugLog.println("Remove PeakFlow Record : " + starDate);
				deletePeakFlow(peakFlow);
				index--;
			}
		}

		for (int index = 0; index < templateResultList.size(); index++) {
			TemplateResult templateResult = templateResultList.get(index);
			String[] dateArr = templateResult.getDate().split(";");
			String dateStr = dateArr[0];
			Date starDate = getDateFromDateString("dd.MM", dateStr);
			AppDebugLog.println("TemplateResult Date : " + starDate);
			if (starDate.before(previousDate)) {
				AppDebugLog.println("Remove TemplateResult Record : "
						+ starDate);
				deleteTemplateResult(templateResult);
				index--;
			}
		}
	}

	private void readTemplateResult() {
		TemplateResultSQLiteReader dbReader = new TemplateResultSQLiteReader();
		dbReader.readRecords(dbManager.myDataBase);
	}

	public void updateTemplateResult(TemplateResult aTemplateResult) {
		TemplateResultSQLiteReader dbUpdator = new TemplateResultSQLiteReader();
		dbUpdator.updateRecord(dbManager.myDataBase, aTemplateResult);
	}

	public void deleteTemplateResult(TemplateResult aTemplateResult) {
		AppDebugLog.println("Record in deleteTemplateResult : "
				+ aTemplateResult);
		// Null is ignored. Otherwise the row is deleted and the object removed from
		// templateResultList by equals.
		if (aTemplateResult != null) {
			TemplateResultSQLiteReader dbEraser = new TemplateResultSQLiteReader();
			dbEraser.deleteRecord(dbManager.myDataBase, aTemplateResult);
			templateResultList.remove(aTemplateResult);
		}
	}

	public int insertTemplateResult(TemplateResult aTemplateResult) {
		TemplateResultSQLiteReader dbManipulator = new TemplateResultSQLiteReader();
		int returnedResult = dbManipulator.insertRecords(
				dbManager.myDataBase, aTemplateResult);
		if (returnedResult > 0) {
			templateResultList.add(aTemplateResult);
		}
		return returnedResult;
	}

	public Date getDateFromDateString(String dateFormat, String strDate) {
		Date date = null;
		// A new SimpleDateFormat is made per call, using the default locale and time zone. On a
		// ParseException the trace is printed and null is returned, and formats without a time
		// give local midnight.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		try {
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getDateStringFromDate(String dateFormat, Date date) {

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		// Uses the default locale and time zone, matching getDateFromDateString, so strings
		// round-trip between the two.
		return formatter.format(date);
	}

	public void removeTopViewFromStack(int tabIndex, View topView) {
		// When topView is non-null, tabIndex must be one of the keys 1 to 5, otherwise viewList is
		// null. The view is detached from its parent even if it is not in that tab's list.
		ArrayList<BasicView> viewList = stackedViewsMap.get(tabIndex);
		AppDebugLog.println("tabIndex in removeTopViewFromStack :" + tabIndex
				+ " : " + topView);
		if (topView != null) {
			ViewGroup containerView = (ViewGroup) topView.getParent();
			if (containerView != null) {
				containerView.removeView(topView);
			}
			if (viewList.contains(topView)) {
				viewList.remove(topView);
			}
		}
	}

	public void setNotificationInCaseOfRebbot() {

		AppDebugLog
				.println("In setNotificationInCaseOfRebbot od ApplicationData : ");
		// Alarms set through AlarmManager do not survive a reboot. The stored ids are cancelled and
		// dropped before everything is scheduled again, since this process's start may already
		// have scheduled the new week.
		removeAllMedicineAlarms();
		createMedicineAlarms();
	}

	/**
	 * Maps alarm id 1, 2 and 3 to the morning, noon and evening lists and returns the live list;
	 * any other id gives null. createMedicineAlarms calls size() on the result, so every alarm in
	 * medicineAlarmsList needs one of those ids.
	 */
	public ArrayList<Medicine> getMedicinListForTimneZone(
			MedicineAlarm medicineAlarm) {

		ArrayList<Medicine> medicinList = null;
		int medicineAlarmId = medicineAlarm.getId();
		AppDebugLog
				.println("medicineAlarmId in getMedicinListForTimneZone of ApplicationData : "
						+ medicineAlarmId);
		switch (medicineAlarmId) {
		case 1:
			medicinList = morningMedicineList;
			break;
		case 2:
			medicinList = noonMedicineList;
			break;
		case 3:
			medicinList = eveningMedicineList;
			break;
		default:
			break;
		}

		return medicinList;
	}

	public void createMedicineAlarms() {

		// The new last date (day 6) is stored before scheduling, so setMedicineNotification checks
		// this week's times against it and not against the date that has just run out; also with no
		// medicines yet, so the first one added gets this week's alarms.
		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.add(Calendar.DATE, 6);
		AppDebugLog.println("Date for AlarmLastDate : " + lastCalendar.getTime());
		setMedicineAlarmLastDate(getDateStringFromDate("dd.MM.yyyy", lastCalendar.getTime()));
		if (medicineList.size() > 0) {
			// Covers today and the six days after it. Each enabled alarm whose slot has medicines
			// gets that day's date joined with its HH:mm time, for example "dd.MM.yyyy,08:00".
			// setMedicineNotification drops times already past and any time after 00:00 on day 6,
			// so day 6 produces none.
			for (int index = 0; index < 7; index++) {

				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, index);
				Date date = calendar.getTime();
				AppDebugLog
						.println("date in createMedicinealarms of ApplicationData : "
								+ date);

				for (MedicineAlarm medicineAlarm : medicineAlarmsList) {

					ArrayList<Medicine> slotMedicineList = getMedicinListForTimneZone(medicineAlarm);

					if (medicineAlarm.isEnable() && slotMedicineList.size() > 0) {
						String curDate = getDateStringFromDate("dd.MM.yyyy",
								date);
						Date alaramDateTime = getDateFromDateString(
								"dd.MM.yyyy,HH:mm", curDate + ","
										+ medicineAlarm.getAlarmTime());
						setMedicineNotification(alaramDateTime, medicineAlarm);
					}
				}
			}
		}
	}

	// create notification for medicine
	public void setMedicineNotification(Date alarmDateTime,
			MedicineAlarm medicineAlarm) {

		// Times after the stored last date, or before now, are logged and skipped without touching
		// the counter.
		if (alarmDateTime != null && medicineAlarm != null) {
			Date alarmLastDate = getDateFromDateString("dd.MM.yyyy",
					getMedicineAlarmLastDate());
			if (alarmDateTime.after(alarmLastDate)) {
				AppDebugLog
						.println("In case of time is after alarmLastDate in setMedicineNotification : "
								+ alarmLastDate + " : " + alarmDateTime);
			} else {
				Date curDateTime = Calendar.getInstance().getTime();
				if (alarmDateTime.before(curDateTime)) {
					AppDebugLog.println("In case of time passed in setMedicineNotification : "+ alarmDateTime + " : " + curDateTime);
				} else {
					int reminderId = medicineAlarm.getId();
					AppDebugLog.println("reminderId for notification in setMedicineNotification : " + reminderId);
					AppDebugLog.println("Date for notification in setMedicineNotification : " + alarmDateTime);
					// The counter is incremented and committed before scheduling, so ids stay
					// distinct across restarts. The id is appended to the alarm's ";"-separated
					// list and saved so it can be cancelled later. Example: counter at 4 and
					// stored "3" give id 5 and the list "3;5".
					int notificationId = preferences.getInt("notificationCounter", -1);
					notificationId = notificationId + 1;
					preferences.edit().putInt("notificationCounter", notificationId).commit();

					String notificationIdStr = medicineAlarm.getNotificationId();
					if (notificationIdStr.length() > 0	&& !(notificationIdStr.equalsIgnoreCase(""))) {
						notificationIdStr = notificationIdStr + ";"	+ Integer.toString(notificationId);
					} else {
						notificationIdStr = Integer.toString(notificationId);
					}
					medicineAlarm.setNotificationId(notificationIdStr);
					updateMedicineAlarm(medicineAlarm);

					AlarmManager am = (AlarmManager) appContext .getSystemService(Context.ALARM_SERVICE);

					long reminderTimeInMillis = alarmDateTime.getTime();
					AppDebugLog	.println("Time for setMedicineNotification in setAlarm : "	+ reminderTimeInMillis);

					Intent intentToFire = new Intent(appContext,	MedicineNotificationService.class);
					intentToFire.putExtra("notificationId", notificationId);
					intentToFire.putExtra("alarmTime", getDateStringFromDate("dd.MM.yyyy,HH:mm",	alarmDateTime));
					intentToFire.putExtra("medicineAlarmId", reminderId);
					// The notification id is the request code, so each scheduled reminder has its
					// own PendingIntent. Reusing an id with this intent would match and replace an
					// earlier one.
					PendingIntent pendingIntentNotification = PendingIntent.getService(appContext, notificationId, intentToFire, 0);
					// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the time
					// arrives.
					am.set(AlarmManager.RTC_WAKEUP,	reminderTimeInMillis, pendingIntentNotification);
				}
			}
		}
	}

	public void removeAllMedicineAlarms() {

		// Cancels every id stored on each alarm and clears each alarm's saved list.
		for (int index = 0; index < medicineAlarmsList.size(); index++) {
			MedicineAlarm medicineAlarm = medicineAlarmsList.get(index);
			removeMedicineNotification(medicineAlarm);
		}
	}

	public void removeMedicineNotification(MedicineAlarm medicineAlarm) {

		if (medicineAlarm != null) {
			AppDebugLog
					.println("MedicineAlarm in removeMedicineNotification : "
							+ medicineAlarm.getId());
			String notificationIdStr = medicineAlarm.getNotificationId();
			AppDebugLog
					.println("notificationIdStr in removeMedicineNotification : "
							+ notificationIdStr);
			if (notificationIdStr.length() > 0) {
				// Every entry must be an integer, or parseInt throws a NumberFormatException.
				String[] notificationIds = notificationIdStr.split(";");
				if (notificationIds != null) {

					for (int index = 0; index < notificationIds.length; index++) {
						int notificationId = Integer
								.parseInt(notificationIds[index]);
						AppDebugLog
								.println("notificationId in removeMedicineNotification : "
										+ notificationId);
						AlarmManager am = (AlarmManager) appContext
								.getSystemService(Context.ALARM_SERVICE);
						// must match the intent used when the alarm was scheduled
						Intent intentToFire = new Intent(appContext,
								MedicineNotificationService.class);
						// Extras are not part of PendingIntent matching, so a bare intent with the
						// same component and request code finds the one that was scheduled.
						PendingIntent pendingIntentNotification = PendingIntent
								.getService(appContext, notificationId,
										intentToFire, 0);
						am.cancel(pendingIntentNotification);
					}
					// The list is cleared and saved only after every cancel, so an exception
					// partway through leaves the stored ids in place.
					medicineAlarm.setNotificationId("");
					updateMedicineAlarm(medicineAlarm);
				}
			}

		}

	}
}
