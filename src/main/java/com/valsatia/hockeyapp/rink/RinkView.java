package com.valsatia.hockeyapp.rink;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * a class representing a view for a rink.  provides proxied events
 * for touchscreen handling.
 */
public class RinkView extends GLSurfaceView {
	
	RinkRender rinkRender;

	public RinkView(Context context, AttributeSet attrs) {
		super(context, attrs);

		rinkRender = new RinkRender(context,this);
		
		// request a backbuffer with an alpha channel
		setEGLConfigChooser (8, 8, 8, 8, 16, 0);  
		setRenderer(rinkRender);
		
		// translucent surface drawn on top of other views
		getHolder().setFormat (PixelFormat.TRANSLUCENT);
		// Draws the surface above the window, so views underneath show through transparent pixels.
		setZOrderOnTop(true);

	}

	/**
	 * This constructor keeps the default config and surface format, so the view is not
	 * translucent.
	 */
	public RinkView(Context context) {
		super(context);
		rinkRender = new RinkRender(context,this);
		setRenderer(rinkRender);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		rinkRender.onTouchEvent(event);
		// Every touch is reported as consumed, so touches are never passed on to views below.
		return true;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}
	
	public void doResume() {
		// The renderer is resumed before the GL thread restarts.
		rinkRender.onResume();
		super.onResume();
	}
	/**
	 * triggers a save in the renderer
	 */
	public void doSave() {
		rinkRender.doSave();
	}
	
	public void doNote() {
		rinkRender.doNote();
	}
}
