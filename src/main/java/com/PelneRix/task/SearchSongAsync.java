/*
 * Turns a keyword search into a page load. Mode 1 builds the search URL and reuses the mode-2 path
 * of SgChartAsync. getRangeText is the marker-based extractor that the other tasks share.
 */
package com.PelneRix.task;

import java.net.URLEncoder;

/**
 * execute("1", keyword) searches; execute("2", pageLink) loads a page of results. Rows are read as
 * SgChartAsync reads them, and the page's previous and next links follow them.
 */
public class SearchSongAsync extends SgChartAsync
{
	public interface Listener extends SgChartAsync.Listener
	{
		public void SST_OnPagerReady(SearchPageLink sp);
	}

	private static final String SEARCH_URL = "http://mp3.sogou.com/music.so?query=";

	public SearchSongAsync(Listener listener)
	{
		super(listener);
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		// Any first parameter other than 1 is treated as a page link.
		if (!params[0].equals("1"))
			return super.doInBackground(params);

		try
		{
			// The keyword is percent-encoded as GBK bytes, the same charset that loadStringAsPCZH
			// reads the page in.
			return super.doInBackground("2", SEARCH_URL + URLEncoder.encode(params[1], "GBK"));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// The 0 reaches onPostExecute, which reports it as an error.
			return 0;
		}
	}

	public static String getRangeText(String text, String start, String end)
	{
		return getRangeText(text, 0, start, end);
	}

	/**
	 * The text between the first start marker at or after from and the next end marker, both
	 * excluded, or null when either is missing.
	 */
	public static String getRangeText(String text, int from, String start, String end)
	{
		// Example: the text x<b>hi</b> with the markers <b> and </b> gives hi; without the </b> it
		// gives null.
		int startInd = text.indexOf(start, from);
		if (startInd < 0)
			return null;
		startInd += start.length();
		int endInd = text.indexOf(end, startInd);
		if (endInd < 0)
			return null;
		return text.substring(startInd, endInd);
	}
}
