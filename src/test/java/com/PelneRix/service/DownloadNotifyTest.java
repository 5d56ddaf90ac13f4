/*
 * Inserts one download queue row, has DownloadNotify post its notifications, and reads back the
 * notification posted under that row's id. The row's byte counts set the percentage: 150 of 600 is
 * shown as "25%".
 */
package com.PelneRix.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.PelneRix.data.Down_loadQueue;
import com.ZenmeZo.IN.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotifyTest
{
	@Test
	public void runningDownloadShowsItsProgressAndOpensTheList()
	{
		Application app = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("title", "Song");
		values.put("artist", "Artist");
		values.put("status", 191);
		values.put("current_bytes", 150);
		values.put("total_bytes", 600);
		Uri row = app.getContentResolver().insert(Down_loadQueue.CONTENT_URI, values);

		// The notification must carry the ongoing flag and a custom content view, whose title,
		// description and progress texts are read back below.
		new DownloadNotify(app).updateNotification();
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// Notifications are keyed by the queue row's id, which is the last path segment of the URI
		// returned by insert.
		Notification n = shadowOf(nm).getNotification(Integer.parseInt(row.getLastPathSegment()));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View view = n.contentView.apply(app, null);
		assertEquals("Song", ((TextView) view.findViewById(R.id.title)).getText().toString());
		assertEquals("Artist", ((TextView) view.findViewById(R.id.description)).getText().toString());
		assertEquals("25%", ((TextView) view.findViewById(R.id.progress_text)).getText().toString());
		assertEquals("muzilla.intent.action.DOWNLOAD_LIST", shadowOf(n.contentIntent).getSavedIntent().getAction());
		// Removes the row, because queue rows stay in the provider for later tests.
		app.getContentResolver().delete(row, null, null);
	}
}
