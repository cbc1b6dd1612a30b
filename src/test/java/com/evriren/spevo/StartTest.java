/*
 * Boots the game through GameHarness and checks what follows the loading screen. Once MainScreen's
 * loading overlay is gone, the shared music must be playing and looping at the volume stored in
 * Prefs, and no screen transition may still be pending.
 */
package com.evriren.spevo;

import static com.evriren.spevo.GameHarness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.audio.Music;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.main.MainAssets;
import com.evriren.spevo.main.MainScreen;
import com.evriren.spevo.screens.LoadingScreen;

public class StartTest {

	@Test
	public void startShowsLoadingThenMainMenuWithMusicLoopingAtVolMusic() {
		GameHarness.start();
		MainScreen main = GameHarness.waitForScreen(MainScreen.class);
		// Reaching MainScreen is not enough: the music checks below need MainAssets loaded and the
		// loading overlay hidden as well.
		GameHarness.waitFor(() -> MainAssets.isLoaded
				&& !((LoadingScreen) GameHarness.field(main, "uiLoading")).isShowing());
		Music music = call(() -> Assets.instance.commonAssets.assetsMusics.music);
		assertTrue(call(music::isPlaying));
		assertTrue(call(music::isLooping));
		assertEquals(Prefs.instance.volMusic, call(music::getVolume), 0.0001f);
		assertFalse(call(() -> GameHarness.game().isTransiting()));
	}
}
