/*
 * One goal of a match: the scorer's id (0 when absent) and whether it was an own goal.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Goal {

	private final int playerId;
	private final boolean ownGoal;

	public Goal(JSONObject json) {
		playerId = json.optInt("playerId");
		ownGoal = json.optBoolean("ownGoal");
	}

	public int getPlayerId() {
		return playerId;
	}

	public boolean isOwnGoal() {
		return ownGoal;
	}
}
