/*
 * Robolectric tests of the diary on tab 2. Peak flow values, events and a profile are stored
 * through ApplicationData before startApp. The screens are driven by taps, wheel turns, swipes and
 * dialog buttons. Results are checked against row texts, circle drawables, alert messages and the
 * stored lists, and restartApp checks what survives on the database. The helpers look up the top
 * screen of tab 2 on every call, because navigation pushes and pops screens on that stack.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevel.data.ApplicationData;
import com.bralevel.data.PeakFlow;
import com.bralevel.data.TemplateResult;
import com.bralevel.data.UserProfile;
import com.bralevel.tagebuch.ui.DiaryScreen;
import com.bralevel.tagebuch.ui.SetDiaryRecordDateScreen;
import com.bralevel.tagebuch.ui.SetPeakFlowScreen;
import com.bralevel.tagebuch.ui.SetTemplateScreen;
import com.bralevel.tagebuch.ui.TemplateListScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wheel.widget.WheelView;

public class DiaryTest extends AppHarness {

	/**
	 * The leading space matters: row texts are compared as the value followed by this unit, for
	 * example "300 L/min".
	 */
	private static final String UNIT = " L/min";

	@Test
	public void diaryListShowsEachDayWithColourAndEventsTogglesEmptyDaysAndEditMode() throws Exception {
		// Values and events stored on different days: each day keeps its own.
		profile("500");
		// Days 5, 3, 2 and 0 get entries, which leaves days 1 and 4 empty inside that range.
		seed(5, "200", null);
		seed(3, null, "Husten");
		seed(2, "450", null);
		// The three events are stored as one '~'-joined name. The expected row shows them as
		// separate texts in the order Atemnot, Husten, Sport.
		seed(0, "300", "Sport~Atemnot~Husten");
		startApp();
		tab(2);
		// Rows come newest first, and the empty days 1 and 4 are not listed.
		assertEquals(Arrays.asList(
				Arrays.asList(day(0), "300" + UNIT, "Atemnot", "Husten", "Sport"),
				Arrays.asList(day(2), "450" + UNIT),
				Arrays.asList(day(3), "Husten"),
				Arrays.asList(day(5), "200" + UNIT)), rows());
		// 60 % of the best value is yellow, 90 % green, 40 % red; a day without a value has no circle.
		assertEquals(Arrays.asList(R.drawable.yellow_circle, R.drawable.green_circle, 0, R.drawable.red_circle),
				Arrays.asList(circle(0), circle(1), circle(2), circle(3)));

		// After the toggle, the list holds only the gaps, days 1 and 4, each with the text "Keine
		// Einträge".
		tap(view(top(2), R.id.btnShowEntry));
		assertEquals(Arrays.asList(Arrays.asList(day(1), "Keine Einträge"), Arrays.asList(day(4), "Keine Einträge")), rows());
		// In edit mode the empty rows lose that text, so only the date remains and the two add
		// icons show.
		tap(view(top(2), R.id.btnEditEntry));
		assertEquals(Arrays.asList(Arrays.asList(day(1)), Arrays.asList(day(4))), rows());
		assertEquals(View.VISIBLE, view(row(0), R.id.emptyPeakFlow).getVisibility());
		assertEquals(View.VISIBLE, view(row(0), R.id.emptyTemplate).getVisibility());
		// An empty day's date opens nothing (its row view showed another day before).
		tap(view(row(0), R.id.date));
		assertTrue(top(2) instanceof DiaryScreen);

		// In edit mode an empty day's add icon records a value for that day.
		tap(view(row(1), R.id.emptyPeakFlow));
		// The wheel digits 2, 6 and 0 make 260, which is recorded for day 4 (row 1).
		wheels(2, 6, 0);
		tap(view(top(2), R.id.btnSave));
		// Day 4 now has a value, so it drops out of the empty-day list and only day 1 remains.
		assertEquals(Arrays.asList(Arrays.asList(day(1))), rows());
		tap(view(top(2), R.id.btnShowEntry));
		// With entries shown again, day 4 sits at index 3, after days 0, 2 and 3.
		assertEquals(Arrays.asList(day(4), "260" + UNIT), rows().get(3));
	}

	@Test
	public void peakFlowIsRecordedOnTheWheelsAndEditedAfterARestart() throws Exception {
		profile("500");
		startApp();
		tab(2);
		tap(view(top(2), R.id.btnPeakFlow));
		assertTrue(top(2) instanceof SetPeakFlowScreen);
		// A new entry starts with all three wheels at 0.
		assertEquals("000", shownValue());
		wheels(4, 5, 0);
		assertEquals("450", shownValue());
		tap(view(top(2), R.id.btnSave));
		assertTrue(top(2) instanceof DiaryScreen);
		assertEquals(Arrays.asList(Arrays.asList(day(0), "450" + UNIT)), rows());
		// 450 of the best value 500 is 90 %, which is drawn green.
		assertEquals(R.drawable.green_circle, circle(0));

		// The editor opens on the stored value; turning only the units wheel stores 455.
		restartApp();
		tab(2);
		tap(view(top(2), R.id.btnEditEntry));
		// In edit mode, tapping a row's value opens the editor for that day's value.
		tap(view(row(0), R.id.peakFlowValue));
		assertEquals("450", shownValue());
		assertEquals(Arrays.asList(4, 5, 0), Arrays.asList(wheel(R.id.firstPicker).getCurrentItem(),
				wheel(R.id.secondPicker).getCurrentItem(), wheel(R.id.thirdPicker).getCurrentItem()));
		// Hundreds and tens stay at 4 and 5, so the stored value becomes 455.
		wheel(R.id.thirdPicker).setCurrentItem(5);
		tap(view(top(2), R.id.btnSave));
		assertEquals(Arrays.asList(Arrays.asList(day(0), "455" + UNIT)), rows());
		// A second restart checks that the edit reached the database rather than only the shown
		// list.
		restartApp();
		tab(2);
		assertEquals(Arrays.asList(Arrays.asList(day(0), "455" + UNIT)), rows());
	}

	@Test
	public void peakFlowWheelsRefuseZeroAndCapAt850() {
		startApp();
		tab(2);
		tap(view(top(2), R.id.btnPeakFlow));
		// No wheel has been turned, so saving tries 000. The save is refused with an alert, and
		// the screen and the stored list stay unchanged.
		tap(view(top(2), R.id.btnSave));
		assertEquals(string(R.string.alert_msg_invalid_peakflow), alertMessage());
		assertTrue(top(2) instanceof SetPeakFlowScreen);
		assertTrue(ApplicationData.getSharedInstance().getPeakFlowList().isEmpty());

		// 8 hundreds: tens above 5 snap back to 850, and so does any units digit on 850.
		wheels(8, 6, 3);
		assertEquals("850", shownValue());
		// The hundreds turned to 8 last, over 63.
		wheels(0, 6, 3);
		wheel(R.id.firstPicker).setCurrentItem(8);
		assertEquals("850", shownValue());
		// Below 8 hundreds nothing is capped: 370 turned to 4 hundreds is 470.
		wheels(3, 7, 0);
		wheel(R.id.firstPicker).setCurrentItem(4);
		assertEquals("470", shownValue());
		// Changing the hundreds left the tens wheel where it was.
		assertEquals(7, wheel(R.id.secondPicker).getCurrentItem());
		tap(view(top(2), R.id.btnSave));
		assertEquals(Arrays.asList(Arrays.asList(day(0), "470" + UNIT)), rows());
	}

	@Test
	public void upToThreeEventsAreChosenAndSavedOnBack() throws Exception {
		startApp();
		tab(2);
		tap(view(top(2), R.id.btnTemplate));
		assertTrue(top(2) instanceof SetTemplateScreen);
		// Each event is chosen and confirmed in turn; three fit within the limit.
		for (String name : new String[] { "Husten", "Sport", "Atemnot" }) {
			pick(name);
			tap(view(top(2), R.id.btnSave));
		}
		// A fourth event triggers the limit alert.
		pick("Erkältung");
		tap(view(top(2), R.id.btnSave));
		assertEquals(string(R.string.alert_msg_template_limit), alertMessage());
		// A second tap on a chosen event takes it out again, which makes room.
		pick("Husten");
		tap(view(top(2), R.id.btnSave));
		pick("Erkältung");
		tap(view(top(2), R.id.btnSave));
		// Going back stores the events chosen on the screen.
		main.onBackPressed();
		idle();
		assertTrue(top(2) instanceof DiaryScreen);
		// Husten was taken out again, so the day holds Atemnot, Erkältung and Sport.
		assertEquals(Arrays.asList(Arrays.asList(day(0), "Atemnot", "Erkältung", "Sport")), rows());

		// Editing the day's events starts from the stored ones.
		restartApp();
		tab(2);
		assertEquals(Arrays.asList(Arrays.asList(day(0), "Atemnot", "Erkältung", "Sport")), rows());
		tap(view(top(2), R.id.btnEditEntry));
		// The editor opens with the day's stored events chosen, so picking Sport takes it out.
		tap(view(row(0), R.id.templates));
		pick("Sport");
		tap(view(top(2), R.id.btnSave));
		main.onBackPressed();
		idle();
		assertEquals(Arrays.asList(Arrays.asList(day(0), "Atemnot", "Erkältung")), rows());
	}

	@Test
	public void ownEventsAreAddedRenamedDeletedAndStayEditableAfterARestart() throws Exception {
		startApp();
		tab(2);
		tap(view(top(2), R.id.btnTemplate));
		// On the event screen this button opens the list of the user's own events. addEvent then
		// uses the same id on that list screen to open the name dialog.
		tap(view(top(2), R.id.btnAddTemplate));
		assertTrue(top(2) instanceof TemplateListScreen);
		addEvent("Heuschnupfen");
		addEvent("Kopfweh");
		assertEquals(Arrays.asList("Heuschnupfen", "Kopfweh"), eventList());

		ListView list = view(top(2), R.id.templateList);
		// A click on a row opens the dialog already filled with that event's name.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertEquals("Kopfweh", dialogField().getText().toString());
		dialogField().setText("Müdigkeit");
		clickDialogOk();
		assertEquals(Arrays.asList("Heuschnupfen", "Müdigkeit"), eventList());
		// Swiping the renamed row removes it from the list.
		swipe(list, 1);
		assertEquals(Arrays.asList("Heuschnupfen"), eventList());
		main.onBackPressed();
		idle();
		// pick asserts that the remaining own event can be chosen on the event wheel.
		pick("Heuschnupfen");

		// The event only added, never renamed, is still the user's own after a restart.
		restartApp();
		tab(2);
		tap(view(top(2), R.id.btnTemplate));
		pick("Heuschnupfen");
		// A deleted event must no longer appear anywhere in the first 20 wheel positions.
		assertNull("the deleted event is gone", pickIndex("Müdigkeit"));
		tap(view(top(2), R.id.btnAddTemplate));
		assertEquals(Arrays.asList("Heuschnupfen"), eventList());
		list = view(top(2), R.id.templateList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals("editable: the rename dialog opens", "Heuschnupfen", dialogField().getText().toString());
	}

	@Test
	public void dayIsMovedToAnotherDate() throws Exception {
		profile("500");
		seed(0, "450", "Husten");
		startApp();
		tab(2);
		tap(view(top(2), R.id.btnEditEntry));
		tap(view(row(0), R.id.date));
		assertTrue(top(2) instanceof SetDiaryRecordDateScreen);
		DatePicker picker = view(top(2), R.id.datePicker);
		Calendar today = Calendar.getInstance();
		// The date picker opens on the row's own date, which is today here.
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		Calendar target = Calendar.getInstance();
		target.add(Calendar.DATE, -2);
		picker.updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
		// Confirming moves the value and the event together to the date two days back.
		tap(view(top(2), R.id.btnNext));
		assertTrue(top(2) instanceof DiaryScreen);
		List<List<String>> moved = Arrays.asList(Arrays.asList(day(2), "450" + UNIT, "Husten"));
		assertEquals(moved, rows());
		restartApp();
		tab(2);
		assertEquals(moved, rows());
	}

	@Test
	public void swipeDeletesADayForGood() throws Exception {
		seed(1, "300", null);
		seed(0, "450", "Sport");
		startApp();
		tab(2);
		// Swiping row 0 removes today's value and event, and only day 1 is left.
		swipe(view(top(2), R.id.diaryViewList), 0);
		List<List<String>> left = Arrays.asList(Arrays.asList(day(1), "300" + UNIT));
		assertEquals(left, rows());
		restartApp();
		tab(2);
		assertEquals(left, rows());
	}

	@Test
	public void swipeOnEmptyDaysOrInEditModeDeletesNothing() throws Exception {
		seed(4, "300", null);
		seed(0, "450", null);
		startApp();
		tab(2);
		// Three empty days shown, the third swiped: more rows than days with entries.
		tap(view(top(2), R.id.btnShowEntry));
		// Days 1 to 3 lie between the two seeded days, so three empty rows are shown.
		assertEquals(3, rows().size());
		// Swiping an empty row deletes nothing, and no entry-holding day shifts into that row.
		swipe(view(top(2), R.id.diaryViewList), 2);
		assertEquals(3, rows().size());
		tap(view(top(2), R.id.btnShowEntry));
		// The list goes back to the entries in edit mode, where a swipe on row 0 must delete
		// nothing either.
		tap(view(top(2), R.id.btnEditEntry));
		swipe(view(top(2), R.id.diaryViewList), 0);
		assertEquals(Arrays.asList(Arrays.asList(day(0), "450" + UNIT), Arrays.asList(day(4), "300" + UNIT)), rows());
		// Both stored values are still in the data, not just on screen.
		assertEquals(2, ApplicationData.getSharedInstance().getPeakFlowList().size());
	}

	// --- helpers ---

	private View row(int index) {
		// Idling first lets pending list updates and layout run, so the children match the current
		// data.
		idle();
		return ((ListView) view(top(2), R.id.diaryViewList)).getChildAt(index);
	}

	/** The texts of each diary row the list shows. */
	private List<List<String>> rows() {
		idle();
		ListView list = view(top(2), R.id.diaryViewList);
		List<List<String>> rows = new ArrayList<List<String>>();
		// Only the row views the list currently holds as children are read.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(texts(list.getChildAt(i)));
		return rows;
	}

	/** The circle image of a row, 0 when none is shown. */
	private int circle(int index) {
		ImageView image = view(row(index), R.id.peakflowImg);
		// An invisible image counts as 0. Otherwise the shadow gives the resource id the drawable
		// was made from, so it compares with R.drawable ids.
		return image.getVisibility() != View.VISIBLE ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private WheelView wheel(int id) {
		return view(top(2), id);
	}

	/** Turns the three peak flow wheels, hundreds first. */
	private void wheels(int hundreds, int tens, int units) {
		// The order matters, because the screen caps the value at 850 depending on which wheel
		// turns last.
		wheel(R.id.firstPicker).setCurrentItem(hundreds);
		wheel(R.id.secondPicker).setCurrentItem(tens);
		wheel(R.id.thirdPicker).setCurrentItem(units);
	}

	private String shownValue() {
		// Joins the three digit labels, for example "4", "5" and "0" into "450".
		return "" + ((TextView) view(top(2), R.id.lbl1)).getText() + ((TextView) view(top(2), R.id.lbl2)).getText()
				+ ((TextView) view(top(2), R.id.lbl3)).getText();
	}

	/** Turns the event wheel until the name shows; null when it never does. */
	private Integer pickIndex(String name) {
		WheelView wheel = wheel(R.id.templatePicker);
		// The wheel is left on the matching name. The tests rely on landing on a name to choose or
		// unchoose that event.
		for (int i = 0; i < 20; i++) {
			wheel.setCurrentItem(i);
			if (name.equals(((TextView) view(top(2), R.id.lblTemplate)).getText().toString())) return i;
		}
		return null;
	}

	private void pick(String name) {
		assertTrue(name + " on the wheel", pickIndex(name) != null);
	}

	private List<String> eventList() {
		idle();
		ListView list = view(top(2), R.id.templateList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.addAll(texts(list.getChildAt(i)));
		return names;
	}

	private void addEvent(String name) {
		tap(view(top(2), R.id.btnAddTemplate));
		// The text goes into the first EditText of the newest dialog, the one just opened by the
		// tap.
		dialogField().setText(name);
		clickDialogOk();
	}

	private static EditText dialogField() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * A depth-first search that returns the first EditText found, or null when there is none.
	 */
	private static EditText find(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * The dialog's confirming action is wired to BUTTON_NEGATIVE, so that button is the one
	 * clicked.
	 */
	private void clickDialogOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String day(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -daysAgo);
		// Uses the dd.MM.yyyy form in which rows show their dates. For example, daysAgo 2 gives
		// the date two days before the test runs.
		return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
	}

	/** A profile with this best peak flow, stored as the profile tab stores it. */
	private static void profile(String best) {
		UserProfile profile = new UserProfile();
		profile.setBestPeakFlow(best);
		// The best value is stored as a string. Rows are coloured by their share of it.
		ApplicationData.getSharedInstance().insertUserProfile(profile);
	}

	/** Entries of earlier days, stored before the app starts. */
	private static void seed(int daysAgo, String value, String events) {
		// When called before startApp, this creates the shared instance that resetApp cleared, so
		// seeded data is on the database when the app starts.
		ApplicationData appData = ApplicationData.getSharedInstance();
		// The value and the events are separate records for the same date, and a null skips one of
		// them.
		if (value != null) {
			PeakFlow peakFlow = new PeakFlow();
			peakFlow.setDate(day(daysAgo));
			peakFlow.setPeakFlowValue(value);
			appData.insertPeakFlow(peakFlow);
		}
		if (events != null) {
			TemplateResult result = new TemplateResult();
			result.setDate(day(daysAgo));
			// Several events go into one record's name, joined by '~'.
			result.setTemplateName(events);
			appData.insertTemplateResult(result);
		}
	}
}
