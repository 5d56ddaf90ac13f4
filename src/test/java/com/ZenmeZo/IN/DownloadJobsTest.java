/*
 * Drives downloads end to end and checks what each step leaves behind. A song is found by search,
 * or a row is written straight into the queue. Downloaded_Service, fed from MusicSites, fetches it
 * and moves it into the downloaded table, with one notification for the outcome. runService links
 * the app's request for the service to a running service: it takes the start intent the app
 * recorded and runs the service until it stops itself. The notification texts, the list screens
 * and Downloaded_Receiver's actions are then checked against the rows left.
 */
package com.ZenmeZo.IN;

import static com.ZenmeZo.IN.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.PelneRix.data.Down_loadQueue;
import com.PelneRix.data.Down_loaded;
import com.PelneRix.service.Downloaded_Receiver;
import com.PelneRix.service.Downloaded_Service;
import com.ZenmeZo.IN.host.MediaStoreStandIn;
import com.ZenmeZo.IN.host.MusicSites;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloading a found song: queue, service, notifications, the downloaded list and its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		MusicSites.start();
		// Registers MediaStoreStandIn under the "media" authority before any screen or service
		// queries it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// The app's databases outlive a test, as they outlive the app on a phone.
		app.getContentResolver().delete(Down_loadQueue.CONTENT_URI, null, null);
		app.getContentResolver().delete(Down_loaded.CONTENT_URI, null, null);
	}

	/** Runs the service that the app started, until it stops itself. */
	private void runService()
	{
		// The start request may come from work still in progress, so it is awaited.
		// getNextStartedService then consumes it, so a later call sees only newer starts.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(Downloaded_Service.class.getName(), intent.getComponent().getClassName());
		// startCommand passes flags 0 and start id 1. The test then waits until the service
		// reports that it stopped itself, and only then reads rows or notifications.
		Downloaded_Service service = Robolectric.buildService(Downloaded_Service.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private int count(Uri uri, String where)
	{
		Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		try
		{
			return c.getCount();
		}
		finally
		{
			c.close();
		}
	}

	/** Title and text of each notification shown. */
	private List<String> notifications()
	{
		List<String> texts = new ArrayList<String>();
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// Each entry is "title|text". A missing extra shows as "null".
		for (Notification n : shadowOf(nm).getAllNotifications())
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		return texts;
	}

	/**
	 * Inserts a queue row with the given control and status and 50 of 200 bytes done, which the
	 * list shows as 25%.
	 */
	private Uri queue(String uri, int control, int status)
	{
		ContentValues values = new ContentValues();
		values.put("title", "Queued");
		values.put("artist", "Someone");
		values.put("uri", uri);
		values.put("hint", "Queued-Someone");
		values.put("mimetype", "audio/mp3");
		values.put("control", control);
		values.put("status", status);
		values.put("current_bytes", 50);
		values.put("total_bytes", 200);
		values.put("_data", "/sdcard/Queued.mp3");
		return app.getContentResolver().insert(Down_loadQueue.CONTENT_URI, values);
	}

	@Test
	public void downloadButtonEndsWithTheSongDownloadedAndListed() throws Exception
	{
		SearchUI search = OnlineJobsTest.search("Rock");
		click(search.getListView(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button2).performClick();
		// button2 of the song dialog starts the download. Its toast can come after background
		// work, so the test waits for it before comparing the text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Downloading Rock & Roll Night", ShadowToast.getTextOfLatestToast());

		runService();
		// A finished song moves from the queue to the downloaded table: one row there and none
		// left in the queue.
		waitFor(() -> count(Down_loaded.CONTENT_URI, null) == 1);
		assertEquals(0, count(Down_loadQueue.CONTENT_URI, null));

		Cursor c = app.getContentResolver().query(Down_loaded.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		String path = c.getString(c.getColumnIndexOrThrow("_data"));
		assertEquals(Arrays.asList("Rock & Roll Night", "The Night Owls", "Lanterns", "http://mp3.sogou.com/mp3/34.mp3"),
				Arrays.asList(c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("artist")),
						c.getString(c.getColumnIndexOrThrow("album")), c.getString(c.getColumnIndexOrThrow("uri"))));
		// The file is named title-artist.mp3, and its bytes must equal what MusicSites.silentMp3
		// builds for this song, byte for byte.
		assertTrue(path.endsWith("/Rock & Roll Night-The Night Owls.mp3"));
		assertArrayEquals(MusicSites.silentMp3(40 + 34), Files.readAllBytes(Paths.get(path)));
		c.close();
		assertEquals(Arrays.asList("Rock & Roll Night|Download complete"), notifications());
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// Sending the completion notification's intent must open the saved file with ACTION_VIEW,
		// its file URI and the stored mime type.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new java.io.File(path)), view.getData());
		assertEquals("audio/mp3", view.getType());

		OnlineJobsTest.home().findViewById(R.id.btn_downloads).performClick();
		MyDownloadsUI downloads = open(MyDownloadsUI.class);
		assertEquals(Arrays.asList("Rock & Roll Night|The Night Owls|Lanterns"), rows(downloads.getListView()));
		click(downloads.getListView(), 0);
		assertEquals(path, started(StreamUI.class).getStringExtra("url"));
	}

	@Test
	public void downloadThatTheServerRefusesFailsAndStaysQueued()
	{
		// The server refuses this path, so the service writes 404 into the row's status.
		// isStatusError counts that as an error, and the row stays in the queue instead of moving.
		Uri row = queue("http://mp3.sogou.com/mp3/999.mp3", 0, 190);
		runService();

		Cursor c = app.getContentResolver().query(row, new String[] { "status" }, null, null, null);
		c.moveToFirst();
		assertEquals(404, c.getInt(0));
		assertTrue(Down_loadQueue.isStatusError(c.getInt(0)));
		c.close();
		assertEquals(Arrays.asList("Queued|Download failed"), notifications());
		assertEquals(0, count(Down_loaded.CONTENT_URI, null));
	}

	@Test
	public void downloadListShowsEachQueuedRowsProgress()
	{
		Uri row = queue("http://mp3.sogou.com/mp3/1.mp3", 1, 191);
		queue("http://mp3.sogou.com/mp3/2.mp3", 1, 495);
		DownloadUI list = Robolectric.buildActivity(DownloadUI.class).setup().get();
		// The first row shows 50 of 200 bytes as "25%". The row with status 495 shows "Download
		// failed" in place of a percentage.
		assertEquals(Arrays.asList("Queued|Someone|25%", "Queued|Someone|Download failed"), rows(list.getListView()));

		ContentValues values = new ContentValues();
		values.put("current_bytes", 150);
		app.getContentResolver().update(row, values, null, null);
		// 150 of 200 bytes is 75%. The list refreshes by itself after the row changes, so the test
		// waits for it instead of reading again.
		waitFor(() -> rows(list.getListView()).get(0).endsWith("|75%"));
	}

	@Test
	public void notificationActionsOpenTheListAndTheFile()
	{
		Uri row = queue("http://mp3.sogou.com/mp3/1.mp3", 1, 200);
		// Both actions go to Downloaded_Receiver with the row URI as data. DOWNLOAD_LIST opens
		// DownloadUI, and DOWNLOAD_OPEN views the row's _data path as a file URI with the row's
		// mime type.
		app.sendBroadcast(new Intent("muzilla.intent.action.DOWNLOAD_LIST", row).setClass(app, Downloaded_Receiver.class));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		started(DownloadUI.class);

		app.sendBroadcast(new Intent("muzilla.intent.action.DOWNLOAD_OPEN", row).setClass(app, Downloaded_Receiver.class));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("file:///sdcard/Queued.mp3"), view.getData());
		assertEquals("audio/mp3", view.getType());
	}
}
