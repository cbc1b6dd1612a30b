// Stand-in for the ad SDK's OverlayView (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

import android.app.Activity;

public class OverlayView {

	public OverlayView(Activity activity) {
	}

	public void dismiss() {
	}
}
