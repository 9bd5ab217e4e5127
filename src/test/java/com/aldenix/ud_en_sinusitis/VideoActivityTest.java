/*
 * Checks VideoActivity under Robolectric: the list, what a click opens, and how purchases and
 * inventories change isPremium and the stored flag. Listeners are built or taken from the activity
 * and called directly with chosen results, so the billing path is tested without a real purchase
 * flow. Preferences persist within a test, and the payload helper reads the value that onCreate
 * wrote.
 */
package com.aldenix.ud_en_sinusitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.aldenix.ud_en_sinusitis.util.billing.BillingResult;
import com.aldenix.ud_en_sinusitis.util.billing.Inventory;
import com.aldenix.ud_en_sinusitis.util.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	/**
	 * A successful result, reused by every test that needs billing to report success.
	 */
	static final BillingResult OK = new BillingResult(BillingResult.RESPONSE_OK, "OK");

	static boolean storedPremium() {
		// Mode 0 is MODE_PRIVATE, the same file the activity reads and writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("appInfo", 0).getBoolean("isPremium", false);
	}

	// A premium purchase carrying the payload that this install sends
	static Purchase premiumPurchase() {
		// Must run after an activity is created: before that no payload is stored, and the
		// purchase would carry null and fail verification.
		String payload = RuntimeEnvironment.getApplication().getSharedPreferences("appInfo", 0).getString("payload", null);
		return new Purchase(VideoActivity.PREMIUM_SKU, payload);
	}

	// Clicks a row as the user does and returns the screen it opens, if any
	static Intent choose(VideoActivity activity, int position) {
		ListView list = activity.getListView();
		// The row's position is passed as both position and id, so onListItemClick sees the same
		// index; idling then runs anything posted. Returns null when the click started no
		// activity.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startListsVideosAndRestoresNotPremium() {
		// A flag stored by an earlier purchase is read before billing answers
		RuntimeEnvironment.getApplication().getSharedPreferences("appInfo", 0).edit().putBoolean("isPremium", true).commit();
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class);
		// create() alone runs only onCreate, so the flag is checked before billing can answer.
		VideoActivity activity = controller.create().get();
		assertTrue(activity.isPremium);
		// The stand-in's inventory owns nothing: the query sets not premium
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isPremium);
		assertEquals(3, activity.getListView().getChildCount());
		assertEquals("What is sinusitis?", activity.getListAdapter().getItem(0));
	}

	@Test
	public void chooseFreeOrPremiumVideoOpensDownloader() {
		// The first video is free
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		Intent downloader = choose(activity, 0);
		assertEquals(VideoDownloaderActivity.class.getName(), downloader.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8000/what_is_sinusitis.mp4", downloader.getStringExtra("fileURL"));
		assertEquals("what_is_sinusitis.mp4", downloader.getStringExtra("downloadedFILE"));
		// Any video once premium
		activity.isPremium = true;
		// With the field set directly, billing is skipped and the third row opens its file.
		assertEquals("see_a_doctor.mp4", choose(activity, 2).getStringExtra("downloadedFILE"));
	}

	@Test
	public void buyPremium() {
		// A locked video while not premium asks for the upgrade, which the stand-in leaves unpaid
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// No activity starts for a locked row, and the flag stays false until a purchase listener
		// reports.
		assertNull(choose(activity, 1));
		assertFalse(activity.isPremium);
		// A paid, verified premium purchase
		new PurchaseListener(activity).onPurchaseFinished(OK, premiumPurchase());
		assertEquals("Thank you for purchasing!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isPremium);
		assertTrue(storedPremium());
	}

	@Test
	public void purchaseFailedOrUnverifiedOrDisposedChangesNothing() {
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
		VideoActivity activity = controller.get();
		PurchaseListener listener = new PurchaseListener(activity);
		// A failure code with a valid purchase, then success with a foreign payload; neither may
		// set the flag.
		listener.onPurchaseFinished(new BillingResult(1, "User canceled."), premiumPurchase());
		listener.onPurchaseFinished(OK, new Purchase(VideoActivity.PREMIUM_SKU, "another payload"));
		// The helper is gone once the screen is
		controller.destroy();
		assertNull(activity.billingHelper);
		// Even a verified purchase is ignored once destroy has nulled the helper.
		listener.onPurchaseFinished(OK, premiumPurchase());
		assertFalse(activity.isPremium);
		assertFalse(storedPremium());
	}

	@Test
	public void inventoryRestoresOnlyVerifiedPremium() {
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// A foreign payload is rejected; the same SKU carrying this install's payload is then
		// accepted and stored.
		activity.inventoryListener.onInventoryQueried(OK, new Inventory(new Purchase(VideoActivity.PREMIUM_SKU, "another payload")));
		assertFalse(activity.isPremium);
		activity.inventoryListener.onInventoryQueried(OK, new Inventory(premiumPurchase()));
		assertTrue(activity.isPremium);
		assertTrue(storedPremium());
	}
}
