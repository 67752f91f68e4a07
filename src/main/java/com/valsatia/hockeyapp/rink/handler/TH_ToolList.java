package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

public class TH_ToolList extends TouchHandler
{
	private RinkRender rink;

	public TH_ToolList(RinkRender rinkRender)
	{
		rink = rinkRender;
	}

	@Override
	public boolean onTap(Panel p, TouchInfo ti)
	{
		// Suck up tap events when pressed on the button list
		// so we don't make a note when clicking on the buttons
		// Unless we are sitting off onscreen...
		float panelXPos = rink.rinkCam.getViewAspect() + (rink.toolPanel.getViewWidth() / 2) + 0.01f;

		if (rink.toolPanel.getX() < panelXPos)
		{
			rink.toolPanel.setX(panelXPos);
		}

		return (true);
	}

	@Override
	public boolean onDragStart(Panel p, TouchInfo ti)
	{
		return (true);
	}

	@Override
	public boolean onDrag(Panel p, TouchInfo ti)
	{
		boolean retValue = true;

		// A second finger means a pinch, so only the first touch moves the panel; the drag is
		// declined for the others.
		if (getNumTouches() > 1 && ti.touchIndex != 0)
		{
			// zoom event happening
			System.out.println(getNumTouches());
			retValue = false;
		}
		else
		{
			// do move event
			rink.toolPanel.move(ti.diffViewX * 1.5f, ti.diffViewY * 1.5f);
			rink.toolPanel.moveLimit();
		}

		return (retValue);
	}

	@Override
	public boolean onDragStop(Panel p, TouchInfo ti)
	{
		// Returning false here hands the end of the drag back to the dispatcher.
		return (false);
	}

	@Override
	public boolean draggable(Panel p, TouchInfo ti)
	{
		return (true);
	}

	@Override
	public boolean touchable(Panel p, TouchInfo ti)
	{
		return (true);
	}

	@Override
	public void onTouchStart(Panel p, TouchInfo ti)
	{
		rink.tapHold = false;
	}
}
