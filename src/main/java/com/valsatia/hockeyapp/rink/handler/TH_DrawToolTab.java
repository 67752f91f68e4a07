/*
 * Handles the tab that slides the drawing toolbar. A tap places the tab at a fixed y near the top.
 * A drag marks it active and moves it at 4 times the finger delta, clamped by moveLimit. Touches
 * and drags are accepted only while the tab's tint alpha is above 0.1.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_DrawToolTab extends TouchHandler {
    private RinkRender rinkRender;

    public TH_DrawToolTab(RinkRender render) {
        rinkRender = render;
    }

    public boolean onTap(Panel p, TouchInfo ti) {
        // y is 1 minus half the panel height minus 0.01; for example, a panel height of 0.4 gives
        // 1 - 0.2 - 0.01 = 0.79.
        rinkRender.drawToolTab.setY(1 - rinkRender.drawToolPanel.getViewHeight() / 2f - 0.01f);
        return true;
    }

    @Override
    public boolean onDragStart(Panel p, TouchInfo ti) {
        return true;
    }

    public boolean onDrag(Panel p, TouchInfo ti) {
        rinkRender.drawToolTab.setActive(true);
        // Uses a 4x multiplier, compared with 1.5x for the actor list, before clamping with
        // moveLimit.
        rinkRender.drawToolTab.move(ti.diffViewX * 4, ti.diffViewY * 4);
        rinkRender.drawToolTab.moveLimit();
        return true;
    }

    public boolean onDragStop(Panel p, TouchInfo ti) {
        return true;
    }

    public boolean draggable(Panel p, TouchInfo ti) {
        // An alpha of 0.1 or less makes the tab ignore both drags and touches.
        return rinkRender.drawToolTab.getTint().a > 0.1f;
    }

    public boolean touchable(Panel p, TouchInfo ti) {
        return rinkRender.drawToolTab.getTint().a > 0.1f;
    }

    public void onTouchStart(Panel p, TouchInfo ti) {
        rinkRender.tapHold = false;
    }
}
