package com.cn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Stand-in for the hot-apps screen, whose content belongs to the ad service: it holds only the ad
 * banner, like every other screen.
 */
public class HotAppActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
}
