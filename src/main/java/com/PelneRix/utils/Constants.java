/*
 * APP_DIR is read once, when the class loads, so every path stays under the external storage root
 * seen at that moment; callers append file names directly.
 */
package com.PelneRix.utils;

import android.os.Environment;

/**
 * Folders of the app on external storage; each path ends in "/".
 */
public class Constants
{
	private static final String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/musicfinder/";

	public static String getAppDBDir()
	{
		return APP_DIR + "db/";
	}

	public static String getDownloadDir()
	{
		return APP_DIR + "download/";
	}
}
