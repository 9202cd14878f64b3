/*
 * Robolectric tests for the team and scorer detail screens, and for how DataManager picks its
 * current stage. The two screen tests first launch the main screen and pass it through loaded,
 * then drop it. They then start a detail activity with hand-built extras and read its views. The
 * stage test uses no screen and feeds JSON straight into DataManager's cache. Every test is
 * wrapped in TestHost.restart and TestHost.closeAll.
 */
package com.renvato.liga1.activities;

import static com.renvato.liga1.TestHost.loaded;
import static com.renvato.liga1.TestHost.tab;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.DataManager;
import com.zz.football.league.wc.afc.pro.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	@Before
	public void setUp() throws Exception {
		TestHost.restart();
	}

	@After
	public void tearDown() {
		TestHost.closeAll();
	}

	/**
	 * Reads a TextView's text by id. A missing view, or one of another type, fails the test with
	 * an exception rather than an assertion.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void teamScreenShowsItsHeaderAndTabs() throws Exception {
		loaded(TestHost.launch());
		Intent intent = new Intent().putExtra("extra_team_id", 1).putExtra("extra_team_position", 2)
				.putExtra("extra_team_points", 9).putExtra("extra_team_truth", 4);
		final Activity team = TestHost.start(TeamMatchesActivity.class, intent);
		assertEquals("Lindenfield Rovers", text(team, R.id.teamName));
		assertEquals("2", text(team, R.id.teamPositon));
		assertEquals("9", text(team, R.id.teamNrPoints));
		assertEquals("(+4)", text(team, R.id.teamTruth));
		// Expected item counts for the four pager pages, in order. Each page is made current and
		// then awaited, because its tab or view may not exist yet when setCurrentItem returns.
		int[] rows = { 2, 2, 6, 3 };
		for (int page = 0; page < rows.length; page++) {
			((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(page);
			final int position = page;
			TestHost.waitFor(() -> tab(team, position) != null && tab(team, position).getView() != null);
			assertEquals(rows[page], tab(team, page).getItems().size());
		}
		// A team opened with only an id and a negative truth extra. The test expects the score
		// header and the rank to be hidden, and -1 to be written as "(-1)", as +4 was written
		// "(+4)" above.
		Activity other = TestHost.start(TeamMatchesActivity.class, new Intent().putExtra("extra_team_id", 3).putExtra("extra_team_truth", -1));
		assertEquals(View.GONE, other.findViewById(R.id.teamScoreHeaderLayout).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.textRank).getVisibility());
		assertEquals("(-1)", text(other, R.id.teamTruth));
	}

	@Test
	public void scorerScreenCountsHisGoalsPerMatchNewestFirst() throws Exception {
		loaded(TestHost.launch());
		// Player 11 has goals in three matches. The rows run newest first, so the 18/12 match is
		// row 0 and 28/11 is the last row.
		ListAdapter goals = scorerGoals(11);
		assertEquals(3, goals.getCount());
		assertEquals("18/12", rowText(goals, 0, R.id.gameWeekNumber));
		assertEquals("28/11", rowText(goals, 2, R.id.gameWeekNumber));
		// an own goal is not his goal, but the match is kept with 0
		goals = scorerGoals(52);
		assertEquals(1, goals.getCount());
		assertEquals("0", rowText(goals, 0, R.id.scorerNumberOfGoals));
		// Player 41 has two goals in the first listed match.
		assertEquals("2", rowText(scorerGoals(41), 0, R.id.scorerNumberOfGoals));
	}

	/**
	 * Opens the scorer screen for a player id and returns its goals list adapter, whose rows
	 * rowText then builds directly.
	 */
	static ListAdapter scorerGoals(int playerId) {
		Activity scorer = TestHost.start(ScorerDetailsActivity.class, new Intent().putExtra("extra_scorer_id", playerId));
		return ((ListView) scorer.findViewById(R.id.scorerGoalsInMatchesList)).getAdapter();
	}

	static String rowText(ListAdapter adapter, int row, int id) {
		// Builds a fresh row with no view to reuse and no parent, so the adapter's own binding is
		// checked apart from the ListView.
		View view = adapter.getView(row, null, null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void currentStageIsLiveElseFirstUnfinishedElseLast() throws Exception {
		// Three stages are cached and loaded. Each case then caches one match per stage, carrying
		// that case's statuses.
		DataManager data = DataManager.getInstance();
		data.cacheData("stages", new JSONArray("[{\"number\":1},{\"number\":2},{\"number\":3}]"));
		data.loadStagesFromCache();
		String[][] cases = { { "finished", "scheduled", "live" }, { "finished", "scheduled", "scheduled" }, { "finished", "finished", "finished" } };
		// Case 0 has a live match in stage 3, which wins over the scheduled stage 2, giving 3.
		// Case 1 has no live match, so the first scheduled stage is taken, giving 2. Case 2 is all
		// finished, so the last stage is taken, giving 3.
		int[] expected = { 3, 2, 3 };
		for (int c = 0; c < cases.length; c++) {
			JSONArray matches = new JSONArray();
			for (int stage = 1; stage <= 3; stage++) {
				// A match's id and stage are both the stage number, so each stage has exactly one
				// match.
				matches.put(new org.json.JSONObject().put("id", stage).put("stage", stage).put("status", cases[c][stage - 1]));
			}
			data.cacheData("matches", matches);
			// The matches are cached and reloaded for each case before the current stage is read.
			data.loadMatchesFromCache();
			assertEquals(expected[c], data.getCurrentStage());
		}
	}
}
