/*
 * Holds the history table URI, on an authority other than the downloads provider's.
 */
package com.PelneRix.data;

import android.net.Uri;

public class HistoryColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.ZenmeZo.IN.history/history");
}
