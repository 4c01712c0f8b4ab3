/*
 * Unit tests of the Game rules on hand-written levels in the level-file format, played through a
 * Game subclass whose getCurLevel returns the parsed level. They cover pushes, direction-change
 * cells, undo and reset, the solved check, and tracking along a shipped solution.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/** A game on a level of its own, in the level files' format. */
	static Game game(String line) {
		final LevelManager.Level level = new LevelManager.Level(line);
		// The override makes the game play the parsed level instead of one looked up in
		// LevelManager.
		Game g = new Game() {
			@Override
			public LevelManager.Level getCurLevel() {
				return level;
			}
		};
		g.setLevel(0, 0);
		return g;
	}

	/**
	 * Reads the end state of one square from a click's movements as "x,y,direction", the form the
	 * assertions compare against.
	 */
	static String at(Vector<Utils.Movment> moves, int square) {
		Utils.State s = moves.get(square).end;
		return s.x + "," + s.y + "," + s.dir;
	}

	@Test
	public void clickPushesTheLineAheadUpToTheFirstGap() {
		// V pushes B, which touches it; R stands after a gap and stays.
		Game g = game("1;5 1 3 0 V 1 1 D 5 1 B 2 1 H 0 0 R 4 1 G 0 0;1 V");
		Vector<Utils.Movment> m = g.click(0);
		assertEquals("2,1,droite", at(m, 0));
		assertEquals("3,1,haut", at(m, 1));
		assertEquals("4,1,gauche", at(m, 2));
		// The step count rises by one for each click.
		assertEquals(1, g.nbSteps());
		// Now B touches R: the push goes on through both.
		m = g.click(0);
		assertEquals("3,1,droite", at(m, 0));
		assertEquals("4,1,haut", at(m, 1));
		assertEquals("5,1,gauche", at(m, 2));
	}

	@Test
	public void aChangeDirectionCellTurnsOnlyTheSquareThatLandsOnIt() {
		Game g = game("1;3 3 2 1 V 1 1 D 2 3 B 2 1 D 0 0 t 3 1 B;1 V");
		Vector<Utils.Movment> m = g.click(0);
		assertEquals("2,1,droite", at(m, 0));
		assertEquals("3,1,bas", at(m, 1));
		m = g.click(1);
		assertEquals("3,2,bas", at(m, 1));
	}

	@Test
	public void undoAndResetAnswerNullAtTheStartAndGoBackAfterMoves() {
		Game g = game("1;3 1 1 0 V 1 1 D 3 1;2 V V");
		// With no move made, undo and reset both return null instead of movements.
		assertNull(g.undo());
		assertNull(g.reset());
		g.click(0);
		g.click(0);
		// After two clicks, undo takes back only the second one (square 0 at 2,1, one step), and
		// reset returns to the start (1,1, zero steps).
		assertEquals("2,1,droite", at(g.undo(), 0));
		assertEquals(1, g.nbSteps());
		assertEquals("1,1,droite", at(g.reset(), 0));
		assertEquals(0, g.nbSteps());
	}

	@Test
	public void isSolvedIgnoresSquaresWhoseObjectiveIsZeroZero() {
		Game g = game("1;3 2 2 0 V 1 1 D 2 1 B 1 2 D 0 0;1 V");
		assertFalse(g.isSolved());
		g.click(0);
		assertTrue(g.isSolved());
	}

	@Test
	public void positionInTheSolutionFollowsTheSolution() {
		LevelManager.getInstance().loadLevels();
		Game g = new Game();
		g.setLevel(0, 4); // the initiation's last level: V V V V V B V B B
		int[] solution = g.getCurLevel().solution;
		// Starts at 0 and rises by one per move that follows the solution. After solution[0],
		// solution[5] is clicked where solution[1] is expected (B instead of V in the listed
		// sequence), so the position becomes -1. Undo restores it, and the remaining moves bring
		// it to the solution's length.
		assertEquals(0, g.positionInTheSolution());
		g.click(solution[0]);
		assertEquals(1, g.positionInTheSolution());
		g.click(solution[5]);
		assertEquals(-1, g.positionInTheSolution());
		g.undo();
		for (int i = 1; i < solution.length; i++)
			g.click(solution[i]);
		assertEquals(solution.length, g.positionInTheSolution());
		assertTrue(g.isSolved());
	}
}
