/*
 * Shows one media library category as a list. On create it shows a progress dialog and starts a
 * CategoryAsync task. When the task calls CT_OnEnd, the activity copies the task's static artist,
 * album and folder lists and calls initList, which reads "bundle_category_code" from the intent to
 * pick the category. Artists (41), albums (42) and folders (44) use SimpleAdapters over those
 * lists. Genres (43) and playlists (45) query MediaStore and use one SimpleCursorAdapter whose
 * cells are filled by setViewValue. Tapping a row opens Songs with the category code, row id and
 * row title.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.PelneRix.task.CategoryAsync;
import com.PelneRix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays list of Category libraries
 * for ARTISTS, ALBUMS, GENRES, FOLDERS, PLAYLISTS.
 */
public class CategoryUI extends Activity 
	implements AdapterView.OnItemClickListener 
, SimpleCursorAdapter.ViewBinder, 
CategoryAsync.Listener
{

    /**
     * Kept so the running task can be cancelled in onCreate and onDestroy.
     */
    private CategoryAsync mCategoryTask = null;
	
	/**
	 * Holds the per-category suffix such as " -> Genres"; initList puts the library title in front
	 * of it.
	 */
	private StringBuilder titleBuilder;
	/**
	 * Category read from the intent (41 to 45, default 40). It selects the adapter in initList,
	 * the row lookup in onItemClick and the branch in setViewValue.
	 */
	int mCategoryCode;

	/**
	 * Shared by genres and playlists; onItemClick reads its cursor rows for those two codes.
	 */
	SimpleCursorAdapter mCategoryListAdapter;
	SimpleAdapter mCategoryListArtistAdapter;
	SimpleAdapter mCategoryListAlbumAdapter;
	SimpleAdapter mCategoryListFolderAdapter;
	ListView mCategoryListView;
	Button mPlayAll;
	TextView mPageText;
	
	/**
	 * Filled from CategoryAsync's static lists in CT_OnEnd. Each map is read by key ("directory",
	 * "artist" or "album", plus "count") in the adapters and in onItemClick.
	 */
	ArrayList<HashMap<String, Object>> mFoldersList;
	ArrayList<HashMap<String, Object>> mArtistsList;
	ArrayList<HashMap<String, Object>> mAlbumsList;
	
	String mPressedPlaylistName;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
        AdsView.createAdWhirl(this);
        setTitle(getString(R.string.title_library));
        
        mPageText=(TextView)findViewById(R.id.PageText);
        mPageText.setText("Category Items");
        mPlayAll=(Button)findViewById(R.id.PlayAllBtn);
        mPlayAll.setVisibility(View.GONE);
        mCategoryListView=(ListView)findViewById(R.id.lv_category);
        mCategoryListView.setOnItemClickListener(this);
		Button backBtn = (Button)findViewById(R.id.HomeBtn);
		backBtn.setVisibility(View.GONE);
        
        if(mCategoryTask != null)
            mCategoryTask.cancel(true);

        // The dialog is built by onCreateDialog and dismissed in CT_OnEnd. The list stays without
        // an adapter until then.
        showDialog(DIALOG_PROGRESS);
        // The activity is both the task's listener and its execute argument.
        mCategoryTask = new CategoryAsync(this);
        mCategoryTask.execute(this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	// Only logs; super is not called, so nothing is written into outState.
    	Log.e("CategoryActivity", "onSaveInstanceState");
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {

    }

    /**
     * Activity life cycles:
     * 
     * onCreate + savedInstance
     * onStart
     * onResume
     * 
     * onPause
     * onStop + savedInstance
     * onDestroy
     * 
     * onRestart
     * onStart
     * onResume  
     */
    @Override
    protected void onResume() {
    	super.onResume();
    }	

	/**
	 * Must run after CT_OnEnd has set the three lists, since the 41, 42 and 44 adapters wrap them.
	 * With no intent extras it does nothing: the title and the adapter are left unset.
	 */
	protected void initList() 
	{
        Bundle b = getIntent().getExtras();
        if(b != null) 
        {
        	Cursor cursor = null;
        	// Falls back to 40 when the extra is absent.
        	mCategoryCode = b.getInt("bundle_category_code", 40);

            Log.e("CategoryActivity", "category is: " + mCategoryCode);

            if(mCategoryCode == 41)
            {
            	// Map keys are bound in order to row_title and children_number.
            	String[] from = new String[] { "artist", "count" };
                titleBuilder = new StringBuilder(" -> Artists");
                mCategoryListArtistAdapter = new SimpleAdapter(this, 
                		mArtistsList, R.layout.category_row, from, 
                		new int[] {	R.id.row_title, R.id.children_number });
                // Both the name and the count pass through Utils.convertGBK. Returning true stops
                // SimpleAdapter's own binding for that view.
                mCategoryListArtistAdapter.setViewBinder(new SimpleAdapter.ViewBinder (){
                	@Override
                	public boolean setViewValue(View view, Object data,
                			String textRepresentation) {
                	   TextView textView = (TextView) view;
                       textView.setText(Utils.convertGBK(textRepresentation));
                       return true;
                	}
                	});
            }
            
            if(mCategoryCode == 42)
            {
            	String[] from = new String[] { "album", "count" };
                titleBuilder = new StringBuilder(" -> Albums");
                mCategoryListAlbumAdapter = new SimpleAdapter(this, 
                		mAlbumsList, R.layout.category_row, from, 
                		new int[] {	R.id.row_title, R.id.children_number });
                mCategoryListAlbumAdapter.setViewBinder(new SimpleAdapter.ViewBinder (){
                	@Override
                	public boolean setViewValue(View view, Object data,
                			String textRepresentation) {
                	   TextView textView = (TextView) view;
                       textView.setText(Utils.convertGBK(textRepresentation));
                       return true;
                	}
                	});
            }

            if(mCategoryCode == 43)
            {
		    	// Skips genres with an empty name; rows are sorted by the name column.
		    	StringBuilder where = new StringBuilder();
		    	where.append(MediaStore.Audio.Genres.NAME + " != ''");
               	String whereclause = where.toString();

               	String[] cols = new String[] {
                        MediaStore.Audio.Genres._ID,
                        MediaStore.Audio.Genres.NAME
                    };
                // managedQuery ties the cursor to the activity lifecycle.
                cursor = managedQuery(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 
                		cols, whereclause, null, "name");
                // _ID is bound to children_number, but setViewValue replaces it with the member
                // count.
                String[] from = new String[] { MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
                titleBuilder = new StringBuilder(" -> Genres");
                mCategoryListAdapter = new SimpleCursorAdapter(this, 
                		R.layout.category_row, cursor, from, 
                		new int[] {	R.id.row_title, R.id.children_number });
                // Cells go through this activity's setViewValue below.
                mCategoryListAdapter.setViewBinder(this);
            }
            
            if(mCategoryCode == 44)
            {
            	String[] from = new String[] { "directory", "count" };
                titleBuilder = new StringBuilder(" -> Folders");
                mCategoryListFolderAdapter = new SimpleAdapter(this, mFoldersList, R.layout.category_row, from, new int[] {	R.id.row_title, R.id.children_number });
                mCategoryListFolderAdapter.setViewBinder(new SimpleAdapter.ViewBinder (){
                	@Override
                	public boolean setViewValue(View view, Object data,
                			String textRepresentation) {
                	   TextView textView = (TextView) view;
                       textView.setText(Utils.convertGBK(textRepresentation));
                       return true;
                	}
                	});
            }
            
            if(mCategoryCode == 45)
            {
		    	StringBuilder where = new StringBuilder();
		    	where.append(MediaStore.Audio.Playlists.NAME + " != ''");
               	String whereclause = where.toString();

               	String[] cols = new String[] {
                        MediaStore.Audio.Playlists._ID,
                        MediaStore.Audio.Playlists.NAME
                    };
                cursor = managedQuery(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
                		cols, whereclause, null, "name");
                String[] from = new String[] { MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
                titleBuilder = new StringBuilder(" -> Playlists");
                mCategoryListAdapter = new SimpleCursorAdapter(this, 
                		R.layout.category_row, cursor, from, 
                		new int[] {	R.id.row_title, R.id.children_number });
                mCategoryListAdapter.setViewBinder(this);
            }
            
            // For example, with code 43 the title becomes the library title followed by " ->
            // Genres".
            titleBuilder.insert(0, getString(R.string.title_library));
            setTitle(titleBuilder.toString());
            

            // The cursor is only set for 43 and 45. For the list-backed categories it stays null.
            if( cursor != null )
            	startManagingCursor(cursor);

            // Any code other than 41, 42 or 44 uses the cursor adapter, which is only built for 43
            // and 45.
            if( mCategoryCode == 41)
            	mCategoryListView.setAdapter(mCategoryListArtistAdapter);
            else if( mCategoryCode == 42)
            	mCategoryListView.setAdapter(mCategoryListAlbumAdapter);
            else if( mCategoryCode == 44)
            	mCategoryListView.setAdapter(mCategoryListFolderAdapter);
            else
            	mCategoryListView.setAdapter(mCategoryListAdapter);
        }
	}

    /**
     * Starts Songs for the tapped row. rowid stays 0 for artists, albums and folders, which pass
     * only their title.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) 
    {
		Intent intent = new Intent(this, Songs.class);
		int rowid = 0;
		String menuTitle = null;
		if( mCategoryCode== 41)
		{
			menuTitle = mArtistsList.get(position).get("artist").toString();
		}
		else if( mCategoryCode== 42)
		{
			menuTitle = mAlbumsList.get(position).get("album").toString();
		}
		else if( mCategoryCode== 44)
		{
			menuTitle = mFoldersList.get(position).get("directory").toString();
		}
		else 
		{
			// getItem returns the adapter's cursor moved to the row. Column 0 is _ID and column 1
			// is NAME because of the order in the cols projection.
			rowid = ((Cursor)mCategoryListAdapter.getItem(position)).getInt(0);
			menuTitle = ((Cursor)mCategoryListAdapter.getItem(position)).getString(1);
		}
		// Songs receives the category code, the row id and the title as extras.
		intent.putExtra("bundle_category_code", mCategoryCode);
		intent.putExtra("bundle_row_id", rowid);
		intent.putExtra("bundle_row_title", menuTitle);
		startActivity(intent);
		
    }

	/**
	 * Cursor binder for genres (43) and playlists (45). For the _ID column it counts the members
	 * of that genre or playlist, for the name column it shows the converted name, and returns
	 * true. For every other column it returns false, so SimpleCursorAdapter binds that column
	 * itself.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) 
	{
        TextView textView = (TextView) view;
        // Projection for the member queries; only the row count of the result is used.
        String[] cursorCols = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST, 
                MediaStore.Audio.Media.ALBUM,
        };
        
        // The cursor-adapter view is the same TextView for both columns; the branch is chosen by
        // comparing columnIndex to each column's index.
        if( mCategoryCode == 43)
        {
	        int columnID = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
	        if (columnID == columnIndex) {
	            // Counts only members longer than 60000 ms. For example, a genre with tracks of 45
	            // s, 2 min and 5 min shows 2.
	            StringBuilder where = new StringBuilder();
	            where.append(MediaStore.Audio.Media.DURATION + ">" + 60000);
	           	
	            // Runs a separate query on the "external" volume for this genre's id, each time
	            // the row is bound.
	            Cursor cur = getContentResolver().query(
						MediaStore.Audio.Genres.Members.getContentUri(
								"external", cursor
										.getInt(columnID)),
						cursorCols, where.toString(), null, null);

				// Now fill in the number of songs
	            int count = 0;
	            if (cur != null) {
	                count = cur.getCount();
	            }
	            textView.setText(String.valueOf(count));
	            // The member cursor is closed right after counting because it is not managed by
	            // the activity.
	            if (cur != null) {
	                cur.close();
	                cur.deactivate();
	            }
	            return true;
	        }
	        int columnName = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
	        if (columnName == columnIndex) {
	        	textView.setText(Utils.convertGBK(cursor.getString(columnName)));
	        	return true;
	        }
        }
        // Same as the genre branch, using the playlist members URI and the playlist columns.
        if( mCategoryCode == 45)
        {
	        int columnID = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
	        if (columnID == columnIndex) {
	            StringBuilder where = new StringBuilder();
	            where.append(MediaStore.Audio.Media.DURATION + ">" + 60000);
	           	
	            Cursor cur = getContentResolver().query(
						MediaStore.Audio.Playlists.Members.getContentUri(
								"external", cursor
										.getInt(columnID)),
						cursorCols, where.toString(), null, null);

				// Now fill in the number of songs
	            int count = 0;
	            if (cur != null) {
	                count = cur.getCount();
	            }
	            textView.setText(String.valueOf(count));
	            if (cur != null) {
	                cur.close();
	                cur.deactivate();
	            }
	            return true;
	        }
	        int columnName = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
	        if (columnName == columnIndex) {
	        	textView.setText(Utils.convertGBK(cursor.getString(columnName)));
	        	return true;
	        }
        }
    	// Returning false for unmatched columns, or for codes 41, 42 and 44, leaves binding to
    	// SimpleCursorAdapter.
    	return false;
	}
    
	/**
	 * Id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS = 0;
	
	@Override
	public void CT_OnBegin() {

	}

	@Override
	public void CT_OnCategoryReady() {

	}

	/**
	 * bError is not checked: the lists are copied and initList runs either way. The lists are
	 * static fields of CategoryAsync, so they are shared across all users of that class.
	 */
	@Override
	public void CT_OnEnd(boolean bError) {
		  dismissDialog(DIALOG_PROGRESS);

		  mArtistsList = CategoryAsync.mArtistsList;
		  mAlbumsList = CategoryAsync.mAlbumsList;
		  mFoldersList = CategoryAsync.mFoldersList;
		  initList();
	}

	@Override
	protected void onDestroy() {
		// Stops a task that is still running when the activity is destroyed.
		if(mCategoryTask != null)
			mCategoryTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch (id) {
	    case DIALOG_PROGRESS:
	        // Indeterminate progress dialog; any other id yields null.
	        dialog = ProgressDialog.show(this, "Category", "Reading data...", true);
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}    
}
