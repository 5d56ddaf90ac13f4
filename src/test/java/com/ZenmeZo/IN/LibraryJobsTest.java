/*
 * Fills MediaStoreStandIn with five audio files written to a temporary folder, plus one genre and
 * one playlist. It then opens the library screens and song dialogs and checks the rows, intents,
 * files and tags they produce. The data set decides every expected row: songs of 30 seconds or
 * with is_music 0 never show, titles are sorted, lengths show as m:ss or h:mm:ss, and each
 * category row shows its name and how many shown songs it holds. library, songsOf and songAction
 * repeat a user's taps from the home screen.
 */
package com.ZenmeZo.IN;

import static com.ZenmeZo.IN.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.ZenmeZo.IN.host.MediaStoreStandIn;
import com.ZenmeZo.IN.host.MusicSites;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing the phone's music and the song actions, over the MediaStore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * MediaStore row ids of four songs, set before each test and compared with the ids in intents
	 * and rows.
	 */
	private long blueSky, anotherDay, coldRain, jingle;

	@Before
	public void fillMediaStore() throws Exception
	{
		// Marks storage as mounted. The last test unmounts it to check that taps on songs then do
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		blueSky = add("a/blue.mp3", "Blue Sky", "Amy", "First", 245, 1);
		anotherDay = add("a/day.mp3", "Another Day", "Amy", "Second", 3725, 1);
		coldRain = add("b/rain.mp3", "Cold Rain", "Ben", "First", 200, 1);
		jingle = add("b/jingle.mp3", "Short Jingle", "Ben", "First", 30, 1);
		// Not music and with an empty artist and album, so this file appears in no list.
		add("c/memo.mp3", "Voice Memo", "", "", 120, 0);

		Uri genre = app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, name("Rock"));
		// The genre holds Blue Sky and the 30-second jingle, but only Blue Sky is expected in its
		// list and count.
		member(MediaStore.Audio.Genres.Members.getContentUri("external", ContentUris.parseId(genre)), blueSky, jingle);
		Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name("Mix"));
		// Members are added in this order, and the playlist is expected to list them in this order
		// rather than by title.
		member(MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(playlist)), coldRain, anotherDay);
	}

	private long add(String path, String title, String artist, String album, int secs, int isMusic) throws Exception
	{
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		// Every file gets the same bytes from MusicSites.silentMp3(20), so the rows alone tell the
		// songs apart.
		Files.write(file.toPath(), MusicSites.silentMp3(20));
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		// Durations are stored in milliseconds: 245 seconds is 245000.
		values.put("duration", secs * 1000);
		values.put("is_music", isMusic);
		return ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
	}

	private static ContentValues name(String name)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		return values;
	}

	private void member(Uri members, long... ids)
	{
		for (long id : ids)
		{
			ContentValues values = new ContentValues();
			values.put("audio_id", id);
			app.getContentResolver().insert(members, values);
		}
	}

	private String path(String path)
	{
		return new File(folder.getRoot(), path).getPath();
	}

	/** Opens the library row, then waits for the list it leads to. */
	private ListView library(int row)
	{
		OnlineJobsTest.home().findViewById(R.id.btn_library).performClick();
		LibraryUI library = open(LibraryUI.class);
		click((ListView) library.findViewById(R.id.lv_library), row);
		// Row 0 is all songs and opens Songs directly. The other rows open CategoryUI, whose
		// adapter is set only once its data has loaded, hence the wait.
		if (row == 0)
			return (ListView) open(Songs.class).findViewById(R.id.lv_song);
		ListView list = (ListView) open(CategoryUI.class).findViewById(R.id.lv_category);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private Songs songsOf(ListView categories, int row)
	{
		click(categories, row);
		return open(Songs.class);
	}

	private static ListView list(Songs songs)
	{
		return (ListView) songs.findViewById(R.id.lv_song);
	}

	@Test
	public void allSongsListsLongMusicByTitleWithLengths() throws Exception
	{
		add("d/joga.mp3", "Jóga", "Björk", "Café del Mar", 305, 1);
		// The title is stored as its GBK bytes read as ISO-8859-1, and the list is expected to
		// show it decoded back to the original characters.
		add("d/tian.mp3", new String("甜蜜蜜".getBytes("GBK"), "ISO-8859-1"), "Teresa", "Café", 200, 1);
		ListView all = library(0);
		// Rows are sorted by title, and the jingle and the memo are left out. 3725 seconds is 1 h
		// 2 min 5 s, so 1:02:05; 245 seconds is 4:05 and 200 seconds is 3:20.
		assertEquals(Arrays.asList("Another Day|Amy|Second|1:02:05", "Blue Sky|Amy|First|4:05", "Cold Rain|Ben|First|3:20",
				"Jóga|Björk|Café del Mar|5:05", "甜蜜蜜|Teresa|Café|3:20"), rows(all));

		// Row 4 is the re-decoded title, and the player is expected to show it decoded as well.
		songAction((Songs) all.getContext(), 4, R.id.button1);
		assertEquals("甜蜜蜜", ((android.widget.TextView) open(StreamUI.class).findViewById(R.id.SongTitle)).getText().toString());
	}

	@Test
	public void categoriesListTheirEntriesWithCountsAndTheirSongs() throws Exception
	{
		// Adds a second genre, named with GBK bytes read as ISO-8859-1 and holding only Cold Rain.
		Uri rock = app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, name(new String("摇滚".getBytes("GBK"), "ISO-8859-1")));
		member(MediaStore.Audio.Genres.Members.getContentUri("external", ContentUris.parseId(rock)), coldRain);
		ListView artists = library(1);
		// Artist counts include only shown songs: the second artist has Cold Rain and the jingle,
		// so the count is 1.
		assertEquals(Arrays.asList("Amy|2", "Ben|1"), rows(artists));
		assertEquals(Arrays.asList("Cold Rain|Ben|First|3:20"), rows(list(songsOf(artists, 1))));

		ListView albums = library(2);
		// Album "First" holds Blue Sky, Cold Rain and the jingle and is counted as 2. "Second"
		// holds Another Day.
		assertEquals(Arrays.asList("First|2", "Second|1"), rows(albums));
		assertEquals(Arrays.asList("Blue Sky|Amy|First|4:05", "Cold Rain|Ben|First|3:20"), rows(list(songsOf(albums, 0))));

		ListView genres = library(3);
		assertEquals(Arrays.asList("Rock|1", "摇滚|1"), rows(genres));
		assertEquals(Arrays.asList("Blue Sky|Amy|First|4:05"), rows(list(songsOf(genres, 0))));

		ListView folders = library(4);
		// Folder rows are the songs' full parent directories. Folder c holds only the memo and is
		// left out.
		assertEquals(Arrays.asList(path("a") + "|2", path("b") + "|1"), rows(folders));
		assertEquals(Arrays.asList("Cold Rain|Ben|First|3:20"), rows(list(songsOf(folders, 1))));

		// Opens the playlist list straight from an intent carrying bundle_category_code 45, not
		// through the library screen.
		Intent playlists = new Intent(app, CategoryUI.class).putExtra("bundle_category_code", 45);
		ListView lists = (ListView) Robolectric.buildActivity(CategoryUI.class, playlists).setup().get().findViewById(R.id.lv_category);
		waitFor(() -> lists.getAdapter() != null);
		assertEquals(Arrays.asList("Mix|2"), rows(lists));
		// Playlist songs follow the member order, Cold Rain before Another Day.
		assertEquals(Arrays.asList("Cold Rain|Ben|First|3:20", "Another Day|Amy|Second|1:02:05"), rows(list(songsOf(lists, 0))));
	}

	/** Taps the song row and presses the song dialog's button. */
	private void songAction(Songs songs, int row, int button)
	{
		click(list(songs), row);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void playNowStartsThePlayerWithTheList()
	{
		// The first artist's songs sorted by title are Another Day and Blue Sky. Row 1 is
		// therefore Blue Sky, at position 1 in an id list of both.
		Songs songs = songsOf(library(1), 0);
		songAction(songs, 1, R.id.button1);
		Intent player = started(StreamUI.class);
		assertEquals(path("a/blue.mp3"), player.getStringExtra("url"));
		assertEquals("Blue Sky", player.getStringExtra("song"));
		assertArrayEquals(new long[] { anotherDay, blueSky }, player.getLongArrayExtra("songids"));
		assertEquals(1, player.getIntExtra("position", -1));
	}

	@Test
	public void deleteRemovesTheFileAndRowButNotThePlayingSong()
	{
		Songs songs = songsOf(library(1), 0);
		songAction(songs, 0, R.id.button1);
		// Playing row 0 and pressing next makes Blue Sky the playing song, so deleting it is
		// refused and its file kept. Another Day is no longer playing, so it is removed from disk
		// and from MediaStore.
		open(StreamUI.class).findViewById(R.id.btn_next).performClick();
		songAction(songs, 1, R.id.button2);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("The song is playing,delete failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(path("a/blue.mp3")).exists());

		songAction(songs, 0, R.id.button2);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(path("a/day.mp3")).exists());
		Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, anotherDay),
				null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void setAsMakesTheSongTheDefaultSound()
	{
		// The second artist has only Cold Rain shown, so row 0 is Cold Rain.
		Songs songs = songsOf(library(1), 1);
		songAction(songs, 0, R.id.button3);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 of the picker is expected to set the alarm sound. The default alarm then points
		// at the song's MediaStore row.
		shadowOf(picker).clickOnItem(2);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, coldRain),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		assertEquals("Cold Rain set ok", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheSongsContentUri()
	{
		Songs songs = songsOf(library(1), 1);
		songAction(songs, 0, R.id.button4);
		Intent chooser = shadowOf(songs).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, coldRain),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void id3ButtonsOpenTheTagEditor()
	{
		OnlineJobsTest.home().findViewById(R.id.btn_id3).performClick();
		Songs edit = open(Songs.class);
		// In tag editing mode a tap opens EditId3UI at once, with no song dialog. By title, row 2
		// is Cold Rain.
		click(list(edit), 2);
		Intent editor = started(EditId3UI.class);
		assertEquals(path("b/rain.mp3"), editor.getStringExtra("filename"));
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, coldRain).toString(),
				editor.getStringExtra("uri"));

		// From the song dialog, button6 opens the same editor, carrying the song's title.
		songAction(songsOf(library(1), 0), 1, R.id.button6);
		assertEquals("Blue Sky", started(EditId3UI.class).getStringExtra("title"));
	}

	@Test
	public void withoutAnSdCardATappedSongOpensNothing()
	{
		Songs songs = (Songs) list(songsOf(library(1), 0)).getContext();
		// Storage is unmounted after the list is shown. The tap then opens no new dialog and
		// starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Dialog before = ShadowDialog.getLatestDialog();
		click(list(songs), 0);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(songs).getNextStartedActivity());
	}

	private static String text(EditId3UI editor, int id)
	{
		return ((android.widget.TextView) editor.findViewById(id)).getText().toString();
	}

	@Test
	public void id3EditorShowsTheGenreAndSavesTheTagsIntoFileAndRow() throws Exception
	{
		// Writes an ID3v2.4 genre straight into the file, so the editor can only get it from the
		// file's tag.
		AudioFile mp3 = AudioFileIO.read(new File(path("a/blue.mp3")));
		Tag tag = new ID3v24Tag();
		tag.setField(FieldKey.GENRE, "Lounge Pop");
		mp3.setTag(tag);
		mp3.commit();

		songAction(songsOf(library(1), 0), 1, R.id.button6);
		EditId3UI editor = open(EditId3UI.class);
		assertEquals("Lounge Pop", text(editor, R.id.id3_old_genre));
		assertEquals("Blue Sky", text(editor, R.id.id3_old_title));

		((android.widget.TextView) editor.findViewById(R.id.et_title)).setText("Blue Skies");
		((android.widget.TextView) editor.findViewById(R.id.et_artist)).setText("Amy Lee");
		((android.widget.TextView) editor.findViewById(R.id.et_album)).setText("Third");
		((android.widget.TextView) editor.findViewById(R.id.et_genre)).setText("Chillwave");
		editor.findViewById(R.id.btn_save).performClick();
		// The save completes later, so the test waits until the old-title field shows the new
		// title. By then both the file's tag and the MediaStore row must carry the new values.
		waitFor(() -> text(editor, R.id.id3_old_title).equals("Blue Skies"));

		tag = AudioFileIO.read(new File(path("a/blue.mp3"))).getTag();
		assertEquals(Arrays.asList("Blue Skies", "Amy Lee", "Third", "Chillwave"), Arrays.asList(tag.getFirst(FieldKey.TITLE),
				tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.ALBUM), tag.getFirst(FieldKey.GENRE)));
		Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, blueSky),
				new String[] { "title", "artist", "album" }, null, null, null);
		c.moveToFirst();
		assertEquals(Arrays.asList("Blue Skies", "Amy Lee", "Third"), Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
		c.close();
	}

	@Test
	public void untaggedMp3GetsATagAndAnUnreadableFileKeepsAnUnknownGenreAndItsRow() throws Exception
	{
		songAction(songsOf(library(1), 1), 0, R.id.button6);
		EditId3UI editor = open(EditId3UI.class);
		// The file has no tag, so the genre reads "unknown". Saving writes a new tag holding the
		// row's title, artist and album with the typed genre.
		assertEquals("unknown", text(editor, R.id.id3_old_genre));
		((android.widget.TextView) editor.findViewById(R.id.et_genre)).setText("Drizzle");
		editor.findViewById(R.id.btn_save).performClick();
		waitFor(() -> text(editor, R.id.id3_old_genre).equals("Drizzle"));
		Tag tag = AudioFileIO.read(new File(path("b/rain.mp3"))).getTag();
		assertEquals(Arrays.asList("Cold Rain", "Ben", "First", "Drizzle"), Arrays.asList(tag.getFirst(FieldKey.TITLE),
				tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.ALBUM), tag.getFirst(FieldKey.GENRE)));

		// Overwriting the file with plain text leaves no readable audio. The genre again reads
		// "unknown", the save ends by closing its dialog, and both the shown title and the
		// MediaStore row stay "Cold Rain".
		Files.write(new File(path("b/rain.mp3")).toPath(), "not audio".getBytes());
		songAction(songsOf(library(1), 1), 0, R.id.button6);
		EditId3UI unreadable = open(EditId3UI.class);
		assertEquals("unknown", text(unreadable, R.id.id3_old_genre));
		((android.widget.TextView) unreadable.findViewById(R.id.et_title)).setText("Cold Snap");
		unreadable.findViewById(R.id.btn_save).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Cold Rain", text(unreadable, R.id.id3_old_title));
		Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, coldRain),
				new String[] { "title" }, null, null, null);
		c.moveToFirst();
		assertEquals("Cold Rain", c.getString(0));
		c.close();
	}
}
