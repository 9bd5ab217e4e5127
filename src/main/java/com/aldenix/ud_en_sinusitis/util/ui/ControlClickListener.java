/*
 * Serves all three buttons of a VideoController by comparing the clicked view with the
 * controller's button fields and forwarding the action to its PlayerControl.
 */
package com.aldenix.ud_en_sinusitis.util.ui;

import android.view.View;

/**
 * Handles the controller's buttons: play/pause, full screen and screenshot.
 */
class ControlClickListener implements View.OnClickListener {

	final VideoController controller;

	ControlClickListener (VideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		// The player is read on each click, so one set later by setMediaPlayer is used; after the
		// action updateControls refreshes the labels at once instead of on the next
		// ProgressUpdater tick, up to a second later.
		PlayerControl player = this.controller.player;
		if (view == this.controller.playPauseButton) {
			// Pause a playing video where it may be paused, else play it
			if (player.isPlaying()) {
				// A playing video that cannot pause stays playing, and the click only refreshes
				// the labels.
				if (player.canPause()) {
					player.pause();
				}
			} else {
				player.start();
			}
		} else if (view == this.controller.fullScreenButton) {
			player.toggleFullScreen();
		} else if (view == this.controller.screenshotButton) {
			player.takeScreenshot();
		}
		// Show the new state on the buttons
		this.controller.updateControls();
	}
}
