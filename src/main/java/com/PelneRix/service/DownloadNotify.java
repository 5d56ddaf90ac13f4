/*
 * Builds status-bar notifications for the download queue from two content-provider queries.
 * updateNotification first posts an ongoing progress notification for each running row, then a
 * one-shot notification for each row matching WHERE_COMPLETED. It sets each such row's visibility
 * to 1 so that the completed query skips the row on later calls. Both kinds are posted under the
 * queue row's _id, so a row's completion notification replaces its progress notification, and
 * tapping either sends a broadcast with the row's URI to Downloaded_Receiver.
 */
package com.PelneRix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ZenmeZo.IN.R;
import com.PelneRix.data.Down_loadQueue;

import java.util.HashMap;

public class DownloadNotify {

	/**
	 * Cleared and rebuilt on every active pass, keyed by the queue row's _id as a string.
	 */
	HashMap<String, NotificationItem> mNotifications;

	static final String LOGTAG = "DownloadNotification";
	static final String WHERE_RUNNING = "((status=191) OR (status=190))AND(control=0)";

	/**
	 * Rows whose visibility is already 1 were notified on an earlier call and are left out.
	 */
	static final String WHERE_COMPLETED = "(status >= '200')AND(visibility<>1)";

	public NotificationManager mNotificationMgr;

	Context mContext;

	static class NotificationItem {
		int mId; // This first db _id for the download for the app
		int mTotalCurrent; // total amount currently downloaded
		int mTotalTotal; // total amount for whole download
		String mTitle; // title of the last added file
		String mDescription; // artist

		NotificationItem() {
			mId = 0;
			mTotalCurrent = 0;
			mTotalTotal = 0;
			mTitle = "";
		}

		/**
		 * Adds one row's byte counts to the running totals. Once any row reports a total of 0 or
		 * less, mTotalTotal becomes -1 and stays -1; for example, adding (100, 1000) and then (50,
		 * 0) leaves current at 150 and total at -1.
		 */
		void addItem(String title, int currentBytes, int totalBytes) {
			mTotalCurrent += currentBytes ;
			if(totalBytes>0 && mTotalTotal!= -1){
				mTotalTotal += totalBytes ;
			}else{
				mTotalTotal = -1 ;// total unknown: progress shown as indeterminate
			}
			mTitle = title;
		}
	}

	DownloadNotify(Context ctx) {
		mContext = ctx;
		mNotificationMgr =
			(NotificationManager) mContext
			.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifications = new HashMap<String, NotificationItem>();
	}

	public void updateNotification() {
		updateActiveNotification();
		updateCompletedNotification();
	}

	private void updateActiveNotification() {

		// Collate the notifications
		Cursor c = mContext.getContentResolver().query(
			Down_loadQueue.CONTENT_URI,
			new String[]{
				"_id",
				"title",
				"artist",
				"current_bytes",
				"total_bytes"
			},
			WHERE_RUNNING, null,
			"_id");

		if (c != null) {

			int max = 0, progress = 0;
			// Entries from the previous call are dropped, so only rows that still match
			// WHERE_RUNNING are posted.
			mNotifications.clear();

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Columns are read by their position in the projection: 0 _id, 1 title, 2 artist,
				// 3 current_bytes, 4 total_bytes.
				int Idx = c.getInt(0);
				max = c.getInt(4);
				progress = c.getInt(3);

				String SongTitle = c.getString(1);
				if (SongTitle == null || SongTitle.length() == 0) {
					SongTitle = "Unknown";
				}

				if (mNotifications.containsKey(Integer.toString(Idx))) {
					mNotifications.get(Integer.toString(Idx)).addItem(SongTitle, progress, max);
				} else {
					NotificationItem item = new NotificationItem();
					item.mId = Idx;
					// The artist comes only from the first row under a key; later rows with that
					// key change only the title and the totals.
					item.mDescription = c.getString(2);
					item.addItem(SongTitle, progress, max);
					mNotifications.put(Integer.toString(Idx), item);
				}
			}

			c.close();

			for (NotificationItem item : mNotifications.values()) {
				Notification n = new Notification();
				n.icon = android.R.drawable.stat_sys_download;
				n.flags |= Notification.FLAG_ONGOING_EVENT;

				RemoteViews expandedView = new RemoteViews(mContext.getPackageName()
					, R.layout.notify_downloading);
				expandedView.setTextViewText(R.id.description, item.mDescription);
				expandedView.setTextViewText(R.id.title, item.mTitle);
				// A total of -1 makes the progress bar indeterminate.
				expandedView.setProgressBar(R.id.progress_bar, item.mTotalTotal,
					item.mTotalCurrent, item.mTotalTotal == -1);
				expandedView.setTextViewText(R.id.progress_text
					, getDownloadingText(item.mTotalTotal, item.mTotalCurrent));
				expandedView.setImageViewResource(R.id.appIcon
					, android.R.drawable.stat_sys_download);
				n.contentView = expandedView;

				Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
				intent.setClassName(mContext.getPackageName(), Downloaded_Receiver.class.getName());
				intent.setData(Uri.parse(Down_loadQueue.CONTENT_URI + "/" + item.mId));
				// The broadcast goes explicitly to Downloaded_Receiver, which opens the download
				// list for this action.
				n.contentIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

				// Posting under the same id on each pass replaces the earlier notification instead
				// of adding another.
				mNotificationMgr.notify(item.mId, n);

			}
		}
	}

	private void updateCompletedNotification() {
		// Add the complete downloads
		Cursor c = mContext.getContentResolver().query(
			Down_loadQueue.CONTENT_URI,
			new String []{
				"_id",
				"title",
				"current_bytes",
				"total_bytes",
				"status",
				"_data",
				"lastmod"
			},
			WHERE_COMPLETED, null,
			"_id");

		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				Notification n = new Notification();
				// Add in auto_cancel & make this notification disappear on selection
				n.flags |= Notification.FLAG_AUTO_CANCEL;

				String SongTitle = c.getString(1);
				if (SongTitle == null || SongTitle.length() == 0) {
					SongTitle = "Unknown";
				}

				String NotiText;
				Uri contentUri = Uri.parse(Down_loadQueue.CONTENT_URI + "/" + c.getInt(0));
				Intent intent;

				// Column 4 is status. An error status gets the failure icon and text and leads to
				// the list; any other status leads to opening the file.
				if (Down_loadQueue.isStatusError(c.getInt(4))) {
					n.icon = android.R.drawable.stat_notify_error;
					NotiText = mContext.getResources().getString(R.string.notification_download_failed);
					intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					n.icon = android.R.drawable.stat_sys_download_done;
					NotiText = mContext.getResources().getString(R.string.notification_download_complete);
					intent = new Intent("muzilla.intent.action.DOWNLOAD_OPEN");
				}
				intent.setClassName(mContext.getPackageName(), Downloaded_Receiver.class.getName());
				intent.setData(contentUri);
				n.setLatestEventInfo(mContext, SongTitle, NotiText,
					PendingIntent.getBroadcast(mContext, 0, intent, 0));
				// Column 6, lastmod, becomes the notification time.
				n.when = c.getLong(6);


				mNotificationMgr.notify(c.getInt(0), n);
				// make sure we update the visibility so this notification won't be displayed again
				ContentValues content = new ContentValues();
				content.put("visibility", 1);
				// The row's own URI plus an _id selection limits the update to this row; without
				// it the row would match WHERE_COMPLETED and be notified again on every call.
				mContext.getContentResolver().update(intent.getData(), content, "_id" + "==" + c.getInt(0), null);
			}


			c.close();
		}
	}

	private String getDownloadingText(long totalBytes, long currentBytes) {
		// A total of 0 or -1 gives no text and avoids dividing by zero. Otherwise the result is an
		// integer percent: 500 of 2000 bytes gives 500 × 100 / 2000 = 25, shown as "25%", and long
		// arithmetic keeps the multiplication by 100 from overflowing an int.
		if (totalBytes <= 0) {
			return "";
		}
		long progress = currentBytes * 100 / totalBytes;
		return progress + "%";
	}
}
