/*
 * Owns one Volley queue for the app and runs GET requests whose JSON is stored in DataManager
 * before the caller's Listener is told. A type 4 answer replaces the competition. Any other type
 * goes down the achievement path: it reuses the known Achievement or builds one from the answer,
 * then caches teams, players, rounds and groups. Every request is tagged with this manager, so
 * cancelRequests() can drop them all.
 */
package com.renvato.liga1.requests;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.model.Achievement;
import com.zz.football.league.wc.afc.pro.R;

import org.json.JSONObject;

/**
 * Fetches the backend's JSON with Volley and hands it to DataManager. Type 4 asks for the
 * competition with its achievements, type 2 for one achievement's data.
 */
public class RequestManager {

	public interface Listener {
		/** Gives the achievement of a type 2 answer; null for type 4. */
		void onResponse(int type, Achievement achievement);

		void onError(BEResponseCode code);
	}

	private static RequestManager instance;
	private final RequestQueue queue = Volley.newRequestQueue(Liga1Application.getInstance());

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return queue;
	}

	public void requestData(int competitionId, final int achievementId, final int type, final Listener listener) {
		String url = Liga1Application.getInstance().getString(R.string.server_url) + "/competition/" + competitionId
				+ (type == 2 ? "/achievement/" + achievementId : "");
		Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DataManager data = DataManager.getInstance();
				if (type == 4) {
					data.setCompetition(json);
					listener.onResponse(type, null);
					return;
				}
				// Reusing the stored achievement makes the data land on the object DataManager
				// already holds; a new one takes its id, name and group from the answer itself.
				Achievement achievement = data.getAchievement(achievementId);
				if (achievement == null) {
					achievement = new Achievement(json);
				}
				achievement.setData(json);
				for (String key : new String[] { "teams", "players", "rounds", "groups" }) {
					data.cacheData(key, json.opt(key));
				}
				listener.onResponse(type, achievement);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only an HTTP 404 maps to NOT_FOUND. A parse failure maps to INVALID_DATA, and
				// anything else, such as a timeout or another status, maps to
				// SERVICE_NOT_AVAILABLE.
				if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
					listener.onError(BEResponseCode.NOT_FOUND);
				} else {
					listener.onError(error instanceof ParseError ? BEResponseCode.INVALID_DATA : BEResponseCode.SERVICE_NOT_AVAILABLE);
				}
			}
		});
		request.setTag(this);
		queue.add(request);
	}

	/** Drops every pending request, so that a late answer changes nothing. */
	public void cancelRequests() {
		queue.cancelAll(this);
	}
}
