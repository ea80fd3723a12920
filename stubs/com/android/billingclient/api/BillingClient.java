// Stand-in for the real Play Billing SDK (not the vendor code): only what the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers unpaid: the connection succeeds, no products, no owned purchases. Only a test's own
 * call fills {@link #products} or {@link #ownedPurchases} or delivers a purchase.
 * Callbacks run at once on the calling thread.
 */
public final class BillingClient {
    /** Test hook: the product details billing knows (returned when asked for by id). */
    public static final List<ProductDetails> products = new ArrayList<>();
    /** Test hook: the purchases the user owns (returned by queryPurchasesAsync until consumed). */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Test hook: the purchase tokens consumed, oldest first. */
    public static final List<String> consumedTokens = new ArrayList<>();
    /** Test hook: the product of every launched billing flow, oldest first. */
    public static final List<ProductDetails> launchedFlows = new ArrayList<>();
    /** The listener of the client built last. */
    private static PurchasesUpdatedListener lastListener;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: empties every list above. */
    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
        consumedTokens.clear();
        launchedFlows.clear();
        lastListener = null;
    }

    /** Test hook: delivers a finished purchase flow (response OK) to the last built client's listener. */
    public static void deliverPurchases(List<Purchase> purchases) {
        lastListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (ProductType.INAPP.equals(params.productType)) owned.addAll(ownedPurchases);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            consumedTokens.add(params.purchaseToken);
            ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (ProductDetails d : products) {
                for (QueryProductDetailsParams.Product p : params.productList) {
                    if (p.productId.equals(d.getProductId())) found.add(d);
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                launchedFlows.add(p.productDetails);
            }
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            lastListener = listener;
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}
