package com.valsatia.hockeyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts HockeyMenu as the launcher would, in Robolectric as its host, lets the splash pass and
 * prints what the screen shows. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Starts HockeyMenu through its launcher intent and lets the splash pass. */
	static HockeyMenu start() {
		// The launcher's action and category, so the activity starts as it would from the home
		// screen.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.valsatia.hockeyapp", HockeyMenu.class.getName());
		// setup drives the activity through create, start and resume and makes it visible.
		HockeyMenu menu = Robolectric.buildActivity(HockeyMenu.class, intent).setup().get();
		// Two seconds of looper time let the splash's delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The menu is rebuilt so its items reflect the state after the splash.
		menu.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void launch() {
		HockeyMenu menu = start();

		System.out.println("Title: " + menu.getActionBar().getTitle());
		// The list shown first at start, read directly by its id.
		ListView list = menu.findViewById(R.id.mainMenuListA);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.categoryItemText);
			System.out.println("Menu row: " + row.getText());
		}
		GridView grid = menu.findViewById(R.id.playListGrid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.playlistCellText);
			System.out.println("Grid cell: " + cell.getText());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Licence dialog up: " + (dialog != null && dialog.isShowing()));
	}
}
