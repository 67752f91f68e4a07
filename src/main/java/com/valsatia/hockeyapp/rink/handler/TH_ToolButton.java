package com.valsatia.hockeyapp.rink.handler;

import com.valsatia.hockeyapp.core.RGBA;
import com.valsatia.hockeyapp.rink.RinkRender;
import com.valsatia.hockeyapp.ui.Panel;
import com.valsatia.hockeyapp.ui.TouchHandler;
import com.valsatia.hockeyapp.ui.TouchInfo;

import java.util.ArrayList;

// -----------------------------------------------------------------------
// This is used as the master TouchHandler for all of the menu 
// buttons. On drag we need to actually handle panning through
// an extension of the Tab TouchHandler because we handle the
// Drag/Pan on the buttons just like a drag/pan on the tab
// itself when dragging is cancelled.
//
// We also need to be able to highlight the buttons on a click
// response.
// -----------------------------------------------------------------------
public class TH_ToolButton extends TouchHandler
{
	/**
	 * Lazily filled on the first tap with only the toggle buttons, so clearHighlights never
	 * touches the save or note buttons.
	 */
	ArrayList<Panel> buttonList = new ArrayList<Panel>();
	private RinkRender rink;

	public TH_ToolButton(RinkRender rink)
	{
		this.rink = rink;
	}

	public void clearHighlight(Panel p)
	{
		// getTint returns the panel's own RGBA, so writing its fields changes the drawn colour
		// directly; alpha is left as it was.
		RGBA tmpColor = p.getTint();
		tmpColor.g = 1.0f;
		tmpColor.b = 1.0f;
		tmpColor.r = 1.0f;
	}

	public void clearHighlights()
	{
		for (int i = 0; i < buttonList.size(); i++)
		{
			RGBA tmpColor = buttonList.get(i).getTint();

			tmpColor.g = 1.0f;
			tmpColor.b = 1.0f;
			tmpColor.r = 1.0f;
		}
	}

	public void highlightButton(Panel p, boolean bstate)
	{
		RGBA buttonColor = p.getTint();
		// Lowering blue to 0.6 while red and green stay at 1.0 gives the yellow tint that marks a
		// toggle as on.
		if (bstate)
		{
			// Enabled Button
			buttonColor.g = 1.0f;
			buttonColor.r = 1.0f;
			buttonColor.b = 0.6f;
		}
		else
		{
			// Disabled Button
			buttonColor.g = 1.0f;
			buttonColor.b = 1.0f;
			buttonColor.r = 1.0f;
		}
	}

	@Override
	public boolean onTap(Panel p, TouchInfo ti)
	{
		// The rink buttons are read here rather than in the constructor, so they only need to
		// exist by the first tap.
		if (buttonList.size() == 0)
		{
			// Do not include save button in here to change highlighting
			buttonList.add(rink.toolPlayerLinesButton);
			buttonList.add(rink.toolPenLinesButton);
		}

		if (p == rink.toolSaveButton)
		{
			rink.doSave();
		}
		else if (p == rink.toolNoteButton)
		{
			rink.doNote();
		}
		else if (p == rink.toolPlayerLinesButton)
		{
			// The button's highlight is driven from the toggled flag, so the visible state always
			// follows drawPaths.
			rink.drawPaths = !rink.drawPaths;
			highlightButton(p, rink.drawPaths);
		}
		else if (p == rink.toolPenLinesButton)
		{
			rink.drawPen = !rink.drawPen;
			highlightButton(p, rink.drawPen);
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
		// ti.handler.second is the current dominant handler... we want to
		// cancel that to take over and hand this drag to the tool tab handler.
		ti.handler.second.cancelDrag(p, ti);
		rink.tcUI.addActiveHandler(ti.touchIndex, rink.toolTab, rink.thToolTab);

		return (true);
	}

	@Override
	public boolean onDragStop(Panel p, TouchInfo ti)
	{
		return (true);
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
		// Any new touch on a button cancels a pending tap-and-hold on the rink.
		rink.tapHold = false;
	}
}
