package com.evriren.spevo.home.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.BuyUi;
import com.evriren.spevo.utils.LanguagesManager;
import com.evriren.spevo.utils.PagedScrollPane;
import com.evriren.spevo.utils.ParticleEffectActor;

/**
 * Home screen drawn on its own Stage. The stage uses a fixed 800x480 virtual area, so every
 * position in this class is in those units.
 */
public class HomeUi extends AbstractGameScreen {
	private Label					moneyLabel;
	private ProgressBar			progressAngle;
	private ProgressBar			progressCustomAngle;
	private ProgressBar			progressCustomDammage;
	private ProgressBar			progressCustomFireRate;
	private ProgressBar			progressCustomLife;
	private ProgressBar			progressCustomShield;
	private ProgressBar			progressCustomTrans;
	private ProgressBar			progressDammage;
	private ProgressBar			progressFireRate;
	private Array<ProgressBar>	progressLevelAmmo;
	private Array<ProgressBar>	progressLevelAngle;
	private Array<ProgressBar>	progressLevelFireRate;
	private Array<ProgressBar>	progressLevelFocus;
	private ProgressBar			progressLife;
	private ProgressBar			progressShield;
	private ProgressBar			progressTrans;
	private Array<Image>			scrollKnobImages;
	private Stage					stage;
	private BuyUi					buyUi;
	private int						currentSpaceship;
	private Stack					stackBuy;
	private boolean				showCustom;
	private boolean				showCustomColor;

	private PagedScrollPane		levelScroll;
	private ParticleEffectActor	particleLife, particleShield, particleTrans,
											particleDammage, particleFireRate,
											particleAngle;
	private ParticleEffectActor	particleButtonLife, particleButtonShield,
											particleButtonTrans, particleButtonDammage,
											particleButtonFireRate, particleButtonAngle;
	private ParticleEffectActor	particleCustomLife, particleCustomShield,
											particleCustomTrans, particleCustomDammage,
											particleCustomFireRate, particleCustomAngle;
	private Array<ParticleEffectActor>	particlesLevelAmmo, particlesLevelFireRate,
													particlesLevelAngle,
													particlesLevelFocus;
	private Array<ParticleEffectActor>	particlesLevelBuyAmmo,
													particlesLevelBuyFireRate,
													particlesLevelBuyAngle,
													particlesLevelBuyFocus;
	private int						scrollCurrentPage;

	/**
	 * Builds the buy popup for currentSpaceship. Any earlier popup is removed first, so only one
	 * is ever on the stage.
	 */
	private void buildStageBuy ( ) {
		if ( stackBuy != null ) {
			stackBuy.remove();
			stackBuy = null;
		}

		stackBuy = new Stack();
		stackBuy.setSize( 228.5714285714286F, 160 );
		// 400 and 240 are half of the 800x480 virtual size, so the popup is centred on screen.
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
		// The title plate is the label plus 80 px of width and 20 px of height. For example, a
		// label 60x20 gives a 140x40 plate.
		cellImageTitle.prefWidth( labelTitle.getWidth() + 20 * 2 + 20 * 2 )
				.prefHeight( labelTitle.getHeight() + 10 * 2 );
		// This replaces the padTop of 25 set above. The background moves down by half the title
		// height, so the title plate sits across its top edge.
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
				// This removes the popup from the stage but does not reset stackBuy.
				stackBuy.remove();
			}
		} );
		tableButtonCancel.top().right();
		tableButtonCancel
				.add( buttonBuyCancel ).maxSize( 32 ).prefSize( 32 ).right().top()
				.padTop( cellImageTitle.getPrefHeight() / 2 ).padRight( 5 );
		stackBuy.add( tableButtonCancel );

		// Content
		Table tableContent = new Table();
		// Content starts below the full title height plus 4 px.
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
		buttonBackPrice.addListener( new ChangeListener() {
			@Override
			public void changed ( ChangeEvent event, Actor actor ) {
				Assets.instance.commonAssets.assetsSounds.soundClick
						.play( Prefs.instance.volSound );
				// No balance check is made here. The price is subtracted from whatever Prefs
				// holds.
				Prefs.instance.money -= Assets.instance.assetParams.spaceships
						.get( currentSpaceship ).price;
				Assets.instance.assetParams.spaceships
						.get( currentSpaceship ).available = true;

				// Params must be flushed into Prefs before save(), or the new availability flag is
				// not persisted.
				Params.flushToPrefs( Assets.instance.assetParams );
				Prefs.instance.save();

				// Rebuilds the whole screen so the ship shows as owned. The money label is then
				// refreshed with the reduced amount.
				buildStage();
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
		// Label and icon ignore touches, so taps fall through to the green button stacked beneath
		// them.
		labelPrice.setTouchable( Touchable.disabled );
		tableFrontPrice.add( labelPrice ).padLeft( 10 ).padRight( 2 );

		Image imagePrice = new Image( Assets.instance.homeAssets.assetHomeUi.skin,
				"money_small" );
		imagePrice.setTouchable( Touchable.disabled );
		tableFrontPrice.add( imagePrice ).padRight( 10 );
		stackPriceBuy.add( tableFrontPrice );

		// The label must be laid out before its width is read. The button is label width + 78 wide
		// and 48 high. For example, a 40 px label gives a 118x48 button.
		labelPrice.validate();
		cellButtonPrice.size( labelPrice.getWidth() + 24 * 2 + 15 * 2, 24 * 2 );
		tableBackPrice.validate();
		tableBuyPrice.add( stackPriceBuy ).padRight( 5 );

		Button buttonBuy = new Button(
				Assets.instance.homeAssets.assetHomeUi.skin, "buy" );
		buttonBuy.addListener( new ChangeListener() {
			@Override
			public void changed ( ChangeEvent event, Actor actor ) {
				Assets.instance.commonAssets.assetsSounds.soundClick
						.play( Prefs.instance.volSound );
				// The second button opens the separate purchase UI on the same stage and skin.
				buyUi.buildStack( stage,
						Assets.instance.homeAssets.assetHomeUi.skin );
			}
		} );
		tableBuyPrice.add( buttonBuy );
		tableContent.add( tableBuyPrice ).padBottom( 10 ).row();

		stackBuy.add( tableContent );

		stage.addActor( stackBuy );
	}

	@Override
	public void render ( float deltaTime, int record ) {
		ExtendedGame.recordBegin( record );

		// Particles position
		particleLife.setOffset( MathUtils.clamp(
				progressLife.getVisualPercent() * ( 256 ) + 11, 16, 240 ) );
		// Each particle rides along its bar: percent * length + 11, clamped to 16 px from either
		// end. For length 256: 0 -> 16, 0.5 -> 139, 1 -> 240.
		particleShield.setOffset( MathUtils.clamp( progressShield.getVisualPercent()
				* ( 330 ) + 11, 16, 314 ) );
		particleTrans.setOffset( MathUtils.clamp(
				progressTrans.getVisualPercent() * ( 300 ) + 11, 16, 284 ) );
		// These three bars run the other way. The offset uses 1 - percent and is negated. For
		// example, 0.75 on a 256 bar gives 0.25*256+11 = 75, so the offset is -75.
		particleDammage.setOffset( -MathUtils.clamp(
				( 1 - progressDammage.getVisualPercent() ) * ( 256 ) + 11, 16, 240 ) );
		particleFireRate.setOffset( -MathUtils.clamp(
				( 1 - progressFireRate.getVisualPercent() ) * ( 330 ) + 11, 16, 314 ) );
		particleAngle.setOffset( -MathUtils.clamp(
				( 1 - progressAngle.getVisualPercent() ) * ( 300 ) + 11, 16, 284 ) );

		// Particles positions
		if ( showCustom ) {
			// The custom bars and particles exist only after the custom panel is built. Without
			// this check the first frames after showCustom is set would dereference null.
			if ( particleCustomLife != null && progressCustomLife != null
					&& particleCustomShield != null && progressCustomShield != null
					&& particleCustomTrans != null && progressCustomTrans != null
					&& particleCustomDammage != null && progressCustomDammage != null
					&& particleCustomFireRate != null && progressCustomFireRate != null
					&& particleCustomAngle != null && progressCustomAngle != null ) {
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

			// The loop runs to shipLevels.size, so every level array must hold at least that many
			// entries. Offset = clamp(percent*210 - 16, 0, 194) - 450. For example, 0 -> -450, 0.5
			// -> -361, 1 -> -256.
			if ( particlesLevelAmmo != null && progressLevelAmmo != null
					&& particlesLevelFireRate != null && progressLevelFireRate != null
					&& particlesLevelAngle != null && progressLevelAngle != null
					&& particlesLevelFocus != null && progressLevelFocus != null )
				for ( int i = 0; i < Assets.instance.assetParams.spaceships
						.get( currentSpaceship ).shipLevels.size; i++ ) {
					final int heightSelect = 210;
					particlesLevelAmmo.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelAmmo.get( i ).getVisualPercent()
															* ( heightSelect ) - 16, 0,
													heightSelect - 16 ) + ( -450 ) );
					particlesLevelFireRate.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelFireRate.get( i )
															.getVisualPercent()
															* ( heightSelect ) - 16, 0,
													heightSelect - 16 ) + ( -450 ) );
					particlesLevelAngle.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelAngle.get( i ).getVisualPercent()
															* ( heightSelect ) - 16, 0,
													heightSelect - 16 ) + ( -450 ) );
					particlesLevelFocus.get( i )
							.setOffset(
									MathUtils
											.clamp(
													progressLevelFocus.get( i ).getVisualPercent()
															* ( heightSelect ) - 16, 0,
													heightSelect - 16 ) + ( -450 ) );
				}

			// Page index minus one maps scroll pages to levels, so the first page has no level.
			// Out-of-range pages leave the knobs untouched. When showCustom is false, tracking
			// resets to page 0.
			if ( levelScroll != null
					&& levelScroll.getCurrentPageIndex() - 1 >= 0
					&& levelScroll.getCurrentPageIndex() - 1 < Assets.instance.assetParams.spaceships
							.get( currentSpaceship ).shipLevels.size ) {
				if ( scrollCurrentPage != levelScroll
						.getCurrentPageIndex() - 1 ) {
					// The previous knob fades to half alpha and the new one goes to full.
					// scrollKnobImages needs one entry per level.
					scrollKnobImages.get( scrollCurrentPage ).addAction(
							Actions.color( new Color( 1, 1, 1, 0.5F ) ) );
					scrollCurrentPage = levelScroll.getCurrentPageIndex() - 1;
					scrollKnobImages.get( scrollCurrentPage )
							.addAction( Actions.color( new Color( 1, 1, 1, 1 ) ) );
				}
			}
		} else
			scrollCurrentPage = 0;

		// Refreshed every frame, so money changed anywhere shows without an explicit update.
		moneyLabel.setText( String.valueOf( Prefs.instance.money ) );
		stage.act( deltaTime );
		stage.draw();

		ExtendedGame.recordEnd( record );
	}

	@Override
	public void resize ( int width, int height ) {
		// Passing true recentres the camera. The stretch viewport scales the 800x480 area to the
		// window without letterboxing.
		stage.getViewport().update( width, height, true );
	}

	@Override
	public void show ( ) {
		// A new stage is made on every show because hide disposes the old one.
		stage   = new Stage( new StretchViewport( 800, 480 ) ) {
			@Override
			public boolean keyDown ( int keyCode ) {
				// Back or Escape closes an open buy popup first. Only with no popup does it leave
				// the screen.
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
				// The key is still passed on, so focused actors get it too.
				return super.keyDown( keyCode );
			}
		};
		buildStage();
	}

	@Override
	public void hide ( ) {
		// The stage is disposed here; show() creates a new stage the next time the screen appears.
		stage.dispose();

		// Reset so the screen reopens in its default view.
		showCustom = false;
		showCustomColor = false;

		// Each effect is disposed and nulled, so a repeated hide skips it and the null checks in
		// render see it as absent.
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

		// The actors are disposed one by one before clearing, since clear() only drops the
		// references.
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

	@Override
	public InputProcessor getInputProcessor ( ) {
		// Returns the current stage. It changes on each show, so callers must fetch it after show.
		return stage;
	}
}
