/*
 * Shows a fixed list of 23 chart and genre rows, and a tap on a row opens another list screen with
 * a URL chosen by the row's position. onCreate binds a SimpleAdapter to mLibraryList and then
 * calls populateLibraryListView, which fills that list in an order the click handler's position
 * checks depend on. Rows 0 to 5 open ChartlistTop100 and rows 6 to 22 open SgTaglistUI. onResume
 * separately clears a first-import preference flag once the SD card is reported mounted.
 */
package com.ZenmeZo.IN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.PelneRix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartsUI extends Activity {

	TextView mPageText;
	Button btn_play;
	Context mContext;

	/**
	 * Adapter and list view are created in onCreate; populateLibraryListView calls
	 * notifyDataSetChanged on this adapter, so it must not run before onCreate has assigned it.
	 */
	SimpleAdapter mLibraryListAdapter;
	ListView mLibraryListView;
	/**
	 * Backing data for the adapter: each row is a map holding only "key_row_title". The adapter
	 * keeps this same list object, so rows appended later show up after notifyDataSetChanged
	 * without rebinding.
	 */
	final ArrayList<HashMap<String, Object>> mLibraryList =
		new ArrayList<HashMap<String, Object>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.chart);
		
		// set adWhirl
		AdsView.createAdWhirl(this);

		btn_play = (Button)findViewById(R.id.PlayAllBtn);
		// The play-all button is hidden on this screen, and nothing else in this class refers to
		// it.
		btn_play.setVisibility(View.GONE);

		mPageText = (TextView)findViewById(R.id.PageText);
		mPageText.setText("Hot Songs");
		this.setTitle(this.getString(R.string.title_chart));

		mLibraryListView = (ListView) findViewById(R.id.lv_library);
		// Binds each row map's "key_row_title" value to R.id.row_title in chart_row; the key must
		// match the one populateLibraryListView puts, or rows render blank.
		mLibraryListAdapter =
			new SimpleAdapter(this, mLibraryList,
					R.layout.chart_row,
					new String[] { "key_row_title"
					},
					new int[] {
					 	R.id.row_title
			});

		mLibraryListView.setAdapter(mLibraryListAdapter);
		// The listener is a field initialized before onCreate runs, so it is already non-null here
		// even though it is declared lower in the class.
		mLibraryListView.setOnItemClickListener(OnItemClickListener);

		// Must run after setAdapter, because it ends with notifyDataSetChanged on the adapter.
		populateLibraryListView();

		//----------------------------------------
		// Home Button
		//----------------------------------------
		Button backBtn = (Button) findViewById(R.id.HomeBtn);

		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			// Closes this screen and returns to whichever activity started it.
			ChartsUI.this.finish();
			}
			});

		// Top Charts Button
		findViewById(R.id.ChartsBtn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			// Opens MusicChartsUI on top of this screen; this activity stays on the back stack.
			startActivity(new Intent(ChartsUI.this, MusicChartsUI.class));
			}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag defaults to true when absent. It is set to false only once the SD card is
		// mounted, so until then the check repeats on every resume; commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("prefs_gml", MODE_PRIVATE);
		if (prefs.getBoolean("is_first_import", true)) {
			if (Utils.isSdCardMounted(this)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("is_first_import", false);
				editor.commit();
			}
		}
	}
	/**
	 * The field shares the interface's name. Each click is routed purely by position, so a row's
	 * meaning is fixed by where populateLibraryListView added it.
	 */
	AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			int listSize = mLibraryList.size();

			// Positions are checked against the live list size; with 23 rows and branches for 0 to
			// 22, each row matches exactly one branch.
			if (position < listSize) {

				// Rows 0 to 5 pass a chart page URL to ChartlistTop100; for example, tapping the
				// first row (chart_name_om) sends the first URL below.
				if (position == 0) {
				ChartlistTop100.startActivity(ChartsUI.this, "http://music.sogou.com/song/enpop_1.html?w=02013000&dr=1");
				}

				if (position == 1) {
				ChartlistTop100.startActivity(ChartsUI.this, "http://music.sogou.com/song/chinesep_1.html?w=02013000&dr=1");
				}

				if (position == 2) {
				ChartlistTop100.startActivity(ChartsUI.this, "http://music.sogou.com/song/jkpop_1.html?w=02013000&dr=1");
				}

				if (position == 3) {
				ChartlistTop100.startActivity(ChartsUI.this, "http://music.sogou.com/song/webbillboardp_1.html?w=02013000&dr=1");
				}

				if (position == 4) {
				ChartlistTop100.startActivity(ChartsUI.this, "http://music.sogou.com/song/ukp_1.html?w=02013000&dr=1");
				}

				if (position == 5) {
				ChartlistTop100.startActivity(ChartsUI.this, "http://music.sogou.com/song/oriconp_1.html?w=02013000&dr=1");
				}

				// From here on, rows 6 to 22 pass a tag query URL to SgTaglistUI, whose query
				// parameter is percent-u encoded; row 6 pairs with chart_name_country, the seventh
				// title added.
				if (position == 6) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u4E61%u6751&w=02200000");
				}

				if (position == 7) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u62C9%u4E01&w=02200000&dr=1");
				}

				if (position == 8) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u7235%u58EB%u84DD%u8C03&w=02200000&dr=1");
				}

				if (position == 9) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u8BF4%u5531&w=02200000&dr=1");
				}

				if (position == 10) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u6447%u6EDA&w=02200000&dr=1");
				}

				if (position == 11) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u7535%u5B50%u97F3%u4E50&w=02200000&dr=1");
				}

				if (position == 12) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u563B%u54C8&w=02200000&dr=1");
				}

				if (position == 13) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u53E4%u5178%u97F3%u4E50&w=02200000&dr=1");
				}

				if (position == 14) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u82F1%u8BED&w=02200000&dr=1");
				}

				if (position == 15) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u6CD5%u8BED&w=02200000&dr=1");
				}

				if (position == 16) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u5FB7%u8BED&w=02200000&dr=1");
				}

				if (position == 17) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u897F%u73ED%u7259%u8BED&w=02200000&dr=1");
				}

				if (position == 18) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u610F%u5927%u5229%u8BED&w=02200000&dr=1");
				}

				if (position == 19) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u65E5%u8BED&w=02200000&dr=1");
				}

				if (position == 20) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u97E9%u8BED&w=02200000&dr=1");
				}

				if (position == 21) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u4FC4%u8BED&w=02200000&dr=1");
				}

				if (position == 22) {
				SgTaglistUI.startActivity(ChartsUI.this, "http://mp3.sogou.com/tag.so?query=%u5370%u5EA6%u8BED&w=02200000&dr=1");
				}

			}
		}
	};

	/**
	 * Appends 23 rows, each in a fresh map so no two rows share one. Calling this a second time
	 * would duplicate them; a click on position 23 or later passes the size check but matches no
	 * branch, so nothing opens.
	 */
	void populateLibraryListView() {
		HashMap<String, Object> omRow;

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_om));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_zg));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_rh));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_bb));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_uk));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_jp));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_country));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Latin));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Jazz));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Rap));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Rock));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Electronic));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Hip_Hop));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Classic));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_English));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_French));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_German));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Spanish));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Italian));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Japanese));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_SK));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_Russian));
		mLibraryList.add(omRow);

		omRow = new HashMap<String, Object>();
		omRow.put("key_row_title", getString(R.string.chart_name_India));
		mLibraryList.add(omRow);

		// A single refresh after all appends redraws the list once.
		mLibraryListAdapter.notifyDataSetChanged();
	}
}
