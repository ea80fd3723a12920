package app.qrcode;

import r5.k_2;

/**
 * Callback interface for consent management
 */
public interface ConsentCallback {
    /**
     * Receives the error, if any, from either the consent request or the consent form.
     */
    void onConsentResult(k_2 error);
}
