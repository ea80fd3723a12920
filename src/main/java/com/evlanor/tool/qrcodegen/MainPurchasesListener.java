package com.evlanor.tool.qrcodegen;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.b0_2;
import com.android.billingclient.api.z_2;

import java.util.List;

class MainPurchasesListener implements b0_2 {

	final MainActivity activity;

	MainPurchasesListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(BillingResult billingResult, List list) {
		// Only a successful result with a non-null list is processed. Each element must be a z_2,
		// or the cast throws.
		if (billingResult.b() == BillingClient.BillingResponseCode.OK && list != null) {
			for (Object item : list) {
				activity.handlePurchase((z_2) item);
			}
		}
	}
}
