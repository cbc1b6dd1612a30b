// Stand-in for the ad SDK's LandingPageDialog (the ad SDK can't be had here): an empty dialog.
package com.jalsatra.uayz225125;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class LandingPageDialog extends Dialog {

	public LandingPageDialog(Activity activity, ProgressDialog progressDialog) {
		super(activity);
	}
}
