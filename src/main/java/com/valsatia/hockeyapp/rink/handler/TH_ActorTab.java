/*
 * Handles the tab that opens the actor list. A tap snaps the list to the same revealed x that
 * TH_ActorList computes. A drag slides the list at 1.5 times finger speed, clamped by moveLimit,
 * and the list is marked active only between drag start and stop. Touches are accepted only while
 * the tab's tint alpha is above 0.1.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_ActorTab extends TouchHandler {
    private RinkRender rinkRender;

    public TH_ActorTab(RinkRender render) {
        rinkRender = render;
    }

    public boolean onTap(Panel p, TouchInfo ti) {
        // Unlike TH_ActorList.onTap, this sets x unconditionally, so it can also move an
        // over-extended list back.
        rinkRender.actorList.setX(-rinkRender.rinkCam.getViewAspect() - rinkRender.actorList.getViewWidth() / 4f + 0.01f);
        return true;
    }

    @Override
    public boolean onDragStart(Panel p, TouchInfo ti) {
        rinkRender.actorList.setActive(true);
        return true;
    }

    public boolean onDrag(Panel p, TouchInfo ti) {
        rinkRender.actorList.move(ti.diffViewX * 1.5f, ti.diffViewY * 1.5f);
        rinkRender.actorList.moveLimit();
        return true;
    }

    public boolean onDragStop(Panel p, TouchInfo ti) {
        rinkRender.actorList.setActive(false);
        return false;
    }

    public boolean draggable(Panel p, TouchInfo ti) {
        // An alpha of 0.1 or less makes the tab ignore both drags and touches.
        return rinkRender.actorTab.getTint().a >0.1f;
    }

    public boolean touchable(Panel p, TouchInfo ti) {
        return rinkRender.actorTab.getTint().a > 0.1f;
    }

    public void onTouchStart(Panel p, TouchInfo ti) {
        rinkRender.tapHold = false;
    }
}
