/*
 * A start command launches one worker thread unless one is still alive. The thread calls
 * downloadNext until no queue row has both status 190 and control 0, then stops the service.
 * downloadNext takes the lowest pending _id, marks it running, streams the file through download
 * and progress, writes the final status, and broadcasts a move request when the row succeeded. All
 * state goes through the queue provider, so DownloadUI and the notification follow each step.
 */
package com.PelneRix.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.PelneRix.data.Down_loadQueue;
import com.PelneRix.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the pending queue rows one after another on a worker thread, keeping each row's
 * status, bytes, file and time up to date, and stops itself when nothing is pending.
 */
public class Downloaded_Service extends Service {

	/**
	 * Only status 190 with control 0 counts as pending; a row with any other control value is left
	 * alone.
	 */
	static final String WHERE_PENDING = "(status=190)AND(control=0)";
	static final int STATUS_RUNNING = 191;
	static final int STATUS_SUCCESS = 200;
	static final int STATUS_FILE_ERROR = 492;
	static final int STATUS_HTTP_DATA_ERROR = 495;

	private DownloadNotify mNotify;
	private Thread mWorker = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotify = new DownloadNotify(this);
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// Because the method is synchronized and checks isAlive, repeated wake-ups don't start a
		// second worker while one is running.
		if (mWorker == null || !mWorker.isAlive()) {
			mWorker = new Thread() {
				public void run() {
					while (downloadNext()) {
					}
					// Runs on the worker once a query finds nothing pending or returns null.
					stopSelf();
				}
			};
			mWorker.start();
		}
		// The system does not restart the service after killing it, so pending rows wait for the
		// next start command.
		return START_NOT_STICKY;
	}

	/**
	 * Downloads the first pending row; false when there is none.
	 */
	private boolean downloadNext() {
		Cursor c = getContentResolver().query(Down_loadQueue.CONTENT_URI,
			new String[]{"_id", "uri", "hint"}, WHERE_PENDING, null, "_id");
		if (c == null) {
			return false;
		}
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			// Sorting by _id puts the oldest pending row first. download moves that row out of the
			// pending set, so the next pass of the loop picks the following row.
			Uri row = ContentUris.withAppendedId(Down_loadQueue.CONTENT_URI, c.getLong(0));
			int status = download(row, c.getString(1), c.getString(2));

			ContentValues values = new ContentValues();
			values.put("status", status);
			values.put("lastmod", System.currentTimeMillis());
			getContentResolver().update(row, values, null, null);
			mNotify.updateNotification();

			// Only a 200 triggers the move broadcast, which carries the row URI as its data.
			if (status == STATUS_SUCCESS) {
				Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_MOVE", row);
				intent.setClassName(getPackageName(), Downloaded_Receiver.class.getName());
				sendBroadcast(intent);
			}
			return true;
		} finally {
			c.close();
		}
	}

	/**
	 * Returns the row's final status: 200, the server's HTTP status, or a file or network error.
	 */
	private int download(Uri row, String uri, String hint) {
		ContentValues values = new ContentValues();
		// Setting 191 first takes the row out of WHERE_PENDING before any network work starts.
		values.put("status", STATUS_RUNNING);
		getContentResolver().update(row, values, null, null);
		mNotify.updateNotification();

		HttpURLConnection conn;
		InputStream in;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// A non-200 response code becomes the row status as it is; for example, 404 is one
				// that isStatusError counts as failed.
				return code;
			}
			in = conn.getInputStream();
		} catch (IOException e) {
			return STATUS_HTTP_DATA_ERROR;
		}

		DownloadFileInfomation info;
		try {
			File dir = new File(Constants.getDownloadDir());
			dir.mkdirs();
			// Example: the hint a/b gives a_b.mp3 in the download folder; slashes are replaced so
			// the hint stays a single file name.
			String name = new File(dir, hint.replace('/', '_') + ".mp3").getPath();
			info = new DownloadFileInfomation(name, new FileOutputStream(name), STATUS_RUNNING);
		} catch (IOException e) {
			conn.disconnect();
			return STATUS_FILE_ERROR;
		}

		values.clear();
		values.put("_data", info.mFileName);
		// getContentLength is -1 when the server sends no length, and DownloadUI then shows no
		// percentage.
		values.put("total_bytes", conn.getContentLength());
		values.put("lastmod", System.currentTimeMillis());
		getContentResolver().update(row, values, null, null);

		long current = 0;
		long reported = 0;
		byte[] buf = new byte[8192];
		try {
			int n;
			// The status starts at 191. A write failure sets 492 and breaks, a read failure sets
			// 495, and only a status still at 191 when the stream ends becomes 200.
			while ((n = in.read(buf)) > 0) {
				try {
					info.mStream.write(buf, 0, n);
				} catch (IOException e) {
					info.mStatus = STATUS_FILE_ERROR;
					break;
				}
				current += n;
				// Progress reaches the queue and the notification at most once a second.
				if (System.currentTimeMillis() - reported >= 1000) {
					reported = System.currentTimeMillis();
					progress(row, current);
				}
			}
			if (info.mStatus == STATUS_RUNNING) {
				info.mStatus = STATUS_SUCCESS;
			}
		} catch (IOException e) {
			info.mStatus = STATUS_HTTP_DATA_ERROR;
		} finally {
			try {
				info.mStream.close();
			} catch (IOException e) {
				// A failing close turns any status, success included, into 492.
				info.mStatus = STATUS_FILE_ERROR;
			}
			conn.disconnect();
			// The final count is written after the stream closes, whatever the outcome; current
			// only grows after a successful write, so it equals the bytes in the file.
			progress(row, current);
		}
		return info.mStatus;
	}

	private void progress(Uri row, long current) {
		ContentValues values = new ContentValues();
		values.put("current_bytes", current);
		values.put("lastmod", System.currentTimeMillis());
		getContentResolver().update(row, values, null, null);
		mNotify.updateNotification();
	}
}
