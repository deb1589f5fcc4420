/*
 * Opens the menu tab and checks where each row of its expandable list leads. click() taps a row by
 * position and returns the next started activity. The test then builds that activity with
 * Robolectric to read the web view's loaded address or the video view's source, or reads the view
 * intent's data. PAGES gives the expected address per row; rows 1 and 5 lead to the film and the
 * store instead. The other tests cover the fallback when only a browser can handle the store link,
 * and a web page started with just a url extra.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import com.bralevel.custom.CustomWebView;
import com.bralevel.ui.MovieActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

public class MenuTest extends AppHarness {

	/**
	 * Indexed by menu position; null marks the rows that open no web page.
	 */
	private static final String[] PAGES = { "https://brochures.example/order.php", null,
			"file:///android_res/raw/moreinfo.html", "file:///android_res/raw/asthmasport.html",
			"file:///android_res/raw/asthmatherapie.html", null,
			"https://www.app-imprint.example/imprint-apps-base.inc.php",
			"file:///android_res/raw/nutzungsbedingungen.html" };

	@Test
	public void eachMenuEntryOpensItsPage() {
		startApp();
		tab(5);
		assertTrue(texts(main.findViewById(R.id.menuScreen)).containsAll(java.util.Arrays.asList(
				"Broschüre bestellen", "Film", "Mehr Informationen", "Asthma und Sport")));
		// Each branch builds the started activity itself, because the shadow only records the
		// start.
		for (int entry = 0; entry < PAGES.length; entry++) {
			Intent intent = click(entry);
			if (entry == 1) {
				Activity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
				ShadowVideoView video = shadowOf((VideoView) movie.findViewById(R.id.movie_videoView));
				// The video source is the app's package plus the raw film resource id, and START
				// means playback was started.
				assertEquals("android.resource://de.melvafen.Asthmahelfer/" + R.raw.film, video.getVideoURIString());
				assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			} else if (entry == 5) {
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals("market://details?id=de.melvafen.Asthmahelfer", intent.getDataString());
			} else {
				// the brochure page has a header with its back button, the other pages none
				Activity page = Robolectric.buildActivity(CustomWebView.class, intent).setup().get();
				assertEquals("entry " + entry, PAGES[entry], shadowOf((WebView) page.findViewById(R.id.web_webView)).getLastLoadedUrl());
				assertEquals("entry " + entry, entry == 0 ? View.VISIBLE : View.GONE, page.findViewById(R.id.web_header).getVisibility());
			}
		}
	}

	@Test
	public void rateFallsBackToTheWebStoreWithoutStoreApp() {
		startApp();
		tab(5);
		// With checkActivities on, starting an intent that no activity resolves throws. Only the
		// browser intent is registered, so the store-scheme intent fails and the row has to fall
		// back to the web address.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=de.melvafen.Asthmahelfer"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
		assertEquals(web.getDataString(), click(5).getDataString());
	}

	@Test
	public void webPageWithoutHeaderExtraShowsHeaderAndBackCloses() {
		// Only the url extra is set; with that alone the page keeps its header visible.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebView.class).putExtra("url", "file:///android_res/raw/moreinfo.html");
		Activity page = Robolectric.buildActivity(CustomWebView.class, intent).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_header).getVisibility());
		tap(page.findViewById(R.id.web_btnBack));
		assertTrue(page.isFinishing());
	}

	/** Taps a menu row as the list does and returns the activity it started. */
	private Intent click(int entry) {
		ExpandableListView list = view(main.findViewById(R.id.menuScreen), R.id.menuItemList);
		// A null view, with position and id both set to entry, is what the list passes on a row
		// tap; idle() lets the click's work run before the started activity is read.
		list.performItemClick(null, entry, entry);
		idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue("entry " + entry, intent != null);
		return intent;
	}
}
