/*
 * Turns raw multi-touch events into calls on registered handlers, each paired with a panel or with
 * null. On press, a new `TouchInfo` is created and handlers are tried from the most recently added
 * down; the first one that takes the touch stops the search. On move, every changed pointer's
 * screen and plane coordinates are updated and its drag handler is called. On release, the drag is
 * stopped, a tap is reported for short movement, and the touch is dropped. The `touches` list is
 * kept aligned with pointer indices, so position i corresponds to pointer i.
 */
package com.valsatia.hockeyapp.ui;

import android.util.Pair;
import android.view.MotionEvent;

import com.valsatia.hockeyapp.core.XYZ;

import java.util.ArrayList;

public class TouchController {
	private PanelMgr pMgr=null;
	private String name=null;
	private static final boolean verboseMode = false;
	
	/**
	 * Indexed by pointer index: presses insert at that index and releases remove from it.
	 */
	private ArrayList<TouchInfo> touches = new ArrayList<TouchInfo>();
	/**
	 * Later entries take priority on touch down, because the walk goes from the end of the list.
	 */
	private ArrayList<Pair<Panel, TouchHandler>> t_handler = new ArrayList<Pair<Panel, TouchHandler>>();
	
	public TouchController(PanelMgr pMgr_in, String name_in) {
		pMgr = pMgr_in;
		name = name_in;
	}
	
	public int getTouchIndex(TouchInfo ti) {
		return touches.indexOf(ti);
	}
	/**
	 * If the handler refuses the drag, the touch is detached from it but ti.handler still points
	 * at the pair.
	 */
	public void addActiveHandler(int touchIndex,Panel newp, TouchHandler newth) {
		TouchInfo ti = touches.get(touchIndex);
		// A pair already registered for this panel and handler is reused, so the list does not grow.
		ti.handler = null;
		for(Pair<Panel, TouchHandler> pth : t_handler)
			if(pth.first == newp && pth.second == newth) ti.handler = pth;
		if(ti.handler == null) ti.handler = addHandler(newp, newth); 
		newth.addTouch(ti);
		if(newth.onDragStart(newp, ti))
		{
			newp.setActive(true);
		} else {
			ti.handler.second.removeTouch(ti);
		}	
	}
	public Pair<Panel,TouchHandler> addHandler(Panel p_in, TouchHandler th_in) {
		Pair<Panel, TouchHandler> pth = new Pair<Panel, TouchHandler>(p_in, th_in);
		t_handler.add(pth);
		return pth;
	}
	
	public boolean onTouchEvent(MotionEvent event, boolean skipHandler) {
		// Pointer index of the pointer that went down or up; for moves every pointer is read
		// separately below.
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		TouchInfo ti;
		int pointerAction = event.getActionMasked();
		boolean handled = false;
		float touchX = event.getX(pointerIndex), touchY = event.getY(pointerIndex);
		Pair<Panel, TouchHandler> ph;
	    XYZ current_touch, last_touch;
		if((pointerAction == MotionEvent.ACTION_POINTER_DOWN) || (pointerAction == MotionEvent.ACTION_DOWN)) {
			ti = new TouchInfo();
			ti.handler = null;
			ti.startMouseX = touchX; ti.lastMouseX = touchX; ti.mouseX = touchX;
			ti.startMouseY = touchY; ti.lastMouseY = touchY; ti.mouseY = touchY;
			ti.diffMouseX=0.0f; ti.diffMouseY=0.0f;
			// Screen coordinates are converted to view-plane coordinates through the camera;
			// `getCamera` must not return null here.
			current_touch = pMgr.getCamera().getPlaneIntersect(new XYZ(0.0f,0.0f,1.0f),new XYZ(0.0f,0.0f,0.0f), ti.mouseX, ti.mouseY);
			ti.startViewX = current_touch.x; ti.viewX = current_touch.x; ti.lastViewX = current_touch.x; 
			ti.startViewY = current_touch.y; ti.viewY  = current_touch.y; ti.lastViewY = current_touch.y; 
			ti.diffViewX =0.0f; ti.diffViewY=0.0f;
			touches.add(pointerIndex, ti);
			Panel p;
			TouchHandler th;
			boolean bubble = true;
			// walk handlers from the most recently added one down
			for(int i=t_handler.size()-1;i>=0;i--)
			{
				ph = t_handler.get(i);				
				p = ph.first;
				th = ph.second;
				
				if( (p == null) || p.touchAt(current_touch))
				{
					// Once a handler has taken the touch, `bubble` is false and older handlers are
					// skipped, although their `touchable` is still evaluated.
					if(th.touchable(p,ti) && bubble)
					{				
						// With `skipHandler`, handlers still run their checks and callbacks, but
						// the touch is not attached to any handler and the event reports
						// unhandled.
						if(skipHandler)
						{
							ph=null;
						}
						ti.handler = ph;
						if(!skipHandler)
						{
							th.addTouch(ti);
						}
						
						if((p != null) && !skipHandler)
						{
							// Records how far the panel's position is from the grab point, so a
							// drag can keep that same offset.
							ti.ofsViewX = p.getPosition().x-ti.viewX;
							ti.ofsViewY = p.getPosition().y-ti.viewY;
							p.setActive(true);
							p.moveLimit();
						} else {
							ti.ofsViewY=0.0f;
							ti.ofsViewX=0.0f;
						}
						th.setDiscarded(false);
						if(th.draggable(p,ti))
						{
							if(th.onDragStart(p,ti))
							{
								bubble = false;
							} else {
								//did not want drags
								if(ti.handler != null) {
									ti.handler.second.removeTouch(ti);
									// keep it still active if more touches associated, else deactivate
									if((p != null) && (th.getNumTouches() == 0)) p.setActive(false);
								}
							}
						} else {
							// A touchable but non-draggable handler still claims the touch and
							// stops the search.
							if(p != null) p.setActive(true);
							bubble = false;

						}
						
						if(th.touchable(p,ti) && !skipHandler) th.onTouchStart(p,ti);

						if(skipHandler) handled=false;
						else handled = true;	
						
					}
				}
			}
		} else if((pointerAction == MotionEvent.ACTION_UP) || (pointerAction == MotionEvent.ACTION_POINTER_UP)) {
			if(touches.size() <= pointerIndex) {
				System.out.println("Error: attempting to release touch that doesn't exist?");
				handled=false;
			} else {
				ti = touches.get(pointerIndex);
				if(ti.handler != null) {
					Panel p = ti.handler.first;
					TouchHandler th = ti.handler.second;
					if(!th.isDiscarded()) 
					{
						th.onDragStop(p, ti);
						// The touch counts as a tap when the finger ends less than 4 pixels from
						// its start on both axes; for example, a move of 3 px across and 2 px down
						// is a tap. `onDragStop` runs before `onTap`.
						if((Math.abs(ti.mouseX - ti.startMouseX) < 4.0f) && (Math.abs(ti.mouseY - ti.startMouseY) < 4.0f)) {
							th.onTap(p, ti);
						}
					}
					ti.handler.second.removeTouch(ti);
					// only turn off if last active touch
					if((p != null) && (th.getNumTouches() == 0)) p.setActive(false);
					handled = true;
				}
	
				// Removing at the pointer index shifts later touches down, matching the pointer
				// renumbering after a release.
				touches.remove(pointerIndex);
			}
		} else if(pointerAction == MotionEvent.ACTION_MOVE) {
			for(int i=0;i<touches.size();i++){
				ti = touches.get(i);
				// Pointer i is read for touch i, which relies on the index alignment kept by press
				// and release.
				touchX = event.getX(i);
				touchY = event.getY(i);
				if((ti.mouseX != touchX) || (ti.mouseY != touchY)) {
					ti.lastMouseX = ti.mouseX;
					ti.lastMouseY = ti.mouseY;
					ti.mouseX = touchX;
					ti.mouseY = touchY;
					ti.diffMouseX = ti.mouseX - ti.lastMouseX;
					ti.diffMouseY = ti.mouseY - ti.lastMouseY;
					current_touch = pMgr.getCamera().getPlaneIntersect(new XYZ(0.0f,0.0f,1.0f),new XYZ(0.0f,0.0f,0.0f), ti.mouseX, ti.mouseY);
					// Both positions are re-projected, so `diffViewX` and `diffViewY` are in plane
					// units rather than pixels.
					last_touch = pMgr.getCamera().getPlaneIntersect(new XYZ(0.0f,0.0f,1.0f),new XYZ(0.0f,0.0f,0.0f), ti.lastMouseX, ti.lastMouseY);
					ti.lastViewX = last_touch.x; 
					ti.lastViewY = last_touch.y;
					ti.viewX = current_touch.x; 
					ti.viewY  = current_touch.y;
					ti.diffViewX =ti.viewX-ti.lastViewX; 
					ti.diffViewY=ti.viewY-ti.lastViewY;
					ti.changed = true;
					if(ti.handler != null) {
						Panel p = ti.handler.first;
						if(!ti.handler.second.isDiscarded()) {
							ti.handler.second.onDrag(p, ti);
						} else {
							// A handler flagged as discarded loses this touch on the next move.
							// The panel is deactivated when no touches remain, and the handler is
							// cleared so later moves skip it.
							ti.handler.second.removeTouch(ti);
							if((p != null) && (ti.handler.second.getNumTouches() == 0)) p.setActive(false);
							ti.handler.second.onDragStop(p, ti);
							ti.handler = null;
						}
						if(p != null) p.moveLimit();
						handled = true;
					}
				} else {
					ti.changed = false;
				}
		
			}
		}
		return handled;
	}

}
