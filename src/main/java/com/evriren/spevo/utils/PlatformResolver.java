package com.evriren.spevo.utils;

/*
	Diese Klasse stellt die Schnittstelle zu den natüriichen plattformabhängigen Funktionalitäten bereit.
	Die Funktionsweise ist in den einzelnen Plattformrojekten implementiert.
 */

public interface PlatformResolver {

	int RC_REQUEST = 10001;

	/**
	 * itemId is the same key for purchase and getPrice.
	 */
	void purchase(String itemId);
	String getPrice(String itemId);

	boolean isWifiConnected();
	String getDefaultLanguage();

	void showInterstitial();

	/**
	 * The tablet flag and the size getters let shared code lay out around a banner whose size
	 * depends on the platform.
	 */
	void showBannerAdMain(boolean tabletVersion);
	float getBannerAdMainWidth();
	float getBannerAdMainHeight();
	void hideBannerAdMain();

	void showBannerAdLevel(boolean tabletVersion);
	float getBannerAdLevelWidth();
	float getBannerAdLevelHeight();
	void hideBannerAdLevel();
}
