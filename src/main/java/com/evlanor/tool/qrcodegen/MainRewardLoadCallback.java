package com.evlanor.tool.qrcodegen;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class MainRewardLoadCallback extends RewardedAdLoadCallback {

	final MainActivity activity;
	final FullScreenContentCallback callback;

	MainRewardLoadCallback(MainActivity activity, FullScreenContentCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onAdLoaded(RewardedAd rewardedAd) {
		// The full-screen callback is attached before the ad can be shown, so showing clears
		// rewardedAd. A failed load leaves it unchanged.
		activity.rewardedAd = rewardedAd;
		activity.rewardedAd.setFullScreenContentCallback(callback);
	}
}
