/*
 * Wraps the home screen's atlases, skin and slider sound, taking each from an AssetManager that
 * must already hold them, since every constructor only calls get. The outer constructor builds the
 * background, UI and sound holders in that order and then raises the static isLoaded flag. Its
 * dispose lowers the flag first and then has each holder unload its own paths. HomeScreen reads
 * that flag to decide whether home assets need creating or releasing.
 */
package com.evriren.spevo.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;

public class HomeAssets {

	public AssetHomeBackground assetHomeBackground;
	public AssetHomeUi assetHomeUi;
	public AssetSound assetSound;

	/**
	 * Static, so it reflects whichever HomeAssets was most recently built or disposed rather than
	 * one instance.
	 */
	public static boolean isLoaded = false;

	public HomeAssets(AssetManager assetManager) {
		assetHomeBackground = new AssetHomeBackground(assetManager);
		assetHomeUi = new AssetHomeUi(assetManager);
		assetSound = new AssetSound(assetManager);
		isLoaded = true;
	}

	public void dispose(AssetManager assetManager) {
		isLoaded = false;
		assetHomeBackground.dispose(assetManager);
		assetHomeUi.dispose(assetManager);
		assetSound.dispose(assetManager);
	}

	public class AssetHomeBackground {
		public static final int NUM_CLOUDS = 2;

		public AtlasRegion atlasRegionBackground;
		public Array<AtlasRegion> atlasRegionClouds;

		public AssetHomeBackground(AssetManager assetManager) {
			TextureAtlas atlas = assetManager.get("images-gen/home-background.atlas", TextureAtlas.class);
			Assets.setTextureFilter(atlas.getTextures());
			atlasRegionBackground = atlas.findRegion("background");
			atlasRegionClouds = new Array<AtlasRegion>();
			// With NUM_CLOUDS at 2 this looks up the regions named cloud0 and cloud1, in that
			// order.
			for (int i = 0; i < NUM_CLOUDS; i++)
				atlasRegionClouds.add(atlas.findRegion("cloud" + String.valueOf(i)));
		}

		public void dispose(AssetManager assetManager) {
			assetManager.unload("images-gen/home-background.atlas");
			atlasRegionClouds.clear();
		}
	}

	public class AssetHomeUi {
		public Skin skin;

		public AssetHomeUi(AssetManager assetManager) {
			// initialize ui icons
			TextureAtlas atlasUi = assetManager.get("images-gen/home-ui.atlas", TextureAtlas.class);
			Assets.setTextureFilter(atlasUi.getTextures());
			skin = assetManager.get("skins/skin_home.json", Skin.class);
		}

		public void dispose(AssetManager assetManager) {
			assetManager.unload("images-gen/home-ui.atlas");
			assetManager.unload("skins/skin_home.json");
		}
	}

	public class AssetSound {

		public Sound soundSlide;

		public AssetSound(AssetManager assetManager) {
			soundSlide = assetManager.get("sounds/slider.mp3", Sound.class);
		}

		public void dispose(AssetManager assetManager) {
			assetManager.unload("sounds/slider.mp3");
		}
	}

}
