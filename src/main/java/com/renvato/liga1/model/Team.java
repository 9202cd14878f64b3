/*
 * A team read from JSON. The short name falls back to the full name when absent, and logoUrl is
 * null when the JSON has no logo.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Team {

	private final int id;
	private final String name;
	private final String shortName;
	private final String logoUrl;

	public Team(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		shortName = json.optString("shortName", name);
		logoUrl = json.optString("logoUrl", null);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
