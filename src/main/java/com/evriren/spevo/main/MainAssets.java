/*
 * Holds the skin for the main menu screen, taken from an already-loaded AssetManager. The static
 * isLoaded flag is set on construction and cleared on dispose, and MainScreen reads it to decide
 * whether to reload or release these assets.
 */
package com.evriren.spevo.main;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class MainAssets {
	public AssetsUi assetsUi;
	/**
	 * Static, so it is shared across instances and stays readable after an instance is dropped.
	 */
	public static boolean isLoaded = false;
	
	public MainAssets(AssetManager assetManager) {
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
			skin = assetManager.get("skins/skin_main.json", Skin.class);
		}
		
		/**
		 * Unloads the main UI atlas by path; the skin field is left as is.
		 */
		public void dispose(AssetManager assetManager) {
			assetManager.unload("images-gen/main-ui.atlas");
		}
	}
}
