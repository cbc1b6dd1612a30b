/*
 * Each frame advances the camera zoom, then draws the backdrop and drifting clouds and the
 * controller's particles with the default shader. Next come its hollows through the colorize
 * shader set to white, then its textures and cursor, and finally the controller's RayHandler
 * lights on the same camera. The zoom is a ratio eased by a sine curve toward the current ship's
 * target position, driven by zoomIn and zoomOut.
 */
package com.evriren.spevo.home;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.home.HomeAssets.AssetHomeBackground;

/**
 * Draws the hangar: backdrop and clouds, the ships the controller shows, then the lights. The
 * camera stays at the origin, since the carousel moves the ships, and only zooms toward the
 * current ship for the colour view.
 */
public class HomeWorldRenderer implements Disposable {
	/**
	 * At full zoom the camera shows half the view, 4 by 2.4 units.
	 */
	private static final float CAMERA_ZOOM 			= 0.5f;
	/**
	 * Seconds for a full zoom in or out.
	 */
	private static final float CAMERA_ZOOM_TIMER	= 1.0f;
	/**
	 * Units per second of the first cloud; cloud i moves at i + 1 times this.
	 */
	private static final float CLOUD_VELOCITY		= 0.1f;
	
	private ShaderProgram hollowShader;
	private static final float[] HOLLOW_SHADER_COLORIZE = new float[] {1.0f, 1.0f, 1.0f};
	
	private boolean isZoom;
	private float zoomRatio;
	
	private Sprite background;
	private Array<Sprite> clouds;
	
	public OrthographicCamera camera;
	public Viewport viewport;
	
	private SpriteBatch batch;
	private HomeWorldController homeWorldController;
	
	public HomeWorldRenderer(HomeWorldController homeWorldController) {
		this.homeWorldController = homeWorldController;
		init();
	}
	
	private void init() {
		batch = new SpriteBatch();
		
		// The same 8 by 4.8 world view as the game, one world unit being 100 UI pixels.
		camera = new OrthographicCamera(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		camera.update();
		viewport = new FillViewport(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT, camera);
		
		isZoom = false;
		zoomRatio = 0.0f;
		
		// As in GameBackground, the backdrop is drawn at 9.6x5.76 world units, centred on the origin.
		background = new Sprite(Assets.instance.homeAssets.assetHomeBackground.atlasRegionBackground);
		background.setSize(9.6f, 5.76f);
		background.setOriginCenter();
		background.setPosition(0 - background.getOriginX(), 0 - background.getOriginY());
		
		// Clouds are 6 units wide with their region's aspect, the first above the ships, the
		// second below.
		clouds = new Array<Sprite>();
		for (int i = 0; i < AssetHomeBackground.NUM_CLOUDS; i++) {
			Sprite cloud = new Sprite(Assets.instance.homeAssets.assetHomeBackground.atlasRegionClouds.get(i));
			cloud.setSize(6.0f, 6.0f * cloud.getRegionHeight() / cloud.getRegionWidth());
			// Cloud 0 starts at x -5, centred on y 1.2; cloud 1 starts at x -1, centred on y -1.2.
			cloud.setPosition(i * 4.0f - 5.0f, 1.2f - i * 2.4f - cloud.getHeight() / 2.0f);
			clouds.add(cloud);
		}
		
		hollowShader = Assets.instance.gameAssets.assetGameShaders.shaderColorize;
	}
	
	/**
	 * This says which way the camera was last asked to go, not whether the zoom has ended.
	 */
	public boolean isZoom() {
		return isZoom;
	}
	
	public void zoomIn() {
		isZoom = true;
	}
	
	public void zoomOut() {
		isZoom = false;
	}
	
	public OrthographicCamera getWorldCamera() {
		return camera;
	}
	
	private void updateCamera(float deltaTime) {
		// zoomRatio runs from 0 (whole hangar) to 1 (on the ship) over CAMERA_ZOOM_TIMER, and back,
		// so a zoom asked for midway turns round from where it stands.
		if (isZoom)
			zoomRatio = Math.min(zoomRatio + deltaTime / CAMERA_ZOOM_TIMER, 1.0f);
		else
			zoomRatio = Math.max(zoomRatio - deltaTime / CAMERA_ZOOM_TIMER, 0.0f);
		// E.g. at zoomRatio 0.5 the sine easing gives 0.5, so the camera sits halfway to the
		// target with zoom 0.75.
		float ratio = Interpolation.sine.apply(zoomRatio);
		// The camera aims at where the current ship is heading, so it does not follow its wobble.
		Vector2 target = homeWorldController.spaceships.get(homeWorldController.currentSpaceship).targetPosition;
		camera.position.set(target.x * ratio, target.y * ratio, 0.0f);
		camera.zoom = 1.0f + (CAMERA_ZOOM - 1.0f) * ratio;
		camera.update();
	}
	
	/**
	 * Normal rendering uses record -1, which also enables the light pass.
	 */
	public void render(float deltaTime, int record) {
		updateCamera(deltaTime);
		
		batch.setProjectionMatrix(camera.combined);
		
		ExtendedGame.recordBegin(record);
		
		batch.begin();
		
		background.draw(batch);
		for (int i = 0; i < clouds.size; i++) {
			// Clouds drift left, the second faster, and come back on the right once past the
			// backdrop's left edge.
			clouds.get(i).translateX(-(i + 1) * CLOUD_VELOCITY * deltaTime);
			// A 6-unit cloud wraps once its left edge passes -10.8, then restarts at 4.8, the
			// backdrop's right edge.
			if (clouds.get(i).getX() + clouds.get(i).getWidth() < -4.8f)
				clouds.get(i).setX(4.8f);
			clouds.get(i).draw(batch);
		}
		
		homeWorldController.drawParticles(batch, deltaTime);
		
		// Flush before switching shaders so the particles already queued are drawn with the
		// default shader.
		batch.flush();
		
		hollowShader.begin();
		// The uniform is set between begin and end, before the batch takes the shader.
		hollowShader.setUniform3fv("colorize_color", HOLLOW_SHADER_COLORIZE, 0, 3);
		hollowShader.end();
		
		batch.setShader(hollowShader);
		
		homeWorldController.drawHollows(batch);
		
		// Flush while the hollow shader is still set.
		batch.flush();
		
		batch.setShader(null);
		
		homeWorldController.drawTexs(batch, deltaTime);
		
		homeWorldController.drawCursor(batch, deltaTime);
		
		batch.end();
		
		// When record is not -1, no light pass runs.
		if (record == -1) {
			// The lights use the zoomed camera, so they follow the zoom.
			homeWorldController.rayHandler.setCombinedMatrix(camera);
			homeWorldController.rayHandler.render();
		}
		
		ExtendedGame.recordEnd(record);
	}
	
	public void resize(int width, int height) {
		// Called without centring, so the camera keeps the position updateCamera gives it.
		viewport.update(width, height);
	}
	
	@Override
	public void dispose() {
		// The hollow shader belongs to Assets, so only the batch is disposed here.
		batch.dispose();
	}
}
