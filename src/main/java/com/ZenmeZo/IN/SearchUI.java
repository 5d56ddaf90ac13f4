/*
 * Searches for songs by keyword, lists the results page by page, and lets the user stream a chosen
 * song or queue it for download. A keyword search runs SearchSongAsync with "1" and the keyword,
 * while the next and previous buttons clear the list and run it with "2" and a page link. The task
 * calls SST_OnDataReady once per result to append rows, and SST_OnPagerReady with page links that
 * the adapter stores for the buttons. Tapping a row builds an encoded lookup link and opens a
 * dialog. Either choice runs SongLinkAsync, and SLT_OnReady uses the resolved URL to add a
 * download-queue entry or open StreamUI.
 */
package com.ZenmeZo.IN;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelneRix.data.Down_loadQueue;
import com.PelneRix.task.SearchPageLink;
import com.PelneRix.task.SearchResultBean;
import com.PelneRix.task.SearchSongAsync;
import com.PelneRix.task.SongLinkAsync;
import com.PelneRix.utils.PagerBarAssit;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class SearchUI extends ListActivity implements SearchSongAsync.Listener, SongLinkAsync.Listener {
    /**
     * Passes the keyword under the extra key that onCreate reads, which fills the search box and
     * starts the search at once.
     */
    public static void startActivity(Context ctx, String edit_search) {
        Intent intent = new Intent(ctx, SearchUI.class);
        intent.putExtra(P_SEARCH, edit_search);
        ctx.startActivity(intent);

    }

    /**
     * Builds the same intent as startActivity; the keyword also triggers an immediate search in
     * onCreate.
     */
    public static void startSearch(Context ctx, String keywords) {
        Intent intent = new Intent(ctx, SearchUI.class);

        intent.putExtra(P_SEARCH, keywords);
        ctx.startActivity(intent);
    }

    private static final String P_KEYWORDS = "kw";

    private static final int DLG_MENU_SEARCH    = 1;
    // search result
    private MyAdapter        mAdapter    = null;

    private SearchSongAsync mTask = null;

    // pager
    private PagerBarAssit    mPagerView    = null;

    // keywords
    private          EditText mETKeywords = null;
    private static final String P_SEARCH    = "editsearch";

    static SearchResultBean sr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);

        AdsView.createAdWhirl( this);

        // Loading indicator, shown by SST_OnBegin and hidden when the first result row arrives.
        mLoadingView = findViewById(R.id.center_text);

        //setup pager
        mPagerView = new PagerBarAssit(this.findViewById(R.id.FooterBar), this);
        // The footer stays hidden until SST_OnPagerReady reports the links of the first page.
        mPagerView.hideFooter();

        mPagerView.setNextOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only once a pager with a next link has arrived. The list is
                // emptied and the page number raised before fetching, and SST_OnPagerReady later
                // shows the new number.
                if (mAdapter != null && mAdapter.mPager.mNextLink != null) {
                    mAdapter.mSR.clear();
                    mAdapter.notifyDataSetChanged();
                    mPagerView.hideFooter();
                    mAdapter.mCurrentPageNo++;

                    mTask = new SearchSongAsync(SearchUI.this);
                    mTask.execute("2", mAdapter.mPager.mNextLink);
                }
            }
        });

        mPagerView.setPrevOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.mPager.mPrevLink != null) {
                    mAdapter.mSR.clear();
                    mAdapter.notifyDataSetChanged();
                    mPagerView.hideFooter();
                    // The page number never drops below 1, so row numbering in getView starts at 1
                    // on the first page.
                    if (mAdapter.mCurrentPageNo > 1) {
                        mAdapter.mCurrentPageNo--;
                    }

                    mTask = new SearchSongAsync(SearchUI.this);
                    mTask.execute("2", mAdapter.mPager.mPrevLink);
                }
            }
        });

        // Any adapter handed back from an earlier instance is rebound to this activity, but a
        // keyword in the extras below replaces it with a fresh one and a new search.
        mAdapter = (MyAdapter) getLastNonConfigurationInstance();
        if (mAdapter != null)
        {
            mAdapter.mActivity = SearchUI.this;
            setListAdapter(mAdapter);
        }

        mETKeywords = (EditText) this.findViewById(R.id.Keyword);

        Bundle bundle = getIntent().getExtras();
        mETKeywords.setText(bundle.getString(P_SEARCH));

        // handle search button
        Button searchBtn = (Button) findViewById(R.id.SearchBtn);
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = mETKeywords.getText().toString();
                // Empty input is ignored. Otherwise any running search is cancelled, and a fresh
                // adapter starting at page 1 receives the new results.
                if (keyword.length() >= 1) {
                    if (mTask != null) {
                        mTask.cancel(true);
                        mTask = null;
                    }

                    Log.e("Music", "search... " + keyword);

                    mAdapter = new MyAdapter(SearchUI.this);
                    setListAdapter(mAdapter);

                    mTask = new SearchSongAsync(SearchUI.this);
                    mTask.execute("1", keyword);
                }
            }
        });

        // start search
        if (bundle != null) {
            // Runs the initial search from the launching keyword the same way the search button
            // does, so the screen opens with results.
            final String kw = bundle.getString(P_SEARCH);

            if (kw != null) {
                if (mTask != null) {
                    mTask.cancel(true);
                    mTask = null;
                }

                mETKeywords.setText(kw);
                Log.e("Music", "search... " + kw);

                mAdapter = new MyAdapter(SearchUI.this);
                setListAdapter(mAdapter);

                mTask = new SearchSongAsync(SearchUI.this);
                mTask.execute("1", kw);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both the result search and any song-link lookup, and clears the adapter so late
        // SST_OnDataReady calls add nothing.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mSongTask != null) {
            mSongTask.cancel(true);
        }

        getListView().setAdapter(null);

        mAdapter = null;

        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (mAdapter != null) {
            mSR = mAdapter.getItem(position);
            if (mSR != null) {
                // The song URL must contain "&s=", "&t=" and "&size=" in that order. The lookup
                // link is the song URL with the s and t values URL-encoded; the row keeps its own
                // URL. For example, "&s=a b&t=c&size=3" becomes "&s=a+b&t=c&size=3".
                int sIndex = mSR.mSongURL.indexOf("&s=");
                int tIndex = mSR.mSongURL.indexOf("&t=");
                int sizeIndex = mSR.mSongURL.indexOf("&size=");
                String sValue = mSR.mSongURL.substring(sIndex + 3, tIndex);
                String tValue = mSR.mSongURL.substring(tIndex + 3, sizeIndex);
                mSongLink = mSR.mSongURL.substring(0, sIndex + 3) + URLEncoder.encode(sValue) + "&t="
                        + URLEncoder.encode(tValue) + mSR.mSongURL.substring(sizeIndex);

                // showDialog reads mSR for the title and uses mSongLink for either action, so both
                // must be set first.
                showDialog();
            }
        }
    }


    /**
     * Returns strSource with each occurrence of strFrom replaced by strTo, returns the source
     * itself when there is no match, and returns null for a null source. For example,
     * replace("a-b-c", "-", "+") copies "a" then "+", resumes searching at index 2, copies "b" and
     * "+", finds no more matches and appends "c", giving "a+b+c".
     */
    public static String replace(String strSource, String strFrom, String strTo) {
        if (strSource == null) {
            return null;
        }
        int i = 0;
        if ((i = strSource.indexOf(strFrom, i)) >= 0) {
            char[] cSrc = strSource.toCharArray();
            char[] cTo = strTo.toCharArray();
            int len = strFrom.length();
            StringBuffer buf = new StringBuffer(cSrc.length);
            buf.append(cSrc, 0, i).append(cTo);
            // i and j both move past the matched text; j marks where the next unmatched stretch to
            // copy begins.
            i += len;
            int j = i;
            // 继续查找字符串中是否还有值为strFrom的字串
            while ((i = strSource.indexOf(strFrom, i)) > 0) {
                buf.append(cSrc, j, i - j).append(cTo);
                i += len;
                j = i;
            }
            // Copies the tail after the last match.
            buf.append(cSrc, j, cSrc.length - j);
            return buf.toString();
        }
        return strSource;
    }

    private SearchResultBean mSR        = null;
    private String           mSongLink  = null;
    // The row whose link the running lookup resolves; mSR may move on to another row meanwhile.
    private SearchResultBean mLinkSR    = null;
    /**
     * Set by the dialog right after the lookup starts; SLT_OnReady uses it to choose between
     * download and streaming.
     */
    private boolean          bDownload  = false;
    private SongLinkAsync    mSongTask  = null;
    private View             mLoadingView= null;

    public void showDialog() {
        final View layout = getLayoutInflater().inflate(R.layout.song_dialog, null);

        final Dialog alert = new Dialog(this, R.style.dialog);
        alert.setCancelable(false);
        alert.setContentView(layout);
        alert.show();

        TextView tv_musicTitle = (TextView) layout.findViewById(R.id.title);

        // Long titles are cut so the dialog header stays short. A 16-character title shows its
        // first 12 characters plus "...", 15 in all, while titles of 15 or fewer characters are
        // shown whole.
        if (mSR.mSong.length() > 15) {
            tv_musicTitle.setText(mSR.mSong.substring(0, 12) + "...");
        }
        else {
            tv_musicTitle.setText(mSR.mSong);
        }
        Button button1 = (Button) layout.findViewById(R.id.button1);
        Button button2 = (Button) layout.findViewById(R.id.button2);
        Button button3 = (Button) layout.findViewById(R.id.button3);
        Button button4 = (Button) layout.findViewById(R.id.button4);
        Button button5 = (Button) layout.findViewById(R.id.button5);
        Button button6 = (Button) layout.findViewById(R.id.button6);
        button1.setText("Play OnLine");
        button2.setText("DownLoad");
        button3.setVisibility(View.GONE);
        button4.setVisibility(View.GONE);
        button5.setVisibility(View.GONE);
        button6.setVisibility(View.GONE);
        // Play cancels any earlier lookup, records the clicked row in mLinkSR and resolves the
        // encoded link with bDownload false, so SLT_OnReady opens StreamUI.
        button1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final View v) {
                if ( null != mSongTask ) {
                    mSongTask.cancel( true );
                }

                mSongTask = new SongLinkAsync( SearchUI.this);
                mLinkSR = mSR;
                mSongTask.execute(mSongLink);
                bDownload = false;
                Log.e("mSR.mSongURL",mSR.mSongURL);

                alert.dismiss();
            }
        });
        // Download takes the same steps with bDownload true, so SLT_OnReady queues the song
        // instead.
        button2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final View v) {
                if ( null != mSongTask ) {
                    mSongTask.cancel( true );
                }

                mSongTask = new SongLinkAsync( SearchUI.this);
                mLinkSR = mSR;
                mSongTask.execute(mSongLink);
                bDownload = true;
                alert.cancel();
            }
        });
        alert.setCanceledOnTouchOutside(true);
    }

    /**
     * Builds the options list for DLG_MENU_SEARCH. Entries 0 and 1 of the menu array repeat the
     * dialog's play and download actions, and any other id yields no dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_MENU_SEARCH:
                AlertDialog dlg = new AlertDialog.Builder(SearchUI.this)
                        .setTitle("Options")
                        .setItems(R.array.SEARCH_MENU, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {

                                    case 0:
                                        if ( null != mSongTask ) {
                                            mSongTask.cancel( true );
                                        }

                                        mSongTask = new SongLinkAsync( SearchUI.this);
                                        mLinkSR = mSR;
                                        mSongTask.execute(mSongLink);
                                        bDownload = false;
                                        break;

                                    case 1:
                                        if ( null != mSongTask ) {
                                            mSongTask.cancel( true );
                                        }

                                        mSongTask = new SongLinkAsync( SearchUI.this);
                                        mLinkSR = mSR;
                                        mSongTask.execute(mSongLink);
                                        bDownload = true;
                                        break;

                                }
                            }
                        }).create();
                return dlg;
        }
        return null;

    }

    // for  SearchSongAsync.Listener
    public void SST_OnBegin() {
        // Hides the footer while a page loads, so the arrows are out of reach until
        // SST_OnPagerReady shows it again.
        mLoadingView.setVisibility(View.VISIBLE);
        mPagerView.hideFooter();
    }

    /**
     * Called once per search result. The first call hides the loading indicator, and results are
     * kept only while an adapter is attached.
     */
    public void SST_OnDataReady(  SearchResultBean sr ) {
        if (mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.setVisibility(View.GONE);
        }

        if (mAdapter != null) {
            Log.e("Music","mAdapter.add : "+ sr.mSong);
            mAdapter.add( sr);
        }
    }

    public void SST_OnFinished(boolean bError) {
    }

    /**
     * Each arrow is shown only when its link exists. The pager is saved in the adapter because the
     * next and previous handlers read their links from there.
     */
    public void SST_OnPagerReady(SearchPageLink sp) {
        if (sp.mNextLink == null) {
            mPagerView.hideNext();
        }
        else {
            mPagerView.showNext();
        }

        if (sp.mPrevLink == null) {
            mPagerView.hidePrev();
        }
        else {
            mPagerView.showPrev();
        }

        mPagerView.showFooter();
        if (mAdapter != null) {
            mAdapter.mPager = sp;
            mPagerView.setPageNo(mAdapter.mCurrentPageNo);
        }
    }

    // song data adapter
    private static class MyAdapter extends BaseAdapter {
        List<SearchResultBean> mSR         = new LinkedList<SearchResultBean>();
        SearchPageLink         mPager      = new SearchPageLink();
        /**
         * Starts at 1 and is changed only by the pager buttons; a new search creates a new
         * adapter, which resets it.
         */
        int                    mCurrentPageNo = 1;
        private SearchUI mActivity = null;

        public MyAdapter(SearchUI activity) {
            mActivity = activity;
        }

        public int getCount() {
            return mSR.size();
        }

        /**
         * Out-of-range positions give null rather than an exception, which onListItemClick and
         * getView check for.
         */
        public SearchResultBean getItem(int pos) {
            SearchResultBean bean = null;
            try {
                bean = mSR.get(pos);
            }
            catch (Exception e) {
            }
            return bean;
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Inflated rows cache their text views in a ViewHolder tag, so recycled rows skip the view
         * lookups.
         */
        public View getView(final int pos, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.search_item, parent, false);
                ViewHolder vh = new ViewHolder();
                vh.mTVRowNo    = (TextView) view.findViewById(R.id.RowNo);
                vh.mTVSong     = (TextView) view.findViewById(R.id.Song);
                vh.mTVArtist   = (TextView) view.findViewById(R.id.Artist);
                vh.mTVAlbum    = (TextView) view.findViewById(R.id.Album);
                vh.mTVSize     = (TextView) view.findViewById(R.id.Size);

                view.setTag(vh);
            }
            else {
                view = convertView;
            }

            ViewHolder vh = (ViewHolder) view.getTag();

            final SearchResultBean sr = getItem(pos);
            if (sr != null) {
                // Row numbers continue across pages: position 0 on page 2 shows "31.", and
                // position 4 on page 1 shows "5.".
                vh.mTVRowNo.setText((pos + 1 + ((mCurrentPageNo - 1) * 30)) + ".");
                vh.mTVSong.setText(sr.mSong);
                vh.mTVSize.setText(sr.mSize);
                // An empty artist or album is shown as the localized unknown-artist or
                // unknown-album text.
                vh.mTVArtist.setText(
                        sr.mArtist.length() > 0 ? sr.mArtist : mActivity.getResources().getString(R.string.UNKNOWN_ARTIST));
                vh.mTVAlbum.setText(
                        sr.mAlbum.length() > 0 ? sr.mAlbum : mActivity.getResources().getString(R.string.UNKNOWN_ALBUM));
            }

            return view;
        }

        /**
         * Appends one result and refreshes the list, so rows appear as each result arrives.
         */
        public void add(SearchResultBean sr) {
            mSR.add(sr);
            notifyDataSetChanged();
        }

        private static class ViewHolder {
            TextView mTVRowNo;
            TextView mTVSong;
            TextView mTVArtist;
            TextView mTVAlbum;
            TextView mTVSize;

        }
    }

    // for  SongLinkAsync.Listener
    @Override
    public void SLT_OnBegin()
    {
    }

    @Override
    public void SLT_OnEnd(boolean bError)
    {
    }

    @Override
    public void SLT_OnReady(String url)
    {
        if(bDownload)
        {
            // For a download, the row's title, artist and album are URL-decoded as GBK; if that
            // charset is unsupported, the raw values are kept.
            String songTitle  = mLinkSR.mSong;
            String songArtist = mLinkSR.mArtist;
            String songAlbum  = mLinkSR.mAlbum;

            try
            {
                songTitle  = URLDecoder.decode(songTitle, "GBK");
                songArtist = URLDecoder.decode(songArtist, "GBK");
                songAlbum  = URLDecoder.decode(songAlbum, "GBK");
            }
            catch (UnsupportedEncodingException e) {}

            // The entry stores control 0, the resolved URL, the lyric link and a hint made of
            // title and artist, such as "Song-Artist".
            ContentValues values = new ContentValues();
            values.put("title", songTitle);
            values.put("artist", songArtist);
            values.put("album", songAlbum);
            values.put("lyric", mLinkSR.mLyricURL);
            values.put("control", 0);
            values.put("uri", url);

            values.put("mimetype", "audio/mp3");
            values.put("hint", songTitle + "-" + songArtist);

            Uri response = getContentResolver().insert(Down_loadQueue.CONTENT_URI, values);
            // A null Uri means the provider did not insert the row, so the user sees a database
            // error instead of the started message.
            if(response == null)
            {
                Toast.makeText(this, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, getString(R.string.INFO_DOWNLOAD_STARTED, songTitle),
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Streaming passes the row's fields on without decoding them.
            StreamUI.startActivity(this, url, mLinkSR.mSong, mLinkSR.mArtist, mLinkSR.mAlbum, mLinkSR.mLyricURL);
        }
    }
}
