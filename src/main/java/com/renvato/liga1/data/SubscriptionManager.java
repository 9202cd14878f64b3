/*
 * Singleton over a private SharedPreferences file that stores three values: whether the user is
 * subscribed, whether this is the first launch, and the time of the last subscription check. Each
 * call reads the file, or writes it asynchronously with apply(), so nothing is held in memory
 * here.
 */
package com.renvato.liga1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvato.liga1.Liga1Application;

/**
 * The subscription state, the first launch flag and the time of the last subscription check,
 * kept in SharedPreferences.
 */
public class SubscriptionManager {

	private static SubscriptionManager instance;

	/**
	 * Lazily created under the class lock; holds no state, so one instance is enough.
	 */
	public static synchronized SubscriptionManager getInstance() {
		if (instance == null) {
			instance = new SubscriptionManager();
		}
		return instance;
	}

	private SharedPreferences preferences() {
		return Liga1Application.getInstance().getSharedPreferences("subscription", Context.MODE_PRIVATE);
	}

	public boolean isSubscribed() {
		// Reads false until a successful billing query in BaseActivity has stored a value.
		return preferences().getBoolean("subscribed", false);
	}

	public void setSubscribed(boolean subscribed) {
		preferences().edit().putBoolean("subscribed", subscribed).apply();
	}

	public boolean isFirstLaunch() {
		// Reads true until setFirstLaunch(false) is called.
		return preferences().getBoolean("first_launch", true);
	}

	public void setFirstLaunch(boolean firstLaunch) {
		preferences().edit().putBoolean("first_launch", firstLaunch).apply();
	}

	public long getLastCheckTime() {
		// Reads 0 when no check has ever been recorded; the value is stored exactly as passed to
		// setLastCheckTime.
		return preferences().getLong("last_check", 0);
	}

	public void setLastCheckTime(long time) {
		preferences().edit().putLong("last_check", time).apply();
	}
}
