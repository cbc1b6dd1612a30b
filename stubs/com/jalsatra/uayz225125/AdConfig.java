// Stand-in for the ad SDK's AdConfig (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

public class AdConfig {

	public enum AdType { smartwall, interstitial, appwall, landing_page, video, overlay }

	public enum EulaLanguage { ENGLISH, FRENCH }

	static AdListener adListener;
	static EulaListener eulaListener;
	private static EulaLanguage eulaLanguage;

	public static void setAppId(int appId) {
	}

	public static void setApiKey(String apiKey) {
	}

	public static void setEulaListener(EulaListener listener) {
		eulaListener = listener;
	}

	public static void setCachingEnabled(boolean enabled) {
	}

	public static void setPlacementId(int placementId) {
	}

	public static void setEulaLanguage(EulaLanguage language) {
		eulaLanguage = language;
	}

	/** The listener last given to an AdView. */
	public static AdListener getAdListener() {
		return adListener;
	}
}
