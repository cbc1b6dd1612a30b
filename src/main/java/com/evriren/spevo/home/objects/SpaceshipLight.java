/*
 * A player-controlled ship for the home screen, built on GameObject with a Box2D body, transformer
 * sprites, lights, a ring of cursor sprites with particles, a halo animation and its own bullets.
 * init must run before any other call: it creates the body, the pooled parts and the navigation
 * target. Each update copies the ship parameters again, steps the base object, then advances,
 * culls and fires bullets, and finally pushes the body toward targetPosition. Drawing is split
 * across drawParticles, draw, drawHollow and drawCursor, so the caller chooses the layer order.
 * reset hands pooled bullets, the animation and the particles back to their pools.
 */
package com.evriren.spevo.home.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.game.objects.AnimationSet;
import com.evriren.spevo.game.objects.Bullet;
import com.evriren.spevo.game.objects.GameObject;
import com.evriren.spevo.game.objects.GamePools;
import com.evriren.spevo.game.objects.GameTransformerElement;
import com.evriren.spevo.game.objects.Spaceship;
import com.evriren.spevo.home.HomeWorldController;
import com.evriren.spevo.utils.Particle;

public class SpaceshipLight extends GameObject
{
    /**
     * This temporary is reused for every shot to avoid allocating per frame.
     */
    Vector2 tempFirePosition = new Vector2();
    /**
     * Supplies the Box2D world and the ray handler used for the body, the lights and every fired
     * bullet.
     */
    private HomeWorldController homeWorldController;
    /**
     * A private copy of this ship type's parameters. updateConfiguration replaces it on every
     * update, so changes to the shared parameters show up on the next frame.
     */
    private Params.AssetSpaceship config = null;
    // ship configuration.
    private int spaceshipType;

    // bullets
    public Array<Bullet> bullets = new Array<>();

    /**
     * selectedTransformer is -1 when no transformer element is highlighted. currentShipLevel
     * indexes config.shipLevels.
     */
    private int selectedTransformer, currentShipLevel = 0;
    // fire
    private boolean isFireing = false;
    /**
     * Countdown in deltaTime units until the next volley. It keeps falling while not firing, so
     * the first shot after a pause goes out at once.
     */
    private float timerFire = 0;

    // effects
    private AnimationSet hollowAnim = null;

    // cursor
    private Array<Sprite> cursor;
    private Array<Particle> cursorParticles;
    /**
     * Number of sprites, and of matching particles, in the cursor ring. The two arrays are indexed
     * in step.
     */
    private static final int CURSOR_NUM = 10;
    /**
     * Base radius of the cursor ring around the body centre. The sprites are 0.6 of this in size.
     */
    private static final float CURSOR_RADIUS = 0.25f;

    // navigation
    public Vector2 targetPosition;

    public SpaceshipLight()
    {
        super();
        cursor = new Array<>();
        cursorParticles = new Array<>();

    }

    /**
     * Returns the bullets, the halo animation and the cursor particles to their pools. Each
     * particle's first emitter is detached before freeing, undoing the setAttached(true) done in
     * init and reload.
     */
    public void reset()
    {
        config = null;
        currentShipLevel = 0;
        GamePools.instance.poolBullets.freeAll(bullets);
        isFireing = false;
        timerFire = 0;

        if(hollowAnim != null)
            Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).free(hollowAnim);

        cursor.clear();
        if(cursorParticles != null)
        {
            for (Particle particle: cursorParticles) {
                particle.getEmitters().first().setAttached(false);
            }
            Assets.instance.gameAssets.assetGameParticles.poolParticles.get(0).freeAll(cursorParticles);
            cursorParticles.clear();
        }

    }

    /**
     * Starts the body at angle PI/2 with zero velocity and zero collision category and mask, using
     * physics values from the ship type's parameters. It then builds one pooled transformer
     * element per configured entry and one light per configured light. Next come the cursor ring,
     * the fire timer, a fresh bullet array, the halo animation and a target equal to the start
     * position, so the ship stays put until a to* call moves the target.
     */
    public SpaceshipLight init(HomeWorldController homeWorldController, int spaceshipType, float x, float y)
    {
        super.init(
                homeWorldController.world,
                x, y, // initial position
                0, 0, // initial velocity
                MathUtils.PI / 2,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.moveAngularSpeedMaxDeg,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.collisionShapeWidth,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.collisionShapeHeight,
                BodyDef.BodyType.DynamicBody, // dynamic object
                null,
                false,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.moveLinearDamping,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.moveAngularDamping,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.collisionShapeType,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.collisionFixtureDensity,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.collisionFixtureRestitution,
                Assets.instance.assetParams.spaceships.get(spaceshipType).physics.collisionFixtureFriction,
                (short) 0,
                (short) 0);

        this.homeWorldController = homeWorldController;
        // Stores this object as the body's user data so physics callbacks can get back from the
        // body to the ship.
        this.body.setUserData(this);
        this.spaceshipType = spaceshipType;
        config = Assets.instance.assetParams.spaceships.get(spaceshipType).cpy();

        // Loops over the shared parameters' count but reads from the copy, which has the same
        // number of entries. Each element is given twice the collision width as a size reference.
        for(int i = 0; i < Assets.instance.assetParams.spaceships.get(spaceshipType).display.transformersConfig.size; i++)
        {
            Params.AssetTransformerElement transformerElement = config.display.transformersConfig.get(i);

            this.transformerElements.add(
                GamePools.instance.poolTransformerElements.obtain().init(
                        x, y,
                        transformerElement.localX, transformerElement.localY,
                        transformerElement.type, transformerElement.color,
                        transformerElement.localW, transformerElement.localH,
                        2*config.physics.collisionShapeWidth,
                        transformerElement.flipX, transformerElement.flipY, transformerElement.rotAngle,
                        config.display.particleIndex,
                        config.display.particleColor));
        }

        for(Params.AssetShipLight lightConfig : config.display.lights)
        {
            addLight(
                    homeWorldController.rayHandler,
                    lightConfig.lightType,
                    lightConfig.lightColor,
                    lightConfig.lightY,
                    lightConfig.lightX,
                    lightConfig.lightAngleDeg,
                    lightConfig.lightDistance,
                    true, true);
        }

        // init the cursor
        for(int i = 0; i < CURSOR_NUM; i++)
        {
            // Sprite i is placed at angle i*36 degrees on the ring. For i=0 its centre is at
            // (x+0.25, y), and its 0.15-wide sprite is offset by half its size so it is centred
            // there.
            Sprite sprite = new Sprite(Assets.instance.gameAssets.assetGameTransformers.cursorAtlasRegion);
            sprite.setSize(CURSOR_RADIUS*0.6f, CURSOR_RADIUS*0.6f);
            sprite.setOrigin(sprite.getWidth()/2, sprite.getHeight()/2);
            sprite.setPosition(
                    body.getPosition().x + CURSOR_RADIUS*MathUtils.cos(i*MathUtils.PI2/CURSOR_NUM) - sprite.getWidth()/2,
                    body.getPosition().y + CURSOR_RADIUS*MathUtils.sin(i*MathUtils.PI2/CURSOR_NUM) - sprite.getHeight()/2);
            sprite.setColor(Spaceship.LIFE_BLUE.r, Spaceship.LIFE_BLUE.g, Spaceship.LIFE_BLUE.b, 0.5f);
            sprite.setRotation(-360*i/CURSOR_NUM);
            cursor.add(sprite);
            Particle particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(0).obtain();
            // Caps the pooled effect at 30 particles and tints it with the same blue as the
            // sprite. Attaching the emitter makes its particles follow the effect as updateCursor
            // moves it.
            particle.getEmitters().first().setMaxParticleCount(30);
            particle.setPosition(sprite.getX()+sprite.getWidth()/2, sprite.getY()+sprite.getHeight()/2);
            particle.getEmitters().first().getTint().setColors(new float[]{Spaceship.LIFE_BLUE.r, Spaceship.LIFE_BLUE.g, Spaceship.LIFE_BLUE.b, Spaceship.LIFE_BLUE.a});
            particle.getEmitters().first().setAttached(true);
            cursorParticles.add(particle);
        }

        // fires
        currentShipLevel = 0;
        // The fire period is the product of a level factor and a ship factor looked up in constant
        // tables. Setting the timer to a full period delays the first shot by one period.
        timerFire = Constants.SPACESHIP_LEVEL_FIRERATE_CONF[config.shipLevels.get(currentShipLevel).fireRateIndex]*Constants.SPACESHIP_FIRERATE_CONF[config.fireRateIndex];
        bullets = new Array<>();
        isFireing = false;

        hollowAnim = Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).obtain();
        // The halo is sized at five times the collision width and follows the body position passed
        // to updateHollow.
        hollowAnim.init(body.getPosition(), 0, new Vector2(), 0.25f, config.physics.collisionShapeWidth*5);
        hollowAnim.start();

        targetPosition = new Vector2(body.getPosition());

        selectedTransformer = -1;

        return this;
    }

    public void setSelectedTransformer(int selectedTransformer)
    {
        this.selectedTransformer = selectedTransformer;
    }
    public void startFire()
    {
        isFireing = true;
    }

    public void stopFire()
    {
        isFireing = false;
    }

    /**
     * The order matters: the parameter copy is refreshed first, so the bullet code in the same
     * frame sees current indices, and the force toward the target is applied after the base
     * update.
     */
    public void update(float deltaTime, float angle, boolean controlled)
    {
        updateConfiguration();
        super.update(deltaTime, angle, controlled);
        updateBullets(deltaTime);
        updateDisplacement(deltaTime);

    }

    /**
     * Gives element i the atlas region at [color][type] and its flip flags. This needs
     * transformerElements to have at least as many entries as transformersConfig.
     */
    public void updateTransformers(Array<Params.AssetTransformerElement> transformersConfig)
    {
        for(int i = 0; i < transformersConfig.size; i++)
        {
            int color = transformersConfig.get(i).color;
            int type = transformersConfig.get(i).type;
            transformerElements.get(i).setRegion(Assets.instance.gameAssets.assetGameTransformers.atlasRegions.get(color).get(type));
            transformerElements.get(i).flip(
                    transformersConfig.get(i).flipX, 
                    transformersConfig.get(i).flipY);
        }
    }

    /**
     * Allocates a new copy each call, and update calls it every frame.
     */
    public void updateConfiguration()
    {
        config = Assets.instance.assetParams.spaceships.get(spaceshipType).cpy();
    }

    /**
     * Each horizontal step moves the target 8 units along x, positive here and negative in
     * toRight. The body then travels there under updateDisplacement.
     */
    public void toLeft()
    {
        targetPosition.add(8.0f,0);
    }

    public void toRight()
    {
        targetPosition.add(-8.0f,0);
    }

    /**
     * Vertical steps move the target 0.72 units along y.
     */
    public void toUp()
    {
        targetPosition.add(0,0.72f);
    }

    public void toDown()
    {
        targetPosition.add(0,-0.72f);
    }

    /**
     * Steers with a force proportional to the offset rather than setting velocity, leaving the
     * damping set in init to settle the motion. For example, dx=1 gives 500 on x, while dx=3 gives
     * 1500, which is clamped to 1000. A dy of 0.72 gives 72 on y. The push stops once the squared
     * distance is at most 0.001, which is about 0.032 units.
     */
    private void updateDisplacement(float deltaTime)
    {
        if(body.getPosition().dst2(targetPosition) > 0.001f)
        {
            body.applyForceToCenter(
                MathUtils.clamp(500.f * targetPosition.cpy().sub(body.getPosition()).x, -1000.f, 1000.f),
                MathUtils.clamp(100.f * targetPosition.cpy().sub(body.getPosition()).y, -500.f, 500.f),
                true
            );
        }
    }

    public void setCurrentShipLevel(int shipLevel)
    {
        // Caps the level at the last index of config.shipLevels. A level of 9 with 4 defined
        // levels becomes 3.
        currentShipLevel = Math.min(shipLevel, config.shipLevels.size -1);
    }


    /**
     * Each frame this steps every bullet along its own heading, removes any bullet outside x in
     * [-12, 12] or y in [-7.2000003, 7.2000003], and then, unless the first transformer element is
     * transforming, counts down and fires.
     */
    private void updateBullets(float deltaTime)
    {
        // update
        for(Bullet bullet: bullets)
        {
            bullet.update(deltaTime, bullet.body.getAngle(), true);
        }

        // remove bullets out of view
        for(int i = bullets.size-1; i >= 0; i--)
        {
            if(bullets.get(i).body.getPosition().x < -12 || bullets.get(i).body.getPosition().x > 12
                || bullets.get(i).body.getPosition().y < -7.2000003f || bullets.get(i).body.getPosition().y > 7.2000003f)
            {
                homeWorldController.world.destroyBody(bullets.get(i).body);
                bullets.get(i).dispose();
                bullets.removeIndex(i);
            }
        }

        if(!this.transformerElements.get(0).isTransforming())
        {
            // fire: check no transformation.
            timerFire -= deltaTime;
            if ((timerFire <= 0) && isFireing) {
                // create bullets
                for(int i = 0; i < config.physics.numFire; i++)
                {
                    // Muzzle offsets are in the ship's own frame. They are rotated by angle minus
                    // PI/2, so at the start angle of PI/2 they apply unrotated.
                    tempFirePosition.set(config.physics.fireX[i], config.physics.fireY[i]).rotateRad(body.getAngle()-MathUtils.PI/2);
                    tempFirePosition.add(body.getPosition());
                    // Reset inside the loop, but it is the same value on each pass. This sets the
                    // next volley one fire period away.
                    timerFire = Constants.SPACESHIP_LEVEL_FIRERATE_CONF[config.shipLevels.get(currentShipLevel).fireRateIndex]*Constants.SPACESHIP_FIRERATE_CONF[config.fireRateIndex];
                    bullets.add(
                            GamePools.instance.poolBullets.obtain().init(
                                    homeWorldController.world,
                                    homeWorldController.rayHandler,
                                    Constants.SPACESHIP_LEVEL_BULLET_CONF[config.shipLevels.get(currentShipLevel).bulletIndex],
                                    tempFirePosition.x, tempFirePosition.y,
                                    body.getAngle(),
                                    (short) 16,
                                    (short) 420,
                                    Constants.SPACESHIP_LEVEL_DAMMAGE_CONF[config.shipLevels.get(currentShipLevel).bulletIndex]*Constants.SPACESHIP_DAMMAGE_CONF[config.dammageIndex],
                                    null,
                                    false, false, false)
                    );
                    // N is the sum of the ship's and the level's fire-count table entries. The
                    // spread is the sum of the matching fire-angle entries, in degrees.
                    if(Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] + Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels.get(currentShipLevel).fireAngleIndex] > 1)
                    {
                        // spread extra bullets symmetrically on both sides
                        for(int j = 1; j < Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] + Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels.get(currentShipLevel).fireAngleIndex]; j++)
                        {
                            // Recomputed for each pair, but it gives the same muzzle position as
                            // the centre bullet.
                            tempFirePosition.set(config.physics.fireX[i], config.physics.fireY[i]).rotateRad(body.getAngle()-MathUtils.PI/2);
                            tempFirePosition.add(body.getPosition());
                            bullets.add(
                                    GamePools.instance.poolBullets.obtain().init(
                                            homeWorldController.world,
                                            homeWorldController.rayHandler,
                                            Constants.SPACESHIP_LEVEL_BULLET_CONF[config.shipLevels.get(currentShipLevel).bulletIndex],
                                            tempFirePosition.x, tempFirePosition.y,
                                            body.getAngle() + j*((Constants.SPACESHIP_FIREANGLE_CONF[config.fireAngleIndex]+Constants.SPACESHIP_LEVEL_FIREANGLE_CONF[config.shipLevels.get(currentShipLevel).fireAngleIndex])*MathUtils.degreesToRadians)/(Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] + Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels.get(currentShipLevel).fireAngleIndex] - 1),
                                            (short) 16,
                                            (short) 420,
                                            Constants.SPACESHIP_LEVEL_DAMMAGE_CONF[config.shipLevels.get(currentShipLevel).bulletIndex]*Constants.SPACESHIP_DAMMAGE_CONF[config.dammageIndex],
                                            null,
                                            false, false, false)
                            );

                            bullets.add(
                                    GamePools.instance.poolBullets.obtain().init(
                                            homeWorldController.world,
                                            homeWorldController.rayHandler,
                                            Constants.SPACESHIP_LEVEL_BULLET_CONF[config.shipLevels.get(currentShipLevel).bulletIndex],
                                            tempFirePosition.x, tempFirePosition.y,
                                            body.getAngle() - j*((Constants.SPACESHIP_FIREANGLE_CONF[config.fireAngleIndex]+Constants.SPACESHIP_LEVEL_FIREANGLE_CONF[config.shipLevels.get(currentShipLevel).fireAngleIndex])*MathUtils.degreesToRadians)/(Constants.SPACESHIP_FIRENUM_CONF[config.fireAngleIndex] + Constants.SPACESHIP_LEVEL_FIRENUM_CONF[config.shipLevels.get(currentShipLevel).fireAngleIndex] - 1),
                                            (short) 16,
                                            (short) 420,
                                            Constants.SPACESHIP_LEVEL_DAMMAGE_CONF[config.shipLevels.get(currentShipLevel).bulletIndex]*Constants.SPACESHIP_DAMMAGE_CONF[config.dammageIndex],
                                            null,
                                            false, false, false)
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called for the halo to keep following the body. update does not step it.
     */
    public void updateHollow(float deltaTime)
    {
        hollowAnim.update(deltaTime, body.getPosition());
    }
    
    /**
     * Both starting and stopping a transformation restart the halo animation.
     */
    public void startTransformation()
    {
        super.startTransformation(0.2f, 0.5f);
        hollowAnim.start();
    }
    public void stopTransformation()
    {
        super.stopTransformation(0.5f);
        hollowAnim.start();
    }
    /**
     * Only the first transformer element is checked, so at least one element must exist. The fire
     * gate in updateBullets uses the same check.
     */
    public boolean isTransforming()
    {
        return this.transformerElements.get(0).isTransforming();
    }

    /**
     * Bullet particles are drawn before the ship's own particles, so the ship's particles appear
     * on top.
     */
    public void drawParticles(Batch batch, boolean paused, float deltaTime)
    {
        for(Bullet bullet: bullets)
            bullet.drawParticles(batch, paused, deltaTime);

        super.drawParticles(batch, paused, deltaTime);

    }

    /**
     * Moves the cursor ring before drawing, so drawCursor uses this frame's positions. Bullets are
     * drawn under the transformer elements.
     */
    public void draw(Batch batch, float deltaTime, boolean paused)
    {
        updateCursor(deltaTime);

        for(Bullet bullet: bullets)
            bullet.draw(batch, deltaTime, paused);

        int i = 0;
        for(GameTransformerElement spriteElement: transformerElements)
        {
            // Only the element whose index matches selectedTransformer pulses. All other elements
            // are reset to opaque white each frame, which clears a pulse from an earlier
            // selection.
            if(selectedTransformer != -1 && selectedTransformer == i)
            {
                // pulse the selected transformer
                float c = 0.5f+ MathUtils.sin(Assets.instance.time*MathUtils.PI2)*0.5f;
                c = Interpolation.sine.apply(c);
                spriteElement.setColor(c,c,c,c);

            }
            else
                spriteElement.setColor(1,1,1,1);
            spriteElement.draw(batch, body.getPosition(), body.getAngle(), deltaTime, paused);
            i++;
        }

    }

    /**
     * Reused holder for the last cursor sprite updated. reload reads it to place new particles.
     */
    Sprite tempSprite;
    /**
     * The ring radius swings between 0.75 and 1.25 times CURSOR_RADIUS, once per unit of time. The
     * ring turns 0.75 of a revolution per unit of time, and each sprite's rotation follows its
     * angle on the ring. Each particle is moved to its sprite's centre so it trails the sprite.
     */
    private void updateCursor(float deltaTime)
    {
        for(int i = 0; i < CURSOR_NUM; i++)
        {
            tempSprite = cursor.get(i);
            tempSprite.setPosition(
                    body.getPosition().x +
                            (1 + 0.25f * MathUtils.sin(1*Assets.instance.time*MathUtils.PI2))*CURSOR_RADIUS*MathUtils.cos(i*MathUtils.PI2/CURSOR_NUM + Assets.instance.time*MathUtils.PI2*0.75f) - tempSprite.getWidth()/2,
                    body.getPosition().y +
                            (1 + 0.25f * MathUtils.sin(1*Assets.instance.time*MathUtils.PI2))*CURSOR_RADIUS*MathUtils.sin(i*MathUtils.PI2/CURSOR_NUM + Assets.instance.time*MathUtils.PI2*0.75f)- tempSprite.getHeight()/2);
            tempSprite.setRotation(360*i/CURSOR_NUM - 180 + 360*Assets.instance.time*0.75f);

            cursorParticles.get(i).setPosition(tempSprite.getX()+tempSprite.getWidth()/2, tempSprite.getY()+tempSprite.getHeight()/2);
        }
    }

    public void drawHollow(Batch batch)
    {
        hollowAnim.draw(batch);
    }
    /**
     * Particles are drawn before the sprites, so the sprites appear on top.
     */
    public void drawCursor(Batch batch, float deltaTime)
    {
        for(Particle particleEffect: cursorParticles)
            particleEffect.draw(batch, deltaTime);

        for(Sprite sprite: cursor)
            sprite.draw(batch);
    }

    /**
     * Disposes bullets and particles directly instead of returning them to a pool, then empties
     * both arrays.
     */
    public void dispose()
    {
        super.dispose();

        for(Bullet bullet: bullets)
            bullet.dispose();
        bullets.clear();

        for(Particle particleEffect: cursorParticles)
            particleEffect.dispose();
        cursorParticles.clear();
    }

    /**
     * Rebinds the cursor sprites to the texture of the cursor region and replaces every cursor
     * particle with a new pooled one.
     */
    public void reload()
    {
        super.reload();

        // reload particle effects

        for(Bullet bullet: bullets)
            bullet.reload();

        for(Sprite sprite: cursor)
            sprite.setTexture(Assets.instance.gameAssets.assetGameTransformers.cursorAtlasRegion.getTexture());

        for(Particle particleEffect: cursorParticles)
            particleEffect.dispose();
        cursorParticles.clear();
        for(int i = 0; i < CURSOR_NUM; i++)
        {
            Particle particle = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(0).obtain();
            // All new particles start at tempSprite's centre, which is set only after updateCursor
            // has run. updateCursor spreads them round the ring on the next draw. Unlike init, the
            // particle count cap is not set here.
            particle.setPosition(tempSprite.getX()+tempSprite.getWidth()/2, tempSprite.getY()+tempSprite.getHeight()/2);
            particle.getEmitters().first().getTint().setColors(new float[]{Spaceship.LIFE_BLUE.r, Spaceship.LIFE_BLUE.g, Spaceship.LIFE_BLUE.b, Spaceship.LIFE_BLUE.a});
            particle.getEmitters().first().setAttached(true);
            cursorParticles.add(particle);
        }

    }



}
