/*
 * Displays full-screen ads inside one Android activity. onCreate matches the intent action and an
 * ad-name extra against strings rebuilt by decode from a static byte table, then builds an MRAID
 * web view, an app wall dialog, a landing page dialog, a VPAID video layout or an overlay view. If
 * no branch matches, it shows a EULA dialog or finishes. The views it builds post to
 * messageHandler, which puts the interstitial on screen or closes the activity. onDestroy reports
 * the close to the AdConfig listener, deletes stored ad JSON through Main, clears AdSession and
 * destroys the static web view.
 */
package com.jalsatra.uayz225125;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdActivity extends Activity {

	private OverlayView overlayView;
	private LandingPageDialog landingPageDialog;
	private EulaDialog eulaDialog;
	private AppWallDialog appWallDialog;
	private VpaidLayout bannerLayout;
	private Intent intent;
	private FrameLayout container;
	private ProgressDialog progressDialog;
	Dialog dialog;
	/**
	 * Static, so it outlives the activity instance that made it; it holds the most recent
	 * interstitial view until some onDestroy destroys and nulls it.
	 */
	private static WebView webView;
	private String adName;
	/**
	 * Shared by every instance: set true in onCreate, false in onDestroy, and read or overwritten
	 * through isAdShowing and setAdShowing.
	 */
	private static boolean adShowing;
	/**
	 * Stays null on the EULA path and when nothing matches; onDestroy then skips the listener
	 * callback and the JSON deletion.
	 */
	private AdConfig.AdType currentAdType;
	/**
	 * Read only by decode, which walks it from an index given by its offset argument; single
	 * entries are also passed as decode arguments.
	 */
	private static final byte[] encodedStrings = {
		66, 5, -32, -29, -21, -11, 2, -9, 21, -2, 
			-11, 6, 68, -74, -11, 82, -80, 0, 77, -37, 
			-34, -15, -2, 1, 2, -11, -36, 34, -35, -18, 
			10, -14, 12, -12, -6, 88, -80, 0, 41, -34, 
			-15, -2, 1, 2, -11, -20, 4, -2, -11, 78, 
			-66, -4, 6, -11, -36, 67, -77, -4, 7, 70, 
			-68, -6, 2, 1, -9, 74, -71, 4, -9, -4,
			2, -21, -23, -5, 14, -4, -46, -1, 2, -4,
			81, -74, -6, 77, -34, -36, 34, -35, -18, 10, 
			-14, 12, -12, -6, 88, -67, 0, -3, -9, 74, 
			-81, -3, 12, -15, -1, -36, 34, -35, -18, 10, 
			-14, 1, -6, 62, 25, -86, 2, 5, 49, 25,
			-27, 11, -18, -3, 28, -11, -12, -1, 75, -55,
			-20, 4, -2, -11, 78, -34, -36, 67, -69, -2,
			-15, -2, 1, 2, -11, 19, 0, -14, 9, -15,
			2, 5, 4, 53, -60, -6, -7, 14, -10, -7,
			69, -52, -3, -18, 10, -7, 0, 63, -41, 12,
			3, -19, 20, -21, 20, -19, -2, 20, -3, -4,
			0, -1, 2, -20, 18, -13, -15, 0, -11, -36,
			13, -4, -6, -6, 6, 70, -15, -1, -1, -1, 
			-21, -2, -11, 82, -81, 14, -7, 1, 68, 
			-88, 21, -14, -7, 0, 82, -85, 4, 78, -80,
			-2, 10, -10, 77, -66, 64, -79, 8, -19, 86,
			-88, 13, -6, 9, -12, -9, 72, 13, -34, -44,
			-1, -4, -9, 55, 2, 10, -21, -11, -36, 13, 
			-4, -6, -6, 6, 56, -1, -1, -1, -52, 20, -3,
			-12, -5, 10, -7, 0, 77, -74, -11, 82, -80, 0, 
			77, -37, -34, -15, -2, 1, 2, -11, -16, -1, 
			-8, 21, -12, -1, 10, -4, -4, -17, -6, 8, 10, 
			-21, -2, -11, 82, -81, 14, -7, 1, 68, -88, 
			21, -14, -7, 0, 82, -85, 4, 78, -80, -2, 
			10, -10, 77, -66, 64, -79, 8, -19, 86, -81, 
			3, 10, -25, 88, -84, -2, 4, -4, 12, 68, 
			-88, 13, -6, 9, -12, -9, 72, 13, -34, -44,
			-1, -4, -9, 55, -34, 6, -11, 14, -4, -5, 
			47, -86, 2, 5, 49, 25, -27, 11, -18, -3, 
			-4, 21, -12, -1, -1, 21, -12, -19, -2, 50,
			-36, 67, -70, -14, -1, 2, -4
	};
	/**
	 * Holds 1, so baseFlag | n only sets the low bit: 168 becomes 169, and 114 becomes 115.
	 */
	private static int baseFlag = 1;
	int retryCount = 0;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity; the
	 * MRAID and VPAID views built in onCreate receive it and send it the codes below.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			// Error code: dismisses both dialogs, ignoring failures, then finishes and tells the
			// listener. The separate try blocks let finish run even when a dismiss throws.
			case -4:
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (final Exception exception) {
				}
				try {
					finish();
					if (AdConfig.getAdListener() != null) {
						AdConfig.getAdListener().onAdError("Error occurred while loading ad.");
					}
				} catch (final Exception exception) {
				}
				break;
			// Close code: the activity finishes whether or not the dismissals succeed.
			case -3:
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					finish();
				} catch (final Exception exception) {
					finish();
				}
				break;
			// Ready code: the interstitial container only becomes the content view here, after the
			// progress dialog goes; any failure finishes the activity instead.
			case 0:
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					AdActivity.this.setContentView(container);
					if (AdConfig.getAdListener() != null) {
						AdConfig.getAdListener().onAdShowing();
					}
				} catch (final Exception exception) {
					finish();
				}
				break;
			}
		}
	};

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Window features must be requested before any setContentView, which here only happens
			// later in the handler or in the video branch.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			adShowing = true;
			intent = getIntent();
			String action = intent.getAction();
			// Every branch except video needs both the action and this name to match; a null
			// action or name throws and falls to the empty catch, then to the EULA check.
			adName = intent.getStringExtra(decode(-encodedStrings[66], encodedStrings[46], -encodedStrings[2]));

			// Each branch ends in return so the EULA fallback below is skipped once an ad type is
			// chosen.
			if (action.equals(decode(encodedStrings[121], encodedStrings[170], -encodedStrings[238]))
					&& adName.equalsIgnoreCase(decode(306, baseFlag, encodedStrings[32]))) {
				currentAdType = AdConfig.AdType.interstitial;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// The dialog stays up until message 0, -3 or -4 arrives from the web view.
				progressDialog = ProgressDialog.show(this, null, decode(baseFlag | 168, encodedStrings[30], encodedStrings[121]));

				container = new FrameLayout(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				container.setLayoutParams(params);

				// The web view takes the ad held by AdSession and the handler it reports to; it is
				// not shown yet, only added to the container.
				webView = new MraidView(this, AdSession.getCurrentAd(), messageHandler);

				webView.setLayoutParams(params);
				container.addView(webView);
				return;

			} else if (action.equals(decode(-encodedStrings[225], encodedStrings[58], -encodedStrings[2]))
					&& adName.equalsIgnoreCase(decode(286, encodedStrings[17], encodedStrings[17]))) {
				currentAdType = AdConfig.AdType.appwall;
				WindowHelper.prepareWindow(this);

				try {
					// Hardware acceleration is requested only on Honeycomb or later, and any
					// Throwable is ignored so the dialog is still built.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
								WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
					}
				} catch (Throwable exception) {
				}
				progressDialog = ProgressDialog.show(this, null, decode(baseFlag | 110, encodedStrings[148], encodedStrings[121]));
				appWallDialog = new AppWallDialog(this, progressDialog);
				return;

			} else if (action.equals(decode(baseFlag | 284, encodedStrings[6], encodedStrings[6] | 41)) && adName.equalsIgnoreCase(decode(112, encodedStrings[17], encodedStrings[1]))) {

				currentAdType = AdConfig.AdType.landing_page;

				WindowHelper.prepareWindow(this);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
								WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
					}
				} catch (Throwable exception) {

				}
				progressDialog = ProgressDialog.show(this, null, decode(baseFlag | 168, encodedStrings[30], encodedStrings[121]));
				landingPageDialog = new LandingPageDialog(this, progressDialog);
				return;
			} else if (action.equals(decode(184, encodedStrings[1], encodedStrings[153]))) {
				progressDialog = ProgressDialog.show(this, null, decode(baseFlag | 168, encodedStrings[30], encodedStrings[121]));
				currentAdType = AdConfig.AdType.video;
				// The name is replaced so that onBackPressed's last branch, which compares against
				// the same decode call, matches and swallows the back key during video.
				adName = decode(186, baseFlag, encodedStrings[8]);
				try {
					adShowing = true;
					getWindow().setFormat(PixelFormat.TRANSLUCENT);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Uri uri = intent.getData();
					new StringBuilder().append(decode(baseFlag | 252, encodedStrings[74], encodedStrings[17])).append(uri);
					AdLogger.log();
					// User-rotatable landscape is used from API 18 on; older versions get fixed
					// landscape.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					XmlParser xmlParser = ParserProvider.getParser();
					VpaidLayout vpaidLayout = new VpaidLayout(AdActivity.this, xmlParser, messageHandler, uri, null, progressDialog);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0, 0, 0);
					vpaidLayout.setLayoutParams(params);
					// Unlike the interstitial, the video layout becomes the content view at once
					// and loads afterwards.
					AdActivity.this.setContentView(vpaidLayout);
					vpaidLayout.load();
				} catch (Exception e) {
					// Any failure while building the video layout is logged and closes the
					// activity.
					AdLogger.logError(decode(baseFlag | 312, encodedStrings[11],encodedStrings[8]), e);
					finish();
				}
				return;
			}
			// The overlay is chosen by any of four names, whatever the action; onUserLeaveHint and
			// onBackPressed test the same four names.
			if (adName.equals(decode(baseFlag | 114, encodedStrings[6], encodedStrings[74])) || 
				adName.equals(decode(288, baseFlag,encodedStrings[170]))|| 
				adName.equals(decode(178, baseFlag,encodedStrings[170])) || 
				adName.equals(decode(baseFlag | 170, baseFlag, encodedStrings[170]))) {
				currentAdType = AdConfig.AdType.overlay;
				if (overlayView == null) {
					overlayView = new OverlayView(this);
				}
				return;
			}
		} catch (final Exception exception) {
		} // Main Try Ends

		// Reached when no branch returned or an exception was swallowed; currentAdType stays null
		// here.
		if (Main.canShowEula(this)) {
			adShowing = true;
			String eulaUrl =
					this.getIntent().getStringExtra(decode(176,encodedStrings[6],-encodedStrings[28]));
		    eulaDialog = new EulaDialog(this, eulaUrl);
		    eulaDialog.show();

		} else {
			finish();
		}

	}

	/**
	 * Dismisses the landing page dialog, then either opens the URL straight away or asks first.
	 * closeLPAfterClick only picks the dialog message.
	 */
	final void openLandingPage(final String url, boolean closeLPAfterClick, boolean internalBrowsing) {

		if (landingPageDialog != null) {
			landingPageDialog.dismiss();
		}
		new StringBuilder().append(decode(encodedStrings[58], encodedStrings[11], encodedStrings[121]))
				.append(url);
		AdLogger.log();
		if (internalBrowsing) {
			// Opens the URL with a decoded action in a new task kept out of recents, then closes
			// the ad.
			Intent intent = new Intent(decode(baseFlag | 210, encodedStrings[114] - 1,-encodedStrings[2]), Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(AdActivity.this);
			if (closeLPAfterClick) {
				builder.setMessage(decode(encodedStrings[0], encodedStrings[153], encodedStrings[145]));
			} else {
				builder.setMessage(decode(158, encodedStrings[38]+1, encodedStrings[145]));
			}
			// Not cancelable, so the user has to press one of the two buttons, and both close the
			// activity.
			builder.setCancelable(false);
			builder.setPositiveButton(decode(baseFlag | 172, baseFlag, 
                    encodedStrings[114] - 1),
							new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(
										final DialogInterface dialog, final int which) {
									dialog.dismiss();
									try {
										Intent intent = new Intent("android.intent.action.VIEW",
												Uri.parse(url));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
										startActivity(intent);
									} catch (final ActivityNotFoundException e) {
										AdLogger.logError("Error whlie displaying landipage ad......: ", e);
									} catch (final Exception e) {
										AdLogger.logError("Error whlie displaying landingpage url......: ", e);
									}
									finish();
								}
							});
			builder.setNegativeButton(decode(encodedStrings[32], encodedStrings[17], encodedStrings[190]),new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(
										final DialogInterface dialog,
										final int which) {
									finish();

								}
							});
			builder.show();
		}
	}


	@Override
	protected void onUserLeaveHint() {
		try {
			if (adName != null && (
                    adName.equals(decode(baseFlag | 114, encodedStrings[6], encodedStrings[74])) || 
					adName.equals(decode(288,baseFlag, encodedStrings[170]))
							|| adName.equals(decode(178,baseFlag, encodedStrings[170])) || 
					adName.equals(decode(baseFlag | 170, baseFlag, encodedStrings[170])))) {
					if (overlayView != null) {
						overlayView.dismiss();
					}

				finish();
			}
		} catch (Exception e) {
			finish();
		}
		super.onUserLeaveHint();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The progress dialog is dismissed whenever the activity pauses, so it does not outlive
		// the window it belongs to.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				if (bannerLayout != null) {
					((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
					bannerLayout.removeAllViews();
					AdLogger.logMessage(decode(238, encodedStrings[114]+1, encodedStrings[184]));
				}
			} catch (Exception e) {
				AdLogger.logException(decode(encodedStrings[17], encodedStrings[172], encodedStrings[184]), e);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back closes the activity only in the app wall
		// and landing page branches. Overlay, interstitial and video names ignore the key.
		try {
			if (adName != null) {
                if 	(adName.equals(decode(baseFlag | 114, encodedStrings[6], encodedStrings[74])) || 
						adName.equals(decode(288,baseFlag, encodedStrings[170]))|| 
						adName.equals(decode(178,baseFlag, encodedStrings[170])) ||
						adName.equals(decode(baseFlag | 170, baseFlag, encodedStrings[170]))) {
				
				} else if (adName.equals(decode(286, encodedStrings[17], encodedStrings[17]))) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (appWallDialog != null) {
						appWallDialog.dismiss();
					}
					finish();
				} else if (adName.equals(decode(112, encodedStrings[17], encodedStrings[1]))) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (landingPageDialog != null) {
						landingPageDialog.dismiss();
					}

					finish();
				} else if (adName.equals(decode(306, baseFlag, encodedStrings[32]))) {
					// Do Nothing


				} else if (adName != null && adName.equals(decode(186, baseFlag, encodedStrings[8]))) {
					/* Do Nothing */
				}
			}
		} catch (final Exception exception) {
			AdLogger.logWarning(decode(282, encodedStrings[124], encodedStrings[46]), exception);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			decode(332, encodedStrings[184], encodedStrings[17]);
			AdLogger.log();
			adShowing = false;
			// The close callback fires only when onCreate chose an ad type, so the EULA path
			// reports nothing.
			if (AdConfig.getAdListener() != null && currentAdType != null) {
				AdConfig.getAdListener().onAdClosed();
			}
			final Main main = Main.main;
			if (main != null && currentAdType != null) {

				// A pending smartwall ad takes precedence: its JSON is deleted and the flag
				// cleared instead of deleting the current type's JSON.
				if (main.isSmartwallAd()) {
					main.deleteJson(AdConfig.AdType.smartwall);
					main.setSmartWallAd(false);
				} else {
					main.deleteJson(currentAdType);
				}
				
			} else {
				decode(304, -encodedStrings[21], encodedStrings[17]);
				AdLogger.log();
			}
			// Clears the shared current ad so the next MraidView does not get a stale one.
			AdSession.setCurrentAd(null);
			// webView is static and keeps the last view created, so it is destroyed and dropped here.
			if (webView != null) {
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (final Exception exception) {
			AdLogger.logException(decode(baseFlag | 100, encodedStrings[8], encodedStrings[46]), exception);
		} catch (final Throwable exception) {
			AdLogger.logException(decode(354, encodedStrings[8], encodedStrings[145]), exception);
		}
		super.onDestroy();
	}

	static boolean isAdShowing() {
		return adShowing;
	}

	static void setAdShowing(final boolean adShowing) {
		AdActivity.adShowing = adShowing;
	}

	// Rebuilds a string from the delta-encoded byte table
	private static String decode(int offset, int length, int seed) {
		// Produces length + 2 characters from length + 1 table bytes, starting at index 358 -
		// offset. For example, offset 169 starts at index 189.
		int size = length + 2;
		byte[] table = encodedStrings;
		int start = 358 - offset;
		// The first character is the seed plus 65; it needs no table byte.
		int value = seed + 65;
		byte[] chars = new byte[size];
		int index;
		int pos;

		if (table == null) {
			index = start;
			index++;
			value = -start + value - 1;
			pos = 0;
		} else {
			index = start;
			pos = 0;
		}
		while (true) {
			int next = pos + 1;
			// The cast keeps the low 8 bits; new String(chars, 0) then maps each byte to a char
			// from 0 to 255.
			chars[pos] = (byte) value;
			if (next == size) {
				// Interning returns the canonical instance, so repeated calls with equal arguments
				// yield the same String object.
				return new String(chars, 0).intern();
			}
			byte delta = table[index];
			index++;
			// Each next character is the previous one minus the delta minus 1. For example, 100
			// with delta 3 gives 96, and with delta -5 gives 104.
			value = -delta + value - 1;
			pos = next;
		}
	}
}
