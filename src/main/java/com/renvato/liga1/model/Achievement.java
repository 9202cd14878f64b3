package com.renvato.liga1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the competition (a league or a group of them) with the stage data received for it.
 */
public class Achievement {

	private final int id;
	private final String name;
	private final boolean group;
	private List<Stage> stages = new ArrayList<Stage>();
	private JSONObject standingsData;
	private JSONObject scorersData;
	private JSONArray matchesData;

	public Achievement(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		group = json.optBoolean("group");
	}

	/** Takes the stages, standings, scorers and matches of an achievement answer. */
	public void setData(JSONObject json) {
		stages = Stage.parse(json.optJSONArray("stages"));
		standingsData = json.optJSONObject("standings");
		scorersData = json.optJSONObject("scorers");
		matchesData = json.optJSONArray("matches");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isGroup() {
		return group;
	}

	public boolean isLoaded() {
		return matchesData != null;
	}

	public List<Stage> getStages() {
		return stages;
	}

	public JSONObject getStandingsData() {
		return standingsData;
	}

	public JSONObject getScorersData() {
		return scorersData;
	}

	public JSONArray getMatchesData() {
		return matchesData;
	}
}
