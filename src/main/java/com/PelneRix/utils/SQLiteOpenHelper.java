/*
 * Keeps one database per helper and reuses it for as long as it stays open. On the first open, the
 * stored user_version decides the set-up: 0 means a new file, and any other value than the wanted
 * one means an upgrade.
 */
package com.PelneRix.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

/**
 * Opens or creates the database file at a full path (Android's helper only takes names inside the
 * app's own folder), creating missing folders, and runs onCreate or onUpgrade by its version.
 */
public abstract class SQLiteOpenHelper
{
	private final String mPath;
	private final CursorFactory mFactory;
	private final int mVersion;
	private SQLiteDatabase mDatabase = null;

	public SQLiteOpenHelper(String path, CursorFactory factory, int version)
	{
		mPath = path;
		mFactory = factory;
		mVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase()
	{
		if (mDatabase != null && mDatabase.isOpen())
			return mDatabase;

		// Creates the db folder on external storage, since openOrCreateDatabase can't create a
		// file inside a missing folder.
		new File(mPath).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
		int version = db.getVersion();
		// Example: with mVersion 1, a file stored at version 1 skips set-up, one at 0 runs
		// onCreate, and one at 2 runs onUpgrade(db, 2, 1), so a downgrade also goes through
		// onUpgrade.
		if (version != mVersion)
		{
			// Set-up and setVersion share one transaction, so a failure rolls both back and the
			// next open tries again.
			db.beginTransaction();
			try
			{
				if (version == 0)
					onCreate(db);
				else
					onUpgrade(db, version, mVersion);
				db.setVersion(mVersion);
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	public SQLiteDatabase getReadableDatabase()
	{
		// Reads get the same writable connection.
		return getWritableDatabase();
	}
}
