/*
 * Drives the game as a player would, through GameHarness taps and key presses, to check how a
 * level is left and what plays next. play() reaches a level through the levels screen. running()
 * waits until a new GameScreen's level is ticking. over() ends a level and waits for the result
 * menu to take taps. The tests chain these helpers. The game is started once for the class, so
 * screens, Prefs and unlocked levels carry over from one test to the next. One test also renders a
 * particle effect into a frame buffer to measure its fade.
 */
package com.evriren.spevo.game;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.find;
import static com.evriren.spevo.GameHarness.findButton;
import static com.evriren.spevo.GameHarness.findText;
import static com.evriren.spevo.GameHarness.key;
import static com.evriren.spevo.GameHarness.run;
import static com.evriren.spevo.GameHarness.tap;
import static com.evriren.spevo.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.game.objects.Bloc;
import com.evriren.spevo.game.objects.LevelId;
import com.evriren.spevo.game.ui.GameUiOver;
import com.evriren.spevo.game.ui.GameUiPause;
import com.evriren.spevo.levels.LevelsScreen;
import com.evriren.spevo.levels.ui.LevelsUi;
import com.evriren.spevo.screens.LoadingScreen;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.utils.ParticleEffectActor;

/**
 * Leaving a level (jobs 13-14): the pause menu's Restart and Exit, the result screen's Restart /
 * Next Level, X and Back, each tapped as a player does, and the level after it played.
 */
public class GameFlowTest {

	/**
	 * Shared by every test, so state such as unlocked levels persists between them.
	 */
	private static ExtendedGame game;

	@BeforeClass
	public static void startGame() {
		game = GameHarness.start();
	}

	/** Opens the levels screen, taps world 0 and that level, and returns the level once it runs. */
	private GameScreen play(int level) {
		// Waits until no transition runs and the current screen's loading overlay is hidden before
		// switching to the levels screen.
		waitFor(() -> !game.isTransiting() && field(game, "screenCurrent") != null
				&& !GameHarness.<LoadingScreen>field(field(game, "screenCurrent"), "uiLoading").isShowing());
		run(() -> game.setScreen(new LevelsScreen(game), 0, 0.5f));
		LevelsUi ui = field(GameHarness.waitForReady(LevelsScreen.class), "levelsUi");
		Stage stage = field(ui, "stage");
		// World and level buttons reuse names such as "0", so the listener attached tells the
		// world button apart from a level button.
		tap(call(() -> find(stage.getRoot(), a -> "0".equals(a.getName())
				&& a.getListeners().contains(field(ui, "levelListener"), true))));
		// The level stack animates in; taps wait until its actions are done.
		waitFor(() -> GameHarness.<Actor>field(ui, "stackLevel").getActions().size == 0);
		tap(call(() -> find(stage.getRoot(), a -> String.valueOf(level).equals(a.getName())
				&& a.getListeners().contains(field(ui, "playListener"), true))));
		// null lets any GameScreen count, since no screen is being left.
		return running(null);
	}

	/**
	 * Waits for a game screen other than the one left and for its level to run; its game assets are
	 * still loaded then (the one left disposes them in hide() at the fade's end).
	 */
	private GameScreen running(GameScreen left) {
		// The new screen must hold input and must differ from the one left; otherwise the old
		// screen would satisfy the wait.
		waitFor(() -> Gdx.input.getInputProcessor() instanceof GameScreen && Gdx.input.getInputProcessor() != left);
		GameScreen screen = GameHarness.waitForReady(GameScreen.class);
		GameWorldController controller = field(screen, "gameWorldController");
		waitFor(() -> controller.gameWorldRenderer.getFadeInTimerRatio() == 1f);
		float time = call(() -> GameHarness.<Float>field(controller.levelHandler, "currentTime"));
		// The first currentTime read is compared with later reads; a lower value shows the level
		// clock counting down, which means the level is running.
		waitFor(() -> GameHarness.<Float>field(controller.levelHandler, "currentTime") < time);
		assertTrue(call(() -> GameAssets.isLoaded));
		return screen;
	}

	private void assertLevel(int world, int level, GameScreen screen) {
		LevelId id = call(() -> field(GameHarness.<GameWorldController>field(screen, "gameWorldController").levelHandler, "levelId"));
		// Compared as a "world-level" string so a failure shows both numbers, for example expected
		// "0-1" but was "0-0".
		assertEquals(world + "-" + level, id.worldIndex + "-" + id.levelIndex);
	}

	/** The pause menu (opened by Back) and its button of that text tapped. */
	private void pauseAndTap(GameScreen screen, String text) {
		key(Keys.BACK);
		waitFor(() -> GameHarness.<GameUiPause>field(screen, "uiPause").isShowing());
		Stage stage = call(() -> field(field(screen, "uiPause"), "stage"));
		// The button text is looked up through LanguagesManager, so the match follows the current
		// language.
		tap(call(() -> findText(stage, LanguagesManager.getInstance().getString(text))));
	}

	/** Unlocks level 1 of world 0 if it is not yet, saves it and returns the count of unlocked levels. */
	private int unlockLevel1() {
		return call(() -> {
			Array<Params.UserLevel> levels = Assets.instance.assetParams.userWorlds.get(0).userLevels;
			// Fewer than two entries means only level 0 is open; adding one UserLevel opens level
			// 1, and the flush keeps that unlock in Prefs.
			if (levels.size < 2)
				levels.add(new Params.UserLevel());
			Params.flushToPrefs(Assets.instance.assetParams);
			return levels.size;
		});
	}

	/** Ends the level, won or lost, and returns the result screen's stage once its menu takes taps. */
	private Stage over(GameScreen screen, boolean win) {
		GameWorldController controller = field(screen, "gameWorldController");
		run(() -> {
			// A win is forced with setGameWin. A loss takes two huge hits, the first on the shield
			// and the second on the life.
			if (win)
				controller.levelHandler.setGameWin();
			else
				for (int i = 0; i < 2; i++)
					controller.spaceship.receiveDammage(1000000);
		});
		GameUiOver over = field(screen, "uiOver");
		waitFor(() -> over.isShowing());
		Stage stage = call(() -> field(over, "stage"));
		Actor button = field(over, "buttonRestart");
		// The result menu takes taps only once buttonRestart is touchable, after the menu's
		// entrance.
		waitFor(() -> button.getTouchable() == Touchable.enabled);
		return stage;
	}

	@Test
	public void restartFromThePauseMenuPlaysTheSameLevelAgain() {
		GameScreen first = play(0);
		pauseAndTap(first, "Restart");
		assertLevel(0, 0, running(first));
	}

	@Test
	public void exitFromThePauseMenuGoesToTheLevelsScreen() {
		pauseAndTap(play(0), "Exit");
		GameHarness.waitForReady(LevelsScreen.class);
	}

	@Test
	public void afterAWinNextLevelStartsTheNextLevel() {
		// The newest open level is the last userLevels entry. Winning it opens the next one, so
		// Next Level must lead to newest + 1.
		int newest = call(() -> Assets.instance.assetParams.userWorlds.get(0).userLevels.size - 1);
		GameScreen won = play(newest);
		Stage stage = over(won, true);
		tap(call(() -> findText(stage, LanguagesManager.getInstance().getString("Next Level"))));
		assertLevel(0, newest + 1, running(won));
	}

	@Test
	public void aBlocOfTheLevelLeftFiringDuringTheFadeStopsNothing() {
		// Level 1 of world 0 is the level with blocs.
		unlockLevel1();
		GameScreen left = play(1);
		Array<Bloc> blocs = call(() -> GameHarness.<GameWorldController>field(left, "gameWorldController").levelHandler.blocs);
		// Waits until some bloc is firing, so its firing state is live when the level is left.
		waitFor(() -> {
			for (Bloc bloc : blocs)
				if (GameHarness.<Boolean>field(bloc, "isFireing"))
					return true;
			return false;
		});
		Stage stage = over(left, true);
		call(() -> {
			// The tap and the zeroed fire timers happen in one call, so the blocs fire on the next
			// frame, during this screen's fade out, and the next level must still start.
			GameHarness.tapNow(findText(stage, LanguagesManager.getInstance().getString("Next Level")));
			// timerFire is private in Bloc, so it is set through reflection for every bloc.
			Field timer = Bloc.class.getDeclaredField("timerFire");
			timer.setAccessible(true);
			for (Bloc bloc : blocs)
				timer.setFloat(bloc, 0f);
			return null;
		});
		assertLevel(0, 2, running(left));
	}

	@Test
	public void afterALossRestartPlaysTheSameLevelAgain() {
		GameScreen lost = play(0);
		Stage stage = over(lost, false);
		tap(call(() -> findText(stage, LanguagesManager.getInstance().getString("Restart"))));
		assertLevel(0, 0, running(lost));
	}

	@Test
	public void theResultScreensXOrBackGoesToTheLevelsScreen() {
		GameScreen screen = play(0);
		Stage stage = over(screen, true);
		// The X button is found by its "cancel" style in the game UI skin.
		tap(call(() -> findButton(stage.getRoot(), Assets.instance.gameAssets.assetGameUi.skin, "cancel")));
		GameHarness.waitForReady(LevelsScreen.class);

		// A lost level's result menu closes with the Back key too.
		over(play(0), false);
		key(Keys.BACK);
		GameHarness.waitForReady(LevelsScreen.class);
	}

	@Test
	public void theResultMessageParticlesFadeInFromUnseen() {
		// The brightest red drawn on black, after 3 frames of the one-second fade-in and after it.
		int[] brightest = call(() -> {
			// A 200 x 100 buffer with a matching ortho projection gives one buffer pixel per world
			// unit.
			FrameBuffer frame = new FrameBuffer(Pixmap.Format.RGBA8888, 200, 100, false);
			SpriteBatch batch = new SpriteBatch();
			batch.getProjectionMatrix().setToOrtho2D(0, 0, 200, 100);
			// cpy() gives this test its own effect, leaving the shared actor alone; the copy is
			// disposed at the end.
			ParticleEffectActor particle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
			particle.setSize(200, 0);
			particle.setHeightOffset(20);
			particle.startAnim(1f);
			particle.start();
			int[] seen = new int[2];
			// 90 frames at 1/60 s cover 1.5 s, which runs past the fade started by startAnim(1f).
			for (int i = 0; i < 90; i++) {
				particle.act(1 / 60f);
				frame.begin();
				Gdx.gl.glClearColor(0, 0, 0, 1);
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				batch.begin();
				particle.draw(batch, 1f);
				batch.end();
				// Frame 2 is the third frame, 0.05 s into the fade; frame 89 comes well after the
				// fade ends.
				if (i == 2 || i == 89) {
					byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, 200, 100, false);
					// Pixels are RGBA, so every fourth byte from 0 is red; & 0xff turns the signed
					// byte into 0 to 255.
					for (int p = 0; p < pixels.length; p += 4)
						seen[i == 2 ? 0 : 1] = Math.max(seen[i == 2 ? 0 : 1], pixels[p] & 0xff);
				}
				frame.end();
			}
			particle.dispose();
			batch.dispose();
			frame.dispose();
			return seen;
		});
		assertTrue("faded in at first: " + brightest[0], brightest[0] < 64);
		assertTrue("seen once faded in: " + brightest[1], brightest[1] > 128);
	}

	@Test
	public void aSurviveLevelIsNotWonWhileItRunsAndALossThereUnlocksNothing() {
		// Level 1 of world 0 is a survive level (mode 1).
		int unlocked = unlockLevel1();
		// unlocked is the count after unlocking, so a loss here must leave userLevels at exactly
		// that size.
		GameScreen screen = play(1);
		// A level that has only just started must not report a win.
		assertFalse(call(() -> GameHarness.<GameWorldController>field(screen, "gameWorldController").levelHandler.getWin()));
		over(screen, false);
		assertEquals(unlocked, (int) call(() -> Assets.instance.assetParams.userWorlds.get(0).userLevels.size));
	}
}
