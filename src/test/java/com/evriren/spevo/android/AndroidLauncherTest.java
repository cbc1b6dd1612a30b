/*
 * Runs AndroidLauncher under Robolectric and checks its Android-side services: the banner view
 * over the game view and its show and hide calls, the delayed interstitial launch, billing
 * credits, Wi-Fi detection and the ad EULA language taken from the default locale. Store state
 * lives in IabHelper's static fields, which emptyStore() clears before each test. Every test
 * leaves its ActivityController in the controller field so close() can tear it down. Calls that
 * post to the main looper are followed by idle() before anything is asserted.
 */
package com.evriren.spevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.evriren.spevo.android.util.IabHelper;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.utils.PlatformResolver;
import com.jalsatra.uayz225125.AdActivity;
import com.jalsatra.uayz225125.AdConfig;
import com.jalsatra.uayz225125.AdView;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	/**
	 * Set by every test, through start() or by hand; close() uses it, so it must not be left null.
	 */
	private ActivityController<AndroidLauncher> controller;

	@Before
	public void emptyStore() {
		// The owned set, price map and nextPurchasePays flag are static and outlive a test, so
		// clearing them keeps one test's packs from crediting money in the next.
		IabHelper.owned.clear();
		IabHelper.prices.clear();
		IabHelper.nextPurchasePays = false;
	}

	@After
	public void close() {
		// finish() would hang waiting for a frame that never comes.
		controller.pause().stop().destroy();
	}

	/**
	 * Runs the whole create, start, postCreate, resume, visible sequence and keeps the controller
	 * for close().
	 */
	private AndroidLauncher start() {
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		return controller.get();
	}

	private static void idle() {
		// Runs everything already posted to the main looper; the banner's visibility changes only
		// after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "land-xhdpi")
	public void bannerSitsHiddenAboveGameViewAndFollowsShowHideAndLifecycle() {
		// setup() in steps; a resume after a pause would run the game's resume, which needs GL.
		controller = Robolectric.buildActivity(AndroidLauncher.class).create().start().postCreate(null);
		AndroidLauncher launcher = controller.get();
		// Child 1 of the layout is the banner; child 0 is the game view, as asserted below.
		View banner = launcher.layout.getChildAt(1);
		launcher.showBannerAdMain(false);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A banner shown before resume() is hidden again by it.
		controller.resume().visible();
		assertEquals(View.GONE, banner.getVisibility());

		RelativeLayout layout = launcher.layout;
		assertSame(launcher.gameView, layout.getChildAt(0));
		assertEquals(layout.getWidth(), launcher.gameView.getWidth());
		assertEquals(layout.getHeight(), launcher.gameView.getHeight());
		assertTrue(banner instanceof AdView);
		launcher.showBannerAdMain(false);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(0, banner.getTop());
		// Top at 0 and a left gap equal to the right gap put the banner centred at the top edge.
		assertEquals(layout.getWidth() - banner.getRight(), banner.getLeft());
		launcher.hideBannerAdMain();
		idle();
		assertEquals(View.GONE, banner.getVisibility());
		launcher.showBannerAdLevel(false);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		launcher.hideBannerAdLevel();
		idle();
		assertEquals(View.GONE, banner.getVisibility());

		// 320 x 50 dp at density 2.
		assertEquals(640f, launcher.getBannerAdMainWidth(), 0f);
		assertEquals(100f, launcher.getBannerAdMainHeight(), 0f);
		assertEquals(640f, launcher.getBannerAdLevelWidth(), 0f);
		assertEquals(100f, launcher.getBannerAdLevelHeight(), 0f);

		launcher.showBannerAdLevel(false);
		idle();
		// Pausing hides a banner that was left showing.
		controller.pause();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialStartsAdActivityThroughMainHalfASecondLater() {
		AndroidLauncher launcher = start();
		launcher.showInterstitial();
		// At 499 ms nothing has started; the extra millisecond below reaches the 500 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertNull(shadowOf(launcher).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void billingCreditsOwnedPacksAtStartAndOnlyPaidPurchases() {
		IabHelper.owned.add("billing_money_3");
		IabHelper.prices.put("billing_money_1", "0,99 €");
		// Only create() has run, so the store has not answered yet and every price reads "-".
		controller = Robolectric.buildActivity(AndroidLauncher.class).create();
		AndroidLauncher launcher = controller.get();
		int money = Prefs.instance.money;
		assertEquals("-", launcher.getPrice("billing_money_1"));

		controller.start().postCreate(null).resume().visible();
		idle();
		// The pack owned at start is credited once, 100000, and is no longer listed in the
		// inventory afterwards.
		assertEquals(money + 100000, Prefs.instance.money);
		assertFalse(launcher.billingInventory.hasPurchase("billing_money_3"));
		assertEquals("0,99 €", launcher.getPrice("billing_money_1"));
		// A pack with no price from the store keeps "-".
		assertEquals("-", launcher.getPrice("billing_money_2"));

		launcher.purchase("billing_money_2");
		// A cancelled purchase result credits nothing.
		launcher.onActivityResult(PlatformResolver.RC_REQUEST, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(money + 100000, Prefs.instance.money);

		// Even a paying purchase credits nothing until onActivityResult reports RESULT_OK, which
		// then adds 10000 for billing_money_2.
		IabHelper.nextPurchasePays = true;
		launcher.purchase("billing_money_2");
		idle();
		assertEquals(money + 100000, Prefs.instance.money);
		launcher.onActivityResult(PlatformResolver.RC_REQUEST, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(money + 110000, Prefs.instance.money);
	}

	@Test
	public void wifiFollowsConnectivityAndFrenchLocaleGivesFrenchEula() {
		// Set before start(), so the launcher is created under a French default locale.
		Locale.setDefault(Locale.FRANCE);
		AndroidLauncher launcher = start();
		assertEquals("fr_FR", launcher.getDefaultLanguage());
		assertEquals(AdConfig.EulaLanguage.FRENCH, ReflectionHelpers.getStaticField(AdConfig.class, "eulaLanguage"));

		ConnectivityManager connectivity = launcher.getSystemService(ConnectivityManager.class);
		// The Wi-Fi state is swapped on the shadow between the two reads, so isWifiConnected has
		// to read the connectivity state at call time.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(launcher.isWifiConnected());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(launcher.isWifiConnected());
	}
}
