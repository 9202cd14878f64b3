/*
 * Shows scorer rows with the player's name, then the team name and goal count. A tap opens the
 * scorer screen with that player's id.
 */
package com.renvato.liga1.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renvato.liga1.activities.ScorerDetailsActivity;
import com.renvato.liga1.model.Scorer;
import com.zz.football.league.wc.afc.pro.R;

/**
 * A scorer a row: player, team and goals; a tap opens the scorer's screen.
 */
public class ScorersFragment extends BaseListFragment {

	public static ScorersFragment newInstance(int position) {
		return new ScorersFragment();
	}

	@Override
	protected String[] describe(Object item) {
		Scorer scorer = (Scorer) item;
		// The second line fills the scorers_row format with the team name and the number of goals.
		return new String[] { scorer.getPlayer().getName(),
				getString(R.string.scorers_row, scorer.getPlayer().getTeam().getName(), scorer.getGoals()) };
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
		Intent intent = new Intent(getActivity(), ScorerDetailsActivity.class);
		// Indexing items by position is valid because refreshView fills the adapter from items in
		// the same order.
		intent.putExtra("extra_scorer_id", ((Scorer) items.get(position)).getPlayerId());
		startActivity(intent);
	}
}
