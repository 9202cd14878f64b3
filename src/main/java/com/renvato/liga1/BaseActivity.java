/*
 * Base screen that the app's activities extend. Each instance builds an image loader on the shared
 * request queue. A resumed instance becomes the static current activity. Backend answers come back
 * through requestData and are handed to the selectItem hook, and failures go to the waiting list
 * fragments. The nested pager adapters add each page's fragment once under a tag and commit all
 * page changes in a single transaction per update.
 */
package com.renvato.liga1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.SubscriptionManager;
import com.renvato.liga1.fragments.BaseListFragment;
import com.renvato.liga1.model.Achievement;
import com.renvato.liga1.requests.RequestManager;
import com.renvato.liga1.util.BitmapCache;
import com.renvato.liga1.util.billing.BillingHelper;
import com.renvato.liga1.util.billing.BillingResult;
import com.renvato.liga1.util.billing.Inventory;
import com.zz.football.league.wc.afc.pro.R;

/**
 * Base of the app's screens: the stage selection state, backend requests, the image loader and
 * the subscription check.
 */
public class BaseActivity extends AppCompatActivity {

	/** The screen in front. */
	protected static BaseActivity currentActivity;
	protected int currentStage;
	protected int previousStage;
	protected int currentAchievementId;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each activity gets its own loader and bitmap cache, but every loader sends its requests
		// through the one RequestManager queue.
		imageLoader = new ImageLoader(RequestManager.getInstance().getRequestQueue(), new BitmapCache());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume rather than onCreate, so it points to the screen most recently brought
		// to the front.
		currentActivity = this;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * refreshContent, refreshFragments and selectItem do nothing here; subclasses override them,
	 * and selectItem receives the achievement picked by requestData.
	 */
	public void refreshContent() {
	}

	public void refreshFragments() {
	}

	public void selectItem(Object item) {
	}

	public void startPurchase() {
		startActivity(new Intent(this, SubscribeActivity.class));
	}

	public Achievement getCachedAchievement(int id) {
		return DataManager.getInstance().getAchievement(id);
	}

	public void requestData(int type) {
		// Reuses the three-argument form with a fixed competition id and the achievement id stored
		// in this activity.
		requestData(318, currentAchievementId, type);
	}

	/**
	 * A competition answer selects the last selection, else the first achievement that is not a
	 * group; an achievement answer selects that achievement. A failure shows on the fragments that
	 * wait for data.
	 */
	public void requestData(int competitionId, int achievementId, int type) {
		RequestManager.getInstance().requestData(competitionId, achievementId, type, new RequestManager.Listener() {
			@Override
			public void onResponse(int type, Achievement achievement) {
				// The loop keeps going after a match but assigns only while achievement is null,
				// so it takes the first non-group in list order. Example: with no saved selection
				// and achievements [group A, item B, item C], B is chosen. With a saved selection,
				// the loop never replaces it.
				if (type == 4) {
					achievement = DataManager.getInstance().getLastSelection();
					for (Achievement a : DataManager.getInstance().getAchievements()) {
						if (achievement == null && !a.isGroup()) {
							achievement = a;
						}
					}
				}
				// For a type 4 answer this can still be null, if no selection was saved and every
				// achievement is a group.
				selectItem(achievement);
			}

			@Override
			public void onError(BEResponseCode code) {
				BaseListFragment.showErrorWhereLoading(code);
			}
		});
	}

	/** Asks billing whether the subscription is owned and stores the answer. */
	protected void checkSubscription() {
		// A new helper is built on each call; its setup and inventory query both run
		// asynchronously, so the stored flag changes only later.
		final BillingHelper billingHelper = new BillingHelper(this, getString(R.string.licence_key));
		billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				// If setup fails, the stored subscription flag keeps its previous value.
				if (result.isFailure()) {
					return;
				}
				try {
					billingHelper.queryInventoryAsync(new BillingHelper.OnInventoryLoadedListener() {
						@Override
						public void onInventoryLoaded(BillingResult result, Inventory inventory) {
							if (result.isSuccess()) {
								// Only a successful query overwrites the flag: true when a
								// purchase exists for the "subscribe" product, false otherwise.
								SubscriptionManager.getInstance().setSubscribed(inventory.getPurchase("subscribe") != null);
							}
						}
					});
				} catch (BillingHelper.BillingException e) {
					// A BillingException from starting the query is printed and otherwise ignored,
					// so the flag again stays unchanged.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pager adapter over android.app fragments: each page's fragment is added once under a tag and
	 * found and attached again by it.
	 */
	public abstract static class BasePagerAdapter extends PagerAdapter {

		private final FragmentManager fragmentManager;
		/**
		 * Opened by the first instantiateItem of an update and committed, then cleared, by
		 * finishUpdate.
		 */
		private FragmentTransaction transaction;

		public BasePagerAdapter(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public abstract Fragment getItem(int position);

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			// The tag combines the container id and the position, for example "page:7:2", so a
			// fragment added earlier for that page is found again instead of being created twice.
			String tag = "page:" + container.getId() + ":" + position;
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				transaction.attach(fragment);
			} else {
				fragment = getItem(position);
				transaction.add(container.getId(), fragment, tag);
			}
			return fragment;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// commitAllowingStateLoss lets the commit run even after the activity has saved
				// its state. executePendingTransactions then runs it at once, so the fragment
				// views exist when isViewFromObject compares them.
				transaction.commitAllowingStateLoss();
				transaction = null;
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	}

	/** A pager adapter whose pages have icons on their tabs. */
	public abstract static class TabPagerAdapter extends BasePagerAdapter {

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public abstract int getPageIconResId(int position);
	}
}
