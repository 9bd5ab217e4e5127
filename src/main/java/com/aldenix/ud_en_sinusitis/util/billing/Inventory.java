/*
 * Indexes owned purchases by their SKU so a listener can look one up.
 */
package com.aldenix.ud_en_sinusitis.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the user owns, by SKU.
 */
public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Inventory(Purchase... owned) {
		for (Purchase purchase : owned) {
			// Two purchases with the same SKU keep only the later one; with no arguments nothing
			// is owned and every lookup returns null.
			this.purchases.put(purchase.getSku(), purchase);
		}
	}

	// Returns the purchase of the SKU, or null when it is not owned
	public Purchase getPurchase(String sku) {
		return this.purchases.get(sku);
	}
}
