package com.evriren.spevo.home.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.screens.AbstractGameScreen;
import com.evriren.spevo.utils.BuyUi;
import com.evriren.spevo.utils.ParticleEffectActor;

/**
 * Screen that owns its Stage, its BuyUi and every particle actor below. dispose releases all of
 * them, so any new effect field needs a matching release there.
 */
public class HomeUi extends AbstractGameScreen {

    private Stage stage;
    private BuyUi buyUi;

    /**
     * Both flags are cleared in dispose, so a screen reused after dispose starts with neither
     * custom view shown.
     */
    private boolean showCustom;
    private boolean showCustomColor;


    /**
     * Any of these single actors may be null. dispose skips the null ones.
     */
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

    @Override
    public void dispose() {
        stage.dispose();
        showCustom = false;
        showCustomColor = false;

        // Setting the field to null after releasing it means a second dispose call skips this
        // actor instead of releasing it twice.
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

        // Elements are disposed before clear because clear only drops the references without
        // releasing the effects.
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

    @Override
    public void render(float delta) {
        // The one-argument frame hook always goes through the two-argument overload with -1 as the
        // second argument.
        render(delta, -1);
    }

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
