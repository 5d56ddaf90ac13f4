/*
 * Exercises StreamUI, the player, under Robolectric. Online songs are reached through
 * OnlineJobsTest's search screens with pages from MusicSites, and local files are read from
 * MediaStoreStandIn. Robolectric's ShadowMediaPlayer only simulates playback, so each source is
 * first given a duration with media(), and the main looper's idleFor moves time to show progress.
 * Tests check the texts, seek bar and buttons the player shows, and what it saves for HomeUI's
 * player button to reopen.
 */
package com.ZenmeZo.IN;

import static com.ZenmeZo.IN.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ZenmeZo.IN.host.MediaStoreStandIn;
import com.ZenmeZo.IN.host.MusicSites;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The player: streams and local files, lyric and art, play and pause, seeking, the library list
 * and reopening the last song.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		MusicSites.start();
		// Registers MediaStoreStandIn under the media authority, so the MediaStore.Audio URIs the
		// app queries and the test inserts into reach its in-memory tables.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	/** Tells the device's player (Robolectric's) how long a source plays. */
	private static void media(String source, int ms)
	{
		// MediaInfo takes the duration and a preparation delay, here 0 ms, so the player is ready
		// at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(ms, 0));
	}

	private static String text(StreamUI player, int id)
	{
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** Searches the keyword, plays the first row online and returns the player screen. */
	private static StreamUI playOnline(String keyword, String mp3)
	{
		// Every online song lasts 245000 ms, which the player shows as 4:05.
		media(mp3, 245000);
		SearchUI search = OnlineJobsTest.search(keyword);
		click(search.getListView(), 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		StreamUI player = open(StreamUI.class);
		// PauseBtn turning visible is taken as the sign that playback has started.
		waitFor(() -> player.findViewById(R.id.PauseBtn).getVisibility() == View.VISIBLE);
		return player;
	}

	@Test
	public void onlineSongPlaysWithItsLyricAndArt()
	{
		StreamUI player = playOnline("Summer Love", "http://mp3.sogou.com/mp3/1.mp3");
		assertEquals("Summer Love", text(player, R.id.SongTitle));
		assertEquals("Amy Rivers - Open Roads", text(player, R.id.artistalbum));
		assertEquals("4:05", text(player, R.id.TotalTime));
		// The lyric arrives after playback starts, from the lyric.so page, where MusicSites turns
		// each " / " of the catalogue lyric into <br>; the app must show line breaks.
		waitFor(() -> text(player, R.id.Lyric).startsWith("Summer love"));
		assertEquals("Summer love, summer love\nunder the evening sun\nwe sang until the night was done",
				text(player, R.id.Lyric).trim());
		// The art is waited for on its own, as it comes from a further request.
		waitFor(() -> ((ImageView) player.findViewById(R.id.AlbumArt)).getDrawable() != null);
	}

	@Test
	public void songWithoutALyricPageShowsTheNoLyricText()
	{
		// This song has no catalogue lyric, so lyric.so answers 404 and the fixed text must be
		// shown.
		StreamUI player = playOnline("Midnight Love", "http://mp3.sogou.com/mp3/2.mp3");
		waitFor(() -> text(player, R.id.Lyric).length() > 0);
		assertEquals("No lyric for this song", text(player, R.id.Lyric));
	}

	@Test
	public void pausePlaySeekAndTimesFollowThePlayer()
	{
		StreamUI player = playOnline("Wild Love", "http://mp3.sogou.com/mp3/10.mp3");
		SeekBar seek = (SeekBar) player.findViewById(R.id.SeekBar);
		// The seek bar's range is the duration in milliseconds.
		assertEquals(245000, seek.getMax());
		// Acts as a user drag to 60000 ms, one minute in; the pause right after must hold the
		// position there through ten seconds of looper time.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
		player.findViewById(R.id.PauseBtn).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.PlayBtn).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(60000, seek.getProgress());
		assertEquals("1:00", text(player, R.id.CurrentTime));

		player.findViewById(R.id.PlayBtn).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.PauseBtn).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds of play from 60000 ms reach about 70000, with one second allowed for the
		// update interval. The clock shows whole seconds past the minute, so 69500 ms gives 69 -
		// 60 = 9, shown as 1:09.
		assertTrue(seek.getProgress() >= 69000 && seek.getProgress() <= 70000);
		assertEquals(String.format("1:%02d", seek.getProgress() / 1000 - 60), text(player, R.id.CurrentTime));
	}

	@Test
	public void playedSongIsSavedAndHomeReopensItWithoutRestarting()
	{
		StreamUI player = playOnline("Ocean Love", "http://mp3.sogou.com/mp3/17.mp3");
		// Thirty seconds of play leave a saved position to resume from.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		player.finish();

		OnlineJobsTest.home().findViewById(R.id.btn_player).performClick();
		StreamUI again = open(StreamUI.class);
		assertEquals("Ocean Love", text(again, R.id.SongTitle));
		// The reopened player shows a position under a minute but past zero, so it resumed rather
		// than restarted.
		assertTrue(text(again, R.id.CurrentTime).startsWith("0:"));
		assertNotEquals("0:00", text(again, R.id.CurrentTime));
		assertEquals(View.VISIBLE, again.findViewById(R.id.PauseBtn).getVisibility());
	}

	@Test
	public void withNothingSavedThePlayerFailsAndCloses()
	{
		// Nothing was played in this test, so nothing is saved, and the player must toast and
		// finish.
		OnlineJobsTest.home().findViewById(R.id.btn_player).performClick();
		StreamUI player = open(StreamUI.class);
		assertEquals("Failed to start the stream.", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void nextAndPreviousOpenTheNeighboursInTheLibraryList()
	{
		// Each insert gets the next AUTOINCREMENT _id in the files table, 1, 2 and 3, which the
		// songids extra below names in order.
		for (String title : new String[] { "Alpha", "Beta", "Gamma" })
		{
			ContentValues values = new ContentValues();
			values.put("_data", "/sdcard/Music/" + title + ".mp3");
			values.put("title", title);
			values.put("artist", "Band");
			values.put("album", "Greek");
			values.put("duration", 180000);
			app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			media("/sdcard/Music/" + title + ".mp3", 180000);
		}
		// Position 1 makes Beta the current entry of songids.
		StreamUI player = Robolectric.buildActivity(StreamUI.class,
				new android.content.Intent(app, StreamUI.class).putExtra("url", "/sdcard/Music/Beta.mp3")
						.putExtra("song", "Beta").putExtra("songids", new long[] { 1, 2, 3 }).putExtra("position", 1))
				.setup().get();
		player.findViewById(R.id.btn_next).performClick();
		assertEquals("Gamma", text(player, R.id.SongTitle));
		// Next at the last entry keeps Gamma rather than wrapping.
		player.findViewById(R.id.btn_next).performClick();
		assertEquals("Gamma", text(player, R.id.SongTitle));
		player.findViewById(R.id.btn_previous).performClick();
		// Two steps back from Gamma reach Alpha, whose artist and album come from its library row.
		player.findViewById(R.id.btn_previous).performClick();
		assertEquals("Alpha", text(player, R.id.SongTitle));
		assertEquals("Band - Greek", text(player, R.id.artistalbum));
		// The playback preferences keep the path of the song now playing under url.
		assertEquals("/sdcard/Music/Alpha.mp3", app.getSharedPreferences("playback", 0).getString("url", ""));
	}
}
