// Stand-in for the real AdMob SDK (not the vendor code): only what the app calls.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    /** The only error the stand-in gives: nothing to show. */
    public static LoadAdError noFill() {
        return new LoadAdError();
    }

    private LoadAdError() {
    }
}
