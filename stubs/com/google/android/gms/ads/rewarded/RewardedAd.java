// Stand-in for the real AdMob SDK (not the vendor code): only what the app calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Loads only while a test has set {@link #fill}; show() shows, rewards and dismisses at once. */
public abstract class RewardedAd {
    /** Test hook: when true, load() delivers an ad; otherwise it fails with no fill. */
    public static boolean fill;

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        if (fill) {
            loadCallback.onAdLoaded(new RewardedAd() {});
        } else {
            loadCallback.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback c = callback;
        if (c != null) c.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem() {});
        if (c != null) c.onAdDismissedFullScreenContent();
    }
}
