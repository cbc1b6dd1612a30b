// Stand-in for the ad SDK's AdListener (the ad SDK can't be had here).
package com.jalsatra.uayz225125;

public interface AdListener {

	void onAdCached(AdConfig.AdType type);

	void onAdClickedListener();

	void onAdClosed();

	void onAdError(String message);

	void onAdExpandedListner();

	void onAdLoadedListener();

	void onAdLoadingListener();

	void onAdShowing();

	void onCloseListener();

	void onIntegrationError(String message);

	void noAdListener();
}
