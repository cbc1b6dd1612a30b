/*
 * End-to-end tests of the hangar. openHangar() waits for the main menu, resets money, the chosen
 * ship and the ship parameters in Prefs, taps the main menu's home button and waits for HomeScreen
 * to finish loading and for its fades to end. Buttons are found by the identity of their style in
 * the home skin, and colour swatches by actor name. Results are read back from the preference file
 * on disk and from the ship JSON stored in it, so the assertions see only what was flushed.
 * backToMainMenu() runs after each test, so the next openHangar() finds the main menu again.
 */
package com.evriren.spevo.home;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.find;
import static com.evriren.spevo.GameHarness.run;
import static com.evriren.spevo.GameHarness.tap;
import static com.evriren.spevo.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.home.objects.SpaceshipLight;
import com.evriren.spevo.home.ui.HomeUi;
import com.evriren.spevo.main.MainScreen;
import com.evriren.spevo.screens.LoadingScreen;

/**
 * The hangar (jobs 15-18) as MainUi's Home button opens it, driven through the screen's own input
 * processor. Each test starts from the bundled ships with ship 0 chosen.
 */
public class HomeScreenTest {

	/**
	 * Large enough for every purchase these tests make in one run.
	 */
	private static final int MONEY = 100000;

	private static ExtendedGame game;
	/**
	 * Set by openHangar(); JUnit makes a new instance per test, so these never carry over from one
	 * test to the next.
	 */
	private HomeScreen screen;
	private HomeUi ui;
	private Stage stage;

	@BeforeClass
	public static void startGame() {
		game = GameHarness.start();
	}

	private void openHangar(int money) {
		waitFor(() -> field(game, "screenCurrent") instanceof MainScreen
				&& !GameHarness.<LoadingScreen>field(field(game, "screenCurrent"), "uiLoading").isShowing());
		run(() -> {
			Prefs.instance.money = money;
			Prefs.instance.currentSpaceship = 0;
			// Reloading the bundled ship JSON drops ships bought or recoloured by earlier tests,
			// since the game is shared.
			Prefs.instance.assetParamsSpaceships = Gdx.files.internal("params/params_spaceships.json").readString();
		});
		Stage mainStage = call(() -> field(field(field(game, "screenCurrent"), "mainUi"), "stage"));
		tap(styled(mainStage, Assets.instance.mainAssets.assetsUi.skin, "btn_home"));
		screen = GameHarness.waitForScreen(HomeScreen.class);
		waitFor(() -> !GameHarness.<LoadingScreen>field(screen, "uiLoading").isShowing());
		ui = field(screen, "homeUi");
		stage = field(ui, "stage");
		settle();
	}

	@After
	public void backToMainMenu() {
		run(() -> game.setScreen(new MainScreen(game), ExtendedGame.TRANSITION_FADE, 1.0f));
		GameHarness.waitForScreen(MainScreen.class);
	}

	@Test
	public void rightArrowShowsTheNextShipWithTheSlideSound() {
		openHangar(MONEY);
		AtomicInteger slides = new AtomicInteger();
		run(() -> {
			// The slide sound is replaced by a dynamic proxy that counts play calls and forwards
			// every call, play included, to the real sound.
			Sound real = Assets.instance.homeAssets.assetSound.soundSlide;
			Assets.instance.homeAssets.assetSound.soundSlide = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(),
					new Class<?>[] {Sound.class}, (proxy, method, args) -> {
						if (method.getName().equals("play"))
							slides.incrementAndGet();
						return method.invoke(real, args);
					});
		});
		tap(button("right_on"));
		assertEquals(1, slides.get());
		// One tap of the right arrow moves the selection from ship 0 to 1 and plays the slide
		// sound exactly once.
		assertEquals(1, (int) call(ui::getSelectedSpaceship));
		// The carousel brings ship 1 to the middle of the world.
		waitFor(() -> Math.abs(ship(1).body.getPosition().x) < 0.1f);
	}

	@Test
	public void buyingALockedShipTakesItsPriceUnlocksItAndChoosingItSaves() {
		openHangar(MONEY);
		tap(button("right_on"));
		// The price is read before buying so the expected balance comes from the bundled
		// parameters, not a fixed number.
		int price = call(() -> Assets.instance.assetParams.spaceships.get(1).price);
		tap(button("buy_on"));
		tap(button("green"));
		assertEquals(MONEY - price, saved().getInteger("money"));
		assertTrue(savedShips().get(1).available);
		tap(button("choose_on"));
		assertEquals(1, saved().getInteger("currentSpaceship"));
	}

	@Test
	public void withTooLittleMoneyTheBuyButtonIsDisabled() {
		openHangar(0);
		tap(button("right_on"));
		// With no money the locked ship shows the buy_off style; tapping it must neither unlock
		// the ship nor change the balance.
		Button buy = button("buy_off");
		assertEquals(Touchable.disabled, buy.getTouchable());
		tap(buy);
		assertFalse(call(() -> Assets.instance.assetParams.spaceships.get(1).available));
		assertEquals(0, (int) call(() -> Prefs.instance.money));
	}

	@Test
	public void customViewBuysAShipStepAndALevelUpgrade() {
		openHangar(MONEY);
		tap(button("custom_on"));
		settle();
		int life = call(() -> Assets.instance.assetParams.spaceships.get(0).lifeMaxIndex);
		int ammo = call(() -> Assets.instance.assetParams.spaceships.get(0).shipLevels.get(0).bulletIndex);
		tap(field(ui, "buyCustomLifeBackButton"));
		// A life step costs 2000; the balance after the ammo upgrade is MONEY - 3000, so the ammo
		// level adds 1000.
		assertEquals(MONEY - 2000, saved().getInteger("money"));
		assertEquals(life + 1, savedShips().get(0).lifeMaxIndex);
		tap(GameHarness.<Array<Button>>field(ui, "pageAmmoBackButtons").get(0));
		assertEquals(MONEY - 3000, saved().getInteger("money"));
		assertEquals(ammo + 1, savedShips().get(0).shipLevels.get(0).bulletIndex);
	}

	@Test
	public void colourViewZoomsInAndPaysTenPerChangedPartThenBackZoomsOut() {
		openHangar(MONEY);
		tap(button("custom_on"));
		settle();
		tap(button("color"));
		settle();
		// Entering the colour view must zoom the camera in below 1.0.
		assertTrue(call(() -> renderer().isZoom() && renderer().getWorldCamera().zoom < 1.0f));
		// A new colour for the first two recolourable parts.
		Array<Integer> parts = field(ui, "customColorItemsValid");
		int[] colours = new int[2];
		for (int i = 0; i < 2; i++) {
			int part = parts.get(i);
			// Colours wrap modulo 8, so a part at 7 gets 0 and every part gets a value different
			// from its saved one.
			colours[i] = (call(() -> Assets.instance.assetParams.spaceships.get(0).display.transformersConfig.get(part).color) + 1) % 8;
			String name = String.valueOf(colours[i]);
			tap(find(stage.getRoot(), a -> a instanceof Button && name.equals(a.getName())));
			// After choosing a colour for the first part, the right arrow moves to the second
			// part.
			if (i == 0)
				tap(field(ui, "customColorToRightButton"));
		}
		tap(field(ui, "customColorPriceBackButton"));
		// Two changed parts at 10 each cost 20.
		assertEquals(MONEY - 20, saved().getInteger("money"));
		assertEquals(colours[0], savedShips().get(0).display.transformersConfig.get(parts.get(0)).color);
		assertEquals(colours[1], savedShips().get(0).display.transformersConfig.get(parts.get(1)).color);
		tap(button("back"));
		// The back button must return the camera to zoom 1 within 0.001.
		waitFor(() -> !renderer().isZoom() && Math.abs(renderer().getWorldCamera().zoom - 1.0f) < 0.001f);
	}

	@Test
	public void aBuyThatSpendsTheBalanceLeavesNoOtherUpgradeToBuy() {
		openHangar(2500);
		tap(button("custom_on"));
		settle();
		int shield = call(() -> Assets.instance.assetParams.spaceships.get(0).shieldMaxIndex);
		tap(field(ui, "buyCustomLifeBackButton"));
		// 2500 minus the 2000 life step leaves 500.
		assertEquals(500, saved().getInteger("money"));
		// The shield button was green when the view opened; 500 no longer pays for it.
		Button buyShield = field(ui, "buyCustomShieldBackButton");
		tap(buyShield);
		assertEquals(500, saved().getInteger("money"));
		assertEquals(shield, savedShips().get(0).shieldMaxIndex);
		assertEquals(Touchable.disabled, buyShield.getTouchable());
	}

	@Test
	public void colourViewArrowsAndPriceButtonFollowEachChange() {
		// A balance of 15 pays for one changed part (10) but not two (20).
		openHangar(15);
		tap(button("custom_on"));
		settle();
		tap(button("color"));
		settle();
		// Ship 0 has two recolourable parts.
		Array<Integer> parts = field(ui, "customColorItemsValid");
		assertEquals(2, parts.size);
		Button left = field(ui, "customColorToLeftButton");
		Button right = field(ui, "customColorToRightButton");
		Button price = field(ui, "customColorPriceBackButton");
		tapColour((colour(parts.get(0)) + 1) % 8);
		tap(right);
		assertEquals(Touchable.enabled, left.getTouchable());
		// With two parts, moving right lands on the last one, so the right arrow turns off and the
		// left one turns on.
		assertEquals(Touchable.disabled, right.getTouchable());
		// 20 is more than 15: grey; back to the saved colour, 10: green again.
		tapColour((colour(parts.get(1)) + 1) % 8);
		assertEquals(Touchable.disabled, price.getTouchable());
		// Putting part 1 back to its saved colour leaves only part 0 changed, so the price drops
		// to 10 and fits the balance.
		tapColour(colour(parts.get(1)));
		assertEquals(Touchable.enabled, price.getTouchable());
		tap(left);
		assertEquals(Touchable.disabled, left.getTouchable());
		assertEquals(Touchable.enabled, right.getTouchable());
		tap(price);
		// 15 - 10 leaves 5.
		assertEquals(5, saved().getInteger("money"));
	}

	@Test
	public void theHangarShownAgainAfterItWasLeftBuildsAFreshWorldAndKeepsTheBackKey() {
		openHangar(MONEY);
		// The first world controller is kept so that the same HomeScreen shown again can be
		// checked for a new one.
		HomeWorldController first = field(screen, "homeWorldController");
		backToMainMenu();
		run(() -> game.setScreen(screen, ExtendedGame.TRANSITION_FADE, 1.0f));
		GameHarness.waitForScreen(HomeScreen.class);
		waitFor(() -> !GameHarness.<LoadingScreen>field(screen, "uiLoading").isShowing());
		assertTrue(call(() -> field(screen, "homeWorldController") != first));
		assertTrue(call(() -> Gdx.input.isCatchKey(Input.Keys.BACK)));
	}

	@Test
	public void doubleTapOnTheShipStartsItsTransformation() {
		openHangar(MONEY);
		Vector3 at = call(() -> {
			Vector2 p = ship(0).body.getPosition();
			Vector3 s = renderer().getWorldCamera().project(new Vector3(p.x, p.y, 0));
			return s.set(s.x, Gdx.graphics.getHeight() - s.y, 0);
		});
		assertFalse(call(() -> ship(0).isTransforming()));
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) at.x, (int) at.y, 0, 0);
			input.touchUp((int) at.x, (int) at.y, 0, 0);
			// The second touchDown completes the double tap; the transformation has to start on
			// that press, before the finger lifts.
			input.touchDown((int) at.x, (int) at.y, 0, 0);
		});
		assertTrue(call(() -> ship(0).isTransforming()));
		// The held pointer is released so the next test starts with no touch down.
		run(() -> Gdx.input.getInputProcessor().touchUp((int) at.x, (int) at.y, 0, 0));
	}

	private int colour(int part) {
		return call(() -> Assets.instance.assetParams.spaceships.get(0).display.transformersConfig.get(part).color);
	}

	private void tapColour(int colour) {
		String name = String.valueOf(colour);
		tap(find(stage.getRoot(), a -> a instanceof Button && name.equals(a.getName())));
	}

	private HomeWorldRenderer renderer() {
		return field(screen, "homeWorldRenderer");
	}

	private SpaceshipLight ship(int i) {
		return GameHarness.<HomeWorldController>field(screen, "homeWorldController").spaceships.get(i);
	}

	/** Waits until no actor of the hangar's stage has an action left, that is until fades end. */
	private void settle() {
		// find() returns null once no actor of the stage has an action left.
		waitFor(() -> find(stage.getRoot(), a -> a.hasActions()) == null);
	}

	private Button button(String style) {
		return styled(stage, Assets.instance.homeAssets.assetHomeUi.skin, style);
	}

	private static Button styled(Stage stage, Skin skin, String style) {
		// Styles are compared by identity with the skin's named ButtonStyle, so only buttons that
		// share that exact style object match.
		return call(() -> (Button) find(stage.getRoot(),
				a -> a instanceof Button && ((Button) a).getStyle() == skin.get(style, Button.ButtonStyle.class)));
	}

	/** The preferences as written to disk. */
	private static Preferences saved() {
		// A new Preferences object reads the file again, so it shows what was flushed, not the
		// in-memory Prefs.
		return new Lwjgl3Preferences("prefs", ".prefs/");
	}

	private static Array<Params.AssetSpaceship> savedShips() {
		Json json = new Json();
		// Unknown fields are ignored, so the stored JSON can hold more than Params maps.
		json.setIgnoreUnknownFields(true);
		return json.fromJson(Params.class, saved().getString("assetParamsSpaceships")).spaceships;
	}
}
