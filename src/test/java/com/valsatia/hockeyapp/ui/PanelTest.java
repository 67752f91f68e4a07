/*
 * Checks how Panel turns a position inside its drag range into per-axis bound weights and back,
 * and that lookups on a panel with no children and no bounds set return null instead of failing.
 */
package com.valsatia.hockeyapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valsatia.hockeyapp.core.XYZ;

import org.junit.Test;

/** The rules of the panels that the rink's trays, tabs, buttons and actors are made of. */
public class PanelTest {

	@Test
	public void boundWeightsRunFromTheDragMinimumOnBothAxes() {
		Panel slider = new Panel("ui", "slider");
		slider.setDragParam(new XYZ(0, 1, 0), new XYZ(2, 3, 0));
		slider.setPosition(new XYZ(1.5f, 1.5f, 0));
		// Each axis is measured from its own minimum: x is (1.5 - 0) / (2 - 0) = 0.75 and y is
		// (1.5 - 1) / (3 - 1) = 0.25.
		assertEquals(0.75f, slider.getBoundWeight().x, 0.001f);
		assertEquals(0.25f, slider.getBoundWeight().y, 0.001f);
		slider.setBoundWeight(new XYZ(0.5f, 0.5f, 0));
		// Going the other way on y gives 1 + 0.5 * (3 - 1) = 2.
		assertEquals(2, slider.getY(), 0.001f);
	}

	@Test
	public void aPanelWithNoChildrenAndNoBoundsYetIsSearchedWithoutFailing() {
		Panel tray = new Panel("ui", "tray");
		assertNull(tray.getPanelByUUID("another"));
		assertNull(tray.getPanelAt(new XYZ(0, 0, 0)));
	}
}
