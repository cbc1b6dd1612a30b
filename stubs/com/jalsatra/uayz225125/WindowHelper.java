// Stand-in for the ad SDK's WindowHelper (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

import android.app.Activity;

public class WindowHelper {

	public static void prepareWindow(Activity activity) {
	}
}
