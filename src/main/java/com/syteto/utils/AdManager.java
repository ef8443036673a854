/*
 * getInstance creates one shared instance on its first call and returns that instance afterwards;
 * the Context passed in is neither stored nor used.
 */
package com.syteto.utils;

import android.content.Context;

/** The switch for interstitial ads. Nothing in the app turns them off. */
public class AdManager {
	private static AdManager instance;
	private boolean showAds = true;

	public static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public boolean shouldShowAds() {
		return showAds;
	}
}
