/*
 * Plays the first level through GameScreen's own input processor and checks the game world. The
 * checks cover ship movement by pad and by drag, firing at enemies, pickups, pause and resume, the
 * transformation gauge, the pause menu's bonus rows, winning and losing, and how pooled objects
 * are freed and reused. startFirstLevel() reaches the level through the levels screen and fills
 * the screen and controller fields, then waitForPlay() waits for the intro to end. Touches are
 * given in world coordinates and projected to screen pixels. The game is started once for the
 * class, so saved progress carries over between tests.
 */
package com.evriren.spevo.game;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.find;
import static com.evriren.spevo.GameHarness.findText;
import static com.evriren.spevo.GameHarness.key;
import static com.evriren.spevo.GameHarness.run;
import static com.evriren.spevo.GameHarness.sleep;
import static com.evriren.spevo.GameHarness.tap;
import static com.evriren.spevo.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.game.objects.AnimationSet;
import com.evriren.spevo.game.objects.Bullet;
import com.evriren.spevo.game.objects.Ennemy;
import com.evriren.spevo.game.objects.GamePools;
import com.evriren.spevo.game.objects.GameTransformerElement;
import com.evriren.spevo.game.objects.ShipEffect;
import com.evriren.spevo.game.objects.Spaceship;
import com.evriren.spevo.game.objects.Special;
import com.evriren.spevo.game.objects.SpecialsBar;
import com.evriren.spevo.game.ui.GameUiOver;
import com.evriren.spevo.game.ui.GameUiPause;
import com.evriren.spevo.levels.LevelsScreen;
import com.evriren.spevo.levels.ui.LevelsUi;
import com.evriren.spevo.screens.LoadingScreen;
import com.evriren.spevo.utils.LanguagesManager;

import box2dLight.Light;

/**
 * The game world (jobs 12-14) on the first level, started as LevelsUi's play button starts it and
 * driven through GameScreen's own input processor.
 */
public class GameWorldControllerTest {

	/**
	 * Started once and shared; each test opens a fresh level from it.
	 */
	private static ExtendedGame game;
	/**
	 * Set by startFirstLevel for the level the current test plays.
	 */
	private GameScreen screen;
	private GameWorldController controller;

	@BeforeClass
	public static void startGame() {
		game = GameHarness.start();
	}

	/**
	 * Opens the levels screen (as the pause menu's Exit does), then taps world 0 and its level 0;
	 * returns once the level's world exists, during the intro zoom.
	 */
	private void startFirstLevel() {
		// A previous test may leave a transition or loading overlay running, so the current screen
		// has to settle before the switch.
		waitFor(() -> !game.isTransiting() && field(game, "screenCurrent") != null
				&& !GameHarness.<LoadingScreen>field(field(game, "screenCurrent"), "uiLoading").isShowing());
		run(() -> game.setScreen(new LevelsScreen(game), 0, 0.5f));
		LevelsScreen levels = GameHarness.waitForScreen(LevelsScreen.class);
		// The levels screen has its own loading overlay; its buttons are tapped only after the
		// overlay hides.
		waitFor(() -> !GameHarness.<LoadingScreen>field(levels, "uiLoading").isShowing());
		LevelsUi ui = field(levels, "levelsUi");
		Stage stage = field(ui, "stage");
		tap(call(() -> find(stage.getRoot(), a -> "0".equals(a.getName())
				&& a.getListeners().contains(field(ui, "levelListener"), true))));
		waitFor(() -> GameHarness.<Actor>field(ui, "stackLevel").getActions().size == 0);
		// Level 0 of world 0 is also named "0"; playListener tells it apart from the world button.
		tap(call(() -> find(stage.getRoot(), a -> "0".equals(a.getName())
				&& a.getListeners().contains(field(ui, "playListener"), true))));
		screen = GameHarness.waitForScreen(GameScreen.class);
		// The controller appears after the screen, so it is waited for separately.
		waitFor(() -> field(screen, "gameWorldController") != null);
		controller = field(screen, "gameWorldController");
	}

	/** Waits for the end of the intro zoom and HUD fade, when the level starts running. */
	private void waitForPlay() {
		waitFor(() -> controller.gameWorldRenderer.getFadeInTimerRatio() == 1f);
	}

	/**
	 * Projects a world point to pixels and flips y, because touch rows count from the top; with a
	 * height of 480, a projected y of 0 becomes row 479.
	 */
	private int[] toScreen(float x, float y) {
		return call(() -> {
			Vector2 p = controller.gameWorldRenderer.viewport.project(new Vector2(x, y));
			return new int[] {Math.round(p.x), Gdx.graphics.getHeight() - 1 - Math.round(p.y)};
		});
	}

	private void touchDown(float x, float y) {
		touchDown(x, y, 0);
	}

	private void touchDown(float x, float y, int pointer) {
		int[] p = toScreen(x, y);
		// Calls the current input processor directly, so the touch goes to whichever screen holds
		// input at that moment.
		run(() -> Gdx.input.getInputProcessor().touchDown(p[0], p[1], pointer, 0));
	}

	private void touchDragged(float x, float y) {
		int[] p = toScreen(x, y);
		run(() -> Gdx.input.getInputProcessor().touchDragged(p[0], p[1], 0));
	}

	private void touchUp(float x, float y) {
		touchUp(x, y, 0);
	}

	private void touchUp(float x, float y, int pointer) {
		int[] p = toScreen(x, y);
		run(() -> Gdx.input.getInputProcessor().touchUp(p[0], p[1], pointer, 0));
	}

	private GameUiPause pauseUi() {
		return field(screen, "uiPause");
	}

	private float remainingTime() {
		// currentTime counts down while the level runs and stays put while paused, as the pause
		// test checks.
		return call(() -> GameHarness.<Float>field(controller.levelHandler, "currentTime"));
	}

	/** An enemy that has arrived: transformation over, in view. */
	private Ennemy arrivedEnemy() {
		// Skips enemies that are dead, still transforming, or outside |x| < 3.5 and |y| < 2. It
		// returns null when none qualifies yet, so callers wait for a non-null result.
		for (Ennemy e : controller.levelHandler.ennemies)
			if (!e.isDead() && !e.isTransforming() && Math.abs(e.body.getPosition().x) < 3.5f && Math.abs(e.body.getPosition().y) < 2f)
				return e;
		return null;
	}

	@Test
	public void theMovePadOrADragOnTheShipMovesItOnceTheIntroZoomIsOver() {
		// Two fingers: the controller sizes its pointer table when the level starts.
		GameHarness.maxPointers(2);
		// The finally block puts the harness back to one pointer, so later tests start levels with
		// the usual table.
		try {
			startFirstLevel();
			Vector2 pad = call(() -> controller.depCircle.getPosition().cpy());
			assertTrue(call(() -> controller.gameWorldRenderer.isZooming()));
			// During the intro zoom the pad ignores touches, so isDepDrag stays false.
			touchDown(pad.x + 0.4f, pad.y);
			assertFalse(call(() -> controller.isDepDrag()));
			touchUp(pad.x + 0.4f, pad.y);

			waitForPlay();
			float x0 = call(() -> controller.spaceship.body.getPosition().x);
			// A touch 0.4 right of the pad's centre pushes the ship right; the wait asks for more
			// than one unit of travel.
			touchDown(pad.x + 0.4f, pad.y);
			assertTrue(call(() -> controller.isDepDrag()));
			waitFor(() -> controller.spaceship.body.getPosition().x > x0 + 1f);
			touchUp(pad.x + 0.4f, pad.y);
			assertFalse(call(() -> controller.isDepDrag()));

			// A finger on the ship drags it through a mouse joint.
			Vector2 ship = call(() -> controller.spaceship.body.getPosition().cpy());
			// A touch on the ship's own position grabs the ship instead of aiming.
			touchDown(ship.x, ship.y);
			assertTrue(call(() -> controller.isMouseJoint()));
			// Another finger aims meanwhile: the drag leaves its point alone.
			touchDown(0f, 2f, 1);
			touchDragged(ship.x - 1.5f, ship.y);
			waitFor(() -> controller.spaceship.body.getPosition().x < ship.x - 1f);
			// The desired angle must point from the ship to the second finger at (0, 2), within
			// 0.15 rad.
			assertEquals(call(() -> new Vector2(0f, 2f).sub(controller.spaceship.body.getPosition()).angleRad()),
					call(() -> controller.getSpaceshipDesiredAngle()), 0.15f);
			touchUp(0f, 2f, 1);
			touchUp(ship.x - 1.5f, ship.y);
			// Lifting the dragging finger removes the mouse joint.
			assertFalse(call(() -> controller.isMouseJoint()));
		} finally {
			GameHarness.maxPointers(1);
		}
	}

	@Test
	public void aimingAtAnEnemyAndFiringDamagesItThenKillsItForScoreAndXp() {
		startFirstLevel();
		waitForPlay();
		waitFor(() -> arrivedEnemy() != null);
		Ennemy enemy = call(this::arrivedEnemy);
		float life = call(() -> enemy.getLife());
		int xp = call(() -> enemy.getXp());
		// Holding a finger on the enemy aims at it, and each drag follows the enemy as it moves.
		touchDown(call(() -> enemy.body.getPosition().x), call(() -> enemy.body.getPosition().y));
		boolean damaged = false;
		// At most 300 rounds of 100 ms, about 30 s. damaged records any drop in life seen along
		// the way.
		for (int i = 0; i < 300 && !call(() -> enemy.isDead()); i++) {
			damaged |= call(() -> enemy.getLife()) < life;
			touchDragged(call(() -> enemy.body.getPosition().x), call(() -> enemy.body.getPosition().y));
			sleep(100);
		}
		touchUp(0, 0);
		assertTrue(damaged);
		assertTrue(call(() -> enemy.isDead()));
		// The score rises by at least the enemy's xp at once.
		assertTrue(call(() -> controller.levelHandler.getScore()) >= xp);
		// The XP orb flies to the ship before it counts.
		waitFor(() -> GameHarness.<Integer>field(controller.spaceship, "gameXp") >= xp);
	}

	@Test
	public void theShipTouchingALifeSpecialGetsLifeBack() {
		startFirstLevel();
		waitForPlay();
		// The first level drops a life special (type 3, +50 in params).
		Special life = call(() -> {
			for (Special s : controller.levelHandler.specials)
				if (s.getSpecialType() == Special.SPECIAL_3)
					return s;
			return null;
		});
		run(() -> {
			// The first hit goes to the shield and the second lowers the life, leaving room below
			// the maximum for the +50 to show.
			controller.spaceship.receiveDammage(1000);
			controller.spaceship.receiveDammage(100);
		});
		float damaged = call(() -> controller.spaceship.getLife());
		// Moving the special onto the ship makes the two touch on the next world step.
		run(() -> life.body.setTransform(controller.spaceship.body.getPosition(), 0));
		// isDestroyed turns true once the ship has taken the special.
		waitFor(() -> life.isDestroyed());
		assertEquals(damaged + 50, call(() -> controller.spaceship.getLife()), 0.001f);
	}

	@Test
	public void backOrThePauseButtonPausesTheWorldAndResumeOrBackResumesIt() {
		startFirstLevel();
		waitForPlay();
		key(Keys.BACK);
		waitFor(() -> pauseUi().isShowing());
		assertTrue(call(() -> controller.isGamePaused()));
		float frozen = remainingTime();
		sleep(300);
		// While paused, the level clock must not move over 300 ms.
		assertEquals(frozen, remainingTime(), 0f);

		Stage stage = call(() -> field(pauseUi(), "stage"));
		tap(call(() -> findText(stage, LanguagesManager.getInstance().getString("Resume"))));
		waitFor(() -> !pauseUi().isShowing());
		assertFalse(call(() -> controller.isGamePaused()));
		// After Resume the clock counts down again.
		waitFor(() -> GameHarness.<Float>field(controller.levelHandler, "currentTime") < frozen);

		// The pause button's centre is in world units, so it is touched like any other world
		// point.
		Vector2 pause = call(() -> new Vector2(controller.pauseButton.getX() + controller.pauseButton.getWidth() / 2,
				controller.pauseButton.getY() + controller.pauseButton.getHeight() / 2));
		touchDown(pause.x, pause.y);
		touchUp(pause.x, pause.y);
		waitFor(() -> pauseUi().isShowing());
		// Back while paused resumes the level, just as Resume does.
		key(Keys.BACK);
		waitFor(() -> !pauseUi().isShowing());
		assertFalse(call(() -> controller.isGamePaused()));
	}

	@Test
	public void theTransformationButtonTransformsOnlyWithAtLeastHalfAGauge() {
		startFirstLevel();
		waitForPlay();
		Vector2 button = call(() -> controller.transCircle.getPosition().cpy());
		touchDown(button.x, button.y);
		touchUp(button.x, button.y);
		// The gauge is full at the start, which allows the first transformation.
		assertTrue(call(() -> controller.spaceship.isTransforming()));
		// The gauge drains while transforming and ends it; it refills ten times slower.
		waitFor(() -> !controller.spaceship.isTransforming());
		// Below 0.5 right after the transformation ends, so a second press must do nothing.
		assertTrue(call(() -> controller.spaceship.getTransformRatio()) < 0.5f);
		touchDown(button.x, button.y);
		touchUp(button.x, button.y);
		assertFalse(call(() -> controller.spaceship.isTransforming()));
	}

	/** Back, then the pause menu's Bonus panel and the use button of that row (one unit given). */
	private void useBonus(int row) {
		// Gives the row one unit, so using it has something to spend.
		run(() -> Assets.instance.assetParams.userSpecials.get(row).number = 1);
		key(Keys.BACK);
		waitFor(() -> pauseUi().isShowing());
		Stage stage = call(() -> field(pauseUi(), "stage"));
		tap(call(() -> findText(stage, LanguagesManager.getInstance().getString("Bonus"))));
		// Each use button is named by its row index.
		Actor use = call(() -> find(stage.getRoot(), a -> String.valueOf(row).equals(a.getName())));
		// Scrolled into view as a finger would.
		run(() -> {
			ScrollPane pane = (ScrollPane) find(stage.getRoot(), a -> a instanceof ScrollPane);
			Vector2 p = use.localToAscendantCoordinates(pane.getActor(), new Vector2());
			pane.scrollTo(p.x, p.y, use.getWidth(), use.getHeight());
			// updateVisualScroll applies the scroll at once instead of animating, so the tap lands
			// where the button now is.
			pane.updateVisualScroll();
		});
		tap(use);
		// Using a bonus closes the pause menu.
		waitFor(() -> !pauseUi().isShowing());
	}

	@Test
	public void bonusRowsGiveFullLifeOrATimedPickup() {
		startFirstLevel();
		waitForPlay();
		run(() -> {
			controller.spaceship.receiveDammage(1000);
			controller.spaceship.receiveDammage(100);
		});
		// Row 1 refills life to the ship's maximum.
		useBonus(1);
		// Ship 0 has the first life step.
		assertEquals(Constants.SPACESHIP_LIFE_CONF[0], call(() -> controller.spaceship.getLife()), 0.001f);
		// Row 10 adds one timed pickup to specials16 with BONUS_LIFE_TIME left, within half a
		// second.
		useBonus(10);
		assertEquals(1, (int) call(() -> controller.spaceship.specials16.size));
		assertEquals(Constants.BONUS_LIFE_TIME, call(() -> controller.spaceship.specials16.first().timer), 0.5f);
	}

	@Test
	public void bonusRowZeroWinsTheLevelAndTheWinSavesStarsAndUnlocksTheNextLevel() throws Exception {
		startFirstLevel();
		waitForPlay();
		run(() -> {
			// Every enemy's points, for three stars.
			controller.levelHandler.addScore(1000);
		});
		// Row 0 wins the level at once.
		useBonus(0);

		GameUiOver over = field(screen, "uiOver");
		waitFor(() -> over.isShowing());
		assertTrue(call(() -> controller.levelHandler.getWin()));
		// The score gives 3 stars, and the next level is opened, so userLevels grows to 2.
		assertEquals(3, (int) call(() -> Assets.instance.assetParams.userWorlds.get(0).userLevels.get(0).stars));
		assertEquals(2, (int) call(() -> Assets.instance.assetParams.userWorlds.get(0).userLevels.size));
		Properties saved = new Properties();
		// The preferences file under the user's home is read as XML properties, which proves the
		// win reached disk and not only memory.
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".prefs/prefs"))) {
			saved.loadFromXML(in);
		}
		// userCurrentLevel is 1, the level just opened.
		assertEquals("1", saved.getProperty("userCurrentLevel"));
		assertTrue(saved.getProperty("assetParamsUserWorlds").contains("\"stars\":3"));
	}

	@Test
	public void bulletsTakingAllTheShipsLifeEndTheLevelAsLost() {
		startFirstLevel();
		waitForPlay();
		// Enemy bullets (category 32, mask 402) made on the ship: the first empties the shield,
		// the second the life.
		for (int i = 0; i < 2; i++) {
			run(() -> {
				Ennemy enemy = controller.levelHandler.ennemies.first();
				Vector2 at = controller.spaceship.body.getPosition();
				// Each bullet is added to the first enemy's bullet list and made at the ship's
				// position.
				enemy.bullets.add(GamePools.instance.poolBullets.obtain().init(controller.world, controller.rayHandler, 0,
						at.x, at.y, 0, (short) 32, (short) 402, 1000f, null, false, false, false));
			});
			// hits is a fixed copy of i that the lambda can use.
			int hits = i + 1;
			// After one hit the shield is gone; after two the ship is dead.
			waitFor(() -> hits == 1 ? controller.spaceship.isNoShield() : controller.spaceship.isDead());
		}
		GameUiOver over = field(screen, "uiOver");
		waitFor(() -> over.isShowing());
		assertTrue(call(() -> controller.isGameOver()));
		// The level ends over and not won.
		assertFalse(call(() -> controller.levelHandler.getWin()));
	}

	@Test
	public void aDeadEnemyOrAUsedSpecialIsFreedOnceOffScreenOnOneAxis() {
		startFirstLevel();
		waitForPlay();
		waitFor(() -> arrivedEnemy() != null);
		Ennemy enemy = call(this::arrivedEnemy);
		// The level's first special, whatever its type.
		Special special = call(() -> controller.levelHandler.specials.first());
		run(() -> {
			// The enemy is hit until it dies, and the special is moved onto the ship so that it
			// gets used.
			while (!enemy.isDead())
				enemy.receiveDammage(1000);
			special.body.setTransform(controller.spaceship.body.getPosition(), 0);
		});
		waitFor(() -> special.isDestroyed());
		// Both leave to the right, level with the screen's centre.
		waitFor(() -> {
			boolean enemyGone = !controller.levelHandler.ennemies.contains(enemy, true);
			boolean specialGone = !controller.levelHandler.specials.contains(special, true);
			// Each poll puts whatever is still listed back at (7, 0) and stops it, so only x lies
			// off screen; the level must free both on that one axis.
			if (!enemyGone) {
				enemy.body.setTransform(7, 0, 0);
				enemy.body.setLinearVelocity(0, 0);
			}
			if (!specialGone) {
				special.body.setTransform(7, 0, 0);
				special.body.setLinearVelocity(0, 0);
			}
			return enemyGone && specialGone;
		});
	}

	@Test
	public void explosionOffsetsConeLightsAndBarSlotsLandWhereAsked() {
		startFirstLevel();
		waitForPlay();
		run(() -> {
			// An explosion 0.5 right of (1, 1) is drawn centred at x 1.5.
			float[] centreX = new float[1];
			// A batch that draws nothing and records the centre x of the last region it is asked
			// to draw.
			SpriteBatch batch = new SpriteBatch() {
				@Override
				public void draw(TextureRegion region, float x, float y, float width, float height) {
					centreX[0] = x + width / 2;
				}
			};
			// Position (1, 1) plus offset (0.5, 0) gives a centre of 1 + 0.5 = 1.5.
			new AnimationSet(0).init(new Vector2(1, 1), 0, new Vector2(0.5f, 0), 1, 0.75f).draw(batch);
			batch.dispose();
			assertEquals(1.5f, centreX[0], 0.001f);

			// A cone light left unattached to a body turned 90 degrees points at 90 degrees.
			Bullet bullet = GamePools.instance.poolBullets.obtain().init(controller.world, controller.rayHandler, 0, 0, 0,
					MathUtils.PI / 2, (short) 32, (short) 402, 0, null, false, false, false);
			// The light's direction is read back in degrees, so the PI/2 body angle should come
			// out as 90.
			bullet.addLight(controller.rayHandler, 1, new float[] {1, 1, 1, 1}, 0, 0, 0, 1, true, false);
			float direction = GameHarness.<Array<Light>>field(bullet, "lights").peek().getDirection();
			// The bullet goes back to the pool before the assert, so the pool gets it back even if
			// the check fails.
			GamePools.instance.poolBullets.free(bullet);
			assertEquals(90f, direction, 0.01f);

			// Each special added to the bar flies to the next slot.
			Sprite icon = new Sprite(Assets.instance.gameAssets.assetGameSpecials.atlasRegions.get(0));
			// After two additions the last item sits in slot items.size - 1, so its target x is X0
			// + (size - 1) * XTAB. Counting from the list size keeps this true when items were
			// already on the bar.
			controller.specialsBar.addSpecial(icon, 0, false, 10);
			controller.specialsBar.addSpecial(icon, 0, false, 10);
			Array<?> items = field(controller.specialsBar, "specials");
			assertEquals(SpecialsBar.X0 + (items.size - 1) * SpecialsBar.XTAB,
					GameHarness.<Vector2>field(items.peek(), "targetTargetPosition").x, 0.001f);
		});
	}

	@Test
	public void pooledEffectsElementsAndSpecialsComeBackClean() {
		startFirstLevel();
		waitForPlay();
		run(() -> {
			// A new black-hole effect takes its own particle.
			GamePools.instance.poolShipEffects.free(new ShipEffect().init(new Vector2(), ShipEffect.EFFECT_BLACKHOLE, 1, 1));

			// An element freed with a particle and reused without one keeps none.
			Pool<GameTransformerElement> elements = GamePools.instance.poolTransformerElements;
			// The two inits differ only in the next-to-last argument, 0 then -1. The reused
			// element must find its particle field null, even though the pooled object had one.
			elements.free(elements.obtain().init(0, 0, 0, 0, 0, 0, 0.1f, 0.1f, 1, false, false, 0, 0, new float[] {1, 1, 1}));
			GameTransformerElement element = elements.obtain().init(0, 0, 0, 0, 0, 0, 0.1f, 0.1f, 1, false, false, 0, -1, new float[] {1, 1, 1});
			// Read before freeing, because the check is on what init left.
			Object particle = field(element, "particle");
			elements.free(element);
			assertNull(particle);

			// A special picked up, faded out and reused shows its icon again.
			Special special = GamePools.instance.poolSpecials.obtain().init(controller, Special.SPECIAL_3, 0, 0);
			// used() followed by a draw lets the fade act on the icon before the special returns
			// to the pool.
			special.used();
			SpriteBatch batch = new SpriteBatch();
			batch.begin();
			special.draw(batch, 2f, false);
			batch.end();
			batch.dispose();
			GamePools.instance.poolSpecials.free(special);
			special = GamePools.instance.poolSpecials.obtain().init(controller, Special.SPECIAL_3, 0, 0);
			// init must restore alpha 1 on the reused special's icon.
			float alpha = GameHarness.<Sprite>field(special, "iconSprite").getColor().a;
			GamePools.instance.poolSpecials.free(special);
			assertEquals(1f, alpha, 0f);
		});
	}

	@Test
	public void aShipKilledWhileHeadingStraightUpFliesOffAndIsDoneWith() {
		startFirstLevel();
		waitForPlay();
		// The ship starts facing up; nothing turns it.
		run(() -> {
			controller.spaceship.receiveDammage(1000000);
			controller.spaceship.receiveDammage(1000000);
		});
		// hasToBeDestroyed turns true once the ship has flown off; if it never does, the wait
		// times out.
		waitFor(() -> controller.spaceship.hasToBeDestroyed());
	}

	@Test
	public void aResetShipGivesBackItsBulletsEffectsAndBody() {
		startFirstLevel();
		waitForPlay();
		// The level's own ship is disposed, not pooled: nothing in the game calls reset() yet.
		Spaceship ship = call(() -> {
			// The body count is taken first, so reset must remove both the ship's body and the
			// bullet's.
			int bodies = controller.world.getBodyCount();
			Spaceship s = new Spaceship().init(controller, 0, 0, 0, MathUtils.PI / 2);
			s.bullets.add(GamePools.instance.poolBullets.obtain().init(controller.world, controller.rayHandler, 0,
					0, 0, 0, (short) 16, (short) 420, 1f, null, false, false, false));
			s.reset();
			assertEquals(bodies, controller.world.getBodyCount());
			return s;
		});
		// reset empties both the bullets list and the effects list, the appear effect included.
		assertEquals(0, ship.bullets.size);
		// init starts an appear effect.
		assertEquals(0, GameHarness.<Array<?>>field(ship, "effects").size);
	}
}
