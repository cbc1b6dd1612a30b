/*
 * Loads, holds and releases the game's assets through one shared instance that wraps a libGDX
 * AssetManager. initCommon queues the shared fonts, loading-screen atlas, button particles, click
 * sounds and music, blocks until they are all loaded, and wraps them in CommonAssets, which also
 * starts the music. The initMain, initLevels, initHome and initGame methods only queue each
 * screen's atlases, skin, particles and sounds, so the caller polls update() and getProgress()
 * until update() returns true, then calls the matching loadX to build that screen's holder and
 * later disposeX to unload it. Skins get fonts rasterized directly with FreeType and passed in by
 * name, and load failures are rethrown through the error listener.
 */
package com.evriren.spevo.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.evriren.spevo.game.GameAssets;
import com.evriren.spevo.home.HomeAssets;
import com.evriren.spevo.levels.LevelsAssets;
import com.evriren.spevo.main.MainAssets;
import com.evriren.spevo.screens.FrameBufferStack;
import com.evriren.spevo.utils.ParticleEffectActor;

/**
 * Singleton registry; the private constructor means the static instance is the only one, and every
 * screen shares its manager, holders and time.
 */
public class Assets implements Disposable, AssetErrorListener {
    private static final boolean DEBUG_REBUILD_PARAMS = true;

    /**
     * Created when the class initializes, so the manager exists and params are read before any
     * init method runs.
     */
    public static final Assets instance = new Assets();
    /**
     * Starts true and is set again by load(); unload() and dispose() clear it.
     */
    public static boolean isLoaded = true;
    /**
     * Reset to 0 by initMain, initLevels, initHome and initGame; nothing in this class advances
     * it.
     */
    public float time;

    /**
     * Each holder stays null until initCommon or its loadX method builds it, and disposeX does not
     * reset it to null.
     */
    public CommonAssets commonAssets = null;
    public GameAssets gameAssets = null;
    public MainAssets mainAssets = null;
    public LevelsAssets levelsAssets = null;
    public HomeAssets homeAssets = null;

    public FrameBufferStack stackCurrent = null;
    public FrameBufferStack stackNext = null;

    /**
     * Read once here and read again on every initGame, so a new game picks up current params.
     */
    public Params assetParams;

    public AssetManager assetManager;

    /**
     * Registers this object as the manager's error listener, so failed loads reach error() and are
     * rethrown with their cause.
     */
    private Assets(){
        assetManager = new AssetManager();
        assetParams = Params.loadParams();
        assetManager.setErrorListener(this);
    }

    /**
     * Swaps in a fresh, empty manager; assets queued or loaded in the old one are no longer
     * reachable through this class.
     */
    public void load(){
        assetManager = new AssetManager();
        isLoaded = true;
    }
    /**
     * AssetManager.clear() unloads every loaded asset and drops queued ones before the manager is
     * released; until load() or initCommon() runs again, the init, load, update and dispose
     * methods have no manager to use.
     */
    public void unload(){
        isLoaded = false;
        assetManager.clear();
        assetManager = null;
    }

    public void initCommon() {
        // Lets initCommon rebuild the manager after unload() has set it to null.
        if(assetManager==null) {
            load();
        }

        // Load Common Assets
        assetManager.load("images-gen/loading-progress.atlas", TextureAtlas.class);

        // Font sources are read from the app's internal files.
        FileHandleResolver resolver = new InternalFileHandleResolver();
        // The TrueType font loader requests a FreeTypeFontGenerator for the source file, so that
        // type needs a loader as well; both must be registered before finishLoading processes the
        // font entries below.
        assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Only BitmapFont names ending in ".ttf" are routed to the FreeType loader; other
        // BitmapFont names keep the manager's default loader.
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

        // The Constants key is the asset's name and fontFileName is the source file, so one ttf
        // yields six separately cached fonts that differ only in these parameters.
        FreetypeFontLoader.FreeTypeFontLoaderParameter sizeParamsWhite = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        sizeParamsWhite.fontParameters.size = 20;
        sizeParamsWhite.fontFileName = "fonts/kavoon.ttf";
        sizeParamsWhite.fontParameters.borderColor = Color.BLACK;
        sizeParamsWhite.fontParameters.borderStraight = false;
        // A border width of 0 draws no border, so the black border color has no effect on this 20
        // px white font.
        sizeParamsWhite.fontParameters.borderWidth = 0;
        sizeParamsWhite.fontParameters.genMipMaps = true;
        sizeParamsWhite.fontParameters.magFilter = Texture.TextureFilter.Linear;
        sizeParamsWhite.fontParameters.minFilter = Texture.TextureFilter.Linear;
        sizeParamsWhite.fontParameters.color = Color.WHITE;
        assetManager.load(Constants.ASSETS_FONTS_KAVOON_WHITE, BitmapFont.class, sizeParamsWhite);

        FreetypeFontLoader.FreeTypeFontLoaderParameter sizeParamsWhiteBig = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        sizeParamsWhiteBig.fontParameters.size = 24;
        sizeParamsWhiteBig.fontFileName = "fonts/kavoon.ttf";
        sizeParamsWhiteBig.fontParameters.borderColor = Color.BLACK;
        // Same white fill as the first font but at 24 px with a 2 px black border.
        sizeParamsWhiteBig.fontParameters.borderWidth = 2;
        sizeParamsWhiteBig.fontParameters.genMipMaps = true;
        sizeParamsWhiteBig.fontParameters.magFilter = Texture.TextureFilter.Linear;
        sizeParamsWhiteBig.fontParameters.minFilter = Texture.TextureFilter.Linear;
        sizeParamsWhiteBig.fontParameters.color = Color.WHITE;
        assetManager.load(Constants.ASSETS_FONTS_KAVOON_WHITE_BIG, BitmapFont.class, sizeParamsWhiteBig);

        FreetypeFontLoader.FreeTypeFontLoaderParameter sizeParamsBlack = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        sizeParamsBlack.fontParameters.size = 20;
        sizeParamsBlack.fontFileName = "fonts/kavoon.ttf";
        // This one inverts the colors: black fill with a 2 px white border at 20 px.
        sizeParamsBlack.fontParameters.borderColor = Color.WHITE;
        sizeParamsBlack.fontParameters.borderWidth = 2;
        sizeParamsBlack.fontParameters.genMipMaps = true;
        sizeParamsBlack.fontParameters.magFilter = Texture.TextureFilter.Linear;
        sizeParamsBlack.fontParameters.minFilter = Texture.TextureFilter.Linear;
        sizeParamsBlack.fontParameters.color = Color.BLACK;
        assetManager.load(Constants.ASSETS_FONTS_KAVOON_BLACK, BitmapFont.class, sizeParamsBlack);

        FreetypeFontLoader.FreeTypeFontLoaderParameter sizeParamsBlackSmall = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        sizeParamsBlackSmall.fontParameters.size = 18;
        sizeParamsBlackSmall.fontFileName = "fonts/kavoon.ttf";
        sizeParamsBlackSmall.fontParameters.borderColor = Color.BLACK;
        sizeParamsBlackSmall.fontParameters.borderWidth = 2;
        sizeParamsBlackSmall.fontParameters.genMipMaps = true;
        sizeParamsBlackSmall.fontParameters.magFilter = Texture.TextureFilter.Linear;
        sizeParamsBlackSmall.fontParameters.minFilter = Texture.TextureFilter.Linear;
        // 18 px with a gray fill and black border; the next font uses the same size and border
        // with a white fill.
        sizeParamsBlackSmall.fontParameters.color = Color.GRAY;
        assetManager.load(Constants.ASSETS_FONTS_KAVOON_BLACK_SMALL, BitmapFont.class, sizeParamsBlackSmall);

        FreetypeFontLoader.FreeTypeFontLoaderParameter sizeParamsBlackColor = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        sizeParamsBlackColor.fontParameters.size = 18;
        sizeParamsBlackColor.fontFileName = "fonts/kavoon.ttf";
        sizeParamsBlackColor.fontParameters.borderColor = Color.BLACK;
        sizeParamsBlackColor.fontParameters.borderWidth = 2;
        sizeParamsBlackColor.fontParameters.genMipMaps = true;
        sizeParamsBlackColor.fontParameters.magFilter = Texture.TextureFilter.Linear;
        sizeParamsBlackColor.fontParameters.minFilter = Texture.TextureFilter.Linear;
        sizeParamsBlackColor.fontParameters.color = Color.WHITE;
        assetManager.load(Constants.ASSETS_FONTS_KAVOON_BLACK_COLOR, BitmapFont.class, sizeParamsBlackColor);

        FreetypeFontLoader.FreeTypeFontLoaderParameter sizeParamsWhiteBig2 = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // Largest common font, 48 px with a 3 px border.
        sizeParamsWhiteBig2.fontParameters.size = 48;
        sizeParamsWhiteBig2.fontFileName = "fonts/kavoon.ttf";
        sizeParamsWhiteBig2.fontParameters.borderColor = Color.BLACK;
        sizeParamsWhiteBig2.fontParameters.borderWidth = 3;
        sizeParamsWhiteBig2.fontParameters.genMipMaps = true;
        sizeParamsWhiteBig2.fontParameters.magFilter = Texture.TextureFilter.Linear;
        sizeParamsWhiteBig2.fontParameters.minFilter = Texture.TextureFilter.Linear;
        sizeParamsWhiteBig2.fontParameters.color = Color.WHITE;
        assetManager.load(Constants.ASSETS_FONTS_KAVOON_WHITE_BIG2, BitmapFont.class, sizeParamsWhiteBig2);

        assetManager.load("particles/ui_button", ParticleEffect.class);
        assetManager.load("particles/ui_button_small", ParticleEffect.class);

        assetManager.load("sounds/click.mp3", Sound.class);
        assetManager.load("sounds/click_loading.mp3", Sound.class);

        assetManager.load("musics/music.mp3", Music.class);

        // Blocks until everything in the queue is loaded, including anything queued earlier, so
        // CommonAssets can call get() right away; any failure goes to error() and is thrown from
        // here.
        assetManager.finishLoading();

        // Building the holder fetches every common asset and starts the looping music.
        commonAssets = new CommonAssets(assetManager);
    }

    /**
     * Needs initCommon to have run, since commonAssets is null before that.
     */
    public void disposeCommon(){
        commonAssets.dispose(assetManager);
    }

    /**
     * Only queues the main screen's assets: the caller must drive update() until it returns true
     * and only then call loadMain(), while the two fonts are generated here synchronously.
     */
    public void initMain(){
        time = 0;
        assetManager.load("images-gen/main-ui.atlas", TextureAtlas.class);

        // This generator reads the ttf directly, outside the manager, so the fonts it makes are
        // not managed assets.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/kavoon.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhite = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhite.size = 20;
        // Shadow at 75% black alpha; with no offsets set, the shadow uses the generator's default
        // offset.
        sizeParamsWhite.shadowColor = new Color(0, 0, 0, 0.75f);
        sizeParamsWhite.borderColor = Color.BLACK;
        sizeParamsWhite.borderWidth = 1;
        sizeParamsWhite.genMipMaps = true;
        sizeParamsWhite.color = Color.WHITE;
        // The generated font keeps its own glyph pages, which lets the generator be disposed below
        // while the font stays usable.
        BitmapFont kavoonSkin = generator.generateFont(sizeParamsWhite);

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhitePrice = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhitePrice.size = 25;
        sizeParamsWhitePrice.shadowColor = new Color(0, 0, 0, 0.75f);
        sizeParamsWhitePrice.borderColor = Color.DARK_GRAY;
        sizeParamsWhitePrice.borderWidth = 3;
        sizeParamsWhitePrice.genMipMaps = true;
        sizeParamsWhitePrice.color = Color.WHITE;
        // Only these characters are rasterized, so any other character has no glyph in the price
        // font.
        sizeParamsWhitePrice.characters = "0123456789,.€$£";
        BitmapFont kavoonSkinPrice = generator.generateFont(sizeParamsWhitePrice);

        // The generator is only needed to rasterize, so it is released once both fonts exist.
        generator.dispose();

        // Keys are the names the skin JSON uses to refer to these fonts.
        ObjectMap<String, Object> resourcesMap = new ObjectMap<String, Object>();
        resourcesMap.put("kavoon_skin", kavoonSkin);
        resourcesMap.put("kavoon_skin_price", kavoonSkinPrice);

        // The skin loader takes the atlas as a dependency and adds the map entries to the skin
        // under their keys before parsing the JSON; the atlas was also queued above, and the
        // manager reference-counts both requests.
        SkinLoader.SkinParameter skinParameter = new SkinLoader.SkinParameter("images-gen/main-ui.atlas", resourcesMap);
        assetManager.load("skins/skin_main.json", Skin.class, skinParameter);
    }

    /**
     * Call only after update() has returned true for the assets queued by initMain, because the
     * holder fetches them with get(), which throws for assets that are not yet loaded.
     */
    public void loadMain(){
        mainAssets = new MainAssets(assetManager);
    }

    public void disposeMain(){
        mainAssets.dispose(assetManager);
    }

    /**
     * Same queue-then-poll pattern as initMain, with a 30 px font with a 2 px border in place of
     * the price font.
     */
    public void initLevels(){
        time = 0;

        assetManager.load("images-gen/levels-ui.atlas", TextureAtlas.class);

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/kavoon.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhite = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhite.size = 20;
        sizeParamsWhite.shadowColor = new Color(0, 0, 0, 0.75f);
        sizeParamsWhite.borderColor = Color.BLACK;
        sizeParamsWhite.borderWidth = 1;
        sizeParamsWhite.genMipMaps = true;
        sizeParamsWhite.color = Color.WHITE;
        BitmapFont kavoonSkin = generator.generateFont(sizeParamsWhite);

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhiteBig = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhiteBig.size = 30;
        sizeParamsWhiteBig.shadowColor = new Color(0, 0, 0, 0.75f);
        sizeParamsWhiteBig.borderColor = Color.BLACK;
        sizeParamsWhiteBig.borderWidth = 2;
        sizeParamsWhiteBig.genMipMaps = true;
        sizeParamsWhiteBig.color = Color.WHITE;
        BitmapFont kavoonSkinBig = generator.generateFont(sizeParamsWhiteBig);

        generator.dispose();

        ObjectMap<String, Object> resourcesMap = new ObjectMap<String, Object>();
        resourcesMap.put("kavoon_skin", kavoonSkin);
        resourcesMap.put("kavoon_skin_big", kavoonSkinBig);

        SkinLoader.SkinParameter skinParameter = new SkinLoader.SkinParameter("images-gen/levels-ui.atlas", resourcesMap);
        assetManager.load("skins/skin_levels.json", Skin.class, skinParameter);
    }

    /**
     * Requires the queue from initLevels to be fully loaded first.
     */
    public void loadLevels(){
        levelsAssets = new LevelsAssets(assetManager);
    }

    public void disposeLevels(){
        levelsAssets.dispose(assetManager);
    }

    /**
     * Queues two atlases but hands only home-ui to the skin; the background atlas is loaded on its
     * own, and the 14 px font adds a small size to the skin.
     */
    public void initHome(){
        time = 0;
        assetManager.load("images-gen/home-ui.atlas", TextureAtlas.class);
        assetManager.load("images-gen/home-background.atlas", TextureAtlas.class);

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/kavoon.ttf"));

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhite = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhite.size = 20;
        sizeParamsWhite.borderColor = Color.BLACK;
        sizeParamsWhite.borderWidth = 1;
        sizeParamsWhite.genMipMaps = true;
        sizeParamsWhite.color = Color.WHITE;
        BitmapFont kavoonSkin = generator.generateFont(sizeParamsWhite);

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhiteSmall = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhiteSmall.size = 14;
        sizeParamsWhiteSmall.borderColor = Color.BLACK;
        sizeParamsWhiteSmall.borderWidth = 1;
        sizeParamsWhiteSmall.genMipMaps = true;
        sizeParamsWhiteSmall.color = Color.WHITE;
        BitmapFont kavoonSkinSmall = generator.generateFont(sizeParamsWhiteSmall);

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhitePrice = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhitePrice.size = 25;
        sizeParamsWhitePrice.shadowColor = new Color(0, 0, 0, 0.75f);
        sizeParamsWhitePrice.borderColor = Color.DARK_GRAY;
        sizeParamsWhitePrice.borderWidth = 3;
        sizeParamsWhitePrice.genMipMaps = true;
        sizeParamsWhitePrice.color = Color.WHITE;
        sizeParamsWhitePrice.characters = "0123456789,.€$£";
        BitmapFont kavoonSkinPrice = generator.generateFont(sizeParamsWhitePrice);

        generator.dispose();

        ObjectMap<String, Object> resourcesMap = new ObjectMap<String, Object>();
        resourcesMap.put("kavoon_skin", kavoonSkin);
        resourcesMap.put("kavoon_skin_small", kavoonSkinSmall);
        resourcesMap.put("kavoon_skin_price", kavoonSkinPrice);

        SkinLoader.SkinParameter skinParameter = new SkinLoader.SkinParameter("images-gen/home-ui.atlas", resourcesMap);
        assetManager.load("skins/skin_home.json", Skin.class, skinParameter);

        assetManager.load("sounds/slider.mp3", Sound.class);
    }

    /**
     * Requires the queue from initHome to be fully loaded first.
     */
    public void loadHome(){
        homeAssets = new HomeAssets(assetManager);
    }

    public void disposeHome(){
        homeAssets.dispose(assetManager);
    }

    public void initGame(){
        // Marks game assets as not loaded until this queue completes and loadGame runs.
        GameAssets.isLoaded = false;

        assetParams = Params.loadParams();

        time = 0;

        // The background file depends on the player's current world; for example, world 3 gives
        // "backgrounds/texture_3_background.png", and a world without such a file fails through
        // error().
        assetManager.load("backgrounds/texture_"+Prefs.instance.userCurrentWorld+"_background.png", Texture.class);

        assetManager.load("images-gen/game-clouds.atlas", TextureAtlas.class);
        assetManager.load("images-gen/game-explosions.atlas", TextureAtlas.class);
        assetManager.load("images-gen/game-transformers.atlas", TextureAtlas.class);
        assetManager.load("images-gen/game-display.atlas", TextureAtlas.class);
        assetManager.load("images-gen/game-specials.atlas", TextureAtlas.class);

        // This atlas is queued here and is also the skin's atlas dependency below.
        assetManager.load("images-gen/game-skin.atlas", TextureAtlas.class);

        assetManager.load("images-gen/game-conf.atlas", TextureAtlas.class);

        assetManager.load("particles/aura", ParticleEffect.class);
        assetManager.load("particles/fire", ParticleEffect.class);
        assetManager.load("particles/smoke", ParticleEffect.class);
        assetManager.load("particles/star", ParticleEffect.class);
        assetManager.load("particles/fire2", ParticleEffect.class);
        assetManager.load("particles/fire3", ParticleEffect.class);
        assetManager.load("particles/fire4", ParticleEffect.class);
        assetManager.load("particles/fire5", ParticleEffect.class);
        assetManager.load("particles/effect_bonus", ParticleEffect.class);
        assetManager.load("particles/effect_malus", ParticleEffect.class);
        assetManager.load("particles/effect_spawn", ParticleEffect.class);
        assetManager.load("particles/aura_bloc", ParticleEffect.class);
        assetManager.load("particles/aura_bonus", ParticleEffect.class);
        assetManager.load("particles/aura_malus", ParticleEffect.class);
        assetManager.load("particles/aura_blackhole", ParticleEffect.class);
        assetManager.load("particles/aura_repulse", ParticleEffect.class);
        assetManager.load("particles/aura_rotate", ParticleEffect.class);
        assetManager.load("particles/sparkling", ParticleEffect.class);
        assetManager.load("particles/bar_life", ParticleEffect.class);
        assetManager.load("particles/bar_shield", ParticleEffect.class);
        assetManager.load("particles/bar_xp", ParticleEffect.class);
        assetManager.load("particles/aura_xp", ParticleEffect.class);
        assetManager.load("particles/gameover", ParticleEffect.class);
        assetManager.load("particles/ui_star", ParticleEffect.class);
        assetManager.load("particles/effect_snow", ParticleEffect.class);
        assetManager.load("particles/effect_levelup", ParticleEffect.class);

        // These and the effects above are all queued without blocking, so none can be fetched
        // until update() reports completion.
        assetManager.load("particles/life", ParticleEffect.class);
        assetManager.load("particles/shield", ParticleEffect.class);

        assetManager.load("particles/xp_left", ParticleEffect.class);
        assetManager.load("particles/xp_right", ParticleEffect.class);
        assetManager.load("particles/levelup", ParticleEffect.class);

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/kavoon.ttf"));

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhite = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhite.size = 20;
        sizeParamsWhite.shadowColor = new Color(0, 0, 0, 0.75f);
        // Offsets move the shadow 1 px on each axis, and no border is set, so this 20 px font
        // relies on the shadow alone for contrast.
        sizeParamsWhite.shadowOffsetX = 1;
        sizeParamsWhite.shadowOffsetY = 1;
        sizeParamsWhite.genMipMaps = true;
        sizeParamsWhite.color = Color.WHITE;

        BitmapFont kavoonSkin = generator.generateFont(sizeParamsWhite);

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhiteBig = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // 40 px with a 3 px black border, the largest font in the game skin.
        sizeParamsWhiteBig.size = 40;
        sizeParamsWhiteBig.borderColor = Color.BLACK;
        sizeParamsWhiteBig.borderWidth = 3;
        sizeParamsWhiteBig.genMipMaps = true;
        sizeParamsWhiteBig.color = Color.WHITE;

        BitmapFont kavoonSkinBig = generator.generateFont(sizeParamsWhiteBig);

        FreeTypeFontGenerator.FreeTypeFontParameter sizeParamsWhitePrice = new FreeTypeFontGenerator.FreeTypeFontParameter();
        sizeParamsWhitePrice.size = 25;
        sizeParamsWhitePrice.shadowColor = new Color(0, 0, 0, 0.75f);
        sizeParamsWhitePrice.borderColor = Color.DARK_GRAY;
        sizeParamsWhitePrice.borderWidth = 3;
        sizeParamsWhitePrice.genMipMaps = true;
        sizeParamsWhitePrice.color = Color.WHITE;
        // Same digits-and-currency-only character set as the price fonts of the other screens.
        sizeParamsWhitePrice.characters = "0123456789,.€$£";
        BitmapFont kavoonSkinPrice = generator.generateFont(sizeParamsWhitePrice);

        // Released once all three fonts are generated; they keep their own glyph pages.
        generator.dispose();

        ObjectMap<String, Object> resourcesMap = new ObjectMap<String, Object>();
        resourcesMap.put("kavoon_skin", kavoonSkin);
        resourcesMap.put("kavoon_skin_big", kavoonSkinBig);
        resourcesMap.put("kavoon_skin_price", kavoonSkinPrice);

        // Fonts enter the game skin under these names, alongside the game-skin atlas regions.
        SkinLoader.SkinParameter skinParameter = new SkinLoader.SkinParameter("images-gen/game-skin.atlas", resourcesMap);
        assetManager.load("skins/skin_game.json", Skin.class, skinParameter);

        // Sounds are queued like everything else here and become usable after update() returns
        // true and loadGame runs.
        assetManager.load("sounds/die.mp3", Sound.class);
        assetManager.load("sounds/fire.mp3", Sound.class);
        assetManager.load("sounds/gameover.mp3", Sound.class);
        assetManager.load("sounds/gamewin.mp3", Sound.class);
        assetManager.load("sounds/special_bad.mp3", Sound.class);
        assetManager.load("sounds/special_good.mp3", Sound.class);

        assetManager.load("sounds/damage.mp3", Sound.class);
        assetManager.load("sounds/damage_fire.mp3", Sound.class);
        assetManager.load("sounds/damage_ice.mp3", Sound.class);

        assetManager.load("sounds/trans_start.mp3", Sound.class);
        assetManager.load("sounds/trans_stop.mp3", Sound.class);

        assetManager.load("sounds/wave.mp3", Sound.class);
        assetManager.load("sounds/begin.mp3", Sound.class);
        assetManager.load("sounds/level_up.mp3", Sound.class);
    }
    /**
     * Requires the queue from initGame to be fully loaded first.
     */
    public void loadGame(){
        gameAssets = new GameAssets(assetManager);
    }
    public void disposeGame(){
        gameAssets.dispose(assetManager);
    }

    /**
     * Advances loading by one step per call and returns true once nothing is left queued; call it
     * every frame between an initX method and its loadX.
     */
    public boolean update(){
        return assetManager.update();
    }
    /**
     * Fraction of queued assets loaded, from 0 to 1, for a progress display.
     */
    public float getProgress(){
        return assetManager.getProgress();
    }

    /**
     * AssetManager.dispose() disposes every asset it still holds and the manager itself; isLoaded
     * is cleared first.
     */
    @Override
    public void dispose() {
        isLoaded = false;
        assetManager.dispose();
    }

    /**
     * With this object set as the error listener, the manager reports load failures here instead
     * of throwing. They are thrown on with their cause, as a manager without a listener would.
     */
    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        throw new GdxRuntimeException("Could not load asset " + asset, throwable);
    }

    public void error(String filename, Class type, Throwable throwable) {
    }

    /**
     * Sets linear minification and magnification on each texture, so these textures do not sample
     * mipmaps.
     */
    public static void setTextureFilter(ObjectSet<Texture> textures){
        for(Texture tex : textures){
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    /**
     * Maps a zero-based index to the numeral one higher, so 0 gives "I" and 9 gives "X"; any other
     * value, negative or above 9, gives "N".
     */
    public static String toRoman(int n){
        String ret;
        switch (n){
            case 0:
                ret = "I";
                break;
            case 1:
                ret = "II";
                break;
            case 2:
                ret = "III";
                break;
            case 3:
                ret = "IV";
                break;
            case 4:
                ret = "V";
                break;
            case 5:
                ret = "VI";
                break;
            case 6:
                ret = "VII";
                break;
            case 7:
                ret = "VIII";
                break;
            case 8:
                ret = "IX";
                break;
            case 9:
                ret = "X";
                break;
            default:
                ret = "N";
        }

        return ret;
    }

    /**
     * Inner class, so it needs an Assets instance; initCommon builds it only after finishLoading,
     * because each sub-holder fetches its assets with get(), which throws for assets not yet
     * loaded.
     */
    public class CommonAssets {
        public AssetsLoading assetsLoading;
        public AssetsUi assetsUi;
        public AssetsParticles assetsParticles;
        public AssetsSounds assetsSounds;
        public AssetsMusics assetsMusics;

        public CommonAssets(AssetManager assetManager) {
            assetsLoading = new AssetsLoading(assetManager);
            assetsUi = new AssetsUi(assetManager);
            assetsParticles = new AssetsParticles(assetManager);
            assetsSounds = new AssetsSounds(assetManager);
            assetsMusics = new AssetsMusics(assetManager);
        }

        public void dispose(AssetManager assetManager) {
            // With a null manager, nothing is released: no unloads, no shader dispose and no music
            // stop.
            if(assetManager!=null){
                assetsLoading.dispose(assetManager);
                assetsUi.dispose(assetManager);
                assetsParticles.dispose(assetManager);
                assetsSounds.dispose(assetManager);
                assetsMusics.dispose(assetManager);
            }
        }

        /**
         * Holds the loading-screen atlas regions and the shader used for the progress display.
         */
        public class AssetsLoading {
            public TextureAtlas.AtlasRegion atlasRegionBackground;
            public TextureAtlas.AtlasRegion atlasRegionProgress;
            public TextureAtlas.AtlasRegion atlasRegionRandom;
            public ShaderProgram shaderProgress;

            public AssetsLoading(AssetManager assetManager) {
                // Load loading assets
                TextureAtlas atlasLoading = assetManager.get("images-gen/loading-progress.atlas", TextureAtlas.class);
                // Applies linear filtering to every page of the loading atlas before its regions
                // are read.
                setTextureFilter(atlasLoading.getTextures());
                // TextureAtlas.findRegion returns null for a name the atlas does not contain, so a
                // missing region shows up only when it is used.
                atlasRegionBackground = atlasLoading.findRegion("background");
                atlasRegionProgress = atlasLoading.findRegion("progress");
                atlasRegionRandom = atlasLoading.findRegion("random");

                String shaderPath = "shaders/progress";
                // The shader is built from two internal files that share a base path:
                // "shaders/progress.vertex" and "shaders/progress.fragment".
                shaderProgress = new ShaderProgram(Gdx.files.internal(shaderPath + ".vertex"), Gdx.files.internal(shaderPath + ".fragment"));
                // Compilation is checked right away and the log goes into the exception, so a bad
                // shader stops initCommon.
                if (!shaderProgress.isCompiled()) {
                    String msg = "Could not compile the shader program [" + shaderPath + "] : " + shaderProgress.getLog();
                    throw new GdxRuntimeException(msg);
                }
            }

            public void dispose(AssetManager assetManager) {
                assetManager.unload("images-gen/loading-progress.atlas");
                // The shader was created outside the manager, so unloading the atlas does not
                // release it and it is disposed directly.
                shaderProgress.dispose();
            }
        }

        public class AssetsMusics {
            public Music music;

            /**
             * Music starts as soon as the holder is built, at the volume stored in Prefs, and
             * loops until dispose stops it.
             */
            public AssetsMusics(AssetManager assetManager) {
                music = assetManager.get("musics/music.mp3", Music.class);
                music.setVolume(Prefs.instance.volMusic);
                music.setLooping(true);
                music.play();
            }

            public void dispose(AssetManager assetManager) {
                // Stopped before unloading so the track is not left playing when the manager
                // releases it.
                if (music.isPlaying()){
                    music.stop();
                }
                assetManager.unload("musics/music.mp3");
            }
        }

        public class AssetsParticles {
            public ParticleEffectActor particleActorButton;
            public ParticleEffectActor particleActorButtonSmall;

            public AssetsParticles(AssetManager assetManager) {
                // Each effect is wrapped in an actor so it can be placed in a scene2d stage.
                particleActorButton = new ParticleEffectActor(assetManager.get("particles/ui_button", ParticleEffect.class));
                particleActorButtonSmall = new ParticleEffectActor(assetManager.get("particles/ui_button_small", ParticleEffect.class));
            }

            public void dispose(AssetManager assetManager) {
                particleActorButton.dispose();
                // Unloads both button effects by name, releasing them from the manager.
                assetManager.unload("particles/ui_button");
                assetManager.unload("particles/ui_button_small");
            }
        }

        public class AssetsSounds {
            public Sound soundClick;
            public Sound soundClickLoading;

            /**
             * Fetches the two click sounds loaded by initCommon; the matching dispose unloads both
             * by the same names.
             */
            public AssetsSounds(AssetManager assetManager) {
                soundClick = assetManager.get("sounds/click.mp3", Sound.class);
                soundClickLoading = assetManager.get("sounds/click_loading.mp3", Sound.class);
            }

            public void dispose(AssetManager assetManager) {
                assetManager.unload("sounds/click.mp3");
                assetManager.unload("sounds/click_loading.mp3");
            }
        }

        public class AssetsUi {
            public BitmapFont bitmapFontWhite;
            public BitmapFont bitmapFontWhiteBig;
            public BitmapFont bitmapFontWhiteBig2;
            public BitmapFont bitmapFontBlack;
            public BitmapFont bitmapFontBlackSmall;
            public BitmapFont bitmapFontBlackColor;

            /**
             * These keys must match the names initCommon used when queuing the fonts, or get()
             * throws.
             */
            public AssetsUi(AssetManager assetManager) {
                bitmapFontWhite = assetManager.get(Constants.ASSETS_FONTS_KAVOON_WHITE, BitmapFont.class);
                bitmapFontWhiteBig = assetManager.get(Constants.ASSETS_FONTS_KAVOON_WHITE_BIG, BitmapFont.class);
                bitmapFontWhiteBig2 = assetManager.get(Constants.ASSETS_FONTS_KAVOON_WHITE_BIG2, BitmapFont.class);
                bitmapFontBlack = assetManager.get(Constants.ASSETS_FONTS_KAVOON_BLACK, BitmapFont.class);
                bitmapFontBlackSmall = assetManager.get(Constants.ASSETS_FONTS_KAVOON_BLACK_SMALL, BitmapFont.class);
                bitmapFontBlackColor = assetManager.get(Constants.ASSETS_FONTS_KAVOON_BLACK_COLOR, BitmapFont.class);
            }

            /**
             * Unloads all six fonts by the same keys, freeing each one the manager no longer
             * references.
             */
            public void dispose(AssetManager assetManager) {
                assetManager.unload(Constants.ASSETS_FONTS_KAVOON_WHITE);
                assetManager.unload(Constants.ASSETS_FONTS_KAVOON_WHITE_BIG);
                assetManager.unload(Constants.ASSETS_FONTS_KAVOON_WHITE_BIG2);
                assetManager.unload(Constants.ASSETS_FONTS_KAVOON_BLACK);
                assetManager.unload(Constants.ASSETS_FONTS_KAVOON_BLACK_SMALL);
                assetManager.unload(Constants.ASSETS_FONTS_KAVOON_BLACK_COLOR);
            }
        }
    }
}
