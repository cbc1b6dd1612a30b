/*
 * Runs the ship hangar screen on its own libGDX Stage. From it the player browses the ship list,
 * buys ships, buys ship-wide and per-level stat upgrades, and recolours eligible ship parts.
 * buildStage makes the main view inside barStack. buildStageCustom and buildStageCustomColor layer
 * the custom view and then the colour view over it, and handleBack removes them in reverse order.
 * Each change of view resizes the four bar images, fades the layouts, and disposes the particle
 * actors of the view being left once its fade ends. Purchases change Prefs.instance.money and the
 * shared Assets.instance.assetParams ship entries, then persist both through Params.flushToPrefs
 * and Prefs.instance.save. show must run first, since it creates the Stage that every build method
 * adds to.
 */
package com.evriren.spevo.home.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sizeTo;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.BuyUi;
import com.evriren.spevo.utils.ParticleEffectActor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.utils.PagedScrollPane;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.main.MainScreen;

/**
 * This is the ship selection screen. It browses ships with the arrows, shows their stat bars
 * against their limits, and lets the player choose, buy or customise the viewed ship.
 *
 * Home screen UI. buildStageCustom() builds the spaceship customization view inside barStack:
 * upgrade rows on the left, a pager of per-level upgrades on the right, and a button that switches
 * to the color view. Prices are literal ints. Each one is repeated in the enable test, the
 * deduction, the re-check after a buy, the price label and the particle color, so a price change
 * has to touch all five.
 *
 * buildStageCustomColor() builds the custom colour panel, where the player recolours the current
 * spaceship's eligible transformers and pays for the changes.
 *
 * Home screen drawn on its own Stage. The stage uses a fixed 800x480 virtual area, so every
 * position in this class is in those units.
 *
 * Screen that owns its Stage, its BuyUi and every particle actor below. dispose releases all of
 * them, so any new effect field needs a matching release there.
 */
public class HomeUi extends AbstractGameScreen {

    /**
     * Transformer type values whose transformers may be recoloured. buildStageCustomColor keeps
     * the position of each copied transformer whose type is in this list, so a type missing from
     * it never appears in the colour view. Colour values themselves are a separate range, 0 to 7,
     * matching the eight colour buttons.
     */
    public final static Array<Integer> CUSTOM_COLOR_INDEXES = Array.with(0, 2, 3, 4, 7, 8, 9, 11, 12, 16, 17, 18, 21, 23, 25, 27);


    /**
     * Created once in the constructor and reused across every rebuild. buildStack puts the coin
     * purchase popup on the current stage, hide calls buyUi.hide, and dispose calls buyUi.dispose,
     * so this object lives as long as the screen.
     */
    private BuyUi buyUi;

    /**
     * Built in show rather than in the constructor. Because of that, buildStage, render, resize
     * and getInputProcessor all need show to have run at least once. Its keyDown override routes
     * the Back and Escape keys to the popup or to handleBack.
     */
    private Stage stage;

    /**
     * This is the index of the ship being viewed. It can differ from
     * Prefs.instance.currentSpaceship, which is the ship actually chosen. It indexes
     * Assets.instance.assetParams.spaceships.
     *
     * Index into Assets.instance.assetParams.spaceships. It must stay fixed between building the
     * custom view and disposing its particles, because both loops read shipLevels.size from this
     * spaceship.
     *
     * Index into Assets.instance.assetParams.spaceships of the ship being recoloured.
     */
    private int currentSpaceship;


    /**
     * Root group of the main view, sized to the whole GUI area, with every top-level table of the
     * main view as a child. buildStage removes the old one before building a new one, so only one
     * main view ever sits on the stage.
     */
    private Stack stack;
    /**
     * The ship purchase popup, or null while no popup is shown. The Back/Escape key, the popup's
     * cancel button and the custom button all check it, remove it and null it, and buildStage
     * nulls it after clearing the stage.
     */
    private Stack stackBuy;
    /**
     * Holds the custom view's value-bar table and limit-bar table on top of each other.
     * buildStageCustom removes the previous one before making a new one, and the result is wrapped
     * in a table placed inside barStack.
     */
    private Stack stackCustom;

    /**
     * The main view's stat tables: value bars, limit bars and particles, split into a left column
     * and a right column. The custom button fades them all out and handleBack's custom branch
     * fades them back in, so they stay alive while the custom view is showing.
     */
    private Table leftProgressLayout;
    private Table leftProgressLimitLayout;
    private Table rightProgressLayout;
    private Table rightProgressLimitLayout;
    private Table leftProgressParticleLayout;
    private Table rightProgressParticleLayout;
    /**
     * Holds the choose/buy button and the custom button. It is made untouchable while the custom
     * view is up and made touchable again on the way back.
     */
    private Table barButtonsLayout;
    /**
     * Front frame images drawn over every bar. Custom and colour layouts are inserted before it
     * with addActorBefore, so they draw beneath the frame.
     */
    private Table barFrontLayout;
    /**
     * The ship price panel. It starts at alpha 0 and fades in only when a ship that is not yet
     * available is shown.
     */
    private Table priceSpaceshipLayout;

    /**
     * Shared stack that every view layers into. Children draw in the order they were added, so the
     * insertion calls (addActorBefore and addActorAfter) decide what covers what. The same
     * barStack is kept while the custom and colour views come and go, and is replaced only by
     * buildStage.
     */
    private Stack barStack;

    /**
     * The top-right money readout. render rewrites it every frame from Prefs.instance.money, and
     * purchase handlers also set it straight after a deduction.
     */
    private Label moneyLabel;
    /**
     * Label showing the viewed ship's price. The arrow handlers set it again after rebuilding the
     * view.
     */
    private Label priceSpaceshipPriceLabel;

    /**
     * These four images are the bar frame halves. The custom button and handleBack animate them
     * with sizeTo between a height of 240, used by the main and colour views, and 408, used by the
     * taller custom view, always after a 0.5 second delay so the resize starts once the fade-out
     * has ended.
     */
    private Image barFrontLeftImage;
    private Image barFrontRightImage;
    private Image barBackLeftImage;
    private Image barBackRightImage;

    /**
     * Main view value bars for the viewed ship. Their bounds are 0 to the matching CONF array
     * length minus 1. render reads getVisualPercent from each one every frame to place its
     * particle, so the particles follow the 0.5 second swing animation rather than jumping.
     */
    private ProgressBar progressLife;
    private ProgressBar progressShield;
    private ProgressBar progressTrans;
    private ProgressBar progressDammage;
    private ProgressBar progressFireRate;
    private ProgressBar progressAngle;

    /**
     * Custom view value bars. Each upgrade handler sets a new value on its own bar, and render
     * places the particleCustom* actors from their visual percent.
     */
    private ProgressBar progressCustomLife;
    private ProgressBar progressCustomShield;
    private ProgressBar progressCustomTrans;
    private ProgressBar progressCustomDammage;
    private ProgressBar progressCustomFireRate;
    private ProgressBar progressCustomAngle;

    /**
     * One bar per ship level, appended in level order by buildStageCustom. The level buy handlers
     * pick an entry with scrollCurrentPage, so index k is level k.
     */
    private Array<ProgressBar> progressLevelAmmo;
    private Array<ProgressBar> progressLevelFireRate;
    private Array<ProgressBar> progressLevelAngle;
    private Array<ProgressBar> progressLevelFocus;

    /**
     * Ship browsing arrows. Each is built with an on or off style depending on whether a
     * neighbouring ship exists; an off arrow is also untouchable. The custom view disables both
     * while it is up.
     */
    private Button leftButton;
    private Button rightButton;

    /**
     * Price text drawn over each ship-wide upgrade button. It holds the literal price while the
     * stat is below its ceiling and "-" once the ceiling is reached.
     */
    private Label buyCustomLifeFrontLabel;
    private Label buyCustomShieldFrontLabel;
    private Label buyCustomTransFrontLabel;
    private Label buyCustomDammageFrontLabel;
    private Label buyCustomFireRateFrontLabel;
    private Label buyCustomAngleFrontLabel;

    /**
     * Money icons drawn next to the price labels. Each is removed from its table as soon as its
     * stat reaches the ceiling.
     */
    private Image buyCustomLifeFrontImage;
    private Image buyCustomShieldFrontImage;
    private Image buyCustomTransFrontImage;
    private Image buyCustomDammageFrontImage;
    private Image buyCustomFireRateFrontImage;
    private Image buyCustomAngleFrontImage;

    /**
     * Ship-wide upgrade buttons. Each is green and touchable only while the player can afford the
     * price and the stat is below its ceiling; otherwise it is grey and untouchable.
     */
    private Button buyCustomLifeBackButton;
    private Button buyCustomShieldBackButton;
    private Button buyCustomTransBackButton;
    private Button buyCustomDammageBackButton;
    private Button buyCustomFireRateBackButton;
    private Button buyCustomAngleBackButton;

    /**
     * The custom view's left-hand value and limit tables, and the right panel that holds the level
     * pager. handleBack and the colour button disable them, fade them out and remove them.
     */
    private Table leftProgressCustomLayout;
    private Table leftProgressLimitCustomLayout;
    private Table rightCustomLayout;

    /**
     * Layouts of the custom and colour views. The colour-button layout holds the button that opens
     * the colour view.
     */
    private Table customParticleLayout;
    private Table customColorLayout;
    /**
     * Table holding the colour price label and icon. The colour handlers add a new label and icon
     * to it when the total first leaves 0.
     */
    private Table customColorPriceFrontLayout;

    /**
     * Replaced by a new Label when the total first rises above 0, and set to "-" when it falls
     * back to 0 or after a purchase.
     */
    private Label customColorPriceFrontLabel;
    /**
     * Shows the one-based position of the transformer being edited over the number of eligible
     * ones, for example "2/5".
     */
    private Label customColorCurrentLabel;

    /**
     * Null until a colour change first makes the total non-zero. Every remove() call on it sits on
     * a path where the total was non-zero: the grey branch needs a previous non-zero total, and
     * the pay button is touchable only at a positive total.
     */
    private Image customColorPriceFrontImage;

    /**
     * Pay button of the colour view. It starts grey and untouchable, and the colour handlers
     * switch its style and touchability as the total and the player's money change.
     */
    private Button customColorPriceBackButton;

    /**
     * Glow particles behind the six ship-wide buy buttons. It starts at alpha 0 like the other
     * custom layouts.
     */
    private Table particlesButtonsLayout;

    /**
     * Per-level widgets for the four level upgrades (ammo, fire rate, angle, focus). Each array
     * gets one entry per level in buildStageCustom, and the buy handlers index them with
     * scrollCurrentPage to restyle the button, relabel it and drop the money icon of the visible
     * level.
     */
    private Array<Button> pageAmmoBackButtons;
    private Array<Image> pageAmmoFrontImages;
    private Array<Label> pageAmmoFrontLabels;

    private Array<Button> pageFireRateBackButtons;
    private Array<Image> pageFireRateFrontImages;
    private Array<Label> pageFireRateFrontLabels;

    private Array<Button> pageAngleBackButtons;
    private Array<Image> pageAngleFrontImages;
    private Array<Label> pageAngleFrontLabels;

    private Array<Button> pageFocusBackButtons;
    private Array<Image> pageFocusFrontImages;
    private Array<Label> pageFocusFrontLabels;

    /**
     * Eight markers each, in colour-button order, and indexed directly by a transformer colour
     * value. Transformer colours must therefore lie in 0 to 7. Old markers show the saved colour
     * of the transformer being edited, and Ok markers show its pending colour.
     */
    private Array<Image> colorImagesOld;
    private Array<Image> colorImagesOk;
    /**
     * Arrows stepping through customColorItemsValid. Each handler updates the other arrow at the
     * edges of the range.
     */
    private Button customColorToLeftButton;
    private Button customColorToRightButton;

    /**
     * These flags record whether the custom panel and its color panel are showing. buildStage
     * clears both.
     *
     * Both flags are cleared in dispose, so a screen reused after dispose starts with neither
     * custom view shown.
     */
    private boolean showCustom;
    private boolean showCustomColor;
    /**
     * Level pager of the custom view, or null whenever that view is not up. render checks it for
     * null before reading the current page.
     */
    private PagedScrollPane levelScroll;

    /**
     * Main view glows that ride along the six stat bars. render moves them every frame, and the
     * custom button stops their emission.
     */
    private ParticleEffectActor particleLife;
    private ParticleEffectActor particleShield;
    private ParticleEffectActor particleTrans;
    private ParticleEffectActor particleDammage;
    private ParticleEffectActor particleFireRate;
    private ParticleEffectActor particleAngle;

    /**
     * Glows behind the ship-wide buy buttons. Each starts GREEN when its button is enabled and
     * GRAY otherwise, and a buy handler turns it GRAY when its button becomes disabled.
     */
    private ParticleEffectActor particleButtonLife;
    private ParticleEffectActor particleButtonShield;
    private ParticleEffectActor particleButtonTrans;
    private ParticleEffectActor particleButtonDammage;
    private ParticleEffectActor particleButtonFireRate;
    private ParticleEffectActor particleButtonAngle;

    /**
     * Glows riding the custom view's value bars, positioned every frame by render while showCustom
     * is true.
     */
    private ParticleEffectActor particleCustomLife;
    private ParticleEffectActor particleCustomShield;
    private ParticleEffectActor particleCustomTrans;
    private ParticleEffectActor particleCustomDammage;
    private ParticleEffectActor particleCustomFireRate;
    private ParticleEffectActor particleCustomAngle;

    /**
     * These arrays are indexed by ship level, from 0 up to shipLevels.size-1 of the viewed ship.
     *
     * Each particlesLevel* array gets exactly one entry per shipLevels element, in level order,
     * during buildStageCustom(). The color-button handler walks them with shipLevels.size, so the
     * sizes have to match until they are disposed.
     *
     * Each array may be null, but its entries must not be, because dispose calls dispose on every
     * element without a check.
     */
    private Array<ParticleEffectActor> particlesLevelAmmo;
    private Array<ParticleEffectActor> particlesLevelFireRate;
    private Array<ParticleEffectActor> particlesLevelAngle;
    private Array<ParticleEffectActor> particlesLevelFocus;
    private Array<ParticleEffectActor> particlesLevelBuyAmmo;
    private Array<ParticleEffectActor> particlesLevelBuyFireRate;
    private Array<ParticleEffectActor> particlesLevelBuyAngle;
    private Array<ParticleEffectActor> particlesLevelBuyFocus;

    float maxLife;
    float maxShield;
    float maxTrans;
    float maxDammage;
    float maxFireRate;
    float maxFireNum;

    /**
     * Zero-based level shown by the pager. Pager page 0 is a spacer, so level k sits on page k+1,
     * and render keeps this field equal to the page index minus 1. It is reset to 0 while the
     * custom view is down.
     */
    private int scrollCurrentPage;
    /**
     * Colour view halves: the left one holds the colour buttons and markers, and the right one
     * holds the arrows, position label and pay button.
     */
    private Table customColorLeftLayout;
    private Table customColorRightLayout;
    /**
     * Running cost of pending colour changes. It is 10 for each eligible transformer whose pending
     * colour differs from its saved colour, so it is always a non-negative multiple of 10.
     */
    private int customColorPrice;

    /**
     * Stays within 0 to customColorItemsValid.size - 1, because each arrow is disabled on reaching
     * its end of the range.
     */
    private int customColorItemIndexCurrent; // index into customColorItemsValid

    /**
     * Copies of the viewed ship's transformersConfig, in the same order. Colour buttons edit these
     * copies only; the pay button writes their colours back to the real entries by position.
     */
    private Array<Params.AssetTransformerElement> customColorTransformers;
    /**
     * Positions in customColorTransformers of the eligible transformers, in ascending order. For
     * example, types [0, 1, 2, 5] give [0, 2], because 1 and 5 are not in CUSTOM_COLOR_INDEXES.
     */
    private Array<Integer> customColorItemsValid;

    /**
     * Glow behind the colour pay button. It is GREEN while paying is possible and GRAY otherwise.
     */
    private ParticleEffectActor customColorPriceParticle;

    /**
     * Glows behind the eight colour buttons, in button order. They are created stopped, started
     * after the colour view has faded in, and disposed in handleBack's colour branch.
     */
    private ParticleEffectActor colorParticle0;
    private ParticleEffectActor colorParticle1;
    private ParticleEffectActor colorParticle2;
    private ParticleEffectActor colorParticle3;
    private ParticleEffectActor colorParticle4;
    private ParticleEffectActor colorParticle5;
    private ParticleEffectActor colorParticle6;
    private ParticleEffectActor colorParticle7;

    /**
     * One page indicator per level. The one for scrollCurrentPage is at full alpha and the rest
     * are at half alpha; render swaps them when the page changes.
     */
    private Array<Image> scrollKnobImages;

    /**
     * Position in customColorTransformers of the transformer being edited, or -1 when the colour
     * view is not showing or has never been built. For example, with customColorItemsValid [0, 2,
     * 5] and current index 1, it returns 2.
     */
    public int getSelectedTransformer() {
        return (customColorItemsValid == null || !showCustomColor) ? -1 : customColorItemsValid.get(customColorItemIndexCurrent);
    }

    /**
     * Zero-based level under the pager. render resets it to 0 on frames where the custom view is
     * not showing.
     */
    public int getSelectedSpaceshipLevel() {
        return scrollCurrentPage;
    }

    /**
     * Index of the ship being viewed, which may differ from the chosen ship in
     * Prefs.instance.currentSpaceship.
     */
    public int getSelectedSpaceship() {
        return currentSpaceship;
    }

    /**
     * True from the moment buildStageCustom runs until handleBack leaves the custom view or the
     * colour button replaces it with the colour view.
     */
    public boolean isCustomView() {
        return showCustom;
    }

    /**
     * True while the colour view is up, from buildStageCustomColor until handleBack's colour
     * branch.
     */
    public boolean isCustomColorView() {
        return showCustomColor;
    }

    /**
     * Pending transformer copies, including colour edits not yet paid for. It is null before the
     * colour view has been opened once.
     */
    public Array<Params.AssetTransformerElement> getTransformersConfig() {
        return customColorTransformers;
    }

    /**
     * Starts on the chosen ship and leaves every view field null. The Stage and the widgets are
     * made later, in show and buildStage.
     */
    public HomeUi(ExtendedGame game) {
        super(game);
        this.buyUi = new BuyUi(game);
        currentSpaceship = Prefs.instance.currentSpaceship;
        stack = null;
        stackBuy = null;
        stackCustom = null;
        showCustom = false;
        showCustomColor = false;
        levelScroll = null;

        particleLife = null;
        particleShield = null;
        particleTrans = null;
        particleDammage = null;
        particleFireRate = null;
        particleAngle = null;

        particleButtonLife = null;
        particleButtonShield = null;
        particleButtonTrans = null;
        particleButtonDammage = null;
        particleButtonFireRate = null;
        particleButtonAngle = null;

        particleCustomLife = null;
        particleCustomShield = null;
        particleCustomTrans = null;
        particleCustomDammage = null;
        particleCustomFireRate = null;
        particleCustomAngle = null;

        particlesLevelAmmo = null;
        particlesLevelFireRate = null;
        particlesLevelAngle = null;
        particlesLevelFocus = null;
        particlesLevelBuyAmmo = null;
        particlesLevelBuyFireRate = null;
        particlesLevelBuyAngle = null;
        particlesLevelBuyFocus = null;

        scrollCurrentPage = 0;
        customColorLeftLayout = null;
        customColorRightLayout = null;
        customColorItemIndexCurrent = 0;
        customColorTransformers = null;
        customColorItemsValid = null;

        customColorPriceParticle = null;

        colorParticle0 = null;
        colorParticle1 = null;
        colorParticle2 = null;
        colorParticle3 = null;
        colorParticle4 = null;
        colorParticle5 = null;
        colorParticle6 = null;
        colorParticle7 = null;
    }


    // Steps back one view: custom color -> custom -> main screen.
    private void handleBack() {
        // Colour view back to custom view. The bars grow back to 408, and the custom view is
        // rebuilt from scratch because the colour button disposed the previous one. Since it is
        // rebuilt, its prices, button states and bars reflect the current money and ship data.
        if (showCustomColor) {
            barBackLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));
            barBackRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));
            barFrontLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));
            barFrontRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));

            // Must run before the addAction calls below, which use the layouts and particle fields
            // it assigns. It also sets showCustom back to true.
            buildStageCustom();

            rightCustomLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressCustomLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressLimitCustomLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            customColorLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            customParticleLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            // Particles start only after the 1 second delay plus 0.5 second fade, because
            // buildStageCustom creates every one of them stopped.
            particlesButtonsLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            particleCustomLife.start();
                            particleCustomShield.start();
                            particleCustomTrans.start();
                            particleCustomDammage.start();
                            particleCustomFireRate.start();
                            particleCustomAngle.start();

                            int i;
                            // The loop bound is the level count of the viewed ship, which matches
                            // the length of each particlesLevel* array filled by the rebuild
                            // above.
                            for (i = 0; i < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.size; i++) {
                                particlesLevelAmmo.get(i).start();
                                particlesLevelFireRate.get(i).start();
                                particlesLevelAngle.get(i).start();
                                particlesLevelFocus.get(i).start();
                                particlesLevelBuyAmmo.get(i).start();
                                particlesLevelBuyFireRate.get(i).start();
                                particlesLevelBuyAngle.get(i).start();
                                particlesLevelBuyFocus.get(i).start();
                            }

                            particleButtonLife.start();
                            particleButtonShield.start();
                            particleButtonTrans.start();
                            particleButtonDammage.start();
                            particleButtonFireRate.start();
                            particleButtonAngle.start();
                        }
                    })));

            // Cleared at once, so getSelectedTransformer returns -1 and a second Back press takes
            // the custom branch, even though the colour layouts are still fading out.
            showCustomColor = false;


            // Emission stops now, so no new particles appear during the fade. The actors
            // themselves are disposed only in the fade callback below.
            colorParticle0.stopEmission();
            colorParticle1.stopEmission();
            colorParticle2.stopEmission();
            colorParticle3.stopEmission();
            colorParticle4.stopEmission();
            colorParticle5.stopEmission();
            colorParticle6.stopEmission();
            colorParticle7.stopEmission();

            customColorPriceParticle.stopEmission();


            // Made untouchable before the fade so their buttons cannot be pressed during the half
            // second they remain visible.
            customColorLeftLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F)));
            customColorLeftLayout.setTouchable(Touchable.disabled);
            // Both colour layouts fade for 0.5 seconds, so when this callback runs the left one
            // has also finished. Only then are the particles disposed and both tables detached
            // from barStack.
            customColorRightLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            colorParticle0.dispose();
                            colorParticle1.dispose();
                            colorParticle2.dispose();
                            colorParticle3.dispose();
                            colorParticle4.dispose();
                            colorParticle5.dispose();
                            colorParticle6.dispose();
                            colorParticle7.dispose();

                            customColorPriceParticle.dispose();

                            // Nulled after disposal, and rebuilt by buildStageCustomColor the next
                            // time the colour view opens.
                            colorParticle0 = null;
                            colorParticle1 = null;
                            colorParticle2 = null;
                            colorParticle3 = null;
                            colorParticle4 = null;
                            colorParticle5 = null;
                            colorParticle6 = null;
                            colorParticle7 = null;

                            customColorPriceParticle = null;

                            customColorLeftLayout.remove();
                            customColorRightLayout.remove();
                        }
                    })));
            customColorRightLayout.setTouchable(Touchable.disabled);
        } else if (showCustom) {
            // Custom view back to main view. The bars shrink to 240 and every main layout fades in
            // after a 1 second delay, matching the timing the custom button used on the way in.
            barBackLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));
            barBackRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));
            barFrontLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));
            barFrontRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));

            // Undoes the untouchable state set by the custom button, so the main view's buttons
            // accept input again.
            barStack.setTouchable(Touchable.enabled);
            barButtonsLayout.setTouchable(Touchable.enabled);
            leftProgressParticleLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightProgressParticleLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressLimitLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightProgressLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightProgressLimitLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            // The main glows restart only after the fade-in ends, because the custom button
            // stopped their emission.
            barButtonsLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            particleLife.start();
                            particleShield.start();
                            particleTrans.start();
                            particleDammage.start();
                            particleFireRate.start();
                            particleAngle.start();
                        }
                    })));

            // The custom button disabled and faded both arrows; they come back here whatever style
            // they were built with.
            leftButton.setTouchable(Touchable.enabled);
            leftButton.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightButton.setTouchable(Touchable.enabled);
            rightButton.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));

            // Nulled at once so render stops reading the pager. On the next frame render's else
            // branch resets scrollCurrentPage to 0.
            levelScroll = null;
            showCustom = false;

            // Custom glows stop emitting now; they are disposed after the fade finishes.
            particleCustomLife.stopEmission();
            particleCustomShield.stopEmission();
            particleCustomTrans.stopEmission();
            particleCustomDammage.stopEmission();
            particleCustomFireRate.stopEmission();
            particleCustomAngle.stopEmission();

            int i;
            for (i = 0; i < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.size; i++) {
                // The loop runs over the viewed ship's level count, which equals the
                // particlesLevel* array sizes because the arrows are disabled while the custom
                // view is up.
                particlesLevelAmmo.get(i).stopEmission();
                particlesLevelFireRate.get(i).stopEmission();
                particlesLevelAngle.get(i).stopEmission();
                particlesLevelFocus.get(i).stopEmission();
                particlesLevelBuyAmmo.get(i).stopEmission();
                particlesLevelBuyFireRate.get(i).stopEmission();
                particlesLevelBuyAngle.get(i).stopEmission();
                particlesLevelBuyFocus.get(i).stopEmission();
            }

            particleButtonLife.stopEmission();
            particleButtonShield.stopEmission();
            particleButtonTrans.stopEmission();
            particleButtonDammage.stopEmission();
            particleButtonFireRate.stopEmission();
            particleButtonAngle.stopEmission();


            // Each custom layout is made untouchable before its 0.5 second fade so nothing in it
            // can be pressed while it is fading.
            leftProgressCustomLayout.setTouchable(Touchable.disabled);
            leftProgressCustomLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F)));

            leftProgressLimitCustomLayout.setTouchable(Touchable.disabled);
            leftProgressLimitCustomLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F)));

            customColorLayout.setTouchable(Touchable.disabled);
            customColorLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F)));

            customParticleLayout.setTouchable(Touchable.disabled);
            customParticleLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F)));

            rightCustomLayout.setTouchable(Touchable.disabled);
            rightCustomLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F)));

            particlesButtonsLayout.setTouchable(Touchable.disabled);
            // Disposal waits for the end of particlesButtonsLayout's fade. All the custom layouts
            // use the same 0.5 second fade, so they are all invisible by then.
            particlesButtonsLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            particleCustomLife.dispose();
                            particleCustomShield.dispose();
                            particleCustomTrans.dispose();
                            particleCustomDammage.dispose();
                            particleCustomFireRate.dispose();
                            particleCustomAngle.dispose();

                            // Nulled after disposal, which also lets hide and dispose skip them
                            // through their null checks.
                            particleCustomLife = null;
                            particleCustomShield = null;
                            particleCustomTrans = null;
                            particleCustomDammage = null;
                            particleCustomFireRate = null;
                            particleCustomAngle = null;

                            particleButtonLife.dispose();
                            particleButtonShield.dispose();
                            particleButtonTrans.dispose();
                            particleButtonDammage.dispose();
                            particleButtonFireRate.dispose();
                            particleButtonAngle.dispose();

                            particleButtonLife = null;
                            particleButtonShield = null;
                            particleButtonTrans = null;
                            particleButtonDammage = null;
                            particleButtonFireRate = null;
                            particleButtonAngle = null;

                            int i;
                            for (i = 0; i < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.size; i++) {
                                particlesLevelAmmo.get(i).dispose();
                                particlesLevelFireRate.get(i).dispose();
                                particlesLevelAngle.get(i).dispose();
                                particlesLevelFocus.get(i).dispose();
                                particlesLevelBuyAmmo.get(i).dispose();
                                particlesLevelBuyFireRate.get(i).dispose();
                                particlesLevelBuyAngle.get(i).dispose();
                                particlesLevelBuyFocus.get(i).dispose();
                            }

                            // Nulling the arrays lets render's null check skip the level loop and
                            // lets hide and dispose skip them.
                            particlesLevelAmmo = null;
                            particlesLevelFireRate = null;
                            particlesLevelAngle = null;
                            particlesLevelFocus = null;
                            particlesLevelBuyAmmo = null;
                            particlesLevelBuyFireRate = null;
                            particlesLevelBuyAngle = null;
                            particlesLevelBuyFocus = null;

                            // Detaches the faded tables from their parents. The particle actors in
                            // them were disposed just above.
                            leftProgressCustomLayout.remove();
                            leftProgressLimitCustomLayout.remove();
                            customColorLayout.remove();
                            customParticleLayout.remove();
                            rightCustomLayout.remove();
                            particlesButtonsLayout.remove();
                        }
                    })));
        } else {
            // Neither sub-view is open, so Back leaves this screen for MainScreen with the default
            // fade.
            game.setScreen(new MainScreen(game), ExtendedGame.TRANSITION_FADE, ExtendedGame.TRANSITION_DURATION_DEFAULT);
        }
    }

    /**
     * Rebuilds the main view from nothing for currentSpaceship. It runs on show, after each arrow
     * press, after choosing a ship, after buying one, and from reload. Any custom or colour view
     * still present goes with the stage clear below.
     */
    public void buildStage() {

        if(stack!=null) stack.remove();

        // Both flags are reset because the clear below removes the custom and colour layouts along
        // with everything else.
        showCustom = false;
        showCustomColor = false;

        // Removes every actor on the stage, including a BuyUi popup and any sub-view tables, so
        // the view always starts empty.
        stage.clear();
        // The clear also took any buy popup off the stage.
        stackBuy = null;

        // The root stack spans the whole GUI area, so each child table can anchor itself to a
        // corner or edge with top(), bottom(), left() and right().
        stack = new Stack();
        stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);

        // home

        Table returnLayout = new Table();
        returnLayout.top().left();

        // The back button runs the same handleBack as the Back and Escape keys.
        Button returnButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "back");
        returnButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                handleBack();
            }
        });
        returnLayout.add(returnButton).pad(10);

        Table rightLayout = new Table();
        rightLayout.top().right();

        // The right arrow is enabled only when a later ship exists. For example, with three ships,
        // index 2 gets right_off and is untouchable.
        if(currentSpaceship<Assets.instance.assetParams.spaceships.size-1)
            rightButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "right_on");
        else {
            rightButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "right_off");
            rightButton.setTouchable(Touchable.disabled);
        }

        rightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Assets.instance.homeAssets.assetSound.soundSlide.play(Prefs.instance.volSound);
                // The clamp keeps the index in 0 to size - 1. buildStage then rebuilds everything
                // for the new ship, so the handler only has to add the price fade when that ship
                // is not yet available.
                currentSpaceship = MathUtils.clamp(currentSpaceship+1,0,Assets.instance.assetParams.spaceships.size-1);
                buildStage();
                if(!Assets.instance.assetParams.spaceships.get(currentSpaceship).available) {
                    priceSpaceshipPriceLabel.setText(String.valueOf(Assets.instance.assetParams.spaceships.get(currentSpaceship).price));
                    priceSpaceshipLayout.addAction(sequence(delay(1.5f), parallel(fadeIn(0.5f))));
                }
            }
        });
        rightLayout.add(rightButton).padRight(10).padTop(150);

        Table leftLayout = new Table();
        leftLayout.top().left();

        // The left arrow is enabled only when index is above 0, so the first ship gets left_off
        // and is untouchable.
        if(currentSpaceship>0)
            leftButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "left_on");
        else {
            leftButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "left_off");
            leftButton.setTouchable(Touchable.disabled);
        }

        leftButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Assets.instance.homeAssets.assetSound.soundSlide.play(Prefs.instance.volSound);
                // Same as the right arrow but one ship back, clamped at 0.
                currentSpaceship = MathUtils.clamp(currentSpaceship-1,0,Assets.instance.assetParams.spaceships.size-1);
                buildStage();
                if(!Assets.instance.assetParams.spaceships.get(currentSpaceship).available) {
                    priceSpaceshipPriceLabel.setText(String.valueOf(Assets.instance.assetParams.spaceships.get(currentSpaceship).price));
                    priceSpaceshipLayout.addAction(sequence(delay(1.5f), parallel(fadeIn(0.5f))));
                }
            }
        });
        leftLayout.add(leftButton).padLeft(10).padTop(150);

        // Layers are added in this order: back frames, limit bars, particles, value bars, front
        // frames, price panel, buttons. Later layers draw over earlier ones and get touches first.
        barStack = new Stack();

        Table barBackLayout = new Table();
        barBackLayout.bottom().left();

        barBackLeftImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_left_back");
        barBackLayout.add(barBackLeftImage);

        barBackRightImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_right_back");
        barBackLayout.add(barBackRightImage);

        barStack.add(barBackLayout);

        // Limit bars show each stat's upgrade ceiling. They use the same range, step and width as
        // the value bars added later, so each value bar draws exactly over its limit bar.
        leftProgressLimitLayout = new Table();
        leftProgressLimitLayout.left().bottom();

        // PROGRESS BAR LIFE

        ProgressBar progressLimitLife;

        // The range is 0 to CONF.length - 1 with a step of 0.1, so the bar shows indices into the
        // CONF table rather than stat values.
        progressLimitLife = new ProgressBar(0, Constants.SPACESHIP_LIFE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitLife.setAnimateDuration(0.5f);
        progressLimitLife.setAnimateInterpolation(Interpolation.swing);
        // lifeMaxIndexMax is the ceiling that the custom view's life buy button stops at.
        progressLimitLife.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndexMax);

        // The row widths 256, 330 and 300 match the factors render uses to place the particles on
        // each row.
        leftProgressLimitLayout.add(progressLimitLife).padLeft(20).prefWidth(256).padBottom(10).align(Align.left).row();

        // PROGRESS BAR SHIELD

        ProgressBar progressLimitShield;
        progressLimitShield = new ProgressBar(0, Constants.SPACESHIP_SHIELD_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitShield.setAnimateDuration(0.5f);
        progressLimitShield.setAnimateInterpolation(Interpolation.swing);
        progressLimitShield.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndexMax);

        leftProgressLimitLayout.add(progressLimitShield).padLeft(20).prefWidth(330).padBottom(10).align(Align.left).row();

        // PROGRESS BAR TRANS

        ProgressBar progressLimitTrans;
        progressLimitTrans = new ProgressBar(0, Constants.SPACESHIP_TRANS_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitTrans.setAnimateDuration(0.5f);
        progressLimitTrans.setAnimateInterpolation(Interpolation.swing);
        progressLimitTrans.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndexMax);

        leftProgressLimitLayout.add(progressLimitTrans).padLeft(20).prefWidth(300).padBottom(10).align(Align.left).row();

        leftProgressLimitLayout.padBottom(15);

        barStack.add(leftProgressLimitLayout);

        // Right-hand column for damage, fire rate and fire angle. It is anchored to the
        // bottom-right, and its bars fill toward the right edge.
        rightProgressLimitLayout = new Table();
        rightProgressLimitLayout.right().bottom();

        // PROGRESS BAR DAMAGE

        ProgressBar progressLimitDammage;
        progressLimitDammage = new ProgressBar(0, Constants.SPACESHIP_DAMMAGE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitDammage.setAnimateDuration(0.5f);
        progressLimitDammage.setAnimateInterpolation(Interpolation.swing);
        progressLimitDammage.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndexMax);

        rightProgressLimitLayout.add(progressLimitDammage).padRight(20).prefWidth(256).padBottom(10).align(Align.right).row();

        // PROGRESS BAR FIRE RATE

        ProgressBar progressLimitFireRate;
        progressLimitFireRate = new ProgressBar(0, Constants.SPACESHIP_FIRERATE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitFireRate.setAnimateDuration(0.5f);
        progressLimitFireRate.setAnimateInterpolation(Interpolation.swing);
        progressLimitFireRate.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndexMax);

        rightProgressLimitLayout.add(progressLimitFireRate).padRight(20).prefWidth(330).padBottom(10).align(Align.right).row();

        // PROGRESS BAR FIRE ANGLE

        ProgressBar progressLimitAngle;
        progressLimitAngle = new ProgressBar(0, Constants.SPACESHIP_FIREANGLE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitAngle.setAnimateDuration(0.5f);
        progressLimitAngle.setAnimateInterpolation(Interpolation.swing);
        progressLimitAngle.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndexMax);

        progressLimitAngle.validate();

        rightProgressLimitLayout.add(progressLimitAngle).padRight(20).prefWidth(300).padBottom(10).align(Align.right).row();

        rightProgressLimitLayout.padBottom(15);

        barStack.add(rightProgressLimitLayout);

        // Particle tables sit between the limit bars and the value bars in the layer order.
        leftProgressParticleLayout = new Table();
        leftProgressParticleLayout.left().bottom();

        // PROGRESS BAR LIFE

        particleLife = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        // Width 0 and prefWidth 0 leave the actor taking no layout space; its place along the bar
        // comes from setOffset, which render overwrites every frame. The starting offset 16 equals
        // render's lower clamp.
        particleLife.setWidth(0);
        particleLife.setParticleColor(ParticleEffectActor.YELLOW);
        particleLife.setTouchable(Touchable.disabled);
        particleLife.setOffset(16);

        leftProgressParticleLayout.add(particleLife).prefWidth(0).align(Align.left).padBottom(10).prefHeight(32).padLeft(20);

        leftProgressParticleLayout.row();

        // PROGRESS BAR SHIELD

        particleShield = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        // Unlike life, shield and trans get no starting offset here; render sets one on the first
        // frame.
        particleShield.setWidth(0);
        particleShield.setParticleColor(ParticleEffectActor.YELLOW);
        particleShield.setTouchable(Touchable.disabled);

        leftProgressParticleLayout.add(particleShield).prefWidth(0).align(Align.left).padBottom(10).prefHeight(32).padLeft(20);

        leftProgressParticleLayout.row();

        // PROGRESS BAR TRANS

        particleTrans = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        particleTrans.setWidth(0);
        particleTrans.setParticleColor(ParticleEffectActor.YELLOW);
        particleTrans.setTouchable(Touchable.disabled);

        leftProgressParticleLayout.add(particleTrans).prefWidth(0).align(Align.left).prefHeight(32).padBottom(10).padLeft(20);

        leftProgressParticleLayout.row();

        leftProgressParticleLayout.padBottom(30);

        barStack.add(leftProgressParticleLayout);

        // The right-hand particles get negative offsets from render, so they move leftward from
        // the right edge.
        rightProgressParticleLayout = new Table();
        rightProgressParticleLayout.right().bottom();

        // PROGRESS BAR DAMAGE

        particleDammage = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        particleDammage.setWidth(0);
        particleDammage.setParticleColor(ParticleEffectActor.YELLOW);
        particleDammage.setTouchable(Touchable.disabled);
        particleDammage.setOffset(16);

        rightProgressParticleLayout.add(particleDammage).prefWidth(0).align(Align.right).padBottom(10).prefHeight(32).padRight(20);

        rightProgressParticleLayout.row();

        // PROGRESS BAR FIRE RATE

        particleFireRate = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        particleFireRate.setWidth(0);
        particleFireRate.setParticleColor(ParticleEffectActor.YELLOW);
        particleFireRate.setTouchable(Touchable.disabled);

        rightProgressParticleLayout.add(particleFireRate).prefWidth(0).align(Align.right).padBottom(10).prefHeight(32).padRight(20);

        rightProgressParticleLayout.row();

        // PROGRESS BAR FIRE ANGLE

        particleAngle = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        particleAngle.setWidth(0);
        particleAngle.setParticleColor(ParticleEffectActor.YELLOW);
        particleAngle.setTouchable(Touchable.disabled);

        rightProgressParticleLayout.add(particleAngle).prefWidth(0).align(Align.right).prefHeight(32).padBottom(10).padRight(20);

        rightProgressParticleLayout.row();

        rightProgressParticleLayout.padBottom(30);

        barStack.add(rightProgressParticleLayout);

        // Value bars are added after the limit bars and particles, so they draw on top of both.
        leftProgressLayout = new Table();
        leftProgressLayout.left().bottom();

        // PROGRESS BAR LIFE

        progressLife = new ProgressBar(0, Constants.SPACESHIP_LIFE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "life");
        progressLife.setAnimateDuration(0.5f);
        progressLife.setAnimateInterpolation(Interpolation.swing);
        // lifeMaxIndex is the current life index, which the custom view's buy button raises by one
        // per purchase.
        progressLife.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndex);

        leftProgressLayout.add(progressLife).padLeft(20).prefWidth(256).padBottom(10).align(Align.left).row();

        // PROGRESS BAR SHIELD

        progressShield = new ProgressBar(0, Constants.SPACESHIP_SHIELD_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "shield");
        progressShield.setAnimateDuration(0.5f);
        progressShield.setAnimateInterpolation(Interpolation.swing);
        progressShield.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndex);

        leftProgressLayout.add(progressShield).padLeft(20).prefWidth(330).padBottom(10).align(Align.left).row();

        // PROGRESS BAR TRANS

        progressTrans = new ProgressBar(0, Constants.SPACESHIP_TRANS_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "trans");
        progressTrans.setAnimateDuration(0.5f);
        progressTrans.setAnimateInterpolation(Interpolation.swing);
        progressTrans.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndex);

        leftProgressLayout.add(progressTrans).padLeft(20).prefWidth(300).padBottom(10).align(Align.left).row();

        leftProgressLayout.padBottom(15);

        barStack.add(leftProgressLayout);

        rightProgressLayout = new Table();
        rightProgressLayout.right().bottom();

        // PROGRESS BAR DAMAGE

        progressDammage = new ProgressBar(0, Constants.SPACESHIP_DAMMAGE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "dammage");
        progressDammage.setAnimateDuration(0.5f);
        progressDammage.setAnimateInterpolation(Interpolation.swing);
        progressDammage.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndex);

        rightProgressLayout.add(progressDammage).padRight(20).prefWidth(256).padBottom(10).align(Align.right).row();

        // PROGRESS BAR FIRE RATE

        progressFireRate = new ProgressBar(0, Constants.SPACESHIP_FIRERATE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "firerate");
        progressFireRate.setAnimateDuration(0.5f);
        progressFireRate.setAnimateInterpolation(Interpolation.swing);
        progressFireRate.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndex);

        rightProgressLayout.add(progressFireRate).padRight(20).prefWidth(330).padBottom(10).align(Align.right).row();

        // PROGRESS BAR FIRE ANGLE

        progressAngle = new ProgressBar(0, Constants.SPACESHIP_FIREANGLE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "angle");
        progressAngle.setAnimateDuration(0.5f);
        progressAngle.setAnimateInterpolation(Interpolation.swing);
        progressAngle.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndex);

        progressAngle.validate();

        rightProgressLayout.add(progressAngle).padRight(20).prefWidth(300).padBottom(10).align(Align.right).row();

        rightProgressLayout.padBottom(15);

        barStack.add(rightProgressLayout);

        // The front frame images go over the bars. The layout is untouchable, so touches pass
        // through to the buttons and bars beneath.
        barFrontLayout = new Table();
        barFrontLayout.bottom().left();

        barFrontLeftImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_left_front");
        barFrontLayout.add(barFrontLeftImage);
        barFrontRightImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_right_front");
        barFrontLayout.add(barFrontRightImage);

        barFrontLayout.setTouchable(Touchable.disabled);

        barStack.add(barFrontLayout);

        // The price panel is a back image, a front image and a price-plus-icon row, stacked. It
        // starts at alpha 0 (set below).
        priceSpaceshipLayout = new Table();
        priceSpaceshipLayout.center().bottom();

        Stack priceSpaceshipStack = new Stack();

        Table priceSpaceshipBackLayout = new Table();
        priceSpaceshipBackLayout.center().bottom();
        Image priceSpaceshipBackImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_price_back");
        priceSpaceshipBackLayout.add(priceSpaceshipBackImage);

        priceSpaceshipStack.add(priceSpaceshipBackLayout);

        Table priceSpaceshipFrontLayout = new Table();
        priceSpaceshipFrontLayout.center().bottom();
        Image priceSpaceshipFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_price_front");
        priceSpaceshipFrontLayout.add(priceSpaceshipFrontImage);

        priceSpaceshipStack.add(priceSpaceshipFrontLayout);

        Table priceSpaceshipPriceLayout = new Table();
        priceSpaceshipPriceLayout.padBottom(15);

        // Shows the viewed ship's price as plain digits followed by the money icon.
        priceSpaceshipPriceLabel = new Label(String.valueOf(Assets.instance.assetParams.spaceships.get(currentSpaceship).price), Assets.instance.homeAssets.assetHomeUi.skin, "default");
        priceSpaceshipPriceLabel.setAlignment(Align.center,Align.center);
        priceSpaceshipPriceLayout.add(priceSpaceshipPriceLabel);
        Image priceSpaceshipPriceImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
        priceSpaceshipPriceLayout.add(priceSpaceshipPriceImage).padLeft(2);

        priceSpaceshipStack.add(priceSpaceshipPriceLayout);

        // padBottom(350) lifts the panel above the bar frame; padLeft(11) shifts it slightly right
        // of centre.
        priceSpaceshipLayout.add(priceSpaceshipStack).padBottom(350).padLeft(11);

        priceSpaceshipLayout.setColor(1,1,1,0);

        barStack.add(priceSpaceshipLayout);

        // Checks the chosen ship from Prefs rather than currentSpaceship; the arrow handlers add
        // the same fade for the viewed ship after their rebuild.
        if(!Assets.instance.assetParams.spaceships.get(Prefs.instance.currentSpaceship).available)
            priceSpaceshipLayout.addAction(sequence(delay(1.5f), parallel(fadeIn(0.5f))));

        // button choose and/or buy and/or custom

        barButtonsLayout = new Table();
        barButtonsLayout.center().bottom();

        Button barButtonChoose;
        if(Prefs.instance.currentSpaceship==currentSpaceship) {
            barButtonChoose = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "choose_off");
            barButtonChoose.setTouchable(Touchable.disabled);
        } else if(Assets.instance.assetParams.spaceships.get(currentSpaceship).available)
            barButtonChoose = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "choose_on");
        else if(Assets.instance.assetParams.spaceships.get(currentSpaceship).price<=Prefs.instance.money)
            barButtonChoose = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "buy_on");
        else {
            barButtonChoose = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "buy_off");
            barButtonChoose.setTouchable(Touchable.disabled);
        }

        // An available ship becomes the chosen one and is saved, then the view is rebuilt so the
        // buttons show it as chosen. An unavailable ship opens the buy popup instead.
        barButtonChoose.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if(Assets.instance.assetParams.spaceships.get(currentSpaceship).available) {
                    Prefs.instance.currentSpaceship = currentSpaceship;
                    Prefs.instance.save();
                    buildStage();
                } else
                    buildStageBuy();
            }
        });

        barButtonsLayout.add(barButtonChoose).padBottom(5).row();

        // The custom button is enabled only for the chosen ship or an available one. Both
        // unavailable branches produce the same disabled custom_off button.
        Button barButtonCustom;
        if(Prefs.instance.currentSpaceship==currentSpaceship)
            barButtonCustom = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "custom_on");
        else if(Assets.instance.assetParams.spaceships.get(currentSpaceship).available)
            barButtonCustom = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "custom_on");
        else if(Assets.instance.assetParams.spaceships.get(currentSpaceship).price<=Prefs.instance.money) {
            barButtonCustom = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "custom_off");
            barButtonCustom.setTouchable(Touchable.disabled);
        } else {
            barButtonCustom = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "custom_off");
            barButtonCustom.setTouchable(Touchable.disabled);
        }

        // Opens the custom view. The main layouts fade out over 0.5 seconds, the bars grow to 408
        // from 0.5 to 1 second, and the custom layouts fade in from 1 to 1.5 seconds, after which
        // their particles start.
        barButtonCustom.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // A buy popup left open would sit over the custom view, so it is closed first.
                if(stackBuy!=null) {
                    stackBuy.remove();
                    stackBuy = null;
                }

                // Main glows stop now; handleBack restarts them when the custom view closes.
                particleLife.stopEmission();
                particleShield.stopEmission();
                particleTrans.stopEmission();
                particleDammage.stopEmission();
                particleFireRate.stopEmission();
                particleAngle.stopEmission();

                barBackLeftImage.addAction(sequence(delay(0.5f),sizeTo(400,408,0.5f)));
                barBackRightImage.addAction(sequence(delay(0.5f),sizeTo(400,408,0.5f)));
                barFrontLeftImage.addAction(sequence(delay(0.5f),sizeTo(400,408,0.5f)));
                barFrontRightImage.addAction(sequence(delay(0.5f),sizeTo(400,408,0.5f)));

                leftProgressParticleLayout.addAction(fadeOut(0.5f));
                rightProgressParticleLayout.addAction(fadeOut(0.5f));

                leftProgressLayout.addAction(fadeOut(0.5f));
                leftProgressLimitLayout.addAction(fadeOut(0.5f));
                rightProgressLayout.addAction(fadeOut(0.5f));
                rightProgressLimitLayout.addAction(fadeOut(0.5f));
                barButtonsLayout.addAction(fadeOut(0.5f));
                leftButton.setTouchable(Touchable.disabled);
                leftButton.addAction(fadeOut(0.5f));
                rightButton.setTouchable(Touchable.disabled);
                rightButton.addAction(fadeOut(0.5f));
                barButtonsLayout.setTouchable(Touchable.disabled);

                // Must run before the fade-ins below, which use the layouts and particle fields it
                // creates.
                buildStageCustom();

                rightCustomLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                leftProgressCustomLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                leftProgressLimitCustomLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                customColorLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                customParticleLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                particlesButtonsLayout.addAction(sequence(delay(1), fadeIn(0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        particleCustomLife.start();
                        particleCustomShield.start();
                        particleCustomTrans.start();
                        particleCustomDammage.start();
                        particleCustomFireRate.start();
                        particleCustomAngle.start();
                        // The loop bound matches the particlesLevel* sizes because
                        // buildStageCustom has just filled them from the same shipLevels.
                        for (int i = 0; i < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.size; i++) {
                            particlesLevelAmmo.get(i).start();
                            particlesLevelFireRate.get(i).start();
                            particlesLevelAngle.get(i).start();
                            particlesLevelFocus.get(i).start();
                            particlesLevelBuyAmmo.get(i).start();
                            particlesLevelBuyFireRate.get(i).start();
                            particlesLevelBuyAngle.get(i).start();
                            particlesLevelBuyFocus.get(i).start();
                        }
                        particleButtonLife.start();
                        particleButtonShield.start();
                        particleButtonTrans.start();
                        particleButtonDammage.start();
                        particleButtonFireRate.start();
                        particleButtonAngle.start();
                    }
                })));
            }
        });
        barButtonsLayout.add(barButtonCustom).padBottom(5).row();

        barButtonsLayout.padBottom(5);

        barStack.add(barButtonsLayout);

        stack.add(barStack);


        // title

        Table titleLayout = new Table();
        titleLayout.center().top();

        // Title is the ship name plus its one-based number; index 0 shows "(#1)".
        Label titleLabel = new Label(Assets.instance.assetParams.spaceships.get(currentSpaceship).name + " (#" + String.valueOf(currentSpaceship + 1) + ")", Assets.instance.homeAssets.assetHomeUi.skin, "default");
        titleLabel.setAlignment(Align.center,Align.center);
        titleLayout.add(titleLabel).padTop(5);

        stack.add(titleLayout);

        // money

        Table moneyLayout = new Table();
        moneyLayout.top().right().pad(5);

        // This label is replaced on each rebuild; handlers and render always use the current
        // field.
        moneyLabel = new Label(String.valueOf(Prefs.instance.money), Assets.instance.homeAssets.assetHomeUi.skin, "default");
        moneyLabel.setAlignment(Align.center,Align.center);
        moneyLayout.add(moneyLabel);
        Image moneyImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
        moneyLayout.add(moneyImage).padLeft(2);

        Button moneyBuyButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "buy");
        moneyBuyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Opens the coin purchase popup on top of the stage. render refreshes moneyLabel
                // every frame, so any coins it adds show straight away.
                buyUi.buildStack(stage,Assets.instance.homeAssets.assetHomeUi.skin);
            }
        });
        moneyLayout.add(moneyBuyButton).size(32).padLeft(5);

        stack.add(moneyLayout);

        // add all in stage

        stack.add(returnLayout);
        stack.add(rightLayout);
        stack.add(leftLayout);

        stage.addActor(stack);

    }

    /**
     * Builds the custom view and inserts it into barStack, leaving the main view's actors in place
     * underneath. Six ship-wide rows each combine a value bar, a limit bar and a price button; the
     * right panel holds a pager with one page of four upgrades per level. Every layout starts at
     * alpha 0 and every particle starts stopped, so callers must add the fade-in and the start()
     * calls.
     */
    private void buildStageCustom() {

        // Set first so render begins positioning custom particles from the next frame.
        showCustom = true;

        // Detaches a previous custom stack so two copies never overlap.
        if (this.stackCustom != null) {
            this.stackCustom.remove();
        }

        this.stackCustom = new Stack();

        this.leftProgressCustomLayout = new Table();
        this.leftProgressCustomLayout.left().bottom();

        this.leftProgressLimitCustomLayout = new Table();
        this.leftProgressLimitCustomLayout.left().bottom();

        Table buyCustomLifeLine = new Table();
        Stack buyCustomLifeStack = new Stack();

        Table buyCustomLifeBackLayout = new Table();

        // Active while the current life index is below its ceiling.
        boolean buyCustomLifeActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndexMax;

        // Green only when both the money and the ceiling allow a buy. For example, 1500 money with
        // room to grow still gives a grey, untouchable button.
        if (Prefs.instance.money >= 2000 && buyCustomLifeActive) {
            this.buyCustomLifeBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomLifeBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomLifeBackButton.setTouchable(Touchable.disabled);
        }

        // The handler re-checks money, since another row's buy may have spent it while this
        // button stayed green; such a press buys nothing and grays the button. After each buy it
        // re-evaluates so it can disable itself. Example: with 4500, one buy leaves 2500 and the
        // button stays green; a second buy leaves 500 < 2000, so it turns gray.
        this.buyCustomLifeBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if (Prefs.instance.money >= 2000) {
                    Prefs.instance.money -= 2000;
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndex++;
                    // The new index is handed to Params.flushToPrefs before Prefs.instance.save,
                    // so the save includes it.
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();
                }

                // The bar animates to the new value with its 0.5 second swing; render moves
                // particleCustomLife along with it.
                progressCustomLife.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndex);

                // Still below the ceiling after this press.
                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndexMax;

                if (Prefs.instance.money < 2000 || !unclockable) {
                    // The skin's style object is shared by every button built from it, so a copy
                    // is edited rather than the original. Otherwise every green_small button would
                    // turn grey.
                    Button.ButtonStyle buyCustomLifeBackButtonStyle = new Button.ButtonStyle(buyCustomLifeBackButton.getStyle());
                    buyCustomLifeBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomLifeBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomLifeBackButton.setStyle(buyCustomLifeBackButtonStyle);
                    buyCustomLifeBackButton.setTouchable(Touchable.disabled);

                    // Keeps the glow colour in step with the button state.
                    particleButtonLife.setParticleColor(ParticleEffectActor.GRAY);
                }

                // At the ceiling the price text becomes "-" and the money icon is dropped.
                if (!unclockable) {
                    buyCustomLifeFrontLabel.setText("-");
                    buyCustomLifeFrontImage.remove();
                }

                moneyLabel.setText(String.valueOf(Prefs.instance.money));
            }
        });

        // The cell is kept so its size can be set after the label has been validated below.
        Cell<Button> buyCustomLifeBackCell = buyCustomLifeBackLayout.add(buyCustomLifeBackButton);
        buyCustomLifeStack.add(buyCustomLifeBackLayout);

        // The label and icon overlay the button. Both are untouchable, so presses reach the button
        // underneath.
        Table buyCustomLifeFrontLayout = new Table();
        if (buyCustomLifeActive) {
            this.buyCustomLifeFrontLabel = new Label(String.valueOf(2000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
        } else {
            this.buyCustomLifeFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
        }
        this.buyCustomLifeFrontLabel.setTouchable(Touchable.disabled);
        this.buyCustomLifeFrontLabel.setAlignment(Align.center);
        buyCustomLifeFrontLayout.add(this.buyCustomLifeFrontLabel).padLeft(2f);
        this.buyCustomLifeFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
        this.buyCustomLifeFrontImage.setSize(16f, 16f);
        this.buyCustomLifeFrontImage.setTouchable(Touchable.disabled);
        buyCustomLifeFrontLayout.add(this.buyCustomLifeFrontImage);
        // The icon is added and then removed when the stat is already at its ceiling, so the row
        // shows "-" alone.
        if (!buyCustomLifeActive) {
            this.buyCustomLifeFrontImage.remove();
        }
        buyCustomLifeStack.add(buyCustomLifeFrontLayout);

        this.buyCustomLifeFrontLabel.validate();
        // The button cell is fixed at 100 by 30, so the price text does not stretch it.
        buyCustomLifeBackCell.size(100f, 30f);

        // Fixed width 245, after padLeft 10; render places particleCustomLife along it.
        this.progressCustomLife = new ProgressBar(0f, Constants.SPACESHIP_LIFE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "life");
        this.progressCustomLife.setAnimateDuration(0.5f);
        this.progressCustomLife.setAnimateInterpolation(Interpolation.swing);
        this.progressCustomLife.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndex);
        buyCustomLifeLine.add(this.progressCustomLife).padLeft(10f).width(245f).padBottom(6f);

        buyCustomLifeLine.add(buyCustomLifeStack).padLeft(5f).padBottom(6f);

        this.leftProgressCustomLayout.add(buyCustomLifeLine).row();

        // The limit bar goes in a separate table with the same padding and width. The two tables
        // are stacked, so the limit bar sits exactly behind the value bar.
        ProgressBar progressLimitCustomLife = new ProgressBar(0f, Constants.SPACESHIP_LIFE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitCustomLife.setAnimateDuration(0.5f);
        progressLimitCustomLife.setAnimateInterpolation(Interpolation.swing);
        progressLimitCustomLife.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndexMax);
        this.leftProgressLimitCustomLayout.add(progressLimitCustomLife).padLeft(10f).width(245f).padBottom(6f).row();

        Table buyCustomShieldLine = new Table();
        Stack buyCustomShieldStack = new Stack();

        Table buyCustomShieldBackLayout = new Table();

        // Shield upgrades cost 2000, like life.
        boolean buyCustomShieldActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndexMax;

        if (Prefs.instance.money >= 2000 && buyCustomShieldActive) {
            this.buyCustomShieldBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomShieldBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomShieldBackButton.setTouchable(Touchable.disabled);
        }

        // Shield handler: same flow as life. It re-checks money, raises shieldMaxIndex, persists,
        // then greys the button at under 2000 money or at the ceiling.
        this.buyCustomShieldBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if (Prefs.instance.money >= 2000) {
                    Prefs.instance.money -= 2000;
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();
                }

                progressCustomShield.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndexMax;

                if (Prefs.instance.money < 2000 || !unclockable) {
                    Button.ButtonStyle buyCustomShieldBackButtonStyle = new Button.ButtonStyle(buyCustomShieldBackButton.getStyle());
                    buyCustomShieldBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomShieldBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomShieldBackButton.setStyle(buyCustomShieldBackButtonStyle);
                    buyCustomShieldBackButton.invalidate();
                    buyCustomShieldBackButton.setTouchable(Touchable.disabled);

                    particleButtonShield.setParticleColor(ParticleEffectActor.GRAY);
                }

                if (!unclockable) {
                    buyCustomShieldFrontLabel.setText("-");
                    buyCustomShieldFrontImage.remove();
                }

                moneyLabel.setText(String.valueOf(Prefs.instance.money));
            }
        });

        Cell<Button> buyCustomShieldBackCell = buyCustomShieldBackLayout.add(this.buyCustomShieldBackButton);
        buyCustomShieldStack.add(buyCustomShieldBackLayout);

        Table buyCustomShieldFrontLayout = new Table();
        if (buyCustomShieldActive) {
            this.buyCustomShieldFrontLabel = new Label(String.valueOf(2000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
        } else {
            this.buyCustomShieldFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
        }
        this.buyCustomShieldFrontLabel.setTouchable(Touchable.disabled);
        this.buyCustomShieldFrontLabel.setAlignment(Align.center);
        buyCustomShieldFrontLayout.add(this.buyCustomShieldFrontLabel).padLeft(2f);
        this.buyCustomShieldFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
        this.buyCustomShieldFrontImage.setSize(16f, 16f);
        this.buyCustomShieldFrontImage.setTouchable(Touchable.disabled);
        buyCustomShieldFrontLayout.add(this.buyCustomShieldFrontImage);
        if (!buyCustomShieldActive) {
            this.buyCustomShieldFrontImage.remove();
        }
        buyCustomShieldStack.add(buyCustomShieldFrontLayout);

        this.buyCustomShieldFrontLabel.validate();
        buyCustomShieldBackCell.size(100f, 30f);

        this.progressCustomShield = new ProgressBar(0f, Constants.SPACESHIP_SHIELD_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "shield");
        this.progressCustomShield.setAnimateDuration(0.5f);
        this.progressCustomShield.setAnimateInterpolation(Interpolation.swing);
        this.progressCustomShield.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndex);
        buyCustomShieldLine.add(this.progressCustomShield).padLeft(10f).width(245f).padBottom(6f);

        buyCustomShieldLine.add(buyCustomShieldStack).padLeft(5f).padBottom(6f);

        this.leftProgressCustomLayout.add(buyCustomShieldLine).row();

        ProgressBar progressLimitCustomShield = new ProgressBar(0f, Constants.SPACESHIP_SHIELD_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitCustomShield.setAnimateDuration(0.5f);
        progressLimitCustomShield.setAnimateInterpolation(Interpolation.swing);
        progressLimitCustomShield.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndexMax);
        this.leftProgressLimitCustomLayout.add(progressLimitCustomShield).padLeft(10f).width(245f).padBottom(6f).row();

        Table buyCustomTransLine = new Table();
        Stack buyCustomTransStack = new Stack();

        Table buyCustomTransBackLayout = new Table();

        // Trans upgrades cost 500.
        boolean buyCustomTransActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndexMax;

        if (Prefs.instance.money >= 500 && buyCustomTransActive) {
            this.buyCustomTransBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomTransBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomTransBackButton.setTouchable(Touchable.disabled);
        }

        // Trans handler at a price of 500. For example, with 900 money one buy leaves 400, which
        // is under 500, so the button turns grey.
        this.buyCustomTransBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if (Prefs.instance.money >= 500) {
                    Prefs.instance.money -= 500;
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();
                }

                progressCustomTrans.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndexMax;

                if (Prefs.instance.money < 500 || !unclockable) {
                    Button.ButtonStyle buyCustomTransBackButtonStyle = new Button.ButtonStyle(buyCustomTransBackButton.getStyle());
                    buyCustomTransBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomTransBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomTransBackButton.setStyle(buyCustomTransBackButtonStyle);
                    buyCustomTransBackButton.invalidate();
                    buyCustomTransBackButton.setTouchable(Touchable.disabled);

                    particleButtonTrans.setParticleColor(ParticleEffectActor.GRAY);
                }

                if (!unclockable) {
                    buyCustomTransFrontLabel.setText("-");
                    buyCustomTransFrontImage.remove();
                }

                moneyLabel.setText(String.valueOf(Prefs.instance.money));
            }
        });

        Cell<Button> buyCustomTransBackCell = buyCustomTransBackLayout.add(this.buyCustomTransBackButton);
        buyCustomTransStack.add(buyCustomTransBackLayout);

        Table buyCustomTransFrontLayout = new Table();
        if (buyCustomTransActive) {
            this.buyCustomTransFrontLabel = new Label(String.valueOf(500), Assets.instance.homeAssets.assetHomeUi.skin, "small");
        } else {
            this.buyCustomTransFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
        }
        this.buyCustomTransFrontLabel.setTouchable(Touchable.disabled);
        this.buyCustomTransFrontLabel.setAlignment(Align.center);
        buyCustomTransFrontLayout.add(this.buyCustomTransFrontLabel).padLeft(2f);
        this.buyCustomTransFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
        this.buyCustomTransFrontImage.setSize(16f, 16f);
        this.buyCustomTransFrontImage.setTouchable(Touchable.disabled);
        buyCustomTransFrontLayout.add(this.buyCustomTransFrontImage);
        if (!buyCustomTransActive) {
            this.buyCustomTransFrontImage.remove();
        }
        buyCustomTransStack.add(buyCustomTransFrontLayout);

        this.buyCustomTransFrontLabel.validate();
        buyCustomTransBackCell.size(100f, 30f);

        this.progressCustomTrans = new ProgressBar(0f, Constants.SPACESHIP_TRANS_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "trans");
        this.progressCustomTrans.setAnimateDuration(0.5f);
        this.progressCustomTrans.setAnimateInterpolation(Interpolation.swing);
        this.progressCustomTrans.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndex);
        buyCustomTransLine.add(this.progressCustomTrans).padLeft(10f).width(245f).padBottom(6f);

        buyCustomTransLine.add(buyCustomTransStack).padLeft(5f).padBottom(6f);

        this.leftProgressCustomLayout.add(buyCustomTransLine).row();

        ProgressBar progressLimitCustomTrans = new ProgressBar(0f, Constants.SPACESHIP_TRANS_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitCustomTrans.setAnimateDuration(0.5f);
        progressLimitCustomTrans.setAnimateInterpolation(Interpolation.swing);
        progressLimitCustomTrans.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndexMax);
        this.leftProgressLimitCustomLayout.add(progressLimitCustomTrans).padLeft(10f).width(245f).padBottom(6f).row();

        Table buyCustomDammageLine = new Table();
        Stack buyCustomDammageStack = new Stack();

        Table buyCustomDammageBackLayout = new Table();

        // Damage upgrades cost 1000.
        boolean buyCustomDammageActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndexMax;

        if (Prefs.instance.money >= 1000 && buyCustomDammageActive) {
            this.buyCustomDammageBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomDammageBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomDammageBackButton.setTouchable(Touchable.disabled);
        }

        // Damage handler at a price of 1000; same re-check, persist and grey-out flow as life.
        this.buyCustomDammageBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if (Prefs.instance.money >= 1000) {
                    Prefs.instance.money -= 1000;
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();
                }

                progressCustomDammage.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndexMax;

                if (Prefs.instance.money < 1000 || !unclockable) {
                    Button.ButtonStyle buyCustomDammageBackButtonStyle = new Button.ButtonStyle(buyCustomDammageBackButton.getStyle());
                    buyCustomDammageBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomDammageBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomDammageBackButton.setStyle(buyCustomDammageBackButtonStyle);
                    buyCustomDammageBackButton.invalidate();
                    buyCustomDammageBackButton.setTouchable(Touchable.disabled);

                    particleButtonDammage.setParticleColor(ParticleEffectActor.GRAY);
                }

                if (!unclockable) {
                    buyCustomDammageFrontLabel.setText("-");
                    buyCustomDammageFrontImage.remove();
                }

                moneyLabel.setText(String.valueOf(Prefs.instance.money));
            }
        });

        Cell<Button> buyCustomDammageBackCell = buyCustomDammageBackLayout.add(this.buyCustomDammageBackButton);
        buyCustomDammageStack.add(buyCustomDammageBackLayout);

        Table buyCustomDamageFrontLayout = new Table();
        if (buyCustomDammageActive) {
            this.buyCustomDammageFrontLabel = new Label(String.valueOf(1000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
        } else {
            this.buyCustomDammageFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
        }
        this.buyCustomDammageFrontLabel.setTouchable(Touchable.disabled);
        this.buyCustomDammageFrontLabel.setAlignment(Align.center);
        buyCustomDamageFrontLayout.add(this.buyCustomDammageFrontLabel).padLeft(2f);
        this.buyCustomDammageFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
        this.buyCustomDammageFrontImage.setSize(16f, 16f);
        this.buyCustomDammageFrontImage.setTouchable(Touchable.disabled);
        buyCustomDamageFrontLayout.add(this.buyCustomDammageFrontImage);
        if (!buyCustomDammageActive) {
            this.buyCustomDammageFrontImage.remove();
        }
        buyCustomDammageStack.add(buyCustomDamageFrontLayout);

        this.buyCustomDammageFrontLabel.validate();
        buyCustomDammageBackCell.size(100f, 30f);

        this.progressCustomDammage = new ProgressBar(0f, Constants.SPACESHIP_DAMMAGE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "dammage");
        this.progressCustomDammage.setAnimateDuration(0.5f);
        this.progressCustomDammage.setAnimateInterpolation(Interpolation.swing);
        this.progressCustomDammage.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndex);
        buyCustomDammageLine.add(this.progressCustomDammage).padLeft(10f).width(245f).padBottom(6f);

        buyCustomDammageLine.add(buyCustomDammageStack).padLeft(5f).padBottom(6f);

        this.leftProgressCustomLayout.add(buyCustomDammageLine).row();

        ProgressBar progressLimitCustomDammage = new ProgressBar(0f, Constants.SPACESHIP_DAMMAGE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitCustomDammage.setAnimateDuration(0.5f);
        progressLimitCustomDammage.setAnimateInterpolation(Interpolation.swing);
        progressLimitCustomDammage.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndexMax);
        this.leftProgressLimitCustomLayout.add(progressLimitCustomDammage).padLeft(10f).width(245f).padBottom(6f).row();

        Table buyCustomFireRateLine = new Table();
        Stack buyCustomFireRateStack = new Stack();

        Table buyCustomFireRateBackLayout = new Table();

        // Fire rate upgrades cost 1000.
        boolean buyCustomFireRateActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndexMax;

        if (Prefs.instance.money >= 1000 && buyCustomFireRateActive) {
            this.buyCustomFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomFireRateBackButton.setTouchable(Touchable.disabled);
        }

        // Fire rate handler at a price of 1000; same flow.
        this.buyCustomFireRateBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if (Prefs.instance.money >= 1000) {
                    Prefs.instance.money -= 1000;
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();
                }

                progressCustomFireRate.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndexMax;

                if (Prefs.instance.money < 1000 || !unclockable) {
                    Button.ButtonStyle buyCustomFireRateBackButtonStyle = new Button.ButtonStyle(buyCustomFireRateBackButton.getStyle());
                    buyCustomFireRateBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomFireRateBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomFireRateBackButton.setStyle(buyCustomFireRateBackButtonStyle);
                    buyCustomFireRateBackButton.invalidate();
                    buyCustomFireRateBackButton.setTouchable(Touchable.disabled);

                    particleButtonFireRate.setParticleColor(ParticleEffectActor.GRAY);
                }

                if (!unclockable) {
                    buyCustomFireRateFrontLabel.setText("-");
                    buyCustomFireRateFrontImage.remove();
                }

                moneyLabel.setText(String.valueOf(Prefs.instance.money));
            }
        });

        Cell<Button> buyCustomFireRateBackCell = buyCustomFireRateBackLayout.add(this.buyCustomFireRateBackButton);
        buyCustomFireRateStack.add(buyCustomFireRateBackLayout);

        Table buyCustomFireRateFrontLayout = new Table();
        if (buyCustomFireRateActive) {
            this.buyCustomFireRateFrontLabel = new Label(String.valueOf(1000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
        } else {
            this.buyCustomFireRateFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
        }
        this.buyCustomFireRateFrontLabel.setTouchable(Touchable.disabled);
        this.buyCustomFireRateFrontLabel.setAlignment(Align.center);
        buyCustomFireRateFrontLayout.add(this.buyCustomFireRateFrontLabel).padLeft(2f);
        this.buyCustomFireRateFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
        this.buyCustomFireRateFrontImage.setSize(16f, 16f);
        this.buyCustomFireRateFrontImage.setTouchable(Touchable.disabled);
        buyCustomFireRateFrontLayout.add(this.buyCustomFireRateFrontImage);
        if (!buyCustomFireRateActive) {
            this.buyCustomFireRateFrontImage.remove();
        }
        buyCustomFireRateStack.add(buyCustomFireRateFrontLayout);

        this.buyCustomFireRateFrontLabel.validate();
        buyCustomFireRateBackCell.size(100f, 30f);

        this.progressCustomFireRate = new ProgressBar(0f, Constants.SPACESHIP_FIRERATE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "firerate");
        this.progressCustomFireRate.setAnimateDuration(0.5f);
        this.progressCustomFireRate.setAnimateInterpolation(Interpolation.swing);
        this.progressCustomFireRate.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndex);
        buyCustomFireRateLine.add(this.progressCustomFireRate).padLeft(10f).width(245f).padBottom(6f);

        buyCustomFireRateLine.add(buyCustomFireRateStack).padLeft(5f).padBottom(6f);

        this.leftProgressCustomLayout.add(buyCustomFireRateLine).row();

        ProgressBar progressLimitCustomFireRate = new ProgressBar(0f, Constants.SPACESHIP_FIRERATE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitCustomFireRate.setAnimateDuration(0.5f);
        progressLimitCustomFireRate.setAnimateInterpolation(Interpolation.swing);
        progressLimitCustomFireRate.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndexMax);
        this.leftProgressLimitCustomLayout.add(progressLimitCustomFireRate).padLeft(10f).width(245f).padBottom(6f).row();

        Table buyCustomAngleLine = new Table();
        Stack buyCustomAngleStack = new Stack();

        Table buyCustomAngleBackLayout = new Table();

        // Fire angle upgrades cost 5000, the highest of the six ship-wide prices.
        boolean buyCustomAngleActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndexMax;

        if (Prefs.instance.money >= 5000 && buyCustomAngleActive) {
            this.buyCustomAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomAngleBackButton.setTouchable(Touchable.disabled);
        }

        // Angle handler at a price of 5000. For example, with 9000 money one buy leaves 4000, so
        // the button turns grey.
        this.buyCustomAngleBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                if (Prefs.instance.money >= 5000) {
                    Prefs.instance.money -= 5000;
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();
                }

                progressCustomAngle.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndexMax;

                if (Prefs.instance.money < 5000 || !unclockable) {
                    Button.ButtonStyle buyCustomAngleBackButtonStyle = new Button.ButtonStyle(buyCustomAngleBackButton.getStyle());
                    buyCustomAngleBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomAngleBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomAngleBackButton.setStyle(buyCustomAngleBackButtonStyle);
                    buyCustomAngleBackButton.invalidate();
                    buyCustomAngleBackButton.setTouchable(Touchable.disabled);

                    particleButtonAngle.setParticleColor(ParticleEffectActor.GRAY);
                }

                if (!unclockable) {
                    buyCustomAngleFrontLabel.setText("-");
                    buyCustomAngleFrontImage.remove();
                }

                moneyLabel.setText(String.valueOf(Prefs.instance.money));
            }
        });

        Cell<Button> buyCustomAngleBackCell = buyCustomAngleBackLayout.add(this.buyCustomAngleBackButton);
        buyCustomAngleStack.add(buyCustomAngleBackLayout);

        Table buyCustomAngleFrontLayout = new Table();
        if (buyCustomAngleActive) {
            this.buyCustomAngleFrontLabel = new Label(String.valueOf(5000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
        } else {
            this.buyCustomAngleFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
        }
        this.buyCustomAngleFrontLabel.setTouchable(Touchable.disabled);
        this.buyCustomAngleFrontLabel.setAlignment(Align.center);
        buyCustomAngleFrontLayout.add(this.buyCustomAngleFrontLabel).padLeft(2f);
        this.buyCustomAngleFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
        this.buyCustomAngleFrontImage.setSize(16f, 16f);
        this.buyCustomAngleFrontImage.setTouchable(Touchable.disabled);
        buyCustomAngleFrontLayout.add(this.buyCustomAngleFrontImage);
        if (!buyCustomAngleActive) {
            this.buyCustomAngleFrontImage.remove();
        }
        buyCustomAngleStack.add(buyCustomAngleFrontLayout);

        this.buyCustomAngleFrontLabel.validate();
        buyCustomAngleBackCell.size(100f, 30f);

        this.progressCustomAngle = new ProgressBar(0f, Constants.SPACESHIP_FIREANGLE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "angle");
        this.progressCustomAngle.setAnimateDuration(0.5f);
        this.progressCustomAngle.setAnimateInterpolation(Interpolation.swing);
        this.progressCustomAngle.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndex);
        buyCustomAngleLine.add(this.progressCustomAngle).padLeft(10f).width(245f).padBottom(6f);

        buyCustomAngleLine.add(buyCustomAngleStack).padLeft(5f).padBottom(6f);

        this.leftProgressCustomLayout.add(buyCustomAngleLine).row();

        ProgressBar progressLimitCustomAngle = new ProgressBar(0f, Constants.SPACESHIP_FIREANGLE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitCustomAngle.setAnimateDuration(0.5f);
        progressLimitCustomAngle.setAnimateInterpolation(Interpolation.swing);
        progressLimitCustomAngle.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndexMax);
        this.leftProgressLimitCustomLayout.add(progressLimitCustomAngle).padLeft(10f).width(245f).padBottom(6f).row();

        // The limit table is added to stackCustom first so it draws beneath the value table.
        this.leftProgressLimitCustomLayout.padBottom(40.0f);
        this.leftProgressLimitCustomLayout.setColor(1f, 1f, 1f, 0f);
        this.stackCustom.add(this.leftProgressLimitCustomLayout);

        this.leftProgressCustomLayout.padBottom(40.0f);
        this.leftProgressCustomLayout.setColor(1f, 1f, 1f, 0f);
        this.stackCustom.add(this.leftProgressCustomLayout);

        // Wraps stackCustom in a bottom-left table and inserts it before the front frame so it
        // draws under the frame.
        Table customLayout = new Table();
        customLayout.bottom().left();
        customLayout.add(stackCustom);

        barStack.addActorBefore(barFrontLayout, customLayout);

        // Centre-bottom table holding the button that opens the colour view; it starts
        // transparent.
        customColorLayout = new Table();
        customColorLayout.center().bottom();

        Button customColorButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color");
        // Switches from the custom view to the colour view. It builds the colour layouts, shrinks
        // the bars to 240, fades the colour layouts in from 1 to 1.5 seconds, and tears down the
        // custom view the same way handleBack does, but with an extra 1 second wait before
        // disposal.
        customColorButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

                // build Spaceship Color

                buildStageCustomColor();

	            barBackLeftImage.addAction(Actions.sequence(
	        			Actions.delay(0.5f),
	                    Actions.sizeTo(400f, 240f, 0.5f)
	            ));
	            barBackRightImage.addAction(Actions.sequence(
	        			Actions.delay(0.5f),
	                    Actions.sizeTo(400f, 240f, 0.5f)
	            ));
	            barFrontLeftImage.addAction(Actions.sequence(
	        			Actions.delay(0.5f),
	                    Actions.sizeTo(400f, 240f, 0.5f)
	            ));
	            barFrontRightImage.addAction(Actions.sequence(
	        			Actions.delay(0.5f),
	                    Actions.sizeTo(400f, 240f, 0.5f)
	            ));
	            
	            customColorLeftLayout.addAction(
        			Actions.sequence(
        					Actions.delay(1.0f),
        					Actions.fadeIn(0.5f)
	        		)
	            );
	            customColorRightLayout.addAction(
        			Actions.sequence(
        					Actions.delay(1.0f),
        					Actions.fadeIn(0.5f),
        					Actions.run(new Runnable() {
								@Override
								public void run() {
									colorParticle0.start();
									colorParticle1.start();
									colorParticle2.start();
									colorParticle3.start();
									colorParticle4.start();
									colorParticle5.start();
									colorParticle6.start();
									colorParticle7.start();
									
									customColorPriceParticle.start();
								}
							}
        					)
	        		)
	            );
	
	            // Clearing these at once stops render from positioning custom particles, and makes
	            // the next Back take the colour branch of handleBack.
	            levelScroll = null;

			    showCustom = false;
			
			    particleCustomLife.stopEmission();
			    particleCustomShield.stopEmission();
			    particleCustomTrans.stopEmission();
			    particleCustomDammage.stopEmission();
			    particleCustomFireRate.stopEmission();
			    particleCustomAngle.stopEmission();
			
			    for (int i = 0; i < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.size; i++) {
			        particlesLevelAmmo.get(i).stopEmission();
			        particlesLevelFireRate.get(i).stopEmission();
			        particlesLevelAngle.get(i).stopEmission();
			        particlesLevelFocus.get(i).stopEmission();
			        particlesLevelBuyAmmo.get(i).stopEmission();
			        particlesLevelBuyFireRate.get(i).stopEmission();
			        particlesLevelBuyAngle.get(i).stopEmission();
			        particlesLevelBuyFocus.get(i).stopEmission();
			    }
			
			    particleButtonLife.stopEmission();
			    particleButtonShield.stopEmission();
			    particleButtonTrans.stopEmission();
			    particleButtonDammage.stopEmission();
			    particleButtonFireRate.stopEmission();
			    particleButtonAngle.stopEmission();
			                    
			    leftProgressCustomLayout.setTouchable(Touchable.disabled);
			    leftProgressCustomLayout.addAction(
			            Actions.sequence(
			                    Actions.fadeOut(0.5f)
			            )
			    );
			    leftProgressLimitCustomLayout.setTouchable(Touchable.disabled);
			    leftProgressLimitCustomLayout.addAction(
			    		Actions.sequence(
			                    Actions.fadeOut(0.5f)
			            )
			    );
				                
				customColorLayout.setTouchable(Touchable.disabled);
				customColorLayout.addAction(
		            Actions.sequence(
		                    Actions.fadeOut(0.5f)
		            )
				);
								
				customParticleLayout.setTouchable(Touchable.disabled);
				customParticleLayout.addAction(Actions.sequence(
						Actions.fadeOut(0.5f)
				));
								
				rightCustomLayout.setTouchable(Touchable.disabled);
				rightCustomLayout.addAction(Actions.sequence(
						Actions.fadeOut(0.5f)
				));
				                
                particlesButtonsLayout.setTouchable(Touchable.disabled);
                // The fade is followed by a 1 second delay, so disposal happens at 1.5 seconds,
                // when the colour layouts have finished fading in.
                particlesButtonsLayout.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.5f),
							    Actions.delay(1.0f),
							    Actions.run(new Runnable() {
							        @Override
							        public void run() {
							            particleCustomLife.dispose();
							            particleCustomShield.dispose();
							            particleCustomTrans.dispose();
							            particleCustomDammage.dispose();
							            particleCustomFireRate.dispose();
							            particleCustomAngle.dispose();
			
							            particleCustomLife = null;
							            particleCustomShield = null;
							            particleCustomTrans = null;
							            particleCustomDammage = null;
							            particleCustomFireRate = null;
							            particleCustomAngle = null;
			
							            particleButtonLife.dispose();
							            particleButtonShield.dispose();
							            particleButtonTrans.dispose();
							            particleButtonDammage.dispose();
							            particleButtonFireRate.dispose();
							            particleButtonAngle.dispose();
			
							            particleButtonLife = null;
							            particleButtonShield = null;
							            particleButtonTrans = null;
							            particleButtonDammage = null;
							            particleButtonFireRate = null;
							            particleButtonAngle = null;
			
							            for (int i = 0; i < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.size; i++) {
							                particlesLevelAmmo.get(i).dispose();
							                particlesLevelFireRate.get(i).dispose();
							                particlesLevelAngle.get(i).dispose();
							                particlesLevelFocus.get(i).dispose();
							                particlesLevelBuyAmmo.get(i).dispose();
							                particlesLevelBuyFireRate.get(i).dispose();
							                particlesLevelBuyAngle.get(i).dispose();
							                particlesLevelBuyFocus.get(i).dispose();
							            }
			
							            particlesLevelAmmo = null;
							            particlesLevelFireRate = null;
							            particlesLevelAngle = null;
							            particlesLevelFocus = null;
							            particlesLevelBuyAmmo = null;
							            particlesLevelBuyFireRate = null;
							            particlesLevelBuyAngle = null;
							            particlesLevelBuyFocus = null;
							                            
							            leftProgressCustomLayout.remove();
	                                    leftProgressLimitCustomLayout.remove();
							                            
							            customColorLayout.remove();
							            customParticleLayout.remove();
							            rightCustomLayout.remove();
							            particlesButtonsLayout.remove();
							        }
							    })
							)
                );
            }
        });

        customColorLayout.add(customColorButton).padBottom(5f).row();
        
        customColorLayout.padBottom(5f);
        customColorLayout.setColor(1f, 1f, 1f, 0f);

        barStack.addActorBefore(barFrontLayout, customColorLayout);

        // Glows that ride the six custom value bars. They are inserted before customLayout so they
        // draw beneath the bars.
        customParticleLayout = new Table();
        customParticleLayout.left().bottom();
        customParticleLayout.setColor(1f, 1f, 1f, 0f);

        // Each glow is a copy of a shared template, so each one is its own actor and is disposed
        // separately.
        this.particleCustomLife = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleCustomLife.setWidth(0f);
        this.particleCustomLife.setParticleColor(ParticleEffectActor.YELLOW);
        this.particleCustomLife.setTouchable(Touchable.disabled);
        this.particleCustomLife.setOffset(16f);
        this.particleCustomLife.stopEmission();
        customParticleLayout.add(this.particleCustomLife).align(Align.left).padBottom(6f).prefHeight(32f).padLeft(10f);
        customParticleLayout.row();

        this.particleCustomShield = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleCustomShield.setWidth(0f);
        this.particleCustomShield.setParticleColor(ParticleEffectActor.YELLOW);
        this.particleCustomShield.setTouchable(Touchable.disabled);
        this.particleCustomShield.setOffset(16f);
        this.particleCustomShield.stopEmission();
        customParticleLayout.add(this.particleCustomShield).align(Align.left).padBottom(6f).prefHeight(32f).padLeft(10f);
        customParticleLayout.row();

        this.particleCustomTrans = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleCustomTrans.setWidth(0f);
        this.particleCustomTrans.setParticleColor(ParticleEffectActor.YELLOW);
        this.particleCustomTrans.setTouchable(Touchable.disabled);
        this.particleCustomTrans.setOffset(16f);
        this.particleCustomTrans.stopEmission();
        customParticleLayout.add(this.particleCustomTrans).align(Align.left).padBottom(6f).prefHeight(32f).padLeft(10f);
        customParticleLayout.row();

        this.particleCustomDammage = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleCustomDammage.setWidth(0f);
        this.particleCustomDammage.setParticleColor(ParticleEffectActor.YELLOW);
        this.particleCustomDammage.setTouchable(Touchable.disabled);
        this.particleCustomDammage.setOffset(16f);
        this.particleCustomDammage.stopEmission();
        customParticleLayout.add(this.particleCustomDammage).align(Align.left).padBottom(6f).prefHeight(32f).padLeft(10f);
        customParticleLayout.row();

        this.particleCustomFireRate = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleCustomFireRate.setWidth(0f);
        this.particleCustomFireRate.setParticleColor(ParticleEffectActor.YELLOW);
        this.particleCustomFireRate.setTouchable(Touchable.disabled);
        this.particleCustomFireRate.setOffset(16f);
        this.particleCustomFireRate.stopEmission();
        customParticleLayout.add(this.particleCustomFireRate).align(Align.left).padBottom(6f).prefHeight(32f).padLeft(10f);
        customParticleLayout.row();

        this.particleCustomAngle = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleCustomAngle.setWidth(0f);
        this.particleCustomAngle.setParticleColor(ParticleEffectActor.YELLOW);
        this.particleCustomAngle.setTouchable(Touchable.disabled);
        this.particleCustomAngle.setOffset(16f);
        this.particleCustomAngle.stopEmission();
        customParticleLayout.add(this.particleCustomAngle).align(Align.left).padBottom(6f).prefHeight(32f).padLeft(10f);
        customParticleLayout.row();

        customParticleLayout.padBottom(60f);

        barStack.addActorBefore(customLayout, customParticleLayout);

        // Glows behind the custom buy buttons. The padLeft of 260 equals bar padLeft 10 + bar
        // width 245 + stack padLeft 5, which puts each glow on its button's column.
        particlesButtonsLayout = new Table();
        particlesButtonsLayout.bottom().left();
        particlesButtonsLayout.setColor(1f, 1f, 1f, 0f);
        
        this.particleButtonLife = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonLife.setWidth(100f);

        boolean buyParticleButtonLifeActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndexMax;

        // Same condition as the life button's green state, so the glow and the button start out
        // matching.
        if (Prefs.instance.money >= 2000 && buyParticleButtonLifeActive) {
        	this.particleButtonLife.setParticleColor(ParticleEffectActor.GREEN);
        } else {
        	this.particleButtonLife.setParticleColor(ParticleEffectActor.GRAY);
        }
        
        this.particleButtonLife.setTouchable(Touchable.disabled);
        this.particleButtonLife.stopEmission();
        particlesButtonsLayout.add(this.particleButtonLife).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(260f);
        particlesButtonsLayout.row();

        this.particleButtonShield = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonShield.setWidth(100f);

        boolean buyParticleButtonShieldActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndexMax;

        if (Prefs.instance.money >= 2000 && buyParticleButtonShieldActive) {
        	this.particleButtonShield.setParticleColor(ParticleEffectActor.GREEN);
        } else {
        	this.particleButtonShield.setParticleColor(ParticleEffectActor.GRAY);
        }
        
        this.particleButtonShield.setTouchable(Touchable.disabled);
        this.particleButtonShield.stopEmission();
        particlesButtonsLayout.add(this.particleButtonShield).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(260f);
        particlesButtonsLayout.row();

        this.particleButtonTrans = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonTrans.setWidth(100f);

        boolean buyParticleButtonTransActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndexMax;

        if (Prefs.instance.money >= 500 && buyParticleButtonTransActive) {
        	this.particleButtonTrans.setParticleColor(ParticleEffectActor.GREEN);
        } else {
        	this.particleButtonTrans.setParticleColor(ParticleEffectActor.GRAY);
        }
        
        this.particleButtonTrans.setTouchable(Touchable.disabled);
        this.particleButtonTrans.stopEmission();
        particlesButtonsLayout.add(this.particleButtonTrans).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(260f);
        particlesButtonsLayout.row();

        this.particleButtonDammage = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonDammage.setWidth(100f);

        boolean buyParticleButtonDammageActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndexMax;

        if (Prefs.instance.money >= 1000 && buyParticleButtonDammageActive) {
        	this.particleButtonDammage.setParticleColor(ParticleEffectActor.GREEN);
        } else {
        	this.particleButtonDammage.setParticleColor(ParticleEffectActor.GRAY);
        }
        
        this.particleButtonDammage.setTouchable(Touchable.disabled);
        this.particleButtonDammage.stopEmission();
        particlesButtonsLayout.add(this.particleButtonDammage).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(260f);
        particlesButtonsLayout.row();

        this.particleButtonFireRate = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonFireRate.setWidth(100f);

        boolean buyParticleButtonFireRateActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndexMax;

        if (Prefs.instance.money >= 1000 && buyParticleButtonFireRateActive) {
        	this.particleButtonFireRate.setParticleColor(ParticleEffectActor.GREEN);
        } else {
        	this.particleButtonFireRate.setParticleColor(ParticleEffectActor.GRAY);
        }
        
        this.particleButtonFireRate.setTouchable(Touchable.disabled);
        this.particleButtonFireRate.stopEmission();
        particlesButtonsLayout.add(this.particleButtonFireRate).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(260f);
        particlesButtonsLayout.row();

        this.particleButtonAngle = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonAngle.setWidth(100f);

        boolean buyParticleButtonAngleActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndexMax;

        if (Prefs.instance.money >= 5000 && buyParticleButtonAngleActive) {
        	this.particleButtonAngle.setParticleColor(ParticleEffectActor.GREEN);
        } else {
        	this.particleButtonAngle.setParticleColor(ParticleEffectActor.GRAY);
        }
        
        this.particleButtonAngle.setTouchable(Touchable.disabled);
        this.particleButtonAngle.stopEmission();
        particlesButtonsLayout.add(this.particleButtonAngle).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(260f);
        particlesButtonsLayout.row();
        
        particlesButtonsLayout.padBottom(40.0f);
        
        // Inserted just after customLayout, so these glows draw over the custom rows.
        barStack.addActorAfter(customLayout, this.particlesButtonsLayout);

        // Right panel: a 360 by 200 background with the level pager over it and a row of page
        // indicators beneath.
        this.rightCustomLayout = new Table();
        this.rightCustomLayout.right().bottom().padRight(10.0f).padBottom(46.0f);
        this.rightCustomLayout.setColor(1.0f, 1.0f, 1.0f, 0.0f);

        Stack rightStack = new Stack();

        Table rightBack = new Table();
        Image rightBackImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "textlabel_background");
        rightBack.add(rightBackImage).size(360.0f, 200.0f);

        rightStack.add(rightBack);

        Table container = new Table();

        // Parallel per-level lists. In each list the entry at position k belongs to level k, and
        // the loop below appends one entry to each list per level.
        this.progressLevelAmmo = new Array<ProgressBar>();
        this.particlesLevelAmmo = new Array<ParticleEffectActor>();
        this.particlesLevelBuyAmmo = new Array<ParticleEffectActor>();
        this.pageAmmoBackButtons = new Array<Button>();
        this.pageAmmoFrontLabels = new Array<Label>();
        this.pageAmmoFrontImages = new Array<Image>();

        this.progressLevelFireRate = new Array<ProgressBar>();
        this.particlesLevelFireRate = new Array<ParticleEffectActor>();
        this.particlesLevelBuyFireRate = new Array<ParticleEffectActor>();
        this.pageFireRateBackButtons = new Array<Button>();
        this.pageFireRateFrontLabels = new Array<Label>();
        this.pageFireRateFrontImages = new Array<Image>();

        this.progressLevelAngle = new Array<ProgressBar>();
        this.particlesLevelAngle = new Array<ParticleEffectActor>();
        this.particlesLevelBuyAngle = new Array<ParticleEffectActor>();
        this.pageAngleBackButtons = new Array<Button>();
        this.pageAngleFrontLabels = new Array<Label>();
        this.pageAngleFrontImages = new Array<Image>();

        this.progressLevelFocus = new Array<ProgressBar>();
        this.particlesLevelFocus = new Array<ParticleEffectActor>();
        this.particlesLevelBuyFocus = new Array<ParticleEffectActor>();
        this.pageFocusBackButtons = new Array<Button>();
        this.pageFocusFrontLabels = new Array<Label>();
        this.pageFocusFrontImages = new Array<Image>();

        // A new pager always opens on its first level.
        this.scrollCurrentPage = 0;

        this.levelScroll = new PagedScrollPane();
        this.levelScroll.setFlingTime(0.5f);
        // Pages are 50 units apart, and a fling settles within 0.5 seconds.
        this.levelScroll.setPageSpacing(50f);

        // Spacer page named "0". With the trailing spacer at the end, the first and last levels
        // can also be scrolled to the centre, and level k ends up on page k+1.
        Actor firstActor = new Actor();
        firstActor.setWidth(10.0f);
        Table page = new Table();
        page.add(firstActor);
        page.setName("0");
        this.levelScroll.addPage(page);

        // One page per level, each holding four upgrade rows: ammo, fire rate, angle and focus.
        for (int i = 0; i < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.size; i++) {

            Table pageCompleteLayout = new Table();

            Stack pageStack = new Stack();

            Table pageContentLayout = new Table();
            pageContentLayout.left().top();

            Table pageLimit = new Table();
            pageLimit.left().top();

            // The title uses the zero-based index, so the first page reads "Level #0".
            Label pageTitleLabel = new Label("Level #" + String.valueOf(i), Assets.instance.homeAssets.assetHomeUi.skin, "default");
            pageTitleLabel.setAlignment(Align.center, Align.center);
            pageContentLayout.add(pageTitleLabel).colspan(2).padBottom(5f).row();

            // The limit table skips the title row: the label's height plus the title row's 5
            // bottom padding. This lines its bars up with the progress bars in pageContentLayout.
            pageLimit.padTop(pageTitleLabel.getHeight() + 5f);

            Stack pageAmmoStack = new Stack();

            Table pageAmmoBackLayout = new Table();

            // Active while this level's bullet index is below its ceiling.
            boolean pageAmmoActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndexMax;

            Button pageAmmoBackButton;

            // Ammo upgrades cost 1000.
            if (Prefs.instance.money >= 1000 && pageAmmoActive) {
                pageAmmoBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageAmmoBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageAmmoBackButton.setTouchable(Touchable.disabled);
            }

            // The handler indexes with scrollCurrentPage rather than capturing i, so it acts on
            // the level that render last recorded as the current page.
            pageAmmoBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    if (Prefs.instance.money >= 1000) {
                        Prefs.instance.money -= 1000;
                        Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndex++;
                        Params.flushToPrefs(Assets.instance.assetParams);
                        Prefs.instance.save();
                    }

                    progressLevelAmmo.get(scrollCurrentPage).setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndex);

                    boolean active = Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndexMax;

                    // Greys the current page's button through the pageAmmoBackButtons list, using
                    // a copied style for the same shared-style reason as the ship-wide buttons.
                    if (Prefs.instance.money < 1000 || !active) {
                        Button.ButtonStyle pageAmmoBackButtonStyle = new Button.ButtonStyle(pageAmmoBackButtons.get(scrollCurrentPage).getStyle());
                        pageAmmoBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageAmmoBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageAmmoBackButtons.get(scrollCurrentPage).setStyle(pageAmmoBackButtonStyle);
                        pageAmmoBackButtons.get(scrollCurrentPage).setTouchable(Touchable.disabled);

                        particlesLevelBuyAmmo.get(scrollCurrentPage).setParticleColor(ParticleEffectActor.GRAY);
                    }

                    if (!active) {
                        pageAmmoFrontLabels.get(scrollCurrentPage).setText("-");
                        pageAmmoFrontImages.get(scrollCurrentPage).remove();
                    }

                    moneyLabel.setText(String.valueOf(Prefs.instance.money));
                }
            });

            pageAmmoBackButtons.add(pageAmmoBackButton);

            // pageBackCell is reassigned for the fire rate, angle and focus cells below. Each
            // size(100f, 30f) applies to whatever cell it holds at that moment, so each
            // reassignment has to stay ahead of its size call.
            Cell pageBackCell = pageAmmoBackLayout.add(pageAmmoBackButton);
            pageAmmoStack.add(pageAmmoBackLayout);

            Table pageAmmoFrontLayout = new Table();

            Label pageAmmoFrontLabel;
            if (pageAmmoActive) {
                pageAmmoFrontLabel = new Label(String.valueOf(1000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
            } else {
                pageAmmoFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
            }
            pageAmmoFrontLabels.add(pageAmmoFrontLabel);
            pageAmmoFrontLabel.setTouchable(Touchable.disabled);
            pageAmmoFrontLabel.setAlignment(Align.center);
            pageAmmoFrontLayout.add(pageAmmoFrontLabel).padLeft(2f);

            Image pageAmmoFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
            pageAmmoFrontImage.setSize(16f, 16f);
            pageAmmoFrontImage.setTouchable(Touchable.disabled);
            pageAmmoFrontLayout.add(pageAmmoFrontImage);

            if (!pageAmmoActive) {
                pageAmmoFrontImage.remove();
            }

            pageAmmoFrontImages.add(pageAmmoFrontImage);

            pageAmmoStack.add(pageAmmoFrontLayout);

            pageAmmoFrontLabel.validate();
            pageBackCell.size(100f, 30f);

            // The level bars use the level CONF tables, so their range differs from the ship-wide
            // bars.
            ProgressBar pageAmmoProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_BULLET_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "ammo");
            pageAmmoProgressBar.setAnimateDuration(0.5f);
            pageAmmoProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageAmmoProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndex);

            // The fixed width of 210 equals the levelBarWidth that render uses to place the level
            // particles.
            pageContentLayout.add(pageAmmoProgressBar).padLeft(10f).width(210f).padBottom(6f);
            pageContentLayout.add(pageAmmoStack).padLeft(5f).padBottom(6f).row();

            progressLevelAmmo.add(pageAmmoProgressBar);

            ProgressBar pageAmmoProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_BULLET_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageAmmoProgressBarLimit.setAnimateDuration(0.5f);
            pageAmmoProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageAmmoProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndexMax);
            pageLimit.add(pageAmmoProgressBarLimit).padLeft(10f).width(210f).padBottom(6f).row();

            Stack pageFireRateStack = new Stack();

            Table pageFireRateBackLayout = new Table();

            boolean pageFireRateActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndexMax;

            Button pageFireRateBackButton;

            // Fire rate per level costs 500.
            if (Prefs.instance.money >= 500 && pageFireRateActive) {
                pageFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageFireRateBackButton.setTouchable(Touchable.disabled);
            }

            // Level fire rate handler at a price of 500; same flow as level ammo, using the fire
            // rate lists.
            pageFireRateBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    if (Prefs.instance.money >= 500) {
                        Prefs.instance.money -= 500;
                        Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireRateIndex++;
                        Params.flushToPrefs(Assets.instance.assetParams);
                        Prefs.instance.save();
                    }

                    progressLevelFireRate.get(scrollCurrentPage).setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireRateIndex);

                    boolean active = Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireRateIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireRateIndexMax;

                    if (Prefs.instance.money < 500 || !active) {
                        Button.ButtonStyle pageFireRateBackButtonStyle = new Button.ButtonStyle(pageFireRateBackButtons.get(scrollCurrentPage).getStyle());
                        pageFireRateBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageFireRateBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageFireRateBackButtons.get(scrollCurrentPage).setStyle(pageFireRateBackButtonStyle);
                        pageFireRateBackButtons.get(scrollCurrentPage).setTouchable(Touchable.disabled);

                        particlesLevelBuyFireRate.get(scrollCurrentPage).setParticleColor(ParticleEffectActor.GRAY);
                    }

                    if (!active) {
                        pageFireRateFrontLabels.get(scrollCurrentPage).setText("-");
                        pageFireRateFrontImages.get(scrollCurrentPage).remove();
                    }

                    moneyLabel.setText(String.valueOf(Prefs.instance.money));
                }
            });

            pageFireRateBackButtons.add(pageFireRateBackButton);

            // Reuses pageBackCell for this button's cell; it is sized below.
            pageBackCell = pageFireRateBackLayout.add(pageFireRateBackButton);
            pageFireRateStack.add(pageFireRateBackLayout);

            Table pageFireRateFrontLayout = new Table();

            Label pageFireRateFrontLabel;
            if (pageFireRateActive) {
                pageFireRateFrontLabel = new Label(String.valueOf(500), Assets.instance.homeAssets.assetHomeUi.skin, "small");
            } else {
                pageFireRateFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
            }
            pageFireRateFrontLabels.add(pageFireRateFrontLabel);
            pageFireRateFrontLabel.setTouchable(Touchable.disabled);
            pageFireRateFrontLabel.setAlignment(Align.center);
            pageFireRateFrontLayout.add(pageFireRateFrontLabel).padLeft(2f);

            Image pageFireRateFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
            pageFireRateFrontImage.setSize(16f, 16f);
            pageFireRateFrontImage.setTouchable(Touchable.disabled);
            pageFireRateFrontLayout.add(pageFireRateFrontImage);

            if (!pageFireRateActive) {
                pageFireRateFrontImage.remove();
            }

            pageFireRateFrontImages.add(pageFireRateFrontImage);

            pageFireRateStack.add(pageFireRateFrontLayout);

            pageFireRateFrontLabel.validate();
            pageBackCell.size(100f, 30f);

            ProgressBar pageFireRateProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIRERATE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "firerate");
            pageFireRateProgressBar.setAnimateDuration(0.5f);
            pageFireRateProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageFireRateProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndex);

            pageContentLayout.add(pageFireRateProgressBar).padLeft(10f).width(210f).padBottom(6f);
            pageContentLayout.add(pageFireRateStack).padLeft(5f).padBottom(6f).row();

            progressLevelFireRate.add(pageFireRateProgressBar);

            ProgressBar pageFireRateProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIRERATE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageFireRateProgressBarLimit.setAnimateDuration(0.5f);
            pageFireRateProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageFireRateProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndexMax);
            pageLimit.add(pageFireRateProgressBarLimit).padLeft(10f).width(210f).padBottom(6f).row();

            Stack pageAngleStack = new Stack();

            Table pageAngleBackLayout = new Table();

            boolean pageAngleActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndexMax;

            Button pageAngleBackButton;

            // Angle per level costs 1500.
            if (Prefs.instance.money >= 1500 && pageAngleActive) {
                pageAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageAngleBackButton.setTouchable(Touchable.disabled);
            }

            // Level angle handler at a price of 1500; same flow, using the angle lists.
            pageAngleBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    if (Prefs.instance.money >= 1500) {
                        Prefs.instance.money -= 1500;
                        Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireAngleIndex++;
                        Params.flushToPrefs(Assets.instance.assetParams);
                        Prefs.instance.save();
                    }

                    progressLevelAngle.get(scrollCurrentPage).setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireAngleIndex);

                    boolean active = Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireAngleIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireAngleIndexMax;

                    if (Prefs.instance.money < 1500 || !active) {
                        Button.ButtonStyle pageAngleBackButtonStyle = new Button.ButtonStyle(pageAngleBackButtons.get(scrollCurrentPage).getStyle());
                        pageAngleBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageAngleBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageAngleBackButtons.get(scrollCurrentPage).setStyle(pageAngleBackButtonStyle);
                        pageAngleBackButtons.get(scrollCurrentPage).setTouchable(Touchable.disabled);

                        particlesLevelBuyAngle.get(scrollCurrentPage).setParticleColor(ParticleEffectActor.GRAY);
                    }

                    if (!active) {
                        pageAngleFrontLabels.get(scrollCurrentPage).setText("-");
                        pageAngleFrontImages.get(scrollCurrentPage).remove();
                    }

                    moneyLabel.setText(String.valueOf(Prefs.instance.money));
                }
            });

            pageAngleBackButtons.add(pageAngleBackButton);

            // Reuses pageBackCell for the angle cell; it is sized below.
            pageBackCell = pageAngleBackLayout.add(pageAngleBackButton);
            pageAngleStack.add(pageAngleBackLayout);

            Table pageAngleFrontLayout = new Table();

            Label pageAngleFrontLabel;
            if (pageAngleActive) {
                pageAngleFrontLabel = new Label(String.valueOf(1500), Assets.instance.homeAssets.assetHomeUi.skin, "small");
            } else {
                pageAngleFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
            }
            pageAngleFrontLabels.add(pageAngleFrontLabel);
            pageAngleFrontLabel.setTouchable(Touchable.disabled);
            pageAngleFrontLabel.setAlignment(Align.center);
            pageAngleFrontLayout.add(pageAngleFrontLabel).padLeft(2f);

            Image pageAngleFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
            pageAngleFrontImage.setSize(16f, 16f);
            pageAngleFrontImage.setTouchable(Touchable.disabled);
            pageAngleFrontLayout.add(pageAngleFrontImage);

            if (!pageAngleActive) {
                pageAngleFrontImage.remove();
            }

            pageAngleFrontImages.add(pageAngleFrontImage);

            pageAngleStack.add(pageAngleFrontLayout);

            pageAngleFrontLabel.validate();
            pageBackCell.size(100f, 30f);

            ProgressBar pageAngleProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIREANGLE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "angle");
            pageAngleProgressBar.setAnimateDuration(0.5f);
            pageAngleProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageAngleProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndex);

            pageContentLayout.add(pageAngleProgressBar).padLeft(10f).width(210f).padBottom(6f);
            pageContentLayout.add(pageAngleStack).padLeft(5f).padBottom(6f).row();

            progressLevelAngle.add(pageAngleProgressBar);

            ProgressBar pageAngleProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIREANGLE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageAngleProgressBarLimit.setAnimateDuration(0.5f);
            pageAngleProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageAngleProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndexMax);
            pageLimit.add(pageAngleProgressBarLimit).padLeft(10f).width(210f).padBottom(6f).row();

            Stack pageFocusStack = new Stack();

            Table pageFocusBackLayout = new Table();

            boolean pageFocusActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndexMax;

            Button pageFocusBackButton;

            // Focus per level costs 8000, the highest price on this screen.
            if (Prefs.instance.money >= 8000 && pageFocusActive) {
                pageFocusBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageFocusBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageFocusBackButton.setTouchable(Touchable.disabled);
            }

            // Level focus handler at a price of 8000; same flow, using the focus lists.
            pageFocusBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    if (Prefs.instance.money >= 8000) {
                        Prefs.instance.money -= 8000;
                        Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireFocusIndex++;
                        Params.flushToPrefs(Assets.instance.assetParams);
                        Prefs.instance.save();
                    }

                    progressLevelFocus.get(scrollCurrentPage).setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireFocusIndex);

                    boolean active = Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireFocusIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireFocusIndexMax;

                    if (Prefs.instance.money < 8000 || !active) {
                        Button.ButtonStyle pageFocusBackButtonStyle = new Button.ButtonStyle(pageFocusBackButtons.get(scrollCurrentPage).getStyle());
                        pageFocusBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageFocusBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                        pageFocusBackButtons.get(scrollCurrentPage).setStyle(pageFocusBackButtonStyle);
                        pageFocusBackButtons.get(scrollCurrentPage).setTouchable(Touchable.disabled);

                        particlesLevelBuyFocus.get(scrollCurrentPage).setParticleColor(ParticleEffectActor.GRAY);
                    }

                    if (!active) {
                        pageFocusFrontLabels.get(scrollCurrentPage).setText("-");
                        pageFocusFrontImages.get(scrollCurrentPage).remove();
                    }

                    moneyLabel.setText(String.valueOf(Prefs.instance.money));
                }
            });

            pageFocusBackButtons.add(pageFocusBackButton);

            // Reuses pageBackCell for the focus cell; it is sized below.
            pageBackCell = pageFocusBackLayout.add(pageFocusBackButton);
            pageFocusStack.add(pageFocusBackLayout);

            Table pageFocusFrontLayout = new Table();

            Label pageFocusFrontLabel;
            if (pageFocusActive) {
                pageFocusFrontLabel = new Label(String.valueOf(8000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
            } else {
                pageFocusFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
            }
            pageFocusFrontLabels.add(pageFocusFrontLabel);
            pageFocusFrontLabel.setTouchable(Touchable.disabled);
            pageFocusFrontLabel.setAlignment(Align.center);
            pageFocusFrontLayout.add(pageFocusFrontLabel).padLeft(2f);

            Image pageFocusFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
            pageFocusFrontImage.setSize(16f, 16f);
            pageFocusFrontImage.setTouchable(Touchable.disabled);
            pageFocusFrontLayout.add(pageFocusFrontImage);

            if (!pageFocusActive) {
                pageFocusFrontImage.remove();
            }

            pageFocusFrontImages.add(pageFocusFrontImage);

            pageFocusStack.add(pageFocusFrontLayout);

            pageFocusFrontLabel.validate();
            pageBackCell.size(100f, 30f);

            ProgressBar pageFocusProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FOCUS_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "focus");
            pageFocusProgressBar.setAnimateDuration(0.5f);
            pageFocusProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageFocusProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndex);

            pageContentLayout.add(pageFocusProgressBar).padLeft(10f).width(210f).padBottom(6f);
            pageContentLayout.add(pageFocusStack).padLeft(5f).padBottom(6f).row();

            progressLevelFocus.add(pageFocusProgressBar);

            ProgressBar pageFocusProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FOCUS_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageFocusProgressBarLimit.setAnimateDuration(0.5f);
            pageFocusProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageFocusProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndexMax);
            // The last limit row has no bottom padding, matching the four value rows above it.
            pageLimit.add(pageFocusProgressBarLimit).padLeft(10f).width(210f).row();

            // Added first, so the limit bars draw under pageContentLayout's bars.
            pageStack.add(pageLimit);
            pageStack.add(pageContentLayout);

            // Level glows sit under the title, thanks to padTop 32.
            Table pageParticlesLayout = new Table();
            pageParticlesLayout.top().left().padTop(32f);

            // The starting offsets are temporary; render sets the offset again every frame from
            // this level's ammo bar.
            ParticleEffectActor pageParticleAmmo = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleAmmo.setWidth(0f);
            pageParticleAmmo.setHeight(0f);
            pageParticleAmmo.setParticleColor(ParticleEffectActor.YELLOW);
            pageParticleAmmo.setTouchable(Touchable.disabled);
            pageParticleAmmo.setOffset(-445f);
            pageParticleAmmo.setHeightOffset(-55f);
            pageParticleAmmo.stopEmission();
            pageParticlesLayout.add(pageParticleAmmo).align(Align.left).padBottom(6f).prefHeight(30f).padLeft(10f).size(32f);
            pageParticlesLayout.row();

            // Appended in level order, so index i matches progressLevelAmmo index i in render.
            particlesLevelAmmo.add(pageParticleAmmo);

            ParticleEffectActor pageParticleFireRate = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleFireRate.setWidth(0f);
            pageParticleFireRate.setHeight(0f);
            pageParticleFireRate.setParticleColor(ParticleEffectActor.YELLOW);
            pageParticleFireRate.setTouchable(Touchable.disabled);
            pageParticleFireRate.setOffset(-445f);
            pageParticleFireRate.setHeightOffset(-55f);
            pageParticleFireRate.stopEmission();
            pageParticlesLayout.add(pageParticleFireRate).align(Align.left).padBottom(6f).prefHeight(30f).padLeft(10f).size(32f);
            pageParticlesLayout.row();

            particlesLevelFireRate.add(pageParticleFireRate);

            ParticleEffectActor pageParticleAngle = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleAngle.setWidth(0f);
            pageParticleAngle.setParticleColor(ParticleEffectActor.YELLOW);
            pageParticleAngle.setTouchable(Touchable.disabled);
            pageParticleAngle.setOffset(-445f);
            pageParticleAngle.setHeightOffset(-55f);
            pageParticleAngle.stopEmission();
            pageParticlesLayout.add(pageParticleAngle).align(Align.left).padBottom(6f).prefHeight(30f).padLeft(10f).size(32f);
            pageParticlesLayout.row();

            particlesLevelAngle.add(pageParticleAngle);

            ParticleEffectActor pageParticleFocus = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleFocus.setWidth(0f);
            pageParticleFocus.setParticleColor(ParticleEffectActor.YELLOW);
            pageParticleFocus.setTouchable(Touchable.disabled);
            pageParticleFocus.setOffset(-445f);
            pageParticleFocus.setHeightOffset(-55f);
            pageParticleFocus.stopEmission();
            pageParticlesLayout.add(pageParticleFocus).align(Align.left).padBottom(6f).prefHeight(30f).padLeft(10f).size(32f);
            pageParticlesLayout.row();

            particlesLevelFocus.add(pageParticleFocus);

            // Inserted before pageContentLayout, so the particles draw behind its bars and buttons.
            pageStack.addActorBefore(pageContentLayout, pageParticlesLayout);

            // Glows for this page's four buy buttons. padLeft 225 puts them in the button column.
            Table pageParticlesBuyLayout = new Table();
            pageParticlesBuyLayout.top().left().padTop(32f);

            ParticleEffectActor pageParticleBuyAmmo = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleBuyAmmo.setWidth(100f);

            boolean buyParticleLevelBulletActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndexMax;

            // Starts GREEN only when the ammo button starts enabled; the ammo handler turns it
            // GRAY later.
            if (Prefs.instance.money >= 1000 && buyParticleLevelBulletActive) {
            	pageParticleBuyAmmo.setParticleColor(ParticleEffectActor.GREEN);
            } else {
            	pageParticleBuyAmmo.setParticleColor(ParticleEffectActor.GRAY);
            }
            
            pageParticleBuyAmmo.setTouchable(Touchable.disabled);
            pageParticleBuyAmmo.setOffset(-413f);
            pageParticleBuyAmmo.setHeightOffset(-73f);
            pageParticleBuyAmmo.stopEmission();
            pageParticlesBuyLayout.add(pageParticleBuyAmmo).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(225f).size(32f);
            pageParticlesBuyLayout.row();

            particlesLevelBuyAmmo.add(pageParticleBuyAmmo);

            ParticleEffectActor pageParticleBuyFireRate = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleBuyFireRate.setWidth(100f);

            boolean buyParticleLevelFireRateActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndexMax;

            if (Prefs.instance.money >= 500 && buyParticleLevelFireRateActive) {
            	pageParticleBuyFireRate.setParticleColor(ParticleEffectActor.GREEN);
            } else {
            	pageParticleBuyFireRate.setParticleColor(ParticleEffectActor.GRAY);
            }
            
            pageParticleBuyFireRate.setTouchable(Touchable.disabled);
            pageParticleBuyFireRate.setOffset(-413f);
            pageParticleBuyFireRate.setHeightOffset(-73f);
            pageParticleBuyFireRate.stopEmission();
            pageParticlesBuyLayout.add(pageParticleBuyFireRate).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(225f).size(32f);
            pageParticlesBuyLayout.row();

            particlesLevelBuyFireRate.add(pageParticleBuyFireRate);

            ParticleEffectActor pageParticleBuyAngle = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleBuyAngle.setWidth(100f);

            boolean buyParticleLevelFireAngleActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndexMax;

            if (Prefs.instance.money >= 1500 && buyParticleLevelFireAngleActive) {
            	pageParticleBuyAngle.setParticleColor(ParticleEffectActor.GREEN);
            } else {
            	pageParticleBuyAngle.setParticleColor(ParticleEffectActor.GRAY);
            }
            
            pageParticleBuyAngle.setTouchable(Touchable.disabled);
            pageParticleBuyAngle.setOffset(-413f);
            pageParticleBuyAngle.setHeightOffset(-73f);
            pageParticleBuyAngle.stopEmission();
            pageParticlesBuyLayout.add(pageParticleBuyAngle).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(225f).size(32f);
            pageParticlesBuyLayout.row();

            particlesLevelBuyAngle.add(pageParticleBuyAngle);

            ParticleEffectActor pageParticleBuyFocus = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleBuyFocus.setWidth(100f);

            boolean buyParticleLevelFireFocusActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndexMax;

            if (Prefs.instance.money >= 8000 && buyParticleLevelFireFocusActive) {
            	pageParticleBuyFocus.setParticleColor(ParticleEffectActor.GREEN);
            } else {
            	pageParticleBuyFocus.setParticleColor(ParticleEffectActor.GRAY);
            }
            
            pageParticleBuyFocus.setTouchable(Touchable.disabled);
            pageParticleBuyFocus.setOffset(-413f);
            pageParticleBuyFocus.setHeightOffset(-73f);
            pageParticleBuyFocus.stopEmission();
            pageParticlesBuyLayout.add(pageParticleBuyFocus).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(225f).size(32f);
            pageParticlesBuyLayout.row();

            particlesLevelBuyFocus.add(pageParticleBuyFocus);

            // Added last, so the buy particles draw over pageContentLayout's buttons.
            pageStack.add(pageParticlesBuyLayout);

            // Transform is enabled with the origin at the page centre, so any scaling or rotation
            // applied to the page turns about its middle.
            pageCompleteLayout.add(pageStack);
            pageCompleteLayout.setTransform(true);
            pageCompleteLayout.setOrigin(pageStack.getPrefWidth() / 2, pageStack.getPrefHeight() / 2);

            // Every level page starts at half alpha.
            pageCompleteLayout.setColor(1.0f, 1.0f, 1.0f, 0.5f);
            // Pages are named by their pager index: level i gets the name i+1.
            pageCompleteLayout.setName(String.valueOf(i + 1));

            this.levelScroll.addPage(pageCompleteLayout);
        }

        // Trailing spacer page, mirroring the leading one.
        Actor lastActor = new Actor();
        lastActor.setWidth(10.0f);
        Table lastPage = new Table();
        lastPage.add(lastActor);
        lastPage.setName(String.valueOf(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.size));
        this.levelScroll.addPage(lastPage);

        // The pager is fixed at 340 by 190 with padding 10, which fits it inside the 360 by 200
        // background.
        container.add(this.levelScroll).size(340.0f, 190.0f).pad(10.0f);
        container.setSize(300.0f, 300.0f);
        container.setTransform(true);
        container.setOrigin(container.getWidth() / 2.0f, container.getHeight() / 2.0f);

        rightStack.add(container);

        this.rightCustomLayout.add(rightStack).row();

        // One indicator per level, all at half alpha to begin with.
        this.scrollKnobImages = new Array<Image>();

        Table scrollKnobLayout = new Table();
        scrollKnobLayout.defaults().space(2.0f);

        for (int i = 0; i < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.size; i++) {
            Image scrollKnobImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "page_knob");
            scrollKnobImage.setColor(1.0f, 1.0f, 1.0f, 0.5f);

            scrollKnobLayout.add(scrollKnobImage);
            this.scrollKnobImages.add(scrollKnobImage);
        }

        // Highlights the first indicator, matching scrollCurrentPage 0. This assumes the ship has
        // at least one level.
        this.scrollKnobImages.get(0).setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.rightCustomLayout.add(scrollKnobLayout).center();

        // Inserted before the front frame so the frame draws over the right panel.
        barStack.addActorBefore(barFrontLayout, this.rightCustomLayout);
    }

	/**
	 * Builds the colour view. It copies the ship's transformers, lists the eligible ones, and lays
	 * out eight colour buttons with glows and two marker layers on the left. The right side gets
	 * arrows, a position label and the pay button. Colour presses edit only the copies and the
	 * running total; the pay button commits them. Both layouts start at alpha 0.
	 */
	private void buildStageCustomColor() {
		showCustomColor = true;
		// Each opening starts with no pending changes and on the first eligible transformer.
		customColorPrice = 0;

		customColorItemIndexCurrent = 0;

		customColorTransformers = new Array<Params.AssetTransformerElement>();
		for (final Params.AssetTransformerElement trans : Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig) {
			// cpy() gives separate copies, so colour edits do not reach the shared ship data until
			// the pay button writes them back.
			customColorTransformers.add(trans.cpy());
		}

		customColorItemsValid = new Array<Integer>();
		int i = 0;
		// i counts every transformer, so each stored value is a position in the full copy list,
		// not a count of eligible ones.
		for (final Params.AssetTransformerElement trans : customColorTransformers) {
			if (CUSTOM_COLOR_INDEXES.contains(trans.type, true)) {
				customColorItemsValid.add(i);
			}
			i++;
		}

		/* Left */
		if (customColorLeftLayout != null) {
			customColorLeftLayout.remove();
			customColorLeftLayout = null;
		}
		customColorLeftLayout = new Table();
		customColorLeftLayout.bottom().left();
		/* Right */
		if (customColorRightLayout != null) {
			customColorRightLayout.remove();
			customColorRightLayout = null;
		}

		customColorRightLayout = new Table();
		customColorRightLayout.bottom().right();

		/* Left */
		final Stack customColorLeftStack = new Stack();

		/* Buttons particles */
		final Table buttonsParticlesLayout = new Table();
		// Uses the same left padding and spacing as the button table below, so each glow lines up
		// with its button. Four glows per row.
		buttonsParticlesLayout.bottom().left().padLeft(50f).padBottom(60f).defaults().spaceRight(20f).spaceBottom(10f);

		colorParticle0 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle0.setWidth(48f);
		colorParticle0.setParticleColor(ParticleEffectActor.RED);
		colorParticle0.setTouchable(Touchable.disabled);
		colorParticle0.stopEmission();
		buttonsParticlesLayout.add(colorParticle0).prefHeight(48f).prefWidth(48f);

		colorParticle1 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle1.setWidth(48f);
		colorParticle1.setParticleColor(ParticleEffectActor.YELLOW);
		colorParticle1.setTouchable(Touchable.disabled);
		colorParticle1.stopEmission();
		buttonsParticlesLayout.add(colorParticle1).prefHeight(48f).prefWidth(48f);

		colorParticle2 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle2.setWidth(48f);
		colorParticle2.setParticleColor(ParticleEffectActor.GREEN);
		colorParticle2.setTouchable(Touchable.disabled);
		colorParticle2.stopEmission();
		buttonsParticlesLayout.add(colorParticle2).prefHeight(48f).prefWidth(48f);

		colorParticle3 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle3.setWidth(48f);
		colorParticle3.setParticleColor(ParticleEffectActor.GRAY);
		colorParticle3.setTouchable(Touchable.disabled);
		colorParticle3.stopEmission();
		buttonsParticlesLayout.add(colorParticle3).prefHeight(48f).prefWidth(48f);
		buttonsParticlesLayout.row();

		colorParticle4 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle4.setWidth(48f);
		colorParticle4.setParticleColor(ParticleEffectActor.BLUE);
		colorParticle4.setTouchable(Touchable.disabled);
		colorParticle4.stopEmission();
		buttonsParticlesLayout.add(colorParticle4).prefHeight(48f).prefWidth(48f);

		colorParticle5 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle5.setWidth(48f);
		colorParticle5.setParticleColor(ParticleEffectActor.CYAN);
		colorParticle5.setTouchable(Touchable.disabled);
		colorParticle5.stopEmission();
		buttonsParticlesLayout.add(colorParticle5).prefHeight(48f).prefWidth(48f);

		colorParticle6 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle6.setWidth(48f);
		colorParticle6.setParticleColor(ParticleEffectActor.ORANGE);
		colorParticle6.setTouchable(Touchable.disabled);
		colorParticle6.stopEmission();
		buttonsParticlesLayout.add(colorParticle6).prefHeight(48f).prefWidth(48f);

		colorParticle7 = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		colorParticle7.setWidth(48f);
		colorParticle7.setParticleColor(ParticleEffectActor.BLUE_LIGHT);
		colorParticle7.setTouchable(Touchable.disabled);
		colorParticle7.stopEmission();
		buttonsParticlesLayout.add(colorParticle7).prefHeight(48f).prefWidth(48f);

		customColorLeftStack.add(buttonsParticlesLayout);

		/* Buttons */
		final Table buttonsLayout = new Table();
		buttonsLayout.bottom().left().padLeft(50f).padBottom(30f).defaults().spaceRight(20f).spaceBottom(10f);

		// Each colour button's name is its colour index; the handler reads it back with
		// Integer.valueOf(actor.getName()). The eight handlers are otherwise identical.
		final Button buttonColorLeft0 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_red");
		buttonColorLeft0.setName("0");
		buttonColorLeft0.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				// The pending colour of the transformer now being edited.
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					// Only the copy changes; the ship's saved colour stays as it was until
					// payment.
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					// Hides every Ok marker, then cross-fades over 0.5 seconds from the previous
					// pending colour's marker to the new one.
					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					// Returning to the saved colour takes 10 off the total, leaving the saved
					// colour adds 10, and moving between two unsaved colours leaves it unchanged.
					// For example, with saved colour 2: going 2 to 5 adds 10, 5 to 6 adds nothing,
					// and 6 to 2 takes 10 off.
					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					// Nothing is restyled unless the total changed.
					if (oldCustomColorPrice != customColorPrice) {
						// Leaving 0: the button turns green and touchable, and the "-" label is
						// replaced by a new label showing the total with a money icon after it.
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							// Moving between two non-zero totals only updates the number here. The
							// money checks below may still switch the style.
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						// Runs after the branches above so it can override the green style just
						// set when the new total exceeds the player's money. Example: with money
						// 5, a price going from 0 to 10 turns green above, then grey here. A total
						// that falls back within the money turns green again: with money 15, 20 to
						// 10.
						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft0);

		// Yellow, colour index 1; same handler as colour 0.
		final Button buttonColorLeft1 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_yellow");
		buttonColorLeft1.setName("1");
		buttonColorLeft1.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					if (oldCustomColorPrice != customColorPrice) {
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft1);

		// Green, colour index 2; same handler as colour 0.
		final Button buttonColorLeft2 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_green");
		buttonColorLeft2.setName("2");
		buttonColorLeft2.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					if (oldCustomColorPrice != customColorPrice) {
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft2);

		// Gray, colour index 3; same handler. It ends the first row of four.
		final Button buttonColorLeft3 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_gray");
		buttonColorLeft3.setName("3");
		buttonColorLeft3.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					if (oldCustomColorPrice != customColorPrice) {
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft3);
		buttonsLayout.row();

		// Blue, colour index 4; same handler. It starts the second row.
		final Button buttonColorLeft4 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_blue");
		buttonColorLeft4.setName("4");
		buttonColorLeft4.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					if (oldCustomColorPrice != customColorPrice) {
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft4);

		// Cyan, colour index 5; same handler as colour 0.
		final Button buttonColorLeft5 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_cyan");
		buttonColorLeft5.setName("5");
		buttonColorLeft5.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					if (oldCustomColorPrice != customColorPrice) {
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft5);

		// Orange, colour index 6; same handler as colour 0.
		final Button buttonColorLeft6 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_orange");
		buttonColorLeft6.setName("6");
		buttonColorLeft6.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					if (oldCustomColorPrice != customColorPrice) {
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft6);

		// Light blue, colour index 7; same handler as colour 0.
		final Button buttonColorLeft7 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_blue_light");
		buttonColorLeft7.setName("7");
		buttonColorLeft7.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					if (oldCustomColorPrice != customColorPrice) {
						if (oldCustomColorPrice == 0) { // green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);

							customColorPriceFrontLabel.remove();
							customColorPriceFrontLabel = new Label(String.valueOf(customColorPrice), Assets.instance.homeAssets.assetHomeUi.skin,
									"default");
							customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
							customColorPriceFrontLabel.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontLabel);

							customColorPriceFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
							customColorPriceFrontImage.setTouchable(Touchable.disabled);
							customColorPriceFrontLayout.add(customColorPriceFrontImage).padLeft(2f);
						} else if (customColorPrice == 0) { // grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);

							customColorPriceFrontImage.remove();
							customColorPriceFrontLabel.setText("-");
						} else {
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						} else if ((Prefs.instance.money < oldCustomColorPrice) && (Prefs.instance.money >= customColorPrice) && (customColorPrice > 0)) { // grey --> green
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small_down");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_green_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.enabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GREEN);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft7);

		customColorLeftStack.add(buttonsLayout); // Add buttons to stack

		// Saved-colour markers, one per button in the same order. padRight 24 and padTop 24 shift
		// each one toward a corner of its button.
		colorImagesOld = new Array<Image>();
		/* Substance OLD colour displaying */
		final Table buttonsValidOldLayout = new Table();
		buttonsValidOldLayout.bottom().left().padLeft(50f).padBottom(30f).defaults().spaceRight(20f).spaceBottom(10f);

		final Image buttonColorLeft0Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft0Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft0Old);

		final Image buttonColorLeft1Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft1Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft1Old);

		final Image buttonColorLeft2Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft2Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft2Old);

		final Image buttonColorLeft3Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft3Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft3Old);
		buttonsValidOldLayout.row();

		final Image buttonColorLeft4Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft4Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft4Old);

		final Image buttonColorLeft5Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft5Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft5Old);

		final Image buttonColorLeft6Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft6Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft6Old);

		final Image buttonColorLeft7Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		buttonsValidOldLayout.add(buttonColorLeft7Old).padRight(24f).padTop(24f);
		colorImagesOld.add(buttonColorLeft7Old);

		// Untouchable, so presses reach the colour buttons beneath.
		buttonsValidOldLayout.setTouchable(Touchable.disabled);

		customColorLeftStack.add(buttonsValidOldLayout); // Add substance to stack

		// Every marker starts hidden; the closing lines of this method fade in the ones for the
		// first item.
		for (final Image image : colorImagesOld) {
			image.setColor(1f, 1f, 1f, 0f);
		}

		// Pending-colour markers. padLeft 24 shifts them toward the opposite corner from the Old
		// markers, so both can show at once.
		colorImagesOk = new Array<Image>();
		/* Substance NEW colour displaying */
		final Table buttonsValidOkLayout = new Table();
		buttonsValidOkLayout.bottom().left().padLeft(50f).padBottom(30f).defaults().spaceRight(20f).spaceBottom(10f);

		final Image buttonColorLeft0Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft0Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft0Ok);

		final Image buttonColorLeft1Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft1Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft1Ok);

		final Image buttonColorLeft2Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft2Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft2Ok);

		final Image buttonColorLeft3Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft3Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft3Ok);
		buttonsValidOkLayout.row();

		final Image buttonColorLeft4Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft4Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft4Ok);

		final Image buttonColorLeft5Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft5Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft5Ok);

		final Image buttonColorLeft6Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft6Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft6Ok);

		final Image buttonColorLeft7Ok = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed");
		buttonsValidOkLayout.add(buttonColorLeft7Ok).padLeft(24f).padTop(24f);
		colorImagesOk.add(buttonColorLeft7Ok);

		buttonsValidOkLayout.setTouchable(Touchable.disabled);

		customColorLeftStack.add(buttonsValidOkLayout);

		for (final Image image : colorImagesOk) {
			image.setColor(1f, 1f, 1f, 0f);
		}

		customColorLeftLayout.add(customColorLeftStack);

		customColorLeftLayout.setColor(1f, 1f, 1f, 0f);
		// Inserted before the front frame so the frame draws over it.
		barStack.addActorBefore(barFrontLayout, customColorLeftLayout);
		/* Right */
		customColorRightLayout.padRight(80f).padBottom(30f);

		// The index was just set to 0, so the left arrow always starts in the off style.
		if (customColorItemIndexCurrent > 0) {
			customColorToLeftButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_left_on");
		} else {
			customColorToLeftButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_left_off");
			customColorToLeftButton.setTouchable(Touchable.disabled);
		}
		// Steps to the previous eligible transformer. All markers are hidden, the leaving item's
		// saved and pending markers fade out over 0.5 seconds, and the arriving item's markers
		// fade in after a 0.5 second delay.
		customColorToLeftButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

				final int oldIndex = customColorItemIndexCurrent;
				final int newIndex = customColorItemIndexCurrent - 1;

				for (final Image image : colorImagesOld) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				for (final Image image : colorImagesOk) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(oldIndex)).color).setColor(1f, 1f, 1f, 1f);
				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(oldIndex)).color)
						.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(oldIndex)).color).setColor(1f, 1f, 1f, 1f);
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(oldIndex)).color)
						.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(newIndex)).color)
						.addAction(Actions.sequence(Actions.delay(0.5f), Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f)));
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(newIndex)).color)
						.addAction(Actions.sequence(Actions.delay(0.5f), Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f)));

				customColorItemIndexCurrent--;

				// Reaching 0 disables the left arrow. Reaching size - 2 means the right arrow had
				// been disabled at the last item, so it is turned back on. With two items both
				// hold.
				if (customColorItemIndexCurrent == 0) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToLeftButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_off");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_off");
					customColorToLeftButton.setStyle(style);
					customColorToLeftButton.setTouchable(Touchable.disabled);
				}
				if (customColorItemIndexCurrent == (customColorItemsValid.size - 2)) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToRightButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_on_down");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_on");
					customColorToRightButton.setStyle(style);
					customColorToRightButton.setTouchable(Touchable.enabled);
				}

				// One-based position; index 0 of 3 shows "1/3".
				customColorCurrentLabel.setText(String.valueOf(customColorItemIndexCurrent + 1) + "/" + String.valueOf(customColorItemsValid.size));
			}
		});
		customColorRightLayout.add(customColorToLeftButton).padRight(10f);

		customColorCurrentLabel = new Label(String.valueOf(customColorItemIndexCurrent + 1) + "/" + String.valueOf(customColorItemsValid.size),
				Assets.instance.homeAssets.assetHomeUi.skin, "default");
		customColorCurrentLabel.setAlignment(Align.center, Align.center);
		customColorRightLayout.add(customColorCurrentLabel).padRight(10f).prefWidth(100f);

		// With only one eligible transformer, the right arrow also starts off, so the view stays
		// on that item.
		if (customColorItemIndexCurrent < (customColorItemsValid.size - 1)) {
			customColorToRightButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_right_on");
		} else {
			customColorToRightButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_right_off");
			customColorToRightButton.setTouchable(Touchable.disabled);
		}
		// Steps to the next eligible transformer, with the same marker cross-fade as the left
		// arrow.
		customColorToRightButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

				final int oldIndex = customColorItemIndexCurrent;
				final int newIndex = customColorItemIndexCurrent + 1;

				for (final Image image : colorImagesOld) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				for (final Image image : colorImagesOk) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(oldIndex)).color).setColor(1f, 1f, 1f, 1f);
				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(oldIndex)).color)
						.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(oldIndex)).color).setColor(1f, 1f, 1f, 1f);
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(oldIndex)).color)
						.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(newIndex)).color)
						.addAction(Actions.sequence(Actions.delay(0.5f), Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f)));
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(newIndex)).color)
						.addAction(Actions.sequence(Actions.delay(0.5f), Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f)));

				customColorItemIndexCurrent++;

				// Reaching the last item disables the right arrow. Reaching 1 means the left arrow
				// was disabled at 0, so it is turned back on. With two items both hold.
				if (customColorItemIndexCurrent == (customColorItemsValid.size - 1)) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToRightButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_off");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_off");
					customColorToRightButton.setStyle(style);
					customColorToRightButton.setTouchable(Touchable.disabled);
				}
				if (customColorItemIndexCurrent == 1) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToLeftButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_on_down");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_on");
					customColorToLeftButton.setStyle(style);
					customColorToLeftButton.setTouchable(Touchable.enabled);
				}

				customColorCurrentLabel.setText(String.valueOf(customColorItemIndexCurrent + 1) + "/" + String.valueOf(customColorItemsValid.size));
			}
		});
		customColorRightLayout.add(customColorToRightButton).row();

		final Stack customColorPriceStack = new Stack();
		final Table customColorPriceBackLayout = new Table();
		// Starts grey and untouchable because the total starts at 0.
		customColorPriceBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
		customColorPriceBackButton.setTouchable(Touchable.disabled);
		customColorPriceBackButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				// Pays for all pending colour changes at once. It deducts the total, resets it to
				// 0, greys the button, moves the saved-colour marker of the current item, copies
				// every pending colour back, and persists.
				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

				Prefs.instance.money -= customColorPrice;

				customColorPrice = 0;
				final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
				style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
				style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
				customColorPriceBackButton.setStyle(style);
				customColorPriceBackButton.setTouchable(Touchable.disabled);

				customColorPriceFrontImage.remove();
				customColorPriceFrontLabel.setText("-");

				// Move the old-colour marker from the previous colour to the bought one
				if (customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color != Assets.instance.assetParams.spaceships
						.get(currentSpaceship).display.transformersConfig.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
					colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
							.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 1f));
					colorImagesOld.get(customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
							.addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 1f));
				}

				// Copies colours back by position. This is valid because customColorTransformers
				// was built by iterating this same list in order.
				int count = 0;
				for (final Params.AssetTransformerElement trans : Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig) {
					trans.color = customColorTransformers.get(count).color;
					count++;
				}

				// Params.flushToPrefs runs before Prefs.instance.save, so the saved prefs include
				// the new colours and the lower money.
				Params.flushToPrefs(Assets.instance.assetParams);
				Prefs.instance.save();

				moneyLabel.setText(String.valueOf(Prefs.instance.money));
			}
		});
		// The pay button cell is fixed at 206 by 48.
		customColorPriceBackLayout.add(customColorPriceBackButton).size(206f, 48f);
		customColorPriceStack.add(customColorPriceBackLayout);

		customColorPriceFrontLayout = new Table();
		// Starts as "-" with no icon, since the total starts at 0.
		customColorPriceFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "default");
		customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
		customColorPriceFrontLayout.add(customColorPriceFrontLabel);
		customColorPriceFrontImage = null;

		customColorPriceStack.add(customColorPriceFrontLayout);

		final Table customColorPriceParticleLayout = new Table();
		// The glow is 200 wide to cover the wide pay button, and starts GRAY like the button.
		customColorPriceParticle = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		customColorPriceParticle.setWidth(200f);
		customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
		customColorPriceParticle.setTouchable(Touchable.disabled);
		customColorPriceParticle.stopEmission();
		customColorPriceParticleLayout.add(customColorPriceParticle).prefHeight(48f).prefWidth(48f);
		customColorPriceStack.add(customColorPriceParticleLayout);

		customColorRightLayout.add(customColorPriceStack).colspan(3).padTop(10f);

		customColorRightLayout.setColor(1f, 1f, 1f, 0f);
		barStack.addActorBefore(barFrontLayout, customColorRightLayout);

		// Fades in the first item's saved and pending markers over 1 second. This reads
		// customColorItemsValid.get(0), so the ship needs at least one eligible transformer.
		colorImagesOld.get(customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
				.addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 1f));
		colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
				.addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 1f));
	}

	/**
	 * Shows the ship purchase popup over the main view: title, current money, a green price button
	 * that buys the viewed ship, and a shortcut to the coin shop. Any earlier popup is removed
	 * first, so only one exists at a time.
	 */
	private void buildStageBuy ( ) {
		if ( stackBuy != null ) {
			stackBuy.remove();
			stackBuy = null;
		}

		stackBuy = new Stack();
		// The popup's position is set so its centre lands at (400, 240).
		stackBuy.setSize( 228.5714285714286F, 160 );
		stackBuy.setPosition( 400 - stackBuy.getWidth() / 2,
				240 - stackBuy.getHeight() / 2 );

		// Background
		Table tableBackground = new Table();

		Image imageBackground = new Image(
				Assets.instance.homeAssets.assetHomeUi.skin, "window_background" );
		tableBackground.center().row();
		Cell cellImageBackground = tableBackground.add( imageBackground ).padTop( 25 )
				.prefSize( 999, 999 );
		stackBuy.add( tableBackground );

		// Title image
		Table tableTitleImage = new Table();

		Image imageTitle = new Image( Assets.instance.homeAssets.assetHomeUi.skin,
				"window_title_red" );
		tableTitleImage.center().top();
		Cell cellImageTitle = tableTitleImage.add( imageTitle );
		stackBuy.add( tableTitleImage );

		// Title label
		Table tableTitleLabel = new Table();
		Label labelTitle = new Label( "~ "
				+ LanguagesManager.getInstance().getString( "Buy" ) + " ~",
				Assets.instance.homeAssets.assetHomeUi.skin, "default" );
		labelTitle.setAlignment( Align.center, Align.top );
		// The title image is sized from the label: its width is the label width plus 80 and its
		// height the label height plus 20. The background is then pushed down by half the title
		// height. For example, a 60 by 20 label gives a 140 by 40 title and a 20 padTop.
		cellImageTitle.prefWidth( labelTitle.getWidth() + 20 * 2 + 20 * 2 )
				.prefHeight( labelTitle.getHeight() + 10 * 2 );
		cellImageBackground.padTop( cellImageTitle.getPrefHeight() / 2 );
		tableTitleLabel.center().top();
		tableTitleLabel.add( labelTitle );
		stackBuy.add( tableTitleLabel );

		// Cancel button
		Table tableButtonCancel = new Table();
		Button buttonBuyCancel = new Button(
				Assets.instance.homeAssets.assetHomeUi.skin, "cancel" );
		buttonBuyCancel.addListener( new ClickListener() {
			@Override
			public void clicked ( InputEvent event, float x, float y ) {
				Assets.instance.commonAssets.assetsSounds.soundClick
						.play( Prefs.instance.volSound );
				// This removes the popup from the stage and resets stackBuy, so the next Back
				// leaves the view.
				stackBuy.remove();
				stackBuy = null;
			}
		} );
		tableButtonCancel.top().right();
		tableButtonCancel
				.add( buttonBuyCancel ).maxSize( 32 ).prefSize( 32 ).right().top()
				.padTop( cellImageTitle.getPrefHeight() / 2 ).padRight( 5 );
		stackBuy.add( tableButtonCancel );

		// Content
		Table tableContent = new Table();
		// The content starts 4 units below the bottom of the title image.
		tableContent.center().top().padTop( cellImageTitle.getPrefHeight() + 4 );

		// Current money
		Table tableMoney = new Table();
		Label labelMoney = new Label( String.valueOf( Prefs.instance.money ),
				Assets.instance.homeAssets.assetHomeUi.skin, "default" );
		labelMoney.setAlignment( Align.center, Align.center );
		tableMoney.add( labelMoney ).padRight( 2 );

		Image imageMoney = new Image( Assets.instance.homeAssets.assetHomeUi.skin,
				"money_small" );
		tableMoney.add( imageMoney ).row();
		tableContent.add( tableMoney ).padBottom( 5 ).row();

		// Price and BUY
		Table tableBuyPrice = new Table();
		Stack stackPriceBuy = new Stack();

		Table tableBackPrice = new Table();
		Button buttonBackPrice = new Button(
				Assets.instance.homeAssets.assetHomeUi.skin, "green" );
		// Deducts the ship price, marks the ship available and persists. The rebuild then clears
		// the stage, popup included, and resets stackBuy.
		buttonBackPrice.addListener( new ChangeListener() {
			@Override
			public void changed ( ChangeEvent event, Actor actor ) {
				Assets.instance.commonAssets.assetsSounds.soundClick
						.play( Prefs.instance.volSound );
				Prefs.instance.money -= Assets.instance.assetParams.spaceships
						.get( currentSpaceship ).price;
				Assets.instance.assetParams.spaceships
						.get( currentSpaceship ).available = true;

				Params.flushToPrefs( Assets.instance.assetParams );
				Prefs.instance.save();

				buildStage();
				// moneyLabel now refers to the label that buildStage just created.
				moneyLabel.setText( String.valueOf( Prefs.instance.money ) );
			}
		} );
		Cell cellButtonPrice = tableBackPrice.add( buttonBackPrice );
		stackPriceBuy.add( tableBackPrice );

		Table tableFrontPrice = new Table();
		Label labelPrice = new Label(
				String.valueOf( Assets.instance.assetParams.spaceships
						.get( currentSpaceship ).price ),
				Assets.instance.homeAssets.assetHomeUi.skin, "default" );
		labelPrice.setAlignment( Align.center, Align.center );
		labelPrice.setTouchable( Touchable.disabled );
		tableFrontPrice.add( labelPrice ).padLeft( 10 ).padRight( 2 );

		Image imagePrice = new Image( Assets.instance.homeAssets.assetHomeUi.skin,
				"money_small" );
		imagePrice.setTouchable( Touchable.disabled );
		tableFrontPrice.add( imagePrice ).padRight( 10 );
		stackPriceBuy.add( tableFrontPrice );

		labelPrice.validate();
		// The button is the label width plus 78 wide and 48 tall. For example, a 40-wide price
		// gives a 118 by 48 button.
		cellButtonPrice.size( labelPrice.getWidth() + 24 * 2 + 15 * 2, 24 * 2 );
		tableBackPrice.validate();
		tableBuyPrice.add( stackPriceBuy ).padRight( 5 );

		Button buttonBuy = new Button(
				Assets.instance.homeAssets.assetHomeUi.skin, "buy" );
		// Lets the player buy coins without closing the popup. The popup keeps showing the money
		// it was built with, while the main readout refreshes every frame.
		buttonBuy.addListener( new ChangeListener() {
			@Override
			public void changed ( ChangeEvent event, Actor actor ) {
				Assets.instance.commonAssets.assetsSounds.soundClick
						.play( Prefs.instance.volSound );
				buyUi.buildStack( stage,
						Assets.instance.homeAssets.assetHomeUi.skin );
			}
		} );
		tableBuyPrice.add( buttonBuy );
		tableContent.add( tableBuyPrice ).padBottom( 10 ).row();

		stackBuy.add( tableContent );

		stage.addActor( stackBuy );
	}

	/**
	 * Places every glow from its bar's animated fill each frame, keeps scrollCurrentPage in step
	 * with the pager, then updates and draws the stage.
	 */
	@Override
	public void render ( float deltaTime, int record ) {
		ExtendedGame.recordBegin( record );

		// Particles position
		particleLife.setOffset( MathUtils.clamp(
				progressLife.getVisualPercent() * ( 256 ) + 11, 16, 240 ) );
		particleShield.setOffset( MathUtils.clamp( progressShield.getVisualPercent()
				* ( 330 ) + 11, 16, 314 ) );
		particleTrans.setOffset( MathUtils.clamp(
				progressTrans.getVisualPercent() * ( 300 ) + 11, 16, 284 ) );
		// Right bars fill from the right edge, so the unfilled part is used and the result
		// negated. For example, damage at 0.25 gives 0.75 * 256 + 11 = 203, so the offset is -203.
		particleDammage.setOffset( -MathUtils.clamp(
				( 1 - progressDammage.getVisualPercent() ) * ( 256 ) + 11, 16, 240 ) );
		particleFireRate.setOffset( -MathUtils.clamp(
				( 1 - progressFireRate.getVisualPercent() ) * ( 330 ) + 11, 16, 314 ) );
		particleAngle.setOffset( -MathUtils.clamp(
				( 1 - progressAngle.getVisualPercent() ) * ( 300 ) + 11, 16, 284 ) );

		// Particles positions
		if ( showCustom ) {
			// Custom glows and bars are only read when all twelve are non-null, so frames after
			// they have been disposed and nulled skip this block.
			if ( particleCustomLife != null && progressCustomLife != null
					&& particleCustomShield != null && progressCustomShield != null
					&& particleCustomTrans != null && progressCustomTrans != null
					&& particleCustomDammage != null && progressCustomDammage != null
					&& particleCustomFireRate != null && progressCustomFireRate != null
					&& particleCustomAngle != null && progressCustomAngle != null ) {
				// Custom glows use a factor of 260 with a clamp of 16 to 244. For example, a full
				// bar gives 271, which is clamped to 244.
				particleCustomLife.setOffset( MathUtils.clamp(
						progressCustomLife.getVisualPercent() * ( 260 ) + 11, 16, 244 ) );
				particleCustomShield.setOffset(
						MathUtils.clamp( progressCustomShield.getVisualPercent()
								* ( 260 ) + 11, 16, 244 ) );
				particleCustomTrans.setOffset(
						MathUtils.clamp( progressCustomTrans.getVisualPercent()
								* ( 260 ) + 11, 16, 244 ) );
				particleCustomDammage.setOffset(
						MathUtils
								.clamp(
										progressCustomDammage.getVisualPercent() * ( 260 ) + 11,
										16, 244 ) );
				particleCustomFireRate.setOffset(
						MathUtils
								.clamp(
										progressCustomFireRate.getVisualPercent() * ( 260 ) + 11,
										16, 244 ) );
				particleCustomAngle.setOffset( MathUtils.clamp(
						progressCustomAngle.getVisualPercent() * ( 260 ) + 11, 16, 244 ) );
			}

			// The level arrays are nulled after teardown, so this loop runs only while the custom
			// view's arrays exist.
			if ( particlesLevelAmmo != null && progressLevelAmmo != null
					&& particlesLevelFireRate != null && progressLevelFireRate != null
					&& particlesLevelAngle != null && progressLevelAngle != null
					&& particlesLevelFocus != null && progressLevelFocus != null )
				for ( int i = 0; i < Assets.instance.assetParams.spaceships
						.get( currentSpaceship ).shipLevels.size; i++ ) {
					final int levelBarWidth = 210;
					// offset = clamp(percent * 210 - 16, 0, 194) - 450. For example, at 0.5 it
					// gives 89 - 450 = -361; an empty bar gives -450.
					particlesLevelAmmo.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelAmmo.get( i ).getVisualPercent()
															* ( levelBarWidth ) - 16, 0,
													levelBarWidth - 16 ) + ( -450 ) );
					particlesLevelFireRate.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelFireRate.get( i )
															.getVisualPercent()
															* ( levelBarWidth ) - 16, 0,
													levelBarWidth - 16 ) + ( -450 ) );
					particlesLevelAngle.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelAngle.get( i ).getVisualPercent()
															* ( levelBarWidth ) - 16, 0,
													levelBarWidth - 16 ) + ( -450 ) );
					particlesLevelFocus.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelFocus.get( i ).getVisualPercent()
															* ( levelBarWidth ) - 16, 0,
													levelBarWidth - 16 ) + ( -450 ) );
				}

			// Only pages 1 to the level count are levels; the spacer pages fall outside this range
			// and leave scrollCurrentPage unchanged. For example, page 3 sets level 2.
			if ( levelScroll != null
					&& levelScroll.getCurrentPageIndex() - 1 >= 0
					&& levelScroll.getCurrentPageIndex() - 1 < Assets.instance.assetParams.spaceships
							.get( currentSpaceship ).shipLevels.size ) {
				if ( scrollCurrentPage != levelScroll
						.getCurrentPageIndex() - 1 ) {
					// Actions.color without a duration applies at once: the old indicator drops to
					// half alpha and the new one goes to full.
					scrollKnobImages.get( scrollCurrentPage ).addAction(
							Actions.color( new Color( 1, 1, 1, 0.5F ) ) );
					scrollCurrentPage = levelScroll.getCurrentPageIndex() - 1;
					scrollKnobImages.get( scrollCurrentPage )
							.addAction( Actions.color( new Color( 1, 1, 1, 1 ) ) );
				}
			}
		} else
			scrollCurrentPage = 0;

		// Rewritten every frame so money added through BuyUi shows without any callback.
		moneyLabel.setText( String.valueOf( Prefs.instance.money ) );
		stage.act( deltaTime );
		stage.draw();

		ExtendedGame.recordEnd( record );
	}

	/**
	 * Passing true re-centres the camera, so the 800 by 480 area is stretched over the new window
	 * size.
	 */
	@Override
	public void resize ( int width, int height ) {
		stage.getViewport().update( width, height, true );
	}

	/**
	 * Creates the stage with a stretch viewport, then builds the main view. Back or Escape first
	 * closes an open ship popup; only when none is open does it step back a view.
	 */
	@Override
	public void show ( ) {
		stage   = new Stage( new StretchViewport( Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT ) ) {
			@Override
			public boolean keyDown ( int keyCode ) {
				if ( keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE )
					if ( stackBuy != null ) {
						stackBuy.remove();
						stackBuy = null;
					} else
						handleBack();
				else if ( keyCode == Input.Keys.A ) {
					Json json = new Json();
					json.setTypeName( null );
					json.setUsePrototypes( false );
					json.setIgnoreUnknownFields( true );
					json.setOutputType( JsonWriter.OutputType.json );
					Params params = new Params();
					params.spaceships = Assets.instance.assetParams.spaceships;
				}
				// Returns the base Stage result, so the key still goes on to the focused actor as
				// usual.
				return super.keyDown( keyCode );
			}
		};
		buildStage();
	}

	/**
	 * Disposes the stage and every main and custom particle actor, and clears both view flags. The
	 * null checks cover actors that a view change has already disposed and nulled. BuyUi is hidden
	 * but kept.
	 */
	@Override
	public void hide ( ) {
		stage.dispose();

		showCustom = false;
		showCustomColor = false;

		if ( particleLife != null ) {
			particleLife.dispose();
			particleLife = null;
		}
		if ( particleShield != null ) {
			particleShield.dispose();
			particleShield = null;
		}
		if ( particleTrans != null ) {
			particleTrans.dispose();
			particleTrans = null;
		}
		if ( particleDammage != null ) {
			particleDammage.dispose();
			particleDammage = null;
		}
		if ( particleFireRate != null ) {
			particleFireRate.dispose();
			particleFireRate = null;
		}
		if ( particleAngle != null ) {
			particleAngle.dispose();
			particleAngle = null;
		}
		if ( particleButtonLife != null ) {
			particleButtonLife.dispose();
			particleButtonLife = null;
		}
		if ( particleButtonShield != null ) {
			particleButtonShield.dispose();
			particleButtonShield = null;
		}
		if ( particleButtonTrans != null ) {
			particleButtonTrans.dispose();
			particleButtonTrans = null;
		}
		if ( particleButtonDammage != null ) {
			particleButtonDammage.dispose();
			particleButtonDammage = null;
		}
		if ( particleButtonFireRate != null ) {
			particleButtonFireRate.dispose();
			particleButtonFireRate = null;
		}
		if ( particleButtonAngle != null ) {
			particleButtonAngle.dispose();
			particleButtonAngle = null;
		}
		if ( particleCustomLife != null ) {
			particleCustomLife.dispose();
			particleCustomLife = null;
		}
		if ( particleCustomShield != null ) {
			particleCustomShield.dispose();
			particleCustomShield = null;
		}
		if ( particleCustomTrans != null ) {
			particleCustomTrans.dispose();
			particleCustomTrans = null;
		}
		if ( particleCustomDammage != null ) {
			particleCustomDammage.dispose();
			particleCustomDammage = null;
		}
		if ( particleCustomFireRate != null ) {
			particleCustomFireRate.dispose();
			particleCustomFireRate = null;
		}
		if ( particleCustomAngle != null ) {
			particleCustomAngle.dispose();
			particleCustomAngle = null;
		}

		// Each level actor is disposed before its array is cleared and nulled.
		if ( particlesLevelAmmo != null ) {
			for ( ParticleEffectActor level : particlesLevelAmmo )
				level.dispose();
			particlesLevelAmmo.clear();
			particlesLevelAmmo = null;
		}
		if ( particlesLevelFireRate != null ) {
			for ( ParticleEffectActor level : particlesLevelFireRate )
				level.dispose();
			particlesLevelFireRate.clear();
			particlesLevelFireRate = null;
		}
		if ( particlesLevelAngle != null ) {
			for ( ParticleEffectActor level : particlesLevelAngle )
				level.dispose();
			particlesLevelAngle.clear();
			particlesLevelAngle = null;
		}
		if ( particlesLevelFocus != null ) {
			for ( ParticleEffectActor level : particlesLevelFocus )
				level.dispose();
			particlesLevelFocus.clear();
			particlesLevelFocus = null;
		}

		if ( particlesLevelBuyAmmo != null ) {
			for ( ParticleEffectActor level : particlesLevelBuyAmmo )
				level.dispose();
			particlesLevelBuyAmmo.clear();
			particlesLevelBuyAmmo = null;
		}
		if ( particlesLevelBuyFireRate != null ) {
			for ( ParticleEffectActor level : particlesLevelBuyFireRate )
				level.dispose();
			particlesLevelBuyFireRate.clear();
			particlesLevelBuyFireRate = null;
		}
		if ( particlesLevelBuyAngle != null ) {
			for ( ParticleEffectActor level : particlesLevelBuyAngle )
				level.dispose();
			particlesLevelBuyAngle.clear();
			particlesLevelBuyAngle = null;
		}
		if ( particlesLevelBuyFocus != null ) {
			for ( ParticleEffectActor level : particlesLevelBuyFocus )
				level.dispose();
			particlesLevelBuyFocus.clear();
			particlesLevelBuyFocus = null;
		}

		buyUi.hide();
	}

	@Override
	public void pause ( ) {
	}

	/**
	 * Returns the stage, so its keyDown override and widgets are what handle input.
	 */
	@Override
	public InputProcessor getInputProcessor ( ) {
		return stage;
	}

    /**
     * Same teardown as hide, except that BuyUi is disposed rather than hidden.
     */
    @Override
    public void dispose() {
        stage.dispose();
        showCustom = false;
        showCustomColor = false;

        if (particleLife != null) {
            particleLife.dispose();
            particleLife = null;
        }
        if (particleShield != null) {
            particleShield.dispose();
            particleShield = null;
        }
        if (particleTrans != null) {
            particleTrans.dispose();
            particleTrans = null;
        }
        if (particleDammage != null) {
            particleDammage.dispose();
            particleDammage = null;
        }
        if (particleFireRate != null) {
            particleFireRate.dispose();
            particleFireRate = null;
        }
        if (particleAngle != null) {
            particleAngle.dispose();
            particleAngle = null;
        }
        if (particleButtonLife != null) {
            particleButtonLife.dispose();
            particleButtonLife = null;
        }
        if (particleButtonShield != null) {
            particleButtonShield.dispose();
            particleButtonShield = null;
        }
        if (particleButtonTrans != null) {
            particleButtonTrans.dispose();
            particleButtonTrans = null;
        }
        if (particleButtonDammage != null) {
            particleButtonDammage.dispose();
            particleButtonDammage = null;
        }
        if (particleButtonFireRate != null) {
            particleButtonFireRate.dispose();
            particleButtonFireRate = null;
        }
        if (particleButtonAngle != null) {
            particleButtonAngle.dispose();
            particleButtonAngle = null;
        }
        if (particleCustomLife != null) {
            particleCustomLife.dispose();
            particleCustomLife = null;
        }
        if (particleCustomShield != null) {
            particleCustomShield.dispose();
            particleCustomShield = null;
        }
        if (particleCustomTrans != null) {
            particleCustomTrans.dispose();
            particleCustomTrans = null;
        }
        if (particleCustomDammage != null) {
            particleCustomDammage.dispose();
            particleCustomDammage = null;
        }
        if (particleCustomFireRate != null) {
            particleCustomFireRate.dispose();
            particleCustomFireRate = null;
        }
        if (particleCustomAngle != null) {
            particleCustomAngle.dispose();
            particleCustomAngle = null;
        }

        if (particlesLevelAmmo != null) {
            for (ParticleEffectActor particle : particlesLevelAmmo) {
                particle.dispose();
            }
            particlesLevelAmmo.clear();
            particlesLevelAmmo = null;
        }
        if (particlesLevelFireRate != null) {
            for (ParticleEffectActor particle : particlesLevelFireRate) {
                particle.dispose();
            }
            particlesLevelFireRate.clear();
            particlesLevelFireRate = null;
        }
        if (particlesLevelAngle != null) {
            for (ParticleEffectActor particle : particlesLevelAngle) {
                particle.dispose();
            }
            particlesLevelAngle.clear();
            particlesLevelAngle = null;
        }
        if (particlesLevelFocus != null) {
            for (ParticleEffectActor particle : particlesLevelFocus) {
                particle.dispose();
            }
            particlesLevelFocus.clear();
            particlesLevelFocus = null;
        }
        if (particlesLevelBuyAmmo != null) {
            for (ParticleEffectActor particle : particlesLevelBuyAmmo) {
                particle.dispose();
            }
            particlesLevelBuyAmmo.clear();
            particlesLevelBuyAmmo = null;
        }
        if (particlesLevelBuyFireRate != null) {
            for (ParticleEffectActor particle : particlesLevelBuyFireRate) {
                particle.dispose();
            }
            particlesLevelBuyFireRate.clear();
            particlesLevelBuyFireRate = null;
        }
        if (particlesLevelBuyAngle != null) {
            for (ParticleEffectActor particle : particlesLevelBuyAngle) {
                particle.dispose();
            }
            particlesLevelBuyAngle.clear();
            particlesLevelBuyAngle = null;
        }
        if (particlesLevelBuyFocus != null) {
            for (ParticleEffectActor particle : particlesLevelBuyFocus) {
                particle.dispose();
            }
            particlesLevelBuyFocus.clear();
            particlesLevelBuyFocus = null;
        }

        buyUi.dispose();
    }

    @Override
    public void resume() {
    }

    /**
     * Plain frame render without recording.
     */
    @Override
    public void render(float delta) {
        render(delta, ExtendedGame.RECORD_NO);
    }

    /**
     * Rebuilds the main view for the viewed ship, dropping any open sub-view or popup with the
     * stage clear.
     */
    public void reload() {
        buildStage();
    }

    @Override
    public void hardResume() {
    }

    @Override
    public void hardPause() {
    }
}
