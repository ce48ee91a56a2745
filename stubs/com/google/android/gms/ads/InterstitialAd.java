/* Stand-in for the ad SDK: an interstitial counts as loaded once loadAd was called, and show() uses
 * that load up. Nothing is shown and no network is used. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;
	private int shownCount;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			shownCount++;
		}
	}

	public int getShownCount() {
		return shownCount;
	}
}
