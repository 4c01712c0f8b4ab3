/*
 * Plays level 0 with one hint, closes the activity and relaunches home, checking that the hint
 * count, the stars and the level's perfect state outlast the restart.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersistenceTest extends AppRunner {

	@Test
	public void progressAndHintsAreKeptAcrossARestart() {
		LevelManager.Level level = openLevel(0);
		click(R.id.help);
		// Taps every solution square but the first.
		for (int i = 1; i < level.nbSolution; i++)
			tapSquare(level.solution[i], level.nbSquares);
		activity.finish();
		settle(500);

		startHome();
		assertEquals("4/5", text(R.id.hintNumber));
		assertEquals("3", text(R.id.starNumber));
		assertEquals(LevelManager.stateLevel.perfect, LevelManager.getInstance().getLevelState(EASY, 0));
	}
}
