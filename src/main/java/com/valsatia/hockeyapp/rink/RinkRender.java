/*
 * Runs an interactive hockey-rink play editor as the GLSurfaceView renderer. onSurfaceCreated
 * builds the panel trees and their touch controllers, and onSurfaceChanged fixes the cameras and
 * the drag limits of the sliding trays. Each frame then updates the timers and actors and draws
 * the rink, actor paths, actors, pen drawing and UI. Touches pass through four TouchControllers in
 * a fixed order, and the handler objects created in the field initializers receive this renderer.
 * Plays are stored as XML files named by database records, with notes and category links kept in
 * the same database.
 */
package com.valsatia.hockeyapp.rink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsatia.hockeyapp.HockeyApp2;
import com.valsatia.hockeyapp.HockeyMenu;
import com.valsatia.hockeyapp.NoteEditor;
import com.valsatia.hockeyapp.R;
import com.valsatia.hockeyapp.core.Camera;
import com.valsatia.hockeyapp.core.Clock;
import com.valsatia.hockeyapp.core.LineBuffer;
import com.valsatia.hockeyapp.core.RGBA;
import com.valsatia.hockeyapp.core.Texture;
import com.valsatia.hockeyapp.core.XYZ;
import com.valsatia.hockeyapp.db.DBApplication;
import com.valsatia.hockeyapp.db.DBPlay;
import com.valsatia.hockeyapp.db.DBPlayCategory;
import com.valsatia.hockeyapp.db.DBPlayCategoryRec;
import com.valsatia.hockeyapp.db.DBPlayNote;
import com.valsatia.hockeyapp.db.DBPlayNoteRec;
import com.valsatia.hockeyapp.db.DBPlayRec;
import com.valsatia.hockeyapp.rink.handler.TH_ActorList;
import com.valsatia.hockeyapp.rink.handler.TH_ActorListActor;
import com.valsatia.hockeyapp.rink.handler.TH_ActorTab;
import com.valsatia.hockeyapp.rink.handler.TH_DemoHandler;
import com.valsatia.hockeyapp.rink.handler.TH_DrawButton;
import com.valsatia.hockeyapp.rink.handler.TH_DrawHandler;
import com.valsatia.hockeyapp.rink.handler.TH_DrawToolPanel;
import com.valsatia.hockeyapp.rink.handler.TH_DrawToolTab;
import com.valsatia.hockeyapp.rink.handler.TH_MagneticRinkActor;
import com.valsatia.hockeyapp.rink.handler.TH_PlayButton;
import com.valsatia.hockeyapp.rink.handler.TH_PlayRecordPanel;
import com.valsatia.hockeyapp.rink.handler.TH_PlayRecordTab;
import com.valsatia.hockeyapp.rink.handler.TH_RecordButton;
import com.valsatia.hockeyapp.rink.handler.TH_RinkActor;
import com.valsatia.hockeyapp.rink.handler.TH_RinkSurface;
import com.valsatia.hockeyapp.rink.handler.TH_RinkSurfaceOuter;
import com.valsatia.hockeyapp.rink.handler.TH_TimeSlider;
import com.valsatia.hockeyapp.rink.handler.TH_ToolButton;
import com.valsatia.hockeyapp.rink.handler.TH_ToolList;
import com.valsatia.hockeyapp.rink.handler.TH_ToolTab;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.PanelMgr;
import com.valsatia.hockeyapp.ui.TouchController;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * One object serves as renderer, context-menu builder and menu-click handler; the constructor
 * registers it with the view for the menu roles, so both menu methods read the same selection and
 * option flags.
 */
public class RinkRender implements GLSurfaceView.Renderer, View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

    // misc graphics objects
    public Camera rinkCam;
    /**
     * Orthographic camera for the UI trays: x spans plus or minus the rink camera's view aspect
     * and y spans -1 to 1, so UI panels are placed in screen units.
     */
    private Camera UICam;
    /**
     * Replaced on every onSurfaceCreated and onSurfaceChanged; the PanelMgrs built in the init
     * methods are constructed from whatever value it holds at that moment.
     */
    private GL11 gl;
    /**
     * Holds the rink texture panel and the hidden ghost actor and is drawn with rinkCam before the
     * actor paths.
     */
    private PanelMgr rinkMgr;
    public Panel rinkPanel;

    // dimensions
    private int width, height;

    // touch interface
    private TouchController tcRink;
    /**
     * Root manager for every screen-space tray (actor list, play/record tab, draw tab, tools
     * panel); it is drawn last with UICam, so it sits on top of the rink.
     */
    private PanelMgr uiMgr;
    public PanelMgr actorMgr;
    private PanelMgr drawMgr;
    public TouchController tcUI;
    public TouchController tcActor;
    /**
     * Static, so it is shared by every renderer instance; the constructor resets it to null, and a
     * non-null value switches the rink context menu to the per-actor actions.
     */
    public static ActorPanel selectedActor;

    public Panel actorList;
    public Panel actorTab;
    public Panel actorScroll;
    /**
     * Semi-transparent preview actor added to rinkMgr, hidden and parked off-screen at (-2, 1)
     * until something shows it.
     */
    public ActorPanel ghostActor;

    private Panel timeSliderButton;
    private Panel timeSliderTray;
    public Panel playButton, recordButton, playRecordPanel, playRecordTab;
    public Panel drawToolPanel, drawToolTab, bluePenButton, blackPenButton, redPenButton, greenPenButton, yellowPenButton;
    public Panel undoPenButton, erasePenButton, dashPenButton;
    public Panel toolPanel, toolTab, toolNoteButton, toolSaveButton, toolPlayerLinesButton, toolPenLinesButton;
    /**
     * Pulses in doUpdate only while it has a parent; it is created without one and parked
     * off-screen.
     */
    public Panel yellowTarget;

    /**
     * Frame clock: started on the first frame and updated on every later one; doSnap speed, the
     * target pulse and the tap-hold timeout all read it.
     */
    public Clock timer = new Clock();
    /**
     * Recording position; it only advances while recording and not paused, and while recording
     * playTimer is copied from it every frame.
     */
    public Clock recTimer = new Clock();
    /**
     * Playback position; inactive actors are evaluated at its total seconds each frame, and the
     * time slider shows it as a fraction of the longest actor track.
     */
    public Clock playTimer = new Clock();
    /**
     * Slider position in seconds, captured when the slider is dragged while a recording is paused.
     */
    public float lastTimeDragged = 0.0f;
    public boolean playing, recording, placing;
    /**
     * Length in seconds of the longest actor track, recomputed each frame in doUpdate;
     * lastPlayTime is the scrub position last set from the idle slider.
     */
    public float overallTime, lastPlayTime;

    public Texture recordButtonTex, recordButtonTexOn, playButtonTex, playButtonTexOn;

    // state
    private boolean paused = false;
    /**
     * Chooses the options menu in onCreateContextMenu; onMenuItemClick clears it after every
     * click, so each options menu needs it set again.
     */
    public boolean showOptionsMenu = false;

    /**
     * Whether keyframe paths are drawn; toggled by options item 0, written as the play's drawPaths
     * attribute and restored by readXMLStream.
     */
    public Boolean drawPaths = true;
    /**
     * Thumbnail file name taken from the saved play record; doScreenshot writes the PNG to this
     * private file.
     */
    private String screenshotFilename = "";
    /**
     * Set by doSave on the UI thread and consumed by the next onDrawFrame on the GL thread, which
     * renders the thumbnail view and clears it through doScreenshot.
     */
    private boolean screenshot = false;

    /**
     * The first frame only starts the timer, so the first timer.update has a valid starting point.
     */
    private boolean firstdraw = true;

    /**
     * Built only when demo mode is enabled; onSurfaceChanged and onDrawFrame check the same flag
     * before touching it.
     */
    private PanelMgr demoMgr = null;
    public boolean drawMode = false;
    public DrawingTool drawTool = null;

    private TouchController tcDraw;
    public TouchController tcDemo;
    public ArrayList<Panel> demoPanels = null;

    public int recordCounter = 0;

    private Context  ctx;

    // plays database
    private DBApplication db;
    private DBPlay dbPlay;
    private DBPlayCategory dbPlayCat;
    private DBPlayNote dbPlayNote;

    private String name;
    /**
     * Null until a play or note is loaded; doNote passes it to the note editor and onResume
     * replaces it with the edited text.
     */
    private String playNotes;
    /**
     * Palette actors shown in the side list, one per type and colour, separate from the actors
     * placed on the rink.
     */
    private ArrayList<ActorPanel> actorListItem;
    /**
     * Actors placed on the rink. The GL thread walks this list every frame, so the deletions from
     * the context menu are queued onto the GL thread instead of done on the UI thread.
     */
    public ArrayList<ActorPanel> actorAnim;

    public AudioManager am;

    private RinkView rinkView;

    /**
     * Pauses rendering and hides the GL view before starting the note editor with the current
     * notes and play name; onResume undoes both on return.
     */
    public void doNote()
    {
        Intent myIntent = new Intent(HockeyApp2.app,
                NoteEditor.class);
        Bundle b = new Bundle();
        paused = true;
        rinkView.setVisibility(View.GONE);
        b.putString("note", playNotes);
        // A null name is turned into "" so equals can be called; an empty name is then sent to the
        // editor as null.
        if (name == null) name = "";
        b.putString("playName", (name.equals("") ? null : name));
        myIntent.putExtras(b);
        HockeyApp2.app.startActivity(myIntent);
    }

    /**
     * Asks for a play name in a dialog. On OK it inserts a new play record or renames the loaded
     * one, writes the XML, queues a thumbnail, links the play to the current category, stores the
     * notes and marks the state as saved.
     */
    public void doSave()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(ctx.getResources().getString(R.string.save_play));

        // Set an EditText view to get user input
        final EditText input = new EditText(ctx);
        input.setSingleLine(true);
        final CheckBox cb;

        // layout
        LinearLayout vl = new LinearLayout(ctx);
        vl.setOrientation(LinearLayout.VERTICAL);
        vl.addView(input);

        cb = new CheckBox(ctx);

        // The save-as-copy box is only added when a play is loaded; for a new play it stays
        // unattached and unchecked, and loadPlayId == 0 alone selects the insert branch.
        if (HockeyApp2.loadPlayId != 0) {
            input.setText(getName());
            cb.setText(ctx.getResources().getString(R.string.save_as_copy));
            cb.setChecked(false);
            cb.setHeight(40);
            vl.addView(cb);
        }

        alert.setView(
                vl
        );

        alert.setPositiveButton(ctx.getResources().getString(R.string.ok), new
                DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface
                                                dialog,
                                        int whichButton) {
                        String value = input.getText()
                                .toString()
                                .trim();
                        // The name is trimmed first, so a name of only spaces counts as empty: the
                        // dialog is cancelled, a toast is shown and nothing is stored.
                        if (!value.equals("")) {
                            setName(value);
                            DBPlayRec rec;
                            // Example: with play 5 loaded and the box checked, a new record is
                            // inserted and play 5 is left unchanged; with the box unchecked,
                            // record 5 is fetched, renamed and updated.
                            if (HockeyApp2.loadPlayId == 0 || cb.isChecked()) {
                                rec = new DBPlayRec(0,
                                        getName(),
                                        false);
                                dbPlay.insert(rec);
                            } else {
                                rec = dbPlay.get(HockeyApp2.loadPlayId);
                                rec.setName(value);
                                dbPlay.update(rec);
                            }

                            // loadPlayId follows the saved record's id, so the next save of this
                            // play goes down the update branch for the same record.
                            HockeyApp2.loadPlayId = rec.getId();

                            // update the play
                            String fileName = rec.getFileName();
                            // The thumbnail is not taken here; the flag makes the next GL frame
                            // render a top-down view and pass it to doScreenshot, which writes it
                            // under this name.
                            screenshotFilename = rec.getThumbnailName();
                            screenshot = true;
                            // If the XML write fails, the category link, the notes and the saved
                            // flag are all skipped.
                            if (!writeXML(fileName)) return;

                            // create a link between the edited play and the category it was accessed from
                            DBPlayCategoryRec hit = dbPlayCat.getPair(rec.getId(),
                                    HockeyApp2.newCategoryId);
                            if (hit == null) {
                                DBPlayCategoryRec dpc = new DBPlayCategoryRec(0,
                                        rec.getId(),
                                        HockeyApp2.newCategoryId);
                                dbPlayCat.insert(dpc);
                            }

                            // The note row is inserted on the first save and updated after that;
                            // playNotes may be null if no note was ever loaded or edited.
                            DBPlayNoteRec noteRec = dbPlayNote.getForPlay(HockeyApp2.loadPlayId);
                            if (noteRec == null) {
                                noteRec = new DBPlayNoteRec(0,
                                        HockeyApp2.loadPlayId,
                                        playNotes);
                                dbPlayNote.insert(noteRec);
                            }
                            else
                            {
                                noteRec.setNote(playNotes);
                                dbPlayNote.update(noteRec);
                            }

                            // Marks the current play as having no unsaved changes; menu actions
                            // and note edits set it back to false.
                            HockeyApp2.saveState = true;
                        }
                        else
                        {
                            dialog.cancel();
                            String notice = ctx.getResources().getString(R.string.play_action_emptyname);
                            Toast.makeText(ctx, notice, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        alert.setNegativeButton(ctx.getResources().getString(R.string.cancel), new
                DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface
                                                dialog,
                                        int whichButton)
                    {
                        // Canceled.
                        dialog.cancel();
                    }
                });

        // display the alert box
        alert.show();
    }

    /**
     * Runs on the GL thread right after the thumbnail view is drawn. It reads the framebuffer,
     * converts it to an upright ARGB bitmap, scales it to 160 pixels high and writes a PNG; the
     * screenshot flag is cleared even if writing fails.
     */
    public void doScreenshot(GL10 es)
    {
        int w = width, h = height;
        int screenshotSize = w * h;
        // Two full-frame int arrays are needed, one for the raw read and one for the flipped
        // result; a 1280x800 surface needs 1,024,000 ints in each.
        int bitmapBuffer[] = new int[screenshotSize];
        int bitmapSource[] = new int[screenshotSize];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);

        es.glReadPixels(0,0,w,h,GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,intBuffer);
        // swap red/blue channels and flip rows, GL reads bottom-up
        int offset_source = 0;
        // Source row 0 is the bottom of the screen in GL, so it is copied into the last bitmap row
        // and the destination offset walks upward one row at a time.
        int offset_dest = (h - 1) * w;
        for (int i=0; i< h; i++)
        {
            for (int j=0; j<w; j++)
            {
                int pix = bitmapBuffer[offset_source + j];
                // Bits 16–23 and 0–7 are exchanged while alpha and green stay in place; for
                // example, 0xAABBGGRR becomes 0xAARRGGBB.
                int pb = (pix>>16) & 0xff, pr = (pix<<16) & 0x00ff0000;
                pix = (pix & 0xff00ff00) | pr | pb;
                bitmapSource[offset_dest + j] = pix;
            }
            offset_source += w;
            offset_dest -= w;
        }
        Bitmap bmap = Bitmap.createBitmap(bitmapSource,w,h,Bitmap.Config.ARGB_8888);

        try {
            // delete would-be existing file
            ctx.deleteFile(screenshotFilename);
            int hPrime = 160;
            // The width keeps the surface aspect ratio; for example, 1280x800 scales to 160/800 ×
            // 1280 = 256 pixels wide.
            int wPrime = Math.round((hPrime / (float)height) * width);
            Bitmap scaled = Bitmap.createScaledBitmap(bmap, wPrime, hPrime, true);
            // write and close
            try (FileOutputStream fos = ctx.openFileOutput(screenshotFilename, Context.MODE_PRIVATE)) {
                scaled.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            System.out.println("Couldn't save?");
        }
        screenshot = false;
    }

    /**
     * Per-frame state update, called from onDrawFrame after timer.update. It eases the camera,
     * animates the tray tabs, advances the record and play timers, evaluates the actors and keeps
     * the time slider and the timers in step.
     */
    public void doUpdate(GL11 gl)
    {
        XYZ pos = rinkCam.getEye();
        XYZ target = rinkCam.getTarget();
        // Each x or y of the eye or target that lies beyond ±1 is pulled back by 10% of the excess
        // per frame; for example, x = 1.5 becomes 1.45, then 1.405, and so on.
        if (pos.x > 1.0f) pos.x -= ((pos.x-1.0f) * 0.10f);
        if (pos.x < -1.0f) pos.x -= ((pos.x+1.0f) * 0.10f);
        if (target.x > 1.0f) target.x -= ((target.x-1.0f) * 0.10f);
        if (target.x < -1.0f) target.x -= ((target.x+1.0f) * 0.10f);
        if (pos.y > 1.0f) pos.y -= ((pos.y-1.0f) * 0.10f);
        if (pos.y < -1.0f) pos.y -= ((pos.y+1.0f) * 0.10f);
        if (target.y > 1.0f) target.y -= ((target.y-1.0f) * 0.10f);
        if (target.y < -1.0f) target.y -= ((target.y+1.0f) * 0.10f);

        // The snap step grows with the frame time; at 60 frames per second it is about 0.0167 × 10
        // = 0.167.
        uiMgr.doSnap(timer.getLastUpdateSeconds() * 10.0f);

        // The play/record tab is fully opaque at y = -1 (closed) and transparent when raised by
        // the panel height; with a height of 0.4 and y = -0.8, alpha is 1 - 0.2/0.4 = 0.5.
        playRecordTab.getTint().a = 1.0f - (Math.abs(playRecordTab.getY() + 1.0f) / playRecordPanel.getViewHeight());
        // Mirror of the play/record case for the draw tray, which hangs from y = 1: alpha is 1 at
        // y = 1 and falls to 0 one panel height lower.
        drawToolTab.getTint().a = 1.0f - (Math.abs(1.0f - drawToolTab.getY()) / drawToolPanel.getViewHeight());

        // Alpha is 0 at the list's maxPos (open) and 1 at minPos, the collapsed position set in
        // onSurfaceChanged.
        actorTab.getTint().a = (actorList.getX() - actorList.maxPos.x) / (actorList.minPos.x - actorList.maxPos.x);
        // Alpha is 0 at the tool panel's minPos and 1 at maxPos, the collapsed position
        // onSurfaceChanged starts it in.
        toolTab.getTint().a = (toolPanel.minPos.x - toolPanel.getX()) / (toolPanel.minPos.x - toolPanel.maxPos.x);

        // Tray contents are hidden once the tab is above 0.98 alpha, so a tray that is closed or
        // almost closed does not show its buttons.
        actorScroll.setChildrenVisible(actorTab.getTint().a < 0.98f);
        drawToolPanel.setChildrenVisible(drawToolTab.getTint().a < 0.98f);

        // Closing the draw tray also leaves draw mode and clears the pen button highlights, so no
        // pen stays selected while the tray is shut.
        if (drawToolTab.getTint().a > 0.98f && drawMode)
        {
            drawMode = false;
            thDrawButton.clearHighlights();
        }

        if (yellowTarget.getParent() != null)
        {
            // The sine term gives a value from 0 to 1 that is scaled to 0–0.02, so the target
            // scale swings between 0.065 and 0.085 about every 1.57 seconds.
            float yt = (0.5f + ((float) Math.sin(timer.getTotalSeconds() * 4.0f) / 2.0f)) * .02f;
            yellowTarget.setScale(new XYZ(0.065f + yt, 0.065f + yt, 0.065f + yt));
        }

        float ttmax = 0.0f;
        // While recording, playTimer is copied from recTimer, so evaluated actors and the slider
        // follow the recording position.
        if (recording && !recTimer.isPaused()) recTimer.update();
        if (playing) playTimer.update();
        if (recording) playTimer.setTotalSeconds(recTimer.getTotalSeconds());

        // actor update
        ActorPanel ap;
        // ttmax ends up as the longest actor track; inactive actors are evaluated at the current
        // play time.
        for (int i=0; i<actorAnim.size(); i++)
        {
            ap = actorAnim.get(i);
            // evaluate inactive actors at the current play time
            if (!ap.isActive()) ap.evaluate(playTimer.getTotalSeconds());
            float tt = ap.getTotalSeconds();
            if (!(ttmax > tt)) ttmax = tt;
        }

        // update time slider to time
        float newsbval = 0.0f;
        // Zero-length plays leave the slider at 0 instead of dividing by zero; otherwise, for
        // example, 3 s into a 12 s play places it at 0.25, capped at 1.
        if (ttmax != 0.0f) newsbval = Math.min(1.0f,playTimer.getTotalSeconds() / ttmax);
        // When the slider is not held, it follows the time. When it is held while idle, scrubbing
        // sets both timers and lastPlayTime. When it is held during a paused recording, only the
        // record position moves. Holding it during playback or a running recording changes
        // nothing.
        if (!timeSliderButton.isActive()) timeSliderButton.setBoundWeight(new XYZ(newsbval,0.0f,0.0f));
        else if (!recording && !playing)
        {
            XYZ tmp = timeSliderButton.getBoundWeight();
            recTimer.setTotalSeconds(tmp.x * ttmax);
            playTimer.setTotalSeconds(tmp.x * ttmax);
            lastPlayTime = (tmp.x * ttmax);
        }
        else if (recording && recTimer.isPaused())
        {
            XYZ tmp = timeSliderButton.getBoundWeight();
            lastTimeDragged = (tmp.x * ttmax);
            recTimer.setTotalSeconds(lastTimeDragged);
        }
        overallTime = ttmax;
    }

    /**
     * Only non-GL setup happens here: the database, the audio manager and the context menu
     * registration; panels and cameras wait for the surface callbacks. The cast requires the
     * context to be an Activity.
     */
    public RinkRender(Context c, RinkView rv)
    {
        ctx = c;
        actorListItem = new ArrayList<ActorPanel>();
        actorAnim = new ArrayList<ActorPanel>();
        am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);

        drawTool = new DrawingTool();

        // init plays db while we're at it...
        db = new DBApplication(ctx);
        db.initDatabase();
        dbPlay = new DBPlay(db);
        dbPlayCat = new DBPlayCategory(db);
        dbPlayNote = new DBPlayNote(db);

        rinkView = rv;
        // The static selection is cleared so an actor from an earlier renderer does not switch the
        // context menu to actor mode.
        selectedActor = null;
        tapHold = false;
        // register context menu
        ((Activity)ctx).registerForContextMenu(rinkView);
        rinkView.setOnCreateContextMenuListener(this);

        drawPen = true;
    }

    /**
     * Needs this.gl, so it runs from onSurfaceCreated. It builds a pool of ten hidden fingerprint
     * panels for the demo handler to place; onDrawFrame hides all of them again once there are no
     * touches.
     */
    public void initDemoMode()
    {
        if (!HockeyMenu.enableDemoMode) return;

        demoMgr = new PanelMgr(this.gl);
        tcDemo = new TouchController(demoMgr, "Demo Manager");

        // prepare demo touch pool
        ActorPanel p;
        for (int i=0; i<10; i++)
        {
            p = new ActorPanel("demo","fingerprint");
            p.setAlphaBlend(true);
            p.setAnchor(Panel.panelAnchor.CENTER);
            p.setTexture(RinkTextures.getTexture("fingerprint"));
            p.setScale(new XYZ(0.1f,0.1f,0.1f));
            p.getTint().a = 0.85f;
            p.setVisibility(false);

            demoMgr.addPanel(p);
        }
        // setup mgr
        tcDemo.addHandler(null, thDemoHandler);

        // save panel list
        demoPanels = demoMgr.getPanels();
    }

    public void initButtons()
    {
    }

    /**
     * Builds the right-hand tool panel with its tab and four buttons, and registers their handlers
     * with tcUI. It needs uiMgr, tcUI and the tool handlers to exist already.
     */
    public void initTools()
    {
        // tools container panel
        toolPanel = new Panel("tools", "toolPanel");
        toolPanel.setAnchor(Panel.panelAnchor.TOPRIGHT);
        toolPanel.setTexture(RinkTextures.getTexture("right_nav"));
        toolPanel.setScale(new XYZ(1.0f, 1.0f, 1.0f));
        toolPanel.setAlphaBlend(true);
        toolPanel.getTint().a = 0.8f;

        // top right tab
        toolTab = new Panel("tools","toolTab");
        toolTab.setAnchor(Panel.panelAnchor.TOPRIGHT);
        toolTab.setTexture(RinkTextures.getTexture("right_nav_tab"));
        // The tab is shifted left by the panel's full view width, less 0.015, from the panel's
        // top-right anchor.
        toolTab.setPosition(new XYZ(-toolPanel.getViewWidth() + 0.015f, 0.0f, 0.0f));
        toolTab.setScale(new XYZ(0.20f, 0.20f, 0.20f));
        toolTab.setAlphaBlend(true);
        toolTab.getTint().a = 0.8f;

        // tool buttons -- may or may not be visible
        toolNoteButton = new Panel("tools","tools_note");
        toolNoteButton.setTexture(RinkTextures.getTexture("tools_note"));
        toolSaveButton = new Panel("tools","tools_save");
        toolSaveButton.setTexture(RinkTextures.getTexture("tools_save"));
        toolPenLinesButton = new Panel("tools","tools_penlines");
        toolPenLinesButton.setTexture(RinkTextures.getTexture("tools_penlines"));
        toolPlayerLinesButton = new Panel("tools","tools_playerlines");
        toolPlayerLinesButton.setTexture(RinkTextures.getTexture("tools_playerlines"));

        Panel[] pList ={ toolSaveButton, toolNoteButton, toolPlayerLinesButton, toolPenLinesButton };

        toolPanel.addPanel(toolTab);
        tcUI.addHandler(toolTab,thToolTab);
        tcUI.addHandler(toolPanel, thToolList);

        // position tools
        float numTools = 9.0f;
        float xPos = -toolPanel.getViewWidth() / 2f + 0.0175f;
        float yPos = (-toolPanel.getViewHeight() / numTools) / 2f;
        float yStep = -toolPanel.getViewHeight() / numTools;

        for (int i=0; i<pList.length; i++)
        {
            pList[i].setAnchor(Panel.panelAnchor.CENTER);
            pList[i].setScale(new XYZ(0.1f,0.1f,0.1f));
            pList[i].setPosition(new XYZ(xPos, yPos, 0.0f));
            pList[i].setAlphaBlend(true);
            pList[i].getTint().a = 1.0f;
            yPos += yStep;

            toolPanel.addPanel(pList[i]);
            tcUI.addHandler(pList[i],thToolButton);
        }

        uiMgr.addPanel(toolPanel);

        // The highlights start from the current path and pen flags; readXML sets them again after
        // a play loads, because the file can change both flags.
        thToolButton.highlightButton(toolPlayerLinesButton, drawPaths);
        thToolButton.highlightButton(toolPenLinesButton, drawPen);
    }

    /**
     * drawMgr holds no panels; tcDraw exists only to pass touches to thDrawHandler, and
     * onSurfaceChanged gives the manager rinkCam so strokes are in rink coordinates.
     */
    public void initDrawMode()
    {
        // setup draw manager
        drawMgr = new PanelMgr(this.gl);
        tcDraw = new TouchController(drawMgr, "Draw Manager");

        // link handlers
        tcDraw.addHandler(null, thDrawHandler);
    }

    /**
     * Builds the drawing tray that hangs from the top-left. The tab is the parent and the tray its
     * child, so dragging the tab carries the tray with it.
     */
    public void initDrawTools()
    {
        // tools container panel
        drawToolPanel = new Panel("drawTool", "drawToolPanel");
        drawToolPanel.setAnchor(Panel.panelAnchor.BOTLEFT);
        drawToolPanel.setTexture(RinkTextures.getTexture("drawing_tray"));
        drawToolPanel.setScale(new XYZ(1.0f, 1.0f, 1.0f));
        drawToolPanel.setAlphaBlend(true);
        drawToolPanel.getTint().a = 0.8f;

        // drawing tray tab
        drawToolTab = new Panel("drawTool","drawToolTab");
        drawToolTab.setAnchor(Panel.panelAnchor.TOPLEFT);
        drawToolTab.setTexture(RinkTextures.getTexture("drawing_tray_tab"));
        drawToolTab.setPosition(new XYZ( -(drawToolTab.getViewWidth()/2f) * 0.25f, 1.0f, 0.0f));
        drawToolTab.setScale(new XYZ(0.25f, 0.25f, 0.25f));
        drawToolTab.setAlphaBlend(true);
        drawToolTab.getTint().a = 0.8f;

        // The tray's x is set to -1 minus the tab's x.
        drawToolPanel.setPosition(new XYZ(-1.0f - drawToolTab.getX(), 0.0f, 0.0f));

        // tool buttons -- may or may not be visible
        blackPenButton = new Panel("drawTool","pen_black");
        blackPenButton.setTexture(RinkTextures.getTexture("draw_pen_black"));
        bluePenButton = new Panel("drawTool","pen_blue");
        bluePenButton.setTexture(RinkTextures.getTexture("draw_pen_blue"));
        greenPenButton = new Panel("drawTool","pen_blue");
        greenPenButton.setTexture(RinkTextures.getTexture("draw_pen_green"));
        redPenButton = new Panel("drawTool","pen_blue");
        redPenButton.setTexture(RinkTextures.getTexture("draw_pen_red"));
        yellowPenButton = new Panel("drawTool","pen_blue");
        yellowPenButton.setTexture(RinkTextures.getTexture("draw_pen_yellow"));
        undoPenButton = new Panel("drawTool", "pen_undo");
        undoPenButton.setTexture(RinkTextures.getTexture("draw_undo"));
        dashPenButton = new Panel("drawTool", "pen_dash");
        dashPenButton.setTexture(RinkTextures.getTexture("draw_pen_dash"));
        erasePenButton = new Panel("drawTool", "pen_erase");
        erasePenButton.setTexture(RinkTextures.getTexture("draw_erase"));

        Panel[] pList ={ blackPenButton, bluePenButton, greenPenButton, redPenButton, yellowPenButton, undoPenButton, dashPenButton, erasePenButton };

        // Only the tab goes into uiMgr; the tray and its buttons are drawn and hit-tested through
        // it as descendants.
        drawToolTab.addPanel(drawToolPanel);
        tcUI.addHandler(drawToolTab,thDrawToolTab);
        tcUI.addHandler(drawToolPanel, thDrawToolExt);

        // position tools
        float numTools = 8.0f;
        // Eight buttons share eight equal slots and each is centered in its slot; with a tray
        // width of 1.6 the x positions are 0.1, 0.3, … 1.5.
        float xPos = (drawToolPanel.getViewWidth() / numTools) / 2f;
        float xStep = (drawToolPanel.getViewWidth() / numTools);
        float yPos = (drawToolPanel.getViewHeight() / 2f);

        for (int i=0; i<pList.length; i++)
        {
            pList[i].setAnchor(Panel.panelAnchor.CENTER);
            pList[i].setScale(new XYZ(0.1f,0.1f,0.1f));
            pList[i].setPosition(new XYZ(xPos, yPos, 0.0f));
            pList[i].setAlphaBlend(true);
            pList[i].getTint().a = 1.0f;
            xPos += xStep;

            drawToolPanel.addPanel(pList[i]);
            tcUI.addHandler(pList[i], thDrawButton);
        }

        // don't forget to add the drawToolTab to the UImgr
        uiMgr.addPanel(drawToolTab);
    }

    /**
     * Builds the bottom play/record tray: the tab is the root, and its child tray holds the time
     * slider and the play and record buttons. Handlers for each are registered with tcUI and the
     * tab is added to uiMgr.
     */
    public void initPlayRecord()
    {
        // this is actually a tray more than a panel..
        playRecordPanel = new Panel("playrecord" ,"playRecordPanel");
        playRecordPanel.setAnchor(Panel.panelAnchor.TOPLEFT);
        playRecordPanel.setTexture(RinkTextures.getTexture("button_tray"));
        playRecordPanel.setScale(new XYZ(1.0f, 1.0f, 1.0f));
        playRecordPanel.setAlphaBlend(true);
        playRecordPanel.getTint().a = 0.8f;

        // this panel is a tab..
        playRecordTab = new Panel("playrecord","playRecordTab");
        playRecordTab.setAnchor(Panel.panelAnchor.BOTLEFT);
        playRecordTab.setTexture(RinkTextures.getTexture("playrec_tab"));
        playRecordTab.setPosition(new XYZ( -(playRecordTab.getViewWidth()/2f) * 0.25f, -1.0f, 0.0f));
        playRecordTab.setScale(new XYZ(0.25f, 0.25f, 0.25f));
        playRecordTab.setAlphaBlend(true);
        playRecordTab.getTint().a = 0.8f;

        playRecordPanel.setPosition(new XYZ(-1.0f - playRecordTab.getX(), 0.0f, 0.0f));

        // time slider tray
        timeSliderTray = new Panel ("playrecord", "timeSliderTray");
        timeSliderTray.setAnchor(Panel.panelAnchor.TOPLEFT);
        timeSliderTray.setTexture(RinkTextures.getTexture("progress_tray"));
        timeSliderTray.setScale(new XYZ(0.75f, 0.75f, 0.75f));
        timeSliderTray.setPosition(new XYZ(playRecordPanel.getViewWidth() * 0.02f, -(playRecordPanel.getViewHeight() / 2f) + (timeSliderTray.getViewHeight()/2f), 0.0f));
        timeSliderTray.setAlphaBlend(true);
        timeSliderTray.getTint().a = 0.8f;

        // time slider button
        timeSliderButton = new Panel ("playrecord", "timeSliderButton");
        timeSliderButton.setAnchor(Panel.panelAnchor.CENTER);
        timeSliderButton.setTexture(RinkTextures.getTexture("progress_handle"));
        timeSliderButton.setScale(new XYZ(0.085f, 0.085f, 0.085f));
        // The slider starts at its left drag limit, the same x that onSurfaceChanged uses as
        // alMin.
        timeSliderButton.setPosition(new XYZ(timeSliderButton.getViewWidth() + 0.04f, -(playRecordPanel.getViewHeight()/2f), 0.0f));
        timeSliderButton.setAlphaBlend(true);
        timeSliderButton.getTint().a = 1.0f;

        // record button
        recordButton = new Panel ("playrecord", "recordButton");
        recordButton.setAnchor(Panel.panelAnchor.CENTER);
        recordButton.setTexture(RinkTextures.getTexture("record_button"));
        recordButton.setScale(new XYZ(0.085f, 0.085f, 0.085f));
        // Record and play sit at 92.5% and 82.5% of the tray width, vertically centered on the
        // tray.
        recordButton.setPosition(new XYZ(playRecordPanel.getViewWidth() * 0.925f, -(playRecordPanel.getViewHeight()/2f), 0.0f));
        recordButton.setAlphaBlend(true);
        recordButton.getTint().a = 1.0f;

        // button textures and play button
        playButtonTex = RinkTextures.getTexture("play_button");
        playButtonTexOn = RinkTextures.getTexture("play_button_on");
        recordButtonTex = RinkTextures.getTexture("record_button");
        recordButtonTexOn = RinkTextures.getTexture("record_button_on");

        playButton = new Panel ("playrecord", "playButton");
        playButton.setAnchor(Panel.panelAnchor.CENTER);
        playButton.setTexture(playButtonTex);
        playButton.setScale(new XYZ(0.085f, 0.085f, 0.085f));
        playButton.setPosition(new XYZ(playRecordPanel.getViewWidth() * 0.825f, -(playRecordPanel.getViewHeight()/2f), 0.0f));
        playButton.setAlphaBlend(true);
        playButton.getTint().a = 1.0f;

        // add in correct heirarchy
        playRecordPanel.addPanel(timeSliderTray);
        playRecordPanel.addPanel(timeSliderButton);
        playRecordPanel.addPanel(recordButton);
        playRecordPanel.addPanel(playButton);

        // The tab is the parent, so sliding it up carries the whole tray.
        playRecordTab.addPanel(playRecordPanel);
        tcUI.addHandler(playRecordTab, thRecPlayTab);
        tcUI.addHandler(playRecordPanel, thRecPlayTabExt);
        tcUI.addHandler(playButton,thPlayButton);
        tcUI.addHandler(recordButton,thRecordButton);

        // don't forget to add the playRecordTab to the UImgr
        this.uiMgr.addPanel(playRecordTab);

        tcUI.addHandler(timeSliderButton, thTimeSlider);
    }

    /**
     * Builds the rink manager from this.gl, not from the parameter, and registers the rink
     * handlers: thRinkSurface for the rink panel and thRinkSurfaceOuter with no panel.
     */
    public void initRink(GL10 gl)
    {
        rinkMgr = new PanelMgr(this.gl);
        rinkPanel = new Panel("rink", "rinkMain");
        rinkPanel.setTexture(RinkTextures.getTexture("hockeyrink"));
        rinkPanel.setAlphaBlend(true);

        rinkMgr.addPanel(rinkPanel);

        // init touch controller
        tcRink = new TouchController(rinkMgr, "Rink Manager");

        // link handlers
        tcRink.addHandler(null, thRinkSurfaceOuter);
        tcRink.addHandler(rinkPanel, thRinkSurface);
    }

    /**
     * Builds one of three menus, chosen with the same order of tests that onMenuItemClick uses:
     * options when showOptionsMenu is set, actor actions when an actor is selected, otherwise rink
     * actions. Each item id equals its index, and the click handler's switch depends on that
     * order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (showOptionsMenu) {
            // The first two labels show the opposite of the current state, so with paths visible
            // the first item reads as the hide-path action.
            int menuItems[] = { (drawPaths ? R.string.rink_context_opt_hidePath :
                    R.string.rink_context_opt_showPath),
                    (drawPen ? R.string.rink_context_opt_hidePen :
                            R.string.rink_context_opt_showPen),
                    R.string.rink_context_opt_Notes,
                    R.string.rink_context_opt_Save,
            };
            for (int i=0; i<menuItems.length; i++) {
                menu.add(0, i, i, ctx.getString(menuItems[i]))
                        .setOnMenuItemClickListener(this);
            }
            menu.setHeaderTitle(ctx.getResources().getString(R.string.rink_options_context_title));
            menu.setHeaderIcon(R.drawable.app_icon);
        } else if (selectedActor != null) {
            String menuItems[] = ctx.getResources().getStringArray(R.array.rinkplayer_context);
            for (int i=0; i<menuItems.length; i++) {
                menu.add(0, i, i, menuItems[i])
                        .setOnMenuItemClickListener(this);
            }
            menu.setHeaderTitle(ctx.getResources().getString(R.string.rinkplayer_context_title));
            menu.setHeaderIcon(R.drawable.app_icon);
        } else {
            String menuItems[] = ctx.getResources().getStringArray(R.array.rink_context);
            for (int i=0; i<menuItems.length; i++) {
                menu.add(0, i, i, menuItems[i])
                        .setOnMenuItemClickListener(this);
            }
            menu.setHeaderTitle(ctx.getResources().getString(R.string.rink_options_context_title));
            menu.setHeaderIcon(R.drawable.app_icon);
        }
    }

    /**
     * GL-thread frame callback. It waits while paused or saving, starts the timer on the first
     * frame, then updates the state and draws either a thumbnail pass or a normal frame, and
     * finally checks whether a tap-hold has lasted long enough to open the context menu.
     */
    @Override
    public void onDrawFrame(GL10 es) {
        // pause thread if we're paused or there's stuff saving
        if (paused || saving_xml) {
            synchronized (this) {
                try {
                    this.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (saving_xml) return;
        }

        // timer.update must occur before doing other update stuff
        if (firstdraw) {
            firstdraw = false;
            timer.start();
        } else
        {
            timer.update();
            // clear buffers
            es.glClearColor(0f, 0f, 0f, 0f);
            es.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);

            doUpdate((GL11)es);

            // The thumbnail pass uses a fixed top-down camera at z = 0.925 and draws the rink,
            // every path regardless of drawPaths, and the actors, with no pen strokes or UI. After
            // reading the pixels, the camera is restored and the method calls itself once more;
            // doScreenshot has cleared the flag, so the second call draws a normal frame.
            if (screenshot) {
                XYZ tmpEye = rinkCam.getEye();
                XYZ tmpTarget = rinkCam.getTarget();
                rinkCam.lookAt(new XYZ(0.0f, 0.0f, 0.925f), new XYZ(0.0f, 0.0f, 0.0f));
                rinkCam.use((GL11)es);
                rinkMgr.render();

                ActorPanel ap;
                for (int i = 0; i < actorAnim.size(); i++) {
                    ap = actorAnim.get(i);
                    es.glLineWidth(4.0f);
                    ap.renderLines((GL11)es);
                }
                actorMgr.render();
                es.glFinish();
                es.glFlush();
                doScreenshot(es);
                rinkCam.lookAt(tmpEye, tmpTarget);
                this.onDrawFrame(es);
            } else {
                // anything added to the rinkmgr should be positioned in
                // Rink Coordinates
                rinkCam.use((GL11)es);
                rinkMgr.render();

                // render keyframe stuff
                ActorPanel ap;
                if (drawPaths) for (int i = 0; i < actorAnim.size(); i++) {
                    ap = actorAnim.get(i);
                    es.glLineWidth(4.0f);
                    ap.renderLines((GL11)es);
                }
                actorMgr.render();

                // The pen strokes use rinkCam again so they stay fixed to the rink while it is
                // panned and zoomed.
                if (drawPen) {
                    // lines and such that need to be drawn can go into this manager
                    rinkCam.use((GL11)es);
                    drawTool.render((GL11)es);
                }

                // anything added to the uimgr should be positioned in screen coordinates
                // so use UICam
                UICam.use((GL11)es);
                uiMgr.render();

                if (HockeyMenu.enableDemoMode) {
                    // use same ortho camera for testing purposes
                    UICam.use((GL11)es);
                    demoMgr.render();
                    // Fingerprints are hidden only once the demo handler reports no touches, so
                    // they stay visible while fingers are down.
                    if (thDemoHandler.getNumTouches() == 0) {
                        for (int i = 0; i < demoPanels.size(); i++) {
                            demoPanels.get(i).setVisibility(false);
                        }
                    }
                }
            }

            // After one second of holding, the context menu is posted to the UI thread, which also
            // clears tapHold. The 150 ms wait on ctx gives that task time to run before the next
            // frame checks the flag again.
            if (tapHold && (timer.getTotalSeconds() - tapHoldStart) > tapHoldTime) {
                Runnable contextTask = new Runnable() {
                    public void run() {
                        rinkView.showContextMenu();
                        tapHold = false;
                    }
                };
                synchronized (ctx) {
                    try {

                        ((Activity)ctx).runOnUiThread(contextTask);
                        ctx.wait(150);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Performs the chosen menu action, branching on the same flags that built the menu, and always
     * clears showOptionsMenu.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int menuItemIndex = item.getItemId();
        // Options items: 0 toggles paths, 1 toggles pen strokes, 2 opens notes, 3 saves; this
        // order matches the array built in onCreateContextMenu.
        if (showOptionsMenu) {
            showOptionsMenu = false;
            switch (menuItemIndex) {
                case 0:
                    drawPaths = !drawPaths;
                    break;
                case 1:
                    drawPen = !drawPen;
                    break;
                case 2:
                    doNote();
                    break;
                case 3:
                    doSave();
                    break;
                default:
                    break;
            }
        }
        else if (selectedActor != null)
        {
            // Item 0 deletes the actor and item 1 clears its path data, so
            // R.array.rinkplayer_context must list its entries in that order.
            switch(menuItemIndex) {
                case 0:
                    // Actors leave the list on the GL thread, so the render loop never indexes
                    // past its end.
                    final ActorPanel deleted = selectedActor;
                    rinkView.queueEvent(new Runnable() {
                        public void run() {
                            actorAnim.remove(deleted);
                            actorMgr.removePanel(deleted);
                        }
                    });
                    HockeyApp2.saveState = false;
                    break;
                case 1:
                    // A recordable actor loses its envelope, or else a magnetic actor loses its
                    // magnet list; saveState is marked unsaved only when something was actually
                    // cleared.
                    if (selectedActor.isRecordable() && selectedActor.getEnvelope() != null) {
                        selectedActor.clearEnvelope();
                        HockeyApp2.saveState = false;
                    } else if (selectedActor.isMagnetic() && selectedActor.getMagList() != null) {
                        selectedActor.clearMagnetic();
                        HockeyApp2.saveState = false;
                    }
                    break;
            }
        }
        else {
            // actually perform action
            switch (menuItemIndex) {
                // Rink items: 0 resets the camera to look straight down from z = 1, 1 removes
                // every actor, 2 clears the path data of every actor.
                case 0:
                    rinkCam.setEye(new XYZ(0.0f,0.0f,1.0f));
                    rinkCam.setTarget(new XYZ(0.0f,0.0f,0.0f));
                    break;
                case 1:
                    ActorPanel ap;
                    // As with a single delete, the removal runs on the GL thread, so the render
                    // loop never sees the list change in the middle of a frame.
                    rinkView.queueEvent(new Runnable() {
                        public void run() {
                            ActorPanel ap;
                            for (int i=0; i<actorAnim.size(); i++)
                            {
                                ap = actorAnim.get(i);
                                actorMgr.removePanel(ap);
                            }
                            actorAnim.clear();
                        }
                    });
                    HockeyApp2.saveState = false;
                    break;
                case 2:
                    for (int i=0; i<actorAnim.size(); i++)
                    {
                        ap = actorAnim.get(i);
                        if (ap.isRecordable() && ap.getEnvelope() != null)
                        {
                            ap.clearEnvelope();
                            HockeyApp2.saveState = false;
                        } else if (ap.isMagnetic() && ap.getMagList() != null)
                        {
                            ap.clearMagnetic();
                            HockeyApp2.saveState = false;
                        }
                    }
                    break;
            }
        }
        // Cleared on every path, so a menu opened next time defaults to actor or rink actions.
        showOptionsMenu = false;
        return true;
    }

    /**
     * Called when the note editor returns. It takes the edited note if one exists, marks the play
     * unsaved only when the text differs, then resumes rendering and shows the view that doNote
     * hid.
     */
    public void onResume()
    {
        if (NoteEditor.noteValue != null) {
            // A null note is treated as "", so returning an empty note for a play that had none
            // does not mark it unsaved.
            if (playNotes == null) playNotes = "";
            if (!playNotes.equals(NoteEditor.noteValue)) {
                playNotes = NoteEditor.noteValue;
                HockeyApp2.saveState = false;
            }
        }
        paused = false;
        rinkView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates both cameras on the first call and only resizes them afterwards; then it recomputes
     * every tray's drag range and snap points, since they depend on the view aspect. It needs the
     * managers and panels built in onSurfaceCreated.
     */
    @Override
    public void onSurfaceChanged(GL10 es, int width, int height) {
        this.gl = (GL11)es;
        this.width = width;
        this.height = height;

        if (rinkCam != null)
        {
            rinkCam.setDimensions(width, height);
        }
        else
        {
            rinkCam = new Camera(width, height, 64.0f, 0.10f, 100.0f);
            // The initial view looks straight down at the rink from z = 1, the same pose that rink
            // menu item 0 restores.
            rinkCam.lookAt(new XYZ(0.0f,0.0f,1.0f), new XYZ(0.0f,0.0f,0.0f));
            rinkMgr.setCamera(rinkCam);
            actorMgr.setCamera(rinkCam);
        }
        if (UICam != null)
        {
            // UICam's x range follows the rink camera's aspect, so UI panels placed at ±aspect
            // stay on the screen edges after a resize.
            UICam.setDimensions(width, height, - rinkCam.getViewAspect(), rinkCam.getViewAspect(), -1f, 1f);
        }
        else
        {
            UICam = new Camera(width, height, - rinkCam.getViewAspect(), rinkCam.getViewAspect(), -1f, 1f, -1.0f, 1.0f);
            UICam.lookAt(new XYZ(0.0f,0.0f,0.0f), new XYZ(0.0f,0.0f,-1.0f));
            uiMgr.setCamera(UICam);
            if (HockeyMenu.enableDemoMode) demoMgr.setCamera(UICam);
            // The draw manager is given the rink camera so pen input maps to rink coordinates;
            // this only happens on the first call.
            drawMgr.setCamera(rinkCam);
        }

        // setup drag limits for collapsable panels
        XYZ alMin;
        XYZ alMax;
        XYZ psz = actorList.getViewSize();
        // When collapsed, the actor list keeps 10% of its width on screen at the left edge; it
        // starts collapsed and snaps to either limit.
        alMin = new XYZ(-rinkCam.getViewAspect() - (psz.x * 0.90f), 1.0f, 0.0f);
        alMax = new XYZ(-rinkCam.getViewAspect(), 1.0f, 0.0f);

        actorList.setDragParam(alMin, alMax);
        actorList.setPosition(alMin);
        actorList.clearSnapTargets();
        actorList.addSnapTarget(alMin);
        actorList.addSnapTarget(alMax);
        // The scroll content can be dragged vertically from y = 0 to y = 1 only.
        actorScroll.setDragParam(new XYZ(0.0f,0.0f,0.0f), new XYZ(0.0f,1.0f,0.0f));

        // play/record tray...
        alMin = new XYZ( -(playRecordTab.getViewWidth()/2f), -1.0f, 0.0f);
        alMax = new XYZ( -(playRecordTab.getViewWidth()/2f), -1.0f + playRecordPanel.getViewHeight(), 0.0f);

        playRecordTab.setDragParam(alMin, alMax);
        playRecordTab.clearSnapTargets();
        playRecordTab.addSnapTarget(alMin);
        playRecordTab.addSnapTarget(alMax);

        // time slider param
        alMin = new XYZ(timeSliderButton.getViewWidth() + 0.04f, -(playRecordPanel.getViewHeight()/2f), 0.0f);
        alMax = new XYZ(-(timeSliderButton.getViewWidth()) + 0.04f + timeSliderTray.getViewWidth(), -(playRecordPanel.getViewHeight()/2f), 0.0f);
        timeSliderButton.setDragParam(alMin, alMax);

        // draw tray...
        alMin = new XYZ( -(drawToolTab.getViewWidth()/2f), 1.0f-drawToolPanel.getViewHeight(), 0.0f);
        alMax = new XYZ( -(drawToolTab.getViewWidth()/2f), 1.0f, 0.0f);

        drawToolTab.setDragParam(alMin, alMax);
        drawToolTab.clearSnapTargets();
        drawToolTab.addSnapTarget(alMin);
        drawToolTab.addSnapTarget(alMax);

        // side nav
        alMin = new XYZ( rinkCam.getViewAspect(), 1.0f, 0.0f);
        alMax = new XYZ( rinkCam.getViewAspect() + (toolPanel.getViewSize().x * 0.85f), 1.0f, 0.0f);

        toolPanel.setDragParam(alMin, alMax);
        toolPanel.clearSnapTargets();
        toolPanel.addSnapTarget(alMin);
        toolPanel.addSnapTarget(alMax);
        toolPanel.setPosition(alMax);

        gl.glViewport(0, 0, width, height);
        gl.glDepthMask(true);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    /**
     * Order matters: textures load before any panel looks them up; uiMgr and tcUI exist before the
     * init methods add to them; initRink runs before initActorList, which adds the ghost actor to
     * rinkMgr; and initDrawTools runs before initTools. Only then is a saved play or a bundled
     * template loaded.
     */
    @Override
    public void onSurfaceCreated(GL10 es, EGLConfig cfg) {
        this.gl = (GL11)es;
        RinkTextures.load(this.gl, ctx);

        uiMgr = new PanelMgr(this.gl);
        tcUI = new TouchController(uiMgr, "UI Manager");

        initRink(this.gl);
        initActorList(this.gl);
        initPlayRecord();
        initDrawTools();
        initButtons();
        if (HockeyMenu.enableDemoMode) initDemoMode();
        initDrawMode();
        initTools();

        // A positive id loads the play's private XML file and its note from the database.
        if (HockeyApp2.loadPlayId > 0) {
            DBPlayRec playRec;
            playRec = dbPlay.get(HockeyApp2.loadPlayId);
            readXML(playRec.getFileName());
            DBPlayNoteRec noteRec = dbPlayNote.getForPlay(HockeyApp2.loadPlayId);
            if (noteRec != null) playNotes = noteRec.getNote();
        }
        else if (HockeyApp2.loadPlayId == 0 && HockeyApp2.newCategoryId == 0 && !HockeyApp2.xmlSourceName.equals("")) {
            InputStream xmlStream = null;
            try {
                xmlStream = HockeyApp2.app.getAssets().open(HockeyApp2.xmlSourceName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the asset cannot be opened, the stream stays null and the rink starts empty.
            if (xmlStream != null) {
                readXMLStream(xmlStream);
            }
            playNotes = "";
        }

        // A freshly loaded or empty play counts as saved until something changes.
        HockeyApp2.saveState = true;
    }

    /**
     * Builds the left actor palette and its tab, registering their handlers with tcUI, plus the
     * yellow target and ghost actor. It creates actorMgr and tcActor, and reads rinkMgr and uiMgr.
     */
    public void initActorList(GL10 gl)
    {
        actorMgr = new PanelMgr(this.gl);
        tcActor = new TouchController(actorMgr, "Actor Manager");

        actorList = new Panel("actor", "actorList");
        actorList.setAnchor(Panel.panelAnchor.TOPLEFT);
        actorList.setTexture(RinkTextures.getTexture("left_nav"));
        actorList.setPosition(new XYZ(-2.0f, 1.0f, 0.0f));
        actorList.setScale(new XYZ(1.0f, 1.0f, 1.0f));
        actorList.setAlphaBlend(true);
        actorList.getTint().a = 0.8f;
        // actor tab
        actorTab = new Panel("tab","actorTab");
        actorTab.setAnchor(Panel.panelAnchor.TOPLEFT);
        actorTab.setTexture(RinkTextures.getTexture("left_nav_tab"));
        float scale = 0.20f;
        // The tab sits at the list's right edge, overlapping it by 0.035.
        actorTab.setPosition(new XYZ(actorList.getViewWidth() - 0.035f, 0.0f, 0.0f));
        actorTab.setScale(new XYZ(scale, scale, scale));
        actorTab.setAlphaBlend(true);
        actorTab.getTint().a = 0.8f;

        // add child
        actorList.addPanel(actorTab);
        // tab has independent function
        tcUI.addHandler(actorTab,thActorTab);

        actorScroll = new Panel("actor", "actorScroll");
        actorScroll.setAnchor(Panel.panelAnchor.TOPLEFT);
        actorScroll.setPosition(new XYZ(0.0f,0.0f,0.0f));
        actorScroll.setScale(new XYZ(1.0f,1.0f,1.0f));
        actorList.addPanel(actorScroll);
        tcUI.addHandler(actorList, thActorList);

        String base = "player_";
        // Nine suffixes give nine rows per team; the last one, "", gives the plain red or blue
        // player.
        String actorType[] = { "_c", "_lw", "_rw", "_ld", "_rd", "_g", "_f", "_d", "" };

        // do player set #1
        float pD = 0.25f;
        int i,j=actorType.length;
        ActorPanel p;

        // red players
        for (i=0; i < actorType.length; i++) {
            p = new ActorPanel("actor",base + "red" + actorType[i]);
            p.setOrigin(new XYZ(pD / 2.0f + (0.0f * pD), - pD / 2.0f - (i * pD), 0.0f));
            actorListItem.add(p);
            actorScroll.addPanel(p);
            tcUI.addHandler(p, thActorListActor);
        }

        // blue players
        for (i=0; i < actorType.length; i++) {
            p = new ActorPanel("actor",base + "blue" + actorType[i]);
            p.setOrigin(new XYZ(pD / 2.0f + (1.0f * pD), - pD / 2.0f - (i * pD), 0.0f));
            actorListItem.add(p);
            actorScroll.addPanel(p);
            tcUI.addHandler(p, thActorListActor);
        }

        // non-players
        p = new ActorPanel("actor", "puck");
        p.setMagnetic(true);
        p.setOrigin(new XYZ(pD / 2.0f + (0.0f * pD), - pD / 2.0f - (j * pD), 0.0f));
        actorListItem.add(p);
        actorScroll.addPanel(p);
        tcUI.addHandler(p, thActorListActor);

        p = new ActorPanel("actor", "pylon");
        p.setOrigin(new XYZ(pD / 2.0f + (1.0f * pD), pD / -2.0f - (j * pD), 0.0f));
        actorListItem.add(p);
        actorScroll.addPanel(p);
        tcUI.addHandler(p, thActorListActor);

        p = new ActorPanel("actor", "net_left");
        p.setOrigin(new XYZ(pD / 2.0f + (0.0f * pD), - pD / 2.0f - ((j + 1.0f) * pD), 0.0f));
        actorListItem.add(p);
        actorScroll.addPanel(p);
        tcUI.addHandler(p, thActorListActor);

        p = new ActorPanel("actor", "net_right");
        p.setOrigin(new XYZ(pD / 2.0f + (1.0f * pD), - pD / 2.0f - ((j + 1.0f) * pD), 0.0f));
        actorListItem.add(p);
        actorScroll.addPanel(p);
        tcUI.addHandler(p, thActorListActor);

        p = new ActorPanel("actor", "net_bottom");
        p.setOrigin(new XYZ(pD / 2.0f + (0.0f * pD), - pD / 2.0f - ((j + 2.0f) * pD), 0.0f));
        actorListItem.add(p);
        actorScroll.addPanel(p);
        tcUI.addHandler(p, thActorListActor);

        p = new ActorPanel("actor", "net_top");
        p.setOrigin(new XYZ(pD / 2.0f + (1.0f * pD), pD / -2.0f - ((j + 2.0f) * pD), 0.0f));
        actorListItem.add(p);
        actorScroll.addPanel(p);
        tcUI.addHandler(p, thActorListActor);

        uiMgr.addPanel(actorList);

        yellowTarget = new Panel("target", "yellowTarget");
        yellowTarget.setAnchor(Panel.panelAnchor.CENTER);
        yellowTarget.setTexture(RinkTextures.getTexture("yellow_target"));
        yellowTarget.setPosition(new XYZ(-2.0f, 1.0f, 0.0f));
        yellowTarget.setScale(new XYZ(0.065f, 0.065f, 0.065f));
        yellowTarget.setAlphaBlend(true);
        yellowTarget.getTint().a = 1.0f;

        // The ghost starts hidden and off-screen at 65% opacity; it goes into rinkMgr, so it is
        // drawn in rink coordinates under the UI.
        ghostActor = new ActorPanel("ghost", "player");
        ghostActor.setAnchor(Panel.panelAnchor.CENTER);
        ghostActor.setTexture(RinkTextures.getTexture("player_blue"));
        ghostActor.setPosition(new XYZ(-2.0f, 1.0f, 0.0f));
        ghostActor.setScale(new XYZ(0.065f, 0.065f, 0.065f));
        ghostActor.setAlphaBlend(true);
        ghostActor.setVisibility(false);
        ghostActor.getTint().a = 0.65f;
        rinkMgr.addPanel(ghostActor);
    }

    /**
     * Each touch goes through the UI, draw, actor and rink controllers in that order, and each is
     * told whether an earlier one handled it. The demo controller always gets false so it can mark
     * every touch. Any event that arrives while not paused is reported as consumed.
     */
    public boolean onTouchEvent(final MotionEvent e) {
        if (paused) return false;
        boolean handled = false;
        // The controllers only exist after onSurfaceCreated, so touches that arrive earlier reach
        // no handler.
        if (tcUI != null && tcActor != null && tcRink != null) {
            // each controller is told whether an earlier one already handled the event
            handled |= tcUI.onTouchEvent(e, handled);
            handled |= tcDraw.onTouchEvent(e, handled);
            handled |= tcActor.onTouchEvent(e, handled);
            handled |= tcRink.onTouchEvent(e, handled);

            if (HockeyMenu.enableDemoMode) tcDemo.onTouchEvent(e, false);
        }
        handled = true;
        return handled;
    }

    /**
     * Loads a play from the app's private storage. A missing file is logged and nothing changes;
     * after a load, the tool highlights are refreshed because the file can change drawPaths and
     * drawPen.
     */
    public void readXML(String fileName) {
        FileInputStream fis;
        try {
            fis = ctx.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        readXMLStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        thToolButton.highlightButton(toolPlayerLinesButton, drawPaths);
        thToolButton.highlightButton(toolPenLinesButton, drawPen);
    }

    /**
     * Pull-parses a play document. play sets the name and flags, actor creates actors, and drawing
     * loads pen strokes. Actors are collected first and only added to the rink after the document
     * ends, so magnetic actors can bind to actors that appear later in the file.
     */
    public void readXMLStream(InputStream stream) {
        int eventType;

        ArrayList<ActorPanel> newActors = new ArrayList<ActorPanel>();
        ActorPanel p;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // Actors parsed before a parse or read error are still added below, because the catch
            // only logs.
            xpp.setInput(stream, "UTF-8");
            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("actor")) {
                        p = new ActorPanel("actor",
                                xpp.getAttributeValue("","type"));
                        p.unserializeFromXML(xpp);
                        // Every loaded actor gets the same fixed rink scale, whatever its
                        // serialized data holds.
                        p.setScale(new XYZ(0.065f, 0.065f, 0.065f));
                        newActors.add(p);
                    } else if (xpp.getName().equals("play")) {
                        // The name becomes null if the attribute is missing; only the exact values
                        // "true" and "false" change the flags, and any other value keeps the
                        // current setting.
                        name = xpp.getAttributeValue("","name");
                        String attr = xpp.getAttributeValue("","drawPaths");
                        if (attr != null) {
                            if (attr.equals("true")) {
                                drawPaths = true;
                            } else if (attr.equals("false")) {
                                drawPaths = false;
                            }
                        }

                        attr = xpp.getAttributeValue("","drawPen");
                        if (attr != null) {
                            if (attr.equals("true")) {
                                drawPen = true;
                            } else if (attr.equals("false")) {
                                drawPen = false;
                            }
                        }
                    } else if (xpp.getName().equals("drawing")) {
                        drawTool.unserializeFromXML(xpp);
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Loaded actors are appended to any already on the rink. A magnetic actor is rebound
        // before its line is built, because its path depends on the players it follows.
        for (int i=0; i<newActors.size(); i++)
        {
            p = newActors.get(i);
            if (p.isMagnetic()) p.getMagList().rebindPlayers(newActors);
            updateActorLine(p);
            actorMgr.addPanel(p);
            tcActor.addHandler(p, p.isMagnetic() ? thMagneticRinkActor : thRinkActor);
            actorAnim.add(p);
        }
    }

    // two touches zoom and pan, one touch pans
    public boolean rinkDrag(Panel panel, TouchInfo ti, ArrayList<TouchInfo> otherTouches)
    {
        XYZ pos = rinkCam.getEye();
        XYZ target = rinkCam.getTarget();
        // With exactly two touches, the pinch zooms: spreading from 0.2 to 0.25 apart gives a
        // ratio of 0.8 and lowers eye z by 0.1. z is then clamped to 0.30–1.0.
        if (otherTouches.size() == 2)
        {
            XYZ aLV = new XYZ(otherTouches.get(0).lastViewX, otherTouches.get(0).lastViewY, 0.0f);
            XYZ bLV = new XYZ(otherTouches.get(1).lastViewX, otherTouches.get(1).lastViewY, 0.0f);
            XYZ aV = new XYZ(otherTouches.get(0).viewX, otherTouches.get(0).viewY, 0.0f);
            XYZ bV = new XYZ(otherTouches.get(1).viewX, otherTouches.get(1).viewY, 0.0f);

            float l1 = XYZ.distance(aLV,bLV);
            float l2 = XYZ.distance(aV,bV);

            // zoom in/ out
            pos.z += 0.5f * ((l1/l2) - 1.0f);

            // translate
            XYZ tmp1 = XYZ.subtract(aV,aLV);
            XYZ tmp2 = XYZ.subtract(bV,bLV);
            XYZ tmp3 = XYZ.multiply(XYZ.add(tmp1,tmp2), 0.5f);
            pos.x -= tmp3.x / 2.0f;
            pos.y -= tmp3.y / 2.0f;
            target.x -= tmp3.x / 2.0f;
            target.y -= tmp3.y / 2.0f;

            if (pos.z > 1.0f) pos.z = 1.0f;
            if (pos.z < 0.30f) pos.z = 0.30f;
        } else {
            // With one touch, both eye and target follow the finger. With three or more, only the
            // eye's y moves, which tilts the view.
            pos.y -= otherTouches.get(0).diffViewY;
            if (otherTouches.size() <= 2) {
                target.y -= otherTouches.get(0).diffViewY;
                pos.x -= otherTouches.get(0).diffViewX;
                target.x -= otherTouches.get(0).diffViewX;
            }
            // The target may not sit below the eye in y; if a move would put it there, the eye
            // move is undone and the target is set level with the eye.
            if (target.y < pos.y) {
                pos.y += otherTouches.get(0).diffViewY;
                target.y = pos.y;
            }
        }
        return true;
    }

    protected String getName() { return name; }

    protected void setName(String name) { this.name = name; }

    /**
     * Rebuilds the path line of an actor that has an envelope or a magnet list; otherwise it does
     * nothing. Blue and red player names get solid team colours, and everything else gets a
     * dashed, 85%-opaque black line.
     */
    public void updateActorLine(ActorPanel ap)
    {
        if (ap != null && (ap.getEnvelope() != null || ap.getMagList() != null)) {
            LineBuffer lb = ap.getLineBuffer();
            String playerName = ap.getName();
            if (playerName.contains("player_blue")) {
                lb.setColor(new RGBA(0f, 0f, 1.0f, 1.0f));
            } else if (playerName.contains("player_red")) {
                lb.setColor(new RGBA(1f, 0f, 0f, 1.0f));
            } else {
                lb.setDashed(true);
                lb.setColor(new RGBA(0f, 0f, 0f, 0.85f));
            }
            // After a non-magnetic actor's line is rebuilt, every magnetic actor's line is rebuilt
            // too, since their paths may follow that player. The recursion stops because the
            // magnetic branch does not recurse.
            if (ap.isMagnetic()) ap.getMagList().toLineBuffer(lb, 0.0f);
            else {
                ap.getEnvelope().toLineBuffer(lb, 0.0f);
                for (int b = 0; b < actorAnim.size(); b++) {
                    ActorPanel ap2 = actorAnim.get(b);
                    if (ap2.isMagnetic()) updateActorLine(ap2);
                }
            }
        }
    }

    /**
     * Checked by onDrawFrame, which skips frames while it is true.
     */
    private boolean saving_xml = false;
    public boolean writeXML(String fileName) {
        // Everything is built in memory first and written to the file in one go at the end; the
        // old file is deleted only then, so an error while building leaves it in place. Returns
        // whether the file was written.
        saving_xml = true;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "play");

            xmlSerializer.attribute("", "name", name);
            xmlSerializer.attribute("", "drawPaths", (drawPaths ? "true" : "false"));
            xmlSerializer.attribute("", "drawPen", (drawPen ? "true" : "false"));

            Integer i;
            i = 0;

            // File ids "0", "1", "2", … are given to every actor in a full pass before any actor
            // is serialized, so the ids match list positions when the data is written.
            while (i<actorAnim.size()) {
                ActorPanel p = actorAnim.get(i);
                p.setFileId(i.toString());
                i++;
            }

            for (i=0; i<actorAnim.size(); i++)
            {
                ActorPanel p = actorAnim.get(i);
                p.serializeToXML(xmlSerializer);
            }

            drawTool.serializeToXML(xmlSerializer);

            xmlSerializer.endTag("", "play");
            xmlSerializer.endDocument();

            String xmlstring = writer.toString();

            ctx.deleteFile(fileName);
            try (FileOutputStream fos = ctx.openFileOutput(fileName, Activity.MODE_PRIVATE)) {
                fos.write(xmlstring.getBytes());
            }

        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        } finally {
            // Frames resume whether or not the write succeeded.
            saving_xml = false;
        }
        return true;
    }

    /**
     * Seconds of frame-clock time a touch must be held before onDrawFrame opens the context menu;
     * tapHoldStart is measured on the same clock.
     */
    private final float tapHoldTime = 1.00f;
    public boolean tapHold;
    public float tapHoldStart;

    /**
     * Field initializers run before the constructor body, so each handler receives this renderer
     * before the constructor has set ctx, the lists or the database.
     */
    public final TouchHandler thActorTab = new TH_ActorTab(this);

    public final TouchHandler thDrawHandler = new TH_DrawHandler(this);
    public final TouchHandler thDemoHandler = new TH_DemoHandler(this);

    public final TouchHandler thRinkSurface = new TH_RinkSurface(this);
    public final TouchHandler thRinkSurfaceOuter = new TH_RinkSurfaceOuter(this);
    public final TouchHandler thRinkActor = new TH_RinkActor(this);
    public final TouchHandler thMagneticRinkActor = new TH_MagneticRinkActor(this);
    public final TouchHandler thActorList = new TH_ActorList(this);
    public final TouchHandler thActorListActor = new TH_ActorListActor(this);

    // UI panel handlers
    public final TH_DrawButton thDrawButton = new TH_DrawButton(this);
    public final TouchHandler thDrawToolTab = new TH_DrawToolTab(this);
    public final TouchHandler thDrawToolExt = new TH_DrawToolPanel(this);
    public final TouchHandler thRecPlayTab = new TH_PlayRecordTab(this);
    public final TouchHandler thRecPlayTabExt = new TH_PlayRecordPanel(this);
    public final TouchHandler thTimeSlider = new TH_TimeSlider(this);
    public final TouchHandler thRecordButton = new TH_RecordButton(this);
    public final TouchHandler thPlayButton = new TH_PlayButton(this);

    // tool implementation
    public final TouchHandler thToolTab = new TH_ToolTab(this);
    /**
     * Concrete types are kept because initTools and readXML call highlightButton on the tool
     * button handler.
     */
    public final TH_ToolButton thToolButton = new TH_ToolButton(this);
    public final TH_ToolList thToolList = new TH_ToolList(this);

    // draw functionality
    public boolean drawPen = true;
}
