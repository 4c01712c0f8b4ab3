package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
		for (int i = 0; i < texts.length - 1; i++) {
			assertEquals(texts[i], text(R.id.levelInstruction));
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
}
