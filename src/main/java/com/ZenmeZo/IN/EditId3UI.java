/*
 * Lets the user edit an audio file's title, artist, album and genre, writing them into the file's
 * tags with jaudiotagger and then into its media store row. onCreate takes the file path, current
 * values and content URI from intent extras, reads only the genre from the file, and fills both
 * the read-only labels and the edit fields. Save starts WriteTagsTask, which copies the field text
 * on the UI thread and writes the tags in the background. On success it updates the media store
 * row through UpdateMp3File and refreshes the labels.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

public class EditId3UI extends Activity {

	TextView mPageText;
	TextView tv_filename;
	TextView tv_title;
	TextView tv_artist;
	TextView tv_album;
	TextView tv_genre;
	String mUri;

	String mOldFilename;
	String mOldTitle;
	String mOldArtist;
	String mOldAlbum;
	/**
	 * Stays "unknown" when readId3Tags cannot read the file or finds neither tag version.
	 */
	String mOldGenre = "unknown";

	Button bt_play;
	Button bt_save;

	EditText et_title;
	EditText et_artist;
	EditText et_album;
	EditText et_genre;
	EditText et_filename;

	Handler mHandler = new Handler();
	/**
	 * Set on each save click and cleared to null by the task once it finishes.
	 */
	WeakReference<WriteTagsTask> mWriteTagsTask;

	/**
	 * Updates only the row at mUri, since selection and its arguments are null. It sets path,
	 * title, artist, album, an audio/mpeg MIME type and the music flag; genre is not written to
	 * the row.
	 */
	void UpdateMp3File(String file, String title,
			String artist, String album) {

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file);
		values.put(AudioColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(AudioColumns.ARTIST, artist);
		values.put(AudioColumns.ALBUM, album);
		values.put(AudioColumns.IS_MUSIC, true);
		getContentResolver().update(Uri.parse(mUri), values, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.id3_edit);

		// set adWhirl
		AdsView.createAdWhirl(this);

		Intent intent = getIntent();
		// Any extra may be absent and come back null; the labels and fields below skip those.
		mOldFilename = intent.getStringExtra("filename");
		mOldTitle = intent.getStringExtra("title");
		mOldArtist = intent.getStringExtra("artist");
		mOldAlbum = intent.getStringExtra("album");
		mUri = intent.getStringExtra("uri");

		// Runs synchronously on the UI thread before the views are looked up, and only changes
		// mOldGenre.
		readId3Tags(mOldFilename);

		tv_filename = (TextView) findViewById(R.id.id3_old_filename);
		tv_title = (TextView) findViewById(R.id.id3_old_title);
		tv_artist = (TextView) findViewById(R.id.id3_old_artist);
		tv_album = (TextView) findViewById(R.id.id3_old_album);
		tv_genre = (TextView) findViewById(R.id.id3_old_genre);

		et_title = (EditText) findViewById(R.id.et_title);
		et_artist = (EditText) findViewById(R.id.et_artist);
		et_album = (EditText) findViewById(R.id.et_album);
		et_genre = (EditText) findViewById(R.id.et_genre);

		if (mOldFilename != null) {
			tv_filename.setText(mOldFilename);
		}
		if (mOldTitle != null) {
			tv_title.setText(mOldTitle);
			et_title.setText(mOldTitle);
		}
		if (mOldArtist != null) {
			tv_artist.setText(mOldArtist);
			et_artist.setText(mOldArtist);
		}
		if (mOldAlbum != null) {
			tv_album.setText(mOldAlbum);
			et_album.setText(mOldAlbum);
		}
		if (mOldGenre != null) {
			tv_genre.setText(mOldGenre);
			et_genre.setText(mOldGenre);
		}
		bt_save = (Button)findViewById(R.id.btn_save);

		bt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each click builds and starts a new task, replacing the previous reference.
				mWriteTagsTask = new WeakReference<WriteTagsTask>(new WriteTagsTask());
				mWriteTagsTask.get().execute();
			}
		});
	}

	void readId3Tags(String filePath) {

		try {
			// The cast throws for files that are not MP3, and the catch below leaves the genre at
			// its default.
			MP3File mp3File = (MP3File) AudioFileIO.read(new File(filePath));
			MP3AudioHeader audioHeader = (MP3AudioHeader) mp3File.getAudioHeader();
			audioHeader.getTrackLengthAsString();

			boolean hasV1Tag = mp3File.hasID3v1Tag();
			boolean hasV2Tag = mp3File.hasID3v2Tag();

			// A v2 tag wins over v1 when both exist; from either, only the trimmed genre is kept,
			// and the other values shown come from the intent.
			if (hasV2Tag) {
				ID3v24Tag v2tag = mp3File.getID3v2TagAsv24();
				String temp = v2tag.getFirst("TIT2").trim().toLowerCase();
				temp = v2tag.getFirst("TPE1").trim().toLowerCase();
				temp = v2tag.getFirst("TALB").trim().toLowerCase();
				temp = v2tag.getFirst("TCON").trim();
				mOldGenre = temp;
			} else if (hasV1Tag) {
				ID3v1Tag v1tag = (ID3v1Tag) mp3File.getTag();
				String temp = v1tag.getFirstTitle().trim().toLowerCase();
				temp = v1tag.getFirst(FieldKey.ARTIST).trim().toLowerCase();
				temp = v1tag.getFirst(FieldKey.ALBUM).trim().toLowerCase();
				temp = v1tag.getFirstGenre().trim();
				mOldGenre = temp;
			}
		} catch (Exception e) {
			// unreadable file: the genre keeps its default
		}
	}

	class WriteTagsTask extends AsyncTask<Void, Void, Boolean> {
		String filePath;

		String newSongName;
		String newArtistName;
		String newAlbumName;
		String newGenre;

		ProgressDialog parseDialog;

		@Override
		protected void onPreExecute() {

			parseDialog = new ProgressDialog(EditId3UI.this);
			parseDialog.setTitle(R.string.dialog_write_id3_tags);
			parseDialog.setMessage(getString(R.string.dialog_msg_write_tags));
			parseDialog.setIndeterminate(true);
			parseDialog.setCancelable(false);
			parseDialog.show();

			// Field text is copied here on the UI thread because doInBackground runs on a worker
			// thread and must not read views.
			filePath = mOldFilename;

			newSongName = et_title.getText().toString();
			newArtistName = et_artist.getText().toString();
			newAlbumName = et_album.getText().toString();
			newGenre = et_genre.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void[] params) {
			return writeId3Tags();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// On success the media store row and both the label and edit fields are updated, so
			// the labels now show the saved values. The progress dialog closes either way.
			if (result) {

				// Runs only after the file write succeeded, so a failed write leaves both the file
				// and the row unchanged.
				UpdateMp3File(filePath, newSongName, newArtistName, newAlbumName);

				if (newSongName != null) {
					tv_title.setText(newSongName);
					et_title.setText(newSongName);
				}

				if (newArtistName != null) {
					tv_artist.setText(newArtistName);
					et_artist.setText(newArtistName);
				}

				if (newAlbumName != null) {
					tv_album.setText(newAlbumName);
					et_album.setText(newAlbumName);
				}

				if (newGenre != null) {

					tv_genre.setText(newGenre);
					et_genre.setText(newGenre);
				}
			}

			if (parseDialog != null && parseDialog.isShowing()) {
				parseDialog.cancel();
			}

			// Drops the finished task's reference so the next save starts from a null field.
			if (mWriteTagsTask != null) {
				mWriteTagsTask.clear();
				mWriteTagsTask = null;
			}
		}

		/**
		 * A file with no tag gets a new ID3v2.4 tag with the four fields added; an existing tag
		 * has those fields replaced with setField. Both paths call commit to rewrite the file, and
		 * any exception returns false.
		 */
		boolean writeId3Tags() {
			try {
				AudioFile audioFile = AudioFileIO.read(new File(filePath));
				Tag tag = audioFile.getTag();
				if (tag == null) {
					tag = new ID3v24Tag();
					tag.addField(FieldKey.TITLE, newSongName);
					tag.addField(FieldKey.ARTIST, newArtistName);
					tag.addField(FieldKey.ALBUM, newAlbumName);
					tag.addField(FieldKey.GENRE, newGenre);
					audioFile.setTag(tag);
					audioFile.commit();
				} else {
					tag.setField(FieldKey.TITLE, newSongName);
					tag.setField(FieldKey.ARTIST, newArtistName);
					tag.setField(FieldKey.ALBUM, newAlbumName);
					tag.setField(FieldKey.GENRE, newGenre);
					audioFile.commit();
				}

			} catch (Exception ex) {
				// a file that cannot be read or written keeps its tags, and the row is left as it is
				return false;
			}

			return true;
		}
	}

}
