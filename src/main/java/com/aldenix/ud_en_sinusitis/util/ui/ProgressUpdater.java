/*
 * Refreshes the controller and reposts itself every UPDATE_INTERVAL, so once posted it keeps
 * running until the controller removes it with removeCallbacks.
 */
package com.aldenix.ud_en_sinusitis.util.ui;

/**
 * Updates the controller's seek bar and buttons once, then again after an interval.
 */
class ProgressUpdater implements Runnable {

	final VideoController controller;

	ProgressUpdater (VideoController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		this.controller.updateControls();
		this.controller.postDelayed(this, VideoController.UPDATE_INTERVAL);
	}
}
