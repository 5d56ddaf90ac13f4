/*
 * Downloads a lyrics page and extracts the plain text of its lyrics box, delivering it in one
 * progress update followed by an end callback whose flag is true when no lyrics were found.
 */
package com.PelneRix.task;

import android.os.AsyncTask;
import android.text.Html;

import com.PelneRix.utils.OnNetUtil;

public class LyricAsync extends AsyncTask<String, String, Integer>
{
	public interface Listener
	{
		public void LT_OnBegin();

		public void LT_OnReady(String lrc);

		public void LT_OnEnd(boolean bErr);
	}

	private Listener mListener = null;

	public LyricAsync(Listener listener)
	{
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... reqURLs)
	{
		String httpResp = OnNetUtil.loadStringAsPCZH(reqURLs[0]);
		if (httpResp == null)
			return 0;

		String lrc = SearchSongAsync.getRangeText(httpResp, "<div class=\"lyrbox\"", "</div>");

		if (lrc == null)
			return 0;

		// Drops everything through the first '>', which closes the div's opening tag, then
		// Html.fromHtml turns markup such as line breaks and entities into plain text.
		lrc = lrc.substring(lrc.indexOf(">") + 1);
		publishProgress(Html.fromHtml(lrc).toString());
		return 1;
	}

	@Override
	protected void onPreExecute()
	{
		if (mListener != null)
			mListener.LT_OnBegin();
	}

	@Override
	protected void onProgressUpdate(String... results)
	{
		if (mListener == null)
			return;
		mListener.LT_OnReady(results[0]);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
			mListener.LT_OnEnd(result != 1);
	}

	@Override
	protected void onCancelled()
	{
		mListener = null;
	}
}
