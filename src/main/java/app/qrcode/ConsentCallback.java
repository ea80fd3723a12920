package app.qrcode;

import com.google.android.ump.FormError;

/**
 * Callback interface for consent management
 */
public interface ConsentCallback {
    /**
     * Receives the error, if any, from either the consent request or the consent form.
     */
    void onConsentResult(FormError error);
}
