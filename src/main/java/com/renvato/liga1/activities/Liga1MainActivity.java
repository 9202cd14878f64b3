/*
 * Runs the main league screen: a three-tab pager for matches, standings and scorers, a stage bar
 * for moving between stages, a navigation drawer with achievements, teams and app actions, and
 * banner and interstitial ads that depend on subscription state. Selecting an achievement through
 * selectItem pushes its data into the DataManager singleton. StageLoadTask then reloads cached
 * data off the UI thread, and its onPostExecute sets the current stage and rebuilds the drawer and
 * the stage picker. Every stage change made in this class ends in refreshContent, which reads
 * DataManager's stage-keyed maps for currentStage and hands each list to its fragment. While the
 * current stage has live matches, a timer requests data again every 30 seconds, and onDestroy
 * stops that timer and releases the ad manager.
 */
package com.renvato.liga1.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvato.liga1.AppLinks;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.advertising.AdManager;
import com.renvato.liga1.advertising.AdManagerListener;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.SubscriptionManager;
import com.renvato.liga1.fragments.BaseListFragment;
import com.renvato.liga1.fragments.MatchesFragment;
import com.renvato.liga1.fragments.ScorersFragment;
import com.renvato.liga1.fragments.StandingsFragment;
import com.renvato.liga1.model.Achievement;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.requests.RequestManager;
import com.renvato.liga1.ui.SlidingTabLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zz.football.league.wc.afc.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * currentStage, currentAchievementId, previousStage and currentActivity are not declared here and
 * come from the superclass chain. currentStage counts stages from 1, and any value of 0 or less
 * means no stage is selected.
 */
public class Liga1MainActivity extends BaseActivity
{

	private ViewPager pager;
	private MainPagerAdapter pagerAdapter;
	private SlidingTabLayout tabs;
	private StandingsFragment standingsFragment;
	private MatchesFragment matchesFragment;
	private ScorersFragment scorersFragment;
	private Button stageButton;
	private LinearLayout stageSelectLayout;
	private ImageButton selectStageButton;
	private NumberPicker stagePicker;
	private SystemBarTintManager tintManager;
	private AdView adView;
	/**
	 * Created lazily by startRefreshTimer. After stopRefreshTimer cancels it, the reference stays
	 * non-null, but the cancelled Timer can no longer accept tasks.
	 */
	private Timer refreshTimer;
	private BroadcastReceiver subscriptionReceiver;
	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private Drawable background = null;
	private ActionBarDrawerToggle drawerToggle;
	private TeamExpandableAdapter drawerAdapter;
	private ExpandableListView drawerList;
	private List<String> drawerGroups;
	/**
	 * Keyed by the group title string. A group title with no entry here has no children, so the
	 * drawer click handler treats it as a plain action.
	 */
	private HashMap<String, List<Object>> drawerChildren;
	/**
	 * Static, so every instance shares it, and setupDrawerItems replaces it on each call.
	 */
	public static HashMap<String, Integer> drawerIcons;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private ImageButton previousButton;
	private ImageButton nextButton;
	/**
	 * Static, so one flag is shared by all instances. onPause sets it to true and onResume sets it
	 * back to false.
	 */
	private static boolean paused;
	/**
	 * Guards startRefreshTimer so repeated calls do not stack several periodic tasks on the same
	 * timer.
	 */
	private boolean refreshScheduled = false;
	/**
	 * Static and shared. It exists from setupAds until onDestroy, which sets it back to null, so
	 * callers such as requestInterstitial need it to have been created first.
	 */
	protected static AdManager adManager;
	protected static boolean interstitialRequested = false;
	/**
	 * Set when the banner fails to load and cleared when it loads, so onStart requests the banner
	 * again only after a failure.
	 */
	private boolean adRetryPending = false;
	private static boolean facebookLoaded = false;
	/**
	 * Static listener handed to the ad manager both on construction and on every resume. Only the
	 * loaded callback does anything.
	 */
	private static AdManagerListener adListener = new AdManagerListener()
	{
		@Override
		public void onInterstitialFailed(String network)
		{
		}

		@Override
		public void onInterstitialShown()
		{
		}

		@Override
		public void onInterstitialLoaded(String network)
		{
			// The flag is set only while no interstitial has been requested and only when the
			// reporting network matches that exact literal.
			if (!interstitialRequested && network.equals("facebook"))
			{
				facebookLoaded = true;
			}

		}
	};

	/**
	 * Requests an interstitial to be shown.
	 */
	public static void requestInterstitial()
	{
		// The flag is raised before showing, so any load callback that arrives afterwards no
		// longer sets facebookLoaded.
		interstitialRequested = true;
		adManager.showInterstitial("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch runs only for RESULT_OK. Request code 400 is the stage grid opened by a long
		// press on the stage button.
		if (resultCode == RESULT_OK) switch (requestCode)
		{
			case 400:

				if (requestCode == 400 && data != null)
				{
					// On the way back, the "current_stage" extra carries the stage picked in the
					// grid. On the way out, the same key carries DataManager's current stage. If
					// the extra is missing, the currently viewed stage is kept.
					currentStage = data.getIntExtra("current_stage", currentStage);
					refreshContent();
				}
				break;
		}
		if (requestCode == 245 && resultCode == RESULT_OK)
		{
			AppInviteInvitation.getInvitationIds(resultCode, data);
		}
		// Request code 244 is the team screen opened from the drawer. Any result code, including a
		// cancel, leads to an interstitial for a non-subscriber.
		if (requestCode == 244)
		{
			if (!SubscriptionManager.getInstance().isSubscribed())
				requestInterstitial();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open stage picker. Only when the picker is hidden does it leave the
		// activity.
		if (stageSelectLayout.isShown())
		{
			stageSelectLayout.startAnimation(slideOutAnimation);
			stageSelectLayout.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The drawer toggle must see configuration changes so that its indicator stays in step
		// with the toolbar.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		currentActivity = this;
		// The toolbar must exist before setupDrawer, because that method passes it to
		// ActionBarDrawerToggle.
		setupToolbar();

		// On first launch the help overlay is started, and then the subscribe screen for
		// non-subscribers, so the subscribe screen ends up above the overlay.
		if (SubscriptionManager.getInstance().isFirstLaunch())
		{
			startActivity(new Intent(this, HelpOverlayActivity.class));
			SubscriptionManager.getInstance().setFirstLaunch(false);
			// Recording the check time here keeps the weekly check in onResume from firing again
			// right after first launch.
			SubscriptionManager.getInstance().setLastCheckTime(System.currentTimeMillis());
			if (!SubscriptionManager.getInstance().isSubscribed())
			{
				startActivity(new Intent(this, SubscribeActivity.class));
			}
		}

		// add tabs and fragments
		setupViewPager();
		// set up navdrawer bindings
		setupDrawer();
		// setup fragments
		setupFragments();
		// add adview
		setupAds();

		// Runs after setupFragments, so the loading state is applied to the fragments just
		// created.
		clearFragments();
		DataManager.getInstance().initialize();

		// The last selection may be an achievement that already has data, which starts
		// StageLoadTask, or one without data, which triggers a request. A null selection shows the
		// empty state.
		selectItem(DataManager.getInstance().getLastSelection());
		requestData(4);

		// A local broadcast of that action hides the banner right away. The receiver is
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(subscriptionReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				adView.setVisibility(View.GONE);
			}
		}, new IntentFilter("intent_bought_subscription"));

	}

	@Override
	public void onDestroy()
	{
		// Unregistering here pairs with the registration in onCreate. Stopping the timer keeps
		// periodic tasks from calling requestData after the activity is gone.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(subscriptionReceiver);
		stopRefreshTimer();
		if (adManager != null)
		{
			adManager.destroy();
		}

		adManager = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// Only the presence of the key matters here, and its value is never read.
			if (extras.containsKey("force_refresh"))
			{
				requestData(4);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;

		if (adManager != null)
		{
			adManager.pause();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (adManager != null)
		{
			// An ad manager with no networks gets its interstitial unit ids before resume is
			// called.
			if (adManager.getNetworkCount() == 0)
			{
				loadFacebookInterstitial();
			}
			adManager.resume(adListener, this);
		}

		paused = false;

		// at most once every 7 days
		if ((System.currentTimeMillis() - SubscriptionManager.getInstance().getLastCheckTime()) > (7 * 24 * 60 * 60 * 1000))
		{
			if (!SubscriptionManager.getInstance().isSubscribed())
			{
				startActivity(new Intent(this, SubscribeActivity.class));
			}
			checkSubscription();
			SubscriptionManager.getInstance().setLastCheckTime(System.currentTimeMillis());
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A banner is requested again only when the user is not subscribed, the banner is hidden
		// and an earlier load failed.
		if (!SubscriptionManager.getInstance().isSubscribed() && !adView.isShown() && adRetryPending)
		{
			// request the banner again if loading failed before
			loadBannerAd();
		}

	}

	@Override
	public void refreshContent()
	{
		// A value of 0 or less, such as the -1 set when a group achievement or a null item is
		// selected, shows only the no-information text.
		if (currentStage <= 0)
		{
			stageButton.setText(getResources().getText(R.string.no_information_available));
		}
		else
		{
			// The picker and the stage list count from 0, while currentStage counts from 1. With
			// currentStage 3, the picker gets 2 and stages.get(2) supplies the title. Without a
			// title, the button reads the stage title resource, then 3, then the achievement name
			// in parentheses.
			stagePicker.setValue(currentStage - 1);

			if (DataManager.getInstance().getStages() != null && currentStage - 1 < DataManager.getInstance().getStages().size() && currentStage - 1 >= 0)
			{
				Stage s = DataManager.getInstance().getStages().get(currentStage - 1);
				if (s != null && s.hasTitle())
				{
					stageButton.setText(s.getTitle());
				}
				else
				{
					stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + currentStage + " ("
							+ DataManager.getInstance().getAchievement(currentAchievementId).getName() + ")");
				}
			}
			else
			{
				stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + currentStage + " ("
						+ DataManager.getInstance().getAchievement(currentAchievementId).getName() + ")");
			}
		}

		// For a stage key missing from a map, get returns null, so the fragment receives null just
		// as it does when the map itself is null.
		if (DataManager.getInstance().getMatchesByStage() != null)
		{
			matchesFragment.setData(DataManager.getInstance().getMatchesByStage().get(currentStage));
		}
		else
		{
			matchesFragment.setData(null);
		}
		if (DataManager.getInstance().getStandingsByStage() != null)
		{
			standingsFragment.setData(DataManager.getInstance().getStandingsByStage().get(currentStage));
		}
		else
		{
			standingsFragment.setData(null);
		}
		if (DataManager.getInstance().getScorersByStage() != null)
		{
			scorersFragment.setData(DataManager.getInstance().getScorersByStage().get(currentStage));
		}
		else
		{
			scorersFragment.setData(null);
		}
	}

	public void loadBannerAd()
	{
		// Only the emulator is registered as a test device for this request.
		AdRequest adReq = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adReq);
		// The listener is attached after loadAd. A failure hides the view and marks a retry for
		// onStart, and a success shows the view and clears that mark.
		adView.setAdListener(new AdListener()
		{

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);
				adView.setVisibility(View.GONE);
				adRetryPending = true;
			}

			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adRetryPending = false;
			}
		});
	}

	public void setupAds()
	{
		// The ad manager is created before the try, so it exists even if the banner setup throws
		// IllegalStateException.
		adManager = new AdManager(adListener, this);
		try
		{
			adView = (AdView) findViewById(R.id.adView);
			if (SubscriptionManager.getInstance().isSubscribed())
				adView.setVisibility(View.GONE);
			else
			{
				if (!getResources().getBoolean(R.bool.is_on_amazon))
				{

				}
				checkSubscription();
				loadBannerAd();

			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	public void setupDrawer()
	{

		// setup sliding drawer
		drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		setupDrawerItems();

		SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) findViewById(R.id.search);

		// Looks up the platform's internal query text view by resource name so its text and hint
		// can be drawn in white.
		TextView textView = (TextView) searchView.findViewById(searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null));
		textView.setTextColor(Color.WHITE);
		textView.setHintTextColor(Color.WHITE);

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		// Both typing and submitting filter the team list and expand the teams group. Returning
		// false leaves SearchView's default handling in place.
		SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
		{

			@Override
			public boolean onQueryTextChange(String newText)
			{
				drawerAdapter.filterTeams(newText);
				expandDrawerGroup();
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				drawerAdapter.filterTeams(query);
				expandDrawerGroup();
				return false;
			}
		};
		searchView.setOnQueryTextListener(queryListener);

		SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener()
		{

			@Override
			public boolean onClose()
			{
				// Closing the search filters with an empty query and returns false, so
				// SearchView's own close handling still runs.
				drawerAdapter.filterTeams("");
				expandDrawerGroup();
				return false;
			}
		};
		searchView.setOnCloseListener(closeListener);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
				R.string.drawer_close)
		{

			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
			}
		};

		// Registering the toggle as the drawer listener lets it animate the toolbar indicator as
		// the drawer slides.
		drawerLayout.setDrawerListener(drawerToggle);

		drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{

				// The group order in setupDrawerItems is competition and teams when present, then
				// feedback, rate, other apps, purchase; actions count from the feedback group. Only
				// groups without children act as plain actions here.
				if (drawerAdapter.getChildrenCount(groupPosition) == 0)
				{
					// Action numbers count from the feedback group. With groups [competition,
					// teams, feedback, rate, other apps, purchase], feedback sits at 2, so tapping
					// group 5 gives action 3, the purchase. Returning false lets the list run its
					// default group click.
					int action = groupPosition - drawerGroups.indexOf(getString(R.string.welcome_activity_action_send_feedback));

					if (action == 0)
					{
						AppLinks.sendFeedback(Liga1MainActivity.this);
					}
					else if (action == 1)
					{
						AppLinks.rateApp(Liga1MainActivity.this);
					}

					if (action == 2)
					{
						Intent i = new Intent(Liga1MainActivity.this, OtherAppsActivity.class);
						startActivity(i);
					}
					else if (action == 3)
					{
						startPurchase();
					}
				}
				return false;
			}
		});
		drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Achievements are matched by case-insensitive name against DataManager's list, so
				// selectItem receives that instance rather than the adapter's object.
				if (drawerAdapter.getChildrenCount(groupPosition) > 0)
				{

					Object item = drawerAdapter.getChild(groupPosition, childPosition);
					if (item instanceof Achievement)
					{

						for (Achievement a : DataManager.getInstance().getAchievements())
						{
							if (a.getName().toLowerCase().compareTo(((Achievement) item).getName().toLowerCase()) == 0)
							{
								selectItem(a);
								break;
							}
						}
					}
					else if (item instanceof Team)
					{
						Team t = (Team) item;
						Intent intent = new Intent(currentActivity, TeamMatchesActivity.class);
						intent.putExtra("extra_team_id", t.getId());
						Liga1Application.getInstance().getTracker(Liga1Application.TrackerName.APP_TRACKER)
								.send(new HitBuilders.EventBuilder().setCategory("team")
								.setAction("selected-drawer").setLabel(t.getName())
								.build());
						// Started through currentActivity with code 244. When it returns,
						// onActivityResult may show an interstitial.
						currentActivity.startActivityForResult(intent, 244);

					}
				}
				return false;
			}
		});

	}

	private void expandDrawerGroup()
	{
		// Position 1 is the teams group only when both the competition group and the teams group
		// were added.
		drawerList.expandGroup(1);
	}

	/*
	 * Sets the interstitial ad unit ids.
	 */
	private void loadFacebookInterstitial()
	{
		// Called from onResume when the ad manager has no networks, before adManager.resume runs.
		adManager.setFacebookPlacementId(getResources().getString(R.string.facebook_interstitial_id));
		adManager.setAdMobAdUnitId("ca-app-pub-0000000000000000/0000000000");
	}

	public void navigateStage(boolean next)
	{
		// Stages wrap around. With 5 stages, next goes from 5 to 1 and previous goes from 1 to 5.
		// With 0 stages, a currentStage of -1 becomes 0 either way, and refreshContent shows the
		// no-information text.
		if (next)
		{
			if (currentStage < DataManager.getInstance().getStageCount())
			{
				currentStage++;
			}
			else if (DataManager.getInstance().getStageCount() > 0)
			{
				currentStage = 1;
			}
		}
		else
		{
			if (currentStage > 1)
			{
				currentStage--;
			}
			else
			{
				currentStage = DataManager.getInstance().getStageCount();
			}
		}

		// No new request is made here. After pending requests are cancelled, the stage's content
		// comes only from what DataManager already holds.
		RequestManager.getInstance().cancelRequests();
		refreshContent();

	}

	@Override
	public void refreshFragments()
	{
		// Each fragment field can be null before setupFragments runs or before the pager hands the
		// fragment back, so each one is checked.
		if (standingsFragment != null)
		{
			standingsFragment.refreshView();
		}
		if (matchesFragment != null)
		{
			matchesFragment.refreshView();
		}
		if (scorersFragment != null)
		{
			scorersFragment.refreshView();
		}
	}

	public void refreshStage()
	{
		// The number passed here is forwarded unchanged to the inherited requestData.
		requestData(2);
	}

	public void clearFragments()
	{
		// Puts all three fragments into their loading state, unlike clearVisibleFragment, which
		// handles only one.
		if (standingsFragment != null)
		{
			standingsFragment.showLoading();
		}
		if (matchesFragment != null)
		{
			matchesFragment.showLoading();
		}
		if (scorersFragment != null)
		{
			scorersFragment.showLoading();
		}
	}

	public void clearVisibleFragment()
	{
		// Checks in the order standings, matches, scorers and shows loading only on the first
		// visible fragment.
		if (standingsFragment != null && standingsFragment.isVisible())
		{
			standingsFragment.showLoading();
		}
		else if (matchesFragment != null && matchesFragment.isVisible())
		{
			matchesFragment.showLoading();
		}
		else if (scorersFragment != null && scorersFragment.isVisible())
		{
			scorersFragment.showLoading();
		}
	}

	/**
	 * Start refreshing matches every 30 seconds.
	 */
	public void startRefreshTimer()
	{
		if (refreshTimer == null)
		{
			refreshTimer = new Timer();
		}
		if (!refreshScheduled)
		{
			try
			{
				// With a delay of 0 and a period of 30000 ms, the first request runs at once and
				// then every 30 seconds. The task runs on the timer's own thread, so it moves to
				// the UI thread, and currentAchievementId is read at each run rather than when the
				// task is scheduled.
				refreshTimer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								requestData(318, currentAchievementId, 2);
							}
						});
					}
				}, 0, 30000);
			}
			catch (IllegalStateException e)
			{
				// the timer was cancelled, use a new one
				refreshTimer = new Timer();
				refreshTimer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								requestData(318, currentAchievementId, 2);
							}
						});
					}
				}, 0, 30000);
			}
		}
		// The flag is set on both paths, so a later call does nothing until stopRefreshTimer
		// resets it.
		refreshScheduled = true;
	}

	/**
	 * Stop updating matches.
	 */
	public void stopRefreshTimer()
	{
		if (refreshTimer != null)
		{
			// Cancelling keeps the reference, so the next start reaches the catch branch and
			// builds a new Timer.
			refreshTimer.cancel();
		}
		refreshScheduled = false;
	}

	/**
	 * Sets up toolbar. Handles on click events for notifications.
	 */
	private void setupToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null)
		{
			toolbar.setTitleTextColor(Color.WHITE);
			setSupportActionBar(toolbar);
			ImageButton btnNotifi = (ImageButton) toolbar.findViewById(R.id.notifcations_button);

			btnNotifi.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// For a non-subscriber, the subscribe screen is started right after the
					// notifications dialog, so it opens on top of that dialog.
					Intent i = new Intent(Liga1MainActivity.this, ActivateNotificationsDialogActivity.class);
					startActivity(i);
					if (!SubscriptionManager.getInstance().isSubscribed())
					{
						Intent s = new Intent(Liga1MainActivity.this, SubscribeActivity.class);
						startActivity(s);

					}

				}
			});
		}
	}

	/**
	 * Sets up view pager and tabs and stage bar.
	 */
	private void setupViewPager()
	{
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);

		// add tabs
		pagerAdapter = new MainPagerAdapter(getFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(pagerAdapter);
		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		tabs.setDistributeEvenly(true);
		tabs.setCustomTabView(R.layout.custom_tab_text_layout, R.id.tabTile);
		// fix indicator colors in custom view
		tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.white));
		tabs.setViewPager(pager);

		// set page margin
		final int metricPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(metricPixels);
		pager.setCurrentItem(0);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int pos)
			{
				System.out.println("onClick onPageSelected " + pos);
				// Positions 0, 1 and 2 match the adapter's matches, standings and scorers pages.
				// Only an empty fragment is refilled, and a filled one is just redrawn.
				if (pos == 0)
				{
					if (matchesFragment != null
							&& (matchesFragment.getItems() == null || matchesFragment.getItems().size() == 0))
					{
						// The matches tab refills from DataManager's current matches, while the
						// other two tabs read the stage-keyed maps for currentStage.
						if (DataManager.getInstance().getCurrentMatches() != null
								&& DataManager.getInstance().getCurrentMatches().size() > 0)
						{
							matchesFragment.setData(DataManager.getInstance().getCurrentMatches());
						}
						else
						{
							matchesFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
						}
						matchesFragment.refreshView();
					}
					else if (matchesFragment != null)
					{
						matchesFragment.refreshView();
					}
				}
				else if (pos == 1)
				{
					if (standingsFragment != null && (standingsFragment.getItems() == null || standingsFragment.getItems().size() == 0))
					{
						if (DataManager.getInstance().getStandingsByStage().get(currentStage) != null
								&& DataManager.getInstance().getStandingsByStage().get(currentStage).size() > 0)
						{

							standingsFragment.setData(DataManager.getInstance().getStandingsByStage().get(currentStage));
						}
						else
						{
							standingsFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
						}
					}
					else
					{
						if (standingsFragment != null)
						{
							standingsFragment.refreshView();
						}
					}
				}
				else if (pos == 2)
				{
					if (scorersFragment != null && (scorersFragment.getItems() == null || scorersFragment.getItems().size() == 0))
					{
						if (DataManager.getInstance().getScorersByStage().get(currentStage) != null
								&& DataManager.getInstance().getScorersByStage().get(currentStage).size() > 0)
						{
							scorersFragment.setData(DataManager.getInstance().getScorersByStage().get(currentStage));
						}
						else
						{
							scorersFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
						}
					}
					else
					{
						if (scorersFragment != null)
						{
							scorersFragment.refreshView();
						}
					}
				}
			}
		});

		// setup stage bar buttons
		LinearLayout layout_headerBar = (LinearLayout) findViewById(R.id.headerBar);

		previousButton = (ImageButton) layout_headerBar.findViewById(R.id.buttonLeft);
		nextButton = (ImageButton) layout_headerBar.findViewById(R.id.buttonRight);
		stageSelectLayout = (LinearLayout) findViewById(R.id.layout_stage_select);
		stagePicker = (NumberPicker) findViewById(R.id.stage_picker);
		selectStageButton = (ImageButton) findViewById(R.id.selectStageButton);
		// animations
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);

		stageButton = (Button) layout_headerBar.findViewById(R.id.stage_button);
		stageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker opens only when at least one stage exists.
				if (DataManager.getInstance().getStageCount() > 0)
				{
					toggleStageSelector();
				}
			}
		});
		// A long press opens the stage grid, which returns the chosen stage under request code 400.
		stageButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Intent i = new Intent(Liga1MainActivity.this, SelectStageDialogActivity.class);
				// Passes both DataManager's current stage and the stage being viewed, so the grid
				// can show the two separately.
				i.putExtra("current_stage", DataManager.getInstance().getCurrentStage());
				i.putExtra("selected_stage", currentStage);
				startActivityForResult(i, 400);
				return true;
			}
		});

		// add image button listeners
		previousButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateStage(false);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateStage(true);
			}
		});
	}

	/**
	 * Sets up stage picker which displays stage titles.
	 */
	private void setupStagePicker()
	{

		// Builds one picker label per stage in list order, and each label includes the current
		// achievement's name. Without stages, the picker and its select button are left untouched.
		if (DataManager.getInstance().getStages() != null && DataManager.getInstance().getStageCount() > 0)
		{
			String[] stageValues = new String[DataManager.getInstance().getStages().size()];
			for (int i = 0; i < DataManager.getInstance().getStages().size(); i++)
			{
				stageValues[i] = getResources().getString(R.string.main_screen_stage_title) + " "
						+ DataManager.getInstance().getStages().get(i).getTitle() + " ("
						+ DataManager.getInstance().getAchievement(currentAchievementId).getName()
						+ ")";
			}
			// Displayed values are cleared before the range changes, because NumberPicker rejects
			// a displayed-values array shorter than its range, and an old, shorter array may still
			// be set.
			stagePicker.setDisplayedValues(null);
			stagePicker.setMaxValue(DataManager.getInstance().getStages().size() - 1);
			stagePicker.setMinValue(0);
			// Opening uses currentStage - 1 as the index, while selecting reads getNumber() of the
			// stage at that index. The two agree when the stage at index i has number i + 1.
			stagePicker.setValue(currentStage - 1);
			stagePicker.setDisplayedValues(stageValues);
			stagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			stagePicker.setWrapSelectorWheel(false);

			stagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
			{
				@Override
				public void onValueChange(NumberPicker np, int i1, int i2)
				{
					System.out.println("");
				}
			});

			selectStageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// set stage and refresh content
					int index = stagePicker.getValue();
					currentStage = DataManager.getInstance().getStages().get(index).getNumber();
					refreshContent();
					toggleStageSelector();
				}
			});
		}
	}

	/**
	 * Toggles stage pickers visibility.
	 */
	public void toggleStageSelector()
	{
		// check if expanded
		if (!stageSelectLayout.isShown())
		{
			// Made visible before the slide-in animation starts, and animated out before being set
			// to GONE.
			stageSelectLayout.setVisibility(View.VISIBLE);
			stageSelectLayout.startAnimation(slideInAnimation);
		}
		else
		{
			stageSelectLayout.startAnimation(slideOutAnimation);
			stageSelectLayout.setVisibility(View.GONE);
		}
	}

	public void setupFragments()
	{
		// Each index passed to newInstance matches that fragment's pager position: matches 0,
		// standings 1, scorers 2.
		standingsFragment = StandingsFragment.newInstance(1);
		scorersFragment = ScorersFragment.newInstance(2);
		matchesFragment = MatchesFragment.newInstance(0);
	}

	/**
	 * Updates navigation drawer list items.
	 */
	public void setupDrawerItems()
	{
		// Rebuilds the groups, children, icons and adapter on every call. Group titles double as
		// keys into drawerChildren and drawerIcons, so two groups with the same title would share
		// one entry.
		drawerGroups = new ArrayList<String>();
		drawerChildren = new HashMap<String, List<Object>>();
		drawerIcons = new HashMap<String, Integer>();

		if (DataManager.getInstance().getCompetition() != null)
		{
			drawerGroups.add(DataManager.getInstance().getCompetition().getName());
			drawerIcons.put(DataManager.getInstance().getCompetition().getName(), R.drawable.ic_achievement_selector);

		}
		if (DataManager.getInstance().getTeams() != null)
		{
			drawerGroups.add(getResources().getString(R.string.drawer_team_title));
			drawerIcons.put(getResources().getString(R.string.drawer_team_title),
					R.drawable.ic_ball_selector);

		}
		drawerGroups.add(getResources().getString(R.string.welcome_activity_action_send_feedback));
		drawerIcons.put(getResources().getString(R.string.welcome_activity_action_send_feedback),
				R.drawable.ic_send_selector);
		drawerGroups.add(getResources().getString(R.string.welcome_activity_action_rate));
		drawerIcons.put(getResources().getString(R.string.welcome_activity_action_rate),
				R.drawable.ic_star_selector);
		drawerGroups.add(getResources().getString(R.string.welcome_activity_action_other_apps));
		drawerIcons.put(getResources().getString(R.string.welcome_activity_action_other_apps),
				R.drawable.ic_list_selector);

		// The purchase group appears only for non-subscribers, and it disappears on the next
		// rebuild after subscribing.
		if (!SubscriptionManager.getInstance().isSubscribed())
		{
			drawerGroups.add(getResources().getString(R.string.welcome_activity_action_purchase_ads_free));
			drawerIcons.put(
					getResources().getString(R.string.welcome_activity_action_purchase_ads_free),
					R.drawable.ic_creditcard_selector);
		}

		if (DataManager.getInstance().getCompetition() != null)
		{
			List<Object> champ = new ArrayList<Object>();
			if (DataManager.getInstance().getAchievements() != null)
			{
				for (int i = 0; i < DataManager.getInstance().getAchievements().size(); i++)
				{
					// Null achievements are skipped, so the drawer never gets a null child.
					if (DataManager.getInstance().getAchievements().get(i) != null)
					{
						champ.add(DataManager.getInstance().getAchievements().get(i));
					}
				}
			}
			// Children are attached to positions 0 and 1, the positions the competition and teams
			// groups take when both are present.
			drawerChildren.put(drawerGroups.get(0), champ);
		}

		if (DataManager.getInstance().getTeams() != null)
		{
			List<Object> team = new ArrayList<Object>();
			for (int i = 0; i < DataManager.getInstance().getTeams().size(); i++)
			{
				if (DataManager.getInstance().getTeams().get(i) != null)
				{
					team.add(DataManager.getInstance().getTeams().get(i));
				}
			}
			drawerChildren.put(drawerGroups.get(1), team);
		}

		// update adapter
		drawerAdapter = new TeamExpandableAdapter(this, drawerGroups, drawerChildren);
		drawerList.setAdapter(drawerAdapter);

	}

	/**
	 * Change content view and refresh stage data.
	 */
	@Override
	public void selectItem(Object item)
	{

		// refresh content
		if (item != null)
		{
			if (item instanceof Achievement)
			{
				// Three cases: a group achievement resets the stage data and rebuilds the drawer,
				// an achievement without standings is loaded from a cached copy or requested, and
				// one with standings is applied and then completed by StageLoadTask.
				Achievement secondLevel = (Achievement) item;
				if (secondLevel.isGroup())
				{
					DataManager.getInstance().resetStageData();
					DataManager.getInstance().putAchievement(secondLevel.getId(), secondLevel);
					currentStage = -1;
					// It is safe for refreshContent to run before currentAchievementId is updated,
					// because with currentStage at -1 it never reads the achievement name.
					refreshContent();

					currentAchievementId = secondLevel.getId();
					DataManager.getInstance().setCurrentAchievement(DataManager.getInstance().getAchievement(secondLevel.getId()));
					// set drawer list items
					setupDrawerItems();
				}
				else if (secondLevel.getStandingsData() == null)
				{
					Achievement cachedSecondLevel = getCachedAchievement(secondLevel.getId());
					// A cached copy with standings is selected instead of requesting the data.
					if (cachedSecondLevel == null || cachedSecondLevel.getStandingsData() == null)
					{
						clearVisibleFragment();
						requestData(318, secondLevel.getId(), 2);
					}
					else
					{
						// A cached copy with standings lands in the third branch, so this
						// recursion goes only one level deep.
						selectItem(cachedSecondLevel);
					}
				}
				else
				{
					if (!secondLevel.isLoaded())
					{
					}

					DataManager.getInstance().setStandingsData(secondLevel.getStandingsData());
					DataManager.getInstance().setScorersData(secondLevel.getScorersData());
					// order stages
					Collections.sort(secondLevel.getStages());
					DataManager.getInstance().setStages(secondLevel.getStages(), true);
					DataManager.getInstance().setMatchesData(secondLevel.getMatchesData());

					// load the remaining cached details in the background
					StageLoadTask task = new StageLoadTask(this, secondLevel);
					// Cached details are loaded off the UI thread, and the screen is updated in
					// onPostExecute.
					task.execute();

				}

			}
		}
		else
		{
			// A null item clears the stage data, stores null under id 0, shows the empty state and
			// rebuilds the drawer.
			DataManager.getInstance().resetStageData();
			DataManager.getInstance().putAchievement(0, (Achievement) null);
			currentStage = -1;
			refreshContent();
			// set drawer list items
			setupDrawerItems();
		}

	}

	/**
	 * Pager adapter for the matches, standings and scorers tabs.
	 */
	public class MainPagerAdapter extends BaseActivity.TabPagerAdapter
	{
		/**
		 * Titles are resolved from the activity's resources when the adapter is constructed. Their
		 * three entries set getCount and the valid positions 0 to 2.
		 */
		private final String[] titles = {
				Liga1MainActivity.this.getResources().getString(R.string.main_screen_tab1_title),
				Liga1MainActivity.this.getResources().getString(R.string.main_screen_tab2_title),
				Liga1MainActivity.this.getResources().getString(R.string.main_screen_tab3_title)};
		private final int[] icons = {R.drawable.tab_matches_selector, R.drawable.tab_standings_selector,
				R.drawable.tab_scorer_selector};

		public MainPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			System.out.println("DEBUG getItem " + position);
			BaseListFragment fragment;
			// Creates each fragment lazily and reuses the one already held in the activity field,
			// so getItem and the field refer to the same instance.
			if (position == 0)
			{
				if (matchesFragment == null)
				{
					matchesFragment = MatchesFragment.newInstance(position);
				}
				fragment = matchesFragment;
			}
			else if (position == 1)
			{
				if (standingsFragment == null)
				{
					standingsFragment = StandingsFragment.newInstance(position);
				}
				fragment = standingsFragment;
			}
			else
			{
				if (scorersFragment == null)
				{
					scorersFragment = ScorersFragment.newInstance(position);
				}
				fragment = scorersFragment;
			}
			return fragment;
		}

		@Override
		public int getPageIconResId(int position)
		{
			// Valid only for positions 0 to 2, the length of the icons array.
			return icons[position];
		}

		/**
		 * The empty body means that nothing happens here when the pager releases a page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

		@Override
		public int getCount()
		{
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			System.out.println("DEBUG instantiateItem " + position);
			// After a recreation the pager hands back the restored fragment, which replaces the
			// field's detached one.
			if (position == 0)
			{
				matchesFragment = (MatchesFragment) fragment;
			}
			else if (position == 1)
			{
				standingsFragment = (StandingsFragment) fragment;
				// Standings and scorers fill an empty fragment from the stage maps for
				// currentStage. The matches fragment is not filled here.
				if (standingsFragment.getItems() == null || standingsFragment.getItems().size() == 0)
				{
					System.out.println("DEBUG instantiateItem 1 " + position);
					if (DataManager.getInstance().getStandingsByStage().get(currentStage) != null
							&& DataManager.getInstance().getStandingsByStage().get(currentStage).size() > 0)
					{
						standingsFragment.setData(DataManager.getInstance().getStandingsByStage().get(currentStage));
						System.out.println("DEBUG instantiateItem 2 " + position);
					}
				}
			}
			else
			{
				scorersFragment = (ScorersFragment) fragment;
				if (scorersFragment.getItems() == null || scorersFragment.getItems().size() == 0)
				{
					System.out.println("DEBUG instantiateItem 1 " + position);
					if (DataManager.getInstance().getScorersByStage().get(currentStage) != null
							&& DataManager.getInstance().getScorersByStage().get(currentStage).size() > 0)
					{
						scorersFragment.setData(DataManager.getInstance().getScorersByStage().get(currentStage));
						System.out.println("DEBUG instantiateItem 2 " + position);
					}
				}
			}
			return fragment;
		}
	}

	/**
	 * Background stage loading task. Loads cached stage data and re-selects the content.
	 */
	class StageLoadTask extends AsyncTask
	{
		private Liga1MainActivity activity;
		/**
		 * The achievement whose id is stored after the cache loads and becomes
		 * currentAchievementId once the task finishes.
		 */
		private Achievement league;

		public StageLoadTask(Liga1MainActivity activity, Achievement secondLevel)
		{
			this.activity = activity;
			league = secondLevel;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			DataManager.getInstance().loadMatchesFromCache();
			DataManager.getInstance().loadStagesFromCache();
			DataManager.getInstance().loadStandingsFromCache();
			DataManager.getInstance().loadScorersFromCache();
			DataManager.getInstance().loadTeamsFromCache();
			DataManager.getInstance().loadRoundsFromCache();
			DataManager.getInstance().loadGroupsFromCache();
			DataManager.getInstance().loadPlayersFromCache();
			DataManager.getInstance().putAchievement(league.getId(), league);
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// update fragments
			refreshFragments();
			// set current stage
			currentStage = DataManager.getInstance().getCurrentStage();
			// Live matches in the current stage start the 30-second refresh timer, and otherwise
			// the timer is stopped.
			if (DataManager.getInstance().hasLiveMatches(DataManager.getInstance().getMatchesByStage().get(currentStage)))
			{
				// keep refreshing while there is live data
				startRefreshTimer();
			}
			else
			{
				stopRefreshTimer();
			}
			previousStage = currentStage;
			// update ui elements
			currentAchievementId = league.getId();
			refreshContent();
			DataManager.getInstance().setCurrentAchievement(DataManager.getInstance().getAchievement(league.getId()));
			// set drawer list items
			setupDrawerItems();

			setupStagePicker();
		}
	}

}
