/*
 * Handles touches on rink actors. While recording, a tap moves the yellow target onto an actor or
 * off it. A drag moves the actor and records frames of its path against recTimer, and a drag stop
 * ends recording for that actor. recTimer stays paused between drags: onDragStart saves
 * lastTimeDragged and onDrag unpauses the timer. recordCounter tracks concurrent drags, so the
 * timer pauses and rewinds to lastTimeDragged only when the last one ends. The placing flag
 * switches onDragStop to recording a single frame.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.HockeyApp2;
import com.valsatia.hockeyapp.core.XYZ;
import com.valsatia.hockeyapp.rink.ActorPanel;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_RinkActor extends TouchHandler {
    private RinkRender rinkRender;

    public TH_RinkActor(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        // Only taps made with at most one touch do anything.
        if (getNumTouches() <= 1) {
            // A tap more than 0.5 s after the touch began counts as a hold and is consumed without
            // moving the target. Example: a hold that started at 3.0 and is read at 3.7 is
            // consumed.
            if (rinkRender.timer.getTotalSeconds() - rinkRender.tapHoldStart > 0.5) {
                return true;
            } else {
                if (rinkRender.recording) {
                    // Toggle the yellow target marker onto the tapped actor
                    Panel pParent = rinkRender.yellowTarget.getParent();
                    if (pParent != null) {
                        pParent.removePanel(rinkRender.yellowTarget);
                    }
                    // Tapping the actor that already has the target only removes it; tapping
                    // another actor moves the target there, at that actor's origin.
                    if (pParent != panel) {
                        rinkRender.yellowTarget.setPosition(new XYZ(0, 0, 0));
                        panel.addPanel(rinkRender.yellowTarget);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        // Actors still held in actorScroll are dragged freely, with no recording.
        if (panel.getParent() != rinkRender.actorScroll) {
            ActorPanel pParent = (ActorPanel) rinkRender.yellowTarget.getParent();
            if (pParent == panel || pParent == null) {
                ActorPanel ap = (ActorPanel) panel;
                rinkRender.actorMgr.bringToFront(ap);
                if ((rinkRender.recording) && (!rinkRender.placing)) {
                    HockeyApp2.saveState = false;
                    // The timer is restarted while staying paused at the same time, and that time
                    // becomes lastTimeDragged, the point this drag records from.
                    if (rinkRender.recTimer.isPaused()) {
                        rinkRender.lastTimeDragged = rinkRender.recTimer.getTotalSeconds();
                        rinkRender.recTimer.start();
                        rinkRender.recTimer.setTotalSeconds(rinkRender.lastTimeDragged);
                        rinkRender.recTimer.setPaused(true);
                    }
                    ap.startAnim(rinkRender.recTimer.getTotalSeconds());
                    // Counts concurrent recording drags; the timer only pauses again when the last
                    // one ends. Only recordable actors count, as only they are counted off on release.
                    if (ap.isRecordable()) rinkRender.recordCounter++;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onDrag(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        Panel pParent = rinkRender.yellowTarget.getParent();
        if (pParent == panel || pParent == null) {
            // The touch offset is added so the actor keeps its grip point instead of jumping under
            // the finger.
            panel.moveTo(touch.viewX + touch.ofsViewX, touch.viewY + touch.ofsViewY);
            ActorPanel ap = (ActorPanel) panel;
            if (ap.isRecordable()) {
                if ((rinkRender.recording) && (!rinkRender.placing)) {
                    HockeyApp2.saveState = false;
                    if (rinkRender.recTimer.isPaused()) {
                        // While the timer is still paused, the animation restarts at
                        // lastTimeDragged on every drag event.
                        ap.startAnim(rinkRender.lastTimeDragged);
                        // With no target attached, the first drag event starts the timer; with the
                        // target on this actor it stays paused, so frames keep the same time.
                        if (pParent == null) {
                            rinkRender.recTimer.setPaused(false);
                        }
                    }
                    ap.recordFrame(rinkRender.recTimer.getTotalSeconds());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDragStop(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        ActorPanel ap = (ActorPanel) panel;
        if ((rinkRender.recording) && (!rinkRender.placing) && (ap.isRecordable())) {
            HockeyApp2.saveState = false;
            rinkRender.recordCounter--;
            // The clamp keeps extra drag stops from driving the count below zero.
            if (rinkRender.recordCounter < 0) rinkRender.recordCounter = 0;
            if (rinkRender.recordCounter == 0) {
                rinkRender.recTimer.setPaused(true);
                // After the last concurrent drag, the timer returns to the time that drag began.
                rinkRender.recTimer.setTotalSeconds(rinkRender.lastTimeDragged);
            }
            ap.setActive(false);
            rinkRender.updateActorLine(ap);
        } else if ((rinkRender.recording) && (rinkRender.placing) && (ap.isRecordable())) {
            HockeyApp2.saveState = false;
            // In placing mode, a single frame at lastTimeDragged records the actor's position, and
            // placing is then cleared.
            ap.startAnim(rinkRender.lastTimeDragged);
            ap.recordFrame(rinkRender.lastTimeDragged);
            rinkRender.placing = false;
        } else {
            rinkRender.placing = false;
        }
        return true;
    }

    @Override
    public boolean draggable(Panel panel, TouchInfo touch) {
        // While recording, any actor can be dragged; otherwise only one whose total seconds are 0.
        return (rinkRender.recording) || ((ActorPanel) panel).getTotalSeconds() == 0;
    }

    @Override
    public boolean touchable(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public void onTouchStart(Panel panel, TouchInfo touch) {
        // A touch start at a new timer reading begins a hold on this actor and hides the options
        // menu.
        if (rinkRender.tapHoldStart != rinkRender.timer.getTotalSeconds()) {
            rinkRender.tapHold = true;
            rinkRender.selectedActor = (ActorPanel) panel;
            rinkRender.showOptionsMenu = false;
            rinkRender.tapHoldStart = rinkRender.timer.getTotalSeconds();
        }
    }
}
