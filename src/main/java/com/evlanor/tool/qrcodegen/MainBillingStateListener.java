/*
 * Queries purchases once the billing client reports a successful setup. After a disconnect, it
 * reconnects only while MainActivity.isActive is true, so reconnect attempts stop once the
 * activity is inactive. A setup result other than OK produces no call.
 */
package com.evlanor.tool.qrcodegen;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class MainBillingStateListener implements BillingClientStateListener {

	final MainActivity activity;

	MainBillingStateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			activity.queryPurchases();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		if (activity.isActive) {
			activity.startBillingConnection();
		}
	}
}
