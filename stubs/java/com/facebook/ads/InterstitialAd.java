// Stand-in for Facebook Audience Network's InterstitialAd, which is not served here: every request
// loads and showing only logs.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		// The load is reported later on the main thread and never fails, so onError is never
		// called, unlike the real ad, which reports failed requests through it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded(InterstitialAd.this);
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		Log.i("InterstitialAd", "Showing interstitial " + placementId);
		loaded = false;
		if (listener != null) {
			listener.onInterstitialDisplayed(this);
		}
		return true;
	}

	@Override
	public void destroy() {
		listener = null;
		loaded = false;
	}
}
