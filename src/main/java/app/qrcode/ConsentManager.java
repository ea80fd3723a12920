/*
 * Gives the app one shared ConsentInformation from the User Messaging Platform, which is created
 * on the first getInstance call. requestConsentForm first refreshes consent information and then,
 * on success, loads and shows the consent form if one is needed. The update-failure path and the
 * form-dismissal path both end in the same ConsentCallback.onConsentResult, which receives
 * whatever FormError the platform passed. canRequestAds and isConsentRequired read the shared
 * consent state, so their answers depend on an earlier update having completed.
 */
package app.qrcode;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Manager class for handling user consent
 */
public class ConsentManager {
    /**
     * Created by the first getInstance call, and that call's Context is the one kept; later calls
     * return the same object and ignore their argument.
     */
    private static ConsentManager instance;
    private final ConsentInformation consentInfo;

    private ConsentManager(Context context) {
        consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * Check if consent allows ads to be requested
     */
    public boolean canRequestAds() {
        return consentInfo.canRequestAds();
    }

    /**
     * Request consent information and show form if needed
     */
    public void requestConsentForm(Activity activity, ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Success runs showFormIfRequired, which can show a form; failure skips the form and hands
        // the error straight to the callback.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> showFormIfRequired(activity, callback),
                formError -> dispatchResult(callback, formError)
        );
    }

    /**
     * Show consent form if required
     */
    private static void showFormIfRequired(Activity activity, ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> dispatchFormResult(callback, formError));
    }

    /**
     * Check if consent is required
     */
    public boolean isConsentRequired() {
        // Reads the privacy-options requirement status, not the consent status, so it tells
        // whether a privacy-options entry point is needed.
        return consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Show privacy options form
     */
    public void showPrivacyForm(Activity activity, com.google.android.ump.ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    /**
     * Dispatch consent result to callback
     */
    private static void dispatchResult(ConsentCallback callback, FormError formError) {
        callback.onConsentResult(formError);
    }

    /**
     * Dispatch form result to callback
     */
    private static void dispatchFormResult(ConsentCallback callback, FormError formError) {
        callback.onConsentResult(formError);
    }
}
