/*
 * A chart picker. It shows ten chart titles in a list, and tapping one passes a fixed address to
 * ChartTop100. A title's position in the list selects its address, so the add calls and the
 * position branches must stay in the same order. A cancelable progress dialog is also defined
 * under the CONNECTING id.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MusicChartsUI extends Activity
{

	/**
	 * The id to pass to showDialog for the progress dialog built in onCreateDialog.
	 */
	static final int CONNECTING = 1;
	public static final String PREFS_NAME = "Setting.i.music.code.com";

	WebView mWebview;
	boolean mLinkClicked = false;
	String mRequestUrl;
	ArrayList<String> mStrings = new ArrayList<String>();
	ArrayAdapter<String> mAdapter;
	ListView mTypesList;
	ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.setTitle(R.string.popular);
		setContentView(R.layout.popular);

		AdsView.createAdWhirl(this);

		// The layout's center text isn't used here, so only the list shows.
		findViewById(R.id.center_text).setVisibility(View.GONE);
		mTypesList = (ListView) findViewById(R.id.popular);
		// The adapter is backed by mStrings, so each add below appends to that list and refreshes
		// the view.
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mStrings);
		mTypesList.setAdapter(mAdapter);
		mTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Positions run from 0 to 9 in the order of the titles added below. For example,
				// the fourth title, at position 3, opens the country chart address. Taps beyond 9
				// are ignored.
				if (position == 0) 
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/ringtone/hot/bb100");
				} 
				else if (position == 1)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/yahootop2/");
				} 
				else if (position == 2)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/bhiphop");
				} 
				else if (position == 3)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/bcountry");
				} 
				else if (position == 4)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/bmodernrock");
				} 
				else if (position == 5)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/bdanceclub");
				} 
				else if (position == 6)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/brap");
				} 
				else if (position == 7)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/bpop");
				} 
				else if (position == 8)
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/bmainrock");
				}
				else if (position == 9) 
				{
					ChartTop100.startActivity(MusicChartsUI.this,
							"http://charts.example/mp3/badult");
				}
			}
		});

		// The first title maps to position 0 and the last to position 9. A title added here needs
		// a matching branch in the click listener.
		mAdapter.add("Billboard Hot Music 100");
		mAdapter.add("Yahoo Hottest Music 10");
		mAdapter.add("Hot R&B / Hip-Hop Songs");
		mAdapter.add("Hot Country Songs");
		mAdapter.add("Hot Modern Rock Tracks");
		mAdapter.add("Hot Dance Club Play");
		mAdapter.add("Hot Rap Tracks");
		mAdapter.add("Hot Pop 100");
		mAdapter.add("Hot Mainstream Rock Tracks");
		mAdapter.add("Hot Adult Top 40 Tracks");
	}

	/**
	 * Adds no cleanup of its own beyond the superclass.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{

		// The dialog is kept in mProgressDialog so it stays reachable after creation. It spins
		// with no fixed progress and can be cancelled with Back. The Close button's listener is
		// empty, but pressing any dialog button dismisses the dialog anyway.
		case CONNECTING:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Please wait while search...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton)
						{
							
						}
			        });
			
			dialog = mProgressDialog;
			break;
		}

		// For any id other than CONNECTING this returns null.
		return dialog;
	}

}
