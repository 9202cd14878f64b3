package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zz.football.league.wc.afc.pro.R;

/**
 * Translucent help page over the main screen; a tap anywhere closes it.
 */
public class HelpOverlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_overlay);
		findViewById(R.id.help_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
