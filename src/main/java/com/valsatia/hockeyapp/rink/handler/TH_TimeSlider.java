/*
 * Moves the time slider sideways by the finger's horizontal movement, and only while playback is
 * stopped. During playback, onDrag returns false and the slider stays put. A touch start cancels a
 * pending hold, and taps are ignored.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_TimeSlider extends TouchHandler {
    private RinkRender rinkRender;

    public TH_TimeSlider(RinkRender rinkRender) {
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
        if (!rinkRender.playing) {
            // Only diffViewX is applied, so the slider keeps its Y position.
            panel.move(touch.diffViewX, 0);
            return true;
        } else {
            return false;
        }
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
