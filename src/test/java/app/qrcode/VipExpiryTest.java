package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VipExpiryTest {

    /** Moves the stored plan so that it ended {@code endedAgo} seconds ago (marker untouched). */
    private static void endPlan(SharedPreferences prefs, long endedAgo) {
        long now = System.currentTimeMillis() / 1000;
        prefs.edit().putLong("qrcodegenmgr.vipstart", now - 30 * 86400L)
                .putLong("qrcodegenmgr.paidtime", now - 30 * 86400L + 60)
                .putLong("qrcodegenmgr.vipend", now - endedAgo).commit();
    }

    @Test
    public void planCountsUntilItsEndAndIsClearedADayLater() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("qrcodegenmgr", Context.MODE_PRIVATE);
        File marker = new File(context.getFilesDir(), ".vip.2.3");

        // A fresh manager has no plan; preferences alone (no marker) grant nothing.
        assertFalse(new VipManager(context).isVipActive());
        prefs.edit().putInt("qrcodegenmgr.accounttype", 2).putInt("qrcodegenmgr.paidtype", 3)
                .putLong("qrcodegenmgr.paidtime", 100).putLong("qrcodegenmgr.vipstart", 0)
                .putLong("qrcodegenmgr.vipend", Long.MAX_VALUE).commit();
        assertFalse(new VipManager(context).isPremium());

        // A 4-week plan counts for 28 days.
        new VipManager(context).activatePlan(2, 3);
        VipManager vip = new VipManager(context);
        assertTrue(vip.isVipActive());
        assertTrue(vip.isPremium());
        assertEquals(28 * 86400L, vip.getVipEnd() - System.currentTimeMillis() / 1000, 5);

        // Ended an hour ago: no longer counts, but the data stays for a day.
        endPlan(prefs, 3600);
        vip = new VipManager(context);
        assertFalse(vip.isVipActive());
        assertFalse(vip.isPremium());
        assertEquals(2, prefs.getInt("qrcodegenmgr.accounttype", 0));
        assertTrue(marker.exists());

        // Ended more than a day ago: the stored plan and its marker are cleared.
        endPlan(prefs, 86400 + 60);
        new VipManager(context);
        assertEquals(0, prefs.getInt("qrcodegenmgr.accounttype", -1));
        assertEquals(Long.MIN_VALUE, prefs.getLong("qrcodegenmgr.vipend", 0));
        assertFalse(marker.exists());
    }
}
