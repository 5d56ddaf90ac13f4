/*
 * Builds HomeUI afresh with home() and follows what each control asks the app to start, using
 * started from Jobs to check the target screen and its extras. State the app keeps between starts
 * carries over from one home() call to the next within a test. The rating test relies on this,
 * counting each call as one more start of the screen.
 */
package com.ZenmeZo.IN;

import static com.ZenmeZo.IN.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.PelneRix.lang.EscapeStringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen: search box, the buttons to the other screens, rating, sharing and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest
{
	private static HomeUI home()
	{
		return Robolectric.buildActivity(HomeUI.class).setup().get();
	}

	@Test
	public void searchBoxOpensSearchWithTheKeyword()
	{
		HomeUI home = home();
		assertEquals("Music Finder", ((TextView) home.findViewById(R.id.home_titles)).getText().toString());

		home.findViewById(R.id.btn_search).performClick();
		// With an empty search box the search button starts nothing, so the next started activity
		// is null.
		assertNull(shadowOf(home).getNextStartedActivity());

		((EditText) home.findViewById(R.id.edit_search)).setText("love");
		home.findViewById(R.id.btn_search).performClick();
		assertEquals("love", started(SearchUI.class).getStringExtra("editsearch"));
	}

	@Test
	public void buttonsOpenTheirScreens()
	{
		HomeUI home = home();
		home.findViewById(R.id.btn_chart).performClick();
		started(ChartsUI.class);
		home.findViewById(R.id.btn_library).performClick();
		started(LibraryUI.class);
		home.findViewById(R.id.btn_downloads).performClick();
		started(MyDownloadsUI.class);
		home.findViewById(R.id.btn_id3).performClick();
		// The tag editor button opens Songs with bundle_edit_id3 set. The player button opens
		// StreamUI with resume set.
		assertTrue(started(Songs.class).getBooleanExtra("bundle_edit_id3", false));
		home.findViewById(R.id.btn_player).performClick();
		assertTrue(started(StreamUI.class).getBooleanExtra("resume", false));

		home.findViewById(R.id.btn_rating).performClick();
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rating button starts an ACTION_VIEW on the store page keyed by the app's package
		// name.
		assertEquals(Uri.parse("market://details?id=com.ZenmeZo.IN"), market.getData());
	}

	@Test
	public void shareDialogSendsTheAppsName()
	{
		HomeUI home = home();
		home.findViewById(R.id.btn_Share).performClick();
		// The share dialog's positive button starts a chooser that wraps the real ACTION_SEND
		// intent in EXTRA_INTENT.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The app of Music Finder "));
	}

	@Test
	public void backOpensTheExitMenuWhoseChoicesExitOrStay()
	{
		HomeUI home = home();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("Exit", menu.getTitle().toString());
		// Menu item 2 closes the menu and keeps the activity running.
		menu.clickOnItem(2);
		assertFalse(home.isFinishing());

		// No app store on the device: the rate row leaves the app running.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Item 0 is the rate row. With checkActivities on, starting an activity that nothing
		// resolves throws, so the activity must handle that and stay open.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only item 1 finishes the activity.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(home.isFinishing());
	}

	@Test
	public void ratingDialogShowsFromTheSecondStartUntilRated()
	{
		home();
		// The first start shows no rating dialog, and the second shows it. On the third start the
		// positive button records the rating, so the fourth start shows none.
		assertNull(ShadowDialog.getLatestDialog());
		home();
		assertEquals("Rate me in market", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		home();
		press(AlertDialog.BUTTON_POSITIVE);
		// Clears the last dialog so that the null check below only sees a dialog from the next
		// start.
		ShadowDialog.reset();
		home();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void htmlUnescapeKeepsNull()
	{
		assertNull(EscapeStringUtils.unescapeHtml(null));
	}
}
