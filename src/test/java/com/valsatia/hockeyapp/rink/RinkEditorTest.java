/*
 * Opens the play editor activity in Robolectric on an 800 by 480 dp screen and drives it with real
 * touch events. Rink and UI-panel coordinates are turned into view pixels through the cameras'
 * matrices. Helpers place actors by dragging tray icons, record paths while dragging, long-press
 * for menus and save through the name dialog. Each step advances the main looper in simulated 16
 * ms frames so the render loop, tray animations and timers move on. Assertions read the renderer's
 * fields directly, and saves are checked in the database and file storage.
 */
package com.valsatia.hockeyapp.rink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsatia.hockeyapp.HockeyApp2;
import com.valsatia.hockeyapp.HockeyMenuTest;
import com.valsatia.hockeyapp.NoteEditor;
import com.valsatia.hockeyapp.R;
import com.valsatia.hockeyapp.core.Camera;
import com.valsatia.hockeyapp.core.XYZ;
import com.valsatia.hockeyapp.db.DBApplication;
import com.valsatia.hockeyapp.db.DBPlay;
import com.valsatia.hockeyapp.db.DBPlayCategory;
import com.valsatia.hockeyapp.db.DBPlayNote;
import com.valsatia.hockeyapp.db.DBPlayRec;
import com.valsatia.hockeyapp.ui.Panel;

import java.time.Duration;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class RinkEditorTest {
	/**
	 * Reassigned by every open(), so a test that opens twice works on the second editor
	 * afterwards.
	 */
	HockeyApp2 editor;
	RinkView view;
	RinkRender rink;

	ActivityController<HockeyApp2> controller;

	@Before
	public void freshProcess() {
		// noteValue is static and would otherwise carry a note from one test into the next.
		NoteEditor.noteValue = null;
	}

	/**
	 * Sends the same three extras the menu sends: playId 0 for a new play, newCategoryId for the
	 * link made on save, and XMLSource naming a bundled sample, or empty for none.
	 */
	void open(long playId, long categoryId, String xmlSource) {
		Intent intent = new Intent().setClassName("com.valsatia.hockeyapp", HockeyApp2.class.getName())
				.putExtra("playId", playId).putExtra("newCategoryId", categoryId).putExtra("XMLSource", xmlSource);
		controller = Robolectric.buildActivity(HockeyApp2.class, intent).setup();
		editor = controller.get();
		view = editor.findViewById(R.id.glView);
		rink = view.rinkRender;
		// A few frames let the renderer set up its textures and panel bounds before any touch.
		frames(5);
	}

	static void frames(int n) {
		// A frame is taken as 16 ms of looper time, so n frames advance the clock by 16·n ms and
		// run whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	/** The view pixel where the camera shows the point (x, y, 0). */
	float[] pixel(Camera cam, float x, float y) {
		float[] mvp = new float[16], p = new float[4];
		Matrix.multiplyMM(mvp, 0, cam.getProjection(), 0, cam.getModelView(), 0);
		Matrix.multiplyMV(p, 0, mvp, 0, new float[] { x, y, 0, 1 }, 0);
		// Divides by w to get device coordinates in [-1, 1], then maps to pixels with y flipped
		// because view rows grow downward; for example (0, 0) lands at the view's centre.
		return new float[] { (p[0] / p[3] + 1) / 2 * view.getWidth(), view.getHeight() - (p[1] / p[3] + 1) / 2 * view.getHeight() };
	}

	/** The pixel at the centre of a tray, tab or button's touch bounds. */
	float[] ui(Panel p) {
		// The UI camera is private, so it is read by reflection.
		Camera cam = ReflectionHelpers.getField(rink, "UICam");
		return pixel(cam, (p.minBound.x + p.maxBound.x) / 2, (p.minBound.y + p.maxBound.y) / 2);
	}

	long downTime;

	void touch(int action, float[] at) {
		long now = SystemClock.uptimeMillis();
		// Every event of one gesture shares the down time taken at its ACTION_DOWN.
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, at[0], at[1], 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		// Two frames after each event let the renderer act on it before the next one.
		frames(2);
	}

	/** Presses at from, moves there in steps to to, with frames between, and lets go. */
	void drag(float[] from, float[] to) {
		touch(MotionEvent.ACTION_DOWN, from);
		// Ten equal steps; from x = 100 to x = 200 the moves land at 110, 120 and so on up to 200.
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, new float[] { from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10 });
		touch(MotionEvent.ACTION_UP, to);
	}

	float[] onRink(float x, float y) {
		return pixel(rink.rinkCam, x, y);
	}

	/** Opens the actor list and drags the icon of the given type onto the rink at (x, y). */
	ActorPanel place(String type, float x, float y) {
		// A tab with alpha above 0.5 is tapped, and 30 frames pass for the tray to move; otherwise
		// the tray is left as it is.
		if (rink.actorTab.getTint().a > 0.5f) {
			tapAt(ui(rink.actorTab));
			frames(30);
		}
		for (Panel icon : rink.actorScroll.getChildren())
			if (icon.getName().equals(type)) {
				// A y below the view's bottom edge means the icon is off screen.
				if (ui(icon)[1] > view.getHeight()) {
					// scroll the list up to bring the icon into view
					float[] top = ui(rink.actorScroll.getChildren().get(0));
					drag(top, new float[] { top[0], 0 });
				}
				// Dropping the icon on the rink creates the actor at that point.
				drag(ui(icon), onRink(x, y));
			}
		// The newest entry of actorAnim is returned as the actor just placed.
		return rink.actorAnim.get(rink.actorAnim.size() - 1);
	}

	/** Two fingers move apart from a and b, for a zoom. */
	void spread(float[] a, float[] b) {
		long t = SystemClock.uptimeMillis();
		pointers(t, MotionEvent.ACTION_DOWN, a, null);
		// The pointer index shifted into the action marks pointer 1 as the one going down.
		pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
		for (int i = 1; i <= 5; i++)
			pointers(t, MotionEvent.ACTION_MOVE, new float[] { a[0] - 10 * i, a[1] }, new float[] { b[0] + 10 * i, b[1] });
		// Five moves of 10 pixels spread the fingers 50 pixels each way, and the ups use those
		// final positions.
		a = new float[] { a[0] - 50, a[1] };
		b = new float[] { b[0] + 50, b[1] };
		pointers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
		pointers(t, MotionEvent.ACTION_UP, a, null);
	}

	void pointers(long down, int action, float[] a, float[] b) {
		int n = b == null ? 1 : 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index: 0 for a, 1 for b.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (i == 0 ? a : b)[0];
			coords[i].y = (i == 0 ? a : b)[1];
		}
		// Precision 1 on both axes and zeros for meta state, buttons, device, edges, source and
		// flags.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		frames(2);
	}

	/** Holds a finger still at for over a second, then lets go; the hold opens the long-press menu. */
	String[] longPress(float[] at) {
		touch(MotionEvent.ACTION_DOWN, at);
		// 80 frames is 1280 ms of looper time, enough for the hold to count as a long press.
		frames(80);
		touch(MotionEvent.ACTION_UP, at);
		// Reads the latest alert dialog's list, so this fails when no menu opened.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		String[] items = new String[menu.getListView().getAdapter().getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = menu.getListView().getAdapter().getItem(i).toString();
		return items;
	}

	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		frames(2);
	}

	void openTray(Panel tab) {
		tapAt(ui(tab));
		// 30 frames, about half a second, for the tray's slide to finish.
		frames(30);
	}

	void startRecording() {
		openTray(rink.playRecordTab);
		tapAt(ui(rink.recordButton));
		// The record button is expected to turn recording on at once.
		assertTrue(rink.recording);
	}

	/** Places a red centre and, recording, drags it from (-0.4, 0) to (0.4, 0) in about a third of a second. */
	ActorPanel recordedPlayer() {
		ActorPanel player = place("player_red_c", -0.4f, 0.0f);
		startRecording();
		drag(onRink(-0.4f, 0.0f), onRink(0.4f, 0.0f));
		return player;
	}

	/** Places a puck and, recording, drops it on the path that runs along y = 0, linking it to that player. */
	ActorPanel linkedPuck() {
		ActorPanel puck = place("puck", 0.3f, 0.25f);
		// Recording from recordedPlayer is still running, and the puck is dropped 0.02 from the
		// player's path along y = 0.
		drag(onRink(0.3f, 0.25f), onRink(0.0f, 0.02f));
		return puck;
	}

	void save(String name) {
		openTray(rink.toolTab);
		tapAt(ui(rink.toolSaveButton));
		// Reuses the menu tests' helper to type the name into the dialog and press OK.
		HockeyMenuTest.answer(name);
		frames(3);
	}

	void tapAt(float[] at) {
		touch(MotionEvent.ACTION_DOWN, at);
		touch(MotionEvent.ACTION_UP, at);
	}

	@Test
	public void newPlayOpensAnEmptyRinkWithTraysAndTabs() {
		open(0, 0, "");
		assertNotNull(rink.rinkPanel.getTexture());
		assertEquals(0, rink.actorAnim.size());
		assertNotNull(rink.actorTab.minBound);
		float before = rink.actorList.getX();
		tapAt(ui(rink.actorTab));
		frames(30);
		// The actor tray's x grows after the tab tap, so the tray has slid to the right.
		assertTrue(rink.actorList.getX() > before);
	}

	@Test
	public void actorsArePlacedFromTheListAndMovedOnTheRink() {
		open(0, 0, "");
		ActorPanel player = place("player_red_c", 0.2f, 0.1f);
		assertEquals(1, rink.actorAnim.size());
		assertEquals("player_red_c", player.getPlayerId());
		// A 0.02 tolerance in rink units absorbs pixel rounding in the drag.
		assertEquals(0.2f, player.getX(), 0.02f);
		assertEquals(0.1f, player.getY(), 0.02f);
		drag(onRink(0.2f, 0.1f), onRink(-0.3f, -0.2f));
		assertEquals(-0.3f, player.getX(), 0.02f);
		assertEquals(-0.2f, player.getY(), 0.02f);
	}

	@Test
	public void panAndZoomMoveTheCameraWhichEasesBackInsideTheRink() {
		open(0, 0, "");
		spread(onRink(-0.1f, 0.0f), onRink(0.1f, 0.0f));
		// Spreading the fingers zooms in, bringing the eye below its default z of 1.0.
		assertTrue(rink.rinkCam.getEye().z < 1.0f);
		drag(onRink(0.3f, 0.0f), onRink(-0.3f, 0.0f));
		// Dragging the rink leftwards moves the camera the other way, past x = 0.3.
		assertTrue(rink.rinkCam.getEye().x > 0.3f);
		rink.rinkCam.setEye(new XYZ(1.5f, 0.0f, 1.0f));
		frames(2);
		float eased = rink.rinkCam.getEye().x;
		// An eye set at x = 1.5 is eased back only part of the way in two frames, so it ends
		// between 1.0 and 1.5.
		assertTrue(eased < 1.5f && eased > 1.0f);
	}

	@Test
	public void recordingDragsRecordPathsAndTheTargetMarkerMovesTheActor() {
		open(0, 0, "");
		ActorPanel player = recordedPlayer();
		assertTrue(player.getTotalSeconds() > 0.1f);
		// The first key reads about -0.32, not -0.4: the first move step is a tenth of the 0.8
		// drag, and -0.4 + 0.08 = -0.32.
		assertEquals(-0.32f, player.getEnvelope().getValue(0, 0), 0.05f);
		assertEquals(0.4f, player.getEnvelope().getValue(0, player.getTotalSeconds()), 0.05f);

		tapAt(onRink(player.getX(), player.getY()));
		// Tapping the actor selects it and makes it the yellow target marker's parent.
		assertSame(player, rink.yellowTarget.getParent());
		// A tap on empty rink then moves the selected actor to that point.
		tapAt(onRink(0.1f, 0.3f));
		assertEquals(0.1f, player.getX(), 0.02f);
		assertEquals(0.3f, player.getY(), 0.02f);
		// The move leaves the play marked unsaved.
		assertFalse(HockeyApp2.saveState);
	}

	@Test
	public void aPuckDroppedOnARecordedPathFollowsThatPlayer() {
		open(0, 0, "");
		ActorPanel player = recordedPlayer();
		ActorPanel puck = linkedPuck();
		assertTrue(puck.isMagnetic());
		// The drop bound the puck's first magnet key to the player whose path it landed on.
		assertSame(player, puck.getMagList().getKeyAt(0).getTarget());

		tapAt(ui(rink.playButton));
		frames(60);
		// After playback the puck sits 1.2 player scales to the right of the player.
		assertEquals(player.getX() + player.getScale().x * 1.2f, puck.getX(), 0.05f);
	}

	@Test
	public void aPylonDraggedWhileRecordingLeavesTheRecordClockAndThePuckSnapWorking() {
		open(0, 0, "");
		place("pylon", 0.4f, 0.3f);
		ActorPanel player = place("player_red_c", -0.4f, 0.0f);
		startRecording();
		drag(onRink(0.4f, 0.3f), onRink(0.4f, -0.3f));
		drag(onRink(-0.4f, 0.0f), onRink(0.4f, 0.0f));
		// The record timer is paused after the drags, so the pylon's drag did not leave the record
		// clock running.
		assertTrue(rink.recTimer.isPaused());
		assertSame(player, linkedPuck().getMagList().getKeyAt(0).getTarget());
	}

	@Test
	public void aPuckWhosePlayerWasDeletedStillSavesOpensAndSavesAgain() {
		open(0, 0, "");
		ActorPanel player = recordedPlayer();
		linkedPuck();
		// Tapping record again stops recording.
		tapAt(ui(rink.recordButton));
		longPress(onRink(player.getX() - 0.03f, player.getY()));
		choose(0);
		// Only the puck remains, its magnet key naming a player that no longer exists.
		assertEquals(1, rink.actorAnim.size());
		save("Orphan");
		// loadPlayId holds the id of the row the save created.
		long id = HockeyApp2.loadPlayId;

		open(id, 0, "");
		assertEquals(1, rink.actorAnim.size());
		// After reloading, the puck keeps its magnet list although no actor matches its target.
		assertTrue(rink.actorAnim.get(0).isMagnetic());
		save("Orphan");
		assertTrue(HockeyApp2.saveState);
	}

	@Test
	public void playBackAnimatesActorsAndTheSliderScrubs() {
		open(0, 0, "");
		ActorPanel player = recordedPlayer();
		tapAt(ui(rink.playButton));
		assertTrue(rink.playing);
		// 60 frames, about 0.96 s, outlasts the roughly one-third-second path, so the player ends
		// at x = 0.4.
		frames(60);
		assertEquals(0.4f, player.getX(), 0.05f);

		tapAt(ui(rink.playButton));
		assertFalse(rink.playing);
		Panel slider = rink.playRecordPanel.getChildren().get(1);
		float[] handle = ui(slider);
		Panel tray = rink.playRecordPanel.getChildren().get(0);
		// Child 1 of the play/record panel is the slider and child 0 its tray; dragging halfway
		// toward the tray's centre scrubs to a time inside the play.
		drag(handle, new float[] { (ui(tray)[0] + handle[0]) / 2, handle[1] });
		frames(2);
		float t = rink.playTimer.getTotalSeconds();
		assertTrue(t > 0 && t < rink.overallTime);
		// Scrubbing places each actor at its path value for the play timer's time.
		assertEquals(player.getEnvelope().getValue(0, t), player.getX(), 0.05f);
	}

	@Test
	public void recordTappedDuringPlaybackRecordsFromThePlayPosition() {
		open(0, 0, "");
		recordedPlayer();
		tapAt(ui(rink.playButton));
		frames(10);
		tapAt(ui(rink.recordButton));
		assertTrue(rink.recording);
		assertTrue(rink.lastPlayTime > 0.1f);
		// Ten frames into playback, record starts the record clock from the play position, kept in
		// lastPlayTime.
		assertEquals(rink.lastPlayTime, rink.recTimer.getTotalSeconds(), 0.02f);
	}

	@SuppressWarnings("unchecked")
	Stack<DrawLine> lines() {
		// The draw tool's stroke stack is private, so it is read by reflection.
		return (Stack<DrawLine>) ReflectionHelpers.getField(rink.drawTool, "lines");
	}

	@Test
	public void penDrawsColouredDashedStrokesWithUndoAndErase() {
		open(0, 0, "");
		openTray(rink.drawToolTab);
		tapAt(ui(rink.redPenButton));
		assertTrue(rink.drawMode);
		tapAt(ui(rink.dashPenButton));
		assertTrue(rink.drawTool.isDashed());
		drag(onRink(-0.3f, 0.2f), onRink(0.3f, 0.2f));
		assertEquals(1, lines().size());
		assertTrue(lines().peek().isDashed());
		// The red pen's colour has a red part of 0.7.
		assertEquals(0.7f, rink.drawTool.getLineColor().r, 0.001f);

		tapAt(ui(rink.undoPenButton));
		assertEquals(0, lines().size());
		drag(onRink(-0.3f, -0.2f), onRink(0.3f, -0.2f));
		tapAt(ui(rink.erasePenButton));
		assertEquals(0, lines().size());
		tapAt(ui(rink.undoPenButton));
		// Undo after an erase brings back one line.
		assertEquals(1, lines().size());
	}

	@Test
	public void toolsTrayTogglesPathsAndPenLinesAndOpensTheNoteEditor() {
		open(0, 0, "");
		openTray(rink.toolTab);
		// The blue part of the button's tint shows its state: 0.6 while paths are on, 1.0 once
		// they are off.
		assertEquals(0.6f, rink.toolPlayerLinesButton.getTint().b, 0.001f);
		tapAt(ui(rink.toolPlayerLinesButton));
		assertFalse(rink.drawPaths);
		assertEquals(1.0f, rink.toolPlayerLinesButton.getTint().b, 0.001f);
		tapAt(ui(rink.toolPenLinesButton));
		assertFalse(rink.drawPen);
		tapAt(ui(rink.toolNoteButton));
		Intent note = shadowOf(editor).getNextStartedActivity();
		assertEquals(NoteEditor.class.getName(), note.getComponent().getClassName());
		// Opening the note editor hides the GL view.
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void longPressMenusResetClearAndDeleteActors() {
		open(0, 0, "");
		place("pylon", 0.4f, 0.3f);
		ActorPanel player = recordedPlayer();
		tapAt(ui(rink.recordButton));

		assertArrayEquals(new String[] { "Delete actor", "Clear path" }, longPress(onRink(player.getX(), player.getY())));
		choose(1);
		// Clear path removes the envelope entirely, leaving null.
		assertNull(player.getEnvelope());
		longPress(onRink(player.getX(), player.getY()));
		choose(0);
		// Delete actor leaves the pylon as the only actor.
		assertEquals(1, rink.actorAnim.size());

		// Moves and zooms the camera so that Reset view has something to undo.
		rink.rinkCam.setEye(new XYZ(0.3f, 0.0f, 0.8f));
		// A long press on empty rink offers the rink-wide menu.
		assertArrayEquals(new String[] { "Reset view", "Clear all actors", "Clear all paths" }, longPress(onRink(0.0f, -0.3f)));
		choose(0);
		assertEquals(1.0f, rink.rinkCam.getEye().z, 0.001f);
		longPress(onRink(0.0f, -0.3f));
		choose(1);
		// Clear all actors removes the pylon too.
		assertEquals(0, rink.actorAnim.size());
	}

	@Test
	public void saveWritesThePlayItsThumbnailLinkAndNoteThenUpdatesIt() {
		// Category 7 is passed so the save must link the new play to it.
		open(0, 7, "");
		ActorPanel player = recordedPlayer();
		save(" ");
		assertEquals("A play needs a name", ShadowToast.getTextOfLatestToast());
		// A blank name is refused and nothing is saved, so loadPlayId stays 0.
		assertEquals(0, HockeyApp2.loadPlayId);

		save("Breakout");
		DBApplication db = new DBApplication(editor);
		DBPlayRec rec = new DBPlay(db).get(HockeyApp2.loadPlayId);
		assertEquals("Breakout", rec.getName());
		assertTrue(editor.getFileStreamPath(rec.getFileName()).length() > 0);
		assertTrue(editor.getFileStreamPath(rec.getThumbnailName()).length() > 0);
		assertNotNull(new DBPlayCategory(db).getPair(rec.getId(), 7));
		// A note row exists after the save even though no note was typed.
		assertNotNull(new DBPlayNote(db).getForPlay(rec.getId()));
		assertTrue(HockeyApp2.saveState);

		save("Breakout 2");
		// Saving again from the same editor updates the row in place: still one play, now renamed.
		assertEquals(1, new DBPlay(db).getAll().size());
		assertEquals("Breakout 2", new DBPlay(db).get(rec.getId()).getName());
	}

	@Test
	public void savedAndSamplePlaysOpenWithActorsPathsLinksDrawingAndNote() {
		open(0, 0, "");
		ActorPanel player = recordedPlayer();
		linkedPuck();
		openTray(rink.drawToolTab);
		tapAt(ui(rink.bluePenButton));
		drag(onRink(-0.3f, 0.3f), onRink(0.3f, 0.3f));
		NoteEditor.noteValue = "Go wide";
		// Pausing and resuming lets the editor pick up the static note, as it would on return from
		// NoteEditor.
		controller.pause().resume();
		save("Wide");
		long id = HockeyApp2.loadPlayId;
		// Reading at 10 s, past the path's end, gives its final value, which must survive the
		// reload.
		float pathEnd = player.getEnvelope().getValue(0, 10);

		open(id, 0, "");
		assertEquals(2, rink.actorAnim.size());
		ActorPanel loadedPlayer = rink.actorAnim.get(0), loadedPuck = rink.actorAnim.get(1);
		assertEquals(pathEnd, loadedPlayer.getEnvelope().getValue(0, 10), 0.001f);
		assertSame(loadedPlayer, loadedPuck.getMagList().getKeyAt(0).getTarget());
		assertEquals(1, lines().size());
		tapAt(ui(rink.toolTab));
		frames(30);
		tapAt(ui(rink.toolNoteButton));
		assertEquals("Go wide", shadowOf(editor).getNextStartedActivity().getStringExtra("note"));

		open(0, 0, "powerplay/entries/drop_pass.xml");
		assertEquals(3, rink.actorAnim.size());
		assertEquals(1, lines().size());
		// A sample play loads from assets with three actors, one pen line and the name Drop pass.
		assertEquals("Drop pass", rink.getName());
	}

	@Test
	public void noteEditorKeepsTheTextOnBackAndThePlayCountsAsUnsaved() {
		open(0, 0, "");
		openTray(rink.toolTab);
		tapAt(ui(rink.toolNoteButton));
		Intent intent = shadowOf(editor).getNextStartedActivity();
		// NoteEditor is built from the very intent the editor started.
		NoteEditor note = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
		assertEquals("Note for Untitled", ((TextView) note.findViewById(R.id.editNoteTitle)).getText().toString());
		((TextView) note.findViewById(R.id.note)).setText("Cycle low");
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back stores the typed text in the static noteValue.
		assertEquals("Cycle low", NoteEditor.noteValue);

		controller.pause().resume();
		frames(3);
		assertEquals(View.VISIBLE, view.getVisibility());
		// On resume the GL view returns, and the new note marks the play unsaved.
		assertFalse(HockeyApp2.saveState);
	}

	@Test
	public void backWithUnsavedChangesAsksFirst() {
		open(0, 0, "");
		place("pylon", 0.0f, 0.0f);
		// Placing one pylon is enough to make the play unsaved, so Back asks first.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This play has unsaved changes. Leave anyway?", ((TextView) shadowOf(ask).getView()).getText().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		frames(1);
		// The negative button keeps the editor open.
		assertFalse(editor.isFinishing());
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frames(1);
		// The positive button finishes the editor.
		assertTrue(editor.isFinishing());
	}
}
