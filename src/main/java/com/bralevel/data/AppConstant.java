package com.bralevel.data;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Shared enums, the temperature number format and the server URL patterns.
 */
public final class AppConstant {

	public enum HTTPResponseCode {
		Success, ServerError, Fehler
	}

	public enum HttpRequestType {
		PollenRequest, WeatherApiRequest, PDFFileDownloadRequest
	}

	public enum PinCodeType {
		HomePinCodeType, RandomPinCodeType
	}

	// Temperatures are shown as whole degrees, e.g. 17.6 gives "18".
	public static final NumberFormat numberFormat = new DecimalFormat("0");

	private static final String POLLEN_URL = "http://www.pollen.example/pollenflug/xml-interface-neu/pollen_de_7tage.php?plz=%s";
	private static final String WEATHER_URL = "http://api.weather.example/data/2.5/weather?q=%s,de";

	private AppConstant() {
	}

	/**
	 * Pattern with one %s for the PLZ. The system property is read on every call.
	 */
	public static String getPollenURL() {
		return System.getProperty("asthmahelfer.pollen.url", POLLEN_URL);
	}

	/**
	 * Pattern with one %s for the URL-encoded place name. The system property is read on every call.
	 */
	public static String getWeatherURL() {
		return System.getProperty("asthmahelfer.weather.url", WEATHER_URL);
	}
}
