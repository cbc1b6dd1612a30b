/*
 * Runs the main menu screen on an 800x480 stretched stage: a background, an optional ad block with
 * a welcome label, a title, a play button and four corner buttons for exit, options, home and
 * help. The corner buttons open one of three modal windows (exit confirmation, sound, music and
 * no-ads options, or a scrolling help list), and each open first calls closeAllWindows so at most
 * one is on screen. The show flags record which window is open so the back or escape key can close
 * it, or open the exit window when none is. Ad layout, the purchase of ad removal and volume
 * changes all read and write the shared Prefs instance, which is saved as settings change.
 */
package com.evriren.spevo.main.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.SpevoMain;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.home.HomeScreen;
import com.evriren.spevo.levels.LevelsScreen;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.BuyUi;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.utils.ParticleEffectActor;

public class MainUi extends AbstractGameScreen {

    /**
     * Created in show() and disposed in hide() and dispose(); buildStage clears and refills it, so
     * nothing here may be built before show() runs.
     */
    private Stage stage;
    private Table mainLayout;
    /**
     * Holds the welcome block shown above the title; it is only created when ads are enabled, so
     * every use of it is guarded by the same disableAds check.
     */
    private Table adStackLayout;

    /**
     * Particle actor for the no-ads buy button, created per options window and disposed whenever
     * that window closes; it is set back to null after disposal so the null checks elsewhere skip
     * it.
     */
    private ParticleEffectActor particleNoAds;

    /**
     * Kept as fields because the plus and minus button listeners push clamped values back into
     * them.
     */
    private Slider soundControlSlider;
    private Slider musicControlSlider;

    private ExtendedGame game;

    /**
     * Each show flag is true while its window is attached; the back-key handler checks them in the
     * order exit, options, help.
     */
    private boolean showExit;
    private Stack stackExit;
    private boolean showOptions;
    private Stack stackOptions;
    private boolean showHelp;
    private Stack stackHelp;
    private BuyUi buyUi;

    public static final int FBO_NUM = 1;

    private static final int HELP_NUM = 19;

    /**
     * Line numbers (1-based) in the help list that get a red background instead of green; they are
     * looked up by identity, which matches autoboxed values here because small Integers come from
     * the shared cache.
     */
    private static final Array<Integer> HELP_RED = new Array<Integer>(
        new Integer[]{3, 5, 10, 13, 17, 18, 19});

    /**
     * Leaves every window unbuilt and every flag false; the stage itself is not created until
     * show().
     */
    public MainUi(ExtendedGame game) {
        super(game);
        this.game = game;
        showExit = false;
        stackExit = null;
        showOptions = false;
        stackOptions = null;
        particleNoAds = null;
        showHelp = false;
        stackHelp = null;
        buyUi = new BuyUi(game);
    }

    public void buildStage() {
        // Clearing drops every actor, including any open window, so a rebuild from resume() starts
        // from an empty stage.
        stage.clear();

        Stack stack = new Stack();
        stage.addActor(stack);
        // Everything is laid out in the 800x480 virtual units of the StretchViewport created in
        // show().
        stack.setSize(800.0f, 480.0f);

        Table backgroundLayer = new Table();
        Image backgroundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "background");
        backgroundLayer.add(backgroundImage);
        stack.add(backgroundLayer);

        mainLayout = new Table();
        mainLayout.center().top();

        // The ad block converts the banner size reported by the platform resolver into stage
        // units: its height divided by the screen height, times 480, plus a 10-unit margin, capped
        // at 420; its width divided by the screen width, times 800, plus 20, capped at 704.
        if (!Prefs.instance.disableAds) {
            adStackLayout = new Table();
            Stack adStack = new Stack();
            //background
            Image adBackImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "ad_background");
            // The same capped height and width are repeated for the image, label cell, inner stack
            // cell and main layout cell so every layer of the block matches in size.
            adBackImage.setHeight(Math.min(420.0f,
                SpevoMain.getPlatformResolver().getBannerAdMainHeight()
                    / Gdx.graphics.getHeight() * 480.0f + 10.0f));
            adBackImage.setWidth(Math.min(704.0f,
                SpevoMain.getPlatformResolver().getBannerAdMainWidth() / Gdx
                    .graphics.getWidth() * 800.0f + 20.0f));
            adStack.add(adBackImage);

            //label
            Table adLabelLayout = new Table();
            Label adLabel = new Label(LanguagesManager.getInstance().getString("Welcome"),
                Assets.instance.mainAssets.assetsUi.skin);
            adLabel.setAlignment(Align.center);
            adLabelLayout.add(adLabel).
                prefHeight(Math.min(420.0f, SpevoMain.getPlatformResolver().getBannerAdMainHeight()
                    / Gdx.graphics.getHeight() * 480.0f + 10.0f))
                .prefWidth(Math.min(704.0f, SpevoMain.getPlatformResolver().getBannerAdMainWidth()
                    / Gdx.graphics.getWidth() * 800.0f + 20.0f));
            adStack.add(adLabelLayout);

            adStackLayout.add(adStack).prefHeight(
                Math.min(420.0f, SpevoMain.getPlatformResolver().getBannerAdMainHeight()
                    / Gdx.graphics.getHeight() * 480.0f + 10.0f))
                .prefWidth(Math.min(704.0f, SpevoMain.getPlatformResolver().getBannerAdMainWidth()
                    / Gdx.graphics.getWidth() * 800.0f + 20.0f));
            mainLayout.add(adStackLayout).prefHeight(
                Math.min(420.0f, SpevoMain.getPlatformResolver().getBannerAdMainHeight()
                    / Gdx.graphics.getHeight() * 480.0f + 10.0f))
                .prefWidth(Math.min(704.0f, SpevoMain.getPlatformResolver().getBannerAdMainWidth()
                    / Gdx.graphics.getWidth() * 800.0f + 20.0f));
            mainLayout.row();
        }

        Image titleImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "title");
        titleImage.setSize(237.0f, 137.0f);
        titleImage.setOrigin(Align.center);
        // The 20-unit gap above the title is only used when the ad block sits above it.
        if (!Prefs.instance.disableAds)
            mainLayout.add(titleImage).prefSize(237.0f, 137.0f).padTop(20);
        else
            mainLayout.add(titleImage).prefSize(237.0f, 137.0f);
        mainLayout.row();

        Button playButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_play");
        mainLayout.add(playButton).padTop(20);
        mainLayout.row();

        playButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClickLoading.play(Prefs.instance.volSound);
                // adStackLayout is null when ads are disabled, so it may only be touched inside
                // this check.
                if (!Prefs.instance.disableAds) {
                    SpevoMain.getPlatformResolver().hideBannerAdMain();
                    adStackLayout.addAction(Actions.fadeOut(0.25f));
                }
                game.setScreen(new LevelsScreen(game), ExtendedGame.TRANSITION_FADE, ExtendedGame.TRANSITION_DURATION_DEFAULT);
            }
        });

        stack.add(mainLayout);

        if (!Prefs.instance.disableAds) {

            // After half a second the block fades in and then the banner is requested; the flag
            // passed is true only once more than 86400000 ms (24 hours) have passed since the
            // stored install date.
            adStackLayout.addAction(
                Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.fadeIn(0.25f),
                    Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            SpevoMain.getPlatformResolver()
                                .showBannerAdMain(
                                    Prefs.instance.installDate + 86400000L < TimeUtils
                                        .millis());
                        }
                    })
                ));
        }

        Table exitLayer = new Table();
        exitLayer.top().left().pad(10);
        Button exitButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_exit");
        exitLayer.add(exitButton);
        exitButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Opening a window goes through closeAllWindows, so pressing another corner button
                // swaps the open window rather than stacking a second one.
                buildStageExit();
            }
        });
        stack.add(exitLayer);

        Table optionsLayer = new Table();
        optionsLayer.bottom().left().pad(10);
        Button optionsButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_options");
        optionsLayer.add(optionsButton);
        optionsButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                buildStageOptions();
            }
        });
        stack.add(optionsLayer);

        Table homeLayer = new Table();
        homeLayer.bottom().right().pad(10);
        Button homeButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_home");
        homeLayer.add(homeButton);
        homeButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClickLoading.play(Prefs.instance.volSound);
                if (!Prefs.instance.disableAds) {
                    SpevoMain.getPlatformResolver().hideBannerAdMain();
                    adStackLayout.addAction(Actions.fadeOut(0.25f));
                }
                game.setScreen(new HomeScreen(game), ExtendedGame.TRANSITION_FADE, ExtendedGame.TRANSITION_DURATION_DEFAULT);
            }
        });
        stack.add(homeLayer);

        Table helpLayer = new Table();
        helpLayer.top().right().pad(10);
        Button helpButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_help");
        helpLayer.add(helpButton);
        helpButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                buildStageHelp();
            }
        });
        stack.add(helpLayer);
    }

    /**
     * Removes whichever windows exist and clears all three flags; it is safe to call with nothing
     * built, since each stack is null-checked.
     */
    private void closeAllWindows() {
        if (stackExit != null)
            stackExit.remove();
        showExit = false;

        // stackOptions is never reset to null after removal, so once the options window has been
        // built, every later call also saves Prefs and releases the particle actor (if still
        // held).
        if (stackOptions != null) {
            stackOptions.remove();
            Prefs.instance.save();
            if (particleNoAds != null) {
                particleNoAds.dispose();
                particleNoAds = null;
            }
        }
        showOptions = false;

        if (stackHelp != null) {
            stackHelp.remove();
        }
        showHelp = false;
    }

    /**
     * Builds the exit confirmation centred on the stage at (400, 240); the OK button quits the
     * application and both the corner cancel button and the cancel button only remove the window
     * and clear its flag.
     */
    private void buildStageExit() {

        closeAllWindows();

        showExit = true;

        stackExit = new Stack();
        stackExit.setSize(200.0f, 199.99998f);
        stackExit.setPosition(
            400.0f - stackExit.getWidth() / 2.0f,
            240.0f - stackExit.getHeight() / 2.0f);

        Table backgroundLayer = new Table();
        Image backgroundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "window_background");
        backgroundLayer.center().row();
        // The background cell asks for a far larger size than the 200-unit window, and its top
        // padding is reset below once the title height is known.
        Cell backgroundImageCell = backgroundLayer.add(backgroundImage).padTop(25.0f).prefSize(999.0f, 999.0f);
        stackExit.add(backgroundLayer);

        Table titleImageLayer = new Table();
        Image titleImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "window_title_red");
        titleImageLayer.center().top();
        Cell titleImageCell = titleImageLayer.add(titleImage);
        stackExit.add(titleImageLayer);

        Table titleLabelLayer = new Table();
        Label titleLabel = new Label("~ " + LanguagesManager.getInstance().getString("Exit") + " ~", Assets.instance.mainAssets.assetsUi.skin,
            "default");
        titleLabel.setAlignment(Align.center, Align.top);
        // The title plate is sized around its label, 80 units wider and 20 taller; for a label 30
        // units high the plate is 50 high, so the background is pushed down by 25 and the plate
        // straddles the window's top edge.
        titleImageCell.prefWidth(titleLabel.getWidth() + 40.0f + 40.0f).prefHeight(titleLabel.getHeight() + 20.0f);
        backgroundImageCell.padTop(titleImageCell.getPrefHeight() / 2.0f);
        titleLabelLayer.center().top();
        titleLabelLayer.add(titleLabel);
        stackExit.add(titleLabelLayer);

        Table buttonCancelLayer = new Table();
        Button buttonCancel = new Button(Assets.instance.mainAssets.assetsUi.skin, "cancel");
        buttonCancel.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                stackExit.remove();
                showExit = false;
            }
        });
        buttonCancelLayer.top().right();
        buttonCancelLayer.add(buttonCancel).maxSize(32.0f).prefSize(32.0f).right().top()
            .padTop(titleImageCell.getPrefHeight() / 2.0f).padRight(5.0f);
        stackExit.add(buttonCancelLayer);

        Table contentLayout = new Table();
        contentLayout.center().top();
        Image iconImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "btn_exit_exit");
        iconImage.setTouchable(Touchable.disabled);
        // Content starts 4 units below the full plate height so the icon clears the title;
        // colspan(2) lets the icon span the OK and cancel columns below it.
        contentLayout.add(iconImage).padTop(titleImageCell.getPrefHeight() + 4.0f).colspan(2).row();
        Button okButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_exit_ok");
        okButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

                //quit
                Gdx.app.exit();
            }
        });
        contentLayout.add(okButton).padRight(48);
        Button cancelButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_exit_cancel");
        cancelButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                stackExit.remove();
                showExit = false;
            }
        });
        contentLayout.add(cancelButton);
        stackExit.add(contentLayout);

        stage.addActor(stackExit);
    }

    /**
     * Builds the options window: sound and music rows with a minus button, slider and plus button
     * each, then a row to remove ads with in-game money or to open the purchase UI, plus a
     * particle actor tinted to match whether that purchase is possible.
     */
    private void buildStageOptions() {

        closeAllWindows();

        showOptions = true;

        stackOptions = new Stack();
        stackOptions.setSize(470.58823f, 240.0f);
        stackOptions.setPosition(400.0f
                - stackOptions.getWidth() / 2.0f,
            240.0f - stackOptions.getHeight() / 2.0f);

        Table backgroundLayer = new Table();
        Image backgroundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "window_background");
        backgroundLayer.center().row();
        Cell backgroundImageCell = backgroundLayer.add(backgroundImage).padTop(25.0f).prefSize(999.0f, 999.0f);
        stackOptions.add(backgroundLayer);

        Table titleImageLayer = new Table();
        Image titleImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "window_title_red");
        titleImageLayer.center().top();
        Cell titleImageCell = titleImageLayer.add(titleImage);
        stackOptions.add(titleImageLayer);

        Table titleLabelLayer = new Table();
        Label titleLabel = new Label("~ " + LanguagesManager.getInstance().getString("Options") + " ~", Assets.instance.mainAssets.assetsUi.skin,
            "default");
        titleLabel.setAlignment(Align.center, Align.top);
        // Same title plate sizing as the exit window: label width plus 80 wide, label height plus
        // 20 high, with the background and cancel button dropped by half that height.
        titleImageCell.prefWidth(titleLabel.getWidth() + 40.0f + 40.0f).prefHeight(titleLabel.getHeight() + 20.0f);
        backgroundImageCell.padTop(titleImageCell.getPrefHeight() / 2.0f);
        titleLabelLayer.center().top();
        titleLabelLayer.add(titleLabel);
        stackOptions.add(titleLabelLayer);

        Table buttonCancelLayer = new Table();
        Button buttonCancel = new Button(Assets.instance.mainAssets.assetsUi.skin, "cancel");
        buttonCancel.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Closing from the corner button saves Prefs and disposes the particle actor,
                // matching what closeAllWindows does for this window.
                stackOptions.remove();
                showOptions = false;
                Prefs.instance.save();
                if (particleNoAds != null) {
                    particleNoAds.dispose();
                    particleNoAds = null;
                }
            }
        });
        buttonCancelLayer.top().right();
        buttonCancelLayer.add(buttonCancel).maxSize(32.0f).prefSize(32.0f).right().top()
            .padTop(titleImageCell.getPrefHeight() / 2.0f).padRight(5.0f);
        stackOptions.add(buttonCancelLayer);

        Table contentLayout = new Table();
        // Padding the whole content table below the plate keeps both volume rows and the no-ads
        // row clear of the title.
        contentLayout.center().top()
            .padTop(titleImageCell.getPrefHeight() + 4.0f);
        //sound controls
        Image soundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "im_volume");
        contentLayout.add(soundImage).padRight(5.0f);
        Stack soundControlStack = new Stack();
        Table soundControlBackgroundLayout = new Table();
        soundControlStack.add(soundControlBackgroundLayout);
        soundControlBackgroundLayout.center();
        Image soundControlBackgroundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "textlabel_background");
        soundControlBackgroundLayout.add(soundControlBackgroundImage).size(372.0f, 48.0f);
        Table soundControlFrontLayout = new Table();
        soundControlFrontLayout.center().padLeft(5.0f);
        Button soundControlMinusButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_options_minus");
        soundControlMinusButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Steps down by 0.1 and clamps to [0, 1], so 0.05 becomes 0; the value is saved at
                // once and then mirrored into the slider.
                Prefs.instance.volSound = MathUtils.clamp(Prefs.instance.volSound
                        - 0.1f, 0.0f, 1.0f);
                Prefs.instance.save();
                soundControlSlider.setValue(Prefs.instance.volSound);
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
            }
        });
        soundControlFrontLayout.add(soundControlMinusButton).padRight(5.0f);
        // Range 0 to 1 in 0.01 steps, matching the clamp range of the plus and minus buttons.
        soundControlSlider = new Slider(0.0f, 1.0f, 0.01f, false, Assets.instance.mainAssets.assetsUi.skin, "default");
        soundControlSlider.setValue(Prefs.instance.volSound);
        soundControlSlider.setAnimateDuration(0.25f);
        soundControlSlider.setAnimateInterpolation(Interpolation.sine);
        soundControlSlider.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Dragging only updates the in-memory value; saving waits for the touch to be
                // released.
                Prefs.instance.volSound = soundControlSlider.getValue();
            }

        });
        soundControlSlider.addListener(new ClickListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                // super.touchUp keeps the ClickListener's pressed state in step; the click then
                // plays at the new volume as a preview, and Prefs is saved.
                super.touchUp(event, x, y, pointer, button);
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.save();
            }
        });
        soundControlFrontLayout.add(soundControlSlider).prefWidth(256.0f).padRight(5.0f);
        Button soundControlPlusButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_options_plus");
        soundControlPlusButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Steps up by 0.1 and clamps, so 0.95 becomes 1.0 rather than 1.05.
                Prefs.instance.volSound = MathUtils.clamp(Prefs.instance.volSound
                        + 0.1f, 0.0f, 1.0f);
                Prefs.instance.save();
                soundControlSlider.setValue(Prefs.instance.volSound);
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
            }
        });
        soundControlFrontLayout.add(soundControlPlusButton).padRight(5.0f);
        soundControlStack.add(soundControlFrontLayout);
        contentLayout.add(soundControlStack).padRight(5.0f).row();
        //music controls
        Image musicImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "im_music");
        contentLayout.add(musicImage).padRight(5.0f).padTop(5);
        Stack musicControlStack = new Stack();
        Table musicControlBackgroundLayout = new Table();
        musicControlStack.add(musicControlBackgroundLayout);
        musicControlBackgroundLayout.center();
        Image musicControlBackgroundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "textlabel_background");
        musicControlBackgroundLayout.add(musicControlBackgroundImage).size(372.0f, 48.0f);
        Table musicControlFrontLayout = new Table();
        musicControlFrontLayout.center().padLeft(5.0f);
        Button musicControlMinusButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_options_minus");
        musicControlMinusButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Prefs.instance.volMusic = MathUtils.clamp(Prefs.instance.volMusic
                        - 0.1f, 0.0f, 1.0f);
                Prefs.instance.save();
                // Setting the slider value fires its change listener, which is what applies the
                // new volume to the playing music; the button itself only changes Prefs.
                musicControlSlider.setValue(Prefs.instance.volMusic);
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
            }
        });
        musicControlFrontLayout.add(musicControlMinusButton).padRight(5.0f);
        musicControlSlider = new Slider(0.0f, 1.0f, 0.01f, false, Assets.instance.mainAssets.assetsUi.skin, "default");
        musicControlSlider.setValue(Prefs.instance.volMusic);
        musicControlSlider.setAnimateDuration(0.25f);
        musicControlSlider.setAnimateInterpolation(Interpolation.sine);
        musicControlSlider.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Unlike the sound slider, this one applies the value to the music right away, so
                // the change is heard while dragging.
                Prefs.instance.volMusic = musicControlSlider.getValue();
                Assets.instance.commonAssets.assetsMusics.music.setVolume(Prefs.instance.volMusic);
            }
        });
        musicControlSlider.addListener(new ClickListener() {

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.save();
            }
        });
        musicControlFrontLayout.add(musicControlSlider).prefWidth(256.0f).padRight(5.0f);
        Button musicControlPlusButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_options_plus");
        musicControlPlusButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Prefs.instance.volMusic = MathUtils.clamp(Prefs.instance.volMusic
                        + 0.1f, 0.0f, 1.0f);
                Prefs.instance.save();
                musicControlSlider.setValue(Prefs.instance.volMusic);
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
            }
        });
        musicControlFrontLayout.add(musicControlPlusButton).padRight(5.0f);
        musicControlStack.add(musicControlFrontLayout);
        contentLayout.add(musicControlStack).padRight(5.0f).padTop(5).row();
        //buy no ads
        Table noAdsLayout = new Table();
        noAdsLayout.center();
        Label noAdsTitleLabel = new Label(LanguagesManager.getInstance().getString("No Ads") + " : ",
            Assets.instance.mainAssets.assetsUi.skin, "default");
        noAdsTitleLabel.setAlignment(Align.center, Align.center);
        noAdsLayout.add(noAdsTitleLabel).padRight(5.0f);
        Stack noAdsBuyStack = new Stack();
        Table noAdsBuyInsideButtonLayout = new Table();
        noAdsBuyInsideButtonLayout.center();
        // The price of 500000 money is shown on the button; once ads are already disabled the
        // label shows "-" and the money icon is left out.
        Label noAdsBuyLabel = new Label(String.valueOf(500000), Assets.instance.mainAssets.assetsUi.skin, "default");
        if (Prefs.instance.disableAds) {
            noAdsBuyLabel.setText("-");
        }
        noAdsBuyLabel.setTouchable(Touchable.disabled);
        noAdsBuyLabel.setAlignment(Align.center, Align.center);
        noAdsBuyInsideButtonLayout.add(noAdsBuyLabel).padRight(2.0f).padBottom(2.0f);
        if (!Prefs.instance.disableAds) {
            Image noAdsBuyMoney = new Image(Assets.instance.mainAssets.assetsUi.skin, "money_icon");
            noAdsBuyMoney.setTouchable(Touchable.disabled);
            noAdsBuyInsideButtonLayout.add(noAdsBuyMoney);
        }
        noAdsBuyStack.add(noAdsBuyInsideButtonLayout);
        Table noAdsBuyButtonLayout = new Table();
        noAdsBuyButtonLayout.center();
        Button noAdsBuyButton;
        // The button is green and pressable only when the player can afford the price and ads are
        // still on; otherwise it is gray with touch disabled, so its listener cannot fire.
        if (Prefs.instance.money >= 500000 && !Prefs.instance.disableAds) {
            noAdsBuyButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_green");
        } else {
            noAdsBuyButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_gray");
            noAdsBuyButton.setTouchable(Touchable.disabled);
        }
        noAdsBuyButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Money is reduced by the price but never below zero; Prefs is saved before the
                // banner is hidden and the ad block fades out.
                Prefs.instance.money = Math.max(Prefs.instance.money - 500000, 0);
                Prefs.instance.disableAds = true;
                Prefs.instance.save();
                SpevoMain.getPlatformResolver().hideBannerAdMain();
                adStackLayout.addAction(Actions.fadeOut(0.5f));
                //refresh menu
                closeAllWindows();
                buildStageOptions();
            }
        });
        // The label is validated first so its width reflects the price text; the button is that
        // width plus 78 units, so a label 60 wide gives a 138-unit button, 48 high.
        noAdsBuyLabel.validate();
        noAdsBuyButtonLayout.add(noAdsBuyButton).size(
            noAdsBuyLabel.getWidth() + 48.0f + 30.0f, 48);
        // The button layout goes below the label layout in the stack, so the label and icon draw
        // on top while their disabled touch lets presses reach the button.
        noAdsBuyStack.addActorBefore(noAdsBuyInsideButtonLayout, noAdsBuyButtonLayout);
        noAdsLayout.add(noAdsBuyStack).padRight(5.0f);
        //buy with money button
        Button noAdsBuyMoneyButton = new Button(Assets.instance.mainAssets.assetsUi.skin, "btn_buy");
        noAdsBuyMoneyButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Hands the same stage and skin to buyUi, which adds its own actors on top of this
                // window.
                buyUi.buildStack(stage, Assets.instance.mainAssets.assetsUi.skin);
            }
        });
        noAdsLayout.add(noAdsBuyMoneyButton);
        contentLayout.add(noAdsLayout).colspan(2).padTop(10);

        stackOptions.add(contentLayout);

        Table particleLayout = new Table();
        particleLayout.center().top();
        // A fresh actor comes from cpy() each time the window is built; it is disposed by the
        // cancel button, closeAllWindows, the back key, hide() and dispose().
        particleNoAds = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
        particleNoAds.setWidth(noAdsBuyLabel.getWidth() + 48.0f + 30.0f);
        // Uses the same affordability condition as the buy button so the particle colour matches
        // the button colour.
        if (Prefs.instance.money >= 500000 && !Prefs.instance.disableAds) {
            particleNoAds.setParticleColor(ParticleEffectActor.GREEN);
        } else {
            particleNoAds.setParticleColor(ParticleEffectActor.GRAY);
        }
        particleNoAds.setTouchable(Touchable.disabled);
        particleNoAds.setOffset(0);
        // The cell's padding and size place the particles within the window's content area,
        // independent of the layout of the no-ads row.
        particleLayout.add(particleNoAds).padTop(180.0f).prefHeight(48.0f).padLeft(50.0f).size(32.0f);
        stackOptions.add(particleLayout);

        stage.addActor(stackOptions);

    }


    /**
     * Builds the help window: a scroll pane of HELP_NUM lines, each with an icon, a separator and
     * a translated text, laid over a background whose size is set after the window is attached.
     */
    private void buildStageHelp() {

        closeAllWindows();

        showHelp = true;

        stackHelp = new Stack();
        stackHelp.setSize(640.0f, 320.0f);
        stackHelp.setPosition(400.0f
                - stackHelp.getWidth() / 2.0f,
            240.0f - stackHelp.getHeight() / 2.0f);

        Table backgroundLayer = new Table();
        Image backgroundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "window_background");
        backgroundLayer.center().row();
        Cell backgroundImageCell = backgroundLayer.add(backgroundImage).padTop(25.0f).prefSize(999.0f, 999.0f);
        stackHelp.add(backgroundLayer);

        Table titleImageLayer = new Table();
        Image titleImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "window_title_red");
        titleImageLayer.center().top();
        Cell titleImageCell = titleImageLayer.add(titleImage);
        stackHelp.add(titleImageLayer);

        Table titleLabelLayer = new Table();
        Label titleLabel = new Label("~ " + LanguagesManager.getInstance().getString("Help") + " ~", Assets.instance.mainAssets.assetsUi.skin,
            "default");
        titleLabel.setAlignment(Align.center, Align.top);
        // Same title plate sizing as the other windows; content here starts 8 units below the
        // plate instead of 4.
        titleImageCell.prefWidth(titleLabel.getWidth() + 40.0f + 40.0f).prefHeight(titleLabel.getHeight() + 20.0f);
        backgroundImageCell.padTop(titleImageCell.getPrefHeight() / 2.0f);
        titleLabelLayer.center().top();
        titleLabelLayer.add(titleLabel);
        stackHelp.add(titleLabelLayer);

        Table buttonCancelLayer = new Table();
        Button buttonCancel = new Button(Assets.instance.mainAssets.assetsUi.skin, "cancel");
        buttonCancel.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                stackHelp.remove();
                showHelp = false;
            }
        });
        buttonCancelLayer.top().right();
        buttonCancelLayer.add(buttonCancel).maxSize(32.0f).prefSize(32.0f).right().top()
            .padTop(titleImageCell.getPrefHeight() / 2.0f).padRight(5.0f);
        stackHelp.add(buttonCancelLayer);

        Table contentLayout = new Table();
        contentLayout.center().top()
            .padTop(titleImageCell.getPrefHeight() + 8.0f);

        Stack scrollStack = new Stack();
        Table scrollBackgroundLayout = new Table();
        Image scrollBackgroundImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "textlabel_background");
        Cell scrollBackgroundCell = scrollBackgroundLayout.add(scrollBackgroundImage);
        scrollStack.add(scrollBackgroundLayout);
        Table scrollOutLayout = new Table();
        scrollOutLayout.center();
        Table scrollInLayout = new Table();
        scrollInLayout.center().padTop(5);

        // Line n, counting from 1, uses icon "im_help" + n and string key "Help" + n, so every
        // name from 1 to 19 must exist in the skin and the language table.
        for (int i = 0; i < HELP_NUM; i++) {

            Stack stackLine = new Stack();
            Table backLayout = new Table();
            Image backgroundLineImage;
            // The second argument makes contains compare by identity, not equals.
            if (HELP_RED.contains(i + 1, true))
                backgroundLineImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "button_red_small");
            else
                backgroundLineImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "button_green_small");
            // Every line background asks for 585 by 64 units, so the lines form a uniform column
            // inside the scroll pane.
            backLayout.add(backgroundLineImage).prefHeight(64.0f).prefWidth(585);
            stackLine.add(backLayout);
            Table frontLayout = new Table();
            frontLayout.left();
            Image specialImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "im_help" + String.valueOf(i + 1));
            frontLayout.add(specialImage).prefSize(48.0f).padLeft(10).padRight(5);
            Image separatorImage = new Image(Assets.instance.mainAssets.assetsUi.skin, "im_help_separator");
            frontLayout.add(separatorImage).prefWidth(24.0f).prefHeight(48.0f).padRight(5.0f);
            Label helpLabel = new Label(LanguagesManager.getInstance().getString("Help" + String.valueOf(i + 1)), Assets.instance.mainAssets.assetsUi.skin,
                "default");
            helpLabel.setAlignment(Align.left);
            frontLayout.add(helpLabel);
            stackLine.add(frontLayout);
            scrollInLayout.add(stackLine).padBottom(5).row();

        }

        // Flick scrolling with a half-second fling lets the 19 lines be dragged through on touch
        // screens.
        ScrollPane scroll = new ScrollPane(scrollInLayout);
        scroll.setFlingTime(0.5f);
        scroll.setFlickScroll(true);
        scroll.setHeight(450.0f);
        scrollOutLayout.add(scroll).pad(5);
        scrollStack.add(scrollOutLayout);

        contentLayout.add(scrollStack).padBottom(30.0f).padRight(5.0f);

        stackHelp.add(contentLayout);

        stage.addActor(stackHelp);

        // The background size is set only after the window is attached: it takes the scroll pane's
        // height as set just above (450) and the window width minus 35, which is 640 - 35 = 605
        // units.
        stackHelp.invalidate();
        scrollBackgroundCell.prefHeight(scroll.getHeight())
            .prefWidth(stackHelp.getWidth() - 35.0f);
    }


    @Override
    public void render(float deltaTime, int record) {
        ExtendedGame.recordBegin(record);

        stage.act(deltaTime);
        stage.draw();

        ExtendedGame.recordEnd(record);
    }

    @Override
    public void render(float deltaTime) {
        // Plain rendering delegates with RECORD_NO, so both render paths share one act-and-draw
        // sequence.
        render(deltaTime, ExtendedGame.RECORD_NO);
    }

    @Override
    public void resize(int width, int height) {
        // The true argument re-centres the camera, keeping the 800x480 layout filling the window
        // after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        // The anonymous Stage subclass handles back and escape before normal key dispatch, so the
        // key closes the topmost window in the order exit, options, help, and opens the exit
        // window if none is open.
        stage = new Stage(new StretchViewport(800.0f,
            480.0f)) {

            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    if (showExit) {
                        stackExit.remove();
                        showExit = false;
                    } else if (showOptions) {
                        stackOptions.remove();
                        showOptions = false;
                        // Closing options by key disposes the particle actor like the other close
                        // paths, but does not save Prefs here.
                        if (particleNoAds != null) {
                            particleNoAds.dispose();
                            particleNoAds = null;
                        }
                    } else if (showHelp) {
                        stackHelp.remove();
                        showHelp = false;
                    } else {
                        buildStageExit();
                    }
                }

                // Passing the key on to the Stage keeps normal focus and listener handling for
                // every key, including back and escape.
                return super.keyDown(keycode);
            }

        };

        buildStage();
    }

    @Override
    public void hide() {
        // Windows are closed before the stage is disposed, so options changes are saved and the
        // particle actor is released first.
        closeAllWindows();
        stage.dispose();
        if (particleNoAds != null) {
            particleNoAds.dispose();
            particleNoAds = null;
        }
        buyUi.hide();
        // The banner is hidden on leaving this screen because it was shown on top of it from the
        // delayed action in buildStage.
        SpevoMain.getPlatformResolver().hideBannerAdMain();
    }

    @Override
    public void pause() {
        // Only the banner is hidden on pause; the stage and open windows stay as they are until
        // resume rebuilds the stage.
        SpevoMain.getPlatformResolver().hideBannerAdMain();
    }

    @Override
    public InputProcessor getInputProcessor() {
        // The stage receives input directly, so its keyDown override sees the back and escape
        // keys.
        return stage;
    }

    @Override
    public void dispose() {
        closeAllWindows();
        stage.dispose();
        if (particleNoAds != null) {
            particleNoAds.dispose();
            particleNoAds = null;
        }
        // Unlike hide(), this releases buyUi through dispose rather than hide.
        buyUi.dispose();
        SpevoMain.getPlatformResolver().hideBannerAdMain();
    }

    @Override
    public void resume() {
        // Rebuilding clears the stage, so any window open at pause is gone after resume, and the
        // ad block sequence, including the banner request, runs again.
        buildStage();
    }

    @Override
    public void hardResume() {
    }

    @Override
    public void hardPause() {
    }

}
