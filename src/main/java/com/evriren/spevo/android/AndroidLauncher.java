/*
 * Android activity that hosts the game view with an ad banner laid over its top centre. It serves
 * as the game's PlatformResolver for banners, interstitials, prices, purchases and Wi-Fi state.
 * Banner calls arrive from the game and are posted to the UI thread, where the showAds and
 * show360Ads flags are kept. Billing runs as a chain of callbacks: setup success leads to
 * processPurchases, which queries the inventory. The inventory listener consumes any owned coin
 * SKUs, and each successful consume adds coins to Prefs.money.
 */
package com.evriren.spevo.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evriren.spevo.SpevoMain;
import com.evriren.spevo.android.util.IabHelper;
import com.evriren.spevo.android.util.IabResult;
import com.evriren.spevo.android.util.Inventory;
import com.evriren.spevo.android.util.Purchase;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.utils.PlatformResolver;
import com.jalsatra.uayz225125.AdConfig;
import com.jalsatra.uayz225125.AdListener;
import com.jalsatra.uayz225125.AdView;
import com.jalsatra.uayz225125.EulaListener;
import com.jalsatra.uayz225125.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AndroidLauncher extends AndroidApplication implements PlatformResolver, EulaListener {

	private AdView adView;
	/**
	 * Read when a banner finishes loading, so a load after a hide leaves the banner hidden.
	 */
	private boolean showAds;
	/**
	 * Marks that the 360 banner was started, so hide calls and onPause know to remove it.
	 */
	private boolean show360Ads;
	/**
	 * Null until an inventory query succeeds; until then getPrice returns "-".
	 */
	Inventory billingInventory;
	protected RelativeLayout layout;
	protected View gameView;
	private Main main;
	IabHelper mHelper;

	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * Coins are not added here. A successful purchase is consumed, and only a successful consume
	 * credits the coins.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (purchase != null && mHelper != null) {
				if (!result.isFailure()) {
					mHelper.consumeAsync(purchase, mOnConsumeFinishedListener);
				}
			}

		}
	};

	/**
	 * Each of the four coin SKUs that is owned is consumed and erased from the cached inventory.
	 * The cache keeps the SKU details that getPrice reads.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper != null && !result.isFailure()) {
				billingInventory = inventory;
				if (inventory.hasPurchase("billing_money_1")) {
					if (inventory.getPurchase("billing_money_1") != null) {
						if (mHelper != null) {
							mHelper.consumeAsync(inventory.getPurchase("billing_money_1"), mOnConsumeFinishedListener);
							billingInventory.erasePurchase("billing_money_1");
						}
					}
				}
				if (inventory.hasPurchase("billing_money_2")) {
					if (inventory.getPurchase("billing_money_2") != null) {
						if (mHelper != null) {
							mHelper.consumeAsync(inventory.getPurchase("billing_money_2"), mOnConsumeFinishedListener);
							billingInventory.erasePurchase("billing_money_2");
						}
					}
				}
				if (inventory.hasPurchase("billing_money_3")) {
					if (inventory.getPurchase("billing_money_3") != null) {
						if (mHelper != null) {
							mHelper.consumeAsync(inventory.getPurchase("billing_money_3"), mOnConsumeFinishedListener);
							billingInventory.erasePurchase("billing_money_3");
						}
					}
				}
				if (inventory.hasPurchase("billing_money_4")) {
					if (inventory.getPurchase("billing_money_4") != null) {
						if (mHelper != null) {
							mHelper.consumeAsync(inventory.getPurchase("billing_money_4"), mOnConsumeFinishedListener);
							billingInventory.erasePurchase("billing_money_4");
						}
					}
				}
			}
		}
	};

	/**
	 * SKUs 1 to 4 add 1,000, 10,000, 100,000 and 1,000,000 coins; any other SKU or a failed result
	 * adds nothing. The change is written out on the next setScreen or pause, which save Prefs.
	 */
	IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (!result.isFailure()) {
				if (purchase.getSku().equals("billing_money_1")) {
					Prefs.instance.money += 1000;
				} else if (purchase.getSku().equals("billing_money_2")) {
					Prefs.instance.money += 10000;
				} else if (purchase.getSku().equals("billing_money_3")) {
					Prefs.instance.money += 100000;
				} else if (purchase.getSku().equals("billing_money_4")) {
					Prefs.instance.money += 1000000;
				}
			}
		}
	};

	AdListener adListener = new AdListener() {

		@Override
		public void onAdCached(AdConfig.AdType type) {
			// will run whatever code is within when the ad is cached
		}

		@Override
		public void onAdClickedListener() {
			// will run whatever code is within when the user clicks on the ad
		}

		@Override
		public void onAdClosed() {
			// will run whatever code is within when the ad is closed
		}

		@Override
		public void onAdError(String message) {
			// will run whatever code is within when the ad has an error and
			// will not load
		}

		@Override
		public void onAdExpandedListner() {
			// will run whatever code is within when the ad expands
		}

		@Override
		public void onAdLoadedListener() {
			// will run whatever code is within when the ad loads
			if (adView != null) {
				// Applies the last requested visibility to the freshly loaded banner.
				if (showAds) {
					adView.setVisibility(View.VISIBLE);
				} else {
					adView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onAdLoadingListener() {
			// will run whatever code is within when the ad is loading
		}

		@Override
		public void onAdShowing() {
			// will run whatever code is within when the ad is showing
		}

		@Override
		public void onCloseListener() {
			// will run whatever code is within when the ad is closed
		}

		@Override
		public void onIntegrationError(String message) {
			// will run whatever code is within when the library will not work
			// properly
		}

		@Override
		public void noAdListener() {
			// will run whatever code is within when the ad has an error and
			// will not load
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Ad settings are set before the AdView and Main objects are created below.
		super.onCreate(savedInstanceState);

		// SET YOUR APP ID
		AdConfig.setAppId(0);

		// SET YOUR API KEY
		AdConfig.setApiKey("YOUR_API_KEY");

		// Set an eula listener
		AdConfig.setEulaListener(this);

		// Set the default caching to on
		AdConfig.setCachingEnabled(true);

		// Set the default placement ID
		AdConfig.setPlacementId(0);

		// Set an eula page language
		if (getDefaultLanguage().contains("fr"))
			AdConfig.setEulaLanguage(AdConfig.EulaLanguage.FRENCH);
		else
			AdConfig.setEulaLanguage(AdConfig.EulaLanguage.ENGLISH);

		// Setup is asynchronous, and the inventory is queried only on success. If setup fails, no
		// purchases are restored and prices stay "-".
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					processPurchases();
				}
			}
		});

		// The layout must exist before createGameView adds the game view to it. The banner is
		// added afterwards, so it draws above the game.
		layout = new RelativeLayout(this);
		createGameView();

		// The banner starts hidden with both flags cleared; only a show call makes it visible.
		showAds = false;
		show360Ads = false;
		adView = new AdView(this);
		adView.setVisibility(View.GONE);
		adView.setBannerType("inappad");
		adView.setBannerAnimation("top_down");
		adView.showMRinInApp(false);
		adView.setNewAdListener(adListener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, params);

		setContentView(layout);

		// Loading starts only after the layout is the content view.
		adView.loadAd();

		main = new Main(this);
	}

	/**
	 * The game gets this activity as its resolver; accelerometer and compass are turned off.
	 */
	private void createGameView() {
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		gameView = initializeForView(new SpevoMain(this), cfg);
		layout.addView(gameView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Gives the locale string, such as "fr_FR", which makes the contains("fr") check in onCreate
	 * choose French.
	 */
	@Override
	public String getDefaultLanguage() {
		return Locale.getDefault().toString();
	}

	/**
	 * View changes must happen on the Android UI thread, so the work is posted rather than done on
	 * the caller's thread.
	 */
	@Override
	public void showBannerAdMain(boolean show360Ads) {
		// The flags are set in the posted runnable, so a hide posted just before runs first and
		// clears the flags of the earlier show, not of this one.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showAds = true;
				AndroidLauncher.this.show360Ads = show360Ads;
				if (AndroidLauncher.this.show360Ads) {
					main.start360BannerAd(AndroidLauncher.this);
				}
				if (adView != null)
					adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hideBannerAdMain() {
		// The 360 banner is removed only if it was started. showAds is cleared only when the
		// banner view exists.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (show360Ads) {
					main.remove360BannerAd(AndroidLauncher.this);
					show360Ads = false;
				}
				if (adView != null) {
					adView.setVisibility(View.GONE);
					showAds = false;
				}
			}
		});
	}

	/**
	 * Before layout the banner width may be 0, so at least 320 dp in pixels is returned; at
	 * density 2.0 that is 640.
	 */
	@Override
	public float getBannerAdMainWidth() {
		return Math.max(adView.getWidth(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0f, getResources()
				.getDisplayMetrics()));
	}

	@Override
	public float getBannerAdMainHeight() {
		// The height has a floor of 50 dp, which is 100 px at density 2.0.
		return Math.max(adView.getHeight(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources()
				.getDisplayMetrics()));
	}

	/**
	 * Same steps as showBannerAdMain, with the flags set in the other order.
	 */
	@Override
	public void showBannerAdLevel(boolean show360Ads) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AndroidLauncher.this.show360Ads = show360Ads;
				showAds = true;
				if (AndroidLauncher.this.show360Ads) {
					main.start360BannerAd(AndroidLauncher.this);
				}
				if (adView != null)
					adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hideBannerAdLevel() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (show360Ads) {
					main.remove360BannerAd(AndroidLauncher.this);
					show360Ads = false;
				}
				if (adView != null) {
					adView.setVisibility(View.GONE);
					showAds = false;
				}
			}
		});
	}

	@Override
	public float getBannerAdLevelWidth() {
		return Math.max(adView.getWidth(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0f, getResources()
				.getDisplayMetrics()));
	}

	@Override
	public float getBannerAdLevelHeight() {
		return Math.max(adView.getHeight(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources()
				.getDisplayMetrics()));
	}

	/**
	 * The Handler is created inside the UI-thread runnable, so the delayed call also runs there,
	 * 500 ms later. If showing a cached smartwall ad throws, a new one is started instead.
	 */
	@Override
	public void showInterstitial() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							main.showCachedAd(AdConfig.AdType.smartwall);
						} catch (Exception e) {
							main.startInterstitialAd(AdConfig.AdType.smartwall);
						}
					}
				}, 500);
			}
		});
	}

	@Override
	public void showingEula() {

	}

	@Override
	public void optinResult(boolean optin) {
	}

	/**
	 * Returns "-" when no inventory is loaded yet or the SKU has no details.
	 */
	@Override
	public String getPrice(String item) {
		if (billingInventory != null) {
			return billingInventory.getSkuDetails(item) != null ? billingInventory.getSkuDetails(item).getPrice() : "-";
		}
		return "-";
	}

	@Override
	public void purchase(String item) {
		// The result comes back through onActivityResult with request code 10001, where mHelper
		// handles it.
		mHelper.launchPurchaseFlow(this, item, 10001, mPurchaseFinishedListener, "HANDLE_PAYLOADS");
	}

	/**
	 * The true flag with this SKU list fetches their details as well as owned purchases, so
	 * getPrice can work afterwards.
	 */
	public void processPurchases() {
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add("billing_money_1");
		additionalSkuList.add("billing_money_2");
		additionalSkuList.add("billing_money_3");
		additionalSkuList.add("billing_money_4");
		mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
	}

	@Override
	public boolean isWifiConnected() {
		// Returns false when the device reports no Wi-Fi network info.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni != null && ni.isConnected();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner stays hidden after a resume until the game calls a show method again.
		if (this.adView != null)
			this.adView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		if (this.adView != null)
			this.adView.setVisibility(View.GONE);
		// The 360 banner is taken down while paused, but the flag stays as it was.
		if (show360Ads)
			main.remove360BannerAd(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		// Nulling the helper makes the billing listeners and onActivityResult skip any late
		// callbacks.
		mHelper = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the billing helper handles stop here; all others go to the default handling.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
