/*
 * Fetches the page through loadStringAsPCZH, takes the href of the first mp3link anchor, and
 * delivers it through SLT_OnReady before SLT_OnEnd reports success.
 */
package com.PelneRix.task;

import android.os.AsyncTask;

import com.PelneRix.utils.OnNetUtil;

/**
 * Loads a song page and finds the mp3 link on it.
 */
public class SongLinkAsync extends AsyncTask<String, String, Integer>
{
	public interface Listener
	{
		public void SLT_OnBegin();

		public void SLT_OnReady(String url);

		public void SLT_OnEnd(boolean bErr);
	}

	private Listener mListener = null;

	public SongLinkAsync(Listener listener)
	{
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... reqURLs)
	{
		String httpResp = OnNetUtil.loadStringAsPCZH(reqURLs[0]);
		if (httpResp == null)
			return 0;

		// Only the first mp3link anchor on the page is used.
		String link = SearchSongAsync.getRangeText(httpResp, "<a class=\"mp3link\" href=\"", "\"");
		// A failed load or a page without the anchor returns 0, so SLT_OnEnd gets true and
		// SLT_OnReady is never called.
		if (link == null)
			return 0;

		publishProgress(link);
		return 1;
	}

	@Override
	protected void onPreExecute()
	{
		if (mListener != null)
			mListener.SLT_OnBegin();
	}

	@Override
	protected void onProgressUpdate(String... results)
	{
		if (mListener != null)
			mListener.SLT_OnReady(results[0]);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
			mListener.SLT_OnEnd(result != 1);
	}

	@Override
	protected void onCancelled()
	{
		// Dropping the listener keeps an SLT_OnReady that is still queued from reaching it after a
		// cancel.
		mListener = null;
	}
}
