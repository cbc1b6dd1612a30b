// Stand-in for the ad SDK's banner AdView (the ad SDK can't be had here): a blank 320 x 50 dp view.
package com.jalsatra.uayz225125;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Activity activity) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec), resolveSize((int) (50 * density), heightMeasureSpec));
	}

	public void setBannerType(String type) {
	}

	public void setBannerAnimation(String animation) {
	}

	public void showMRinInApp(boolean show) {
	}

	public void setNewAdListener(AdListener listener) {
		this.listener = listener;
		AdConfig.adListener = listener;
	}

	public void loadAd() {
		if (listener != null)
			listener.onAdLoadedListener();
	}
}
