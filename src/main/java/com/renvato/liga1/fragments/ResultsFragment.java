/*
 * Lists the finished matches of the team whose id the host screen's intent carries.
 */
package com.renvato.liga1.fragments;

/**
 * The team's finished matches.
 */
public class ResultsFragment extends MatchesFragment {

	public static ResultsFragment newInstance(int position) {
		return new ResultsFragment();
	}

	@Override
	protected void loadItems() {
		// Rebuilt on every refreshView, so newly loaded matches show on the next refresh.
		items = teamMatches(true);
	}
}
