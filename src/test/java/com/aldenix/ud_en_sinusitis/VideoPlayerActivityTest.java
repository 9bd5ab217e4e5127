/*
 * Tests VideoPlayerActivity under Robolectric with ShadowMediaPlayer, which plays only sources
 * registered with a duration, here 2000 ms. play registers the source, opens the screen and calls
 * surfaceCreated by hand. The tests then act through the controller's buttons, seek bar and
 * touches, and check the media player's state, the layout, the saved screenshot and the started
 * share chooser. Because the activity keeps static state across screens, every test ends by
 * pressing BACK on the screen opened last.
 */
package com.aldenix.ud_en_sinusitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	/**
	 * The screen opened last; resetStatics uses it, so each test must open at least one.
	 */
	ActivityController<VideoPlayerActivity> controller;
	DataSource source;

	// Opens the player on a path, as DownloadTask does
	VideoPlayerActivity open(File video) throws Exception {
		// The file must exist for the deletion checks; it is empty, so only a registered source
		// can play.
		video.createNewFile();
		this.controller = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("videoPATH", video.getPath()));
		return this.controller.setup().get();
	}

	// Opens the player on a usable 2 s video and lets it start, as the host does once the surface is there
	VideoPlayerActivity play() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video.mp4");
		// Built from the same path the activity gets, so the registered info is found when the
		// player loads it.
		this.source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()));
		// MediaInfo(2000, 0) gives a two-second duration and no preparation delay, so the player
		// is ready at the next idle.
		ShadowMediaPlayer.addMediaInfo(this.source, new ShadowMediaPlayer.MediaInfo(2000, 0));
		VideoPlayerActivity activity = this.open(video);
		// Robolectric creates no surface, so the callback is called directly with the activity's
		// holder.
		activity.surfaceCreated(activity.surfaceHolder);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// The controller's control with that word on it
	static Button button(VideoPlayerActivity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the word, ignoring case, and takes the first; an empty
		// result throws, which fails the test when no control shows that word.
		activity.controller.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0 and no meta state is set; only the action and the
		// position matter to the controller.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// The player's statics outlive the screen: BACK resets them for the next test
	@After
	public void resetStatics() {
		this.controller.get().onBackPressed();
	}

	@Test
	public void playPauseSeekThenEnd() throws Exception {
		// Playing once prepared, under the controller
		VideoPlayerActivity activity = this.play();
		// The player starts on its own once prepared.
		assertTrue(activity.mediaPlayer.isPlaying());
		// Index 1 means the controller sits above the video surface in the container.
		assertSame(activity.controller, activity.surfaceContainer.getChildAt(1));
		Button playPause = button(activity, "Pause");
		playPause.performClick();
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals("Play", playPause.getText());
		// Dragging the seek bar half way seeks to 1 s, and the bar keeps in step
		SeekBar seekBar = (SeekBar) ((ViewGroup) playPause.getParent()).getChildAt(1);
		// 500 of 1000 steps on a 2000 ms video gives 2000 × 500 / 1000 = 1000 ms; the player is
		// paused, so the position stays there.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
		// One second of idling lets ProgressUpdater run, which sets the bar to 1000 × 1000 / 2000
		// = 500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1000, activity.mediaPlayer.getCurrentPosition());
		assertEquals(500, seekBar.getProgress());
		playPause.performClick();
		assertTrue(activity.mediaPlayer.isPlaying());
		// The end closes the screen and resets the statics
		activity.toggleFullScreen();
		// Playing from 1000 ms, two seconds pass the end at 2000 ms, which closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
		assertTrue(activity.isFullScreen());
	}

	@Test
	public void unusableFileIsDeletedOnlyInFilesFolder() throws Exception {
		VideoPlayerActivity activity = this.open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "bad.mp4"));
		// The empty file in the files folder has no registered info, so it cannot be prepared and
		// is deleted.
		assertFalse(new File(activity.getFilesDir(), "bad.mp4").exists());
		// Nothing can play: the screen closes before its surface comes
		assertTrue(activity.isFinishing());
		// BACK resets the statics before the second screen opens.
		activity.onBackPressed();
		File outside = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.mp4");
		this.open(outside);
		// The same unusable file outside the files folder is kept.
		assertTrue(outside.exists());
	}

	@Test
	public void fullScreenTogglesBySizeBucket() throws Exception {
		// sizeBucket 4 gives 320x240 dp
		VideoPlayerActivity activity = this.play();
		float density = activity.getResources().getDisplayMetrics().density;
		button(activity, "Full screen").performClick();
		// The sizes are dp scaled by density and cast to int, for example 320 × 1.5 = 480 px at
		// density 1.5.
		assertEquals((int) (320 * density), activity.videoSurface.getLayoutParams().width);
		assertEquals((int) (240 * density), activity.videoSurface.getLayoutParams().height);
		button(activity, "Normal size").performClick();
		// Normal size gives the width back to WRAP_CONTENT.
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, activity.videoSurface.getLayoutParams().width);
	}

	@Test
	public void drawThenScreenshot() throws Exception {
		// A drag draws a stroke on the overlay
		VideoPlayerActivity activity = this.play();
		touch(activity.controller, MotionEvent.ACTION_DOWN, 10, 10);
		touch(activity.controller, MotionEvent.ACTION_MOVE, 60, 80);
		// Down, move and up add one moveTo and one lineTo to the same path.
		touch(activity.controller, MotionEvent.ACTION_UP, 60, 80);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		activity.controller.draw(canvas);
		// Drawing the controller onto a bitmap canvas records exactly one path draw, the stroke
		// painted by onDraw.
		assertEquals(1, ((ShadowLegacyCanvas) shadowOf(canvas)).getPathPaintHistoryCount());
		// The screenshot of the paused frame is saved as a PNG and offered for sharing
		button(activity, "Pause").performClick();
		// Frame times are in microseconds, so the millisecond position is scaled by 1000 to
		// register a frame at the paused position.
		ShadowMediaMetadataRetriever.addFrame(this.source, activity.getCurrentPosition() * 1000L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		button(activity, "Screenshot").performClick();
		// The toast text is the file name, which must be Sinusitis_ followed by digits and .png.
		String name = ShadowToast.getTextOfLatestToast();
		assertTrue(name, name.matches("Sinusitis_\\d+\\.png"));
		// The picture is saved in a fixed folder under external storage and must not be empty.
		File picture = new File(Environment.getExternalStorageDirectory(), "BluepeakHealth/Sinusitis/" + name);
		assertTrue(picture.length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file:///" + picture.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/png", share.getType());
	}

	@Test
	public void leaveReleasesAndComeBackSetsUpAgain() throws Exception {
		// With the screen off the player is only paused and kept, and the screenshot still works
		VideoPlayerActivity activity = this.play();
		ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
		Button playPause = button(activity, "Pause");
		// Whether the screen is on decides whether leaving releases the player.
		ShadowPowerManager powerManager = shadowOf(activity.getSystemService(PowerManager.class));
		powerManager.setIsScreenOn(false);
		this.controller.pause().stop();
		// Paused, not released, while the screen is off.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		powerManager.setIsScreenOn(true);
		this.controller.restart().resume();
		// The same shadow means the same MediaPlayer instance was kept across the restart.
		assertSame(player, shadowOf(activity.mediaPlayer));
		ShadowMediaMetadataRetriever.addFrame(this.source, activity.getCurrentPosition() * 1000L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		button(activity, "Screenshot").performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".png"));
		// Leaving with the screen on releases the player and kills the controls
		this.controller.pause().stop();
		// END is the released state, and the controls are disabled along with it.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(playPause.isEnabled());
		this.controller.start();
		// start sets up a new MediaPlayer after the release.
		assertNotSame(player, shadowOf(activity.mediaPlayer));
	}
}
