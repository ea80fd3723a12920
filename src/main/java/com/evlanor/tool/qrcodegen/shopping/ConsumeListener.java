/*
 * On a successful consume (response code 0, OK), posts message 103 to the main thread, where the
 * purchase tracker learns the purchase was consumed. Failures are ignored.
 */
package com.evlanor.tool.qrcodegen.shopping;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeListener implements ConsumeResponseListener {
    final ShoppingActivity activity;
    ConsumeListener(ShoppingActivity ac) {
        activity = ac;
    }
    @Override public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == 0) {
            activity.mainHandler.sendEmptyMessage(103);
        }
    }
}
