package com.aldenix.ud_en_sinusitis;

import android.util.Log;

import com.aldenix.ud_en_sinusitis.util.billing.BillingResult;
import com.aldenix.ud_en_sinusitis.util.billing.OnSetupFinishedListener;

/**
 * Once billing setup succeeds, starts the inventory query; its result goes to the activity's
 * inventoryListener.
 */
class SetupListener implements OnSetupFinishedListener {

	final VideoActivity activity;

	SetupListener (VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		Log.d("UD_SINUSITIS", "Setup finished.");

		// Only go on if setup succeeded and we have not been disposed of in the meantime
		if (result.isSuccess() && this.activity.billingHelper != null) {
			// Billing is fully set up. Now, let's get an inventory of stuff we own.
			Log.d("UD_SINUSITIS", "Setup successful. Querying inventory.");
			this.activity.billingHelper.queryInventory(this.activity.inventoryListener);
		}
	}
}
