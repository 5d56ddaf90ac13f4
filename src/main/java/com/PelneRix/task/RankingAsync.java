/*
 * Fetches a JSON array of ranked songs and publishes each item's song and artist as one progress
 * update, in array order.
 */
package com.PelneRix.task;

import android.os.AsyncTask;

import com.PelneRix.utils.OnNetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingAsync extends AsyncTask<String, String, Integer>
{
	public interface Listener
	{
		public void RT_OnBegin();

		public void RT_OnReady(String song, String artist);

		public void RT_OnFinished(boolean bErr);
	}

	private Listener mListener = null;

	public RankingAsync(Listener listener)
	{
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... urls)
	{
		String reqURL = urls[0];
		String httpResp = OnNetUtil.loadString(reqURL);
		if (httpResp == null)
			return 0;

		try
		{
			// Any parse failure, including an item without a "song" or "artist" string, returns 0;
			// items already published stay delivered, so the listener may get a partial list
			// followed by an error.
			JSONArray songList = new JSONArray(httpResp);
			for (int i = 0; i < songList.length(); i++)
			{
				JSONObject item = songList.getJSONObject(i);
				String song = item.getString("song");
				String artist = item.getString("artist");
				publishProgress(song, artist);
			}
		}
		catch (Exception e)
		{
			return 0;
		}
		return 1;
	}

	@Override
	protected void onPreExecute()
	{
		if (mListener != null)
			mListener.RT_OnBegin();
	}

	@Override
	protected void onProgressUpdate(String... results)
	{
		if (mListener != null)
			mListener.RT_OnReady(results[0], results[1]);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		// RT_OnFinished gets true when the response was missing or could not be parsed.
		if (mListener != null)
			mListener.RT_OnFinished((result == 0));
	}

	@Override
	protected void onCancelled()
	{
		mListener = null;
	}
}
