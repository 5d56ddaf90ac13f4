/*
 * Filled cell by cell in SgChartAsync.parseRow and passed to SST_OnDataReady; the empty defaults
 * cover cells that a row lacks.
 */
package com.PelneRix.task;

/**
 * One song row of a result page; every field is non-null, "" when the page gives none.
 */
public class SearchResultBean
{
	public String mSong = "";
	public String mArtist = "";
	public String mAlbum = "";
	public String mSize = "";
	public String mSongURL = "";
	public String mAlbumURL = "";
	public String mLyricURL = "";
}
