// Stand-in for the in-app billing helper's IabResult (Google Play billing can't be had here).
package com.evriren.spevo.android.util;

public class IabResult {

	private final boolean success;

	/**
	 * Takes only a success flag here; the billing helper's IabResult takes a response code and a
	 * message, and isSuccess tests that code.
	 */
	IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
