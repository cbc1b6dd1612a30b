/*
 * Builds a window on a scene2d stage that offers four in-app money packs, and releases the
 * particle effects that window uses. buildStack stacks a background, a title banner, its caption,
 * a cancel button and a row of four offers into one Stack, then adds it to the stage. Each offer's
 * button passes its product id to the platform resolver's purchase call. The copied button
 * particles are kept in one array that hide, dispose and the cancel button each dispose, clear and
 * null. buildStack calls hide first, so a second build replaces the window and does not add
 * another.
 */
package com.evriren.spevo.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.SpevoMain;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Prefs;

public class BuyUi {
    ExtendedGame game;
    /**
     * The window built last, kept so that a rebuild or the cancel button can take it off the
     * stage.
     */
    private Stack stackBuyMoney;
    /**
     * Particle actors owned by the current window: null before the first build and after hide,
     * dispose or cancel, otherwise one entry for each of the four offers.
     */
    private Array<ParticleEffectActor> buyMoneyParticles;

    /**
     * Starts with no window and no particles; nothing exists until buildStack is called with a
     * stage and skin.
     */
    public BuyUi(final ExtendedGame game) {
        this.game = game;
        this.stackBuyMoney = null;
        this.buyMoneyParticles = null;
    }

    /**
     * Builds the whole window and adds it to the given stage; the skin must define every drawable
     * and style named below, including the default and price label styles.
     */
    public void buildStack(Stage stage,Skin skin) {
        // A rebuild takes the previous window off the stage, so only the newest window is shown,
        // and releases its particles.
        if(stackBuyMoney != null) {
            stackBuyMoney.remove();
        }
        // hide has to run before buyMoneyParticles is given a new array further down, or the
        // previous window's particles could no longer be reached for disposal.
        hide();
        stackBuyMoney = new Stack();
        stackBuyMoney.setSize(660,264);
        // Centers the 660 by 264 window on the point (400, 240): its lower-left corner lands at
        // (400 - 330, 240 - 132) = (70, 108).
        stackBuyMoney.setPosition(400 - stackBuyMoney.getWidth()/2, 240 - stackBuyMoney.getHeight()/2);


        // A Stack sizes each child to itself and draws children in the order added, so the layers
        // go background, banner, caption, cancel button, then the offers on top.
        Table backgroundLayer = new Table();
        Image backgroundImage = new Image(skin,"window_background");
        backgroundLayer.center().row();
        // The padTop of 25 set here is replaced once the banner height is known, a few steps
        // below.
        Cell backgroundImageCell = backgroundLayer.add(backgroundImage).padTop(25).prefSize(999,999);
        stackBuyMoney.add(backgroundLayer);

        Table titleImageLayer = new Table();
        Image titleImage = new Image(skin,"window_title_red");
        titleImageLayer.center().top();
        // The banner cell is kept so its preferred size can be set from the caption's measured
        // size.
        Cell titleImageCell = titleImageLayer.add(titleImage);
        stackBuyMoney.add(titleImageLayer);

        Table titleLabelLayer = new Table();
        // The caption is the string returned for the key Money, wrapped in tildes.
        Label titleLabel = new Label("~ "+ LanguagesManager.getInstance().getString("Money") + " ~", skin, "default");
        titleLabel.setAlignment(Align.center,Align.top);
        // A new Label already has its text's preferred size, so the banner becomes the text plus
        // 40 on each side and plus 20 in height; a caption of 120 by 30 gives a banner of 200 by
        // 50.
        titleImageCell.prefWidth(titleLabel.getWidth() + 40 + 40).prefHeight(titleLabel.getHeight() + 20);
        // Starting the background halfway down the banner makes the banner straddle the window's
        // top edge; a 50-high banner pads the background by 25, replacing the earlier 25.
        backgroundImageCell.padTop(titleImageCell.getPrefHeight() / 2);
        titleLabelLayer.center().top();
        titleLabelLayer.add(titleLabel);
        stackBuyMoney.add(titleLabelLayer);

        Table buttonCancelLayer = new Table();
        Button buttonCancel = new Button(skin,"cancel");
        // Cancel plays the click sound, releases the particles the way hide does, and then also
        // removes the window from the stage.
        buttonCancel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                for (ParticleEffectActor particle: buyMoneyParticles) {
                    particle.dispose();
                }
                buyMoneyParticles.clear();
                buyMoneyParticles = null;
                stackBuyMoney.remove();
            }
        });
        buttonCancelLayer.top().right();
        // The cancel button is capped at 32 and pushed down by half the banner height, so it sits
        // at the background's top-right corner instead of level with the banner.
        buttonCancelLayer.add(buttonCancel).maxSize(32).prefSize(32).right().top().padTop(titleImageCell.getPrefHeight() / 2).padRight(5);
        stackBuyMoney.add(buttonCancelLayer);


        Table contentLayout = new Table();
        // Defaults give each offer column 10 of spacing and side padding; the whole row is
        // anchored to the window's bottom, 30 above its edge.
        contentLayout.defaults().space(10).padLeft(10).padRight(10);
        contentLayout.center().bottom().padBottom(30).padRight(4);

        // A fresh array for this build's particles; each offer adds its copy so that hide, dispose
        // and cancel can release it.
        buyMoneyParticles = new Array<ParticleEffectActor>();

        // Each offer is a two-row column: a button stack (button, particle overlay, price) above
        // an amount stack (plate, amount text, money icon). The four offers differ only in button
        // style, product id and the amount shown.
        Table buy1Layout = new Table();
        Stack buy1ButtonStack = new Stack();
        {
            Table buy1ButtonLayout = new Table();
            Button buy1Button = new Button(skin,"btn_buy1");
            // The handler plays the click sound at the preferred volume and hands this offer's
            // product id to the platform resolver's purchase call.
            buy1Button.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    SpevoMain.getPlatformResolver().purchase("billing_money_1");
                }
            });
            buy1ButtonLayout.add(buy1Button);
            buy1ButtonStack.add(buy1ButtonLayout);
            Table buy1ButtonParticleLayout = new Table();
            // Each offer takes its own copy of the shared particle actor from Assets; the copy is
            // what is sized, colored green and later disposed.
            ParticleEffectActor buy1ButtonParticle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
            buy1ButtonParticle.setWidth(128);
            buy1ButtonParticle.setParticleColor(ParticleEffectActor.GREEN);
            // Touch is disabled on the overlay and on the price label because a Stack hit-tests
            // its topmost children first; otherwise they would take the clicks meant for the
            // button beneath.
            buy1ButtonParticle.setTouchable(Touchable.disabled);
            buyMoneyParticles.add(buy1ButtonParticle);
            // The particle cell is 128 by 128, matching the width set on the particle just above.
            buy1ButtonParticleLayout.add(buy1ButtonParticle).prefSize(128, 128);
            buy1ButtonStack.add(buy1ButtonParticleLayout);
            Table buy1ButtonLabelLayout = new Table();
            // The price text comes from the resolver for the same product id the button purchases,
            // so the shown price and the bought item stay paired.
            Label buy1ButtonLabel = new Label(SpevoMain.getPlatformResolver().getPrice("billing_money_1"), skin, "price");
            buy1ButtonLabel.setTouchable(Touchable.disabled);
            buy1ButtonLabelLayout.add(buy1ButtonLabel);
            buy1ButtonStack.add(buy1ButtonLabelLayout);
            // row() puts the amount stack on a second row, under the button stack.
            buy1Layout.add(buy1ButtonStack).padBottom(5).row();
        }
        Stack buy1Stack = new Stack();
        {
            Table buy1BackLayout = new Table();
            Image buy1BackImage = new Image(skin,"textlabel_background");
            buy1BackLayout.add(buy1BackImage).prefSize(128, 50);
            buy1Stack.add(buy1BackLayout);
            Table buy1FrontLayout = new Table();
            // The amount is a fixed number in code, not read from the resolver; changing a pack's
            // amount means editing it here.
            Label buy1FrontLabel = new Label(String.valueOf(1000), skin, "default");
            buy1FrontLabel.setAlignment(Align.center,Align.center);
            buy1FrontLayout.add(buy1FrontLabel).padRight(2);
            Image buy1FrontImage = new Image(skin,"money_icon");
            buy1FrontLayout.add(buy1FrontImage);
            buy1Stack.add(buy1FrontLayout);
            buy1Layout.add(buy1Stack);
        }
        // Offers are added as cells of a single row, left to right, in order 1 to 4.
        contentLayout.add(buy1Layout);

        Table buy2Layout = new Table();
        Stack buy2ButtonStack = new Stack();
        {
            Table buy2ButtonLayout = new Table();
            Button buy2Button = new Button(skin,"btn_buy2");
            buy2Button.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    SpevoMain.getPlatformResolver().purchase("billing_money_2");
                }
            });
            buy2ButtonLayout.add(buy2Button);
            buy2ButtonStack.add(buy2ButtonLayout);
            Table buy2ButtonParticleLayout = new Table();
            ParticleEffectActor buy2ButtonParticle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
            buy2ButtonParticle.setWidth(128);
            buy2ButtonParticle.setParticleColor(ParticleEffectActor.GREEN);
            buy2ButtonParticle.setTouchable(Touchable.disabled);
            buyMoneyParticles.add(buy2ButtonParticle);
            buy2ButtonParticleLayout.add(buy2ButtonParticle).prefSize(128, 128);
            buy2ButtonStack.add(buy2ButtonParticleLayout);
            Table buy2ButtonLabelLayout = new Table();
            Label buy2ButtonLabel = new Label(String.valueOf(SpevoMain.getPlatformResolver().getPrice("billing_money_2")), skin, "price");
            buy2ButtonLabel.setTouchable(Touchable.disabled);
            buy2ButtonLabelLayout.add(buy2ButtonLabel);
            buy2ButtonStack.add(buy2ButtonLabelLayout);
            buy2Layout.add(buy2ButtonStack).padBottom(5).row();
        }
        Stack buy2Stack = new Stack();
        {
            Table buy2BackLayout = new Table();
            Image buy2BackImage = new Image(skin,"textlabel_background");
            buy2BackLayout.add(buy2BackImage).prefSize(128, 50);
            buy2Stack.add(buy2BackLayout);
            Table buy2FrontLayout = new Table();
            Label buy2FrontLabel = new Label(String.valueOf(10000), skin, "default");
            buy2FrontLabel.setAlignment(Align.center,Align.center);
            buy2FrontLayout.add(buy2FrontLabel).padRight(2);
            Image buy2FrontImage = new Image(skin,"money_icon");
            buy2FrontLayout.add(buy2FrontImage);
            buy2Stack.add(buy2FrontLayout);
            buy2Layout.add(buy2Stack);
        }
        contentLayout.add(buy2Layout);

        Table buy3Layout = new Table();
        Stack buy3ButtonStack = new Stack();
        {
            Table buy3ButtonLayout = new Table();
            Button buy3Button = new Button(skin,"btn_buy3");
            buy3Button.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    SpevoMain.getPlatformResolver().purchase("billing_money_3");
                }
            });
            buy3ButtonLayout.add(buy3Button);
            buy3ButtonStack.add(buy3ButtonLayout);
            Table buy3ButtonParticleLayout = new Table();
            ParticleEffectActor buy3ButtonParticle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
            buy3ButtonParticle.setWidth(128);
            buy3ButtonParticle.setParticleColor(ParticleEffectActor.GREEN);
            buy3ButtonParticle.setTouchable(Touchable.disabled);
            buyMoneyParticles.add(buy3ButtonParticle);
            buy3ButtonParticleLayout.add(buy3ButtonParticle).prefSize(128, 128);
            buy3ButtonStack.add(buy3ButtonParticleLayout);
            Table buy3ButtonLabelLayout = new Table();
            Label buy3ButtonLabel = new Label(String.valueOf(SpevoMain.getPlatformResolver().getPrice("billing_money_3")), skin, "price");
            buy3ButtonLabel.setTouchable(Touchable.disabled);
            buy3ButtonLabelLayout.add(buy3ButtonLabel);
            buy3ButtonStack.add(buy3ButtonLabelLayout);
            buy3Layout.add(buy3ButtonStack).padBottom(5).row();
        }
        Stack buy3Stack = new Stack();
        {
            Table buy3BackLayout = new Table();
            Image buy3BackImage = new Image(skin,"textlabel_background");
            buy3BackLayout.add(buy3BackImage).prefSize(128, 50);
            buy3Stack.add(buy3BackLayout);
            Table buy3FrontLayout = new Table();
            Label buy3FrontLabel = new Label(String.valueOf(100000), skin, "default");
            buy3FrontLabel.setAlignment(Align.center,Align.center);
            buy3FrontLayout.add(buy3FrontLabel).padRight(2);
            Image buy3FrontImage = new Image(skin,"money_icon");
            buy3FrontLayout.add(buy3FrontImage);
            buy3Stack.add(buy3FrontLayout);
            buy3Layout.add(buy3Stack);
        }
        contentLayout.add(buy3Layout);

        Table buy4Layout = new Table();
        Stack buy4ButtonStack = new Stack();
        {
            Table buy4ButtonLayout = new Table();
            Button buy4Button = new Button(skin,"btn_buy4");
            buy4Button.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
                    SpevoMain.getPlatformResolver().purchase("billing_money_4");
                }
            });
            buy4ButtonLayout.add(buy4Button);
            buy4ButtonStack.add(buy4ButtonLayout);
            Table buy4ButtonParticleLayout = new Table();
            ParticleEffectActor buy4ButtonParticle = Assets.instance.commonAssets.assetsParticles.particleActorButton.cpy();
            buy4ButtonParticle.setWidth(128);
            buy4ButtonParticle.setParticleColor(ParticleEffectActor.GREEN);
            buy4ButtonParticle.setTouchable(Touchable.disabled);
            buyMoneyParticles.add(buy4ButtonParticle);
            buy4ButtonParticleLayout.add(buy4ButtonParticle).prefSize(128, 128);
            buy4ButtonStack.add(buy4ButtonParticleLayout);
            Table buy4ButtonLabelLayout = new Table();
            Label buy4ButtonLabel = new Label(SpevoMain.getPlatformResolver().getPrice("billing_money_4"), skin, "price");
            buy4ButtonLabel.setTouchable(Touchable.disabled);
            buy4ButtonLabelLayout.add(buy4ButtonLabel);
            buy4ButtonStack.add(buy4ButtonLabelLayout);
            buy4Layout.add(buy4ButtonStack).padBottom(5).row();
        }
        Stack buy4Stack = new Stack();
        {
            Table buy4BackLayout = new Table();
            Image buy4BackImage = new Image(skin,"textlabel_background");
            buy4BackLayout.add(buy4BackImage).prefSize(128, 50);
            buy4Stack.add(buy4BackLayout);
            Table buy4FrontLayout = new Table();
            Label buy4FrontLabel = new Label(String.valueOf(1000000), skin, "default");
            buy4FrontLabel.setAlignment(Align.center,Align.center);
            buy4FrontLayout.add(buy4FrontLabel).padRight(2);
            Image buy4FrontImage = new Image(skin,"money_icon");
            buy4FrontLayout.add(buy4FrontImage);
            buy4Stack.add(buy4FrontLayout);
            buy4Layout.add(buy4Stack);
        }
        contentLayout.add(buy4Layout);

        // The offer row is the last layer, so it draws above the background and banner.
        stackBuyMoney.add(contentLayout);


        // Only now does the window join the stage; until this call nothing built here is drawn or
        // gets input.
        stage.addActor(stackBuyMoney);
    }

    /**
     * hide only releases the particles and leaves the window on the stage; a second call does
     * nothing, because the array is null after the first.
     */
    public void hide() {
        if (buyMoneyParticles != null) {
            for (ParticleEffectActor particle: buyMoneyParticles) {
                particle.dispose();
            }
            buyMoneyParticles.clear();
            buyMoneyParticles = null;
        }
    }

    /**
     * Releases the same particles as hide and leaves the window and stage as they are.
     */
    public void dispose() {
        if (buyMoneyParticles != null) {
            for (ParticleEffectActor particle: buyMoneyParticles) {
                particle.dispose();
            }
            buyMoneyParticles.clear();
            buyMoneyParticles = null;
        }
    }
}
