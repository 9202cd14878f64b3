package com.renvato.liga1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A numbered stage (matchday) of an achievement. Keeps its JSON so that it can be cached as received.
 */
public class Stage implements Comparable<Stage> {

	private final JSONObject json;

	public Stage(JSONObject json) {
		this.json = json;
	}

	public static ArrayList<Stage> parse(JSONArray array) {
		ArrayList<Stage> stages = new ArrayList<Stage>();
		for (int i = 0; array != null && i < array.length(); i++) {
			stages.add(new Stage(array.optJSONObject(i)));
		}
		return stages;
	}

	public JSONObject getJson() {
		return json;
	}

	public int getNumber() {
		return json.optInt("number");
	}

	/** Short name, as on a grid button. */
	public String getName() {
		return json.optString("name", String.valueOf(getNumber()));
	}

	public String getTitle() {
		return json.optString("title", getName());
	}

	public boolean hasTitle() {
		return json.optString("title").length() > 0;
	}

	@Override
	public int compareTo(Stage other) {
		return Integer.compare(getNumber(), other.getNumber());
	}
}
