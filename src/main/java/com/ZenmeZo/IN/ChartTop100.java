/*
 * Shows a top-track chart loaded from a URL passed in the intent under the key "u". startActivity
 * builds that intent. onCreate sets up the list, and checkNetworkInfo starts FetchLastFMListTask
 * only when mobile or Wi-Fi is connected or connecting; otherwise the activity finishes. The task
 * downloads the text with OnNetUtil.loadString and parses a JSON array of objects with "song" and
 * "artist". On the UI thread it appends them to mMp3Title, which MP3Adapter displays. Tapping a
 * row starts a search for that song's name.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelneRix.utils.OnNetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartTop100 extends Activity {

    /**
     * Intent extra key for the chart URL, written by startActivity and read in checkNetworkInfo.
     */
    private static final String P_URL = "u";

	ListView mTypesList;
    
    JSONArray mFeedentries;
    ArrayAdapter<String> mAdapter;
    ArrayList<String> mStrings = new ArrayList<String>();
    MP3Adapter mTrackAdapter;
    /**
     * Backing list for MP3Adapter and the click handler. It is only appended in onPostExecute on
     * the UI thread.
     */
    private ArrayList<MP3Info> mMp3Title = new ArrayList<MP3Info>();

    static final int FEED_TOPTRACK = 1;
    int mFeedType = 0;
    
	public static void startActivity(Context ctx, String url) {
		Intent intent = new Intent(ctx, ChartTop100.class);
		intent.putExtra(P_URL, url);
		ctx.startActivity(intent);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular);
        AdsView.createAdWhirl(this);
       
        mTypesList = (ListView) findViewById(R.id.popular);
        mTrackAdapter = new MP3Adapter(this);
        mTypesList.setAdapter(mTrackAdapter);
        // A tap searches by song name only. Exceptions such as a bad position are printed and
        // ignored.
        mTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    MP3Info mp3 = mMp3Title.get(position);
                    SearchUI.startSearch(ChartTop100.this, mp3.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        
        checkNetworkInfo();
    }
    private void checkNetworkInfo() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Loading starts if either is connected or connecting; otherwise the activity closes at
        // once.
        NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        
        if ((mobile == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTING) ||
        (wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) {
            
            mTask = new FetchLastFMListTask();
            // Passes the URL from the launching intent as the task's single argument.
            mTask.execute(getIntent().getExtras().getString(P_URL));

        } else {
            finish();
        }
   }
    
    public class MP3Info {
        /**
         * Fields default to "", so a row never shows null text.
         */
        public String name = "";
        public String artist = "";
    }
    
    /**
     * Reads the outer mMp3Title directly, so it holds no list of its own.
     */
    class MP3Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MP3Adapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return mMp3Title.size();
        }

        public Object getItem(int position) {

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
            // The rank is derived from the position: position 0 shows "1. ", and position 9 shows
            // "10. ".
            rank.setText((position+1) + ". ");
            
            TextView titleLabel = (TextView) row.findViewById(R.id.Title);
            titleLabel.setText(mp3.name);
            
            final TextView artistLabel = (TextView) row.findViewById(R.id.Artist);
            artistLabel.setText(mp3.artist);
            return row;
        }

        /**
         * Only notifies the list. Callers must have already changed mMp3Title.
         */
        public void add() {
            notifyDataSetChanged();
        }
    }

    FetchLastFMListTask mTask = null;
    
    /**
     * Returns 1 when the response parses as a JSON array and every entry has "song" and "artist",
     * and 0 otherwise. Entries are collected in mSongs and handed to mMp3Title on the UI thread;
     * those read before a bad one are shown even when 0 is returned.
     */
    public class FetchLastFMListTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground
         * returns.
         */
        private ArrayList<MP3Info> mSongs = new ArrayList<MP3Info>();

        @Override
        public Integer doInBackground(String... urls) {
            int ret = 0;

            // A null response skips parsing and returns 0.
            String httpresponse = OnNetUtil
					.loadString(urls[0]);
            
            if( httpresponse != null)
            {
                JSONArray feedEntries = null;
                
                try {
                    feedEntries = new JSONArray(httpresponse);
                    // Set once the text parses as an array; the loop may reset it to 0.
                    ret = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
    
                int entryLength = feedEntries.length();
                
                // Stops at the first entry missing "song" or "artist". For example, with 3 entries
                // and a bad second one, only the first is kept and the result is 0.
                for (int i = 0; i < entryLength; i++) {
                    try {
                        JSONObject jo = feedEntries.getJSONObject(i);
                        MP3Info song = new MP3Info();
                        song.name = jo.getString("song");
                        song.artist = jo.getString("artist");
                        mSongs.add(song);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret = 0;
                        break;
                    }
                }
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            // The entries read are shown in any case. A result of 1 hides the placeholder; any
            // other result shows a toast.
            mMp3Title.addAll(mSongs);
            // Redraws the list after the new entries are added.
            mTrackAdapter.add();
            if( result != null && result == 1 )
            {
                try {
                    // Hides the placeholder text; a missing view is caught and printed.
                    findViewById(R.id.center_text).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else
            {
                Toast.makeText(ChartTop100.this, "Network service not available, please try again.", 
                    Toast.LENGTH_SHORT).show();
            }
         
        }
    }
    
    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so a destroyed activity's list is not
        // updated.
        if( mTask != null &&
            mTask.getStatus() != AsyncTask.Status.FINISHED)
            mTask.cancel(true);
        
        super.onDestroy();
    }
}
