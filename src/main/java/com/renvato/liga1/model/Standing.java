/*
 * Wraps a standings row's JSON and reads each figure from it on every call, so nothing is parsed
 * up front, and an absent key reads as 0. getTeam() resolves the team by teamId through
 * DataManager each time.
 */
package com.renvato.liga1.model;

import com.renvato.liga1.data.DataManager;

import org.json.JSONObject;

/**
 * A team's row in the standings of a stage.
 */
public class Standing {

	private final JSONObject json;

	public Standing(JSONObject json) {
		this.json = json;
	}

	public int getTeamId() {
		return json.optInt("teamId");
	}

	public Team getTeam() {
		return DataManager.getInstance().getTeamById(getTeamId());
	}

	public int getPosition() {
		return json.optInt("position");
	}

	public int getPlayed() {
		return json.optInt("played");
	}

	public int getWon() {
		return json.optInt("won");
	}

	public int getDrawn() {
		return json.optInt("drawn");
	}

	public int getLost() {
		return json.optInt("lost");
	}

	public int getGoalsFor() {
		return json.optInt("goalsFor");
	}

	public int getGoalsAgainst() {
		return json.optInt("goalsAgainst");
	}

	public int getPoints() {
		return json.optInt("points");
	}
}
