/*
 * Runs AdActivity under Robolectric twice. The first launch must show an EulaDialog and stay open.
 * Once its positive button is clicked and the main looper has run, the activity is torn down, and
 * the recording listener set on an AdView must not have heard onAdClosed. A second launch must
 * then finish at once.
 */
package com.jalsatra.uayz225125;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	@Test
	public void plainIntentShowsEulaUntilAnsweredThenFinishesAndReportsNoClosedAd() {
		ActivityController<AdActivity> first = Robolectric.buildActivity(AdActivity.class).setup();
		final List<String> adCalls = new ArrayList<String>();
		// A dynamic proxy implements AdListener, records the name of every method called on it,
		// and returns null.
		new AdView(first.get()).setNewAdListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
				new Class<?>[] { AdListener.class }, (proxy, method, args) -> {
					adCalls.add(method.getName());
					return null;
				}));
		Dialog eula = ShadowDialog.getLatestDialog();
		assertTrue(eula instanceof EulaDialog);
		assertTrue(eula.isShowing());
		assertFalse(first.get().isFinishing());

		((AlertDialog) eula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the activity is paused, stopped
		// and destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		first.pause().stop().destroy();
		assertFalse(adCalls.contains("onAdClosed"));

		ActivityController<AdActivity> second = Robolectric.buildActivity(AdActivity.class).setup();
		assertTrue(second.get().isFinishing());
		second.pause().stop().destroy();
	}
}
