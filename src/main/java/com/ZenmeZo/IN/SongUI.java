/*
 * A detail screen for one song, whose fields arrive as intent extras. It builds two list headers:
 * song, artist, album and album art first, then a button row that stays hidden until a link is
 * known. onCreate starts SongLinkAsync to resolve the song link. Unless an adapter was retained,
 * it also starts AlbumAsync, whose callbacks add album art and the album's song names to
 * MyAdapter. When the link arrives, the buttons can play, share or queue a download through the
 * Down_loadQueue content provider. Every task shows and hides the same progress indicator in the
 * header.
 */
package com.ZenmeZo.IN;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelneRix.data.Down_loadQueue;
import com.PelneRix.task.AlbumAsync;
import com.PelneRix.task.LyricAsync;
import com.PelneRix.task.SearchResultBean;
import com.PelneRix.task.SongLinkAsync;
import com.PelneRix.utils.HeaderHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

public class SongUI extends ListActivity implements SongLinkAsync.Listener, LyricAsync.Listener, AlbumAsync.Listener {

    private View mProfileView = null;
    private MyAdapter mAdapter = null;
    private HeaderHelper mHeaderView = null;
    /**
     * Second list header, holding play, share and download; shown only by SLT_OnReady.
     */
    private View mBtnView = null;
    /**
     * Null until the link task reports. Play checks it, while share and download use it as it is.
     */
    private String mSongURL = null;
    private AlbumAsync mAlbumTask = null;
    private SongLinkAsync mSongTask = null;

    private static final String P_SONG = "song";
    private static final String P_ARTIST = "artist";
    private static final String P_ALBUM = "album";
    private static final String P_SIZE = "size";
    private static final String P_SONGURL = "su";
    private static final String P_ALBUMURL = "au";
    private static final String P_LYRICURL = "lu";

    /**
     * Copies each bean field into an extra. onCreate calls length() on the album and artist
     * values, so they must be non-null.
     */
    public static void startActivity(final Context ctx, final SearchResultBean sr) {
        Intent i = new Intent(ctx, SongUI.class);
        i.putExtra(P_SONG, sr.mSong);
        i.putExtra(P_ARTIST, sr.mArtist);
        i.putExtra(P_ALBUM, sr.mAlbum);
        i.putExtra(P_SIZE, sr.mSize);
        i.putExtra(P_SONGURL, sr.mSongURL);
        i.putExtra(P_ALBUMURL, sr.mAlbumURL);
        i.putExtra(P_LYRICURL, sr.mLyricURL);
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.song);

        AdsView.createAdWhirl(this);

        Bundle extras = getIntent().getExtras();

        mHeaderView = new HeaderHelper(this);
        String title = extras.getString(P_ALBUM);
        // An empty album falls back to the song name: album "" and song "X" give the title "X".
        if (title.length() <= 0) {
            title = extras.getString(P_SONG);
        }
        mHeaderView.setTitle(title);
        // Tapping the header closes the screen.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Header
        mProfileView = LayoutInflater.from(this).inflate(R.layout.song_header, null);

        TextView tv = (TextView) mProfileView.findViewById(R.id.Song);
        tv.setText(extras.getString(P_SONG));
        String artist = extras.getString(P_ARTIST);
        // An empty artist shows the UNKNOWN_ARTIST string instead; album gets the same treatment
        // below.
        if (artist.length() <= 0) {
            artist = getResources().getString(R.string.UNKNOWN_ARTIST);
        }
        tv = (TextView) mProfileView.findViewById(R.id.Artist);
        tv.setText(artist);

        String album = extras.getString(P_ALBUM);
        if (album.length() <= 0) {
            album = getResources().getString(R.string.UNKNOWN_ALBUM);
        }
        tv = (TextView) mProfileView.findViewById(R.id.Album);
        tv.setText(album);
        // Added as not selectable, so taps on it are not treated as item clicks.
        getListView().addHeaderView(mProfileView, null, false);

        mBtnView = LayoutInflater.from(this).inflate(R.layout.song_btn, null);
        mBtnView.setVisibility(View.GONE);
        // This second header means song rows start at list position 2.
        getListView().addHeaderView(mBtnView, null, false);
        Button b;

        b = (Button) mBtnView.findViewById(R.id.BtnPlay);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Until the link is resolved, play does nothing.
                if (mSongURL != null) {
                    Bundle extras = getIntent().getExtras();
                    StreamUI.startActivity(SongUI.this, mSongURL, extras.getString(P_SONG), extras.getString(P_ARTIST), extras.getString(P_ALBUM), extras.getString(P_LYRICURL));
                }
            }
        });

        b = (Button) mBtnView.findViewById(R.id.BtnShare);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle extras = getIntent().getExtras();
                StringBuffer sb = new StringBuffer();
                // The result has the form "Song - Artist", a blank line, the link, a blank line,
                // then "Sent from Android with" and the app name.
                sb.append(extras.getString(P_SONG)).append(" - ").append(extras.getString(P_ARTIST)).append("\n\n")
                        .append(mSongURL).append("\n\nSent from Android with ").append(SongUI.this.getString(R.string.app_name));
                Browser.sendString(SongUI.this, sb.toString());
            }
        });
        b = (Button) mBtnView.findViewById(R.id.BtnDownload);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle extras = getIntent().getExtras();
                String song = extras.getString(P_SONG);
                String artist = extras.getString(P_ARTIST);
                String album = extras.getString(P_ALBUM);
                @SuppressWarnings("unused")
                String size = extras.getString(P_SIZE);

                try {

                    // Decodes the percent-encoded values as gb2312, in order. An error skips the
                    // rest, so if the artist fails, song stays decoded while artist and album stay
                    // as given.
                    song = URLDecoder.decode(song, "gb2312");
                    artist = URLDecoder.decode(artist, "gb2312");
                    album = URLDecoder.decode(album, "gb2312");

                } catch (UnsupportedEncodingException e) {

                } catch (java.lang.IllegalArgumentException e) {

                }

                // One download-queue row: control starts at 0 and the hint is "song-artist" built
                // from the decoded values.
                ContentValues values = new ContentValues();
                values.put("title", song);
                values.put("artist", artist);
                values.put("album", album);
                values.put("lyric", extras.getString(P_LYRICURL));
                values.put("control", 0);
                values.put("uri", mSongURL);
                values.put("mimetype", "audio/mp3");
                values.put("hint", song + "-" + artist);
                // A null URI from the provider means the insert failed, and an error toast is
                // shown.
                Uri uri = getContentResolver().insert(Down_loadQueue.CONTENT_URI, values);
                if (uri == null) {
                    Toast.makeText(SongUI.this, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
                } else {
                    // The toast message is formatted with the decoded song name.
                    Toast.makeText(SongUI.this, SongUI.this.getString(R.string.INFO_DOWNLOAD_STARTED, song), Toast.LENGTH_LONG).show();
                }
            }
        });

        // After a configuration change, the retained adapter brings its song list and album art,
        // so the album task is not started again. mActivity is rebound so inflation uses the live
        // activity. The link task runs on every create, as the link is not kept.
        mAdapter = (MyAdapter) getLastNonConfigurationInstance();
        if (mAdapter == null) {
            mAdapter = new MyAdapter(this);
            // Headers are already in place before the adapter is set, as ListView requires on
            // older platform versions.
            setListAdapter(mAdapter);
            // SONGS
            mAlbumTask = new AlbumAsync(this);
            Log.e("Music", "album : " + extras.getString(P_ALBUMURL));
            mAlbumTask.execute(extras.getString(P_ALBUMURL));
        } else {
            mAdapter.mActivity = this;
            setListAdapter(mAdapter);
            ((ImageView) mProfileView.findViewById(R.id.AlbumArt)).setImageBitmap(mAdapter.mAlbumArt);
        }
        // DOWNLOAD LINK
        String songURL = getIntent().getExtras().getString(P_SONGURL);
        Log.e("Music", "songURL : " + songURL);
        // The SLT_* callbacks drive the header progress and reveal the button row.
        mSongTask = new SongLinkAsync(this);
        mSongTask.execute(songURL);

    }

    /**
     * Runs before onDestroy, so the adapter is handed over before onDestroy clears mAdapter. An
     * album task that still runs is cancelled by onDestroy, so its partial list is not handed over.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAlbumTask == null || mAlbumTask.getStatus() == AsyncTask.Status.FINISHED ? mAdapter : null;
    }

    @Override
    public void onDestroy() {
        if (mAlbumTask != null) {
            // Both tasks are cancelled whatever their state, and the fields are nulled.
            mAlbumTask.cancel(true);
            mAlbumTask = null;
        }
        if (mSongTask != null) {
            mSongTask.cancel(true);
            mSongTask = null;
        }

        // Detaching unregisters this ListView from the adapter, so a retained adapter does not
        // notify a destroyed list.
        getListView().setAdapter(null);

        // Album callbacks check for null, so results arriving after this point are dropped.
        mAdapter = null;

        super.onDestroy();
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (mAdapter != null) {
            // two header views precede the song rows
            mAdapter.getItem(position - 2);
        }
    }

    @Override
    public void SLT_OnBegin() {
        // All three tasks share one indicator, so the first task to end hides it even while
        // another is still running.
        mHeaderView.showProgress();
    }

    @Override
    public void SLT_OnEnd(final boolean bError) {
        mHeaderView.hideProgress();
    }

    @Override
    public void SLT_OnReady(final String url) {
        Log.e("Music", "mSongURL : " + url);
        // Stores the link for play, share and download, then shows the buttons.
        mSongURL = url;
        mBtnView.setVisibility(View.VISIBLE);
    }

    @Override
    public void LT_OnBegin() {
        mHeaderView.showProgress();
    }

    @Override
    public void LT_OnEnd(final boolean bError) {
        mHeaderView.hideProgress();
    }

    @Override
    public void LT_OnReady(final String lyric) {

    }

    @Override
    public void AT_OnAlbumArtReady(final Bitmap bmp) {
        if (mAdapter != null) {
            // Stored in the adapter so the art survives a retained configuration change and can be
            // restored in onCreate.
            mAdapter.mAlbumArt = bmp;
            ImageView iv = (ImageView) mProfileView.findViewById(R.id.AlbumArt);
            iv.setImageBitmap(bmp);
        }
    }

    @Override
    public void AT_OnBegin() {
        mHeaderView.showProgress();
    }

    @Override
    public void AT_OnEnd(final boolean bError) {
        mHeaderView.hideProgress();
    }

    @Override
    public void AT_OnAlbumSongReady(final String songName) {
        if (mAdapter != null) {
            // Songs are appended in arrival order.
            mAdapter.add(songName);
        }
    }

    /**
     * Static, so it holds no hidden activity reference; the only one is mActivity, which onCreate
     * rebinds after a retained change.
     */
    private static class MyAdapter extends BaseAdapter {
        private static class ViewHolder {
            TextView mTVSong;
        }

        /**
         * A LinkedList, so get(pos) walks the list from one end for each row bound.
         */
        List<String> mSongs = new LinkedList<String>();
        Bitmap mAlbumArt = null;
        private SongUI mActivity = null;

        public MyAdapter(final SongUI activity) {
            mActivity = activity;
        }

        @Override
        public int getCount() {
            return mSongs.size();
        }

        @Override
        public String getItem(final int pos) {
            String s = null;
            try {
                // An out-of-range position makes the method return null instead of throwing.
                s = mSongs.get(pos);
            } catch (Exception e) {
            }
            return s;
        }

        @Override
        public long getItemId(final int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, final View convertView, final ViewGroup parent) {
            View v = null;

            if (convertView == null) {
                // Inflated against the parent with attach set to false, so the row gets the list's
                // layout params but is not added twice.
                v = LayoutInflater.from(mActivity).inflate(R.layout.song_item, parent, false);
                ViewHolder vh = new ViewHolder();
                vh.mTVSong = (TextView) v.findViewById(R.id.Name);
                v.setTag(vh);
            } else {
                v = convertView;
            }

            ViewHolder vh = (ViewHolder) v.getTag();
            String songName = getItem(pos);
            // On null, a recycled row keeps its previous text.
            if (songName != null) {
                vh.mTVSong.setText(songName);
            }
            return v;
        }

        public void add(final String song) {
            mSongs.add(song);
            notifyDataSetChanged();
        }
    }
}
