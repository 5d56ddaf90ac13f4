/*
 * Looks the file up by its DATA path in the external audio table of MediaStore. When a row
 * matches, update sets the three flags on it. When none matches, a new row is inserted with the
 * flags plus the path, the title and an mp3 MIME type.
 */
package com.PelneRix.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Marks an audio file's MediaStore row as usable for ringtone, notification and alarm.
 */
public class RingtoneBean
{
	/**
	 * Returns the row's Uri, inserting the row when the file has none, or null on failure.
	 */
	public static Uri insertRingtone(ContentResolver cr, String path, String title)
	{
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		// The same flag values serve both the update and the insert; the file fields are added
		// only for the insert.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);

		// The path must equal the stored DATA value exactly; it is passed as a bound argument
		// rather than built into the clause.
		Cursor c = cr.query(base, new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
				new String[] { path }, null);
		if (c == null)
			return null;
		try
		{
			if (c.moveToFirst())
			{
				Uri uri = ContentUris.withAppendedId(base, c.getLong(0));
				cr.update(uri, values, null, null);
				return uri;
			}
		}
		finally
		{
			// The cursor is closed before any insert happens.
			c.close();
		}

		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		return cr.insert(base, values);
	}
}
