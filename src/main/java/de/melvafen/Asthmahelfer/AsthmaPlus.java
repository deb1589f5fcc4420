package de.melvafen.Asthmahelfer;

import android.app.Application;
import android.content.Context;

/**
 * The application; hands out its context to code that has none.
 */
public class AsthmaPlus extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
