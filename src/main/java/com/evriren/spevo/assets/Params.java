/*
 * Holds the game's configuration tables (spaceships, bullets, enemies, blocs, joined blocs,
 * specials and worlds of levels) together with the player's per-level stars and special counts,
 * all as libGDX Arrays of plain nested value classes. loadParams builds one instance by parsing a
 * series of JSON texts, each into a throwaway Params from which only the matching collection is
 * kept. Spaceships, user worlds and user specials come from strings held on Prefs.instance when
 * present; everything else comes from bundled internal files. flushToPrefs writes those three
 * collections back as separate JSON strings, and loadParams calls it before returning. Each nested
 * class pairs a no-argument constructor used by the Json reader with a field-by-field constructor
 * that its cpy() feeds with its own fields.
 */
package com.evriren.spevo.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class Params {

    /**
     * When true, loadParams ignores the spaceship string saved in Prefs and reparses the bundled
     * file. Because flushToPrefs runs at the end of loading, that file content then replaces the
     * saved copy.
     */
    private static final boolean DEBUG_REBUILD_SPACESHIPS = false;
    /**
     * When true, loadParams discards saved user worlds and rebuilds the one-world, one-level
     * default, which the closing flush then writes over the stored progress.
     */
    private static final boolean DEBUG_REBUILD_USERLEVELS = false;
    /**
     * When true, saved special counts are dropped and every special is reset to the starting
     * count, again persisted by the closing flush.
     */
    private static final boolean DEBUG_REBUILD_USERSPECIALS = false;

// SHIPS, BLOCS, etc.

    public static class AssetSpaceship {
        /**
         * Spaceship entry whose six stats each pair an index field with an ...Max field. Nothing
         * in this class checks an index against its Max; both are stored exactly as given.
         */
        public String name;
        public int price;
        public boolean available;
        public Array<AssetSpaceshipLevel> shipLevels;
        public AssetShipPhysics physics;
        public AssetShipDisplay display;
        public int lifeMaxIndex;
        public int shieldMaxIndex;
        public int transMaxIndex;
        public int dammageIndex;
        public int fireRateIndex;
        public int fireAngleIndex;
        public int lifeMaxIndexMax;
        public int shieldMaxIndexMax;
        public int transMaxIndexMax;
        public int dammageIndexMax;
        public int fireRateIndexMax;
        public int fireAngleIndexMax;
        /**
         * libGDX Json instantiates through this constructor and then fills fields from the parsed
         * keys. A parsed entry missing physics, display or shipLevels therefore keeps null there,
         * and cpy() on it would throw.
         */
        public AssetSpaceship() {}
        /**
         * Copying constructor: shipLevels is rebuilt entry by entry through
         * AssetSpaceshipLevel.cpy, and physics and display through their own cpy. The new ship
         * shares no mutable object with the arguments. A null shipLevels, physics or display
         * throws NullPointerException here.
         */
        public AssetSpaceship(String name, int price, boolean available, Array<AssetSpaceshipLevel> shipLevels,
                              AssetShipPhysics physics, AssetShipDisplay display,
                              int lifeMaxIndex, int shieldMaxIndex, int transMaxIndex, int dammageIndex, int fireRateIndex, int fireAngleIndex,
                              int lifeMaxIndexMax, int shieldMaxIndexMax, int transMaxIndexMax, int dammageIndexMax, int fireRateIndexMax, int fireAngleIndexMax) {
            this.name = name;
            this.price = price;
            this.available = available;
            // A fresh Array is filled rather than storing the argument, so adding or removing
            // levels on a copy leaves the source ship's list intact.
            this.shipLevels = new Array<AssetSpaceshipLevel>();
            for (AssetSpaceshipLevel sl : shipLevels)
                this.shipLevels.add(sl.cpy());
            this.physics = physics.cpy();
            this.display = display.cpy();
            this.lifeMaxIndex = lifeMaxIndex;
            this.shieldMaxIndex = shieldMaxIndex;
            this.transMaxIndex = transMaxIndex;
            this.dammageIndex = dammageIndex;
            this.fireRateIndex = fireRateIndex;
            this.fireAngleIndex = fireAngleIndex;
            this.lifeMaxIndexMax = lifeMaxIndexMax;
            this.shieldMaxIndexMax = shieldMaxIndexMax;
            this.transMaxIndexMax = transMaxIndexMax;
            this.dammageIndexMax = dammageIndexMax;
            this.fireRateIndexMax = fireRateIndexMax;
            this.fireAngleIndexMax = fireAngleIndexMax;
        }
        /**
         * Builds an independent duplicate by passing every field back through the copying
         * constructor. Callers can then change prices, indexes or level entries on the result
         * without affecting the loaded table.
         */
        public AssetSpaceship cpy() {
            return new AssetSpaceship(this.name, this.price, this.available, this.shipLevels,
                    this.physics, this.display,
                    this.lifeMaxIndex, this.shieldMaxIndex, this.transMaxIndex, this.dammageIndex, this.fireRateIndex, this.fireAngleIndex,
                    this.lifeMaxIndexMax, this.shieldMaxIndexMax, this.transMaxIndexMax, this.dammageIndexMax, this.fireRateIndexMax, this.fireAngleIndexMax);
        }
    }

    /**
     * Settings for one ship level: xpNextLevel plus four index and Max pairs. It holds only
     * primitives, so its cpy yields a complete, unshared copy.
     */
    public static class AssetSpaceshipLevel {
        public int xpNextLevel;
        public int bulletIndex;
        public int fireRateIndex;
        public int fireAngleIndex;
        public int fireFocusIndex;
        public int bulletIndexMax;
        public int fireRateIndexMax;
        public int fireAngleIndexMax;
        public int fireFocusIndexMax;
        public AssetSpaceshipLevel() {}
        public AssetSpaceshipLevel(int xpNextLevel, int bulletIndex, int fireRateIndex, int fireAngleIndex, int fireFocusIndex,
                                   int bulletIndexMax, int fireRateIndexMax, int fireAngleIndexMax, int fireFocusIndexMax) {
            this.xpNextLevel = xpNextLevel;
            this.bulletIndex = bulletIndex;
            this.fireRateIndex = fireRateIndex;
            this.fireAngleIndex = fireAngleIndex;
            this.fireFocusIndex = fireFocusIndex;
            this.bulletIndexMax = bulletIndexMax;
            this.fireRateIndexMax = fireRateIndexMax;
            this.fireAngleIndexMax = fireAngleIndexMax;
            this.fireFocusIndexMax = fireFocusIndexMax;
        }
        public AssetSpaceshipLevel cpy() {
            return new AssetSpaceshipLevel(this.xpNextLevel, this.bulletIndex, this.fireRateIndex, this.fireAngleIndex, this.fireFocusIndex,
                    this.bulletIndexMax, this.fireRateIndexMax, this.fireAngleIndexMax, this.fireFocusIndexMax);
        }
    }

    /**
     * Bullet type defined only by physics and display. The constructor copies both through their
     * cpy methods, so neither may be null.
     */
    public static class AssetBullet {
        public AssetShipPhysics physics;
        public AssetShipDisplay display;
        public AssetBullet() {}
        public AssetBullet(AssetShipPhysics physics, AssetShipDisplay display) {
            this.physics = physics.cpy();
            this.display = display.cpy();
        }
        public AssetBullet cpy() {
            return new AssetBullet(this.physics, this.display);
        }
    }

    /**
     * Enemy entry. Physics and display are duplicated on construction, but shipLevel is stored as
     * the given reference. An AssetEnnemy and its cpy() therefore share one AssetShipLevel, and a
     * change to its fields shows in both.
     */
    public static class AssetEnnemy {
        public int lifeMax;
        public int shieldMax;
        public AssetShipLevel shipLevel;
        public AssetShipPhysics physics;
        public AssetShipDisplay display;
        public boolean isProducer;
        public int produceEnnemy;
        public float produceRate;
        public int produceMax;
        public float transformTimerNo;
        public float transformTimerYes;
        public boolean isFireElement;
        public float maxLinearVelocity;
        public AssetEnnemy() {}
        public AssetEnnemy(int lifeMax, int shieldMax, AssetShipLevel shipLevel, AssetShipPhysics physics, AssetShipDisplay display,
                           boolean isProducer, int produceEnnemy, float produceRate, int produceMax, float transformTimerNo, float transformTimerYes, boolean isFireElement,
                           float maxLinearVelocity) {
            this.lifeMax = lifeMax;
            this.shieldMax = shieldMax;
            this.shipLevel = shipLevel;
            this.physics = physics.cpy();
            this.display = display.cpy();
            this.isProducer = isProducer;
            this.produceEnnemy = produceEnnemy;
            this.produceRate = produceRate;
            this.produceMax = produceMax;
            this.transformTimerNo = transformTimerNo;
            this.transformTimerYes = transformTimerYes;
            this.isFireElement = isFireElement;
            this.maxLinearVelocity = maxLinearVelocity;
        }
        public AssetEnnemy cpy() {
            return new AssetEnnemy(this.lifeMax, this.shieldMax, this.shipLevel, this.physics, this.display,
                    this.isProducer, this.produceEnnemy, this.produceRate, this.produceMax, this.transformTimerNo, this.transformTimerYes, this.isFireElement,
                    this.maxLinearVelocity);
        }
    }

    /**
     * Bloc entry, shaped like AssetEnnemy without the transform timers and velocity field, and
     * with a levelConfColor array. As there, shipLevel is shared by reference between a bloc and
     * its copy, while physics and display are duplicated.
     */
    public static class AssetBloc {
        public int lifeMax;
        public int shieldMax;
        public AssetShipLevel shipLevel;
        public AssetShipPhysics physics;
        public AssetShipDisplay display;
        public boolean isProducer;
        public int produceEnnemy;
        public float produceRate;
        public int produceMax;
        public boolean isFireElement;
        public float[] levelConfColor;
        public AssetBloc() {}
        public AssetBloc(int lifeMax, int shieldMax, AssetShipLevel shipLevel, AssetShipPhysics physics, AssetShipDisplay display,
                         boolean isProducer, int produceEnnemy, float produceRate, int produceMax, boolean isFireElement,
                         float[] levelConfColor) {
            this.lifeMax = lifeMax;
            this.shieldMax = shieldMax;
            this.shipLevel = shipLevel;
            this.physics = physics.cpy();
            this.display = display.cpy();
            this.isProducer = isProducer;
            this.produceEnnemy = produceEnnemy;
            this.produceRate = produceRate;
            this.produceMax = produceMax;
            this.isFireElement = isFireElement;
            // The color array is copied element by element to its own length, so a copy can be
            // recolored without touching the source. A null array throws NullPointerException.
            this.levelConfColor = new float[levelConfColor.length];
            for (int i=0 ; i < levelConfColor.length ; i++)
                this.levelConfColor[i] = levelConfColor[i];
        }
        public AssetBloc cpy() {
            return new AssetBloc(this.lifeMax, this.shieldMax, this.shipLevel, this.physics, this.display,
                    this.isProducer, this.produceEnnemy, this.produceRate, this.produceMax, this.isFireElement,
                    this.levelConfColor);
        }
    }

    /**
     * blocsTypes is copied on construction, so editing the array of a copy does not alter the
     * loaded definition. numX, numY and the world sizes are stored as given, without any check
     * against the array length.
     */
    public static class AssetJoinedBlocs {
        public int numX;
        public int numY;
        public int[] blocsTypes;		// the types of blocs in the joined blocs
        public float worldWidth;
        public float worldHeight;
        public AssetJoinedBlocs() {}
        public AssetJoinedBlocs(int numX, int numY, int[] blocsTypes, float worldWidth, float worldHeight) {
            this.numX = numX;
            this.numY = numY;
            this.blocsTypes = new int[blocsTypes.length];
            for (int i=0 ; i < blocsTypes.length ; i++)
                this.blocsTypes[i] = blocsTypes[i];
            this.worldWidth = worldWidth;
            this.worldHeight = worldHeight;
        }
        public AssetJoinedBlocs cpy() {
            return new AssetJoinedBlocs(this.numX, this.numY, this.blocsTypes, this.worldWidth, this.worldHeight);
        }
    }

    /**
     * Special item definition: an int type, physics, display and three float values stored as
     * given. Physics and display are deep-copied and must be non-null.
     */
    public static class AssetSpecial {
        public int type;
        public AssetShipPhysics physics;
        public AssetShipDisplay display;
        public float radiusEffect;
        public float addValue;
        public float timer;
        public AssetSpecial() {}
        public AssetSpecial(int type, AssetShipPhysics physics, AssetShipDisplay display, float radiusEffect, float addValue, float timer) {
            this.type = type;
            this.physics = physics.cpy();
            this.display = display.cpy();
            this.radiusEffect = radiusEffect;
            this.addValue = addValue;
            this.timer = timer;
        }
        public AssetSpecial cpy() {
            return new AssetSpecial(this.type, this.physics, this.display, this.radiusEffect, this.addValue, this.timer);
        }
    }

    /**
     * World definition: a name and its ordered levels. Each level is copied through
     * AssetLevel.cpy, so the copy owns its level list down to every wave entry.
     */
    public static class AssetWorld {
        public String name;
        public Array<AssetLevel> levels;
        public AssetWorld() {}
        public AssetWorld(String name, Array<AssetLevel> levels) {
            this.name = name;
            this.levels = new Array<AssetLevel>();
            for (AssetLevel al : levels)
                this.levels.add(al.cpy());
        }
        public AssetWorld cpy() {
            return new AssetWorld(this.name, this.levels);
        }
    }

    /**
     * Level definition with the MODE_ constants declared beside its mode field. Waves are copied
     * one by one through AssetLevelWave.cpy, keeping their order.
     */
    public static class AssetLevel {
        public static final int MODE_SCORE = 0;
        public static final int MODE_TIME_SURVIVE = 1;
        public static final int MODE_TIME_SPEED = 2;
        public int mode;
        public int time;
        public int money;
        public boolean shadow;
        public Array<AssetLevelWave> waves;
        public AssetLevel() {}
        public AssetLevel(int mode, int time, int money, boolean shadow, Array<AssetLevelWave> waves) {
            this.mode = mode;
            this.time = time;
            this.money = money;
            this.shadow = shadow;
            this.waves = new Array<AssetLevelWave>();
            for (AssetLevelWave alw : waves)
                this.waves.add(alw.cpy());
        }
        public AssetLevel cpy() {
            return new AssetLevel(this.mode, this.time, this.money, this.shadow, this.waves);
        }
    }

    /**
     * One wave: a duration and three lists of spawn entries. Each list is rebuilt through the
     * entries' cpy. A null list throws NullPointerException, while an empty list yields an empty
     * copy.
     */
    public static class AssetLevelWave {
        public float duration;
        public Array<AssetLevelWaveSpecial> specials;
        public Array<AssetLevelWaveEnnemy> ennemies;
        public Array<AssetLevelWaveBloc> blocs;
        public AssetLevelWave() {}
        public AssetLevelWave(float duration, Array<AssetLevelWaveSpecial> specials, Array<AssetLevelWaveEnnemy> ennemies, Array<AssetLevelWaveBloc> blocs) {
            this.duration = duration;
            this.specials = new Array<AssetLevelWaveSpecial>();
            for (AssetLevelWaveSpecial als : specials)
                this.specials.add(als.cpy());
            this.ennemies = new Array<AssetLevelWaveEnnemy>();
            for (AssetLevelWaveEnnemy ale : ennemies)
                this.ennemies.add(ale.cpy());
            this.blocs = new Array<AssetLevelWaveBloc>();
            for (AssetLevelWaveBloc alb : blocs)
                this.blocs.add(alb.cpy());
        }
        public AssetLevelWave cpy() {
            return new AssetLevelWave(this.duration, this.specials, this.ennemies, this.blocs);
        }
    }

    /**
     * Spawn entry for specials; type, num and random are plain ints stored as given. The enemy and
     * bloc spawn classes below have the same shape and copy the same way.
     */
    public static class AssetLevelWaveSpecial {
        public int type;
        public int num;
        public int random;
        public AssetLevelWaveSpecial() {}
        public AssetLevelWaveSpecial(int type, int num, int random) {
            this.type = type;
            this.num = num;
            this.random = random;
        }
        public AssetLevelWaveSpecial cpy() {
            return new AssetLevelWaveSpecial(this.type, this.num, this.random);
        }
    }

    public static class AssetLevelWaveEnnemy {
        public int type;
        public int num;
        public int random;
        public AssetLevelWaveEnnemy() {}
        public AssetLevelWaveEnnemy(int type, int num, int random) {
            this.type = type;
            this.num = num;
            this.random = random;
        }
        public AssetLevelWaveEnnemy cpy() {
            return new AssetLevelWaveEnnemy(this.type, this.num, this.random);
        }
    }

    public static class AssetLevelWaveBloc {
        public int type;
        public int num;
        public int random;
        public AssetLevelWaveBloc() {}
        public AssetLevelWaveBloc(int type, int num, int random) {
            this.type = type;
            this.num = num;
            this.random = random;
        }
        public AssetLevelWaveBloc cpy() {
            return new AssetLevelWaveBloc(this.type, this.num, this.random);
        }
    }

    /**
     * numFire is stored as given and is not tied to the lengths of fireX or fireY. Each array is
     * copied to its own length, so a copy holds arrays of the same sizes as its source, even if
     * those sizes differ from numFire.
     */
    public static class AssetShipPhysics {
        public float moveAngularSpeedMaxDeg;
        public float moveLinearDamping;
        public float moveAngularDamping;
        public int collisionShapeType;
        public float collisionShapeWidth;
        public float collisionShapeHeight;
        public float collisionFixtureDensity;
        public float collisionFixtureRestitution;
        public float collisionFixtureFriction;
        public float mass;
        public int numFire;
        public float[] fireX;
        public float[] fireY;
        public AssetShipPhysics() {}
        public AssetShipPhysics(float moveAngularSpeedMaxDeg, float moveLinearDamping, float moveAngularDamping,
                                int collisionShapeType, float collisionShapeWidth, float collisionShapeHeight,
                                float collisionFixtureDensity, float collisionFixtureRestitution, float collisionFixtureFriction,
                                float mass, int numFire, float[] fireX, float[] fireY) {
            this.moveAngularSpeedMaxDeg = moveAngularSpeedMaxDeg;
            this.moveLinearDamping = moveLinearDamping;
            this.moveAngularDamping = moveAngularDamping;
            this.collisionShapeType = collisionShapeType;
            this.collisionShapeWidth = collisionShapeWidth;
            this.collisionShapeHeight = collisionShapeHeight;
            this.collisionFixtureDensity = collisionFixtureDensity;
            this.collisionFixtureRestitution = collisionFixtureRestitution;
            this.collisionFixtureFriction = collisionFixtureFriction;
            this.mass = mass;
            this.numFire = numFire;
            // The coordinate arrays are cloned so that a copy's fire points can be moved without
            // shifting the source's.
            this.fireX = new float[fireX.length];
            for (int i=0 ; i < fireX.length ; i++) this.fireX[i] = fireX[i];
            this.fireY = new float[fireY.length];
            for (int i=0 ; i < fireY.length ; i++) this.fireY[i] = fireY[i];
        }
        public AssetShipPhysics cpy() {
            return new AssetShipPhysics(this.moveAngularSpeedMaxDeg, this.moveLinearDamping, this.moveAngularDamping,
                    this.collisionShapeType, this.collisionShapeWidth, this.collisionShapeHeight,
                    this.collisionFixtureDensity, this.collisionFixtureRestitution, this.collisionFixtureFriction,
                    this.mass, this.numFire, this.fireX, this.fireY);
        }
    }

    /**
     * Weapon settings made only of primitives, so cpy produces a full copy with nothing shared.
     */
    public static class AssetShipLevel {
        public int bulletType;
        public float fireRate;
        public float fireAngleDeg;
        public int fireAngleNum;
        public boolean fireReverse;
        public boolean fireAutoFocus;
        public int bulletDammage;
        public AssetShipLevel() {}
        public AssetShipLevel(int bulletType, float fireRate, float fireAngleDeg, int fireAngleNum, boolean fireReverse, boolean fireAutoFocus, int bulletDammage) {
            this.bulletType = bulletType;
            this.fireRate = fireRate;
            this.fireAngleDeg = fireAngleDeg;
            this.fireAngleNum = fireAngleNum;
            this.fireReverse = fireReverse;
            this.fireAutoFocus = fireAutoFocus;
            this.bulletDammage = bulletDammage;
        }
        public AssetShipLevel cpy() {
            return new AssetShipLevel(this.bulletType, this.fireRate, this.fireAngleDeg, this.fireAngleNum, this.fireReverse, this.fireAutoFocus, this.bulletDammage);
        }
    }

    /**
     * Both Arrays are rebuilt entry by entry through the element cpy methods, and particleColor is
     * copied. The whole display tree is duplicated; any of the three collections being null throws
     * NullPointerException.
     */
    public static class AssetShipDisplay {
        public Array<AssetTransformerElement> transformersConfig;
        public int particleIndex;
        public float[] particleColor;
        public Array<AssetShipLight> lights;
        public AssetShipDisplay() {}
        public AssetShipDisplay(Array<AssetTransformerElement> transformersConfig, int particleIndex, float[] particleColor, Array<AssetShipLight> lights) {
            this.transformersConfig = new Array<AssetTransformerElement>();
            for (AssetTransformerElement ate : transformersConfig)
                this.transformersConfig.add(ate.cpy());
            this.particleIndex = particleIndex;
            this.particleColor = new float[particleColor.length];
            for (int i=0 ; i < particleColor.length ; i++) this.particleColor[i] = particleColor[i];
            this.lights = new Array<AssetShipLight>();
            for (AssetShipLight asl : lights)
                this.lights.add(asl.cpy());
        }
        public AssetShipDisplay cpy() {
            return new AssetShipDisplay(this.transformersConfig, this.particleIndex, this.particleColor, this.lights);
        }
    }

    /**
     * Primitive-only element placement; cpy copies every field, so copies never share state.
     */
    public static class AssetTransformerElement {
        public int type;
        public int color;
        public float localX;
        public float localY;
        public float localW;
        public float localH;
        public float rotAngle;
        public boolean flipX;
        public boolean flipY;
        public AssetTransformerElement() {}
        public AssetTransformerElement(int type, int color, float localX, float localY, float localW, float localH, float rotAngle, boolean flipX, boolean flipY) {
            this.type = type;
            this.color = color;
            this.localX = localX;
            this.localY = localY;
            this.localW = localW;
            this.localH = localH;
            this.rotAngle = rotAngle;
            this.flipX = flipX;
            this.flipY = flipY;
        }
        public AssetTransformerElement cpy() {
            return new AssetTransformerElement(this.type, this.color, this.localX, this.localY, this.localW, this.localH,
                    this.rotAngle, this.flipX, this.flipY);
        }
    }

    /**
     * Light entry whose lightColor array is copied to its own length; the remaining fields are
     * primitives copied directly.
     */
    public static class AssetShipLight {
        public float lightX;
        public float lightY;
        public float lightAngleDeg;
        public float lightDistance;
        public int lightType;
        public float[] lightColor;
        public AssetShipLight() {}
        public AssetShipLight(float lightX, float lightY, float lightAngleDeg, float lightDistance, int lightType, float[] lightColor) {
            this.lightX = lightX;
            this.lightY = lightY;
            this.lightAngleDeg = lightAngleDeg;
            this.lightDistance = lightDistance;
            this.lightType = lightType;
            this.lightColor = new float[lightColor.length];
            for (int i=0 ; i < lightColor.length ; i++) this.lightColor[i] = lightColor[i];

        }
        public AssetShipLight cpy() {
            return new AssetShipLight(this.lightX, this.lightY, this.lightAngleDeg, this.lightDistance, this.lightType, this.lightColor);
        }
    }


    /**
     * Ship table. Unlike the other asset tables it is persisted by flushToPrefs, so a saved copy
     * takes precedence over the bundled file when loading.
     */
    public Array<AssetSpaceship> spaceships;

    /**
     * These tables are read from the bundled internal files on every load and are never written to
     * Prefs.
     */
    public Array<AssetBullet> bullets;
    public Array<AssetEnnemy> ennemies;
    public Array<AssetBloc> blocs;
    public Array<AssetJoinedBlocs> joinedBlocs;
    public Array<AssetSpecial> specials;
    public Array<AssetWorld> worlds;

    /**
     * The constructor starts an empty level list, so a world parsed without a userLevels key, or
     * created new, still has a usable Array with zero levels.
     */
    public static class UserWorld {
        public Array<UserLevel> userLevels;
        public UserWorld() {
            this.userLevels = new Array<UserLevel>();
        }
    }

    /**
     * Stars earned on one level; the no-argument form starts at 0, which is also the value
     * loadParams gives the first default level.
     */
    public static class UserLevel {
        public int stars;
        public UserLevel() {
            this.stars = 0;
        }
        public UserLevel(int stars) {
            this.stars = stars;
        }
    }

    /**
     * Player progress per world, persisted to Prefs. When nothing is saved, loadParams sets it to
     * one world holding one zero-star level.
     */
    public Array<UserWorld> userWorlds;
    /**
     * Count held for one special; the no-argument form starts at 0, while loadParams' default path
     * uses 10.
     */
    public static class UserSpecial {
        public int number;
        public UserSpecial() {
            this.number = 0;
        }
        public UserSpecial(int number) {
            this.number = number;
        }
    }

    /**
     * Player's special counts, persisted to Prefs. When built by default, loadParams creates one
     * entry for each element of Constants.SPECIAL_PRICES.
     */
    public Array<UserSpecial> userSpecials;


    /**
     * Every collection starts as an empty Array, never null. flushToPrefs and loadParams rely on
     * this when they build throwaway instances with a single collection replaced.
     */
    public Params() {
        this.spaceships = new Array<AssetSpaceship>();
        this.bullets = new Array<AssetBullet>();
        this.ennemies = new Array<AssetEnnemy>();
        this.blocs = new Array<AssetBloc>();
        this.joinedBlocs = new Array<AssetJoinedBlocs>();
        this.specials = new Array<AssetSpecial>();
        this.worlds = new Array<AssetWorld>();
        this.userWorlds = new Array<UserWorld>();
        this.userSpecials = new Array<UserSpecial>();
    }

    /**
     * For each of the three collections, a fresh Params gets only that collection assigned, so
     * each string carries no entries of the other tables. The Arrays are shared by reference with
     * params while serializing, not copied. Bullets, enemies, blocs, joined blocs, specials and
     * worlds are not saved.
     */
    public static void flushToPrefs(Params params) {
        Json fileJson = new Json();
        // A null type name means no class tags are written. The strings can then be read back
        // through fromJson(Params.class, ...) using the declared field types alone.
        fileJson.setTypeName(null);
        // With prototypes off, every field is written, not only those differing from a default
        // instance.
        fileJson.setUsePrototypes(false);
        // This matters only for reading; it is set so the writer's settings match those loadParams
        // uses to parse the same strings.
        fileJson.setIgnoreUnknownFields(true);
        // Selects standard JSON output, with quoted names, rather than libGDX's more minimal
        // formats.
        fileJson.setOutputType(JsonWriter.OutputType.json);
        Params tp;
        tp = new Params();
        tp.spaceships = params.spaceships;
        // Only the field on Prefs.instance is set here; this method performs no write to storage
        // itself.
        Prefs.instance.assetParamsSpaceships = fileJson.toJson(tp, Params.class);
        tp = new Params();
        tp.userWorlds = params.userWorlds;
        Prefs.instance.assetParamsUserWorlds = fileJson.toJson(tp, Params.class);
        tp = new Params();
        tp.userSpecials = params.userSpecials;
        Prefs.instance.assetParamsUserSpecials = fileJson.toJson(tp, Params.class);
    }

    /**
     * Requires a running libGDX application for Gdx.files and an existing Prefs.instance. A
     * missing internal file or malformed JSON makes readString or fromJson throw, which aborts the
     * whole load.
     */
    public static Params loadParams() {
        Params res = new Params();
        Params tp = new Params();
        Json fileJson;
        FileHandle f;
        String sref;
        int i;

        fileJson = new Json();
        fileJson.setTypeName(null);
        fileJson.setUsePrototypes(false);
        fileJson.setIgnoreUnknownFields(true);
        fileJson.setOutputType(JsonWriter.OutputType.json);
        // Saved spaceships take precedence over the bundled file, so changes flushed at runtime
        // survive a restart. The file is read only when nothing is saved or the debug flag is set.
        f = Gdx.files.internal("params/params_spaceships.json");
        sref = Prefs.instance.assetParamsSpaceships;
        if (sref == null || DEBUG_REBUILD_SPACESHIPS)
            sref = f.readString();
        // Each text is parsed as a whole Params and only the matching collection is kept. A text
        // lacking that key leaves the empty Array from the no-argument constructor.
        tp = fileJson.fromJson(Params.class, sref);
        res.spaceships = tp.spaceships;

        // The remaining tables are always reparsed from bundled files, so edits to those files
        // take effect on the next load with no saved copy to override them.
        f = Gdx.files.internal("params/params_bullets.json");
        sref = f.readString();
        tp = fileJson.fromJson(Params.class, sref);
        res.bullets = tp.bullets;

        f = Gdx.files.internal("params/params_ennemies.json");
        sref = f.readString();
        tp = fileJson.fromJson(Params.class, sref);
        res.ennemies = tp.ennemies;

        f = Gdx.files.internal("params/params_blocs.json");
        sref = f.readString();
        tp = fileJson.fromJson(Params.class, sref);
        res.blocs = tp.blocs;

        f = Gdx.files.internal("params/params_joinedblocs.json");
        sref = f.readString();
        tp = fileJson.fromJson(Params.class, sref);
        res.joinedBlocs = tp.joinedBlocs;

        f = Gdx.files.internal("params/params_specials.json");
        sref = f.readString();
        tp = fileJson.fromJson(Params.class, sref);
        res.specials = tp.specials;

        f = Gdx.files.internal("params/params_worlds.json");
        sref = f.readString();
        tp = fileJson.fromJson(Params.class, sref);
        res.worlds = tp.worlds;

        // A null string means no progress has been stored, and the default below is built instead
        // of parsing.
        sref = Prefs.instance.assetParamsUserWorlds;
        if (sref != null && !DEBUG_REBUILD_USERLEVELS) {
            tp = fileJson.fromJson(Params.class, sref);
            res.userWorlds = tp.userWorlds;
        } else {
            res.userWorlds = new Array<UserWorld>();
            res.userWorlds.add(new UserWorld());            // at start, only one world with one level
            res.userWorlds.first().userLevels.add(new UserLevel(0));
        }

        sref = Prefs.instance.assetParamsUserSpecials;
        if (sref != null && !DEBUG_REBUILD_USERSPECIALS) {
            tp = fileJson.fromJson(Params.class, sref);
            res.userSpecials = tp.userSpecials;
        } else {
            // Example: if SPECIAL_PRICES holds four prices, four UserSpecial entries with number
            // 10 are created. Adding a price adds an entry here only when no counts are saved;
            // saved counts are taken as stored.
            res.userSpecials = new Array<UserSpecial>();
            for (i=0 ; i < Constants.SPECIAL_PRICES.length ; i++)
                res.userSpecials.add(new UserSpecial(10));                  // each special starts with 10 units
        }

        // Writing back at once stores the defaults built above, so the next load takes the Prefs
        // branches and restores the same data. With a debug flag set, this overwrites what was
        // saved before.
        Params.flushToPrefs(res);

        // Later changes to the returned collections reach Prefs only through another flushToPrefs
        // call.
        return res;
    }

}
