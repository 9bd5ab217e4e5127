package com.aldenix.ud_en_sinusitis;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.aldenix.ud_en_sinusitis.util.ui.BackgroundDrawables;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the chosen video into the app files folder behind a progress dialog; DownloadTask then
 * opens VideoPlayerActivity with the stored path.
 */
public class VideoDownloaderActivity extends Activity {

	private RelativeLayout rootLayout; // root layout
	private static Context appContext;
	ProgressDialog progressDialog;
	DownloadTask downloadTask;
	static File outputFile;
	/**
	 * Static so DownloadTask and DownloadCancelListener can read it to write, open or delete the
	 * file; it holds the values from the latest onCreate.
	 */
	static StringBuilder videoPathBuilder = new StringBuilder(256);
	static StringBuilder fileNameBuilder = new StringBuilder(256);

	// Method that releases resources being used by views
	private void releaseViews(View view) {
		// get background drawable
		Drawable d = view.getBackground();
		// null check
		if (d != null) {
			// set callback to null
			d.setCallback(null);
		}
		// if this is a view group (but not an adapter view)
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// loop through children views
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// recursive call: release child views
				releaseViews(((ViewGroup) view).getChildAt(i));
			}
			// remove child views
			((ViewGroup) view).removeAllViews();
			// do nothing for any other view
		} else {
			// AdapterView children are left alone because AdapterView rejects removeAllViews;
			// plain views have no children to release.
			return;
		}
	}

	// Returns the application Context
	private static Context getAppContext() {
		return appContext;
	}

	// Tells whether the file name denotes a file directly inside the given folder
	private static boolean isInFolder(File folder, String fileName) {
		// Canonical paths resolve "..", "." and links first. Example: folder /files with "v.mp4"
		// gives true, but "sub/v.mp4" or "../v.mp4" gives false. An IOException also gives false.
		try {
			File base = folder.getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException error) {
			return false;
		}
	}

	// Sets up the custom actionbar
	@SuppressLint("InflateParams")
	private void setupActionBar () {
		LayoutInflater inflator = (LayoutInflater) this.getActionBar().getThemedContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar1, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		v.setLayoutParams(layout);
		final ActionBar actionBar = getActionBar();
		actionBar.setCustomView(v);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_downloader_activity);
		setupActionBar();

		// Store the application Context
		appContext = getApplicationContext();

		// Build the path where the video chosen by the user is/will be stored
		StringBuilder URLStringBuilder = new StringBuilder(256);
		Bundle fileData = this.getIntent().getExtras();
		// replace clips its end to the builder's current length, so a value shorter than 255
		// characters replaces all earlier content.
		URLStringBuilder.replace(0, 255, fileData.getString("fileURL"));
		VideoDownloaderActivity.fileNameBuilder.replace(0, 255, fileData.getString("downloadedFILE"));
		// Must name the same file that DownloadTask writes with openFileOutput, because the player
		// and the delete calls use this path.
		VideoDownloaderActivity.videoPathBuilder.replace(0, 255, getAppContext().getFilesDir().getPath() + "/" + VideoDownloaderActivity.fileNameBuilder.toString());

		// Store reference to the root layout
		this.rootLayout = (RelativeLayout) this.findViewById(R.id.downloadLayout);

		// Which background does the screen uses?
		switch (this.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// Set the background
			this.rootLayout.setBackgroundDrawable(BackgroundDrawables.loadDrawable(this, R.drawable.bg1xp));
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// Set the background
			this.rootLayout.setBackgroundDrawable(BackgroundDrawables.loadDrawable(this, R.drawable.bg1xl));
			break;
		}

		// The video is stored directly in the application files folder
		if (!isInFolder(getAppContext().getFilesDir(), VideoDownloaderActivity.fileNameBuilder.toString())) {
			this.finish();
			return;
		}

		// Instantiate the progress dialog 
		// according to the requested video
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Downloading requested video. Please wait...");
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancel is the only way out of the dialog, because back and outside touches are turned
		// off below.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DownloadCancelListener(this));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// Execute the background task(download)
		// The URL is passed as an array of Strings because
		// DownloadTask expects one to work properly
		this.downloadTask = (DownloadTask) new DownloadTask(this).execute(new String[]{URLStringBuilder.toString()});
	}

	@Override
	protected void onDestroy() {
		// Ensure that the task has stopped
		if (this.downloadTask != null && this.downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Take the dialog down with the screen
			this.progressDialog.dismiss();
			// Cancel, give up
			this.downloadTask.cancel(true);
		}
		// Release resources used by the views
		this.releaseViews(rootLayout);
		// Destroy yourself
		super.onDestroy();
	}

}
