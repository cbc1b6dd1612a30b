/*
 * Drives the home screen: it clears the frame, updates and draws a HomeWorldController and
 * HomeWorldRenderer pair, and draws HomeUi over them. Every frame it also copies the UI's ship
 * selection, view mode and transformer choice into the world. A LoadingScreen overlay covers the
 * screen while asset sets are queued by show or hardResume, and render keeps polling the asset
 * manager. Once the overlay is disappearing, the game and home sets are loaded and the world pair
 * is built or rebuilt. Input goes to the overlay while it shows, otherwise to the UI and then to
 * the world controller.
 */
package com.evriren.spevo.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.game.GameAssets;
import com.evriren.spevo.home.ui.HomeUi;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.screens.LoadingScreen;

public class HomeScreen extends AbstractGameScreen implements InputProcessor {

	private HomeWorldController homeWorldController;
	private HomeWorldRenderer homeWorldRenderer;
	private HomeUi homeUi;
	private LoadingScreen uiLoading;
	/**
	 * True until the world pair and UI have been built; it picks between first build and rebuild
	 * in render and tells hide whether anything needs disposing.
	 */
	private boolean firstShow;

	public HomeScreen(ExtendedGame game) {
		super(game);
		
		firstShow = true;
		uiLoading = new LoadingScreen(game);
		homeUi = new HomeUi(game);
	}

	@Override
	public void render(float deltaTime, int input) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Assets.instance.update() is the first operand, so it runs every frame; the world is
		// drawn once the overlay is up and both asset flags are set, or whenever the overlay is
		// not showing.
		if ((Assets.instance.update() && GameAssets.isLoaded && HomeAssets.isLoaded && uiLoading.isShowing()) || !uiLoading.isShowing()) {
			homeWorldController.update(deltaTime);
			homeWorldRenderer.render(deltaTime, input);

			homeUi.render(deltaTime, input);

			// Slides the ships one step per index of difference, e.g. UI selection 3 with current
			// 1 gives two toRight calls; currentSpaceship itself is only overwritten further down,
			// after the level call.
			if (homeUi.getSelectedSpaceship() != homeWorldController.currentSpaceship) {
				if (homeUi.getSelectedSpaceship() > homeWorldController.currentSpaceship) {
					for (int i = 1; i <= homeUi.getSelectedSpaceship() - homeWorldController.currentSpaceship; i++) {
						homeWorldController.toRight();
					}
				} else {
					for (int i = 1; i <= homeWorldController.currentSpaceship - homeUi.getSelectedSpaceship(); i++) {
						homeWorldController.toLeft();
					}
				}
			}

			// Up/down and zoom are triggered only on a change of state, so the controller and
			// renderer get one call per switch rather than one per frame.
			if (homeUi.isCustomView() && !homeWorldController.isSpaceshipUp()) {
				homeWorldController.toUp();
			} else if (!homeUi.isCustomView() && homeWorldController.isSpaceshipUp()) {
				homeWorldController.toDown();
			}

			if (homeUi.isCustomView()) {
				homeWorldController.setCurrentSpaceshipLevel(homeUi.getSelectedSpaceshipLevel());
			} else {
				homeWorldController.setCurrentSpaceshipLevel(0);
			}

			if (homeUi.isCustomColorView() && !homeWorldRenderer.isZoom()) {
				homeWorldRenderer.zoomIn();
			} else if (!homeUi.isCustomColorView() && homeWorldRenderer.isZoom()) {
				homeWorldRenderer.zoomOut();
			}

			homeWorldController.currentSpaceship = homeUi.getSelectedSpaceship();
			// Outside the colour view the config is set to null, which makes the controller's
			// update stop pushing a custom config into the current ship.
			if (homeUi.isCustomColorView()) {
				homeWorldController.setTransformersConfig(homeUi.getTransformersConfig());
				homeWorldController.setSelectedTransformer(homeUi.getSelectedTransformer());
			} else {
				homeWorldController.setTransformersConfig(null);
				homeWorldController.setSelectedTransformer(homeUi.getSelectedTransformer());
			}
		}

		if (uiLoading.isShowing()) {
			uiLoading.setIsTransiting(game.isTransiting());
			uiLoading.setProgress(Assets.instance.getProgress());
			uiLoading.render(deltaTime, input);
		}

		// Runs when the overlay starts to fade and neither asset flag is set; loading comes before
		// building because the controller reads Assets.instance.assetParams while creating its
		// ships.
		if (uiLoading.isDisappearing() && !GameAssets.isLoaded && !HomeAssets.isLoaded) {

			Assets.instance.loadGame();
			Assets.instance.loadHome();

			// Each controller owns a Box2D World and RayHandler. Hide disposes the pair and sets
			// firstShow again; a rebuild after a hard pause disposes the previous pair here.
			if(firstShow){
				homeWorldController = new HomeWorldController();
				homeWorldRenderer = new HomeWorldRenderer(homeWorldController);
				homeWorldController.referenceGameCamera(homeWorldRenderer.getWorldCamera());
				homeWorldRenderer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				
				homeUi.show();
				
				Gdx.input.setCatchBackKey(true);
			}
			else{
				homeWorldController.dispose();
				homeWorldRenderer.dispose();
				
				homeWorldController = new HomeWorldController();
				homeWorldRenderer = new HomeWorldRenderer(homeWorldController);
				homeWorldController.referenceGameCamera(homeWorldRenderer.getWorldCamera());
				homeWorldRenderer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

				homeUi.reload();
				homeUi.show();
				
			}
			firstShow = false;
		}
	}

	@Override
	public void resize(int width, int height) {
		// Until the overlay has faded on the first show the world renderer has not been created,
		// so only the overlay is resized.
		if(uiLoading.isShowing()){
			uiLoading.resize(width, height);
		} else {
			homeWorldRenderer.resize(width, height);
			homeUi.resize(width, height);
		}
	}

	/**
	 * Releases any set still flagged as loaded, then queues both anew with initGame and initHome
	 * while the overlay shows progress.
	 */
	@Override
	public void show() {		
		uiLoading.show();
		if (GameAssets.isLoaded)
			Assets.instance.disposeGame();
		if (HomeAssets.isLoaded)
			Assets.instance.disposeHome();
		Assets.instance.initGame();
		Assets.instance.initHome();	
	
	}

	@Override
	public void hide() {
		if(uiLoading.isShowing()){
			uiLoading.hide();
		}
		if (GameAssets.isLoaded)
			Assets.instance.disposeGame();
		if (HomeAssets.isLoaded)
			Assets.instance.disposeHome();

		// firstShow false means the world and UI were built and now need disposing; the next show
		// builds them anew.
		if(!firstShow){
			homeWorldRenderer.dispose();
			homeWorldController.dispose();
			homeUi.dispose();
			firstShow = true;
		}
	
		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public void pause() {
	}

	/**
	 * Unlike hide, this leaves firstShow and the world pair in place, so after hardResume the
	 * loading block in render takes the rebuild branch; the GameAssets flag is cleared here
	 * directly.
	 */
	@Override
	public void hardPause() {
		uiLoading.pause();
		if (GameAssets.isLoaded) {
			Assets.instance.disposeGame();
			GameAssets.isLoaded = false;
		}
		if (HomeAssets.isLoaded)
			Assets.instance.disposeHome();
	}

	@Override
	public void resume() {
	}

	/**
	 * Shows the overlay again and queues only the sets whose flags are down, so render waits for
	 * them before drawing the world.
	 */
	@Override
	public void hardResume() {		
		uiLoading.show();
		if (!GameAssets.isLoaded)
			Assets.instance.initGame();
		if (!HomeAssets.isLoaded)
			Assets.instance.initHome();		
	}

	@Override
	public InputProcessor getInputProcessor() {
		return this;
	}

	/**
	 * Non-null only while the overlay shows, which is how each input handler below decides that
	 * every event goes to the overlay.
	 */
	public InputProcessor getInnerInputProcessor() {
		return uiLoading.isShowing()? uiLoading.getInputProcessor() : null;
	}

	/**
	 * Only the overlay is released here, and only while it is showing; the world pair and UI are
	 * disposed in hide.
	 */
	@Override
	public void dispose() {
		if(uiLoading.isShowing())
			uiLoading.dispose();
	}

	/**
	 * Each handler follows this pattern: overlay first if it is showing, otherwise the UI, and the
	 * world controller gets the event only when the UI returns false; the result is false either
	 * way.
	 */
	@Override
	public boolean keyUp(int keycode) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().keyUp(keycode);
		} else {
			if (homeUi.getInputProcessor().keyUp(keycode)) {
				// UI got it
			} else {
				homeWorldController.keyUp(keycode);

			}
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().keyDown(keycode);
		} else {
			if (homeUi.getInputProcessor().keyDown(keycode)) {
				// UI got it
			} else {
				homeWorldController.keyDown(keycode);
			}
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().keyTyped(character);
		} else {
			if (homeUi.getInputProcessor().keyTyped(character)) {
				// UI got it
			} else {
				homeWorldController.keyTyped(character);
			}
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().mouseMoved(screenX, screenY);
		} else {
			if (homeUi.getInputProcessor().mouseMoved(screenX, screenY)) {
				// UI got it
			} else {
				homeWorldController.mouseMoved(screenX, screenY);
			}
		}
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().scrolled(amountX, amountY);
		} else {
			if (homeUi.getInputProcessor().scrolled(amountX, amountY)) {
				// UI got it
			} else {
				homeWorldController.scrolled(amountX, amountY);
			}
		}
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().touchDown(screenX, screenY, pointer, button);
		} else {
			if (homeUi.getInputProcessor().touchDown(screenX, screenY, pointer, button)) {
				// UI got it
			} else {
				homeWorldController.touchDown(screenX, screenY, pointer, button);
			}
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().touchDragged(screenX, screenY, pointer);
		} else {
			if (homeUi.getInputProcessor().touchDragged(screenX, screenY, pointer)) {
				// UI got it
			} else {
				homeWorldController.touchDragged(screenX, screenY, pointer);
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (getInnerInputProcessor() != null) {
			getInnerInputProcessor().touchUp(screenX, screenY, pointer, button);
		} else {
			if (homeUi.getInputProcessor().touchUp(screenX, screenY, pointer, button)) {
				// UI got it
			} else {
				homeWorldController.touchUp(screenX, screenY, pointer, button);
			}
		}
		return false;
	}

	@Override
	public void render(float delta) {
		render(delta, ExtendedGame.RECORD_NO);
	}

}
