/*
 * Builds a level-select screen in two layers on one 800x480 stage: a paged carousel of worlds and,
 * once a world is tapped, a 4-by-8 grid of that world's levels with star ratings. show creates the
 * stage and buildStage fills it with the world layer. Tapping an unlocked world stores its index
 * in selectedWorld, builds the level layer, and cross-fades the two layers with a one-second zoom,
 * swapping which one takes touches. Tapping a level writes the world and level to Prefs and
 * switches to GameScreen, while the back buttons return to the carousel or leave for MainScreen.
 * Unless ads are disabled, a banner backdrop is kept above both layers, and the platform banner is
 * hidden whenever the screen is left, paused or disposed.
 */
package com.evriren.spevo.levels.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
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
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameScreen;
import com.evriren.spevo.main.MainScreen;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.utils.PagedScrollPane;
import com.evriren.spevo.utils.ParticleEffectActor;

public class LevelsUi extends AbstractGameScreen {
    /**
     * Created in show and disposed in hide and dispose, so buildStage, reload and every listener
     * assume show has run first.
     */
    private Stage stage;

    // Listeners
    EventListener levelListener = new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            // Shared by every unlocked world button. The world index is parsed from the button's
            // name, which buildStageWorld sets to the page index, so tapping the third page sets
            // selectedWorld to 2.
            Assets.instance.commonAssets.assetsSounds.soundClickLoading.play(Prefs.instance.volSound);
            selectedWorld = Integer.valueOf(((Button) actor).getName());
            buildStageLevel();
            // Only the layer that is fading in accepts touches, so the hidden carousel cannot be
            // tapped through the grid.
            stackWorld.setTouchable(Touchable.disabled);
            stackLevel.setTouchable(Touchable.enabled);
            // The world layer starts at scale 1 and grows to 2 while fading to alpha 0 over one
            // second, which zooms it out of view.
            stackWorld.addAction(parallel(alpha(0.0f, 1.0f, Interpolation.pow5), scaleBy(1.0f, 1.0f, 1.0f, Interpolation.pow5)));
            // The level layer was built at alpha 0 and scale 1. The instant scaleBy(1, 1) puts it
            // at 2, and the parallel tween then fades it in while shrinking it back to 1, so the
            // grid appears to zoom into place.
            stackLevel.addAction(sequence(scaleBy(1.0f, 1.0f), parallel(alpha(1.0f, 1.0f, Interpolation.pow5),
                    scaleBy(-1.0f, -1.0f, 1.0f, Interpolation.pow5)), run(new Runnable() {
                        @Override
                        public void run() {
                            // Level particles are built with emission stopped and start only after
                            // the zoom finishes.
                            for (ParticleEffectActor particle : particlesLevel) {
                                particle.start();
                            }
                        }
                    })));
        }
    };

    /**
     * Shared by every playable level button. The button name holds the zero-based level index set
     * in buildStageLevel, and selectedWorld supplies the world.
     */
    EventListener playListener = new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            Assets.instance.commonAssets.assetsSounds.soundClickLoading.play(Prefs.instance.volSound);
            int level = Integer.valueOf(((Button) actor).getName());
            Prefs.instance.userCurrentWorld = selectedWorld;
            Prefs.instance.userCurrentLevel = level;
            // The choice is saved to Prefs before the screen change.
            Prefs.instance.save();
            // When ads are on, the platform banner is hidden and its backdrop fades out over 0.25
            // s as the fade to the game starts.
            if (!Prefs.instance.disableAds) {
                SpevoMain.getPlatformResolver().hideBannerAdLevel();
                adStackLayout.addAction(fadeOut(0.25f));
            }
            game.setScreen(new GameScreen(game), ExtendedGame.TRANSITION_FADE, ExtendedGame.TRANSITION_DURATION_DEFAULT);
        }
    };

    // Ui
    private int selectedWorld = -1;

    /**
     * Holds one particle actor per unlocked world page. buildStageWorld disposes and replaces the
     * list on each rebuild.
     */
    private Array<ParticleEffectActor> particlesWorld = null;
    /**
     * Holds one particle actor per playable slot of the open world. buildStageLevel disposes and
     * replaces the list each time a world is opened.
     */
    private Array<ParticleEffectActor> particlesLevel = null;

    private Stack stackWorld = null;
    private Stack stackLevel = null;
    /**
     * Stays null when ads are disabled; each use in this class sits inside a check of
     * Prefs.instance.disableAds.
     */
    private Table adStackLayout = null;

    public LevelsUi(ExtendedGame game) {
        super(game);
    }

    /**
     * stage.clear drops every actor, including any level layer and the ad backdrop. Only the world
     * layer is rebuilt here; the level layer comes from buildStageLevel.
     */
    public void buildStage() {
        stage.clear();
        buildStageWorld();
    }

    /**
     * Lays out the carousel pages. They are a leading spacer, one page per world plus one trailing
     * placeholder page, and a closing spacer. The back button and, when ads are on, the banner
     * backdrop are added last.
     */
    private void buildStageWorld() {
        // Stack
        stackWorld = new Stack();
        stage.addActor(stackWorld);
        // This matches the StretchViewport size in show, so the layer covers the whole stage.
        stackWorld.setSize(800.0f, 480.0f);

        // Background
        Table backgroundLayer = new Table();
        Image backgroundImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "background");
        backgroundLayer.add(backgroundImage).size(800.0f, 480.0f);
        stackWorld.add(backgroundLayer);

        // Particles
        if (particlesWorld != null) {
            // The old particle actors are disposed before the list is replaced, so a rebuild does
            // not leave earlier ones undisposed.
            for (ParticleEffectActor particle : particlesWorld)
                particle.dispose();
            particlesWorld.clear();
        }
        particlesWorld = new Array<ParticleEffectActor>();

        // Pages table
        Table container = new Table();
        stage.addActor(container);
        container.setFillParent(true);

        // Pages container
        PagedScrollPane scroll = new PagedScrollPane();
        scroll.setFlingTime(0.5f);
        // This 80-unit page spacing is subtracted again when the edge spacers are sized.
        scroll.setPageSpacing(80.0f);

        // Initial spacer
        Table page = new Table();
        Actor initialSpacer = new Actor();
        // The 272 width is provisional; it is overwritten once the last page's width is known.
        initialSpacer.setWidth(272);
        page.add(initialSpacer);
        scroll.addPage(initialSpacer);

        // Pages
        for (int i = 0; i < Assets.instance.assetParams.worlds.size + 1; i++) {
            // Inner
            page = new Table();

            // Spacers
            Actor spacer = new Actor();
            spacer.setSize(64.0f, 64.0f);
            page.center().row();
            page.add(spacer).row();

            // Stack
            Table stackLayout;
            stackLayout = new Table();
            Stack stack = new Stack();

            // Unlocked worlds get a tappable button. This branch reads worlds.get(i), so it relies
            // on userWorlds.size not exceeding worlds.size.
            if (i < Assets.instance.assetParams.userWorlds.size) {
                // Background
                stackLayout.setSkin(Assets.instance.levelsAssets.assetsUi.skin);
                stackLayout.setBackground("window_background");

                // Center
                stackLayout.center();

                Label label = new Label(Assets.instance.assetParams.worlds.get(i).name, Assets.instance.levelsAssets.assetsUi.skin, "default");
                label.setAlignment(Align.center);
                stackLayout.add(label).align(Align.center).padBottom(10.0f).row();

                Button worldButton = new Button(Assets.instance.levelsAssets.assetsUi.skin, "world" + String.valueOf(i));
                // The name carries the page index that levelListener parses back into
                // selectedWorld.
                worldButton.setName(String.valueOf(i));
                worldButton.addListener(levelListener);
                stackLayout.add(worldButton).padRight(5.0f).maxSize(800.0f).minSize(200.0f).prefSize(200.0f);

                // Earlier unlocked worlds show all levels done, such as "32/32". The last unlocked
                // world shows userLevels.size - 1, so 5 unlocked levels out of 32 reads "4/32".
                if (i < Assets.instance.assetParams.userWorlds.size - 1) {
                    label = new Label(String.valueOf(Assets.instance.assetParams.worlds.get(i).levels.size) + "/" + String.valueOf(Assets.instance.assetParams.worlds.get(i).levels.size), Assets.instance.levelsAssets.assetsUi.skin, "default");
                } else {
                    label = new Label(String.valueOf(Assets.instance.assetParams.userWorlds.get(i).userLevels.size - 1) + "/" + String.valueOf(Assets.instance.assetParams.worlds.get(i).levels.size), Assets.instance.levelsAssets.assetsUi.skin, "default");
                }
                label.setAlignment(Align.center);
                stackLayout.row();
                stackLayout.add(label).align(Align.center).padTop(10.0f);

                stack.add(stackLayout);

                // Particle
                Table particleLayout = new Table();
                particleLayout.left();

                // Each unlocked page gets the actor returned by cpy() on the shared button
                // template. It is kept in particlesWorld for later disposal and starts emitting at
                // once.
                ParticleEffectActor particle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
                particle.setWidth(200);
                particle.setParticleColor(ParticleEffectActor.YELLOW);
                particle.setTouchable(Touchable.disabled);
                particle.setOffset(-150.0f);
                particle.start();
                particlesWorld.add(particle);

                particleLayout.add(particle).padTop(220.0f);
                stack.add(particleLayout);
            } else if (i < Assets.instance.assetParams.worlds.size) {
                // Background
                stackLayout.setSkin(Assets.instance.levelsAssets.assetsUi.skin);
                // Locked worlds show their name, a lock image and "0/N" but have no button, so
                // they cannot be opened.
                stackLayout.setBackground("window_background_lock");

                // Center
                stackLayout.center();

                Label label = new Label(Assets.instance.assetParams.worlds.get(i).name, Assets.instance.levelsAssets.assetsUi.skin, "default");
                label.setAlignment(Align.center);
                stackLayout.add(label).align(Align.center).padBottom(10.0f).row();

                Image worldImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "world_lock");
                stackLayout.add(worldImage).padRight(5.0f).maxSize(800.0f).minSize(200.0f).prefSize(200.0f);

                label = new Label("0/" + String.valueOf(Assets.instance.assetParams.worlds.get(i).levels.size), Assets.instance.levelsAssets.assetsUi.skin, "default");
                label.setAlignment(Align.center);
                stackLayout.row();
                stackLayout.add(label).align(Align.center).padTop(10.0f);

                stack.add(stackLayout);
            } else {
                // Background
                stackLayout.setSkin(Assets.instance.levelsAssets.assetsUi.skin);
                // This is the placeholder page, reached only when i equals worlds.size. It shows
                // dashes and the "world_soon" image.
                stackLayout.setBackground("window_background_lock");

                // Center
                stackLayout.center();

                Label label = new Label("-", Assets.instance.levelsAssets.assetsUi.skin, "default");
                label.setAlignment(Align.center);
                stackLayout.add(label).align(Align.center).padBottom(10.0f).row();

                Image worldImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "world_soon");
                stackLayout.add(worldImage).padRight(5.0f).maxSize(800.0f).minSize(200.0f).prefSize(200.0f);

                label = new Label("-", Assets.instance.levelsAssets.assetsUi.skin, "default");
                label.setAlignment(Align.center);
                stackLayout.row();
                stackLayout.add(label).align(Align.center).padTop(10.0f);

                stack.add(stackLayout);
            }

            // Add stack
            page.add(stack).row();

            // Spacers
            spacer = new Actor();
            spacer.setSize(64.0f, 64.0f);
            page.add(spacer);

            // Set page
            page.setTransform(true);
            // Transform is enabled and the origin is set to the page centre, so any scale applied
            // to the page pivots about its middle.
            page.setOrigin(page.getPrefWidth() / 2.0f, page.getPrefHeight() / 2.0f);
            // Every world page starts at half alpha.
            page.setColor(1.0f, 1.0f, 1.0f, 0.5f);
            scroll.addPage(page);
        }

        // Final spacer
        float tmpWidth = page.getMinWidth();
        page = new Table();
        Actor finalSpacer = new Actor();
        // Each spacer is 400 (half the stage width) minus half a page minus the 80-unit spacing.
        // For a page 210 wide that gives 400 - 105 - 80 = 215, so the first and last real pages
        // can be centred.
        finalSpacer.setWidth(400.0f - tmpWidth / 2.0f - 80.0f);
        initialSpacer.setWidth(400.0f - tmpWidth / 2.0f - 80.0f);
        page.add(finalSpacer);
        scroll.addPage(finalSpacer);

        // Add scroll
        container.add(scroll);
        container.setTransform(true);
        container.setOrigin(container.getWidth() / 2.0f, container.getHeight() / 2.0f);
        stackWorld.add(container);

        // Return button
        Table layout = new Table();
        layout.top().left();
        Button returnButton = new Button(Assets.instance.levelsAssets.assetsUi.skin, "back");
        // This back button leaves the level screen for MainScreen, hiding the banner first when
        // ads are on.
        returnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if (!Prefs.instance.disableAds) {
                    SpevoMain.getPlatformResolver().hideBannerAdLevel();
                    adStackLayout.addAction(fadeOut(0.25f));
                }
                game.setScreen(new MainScreen(game), ExtendedGame.TRANSITION_FADE, ExtendedGame.TRANSITION_DURATION_DEFAULT);
            }
        });
        layout.add(returnButton).padLeft(10.0f).padTop(10.0f);
        stackWorld.add(layout);

        // Local table transformations
        stackWorld.setTransform(true);
        // With the origin at the centre (400, 240), the transition's scaleBy zooms the layer about
        // the middle of the screen.
        stackWorld.setOrigin(stackWorld.getWidth() / 2.0f, stackWorld.getHeight() / 2.0f);

        // AdStack
        if (!Prefs.instance.disableAds) {
            // The backdrop is a full-screen table pinned to the top centre. It holds a background
            // image and a localized "Levels" label, sized to the platform banner.
            adStackLayout = new Table();
            adStackLayout.center().top().setFillParent(true);

            Stack adStack = new Stack();

            Image adBackImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "ad_background");
            // The banner's size is scaled from screen pixels to stage units (480 tall, 800 wide),
            // plus a 10 or 20 unit margin. The result is capped at 420 by 704.
            adBackImage.setHeight(Math.min(420, SpevoMain.getPlatformResolver().getBannerAdMainHeight() / Gdx.graphics.getHeight() * 480 + 10));
            adBackImage.setWidth(Math.min(704, SpevoMain.getPlatformResolver().getBannerAdMainWidth() / Gdx.graphics.getWidth() * 800 + 20));
            adStack.add(adBackImage);

            Table adStackLabelLayout = new Table();

            Label adLabel = new Label(LanguagesManager.getInstance().getString("Levels"), Assets.instance.levelsAssets.assetsUi.skin);
            adLabel.setAlignment(Align.center);
            // The label cell and the backdrop cell below use the same formulas, so all three stay
            // the same size.
            adStackLabelLayout.add(adLabel).prefHeight(Math.min(420, SpevoMain.getPlatformResolver().getBannerAdMainHeight() / Gdx.graphics.getHeight() * 480 + 10)).prefWidth(
                    Math.min(704, SpevoMain.getPlatformResolver().getBannerAdMainWidth() / Gdx.graphics.getWidth() * 800 + 20));

            adStack.add(adStackLabelLayout);
            adStackLayout.add(adStack).prefHeight(Math.min(420, SpevoMain.getPlatformResolver().getBannerAdMainHeight() / Gdx.graphics.getHeight() * 480 + 10)).prefWidth(
                    Math.min(704, SpevoMain.getPlatformResolver().getBannerAdMainWidth() / Gdx.graphics.getWidth() * 800 + 20));

            // This is added after the world layer, so it draws on top of it.
            stage.addActor(adStackLayout);

            adStackLayout.addAction(sequence(fadeIn(0.25f), run(new Runnable() {
                @Override
                public void run() {
                    // The banner is shown only after the backdrop has faded in. The flag is true
                    // once more than 86,400,000 ms (one day) have passed since
                    // Prefs.instance.installDate.
                    SpevoMain.getPlatformResolver().showBannerAdLevel(Prefs.instance.installDate + 1000 * 60 * 60 * 24 < TimeUtils.millis());
                }
            })));
        }
    }

    /**
     * Builds the grid for selectedWorld at alpha 0: background, level buttons, a star overlay, a
     * back button and the world title. It must run with selectedWorld set to a valid world index.
     */
    private void buildStageLevel() {
        // Remove previous widget
        if (stackLevel != null)
            stackLevel.remove();

        // Stack
        stackLevel = new Stack();
        // Any previous level layer has just been removed, so one at most is on stage. Adding it
        // after the ad backdrop would draw it over the banner, hence toFront.
        stage.addActor(stackLevel);
        if (!Prefs.instance.disableAds) {
            adStackLayout.toFront();
        }
        stackLevel.setSize(800.0f, 480.0f);
        // The layer starts invisible, and the caller's fade brings alpha to 1.
        stackLevel.setColor(1.0f, 1.0f, 1.0f, 0.0f);

        // Background
        Table backgroundLayer = new Table();
        backgroundLayer.center();
        // The background is chosen by world index, for example "world2_background" for
        // selectedWorld 2.
        Image backgroundImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "world" + String.valueOf(selectedWorld) + "_background");
        backgroundLayer.add(backgroundImage).size(800.0f, 480.0f);
        stackLevel.add(backgroundLayer);

        // Levels table
        Table levelsLayer = new Table();
        levelsLayer.center().padTop(64.0f);

        // Particles
        if (particlesLevel != null) {
            // Particles from the previously opened world are disposed before the new list is made.
            for (ParticleEffectActor particle : particlesLevel)
                particle.dispose();
            particlesLevel.clear();
        }
        particlesLevel = new Array<ParticleEffectActor>();

        // Level buttons
        int i = 0;
        int j = 0;
        int iLevel = 0;
        // The grid is 4 rows by 8 columns, filled row by row, so iLevel runs 0 to 31. A world is
        // shown with at most 32 slots.
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 8; j++) {
                // Stack
                Stack stack = new Stack();

                // Slots below userLevels.size are playable. With 10 user levels, slots 0 to 9 (all
                // of row 0 and the first two of row 1) get buttons and the rest show locked.
                if (iLevel < Assets.instance.assetParams.userWorlds.get(selectedWorld).userLevels.size) {
                    // Top
                    Table topLayout = new Table();
                    topLayout.center();
                    Button button;
                    // The last column of each row, j == 7, uses the red button and red particles;
                    // the other columns use blue.
                    if (j == 7) {
                        button = new Button(Assets.instance.levelsAssets.assetsUi.skin, "red");
                    } else {
                        button = new Button(Assets.instance.levelsAssets.assetsUi.skin, "blue");
                    }
                    // playListener parses this zero-based index back. The label below shows it
                    // one-based, so slot 0 reads "1".
                    button.setName(String.valueOf(iLevel));
                    button.addListener(playListener);
                    topLayout.add(button).size(64.0f);
                    stack.add(topLayout);

                    // Label
                    Table textLabelLayout = new Table();
                    textLabelLayout.center();
                    Label textLabel = new Label(String.valueOf(iLevel + 1), Assets.instance.levelsAssets.assetsUi.skin, "default");
                    textLabel.setAlignment(Align.center);
                    textLabel.setTouchable(Touchable.disabled);
                    textLabelLayout.add(textLabel).maxSize(64.0f).padBottom(10.0f);
                    stack.add(textLabelLayout);

                    // Mode image
                    Table modeImageLayout = new Table();
                    modeImageLayout.top().right();
                    Image modeImage;
                    // MODE_SCORE and MODE_TIME_SURVIVE get their own icons, and any other mode
                    // falls through to the speed icon.
                    if (Assets.instance.assetParams.worlds.get(selectedWorld).levels.get(iLevel).mode == Params.AssetLevel.MODE_SCORE) {
                        modeImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "icon_mode_score");
                    } else if (Assets.instance.assetParams.worlds.get(selectedWorld).levels.get(iLevel).mode == Params.AssetLevel.MODE_TIME_SURVIVE) {
                        modeImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "icon_mode_survive");
                    } else {
                        modeImage = new Image(Assets.instance.levelsAssets.assetsUi.skin, "icon_mode_speed");
                    }
                    modeImageLayout.add(modeImage).prefSize(24.0f);
                    stack.add(modeImageLayout);

                    // Particle
                    Table particleLayout = new Table();
                    particleLayout.center();
                    // Emission is stopped here and started by the transition's run action, so the
                    // particles wait until the grid is in place.
                    ParticleEffectActor particle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
                    particle.setWidth(64);
                    if (j == 7) {
                        particle.setParticleColor(ParticleEffectActor.RED);
                    } else {
                        particle.setParticleColor(ParticleEffectActor.BLUE);
                    }
                    particle.setTouchable(Touchable.disabled);
                    particle.setOffset(0.0f);
                    particle.stopEmission();
                    particlesLevel.add(particle);
                    particleLayout.add(particle).padTop(64.0f);
                    stack.add(particleLayout);
                } else {
                    // Locked
                    Table emptyLayout = new Table();
                    emptyLayout.center();
                    Button button = new Button(Assets.instance.levelsAssets.assetsUi.skin, "locked");
                    button.setTouchable(Touchable.disabled);
                    emptyLayout.add(button).size(64.0f);
                    stack.add(emptyLayout);
                }

                // Table
                Cell cell = levelsLayer.add(stack);
                if (j < 7)
                    cell = cell.padRight(30.0f);
                if (i < 3)
                    cell.padBottom(30.0f);

                // Final
                iLevel++;
            }
            levelsLayer.row();
        }

        // Add levels table
        stackLevel.add(levelsLayer);

        // Stars table
        Table starsLayout = new Table();
        // The star overlay walks the same 4-by-8 order in its own table stacked over the grid.
        // Three 28-unit stars plus a 10-unit gap equal 94, and 28 plus 66 of bottom pad also equal
        // 94, so each star group lines up under its button.
        starsLayout.center().padTop(120.0f);

        // Stars
        i = 0;
        j = 0;
        iLevel = 0;
        int stars = 0;
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 8; j++) {
                // Number of stars
                if (iLevel < Assets.instance.assetParams.userWorlds.get(selectedWorld).userLevels.size) {
                    stars = Assets.instance.assetParams.userWorlds.get(selectedWorld).userLevels.get(iLevel).stars;
                }
                else {
                    stars = 0;
                }

                // First
                String starText1;
                // Each star lights at its own threshold. With stars = 2 the row is green, yellow,
                // gray.
                if (stars >= 1) {
                    starText1 = "star_green";
                } else {
                    starText1 = "star_gray";
                }
                Image starImage1 = new Image(Assets.instance.levelsAssets.assetsUi.skin, starText1);
                starImage1.setTouchable(Touchable.disabled);
                Cell cell = starsLayout.add(starImage1).prefSize(28.0f).size(28.0f);
                if (i < 3)
                    cell.padBottom(66.0f);

                // Second
                String starText2;
                if (stars >= 2) {
                    starText2 = "star_yellow";
                } else {
                    starText2 = "star_gray";
                }
                Image starImage2 = new Image(Assets.instance.levelsAssets.assetsUi.skin, starText2);
                starImage2.setTouchable(Touchable.disabled);
                cell = starsLayout.add(starImage2).prefSize(28.0f).size(28.0f);
                if (i < 3)
                    cell.padBottom(66.0f);

                // Third
                String starText3;
                if (stars >= 3) {
                    starText3 = "star_red";
                } else {
                    starText3 = "star_gray";
                }
                Image starImage3 = new Image(Assets.instance.levelsAssets.assetsUi.skin, starText3);
                starImage3.setTouchable(Touchable.disabled);
                // cell now refers to the third star, so the right pad added after it separates one
                // slot's group from the next, except in the last column.
                cell = starsLayout.add(starImage3).prefSize(28.0f).size(28.0f);
                if (i < 3)
                    cell = cell.padBottom(66.0f);

                // Final
                if (j < 7)
                    cell.padRight(10.0f);
                iLevel++;
            }
            starsLayout.row();
        }

        // Add stars table
        stackLevel.add(starsLayout);

        // Return to world button
        Table layout = new Table();
        layout.top().left();
        Button returnButton = new Button(Assets.instance.levelsAssets.assetsUi.skin, "back");
        returnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Going back reverses the transition: no world is open any more, the world carousel
                // takes input again and the level grid stops taking it.
                selectedWorld = -1;
                stackWorld.setTouchable(Touchable.enabled);
                stackLevel.setTouchable(Touchable.disabled);
                for (ParticleEffectActor particle : particlesWorld) {
                    particle.setTouchable(Touchable.disabled);
                }
                // The reverse zoom grows the level layer to scale 2 while fading it out, and
                // shrinks the world layer from 2 back to 1 while fading it in. The hidden level
                // layer stays on stage until the next buildStageLevel removes it.
                stackLevel.addAction(parallel(alpha(0.0f, 1.0f, Interpolation.pow5), scaleBy(1.0f, 1.0f, 1.0f, Interpolation.pow5)));
                stackWorld.addAction(parallel(alpha(1.0f, 1.0f, Interpolation.pow5), scaleBy(-1.0f, -1.0f, 1.0f, Interpolation.pow5)));
                // Level particles stop emitting, but they stay in particlesLevel until the next
                // rebuild or dispose frees them.
                for (int i = 0; i < particlesLevel.size; i++) {
                    particlesLevel.get(i).stopEmission();
                }
            }
        });
        layout.add(returnButton).padLeft(10.0f).padTop(10.0f);
        stackLevel.add(layout);

        // Title
        layout = new Table();
        layout.center().top();
        // The title uses the "big" label style and the selected world's name.
        Label titleLabel = new Label(Assets.instance.assetParams.worlds.get(selectedWorld).name, Assets.instance.levelsAssets.assetsUi.skin, "big");
        titleLabel.setAlignment(Align.center);
        layout.add(titleLabel).padTop(21.0f);
        stackLevel.add(layout);

        // Local table transformations
        stackLevel.setTransform(true);
        // The origin is centred so the scaleBy tweens in the listeners zoom about the middle.
        stackLevel.setOrigin(stackLevel.getWidth() / 2.0f, stackLevel.getHeight() / 2.0f);
    }

    @Override
    public void render(float deltaTime, int record) {
        // Frame work is wrapped in recordBegin and recordEnd with the record passed in.
        ExtendedGame.recordBegin(record);

        stage.act(deltaTime);
        stage.draw();

        ExtendedGame.recordEnd(record);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true re-centres the camera, so the 800x480 stage stays aligned after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        // StretchViewport maps the fixed 800x480 units onto any screen, so every size in this
        // class is in those units.
        stage = new Stage(new StretchViewport(800.0f, 480.0f));
        buildStage();
    }

    @Override
    public void hide() {
        // The stage is disposed here and recreated by the next show, which also rebuilds the
        // layers.
        stage.dispose();
        SpevoMain.getPlatformResolver().hideBannerAdLevel();
    }

    @Override
    public void pause() {
        SpevoMain.getPlatformResolver().hideBannerAdLevel();
    }

    @Override
    public InputProcessor getInputProcessor() {
        // Returning the stage lets its buttons and listeners receive input.
        return stage;
    }

    @Override
    public void dispose() {
        // Particle actors are disposed separately after the stage.
        stage.dispose();
        if (particlesLevel != null) {
            for (ParticleEffectActor particle : particlesLevel)
                particle.dispose();
            particlesLevel.clear();
        }
        if (particlesWorld != null) {
            for (ParticleEffectActor particle : particlesWorld)
                particle.dispose();
            particlesWorld.clear();
        }
        SpevoMain.getPlatformResolver().hideBannerAdLevel();
    }

    @Override
    public void hardPause() {
    }

    @Override
    public void hardResume() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void render(float delta) {
        // Renders without a record, passing RECORD_NO.
        render(delta, ExtendedGame.RECORD_NO);
    }

    public void reload() {
        // -1 means no world is open, so only the carousel is rebuilt. Otherwise both layers are
        // rebuilt on the cleared stage and the world-to-level transition is replayed, so the same
        // grid is shown again.
        if (selectedWorld == -1) {
            buildStage();
        }
        else {
            buildStage();
            buildStageLevel();
            // buildStage has just made a fresh world layer at scale 1, so this replays the same
            // zoom as levelListener from its start.
            stackWorld.setTouchable(Touchable.disabled);
            stackLevel.setTouchable(Touchable.enabled);
            stackWorld.addAction(parallel(alpha(0.0f, 1.0f, Interpolation.pow5), scaleBy(1.0f, 1.0f, 1.0f, Interpolation.pow5)));
            stackLevel.addAction(sequence(scaleBy(1.0f, 1.0f), parallel(alpha(1.0f, 1.0f, Interpolation.pow5),
                    scaleBy(-1.0f, -1.0f, 1.0f, Interpolation.pow5)), run(new Runnable() {
                @Override
                public void run() {
                    for (ParticleEffectActor particle : particlesLevel) {
                        particle.start();
                    }
                }
            })));
        }
    }

}
