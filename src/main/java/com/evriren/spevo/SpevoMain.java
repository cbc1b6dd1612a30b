/*
 * Loads preferences and common assets, then fades in the first MainScreen over one second.
 */
package com.evriren.spevo;

import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.main.MainScreen;
import com.evriren.spevo.utils.PlatformResolver;

public class SpevoMain extends ExtendedGame {

	public SpevoMain(PlatformResolver resolver) {
		super(resolver);
	}

	@Override
	public void create() {
		Prefs.instance.load();
		Assets.instance.initCommon();
		// With no current screen, the fade draws only the incoming layers.
		setScreen(new MainScreen(this), TRANSITION_FADE, TRANSITION_DURATION_DEFAULT);
	}
}
