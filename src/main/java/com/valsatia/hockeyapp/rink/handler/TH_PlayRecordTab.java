/*
 * Handles touches on the play/record tab itself. A tap sets the tab's Y from the panel's view
 * height, and a drag moves the tab one-to-one with the finger. The tab is touchable and draggable
 * only while its tint alpha is above 0.1, so a faded tab ignores touches.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_PlayRecordTab extends TouchHandler {
    private RinkRender rinkRender;

    public TH_PlayRecordTab(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        // Y is half the panel's view height above -1, plus 0.01. Example: a height of 0.4 gives -1
        // + 0.2 + 0.01 = -0.79.
        rinkRender.playRecordTab.setY(-1 + rinkRender.playRecordPanel.getViewHeight() / 2.0f + 0.01f);
        return true;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public boolean onDrag(Panel panel, TouchInfo touch) {
        // Unlike dragging through the panel, this move is neither doubled nor passed through
        // moveLimit.
        rinkRender.playRecordTab.move(touch.diffViewX, touch.diffViewY);
        return true;
    }

    @Override
    public boolean onDragStop(Panel panel, TouchInfo touch) {
        return false;
    }

    @Override
    public boolean draggable(Panel panel, TouchInfo touch) {
        return rinkRender.playRecordTab.getTint().a > 0.1f;
    }

    @Override
    public boolean touchable(Panel panel, TouchInfo touch) {
        return rinkRender.playRecordTab.getTint().a > 0.1f;
    }

    @Override
    public void onTouchStart(Panel panel, TouchInfo touch) {
        rinkRender.tapHold = false;
    }
}
