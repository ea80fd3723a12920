/*
 * Maps message codes to GenActivity actions on the given looper, and drops every message while
 * activity.active is false. Code 1 generates, code 2 saves and then logs the save, and code 3
 * shares; other codes do nothing.
 */
package com.evlanor.tool.qrcodegen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class GenUiHandler extends Handler {
	final GenActivity activity;

	public GenUiHandler(GenActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.active) return;
		switch (msg.what) {
		case 3:
			activity.shareCode();
			break;
		case 2:
			activity.saveCode(false);
			activity.logSave();
			break;
		case 1:
			activity.generateCode();
			break;
		}
	}
}
