package com.evriren.spevo.home.ui;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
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
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.PagedScrollPane;
import com.evriren.spevo.utils.ParticleEffectActor;

/**
 * Home screen UI. buildStageCustom() builds the spaceship customization view inside barStack:
 * upgrade rows on the left, a pager of per-level upgrades on the right, and a button that switches
 * to the color view. Prices are literal ints. Each one is repeated in the enable test, the
 * deduction, the re-check after a buy, the price label and the particle color, so a price change
 * has to touch all five.
 */
public class HomeUi extends AbstractGameScreen {
    private Stack barStack;
    private Image barBackLeftImage;
    private Image barBackRightImage;
    private Image barFrontLeftImage;
    private Image barFrontRightImage;
    private Table barFrontLayout;

    private ParticleEffectActor particleButtonLife;
    private ParticleEffectActor particleButtonShield;
    private ParticleEffectActor particleButtonTrans;
    private ParticleEffectActor particleButtonDammage;
    private ParticleEffectActor particleButtonFireRate;
    private ParticleEffectActor particleButtonAngle;

    private Table particlesButtonsLayout;

    private ParticleEffectActor particleCustomLife;
    private ParticleEffectActor particleCustomShield;
    private ParticleEffectActor particleCustomTrans;
    private ParticleEffectActor particleCustomDammage;
    private ParticleEffectActor particleCustomFireRate;
    private ParticleEffectActor particleCustomAngle;

    private Table customParticleLayout;

    private Table leftProgressLimitCustomLayout;
    private Table leftProgressCustomLayout;

    private Stack stackCustom;
    private Button buyCustomAngleBackButton;
    private Image buyCustomAngleFrontImage;
    private Label buyCustomAngleFrontLabel;
    private ProgressBar progressCustomAngle;
    private ProgressBar progressCustomFireRate;
    private Label buyCustomFireRateFrontLabel;
    private Image buyCustomFireRateFrontImage;
    private Button buyCustomFireRateBackButton;
    private ProgressBar progressCustomDammage;
    private Label buyCustomDammageFrontLabel;
    private Image buyCustomDammageFrontImage;
    private Button buyCustomDammageBackButton;
    private ProgressBar progressCustomTrans;
    private Label buyCustomTransFrontLabel;
    private Image buyCustomTransFrontImage;
    private Button buyCustomTransBackButton;
    private ProgressBar progressCustomLife;
    private Label buyCustomLifeFrontLabel;
    private Image buyCustomLifeFrontImage;
    private Button buyCustomLifeBackButton;
    private Button buyCustomShieldBackButton;
    private Label buyCustomShieldFrontLabel;
    private Image buyCustomShieldFrontImage;
    private ProgressBar progressCustomShield;

    /**
     * Each particlesLevel* array gets exactly one entry per shipLevels element, in level order,
     * during buildStageCustom(). The color-button handler walks them with shipLevels.size, so the
     * sizes have to match until they are disposed.
     */
    private Array<ParticleEffectActor> particlesLevelAmmo;
    private Array<ParticleEffectActor> particlesLevelFireRate;
    private Array<ParticleEffectActor> particlesLevelAngle;
    private Array<ParticleEffectActor> particlesLevelFocus;
    private Array<ParticleEffectActor> particlesLevelBuyAmmo;
    private Array<ParticleEffectActor> particlesLevelBuyFireRate;
    private Array<ParticleEffectActor> particlesLevelBuyAngle;
    private Array<ParticleEffectActor> particlesLevelBuyFocus;
    
    private Table customColorLeftLayout;
    private Table customColorRightLayout;
    private ParticleEffectActor customColorPriceParticle;
    private ParticleEffectActor colorParticle0;
    private ParticleEffectActor colorParticle1;
    private ParticleEffectActor colorParticle2;
    private ParticleEffectActor colorParticle3;
    private ParticleEffectActor colorParticle4;
    private ParticleEffectActor colorParticle5;
    private ParticleEffectActor colorParticle6;
    private ParticleEffectActor colorParticle7;

    private Table customColorLayout;
    private Label moneyLabel;
    /**
     * Parallel per-level arrays: index k of each page* and progressLevel* array belongs to level
     * k. The level buy handlers index all of them with scrollCurrentPage.
     */
    private Array<Button> pageAmmoBackButtons;
    private Array<Image> pageAmmoFrontImages;
    private Array<Label> pageAmmoFrontLabels;
    private Array<Button> pageAngleBackButtons;
    private Array<Image> pageAngleFrontImages;
    private Array<Label> pageAngleFrontLabels;
    private Array<Button> pageFireRateBackButtons;
    private Array<Image> pageFireRateFrontImages;
    private Array<Label> pageFireRateFrontLabels;
    private Array<Button> pageFocusBackButtons;
    private Array<Image> pageFocusFrontImages;
    private Array<Label> pageFocusFrontLabels;
    private Array<ProgressBar> progressLevelAmmo;
    private Array<ProgressBar> progressLevelAngle;
    private Array<ProgressBar> progressLevelFireRate;
    private Array<ProgressBar> progressLevelFocus;
    private Table rightCustomLayout;
    private Array<Image> scrollKnobImages;
    /**
     * Index into Assets.instance.assetParams.spaceships. It must stay fixed between building the
     * custom view and disposing its particles, because both loops read shipLevels.size from this
     * spaceship.
     */
    private int currentSpaceship;
    private boolean showCustom;
    private PagedScrollPane levelScroll;
    /**
     * Used as a shipLevels index by every level-page buy handler. It is reset to 0 on each build,
     * matching the first scroll knob, which is the one drawn at full alpha.
     */
    private int scrollCurrentPage;

    /**
     * Builds the customization view and inserts it into barStack. It can be called again: the
     * previous stackCustom is detached first. Every layout here starts at alpha 0 and stays
     * invisible until an action raises its alpha. Requires the current spaceship to have at least
     * one ship level (see the scroll knobs at the end).
     */
    private void buildStageCustom() {

        // Set back to false by the color-button handler when it leaves this view.
        showCustom = true;

        // Detach the stack from an earlier build so a rebuild does not leave two copies of the
        // rows on screen.
        if (this.stackCustom != null) {
            this.stackCustom.remove();
        }

        this.stackCustom = new Stack();

        // Holds one row per stat: a progress bar plus its buy button. It is stacked over
        // leftProgressLimitCustomLayout, and both use the same padding and bar width so each bar
        // lies exactly over its limit bar.
        this.leftProgressCustomLayout = new Table();
        this.leftProgressCustomLayout.left().bottom();

        this.leftProgressLimitCustomLayout = new Table();
        this.leftProgressLimitCustomLayout.left().bottom();

        Table buyCustomLifeLine = new Table();
        Stack buyCustomLifeStack = new Stack();

        Table buyCustomLifeBackLayout = new Table();

        // A stat can still be bought only while its index is strictly below its per-ship max. At
        // index == max the row shows "-" and has no coin icon.
        boolean buyCustomLifeActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndexMax;

        // Green and touchable only when the balance covers the price (>= means an exact balance of
        // 2000 is enough) and the stat is not maxed. Otherwise the button is gray and untouchable;
        // the listener is still attached, but it can't fire while untouchable. The same test picks
        // the particle color below.
        if (Prefs.instance.money >= 2000 && buyCustomLifeActive) {
            this.buyCustomLifeBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomLifeBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomLifeBackButton.setTouchable(Touchable.disabled);
        }

        // The handler does not re-check money or the max. It relies on the button having been
        // touchable only when both held, and after each buy it re-evaluates so it can disable
        // itself. Example: with 4500, one buy leaves 2500 and the button stays green; a second buy
        // leaves 500 < 2000, so it turns gray.
        this.buyCustomLifeBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.money -= 2000;
                Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndex++;
                // The params flush comes before Prefs.save() so that the save call runs after the
                // raised index has been handed to Prefs, together with the new balance.
                Params.flushToPrefs(Assets.instance.assetParams);
                Prefs.instance.save();

                // progressCustomLife is read when the handler fires, not when it is attached. That
                // is why the bar can be assigned further down in this method. The bar animates to
                // the new index over 0.5 s.
                progressCustomLife.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).lifeMaxIndexMax;

                if (Prefs.instance.money < 2000 || !unclockable) {
                    // Works on a copy of the current style. Editing the one from getStyle() in
                    // place would change the skin's shared "green_small" style and gray out every
                    // other button that uses it.
                    Button.ButtonStyle buyCustomLifeBackButtonStyle = new Button.ButtonStyle(buyCustomLifeBackButton.getStyle());
                    buyCustomLifeBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomLifeBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomLifeBackButton.setStyle(buyCustomLifeBackButtonStyle);
                    buyCustomLifeBackButton.setTouchable(Touchable.disabled);

                    particleCustomLife.setParticleColor(ParticleEffectActor.GRAY);
                }

                // Once maxed, the price becomes "-" and the coin icon is removed. The money test
                // above has already grayed and disabled the button because !unclockable is part of
                // it.
                if (!unclockable) {
                    buyCustomLifeFrontLabel.setText("-");
                    buyCustomLifeFrontImage.remove();
                }

                // Runs on every purchase, so the balance label always shows the amount just saved.
                moneyLabel.setText(String.valueOf(Prefs.instance.money));
            }
        });

        Cell<Button> buyCustomLifeBackCell = buyCustomLifeBackLayout.add(buyCustomLifeBackButton);
        buyCustomLifeStack.add(buyCustomLifeBackLayout);

        Table buyCustomLifeFrontLayout = new Table();
        // The label shows the price only while the stat is below its max. This mirrors the
        // handler, which switches it to "-" on reaching max.
        if (buyCustomLifeActive) {
            this.buyCustomLifeFrontLabel = new Label(String.valueOf(2000), Assets.instance.homeAssets.assetHomeUi.skin, "small");
        } else {
            this.buyCustomLifeFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "small");
        }
        this.buyCustomLifeFrontLabel.setTouchable(Touchable.disabled);
        this.buyCustomLifeFrontLabel.setAlignment(Align.center);
        buyCustomLifeFrontLayout.add(this.buyCustomLifeFrontLabel).padLeft(2f);
        // The coin image is added to its cell in every case and then removed again when maxed, so
        // the front layout keeps the same cell structure either way.
        this.buyCustomLifeFrontImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "money_small");
        this.buyCustomLifeFrontImage.setSize(16f, 16f);
        this.buyCustomLifeFrontImage.setTouchable(Touchable.disabled);
        buyCustomLifeFrontLayout.add(this.buyCustomLifeFrontImage);
        if (!buyCustomLifeActive) {
            this.buyCustomLifeFrontImage.remove();
        }
        buyCustomLifeStack.add(buyCustomLifeFrontLayout);

        this.buyCustomLifeFrontLabel.validate();
        // Every buy button cell is 100 x 30. The front label and the 16 x 16 coin sit centered
        // over it in the same Stack.
        buyCustomLifeBackCell.size(100f, 30f);

        // The bar spans index 0 to SPACESHIP_LIFE_CONF.length - 1. With a 6-entry table it runs
        // 0..5 and lifeMaxIndex 3 fills it to 3/5. The 0.1 step leaves whole-number indices
        // unchanged.
        this.progressCustomLife = new ProgressBar(0f, Constants.SPACESHIP_LIFE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "life");
        this.progressCustomLife.setAnimateDuration(0.5f);
        this.progressCustomLife.setAnimateInterpolation(Interpolation.swing);
        this.progressCustomLife.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndex);
        buyCustomLifeLine.add(this.progressCustomLife).padLeft(10f).width(245f).padBottom(6f);

        buyCustomLifeLine.add(buyCustomLifeStack).padLeft(5f).padBottom(6f);

        this.leftProgressCustomLayout.add(buyCustomLifeLine).row();

        // Limit bar for the same stat, showing lifeMaxIndexMax on an identical 0..length-1 range
        // and width. It lives in the layout stacked underneath, so the bought part draws over the
        // reachable part.
        ProgressBar progressLimitCustomLife = new ProgressBar(0f, Constants.SPACESHIP_LIFE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
        progressLimitCustomLife.setAnimateDuration(0.5f);
        progressLimitCustomLife.setAnimateInterpolation(Interpolation.swing);
        progressLimitCustomLife.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndexMax);
        this.leftProgressLimitCustomLayout.add(progressLimitCustomLife).padLeft(10f).width(245f).padBottom(6f).row();

        Table buyCustomShieldLine = new Table();
        Stack buyCustomShieldStack = new Stack();

        Table buyCustomShieldBackLayout = new Table();

        // Shield row: same rules as life, price 2000.
        boolean buyCustomShieldActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shieldMaxIndexMax;

        if (Prefs.instance.money >= 2000 && buyCustomShieldActive) {
            this.buyCustomShieldBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomShieldBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomShieldBackButton.setTouchable(Touchable.disabled);
        }

        this.buyCustomShieldBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.money -= 2000;
                Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndex++;
                Params.flushToPrefs(Assets.instance.assetParams);
                Prefs.instance.save();

                progressCustomShield.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).shieldMaxIndexMax;

                if (Prefs.instance.money < 2000 || !unclockable) {
                    Button.ButtonStyle buyCustomShieldBackButtonStyle = new Button.ButtonStyle(buyCustomShieldBackButton.getStyle());
                    buyCustomShieldBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomShieldBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomShieldBackButton.setStyle(buyCustomShieldBackButtonStyle);
                    buyCustomShieldBackButton.invalidate();
                    buyCustomShieldBackButton.setTouchable(Touchable.disabled);

                    particleCustomShield.setParticleColor(ParticleEffectActor.GRAY);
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

        // Range 0..SPACESHIP_SHIELD_CONF.length - 1, with the same width as its limit bar so the
        // two overlap exactly.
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

        // Trans row: same rules, price 500.
        boolean buyCustomTransActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).transMaxIndexMax;

        if (Prefs.instance.money >= 500 && buyCustomTransActive) {
            this.buyCustomTransBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomTransBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomTransBackButton.setTouchable(Touchable.disabled);
        }

        this.buyCustomTransBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.money -= 500;
                Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndex++;
                Params.flushToPrefs(Assets.instance.assetParams);
                Prefs.instance.save();

                progressCustomTrans.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).transMaxIndexMax;

                if (Prefs.instance.money < 500 || !unclockable) {
                    Button.ButtonStyle buyCustomTransBackButtonStyle = new Button.ButtonStyle(buyCustomTransBackButton.getStyle());
                    buyCustomTransBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomTransBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomTransBackButton.setStyle(buyCustomTransBackButtonStyle);
                    buyCustomTransBackButton.invalidate();
                    buyCustomTransBackButton.setTouchable(Touchable.disabled);

                    particleCustomTrans.setParticleColor(ParticleEffectActor.GRAY);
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

        // Range 0..SPACESHIP_TRANS_CONF.length - 1, matching its limit bar below.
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

        // Dammage row: same rules, price 1000. It compares dammageIndex with dammageIndexMax
        // rather than a *MaxIndex pair.
        boolean buyCustomDammageActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).dammageIndexMax;

        if (Prefs.instance.money >= 1000 && buyCustomDammageActive) {
            this.buyCustomDammageBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomDammageBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomDammageBackButton.setTouchable(Touchable.disabled);
        }

        this.buyCustomDammageBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.money -= 1000;
                Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndex++;
                Params.flushToPrefs(Assets.instance.assetParams);
                Prefs.instance.save();

                progressCustomDammage.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndex);

                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).dammageIndexMax;

                if (Prefs.instance.money < 1000 || !unclockable) {
                    Button.ButtonStyle buyCustomDammageBackButtonStyle = new Button.ButtonStyle(buyCustomDammageBackButton.getStyle());
                    buyCustomDammageBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomDammageBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomDammageBackButton.setStyle(buyCustomDammageBackButtonStyle);
                    buyCustomDammageBackButton.invalidate();
                    buyCustomDammageBackButton.setTouchable(Touchable.disabled);

                    particleCustomDammage.setParticleColor(ParticleEffectActor.GRAY);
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

        // Range 0..SPACESHIP_DAMMAGE_CONF.length - 1, matching its limit bar below.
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

        // Fire rate row: same rules, price 1000.
        boolean buyCustomFireRateActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireRateIndexMax;

        if (Prefs.instance.money >= 1000 && buyCustomFireRateActive) {
            this.buyCustomFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomFireRateBackButton.setTouchable(Touchable.disabled);
        }

        this.buyCustomFireRateBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.money -= 1000;
                Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndex++;
                Params.flushToPrefs(Assets.instance.assetParams);
                Prefs.instance.save();

                progressCustomFireRate.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndex);

                // Same post-purchase re-evaluation as the other rows, for fireRateIndex against
                // fireRateIndexMax.
                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).fireRateIndexMax;

                if (Prefs.instance.money < 1000 || !unclockable) {
                    Button.ButtonStyle buyCustomFireRateBackButtonStyle = new Button.ButtonStyle(buyCustomFireRateBackButton.getStyle());
                    buyCustomFireRateBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomFireRateBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomFireRateBackButton.setStyle(buyCustomFireRateBackButtonStyle);
                    buyCustomFireRateBackButton.invalidate();
                    buyCustomFireRateBackButton.setTouchable(Touchable.disabled);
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

        // Range 0..SPACESHIP_FIRERATE_CONF.length - 1, matching its limit bar below.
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

        // Angle row: same rules, price 5000.
        boolean buyCustomAngleActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).fireAngleIndexMax;

        if (Prefs.instance.money >= 5000 && buyCustomAngleActive) {
            this.buyCustomAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
        } else {
            this.buyCustomAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
            this.buyCustomAngleBackButton.setTouchable(Touchable.disabled);
        }

        this.buyCustomAngleBackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                Prefs.instance.money -= 5000;
                Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndex++;
                Params.flushToPrefs(Assets.instance.assetParams);
                Prefs.instance.save();

                progressCustomAngle.setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndex);

                // Same post-purchase re-evaluation, for fireAngleIndex against fireAngleIndexMax.
                boolean unclockable = Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).fireAngleIndexMax;

                if (Prefs.instance.money < 5000 || !unclockable) {
                    Button.ButtonStyle buyCustomAngleBackButtonStyle = new Button.ButtonStyle(buyCustomAngleBackButton.getStyle());
                    buyCustomAngleBackButtonStyle.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomAngleBackButtonStyle.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
                    buyCustomAngleBackButton.setStyle(buyCustomAngleBackButtonStyle);
                    buyCustomAngleBackButton.invalidate();
                    buyCustomAngleBackButton.setTouchable(Touchable.disabled);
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

        // Range 0..SPACESHIP_FIREANGLE_CONF.length - 1, matching its limit bar below.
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

        // The limit layout is added to stackCustom first, so it is drawn under the progress
        // layout. Both get the same 40 bottom padding so their rows stay aligned.
        this.leftProgressLimitCustomLayout.padBottom(40.0f);
        this.leftProgressLimitCustomLayout.setColor(1f, 1f, 1f, 0f);
        this.stackCustom.add(this.leftProgressLimitCustomLayout);

        this.leftProgressCustomLayout.padBottom(40.0f);
        // Starts at alpha 0, like every layout built here.
        this.leftProgressCustomLayout.setColor(1f, 1f, 1f, 0f);
        this.stackCustom.add(this.leftProgressCustomLayout);

        Table customLayout = new Table();
        customLayout.bottom().left();
        customLayout.add(stackCustom);

        // Inserted just before barFrontLayout, so the custom rows draw above the back bar images
        // and below barFrontLayout.
        barStack.addActorBefore(barFrontLayout, customLayout);

        customColorLayout = new Table();
        customColorLayout.center().bottom();

        Button customColorButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color");
        // Switches to the color view. Timeline from the click: at 0 s the custom layouts stop
        // taking touches and fade out over 0.5 s. From 0.5 s to 1.0 s the bar images resize. From
        // 1.0 s to 1.5 s the color layouts fade in. At 1.5 s the color particles start and the
        // custom particles are disposed.
        customColorButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

                // build Spaceship Color

                buildStageCustomColor();

	            // The 0.5 s delay waits for the 0.5 s fade-out started below, so the resize runs
	            // from 0.5 s to 1.0 s.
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
	            
	            // The 1.0 s delay starts the fade-in only after the bar resize has ended.
	            customColorLeftLayout.addAction(
        			Actions.sequence(
        					Actions.delay(1.0f),
        					Actions.fadeIn(0.5f)
	        		)
	            );
	            // The color particles start only after the right layout is fully visible, at 1.5
	            // s.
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
	
	            // From here on levelScroll is null even though the pager stays attached until
	            // rightCustomLayout is removed at 1.5 s. Code reading levelScroll after leaving
	            // this view must allow for null.
	            levelScroll = null;

			    showCustom = false;
			
			    // Emission stops at once, but dispose waits until 1.5 s, so the effects are
			    // neither shown nor freed while their layouts are still fading.
			    particleCustomLife.stopEmission();
			    particleCustomShield.stopEmission();
			    particleCustomTrans.stopEmission();
			    particleCustomDammage.stopEmission();
			    particleCustomFireRate.stopEmission();
			    particleCustomAngle.stopEmission();
			
			    // Relies on each particlesLevel* array holding shipLevels.size entries for the
			    // same currentSpaceship used when they were built. A different size would skip
			    // entries or index past the end.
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
			                    
			    // Touch is disabled before the fade so no buy handler can run during the 1.5 s in
			    // which the particle fields it uses are disposed and set to null.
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
                // This sequence owns the teardown. 0.5 s of fade plus 1.0 s of delay places the
                // Runnable at 1.5 s, the moment the color view finishes its fade-in.
                particlesButtonsLayout.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.5f),
							    Actions.delay(1.0f),
							    Actions.run(new Runnable() {
							        @Override
							        public void run() {
							            // After this block the particleCustom*, particleButton*
							            // and particlesLevel* fields are null until
							            // buildStageCustom() runs again.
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
			
							            // Uses the same shipLevels.size bound as the stopEmission
							            // loop. currentSpaceship must not change before this runs
							            // 1.5 s after the click.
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
							                            
							            // Detaches every layout this method added to barStack. The
							            // next buildStageCustom() creates new ones.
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

        // The color button is the only touchable content of customColorLayout. The layout itself
        // starts at alpha 0.
        customColorLayout.add(customColorButton).padBottom(5f).row();
        
        customColorLayout.padBottom(5f);
        customColorLayout.setColor(1f, 1f, 1f, 0f);

        // Inserted before barFrontLayout as well, which places it after customLayout in draw
        // order.
        barStack.addActorBefore(barFrontLayout, customColorLayout);

        // One 0-width particle per stat row, in the same order and with the same 6 bottom padding
        // as the rows. It starts at alpha 0 with emission stopped.
        customParticleLayout = new Table();
        customParticleLayout.left().bottom();
        customParticleLayout.setColor(1f, 1f, 1f, 0f);

        // Each row takes its own cpy() of particleActorButtonSmall. These are the instances the
        // color-button handler disposes, one per row.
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

        // Placed before customLayout, so these particles draw behind the progress bars.
        barStack.addActorBefore(customLayout, customParticleLayout);

        // Particles behind the six buy buttons, one per row in the same order as
        // leftProgressCustomLayout.
        particlesButtonsLayout = new Table();
        particlesButtonsLayout.bottom().left();
        particlesButtonsLayout.setColor(1f, 1f, 1f, 0f);
        
        this.particleButtonLife = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonLife.setWidth(100f);

        // Green exactly when the matching buy button is green, using the same price and index
        // test. The life handler turns it gray once the button is disabled.
        boolean buyParticleButtonLifeActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).lifeMaxIndexMax;

        if (Prefs.instance.money >= 2000 && buyParticleButtonLifeActive) {
        	this.particleButtonLife.setParticleColor(ParticleEffectActor.GREEN);
        } else {
        	this.particleButtonLife.setParticleColor(ParticleEffectActor.GRAY);
        }
        
        this.particleButtonLife.setTouchable(Touchable.disabled);
        this.particleButtonLife.stopEmission();
        // padLeft 260 = bar padLeft 10 + bar width 245 + button stack padLeft 5, which puts the
        // particle on the buy button column.
        particlesButtonsLayout.add(this.particleButtonLife).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(260f);
        particlesButtonsLayout.row();

        this.particleButtonShield = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
        this.particleButtonShield.setWidth(100f);

        // Same test as the shield button: price 2000, shieldMaxIndex < shieldMaxIndexMax.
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

        // Same test as the trans button: price 500.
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

        // Same test as the dammage button: price 1000.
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

        // Same test as the fire rate button: price 1000.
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

        // Same test as the angle button: price 5000.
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
        
        // Placed directly after customLayout, so these particles draw over the buy buttons.
        barStack.addActorAfter(customLayout, this.particlesButtonsLayout);

        this.rightCustomLayout = new Table();
        // Anchored bottom-right. It holds the level pager over a 360 x 200 background, with the
        // page knobs underneath.
        this.rightCustomLayout.right().bottom().padRight(10.0f).padBottom(46.0f);
        this.rightCustomLayout.setColor(1.0f, 1.0f, 1.0f, 0.0f);

        Stack rightStack = new Stack();

        Table rightBack = new Table();
        Image rightBackImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "textlabel_background");
        rightBack.add(rightBackImage).size(360.0f, 200.0f);

        rightStack.add(rightBack);

        Table container = new Table();

        // Fresh arrays on every build, so indices always start at level 0 for the current
        // spaceship.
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

        // Matches the first knob, which is the only one set to full alpha below.
        this.scrollCurrentPage = 0;

        // Flings settle in 0.5 s, with 50 units between pages.
        this.levelScroll = new PagedScrollPane();
        this.levelScroll.setFlingTime(0.5f);
        this.levelScroll.setPageSpacing(50f);

        // A 10-wide empty page named "0" comes before the level pages. Level pages are named i +
        // 1, so level index 0 is the page named "1".
        Actor firstActor = new Actor();
        firstActor.setWidth(10.0f);
        Table page = new Table();
        page.add(firstActor);
        page.setName("0");
        this.levelScroll.addPage(page);

        // One page per ship level. Each pass appends exactly one entry to every per-level array,
        // which keeps them index-aligned with shipLevels.
        for (int i = 0; i < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.size; i++) {

            Table pageCompleteLayout = new Table();

            Stack pageStack = new Stack();

            Table page1 = new Table();
            page1.left().top();

            Table pageLimit = new Table();
            pageLimit.left().top();

            // The title shows the zero-based index, so the first level reads "Level #0" while its
            // page name is "1".
            Label pageTitleLabel = new Label("Level #" + String.valueOf(i), Assets.instance.homeAssets.assetHomeUi.skin, "default");
            pageTitleLabel.setAlignment(Align.center, Align.center);
            page1.add(pageTitleLabel).colspan(2).padBottom(5f).row();

            // The limit table skips the title row: the label's height plus the title row's 5
            // bottom padding. This lines its bars up with the progress bars in page1.
            pageLimit.padTop(pageTitleLabel.getHeight() + 5f);

            Stack pageAmmoStack = new Stack();

            Table pageAmmoBackLayout = new Table();

            // Same buy rule as the ship rows, applied per level: bulletIndex must be below
            // bulletIndexMax. Price 1000.
            boolean pageAmmoActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndexMax;

            Button pageAmmoBackButton;

            if (Prefs.instance.money >= 1000 && pageAmmoActive) {
                pageAmmoBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageAmmoBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageAmmoBackButton.setTouchable(Touchable.disabled);
            }

            pageAmmoBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    Prefs.instance.money -= 1000;
                    // Acts on shipLevels.get(scrollCurrentPage), not on this loop's i. Whichever
                    // page's button is pressed, the level changed, the bar updated and the button
                    // grayed are the ones at index scrollCurrentPage, so that value must be a
                    // shipLevels index (0 to size - 1).
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();

                    progressLevelAmmo.get(scrollCurrentPage).setValue(Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndex);

                    boolean active = Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndex < Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).bulletIndexMax;

                    if (Prefs.instance.money < 1000 || !active) {
                        // The style is taken from pageAmmoBackButtons at scrollCurrentPage rather
                        // than from this button. The copy keeps the skin's shared style untouched.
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

            // Appended in level order, so index i of pageAmmoBackButtons is this page's button.
            pageAmmoBackButtons.add(pageAmmoBackButton);

            // pageAmmoBackCell is reassigned for the fire rate, angle and focus cells below. Each
            // size(100f, 30f) applies to whatever cell it holds at that moment, so each
            // reassignment has to stay ahead of its size call.
            Cell pageAmmoBackCell = pageAmmoBackLayout.add(pageAmmoBackButton);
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
            pageAmmoBackCell.size(100f, 30f);

            // Range 0..SPACESHIP_LEVEL_BULLET_CONF.length - 1. Its limit bar below uses the same
            // range and the 210 width.
            ProgressBar pageAmmoProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_BULLET_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "ammo");
            pageAmmoProgressBar.setAnimateDuration(0.5f);
            pageAmmoProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageAmmoProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndex);

            // Level bars are 210 wide instead of 245 so a bar plus its buy stack fits the 340-wide
            // pager.
            page1.add(pageAmmoProgressBar).padLeft(10f).width(210f).padBottom(6f);
            page1.add(pageAmmoStack).padLeft(5f).padBottom(6f).row();

            progressLevelAmmo.add(pageAmmoProgressBar);

            ProgressBar pageAmmoProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_BULLET_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageAmmoProgressBarLimit.setAnimateDuration(0.5f);
            pageAmmoProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageAmmoProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndexMax);
            pageLimit.add(pageAmmoProgressBarLimit).padLeft(10f).width(210f).padBottom(6f).row();

            Stack pageFireRateStack = new Stack();

            Table pageFireRateBackLayout = new Table();

            // Fire rate per level: price 500, fireRateIndex against fireRateIndexMax.
            boolean pageFireRateActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndexMax;

            Button pageFireRateBackButton;

            if (Prefs.instance.money >= 500 && pageFireRateActive) {
                pageFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageFireRateBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageFireRateBackButton.setTouchable(Touchable.disabled);
            }

            pageFireRateBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    Prefs.instance.money -= 500;
                    // Like the ammo handler, this uses scrollCurrentPage rather than i.
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireRateIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();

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

            // Reuses pageAmmoBackCell for this button's cell; it is sized below.
            pageAmmoBackCell = pageFireRateBackLayout.add(pageFireRateBackButton);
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
            pageAmmoBackCell.size(100f, 30f);

            ProgressBar pageFireRateProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIRERATE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "firerate");
            pageFireRateProgressBar.setAnimateDuration(0.5f);
            pageFireRateProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageFireRateProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndex);

            page1.add(pageFireRateProgressBar).padLeft(10f).width(210f).padBottom(6f);
            page1.add(pageFireRateStack).padLeft(5f).padBottom(6f).row();

            progressLevelFireRate.add(pageFireRateProgressBar);

            ProgressBar pageFireRateProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIRERATE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageFireRateProgressBarLimit.setAnimateDuration(0.5f);
            pageFireRateProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageFireRateProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireRateIndexMax);
            pageLimit.add(pageFireRateProgressBarLimit).padLeft(10f).width(210f).padBottom(6f).row();

            Stack pageAngleStack = new Stack();

            Table pageAngleBackLayout = new Table();

            // Angle per level: price 1500.
            boolean pageAngleActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndexMax;

            Button pageAngleBackButton;

            if (Prefs.instance.money >= 1500 && pageAngleActive) {
                pageAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageAngleBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageAngleBackButton.setTouchable(Touchable.disabled);
            }

            pageAngleBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    Prefs.instance.money -= 1500;
                    // Uses scrollCurrentPage rather than i, as in the other level handlers.
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireAngleIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();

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

            // Reuses pageAmmoBackCell for the angle cell; it is sized below.
            pageAmmoBackCell = pageAngleBackLayout.add(pageAngleBackButton);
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
            pageAmmoBackCell.size(100f, 30f);

            ProgressBar pageAngleProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIREANGLE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "angle");
            pageAngleProgressBar.setAnimateDuration(0.5f);
            pageAngleProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageAngleProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndex);

            page1.add(pageAngleProgressBar).padLeft(10f).width(210f).padBottom(6f);
            page1.add(pageAngleStack).padLeft(5f).padBottom(6f).row();

            progressLevelAngle.add(pageAngleProgressBar);

            ProgressBar pageAngleProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FIREANGLE_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageAngleProgressBarLimit.setAnimateDuration(0.5f);
            pageAngleProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageAngleProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireAngleIndexMax);
            pageLimit.add(pageAngleProgressBarLimit).padLeft(10f).width(210f).padBottom(6f).row();

            Stack pageFocusStack = new Stack();

            Table pageFocusBackLayout = new Table();

            // Focus per level: price 8000.
            boolean pageFocusActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndexMax;

            Button pageFocusBackButton;

            if (Prefs.instance.money >= 8000 && pageFocusActive) {
                pageFocusBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "green_small");
            } else {
                pageFocusBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
                pageFocusBackButton.setTouchable(Touchable.disabled);
            }

            pageFocusBackButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    Prefs.instance.money -= 8000;
                    // Uses scrollCurrentPage rather than i, as in the other level handlers.
                    Assets.instance.assetParams.spaceships.get(currentSpaceship).shipLevels.get(scrollCurrentPage).fireFocusIndex++;
                    Params.flushToPrefs(Assets.instance.assetParams);
                    Prefs.instance.save();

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

            // Reuses pageAmmoBackCell for the focus cell; it is sized below.
            pageAmmoBackCell = pageFocusBackLayout.add(pageFocusBackButton);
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
            pageAmmoBackCell.size(100f, 30f);

            ProgressBar pageFocusProgressBar = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FOCUS_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "focus");
            pageFocusProgressBar.setAnimateDuration(0.5f);
            pageFocusProgressBar.setAnimateInterpolation(Interpolation.swing);
            pageFocusProgressBar.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndex);

            page1.add(pageFocusProgressBar).padLeft(10f).width(210f).padBottom(6f);
            page1.add(pageFocusStack).padLeft(5f).padBottom(6f).row();

            progressLevelFocus.add(pageFocusProgressBar);

            ProgressBar pageFocusProgressBarLimit = new ProgressBar(0f, Constants.SPACESHIP_LEVEL_FOCUS_CONF.length - 1, 0.1f, false, Assets.instance.homeAssets.assetHomeUi.skin, "limit");
            pageFocusProgressBarLimit.setAnimateDuration(0.5f);
            pageFocusProgressBarLimit.setAnimateInterpolation(Interpolation.swing);
            pageFocusProgressBarLimit.setValue(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).fireFocusIndexMax);
            // The last limit row has no 6 bottom padding, unlike the rows above it.
            pageLimit.add(pageFocusProgressBarLimit).padLeft(10f).width(210f).row();

            // Added first, so the limit bars draw under page1's bars.
            pageStack.add(pageLimit);
            pageStack.add(page1);

            // Row particles for this page, one per stat in ammo, fire rate, angle, focus order.
            // Each is also appended to its per-level array.
            Table pageParticlesLayout = new Table();
            pageParticlesLayout.top().left().padTop(32f);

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

            // Inserted before page1, so the particles draw behind this page's bars and buttons.
            pageStack.addActorBefore(page1, pageParticlesLayout);

            Table pageParticlesBuyLayout = new Table();
            pageParticlesBuyLayout.top().left().padTop(32f);

            ParticleEffectActor pageParticleBuyAmmo = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleBuyAmmo.setWidth(100f);

            // Same enable test as pageAmmoBackButton on this page, so the particle color always
            // starts in step with the button.
            boolean buyParticleLevelBulletActive = Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndex < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.get(i).bulletIndexMax;

            if (Prefs.instance.money >= 1000 && buyParticleLevelBulletActive) {
            	pageParticleBuyAmmo.setParticleColor(ParticleEffectActor.GREEN);
            } else {
            	pageParticleBuyAmmo.setParticleColor(ParticleEffectActor.GRAY);
            }
            
            pageParticleBuyAmmo.setTouchable(Touchable.disabled);
            pageParticleBuyAmmo.setOffset(-413f);
            pageParticleBuyAmmo.setHeightOffset(-73f);
            pageParticleBuyAmmo.stopEmission();
            // padLeft 225 = bar padLeft 10 + bar width 210 + stack padLeft 5, which puts the
            // particle on the page's buy button column.
            pageParticlesBuyLayout.add(pageParticleBuyAmmo).align(Align.left).padBottom(6f).prefHeight(32f).prefWidth(100f).padLeft(225f).size(32f);
            pageParticlesBuyLayout.row();

            particlesLevelBuyAmmo.add(pageParticleBuyAmmo);

            ParticleEffectActor pageParticleBuyFireRate = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
            pageParticleBuyFireRate.setWidth(100f);

            // Same test as the page fire rate button: price 500.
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

            // Same test as the page angle button: price 1500.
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

            // Same test as the page focus button: price 8000.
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

            // Added last, so the buy particles draw over page1's buttons.
            pageStack.add(pageParticlesBuyLayout);

            pageCompleteLayout.add(pageStack);
            // Transform must be on for scale or rotation actions to affect a Table. The origin is
            // the stack's preferred center, so any such action pivots on the middle of the page.
            pageCompleteLayout.setTransform(true);
            pageCompleteLayout.setOrigin(pageStack.getPrefWidth() / 2, pageStack.getPrefHeight() / 2);

            // Pages start at half alpha, like the knobs below.
            pageCompleteLayout.setColor(1.0f, 1.0f, 1.0f, 0.5f);
            pageCompleteLayout.setName(String.valueOf(i + 1));

            this.levelScroll.addPage(pageCompleteLayout);
        }

        // A 10-wide trailing spacer page.
        Actor lastActor = new Actor();
        lastActor.setWidth(10.0f);
        Table page1 = new Table();
        page1.add(lastActor);
        // This gets the same name as the last level page. With 3 levels the pages are named "0",
        // "1", "2", "3", "3", so a lookup by name returns the first match.
        page1.setName(String.valueOf(Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.size));
        this.levelScroll.addPage(page1);

        // 340 x 190 plus 10 padding on each side gives a 360 x 210 cell over the 360 x 200
        // background image.
        container.add(this.levelScroll).size(340.0f, 190.0f).pad(10.0f);
        container.setSize(300.0f, 300.0f);
        container.setTransform(true);
        // Origin at the center of the 300 x 300 container, (150, 150), for transformed actions.
        container.setOrigin(container.getWidth() / 2.0f, container.getHeight() / 2.0f);

        rightStack.add(container);

        this.rightCustomLayout.add(rightStack).row();

        this.scrollKnobImages = new Array<Image>();

        Table scrollKnobLayout = new Table();
        scrollKnobLayout.defaults().space(2.0f);

        // One knob per level, all at half alpha to start.
        for (int i = 0; i < Assets.instance.assetParams.spaceships.get(this.currentSpaceship).shipLevels.size; i++) {
            Image scrollKnobImage = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "page_knob");
            scrollKnobImage.setColor(1.0f, 1.0f, 1.0f, 0.5f);

            scrollKnobLayout.add(scrollKnobImage);
            this.scrollKnobImages.add(scrollKnobImage);
        }

        // Highlights the knob for scrollCurrentPage 0. Array.get(0) throws when the spaceship has
        // no levels, so at least one level is required.
        this.scrollKnobImages.get(0).setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.rightCustomLayout.add(scrollKnobLayout).center();

        // Inserted before barFrontLayout, so the level pager draws above the back bar images.
        barStack.addActorBefore(barFrontLayout, this.rightCustomLayout);
    }
}
