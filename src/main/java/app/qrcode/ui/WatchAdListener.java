/*
 * Called by GiftDialog after dismissing itself from the watch-ad button.
 */
package app.qrcode.ui;

public interface WatchAdListener {

    void onWatchAdRequested();
}
