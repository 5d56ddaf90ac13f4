/*
 * Fetches cover art for an artist and album in the background, turns it into a bitmap with a faded
 * mirror image below it, and hands it to a listener on the UI thread. doInBackground tries the
 * album image link first and falls back to the artist image link, publishing at most one bitmap.
 * onPostExecute reports failure unless an image from one of those links was published. The
 * constructor sets the static scale that createReflectedImage reads, so it must run first.
 */
package com.PelneRix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;

import com.PelneRix.utils.LastFM;
import com.PelneRix.utils.OnNetUtil;

public class AlbumArtAsync extends AsyncTask<String, Bitmap, Integer>
{
	public interface Listener
	{
		public void AAT_OnBegin();

		public void AAT_OnReady(Bitmap bmp);

		public void AAT_OnFinished(boolean bErr);
	}

	private Listener mListener = null;

	public AlbumArtAsync(Context ctx, Listener listener)
	{
		mListener = listener;
		// Display density, held in a static field, so the most recently constructed task sets the
		// scale used by every task.
		mScale = ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * params[0] is the artist and params[1] the album; returns 1 only when a downloaded image was
	 * published.
	 */
	@Override
	protected Integer doInBackground(String... params)
	{
		String artist = params[0];
		String album = params[1];

		String strURL = LastFM.getAlbumInfoURL(artist, album);
		String strResp = OnNetUtil.loadStringAsPC(strURL);
		String AlbumArtLink = parseLargeAlbumArtLink(strResp);
		if (AlbumArtLink != null)
		{
			Bitmap bmp = OnNetUtil.loadBitmap(AlbumArtLink);
			if (bmp != null)
			{
				publishProgress(createReflectedImage(bmp));
				return 1;
			}
		}

		// Reached when the album link was missing or its image failed to load.
		strURL = LastFM.getArtistImageURL(artist);
		strResp = OnNetUtil.loadStringAsPC(strURL);
		String artistLink = parseArtistImageLink(strResp);
		if (artistLink != null)
		{
			Bitmap bmp = OnNetUtil.loadBitmap(artistLink);
			if (bmp != null)
			{
				publishProgress(createReflectedImage(bmp));
				return 1;
			}
		}

		// no link found at all: publish an empty image
		if (AlbumArtLink == null && artistLink == null)
		{
			// With a null argument, createReflectedImage throws inside its first try block and
			// returns null, so the listener receives a null bitmap.
			publishProgress(createReflectedImage(null));
		}
		return 0;
	}

	/**
	 * Returns the trimmed text between the extralarge image tag and its closing tag, or null when
	 * the response is null or no range is found.
	 */
	private static String parseLargeAlbumArtLink(final String html)
	{
		if (html == null)
			return null;

		String data = SearchSongAsync.getRangeText(html, "extralarge\">", "</image>");
		if (data == null)
			return null;

		data = data.trim();
		return data;
	}

	/**
	 * Narrows twice: first to the extralarge size entry, then to the text between the next '>' and
	 * '<', which is taken as the link.
	 */
	private static String parseArtistImageLink(final String html)
	{
		if (html == null)
			return null;

		String data = SearchSongAsync.getRangeText(html, "\"extralarge\"", "/size>");
		if (data == null)
			return null;

		data = SearchSongAsync.getRangeText(data, ">", "<");
		if (data == null)
			return null;

		data = data.trim();
		return data;
	}

	private static float mScale;

	/**
	 * Example: a 100x100 image at density 2 is scaled to 200x200, its bottom 50 rows are flipped
	 * and drawn below a 4-pixel strip, giving a 200x250 result. If scaling fails the unscaled
	 * image is returned; if the result cannot be allocated the scaled image is returned, both
	 * without a reflection.
	 */
	private static Bitmap createReflectedImage(Bitmap originalImage)
	{
		final int reflectionGap = 4;

		Bitmap tmpImage;
		try
		{
			tmpImage = Bitmap.createScaledBitmap(originalImage,
					(int) (originalImage.getWidth() * mScale), (int) (originalImage.getHeight() * mScale), true);
		}
		catch (Exception e)
		{
			return originalImage;
		}
		originalImage = tmpImage;

		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// Mirrors the bottom quarter of the scaled image.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - height / 4, width, height / 4, matrix, false);
		Bitmap bitmapWithReflection;
		try
		{
			bitmapWithReflection = Bitmap.createBitmap(width, (height / 4) + height, Bitmap.Config.ARGB_8888);
		}
		catch (Exception e)
		{
			return originalImage;
		}

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);

		Paint defaultPaint = new Paint();
		// Fills the strip between image and reflection with a default Paint.
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight()
				+ reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's,
		// fading the reflection from alpha 0x70 toward transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);

		return bitmapWithReflection;
	}

	@Override
	protected void onPreExecute()
	{
		if (mListener != null)
			mListener.AAT_OnBegin();
	}

	@Override
	protected void onProgressUpdate(Bitmap... results)
	{
		if (mListener != null)
			mListener.AAT_OnReady(results[0]);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		// An error is reported for any result of 0, including the case where a null bitmap was
		// published.
		if (mListener != null)
			mListener.AAT_OnFinished(result != 1);
	}

	/**
	 * Dropping the listener silences progress updates still queued after cancellation.
	 */
	@Override
	protected void onCancelled()
	{
		mListener = null;
	}
}
