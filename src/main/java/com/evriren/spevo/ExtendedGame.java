/*
 * Switches between screens of a libGDX game, either at once or with a fade. setScreen only arms a
 * switch. render then has both screens record their layers into the frame-buffer stacks held in
 * Assets, blends those layers, and on the last frame hides the old screen and gives input to the
 * new one. A SpriteBatch and the two stacks exist only while a switch runs, and transitionEnd or
 * dispose frees them. Pause and resume unload and reload the shared assets around the screens'
 * hard pause and resume.
 */
package com.evriren.spevo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameAssets;
import com.evriren.spevo.game.GameScreen;
import com.evriren.spevo.main.MainAssets;
import com.evriren.spevo.main.MainScreen;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.screens.FrameBufferStack;
import com.evriren.spevo.utils.PlatformResolver;

public abstract class ExtendedGame extends Game {

	/**
	 * TRANSITION_NO, like any zero duration, makes the switch happen on the next rendered frame
	 * with no blending.
	 */
	public static final int TRANSITION_NO = -1;
	public static final int TRANSITION_FADE = 0;

	public static final float TRANSITION_DURATION_DEFAULT = 1.0f;

	/**
	 * RECORD_CURRENT and RECORD_NEXT pick the outgoing or incoming stack in Assets; RECORD_NO or
	 * any other value makes each record call do nothing.
	 */
	public static final int RECORD_NO = -1;
	public static final int RECORD_CURRENT = 0;
	public static final int RECORD_NEXT = 1;

	/**
	 * Static so code with no game reference can reach platform services; each new game replaces
	 * it.
	 */
	private static PlatformResolver platformResolver = null;

	private AbstractGameScreen screenCurrent;
	private AbstractGameScreen screenNext;
	private SpriteBatch batch;
	private int transitionType;
	private float transitionDuration;
	private float progressTime;
	/**
	 * Set from setScreen until transitionEnd; while it is set, setScreen only saves preferences
	 * and ignores the new screen.
	 */
	private boolean isTransiting = false;

	static private void setPlatformResolver(PlatformResolver resolver) {
		platformResolver = resolver;
	}

	static public PlatformResolver getPlatformResolver() {
		return platformResolver;
	}

	public ExtendedGame(PlatformResolver resolver) {
		setPlatformResolver(resolver);
	}

	public boolean isTransiting() {
		return isTransiting;
	}

	public void setScreen(AbstractGameScreen screen) {
		Prefs.instance.save();
		setScreen(screen, TRANSITION_NO, 0.0f);
	}

	public static void recordBegin(int record) {
		switch (record) {
		case RECORD_CURRENT:
			Assets.instance.stackCurrent.FrameBufferBegin();
			break;
		case RECORD_NEXT:
			Assets.instance.stackNext.FrameBufferBegin();
			break;
		}
	}

	public static void recordEnd(int record) {
		switch (record) {
		case RECORD_CURRENT:
			Assets.instance.stackCurrent.FrameBufferEnd();
			break;
		case RECORD_NEXT:
			Assets.instance.stackNext.FrameBufferEnd();
			break;
		}
	}

	public static void recordAdd(int record, FrameBuffer fb) {
		switch (record) {
		case RECORD_CURRENT:
			Assets.instance.stackCurrent.add(fb);
			break;
		case RECORD_NEXT:
			Assets.instance.stackNext.add(fb);
			break;
		}
	}

	/**
	 * The new screen is shown now but becomes current only in render. Input is cut off until then,
	 * so neither screen gets events during the switch.
	 */
	public void setScreen(AbstractGameScreen screen, int type,
			float duration) {
		Prefs.instance.save();
		if (!isTransiting) {
			isTransiting = true;
			batch = new SpriteBatch();
			screenNext = screen;
			screenNext.show();

			Gdx.input.setInputProcessor(null);

			transitionType = type;
			transitionDuration = duration;

			progressTime = 0.0f;

			Assets.instance.stackCurrent = new FrameBufferStack();
			Assets.instance.stackNext = new FrameBufferStack();
			// An interstitial is asked for with 33% chance when ads are enabled, the target is not
			// a GameScreen, and more than 86,400,000 ms (one day) have passed since installDate.
			if (!Prefs.instance.disableAds && MathUtils.randomBoolean(0.33f)
					&& !(screen instanceof GameScreen)
					&& Prefs.instance.installDate + 3600 * 24 * 1000 < TimeUtils.millis()) {
				platformResolver.showInterstitial();
			}
		}
	}

	@Override
	public void render() {
		// Frame time is capped at 0.04 s. A 0.1 s frame advances the fade by only 0.04 s, so a 1 s
		// fade lasts at least 25 frames.
		float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), .04f);
		Assets.instance.time += deltaTime;

		if (Assets.isLoaded) {

			if (!isTransiting) {
				if (screenCurrent != null)
					screenCurrent.render(deltaTime);
			} else {
				if (transitionType == TRANSITION_NO || transitionDuration == 0) {
					transitionEnd();
					screenCurrent.render(deltaTime);
				} else {
					if (screenCurrent != null)
						screenCurrent.render(deltaTime, RECORD_CURRENT);
					screenNext.render(deltaTime, RECORD_NEXT);
					// Clamping makes progressTime equal transitionDuration exactly on the last
					// frame, which the equality test below relies on.
					progressTime = Math.min(progressTime + deltaTime,
							transitionDuration);

					switch (transitionType) {
					case TRANSITION_FADE:
						renderTransitionFade();
						break;
					}

					if (progressTime == transitionDuration)
						transitionEnd();
				}
			}
		}
	}

	/**
	 * The old screen is hidden before it is replaced, and input goes to the new screen only once
	 * the switch state is cleared.
	 */
	private void transitionEnd() {
		if (screenCurrent != null)
			screenCurrent.hide();
		screenCurrent = screenNext;
		screenNext = null;
		transitionType = TRANSITION_NO;
		transitionDuration = 0.0f;
		Assets.instance.stackCurrent.dispose();
		Assets.instance.stackNext.dispose();
		batch.dispose();
		isTransiting = false;
		Gdx.input.setInputProcessor(screenCurrent.getInputProcessor());
	}

	private void renderTransitionFade() {
		Texture textureCurrent, textureNext;
		// The eased curve gives alpha 0.5 at progress 0.5, but only about 0.10 at progress 0.25.
		float alpha = Interpolation.fade.apply(progressTime / transitionDuration);
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.enableBlending();
		batch.begin();

		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		// Outgoing layers are drawn opaque in stack order. They are flipped vertically because
		// frame-buffer textures are stored upside down relative to the batch.
		for (int i = 0; i < Assets.instance.stackCurrent.size(); i++) {
			textureCurrent = Assets.instance.stackCurrent.getFrameBufferTexture(i);
			batch.draw(textureCurrent, 0.0f, 0.0f, 0.0f, 0.0f,
					textureCurrent.getWidth(), textureCurrent.getHeight(), 1.0f,
					1.0f, 0.0f, 0, 0, textureCurrent.getWidth(),
					textureCurrent.getHeight(), false, true);
		}
		Assets.instance.stackCurrent.reset();
		
		// Incoming layers go on top at the eased alpha. When there was no earlier screen, the new
		// one fades in over black.
		batch.setColor(1.0f, 1.0f, 1.0f, alpha);
		for (int i = 0; i < Assets.instance.stackNext.size(); i++) {
			textureNext = Assets.instance.stackNext.getFrameBufferTexture(i);
			batch.draw(textureNext, 0.0f, 0.0f, 0.0f, 0.0f,
					textureNext.getWidth(), textureNext.getHeight(), 1.0f, 1.0f,
					0.0f, 0, 0, textureNext.getWidth(), textureNext.getHeight(),
					false, true);
		}
		Assets.instance.stackNext.reset();
		
		batch.end();
	}

	@Override
	public void resize(int width, int height) {
		if (screenCurrent != null)
			screenCurrent.resize(width, height);
		if (screenNext != null)
			screenNext.resize(width, height);
	}

	/**
	 * Screens pause before the assets are unloaded, and resume reloads the assets before the
	 * screens resume.
	 */
	@Override
	public void pause() {
		Prefs.instance.save();
		if (screenCurrent != null)
			screenCurrent.hardPause();
		if (screenNext != null)
			screenNext.hardPause();
		Assets.instance.disposeCommon();
		Assets.instance.unload();
	}

	@Override
	public void resume() {
		Prefs.instance.load();
		Assets.instance.load();
		Assets.instance.initCommon();
		if (screenCurrent != null)
			screenCurrent.hardResume();
		if (screenNext != null)
			screenNext.hardResume();
	}

	@Override
	public void dispose() {
		// The game or main asset group is freed only when a screen of that kind is current or
		// incoming and the group reports loaded.
		if ((screenCurrent instanceof GameScreen || screenNext instanceof GameScreen) && GameAssets.isLoaded)
			Assets.instance.disposeGame();
		if ((screenCurrent instanceof MainScreen || screenNext instanceof MainScreen) && MainAssets.isLoaded) {
			Assets.instance.disposeMain();
		}
		if (screenCurrent != null) {
			screenCurrent.dispose();
			screenCurrent = null;
		}
		if (screenNext != null) {
			screenNext.dispose();
			screenNext = null;
		}
		if (isTransiting) {
			Assets.instance.stackCurrent.dispose();
			Assets.instance.stackNext.dispose();
			batch.dispose();
		}
		isTransiting = false;
		super.dispose();
	}
}
