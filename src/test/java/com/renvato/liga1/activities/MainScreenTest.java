/*
 * Robolectric tests of the main screen: stage navigation, drawer, search, tabs, ads and refresh,
 * plus how it behaves with the backend down or after a restart. Most tests launch the main
 * activity through TestHost and pass it through loaded. They then click views and read the intents
 * Robolectric records as started, using the helpers at the top. Robolectric only records started
 * screens. So a screen opened for a result is answered with receiveResult, and a screen a test
 * must use is started by hand through TestHost.start with the captured intent. Every test begins
 * with TestHost.restart and ends with TestHost.closeAll.
 */
package com.renvato.liga1.activities;

import static com.renvato.liga1.TestHost.loaded;
import static com.renvato.liga1.TestHost.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.SubscriptionManager;
import com.zz.football.league.wc.afc.pro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import backend.DataServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		TestHost.restart();
	}

	@After
	public void tearDown() {
		TestHost.closeAll();
	}

	/**
	 * The stage button's label is the title the tests check, such as "Matchday 3", or the
	 * no-information text when an achievement has no stages.
	 */
	static String stageTitle(Activity activity) {
		return ((Button) activity.findViewById(R.id.stage_button)).getText().toString();
	}

	/**
	 * Pops the newest recorded start, so repeated calls walk back from the latest start to the
	 * earliest. It throws if nothing was started, or if only an intent with no component was
	 * started.
	 */
	static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static ExpandableListView drawer(Activity activity) {
		return (ExpandableListView) activity.findViewById(R.id.left_drawer);
	}

	/** Clicks a drawer group (child -1) or a child of it. */
	static void clickDrawer(Activity activity, int group, int child) {
		// The group is expanded first so that its children become rows of the flat list.
		ExpandableListView list = drawer(activity);
		list.expandGroup(group);
		// A child of -1 means the group row itself. Any other value is a child index within the
		// group.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
		// The click goes through the list's item-click handling at the mapped flat position, with
		// no row view and id 0.
		list.performItemClick(null, list.getFlatListPosition(packed), 0);
	}

	/**
	 * Makes a tab current, waits until that tab and its view exist, then clicks a row of its list
	 * by position.
	 */
	static void clickRow(Activity activity, int tab, int row) throws Exception {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
		TestHost.waitFor(() -> tab(activity, tab) != null && tab(activity, tab).getView() != null);
		ListView list = (ListView) tab(activity, tab).getView().findViewById(R.id.list);
		list.performItemClick(null, row, 0);
	}

	@Test
	public void firstLaunchOpensHelpThenSubscribeAboveMainScreen() throws Exception {
		Activity main = loaded(TestHost.launchFresh());
		// the last started comes first: the subscribe screen was started above the help
		assertEquals(SubscribeActivity.class.getName(), nextStarted(main));
		assertEquals(HelpOverlayActivity.class.getName(), nextStarted(main));
	}

	@Test
	public void dataFromTheBackendFillsTheMainScreen() throws Exception {
		// With the default backend data, the screen opens on stage 3, with 3 items in tab 0 and 6
		// in tab 1.
		Activity main = loaded(TestHost.launch());
		assertEquals("Matchday 3", stageTitle(main));
		assertEquals(3, tab(main, 0).getItems().size());
		assertEquals(6, tab(main, 1).getItems().size());
		// Six drawer groups once data is in. The tests below use group 0 for achievements, 1 for
		// teams, and 2 to 5 for feedback, rating, other apps and subscribe.
		assertEquals(6, drawer(main).getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void previousAndNextWrapAround() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// There are four stages. Right from 3 gives 4, right again wraps to 1, and left from 1
		// wraps back to 4.
		main.findViewById(R.id.buttonRight).performClick();
		assertEquals("Matchday 4", stageTitle(main));
		main.findViewById(R.id.buttonRight).performClick();
		assertEquals("Matchday 1", stageTitle(main));
		// The tab is filled for the wrapped-to stage as well, with stage 1's three items.
		assertEquals(3, tab(main, 0).getItems().size());
		main.findViewById(R.id.buttonLeft).performClick();
		assertEquals("Matchday 4", stageTitle(main));
	}

	@Test
	public void stagePickerSetsTheStage() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// A short click opens the inline picker rather than a new screen.
		main.findViewById(R.id.stage_button).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_stage_select).getVisibility());
		((NumberPicker) main.findViewById(R.id.stage_picker)).setValue(1);
		// The picker value is zero-based: value 1 selects stage 2, and confirming hides the picker
		// layout again.
		main.findViewById(R.id.selectStageButton).performClick();
		assertEquals("Matchday 2", stageTitle(main));
		assertEquals(View.GONE, main.findViewById(R.id.layout_stage_select).getVisibility());
	}

	@Test
	public void stageGridReturnsItsStage() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// A long click instead starts the grid screen for a result, with request code 400 and the
		// current stage 3 as an extra.
		main.findViewById(R.id.stage_button).performLongClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(400, request.requestCode);
		assertEquals(3, request.intent.getIntExtra("current_stage", 0));
		// The grid is started by hand with the captured intent. It shows 4 cells for the 4 stages.
		Activity grid = TestHost.start(SelectStageDialogActivity.class, request.intent);
		GridView buttons = (GridView) grid.findViewById(R.id.selectStageGridLayout);
		assertEquals(4, buttons.getAdapter().getCount());
		// a reused cell of the current stage gets back the plain background
		Drawable plain = buttons.getAdapter().getView(0, null, buttons).getBackground();
		// Cell 2, stage 3, has the current-stage look. Passing it as the view to reuse for cell 0
		// must reset its background, which is checked by drawable class against a freshly built
		// cell 0.
		View reused = buttons.getAdapter().getView(0, buttons.getAdapter().getView(2, null, buttons), buttons);
		assertEquals(plain.getClass(), reused.getBackground().getClass());
		// Clicking cell 0's button sets RESULT_OK. Handing that result to main selects stage 1.
		buttons.getAdapter().getView(0, null, buttons).findViewById(R.id.gridButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		assertEquals("Matchday 1", stageTitle(main));
	}

	@Test
	public void stageChangeCancelsThePendingAnswer() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// A refresh is started for stage 3, and the stage is moved to 4 at once, without waiting
		// for the refresh's answer.
		main.refreshStage();
		main.findViewById(R.id.buttonRight).performClick();
		// A one-second wall-clock pause through waitFor, giving that answer time to arrive.
		long end = System.currentTimeMillis() + 1000;
		TestHost.waitFor(() -> System.currentTimeMillis() > end);
		// an answer would have brought back the current stage
		assertEquals("Matchday 4", stageTitle(main));
	}

	/** Launches with the backend down after a run that cached a competition of one league. */
	static Activity launchOffline(boolean cachedStandings) throws Exception {
		// The first steps leave a one-league competition and its current achievement in
		// DataManager. cachedStandings chooses between an empty standings object and none at all.
		// The backend is then stopped before launch, and the activity is returned without loaded.
		DataManager.getInstance().setCompetition(new JSONObject("{\"name\":\"L\",\"achievements\":[{\"id\":1,\"name\":\"League\"}]}"));
		DataManager.getInstance().setCurrentAchievement(DataManager.getInstance().getAchievement(1));
		DataManager.getInstance().setStandingsData(cachedStandings ? new JSONObject() : null);
		TestHost.restart();
		TestHost.stopServer();
		return TestHost.launch();
	}

	static String message(Activity activity) {
		// Reads tab 0's message view, giving "" while it is hidden. Waiting for a non-empty result
		// therefore waits for the message to appear.
		TextView message = (TextView) tab(activity, 0).getView().findViewById(R.id.message);
		return message.isShown() ? message.getText().toString() : "";
	}

	@Test
	public void withTheBackendDownTheTabsShowTheError() throws Exception {
		Activity main = launchOffline(false);
		TestHost.waitFor(() -> !message(main).isEmpty());
		// With no cached standings, the service error text appears and both of the first two tabs
		// hide their progress views.
		assertEquals(main.getString(R.string.error_service_not_available), message(main));
		for (int i = 0; i < 2; i++) {
			assertFalse(tab(main, i).getView().findViewById(R.id.progress).isShown());
		}
		// with no data yet the drawer starts with feedback
		clickDrawer(main, 0, -1);
		assertEquals("mailto:feedback@example.com", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void cachedAchievementWithoutStagesShowsNoInformation() throws Exception {
		// An empty cached standings object leads instead to the no-information text, both in the
		// tab and as the stage title.
		Activity main = launchOffline(true);
		TestHost.waitFor(() -> message(main).equals(main.getString(R.string.no_information_available)));
		assertEquals(main.getString(R.string.no_information_available), stageTitle(main));
	}

	@Test
	public void rotatedScreensFillAndRefreshTheirShownPages() throws Exception {
		// The loaded screen is recreated and awaited again, and the new instance still fills tab 0
		// with its 3 items.
		Activity main = loaded((Liga1MainActivity) TestHost.recreate(loaded(TestHost.launch())));
		assertEquals(3, tab(main, 0).getItems().size());
		// A recreated team screen with only a team id still fills its second page, with 2 items
		// for team 1.
		Activity team = TestHost.recreate(TestHost.start(TeamMatchesActivity.class, new Intent().putExtra("extra_team_id", 1)));
		TestHost.waitFor(() -> tab(team, 1) != null && tab(team, 1).getView() != null);
		assertEquals(2, tab(team, 1).getItems().size());
		// a refresh in which the team's results are gone
		DataManager.getInstance().cacheData("matches", new JSONArray());
		DataManager.getInstance().loadMatchesFromCache();
		((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 already exists from the wait above, so its count is read with no further wait and
		// must already reflect the emptied matches.
		assertEquals(0, tab(team, 1).getItems().size());
	}

	@Test
	public void closedScreensStopTheRefreshAndNoLongerHearAPurchase() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// The timer is started and read from the private field refreshTimer before the screens
		// close, so the timer checked at the end is the one that ran. The field name must stay as
		// it is.
		main.startRefreshTimer();
		Field field = Liga1MainActivity.class.getDeclaredField("refreshTimer");
		field.setAccessible(true);
		Timer timer = (Timer) field.get(main);
		Activity team = TestHost.start(TeamMatchesActivity.class, new Intent().putExtra("extra_team_id", 1));
		Activity scorer = TestHost.start(ScorerDetailsActivity.class, null);
		View[] banners = { main.findViewById(R.id.adView), team.findViewById(R.id.adViewBanner), scorer.findViewById(R.id.adView) };
		// Both detail banners must be visible first. Only then does their unchanged visibility
		// after the broadcast show that the closed screens no longer heard it.
		TestHost.waitFor(() -> banners[1].getVisibility() == View.VISIBLE && banners[2].getVisibility() == View.VISIBLE);
		TestHost.closeAll();
		// A synchronous purchase broadcast sent after closing. Open screens hide their banners on
		// a purchase, as SubscribeTest checks.
		LocalBroadcastManager.getInstance(main.getApplicationContext()).sendBroadcastSync(new Intent("intent_bought_subscription"));
		for (View banner : banners) {
			assertEquals(View.VISIBLE, banner.getVisibility());
		}
		try {
			// java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
			// timer. Reaching fail therefore means the refresh timer was never cancelled.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the live refresh still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void restartShowsTheCachedStageWithoutBackend() throws Exception {
		loaded(TestHost.launch());
		// A second run after a full load, with the backend stopped. The stage title and tab 0 must
		// come from what the first run left behind.
		TestHost.restart();
		TestHost.stopServer();
		Activity main = TestHost.launch();
		// getItems is null-checked because the tab's items may not be set yet when the wait
		// begins.
		TestHost.waitFor(() -> tab(main, 0).getItems() != null && tab(main, 0).getItems().size() == 3);
		assertEquals("Matchday 3", stageTitle(main));
	}

	@Test
	public void forceRefreshLoadsWhatTheBackendServesNow() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		TestHost.stopServer();
		// DataServer.start reads backend.data when it starts, so the property is set before the
		// new server starts. It is cleared in finally so later servers serve the default file.
		System.setProperty("backend.data", "stubs/data/competition-318-b.json");
		try {
			TestHost.server = DataServer.start(8318);
			// The force_refresh intent must make the screen fetch again. The other data file gives
			// the title "Final" and 2 items in tab 1.
			main.onNewIntent(new Intent().putExtra("force_refresh", true));
			TestHost.waitFor(() -> stageTitle(main).equals("Final"));
			assertEquals(2, tab(main, 1).getItems().size());
		} finally {
			System.clearProperty("backend.data");
			TestHost.stopServer();
		}
	}

	@Test
	public void drawerAchievementSelectsIt() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// Child 1 of the achievements group has no stage data, so the title becomes the
		// no-information text. Child 0 then brings stage 3 back, which is waited for.
		clickDrawer(main, 0, 1);
		assertEquals(main.getString(R.string.no_information_available), stageTitle(main));
		clickDrawer(main, 0, 0);
		TestHost.waitFor(() -> stageTitle(main).equals("Matchday 3"));
	}

	@Test
	public void drawerTeamOpensItsScreenAndItsReturnAsksAnInterstitial() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// Child 2 of the teams group is team 3. It is started for a result with request code 244.
		clickDrawer(main, 1, 2);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(244, request.requestCode);
		assertEquals(TeamMatchesActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(3, request.intent.getIntExtra("extra_team_id", 0));
		// Even a cancelled return from the team screen sets the activity's static
		// interstitialRequested flag.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue((Boolean) TestHost.getStatic(Liga1MainActivity.class, "interstitialRequested"));
	}

	@Test
	public void subscriberGetsNoBannerAndNoInterstitial() throws Exception {
		// Subscribed before launch: the banner is gone, and an OK return from a team screen leaves
		// the interstitial flag false.
		SubscriptionManager.getInstance().setSubscribed(true);
		Liga1MainActivity main = loaded(TestHost.launch());
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
		clickDrawer(main, 1, 0);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertFalse((Boolean) TestHost.getStatic(Liga1MainActivity.class, "interstitialRequested"));
	}

	@Test
	public void searchFiltersTheTeamsAndClosingRestoresThem() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		SearchView search = (SearchView) main.findViewById(R.id.search);
		// Setting the query without submitting already cuts the teams group to one child. The
		// platform's search_close_btn then restores all six.
		search.setQuery("ROV", false);
		assertEquals(1, drawer(main).getExpandableListAdapter().getChildrenCount(1));
		search.findViewById(main.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
		assertEquals(6, drawer(main).getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void drawerLinksSendTheirIntents() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// Groups 2 to 5 in turn: the feedback mail, this package's store page, the other-apps list
		// and the subscribe screen.
		clickDrawer(main, 2, -1);
		assertEquals("mailto:feedback@example.com", shadowOf(main).getNextStartedActivity().getDataString());
		clickDrawer(main, 3, -1);
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		clickDrawer(main, 4, -1);
		Intent others = shadowOf(main).getNextStartedActivity();
		// The other-apps screen is started by hand with the captured intent, and its first row
		// opens a store page.
		Activity list = TestHost.start(OtherAppsActivity.class, others);
		((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertTrue(shadowOf(list).getNextStartedActivity().getDataString().startsWith("market://details?id="));
		clickDrawer(main, 5, -1);
		assertEquals(SubscribeActivity.class.getName(), nextStarted(main));
	}

	@Test
	public void notificationsButtonOpensTheDialogAndTheSubscribeScreen() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// While unsubscribed, the button starts the notifications dialog and then the subscribe
		// screen, which are read newest first. Once subscribed, only the dialog starts.
		main.findViewById(R.id.notifcations_button).performClick();
		assertEquals(SubscribeActivity.class.getName(), nextStarted(main));
		assertEquals(ActivateNotificationsDialogActivity.class.getName(), nextStarted(main));
		SubscriptionManager.getInstance().setSubscribed(true);
		main.findViewById(R.id.notifcations_button).performClick();
		assertEquals(ActivateNotificationsDialogActivity.class.getName(), nextStarted(main));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void standingsRowOpensTheTeamScreenWithItsFigures() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// Row 0 of tab 1, the standings, is team 1 in first place. Its figures travel as extras of
		// a for-result start.
		clickRow(main, 1, 0);
		Intent team = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(1, team.getIntExtra("extra_team_id", 0));
		assertEquals(1, team.getIntExtra("extra_team_position", 0));
		assertEquals(9, team.getIntExtra("extra_team_points", 0));
		assertEquals(3, team.getIntExtra("extra_team_victories", 0));
		assertEquals(4, team.getIntExtra("extra_team_truth", 0));
	}

	@Test
	public void scorerRowOpensTheScorerScreen() throws Exception {
		Liga1MainActivity main = loaded(TestHost.launch());
		// Row 0 of tab 2 is player 11, opened with a plain start rather than for a result.
		clickRow(main, 2, 0);
		Intent scorer = shadowOf(main).getNextStartedActivity();
		assertEquals(ScorerDetailsActivity.class.getName(), scorer.getComponent().getClassName());
		assertEquals(11, scorer.getIntExtra("extra_scorer_id", 0));
	}
}
