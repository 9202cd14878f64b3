package com.renvato.liga1.fragments;

import com.renvato.liga1.data.DataManager;

/**
 * The team screen's standings: those of the current stage.
 */
public class StandingsFragment2 extends StandingsFragment {

	public static StandingsFragment2 newInstance(int position) {
		return new StandingsFragment2();
	}

	@Override
	protected void loadItems() {
		items = DataManager.getInstance().getStandingsByStage().get(DataManager.getInstance().getCurrentStage());
	}
}
