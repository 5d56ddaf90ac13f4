/*
 * Static helpers the job tests import. waitFor advances the main looper while background threads
 * keep working. started and open consume the activity start the app recorded last and turn it into
 * a running activity. press, click, rows and texts act on dialogs and lists as a user sees them.
 * started removes the intent it returns, so each start can be checked only once, and open must
 * follow the app's request for that screen.
 */
package com.ZenmeZo.IN;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the job tests share: waiting for background work, following started activities and
 * reading the texts a screen shows.
 */
final class Jobs
{
	/** Runs the main looper until the condition holds, while background tasks go on. */
	static void waitFor(BooleanSupplier condition)
	{
		// Fails after 20 seconds. Between checks it sleeps 20 ms, so worker threads can post
		// results that the next idle() runs.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Holds the background tasks started from now on until the test runs them. */
	static PausedExecutorService holdTasks()
	{
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	/** The activity that the app asked to start last, which must be of the given class. */
	static Intent started(Class<? extends Activity> cls)
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails the test both when nothing was started and when another class was, naming the
		// intent found.
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
			fail("expected " + cls.getSimpleName() + " to start, got " + intent);
		return intent;
	}

	/** Starts the activity that the app asked to start last. */
	static <T extends Activity> T open(Class<T> cls)
	{
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** Presses a button of the alert dialog shown last; its listener runs on the main looper. */
	static void press(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a list row as the list itself does, which asks the adapter for the row's id. */
	static void click(ListView list, int position)
	{
		// getChildAt counts from the first visible row, so the position is shifted by
		// getFirstVisiblePosition: with row 0 on screen, position 2 is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getAdapter().getItemId(position));
	}

	/** The texts of a list's rows, each row's visible texts joined by "|". */
	static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		// When the list has header views its adapter counts them first, so starting at the header
		// count skips them. Each row view is built anew from the adapter.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	static String texts(View view)
	{
		// Hidden or gone views add nothing, and neither do empty texts. A row holding a title, a
		// gone view and "4:05" therefore reads "Title|4:05".
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (text.length() > 0)
				sb.append(sb.length() > 0 ? "|" : "").append(text);
		}
		return sb.toString();
	}
}
