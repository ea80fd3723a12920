/*
 * Runs GenActivity actions for message codes on the given looper. All messages are ignored while
 * activity.active is false.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.QrCodeHelper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class GenMessageHandler extends Handler {
	final GenActivity activity;

	public GenMessageHandler(GenActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.active) return;
		String message;
		switch (msg.what) {
		// Code 1 shows its optional text and then always finishes the activity; code 3 only shows
		// its text.
		case 1:
			message = (String) msg.obj;
			if (message != null) {
				QrCodeHelper.showToast(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
			}
			activity.finish();
			break;
		case 2:
			activity.showResult();
			break;
		case 3:
			message = (String) msg.obj;
			if (message != null) {
				QrCodeHelper.showToast(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
			}
			break;
		case 4:
			// Codes 4 and 5 differ only in the number passed to showInterstitial; any other code
			// is ignored.
			activity.showInterstitial(15);
			break;
		case 5:
			activity.showInterstitial(30);
			break;
		}
	}
}
