/*
 * Loads an album page, publishes its cover bitmap, then publishes each song name parsed from the
 * rows of its song table. Both kinds of result travel through the same Object progress channel,
 * and onProgressUpdate routes them by exact class. A missing page, cover or song table ends the
 * task with an error, so songs are never reported without a cover.
 */
package com.PelneRix.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.PelneRix.utils.OnNetUtil;

public class AlbumAsync extends AsyncTask<String, Object, Integer>
{
	public interface Listener
	{
		public void AT_OnBegin();

		public void AT_OnAlbumArtReady(Bitmap bmp);

		public void AT_OnAlbumSongReady(String song);

		public void AT_OnEnd(boolean bErr);
	}

	private Listener mListener = null;

	public AlbumAsync(Listener listener)
	{
		mListener = listener;
	}

	/**
	 * reqURLs[0] is the album page URL.
	 */
	@Override
	protected Integer doInBackground(String... reqURLs)
	{
		String httpResp = OnNetUtil.loadStringAsPCZH(reqURLs[0]);
		if (httpResp == null)
			return 0;

		Bitmap res0 = parseAlbumArt(httpResp);
		if (res0 == null)
			return 0;

		publishProgress(res0);

		String listAlbums = SearchSongAsync.getRangeText(httpResp, "songlist", "</table>");
		if (listAlbums == null)
			return 0;

		// The first matched row is never parsed: each pass moves startInd past the end of the
		// previous row and then fetches the next row from there.
		int startInd = 0;
		String tmp = SearchSongAsync.getRangeText(listAlbums, "<tr>", "</tr>");
		while (tmp != null)
		{
			// Finds the end of the row that begins at or after startInd and moves just past it, so
			// the next call reads the following row.
			startInd = listAlbums.indexOf("</tr>", listAlbums.indexOf("<tr>", startInd)) + "</tr>".length();
			tmp = SearchSongAsync.getRangeText(listAlbums, startInd, "<tr>", "</tr>");
			if (tmp == null)
				break;

			String song = parseAlbumSong(tmp);
			// A row with no song keeps the loop going; startInd has already moved past that row.
			if (song == null)
				continue;

			publishProgress(song);
		}
		return 1;
	}

	private static Bitmap parseAlbumArt(String strtxt)
	{
		String token = SearchSongAsync.getRangeText(strtxt, "photobox", "</a>");
		if (token == null)
			return null;

		token = SearchSongAsync.getRangeText(token, "src=\"", "\"");
		if (token == null)
			return null;

		Bitmap bmp = OnNetUtil.loadBitmap(token);
		return bmp;
	}

	/**
	 * Skips the first cell, takes the second, and reads the value of the first s="..." attribute
	 * found from the word hidden onward.
	 */
	private static String parseAlbumSong(String strtxt)
	{
		int endInd = strtxt.indexOf("</td>");
		if (endInd < 0)
			return null;
		String res = strtxt.substring(endInd);
		String cur = SearchSongAsync.getRangeText(res, "<td>", "</td>");
		if (cur == null)
			return null;
		int spInd = cur.indexOf("hidden");
		String song = SearchSongAsync.getRangeText(cur, spInd, "s=\"", "\"");
		return song;
	}

	@Override
	protected void onPreExecute()
	{
		if (mListener != null)
			mListener.AT_OnBegin();
	}

	@Override
	protected void onProgressUpdate(Object... results)
	{
		if (mListener == null)
			return;

		// Exact class comparison; Bitmap and String are the only types published, so each update
		// reaches one callback.
		if (results[0].getClass() == Bitmap.class)
		{
			mListener.AT_OnAlbumArtReady((Bitmap) results[0]);
		}
		else if (results[0].getClass() == String.class)
		{
			mListener.AT_OnAlbumSongReady((String) results[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
			mListener.AT_OnEnd(result != 1);
	}

	@Override
	protected void onCancelled()
	{
		mListener = null;
	}
}
