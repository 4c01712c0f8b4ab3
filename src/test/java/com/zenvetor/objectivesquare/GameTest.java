/*
 * End-to-end tests of the game screen through the running app. They cover the step counter with
 * undo and reset, solving with stars and unlocking the next level, closing the end dialog, and
 * next level at a pack gate and at the pack end.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameTest extends AppRunner {

	@Test
	public void pushUndoResetThenSolveWithStarsAndNextLevel() {
		LevelManager lm = LevelManager.getInstance();
		LevelManager.Level level = openLevel(2);
		// The counter reads steps, a slash, then the solution length, so it starts at "0/"
		// followed by nbSolution.
		String of = "/" + level.nbSolution;
		assertEquals("0" + of, text(R.id.nb_steps));
		play(level, 1);
		assertEquals("1" + of, text(R.id.nb_steps));
		click(R.id.undo);
		assertEquals("0" + of, text(R.id.nb_steps));
		play(level, 1);
		click(R.id.reset);
		assertEquals("0" + of, text(R.id.nb_steps));

		// Solving in exactly nbSolution moves gives perfect with the third star, and unlocks index
		// 3, whose title is the one-based "Level 4".
		play(level, level.nbSolution);
		assertEquals("Perfect!", text(R.id.congrats));
		assertEquals(View.VISIBLE, view(R.id.star3).getVisibility());
		assertEquals(LevelManager.stateLevel.perfect, lm.getLevelState(EASY, 2));
		assertEquals(LevelManager.stateLevel.unlocked, lm.getLevelState(EASY, 3));

		click(R.id.nextLevel);
		assertEquals("Level 4", text(R.id.pageTitle));
		assertEquals("0/" + lm.getLevel(EASY, 3).nbSolution, text(R.id.nb_steps));
	}

	@Test
	public void closingTheEndDialogUndoesTheLastMove() {
		LevelManager.Level level = openLevel(0);
		play(level, level.nbSolution);
		// Closing the end dialog takes back the winning move, so the counter shows nbSolution - 1.
		click(R.id.close);
		assertNull(popupView(R.id.congrats));
		assertEquals((level.nbSolution - 1) + "/" + level.nbSolution, text(R.id.nb_steps));
	}

	/** Unlocks level index of the first pack, solves it from the game screen and taps "next level". */
	private void solveThenNext(int index) {
		LevelManager lm = LevelManager.getInstance();
		// Unlocks the level and opens it through the activity directly, skipping the grid taps.
		lm.upgradeLevelState(EASY, index, LevelManager.stateLevel.unlocked, false);
		activity.showGame(EASY, index);
		settle(1000);
		LevelManager.Level level = lm.getLevel(EASY, index);
		play(level, level.nbSolution);
		click(R.id.nextLevel);
	}

	@Test
	public void nextLevelAnnouncesAnUnlockedPackAndTheGridShowsTheLastLevelPlayed() {
		openEasy();
		// Levels 0 to 18 are perfect, so solving index 19 completes the 20th level of Easy, the
		// gate of the Normal pack.
		for (int l = 0; l < 19; l++)
			LevelManager.getInstance().upgradeLevelState(EASY, l, LevelManager.stateLevel.perfect, false);
		solveThenNext(19);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("New pack unlocked: Normal", ((TextView) alert.findViewById(R.id.message)).getText().toString());

		click(R.id.go_back);
		// Back on the grid the pager is on item 2. With 9 levels a page, index 19 lies on page 19
		// / 9 = 2.
		assertEquals(2, ((ViewPager) view(R.id.pager)).getCurrentItem());
	}

	@Test
	public void nextLevelAtThePackEndGoesBackToTheGrid() {
		openEasy();
		// Index 29 is Easy's last level, so next level leaves the game screen: no step counter,
		// only the grid's pager.
		solveThenNext(29);
		assertNull(view(R.id.nb_steps));
		assertNotNull(view(R.id.pager));
	}
}
