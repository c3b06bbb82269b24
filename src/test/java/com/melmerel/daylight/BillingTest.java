/*
 * Tests billing through the app's test billing client. The app starts unpaid and a buy is
 * declined. A purchase added for test grants Pro, is handled once and hides the banner. Pro is
 * restored after the billing preferences are cleared and kept after a restart. The debug dialog's
 * commands for restoring, logging, ownership and ad weights are also checked.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BillingTest extends AppHost {

	/**
	 * The child count minus the main view, so 1 means a banner is shown.
	 */
	private static int banners(MainActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.content_group)).getChildCount() - 1;
	}

	/**
	 * Counts the "handled purchase request" messages; the change before and after a step shows
	 * whether a purchase was handled.
	 */
	private static int acknowledged(MainActivity activity) {
		return Collections.frequency(activity.getEntitlements().getMessages(), "handled purchase request");
	}

	/**
	 * Enters the command in the debug dialog's input, presses OK, lets the app answer, and returns
	 * all the text of the latest dialog.
	 */
	private static String command(MainActivity activity, String command) {
		DialogHelper.setInfoDialog(null);
		DialogHelper.showDebugDialog(activity);
		AlertDialog debug = (AlertDialog) DialogHelper.getDebugDialog();
		// The custom view's first child is a layout whose first child is the input field.
		ViewGroup layout = (ViewGroup) ((ViewGroup) debug.findViewById(android.R.id.custom)).getChildAt(0);
		EditText input = (EditText) layout.getChildAt(0);
		input.setText(command);
		debug.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first and joins the text of each TextView, each followed by a
	 * newline.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void unpaidByDefaultABuyIsDeclinedAndAPurchaseRemovesTheBanner() {
		MainActivity activity = launch();
		assertFalse(activity.isProPurchased());
		assertEquals(1, banners(activity));

		// A baseline, since launching may already have logged handled purchases.
		int handled = acknowledged(activity);
		((MainView) activity.findViewById(R.id.mainView)).showPurchase();
		// With no purchase added, a buy leaves Pro unpaid and the handled count unchanged.
		click(activity, R.id.purchaseBuy);
		assertFalse(activity.isProPurchased());
		assertEquals(handled, acknowledged(activity));

		// Once the purchase arrives, Pro is granted, one more purchase is handled and the banner
		// is gone.
		BillingClient.addPurchaseForTest(activity, "pro", "inapp");
		run(100);
		assertTrue(activity.isProPurchased());
		assertEquals(handled + 1, acknowledged(activity));
		assertEquals(0, banners(activity));

		// Clearing the billing preferences drops Pro until restorePurchases gets it again; a
		// restart then keeps it.
		activity.getSharedPreferences("billing", Context.MODE_PRIVATE).edit().clear().commit();
		assertFalse(activity.isProPurchased());
		activity.getEntitlements().restorePurchases();
		assertTrue(activity.isProPurchased());
		activity = restart();
		assertTrue(activity.isProPurchased());
		assertEquals(0, banners(activity));
	}

	@Test
	public void debugCommands() {
		MainActivity activity = launch();
		BillingClient.addPurchaseForTest(activity, "pro", "inapp");
		run(100);
		assertTrue(command(activity, "restore").contains(activity.getString(R.string.billing_request_restore_in_progress)));
		assertTrue(command(activity, "log").contains("Send request to restore purchases\n"));
		assertTrue(command(activity, "own").contains("pro\n"));

		// "ad local" sets LOCAL to 100 and ADMOB to 0 and shows a local banner, which adlog then
		// reports.
		command(activity, "ad local");
		assertEquals(100, activity.getAdManager().getPriority(AdManager.AdType.LOCAL));
		assertEquals(0, activity.getAdManager().getPriority(AdManager.AdType.ADMOB));
		ViewGroup content = activity.findViewById(R.id.content_group);
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(1) instanceof ImageButton);
		assertTrue(command(activity, "adlog").contains("LOCAL: 100\nshown: LOCAL\n"));

		// An unknown argument leaves the weights as they were.
		command(activity, "ad nothing");
		assertEquals(100, activity.getAdManager().getPriority(AdManager.AdType.LOCAL));
		// "ad reset" gives 50 to each type and still shows exactly one banner.
		command(activity, "ad reset");
		assertEquals(50, activity.getAdManager().getPriority(AdManager.AdType.LOCAL));
		assertEquals(50, activity.getAdManager().getPriority(AdManager.AdType.ADMOB));
		assertEquals(2, content.getChildCount());
	}
}
