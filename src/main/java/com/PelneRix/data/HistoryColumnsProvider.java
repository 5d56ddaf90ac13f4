/*
 * Stores listening-history rows (song, artist, album and two URL columns) in one SQLite table and
 * serves them through a content provider. A static UriMatcher sorts each incoming URI into either
 * the whole table or a single numeric row, and each data method branches on that result. All
 * methods share the open helper created in onCreate, so onCreate must succeed before any query or
 * write. Writes call notifyChange on the request URI, and query registers that URI on its cursor,
 * so open cursors learn of later changes. Failures in insert, query, update and delete are printed
 * and become a null or zero result instead of an exception.
 */
package com.PelneRix.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.PelneRix.utils.Constants;
import com.PelneRix.utils.SQLiteOpenHelper;

public class HistoryColumnsProvider extends ContentProvider {
	private static final UriMatcher sURIMatcher;
	private static final String DB_TABLE = "history";
	/**
	 * Full database path: the directory from Constants followed by the file name.
	 */
	private static final String DB_NAME = Constants.getAppDBDir() + "history.db";
	private static final String DB_URL = "com.ZenmeZo.IN.history";
	private static final int DB_VERSION = 1;
	/**
	 * Together with DB_VERSION, an upgrade from 1 to 1 keeps the table, and any other version pair
	 * drops and recreates it.
	 */
	private static final int DB_VERSION_NOP_UPGRADE_FROM = 1;
	private static final int DB_VERSION_NOP_UPGRADE_TO = 1;
	/**
	 * Match codes from sURIMatcher: TABLE for the table path, TABLE_ID for the table path followed
	 * by a numeric row id.
	 */
	private static final int TABLE = 1;
	private static final int TABLE_ID = 2;
	private static final String TABLE_TYPE = "vnd.android.cursor.item/vnd.com.ZenmeZo.IN.history";

	private static final String TABLE_LIST_TYPE = "vnd.android.cursor.dir/vnd.com.ZenmeZo.IN.history";
	/**
	 * Null until onCreate runs, and left null if the helper's constructor throws.
	 */
	private SQLiteOpenHelper mOpenHelper = null;

	@Override
	public boolean onCreate() {

		// Returning false reports that the provider could not start; building the helper is the
		// only step that can fail here.
		boolean ret = true;

		try {
			mOpenHelper = new DatabaseHelper();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		String type;

		// Gives the directory type for the table and the item type for one row; any other URI
		// throws to the caller, unlike the data methods, which catch their own exceptions.
		switch (sURIMatcher.match(uri)) {
			case TABLE:
				type = TABLE_LIST_TYPE;
				break;

			case TABLE_ID:
				type = TABLE_TYPE;
				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		return type;
	}

	private void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE history(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"song TEXT, " + "artist TEXT, " + "album TEXT, " + "surl TEXT, " + "aurl TEXT);");
		} catch (SQLException ex) {
			Log.e("droid_tones", "couldn't create table in downloads database");
			// Rethrown after logging so the helper's create or upgrade step fails instead of
			// leaving the database without a table.
			throw ex;
		}
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		} catch (SQLException ex) {
			Log.e("droid_tones", "couldn't drop table in downloads database");
			throw ex;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri ret = null;

		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			long rowID = 0;

			// Only the table URI accepts inserts; a row URI throws here, is caught below, and
			// insert returns null.
			switch (sURIMatcher.match(uri)) {

				case TABLE:
					break;

				default:
					throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}

			Context ctx = getContext();

			// SQLiteDatabase.insert returns -1 on failure; then no URI is built and observers are
			// not notified.
			rowID = db.insert(DB_TABLE, null, values);

			if (rowID != -1) {
				// The new row's URI is the HistoryColumns content URI plus the generated id; for
				// example, id 12 appends "/12".
				ret = Uri.parse(HistoryColumns.CONTENT_URI + "/" + rowID);

				ctx.getContentResolver().notifyChange(uri, null);
			} else {
				Log.d("droid_tones", "couldn't insert into CommentListCache database");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor ret = null;

		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			switch (sURIMatcher.match(uri)) {
				case TABLE:
					qb.setTables(DB_TABLE);
					break;

				case TABLE_ID:
					qb.setTables(DB_TABLE);
					// For a row URI ending in /history/5 the path segments are "history" and "5",
					// so the builder adds _id=5; the matcher's # has already ensured that this
					// segment is digits.
					qb.appendWhere("_id=");
					qb.appendWhere(uri.getPathSegments().get(1));
					break;

				default:
					Log.v("droid_tones", "querying unknown URI: " + uri);
					throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			// The builder ANDs the caller's selection with any row condition; no grouping or
			// having clause is used.
			ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

			if (ret != null) {
				ret = new CursorWrapper(ret);
			}

			if (ret != null) {
				// Registering the request URI lets the notifyChange calls from insert, update and
				// delete reach this cursor's observers.
				ret.setNotificationUri(getContext().getContentResolver(), uri);
				Log.v("droid_tones", "created cursor " + ret);
			} else {
				Log.v("droid_tones", "query failed in downloads database");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

		int count = 0;

		try {

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			int match = sURIMatcher.match(uri);

			switch (match) {
				case TABLE:
				case TABLE_ID: {
					// The condition joins the caller's clause with the row id. For example, where
					// "song=?" on row 7 becomes "( song=? ) AND  ( _id = 7 ) ", while on the table
					// URI it is just the parenthesized clause.
					String myWhere = "";

					if (where != null) {
						if (match == TABLE) {
							myWhere = "( " + where + " )";
						} else {
							myWhere = "( " + where + " ) AND ";
						}
					}

					if (match == TABLE_ID) {
						String segment = uri.getPathSegments().get(1);
						// parseLong gets only digit segments, because the matcher routes nothing
						// else to TABLE_ID.
						long rowId = Long.parseLong(segment);
						myWhere += " ( " + "_id" + " = " + rowId + " ) ";
					}

					// With empty values nothing is written and count stays 0, but observers are
					// still notified below.
					if (values.size() > 0) {
						count = db.update(DB_TABLE, values, myWhere, whereArgs);
					}

					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;

				default:
					Log.d("droid_tones", "updating unknown/invalid URI: " + uri);
					throw new UnsupportedOperationException("Cannot update URI: " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, including an unmatched URI, is printed and 0 is returned.
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;

		try {

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			int match = sURIMatcher.match(uri);

			switch (match) {
				case TABLE:
				case TABLE_ID: {
					// The condition is built the same way as in update: the caller's clause in
					// parentheses, ANDed with the row id for a row URI.
					String myWhere = "";

					if (where != null) {
						if (match == TABLE) {
							myWhere = "( " + where + " )";
						} else {
							myWhere = "( " + where + " ) AND ";
						}
					}

					if (match == TABLE_ID) {
						String segment = uri.getPathSegments().get(1);
						long rowId = Long.parseLong(segment);
						myWhere += " ( " + "_id" + " = " + rowId + " ) ";
					}

					// Unlike update, nothing is checked before writing; the delete always runs for
					// a matched URI.
					count = db.delete(DB_TABLE, myWhere, whereArgs);

					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;

				default:
					Log.d("droid_tones", "deleting unknown/invalid URI: " + uri);
					throw new UnsupportedOperationException("Cannot delete URI: " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	private final class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper() {
			// Opens DB_NAME at DB_VERSION with no cursor factory.
			super(DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the 1-to-1 pair keeps data; every other pair replaces the table and discards
			// all history rows.
			if ((oldVersion == DB_VERSION_NOP_UPGRADE_FROM) &&
				(newVersion == DB_VERSION_NOP_UPGRADE_TO)) {
				// do nothing since the upgrade is a nop
			} else {
				// Drop and recreate table
				dropTable(db);
				createTable(db);
			}
		}
	}

	static {
		// The table path under authority DB_URL maps to TABLE, and that path plus "/" and digits
		// maps to TABLE_ID; every other URI gives NO_MATCH.
		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sURIMatcher.addURI(DB_URL, DB_TABLE, TABLE);
		sURIMatcher.addURI(DB_URL, DB_TABLE + "/#", TABLE_ID);
	}

}
