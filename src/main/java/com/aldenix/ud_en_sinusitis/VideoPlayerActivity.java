package com.aldenix.ud_en_sinusitis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.aldenix.ud_en_sinusitis.util.ui.PlayerControl;
import com.aldenix.ud_en_sinusitis.util.ui.VideoController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

// Implements MediaPlayer.OnPreparedListener 
// so it can be notified and take action when
// data source is ready for playback
// Also, the callback for the SurfaceHolder 
// is set to the current activity
// and implements PlayerControl so it can be
// driven by the video controller
public class VideoPlayerActivity extends Activity
implements MediaPlayer.OnPreparedListener, 
SurfaceHolder.Callback, PlayerControl {

	SurfaceView videoSurface;
	SurfaceHolder surfaceHolder;
	FrameLayout surfaceContainer;
	MediaPlayer mediaPlayer;
	// To extract information about the video
	MediaMetadataRetriever metadataRetriever;
	VideoController controller;
	/**
	 * These statics outlive each activity instance; only onBackPressed resets them all, so a new
	 * player otherwise starts with the previous values.
	 */
	private static boolean normalSize = true;
	private static boolean prepared = false;
	private static boolean wasPaused = false;
	/**
	 * The container's child that the latest controller became, which takeScreenshot reads as the
	 * overlay: 1 for the first player, one more for each player set up again on the same surface.
	 */
	private static int childIndex = 0;

	// Initializes/Instantiates members related to the player
	// Sets video data source, listener and callback
	private void initPlayer() {
		// Get reference to the surface view
		this.videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
		// Get reference to the surface holder
		this.surfaceHolder = this.videoSurface.getHolder();
		// Configure its action when the window is changed
		this.surfaceHolder.addCallback(this);
		// Instantiate the media player
		this.mediaPlayer = new MediaPlayer();
		// Instantiate the metadata retriever
		this.metadataRetriever = new MediaMetadataRetriever();
		// Instantiate the media controller
		this.controller = new VideoController(this);
		// Get path of the video provided by the user
		String videoPath = this.getIntent()
				.getExtras().getString("videoPATH");
		try {
			// Initialize the metadata retriever with the resource
			this.metadataRetriever.setDataSource(this, Uri.parse(videoPath));
			// Initialize the media player with the resource
			this.mediaPlayer.setDataSource(this, Uri.parse(videoPath));
			// Set listener when ready for playback
			this.mediaPlayer.setOnPreparedListener(this);
			// Set listener when playback is complete
			this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
		} catch (Exception error) {
			// Log the error, delete the unusable video file and close
			Log.e("Error: ", error.getMessage());
			File videoFile = new File(videoPath);
			// Only a file directly inside the app files folder is deleted; any other path from the
			// intent is left untouched.
			if (this.isInFilesDir(videoFile)) {
				videoFile.delete();
			}
			// Nothing can be played: close before the surface comes and prepares the player
			this.finish();
		}
		// Get the container of the surface view
		this.surfaceContainer = 
				(FrameLayout) this.findViewById(R.id.videoSurfaceContainer);
		Toast.makeText(this, "Touch and drag to draw", Toast.LENGTH_LONG).show();
	}

	// Tells whether the file lies directly inside the application files folder
	private boolean isInFilesDir(File file) {
		try {
			File base = this.getFilesDir().getCanonicalFile();
			return base.equals(file.getCanonicalFile().getParentFile());
		} catch (IOException error) {
			return false;
		}
	}

	// "Implementing" PlayerControl
	@Override
	public void seekTo(int pos) {
		// prepared turns true as soon as prepareAsync is issued in surfaceCreated, not when
		// onPrepared arrives. Any player exception here releases the player.
		if (mediaPlayer != null && VideoPlayerActivity.prepared) {
			try {
				this.mediaPlayer.seekTo(pos);
			} catch (Exception error) {
				// Stop playback, release all resources; the player is no longer driven
				this.mediaPlayer.release();
				VideoPlayerActivity.prepared = false;
			}
		}
	}

	// "Implementing" PlayerControl
	@Override
	public boolean canPause() {
		return true;
	}

	// "Implementing" PlayerControl
	@Override
	public boolean canSeekBackward() {
		return true;
	}

	// "Implementing" PlayerControl
	@Override
	public boolean canSeekForward() {
		return true;
	}

	// "Implementing" PlayerControl
	@Override
	public int getAudioSessionId() {
		// 0 reports no audio session id to the controller.
		return 0;
	}

	// "Implementing" PlayerControl
	@Override
	public int getCurrentPosition() {
		int currentPosition = 0;
		if (mediaPlayer != null && VideoPlayerActivity.prepared) {
			try {
				// Save current position
				currentPosition = this.mediaPlayer.getCurrentPosition();
			} catch (Exception error) {
				// Stop playback, release all resources; the player is no longer driven
				this.mediaPlayer.release();
				VideoPlayerActivity.prepared = false;
			}
		} 
		return currentPosition;
	}

	// "Implementing" PlayerControl
	@Override
	public int getDuration() {
		int totalPlayDuration = 0;
		if (mediaPlayer != null && VideoPlayerActivity.prepared) {
			try {
				// Save duration
				totalPlayDuration = this.mediaPlayer.getDuration();
			} catch (Exception error) {
				// Stop playback, release all resources; the player is no longer driven
				this.mediaPlayer.release();
				VideoPlayerActivity.prepared = false;
			}
		}
		return totalPlayDuration;
	}

	// "Implementing" PlayerControl
	@Override
	public boolean isPlaying() {
		// We need to ensure that prepare() was called
		// to start playback before querying it
		if (mediaPlayer != null && VideoPlayerActivity.prepared) {
			try {
				return this.mediaPlayer.isPlaying();
			} catch (Exception error) {
				// Stop playback, release all resources; the player is no longer driven
				this.mediaPlayer.release();
				VideoPlayerActivity.prepared = false;
			}
		} 
		return false;
	}

	// "Implementing" PlayerControl
	@Override
	public void pause() {
		if (mediaPlayer != null && VideoPlayerActivity.prepared) {
			try {
				this.mediaPlayer.pause();
			} catch (Exception error) {
				// Stop playback, release all resources; the player is no longer driven
				this.mediaPlayer.release();
				VideoPlayerActivity.prepared = false;
			}
		}
	}

	// "Implementing" PlayerControl
	@Override
	public void start() {
		if (mediaPlayer != null && VideoPlayerActivity.prepared) {
			try {
				this.mediaPlayer.start();
			} catch (Exception error) {
				// Stop playback, release all resources; the player is no longer driven
				this.mediaPlayer.release();
				VideoPlayerActivity.prepared = false;
			}
		}
	}

	// "Implementing" PlayerControl
	// Returns the state of the video
	// at the moment the fullscreen button
	// is clicked
	@Override
	public boolean isFullScreen() {
		// Returns true while the surface still has its WRAP_CONTENT size, that is, before the
		// first toggle.
		return VideoPlayerActivity.normalSize;
	}

	// "Implementing" PlayerControl
	// Handles support for button that
	// causes the video to display in 
	// full screen
	@Override
	public void toggleFullScreen() {
		if (VideoPlayerActivity.normalSize == true) { // must provide fullscreen
			int height, width;
			float density = this.getResources().getDisplayMetrics().density;
			// Sizes are in dp times density and truncated by the int cast. Example: density 2.0
			// gives 640x480 px for buckets 4 and 5, and 1280x960 px for all others.
			switch (this.getResources().getInteger(R.integer.sizeBucket)) {
			case 4:
			case 5:
				width = (int) (320 * density);
				height = (int) (240 * density);
				this.videoSurface.setLayoutParams(
						new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
				break;
			case 7:
			case 8:
				width = (int) (640 * density);
				height = (int) (480 * density);
				this.videoSurface.setLayoutParams(
						new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
				break;
			default:
				width = (int) (640 * density);
				height = (int) (480 * density);
				this.videoSurface.setLayoutParams(
						new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
				break;
			}
			VideoPlayerActivity.normalSize = false;
		} else { // already full screen; normal
			this.videoSurface.setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
			VideoPlayerActivity.normalSize = true;
		}
	}

	// "Implementing" PlayerControl
	// Handles support for button that
	// captures the current video frame with the drawing overlay into a PNG
	// stored on external storage and offers to share it
	@Override
	public void takeScreenshot() {
		FileOutputStream out = null;
		// The player position is in milliseconds, but getFrameAtTime takes microseconds. Example:
		// 2500 ms becomes 2,500,000 us.
		Bitmap videoFrame = this.metadataRetriever.getFrameAtTime
				(this.mediaPlayer.getCurrentPosition() * 1000L);
		// The cache must be enabled and built before getDrawingCache returns a bitmap.
		// createBitmap copies it, so the cache can be turned off right after.
		this.surfaceContainer.getChildAt(childIndex)
		.setDrawingCacheEnabled(true);
		this.surfaceContainer.getChildAt(childIndex)
		.buildDrawingCache(true);
		// Use current scale of child view layer
		Bitmap overlayScaled = Bitmap.createScaledBitmap
				(Bitmap.createBitmap(this.surfaceContainer
						.getChildAt(childIndex).getDrawingCache()), videoFrame.getWidth(), videoFrame.getHeight(), true);
		// Need always to unset drawing cache to prevent issues
		this.surfaceContainer.getChildAt(childIndex)
		.setDrawingCacheEnabled(false);
		// ARGB_8888 keeps the overlay's transparency when it is drawn over the frame.
		Bitmap screenShot = Bitmap.createBitmap
				(videoFrame.getWidth(), videoFrame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenShot);
		canvas.drawBitmap(videoFrame, 0, 0, null);
		canvas.drawBitmap(overlayScaled, 0, 0, null);
		File picturesFolder = new File
				(Environment.getExternalStorageDirectory(), "BluepeakHealth");
		File myFolder = new File(picturesFolder, this.getString(R.string.app_name));
		picturesFolder.setWritable(true);
		myFolder.setWritable(true);
		if (!myFolder.exists()) {
			myFolder.mkdirs();
		}
		File screenPic = null;
		// IDs run from 1 to 1000.
		int screenPicID = new Random().nextInt(1000) + 1; 
		try {
			screenPic = new File(myFolder, this.getString
					(R.string.app_name) + "_" + screenPicID + ".png");
			screenPic.setWritable(true);
			int safetyCounter = 1;
			// Draws new random IDs while the chosen name already exists, for at most about 1000
			// further tries.
			while (screenPic.exists() && safetyCounter < 1002) {
				screenPicID = new Random().nextInt(1000) + 1; 
				screenPic = new File(myFolder, this.getString
						(R.string.app_name) + "_" + screenPicID + ".png");
				screenPic.setWritable(true);
				if (safetyCounter > 1000) {
					Toast.makeText(this, "1000 images reached! Rename to prevent overwrites", Toast.LENGTH_LONG).show();
					return;
				}
				safetyCounter++;
			}
			out = new FileOutputStream(screenPic);
			// PNG is lossless, so the quality value 90 has no effect.
			screenShot.compress(Bitmap.CompressFormat.PNG, 90, out);
			// Force scanning the new image
			Intent imageHunter = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			imageHunter.setData(Uri.fromFile(screenPic));
			this.sendBroadcast(imageHunter);
			// Let user share the file
			Intent screenShotShare = new Intent(Intent.ACTION_SEND);
			screenShotShare.setType("image/png");
			screenShotShare.putExtra(Intent.EXTRA_SUBJECT, "Screenshot Share");
			screenShotShare.putExtra(Intent.EXTRA_TEXT, " Sent from " 
					.concat(this.getString(R.string.app_name)) 
					.concat(" by Bluepeak Health for Google Play") + "\n\n\n");
			screenShotShare.putExtra(Intent.EXTRA_STREAM, 
					Uri.parse("file:///" + screenPic.getPath()));
			this.startActivity(Intent
					.createChooser(screenShotShare, "Send via..."));
		} catch (Exception error) {
			error.printStackTrace();
			// Nothing was saved: say so instead of naming the file
			Toast.makeText(this, "Screenshot not saved", Toast.LENGTH_LONG).show();
			return;
		} finally {
			// Errors while flushing or closing are swallowed so they cannot stop the final toast.
			try {
				out.flush();
				out.close();
			} catch (Throwable ignore) {
			}
		}
		Toast.makeText(this, screenPic.getName(), Toast.LENGTH_LONG)
		.show();
	}

	// When user presses the BACK button:
	// Set the initial state for all resources we changed, to prepare them for a
	// new playback
	@Override
	public void onBackPressed() {
		// Resets the shared static state so the next player instance starts from the same state as
		// a first launch.
		super.onBackPressed();
		VideoPlayerActivity.childIndex = 0;
		VideoPlayerActivity.normalSize = true;
		VideoPlayerActivity.prepared = false;
		VideoPlayerActivity.wasPaused = false;
		this.overridePendingTransition
		(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	// Initializes fields for class - started as soon as the class is called
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the class layout
		this.setContentView(R.layout.video_player_activity);
	}

	// Drops the references to the player resources
	@Override
	protected void onDestroy() {
		// No player is kept for the next instance
		VideoPlayerActivity.wasPaused = false;
		this.videoSurface = null;
		this.surfaceHolder = null;
		this.mediaPlayer = null;
		this.metadataRetriever = null;
		this.controller = null;
		super.onDestroy();
	}

	// "Implementing" MediaPlayer.OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Here the instance of VideoPlayerActivity that will be controlled by the panel
		// is set
		// The media controller requires an anchor view so it can handle control
		// orientation at the current system layout
		this.controller.setMediaPlayer(this);
		// Makes sure the controller is linked to the surface
		// container size on any orientation; it becomes the container's next child
		VideoPlayerActivity.childIndex = this.surfaceContainer.getChildCount();
		this.controller.setAnchorView(this.surfaceContainer);
		// Implicitly starts playback
		this.mediaPlayer.start();
	}

	// When the activity becomes visible to the user
	// - restores state
	@Override
	public void onStart() {
		super.onStart();
		// wasPaused is true only after onStop ran with the screen off. Then the paused player is
		// kept, not rebuilt.
		if (VideoPlayerActivity.wasPaused == false) { // player was released or never set up
			this.initPlayer();
		}
	}

	// When the activity becomes invisible
	// - saves state 
	@Override
	public void onStop() {
		super.onStop();
		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Screen on means the user left the screen, so the player is released. Screen off only
		// pauses it, so it can be kept.
		if (powerManager.isScreenOn()) {
			// This kills the control panel
			this.controller.setControlsEnabled(false);
			// Stop playback, release all resources
			this.mediaPlayer.release();
			try {
				this.metadataRetriever.release();
			} catch (IOException ignore) {
			}
			// The next start sets up a new player
			VideoPlayerActivity.wasPaused = false;
		} else {
			try {
				this.mediaPlayer.pause();
				VideoPlayerActivity.wasPaused = true;
			} catch (IllegalStateException error) {
				// Still preparing, so it can't pause: release it, the next start sets it up again
				this.mediaPlayer.release();
			}
		}
	}

	// "Implementing" SurfaceHolder.Callback
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	// "Implementing" SurfaceHolder.Callback
	// Handles loading of a video resource to be played
	// Finally prepares the MediaPlayer for playback and
	// next starts it
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set the surface to be used as the display
		// for a video or pictures to be played
		this.mediaPlayer.setDisplay(holder);
		// Asynchronous preparation to avoid ANRs
		this.mediaPlayer.prepareAsync();
		// Set right after the async request, before onPrepared runs.
		VideoPlayerActivity.prepared = true;
	}

	// "Implementing" SurfaceHolder.Callback
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	// Touch events on the activity are not consumed here
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

}
