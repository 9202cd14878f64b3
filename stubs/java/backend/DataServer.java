// Stand-in for the app's data server, which can't be had here: serves the JSON in stubs/data over HTTP.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataServer {
	private static final String JSON = "application/json; charset=utf-8";
	private static final byte[] NOT_FOUND = bytes("{\"error\":\"not found\"}");
	private static final String[] COLUMNS = {"played", "won", "drawn", "lost", "goalsFor", "goalsAgainst", "points"};

	private final JSONObject data;
	private final byte[] logo;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);

	private DataServer(File file, int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		File logoFile = new File(file.getAbsoluteFile().getParentFile(), "logo.png");
		logo = Files.readAllBytes((logoFile.isFile() ? logoFile : new File("stubs/data/logo.png")).toPath());
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				respond(exchange);
			}
		});
		server.setExecutor(executor);
	}

	/** Reads the data file (system property backend.data) and serves it on localhost:port. */
	public static DataServer start(int port) throws IOException {
		File file = new File(System.getProperty("backend.data", "stubs/data/competition-318.json"));
		try {
			DataServer dataServer = new DataServer(file, port);
			dataServer.server.start();
			return dataServer;
		} catch (JSONException e) {
			throw new IOException("Bad data file " + file, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void respond(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			body = answer(exchange);
		} catch (JSONException e) {
			body = null;
		}
		exchange.getResponseHeaders().set("Content-Type", body == logo ? "image/png" : JSON);
		int status = body == null ? 404 : 200;
		body = body == null ? NOT_FOUND : body;
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The body for a request, null when there is nothing at that path. */
	private byte[] answer(HttpExchange exchange) throws JSONException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		if (!"GET".equals(exchange.getRequestMethod()) || parts.length < 3) {
			return null;
		}
		if (parts[1].equals("competition") && parts[2].equals(String.valueOf(data.getInt("id")))) {
			if (parts.length == 3) {
				return bytes(competition());
			}
			JSONObject achievement = parts.length == 5 && parts[3].equals("achievement")
					? find(data.getJSONArray("achievements"), parts[4]) : null;
			return achievement == null ? null
					: bytes(achievement(achievement, exchange.getRequestHeaders().getFirst("Host")));
		}
		boolean team = parts.length == 3 && parts[1].equals("logo") && parts[2].endsWith(".png")
				&& find(data.getJSONArray("teams"), parts[2].substring(0, parts[2].length() - 4)) != null;
		return team ? logo : null;
	}

	private static byte[] bytes(Object json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject find(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray array(JSONObject object, String key) {
		JSONArray array = object.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	private JSONObject competition() throws JSONException {
		JSONArray achievements = new JSONArray();
		JSONArray all = data.getJSONArray("achievements");
		for (int i = 0; i < all.length(); i++) {
			achievements.put(new JSONObject(all.getJSONObject(i), new String[] {"id", "name", "group"}));
		}
		return new JSONObject(data, new String[] {"id", "name"}).put("achievements", achievements);
	}

	private JSONObject achievement(JSONObject a, String host) throws JSONException {
		JSONArray stages = array(a, "stages");
		JSONObject standings = new JSONObject();
		JSONObject scorers = new JSONObject();
		for (int i = 0; i < stages.length(); i++) {
			tables(array(a, "matches"), stages.getJSONObject(i).getInt("number"), standings, scorers);
		}
		JSONArray teams = new JSONArray();
		JSONArray all = data.getJSONArray("teams");
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			teams.put(new JSONObject(t, new String[] {"id", "name", "shortName"})
					.put("logoUrl", "http://" + host + "/logo/" + t.getInt("id") + ".png"));
		}
		return new JSONObject(a, new String[] {"id", "name", "group", "stages", "matches"})
				.put("standings", standings).put("scorers", scorers).put("teams", teams)
				.put("players", data.getJSONArray("players")).put("rounds", array(a, "rounds"))
				.put("groups", array(a, "groups"));
	}

	/** Puts a stage's standings and scorers, counting the finished and live matches up to that stage. */
	private void tables(JSONArray matches, int stage, JSONObject standings, JSONObject scorers) throws JSONException {
		Map<Integer, int[]> rows = new HashMap<>();
		Map<Integer, int[]> goals = new HashMap<>();
		for (int i = 0; i < matches.length(); i++) {
			JSONObject m = matches.getJSONObject(i);
			int[] home = row(rows, m.getInt("homeTeamId"), COLUMNS.length + 1);
			int[] away = row(rows, m.getInt("awayTeamId"), COLUMNS.length + 1);
			if (m.getInt("stage") > stage || !m.getString("status").matches("finished|live")) {
				continue;
			}
			add(home, m.getInt("homeScore"), m.getInt("awayScore"));
			add(away, m.getInt("awayScore"), m.getInt("homeScore"));
			JSONArray list = array(m, "goals");
			for (int g = 0; g < list.length(); g++) {
				if (!list.getJSONObject(g).optBoolean("ownGoal")) {
					row(goals, list.getJSONObject(g).getInt("playerId"), 1)[0]++;
				}
			}
		}
		JSONArray table = new JSONArray();
		for (int team : rank(rows, 6, 7, 4)) {
			JSONObject row = new JSONObject().put("position", table.length() + 1).put("teamId", team);
			for (int c = 0; c < COLUMNS.length; c++) {
				row.put(COLUMNS[c], rows.get(team)[c]);
			}
			table.put(row);
		}
		standings.put(String.valueOf(stage), table);
		JSONArray top = new JSONArray();
		for (int player : rank(goals, 0)) {
			int team = find(data.getJSONArray("players"), String.valueOf(player)).getInt("teamId");
			top.put(new JSONObject().put("playerId", player).put("teamId", team).put("goals", goals.get(player)[0]));
		}
		scorers.put(String.valueOf(stage), top);
	}

	private static int[] row(Map<Integer, int[]> rows, int id, int size) {
		rows.putIfAbsent(id, new int[size]);
		return rows.get(id);
	}

	/** Adds one match to a row: COLUMNS, then the goal difference. */
	private static void add(int[] row, int goalsFor, int goalsAgainst) {
		int result = Integer.signum(goalsFor - goalsAgainst);
		row[0]++;
		row[result > 0 ? 1 : result == 0 ? 2 : 3]++;
		row[4] += goalsFor;
		row[5] += goalsAgainst;
		row[6] += result > 0 ? 3 : result == 0 ? 1 : 0;
		row[7] += goalsFor - goalsAgainst;
	}

	/** The ids ordered by the given row columns (each descending), then by id. */
	private static List<Integer> rank(final Map<Integer, int[]> rows, final int... columns) {
		List<Integer> ids = new ArrayList<>(rows.keySet());
		Collections.sort(ids, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				for (int c : columns) {
					if (rows.get(a)[c] != rows.get(b)[c]) {
						return rows.get(b)[c] - rows.get(a)[c];
					}
				}
				return a - b;
			}
		});
		return ids;
	}
}
