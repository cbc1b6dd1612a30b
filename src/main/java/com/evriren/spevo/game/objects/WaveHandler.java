/*
 * Builds one enemy wave from the world, level and wave parameters and decides when the next wave
 * may start. The constructor creates specials and enemies from pools and registers them in the
 * LevelHandler's shared lists. It also adds each enemy's XP to the level's maximum score. update
 * counts the wave time down and raises the next-wave flag once time runs out, the list empties or
 * every enemy is dead.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.game.GameWorldController;

public class WaveHandler {
	
	private GameWorldController gameWorldController;
	private LevelHandler levelHandler;
	
	private Params.AssetLevelWave config;
	
	private float duration;
	
	private Array<Ennemy> ennemies;
	private Array<Special> specials;
	
	private boolean nextWave;
	
	public WaveHandler(GameWorldController gameWorldController, WaveId id, LevelHandler levelHandler) {
		this.gameWorldController = gameWorldController;
		this.levelHandler = levelHandler;
		
		// Works on a copy so the caller's WaveId is never changed here.
		id = id.cpy();
		this.config = Assets.instance.assetParams.worlds.get(id.worldIndex)
				.levels.get(id.levelIndex).waves.get(id.waveIndex).cpy();
		this.duration = this.config.duration;
		
		nextWave = false;
		
		createSpecials();
		levelHandler.specials.addAll(specials);
		createEnnemies();
		levelHandler.ennemies.addAll(ennemies);
		for (Ennemy ennemy : ennemies) {
			levelHandler.maxScore += ennemy.getXp();
		}
	}
	
	/**
	 * Elapsed wave time, e.g. 30 configured with 12 left gives 18.
	 */
	public float getProgressTime() {
		return this.config.duration - this.duration;
	}

	private void createSpecials() {
		
		specials = new Array<Special>();
		
		for (Params.AssetLevelWaveSpecial config : this.config.specials) {
			// MathUtils.random(int,int) includes both bounds, so num 3 and random 2 create 3 to 5
			// items.
			int numCreate = config.num + MathUtils.random(0, config.random);
			for (int i = 0; i < numCreate; i++) {
				// Spawn points lie on a circle of radius 5 around the origin at a random angle.
				float randAngle = MathUtils.random(0f,MathUtils.PI2);
				Special special = GamePools.instance.poolSpecials.obtain();
				specials.add(special.init(gameWorldController, config.type,
						5 * MathUtils.cos(randAngle), 5 * MathUtils.sin(randAngle)));
			}
		}
	}
	
	/**
	 * Removes by identity from this wave's list only; the LevelHandler's list keeps the object.
	 */
	public void removeSpecial(Special special) {
		specials.removeValue(special, false);
	}
	
	private void createEnnemies() {
		ennemies = new Array<Ennemy>();
		
		for (Params.AssetLevelWaveEnnemy config : this.config.ennemies) {
			int numCreate = config.num + MathUtils.random(0, config.random);
			for (int i = 0; i < numCreate; i++) {
				float randAngle = MathUtils.random(0f,MathUtils.PI2);
				Ennemy ennemy = GamePools.instance.poolEnnemies.obtain();
				// Lifetime falls between 1.5 and 3 times the wave duration, e.g. 15 to 30 for a
				// duration of 10.
				float lifeTime = this.config.duration + MathUtils.random(this.config.duration * 0.5f
						, this.config.duration * 2f);
				// The heading randAngle + PI points from the spawn point back toward the origin.
				ennemies.add(ennemy.init(gameWorldController, config.type,
						5 * MathUtils.cos(randAngle), 5 * MathUtils.sin(randAngle),
						0f, 0f,
						randAngle + MathUtils.PI, false,
						lifeTime));
			}
		}
	}
	
	public void removeEnnemy(Ennemy ennemy) {
		ennemies.removeValue(ennemy, false);
	}
	
	public void update(float deltaTime) {
		duration = Math.max(duration - deltaTime, 0);
		
		boolean alldead = true;
		
		for (Ennemy ennemy : ennemies) {
			if (alldead && ennemy.isDead()) {
				alldead = true;
			} else {
				alldead = false;
			}
		}
		
		// An empty list also counts as all dead. The flag is set only when the previous update
		// left it false, so while the condition lasts it is true on alternate updates.
		nextWave = ((duration == 0) || (ennemies.size == 0) || (alldead)) && !nextWave; 
	}
	
	public boolean nextWave() {
		return nextWave;
	}
		
}
