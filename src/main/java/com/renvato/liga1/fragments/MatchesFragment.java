package com.renvato.liga1.fragments;

import android.text.format.DateFormat;

import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.model.Match;
import com.zz.football.league.wc.afc.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A match a row: home, score and away, then the date or live.
 */
public class MatchesFragment extends BaseListFragment {

	public static MatchesFragment newInstance(int position) {
		return new MatchesFragment();
	}

	@Override
	protected String[] describe(Object item) {
		Match match = (Match) item;
		String score = match.isFinished() || match.isLive() ? match.getHomeScore() + " - " + match.getAwayScore() : "-";
		return new String[] { match.getHomeTeam().getName() + "  " + score + "  " + match.getAwayTeam().getName(),
				match.isLive() ? getString(R.string.live) : DateFormat.format("dd/MM HH:mm", match.getDate()).toString() };
	}

	/** The finished, or the not finished, matches of the team whose screen holds this fragment. */
	protected List<Object> teamMatches(boolean finished) {
		int teamId = getActivity().getIntent().getIntExtra("extra_team_id", -1);
		List<Object> list = new ArrayList<Object>();
		for (Match match : DataManager.getInstance().getMatches()) {
			if ((match.getHomeTeamId() == teamId || match.getAwayTeamId() == teamId) && match.isFinished() == finished) {
				list.add(match);
			}
		}
		return list;
	}
}
