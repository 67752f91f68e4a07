/*
 * Mutable per-touch record shared between `TouchController` and handlers. It holds screen pixels
 * (`mouse*`), camera-plane coordinates (`view*`), the previous values, current-minus-previous
 * differences, and the handler pair that owns the touch.
 */
package com.valsatia.hockeyapp.ui;

import android.util.Pair;

public class TouchInfo {
	public Pair<Panel,TouchHandler> handler = null;
	
	public float mouseX, mouseY;
	public float startMouseX, startMouseY;
	public float lastMouseX, lastMouseY;
	public float diffMouseX, diffMouseY;

	/**
	 * Panel position minus the touch's plane position at press, or zero when no panel was grabbed.
	 */
	public float ofsViewX, ofsViewY;
	public float viewX, viewY;
	public float lastViewX, lastViewY;
	public float diffViewX, diffViewY;
	public float startViewX, startViewY;

	/**
	 * Set on each move: true if this pointer moved, false otherwise.
	 */
	public boolean changed = false;
	public int touchIndex;
}
