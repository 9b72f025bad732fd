/*
 * Stand-in for the ad service's banner view (com.google.ads), which is not rebuilt here. It is a
 * plain View that takes no space, shows nothing and requests nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * The library's constructor keeps the size and ad unit id for its requests; here both are
	 * ignored.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
