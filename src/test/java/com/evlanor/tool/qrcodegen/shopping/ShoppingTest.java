/*
 * Checks the shop screen against a billing stub that the test fills and drives. The test adds a
 * product, opens the activity and settles its loopers so the stub's callbacks and the list layout
 * both run. It then delivers purchases to the stub's last listener and checks the VIP state, the
 * consumed tokens and the toasts. The stub keeps its products, purchases and recorded calls in
 * static lists, so each test starts from an empty stub because of the reset after every test.
 */
package com.evlanor.tool.qrcodegen.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.VipManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.evlanor.tool.qrcodegen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** ShoppingActivity lists billing's products and turns a completed purchase into a plan. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    @After
    public void plainBilling() {
        // The billing lists are static, so without this reset a product added in one test would
        // still be listed in the next, and the empty-message test would then see a row.
        BillingClient.reset();
    }

    /** Runs the billing worker thread and the main looper (with a frame for the list's layout). */
    private static void settle() {
        // Two passes give work that a worker posts to the main looper, and work the main looper
        // hands back, each a turn to run.
        for (int i = 0; i < 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only live loopers other than the main one are drained here, because the main
                // looper is advanced by time below.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
            // Advancing the clock by 100 ms runs delayed posts and a frame, so the list lays out
            // and the row at position 0 exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static ShoppingActivity open() {
        // setup() takes the activity through create, start, resume and visible, so it connects to
        // billing before settle() runs.
        ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        settle();
        return shop;
    }

    private static void deliver(int state) {
        // The purchase goes to the listener of the client built last, as a finished flow for
        // product vip.weeks.04 with token "token-4".
        BillingClient.deliverPurchases(Collections.singletonList(new Purchase(Collections.singletonList("vip.weeks.04"), state, "token-4")));
        settle();
    }

    @Test
    public void purchaseActivatesThePlanAndIsConsumed() {
        // The row below must show "VIP 4 weeks", so the parenthesised app name is dropped from the
        // title.
        BillingClient.products.add(new ProductDetails("vip.weeks.04", "VIP 4 weeks (QR Code Generator)"));
        ShoppingActivity shop = open();
        RecyclerView list = shop.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.empty).getVisibility());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("VIP 4 weeks", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.performClick();
        assertEquals("vip.weeks.04", BillingClient.launchedFlows.get(0).getProductId());

        // While the purchase is pending, another tap is refused.
        deliver(Purchase.PurchaseState.PENDING);
        row.performClick();
        assertEquals(shop.getString(R.string.toast_purchase_processing), ShadowToast.getTextOfLatestToast());
        // A pending purchase grants no plan.
        assertFalse(new VipManager(shop).isVipActive());

        // Completed: a 4-week premium plan, the purchase consumed, the row marked; a new tap is refused.
        deliver(Purchase.PurchaseState.PURCHASED);
        VipManager vip = new VipManager(shop);
        assertTrue(vip.isPremium());
        // Four weeks is 28 × 86400 = 2,419,200 seconds from now, and VIP end is compared in
        // seconds with 5 seconds of slack.
        assertEquals(28 * 86400, vip.getVipEnd() - System.currentTimeMillis() / 1000, 5);
        assertEquals(Collections.singletonList("token-4"), BillingClient.consumedTokens);
        // The row is fetched again because the list rebinds after the purchase and may give
        // position 0 another view.
        row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.current).getVisibility());
        row.performClick();
        assertEquals(shop.getString(R.string.toast_is_already_vip), ShadowToast.getTextOfLatestToast());
        // The count is still one, so the refused taps launched no new flow.
        assertEquals(1, BillingClient.launchedFlows.size());
    }

    @Test
    public void plainBillingShowsTheEmptyMessage() {
        // No product was added, so billing answers with an empty list.
        ShoppingActivity shop = open();
        TextView empty = shop.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(shop.getString(R.string.st_no_code_available), empty.getText().toString());
        assertEquals(View.GONE, shop.findViewById(R.id.list).getVisibility());
        assertFalse(new VipManager(shop).isVipActive());
    }
}
