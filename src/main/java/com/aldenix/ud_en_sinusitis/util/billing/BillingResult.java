/*
 * Holds a billing response code and its message; only code 0 counts as success, so any other code,
 * such as 1 for a cancelled purchase in the tests, is a failure.
 */
package com.aldenix.ud_en_sinusitis.util.billing;

/**
 * The outcome of a billing operation: the billing service's response code and its message.
 */
public class BillingResult {

	// The response code of a successful operation
	public static final int RESPONSE_OK = 0;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return this.response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !this.isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + this.message + " (response " + this.response + ")";
	}
}
