/*
 * Checks the pause-resume cycle on the main screen, calling the application listener's pause and
 * resume directly. Pause must write Prefs to the prefs file. Resume must read them back and show
 * the loading screen while assets reload, after which music plays and the menu takes taps again.
 */
package com.evriren.spevo.main;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.findButton;
import static com.evriren.spevo.GameHarness.run;
import static com.evriren.spevo.GameHarness.tap;
import static com.evriren.spevo.GameHarness.waitFor;
import static com.evriren.spevo.GameHarness.waitForReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.main.ui.MainUi;
import com.evriren.spevo.screens.LoadingScreen;

/** Job 3 (jobs.md): the application paused and resumed, as the window does. */
public class LifecycleTest {

	@Test
	public void pauseSavesPrefsAndResumeReadsThemAndReloadsTheScreenBehindTheLoadingScreen() {
		GameHarness.start();
		MainScreen main = waitForReady(MainScreen.class);
		run(() -> {
			Prefs.instance.money = 4321;
			Gdx.app.getApplicationListener().pause();
		});
		// 4321 must already be on disk right after pause, read through a fresh Lwjgl3Preferences
		// on the same file.
		assertEquals(4321, new Lwjgl3Preferences("prefs", ".prefs/").getInteger("money"));
		run(() -> {
			// Money is zeroed in memory before resume, so finding 4321 afterwards shows the value
			// came back from the saved file.
			Prefs.instance.money = 0;
			Gdx.app.getApplicationListener().resume();
		});
		assertEquals(4321, Prefs.instance.money);
		assertTrue(call(() -> ((LoadingScreen) field(main, "uiLoading")).isShowing()));
		// Waits until MainAssets reports loaded and the loading screen has hidden itself.
		waitFor(() -> MainAssets.isLoaded && !((LoadingScreen) field(main, "uiLoading")).isShowing());
		assertTrue(call(() -> Assets.instance.commonAssets.assetsMusics.music.isPlaying()));

		MainUi ui = field(main, "mainUi");
		Group root = GameHarness.<Stage>field(ui, "stage").getRoot();
		// Opening options shows that the reloaded menu takes input again.
		tap(call(() -> findButton(root, Assets.instance.mainAssets.assetsUi.skin, "btn_options")));
		assertNotNull(call(() -> GameHarness.<Group>field(ui, "stackOptions").getStage()));
	}
}
