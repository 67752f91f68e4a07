/*
 * Shows a marker panel under each finger during a drag. The touch index from tcDemo picks an entry
 * in demoPanels, which follows the touch in view coordinates and is hidden again on release.
 * onTouchStart does nothing.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_DemoHandler extends TouchHandler {
    private RinkRender rinkRender;

    public TH_DemoHandler(RinkRender render) {
        rinkRender = render;
    }

    @Override
    public boolean draggable(Panel p, TouchInfo ti) {
        return true;
    }

    @Override
    public boolean onDrag(Panel p, TouchInfo ti) {
        // The index goes straight into demoPanels, so that list needs an entry for every index
        // tcDemo can return.
        int panelId = rinkRender.tcDemo.getTouchIndex(ti);
        rinkRender.demoPanels.get(panelId).moveTo(ti.viewX, ti.viewY);
        rinkRender.demoPanels.get(panelId).setVisibility(true);
        return true;
    }

    @Override
    public boolean onDragStart(Panel p, TouchInfo ti) {
        return true;
    }

    @Override
    public boolean onDragStop(Panel p, TouchInfo ti) {
        int panelId = rinkRender.tcDemo.getTouchIndex(ti);
        // Hides the marker that belongs to this touch; the drag stop itself reports false.
        rinkRender.demoPanels.get(panelId).setVisibility(false);
        return false;
    }

    @Override
    public boolean onTap(Panel p, TouchInfo ti) {
        return false;
    }

    @Override
    public void onTouchStart(Panel p, TouchInfo ti) {

    }

    @Override
    public boolean touchable(Panel p, TouchInfo ti) {
        return true;
    }
}
