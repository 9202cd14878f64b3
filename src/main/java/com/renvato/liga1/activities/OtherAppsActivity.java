/*
 * Shows a list of app names from resources. A tap on a row opens the store page of the package in
 * the same position of a second resource array.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvato.liga1.AppLinks;
import com.zz.football.league.wc.afc.pro.R;

/**
 * Lists the maker's other apps; a tap opens that app's store page.
 */
public class OtherAppsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_apps);
		// The names array feeds the list and this array is indexed by list position, so the two
		// must have the same length and order; row 2's name pairs with packages[2].
		final String[] packages = getResources().getStringArray(R.array.other_apps_packages);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.other_apps_names)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppLinks.openStore(OtherAppsActivity.this, packages[position]);
			}
		});
	}
}
