/*
 * Shows the end-of-level overlay above the game: a dimmed backdrop, a short win or lose banner,
 * and then a window with up to three animated stars, score and money that count up, a restart or
 * next button and a cancel button. Callers set win, stars, score and money, and show() then
 * creates the Stage and calls buildStage(), which lays out the actors and queues timed scene2d
 * actions. render() counts animTime down, drives the number count-up and steps the stage. Because
 * win and stars are read only while building, they must be set before show() or a rebuild. hide()
 * and dispose() release the stage only while showing is true.
 */
package com.evriren.spevo.game.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameScreen;
import com.evriren.spevo.levels.LevelsScreen;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.utils.ParticleEffectActor;

/**
 * Timeline, measured from each buildStage: the banner runs from 0 to 3 s, the window fades in from
 * 2 to 3 s, the numbers count up from 2 to 3 s, the restart button becomes clickable at 3 s, and
 * earned stars appear at 3, 4 and 5 s.
 */
public class GameUiOver extends AbstractGameScreen {
		
	/**
	 * When true, buildStage turns on scene2d debug drawing for the two top-level stacks only, not
	 * for their children.
	 */
	private static final boolean DEBUG = false;
	
	/**
	 * Created anew on every show() and disposed in hide() or dispose(). It is null until the first
	 * show(), so buildStage and getInputProcessor depend on show() having run.
	 */
	private Stage stage;
	
	private Label messageLabel;
	private Label scoreLabel;
	private Label scoreScoreLabel;
	private Label moneyLabel;
	private Label moneyScoreLabel;
	private TextButton buttonRestart;
	
	private Stack stackMenu;
	private Button buttonCancel;
	
	private Image star1BackgroundImage;
	private Image star1ForegroundImage;
	private Image star2BackgroundImage;
	private Image star2ForegroundImage;
	private Image star3BackgroundImage;
	private Image star3ForegroundImage;
	
	private Image backgroundImage;
	private Image titleImage;
	private Label titleLabel;
	
	private Stack stackMessage;
	private ParticleEffectActor messageParticle;
	private ParticleEffectActor particleRestart;
	private Image scoreScoreBackgroundImage;
	private Image moneyScoreBackgroundImage;	
	
	private ParticleEffectActor star1Particle;
	private ParticleEffectActor star2Particle;
	private ParticleEffectActor star3Particle;
	
	/**
	 * Seconds left on the count-up clock. buildStage sets it to 3 and render lowers it to 0; the
	 * labels count only during the final second.
	 */
	private float animTime;
	
	/**
	 * Set by show() and cleared by hide() or dispose(), so the stage is released at most once per
	 * show().
	 */
	private boolean showing = false;
	/**
	 * Number of foreground stars that animate in: 3 or more animates all three, and 0 or less
	 * animates none.
	 */
	private int stars = 0;	
	
	/**
	 * Final values of the count-up. render reads them every frame, so they can be set before or
	 * during the animation.
	 */
	private int scoreAnimTarget = 0;
	private int moneyAnimTarget = 0;
	
	/**
	 * Chooses the banner text, the window title and the restart button's text, and is read only
	 * while buildStage runs.
	 */
	private boolean win = false;
		
	public GameUiOver(ExtendedGame game) {	
		super(game);				
	}
	
	public void setWin(boolean win) {
		this.win = win;
	}
	
	public void setScore(int score) {
		this.scoreAnimTarget = score;
	}
	
	public void setMoney(int money) {
		this.moneyAnimTarget = money;
	}
	
	/**
	 * Rebuilds the whole overlay from the current win and stars and restarts every timed action.
	 * It needs stage to exist already.
	 */
	public void buildStage() {
		// Restarts the count-up clock. Starting at 3 seconds, the numbers count from second 2 to
		// second 3, which matches the window's fade-in.
		animTime = 3f;
		
		// Removes the previous build's actors so a rebuild does not stack a second copy of the
		// overlay, and releases their particles.
		stage.clear();					
		// Disposes the particle actors from the previous build; the instances created below
		// replace these references.
		if(messageParticle!=null) messageParticle.dispose();
		if(particleRestart!=null) particleRestart.dispose();
		if(star1Particle!=null) star1Particle.dispose();
		if(star2Particle!=null) star2Particle.dispose();
		if(star3Particle!=null) star3Particle.dispose();

		// Full-screen dim layer: a white skin region tinted to half-transparent black and sized
		// 800x480.
		Stack colorStack = new Stack();
		
			Table colorLayout = new Table();
			colorLayout.center();
			
				Image imageColor = new Image(Assets.instance.gameAssets.assetGameUi.skin, "white");
				imageColor.setColor(0, 0, 0, 0.5f);
		
				colorLayout.add(imageColor).prefWidth(800f).prefHeight(480f);
				
			colorStack.add(colorLayout);			
		
		stage.addActor(colorStack);		
				
		colorStack.setSize(800f, 480f);
		// Centres the stack on (400, 240): 400 - 800/2 = 0 and 240 - 480/2 = 0, so the stack
		// covers the area from the origin.
		colorStack.setPosition(400f - colorStack.getWidth()/2, 240f - colorStack.getHeight()/2);				
		
		// Banner stack that appears first. It starts fully transparent, and its action further
		// down fades it in and out.
		stackMessage = new Stack();
		stage.addActor(stackMessage);
		
		stackMessage.setSize(800f, 480f);
		stackMessage.setPosition(400f - stackMessage.getWidth()/2, 240f - stackMessage.getHeight()/2);
		
		Table messageLayer = new Table();
			
			messageLabel = new Label(win ? ("~ "+LanguagesManager.getInstance().getString("Game Win")+" ~") : ("~ "+LanguagesManager.getInstance().getString("Game Over")+" ~"), 
										   			 Assets.instance.gameAssets.assetGameUi.skin, "big");
			messageLabel.setFontScale(1f);
			messageLayer.center();
			
				Cell messageCell = messageLayer.add(messageLabel);
							
		stackMessage.add(messageLayer);
		
		Table messageParticleLayer = new Table();
		
			messageParticle = Assets.instance.gameAssets.assetGameUi.particleActorGameOver.cpy();
			messageParticle.setWidth(400f);
			messageParticle.setTouchable(Touchable.disabled);
			
			messageParticle.startAnim(1f);
			messageParticleLayer.center();
			
			// The particle cell takes the label's preferred width (at least 200) and the full
			// stack height. The bottom padding of half that height lifts the particle upward
			// inside the centred table.
			messageParticleLayer.add(messageParticle).minWidth(200f).prefWidth(messageCell.getPrefWidth()).prefHeight(stackMessage.getHeight()).padBottom(stackMessage.getHeight()/2f);
        
		// Inserted before the label layer so the Stack draws the particle behind the text.
		stackMessage.addActorBefore(messageLayer, messageParticleLayer);
		
		stackMessage.setColor(1f, 1f, 1f, 0f);
		
		stackMenu = new Stack();
		stage.addActor(stackMenu);	
		
		// The window is 800/3 ≈ 266.7 wide and 480/4*3-30 = 330 high; the next line centres it at
		// x ≈ 266.7, y = 75.
		stackMenu.setSize(800f/3, 480f/4*3-30);
		stackMenu.setPosition(400f-stackMenu.getWidth()/2, 240f-stackMenu.getHeight()/2);
		
		stackMenu.setColor(Color.WHITE.set(1,1,1,1));
		
		Table backgroundLayer = new Table();				
			
			backgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "window_background");				
			backgroundLayer.center().row();
			Cell backgroundImageCell = backgroundLayer.add(backgroundImage).padTop(25).prefSize(999f, 999f);
			
		stackMenu.add(backgroundLayer);
			
			Table titleImageLayer = new Table();
				
				titleImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "window_title_red");				
				titleImageLayer.center().top();				
				Cell titleImageCell = titleImageLayer.add(titleImage);				
			
			stackMenu.add(titleImageLayer);
						
			Table titleLabelLayer = new Table();
				
				titleLabel = new Label(win ? ("~ "+LanguagesManager.getInstance().getString("Game Win")+" ~") : ("~ "+LanguagesManager.getInstance().getString("Game Over")+" ~"), 
									   Assets.instance.gameAssets.assetGameUi.skin, "default");
				titleLabel.setAlignment(Align.center, Align.top);
				
				// The title image is the label size plus 40 on each side and 20 in height. The
				// window background starts half that height lower, so the title sits across the
				// window's top edge; a 100x20 label gives a 180x40 title and a top padding of 20.
				titleImageCell.prefWidth(titleLabel.getWidth()+40+40).prefHeight(titleLabel.getHeight()+20);
				backgroundImageCell.padTop(titleImageCell.getPrefHeight()/2);
				
				titleLabelLayer.center().top();
				
				titleLabelLayer.add(titleLabel);
				
			stackMenu.add(titleLabelLayer);	
			
			Table buttonCancelLayer = new Table();	
				// Cancel leads to the level list with a 0.5 second fade, the same as the BACK key
				// handled in show().
				buttonCancel = new Button(Assets.instance.gameAssets.assetGameUi.skin, "cancel");				
				buttonCancel.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
						game.setScreen(new LevelsScreen(game), ExtendedGame.TRANSITION_FADE, 0.5f);
					}   			
		 		});
				
				buttonCancelLayer.top().right();
				
				// Kept at 32x32 in the top-right corner, pushed down by half the title image's
				// height.
				buttonCancelLayer.add(buttonCancel).maxSize(32f).prefSize(32f).right().top().padTop(titleImageCell.getPrefHeight()/2).padRight(5f);
		 		
			stackMenu.add(buttonCancelLayer);
			
			Table star1LayoutBackground = new Table();
			// The two side stars sit 40 lower than the middle one and are smaller (72.7 against
			// 100). They are padded 25 from the left and right edges.
			star1LayoutBackground.center().top().padTop(titleImageCell.getPrefHeight()+4+40f).left().padLeft(25f);
			
				star1BackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "star_background");
				star1LayoutBackground.add(star1BackgroundImage).prefWidth(72.72727f).prefHeight(72.72727f);
			
			stackMenu.add(star1LayoutBackground);
			
			Table star2LayoutBackground = new Table();
			star2LayoutBackground.center().top().padTop(titleImageCell.getPrefHeight()+4);
				star2BackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "star_background");
				star2LayoutBackground.add(star2BackgroundImage).prefWidth(100f).prefHeight(100f);
			
			stackMenu.add(star2LayoutBackground);
			
			Table star3LayoutBackground = new Table();
			star3LayoutBackground.center().top().padTop(titleImageCell.getPrefHeight()+4+40f).right().padRight(25f);
		
				star3BackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "star_background");
				star3LayoutBackground.add(star3BackgroundImage).prefWidth(72.72727f).prefHeight(72.72727f);
			
			stackMenu.add(star3LayoutBackground);				
			
			Table star1LayoutParticle = new Table();
			// Each particle layer copies the padding and size of the matching foreground star
			// layer but is shifted upward by a fixed offset, so each burst lines up with its own
			// star.
			star1LayoutParticle.center().top().padTop(titleImageCell.getPrefHeight()+4+40f+5-32.863636f).left().padLeft(28.5f);
			
				star1Particle = Assets.instance.gameAssets.assetGameUi.particleActorStar.cpy();
				// Emission is stopped when the overlay is built. Each star's particle is started
				// only by the run action at the end of that star's animation.
				star1Particle.setWidth(0);
				star1Particle.setTouchable(Touchable.disabled);
				
				star1Particle.setParticleColor(ParticleEffectActor.GREEN);
				star1Particle.stopEmission();
				
				star1LayoutParticle.add(star1Particle).prefWidth(65.72727f).prefHeight(65.72727f);
			
			stackMenu.add(star1LayoutParticle);
			
			Table star2LayoutParticle = new Table();
			star2LayoutParticle.center().top().padTop(titleImageCell.getPrefHeight()+4+7-45);
			
				star2Particle = Assets.instance.gameAssets.assetGameUi.particleActorStar.cpy();
				star2Particle.setWidth(0);
				star2Particle.setTouchable(Touchable.disabled);
				
				star2Particle.setParticleColor(ParticleEffectActor.YELLOW);
				star2Particle.stopEmission();
				
				star2LayoutParticle.add(star2Particle).prefWidth(90f).prefHeight(90f);
			
			stackMenu.add(star2LayoutParticle);
			
			Table star3LayoutParticle = new Table();
			star3LayoutParticle.center().top().padTop(titleImageCell.getPrefHeight()+4+40f+5-32.863636f).right().padRight(28.5f);
			
				star3Particle = Assets.instance.gameAssets.assetGameUi.particleActorStar.cpy();
				star3Particle.setWidth(0);
				star3Particle.setTouchable(Touchable.disabled);
				
				star3Particle.setParticleColor(ParticleEffectActor.RED);
				star3Particle.stopEmission();
								
				star3LayoutParticle.add(star3Particle).prefWidth(65.72727f).prefHeight(65.72727f);
			
			stackMenu.add(star3LayoutParticle);
			
			Table star1Layout = new Table();
			star1Layout.center().top().padTop(titleImageCell.getPrefHeight()+4+40f+5).left().padLeft(28.5f);
			
				star1ForegroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "star1");
				// Foreground stars start transparent, so a star that the stars count does not
				// reach stays invisible and only its background slot shows.
				star1ForegroundImage.setColor(1f, 1f, 1f, 0f);
				star1Layout.add(star1ForegroundImage).prefWidth(65.72727f).prefHeight(65.72727f);
			
			stackMenu.add(star1Layout);
			
			Table star2Layout = new Table();
			star2Layout.center().top().padTop(titleImageCell.getPrefHeight()+4+7);
			
				star2ForegroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "star2");
				star2ForegroundImage.setColor(1f, 1f, 1f, 0f);
				star2Layout.add(star2ForegroundImage).prefWidth(90f).prefHeight(90f);
			
			stackMenu.add(star2Layout);
			
			
			Table star3Layout = new Table();
			star3Layout.center().top().padTop(titleImageCell.getPrefHeight()+4+40f+5).right().padRight(28.5f);
			
				star3ForegroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "star3");
				star3ForegroundImage.setColor(1f, 1f, 1f, 0f);
				star3Layout.add(star3ForegroundImage).prefWidth(65.72727f).prefHeight(65.72727f);
			
			stackMenu.add(star3Layout);
		
			Table scoreBackLayout = new Table();
		
			scoreBackLayout.center().top().padTop(titleImageCell.getPrefHeight()+120f);
			
				// Score backdrop: two rows of label backgrounds, with a star icon and a money icon
				// layered over them. The icons' negative left padding shifts them left of their
				// cells.
				Stack scoreScoreBackgroundStack = new Stack();	
				
					Table scoreBackgroundLayout = new Table();
					
						scoreScoreBackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "textlabel_background");
						scoreBackgroundLayout.add(scoreScoreBackgroundImage).fillX().prefWidth(150f).padLeft(110f).padRight(15f).prefHeight(30f);
							
						scoreBackgroundLayout.row().padTop(4f);
							
						moneyScoreBackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "textlabel_background");
						scoreBackgroundLayout.add(moneyScoreBackgroundImage).fillX().prefWidth(150f).padLeft(110f).padRight(15f).prefHeight(30f);
					
					scoreScoreBackgroundStack.add(scoreBackgroundLayout);		
					
					Table scoreFrontLayout = new Table();			
						
					Image scoreFrontScoreImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "star_yellow");											
						scoreFrontLayout.add(scoreFrontScoreImage).fillX().prefWidth(28f).padLeft(-20f).padRight(15f).prefHeight(28f).padTop(2f);
					
						scoreFrontLayout.row().padTop(6f);
						
					Image scoreFrontMoneyImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "money_small");											
						scoreFrontLayout.add(scoreFrontMoneyImage).fillX().prefWidth(28f).padLeft(-20f).padRight(15f).prefHeight(28f);							
					
						scoreFrontLayout.row();
						
					scoreScoreBackgroundStack.add(scoreFrontLayout);													
													
				scoreBackLayout.add(scoreScoreBackgroundStack);
							
			// Inserted before the first star layer, so the score area is drawn beneath all the
			// star layers added after it.
			stackMenu.addActorBefore(star1LayoutBackground, scoreBackLayout);
	
			Table scoreLayout = new Table();
		
			// Uses the same top padding as the backdrop, so the two 30-high rows, 4 apart, line up
			// with the label backgrounds.
			scoreLayout.center().top().padTop(titleImageCell.getPrefHeight()+120f);
				
				scoreLabel = new Label(LanguagesManager.getInstance().getString("Score"), Assets.instance.gameAssets.assetGameUi.skin, "default");
				scoreLabel.setAlignment(Align.center);
				scoreLayout.add(scoreLabel).prefWidth(100f).padLeft(10f).prefHeight(30f);
				
				scoreScoreLabel = new Label("0", 
											Assets.instance.gameAssets.assetGameUi.skin, "default");
				scoreScoreLabel.setAlignment(Align.center);
				scoreLayout.add(scoreScoreLabel).fillX().prefWidth(150f).padRight(15f).prefHeight(30f);
				
				scoreLayout.row().padTop(4f);
				
				moneyLabel = new Label(LanguagesManager.getInstance().getString("Money"), Assets.instance.gameAssets.assetGameUi.skin, "default");
				moneyLabel.setAlignment(Align.center);
				scoreLayout.add(moneyLabel).prefWidth(100f).padLeft(10f).prefHeight(30f);
				
				moneyScoreLabel = new Label("0", 
											Assets.instance.gameAssets.assetGameUi.skin, "default");
				moneyScoreLabel.setAlignment(Align.center);
				scoreLayout.add(moneyScoreLabel).fillX().prefWidth(150f).padRight(15f).prefHeight(30f);
				
				// The button row spans both columns, centred, with the same side padding as the
				// rows above it.
				scoreLayout.row().colspan(2).center().padLeft(10f).padRight(15f).padTop(4f);
				
				// The text depends on win, but a click always hides this overlay and starts a new
				// GameScreen.
				buttonRestart = new TextButton(win ? LanguagesManager.getInstance().getString("Next Level") : LanguagesManager.getInstance().getString("Restart"), Assets.instance.gameAssets.assetGameUi.skin, "yellow");
				buttonRestart.align(Align.center);
				buttonRestart.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						Assets.instance.commonAssets.assetsSounds.soundClickLoading.play(Prefs.instance.volSound);
						
						// hide() runs before the screen change and disposes this stage and its
						// particles. The showing flag keeps any further hide() from disposing them
						// a second time.
						hide();
						game.setScreen(new GameScreen(game), ExtendedGame.TRANSITION_FADE, ExtendedGame.TRANSITION_DURATION_DEFAULT);
					}   			
		 		});
				// Stays disabled until the action below enables it at 3 seconds, when the window
				// has finished fading in.
				buttonRestart.setTouchable(Touchable.disabled);
				
				Cell restartCell = scoreLayout.add(buttonRestart).fillX().minWidth(200f);
				
			stackMenu.addActorBefore(star1LayoutBackground, scoreLayout);
		
			Table particlesLayer = new Table();				
				// Adding 30 + 4 + 30 to the score table's offset skips the score row, the 4 gap
				// and the money row, which puts the particles on the button row.
				particlesLayer.center().top().padTop(titleImageCell.getPrefHeight()+120f+30+4+30);
				
				particleRestart = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();				
				// Emits over 1.25 times the button cell's preferred width, and only after the
				// banner action starts it.
				particleRestart.setWidth(1.25f*restartCell.getPrefWidth());
				particleRestart.setParticleColor(ParticleEffectActor.YELLOW);
				particleRestart.stopEmission();
				particleRestart.setTouchable(Touchable.disabled);
				particlesLayer.add(particleRestart).minWidth(200f).padBottom(8f).prefWidth(restartCell.getPrefWidth()).prefHeight(restartCell.getPrefHeight());
			
			stackMenu.add(particlesLayer);				
			
		// The window takes no input and stays transparent until its action below fades it in and
		// enables touch.
		stackMenu.setTouchable(Touchable.disabled);
		stackMenu.setColor(1f,1f,1f,0f);
		
		// Banner sequence: fades in from 0 to 1 s and holds from 1 to 2 s. From 2 to 3 s it fades
		// out while its particle stops and the button particle starts, and it is hidden at 4 s.
		stackMessage.addAction(sequence(fadeIn(1f, Interpolation.linear), delay(1f), parallel(fadeOut(1f, Interpolation.linear), run(new Runnable(){
			@Override
			public void run() {
				messageParticle.stopAnim(1f);
				particleRestart.start();
			}				
		})), delay(1f), visible(false)));
		
		// The window fades in from 2 to 3 seconds and only then accepts input.
		stackMenu.addAction(sequence(delay(2f), fadeIn(1f, Interpolation.linear), touchable(Touchable.enabled)));
		buttonRestart.addAction(sequence(delay(3f), touchable(Touchable.enabled)));		
		
		// Each earned star animates one second after the one before, starting at 3 s. With stars =
		// 2, stars 1 and 2 animate at 3 s and 4 s and star 3 stays hidden.
		if(stars>=1) {			
			// Over one second the star shrinks by 100 at once, grows by 125 and settles back by
			// 25, a net size change of zero. At the same time it turns back from 90 degrees and
			// fades in, and then its particle starts.
			star1ForegroundImage.addAction(sequence(delay(3f), parallel(sequence( sizeBy(-100f, -100f), sizeBy(125f, 125f, 0.5f, Interpolation.circle), sizeBy(-25f, -25f, 0.5f, Interpolation.elastic)), sequence(rotateBy(90f), rotateBy(-90f, 1f, Interpolation.exp10)), fadeIn(1f, Interpolation.linear)), run(new Runnable(){
				@Override
				public void run() {
					star1Particle.start();
				}				
			})));
		}
		
		if(stars>=2) {
			star2ForegroundImage.addAction(sequence(delay(4f), parallel(sequence( sizeBy(-100f, -100f), sizeBy(125f, 125f, 0.5f, Interpolation.circle), sizeBy(-25f, -25f, 0.5f, Interpolation.elastic)), sequence(rotateBy(90f), rotateBy(-90f, 1f, Interpolation.exp10)), fadeIn(1f, Interpolation.linear)), run(new Runnable(){
				@Override
				public void run() {
					star2Particle.start();
				}				
			})));
		}
		
		if(stars>=3) {
			star3ForegroundImage.addAction(sequence(delay(5f), parallel(sequence( sizeBy(-100f, -100f), sizeBy(125f, 125f, 0.5f, Interpolation.circle), sizeBy(-25f, -25f, 0.5f, Interpolation.elastic)), sequence(rotateBy(90f), rotateBy(-90f, 1f, Interpolation.exp10)), fadeIn(1f, Interpolation.linear)), run(new Runnable(){
				@Override
				public void run() {
					star3Particle.start();
				}				
			})));
		}		
		
		messageParticle.start();
		
		stackMessage.setDebug(DEBUG, false);
		stackMenu.setDebug(DEBUG, false);
	}
	
	/**
	 * True between show() and the next hide() or dispose().
	 */
	public boolean isShowing() {
		return showing;
	}
	
	/**
	 * Takes effect at the next buildStage, not on the overlay already built.
	 */
	public void setStars(int stars) {
		this.stars = stars;
	}
	
	/**
	 * Passes RECORD_NO to the two-argument render.
	 */
	@Override
	public void render(float delta) {
		render(delta, ExtendedGame.RECORD_NO);
	}

	@Override
	public void render(float deltaTime, int record) {
		ExtendedGame.recordBegin(record);
		
		// Clamped at 0, so the last frames show the exact targets.
		animTime = Math.max(animTime-deltaTime, 0);
		
		// Counts up only in the last second. With animTime 0.25 and a target of 200, (1 - 0.25) *
		// 200 = 150 is shown; before that second, the labels keep "0".
		if(animTime<=1) {
			scoreScoreLabel.setText(String.valueOf((int)((1f-animTime/1f)*scoreAnimTarget)));
			moneyScoreLabel.setText(String.valueOf((int)((1f-animTime/1f)*moneyAnimTarget)));
		}
		
		stage.act(deltaTime);
		stage.draw();
		
		ExtendedGame.recordEnd(record);
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void show() {
		showing = true;
		
		// A new stage is made on each show(). BACK leads to the level list, but the key is still
		// passed on to the stage's own handling.
		stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT)) {
			@Override
			public boolean keyDown(int keyCode) {
				if(keyCode == Keys.BACK) {
					game.setScreen(new LevelsScreen(game), ExtendedGame.TRANSITION_FADE, 0.5f);
				}				
	        	return super.keyDown(keyCode);
			}
		};
				
		buildStage();		
	}

	/**
	 * Does nothing unless showing is true. It nulls the particle references so that a later
	 * buildStage does not dispose them again.
	 */
	@Override
	public void hide() {
		if(showing) {			
			showing = false;
			stage.dispose();					
			
			if(messageParticle!=null){
				messageParticle.dispose();
				messageParticle = null;
			}
			if(particleRestart!=null){
				particleRestart.dispose();
				particleRestart = null;
			}
			if(star1Particle!=null){
				star1Particle.dispose();
				star1Particle = null;
			}
			if(star2Particle!=null){
				star2Particle.dispose();
				star2Particle = null;
			}
			if(star3Particle!=null){
				star3Particle.dispose();
				star3Particle = null;
			}
		}
	}

	@Override
	public void pause() {}
	
	@Override
	public void hardPause() {}

	/**
	 * Rebuilds the overlay, restarting every animation and the count-up from the beginning.
	 */
	@Override
	public void hardResume() {
		buildStage();
	}

	@Override
	public void resume() {}

	/**
	 * Releases only the stage; the particle actors are disposed in hide() or in the next
	 * buildStage.
	 */
	@Override
	public void dispose() {
		if(showing) {
			showing = false;
			stage.dispose();			
		}
	}
	
	/**
	 * Returns the current stage, which is null before the first show().
	 */
	@Override
	public InputProcessor getInputProcessor() {
		return stage;
	}
	
	/**
	 * Rebuilds with the current win and stars and restarts the whole timeline.
	 */
	public void reload() {
		buildStage();
	}
}
