package com.evlanor.tool.qrcodegen;

import com.google.android.gms.ads.FullScreenContentCallback;

class MainAdDismissCallback extends FullScreenContentCallback {

	final MainActivity activity;

	MainAdDismissCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdDismissedFullScreenContent() {
	}

	@Override
	public void onAdShowedFullScreenContent() {
		// Only clears the used ad, before MainRewardListener reloads after a reward, so the next ad
		// stays when it loads while this one is shown.
		activity.rewardedAd = null;
	}
}
