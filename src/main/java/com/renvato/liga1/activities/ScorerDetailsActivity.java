/*
 * Shows one player's scoring record: it reads a player id from the launching intent, looks the
 * player up, counts that player's non-own goals in each match they scored in, and stores those
 * counts on the player. The matches are sorted in reverse natural order and fed to a list adapter
 * whose rows show the player's goals, the day/month date, both teams and the score, with the
 * player's own side highlighted as won, lost or drawn. The toolbar shows the player's name and the
 * team's name and logo, loaded through a Volley image loader. Ads are set up only for
 * non-subscribers, and a local "intent_bought_subscription" broadcast hides the ad; that receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.renvato.liga1.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.SubscriptionManager;
import com.renvato.liga1.model.Goal;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Player;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.util.BitmapCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zz.football.league.wc.afc.pro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ScorerDetailsActivity extends BaseActivity {

	/**
	 * Stays null for subscribers because setupAdView only runs when not subscribed, so every
	 * lifecycle method checks it first.
	 */
	private AdView adView;
	/**
	 * Keeps the field default 0 when the intent has no extras, and is -1 only when extras exist
	 * without the "extra_scorer_id" key.
	 */
	private int scorerId;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private ListView goalsList;
	private GoalsAdapter goalsAdapter;
	/**
	 * Set in onCreate and read later by the adapter rows and by setupToolbar, so both depend on
	 * onCreate having looked it up first.
	 */
	private Player player;
	private Toolbar toolbar;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that was registered.
	 */
	private BroadcastReceiver subscriptionReceiver;

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class GoalRowHolder {
		TextView scorerGoalsText;
		TextView gameWeekText;
		TextView homeTeamText;
		TextView awayTeamText;
		LinearLayout resultLayout;
		TextView homeScoreText;
		TextView awayScoreText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorer_details_activity);
		
		// Must come after setContentView because setupAdView finds the ad view in the inflated
		// layout.
		if (!SubscriptionManager.getInstance().isSubscribed()) setupAdView();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			scorerId = extras.getInt("extra_scorer_id", -1);
		}

		// Get tracker.
		Tracker t = Liga1Application.getInstance()
				.getTracker(Liga1Application.TrackerName.APP_TRACKER);

		t.setScreenName("scorer details");

		t.send(new HitBuilders.ScreenViewBuilder().build());

		// The one queue is shared by the image loader below and is stopped in onDestroy.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}

		BitmapCache cache = new BitmapCache();
		// Used only by setupToolbar to load the team logo, so it must exist before that call.
		imageLoader = new ImageLoader(requestQueue, cache);
		goalsList = (ListView) findViewById(R.id.scorerGoalsInMatchesList);

		// Get scorer
		if (scorerId != -1) {
			player = DataManager.getInstance().getPlayerById(scorerId);

			if (player != null) {
				// Get matches where this scorer scored some goals
				List<Match> matchesWhereScored = DataManager.getInstance()
						.getScoredMatches(player);
				int numberOfGoalsInSpecificMatch;
				// Counts only the goals credited to this player that are not own goals; for
				// example, goals by players 7, 7 (own goal), 3 and 7 give player 7 a count of 2
				// for that match.
				for (Match m : matchesWhereScored) {
					numberOfGoalsInSpecificMatch = 0;
					List<Goal> goalsList = m.getGoals();
					for (Goal g : goalsList) {
						if (!g.isOwnGoal()) {
							if (player.getId() == g.getPlayerId()) {
								numberOfGoalsInSpecificMatch++;
							}
						}
					}
					// Stores the count keyed by the match; the adapter later reads it back with
					// getGoalsInMatches().get(match).
					player.addGoalsInMatch(m, numberOfGoalsInSpecificMatch);
				}

				// The list is built and attached only when the scorers list has been loaded.
				if (DataManager.getInstance().getScorers() != null) {
					// Sort matches list
					ArrayList<Match> scoreMatchesList = new ArrayList<Match>(
							player.getGoalsInMatches().keySet());

					// Sorts the matches in descending natural order, which relies on Match being
					// Comparable.
					Collections.sort(scoreMatchesList,
							Collections.reverseOrder());

					// From here on goalsList means the ListView field, because the local list of
					// the same name is scoped to the loop above.
					goalsAdapter = new ScorerDetailsActivity.GoalsAdapter(this,
							scoreMatchesList);
					if (goalsList != null) {
						goalsList.setAdapter(goalsAdapter);
					}
				}

			}

		}

		// Setup toolbar
		setupToolbar();

		// The "player selected" event is sent only when a player was found for the id.
		if (player != null) {
			t.send(new HitBuilders.EventBuilder().setCategory("player")
					.setAction("selected").setLabel(player.getName()).build());
		}

		// Hides the ad as soon as a subscription purchase is broadcast locally, so the screen
		// needs no restart.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
				subscriptionReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (adView != null) {
							adView.setVisibility(View.GONE);
						}
					}
				},
				new IntentFilter("intent_bought_subscription"));

	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate and stops the request queue, which ends
		// pending logo loads before the activity goes away.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(subscriptionReceiver);
		requestQueue.stop();
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pauses ad activity while the screen is hidden; onResume resumes it after super.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	public void setupAdView() {
		adView = (AdView) findViewById(R.id.adView);
		// Adds the emulator as a test device, so ad requests from an emulator are treated as test
		// requests.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		
		// The ad view is shown only once an ad loads and is hidden when loading fails.
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * List adapter
	 */
	class GoalsAdapter extends BaseAdapter {

		private Context context;
		private List<Match> matches;
		private LayoutInflater inflater;

		public GoalsAdapter(Context context, List<Match> list) {
			super();
			this.matches = list;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return matches == null ? -1 : matches.size();
		}

		@Override
		public Object getItem(int position) {
			return matches == null || position >= matches.size() ? null
					: matches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates and caches a holder only for a new row; a recycled row reuses the holder
			// stored in its tag.
			View row = convertView;
			GoalRowHolder goalHolder;
			if (row == null) {
				goalHolder = new GoalRowHolder();
				row = inflater.inflate(R.layout.scorer_goals_list_item, null);
				goalHolder.scorerGoalsText = (TextView) row
						.findViewById(R.id.scorerNumberOfGoals);
				goalHolder.gameWeekText = (TextView) row
						.findViewById(R.id.gameWeekNumber);
				goalHolder.homeTeamText = (TextView) row
						.findViewById(R.id.homeTeamName);
				goalHolder.awayTeamText = (TextView) row
						.findViewById(R.id.awayTeamName);
				goalHolder.resultLayout = (LinearLayout) row
						.findViewById(R.id.matchResultLayout);
				goalHolder.homeScoreText = (TextView) row
						.findViewById(R.id.homeTeamScore);
				goalHolder.awayScoreText = (TextView) row
						.findViewById(R.id.awayTeamScore);

				row.setTag(goalHolder);
			} else {
				goalHolder = (GoalRowHolder) row.getTag();
			}

			if (matches != null && position < matches.size()) {

				Match match = matches.get(position);
				if (match != null) {

					int homeScore = match.getHomeScore();
					int awayScore = match.getAwayScore();

					if (player != null && player.getGoalsInMatches() != null
							&& player.getGoalsInMatches().containsKey(match)) {
						goalHolder.scorerGoalsText.setText(String
								.valueOf(player.getGoalsInMatches().get(match)));
					}
					if (match.getDate() != null) {
						// Shows the date as day/month with no zero padding, so a match on 5 March
						// reads "5/3".
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(match.getDateMillis());

						int day = c.get(Calendar.DAY_OF_MONTH);
						// Calendar months are zero-based
						int month = c.get(Calendar.MONTH) + 1;
						String date = day + "/" + month;
						goalHolder.gameWeekText.setText(date);
					}
					if (match.getHomeTeam() != null) {
						goalHolder.homeTeamText.setText(match.getHomeTeam().getShortName());
						goalHolder.homeScoreText.setText(String.valueOf(match
								.getHomeScore()));

						// Colours are chosen from the player's team's side. For example, with a
						// 2–1 home win and the player on the home team, the home name is bold in
						// the winning colour on the won background.
						if (player.getTeam().getId() == match.getHomeTeamId()) {
							if (homeScore > awayScore) {
								goalHolder.homeTeamText
										.setTypeface(null, Typeface.BOLD);
								goalHolder.homeTeamText
										.setTextColor(getResources()
												.getColor(
														R.color.team_matches_winning_team_color));
								goalHolder
										.resultLayout
										.setBackground(getResources()
												.getDrawable(
														R.drawable.rounded_edges_won_score));
							} else if (homeScore < awayScore) {
								goalHolder.homeTeamText
										.setTypeface(null, Typeface.BOLD);
								goalHolder.homeTeamText
										.setTextColor(getResources()
												.getColor(
														R.color.team_matches_losing_team_color));
								goalHolder
										.resultLayout
										.setBackground(getResources()
												.getDrawable(
														R.drawable.rounded_edges_lost_score));
							} else {
								goalHolder.homeTeamText
										.setTypeface(null, Typeface.NORMAL);
								goalHolder.homeTeamText
										.setTextColor(getResources()
												.getColor(
														R.color.custom_dark_grey));
								goalHolder.resultLayout.setBackground(
										getResources()
												.getDrawable(
														R.drawable.rounded_edges_score));
							}
						} else {
							goalHolder.homeTeamText.setTypeface(null,
									Typeface.NORMAL);
							goalHolder.homeTeamText.setTextColor(getResources()
									.getColor(R.color.custom_dark_grey));
						}
					}
					if (match.getAwayTeam() != null) {
						goalHolder.awayTeamText.setText(match.getAwayTeam().getShortName());
						goalHolder.awayScoreText.setText(String.valueOf(match
								.getAwayScore()));

						if (player.getTeam().getId() == match.getAwayTeamId()) {
							// Mirrors the home-side checks with the comparison reversed, because a
							// win for the away team means awayScore is larger.
							if (homeScore < awayScore) {
								goalHolder.awayTeamText
										.setTypeface(null, Typeface.BOLD);
								goalHolder.awayTeamText
										.setTextColor(getResources()
												.getColor(
														R.color.team_matches_winning_team_color));
								goalHolder
										.resultLayout
										.setBackground(getResources()
												.getDrawable(
														R.drawable.rounded_edges_won_score));
							} else if (homeScore > awayScore) {
								goalHolder.awayTeamText
										.setTypeface(null, Typeface.BOLD);
								goalHolder.awayTeamText
										.setTextColor(getResources()
												.getColor(
														R.color.team_matches_losing_team_color));
								goalHolder
										.resultLayout
										.setBackground(getResources()
												.getDrawable(
														R.drawable.rounded_edges_lost_score));
							} else {
								goalHolder.awayTeamText
										.setTypeface(null, Typeface.NORMAL);
								goalHolder.awayTeamText
										.setTextColor(getResources()
												.getColor(
														R.color.custom_dark_grey));
								goalHolder.resultLayout.setBackground(
										getResources()
												.getDrawable(
														R.drawable.rounded_edges_score));
							}
						} else {
							goalHolder.awayTeamText.setTypeface(null,
									Typeface.NORMAL);
							goalHolder.awayTeamText.setTextColor(getResources()
									.getColor(R.color.custom_dark_grey));
						}
					}

				}

				// Alternates row backgrounds: odd positions get the dashboard colour and even
				// positions get white.
				if (position % 2 == 1) {
					row.setBackgroundColor(getResources().getColor(
							R.color.dashboard_bg_color));
				} else {
					row.setBackgroundColor(getResources()
							.getColor(R.color.white));
				}

			} else {
				row = null;
			}

			return row;
		}

	}

	/**
	 * Runs after onCreate has set player and imageLoader, because it reads both.
	 */
	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
				toolbar.setTitleTextColor(Color.WHITE);
				setSupportActionBar(toolbar);
			// Get screen elements
			NetworkImageView teamImage = (NetworkImageView) toolbar
					.findViewById(R.id.teamIcon);
			TextView teamNameText = (TextView) toolbar
					.findViewById(R.id.teamName);

			if (player != null) {
				((TextView) findViewById(R.id.titleButton)).setText(player.getName());
				// Looks up the team by the player's team id; the name and logo stay unset when no
				// team matches.
				Team t = DataManager.getInstance().getTeamById(
						player.getTeamId());
				if (t != null) {
					teamNameText.setText(t.getName());
					// Set team emblem
					teamImage.setImageUrl(t.getLogoUrl(), imageLoader);
				}
			}

		}

	}

}
