/*
 * Lets an actor dragged on the rink snap onto the recorded path of another actor while recording.
 * onDragStart brings the actor to the front and stamps every animated actor's line buffer with the
 * current record time. onDrag searches the envelopes of inactive actors for the point closest to
 * the finger; when one is near enough, it snaps the panel there and shows a ghost copy. onDragStop
 * clears the line buffer stamps and, if a target was kept, starts a magnet on the dragged actor
 * that is linked to it. magTarget and pTime carry the match from the last onDrag into onDragStop.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.HockeyApp2;
import com.valsatia.hockeyapp.core.Envelope;
import com.valsatia.hockeyapp.core.TimeDist;
import com.valsatia.hockeyapp.rink.ActorPanel;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_MagneticRinkActor extends TouchHandler {
    private RinkRender rinkRender;

    public TH_MagneticRinkActor(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    /**
     * Result of the latest closest-point query, overwritten for each candidate in the search loop.
     */
    TimeDist mTest;
    /**
     * Actor whose path the last onDrag snapped to, or null when it did not snap; onDragStop reads
     * it to decide whether to create a magnet.
     */
    ActorPanel magTarget;
    /**
     * Index into actorAnim of the best match, or -1 when none was found.
     */
    int pIndex = 0;
    /**
     * Envelope time of the best match, handed to recordMagnetFrame on release.
     */
    float pTime = 0.0f;

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        return false;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        // Panels held in actorScroll skip all of this and simply accept the drag.
        if (panel.getParent() != rinkRender.actorScroll) {
            ActorPanel actor = (ActorPanel) panel;
            rinkRender.actorMgr.bringToFront(actor);
            Panel pParent = rinkRender.yellowTarget.getParent();
            // The drag goes ahead only when the yellow target is on this panel or on no panel;
            // otherwise false refuses it.
            if (pParent == panel || pParent == null) {
                for (int i = 0; i < rinkRender.actorAnim.size(); i++) {
                    ActorPanel ap = rinkRender.actorAnim.get(i);
                    ap.getLineBuffer().setTimeStart(rinkRender.recTimer.getTotalSeconds());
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
            // Starting at 10 lets almost any candidate become the best match, while the snap test
            // below needs far less. Example: candidates at 0.3 and 0.05 leave minDist at 0.05 with
            // the second one chosen, and it snaps because 0.05 < 0.08.
            float minDist = 10;
            magTarget = null;
            pTime = 0;
            pIndex = -1;
            if (rinkRender.recording) {
                for (int i = 0; i < rinkRender.actorAnim.size(); i++) {
                    ActorPanel ap = rinkRender.actorAnim.get(i);
                    // Only actors that report inactive and have an envelope are searched.
                    if (!ap.isActive()) {
                        if (ap.getEnvelope() != null) {
                            mTest = ap.getEnvelope().getClosestPoint(touch.viewX + touch.ofsViewX, touch.viewY + touch.ofsViewY, 0.5f, rinkRender.recTimer.getTotalSeconds());
                            if (mTest.distance < minDist) {
                                pIndex = i;
                                pTime = mTest.time;
                                minDist = mTest.distance;
                                magTarget = ap;
                            }
                        }
                    }
                }
            }
            // Snap onto the nearest recorded path when close enough
            if (minDist < 0.08) {
                // pIndex is valid here: minDist can only fall below 0.08 if the loop found a match
                // and assigned it.
                Envelope envelope = rinkRender.actorAnim.get(pIndex).getEnvelope();
                // Channels 0 and 1 of the matched envelope, sampled at pTime, give the new
                // position.
                panel.moveTo(envelope.getValue(0, pTime), envelope.getValue(1, pTime));
                rinkRender.ghostActor.setVisibility(true);
                rinkRender.ghostActor.setTexture(rinkRender.actorAnim.get(pIndex).getTexture());
                rinkRender.ghostActor.moveTo(panel.getPosition());
            } else {
                panel.moveTo(touch.viewX + touch.ofsViewX, touch.viewY + touch.ofsViewY);
                // Clearing this matters: a match closer than 10 but not closer than 0.08 would
                // otherwise leave magTarget set, and onDragStop would create a magnet.
                magTarget = null;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDragStop(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        // Undoes the stamp set in onDragStart, for every animated actor and whether or not
        // recording is on.
        for (int i = 0; i < rinkRender.actorAnim.size(); i++) {
            ActorPanel ap = rinkRender.actorAnim.get(i);
            ap.getLineBuffer().setTimeStart(0);
        }
        if (rinkRender.recording) {
            if (magTarget != null) {
                HockeyApp2.saveState = false;
                ActorPanel ap = (ActorPanel) panel;
                // The magnet starts at the current record time and links to magTarget at the
                // matched pTime; updateActorLine then redraws this actor's line.
                ap.startMagnet(rinkRender.recTimer.getTotalSeconds());
                ap.recordMagnetFrame(rinkRender.recTimer.getTotalSeconds(), pTime, magTarget);
                rinkRender.updateActorLine(ap);
            }
        }
        rinkRender.ghostActor.setVisibility(false);
        rinkRender.placing = false;
        return false;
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
        // The guard keeps a second touch start at the same timer reading from restarting the hold;
        // a new hold selects this actor and hides the options menu.
        if (rinkRender.tapHoldStart != rinkRender.timer.getTotalSeconds()) {
            rinkRender.tapHold = true;
            rinkRender.selectedActor = (ActorPanel) panel;
            rinkRender.showOptionsMenu = false;
            rinkRender.tapHoldStart = rinkRender.timer.getTotalSeconds();
        }
    }
}
