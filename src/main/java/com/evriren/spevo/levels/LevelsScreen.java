/*
 * Shows a loading overlay while the levels assets load in the background, then hands drawing and
 * input over to the levels UI. Each frame, render advances the shared Assets loader, draws the UI
 * under the overlay once assets exist, and starts the UI when the overlay begins to disappear. The
 * static LevelsAssets.isLoaded flag is what show, hide, hardPause and hardResume check to decide
 * whether to init or dispose the levels assets. Input events all pass through this class to
 * whichever of the two is in front.
 */
package com.evriren.spevo.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.levels.ui.LevelsUi;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.screens.LoadingScreen;

public class LevelsScreen extends AbstractGameScreen implements InputProcessor {
	private LoadingScreen uiLoading;
	private LevelsUi levelsUi;
	/**
	 * True until the UI has been started once; it picks show over reload and gates disposing the
	 * UI in hide.
	 */
	private boolean firstShow = true;
	
    public LevelsScreen(ExtendedGame game) {
        super(game);
    	uiLoading = new LoadingScreen(game);
    	levelsUi = new LevelsUi(game);
    }

    @Override
    public void render(float deltaTime, int record) {
        // clear the screen to black
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // render the levels UI once its assets are ready, or when the loading screen is gone
        if(Assets.instance.update() && LevelsAssets.isLoaded && uiLoading.isShowing() || !uiLoading.isShowing()) {
           	// Drawn before the overlay so the overlay stays on top while it fades.
           	levelsUi.render(deltaTime, record);
        }

        if(uiLoading.isShowing()) {
        	uiLoading.setIsTransiting(game.isTransiting());
        	uiLoading.setProgress(Assets.instance.getProgress());
	        uiLoading.render(deltaTime, record);       	
        }
        
        // Runs on each frame where the overlay is fading and the flag is still false; firstShow
        // makes the first pass call show() and any later pass call reload().
        if(uiLoading.isDisappearing() && !LevelsAssets.isLoaded) {
        	Assets.instance.loadLevels();
        	if(firstShow) {
        		levelsUi.show();
	    		// Keeps the platform back key for the screen while it is active; hide releases it.
	    		Gdx.input.setCatchBackKey(true);        		
        	} else {
        		levelsUi.reload();
        	}
        	firstShow = false;
        }
    }

    @Override
    public void resize(int width, int height) {
        if(uiLoading.isShowing()) {
        	uiLoading.resize(width, height);
        } else {
        	levelsUi.resize(width, height);              	
        }
    }
    
    @Override
    public void show() {
    	Prefs.instance.load();
		uiLoading.show();
		// Drops assets still flagged as loaded before initLevels queues them again.
		if(LevelsAssets.isLoaded) {
			Assets.instance.disposeLevels();
		}
		Assets.instance.initLevels();
    }

    @Override
    public void hide() {
		if(uiLoading.isShowing()) {
			uiLoading.hide();
		}
		if(LevelsAssets.isLoaded) {
			Assets.instance.disposeLevels();
		}
		// levelsUi is only disposed if render has started it at least once.
		if(!firstShow) {
			levelsUi.dispose();
		}
		Gdx.input.setCatchBackKey(false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void hardPause() {
    	uiLoading.pause();
		// A hard pause releases the levels assets; hardResume brings the overlay back and queues
		// them again, so render restarts the UI through reload.
		if(LevelsAssets.isLoaded) {
			Assets.instance.disposeLevels();
		}
    }
    
    @Override
    public void resume() {

    }
    
    @Override
    public void hardResume() {
    	uiLoading.resume();
    	uiLoading.show();
    	if(!LevelsAssets.isLoaded) {
    		Assets.instance.initLevels();
    	}
    }

    @Override
    public InputProcessor getInputProcessor() {
        return this;
    }

    /**
     * The overlay takes input while it is showing; otherwise the levels UI does.
     */
    public InputProcessor getInnerInputProcessor() {
    	return uiLoading.isShowing() ? uiLoading.getInputProcessor() : levelsUi.getInputProcessor();
    }
    
    @Override
    public void dispose() {
    	if(uiLoading.isShowing()) {
        	uiLoading.dispose();
        } 
    }

	/**
	 * Each handler forwards the event and returns false, so the event is never reported as handled
	 * to the caller.
	 */
	@Override
	public boolean keyDown(int keycode) {
		getInnerInputProcessor().keyDown(keycode);			
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		getInnerInputProcessor().keyUp(keycode);			
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		getInnerInputProcessor().keyTyped(character);			
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		getInnerInputProcessor().touchDown(screenX, screenY, pointer, button);			
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		getInnerInputProcessor().touchUp(screenX, screenY, pointer, button);			
		return false;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		getInnerInputProcessor().touchDragged(screenX, screenY, pointer);
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		getInnerInputProcessor().mouseMoved(screenX, screenY);			
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		getInnerInputProcessor().scrolled(amountX, amountY);			
		return false;
	}

	@Override
	public void render(float delta) {
		// RECORD_NO is passed when rendered through the plain Screen interface.
		render(delta, ExtendedGame.RECORD_NO);
	}
}
