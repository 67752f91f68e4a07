/*
 * Base class for touch behaviour attached to panels. `TouchController` decides when to call its
 * hooks, and this class tracks the touches currently attached. It also holds a discarded flag: the
 * controller clears it on each press, and once it is set, the next move detaches the touch and
 * release skips the stop and tap callbacks.
 */
package com.valsatia.hockeyapp.ui;

import java.util.ArrayList;

public abstract class TouchHandler {

	protected ArrayList<TouchInfo> touches = new ArrayList<TouchInfo>();
	private boolean discarded = false;
	
	public abstract boolean draggable(Panel p, TouchInfo ti);
	public abstract boolean onDrag(Panel p, TouchInfo ti);
	public abstract boolean onDragStart(Panel p, TouchInfo ti);
	public abstract boolean onDragStop(Panel p, TouchInfo ti);
	public abstract boolean onTap(Panel p, TouchInfo ti);
	public abstract void onTouchStart(Panel p, TouchInfo ti);
	public abstract boolean touchable(Panel p, TouchInfo ti);
	/**
	 * A touch's `touchIndex` is its position in this handler's list, not in the controller's list.
	 */
	public void addTouch(TouchInfo ti) {
		ti.touchIndex = touches.size();
		touches.add(ti);
	}
	public void removeTouch(TouchInfo ti) {
		touches.remove(ti);
		//re-order to align internal array indexes
		for(int i=0;i<touches.size();i++) {
			touches.get(i).touchIndex = i;
		}
	}
	public int getNumTouches()
	{
		return touches.size();
	}
	public void setDiscarded(boolean discard_val) {
		discarded = discard_val;
	}
	public boolean isDiscarded() {
		return discarded;
	}
	
	/**
	 * Acts on `ti.handler.second` rather than on `this`, and it requires `ti.handler` to be
	 * non-null. Clearing the handler afterwards stops further drag callbacks for this touch.
	 */
	public void cancelDrag(Panel p, TouchInfo ti) {
		System.out.println("Cancelling drag on panel "+p.name);
		ti.handler.second.onDragStop(p, ti);
		ti.handler.second.removeTouch(ti);
		if(ti.handler.second.touches.size()==0) {
			System.out.println("Deactivating active panel "+p.name);
			p.setActive(false);
		}
		ti.handler = null;		
	}
}
