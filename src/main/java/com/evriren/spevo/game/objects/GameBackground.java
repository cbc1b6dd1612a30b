/*
 * Draws a fixed background sprite centred on the world origin, followed by a set of clouds whose
 * scrolling depends on the spaceship's current body position. The constructor builds everything
 * once. draw renders the background before the clouds, dispose empties the cloud list, and reload
 * rebinds the background and cloud textures from the current assets.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.evriren.spevo.assets.Assets;

public class GameBackground implements Disposable {
	private static final boolean DISABLE_CLOUDS = false;
	
	private Spaceship spaceship;
	
	private Sprite background;
	private Array<GameBackgroundCloud> clouds;
	
	
	public GameBackground (Spaceship spaceship, int numClouds, int world) {
		super();
		
		this.spaceship = spaceship;

		// Takes the 800x480 region and scales it to 9.6 x 5.76 world units. The origin is set
		// before positioning, so the sprite sits at (-4.8, -2.88) and is centred on (0, 0).
		background = new Sprite(Assets.instance.gameAssets.assetGameBackgrounds.background,0, 0, 800, 480);
		
		background.setSize(9.6f, 5.76f);
		background.setOriginCenter();
		background.setPosition(0 - background.getOriginX(), 0 - background.getOriginY());
		
		clouds = new Array<GameBackgroundCloud>();
		if (!DISABLE_CLOUDS) {
			for (int i=0 ; i<numClouds ; i++) {
				// MathUtils.random(1) returns 0 or 1, which picks one of the first two cloud
				// regions.
				int type = MathUtils.random(1);
				clouds.add(new GameBackgroundCloud(world,type));
			}
		}
	}
	
	public void draw (Batch batch, float deltaTime, boolean isPaused) {
		background.draw(batch);
		
		for (int i=0 ; i<clouds.size ; i++) {
			// Each cloud receives the ship position, which sets its scroll speed for this frame.
			clouds.get(i).draw(batch, deltaTime, isPaused, spaceship.body.getPosition());
		}
	}

	@Override
	public void dispose() {
		for (GameBackgroundCloud cloud : clouds) {
			cloud.dispose();
		}
		clouds.clear();
	}
	
	public void reload() {
		background.setTexture(Assets.instance.gameAssets.assetGameBackgrounds.background);
		for (GameBackgroundCloud cloud : clouds) {
			cloud.reload();
		}
	}
}
