/*
 * A match read from JSON. Team references are resolved through DataManager on each call rather
 * than stored. Matches sort by kickoff time via compareTo() and are equal when their ids match,
 * which lets Player use them as HashMap keys. A match whose date fails to parse has a null date
 * and sorts as time 0.
 */
package com.renvato.liga1.model;

import com.renvato.liga1.data.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A match, ordered by date and equal to another with the same id.
 */
public class Match implements Comparable<Match> {

	private final int id;
	private final int stage;
	private final int homeTeamId;
	private final int awayTeamId;
	private final int homeScore;
	private final int awayScore;
	private final String status;
	private final List<Goal> goals = new ArrayList<Goal>();
	private Date date;

	public Match(JSONObject json) {
		id = json.optInt("id");
		stage = json.optInt("stage");
		homeTeamId = json.optInt("homeTeamId");
		awayTeamId = json.optInt("awayTeamId");
		homeScore = json.optInt("homeScore");
		awayScore = json.optInt("awayScore");
		status = json.optString("status");
		JSONArray array = json.optJSONArray("goals");
		// A missing goals array leaves the list empty rather than failing.
		for (int i = 0; array != null && i < array.length(); i++) {
			goals.add(new Goal(array.optJSONObject(i)));
		}
		// The pattern treats Z as literal text, so the zone is set to UTC explicitly; without it,
		// parsing would use the device's zone and shift every kickoff.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			date = format.parse(json.optString("date"));
		} catch (ParseException e) {
			// A date not in this pattern, including a missing one, leaves date null;
			// getDateMillis() then reports 0.
			date = null;
		}
	}

	public int getStage() {
		return stage;
	}

	public Date getDate() {
		return date;
	}

	public long getDateMillis() {
		return date == null ? 0 : date.getTime();
	}

	public Team getHomeTeam() {
		return DataManager.getInstance().getTeamById(homeTeamId);
	}

	public Team getAwayTeam() {
		return DataManager.getInstance().getTeamById(awayTeamId);
	}

	public int getHomeTeamId() {
		return homeTeamId;
	}

	public int getAwayTeamId() {
		return awayTeamId;
	}

	public int getHomeScore() {
		return homeScore;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public List<Goal> getGoals() {
		return goals;
	}

	public boolean isLive() {
		return "live".equals(status);
	}

	public boolean isFinished() {
		return "finished".equals(status);
	}

	@Override
	public int compareTo(Match other) {
		// Long.compare is used rather than subtraction, so large millisecond gaps cannot overflow
		// an int result.
		return Long.compare(getDateMillis(), other.getDateMillis());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Match && ((Match) other).id == id;
	}

	@Override
	public int hashCode() {
		// Consistent with equals(): the same id gives the same hash.
		return id;
	}
}
