package com.renvato.liga1.advertising;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitials of two networks, "facebook" and "admob"; a network takes part once its id is set.
 * resume() loads what is not loaded, showInterstitial() shows a loaded one.
 */
public class AdManager {

	private AdManagerListener listener;
	private Activity activity;
	private com.facebook.ads.InterstitialAd facebookAd;
	private InterstitialAd adMobAd;

	public AdManager(AdManagerListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	public void setFacebookPlacementId(String placementId) {
		if (facebookAd != null) {
			facebookAd.destroy();
		}
		facebookAd = new com.facebook.ads.InterstitialAd(activity, placementId);
		facebookAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				listener.onInterstitialLoaded("facebook");
			}

			@Override
			public void onError(Ad ad, AdError error) {
				listener.onInterstitialFailed("facebook");
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}
		});
	}

	public void setAdMobAdUnitId(String adUnitId) {
		adMobAd = new InterstitialAd(activity);
		adMobAd.setAdUnitId(adUnitId);
		adMobAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				listener.onInterstitialLoaded("admob");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				listener.onInterstitialFailed("admob");
			}
		});
	}

	public int getNetworkCount() {
		return (facebookAd != null ? 1 : 0) + (adMobAd != null ? 1 : 0);
	}

	/** Keeps the listener and activity, then loads every configured interstitial that is not loaded. */
	public void resume(AdManagerListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
		if (facebookAd != null && !facebookAd.isAdLoaded()) {
			facebookAd.loadAd();
		}
		if (adMobAd != null && !adMobAd.isLoaded()) {
			adMobAd.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		}
	}

	/** Shows a loaded interstitial of the network ("" = any, facebook first); true if one was shown. */
	public boolean showInterstitial(String network) {
		boolean any = network.isEmpty();
		boolean shown = false;
		if ((any || network.equals("facebook")) && facebookAd != null && facebookAd.isAdLoaded()) {
			shown = facebookAd.show();
		} else if ((any || network.equals("admob")) && adMobAd != null && adMobAd.isLoaded()) {
			adMobAd.show();
			shown = true;
		}
		if (shown) {
			listener.onInterstitialShown();
		}
		return shown;
	}

	/** Neither network has a pause call of its own. */
	public void pause() {
	}

	public void destroy() {
		if (facebookAd != null) {
			facebookAd.destroy();
			facebookAd = null;
		}
		adMobAd = null;
	}
}
