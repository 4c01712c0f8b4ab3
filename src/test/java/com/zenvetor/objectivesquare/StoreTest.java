/*
 * Drives the store dialog through the billing stub: without products it reports the store
 * unavailable; with prices it buys the ad-free version, a refill and a stock extension, checking
 * alert messages, hint counts and the hint label.
 */
package com.zenvetor.objectivesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends AppRunner {

	@Test
	public void storeAnswersUnavailableByDefault() {
		startHome();
		click(R.id.store);
		// With no product added the stub's price query fails, so the store closes with this toast.
		assertEquals("The store is unavailable.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ObjectiveSquare.isProductBought(ObjectiveSquare.prefs_ad_free));
	}

	private ViewGroup openStoreWithProducts() {
		startHome();
		// All three SKUs are registered before the store opens, because a single SKU without a
		// price fails the whole query in the stub.
		ObjectiveSquare.mHelper.addProduct(SalesDialog.SKU_ad_free_version, "2,99 €");
		ObjectiveSquare.mHelper.addProduct(SalesDialog.SKU_fill_hint_stock, "0,99 €");
		ObjectiveSquare.mHelper.addProduct(SalesDialog.SKU_stock_plus5, "1,99 €");
		click(R.id.store);
		return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.root);
	}

	private static String price(ViewGroup article) {
		return ((TextView) article.findViewById(R.id.articlePrice)).getText().toString();
	}

	private static String buy(ViewGroup article) {
		Dialog store = ShadowDialog.getLatestDialog();
		article.performClick();
		// The purchase answer is posted to the main looper, so the test settles before reading the
		// latest dialog; if no alert opened, the latest is still the store, the message is empty
		// and the store itself is dismissed.
		settle(500);
		Dialog alert = ShadowDialog.getLatestDialog();
		String message = alert == store ? "" : ((TextView) alert.findViewById(R.id.message)).getText().toString();
		alert.dismiss();
		return message;
	}

	@Test
	public void adFreeVersionAddsFiveToTheStockFillsItAndIsBoughtOnce() {
		ViewGroup articles = openStoreWithProducts();
		ViewGroup adFree = (ViewGroup) articles.getChildAt(0);
		assertEquals("2,99 €", price(adFree));
		// Using one hint first shows the purchase filling 4 up to the new stock of 10.
		ObjectiveSquare.useAHint();

		assertEquals("Thank you! The ads are gone.\nYour hint stock is now 10.\nYour hint stock is filled.", buy(adFree));
		assertEquals(10, ObjectiveSquare.getHintStockNumber());
		assertEquals(10, ObjectiveSquare.getHintNumber());
		assertTrue(ObjectiveSquare.isProductBought(ObjectiveSquare.prefs_ad_free));
		assertEquals("Bought", price(adFree));
		assertEquals(0, activity.getBannerSize());
		assertEquals("10/10", text(R.id.hintNumber));

		assertEquals("You already have this article.", buy(adFree));
	}

	@Test
	public void refillAndStockPlusFiveAreGrantedOnceConsumed() {
		ViewGroup articles = openStoreWithProducts();
		assertEquals("0,99 €", price((ViewGroup) articles.getChildAt(2)));
		// Two hints used leave 3; the refill brings them back to the stock of 5, and the later
		// extension to 10 leaves them at 5.
		ObjectiveSquare.useAHint();
		ObjectiveSquare.useAHint();

		assertEquals("Your hint stock is filled.", buy((ViewGroup) articles.getChildAt(2)));
		assertEquals(5, ObjectiveSquare.getHintNumber());

		assertEquals("Your hint stock is now 10.", buy((ViewGroup) articles.getChildAt(3)));
		assertEquals(10, ObjectiveSquare.getHintStockNumber());
		assertEquals("5/10", text(R.id.hintNumber));
	}
}
