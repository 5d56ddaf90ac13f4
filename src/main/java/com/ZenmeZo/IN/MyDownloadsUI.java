/*
 * Lists every column of the downloaded table through a managed cursor and binds title, artist and
 * album into the songs_row views.
 */
package com.ZenmeZo.IN;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.PelneRix.data.Down_loaded;

/**
 * The downloaded songs; a tap plays the song's file.
 */
public class MyDownloadsUI extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("MyDownloads");

		// A null projection brings every column, which onListItemClick needs for _data and lyric.
		Cursor c = managedQuery(Down_loaded.CONTENT_URI, null, null, null, "_id");
		setListAdapter(new SimpleCursorAdapter(this, R.layout.songs_row, c, new String[] { "title", "artist", "album" },
				new int[] { R.id.tv_song_name, R.id.tv_artist_name, R.id.tv_album_name }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// getItem returns the adapter's cursor, moved to that row.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		// The file path in _data is passed as the stream URL and lyric as the lyric URL; without a
		// resume flag the player restarts playback.
		StreamUI.startActivity(this, c.getString(c.getColumnIndexOrThrow("_data")),
				c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("artist")),
				c.getString(c.getColumnIndexOrThrow("album")), c.getString(c.getColumnIndexOrThrow("lyric")));
	}
}
