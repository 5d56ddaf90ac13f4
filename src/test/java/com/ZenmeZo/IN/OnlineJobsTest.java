/*
 * Drives the online screens end to end under Robolectric, with every HTTP request answered by
 * MusicSites from its catalogue. Most tests start from HomeUI and reach a screen by typing and
 * tapping with the shared Jobs helpers. Each then waits on a view condition that marks the end of
 * a background load. Only after that does it compare list rows, started intents or toasts with
 * what the catalogue makes the pages hold. home() and search() are reused by PlayerJobsTest to
 * reach the player.
 */
package com.ZenmeZo.IN;

import static com.ZenmeZo.IN.Jobs.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelneRix.task.SearchResultBean;
import com.ZenmeZo.IN.host.MusicSites;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Search, play online, charts, tags, rankings and the song page, against the music site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest
{
	/**
	 * Runs before every test so the JVM's HTTP proxy properties point at the local server again;
	 * the server and its catalogue are loaded only on the first call.
	 */
	@Before
	public void startSites() throws Exception
	{
		MusicSites.start();
	}

	static HomeUI home()
	{
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist before a test touches them.
		return Robolectric.buildActivity(HomeUI.class).setup().get();
	}

	/**
	 * Types the keyword on the home screen, opens the SearchUI that was started and returns it
	 * once FooterBar is visible. Every test here takes that as the sign that a results page has
	 * arrived, so asserting earlier could see an empty list.
	 */
	static SearchUI search(String keyword)
	{
		HomeUI home = home();
		((TextView) home.findViewById(R.id.edit_search)).setText(keyword);
		home.findViewById(R.id.btn_search).performClick();
		SearchUI search = open(SearchUI.class);
		waitFor(() -> search.findViewById(R.id.FooterBar).getVisibility() == View.VISIBLE);
		return search;
	}

	@Test
	public void searchPagesThroughNumberedRows()
	{
		// With the page size of 30 in MusicSites, "love" matches 33 catalogue songs: page one
		// holds rows 1 to 30 and page two rows 31 to 33, numbered by their place in the whole
		// result.
		SearchUI search = search("love");
		ListView list = search.getListView();
		List<String> rows = rows(list);
		assertEquals(30, rows.size());
		assertEquals("1.|Summer Love|Amy Rivers|Open Roads|2.5M", rows.get(0));
		assertEquals("3.|Paper Love|Kai Marlow|unknown|3.9M", rows.get(2));
		assertEquals("1", ((TextView) search.findViewById(R.id.PageNo)).getText().toString());
		// The site's pager writes a previous link only for pages after the first, and PrevBtn is
		// expected hidden to match.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.PrevBtn).getVisibility());

		search.findViewById(R.id.NextBtn).performClick();
		waitFor(() -> search.findViewById(R.id.FooterBar).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("31.|Little Love|Amy Rivers|Open Roads|2.5M", "32.|Sweet Love|The Night Owls|Lanterns|3.2M",
				"33.|Crazy Love|Kai Marlow|unknown|3.9M"), rows(list));
		assertEquals("2", ((TextView) search.findViewById(R.id.PageNo)).getText().toString());
		// 2 × 30 = 60 is not below 33, so the pager carries no next link on page two and NextBtn
		// must be hidden.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.NextBtn).getVisibility());

		search.findViewById(R.id.PrevBtn).performClick();
		waitFor(() -> search.findViewById(R.id.FooterBar).getVisibility() == View.VISIBLE);
		// Going back must bring the first page again, row for row, equal to the list captured
		// before paging.
		assertEquals(rows, rows(list));

		((TextView) search.findViewById(R.id.Keyword)).setText("");
		search.findViewById(R.id.SearchBtn).performClick();
		// The count is read straight after the click with no wait, and the 30 rows of the last
		// search must still be shown for an empty keyword.
		assertEquals(30, list.getCount());

		((TextView) search.findViewById(R.id.Keyword)).setText("no such song");
		search.findViewById(R.id.SearchBtn).performClick();
		waitFor(() -> search.findViewById(R.id.FooterBar).getVisibility() == View.VISIBLE);
		// The site answers a results page with no rows for this keyword, and the list must end
		// empty.
		assertEquals(0, list.getCount());
	}

	@Test
	public void playOnlineResolvesTheMp3Link()
	{
		// The Chinese keyword covers the GBK path: MusicSites decodes the query as GBK and serves
		// its pages in GBK, and the single row must come back with its text intact.
		SearchUI search = search("月亮");
		assertEquals(Arrays.asList("1.|月亮之城|林小雨|夜曲|3.0M"), rows(search.getListView()));

		// Tapping a row opens a dialog titled with the song; its first button, labelled Play
		// OnLine, starts the lookup of the mp3 link.
		click(search.getListView(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("月亮之城", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("Play OnLine", ((TextView) dialog.findViewById(R.id.button1)).getText().toString());
		dialog.findViewById(R.id.button1).performClick();

		// The link is not in the search row. The app must fetch the row's down.so page and read
		// its mp3link anchor, whose address MusicSites builds from the song's catalogue id, 36
		// here.
		waitFor(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("http://mp3.sogou.com/mp3/36.mp3", started(StreamUI.class).getStringExtra("url"));
	}

	@Test
	public void aLookupPlaysTheRowItWasStartedForWithItsLinkEncodedOnce()
	{
		SearchUI search = search("love");
		ListView list = search.getListView();
		// Two taps open two dialogs; only the latest one's play button is pressed, and another row
		// is tapped while that lookup runs.
		click(list, 0);
		click(list, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		click(list, 1);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		// The started player must still be for row 0, Summer Love, not for the row tapped last.
		assertEquals("Summer Love", started(StreamUI.class).getStringExtra("song"));
		// The row link holds the raw title and artist with spaces. Encoding once turns Summer Love
		// into Summer+Love, while encoding twice would send Summer%2BLove, which this exact
		// request string rules out.
		assertTrue(MusicSites.REQUESTS.contains("http://mp3.sogou.com/down.so?id=1&s=Summer+Love&t=Amy+Rivers&size=2.5M"));
	}

	@Test
	public void chartRowListsItsSongsAndATapSearchesTheSong()
	{
		home().findViewById(R.id.btn_chart).performClick();
		ChartsUI charts = open(ChartsUI.class);
		ListView chartList = (ListView) charts.findViewById(R.id.lv_library);
		assertEquals(23, chartList.getCount());

		click(chartList, 0);
		ChartlistTop100 chart = open(ChartlistTop100.class);
		ListView list = (ListView) chart.findViewById(R.id.popular);
		// The chart page lists every catalogue song marked with that chart, six here; the wait is
		// on the count because the rows fill from a background load.
		waitFor(() -> list.getCount() == 6);
		assertEquals("1. |Summer Love|Amy Rivers", rows(list).get(0));
		assertEquals("6. |Delhi Dreams|Ravi Kumar", rows(list).get(5));

		// A chart row is not played: tapping it starts SearchUI with the title in the editsearch
		// extra, here row 1's Wild Love.
		click(list, 1);
		assertEquals("Wild Love", started(SearchUI.class).getStringExtra("editsearch"));
	}

	@Test
	public void tagRowListsTheTaggedSongs()
	{
		home().findViewById(R.id.btn_chart).performClick();
		// Row 6 opens a tag list rather than a chart. MusicSites answers tag.so by decoding the
		// %uXXXX escapes of the query and listing the songs that carry that tag.
		click((ListView) open(ChartsUI.class).findViewById(R.id.lv_library), 6);
		SgTaglistUI tag = open(SgTaglistUI.class);
		ListView list = (ListView) tag.findViewById(R.id.popular);
		waitFor(() -> list.getCount() == 6);
		assertEquals("5. |Señorita Blue|Lola Ortiz", rows(list).get(4));

		click(list, 4);
		// The accented title must pass through the page and the tap unchanged.
		assertEquals("Señorita Blue", started(SearchUI.class).getStringExtra("editsearch"));
	}

	@Test
	public void musicChartRowShowsTheRankedSongs()
	{
		home().findViewById(R.id.btn_chart).performClick();
		open(ChartsUI.class).findViewById(R.id.ChartsBtn).performClick();
		MusicChartsUI charts = open(MusicChartsUI.class);
		click((ListView) charts.findViewById(R.id.popular), 0);
		ChartTop100 top = open(ChartTop100.class);
		ListView list = (ListView) top.findViewById(R.id.popular);
		waitFor(() -> list.getCount() == 6);
		// ChartTop100 rows are number, title and artist from the charts.example JSON list.
		assertEquals("1. |Distant Love|Amy Rivers", rows(list).get(0));

		click(list, 5);
		assertEquals("Tokyo Lights", started(SearchUI.class).getStringExtra("editsearch"));
	}

	@Test
	public void chartAndTagScreensLoadOverWifiWithoutAMobileRadio()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile reports no network info at all and only wifi is connected, so any connectivity
		// check in these screens has to accept wifi alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// MusicSites looks up the chart named by the URL's last path segment, bpop here.
		ChartTop100.startActivity(home(), "http://charts.example/mp3/bpop");
		ListView top = (ListView) open(ChartTop100.class).findViewById(R.id.popular);
		waitFor(() -> top.getCount() > 0);

		home().findViewById(R.id.btn_chart).performClick();
		click((ListView) open(ChartsUI.class).findViewById(R.id.lv_library), 6);
		ListView tag = (ListView) open(SgTaglistUI.class).findViewById(R.id.popular);
		waitFor(() -> tag.getCount() == 6);
	}

	@Test
	public void chartThatTheSiteLacksEndsWithAToastAndNoRows()
	{
		// nosuchchart names no catalogue chart, so MusicSites answers 404; the screen must end
		// with the network toast and an empty list.
		ChartTop100.startActivity(home(), "http://charts.example/mp3/nosuchchart");
		ChartTop100 top = open(ChartTop100.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Network service not available, please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) top.findViewById(R.id.popular)).getCount());
	}

	@Test
	public void rankingShowsItsTitleAndRows()
	{
		// The title comes from the intent, while the rows come from the JSON list of chart bb100,
		// the URL's last segment.
		RankingUI.startActivity(home(), "Billboard", "http://charts.example/ringtone/hot/bb100");
		RankingUI ranking = open(RankingUI.class);
		assertEquals("Billboard", ((TextView) ranking.findViewById(R.id.ViewTitle)).getText().toString());
		// LoadingProg going GONE marks the end of the load, whether or not it filled the list.
		waitFor(() -> ranking.findViewById(R.id.LoadingProg).getVisibility() == View.GONE);
		assertEquals(6, ranking.getListView().getCount());
		assertEquals("Moscow Rain|Ivan Petrov", rows(ranking.getListView()).get(4));

		ranking.findViewById(R.id.BackBtn).performClick();
		assertTrue(ranking.isFinishing());

		RankingUI.startActivity(home(), "Billboard", "http://charts.example/ringtone/hot/bb100");
		// From here background tasks are held, so the load started by the first instance finishes
		// only after recreate(). runAll() releases it, and the recreated instance must still end
		// up with all six rows.
		PausedExecutorService tasks = holdTasks();
		RankingUI rotated = Robolectric.buildActivity(RankingUI.class, started(RankingUI.class)).setup().recreate().get();
		tasks.runAll();
		waitFor(() -> rotated.getListView().getCount() == 6);
	}

	@Test
	public void rankingOfMalformedJsonEndsInErrorWithNoRows()
	{
		// music.so answers with an HTML search page, not JSON, so parsing fails; the progress bar
		// must still go away and no rows be shown.
		RankingUI.startActivity(home(), "Broken", "http://mp3.sogou.com/music.so?query=love");
		RankingUI ranking = open(RankingUI.class);
		waitFor(() -> ranking.findViewById(R.id.LoadingProg).getVisibility() == View.GONE);
		assertEquals(0, ranking.getListView().getCount());
	}

	@Test
	public void songPageShowsAlbumSongsArtAndButtons()
	{
		SearchUI search = search("Rock");
		SearchResultBean sr = (SearchResultBean) search.getListAdapter().getItem(0);
		// The first "Rock" result is Rock & Roll Night, and its SearchResultBean is what SongUI is
		// started with.
		assertEquals("Rock & Roll Night", sr.mSong);

		SongUI.startActivity(search, sr);
		SongUI song = open(SongUI.class);
		// SongUI's title is the song's album, Lanterns.
		assertEquals("Lanterns", ((TextView) song.findViewById(R.id.ViewTitle)).getText().toString());
		View buttons = song.findViewById(R.id.BtnPlay);
		// The list count is 9 while rows() yields seven titles; the wait covers both the album
		// page load and the buttons becoming shown.
		waitFor(() -> buttons.isShown() && song.getListView().getCount() == 9);
		// MusicSites lists every catalogue song of the album in order and escapes & as &amp; in
		// the visible name, so Rock & Roll Night checks that the app turns it back.
		assertEquals(Arrays.asList("Midnight Love", "Broken Love", "Crystal Love", "Lonely Love", "Hidden Love",
				"Sweet Love", "Rock & Roll Night"), rows(song.getListView()));
		// Art must be set once the page has loaded; MusicSites answers every .png path with a
		// generated picture.
		assertNotNull(((ImageView) song.findViewById(R.id.AlbumArt)).getDrawable());

		buttons.performClick();
		// The play button resolves the mp3 through down.so as the search dialog does, giving
		// catalogue id 34 for this song.
		assertEquals("http://mp3.sogou.com/mp3/34.mp3", started(StreamUI.class).getStringExtra("url"));
	}

	@Test
	public void songPageKeepsOrReloadsItsSongsArtAndButtonsOnRotation()
	{
		SearchUI search = search("Rock");
		SongUI.startActivity(search, (SearchResultBean) search.getListAdapter().getItem(0));
		// Tasks are held while the page is created and at once recreated, so the first instance's
		// loads finish only after it is gone; the recreated one must still show the buttons and
		// nine entries.
		PausedExecutorService tasks = holdTasks();
		ActivityController<SongUI> page = Robolectric.buildActivity(SongUI.class, started(SongUI.class)).setup();
		SongUI loading = page.recreate().get();
		tasks.runAll();
		waitFor(() -> loading.findViewById(R.id.BtnPlay).isShown() && loading.getListView().getCount() == 9);

		// This recreate comes after everything has loaded. Whether the page keeps its data or
		// loads again, the list must read 9 as soon as the buttons show, and the art must hold a
		// real bitmap.
		SongUI loaded = page.recreate().get();
		tasks.runAll();
		waitFor(() -> loaded.findViewById(R.id.BtnPlay).isShown());
		assertEquals(9, loaded.getListView().getCount());
		assertNotNull(((BitmapDrawable) ((ImageView) loaded.findViewById(R.id.AlbumArt)).getDrawable()).getBitmap());
	}
}
