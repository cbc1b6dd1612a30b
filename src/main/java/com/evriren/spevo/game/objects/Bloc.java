/*
 * Runs one pooled, box-shaped enemy block through its life: a timed appearing transformation, a
 * live phase in which it drifts, fires bullets and spawns enemies, and a dying phase in which it
 * drifts off-screen. Each frame, update advances the enemies it has spawned, then the AI state
 * machine, then its bullets, explosions and effects; the draw methods render the same child
 * collections. The enemies, bullets, effects, explosions and smoke particle are all taken from
 * pools and handed back in reset. The collision filter is rewritten at each phase change. The
 * destroy flag is raised only once the block is far off-screen and its bullet and enemy lists are
 * empty.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameWorldController;
import com.evriren.spevo.utils.Particle;

/**
 * Because the class is Pool.Poolable, one instance is reused: init must run before any update or
 * draw, because config, body and particleSmoke are only set there, and reset clears the state
 * again when the instance goes back to its pool.
 */
public class Bloc extends GameObject implements Pool.Poolable {

    Vector2 tempPoint2 = new Vector2();
    Vector2 delta = new Vector2();
    Vector2 tmpV2 = new Vector2();
    /**
     * Drift vector chosen in LIVE, with each component in [-1, 1]; it is reapplied every frame
     * until timer runs out and a new one is drawn.
     */
    Vector2 memForce = new Vector2();
    /**
     * Countdown to the next drift change. Each expiry sets it to a random 2 to 5 seconds.
     */
    float timer = 0f;
    private GameWorldController gameWorldController = null;
    private Params.AssetBloc config = null;
    private Filter filter = new Filter();
    //parametres fonctionnels
    public float gameLife = 0f;
    /**
     * BEGIN and END go to the base transformation start, and LIVE goes to its stop; the base class
     * decides how they are used.
     */
    private static final float TIMER_TRANSFORMATION_BEGIN = 0.2f;
    private static final float TIMER_TRANSFORMATION_LIVE = 0.5f;
    private static final float TIMER_TRANSFORMATION_END = 0.5f;
    private static final float PRODUCE_VELOCITY = 10f;
    /**
     * Each transformer element gets a range of twice the collision width, so a block 0.5 wide
     * gives a range of 1.0.
     */
    private static final float TRANSFORMATION_RANGE_FACTOR = 2f;
    public float gameShield = 0f;
    private boolean gameIsNoLife = false;
    private boolean gameIsNoShield = false;
    private boolean gameDestroyFlag = false;
    public Array<Bullet> bullets = new Array<Bullet>();
    private boolean isFireing = false;

    /**
     * Length of the APPEAR phase in seconds, counted down through timerToLive rather than any
     * lifetime after that.
     */
    private static final float TIME_TO_LIVE = 3f;

    private float timerFire = 0;

    private float fireAngle = 0f;

    /**
     * Enemies spawned by this block. The block updates, draws and removes them itself, so they are
     * not part of the world controller's own lists.
     */
    public Array<Ennemy> producedEnnemies = new Array<Ennemy>();

    //timers
    private float produceTimerUpdate = 0f;

    //IA
    private enum AIState {
        APPEAR,
        LIVE,
        DISAPPEAR,
    }
    ;
    /**
     * Moves APPEAR to LIVE when timerToLive expires, and LIVE to DISAPPEAR only in receiveDammage
     * once life reaches zero; no path leads back.
     */
    private AIState aiState = AIState.APPEAR;
    /**
     * aiAccelSum holds the force applied this frame; aiAccelTemp is rebuilt from zero at the start
     * of every updateAI call.
     */
    final Vector2 aiAccelTemp = new Vector2(),
            aiAccelSum = new Vector2();

    private static final float AI_DISAPPEAR_MIN_ACCELERATION = 5f;
    /**
     * Thrust used while leaving the screen. init draws it from [5, 10] so dying blocks scatter at
     * different speeds.
     */
    private float aiDisappearAcceleration = AI_DISAPPEAR_MIN_ACCELERATION;
    private Vector2 aiArriveTarget = new Vector2();

    //explosions
    private Array<AnimationSet> destroyExplosions = new Array<AnimationSet>();
    private Particle particleSmoke = null;
    private Array<ShipEffect> effects = new Array<ShipEffect>();

    /**
     * Set to TIME_TO_LIVE in init and clamped at zero while counting down, so APPEAR lasts about 3
     * seconds whatever the frame rate.
     */
    private float timerToLive = 0f;


    @Override
    public void reset() {
        super.reset();
        config = null;
        gameLife = 0f;
        gameShield = 0f;
        gameIsNoLife = false;
        gameIsNoShield = false;
        gameDestroyFlag = false;
        // Children go back to their pools before the lists are cleared, so pooled objects are
        // reused and not dropped.
        GamePools.instance.poolBullets.freeAll(bullets);
        bullets.clear();
        isFireing = false;
        timerFire = 0f;

        GamePools.instance.poolEnnemies.freeAll(producedEnnemies);
        producedEnnemies.clear();
        produceTimerUpdate = 0f;

        aiState = AIState.APPEAR;
        aiAccelTemp.setZero();
        aiAccelSum.setZero();
        aiDisappearAcceleration = AI_DISAPPEAR_MIN_ACCELERATION;

        if (destroyExplosions != null) {
            Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).freeAll(destroyExplosions);
            destroyExplosions.clear();
        }
        if (particleSmoke != null) {
            Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2).free(particleSmoke);
            particleSmoke = null;
        }

        GamePools.instance.poolShipEffects.freeAll(effects);
        effects.clear();

        timerToLive = 0f;
    }

    /**
     * Sets up the physics body from the params entry for blocType, then the transformer elements,
     * lights, life, shield, fire and spawn timers, target, smoke particle and collision filter,
     * and finally starts the appearing transformation. The body is kinematic until the block dies.
     */
    public Bloc init(GameWorldController gameWorldController,
                     int blocType,
                     float initPosX,
                     float initPosY,
                     float targetX,
                     float targetY,
                     float fireAngle,
                     float width,
                     float height) {


        //creation physqiue
        super.init(gameWorldController.world,
                initPosX,
                initPosY,
                0f,
                0f,
                0f,
                Assets.instance.assetParams.blocs.get(blocType).physics.moveAngularSpeedMaxDeg,
                width,
                height,
                BodyDef.BodyType.KinematicBody,
                null,
                false,
                Assets.instance.assetParams.blocs.get(blocType).physics.moveLinearDamping,
                Assets.instance.assetParams.blocs.get(blocType).physics.moveAngularDamping,
                Assets.instance.assetParams.blocs.get(blocType).physics.collisionShapeType,
                Assets.instance.assetParams.blocs.get(blocType).physics.collisionFixtureDensity,
                Assets.instance.assetParams.blocs.get(blocType).physics.collisionFixtureRestitution,
                Assets.instance.assetParams.blocs.get(blocType).physics.collisionFixtureFriction,
                (short) 512,
                (short) 512);


        this.gameWorldController = gameWorldController;
        // The width and height written into this config are what every later size-based value
        // reads: transformer range, smoke scale, spawn offset, explosion count and spread, and
        // effect size.
        config = Assets.instance.assetParams.blocs.get(blocType).cpy();

        config.physics.collisionShapeWidth  = width;
        config.physics.collisionShapeHeight = height;

        //transformations

        for (int i = 0 ; i < Assets.instance.assetParams.blocs.get(blocType).display.transformersConfig.size ; i++){
            Params.AssetTransformerElement transformer = config.display.transformersConfig.get(i);

            // One pooled transformer element per configured transformer, placed at the spawn point
            // with its local offset, flip, rotation and colour from the config.
            transformerElements.add(
                    GamePools.instance.poolTransformerElements.obtain().init(
                            initPosX,
                            initPosY,
                            transformer.localX,
                            transformer.localY,
                            transformer.type,
                            transformer.color,
                            transformer.localW,
                            transformer.localH,
                            TRANSFORMATION_RANGE_FACTOR * config.physics.collisionShapeWidth,
                            transformer.flipX,
                            transformer.flipY,
                            transformer.rotAngle,
                            config.display.particleIndex * 0 - 1,
                            config.display.particleColor
                    )
            );

        }

        //affectation lumieres
        if (!gameWorldController.levelHandler.isShadow()) {
            // Lights are added only when the level is not in shadow mode.
            for (Params.AssetShipLight light : config.display.lights) {
                addLight(gameWorldController.rayHandler,
                        light.lightType,
                        light.lightColor,
                        light.lightY,
                        light.lightX,
                        light.lightAngleDeg,
                        light.lightDistance,
                        true,
                        false);
            }
        }

        //affectation dans le world
        body.setUserData(this);

        //config fonctionnelle
        gameLife = config.lifeMax;
        // Life and shield both start full; receiveDammage drains the shield first.
        gameShield = config.shieldMax;

        // The first shot waits for one full fireRate of non-transforming time. Later shots wait a
        // random time between fireRate and twice fireRate.
        timerFire = config.shipLevel.fireRate;

        // The first spawn waits a random time between produceRate and twice produceRate; with a
        // rate of 2 that is 2 to 4 seconds.
        produceTimerUpdate = MathUtils.random(config.produceRate, config.produceRate * 2f);

        //collision base
        filter.categoryBits = 64;
        filter.maskBits = 0;
        body.getFixtureList().get(0).setFilterData(filter);

        aiArriveTarget.set(targetX, targetY);
        this.fireAngle = fireAngle;

        //explosions
        particleSmoke = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2).obtain();
        // The smoke emitter's X scale peak is set to twice the block width, so wider blocks smoke
        // more widely.
        particleSmoke.getEmitters().first().getXScale().setHighMax(config.physics.collisionShapeWidth * 2f);

        //transformation
        this.startTransformation();

        // startTransformation has just written its own filter, and these lines overwrite it. After
        // init the fixture therefore has category 64 and mask 0, and a mask of 0 gives it no
        // contacts until stopTransformation sets the live filter.
        filter.categoryBits = 64;
        filter.maskBits = 0;
        body.getFixtureList().first().setFilterData(filter);

        // Drawn here, not in reset, so each reuse from the pool gets a new random exit speed.
        aiDisappearAcceleration = AI_DISAPPEAR_MIN_ACCELERATION + MathUtils.random(0f, AI_DISAPPEAR_MIN_ACCELERATION);
        timerToLive = TIME_TO_LIVE;

        return this;
    }

    /**
     * Only blocks configured as fire elements ever set isFireing; for the rest,
     * stopTransformation's call to startFire keeps it false.
     */
    public void startFire() {
        if (config.isFireElement) {
            isFireing = true;
        } else {
            isFireing = false;
        }
    }

    public void stopFire() {
        isFireing = false;
    }

    /**
     * Order matters: the AI step reads and then clears the extra force inputs, and updateBullets
     * checks isTransforming, which the AI step may have just changed through stopTransformation.
     */
    public void update(float deltaTime) {
        update(deltaTime, 0, false);
        updateProducedEnnemies(deltaTime, true);
        updateAI(deltaTime);

        updateBullets(deltaTime);
        updateExplosions(deltaTime);
        updateEffects(deltaTime);
    }

    /**
     * All effects are updated first, then any that are finished are disposed, freed and removed.
     * The removal loop runs backwards so removeIndex never skips an element.
     */
    public void updateEffects(float deltaTime) {
        for (ShipEffect eff : effects) {
            eff.update(deltaTime, body.getPosition());
        }
        for (int i = effects.size - 1; i >= 0; i--) {
            if (effects.get(i).hasToBeDestroyed()) {
                effects.get(i).dispose();
                GamePools.instance.poolShipEffects.free(effects.get(i));
                effects.removeIndex(i);
            }
        }
    }

    /**
     * Explosions are positioned from the body each frame, so they follow the block while it drifts
     * away, and each is freed as soon as checkDestroy reports it done.
     */
    public void updateExplosions(float deltaTime) {
        for (int i = destroyExplosions.size - 1; i >= 0; i--) {
            destroyExplosions.get(i).update(deltaTime, body.getPosition());
            if (destroyExplosions.get(i).checkDestroy()) {
                Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).free(destroyExplosions.get(i));
                destroyExplosions.removeIndex(i);
            }
        }
    }

    /**
     * Does nothing for blocks that are not producers, so their producedEnnemies list stays empty
     * and never holds up the DISAPPEAR exit check.
     */
    private void updateProducedEnnemies(float deltaTime, boolean rotate) {
        if (config.isProducer) {

            //maj
            //rotationnel
            for (Ennemy ene : producedEnnemies) {
                // Vector from the enemy to the player ship. π/2 − atan2(x, y) equals atan2(y, x),
                // its heading angle; with the ship straight above (0, 1) this gives π/2.
                tempPoint2.set(gameWorldController.spaceship.body.getPosition()).sub(ene.body.getPosition());
                ene.update(
                        deltaTime,
                        MathUtils.PI / 2 - MathUtils.atan2(tempPoint2.x, tempPoint2.y),
                        true,
                        !gameWorldController.spaceship.isDead() && !ene.isTransforming() && !gameWorldController.spaceship.isTransforming());

            }

            //destruction if necessary
            for (int i = producedEnnemies.size - 1 ; i >= 0 ; i--){
                // Finished enemies go back to the pool, walking backwards so that removal keeps
                // the remaining indices valid.
                if (producedEnnemies.get(i).hasToBeDestroyed()){
                    GamePools.instance.poolEnnemies.free(producedEnnemies.get(i));
                    producedEnnemies.removeIndex(i);
                }
            }
        }
    }

    /**
     * Builds one force per frame from the state's own acceleration plus the extra linear input,
     * scales it by the body mass so it acts as an acceleration, then applies it together with the
     * extra torque.
     */
    private void updateAI(float deltaTime){
        aiAccelTemp.set(0, 0);
        switch (aiState){
            case APPEAR:
                // Clamped at zero so the timer never goes negative; the switch to LIVE happens on
                // the first frame it reaches zero.
                timerToLive = Math.max(timerToLive - deltaTime, 0f);
                if (timerToLive <= 0f){
                    aiState = AIState.LIVE;
                    this.stopTransformation();
                }
                break;
            case LIVE:
                aiAccelTemp.set(0, 0);
                // Spawning pauses while transforming, and the spawn timer is frozen then because
                // the decrement is inside this branch.
                if (!isTransforming() && config.isProducer) {
                    // production only while inside the visible area
                    if (produceTimerUpdate <= 0f
                            && producedEnnemies.size < config.produceMax
                            && body.getPosition().x > -3.4f
                            && body.getPosition().x < 3.4f
                            && body.getPosition().y > -2.0400002f
                            && body.getPosition().y < 2.0400002f
                            ) {
                        // The next spawn is scheduled before this one is created, using the same
                        // [rate, 2×rate] range as init.
                        produceTimerUpdate = MathUtils.random(config.produceRate, config.produceRate * 2f);
                        float velocityAngle = MathUtils.random(-MathUtils.PI, MathUtils.PI);
                        // The new enemy starts width·√2 from the centre along fireAngle, read here
                        // as radians; a block 0.5 wide puts it about 0.71 away. Its velocity is
                        // the block's plus 10 in a random direction, and its rotation is fireAngle
                        // ± π/4 plus the body angle.
                        producedEnnemies.add(GamePools.instance.poolEnnemies.obtain().init(
                                        gameWorldController,
                                        config.produceEnnemy,
                                        body.getPosition().x + new Vector2(config.physics.collisionShapeWidth * (float) Math.sqrt(2f), 0).rotateRad(fireAngle).x,
                                        body.getPosition().y + new Vector2(config.physics.collisionShapeWidth * (float) Math.sqrt(2f), 0).rotateRad(fireAngle).y,
                                        body.getLinearVelocity().add(new Vector2(PRODUCE_VELOCITY,0).rotateRad(velocityAngle)).x,
                                        body.getLinearVelocity().add(new Vector2(PRODUCE_VELOCITY,0).rotateRad(velocityAngle)).y,
                                        fireAngle + MathUtils.random(-MathUtils.PI / 4, MathUtils.PI / 4) + body.getAngle(),
                                        true,
                                        MathUtils.random(20f, 60f)
                                )
                        );
                        startEffect(ShipEffect.EFFECT_SPAWN, 1f);
                    }
                    // The timer keeps falling while the enemy cap is reached or the block is
                    // outside the area, so a spawn follows on the first frame both conditions
                    // allow.
                    produceTimerUpdate -= deltaTime;
                }

                // Shares the memForce drift with the timer field; the vector is re-rolled only
                // when this countdown passes below zero.
                timer -= deltaTime;
                if (timer < 0f) {
                    timer = MathUtils.random(2f, 5f);
                    memForce.set(
                            MathUtils.random(-1f, 1f),
                            MathUtils.random(-1f, 1f)
                    );
                }
                // Sets the extra linear input, not adds to it, so during LIVE the drift replaces
                // any input stored before this point.
                addAccelLinearEffect.set(memForce);
                break;
            case DISAPPEAR:
                // The dying block becomes dynamic so the applied forces actually move it; a
                // kinematic body ignores forces.
                if (body.getType() != BodyDef.BodyType.DynamicBody) {
                    body.setType(BodyDef.BodyType.DynamicBody);
                }
                // The block is flagged for destruction once it is beyond 12 on x or 7.2 on y and
                // every bullet and produced enemy it owns is gone. Until then it keeps being
                // pushed along fireAngle.
                if ((Math.abs(body.getPosition().x) > 12f
                        || Math.abs(body.getPosition().y) > 7.2000003f)
                        && bullets.size == 0
                        && producedEnnemies.size == 0){
                    gameDestroyFlag = true;
                }
                else {
                    // rotate takes degrees, matching the 0 to 360 degree fireAngle chosen in
                    // receiveDammage.
                    aiAccelTemp.set(aiDisappearAcceleration, 0).rotate(fireAngle);
                }
                break;
        }
        // force is aiAccelTemp itself, so the scaling on the next line changes aiAccelTemp in
        // place.
        final Vector2    force = aiAccelTemp.add(addAccelLinearEffect);

        // A lerp with alpha 1 makes aiAccelSum equal to the mass-scaled force, so there is no
        // smoothing between frames.
        aiAccelSum.lerp(force.scl(body.getMass()), 1f);
        body.applyForceToCenter(aiAccelSum, true);
        body.applyTorque(addAccelRotateEffect, true);

        // The extra inputs last for a single frame and must be set again before each step to have
        // any effect.
        addAccelLinearEffect.set(0, 0);
        addAccelRotateEffect = 0f;
    }

    /**
     * Moves bullets along their own current angle, drops those beyond ±12 on x or ±7.2 on y, then
     * fires a new volley when the fire timer allows.
     */
    private void updateBullets(float deltaTime){
        //maj bullets
        for (Bullet bul : bullets) {
            bul.update(deltaTime, bul.body.getAngle(), true);
        }

        //suppression bullets
        for (int i = bullets.size-1; i >= 0 ; i--) {
            // Bullets are freed only by leaving this box. Iterating backwards keeps removeIndex
            // from skipping the next bullet.
            if (bullets.get(i).body.getPosition().x < -12f ||
                    bullets.get(i).body.getPosition().x > 12f ||
                    bullets.get(i).body.getPosition().y < -7.2000003f ||
                    bullets.get(i).body.getPosition().y > 7.2000003f ) {
                GamePools.instance.poolBullets.free(bullets.get(i));
                bullets.removeIndex(i);
            }
        }

        //fire si nécessaire
        if (!this.isTransforming()) {
            // The timer keeps falling while firing is off, so once startFire runs the first shot
            // comes on the next non-transforming frame.
            timerFire -= deltaTime;
            if (timerFire <= 0f && isFireing) {
                Assets.instance.gameAssets.assetGameSound.soundFire.play(Prefs.instance.volSound);
                // Every bullet in a volley gets a random direction in [0, 2π). It is homed on the
                // player ship's body when fireAutoFocus is set, and otherwise gets a null target.
                timerFire = MathUtils.random(config.shipLevel.fireRate, config.shipLevel.fireRate * 2f);
                bullets.add(GamePools.instance.poolBullets.obtain().init(
                        gameWorldController.world,
                        gameWorldController.rayHandler,
                        config.shipLevel.bulletType,
                        body.getPosition().x,
                        body.getPosition().y,
                        MathUtils.random(0f, MathUtils.PI2),
                        (short) 256,
                        (short) 310,
                        config.shipLevel.bulletDammage,
                        config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null,
                        gameWorldController.levelHandler.isShadow(),
                        false,
                        false
                ));
                boolean fireReverse = config.shipLevel.fireReverse;
                if (config.shipLevel.fireAngleNum > 1) {
                    // Each extra angle adds two bullets, so a volley has 1 + 2·(fireAngleNum − 1)
                    // bullets: 5 when fireAngleNum is 3, and 1 when it is 1 or less.
                    for (int i = 1 ; i < config.shipLevel.fireAngleNum ; i++) {
                        bullets.add(GamePools.instance.poolBullets.obtain().init(
                                gameWorldController.world,
                                gameWorldController.rayHandler,
                                config.shipLevel.bulletType,
                                body.getPosition().x,
                                body.getPosition().y,
                                MathUtils.random(0f, MathUtils.PI2),
                                (short) 256,
                                (short) 310,
                                config.shipLevel.bulletDammage,
                                config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null,
                                gameWorldController.levelHandler.isShadow(),
                                false,
                                false
                        ));
                        bullets.add(GamePools.instance.poolBullets.obtain().init(
                                gameWorldController.world,
                                gameWorldController.rayHandler,
                                config.shipLevel.bulletType,
                                body.getPosition().x,
                                body.getPosition().y,
                                MathUtils.random(0f, MathUtils.PI2),
                                (short) 256,
                                (short) 310,
                                config.shipLevel.bulletDammage,
                                config.shipLevel.fireAutoFocus ? gameWorldController.spaceship.body : null,
                                gameWorldController.levelHandler.isShadow(),
                                false,
                                false
                        ));
                        fireReverse = config.shipLevel.fireReverse;

                    }
                }
            }
        }
    }

    @Override
    public void drawParticles(Batch batch, boolean isPaused, float deltaTime) {
        for (Bullet b : bullets) {
            b.drawParticles(batch, isPaused, deltaTime);
        }
        for (Ennemy ene : producedEnnemies) {
            ene.drawParticles(batch, isPaused, deltaTime);
        }
        // The smoke is only updated and drawn after death, so its emitter advances only on frames
        // where this method runs.
        if (gameIsNoLife) {
            particleSmoke.setPosition(body.getPosition().x, body.getPosition().y);
            particleSmoke.update(deltaTime);
            particleSmoke.draw(batch);
        }

        super.drawParticles(batch, isPaused, deltaTime);

        //draw effects
        for (ShipEffect eff : effects) {
            eff.draw(batch);
        }
    }

    /**
     * Draws the block's own death explosions, then the explosions of each enemy it spawned.
     */
    public void drawExplosions(Batch batch) {
        for (AnimationSet anim : destroyExplosions) {
            anim.draw(batch);
        }

        //draw produced ennemies
        for (Ennemy ene : producedEnnemies) {
            ene.drawExplosions(batch);
        }
    }

    /**
     * Only spawned enemies have a hollow pass; the block itself draws nothing here.
     */
    public void drawHollow (Batch batch){
        for (Ennemy ene : producedEnnemies) {
            ene.drawHollow(batch);
        }
    }

    @Override
    public void draw(Batch batch, float deltaTime, boolean isPaused) {
        for (Bullet b : bullets) {
            b.draw(batch, deltaTime, isPaused);
        }
        for (Ennemy ene : producedEnnemies) {
            ene.draw(batch, deltaTime, isPaused);
        }

        super.draw(batch, deltaTime, isPaused);

    }


    /**
     * Reads only the first transformer element, so the config must define at least one
     * transformer; libGDX's Array.get throws on an empty array.
     */
    public boolean isTransforming() {
        return transformerElements.get(0).isTransforming();
    }

    /**
     * Each transformation start writes its own filter (category 8, mask 1 here) and stops firing,
     * so no volley starts mid-transformation.
     */
    public void startTransformation() {
        super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_END);

        filter.categoryBits = 8;
        filter.maskBits = 1;
        body.getFixtureList().get(0).setFilterData(filter);

        stopFire();
    }

    /**
     * Used on death. Category and mask 0 give the fixture no contacts at all while it drifts away.
     */
    public void startLastTransformation() {
        super.startTransformation(TIMER_TRANSFORMATION_BEGIN, TIMER_TRANSFORMATION_END);

        filter.categoryBits = 0;
        filter.maskBits = 0;
        body.getFixtureList().get(0).setFilterData(filter);

        stopFire();
    }


    /**
     * Ends the appearing phase with the live filter (category 128, mask 183) and turns firing on
     * for fire-element blocks.
     */
    public void stopTransformation() {
        super.stopTransformation(TIMER_TRANSFORMATION_LIVE);

        filter.categoryBits = 128;
        filter.maskBits = 183;
        body.getFixtureList().get(0).setFilterData(filter);

        startFire();
    }

    public void receiveDammage(float dammage) {
        //shield d'abord, puis vie
        if (!gameIsNoShield) {
            // The shield absorbs each hit until it is empty. The hit that empties it does not
            // carry over into life: with shield 5, a hit of 8 leaves life unchanged.
            if (gameShield - dammage <= 0) {
                gameShield = 0f;
                gameIsNoShield = true;
            } else {
                gameShield -= dammage;
            }
        } else {
            if (gameLife - dammage <= 0) {
                gameLife = 0f;
                gameIsNoLife = true;
            } else {
                gameLife -= dammage;
            }
        }

        //comportement si mort
        if (gameIsNoLife) {
            // Death switches the AI to DISAPPEAR, blocks all collisions, picks a random exit
            // direction in degrees, and starts the explosions, smoke and light shutdown.
            Assets.instance.gameAssets.assetGameSound.soundDie.play(Prefs.instance.volSound);
            aiState = AIState.DISAPPEAR;
            this.startLastTransformation();
            fireAngle = MathUtils.random(360f);
            // The explosion count is an inclusive random integer from 2 up to max(width / 0.1, 3):
            // a width of 0.5 gives 2 to 5, and a width of 0.2 gives 2 to 3.
            int numExplosions = MathUtils.random(2, (int) Math.max(config.physics.collisionShapeWidth / 0.1f, 3));

            final Vector2 positionOffset = new Vector2();
            for (int i = 0 ; i < numExplosions ; i++) {
                positionOffset.set(
                        MathUtils.random(-config.physics.collisionShapeWidth / 2, config.physics.collisionShapeWidth / 2),
                        MathUtils.random(-config.physics.collisionShapeHeight / 2, config.physics.collisionShapeHeight / 2)
                );
                destroyExplosions.add(Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).obtain()
                    .init(
                            body.getPosition(),
                            MathUtils.random (0f,1f),
                            positionOffset,
                            MathUtils.random(0.5f, 1.5f),
                            MathUtils.random(0.75f, config.physics.collisionShapeWidth * 3f)
                    )
                );
            }

            for (GameTransformerElement trans: transformerElements){
                trans.stopParticle();
            }

            // The smoke starts at the death position; drawParticles then moves it with the body
            // each frame.
            particleSmoke.setPosition(body.getPosition().x, body.getPosition().y);
            particleSmoke.start();

            stopLights();
        }
    }

    public float getLife() {
        return gameLife;
    }

    /**
     * Healing is capped at lifeMax and does not clear gameIsNoLife; addShield below likewise
     * leaves gameIsNoShield set.
     */
    public void addLife(float addLife) {
        gameLife = Math.min(gameLife + addLife, config.lifeMax);
    }

    public void addShield(float addShield) {
        gameShield = Math.min(gameShield + addShield, config.shieldMax);
    }

    public boolean isNoShield(){
        return gameIsNoShield;
    }

    public boolean isDead () { return gameIsNoLife; }

    public boolean hasToBeDestroyed (){
        return gameDestroyFlag;
    }

    /**
     * The experience reward equals the configured maximum life, whatever damage the block actually
     * took.
     */
    public int getXp(){
        return config.lifeMax;
    }

    public void setFireAngle(float fireAngle) {
        this.fireAngle = fireAngle;
    }

    /**
     * Disposes children in place without returning them to their pools, unlike reset.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Ennemy ene : producedEnnemies) {
            ene.dispose();
        }
        producedEnnemies.clear();
        for (Bullet b : bullets) {
            b.dispose();
        }
        bullets.clear();
        particleSmoke.dispose();
        for (ShipEffect eff : effects) {
            eff.dispose();
        }
        effects.clear();
    }

    /**
     * Rebuilds the smoke particle from its pool and reapplies the width-based scale, then reloads
     * bullets, effects and explosions; spawned enemies are not reloaded here.
     */
    @Override
    public void reload() {
        super.reload();
        for (Bullet b : bullets){
            b.reload();
        }

        particleSmoke.dispose();
        particleSmoke = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(2).obtain();
        particleSmoke.getEmitters().first().getXScale().setHighMax(config.physics.collisionShapeWidth * 2f);

        for (ShipEffect eff : effects) {
            eff.reload();
        }
        for (AnimationSet anim:destroyExplosions){
            anim.reload();
        }
    }

    /**
     * The effect is sized at 1.5 times the block width and starts at the current body position;
     * updateEffects then moves it with the body each frame.
     */
    public void startEffect(int type, float duration) {
        effects.add(
                GamePools.instance.poolShipEffects.obtain().init(
                        body.getPosition(),
                        type,
                        duration,
                        config.physics.collisionShapeWidth * 1.5f
                )
        );
    }
}
