package com.ZenmeZo.IN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeUITest {
	@Test
	public void searchBoxOpensSearch() {
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		assertEquals("Music Finder", ((TextView) home.findViewById(R.id.home_titles)).getText().toString());

		home.findViewById(R.id.btn_search).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		((EditText) home.findViewById(R.id.edit_search)).setText("love");
		home.findViewById(R.id.btn_search).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchUI.class.getName(), started.getComponent().getClassName());
		assertEquals("love", started.getStringExtra("editsearch"));
	}
}
