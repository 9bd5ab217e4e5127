/*
 * Handles the Cancel button of the download progress dialog by deleting the partly written video
 * file, cancelling the download task and closing the downloader screen.
 */
package com.aldenix.ud_en_sinusitis;

import android.content.DialogInterface;

import java.io.File;

class DownloadCancelListener implements DialogInterface.OnClickListener {

	final VideoDownloaderActivity activity;
	
	DownloadCancelListener (VideoDownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The path comes from the static builder that the activity's onCreate filled.
		VideoDownloaderActivity.outputFile = new File(VideoDownloaderActivity.videoPathBuilder.toString());
		VideoDownloaderActivity.outputFile.delete();
		this.activity.downloadTask.cancel(true);
		this.activity.finish();
	}
}
