/*
 * Shows a row of collected special icons, each flying in along a curve, sitting in a slot, then
 * shrinking and fading out when its lifetime ends. SpecialsBar owns a list of SpecialItem objects.
 * Each frame, its draw removes finished items, re-slots the rest, steers money items toward the
 * controller's money icon and then draws every item. Each item runs a three-state machine (arrive,
 * live, disappear) driven by the frame delta, and carries a pooled particle effect that is freed
 * back to its pool on removal.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.game.GameWorldController;
import com.evriren.spevo.utils.Particle;

public class SpecialsBar {
	private GameWorldController gameWorldController;
	
    /**
     * A single icon with its own timers and positions; targetPosition eases toward
     * targetTargetPosition every frame, so a slot change glides rather than jumps.
     */
    private class SpecialItem {
    	private Sprite					sprite;
    	private float					lifeTime;
    	private int						state;
    	private boolean					hasToBeRemoved;
    	private int						iconIndex;
    	private float					arriveTimer;
    	private float					disappearTimer;
    	private Vector2					targetTargetPosition;
    	private Vector2					targetPosition;
    	private Vector2					initPosition;
    	private Vector2					bezier1Position;
    	private Vector2					bezier2Position;
    	private float					initAlpha;
    	private float					targetAlpha;
    	private float					initSize;
    	private float					targetSize;
    	private boolean					particleMalus;
    	private Particle				particle;
    	
    	public static final int STATE_ARRIVE = 0;
    	public static final int STATE_LIVE = 1;
    	public static final int STATE_DISAPPEAR = 2;
    	
    	private static final float ARRIVE_TIMER = 1;
    	private static final float DISAPPEAR_TIMER = 1;
    	
    	/**
    	 * The passed sprite supplies the start centre, size and alpha; its region is then replaced
    	 * by the atlas region for iconIndex, and a particle effect comes from pool 9 for a malus
    	 * or pool 8 otherwise.
    	 */
    	public SpecialItem(Sprite sprite, int iconIndex, boolean particleMalus, float lifeTime, Vector2 targetPosition) {
    		this.sprite = sprite;
    		this.lifeTime = lifeTime;
    		this.state = STATE_ARRIVE;
    		this.hasToBeRemoved = false;
    		this.iconIndex = iconIndex;
    		this.arriveTimer = ARRIVE_TIMER;
    		this.disappearTimer = DISAPPEAR_TIMER;
    		this.targetTargetPosition = new Vector2(targetPosition);
    		this.targetPosition = new Vector2(targetPosition);
    		this.initPosition = new Vector2(sprite.getX() + sprite.getWidth()/2, sprite.getY() + sprite.getHeight()/2);
    		// icon 12 is the money icon: its curve bends upwards instead of downwards
    		if (iconIndex != 12) {
    			// The second control point sits at y = -1.2 under the target, so the path dips low
    			// before reaching the slot; money uses +1.2 instead.
    			this.bezier1Position = new Vector2((this.targetPosition.x+this.initPosition.x)/2,0);
    			this.bezier2Position = new Vector2(this.targetPosition.x,-1.2f);
        	} else {
        		this.bezier1Position = new Vector2((this.targetPosition.x+this.initPosition.x)/2,0);
    			this.bezier2Position = new Vector2(this.targetPosition.x,1.2f);
        	}
    		this.initAlpha = sprite.getColor().a;
    		this.targetAlpha = 1;
    		this.initSize = sprite.getWidth();
    		if (iconIndex != 12) {
    			this.targetSize = 0.2925f;
    		} else {
    			this.targetSize = 0.2925f;
    		}
    		
    		this.particleMalus = particleMalus;
    		this.particle = null;
    		
    		this.sprite.setRegion(Assets.instance.gameAssets.assetGameSpecials.atlasRegions.get(iconIndex));
    		if (particleMalus) {
    			this.particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(9).obtain();
    		} else {
    			this.particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(8).obtain();
    		}
    		// The spawn area spans half the sprite's size, and the emitter is detached so later
    		// moves of the effect do not drag already emitted particles along.
    		particle.getEmitters().first().getSpawnWidth().setHigh(sprite.getWidth()/2);
    		particle.getEmitters().first().getSpawnHeight().setHigh(sprite.getHeight()/2);
    		particle.getEmitters().first().setAttached(false);
    		particle.setPosition(sprite.getX() + sprite.getWidth()/2, sprite.getY() + sprite.getHeight()/2);
    	}

		/**
		 * Advances the item by deltaTime and draws it; lifeTime keeps counting down during arrival
		 * but is only checked in the live state.
		 */
		public void draw(SpriteBatch sb, float deltaTime) {
			
			lifeTime = Math.max(lifeTime - deltaTime, 0);
			// Covers 3*deltaTime of the remaining gap per frame, e.g. 5% at 60 frames per second.
			targetPosition.lerp(targetTargetPosition, 3 * deltaTime);
			
			switch(state) {
			case STATE_ARRIVE:{
				arriveTimer = Math.max(arriveTimer - deltaTime, 0);
				// The progress ratio runs from 0 to 1 over one second; exp10 keeps the icon near
				// its start early and rushes it in at the end. At ratio 0 the curve below gives
				// initPosition and at 1 targetPosition, minus half the size to get the lower-left
				// corner.
				float arriveRatioPos = Interpolation.exp10.apply(1-arriveTimer/ARRIVE_TIMER);
				
				sprite.setAlpha(Interpolation.fade.apply(initAlpha,targetAlpha, 1 - arriveTimer/ARRIVE_TIMER));
				// Width and height receive the same value, so the icon ends up square at
				// targetSize.
				sprite.setSize(Interpolation.swing.apply(initSize,targetSize, 1 - arriveTimer/ARRIVE_TIMER), Interpolation.swing.apply(initSize,targetSize, 1 - arriveTimer/ARRIVE_TIMER));
				// cubic bezier curve from the initial position to the target
				sprite.setPosition(initPosition.x * (1-arriveRatioPos) * (1-arriveRatioPos) * (1-arriveRatioPos)
								+ bezier1Position.x * 3 * (1-arriveRatioPos) * (1-arriveRatioPos) * arriveRatioPos
								+ bezier2Position.x * 3 * (1-arriveRatioPos) * arriveRatioPos * arriveRatioPos
								+ targetPosition.x * arriveRatioPos * arriveRatioPos * arriveRatioPos
								- sprite.getWidth()/2,
								initPosition.y * (1-arriveRatioPos) * (1-arriveRatioPos) * (1-arriveRatioPos)
								+ bezier1Position.y * 3 * (1-arriveRatioPos) * (1-arriveRatioPos) * arriveRatioPos
								+ bezier2Position.y * 3 * (1-arriveRatioPos) * arriveRatioPos * arriveRatioPos
								+ targetPosition.y * arriveRatioPos * arriveRatioPos * arriveRatioPos
								- sprite.getHeight()/2);
				
				// Copying the targets into the init fields makes the end of arrival the starting
				// point for the disappear interpolation.
				if (arriveTimer <= 0) {
					this.initAlpha = this.targetAlpha;
					this.initPosition.set(this.targetPosition);
					this.initSize = this.targetSize;
					state = STATE_LIVE;
				}
				
			}break;
			case STATE_LIVE:{
				// While live, the icon stays centred on its easing target and so follows any slot
				// change.
				sprite.setPosition(targetPosition.x - sprite.getWidth()/2,targetPosition.y - sprite.getHeight()/2);
				if (lifeTime <= 0) {
					//start disappearing
					targetAlpha = 0;
					// Half the current width, e.g. 0.2925 shrinks toward 0.14625 while alpha fades
					// to 0.
					targetSize = 0.5f * sprite.getWidth();
					state = STATE_DISAPPEAR;
					
					//stop particle
		    		for (ParticleEmitter emitter : particle.getEmitters()) {
		    			emitter.getEmission().setLow(0);
		    			emitter.getEmission().setHigh(0);
		    			emitter.setContinuous(false);
		    		}
				}
			}break;
			case STATE_DISAPPEAR:{
				// Same one-second ratio scheme as arrival, starting from the values saved when
				// arrival ended.
				disappearTimer = Math.max(disappearTimer - deltaTime, 0);
				sprite.setPosition(targetPosition.x - sprite.getWidth()/2,targetPosition.y - sprite.getHeight()/2);
				sprite.setSize(Interpolation.swing.apply(initSize,targetSize, 1 - disappearTimer/DISAPPEAR_TIMER), Interpolation.swing.apply(initSize,targetSize, 1 - disappearTimer/DISAPPEAR_TIMER));
				sprite.setAlpha(Interpolation.fade.apply(initAlpha,targetAlpha, 1 - disappearTimer/DISAPPEAR_TIMER));
				
				if (disappearTimer <= 0) {
					// SpecialsBar.draw reads this flag on the next frame, frees the particle and
					// removes the item.
					hasToBeRemoved = true;
				}
			}break;
			}
			
			// The particle is drawn before the sprite so the icon stays on top; on its final frame
			// a finished item draws nothing.
			if (!hasToBeRemoved) {
				particle.setPosition(sprite.getX() + sprite.getWidth()/2, sprite.getY() + sprite.getHeight()/2);
				particle.draw(sb, deltaTime);
				sprite.draw(sb);
			}
		}
		
		/**
		 * Only sets the easing goal; the visible position follows over the next frames.
		 */
		public void updateTarget(float targetX, float targetY) {
			targetTargetPosition.set(targetX, targetY);
		}
		
		public boolean hasToBeRemoved() {
			return hasToBeRemoved;
		}
		
		/**
		 * Returns the particle to the same pool it came from, chosen again by particleMalus.
		 */
		public void clear() {
			if (particleMalus) {
				Assets.instance.gameAssets.assetGameParticles.poolParticles.get(9).free(particle);
			} else {
				Assets.instance.gameAssets.assetGameParticles.poolParticles.get(8).free(particle);
			}
		}
		
		/**
		 * Disposes the particle effect directly instead of returning it to a pool.
		 */
		public void dispose() {
			particle.dispose();
		}
		
		/**
		 * Re-fetches the atlas region and obtains a fresh particle from the matching pool,
		 * reapplying the spawn settings and position.
		 */
		public void reload() {
			sprite.setRegion(Assets.instance.gameAssets.assetGameSpecials.atlasRegions.get(iconIndex));
			if (particleMalus) {
    			particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(9).obtain();
    		} else {
    			particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(8).obtain();
    		}
    		particle.getEmitters().first().getSpawnWidth().setHigh(sprite.getWidth()/2);
    		particle.getEmitters().first().getSpawnHeight().setHigh(sprite.getHeight()/2);
    		particle.getEmitters().first().setAttached(false);
    		particle.setPosition(sprite.getX() + sprite.getWidth()/2, sprite.getY() + sprite.getHeight()/2);
		}
    }
    
    private Array<SpecialItem> specials;
    
    /**
     * Slot i is centred at (X0 + i*XTAB, Y0), so slot 2 sits at x = -3.2 + 1.3 = -1.9.
     */
    public static final float X0 = -3.2f;
	public static final float Y0 = 2.1750002f;
	public static final float XTAB = 0.65f;
	
	public SpecialsBar(GameWorldController gameWorldController) {
		this.gameWorldController = gameWorldController;
		specials = new Array<SpecialItem>();
	}

	/**
	 * Called once per frame: it removes, re-slots, retargets and draws, in that order.
	 */
	public void draw(SpriteBatch sb, float deltaTime) {
		//check elements to remove
		boolean needUpdate = false;
        // Walking backwards lets removeIndex run without skipping the element that shifts into the
        // freed index.
        for (int i = specials.size-1; i >= 0; --i) {
        	if (specials.get(i).hasToBeRemoved()) {
        		specials.get(i).clear();
        		specials.removeIndex(i);
        		needUpdate = true;
        	}
        }
        //if update necessary, update position target
        if (needUpdate) {
        	// Slots follow list index, which counts money items too, so a money item's index stays
        	// empty in the row.
        	for (int i=0; i<specials.size;i++){
        		if (specials.get(i).iconIndex != 12) {
        			specials.get(i).updateTarget(X0 + i*XTAB, Y0);
        		}
            }
		}
        
        // money icons follow the money counter
        for (SpecialItem item : specials) {
			if (item.iconIndex == 12) {
				// The goal moves only when the money icon's centre lies at least 0.05 both right
				// of and above the current goal; any other shift leaves it unchanged.
				if ((gameWorldController.moneyIcon.getX()
						+gameWorldController.moneyIcon.getWidth()/2-item.targetTargetPosition.x) >= 0.05f
						&& (gameWorldController.moneyIcon.getY()
								+gameWorldController.moneyIcon.getHeight()/2 - item.targetTargetPosition.y) >= 0.05f) {
					item.updateTarget(gameWorldController.moneyIcon.getX()+gameWorldController.moneyIcon.getWidth()/2,
						gameWorldController.moneyIcon.getY()+gameWorldController.moneyIcon.getHeight()/2);
				}
			}
		}
        
        
        for (int i=0; i<specials.size;i++){
        	specials.get(i).draw(sb, deltaTime);
        }
	}
	
	public void addSpecial(Sprite sprite, int iconIndex, boolean particleMalus, float lifeTime) {
		// The sprite is copied so each item moves and recolours its own; the new slot is the
		// current list size, the next index.
		specials.add(new SpecialItem(new Sprite(sprite), iconIndex, particleMalus, lifeTime, new Vector2(X0 + specials.size*XTAB, Y0)));
	}
	
	public void addSpecialMoney(Sprite sprite) {
		// Money items use icon 12, a one-second lifetime and the money icon's centre as their
		// target, so they land there and fade.
		specials.add(new SpecialItem(new Sprite(sprite), 12, false, 1,
				new Vector2(gameWorldController.moneyIcon.getX()+gameWorldController.moneyIcon.getWidth()/2,
						gameWorldController.moneyIcon.getY()+gameWorldController.moneyIcon.getHeight()/2)));
	}

	/**
	 * Disposes every item's particle and empties the list; the particles are not returned to the
	 * pools.
	 */
	public void dispose() {
		for (SpecialItem item : specials) {
			item.dispose();
		}
		specials.clear();
	}
	
	/**
	 * Only items still in the list are reloaded; none are added or removed.
	 */
	public void reload() {
		for (SpecialItem item : specials) {
			item.reload();
		}
	}
    
    
}
