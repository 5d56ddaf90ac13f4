/*
 * Exercises the history content provider through the app's ContentResolver, on the table URI and
 * on row URIs that end in an id. insert adds a row with a fixed artist and returns its URI. songs
 * reads the song column ordered by _id and ends each value with ";", so an empty result reads as
 * "". Rows stay in the provider between tests, so the first test clears the table before counting.
 */
package com.PelneRix.data;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryColumnsProviderTest
{
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(String song)
	{
		ContentValues values = new ContentValues();
		values.put("song", song);
		values.put("artist", "Artist");
		return cr.insert(HistoryColumns.CONTENT_URI, values);
	}

	private String songs(Uri uri)
	{
		StringBuilder songs = new StringBuilder();
		Cursor c = cr.query(uri, new String[] { "song" }, null, null, "_id");
		while (c.moveToNext())
			songs.append(c.getString(0)).append(';');
		c.close();
		return songs.toString();
	}

	@Test
	public void rowsAreInsertedQueriedUpdatedAndDeletedByTableAndById()
	{
		// Clears rows left by earlier tests so that the order and counts below see only the two
		// rows inserted here.
		cr.delete(HistoryColumns.CONTENT_URI, null, null);
		Uri one = insert("One");
		Uri two = insert("Two");
		// A new row's URI is the table URI plus "/" and the new id.
		assertEquals(HistoryColumns.CONTENT_URI + "/" + ContentUris.parseId(one), one.toString());
		assertEquals("One;Two;", songs(HistoryColumns.CONTENT_URI));
		assertEquals("Two;", songs(two));

		ContentValues values = new ContentValues();
		values.put("album", "Album");
		assertEquals(1, cr.update(one, values, null, null));
		// On a row URI the where clause is combined with the row's id. A clause matching that
		// row's song updates it, and the next call, which names the other song, updates nothing.
		assertEquals(1, cr.update(two, values, "song=?", new String[] { "Two" }));
		assertEquals(0, cr.update(two, values, "song=?", new String[] { "One" }));
		values.put("artist", "Other");
		// Both rows now have album "Album", so the table-wide update with that clause reports 2.
		assertEquals(2, cr.update(HistoryColumns.CONTENT_URI, values, "album=?", new String[] { "Album" }));

		assertEquals(1, cr.delete(one, null, null));
		assertEquals("Two;", songs(HistoryColumns.CONTENT_URI));
		assertEquals(1, cr.delete(HistoryColumns.CONTENT_URI, "artist=?", new String[] { "Other" }));
		assertEquals("", songs(HistoryColumns.CONTENT_URI));
	}

	@Test
	public void unknownUrisAreRefusedAndTypesAnswered()
	{
		Uri unknown = Uri.parse("content://com.ZenmeZo.IN.history/other");
		ContentValues values = new ContentValues();
		values.put("song", "X");
		assertNull(cr.insert(unknown, values));
		// Inserting on a row URI is refused like an unknown path and returns null instead of a new
		// row.
		assertNull(cr.insert(Uri.withAppendedPath(HistoryColumns.CONTENT_URI, "3"), values));
		assertNull(cr.query(unknown, null, null, null, null));
		assertEquals(0, cr.update(unknown, values, null, null));
		assertEquals(0, cr.delete(unknown, null, null));

		assertEquals("vnd.android.cursor.dir/vnd.com.ZenmeZo.IN.history", cr.getType(HistoryColumns.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.com.ZenmeZo.IN.history",
				cr.getType(Uri.withAppendedPath(HistoryColumns.CONTENT_URI, "3")));
	}
}
