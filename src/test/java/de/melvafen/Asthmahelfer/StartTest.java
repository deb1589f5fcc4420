/*
 * Starts the app through its splash and checks the bottom tabs: five labels with the profile
 * screen shown first, each tab showing only its own screen, and Back on the diary tab popping the
 * info page off that tab's view stack without finishing the activity.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bralevel.data.ApplicationData;
import com.bralevel.tagebuch.ui.DiaryScreen;
import com.bralevel.tagebuch.ui.PeakFlowInfoScreen;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void splashOpensProfileTabAndTabsSwitchAndBackPops() {
		startApp();
		List<String> shown = texts(main.findViewById(R.id.tabContainer));
		assertEquals(java.util.Arrays.asList("Profil", "Tagebuch", "Pollen", "Erinnerung", "Menü"), shown);
		assertEquals(View.VISIBLE, main.findViewById(R.id.profileScreen).getVisibility());

		int[] screens = { R.id.profileScreen, R.id.tagebuchScreen, R.id.pollenScreen, R.id.erinnerungScreen, R.id.menuScreen };
		// Tab numbers run from 5 down to 1 and are 1-based, so screens[index - 1] is the one
		// screen that must be visible. Going downward means tab 1 is tapped after the other tabs
		// have been shown.
		for (int index = 5; index >= 1; index--) {
			tab(index);
			for (int s = 0; s < screens.length; s++)
				assertEquals("tab " + index, s == index - 1, main.findViewById(screens[s]).getVisibility() == View.VISIBLE);
		}

		// Back pops the diary's info page and shows the diary again.
		tab(2);
		tap(main.findViewById(R.id.btnInfo));
		List<com.bralevel.custom.BasicView> stack = ApplicationData.getSharedInstance().getStackedViewsMap().get(2);
		assertTrue(stack.get(stack.size() - 1) instanceof PeakFlowInfoScreen);
		main.onBackPressed();
		assertTrue(stack.get(stack.size() - 1) instanceof DiaryScreen);
		assertFalse(main.isFinishing());
	}
}
