/*
 * Shows a chart list whose rows arrive one at a time through SgChartAsync listener callbacks.
 * onCreate hides the play and back buttons, sets up MP3Adapter and calls ifNet. ifNet starts
 * SgChartAsync with "2" and the URL from the intent extra "u" when an active network is available,
 * and finishes the activity otherwise. Each SST_OnDataReady hides the placeholder and appends one
 * song to the adapter's own list. Tapping a row starts a search for that song's name.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.PelneRix.task.SearchResultBean;
import com.PelneRix.task.SgChartAsync;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChartlistTop100 extends Activity implements SgChartAsync.Listener {

    /**
     * Intent extra key for the chart URL, written by startActivity and read when the task starts.
     */
    private static final String P_URL = "u";

	ListView mTypesList;
	Button btn_play;
    
    JSONArray mFeedentries;
    ArrayAdapter<String> mAdapter;
    ArrayList<String> mStrings = new ArrayList<String>();
    MP3Adapter mTrackAdapter;

    static final int FEED_TOPTRACK = 1;
    int mFeedType = 0;
    
	public static void startActivity(Context ctx, String url) {
		Intent intent = new Intent(ctx, ChartlistTop100.class);
		intent.putExtra(P_URL, url);
		ctx.startActivity(intent);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular);
        AdsView.createAdWhirl(this);
        btn_play = (Button)findViewById(R.id.PlayAllBtn);
		btn_play.setVisibility(View.GONE);
		
        mTypesList = (ListView) findViewById(R.id.popular);
        mTrackAdapter = new MP3Adapter(this);
        mTypesList.setAdapter(mTrackAdapter);
        mTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                	// getItem is typed, so no cast is needed. Any exception is printed and the tap
                	// is ignored.
                	MP3Info mp3 =  mTrackAdapter.getItem(position);
                    SearchUI.startSearch(ChartlistTop100.this, mp3.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
		Button backBtn = (Button)findViewById(R.id.HomeBtntop);
		backBtn.setVisibility(View.GONE);
        ifNet();
    }

    
    @SuppressWarnings("deprecation")
	private void checkNetworkInfo() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        
        if ((mobile == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTING) ||
        (wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) {
            
            mTask = new SgChartAsync(this);
            // The task is given "2" followed by the URL from the launching intent.
            mTask.execute("2", getIntent().getExtras().getString(P_URL));
        } else {
            finish();
        }
   }
    
    public class MP3Info {
        public String name = "";
        public String artist = "";
    }
    
    @SuppressWarnings("unused")
    class MP3Adapter extends BaseAdapter {
    	
        /**
         * The adapter owns its rows; they are only added through add().
         */
        private ArrayList<MP3Info> mMp3Title = new ArrayList<MP3Info>();
        private LayoutInflater mInflater;


        public MP3Adapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return mMp3Title.size();
        }

        public MP3Info getItem(int position) {
            return mMp3Title.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given and inflates toptracks_item only for new rows.
            View row = convertView;
           
            if(row == null) {
                LayoutInflater inflater =  getLayoutInflater();
                row = inflater.inflate(R.layout.toptracks_item, null);
            }
            
            MP3Info mp3 = mMp3Title.get(position);
            
            // Never use image
            row.findViewById(R.id.Image).setVisibility(View.GONE);
            
            TextView rank = (TextView) row.findViewById(R.id.Rank);
            // The rank is derived from the position, so position 0 shows "1. ".
            rank.setText((position+1) + ". ");
            
            TextView titleLabel = (TextView) row.findViewById(R.id.Title);
            titleLabel.setText(mp3.name);
            
            final TextView artistLabel = (TextView) row.findViewById(R.id.Artist);
            artistLabel.setText(mp3.artist);
            return row;
        }

        /**
         * Appends one row and notifies the list, so each callback shows up at once.
         */
        public void add(MP3Info info) {
        	
        	mMp3Title.add(info);
            notifyDataSetChanged();
        }
        
    }
    
    /**
     * Kept so onDestroy can cancel a task that has not finished.
     */
    SgChartAsync mTask = null;
   
    @Override
    public void onDestroy() {
        if( mTask != null &&
            mTask.getStatus() != AsyncTask.Status.FINISHED)
            mTask.cancel(true);
        
        super.onDestroy();
    }


	@Override
	public void SST_OnBegin() {

	}


	@Override
	public void SST_OnDataReady(SearchResultBean sr) {
		
        // Hides the placeholder on the first result; the check skips this on later results.
        if(findViewById(R.id.center_text).getVisibility() != View.GONE)
        	findViewById(R.id.center_text).setVisibility(View.GONE);
		
		// Guards against a result arriving before onCreate has built the adapter.
		if( mTrackAdapter != null)
		{
			 Log.e("Music", "mAdapter.add : "+sr.mSong);
			 MP3Info song = new MP3Info();
             song.name = sr.mSong;
             song.artist = sr.mArtist;
			 mTrackAdapter.add(song);
		}
	}


	/**
	 * Nothing changes when the task finishes. If no row ever arrived, the placeholder stays
	 * visible and no message is shown.
	 */
	@Override
	public void SST_OnFinished(boolean bError) {

	}
	
	
	/**
	 * Uses the active network instead of checking mobile and Wi-Fi. No active network, or one that
	 * is not available, finishes the activity.
	 */
	public void ifNet()
	{

     	boolean netStatus = false;  

    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
    
    	if (connManager.getActiveNetworkInfo() != null) {  
    
    	netStatus = connManager.getActiveNetworkInfo().isAvailable();  
    
    	}  
    
    	if (!netStatus) { 
    
            finish();
    
    	} else { 
    	

            // Starts the same task and arguments as checkNetworkInfo.
            mTask = new SgChartAsync(this);
            mTask.execute("2", getIntent().getExtras().getString(P_URL));

    	} 

	}

}
