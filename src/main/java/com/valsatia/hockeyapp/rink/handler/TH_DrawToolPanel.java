/*
 * Forwards drags on the draw tool panel to the draw tool tab. The first drag event cancels this
 * drag and binds the same touch on tcUI to drawToolTab with thDrawToolTab, so the toolbar moves
 * instead of the panel. Taps are not consumed.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_DrawToolPanel extends TouchHandler {
    private RinkRender rinkRender;

    public TH_DrawToolPanel(RinkRender render) {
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

        ti.handler.second.cancelDrag(p, ti);
        // The touch index is translated through tcUI.getTouchIndex, unlike TH_DrawButton, which
        // passes ti.touchIndex directly.
        rinkRender.tcUI.addActiveHandler(rinkRender.tcUI.getTouchIndex(ti), rinkRender.drawToolTab, rinkRender.thDrawToolTab);

        return true;
    }

    public boolean onDragStop(Panel p, TouchInfo ti) {
        // Clears the active flag that TH_DrawToolTab.onDrag sets.
        rinkRender.drawToolTab.setActive(false);
        return true;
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
