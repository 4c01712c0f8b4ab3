/*
 * Tests of the first-launch initiation. start() skips notFirstTime, so MainActivity pushes the
 * initiation over home. They check each level's text and progress dot, the timed end message and
 * validate button, and early or back-button exits landing on home with the first-time flag
 * cleared.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class InitiationTest extends AppRunner {

	@Test
	public void playsEachLevelWithItsTextThenEndsAndGoesHome() {
		start();
		String[] texts = activity.getResources().getStringArray(R.array.initiation_texts);
		ViewGroup dots = (ViewGroup) view(R.id.dotFooterFilled);
		LevelManager lm = LevelManager.getInstance();
		// The loop stops one short, since the last text belongs to the last level, which this test
		// leaves unplayed.
		for (int i = 0; i < texts.length - 1; i++) {
			assertEquals(texts[i], text(R.id.levelInstruction));
			// Dot i + 1 becomes visible only once level i is solved.
			assertEquals(View.INVISIBLE, dots.getChildAt(i + 1).getVisibility());
			LevelManager.Level level = lm.getLevel(0, i);
			play(level, level.nbSolution);
			assertEquals(View.VISIBLE, dots.getChildAt(i + 1).getVisibility());
		}
		assertEquals(texts[texts.length - 1], text(R.id.levelInstruction));
		assertEquals(View.INVISIBLE, view(R.id.validate).getVisibility());

		settle(7000); // the end message comes 6 s after the last level loads
		assertEquals(activity.getString(R.string.end_initiation), text(R.id.centerMessage));
		assertEquals(View.VISIBLE, view(R.id.validate).getVisibility());
		click(R.id.validate);
		assertNull(view(R.id.levelInstruction));
		assertNotNull(view(R.id.play));
		assertFalse(ObjectiveSquare.isFirstTime());
	}

	@Test
	public void lastLevelSolvedEarlyOrLeftEndsOnHome() {
		start();
		LevelManager lm = LevelManager.getInstance();
		for (int i = 0; i < 4; i++)
			play(lm.getLevel(0, i), lm.getLevel(0, i).nbSolution);
		// Quick taps queue while a move animates, so the last level ends before its end message.
		LevelManager.Level last = lm.getLevel(0, 4);
		ViewGroup board = (ViewGroup) ((ViewGroup) view(R.id.screenView)).getChildAt(0);
		// Taps come 100 ms apart instead of the full second that tapSquare waits.
		for (int i = 0; i < last.nbSolution; i++) {
			long now = SystemClock.uptimeMillis();
			board.getChildAt(board.getChildCount() - last.nbSquares + last.solution[i])
					.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			settle(100);
		}
		// After 4 s home is showing and the first-time flag is off; the later 7 s wait lets the
		// end-message delay pass before the initiation is reopened.
		settle(4000);
		assertNotNull(view(R.id.play));
		assertFalse(ObjectiveSquare.isFirstTime());
		settle(7000);

		click(R.id.initiation);
		for (int i = 0; i < 4; i++)
			play(lm.getLevel(0, i), lm.getLevel(0, i).nbSolution);
		// Leaving after four levels by back also ends on home.
		activity.onBackPressed();
		settle(7000);
		assertNull(view(R.id.levelInstruction));
		assertNotNull(view(R.id.play));
	}
}
