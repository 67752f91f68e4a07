/*
 * Handles touches on the rink surface. While recording, a tap moves the actor carrying the yellow
 * target to the tapped point and records a frame there, so a path can be built by tapping. Drags
 * are handed to rinkRender.rinkDrag together with this handler's touches. A touch start on
 * rinkPanel begins a hold with no actor selected.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.HockeyApp2;
import com.valsatia.hockeyapp.rink.ActorPanel;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

final public class TH_RinkSurface extends TouchHandler {
    private RinkRender rinkRender;

    public TH_RinkSurface(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        if (rinkRender.recording) {
            ActorPanel ap = (ActorPanel) rinkRender.yellowTarget.getParent();
            if (ap != null) {
                // As with actor drags, a paused record timer first restarts the actor's animation
                // at lastTimeDragged.
                if (rinkRender.recTimer.isPaused()) {
                    ap.startAnim(rinkRender.lastTimeDragged);
                }
                // The raw view position is used, without the ofsView offsets that actor drags add.
                ap.moveTo(touch.viewX, touch.viewY);
                ap.recordFrame(rinkRender.recTimer.getTotalSeconds());
                rinkRender.updateActorLine(ap);
                HockeyApp2.saveState = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public boolean onDrag(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        // The result of rinkDrag decides whether the drag is consumed.
        return rinkRender.rinkDrag(panel, touch, touches);
    }

    @Override
    public boolean onDragStop(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
        return false;
    }

    @Override
    public boolean draggable(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public boolean touchable(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public void onTouchStart(Panel panel, TouchInfo touch) {
        // Only touches on rinkPanel itself start a hold, and only at a new timer reading;
        // selectedActor is cleared, so no actor is picked.
        if ((panel == rinkRender.rinkPanel) && (rinkRender.tapHoldStart != rinkRender.timer.getTotalSeconds())) {
            rinkRender.tapHold = true;
            rinkRender.selectedActor = null;
            rinkRender.showOptionsMenu = false;
            rinkRender.tapHoldStart = rinkRender.timer.getTotalSeconds();
        }
    }
}
