/*
 * Checks that launching the menu stores the display size in MenuActivity's static fields. It also
 * checks that the first three children of layoutRoot are entries titled Slideshow, Magazine and My
 * works, in that order, and that they start GalleryActivity, ListStyleFrameActivity and
 * MyVideoActivity. No content server runs, since this class does not extend AppTest.
 */
package com.melvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void measuresDisplayAndOpensEachEntry() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		assertEquals(menu.getWindowManager().getDefaultDisplay().getWidth(), MenuActivity.displayWidth);
		assertEquals(menu.getWindowManager().getDefaultDisplay().getHeight(), MenuActivity.displayHeight);
		assertTrue(MenuActivity.displayWidth > 0);

		ViewGroup root = menu.findViewById(R.id.layoutRoot);
		Class<?>[] screens = { GalleryActivity.class, ListStyleFrameActivity.class, MyVideoActivity.class };
		String[] titles = { "Slideshow", "Magazine", "My works" };
		for (int i = 0; i < screens.length; i++) {
			TextView entry = (TextView) root.getChildAt(i);
			assertEquals(titles[i], entry.getText().toString());
			entry.performClick();
			// getNextStartedActivity takes each intent off the shadow's queue, so every click's
			// intent is checked on its own.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
