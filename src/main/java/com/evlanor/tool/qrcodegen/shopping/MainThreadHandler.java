/*
 * Runs ShoppingActivity UI updates on the main looper, chosen by message code: 101 shows the
 * product list carried in obj, 102 refreshes the list, 103 reports a consumed purchase to the
 * tracker, and 104 shows the empty state.
 */
package com.evlanor.tool.qrcodegen.shopping;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

class MainThreadHandler extends Handler {
    final ShoppingActivity activity;
    public MainThreadHandler(ShoppingActivity ac, Looper looper) {
        super(looper);
        activity = ac;
    }
    @Override public void handleMessage(Message msg) {
        // Messages arriving after onDestroy cleared isActive are dropped.
        if (!activity.isActive) {
            return;
        }
        switch (msg.what) {
            case 101: {
                activity.showProductList((List) msg.obj);
                break;
            }
            case 102: {
                activity.refreshList();
                break;
            }
            case 103: {
                activity.purchaseTracker.onPurchaseConsumed();
                break;
            }
            case 104: {
                activity.showEmptyState();
                break;
            }
        }
    }
}
