/*
 * Forwards each broadcast it receives to the listener, whatever the intent holds; which broadcasts
 * arrive depends on the filter it is registered with.
 */
package com.renvato.liga1.util.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes the store's "purchases updated" broadcast on to a listener. */
public class PurchaseReceiver extends BroadcastReceiver {

	public interface Listener {
		void onPurchasesUpdated();
	}

	private final Listener listener;

	public PurchaseReceiver(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.onPurchasesUpdated();
	}
}
