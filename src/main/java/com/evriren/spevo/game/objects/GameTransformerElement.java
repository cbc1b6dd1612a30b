package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.utils.Particle;

import java.util.Random;

/**
 * The basic single element for the spevob transformer.
 * 
 */
public class GameTransformerElement extends Sprite implements Disposable, Pool.Poolable {

	public static final float DEFAULT_RANGE = 10;
	
	private int type = 0;
	private boolean flipX = false, flipY = false;
	// local position of the element
	private Vector2 localPositionInit = new Vector2();
	private Vector2 localPositionCurr = new Vector2();
	private Vector2 localVelocityCurr = new Vector2();
	private Vector2 localVelocityTarget = new Vector2();
	private Vector2 localPositionTarget = new Vector2();
	private float localAngleCurr = 0, localAngleTarget = 0;
	private float localRotCurr = 0, localRotTarget = 0;
	// utility
	private Vector2 tempV2 = new Vector2();
	private Random randomNumGen = new Random();
	// timers
	private float timerUpdate = 0;
	private float timerUpdateStart = 0;
	private float timerUpdateBegin = 0;
	private float timerUpdateLive = 0;
	private float timerUpdateEnd = 0;
	// state
	private boolean isTransforming = false;
	private boolean isGoingBack = false;
	// configuration
	private float range = DEFAULT_RANGE;
	private float angleInit = 0;
	// world position
	private Vector2 centerWorldPosition = new Vector2();
	// colors
	private int color = 0;
	// animation
	private Particle particle = null;
	private float []particleColor = new float[]{1f, 1f, 1f, 1f};
	private boolean stopParticle = false;
	// id of the particle obtained from the pool
	private int particleIndex = 0;
	
	/**
	 * reset supplies the timer defaults used by draw.
	 */
	public GameTransformerElement() { reset(); }
	
	/**
	 * Init the current element.
	 * Please note that localPositionX, localPositionY and width, height are in world unit.
	 * @param worldX global x position.
	 * @param worldY global y position.
	 * @param localPositionX local x position to use for each element.
	 * @param localPositionY local y position to use for each element.
	 * @param type element type on Y direction.
	 * @param color element color type on X direction.
	 * @param width the width in world unit.
	 * @param height the height in world unit.
	 * @param range the movement range local each element.
	 * @param flipX if it is flipped on the X axis.
	 * @param flipY if it is flipped on the Y axis.
	 * @param angleInit the initial angle configuration.
	 * @param particleIndex the index of the particle pool to use, -1 for no particle.
	 * @param particleColor the tint colors of the particle.
	 */
	public GameTransformerElement init(float worldX, float worldY, float localPositionX, float localPositionY, 
			int type, int color, float width, float height, 
			float range, boolean flipX, boolean flipY, float angleInit, int particleIndex, float []particleColor) {
		
		// configuration
		this.localPositionInit.set(localPositionX, localPositionY);
		this.localPositionCurr.set(localPositionX, localPositionY);
		this.localPositionTarget.set(localPositionX, localPositionY);
		this.range = range;
		this.angleInit = angleInit;

		setSize(width, height);
		
		this.type = type;
		this.color = color;
		setRegion(Assets.instance.gameAssets.assetGameTransformers.atlasRegions.get(color).get(type));
		
		setOrigin(getWidth()/2.0f, getHeight()/2.0f);
		setPosition(worldX - localPositionCurr.x, worldY - localPositionCurr.y);
		setRotation(angleInit);
		
		this.flipX = flipX;
		this.flipY = flipY;
		// Flipping happens after setRegion because setRegion replaces the texture coordinates and
		// would drop a flip made earlier. reload re-applies the flip for the same reason.
		flip(flipX, flipY);
		
		this.particleIndex = particleIndex;
		if (particleIndex != -1) {
			this.particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(particleIndex).obtain();
			this.particleColor = particleColor; 
			// Only particles from pool 0 receive the tint.
			if (particleIndex == 0) { // tint the first emitter
				ParticleEmitter firstEmitter = this.particle.getEmitters().first();
				firstEmitter.getTint().setColors(particleColor);	
			}
			this.particle.start();
		}
		
		centerWorldPosition.set(worldX, worldY);
		
		this.stopParticle = false;
		
		return this;
	}

	@Override
	public void reset() {
		
		// configuration
		this.type = 0;
		this.flipX = false;
		this.flipY = false;
		this.localPositionInit.setZero();
		this.localPositionCurr.setZero();
		this.localVelocityCurr.setZero();
		this.localVelocityTarget.setZero();
		this.localPositionTarget.setZero();
		this.localAngleCurr = 0;
		this.localAngleTarget = 0;
		this.localRotCurr = 0;
		this.localRotTarget = 0;
		this.tempV2.setZero();
		this.timerUpdate = 0;
		this.timerUpdateStart = 0;
		this.timerUpdateBegin = 0.2f;
		this.timerUpdateLive = 0.5f;
		this.timerUpdateEnd = 0.5f;
		this.isTransforming = false;
		this.isGoingBack = false;
		this.range = DEFAULT_RANGE;
		this.angleInit = 0;
		this.centerWorldPosition.setZero();
		this.color = 0;
		// The particle goes back to the pool it was obtained from. An index of -1 means none was
		// obtained. On the constructor's call, particle is still null.
		if (this.particle != null && this.particleIndex != -1) {
			// free again the allocated memory
			Assets.instance.gameAssets.assetGameParticles.poolParticles.get(particleIndex).free(particle);
		}
		this.particle = null;
		this.particleColor[0] = 1f;
		this.stopParticle = false;
		this.particleIndex = 0;
	}
	
	/**
	 * Render the particle.
	 * @param batch the batch to use for rendering.
	 * @param isPaused if the game is currently paused.
	 * @param deltaTime the time delta between frames.
	 */
	public void drawParticle(Batch batch, boolean isPaused, float deltaTime) {
		// particles are not used
		if (this.particleIndex == -1 || (isPaused && particle.isComplete() && stopParticle) ) return;

		// drawable
		particle.setPosition(centerWorldPosition.x, centerWorldPosition.y);
		particle.update(deltaTime);
		particle.draw(batch);
		
		// The effect loops by restarting once complete, unless stopParticle has been called.
		if (particle.isComplete() && !stopParticle) particle.reset();
	}
	
	/**
	 * Render the current element.
	 * @param batch the batch to use for rendering.
	 * @param worldPosition current world position.
	 * @param worldAngle current world angle.
	 * @param deltaTime current time delta.
	 * @param isPaused is the game currently paused.
	 */
	public void draw(Batch batch, Vector2 worldPosition, float worldAngle, float deltaTime, boolean isPaused) {
		
		// While paused, position and rotation keep their last values, but the sprite is still
		// drawn.
		if (!isPaused) {
			// local update
			if (isTransforming) {
				timerUpdate -= deltaTime;
				
				// reach last position update
				if (timerUpdate < 0) {
					// The step length is drawn between timerUpdateBegin and timerUpdateBegin +
					// timerUpdateLive. With the reset defaults of 0.2 and 0.5, that is 0.2 to 0.7
					// seconds.
					timerUpdateStart = randomNumGen.nextFloat() * timerUpdateLive + timerUpdateBegin;
					timerUpdate = timerUpdateStart;
					localVelocityTarget.set(0, randomNumGen.nextFloat() * range); // up vector
					// The random angle spans -π to π, so the next target can lie in any direction,
					// at a distance below range from the local origin.
					localVelocityTarget.rotateRad(randomNumGen.nextFloat() * MathUtils.PI2 - MathUtils.PI);
					// The velocity is set to cover the gap from the current position to the target
					// in one step. For example, with the current position at (0,0), a target 8
					// units away and a 0.5 s step, the speed is 16 units per second.
					localVelocityTarget.sub(localPositionCurr).scl(1.0f/timerUpdateStart);
					// This is an angular velocity in degrees per second, so the element turns
					// between -180 and 180 degrees over the step.
					localRotTarget = (randomNumGen.nextFloat() * 360.0f - 180.0f) / timerUpdateStart;
				}
			
				// interpolate velocity between the old one
				localVelocityCurr.x = Interpolation.fade.apply(
						localVelocityCurr.x, localVelocityTarget.x, 1.0f - (timerUpdate / timerUpdateStart));
				// The blend factor rises from 0 to 1 as timerUpdate counts down. Blending from the
				// current value each frame eases the velocity toward the target instead of
				// jumping.
				localVelocityCurr.y = Interpolation.fade.apply(
						localVelocityCurr.y, localVelocityTarget.y, 1.0f - (timerUpdate / timerUpdateStart));
				
				// only enabled when the game is not paused
				localPositionCurr.x += localVelocityCurr.x * deltaTime;
				localPositionCurr.y += localVelocityCurr.y * deltaTime;
				
				// local angle
				localRotCurr = Interpolation.fade.apply(localRotCurr, localRotTarget, 1.0f - (timerUpdate / timerUpdateStart));
				localAngleCurr += localRotCurr * deltaTime;
				// Java's % keeps the sign, so the angle stays within the open range -360 to 360.
				localAngleCurr %= 360.0f;
				
			} else if (isGoingBack) {
				timerUpdate -= deltaTime;
				
				// reach origin position update
				if (timerUpdate < 0) {
					isGoingBack = false;
				}
				
				// interpolate position towards the target
				localPositionCurr.set(
						Interpolation.fade.apply(localPositionCurr.x, localPositionTarget.x, 1.0f - (timerUpdate / timerUpdateStart)),
						Interpolation.bounce.apply(localPositionCurr.y, localPositionTarget.y, 1.0f - (timerUpdate / timerUpdateStart)));
				// rot
				localAngleCurr = Interpolation.fade.apply(localAngleCurr, localAngleTarget, 1.0f - (timerUpdate / timerUpdateStart));		
			} 
						
			// world update
			tempV2.set(0, 0);
			tempV2.set(localPositionCurr);			
			// A rotation of worldAngle - π/2 maps local +y onto the worldAngle direction, so local
			// "up" points outward from the parent.
			tempV2.rotateRad(worldAngle - MathUtils.HALF_PI);
			// Sprite positions are bottom-left corners, so subtracting the origin centres the
			// sprite on the computed point.
			tempV2.add(worldPosition.x - getOriginX(), worldPosition.y - getOriginY());
			setPosition(tempV2.x, tempV2.y);
			
			// particle world update
			centerWorldPosition.set(localPositionCurr);
			centerWorldPosition.rotateRad(worldAngle - MathUtils.HALF_PI);
			centerWorldPosition.add(worldPosition);
			
			// set sprite rotation looking outside
			setRotation(MathUtils.radDeg * worldAngle - 90.0f + localAngleCurr + angleInit);			
		}
		
		// draw sprite
		draw(batch);
	}
	
	/**
	 * Start animation.
	 * @param timerBegin the duration in seconds of the first movement step, also the minimum duration of the following ones.
	 * @param timerLive currently unused.
	 */
	public void startTransformation(float timerBegin, float timerLive) {
		isTransforming = true;
		isGoingBack = false;
		
		timerUpdateBegin = timerBegin;
		// The first movement step lasts exactly timerBegin.
		timerUpdateStart = timerUpdateBegin;
		timerUpdate = timerUpdateStart;
		
		localVelocityTarget.set(0, randomNumGen.nextFloat() * range); // up vector
		localVelocityTarget.rotateRad(randomNumGen.nextFloat() * MathUtils.PI2 - MathUtils.PI);
		localVelocityTarget.sub(localPositionCurr).scl(1.0f/timerUpdateStart);
	
		localRotTarget = (randomNumGen.nextFloat() * 360.0f - 180.0f) / timerUpdateStart;
	}
	
	/**
	 * Stop current animation.
	 * @param timerEnd the time in seconds needed to return back in the position where it started.
	 */
	public void stopTransformation(float timerEnd) {
		isTransforming = false;
		isGoingBack = true;
		
		timerUpdateEnd = timerEnd;
		timerUpdateStart = timerUpdateEnd;
		timerUpdate = timerUpdateStart;
		
		// Velocity is zeroed so that a later startTransformation eases in from rest.
		localVelocityCurr.set(0, 0);
		localPositionTarget.set(localPositionInit);
		
		localAngleTarget = 0;
	}
	
	/**
	 * Return if the current element is animating.
	 * @return true if it is animated and false otherwise.
	 */
	public boolean isTransforming() { return isTransforming; }
	
	/**
	 * Stops the current animating particle.
	 */
	public void stopParticle() {
		if (particleIndex == -1) return;
		this.stopParticle = true;
	    Array<ParticleEmitter> emitters = particle.getEmitters();
	    for (int i = 0, n = emitters.size; i < n; i++) {
		     ParticleEmitter emitter = emitters.get(i);
		     // With zero emission and continuous mode off, no new particles spawn and the live
		     // ones finish. The effect then completes and is no longer restarted.
		     emitter.getEmission().setLow(0);
		     emitter.getEmission().setHigh(0);
		     emitter.setContinuous(false);
	    }
	}

	
	@Override
	public void dispose() {
		if (particleIndex == -1) return;
		// free the memory if the particle is not null
		if (particle != null) particle.dispose();
	}

	/**
	 * Reload the current element.
	 */
	public void reload() {
		setRegion(Assets.instance.gameAssets.assetGameTransformers.atlasRegions.get(color).get(type));
		flip(flipX, flipY);
		
		if (particle != null) particle.dispose();
		if (particleIndex != -1) {
			particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(particleIndex).obtain();
			if (particleIndex == 0) { // tint the first emitter
				ParticleEmitter firstEmitter = particle.getEmitters().first();
				firstEmitter.getTint().setColors(particleColor);
			}
			particle.start();
		}
	}
	
	/**
	 * Set particle color.
	 * @param c the color to change
	 */
	public void setParticleColor(Color c) {
		if (particleIndex == 0) { // tint the first emitter
			ParticleEmitter firstEmitter = particle.getEmitters().first();
			firstEmitter.getTint().setColors(new float[] {c.r, c.g, c.b});
		}
	}
}
