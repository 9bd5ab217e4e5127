package com.aldenix.ud_en_sinusitis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.aldenix.ud_en_sinusitis.util.billing.BillingResult;
import com.aldenix.ud_en_sinusitis.util.billing.Inventory;
import com.aldenix.ud_en_sinusitis.util.billing.OnInventoryQueryListener;
import com.aldenix.ud_en_sinusitis.util.billing.Purchase;

/**
 * 
 * Interface definition for a callback to be invoked when a inventory query finishes.
 * 
 * Implementation of interface OnInventoryQueryListener.
 * 
 */

class PremiumQueryListener implements OnInventoryQueryListener {
	
	final VideoActivity activity;
	
	PremiumQueryListener (VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryQueried(BillingResult result, Inventory inv) {
		Log.d("UD_SINUSITIS", "Query inventory finished.");

		// Is it a failure?
		if (this.activity.billingHelper == null || result.isFailure()) {
			return;
		}

		Log.d("UD_SINUSITIS", "Query inventory was successful.");

		// Does the user have the premium upgrade?
		Purchase premiumPurchase = inv.getPurchase(VideoActivity.PREMIUM_SKU);
		// True only for a present, verified purchase. Any other result overwrites an earlier true
		// with false.
		this.activity.isPremium = (premiumPurchase != null && this.activity.verifyPurchase(premiumPurchase));
		Log.d("UD_SINUSITIS", "User is " + (this.activity.isPremium ? "PREMIUM" : "NOT PREMIUM"));		

		Log.d("UD_SINUSITIS", "Initial inventory query finished; enabling main UI.");		
		// Remember that the user has the premium
		if (this.activity.isPremium) {
			SharedPreferences settings = this.activity.getSharedPreferences ("appInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isPremium", true);
			editor.commit();
		}
	}
	
}
