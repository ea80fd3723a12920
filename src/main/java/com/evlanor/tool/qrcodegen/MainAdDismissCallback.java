package com.evlanor.tool.qrcodegen;

import com.google.android.gms.ads.FullScreenContentCallback;

class MainAdDismissCallback extends FullScreenContentCallback {

	final MainActivity activity;

	MainAdDismissCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		// Only clears the used ad; the reload happens in MainRewardListener after a reward.
		activity.rewardedAd = null;
	}

	@Override
	public void onAdShowedFullScreenContent() {
	}
}
