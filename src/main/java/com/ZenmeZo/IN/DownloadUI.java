/*
 * Binds a managed cursor over the queue to download_item rows. The provider's change notifications
 * requery the cursor, and a ViewBinder turns the status column into text.
 */
package com.ZenmeZo.IN;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.PelneRix.data.Down_loadQueue;

/**
 * The download queue: each row's title, artist and percent done or failure; the list follows the
 * queue's changes.
 */
public class DownloadUI extends ListActivity
{
	/**
	 * Order matters: the binder reads status, current_bytes and total_bytes at positions 3, 4 and
	 * 5.
	 */
	private static final String[] COLS = { "_id", "title", "artist", "status", "current_bytes", "total_bytes" };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_download);

		Cursor c = managedQuery(Down_loadQueue.CONTENT_URI, COLS, null, null, "_id");
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.download_item, c,
				new String[] { "title", "artist", "status" }, new int[] { R.id.Title, R.id.Artist, R.id.Percent });
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
		{
			public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			{
				// For any other column the binder returns false, and the adapter binds it as plain
				// text.
				if (columnIndex != 3)
					return false;

				long total = cursor.getLong(5);
				String text = "";
				// Failed rows show the failure string whatever their byte counts. Otherwise
				// 2500000 of 5000000 bytes shows 50%; integer division drops the fraction, and a
				// total of -1 or 0 leaves the text blank.
				if (Down_loadQueue.isStatusError(cursor.getInt(3)))
					text = getString(R.string.notification_download_failed);
				else if (total > 0)
					text = cursor.getLong(4) * 100 / total + "%";
				((TextView) view).setText(text);
				return true;
			}
		});
		setListAdapter(adapter);
	}
}
