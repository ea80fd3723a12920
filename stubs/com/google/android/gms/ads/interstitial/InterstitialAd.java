// Stand-in for the real AdMob SDK (not the vendor code): only what the app calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** Loads only while a test has set {@link #fill}; show() shows and dismisses at once. */
public abstract class InterstitialAd {
    /** Test hook: when true, load() delivers an ad; otherwise it fails with no fill. */
    public static boolean fill;
    /** Test hook: how many times an interstitial was shown. */
    public static int shown;

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        if (fill) {
            loadCallback.onAdLoaded(new InterstitialAd() {});
        } else {
            loadCallback.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        shown++;
        FullScreenContentCallback c = callback;
        if (c != null) c.onAdShowedFullScreenContent();
        if (c != null) c.onAdDismissedFullScreenContent();
    }
}
