/*
 * Shows one team's screen: a toolbar with the team name and logo, a score header filled from
 * intent extras, an optional ad banner, and a pager of four tabs (fixtures, results, standings,
 * squad). onCreate reads the extras first, because setupHeader depends on teamId and extras. It
 * then adds the banner only for non-subscribers, and builds the pager and the fragments. The
 * fragment fields are shared by setupFragments, by the adapter's getItem and instantiateItem, and
 * by the page-change listener, which calls refreshView on the fragment of the selected page. A
 * local broadcast about a bought subscription hides the banner. Its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.renvato.liga1.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.fragments.FixturesFragment;
import com.renvato.liga1.fragments.ResultsFragment;
import com.renvato.liga1.fragments.SquadFragment;
import com.renvato.liga1.fragments.StandingsFragment2;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.SubscriptionManager;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.ui.SlidingTabLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zz.football.league.wc.afc.pro.R;

public class TeamMatchesActivity extends BaseActivity {

	private Toolbar toolbar;
	private AdView adView;
	private BroadcastReceiver subscriptionReceiver;
	/**
	 * Read from "extra_team_id" and set to -1 when extras exist but lack that key; setupHeader
	 * skips the lookup for -1.
	 */
	private int teamId;
	Bundle extras;

	private ViewPager pager;
	private SlidingTabLayout tabs;
	private TeamPagerAdapter pagerAdapter;

	private FixturesFragment fixturesFragment;
	private ResultsFragment resultsFragment;
	private StandingsFragment2 standingsFragment;
	private SquadFragment squadFragment;
	
	TextView rankText;
	TextView pointsText;
	
	TextView positionText;
	TextView nrPointsText;

	/**
	 * Fills the toolbar from DataManager's team record and the rank and points views from extras,
	 * so it must run after onCreate has set teamId and extras.
	 */
	private void setupHeader() {
		// Prepare the ActionBar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitleTextColor(Color.WHITE);
			setSupportActionBar(toolbar);
			NetworkImageView iconView = (NetworkImageView) toolbar.findViewById(R.id.teamIcon);
			TextView nameView = (TextView) toolbar.findViewById(R.id.teamName);
			// get team
			if (this.teamId != -1) {
				Team team = DataManager.getInstance().getTeamById(this.teamId);
				if (team != null) {
					nameView.setText(team.getName());
					iconView.setImageUrl(team.getLogoUrl(), imageLoader);
					
					rankText = (TextView) findViewById(R.id.textRank);
					pointsText = (TextView) findViewById(R.id.textPoints);
					
					positionText = (TextView) findViewById(R.id.teamPositon);
					nrPointsText = (TextView) findViewById(R.id.teamNrPoints);
					
					// A position of 0, whether absent or unranked, hides all four rank and points
					// views instead of showing "0".
					if (extras.getInt("extra_team_position", 0) == 0) {
						rankText.setVisibility(View.GONE);
						positionText.setVisibility(View.GONE);
						pointsText.setVisibility(View.GONE);
						nrPointsText.setVisibility(View.GONE);
					} else {
						positionText.setText(String.valueOf(extras.getInt("extra_team_position", 0)));
						nrPointsText.setText(String.valueOf(extras.getInt("extra_team_points", 0)));	
					}
				}
			}
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_matches_layout);
		
		currentActivity = this;
		
		// Every header number comes from these extras; a missing int reads as 0, except the team
		// id.
		extras = getIntent().getExtras();
		if(extras != null) {
			teamId = extras.getInt("extra_team_id", -1);
			
			// The whole score header is hidden under the same position-0 rule that setupHeader
			// uses.
			if (extras.getInt("extra_team_position", 0) == 0) {
				((LinearLayout) findViewById(R.id.teamScoreHeaderLayout)).setVisibility(View.GONE);
			}
			else {
				((TextView) findViewById(R.id.teamPositon)).setText(String.valueOf(extras.getInt("extra_team_position", 0)));		
				((TextView) findViewById(R.id.teamNrOfMatches)).setText(String.valueOf(extras.getInt("extra_team_matches", 0)));
				((TextView) findViewById(R.id.teamMatchesEqual)).setText(String.valueOf(extras.getInt("extra_team_draws", 0)));
				((TextView) findViewById(R.id.teamMatchesWon)).setText(String.valueOf(extras.getInt("extra_team_victories", 0)));
				((TextView) findViewById(R.id.teamMatchesLost)).setText(String.valueOf(extras.getInt("extra_team_loses", 0)));
				((TextView) findViewById(R.id.teamNrPoints)).setText(String.valueOf(extras.getInt("extra_team_points", 0)));
				((TextView) findViewById(R.id.teamGoals)).setText(String.valueOf(extras.getInt("extra_team_scored_goals", 0)) + " - " + String.valueOf(extras.getInt("extra_team_rec_goals")));
			}
			
			// Positive differences get an explicit plus and negative ones keep their own minus: 5
			// gives "(+5)", -2 gives "(-2)", 0 gives "(0)".
			int goalDifference = extras.getInt("extra_team_truth", 0);
			String goalDifferenceSign = "";
			if (goalDifference > 0) {
				goalDifferenceSign = "+";
			}
			((TextView) findViewById(R.id.teamTruth)).setText("(" + goalDifferenceSign + goalDifference + ")");
		}
		
		// Runs after the extras block because it reads teamId and extras.
		setupHeader();
		
		// For subscribers adView stays null, which is why the lifecycle methods and the receiver
		// check it first.
		if (!SubscriptionManager.getInstance().isSubscribed()) {
			setupAdBanner();
		}
		
        setupPager();
        // These instances can be overwritten by the adapter's getItem and instantiateItem when the
        // pager builds its pages, so the listener refreshes whichever fragment the fields hold at
        // that point.
        setupFragments();
        
        // The receiver is kept in a field so onDestroy can unregister the same instance; it only
        // hides the banner and does not destroy it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(subscriptionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// the banner only exists when ads were set up
            	if (adView != null) {
            		adView.setVisibility(View.GONE);
            	}
            }
        }, new IntentFilter("intent_bought_subscription"));
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(subscriptionReceiver);
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Pausing before super.onPause and resuming after super.onResume brackets the whole paused
		// period of the activity.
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
	
	public void setupAdBanner() {
		// Requires the layout to contain adViewBanner; the emulator is registered as a test device
		// in the request below.
		adView = (AdView) findViewById(R.id.adViewBanner);
		// Create an ad request; the emulator receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
        		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        		.build();
        adView.loadAd(adRequest);
        // The banner's visibility follows the load result: hidden on failure, shown once an ad
        // arrives.
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        		super.onAdFailedToLoad(errorCode);
	        	adView.setVisibility(View.GONE);
        	}
        	
        	@Override
        	public void onAdLoaded() {
        		super.onAdLoaded();
	        	adView.setVisibility(View.VISIBLE);
        	}
        });
	}
	
	
	public void setupPager() {
		pagerAdapter = new TeamPagerAdapter(getFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		tabs.setDistributeEvenly(true);
		tabs.setViewPager(pager);

		// 4 dp converted to pixels for the current density; at a density of 2.0 this is 8 px.
		int pagerPage4DP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pagerPage4DP);

		pager.setCurrentItem(0);
		// Only pages 0 to 2 trigger refreshView; selecting the squad page (3) refreshes nothing.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				System.out.println("onClick onPageSelected " + position);
				if (position == 0) {
					if (fixturesFragment != null) {
						fixturesFragment.refreshView();
					}
				} else if (position == 1) {
					if (resultsFragment != null) {
						resultsFragment.refreshView();
					}
				} else if (position == 2) {
					if (standingsFragment != null) {
						standingsFragment.refreshView();
					}
				} 
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	public void setupFragments() {
        fixturesFragment = FixturesFragment.newInstance(0);
        resultsFragment = ResultsFragment.newInstance(1);
        standingsFragment = StandingsFragment2.newInstance(2);
        squadFragment = SquadFragment.newInstance(3);
	}
	
	
	public class TeamPagerAdapter extends BasePagerAdapter {

		/**
		 * The length of this array sets the page count (four); the fourth tab uses a main-screen
		 * title string.
		 */
		private final String[] tabTitles = new String[] { 
				getResources().getString(R.string.team_screen_tab1_title),
				getResources().getString(R.string.team_screen_tab2_title),
				getResources().getString(R.string.team_screen_tab3_title),
				getResources().getString(R.string.main_screen_tab3_title) };


		public TeamPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		/**
		 * Each call builds a fresh fragment and stores it in the activity's field, and any
		 * position of 3 or above gives the squad page.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				fixturesFragment = FixturesFragment.newInstance(position);
				return fixturesFragment;
			}
			else if (position == 1) {
				resultsFragment = ResultsFragment.newInstance(position);
				return resultsFragment;
			}
			else if (position == 2) {
				standingsFragment = StandingsFragment2.newInstance(position);
				return standingsFragment;
			}
			else {
				squadFragment = SquadFragment.newInstance(position);
				return squadFragment;
			}
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) 
	    {
	        // super can return an existing fragment, such as one restored after a recreation,
	        // without calling getItem, so the fields take the fragment that the pager holds.
	        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
            	fixturesFragment = (FixturesFragment) createdFragment;
            }
            else if (position == 1) {
            	resultsFragment = (ResultsFragment) createdFragment;
            }
            else if (position == 2) {
            	standingsFragment = (StandingsFragment2) createdFragment;
            }
            else {
            	squadFragment = (SquadFragment) createdFragment;
            }

	        // The returned fragment is the same object now held in the matching field, so later
	        // refreshView calls reach the page that is actually shown.
	        return createdFragment;
	    }
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pages are kept alive
		}
	}
}
