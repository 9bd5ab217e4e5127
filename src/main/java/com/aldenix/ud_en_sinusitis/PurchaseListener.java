/*
 * Handles the end of a purchase flow. Only a successful result whose purchase passes the
 * activity's verifyPurchase check and matches PREMIUM_SKU sets isPremium. The flag is also stored
 * under "isPremium" in the private "appInfo" preferences, so later instances can read it.
 */
package com.aldenix.ud_en_sinusitis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.aldenix.ud_en_sinusitis.util.billing.BillingResult;
import com.aldenix.ud_en_sinusitis.util.billing.OnPurchaseFinishedListener;
import com.aldenix.ud_en_sinusitis.util.billing.Purchase;

class PurchaseListener implements OnPurchaseFinishedListener {

	final VideoActivity activity;
	
	PurchaseListener (VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		Log.d("UD_SINUSITIS", "Purchase finished: " + result + ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (this.activity.billingHelper == null) return;

		// A failed result leaves both isPremium and the stored preferences untouched.
		if (result.isFailure()) {
			return;
		}
		// A purchase that fails verification is ignored the same way as a failure.
		if (!this.activity.verifyPurchase(purchase)) {
			return;
		}

		Log.d("UD_SINUSITIS", "Purchase successful.");

		if (purchase.getSku().equals(VideoActivity.PREMIUM_SKU)) {
			Log.d("UD_SINUSITIS", "Purchase is premium upgrade. Congratulating user.");
			this.activity.showMessage("Thank you for purchasing!");
			this.activity.isPremium = true;

			// Remember that the user has the premium in another instance
			if (this.activity.isPremium) {
				// PremiumQueryListener writes the same file and key. commit() writes synchronously
				// and returns whether the write succeeded.
				SharedPreferences settings = this.activity.getSharedPreferences ("appInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isPremium", true);
				editor.commit();
			}

		}
	}
}
