/*
 * Drives the running game through the level-selection screen. One game is started for the whole
 * class, with a Resolver that counts interstitial requests. Each test reaches the levels UI from
 * the main menu's Play button and reads its private groups by field name. Tests write saved
 * progress into Params and Prefs before opening the screen, then check the world carousel, a
 * world's level grid, the paged scroll pane, a pause-resume rebuild and a level pick. All tests
 * share that one game and its saved progress, so they run in name order: the two PagedScrollPane
 * tests come first, because 'P' sorts before 't', then job09to10, job10 and job11.
 */
package com.evriren.spevo.levels;

import static com.evriren.spevo.GameHarness.call;
import static com.evriren.spevo.GameHarness.field;
import static com.evriren.spevo.GameHarness.find;
import static com.evriren.spevo.GameHarness.findAll;
import static com.evriren.spevo.GameHarness.findButton;
import static com.evriren.spevo.GameHarness.findText;
import static com.evriren.spevo.GameHarness.key;
import static com.evriren.spevo.GameHarness.run;
import static com.evriren.spevo.GameHarness.seedRandom;
import static com.evriren.spevo.GameHarness.tap;
import static com.evriren.spevo.GameHarness.tapNow;
import static com.evriren.spevo.GameHarness.waitFor;
import static com.evriren.spevo.GameHarness.waitForReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.desktop.DesktopLauncher;
import com.evriren.spevo.game.GameScreen;
import com.evriren.spevo.levels.ui.LevelsUi;
import com.evriren.spevo.main.MainScreen;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.utils.PagedScrollPane;

/** Level selection jobs 9-11 (jobs.md), in one game; job 11 unlocks the second world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {

	/**
	 * Launcher resolver whose only change is counting showInterstitial calls without running the
	 * base method, so a test can compare the count before and after a tap.
	 */
	static class Resolver extends DesktopLauncher.Resolver {
		int interstitials;

		@Override
		public void showInterstitial() {
			interstitials++;
		}
	}

	/**
	 * Shared by every test, so interstitials builds up across them; job11 reads it only as a
	 * difference from a value taken just before its tap.
	 */
	static final Resolver resolver = new Resolver();

	@BeforeClass
	public static void startGame() {
		// Starts a single game for the class with the counting resolver, and every test then acts
		// on that same game and its saved preferences.
		GameHarness.start(resolver);
	}

	/**
	 * Skin of the levels UI, read through call; button styles and image drawables in the levels
	 * screen are matched against this skin by name.
	 */
	static Skin skin() {
		return call(() -> Assets.instance.levelsAssets.assetsUi.skin);
	}

	/**
	 * Fails the test with the style name as its message when no button of that style is in group,
	 * so a missing button says which one.
	 */
	static Button button(Group group, String style) {
		Skin skin = skin();
		Button button = call(() -> findButton(group, skin, style));
		assertNotNull(style, button);
		return button;
	}

	/** The levels screen's UI, opened from the main menu's Play. */
	static LevelsUi openLevels() {
		// Waits for the main screen and reaches its stage root through the private mainUi and
		// stage fields. It then taps btn_play, matched in the main skin, waits for LevelsScreen
		// and returns its levelsUi field.
		MainScreen main = waitForReady(MainScreen.class);
		Group menu = GameHarness.<Stage>field(field(main, "mainUi"), "stage").getRoot();
		tap(call(() -> findButton(menu, Assets.instance.mainAssets.assetsUi.skin, "btn_play")));
		return field(waitForReady(LevelsScreen.class), "levelsUi");
	}

	/** Taps the world's button in the carousel and waits for its level grid to have zoomed in. */
	static Group openWorld(LevelsUi ui, int world) {
		// Carousel buttons are styled "world" plus the index, so world 0 is "world0"; a locked
		// world has no such button, and button() then fails the test.
		tap(button(field(ui, "stackWorld"), "world" + world));
		Group grid = field(ui, "stackLevel");
		// The zoom runs as actions on stackLevel, so an empty action list means it has finished
		// and later finds and taps see the grid in its final place.
		waitFor(() -> grid.getActions().size == 0);
		return grid;
	}

	/** The images of the grid in tree order, by the skin's drawable names given. */
	static List<String> images(Group group, String... names) {
		// Walks every Image under group in the order findAll returns them and adds each given name
		// whose skin drawable is that very object, compared with ==. An image matching none is
		// skipped. For example, stars reading green, yellow, gray give ["star_green",
		// "star_yellow", "star_gray"].
		Skin skin = skin();
		return call(() -> {
			List<String> found = new ArrayList<>();
			for (Actor image : findAll(group, a -> a instanceof Image))
				for (String name : names)
					if (((Image) image).getDrawable() == skin.getDrawable(name))
						found.add(name);
			return found;
		});
	}

	@Test
	public void job09to10CarouselShowsWorldsAndAWorldShowsItsLevelsThenBackReturns() {
		// level 0 won with 2 stars, as the game's win path leaves it: level 1 unlocked
		run(() -> {
			// Level 0 gets 2 stars and a second UserLevel is appended, so world 0 has two unlocked
			// levels. flushToPrefs and save then put this on disk, so the levels screen opens from
			// this progress.
			Params params = Assets.instance.assetParams;
			params.userWorlds.first().userLevels.first().stars = 2;
			params.userWorlds.first().userLevels.add(new Params.UserLevel());
			Params.flushToPrefs(params);
			Prefs.instance.save();
		});
		LevelsUi ui = openLevels();
		Group carousel = field(ui, "stackWorld");
		Params params = Assets.instance.assetParams;
		Stage stage = field(ui, "stage");
		assertNotNull(call(() -> findText(stage, params.worlds.get(0).name)));
		// World 0, with one starred level, is expected to read "1/" over its level count, and
		// world 1, with no user data, "0/".
		assertNotNull(call(() -> findText(stage, "1/" + params.worlds.get(0).levels.size)));
		assertNotNull(call(() -> findText(stage, params.worlds.get(1).name)));
		assertNotNull(call(() -> findText(stage, "0/" + params.worlds.get(1).levels.size)));
		Skin skin = skin();
		// World 1 has no world1 button; in its place the carousel shows the world_lock image
		// followed by world_soon.
		assertNull(call(() -> findButton(carousel, skin, "world1")));
		assertEquals(Arrays.asList("world_lock", "world_soon"), images(carousel, "world_lock", "world_soon"));

		Group grid = openWorld(ui, 0);
		// Only named buttons count as pickable levels. There are two, matching the two UserLevels,
		// and their mode icons are score then survive, with no speed icon.
		Array<Actor> levels = call(() -> findAll(grid, a -> a instanceof Button && a.getName() != null));
		assertEquals(2, levels.size);
		assertEquals(Arrays.asList("icon_mode_score", "icon_mode_survive"),
				images(grid, "icon_mode_score", "icon_mode_survive", "icon_mode_speed"));
		// Each of the 32 grid cells shows three star images, 96 in all. The first six are level
		// 0's green and yellow for its 2 stars plus one gray, then level 1's three grays.
		List<String> stars = images(grid, "star_green", "star_yellow", "star_red", "star_gray");
		assertEquals(32 * 3, stars.size());
		assertEquals(Arrays.asList("star_green", "star_yellow", "star_gray", "star_gray", "star_gray", "star_gray"),
				stars.subList(0, 6));
		// The other 30 cells (32 minus the 2 unlocked) must be buttons whose style the skin names
		// "locked" and that take no touches.
		Array<Actor> locked = call(() -> findAll(grid, a -> a instanceof Button
				&& "locked".equals(skin.find(((Button) a).getStyle())) && a.getTouchable() == Touchable.disabled));
		assertEquals(30, locked.size);

		// The grid's back returns to the carousel. The carousel's back is tapped only after its
		// actions are done and it is touchable again, and then the main screen must come back.
		tap(button(grid, "back"));
		waitFor(() -> carousel.getActions().size == 0 && carousel.getTouchable() == Touchable.enabled);
		tap(button(carousel, "back"));
		waitForReady(MainScreen.class);
	}

	@Test
	public void job09PagedScrollPaneShowsTheWidgetItIsGivenAsAPage() {
		// Wraps a bare Actor in a new pane. The page must sit two levels below the pane, with a
		// container between them.
		Actor page = new Actor();
		PagedScrollPane pane = call(() -> new PagedScrollPane(page, new ScrollPaneStyle()));
		assertSame(pane, call(() -> page.getParent().getParent()));
	}

	@Test
	public void job09PagedScrollPaneActedBeforeItsFirstLayoutDoesNotThrow() {
		// Passes as long as neither act call throws; there is no assertion.
		run(() -> {
			PagedScrollPane pane = new PagedScrollPane();
			Actor page = new Actor();
			page.setSize(500, 100);
			pane.addPage(page);
			// the snap queued by the first act() runs in the second, before any layout: the pane
			// still has its first 150 x 150 and the page is at x 0, its centre 175 from the view's
			pane.act(0.1f);
			pane.act(0.1f);
		});
	}

	@Test
	public void job10ResumingWithALevelGridOpenRebuildsTheScreenOnce() {
		run(() -> Prefs.instance.disableAds = false);
		LevelsUi ui = openLevels();
		openWorld(ui, 0);
		Group carousel = field(ui, "stackWorld");
		// Calls the application listener's pause and resume directly, as the window would, while
		// world 0's grid is open.
		run(() -> {
			Gdx.app.getApplicationListener().pause();
			Gdx.app.getApplicationListener().resume();
		});
		// The same ui object is kept after resume, but its groups are replaced, so stackLevel is
		// read again and its zoom awaited.
		waitForReady(LevelsScreen.class);
		Group grid = field(ui, "stackLevel");
		waitFor(() -> grid.getActions().size == 0);
		Stage stage = field(ui, "stage");
		// The old carousel must have left the stage, and exactly one label must read the "Levels"
		// string held in ad; two would mean the screen was built twice on resume.
		assertNull(call(() -> carousel.getStage()));
		String ad = LanguagesManager.getInstance().getString("Levels");
		assertEquals(1, (int) call(() -> findAll(stage.getRoot(), a -> a instanceof Label && ad.contentEquals(((Label) a).getText())).size));
		tap(button(grid, "back"));
		// stackWorld is read again because resume built a new carousel; the reference taken before
		// pause is off the stage.
		Group rebuilt = field(ui, "stackWorld");
		waitFor(() -> rebuilt.getActions().size == 0 && rebuilt.getTouchable() == Touchable.enabled);
		tap(button(rebuilt, "back"));
		waitForReady(MainScreen.class);
	}

	@Test
	public void job11PickingALevelStoresItAndStartsTheGameAlsoInTheSecondWorld() {
		// world 0 won through its last level, as the game's win path leaves it: world 1 unlocked
		run(() -> {
			Params params = Assets.instance.assetParams;
			// Appends UserLevels until world 0 has one per level, so its last level is playable
			// whatever earlier tests left. One UserWorld holding one UserLevel then unlocks level
			// 0 of world 1.
			while (params.userWorlds.first().userLevels.size < params.worlds.first().levels.size)
				params.userWorlds.first().userLevels.add(new Params.UserLevel());
			params.userWorlds.add(new Params.UserWorld());
			params.userWorlds.get(1).userLevels.add(new Params.UserLevel());
			Params.flushToPrefs(params);
			Prefs.instance.disableAds = false;
			// Puts the install date 2 × 86400000 ms, that is 48 hours, in the past, so the one-day
			// condition for interstitials already holds.
			Prefs.instance.installDate = TimeUtils.millis() - 2 * 86400000L;
			Prefs.instance.save();
		});
		// Index of world 0's last level; level buttons are named by their index, which the find
		// below matches.
		int last = Assets.instance.assetParams.worlds.first().levels.size - 1;
		LevelsUi ui = openLevels();
		Group grid = openWorld(ui, 0);
		Button level = call(() -> (Button) find(grid, a -> String.valueOf(last).equals(a.getName())));
		int asked = resolver.interstitials;
		// the 1 in 3 roll passes, past a day, ads on: still no interstitial before the game
		run(() -> {
			seedRandom(0.33f, true);
			tapNow(level);
		});
		// The pick must leave the interstitial count unchanged and store world 0 and the last
		// level in Prefs. It must also have written userCurrentLevel to the prefs file before the
		// game screen is ready.
		assertEquals(asked, resolver.interstitials);
		assertEquals(0, Prefs.instance.userCurrentWorld);
		assertEquals(last, Prefs.instance.userCurrentLevel);
		assertEquals(last, new Lwjgl3Preferences("prefs", ".prefs/").getInteger("userCurrentLevel"));
		GameScreen game = waitForReady(GameScreen.class);

		// Back pauses the game. Once gamePaused is set, the game's inner input processor is the
		// pause stage, and its Exit text leads to a new LevelsScreen whose levelsUi replaces ui.
		key(Input.Keys.BACK);
		waitFor(() -> field(game, "gamePaused"));
		Stage pause = call(() -> (Stage) game.getInnerInputProcessor());
		tap(call(() -> findText(pause, LanguagesManager.getInstance().getString("Exit"))));
		ui = field(waitForReady(LevelsScreen.class), "levelsUi");
		Group grid1 = openWorld(ui, 1);
		// Level 0 of world 1 is the button named "0" in the second grid; picking it must store
		// world 1, level 0 and start a game.
		tap(call(() -> find(grid1, a -> "0".equals(a.getName()))));
		assertEquals(1, Prefs.instance.userCurrentWorld);
		assertEquals(0, Prefs.instance.userCurrentLevel);
		waitForReady(GameScreen.class);
	}
}
