/*
 * Moves the play/record tab when its panel is dragged. While the drag lasts, the tab is marked
 * active, moved by twice the finger's movement and then held inside its limits by moveLimit. It is
 * marked inactive again when the drag stops. Taps and drag starts are consumed with no other
 * effect.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_PlayRecordPanel extends TouchHandler {
    private RinkRender rinkRender;

    public TH_PlayRecordPanel(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public boolean onDrag(Panel panel, TouchInfo touch) {
        rinkRender.playRecordTab.setActive(true);
        // The movement is doubled: a finger move of 0.05 moves the tab 0.1 before moveLimit clamps
        // it.
        rinkRender.playRecordTab.move(touch.diffViewX * 2.0f, touch.diffViewY * 2.0f);
        rinkRender.playRecordTab.moveLimit();
        return true;
    }

    @Override
    public boolean onDragStop(Panel panel, TouchInfo touch) {
        rinkRender.playRecordTab.setActive(false);
        return true;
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
        rinkRender.tapHold = false;
    }
}
