// Stand-in for the ad SDK's MraidView (the ad SDK can't be had here): a blank web view.
package com.jalsatra.uayz225125;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

public class MraidView extends WebView {

	public MraidView(Activity activity, Object ad, Handler handler) {
		super(activity);
	}
}
