// Stand-in for the ad SDK's EulaListener (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

public interface EulaListener {

	void showingEula();

	void optinResult(boolean optin);
}
