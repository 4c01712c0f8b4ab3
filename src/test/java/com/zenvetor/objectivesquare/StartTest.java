/*
 * Checks which screen each launch opens and how the rate dialog is shown, snoozed, refused and
 * followed, by setting the saved launch count directly.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppRunner {

	@Test
	public void firstLaunchOpensTheInitiationAndFillsTheHints() {
		start();
		assertNotNull(view(R.id.levelInstruction));
		assertEquals(5, ObjectiveSquare.getHintNumber());
		assertNull(rateDialog());
	}

	@Test
	public void laterLaunchesOpenHome() {
		startHome();
		assertNotNull(view(R.id.play));
		assertNull(view(R.id.levelInstruction));
	}

	private static void setLaunches(int n) {
		// commit writes at once, so the next launch reads this count.
		ObjectiveSquare.prefs.edit().putInt(ObjectiveSquare.prefs_nb_launches, n).commit();
	}

	/**
	 * Only a showing dialog that holds the rateLater button counts as the rate dialog; any other
	 * latest dialog gives null.
	 */
	private static Dialog rateDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.rateLater) != null ? d : null;
	}

	@Test
	public void rateDialogLaterSnoozesAndNeverStopsAsking() {
		// Two launches from below the threshold: the first shows no dialog, the second does.
		setLaunches(ObjectiveSquare.LAUNCHES_BEFORE_ASK_RATE - 2);
		startHome();
		assertNull(rateDialog());
		start();
		rateDialog().findViewById(R.id.rateLater).performClick();
		// Later sets the count to the threshold minus the snooze rather than stopping the asks.
		assertEquals(ObjectiveSquare.LAUNCHES_BEFORE_ASK_RATE - ObjectiveSquare.SNOOZE_ASK_RATE,
				ObjectiveSquare.prefs.getInt(ObjectiveSquare.prefs_nb_launches, 0));
		assertNull(rateDialog());

		setLaunches(ObjectiveSquare.LAUNCHES_BEFORE_ASK_RATE);
		start();
		// After never, even a count at the threshold brings no dialog.
		rateDialog().findViewById(R.id.neverRate).performClick();
		start();
		assertNull(rateDialog());
	}

	@Test
	public void rateOpensTheStorePage() {
		installPlayServices();
		setLaunches(ObjectiveSquare.LAUNCHES_BEFORE_ASK_RATE);
		startHome();
		rateDialog().findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.zenvetor.objectivesquare",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		// Following the store link clears the ask flag.
		assertFalse(ObjectiveSquare.prefs.getBoolean(ObjectiveSquare.prefs_ask_rate, true));
	}
}
