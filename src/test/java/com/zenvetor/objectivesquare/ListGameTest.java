/*
 * Tests of Easy's level grid: its pages and footer dots, an unlocked level opening the game, and a
 * locked level showing its lock and doing nothing.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class ListGameTest extends AppRunner {

	@Test
	public void gridHasPagesAndOpenLevelOpensTheGame() {
		openEasy();
		ViewGroup footer = (ViewGroup) view(R.id.footer);
		// 30 levels at 3 x 3 a page on Robolectric's screen
		assertEquals(4, footer.getChildCount());
		footer.getChildAt(1).performClick();
		settle(500);
		assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
		footer.getChildAt(0).performClick();
		settle(500);

		assertEquals(View.GONE, thumbail(0).findViewById(R.id.iconSection).getVisibility());
		thumbail(0).performClick();
		settle(1000);
		assertEquals("Level 1", text(R.id.pageTitle));
	}

	@Test
	public void lockedLevelShowsItsLockAndDoesNotOpen() {
		openEasy();
		View locked = thumbail(3);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.iconSection).getVisibility());
		// performClick returns false when no click listener ran, so a locked thumbnail has none.
		assertFalse(locked.performClick());
		settle(1000);
		assertNull(view(R.id.nb_steps));
	}
}
