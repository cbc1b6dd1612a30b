/*
 * A poolable particle effect that copies a given effect and, on each reset from a pool, restores
 * its first emitter from the source's first emitter, then restarts. The constructor keeps the
 * source emitter itself as the template every reset reads. Reset restores the flags, emission, x
 * scale, duration low range, velocity, spawn size, tint and particle counts, then moves the effect
 * to the origin and starts it.
 */
package com.evriren.spevo.utils;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Pool;

public class Particle extends ParticleEffect implements Pool.Poolable {
    /**
     * The template is the source effect's own emitter, so later changes to the source also reach
     * every reset.
     */
    ParticleEmitter particleEmitter;


    public Particle(final ParticleEffect particleEffect) {
        super(particleEffect);
        this.particleEmitter = particleEffect.getEmitters().first();
    }

    @Override
    public void reset() {
        super.reset();
        // Only emitter 0 is restored here; any further emitters get only what super.reset does.
        getEmitters().get(0).setContinuous(particleEmitter.isContinuous());
        getEmitters().get(0).setAttached(particleEmitter.isAttached());
        getEmitters().get(0).setAdditive(particleEmitter.isAdditive());
        getEmitters().get(0).setAligned(particleEmitter.isAligned());

        getEmitters().get(0).getEmission().setLow(particleEmitter.getEmission().getLowMin(),particleEmitter.getEmission().getLowMax());
        getEmitters().get(0).getEmission().setHigh(particleEmitter.getEmission().getHighMin(),particleEmitter.getEmission().getHighMax());
        getEmitters().get(0).getXScale().setLow(particleEmitter.getXScale().getLowMin(),particleEmitter.getXScale().getLowMax());
        getEmitters().get(0).getXScale().setHigh(particleEmitter.getXScale().getHighMin(),particleEmitter.getXScale().getHighMax());
        // Duration copies only its low range; its high range is left as it was.
        getEmitters().get(0).getDuration().setLow(particleEmitter.getDuration().getLowMin(),particleEmitter.getDuration().getLowMax());
        getEmitters().get(0).getVelocity().setLow(particleEmitter.getVelocity().getLowMin(),particleEmitter.getVelocity().getLowMax());
        getEmitters().get(0).getVelocity().setHigh(particleEmitter.getVelocity().getHighMin(),particleEmitter.getVelocity().getHighMax());
        getEmitters().get(0).getSpawnWidth().setLow(particleEmitter.getSpawnWidth().getLowMin(),particleEmitter.getSpawnWidth().getLowMax());
        getEmitters().get(0).getSpawnWidth().setHigh(particleEmitter.getSpawnWidth().getHighMin(),particleEmitter.getSpawnWidth().getHighMax());
        getEmitters().get(0).getSpawnHeight().setLow(particleEmitter.getSpawnHeight().getLowMin(),particleEmitter.getSpawnHeight().getLowMax());
        getEmitters().get(0).getSpawnHeight().setHigh(particleEmitter.getSpawnHeight().getHighMin(),particleEmitter.getSpawnHeight().getHighMax());

        // Returns the position to (0, 0), so a reused effect does not start where it was last
        // placed.
        setPosition(0,0);

        getEmitters().get(0).getTint().setColors(particleEmitter.getTint().getColors());
        getEmitters().get(0).setMaxParticleCount(particleEmitter.getMaxParticleCount());
        getEmitters().get(0).setMinParticleCount(particleEmitter.getMinParticleCount());

        // start() begins emission again, after all settings above are restored.
        start();
    }
}
