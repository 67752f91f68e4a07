/*
 * Drives the main menu activity through Robolectric as a user would. It launches with
 * Launch.start, taps rows and grid cells, long-presses for context menus, answers text dialogs,
 * and reads back the list rows, grid cells, title and toasts. Fixtures are written straight into
 * the app database with the DB classes before launch, so each test starts on known categories and
 * plays. Every helper that clicks or types runs idle() afterwards so queued main-looper work is
 * done before the next assertion. Later tests cover play files and export, the bundled sample
 * tree, opening the editor and the rating prompt's stored counters.
 */
package com.valsatia.hockeyapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.valsatia.hockeyapp.db.DBApplication;
import com.valsatia.hockeyapp.db.DBCategory;
import com.valsatia.hockeyapp.db.DBCategoryRec;
import com.valsatia.hockeyapp.db.DBPlay;
import com.valsatia.hockeyapp.db.DBPlayCategory;
import com.valsatia.hockeyapp.db.DBPlayCategoryRec;
import com.valsatia.hockeyapp.db.DBPlayRec;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HockeyMenuTest {

	/**
	 * Runs every task already queued on the paused main looper; without it, posted list updates,
	 * dialogs and toasts would not yet be visible to the assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String[] rows(ListView list) {
		// Builds a fresh row view for every adapter position, so all rows are read, not only those
		// laid out on screen.
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.categoryItemText)).getText().toString();
		return names;
	}

	static void action(HockeyMenu menu, int id) {
		Menu options = optionsMenu(menu);
		// Checking visibility first makes a test fail if it reaches for an action that the current
		// screen hides.
		assertTrue(options.findItem(id).isVisible());
		options.performIdentifierAction(id, 0);
		idle();
	}

	/** The action bar's menu, as the window keeps it. */
	static Menu optionsMenu(Activity activity) {
		// The activity does not hand out the action bar's menu, so the window's panel state for
		// the options panel is fetched by reflection and its menu field read.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/** Types the text into the latest dialog's field and presses OK. */
	public static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View view = shadowOf(dialog).getView();
		// Handles a dialog whose view is the EditText itself as well as one whose view is a layout
		// holding it.
		EditText input = view instanceof EditText ? (EditText) view : findEditText(view);
		input.setText(text);
		// Pressing OK as a user would lets the activity's own positive listener validate the text
		// and show its toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first EditText under v, or null when the subtree holds
	 * none.
	 */
	public static EditText findEditText(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEditText(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/** Long-presses the row at position and returns the context menu's items, if one opened. */
	static String[] longPress(AbsListView list, int position) {
		// The dialog latest before the press is kept: if it is still the latest afterwards, or the
		// new one is not showing, the press opened no menu and null is returned.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == before || !dialog.isShowing())
			return null;
		String[] items = new String[dialog.getListView().getAdapter().getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = dialog.getListView().getAdapter().getItem(i).toString();
		return items;
	}

	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void tap(AbsListView list, int position) {
		// Passes the row view, position and adapter id, which is what the list's item click
		// listener receives.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getAdapter().getItemId(position));
		idle();
	}

	static DBApplication db() {
		// Each call opens its own DBApplication on the test application, with initDatabase run
		// before any DB class uses it.
		DBApplication db = new DBApplication(RuntimeEnvironment.getApplication());
		db.initDatabase();
		return db;
	}

	static long category(String name, long parent) {
		DBCategoryRec rec = new DBCategoryRec(0, parent, name, 0, 0);
		// The id is read back from the record after insert, so insert is expected to write the new
		// row id into it.
		new DBCategory(db()).insert(rec);
		return rec.getId();
	}

	static long play(String name, boolean favorite, long categoryId) {
		DBPlayRec rec = new DBPlayRec(0, name, favorite);
		new DBPlay(db()).insert(rec);
		// Every play gets a play_category link; a categoryId of 0 links it to no category, and the
		// menu shows such plays under Uncategorized.
		new DBPlayCategory(db()).insert(new DBPlayCategoryRec(0, rec.getId(), categoryId));
		return rec.getId();
	}

	static String[] cells(HockeyMenu menu) {
		GridView grid = grid(menu);
		String[] names = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.playlistCellText)).getText().toString();
		return names;
	}

	static GridView grid(HockeyMenu menu) {
		return menu.findViewById(R.id.playListGrid);
	}

	static String title(HockeyMenu menu) {
		return menu.getActionBar().getTitle().toString();
	}

	static void back(HockeyMenu menu) {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent nextStarted(Activity activity) {
		// Takes the next recorded activity start off the shadow's queue, or null if there is none,
		// so each start can be read only once.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The list the menu animator shows. */
	static ListView list(HockeyMenu menu) {
		// The animator's current child is the list on screen, so this follows whichever list the
		// user has browsed to.
		return (ListView) ((ViewAnimator) menu.findViewById(R.id.menuAnimator)).getCurrentView();
	}

	@Test
	public void startShowsBuiltInEntriesAndTitleAfterSplash() {
		HockeyMenu menu = Launch.start();
		assertEquals("All plays", menu.getActionBar().getTitle());
		// The four built-in rows come first, so user categories start at position 4, which later
		// tests rely on.
		assertArrayEquals(new String[] { "All plays", "Sample plays", "Favorites", "Uncategorized" }, rows(list(menu)));
		// The splash has already passed inside Launch.start; the dialog still showing is the one
		// Launch.launch reports as the licence dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addCategoryTrimsTheNameAndRefusesAnEmptyOne() {
		HockeyMenu menu = Launch.start();
		action(menu, R.id.menuAddCategory);
		// Leading and trailing spaces are expected to be stripped both in the toast and in the
		// stored row.
		answer("  Drills ");
		assertEquals("Category Drills added", toast());
		assertEquals("Drills", rows(list(menu))[4]);

		action(menu, R.id.menuAddCategory);
		// A name of only spaces trims to empty and is refused, so the count stays at five: four
		// built-ins plus Drills.
		answer("   ");
		assertEquals("A category needs a name", toast());
		assertEquals(5, list(menu).getAdapter().getCount());
	}

	@Test
	public void categoryContextMenuRenamesAndRefusesBuiltIns() {
		HockeyMenu menu = Launch.start();
		action(menu, R.id.menuAddCategory);
		answer("Drills");
		// Position 0 is a built-in row, so the long press opens no menu and only shows a toast.
		assertNull(longPress(list(menu), 0));
		assertEquals("All plays is built in and cannot be changed", toast());
		// The item order fixes the indexes that choose() uses in the move and delete tests: 0
		// renames, 1 moves, 2 deletes.
		assertArrayEquals(new String[] { "Rename", "Move", "Delete", "Cancel" }, longPress(list(menu), 4));
		choose(0);
		// An empty rename is refused like an empty new name; the row keeps its name until the next
		// try.
		answer("");
		assertEquals("A category needs a name", toast());
		longPress(list(menu), 4);
		choose(0);
		answer("Power play");
		assertEquals("Power play", rows(list(menu))[4]);
	}

	@Test
	public void browseOpensCategoriesAndBackAndHomeGoUp() {
		long drills = category("Drills", 0);
		// Drills gets one play of its own and a sub-category Skating with one play.
		play("Crossovers", false, category("Skating", drills));
		play("Warm up", false, drills);
		HockeyMenu menu = Launch.start();
		// The bracketed number counts a category's own plays: Skating, which has no
		// sub-categories, shows 1, and Drills also shows 1, not the 2 in its subtree.
		assertEquals("Drills (1)", rows(list(menu))[4]);
		assertEquals(View.VISIBLE, list(menu).getAdapter().getView(4, null, list(menu)).findViewById(R.id.categoryItemIcon).getVisibility());

		tap(list(menu), 4);
		assertEquals("Drills", title(menu));
		assertArrayEquals(new String[] { "Skating (1)" }, rows(list(menu)));
		// An opened category lists its sub-categories and fills the grid with its own plays only,
		// not those of Skating.
		assertArrayEquals(new String[] { "Warm up" }, cells(menu));
		tap(list(menu), 0);
		assertEquals("Skating", title(menu));
		assertArrayEquals(new String[] { "Crossovers" }, cells(menu));

		// Back climbs one level and restores both the parent's list and its grid.
		back(menu);
		assertEquals("Drills", title(menu));
		assertArrayEquals(new String[] { "Warm up" }, cells(menu));
		tap(list(menu), 0);
		// Home arrives as the android.R.id.home item and returns to the top level from two levels
		// down, not just one.
		menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		idle();
		assertEquals("All plays", title(menu));
		assertEquals(5, list(menu).getAdapter().getCount());
		// At the top the grid shows All plays, so both plays appear.
		assertArrayEquals(new String[] { "Crossovers", "Warm up" }, cells(menu));
	}

	@Test
	public void pseudoViewsFillTheGridFromTheirQueries() {
		play("Breakout", true, category("Drills", 0));
		// One favourite play in a category and one uncategorized play, so each pseudo view should
		// match exactly one of them.
		play("Forecheck", false, 0);
		HockeyMenu menu = Launch.start();
		tap(list(menu), 2);
		assertEquals("Favorites", title(menu));
		assertArrayEquals(new String[] { "Breakout" }, cells(menu));
		tap(list(menu), 3);
		assertEquals("Uncategorized", title(menu));
		assertArrayEquals(new String[] { "Forecheck" }, cells(menu));
		tap(list(menu), 0);
		assertEquals("All plays", title(menu));
		assertArrayEquals(new String[] { "Breakout", "Forecheck" }, cells(menu));
	}

	@Test
	public void moveRefusesItsOwnSubtreeThenPastesIntoAnotherCategory() {
		long attack = category("Attack", 0);
		category("Entries", attack);
		category("Defence", 0);
		HockeyMenu menu = Launch.start();
		longPress(list(menu), 4);
		// choose(1) is Move; until it is pasted the menu is in a move mode that hides Add category
		// and refuses other context menus.
		choose(1);
		assertEquals("Moving Attack: open the new parent and press Paste", toast());
		assertFalse(optionsMenu(menu).findItem(R.id.menuAddCategory).isVisible());
		assertNull(longPress(list(menu), 5));
		assertEquals("Please paste or cancel the move of Attack first", toast());

		tap(list(menu), 4);
		tap(list(menu), 0);
		// Entries is a child of Attack, so pasting there is refused: Attack would become its own
		// descendant.
		action(menu, R.id.menuPasteCategory);
		assertEquals("Attack cannot be moved into itself", toast());

		back(menu);
		back(menu);
		// Two backs reach the top level, where Defence is row 5, just after Attack.
		tap(list(menu), 5);
		action(menu, R.id.menuPasteCategory);
		// Attack is now Defence's only sub-category, and Add category shows again because move
		// mode has ended.
		assertArrayEquals(new String[] { "Attack" }, rows(list(menu)));
		assertTrue(optionsMenu(menu).findItem(R.id.menuAddCategory).isVisible());
	}

	@Test
	public void deleteCategoryCleansUpChildrenAndLinks() {
		long attack = category("Attack", 0);
		long entries = category("Entries", attack);
		long drop = play("Drop pass", false, entries);
		HockeyMenu menu = Launch.start();
		longPress(list(menu), 4);
		// choose(2) is Delete, which asks for confirmation before removing anything.
		choose(2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the category Attack and all of its sub-categories? Their plays are kept.",
				((TextView) shadowOf(confirm).getView()).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Category Attack deleted", toast());
		// Back to the four built-in rows, so the Attack row is gone.
		assertEquals(4, list(menu).getAdapter().getCount());
		// getAll(attack) lists the categories whose parent is Attack; empty means Entries went
		// with it.
		assertTrue(new DBCategory(db()).getAll(attack).isEmpty());
		// The play's link to Entries is removed along with the category.
		assertTrue(new DBPlayCategory(db()).getAllForPlay(drop).isEmpty());
		tap(list(menu), 3);
		// The play itself is kept and, with no link left, appears under Uncategorized at row 3.
		assertArrayEquals(new String[] { "Drop pass" }, cells(menu));
	}

	@Test
	public void searchNeedsEveryWordAndClosingClearsIt() {
		play("Blue line drop", false, 0);
		play("Blue cycle", false, 0);
		play("Red line", false, 0);
		HockeyMenu menu = Launch.start();
		SearchView search = (SearchView) optionsMenu(menu).findItem(R.id.menuSearch).getActionView();
		search.setIconified(false);
		// Submitting "line blue" matches only the play that holds both words, in either order;
		// "Red line" and "Blue cycle" each lack one of them.
		search.setQuery("line blue", true);
		idle();
		assertArrayEquals(new String[] { "Blue line drop" }, cells(menu));
		search.setQuery("", false);
		// Clearing the text and iconifying closes the search, and the grid shows all three plays
		// again.
		search.setIconified(true);
		idle();
		assertEquals(3, cells(menu).length);
	}

	@Test
	public void playContextMenuTogglesFavoriteRenamesAndRemovesFromCategory() {
		long drills = category("Drills", 0);
		long id = play("Breakout", false, drills);
		HockeyMenu menu = Launch.start();
		tap(list(menu), 4);
		// The first item's label follows the play's current favourite flag, so it flips once the
		// flag is set.
		assertEquals("Add to favorites", longPress(grid(menu), 0)[0]);
		choose(0);
		assertEquals("Favorites updated for Breakout", toast());
		assertTrue(new DBPlay(db()).get(id).isFavorite());
		assertEquals("Remove from favorites", longPress(grid(menu), 0)[0]);
		// choose(1) is Rename; a name of a single space trims to empty and is refused.
		choose(1);
		answer(" ");
		assertEquals("A play needs a name", toast());
		longPress(grid(menu), 0);
		choose(1);
		answer("Breakout 2");
		assertArrayEquals(new String[] { "Breakout 2" }, cells(menu));
		longPress(grid(menu), 0);
		// choose(2) removes only the link to the open category, so the grid of Drills empties.
		choose(2);
		assertEquals("Breakout 2 removed from this category", toast());
		assertEquals(0, cells(menu).length);
	}

	@Test
	public void copyPlayPastesALinkIntoTheOpenCategory() {
		category("Attack", 0);
		long id = play("Cycle", false, 0);
		HockeyMenu menu = Launch.start();
		longPress(grid(menu), 0);
		// choose(3) is Copy; like Move, it leaves a pending paste that refuses other context menus
		// until it is used.
		choose(3);
		assertEquals("Copying Cycle: open a category and press Paste", toast());
		assertNull(longPress(list(menu), 4));
		assertEquals("Please paste or cancel the copy of Cycle first", toast());
		tap(list(menu), 4);
		action(menu, R.id.menuPastePlay);
		assertArrayEquals(new String[] { "Cycle" }, cells(menu));
		// After the paste into Attack, the play's link to category 0 is gone, as getPair returns
		// null.
		assertNull(new DBPlayCategory(db()).getPair(id, 0));
	}

	/** An uncategorized play with an (empty) XML file and thumbnail in the app's storage. */
	static DBPlayRec playWithFiles(String name) throws Exception {
		// Reads the play back by id to get the record as stored.
		DBPlayRec rec = new DBPlay(db()).get(play(name, false, 0));
		Context app = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE; closing at once leaves an empty file, and only its existence is
		// checked.
		app.openFileOutput(rec.getFileName(), 0).close();
		app.openFileOutput(rec.getThumbnailName(), 0).close();
		return rec;
	}

	@Test
	public void deletePlayRemovesItsFiles() throws Exception {
		DBPlayRec rec = playWithFiles("Cycle");
		Context app = RuntimeEnvironment.getApplication();
		HockeyMenu menu = Launch.start();
		longPress(grid(menu), 0);
		// choose(4) is Delete play, confirmed by pressing the dialog's positive button.
		choose(4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Play Cycle deleted", toast());
		// Both files named after the play id are removed from internal storage along with the row.
		assertFalse(app.getFileStreamPath(rec.getFileName()).exists());
		assertFalse(app.getFileStreamPath(rec.getThumbnailName()).exists());
		assertEquals(0, cells(menu).length);
	}

	@Test
	public void exportCopiesThePlayAndOffersItToASendChooser() throws Exception {
		DBPlayRec rec = playWithFiles("Cycle");
		HockeyMenu menu = Launch.start();
		// With storage reported as removed, export only shows a toast and starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		longPress(grid(menu), 0);
		// choose(6) is Export.
		choose(6);
		assertEquals("No external storage is available", toast());
		assertNull(nextStarted(menu));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		longPress(grid(menu), 0);
		choose(6);
		// Export copies the play's files into this fixed folder under external storage.
		File exportDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valsatia/hockeyapp/export");
		assertTrue(new File(exportDir, rec.getFileName()).exists());
		assertTrue(new File(exportDir, rec.getThumbnailName()).exists());
		Intent chooser = nextStarted(menu);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The chooser wraps a send intent whose stream list holds two URIs, as many as the files
		// copied.
		assertEquals(2, uris.size());
	}

	@Test
	public void sampleTreeBrowsesMenusAndOpensAPlayFromAssets() {
		HockeyMenu menu = Launch.start();
		tap(list(menu), 1);
		assertEquals("Sample plays", title(menu));
		assertArrayEquals(new String[] { "Breakouts (2)", "Power play" }, rows(list(menu)));
		// Sample menus are read-only: Add category is hidden and a long press opens no menu.
		assertFalse(optionsMenu(menu).findItem(R.id.menuAddCategory).isVisible());
		assertNull(longPress(list(menu), 0));

		tap(list(menu), 1);
		assertEquals("Power play", title(menu));
		tap(list(menu), 0);
		assertEquals("Zone entries", title(menu));
		assertArrayEquals(new String[] { "Drop pass" }, cells(menu));
		tap(grid(menu), 0);
		Intent open = nextStarted(menu);
		assertEquals(HockeyApp2.class.getName(), open.getComponent().getClassName());
		assertEquals("powerplay/entries/drop_pass.xml", open.getStringExtra("XMLSource"));
		// A sample play opens the editor by asset path in XMLSource, with playId 0 rather than a
		// database id.
		assertEquals(0, open.getLongExtra("playId", -1));

		back(menu);
		back(menu);
		back(menu);
		assertEquals("All plays", title(menu));
		// Three backs climb from Zone entries through Power play and Sample plays to the top,
		// where only the four built-ins exist and Add category is visible again.
		assertEquals(4, list(menu).getAdapter().getCount());
		assertTrue(optionsMenu(menu).findItem(R.id.menuAddCategory).isVisible());
	}

	@Test
	public void newPlayAndSavedPlayOpenTheEditor() {
		long drills = category("Drills", 0);
		long id = play("Cycle", false, drills);
		HockeyMenu menu = Launch.start();
		tap(list(menu), 4);
		action(menu, R.id.menuAddPlay);
		Intent open = nextStarted(menu);
		assertEquals(HockeyApp2.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getLongExtra("playId", -1));
		// Add play opens the editor with playId 0 for a new play, and the open category's id as
		// newCategoryId.
		assertEquals(drills, open.getLongExtra("newCategoryId", -1));
		tap(grid(menu), 0);
		// Tapping a saved play passes its database id instead.
		assertEquals(id, nextStarted(menu).getLongExtra("playId", -1));
	}

	/**
	 * Returns the first shown, still-showing dialog that is not an AlertDialog, which these tests
	 * take as the rating prompt, or null if none is showing.
	 */
	static Dialog rateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (!(d instanceof AlertDialog) && d.isShowing())
				return d;
		return null;
	}

	/**
	 * Walks the whole view tree and clicks every Button whose text matches exactly.
	 */
	static void press(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				press(((ViewGroup) v).getChildAt(i), text);
	}

	@Test
	public void ratePromptAfterTenLaunchesAndThreeDays() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
		// Eight launches recorded four days ago: this start makes nine, below ten, so there is no
		// prompt yet even though more than three days have passed.
		prefs.edit().putLong("launch_count", 8).putLong("date_firstlaunch", fourDaysAgo).commit();
		Launch.start();
		assertNull(rateDialog());

		Launch.start();
		Dialog rate = rateDialog();
		press(rate.getWindow().getDecorView(), "Remind me later");
		assertFalse(rate.isShowing());
		// Remind me later closes the prompt and resets the launch counter to 0, so the count
		// starts over.
		assertEquals(0, prefs.getLong("launch_count", -1));

		// Reset to nine so the next start is the tenth and the prompt shows again.
		prefs.edit().putLong("launch_count", 9).putLong("date_firstlaunch", fourDaysAgo).commit();
		HockeyMenu menu = Launch.start();
		press(rateDialog().getWindow().getDecorView(), "Rate nowCoach");
		assertEquals(Intent.ACTION_VIEW, nextStarted(menu).getAction());
		// The rate button starts a VIEW intent and sets dontshowagain so the prompt does not come
		// back.
		assertTrue(prefs.getBoolean("dontshowagain", false));

		// a device with no app store to open
		prefs.edit().putBoolean("dontshowagain", false).putLong("launch_count", 9).commit();
		Launch.start();
		// With checkActivities on, starting an activity that nothing resolves throws; the prompt
		// is still expected to close.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rate = rateDialog();
		press(rate.getWindow().getDecorView(), "Rate nowCoach");
		assertFalse(rate.isShowing());
	}
}
