/*
 * Robolectric tests of the subscribe screen running against a StandInBillingService registered
 * through TestHost, and of the weekly check that opens that screen from the main screen. Tests
 * click the buy, restore and skip buttons. They then wait on the latest alert dialog's message or
 * on the activity finishing, and check SubscriptionManager's subscribed flag.
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.StandInBillingService;
import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.SubscriptionManager;
import com.zz.football.league.wc.afc.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

	@Before
	public void setUp() throws Exception {
		TestHost.restart();
		// Each test starts with the base StandInBillingService, and a test may register a subclass
		// over it.
		TestHost.registerBilling(new StandInBillingService());
	}

	static Activity subscribe() throws Exception {
		Activity activity = TestHost.start(SubscribeActivity.class, null);
		// The condition holds at once, so this returns after the first check. It is used only for
		// whatever waitFor does around that check.
		TestHost.waitFor(() -> true);
		return activity;
	}

	static void waitForMessage(Activity activity, int message) throws Exception {
		// Only the latest alert dialog is looked at. The wait ends once it exists and its message
		// is the string of the given resource id.
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(activity.getString(message)));
	}

	@Test
	public void buyAndRestoreUnpaidLeaveTheSubscriptionOff() throws Exception {
		Activity activity = subscribe();
		// With the base StandInBillingService, buying ends in the failed-purchase message and
		// restoring ends in the re-signup prompt. The screen stays open and unsubscribed.
		activity.findViewById(R.id.button).performClick();
		waitForMessage(activity, R.string.purchased_failed);
		activity.findViewById(R.id.restore).performClick();
		waitForMessage(activity, R.string.subscription_resignup_prompt);
		assertFalse(SubscriptionManager.getInstance().isSubscribed());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void paidRestoreStoresItAndHidesOpenBanners() throws Exception {
		TestHost.registerBilling(new StandInBillingService() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
				// One owned purchase with product id subscribe is added to what the base service
				// returns.
				owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Collections.singletonList("{\"productId\":\"subscribe\"}")));
				return owned;
			}
		});
		// A scorer screen is opened first, with its banner shown, to check that a restore reaches
		// screens that are already open.
		Activity scorer = TestHost.start(ScorerDetailsActivity.class, null);
		TestHost.waitFor(() -> scorer.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
		Activity activity = subscribe();
		activity.findViewById(R.id.restore).performClick();
		TestHost.waitFor(() -> activity.isFinishing());
		assertEquals(View.GONE, scorer.findViewById(R.id.adView).getVisibility());
		// The manager's static instance is cleared before getInstance is called again. A true flag
		// then shows the subscription outlived that object.
		TestHost.setStatic(SubscriptionManager.class, "instance", null);
		assertTrue(SubscriptionManager.getInstance().isSubscribed());
	}

	@Test
	public void skipChangesNothing() throws Exception {
		Activity activity = subscribe();
		activity.findViewById(R.id.skip).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(SubscriptionManager.getInstance().isSubscribed());
	}

	@Test
	public void weeklyCheckOpensTheSubscribeScreenOnceInSevenDays() throws Exception {
		SubscriptionManager.getInstance().setFirstLaunch(false);
		// Eight days back is 8 × 86,400,000 = 691,200,000 ms, more than the 604,800,000 ms of
		// seven days, so the check is due.
		SubscriptionManager.getInstance().setLastCheckTime(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		Liga1MainActivity main = (Liga1MainActivity) TestHost.launchFresh();
		assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening the subscribe screen also reset the last check time to now, within one minute.
		assertTrue(System.currentTimeMillis() - SubscriptionManager.getInstance().getLastCheckTime() < 60000);
		// A pause and resume within the same week must not start the subscribe screen again.
		main.onPause();
		main.onResume();
		assertNull(shadowOf(main).getNextStartedActivity());
		TestHost.loaded(main);
	}
}
