/*
 * Groups unrelated helpers: repair of GBK tags, a storage check, a start counter that shows the
 * rating dialog, and a plain progress dialog. The rating helpers share sPrefs, so setBoolKey only
 * writes after runRating has run in the same process.
 */
package com.PelneRix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class Utils
{
	private static final String PREFS_NAME = "prefs_rating";
	private static final String KEY_RUN_COUNT = "RUN_COUNT";
	public static final int DLG_RATING = 10001;

	/**
	 * Kept from the last runRating call, so that setBoolKey needs no context.
	 */
	private static SharedPreferences sPrefs = null;

	/**
	 * Media tags written in GBK often reach MediaStore as Latin-1 characters, one per byte. Such
	 * text, in which every run of characters above 0x7f has an even length (two bytes a Chinese
	 * character), is decoded as GBK; any other text, and null, comes back unchanged.
	 */
	public static String convertGBK(String text)
	{
		if (text == null)
			return null;

		boolean bHigh = false;
		int run = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A char above 0xff can't come from one byte, and an ASCII char after an odd run would
			// split a two-byte character; either way the text is not one char per GBK byte.
			if (c > 0xff || (c <= 0x7f && run % 2 != 0))
				return text;
			// Example: two high chars followed by a give runs of 1 and 2, then 0 at the a, and
			// pass; one high char followed by a fails at the a with a run of 1.
			run = c > 0x7f ? run + 1 : 0;
			if (c > 0x7f)
				bHigh = true;
		}
		// Pure ASCII is left alone, and so is text that ends in an odd run.
		if (!bHigh || run % 2 != 0)
			return text;

		try
		{
			// ISO-8859-1 turns each char back into its own byte. REPORT makes a bad byte pair
			// throw instead of being replaced, so such text falls back unchanged.
			return Charset.forName("GBK").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(text.getBytes("ISO-8859-1"))).toString();
		}
		catch (Exception e)
		{
			return text;
		}
	}

	public static boolean isSdCardMounted(Context ctx)
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Counts the app's starts and, from the given count on, shows the rating dialog until the user
	 * has rated.
	 */
	public static void runRating(int count, Activity act)
	{
		sPrefs = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int runs = sPrefs.getInt(KEY_RUN_COUNT, 0) + 1;
		// commit writes synchronously; the first start stores 1.
		sPrefs.edit().putInt(KEY_RUN_COUNT, runs).commit();

		// Example: with a count of 3, the dialog shows from the third start on until
		// USER_RATING_DONE is true, and setBoolKey with that key ends it. The activity must build
		// the dialog for DLG_RATING in onCreateDialog.
		if (runs >= count && !sPrefs.getBoolean("USER_RATING_DONE", false))
			act.showDialog(DLG_RATING);
	}

	public static void setBoolKey(String key)
	{
		if (sPrefs != null)
			sPrefs.edit().putBoolean(key, true).commit();
	}

	public static Dialog createDownloadDialog(Activity act)
	{
		ProgressDialog dlg = new ProgressDialog(act);
		dlg.setIndeterminate(true);
		return dlg;
	}
}
