/*
 * Starts the app through AppHost and checks that the weights choose the banner's type, how bad
 * configuration pairs are treated, that a banner moves when the layout is rebuilt, that tapping a
 * local ad starts a store intent, and that weights and app settings survive a restart.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import app.core.LocalAd;

public class AdManagerTest extends AppHost {

	/**
	 * The content group holds the main view at index 0 and the banner, if any, at index 1.
	 */
	private static ViewGroup content(MainActivity activity) {
		return activity.findViewById(R.id.content_group);
	}

	private static Object banner(MainActivity activity, String config) {
		AdManager ads = activity.getAdManager();
		ads.parseConfig(config);
		// The existing banner is destroyed first, because setBannerVisible(true) does nothing
		// while one is shown.
		ads.destroyAd();
		ads.setBannerVisible(true);
		ViewGroup content = content(activity);
		return content.getChildCount() == 1 ? null : content.getChildAt(1);
	}

	@Test
	public void weightsChooseTheType() {
		MainActivity activity = launch();
		assertEquals(2, content(activity).getChildCount());
		// ALL:0 then ADMOB:100 puts the whole total of 100 on ADMOB, so an AdView is always drawn.
		assertTrue(banner(activity, "ALL:0,ADMOB:100") instanceof AdView);
		assertTrue(banner(activity, "ADMOB:0,LOCAL:3") instanceof ImageButton);
		// All weights are 0, so no type is drawn and the group keeps only the main view.
		assertEquals(null, banner(activity, "ALL:0"));

		AdManager ads = activity.getAdManager();
		// "ADMOB:x" has a bad number, PIGEON is not a type and "broken" has no colon; ADMOB keeps
		// the 0 set by the earlier ALL:0.
		ads.parseConfig("ADMOB:x,PIGEON:5,LOCAL:7,broken");
		assertEquals(0, ads.getPriority(AdManager.AdType.ADMOB));
		assertEquals(7, ads.getPriority(AdManager.AdType.LOCAL));
		assertTrue(AdManager.AdType.isValid("LOCAL"));
		assertTrue(!AdManager.AdType.isValid("local"));
	}

	@Test
	public void aBannerMovesToTheNewLayoutOnce() {
		MainActivity activity = launch();
		Object shown = content(activity).getChildAt(1);
		// Restoring purchases rebuilds the layout; the same banner view must appear once, at index
		// 1.
		activity.getEntitlements().restorePurchases();
		run(100);
		assertEquals(2, content(activity).getChildCount());
		assertEquals(shown, content(activity).getChildAt(1));
	}

	@Test
	public void aLocalAdsTapReachesLaunchApp() {
		MainActivity activity = launch();
		// A store activity that handles https VIEW intents, so that launchApp has something to
		// start.
		install("com.example.store", "com.example.store.Store", Intent.ACTION_VIEW, "https");
		activity.getAdManager().setAdSettings("com.melmerel.quiz");
		((ImageButton) banner(activity, "ALL:0,LOCAL:1")).performClick();
		assertEquals(activity.getMarketLinks().getProductUri("com.melmerel.quiz"), nextStarted(activity).getData());
		assertEquals("com.melmerel.quiz", LocalAd.pickRandom().getPackageName());
	}

	@Test
	public void weightsAndAppsSurviveARestart() {
		MainActivity activity = launch();
		// The test expects these values to be read back after a restart.
		activity.getAdManager().parseConfig("ADMOB:12,LOCAL:34");
		activity.getAdManager().setAdSettings("com.melmerel.word,com.melmerel.twins");
		activity = restart();
		assertEquals(12, activity.getAdManager().getPriority(AdManager.AdType.ADMOB));
		assertEquals(34, activity.getAdManager().getPriority(AdManager.AdType.LOCAL));
		assertEquals("com.melmerel.word,com.melmerel.twins", activity.getAdManager().getAdSettings());
	}
}
