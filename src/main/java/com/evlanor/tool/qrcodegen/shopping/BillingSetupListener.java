/*
 * Reacts to BillingClient connection events for ShoppingActivity. A successful setup resets the
 * retry count and starts the purchase and product queries, while a disconnect asks the worker
 * thread to reconnect.
 */
package com.evlanor.tool.qrcodegen.shopping;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {
    final ShoppingActivity activity;
    BillingSetupListener(ShoppingActivity ac) {
        activity = ac;
    }
    @Override public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            activity.retryCount = 0;
            activity.queryInAppPurchases();
            activity.queryProductDetails();
        }
    }
    @Override public void onBillingServiceDisconnected() {
        activity.retryCount++;
        // No reconnect is posted once retryCount reaches 5; after four reconnects since the last
        // reset, the fifth disconnect leaves the client unconnected.
        if (activity.isActive && activity.retryCount < 5) {
            activity.workerHandler.sendEmptyMessage(201);
        }
    }
}
