/*
 * One static MediaPlayer, together with the URL it was given and a prepared flag, outlives every
 * StreamUI screen. Each screen sets itself as the prepared listener and restarts playback only
 * when the URL changes or resume is off. open drives each song: it checks the URL, repairs GBK
 * tags, saves the playback preferences, fills the labels, restarts the lyric and art tasks, and
 * prepares the player asynchronously. A Handler refreshes the seek bar and the times every second
 * while the screen lives, and next and previous step through the optional MediaStore id list.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PelneRix.task.AlbumArtAsync;
import com.PelneRix.task.LyricAsync;
import com.PelneRix.utils.Utils;

/**
 * The player. It plays a stream or a local file, shows its title, artist and album, lyric and art,
 * steps through the library list it was started with, and saves what it plays in the "playback"
 * preferences that HomeUI and Songs reopen.
 */
public class StreamUI extends Activity implements LyricAsync.Listener, AlbumArtAsync.Listener,
		MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * These keys name intent extras; the first five also key the playback preferences that open
	 * writes.
	 */
	private static final String P_ARTIST = "artist";
	private static final String P_SONG = "song";
	private static final String P_ALBUM = "album";
	private static final String P_SONGURL = "url";
	private static final String P_LYRICURL = "lyricurl";
	private static final String P_RESUME = "resume";
	private static final String P_SONGIDS = "songids";
	private static final String P_POSITION = "position";

	/**
	 * One player for the app, so that a reopened player screen goes on with what plays.
	 */
	private static MediaPlayer sPlayer = null;
	/**
	 * The URL the shared player was last given; it is null after setDataSource or prepareAsync
	 * fails, so a later resume prepares again.
	 */
	private static String sPlayingURL = null;
	/**
	 * True from onPrepared until the next reset; the play button, seeking and the time display
	 * wait for it.
	 */
	private static boolean sPrepared = false;

	public static void startActivity(Context ctx, String url, String song, String artist, String album, String lyricURL)
	{
		startActivity(ctx, url, song, artist, album, lyricURL, false);
	}

	/**
	 * With resume true, a url that already plays goes on playing.
	 */
	public static void startActivity(Context ctx, String url, String song, String artist, String album,
			String lyricURL, boolean resume)
	{
		ctx.startActivity(createIntent(ctx, url, song, artist, album, lyricURL).putExtra(P_RESUME, resume));
	}

	/**
	 * songIds is the library list that next and previous step through; position is the song's
	 * index in it.
	 */
	public static void startActivity(Context ctx, String url, String song, String artist, String album,
			String lyricURL, long[] songIds, int position)
	{
		// No resume extra is added here, so these starts always restart playback.
		ctx.startActivity(createIntent(ctx, url, song, artist, album, lyricURL).putExtra(P_SONGIDS, songIds)
				.putExtra(P_POSITION, position));
	}

	private static Intent createIntent(Context ctx, String url, String song, String artist, String album,
			String lyricURL)
	{
		Intent intent = new Intent(ctx, StreamUI.class);
		intent.putExtra(P_SONGURL, url);
		intent.putExtra(P_SONG, song);
		intent.putExtra(P_ARTIST, artist);
		intent.putExtra(P_ALBUM, album);
		intent.putExtra(P_LYRICURL, lyricURL);
		return intent;
	}

	private long[] mSongIds = null;
	/**
	 * Stays -1 when no list is given; step never moves then, because mSongIds is null.
	 */
	private int mPosition = -1;
	private View mPlayBtn;
	private View mPauseBtn;
	private SeekBar mSeekBar;
	private LyricAsync mLyricTask = null;
	private AlbumArtAsync mArtTask = null;
	private final Handler mHandler = new Handler();
	/**
	 * Reposts itself every second until onDestroy removes it.
	 */
	private final Runnable mRefresh = new Runnable()
	{
		public void run()
		{
			refreshTime();
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		AdsView.createAdWhirl(this);

		mPlayBtn = findViewById(R.id.PlayBtn);
		mPauseBtn = findViewById(R.id.PauseBtn);
		mSeekBar = (SeekBar) findViewById(R.id.SeekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mPlayBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Before preparation finishes, the click only refreshes the buttons; onPrepared
				// starts playback anyway.
				if (sPrepared)
					sPlayer.start();
				showPlaying();
			}
		});
		mPauseBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sPlayer.pause();
				showPlaying();
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				step(1);
			}
		});
		findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				step(-1);
			}
		});

		Intent intent = getIntent();
		mSongIds = intent.getLongArrayExtra(P_SONGIDS);
		mPosition = intent.getIntExtra(P_POSITION, -1);
		open(intent.getStringExtra(P_SONGURL), intent.getStringExtra(P_SONG), intent.getStringExtra(P_ARTIST),
				intent.getStringExtra(P_ALBUM), intent.getStringExtra(P_LYRICURL), intent.getBooleanExtra(P_RESUME, false));
		// The first refresh runs at once, and the time fields stay untouched until the player is
		// prepared.
		mHandler.post(mRefresh);
	}

	@Override
	public void onDestroy()
	{
		// Stops the refresh loop and the tasks; the shared player is not released, so playback
		// goes on after the screen closes.
		mHandler.removeCallbacks(mRefresh);
		cancelTasks();
		super.onDestroy();
	}

	private void open(String url, String song, String artist, String album, String lyricURL, boolean resume)
	{
		// A missing or empty URL ends the screen at once, with a toast.
		if (url == null || url.length() == 0)
		{
			Toast.makeText(this, R.string.fail_to_start_stream, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Missing tags become empty strings; the others go through convertGBK, which changes them
		// only when they read as GBK bytes.
		song = song == null ? "" : Utils.convertGBK(song);
		artist = artist == null ? "" : Utils.convertGBK(artist);
		album = album == null ? "" : Utils.convertGBK(album);
		lyricURL = lyricURL == null ? "" : lyricURL;

		// Saved before playback starts, so the preferences hold the last song opened even when
		// preparing fails.
		getSharedPreferences("playback", MODE_PRIVATE).edit().putString(P_ARTIST, artist).putString(P_SONG, song)
				.putString(P_ALBUM, album).putString(P_SONGURL, url).putString(P_LYRICURL, lyricURL).commit();

		((TextView) findViewById(R.id.SongTitle)).setText(song);
		((TextView) findViewById(R.id.artistalbum)).setText(getString(R.string.notification_artist_album, artist, album));
		((ImageView) findViewById(R.id.AlbumArt)).setImageBitmap(null);

		// The previous song's lyric and art tasks are cancelled before new ones start.
		cancelTasks();
		TextView lyric = (TextView) findViewById(R.id.Lyric);
		lyric.setText("");
		if (lyricURL.length() > 0)
		{
			mLyricTask = new LyricAsync(this);
			mLyricTask.execute(lyricURL);
		}
		else
		{
			lyric.setText(R.string.tv_no_lyric);
		}
		// Art is always requested, even when artist or album is empty.
		mArtTask = new AlbumArtAsync(this, this);
		mArtTask.execute(artist, album);

		if (sPlayer == null)
			sPlayer = new MediaPlayer();
		// Pointed at this screen on every open, since the player outlives the screen that created
		// it.
		sPlayer.setOnPreparedListener(this);
		// Example: reopening the screen with resume true for the URL that is already loaded skips
		// the reset, keeping the position and the play state.
		if (resume && url.equals(sPlayingURL))
		{
			showPlaying();
			return;
		}

		// reset clears the old source so that setDataSource is allowed again, and sPrepared stays
		// false until onPrepared.
		sPlayer.reset();
		sPrepared = false;
		sPlayingURL = url;
		try
		{
			sPlayer.setDataSource(url);
			sPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			sPlayingURL = null;
			Toast.makeText(this, R.string.fail_to_start_stream, Toast.LENGTH_LONG).show();
		}
		// Right after prepareAsync the player is not playing yet, so the Play button shows until
		// onPrepared.
		showPlaying();
	}

	/**
	 * Opens the neighbouring song of the library list, if there is one.
	 */
	private void step(int delta)
	{
		int position = mPosition + delta;
		// Example: with 5 ids at position 4, next gives 5 and is ignored; previous at position 0
		// gives -1 and is ignored.
		if (mSongIds == null || position < 0 || position >= mSongIds.length)
			return;

		Cursor c = getContentResolver().query(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mSongIds[position]), null, null,
				null, null);
		if (c == null)
			return;
		try
		{
			// mPosition moves only when the MediaStore row exists, so a song that no longer exists
			// leaves the position unchanged.
			if (c.moveToFirst())
			{
				mPosition = position;
				((AppValue) getApplicationContext()).setId((int) mSongIds[position]);
				// Library songs open from their file path, with no lyric URL and no resume.
				open(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
						c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
						c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
						c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)), "", false);
			}
		}
		finally
		{
			c.close();
		}
	}

	private void cancelTasks()
	{
		if (mLyricTask != null)
			mLyricTask.cancel(true);
		if (mArtTask != null)
			mArtTask.cancel(true);
	}

	private void showPlaying()
	{
		// Read from the player itself, so the buttons match its real state after any start, pause
		// or prepare.
		boolean playing = sPlayer != null && sPlayer.isPlaying();
		mPlayBtn.setVisibility(playing ? View.GONE : View.VISIBLE);
		mPauseBtn.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private void refreshTime()
	{
		if (!sPrepared)
			return;
		int duration = sPlayer.getDuration();
		int position = sPlayer.getCurrentPosition();
		// Max and progress are both in milliseconds, the unit seekTo takes.
		mSeekBar.setMax(duration);
		mSeekBar.setProgress(position);
		((TextView) findViewById(R.id.CurrentTime)).setText(formatTime(position));
		((TextView) findViewById(R.id.TotalTime)).setText(formatTime(duration));
	}

	/**
	 * Milliseconds as "4:05", or "1:02:05" from an hour on, by the duration formats.
	 */
	private String formatTime(int ms)
	{
		int secs = ms / 1000;
		// Example: 3725000 ms gives 3725 s, which is at least 3600, so the long format gets 1, 62,
		// 2, 3725 and 5: hours, total minutes, minutes within the hour, total seconds and seconds
		// within the minute.
		return getString(secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong, secs / 3600,
				secs / 60, (secs / 60) % 60, secs, secs % 60);
	}

	public void onPrepared(MediaPlayer mp)
	{
		// Set before start, so the refresh loop and the seek bar act from this point on.
		sPrepared = true;
		mp.start();
		showPlaying();
		refreshTime();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// The fromUser test keeps the setProgress calls made by refreshTime from seeking the
		// player.
		if (fromUser && sPrepared)
			sPlayer.seekTo(progress);
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	public void LT_OnBegin()
	{
	}

	public void LT_OnReady(String lrc)
	{
		((TextView) findViewById(R.id.Lyric)).setText(lrc);
	}

	public void LT_OnEnd(boolean bErr)
	{
		// A failed lyric load replaces the empty text with the no-lyric message.
		if (bErr)
			((TextView) findViewById(R.id.Lyric)).setText(R.string.tv_no_lyric);
	}

	public void AAT_OnBegin()
	{
	}

	public void AAT_OnReady(Bitmap bmp)
	{
		((ImageView) findViewById(R.id.AlbumArt)).setImageBitmap(bmp);
	}

	public void AAT_OnFinished(boolean bErr)
	{
	}
}
