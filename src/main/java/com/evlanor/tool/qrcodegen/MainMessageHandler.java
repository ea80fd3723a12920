/*
 * Maps code 100 to resetStyleToBasic, 101 to initBilling and 102 to refreshVipState. Unlike the
 * other handlers here, it does not check whether the activity is active.
 */
package com.evlanor.tool.qrcodegen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainMessageHandler extends Handler {
	final MainActivity activity;

	public MainMessageHandler(MainActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			activity.resetStyleToBasic();
			break;
		case 101:
			activity.initBilling();
			break;
		case 102:
			activity.refreshVipState();
			break;
		}
	}
}
