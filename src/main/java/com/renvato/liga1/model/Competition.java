/*
 * Holds only the competition's name, read from JSON; it is empty when absent.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Competition {

	private final String name;

	public Competition(JSONObject json) {
		name = json.optString("name");
	}

	public String getName() {
		return name;
	}
}
