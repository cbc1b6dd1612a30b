/*
 * Loads the game parameters with Params.loadParams and checks them three ways. Each data list must
 * have its expected size. The user progress written to Prefs on a first load must be read back by
 * the next load. Every index held in the data must fall inside the Constants array or Params list
 * it is used on. Prefs strings that a test changes are put back in a finally block, so later tests
 * see the saved state.
 */
package com.evriren.spevo.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evriren.spevo.GameHarness;
import com.evriren.spevo.assets.Params.AssetBloc;
import com.evriren.spevo.assets.Params.AssetEnnemy;
import com.evriren.spevo.assets.Params.AssetLevel;
import com.evriren.spevo.assets.Params.AssetLevelWave;
import com.evriren.spevo.assets.Params.AssetLevelWaveEnnemy;
import com.evriren.spevo.assets.Params.AssetLevelWaveSpecial;
import com.evriren.spevo.assets.Params.AssetSpaceship;
import com.evriren.spevo.assets.Params.AssetSpaceshipLevel;
import com.evriren.spevo.assets.Params.AssetWorld;
import com.evriren.spevo.home.ui.HomeUi;

public class ParamsTest {

	@Test
	public void loadParamsReadsEachFileWithItsSize() {
		GameHarness.start();
		// The sizes follow the bundled data files; adding an entry to one of them means updating
		// its count here.
		Params params = GameHarness.call(Params::loadParams);
		assertEquals(2, params.spaceships.size);
		assertEquals(5, params.bullets.size);
		assertEquals(3, params.ennemies.size);
		assertEquals(3, params.blocs.size);
		assertEquals(1, params.joinedBlocs.size);
		assertEquals(17, params.specials.size);
		assertEquals(2, params.worlds.size);
		for (AssetWorld world : params.worlds)
			assertEquals(3, world.levels.size);
	}

	@Test
	public void firstLoadWritesPrefsStringsThatTheNextLoadReadsBack() {
		GameHarness.start();
		GameHarness.run(() -> {
			// Saved first so that the finally block can restore the shared Prefs strings even when
			// an assertion fails.
			String ships = Prefs.instance.assetParamsSpaceships;
			String worlds = Prefs.instance.assetParamsUserWorlds;
			String specials = Prefs.instance.assetParamsUserSpecials;
			try {
				// Null strings send loadParams down its first-load path. That path builds default
				// progress: one world with one level, one special row per SPECIAL_PRICES entry,
				// and ten units of the first.
				Prefs.instance.assetParamsSpaceships = null;
				Prefs.instance.assetParamsUserWorlds = null;
				Prefs.instance.assetParamsUserSpecials = null;
				Params first = Params.loadParams();
				assertEquals(1, first.userWorlds.size);
				assertEquals(1, first.userWorlds.first().userLevels.size);
				assertEquals(Constants.SPECIAL_PRICES.length, first.userSpecials.size);
				assertEquals(10, first.userSpecials.first().number);
				// The first load also writes all three strings back to Prefs.
				assertNotNull(Prefs.instance.assetParamsSpaceships);
				assertNotNull(Prefs.instance.assetParamsUserWorlds);
				assertNotNull(Prefs.instance.assetParamsUserSpecials);

				// Ship 1 starts locked. Unlocking it, adding a level and changing a special count
				// touches each of the three strings.
				assertFalse(first.spaceships.get(1).available);
				first.spaceships.get(1).available = true;
				first.userWorlds.first().userLevels.add(new Params.UserLevel(3));
				first.userSpecials.first().number = 4;
				// The next load reads these changes back from Prefs, so they must be flushed
				// first.
				Params.flushToPrefs(first);
				Params next = Params.loadParams();
				assertTrue(next.spaceships.get(1).available);
				// Index 1 is the three-star level added after the default one.
				assertEquals(3, next.userWorlds.first().userLevels.get(1).stars);
				assertEquals(4, next.userSpecials.first().number);
			} finally {
				Prefs.instance.assetParamsSpaceships = ships;
				Prefs.instance.assetParamsUserWorlds = worlds;
				Prefs.instance.assetParamsUserSpecials = specials;
			}
		});
	}

	/** Every index the data gives is one the code can look up (Constants arrays, params lists). */
	@Test
	public void dataIndexesStayInRange() {
		GameHarness.start();
		Params params = GameHarness.call(Params::loadParams);
		// The first ship has to be available from the start.
		assertTrue(params.spaceships.first().available);
		for (AssetSpaceship ship : params.spaceships) {
			// The three arrays line up by position: each stat's starting index, its upgrade cap,
			// and the length of the Constants table it indexes.
			int[] index = {ship.lifeMaxIndex, ship.shieldMaxIndex, ship.transMaxIndex, ship.dammageIndex, ship.fireRateIndex, ship.fireAngleIndex};
			int[] max = {ship.lifeMaxIndexMax, ship.shieldMaxIndexMax, ship.transMaxIndexMax, ship.dammageIndexMax, ship.fireRateIndexMax, ship.fireAngleIndexMax};
			int[] size = {Constants.SPACESHIP_LIFE_CONF.length, Constants.SPACESHIP_SHIELD_CONF.length, Constants.SPACESHIP_TRANS_CONF.length,
					Constants.SPACESHIP_DAMMAGE_CONF.length, Constants.SPACESHIP_FIRERATE_CONF.length, Constants.SPACESHIP_FIREANGLE_CONF.length};
			inRange(ship.name, index, max, size);
			for (AssetSpaceshipLevel level : ship.shipLevels) {
				inRange(ship.name, new int[] {level.bulletIndex, level.fireRateIndex, level.fireAngleIndex, level.fireFocusIndex},
						new int[] {level.bulletIndexMax, level.fireRateIndexMax, level.fireAngleIndexMax, level.fireFocusIndexMax},
						new int[] {Constants.SPACESHIP_LEVEL_BULLET_CONF.length, Constants.SPACESHIP_LEVEL_FIRERATE_CONF.length,
								Constants.SPACESHIP_LEVEL_FIREANGLE_CONF.length, Constants.SPACESHIP_LEVEL_FOCUS_CONF.length});
				// The bullet conf holds bullet types, so the value at the highest reachable index
				// must itself be a valid index into params.bullets.
				assertTrue(Constants.SPACESHIP_LEVEL_BULLET_CONF[level.bulletIndexMax] < params.bullets.size);
			}
			assertEquals(-1, ship.shipLevels.peek().xpNextLevel);
			boolean colourable = false;
			// At least one transformer element must have a type listed in
			// HomeUi.CUSTOM_COLOR_INDEXES, so every ship can take a custom colour.
			for (Params.AssetTransformerElement element : ship.display.transformersConfig)
				colourable |= HomeUi.CUSTOM_COLOR_INDEXES.contains(element.type, true);
			assertTrue(ship.name, colourable);
		}
		for (AssetEnnemy ennemy : params.ennemies) {
			assertTrue(ennemy.shipLevel.bulletType < params.bullets.size);
			assertTrue(ennemy.produceEnnemy < params.ennemies.size);
		}
		for (AssetBloc bloc : params.blocs) {
			assertTrue(bloc.shipLevel.bulletType < params.bullets.size);
			assertTrue(bloc.produceEnnemy < params.ennemies.size);
		}
		// A special's type must equal its position in the list, so a lookup by type lands on that
		// special.
		for (int i = 0; i < params.specials.size; i++)
			assertEquals(i, params.specials.get(i).type);
		for (AssetWorld world : params.worlds)
			for (AssetLevel level : world.levels) {
				// A level with no waves fails here.
				assertFalse(level.waves.isEmpty());
				for (AssetLevelWave wave : level.waves) {
					for (AssetLevelWaveSpecial special : wave.specials)
						assertTrue(special.type < params.specials.size);
					for (AssetLevelWaveEnnemy ennemy : wave.ennemies)
						assertTrue(ennemy.type < params.ennemies.size);
				}
			}
	}

	/**
	 * Checks 0 <= index <= max < size at each position. The failure message names the ship and the
	 * position, for example "name 2" for the third stat.
	 */
	private static void inRange(String what, int[] index, int[] max, int[] size) {
		for (int i = 0; i < index.length; i++)
			assertTrue(what + " " + i, 0 <= index[i] && index[i] <= max[i] && max[i] < size[i]);
	}
}
