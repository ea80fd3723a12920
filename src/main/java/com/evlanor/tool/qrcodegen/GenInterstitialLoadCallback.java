/*
 * Stores a newly loaded interstitial on GenActivity and attaches the full-screen callback passed
 * in. Attaching it before the ad can be shown means a later dismissal runs that callback. A failed
 * load leaves interstitialAd unchanged.
 */
package com.evlanor.tool.qrcodegen;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class GenInterstitialLoadCallback extends InterstitialAdLoadCallback {
	final GenActivity activity;
	final FullScreenContentCallback callback;

	GenInterstitialLoadCallback(GenActivity activity, FullScreenContentCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onAdLoaded(InterstitialAd interstitialAd) {
		activity.interstitialAd = interstitialAd;
		activity.interstitialAd.setFullScreenContentCallback(callback);
	}

	@Override
	public void onAdFailedToLoad(LoadAdError loadAdError) {
		super.onAdFailedToLoad(loadAdError);
	}
}
