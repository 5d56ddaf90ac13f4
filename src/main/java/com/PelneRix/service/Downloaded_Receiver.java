/*
 * Handles the download broadcasts by action. A wakeup starts Downloaded_Service, an open request
 * views the file stored for the given row, and a list request brings up DownloadUI. A move request
 * copies each row under the intent's URI whose status is 200 into the Down_loaded provider,
 * inserting or updating by the uri column. It then deletes that row from the queue and posts a
 * notification that opens the copied record.
 */
package com.PelneRix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ZenmeZo.IN.DownloadUI;
import com.ZenmeZo.IN.R;
import com.PelneRix.data.Down_loadQueue;
import com.PelneRix.data.Down_loaded;
import com.PelneRix.task.CategoryAsync;

import java.io.File;

public class Downloaded_Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, final Intent intent) {

		if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_WAKEUP")) {
			context.startService(new Intent(context, Downloaded_Service.class));
			return;
		} else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN") ||
			intent.getAction().equals("muzilla.intent.action.DOWNLOAD_LIST")) {
			// The intent's data names the row to act on; only the first row of the result is used.
			Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN")) {
							int filRowInd = cursor.getColumnIndexOrThrow("_data");
							int mimRowInd = cursor.getColumnIndexOrThrow("mimetype");
							String filename = cursor.getString(filRowInd);

							String mimetype = cursor.getString(mimRowInd);
							// Open
							Uri path = Uri.parse(filename);
							// If there is no scheme, then it must be a file
							if (path.getScheme() == null) {
								path = Uri.fromFile(new File(filename));
							}

							Intent activityIntent = new Intent(Intent.ACTION_VIEW);
							activityIntent.setDataAndType(path, mimetype);
							// NEW_TASK is needed because the activity is started from a receiver's
							// context, not from an activity.
							activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								// If no installed app can view this mimetype, the exception is
								// ignored and nothing opens.
								context.startActivity(activityIntent);
							} catch (ActivityNotFoundException ex) {
							}


						} else {
							Intent activityIntent = new Intent(Intent.ACTION_VIEW);
							activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The explicit class name targets DownloadUI; CLEAR_TOP closes any
							// activities above an existing DownloadUI instance instead of stacking
							// another one.
							activityIntent.setClassName(DownloadUI.class.getPackage().getName(), DownloadUI.class.getName());
							context.startActivity(activityIntent);
						}
					}
				} finally {
					cursor.close();
				}
			}
		} else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_MOVE")) {
			CategoryAsync categoryTask = new CategoryAsync(null);
			if (categoryTask != null)
				categoryTask.execute(context);

			NotificationManager NotificationMgr =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The selection limits the move to rows with status 200 among those the intent's URI
			// selects.
			Cursor c = context.getContentResolver().query(intent.getData(), null,
				"status=200", null, null);
			if (c != null) {
				try {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

						ContentValues contents = new ContentValues();
						// The uri value is the key: it is copied, then used to look for an
						// existing downloaded record.
						String MP3URI = c.getString(c.getColumnIndex("uri"));
						contents.put("uri", MP3URI);
                        
						int filRowInd = c.getColumnIndex("_data");
						String FileName = c.getString(filRowInd);
						contents.put("_data", FileName);

						contents.put("mimetype", c.getString(c.getColumnIndex("mimetype")));
						contents.put("lastmod", c.getLong(c.getColumnIndex("lastmod")));

						contents.put("artist", c.getString(c.getColumnIndex("artist")));
                        contents.put("album",c.getString(c.getColumnIndex("album")));
                        contents.put("lyric",c.getString(c.getColumnIndex("lyric")));
                        contents.put("title",c.getString(c.getColumnIndex("title")));
                        
						Cursor Exist = context.getContentResolver().query(Down_loaded.CONTENT_URI,
							null, "uri=?", new String[]{MP3URI}, null);

						if (Exist != null) {
							Exist.moveToFirst();
							Uri SongUri;
							// An empty result means no record exists for this uri yet, so a new
							// one is inserted and its returned URI kept for the notification.
							if (Exist.isAfterLast()) {
								Exist.close();
								SongUri = context.getContentResolver().insert(Down_loaded.CONTENT_URI, contents);
							} else {
								// For an existing record, its id is read before the cursor is
								// closed, and every downloaded row with this uri is overwritten
								// with the new values.
								SongUri = ContentUris.withAppendedId(Down_loaded.CONTENT_URI,
									Exist.getLong(Exist.getColumnIndexOrThrow("_id")));
								Exist.close();
								context.getContentResolver().update(Down_loaded.CONTENT_URI, contents,
									"uri=?", new String[]{MP3URI});
							}

							// The queue row is removed only after the copy, and only when the
							// lookup cursor was non-null.
							context.getContentResolver().delete(ContentUris.withAppendedId(Down_loadQueue.CONTENT_URI,
								c.getLong(c.getColumnIndexOrThrow("_id"))), null, null);

							if (NotificationMgr != null) {
								Notification n = new Notification();
								n.icon = android.R.drawable.stat_sys_download_done;
								n.flags |= Notification.FLAG_AUTO_CANCEL;

								String NotiText = context.getResources().getString(R.string.notification_download_complete);
								String Title = c.getString(c.getColumnIndexOrThrow("title"));

								// Opens the moved song's downloaded row, replacing the completion
								// that DownloadNotify posted for the queue row.
								Intent openIntent = new Intent("muzilla.intent.action.DOWNLOAD_OPEN");
								openIntent.setClassName(context.getPackageName(), Downloaded_Receiver.class.getName());
								openIntent.setData(SongUri);
								n.setLatestEventInfo(context, Title, NotiText,
									PendingIntent.getBroadcast(context, 0, openIntent, 0));
								NotificationMgr.notify(c.getInt(c.getColumnIndexOrThrow("_id")), n);
							}

						}

					}
				} finally {
					c.close();
				}
			}

		}
	}

}
