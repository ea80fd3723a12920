/*
 * Runs billing connection attempts on the activity's worker thread: message 201 calls
 * startBillingConnection, other codes are ignored, and nothing runs once isActive is false.
 */
package com.evlanor.tool.qrcodegen.shopping;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WorkerHandler extends Handler {
    final ShoppingActivity activity;
    public WorkerHandler(ShoppingActivity ac, Looper looper) {
        super(looper);
        activity = ac;
    }
    @Override public void handleMessage(Message msg) {
        if (!activity.isActive) {
            return;
        }
        switch (msg.what) {
            case 201: {
                activity.startBillingConnection();
                break;
            }
        }
    }
}
