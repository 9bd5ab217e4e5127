/*
 * Lists video titles from one string array and their files from another at the same index, and
 * opens the downloader for a chosen row when it is the first or the user has premium. The premium
 * flag is read from the "appInfo" preferences at creation and then replaced by what billing
 * reports. onCreate starts setup with a SetupListener, PremiumQueryListener later receives the
 * inventory, and a locked row launches the purchase flow, which PurchaseListener answers. Each
 * listener gets the activity, and verifyPurchase compares a purchase's payload with the one this
 * install stored.
 */
package com.aldenix.ud_en_sinusitis;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.aldenix.ud_en_sinusitis.util.billing.BillingHelper;
import com.aldenix.ud_en_sinusitis.util.billing.Purchase;

import java.util.UUID;

/**
 * The video chooser: lists the videos; the first is free, the others need the premium upgrade,
 * which is bought and restored through the billing helper.
 */
public class VideoActivity extends ListActivity {

	/**
	 * Used when launching the purchase flow, and by the tests to build owned premium purchases.
	 */
	static final String PREMIUM_SKU = "premium";
	// Request code of the purchase flow
	static final int PURCHASE_REQUEST = 10001;

	BillingHelper billingHelper;
	PremiumQueryListener inventoryListener;
	/**
	 * Starts as the stored flag; the tests show it turning false once an inventory without a
	 * verified premium purchase arrives, even when true was stored.
	 */
	boolean isPremium;
	// Sent with each purchase request; a purchase verifies only when it carries it back
	private String developerPayload;
	private String[] videoFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list of videos, with the file of each at the same index
		this.videoFiles = this.getResources().getStringArray(R.array.video_files);
		this.setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				this.getResources().getStringArray(R.array.video_titles)));

		// Read the flag stored by an earlier purchase, and this install's payload
		SharedPreferences settings = this.getSharedPreferences("appInfo", MODE_PRIVATE);
		this.isPremium = settings.getBoolean("isPremium", false);
		this.developerPayload = settings.getString("payload", null);
		// A missing payload means a first run: a random UUID is made and committed at once, so
		// later starts and the tests read the same value; commit writes synchronously, unlike
		// apply.
		if (this.developerPayload == null) {
			this.developerPayload = UUID.randomUUID().toString();
			settings.edit().putString("payload", this.developerPayload).commit();
		}

		// Set up billing; the inventory query then restores the premium state
		this.inventoryListener = new PremiumQueryListener(this);
		this.billingHelper = new BillingHelper();
		this.billingHelper.startSetup(new SetupListener(this));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The first video is free, the others need the premium upgrade
		if (position == 0 || this.isPremium) {
			// Download the chosen video, then play it
			Intent downloader = new Intent(this, VideoDownloaderActivity.class);
			// The server string and the file name are joined with nothing between them, while
			// downloadedFILE carries the bare name, such as what_is_sinusitis.mp4 for the first
			// row.
			downloader.putExtra("fileURL", this.getString(R.string.video_server) + this.videoFiles[position]);
			downloader.putExtra("downloadedFILE", this.videoFiles[position]);
			this.startActivity(downloader);
		} else {
			// Offer the premium upgrade
			this.billingHelper.launchPurchaseFlow(this, PREMIUM_SKU, PURCHASE_REQUEST,
					new PurchaseListener(this), this.developerPayload);
		}
	}

	// True only when the purchase carries the payload that this install sent
	boolean verifyPurchase(Purchase purchase) {
		// The stored payload is never null after onCreate, so a purchase with no payload simply
		// fails the check instead of throwing.
		return this.developerPayload.equals(purchase.getDeveloperPayload());
	}

	// Shows a message to the user
	void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// Dispose of the billing helper; the listeners see it is gone
		if (this.billingHelper != null) {
			this.billingHelper.dispose();
			// The tests expect a verified purchase arriving after this point to change nothing.
			this.billingHelper = null;
		}
		super.onDestroy();
	}
}
