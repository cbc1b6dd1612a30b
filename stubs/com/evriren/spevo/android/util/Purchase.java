// Stand-in for the in-app billing helper's Purchase (Google Play billing can't be had here).
package com.evriren.spevo.android.util;

public class Purchase {

	private final String sku;

	/**
	 * Takes the SKU directly here; the billing helper's Purchase parses it out of the purchase
	 * JSON it is given with a signature.
	 */
	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
