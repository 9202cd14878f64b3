/*
 * Singleton holding the competition, its achievements and the data of the selected stage. Network
 * answers go into a private SharedPreferences file as JSON text through the set... methods. The
 * matching load...FromCache methods later parse them into model lists and maps keyed by stage
 * number. initialize() rebuilds the competition at start and attaches the cached stage data to the
 * last selected achievement. The getters hand out the live collections, except getAchievements,
 * which returns a copy.
 */
package com.renvato.liga1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.model.Achievement;
import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.Goal;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Player;
import com.renvato.liga1.model.Scorer;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Standing;
import com.renvato.liga1.model.Team;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the competition data. What it receives is kept as JSON in SharedPreferences: the setters
 * store it and the load...FromCache methods read it back into the working lists and by-stage maps.
 */
public class DataManager {

	/**
	 * The keys under which the setters cache stage data; initialize gathers these same keys into
	 * one object for the last selection.
	 */
	private static final String[] STAGE_DATA_KEYS = { "stages", "standings", "scorers", "matches" };
	private static DataManager instance;

	private Competition competition;
	/**
	 * A LinkedHashMap keeps achievements in the order the competition JSON lists them, which is
	 * the order BaseActivity scans to pick the first non-group.
	 */
	private final LinkedHashMap<Integer, Achievement> achievements = new LinkedHashMap<Integer, Achievement>();
	private ArrayList<Stage> stages = new ArrayList<Stage>();
	private ArrayList<Match> matches = new ArrayList<Match>();
	private HashMap<Integer, ArrayList<Match>> matchesByStage = new HashMap<Integer, ArrayList<Match>>();
	private HashMap<Integer, ArrayList<Object>> standingsByStage = new HashMap<Integer, ArrayList<Object>>();
	private HashMap<Integer, ArrayList<Object>> scorersByStage = new HashMap<Integer, ArrayList<Object>>();
	/**
	 * Stays null until loadScorersFromCache finds at least one stage, unlike the empty-by-default
	 * collections above.
	 */
	private ArrayList<Object> scorers;
	private ArrayList<Team> teams;
	private ArrayList<Player> players = new ArrayList<Player>();
	private JSONArray rounds;
	private JSONArray groups;

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * Needs Liga1Application.onCreate to have run, since the application instance supplies the
	 * Context.
	 */
	private SharedPreferences preferences() {
		return Liga1Application.getInstance().getSharedPreferences("data_cache", Context.MODE_PRIVATE);
	}

	/** Keeps received JSON (an object or an array) under the key. */
	public void cacheData(String key, Object json) {
		// A null json stores null, which SharedPreferences treats as removing the key.
		preferences().edit().putString(key, json == null ? null : json.toString()).apply();
	}

	private Object cached(String key) {
		String text = preferences().getString(key, null);
		try {
			// nextValue returns a JSONObject or JSONArray depending on the text, and callers cast
			// it to the kind they stored; text that does not parse comes back as null, the same as
			// a missing key.
			return text == null ? null : new JSONTokener(text).nextValue();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Brings back the cached competition and gives the last selected achievement its cached stage
	 * data.
	 */
	public void initialize() {
		// Without a cached competition nothing is restored, and the achievements map stays empty.
		JSONObject json = (JSONObject) cached("competition");
		if (json == null) {
			return;
		}
		readCompetition(json);
		Achievement last = getLastSelection();
		if (last != null) {
			JSONObject data = new JSONObject();
			try {
				for (String key : STAGE_DATA_KEYS) {
					// With the org.json put, a null value removes the key instead of storing it,
					// so stage data that was never cached is simply absent from the object.
					data.put(key, cached(key));
				}
			} catch (JSONException e) {
				// If building the object fails, the last selection keeps whatever data it already
				// had.
				return;
			}
			last.setData(data);
		}
	}

	/** Takes a competition answer: the competition and its achievements. */
	public void setCompetition(JSONObject json) {
		cacheData("competition", json);
		readCompetition(json);
	}

	private void readCompetition(JSONObject json) {
		competition = new Competition(json);
		// Clearing first means achievements absent from the new answer disappear. A duplicate id
		// replaces the earlier entry but keeps its original position in the map.
		achievements.clear();
		JSONArray array = json.optJSONArray("achievements");
		for (int i = 0; array != null && i < array.length(); i++) {
			Achievement achievement = new Achievement(array.optJSONObject(i));
			achievements.put(achievement.getId(), achievement);
		}
	}

	public Competition getCompetition() {
		return competition;
	}

	public ArrayList<Achievement> getAchievements() {
		// A copy, so callers can sort or edit it without touching the map.
		return new ArrayList<Achievement>(achievements.values());
	}

	public Achievement getAchievement(int id) {
		return achievements.get(id);
	}

	public void putAchievement(int id, Achievement achievement) {
		if (achievement == null) {
			// Passing null removes the entry for that id.
			achievements.remove(id);
		} else {
			achievements.put(id, achievement);
		}
	}

	public void setCurrentAchievement(Achievement achievement) {
		// A null achievement leaves the previously saved selection in place.
		if (achievement != null) {
			preferences().edit().putInt("last_achievement", achievement.getId()).apply();
		}
	}

	public Achievement getLastSelection() {
		// With nothing saved, the lookup uses -1, which finds an achievement only if one has that
		// id; otherwise it returns null.
		return getAchievement(preferences().getInt("last_achievement", -1));
	}

	public void resetStageData() {
		// Fresh collections replace the old ones rather than being cleared, so lists already
		// handed out keep their contents.
		stages = new ArrayList<Stage>();
		matches = new ArrayList<Match>();
		matchesByStage = new HashMap<Integer, ArrayList<Match>>();
		standingsByStage = new HashMap<Integer, ArrayList<Object>>();
		scorersByStage = new HashMap<Integer, ArrayList<Object>>();
		scorers = null;
	}

	public ArrayList<Stage> getStages() {
		return stages;
	}

	public void setStages(List<Stage> list, boolean cache) {
		// The list is copied; only when cache is true are the stages also written back as JSON
		// built from each stage's getJson.
		stages = new ArrayList<Stage>(list);
		if (cache) {
			JSONArray array = new JSONArray();
			for (Stage stage : list) {
				array.put(stage.getJson());
			}
			cacheData("stages", array);
		}
	}

	public int getStageCount() {
		return stages.size();
	}

	/**
	 * The stage of a live match, else the first stage with a match not yet finished, else the last
	 * stage (0 without stages).
	 */
	public int getCurrentStage() {
		// Example: matches in list order stage 3 finished, stage 5 upcoming, stage 4 upcoming
		// gives 4, the lowest unfinished stage. If any match is live, the first live one in list
		// order decides, even if an earlier-stage match is unfinished.
		Match next = null;
		for (Match match : matches) {
			if (match.isLive()) {
				return match.getStage();
			}
			if (!match.isFinished() && (next == null || match.getStage() < next.getStage())) {
				next = match;
			}
		}
		if (next != null) {
			return next.getStage();
		}
		return stages.isEmpty() ? 0 : stages.get(stages.size() - 1).getNumber();
	}

	public void setStandingsData(JSONObject json) {
		// The three setters only cache; the maps and lists change only when the matching
		// load...FromCache method runs.
		cacheData("standings", json);
	}

	public void setScorersData(JSONObject json) {
		cacheData("scorers", json);
	}

	public void setMatchesData(JSONArray json) {
		cacheData("matches", json);
	}

	public HashMap<Integer, ArrayList<Match>> getMatchesByStage() {
		return matchesByStage;
	}

	public HashMap<Integer, ArrayList<Object>> getStandingsByStage() {
		return standingsByStage;
	}

	public HashMap<Integer, ArrayList<Object>> getScorersByStage() {
		return scorersByStage;
	}

	public ArrayList<Match> getMatches() {
		return matches;
	}

	public ArrayList<Match> getCurrentMatches() {
		// Returns null when no match belongs to the computed stage, for example with no matches
		// loaded and stages present.
		return matchesByStage.get(getCurrentStage());
	}

	public boolean hasLiveMatches(ArrayList<Match> list) {
		// A null list counts as having no live match.
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).isLive()) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<Team> getTeams() {
		return teams;
	}

	public Team getTeamById(int id) {
		// Returns null while teams is null, that is, when no teams were cached at the last load.
		for (int i = 0; teams != null && i < teams.size(); i++) {
			if (teams.get(i).getId() == id) {
				return teams.get(i);
			}
		}
		return null;
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	public Player getPlayerById(int id) {
		for (Player player : players) {
			if (player.getId() == id) {
				return player;
			}
		}
		return null;
	}

	/** The scorers over all stages loaded: those of the last stage that has any. */
	public ArrayList<Object> getScorers() {
		return scorers;
	}

	/** The matches holding a goal credited to the player, own goals included. */
	public List<Match> getScoredMatches(Player player) {
		List<Match> scored = new ArrayList<Match>();
		for (Match match : matches) {
			// The break adds each match at most once, however many goals the player scored in it.
			for (Goal goal : match.getGoals()) {
				if (goal.getPlayerId() == player.getId()) {
					scored.add(match);
					break;
				}
			}
		}
		return scored;
	}

	public void loadMatchesFromCache() {
		JSONArray json = (JSONArray) cached("matches");
		// Everything is built in locals and assigned at the end, so the fields never hold a
		// half-built list.
		ArrayList<Match> list = new ArrayList<Match>();
		HashMap<Integer, ArrayList<Match>> byStage = new HashMap<Integer, ArrayList<Match>>();
		for (int i = 0; json != null && i < json.length(); i++) {
			Match match = new Match(json.optJSONObject(i));
			list.add(match);
			if (!byStage.containsKey(match.getStage())) {
				byStage.put(match.getStage(), new ArrayList<Match>());
			}
			byStage.get(match.getStage()).add(match);
		}
		for (ArrayList<Match> stageMatches : byStage.values()) {
			// Each stage's matches are sorted by Match's own ordering; the full matches list keeps
			// the JSON order.
			Collections.sort(stageMatches);
		}
		matches = list;
		matchesByStage = byStage;
	}

	public void loadStagesFromCache() {
		stages = Stage.parse((JSONArray) cached("stages"));
	}

	public void loadStandingsFromCache() {
		standingsByStage = rowsByStage("standings");
	}

	public void loadScorersFromCache() {
		scorersByStage = rowsByStage("scorers");
		// Picks the highest stage key: with scorer rows cached for stages 1, 2 and 5, the scorers
		// of stage 5 are used.
		scorers = scorersByStage.isEmpty() ? null : scorersByStage.get(Collections.max(scorersByStage.keySet()));
	}

	private HashMap<Integer, ArrayList<Object>> rowsByStage(String key) {
		HashMap<Integer, ArrayList<Object>> byStage = new HashMap<Integer, ArrayList<Object>>();
		JSONObject json = (JSONObject) cached(key);
		// The cached object's keys are stage numbers as text, for example "3" mapping to an array
		// of rows; with no cache the result is an empty map.
		Iterator<String> stageKeys = json == null ? Collections.<String>emptyIterator() : json.keys();
		while (stageKeys.hasNext()) {
			String stage = stageKeys.next();
			JSONArray rows = json.optJSONArray(stage);
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < rows.length(); i++) {
				// Any key other than "standings" builds Scorer rows, so this helper serves only
				// these two keys.
				list.add(key.equals("standings") ? new Standing(rows.optJSONObject(i)) : new Scorer(rows.optJSONObject(i)));
			}
			// Integer.valueOf turns the key "3" into stage 3; a key that is not a number throws
			// NumberFormatException.
			byStage.put(Integer.valueOf(stage), list);
		}
		return byStage;
	}

	public void loadTeamsFromCache() {
		JSONArray json = (JSONArray) cached("teams");
		ArrayList<Team> list = new ArrayList<Team>();
		for (int i = 0; json != null && i < json.length(); i++) {
			list.add(new Team(json.optJSONObject(i)));
		}
		// The result distinguishes "nothing cached" (null) from a cached empty array (an empty
		// list).
		teams = json == null ? null : list;
	}

	public void loadPlayersFromCache() {
		JSONArray json = (JSONArray) cached("players");
		ArrayList<Player> list = new ArrayList<Player>();
		for (int i = 0; json != null && i < json.length(); i++) {
			list.add(new Player(json.optJSONObject(i)));
		}
		// Unlike teams, players is always a list, and it is empty when nothing is cached.
		players = list;
	}

	/** Rounds and groups are kept as received: nothing shows them. */
	public void loadRoundsFromCache() {
		rounds = (JSONArray) cached("rounds");
	}

	public void loadGroupsFromCache() {
		groups = (JSONArray) cached("groups");
	}
}
