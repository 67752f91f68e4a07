/*
 * Turns drags on the rink into strokes of drawTool while drawMode is on. Every query returns
 * drawMode or depends on it, so the handler declines touches when drawing is off. Only touch index
 * 0 draws. Its first drag event starts a stroke, each event adds the last view point, and the drag
 * stop adds a final point and ends the stroke.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.HockeyApp2;
import com.valsatia.hockeyapp.core.XYZ;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_DrawHandler extends TouchHandler {
    private RinkRender rinkRender;

    public TH_DrawHandler(RinkRender render) {
        rinkRender = render;
    }

    public boolean draggable(Panel p, TouchInfo ti) {
        return rinkRender.drawMode;
    }

    public boolean onDrag(Panel p, TouchInfo ti) {
        if (rinkRender.drawMode) {
            // The first drawing drag sets drawPen and highlights the pen-lines tool button,
            // clearing the other highlights.
            if (!rinkRender.drawPen) {
                rinkRender.drawPen = true;
                rinkRender.thToolButton.highlightButton(rinkRender.toolPenLinesButton, true);
            }

            // use the first touch as the only point to draw with
            if (ti.touchIndex != 0) {
                return true;
            } else {
                if (!rinkRender.drawTool.isDrawing())
                    rinkRender.drawTool.startDraw();
                // Points are taken from the last view position at z = 0, and each one clears
                // HockeyApp2.saveState.
                rinkRender.drawTool.draw(new XYZ(ti.lastViewX, ti.lastViewY, 0));
                HockeyApp2.saveState = false;
                return true;
            }
        }
        return false;
    }

    public boolean onDragStart(Panel p, TouchInfo ti) {
        return rinkRender.drawMode;
    }

    public boolean onDragStop(Panel p, TouchInfo ti) {
        if (!rinkRender.drawMode)
            return false;

        if (ti.touchIndex == 0) {
            // The final point is added before ending. The isDrawing check skips endDraw when no
            // stroke was started.
            rinkRender.drawTool.draw(new XYZ(ti.lastViewX, ti.lastViewY, 0));
            if (rinkRender.drawTool.isDrawing())
                rinkRender.drawTool.endDraw();
        }
        return true;
    }

    public boolean onTap(Panel p, TouchInfo ti) {
        return rinkRender.drawMode;
    }

    public boolean touchable(Panel p, TouchInfo ti) {
        return rinkRender.drawMode;
    }

    public void onTouchStart(Panel p, TouchInfo ti) {
    }
}
