/*
 * Models a background cloud sprite that spins with a randomly changing angular acceleration and
 * scrolls against the spaceship's position. It wraps around a region slightly larger than the
 * view. The constructor picks a random size, scroll ratios, position and spin timer. draw advances
 * this state only when the game is not paused, but it always renders.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.evriren.spevo.assets.Assets;

public class GameBackgroundCloud implements Disposable {
	/**
	 * Bounds both the random angular acceleration and the angular velocity, in degrees, since
	 * Sprite rotation uses degrees.
	 */
	private static final float ROT_ACC_MAX = 2.0f;
	private static final float TIMER_UPDATE_ROTATION = 1.0f;
	private static final float MIN_CLOUD_VELOCITY = 0.05f;
	private static final float MAX_CLOUD_VELOCITY = 0.5f;

	private Sprite sprite = new Sprite();
	private int type;
	
	/**
	 * Per-axis factor between 0.05 and 0.5 that turns the ship's position into a scroll speed.
	 */
	private Vector2 velocityRatio;
	
	private float timerUpdateRotation;
	private float rotAccel;
	private float rotVel;
	
	public GameBackgroundCloud(int world, int type) {
		super();
		this.type = type;
		
		sprite.setRegion(Assets.instance.gameAssets.assetGameClouds.atlasRegions.get(type));
		
		velocityRatio =  new Vector2(MathUtils.random(MIN_CLOUD_VELOCITY, MAX_CLOUD_VELOCITY),MathUtils.random(MIN_CLOUD_VELOCITY, MAX_CLOUD_VELOCITY));
		
		// Keeps the region's aspect ratio; a width of 6 on a 2:1 region gives a height of 3.
		float ratio = sprite.getRegionWidth()/(float)sprite.getRegionHeight();
		float width = MathUtils.random(4.0f, 8.0f);
		
		sprite.setSize(width, width/ratio);
		sprite.setOriginCenter();
		// The centre is random within the wrap range, which extends half the sprite size plus 4
		// horizontally and plus 2.4 vertically on each side of the origin.
		float worldXCenter = MathUtils.random(-(sprite.getWidth()/2.0f+4.0f), sprite.getWidth()/2.0f+4.0f);
		float worldYCenter = MathUtils.random(-(sprite.getHeight()/2.0f+2.4f), sprite.getHeight()/2.0f+2.4f);
		sprite.setPosition(worldXCenter - sprite.getOriginX(), worldYCenter - sprite.getOriginY());
		// Seconds until the next acceleration change, between 1 and 3.
		timerUpdateRotation = MathUtils.random(TIMER_UPDATE_ROTATION, 3.0f*TIMER_UPDATE_ROTATION);
		rotAccel = MathUtils.random(-ROT_ACC_MAX, ROT_ACC_MAX);
		rotVel = 0;
	}
	
	public void draw(Batch batch, float deltaTime, boolean isPaused, Vector2 spaceshipPosition) {
		if (!isPaused) {
			timerUpdateRotation -= deltaTime;
			if (timerUpdateRotation <= 0) {
				timerUpdateRotation = MathUtils.random(TIMER_UPDATE_ROTATION, 3.0f*TIMER_UPDATE_ROTATION);
				rotAccel = MathUtils.random(-ROT_ACC_MAX, ROT_ACC_MAX);
			}
			rotVel += rotAccel * deltaTime;
			// Caps the spin speed at 2 degrees per second in either direction.
			rotVel = Math.max(Math.min(rotVel,ROT_ACC_MAX), -ROT_ACC_MAX);
			sprite.setRotation(sprite.getRotation() + rotVel * deltaTime + rotAccel*deltaTime*deltaTime);
			
			// Scroll speed scales with the ship's distance from the origin, not with its velocity.
			// For example, a ship at x = 2 with a ratio of 0.25 moves the cloud left 0.5 units per
			// second.
			float newX = sprite.getX() - spaceshipPosition.x*velocityRatio.x * deltaTime;
			float newY = sprite.getY() - spaceshipPosition.y*velocityRatio.y * deltaTime;
			
			// Because the origin is the sprite centre, origin plus position is the centre. When
			// that centre crosses one edge of the range, it jumps by the full range width (8 plus
			// the sprite width) to the opposite side; vertically the jump is 4.8 plus the height.
			if (sprite.getOriginX() + newX < -(sprite.getWidth()/2.0f + 4.0f)) {
				newX += 8.0f + sprite.getWidth();
			}
			if (sprite.getOriginX() + newX > sprite.getWidth()/2.0f + 4.0f) {
				newX -= 8.0f + sprite.getWidth();
			}
			
			if (sprite.getOriginY() + newY < -(sprite.getHeight()/2.0f + 2.4f)) {
				newY += sprite.getHeight() + 4.8f;
			}
			if (sprite.getOriginY() + newY > sprite.getHeight()/2.0f + 2.4f) {
				newY -= sprite.getHeight() + 4.8f;
			}
			
			
			sprite.setPosition(newX, newY);
		}
		
		
		
		sprite.draw(batch);		

	}

	@Override
	public void dispose() {
	}
	
	public void reload() {
		sprite.setRegion(Assets.instance.gameAssets.assetGameClouds.atlasRegions.get(type));
	}
	
}
