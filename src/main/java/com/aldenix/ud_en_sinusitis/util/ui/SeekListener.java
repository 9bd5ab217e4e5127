/*
 * Turns a user's drag on the seek bar, measured in SEEK_STEPS, into a player position and seeks
 * there when the player allows that direction.
 */
package com.aldenix.ud_en_sinusitis.util.ui;

import android.widget.SeekBar;

/**
 * Seeks the player to where the user drags the seek bar.
 */
class SeekListener implements SeekBar.OnSeekBarChangeListener {

	final VideoController controller;

	SeekListener (VideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The controller's own updates don't seek
		if (!fromUser) {
			// updateControls calls setProgress on every tick; without this return each tick would
			// seek the player to its own rounded position.
			return;
		}
		PlayerControl player = this.controller.player;
		// The long product avoids int overflow on long videos; for a 2000 ms video at progress
		// 500, 2000 × 500 / 1000 gives 1000. A position equal to the current one seeks nowhere.
		int position = (int) ((long) player.getDuration() * progress / VideoController.SEEK_STEPS);
		int current = player.getCurrentPosition();
		// Seek only in a direction that the player allows
		if ((position < current && player.canSeekBackward())
				|| (position > current && player.canSeekForward())) {
			player.seekTo(position);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
