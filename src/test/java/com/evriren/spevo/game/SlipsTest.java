/*
 * Regression tests that drive the running game through GameHarness and wait for each effect to
 * show up in its state. All tests share one game, started once, so each test begins on whatever
 * screen the one before it left. open() is the single way screens change: it waits for the current
 * screen to finish its transition and loading, pauses a level being left, switches, and returns
 * only once the new screen owns input. play() writes the chosen world and level into Prefs, opens
 * a GameScreen through open(), and waits for the fade-in to complete. Touches go through the
 * active input processor, as a device would send them.
 */
package com.evriren.spevo.game;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.run;
import static com.evriren.spevo.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.objects.Bullet;
import com.evriren.spevo.game.objects.Spaceship;
import com.evriren.spevo.game.objects.Special;
import com.evriren.spevo.game.ui.GameUiOver;
import com.evriren.spevo.home.HomeScreen;
import com.evriren.spevo.home.HomeWorldController;
import com.evriren.spevo.home.HomeWorldRenderer;
import com.evriren.spevo.levels.LevelsScreen;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.screens.LoadingScreen;
import com.evriren.spevo.utils.ParticleEffectActor;

/** The plain slips of issue 12, each through the job that meets it. */
public class SlipsTest {

	private static ExtendedGame game;

	@BeforeClass
	public static void startGame() {
		game = GameHarness.start();
	}

	/**
	 * Opens the screen once the current one is settled and returns it once its loader is gone. A
	 * level left is paused first, as the pause menu's Restart leaves it: it still renders during
	 * the fade, after the next screen's show() has disposed the game assets.
	 */
	private <T extends AbstractGameScreen> T open(T screen) {
		// The switch waits until no transition runs, a current screen exists and its loading
		// overlay is hidden, so setScreen is never called while the previous screen is still
		// fading or loading.
		waitFor(() -> !game.isTransiting() && field(game, "screenCurrent") != null
				&& !GameHarness.<LoadingScreen>field(field(game, "screenCurrent"), "uiLoading").isShowing());
		run(() -> {
			if (field(game, "screenCurrent") instanceof GameScreen)
				GameHarness.<GameWorldController>field(field(game, "screenCurrent"), "gameWorldController").setGamePause();
			game.setScreen(screen, 0, 1.0f);
		});
		// The new screen counts as ready only when it has become the input processor and its own
		// loader is hidden; returning earlier would let a test's taps reach the old screen or a
		// half-loaded one.
		waitFor(() -> Gdx.input.getInputProcessor() == screen && !GameHarness.<LoadingScreen>field(screen, "uiLoading").isShowing());
		return screen;
	}

	/** Starts the level as LevelsUi's play button does and returns once it runs. */
	private GameWorldController play(int world, int level) {
		run(() -> {
			// World and level are zero-based indices: play(1, 0) starts the first level of the
			// second world.
			Prefs.instance.userCurrentWorld = world;
			Prefs.instance.userCurrentLevel = level;
		});
		GameScreen screen = open(call(() -> new GameScreen(game)));
		GameWorldController controller = field(screen, "gameWorldController");
		// Ratio 1 means the fade-in is over, so the input and timers the tests rely on act on a
		// running level.
		waitFor(() -> controller.gameWorldRenderer.getFadeInTimerRatio() == 1f);
		return controller;
	}

	private void touchDown(GameWorldController controller, Vector2 at) {
		run(() -> {
			// project() turns world units into window pixels with y pointing up, while touch
			// events count y downward from the top, hence the height - 1 - y flip: on a 720-pixel
			// window, a projected y of 100 becomes 619.
			Vector2 p = controller.gameWorldRenderer.viewport.project(at.cpy());
			Gdx.input.getInputProcessor().touchDown(Math.round(p.x), Gdx.graphics.getHeight() - 1 - Math.round(p.y), 0, 0);
		});
	}

	@Test
	public void aLevelOfTheSecondWorldStarts() {
		GameWorldController controller = play(1, 0);
		// The level's currentTime only has to drop below the first reading to show that the level
		// of the second world actually runs.
		float time = call(() -> GameHarness.<Float>field(controller.levelHandler, "currentTime"));
		waitFor(() -> GameHarness.<Float>field(controller.levelHandler, "currentTime") < time);
	}

	@Test
	public void aShipThatLevelledUpGoesBackThroughReset() {
		GameWorldController controller = play(0, 0);
		// The level's own ship is disposed, not pooled: nothing in the game calls reset() yet.
		Spaceship ship = call(() -> {
			Spaceship s = new Spaceship().init(controller, 0, 0, 0, MathUtils.PI / 2);
			s.addFullXp();
			s.reset();
			return s;
		});
		assertNull(field(ship, "levelUpAnim"));
	}

	@Test
	public void anIcedShipAcceleratesAQuarterAsMuchUnderTheSameMoveInput() {
		GameWorldController controller = play(0, 0);
		Spaceship ship = controller.spaceship;
		// A press 0.4 world units to the right of the move pad's centre is treated as a drag,
		// which makes the ship's accelSum nonzero.
		touchDown(controller, call(() -> controller.depCircle.getPosition().cpy().add(0.4f, 0)));
		waitFor(() -> controller.isDepDrag() && GameHarness.<Vector2>field(ship, "accelSum").len() > 0);
		float free = call(() -> GameHarness.<Vector2>field(ship, "accelSum").len());
		run(() -> ship.setIce(Special.SPECIAL_16_TIME));
		GameHarness.sleep(200);
		// Ice must scale the same input's acceleration to a quarter within 1%: a free value of 8
		// expects 2 ± 0.08.
		assertEquals(free / 4, call(() -> GameHarness.<Vector2>field(ship, "accelSum").len()), free / 100);
		// Releasing pointer 0 keeps the drag from carrying over into later tests that share the
		// game.
		run(() -> Gdx.input.getInputProcessor().touchUp(0, 0, 0, 0));
	}

	@Test
	public void aShipWithTheReverseFireSpecialAlsoFiresBackwards() {
		GameWorldController controller = play(1, 2);
		Spaceship ship = controller.spaceship;
		// The wave of this level drops a reverse-fire special (type 5): the ship takes it.
		Special reverse = call(() -> {
			// If the level has no special of type 5, reverse stays null and the waitFor below
			// fails on it.
			for (Special s : controller.levelHandler.specials)
				if (s.getSpecialType() == Special.SPECIAL_5)
					return s;
			return null;
		});
		waitFor(() -> {
			// The special is moved onto the ship on every check until it is taken; its body is
			// tested for null first, as the taking may clear it.
			if (reverse.body != null)
				reverse.body.setTransform(ship.body.getPosition(), 0);
			return ship.specials5.size > 0;
		});
		// Holding the rotate pad fires along the ship's heading.
		touchDown(controller, call(() -> controller.dirCircle.getPosition().cpy()));
		waitFor(() -> {
			for (Bullet b : ship.bullets)
				if (MathUtils.cos(b.body.getAngle() - ship.body.getAngle()) < -0.9f)
					return true;
			return false;
		});
		run(() -> Gdx.input.getInputProcessor().touchUp(0, 0, 0, 0));
	}

	@Test
	public void winningTheLastLevelOfTheLastWorldThenOpeningTheLevelsScreenWorks() {
		int worlds = call(() -> Assets.instance.assetParams.worlds.size);
		int levels = call(() -> Assets.instance.assetParams.worlds.peek().levels.size);
		// Every level unlocked: the last one of the last world is the newest.
		run(() -> {
			Array<Params.UserWorld> user = Assets.instance.assetParams.userWorlds;
			// userWorlds is rebuilt with one entry per world and per level, so the user's progress
			// matches the world and level counts exactly.
			user.clear();
			for (int w = 0; w < worlds; w++) {
				user.add(new Params.UserWorld());
				for (int l = 0; l < Assets.instance.assetParams.worlds.get(w).levels.size; l++)
					user.peek().userLevels.add(new Params.UserLevel());
			}
			// Starting a level reads the progress back from the preferences.
			Params.flushToPrefs(Assets.instance.assetParams);
		});
		GameWorldController controller = play(worlds - 1, levels - 1);
		run(() -> controller.levelHandler.setGameWin());
		GameUiOver over = call(() -> field(field(game, "screenCurrent"), "uiOver"));
		waitFor(() -> over.isShowing());

		// After the win, the levels screen must open and keep exactly one user entry per world.
		open(call(() -> new LevelsScreen(game)));
		assertEquals(worlds, (int) call(() -> Assets.instance.assetParams.userWorlds.size));
	}

	@Test
	public void threeFingersDownOnTheHangarWorldDoNotThrow() {
		// As on an Android device, which reports 20 pointers.
		GameHarness.maxPointers(20);
		try {
			HomeScreen screen = open(call(() -> new HomeScreen(game)));
			HomeWorldController world = field(screen, "homeWorldController");
			HomeWorldRenderer renderer = field(screen, "homeWorldRenderer");
			Vector3 at = call(() -> {
				Vector2 p = world.spaceships.get(world.currentSpaceship).body.getPosition();
				Vector3 s = renderer.getWorldCamera().project(new Vector3(p.x, p.y, 0));
				// Unlike touchDown() above, the flip here omits the -1, so the touch may land one
				// pixel lower.
				return s.set(s.x, Gdx.graphics.getHeight() - s.y, 0);
			});
			run(() -> {
				InputProcessor input = Gdx.input.getInputProcessor();
				// Three pointers all go down before any goes up, so the hangar world sees three
				// touches held at once on the current ship.
				for (int pointer = 0; pointer < 3; pointer++)
					input.touchDown((int) at.x, (int) at.y, pointer, 0);
				for (int pointer = 0; pointer < 3; pointer++)
					input.touchUp((int) at.x, (int) at.y, pointer, 0);
			});
		} finally {
			GameHarness.maxPointers(1);
		}
	}

	@Test
	public void aParticleActorDrawnWhileFadingLeavesTheBatchOpaque() {
		Color after = call(() -> {
			SpriteBatch batch = new SpriteBatch();
			ParticleEffectActor particle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
			// The fade-in starts at alpha 0.
			particle.startAnim(1f);
			batch.begin();
			particle.draw(batch, 1f);
			batch.end();
			// The colour is copied before the batch is disposed; it must be opaque white, which
			// shows the particle put back the batch colour it faded.
			Color color = batch.getColor().cpy();
			particle.dispose();
			batch.dispose();
			return color;
		});
		assertEquals(Color.WHITE, after);
	}
}
