/*
 * Hands drags on this panel to rinkRender.rinkDrag, as TH_RinkSurface does, but ignores taps; a
 * touch start only cancels a pending hold.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_RinkSurfaceOuter extends TouchHandler {
    private RinkRender rinkRender;

    public TH_RinkSurfaceOuter(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        return false;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public boolean onDrag(Panel panel, TouchInfo touch) {
        // Unlike TH_RinkSurface, tapHold is not cleared here; onTouchStart has already cleared it.
        return rinkRender.rinkDrag(panel, touch, touches);
    }

    @Override
    public boolean onDragStop(Panel panel, TouchInfo touch) {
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
        rinkRender.tapHold = false;
    }
}
