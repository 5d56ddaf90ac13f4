/*
 * The app's home screen. onCreate loads the cover layout and gives each button a click handler
 * that starts another screen: search, charts, library, downloads, song tags, the player, the store
 * page, or the share dialog. The player button resumes from the values in the "playback"
 * preferences. Dialogs are built lazily by onCreateDialog, keyed by the ids passed to showDialog.
 * The Back key is intercepted, so the screen can be left only through the chooser that exitOptions
 * shows.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.PelneRix.utils.Utils;

public class HomeUI extends Activity 
{

	/**
	 * These keys are only read in this class, from the "playback" preferences file, so they must
	 * match the names that file is written with.
	 */
	private static final String P_ARTIST = "artist";
	private static final String P_SONG = "song";
	private static final String P_ALBUM = "album";
	private static final String P_SONGURL = "url";
	private static final String P_LYRICURL = "lyricurl";

	/**
	 * These dialog ids go to showDialog and are matched in onCreateDialog. They must stay distinct
	 * from each other and from the ids 10000 and Utils.DLG_RATING handled there.
	 */
	public static final int DLG_RATEME = 51000;
	public static final int DLG_SHARE = 52000;
	public static final int DLG_CONFIRM_EXIT = 53000;

	/**
	 * Kept as a field because the search button's listener reads it on each click, not once at
	 * creation.
	 */
	EditText home_edit;
	TextView home_title;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		
		AdsView.createAdWhirl(this);

		home_edit = (EditText) findViewById(R.id.edit_search);
		home_title = (TextView) findViewById(R.id.home_titles);
		home_title.setText(R.string.app_name);

		Button btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() 
				{

					public void onClick(View v) 
					{
						String edit_text = home_edit.getText().toString();
						// Empty input is ignored, but whitespace counts: a single space has length
						// 1 and is passed to SearchUI unchanged.
						if (edit_text.length() >= 1) 
						{
							SearchUI.startActivity(HomeUI.this, edit_text);
						}

					}

			});

		TextView btnCharts = (TextView) findViewById(R.id.btn_chart);
		btnCharts.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Intent chartintent = new Intent(HomeUI.this,
								ChartsUI.class);
						startActivity(chartintent);
					}
			});

		TextView btnLibrary = (TextView) findViewById(R.id.btn_library);
		btnLibrary.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Intent i = new Intent(HomeUI.this, LibraryUI.class);
						startActivity(i);
					}
			});

		TextView btnMydownLoads = (TextView) findViewById(R.id.btn_downloads);
		btnMydownLoads.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(HomeUI.this, MyDownloadsUI.class);
				startActivity(i);
			}
		});

		TextView btnId3 = (TextView) findViewById(R.id.btn_id3);
		btnId3.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(HomeUI.this, Songs.class);
				// Songs is opened with this boolean extra set. The library's "All Songs" row opens
				// the same activity without it, using category code 40 instead.
				i.putExtra("bundle_edit_id3", true);
				startActivity(i);
			}
		});

		TextView btnPlayer = (TextView) findViewById(R.id.btn_player);
		btnPlayer.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Missing keys default to "", so if nothing was saved,
				// StreamUI is started with all-empty strings.
				SharedPreferences preflrec = getSharedPreferences("playback", MODE_PRIVATE);
				String artist = preflrec.getString(P_ARTIST, "");
				String song = preflrec.getString(P_SONG, "");
				String album = preflrec.getString(P_ALBUM, "");
				String songurl = preflrec.getString(P_SONGURL, "");
				String lyricurl = preflrec.getString(P_LYRICURL, "");
				StreamUI.startActivity(HomeUI.this, songurl, song, artist, album, lyricurl, true);
			}
		});

		TextView btnRating = (TextView) findViewById(R.id.btn_rating);
		btnRating.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				try 
				{
					// The id is the package of the HomeUI class. If no app handles the market
					// scheme, startActivity throws, the exception is logged, and the click has no
					// visible effect.
					Uri uri = Uri.parse("market://details?id="
							+ HomeUI.class.getPackage().getName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} 
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		TextView btnShare = (TextView) findViewById(R.id.btn_Share);
		btnShare.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// showDialog calls onCreateDialog only the first time for this id and shows the
				// cached dialog after that.
				showDialog(DLG_SHARE);
			}

		 });

		Utils.runRating(2, this);

	}

	/**
	 * Ids not matched by any case return null, so nothing is built for them.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog d = null;
		switch (id) 
		{
		case 10000:
			d = Utils.createDownloadDialog(HomeUI.this);
			break;

		case Utils.DLG_RATING:

			d = new AlertDialog.Builder(this)
					.setTitle("Rate me in market")
					.setMessage(
							"If you like Music DownLoader, please rate it in Android Market. Thanks a lot.")
					.setPositiveButton("Rate me",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The flag is stored before the store is opened, so it stays
									// set even when the launch fails and the empty catch below
									// swallows the error.
									Utils.setBoolKey("USER_RATING_DONE");
									try {
										Uri uri = Uri.parse("market://details?id="
												+ HomeUI.class.getPackage()
														.getName());
										startActivity(new Intent(
												Intent.ACTION_VIEW, uri));
									} catch (Exception e) {

									}
								}
							})
					.setNegativeButton("Later",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setCancelable(true).create();

			break;
			
		case DLG_SHARE:
			
			d = new AlertDialog.Builder(this)
			.setTitle(
					"Share to friends")
			.setMessage(
					"If you like Music Downloader Best, you can share app to your friends. Thanks a lot.")
			.setPositiveButton("Share to",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
								try 
								{
									String msg = "The app of "+getString(R.string.app_name)+"  Is a best one for you to enjoy free music.Recommend it to you, enjoy it. http://market.android.com/details?id=" + getApplication().getPackageName();
									// Browser.sendString offers the text to apps that can send it.
									// Any failure is ignored, and the dialog closes either way.
									Browser.sendString(HomeUI.this, msg);
								} 
								catch (Exception e)
								{
								}
						}
					})
			.setNegativeButton("Later",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).setCancelable(true).create();

			break;
			
		case DLG_CONFIRM_EXIT:
			
			d = new AlertDialog.Builder(this)
					.setTitle(R.string.quit)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(R.string.confirm_quit)
					.setPositiveButton(R.string.dialog_btn_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// finish closes only this activity; activities already started
									// from it are left alone.
									finish();
								}
							})
					.setNegativeButton(R.string.dialog_btn_cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setCancelable(true).create();

			break;
		}

		return d;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true consumes Back, so the default finish never runs. Other keys go to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			exitOptions();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void exitOptions()
	{
	       // Array order fixes the indexes tested below: 0 rate, 1 exit, 2 cancel. Checked index 0
	       // pre-selects the rate item, and a tap on any item acts at once.
	       String[] strs={getString(R.string.menu_rate),getString(R.string.menu_exit),getString(R.string.menu_cancel)};
	       
	       new AlertDialog.Builder(this)
	       .setTitle(getString(R.string.menu_exit))
	       .setIcon(R.drawable.icon)
	       .setSingleChoiceItems(strs,0,new DialogInterface.OnClickListener()
	       {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which==0)
				{
					// Unlike the other store links, this one uses the application package name.
					Uri uri = Uri.parse("market://details?id="+getApplicationContext().getPackageName());
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// The chooser is dismissed whether or not the store could be opened.
					dialog.dismiss();
				}
				else if(which==1)
				{
					dialog.dismiss();
					finish();
				}
				else if(which==2)
				{
					dialog.dismiss();
				}
			}
			   
		   })
	       .show();
	}

}
