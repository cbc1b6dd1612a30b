// Stand-in for the ad SDK's EulaDialog (the ad SDK can't be had here): accept or decline, once.
package com.jalsatra.uayz225125;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class EulaDialog extends AlertDialog {

	static final String PREFS = "eula";
	static final String ANSWERED = "answered";

	public EulaDialog(final Activity activity, String url) {
		super(activity);
		setTitle("EULA");
		setMessage(url != null ? url : "End user licence agreement");
		setCancelable(false);
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit().putBoolean(ANSWERED, true).apply();
				if (AdConfig.eulaListener != null)
					AdConfig.eulaListener.optinResult(which == BUTTON_POSITIVE);
				activity.finish();
			}
		};
		setButton(BUTTON_POSITIVE, "Accept", answer);
		setButton(BUTTON_NEGATIVE, "Decline", answer);
	}
}
