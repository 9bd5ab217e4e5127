package com.aldenix.ud_en_sinusitis;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Raw AsyncTask: params are the URL strings, progress values are percentage strings, and the
 * result is always null.
 */
class DownloadTask extends AsyncTask {

	final VideoDownloaderActivity activity;
	private long bytesRead = 0;
	private long totalBytes = 0;

	DownloadTask (VideoDownloaderActivity activity) {
		this.activity = activity;
	}

	/**
	 * Call this to dismiss the dialog box and close
	 * the downloader screen
	 */
	private void dismissAndFinish() {
		this.activity.progressDialog.dismiss();
		this.activity.finish();
	}

	/**
	 * The downloading itself
	 * @param URILocation The URI to download
	 * @return Always null
	 */
	protected String downloadFile(String... URILocation) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			// Build the URL
			URL url = new URL(URILocation[0]);
			// Open connection
			URLConnection connection = url.openConnection();
			// Connect to the server
			connection.connect();
			// File size
			this.totalBytes = connection.getContentLength();
			// Download the file
			input = new BufferedInputStream(url.openStream(), 8192);
			// Read buffer
			byte data[];
			// Number of bytes read each time
			int byteCount;
			// Output stream
			output = this.activity.openFileOutput(this.activity
					.fileNameBuilder.toString(), Context.MODE_WORLD_READABLE);
			data = new byte[1024];
			while ((byteCount = input.read(data)) != -1) {
				// While there is data to be read
				// check BACK button between chunks of data
				if (this.isCancelled()) break;
				// Keep track of downloaded bytes
				this.bytesRead += byteCount;
				// Update progress
				this.publishProgress(new String[]{(int) (this.bytesRead * 100 / this.totalBytes) + ""});
				// Write data to the opened file
				output.write(data, 0, byteCount);
			}
			// Ensure everything is written to the destination file
			output.flush();
			// All done
			output.close();
			input.close();
		} catch (Exception error) {
			Log.e("Error: ", error.getMessage());
			// Close what was opened before the error
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (Exception ignore) {
			}
			// Delete the corresponding file, it can have size but is useless for this app
			this.activity.outputFile = new File(this.activity.videoPathBuilder.toString());
			this.activity.outputFile.delete();
			// An error has occurred, finish
			// cancel() calls onCancelled()
			this.cancel(true);
		}
		return null;
	}

	/**
	 * Leads to video playback if the task was successful
	 * @param result The data returned from <b>downloadFile</b>
	 */
	protected void handleResult(String result) {
		if (!this.isCancelled()) {
			// If we leave the task and the dialog box is still there we have a leak
			this.activity.progressDialog.dismiss();
			// Initialize the new intent
			Intent videoPlayer = new Intent(this.activity, VideoPlayerActivity.class);
			// Create a bundle to pass the path of the downloaded file
			Bundle videoPath = new Bundle();
			// The player gets the same path the file was written to through openFileOutput.
			videoPath.putString("videoPATH", this.activity.videoPathBuilder.toString());
			videoPlayer.putExtras(videoPath);
			// Start the player
			this.activity.startActivity(videoPlayer);
			// Go back to the video chooser activity
			// at the moment BACK is pressed
			// this prevents from instantiating multiple
			// players
			this.activity.finish();
		} else {
			// Nothing else to do
			this.dismissAndFinish();
		}
	}

	/**
	 * Updates the progress bar for the downloading
	 * @param progress The progress value in percentage
	 */
	protected void updateProgress(String... progress) {
		this.activity.progressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	/**
	 * The framework will call this method on a background thread not attached to a message loop
	 */
	@Override
	protected Object doInBackground(Object... URILocation) {
		// The cast holds because onCreate passes a String[] to execute.
		return this.downloadFile((String []) URILocation);
	}

	/**
	 * Called when the task is cancelled
	 */
	@Override
	protected void onCancelled() {
		this.dismissAndFinish();
	}

	/**
	 * When doInBackground completes
	 */
	@Override
	protected void onPostExecute(Object result) {
		this.handleResult((String) result);
	}

	/**
	 * Called by the framework before the task runs in the background
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.activity.progressDialog.show();
	}

	/**
	 * When publishProgress is called
	 */
	@Override
	protected void onProgressUpdate(Object... progress) {
		// The cast holds because publishProgress is always given a String[].
		this.updateProgress((String[]) progress);
	}

}
