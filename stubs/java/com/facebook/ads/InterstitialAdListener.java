// Stand-in for Facebook Audience Network's InterstitialAdListener, which is not served here.
package com.facebook.ads;

public interface InterstitialAdListener {

	void onAdLoaded(Ad ad);

	void onError(Ad ad, AdError error);

	void onInterstitialDisplayed(Ad ad);
}
