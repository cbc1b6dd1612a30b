/*
 * Holds one shared set of libGDX pools for the game's reusable entities, so callers obtain objects
 * and hand them back with free or freeAll instead of allocating each time. dispose empties every
 * pool.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

public class GamePools implements Disposable {

	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	public static final GamePools instance = new GamePools();


	/**
	 * Each Pool's constructor argument is its initial capacity of free objects, not a limit on how
	 * many can be obtained.
	 */
	public Pool<GameTransformerElement> poolTransformerElements = new Pool<GameTransformerElement>(200) {
		@Override protected GameTransformerElement newObject() {
			return new GameTransformerElement();
		}
	};


	public Pool<ShipEffect> poolShipEffects = new Pool<ShipEffect>(20) {
		@Override protected ShipEffect newObject() {
			return new ShipEffect();
		}
	};

	public Pool<Bullet> poolBullets = new Pool<Bullet>(50) {
		@Override protected Bullet newObject() {
			return new Bullet();
		}
	};
	
	public Pool<Special> poolSpecials = new Pool<Special>(5) {
		@Override protected Special newObject() {
			return new Special();
		}
	};

	public Pool<Ennemy> poolEnnemies = new Pool<Ennemy>(10) {
		@Override protected Ennemy newObject() {
			return new Ennemy();
		}
	};

	public Pool<Bloc> poolBlocs = new Pool<Bloc>(10) {
		@Override protected Bloc newObject() {
			return new Bloc();
		}
	};

	private GamePools() {
	}
	
	@Override
	public void dispose() {
		// Drops only the objects stored as free in each pool; objects currently obtained are not
		// affected.
		poolTransformerElements.clear();
		poolShipEffects.clear();
		poolBullets.clear();
		poolSpecials.clear();
		poolEnnemies.clear();
		poolBlocs.clear();
	}
	
	public void log() {
	}
}
