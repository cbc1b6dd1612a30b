package com.evriren.spevo.home.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.main.MainScreen;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.BuyUi;
import com.evriren.spevo.utils.PagedScrollPane;
import com.evriren.spevo.utils.ParticleEffectActor;

public class HomeUi extends AbstractGameScreen {

    public final static Array<Integer> CUSTOM_COLOR_INDEXES = Array.with(0, 2, 3, 4, 7, 8, 9, 11, 12, 16, 17, 18, 21, 23, 25, 27);


    private BuyUi buyUi;

    private Stage stage;

    private int currentSpaceship;


    private Stack stack;
    private Stack stackBuy;
    private Stack stackCustom;

    private Table leftProgressLayout;
    private Table leftProgressLimitLayout;
    private Table rightProgressLayout;
    private Table rightProgressLimitLayout;
    private Table leftProgressParticleLayout;
    private Table rightProgressParticleLayout;
    private Table barButtonsLayout;
    private Table barFrontLayout;
    private Table priceSpaceshipLayout;

    private Stack barStack;

    private Label moneyLabel;
    private Label priceSpaceshipPriceLabel;

    private Image barFrontLeftImage;
    private Image barFrontRightImage;
    private Image barBackLeftImage;
    private Image barBackRightImage;

    private ProgressBar progressLife;
    private ProgressBar progressShield;
    private ProgressBar progressTrans;
    private ProgressBar progressDammage;
    private ProgressBar progressFireRate;
    private ProgressBar progressAngle;

    private ProgressBar progressCustomLife;
    private ProgressBar progressCustomShield;
    private ProgressBar progressCustomTrans;
    private ProgressBar progressCustomDammage;
    private ProgressBar progressCustomFireRate;
    private ProgressBar progressCustomAngle;

    private Array<ProgressBar> progressLevelAmmo;
    private Array<ProgressBar> progressLevelFireRate;
    private Array<ProgressBar> progressLevelAngle;
    private Array<ProgressBar> progressLevelFocus;

    private Button leftButton;
    private Button rightButton;

    private Label buyCustomLifeFrontLabel;
    private Label buyCustomShieldFrontLabel;
    private Label buyCustomTransFrontLabel;
    private Label buyCustomDammageFrontLabel;
    private Label buyCustomFireRateFrontLabel;
    private Label buyCustomAngleFrontLabel;

    private Image buyCustomLifeFrontImage;
    private Image buyCustomShieldFrontImage;
    private Image buyCustomTransFrontImage;
    private Image buyCustomDammageFrontImage;
    private Image buyCustomFireRateFrontImage;
    private Image buyCustomAngleFrontImage;

    private Button buyCustomLifeBackButton;
    private Button buyCustomShieldBackButton;
    private Button buyCustomTransBackButton;
    private Button buyCustomDammageBackButton;
    private Button buyCustomFireRateBackButton;
    private Button buyCustomAngleBackButton;

    private Table leftProgressCustomLayout;
    private Table leftProgressLimitCustomLayout;
    private Table rightCustomLayout;

    private Table customParticleLayout;
    private Table customColorLayout;
    private Table customColorPriceFrontLayout;

    private Label customColorPriceFrontLabel;
    private Label customColorCurrentLabel;

    private Image customColorPriceFrontImage;

    private Button customColorPriceBackButton;

    private Table particlesButtonsLayout;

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

    private Array<Image> colorImagesOld;
    private Array<Image> colorImagesOk;
    private Button customColorToLeftButton;
    private Button customColorToRightButton;

    private boolean showCustom;
    private boolean showCustomColor;
    private PagedScrollPane levelScroll;

    private ParticleEffectActor particleLife;
    private ParticleEffectActor particleShield;
    private ParticleEffectActor particleTrans;
    private ParticleEffectActor particleDammage;
    private ParticleEffectActor particleFireRate;
    private ParticleEffectActor particleAngle;

    private ParticleEffectActor particleButtonLife;
    private ParticleEffectActor particleButtonShield;
    private ParticleEffectActor particleButtonTrans;
    private ParticleEffectActor particleButtonDammage;
    private ParticleEffectActor particleButtonFireRate;
    private ParticleEffectActor particleButtonAngle;

    private ParticleEffectActor particleCustomLife;
    private ParticleEffectActor particleCustomShield;
    private ParticleEffectActor particleCustomTrans;
    private ParticleEffectActor particleCustomDammage;
    private ParticleEffectActor particleCustomFireRate;
    private ParticleEffectActor particleCustomAngle;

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

    private int scrollCurrentPage;
    private Table customColorLeftLayout;
    private Table customColorRightLayout;
    private int customColorPrice;

    private int customColorItemIndexCurrent; // index into customColorItemsValid

    private Array<Params.AssetTransformerElement> customColorTransformers;
    private Array<Integer> customColorItemsValid;

    private ParticleEffectActor customColorPriceParticle;

    private ParticleEffectActor colorParticle0;
    private ParticleEffectActor colorParticle1;
    private ParticleEffectActor colorParticle2;
    private ParticleEffectActor colorParticle3;
    private ParticleEffectActor colorParticle4;
    private ParticleEffectActor colorParticle5;
    private ParticleEffectActor colorParticle6;
    private ParticleEffectActor colorParticle7;

    private Array<Image> scrollKnobImages;

    /**
     * Returns -1 outside the custom color view or before the color items exist. Otherwise it
     * returns the value stored in customColorItemsValid at the current position, not the position
     * itself. The position must be below that array's size, or get throws.
     */
    public int getSelectedTransformer() {
        return (customColorItemsValid == null || !showCustomColor) ? -1 : customColorItemsValid.get(customColorItemIndexCurrent);
    }

    /**
     * This is the page the level scroll pane last settled on. It is not reset when leaving the
     * custom view, so it keeps its last value.
     */
    public int getSelectedSpaceshipLevel() {
        return scrollCurrentPage;
    }

    public int getSelectedSpaceship() {
        return currentSpaceship;
    }

    public boolean isCustomView() {
        return showCustom;
    }

    public boolean isCustomColorView() {
        return showCustomColor;
    }

    public Array<Params.AssetTransformerElement> getTransformersConfig() {
        return customColorTransformers;
    }

    /**
     * Only plain state is set here. Every layout, bar and particle actor stays null until the
     * stage is built, so handleBack must only run after the matching view exists.
     */
    public HomeUi(ExtendedGame game) {
        super(game);
        this.buyUi = new BuyUi(game);
        // Read once at construction; a later change in Prefs does not update this field by itself.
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
        // The innermost view is checked first. Back from the color view rebuilds the custom view,
        // so showCustomColor must be tested before showCustom.
        if (showCustomColor) {
            // Timeline of this branch: the color layouts fade out from 0 to 0.5 s, and the bars
            // grow to 400x408 from 0.5 to 1.0 s. The rebuilt custom layouts then fade in from 1.0
            // to 1.5 s, and their particles start at 1.5 s. Changing one duration means shifting
            // the delays of every later step.
            barBackLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));
            barBackRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));
            barFrontLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));
            barFrontRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 408, 0.5F)));

            // Recreates the custom layouts and their particle actors. The fade-ins and particle
            // starts below use the fields this call sets, so it must run before them.
            buildStageCustom();

            rightCustomLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressCustomLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressLimitCustomLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            customColorLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            customParticleLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            // The custom and level particles start only after this last fade-in ends, at 1.5 s,
            // when the panels are fully shown.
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

                            // Each of the eight level particle arrays must hold at least one entry
                            // per level of the current ship. The level count is read when this
                            // runnable runs, 1.5 s after the back press, so currentSpaceship must
                            // not change in between.
                            int i;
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

            // Cleared at once rather than when the fade ends. From here on getSelectedTransformer
            // returns -1, and the next back press takes the showCustom branch.
            showCustomColor = false;


            // stopEmission lets the live particles die out during the fade. The actors themselves
            // are disposed only after the fade ends, in the runnable below.
            colorParticle0.stopEmission();
            colorParticle1.stopEmission();
            colorParticle2.stopEmission();
            colorParticle3.stopEmission();
            colorParticle4.stopEmission();
            colorParticle5.stopEmission();
            colorParticle6.stopEmission();
            colorParticle7.stopEmission();

            customColorPriceParticle.stopEmission();


            // Both color layouts stop taking touches at once, so nothing in them can be pressed
            // while they fade out.
            customColorLeftLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F)));
            customColorLeftLayout.setTouchable(Touchable.disabled);
            customColorRightLayout.addAction(Actions.sequence(Actions.fadeOut(0.5F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            // Runs once the 0.5 s fade-out has ended and the actors are no longer
                            // visible. The fields are nulled so nothing later starts or stops a
                            // disposed actor. Only then are the layouts taken off the stage.
                            colorParticle0.dispose();
                            colorParticle1.dispose();
                            colorParticle2.dispose();
                            colorParticle3.dispose();
                            colorParticle4.dispose();
                            colorParticle5.dispose();
                            colorParticle6.dispose();
                            colorParticle7.dispose();

                            customColorPriceParticle.dispose();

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
            // Bars shrink back to the main view size of 400x240 on the same timeline: fade out 0
            // to 0.5 s, resize 0.5 to 1.0 s, fade in 1.0 to 1.5 s.
            barBackLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));
            barBackRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));
            barFrontLeftImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));
            barFrontRightImage.addAction(Actions.sequence(Actions.delay(0.5F), Actions.sizeTo(400, 240, 0.5F)));

            // The main view actors take touches again at once, even though they only start
            // becoming visible at 1.0 s.
            barStack.setTouchable(Touchable.enabled);
            barButtonsLayout.setTouchable(Touchable.enabled);
            leftProgressParticleLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightProgressParticleLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            leftProgressLimitLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightProgressLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightProgressLimitLayout.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            // The main stat particles restart only after this last fade-in ends, at 1.5 s.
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

            leftButton.setTouchable(Touchable.enabled);
            leftButton.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));
            rightButton.setTouchable(Touchable.enabled);
            rightButton.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(0.5F)));

            // Only the reference to the scroll pane is dropped; scrollCurrentPage keeps its last
            // value.
            levelScroll = null;
            showCustom = false;

            particleCustomLife.stopEmission();
            particleCustomShield.stopEmission();
            particleCustomTrans.stopEmission();
            particleCustomDammage.stopEmission();
            particleCustomFireRate.stopEmission();
            particleCustomAngle.stopEmission();

            int i;
            // The same size rule as the start loop applies: one entry per level of
            // currentSpaceship in each of the eight level arrays.
            for (i = 0; i < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.size; i++) {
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


            // Each custom layout stops taking touches before its 0.5 s fade-out starts, so a
            // fading panel cannot be pressed.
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
            // Disposal waits for the fade on this layout. All six custom layouts fade over the
            // same 0.5 s, so none of them is visible when this runs.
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

                            // currentSpaceship is read here, 0.5 s after the back press, not when
                            // the runnable was created. It must still be the ship the level arrays
                            // were built for, or get fails or entries are left undisposed.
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
                    })));
        } else {
            // When neither custom view is open, back leaves this screen for a new MainScreen.
            game.setScreen(new MainScreen(game), 0, 1F);
        }
    }

}
