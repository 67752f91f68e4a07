package com.valsatia.hockeyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HockeyMenuTest {

	static String[] rows(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.getAdapter().getItem(i).toString();
		return names;
	}

	@Test
	public void startShowsBuiltInEntriesAndTitleAfterSplash() {
		HockeyMenu menu = Launch.start();
		assertEquals("All plays", menu.getActionBar().getTitle());
		ListView list = menu.findViewById(R.id.mainMenuListA);
		org.junit.Assert.assertArrayEquals(new String[] { "All plays", "Sample plays", "Favorites", "Uncategorized" }, rows(list));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
