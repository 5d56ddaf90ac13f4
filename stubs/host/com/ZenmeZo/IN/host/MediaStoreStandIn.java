package com.ZenmeZo.IN.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's MediaStore (authority "media"), which Robolectric brings only as one
 * flat table: an in-memory SQLite store of audio files with the artist, album, genre and
 * playlist views the app queries. Register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider
{
	private static final int MEDIA = 0, MEDIA_ID = 1, ARTISTS = 2, ALBUMS = 3, GENRES = 4, GENRE_MEMBERS = 5,
			PLAYLISTS = 6, PLAYLIST_MEMBERS = 7;
	/** The table or view each URI reads, and the table it writes. */
	private static final String[] READ = { "audio", "audio", "artists", "albums", "genres", "genre_members",
			"playlists", "playlist_members" };
	private static final String[] WRITE = { "files", "files", null, null, "genres", "genres_map", "playlists",
			"playlists_map" };
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		String[] paths = { "audio/media", "audio/media/#", "audio/artists", "audio/albums", "audio/genres",
				"audio/genres/#/members", "audio/playlists", "audio/playlists/#/members" };
		for (int i = 0; i < paths.length; i++)
			sMatcher.addURI("media", "*/" + paths[i], i);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate()
	{
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT, "
				+ "album TEXT, duration INTEGER, is_music INTEGER DEFAULT 1, mime_type TEXT, is_ringtone INTEGER DEFAULT 0, "
				+ "is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
		// Artists and albums are numbered by their first file.
		mDb.execSQL("CREATE VIEW audio AS SELECT *, lower(title) AS title_key, "
				+ "(SELECT min(_id) FROM files f WHERE f.artist = files.artist) AS artist_id, "
				+ "(SELECT min(_id) FROM files f WHERE f.album = files.album) AS album_id FROM files");
		// title_key, artist_key and album_key are plain lower-case names here, while the
		// platform's MediaStore fills them with collation keys from MediaStore.Audio.keyFor, so
		// sorting on them can differ.
		mDb.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key, "
				+ "count(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		mDb.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, lower(album) AS album_key, "
				+ "count(*) AS numsongs FROM audio GROUP BY album_id");
		mDb.execSQL("CREATE TABLE genres(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		mDb.execSQL("CREATE TABLE genres_map(_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)");
		mDb.execSQL("CREATE VIEW genre_members AS SELECT audio.*, genre_id FROM genres_map JOIN audio ON audio._id = audio_id");
		mDb.execSQL("CREATE TABLE playlists(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		mDb.execSQL("CREATE TABLE playlists_map(_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, playlist_id INTEGER)");
		mDb.execSQL("CREATE VIEW playlist_members AS SELECT m._id, m.audio_id, m.playlist_id, a._data, a.title, "
				+ "a.title_key, a.artist, a.artist_id, a.album, a.album_id, a.duration, a.is_music "
				+ "FROM playlists_map m JOIN audio a ON a._id = m.audio_id");
		return true;
	}

	private static int match(Uri uri)
	{
		int match = sMatcher.match(uri);
		if (match < 0)
			throw new IllegalArgumentException("Unknown URI: " + uri);
		return match;
	}

	/**
	 * The caller's selection, narrowed to the row or the genre or playlist that the URI names.
	 */
	private static String where(Uri uri, String selection)
	{
		int match = match(uri);
		String own = match == MEDIA_ID ? "_id=" + ContentUris.parseId(uri)
				: match == GENRE_MEMBERS ? "genre_id=" + uri.getPathSegments().get(3)
				: match == PLAYLIST_MEMBERS ? "playlist_id=" + uri.getPathSegments().get(3) : null;
		if (own == null)
			return selection;
		return selection == null ? own : "(" + selection + ") AND " + own;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = mDb.query(READ[match(uri)], projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int match = match(uri);
		values = new ContentValues(values);
		if (match == GENRE_MEMBERS)
			values.put("genre_id", uri.getPathSegments().get(3));
		if (match == PLAYLIST_MEMBERS)
			values.put("playlist_id", uri.getPathSegments().get(3));
		long id = mDb.insert(WRITE[match], null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = mDb.update(WRITE[match(uri)], values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = mDb.delete(WRITE[match(uri)], where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		// Returns null for every URI, whereas the platform's MediaStore answers its audio URIs
		// with their MIME types.
		return null;
	}
}
