// Stand-in for the ad SDK's VpaidLayout (the ad SDK can't be had here): an empty layout.
package com.jalsatra.uayz225125;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;

public class VpaidLayout extends FrameLayout {

	public VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri uri, Object ref, ProgressDialog progressDialog) {
		super(activity);
	}

	public void load() {
	}
}
