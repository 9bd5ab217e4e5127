/*
 * Callback receiving a purchase flow's result together with the purchase it made.
 */
package com.aldenix.ud_en_sinusitis.util.billing;

/**
 * Called when a purchase finishes.
 */
public interface OnPurchaseFinishedListener {

	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
