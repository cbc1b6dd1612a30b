/*
 * Holds the skin for the levels screen, taken from an already-loaded AssetManager. The static
 * isLoaded flag is set on construction and cleared on dispose, and LevelsScreen reads it to decide
 * whether to reload or release these assets.
 */
package com.evriren.spevo.levels;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class LevelsAssets {
	public AssetsUi assetsUi;
	/**
	 * Static, so it is shared by every instance and stays readable after an instance is dropped.
	 */
	public static boolean isLoaded = false;
	
	public LevelsAssets(AssetManager assetManager) {
		assetsUi = new AssetsUi(assetManager);
		isLoaded = true;
	}
	
	public void dispose(AssetManager assetManager) {
		assetsUi.dispose(assetManager);
		isLoaded = false;
	}
	
	public class AssetsUi {
		public Skin skin;
		
		public AssetsUi(AssetManager assetManager) {
			skin = assetManager.get("skins/skin_levels.json", Skin.class);
		}
		
		/**
		 * Unloads the levels UI atlas by path; the skin field itself is left as is.
		 */
		public void dispose(AssetManager assetManager) {
			assetManager.unload("images-gen/levels-ui.atlas");
		}
	}
}
