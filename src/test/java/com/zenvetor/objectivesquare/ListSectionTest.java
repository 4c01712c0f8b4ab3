/*
 * Tests of the pack list. Pack rows are found by the tag of their section index, skipping title
 * rows. They check Easy's name and completion, the locked Normal pack's alert with its reason, and
 * Easy opening its grid.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ListSectionTest extends AppRunner {

	private View pack(String code) {
		LevelManager lm = LevelManager.getInstance();
		// Scans from index 1, skipping title sections, and returns null when no pack has the code.
		for (int i = 1; i < lm.getSectionNb(); i++)
			if (!lm.getSection(i).isTitle && lm.getSection(i).sectionCode.equals(code))
				return view(R.id.root).findViewWithTag(i);
		return null;
	}

	@Test
	public void openPackOpensItsLevelsAndLockedPackAlertsItsReason() {
		startHome();
		click(R.id.play);
		View easy = pack("standard_easy");
		assertEquals("Easy", ((TextView) easy.findViewById(R.id.sectionName)).getText().toString());
		assertEquals("0 / 30", ((TextView) easy.findViewById(R.id.sectionCompletion)).getText().toString());

		pack("standard_normal").performClick();
		settle(500);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("The pack Normal opens when you reach level 20 of the pack Easy.",
				((TextView) alert.findViewById(R.id.message)).getText().toString());
		// Validating the alert stays on the pack list, so no pager is shown.
		alert.findViewById(R.id.validate).performClick();
		assertNull(view(R.id.pager));

		easy.performClick();
		settle(1000);
		assertEquals("Easy", text(R.id.pageTitle));
		assertNotNull(view(R.id.pager));
	}
}
