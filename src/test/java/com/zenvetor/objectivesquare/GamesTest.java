/*
 * Tests of the home screen's games button. Without the Play services package nothing is signed in
 * or started; with it, the first tap signs in and the second opens the leaderboard.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GamesTest extends AppRunner {

	@Test
	public void withoutPlayServicesTheGamesButtonStaysSignedOut() {
		startHome();
		click(R.id.games);
		assertFalse(activity.isSignedInToGames());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void gamesButtonSignsInThenShowsTheLeaderboard() {
		installPlayServices();
		startHome();
		activity.logOutGoogleGames(); // the first start signed in once already
		click(R.id.games);
		assertTrue(activity.isSignedInToGames());
		// The first tap only connects, since showLeaderBoard starts nothing while signed out.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		click(R.id.games);
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ObjectiveSquare.REQUEST_LEADERBOARD, shown.requestCode);
	}
}
