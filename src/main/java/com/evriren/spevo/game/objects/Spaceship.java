/*
 * Runs one pooled player ship frame by frame: update turns drag or arrow-key input into a thrust
 * force, fires and culls bullets on a timer, drains or refills the transformation gauge, ticks
 * timed special modifiers and advances display animations. draw and its sibling draw methods
 * render the ship, its bullets, its effects and a ring of cursor sprites. Damage goes to the
 * shield first and then to life. Zero life switches the state to DISAPPEAR, turns collisions off
 * and spawns explosions, and the destroy flag is raised once the ship has left the play area. XP
 * moves a level index through config.shipLevels, which selects fire rate, bullet kind, damage,
 * spread and targeting. init must run after obtaining the ship from its pool and before update or
 * draw, and reset hands its pooled visuals back.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameWorldController;
import com.evriren.spevo.utils.Particle;

/**
 * Implements Pool.Poolable, so reset() is what clears an instance between uses. The bullets,
 * particles, animations and ship effects it obtains in init and update are handed back to their
 * pools there.
 */
public class Spaceship extends GameObject implements Pool.Poolable {
    /**
     * Ten cursor sprites sit 2π/10 (36 degrees) apart on a circle of radius CURSOR_RADIUS around
     * the body centre.
     */
    private static final int CURSOR_NUM = 10;
    private static final float CURSOR_RADIUS = 0.25f;
    /**
     * Begin and end durations passed to GameObject.startTransformation; stopTransformation reuses
     * the end value.
     */
    public static final float TIMER_TRANSFORMATION_BEGIN = 0.2f;
    public static final float TIMER_TRANSFORMATION_END = 0.5f;
    public static final float TIMER_TRANSFORMATION_LIVE = 0.5f;
    /**
     * A transformer element's range is the collision width times this factor, e.g. a width of 0.4
     * gives a range of 0.8.
     */
    public static final float TRANSFORMATION_RANGE_FACTOR = 2f;
    /**
     * Per-frame aggregates of the active specials. They are rebuilt from the lists in update,
     * updateBullets and canTranslate rather than kept in step as specials come and go.
     */
    boolean special10Sum = false;
    /**
     * accelTemp is this frame's thrust as an acceleration before multiplying by mass; accelSum is
     * the resulting force handed to Box2D.
     */
    Vector2 accelTemp = new Vector2();
    Vector2 accelSum = new Vector2();
    float special0Sum = 1f;
    boolean special5Sum = false;
    float special7Sum = 1f;
    int special8Sum = 1;
    boolean special13Sum = false;
    /**
     * Scratch objects reused on every shot and target search, so firing allocates no vectors or
     * arrays of its own.
     */
    Vector2 tempFirePosition = new Vector2();
    Array<Body> tempBodies = new Array<Body>();
    /**
     * Squared distance to the nearest candidate enemy found so far during the target search in
     * updateBullets.
     */
    float tempComputeLength2 = 0;
    /**
     * Forward thrust of a dying ship while it flies out of the play area in updateDisplacement.
     */
    public static final float DISAPPEAR_ACCELERATION = 20f;
    /**
     * Scales Assets.instance.time in updateCursor; at 1 the ring pulses once per second and turns
     * 0.75 of a turn per second.
     */
    private static final float RATIO_PROGRESS_TIME = 1f;
    /**
     * Gauge colours: updateParticleColor blends LIFE_CYAN toward LIFE_BLUE as the shield rises,
     * and LIFE_RED toward LIFE_GREEN as life rises.
     */
    public static final Color LIFE_BLUE = new Color(12f / 255f, 29f / 255f, 1f, 1f);
    public static final Color LIFE_CYAN = new Color(12f / 255f, 1f, 251f / 255f, 1f);
    public static final Color LIFE_GREEN = new Color(12f / 255f, 1f, 19f / 255f, 1f);
    public static final Color LIFE_RED = new Color(1f, 12f / 255f, 12f / 255f, 1f);
    /**
     * Last cursor sprite touched by updateCursor; reload reads its position to place the new
     * cursor particles.
     */
    Sprite tempSprite;

    /**
     * APPEAR lasts a single updateDisplacement call before turning into LIVE; DISAPPEAR is entered
     * only from receiveDammage on death.
     */
    private enum State {APPEAR, LIVE, DISAPPEAR}

    boolean special11Sum = false;
    private GameWorldController gameWorldController = null;
    private Params.AssetSpaceship config = null;
    /**
     * Index into config.shipLevels. currentShipLevelPrevious holds the value seen by the previous
     * update, and comparing the two raises gameNextLevelFlag for one frame.
     */
    private int currentShipLevel = 0;
    private int currentShipLevelPrevious = 0;
    /**
     * Reused Box2D filter. The ship switches between three category and mask pairs: normal,
     * transforming, and zero after death.
     */
    private Filter filter = new Filter();
    /**
     * Current life, shield and transformation gauge, in the units of the Constants tables; their
     * maxima come from those tables at the indices held in config.
     */
    private float gameLife = 0f;
    private float gameShield = 0f;
    private int gameXp = 0;
    private float gameTransformTime = 0f;
    /**
     * gameIsNoShield stays true after the shield hits zero until addShield is called; gameIsNoLife
     * only returns to false in reset.
     */
    private boolean gameIsNoLife = false;
    private boolean gameIsNoShield = false;
    /**
     * gameDestroyFlag is read through hasToBeDestroyed; gameIsDestroyed is set only from outside,
     * through setDistroyedFlag.
     */
    private boolean gameDestroyFlag = false;
    private boolean gameNextLevelFlag = false;
    /**
     * True from an addXp or addFullXp call until the start of the next update.
     */
    private boolean gameXpFlag = false;
    private boolean gameIsDestroyed = false;
    /**
     * Bullets fired by this ship. They are updated, drawn and culled here, and the list must be
     * empty before a dying ship raises its destroy flag.
     */
    public Array<Bullet> bullets = new Array<Bullet>();
    /**
     * Trigger state toggled by startFire and stopFire. A shot comes only while it is true and
     * timerFire has run out.
     */
    private boolean isFireing = false;
    private float timerFire = 0.0f;
    /**
     * Enemy body chosen as the target at the last shot, or null when no focus applied or no enemy
     * was near enough.
     */
    private Body target = null;
    /**
     * Active modifiers by kind. The first seven lists are ticked in updateSpecial and dropped when
     * their update returns true; specials15 and specials16 are ticked at the end of update and
     * dropped once their timer reaches zero.
     */
    public Array<Special.Special0> specials0 = new Array<Special.Special0>();
    public Array<Special.Special5> specials5 = new Array<Special.Special5>();
    public Array<Special.Special7> specials7 = new Array<Special.Special7>();
    public Array<Special.Special8> specials8 = new Array<Special.Special8>();
    public Array<Special.Special10> specials10 = new Array<Special.Special10>();
    public Array<Special.Special11> specials11 = new Array<Special.Special11>();
    public Array<Special.Special13> specials13 = new Array<Special.Special13>();
    public Array<Special.Special15> specials15 = new Array<Special.Special15>();
    public Array<Special.Special16> specials16 = new Array<Special.Special16>();

    /**
     * Explosion animations spawned on death; updateExplosions frees each one once it reports
     * checkDestroy.
     */
    private Array<AnimationSet> destroyExplosions = new Array<AnimationSet>();

    /**
     * Smoke trail that draw shows only while the ship is dead.
     */
    private Particle particleSmoke = null;

    /**
     * Animation run forward when a transformation starts and in LOOP_REVERSED mode when it stops.
     */
    private AnimationSet hollowAnim = null;

    private State state = State.APPEAR;
    /**
     * Short-lived effects started with startEffect and freed by updateEffects once they report
     * hasToBeDestroyed.
     */
    private Array<ShipEffect> effects = new Array<ShipEffect>();

    // display properties
    private float gameLifeRatio = 0f;
    /**
     * Ratios shown by the gauges. Life, shield and XP ease toward their targets in
     * updateDisplayRatio, while the transformation ratio follows its gauge directly.
     */
    private float gameShieldRatio = 0f;
    private float gameXpRatio = 0f;
    private float gameTransformRatio = 0f;
    /**
     * Particle and animation replayed on each level up; both follow the body position in
     * updateLevelUp.
     */
    private Particle levelUpParticle = null;
    private AnimationSet levelUpAnim = null;

    /**
     * CURSOR_NUM sprites paired by index with cursorParticles; updateCursor moves each particle to
     * the centre of its sprite.
     */
    private Array<Sprite> cursor = new Array<Sprite>();
    private Array<Particle> cursorParticles = new Array<Particle>();
    /**
     * Seconds of slowed thrust left; setIce sets it and update counts it down to zero.
     */
    private float timerIce = 0f;

    @Override
    public void reset() {
        super.reset();
        config = null;
        currentShipLevel = 0;
        currentShipLevelPrevious = 0;
        gameLife = 0f;
        gameShield = 0f;
        gameXp = 0;
        gameTransformTime = 0f;
        gameIsNoLife = false;
        gameIsNoShield = false;
        gameDestroyFlag = false;
        gameNextLevelFlag = false;
        gameIsDestroyed = false;
        GamePools.instance.poolBullets.freeAll(bullets);
        bullets.clear();
        isFireing = false;
        timerFire = 0.0f;
        target = null;
        specials0.clear();
        specials5.clear();
        specials7.clear();
        specials8.clear();
        specials10.clear();
        specials11.clear();
        specials13.clear();
        specials15.clear();
        specials16.clear();
        if (destroyExplosions != null) {
            Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0)
                    .freeAll(destroyExplosions);
            destroyExplosions.clear();
        }
        if (particleSmoke != null) {
            Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2)
                    .free(particleSmoke);
            particleSmoke = null;
        }
        if (hollowAnim != null) {
            Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0)
                    .free(hollowAnim);
        }
        state = State.APPEAR;
        GamePools.instance.poolShipEffects.freeAll(effects);
        effects.clear();
        gameLifeRatio = 1f;
        gameShieldRatio = 1f;
        gameXpRatio = 0f;
        gameTransformRatio = 1f;
        gameXpFlag = false;
        if (levelUpParticle != null) {
            Assets.instance.gameAssets.assetGameParticles.poolParticles.get(23).free(levelUpParticle);
            levelUpParticle = null;
        }
        if (levelUpAnim != null) {
            Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).free(levelUpAnim);
            levelUpAnim = null;
        }
        cursor.clear();
        // Cursor particles leave attached mode before going back to the pool, undoing the
        // setAttached(true) done in init and reload.
        if (cursorParticles != null)
            for (Particle p : cursorParticles)
                p.getEmitters().first().setAttached(false);
        if (cursorParticles != null) {
            Assets.instance.gameAssets.assetGameParticles.poolParticles.get(0).freeAll(cursorParticles);
            cursorParticles.clear();
        }
        timerIce = 0f;
    }

    /**
     * Sets up the body through GameObject.init using the physics entry of spaceships at shipType,
     * with category 2 and mask 1445. It then builds transformer elements, lights, starting stats,
     * pooled visuals and the cursor ring. shipType must be a valid index into
     * Assets.instance.assetParams.spaceships. Returns this so the call can be chained after
     * obtain().
     */
    public Spaceship init(GameWorldController gameWorldController, int shipType, float posx, float posy, float angle) {
        super.init(gameWorldController.world, posx, posy, 0, 0, angle, Assets.instance.assetParams.spaceships.get(shipType).physics.moveAngularSpeedMaxDeg,
                Assets.instance.assetParams.spaceships.get(shipType).physics.collisionShapeWidth,
                Assets.instance.assetParams.spaceships.get(shipType).physics.collisionShapeHeight,
                BodyDef.BodyType.DynamicBody, null, false, Assets.instance.assetParams.spaceships.get(shipType).physics.moveLinearDamping,
                Assets.instance.assetParams.spaceships.get(shipType).physics.moveAngularDamping,
                Assets.instance.assetParams.spaceships.get(shipType).physics.collisionShapeType,
                Assets.instance.assetParams.spaceships.get(shipType).physics.collisionFixtureDensity,
                Assets.instance.assetParams.spaceships.get(shipType).physics.collisionFixtureRestitution,
                Assets.instance.assetParams.spaceships.get(shipType).physics.collisionFixtureFriction,
                (short) 2, (short) 1445);

        // init properties
        this.gameWorldController = gameWorldController;
        // The user data lets code that holds only a Box2D body reach the game object behind it, as
        // updateBullets does when it checks bodies for Ennemy.
        body.setUserData(this);
        // All later reads of ship settings go through this config rather than the shared params
        // entry.
        config = Assets.instance.assetParams.spaceships.get(shipType).cpy();

        // display properties
        Params.AssetTransformerElement tempElement;
        // Adds one pooled transformer element per configured entry and reads it back with get(i),
        // so transformerElements must be empty on entry. isTransforming and updateBullets look
        // only at element 0.
        for (int i = 0; i < Assets.instance.assetParams.spaceships.get(shipType).display.transformersConfig.size; i++) {
            tempElement = config.display.transformersConfig.get(i);
            transformerElements.add(GamePools.instance.poolTransformerElements.obtain());
            transformerElements.get(i).init(posx, posy, tempElement.localX, tempElement.localY,
                    tempElement.type, tempElement.color,
                    tempElement.localW, tempElement.localH,
                    config.physics.collisionShapeWidth * TRANSFORMATION_RANGE_FACTOR,
                    tempElement.flipX, tempElement.flipY, tempElement.rotAngle,
                    config.display.particleIndex, config.display.particleColor);
        }
        // One light per configured ship light, created through the world controller's ray handler.
        for (Params.AssetShipLight shipLight : config.display.lights) {
            addLight(gameWorldController.rayHandler, shipLight.lightType, shipLight.lightColor,
                    shipLight.lightY, shipLight.lightX, shipLight.lightAngleDeg,
                    shipLight.lightDistance, true, true);
        }

        // set player properties
        gameLife = Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex];
        gameShield = Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex];
        gameTransformTime = Constants.SPACESHIP_TRANS_CONF[config.transMaxIndex];
        float baseFireRate = Constants.SPACESHIP_FIRERATE_CONF[config.fireRateIndex];
        // The first shot waits one full interval, the level multiplier times the base rate, e.g.
        // 0.5 × 0.4 = 0.2 s, with no Special0 modifier applied yet.
        timerFire = Constants.SPACESHIP_LEVEL_FIRERATE_CONF[config.shipLevels
                .get(currentShipLevel).fireRateIndex] * baseFireRate;
        particleSmoke = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2)
                .obtain();
        // The smoke emitter's maximum x scale is twice the collision width, so the trail matches
        // the ship's size.
        particleSmoke.getEmitters().first().getXScale()
                .setHighMax(config.physics.collisionShapeWidth * 2);
        hollowAnim = Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0)
                .obtain();
        // hollowAnim is sized at five times the collision width and started at once; levelUpAnim,
        // at three times the width and in REVERSED mode, waits for a level up to start.
        hollowAnim.init(body.getPosition(), 0, new Vector2(), 0.25f,
                config.physics.collisionShapeWidth * 5);
        hollowAnim.start();
        levelUpAnim = Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0)
                .obtain();
        levelUpAnim.init(body.getPosition(), 0, new Vector2(), 0.5f,
                config.physics.collisionShapeWidth * 3);
        levelUpAnim.setMode(Animation.PlayMode.REVERSED);

        // physic properties
        filter.categoryBits = 2;
        filter.maskBits = 1445;
        body.getFixtureList().get(0).setFilterData(filter);

        // effects
        startEffect(ShipEffect.EFFECT_SPAWN, 0.01f);

        // xp particle
        levelUpParticle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(23)
                .obtain();
        levelUpParticle.start();

        // cursor particles
        for (int i = 0; i < CURSOR_NUM; i++) {
            // Sprite i sits at angle 2πi/10 on the radius-0.25 circle, shifted by half its size so
            // its centre lies on the circle, e.g. i = 0 is centred at (0.25, 0) from the body. Its
            // rotation steps −36 degrees per index.
            Sprite sprite = new Sprite(
                    Assets.instance.gameAssets.assetGameTransformers.cursorAtlasRegion);
            sprite.setSize(0.15f, 0.15f);
            sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
            sprite.setPosition(CURSOR_RADIUS * MathUtils.cos(2 * MathUtils.PI * i / CURSOR_NUM) + body.getPosition().x - sprite.getWidth() / 2, CURSOR_RADIUS * MathUtils.sin(2 * MathUtils.PI * i / CURSOR_NUM) + body.getPosition().y - sprite.getHeight() / 2);
            sprite.setColor(LIFE_BLUE.r, LIFE_BLUE.g, LIFE_BLUE.b, 0.5f);
            sprite.setRotation(-360 * i / CURSOR_NUM);
            cursor.add(sprite);
            // Each cursor particle starts at its sprite's centre with the LIFE_BLUE tint that
            // updateParticleColor gives a full shield.
            Particle effect = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(0).obtain();
            effect.setPosition(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
            effect.getEmitters().first().getTint().setColors(new float[]{LIFE_BLUE.r, LIFE_BLUE.g, LIFE_BLUE.b, LIFE_BLUE.a});
            effect.getEmitters().first().setAttached(true);
            cursorParticles.add(effect);
        }

        return this;
    }

    /**
     * Only raises the trigger flag; timing, aiming and spawning all happen in updateBullets.
     */
    public void startFire() {
        isFireing = true;
    }

    public void stopFire() {
        isFireing = false;
    }

    @Override
    public void update(float deltaTime, float alpha, boolean isDynamic) {
        // level up flag
        gameXpFlag = false;
        if (currentShipLevel != currentShipLevelPrevious)
            gameNextLevelFlag = true;
        else
            gameNextLevelFlag = false;
        currentShipLevelPrevious = currentShipLevel;

        // special10 update
        special10Sum = false;
        // Any Special10 with avoidRotation is enough to pass isDynamic as false to
        // GameObject.update for this frame.
        for (Special.Special10 s : specials10)
            special10Sum = special10Sum || s.avoidRotation;

        // super update (must be after special10 update !)
        super.update(deltaTime, alpha, isDynamic && !special10Sum);

        updateTrans(deltaTime);
        updateDisplacement(deltaTime, alpha, isDynamic);
        updateBullets(deltaTime);
        updateSpecial(deltaTime);

        // display properties
        updateExplosions(deltaTime);
        updateHollow(deltaTime);
        updateLevelUp(deltaTime);
        updateEffects(deltaTime);
        updateDisplayRatio(deltaTime);
        // The ice timer never goes below zero, so updateDisplacement's timerIce > 0 test ends
        // exactly when it runs out.
        timerIce = Math.max(timerIce - deltaTime, 0f);
        // specials15 and specials16 are ticked here rather than in updateSpecial, and removal
        // depends on timer ≤ 0. Walking from the end keeps removeIndex from skipping the entry
        // after a removed one.
        int size = specials15.size;
        for (int i = size - 1; i >= 0; i--) {
            specials15.get(i).update(deltaTime);
            if (specials15.get(i).timer <= 0f)
                specials15.removeIndex(i);
        }
        size = specials16.size;
        for (int i = size - 1; i >= 0; i--) {
            specials16.get(i).update(deltaTime);
            if (specials16.get(i).timer <= 0f)
                specials16.removeIndex(i);
        }
    }

    /**
     * While transforming, the gauge drains one second per second and ends the transformation at
     * zero, except the last one of a dead ship. Otherwise it refills ten times slower, so a gauge
     * of T seconds takes 10·T seconds to refill from empty, capped at its maximum.
     */
    private void updateTrans(float deltaTime) {
        if (isTransforming()) {
            gameTransformTime = Math.max(gameTransformTime - deltaTime, 0);
            if (gameTransformTime <= 0 && !gameIsNoLife)
                stopTransformation();
        } else {
            gameTransformTime = Math.min(gameTransformTime + deltaTime / 10f,
                    Constants.SPACESHIP_TRANS_CONF[config.transMaxIndex]);
        }
    }

    /**
     * Positions come from Assets.instance.time, not deltaTime. The radius swings between 0.75 and
     * 1.25 times CURSOR_RADIUS (0.1875 to 0.3125) once per second while the ring turns 270 degrees
     * per second, each sprite keeping its 36-degree slot.
     */
    private void updateCursor(float deltaTime) {
        for (int i = 0; i < CURSOR_NUM; i++) {
            tempSprite = cursor.get(i);
            tempSprite.setPosition(
                    (MathUtils.sin(2 * MathUtils.PI * Assets.instance.time * RATIO_PROGRESS_TIME) * 0.25f + 1) * CURSOR_RADIUS *
                            MathUtils.cos(
                                    2 * MathUtils.PI * i / CURSOR_NUM + 2 * MathUtils.PI * Assets.instance.time * RATIO_PROGRESS_TIME *
                                            0.75f) + body.getPosition().x -
                            tempSprite.getWidth() / 2,
                    (MathUtils.sin(2 * MathUtils.PI * Assets.instance.time * RATIO_PROGRESS_TIME) * 0.25f + 1) * CURSOR_RADIUS *
                            MathUtils.sin(
                                    2 * MathUtils.PI * i / CURSOR_NUM + 2 * MathUtils.PI * Assets.instance.time * RATIO_PROGRESS_TIME *
                                            0.75f) + body.getPosition().y -
                            tempSprite.getHeight() / 2);
            // Sprite i faces 36·i − 180 + 270·t degrees, turning with the ring.
            tempSprite.setRotation(
                    360 * i / CURSOR_NUM - 180 + 360 * Assets.instance.time * RATIO_PROGRESS_TIME * 0.75f);
            cursorParticles.get(i).setPosition(tempSprite.getX() + tempSprite.getWidth() / 2,
                    tempSprite.getY() + tempSprite.getHeight() / 2);
        }
    }

    private void updateDisplayRatio(float deltaTime) {
        // A lerp with factor deltaTime closes that fraction of the gap per frame: about 1.7% at 60
        // fps, roughly 63% per second. A drop from 1 to 0.5 therefore shows as about 0.99 after
        // one frame.
        gameLifeRatio = MathUtils.lerp(gameLifeRatio,
                gameLife / Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex],
                1f * deltaTime);
        gameShieldRatio = MathUtils.lerp(gameShieldRatio,
                gameShield /
                        Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex],
                1f * deltaTime);
        // An xpNextLevel of −1 marks the last level; the bar then fills toward 1 instead of
        // dividing by it.
        if (config.shipLevels.get(currentShipLevel).xpNextLevel == -1f)
            gameXpRatio = MathUtils.lerp(gameXpRatio, 1, 1f * deltaTime);
        else
            gameXpRatio = MathUtils.lerp(gameXpRatio,
                    (float) gameXp / config.shipLevels.get(currentShipLevel).xpNextLevel,
                    1f * deltaTime);
        // The transformation ratio is not smoothed, so the gauge tracks drains and refills
        // exactly.
        gameTransformRatio = gameTransformTime /
                Constants.SPACESHIP_TRANS_CONF[config.transMaxIndex];
    }

    private void updateEffects(float deltaTime) {
        // Updates every effect at the body position first, then frees finished ones from the end
        // so that removals do not shift entries still to be checked.
        for (ShipEffect se : effects) {
            se.update(deltaTime, body.getPosition());
        }
        for (int i = effects.size - 1; i >= 0; i--) {
            if (effects.get(i).hasToBeDestroyed()) {
                GamePools.instance.poolShipEffects.free(effects.get(i));
                effects.removeIndex(i);
            }
        }
    }

    public void updateExplosions(float deltaTime) {
        // Runs backwards so an explosion freed and removed at index i does not shift the ones
        // still to be updated.
        for (int i = destroyExplosions.size - 1; i >= 0; i--) {
            destroyExplosions.get(i).update(deltaTime, body.getPosition());
            if (destroyExplosions.get(i).checkDestroy()) {
                Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0)
                        .free(destroyExplosions.get(i));
                destroyExplosions.removeIndex(i);
            }
        }
    }

    public void updateHollow(float deltaTime) {
        // Keeps the animation on the body even when it is not playing, so it starts in the right
        // place.
        hollowAnim.update(deltaTime, body.getPosition());
    }

    public void updateLevelUp(float deltaTime) {
        // Moves the level-up animation and particle with the body every frame, whether or not a
        // level up is playing.
        levelUpAnim.update(deltaTime, body.getPosition());
        levelUpParticle.setPosition(body.getPosition().x, body.getPosition().y);
    }

    private void updateSpecial(float deltaTime) {
        // Each special's update returns true when it has expired. Lists are walked from the end so
        // removeIndex never skips an entry.
        int size;
        size = specials0.size;
        for (int i = size - 1; i >= 0; i--)
            if (specials0.get(i).update(deltaTime))
                specials0.removeIndex(i);
        size = specials5.size;
        for (int i = size - 1; i >= 0; i--)
            if (specials5.get(i).update(deltaTime))
                specials5.removeIndex(i);
        size = specials7.size;
        for (int i = size - 1; i >= 0; i--)
            if (specials7.get(i).update(deltaTime))
                specials7.removeIndex(i);
        size = specials8.size;
        for (int i = size - 1; i >= 0; i--)
            if (specials8.get(i).update(deltaTime))
                specials8.removeIndex(i);
        size = specials10.size;
        for (int i = size - 1; i >= 0; i--)
            if (specials10.get(i).update(deltaTime))
                specials10.removeIndex(i);
        size = specials11.size;
        for (int i = size - 1; i >= 0; i--)
            if (specials11.get(i).update(deltaTime))
                specials11.removeIndex(i);
        size = specials13.size;
        for (int i = size - 1; i >= 0; i--)
            if (specials13.get(i).update(deltaTime))
                specials13.removeIndex(i);
    }

    /**
     * Builds this frame's thrust from input or state, slows it under ice and adds the pending
     * pushes from GameObject. It then applies mass × acceleration as a force, so ships of
     * different mass accelerate alike. The push fields are cleared afterwards, so each push lasts
     * a single step.
     */
    private void updateDisplacement(float deltaTime, float alpha, boolean isDynamic) {
        accelTemp.set(0, 0);
        switch (state) {
            // APPEAR produces no thrust and turns into LIVE on its first pass.
            case APPEAR:
                state = State.LIVE;
                break;
            case LIVE:
                // Drag input takes priority over keys. Its length saturates at 0.5: ac = min(0.5,
                // len) × 50, so a drag of 0.2 gives 10 and anything from 0.5 up gives 25, pointing
                // along the drag direction.
                if (gameWorldController.isDepDrag()) {
                    float ac = Math.min(0.5f,
                            gameWorldController.getDepDragVector().len()) *
                            25f / 0.5f;
                    accelTemp.set(ac, 0).rotateRad(
                            gameWorldController.getDepDragVector().angleRad());
                } else if ((Gdx.input.isKeyPressed(Keys.LEFT) || Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.RIGHT) || Gdx.input.isKeyPressed(Keys.DOWN))) {
                    if (Gdx.input.isKeyPressed(Keys.LEFT)) {
                        accelTemp.add(-25f, 0);
                    }
                    if (Gdx.input.isKeyPressed(Keys.UP)) {
                        accelTemp.add(0, 25f);
                    }
                    if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
                        accelTemp.add(25f, 0);
                    }
                    if (Gdx.input.isKeyPressed(Keys.DOWN)) {
                        accelTemp.add(0, -25f);
                    }
                    accelTemp.scl(1f);
                }
                break;
            case DISAPPEAR:
                // While disappearing, the ship thrusts forward at DISAPPEAR_ACCELERATION. It
                // raises the destroy flag only once it is past |x| > 6 or |y| > 3.6 and all of its
                // own bullets are gone. Until then it keeps flying.
                if ((Math.abs(body.getPosition().x) > 6f ||
                        Math.abs(body.getPosition().y) > 3.6000001f) &&
                        bullets.size == 0) {
                    gameDestroyFlag = true;
                    accelTemp.set(0, 0);
                } else
                    accelTemp.set(DISAPPEAR_ACCELERATION, 0).rotateRad(body.getAngle());
                break;
        }
        // Ice quarters the input or disappear thrust, e.g. 25 becomes 6.25, before the effect
        // pushes are added, so those pushes keep their full strength.
        if (timerIce > 0)
            accelTemp.scl(0.25f);
        accelTemp.add(addAccelLinearEffect);
        // scl(mass) changes accelTemp in place, and lerp with factor 1 makes accelSum equal to
        // that force.
        accelSum.lerp(accelTemp.scl(body.getMass()), 1f);
        body.applyForceToCenter(accelSum, true);
        body.applyTorque(addAccelRotateEffect, true);
        addAccelLinearEffect.set(0, 0);
        addAccelRotateEffect = 0f;
    }

    /**
     * Rebuilds the special aggregates, moves and culls bullets, then fires a volley when the timer
     * has run out. Firing and the fire timer are frozen while transformer element 0 is
     * transforming.
     */
    private void updateBullets(float deltaTime) {
        // Empty lists give neutral values: ×1 rate, no reverse shot, ×1 damage, no extra fan
        // bullets and no forced targeting.
        special0Sum = 1f;
        for (Special.Special0 s : specials0)
            special0Sum *= s.fireRateMul;
        special5Sum = false;
        for (Special.Special5 s : specials5)
            special5Sum = special5Sum || s.fireReverse;
        special7Sum = 1f;
        for (Special.Special7 s : specials7)
            special7Sum *= s.dammageMul;
        special8Sum = 0;
        for (Special.Special8 s : specials8)
            special8Sum += s.fireAngleNum;
        special13Sum = specials13.size > 0;

        for (Bullet b : bullets) {
            b.update(deltaTime, b.body.getAngle(), true);
        }
        int size = bullets.size;
        // Bullets are freed once outside x in [−12, 12] or y in [−7.2, 7.2], twice the bounds a
        // dying ship must pass before its destroy flag.
        for (int i = size - 1; i >= 0; i--) {
            if (bullets.get(i).body.getPosition().x < -12f ||
                    bullets.get(i).body.getPosition().x > 12f ||
                    bullets.get(i).body.getPosition().y < -7.2000003f ||
                    bullets.get(i).body.getPosition().y > 7.2000003f) {
                GamePools.instance.poolBullets.free(bullets.get(i));
                bullets.removeIndex(i);
            }
        }

        if (!transformerElements.get(0).isTransforming()) {
            // timerFire keeps falling below zero while the trigger is released, so the next
            // startFire shoots on the following update.
            timerFire -= deltaTime;
            if ((timerFire <= 0) && isFireing) {
                Assets.instance.gameAssets.assetGameSound.soundFire
                        .play(Prefs.instance.volSound);
                // With focus on for this level, or any Special13 active, the nearest enemy that is
                // neither dead nor transforming and lies within squared distance 100 (closer than
                // 10 units) becomes the target. Otherwise target stays null.
                target = null;
                tempComputeLength2 = 100f;
                if (Constants.SPACESHIP_LEVEL_FOCUS_CONF[config.shipLevels
                        .get(currentShipLevel).fireFocusIndex] || special13Sum) {
                    gameWorldController.world.getBodies(tempBodies);
                    for (Body b : tempBodies) {
                        if (b.getUserData() != null) {
                            if (b.getUserData() instanceof Ennemy &&
                                    !((Ennemy) b.getUserData()).isDead() &&
                                    !((Ennemy) b.getUserData()).isTransforming()) {
                                float tempL2 = b.getPosition().dst2(body.getPosition());
                                if (tempL2 < tempComputeLength2) {
                                    tempComputeLength2 = tempL2;
                                    target = b;
                                }
                            }
                        }
                    }
                }
                // For each fire point, the local (fireX, fireY) is rotated by angle − π/2 so that
                // local +y points along the heading, e.g. (0, 0.1) at angle 0 becomes (0.1, 0),
                // then moved to the body position.
                for (int i = 0; i < config.physics.numFire; i++) {
                    tempFirePosition.set(config.physics.fireX[i], config.physics.fireY[i]);
                    tempFirePosition.rotateRad(body.getAngle() - MathUtils.PI / 2);
                    tempFirePosition.add(body.getPosition());
                    // The interval includes special0Sum, e.g. base 0.4, level factor 0.5 and two
                    // Special0 of 0.5 each give 0.4 × 0.25 × 0.5 = 0.05 s. It is set inside the
                    // loop, but every fire point gives the same value.
                    float baseFireRate = Constants.SPACESHIP_FIRERATE_CONF[config.fireRateIndex];
                    float fireRate = baseFireRate * special0Sum;
                    timerFire = Constants.SPACESHIP_LEVEL_FIRERATE_CONF[config.shipLevels
                            .get(currentShipLevel).fireRateIndex] * fireRate;
                    // Main shot along the heading. Bullet kind comes from the level's bulletIndex,
                    // damage is level damage × ship damage × special7Sum, and the target is passed
                    // only when focus applies. The last two flags tell the bullet whether any
                    // Special15 or Special16 is active.
                    bullets.add(GamePools.instance.poolBullets.obtain()
                            .init(gameWorldController.world,
                                    gameWorldController.rayHandler,
                                    Constants.SPACESHIP_LEVEL_BULLET_CONF[config.shipLevels
                                            .get(currentShipLevel).bulletIndex],
                                    tempFirePosition.x, tempFirePosition.y,
                                    body.getAngle(), (short) 16,
                                    (short) 420,
                                    Constants.SPACESHIP_LEVEL_DAMMAGE_CONF[config.shipLevels
                                            .get(currentShipLevel).bulletIndex] *
                                            Constants.SPACESHIP_DAMMAGE_CONF[config.dammageIndex] *
                                            special7Sum,
                                    (Constants.SPACESHIP_LEVEL_FOCUS_CONF[config.shipLevels
                                            .get(currentShipLevel).fireFocusIndex] || special13Sum) ?
                                            target :
                                            null, false, specials15.size > 0, specials16.size > 0));
                    // The backward shot at heading + π, added when any Special5 requests it, is
                    // never given a target.
                    if (special5Sum)
                        bullets.add(GamePools.instance.poolBullets.obtain()
                                .init(gameWorldController.world,
                                        gameWorldController.rayHandler,
                                        Constants.SPACESHIP_LEVEL_BULLET_CONF[config.shipLevels
                                                .get(currentShipLevel).bulletIndex],
                                        tempFirePosition.x, tempFirePosition.y,
                                        body.getAngle() + MathUtils.PI, (short) 16,
                                        (short) 420,
                                        Constants.SPACESHIP_LEVEL_DAMMAGE_CONF[config.shipLevels
                                                .get(currentShipLevel).bulletIndex] *
                                                Constants.SPACESHIP_DAMMAGE_CONF[config.dammageIndex] *
                                                special7Sum,
                                        null, false, specials15.size > 0, specials16.size > 0));
                    // extra bullets fan out in pairs on both sides of the ship's heading
                    if (Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] +
                            Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels
                                    .get(currentShipLevel).fireAngleIndex] + special8Sum > 1)
                        for (int j = 1; j < Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] +
                                Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels
                                        .get(currentShipLevel).fireAngleIndex] + special8Sum; j++) {
                            // With N = base count + level count + special8Sum, j runs from 1 to N
                            // − 1 and each j adds one bullet on each side at ±j·S/(N − 1). S is
                            // base angle + level angle + 10 per Special8 count, in degrees. E.g. N
                            // = 3 and S = 30 give offsets ±15 and ±30, so five bullets per fire
                            // point.
                            tempFirePosition.set(config.physics.fireX[i],
                                    config.physics.fireY[i]);
                            tempFirePosition.rotateRad(
                                    body.getAngle() - MathUtils.PI / 2);
                            tempFirePosition.add(body.getPosition());
                            bullets.add(GamePools.instance.poolBullets.obtain()
                                    .init(gameWorldController.world,
                                            gameWorldController.rayHandler,
                                            Constants.SPACESHIP_LEVEL_BULLET_CONF[config.shipLevels
                                                    .get(currentShipLevel).bulletIndex],
                                            tempFirePosition.x, tempFirePosition.y,
                                            body.getAngle() + j *
                                                    (Constants.SPACESHIP_FIREANGLE_CONF[config.fireAngleIndex] +
                                                            Constants.SPACESHIP_LEVEL_FIREANGLE_CONF[config.shipLevels
                                                                    .get(currentShipLevel).fireAngleIndex] +
                                                            special8Sum * 10) * MathUtils.degreesToRadians /
                                                    (Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] +
                                                            Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels
                                                                    .get(currentShipLevel).fireAngleIndex] +
                                                            special8Sum - 1),
                                            (short) 16,
                                            (short) 420,
                                            Constants.SPACESHIP_LEVEL_DAMMAGE_CONF[config.shipLevels
                                                    .get(currentShipLevel).bulletIndex] *
                                                    Constants.SPACESHIP_DAMMAGE_CONF[config.dammageIndex] *
                                                    special7Sum,
                                            (Constants.SPACESHIP_LEVEL_FOCUS_CONF[config.shipLevels
                                                    .get(currentShipLevel).fireFocusIndex] || special13Sum) ?
                                                    target :
                                                    null,
                                            false, specials15.size > 0, specials16.size > 0));
                            bullets.add(GamePools.instance.poolBullets.obtain()
                                    .init(gameWorldController.world,
                                            gameWorldController.rayHandler,
                                            Constants.SPACESHIP_LEVEL_BULLET_CONF[config.shipLevels
                                                    .get(currentShipLevel).bulletIndex],
                                            tempFirePosition.x, tempFirePosition.y,
                                            body.getAngle() - j *
                                                    (Constants.SPACESHIP_FIREANGLE_CONF[config.fireAngleIndex] +
                                                            Constants.SPACESHIP_LEVEL_FIREANGLE_CONF[config.shipLevels
                                                                    .get(currentShipLevel).fireAngleIndex] +
                                                            special8Sum * 10) * MathUtils.degreesToRadians /
                                                    (Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] +
                                                            Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels
                                                                    .get(currentShipLevel).fireAngleIndex] +
                                                            special8Sum - 1),
                                            (short) 16,
                                            (short) 420,
                                            Constants.SPACESHIP_LEVEL_DAMMAGE_CONF[config.shipLevels
                                                    .get(currentShipLevel).bulletIndex] *
                                                    Constants.SPACESHIP_DAMMAGE_CONF[config.dammageIndex] *
                                                    special7Sum,
                                            (Constants.SPACESHIP_LEVEL_FOCUS_CONF[config.shipLevels
                                                    .get(currentShipLevel).fireFocusIndex] || special13Sum) ?
                                                    target :
                                                    null,
                                            false, specials15.size > 0, specials16.size > 0));
                        }
                }
            }
        }
    }

    /**
     * Switches the fixture to the transforming category and mask, plays the start sound and runs
     * hollowAnim forward. updateTrans later calls stopTransformation when the gauge empties.
     */
    public void startTransformation() {
        super.startTransformation(TIMER_TRANSFORMATION_BEGIN,
                TIMER_TRANSFORMATION_END);
        Assets.instance.gameAssets.assetGameSound.soundTransStart
                .play(Prefs.instance.volSound);
        filter.categoryBits = 8;
        filter.maskBits = 1;
        body.getFixtureList().get(0).setFilterData(filter);
        hollowAnim.setMode(Animation.PlayMode.NORMAL);
        hollowAnim.start();
    }

    /**
     * Used on death, with no sound and no hollow animation. Category and mask 0 mean that under
     * Box2D filtering the fixture collides with nothing while the ship flies out.
     */
    public void startLastTransformation() {
        super.startTransformation(TIMER_TRANSFORMATION_BEGIN,
                TIMER_TRANSFORMATION_END);
        filter.categoryBits = 0;
        filter.maskBits = 0;
        body.getFixtureList().get(0).setFilterData(filter);
    }

    /**
     * Restores the normal collision pair set in init and plays hollowAnim in LOOP_REVERSED mode
     * after the stop sound.
     */
    public void stopTransformation() {
        super.stopTransformation(TIMER_TRANSFORMATION_END);
        Assets.instance.gameAssets.assetGameSound.soundTransStop
                .play(Prefs.instance.volSound);
        filter.categoryBits = 2;
        filter.maskBits = 1445;
        body.getFixtureList().get(0).setFilterData(filter);
        hollowAnim.setMode(Animation.PlayMode.LOOP_REVERSED);
        hollowAnim.start();
    }

    /**
     * Reads only transformer element 0, which init creates from the first configured entry.
     */
    public boolean isTransforming() {
        return transformerElements.get(0).isTransforming();
    }

    @Override
    public void drawParticles(Batch batch, boolean isPause, float deltaTime) {
        // bullets drawing
        for (Bullet b : bullets)
            b.drawParticles(batch, isPause, deltaTime);

        super.drawParticles(batch, isPause, deltaTime);
    }

    @Override
    public void draw(Batch batch, float deltaTime, boolean isPause) {
        updateCursor(deltaTime);

        // bullets drawing
        for (Bullet b : bullets)
            b.draw(batch, deltaTime, isPause);

        // particle smoke drawing
        if (gameIsNoLife) {
            // The smoke is positioned and updated only here, so it advances only on frames where
            // draw runs.
            particleSmoke.setPosition(body.getPosition().x, body.getPosition().y);
            particleSmoke.update(deltaTime);
            particleSmoke.draw(batch);
        }

        // element drawing
        super.draw(batch, deltaTime, isPause);

        // effect drawing
        for (ShipEffect se : effects) {
            se.draw(batch);
        }

        // particle xp
        levelUpParticle.draw(batch, deltaTime);
    }

    /**
     * Draws the death explosions; updateExplosions both moves them with the body and frees them.
     */
    public void drawExplosions(Batch batch) {
        for (AnimationSet as : destroyExplosions) {
            as.draw(batch);
        }
    }

    public void drawHollow(Batch batch) {
        hollowAnim.draw(batch);
    }

    public void drawLevelUp(Batch batch) {
        levelUpAnim.draw(batch);
    }

    /**
     * Particles are drawn before sprites, so the cursor sprites appear over their trails.
     */
    public void drawCursor(Batch batch, float deltaTime) {
        for (Particle effect : cursorParticles)
            effect.draw(batch, deltaTime);
        for (Sprite s : cursor)
            s.draw(batch);
    }

    /**
     * Overwrites any remaining ice time instead of adding to it.
     */
    public void setIce(float timer) {
        timerIce = timer;
    }

    /**
     * The shield absorbs hits until it is gone, and damage beyond what is left of it is dropped
     * rather than passed to life: shield 5 hit by 8 leaves shield 0 and life unchanged. Only later
     * hits reduce life. Zero life sets DISAPPEAR, starts the last transformation, spawns
     * explosions and starts the smoke.
     */
    public void receiveDammage(float dammage) {
        if (!gameIsNoShield) {
            if (gameShield - dammage <= 0) {
                gameShield = 0;
                gameIsNoShield = true;
            } else {
                gameShield -= dammage;
            }
        } else {
            if (gameLife - dammage <= 0) {
                gameLife = 0;
                gameIsNoLife = true;
            } else {
                gameLife -= dammage;
            }
        }
        // Recolours the cursor and transformer particles to the new shield or life level before
        // any death handling.
        updateParticleColor();
        if (gameIsNoLife) {
            Assets.instance.gameAssets.assetGameSound.soundDie.play(Prefs.instance.volSound);
            state = State.DISAPPEAR;
            startLastTransformation();
            // Explosion count is random in 10..max(width / 0.1, 20), both ends included, e.g.
            // width 1 gives 10..20 and width 3 gives 10..30.
            int numExplosion = MathUtils.random(10, (int) Math.max(config.physics.collisionShapeWidth / 0.1f, 20));
            Vector2 localPos = new Vector2();
            for (int i = 0; i < numExplosion; i++) {
                // Each explosion gets a random local offset inside the collision box and a size of
                // up to three times the collision width.
                localPos.set(MathUtils.random(-config.physics.collisionShapeWidth / 2, config.physics.collisionShapeWidth / 2),
                        MathUtils.random(-config.physics.collisionShapeHeight / 2, config.physics.collisionShapeHeight / 2));
                destroyExplosions.add(Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).obtain().init(
                        body.getPosition(), MathUtils.random(0f, 1f), localPos, MathUtils.random(0.5f, 1.5f), MathUtils.random(0.75f, 3 * config.physics.collisionShapeWidth)));
            }
            // Transformer particles stop so only explosions and smoke mark the dying ship.
            for (GameTransformerElement trans : transformerElements) {
                trans.stopParticle();
            }
            particleSmoke.setPosition(body.getPosition().x, body.getPosition().y);
            particleSmoke.start();
        }
    }

    public float getLife() {
        return gameLife;
    }

    /**
     * Life is capped at the table maximum, e.g. max 10, life 8 and bonus 5 give 10.
     */
    public void addLife(float bonus) {
        gameLife = Math.min(gameLife + bonus,
                Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex]);
        updateParticleColor();
    }

    /**
     * Clears gameIsNoShield whatever the bonus, so the next hit is taken by the shield first.
     */
    public void addShield(float bonus) {
        gameShield = Math.min(gameShield + bonus,
                Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex]);
        gameIsNoShield = false;
        updateParticleColor();
    }

    public boolean isNoShield() {
        return gameIsNoShield;
    }

    public boolean isDead() {
        return gameIsNoLife;
    }

    public boolean hasToBeDestroyed() {
        return gameDestroyFlag;
    }

    /**
     * Jumps straight to the next level with XP reset to 0, unless the level is already the last
     * index; the XP flag is raised either way.
     */
    public void addFullXp() {
        if (config.shipLevels.size - 1 > currentShipLevel) {
            gameXp = 0;
            currentShipLevel++;
            levelUpParticle.reset();
            levelUpAnim.start();
            Assets.instance.gameAssets.assetGameSound.soundLevelUp.play(Prefs.instance.volSound);
        }
        gameXpFlag = true;
    }

    /**
     * The test is strictly greater: XP 90 + 10 with a threshold of 100 stays on the level with 100
     * XP, while 90 + 30 moves up one level carrying 20. Only one level is gained per call. At the
     * last level, marked by −1, XP simply accumulates.
     */
    public void addXp(int xpGet) {
        if (gameXp + xpGet > config.shipLevels.get(currentShipLevel).xpNextLevel &&
                config.shipLevels.get(currentShipLevel).xpNextLevel != -1) {
            gameXp = gameXp + xpGet - (int) config.shipLevels.get(currentShipLevel).xpNextLevel;
            currentShipLevel++;
            levelUpParticle.reset();
            levelUpAnim.start();
            Assets.instance.gameAssets.assetGameSound.soundLevelUp.play(Prefs.instance.volSound);
        } else
            gameXp += xpGet;
        gameXpFlag = true;
    }

    public boolean hasReceivedXp() {
        return gameXpFlag;
    }

    /**
     * Fills the gauge to its table maximum, the same ceiling updateTrans refills toward.
     */
    public void setFullTransformationTime() {
        gameTransformTime = Constants.SPACESHIP_TRANS_CONF[config.transMaxIndex];
    }

    public void setEmptyTransformationTime() {
        gameTransformTime = 0;
    }

    /**
     * True only during the update that follows a level change; see update.
     */
    public boolean hasLevelUp() {
        return gameNextLevelFlag;
    }

    public boolean isDestroyed() {
        return gameIsDestroyed;
    }

    /**
     * Only records the flag; nothing in this class reads it except isDestroyed.
     */
    public void setDistroyedFlag() {
        gameIsDestroyed = true;
    }

    /**
     * Translation is blocked while any Special11 has avoidTranslation set.
     */
    public boolean canTranslate() {
        special11Sum = false;
        for (Special.Special11 s : specials11)
            special11Sum = special11Sum || s.avoidTranslation;
        return special11Sum ? false : true;
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Bullet b : bullets)
            b.dispose();
        particleSmoke.dispose();
        specials0.clear();
        specials5.clear();
        specials7.clear();
        specials8.clear();
        specials10.clear();
        specials11.clear();
        specials13.clear();
        destroyExplosions.clear();
        for (ShipEffect e : effects)
            e.dispose();
        effects.clear();
        levelUpParticle.dispose();
        for (Particle effect : cursorParticles)
            effect.dispose();
        cursorParticles.clear();
    }

    @Override
    public void reload() {
        super.reload();
        for (Bullet b : bullets)
            b.reload();
        particleSmoke.dispose();
        // The new smoke gets the same width limit as in init, twice the collision width.
        particleSmoke = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2)
                .obtain();
        particleSmoke.getEmitters().first().getXScale()
                .setHighMax(config.physics.collisionShapeWidth * 2);
        for (ShipEffect e : effects)
            e.reload();
        levelUpParticle.dispose();
        levelUpParticle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(23).obtain();
        for (AnimationSet as : destroyExplosions)
            as.reload();
        hollowAnim.reload();
        levelUpAnim.reload();
        for (Sprite s : cursor)
            s.setTexture(Assets.instance.gameAssets.assetGameTransformers.cursorAtlasRegion.getTexture());
        for (Particle effect : cursorParticles)
            effect.dispose();
        cursorParticles.clear();
        // All new cursor particles start at tempSprite's centre; updateCursor moves each one to
        // its own sprite on the next draw.
        for (int i = 0; i < CURSOR_NUM; i++) {
            Particle effect = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(0).obtain();
            effect.setPosition(tempSprite.getX() + tempSprite.getWidth() / 2, tempSprite.getY() + tempSprite.getHeight() / 2);
            effect.getEmitters().first().getTint().setColors(new float[]{LIFE_BLUE.r, LIFE_BLUE.g, LIFE_BLUE.b, LIFE_BLUE.a});
            effect.getEmitters().first().setAttached(true);
            cursorParticles.add(effect);
        }
    }

    /**
     * With shield left, the colour blends from LIFE_CYAN at empty to LIFE_BLUE at full; with none,
     * from LIFE_RED at zero life to LIFE_GREEN at full. E.g. a half shield gives about (0.047,
     * 0.557, 0.992). The colour goes to the cursor sprites at alpha 0.5, the transformer elements
     * and the cursor particle tints.
     */
    public void updateParticleColor() {
        Color c = new Color();
        if (gameShield > 0) {
            c.r = LIFE_CYAN.r *
                    (Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] -
                            gameShield) /
                    Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] +
                    LIFE_BLUE.r * gameShield /
                            Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex];
            c.g = LIFE_CYAN.g *
                    (Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] -
                            gameShield) /
                    Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] +
                    LIFE_BLUE.g * gameShield /
                            Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex];
            c.b = LIFE_CYAN.b *
                    (Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] -
                            gameShield) /
                    Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] +
                    LIFE_BLUE.b * gameShield /
                            Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex];
        } else {
            c.r = LIFE_RED.r *
                    (Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] -
                            gameLife) /
                    Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] +
                    LIFE_GREEN.r * gameLife /
                            Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex];
            c.g = LIFE_RED.g *
                    (Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] -
                            gameLife) /
                    Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] +
                    LIFE_GREEN.g * gameLife /
                            Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex];
            c.b = LIFE_RED.b *
                    (Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] -
                            gameLife) /
                    Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] +
                    LIFE_GREEN.b * gameLife /
                            Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex];
        }
        for (Sprite s : cursor)
            s.setColor(c.r, c.g, c.b, 0.5f);
        for (GameTransformerElement g : transformerElements)
            g.setParticleColor(c);
        for (Particle effect : cursorParticles)
            effect.getEmitters().first().getTint().setColors(new float[]{c.r, c.g, c.b, c.a});
    }

    /**
     * The same red-to-green life blend as updateParticleColor uses without shield, with alpha 1
     * and regardless of the shield, e.g. zero life gives exactly LIFE_RED.
     */
    public Color getParticleLifeColor() {
        Color c = new Color();
        c.r = LIFE_RED.r *
                (Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] -
                        gameLife) /
                Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] +
                LIFE_GREEN.r * gameLife /
                        Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex];
        c.g = LIFE_RED.g *
                (Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] -
                        gameLife) /
                Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] +
                LIFE_GREEN.g * gameLife /
                        Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex];
        c.b = LIFE_RED.b *
                (Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] -
                        gameLife) /
                Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex] +
                LIFE_GREEN.b * gameLife /
                        Constants.SPACESHIP_LIFE_CONF[config.lifeMaxIndex];
        c.a = 1f;
        return c;
    }

    /**
     * The cyan-to-blue shield blend with alpha 1; a full shield gives exactly LIFE_BLUE.
     */
    public Color getParticleShieldColor() {
        Color c = new Color();
        c.r = LIFE_CYAN.r *
                (Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] -
                        gameShield) /
                Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] +
                LIFE_BLUE.r * gameShield /
                        Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex];
        c.g = LIFE_CYAN.g *
                (Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] -
                        gameShield) /
                Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] +
                LIFE_BLUE.g * gameShield /
                        Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex];
        c.b = LIFE_CYAN.b *
                (Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] -
                        gameShield) /
                Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex] +
                LIFE_BLUE.b * gameShield /
                        Constants.SPACESHIP_SHIELD_CONF[config.shieldMaxIndex];
        c.a = 1f;
        return c;
    }


    /**
     * Blends from (1, 0.5, 0) at XP ratio 0 to (174/255, 0, 1) at ratio 1 using the smoothed
     * gameXpRatio, e.g. a ratio of 0.5 gives about (0.84, 0.25, 0.5).
     */
    public Color getParticleXpColor() {
        Color c = new Color();
        c.r = (1f - gameXpRatio) * 1f + 174f / 255f * gameXpRatio;
        c.g = 0.5f * (1f - gameXpRatio) + gameXpRatio * 0f;
        c.b = (1f - gameXpRatio) * 0f + gameXpRatio * 1f;
        c.a = 1f;
        return c;
    }

    /**
     * Effects are sized at 1.5 times the collision width; updateEffects keeps each one at the body
     * position until it reports that it is finished.
     */
    public void startEffect(int type, float duration) {
        effects.add(
                GamePools.instance.poolShipEffects.obtain().init(body.getPosition(), type,
                        duration, config.physics.collisionShapeWidth * 1.5f));
    }

    /**
     * The getters return the smoothed display values from updateDisplayRatio, not exact stat
     * ratios, except for the transformation ratio.
     */
    public float getLifeRatio() {
        return gameLifeRatio;
    }

    public float getShieldRatio() {
        return gameShieldRatio;
    }

    public float getXpRatio() {
        return gameXpRatio;
    }

    public float getTransformRatio() {
        return gameTransformRatio;
    }

    /**
     * A level whose xpNextLevel is −1 is treated as the last one by addXp and updateDisplayRatio.
     */
    public boolean isLastLevel() {
        return config.shipLevels.get(currentShipLevel).xpNextLevel == -1f;
    }

    /**
     * Zero-based index into config.shipLevels; it rises only through addXp and addFullXp.
     */
    public int getCurrentLevel() {
        return currentShipLevel;
    }
}
