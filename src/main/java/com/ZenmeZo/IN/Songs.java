/*
 * Lists audio tracks from the device MediaStore for one category chosen by the launching intent,
 * and lets the user act on a tapped track. onCreate wires the views and defines two column
 * projections; onResume reads the intent extras, runs the matching query, binds it to a
 * SimpleCursorAdapter and caches the track ids in mSongList. onItemClick copies the tapped row's
 * id, path, title, artist and album into fields, which the action dialog, the managed delete and
 * ringtone dialogs, playSong and deleteSong read back, mostly by querying the track again through
 * mSelectedItem. The id held in AppValue is set when a track is played and is compared against the
 * selection before any deletion.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.PelneRix.utils.RingtoneBean;
import com.PelneRix.utils.Utils;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/**
 * Acts as its own item-click listener; it also implements ViewBinder, although onResume installs a
 * separate anonymous binder on the adapter.
 */
public class Songs extends Activity implements AdapterView.OnItemClickListener, SimpleCursorAdapter.ViewBinder {
	/**
	 * mCategoryCode selects the query in onResume (40 to 45). mSelectedItem holds the media-table
	 * id of the last tapped track, and the dialogs and actions read it after the tap.
	 */
	int mID, mSelectedItem, mCategoryCode, mNewGenrePos;
	int mId_flag;
	String mRowTitle, mArtistName, mAlbumName, mOldGenreName, mSongName, mFilePath;
	/**
	 * A shared zero-length array, returned for a null cursor so callers always get an array and
	 * never null.
	 */
	private static final long[] mEmptyList = new long[0];
	/**
	 * Media ids of the rows now listed, in list order, handed to the player with mPosition as the
	 * starting index.
	 */
	private long[] mSongList = mEmptyList;
	/**
	 * Stays -1 until a row is tapped, then holds that row's adapter position.
	 */
	private int mPosition = -1;
	String mPlayPath, mSortOrder;
	SimpleCursorAdapter mSongListAdapter;
	ListView mSongListView;
	Button mPlayAll;
	private StringBuilder titleBuilder;
	/**
	 * These three statics are shared by every duration cell: the builder is cleared before each
	 * format call, and sTimeArgs is overwritten each time, so formatting must stay on one thread.
	 */
	private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private static final Object[] sTimeArgs = new Object[5];
    boolean mEditId3;
    final Handler mHandler = new Handler();
    /**
     * mCursorCols projects the media table; mCursorCols2 adds audio_id for playlist-member rows,
     * where _id is the membership row and not the track.
     */
    private String[] mCursorCols,mCursorCols2 ;
    File files;
    String fPath;
    /**
     * Keys read from the "playback" preferences when Play All is pressed.
     */
    private static final String P_ARTIST = "artist";
	private static final String P_SONG = "song";
	private static final String P_ALBUM = "album";
	private static final String P_SONGURL = "url";
	private static final String P_LYRICURL = "lyricurl";
	
	/**
	 * Request codes for the managed dialogs built in onCreateDialog.
	 */
	private static final int MENU_STANDARD = 1;
	private static final int DIALOG_DELETE_YESNO = 2;
	private static final int DIALOG_RING_PICKER   = 3;
	private static final int DIALOG_EDIT = 4;
    /**
     * Index of the last choice in the ringtone-type list; it starts at 0, matching the preselected
     * first item.
     */
    private int ring_button_type;
    AppValue appvalue;
    int position;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs);
		 AdsView.createAdWhirl(this);  
		// The application object is cast to AppValue; its id is read in onResume and the delete
		// dialog and written when a track is played.
		appvalue = (AppValue) getApplicationContext();     
		setTitle(getString(R.string.title_library));

		mSongListView = (ListView)findViewById(R.id.lv_song);
		mSongListView.setOnItemClickListener(this);

		Button backBtn = (Button) findViewById(R.id.HomeBtn);
		backBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Songs.this.finish();
			}
		});
	
		mPlayAll = (Button)findViewById(R.id.PlayAllBtn);
		mPlayAll.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing key yields an empty string, so with no saved state every value passed
				// to StreamUI is "".
				SharedPreferences mSettings = getSharedPreferences("playback", MODE_PRIVATE); 
				//获取当前播放歌曲信息
						String artist = mSettings.getString(P_ARTIST, "");
						String song = mSettings.getString(P_SONG, "");
						String album = mSettings.getString(P_ALBUM, "");		
						String songurl = mSettings.getString(P_SONGURL, "");
						String lyricurl = mSettings.getString(P_LYRICURL, "");
				StreamUI.startActivity(Songs.this, songurl, song, artist, album, lyricurl, true);
			}			
		});
	
	
		// The adapter binds columns by name, so the order here only matters to code that reads by
		// index.
		mCursorCols = new String[] {
				"_id",               // index = 0
				MediaStore.Audio.Media.TITLE,           // index = 1
				MediaStore.Audio.Media.TITLE_KEY,       // index = 2
				MediaStore.Audio.Media.DATA,            // index = 3
				MediaStore.Audio.Media.ALBUM,           // index = 4
				MediaStore.Audio.Media.ARTIST,          // index = 5
				MediaStore.Audio.Media.ARTIST_ID,       // index = 6
				MediaStore.Audio.Media.DURATION ,      // index = 7
		};
		
		mCursorCols2 = new String[] {
				"_id",                                    //index = 0 
				"audio_id",                               //index = 1 
				MediaStore.Audio.Media.TITLE,           // index = 2
				MediaStore.Audio.Media.TITLE_KEY,       // index = 3
				MediaStore.Audio.Media.DATA,            // index = 4
				MediaStore.Audio.Media.ALBUM,           // index = 5
				MediaStore.Audio.Media.ARTIST,          // index = 6
				MediaStore.Audio.Media.ARTIST_ID,       // index = 7
				MediaStore.Audio.Media.DURATION ,      // index = 8                                        
		};
	}
	@Override
	protected void onResume() {
		// The stored id is refreshed on every resume, before the list is rebuilt.
		if(null != appvalue) {
		 mId_flag = appvalue.getId();
		}
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("prefs_gml", Context.MODE_PRIVATE);
		// The sort preference is read, but the result is not kept; each category sets its own sort
		// order below.
		prefs.getInt("sort_by", 0);
		Cursor c = null;
		Bundle bundle = getIntent().getExtras();
		// With no extras nothing is queried, and the list keeps no adapter.
		if(bundle !=null){
		// The category defaults to 40 (all songs) when the extra is absent.
		mCategoryCode = bundle.getInt("bundle_category_code", 40);
		mID = bundle.getInt("bundle_row_id");
		mRowTitle = bundle.getString("bundle_row_title");
		mEditId3 = bundle.getBoolean("bundle_edit_id3", false);

		// Every branch keeps only tracks longer than 60000 ms, so anything one minute or shorter
		// never appears. Cases 40 to 42 and 44 also require a non-empty title and IS_MUSIC=1; the
		// genre (43) and playlist (45) cases query member URIs keyed by mID and apply only the
		// duration filter, with no sort order.
		switch (mCategoryCode) {
		case 40:
			mSortOrder = MediaStore.Audio.Media.TITLE_KEY;		
			StringBuilder allwhere = new StringBuilder();
			allwhere.append(MediaStore.Audio.Media.TITLE + " != ''");
			allwhere.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
			allwhere.append(" AND " + MediaStore.Audio.Media.DURATION+ ">60000");
			c = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols, allwhere.toString(), null, mSortOrder);
			titleBuilder = new StringBuilder(" -> " + "All Songs");	
			mPlayPath = "All Songs";
			break;
		case 41:
			mSortOrder = MediaStore.Audio.Media.TITLE_KEY;
			// sqlEscapeString wraps the artist name in single quotes and doubles any quote inside,
			// so a name such as O'Neil stays one SQL string literal.
			String artistWhere = " AND " + MediaStore.Audio.Media.ARTIST + "=" + DatabaseUtils.sqlEscapeString(mRowTitle);
			c = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols, 
					MediaStore.Audio.Media.TITLE + " != '' AND " + 
					MediaStore.Audio.Media.IS_MUSIC + "=1" +
					artistWhere +
					" AND " + MediaStore.Audio.Media.DURATION+ ">60000",
					null, mSortOrder);
			titleBuilder = new StringBuilder(" -> " + "Artists");	
			mPlayPath = mRowTitle;
			break;
		case 42:
			mSortOrder = MediaStore.Audio.Media.TITLE_KEY;
			String albumWhere = " AND " + MediaStore.Audio.Media.ALBUM + "=" + DatabaseUtils.sqlEscapeString(mRowTitle);
			c = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols, 
					MediaStore.Audio.Media.TITLE + " != '' AND " + 
					MediaStore.Audio.Media.IS_MUSIC + "=1" + 
					albumWhere +
					" AND " + MediaStore.Audio.Media.DURATION+ ">60000",
					null, mSortOrder);
			titleBuilder = new StringBuilder(" -> "+ "Albums");
			mPlayPath = mRowTitle;
			break;
		case 43:
			StringBuilder genreWhere = new StringBuilder();
			genreWhere.append(MediaStore.Audio.Media.DURATION+ ">60000");
			c = managedQuery(MediaStore.Audio.Genres.Members.getContentUri("external", mID), mCursorCols, genreWhere.toString(), null, null);
			titleBuilder = new StringBuilder(" -> "+ "Genres");
			mPlayPath = mRowTitle;
			break;
		case 44:
			mSortOrder = MediaStore.Audio.Media.TITLE_KEY;
			StringBuilder folderWhere = new StringBuilder();
			folderWhere.append(MediaStore.Audio.Media.TITLE + " != ''");
			folderWhere.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
			// The folder text is passed as a bind argument wrapped in %, so a row title of Music
			// matches any path containing Music anywhere, not only that folder.
			folderWhere.append(" AND " + MediaStore.Audio.Media.DATA + " like ? ");
			folderWhere.append(" AND " + MediaStore.Audio.Media.DURATION+">60000");
			c = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols, folderWhere.toString(), 
					new String[] {"%" + mRowTitle + "%"}, mSortOrder);
			titleBuilder = new StringBuilder(" -> "+ "Folders");
			mPlayPath = mRowTitle;
			break;
		
		case 45:
			StringBuilder playListWhere = new StringBuilder();
			playListWhere.append(MediaStore.Audio.Media.DURATION+ ">60000");
			// Playlist members are read with the projection that carries audio_id;
			// getSongListForCursor and onItemClick rely on that column.
			c = managedQuery(MediaStore.Audio.Playlists.Members.getContentUri("external", mID), mCursorCols2, playListWhere.toString(), null, null);
			titleBuilder = new StringBuilder(" -> "+ "Playlists");
			mPlayPath = mRowTitle;
			break;
		}
		
		// For any category but 40 the row title is appended, giving a title like library ->
		// Artists -> name; all songs shows only -> All Songs.
		if (mCategoryCode != 40) {
			titleBuilder.append(" -> " + Utils.convertGBK(mPlayPath)); 
		}
		// In ID3-edit mode the breadcrumb is dropped and a fixed title is shown instead.
		if (mEditId3) {
			setTitle(R.string.editId3);
		} else {
			titleBuilder.insert(0, getString(R.string.title_library));
			setTitle(titleBuilder.toString());
		}
		String[] from = new String[] {
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION
		};
		int[] to = new int[] {R.id.tv_song_name,R.id.tv_artist_name,R.id.tv_album_name,R.id.tv_length};
		mSongListAdapter = new SimpleCursorAdapter(this, R.layout.songs_row,c, from , to);
		// The binder handles the three text columns and the duration; it returns false for any
		// other view, which leaves the adapter's default binding.
		mSongListAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
    	    public boolean setViewValue(View view, Cursor cursor,
    	            int columnIndex) {
    	             // This overwrites the field named position with the column index of the cell
    	             // being bound.
    	             position = columnIndex;    	    		
    	    		if (view.getId() == R.id.tv_song_name || view.getId() == R.id.tv_artist_name || view.getId() == R.id.tv_album_name ) {
    	    			((TextView) view).setText(Utils.convertGBK(cursor.getString(columnIndex)));
    	    			return true;
    	    		} else if (view.getId() == R.id.tv_length) {
    	    			// Duration is stored in milliseconds and is cut down to whole seconds.
    	    			// Tracks under an hour use the short format resource, longer ones the long
    	    			// format.
    	    			int secs = cursor.getInt(columnIndex)/1000;
    	    			String durationformat = getString(
    	                        secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

    	                /*
    	                 * Provide multiple arguments so the format can be changed easily
    	                 * by modifying the xml.
    	                 */
    	                sFormatBuilder.setLength(0);

    	                final Object[] timeArgs = sTimeArgs;
    	                // Example, 3725 s gives arguments 1, 62, 2, 3725 and 5: hours, total
    	                // minutes, minutes within the hour, total seconds and seconds within the
    	                // minute. The format string picks which ones it shows.
    	                timeArgs[0] = secs / 3600;
    	                timeArgs[1] = secs / 60;
    	                timeArgs[2] = (secs / 60) % 60;
    	                timeArgs[3] = secs;
    	                timeArgs[4] = secs % 60;
					((TextView) view).setText(sFormatter.format(durationformat,
							timeArgs).toString());
							return true;
                    }  
					return false; 
                 }  
            });  	
		// This moves the cursor the adapter now owns. The adapter positions the cursor itself for
		// each row, so this does not change what is shown.
		mSongList = getSongListForCursor(c);
		mSongListView.setAdapter(mSongListAdapter);
		}
	}
	
	/**
	 * Reads one id per row, in cursor order. Example: a playlist cursor with rows whose audio_id
	 * values are 7 and 3 yields {7, 3}; a media-table cursor has no audio_id, so
	 * getColumnIndexOrThrow throws and the _id column is used instead.
	 */
	private static long[] getSongListForCursor(Cursor cursor) {
		if (cursor == null) {
			return mEmptyList;
		}
		// An empty cursor gives a zero-length array and the loop never runs.
		int len = cursor.getCount();
		long[] list = new long[len];
		cursor.moveToFirst();
		int colIdx;
		try {
			colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		} catch (IllegalArgumentException ex) {
			colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		}
		for (int i = 0; i < len; i++) {
			list[i] = cursor.getLong(colIdx);
			cursor.moveToNext();
		}
		return list;
	}
	

	/**
	 * Shares the last tapped file as an attachment: mFilePath and mSongName must already be set by
	 * onItemClick.
	 */
	void sendTo(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, mSongName);
		intent.putExtra(Intent.EXTRA_TEXT, "The attachment is the song's MP3 file.\n\nIt was downloaded by GPod Music.");
		Uri attachment = Uri.fromFile(new File(mFilePath));
		intent.putExtra(Intent.EXTRA_STREAM, attachment);
		intent.setType("audio/*");
		Intent mailer = Intent.createChooser(intent, "Choose client");
		startActivity(mailer);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saved so playSong can tell the player where in mSongList to start.
		mPosition = position;
		Cursor cursor = mSongListAdapter.getCursor();
		cursor.moveToPosition(position);
		 mSelectedItem = cursor.getInt(cursor.getColumnIndex("_id"));
		Log.e("onItemClick", "media id is: "+mSelectedItem);
		// Playlist rows carry their own _id, so for category 45 the track id comes from audio_id;
		// the later media-table URIs need the track id.
		if(mCategoryCode == 45 ) {
			mSelectedItem = cursor.getInt(cursor.getColumnIndex("audio_id"));
		}
	
		int nIDx = cursor.getColumnIndex("_data"); 
		mFilePath = cursor.getString(nIDx);
		
		int nIdx = cursor.getColumnIndex("title"); 
		mSongName = cursor.getString(nIdx);			
		mSongName =Utils.convertGBK(mSongName);	
		
		int nIdx1 = cursor.getColumnIndex("artist"); 
		 mArtistName = cursor.getString(nIdx1);
		mArtistName =Utils.convertGBK(mArtistName);	
		
		int nIdx2 = cursor.getColumnIndex("album"); 
		mAlbumName = cursor.getString(nIdx2);
		// If external storage is not mounted the tap does nothing beyond storing the fields above.
		if (Utils.isSdCardMounted(this)) {
			// In ID3-edit mode a tap opens the tag editor directly with the track's file, names
			// and media URI, and skips the action dialog.
			if(mEditId3){
				Intent intent = new Intent(this, EditId3UI.class);
				intent.putExtra("filename", mFilePath);
				intent.putExtra("title", Utils.convertGBK(mSongName));
				intent.putExtra("artist", Utils.convertGBK(mArtistName));
				intent.putExtra("album", Utils.convertGBK(mAlbumName));
				intent.putExtra("uri", ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mSelectedItem).toString());
				startActivity(intent);
			}else{
				showDialog();
			}
		}
	}

	public void showDialog() {
		LayoutInflater inflater = getLayoutInflater(); 
		View  layout = inflater.inflate(R.layout.song_dialog,null); 
		final Dialog alert = new Dialog(this,R.style.dialog);
		// Back cannot close the dialog, but a touch outside still can, because
		// setCanceledOnTouchOutside(true) is set at the end.
		alert.setCancelable(false);
		alert.setContentView(layout);
		alert.show();

		TextView tv_musicTitle=(TextView) layout.findViewById(R.id.title);
		// Titles longer than 15 characters are cut to 12 plus "...": a 20-character title shows
		// its first 12 characters and the ellipsis.
		if(mSongName.length() > 15){
			tv_musicTitle.setText(mSongName.substring(0, 12)+"...");
		}else{
			tv_musicTitle.setText(mSongName);
		}
		
		Button button1 = (Button) layout.findViewById(R.id.button1);
		Button button2 = (Button) layout.findViewById(R.id.button2);
		Button button3 = (Button) layout.findViewById(R.id.button3);
		Button button4 = (Button) layout.findViewById(R.id.button4);
		Button button5 = (Button) layout.findViewById(R.id.button5);
		Button button6 = (Button) layout.findViewById(R.id.button6);

		button1.setText("Play Now");
		button2.setText("Delete File");
		button3.setText("Set As");
		button4.setText("Share");
		button6.setText("ID3 Tags");
		// Only five actions are offered; the fifth button slot is hidden.
		button5.setVisibility(View.GONE);
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This records the track about to play in AppValue; the delete dialog later
				// refuses to delete a track whose id matches this value.
				mId_flag = mSelectedItem;
				appvalue.setId(mId_flag);
				if (mSelectedItem != -1) {
					// The track is queried again by id. If the row is gone, the handler returns
					// before dismiss, so the dialog stays open.
					Cursor c = getContentResolver().query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI +"/"+ mSelectedItem),
							null, null, null, null);
					if (c == null) {
						return;
					}
					try {
						c.moveToFirst();
						if (c.isAfterLast()) {
							return;
						}
						
					playSong(c);
					} finally {
						c.close();
					}
				}
				alert.dismiss();
			}
			});

		button2.setOnClickListener(new Button.OnClickListener() {    
			@Override
			public void onClick(View v) {  
				// The Activity builds a managed dialog through onCreateDialog on its first request
				// for an id and shows the same instance again on later requests.
				showDialog(DIALOG_DELETE_YESNO);
				alert.cancel();
			}
		});

		

		button3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_RING_PICKER);
				alert.cancel();
			}
		});

		button4.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share passes a content URI built from the track's _id, not a file path, so the
				// receiving app reads the file through the media provider.
				if (mSelectedItem != -1) {
					Cursor c = getContentResolver().query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI +"/"+ mSelectedItem),
							null, null, null, null);
					if (c == null) {
						return;
					}
					try {
						c.moveToFirst();
						if (c.isAfterLast()) {
							return;
						}
						shareSong(c);
					} finally {
						c.close();
					}
				}
				
				alert.cancel();
			}
		
		});

		
		button6.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tag editor with the same extras as the ID3-edit tap path in
				// onItemClick.
				Intent intent = new Intent(Songs.this, EditId3UI.class);
				intent.putExtra("filename", mFilePath);
				intent.putExtra("title", Utils.convertGBK(mSongName));
				intent.putExtra("artist", Utils.convertGBK(mArtistName));
				intent.putExtra("album", Utils.convertGBK(mAlbumName));
				intent.putExtra("uri", ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mSelectedItem).toString());
				startActivity(intent);
				alert.cancel();
			}
		
		});
		alert.setCanceledOnTouchOutside(true);
	}
	
	//改变歌曲长度样式
	@Override
	public boolean setViewValue(View view, Cursor cursor,int columnIndex) {  
		TextView textView = (TextView) view;
		// This only formats the duration column; any other column returns false and is bound by
		// the adapter's default.
		if (columnIndex == cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) {
			int secs = cursor.getInt(columnIndex)/1000;
			
			
			 String durationformat = getString(
                     secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

             /*
              * Provide multiple arguments so the format can be changed easily
              * by modifying the xml.
              */
             sFormatBuilder.setLength(0);

             final Object[] timeArgs = sTimeArgs;
             // Same argument layout as in onResume: hours, total minutes, minutes within the hour,
             // total seconds and seconds within the minute.
             timeArgs[0] = secs / 3600;
             timeArgs[1] = secs / 60;
             timeArgs[2] = (secs / 60) % 60;
             timeArgs[3] = secs;
             timeArgs[4] = secs % 60;


			textView.setText(sFormatter.format(durationformat, timeArgs).toString());
			return true;
		}
		return false;
	}
	//播放歌曲
	private void playSong(Cursor c) {
		// The cursor must already sit on a row of the media table. The path must name an existing
		// regular file before the player starts; otherwise the user gets a not-found toast.
		fPath = c.getString(c.getColumnIndex
		(MediaStore.Audio.Media.DATA));
		files = fPath != null ? new File(fPath) : null;
		if (fPath != null && new File(fPath).exists() && new File(fPath).isFile()) {

			
			String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			String song = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String lyricURL = "";
		
			
			// Passes the full id list and tapped position so the player can move through the list;
			// no lyric URL is available here, so an empty one is sent.
			StreamUI.startActivity(this, fPath, song, artist, album, lyricURL, mSongList, mPosition);
		}
		else {
			Toast.makeText(this,getResources().getString(R.string.ERR_FILE_NOT_EXIST), Toast.LENGTH_LONG).show();
		}
	}

	//分享歌曲
	private void shareSong(Cursor c){
		Intent intentShare = new Intent(Intent.ACTION_SEND);           
                         	
		// The cursor must include _id; getColumnIndexOrThrow fails loudly if it does not.
		int trackIDforShare = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
		intentShare.setType("audio/*"); 
		intentShare.putExtra(Intent.EXTRA_STREAM, 
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackIDforShare));                               
		try{
			startActivity(Intent.createChooser(intentShare, "Share via"));
		}
		// If no-one wants to receive...
		catch (ActivityNotFoundException ex){
			Toast.makeText(this,"Unable to share", Toast.LENGTH_SHORT).show();
		}  
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch (id) {
		case DIALOG_DELETE_YESNO:
			// The playing-track id is re-read before the dialog is built. If the track row or its
			// title is missing, the switch breaks with alert still null, so no dialog is returned.
			if(null != appvalue) {
				mId_flag = appvalue.getId();
				}
			Cursor c1 = getContentResolver().query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI +"/"+ mSelectedItem),
					null, null, null, null);
			if (c1 == null) {
				break;
			}
			try {
				c1.moveToFirst();
				if (c1.isAfterLast()) {
					break;
				}
				
				String title_delete = c1.getString(c1.getColumnIndex(MediaStore.Audio.Media.TITLE));
				if(title_delete== null){
					break;
				}				
				LayoutInflater inflater = LayoutInflater.from(this);
				View diaView = inflater.inflate(R.layout.delsong_msg, null);
				TextView message = ((TextView)diaView.findViewById(R.id.Title));
				message.setText("This song "+getString(R.string.DELETE_SONG));
				alert = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setCustomTitle(diaView)
				.setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
							 @Override
							public void onClick(DialogInterface dialog, int which) {
								 // Deletion is refused when the selected track matches the id last
								 // stored in AppValue, which button1 sets when a track is played.
								 if(mSelectedItem == mId_flag){
									Toast.makeText(Songs.this, "The song is playing,delete failed.", Toast.LENGTH_SHORT).show();
									}else{
										deleteSong(mSelectedItem);
									}
							}
						}).setNegativeButton(R.string.ALERT_CANCEL,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();

			} finally {
				c1.close();
			}
			break;
			
		case DIALOG_RING_PICKER:
			alert = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.ring_picker_title)
			.setSingleChoiceItems(R.array.ring_types,0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					ring_button_type = whichButton;
				}
			}).setPositiveButton(R.string.alertdialog_ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					int ring_type = 0;
					if (ring_button_type == 0){
						ring_type = RingtoneManager.TYPE_RINGTONE;
					} else if (ring_button_type == 1){
						ring_type = RingtoneManager.TYPE_NOTIFICATION;
					} else {
						ring_type = RingtoneManager.TYPE_ALARM;
					}

					try {
						String filepath = null;
						String filename = null;
						// The path and title come from a fresh query; a missing row or null path
						// ends the handler without changing any ringtone.
						if (mSelectedItem != -1) {
							Cursor c1 = getContentResolver().query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI +"/"+ mSelectedItem),
									null, null, null, null);
							if (c1 == null) {
								return;
							}
							try {
								c1.moveToFirst();
								if (c1.isAfterLast()) {
									return;
								}
								filepath = c1.getString(c1.getColumnIndex(MediaStore.Audio.Media.DATA));
								filename = c1.getString(c1.getColumnIndex(MediaStore.Audio.Media.TITLE));
								if (filepath == null) {
									return;
								}
							} finally {
								c1.close();
							}
						}
						// The file is registered through RingtoneBean, and the returned URI
						// becomes the system default for the chosen type. Any exception is only
						// printed.
						Uri ringurl = RingtoneBean.insertRingtone(getContentResolver(), filepath, filename);
						if (ringurl != null) {
							RingtoneManager.setActualDefaultRingtoneUri(Songs.this, ring_type, ringurl);
							Toast.makeText(Songs.this, filename + " set ok",Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).setNegativeButton(R.string.alertdialog_cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			break;			
			}
		return alert;
	}
	//删除歌曲
	private void deleteSong(int nItemID) {
		// The row is looked up through mSelectedItem, while the final provider delete uses
		// nItemID; callers pass the same id for both.
		Cursor c1 = getContentResolver().query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI +"/"+ mSelectedItem),
				null, null, null, null);
		if (c1 == null) {
			return;
		}
		try {
			c1.moveToFirst();
			if (c1.isAfterLast()) {
				return;
			}
			String filepath = c1.getString
			(c1.getColumnIndex(MediaStore.Audio.Media.DATA));
			File f = new File(filepath);
			// The file is removed before its media row. If delete() fails, deleteOnExit only
			// schedules removal for when the process ends, and the row is still deleted at once.
			if(f.exists() && f.isFile()){
				if(!f.delete()){
					f.deleteOnExit();
				}
			}
			getContentResolver().delete(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + nItemID), null, null);			
			
		} finally {
			c1.close();
		}
	}


}
