// Stand-in for the ad SDK's AdLogger (the ad SDK can't be had here): Android's Log.
package com.jalsatra.uayz225125;

import android.util.Log;

public class AdLogger {

	private static final String TAG = "AdLogger";

	public static void log() {
	}

	public static void logMessage(String message) {
		Log.i(TAG, message);
	}

	public static void logError(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}

	public static void logWarning(String message, Throwable throwable) {
		Log.w(TAG, message, throwable);
	}

	public static void logException(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
