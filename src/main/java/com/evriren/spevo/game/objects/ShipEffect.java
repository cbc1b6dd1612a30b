/*
 * Shows a pooled particle effect at a moving point for a set duration. init takes a particle from
 * the pool chosen by type, sizes its spawn area by radius and starts it. update, called each frame
 * with the current position, moves the particle and counts the duration down. When the duration
 * runs out, emission is turned off so the live particles finish, and hasToBeDestroyed becomes true
 * once the particle reports complete. reset returns the particle to the pool matching its type, so
 * type must still hold init's value when the object is freed.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.utils.Particle;

public class ShipEffect implements Disposable, Pool.Poolable {
    /**
     * Each type maps to one particle pool index, and init, reset and reload must use the same
     * mapping so a particle goes back to the pool it came from.
     */
    public static final int EFFECT_BONUS = 0;
    public static final int EFFECT_MALUS = 1;
    public static final int EFFECT_SPAWN = 2;
    public static final int EFFECT_BLACKHOLE = 3;
    private int type;
    private float duration;
    private float radius;
    private Particle particle;
    /**
     * Set once the effect should end; after that, a completed particle is no longer restarted.
     */
    private boolean stop;
    private boolean hasToBeDestroyed;

    public ShipEffect() {
        type = 0;
        duration = 0;
        radius = 0;
        particle = null;
        stop = false;
        hasToBeDestroyed = false;
    }

    public ShipEffect init(Vector2 worldPosition, int type, float duration, float radius) {
        this.type = type;
        this.radius = radius;
        switch (this.type) {
            case EFFECT_BONUS:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(8).obtain();
                break;
            case EFFECT_MALUS:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(9).obtain();
                break;
            case EFFECT_SPAWN:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(10).obtain();
                break;
            case EFFECT_BLACKHOLE:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(14).obtain();
                break;
            default:
                break;
        }
        // Only the first emitter's spawn width and height take the radius.
        particle.getEmitters().first().getSpawnWidth().setHigh(radius);
        particle.getEmitters().first().getSpawnHeight().setHigh(radius);
        particle.setPosition(worldPosition.x, worldPosition.y);
        particle.start();
        this.duration = duration;
        stop = false;
        hasToBeDestroyed = false;
        return this;
    }

    @Override
    public void reset() {
        // The particle is cleared and freed to the pool for the current type before type is
        // zeroed, so the order of these steps matters.
        particle.setPosition(0, 0);
        particle.reset();
        switch (type) {
            case EFFECT_BONUS:
                Assets.instance.gameAssets.assetGameParticles.poolParticles.get(8).free(particle);
                break;
            case EFFECT_MALUS:
                Assets.instance.gameAssets.assetGameParticles.poolParticles.get(9).free(particle);
                break;
            case EFFECT_SPAWN:
                Assets.instance.gameAssets.assetGameParticles.poolParticles.get(10).free(particle);
                break;
            case EFFECT_BLACKHOLE:
                Assets.instance.gameAssets.assetGameParticles.poolParticles.get(14).free(particle);
                break;
            default:
                break;
        }
        type = 0;
        duration = 0;
        radius = 0;
    }

    public void hide() {
        // Ends the effect early without changing emission; the object is flagged for destruction
        // when the particle next reports complete.
        stop = true;
    }

    public void draw(Batch batch) {
        particle.draw(batch);
    }

    public void update(float deltaTime, Vector2 worldPosition) {
        // Example: a duration of 2 with 0.5 s frames reaches 0 on the fourth update. Emission is
        // zeroed on every emitter only on that first expired update, since stop is true
        // afterwards.
        duration -= deltaTime;
        if (duration <= 0.0f) {
            if (!stop) {
                for (ParticleEmitter emitter : particle.getEmitters()) {
                    emitter.getEmission().setLow(0);
                    emitter.getEmission().setHigh(0);
                    emitter.setContinuous(false);
                }
            }
            stop = true;
        }
        // Before the end, a completed particle is restarted so the effect loops for its whole
        // duration; after the end, completion flags the object for destruction.
        if (particle.isComplete() && !stop) {
            particle.reset();
        } else if (particle.isComplete() && stop) {
            hasToBeDestroyed = true;
        }
        // The particle follows the given position every frame, including while it fades out.
        particle.setPosition(worldPosition.x, worldPosition.y);
        particle.update(deltaTime);
    }

    public boolean hasToBeDestroyed() {
        return hasToBeDestroyed;
    }

    @Override
    public void dispose() {
        particle.dispose();
    }

    public void reload() {
        // Disposes the current particle, obtains a fresh one for the same type and restarts it
        // with the same radius; its position is set by the next update.
        particle.dispose();
        switch (type) {
            case EFFECT_BONUS:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(8).obtain();
                break;
            case EFFECT_MALUS:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(9).obtain();
                break;
            case EFFECT_SPAWN:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(10).obtain();
                break;
            case EFFECT_BLACKHOLE:
                particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(14).obtain();
                break;
            default:
                break;
        }
        particle.getEmitters().first().getSpawnWidth().setHigh(radius);
        particle.getEmitters().first().getSpawnHeight().setHigh(radius);
        particle.start();
    }
}
