/*
 * Every call goes through open, which sets a 15-second connect timeout, a 30-second read timeout
 * and an optional User-Agent. load reads the whole body into memory, then decodes it in the given
 * charset, and loadBitmap decodes the stream as an image. Any exception becomes null, including
 * the one getInputStream throws for an error status.
 */
package com.PelneRix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs; each returns null on any failure, an HTTP error status included.
 */
public class OnNetUtil
{
	private static final String PC_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

	public static String loadString(String url)
	{
		return load(url, null, "UTF-8");
	}

	public static String loadStringAsPC(String url)
	{
		return load(url, PC_AGENT, "UTF-8");
	}

	public static String loadStringAsPCZH(String url)
	{
		// Used by the page tasks, whose pages are decoded as GBK.
		return load(url, PC_AGENT, "GBK");
	}

	public static Bitmap loadBitmap(String url)
	{
		try
		{
			InputStream in = open(url, null);
			try
			{
				// decodeStream returns null for data it can't decode, and that null reaches the
				// caller.
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static String load(String url, String agent, String charset)
	{
		try
		{
			InputStream in = open(url, agent);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				// The body is decoded only after it has been read in full, so a multi-byte
				// character split across two reads stays whole.
				return out.toString(charset);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static InputStream open(String url, String agent) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (agent != null)
			conn.setRequestProperty("User-Agent", agent);
		return conn.getInputStream();
	}
}
