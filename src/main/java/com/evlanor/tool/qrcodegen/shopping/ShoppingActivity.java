/*
 * Shows in-app products and runs the Google Play Billing purchase flow. onCreate builds the two
 * handlers, the views and the BillingClient, and a 201 message on the worker thread then starts
 * the connection. The setup listener then queries existing purchases and product details. Results
 * come back through listeners that post codes to the main-thread handler, which updates the list.
 * Listeners and handlers share isActive, retryCount and the handlers through package-private
 * fields.
 */
package com.evlanor.tool.qrcodegen.shopping;

import app.qrcode.QrCodeHelper;
import app.qrcode.VipManager;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evlanor.tool.qrcodegen.R;

import billing.ProductAdapter;
import billing.ProductItem;
import billing.ProductSelectListener;
import billing.PurchaseHandler;

import java.util.ArrayList;
import java.util.List;

public class ShoppingActivity extends AppCompatActivity implements ProductSelectListener {

    private BillingClient billingClient;
    private List productDetailsList;
    /**
     * Holds the products of a purchase still in the pending state, and onProductSelected refuses
     * new purchases while it is non-empty. It is reset to null when a purchased state is seen or
     * purchases are re-queried.
     */
    private List pendingPurchases = null;
    private ProductAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private VipManager vipManager;

    PurchaseHandler purchaseTracker;
    WorkerHandler workerHandler;
    MainThreadHandler mainHandler;
    private HandlerThread workerThread;
    /**
     * Set in onCreate just before the billing client is created and cleared in onDestroy; both
     * handlers drop messages while it is false.
     */
    boolean isActive = false;
    /**
     * Counts reconnect attempts since the last successful setup or OK purchase update; listeners
     * stop posting reconnects at 5.
     */
    int retryCount = 0;
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchaseQueryListener(this);

    @Override public void onProductSelected(ProductItem product) {
        // Two guards come before buying: an already premium user, or a purchase still pending,
        // only gets a toast.
        if (vipManager.isPremium()) {
            QrCodeHelper.showToast(this, getString(R.string.toast_is_already_vip), Toast.LENGTH_LONG);
            return;
        }
        if (pendingPurchases != null && pendingPurchases.size() > 0) {
            QrCodeHelper.showToast(this, getString(R.string.toast_purchase_processing), Toast.LENGTH_LONG);
            return;
        }
        // The flow is launched for exactly the one selected product, using the ProductDetails
        // stored in the item by showProductList.
        List productDetailsParamsList = new ArrayList();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.details).build());
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // The outcome arrives later in purchasesUpdatedListener; the returned BillingResult is not
        // used.
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vipManager = new VipManager(this);
        purchaseTracker = new PurchaseHandler(this, vipManager);
        setContentView(R.layout.shopping_activity);
        // Order matters here. The handlers must exist before createBillingClient posts to
        // workerHandler, and the adapter before any product message arrives. isActive must be true
        // first, or WorkerHandler would drop the 201 connect message.
        setupHandlers();
        setupToolbar();
        setupViews();
        isActive = true;
        createBillingClient();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clearing isActive makes both handlers ignore messages still queued, and quitting the
        // looper ends the worker thread.
        isActive = false;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if (workerThread != null) {
            workerThread.getLooper().quit();
            workerThread = null;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Purchase updates go to PurchaseQueryListener, and pending purchases are allowed for one-time
     * products. The connection itself starts on the worker thread via message 201.
     */
    private void createBillingClient() {
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        workerHandler.sendEmptyMessage(201);
    }

    private void handlePurchase(List purchases) {
        // Cleared first, so a pending state survives only if this query still reports one; these
        // purchases go in with false, unlike purchase updates.
        pendingPurchases = null;
        for (Purchase purchase : (List<Purchase>) purchases) {
            processPurchase(purchase, false);
        }
    }

    final void processPurchase(Purchase purchase, boolean processing) {
        // 1 = purchased, 2 = pending
        if (purchase.getPurchaseState() == 1) {
            pendingPurchases = null;
            // Granted before consuming. The list refresh (102) follows on the main thread, and so
            // does the tracker's consumed callback (103) once consume succeeds.
            purchaseTracker.processPurchase(purchase.getProducts());
            mainHandler.sendEmptyMessage(102);
            ConsumeParams consumeParams = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            ConsumeResponseListener listener = new ConsumeListener(this);
            // Consuming by purchase token completes the one-time product so it can be bought
            // again.
            billingClient.consumeAsync(consumeParams, listener);
        } else if (purchase.getPurchaseState() == 2) {
            // A pending purchase records its product IDs, which blocks onProductSelected; other
            // states leave everything as is.
            pendingPurchases = purchase.getProducts();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24);
            actionBar.setTitle(R.string.activity_label_shopping);
        }
    }

    private void setupViews() {
        emptyView = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductAdapter(this, vipManager, this);
        // This is the same product id update that refreshList repeats after each purchase.
        adapter.setProductId(vipManager.getProductId());
        recyclerView.setAdapter(adapter);
        // Starts with the loading text until product details arrive.
        updateViewState(false, getString(R.string.loading));
    }

    private void setupHandlers() {
        mainHandler = new MainThreadHandler(this, Looper.getMainLooper());
        workerThread = new HandlerThread("Worker");
        workerThread.start();
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
    }

    void queryInAppPurchases() {
        QueryPurchasesParams subsQueryParams = QueryPurchasesParams
                .newBuilder()
                .setProductType("inapp")
                .build();
        PurchasesResponseListener listener = (res, purchases) -> {
            // Non-OK results are dropped, leaving pendingPurchases untouched.
            if (res.getResponseCode() == 0) {
                handlePurchase(purchases);
            }
        };
        billingClient.queryPurchasesAsync(subsQueryParams, listener);
    }

    void queryProductDetails() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams
                        .newBuilder()
                        .setProductList(purchaseTracker.getProductList())
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductQueryListener(this));
    }
    void refreshList() {
        // Re-reads the product id from VipManager before redrawing the adapter.
        adapter.setProductId(vipManager.getProductId());
        adapter.refresh();
    }

    private void updateViewState(boolean hasProducts, String text) {
        // Exactly one of the empty text and the list is visible; text is only used when
        // hasProducts is false.
        if (hasProducts) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setText(text);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    void showEmptyState() {
        // Also used when the query succeeds but returns no products.
        updateViewState(false, getString(R.string.st_no_code_available));
    }

    void showProductList(List details) {
        productDetailsList = details;
        List list = new ArrayList();
        for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
            String productTitle = productDetails.getTitle();
            // Keep only the part of the title before " ("
            int parenIndex = productTitle.indexOf(" (");
            // parenIndex > 0 skips titles without " (" (-1) and titles starting with it. For
            // example, "Pro Pack (QR Generator)" has " (" at 8, giving "Pro Pack".
            if (parenIndex > 0 && parenIndex < productTitle.length()) {
                productTitle = productTitle.substring(0, parenIndex);
            }
            list.add(new ProductItem(productTitle, productDetails));
        }
        adapter.setItems(list);
        // An empty details list falls back to the no-code text rather than a blank list.
        if (list.size() == 0) {
            showEmptyState();
        } else {
            updateViewState(true, null);
        }
    }

    void startBillingConnection() {
        // Called on the worker thread. Each attempt gets a new BillingSetupListener, which may
        // post 201 again on disconnect.
        billingClient.startConnection(new BillingSetupListener(this));
    }

}
