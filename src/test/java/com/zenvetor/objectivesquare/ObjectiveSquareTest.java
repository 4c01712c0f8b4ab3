/*
 * Checks that hints refill to the stock once per new day, that fillHints never lowers a count
 * above the stock, and that a grown stock raises what a fill reaches.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjectiveSquareTest extends AppRunner {

	@Test
	public void hintsRefillOnceADayUpToTheStock() {
		ObjectiveSquare.startAppCheck();
		assertEquals(5, ObjectiveSquare.getHintNumber());
		ObjectiveSquare.useAHint();
		ObjectiveSquare.startAppCheck();
		assertEquals(4, ObjectiveSquare.getHintNumber());

		long lastDay = ObjectiveSquare.prefs.getLong(ObjectiveSquare.prefs_last_day, 0);
		// Pushes the saved day back 86,400,000 ms, one day, so the next check refills the 4 hints
		// back to 5.
		ObjectiveSquare.prefs.edit().putLong(ObjectiveSquare.prefs_last_day, lastDay - 24 * 3600 * 1000L).commit();
		ObjectiveSquare.startAppCheck();
		assertEquals(5, ObjectiveSquare.getHintNumber());
	}

	@Test
	public void fillingNeverLowersTheHintsAndTheStockGrows() {
		// 8 is above the stock of 5, so filling keeps 8; after the stock grows to 10, filling
		// raises the count to 10.
		ObjectiveSquare.addNHints(8);
		ObjectiveSquare.fillHints();
		assertEquals(8, ObjectiveSquare.getHintNumber());
		ObjectiveSquare.extendStockNumber(5);
		ObjectiveSquare.fillHints();
		assertEquals(10, ObjectiveSquare.getHintNumber());
		ObjectiveSquare.useAHint();
		assertEquals(9, ObjectiveSquare.getHintNumber());
	}
}
