/*
 * After a purchase is consumed successfully, posts message 102 to the activity's uiHandler and
 * notifies purchaseHandler. A failed consume produces neither call.
 */
package com.evlanor.tool.qrcodegen;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class MainConsumeListener implements ConsumeResponseListener {

	final MainActivity activity;

	MainConsumeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			activity.uiHandler.sendEmptyMessage(102);
			activity.purchaseHandler.onPurchaseConsumed();
		}
	}
}
