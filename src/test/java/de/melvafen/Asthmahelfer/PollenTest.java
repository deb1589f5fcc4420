/*
 * Robolectric tests of the pollen tab (tab 3). They cover searching a place by postcode or name,
 * picking it, and checking the title, weather and per-plant levels. They also cover the error
 * alerts, favourites that survive a restart, the info legend and the plant detail screens. The
 * search is a separate activity, so the private helpers must run in order: openSearch pauses and
 * stops the main activity and builds the search from the intent it recorded, type and pick drive
 * that search, and backToMain restarts and resumes the main activity. Pollen levels are read back
 * from the colours of the bars that lie inside a laid-out row.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.pollen.ui.PlantDetailScreen;
import com.bralevel.pollen.ui.PlantListScreen;
import com.bralevel.ui.FavoritePollenListActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

public class PollenTest extends AppHarness {

	@Test
	public void searchByPlzOrNameThenPickingShowsPollenAndWeather() throws Exception {
		// Every test here that picks a place calls startServer before startApp; the legend and
		// detail tests call neither.
		startServer();
		startApp();
		tab(3);
		FavoritePollenListActivity search = openSearch();
		type(search, "20095");
		// A query of digits matches by postcode and a text prefix matches by place name, each row
		// reading "PLZ Ort".
		assertEquals(Arrays.asList("20095 Hamburg"), rows(search));
		type(search, "mün");
		assertEquals(Arrays.asList("80331 München"), rows(search));
		pick(search, 0);
		// A successful pick finishes the search activity; the failing picks in the next test leave
		// it open so another row can be tried.
		assertTrue(search.isFinishing());
		backToMain();

		// Title, weather and list rows are all looked up under pollenListScreen inside the pollen
		// screen.
		View screen = main.getPollenScreen().findViewById(R.id.pollenListScreen);
		assertEquals("80331 München", text(screen, R.id.titleText));
		// stand-in: 22.3 °C sent as 295.45 K, wind 1.8 m/s, icon 01d
		assertEquals("22°", text(screen, R.id.temp));
		assertEquals("1.8", text(screen, R.id.windSpeed));
		assertEquals(R.drawable.code_01d, drawableId(view(screen, R.id.iconWeather)));
		// Esche today, tomorrow, the day after: 2, 2, 1
		assertEquals("221", levels(row(2)));
	}

	@Test
	public void unknownPlzServerDownOrNoNetworkGiveTheirMessages() throws Exception {
		startServer();
		startApp();
		tab(3);
		FavoritePollenListActivity search = openSearch();
		type(search, "99999");
		// An unknown code still appears as a single row holding just the typed digits, so it can
		// be picked and raise the unknown-PLZ alert.
		assertEquals(Arrays.asList("99999"), rows(search));
		pick(search, 0);
		assertEquals(main.getString(R.string.fav_alert_msg_unknown_plz), alertMessage());
		assertFalse(search.isFinishing());
		type(search, "hamb");
		pick(search, 0);
		backToMain();

		// Server down: a place loaded before comes from the cache, a new one gives the server error.
		stopServer();
		// A new search is opened because backToMain resumed the main activity and the earlier
		// search had finished.
		search = openSearch();
		type(search, "hamb");
		pick(search, 0);
		assertTrue(search.isFinishing());
		backToMain();
		// The title shows the place picked before the server stopped.
		assertEquals("20095 Hamburg", text(main.getPollenScreen(), R.id.titleText));
		search = openSearch();
		type(search, "Köln");
		pick(search, 0);
		assertEquals(main.getString(R.string.fav_alert_msg_server_error), alertMessage());
		assertFalse(search.isFinishing());

		// The search is still open after the server-error pick, so the same Köln row is picked
		// again. With no active network it now gives the no-internet message instead.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick(search, 0);
		assertEquals(main.getString(R.string.fav_alert_msg_no_internet), alertMessage());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void pollenListShowsEachPlantsLevelsThreeDaysPortraitSevenLandscape() throws Exception {
		startServer();
		startApp();
		tab(3);
		// load runs the whole search flow and requires that the pick finishes the search.
		load("10115");
		// stand-in levels of Berlin, one group per day, one digit per plant
		String[] days = "00132100 00123100 00023200 00012310 01012300 00002310 00001200".split(" ");
		// Days 0 and 1 are labelled "Heute" and "Morgen". Days 2 to 6 are today plus d in dd.MM,
		// read through the default Calendar, for seven labels matching the seven day groups.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM", Locale.GERMAN);
		List<String> dayNames = new ArrayList<String>(Arrays.asList("Heute", "Morgen"));
		for (int d = 2; d < 7; d++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, d);
			dayNames.add(format.format(day.getTime()));
		}
		View screen = main.getPollenScreen().findViewById(R.id.pollenListScreen);

		// The empty turn checks the starting portrait layout. "+land" and then "+port" rotate
		// there and back, so the second portrait pass proves the three-day state is restored.
		for (String turn : new String[] { "", "+land", "+port" }) {
			if (turn.length() > 0) {
				// the system applies the new configuration and calls onConfigurationChanged
				RuntimeEnvironment.setQualifiers(turn);
				// The new Configuration is handed to the activity through its controller, as the
				// system would after the qualifier change.
				mainController.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
				idle();
			}
			// Landscape shows seven days with the header and the tab bar hidden; portrait shows
			// three with both visible.
			int count = turn.equals("+land") ? 7 : 3;
			assertEquals(dayNames.subList(0, count), texts(view(screen, R.id.dayContainer)));
			// the day labels' size is given in pixels, so a dense screen does not scale it twice
			TextView today = (TextView) ((ViewGroup) ((ViewGroup) view(screen, R.id.dayContainer)).getChildAt(0)).getChildAt(0);
			// The expected size comes from the same dimension resource, and a tolerance of half a
			// pixel absorbs rounding.
			assertEquals(main.getResources().getDimension(R.dimen.pollen_plant_list_header_day_txt_size), today.getTextSize(), 0.5f);
			assertEquals(count == 3, view(screen, R.id.header).getVisibility() == View.VISIBLE);
			assertEquals(count == 3, main.findViewById(R.id.tabContainer).getVisibility() == View.VISIBLE);
			List<String> plants = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.plants));
			for (int p = 0; p < plants.size(); p++) {
				View row = row(p);
				String expected = "";
				// For plant p, this takes digit p of each of the first count day groups. Plant 2
				// in portrait reads '1', '1', '0' from the first three groups and gives "110"; in
				// landscape it gives "1100000".
				for (int d = 0; d < count; d++) expected += days[d].charAt(p);
				assertEquals(plants.get(p), text(row, R.id.plantName));
				// The plant name is the assertion message, so a failure names the row.
				assertEquals(plants.get(p), expected, levels(row));
			}
		}
	}

	@Test
	public void markAndUnmarkFavouriteStaysAfterRestart() throws Exception {
		startServer();
		startApp();
		tab(3);
		load("hamb");
		ImageView favorite = view(main.getPollenScreen(), R.id.btnFavorite);
		// btnfavzip is the unmarked star and btnfavfilledzip the marked one.
		assertEquals(R.drawable.btnfavzip, drawableId(favorite));
		tap(favorite);
		assertEquals(R.drawable.btnfavfilledzip, drawableId(favorite));

		restartApp();
		tab(3);
		FavoritePollenListActivity search = openSearch();
		// With one favourite stored, the search opens on the favourites label and lists it before
		// anything is typed.
		assertEquals(main.getString(R.string.fav_lbl_favorites), text(search.getWindow().getDecorView(), R.id.fav_listLabel));
		assertEquals(Arrays.asList("20095 Hamburg"), rows(search));
		ListView list = view(search.getWindow().getDecorView(), R.id.fav_placeList);
		// Favourite rows carry the filled icon too.
		assertEquals(R.drawable.btnfavfilledzip, drawableId(view(list.getChildAt(0), R.id.fav_placeIcon)));
		pick(search, 0);
		backToMain();
		favorite = view(main.getPollenScreen(), R.id.btnFavorite);
		assertEquals(R.drawable.btnfavfilledzip, drawableId(favorite));
		tap(favorite);
		assertEquals(R.drawable.btnfavzip, drawableId(favorite));

		restartApp();
		tab(3);
		// After unmarking and restarting, the list is empty.
		assertEquals(new ArrayList<String>(), rows(openSearch()));
	}

	@Test
	public void infoShowsLegendAndTappingHidesIt() {
		startApp();
		tab(3);
		View legend = main.findViewById(R.id.pollenInfoBgr);
		// The legend stays hidden until Info is tapped, and tapping the legend itself hides it
		// again.
		assertEquals(View.GONE, legend.getVisibility());
		tap(view(main.getPollenScreen(), R.id.btnInfo));
		assertEquals(View.VISIBLE, legend.getVisibility());
		tap(legend);
		assertEquals(View.GONE, legend.getVisibility());
	}

	@Test
	public void plantRowOpensDetailWithItsFloweringMonths() {
		startApp();
		tab(3);
		// Tab 3's screen stack from ApplicationData; its last element is the screen on top.
		List<BasicView> stack = ApplicationData.getSharedInstance().getStackedViewsMap().get(3);
		String[] months = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.months);
		// Each entry holds list position, plant name, image id, its flowering months (matched with
		// contains against each name in R.array.months) and the expected visibility of
		// detailContainer4.
		Object[][] plants = { { 1, "Erle", R.drawable.plant_erle, "feb mar apr", View.VISIBLE },
				{ 2, "Esche", R.drawable.plant_esche, "mar apr mai", View.GONE } };
		for (Object[] plant : plants) {
			ListView list = view(main.getPollenScreen(), R.id.pollenList);
			int position = (Integer) plant[0];
			// The position is also passed as the item id.
			list.performItemClick(list.getChildAt(position), position, position);
			idle();
			PlantDetailScreen detail = (PlantDetailScreen) stack.get(stack.size() - 1);
			assertEquals(plant[1], text(detail, R.id.plantName));
			assertEquals(plant[2], drawableId(view(detail, R.id.plantImg)));
			// The info page must contain "Die " followed by the plant name.
			assertTrue(shownPage(view(detail, R.id.infoView)).contains("Die " + plant[1]));
			assertEquals(plant[4], view(detail, R.id.detailContainer4).getVisibility());
			ViewGroup monthViews = view(detail, R.id.monthContainer);
			for (int m = 0; m < months.length; m++) {
				String state = ((String) plant[3]).contains(months[m]) ? "_selected" : "_unselected";
				// The month images are found by name, for example months[m] + "_selected", in the
				// app's package.
				int image = main.getResources().getIdentifier(months[m] + state, "drawable", main.getPackageName());
				assertEquals(months[m], image, drawableId(monthViews.getChildAt(m)));
			}
			// Back pops the detail screen, so the next loop clicks in the list again.
			main.onBackPressed();
			assertTrue(stack.get(stack.size() - 1) instanceof PlantListScreen);
		}
	}

	/**
	 * Robolectric does not start the search activity by itself. The intent recorded by the tap is
	 * built into a running activity, and main is paused and stopped first, as when the search
	 * covers it.
	 */
	private FavoritePollenListActivity openSearch() {
		tap(view(main.getPollenScreen(), R.id.btnSearch));
		mainController.pause().stop();
		return Robolectric.buildActivity(FavoritePollenListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * setText fires the text watchers; idle runs the queued work so the result list is filled.
	 */
	private void type(FavoritePollenListActivity search, String typed) {
		((EditText) view(search.getWindow().getDecorView(), R.id.fav_searchEditText)).setText(typed);
		idle();
	}

	/**
	 * Only the rows the ListView has created as children are read, each by its fav_placeText.
	 */
	private List<String> rows(FavoritePollenListActivity search) {
		ListView list = view(search.getWindow().getDecorView(), R.id.fav_placeList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i), R.id.fav_placeText));
		return rows;
	}

	/** Taps a result row and lets the pollen request, and the weather request it starts, finish. */
	private void pick(FavoritePollenListActivity search, int row) throws Exception {
		ListView list = view(search.getWindow().getDecorView(), R.id.fav_placeList);
		list.performItemClick(list.getChildAt(row), row, row);
		// pollenTask is waited on first because it starts the weather request, so weatherTask is
		// read only once the pollen answer is in. Each field is private and read by reflection; a
		// null field means that request was never started and is skipped.
		for (String name : new String[] { "pollenTask", "weatherTask" }) {
			Field field = FavoritePollenListActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(search);
			if (task == null) continue;
			// get blocks up to 20 seconds for the background work and throws TimeoutException if
			// it runs longer.
			task.get(20, TimeUnit.SECONDS);
			awaitTask(task);
		}
	}

	/**
	 * Undoes the pause and stop done in openSearch.
	 */
	private void backToMain() {
		mainController.restart().resume();
		idle();
	}

	/**
	 * The first row is always the one picked.
	 */
	private void load(String typed) throws Exception {
		FavoritePollenListActivity search = openSearch();
		type(search, typed);
		pick(search, 0);
		assertTrue(search.isFinishing());
		backToMain();
	}

	/** A pollen list row as the list builds and lays it out. */
	private View row(int position) {
		ListView list = view(main.getPollenScreen(), R.id.pollenList);
		View row = list.getAdapter().getView(position, null, list);
		row.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	/** The levels 0..3 of the bars that lie on screen, read back from their colours. */
	private String levels(View row) {
		ViewGroup bars = view(row, R.id.pollenContainer);
		String levels = "";
		int[] colors = { R.color.pollen1_color, R.color.pollen2_color, R.color.pollen3_color, R.color.pollen4_color };
		for (int i = 0; i < bars.getChildCount() && bars.getLeft() + bars.getChildAt(i).getLeft() < row.getWidth(); i++) {
			int color = ((ColorDrawable) bars.getChildAt(i).getBackground()).getColor();
			for (int level = 0; level < 4; level++)
				if (color == main.getResources().getColor(colors[level])) levels += level;
		}
		return levels;
	}

	/** The page a web view shows: loadData's text is read as a data: URL, whose '#' starts a fragment. */
	private static String shownPage(WebView web) {
		ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
		// The data gets a "data:mime," prefix so Uri can parse it. getSchemeSpecificPart then
		// returns the decoded text up to any '#'. When loadData was never used, the data of
		// loadDataWithBaseURL is returned as it was given.
		if (page != null) return Uri.parse("data:" + page.mimeType + "," + page.data).getSchemeSpecificPart();
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The resource id the ImageView's drawable was created from, as recorded by its shadow.
	 */
	private int drawableId(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}
}
