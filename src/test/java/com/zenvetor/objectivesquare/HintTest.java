/*
 * Tests of the hint button on Easy level index 2. A hint plays the next solution move and spends
 * one hint from a stock of 5; off the solution, a hint takes back to the path; a solved level's
 * hints are free; an empty stock opens the store, which is unavailable here.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HintTest extends AppRunner {

	@Test
	public void hintPlaysTheNextMoveAndOffThePathReplaysThePaidMoves() {
		LevelManager.Level level = openLevel(2);
		assertEquals("5x", text(R.id.nbHelp));
		click(R.id.help);
		// One hint spent: the stock drops from 5 to 4 and the level records one joker used.
		assertEquals(4, ObjectiveSquare.getHintNumber());
		assertEquals(1, LevelManager.getInstance().getJokersUsedInTheLevel(EASY, 2));
		assertEquals("1/" + level.nbSolution, text(R.id.nb_steps));
		assertEquals("4x", text(R.id.nbHelp));

		// Taps square 0 when the solution's second move is square 1, and square 1 when it is 0, so
		// the tap leaves the solution.
		tapSquare(1 - level.solution[1], level.nbSquares); // a move off the solution
		assertEquals("2/" + level.nbSolution, text(R.id.nb_steps));
		assertEquals("", text(R.id.nbHelp)); // off the path the count hides: a hint reboots first
		click(R.id.help);
		// The counter falls back from 2 to 1 while the stock stays at 4.
		assertEquals("1/" + level.nbSolution, text(R.id.nb_steps));
		assertEquals(4, ObjectiveSquare.getHintNumber());
	}

	@Test
	public void aSolvedLevelGetsItsHintsFree() {
		LevelManager.Level level = openLevel(2);
		LevelManager.getInstance().upgradeLevelState(EASY, 2, LevelManager.stateLevel.perfect, false);
		click(R.id.help);
		assertEquals("1/" + level.nbSolution, text(R.id.nb_steps));
		assertEquals(5, ObjectiveSquare.getHintNumber());
	}

	@Test
	public void withNoHintLeftTheStoreOpens() {
		openLevel(2);
		ObjectiveSquare.prefs.edit().putInt(ObjectiveSquare.prefs_hint_number, 0).commit();
		click(R.id.help);
		// The counter shows this level's two-move solution with nothing played, since no hint ran.
		assertEquals("0/2", text(R.id.nb_steps));
		assertEquals("The store is unavailable.", ShadowToast.getTextOfLatestToast());
	}
}
