/*
 * Lists the players whose team id matches the id in the host screen's intent, each shown with its
 * team's short name.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.model.Player;

import java.util.ArrayList;

/**
 * The players of the team whose screen holds this fragment.
 */
public class SquadFragment extends BaseListFragment {

	public static SquadFragment newInstance(int position) {
		return new SquadFragment();
	}

	@Override
	protected void loadItems() {
		// Without the extra the id is -1, which leaves the list empty unless some player has team
		// id -1.
		int teamId = getActivity().getIntent().getIntExtra("extra_team_id", -1);
		// A new list on every refresh, built from DataManager's players in their loaded order.
		items = new ArrayList<Object>();
		for (Player player : DataManager.getInstance().getPlayers()) {
			if (player.getTeamId() == teamId) {
				items.add(player);
			}
		}
	}

	@Override
	protected String[] describe(Object item) {
		return new String[] { ((Player) item).getName(), ((Player) item).getTeam().getShortName() };
	}
}
