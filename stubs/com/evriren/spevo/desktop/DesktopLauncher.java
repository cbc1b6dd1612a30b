package com.evriren.spevo.desktop;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evriren.spevo.SpevoMain;
import com.evriren.spevo.utils.PlatformResolver;

/**
 * Stand-in for the Android device: runs the game in an 800 x 480 desktop window (libGDX LWJGL3),
 * with a PlatformResolver standing in for the device's ad and billing services. Ads only log;
 * billing answers unpaid.
 */
public class DesktopLauncher {

	public static class Resolver implements PlatformResolver {
		public void purchase(String itemId) { Gdx.app.log("Resolver", "purchase " + itemId + ": unpaid"); }
		public String getPrice(String itemId) { return "-"; }
		public boolean isWifiConnected() { return false; }
		public String getDefaultLanguage() { return Locale.getDefault().toString(); }
		public void showInterstitial() { Gdx.app.log("Resolver", "interstitial"); }
		public void showBannerAdMain(boolean tabletVersion) { Gdx.app.log("Resolver", "banner main shown"); }
		public float getBannerAdMainWidth() { return 320; }
		public float getBannerAdMainHeight() { return 50; }
		public void hideBannerAdMain() { Gdx.app.log("Resolver", "banner main hidden"); }
		public void showBannerAdLevel(boolean tabletVersion) { Gdx.app.log("Resolver", "banner level shown"); }
		public float getBannerAdLevelWidth() { return 320; }
		public float getBannerAdLevelHeight() { return 50; }
		public void hideBannerAdLevel() { Gdx.app.log("Resolver", "banner level hidden"); }
	}

	public static void start(PlatformResolver resolver) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Spevo");
		config.setWindowedMode(800, 480);
		new Lwjgl3Application(new SpevoMain(resolver), config);
	}

	public static void main(String[] args) {
		start(new Resolver());
	}
}
