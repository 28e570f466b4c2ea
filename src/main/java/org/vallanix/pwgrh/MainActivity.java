package org.vallanix.pwgrh;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import ads.StandInAd;

/**
 * The launcher: the lesson list of LessonListActivity with the ad behaviour of the stand-in in
 * stubs/.
 */
public class MainActivity extends LessonListActivity {

	@Override
	public void setAdView(LinearLayout layout) {
		destroyAd();
		ad = StandInAd.banner(this);
		layout.addView(ad);
	}

	@Override
	public void destroyAd() {
		if (ad != null && ad.getParent() != null)
			((ViewGroup) ad.getParent()).removeView(ad);
	}

	@Override
	public void showAdFullscreen() {
		StandInAd.showFullscreen(getApplicationContext());
	}
}
