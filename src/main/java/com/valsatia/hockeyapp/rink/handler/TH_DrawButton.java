/*
 * Handles taps on the drawing toolbar. Colour buttons set drawTool's line colour, turn on drawMode
 * and highlight the pressed button. Undo, erase and the dash toggle act on drawTool directly. A
 * highlight is written into the RGBA returned by getTint: r, g and b at 1 is plain, and blue
 * lowered to 0.6 marks a selection. Any drag that starts on a button is handed over to the draw
 * tool tab.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.core.RGBA;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

import java.util.ArrayList;

public class TH_DrawButton extends TouchHandler {
    /**
     * Pen colours use 0.7 for their active channels, and all are fully opaque.
     */
    RGBA cDrawBlack = new RGBA(0, 0, 0, 1);
    RGBA cDrawBlue = new RGBA(0, 0, .7f, 1);
    RGBA cDrawGreen = new RGBA(0, .7f, 0, 1);
    RGBA cDrawRed = new RGBA(.7f, 0, 0, 1);
    RGBA cDrawYellow = new RGBA(.7f, .7f, 0, 1);
    /**
     * Filled on the first tap and used only by clearHighlights to reset every listed button.
     */
    ArrayList<Panel> buttonList = new ArrayList<Panel>();

    private RinkRender rink;

    public TH_DrawButton(RinkRender rink) {
        this.rink = rink;
    }

    /**
     * Sets r, g and b of the panel's tint to 1 and leaves alpha unchanged.
     */
    void clearHighlight(Panel p) {
        RGBA tmpColor = p.getTint();
        tmpColor.g = 1f;
        tmpColor.b = 1f;
        tmpColor.r = 1f;
    }

    public void clearHighlights() {
        for (int idx = 0; idx < buttonList.size(); idx++) {
            RGBA tmpColor = buttonList.get(idx).getTint();
            tmpColor.g = 1f;
            tmpColor.b = 1f;
            tmpColor.r = 1f;
        }
    }

    void highlightButton(Panel p) {
        highlightButton(p, true);
    }

    /**
     * With doClear false, other highlights are kept; the dash toggle relies on this so that its
     * highlight coexists with the selected colour.
     */
    public void highlightButton(Panel p, boolean doClear) {
        if (doClear)
            clearHighlights();

        RGBA buttonColor = p.getTint();
        buttonColor.g = 1f;
        buttonColor.r = 1f;
        buttonColor.b = .6f;
    }

    @Override
    public boolean onTap(Panel p, TouchInfo ti) {
        // Seven buttons are added on the first tap. The dash button is not among them, so
        // selecting a colour never clears the dash highlight.
        if (buttonList.size() == 0) {
            buttonList.add(rink.blackPenButton);
            buttonList.add(rink.bluePenButton);
            buttonList.add(rink.greenPenButton);
            buttonList.add(rink.redPenButton);
            buttonList.add(rink.yellowPenButton);
            buttonList.add(rink.undoPenButton);
            buttonList.add(rink.erasePenButton);
        }
        if (p == rink.blackPenButton) {
            rink.drawTool.setLineColor(cDrawBlack);
            rink.drawMode = true;
            highlightButton(p);
        } else if (p == rink.bluePenButton) {
            rink.drawTool.setLineColor(cDrawBlue);
            rink.drawMode = true;
            highlightButton(p);
        } else if (p == rink.greenPenButton) {
            rink.drawTool.setLineColor(cDrawGreen);
            rink.drawMode = true;
            highlightButton(p);
        } else if (p == rink.redPenButton) {
            rink.drawTool.setLineColor(cDrawRed);
            rink.drawMode = true;
            highlightButton(p);
        } else if (p == rink.yellowPenButton) {
            rink.drawTool.setLineColor(cDrawYellow);
            rink.drawMode = true;
            highlightButton(p);
        } else if (p == rink.undoPenButton) {
            // Undo and erase change neither drawMode nor any highlight.
            rink.drawTool.undo();
        } else if (p == rink.dashPenButton) {
            // Flips the dashed flag, then highlights or un-highlights only the dash button to
            // match its new state.
            rink.drawTool.setDashed(!rink.drawTool.isDashed());
            if (rink.drawTool.isDashed())
                highlightButton(p, false);
            else
                clearHighlight(p);
        } else if (p == rink.erasePenButton) {
            rink.drawTool.clear();
        }
        return true;
    }

    @Override
    public boolean onDragStart(Panel p, TouchInfo ti) {
        return true;
    }

    @Override
    public boolean onDrag(Panel p, TouchInfo ti) {
        // Cancels the button drag and rebinds ti.touchIndex on tcUI to drawToolTab, so that
        // dragging a button slides the toolbar.
        ti.handler.second.cancelDrag(p, ti);
        rink.tcUI.addActiveHandler(ti.touchIndex, rink.drawToolTab, rink.thDrawToolTab);
        return true;
    }

    @Override
    public boolean onDragStop(Panel p, TouchInfo ti) {
        return true;
    }

    @Override
    public boolean draggable(Panel p, TouchInfo ti) {
        return true;
    }

    @Override
    public boolean touchable(Panel p, TouchInfo ti) {
        return true;
    }

    @Override
    public void onTouchStart(Panel p, TouchInfo ti) {
        rink.tapHold = false;
    }
}
