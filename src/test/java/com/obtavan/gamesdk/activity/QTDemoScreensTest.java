/*
 * Walks the demo levels without any server. Each level activity is built, a plate is clicked by
 * resource name, and the started intent is checked and used to build the following level.
 */
package com.obtavan.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obtavan.gamesdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo game's levels: each plate leads to the next one. */
@RunWith(RobolectricTestRunner.class)
public class QTDemoScreensTest {

	@Test
	public void platesLeadThroughTheLevels() {
		Activity level1 = Robolectric.buildActivity(QTDemoActivity1.class).setup().get();
		Intent to2 = tapPlate(level1, "qt_plate_demo1");
		assertEquals(QTDemoActivity2.class.getName(), to2.getComponent().getClassName());

		// Built from the intent so the level receives whatever the previous level put in it.
		Activity level2 = Robolectric.buildActivity(QTDemoActivity2.class, to2).setup().get();
		Intent to3 = tapPlate(level2, "qt_plate_demo2");
		assertEquals(QTDemoActivity3.class.getName(), to3.getComponent().getClassName());
	}

	/**
	 * Returns the intent the click started, taken from the activity's shadow, or null if the plate
	 * started nothing.
	 */
	static Intent tapPlate(Activity a, String plate) {
		a.findViewById(ResourceUtil.getId(a, plate)).performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
