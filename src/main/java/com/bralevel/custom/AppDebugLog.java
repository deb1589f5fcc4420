package com.bralevel.custom;

import android.util.Log;

/**
 * Debug output of the app; silent in production mode.
 */
public final class AppDebugLog {

	private static final String TAG = "Asthmahelfer";

	private static boolean productionMode;

	// Only remembered; the log is not written to a file.
	private static boolean fileLogMode;

	private AppDebugLog() {
	}

	public static void setProductionMode(boolean value) {
		productionMode = value;
	}

	public static void setFileLogMode(boolean value) {
		fileLogMode = value;
	}

	public static void println(String message) {
		if (!productionMode) {
			Log.d(TAG, String.valueOf(message));
		}
	}
}
