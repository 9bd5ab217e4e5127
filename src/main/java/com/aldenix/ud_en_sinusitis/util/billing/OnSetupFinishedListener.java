/*
 * Callback receiving the result of starting the billing setup.
 */
package com.aldenix.ud_en_sinusitis.util.billing;

/**
 * Called when billing setup finishes.
 */
public interface OnSetupFinishedListener {

	void onSetupFinished(BillingResult result);
}
