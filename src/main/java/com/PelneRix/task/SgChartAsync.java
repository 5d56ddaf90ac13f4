/*
 * Reads the page through loadStringAsPCZH on the background thread, cuts it at each songrow
 * opening tag, and turns every row into a SearchResultBean through cell, link and text. Results
 * reach the listener on the UI thread through onProgressUpdate, which tells rows from page links
 * by their type.
 */
package com.PelneRix.task;

import android.os.AsyncTask;

import com.PelneRix.lang.EscapeStringUtils;
import com.PelneRix.utils.OnNetUtil;

/**
 * Loads one page of song rows (execute("2", url)) and publishes each row as it is read. A chart
 * page, a tag page and a search page share this row format; a listener that also takes page links
 * (SearchSongAsync.Listener) gets the page's previous and next links.
 */
public class SgChartAsync extends AsyncTask<String, Object, Integer>
{
	public interface Listener
	{
		public void SST_OnBegin();

		public void SST_OnDataReady(SearchResultBean sr);

		public void SST_OnFinished(boolean bErr);
	}

	/**
	 * Rows are found by this exact string, so a tr whose attributes or spacing differ is not
	 * found.
	 */
	private static final String ROW = "<tr class=\"songrow\">";

	private Listener mListener = null;

	public SgChartAsync(Listener listener)
	{
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		String httpResp = OnNetUtil.loadStringAsPCZH(params[1]);
		if (httpResp == null)
			return 0;

		int from = 0;
		String row;
		// The loop stops on cancellation or when no further row has both markers.
		while (!isCancelled() && (row = SearchSongAsync.getRangeText(httpResp, from, ROW, "</tr>")) != null)
		{
			// from moves to where this row's </tr> begins. Example: ROW (20 characters) found at
			// 100 with a 50-character row gives from = 170, so the next search can't find the same
			// row again.
			from = httpResp.indexOf(ROW, from) + ROW.length() + row.length();
			publishProgress(parseRow(row));
		}

		// Page links are read and published only for a listener that can take them; a link is null
		// when the page lacks it.
		if (mListener instanceof SearchSongAsync.Listener)
		{
			SearchPageLink sp = new SearchPageLink();
			sp.mPrevLink = SearchSongAsync.getRangeText(httpResp, "<a class=\"prev\" href=\"", "\"");
			sp.mNextLink = SearchSongAsync.getRangeText(httpResp, "<a class=\"next\" href=\"", "\"");
			publishProgress(sp);
		}
		// Returns 1 even for a page without rows; only a failed load gives 0.
		return 1;
	}

	/**
	 * Cells: song (link to the song page), singer, album (link to the album page), size and lrc
	 * (link to the lyric page); names are HTML-escaped.
	 */
	private static SearchResultBean parseRow(String row)
	{
		SearchResultBean sr = new SearchResultBean();
		String cell = cell(row, "song");
		sr.mSongURL = link(cell);
		sr.mSong = text(cell);
		sr.mArtist = text(cell(row, "singer"));
		cell = cell(row, "album");
		sr.mAlbumURL = link(cell);
		sr.mAlbum = text(cell);
		sr.mSize = text(cell(row, "size"));
		sr.mLyricURL = link(cell(row, "lrc"));
		return sr;
	}

	private static String cell(String row, String name)
	{
		String cell = SearchSongAsync.getRangeText(row, "<td class=\"" + name + "\">", "</td>");
		// A missing cell becomes an empty string, so link and text never see null.
		return cell == null ? "" : cell;
	}

	private static String link(String cell)
	{
		String link = SearchSongAsync.getRangeText(cell, "href=\"", "\"");
		return link == null ? "" : link;
	}

	private static String text(String cell)
	{
		String text = SearchSongAsync.getRangeText(cell, "\">", "</a>");
		// With no anchor, the whole cell is taken as the text, for example a cell holding plain
		// text; either way the result is unescaped and trimmed.
		return EscapeStringUtils.unescapeHtml(text == null ? cell : text).trim();
	}

	@Override
	protected void onPreExecute()
	{
		if (mListener != null)
			mListener.SST_OnBegin();
	}

	@Override
	protected void onProgressUpdate(Object... results)
	{
		if (mListener == null)
			return;

		// The only item published besides rows is the SearchPageLink, and it is sent only when the
		// listener is a SearchSongAsync.Listener, so the cast holds.
		if (results[0] instanceof SearchResultBean)
			mListener.SST_OnDataReady((SearchResultBean) results[0]);
		else
			((SearchSongAsync.Listener) mListener).SST_OnPagerReady((SearchPageLink) results[0]);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
			mListener.SST_OnFinished(result != 1);
	}

	@Override
	protected void onCancelled()
	{
		// After a cancel, onPostExecute is not called, and dropping the listener keeps row updates
		// that are still queued from reaching it.
		mListener = null;
	}
}
