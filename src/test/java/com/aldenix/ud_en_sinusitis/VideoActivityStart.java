/*
 * Drives VideoActivity through its whole start under Robolectric and prints the title and the text
 * of each visible list row to the console. It asserts nothing and fails only if the start throws.
 */
package com.aldenix.ud_en_sinusitis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the launcher, VideoActivity, in its host, Robolectric, through its whole start
 * and prints what the screen shows. Not a test: `mvn -q test -Dtest=VideoActivityStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityStart {

	@Test
	public void start() {
		// The app's log goes to the console
		ShadowLog.stream = System.out;
		// Create, start, resume and show the screen, then let billing answer
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// Runs what was posted to the main thread, so the billing callbacks finish before the rows
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each row of the list, as the user sees it
		ListView list = activity.getListView();
		// getChildCount counts only the rows laid out on screen, which setup makes visible.
		System.out.println(activity.getTitle() + " shows " + list.getChildCount() + " videos:");
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
		}
	}
}
