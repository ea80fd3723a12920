/*
 * Handles purchase updates from the BillingClient. On OK each purchase goes to processPurchase and
 * the retry count resets, and a user cancel (code 1) is ignored. A service disconnect schedules a
 * reconnect, and other codes do nothing.
 */
package com.evlanor.tool.qrcodegen.shopping;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class PurchaseQueryListener implements PurchasesUpdatedListener {
    final ShoppingActivity activity;
    PurchaseQueryListener(ShoppingActivity ac) {
        activity = ac;
    }
    @Override public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == 0) {
            // A null list with OK does nothing, and retryCount is not reset either.
            if (purchases != null) {
                activity.retryCount = 0;
                for (Purchase purchase : (List<Purchase>) purchases) {
                    activity.processPurchase(purchase, true);
                }
            }
        } else if (billingResult.getResponseCode() != 1) {
            // Service disconnected: reconnect, at most five attempts
            if (billingResult.getResponseCode() == -1) {
                activity.retryCount++;
                // Uses the same cap as the setup listener and shares its retryCount, so no
                // reconnect is posted once the count reaches 5.
                if (activity.isActive && activity.retryCount < 5) {
                    activity.workerHandler.sendEmptyMessage(201);
                }
            }
        }
    }
}
