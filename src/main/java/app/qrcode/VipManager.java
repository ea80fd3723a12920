/*
 * Keeps a locally stored plan state in the "qrcodegenmgr" SharedPreferences: account type, plan
 * type, purchase time and the start and end of the paid window, all in epoch seconds. activatePlan
 * writes these and creates a marker file whose modification time equals the purchase time. The
 * constructor loads the stored values and, through isCacheValid, drops accountType to 0 in memory
 * when the window or marker file doesn't match. isVipActive and isPremium then answer from the
 * in-memory fields.
 */
package app.qrcode;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;

public class VipManager {

    private Context context;
    private long vipStart;
    private long vipEnd;
    private int accountType;
    private int paidType;
    private long paidTime;

    public VipManager(Context context) {
        this.context = context;
        refreshState();
    }

    private void clearCachedFiles() {
        try {
            // Deletes the marker files for the pairs (1,1), (2,2), (2,3) and (2,4); any exception
            // is ignored.
            File vf1c = getCacheFile(1, 1);
            if (vf1c.exists()) {
                vf1c.delete();
            }
            File vf2c = getCacheFile(2, 2);
            if (vf2c.exists()) {
                vf2c.delete();
            }
            File vf3c = getCacheFile(2, 3);
            if (vf3c.exists()) {
                vf3c.delete();
            }
            File vfc = getCacheFile(2, 4);
            if (vfc.exists()) {
                vfc.delete();
            }
        } catch (Exception e) {

        }
    }

    private File getCacheFile(int accountType, int paidType) {
        // Produces names such as .vip.2.3; Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale.
        String cacheFileName = String.format(Locale.ENGLISH, ".vip.%d.%d", accountType, paidType);
        File cacheFile = new File(context.getFilesDir(), cacheFileName);
        return cacheFile;
    }

    /**
     * Plan length in seconds: 1 gives 86400, 2 gives 1209600, 3 gives 2419200 and 4 gives 4838400.
     * Any other value gives 0, so the window ends at once.
     */
    private long getPeriodSeconds() {
        switch (paidType) {
            case 1:
                // one day
                return 24 * 60 * 60;
            case 2:
                // two week
                return 14 * 24 * 60 * 60;
            case 3:
                // four week
                return 28 * 24 * 60 * 60;
            case 4:
                // 8 week
                return 8 * 7 * 24 * 60 * 60;
            default:
                break;
        }
        return 0;
    }

    private void refreshState() {
        loadFromPreferences();

        // On failure the type becomes 0 only in memory. The stored values stay until they are more
        // than a day past vipEnd.
        if (accountType != 0) {
            if (!isCacheValid()) {
                accountType = 0;

                // Clear the stored VIP info once it ended more than a day ago.
                if (System.currentTimeMillis() / 1000 > vipEnd + 86400L) {
                    clearVip();
                }
            }
        }
    }

    /**
     * Valid only when now is inside [vipStart, vipEnd], the marker for the current type pair
     * exists, its modification time equals paidTime, and paidTime lies inside the window.
     */
    private boolean isCacheValid() {
        long currentTime = System.currentTimeMillis() / 1000L;
        if (currentTime < vipStart || currentTime > vipEnd) {
            return false;
        }
        File cacheFile = getCacheFile(accountType, paidType);
        if (!cacheFile.exists()) {
            return false;
        }
        // Integer division drops the milliseconds, matching the whole-second value activatePlan
        // wrote.
        long fileTime = cacheFile.lastModified() / 1000;
        if (fileTime != paidTime) {
            return false;
        }
        if (paidTime < vipStart || paidTime > vipEnd) {
            return false;
        }
        return true;
    }

    private boolean isValidAccountType(int accountType) {
        return accountType == 0 || accountType == 1 || accountType == 2;
    }

    private boolean isValidPaidType(int paidType) {
        return paidType == 1 || paidType == 2 || paidType == 3 || paidType == 4;
    }

    /**
     * Returns false and changes nothing for types outside 0–2 or plans outside 1–4. vipStart is
     * set 60 seconds back, so isVipActive's strict vipStart < now holds right away.
     */
    public boolean activatePlan(int accountType, int paidType) {
        if (!isValidAccountType(accountType)) {
            return false;
        }
        if (!isValidPaidType(paidType)) {
            return false;
        }

        this.accountType = accountType;
        this.paidType = paidType;

        long now = System.currentTimeMillis() / 1000;
        this.paidTime = now;
        this.vipStart = now - 60;
        this.vipEnd = now + getPeriodSeconds();

        File cacheFile = getCacheFile(this.accountType, this.paidType);
        try {
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile.createNewFile();
            // This time is what isCacheValid compares with paidTime. Failures here are swallowed,
            // so the preferences below are still written.
            cacheFile.setLastModified(this.paidTime * 1000);
        } catch (Exception e) {

        }
        // Each value is saved by its own asynchronous apply().
        SharedPreferences prefs = context.getSharedPreferences("qrcodegenmgr", Context.MODE_PRIVATE);
        prefs.edit().putInt("qrcodegenmgr.accounttype", this.accountType).apply();
        prefs.edit().putInt("qrcodegenmgr.paidtype", this.paidType).apply();
        prefs.edit().putLong("qrcodegenmgr.paidtime", this.paidTime).apply();
        prefs.edit().putLong("qrcodegenmgr.vipstart", this.vipStart).apply();
        prefs.edit().putLong("qrcodegenmgr.vipend", this.vipEnd).apply();

        return true;
    }

    /**
     * Maps plans 2–4 to product IDs; plan 1 and unknown values give an empty string.
     */
    public String getProductId() {
        switch (paidType) {
            case 2:
                return "vip.weeks.02";
            case 3:
                return "vip.weeks.04";
            case 4:
                return "vip.weeks.08";
            default:
                break;
        }
        return "";
    }

    public long getVipStart() {
        return vipStart;
    }

    public long getVipEnd() {
        return vipEnd;
    }

    public boolean isPremium() {
        return accountType == 2;
    }

    /**
     * Both bounds are strict, so the window's first and last second count as inactive.
     */
    public boolean isVipActive() {
        if (accountType == 1 || accountType == 2) {
            long currentTime = System.currentTimeMillis() / 1000L;
            return vipStart < currentTime && currentTime < vipEnd;
        }
        return false;
    }

    public void loadFromPreferences() {
        SharedPreferences prefs = context.getSharedPreferences("qrcodegenmgr", Context.MODE_PRIVATE);
        accountType = prefs.getInt("qrcodegenmgr.accounttype", 0);
        // The defaults form an empty window, start MAX and end MIN, so when nothing was saved no
        // time falls inside it.
        vipStart = prefs.getLong("qrcodegenmgr.vipstart", Long.MAX_VALUE);
        paidType = prefs.getInt("qrcodegenmgr.paidtype", 0);
        paidTime = prefs.getLong("qrcodegenmgr.paidtime", Long.MAX_VALUE);
        vipEnd = prefs.getLong("qrcodegenmgr.vipend", Long.MIN_VALUE);
    }

    /**
     * Writes the same defaults loadFromPreferences uses but leaves the in-memory fields unchanged
     * until the next load.
     */
    public void clearVip() {
        SharedPreferences prefs = context.getSharedPreferences("qrcodegenmgr", Context.MODE_PRIVATE);
        prefs.edit().putLong("qrcodegenmgr.vipstart", Long.MAX_VALUE).apply();
        prefs.edit().putLong("qrcodegenmgr.vipend", Long.MIN_VALUE).apply();
        prefs.edit().putInt("qrcodegenmgr.accounttype", 0).apply();
        prefs.edit().putInt("qrcodegenmgr.paidtype", 0).apply();
        prefs.edit().putLong("qrcodegenmgr.paidtime", Long.MAX_VALUE).apply();

        clearCachedFiles();
    }
}
