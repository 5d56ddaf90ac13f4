/*
 * Holds the downloaded table URI, which Down_loadQueue matches as code 2, or 3 with a row id.
 */
package com.PelneRix.data;

import android.net.Uri;

/**
 * The downloaded songs; the table is served by Down_loadQueue's provider.
 */
public class Down_loaded
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.ZenmeZo.IN.downloads/downloaded");
}
