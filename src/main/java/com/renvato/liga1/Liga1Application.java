/*
 * Application subclass that stores itself statically once created, so the data and subscription
 * managers can reach a Context. It hands out one analytics tracker, created on the first request.
 */
package com.renvato.liga1;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Liga1Application extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static Liga1Application instance;
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Liga1Application getInstance() {
		return instance;
	}

	public synchronized Tracker getTracker(TrackerName name) {
		if (tracker == null) {
			// Runs only on the first call; synchronized on the application, so concurrent callers
			// share the single tracker.
			tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		}
		return tracker;
	}
}
