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
 * loads the owned purchases and runs the purchase flow. One async operation runs at a time; the
 * purchase flow lasts until handleActivityResult() gets its result. The key is kept, no signature
 * is checked.
 */
public class BillingHelper {

	private static final String TAG = "BillingHelper";
	private static final int API_VERSION = 3;
	private static final String TYPE_SUBS = "subs";
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ERROR = 6;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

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
	private boolean setUp;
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

	public void startSetup(final OnSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				finishSetup(listener, checkSupport());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
				setUp = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			finishSetup(listener, new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	private BillingResult checkSupport() {
		if (service == null) {
			return new BillingResult(BILLING_UNAVAILABLE, "No billing service");
		}
		try {
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), TYPE_SUBS);
			if (response != OK) {
				return new BillingResult(response, "Subscriptions not supported");
			}
		} catch (RemoteException e) {
			return new BillingResult(ERROR, "Billing service failed");
		}
		setUp = true;
		return new BillingResult(OK, "Setup successful");
	}

	private void finishSetup(OnSetupFinishedListener listener, BillingResult result) {
		debug("Setup: " + result);
		listener.onSetupFinished(result);
	}

	/** Loads the owned subscriptions on a background thread; the listener is called on the main thread. */
	public void queryInventoryAsync(final OnInventoryLoadedListener listener) throws BillingException {
		startAsync("queryInventory");
		final IInAppBillingService billing = service;
		final String packageName = context.getPackageName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				final BillingResult result = loadPurchases(billing, packageName, inventory);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						asyncOperation = null;
						debug("Inventory: " + result);
						listener.onInventoryLoaded(result, inventory);
					}
				});
			}
		}).start();
	}

	private static BillingResult loadPurchases(IInAppBillingService billing, String packageName,
			Inventory inventory) {
		try {
			Bundle owned = billing.getPurchases(API_VERSION, packageName, TYPE_SUBS, null);
			int response = owned.getInt(RESPONSE_CODE, OK);
			if (response != OK) {
				return new BillingResult(response, "Purchases not available");
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			if (data != null) {
				for (String json : data) {
					Purchase purchase = toPurchase(json);
					if (purchase == null) {
						return new BillingResult(ERROR, "Bad purchase data");
					}
					inventory.addPurchase(purchase);
				}
			}
			return new BillingResult(OK, "Inventory loaded");
		} catch (RemoteException e) {
			return new BillingResult(ERROR, "Billing service failed");
		}
	}

	/** The purchase in the store's JSON, or null when there is none or it can't be read. */
	private static Purchase toPurchase(String json) {
		try {
			return json != null ? new Purchase(json) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Starts the store's buy screen for the SKU; its result must be passed to handleActivityResult(). */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener l)
			throws BillingException {
		startAsync("launchPurchaseFlow");
		BillingResult failure;
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, TYPE_SUBS, "");
			int response = buy.getInt(RESPONSE_CODE, OK);
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			if (response == OK && buyIntent != null) {
				purchaseRequestCode = requestCode;
				purchaseListener = l;
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new BillingResult(response != OK ? response : ERROR, "Cannot buy " + sku);
		} catch (RemoteException e) {
			failure = new BillingResult(ERROR, "Billing service failed");
		} catch (IntentSender.SendIntentException e) {
			failure = new BillingResult(ERROR, "Cannot start the buy screen");
		}
		purchaseListener = null;
		asyncOperation = null;
		debug("Purchase: " + failure);
		l.onPurchaseFinished(failure, null);
	}

	/** Finishes the pending purchase flow; false when the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		asyncOperation = null;
		int response = resultCode != Activity.RESULT_OK ? USER_CANCELED
				: data == null ? ERROR : data.getIntExtra(RESPONSE_CODE, OK);
		Purchase purchase = response == OK ? toPurchase(data.getStringExtra("INAPP_PURCHASE_DATA")) : null;
		if (purchase == null && response == OK) {
			response = ERROR;
		}
		BillingResult result = new BillingResult(response, response == OK ? "Purchase successful" : "Purchase failed");
		debug("Purchase: " + result);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	private void startAsync(String operation) throws BillingException {
		if (!setUp) {
			throw new BillingException("Billing is not set up: cannot " + operation);
		}
		if (asyncOperation != null) {
			throw new BillingException("Cannot " + operation + " while " + asyncOperation + " runs");
		}
		asyncOperation = operation;
	}

	private void debug(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}
}
