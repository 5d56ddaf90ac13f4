/*
 * Shows one music ranking as a list of song titles with artists, using the name and URL passed to
 * startActivity. onCreate starts a RankingAsync on that URL. The task's begin and finish callbacks
 * toggle the header's progress indicator, and it calls RT_OnReady once per track, which appends
 * the pair to the adapter and refreshes the list. After a configuration change, a finished adapter
 * is taken back and rebound instead of fetching again. Tapping the header closes the screen.
 */
package com.ZenmeZo.IN;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PelneRix.task.RankingAsync;
import com.PelneRix.utils.HeaderHelper;

import java.util.LinkedList;
import java.util.List;

public class RankingUI extends ListActivity implements RankingAsync.Listener
{
	private static final String	P_RANKNAME	= "rname";
	private static final String	P_RANKURL	= "rurl";

	/**
	 * Packs the ranking title and URL as extras under the keys read back in onCreate, so both must
	 * be given for the screen to show a title and load rows.
	 */
	public static void startActivity(Context ctx, String rankName, String rankURL)
	{
		Intent intent = new Intent(ctx, RankingUI.class);
		intent.putExtra(P_RANKNAME, rankName);
		intent.putExtra(P_RANKURL, rankURL);
		ctx.startActivity(intent);
	}


	private HeaderHelper	mHeaderView	= null;
	private MyAdapter		mAdapter	= null;
	private RankingAsync	mTask		= null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ranking);
		AdsView.createQWAd( this);

		Bundle bundle = getIntent().getExtras();

		// setup head
		mHeaderView = new HeaderHelper(this);
		mHeaderView.setTitle( bundle.getString(P_RANKNAME));
		mHeaderView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				finish();
			}});

		// A non-null adapter here comes from onRetainNonConfigurationInstance, which hands it over
		// only once loading has finished, so this branch starts no new task.
		mAdapter = (MyAdapter) getLastNonConfigurationInstance();
		if(mAdapter == null){
			mAdapter = new MyAdapter(this);
			setListAdapter(mAdapter);

			// start ranking task
			mTask = new RankingAsync(this);
			mTask.execute(bundle.getString(P_RANKURL));
		}
		else{
			// The static adapter still points at the destroyed activity and inflates rows through
			// mActivity, so it must be pointed at this one.
			mAdapter.mActivity = this;
			setListAdapter(mAdapter);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Returning the adapter lets the loaded rows survive a rotation without fetching them
		// again. While the task still runs, onDestroy cancels it, so nothing is handed over and
		// the new activity fetches the whole list.
		return mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED ? mAdapter : null;
	}

	public void onDestroy()
	{
		if(mTask != null)
		{
			mTask.cancel(true);
			mTask = null;
		}

		// Detaching the adapter and clearing mAdapter means RT_OnReady's null check drops any
		// track delivered after this point.
		getListView().setAdapter(null);
		mAdapter = null;

		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		if(mAdapter != null)
		{
			mAdapter.getItem(position);
		}
	}

	@Override
	public void RT_OnBegin()
	{
		mHeaderView.showProgress();
	}

	@Override
	public void RT_OnFinished(boolean bError)
	{
		mHeaderView.hideProgress();
	}

	@Override
	public void RT_OnReady(String trackName, String artist)
	{
		if(mAdapter != null)
		{
			mAdapter.add( trackName, artist);
		}
	}




	// ranking data adapter
	private static class MyAdapter extends BaseAdapter
	{
		/**
		 * The two lists are kept in step: add appends to both, so position n in mSongs belongs to
		 * position n in mArtists.
		 */
		private List<String>	mArtists	= new LinkedList<String>();
		private List<String>	mSongs		= new LinkedList<String>();
		private RankingUI		mActivity	= null;

		public MyAdapter(RankingUI activity)
		{
			mActivity = activity;
		}

		public int getCount()
		{
			return mSongs.size();
		}

		/**
		 * Returns null instead of throwing when the position is out of range, because the list
		 * exception is swallowed.
		 */
		public String getItem(int position)
		{
			String s = null;
			try{
				s = mSongs.get(position);
			}
			catch(Exception e){}
			return s;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if(convertView == null)
			{
				view = LayoutInflater.from(mActivity).inflate(R.layout.ranking_item, parent, false);
				ViewHolder vh = new ViewHolder();
				vh.mTVArtist = (TextView) view.findViewById(R.id.Artist);
				vh.mTVSong = (TextView) view.findViewById(R.id.Title);
				view.setTag(vh);
			}

			ViewHolder vh = (ViewHolder) view.getTag();
			final String trackName = getItem(position);
			final String artist = mArtists.get(position);
			if(trackName != null){
				vh.mTVSong.setText(trackName);
				vh.mTVArtist.setText(artist);
			}

			return view;
		}

		public void add(String SongName, String Artist)
		{
			mSongs.add(SongName);
			mArtists.add(Artist);
			notifyDataSetChanged();
		}

		private class ViewHolder
		{
			TextView	mTVArtist;
			TextView	mTVSong;
		}
	}
}
