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

/**
 * This is the ship selection screen. It browses ships with the arrows, shows their stat bars
 * against their limits, and lets the player choose, buy or customise the viewed ship.
 */
public class HomeUi extends AbstractGameScreen {

    /**
     * This is the index of the ship being viewed. It can differ from
     * Prefs.instance.currentSpaceship, which is the ship actually chosen. It indexes
     * Assets.instance.assetParams.spaceships.
     */
    private int currentSpaceship;

    // home
    private Stage stage;
    private Stack stack;
    private Button leftButton;
    private Button rightButton;
    private Stack barStack;
    private Table barFrontLayout;
    private Image barBackLeftImage;
    private Image barBackRightImage;
    private Image barFrontLeftImage;
    private Image barFrontRightImage;
    private Table leftProgressLayout;
    private Table rightProgressLayout;
    private Table leftProgressLimitLayout;
    private Table rightProgressLimitLayout;
    private Table leftProgressParticleLayout;
    private Table rightProgressParticleLayout;
    private Table priceSpaceshipLayout;
    private Label priceSpaceshipPriceLabel;
    private Table barButtonsLayout;
    private Label moneyLabel;
    private ProgressBar progressLife;
    private ProgressBar progressShield;
    private ProgressBar progressTrans;
    private ProgressBar progressDammage;
    private ProgressBar progressFireRate;
    private ProgressBar progressAngle;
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
    /**
     * These arrays are indexed by ship level, from 0 up to shipLevels.size-1 of the viewed ship.
     */
    private Array<ParticleEffectActor> particlesLevelAmmo;
    private Array<ParticleEffectActor> particlesLevelFireRate;
    private Array<ParticleEffectActor> particlesLevelAngle;
    private Array<ParticleEffectActor> particlesLevelFocus;
    private Array<ParticleEffectActor> particlesLevelBuyAmmo;
    private Array<ParticleEffectActor> particlesLevelBuyFireRate;
    private Array<ParticleEffectActor> particlesLevelBuyAngle;
    private Array<ParticleEffectActor> particlesLevelBuyFocus;

    // custom
    private Table leftProgressCustomLayout;
    private Table leftProgressLimitCustomLayout;
    private Table rightCustomLayout;
    private Table customParticleLayout;
    private Table particlesButtonsLayout;
    private Table customColorLayout;

    // buy
    private BuyUi buyUi;

    // attributs
    private Stack stackBuy;
    /**
     * These flags record whether the custom panel and its color panel are showing. buildStage
     * clears both.
     */
    private boolean showCustom;
    private boolean showCustomColor;


    /**
     * This rebuilds the whole home view for currentSpaceship. The arrow and choose handlers call
     * it again after every change, so all fields set here refer to the latest build.
     */
    public void buildStage() {

        // The previous tree is detached before the rebuild. Its widgets and listeners are dropped
        // and the fields below are reassigned.
        if(stack!=null) stack.remove();

        // A rebuild always returns to the home view, so the custom flags reset.
        showCustom = false;
        showCustomColor = false;

        stage.clear();

        stack = new Stack();
        // The root stack spans an 800x480 area, and every layout is anchored inside it.
        stack.setSize(800, 480);

        // home

        Table returnLayout = new Table();
        returnLayout.top().left();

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

        // On the last ship the right arrow is drawn "off" and cannot be touched.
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
                // The clamp keeps the index inside 0..size-1. With 5 ships, index 4 stays 4, even
                // though the right button is already disabled there.
                currentSpaceship = MathUtils.clamp(currentSpaceship+1,0,Assets.instance.assetParams.spaceships.size-1);
                // The stage is rebuilt before the price is touched, because buildStage replaces
                // priceSpaceshipPriceLabel and priceSpaceshipLayout. Writing to them earlier would
                // change widgets that are no longer shown.
                buildStage();
                // On a ship that is not yet available, the price panel fades in after a 1.5 s
                // delay over 0.5 s, so it is fully shown 2.0 s after the tap.
                if(!Assets.instance.assetParams.spaceships.get(currentSpaceship).available) {
                    priceSpaceshipPriceLabel.setText(String.valueOf(Assets.instance.assetParams.spaceships.get(currentSpaceship).price));
                    priceSpaceshipLayout.addAction(sequence(delay(1.5f), parallel(fadeIn(0.5f))));
                }
            }
        });
        rightLayout.add(rightButton).padRight(10).padTop(150);

        Table leftLayout = new Table();
        leftLayout.top().left();

        // On the first ship the left arrow is drawn "off" and cannot be touched.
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
                // The clamp keeps the index from going below 0. With index 0, 0-1 becomes 0 again.
                currentSpaceship = MathUtils.clamp(currentSpaceship-1,0,Assets.instance.assetParams.spaceships.size-1);
                // Same rebuild-then-update order as the right arrow, because buildStage replaces
                // the price widgets.
                buildStage();
                if(!Assets.instance.assetParams.spaceships.get(currentSpaceship).available) {
                    priceSpaceshipPriceLabel.setText(String.valueOf(Assets.instance.assetParams.spaceships.get(currentSpaceship).price));
                    priceSpaceshipLayout.addAction(sequence(delay(1.5f), parallel(fadeIn(0.5f))));
                }
            }
        });
        leftLayout.add(leftButton).padLeft(10).padTop(150);

        barStack = new Stack();

        Table barBackLayout = new Table();
        barBackLayout.bottom().left();

        barBackLeftImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_left_back");
        barBackLayout.add(barBackLeftImage);

        barBackRightImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_right_back");
        barBackLayout.add(barBackRightImage);

        // barStack draws children in the order they are added: back frame, limit bars, particles,
        // value bars, front frame, price panel, buttons. Later children draw on top and are hit
        // first.
        barStack.add(barBackLayout);

        leftProgressLimitLayout = new Table();
        leftProgressLimitLayout.left().bottom();

        // PROGRESS BAR LIFE

        ProgressBar progressLimitLife;

        // The bar range is 0..length-1 with step 0.1, so its value is an index into the conf
        // array. This "limit" bar shows the highest index the ship can reach, and it is drawn
        // behind the matching value bar.
        progressLimitLife = new ProgressBar(0, Constants.SPACESHIP_LIFE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitLife.setAnimateDuration(0.5f);
        progressLimitLife.setAnimateInterpolation(Interpolation.swing);
        progressLimitLife.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndexMax);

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

        leftProgressParticleLayout = new Table();
        leftProgressParticleLayout.left().bottom();

        // PROGRESS BAR LIFE

        particleLife = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        // Each bar particle starts with zero width in a zero-width cell, so it is collapsed until
        // something widens it.
        particleLife.setWidth(0);
        particleLife.setParticleColor(ParticleEffectActor.YELLOW);
        particleLife.setTouchable(Touchable.disabled);
        particleLife.setOffset(16);

        leftProgressParticleLayout.add(particleLife).prefWidth(0).align(Align.left).padBottom(10).prefHeight(32).padLeft(20);

        leftProgressParticleLayout.row();

        // PROGRESS BAR SHIELD

        particleShield = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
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

        leftProgressLayout = new Table();
        leftProgressLayout.left().bottom();

        // PROGRESS BAR LIFE

        progressLife = new ProgressBar(0, Constants.SPACESHIP_LIFE_CONF.length-1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "life");
        progressLife.setAnimateDuration(0.5f);
        progressLife.setAnimateInterpolation(Interpolation.swing);
        // This bar shows the ship's current index on the same scale as its limit bar, so the gap
        // between them is the upgrade room left.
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

        barFrontLayout = new Table();
        barFrontLayout.bottom().left();

        barFrontLeftImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_left_front");
        barFrontLayout.add(barFrontLeftImage);
        barFrontRightImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "bar_right_front");
        barFrontLayout.add(barFrontRightImage);

        // The front frame sits above the bars in barStack. Making it untouchable lets touches pass
        // through it to the widgets underneath.
        barFrontLayout.setTouchable(Touchable.disabled);

        barStack.add(barFrontLayout);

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

        // The label is filled from the viewed ship's price at build time.
        priceSpaceshipPriceLabel = new Label(String.valueOf(Assets.instance.assetParams.spaceships.get(currentSpaceship).price), Assets.instance.homeAssets.assetHomeUi.skin, "default");
        priceSpaceshipPriceLabel.setAlignment(Align.center,Align.center);
        priceSpaceshipPriceLayout.add(priceSpaceshipPriceLabel);
        Image priceSpaceshipPriceImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money");
        priceSpaceshipPriceLayout.add(priceSpaceshipPriceImage).padLeft(2);

        priceSpaceshipStack.add(priceSpaceshipPriceLayout);

        priceSpaceshipLayout.add(priceSpaceshipStack).padBottom(350).padLeft(11);

        // The price panel starts fully transparent and only appears through a fadeIn action.
        priceSpaceshipLayout.setColor(1,1,1,0);

        barStack.add(priceSpaceshipLayout);

        if(!Assets.instance.assetParams.spaceships.get(Prefs.instance.currentSpaceship).available)
            priceSpaceshipLayout.addAction(sequence(delay(1.5f), parallel(fadeIn(0.5f))));

        // button choose and/or buy and/or custom

        barButtonsLayout = new Table();
        barButtonsLayout.center().bottom();

        Button barButtonChoose;
        // The choose button has four states. The chosen ship gets choose_off (disabled). An
        // available ship gets choose_on. An affordable ship gets buy_on. Anything else gets
        // buy_off (disabled).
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

        barButtonChoose.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Choosing an available ship saves it in Prefs, then rebuilds so the button turns
                // into choose_off. A ship that is not available opens the buy view instead.
                if(Assets.instance.assetParams.spaceships.get(currentSpaceship).available) {
                    Prefs.instance.currentSpaceship = currentSpaceship;
                    Prefs.instance.save();
                    buildStage();
                } else
                    buildStageBuy();
            }
        });

        barButtonsLayout.add(barButtonChoose).padBottom(5).row();

        Button barButtonCustom;
        // Custom is enabled only for the chosen ship or an available one. Ships that are not
        // available get custom_off whether or not they are affordable.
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

        barButtonCustom.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                // Any open buy overlay is removed first, so it does not stay above the custom
                // view.
                if(stackBuy!=null) {
                    stackBuy.remove();
                    stackBuy = null;
                }

                // The home bar particles stop emitting while their layouts fade out.
                particleLife.stopEmission();
                particleShield.stopEmission();
                particleTrans.stopEmission();
                particleDammage.stopEmission();
                particleFireRate.stopEmission();
                particleAngle.stopEmission();

                // The frame starts growing after 0.5 s and takes another 0.5 s, so it reaches
                // 400x408 at 1.0 s. By then the home bars (fadeOut 0.5 s) are already hidden.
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
                // fadeOut only changes alpha, so the arrows and the choose/custom buttons are made
                // untouchable at once. Otherwise they would still take taps while fading and after
                // they turn invisible.
                leftButton.setTouchable(Touchable.disabled);
                leftButton.addAction(fadeOut(0.5f));
                rightButton.setTouchable(Touchable.disabled);
                rightButton.addAction(fadeOut(0.5f));
                barButtonsLayout.setTouchable(Touchable.disabled);

                // This must run before the actions below, because it creates the custom layouts
                // and particle actors they refer to.
                buildStageCustom();

                // The custom layouts wait 1 s, so they fade in only once the frame has finished
                // growing. They are fully visible at 1.5 s.
                rightCustomLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                leftProgressCustomLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                leftProgressLimitCustomLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                customColorLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                customParticleLayout.addAction(sequence(delay(1),fadeIn(0.5f)));
                // The custom particles are started from a run action placed after the fade-in, so
                // they begin emitting at about 1.5 s, only once their layout is opaque.
                particlesButtonsLayout.addAction(sequence(delay(1), fadeIn(0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        particleCustomLife.start();
                        particleCustomShield.start();
                        particleCustomTrans.start();
                        particleCustomDammage.start();
                        particleCustomFireRate.start();
                        particleCustomAngle.start();
                        // The loop is bounded by the viewed ship's shipLevels.size. Each of the
                        // eight level particle arrays must hold at least that many entries, or
                        // get(i) throws an index exception.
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

        // The title shows a 1-based number: index 0 is shown as "(#1)".
        Label titleLabel = new Label(Assets.instance.assetParams.spaceships.get(currentSpaceship).name + " (#" + String.valueOf(currentSpaceship + 1) + ")", Assets.instance.homeAssets.assetHomeUi.skin, "default");
        titleLabel.setAlignment(Align.center,Align.center);
        titleLayout.add(titleLabel).padTop(5);

        stack.add(titleLayout);

        // money

        Table moneyLayout = new Table();
        moneyLayout.top().right().pad(5);

        // The money amount is read once here, so a change to Prefs money shows only after the next
        // rebuild.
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
                // The buy overlay is built on the stage, outside the root stack.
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

}
