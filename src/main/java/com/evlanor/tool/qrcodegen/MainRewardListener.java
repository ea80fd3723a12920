/*
 * When the user earns a reward, credits the daily gift and then starts loading the next rewarded
 * ad. The used ad was already cleared when it was shown.
 */
package com.evlanor.tool.qrcodegen;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class MainRewardListener implements OnUserEarnedRewardListener {

	final MainActivity activity;

	MainRewardListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserEarnedReward(RewardItem rewardItem) {
		activity.collectDailyGift();
		activity.loadRewardedAd();
	}
}
