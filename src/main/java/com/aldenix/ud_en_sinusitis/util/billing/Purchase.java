/*
 * Immutable pair of a SKU and the developer payload sent with its request;
 * VideoActivity.verifyPurchase compares that payload, which may be null, with its own.
 */
package com.aldenix.ud_en_sinusitis.util.billing;

/**
 * A purchase of one SKU, with the developer payload that was sent with its request.
 */
public class Purchase {

	private final String sku;
	private final String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return this.sku;
	}

	public String getDeveloperPayload() {
		return this.developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase of " + this.sku;
	}
}
