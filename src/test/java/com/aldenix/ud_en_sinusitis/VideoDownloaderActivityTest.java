/*
 * Tests VideoDownloaderActivity against a local HTTP server made for each test. The server answers
 * 404 for missing.mp4 and otherwise sends a 5000-byte body in two writes, holding back the second
 * write for slow.mp4 until the latch is released. The activity downloads on a background task, so
 * waitFor runs the main looper in steps until a condition holds. Each test opens the screen with
 * the extras VideoActivity sends and checks the saved file, the dialog, the next screen and
 * whether the server was reached.
 */
package com.aldenix.ud_en_sinusitis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderActivityTest {

	/**
	 * Compared byte for byte with the saved file; only its 5000-byte length shapes the server's
	 * two writes of 2000 and 3000 bytes.
	 */
	static final byte[] VIDEO = new byte[5000];
	HttpServer server;
	// Holds back the rest of /slow.mp4 until released
	final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Incremented on server threads and read by the test thread, so volatile makes the count
	 * visible there.
	 */
	volatile int requests;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which open reads back through getAddress.
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", exchange -> {
			this.requests++;
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/missing.mp4")) {
				// A length of -1 sends no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// The declared length is the whole 5000 bytes, even though the body arrives in two
				// parts.
				exchange.sendResponseHeaders(200, VIDEO.length);
				OutputStream body = exchange.getResponseBody();
				body.write(VIDEO, 0, 2000);
				// Flushing makes the first 2000 bytes reach the client before the wait, so
				// progress can rise above zero while slow.mp4 is held.
				body.flush();
				if (path.equals("/slow.mp4")) {
					try {
						this.release.await();
					} catch (InterruptedException ignored) {
					}
				}
				body.write(VIDEO, 2000, VIDEO.length - 2000);
			}
			exchange.close();
		});
		// The download opens two connections: each gets its own thread
		this.server.setExecutor(Executors.newCachedThreadPool());
		this.server.start();
	}

	@After
	public void stopServer() {
		// Releasing first lets a handler still waiting on slow.mp4 finish, so stop does not leave
		// its thread blocked; stop(0) waits no longer.
		this.release.countDown();
		this.server.stop(0);
	}

	// Opens the downloader with the extras that VideoActivity gives it
	ActivityController<VideoDownloaderActivity> open(String fileName) {
		// The URL uses the server's chosen port, and the file name serves as both path and saved
		// name, so "../video.mp4" reaches the downloader unchanged.
		Intent intent = new Intent().putExtra("fileURL", "http://127.0.0.1:" + this.server.getAddress().getPort() + "/" + fileName)
				.putExtra("downloadedFILE", fileName);
		// setup runs create, start and resume, so the download has begun before this returns.
		return Robolectric.buildActivity(VideoDownloaderActivity.class, intent).setup();
	}

	VideoDownloaderActivity download(String fileName) {
		return this.open(fileName).get();
	}

	// Runs the main looper until the condition holds, while the task works in the background
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds; each idle runs the task's main-thread
		// callbacks, and the final assert makes a timeout fail the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void downloadThenPlay() throws Exception {
		// The action bar and the portrait background are set
		VideoDownloaderActivity activity = download("video.mp4");
		assertTrue(activity.getActionBar().getCustomView() != null);
		// The portrait background is identified by the resource id its drawable was made from.
		assertEquals(R.drawable.bg1xp, shadowOf(activity.findViewById(R.id.downloadLayout).getBackground()).getCreatedFromResId());
		// The screen finishes itself after the download, so finishing marks the end.
		waitFor(activity::isFinishing);
		// The bytes land in the files folder and the player opens on them
		File file = new File(activity.getFilesDir(), "video.mp4");
		assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
		// After 5000 of 5000 bytes the dialog shows 100.
		assertEquals(100, activity.progressDialog.getProgress());
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(file.getPath(), player.getStringExtra("videoPATH"));
	}

	@Test
	public void failedDownloadDeletesFileAndCloses() throws Exception {
		// A useless file of that name is left from before
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.mp4");
		// createNewFile returns true only when the file did not exist, so the leftover is really
		// there.
		assertTrue(file.createNewFile());
		VideoDownloaderActivity activity = download("missing.mp4");
		waitFor(activity::isFinishing);
		assertFalse(file.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "land")
	public void fileOutsideFilesFolderClosesAtOnce() {
		// The name leads out of the files folder, so the screen closes during setup, and zero
		// requests shows that no connection was opened.
		VideoDownloaderActivity activity = download("../video.mp4");
		assertTrue(activity.isFinishing());
		assertEquals(0, this.requests);
		// The landscape background was set before
		assertEquals(R.drawable.bg1xl, shadowOf(activity.findViewById(R.id.downloadLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void cancelDeletesPartialFileAndCloses() throws Exception {
		// Cancel while the download waits half way
		VideoDownloaderActivity activity = download("slow.mp4");
		File file = new File(activity.getFilesDir(), "slow.mp4");
		// Any progress means the first 2000 bytes arrived and the server is waiting on the latch.
		waitFor(() -> activity.progressDialog.getProgress() > 0);
		((ProgressDialog) activity.progressDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The partial file is gone right after the cancel, before the server sends more.
		assertFalse(file.exists());
		assertTrue(activity.downloadTask.isCancelled());
		assertTrue(activity.isFinishing());
		// Releasing lets the cancelled task receive the rest of the body; the file must still be
		// absent once the dialog closes.
		this.release.countDown();
		waitFor(() -> !activity.progressDialog.isShowing());
		assertFalse(file.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closingMidDownloadTakesTheDialogDown() throws Exception {
		ActivityController<VideoDownloaderActivity> screen = this.open("slow.mp4");
		waitFor(() -> screen.get().progressDialog.getProgress() > 0);
		// Destroying mid-download must dismiss the dialog, which would otherwise still show over a
		// closed screen.
		screen.pause().stop().destroy();
		assertFalse(screen.get().progressDialog.isShowing());
	}
}
