/*
 * Serves both download tables through one content provider backed by a SQLite file on external
 * storage. Every URI is resolved by match into a code; half the code is the table index, and its
 * parity tells a whole table from one row. The where method turns a row URI into an _id clause.
 * Writes notify observers of the URI, and query registers that URI on its cursor, so open lists
 * refresh after each change. An insert into the queue table also broadcasts a wake-up to the
 * download receiver.
 */
package com.PelneRix.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.PelneRix.service.Downloaded_Receiver;
import com.PelneRix.utils.Constants;
import com.PelneRix.utils.SQLiteOpenHelper;

/**
 * Content provider over the download queue ("queue") and the downloaded songs ("downloaded", see
 * Down_loaded); "table/#" addresses one row by _id. Queue status: 190 pending, 191 running, 200
 * done, 4xx/49x failed.
 */
public class Down_loadQueue extends ContentProvider {
	private static final String DB_URL = "com.ZenmeZo.IN.downloads";
	/**
	 * insert compares against this exact URI to decide whether to wake the downloader; row URIs
	 * never reach that check, since row inserts are refused.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DB_URL + "/queue");
	/**
	 * The file sits under the app folder on external storage, and the helper creates the db folder
	 * before it opens the file.
	 */
	private static final String DB_NAME = Constants.getAppDBDir() + "downloads.db";
	private static final int DB_VERSION = 1;
	private static final String[] TABLES = {"queue", "downloaded"};
	/**
	 * Column lists match TABLES by index, and _id is prepended at creation. total_bytes starts at
	 * -1 for an unknown size, and status starts at 190, the pending value the service polls for.
	 */
	private static final String[] SCHEMAS = {
		"uri TEXT, hint TEXT, _data TEXT, mimetype TEXT, control INTEGER DEFAULT 0, " +
			"status INTEGER DEFAULT 190, visibility INTEGER DEFAULT 0, lastmod INTEGER, " +
			"current_bytes INTEGER DEFAULT 0, total_bytes INTEGER DEFAULT -1, " +
			"title TEXT, artist TEXT, album TEXT, lyric TEXT",
		"uri TEXT, _data TEXT, mimetype TEXT, lastmod INTEGER, title TEXT, artist TEXT, album TEXT, lyric TEXT"};
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper mOpenHelper = null;

	static {
		// Even codes address a whole table, odd codes one of its rows.
		for (int i = 0; i < TABLES.length; i++) {
			// queue gets codes 0 and 1 and downloaded gets 2 and 3, so code / 2 indexes TABLES. A
			// table appended to TABLES needs a SCHEMAS entry at the same index.
			sURIMatcher.addURI(DB_URL, TABLES[i], i * 2);
			sURIMatcher.addURI(DB_URL, TABLES[i] + "/#", i * 2 + 1);
		}
	}

	public static boolean isStatusError(int status) {
		// Example: 404 and 495 count as errors; 190, 191 and 200 do not.
		return status >= 400 && status < 600;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the file is opened on the first getWritableDatabase call,
		// so storage problems surface there rather than in onCreate.
		mOpenHelper = new SQLiteOpenHelper(DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (int i = 0; i < TABLES.length; i++) {
					db.execSQL("CREATE TABLE " + TABLES[i] + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SCHEMAS[i] + ");");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				for (String table : TABLES) {
					// An upgrade drops every table and recreates it, losing queued and downloaded
					// rows alike.
					db.execSQL("DROP TABLE IF EXISTS " + table);
				}
				onCreate(db);
			}
		};
		return true;
	}

	private static int match(Uri uri) {
		int match = sURIMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			// Every entry point goes through match, so an unknown URI fails with
			// IllegalArgumentException before the database is touched.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return match;
	}

	/**
	 * For a row URI the caller's clause is ANDed with the row's id.
	 */
	private static String where(Uri uri, String where) {
		if (match(uri) % 2 == 0) {
			return where;
		}
		String id = "_id=" + ContentUris.parseId(uri);
		// Example: queue/7 with the clause status=190 gives (status=190) AND _id=7, and with a
		// null clause just _id=7. The parentheses keep an OR in the caller's clause from escaping
		// the id test.
		return where == null ? id : "(" + where + ") AND " + id;
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		// Example: the queue table URI gives
		// vnd.android.cursor.dir/vnd.com.ZenmeZo.IN.downloads.queue, and downloaded/3 gives the
		// item form ending in .downloaded.
		return (match % 2 == 0 ? "vnd.android.cursor.dir/vnd." : "vnd.android.cursor.item/vnd.")
			+ DB_URL + "." + TABLES[match / 2];
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (match % 2 != 0) {
			throw new IllegalArgumentException("Cannot insert into URI: " + uri);
		}
		long rowID = mOpenHelper.getWritableDatabase().insert(TABLES[match / 2], null, values);
		// A failed insert returns null without notifying observers or waking the service.
		if (rowID == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Only the queue table URI wakes the service; inserts into downloaded do not.
		if (uri.equals(CONTENT_URI)) {
			// A new queue row wakes the download service.
			Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_WAKEUP");
			intent.setClassName(getContext().getPackageName(), Downloaded_Receiver.class.getName());
			getContext().sendBroadcast(intent);
		}
		// Example: a queue insert that gets rowID 12 returns the queue URI with /12 appended.
		return ContentUris.withAppendedId(uri, rowID);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLES[match(uri) / 2], projection,
			where(uri, selection), selectionArgs, null, null, sortOrder);
		// setNotificationUri also watches descendants, so a cursor on the whole queue table is
		// told of changes made through queue/7.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLES[match(uri) / 2], values, where(uri, where), whereArgs);
		// Observers of the written URI are notified whatever the count; table-level cursors hear
		// row URIs too.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLES[match(uri) / 2], where(uri, where), whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
