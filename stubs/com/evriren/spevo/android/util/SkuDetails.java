// Stand-in for the in-app billing helper's SkuDetails (Google Play billing can't be had here).
package com.evriren.spevo.android.util;

public class SkuDetails {

	private final String price;

	/**
	 * Takes the price directly here; the billing helper's SkuDetails parses it out of the SKU
	 * details JSON it is given.
	 */
	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
