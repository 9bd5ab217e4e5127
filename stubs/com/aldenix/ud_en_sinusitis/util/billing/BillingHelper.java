/*
 * STAND-IN for the in-app billing service, which can't be had here. It is not the real service:
 * setup always succeeds, the inventory holds no purchase, and every purchase request answers with
 * a failure result, so nothing is ever paid. Like the service, it answers on the main thread after
 * the call returns.
 */
package com.aldenix.ud_en_sinusitis.util.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Every call posts a fixed answer through one main-thread handler. The purchase listener gets a
 * null purchase, and only the sku is used, in the message; the activity, request code and payload
 * are ignored.
 */
public class BillingHelper {

	// The response code of a purchase that was not paid
	static final int RESPONSE_UNPAID = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());

	// Setup succeeds
	public void startSetup(final OnSetupFinishedListener listener) {
		this.handler.post(() -> listener.onSetupFinished(
				new BillingResult(BillingResult.RESPONSE_OK, "Setup successful.")));
	}

	// The inventory holds no purchase
	public void queryInventory(final OnInventoryQueryListener listener) {
		this.handler.post(() -> listener.onInventoryQueried(
				new BillingResult(BillingResult.RESPONSE_OK, "Inventory refreshed."), new Inventory()));
	}

	// Every purchase request answers unpaid
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnPurchaseFinishedListener listener, String developerPayload) {
		this.handler.post(() -> listener.onPurchaseFinished(
				new BillingResult(RESPONSE_UNPAID, "Purchase of " + sku + " was not paid."), null));
	}

	// Answers that are still pending are dropped
	public void dispose() {
		this.handler.removeCallbacksAndMessages(null);
	}
}
