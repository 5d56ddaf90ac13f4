/*
 * Scans the device media store on a background thread and fills three shared static lists: artists
 * and albums with how many music tracks longer than one minute each has, and folders with how many
 * such tracks they hold. bReady is false while the lists are rebuilt and true once all three are
 * done, so it marks when they are complete. Each list is replaced with a new object rather than
 * cleared. A Context must be passed as the first parameter, and the listener sees only begin and
 * end.
 */
package com.PelneRix.task;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAsync extends AsyncTask<Context, Integer, Long>
{
	public interface Listener
	{
		public void CT_OnBegin();

		public void CT_OnCategoryReady();

		public void CT_OnEnd(boolean bErr);
	}

	/**
	 * Each entry maps "artist" to the name and "count" to an Integer track count.
	 */
	public static ArrayList<HashMap<String, Object>> mArtistsList;
	/**
	 * Each entry maps "directory" to a folder path and "count" to its track count, first the
	 * String "1" and then an Integer once incremented.
	 */
	public static ArrayList<HashMap<String, Object>> mFoldersList;
	/**
	 * Each entry maps "album" to the album name and "count" to an Integer track count.
	 */
	public static ArrayList<HashMap<String, Object>> mAlbumsList;
	/**
	 * Static and shared by all tasks, so any new run resets it while its lists are rebuilt.
	 */
	public static boolean bReady = false;

	private Listener mListener = null;

	public CategoryAsync(Listener listener)
	{
		mListener = listener;
	}

	@Override
	protected Long doInBackground(Context... params)
	{
		Log.e("CategoryTask", "starting........");
		Context context = params[0];

		bReady = false;

		// create artist list
		mArtistsList = new ArrayList<HashMap<String, Object>>();
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ARTIST + " != ''");
		String[] whatAca = new String[] { BaseColumns._ID, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
		String whereclauseAca = where.toString();
		// Artists sorted by ARTIST_KEY, skipping empty names; NUMBER_OF_TRACKS is requested, but
		// the stored count comes from a separate query per artist.
		Cursor aca = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, whatAca,
				whereclauseAca, null, MediaStore.Audio.Artists.ARTIST_KEY);
		if (aca != null)
		{
			if (aca.getCount() > 0)
			{
				aca.moveToFirst();
				while (aca.isAfterLast() == false)
				{
					// get song count of this artist
					where = new StringBuilder();
					where.append(MediaStore.Audio.Media.TITLE + " != ''");
					where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
					where.append(" AND " + MediaStore.Audio.Media.ARTIST + "="
							+ DatabaseUtils.sqlEscapeString(aca.getString(aca
									.getColumnIndex(MediaStore.Audio.Media.ARTIST))));
					where.append(" AND " + MediaStore.Audio.Media.DURATION + ">" + 60 * 1000);
					String[] cols = new String[] { BaseColumns._ID, MediaStore.Audio.Media.TITLE };
					String whereclause = where.toString();
					// Counts tracks with a non-empty title, flagged as music and longer than 60 *
					// 1000 = 60000 ms; sqlEscapeString quotes the name so quotes inside it keep
					// the clause valid. Artists with no matching track are left out.
					Cursor counter = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							cols, whereclause, null, null);
					if (counter != null && counter.getCount() > 0)
					{
						HashMap<String, Object> entry = new HashMap<String, Object>();
						// add artist name
						entry.put(
								"artist",
								aca.getString(aca
										.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						// add song number of this artist
						entry.put("count", counter.getCount());

						mArtistsList.add(entry);
					}
					aca.moveToNext();
					// The count cursor is closed on every pass, whether or not the artist was
					// added.
					if (counter != null)
						counter.close();
				}
			}
			aca.close();
		}

		// create album list
		mAlbumsList = new ArrayList<HashMap<String, Object>>();
		where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ALBUM + " != ''");
		String[] whatAlb = new String[] { BaseColumns._ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Albums.NUMBER_OF_SONGS };
		whereclauseAca = where.toString();
		Cursor alb = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, whatAlb,
				whereclauseAca, null, MediaStore.Audio.Albums.ALBUM_KEY);
		if (alb != null)
		{
			if (alb.getCount() > 0)
			{
				alb.moveToFirst();
				while (alb.isAfterLast() == false)
				{
					// get song count of this album
					where = new StringBuilder();
					where.append(MediaStore.Audio.Media.TITLE + " != ''");
					where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
					where.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "="
							+ alb.getString(alb.getColumnIndex(BaseColumns._ID)));
					where.append(" AND " + MediaStore.Audio.Media.DURATION + ">" + 60 * 1000);
					String[] cols = new String[] { BaseColumns._ID, MediaStore.Audio.Media.TITLE };
					String whereclause = where.toString();
					// Same filter as for artists, but matched by ALBUM_ID against this album row's
					// _ID rather than by name.
					Cursor counter = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							cols, whereclause, null, null);
					if (counter != null && counter.getCount() > 0)
					{
						HashMap<String, Object> entry = new HashMap<String, Object>();
						// add album name
						entry.put("album",
								alb.getString(alb.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						// add song number of this album
						entry.put("count", counter.getCount());

						mAlbumsList.add(entry);
					}
					alb.moveToNext();
					if (counter != null)
						counter.close();
				}
			}
			alb.close();
		}

		// create folder list
		mFoldersList = new ArrayList<HashMap<String, Object>>();
		where = new StringBuilder();
		where.append(MediaStore.Audio.Media.TITLE + " != ''");
		where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
		where.append(" AND " + MediaStore.Audio.Media.DURATION + ">" + 60 * 1000);

		String[] whatFld = new String[] { BaseColumns._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA };
		whereclauseAca = where.toString();
		Cursor fld = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, whatFld,
				whereclauseAca, null, null);
		if (fld != null)
		{
			if (fld.getCount() > 0)
			{
				fld.moveToFirst();
				while (fld.isAfterLast() == false)
				{
					boolean bFound = false;
					// Parent directory of the file path: /sdcard/Music/a.mp3 gives /sdcard/Music.
					String songPath = fld.getString(fld.getColumnIndex(MediaStore.Audio.Media.DATA));
					int lastInd = songPath.lastIndexOf("/");
					songPath = songPath.substring(0, lastInd);
					// Linear search for an entry with this directory; a match has its count raised
					// by one and stops the search.
					for (HashMap<String, Object> map : mFoldersList)
					{
						if (map.get("directory").equals(songPath))
						{
							// toString then parseInt reads the count whether it is still the
							// String "1" or an Integer from an earlier increment.
							int count = Integer.parseInt(map.get("count").toString()) + 1;
							map.put("count", count);
							bFound = true;
							break;
						}
					}
					if (bFound == false)
					{
						HashMap<String, Object> entry = new HashMap<String, Object>();
						// add path
						entry.put("directory", songPath);
						// add song number
						entry.put("count", "1");

						mFoldersList.add(entry);
					}
					fld.moveToNext();
				}
			}
			fld.close();
		}

		// doInBackground has no other return, so CT_OnEnd is called with false whenever it
		// completes.
		bReady = true;
		return 1L;
	}

	@Override
	protected void onPreExecute()
	{
		if (mListener != null)
			mListener.CT_OnBegin();
	}

	@Override
	protected void onProgressUpdate(Integer... results)
	{
		if (mListener == null)
			return;
	}

	@Override
	protected void onPostExecute(Long result)
	{
		if (mListener != null)
			mListener.CT_OnEnd(result != 1);
	}

	@Override
	protected void onCancelled()
	{
		mListener = null;
	}
}
