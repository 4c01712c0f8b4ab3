/*
 * Data checks on the shipped levels. Every level starts unsolved and is solved by its stored
 * solution, and every pack after the first real section can be opened by playing.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	@Test
	public void everyShippedLevelIsSolvedByItsOwnSolution() {
		LevelManager lm = LevelManager.getInstance();
		lm.loadLevels();
		int nbLevels = 0;
		for (int s = 0; s < lm.getSectionNb(); s++) {
			for (int l = 0; l < lm.getSection(s).size(); l++) {
				Game g = new Game();
				g.setLevel(s, l);
				String name = lm.getSection(s).sectionName + " " + g.getCurLevel().code;
				assertFalse(name, g.isSolved());
				for (int move : g.getCurLevel().solution)
					g.click(move);
				assertTrue(name, g.isSolved());
				nbLevels++;
			}
		}
		// More than 339 levels in all are checked.
		assertTrue(nbLevels > 334 + 5);
	}

	@Test
	public void everyPackCanBeUnlockedByPlaying() {
		LevelManager lm = LevelManager.getInstance();
		lm.loadLevels();
		// Star gates of the non-standard packs, matched in order of appearance.
		int[] stars = { 200, 400, 600, 800, 1000 };
		int starGated = 0, levelsBefore = 0;
		for (int s = LevelManager.firstRealSection; s < lm.getSectionNb(); s++) {
			LevelManager.Section section = lm.getSection(s);
			if (section.isTitle)
				continue;
			// Standard packs other than expert need more than 20 levels, so their level 20 can
			// open the next pack. Any other pack's gate must not exceed 3 stars for each earlier
			// level; for example, 200 stars needs at least 67 levels before it.
			if (section.sectionCode.startsWith("standard"))
				assertTrue(section.sectionCode.equals("standard_expert") || section.size() > 20);
			else
				assertTrue(section.sectionCode, 3 * levelsBefore >= stars[starGated++]);
			levelsBefore += section.size();
		}
	}
}
