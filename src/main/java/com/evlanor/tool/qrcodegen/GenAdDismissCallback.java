/*
 * When an interstitial is closed, clears GenActivity's reference to it and starts loading the next
 * one. As a result, a shown ad is never kept for reuse.
 */
package com.evlanor.tool.qrcodegen;

import com.google.android.gms.ads.FullScreenContentCallback;

class GenAdDismissCallback extends FullScreenContentCallback {
	final GenActivity activity;

	GenAdDismissCallback(GenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		activity.interstitialAd = null;
		activity.loadInterstitial();
	}

	@Override
	public void onAdShowedFullScreenContent() {
	}
}
