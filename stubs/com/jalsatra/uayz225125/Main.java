// Stand-in for the ad SDK's Main (the ad SDK can't be had here): interstitials open AdActivity.
package com.jalsatra.uayz225125;

import android.app.Activity;
import android.content.Intent;

public class Main {

	public static Main main;
	private final Activity activity;
	private boolean smartwallAd;

	public Main(Activity activity) {
		this.activity = activity;
		main = this;
	}

	/** True until the EULA was answered once. */
	public static boolean canShowEula(Activity activity) {
		return !activity.getSharedPreferences(EulaDialog.PREFS, Activity.MODE_PRIVATE).getBoolean(EulaDialog.ANSWERED, false);
	}

	public void start360BannerAd(Activity activity) {
	}

	public void remove360BannerAd(Activity activity) {
	}

	public void showCachedAd(AdConfig.AdType type) {
		activity.startActivity(new Intent(activity, AdActivity.class));
	}

	public void startInterstitialAd(AdConfig.AdType type) {
		activity.startActivity(new Intent(activity, AdActivity.class));
	}

	public boolean isSmartwallAd() {
		return smartwallAd;
	}

	public void setSmartWallAd(boolean smartwallAd) {
		this.smartwallAd = smartwallAd;
	}

	public void deleteJson(AdConfig.AdType type) {
	}
}
