/*
 * Handles drags on an actor icon inside the actor scroll list. Once the icon is dragged right past
 * the list's width, a new ActorPanel is created on the rink at the touch point and registered with
 * actorMgr and actorAnim. The touch is then moved to the rink actor controller, so the same finger
 * goes on moving the new actor. Otherwise a leftward drag moves the whole list, a mostly vertical
 * drag scrolls it, and any other drag moves the icon. On release the icon snaps back to its
 * origin.
 */
package com.valsatia.hockeyapp.rink.handler;

import android.media.AudioManager;

import com.valsatia.hockeyapp.HockeyApp2;
import com.valsatia.hockeyapp.core.XYZ;
import com.valsatia.hockeyapp.rink.ActorPanel;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_ActorListActor extends TouchHandler {
    private final RinkRender rinkRender;

    public TH_ActorListActor(RinkRender render) {
        rinkRender = render;
    }

    public boolean onTap(Panel p, TouchInfo ti) {
        return false;
    }

    @Override
    public boolean onDragStart(Panel p, TouchInfo ti) {
        return true;
    }

    public boolean onDrag(Panel p, TouchInfo ti) {

        // Don't respond to multiple touches for dragging
        if (p.getParent() == rinkRender.actorScroll && (getNumTouches() <= 1 || ti.touchIndex == 0)) {
            // Spawn threshold: the icon's x exceeds the list's width span (maxBound.x minus
            // minBound.x).
            if (p.getX() > rinkRender.actorList.maxBound.x - rinkRender.actorList.minBound.x) {
                // Marks the icon's drag as discarded so it no longer drives this gesture.
                ti.handler.second.setDiscarded(true);
                ActorPanel newActor = new ActorPanel("actor", p.getName());
                ActorPanel actor = (ActorPanel)p;
                // Projects the touch onto the plane with normal (0,0,1) through the origin, which
                // is the z = 0 rink surface.
                XYZ newPos = rinkRender.rinkCam.getPlaneIntersect(new XYZ(0, 0, 1), new XYZ(0, 0, 0),
                        ti.mouseX, ti.mouseY);
                newActor.setTexture(p.getTexture());
                // New actors get a fixed uniform scale of 0.065, whatever the icon's scale is.
                newActor.setScale(new XYZ(0.065f, 0.065f, 0.065f));
                newActor.setMagnetic(actor.isMagnetic());
                newActor.moveTo(newPos);
                rinkRender.placing = true;
                rinkRender.actorMgr.addPanel(newActor);

                // The touch index is translated through tcUI.getTouchIndex before it is registered
                // on tcActor. The handler is the magnetic one only when the source icon is
                // magnetic.
                rinkRender.tcActor.addActiveHandler(rinkRender.tcUI.getTouchIndex(ti),
                        newActor, actor.isMagnetic() ? rinkRender.thMagneticRinkActor : rinkRender.thRinkActor);
                rinkRender.actorAnim.add(newActor);

                //if recording then move the target to the new panel
                if (rinkRender.recording) {
                    // While recording, yellowTarget is detached from whichever actor holds it and
                    // attached to the new one. Nothing moves when it has no parent.
                    ActorPanel ap = (ActorPanel) rinkRender.yellowTarget.getParent();
                    if (ap != null) {
                        ap.removePanel(rinkRender.yellowTarget);
                        newActor.addPanel(rinkRender.yellowTarget);
                    }
                }

                HockeyApp2.saveState = false;

                rinkRender.am.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
            // These checks also run in the same call right after a spawn. A leftward travel of
            // more than 0.01 view units hands the touch to dragging the whole list.
            if (p.getParent() == rinkRender.actorScroll && ti.startViewX - ti.viewX >.01f) {
                //if drag left, then drag list
                ti.handler.second.cancelDrag(p, ti);
                // Rebinds on tcActor, whereas the scroll handoff in TH_ActorList rebinds on tcUI.
                rinkRender.tcActor.addActiveHandler(rinkRender.tcUI.getTouchIndex(ti), rinkRender.actorList, rinkRender.thActorList);
            } else if (Math.abs(ti.startViewY - ti.viewY) > .04 &&
                    Math.abs(ti.startViewX - ti.viewX) < .03f) {
                //if drag away from icon and up or down transfer drag to scroll
                ti.handler.second.cancelDrag(p, ti);
                rinkRender.tcActor.addActiveHandler(rinkRender.tcUI.getTouchIndex(ti), rinkRender.actorScroll, rinkRender.thActorList);
            } else {
                //else move the icon
                p.move(ti.diffViewX, ti.diffViewY);
            }
        }

        return true;
    }

    public boolean onDragStop(Panel p, TouchInfo ti) {
        // Releasing always returns the icon to its origin slot in the list.
        p.moveTo(p.getOrigin());
        return true;
    }

    public boolean draggable(Panel p, TouchInfo ti) {
        return true;
    }

    public boolean touchable(Panel p, TouchInfo ti) {
        // Delegates to draggable, which always returns true.
        return draggable(p, ti);
    }

    public void onTouchStart(Panel p, TouchInfo ti) {
        rinkRender.tapHold = false;
    }
}
