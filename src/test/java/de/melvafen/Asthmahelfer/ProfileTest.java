/*
 * Robolectric tests of the profile screen. They cover creating a profile, fields that save when
 * focus leaves them and survive a restart, and a home postcode that fetches its place and becomes
 * the home favourite. They also cover the peak-flow page with its predicted value, and the
 * medicines listed on the profile with swipe removal and its alarms. Profile fields are edited
 * only through type, which calls the focus listener the way leaving the field would. The peak-flow
 * page is built from the intent the main activity recorded, with main paused around it.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevel.data.ApplicationData;
import com.bralevel.data.FavoritePollen;
import com.bralevel.erinnerung.ui.AddMedicalScreen;
import com.bralevel.erinnerung.ui.MedicalListScreen;
import com.bralevel.ui.PeakFlowActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppHarness {

	@Test
	public void profileIsCreatedEditedAndKeptAfterRestart() throws Exception {
		startApp();
		// offline: the PLZ is kept, nothing is fetched and no home favourite is made
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Before a profile exists, bgr shows and newProfileContainer is hidden; createProfile
		// swaps the two.
		assertEquals(View.VISIBLE, profile().findViewById(R.id.bgr).getVisibility());
		assertEquals(View.GONE, profile().findViewById(R.id.newProfileContainer).getVisibility());
		createProfile();
		type(R.id.nameEditText, "Anna Muster");
		type(R.id.zipCodeEditText, "12345");
		type(R.id.adressEditText, "Gartenweg 3");

		// Each field was saved on focus loss, so all three come back after the restart.
		restartApp();
		assertEquals(View.GONE, profile().findViewById(R.id.bgr).getVisibility());
		assertEquals("Anna Muster", text(R.id.nameEditText));
		assertEquals("12345", text(R.id.zipCodeEditText));
		assertEquals("Gartenweg 3", text(R.id.adressEditText));
		// Offline, no lookup ran, so no home favourite exists.
		assertNull(ApplicationData.getSharedInstance().getHomeTypePollen());
	}

	@Test
	public void homePlzFetchesPlaceAndBecomesHomeFavourite() throws Exception {
		// The postcode lookup needs the server.
		startServer();
		startApp();
		createProfile();
		// The place from the pollen answer fills the address field and the home favourite.
		typeZip("80331", "München");
		FavoritePollen home = ApplicationData.getSharedInstance().getHomeTypePollen();
		assertEquals("80331", home.getPinCode());
		assertEquals("München", home.getLocation());
	}

	@Test
	public void changedOrClearedHomePlzMovesOrDropsTheHomeFavourite() throws Exception {
		startServer();
		startApp();
		createProfile();
		typeZip("80331", "München");
		FavoritePollen first = ApplicationData.getSharedInstance().getHomeTypePollen();
		// another PLZ: the old home stays a plain favourite, the new place becomes home
		typeZip("10115", "Berlin");
		List<FavoritePollen> favourites = ApplicationData.getSharedInstance().getFavoritePollenList();
		// The old home stays in the favourites list but is now of RandomPinCodeType.
		assertTrue(favourites.contains(first));
		assertEquals(com.bralevel.data.AppConstant.PinCodeType.RandomPinCodeType, first.getPinCodeType());
		assertEquals("10115", ApplicationData.getSharedInstance().getHomeTypePollen().getPinCode());
		// an emptied PLZ drops the home favourite, also after a restart
		type(R.id.zipCodeEditText, "");
		assertNull(ApplicationData.getSharedInstance().getHomeTypePollen());
		restartApp();
		assertNull(ApplicationData.getSharedInstance().getHomeTypePollen());
		assertEquals("", text(R.id.zipCodeEditText));
	}

	@Test
	public void peakFlowPageGivesPredictionAndBestValueShowsOnProfile() throws Exception {
		startApp();
		createProfile();
		TextView best = view(profile(), R.id.peakFlowEditText);
		// Tapping the best-value field starts PeakFlowActivity; main is paused as the page covers
		// it.
		tap(best);
		mainController.pause();
		ActivityController<PeakFlowActivity> page = openPeakFlowPage();
		PeakFlowActivity activity = page.get();
		tap(activity.findViewById(R.id.pf_radioMale));
		((EditText) activity.findViewById(R.id.pf_heightEditText)).setText("180");
		((EditText) activity.findViewById(R.id.pf_birthDateEditText)).setText(birthDate(40, -1));
		// The height of 180 cm is used as 1.8 m and the age is 40. That gives 6.14·1.8 − 0.043·40
		// + 0.15 = 9.482, times 60 is 568.92, rounded to "569 L/min".
		assertEquals(Math.round((6.14 * 1.8 - 0.043 * 40 + 0.15) * 60) + " L/min", predicted(activity));
		((EditText) activity.findViewById(R.id.pf_bestPeakFlowEditText)).setText("520");
		// Back finishes the page. It is then paused, stopped and destroyed before main resumes, so
		// the best field reads "520 L/min".
		tap(activity.findViewById(R.id.pf_btnBack));
		assertTrue(activity.isFinishing());
		page.pause().stop().destroy();
		mainController.resume();
		assertEquals("520 L/min", best.getText().toString());

		restartApp();
		// The value is still shown after a restart.
		assertEquals("520 L/min", ((TextView) view(profile(), R.id.peakFlowEditText)).getText().toString());
	}

	@Test
	public void predictionFollowsGenderAndCountsAgeFromTheBirthday() throws Exception {
		startApp();
		createProfile();
		tap(main.findViewById(R.id.peakFlowEditText));
		PeakFlowActivity activity = openPeakFlowPage().get();
		((EditText) activity.findViewById(R.id.pf_heightEditText)).setText("175");
		EditText birth = (EditText) activity.findViewById(R.id.pf_birthDateEditText);
		birth.setText(birthDate(30, -1));
		tap(activity.findViewById(R.id.pf_radioMale));
		// Male at 1.75 m and age 30: 10.745 − 1.29 + 0.15 = 9.605, times 60 is 576.3, so 576.
		assertEquals(Math.round((6.14 * 1.75 - 0.043 * 30 + 0.15) * 60) + " L/min", predicted(activity));
		tap(activity.findViewById(R.id.pf_radioFemale));
		// Female: 9.625 − 0.9 − 1.11 = 7.615, times 60 is 456.9, so 457.
		assertEquals(Math.round((5.50 * 1.75 - 0.030 * 30 - 1.11) * 60) + " L/min", predicted(activity));
		// the 30th birthday is tomorrow: still 29
		birth.setText(birthDate(30, 1));
		// Changing only the date recomputes the value: age 29 gives 9.625 − 0.87 − 1.11 = 7.645,
		// times 60 is 458.7, so 459.
		assertEquals(Math.round((5.50 * 1.75 - 0.030 * 29 - 1.11) * 60) + " L/min", predicted(activity));
	}

	@Test
	public void profileListsMedicinesAndSwipeRemovesOneWithItsEmptySlotAlarms() throws Exception {
		startApp();
		createProfile();
		tap(main.findViewById(R.id.btnAddMedical));
		// The add form lands on tab 4's stack and is shown inside erinnerungScreen.
		List<com.bralevel.custom.BasicView> stack = ApplicationData.getSharedInstance().getStackedViewsMap().get(4);
		AddMedicalScreen form = (AddMedicalScreen) stack.get(stack.size() - 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.erinnerungScreen).getVisibility());
		assertSame(main.findViewById(R.id.erinnerungScreen), form.getParent());
		// The positive answer keeps the form for a second medicine; the negative answer ends the
		// flow with the medicine list on top.
		addMedicine(form, "Salbutamol", R.id.btnMorgens, AlertDialog.BUTTON_POSITIVE);
		addMedicine(form, "Budesonid", R.id.btnAbends, AlertDialog.BUTTON_NEGATIVE);
		// after saving, tab 4 shows the medicine list
		MedicalListScreen list = (MedicalListScreen) stack.get(stack.size() - 1);
		assertSame(main.findViewById(R.id.erinnerungScreen), list.getParent());
		assertTrue(texts(list).toString(), texts(list).contains("Salbutamol"));

		// Back to the profile tab, whose list is refreshed by idle.
		tab(1);
		DragSortListView medicines = view(profile(), R.id.medicallist);
		idle();
		// One adapter entry per medicine; the rows show names and the dose "1x".
		assertEquals(2, medicines.getAdapter().getCount());
		assertTrue(texts(medicines).toString(), texts(medicines).containsAll(java.util.Arrays.asList("Salbutamol", "Budesonid", "1x")));
		// Slot 1 is the morning of Salbutamol and slot 3 the evening of Budesonid.
		assertTrue(alarmsOfSlot(1) > 0);
		assertTrue(alarmsOfSlot(3) > 0);
		// Position 1 is Budesonid. Removing it drops the evening alarms and keeps the morning ones
		// of Salbutamol.
		swipe(medicines, 1);
		assertEquals(1, medicines.getAdapter().getCount());
		assertEquals("Salbutamol", ApplicationData.getSharedInstance().getMedicineList().get(0).getName());
		assertEquals(0, alarmsOfSlot(3));
		assertTrue(alarmsOfSlot(1) > 0);
	}

	@Test
	public void backingOutOfTheFormOpenedFromProfileShowsTheMedicineList() throws Exception {
		startApp();
		createProfile();
		tap(main.findViewById(R.id.btnAddMedical));
		// Back from a form opened on the profile leaves the medicine list on tab 4, inside
		// erinnerungScreen.
		main.onBackPressed();
		idle();
		List<com.bralevel.custom.BasicView> stack = ApplicationData.getSharedInstance().getStackedViewsMap().get(4);
		View top = stack.get(stack.size() - 1);
		assertTrue(top instanceof MedicalListScreen);
		assertSame(main.findViewById(R.id.erinnerungScreen), top.getParent());
	}

	/**
	 * Taps the add control and checks the empty-state background has been swapped for the
	 * new-profile fields.
	 */
	private void createProfile() {
		tap(main.findViewById(R.id.addProfileContainer));
		assertEquals(View.GONE, profile().findViewById(R.id.bgr).getVisibility());
		assertEquals(View.VISIBLE, profile().findViewById(R.id.newProfileContainer).getVisibility());
	}

	/** Types into a profile field and leaves it, which saves it. */
	private void type(int id, String value) {
		EditText field = view(profile(), id);
		field.setText(value);
		// setText alone stores nothing. The field's focus listener is called with hasFocus false,
		// as when focus leaves it, and idle runs what it posts.
		field.getOnFocusChangeListener().onFocusChange(field, false);
		idle();
	}

	private View profile() {
		return main.findViewById(R.id.profileScreen);
	}

	private String text(int id) {
		return ((TextView) view(profile(), id)).getText().toString();
	}

	/** Types a home PLZ and waits until its pollen answer has put the place into the address field. */
	private void typeZip(String zip, String place) throws Exception {
		type(R.id.zipCodeEditText, zip);
		for (int i = 0; i < 100 && !place.equals(text(R.id.adressEditText)); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(place, text(R.id.adressEditText));
	}

	/**
	 * Requires the recorded intent to target PeakFlowActivity, then builds it through setup so it
	 * is created, started and resumed.
	 */
	private ActivityController<PeakFlowActivity> openPeakFlowPage() {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PeakFlowActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PeakFlowActivity.class, next).setup();
	}

	private static String predicted(PeakFlowActivity activity) {
		return ((TextView) activity.findViewById(R.id.pf_predictedValue)).getText().toString();
	}

	/** The birth date of someone turning (or having turned) that age the given days from today. */
	private static String birthDate(int years, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -years);
		calendar.add(Calendar.DATE, days);
		return new java.text.SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
	}

	/** Fills the add-medicine form with a name and one time, saves, and answers "add another?". */
	private void addMedicine(AddMedicalScreen form, String name, int timeButton, int answer) {
		((EditText) view(form, R.id.medicalTitleEditText)).setText(name);
		tap(view(form, timeButton));
		tap(view(form, R.id.btnSave));
		// The dialog is taken before its button is tapped, while it is still the latest.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.alert_msg_add_medical_confirm), alertMessage());
		tap(confirm.getButton(answer));
	}

	/**
	 * Counts scheduled alarms whose saved intent carries medicineAlarmId equal to slot. An intent
	 * without the extra reads as 0.
	 */
	private int alarmsOfSlot(int slot) {
		AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		int count = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("medicineAlarmId", 0) == slot) count++;
		return count;
	}
}
