/*
 * Runs one level as a libGDX screen: each frame it drives a loading overlay, then the world
 * controller and renderer, with pause and game-over overlays drawn on top. The gamePaused and
 * gameOver flags pick which overlay renders, resizes and receives input, and all input is
 * forwarded to the layer getInnerInputProcessor selects. Game assets go through Assets.instance
 * and the shared GameAssets.isLoaded flag; hardPause disposes them and clears the flag, and
 * hardResume shows the loader again so the existing world is reloaded rather than rebuilt.
 */
package com.evriren.spevo.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.ui.GameUiOver;
import com.evriren.spevo.game.ui.GameUiPause;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.screens.LoadingScreen;

public class GameScreen extends AbstractGameScreen implements InputProcessor
{
	private static final boolean DEBUG_REBUILD = false;
	ExtendedGame game;
	
	private boolean gamePaused;
	private LoadingScreen uiLoading;
	private GameUiPause uiPause;
	private GameUiOver uiOver;
	private boolean gameOver;
	
	/**
	 * True until the world controller and renderer are first built; afterwards the loading branch
	 * of render reloads them instead, and hide disposes them only once this is false.
	 */
	private boolean firstShow;
	
	private GameWorldController gameWorldController;
	private GameWorldRenderer gameWorldRenderer;

	public GameScreen (ExtendedGame game)
	{
		super(game);
		this.game = game;
		firstShow = true;
		gamePaused = false;
		gameOver = false;
		uiLoading = new LoadingScreen(game);
		uiPause = new GameUiPause(game);
		uiOver = new GameUiOver(game);
	}
	
	/**
	 * The world updates and draws only while GameAssets.isLoaded is set: once the loader is hidden,
	 * or while it still shows but assets are done. A screen left in a fade stops there once the next
	 * one has disposed the game assets. Assets.instance.update() comes first in that condition, so
	 * it runs every frame. The controller is only built when the loader starts
	 * disappearing, so the loader must be showing until then.
	 */
	@Override
	public void render (float deltaTime, int screenMode)
	{
		// Clear screen
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Update loading page
		if ((Assets.instance.update() == true && GameAssets.isLoaded && uiLoading.isShowing()) || (uiLoading.isShowing() == false && GameAssets.isLoaded))
		{
			// Update game world by the time that has passed
			// since last rendered frame.
			gameWorldController.update(deltaTime);
			// Render game world to screen
			gameWorldRenderer.render(deltaTime, screenMode);
			// Check if game is over
			if (gameWorldController.isGameOver() && gameOver == false && uiOver.isShowing() == false)
			{
				// Game over is picked up once: gameOver stays set, so later frames skip this
				// branch, and it wins over a pause request in the same frame.
				uiOver.setWin(gameWorldController.levelHandler.getWin());
				uiOver.setScore(gameWorldController.levelHandler.getScore());
				uiOver.setMoney(gameWorldController.levelHandler.getLevelMoney());
				uiOver.setStars(gameWorldController.levelHandler.getStars());
				uiOver.show();
				gameOver = true;
			}
			else if (gameWorldController.isGamePaused() && gamePaused == false && uiLoading.isShowing() == false)
			{
				// A pause request is ignored while the loader is still showing; it is picked up on
				// a later frame once the loader has gone.
				uiPause.show();
				gamePaused = true;
			}
			// Check if game is paused
			if (gamePaused)
			{
				uiPause.render(deltaTime, screenMode);
				// Resume game once the pause menu asks for it
				if (uiPause.hasToResume() && uiPause.isShowing())
				{
					gamePaused = false;
					// -1 means no special was chosen in the pause menu; a chosen one is applied
					// before the world resumes.
					if (uiPause.getSelectedSpecial() != -1)
					{
						gameWorldController.applyUserBonus(uiPause.getSelectedSpecial());
					}
					gameWorldController.setGameResume();
					uiPause.hide();
				}
			}
			//Check if game is over
			if (gameOver)
			{
				uiOver.render(deltaTime, screenMode);
			}
		}
		if (uiLoading.isShowing())
		{
			uiLoading.setIsTransiting(game.isTransiting());
			uiLoading.setProgress(Assets.instance.getProgress());
			uiLoading.render(deltaTime, screenMode);
		}
		// Runs while the loader fades out and game assets are not flagged loaded: the first pass
		// builds and wires the controller and renderer, and later passes, after hardPause cleared
		// the flag, reload the existing objects and the open overlay.
		if (uiLoading.isDisappearing() && GameAssets.isLoaded == false)
		{
			Assets.instance.loadGame();
			
			if (firstShow)
			{
				// Sets up game world
				gameWorldController = new GameWorldController(game);
				gameWorldRenderer = new GameWorldRenderer(gameWorldController);
				// The controller holds the renderer's world camera and the renderer itself, so the
				// two are wired together before the first update.
				gameWorldController.referenceGameCamera(gameWorldRenderer.getWorldCamera());
				gameWorldController.gameWorldRenderer = gameWorldRenderer;
				gameWorldRenderer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				// Catch the BACK button so the game can handle it
				Gdx.input.setCatchBackKey(true);
			}
			else
			{
				gameWorldController.reload();
				gameWorldRenderer.reload();
				gameWorldRenderer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				if (gameOver) uiOver.reload();
				else if (gamePaused) uiPause.reload();
			}
			
			firstShow = false;
			Assets.instance.gameAssets.assetGameSound.soundBegin.play(Prefs.instance.volSound);
		}
	}
	
	@Override
	public void resize (int width, int height)
	{
		if (uiLoading.isShowing())
		{
			uiLoading.resize(width, height);
		}
		else 
		{
			gameWorldRenderer.resize(width, height);
			if (gameOver)
			{
				uiOver.resize(width, height);
			}
			else if (gamePaused)
			{
				uiPause.resize(width, height);
			}
		}
	}
	
	@Override
	public void show ()
	{
		// Assets left from an earlier visit are disposed before initGame starts a fresh load, and
		// the loader is shown so render waits for it.
		uiLoading.show();
		if (GameAssets.isLoaded)
			Assets.instance.disposeGame();
		Assets.instance.initGame();
	}
	
	@Override
	public void hide ()
	{
		if (uiLoading.isShowing()) uiLoading.hide();
		if (gameOver)
		{
			 uiOver.hide(); 
		}
		else if (gamePaused)
		{
			uiPause.hide();
		}
		if (GameAssets.isLoaded)
		{
			Assets.instance.disposeGame();
		}
		if (firstShow == false)
		{
			// The world objects exist only after render has cleared firstShow, so they are
			// disposed only then.
			gameWorldRenderer.dispose();
			gameWorldController.dispose();
		}
		Gdx.input.setCatchBackKey(false);
	}
	
	@Override
	public void pause ()
	{
	}
	
	@Override
	public void hardPause ()
	{
		uiLoading.pause();
		
		// Unless the level is already over, an interruption forces the game into pause and opens
		// the pause menu, so play does not carry on when the app returns.
		if (gameOver == false)
		{
			if (gameWorldController != null)
			{
				gameWorldController.setGamePause();
			}
	
			gamePaused = true;
			if (uiPause.isShowing() == false) uiPause.show();
		}
		
		if (gameOver) uiOver.pause();
		else if (gamePaused) uiPause.pause();
		if (GameAssets.isLoaded)
		{
			// Clearing the flag stops the world from updating and drawing, and lets the loading
			// branch of render run again, through reload, after hardResume.
			Assets.instance.disposeGame();
			GameAssets.isLoaded = false;
		}
	}

	@Override
	public void resume ()
	{
	}
	
	@Override
	public void hardResume ()
	{
		uiLoading.show();
		if (GameAssets.isLoaded == false)
		{
			Assets.instance.initGame();
		}
	}

	@Override
	public InputProcessor getInputProcessor ()
	{
		return this;
	}

	public InputProcessor getInnerInputProcessor()
	{
		// Input goes to the topmost layer: loader, then game-over overlay, then pause menu, then
		// the world controller.
		if (uiLoading.isShowing()) return uiLoading.getInputProcessor();
		else if (gameOver) return uiOver.getInputProcessor();
		else if (gamePaused) return uiPause.getInputProcessor();
		else return gameWorldController;		
	}
	
	@Override
	public void dispose ()
	{
		if (uiLoading.isShowing()) 
			uiLoading.dispose();
		if (gameOver)
		{
			 uiOver.dispose(); 
		}
		if (gamePaused)
		{
			uiPause.dispose();
		}

	}

	@Override
	public boolean keyDown (int keycode)
	{
		// Every handler forwards the event and returns false, reporting it as not handled whatever
		// the inner processor returns.
		getInnerInputProcessor().keyDown(keycode);
		
		return false;
	}

	@Override
	public boolean keyUp (int keycode)
	{
		getInnerInputProcessor().keyUp(keycode);
		
		return false;
	}

	@Override
	public boolean keyTyped (char character)
	{
		getInnerInputProcessor().keyTyped(character);
		
		return false;
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button)
	{
		getInnerInputProcessor().touchDown(screenX, screenY, pointer, button);
		
		return false;
	}

	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button)
	{
		getInnerInputProcessor().touchUp(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer)
	{
		getInnerInputProcessor().touchDragged(screenX, screenY, pointer);
		return false;
	}

	@Override
	public boolean mouseMoved (int screenX, int screenY)
	{
		getInnerInputProcessor().mouseMoved(screenX, screenY);
		return false;
	}

	@Override
	public boolean scrolled (float amountX, float amountY)
	{
		getInnerInputProcessor().scrolled(amountX, amountY);
		
		return false;
	}

	@Override
    public void render(float delta) 
	{
		// Calls without a screen mode render with ExtendedGame.RECORD_NO.
		render(delta, ExtendedGame.RECORD_NO);
    }
}
