/*
 * Drives the diary tab through Robolectric. diary() fills the shared ApplicationData with a
 * profile and four data days spread over fourteen calendar days. The tests then tap their way from
 * tab 2 into the info page, the diagram screen and the two-step export flow. Diagram checks read
 * the CustomGraphView's graph lists, its scrolling bitmap and, by reflection, the screen's axis
 * canvas. Export checks poll the main looper until the chooser intent appears, then read the CSV
 * and PDF written to external storage. The helpers tap(), top(), view(), texts(), idle() and the
 * fields main and mainController are inherited from AppHarness.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralevel.custom.CustomWebView;
import com.bralevel.custom.ObservableScrollView;
import com.bralevel.custom.ScrollViewListener;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.PeakFlow;
import com.bralevel.data.TemplateResult;
import com.bralevel.data.UserProfile;
import com.bralevel.graph.BarGraph;
import com.bralevel.graph.CustomGraphView;
import com.bralevel.graph.GraphPoint;
import com.bralevel.graph.LineGraph;
import com.bralevel.tagebuch.ui.DiagramExportEndDateScreen;
import com.bralevel.tagebuch.ui.DiagramExportStartDateScreen;
import com.bralevel.tagebuch.ui.DiaryRecordDiagramScreen;
import com.bralevel.tagebuch.ui.DiaryScreen;
import com.bralevel.tagebuch.ui.PeakFlowInfoScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** Tab 2: the peak-flow info page, the diagram of all days and the export of a date range. */
public class ExportTest extends AppHarness {

	/** A profile with the best value given; four days with data from 01.03. to 14.03.2024, the days between stay empty. */
	private void diary(String bestPeakFlow) {
		// startApp() runs before any insert so the shared ApplicationData exists, and tab(2) comes
		// after all inserts so the diary tab is opened on the full data set.
		startApp();
		ApplicationData data = ApplicationData.getSharedInstance();
		UserProfile profile = new UserProfile();
		profile.setName("Anna");
		// The best value is the 100 % mark for bar colours and for the limit line; an empty string
		// leaves the diagram without the limit line.
		profile.setBestPeakFlow(bestPeakFlow);
		data.insertUserProfile(profile);
		// Slots count from the oldest day, so these four days land on slots 0, 4, 8 and 13 and the
		// diagram spans 14 slots. Several event names are joined with '~' in one template name.
		day("01.03.2024", "200", "Sport~Husten");
		day("05.03.2024", "350", null);
		day("09.03.2024", null, "Infekt");
		day("14.03.2024", "480", "Sport");
		tab(2);
	}

	/**
	 * A null value skips the peak-flow record and null events skip the template record, so one day
	 * can carry events without a bar and another a bar without a dot.
	 */
	private static void day(String date, String peakFlowValue, String events) {
		ApplicationData data = ApplicationData.getSharedInstance();
		if (peakFlowValue != null) {
			PeakFlow peakFlow = new PeakFlow();
			peakFlow.setDate(date);
			peakFlow.setPeakFlowValue(peakFlowValue);
			data.insertPeakFlow(peakFlow);
		}
		if (events != null) {
			TemplateResult result = new TemplateResult();
			result.setDate(date);
			result.setTemplateName(events);
			data.insertTemplateResult(result);
		}
	}

	private int color(int id) {
		return main.getResources().getColor(id);
	}

	@Test
	public void infoPageLoadsBundledPeakFlowHtml() throws Exception {
		startApp();
		tab(2);
		// btnInfo is found from main because it sits on the tab itself; the opened page is then
		// the top screen of tab 2.
		tap(main.findViewById(R.id.btnInfo));
		assertTrue(top(2) instanceof PeakFlowInfoScreen);
		WebView web = view(top(2), R.id.peakFlowInfoWebview);
		assertEquals("file:///android_res/raw/peakflow_info.html", shadowOf(web).getLastLoadedUrl());
		// the page it names is bundled
		byte[] page = new byte[64];
		// Reading at least one byte of R.raw.peakflow_info shows that the resource behind the
		// android_res address exists; the 64-byte buffer only has to hold that first read.
		assertTrue(main.getResources().openRawResource(R.raw.peakflow_info).read(page) > 0);
	}

	@Test
	public void diagramShowsAllDaysColouredWithEventsAndLimitLineScrollsAndTurns() throws Exception {
		diary("500");
		tap(main.findViewById(R.id.btnDiagram));
		assertTrue(top(2) instanceof DiaryRecordDiagramScreen);
		// The diagram screen allows any sensor orientation, while the export screens and Back
		// return to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());
		CustomGraphView graph = graph();

		// one slot per day, oldest first: bars for the peak flows, dots for the days with events
		BarGraph bars = (BarGraph) graph.getGraphList().get(0);
		// Bars exist only for the three peak-flow days, at slots 0, 4 and 13; the slot-8 day has
		// events only. A bar's y value is the raw reading, here 350.
		assertEquals(Arrays.asList(0, 4, 13), days(bars.getGraphPointsArray()));
		assertEquals(350f, bars.getGraphPointsArray().get(1).getyValue(), 0f);
		LineGraph dots = (LineGraph) graph.getGraphList().get(1);
		// Dots mark the three event days at slots 0, 8 and 13; slot 4 has a value but no events.
		// The x axis still has all 14 labels, oldest first.
		assertEquals(Arrays.asList(0, 8, 13), days(dots.getGraphPointsArray()));
		assertEquals(14, graph.getxPointsArray().size());
		assertEquals("01.03.2024", graph.getxPointsArray().get(0).getLabel());

		// bar colours against the best value: 40 % red, 70 % yellow, 96 % green
		Bitmap barImage = ((BitmapDrawable) ((ImageView) graph.getGraphContainer().findViewWithTag("graphImg")).getDrawable()).getBitmap();
		// The three bars sit in slots 0, 4 and 13 as given by days(). Dividing their values 200,
		// 350 and 480 by 500 yields the percentages named above. Each slot must hold only its one
		// expected colour, so nothing else may be drawn into it.
		int[] expected = { color(R.color.red), color(R.color.yellow), color(R.color.green) };
		for (int i = 0; i < 3; i++)
			assertEquals("bar " + i, new HashSet<Integer>(Arrays.asList(expected[i])), slotColors(barImage, days(bars.getGraphPointsArray()).get(i)));

		// the limit line (drawn after the five dashed grid lines) lies halfway between the 400 and 600 lines
		ShadowCanvas axes = shadowOf((Canvas) field(top(2), "canvas"));
		// Six lines in all: the five grid lines first, then the limit line. Index 5 is therefore
		// the limit, and indices 1 and 2 are the 600 and 400 lines, so a limit at 500 must fall
		// within a pixel of their midpoint.
		assertEquals(6, axes.getLinePaintHistoryCount());
		float limit = axes.getDrawnLine(5).startY, at600 = axes.getDrawnLine(1).startY, at400 = axes.getDrawnLine(2).startY;
		assertEquals((at600 + at400) / 2, limit, 1f);

		// the info link opens the web page
		tap(view(top(2), R.id.infoTxt));
		// The link starts CustomWebView with the address in the 'url' extra; building that
		// activity from the same intent checks that it actually loads it.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.atemwegsliga.de/asthma.html", web.getStringExtra("url"));
		CustomWebView page = Robolectric.buildActivity(CustomWebView.class, web).setup().get();
		assertEquals("http://www.atemwegsliga.de/asthma.html", shadowOf((WebView) page.findViewById(R.id.web_webView)).getLastLoadedUrl());

		// 14 days are wider than the screen: a drag scrolls the diagram, the scroll view reports the move and
		// its end, and the last day can be reached
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The listener logs every callback in order; onScrollEnded adds the end position so it can
		// be matched against getScrollX() afterwards.
		ObservableScrollView scroll = graph.getScrollView();
		final List<String> heard = new ArrayList<String>();
		scroll.setScrollViewListener(new ScrollViewListener() {
			public void onScrollChanged(ObservableScrollView v, int x, int y, int oldx, int oldy) { heard.add("moved"); }
			public void onScrollEnded(ObservableScrollView v, int x, int y) { heard.add("ended " + x); }
		});
		// Dragging from x 250 to 50 pulls the content about 200 pixels left; requiring only more
		// than 100 leaves room for the part of the drag the view does not turn into scrolling.
		drag(scroll, 250, 50);
		assertTrue(scroll.getScrollX() > 100);
		assertEquals("moved", heard.get(0));
		assertEquals("moved", heard.get(heard.size() - 1));
		// The end is reported only after the scroll has rested; after 300 ms of main-looper time
		// the last entry must be the end event carrying the final scroll x.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("ended " + scroll.getScrollX(), heard.get(heard.size() - 1));
		// Scrolling far past the end is clamped to the child's right edge minus the viewport
		// width, the last reachable position.
		scroll.scrollTo(100000, 0);
		assertEquals(scroll.getChildAt(0).getRight() - scroll.getWidth(), scroll.getScrollX());

		// turned to landscape the tab bar and the header go and the diagram is built anew; Back asks for
		// portrait, and turned back the tab bar returns
		turn("+land");
		// turn() hands the change to the running activity, so main stays the same object while the
		// tab bar, the header and the info text are hidden.
		assertEquals(View.GONE, main.findViewById(R.id.tabContainer).getVisibility());
		assertEquals(View.GONE, view(top(2), R.id.header).getVisibility());
		assertEquals(View.GONE, view(top(2), R.id.infoTxt).getVisibility());
		// The diagram is rebuilt: graph() now returns a different view, yet it holds the same
		// three bars.
		assertTrue(graph() != graph);
		assertEquals(3, ((BarGraph) graph().getGraphList().get(0)).getGraphPointsArray().size());
		// Back from landscape only requests portrait; the diary screen is on top again once the
		// portrait turn has been applied.
		main.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		turn("+port");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabContainer).getVisibility());
		assertTrue(top(2) instanceof DiaryScreen);
	}

	@Test
	public void diagramWithoutBestValueStillHasBarsButNoLimitLine() throws Exception {
		// An empty best value still draws the three bars, but only the five grid lines and no
		// limit line.
		diary("");
		tap(main.findViewById(R.id.btnDiagram));
		assertEquals(3, ((BarGraph) graph().getGraphList().get(0)).getGraphPointsArray().size());
		assertEquals("only the grid lines", 5, shadowOf((Canvas) field(top(2), "canvas")).getLinePaintHistoryCount());
	}

	@Test
	public void exportWritesListAndDiagramForTheRangeAndSharesBoth() throws Exception {
		diary("500");
		tap(main.findViewById(R.id.btnDiagram));
		tap(view(top(2), R.id.btnSendDiagram));
		assertTrue(top(2) instanceof DiagramExportStartDateScreen);
		// Entering the export flow switches the requested orientation back to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		DatePicker start = view(top(2), R.id.datePicker);
		// DatePicker months count from zero, so the month printed here is one less than in the
		// dd.MM dates; the start is preset to the newest diary day.
		assertEquals("14.2.2024", start.getDayOfMonth() + "." + start.getMonth() + "." + start.getYear());
		// Month index 2 is the diary month; choosing day 5 here and day 9 as the end makes a
		// five-day range.
		start.updateDate(2024, 2, 5);
		// Both options are ticked, so both a CSV list and a PDF diagram are written and attached.
		tap(view(top(2), R.id.diagramCheckBox));
		tap(view(top(2), R.id.listCheckBox));
		tap(view(top(2), R.id.btnNext));

		assertTrue(top(2) instanceof DiagramExportEndDateScreen);
		String shown = texts(view(top(2), R.id.startDate)).get(0);
		// The end screen repeats the chosen start; the month name between day and year is not
		// checked.
		assertTrue(shown, shown.startsWith("Startdatum: 05 ") && shown.endsWith(" 2024"));
		Intent send = export(9);

		// The list runs from the end day back to the start day, one line per calendar day. Days
		// without records keep blank fields, and the values come from the inserts in diary().
		assertEquals(Arrays.asList(
				"Datum: 09.03.2024,Peak-Flow: ,Ereignisse: Infekt",
				"Datum: 08.03.2024,Peak-Flow: ,Ereignisse: ",
				"Datum: 07.03.2024,Peak-Flow: ,Ereignisse: ",
				"Datum: 06.03.2024,Peak-Flow: ,Ereignisse: ",
				"Datum: 05.03.2024,Peak-Flow: 350,Ereignisse: "), Files.readAllLines(file("Liste.csv").toPath()));
		// ISO-8859-1 maps each byte to one char, so the binary PDF can be searched for its header,
		// an image object and its end marker.
		String pdf = new String(Files.readAllBytes(file("Diagramn.pdf").toPath()), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF-"));
		assertTrue("the diagram image is in the PDF", pdf.contains("/Subtype/Image"));
		assertTrue(pdf.trim().endsWith("%%EOF"));
		// The PDF comes before the CSV, checked after the intent has crossed a parcel.
		assertEquals(Arrays.asList(Uri.fromFile(file("Diagramn.pdf")), Uri.fromFile(file("Liste.csv"))), attachments(send));
		assertEquals("Peak-Flow-Werte und Ereignisse", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void exportNeedsAnOptionTakesTheRangeEitherWayRoundAndSharesNothingForAnEmptyRange() throws Exception {
		diary("500");
		tap(main.findViewById(R.id.btnDiagram));
		tap(view(top(2), R.id.btnSendDiagram));
		// Next with no option ticked shows an alert and stays on the start screen.
		tap(view(top(2), R.id.btnNext));
		assertEquals(main.getString(R.string.alert_msg_select_option), alertMessage());
		assertTrue(top(2) instanceof DiagramExportStartDateScreen);

		// list only; the start (preset to the newest day) after the end: both edge days and all between
		tap(view(top(2), R.id.listCheckBox));
		tap(view(top(2), R.id.btnNext));
		// End day 1, with the start still on the newest day, reverses the range. The export still
		// takes all 14 days, newest first, and writes the stored 'Sport~Husten' as 'Husten |
		// Sport'.
		Intent send = export(1);
		assertEquals(Arrays.asList(Uri.fromFile(file("Liste.csv"))), attachments(send));
		List<String> lines = Files.readAllLines(file("Liste.csv").toPath());
		assertEquals(14, lines.size());
		assertEquals("Datum: 14.03.2024,Peak-Flow: 480,Ereignisse: Sport", lines.get(0));
		assertEquals("Datum: 01.03.2024,Peak-Flow: 200,Ereignisse: Husten | Sport", lines.get(13));
		assertFalse(file("Diagramn.pdf").exists());

		// a range without any diary day exports nothing
		main.onBackPressed();
		DatePicker start = view(top(2), R.id.datePicker);
		// Month index 1 is the month before the diary month; neither edge nor any day between has
		// records.
		start.updateDate(2024, 1, 1);
		tap(view(top(2), R.id.btnNext));
		DatePicker end = view(top(2), R.id.datePicker);
		end.updateDate(2024, 1, 29);
		tap(view(top(2), R.id.btnNext));
		// The export runs off the main thread; the sleep and idle() give it time to finish, after
		// which no chooser may have been started.
		Thread.sleep(200);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Sets the end date (a day of March 2024), taps export and returns the share intent inside the chooser. */
	private Intent export(int endDay) throws Exception {
		DatePicker end = view(top(2), R.id.datePicker);
		// Month index 2 is the diary month, so endDay is the day within it.
		end.updateDate(2024, 2, endDay);
		tap(view(top(2), R.id.btnNext));
		// The chooser is started asynchronously. The loop sleeps 50 ms and runs the main looper up
		// to 100 times, about five seconds, until a started activity shows up.
		for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// By then the progress dialog shown during the export must have been dismissed.
		assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
		// The chooser wraps the real share intent in EXTRA_INTENT; it sends several streams in one
		// intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		return send;
	}

	/** The attachments as the share target receives them (the intent crosses a parcel). */
	private static List<Uri> attachments(Intent send) {
		Parcel parcel = Parcel.obtain();
		send.writeToParcel(parcel, 0);
		// The position must be rewound to 0 before reading back what was just written.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return received.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	private static File file(String name) {
		// Both export files are looked up by name in the root of external storage.
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** The phone is turned: MainActivity handles the change itself (configChanges in the manifest). */
	private void turn(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		mainController.configurationChange(main.getResources().getConfiguration());
		idle();
	}

	private CustomGraphView graph() {
		RelativeLayout container = view(top(2), R.id.graphContainer);
		// Exactly one child is required, so a rebuilt diagram must replace the old one rather than
		// sit beside it.
		assertEquals(1, container.getChildCount());
		return (CustomGraphView) container.getChildAt(0);
	}

	/** The day slots (x) of a graph's points. */
	private static List<Integer> days(List<GraphPoint> list) {
		List<Integer> out = new ArrayList<Integer>();
		// The x value is the day's slot counted from the oldest day; the cast drops any fraction.
		for (GraphPoint p : list) out.add((int) p.getxValue());
		return out;
	}

	/** The colours drawn in a day's slot of the scrolling image (its bar's outline). */
	private Set<Integer> slotColors(Bitmap image, int index) {
		// A slot is one x-axis label wide; slot i spans pixels i*slot up to (i+1)*slot, cut off at
		// the image width. With a 60-pixel label, slot 4 covers x 240 to 299. Pixels of value 0
		// are fully transparent and are skipped.
		int slot = (int) main.getResources().getDimension(R.dimen.graph_xAxis_lbl_width);
		Set<Integer> found = new HashSet<Integer>();
		for (int x = index * slot; x < Math.min(image.getWidth(), (index + 1) * slot); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getPixel(x, y) != 0) found.add(image.getPixel(x, y));
		return found;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the owner's own class, not inherited ones;
		// setAccessible lets the private field be read.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private void drag(View v, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		// All events share down time t; event times step to 300, 600 and 1200 ms while y stays at
		// 50, making a purely horizontal drag through a midpoint.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, toX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, toX, 50, 0));
	}
}
