/*
 * Toggles playback when the play button is tapped. A tap first detaches the yellow target. If
 * recording is on, it stops it: recTimer is paused, the record button texture is reset and
 * playback resumes from lastTimeDragged. It then flips playing. Starting playback restarts
 * playTimer from 0 once it has reached overallTime, or from lastPlayTime otherwise; stopping it
 * saves the reached time in lastPlayTime. The button is never draggable.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.ActorPanel;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_PlayButton extends TouchHandler {
    private RinkRender rinkRender;

    public TH_PlayButton(RinkRender rinkRender) {
        this.rinkRender = rinkRender;
    }

    @Override
    public boolean onTap(Panel panel, TouchInfo touch) {
        // The yellow target's parent is cast to ActorPanel, so it is expected to sit only on
        // actors or on nothing.
        ActorPanel ap = (ActorPanel) rinkRender.yellowTarget.getParent();
        if (ap != null) {
            ap.removePanel(rinkRender.yellowTarget);
        }
        if (rinkRender.recording) {
            rinkRender.recording = false;
            rinkRender.recTimer.setPaused(true);
            rinkRender.recordButton.setTexture(rinkRender.recordButtonTex);
            rinkRender.playTimer.start();
            // After a recording, playback picks up at the time the last actor drag began.
            rinkRender.lastPlayTime = rinkRender.lastTimeDragged;
        }
        rinkRender.playing = !rinkRender.playing;
        panel.setTexture((rinkRender.playing) ? rinkRender.playButtonTexOn : rinkRender.playButtonTex);
        // playTimer is read before it is restarted. Example: with overallTime 12, a timer at 12.0
        // restarts playback from 0, while a timer at 5 resumes from lastPlayTime.
        if ((rinkRender.playing) && (rinkRender.playTimer.getTotalSeconds() >= rinkRender.overallTime)) {
            rinkRender.playTimer.start();
            rinkRender.lastPlayTime = 0;
        } else if (rinkRender.playing) {
            rinkRender.playTimer.start();
            rinkRender.playTimer.setTotalSeconds(rinkRender.lastPlayTime);
        } else {
            rinkRender.lastPlayTime = rinkRender.playTimer.getTotalSeconds();
        }
        return true;
    }

    @Override
    public boolean onDragStart(Panel panel, TouchInfo touch) {
        return false;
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
        return false;
    }

    @Override
    public boolean touchable(Panel panel, TouchInfo touch) {
        return true;
    }

    @Override
    public void onTouchStart(Panel panel, TouchInfo touch) {
        // Any touch on the button cancels a pending tap-and-hold.
        rinkRender.tapHold = false;
    }
}
