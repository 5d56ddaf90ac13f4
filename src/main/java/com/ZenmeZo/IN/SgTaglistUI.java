/*
 * A list screen that loads song entries from the URL passed in its intent and shows them as ranked
 * rows; tapping a row starts a search for that song's name. onCreate sets up the list and adapter,
 * then checkNetworkInfo either starts an SgTagAsync with the URL or closes the screen. Each
 * SST_OnDataReady callback appends one MP3Info to MP3Adapter, which redraws the list. onDestroy
 * cancels the task if it has not finished.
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
import com.PelneRix.task.SgTagAsync;

import java.util.ArrayList;

import org.json.JSONArray;

public class SgTaglistUI extends Activity implements SgTagAsync.Listener {

    Button btn_play;
    ArrayAdapter<String> mAdapter;
    ListView mTypesList;
    MP3Adapter mTrackAdapter;
    ArrayList<String> mStrings = new ArrayList<String>();
    static final int FEED_TOPTRACK = 1;
    int mFeedType = 0;
    JSONArray mFeedentries;
    SgTagAsync mTask = null;
    /**
     * Intent extra key for the feed URL; startActivity writes it and checkNetworkInfo reads it.
     */
    private static final String P_URL = "u";

    public static void startActivity(final Context ctx, final String url) {
        Intent i = new Intent(ctx, SgTaglistUI.class);
        i.putExtra(P_URL, url);
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular);

        AdsView.createAdWhirl(this);

        btn_play = (Button) findViewById(R.id.PlayAllBtn);
        // This screen has no play-all action, so the shared layout's button is hidden.
        btn_play.setVisibility(View.GONE);
        mTypesList = (ListView) findViewById(R.id.popular);
        mTrackAdapter = new MP3Adapter(this);
        mTypesList.setAdapter(mTrackAdapter);

        mTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

                try {
                    // No header views are added, so the click position indexes the adapter list
                    // directly. Any exception is caught and printed, so a failed lookup or search
                    // launch does not end the activity.
                    MP3Info mp3 = mTrackAdapter.getItem(position);
                    SearchUI.startSearch(SgTaglistUI.this, mp3.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        Button button = (Button) findViewById(R.id.HomeBtntop);

        // Runs after the adapter is attached, because results arrive through SST_OnDataReady into
        // mTrackAdapter.
        checkNetworkInfo();

    }

    private void checkNetworkInfo() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a mobile radio return null here, so mobile stays null and fails every
        // comparison below.
        NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        // Connecting counts as online. For example, mobile null and wifi CONNECTING still starts
        // the task.
        if ((mobile == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTING)
                || (wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) {
            mTask = new SgTagAsync(this);
            // The first task argument is the fixed "2" and the second is the URL extra.
            // getExtras() must not be null, so the screen has to be launched with the extra.
            mTask.execute("2", getIntent().getExtras().getString(P_URL));
        } else {
            // With neither network up, the screen closes at once and shows nothing.
            SgTaglistUI.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        if (mTask != null) {
            // Only a task that is still pending or running is cancelled, with interruption
            // allowed.
            if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
                mTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void SST_OnBegin() {

    }

    @Override
    public void SST_OnFinished(final boolean bError) {

    }

    /**
     * Owns its own MP3Info list, which grows only through add; the list is never cleared.
     */
    class MP3Adapter extends BaseAdapter {
        private ArrayList<MP3Info> mMp3Title;
        private LayoutInflater mInflater;

        public MP3Adapter(final Context c) {
            mMp3Title = new ArrayList<MP3Info>();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mMp3Title.size();
        }

        @Override
        public MP3Info getItem(final int position) {
            return mMp3Title.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.toptracks_item, null);
            }
            final MP3Info mp3 = mMp3Title.get(position);

            // The image is hidden on every bind because rows are recycled.
            row.findViewById(R.id.Image).setVisibility(View.GONE);

            TextView rank = ((TextView) row.findViewById(R.id.Rank));
            // Ranks are 1-based: position 0 shows "1. ", position 4 shows "5. ".
            rank.setText((position + 1) + ". ");

            TextView titleLabel = ((TextView) row.findViewById(R.id.Title));
            titleLabel.setText(mp3.name);

            TextView artistLabel = ((TextView) row.findViewById(R.id.Artist));
            artistLabel.setText(mp3.artist);
            return row;
        }

        public void add(final MP3Info mp3) {
            mMp3Title.add(mp3);

            // Makes the ListView re-read getCount and draw the new row.
            notifyDataSetChanged();
        }
    }

    @Override
    public void SST_OnDataReady(SearchResultBean sr) {

        // The placeholder text is hidden when the first result arrives; later calls find it
        // already gone.
        if (findViewById(R.id.center_text).getVisibility() != View.GONE) {
            findViewById(R.id.center_text).setVisibility(View.GONE);
        }

        if (mTrackAdapter != null) {

            // Each callback adds exactly one row, so arrival order sets the rank.
            Log.e("Music", "mAdapter.add : " + sr.mSong);
            MP3Info song = new MP3Info();
            song.name = sr.mSong;
            song.artist = sr.mArtist;
            mTrackAdapter.add(song);
        }
    }

    /**
     * Field defaults are empty strings, so a row whose values were never set shows blank text.
     */
    public class MP3Info {
        public String name = "";
        public String artist = "";
    }

}
