/*
 * Moves the rink's tool panel in response to touches on the tool tab: a tap sets its x just past
 * the camera's view aspect plus a quarter of its width, and a drag moves it by 1.5 times the
 * finger's view movement, clamped by moveLimit. Taps and drags are accepted only while the tab's
 * tint alpha is above 0.1, and each touch start clears the rink's tapHold flag.
 */
package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

// -----------------------------------------------------------------------
// Master touch handler for the Tool-Bar Tab
// -----------------------------------------------------------------------
public class TH_ToolTab extends TouchHandler
{
	private RinkRender rinkRender;

	public TH_ToolTab(RinkRender rinkRender)
	{
		this.rinkRender = rinkRender;
	}

	@Override
	public boolean onTap(Panel p, TouchInfo ti)
	{
		rinkRender.toolPanel.setX(rinkRender.rinkCam.getViewAspect() + (rinkRender.toolPanel.getViewWidth() / 4)
		        + 0.01f);

		return (true);
	}

	@Override
	public boolean onDragStart(Panel p, TouchInfo ti)
	{
		// Marking the panel active makes doSnap return early, so it is not pulled toward a snap
		// target mid-drag.
		rinkRender.toolPanel.setActive(true);
		return (true);
	}

	@Override
	public boolean onDrag(Panel p, TouchInfo ti)
	{
		rinkRender.toolPanel.move(ti.diffViewX * 1.5f, ti.diffViewY * 1.5f);
		rinkRender.toolPanel.moveLimit();

		return (true);
	}

	@Override
	public boolean onDragStop(Panel p, TouchInfo ti)
	{
		rinkRender.toolPanel.setActive(false);

		return (false);
	}

	@Override
	public boolean draggable(Panel p, TouchInfo ti)
	{
		return (rinkRender.toolTab.getTint().a > 0.1f);
	}

	@Override
	public boolean touchable(Panel p, TouchInfo ti)
	{
		return (rinkRender.toolTab.getTint().a > 0.1f);
	}

	@Override
	public void onTouchStart(Panel p, TouchInfo ti)
	{
		rinkRender.tapHold = false;
	}
}
