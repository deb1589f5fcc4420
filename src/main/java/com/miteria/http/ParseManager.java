/*
 * Turns HTTP response bodies into shared application state: a weather JSON body fills the shared
 * WeatherDetail, and a pollen XML body, read through XMLManualParser's string helpers, fills the
 * current Pollen object. Both methods work on the ApplicationData singleton and record the outcome
 * there as a response code. RequestTask calls them from onPostExecute, so callers read the result
 * from ApplicationData rather than from a return value.
 */
package com.miteria.http;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.AppConstant;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Pollen;
import com.bralevel.data.WeatherDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class ParseManager {
	
	private static final String TAG_MAIN = "main";
	private static final String TAG_WEATHER = "weather";
	private static final String TAG_TEMP = "temp";
	private static final String TAG_ICON = "icon";
	private static final String TAG_WIND = "wind";
	private static final String TAG_SPEED = "speed";
	
	private static final String TAG_POLLEN = "pollen";
	private static final String TAG_FEHLER = "fehler";
	private static final String TAG_CODE = "code";
	private static final String TAG_POLLEN_DATEN = "pollendaten";
	private static final String TAG_POLLEN_LAST = "pollenbelastungen";
	private static final String TAG_POLLEN_TAG = "tag";
	private static final String TAG_BELASTUNG = "belastung";
	private static final String TAG_ORT = "ort";
	private static final String TAG_DATASETS = "datasets";
	private static final String TAG_PLZ = "plz";
		
	/**
	 *This function parses the weather JSON response into the shared weather detail
	 *
	 * @param responseString :- response body
	 */
	public static void parseWeatherResponse(String responseString){
		AppDebugLog.println("Response in parseWeatherResponse : " + responseString);
		
		// An empty body, or one that fails to parse, sets ServerError.
		if (responseString.length() > 0) {
			ApplicationData lAppData = ApplicationData.getSharedInstance();
			WeatherDetail lWeatherDetail = lAppData.getWeatherDetail();
			
			try {
				JSONObject jObj = new JSONObject(responseString);
				
				// The temperature comes from main.temp and the wind speed from wind.speed. A
				// missing key or wrong type throws into the catch below.
				double lTemperature = jObj.getJSONObject(TAG_MAIN).getDouble(TAG_TEMP);
				double lWindSpeed = jObj.getJSONObject(TAG_WIND).getDouble(TAG_SPEED);
				// Only the first entry of the weather array is used, and "code_" is prefixed to
				// its icon, so an icon of "10d" becomes "code_10d".
				String lIconName = jObj.getJSONArray(TAG_WEATHER).getJSONObject(0).getString(TAG_ICON);
				lIconName = "code_" + lIconName;
												
				// The setters run only after every value has been read, so a body with any missing
				// field leaves WeatherDetail unchanged and sets ServerError.
				lWeatherDetail.setIconName(lIconName);
				lWeatherDetail.setWindSpeed(lWindSpeed);
				// Subtracting 273.15 converts Kelvin to Celsius: 293.15 is stored as 20.0.
				lWeatherDetail.setTemp((lTemperature + -273.15));
								
				AppDebugLog.println("Weather Detail : " + lWeatherDetail.getTemp() + " : " + lWeatherDetail.getWindSpeed() + " : " + lWeatherDetail.getIconName());
				lAppData.setResponseCode(AppConstant.HTTPResponseCode.Success);
				
			} catch (Exception e) {
				e.printStackTrace();
				lAppData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
			}
		}
		else{
			ApplicationData lAppData = ApplicationData.getSharedInstance();
			lAppData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
		}
	}
	
	/**
	 *This function is Used for Parse Pollen Response
	 *
	 * @param responseString :- response body
	 */
	public static void parsePollenResponse(String responseString){
		
		/**
		 * A response without a location is checked for an error code instead
		 */
		
		if (responseString.length() > 0) {
			ApplicationData lAppData = ApplicationData.getSharedInstance();
			
			// The remaining lookups search only inside the datasets element. The ort and plz
			// attributes and the inner content of pollendaten are taken from it.
			String datasets = XMLManualParser.getTagValue(TAG_DATASETS, responseString);
			
			String linOrt = XMLManualParser.getTagPropertyValue(TAG_POLLEN_DATEN, TAG_ORT, datasets);
			String linPlz = XMLManualParser.getTagPropertyValue(TAG_POLLEN_DATEN, TAG_PLZ, datasets);
			String pollenDaten = XMLManualParser.getTagWithPropertyValue(TAG_POLLEN_DATEN, datasets);
			
			// A non-empty location name is what marks the body as real pollen data; otherwise it
			// is treated as an error reply.
			if (linOrt.length() != 0 && linOrt != "") {
				
				Pollen lPollenObj = lAppData.getCurrentPollen();
				
				// If no Pollen exists yet, one is created and registered on ApplicationData before
				// resetPollen is called.
				if (lPollenObj == null) {
					lPollenObj = new Pollen();
					lAppData.setCurrentPollen(lPollenObj);
				}
				lAppData.resetPollen();
				
				lPollenObj.setLocationName(linOrt);
				lPollenObj.setPinCode(linPlz);
				
				// The pin code type is set only when a user profile is active. A case-insensitive
				// match with its pin code marks the location as home; any other pin code marks it
				// as random.
				if (lAppData.getActiveUserProfile() != null) {
					if (linPlz.equalsIgnoreCase(lAppData.getActiveUserProfile().getPinCode())) {
						lPollenObj.setPinCodeType(AppConstant.PinCodeType.HomePinCodeType);
					}
					else{
						lPollenObj.setPinCodeType(AppConstant.PinCodeType.RandomPinCodeType);
					}
				}
				
				// Each pollenbelastungen element becomes one string. Its position in the list is
				// its key in the map, so the third element is stored under 2.
				ArrayList<String> pollenLastList = XMLManualParser.getMultipleTagWithPropertyList(TAG_POLLEN_LAST, pollenDaten);
				
				HashMap<Integer, ArrayList<String>> pollenHashMap = lPollenObj.getPollenHashMap();
				
				for (int i = 0; i < pollenLastList.size(); i++) {
					String lPollenLastStr = pollenLastList.get(i);
					// Collects the belastung attribute of every pollen tag in this element, in
					// document order.
					ArrayList<String> tokenList = XMLManualParser.getPorpertyListValues(TAG_POLLEN, TAG_BELASTUNG, lPollenLastStr);

					for (String str: tokenList) {
					}

					pollenHashMap.put(i, tokenList);
				}

				// Runs only after the map has been filled for every element.
				lAppData.generatePlantList();
				lAppData.setResponseCode(AppConstant.HTTPResponseCode.Success);
			}
			else{
				
				// Reads the code attribute of a fehler tag. Only code 1 sets Fehler; any other
				// number leaves the response code as it was.
				String lCodeStr = XMLManualParser.getTagPropertyValue(TAG_FEHLER, TAG_CODE, pollenDaten);
				if (lCodeStr.length() > 0) {
				int code = Integer.parseInt(lCodeStr);
					if (code == 1) {
						lAppData.setResponseCode(AppConstant.HTTPResponseCode.Fehler);
					}
				}
				else{
					ApplicationData lApplicationData = ApplicationData.getSharedInstance();
					lApplicationData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
				}
			}
		}
		else{
			ApplicationData lApplicationData = ApplicationData.getSharedInstance();
			lApplicationData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
		}
	}
}
