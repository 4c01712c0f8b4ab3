/*
 * Tests of the home screen: its counters on a fresh start, each button reaching its screen and
 * back, the hint icon trying the store, and the social button opening a web page.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppRunner {

	@Test
	public void countersShowStarsAndHintsOverStock() {
		startHome();
		assertEquals("0", text(R.id.starNumber));
		// Hints held over the stock, full on a fresh install.
		assertEquals("5/5", text(R.id.hintNumber));
	}

	@Test
	public void eachButtonReachesItsScreenAndBack() {
		startHome();
		click(R.id.play);
		assertNotNull(view(R.id.scroll));
		click(R.id.go_back);
		click(R.id.initiation);
		assertNotNull(view(R.id.levelInstruction));
		// onBackPressed pops the initiation entry through leaveFragment, returning to home.
		activity.onBackPressed();
		settle(1000);
		click(R.id.about);
		assertNotNull(view(R.id.appVersioned));
		click(R.id.go_back);
		assertNotNull(view(R.id.starNumber));
	}

	@Test
	public void hintIconOpensTheStore() {
		startHome();
		click(R.id.hintIcon);
		assertEquals("The store is unavailable.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blueButtonOpensThePage() {
		startHome();
		click(R.id.blue);
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("https://www.facebook.com/"));
	}
}
