package com.renvato.liga1.fragments;

/**
 * The team's matches not yet played.
 */
public class FixturesFragment extends MatchesFragment {

	public static FixturesFragment newInstance(int position) {
		return new FixturesFragment();
	}

	@Override
	protected void loadItems() {
		items = teamMatches(false);
	}
}
