/*
 * Reads the type weights from a resource string when constructed and keeps them in a map per type.
 * When the banner is made visible it draws a type at random, weighted by those values, and builds
 * one of two views: an AdView that loads a banner request, or an image button that starts another
 * app through the activity. The one banner view is held until destroyAd takes it from its parent
 * and releases it. setContainer moves that view to a new layout, and describe reports the weights,
 * the shown type and the app settings.
 */
package com.melmerel.daylight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.core.LocalAd;
import logging.Log;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/**
 * The main screen's ad banner: a network banner or one of the maker's other apps, its type drawn
 * at random in proportion to the weights.
 */
public class AdManager {

	public enum AdType {
		ADMOB, LOCAL;

		/**
		 * The match is exact and case-sensitive, so "local" fails; parseConfig checks with this
		 * before valueOf, which would throw on an unknown name.
		 */
		public static boolean isValid(String name) {
			for (AdType type : values()) {
				if (type.name().equals(name)) {
					return true;
				}
			}
			return false;
		}
	}

	private final MainActivity activity;
	/**
	 * A type with no entry reads as weight 0 through getPriority, so pickType never draws it.
	 */
	private final Map<AdType, Integer> priorities = new EnumMap<AdType, Integer>(AdType.class);
	private final Random random = new Random();
	private String adSettings;
	private ViewGroup container;
	/**
	 * The view now in the container, or null; setBannerVisible(true) builds a new banner only
	 * while this is null, so repeated calls don't stack banners.
	 */
	private View banner;
	private AdType shownType;

	public AdManager(MainActivity activity) {
		this.activity = activity;
		loadConfigFromResources();
	}

	public void loadConfigFromResources() {
		parseConfig(activity.getString(R.string.ad_type_priority));
	}

	/**
	 * Comma-separated TYPE:weight pairs; ALL sets every type and later pairs win. A pair with an
	 * unknown type or a bad number is skipped.
	 */
	public void parseConfig(String config) {
		// Example: "ALL:0,ADMOB:100" first sets both types to 0, then ADMOB to 100.
		for (String pair : config.split(",")) {
			String[] parts = pair.trim().split(":");
			// "broken" splits into one part and "A:1:2" into three, so both are skipped, as is an
			// empty pair.
			if (parts.length != 2) {
				continue;
			}
			int weight;
			try {
				weight = Integer.parseInt(parts[1].trim());
			} catch (NumberFormatException e) {
				Log.debug("Bad ad weight " + pair);
				continue;
			}
			String name = parts[0].trim();
			// ALL is checked first because it is not a type name and isValid would reject it.
			if (name.equals("ALL")) {
				for (AdType type : AdType.values()) {
					priorities.put(type, weight);
				}
			} else if (AdType.isValid(name)) {
				priorities.put(AdType.valueOf(name), weight);
			}
		}
	}

	public void setPriority(AdType type, int priority) {
		priorities.put(type, priority);
	}

	public int getPriority(AdType type) {
		Integer priority = priorities.get(type);
		return priority == null ? 0 : priority;
	}

	public void setAdSettings(String adSettings) {
		this.adSettings = adSettings;
		LocalAd.filterAvailable(adSettings);
	}

	public String getAdSettings() {
		return adSettings;
	}

	/**
	 * A banner shown in an earlier container moves to the new one.
	 */
	public void setContainer(ViewGroup container) {
		// The container is kept even when no banner exists, so a later setBannerVisible(true) adds
		// to it.
		this.container = container;
		if (banner != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
			container.addView(banner);
		}
	}

	public void setBannerVisible(boolean visible) {
		// Hiding always tears the banner down; showing is ignored while a banner exists or before
		// a container is set.
		if (!visible) {
			destroyAd();
		} else if (banner == null && container != null) {
			// pickType gives null when every weight is 0; neither branch then runs, banner stays
			// null and nothing is added.
			shownType = pickType();
			if (shownType == AdType.ADMOB) {
				AdView adView = new AdView(activity);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(activity.getString(R.string.ad_unit_id));
				banner = adView;
				container.addView(adView);
				adView.loadAd(new AdRequest.Builder().build());
			} else if (shownType == AdType.LOCAL) {
				// Final so that the click listener can capture the drawn app.
				final LocalAd ad = LocalAd.pickRandom();
				ImageButton button = new ImageButton(activity);
				button.setImageResource(ad.getTitleResId());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.launchApp(ad.getPackageName(), ad.getActivityName());
					}
				});
				banner = button;
				container.addView(button);
			}
			Log.debug("Ad banner " + shownType);
		}
	}

	/**
	 * Draws r in [0, total) and subtracts the weights in enum order until r drops below 0. With
	 * ADMOB 50 and LOCAL 50, r = 30 gives 30 - 50 < 0, so ADMOB; r = 70 leaves 20 after ADMOB,
	 * then 20 - 50 < 0, so LOCAL.
	 */
	private AdType pickType() {
		int total = 0;
		for (AdType type : AdType.values()) {
			total += getPriority(type);
		}
		if (total <= 0) {
			return null;
		}
		int r = random.nextInt(total);
		for (AdType type : AdType.values()) {
			r -= getPriority(type);
			if (r < 0) {
				return type;
			}
		}
		return null;
	}

	public void destroyAd() {
		if (banner != null) {
			// The parent is checked so that a banner already detached is still released.
			if (banner.getParent() != null) {
				((ViewGroup) banner.getParent()).removeView(banner);
			}
			if (banner instanceof AdView) {
				((AdView) banner).destroy();
			}
			banner = null;
		}
		// Cleared even when there was no banner, so describe then reports null.
		shownType = null;
	}

	/**
	 * One "TYPE: weight" line per type in enum order, then the shown type and the settings; with
	 * LOCAL last this gives "LOCAL: 100\nshown: LOCAL\n".
	 */
	public String describe() {
		StringBuilder text = new StringBuilder();
		for (AdType type : AdType.values()) {
			text.append(type.name()).append(": ").append(getPriority(type)).append('\n');
		}
		text.append("shown: ").append(shownType).append('\n');
		text.append("apps: ").append(adSettings);
		return text.toString();
	}
}
