/*
 * Shows standings rows and opens the team screen on a tap. describe() turns each Standing into two
 * text lines, and onItemClick() copies the tapped row's figures into intent extras. Both casts
 * rely on items holding Standing objects.
 */
package com.renvato.liga1.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.model.Standing;
import com.zz.football.league.wc.afc.pro.R;

/**
 * A team a row: position, team, played and points; a tap opens the team's screen with its figures.
 */
public class StandingsFragment extends BaseListFragment {

	public static StandingsFragment newInstance(int position) {
		return new StandingsFragment();
	}

	@Override
	protected String[] describe(Object item) {
		Standing standing = (Standing) item;
		// The first line joins position and team name, so position 3 gives "3. " followed by the
		// name; the second line fills standings_row with played and points.
		return new String[] { standing.getPosition() + ". " + standing.getTeam().getName(),
				getString(R.string.standings_row, standing.getPlayed(), standing.getPoints()) };
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
		// The tapped position is used directly as the index into items.
		Standing standing = (Standing) items.get(position);
		Intent intent = new Intent(getActivity(), TeamMatchesActivity.class);
		intent.putExtra("extra_team_id", standing.getTeamId());
		intent.putExtra("extra_team_position", standing.getPosition());
		intent.putExtra("extra_team_points", standing.getPoints());
		intent.putExtra("extra_team_matches", standing.getPlayed());
		intent.putExtra("extra_team_draws", standing.getDrawn());
		intent.putExtra("extra_team_victories", standing.getWon());
		intent.putExtra("extra_team_loses", standing.getLost());
		intent.putExtra("extra_team_scored_goals", standing.getGoalsFor());
		intent.putExtra("extra_team_rec_goals", standing.getGoalsAgainst());
		// Goals for minus goals against: 12 for and 15 against sends -3.
		intent.putExtra("extra_team_truth", standing.getGoalsFor() - standing.getGoalsAgainst());
		// 244 lets the main screen offer an interstitial when the team screen returns
		getActivity().startActivityForResult(intent, 244);
	}
}
