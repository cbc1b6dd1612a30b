/*
 * Starts a game of its own, presses Back on the main menu to open the exit dialog, taps its OK
 * button, then expects the harness to report the game stopped.
 */
package com.evriren.spevo.main;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.findButton;
import static com.evriren.spevo.GameHarness.key;
import static com.evriren.spevo.GameHarness.tap;
import static com.evriren.spevo.GameHarness.waitForReady;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.badlogic.gdx.Input;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;

/** Job 7 (jobs.md), its OK: the exit dialog's OK ends the game, so it has a game of its own. */
public class ExitTest {

	@Test
	public void exitDialogOkQuits() {
		GameHarness.start();
		MainScreen main = waitForReady(MainScreen.class);
		key(Input.Keys.BACK);
		tap(call(() -> findButton(field(field(main, "mainUi"), "stackExit"), Assets.instance.mainAssets.assetsUi.skin,
				"btn_exit_ok")));
		// Polls every 50 ms until the game stops or TIMEOUT passes, so a game that never quits
		// fails the assertion instead of hanging the run.
		long end = System.currentTimeMillis() + GameHarness.TIMEOUT;
		while (GameHarness.isRunning() && System.currentTimeMillis() < end)
			GameHarness.sleep(50);
		assertFalse(GameHarness.isRunning());
	}
}
