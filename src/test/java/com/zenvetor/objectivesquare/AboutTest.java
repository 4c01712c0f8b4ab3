/*
 * Robolectric tests of the About screen reached from home: its version text, and what rate, logo,
 * share and feedback do with and without the Play services package installed.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppRunner {

	private void openAbout() {
		startHome();
		click(R.id.about);
	}

	@Test
	public void showsTheVersionAndRateAnswersWithoutTheStore() {
		openAbout();
		assertEquals("Objective Square\nv1.0", text(R.id.appVersioned));
		click(R.id.rate);
		// Without the package that installPlayServices adds, rate answers with a toast and starts
		// no activity.
		assertEquals("The store is not installed.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateAndLogoOpenTheStoreShareOpensAChooser() {
		installPlayServices();
		openAbout();
		click(R.id.rate);
		assertEquals("market://details?id=com.zenvetor.objectivesquare",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		click(R.id.logo);
		assertEquals("https://play.google.com/store/search?q=examplestudio",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		click(R.id.share);
		// Share goes through a chooser, so the real intent is carried in the started intent's
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.appUrl), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contactAndFeedbackToastWithoutAMailApp() {
		openAbout();
		// With activity checking on, starting an intent that no activity resolves throws, which
		// drives feedback to its failure toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.feedback);
		assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
	}
}
