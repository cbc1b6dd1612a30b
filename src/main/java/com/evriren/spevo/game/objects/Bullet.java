/*
 * Implements a pooled physics projectile on top of GameObject. init builds a dynamic Box2D body
 * from the per-type asset parameters, adds pooled transformer elements and, unless it is a shadow,
 * lights, then gives the body an initial push. update steers it each frame: it homes on a target
 * body while inside a bounded area, and otherwise thrusts along its heading. destroyBullet clears
 * collisions, stops particles and removes lights, and reset, which the pool calls on free, clears
 * every field so the instance can be reused through init.
 */
package com.evriren.spevo.game.objects;

import box2dLight.RayHandler;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;

public class Bullet extends GameObject implements Pool.Poolable {
	/**
	 * These are the durations passed to the base transformation calls; destroyBullet reuses BEGIN
	 * together with END as the live duration.
	 */
	private static final float TIMER_TRANSFORMATION_BEGIN = 0.1f;
	private static final float TIMER_TRANSFORMATION_LIVE = 0.1f;
	private static final float TIMER_TRANSFORMATION_END = 0.2f;

	/**
	 * Multiplies the collision width to give each transformer element its range argument, so a
	 * width of 0.1 gives a range of 0.2.
	 */
	private static final float TRANSFORMATION_RANGE_FACTOR = 2f;

	/**
	 * DYNAMIC_V0 is the launch speed along the spawn angle. DYNAMIC_F0 is the thrust applied on
	 * every update, and one fifth of it (0.1) is the one-time push applied in init.
	 */
	private static final float DYNAMIC_V0 = 1.0f;
	private static final float DYNAMIC_F0 = 0.5f;

	
	/**
	 * Scratch vector that update reuses so it allocates nothing per frame; its value only holds
	 * within one call.
	 */
	Vector2 tempV2 = new Vector2();
	
	private Params.AssetBullet config = null;
	public int bulletType = 0; //index into asset params
	private float dammage = 0;
	
	/**
	 * Starts true only when init receives a non-null target. It is cleared for good once the
	 * bullet leaves the homing area or is destroyed.
	 */
	private boolean  isTargeting = false;
	private Body target = null;

	public boolean isFireEffect;
	public boolean isIceEffect;
	

	public Bullet() {
	}

	@Override
	public void reset() {
		super.reset();
		config = null;
		bulletType = 0;
		dammage = 0;
		
		isTargeting = false;
		target = null;
		
		isFireEffect = false;

		isIceEffect = false;
	}
	
	
	public Bullet init (World world, RayHandler rayHandler,int bulletType, float x, float y, float angle,
                        short coll_cat, short coll_mask, float dammage, Body target, boolean isShadow, boolean isFireEffect, boolean isIceEffect) {
		// The launch velocity is DYNAMIC_V0 along angle, so angle 0 gives (1, 0). Rotation is
		// fixed only when there is no target, which lets homing bullets turn toward theirs.
		super.init(world, x, y, DYNAMIC_V0 * MathUtils.cos(angle), DYNAMIC_V0 * MathUtils.sin(angle), angle, 
				Assets.instance.assetParams.bullets.get(bulletType).physics.moveAngularSpeedMaxDeg,
				Assets.instance.assetParams.bullets.get(bulletType).physics.collisionShapeWidth,
				Assets.instance.assetParams.bullets.get(bulletType).physics.collisionShapeHeight,
				BodyDef.BodyType.DynamicBody, null, (target == null),
				Assets.instance.assetParams.bullets.get(bulletType).physics.moveLinearDamping, 
				Assets.instance.assetParams.bullets.get(bulletType).physics.moveAngularDamping,
				Assets.instance.assetParams.bullets.get(bulletType).physics.collisionShapeType,
				Assets.instance.assetParams.bullets.get(bulletType).physics.collisionFixtureDensity, 
				Assets.instance.assetParams.bullets.get(bulletType).physics.collisionFixtureRestitution, 
				Assets.instance.assetParams.bullets.get(bulletType).physics.collisionFixtureFriction, 
				coll_cat, coll_mask);
		this.isFireEffect = isFireEffect;
		this.isIceEffect = isIceEffect;
		
		// Stores this Bullet as the body's user data, so code that holds only the Body can reach
		// the bullet.
		body.setUserData(this);
		
		// Keeps its own copy of the type's parameters, which the transformer and light loops below
		// read.
		config = Assets.instance.assetParams.bullets.get(bulletType).cpy();
		
		for (int i=0 ; i<Assets.instance.assetParams.bullets.get(bulletType).display.transformersConfig.size ; i++) {
			Params.AssetTransformerElement transformer = config.display.transformersConfig.get(i);
			transformerElements.add(GamePools.instance.poolTransformerElements.obtain().init(x,y, 
					transformer.localX, transformer.localY, 
					transformer.type, transformer.color, 
					transformer.localW, transformer.localH, 
					TRANSFORMATION_RANGE_FACTOR*config.physics.collisionShapeWidth,
					transformer.flipX, transformer.flipY, transformer.rotAngle,
					config.display.particleIndex,config.display.particleColor));
		}
		
		// Shadow bullets get no lights.
		if (!isShadow) {
			for (Params.AssetShipLight light : config.display.lights) {
				addLight(rayHandler, light.lightType, light.lightColor, light.lightY,light.lightX, light.lightAngleDeg, light.lightDistance, true, true);
			}
		}
		
		// One-time push along the body's heading: DYNAMIC_F0/5 = 0.1, rotated by the spawn angle.
		body.applyForceToCenter(new Vector2(DYNAMIC_F0/5.0f,0f).rotateRad(body.getAngle()), true);
		this.dammage = dammage;
		this.isTargeting = (target != null);
		this.target = target;
		return this;
	}

	
	@Override
	public void update (float deltaTime, float desiredAngle, boolean rotate) { 
		// Homing only runs while a target exists and the body is inside |x| < 4 and |y| < 2.4.
		// Once the bullet leaves that box, isTargeting goes false and nothing sets it again, so
		// from then on the bullet flies straight.
		if ((isTargeting) && (target != null) && (Math.abs(body.getPosition().x) < 4.0f) && (Math.abs(body.getPosition().y) < 2.4f)) {
			tempV2.set(target.getPosition()).sub(body.getPosition());
			super.update(deltaTime, MathUtils.atan2(tempV2.y,tempV2.x), true);
			// The force is the unit direction to the target scaled by DYNAMIC_F0, minus a tenth of
			// the current velocity, which damps drift. For example, with the target straight ahead
			// and velocity (1, 0), the force is (0.5, 0) − (0.1, 0) = (0.4, 0).
			tempV2.nor().scl(DYNAMIC_F0).sub(body.getLinearVelocity().scl(0.1f));
		} else {
			isTargeting = false;
			super.update(deltaTime, desiredAngle, rotate);
			// Without a target, a constant thrust of DYNAMIC_F0 is applied along the current
			// heading.
			tempV2.set(DYNAMIC_F0,0).rotateRad(body.getAngle());
		}
		body.applyForceToCenter(tempV2, true);
	}
	
	public void startTransformation() {
		super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_LIVE);
	}
	
	public void stopTransformation() {
		super.stopTransformation(TIMER_TRANSFORMATION_END);
	}

	
	public boolean isFireType() {
		return isFireEffect;
	}
	
	public boolean isIceType() {
		return isIceEffect;
	}

	public float getDammage() {
		return dammage;
	}

	/**
	 * Plays the end transformation, then sets the first fixture's category and mask bits to zero
	 * so the body collides with nothing while the effect runs. The body itself stays until reset
	 * destroys it.
	 */
	public void destroyBullet() {
		super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_END);
		Filter filter = new Filter();
		filter.categoryBits = 0;
		filter.maskBits = 0;
		body.getFixtureList().get(0).setFilterData(filter);
		for (GameTransformerElement transformer : transformerElements) {
			transformer.stopParticle();
		}
		disposeLights();
		target  = null;
		isTargeting = false;
	}
}
