/*
 * Starts MainActivity with static switches set on the ad, billing and analytics classes, then
 * checks what VipManager reports afterwards. The gift path opens a locked colour, taps "watch ad"
 * in the gift dialog, and checks for one day of non-premium VIP, a toast and an analytics event.
 * The restore path seeds an owned purchase before start, then checks for fourteen days of premium
 * VIP and the consumed token. The @After hook clears these static switches and records, since they
 * would otherwise leak into the next test.
 */
package com.evlanor.tool.qrcodegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.VipManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The daily gift and restored purchases grant VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @After
    public void plainStandIns() {
        RewardedAd.fill = false;
        BillingClient.reset();
        FirebaseAnalytics.events.clear();
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StyleTest.settle();
        return main;
    }

    private static long secondsLeft(MainActivity main) {
        // The VIP end is in seconds since the epoch, so the current milliseconds are divided by
        // 1000; one day of VIP leaves about 86400.
        return new VipManager(main).getVipEnd() - System.currentTimeMillis() / 1000;
    }

    /** Picks the first locked colour (basic tab, #6A1B9A), taps "watch ad" in the gift dialog it opens. */
    private static void watchGiftAd(MainActivity main) {
        main.findViewById(R.id.color_btn).performClick();
        StyleTest.settle();
        DialogFragment colors = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Color");
        RecyclerView list = (RecyclerView) colors.getChildFragmentManager().findFragmentByTag("f0").requireView();
        // Position 4 of the first tab's list is the first locked colour, so tapping it opens the
        // gift dialog.
        list.getLayoutManager().findViewByPosition(4).performClick();
        StyleTest.settle();
        DialogFragment gift = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("gift");
        gift.requireView().findViewById(R.id.watch_ad_btn).performClick();
        StyleTest.settle();
    }

    @Test
    public void dailyGiftGivesOneDayOfVip() {
        // The plain ad stand-in loads nothing: "watch ad" does nothing.
        MainActivity main = start();
        watchGiftAd(main);
        assertFalse(new VipManager(main).isVipActive());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.vip_indicator).getVisibility());

        // A rewarded ad loaded by the test: watching it gives one day of (non-premium) VIP.
        RewardedAd.fill = true;
        main = start();
        // Up to 100 settle rounds, stopping as soon as MainActivity holds a loaded ad.
        for (int i = 0; i < 100 && main.rewardedAd == null; i++) StyleTest.settle();   // ads start on their own thread
        watchGiftAd(main);
        assertNotNull(main.rewardedAd);   // the ad reloaded after the reward is kept for the next gift
        VipManager vip = new VipManager(main);
        assertTrue(vip.isVipActive());
        assertFalse(vip.isPremium());
        // The delta of 5 seconds allows for the time that passes between the grant and this check.
        assertEquals(86400, secondsLeft(main), 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.vip_indicator).getVisibility());
        assertEquals(main.getString(R.string.toast_gift_collected), ShadowToast.getTextOfLatestToast());
        // Each logged event is a pair whose first element is its name, and the last one logged
        // must be the gift event.
        assertEquals("collect_daily_gift", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).first);
    }

    @Test
    public void ownedPurchaseIsRestoredAtStart() {
        // The owned purchase is seeded before start, so it is found during start-up; this product
        // must give fourteen days of premium VIP.
        BillingClient.ownedPurchases.add(new Purchase(Collections.singletonList("vip.weeks.02"), Purchase.PurchaseState.PURCHASED, "owned-token"));
        MainActivity main = start();
        assertTrue(new VipManager(main).isPremium());
        assertEquals(14 * 86400, secondsLeft(main), 5);
        // Exactly one token is consumed, and it is the restored purchase's.
        assertEquals(Collections.singletonList("owned-token"), BillingClient.consumedTokens);
        assertEquals(View.VISIBLE, main.findViewById(R.id.vip_indicator).getVisibility());
    }
}
