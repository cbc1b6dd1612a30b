/*
 * Exercises the main menu in one shared game, started with a Resolver that records purchases,
 * makes up prices and counts interstitial requests. Tests reach private UI groups by field name,
 * tap buttons matched by their skin style, and read Prefs both in memory and from the prefs file
 * on disk. Tests run in name order, job2 then job4 through job8, and each ends on a bare main menu
 * so the next can start there. State carries over: job6 spends money and turns ads off for the
 * rest of the run.
 */
package com.evriren.spevo.main;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.find;
import static com.evriren.spevo.GameHarness.findButton;
import static com.evriren.spevo.GameHarness.key;
import static com.evriren.spevo.GameHarness.run;
import static com.evriren.spevo.GameHarness.seedRandom;
import static com.evriren.spevo.GameHarness.tap;
import static com.evriren.spevo.GameHarness.tapNow;
import static com.evriren.spevo.GameHarness.waitForReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.TimeUtils;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.desktop.DesktopLauncher;
import com.evriren.spevo.home.HomeScreen;
import com.evriren.spevo.levels.LevelsScreen;
import com.evriren.spevo.main.ui.MainUi;
import com.evriren.spevo.utils.LanguagesManager;

/** Main menu jobs 2 and 4-8 (jobs.md), in one game; job 6 turns ads off, so job 2 runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	static class Resolver extends DesktopLauncher.Resolver {
		/**
		 * Every SKU passed to purchase, in call order; the overriding method only records it.
		 */
		final List<String> purchases = new ArrayList<>();
		int interstitials;

		@Override
		public void purchase(String itemId) {
			purchases.add(itemId);
		}

		@Override
		public String getPrice(String itemId) {
			// The price is the SKU's last character plus ".99", so "billing_money_3" reads "3.99";
			// job8 checks each pack's label against this.
			return itemId.charAt(itemId.length() - 1) + ".99";
		}

		@Override
		public void showInterstitial() {
			// Counts requests for an interstitial without running the base method.
			interstitials++;
		}
	}

	static final Resolver resolver = new Resolver();

	@BeforeClass
	public static void startGame() {
		GameHarness.start(resolver);
	}

	/**
	 * Waits until the main screen is ready, so callers also use it to wait for a return to the
	 * menu.
	 */
	static MainUi menu() {
		return field(waitForReady(MainScreen.class), "mainUi");
	}

	static Group root(MainUi ui) {
		return GameHarness.<Stage>field(ui, "stage").getRoot();
	}

	static Skin skin() {
		return call(() -> Assets.instance.mainAssets.assetsUi.skin);
	}

	static Button button(Group group, String style) {
		Skin skin = skin();
		Button button = call(() -> findButton(group, skin, style));
		assertNotNull(style, button);
		return button;
	}

	/** The preferences as saved on disk. */
	static Preferences saved() {
		// Each call builds a new preferences object on the file, so values come from what was last
		// written there rather than from the in-memory Prefs.
		return new Lwjgl3Preferences("prefs", ".prefs/");
	}

	/**
	 * Taps actor the given number of times; zero means no tap.
	 */
	static void press(Actor actor, int times) {
		for (int i = 0; i < times; i++)
			tap(actor);
	}

	/** The back button of the levels carousel, once it shows. */
	static Button carouselBack() {
		// Waits for LevelsScreen before looking up the carousel's back in the levels skin, so it
		// also serves as the wait for the switch to the levels screen.
		Group carousel = field(field(waitForReady(LevelsScreen.class), "levelsUi"), "stackWorld");
		Skin skin = call(() -> Assets.instance.levelsAssets.assetsUi.skin);
		return call(() -> findButton(carousel, skin, "back"));
	}

	static void backToMenu() {
		// Taps the carousel's back, then waits for the main screen to be ready again.
		tap(carouselBack());
		menu();
	}

	/** Taps the button after seeding a roll of 1 in 3 that passes (or fails); returns the asks. */
	static int tapWithRoll(Button button, boolean pass) {
		// Seeds the roll and taps within one run, and returns how many interstitials were
		// requested meanwhile: 0 or 1 in these tests.
		int before = resolver.interstitials;
		run(() -> {
			seedRandom(0.33f, pass);
			tapNow(button);
		});
		return resolver.interstitials - before;
	}

	@Test
	public void job2TransitionHandsInputAtItsEndAndAsksInterstitialOnlyPastADayWithAdsOn() {
		// ads on, installed just now: no interstitial even when the roll passes
		assertEquals(0, tapWithRoll(button(root(menu()), "btn_play"), true));
		// Right after the Play tap, no input processor is set and the game reports a transition.
		// carouselBack waits for the levels screen, by which time the transition has ended.
		assertNull(call(() -> Gdx.input.getInputProcessor()));
		assertTrue(call(() -> GameHarness.game().isTransiting()));
		Button back = carouselBack();
		assertFalse(call(() -> GameHarness.game().isTransiting()));
		// The install date moves 48 hours back, past the one day needed. A passing roll on the
		// carousel's back must then ask once, and a failing roll on Play none.
		run(() -> Prefs.instance.installDate = TimeUtils.millis() - 2 * 86400000L);
		assertEquals(1, tapWithRoll(back, true));
		assertEquals(0, tapWithRoll(button(root(menu()), "btn_play"), false));
		backToMenu();
	}

	@Test
	public void job4PlayOpensLevelsAndHomeOpensHangar() {
		// Play goes to the levels screen and back; Home opens HomeScreen, whose Back key must
		// return to the menu.
		tap(button(root(menu()), "btn_play"));
		backToMenu();
		tap(button(root(menu()), "btn_home"));
		waitForReady(HomeScreen.class);
		key(Input.Keys.BACK);
		menu();
	}

	@Test
	public void job5OptionsChangeVolumesInStepsWithinZeroToOneAndSaveThem() {
		MainUi ui = menu();
		tap(button(root(ui), "btn_options"));
		Slider sound = field(ui, "soundControlSlider");
		Slider music = field(ui, "musicControlSlider");
		// Sound starts at 0.5, and one plus gives 0.6, a step of 0.1 that is saved at once. Eight
		// minus from 0.6 would reach -0.2 but stops at 0, and twelve plus from 0 stops at 1.
		assertEquals(0.5f, Prefs.instance.volSound, 0.0001f);
		press(button(sound.getParent(), "btn_options_plus"), 1);
		assertEquals(0.6f, Prefs.instance.volSound, 0.0001f);
		assertEquals(0.6f, saved().getFloat("volSound", -1), 0.0001f);
		press(button(sound.getParent(), "btn_options_minus"), 8);
		assertEquals(0f, Prefs.instance.volSound, 0f);
		press(button(sound.getParent(), "btn_options_plus"), 12);
		assertEquals(1f, Prefs.instance.volSound, 0f);
		// Tapping the slider itself must set a value within 0.05 of 0.5 and save exactly that
		// value.
		tap(sound);
		assertEquals(0.5f, Prefs.instance.volSound, 0.05f);
		assertEquals(Prefs.instance.volSound, saved().getFloat("volSound", -1), 0f);

		// Music keeps the same steps and limits, and each value must also reach the music's own
		// volume.
		press(button(music.getParent(), "btn_options_minus"), 8);
		assertEquals(0f, Prefs.instance.volMusic, 0f);
		assertEquals(0f, saved().getFloat("volMusic", -1), 0f);
		assertEquals(0f, call(() -> Assets.instance.commonAssets.assetsMusics.music.getVolume()), 0f);
		press(button(music.getParent(), "btn_options_plus"), 12);
		assertEquals(1f, Prefs.instance.volMusic, 0f);
		tap(music);
		assertEquals(0.5f, Prefs.instance.volMusic, 0.05f);
		assertEquals(Prefs.instance.volMusic, saved().getFloat("volMusic", -1), 0f);
		assertEquals(Prefs.instance.volMusic, call(() -> Assets.instance.commonAssets.assetsMusics.music.getVolume()), 0f);
		tap(button(field(ui, "stackOptions"), "cancel"));
	}

	@Test
	public void job6NoAdsNeedsHalfAMillionThenTakesItAndStopsInterstitials() {
		MainUi ui = menu();
		// 499999 is one short of the 500000 price: btn_gray shows, and tapping it changes neither
		// money nor ads.
		run(() -> Prefs.instance.money = 499999);
		tap(button(root(ui), "btn_options"));
		tap(button(field(ui, "stackOptions"), "btn_gray"));
		assertEquals(499999, Prefs.instance.money);
		assertFalse(Prefs.instance.disableAds);
		tap(button(field(ui, "stackOptions"), "cancel"));

		// With 600000, btn_green takes 500000, leaving 100000, turns ads off and saves both.
		run(() -> Prefs.instance.money = 600000);
		tap(button(root(ui), "btn_options"));
		tap(button(field(ui, "stackOptions"), "btn_green"));
		assertEquals(100000, Prefs.instance.money);
		assertTrue(Prefs.instance.disableAds);
		assertEquals(100000, saved().getInteger("money"));
		assertTrue(saved().getBoolean("disableAds"));
		tap(button(field(ui, "stackOptions"), "cancel"));

		// With ads off, even 48 hours after install and with passing rolls, neither Play nor the
		// carousel's back may ask for an interstitial.
		run(() -> Prefs.instance.installDate = TimeUtils.millis() - 2 * 86400000L);
		assertEquals(0, tapWithRoll(button(root(ui), "btn_play"), true));
		assertEquals(0, tapWithRoll(carouselBack(), true));
		menu();
	}

	@Test
	public void job7HelpShows19RowsExitDialogClosesAndBackClosesOrOpensExit() {
		MainUi ui = menu();
		Group stage = root(ui);
		tap(button(stage, "btn_help"));
		// The help scroll pane holds a table with one child per row: 19, the last showing the
		// Help19 text.
		ScrollPane help = call(() -> (ScrollPane) find(field(ui, "stackHelp"), a -> a instanceof ScrollPane));
		Table rows = (Table) help.getActor();
		assertEquals(19, rows.getChildren().size);
		Label last = call(() -> (Label) find((Group) rows.getChildren().peek(), a -> a instanceof Label));
		assertEquals(LanguagesManager.getInstance().getString("Help19"), last.getText().toString());
		tap(button(field(ui, "stackHelp"), "cancel"));
		assertNull(help.getStage());

		// with no window open, Back shows the exit dialog; Cancel, X and Back close it
		for (String close : new String[] { "btn_exit_cancel", "cancel", null }) {
			key(Input.Keys.BACK);
			Group exit = field(ui, "stackExit");
			assertNotNull(exit.getStage());
			// A null entry means the dialog is closed with a second Back press instead of a
			// button.
			if (close == null)
				key(Input.Keys.BACK);
			else
				tap(button(exit, close));
			assertNull(exit.getStage());
		}

		tap(button(stage, "btn_options"));
		Group options = field(ui, "stackOptions");
		// With options open, Back closes options rather than opening the exit dialog. Only on a
		// bare menu does Back show the exit dialog, which is closed again so job8 starts from a
		// bare menu.
		key(Input.Keys.BACK);
		assertNull(options.getStage());
		tap(button(stage, "btn_options"));
		options = field(ui, "stackOptions");
		tap(button(options, "cancel"));
		assertNull(options.getStage());
		key(Input.Keys.BACK);
		Group exit = field(ui, "stackExit");
		assertNotNull(exit.getStage());
		tap(button(exit, "btn_exit_cancel"));
	}

	@Test
	public void job8MoneyShopPacksPurchaseTheirSkuShowTheirPriceAndXCloses() {
		MainUi ui = menu();
		tap(button(root(ui), "btn_options"));
		tap(button(field(ui, "stackOptions"), "btn_buy"));
		Group shop = field(field(ui, "buyUi"), "stackBuyMoney");
		// For packs 1 to 4, a label under the pack button's grandparent must read i followed by
		// ".99", as getPrice gives. Each tap must record billing_money_i as the latest purchase,
		// four in all.
		for (int i = 1; i <= 4; i++) {
			Button pack = button(shop, "btn_buy" + i);
			String price = i + ".99";
			assertNotNull(call(() -> find(pack.getParent().getParent(),
					a -> a instanceof Label && price.contentEquals(((Label) a).getText()))));
			tap(pack);
			assertEquals("billing_money_" + i, resolver.purchases.get(resolver.purchases.size() - 1));
		}
		assertEquals(4, resolver.purchases.size());
		// X closes the shop, then the options window is closed too.
		tap(button(shop, "cancel"));
		assertNull(shop.getStage());
		tap(button(field(ui, "stackOptions"), "cancel"));
	}
}
