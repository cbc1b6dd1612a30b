package com.evriren.spevo.home.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.ParticleEffectActor;

/**
 * Home screen. This part builds the custom colour panel, where the player recolours the current
 * spaceship's eligible transformers and pays for the changes.
 */
public class HomeUi extends AbstractGameScreen {

	/**
	 * Transformer types that may be recoloured. Only transformers whose type is listed here get a
	 * slot in the picker. The lookup passes the identity flag, so boxed Integers are compared by
	 * reference. That matches only inside the boxing cache range of -128 to 127, and every listed
	 * value lies in that range.
	 */
	public static final Array<Integer> CUSTOM_COLOR_INDEXES = Array.with(0, 2, 3, 4, 7, 8, 9, 11, 12, 16, 17, 18, 21, 23, 25, 27);

	/**
	 * Parent of both panel layouts. The panel is inserted just beneath barFrontLayout, so both
	 * fields must be set before buildStageCustomColor runs, and barFrontLayout must already be a
	 * child of barStack.
	 */
	private Stack barStack;
	private Table barFrontLayout;

	// region Custom Color panel
	private Button customColorToLeftButton;
	private Label customColorCurrentLabel;
	private Button customColorToRightButton;
	private Label moneyLabel;

	private Button customColorPriceBackButton;
	private Label customColorPriceFrontLabel;
	private Image customColorPriceFrontImage;
	private Table customColorPriceFrontLayout;

	/**
	 * Index into Assets.instance.assetParams.spaceships of the ship being recoloured.
	 */
	private int currentSpaceship;
	private boolean showCustomColor;
	private Table customColorLeftLayout;
	private Table customColorRightLayout;
	/**
	 * Position within customColorItemsValid, not within customColorTransformers. The counter label
	 * shows it 1-based.
	 */
	private int customColorItemIndexCurrent;
	/**
	 * Working list that the colour buttons edit. In this code the ship's saved config is written
	 * only when the price button is pressed.
	 */
	private Array<Params.AssetTransformerElement> customColorTransformers;
	/**
	 * Positions in customColorTransformers whose type is in CUSTOM_COLOR_INDEXES, kept in config
	 * order.
	 */
	private Array<Integer> customColorItemsValid;
	/**
	 * Eight markers for the saved colour, indexed by colour value. Every eligible transformer
	 * colour must be 0 to 7, or the lookups go out of bounds.
	 */
	private Array<Image> colorImagesOld;
	/**
	 * Eight markers for the newly chosen colour, indexed the same way as colorImagesOld.
	 */
	private Array<Image> colorImagesOk;
	/**
	 * Total cost of the pending edits: 10 for each eligible transformer whose working colour
	 * differs from the saved one. A value of 0 means there is nothing to buy.
	 */
	private int customColorPrice;
	private ParticleEffectActor customColorPriceParticle;

	private ParticleEffectActor colorParticle0;
	private ParticleEffectActor colorParticle1;
	private ParticleEffectActor colorParticle2;
	private ParticleEffectActor colorParticle3;
	private ParticleEffectActor colorParticle4;
	private ParticleEffectActor colorParticle5;
	private ParticleEffectActor colorParticle6;
	private ParticleEffectActor colorParticle7;

	/**
	 * Builds or rebuilds the panel for currentSpaceship. Calling it again drops the previous
	 * layouts and any edits not yet bought. At least one transformer must have an eligible type.
	 * With none, customColorItemsValid is empty and the marker lookups at index 0 at the end of
	 * this method fail.
	 */
	private void buildStageCustomColor() {
		showCustomColor = true;
		customColorPrice = 0;

		// The panel always opens on the first eligible item, which also fixes the initial state of
		// both arrows below.
		customColorItemIndexCurrent = 0;

		customColorTransformers = new Array<Params.AssetTransformerElement>();
		// Later code indexes this list and transformersConfig by the same position, so it must
		// keep the config's size and order.
		for (final Params.AssetTransformerElement trans : Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig) {
			customColorTransformers.add(trans.cpy());
		}

		customColorItemsValid = new Array<Integer>();
		// i tracks the position in customColorTransformers, so skipped transformers still advance
		// it.
		int i = 0;
		for (final Params.AssetTransformerElement trans : customColorTransformers) {
			if (CUSTOM_COLOR_INDEXES.contains(trans.type, true)) {
				customColorItemsValid.add(i);
			}
			i++;
		}

		/* Left */
		if (customColorLeftLayout != null) {
			// Detach the previous panel so repeated builds do not stack copies in barStack.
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
		// Same left padding and spacing as the button grid, so each emitter lines up with its
		// button column. The bottom padding is 30 px larger than the buttons'.
		buttonsParticlesLayout.bottom().left().padLeft(50f).padBottom(60f).defaults().spaceRight(20f).spaceBottom(10f);

		// The eight emitters start stopped. Their order and colours mirror the eight colour
		// buttons, four per row.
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
		// Row break at the same place as the button grid, giving 4 + 4.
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
		// These padding and spacing values are repeated in both marker tables so that the marker
		// cells overlay the buttons.
		buttonsLayout.bottom().left().padLeft(50f).padBottom(30f).defaults().spaceRight(20f).spaceBottom(10f);

		final Button buttonColorLeft0 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_red");
		// The name carries the colour value. The listener parses it and uses it both as the stored
		// transformer colour and as the index into colorImagesOk, so it must be a decimal numeral
		// from 0 to 7. Otherwise the parse or the lookup fails.
		buttonColorLeft0.setName("0");
		buttonColorLeft0.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				// The click sound plays even when the chosen colour does not change.
				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);
				final int newColorIndex = Integer.valueOf(actor.getName());
				// Colour currently chosen for the item on display, read before it is overwritten
				// below.
				final int oldColorIndex = customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color;

				// Picking the colour that is already chosen changes nothing else.
				if (newColorIndex != oldColorIndex) {
					customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color = newColorIndex;

					// Hide every marker and cancel running fades first. Otherwise fades left over
					// from quick earlier clicks could leave a second marker visible.
					for (final Image image : colorImagesOk) {
						image.clearActions();
						image.setColor(1f, 1f, 1f, 0f);
					}

					// 0.5 s cross-fade. The old marker is forced opaque and fades out while the
					// new one fades in from transparent.
					colorImagesOk.get(oldColorIndex).setColor(1f, 1f, 1f, 1f);
					colorImagesOk.get(oldColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
					colorImagesOk.get(newColorIndex).setColor(1f, 1f, 1f, 0f);
					colorImagesOk.get(newColorIndex).addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f));

					/* Price */
					final int oldCustomColorPrice = customColorPrice;

					// The price moves only when the item crosses its saved colour. Example with
					// saved colour 2: picking 5 adds 10; then 6 leaves it at 10; then 2 brings it
					// back to 0. Edits on several items add up, so two changed items cost 20.
					if (newColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice -= 10;
					} else if (oldColorIndex == Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color) {
						customColorPrice += 10;
					}

					// The button state below changes only when the total actually moved.
					if (oldCustomColorPrice != customColorPrice) {
						// Leaving 0: the button turns green and touchable, the "-" label is
						// replaced by the number, and the money icon is added. The icon is first
						// created here, so it is still null until the price has left 0 at least
						// once. The branch for returning to 0 relies on that order.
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
							// Moving between two non-zero totals only updates the number. The
							// button style stays as it was.
							customColorPriceFrontLabel.setText(String.valueOf(customColorPrice));
						}

						// Runs after the branches above so it can override the green style just
						// set when the new total exceeds the player's money. Example: with money
						// 5, a price going from 0 to 10 turns green above, then grey here.
						if ((Prefs.instance.money >= oldCustomColorPrice) && (Prefs.instance.money < customColorPrice)) { // green --> grey
							final Button.ButtonStyle style = new Button.ButtonStyle(customColorPriceBackButton.getStyle());
							style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("button_gray_small");
							customColorPriceBackButton.setStyle(style);
							customColorPriceBackButton.setTouchable(Touchable.disabled);

							customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft0);

		final Button buttonColorLeft1 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_yellow");
		// Same handler as the red button. The name "1" selects this colour.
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
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft1);

		final Button buttonColorLeft2 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_green");
		// Same handler as the red button. The name "2" selects this colour.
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
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft2);

		final Button buttonColorLeft3 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_gray");
		// Same handler as the red button. The name "3" selects this colour.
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
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft3);
		// Row break giving the 4 + 4 layout that the particle grid and both marker grids repeat.
		buttonsLayout.row();

		final Button buttonColorLeft4 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_blue");
		// Same handler as the red button. The name "4" selects this colour.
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
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft4);

		final Button buttonColorLeft5 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_cyan");
		// Same handler as the red button. The name "5" selects this colour.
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
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft5);

		final Button buttonColorLeft6 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_orange");
		// Same handler as the red button. The name "6" selects this colour.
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
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft6);

		final Button buttonColorLeft7 = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_blue_light");
		// Same handler as the red button. The name "7" selects this colour.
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
						}
					}
				}
			}
		});
		buttonsLayout.add(buttonColorLeft7);

		// Stack order is drawing order: particles first, then buttons, then saved-colour markers,
		// then chosen-colour markers on top.
		customColorLeftStack.add(buttonsLayout); // Add buttons to stack

		// Images are appended in button order, so the list index equals the colour value.
		colorImagesOld = new Array<Image>();
		/* Substance OLD colour displaying */
		final Table buttonsValidOldLayout = new Table();
		// Same padding and spacing as buttonsLayout, so each marker cell sits over its button.
		buttonsValidOldLayout.bottom().left().padLeft(50f).padBottom(30f).defaults().spaceRight(20f).spaceBottom(10f);

		final Image buttonColorLeft0Old = new Image(Assets.instance.homeAssets.assetHomeUi.skin, "color_choosed_old");
		// padRight here and padLeft on the chosen-colour markers place the two markers on opposite
		// sides of the same button.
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

		// The overlay ignores touches so clicks reach the buttons beneath it.
		buttonsValidOldLayout.setTouchable(Touchable.disabled);

		customColorLeftStack.add(buttonsValidOldLayout); // Add substance to stack

		// Markers start hidden. The actions at the end of the method reveal the pair for the first
		// item.
		for (final Image image : colorImagesOld) {
			image.setColor(1f, 1f, 1f, 0f);
		}

		// Same ordering rule as colorImagesOld: list index equals colour value.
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

		// Starts fully transparent. Nothing in this method fades it in.
		customColorLeftLayout.setColor(1f, 1f, 1f, 0f);
		// Inserted beneath barFrontLayout so the front layout keeps drawing on top of the panel.
		barStack.addActorBefore(barFrontLayout, customColorLeftLayout);
		/* Right */
		customColorRightLayout.padRight(80f).padBottom(30f);

		// Always false here because the index was just reset to 0, so the left arrow always starts
		// disabled.
		if (customColorItemIndexCurrent > 0) {
			customColorToLeftButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_left_on");
		} else {
			customColorToLeftButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_left_off");
			customColorToLeftButton.setTouchable(Touchable.disabled);
		}
		// Relies on the index being above 0. Disabling the arrow when the index reaches 0 keeps
		// that true.
		customColorToLeftButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

				final int oldIndex = customColorItemIndexCurrent;
				final int newIndex = customColorItemIndexCurrent - 1;

				// Reset both marker sets and cancel running fades before scheduling the switch.
				for (final Image image : colorImagesOld) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				for (final Image image : colorImagesOk) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				// The item being left shows its saved-colour and chosen-colour markers fully, then
				// fades them out over 0.5 s.
				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(oldIndex)).color).setColor(1f, 1f, 1f, 1f);
				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(oldIndex)).color)
						.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(oldIndex)).color).setColor(1f, 1f, 1f, 1f);
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(oldIndex)).color)
						.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 0.5f));
				// The new item's markers wait 0.5 s, then fade in over 0.5 s, so the two pairs
				// never show together. If both items share a colour, the same image fades out and
				// then back in. The delayed colour action reads its start colour only when it
				// begins.
				colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
						.get(customColorItemsValid.get(newIndex)).color)
						.addAction(Actions.sequence(Actions.delay(0.5f), Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f)));
				colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(newIndex)).color)
						.addAction(Actions.sequence(Actions.delay(0.5f), Actions.color(new Color(1f, 1f, 1f, 1f), 0.5f)));

				// The index moves after the markers are scheduled, because they read both the old
				// and the new position.
				customColorItemIndexCurrent--;

				// Reaching 0 disables the left arrow. Reaching size - 2 means the right arrow had
				// been disabled at the last item, so it is turned back on.
				if (customColorItemIndexCurrent == 0) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToLeftButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_off");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_off");
					customColorToLeftButton.setStyle(style);
					customColorToLeftButton.setTouchable(Touchable.disabled);
				} else if (customColorItemIndexCurrent == (customColorItemsValid.size - 2)) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToRightButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_on_down");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_on");
					customColorToRightButton.setStyle(style);
					customColorToRightButton.setTouchable(Touchable.enabled);
				}

				// Label is 1-based: index 0 of 3 items reads "1/3".
				customColorCurrentLabel.setText(String.valueOf(customColorItemIndexCurrent + 1) + "/" + String.valueOf(customColorItemsValid.size));
			}
		});
		customColorRightLayout.add(customColorToLeftButton).padRight(10f);

		// Shows "1/n" at start because the index is 0.
		customColorCurrentLabel = new Label(String.valueOf(customColorItemIndexCurrent + 1) + "/" + String.valueOf(customColorItemsValid.size),
				Assets.instance.homeAssets.assetHomeUi.skin, "default");
		customColorCurrentLabel.setAlignment(Align.center, Align.center);
		customColorRightLayout.add(customColorCurrentLabel).padRight(10f).prefWidth(100f);

		// The right arrow starts enabled only when there is more than one eligible item.
		if (customColorItemIndexCurrent < (customColorItemsValid.size - 1)) {
			customColorToRightButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_right_on");
		} else {
			customColorToRightButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "color_right_off");
			customColorToRightButton.setTouchable(Touchable.disabled);
		}
		// Relies on the index being below size - 1. Disabling the arrow at the last item keeps
		// that true.
		customColorToRightButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

				final int oldIndex = customColorItemIndexCurrent;
				final int newIndex = customColorItemIndexCurrent + 1;

				// Same reset as for the left arrow, so fades from rapid clicks do not overlap.
				for (final Image image : colorImagesOld) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				for (final Image image : colorImagesOk) {
					image.clearActions();
					image.setColor(1f, 1f, 1f, 0f);
				}

				// Mirrors the left arrow: the current pair fades out over 0.5 s, then the next
				// item's pair fades in after a 0.5 s delay.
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

				// Advanced only after the markers are scheduled, because they read both positions.
				customColorItemIndexCurrent++;

				// Reaching the last item disables the right arrow. Reaching 1 means the left arrow
				// was disabled at 0, so it is turned back on.
				if (customColorItemIndexCurrent == (customColorItemsValid.size - 1)) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToRightButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_off");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_right_off");
					customColorToRightButton.setStyle(style);
					customColorToRightButton.setTouchable(Touchable.disabled);
				} else if (customColorItemIndexCurrent == 1) {
					final Button.ButtonStyle style = new Button.ButtonStyle(customColorToLeftButton.getStyle());
					style.down = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_on_down");
					style.up = Assets.instance.homeAssets.assetHomeUi.skin.getDrawable("btn_color_left_on");
					customColorToLeftButton.setStyle(style);
					customColorToLeftButton.setTouchable(Touchable.enabled);
				}

				// Same 1-based counter as the left arrow sets.
				customColorCurrentLabel.setText(String.valueOf(customColorItemIndexCurrent + 1) + "/" + String.valueOf(customColorItemsValid.size));
			}
		});
		customColorRightLayout.add(customColorToRightButton).row();

		final Stack customColorPriceStack = new Stack();
		final Table customColorPriceBackLayout = new Table();
		// Starts grey and untouchable to match the initial price of 0. The colour listeners make
		// it green and touchable once there is something to buy.
		customColorPriceBackButton = new Button(Assets.instance.homeAssets.assetHomeUi.skin, "gray_small");
		customColorPriceBackButton.setTouchable(Touchable.disabled);
		customColorPriceBackButton.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {

				Assets.instance.commonAssets.assetsSounds.soundClick.play(Prefs.instance.volSound);

				// Charges the whole pending total, covering every edited item and not just the one
				// on display.
				Prefs.instance.money -= customColorPrice;

				// Everything pending is bought, so the panel returns to the zero-price state:
				// grey, untouchable, no icon, "-".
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
					// Must run before the write-back below, which compares against the colours
					// still saved in the config. After the write-back, the saved and chosen
					// colours are equal and this test would no longer fire.
					colorImagesOld.get(Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig
							.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
							.addAction(Actions.color(new Color(1f, 1f, 1f, 0f), 1f));
					colorImagesOld.get(customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
							.addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 1f));
				}

				// Copies the colours back by position. This relies on customColorTransformers
				// having the config's size and order, as built at the start. Non-eligible
				// transformers are copied unchanged.
				int count = 0;
				for (final Params.AssetTransformerElement trans : Assets.instance.assetParams.spaceships.get(currentSpaceship).display.transformersConfig) {
					trans.color = customColorTransformers.get(count).color;
					count++;
				}

				// Money and colours are persisted together, after both have been updated in
				// memory.
				Params.flushToPrefs(Assets.instance.assetParams);
				Prefs.instance.save();

				// The money label is refreshed from Prefs after the deduction. moneyLabel must
				// already be set elsewhere.
				moneyLabel.setText(String.valueOf(Prefs.instance.money));
			}
		});
		// Fixed 206 x 48 size for the price button, so the label and icon layered above it stay
		// over it.
		customColorPriceBackLayout.add(customColorPriceBackButton).size(206f, 48f);
		customColorPriceStack.add(customColorPriceBackLayout);

		customColorPriceFrontLayout = new Table();
		// "-" is the zero-price text that the colour listeners and the purchase handler switch
		// back to.
		customColorPriceFrontLabel = new Label("-", Assets.instance.homeAssets.assetHomeUi.skin, "default");
		customColorPriceFrontLabel.setAlignment(Align.center, Align.center);
		customColorPriceFrontLayout.add(customColorPriceFrontLabel);
		// No money icon while the price is 0. The first change that moves the price off 0 creates
		// it.
		customColorPriceFrontImage = null;

		customColorPriceStack.add(customColorPriceFrontLayout);

		final Table customColorPriceParticleLayout = new Table();
		// Starts grey and stopped to match the zero price. The colour listeners switch it between
		// grey and green.
		customColorPriceParticle = Assets.instance.commonAssets.assetsParticles.particleActorButtonSmall.cpy();
		customColorPriceParticle.setWidth(200f);
		customColorPriceParticle.setParticleColor(ParticleEffectActor.GRAY);
		customColorPriceParticle.setTouchable(Touchable.disabled);
		customColorPriceParticle.stopEmission();
		customColorPriceParticleLayout.add(customColorPriceParticle).prefHeight(48f).prefWidth(48f);
		customColorPriceStack.add(customColorPriceParticleLayout);

		// colspan 3 so the price row spans the left arrow, counter and right arrow above it.
		customColorRightLayout.add(customColorPriceStack).colspan(3).padTop(10f);

		// Starts transparent like the left layout. Nothing here fades it in.
		customColorRightLayout.setColor(1f, 1f, 1f, 0f);
		// Also inserted beneath barFrontLayout, after the left layout.
		barStack.addActorBefore(barFrontLayout, customColorRightLayout);

		// Reveal both markers of the first item over 1 s. The working list was just built from the
		// saved config, so both point at the saved colour and the two markers appear on the same
		// button.
		colorImagesOld.get(customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
				.addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 1f));
		colorImagesOk.get(customColorTransformers.get(customColorItemsValid.get(customColorItemIndexCurrent)).color)
				.addAction(Actions.color(new Color(1f, 1f, 1f, 1f), 1f));
	}
}
