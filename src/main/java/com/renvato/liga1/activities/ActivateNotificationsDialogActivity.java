/*
 * Dialog screen with one switch for match notifications. The switch starts from the saved
 * default-preferences value, and every change is written back immediately. The done button only
 * closes the screen, because there is nothing left to save.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zz.football.league.wc.afc.pro.R;

/**
 * Dialog with the match-notifications switch, kept in the default preferences.
 */
public class ActivateNotificationsDialogActivity extends Activity {

	public static final String KEY_NOTIFICATIONS = "notifications_enabled";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Switch toggle = (Switch) findViewById(R.id.notifications_switch);
		// Before the user has ever touched the switch, notifications count as off.
		toggle.setChecked(prefs.getBoolean(KEY_NOTIFICATIONS, false));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// apply() writes asynchronously, so each flip is kept even if the screen is closed
				// some other way than the done button.
				prefs.edit().putBoolean(KEY_NOTIFICATIONS, checked).apply();
			}
		});
		findViewById(R.id.notifications_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
