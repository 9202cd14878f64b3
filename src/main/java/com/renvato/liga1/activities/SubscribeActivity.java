/*
 * Sells and restores a subscription through BillingHelper. onCreate wires the three buttons and
 * starts billing setup; once setup succeeds, a PurchaseReceiver listens for PURCHASES_UPDATED and
 * calls onPurchasesUpdated, which queries the inventory. Buy launches the purchase flow for the
 * "subscribe" SKU with request code 10001, and its result comes back through onActivityResult into
 * purchaseListener. When a purchase of that SKU succeeds, or the inventory already holds it, the
 * subscribed flag is set, "intent_bought_subscription" is broadcast locally so open screens can
 * hide their ads, and the activity finishes.
 */
package com.renvato.liga1.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.data.SubscriptionManager;
import com.renvato.liga1.util.billing.BillingHelper;
import com.renvato.liga1.util.billing.BillingResult;
import com.renvato.liga1.util.billing.Inventory;
import com.renvato.liga1.util.billing.Purchase;
import com.renvato.liga1.util.billing.PurchaseReceiver;
import com.zz.football.league.wc.afc.pro.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribeActivity extends AppCompatActivity implements PurchaseReceiver.Listener {
	
	Button buyButton;
	Button restoreButton;
	Button skipButton;
	
	/**
	 * The product id used for both buying and checking the inventory.
	 */
	String subscriptionSku = "subscribe";
	BillingHelper billingHelper;
	PurchaseReceiver alarmReceiver;
	
	/**
	 * The shared subscription state that other screens read to decide whether to show ads.
	 */
	private SubscriptionManager preferences = SubscriptionManager.getInstance();

	
	/**
	 * Called when the purchase finished
	 */
	BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {

		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			// Ignores callbacks that arrive when no billing helper exists.
			if (billingHelper == null)
				return;

			if (result.isFailure()) {
				showMessage(R.string.purchased_failed);
			} else if (purchase.getSku().equals(subscriptionSku)) {
				showMessage(R.string.purchased_success);
				preferences.setSubscribed(true);
				
				Intent localIntent = new Intent("intent_bought_subscription");
				 // Sent through the application context, so any receiver registered for this
				 // action, such as the scorer screen's ad hider, gets it.
				 LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(localIntent);

				finish();
			}
		}
	};
	
	/**
	 * Called when the inventory information has been retrieved
	 */
	BillingHelper.OnInventoryLoadedListener inventoryListener = new BillingHelper.OnInventoryLoadedListener() {

		@Override
		public void onInventoryLoaded(BillingResult result, Inventory inventory) {

			if (billingHelper == null)
				return;

			if (result.isFailure()) {
				showMessage(R.string.subscription_resignup_prompt);
			} else {
				// Having a purchase recorded for the SKU counts as subscribed; a failed query or
				// no purchase both lead to the re-signup prompt.
				if (inventory.getPurchase(subscriptionSku) != null) {
					showMessage(R.string.subscription_update_prompt);
					preferences.setSubscribed(true);
					
					Intent localIntent = new Intent("intent_bought_subscription");
					LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(localIntent);
					
					finish();
				} else {
					showMessage(R.string.subscription_resignup_prompt);	
				}
			}
		}
	};
	
	void showMessage(int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }
	
	protected void setupBilling() {

		// Builds the helper with the licence key from a string resource; listeners and buttons use
		// this field afterwards.
		billingHelper = new BillingHelper(this, getString(R.string.licence_key));
		// Turn on for debug purposes
		billingHelper.enableDebugLogging(false);
		
		billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {

			@Override
			public void onSetupFinished(BillingResult result) {
				if (result.isSuccess()) {
					if (billingHelper != null) {
						alarmReceiver = new PurchaseReceiver(SubscribeActivity.this);

						IntentFilter filter = new IntentFilter(
								"com.android.vending.billing.PURCHASES_UPDATED");
						// The receiver is registered only after setup has succeeded, so purchase
						// updates trigger inventory queries only on a ready helper.
						registerReceiver(alarmReceiver, filter);
					}
				}

			}
		});

	}
	
	@Override
	public void onPurchasesUpdated() {
		
		try {
			billingHelper
					.queryInventoryAsync(inventoryListener);
		} catch (BillingHelper.BillingException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Gives the billing helper the first chance at the result, so the request code 10001 sent
		// by the buy button completes the purchase flow.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// If not handled by the billing library, use the default
			// implementation
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);

		buyButton = (Button) findViewById(R.id.button);
		restoreButton = (Button) findViewById(R.id.restore);
		skipButton = (Button) findViewById(R.id.skip);

		setupBilling();
		
		restoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				try {
					billingHelper
							.queryInventoryAsync(inventoryListener);
				} catch (BillingHelper.BillingException exception) {
					exception.printStackTrace();
				}
			}
		});

		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

					List<String> additionalSkuList = new ArrayList<String>();
					if (!TextUtils.isEmpty(subscriptionSku)) {
						additionalSkuList.add(subscriptionSku);
					}

						try {
							billingHelper
									.launchPurchaseFlow(SubscribeActivity.this, subscriptionSku, 10001, purchaseListener);
						} catch (BillingHelper.BillingException exception) {
							exception.printStackTrace();
						}

				
				
			}
		});

		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen without changing the subscription state.
				finish();
			}
		});

	}

}
