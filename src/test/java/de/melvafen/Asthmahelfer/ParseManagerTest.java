/*
 * Feeds pollen XML and weather JSON bodies straight into ParseManager's static parsers, then reads
 * the results from the shared ApplicationData: the response code, the current pollen and the
 * weather detail. pollenBody() builds the XML from one digit string per day, one digit per plant
 * in R.array.plants order, so expected levels can be cut from the same strings. Good, error, empty
 * and non-XML bodies are each checked for the response code they leave.
 */
package de.melvafen.Asthmahelfer;

import static org.junit.Assert.assertEquals;

import com.bralevel.data.AppConstant.HTTPResponseCode;
import com.bralevel.data.AppConstant.PinCodeType;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Pollen;
import com.bralevel.data.UserProfile;
import com.bralevel.data.WeatherDetail;
import com.miteria.http.ParseManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParseManagerTest extends AppHarness {

	/**
	 * Plant names in resource order; index p matches digit p of every day string.
	 */
	private final String[] plants = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.plants);

	@Test
	public void pollenBodyGivesPlaceAndEachPlantsLevelsPerDayInPlantOrder() {
		ApplicationData appData = ApplicationData.getSharedInstance();
		// Each day string holds one level digit per plant; for the first place, day 0 '01233000'
		// gives the third plant the level '2'.
		String[][] places = { { "80331", "München", "01233000 00233100 00133200 00023200 00013310 00012321 00001222" },
				{ "20095", "Hamburg", "00021000 00021100 00011100 00001200 00002200 00001100 00000100" } };
		for (String[] place : places) {
			// the second place is the profile's home PLZ
			if (place[1].equals("Hamburg")) {
				UserProfile profile = new UserProfile();
				profile.setPinCode("20095");
				appData.setActiveUserProfile(profile);
			}
			String[] days = place[2].split(" ");
			ParseManager.parsePollenResponse(pollenBody(place[0], place[1], days));

			assertEquals(HTTPResponseCode.Success, appData.getResponseCode());
			Pollen pollen = appData.getCurrentPollen();
			assertEquals(place[1], pollen.getLocationName());
			assertEquals(place[0], pollen.getPinCode());
			assertEquals(place[1].equals("Hamburg") ? PinCodeType.HomePinCodeType : PinCodeType.RandomPinCodeType, pollen.getPinCodeType());
			for (int p = 0; p < plants.length; p++) {
				List<String> levels = new ArrayList<String>();
				// The expected list for plant p is digit p of each day in day order; the parsed
				// map holds one such list per plant name.
				for (String day : days) levels.add(day.substring(p, p + 1));
				assertEquals(plants[p], levels, pollen.getPlantWiseHashMap().get(plants[p]));
			}
		}
	}

	@Test
	public void errorOrEmptyPollenBodySetsItsCode() {
		ApplicationData appData = ApplicationData.getSharedInstance();
		ParseManager.parsePollenResponse("<?xml version=\"1.0\"?>\n<datasets><pollendaten><fehler code=\"1\"/></pollendaten></datasets>");
		assertEquals(HTTPResponseCode.Fehler, appData.getResponseCode());
		ParseManager.parsePollenResponse("");
		assertEquals(HTTPResponseCode.ServerError, appData.getResponseCode());
		// Resetting to Success first shows that the HTML body itself sets ServerError, rather than
		// the code left over from the empty body.
		appData.setResponseCode(HTTPResponseCode.Success);
		ParseManager.parsePollenResponse("<html><body>502 Bad Gateway</body></html>");
		assertEquals(HTTPResponseCode.ServerError, appData.getResponseCode());
	}

	@Test
	public void weatherBodyGivesCelsiusWindAndIconName() {
		ApplicationData appData = ApplicationData.getSharedInstance();
		// 293.15 K minus 273.15 gives 20.0 degrees, and the icon code 10d becomes 'code_10d'.
		ParseManager.parseWeatherResponse("{\"weather\":[{\"icon\":\"10d\"}],\"main\":{\"temp\":293.15},\"wind\":{\"speed\":3.5},\"name\":\"Berlin\"}");
		WeatherDetail weather = appData.getWeatherDetail();
		assertEquals(HTTPResponseCode.Success, appData.getResponseCode());
		assertEquals(20.0, weather.getTemp(), 1e-9);
		assertEquals(3.5, weather.getWindSpeed(), 0);
		assertEquals("code_10d", weather.getIconName());
		// An empty weather body also sets ServerError.
		ParseManager.parseWeatherResponse("");
		assertEquals(HTTPResponseCode.ServerError, appData.getResponseCode());
	}

	/** A feed body as the pollen server sends it: one pollenbelastungen per day, one pollen per plant. */
	private String pollenBody(String plz, String place, String[] days) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<datasets><pollendaten ort=\"" + place + "\" plz=\"" + plz + "\">");
		for (int d = 0; d < days.length; d++) {
			// Days are numbered from 0 in the tag attribute, and each plant's load is the single
			// character at its index in the day string.
			xml.append("<pollenbelastungen tag=\"" + d + "\">");
			for (int p = 0; p < plants.length; p++)
				xml.append("<pollen name=\"" + plants[p] + "\" belastung=\"" + days[d].charAt(p) + "\"/>");
			xml.append("</pollenbelastungen>");
		}
		return xml.append("</pollendaten></datasets>").toString();
	}
}
