package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.tabs.ui.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does (StartUpActivity, its 1 s splash, then MainActivity) and gives the
 * tests small helpers to tap, find and read views.
 */
@RunWith(AppTestRunner.class)
public abstract class AppHarness {

	protected MainActivity main;
	protected ActivityController<MainActivity> mainController;

	@Before
	public void resetApp() throws Exception {
		// The shared data lives in a static field, which outlives the single test in the sandbox.
		setSharedInstance(null);
	}

	@After
	public void stopServer() {
		if (server != null) server.destroy();
		server = null;
	}

	protected static void setSharedInstance(ApplicationData value) throws Exception {
		Field field = ApplicationData.class.getDeclaredField("sharedInstance");
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Launches StartUpActivity, lets the splash pass and opens the MainActivity it starts. */
	protected MainActivity startApp() {
		Activity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash starts MainActivity", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = mainController.get();
		return main;
	}

	/** A restart: the process data is dropped and the app starts again on the same database. */
	protected MainActivity restartApp() throws Exception {
		mainController.pause().stop().destroy();
		setSharedInstance(null);
		return startApp();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tap(View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** A finger's sideways fling over a shown list row, as the list's swipe-to-remove takes it. */
	protected void swipe(View list, int position) {
		ListView listView = (ListView) list;
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		assertNotNull("row " + position + " is shown", row);
		// A finger first scrolls the row into view.
		row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
		idle();
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// From the right end of the row's first line, where no clickable child takes the touch.
		int x = at[0] + row.getWidth() - 10, y = at[1] + row.getHeight() / 4;
		View window = main.getWindow().getDecorView();
		long time = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x - 250, y, 0));
		idle();
	}

	protected void tab(int index) {
		tap(main.findViewById(R.id.tabContainer).findViewWithTag(Integer.toString(index)));
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(View parent, int id) {
		View found = parent.findViewById(id);
		assertNotNull("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), found);
		return (T) found;
	}

	/** The screen on top of a tab's stack. */
	protected static BasicView top(int tab) {
		List<BasicView> stack = ApplicationData.getSharedInstance().getStackedViewsMap().get(tab);
		return stack.get(stack.size() - 1);
	}

	protected String text(View parent, int id) {
		return ((TextView) view(parent, id)).getText().toString();
	}

	/** The texts of every shown TextView below the view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		collectTexts(view, list);
		return list;
	}

	private static void collectTexts(View view, List<String> list) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			list.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), list);
	}

	/** The message of the newest dialog, or null. */
	protected static String alertMessage() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	// The pollen/weather stand-in from stubs/server, started as its own program.
	private Process server;

	/** Starts the stand-in on a free port and points the app's server settings at it. */
	protected void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/PollenWeatherServer.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8")).readLine();
		String base = "http://127.0.0.1:" + line.substring(line.lastIndexOf(':') + 1).trim();
		System.setProperty("asthmahelfer.pollen.url", base + "/pollen?plz=%s");
		System.setProperty("asthmahelfer.weather.url", base + "/weather?q=%s,de");
	}

	/** Lets the app's own http task finish: idles the main looper in a short bounded loop. */
	protected void awaitTask(android.os.AsyncTask<?, ?, ?> task) throws Exception {
		for (int i = 0; i < 400 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(android.os.AsyncTask.Status.FINISHED, task.getStatus());
	}
}
