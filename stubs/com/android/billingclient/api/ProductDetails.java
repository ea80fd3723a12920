// Stand-in for the real Play Billing SDK (not the vendor code): only what the app calls.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String title;

    /** Test hook: only a test makes products. */
    public ProductDetails(String productId, String title) {
        this.productId = productId;
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }
}
