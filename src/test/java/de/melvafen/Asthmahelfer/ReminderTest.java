/*
 * Robolectric tests of tab 4. They cover the medicine plan with its slots and clock, the add and
 * edit form with its photo, validation, swipe removal, the reminder times and text screens, the
 * notification service, and scheduling the coming week on opening and on boot. The time of day is
 * set by clockAt, which moves the default time zone; restoreClock puts it back after each test.
 * Expected alarms are built by week and compared with alarms(slot), both sorted trigger-time lists
 * in the same zone. Most tests set the clock before startApp so the app sees the moved time from
 * the start.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bralevel.custom.BasicView;
import com.bralevel.custom.MedicineNotificationService;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Medicine;
import com.bralevel.erinnerung.ui.AddMedicalScreen;
import com.bralevel.erinnerung.ui.ErinnerungTextScreen;
import com.bralevel.erinnerung.ui.ErinnerungTimeScreen;
import com.bralevel.erinnerung.ui.MedicalListScreen;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Tab 4: medicine plan, add/edit form, reminder times and text, the reminder itself and its alarms. */
public class ReminderTest extends AppHarness {

	/**
	 * The default zone from before the first clockAt of this test. It stays null when the clock
	 * was never moved, and then restoreClock does nothing; JUnit makes a new instance for each
	 * test, so it starts null each time.
	 */
	private TimeZone realZone;

	@After
	public void restoreClock() {
		if (realZone != null) TimeZone.setDefault(realZone);
	}

	@Test
	public void planShowsEachSlotWithItsMedicinesAndTheNextReminderOnTheClock() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		MedicalListScreen plan = (MedicalListScreen) top(4);
		assertEquals(View.VISIBLE, view(plan, R.id.bgr).getVisibility());
		// With no medicines, no clock hour is marked.
		assertEquals("", clockMarks(plan));
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		addMedicine("Montelukast", R.id.btnMittags);

		assertSame(plan, top(4));
		assertEquals(View.GONE, view(plan, R.id.bgr).getVisibility());
		// Each slot gives a title row, then one row per medicine with its name and dose.
		assertEquals(Arrays.asList("Morgens", "Salbutamol", "1x", "Mittags", "Montelukast", "1x", "Abends", "Salbutamol", "1x"),
				rows(view(plan, R.id.medicallist)));
		// 10:30: the morning has passed, noon is next; 18 h sits on the 6
		assertEquals(View.VISIBLE, view(plan, R.id.lblTimeZone).getVisibility());
		// At 10:30 the morning slot is past, so noon at 12:00 is shown as next.
		assertEquals("12:00 Uhr", text(plan, R.id.timeText));
		assertEquals("6 passed, 8 passed, 12 active", clockMarks(plan));
	}

	@Test
	public void clockMarksTheNextSlotByTheTimeOfDay() throws Exception {
		// At 7:00 the morning slot at 8:00 is still ahead.
		clockAt(7, 0);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		assertEquals("08:00 Uhr", text(top(4), R.id.timeText));
		assertEquals("6 passed, 8 active", clockMarks(top(4)));

		// after the last slot of the day there is no next reminder
		clockAt(19, 0);
		// The restart makes the plan read the clock again at 19:00.
		restartApp();
		tab(4);
		assertEquals(View.GONE, view(top(4), R.id.lblTimeZone).getVisibility());
		assertEquals("", text(top(4), R.id.timeText));
		assertEquals("6 passed, 8 passed", clockMarks(top(4)));
	}

	@Test
	public void clockMarksAPassedNoonSlot() throws Exception {
		// At 14:00 morning and noon are past and the evening at 18:00 is next.
		clockAt(14, 0);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		addMedicine("Montelukast", R.id.btnMittags);
		assertEquals("18:00 Uhr", text(top(4), R.id.timeText));
		assertEquals("6 active, 8 passed, 12 passed", clockMarks(top(4)));
	}

	@Test
	public void newMedicineIsSavedWithItsDetailsAndItsSlotsAreScheduled() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		tap(main.findViewById(R.id.btnAddMedicalFromList));
		AddMedicalScreen form = (AddMedicalScreen) top(4);
		((EditText) view(form, R.id.medicalTitleEditText)).setText("Salbutamol");
		tap(view(form, R.id.medicalTypeText));
		// Item 0 of the type list is the spray, which also sets the photo button's image.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Dosieraerosol (Spray)", text(form, R.id.medicalTypeText));
		assertEquals(R.drawable.medical_spray, image(form, R.id.btnCapturePhoto));
		tap(view(form, R.id.tipText));
		// Item 2 of the tip list.
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("Nach dem Essen", text(form, R.id.tipText));
		tap(view(form, R.id.btnPlus));
		tap(view(form, R.id.btnPlus));
		tap(view(form, R.id.btnMinus));
		// From 1, two pluses and a minus give 1 → 2 → 3 → 2.
		assertEquals("2", text(form, R.id.countText));
		// the first time tapped asks once for the reminder times
		tap(view(form, R.id.btnMorgens));
		assertEquals(main.getString(R.string.alert_msg_set_alarm_time), alertMessage());
		// The negative answer closes the hint without opening the times screen.
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		tap(view(form, R.id.btnAbends));
		// The second time button raises no hint.
		assertNull(alertMessage());
		assertEquals(R.drawable.btnmorgenssel, image(form, R.id.btnMorgens));
		assertEquals(R.drawable.btnmittags, image(form, R.id.btnMittags));

		// a photo from the gallery is copied into the app's folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(view(form, R.id.btnCapturePhoto));
		// The photo button starts a chooser for a result with request code 1, and the gallery pick
		// intent sits in its EXTRA_INTENT.
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri photo = Uri.parse("content://com.example.gallery/images/7");
		// The resolver answers a query on this Uri with a PathCursor. The app reads the file path
		// and copies the file under AsthmaHelfer on external storage, keeping its name.
		shadowOf(main.getContentResolver()).setCursor(photo, new PathCursor("/sdcard/DCIM/inhaler.jpg"));
		// Delivers the picked Uri to the activity's result handling, as the gallery would.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "AsthmaHelfer/inhaler.jpg").exists());

		tap(view(form, R.id.btnSave));
		assertEquals(main.getString(R.string.alert_msg_add_medical_confirm), alertMessage());
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// "Ja": the form opens empty for the next one
		assertSame(form, top(4));
		assertEquals("", text(form, R.id.medicalTitleEditText));
		// The cleared form marks morning unselected with tag "0"; a selected time carries "1".
		assertEquals("0", view(form, R.id.btnMorgens).getTag());

		// 10:30: morning alarms from tomorrow, evening alarms from today, each through the service
		assertEquals(week(8, 0), alarms(1));
		assertTrue(alarms(2).isEmpty());
		assertEquals(week(18, 0), alarms(3));
		Set<Integer> ids = new HashSet<Integer>();
		for (ScheduledAlarm alarm : scheduled()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertTrue(shadowOf(alarm.operation).isServiceIntent());
			assertEquals(MedicineNotificationService.class.getName(), intent.getComponent().getClassName());
			// Each intent carries its own trigger time as dd.MM.yyyy,HH:mm in the default zone.
			assertEquals(new SimpleDateFormat("dd.MM.yyyy,HH:mm").format(new Date(alarm.triggerAtTime)), intent.getStringExtra("alarmTime"));
			ids.add(intent.getIntExtra("notificationId", -1));
		}
		// 5 morning plus 6 evening alarms give 11 distinct notification ids, one per alarm.
		assertEquals(11, ids.size());

		main.onBackPressed();
		assertTrue(top(4) instanceof MedicalListScreen);
		assertEquals(View.GONE, view(top(4), R.id.bgr).getVisibility());
		assertEquals(Arrays.asList("Morgens", "Salbutamol", "Nach dem Essen", "2x", "Abends", "Salbutamol", "Nach dem Essen", "2x"),
				rows(view(top(4), R.id.medicallist)));
		Medicine saved = ApplicationData.getSharedInstance().getMedicineList().get(0);
		// One character per slot, in the order morning, noon, evening; "101" means morning and
		// evening.
		assertEquals("101", saved.getTimeZone());
		assertEquals("Dosieraerosol (Spray)", saved.getMedicineType());
		// The stored gallery name is the copied file's name.
		assertEquals("inhaler.jpg", saved.getGallaryImgName());
	}

	@Test
	public void aPickedPhotoWithoutAFilePathLeavesTheFormAsItWas() throws Exception {
		startApp();
		tab(4);
		tap(main.findViewById(R.id.btnAddMedicalFromList));
		AddMedicalScreen form = (AddMedicalScreen) top(4);
		// a provider whose row has no file path, and one whose query gives no row
		Uri noPath = Uri.parse("content://com.example.cloud/images/7");
		// The first Uri's cursor has a null path. The second Uri has no cursor set, so its query
		// gives none.
		shadowOf(main.getContentResolver()).setCursor(noPath, new PathCursor(null));
		for (Uri photo : new Uri[] { noPath, Uri.parse("content://com.example.cloud/images/8") }) {
			tap(view(form, R.id.btnCapturePhoto));
			IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
			shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
			// In both cases the photo button keeps its default image and the form stays on top.
			assertEquals(R.drawable.btncapturephoto, image(form, R.id.btnCapturePhoto));
			assertSame(form, top(4));
		}
	}

	@Test
	public void nextMedicineDoesNotTakeThePreviousTypeImage() throws Exception {
		startApp();
		tab(4);
		tap(main.findViewById(R.id.btnAddMedicalFromList));
		tap(view(top(4), R.id.medicalTypeText));
		shadowOf(dialog()).clickOnItem(0);
		main.onBackPressed();
		addMedicine("Salbutamol", R.id.btnMorgens);
		// The type chosen on the abandoned form is not carried into the next one.
		assertEquals("", ApplicationData.getSharedInstance().getMedicineList().get(0).getMedicineImgName());
	}

	@Test
	public void formRefusesNoTimeOrNoNameAndKeepsTheDoseAtOneOrMore() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		tap(main.findViewById(R.id.btnAddMedicalFromList));
		AddMedicalScreen form = (AddMedicalScreen) top(4);
		String refused = main.getString(R.string.alert_msg_invalid_medical_detail);
		((EditText) view(form, R.id.medicalTitleEditText)).setText("Salbutamol");
		// A name without any time is refused.
		tap(view(form, R.id.btnSave));
		assertEquals(refused, alertMessage());
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));

		tap(view(form, R.id.btnMorgens));
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		((EditText) view(form, R.id.medicalTitleEditText)).setText("");
		tap(view(form, R.id.btnSave));
		assertEquals(refused, alertMessage());
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));

		// Minus at a dose of 1 keeps it at 1.
		tap(view(form, R.id.btnMinus));
		assertEquals("1", text(form, R.id.countText));
		assertSame(form, top(4));
		assertTrue(ApplicationData.getSharedInstance().getMedicineList().isEmpty());
		assertTrue(scheduled().isEmpty());
	}

	@Test
	public void editedMedicineIsStoredAndSwipingItsLastSlotDeletesIt() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		DragSortListView list = view(top(4), R.id.medicallist);
		// Adapter position 0 is the Morgens title and 1 its Salbutamol row, which opens the edit
		// form.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		AddMedicalScreen form = (AddMedicalScreen) top(4);
		assertEquals("Salbutamol", text(form, R.id.medicalTitleEditText));
		assertEquals(R.drawable.btnmorgenssel, image(form, R.id.btnMorgens));
		assertEquals(R.drawable.btnmittags, image(form, R.id.btnMittags));
		assertEquals(R.drawable.btnabendssel, image(form, R.id.btnAbends));
		// An untouched tip shows the hint text.
		assertEquals(main.getString(R.string.hint_selelct_tip), text(form, R.id.tipText));
		((EditText) view(form, R.id.medicalTitleEditText)).setText("Salbutamol Spray");
		tap(view(form, R.id.btnPlus));
		// Tapping the selected morning deselects it.
		tap(view(form, R.id.btnMorgens));
		tap(view(form, R.id.btnSave));
		// an edit asks nothing; the emptied morning loses its alarms
		assertNull(alertMessage());
		assertTrue(top(4) instanceof MedicalListScreen);
		assertTrue(alarms(1).isEmpty());
		assertEquals(week(18, 0), alarms(3));

		restartApp();
		tab(4);
		list = view(top(4), R.id.medicallist);
		assertEquals(Arrays.asList("Abends", "Salbutamol Spray", "2x"), rows(list));
		// Position 1 is the only medicine row, under Abends. Removing the slot's last medicine
		// deletes the medicine, so the empty-state background shows.
		swipe(list, 1);
		assertEquals(View.VISIBLE, view(top(4), R.id.bgr).getVisibility());
		assertTrue(alarms(3).isEmpty());
		restartApp();
		// The deletion was stored.
		assertTrue(ApplicationData.getSharedInstance().getMedicineList().isEmpty());
	}

	@Test
	public void swipeTakesAMedicineOutOfOneSlotAndKeepsAlarmsOthersStillNeed() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		addMedicine("Montelukast", R.id.btnMorgens);
		// the second medicine of a slot adds no alarms of its own
		assertEquals(week(8, 0), alarms(1));
		DragSortListView list = view(top(4), R.id.medicallist);
		List<String> all = Arrays.asList("Morgens", "Salbutamol", "1x", "Montelukast", "1x", "Abends", "Salbutamol", "1x");
		assertEquals(all, rows(list));
		// a section title springs back
		swipe(list, 0);
		// The list is unchanged after a title row is swiped.
		assertEquals(all, rows(list));

		// Position 1 is Salbutamol under Morgens; Montelukast still needs the morning alarms, so
		// they stay.
		swipe(list, 1);
		assertEquals(Arrays.asList("Morgens", "Montelukast", "1x", "Abends", "Salbutamol", "1x"), rows(list));
		assertEquals(week(8, 0), alarms(1));
		assertEquals(week(18, 0), alarms(3));
		// the morning's last medicine takes the morning alarms with it
		swipe(list, 1);
		assertEquals(Arrays.asList("Abends", "Salbutamol", "1x"), rows(list));
		assertTrue(alarms(1).isEmpty());
		assertEquals(week(18, 0), alarms(3));

		restartApp();
		List<Medicine> medicines = ApplicationData.getSharedInstance().getMedicineList();
		assertEquals(1, medicines.size());
		// Only the evening remains selected.
		assertEquals("001", medicines.get(0).getTimeZone());
	}

	@Test
	public void reminderTimesAreChangedAndSwitchedOffAndTheAlarmsFollow() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		// Entry 0 of the settings opens the times screen.
		ErinnerungTimeScreen times = (ErinnerungTimeScreen) openSetting(0);
		assertEquals("08:00 Uhr", text(times, R.id.lblMorgensTime));
		assertEquals("12:00 Uhr", text(times, R.id.lblMitagsTime));
		assertEquals("18:00 Uhr", text(times, R.id.lblAbendsTime));
		// icocheckon marks a slot that is switched on.
		assertEquals(R.drawable.icocheckon, image(times, R.id.btnActiveAbends));
		tap(view(times, R.id.btnMorgens));
		// setTime sets the picker's time and presses its positive button.
		setTime(11, 15);
		assertEquals("11:15 Uhr", text(times, R.id.lblMorgensTime));
		tap(view(times, R.id.btnActiveAbends));
		assertEquals(R.drawable.icocheckoff, image(times, R.id.btnActiveAbends));
		tap(view(times, R.id.btnSave));
		assertEquals(main.getString(R.string.alert_msg_medicine_setting_saved), alertMessage());
		// The negative button only closes the "saved" message.
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));

		// At 10:30 today's 11:15 is still ahead, so all six days have a morning alarm.
		assertEquals(week(11, 15), alarms(1));
		assertTrue(alarms(3).isEmpty());
		// the plan follows: 11:15 is next, the switched-off evening is not marked
		View plan = main.findViewById(R.id.medicalListScreen);
		assertEquals("11:15 Uhr", text(plan, R.id.timeText));
		// Only hour 11 is marked on the clock.
		assertEquals("11 active", clockMarks(plan));

		restartApp();
		tab(4);
		times = (ErinnerungTimeScreen) openSetting(0);
		assertEquals("11:15 Uhr", text(times, R.id.lblMorgensTime));
		assertEquals(R.drawable.icocheckoff, image(times, R.id.btnActiveAbends));
	}

	@Test
	public void hintOpensTheTimesAndASwitchedOffSlotGetsNoAlarmsUntilSwitchedOn() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		tap(main.findViewById(R.id.btnAddMedicalFromList));
		AddMedicalScreen form = (AddMedicalScreen) top(4);
		tap(view(form, R.id.btnMittags));
		// The positive answer on the hint opens the times screen above the form.
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		ErinnerungTimeScreen times = (ErinnerungTimeScreen) top(4);
		// Switches noon off before the medicine is saved.
		tap(view(times, R.id.btnActiveMittags));
		tap(view(times, R.id.btnSave));
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		main.onBackPressed();
		assertSame(form, top(4));
		// The form kept noon selected while the times screen was open.
		assertEquals("1", view(form, R.id.btnMittags).getTag());
		((EditText) view(form, R.id.medicalTitleEditText)).setText("Montelukast");
		tap(view(form, R.id.btnSave));
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// A switched-off slot gets no alarms even for a saved medicine.
		assertTrue(alarms(2).isEmpty());

		times = (ErinnerungTimeScreen) openSetting(0);
		assertEquals(R.drawable.icocheckoff, image(times, R.id.btnActiveMittags));
		tap(view(times, R.id.btnActiveMittags));
		tap(view(times, R.id.btnSave));
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// Switching noon on again schedules the week for the medicine already saved.
		assertEquals(week(12, 0), alarms(2));
		// the hint came only once
		main.onBackPressed();
		// The top of the stack is now the form that openSetting opened.
		tap(view(top(4), R.id.btnAbends));
		assertNull(alertMessage());
	}

	@Test
	public void reminderTextIsStoredAndShownInTheNotification() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnAbends);
		ErinnerungTextScreen screen = (ErinnerungTextScreen) openSetting(1);
		EditText field = view(screen, R.id.textContainer);
		// The default reminder text.
		assertEquals("Bitte denken Sie an Ihre Medikamente.", field.getText().toString());
		field.setText("Zeit für Ihr Spray!");
		tap(view(screen, R.id.btnSave));
		assertEquals(main.getString(R.string.alert_msg_medicine_setting_saved), alertMessage());
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));

		restartApp();
		tab(4);
		screen = (ErinnerungTextScreen) openSetting(1);
		assertEquals("Zeit für Ihr Spray!", text(screen, R.id.textContainer));
		// The notification text is the reminder text, a space, then the slot's medicines.
		assertEquals("Zeit für Ihr Spray! Salbutamol", content(fire(3)));
	}

	@Test
	public void firedReminderPostsTheSlotsMedicinesOpensTheAppAndStops() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens);
		addMedicine("Montelukast", R.id.btnAbends);
		addMedicine("Budesonid", R.id.btnAbends);
		// the alarm fires while the app is closed
		mainController.pause().stop().destroy();
		// Dropping the shared instance means the service must load the medicines and text from
		// storage.
		setSharedInstance(null);
		Notification notification = fire(3);
		assertEquals("Medikamente", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The slot's medicines are joined with ", " in the order they were added.
		assertEquals("Bitte denken Sie an Ihre Medikamente. Montelukast, Budesonid", content(notification));
		// Tapping the notification starts StartUpActivity.
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		assertEquals(StartUpActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void openingTheAppOnOrAfterTheLastDateSchedulesTheComingWeek() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		// not due yet: nothing new
		storeLastDate(1);
		int before = scheduled().size();
		restartApp();
		assertEquals(before, scheduled().size());
		assertEquals(day(1), ApplicationData.getSharedInstance().getMedicineAlarmLastDate());

		// the week's alarms have fired and the app is opened on the last date
		for (ScheduledAlarm alarm : scheduled())
			alarmManager().cancel(alarm.operation);
		// With the last date today, the restart schedules the coming week and moves the last date
		// to today + 6.
		storeLastDate(0);
		restartApp();
		assertEquals(week(8, 0), alarms(1));
		assertEquals(week(18, 0), alarms(3));
		assertEquals(day(6), ApplicationData.getSharedInstance().getMedicineAlarmLastDate());
	}

	@Test
	public void firstMedicineAfterTheLastDateRanOutGetsItsWeek() throws Exception {
		clockAt(10, 30);
		// The last date passed three days ago before the app starts; the first medicine added
		// still gets its full week.
		storeLastDate(-3);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens);
		assertEquals(week(8, 0), alarms(1));
	}

	@Test
	public void bootReArmsTheAlarms() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		// After the reboot, the boot broadcast alone re-arms the same week.
		reboot();
		assertEquals(week(8, 0), alarms(1));
		assertEquals(week(18, 0), alarms(3));
	}

	@Test
	public void bootAfterTheLastDateArmsEachTimeOnceAndSwitchingOffCancelsThemAll() throws Exception {
		clockAt(10, 30);
		startApp();
		tab(4);
		addMedicine("Salbutamol", R.id.btnMorgens, R.id.btnAbends);
		addMedicine("Budesonid", R.id.btnAbends);
		addMedicine("Montelukast", R.id.btnMittags);
		// the phone was off past the last date: the new process's start already renews the week
		storeLastDate(-1);
		// With the last date passed, the boot re-arms each slot once and not twice, however many
		// medicines share it.
		reboot();
		assertEquals(week(8, 0), alarms(1));
		assertEquals(week(12, 0), alarms(2));
		assertEquals(week(18, 0), alarms(3));

		// A fresh main activity, since reboot destroyed the old one.
		startApp();
		tab(4);
		ErinnerungTimeScreen times = (ErinnerungTimeScreen) openSetting(0);
		tap(view(times, R.id.btnActiveMorgens));
		tap(view(times, R.id.btnActiveMittags));
		tap(view(times, R.id.btnActiveAbends));
		tap(view(times, R.id.btnSave));
		// Switching all three slots off cancels every alarm.
		assertTrue(scheduled().isEmpty());
	}

	/** A reboot ends the process and drops every alarm, then BOOT_COMPLETED arrives. */
	private void reboot() throws Exception {
		mainController.pause().stop().destroy();
		// The in-memory data is dropped with the process, so the receiver has to reload it.
		setSharedInstance(null);
		// Clears every alarm, as the system does on reboot.
		for (ScheduledAlarm alarm : scheduled())
			alarmManager().cancel(alarm.operation);
		// idle delivers the broadcast to its registered receivers.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	/** Sets the local time of day through the default time zone (the app reads the clock through Calendar). */
	private void clockAt(int hour, int minute) {
		// Only the first call of a test saves the zone, so later calls never overwrite the real
		// one.
		if (realZone == null) realZone = TimeZone.getDefault();
		long day = 24 * 60;
		// This is the target minute of the day minus the current UTC minute, reduced into 0..1439;
		// the extra + day covers Java's negative remainders. Example: UTC 22:00 is 1320 and a
		// target of 10:30 is 630. 630 − 1320 = −690 becomes 750, and 750 > 720 gives −690 minutes,
		// a zone of UTC−11:30 that reads 10:30. Seconds are not moved.
		long offset = ((hour * 60 + minute - System.currentTimeMillis() / 60000) % day + day) % day;
		// Keeps the offset within ±12 hours.
		if (offset > day / 2) offset -= day;
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "Test"));
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private int image(View parent, int id) {
		return shadowOf(((ImageView) view(parent, id)).getDrawable()).getCreatedFromResId();
	}

	/** From the plan: a new form with a name and its times, saved, "add another?" answered no. */
	private void addMedicine(String name, int... timeButtons) {
		tap(main.findViewById(R.id.btnAddMedicalFromList));
		BasicView form = top(4);
		((EditText) view(form, R.id.medicalTitleEditText)).setText(name);
		for (int button : timeButtons) {
			tap(view(form, button));
			// the hint on the first time tapped
			if (alertMessage() != null) tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		}
		tap(view(form, R.id.btnSave));
		assertEquals(main.getString(R.string.alert_msg_add_medical_confirm), alertMessage());
		tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
	}

	/** From the plan: a new form, its settings button and the entry (0 times, 1 text). */
	private BasicView openSetting(int which) {
		tap(main.findViewById(R.id.btnAddMedicalFromList));
		tap(view(top(4), R.id.btnSettings));
		shadowOf(dialog()).clickOnItem(which);
		idle();
		return top(4);
	}

	private void setTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** The marked hours of the plan's clock in tag order, e.g. "6 passed, 8 active"; the rest show "normal". */
	private String clockMarks(View plan) {
		View clock = view(plan, R.id.clockContainer);
		StringBuilder marks = new StringBuilder();
		for (int hour = 1; hour <= 12; hour++) {
			ImageView image = (ImageView) clock.findViewWithTag(Integer.toString(hour));
			String name = main.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
			assertTrue(name, name.startsWith("icoclock" + hour + "_"));
			if (!name.endsWith("_normal"))
				marks.append(marks.length() > 0 ? ", " : "").append(hour).append(' ').append(name.substring(name.indexOf('_') + 1));
		}
		return marks.toString();
	}

	/** The texts of every row of the plan's list, as its adapter draws them. */
	private static List<String> rows(DragSortListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getInputAdapter().getCount(); i++)
			rows.addAll(texts(list.getInputAdapter().getView(i, null, list)));
		return rows;
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	private static List<ScheduledAlarm> scheduled() {
		return shadowOf(alarmManager()).getScheduledAlarms();
	}

	/** The sorted trigger times of a slot's alarms (1 morning, 2 noon, 3 evening). */
	private static List<Long> alarms(int slot) {
		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm alarm : scheduled())
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("medicineAlarmId", 0) == slot)
				times.add(alarm.triggerAtTime);
		Collections.sort(times);
		return times;
	}

	/** A slot's week at hour:minute: today up to the day before the last date (today+6), the times still ahead. */
	private static List<Long> week(int hour, int minute) {
		List<Long> times = new ArrayList<Long>();
		for (int day = 0; day < 6; day++) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (calendar.getTimeInMillis() > System.currentTimeMillis()) times.add(calendar.getTimeInMillis());
		}
		return times;
	}

	/**
	 * Today plus days in dd.MM.yyyy, the format used when storing alarmLastDate.
	 */
	private static String day(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
	}

	/**
	 * Writes the last date straight into the default preferences with commit, so it is stored
	 * before the next start or restart reads it.
	 */
	private static void storeLastDate(int days) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("alarmLastDate", day(days)).commit();
	}

	/** Runs the service with the intent of the slot's first alarm, as the alarm does; returns its notification. */
	private static Notification fire(int slot) {
		Intent intent = null;
		for (ScheduledAlarm alarm : scheduled())
			if (intent == null && shadowOf(alarm.operation).getSavedIntent().getIntExtra("medicineAlarmId", 0) == slot)
				intent = shadowOf(alarm.operation).getSavedIntent();
		MedicineNotificationService service = Robolectric.buildService(MedicineNotificationService.class, intent)
				.create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getNotification(intent.getIntExtra("notificationId", -1));
	}

	private static String content(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** What the gallery's content provider answers for the picked image: its file path. */
	private static class PathCursor extends BaseCursor {
		private final String path;

		PathCursor(String path) {
			this.path = path;
		}

		@Override
		public int getColumnIndexOrThrow(String column) {
			return 0;
		}

		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public String getString(int column) {
			return path;
		}

		@Override
		public void deactivate() {
		}

		@Override
		public void close() {
		}
	}
}
