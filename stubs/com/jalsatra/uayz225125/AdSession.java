// Stand-in for the ad SDK's AdSession (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

public class AdSession {

	private static Object currentAd;

	public static Object getCurrentAd() {
		return currentAd;
	}

	public static void setCurrentAd(Object ad) {
		currentAd = ad;
	}
}
