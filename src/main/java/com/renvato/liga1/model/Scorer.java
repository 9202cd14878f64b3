/*
 * A scorer row holding a player id and a goal count, each 0 when absent. getPlayer() resolves the
 * player through DataManager on every call.
 */
package com.renvato.liga1.model;

import com.renvato.liga1.data.DataManager;

import org.json.JSONObject;

/**
 * A player's row in the scorers of a stage.
 */
public class Scorer {

	private final int playerId;
	private final int goals;

	public Scorer(JSONObject json) {
		playerId = json.optInt("playerId");
		goals = json.optInt("goals");
	}

	public int getPlayerId() {
		return playerId;
	}

	public Player getPlayer() {
		return DataManager.getInstance().getPlayerById(playerId);
	}

	public int getGoals() {
		return goals;
	}
}
