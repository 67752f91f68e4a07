/*
 * Handles touches on the actor list and its scroll area. A tap pulls the list out to a fixed left
 * position. A drag either slides the panel or, when the drag is mostly vertical on the list
 * itself, hands the touch to the scroll panel. All shared state lives in RinkRender, and
 * onTouchStart clears its tapHold flag.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_ActorList extends TouchHandler {
    private RinkRender rinkRender;

    public TH_ActorList(RinkRender render) {
        rinkRender = render;
    }

    public boolean onTap(Panel p, TouchInfo ti) {
        // Target x is the negative view aspect minus a quarter of the list width, plus 0.01; for
        // example, aspect 1.5 and width 0.8 give -1.5 - 0.2 + 0.01 = -1.69. The list is only moved
        // when it sits further left than this, so a tap reveals it but never pushes it back.
        float move = -rinkRender.rinkCam.getViewAspect() - rinkRender.actorList.getViewWidth() / 4f + 0.01f;
        if (rinkRender.actorList.getX() < move)
            rinkRender.actorList.setX(move);
        return false;
    }

    @Override
    public boolean onDragStart(Panel p, TouchInfo ti) {
        return true;
    }

    public boolean onDrag(Panel p, TouchInfo ti) {

        // While several fingers are down, only touch index 0 drives the drag; the others return
        // false.
        if (getNumTouches() > 1 && ti.touchIndex != 0) {
            System.out.println(getNumTouches());
            return false;
        }

        // Counts as a scroll gesture when the touch has travelled more than 0.05 vertically and
        // less than 0.05 horizontally since it started.
        if (p == rinkRender.actorList &&
                Math.abs(ti.startViewY - ti.viewY) > .05 &&
                Math.abs(ti.startViewX - ti.viewX) < .05) {

            // The current drag is cancelled first, then the same touch index is rebound to
            // actorScroll, so later events scroll the list instead of moving this panel.
            ti.handler.second.cancelDrag(p, ti);
            rinkRender.tcUI.addActiveHandler(ti.touchIndex, rinkRender.actorScroll, rinkRender.thActorList);

        } else {
            // Moves by 1.5 times the per-event delta, and moveLimit then clamps the panel to its
            // bounds.
            p.move(ti.diffViewX * 1.5f, ti.diffViewY * 1.5f);
            p.moveLimit();

        }

        return true;
    }

    public boolean onDragStop(Panel p, TouchInfo ti) {
        return false;
    }

    public boolean draggable(Panel p, TouchInfo ti) {
        return true;
    }

    public boolean touchable(Panel p, TouchInfo ti) {
        return true;
    }

    public void onTouchStart(Panel p, TouchInfo ti) {
        rinkRender.tapHold = false;
    }
}
