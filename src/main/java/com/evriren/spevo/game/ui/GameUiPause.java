/*
 * Runs the pause overlay shown over a running level. It draws a centred panel with resume, bonus,
 * restart and exit buttons, each overlaid by its own particle effect, above a half-transparent
 * black backdrop, plus a second bonus panel that lists specials to use or buy. show() creates a
 * fresh Stage and builds the panel only when game assets are loaded, while hide() and dispose()
 * release it, both guarded by the showing flag. Resume-type controls only set the resume flag and
 * selectedSpecial, exposed through hasToResume() and getSelectedSpecial(). Restart and exit hide
 * the overlay and switch screens themselves. Buying a special rebuilds the bonus panel and carries
 * its scroll offset over through savedScrollY, which render() applies on the next frame.
 */
package com.evriren.spevo.game.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameAssets;
import com.evriren.spevo.game.GameScreen;
import com.evriren.spevo.levels.LevelsScreen;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.BuyUi;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.utils.ParticleEffectActor;

public class GameUiPause extends AbstractGameScreen {

    private static final boolean DEBUG = false;
    /**
     * Created anew in every show(), so buildStage() and buildStageBonus() need show() to have run
     * first.
     */
    private Stage stage;
    /**
     * Created once in the constructor and reused across shows; the bonus panel's buy button builds
     * its UI onto this stage, hide() hides it and dispose() releases it.
     */
    private BuyUi buyUi;

    private TextButton buttonResume;
    private TextButton buttonBonus;
    private TextButton buttonRestart;
    private TextButton buttonExit;
    private Button buttonCancel;
    private Image titleImage;
    private Label titleLabel;
    private ParticleEffectActor particleResume;
    private ParticleEffectActor particleBonus;
    private ParticleEffectActor particleRestart;
    private ParticleEffectActor particleExit;
    private Image backgroundImage;
    /**
     * Set true by either cancel button, the resume button, the BACK key and any use-special
     * button; only show() sets it back to false.
     */
    private boolean resume;
    /**
     * True between show() and hide() or dispose(), so the stage and particles are released at most
     * once per show.
     */
    private boolean showing;
    /**
     * Set by the bonus button; render() restores a saved scroll offset only while it is true.
     */
    private boolean showBonus;
    /**
     * The bonus panel currently on the stage, or null before it is first opened; each rebuild
     * removes the previous one first.
     */
    private Stack stackBonus;

    /**
     * Scroll pane of the latest bonus panel, read by the price listener to save its offset and by
     * render() to restore it.
     */
    private ScrollPane scroll;

    /**
     * Index into userSpecials of the special the player chose to use, or -1 when none; every
     * buildStage() resets it.
     */
    private int selectedSpecial;
    /**
     * Pending scroll offset to reapply after a bonus rebuild; -1 means nothing is pending.
     */
    private float savedScrollY;

    public GameUiPause(ExtendedGame game) {
        super(game);

        buyUi = new BuyUi(game);

        this.resume = false;
        this.showing = false;
        this.showBonus = false;
        this.stackBonus = null;
        this.selectedSpecial = -1;
        this.savedScrollY = -1;
    }

    public int getSelectedSpecial() {
        return this.selectedSpecial;
    }

    /**
     * Rebuilds the whole pause panel on the current stage, then sizes and centres it from the
     * buttons' preferred sizes.
     */
    public void buildStage() {   	
        // reset the selected special
    	selectedSpecial = -1;
    	
        // reset stage, and release the particles of an earlier build
        stage.clear();
        // Each build copies four new particle actors below, so the ones from the previous build
        // are released here first.
        if (particleResume != null) particleResume.dispose();
        if (particleBonus != null) particleBonus.dispose();
        if (particleRestart != null) particleRestart.dispose();
        if (particleExit != null) particleExit.dispose();

        // add the background
        Stack stackBackground = new Stack();
        stage.addActor(stackBackground);
        // Fixed 800×480 size and the 400,240 centres used below treat the GUI space as 800 by 480
        // units.
        stackBackground.setSize(800f, 480f);
        stackBackground.setPosition(0, 0);

        // create stack
        Stack stack = new Stack();
        stage.addActor(stack);
        // Provisional size only; the real size is computed from the button table once it is
        // filled.
        stack.setSize(266.66666f, 360f);
        stack.setPosition(400f - stack.getWidth() / 2, 240f - stack.getHeight() / 2);
        stack.setColor(Color.WHITE.set(1.0f, 1.0f, 1.0f, 1.0f));

        // background image
        Table backgroundLayer = new Table();
        backgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "window_background");
        backgroundLayer.center().row();
        // The huge preferred size lets the background grow to whatever size the stack ends up
        // with.
        Cell backgroundImageCell = backgroundLayer.add(backgroundImage).padTop(25f).prefSize(999, 999);              
        stack.add(backgroundLayer);

        // title image
        Table titleImageLayer = new Table();
        titleImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "window_title_red");
        titleImageLayer.center().top();
        Cell titleImageCell = titleImageLayer.add(titleImage);
        stack.add(titleImageLayer);

        // title label
        Table titleLabelLayer = new Table();
        titleLabel = new Label("~ " + LanguagesManager.getInstance().getString("Paused") + " ~", Assets.instance.gameAssets.assetGameUi.skin, "default");
        titleLabel.setAlignment(Align.center, Align.top);
        // Title plate is the label plus 40 on each side and 20 in height; a 120×30 label gives a
        // 200×50 plate.
        titleImageCell.prefWidth(titleLabel.getWidth() + 40 + 40).prefHeight(titleLabel.getHeight() + 20);
        // Lowering the background by half the plate height makes the plate straddle the panel's
        // top edge, 25 for a 50-high plate.
        backgroundImageCell.padTop(titleImageCell.getPrefHeight() / 2);
        titleLabelLayer.center().top();
        titleLabelLayer.add(titleLabel);
        stack.add(titleLabelLayer);

        // cancel button
        Table buttonCancelLayer = new Table();
        buttonCancel = new Button(Assets.instance.gameAssets.assetGameUi.skin, "cancel");
        buttonCancel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            	Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                resume = true;
            }
        });
        buttonCancelLayer.top().right();
        // Uses the same half-plate offset so the cancel button sits at the background's top edge,
        // not at the plate's.
        buttonCancelLayer.add(buttonCancel).maxSize(32f).prefSize(32f).right().top().padTop(titleImageCell.getPrefHeight() / 2).padRight(5f);
        stack.add(buttonCancelLayer);

        // buttons
        Table buttonsLayer = new Table();
        buttonsLayer.center().top();

        buttonResume = new TextButton(LanguagesManager.getInstance().getString("Resume"), Assets.instance.gameAssets.assetGameUi.skin, "green");
        buttonResume.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                resume = true;
            }
        });

        // First button is pushed down by the full plate height plus 4 so the column starts below
        // the title.
        Cell resumeCell = buttonsLayer.add(buttonResume).fillX().padTop(titleImageCell.getPrefHeight() + 4).minWidth(200).padBottom(8);
        buttonsLayer.row();

        buttonBonus = new TextButton(LanguagesManager.getInstance().getString("Bonus"), Assets.instance.gameAssets.assetGameUi.skin, "blue");
        buttonBonus.align(Align.center);
        buttonBonus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
            	
            	// show bonus
            	showBonus = true;
                // The bonus panel is added as another actor on top, so the pause panel stays
                // underneath it.
                buildStageBonus();
            }
        });

        Cell bonusCell = buttonsLayer.add(buttonBonus).fillX().minWidth(200).padBottom(8);
        buttonsLayer.row();

        buttonRestart = new TextButton(LanguagesManager.getInstance().getString("Restart"), Assets.instance.gameAssets.assetGameUi.skin, "yellow");
        buttonRestart.align(Align.center);
        buttonRestart.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

                // Hiding first disposes the stage, particles and buy UI before control moves to a
                // freshly created GameScreen, which restarts the level.
                hide();

                //restart
            	game.setScreen(new GameScreen(game), ExtendedGame.TRANSITION_FADE, ExtendedGame.TRANSITION_DURATION_DEFAULT);
            }
        });

        Cell restartCell = buttonsLayer.add(buttonRestart).fillX().minWidth(200).padBottom(8);
        buttonsLayer.row();

        buttonExit = new TextButton(LanguagesManager.getInstance().getString("Exit"), Assets.instance.gameAssets.assetGameUi.skin, "red");
        buttonExit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

                hide();

                //levels
                game.setScreen(new LevelsScreen(game), ExtendedGame.TRANSITION_FADE, 0.5f);
            }
        });
        buttonExit.align(Align.center);

        Cell exitCell = buttonsLayer.add(buttonExit).fillX().minWidth(200);
        buttonsLayer.padRight(4);
        stack.add(buttonsLayer);

        // add the button particles
        Table particlesLayer = new Table();
        // Mirrors the button column row by row, copying each button cell's preferred size, minimum
        // width and bottom padding, so every effect lines up with its button.
        particlesLayer.center().top();

        // Each button gets its own copy of the shared template; those copies are the ones released
        // in the next build or in hide().
        particleResume = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
        // The effect is made 1.25 times the button's preferred width, so a 200-wide button gets a
        // 250-wide effect.
        particleResume.setWidth(resumeCell.getPrefWidth() * 1.25f);
        particleResume.setParticleColor(ParticleEffectActor.GREEN);
        // The particle layer is added to the stack after the buttons and so lies above them;
        // disabling touch lets clicks fall through to the buttons.
        particleResume.setTouchable(Touchable.disabled);
        particlesLayer.add(particleResume).padTop(titleImageCell.getPrefHeight()).minWidth(200).padBottom(8).
                prefWidth(resumeCell.getPrefWidth()).prefHeight(resumeCell.getPrefHeight());
        particlesLayer.row();

        particleBonus = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
        particleBonus.setWidth(bonusCell.getPrefWidth() * 1.25f);
        particleBonus.setParticleColor(ParticleEffectActor.BLUE);
        particleBonus.setTouchable(Touchable.disabled);
        particlesLayer.add(particleBonus).minWidth(200).padBottom(8).
                prefWidth(bonusCell.getPrefWidth()).prefHeight(bonusCell.getPrefHeight());
        particlesLayer.row();

        particleRestart = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
        particleRestart.setWidth(restartCell.getPrefWidth() * 1.25f);
        particleRestart.setParticleColor(ParticleEffectActor.YELLOW);
        particleRestart.setTouchable(Touchable.disabled);
        particlesLayer.add(particleRestart).minWidth(200).padBottom(8).
                prefWidth(restartCell.getPrefWidth()).prefHeight(restartCell.getPrefHeight());
        particlesLayer.row();

        particleExit = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
        particleExit.setWidth(exitCell.getPrefWidth() * 1.25f);
        particleExit.setParticleColor(ParticleEffectActor.RED);
        particleExit.setTouchable(Touchable.disabled);
        particlesLayer.add(particleExit).minWidth(200).padBottom(8).
                prefWidth(exitCell.getPrefWidth()).prefHeight(exitCell.getPrefHeight());

        stack.add(particlesLayer);

        // update stack
        stack.setWidth(Math.max(buttonsLayer.getPrefWidth() + 20 + 20, 100));
        stack.setHeight(buttonsLayer.getPrefHeight() + 30);
        stack.setPosition(400f - stack.getWidth() / 2, 240f - stack.getHeight() / 2);

        // add background color
        Table backgroundColor = new Table();
        backgroundColor.center();

        Image imageColor = new Image(Assets.instance.gameAssets.assetGameUi.skin, "white");
        // Black at half alpha dims the game drawn behind the overlay.
        imageColor.setColor(0, 0, 0, 0.5f);
        backgroundColor.add(imageColor).prefSize(999, 999);

        // The backdrop lives in its own stack, added to the stage before the panel, so it is drawn
        // beneath it.
        stackBackground.add(backgroundColor);

        // start particles
        particleResume.start();
        particleBonus.start();
        particleRestart.start();
        particleExit.start();

        stack.setDebug(false, false);
    }
    
    /**
     * Builds the bonus panel on top of the pause panel: a money line with a buy button, then a
     * scrolling list with one row per special offering a use button and a price button.
     */
    public void buildStageBonus() {
    	// remove any previous bonus stack
    	if(stackBonus != null)
    		stackBonus.remove();
    	
        // add the background panel
        stackBonus = new Stack();
        stage.addActor(stackBonus);
        // Fixed 410×462 panel centred on the same 400,240 point as the pause panel.
        stackBonus.setSize(410f, 462f);
        stackBonus.setPosition(400f - stackBonus.getWidth() / 2, 240f - stackBonus.getHeight() / 2);
        stackBonus.setColor(Color.WHITE.set(1.0f, 1.0f, 1.0f, 1.0f));

        // background image
        Table backgroundLayer = new Table();
        backgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "window_background");
        backgroundLayer.center().row();
        Cell backgroundImageCell = backgroundLayer.add(backgroundImage).padTop(25f).prefSize(999, 999);              
        stackBonus.add(backgroundLayer);

        // title image
        Table titleImageLayer = new Table();
        titleImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "window_title_red");
        titleImageLayer.center().top();
        Cell titleImageCell = titleImageLayer.add(titleImage);
        stackBonus.add(titleImageLayer);

        // title label
        Table titleLabelLayer = new Table();
        titleLabel = new Label("~ " + LanguagesManager.getInstance().getString("Bonus") + " ~", Assets.instance.gameAssets.assetGameUi.skin, "default");
        titleLabel.setAlignment(Align.center, Align.top);
        titleImageCell.prefWidth(titleLabel.getWidth() + 40 + 40).prefHeight(titleLabel.getHeight() + 20);
        backgroundImageCell.padTop(titleImageCell.getPrefHeight() / 2);
        titleLabelLayer.center().top();
        titleLabelLayer.add(titleLabel);
        stackBonus.add(titleLabelLayer);
        
        // cancel button
        Table buttonCancelLayer = new Table();
        buttonCancel = new Button(Assets.instance.gameAssets.assetGameUi.skin, "cancel");
        buttonCancel.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            	Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // This cancel resumes the game directly rather than going back to the pause
                // buttons.
                resume = true;
            }
        });
        buttonCancelLayer.top().right();
        buttonCancelLayer.add(buttonCancel).maxSize(32f).prefSize(32f).right().top().padTop(titleImageCell.getPrefHeight() / 2).padRight(5f);
        stackBonus.add(buttonCancelLayer);
    	
        // main table
        Table mainLayout = new Table();
        mainLayout.center();       
        
        // top line (with money and buy button)
        Table topLineLayout = new Table();
        topLineLayout.center();
        
        // add the money
        Stack moneyStack = new Stack();

        Table moneyBackgroundLayout = new Table();
        Image moneyBackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "textlabel_background");
        Cell moneyBackgroundCell = moneyBackgroundLayout.add(moneyBackgroundImage).prefWidth(300).prefHeight(48);
        moneyStack.add(moneyBackgroundLayout);

        Table topLayout = new Table();
        topLayout.center();

        // Shows the money balance read at build time; it changes on screen only when the panel is
        // rebuilt.
        Label moneyLabel = new Label(String.valueOf(Prefs.instance.money), Assets.instance.gameAssets.assetGameUi.skin, "default");
        moneyLabel.setAlignment(Align.left);
        topLayout.add(moneyLabel);

        Image moneyImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "money");
        // The coin icon is sized to the label height so both fit on one line.
        topLayout.add(moneyImage).prefSize(moneyLabel.getHeight()).padLeft(2);

        moneyStack.add(topLayout);
        topLineLayout.add(moneyStack);

        // Fits the plate to its contents: 10 + label width + 2 + icon (label height) + 10, so a
        // 40×30 label gives 92.
        moneyBackgroundCell.prefWidth(10 + moneyLabel.getWidth() + 2 + moneyLabel.getHeight() + 10);

        // add the buy button
        Button buyButton = new Button(Assets.instance.gameAssets.assetGameUi.skin, "ui_buy");
        buyButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Opens the purchase UI on this same stage with the game UI skin.
                buyUi.buildStack(stage, Assets.instance.gameAssets.assetGameUi.skin);
            }
        });
        topLineLayout.add(buyButton).padLeft(5);
        // The 50 top padding keeps the money line clear of the title plate.
        mainLayout.add(topLineLayout).padBottom(5).padTop(50).row();

        // add the scrollpane
        Stack scrollStack = new Stack();

        Table scrollBackgroundLayout = new Table();
        Image scrollBackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "textlabel_background");
        Cell scrollBackgroundCell = scrollBackgroundLayout.add(scrollBackgroundImage);
        scrollStack.add(scrollBackgroundLayout);

        Table scrollOutLayout = new Table();
        scrollOutLayout.center();

        Table scrollInLayout = new Table();
        scrollInLayout.center();

        // One row per entry of SPECIAL_PRICES; userSpecials is read with the same index i, so it
        // must have at least that many entries.
        for (int i = 0; i < Constants.SPECIAL_PRICES.length; ++i) {
            Stack stackLine = new Stack();

            Table backLayout = new Table();
            Image backgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "button_blue");
            backLayout.add(backgroundImage).prefHeight(64).prefWidth(364);
            stackLine.add(backLayout);

            Table frontLayout = new Table();
            frontLayout.center();

            // Icon region names are built from the index: "ui_spec0", "ui_spec1" and so on.
            Image specialImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "ui_spec" + String.valueOf(i));
            frontLayout.add(specialImage).prefSize(48).padLeft(5).padRight(5);

            Stack numStack = new Stack();

            Table numBackgroundLayout = new Table();
            Image numBackgroundImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "textlabel_background");
            numBackgroundLayout.add(numBackgroundImage).prefWidth(48).prefHeight(32);
            numStack.add(numBackgroundLayout);

            Label numLabel = new Label(String.valueOf(Assets.instance.assetParams.userSpecials.get(i).number), Assets.instance.gameAssets.assetGameUi.skin, "default");
            numLabel.setAlignment(Align.center);
            numStack.add(numLabel);
            frontLayout.add(numStack).padRight(5);

            Button useButton;
            // Use is enabled when the player owns at least one; special 0 is further limited to
            // the last level of the current world, e.g. level index 9 in a 10-level world.
            if (Assets.instance.assetParams.userSpecials.get(i).number > 0 &&
            	(i!=0 || Prefs.instance.userCurrentLevel == Assets.instance.assetParams.userWorlds.get(Prefs.instance.userCurrentWorld).userLevels.size-1)) {
                useButton = new Button(Assets.instance.gameAssets.assetGameUi.skin, "use_bonus");

            } else {
                useButton = new Button(Assets.instance.gameAssets.assetGameUi.skin, "use_bonus_gray");
                // Gray look plus disabled touch means this button can never fire its listener.
                useButton.setTouchable(Touchable.disabled);
            }

            // The row index is stored as the actor name so the listener can recover which special
            // was pressed.
            useButton.setName(String.valueOf(i));
            useButton.addListener(new ChangeListener() {              
            	
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClickLoading.play(Prefs.instance.volSound);
                    
                    // get the selected special
                    selectedSpecial = Integer.valueOf(((Button) actor).getName());

                    // lower by 1 the current special number and flush changes
                    Assets.instance.assetParams.userSpecials.get(selectedSpecial).number--;
                    Params.flushToPrefs(Assets.instance.assetParams);
    	            Prefs.instance.save();

                    // Only signals resume; the overlay stays up until its owner acts on
                    // hasToResume().
                    resume = true;
                }
            });

            frontLayout.add(useButton).prefSize(48).padRight(5);

            Image separatorImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "separator");
            frontLayout.add(separatorImage).prefWidth(24).prefHeight(48).padRight(5);

            Stack priceStack = new Stack();

            Table priceBackgroundLayout = new Table();

            Button priceButton;
            // A price above the current balance gives a gray, untouchable button; equal money
            // still allows the purchase.
            if (Constants.SPECIAL_PRICES[i] > Prefs.instance.money) {
            	priceButton = new Button(Assets.instance.gameAssets.assetGameUi.skin, "gray");
                priceButton.setTouchable(Touchable.disabled);
            } else {
            	priceButton = new Button(Assets.instance.gameAssets.assetGameUi.skin, "green");
            }
            
            priceButton.setName(String.valueOf(i));
            priceButton.addListener(new ChangeListener() {
            	
				public void changed(ChangeEvent event, Actor actor) {
					Assets.instance.commonAssets.assetsSounds.soundClickLoading.play(Prefs.instance.volSound);

	            	// remove money for bonus
	                int buySpecial = Integer.valueOf(((Button) actor).getName());
	            	// Money is clamped at zero; with 150 money and a price of 100 the balance
	            	// becomes 50.
	            	Prefs.instance.money = Math.max(0, Prefs.instance.money-Constants.SPECIAL_PRICES[buySpecial]);
	            	Assets.instance.assetParams.userSpecials.get(buySpecial).number++;

	            	// save to prefs
					Params.flushToPrefs(Assets.instance.assetParams);
					Prefs.instance.save();

                    // save the scroll position
                    savedScrollY = scroll.getScrollY();
	            			
	            	// update the screen
	            	stackBonus.remove();
	                // The rebuild rereads money and counts, so price buttons are rechecked: with
	                // 50 left, a 100-priced row turns gray.
	                buildStageBonus();
                }
            });

            priceBackgroundLayout.add(priceButton).prefWidth(128).prefHeight(48);
            priceStack.add(priceBackgroundLayout);

            Table priceFrontLayout = new Table();

            Label priceLabel = new Label(String.valueOf(Constants.SPECIAL_PRICES[i]), Assets.instance.gameAssets.assetGameUi.skin, "default");
            priceLabel.setAlignment(Align.center);
            // The label and coin sit above the price button in the stack; disabling their touch
            // lets presses reach the button.
            priceLabel.setTouchable(Touchable.disabled);
            priceFrontLayout.add(priceLabel).padRight(2);

            Image priceImage = new Image(Assets.instance.gameAssets.assetGameUi.skin, "money");
            priceImage.setTouchable(Touchable.disabled);
            priceFrontLayout.add(priceImage).size(priceLabel.getHeight());

            priceStack.add(priceFrontLayout);
            frontLayout.add(priceStack).padRight(5);

            stackLine.add(frontLayout);

            scrollInLayout.add(stackLine).padBottom(5).row();
        }

        scroll = new ScrollPane(scrollInLayout);
        scroll.setFlingTime(0.5f);
        scroll.setFlickScroll(true);
        // Scroll height 450; the background cell below is given the same height.
        scroll.setHeight(450);

        scrollOutLayout.add(scroll).pad(5);
        scrollStack.add(scrollOutLayout);
        mainLayout.add(scrollStack).padBottom(30).padRight(5);

        // update main layout
        stackBonus.add(mainLayout);
        stage.addActor(stackBonus);

        // revalidate the bonus stack
        stackBonus.invalidate();

        scrollBackgroundCell.prefHeight(scroll.getHeight());
        // Background width is the panel width minus 35, i.e. 375 for the 410-wide panel.
        scrollBackgroundCell.prefWidth(stackBonus.getWidth() - 35);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Stays true after any resume control fires until the next show().
     */
    public boolean hasToResume() {
        return resume;
    }

    @Override
    public void render(float delta) {
        // Plain rendering path that passes ExtendedGame.RECORD_NO as the record mode.
        render(delta, ExtendedGame.RECORD_NO);
    }

    @Override
    public void render(float delta, int record) {
        // The frame is bracketed by ExtendedGame.recordBegin and recordEnd with the given record
        // mode.
        ExtendedGame.recordBegin(record);

    	// The new scroll pane has not been laid out yet; validate() computes its scroll limits so
    	// the saved offset is not clamped to zero, and updateVisualScroll() jumps there without
    	// animating.
    	if(showBonus && savedScrollY != -1) {
    		// revalidate the scroll pane before restoring the saved scroll position
    		scroll.validate();
    		scroll.setScrollY(savedScrollY);
    		scroll.updateVisualScroll();
    		// Cleared so the offset is applied exactly once per purchase.
    		savedScrollY = -1;
    	}
        // update the stage by elapsed time and render
        stage.act(delta);
        stage.draw();

        ExtendedGame.recordEnd(record);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // Resets the flags for a new pause session.
        showing = true;
        resume = false;

        // The BACK key counts as resume but still passes on to the normal stage key handling.
        stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT)) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK) {
                    resume = true;
                }
                return super.keyDown(keyCode);
            }
        };
        // Without loaded game assets the stage stays empty; hardResume() or reload() build it
        // later.
        if(GameAssets.isLoaded) {
	        // build the stage
	        buildStage();
        }
    }

    @Override
    public void hide() {
        if (showing) {
            showing = false;

            // Stage disposal happens once per show; the particles are nulled so a later
            // buildStage() does not dispose them again.
            stage.dispose();

            if (particleResume != null) {
                particleResume.dispose();
                particleResume = null;
            }
            if (particleBonus != null) {
                particleBonus.dispose();
                particleBonus = null;
            }
            if (particleRestart != null) {
                particleRestart.dispose();
                particleRestart = null;
            }
            if (particleExit != null) {
                particleExit.dispose();
                particleExit = null;
            }
            
            buyUi.hide();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void hardPause() {
    }

    @Override
    public void hardResume() {
    	// Rebuilds the panel on the existing stage when the game comes back from a hard pause.
    	buildStage();
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // Only releases resources while showing; after hide() the stage is already disposed.
        if (showing) {
        	showing = false;
        	
        	buyUi.dispose();       	
        	stage.dispose();
        }
    }

    @Override
    public InputProcessor getInputProcessor() {
        // Returns the stage created in show(); it is null until show() has run once.
        return stage;
    }

	public void reload() {
		// Rebuilds the pause panel on the current stage, which also clears the selected special.
		buildStage();		
	}
}
