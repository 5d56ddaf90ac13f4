/*
 * The library menu. It fills a fixed list of six rows, each shown as one title, and opens a screen
 * for the tapped row with a category code in the intent. Row order in populateLibraryListView must
 * match the position checks in the click listener; reordering one without the other sends taps to
 * the wrong screen. onResume clears a first-import flag the first time it runs with the SD card
 * mounted.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.PelneRix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryUI extends Activity 
{
	SimpleAdapter mLibraryListAdapter;
	ListView mLibraryListView;
	/**
	 * The adapter holds this same list, so rows appended to it appear once notifyDataSetChanged is
	 * called.
	 */
	final ArrayList<HashMap<String, Object>> mLibraryList = new ArrayList<HashMap<String, Object>>();
	Context mContext;
	Button btn_play;
	TextView mPageText;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.library);
		AdsView.createAdWhirl(this);
		btn_play = ((Button) findViewById(R.id.PlayAllBtn));
		// The play-all button in this layout isn't used on this screen, so it is hidden.
		btn_play.setVisibility(Button.GONE);

		mPageText = ((TextView) findViewById(R.id.PageText));
		mPageText.setText("Library");
		setTitle(getString(R.string.title_library));
		this.mLibraryListView = ((ListView) findViewById(R.id.lv_library));
		this.mLibraryListAdapter = new SimpleAdapter(this, mLibraryList,
				R.layout.library_row,
				new String[] { "key_row_title"},
				new int[] { R.id.row_title});
		this.mLibraryListView.setAdapter(this.mLibraryListAdapter);
		// This listener is a field initializer, so it already exists when onCreate runs and is
		// never null here.
		this.mLibraryListView.setOnItemClickListener(this.OnItemClickListener);

		// Called once per onCreate. The list is never cleared, so a second call would show every
		// row twice.
		populateLibraryListView();
		
		Button backBtn = (Button) findViewById(R.id.HomeBtn);
		backBtn.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v)
			{
				LibraryUI.this.finish();
			}

		});

	}

	protected void onResume() 
	{
		super.onResume();
		SharedPreferences prefs = getSharedPreferences(
				"prefs_gml", MODE_PRIVATE);
		// The flag defaults to true and is set to false only when the card is mounted. With no
		// card it stays true and is checked again on the next resume.
		if (prefs.getBoolean("is_first_import", true)
				&& Utils.isSdCardMounted(this)) {
			SharedPreferences.Editor editor = prefs
					.edit();
			editor.putBoolean("is_first_import", false);
			editor.commit();
		}
	}

	AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// Only positions 0 to 5 act. 0 opens Songs with code 40, 1 to 4 open CategoryUI with
			// codes 41 to 44, and 5 opens MyDownloadsUI with code 46. Any other position does
			// nothing.
			if (position < mLibraryList.size()) {
				if (position == 0) {
					Intent intent = new Intent(
							LibraryUI.this.mContext, Songs.class);
					intent.putExtra("bundle_category_code", 40);
					intent.putExtra("bundle_row_title", "");
					LibraryUI.this.mContext.startActivity(intent);
				}
				if (position == 1) {
					Intent intent = new Intent(
							LibraryUI.this.mContext,
							CategoryUI.class);
					intent.putExtra("bundle_category_code", 41);
					LibraryUI.this.mContext.startActivity(intent);
				}
				if (position == 2) {
					Intent intent = new Intent(
							LibraryUI.this.mContext,
							CategoryUI.class);
					intent.putExtra("bundle_category_code", 42);
					LibraryUI.this.mContext.startActivity(intent);
				}
				if (position == 3) {
					Intent intent = new Intent(
							LibraryUI.this.mContext,
							CategoryUI.class);
					intent.putExtra("bundle_category_code", 43);
					LibraryUI.this.mContext.startActivity(intent);
				}
				if (position == 4) {
					Intent intent = new Intent(
							LibraryUI.this.mContext,
							CategoryUI.class);
					intent.putExtra("bundle_category_code", 44);
					LibraryUI.this.mContext.startActivity(intent);
				}
				if (position == 5) 
				{
					Intent intent = new Intent(
							LibraryUI.this.mContext, MyDownloadsUI.class);
					intent.putExtra("bundle_category_code", 46);
					LibraryUI.this.mContext.startActivity(intent);
				}
			}
		}
	};

	/**
	 * Adds the rows in the order that gives their positions, from All Songs at 0 to MyDownloads at
	 * 5.
	 */
	void populateLibraryListView() {
		HashMap<String, Object> allSongsRow = new HashMap<String, Object>();
		allSongsRow.put("key_row_title", "All Songs");
		mLibraryList.add(allSongsRow);
		HashMap<String, Object> artistsRow = new HashMap<String, Object>();
		artistsRow.put("key_row_title", "Artists");
		mLibraryList.add(artistsRow);
		HashMap<String, Object> albumsRow = new HashMap<String, Object>();
		albumsRow.put("key_row_title", "Albums");
		mLibraryList.add(albumsRow);
		HashMap<String, Object> genresRow = new HashMap<String, Object>();
		genresRow.put("key_row_title", "Genres");
		mLibraryList.add(genresRow);
		HashMap<String, Object> foldersRow = new HashMap<String, Object>();
		foldersRow.put("key_row_title", "Folders");
		mLibraryList.add(foldersRow);
		HashMap<String, Object> downloadsRow = new HashMap<String, Object>();
		downloadsRow.put("key_row_title", "MyDownloads");
		mLibraryList.add(downloadsRow);
		// Tells the list view to redraw from the updated list.
		this.mLibraryListAdapter.notifyDataSetChanged();
	}

}
