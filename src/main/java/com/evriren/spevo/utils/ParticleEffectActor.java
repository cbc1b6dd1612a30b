package com.evriren.spevo.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.ScaledNumericValue;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Scene2d actor that draws its own copy of a ParticleEffect. Width, animation, tint and emission
 * changes apply to the first emitter only, so that emitter must exist: libGDX Array.first() throws
 * on an empty array.
 */
public class ParticleEffectActor extends Actor {

	/**
	 * Preset colours with full alpha, ready to pass to setParticleColor.
	 */
	public final static Color GREEN = new Color(0.4117647f, 1f, 0.30588236f, 1f);
	public final static Color BLUE = new Color(0.043137256f, 0.27058825f, 1f, 1f);
	public final static Color GRAY = new Color(0.34509805f, 0.34509805f, 0.34509805f, 1f);
	public final static Color RED = new Color(1f, 0.13333334f, 0.13333334f, 1f);
	public final static Color YELLOW = new Color(1f, 0.9843137f, 0.13333334f, 1f);
	public final static Color CYAN = new Color(0.15686275f, 0.9411765f, 0.9882353f, 1f);
	public final static Color BLUE_LIGHT = new Color(0.15686275f, 0.5529412f, 0.9882353f, 1f);
	public final static Color ORANGE = new Color(0.9882353f, 0.6627451f, 0.08235294f, 1f);

	ParticleEffect particleEffect;
	Color batchColor;

	/**
	 * width is the full spawn width. Both animations scale it by a fraction from 0 to 1 that is
	 * derived from remaining/max duration.
	 */
	float width, widthAnimStartDuration, widthAnimStartDurationMax, widthAnimStopDuration,widthAnimStopDurationMax;
	/**
	 * Saved emission range of the first emitter, so start() can restore it after stopEmission()
	 * has zeroed it.
	 */
	ScaledNumericValue emissionBegin;
	/**
	 * Saved transparency scaling of the first emitter. Particles draw with their own colours, not
	 * the batch's, so the fade scales these values instead.
	 */
	float[] transparencyBegin;

	boolean widthAnimStart;
	boolean widthAnimStop;

	Vector2 position = new Vector2();

	float offset, heightOffset;

	public ParticleEffectActor(ParticleEffect particleEffect) {
		// The effect is copied so that changes here leave the caller's template untouched. width,
		// emissionBegin and transparencyBegin are read from the argument, which at this point
		// holds the same values as the copy.
		this.particleEffect = new ParticleEffect(particleEffect);
		width = particleEffect.getEmitters().first().getSpawnWidth().getLowMin();

		widthAnimStart = false;
		widthAnimStartDuration = 0;
		widthAnimStartDurationMax = 0;

		widthAnimStop = false;
		widthAnimStopDuration = 0;
		widthAnimStopDurationMax = 0;

		emissionBegin = new ScaledNumericValue();
		emissionBegin.setHigh(particleEffect.getEmitters().first().getEmission().getHighMin(), particleEffect.getEmitters().first().getEmission().getHighMax());
		emissionBegin.setLow(particleEffect.getEmitters().first().getEmission().getLowMin(), particleEffect.getEmitters().first().getEmission().getLowMax());
		transparencyBegin = particleEffect.getEmitters().first().getTransparency().getScaling().clone();

		offset = 0;
		heightOffset = 0;
	}

	public ParticleEffectActor(ParticleEffect particleEffect, Vector2 position) {
		this.particleEffect = new ParticleEffect(particleEffect);
		width = particleEffect.getEmitters().first().getSpawnWidth().getLowMin();
		// This starting position only lasts until the next act(), which recomputes it.
		this.position.set(position);

		widthAnimStart = false;
		widthAnimStartDuration = 0;
		widthAnimStartDurationMax = 0;

		widthAnimStop = false;
		widthAnimStopDuration = 0;
		widthAnimStopDurationMax = 0;


		emissionBegin = new ScaledNumericValue();
		emissionBegin.setHigh(particleEffect.getEmitters().first().getEmission().getHighMin(), particleEffect.getEmitters().first().getEmission().getHighMax());
		emissionBegin.setLow(particleEffect.getEmitters().first().getEmission().getLowMin(), particleEffect.getEmitters().first().getEmission().getLowMax());
		transparencyBegin = particleEffect.getEmitters().first().getTransparency().getScaling().clone();

		offset = 0;
		heightOffset = 0;
	}

	/**
	 * Grows the spawn width from 0 to width over duration, which must be above zero because the
	 * fraction divides by it. Example: width 100, duration 2, after 0.5 s the fraction is 1 -
	 * 1.5/2 = 0.25, so the spawn width is 25.
	 */
	public void startAnim(float duration) {
		widthAnimStart = true;
		widthAnimStartDuration = duration;
		widthAnimStartDurationMax = duration;

		// Here remaining equals max, so the width and alpha start at 0 and the first frame never
		// shows the full width.
		particleEffect.getEmitters().first().getSpawnWidth().setHigh(width * (1 - (widthAnimStartDuration/widthAnimStartDurationMax)));
		particleEffect.getEmitters().first().getSpawnWidth().setLow(width * (1 - (widthAnimStartDuration/widthAnimStartDurationMax)));
		setParticleAlpha(1 - (widthAnimStartDuration/widthAnimStartDurationMax));
	}

	/**
	 * Shrinks the spawn width from width to 0. This flag is never cleared, so the effect stays at
	 * width and alpha 0 after the countdown. If both flags are set, the start animation wins in
	 * draw and act.
	 */
	public void stopAnim(float duration) {
		widthAnimStop = true;
		widthAnimStopDuration = duration;
		widthAnimStopDurationMax = duration;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setHeightOffset(float height) {
		this.heightOffset = height;
	}

	/**
	 * The batch colour is saved and restored around the effect. The fade alpha goes to the
	 * particles, which draw with their own colours, and like the spawn width it shows from the
	 * next update on.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		batchColor = batch.getColor().cpy();

		if (widthAnimStart) {
			// Alpha follows the same fraction as the width, so the effect fades in while it
			// widens.
			setParticleAlpha(1 - (widthAnimStartDuration/widthAnimStartDurationMax));
			particleEffect.getEmitters().first().getSpawnWidth().setHigh(width * (1 - (widthAnimStartDuration/widthAnimStartDurationMax)));
			particleEffect.getEmitters().first().getSpawnWidth().setLow(width * (1 - (widthAnimStartDuration/widthAnimStartDurationMax)));


			// Cleared only once act() has clamped the remaining time to 0, so one frame is still
			// drawn at full width through this branch.
			if (widthAnimStartDuration == 0)
				widthAnimStart = false;

		} else if (widthAnimStop) {
			setParticleAlpha(widthAnimStopDuration/widthAnimStopDurationMax);
			particleEffect.getEmitters().first().getSpawnWidth().setHigh(width * (widthAnimStopDuration/widthAnimStopDurationMax));
			particleEffect.getEmitters().first().getSpawnWidth().setLow(width * (widthAnimStopDuration/widthAnimStopDurationMax));
		}

		particleEffect.draw(batch);
		batch.setColor(batchColor);
	}

	/**
	 * Position is computed before update() and the countdown after it, so each frame uses the
	 * previous remaining time.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		// Centres the spawn line inside the actor. Example: actor width 200, spawn width 100,
		// offset 0 gives x = 50. It is then converted to stage coordinates because the effect
		// draws without the actor's transform.
		position.set(getWidth()/2 - width/2 + offset, heightOffset);
		this.localToStageCoordinates(position);

		if (widthAnimStart) {
			// Shifts right by half the missing width so the narrower line stays centred. Example:
			// width 100, fraction 0.25 gives a shift of (100 - 25) * 0.5 = 37.5.
			particleEffect.setPosition(position.x + ((width - width * (1 - (widthAnimStartDuration/widthAnimStartDurationMax))) * 0.5f), position.y);
		} else if (widthAnimStop) {
			particleEffect.setPosition(position.x + ((width - width * (widthAnimStopDuration/widthAnimStopDurationMax)) * 0.5f), position.y);
		} else {
			particleEffect.setPosition(position.x, position.y);
		}

		particleEffect.update(delta);


		// Clamped at 0 so the fraction stays between 0 and 1.
		if (widthAnimStart)
			widthAnimStartDuration = Math.max(widthAnimStartDuration-delta, 0f);

		if (widthAnimStop)
			widthAnimStopDuration = Math.max(widthAnimStopDuration-delta, 0f);
	}

	/**
	 * Does not call super, so getWidth() keeps the actor's own width. Only the spawn width
	 * changes.
	 */
	@Override
	public void setWidth(float width) {
		this.width = width;
		particleEffect.getEmitters().first().getSpawnWidth().setLow(width);
		particleEffect.getEmitters().first().getSpawnWidth().setHigh(width);
	}

	/**
	 * Resumes continuous emission at the saved rates, undoing stopEmission().
	 */
	public void start() {
		particleEffect.start();
		particleEffect.getEmitters().first().setContinuous(true);
		particleEffect.getEmitters().first().getEmission().setHigh(emissionBegin.getHighMin(), emissionBegin.getHighMax());
		particleEffect.getEmitters().first().getEmission().setLow(emissionBegin.getLowMin(), emissionBegin.getLowMax());
	}

	public void allowCompletion() {
		particleEffect.allowCompletion();
	}

	/**
	 * Frees only the copied effect. The template passed to the constructor is left to its owner.
	 */
	public void dispose() {
		particleEffect.dispose();
	}

	/**
	 * The copy is built from this actor's current effect and last stage position. After
	 * stopEmission() it records an emission of 0 as its start rate, and during a fade the faded
	 * transparency as its own.
	 */
	public ParticleEffectActor cpy() {
		return new ParticleEffectActor(particleEffect, position);
	}

	/**
	 * Scales the saved transparency of the first emitter, which every update applies to its live
	 * particles: 1 gives the effect's own alpha, 0 hides it.
	 */
	private void setParticleAlpha(float alpha) {
		float[] scaling = particleEffect.getEmitters().first().getTransparency().getScaling();
		for (int i = 0; i < scaling.length; i++)
			scaling[i] = transparencyBegin[i] * alpha;
	}

	public void setParticleColor(Color c) {
		particleEffect.getEmitters().first().getTint().setColors(new float[] {c.r, c.g, c.b, c.a});
	}

	/**
	 * New particles stop while existing ones run out. start() brings emission back.
	 */
	public void stopEmission() {
		particleEffect.getEmitters().first().setContinuous(false);
		particleEffect.getEmitters().first().getEmission().setHigh(0);
		particleEffect.getEmitters().first().getEmission().setLow(0);
	}
}
