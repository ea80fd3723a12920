/*
 * Calls onResourcesLoaded for message 200 while MainActivity is active; other codes, and any
 * message arriving after the activity is inactive, are dropped.
 */
package com.evlanor.tool.qrcodegen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainDelayHandler extends Handler {
	final MainActivity activity;

	public MainDelayHandler(MainActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.isActive) return;
		switch (msg.what) {
		case 200:
			activity.onResourcesLoaded();
			break;
		}
	}
}
