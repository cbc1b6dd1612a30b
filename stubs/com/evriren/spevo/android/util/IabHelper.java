// Stand-in for the in-app billing helper (Google Play billing can't be had here): it answers unpaid.
package com.evriren.spevo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	/** For tests: SKUs the store holds as owned, SKU prices, and whether the next purchase pays. */
	public static final Set<String> owned = new HashSet<String>();
	public static final Map<String, String> prices = new HashMap<String, String>();
	public static boolean nextPurchasePays;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnIabPurchaseFinishedListener purchaseListener;
	private String purchaseSku;
	private int purchaseRequestCode;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Like the real helper, it answers later on the main thread. */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(true));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : owned)
			inventory.purchases.put(sku, new Purchase(sku));
		if (querySkuDetails) {
			for (String sku : moreSkus) {
				if (prices.containsKey(sku))
					inventory.details.put(sku, new SkuDetails(prices.get(sku)));
			}
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true), inventory);
			}
		});
	}

	/** The flow ends when its result comes back through handleActivityResult; it pays only if nextPurchasePays. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		// Only stores the listener, SKU and request code, unlike the real helper, which starts the
		// store's purchase screen here.
		purchaseListener = listener;
		purchaseSku = sku;
		purchaseRequestCode = requestCode;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		owned.remove(purchase.getSku());
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(true));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		boolean paid = nextPurchasePays;
		nextPurchasePays = false;
		if (paid)
			owned.add(purchaseSku);
		listener.onIabPurchaseFinished(new IabResult(paid), paid ? new Purchase(purchaseSku) : null);
		return true;
	}

	public void dispose() {
		// Only drops the pending purchase listener, whereas the real helper also unbinds its
		// billing service.
		purchaseListener = null;
	}
}
