package app.qrcode;

import android.app.Activity;
import android.content.Context;

import r5.j_2;
import r5.k_2;

/**
 * Manager class for handling user consent
 */
public class ConsentManager {
    /**
     * Lazy singleton. Only the first call's context is used; later calls get the same instance
     * whatever context they pass.
     */
    private static ConsentManager instance;
    private final r5.h_2 consentInfo;

    private ConsentManager(Context context) {
        consentInfo = r5.n_2.a(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * Check if consent form is available for use
     */
    public boolean isFormAvailable() {
        return consentInfo.c();
    }

    /**
     * Request consent information and show form if needed
     */
    public void requestConsentForm(Activity activity, ConsentCallback callback) {
        j_2 params = new r5.i_2()
                .b(false)
                .a();

        // Both outcomes reach the same callback. Success shows the form, and a failure dispatches
        // its error directly.
        consentInfo.a(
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
        r5.n_2.b(activity, formError -> dispatchFormResult(callback, formError));
    }

    /**
     * Check if consent is required
     */
    public boolean isConsentRequired() {
        // Unlike SettingsFragment.isConsentRequired, exceptions here reach the caller.
        return consentInfo.b() == r5.g_2.REQUIRED;
    }

    /**
     * Show privacy options form
     */
    public void showPrivacyForm(Activity activity, r5.c_2 listener) {
        r5.n_2.c(activity, listener);
    }

    /**
     * Dispatch consent result to callback
     */
    private static void dispatchResult(ConsentCallback callback, k_2 formError) {
        callback.onConsentResult(formError);
    }

    /**
     * Dispatch form result to callback
     */
    private static void dispatchFormResult(ConsentCallback callback, k_2 formError) {
        callback.onConsentResult(formError);
    }
}
