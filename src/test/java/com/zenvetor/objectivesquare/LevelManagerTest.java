/*
 * Tests of LevelManager on the shipped levels. They cover the star rating from steps against
 * solution length, the per-pack state string round trip, upgrade rules, pack gates by level and by
 * stars, the one-time unlock notice, mailed votes and unlocked-pack statistics.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zenvetor.objectivesquare.LevelManager.stateLevel;

public class LevelManagerTest extends AppRunner {
	/**
	 * Section indexes in LevelManager, alongside EASY = 2 from AppRunner.
	 */
	static final int NORMAL = 3, GAS = 8;
	LevelManager lm;

	@Before
	public void levels() {
		// Levels are reloaded before each test, so states set by one test start fresh in the next.
		lm = LevelManager.getInstance();
		lm.loadLevels();
	}

	@Test
	public void stepsAgainstTheSolutionGiveTheStars() {
		// With a solution of 10 moves, 9 or 10 steps give perfect, 15 give wellDone and 16 fall to
		// done.
		assertEquals(stateLevel.perfect, lm.getCalculatedLevelState(9, 10));
		assertEquals(stateLevel.perfect, lm.getCalculatedLevelState(10, 10));
		assertEquals(stateLevel.wellDone, lm.getCalculatedLevelState(15, 10));
		assertEquals(stateLevel.done, lm.getCalculatedLevelState(16, 10));
	}

	@Test
	public void levelStatesRoundTripAndTheFirstLevelsStayUnlocked() {
		LevelManager.Section easy = lm.getSection(EASY);
		// The two stored digits are kept, the third position becomes 1 and the rest pad with 0 up
		// to Easy's 30 levels. Two levels count as done, so the current level is index 2, the
		// first not done.
		easy.loadLevelStates("4200");
		String states = easy.getStringLevelStates();
		assertEquals(30, states.length());
		assertTrue(states.startsWith("42100"));
		assertEquals(2, easy.getNbLevelsDone());
		assertEquals(4, easy.getSectionStarNumber());
		assertEquals(2, easy.getCurrentLevel());
	}

	@Test
	public void upgradeNeverLowersAStateUnlessAllowed() {
		// A lower state is ignored unless the last argument forces it.
		lm.upgradeLevelState(EASY, 0, stateLevel.perfect, false);
		lm.upgradeLevelState(EASY, 0, stateLevel.done, false);
		assertEquals(stateLevel.perfect, lm.getLevelState(EASY, 0));
		lm.upgradeLevelState(EASY, 0, stateLevel.done, true);
		assertEquals(stateLevel.done, lm.getLevelState(EASY, 0));
	}

	private void solveEasy(int nbLevels) {
		for (int l = 0; l < nbLevels; l++)
			lm.upgradeLevelState(EASY, l, stateLevel.perfect, false);
	}

	@Test
	public void aLevelGatedPackOpensAtLevelTwentyOfThePackBefore() {
		LevelManager.Section normal = lm.getSection(NORMAL);
		assertFalse(normal.isSectionAccessible());
		assertEquals("The pack Normal opens when you reach level 20 of the pack Easy.", normal.reasonSectionNotAccesible());
		// With 19 solved, the current index is 19 (level 20 by number), yet Normal stays shut
		// until the 20th level is solved.
		solveEasy(19);
		assertEquals(19, lm.getSection(EASY).getCurrentLevel());
		assertFalse(normal.isSectionAccessible());
		solveEasy(20);
		assertTrue(normal.isSectionAccessible());
	}

	@Test
	public void aStarGatedPackOpensAtItsStarCount() {
		LevelManager.Section gas = lm.getSection(GAS);
		assertEquals("The pack Bonus opens when you have 200 stars.", gas.reasonSectionNotAccesible());
		// Three packs of 22 perfect levels at 3 stars make 198. Done on one more level adds 1 for
		// 199, and raising it to wellDone reaches the 200 gate.
		for (int s = EASY; s < EASY + 3; s++)
			for (int l = 0; l < 22; l++)
				lm.upgradeLevelState(s, l, stateLevel.perfect, false);
		lm.upgradeLevelState(EASY + 3, 0, stateLevel.done, false);
		assertEquals(199, lm.getStarNumber());
		assertFalse(gas.isSectionAccessible());
		lm.upgradeLevelState(EASY + 3, 0, stateLevel.wellDone, false);
		assertTrue(gas.isSectionAccessible());
	}

	@Test
	public void anUnlockedPackIsAnnouncedOnce() {
		startHome();
		solveEasy(20);
		// Only the first call opens a dialog; the second leaves the latest dialog unchanged.
		lm.notifyUnlockedSections(activity);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("New pack unlocked: Normal", ((TextView) alert.findViewById(R.id.message)).getText().toString());
		lm.notifyUnlockedSections(activity);
		assertEquals(alert, ShadowDialog.getLatestDialog());
	}

	@Test
	public void votesAreMailedAsAFileTheMailAppIsGrantedToRead() throws Exception {
		// The vote of 2 is mailed as a "name;code;2;Hard" line. Reading the attached stream back
		// through the content resolver shows it is readable with the grant flag set.
		lm.setLevelVote(EASY, 0, 2);
		Intent mail = lm.sendVotes();
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		String sent = new Scanner(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)).useDelimiter("\\A").next();
		assertEquals(lm.getSection(EASY).sectionName + ";" + lm.getLevel(EASY, 0).code + ";2;Hard\n", sent);
	}

	@Test
	public void anOpenPackIsReportedToTheStatistics() {
		// Statistics set the preference "is_unlocked." plus the section code for open packs only,
		// so Easy is marked and the locked Normal is not.
		String unlocked = "is_unlocked." + lm.getSection(EASY).sectionCode;
		assertFalse(ObjectiveSquare.prefs.getBoolean(unlocked, false));
		lm.sendStatistics();
		assertTrue(ObjectiveSquare.prefs.getBoolean(unlocked, false));
		assertFalse(ObjectiveSquare.prefs.getBoolean("is_unlocked." + lm.getSection(NORMAL).sectionCode, false));
	}
}
