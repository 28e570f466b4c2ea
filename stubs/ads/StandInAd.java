package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the ad network, which is not rebuilt here: a plain solid bar with the word "Ad"
 * for the banner, and a Toast "Ad" for the full-screen ad.
 */
public class StandInAd {
	public static View banner(Context context) {
		TextView bar = new TextView(context);
		bar.setText("Ad");
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.WHITE);
		bar.setBackgroundColor(Color.DKGRAY);
		bar.setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return bar;
	}

	public static void showFullscreen(Context context) {
		Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
	}
}
