// Stand-in for the real Google UMP SDK (not the vendor code): only what the app calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Consent state comes from the public static fields; forms are dismissed at once with no error. */
public final class UserMessagingPlatform {
    /** Test hook: what ConsentInformation.canRequestAds() answers. */
    public static boolean canRequestAds = true;
    /** Test hook: what ConsentInformation.isConsentFormAvailable() answers. */
    public static boolean consentFormAvailable = false;
    /** Test hook: what ConsentInformation.getPrivacyOptionsRequirementStatus() answers. */
    public static ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus =
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    /** Test hook: how many times the privacy options form was shown. */
    public static int privacyOptionsFormShown;

    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            return canRequestAds;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return consentFormAvailable;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyOptionsRequirementStatus;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        privacyOptionsFormShown++;
        listener.onConsentFormDismissed(null);
    }
}
