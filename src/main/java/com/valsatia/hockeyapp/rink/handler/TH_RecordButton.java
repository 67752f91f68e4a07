/*
 * Toggles recording when the record button is tapped. A tap detaches the yellow target, stops
 * playback and saves its position in lastPlayTime, copies the play timer's position into recTimer,
 * then flips recording and the button texture. Turning recording on restarts recTimer paused at
 * that time, so it only advances once an actor drag unpauses it. Turning it off saves the reached
 * record time in lastPlayTime.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.ActorPanel;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_RecordButton extends TouchHandler {
    private RinkRender rinkRender;

    public TH_RecordButton(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        ActorPanel ap = (ActorPanel) rinkRender.yellowTarget.getParent();
        if (ap != null) {
            ap.removePanel(rinkRender.yellowTarget);
        }
        if (rinkRender.playing) {
            rinkRender.playing = false;
            rinkRender.lastPlayTime = rinkRender.playTimer.getTotalSeconds();
            rinkRender.playButton.setTexture(rinkRender.playButtonTex);
        }
        // Recording starts from the play timer's position, also when playback was running.
        rinkRender.recTimer.setTotalSeconds(rinkRender.playTimer.getTotalSeconds());
        rinkRender.recording = !rinkRender.recording;
        panel.setTexture((rinkRender.recording) ? rinkRender.recordButtonTexOn : rinkRender.recordButtonTex);
        if (rinkRender.recording) {
            // The time is saved before start() and written back after it, so the restart keeps the
            // position copied from playTimer.
            float startTime = rinkRender.recTimer.getTotalSeconds();
            rinkRender.recTimer.setPaused(true);
            rinkRender.recTimer.start();
            rinkRender.recTimer.setTotalSeconds(startTime);
        } else {
            rinkRender.lastPlayTime = rinkRender.recTimer.getTotalSeconds();
        }
        return true;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        // Drags are accepted here and in draggable, but onDrag does nothing with them.
        return true;
    }

    @Override
    public boolean onDrag(Panel panel, TouchInfo touch) {
        return false;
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
