/*
 * Callback receiving a query's result together with the inventory it found.
 */
package com.aldenix.ud_en_sinusitis.util.billing;

/**
 * Called when an inventory query finishes.
 */
public interface OnInventoryQueryListener {

	void onInventoryQueried(BillingResult result, Inventory inv);
}
