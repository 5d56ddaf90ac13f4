/*
 * Builds request URLs only; nothing is fetched here. Artist and album go through URLEncoder, so
 * spaces become plus signs and reserved characters are percent-encoded.
 */
package com.PelneRix.utils;

import java.net.URLEncoder;

/**
 * last.fm web-service requests for album and artist images.
 */
public class LastFM
{
	private static final String API_URL = "http://ws.audioscrobbler.com/2.0/?method=";

	public static String getAlbumInfoURL(String artist, String album)
	{
		return API_URL + "album.getinfo&artist=" + URLEncoder.encode(artist) + "&album=" + URLEncoder.encode(album);
	}

	public static String getArtistImageURL(String artist)
	{
		return API_URL + "artist.getimages&artist=" + URLEncoder.encode(artist);
	}
}
