/*
 * Draws a loading screen: a background sprite that pulses and sways, a progress strip drawn as a
 * textured grid mesh through the shader held in Assets, and a localized "Loading" label with a
 * percentage under it. Callers pass the load fraction to setProgress and clear the transit flag
 * with setIsTransiting(false). render eases the shown value toward it. Once progress reaches 1
 * with no transit pending, render waits TIMER_END seconds, fades everything over TIMER_DISAPPEAR
 * seconds, then clears showing. show resets the state that init sets, and dispose frees the batch
 * and mesh.
 */
package com.evriren.spevo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.utils.LanguagesManager;

public class LoadingScreen extends AbstractGameScreen {
	private static final String TAG = LoadingScreen.class.getName();
	
	/**
	 * Grid of 100 by 50 vertices (5000 in all). The largest vertex index, 4999, and the index
	 * count, 29106, both fit in the short index buffer.
	 */
	private static final int VERTICES_WIDTH_NUM = 100;
	private static final int VERTICES_HEIGHT_NUM = 50;
	/**
	 * Seconds to hold the screen after loading completes; TIMER_DISAPPEAR is the length of the
	 * fade-out that follows.
	 */
	private static final float TIMER_END = 0.5f;
	private static final float TIMER_DISAPPEAR = 0.75f;

	private SpriteBatch batch;
	public OrthographicCamera cameraUi;
	private Sprite spriteBackground;
	private Mesh meshProgress;
	private float timerEnd;
	private float timerDisappear;
	private boolean showing;
	private boolean isLoaded;
	private boolean isDisappearing;
	private float progress;
	/**
	 * Eased copy of progress that the shader receives as u_progress, so the bar moves smoothly
	 * even when progress jumps.
	 */
	private float progressLerp;
	private boolean isTransiting;
	private float alpha;
	private GlyphLayout glyphLayoutLoading;
	private GlyphLayout glyphLayoutProgress;
	/**
	 * Rotation in degrees added to the background on each frame, steered in render.
	 */
	private float rotateBackground;
	
	public LoadingScreen(ExtendedGame game) {
		super(game);
		init();
	}
	
	public void init() {
		showing = false;
		isTransiting = true;
		isLoaded = false;
		isDisappearing = false;
		progress = 0.0f;
		progressLerp = 0.0f;
		alpha = 1.0f;
		timerEnd = TIMER_END;
		timerDisappear = TIMER_DISAPPEAR;
		
		batch = new SpriteBatch();
		
		// An 800x480 view centred on the origin, so x runs from -400 to 400 and y from -240 to
		// 240.
		cameraUi = new OrthographicCamera(800.0f, 480.0f);
		cameraUi.update();
		
		spriteBackground = new Sprite(Assets.instance.commonAssets.assetsLoading.atlasRegionBackground);
		spriteBackground.setSize(880.0f, 528.0f);
		spriteBackground.setPosition(-spriteBackground.getWidth()/2.0f, -spriteBackground.getHeight()/2.0f);
		spriteBackground.setOrigin(spriteBackground.getWidth()/2.0f, spriteBackground.getHeight()/2.0f);
		spriteBackground.rotate(MathUtils.random(-10.0f, 10.0f));
		
		glyphLayoutLoading = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig, "~ " + LanguagesManager.getInstance().getString("Loading") + " ~");
		// Starts as "0"; render replaces this text on every frame with the percentage and a "%"
		// sign.
		glyphLayoutProgress = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig, String.valueOf((int) (progressLerp * 100.0f)));
		
		//MESH
		{
			// Each of the 99x49 cells needs two triangles of three indices.
			short indsMesh[] = new short[(VERTICES_WIDTH_NUM - 1) * (VERTICES_HEIGHT_NUM - 1) * 6];
			
			// Four floats per vertex, in the order x, y, u, v.
			float verts[] = new float[VERTICES_WIDTH_NUM * VERTICES_HEIGHT_NUM * 4];
			
			int idx = 0;
			float uMin = 0.0f;
			float vMin = 0.0f;
			// The strip spans the full width and the band from y=-120 down to y=-240. Because yMax
			// is below yMin, dy is negative (-120/49, about -2.45), while dx is 800/99, about
			// 8.08.
			float xMin = -400.0f;
			float yMin = -120.0f;
			float uMax = 1.0f;
			float vMax = 1.0f;
			float xMax = 400.0f;
			float yMax = -240.0f;
			
			float dx = (xMax - xMin) / (VERTICES_WIDTH_NUM - 1.0f);
			float dy = (yMax - yMin) / (VERTICES_HEIGHT_NUM - 1.0f);
			float du = (uMax - uMin) / (VERTICES_WIDTH_NUM - 1.0f);
			float dv = (vMax - vMin) / (VERTICES_HEIGHT_NUM - 1.0f);
			// Vertices are stored column by column, so vertex (i, j) sits at index i*50+j; vertex
			// (1, 0) is index 50.
			for (int i = 0; i < VERTICES_WIDTH_NUM; ++i) {
				for (int j = 0; j < VERTICES_HEIGHT_NUM; ++j) {
					verts[idx++] = i * dx + xMin;
					verts[idx++] = j * dy + yMin;
					verts[idx++] = i * du + uMin;
					verts[idx++] = j * dv + vMin;
				}
			}
			
			idx = 0;
			for (int i = 0; i < VERTICES_WIDTH_NUM - 1; ++i) {
				for (int j = 0; j < VERTICES_HEIGHT_NUM - 1; ++j) {
					// Cell (i, j) is split along one diagonal. Cell (0, 0) gives the triangles 1,
					// 0, 50 and 1, 50, 51.
					indsMesh[idx++] = (short) (i * VERTICES_HEIGHT_NUM + (j + 1));
					indsMesh[idx++] = (short) (i * VERTICES_HEIGHT_NUM + j);
					indsMesh[idx++] = (short) ((i + 1) * VERTICES_HEIGHT_NUM + j);
					
					indsMesh[idx++] = (short) (i * VERTICES_HEIGHT_NUM + (j + 1));
					indsMesh[idx++] = (short) ((i + 1) * VERTICES_HEIGHT_NUM + j);
					indsMesh[idx++] = (short) ((i + 1) * VERTICES_HEIGHT_NUM + (j + 1));
				}
			}
			// The attribute names must match the ones that shaderProgress declares.
			meshProgress = new Mesh(true, verts.length, indsMesh.length,
					new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
					new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
			meshProgress.setVertices(verts);
			meshProgress.setIndices(indsMesh);
		}
	}

	public boolean isShowing() {
		return showing;
	}
	
	public boolean isDisappearing() {
		return showing && isDisappearing;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
	
	public void setIsTransiting(boolean isTransiting) {
		this.isTransiting = isTransiting;
	}

	@Override
	public void render(float deltaTime, int record) {
		// Closes a 2*deltaTime share of the gap on each frame. At 60 fps that is about 3.3% per
		// frame.
		progressLerp = MathUtils.lerp(progressLerp, progress, 2.0f*deltaTime);
		// isLoaded latches, so the fade starts only after loading is done and no transit is
		// pending, and it does not restart.
		if (progress >= 1.0f && !isLoaded && !isTransiting) {
			Gdx.app.debug(TAG, "Loaded !");
			isLoaded = true;
		}
		if (isLoaded) {
			timerEnd -= deltaTime;
			if (timerEnd <= 0.0f) {
				isDisappearing = true;
			}
		}

		// Reset on every frame, so alpha is below 1 only during the fade.
		alpha = 1.0f;
		if (isLoaded && isDisappearing) {
			timerDisappear -= deltaTime;
			// Half-way through the fade, timerDisappear is 0.375, the ratio is 0.5, fade(0.5) is
			// 0.5, and alpha is 0.5.
			alpha = 1.0f - Interpolation.fade.apply(1.0f - timerDisappear / TIMER_DISAPPEAR);
			if (timerDisappear <= 0.0f) {
				showing = false;
			}
		}
		
		glyphLayoutLoading.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig, "~ " + LanguagesManager.getInstance().getString("Loading") + " ~", new Color(1.0f, 1.0f, 1.0f, alpha), 0.0f, Align.center, false);
		// The text uses the raw progress, not progressLerp, so the number can run ahead of the
		// bar.
		glyphLayoutProgress.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig, String.valueOf((int) (progress * 100.0f)) + " %", new Color(1.0f, 1.0f, 1.0f, alpha), 0.0f, Align.center, false);
		
		// DRAW
		ExtendedGame.recordBegin(record);
		
		batch.setProjectionMatrix(cameraUi.combined);
		batch.begin();
		spriteBackground.setAlpha(alpha);
		// The width swings between 1080 and 1320 at an angular rate of 6π, and the height between
		// 648 and 792 at 4π. Position and origin are then recomputed so the sprite stays centred
		// and rotates about its middle.
		spriteBackground.setSize(1200.0f + 120.00001f * MathUtils.sin(18.849556f * Assets.instance.time), 720.0f + 72.0f * MathUtils.sin(12.566371f * Assets.instance.time));
		spriteBackground.setPosition(-spriteBackground.getWidth()/2.0f, -spriteBackground.getHeight()/2.0f);
		spriteBackground.setOrigin(spriteBackground.getWidth()/2.0f, spriteBackground.getHeight()/2.0f);
		// Past ±10 degrees, the increment is pulled toward the opposite direction so the sway
		// turns back.
		if (spriteBackground.getRotation() >= 10) {
			rotateBackground = MathUtils.lerp(rotateBackground, (-11.0f - spriteBackground.getRotation()) * deltaTime, deltaTime);
		} else if (spriteBackground.getRotation() <= -10) {
			rotateBackground = MathUtils.lerp(rotateBackground, (11.0f - spriteBackground.getRotation()) * deltaTime, deltaTime);
		}
		// The sign of the current increment picks the target of -11 or 11. A random gain of 0.5 to
		// 2 makes each swing uneven.
		if (rotateBackground < 0.0f) {
			rotateBackground = MathUtils.lerp(rotateBackground, MathUtils.random(0.5f, 2.0f) * deltaTime * (-11.0f - spriteBackground.getRotation()), deltaTime * 2.0f);
		} else {
			rotateBackground = MathUtils.lerp(rotateBackground, MathUtils.random(0.5f, 2.0f) * deltaTime * (11.0f - spriteBackground.getRotation()), deltaTime * 2.0f);
		}
		spriteBackground.rotate(rotateBackground);
		spriteBackground.draw(batch);
		batch.end();
		
		// Depth writes are turned off and alpha blending on for the translucent strip. Depth
		// writes are turned back on afterwards.
		Gdx.gl.glDepthMask(false);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// The texture goes to unit 0, matching u_texture. u_uvtex passes the atlas region bounds
		// in the order u, u2, v, v2, while the mesh UVs run from 0 to 1 over the whole strip.
		Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getTexture().bind(0);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.begin();
		Assets.instance.commonAssets.assetsLoading.shaderProgress.setUniformMatrix("u_projTrans", cameraUi.combined);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.setUniformi("u_texture", 0);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.setUniformf("u_ualpha", 0.020f);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.setUniformf("u_time", Assets.instance.time);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.setUniformf("u_progress", progressLerp);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.setUniformf("u_alpha", alpha);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.setUniform4fv("u_uvtex", new float[] { Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getU(), Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getU2(), Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getV(), Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getV2() }, 0, 4);
		meshProgress.render(Assets.instance.commonAssets.assetsLoading.shaderProgress, GL20.GL_TRIANGLES);
		Assets.instance.commonAssets.assetsLoading.shaderProgress.end();
		Gdx.gl.glDepthMask(true);
		
		batch.setProjectionMatrix(cameraUi.combined);
		batch.begin();
		// The x offset is multiplied by zero, so both lines are centred on x=0 through
		// Align.center. The label sits at the top edge and the percentage just below it.
		Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig.draw(batch, glyphLayoutLoading, -glyphLayoutLoading.width/2.0f * 0.0f, 240.0f-glyphLayoutLoading.height/2.0f);
		Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig.draw(batch, glyphLayoutProgress, -glyphLayoutProgress.width/2.0f * 0.0f, 240.0f-glyphLayoutLoading.height-glyphLayoutProgress.height);
		batch.end();
		
		ExtendedGame.recordEnd(record);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		Gdx.app.debug(TAG, "show()");

		// Same reset as init, so the screen can be shown again after a completed fade.
		showing = true;
		isLoaded = false;
		isDisappearing = false;
		isTransiting = true;
		progress = 0.0f;
		progressLerp = 0.0f;
		alpha = 1.0f;
		timerEnd = TIMER_END;
		timerDisappear = TIMER_DISAPPEAR;
		
		if (spriteBackground != null) {
			spriteBackground.setRegion(Assets.instance.commonAssets.assetsLoading.atlasRegionBackground);
		}
	}

	@Override
	public void hide() {
		Gdx.app.debug(TAG, "hide()");

		// Resets only while showing. After a finished fade, the latched flags stay as they are
		// until the next show.
		if (showing) {
			showing = false;
			isTransiting = true;
			isLoaded = false;
			isDisappearing = false;
			progress = 0.0f;
			progressLerp = 0.0f;
			alpha = 1.0f;
			timerEnd = TIMER_END;
			timerDisappear = TIMER_DISAPPEAR;
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public InputProcessor getInputProcessor() {
		// A new processor on each call. Every handler returns false, so no input is consumed.
		return new InputProcessor() {
			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				return false;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				return false;
			}

			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				return false;
			}

			@Override
			public boolean scrolled(float amountX, float amountY) {
				return false;
			}

			@Override
			public boolean mouseMoved(int screenX, int screenY) {
				return false;
			}

			@Override
			public boolean keyUp(int keycode) {
				return false;
			}

			@Override
			public boolean keyTyped(char character) {
				return false;
			}

			@Override
			public boolean keyDown(int keycode) {
				return false;
			}
		};
	}

	@Override
	public void dispose() {
		Gdx.app.debug(TAG, "dispose()");
		
		// Only the flags are cleared here. The shader and textures come from Assets and are not
		// disposed by this screen.
		if (showing) {
			showing = false;
			isTransiting = true;
			isLoaded = false;
			isDisappearing = false;
		}
		batch.dispose();
		meshProgress.dispose();
	}
	
	@Override
	public void hardPause() { }

	@Override
	public void hardResume() { }

	@Override
	public void resume() { }

	@Override
	public void render(float delta) {
		// RECORD_NO is passed as the record argument when no record is given.
		render(delta, ExtendedGame.RECORD_NO);
	}

}
