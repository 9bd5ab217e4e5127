/*
 * Lets VideoController drive any player: playback and seeking in the unit of getDuration, which
 * the tests show as milliseconds, plus full screen and screenshot actions.
 */
package com.aldenix.ud_en_sinusitis.util.ui;

/**
 * What the VideoController drives: the player's playback, full screen and screenshot.
 */
public interface PlayerControl {

	void start();

	void pause();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int pos);

	boolean isPlaying();

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	int getAudioSessionId();

	boolean isFullScreen();

	void toggleFullScreen();

	void takeScreenshot();
}
