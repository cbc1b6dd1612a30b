/*
 * Defines a pooled physics pickup that enters the play field, wanders there for a while, then
 * flies off and asks to be removed. init configures a body from the per-type asset entry and sets
 * up transformer elements, an icon sprite, lights, a collision filter and randomized AI timers.
 * Each frame update runs the base object update, applies steering forces through the state machine
 * APPEAR, LIVE, DISAPPEAR, and counts down the lifetime; the icon fade runs separately from draw.
 * Callers apply the pickup through computeFieldEffect, computeImmadiateEffect or
 * computeTimedEffect and call used(); once off-screen hasToBeDestroyed turns true. The nested
 * SpecialTemplate classes are countdown records pushed onto the spaceship's lists.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameWorldController;

/**
 * Instances come from a Pool, so reset clears per-use state and init must run before update, draw
 * or any effect method, since they all dereference body and config.
 */
public class Special extends GameObject implements Pool.Poolable {

	// ------------------------------------------------------------------------------------------
	private static final float TIMER_TRANSFORMATION_BEGIN = 0.2f;
	/**
	 * Used both as the end time when a transformation starts and as the time passed when one is
	 * stopped.
	 */
	private static final float TIMER_TRANSFORMATION_END = 0.5f;
	private static final float TIMER_TRANSFORMATION_LIVE = 0.5f;

	// ------------------------------------------------------------------------------------------
	public static final int SPECIAL_0 = 0; 						// timer weapon fire rate
	/**
	 * Type ids are compared against config.type. Each of the 17 ids falls in exactly one of the
	 * groups tested by isSpecialField, isSpecialImmediate and isSpecialTimed.
	 */
	public static final int SPECIAL_1 = 1; 						// field weapon destruction
	public static final int SPECIAL_2 = 2; 						// field weapon attack
	public static final int SPECIAL_3 = 3; 						// immediame life free
	public static final int SPECIAL_4 = 4; 						// immediame shield free
	public static final int SPECIAL_5 = 5; 						// timer weapon reverse fire direction
	public static final int SPECIAL_6 = 6; 						// immediame xp free
	public static final int SPECIAL_7 = 7; 						// timer weapon dammage speed up / down
	public static final int SPECIAL_8 = 8; 						// timer weapon up multiangle
	public static final int SPECIAL_9 = 9; 						// immediame transformation time full / empty
	public static final int SPECIAL_10 = 10;					// timer avoid ship rotation
	public static final int SPECIAL_11 = 11;					// timer avoid ship traslation
	public static final int SPECIAL_12 = 12;					// field weapon rotate
	public static final int SPECIAL_13 = 13;					// timer bullet auto focus
	public static final int SPECIAL_14 = 14;					// immediame money free
	public static final int SPECIAL_15 = 15;					// timer bullet radius
	public static final int SPECIAL_16 = 16;					// timer bullet radius

	// ------------------------------------------------------------------------------------------
	public static final float SPECIAL_1_ACCEL = 30.0f; 			// weapon destructor applied force
	public static final float SPECIAL_2_ACCEL = 100.0f; 		// weapon attack applied force
	/**
	 * Written into the affected object's addAccelRotateEffect; this class applies its own such
	 * value as torque in updateAI.
	 */
	public static final float SPECIAL_12_ACCEL = 10.0f; 		// weapon rotate applied moment

	// ------------------------------------------------------------------------------------------
	public static final int SPECIAL_14_ADD_MIN = 10; 			// min money added
	/**
	 * MathUtils.random(int, int) includes both bounds, so 10 to 50 inclusive is added.
	 */
	public static final int SPECIAL_14_ADD_MAX = 50; 			// max money added

	// ------------------------------------------------------------------------------------------
	public static final float SPECIAL_16_TIME = 5.0f;

	// ------------------------------------------------------------------------------------------
	// ai parameters
	private static final float AI_ARRIVE_ACCELERATION = 20.0f;
	/**
	 * Steering force is applied only while speed squared is below this squared, 400 here; faster
	 * bodies get only external effects.
	 */
	private static final float AI_ARRIVE_VELOCITY = 20.0f;
	/**
	 * Deceleration radius is this times half the collision width, e.g. width 0.4 gives 0.6.
	 */
	private static final float AI_ARRIVE_DECEL_RADIUS_MUL = 3.0f;
	private static final float AI_ARRIVE_TOLERANCE = 0.01f;
	/**
	 * Time to target is drawn from 1 to 2 seconds; the steering acceleration is divided by it.
	 */
	private static final float AI_ARRIVE_TIME_TO_TARGET = 1.0f;
	/**
	 * Wander target is re-drawn every 0.5 to 1 second while LIVE.
	 */
	private static final float AI_TIMER_UPDATE = 0.5f;
	private static final float DISAPPEAR_ACCELERATION = 20.0f;
	/**
	 * Length of the icon fade in seconds after the pickup is used.
	 */
	private static final float TIMER_DISAPPEAR = 1.0f;
	/**
	 * Lifetime is drawn from 15 to 30 seconds.
	 */
	private static final float TIMER_LIVE = 15.0f;
	/**
	 * Transformer range is twice the collision width, e.g. width 0.5 gives 1.0.
	 */
	private static final float TRANSFORMATION_RANGE_FACTOR = 2.0f;

	/**
	 * Scratch values reused each frame: delta for steering, tempR for distances in field effects.
	 */
	Vector2 delta = new Vector2();
	float tempR = 0.0f;

	// ------------------------------------------------------------------------------------------
	// parent game
	private GameWorldController gameWorldController = null;
	/**
	 * Cached ship that computeImmadiateEffect acts on; computeTimedEffect uses its parameter
	 * instead, which shadows this field.
	 */
	private Spaceship spaceship = null;

	// ------------------------------------------------------------------------------------------
	// type of special point
	private Params.AssetSpecial config = null;

	// ------------------------------------------------------------------------------------------
	private Filter filter = new Filter();

	// ------------------------------------------------------------------------------------------
	private boolean gameDestroyFlag = false; 	// if defined destroy actor
	/**
	 * Set only through setDistroyedFlag and cleared by init and reset; gameDestroyFlag is the
	 * request, this is the acknowledgement.
	 */
	private boolean gameIsDestroyed = false; 	// if yes is destroyed, not have to change state anymore

	// ------------------------------------------------------------------------------------------
	// ai parameters
	private enum State { APPEAR, LIVE, DISAPPEAR };
	/**
	 * APPEAR becomes LIVE when the target is reached; any state becomes DISAPPEAR when the
	 * lifetime ends or used() runs. Only reset leaves DISAPPEAR.
	 */
	private State state = State.APPEAR;

	/**
	 * Remaining lifetime in seconds, checked by updateLive.
	 */
	private float aiTimerLive = 0.0f;

	/**
	 * Seconds until the next wander target in LIVE.
	 */
	private float aiTimerUpdate = 0.0f;
	private float aiArriveAcceleration = AI_ARRIVE_ACCELERATION;
	private float aiArriveVelocity = AI_ARRIVE_VELOCITY;
	private float aiArriveDecelRadius = 0.0f;
	private float aiArriveTimeToTarget = 0.0f;

	/**
	 * Acceleration built each frame; aiAccelSum holds it times mass as the force handed to Box2D.
	 */
	private Vector2 aiAccelTemp = new Vector2();
	private Vector2 aiAccelSum = new Vector2();

	/**
	 * Point the arrive steering heads for, always inside ±4 × ±2.4.
	 */
	private Vector2 aiTarget = new Vector2();

	// ------------------------------------------------------------------------------------------
	private int iconIndex = 0; 	// icon index
	/**
	 * Drawn only when iconIndex is 0 or more; its region comes from the specials atlas.
	 */
	private Sprite iconSprite = new Sprite(); // icon sprite
	/**
	 * Counts down every drawn frame; used() resets it to TIMER_DISAPPEAR so the fade starts from
	 * full.
	 */
	private float timerDisappear = 0.0f; // disappear timer
	/**
	 * True once collected; with state DISAPPEAR it starts the fade and freezes the icon position.
	 */
	private boolean used = false; // used or not;

	// ------------------------------------------------------------------------------------------
	// utility method
	public static boolean isSpecialField(int type) {
		// Field types act on nearby objects through computeFieldEffect and get zero filter bits,
		// so their body collides with nothing.
		if( (SPECIAL_1 == type) || (SPECIAL_2 == type) || (SPECIAL_12 == type) )
		{
			return true;
		}
		return false;
	}

	public static boolean isSpecialImmediate(int type) {
		// Immediate types are applied once by computeImmadiateEffect.
		if( (SPECIAL_3 == type) || (SPECIAL_4 == type) || (SPECIAL_6 == type) || (SPECIAL_14 == type) )
		{
			return true;
		}
		return false;
	}

	public static boolean isSpecialTimed(int type) {
		// Timed types push a countdown record onto the ship in computeTimedEffect.
		if( (SPECIAL_0 == type) || (SPECIAL_5 == type) || (SPECIAL_7 == type) || (SPECIAL_8 == type) || (SPECIAL_9 == type) || (SPECIAL_10 == type) || (SPECIAL_11 == type) || (SPECIAL_13 == type) || (SPECIAL_15 == type) || (SPECIAL_16 == type))
		{
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	public Special() {
		super();
	}

	/**
	 * Drops references to the controller and ship. config becomes null, so getSpecialType would
	 * throw until the next init. filter and iconSprite keep their old values until init sets them
	 * again.
	 */
	@Override
	public void reset() {
		super.reset();

		gameWorldController = null;
		spaceship = null;

		config = null;

		gameDestroyFlag = false;
		gameIsDestroyed = false;

		state = State.APPEAR;
		aiTimerLive = 0.0f;
		aiTimerUpdate = 0.0f;
		aiArriveAcceleration = AI_ARRIVE_ACCELERATION;
		aiArriveVelocity = AI_ARRIVE_VELOCITY;
		aiArriveDecelRadius = 0.0f;
		aiArriveTimeToTarget = 0.0f;

		aiAccelTemp.setZero();
		aiAccelSum.setZero();

		aiTarget.setZero();

		iconIndex = 0;

		timerDisappear = 0.0f;
		used = false;
	}

	/**
	 * specialType indexes the asset specials list; the base body gets category 1024 and mask 1026.
	 * Returns this so it can be chained after a pool obtain.
	 */
	public Special init (GameWorldController gameWorldController, int specialType, float x, float y) {
		super.init(
				gameWorldController.world,
				x,
				y,
				0.0f,
				0.0f,
				0.0f,
				Assets.instance.assetParams.specials.get(specialType).physics.moveAngularSpeedMaxDeg,
				Assets.instance.assetParams.specials.get(specialType).physics.collisionShapeWidth,
				Assets.instance.assetParams.specials.get(specialType).physics.collisionShapeHeight,
				BodyDef.BodyType.DynamicBody,
				null,
				false,
				Assets.instance.assetParams.specials.get(specialType).physics.moveLinearDamping,
				Assets.instance.assetParams.specials.get(specialType).physics.moveAngularDamping,
				Assets.instance.assetParams.specials.get(specialType).physics.collisionShapeType,
				Assets.instance.assetParams.specials.get(specialType).physics.collisionFixtureDensity,
				Assets.instance.assetParams.specials.get(specialType).physics.collisionFixtureRestitution,
				Assets.instance.assetParams.specials.get(specialType).physics.collisionFixtureFriction,
				(short) 1024,
				(short) 1026 );

		this.gameWorldController = gameWorldController;
		this.spaceship = gameWorldController.spaceship;

		config = Assets.instance.assetParams.specials.get(specialType).cpy();

		// Creates one pooled transformer element per configured transformer, all starting at the
		// spawn point. The loop bound reads the shared asset entry while elements are read from
		// config.
		for(int i=0; i<Assets.instance.assetParams.specials.get(specialType).display.transformersConfig.size; i++)
		{
			Params.AssetTransformerElement transformer = config.display.transformersConfig.get(i);

			transformerElements.add(
				GamePools.instance.poolTransformerElements.obtain().init(
					x,
					y,
					transformer.localX,
					transformer.localY,
					transformer.type,
					transformer.color,
					transformer.localW,
					transformer.localH,
					TRANSFORMATION_RANGE_FACTOR*config.physics.collisionShapeWidth,
					transformer.flipX,
					transformer.flipY,
					transformer.rotAngle,
					config.display.particleIndex,
					config.display.particleColor
				)
			);
		}

		// -1 means no icon. Types 1, 2, 5 and 12 keep it, so nothing is drawn for them and the
		// icon branches below are skipped.
		iconIndex = -1;
		if(config.type == Special.SPECIAL_0)
		{
			// Fire-rate multiplier above 1 gets icon 0; computeTimedEffect treats that case as a
			// malus.
			if(config.addValue > 1.0f)
			{
				iconIndex = 0;
			}
			else
			{
				iconIndex = 1;
			}
		}
		else if(config.type == Special.SPECIAL_3)
		{
			iconIndex = 3;
		}
		else if(config.type == Special.SPECIAL_4)
		{
			iconIndex = 2;
		}
		else if(config.type == Special.SPECIAL_6)
		{
			iconIndex = 4;
		}
		else if(config.type == Special.SPECIAL_7)
		{
			// Damage multiplier below 1 gets icon 5 and is a malus in computeTimedEffect; 1 or
			// more gets icon 6.
			if(config.addValue < 1.0f)
			{
				iconIndex = 5;
			}
			else
			{
				iconIndex = 6;
			}
		}
		else if(config.type == Special.SPECIAL_8)
		{
			iconIndex = 7;
		}
		else if(config.type == Special.SPECIAL_9)
		{
			// Negative addValue gets icon 8, zero or more gets 13.
			if(config.addValue < 0.0f)
			{
				iconIndex = 8;
			}
			else
			{
				iconIndex = 13;
			}
		}
		else if(config.type == Special.SPECIAL_10)
		{
			iconIndex = 9;
		}
		else if(config.type == Special.SPECIAL_11)
		{
			iconIndex = 10;
		}
		else if(config.type == Special.SPECIAL_13)
		{
			iconIndex = 11;
		}
		else if(config.type == Special.SPECIAL_14)
		{
			iconIndex = 12;
		}
		else if(config.type == Special.SPECIAL_15)
		{
			iconIndex = 14;
		}
		else if(config.type == Special.SPECIAL_16)
		{
			iconIndex = 15;
		}
		if(iconIndex>=0)
		{
			iconSprite.setRegion(Assets.instance.gameAssets.assetGameSpecials.atlasRegions.get(iconIndex));
			// Icon is a square twice the first fixture shape's radius, e.g. radius 0.25 gives 0.5
			// by 0.5.
			iconSprite.setSize
			(
				2.0f*body.getFixtureList().first().getShape().getRadius(),
				2.0f*body.getFixtureList().first().getShape().getRadius()
			);
			// Centres the icon on the spawn point; updateIcon keeps it on the body afterwards.
			iconSprite.setPosition
			(
				x - iconSprite.getWidth()/2.0f,
				y - iconSprite.getHeight()/2.0f
			);
			iconSprite.setAlpha(1.0f);
			// Primes the fade timer; it only drives the fade once used() resets it.
			timerDisappear = TIMER_DISAPPEAR;
			used = false;
		}

		// One light per configured entry; used() stops them when the pickup is collected.
		for(Params.AssetShipLight light : config.display.lights) {
			addLight(
					gameWorldController.rayHandler,
					light.lightType,
					light.lightColor,
					light.lightY,
					light.lightX,
					light.lightAngleDeg,
					light.lightDistance,
					true,
					true
				);
		}

		state = State.APPEAR;
		gameIsDestroyed = false;

		// Field specials collide with nothing. Others use category 1024 and mask 1026, the same
		// bits given to super.init, so they touch each other and category 2 fixtures whose masks
		// include 1024.
		if(isSpecialField(this.getSpecialType()))
		{
			filter.categoryBits = 0x0000;
			filter.maskBits = 0x0000;
		}
		else
		{
			filter.categoryBits = 1024;
			filter.maskBits = 1026;
		}
		body.getFixtureList().get(0).setFilterData(filter);

		// start initial transformation
		if( (Math.abs(x) > 4.0f) && (Math.abs(y) > 2.4f))
		{
			startTransformation();
		}

		// Randomizes the first retarget delay, the first target, the deceleration radius (1.5 ×
		// width), the time to target and the lifetime.
		aiTimerUpdate = MathUtils.random(AI_TIMER_UPDATE, 2.0f*AI_TIMER_UPDATE);
		aiTarget.set(MathUtils.random(-4.0f, 4.0f),MathUtils.random(-2.4f, 2.4f));
		aiArriveDecelRadius = (AI_ARRIVE_DECEL_RADIUS_MUL)*config.physics.collisionShapeWidth/2.0f;
		aiArriveTimeToTarget = MathUtils.random(AI_ARRIVE_TIME_TO_TARGET, 2.0f*AI_ARRIVE_TIME_TO_TARGET);

		aiTimerLive = MathUtils.random(TIMER_LIVE, 2.0f*TIMER_LIVE);

		// Lets code holding the Box2D body, such as contact handling, get this Special back.
		body.setUserData(this);

		return this;
	}

	/**
	 * Base update first, then steering forces for the next physics step, then the lifetime check;
	 * the icon is updated in draw, not here.
	 */
	public void update (float deltaTime) {
		super.update(deltaTime, body.getAngle(), true);
		updateAI(deltaTime, body.getAngle(), true);
		updateLive(deltaTime);
	}

	/**
	 * During the fade, size grows from 1× to 2× and alpha drops from 1 to 0; e.g. timer 0.25 gives
	 * size 1.75× and alpha 0.25. After the timer passes zero, alpha stays 0.
	 */
	private void updateIcon(float deltaTime) {
		if(iconIndex>=0)
		{
			timerDisappear -= deltaTime;
			if( (used == true) && (state == State.DISAPPEAR) && (timerDisappear >=0 ) )
			{
				iconSprite.setSize
				(
					2.0f*body.getFixtureList().first().getShape().getRadius()*(1.0f+(1.0f-timerDisappear/TIMER_DISAPPEAR)),
					2.0f*body.getFixtureList().first().getShape().getRadius()*(1.0f+(1.0f-timerDisappear/TIMER_DISAPPEAR))
				);
				iconSprite.setAlpha(timerDisappear/TIMER_DISAPPEAR);
			}
			else if( (used == true) && (state == State.DISAPPEAR) && (timerDisappear < 0))
			{
				iconSprite.setAlpha(0.0f);
			}
			// The icon follows the body until it has been used and is disappearing; then it stays
			// where it was collected.
			if( (used == false) || (state != State.DISAPPEAR) )
			{
				iconSprite.setPosition
				(
					body.getPosition().x - iconSprite.getWidth()/2.0f,
					body.getPosition().y - iconSprite.getHeight()/2.0f
				);
			}
		}
	}

	/**
	 * The state guard makes expiry fire once and never after used(). It stops particles and clears
	 * collisions through startLastTransformation.
	 */
	private void updateLive(float deltaTime) {
		aiTimerLive -= deltaTime;

		if((aiTimerLive <= 0.0f) && (state != State.DISAPPEAR))
		{
			state = State.DISAPPEAR;
			startLastTransformation();
			for(GameTransformerElement transformer : transformerElements)
			{
				transformer.stopParticle();
			}
			return;
		}
	}

	/**
	 * Arrive steering: the desired velocity points at the target with speed aiArriveAcceleration,
	 * scaled down inside the deceleration radius. The steering acceleration is (desired − current)
	 * / timeToTarget, limited to aiArriveAcceleration. E.g. distance 2, radius 0.6, speed 0, time
	 * 1.5: desired 20, acceleration 13.3. At distance 0.3 the desired speed is 10.
	 */
	private void updateAI(float deltaTime, float desiredAngle, boolean rotate) {

		// ai update state
		aiAccelTemp.set(0.0f, 0.0f);

		switch(state)
		{
			case APPEAR:
			{
				// if speed less then arbitrary max speed
				if(body.getLinearVelocity().len2() < aiArriveVelocity*aiArriveVelocity)
				{
					aiAccelTemp.set(0.0f, 0.0f);

					// stop transformation if evantually on the ingame zone
					if
					(
						(body.getPosition().x > -2.6666667f)
						&&
						(body.getPosition().x < 2.6666667f)
						&&
						(body.getPosition().y > -1.6f)
						&&
						(body.getPosition().y < 1.6f)
						&&
						isTransforming()
					)
					{
						stopTransformation();
					}

					// arrive
					delta.set(aiTarget).sub(body.getPosition());

					// Check if the distance to the target is small enough to stop
					float distance = delta.len();
					// Within 0.01 it switches to LIVE and skips steering, which also avoids
					// dividing by a near-zero distance below. The break leaves only the switch, so
					// external effects are still applied.
					if (distance < AI_ARRIVE_TOLERANCE)
					{
						state = State.LIVE;
						break;
					}

					float targetSpeed = aiArriveAcceleration;

					if (distance <= aiArriveDecelRadius)
					{
						targetSpeed *= distance / aiArriveDecelRadius;
					}

					// Set the seek velocity
					delta.scl(targetSpeed/distance);

					// Calculate the acceleration to steer
					delta.sub(body.getLinearVelocity()).scl(1/aiArriveTimeToTarget).limit(aiArriveAcceleration);

					aiAccelTemp.set(delta);
				}

				break;
			}

			case LIVE:
			{
				// update target
				aiTimerUpdate -= deltaTime;
				// Each expiry draws a new delay and a new target; the target is replaced, not
				// mutated.
				if(aiTimerUpdate <= 0.0f)
				{
					aiTimerUpdate = MathUtils.random(AI_TIMER_UPDATE, 2.0f*AI_TIMER_UPDATE);
					aiTarget = new Vector2
					(
						MathUtils.random(-4.0f, 4.0f),
						MathUtils.random(-2.4f, 2.4f)
					);
				}

				// if speed less then arbitrary max speed
				if(body.getLinearVelocity().len2() < aiArriveVelocity*aiArriveVelocity)
				{
					aiAccelTemp.set(0.0f, 0.0f);

					// stop transformation if evantually on the ingame zone
					if
					(
						(Math.abs(body.getPosition().x) < 4.0f-body.getFixtureList().get(0).getShape().getRadius())
						&&
						(Math.abs(body.getPosition().y) < 2.4f-body.getFixtureList().get(0).getShape().getRadius())
						&&
						isTransforming()
					)
					{
						stopTransformation();
					}

					// arrive
					delta.set(aiTarget).sub(body.getPosition());

					// Check if the distance to the target is small enough to stop
					float distance = delta.len();
					// Reaching the target in LIVE only skips steering; the next retarget picks a
					// new point.
					if (distance < AI_ARRIVE_TOLERANCE)
					{
						state = State.LIVE;
						break;
					}

					float targetSpeed = aiArriveAcceleration;

					if (distance <= aiArriveDecelRadius)
					{
						targetSpeed *= distance / aiArriveDecelRadius;
					}

					// Set the seek velocity
					delta.scl(targetSpeed/distance);

					// Calculate the acceleration to steer
					delta.sub(body.getLinearVelocity()).scl(1/aiArriveTimeToTarget).limit(aiArriveAcceleration);

					aiAccelTemp.set(delta);
				}

				break;
			}

			case DISAPPEAR:
			{
				// The destroy flag is raised once either coordinate is outside ±6 × ±3.6. Until
				// then the special keeps accelerating at 20 along its body angle.
				if((Math.abs(body.getPosition().x) > 6.0f ) || (Math.abs(body.getPosition().y) > 3.6000001f))
				{
					// definitive disappear the object
					gameDestroyFlag = true;
				}
				else
				{
					// continue to move straight to out of the scene
					aiAccelTemp.set(DISAPPEAR_ACCELERATION, 0.0f).rotateRad(body.getAngle());
				}
				break;
			}
		}

		// apply force to collision body
		aiAccelTemp.add(addAccelLinearEffect);
		// Scaling by mass turns acceleration into force; lerp with alpha 1 makes aiAccelSum equal
		// to that force.
		aiAccelSum.lerp(aiAccelTemp.scl(body.getMass()), 1.0f);

		body.applyForceToCenter(aiAccelSum, true);
		body.applyTorque(addAccelRotateEffect, true);

		// External effects are used up each frame, so a field must set them again every frame to
		// keep acting.
		addAccelLinearEffect.set(0.0f, 0.0f);
		addAccelRotateEffect = 0.0f;
	}

	public boolean isDisappearing() {
		if(state == State.DISAPPEAR)
		{
			return true;
		}
		return false;
	}

	/**
	 * Re-applies the same type-based filter that init set.
	 */
	public void startTransformation()
	{
		super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_END);

		if(isSpecialField(this.getSpecialType()))
		{
			filter.categoryBits = 0x0000;
			filter.maskBits = 0x0000;
		}
		else
		{
			filter.categoryBits = 1024;
			filter.maskBits = 1026;
		}
		body.getFixtureList().get(0).setFilterData(filter);
		body.getFixtureList().get(0).setFilterData(filter);
	}

	/**
	 * Used for the exit: zero category and mask for every type, so the leaving pickup collides
	 * with nothing.
	 */
	public void startLastTransformation()
	{
		super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_END);

		filter.categoryBits = 0x0000;
		filter.maskBits = 0x0000;
		body.getFixtureList().get(0).setFilterData(filter);
	}

	/**
	 * Restores the type-based filter that startTransformation also sets.
	 */
	public void stopTransformation()
	{
		super.stopTransformation(TIMER_TRANSFORMATION_END);

		if(isSpecialField(this.getSpecialType()))
		{
			filter.categoryBits = 0x0000;
			filter.maskBits = 0x0000;
		}
		else
		{
			filter.categoryBits = 1024;
			filter.maskBits = 1026;
		}
		body.getFixtureList().get(0).setFilterData(filter);
		body.getFixtureList().get(0).setFilterData(filter);
	}

	/**
	 * Reads only the first transformer element, so at least one must be configured.
	 */
	public boolean isTransforming()
	{
		GameTransformerElement transformer = transformerElements.get(0);

		return (transformer.isTransforming());
	}

	/**
	 * The icon update runs here, so the fade advances only while the pickup is drawn and uses the
	 * draw deltaTime.
	 */
	@Override
	public void draw (Batch batch, float deltaTime, boolean isPaused) {
		super.draw(batch, deltaTime, isPaused);

		updateIcon(deltaTime);

		if(iconIndex>=0)
		{
			iconSprite.draw(batch);
		}
	}

	/**
	 * Raised by the DISAPPEAR branch of updateAI once the body is beyond ±6 × ±3.6.
	 */
	public boolean hasToBeDestroyed()
	{
		return gameDestroyFlag;
	}

	public boolean isDestroyed() {
		return gameIsDestroyed;
	}

	/**
	 * The owner calls this after acting on hasToBeDestroyed; init and reset clear it.
	 */
	public void setDistroyedFlag()
	{
		gameIsDestroyed = true;
	}

	/**
	 * The fade and particle stop apply only to pickups with an icon. Every pickup goes to
	 * DISAPPEAR, stops its lights and loses collisions, and because of the state updateLive and
	 * computeFieldEffect no longer act.
	 */
	public void used()
	{
		if(iconIndex>=0)
		{
			used = true;
			timerDisappear = TIMER_DISAPPEAR;
			for(GameTransformerElement transformer : transformerElements)
			{
				transformer.stopParticle();
			}
		}
		state = State.DISAPPEAR;
		stopLights();
		startLastTransformation();
	}

	/**
	 * Throws while config is null, i.e. after reset and before init.
	 */
	public int getSpecialType() {
		return this.config.type;
	}

	/**
	 * Squared distance against radiusEffect squared avoids a square root, e.g. radius 2 and
	 * distance 1.5 give 2.25 < 4, so it is true. Equality counts as outside.
	 */
	private boolean checkProximity(Vector2 bodyPosition) {
		if(body.getPosition().sub(bodyPosition).len2()< (config.radiusEffect*config.radiusEffect) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Called per object; it overwrites the object's addAccelLinearEffect, so when several fields
	 * overlap the last call wins. The ×20 boost applies only to a Spaceship with mouseJoint true.
	 */
	public void computeFieldEffect(GameObject object, boolean mouseJoint) {
		if( (checkProximity(object.body.getPosition()) ) && (state != State.DISAPPEAR) )
		{
			switch(config.type)
			{
				case SPECIAL_1:
				{
					if((object instanceof Spaceship) && (mouseJoint == true) )
					{
						tempR = body.getPosition().sub(object.body.getPosition()).len();
						// The force runs along the line from the object to this special, scaled by
						// -30*(r - radiusEffect). Inside the field r is below the radius, so the
						// factor is positive and pulls the object toward the centre, fading to
						// zero at the edge. With radius 2 and r 0.5 that gives 45, or 900 for a
						// spaceship held by the mouse joint (×20).
						object.addAccelLinearEffect.set((body.getPosition().sub(object.body.getPosition())).nor().scl(-SPECIAL_1_ACCEL * 20.0f *(tempR - config.radiusEffect)));
					}
					else
					{
						tempR = body.getPosition().sub(object.body.getPosition()).len();
						// E.g. radius 2 and r 1 give 30 toward this special.
						object.addAccelLinearEffect.set((body.getPosition().sub(object.body.getPosition())).nor().scl(-1.0f * SPECIAL_1_ACCEL * (tempR - config.radiusEffect)));
					}
					break;
				}

				case SPECIAL_2:
				{
					if((object instanceof Spaceship) && (mouseJoint == true) )
					{
						tempR = body.getPosition().sub(object.body.getPosition()).len();
						// The factor +100*(r - radiusEffect) is negative inside the field, so the
						// object is pushed away from the centre, hardest near it. With radius 2
						// and r 0.5 that is 150 away, or 3000 with the mouse joint (×20).
						object.addAccelLinearEffect.set((body.getPosition().sub(object.body.getPosition())).nor().scl(+1.0f * SPECIAL_2_ACCEL * 20.0f *(tempR - config.radiusEffect)));
					}
					else
					{
						tempR = body.getPosition().sub(object.body.getPosition()).len();
						// E.g. radius 2 and r 1.5 give −50, i.e. 50 away from this special.
						object.addAccelLinearEffect.set((body.getPosition().sub(object.body.getPosition())).nor().scl(+1.0f * SPECIAL_2_ACCEL * (tempR - config.radiusEffect)));
					}
					break;
				}

				case SPECIAL_12:
				{
					// Fixed moment for any object in range, whatever its distance.
					object.addAccelRotateEffect = SPECIAL_12_ACCEL;
					break;
				}
			}
		}
	}

	/**
	 * Applies a one-off bonus; addValue is cast to int, so 2.9 life becomes 2.
	 */
	public void computeImmadiateEffect() {
		switch(config.type)
		{
			case SPECIAL_3:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				spaceship.addLife((int)config.addValue);
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, 1.0f);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, 1.0f);
				break;
			}

			case SPECIAL_4:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				spaceship.addShield((int)config.addValue);
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, 1.0f);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, 1.0f);
				break;
			}

			case SPECIAL_6:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				spaceship.addXp((int)config.addValue);
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, 1.0f);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, 1.0f);
				break;
			}

			case SPECIAL_14:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				// Adds the same amount to the stored Prefs money and to the level's counter.
				int addMoney = MathUtils.random(SPECIAL_14_ADD_MIN, SPECIAL_14_ADD_MAX);
				Prefs.instance.money += addMoney;
				gameWorldController.levelHandler.addMoney(addMoney);
				gameWorldController.specialsBar.addSpecialMoney(iconSprite);
				break;
			}

			case SPECIAL_9:
			{
				// Only a positive addValue fills the transformation time; zero or less empties it.
				if(config.addValue>0.0f)
				{
					Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
					spaceship.setFullTransformationTime();
					spaceship.startEffect(ShipEffect.EFFECT_BONUS, 1.0f);
				}
				else
				{
					Assets.instance.gameAssets.assetGameSound.soundSpecialBad.play(Prefs.instance.volSound);
					spaceship.setEmptyTransformationTime();
					spaceship.startEffect(ShipEffect.EFFECT_MALUS, 1.0f);
				}
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, 1.0f);
				break;
			}
		}
	}

	/**
	 * Appends a new countdown record to the ship's list for that type, so repeated pickups stack
	 * as separate records. For types 0 and 7, addValue decides the malus or bonus sound, effect
	 * and bar flag.
	 */
	public void computeTimedEffect(Spaceship spaceship) {
		switch(config.type)
		{
			case SPECIAL_0:
			{
				spaceship.specials0.add(new Special0(config.addValue, config.timer));
				if(config.addValue>1.0f)
				{
					Assets.instance.gameAssets.assetGameSound.soundSpecialBad.play(Prefs.instance.volSound);
					spaceship.startEffect(ShipEffect.EFFECT_MALUS, config.timer);
					gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, config.timer);
				}
				else
				{
					Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
					spaceship.startEffect(ShipEffect.EFFECT_BONUS, config.timer);
					gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, false, config.timer);
				}
				break;
			}
			case SPECIAL_5:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				spaceship.specials5.add(new Special5(true, config.timer));
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, config.timer);
				// Type 5 has no icon (iconIndex stays -1), so no bar entry is added.
				if(iconIndex>=0)
					gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, config.timer);
				break;
			}
			case SPECIAL_7:
			{
				spaceship.specials7.add(new Special7(config.addValue, config.timer));
				if(config.addValue<1.0f)
				{
					Assets.instance.gameAssets.assetGameSound.soundSpecialBad.play(Prefs.instance.volSound);
					spaceship.startEffect(ShipEffect.EFFECT_MALUS, config.timer);
					gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, config.timer);
				}
				else
				{
					Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
					spaceship.startEffect(ShipEffect.EFFECT_BONUS, config.timer);
					gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, false, config.timer);
				}
				break;
			}
			case SPECIAL_8:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				// addValue is truncated to an int angle count, e.g. 3.0 gives 3.
				spaceship.specials8.add(new Special8((int)config.addValue, config.timer));
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, config.timer);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, false, config.timer);
				break;
			}
			case SPECIAL_10:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialBad.play(Prefs.instance.volSound);
				spaceship.specials10.add(new Special10(true, config.timer));
				spaceship.startEffect(ShipEffect.EFFECT_MALUS, config.timer);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, config.timer);
				break;
			}
			case SPECIAL_11:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialBad.play(Prefs.instance.volSound);
				spaceship.specials11.add(new Special11(true, config.timer));
				spaceship.startEffect(ShipEffect.EFFECT_MALUS, config.timer);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, true, config.timer);
				break;
			}
			case SPECIAL_13:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				spaceship.specials13.add(new Special13(true, config.timer));
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, config.timer);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, false, config.timer);
				break;
			}
			case SPECIAL_15:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				// The radius is fixed at 1.5, not read from config.
				spaceship.specials15.add(new Special15(1.5f, config.timer));
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, config.timer);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, false, config.timer);
				break;
			}
			case SPECIAL_16:
			{
				Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
				spaceship.specials16.add(new Special16(1.5f, config.timer));
				spaceship.startEffect(ShipEffect.EFFECT_BONUS, config.timer);
				gameWorldController.specialsBar.addSpecial(iconSprite, iconIndex, false, config.timer);
				break;
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * After an asset reload, the icon region is taken again from the reloaded atlas.
	 */
	@Override
	public void reload() {
		super.reload();

		// restore the icon region after assets reload
		if(iconIndex != -1)
		{
			iconSprite.setRegion(Assets.instance.gameAssets.assetGameSpecials.atlasRegions.get(iconIndex));
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------- special template ------------------------------------------------
	public static class SpecialTemplate {
		/**
		 * Remaining seconds; update lowers it.
		 */
		public float timer;
		public SpecialTemplate(float timer) {
			this.timer = timer;
		}
		/**
		 * Returns true once the timer reaches zero or less, e.g. timer 0.1 and delta 0.016 turn
		 * true on the 7th call.
		 */
		public boolean update(float deltaTime) {
			timer -= deltaTime;
			if(timer<=0.0f)
			{
				return true;
			}
			return false;
		}
	}

	// special 0
	public static class Special0 extends SpecialTemplate {
		/**
		 * Above 1 is treated as a malus by computeTimedEffect.
		 */
		public float fireRateMul;
		public Special0(float fireRateMul, float timer) {
			super(timer);
			this.fireRateMul = fireRateMul;
		}
	}

	// special 5
	public static class Special5 extends SpecialTemplate {
		public boolean fireReverse;
		public Special5(boolean fireReverse, float timer) {
			super(timer);
			this.fireReverse = fireReverse;
		}
	}

	// special 7
	public static class Special7 extends SpecialTemplate {
		/**
		 * Below 1 is treated as a malus by computeTimedEffect.
		 */
		public float dammageMul;
		public Special7(float dammageMul, float timer) {
			super(timer);
			this.dammageMul = dammageMul;
		}
	}

	// special 8
	public static class Special8 extends SpecialTemplate {
		/**
		 * Comes from config.addValue cast to int.
		 */
		public int fireAngleNum;
		public Special8(int fireAngleNum, float timer) {
			super(timer);
			this.fireAngleNum = fireAngleNum;
		}
	}

	// special 9
	public static class Special9 extends SpecialTemplate {
		public boolean avoidTransformation;
		public Special9(boolean avoidTransformation, float timer) {
			super(timer);
			this.avoidTransformation = avoidTransformation;
		}
	}

	// special 10
	public static class Special10 extends SpecialTemplate {
		public boolean avoidRotation;
		public Special10(boolean avoidRotation, float timer) {
			super(timer);
			this.avoidRotation = avoidRotation;
		}
	}

	// special 11
	public static class Special11 extends SpecialTemplate {
		public boolean avoidTranslation;
		public Special11(boolean avoidTranslation, float timer) {
			super(timer);
			this.avoidTranslation = avoidTranslation;
		}
	}

	// special 13
	public static class Special13 extends SpecialTemplate {
		public boolean bulletAutoFocus;
		public Special13(boolean bulletAutoFocus, float timer) {
			super(timer);
			this.bulletAutoFocus = bulletAutoFocus;
		}
	}

	// special 15
	public static class Special15 extends SpecialTemplate {
		public float radius;
		public Special15(float radius, float timer) {
			super(timer);
			this.radius = radius;
		}
	}

	// special 16
	public static class Special16 extends SpecialTemplate {
		public float radius;
		public Special16(float radius, float timer) {
			super(timer);
			this.radius = radius;
		}
	}
}
