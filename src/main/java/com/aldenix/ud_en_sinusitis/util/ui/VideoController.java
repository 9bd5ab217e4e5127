/*
 * Builds a full-area overlay with a bottom bar of play/pause, seek bar, full screen and
 * screenshot, all driving the PlayerControl given by setMediaPlayer. setAnchorView adds it to a
 * container and starts ProgressUpdater, which calls updateControls every second.
 * ControlClickListener and SeekListener act on the player through this class's package fields.
 * Touches outside the bar's buttons build a Path that onDraw paints over the video. The player
 * must be set before the first update runs, since updateControls calls it directly.
 */
package com.aldenix.ud_en_sinusitis.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The player's own control panel: play/pause, a seek bar, full screen and screenshot in a bar at
 * the bottom; the rest of its area is an overlay that the user draws on with a finger.
 */
public class VideoController extends FrameLayout {

	// Milliseconds between two updates of the seek bar
	static final int UPDATE_INTERVAL = 1000;
	// The seek bar's steps over the whole video
	static final int SEEK_STEPS = 1000;

	/**
	 * Read by ControlClickListener and SeekListener at each event, so replacing it redirects every
	 * control.
	 */
	PlayerControl player;
	final Button playPauseButton;
	final SeekBar seekBar;
	final Button fullScreenButton;
	final Button screenshotButton;
	// The strokes drawn over the video; they stay until the controller goes away
	private final Path drawing = new Path();
	private final Paint paint = new Paint();
	/**
	 * One instance is reused, so removeCallbacks with it cancels whichever repost is pending.
	 */
	private final ProgressUpdater progressUpdater = new ProgressUpdater(this);

	public VideoController(Context context) {
		super(context);
		// A thick yellow stroke shows over any frame
		this.paint.setColor(Color.YELLOW);
		this.paint.setStyle(Paint.Style.STROKE);
		// Six density-independent pixels, for example 12 px at density 2, so the stroke looks the
		// same on any screen.
		this.paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setAntiAlias(true);
		// The drawing is done in onDraw
		this.setWillNotDraw(false);
		// One listener for the three buttons
		ControlClickListener clickListener = new ControlClickListener(this);
		this.playPauseButton = new Button(context);
		this.playPauseButton.setText("Play");
		this.playPauseButton.setOnClickListener(clickListener);
		this.seekBar = new SeekBar(context);
		// The bar's range matches SEEK_STEPS, the divisor that SeekListener and updateControls
		// both use.
		this.seekBar.setMax(SEEK_STEPS);
		this.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
		this.fullScreenButton = new Button(context);
		this.fullScreenButton.setText("Full screen");
		this.fullScreenButton.setOnClickListener(clickListener);
		this.screenshotButton = new Button(context);
		this.screenshotButton.setText("Screenshot");
		this.screenshotButton.setOnClickListener(clickListener);
		// The controls, in a dark bar at the bottom
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xB0000000);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(this.playPauseButton);
		// Zero width with weight 1 makes the seek bar take the width left after the three buttons.
		bar.addView(this.seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(this.fullScreenButton);
		bar.addView(this.screenshotButton);
		// Only the bar's height is used at the bottom; the FrameLayout itself fills its parent, so
		// the rest of the area receives the touches that draw.
		this.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	// Sets the player that the controls drive
	public void setMediaPlayer(PlayerControl player) {
		this.player = player;
		// Refreshes at once so the labels and the bar match the new player.
		this.updateControls();
	}

	// Adds the controller to the container as its next child, filling it
	public void setAnchorView(ViewGroup container) {
		// The tests find the controller at index 1 of the surface container, above the child added
		// before it.
		container.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Keep the controls in step with the player while the controller shows
		this.post(this.progressUpdater);
	}

	// Enables or disables every control; disabled, the seek bar is no longer updated
	public void setControlsEnabled(boolean enabled) {
		this.playPauseButton.setEnabled(enabled);
		this.seekBar.setEnabled(enabled);
		this.fullScreenButton.setEnabled(enabled);
		this.screenshotButton.setEnabled(enabled);
		// Removing first keeps at most one ProgressUpdater chain pending, since each run reposts
		// itself.
		this.removeCallbacks(this.progressUpdater);
		if (enabled) {
			this.post(this.progressUpdater);
		}
	}

	// Brings the seek bar and the buttons' words in step with the player
	void updateControls() {
		int duration = this.player.getDuration();
		if (duration > 0) {
			// A duration of zero or less would divide by zero, so the bar is then left as it is;
			// 1500 ms into 2000 gives 1500 × 1000 / 2000 = 750.
			this.seekBar.setProgress((int) ((long) this.player.getCurrentPosition() * SEEK_STEPS / duration));
		}
		this.playPauseButton.setText(this.player.isPlaying() ? "Pause" : "Play");
		// The player tells whether its button leads to full screen
		this.fullScreenButton.setText(this.player.isFullScreen() ? "Full screen" : "Normal size");
	}

	// Touch and drag draws on the overlay
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN starts a new subpath at the finger and ACTION_MOVE extends it; other actions
		// only redraw. Returning true claims the gesture, so the move events that follow arrive
		// here; the bar's buttons, being children, get their touches first.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.drawing.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			this.drawing.lineTo(event.getX(), event.getY());
			break;
		}
		this.invalidate();
		return true;
	}

	// Draws the strokes over the video
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is never reset, so every stroke drawn since creation is painted on each draw.
		canvas.drawPath(this.drawing, this.paint);
	}

	// No more updates once the controller is gone
	@Override
	protected void onDetachedFromWindow() {
		// Stops the updater chain, which would otherwise keep calling the player after the view is
		// removed.
		this.removeCallbacks(this.progressUpdater);
		super.onDetachedFromWindow();
	}
}
