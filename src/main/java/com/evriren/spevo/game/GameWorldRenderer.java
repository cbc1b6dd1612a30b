/*
 * Draws one frame of the game world and its HUD from the state held by a GameWorldController.
 * render first advances its own timers: the camera zoom eases from 3.5 to 1 over two seconds, the
 * HUD fade-in only starts once that zoom ends, and the Level Up timer counts down. It then re-lays
 * out the text and draws in layers: the background, the light pass, particles, hollows under the
 * colorize shader, textures, explosions and cursor, then the bars and buttons in world units. Last
 * come the text labels and the tutorial in UI units. The tutorial only runs for world 0, level 0;
 * resize, dispose and reload keep the viewports, resources and shader reference in step with the
 * game.
 */
package com.evriren.spevo.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.objects.GameBackground;
import com.evriren.spevo.utils.LanguagesManager;

/**
 * Owns the SpriteBatch, Box2DDebugRenderer and GameBackground it creates and releases them in
 * dispose; the colorize shader belongs to the shared assets and is not disposed here.
 */
public class GameWorldRenderer implements Disposable {
	private static final boolean BOX2D_DEBUG = false;
	
	/**
	 * Starting zoom of the world camera; updateCameraZoomTimer eases it to 1 over
	 * CAMERA_ZOOM_TIMER seconds.
	 */
	private static final float CAMERA_ZOOM 			= 3.5f;
	private static final float CAMERA_ZOOM_TIMER	= 2.0f;
	/**
	 * Seconds of HUD fade-in, counted down only after the zoom has fully finished.
	 */
	private static final float FADEIN_TIMER 		= 1.5f;
	/**
	 * Seconds the Level Up text lasts: 0.75 s fade in, 1.5 s fully opaque, 0.75 s fade out
	 * (quarters of this value).
	 */
	private static final float LEVELUP_TIMER		= 3.0f;
	
	private ShaderProgram hollowShader;
	/**
	 * Opaque white, uploaded as the colorize_color uniform each frame before the hollows are
	 * drawn.
	 */
	private static final float[] HOLLOW_SHADER_COLORIZE = new float[] {1.0f, 1.0f, 1.0f};
	
	/**
	 * Wave banner phases in seconds, measured on Assets.instance.time from the moment the wave
	 * number changes.
	 */
	private static float WAVE_APPEAR_TIME = 0.5f;
	private static float WAVE_LIVE_TIME = 0.5f;
	private static float WAVE_DISAPPEAR_TIME = 0.5f;
	
	public static final int	NUM_CLOUDS = 10;
	public static final int FBO_NUM = 6;
	
	float u_anim = 0f;
	
	private GlyphLayout glyphLayoutWave;
	/**
	 * Last wave number seen from the level handler and the time it changed; together they drive
	 * the banner fade.
	 */
	private int waveCurrent;
	private float waveCurrentTime;
	
	private float levelUpTimer;
	private GlyphLayout glyphLayoutLevelUp;
	
	private GlyphLayout glyphLayoutMoney;
	
	private GlyphLayout glyphLayoutLevel;
	
	/**
	 * Localised goal text for the level mode, shown in the banner while the wave number is 0.
	 */
	private String levelMode;
	private GlyphLayout glyphLayoutTime;
	
	/**
	 * Tutorial countdowns: a 3 s delay, then 120 s of display with 4 s fades at each end.
	 */
	private float tutoTimer;
	private float tutoTimerBefore;
	private static final float TUTO_TIMER = 2*60.0f;
	private static final float TUTO_TIMER_BEFORE = 3.0f;
	private static final float TUTO_TIMER_TRANS = 4.0f;
	private GlyphLayout tutoGlyphBarLife;
	private GlyphLayout tutoGlyphBarShield;
	private GlyphLayout tutoGlyphButtonMove;
	private GlyphLayout tutoGlyphButtonTransformation;
	private GlyphLayout tutoGlyphButtonDirection;
	private GlyphLayout tutoGlyphScreenDirection;
	private GlyphLayout tutoGlyphButtonBonus;
	private GlyphLayout tutoGlyphScreenLevel;
	private GlyphLayout tutoGlyphBarXp;
	
	private float cameraZoomTimer;
	private float fadeInTimer;
	
	private GameBackground gameBackground;
	
	protected Box2DDebugRenderer box2dDebugRenderer;
	
	public OrthographicCamera camera;
	public OrthographicCamera cameraUi;
	public Viewport viewport;
	public Viewport viewportUi;
	
	private SpriteBatch batch;
	private GameWorldController gameWorldController;
	
	/**
	 * The controller's spaceship and levelHandler must already exist, because init reads them
	 * right away.
	 */
	public GameWorldRenderer(GameWorldController gameWorldController) {
		this.gameWorldController = gameWorldController;
		init();
	}
	
	private void init() {
		batch = new SpriteBatch();
		
		// The camera starts at CAMERA_ZOOM and the timer at its full length, so the first frame
		// shows the zoomed-out view.
		camera = new OrthographicCamera(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
		cameraZoomTimer = CAMERA_ZOOM_TIMER;
		camera.zoom = CAMERA_ZOOM;
		camera.update();
		viewport = new FillViewport(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT, camera);
		
		cameraUi = new OrthographicCamera(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		cameraUi.update();
		viewportUi = new FillViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT, cameraUi);
		
		gameBackground = new GameBackground(gameWorldController.spaceship,
				20,
				Prefs.instance.userCurrentWorld);
		
		box2dDebugRenderer = new Box2DDebugRenderer();
		
		hollowShader = Assets.instance.gameAssets.assetGameShaders.shaderColorize;
		
		// Initial layouts only; updateGlyphs rebuilds them every frame with the current values and
		// fade alpha.
		glyphLayoutMoney = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontWhite, String.valueOf(Prefs.instance.money));
		glyphLayoutLevel = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlack, String.valueOf(gameWorldController.spaceship.getCurrentLevel()));
		glyphLayoutTime = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontWhite, "00:00");
		waveCurrent = 0;
		// Starting the wave clock now makes the level-mode banner fade in as soon as the level
		// opens.
		waveCurrentTime = Assets.instance.time;
		glyphLayoutWave = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig2, LanguagesManager.getInstance().getString("Wave") + " : " + String.valueOf(waveCurrent));
		glyphLayoutLevelUp = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlack, LanguagesManager.getInstance().getString("Level Up"));
		// Modes 0, 1 and 2 select the goal text shown before the first wave.
		switch (gameWorldController.levelHandler.getLevelMode()) {
		case 0: levelMode = LanguagesManager.getInstance().getString("Kill them all !"); break;
		case 1: levelMode = LanguagesManager.getInstance().getString("Survive !"); break;
		case 2: levelMode = LanguagesManager.getInstance().getString("Speed Up !"); break;
		default : break;
		}
		
		fadeInTimer = FADEIN_TIMER;
		levelUpTimer = 0.0f;
		
		// The tutorial layouts are only built for the first level of the first world; updateTuto
		// checks the same condition before touching them.
		if ((Prefs.instance.userCurrentLevel == 0) && (Prefs.instance.userCurrentWorld == 0)) {
			initTuto();
		}
	}
	
	/**
	 * Public so the tutorial can be restarted; it resets both countdowns and rebuilds every label.
	 */
	public void initTuto() {
		tutoTimer = TUTO_TIMER;
		tutoTimerBefore = TUTO_TIMER_BEFORE;
		tutoGlyphBarLife = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoBarLife"));
		tutoGlyphBarShield = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoBarShield"));
		tutoGlyphButtonMove = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoButtonMove"));
		tutoGlyphButtonTransformation = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoButtonTransformation"));
		tutoGlyphButtonDirection = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoButtonDirection"));
		tutoGlyphScreenDirection = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoScreenDirection"));
		tutoGlyphButtonBonus = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoButtonBonus"));
		tutoGlyphScreenLevel = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoScreenLevel"));
		tutoGlyphBarXp = new GlyphLayout(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoBarXp"));
	}
	
	/**
	 * Besides counting down, this draws the labels, so it must run while the batch is begun with
	 * the UI projection, as render does.
	 */
	public void updateTuto(float deltaTime) {
		tutoTimerBefore = Math.max(tutoTimerBefore - deltaTime, 0);
		if (tutoTimerBefore > 0) return;
		tutoTimer = Math.max(tutoTimer - deltaTime, 0.0f);
		if ((Prefs.instance.userCurrentLevel == 0) && (Prefs.instance.userCurrentWorld == 0)) {
			if (tutoTimer > 0) {
				float tutoRatio = 0.0f;
				// Fade in over the first 4 s, fade out over the last 4 s. For example, 2 s after
				// the delay tutoTimer is 118 and the alpha is (120-118)/4 = 0.5. In between the
				// ratio goes above 1, and Color clamps it to 1.
				if (tutoTimer < TUTO_TIMER_TRANS) {
					tutoRatio = Interpolation.linear.apply(tutoTimer / TUTO_TIMER_TRANS);
				}
				else {
					tutoRatio = Interpolation.linear.apply((TUTO_TIMER - tutoTimer) / TUTO_TIMER_TRANS);
				}
				// With a wrap width of 0, the alignment is taken around the draw x. Left text
				// starts at x, right text ends at x, and centred text is centred on x.
				tutoGlyphBarLife.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoBarLife"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.left, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall.draw(batch, tutoGlyphBarLife, -345.0f, 0.0f);
				tutoGlyphBarShield.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoBarShield"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.right, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall.draw(batch, tutoGlyphBarShield, +345.0f, 0.0f);
				tutoGlyphButtonMove.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoButtonMove"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.left, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor.draw(batch, tutoGlyphButtonMove, -345.0f, -80.0f);
				tutoGlyphButtonDirection.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoButtonDirection"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.right, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor.draw(batch, tutoGlyphButtonDirection, +345.0f, -80.0f);
				tutoGlyphButtonTransformation.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoButtonTransformation"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.right, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor.draw(batch, tutoGlyphButtonTransformation, +250.0f, -112.0f);
				tutoGlyphScreenDirection.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor, LanguagesManager.getInstance().getString("TutoScreenDirection"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.center, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackColor.draw(batch, tutoGlyphScreenDirection, 0.0f, +200.0f);
				tutoGlyphButtonBonus.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoButtonBonus"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.right, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall.draw(batch, tutoGlyphButtonBonus, +345.0f, +173.0f);
				tutoGlyphScreenLevel.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoScreenLevel"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.center, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall.draw(batch, tutoGlyphScreenLevel, 0.0f, -160.0f);
				// The same XP label is drawn twice, once ending at x -35 and once starting at +35,
				// so it sits on both sides of the centre.
				tutoGlyphBarXp.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoBarXp"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.right, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall.draw(batch, tutoGlyphBarXp, -35.0f, -200.0f);
				tutoGlyphBarXp.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall, LanguagesManager.getInstance().getString("TutoBarXp"), new Color(1.0f, 1.0f, 1.0f, tutoRatio), 0.0f, Align.left, false);
				Assets.instance.commonAssets.assetsUi.bitmapFontBlackSmall.draw(batch, tutoGlyphBarXp, +35.0f, -200.0f);
			}
		}
	}
	
	/**
	 * True until the opening zoom has run its full CAMERA_ZOOM_TIMER.
	 */
	public boolean isZooming() {
		return (cameraZoomTimer > 0.0f);
	}
	
	public OrthographicCamera getWorldCamera() {
		return camera;
	}
    
	/**
	 * Normal rendering uses RECORD_NO, which also enables the light passes.
	 */
	public void render(float deltaTime) {
		render(deltaTime, ExtendedGame.RECORD_NO);
	}

	/**
	 * The timer is clamped at 0, so the zoom settles exactly at 1 and stays there.
	 */
	private void updateCameraZoomTimer(float deltaTime) {
		cameraZoomTimer = Math.max(cameraZoomTimer - deltaTime, 0.0f);
	    // With r = 1 - timer/2, zoom = 2.5*(1 - swing(r)) + 1: at r = 0 this is 3.5 and at r = 1
	    // it is 1. Swing overshoots, so the zoom dips briefly below 1 before settling.
	    camera.zoom = (CAMERA_ZOOM - 1)*(1-Interpolation.swing.apply(1 - cameraZoomTimer / CAMERA_ZOOM_TIMER))+1;
	    camera.update();
	}
	/**
	 * Goes from 0 to 1 as the zoom plays out.
	 */
	public float getZoomTimerRatio() {
		return 1.0f - cameraZoomTimer / CAMERA_ZOOM_TIMER;
	}
	
	private void updateFadeInTimer(float deltaTime) {
		// The exact comparison holds because cameraZoomTimer is clamped to 0.0f, which makes the
		// ratio exactly 1.
		if (getZoomTimerRatio() == 1.0f) {
			fadeInTimer = Math.max(fadeInTimer - deltaTime, 0.0f);
		}
	}
	/**
	 * Goes from 0 to 1 over the fade-in; render and updateGlyphs apply sine easing to it for the
	 * HUD alpha.
	 */
	public float getFadeInTimerRatio() {
		return 1.0f - fadeInTimer / FADEIN_TIMER;
	}
	
	private void updateGlyphs(float deltaTime) {
		glyphLayoutMoney.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhite, String.valueOf(Prefs.instance.money));
		// The first setText measures the text. The second reuses that width as the wrap width with
		// centre alignment and applies the fade alpha.
		glyphLayoutMoney.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhite, String.valueOf(Prefs.instance.money), new Color(1.0f, 1.0f, 1.0f, Interpolation.sine.apply(getFadeInTimerRatio())), glyphLayoutMoney.width, Align.center, true);
		// The ship level is shown as a Roman numeral, measured and then centred the same way as
		// the money.
		glyphLayoutLevel.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlack, Assets.toRoman(gameWorldController.spaceship.getCurrentLevel()));
		glyphLayoutLevel.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlack, Assets.toRoman(gameWorldController.spaceship.getCurrentLevel()), new Color(1.0f, 1.0f, 1.0f, Interpolation.sine.apply(getFadeInTimerRatio())), glyphLayoutLevel.width, Align.center, true);
		// The remaining time is only laid out in the timed modes, the same ones in which render
		// draws it.
		if ((gameWorldController.levelHandler.getLevelMode() == Params.AssetLevel.MODE_TIME_SPEED) || (gameWorldController.levelHandler.getLevelMode() == Params.AssetLevel.MODE_TIME_SURVIVE)){
			glyphLayoutTime.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhite, gameWorldController.levelHandler.getStringRemainingTime());
		}
		// A new wave number restarts the banner clock, so each wave gets its own fade-in, hold and
		// fade-out.
		if (waveCurrent != gameWorldController.levelHandler.getCurrentWave()) {
			waveCurrentTime = Assets.instance.time;
			waveCurrent = gameWorldController.levelHandler.getCurrentWave();
		}
		String str = LanguagesManager.getInstance().getString("Wave") + " : " + String.valueOf(waveCurrent);
		if (waveCurrent == 0) str = levelMode;
		// Alpha by elapsed time: at 0.25 s it is 0.5, from 0.5 to 1.0 s it is 1, at 1.25 s it is
		// 1-(0.25/0.5) = 0.5, and after 1.5 s it stays at 0.
		if (Assets.instance.time - waveCurrentTime <= WAVE_APPEAR_TIME) {
			glyphLayoutWave.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig2, str, new Color(1.0f, 1.0f, 1.0f, (Assets.instance.time - waveCurrentTime)/WAVE_APPEAR_TIME), 400.0f, Align.center, true);
		}
		else if (Assets.instance.time - waveCurrentTime <= WAVE_APPEAR_TIME + WAVE_LIVE_TIME) {
			glyphLayoutWave.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig2, str, new Color(1.0f, 1.0f, 1.0f, 1.0f), 400.0f, Align.center, true);
		}
		else if (Assets.instance.time - waveCurrentTime <= WAVE_APPEAR_TIME + WAVE_LIVE_TIME + WAVE_DISAPPEAR_TIME) {
			glyphLayoutWave.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig2, str, new Color(1.0f, 1.0f, 1.0f, 1.0f -(Assets.instance.time - waveCurrentTime - WAVE_APPEAR_TIME - WAVE_LIVE_TIME)/WAVE_DISAPPEAR_TIME), 400.0f, Align.center, true);
		}
		else {
			glyphLayoutWave.setText(Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig2, str, new Color(1.0f, 1.0f, 1.0f, 0.0f), 400.0f, Align.center, true);
		}
	}
	
	/**
	 * Timers are advanced before the glyphs are rebuilt, so every alpha in this frame uses this
	 * frame's ratios. recordBegin and recordEnd bracket all the drawing for the given record mode.
	 */
	public void render(float deltaTime, int record) {
		updateCameraZoomTimer(deltaTime);
		updateFadeInTimer(deltaTime);
		
		updateGlyphs(deltaTime);
		
		levelUpTimer = Math.max(levelUpTimer - deltaTime, 0.0f);
		
		// World units are used for the background, objects, bars and buttons, up to the switch to
		// cameraUi.
		batch.setProjectionMatrix(camera.combined);
		
		ExtendedGame.recordBegin(record);
		
		batch.begin();
		
		// The background has its own begin/end pair so the light pass that may follow draws
		// straight over it.
		gameBackground.draw(batch, deltaTime, false);
		
		batch.end();
		
		if (!gameWorldController.levelHandler.isShadow())
		{
			if (record == ExtendedGame.RECORD_NO)
			{
				gameWorldController.rayHandler.setCombinedMatrix(camera);
				gameWorldController.rayHandler.render();
			}
		}
		
		batch.begin();

		
		// Each level-handler draw gets a flag that is true while the HUD fade-in is still running.
		gameWorldController.levelHandler.drawParticles(batch, deltaTime, getFadeInTimerRatio() < 1.0f);
				
		// Flushed so the queued particles are drawn with the default shader before the colorize
		// shader is set.
		batch.flush();
		
		
		// The uniform can only be set while the program is bound, hence the begin/end pair around
		// it.
		hollowShader.begin();
		hollowShader.setUniform3fv("colorize_color", HOLLOW_SHADER_COLORIZE, 0, 3);
		hollowShader.end();
		
		batch.setShader(hollowShader);
		
		gameWorldController.levelHandler.drawHollows(batch, getFadeInTimerRatio() < 1.0f);
		
		batch.flush();
		
		// Null restores the batch's default shader for everything drawn afterwards.
		batch.setShader(null);
		
		gameWorldController.levelHandler.drawTexs(batch, deltaTime, getFadeInTimerRatio() < 1.0f);
		
		batch.flush();
				
		gameWorldController.drawExplosions(batch);
		gameWorldController.levelHandler.drawExplosions(batch);
		
		gameWorldController.spaceship.drawLevelUp(batch);
		
		gameWorldController.levelHandler.drawCursor(batch, deltaTime);
		
		batch.flush();
		
		batch.flush();
		
		// In shadow levels the lights are drawn after every sprite so they cover them. Otherwise
		// they go between the background and the objects. When record is not RECORD_NO, no light
		// pass runs at all.
		if (gameWorldController.levelHandler.isShadow())
		{
			if (record == ExtendedGame.RECORD_NO)
			{
				gameWorldController.rayHandler.setCombinedMatrix(camera);
				gameWorldController.rayHandler.render();
			}
		}
		
		batch.end();
		
		// The bars get the world matrix and the raw fade ratio.
		gameWorldController.bars.draw(batch, deltaTime, camera.combined, getFadeInTimerRatio());
		
		// The pause button and money icon take their alpha from the sine-eased fade ratio, so they
		// ease in after the zoom.
		gameWorldController.pauseButton.setColor(1.0f, 1.0f, 1.0f, Interpolation.sine.apply(getFadeInTimerRatio()));
    	gameWorldController.pauseButton.draw(batch);
		
		gameWorldController.moneyIcon.setColor(1.0f, 1.0f, 1.0f, Interpolation.sine.apply(getFadeInTimerRatio()));
		gameWorldController.moneyIcon.draw(batch);
		
		batch.flush();
		
		// This tint applies to the specials bar and stays on the batch until it is reset to opaque
		// white at the end of render.
		batch.setColor(1.0f, 1.0f, 1.0f, Interpolation.sine.apply(getFadeInTimerRatio()));
		gameWorldController.specialsBar.draw(batch, deltaTime);
		
		batch.flush();
		
		// From here on, positions are in GUI units centred on the origin.
		batch.setProjectionMatrix(cameraUi.combined);
		// The icon width is in world units, so the x offset is scaled by VIEWPORT_GUI_WIDTH /
		// VIEWPORT_WIDTH. The text width is then subtracted so the amount ends beside the icon.
		Assets.instance.commonAssets.assetsUi.bitmapFontWhite.draw(
				batch, 
				glyphLayoutMoney, 
				(2.775f - gameWorldController.moneyIcon.getWidth()) * Constants.VIEWPORT_GUI_WIDTH / Constants.VIEWPORT_WIDTH - glyphLayoutMoney.width,
				219.99998f + glyphLayoutMoney.height / 2.0f);
		
		Assets.instance.commonAssets.assetsUi.bitmapFontBlack.draw(
				batch, 
				glyphLayoutLevel, 
				- glyphLayoutLevel.width / 2.0f,
				-210.0f + glyphLayoutLevel.height / 2.0f);
		
		if ((gameWorldController.levelHandler.getLevelMode() == Params.AssetLevel.MODE_TIME_SPEED) || (gameWorldController.levelHandler.getLevelMode() == Params.AssetLevel.MODE_TIME_SURVIVE)) //SpeedUp ou SurviveMode
			Assets.instance.commonAssets.assetsUi.bitmapFontWhite.draw(
				batch, 
				glyphLayoutTime, 
				-glyphLayoutTime.width / 2.0f,
				221.0f + glyphLayoutTime.height / 2.0f);
		// The banner was laid out with a 400 wide centred wrap, so drawing it at x -200 centres it
		// on x 0.
		if (!gameWorldController.isGameOver()) {
			Assets.instance.commonAssets.assetsUi.bitmapFontWhiteBig2.draw(
					batch, 
					glyphLayoutWave, 
					-200.0f,
					+ glyphLayoutWave.height / 2.0f);
		}
		
		// Every frame that hasLevelUp reports true re-arms the full three-second Level Up display.
		if (gameWorldController.spaceship.hasLevelUp()) {
			levelUpTimer = LEVELUP_TIMER;
		}
		
		if (levelUpTimer > 0) {
			float levelUpTimerRatio = 0;
			// Example: 0.4 s after a level-up the timer is 2.6 and the alpha is (3-2.6)/0.75 ≈
			// 0.53. At 1.5 s or less, the alpha is timer/0.75.
			if (levelUpTimer<LEVELUP_TIMER / 2) {
				levelUpTimerRatio = Interpolation.linear.apply(levelUpTimer / (LEVELUP_TIMER / 4));
			}
			else {
				levelUpTimerRatio = Interpolation.linear.apply((LEVELUP_TIMER - levelUpTimer) / (LEVELUP_TIMER / 4));
			}
			glyphLayoutLevelUp.setText(Assets.instance.commonAssets.assetsUi.bitmapFontBlack, LanguagesManager.getInstance().getString("Level Up"), new Color(1.0f, 1.0f, 1.0f, levelUpTimerRatio), 800.0f, Align.center, false);
			Assets.instance.commonAssets.assetsUi.bitmapFontBlack.draw(batch, glyphLayoutLevelUp, -400.0f, -180.0f);
		}
		
		// Drawn last, so the tutorial labels sit above the rest of the HUD in UI coordinates.
		updateTuto(deltaTime);
		
		batch.end();
		
		// Resets the fade tint so the next frame's background does not inherit it.
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		ExtendedGame.recordEnd(record);
	}

	/**
	 * Both viewports receive the same window size; FillViewport fills the screen and keeps the
	 * aspect ratio, cropping what does not fit.
	 */
	public void resize(int width, int height) {
    	viewport.update(width, height);
    	viewportUi.update(width, height);
	}
    
    @Override
    public void dispose() {
    	batch.dispose();
    	box2dDebugRenderer.dispose();
    	gameBackground.dispose();
    }
    
    /**
     * Rebuilds the background and re-reads the shader from Assets, since the field keeps whatever
     * instance was there when it was last read.
     */
    public void reload() {
        gameBackground.reload();
        hollowShader = Assets.instance.gameAssets.assetGameShaders.shaderColorize;
    }
}
