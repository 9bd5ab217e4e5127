/*
 * When playback ends, it runs the player's BACK handling, which resets the static playback state
 * and leaves the screen.
 */
package com.aldenix.ud_en_sinusitis;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoPlayerActivity activity;
	
	PlaybackCompletionListener (VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.activity.onBackPressed();
	}
}
