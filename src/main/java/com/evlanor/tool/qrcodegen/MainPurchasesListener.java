package com.evlanor.tool.qrcodegen;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class MainPurchasesListener implements PurchasesUpdatedListener {

	final MainActivity activity;

	MainPurchasesListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List list) {
		// Only a successful result with a non-null list is processed. Each element must be a Purchase,
		// or the cast throws.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			for (Object item : list) {
				activity.handlePurchase((Purchase) item);
			}
		}
	}
}
