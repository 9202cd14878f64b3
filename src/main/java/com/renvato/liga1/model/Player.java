/*
 * A player read from JSON, plus per-match goal counts added through addGoalsInMatch(). getTeam()
 * looks the team up by teamId on every call.
 */
package com.renvato.liga1.model;

import com.renvato.liga1.data.DataManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Player {

	private final int id;
	private final String name;
	private final int teamId;
	private final Map<Match, Integer> goalsInMatches = new HashMap<Match, Integer>();

	public Player(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		teamId = json.optInt("teamId");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTeamId() {
		return teamId;
	}

	public Team getTeam() {
		return DataManager.getInstance().getTeamById(teamId);
	}

	public void addGoalsInMatch(Match match, int goals) {
		// Matches are keyed by id, so adding the same match again replaces its count: adding 1 and
		// then 2 leaves 2.
		goalsInMatches.put(match, goals);
	}

	public Map<Match, Integer> getGoalsInMatches() {
		return goalsInMatches;
	}
}
