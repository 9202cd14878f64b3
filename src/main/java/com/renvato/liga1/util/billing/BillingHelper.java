/*
 * Wraps the store's billing service binder for subscriptions. startSetup() must succeed first,
 * because it keeps the service only when subscriptions are supported. queryInventoryAsync() and
 * launchPurchaseFlow() then go through startAsync(), which allows one operation at a time. It
 * holds the operation's name in asyncOperation until the inventory result is posted, the purchase
 * flow fails to start, or handleActivityResult() finishes it. Every outcome reaches the listener
 * as a BillingResult.
 */
package com.renvato.liga1.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Client of the store's billing service (API version 3) for subscriptions: binds the service,
 * loads the owned purchases and runs the purchase flow, one operation at a time. The key is kept;
 * no signature is checked.
 */
public class BillingHelper {

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ERROR = 6;

	public static class BillingException extends Exception {
		BillingException(String message) {
			super(message);
		}
	}

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface OnInventoryLoadedListener {
		void onInventoryLoaded(BillingResult result, Inventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private final Context context;
	private final String key;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private IInAppBillingService service;
	private String asyncOperation;
	private int purchaseRequestCode;
	private OnPurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context, String key) {
		this.context = context.getApplicationContext();
		this.key = key;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/** Binds the store's billing service and checks that it supports subscriptions. */
	public void startSetup(final OnSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// A null binder counts as billing unavailable, and a remote failure counts as
					// ERROR.
					response = billing == null ? BILLING_UNAVAILABLE : billing.isBillingSupported(3, context.getPackageName(), "subs");
				} catch (RemoteException e) {
					response = ERROR;
				}
				// Keeping the service only on OK makes later operations throw from startAsync()
				// after a failed setup.
				service = response == OK ? billing : null;
				listener.onSetupFinished(result("setup", response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding fails, no connection callback will come, so the listener is told right
		// away.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(result("setup", BILLING_UNAVAILABLE));
		}
	}

	/** Loads the owned subscriptions on a background thread; the listener is called on the main thread. */
	public void queryInventoryAsync(final OnInventoryLoadedListener listener) throws BillingException {
		startAsync("queryInventory");
		// Taken on the calling thread, so the background work uses the service present at start
		// even if a disconnect later clears the field.
		final IInAppBillingService billing = service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					Bundle owned = billing.getPurchases(3, context.getPackageName(), "subs", null);
					// An absent RESPONSE_CODE counts as OK. Purchases are read only on OK, and one
					// that fails to parse turns the result into ERROR.
					response = owned.getInt("RESPONSE_CODE", OK);
					ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; response == OK && purchases != null && i < purchases.size(); i++) {
						inventory.addPurchase(new Purchase(purchases.get(i)));
					}
				} catch (RemoteException | JSONException e) {
					response = ERROR;
				}
				final BillingResult result = result("queryInventory", response);
				// Posted to the main looper, so asyncOperation is cleared and the listener runs on
				// the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						asyncOperation = null;
						listener.onInventoryLoaded(result, inventory);
					}
				});
			}
		}).start();
	}

	/** Starts the store's buy screen for the SKU; its result must be passed to handleActivityResult(). */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener)
			throws BillingException {
		startAsync("launchPurchaseFlow");
		int response;
		try {
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "subs", "");
			response = buy.getInt("RESPONSE_CODE", OK);
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Only on this path does the operation stay open: the request code and listener wait
			// for handleActivityResult().
			if (response == OK && buyIntent != null) {
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			response = ERROR;
		}
		asyncOperation = null;
		// An OK answer without a buy intent is reported as ERROR (6), so the listener never sees
		// success here with a null purchase.
		listener.onPurchaseFinished(result("purchase", response == OK ? ERROR : response), null);
	}

	/** Finishes the pending purchase flow; false when the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results arriving when no flow is pending, are left
		// to the caller.
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnPurchaseFinishedListener listener = purchaseListener;
		// State is cleared before the listener runs, so it may start another operation from its
		// callback.
		purchaseListener = null;
		asyncOperation = null;
		// A result other than RESULT_OK gives USER_CANCELED, and RESULT_OK with no data gives
		// ERROR; otherwise the store's RESPONSE_CODE is used, which is OK when absent.
		int response = resultCode != Activity.RESULT_OK ? USER_CANCELED : data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", OK);
		Purchase purchase = null;
		try {
			if (response == OK) {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			}
		} catch (JSONException e) {
			response = ERROR;
		}
		listener.onPurchaseFinished(result("purchase", response), purchase);
		return true;
	}

	/**
	 * Throws instead of queueing: calling launchPurchaseFlow() during an inventory load fails with
	 * "Cannot launchPurchaseFlow while queryInventory runs".
	 */
	private void startAsync(String operation) throws BillingException {
		if (service == null) {
			throw new BillingException("Billing is not set up: cannot " + operation);
		}
		if (asyncOperation != null) {
			throw new BillingException("Cannot " + operation + " while " + asyncOperation + " runs");
		}
		asyncOperation = operation;
	}

	/**
	 * Results are logged under the tag BillingHelper only when debug logging is on.
	 */
	private BillingResult result(String operation, int response) {
		BillingResult result = new BillingResult(response, operation);
		if (debugLogging) {
			Log.d("BillingHelper", result.toString());
		}
		return result;
	}
}
