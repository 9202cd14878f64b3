package com.renvato.liga1.advertising;

/** Hears about the interstitials of AdManager; network is "facebook" or "admob". */
public interface AdManagerListener {

	void onInterstitialLoaded(String network);

	void onInterstitialFailed(String network);

	void onInterstitialShown();
}
