/*
 * Drives one pooled enemy ship: its steering, firing, spawning of child enemies, damage, death and
 * the effects drawn around it. The owner calls init after taking the object from the pool, then
 * calls update, drawParticles, draw, drawExplosions and drawHollow every frame, and returns it to
 * the pool once hasToBeDestroyed is true, which triggers reset. update runs a three-state machine:
 * the ship steers toward the screen centre, then lives (wandering, fleeing the player, shooting,
 * transforming and possibly producing children), then flies out. Bullets and produced enemies are
 * owned here, and are updated, drawn and freed to their pools by this object. Collision filter
 * bits are rewritten on each state change, so whether the ship can be hit depends on the last
 * transformation call.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameWorldController;
import com.evriren.spevo.utils.Particle;

/**
 * Implements Pool.Poolable so reset returns every owned bullet, child, particle and effect to its
 * pool before the object is reused.
 */
public class Ennemy extends GameObject implements Pool.Poolable {
	/* Artificial Intelligence constants */
	private static final float AI_MAX_VELOCITY = 6f;
	/**
	 * Base forces; init adds a random extra of up to the same amount to the arrive force, so each
	 * ship gets a value between 5 and 10.
	 */
	private static final float AI_ARRIVE_MAX_ACCELERATION = 5f;
	private static final float AI_FLEE_MAX_ACCELERATION = 3f;
	private static final float AI_AVOIDRAY_MAX_ACCELERATION = 3f;
	private static final float AI_WANDER_MAX_ACCELERATION = 3f;
	/**
	 * Minimum exit thrust; init raises it to a random value between 10 and 20.
	 */
	private static final float AI_DISAPPEAR_MIN_ACCELERATION = 10f;

	/* Other constants */

	private static final float WIN_XP_DURATION = 1f;

	/* basic elements */
	private static final float TIMER_FOCUS_ANGLE = 0.5f;

	/* Produce elements */
	private static final float PRODUCE_VELOCITY = 0.5f;

	/**
	 * Multiplied by the collision width and passed to each transformer element as its range.
	 */
	private static final float TRANSFORMATION_RANGE_FACTOR = 2f;

	/* transformation elements */
	private static final float TIMER_TRANSFORMATION_LIVE = 0.5f;
	/**
	 * Begin and live durations are passed to the superclass when a transformation starts; the end
	 * duration is used when it stops.
	 */
	private static final float TIMER_TRANSFORMATION_BEGIN = 0.2f;
	private static final float TIMER_TRANSFORMATION_END = 0.5f;

	/**
	 * The three end points of the health colour blend in updateParticleColor: blue means full
	 * shield, green means full life with no shield, red means no life.
	 */
	private static final Color LIFE_BLUE = new Color(12.f / 255f, 29.f / 255f, 255f / 255f, 1f);
	private static final Color LIFE_GREEN = new Color(12.f / 255f, 255f / 255f, 19.f / 255f, 1f);
	private static final Color LIFE_RED = new Color(255f / 255f, 12.f / 255f, 12.f / 255f, 1f);

	private GameWorldController gameWorldController;
	private Params.AssetEnnemy config;
	
	private Filter filter;

	/**
	 * Damage drains shield first, then life; each value is clamped at zero and capped by config on
	 * heal.
	 */
	public float gameLife;
	public float gameShield;
	/**
	 * Counts down from gameLifeTimeMax while in LIVE; reaching zero sends the ship into DISAPPEAR.
	 */
	public float gameLifeTime;
	public float gameLifeTimeMax;
	private boolean gameIsNoLife;
	private boolean gameIsNoShield;
	/**
	 * Set only when the ship has left the area and owns no bullets or children; the owner polls it
	 * through hasToBeDestroyed.
	 */
	private boolean gameDestroyFlag;

	/**
	 * Heading picked at random when the ship is not aiming at the player, refreshed every 0.5 to 1
	 * second.
	 */
	private float focusAngle;
	private float focusAngleTimer;
	/* gameobject */
	public Array<Bullet> bullets;
	/**
	 * Whether a shot may be released; stays false for ships whose config has no fire element.
	 */
	private boolean isFireing;
	private float timerFire;
	private AnimationSet hollowAnim;

	// produce timer
	public Array<Ennemy> producedEnnemies;
	/**
	 * Seconds until the next child may be produced; it only counts down while the ship is
	 * producing and not transforming.
	 */
	private float produceTimerUpdate;

	// AI
	// state
	private enum AIState {
		APPEAR, LIVE, DISAPPEAR
	};

	/**
	 * Moves from APPEAR to LIVE once the ship is near the centre, and to DISAPPEAR on death or
	 * when its lifetime expires; it never moves back.
	 */
	private AIState aiState;
	private float aiMaxVelocity = AI_MAX_VELOCITY;
	private float aiArriveAcceleration = AI_ARRIVE_MAX_ACCELERATION;
	private float aiFleeAcceleration = AI_FLEE_MAX_ACCELERATION;
	private float aiAvoidRayAcceleration = AI_AVOIDRAY_MAX_ACCELERATION;
	private float aiWanderAcceleration = AI_WANDER_MAX_ACCELERATION;
	private float aiDisappearAcceleration = AI_DISAPPEAR_MIN_ACCELERATION;
	/**
	 * Per-frame force request, rebuilt from zero on every updateAI call.
	 */
	final Vector2 aiAccelTemp = new Vector2();
	/**
	 * Smoothed force that is actually applied; it keeps 25% of the previous frame's value, so
	 * changes of direction are eased.
	 */
	final Vector2 aiAccelSum = new Vector2();
	/**
	 * Random point the ship wanders toward, redrawn every 0.5 to 3 seconds.
	 */
	private Vector2 aiWanderTarget;
	private float aiWanderTimerUpdate;

	/* transformation */
	private float transformTimerNo;
	/**
	 * Seconds left in the current transformed (Yes) or normal (No) phase; each is redrawn between
	 * its config value and twice that.
	 */
	private float transformTimerYes;

	/* Destruction elements */
	private Array<AnimationSet> destroyExplosions;
	/**
	 * Smoke shown only after death; it is taken from pool index 2 in init and must go back to that
	 * same pool.
	 */
	private Particle particleSmoke;

	private Array<ShipEffect> effects;

	/* Win Xp elements */
	private Vector2 winXpBezier0;
	/**
	 * Four control points of the cubic Bezier path that the XP particle follows after death.
	 */
	private Vector2 winXpBezier1;
	private Vector2 winXpBezier2;
	private Vector2 winXpBezier3;
	private Particle winXpParticle;
	/**
	 * Seconds left on the XP flight; it runs from WIN_XP_DURATION down to zero.
	 */
	private float winXpDuration;

	/**
	 * Freeze time set by setIce; while positive, AI force is cut to 10% and the ice particle is
	 * shown.
	 */
	private float timerIce;
	private float desiredAngleIce;
	private Particle iceParticle;

	// temp stuff
	Vector2 tempPoint2;
	/**
	 * Scratch vectors reused each frame to avoid allocations; they hold no state between calls.
	 */
	Vector2 delta;
	int aiNum;

	Vector2 tmpV2;

	/**
	 * Builds one force from the state's steering rules, adds pending external effects, then
	 * applies it with smoothing. In APPEAR and LIVE, steering is skipped while the ship is already
	 * faster than aiMaxVelocity.
	 */
	private void updateAI(float deltaTime) {
		aiAccelTemp.set(0, 0);

		aiNum = 1;
		switch (aiState) {
		case APPEAR:
			// we want to keep it close to the screen
			if (body.getLinearVelocity().len2() < aiMaxVelocity * aiMaxVelocity) {
				// Once inside the central box (|x| < 2, |y| < 1.2) the ship goes LIVE and leaves
				// its transformed state, which makes it collidable and lets it fire.
				if (body.getPosition().x > -2f && body.getPosition().x < 2f && body.getPosition().y > -1.2f && body.getPosition().y < 1.2f) {
					aiState = AIState.LIVE;
					stopTransformation();
				}
				// Starting from zero, subtracting the position gives a vector toward the origin;
				// for example, at (3, 0) it becomes (-3, 0), normalised to (-1, 0) and scaled by
				// the arrive force.
				aiAccelTemp.sub(body.getPosition()).nor().scl(aiArriveAcceleration);
				aiNum++;
			}
			break;
		case LIVE:
			// transformation state
			if (isTransforming()) {
				// Alternates between the two phases; each phase length is redrawn when it ends, so
				// the ship switches back and forth for as long as it lives.
				if (transformTimerYes <= 0) {
					stopTransformation();
					transformTimerYes = MathUtils.random(config.transformTimerYes, 2 * config.transformTimerYes);
				}
				transformTimerYes -= deltaTime;
			} else {
				if (transformTimerNo <= 0) {
					startTransformation();
					transformTimerNo = MathUtils.random(config.transformTimerNo, 2 * config.transformTimerNo);
				}
				transformTimerNo -= deltaTime;
			}

			// update producteElements
			if (isTransforming() == false && config.isProducer) {
				// Children are made only when the cooldown is over, the count is under produceMax
				// and the parent is inside |x| < 3.4, |y| < 2.04.
				if (produceTimerUpdate <= 0 && producedEnnemies.size < config.produceMax && body.getPosition().x > -3.4f && body.getPosition().x < 3.4f && body.getPosition().y > -2.0400002f && body.getPosition().y < 2.0400002f) {
					produceTimerUpdate = MathUtils.random(config.produceRate, config.produceRate * 2);
					// Each child starts at the parent's position, with the parent's velocity plus
					// a 0.5 push in a random direction and a random extra heading; it inherits the
					// parent's remaining lifetime as its own maximum.
					float velocityAngle = MathUtils.random(-MathUtils.PI, MathUtils.PI);
					producedEnnemies
							.add(GamePools.instance.poolEnnemies.obtain().init(gameWorldController, config.produceEnnemy, body.getPosition().x, body.getPosition().y, body.getLinearVelocity().add(new Vector2(PRODUCE_VELOCITY, 0f).rotateRad(velocityAngle)).x, body
									.getLinearVelocity().add(new Vector2(PRODUCE_VELOCITY, 0f).rotateRad(velocityAngle)).y, body.getAngle() + MathUtils.random(-MathUtils.PI, MathUtils.PI), true, gameLifeTime));
					startEffect(ShipEffect.EFFECT_SPAWN, 1f);
				}
				produceTimerUpdate -= deltaTime;
			}

			// No new steering is added while the ship is over the velocity cap; only external
			// effects then still get through.
			if (body.getLinearVelocity().len2() < aiMaxVelocity * aiMaxVelocity) {
				boolean isFlee = false;
				/* if the spaceship is close to the ennemy, it will move in the opposite direction */
				if (gameWorldController.spaceship.isDead() == false && gameWorldController.spaceship.isTransforming() == false) {

					// delta points from this ship to the player; fleeing happens inside five times
					// the radius of the player's first fixture.
					delta.set(gameWorldController.spaceship.body.getPosition().sub(body.getPosition()));
					if (delta.len() < gameWorldController.spaceship.body.getFixtureList().get(0).getShape().getRadius() * 5) {
						// The accumulated force is summed with delta, normalised and reversed, so
						// the ship moves away from the player, turned by up to 45 degrees at
						// random.
						aiAccelTemp.add(delta).nor().scl(-aiFleeAcceleration).rotateRad(MathUtils.random(-MathUtils.PI / 4, MathUtils.PI / 4));
						aiNum++;
						isFlee = true;
					}

					/* try to avoid ray of spaceship fire */
					tmpV2.set(Intersector.nearestSegmentPoint(gameWorldController.spaceship.body.getPosition().x, gameWorldController.spaceship.body.getPosition().y,
							gameWorldController.spaceship.body.getPosition().add(new Vector2(10, 0).rotateRad(gameWorldController.spaceship.body.getAngle())).x, gameWorldController.spaceship.body.getPosition()
									.add(new Vector2(10, 0).rotateRad(gameWorldController.spaceship.body.getAngle())).y, body.getPosition().x, body.getPosition().y, tmpV2.set(0, 0)));
					// Within 0.5 of that line, the ship is pushed directly away from it, with a
					// random turn of up to 45 degrees.
					if (tmpV2.cpy().sub(body.getPosition()).len() < 0.5f) {
						aiAccelTemp.add(body.getPosition().sub(tmpV2).nor().rotateRad(MathUtils.random(-MathUtils.PI / 4, MathUtils.PI / 4))).scl(aiAvoidRayAcceleration);
						aiNum++;
					}
				}

				/* random movement */
				aiWanderTimerUpdate -= deltaTime;
				// The wander target spans |x| ≤ 6, |y| ≤ 3.6, the same bounds that DISAPPEAR uses
				// for leaving.
				if (aiWanderTimerUpdate <= 0) {
					aiWanderTimerUpdate = MathUtils.random(0.5f, 3f);
					aiWanderTarget.set(MathUtils.random(-6f, 6f), MathUtils.random(-3.6000001f, 3.6000001f));
				}
				// Wandering is skipped while fleeing. Its strength grows with distance: a target 4
				// units away gives 3 × 4 / 2 = 6.
				if (isFlee == false) {
					delta.set(aiWanderTarget.cpy().sub(body.getPosition()));
					// Because the running sum is normalised before scaling, the earlier flee or
					// avoid terms only bend the direction here and add no magnitude.
					aiAccelTemp.add(delta).nor().scl(aiWanderAcceleration * delta.len() / 2);
					aiNum++;
				}

			}
			break;
		case DISAPPEAR:
			stopFire();
			// Pushes straight along the ship's current heading at the randomised exit force.
			aiAccelTemp.set(aiDisappearAcceleration, 0).rotateRad(body.getAngle());
			// The destroy flag is set once |x| > 6 or |y| > 3.6 holds and no bullets or children
			// remain. This object still updates and draws those, so it must outlive them.
			if ((Math.abs(body.getPosition().x) > 6f || Math.abs(body.getPosition().y) > 3.6000001f) && bullets.size == 0 && producedEnnemies.size == 0) {
				gameDestroyFlag = true;
			}
			break;
		}
		// Frozen ships keep only a tenth of their steering force.
		if (timerIce > 0) {
			aiAccelTemp.scl(0.1f);
		}

		// External effect forces are added after the ice scaling, so ice does not weaken them.
		aiAccelTemp.add(addAccelLinearEffect);
		// In LIVE, going over the config speed cap removes all force, including the external
		// effects.
		if (body.getLinearVelocity().len2() > config.maxLinearVelocity * config.maxLinearVelocity && aiState != AIState.DISAPPEAR && aiState != AIState.APPEAR) {
			aiAccelTemp.set(0, 0);
		}
		// Blends 75% of the way toward the new mass-scaled force; from 0 toward 10 the applied
		// value becomes 7.5, then 9.375.
		aiAccelSum.lerp(aiAccelTemp.scl(body.getMass()), 0.75f);
		body.applyForceToCenter(aiAccelSum, true);
		body.applyTorque(addAccelRotateEffect, true);
		// External effects are one-shot: they are cleared after being applied, so callers must add
		// them again every frame.
		addAccelLinearEffect.set(0, 0);
		addAccelRotateEffect = 0f;
	}

	/**
	 * Sets every field to the same values that reset restores, so a new object and a recycled one
	 * start identically.
	 */
	public Ennemy() {
		super();

		bullets = new Array<Bullet>();
		producedEnnemies = new Array<Ennemy>();

		tempPoint2 = new Vector2();
		delta = new Vector2();

		aiState = AIState.APPEAR;
		aiWanderTarget = new Vector2();
		aiWanderTimerUpdate = 1f;
		transformTimerNo = 0;
		transformTimerYes = 0;

		destroyExplosions = new Array<AnimationSet>();
		particleSmoke = null;
		effects = new Array<ShipEffect>();

		winXpBezier0 = new Vector2();
		winXpBezier1 = new Vector2();
		winXpBezier2 = new Vector2();
		winXpBezier3 = new Vector2();
		winXpParticle = null;
		winXpDuration = 0;

		timerIce = 0f;
		desiredAngleIce = 0f;
		iceParticle = null;

		tmpV2 = new Vector2();

		config = null;
		
		filter = new Filter();

		gameLife = 0;
		gameShield = 0;
		gameLifeTime = 0;
		gameLifeTimeMax = 0;
		gameIsNoLife = false;
		gameIsNoShield = false;
		gameDestroyFlag = false;
		focusAngle = 0;
		focusAngleTimer = 0;
		isFireing = false;
		timerFire = 0;
		hollowAnim = null;
		produceTimerUpdate = 0;
		aiMaxVelocity = AI_MAX_VELOCITY;
		aiArriveAcceleration = AI_ARRIVE_MAX_ACCELERATION;
		aiFleeAcceleration = AI_FLEE_MAX_ACCELERATION;
		aiAvoidRayAcceleration = AI_AVOIDRAY_MAX_ACCELERATION;
		aiWanderAcceleration = AI_WANDER_MAX_ACCELERATION;
		aiDisappearAcceleration = AI_DISAPPEAR_MIN_ACCELERATION;

	}

	/**
	 * Returns owned children to their pools before clearing the lists; if the lists were cleared
	 * first, those objects would never get back to the pools.
	 */
	@Override
	public void reset() {
		super.reset();
		config = null;
		gameLife = 0;
		gameShield = 0;
		gameLifeTime = 0;
		gameLifeTimeMax = 0;
		gameIsNoLife = false;
		gameIsNoShield = false;
		gameDestroyFlag = false;
		focusAngle = 0;
		focusAngleTimer = 0;

		// Bullets and produced enemies are freed together with this ship, whether or not they have
		// finished.
		GamePools.instance.poolBullets.freeAll(bullets);
		bullets.clear();
		isFireing = false;
		timerFire = 0;
		hollowAnim = null;

		// Each child is itself Poolable, so freeing it runs its own reset and releases its own
		// bullets and children in turn.
		GamePools.instance.poolEnnemies.freeAll(producedEnnemies);
		producedEnnemies.clear();
		produceTimerUpdate = 0;
		aiState = AIState.APPEAR;
		aiAccelTemp.setZero();
		aiAccelSum.setZero();
		aiMaxVelocity = AI_MAX_VELOCITY;
		aiArriveAcceleration = AI_ARRIVE_MAX_ACCELERATION;
		aiFleeAcceleration = AI_FLEE_MAX_ACCELERATION;
		aiAvoidRayAcceleration = AI_AVOIDRAY_MAX_ACCELERATION;
		aiWanderAcceleration = AI_WANDER_MAX_ACCELERATION;
		aiDisappearAcceleration = AI_DISAPPEAR_MIN_ACCELERATION;
		aiWanderTarget.setZero();
		aiWanderTimerUpdate = 1f;
		transformTimerNo = 0;
		transformTimerYes = 0;

		// Particle pool indices here (2, 21, 22) match the indices used when each particle was
		// obtained.
		if (destroyExplosions != null) {
			Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).freeAll(destroyExplosions);
			destroyExplosions.clear();
		}
		if (particleSmoke != null) {
			Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2).free(particleSmoke);
			particleSmoke = null;
		}
		GamePools.instance.poolShipEffects.freeAll(effects);
		effects.clear();

		winXpBezier0.setZero();
		winXpBezier1.setZero();
		winXpBezier2.setZero();
		winXpBezier3.setZero();
		if (winXpParticle != null) {
			Assets.instance.gameAssets.assetGameParticles.poolParticles.get(21).free(winXpParticle);
			winXpParticle = null;
		}
		winXpDuration = 0;
		timerIce = 0f;
		desiredAngleIce = 0f;
		if(iceParticle != null){
			Assets.instance.gameAssets.assetGameParticles.poolParticles.get(22).free(iceParticle);
			iceParticle = null;
		}

	}

	/**
	 * Sets up a ship from the asset entry at ennemyType: physics body, transformers, lights,
	 * stats, timers and particles. It must run before update or any draw call, since those read
	 * config, body and hollowAnim.
	 */
	public Ennemy init(GameWorldController gameWorldController, int ennemyType, float x, float y, float vx, float vy, float angle, boolean ennemyProduced, float lifeTimeMax) {

		super.init(gameWorldController.world, x, y, vx, vy, angle, Assets.instance.assetParams.ennemies.get(ennemyType).physics.moveAngularSpeedMaxDeg, Assets.instance.assetParams.ennemies.get(ennemyType).physics.collisionShapeWidth,
				Assets.instance.assetParams.ennemies.get(ennemyType).physics.collisionShapeHeight, BodyDef.BodyType.DynamicBody, null, false, Assets.instance.assetParams.ennemies.get(ennemyType).physics.moveLinearDamping,
				Assets.instance.assetParams.ennemies.get(ennemyType).physics.moveAngularDamping, Assets.instance.assetParams.ennemies.get(ennemyType).physics.collisionShapeType, Assets.instance.assetParams.ennemies.get(ennemyType).physics.collisionFixtureDensity,
				Assets.instance.assetParams.ennemies.get(ennemyType).physics.collisionFixtureRestitution, Assets.instance.assetParams.ennemies.get(ennemyType).physics.collisionFixtureFriction, (short) 64, (short) 0);
		this.gameWorldController = gameWorldController;
		body.setUserData(this);
		gameLifeTimeMax = lifeTimeMax;
		// The lifetime starts full; produced children get the parent's remaining lifetime.
		gameLifeTime = gameLifeTimeMax;

		// All later stats and timers are read from this config, not from the shared asset list.
		config = Assets.instance.assetParams.ennemies.get(ennemyType).cpy();

		// add transformers
		for (int i = 0; i < Assets.instance.assetParams.ennemies.get(ennemyType).display.transformersConfig.size; i++) {
			// Each transformer element is placed in ship-local space and given a range of twice
			// the collision width.
			Params.AssetTransformerElement transformer = config.display.transformersConfig.get(i);
			transformerElements.add(GamePools.instance.poolTransformerElements.obtain().init(x, y, transformer.localX, transformer.localY, transformer.type, transformer.color, transformer.localW, transformer.localH, TRANSFORMATION_RANGE_FACTOR * config.physics.collisionShapeWidth,
					transformer.flipX, transformer.flipY, transformer.rotAngle, config.display.particleIndex, config.display.particleColor));
		}
		// Lights are added only when the level is not in shadow mode.
		if (gameWorldController.levelHandler.isShadow() == false) {
			for (Params.AssetShipLight light : config.display.lights) {
				addLight(gameWorldController.rayHandler, light.lightType, light.lightColor, light.lightY, light.lightX, light.lightAngleDeg, light.lightDistance, true, true);
			}
		}

		gameLife = config.lifeMax;
		gameShield = config.shieldMax;
		timerFire = config.shipLevel.fireRate;
		// Each timer starts between its config value and twice that, so ships of one type get out
		// of step with each other.
		produceTimerUpdate = MathUtils.random(config.produceRate, config.produceRate * 2);
		transformTimerNo = MathUtils.random(config.transformTimerNo, 2 * config.transformTimerNo);
		transformTimerYes = MathUtils.random(config.transformTimerYes, 2 * config.transformTimerYes);

		// The hollow animation is five times the collision width and plays at 0.25; the
		// transformation calls switch it between forward and looping reverse.
		hollowAnim = Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).obtain();
		hollowAnim.init(body.getPosition(), 0.f, new Vector2(0, 0), 0.25f, config.physics.collisionShapeWidth * 5f);
		hollowAnim.start();

		// Ships start transformed. The filter written just below replaces the one set by
		// startTransformation, so produced ships begin with the same bits as after
		// stopTransformation.
		startTransformation();
		if (ennemyProduced == false) {
			filter.categoryBits = 64;
			filter.maskBits = 0;
		} else {
			filter.categoryBits = 4;
			filter.maskBits = 403;
		}
		body.getFixtureList().get(0).setFilterData(filter);
		
		// Random aim is picked at once through the timer, which starts at 0.5 to 1 second.
		focusAngle = 0f;
		focusAngleTimer = MathUtils.random(TIMER_FOCUS_ANGLE, 2 * TIMER_FOCUS_ANGLE);

		particleSmoke = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2).obtain();
		particleSmoke.getEmitters().first().getXScale().setHighMax(config.physics.collisionShapeWidth * 2f);

		// Per-ship randomisation of the arrive and exit forces, which vary the ships' speed.
		aiArriveAcceleration = AI_ARRIVE_MAX_ACCELERATION + MathUtils.random(0f, AI_ARRIVE_MAX_ACCELERATION);
		aiDisappearAcceleration = AI_DISAPPEAR_MIN_ACCELERATION + MathUtils.random(0f, AI_DISAPPEAR_MIN_ACCELERATION);
		return this;
	}

	/**
	 * Firing is only switched on for ship types whose config has a fire element.
	 */
	public void startFire() {
		if (config.isFireElement) {
			isFireing = true;
		} else {
			isFireing = false;
		}
	}

	public void stopFire() {
		isFireing = false;
	}

	/**
	 * Sets the heading (at the player when focusSpaceship, otherwise a random angle), then updates
	 * the children, AI, bullets, explosions, hollow, effects, XP flight, lifetime and ice, in that
	 * order.
	 */
	public void update(float deltaTime, float desiredAngle, boolean rotate, boolean focusSpaceship) {
		if (timerIce > 0) {
			desiredAngleIce = MathUtils.lerpAngle(desiredAngleIce, desiredAngle, 0f * deltaTime);
		} else {
			desiredAngleIce = desiredAngle;
		}
		// When ice is active, desiredAngleIce is eased from its last value instead of following
		// desiredAngle directly.
		if (focusSpaceship) {
			super.update(deltaTime, desiredAngleIce, rotate);
		} else {
			// Without a focus, the ship turns toward a heading redrawn every 0.5 to 1 second.
			focusAngleTimer -= deltaTime;
			if (focusAngleTimer <= 0) {
				focusAngleTimer = MathUtils.random(TIMER_FOCUS_ANGLE, 2 * TIMER_FOCUS_ANGLE);
				focusAngle = MathUtils.random(-MathUtils.PI, MathUtils.PI);
			}
			super.update(deltaTime, focusAngle, rotate);
		}
		// Children are updated before the parent's AI, so the count of children seen by the
		// production check and by the DISAPPEAR exit test already reflects this frame's removals.
		updateProducedEnnemies(deltaTime, rotate);
		updateAI(deltaTime);
		updateBullets(deltaTime);
		updateExplosions(deltaTime);
		updateHollow(deltaTime);
		updateEffects(deltaTime);
		updateWinXp(deltaTime);
		updateLifeTime(deltaTime);
		updateIce(deltaTime);
	}

	/**
	 * Counts the freeze time down to zero and releases the ice particle to pool 22 when it runs
	 * out; until then, the particle follows the body.
	 */
	private void updateIce(float deltaTime){
		timerIce = Math.max(timerIce -= deltaTime, 0);
		if (timerIce == 0 && iceParticle != null) {
			Assets.instance.gameAssets.assetGameParticles.poolParticles.get(22).free(iceParticle);
			iceParticle = null;
		} else if (iceParticle != null) {
			iceParticle.setPosition(body.getPosition().x, body.getPosition().y);
		}
	}
	
	/**
	 * Ages only LIVE ships. On expiry, the collision filter is cleared so the ship can neither hit
	 * nor be hit, firing stops, and the ship flies out.
	 */
	private void updateLifeTime(float deltaTime) {
		if (aiState == AIState.LIVE) {
			gameLifeTime = Math.max(gameLifeTime - deltaTime, 0);
			if (gameLifeTime <= 0) {
				startTransformation();
				filter.categoryBits = 0;
				filter.maskBits = 0;
				body.getFixtureList().get(0).setFilterData(filter);
				stopFire();
				aiState = AIState.DISAPPEAR;
			}
		}
	}

	/**
	 * Moves the XP particle along a cubic Bezier from the death point to (0, -3) over
	 * WIN_XP_DURATION seconds, and awards XP when it arrives.
	 */
	private void updateWinXp(float deltaTime) {
		if (winXpParticle != null && winXpDuration > 0) {
			winXpDuration = Math.max(winXpDuration - deltaTime, 0);

			// ratio runs from 0 to 1; at 0.5 the four point weights are 0.125, 0.375, 0.375 and
			// 0.125.
			float ratio = 1 - winXpDuration / WIN_XP_DURATION;
			winXpParticle.setPosition(winXpBezier0.x * (1 - ratio) * (1 - ratio) * (1 - ratio) + winXpBezier1.x * 3 * (1 - ratio) * (1 - ratio) * ratio + winXpBezier2.x * 3 * (1 - ratio) * ratio * ratio + winXpBezier3.x * ratio * ratio * ratio,
					winXpBezier0.y * (1 - ratio) * (1 - ratio) * (1 - ratio) + winXpBezier1.y * 3 * (1 - ratio) * (1 - ratio) * ratio + winXpBezier2.y * 3 * (1 - ratio) * ratio * ratio + winXpBezier3.y * ratio * ratio * ratio);
			// On arrival the emitter stops spawning, so existing particles fade out, and the
			// player gets XP equal to lifeMax; winXpDuration then stays 0, so this runs once.
			if (winXpDuration == 0) {
				winXpParticle.getEmitters().first().setContinuous(false);
				gameWorldController.spaceship.addXp(config.lifeMax);
			}
		}
	}

	/**
	 * Effects follow the body; the finished ones are freed afterwards in a separate reverse pass.
	 */
	private void updateEffects(float deltaTime) {
		for (ShipEffect effect : effects) {
			effect.update(deltaTime, body.getPosition());
		}
		// Going backwards keeps the indices valid while removeIndex shifts the later entries down.
		for (int i = effects.size - 1; i >= 0; i--) {
			if (effects.get(i).hasToBeDestroyed()) {
				GamePools.instance.poolShipEffects.free(effects.get(i));
				effects.removeIndex(i);
			}
		}
	}

	/**
	 * Updates death explosions and frees each finished one to pool 0 in the same reverse pass.
	 */
	public void updateExplosions(float deltaTime) {
		for (int i = destroyExplosions.size - 1; i >= 0; i--) {
			destroyExplosions.get(i).update(deltaTime, body.getPosition());
			if (destroyExplosions.get(i).checkDestroy()) {
				Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).free(destroyExplosions.get(i));
				destroyExplosions.removeIndex(i);
			}
		}
	}

	/**
	 * hollowAnim is obtained in init, so this must not run before init.
	 */
	public void updateHollow(float deltaTime) {
		hollowAnim.update(deltaTime, body.getPosition());
	}

	/**
	 * Updates and culls this ship's own children; their lists are non-empty only for producer
	 * types.
	 */
	private void updateProducedEnnemies(float deltaTime, boolean rotate) {
		if (config.isProducer) {
			for (Ennemy ennemy : producedEnnemies) {
				tempPoint2.set(gameWorldController.spaceship.body.getPosition()).sub(ennemy.body.getPosition());
				// PI/2 minus atan2(x, y) gives the angle of the vector to the player; a player
				// straight above gives atan2(0, 1) = 0, so the heading is PI/2. Children aim at
				// the player only when neither side is transforming and the player is alive.
				ennemy.update(deltaTime, MathUtils.PI / 2 - MathUtils.atan2(tempPoint2.x, tempPoint2.y), true, !gameWorldController.spaceship.isDead() && !ennemy.isTransforming() && !gameWorldController.spaceship.isTransforming());
			}
			// Children are freed once they set their destroy flag, which can only happen after
			// they leave the area with no bullets or children of their own.
			for (int i = producedEnnemies.size - 1; i >= 0; i--) {
				if (producedEnnemies.get(i).hasToBeDestroyed()) {
					GamePools.instance.poolEnnemies.free(producedEnnemies.get(i));
					producedEnnemies.removeIndex(i);
				}
			}
		}
	}

	/**
	 * Reads only the first transformer element, so every ship type needs at least one transformer.
	 */
	public boolean isTransforming() {
		return transformerElements.get(0).isTransforming();
	}

	/**
	 * Moves bullets, culls them, then fires new shots when the cooldown allows.
	 */
	private void updateBullets(float deltaTime) {
		for (Bullet bullet : bullets) {
			bullet.update(deltaTime, bullet.body.getAngle(), true);
		}
		// clear dead ones
		for (int i = bullets.size - 1; i >= 0; i--) {
			// Bullets are freed once outside |x| > 12 or |y| > 7.2, twice the ship's exit bounds.
			if (bullets.get(i).body.getPosition().x < -12 || bullets.get(i).body.getPosition().x > 12 || bullets.get(i).body.getPosition().y < -7.2000003f || bullets.get(i).body.getPosition().y > 7.2000003f) {
				GamePools.instance.poolBullets.free(bullets.get(i));
				bullets.removeIndex(i);
			}
		}

		// The fire timer is frozen while transforming, so shots resume on the old schedule
		// afterwards.
		if (isTransforming() == false) {
			// add new ones if one shot fired
			timerFire -= deltaTime;
			// Each shot resets the cooldown to between fireRate and twice fireRate.
			if (timerFire <= 0 && isFireing) {
				Assets.instance.gameAssets.assetGameSound.soundFire.play(Prefs.instance.volSound);
				timerFire = MathUtils.random(config.shipLevel.fireRate, 2 * config.shipLevel.fireRate);

				// Auto-focus bullets get the player's body as their target; others get null.
				bullets.add(GamePools.instance.poolBullets.obtain().init(gameWorldController.world, gameWorldController.rayHandler, config.shipLevel.bulletType, body.getPosition().x, body.getPosition().y, body.getAngle(), (short) 32,
						(short) 402, config.shipLevel.bulletDammage, config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null, gameWorldController.levelHandler.isShadow(), false, false));
				// fireReverse adds a copy facing backwards, offset by PI.
				if (config.shipLevel.fireReverse) {
					bullets.add(GamePools.instance.poolBullets.obtain().init(gameWorldController.world, gameWorldController.rayHandler, config.shipLevel.bulletType, body.getPosition().x, body.getPosition().y, body.getAngle() + MathUtils.PI,
							(short) 32, (short) 402, config.shipLevel.bulletDammage, config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null,
							gameWorldController.levelHandler.isShadow(), false, false));
				}
				// fireAngleNum n spreads bullets at ±fireAngleDeg·i/(n−1) degrees for i = 1..n−1,
				// giving 1 + 2(n−1) bullets, doubled with reverse. For example, n = 3 and 30
				// degrees gives 0, ±15 and ±30.
				if (config.shipLevel.fireAngleNum > 1) {
					// The last step (i = n−1) reaches the full fireAngleDeg on each side.
					for (int i = 1; i < config.shipLevel.fireAngleNum; i++) {
						bullets.add(GamePools.instance.poolBullets.obtain().init(gameWorldController.world, gameWorldController.rayHandler, config.shipLevel.bulletType, body.getPosition().x, body.getPosition().y, body.getAngle() + MathUtils.PI / 180
								* config.shipLevel.fireAngleDeg * i / (config.shipLevel.fireAngleNum - 1), (short) 32, (short) 402, config.shipLevel.bulletDammage,
								config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null, gameWorldController.levelHandler.isShadow(), false, false));
						bullets.add(GamePools.instance.poolBullets.obtain().init(gameWorldController.world, gameWorldController.rayHandler, config.shipLevel.bulletType, body.getPosition().x, body.getPosition().y, body.getAngle() - MathUtils.PI / 180
								* config.shipLevel.fireAngleDeg * i / (config.shipLevel.fireAngleNum - 1), (short) 32, (short) 402, config.shipLevel.bulletDammage,
								config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null, gameWorldController.levelHandler.isShadow(), false, false));
						if (config.shipLevel.fireReverse) {
							bullets.add(GamePools.instance.poolBullets.obtain().init(gameWorldController.world, gameWorldController.rayHandler, config.shipLevel.bulletType, body.getPosition().x, body.getPosition().y, body.getAngle() + MathUtils.PI
									+ MathUtils.PI / 180 * config.shipLevel.fireAngleDeg * i / (config.shipLevel.fireAngleNum - 1), (short) 32, (short) 402,
									config.shipLevel.bulletDammage, config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null, gameWorldController.levelHandler.isShadow(), false, false));
							bullets.add(GamePools.instance.poolBullets.obtain().init(gameWorldController.world, gameWorldController.rayHandler, config.shipLevel.bulletType, body.getPosition().x, body.getPosition().y, body.getAngle() + MathUtils.PI
									- MathUtils.PI / 180 * config.shipLevel.fireAngleDeg * i / (config.shipLevel.fireAngleNum - 1), (short) 32, (short) 402,
									config.shipLevel.bulletDammage, config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null, gameWorldController.levelHandler.isShadow(), false, false));
						}
					}
				}
			}
		}
	}

	/**
	 * Draws particles for bullets, children, smoke (after death only), the base ship, effects, the
	 * XP flight and ice, in that order, so later ones are drawn on top.
	 */
	@Override
	public void drawParticles(Batch batch, boolean isPaused, float deltaTime) {
		for (Bullet bullet : bullets) {
			bullet.drawParticles(batch, isPaused, deltaTime);
		}
		for (Ennemy ennemy : producedEnnemies) {
			ennemy.drawParticles(batch, isPaused, deltaTime);
		}
		// particleSmoke is started in receiveDammage, so it is advanced and drawn only after
		// death.
		if (gameIsNoLife) {
			particleSmoke.setPosition(body.getPosition().x, body.getPosition().y);
			particleSmoke.update(deltaTime);
			particleSmoke.draw(batch);
		}
		super.drawParticles(batch, isPaused, deltaTime);
		for (ShipEffect effect : effects) {
			effect.draw(batch);
		}
		if (winXpParticle != null && winXpDuration > 0) {
			winXpParticle.draw(batch, deltaTime);
		}
		if (iceParticle != null && timerIce > 0) {
			iceParticle.draw(batch, deltaTime);
		}
	}

	/**
	 * Bullets and children are drawn before the ship, so the ship is drawn on top of them.
	 */
	@Override
	public void draw(Batch batch, float deltaTime, boolean isPaused) {
		for (Bullet bullet : bullets) {
			bullet.draw(batch, deltaTime, isPaused);
		}
		for (Ennemy ennemy : producedEnnemies) {
			ennemy.draw(batch, deltaTime, isPaused);
		}
		super.draw(batch, deltaTime, isPaused);

	}

	/**
	 * Children's explosions are drawn first, then this ship's own explosions.
	 */
	public void drawExplosions(Batch batch) {
		for (Ennemy ennemy : producedEnnemies) {
			ennemy.drawExplosions(batch);
		}
		for (AnimationSet anim : destroyExplosions) {
			anim.draw(batch);
		}
	}

	/**
	 * Draws the children's hollow animations before this ship's own.
	 */
	public void drawHollow(Batch batch) {
		for (Ennemy ennemy : producedEnnemies) {
			ennemy.drawHollow(batch);
		}
		hollowAnim.draw(batch);
	}

	/**
	 * Puts the ship in its transformed state: it stops firing and gets filter bits that differ
	 * from the live ones. The hollow animation plays forward once. The sound is skipped for dead
	 * ships.
	 */
	public void startTransformation() {
		super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_LIVE);
		if (!isDead()) {
			Assets.instance.gameAssets.assetGameSound.soundTransStart.play(Prefs.instance.volSound);
		}
		// These bits are replaced when stopTransformation or startLastTransformation runs next.
		filter.categoryBits = 8;
		filter.maskBits = 1;
		body.getFixtureList().get(0).setFilterData(filter);
		stopFire();
		hollowAnim.setMode(Animation.PlayMode.NORMAL);
		hollowAnim.start();
	}

	/**
	 * Death variant: it starts the same transformation, but with zero filter bits, so the ship
	 * collides with nothing. It plays no sound and does not restart the hollow animation.
	 */
	public void startLastTransformation() {
		super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_LIVE);
		filter.categoryBits = 0;
		filter.maskBits = 0;
		body.getFixtureList().get(0).setFilterData(filter);
		stopFire();
	}

	/**
	 * Ends the transformed state: it restores the live collision bits, re-enables firing and loops
	 * the hollow animation in reverse.
	 */
	public void stopTransformation() {
		super.stopTransformation(TIMER_TRANSFORMATION_END);
		Assets.instance.gameAssets.assetGameSound.soundTransStop.play(Prefs.instance.volSound);
		// The same pair that init gives produced ships.
		filter.categoryBits = 4;
		filter.maskBits = 403;
		body.getFixtureList().get(0).setFilterData(filter);
		// Firing is re-enabled only if the ship type has a fire element.
		startFire();
		hollowAnim.setMode(Animation.PlayMode.LOOP_REVERSED);
		hollowAnim.start();
	}

	/**
	 * Each call overwrites the remaining freeze time instead of adding to it; the particle is
	 * taken from pool 22 only when none is active.
	 */
	public void setIce(float timer){
		timerIce = timer;
		if(iceParticle == null){
			iceParticle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(22).obtain();
			iceParticle.setPosition(body.getPosition().x, body.getPosition().y);
			iceParticle.start();
		}
	}
	
	/**
	 * Takes damage from the shield first; damage beyond the remaining shield is dropped, not
	 * carried to life. For example, shield 5 and damage 8 leave shield 0 with life unchanged. When
	 * life reaches zero, this sets off the death sequence.
	 */
	public void receiveDammage(float dammage) {

		// shield absorbs damage first, then life
		if (gameIsNoShield == false) {
			if (gameShield - dammage <= 0) {
				gameShield = 0;
				gameIsNoShield = true;
			} else {
				gameShield -= dammage;
			}
		} else {
			if (gameLife - dammage <= 0) {
				gameLife = 0;
				gameIsNoLife = true;
			} else {
				gameLife -= dammage;
			}
		}
		updateParticleColor();
		// add lastTransformation animation
		if (gameIsNoLife) {
			// Death: the ship switches to DISAPPEAR, loses its lights and collisions, bursts into
			// explosions and smoke, sends an XP particle to the player and pays out score and
			// money.
			Assets.instance.gameAssets.assetGameSound.soundDie.play(Prefs.instance.volSound);
			aiState = AIState.DISAPPEAR;
			disposeLights();
			startLastTransformation();

			// add simple explosions for destruction
			int numExplosions = MathUtils.random(3, (int) Math.max(config.physics.collisionShapeWidth / 0.1f, 6));
			// The count drawn above is between 3 and max(width/0.1, 6): a ship 1.0 wide gets 3 to
			// 10 explosions, a ship 0.3 wide gets 3 to 6. Each explosion is offset within the
			// ship's box and has a random delay, speed and size.
			Vector2 positionOffset = new Vector2();
			for (int i = 0; i < numExplosions; i++) {
				positionOffset.set(MathUtils.random(-config.physics.collisionShapeWidth / 2, config.physics.collisionShapeWidth / 2), MathUtils.random(-config.physics.collisionShapeHeight / 2, config.physics.collisionShapeHeight / 2));
				destroyExplosions.add(Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).obtain()
						.init(body.getPosition(), MathUtils.random(0f, 1f), positionOffset, MathUtils.random(0.5f, 1.5f), MathUtils.random(0.75f, 3.f * config.physics.collisionShapeWidth)));
			}
			for (GameTransformerElement trans : transformerElements) {
				trans.stopParticle();
			}
			particleSmoke.setPosition(body.getPosition().x, body.getPosition().y);
			particleSmoke.start();

			// add a particle to spaceship to win XP for level up
			winXpParticle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(21).obtain();
			// The Bezier path starts at the death point, bends through random points below the
			// centre and ends at (0, -3).
			winXpParticle.setPosition(body.getPosition().x, body.getPosition().y);
			winXpParticle.start();
			winXpBezier0.set(body.getPosition());
			winXpBezier1.set(MathUtils.random(-2f, 2f), MathUtils.random(-1.2f, 0f));
			winXpBezier2.set(0f, MathUtils.random(-1.2f, -1.2f));
			winXpBezier3.set(0f, -3f);
			winXpDuration = WIN_XP_DURATION;

			// Add score and money to the player
			gameWorldController.levelHandler.addScore(config.lifeMax);
			// Money is lifeMax times a random ratio between the LevelHandler bounds, rounded down
			// by the cast; the score equals lifeMax.
			gameWorldController.levelHandler.addMoney((int) (config.lifeMax * MathUtils.random(LevelHandler.ENNEMY_MONEY_RATIO_LIFE_MIN, LevelHandler.ENNEMY_MONEY_RATIO_LIFE_MAX)));

		}
	}

	public float getLife() {
		return gameLife;
	}

	/**
	 * Heals up to lifeMax and recolours the particles; the same applies to shield below.
	 */
	public void addLife(int addLife) {
		gameLife = Math.min(gameLife + addLife, config.lifeMax);
		updateParticleColor();
	}

	public void addShield(int addShield) {
		gameShield = Math.min(gameShield + addShield, config.shieldMax);
		updateParticleColor();
	}

	public boolean isNoShield() {
		return gameIsNoShield;
	}

	public boolean isDead() {
		return gameIsNoLife;
	}

	/**
	 * Polled by the owner, which must free this ship to the pool once it returns true.
	 */
	public boolean hasToBeDestroyed() {
		return gameDestroyFlag;
	}

	/**
	 * The XP value equals lifeMax, the same amount that updateWinXp grants and that is added to
	 * the score on death.
	 */
	public int getXp() {
		return config.lifeMax;
	}

	/**
	 * Passes only living children to the special; this ship itself is not handled here.
	 */
	public void computeFieldEffect(Special special, boolean mouseJoint) {
		for (Ennemy ennemy : producedEnnemies) {
			if (ennemy.isDead() == false) {
				special.computeFieldEffect(ennemy, mouseJoint);
			}
		}
	}

	/**
	 * Releases this ship's resources and those of its children, bullets, effects and particles.
	 */
	@Override
	public void dispose() {
		super.dispose();
		for (Ennemy ennemy : producedEnnemies) {
			ennemy.dispose();
		}
		for (Bullet bullet : bullets) {
			bullet.dispose();
		}
		particleSmoke.dispose();
		for (ShipEffect effect : effects) {
			effect.dispose();
		}
		effects.clear();
		if (winXpParticle != null) {
			winXpParticle.dispose();
		}
	}

	/**
	 * Blends on a 0–100 scale: shield 25 gives 75% green and 25% blue; with no shield, life 100
	 * gives pure green and life 0 pure red.
	 */
	public void updateParticleColor() {
		Color c = new Color();
		// Any shield left uses the shield blend, so life does not affect the colour until the
		// shield is gone.
		if (gameShield > 0) {
			c.r = LIFE_GREEN.r * (100 - gameShield) / 100 + LIFE_BLUE.r * gameShield / 100;
			c.g = LIFE_GREEN.g * (100 - gameShield) / 100 + LIFE_BLUE.g * gameShield / 100;
			c.b = LIFE_GREEN.b * (100 - gameShield) / 100 + LIFE_BLUE.b * gameShield / 100;
		} else {
			// Life colour runs from red toward green as life rises to 100.
			c.r = LIFE_RED.r * (100 - gameLife) / 100 + LIFE_GREEN.r * gameLife / 100;
			c.g = LIFE_RED.g * (100 - gameLife) / 100 + LIFE_GREEN.g * gameLife / 100;
			c.b = LIFE_RED.b * (100 - gameLife) / 100 + LIFE_GREEN.b * gameLife / 100;
		}
		for (GameTransformerElement transform : transformerElements) {
			transform.setParticleColor(c);
		}
	}

	/**
	 * Rebuilds graphic resources after a reload: particles are disposed and taken from their pools
	 * again, while animations and effects are reloaded in place.
	 */
	@Override
	public void reload() {
		super.reload();
		for (Bullet bullet : bullets) {
			bullet.reload();
		}
		// The smoke is obtained again with the same width-based scale as in init.
		particleSmoke.dispose();
		particleSmoke = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2).obtain();
		particleSmoke.getEmitters().first().getXScale().setHighMax(config.physics.collisionShapeWidth * 2f);
		for (AnimationSet anim : destroyExplosions) {
			anim.reload();
		}
		hollowAnim.reload();
		for (ShipEffect effect : effects) {
			effect.reload();
		}
		// The XP and ice particles are replaced only if they are currently active.
		if (winXpParticle != null) {
			winXpParticle.dispose();
			winXpParticle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(21).obtain();
			winXpParticle.start();
		}
		if (iceParticle != null) {
			iceParticle.dispose();
			iceParticle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(22).obtain();
			iceParticle.start();
		}

	}

	/**
	 * Starts a timed effect centred on the body, sized at 1.5 times the collision width;
	 * updateEffects frees it when it finishes.
	 */
	public void startEffect(int type, float duration) {
		effects.add(GamePools.instance.poolShipEffects.obtain().init(body.getPosition(), type, duration, config.physics.collisionShapeWidth * 1.5f));
	}

	/**
	 * True both after death and after the lifetime runs out, since both paths set DISAPPEAR.
	 */
	public boolean isDisappearing() {
		return aiState == AIState.DISAPPEAR;
	}

}
