/*
 * Forwards the product details result to the main thread. On OK the details list travels in
 * message 101, and any other response code posts 104 for the empty state.
 */
package com.evlanor.tool.qrcodegen.shopping;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class ProductQueryListener implements ProductDetailsResponseListener {
    final ShoppingActivity activity;
    ProductQueryListener(ShoppingActivity ac) {
        activity = ac;
    }
    @Override public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        if (billingResult.getResponseCode() == 0) {
            activity.mainHandler.sendMessage(activity.mainHandler.obtainMessage(101, productDetailsList));
        } else {
            activity.mainHandler.sendEmptyMessage(104);
        }
    }
}
