/*
 * Gathers the game's textures, atlas regions, animations, particle effects, sounds, shaders and
 * the skin into eleven inner holder classes, and builds a grid of bloc indexes for the current
 * level. The outer constructor creates the holders one after another, and dispose walks the same
 * list so each holder unloads its paths from the AssetManager or disposes its shaders. Each holder
 * except the shader one fetches with AssetManager.get, so the manager must have finished loading
 * those paths first. Several holders read the current world and level from Prefs.instance while
 * they are built, so the loaded files must match that world and level. The static isLoaded flag
 * records whether a set is currently built.
 */
package com.evriren.spevo.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Params.AssetBloc;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.objects.AnimationSet;
import com.evriren.spevo.home.ui.HomeUi;
import com.evriren.spevo.utils.Particle;
import com.evriren.spevo.utils.ParticleEffectActor;

public class GameAssets {

  /**
   * Static, so one flag covers every instance; it turns true only after all eleven holders were
   * built without throwing, and dispose clears it before any unloading starts.
   */
  public static boolean isLoaded = false;
  
  /**
   * Each holder is an inner, non-static class, built once by the constructor below and released by
   * the matching call in dispose; the fields still point at the holders afterwards, so nothing
   * reached through them may be drawn or played after dispose.
   */
  public AssetGameTransformers 	assetGameTransformers;
  public AssetGameBackgrounds 	assetGameBackgrounds;
  public AssetGameClouds 		assetGameClouds;
  public AssetGameExplosions 	assetGameExplosions;
  public AssetGameParticles 	assetGameParticles;
  public AssetGameShaders     assetGameShaders;
  public AssetGameSpecials 		assetGameSpecials;
  public AssetGameDisplay     assetGameDisplay;
  public AssetGameUi          assetGameUi;
  public AssetGameConf        assetGameConf;
  public AssetGameSound       assetGameSound;
  
  /**
   * AssetManager.get throws a GdxRuntimeException for a path that is not loaded yet, so a missing
   * asset stops construction at that holder and isLoaded stays as it was. The shader holder is
   * built without the manager because it compiles its programs from internal files itself.
   */
  public GameAssets(AssetManager am) {
    assetGameTransformers = new AssetGameTransformers(am);
    assetGameBackgrounds  = new AssetGameBackgrounds(am);
    assetGameClouds       = new AssetGameClouds(am);
    assetGameExplosions   = new AssetGameExplosions(am);
    assetGameParticles    = new AssetGameParticles(am);
    assetGameShaders      = new AssetGameShaders();
    assetGameSpecials     = new AssetGameSpecials(am);
    assetGameDisplay      = new AssetGameDisplay(am);
    assetGameUi           = new AssetGameUi(am);
    assetGameConf         = new AssetGameConf(am);
    assetGameSound        = new AssetGameSound(am);
    isLoaded = true;
	}

  /**
   * Runs the holders in the same order as the constructor; each unload lowers the manager's
   * reference count for its path, so an asset also loaded elsewhere stays in memory until its last
   * reference is released.
   */
  public void dispose(AssetManager am) {
    isLoaded = false;
    assetGameTransformers.dispose(am);
    assetGameBackgrounds.dispose(am);
    assetGameClouds.dispose(am);
    assetGameExplosions.dispose(am);
    assetGameParticles.dispose(am);
    assetGameShaders.dispose(am);
    assetGameSpecials.dispose(am);
    assetGameDisplay.dispose(am);
    assetGameUi.dispose(am);
    assetGameConf.dispose(am);
    assetGameSound.dispose(am);
  }

  public class AssetGameBackgrounds {
    static public final int NUM = 2;
    public Texture background;
    private String texturename;
    public AssetGameBackgrounds(AssetManager am) {
      // For world 3 the path is backgrounds/texture_3_background.png; it is kept in a field so
      // dispose unloads the same path even if Prefs.instance.userCurrentWorld changes while the
      // game runs.
      texturename = "backgrounds/texture_"+String.valueOf(Prefs.instance.userCurrentWorld)+"_background.png";
      background = am.get(texturename, Texture.class);
    }
    public void dispose(AssetManager am) {
      am.unload(texturename);
    }
  }

  public class AssetGameClouds {
    static public final int NUM_CLOUDS = 2;
    public Array<AtlasRegion> atlasRegions;
    public AssetGameClouds(AssetManager am) {
      TextureAtlas atlas = am.get("images-gen/game-clouds.atlas", TextureAtlas.class);
      Assets.setTextureFilter(atlas.getTextures());
      atlasRegions = new Array<AtlasRegion>();
      // Looks up cloud0 and cloud1 and stores them at indexes 0 and 1; findRegion returns null for
      // a missing name, and that null is added to the array as it is.
      for(int i=0;i<NUM_CLOUDS;i++) atlasRegions.add(atlas.findRegion("cloud"+String.valueOf(i)));
    }
    /**
     * The regions point into the atlas textures, so once the atlas is unloaded none of them may be
     * drawn, even by code that kept its own reference.
     */
    public void dispose(AssetManager am) {
      am.unload("images-gen/game-clouds.atlas");
      atlasRegions.clear();
    }
  }
  
  /**
   * Turns the level's layout image into a grid of bloc indexes, one cell per pixel, where -1 marks
   * a cell whose color matches no bloc.
   */
  public class AssetGameConf {
    public int conf[][];
    public AssetGameConf(AssetManager am) {
      TextureAtlas atlas = am.get("images-gen/game-conf.atlas", TextureAtlas.class);
      // For world 2 and level 5 the region looked up is level_2_5_conf; when the atlas has no such
      // region, the else branch below fills the whole grid with -1.
      AtlasRegion confAtlasRegion = atlas.findRegion("level_"+String.valueOf(Prefs.instance.userCurrentWorld)+
                    "_"+String.valueOf(Prefs.instance.userCurrentLevel)+
                    "_conf");
      if (confAtlasRegion != null) {
        // consumePixmap needs prepared texture data, so prepare runs only when the data is not
        // prepared yet.
        if (!confAtlasRegion.getTexture().getTextureData().isPrepared()) {
          confAtlasRegion.getTexture().getTextureData().prepare();
        }
        // The pixmap covers the whole atlas page rather than just this region, which is why the
        // reads below add the region's origin to each coordinate.
        Pixmap p = confAtlasRegion.getTexture().getTextureData().consumePixmap();
        // The grid is indexed [x][y] with PX_LVL_WIDTH columns and PX_LVL_HEIGHT rows; region and
        // Pixmap coordinates both start at the top-left corner, so conf[0][0] is the region's
        // top-left pixel.
        conf = new int[Constants.PX_LVL_WIDTH][Constants.PX_LVL_HEIGHT];
        for (int i = 0; i < Constants.PX_LVL_WIDTH; i++) {
          for (int j = 0; j < Constants.PX_LVL_HEIGHT; j++) {
            int x = confAtlasRegion.getRegionX() + i;
            int y = confAtlasRegion.getRegionY() + j ;
            // Pixmap.getPixel gives the pixel as RGBA8888 and Color(int) splits it into four
            // floats from 0 to 1, so a pixel of 255, 0, 0 becomes r = 1, g = 0, b = 0.
            Color c = new Color(p.getPixel(x, y));
            conf[i][j] = colorToType(c);
          }
        }
        // A consumed pixmap is the caller's to free when the texture data says so.
        if (confAtlasRegion.getTexture().getTextureData().disposePixmap())
          p.dispose();
      } else {
        // Without a region every cell gets -1, the same value colorToType gives for an unknown
        // color, so code reading conf sees an empty layout rather than a null array.
        conf = new int[Constants.PX_LVL_WIDTH][Constants.PX_LVL_HEIGHT];
        for (int i = 0; i < Constants.PX_LVL_WIDTH; i++) {
          for (int j = 0; j < Constants.PX_LVL_HEIGHT; j++) {
            conf[i][j] = -1;
          }
        }
      }
      // Only the int grid outlives the constructor, so the atlas is unloaded here rather than in
      // dispose, which therefore has nothing left to release.
      am.unload("images-gen/game-conf.atlas");
    }
    private void dispose(AssetManager am) {
    }
    /**
     * Returns the position of the first bloc in Assets.instance.assetParams.blocs whose
     * levelConfColor equals the pixel's red, green and blue; alpha is not compared. If the third
     * bloc matches, the result is 2; with no match or an empty bloc list it is -1. The test is
     * exact float equality, so a stored channel matches only when it equals the value Color
     * derived from the 8-bit channel: 0.5 never matches, since 128/255 and 127/255 both differ
     * from it.
     */
    private int colorToType(Color c) {
      int index = 0;
      for (AssetBloc assetBloc : Assets.instance.assetParams.blocs) {
        if (c.r == assetBloc.levelConfColor[0] && c.g == assetBloc.levelConfColor[1] && c.b == assetBloc.levelConfColor[2]) {
          return index;
        }
        index++;
      }
      return -1;
    }
  }
  
  /**
   * Looks up display regions by name from one atlas; each field is left null when its name is
   * missing from the atlas.
   */
  public class AssetGameDisplay {
    
    private static final int LEVELNUM = 9;
    
    public AtlasRegion atlasRegionPause;
    public AtlasRegion atlasRegionMoney;
    public AtlasRegion atlasRegionBarBackground;
    public AtlasRegion atlasRegionBarInside;
    public AtlasRegion atlasRegionBarTop;
    public AtlasRegion atlasRegionRandom;
    public AtlasRegion atlasRegionLevelBackground;
    public AtlasRegion atlasRegionLevelInside;
    public AtlasRegion atlasRegionDirection;
    public AtlasRegion atlasRegionTransformation;
    public AtlasRegion atlasRegionLife;
    public AtlasRegion atlasRegionShield;
    public AtlasRegion atlasRegionBarTransformation;
    public AtlasRegion atlasRegionIconTransformation;
    public AtlasRegion atlasRegionRotateBackground;
    public AtlasRegion atlasRegionRotateForeground;
    public AtlasRegion atlasRegionRotateStick;
    public AtlasRegion atlasRegionTransLoading;
    public AtlasRegion atlasRegionBar;
    
    public Array<AtlasRegion> atlasRegionsLevelNum;
    
    public AssetGameDisplay(AssetManager am) {
      TextureAtlas atlas = am.get("images-gen/game-display.atlas", TextureAtlas.class);
      Assets.setTextureFilter(atlas.getTextures());
      
      atlasRegionPause = atlas.findRegion("btn_pause");
      atlasRegionMoney = atlas.findRegion("btn_money");
      atlasRegionBarBackground = atlas.findRegion("bar_background");
      atlasRegionBarInside = atlas.findRegion("bar_inside");
      atlasRegionBarTop = atlas.findRegion("bar_top");
      atlasRegionRandom = atlas.findRegion("random");
      atlasRegionLevelBackground = atlas.findRegion("level_background");
      atlasRegionLevelInside = atlas.findRegion("level_inside");
      atlasRegionDirection = atlas.findRegion("direction");
      atlasRegionTransformation = atlas.findRegion("transformation");
      atlasRegionLife = atlas.findRegion("life");
      atlasRegionShield = atlas.findRegion("shield");
      atlasRegionBarTransformation = atlas.findRegion("bar_transformation");
      atlasRegionIconTransformation = atlas.findRegion("icon_transform");
      atlasRegionRotateBackground = atlas.findRegion("rotate_background");
      atlasRegionRotateForeground = atlas.findRegion("rotate_foreground");
      atlasRegionRotateStick = atlas.findRegion("rotate_stick");
      atlasRegionTransLoading = atlas.findRegion("trans_loading");
      atlasRegionBar = atlas.findRegion("bar");
      
      atlasRegionsLevelNum = new Array<TextureAtlas.AtlasRegion>();
      // Regions numlevel1 to numlevel9 land at indexes 0 to 8, so the region for level n sits at n
      // - 1.
      for(int i=0;i<LEVELNUM;i++) atlasRegionsLevelNum.add(atlas.findRegion("numlevel"+String.valueOf(i+1)));
    }

    /**
     * Only the number list is cleared; the single region fields keep pointing into the unloaded
     * atlas textures, so none of them may be drawn after this call.
     */
    public void dispose(AssetManager am) {
      am.unload("images-gen/game-display.atlas");
      atlasRegionsLevelNum.clear();
    }
  }
  
  /**
   * Holds two explosion animations, a list of single effect frames and a pool of AnimationSet
   * objects, all drawn from one atlas.
   */
  public class AssetGameExplosions {
    static public final float DEFAULT_DURATION = 1f; 
    public Array<Animation<TextureRegion>>   animations;
    public Array<AtlasRegion> animationsEffects;
    public Array<Pool<AnimationSet>> poolAnimationSets;
    public AssetGameExplosions(AssetManager am) {
      TextureAtlas atlas = am.get("images-gen/game-explosions.atlas", TextureAtlas.class);
      Assets.setTextureFilter(atlas.getTextures());
      
      animations = new Array<Animation<TextureRegion>>();
      Array<AtlasRegion> array = atlas.findRegions("explosion1");
      // The frame duration spreads DEFAULT_DURATION over all frames with that name, so each
      // animation lasts one second in total: ten frames give 0.1 seconds per frame. findRegions
      // returns the frames ordered by their atlas index, which fixes the playback order.
      animations.add(new Animation<TextureRegion>(DEFAULT_DURATION/array.size, array));
      array = atlas.findRegions("explosion2");
      // animations index 0 is explosion1 and index 1 is explosion2.
      animations.add(new Animation<TextureRegion>(DEFAULT_DURATION/array.size, array));
      
      animationsEffects = new Array<AtlasRegion>();
      // Loads explosion_effect0 to explosion_effect2.
      for(int i=0;i<3;i++) animationsEffects.add(atlas.findRegion("explosion_effect"+String.valueOf(i)));
      
      poolAnimationSets = new Array<Pool<AnimationSet>>();
      // The 15 is the pool's initial capacity, not a limit; obtain builds a new AnimationSet(0)
      // through newObject whenever no freed one is waiting, and only objects handed back with free
      // are reused. This pool sits at index 0 of the list.
      poolAnimationSets.add(new Pool<AnimationSet>(15) {
        @Override
        protected AnimationSet newObject() {
          return new AnimationSet(0);
        }
      });
    }
    /**
     * Only animations is cleared; animationsEffects and the pool keep their contents, and their
     * frames refer to the unloaded atlas, so nothing from this holder may be drawn after this
     * call.
     */
    public void dispose(AssetManager am) {
      am.unload("images-gen/game-explosions.atlas");
      animations.clear();
    }
  }

  /**
   * Keeps five effects fetched directly from the manager and a list of pools, each building
   * Particle objects around one named effect.
   */
  public class AssetGameParticles {
    
    public Array<Pool<Particle>> poolParticles;

    public ParticleEffect particleLife;
    public ParticleEffect particleShield;
    public ParticleEffect particleXpLeft;
    public ParticleEffect particleXpRight;
    public ParticleEffect particleXpLevelUp;
    
    public AssetGameParticles(AssetManager am) {
      
      // These are the very objects the manager holds for each path, so a change made to one, such
      // as a position or a restart, is seen by every other holder of the same path.
      particleLife      = am.get("particles/life", ParticleEffect.class);
      particleShield    = am.get("particles/shield", ParticleEffect.class);
      particleXpLeft    = am.get("particles/xp_left", ParticleEffect.class);
      particleXpRight   = am.get("particles/xp_right", ParticleEffect.class);
      particleXpLevelUp = am.get("particles/levelup", ParticleEffect.class);
      
      // Pool indexes follow the order of the add calls below: 0 is aura, 1 is fire, 2 is smoke, 3
      // is star, and the last, 23, is effect_levelup; code that picks a pool by number depends on
      // this order.
      poolParticles = new Array<Pool<Particle>>();
      // The 5 is each pool's initial capacity; obtain keeps creating particles through newObject
      // whenever none has been freed back.
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          // newObject runs only when obtain finds the pool empty, so the effect is fetched at that
          // moment from the shared Assets.instance.assetManager rather than from am; that manager
          // must still hold the path whenever a new Particle is created.
          return new Particle(Assets.instance.assetManager.get("particles/aura", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/fire", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/smoke", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/star", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/fire2", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/fire3", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/fire4", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/fire5", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/effect_bonus", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/effect_malus", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/effect_spawn", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/aura_bloc", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/aura_bonus", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/aura_malus", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/aura_blackhole", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/aura_repulse", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/aura_rotate", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/sparkling", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/bar_life", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/bar_shield", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/bar_xp", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/aura_xp", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/effect_snow", ParticleEffect.class));
        }
      });
      poolParticles.add(new Pool<Particle>(5) {
        @Override
        protected Particle newObject() {
          return new Particle(Assets.instance.assetManager.get("particles/effect_levelup", ParticleEffect.class));
        }
      });
    }
    
    /**
     * Unloads the 24 pooled effect paths first and the five directly held ones after; Particle
     * objects already handed out by the pools are not touched here.
     */
    public void dispose(AssetManager am) {
      am.unload("particles/aura");
      am.unload("particles/fire");
      am.unload("particles/smoke");
      am.unload("particles/star");
      am.unload("particles/fire2");
      am.unload("particles/fire3");
      am.unload("particles/fire4");
      am.unload("particles/fire5");
      am.unload("particles/effect_bonus");
      am.unload("particles/effect_malus");
      am.unload("particles/effect_spawn");
      am.unload("particles/aura_bloc");
      am.unload("particles/aura_bonus");
      am.unload("particles/aura_malus");
      am.unload("particles/aura_blackhole");
      am.unload("particles/aura_repulse");
      am.unload("particles/aura_rotate");
      am.unload("particles/sparkling");
      am.unload("particles/bar_life");
      am.unload("particles/bar_shield");
      am.unload("particles/bar_xp");
      am.unload("particles/aura_xp");
      am.unload("particles/effect_snow");
      am.unload("particles/effect_levelup");
      
      am.unload("particles/life");
      am.unload("particles/shield");
      am.unload("particles/xp_left");
      am.unload("particles/xp_right");
      am.unload("particles/levelup");
    }
  }
  
  /**
   * Compiles shader programs straight from internal .vertex and .fragment file pairs instead of
   * through the manager, so each program is owned by this holder and freed in its dispose.
   */
  public class AssetGameShaders {
    public ShaderProgram shaderInvert;
    public ShaderProgram shaderColorize;
    public ShaderProgram shaderBarLeftBack;
    public ShaderProgram shaderBarLeftFront;
    public ShaderProgram shaderBarRightBack;
    public ShaderProgram shaderBarRightFront;
    public ShaderProgram shaderSimple;
    public ShaderProgram shaderBarXpBack;
    public ShaderProgram shaderBarXpFront;
    public ShaderProgram shaderBarTop;
    public ShaderProgram shaderSmokeBar;
    public ShaderProgram shaderBarTrans;
    
    public AssetGameShaders() {
      String shaderName;
      // Each block builds a program from shaderName plus .vertex and .fragment and, when
      // compilation fails, throws a GdxRuntimeException carrying the shader name and the compile
      // log, so the first failing shader stops construction.
      shaderName = "shaders/invert";
      shaderInvert = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderInvert.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderInvert.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderName = "shaders/colorize";
      shaderColorize = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderColorize.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderColorize.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderName = "shaders/bar";
      // The bar source pair is compiled four times into four separate programs; uniforms belong to
      // a program, so a value set on the left back bar does not change the other three.
      shaderBarLeftBack = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarLeftBack.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarLeftBack.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderBarLeftFront = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarLeftFront.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarLeftFront.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderBarRightBack = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarRightBack.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarRightBack.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderBarRightFront = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarRightFront.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarRightFront.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderName = "shaders/simple";
      shaderSimple = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderSimple.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderSimple.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderName = "shaders/barxp";
      // barxp likewise yields two independent programs, one for the back and one for the front.
      shaderBarXpBack = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarXpBack.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarXpBack.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderBarXpFront = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarXpFront.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarXpFront.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderName = "shaders/bartop";
      shaderBarTop = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarTop.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarTop.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderName = "shaders/smokebar";
      shaderSmokeBar = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderSmokeBar.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderSmokeBar.getLog();
        throw new GdxRuntimeException(msg);
      }
      shaderName = "shaders/bartrans";
      shaderBarTrans = new ShaderProgram(Gdx.files.internal(shaderName + ".vertex"), Gdx.files.internal(shaderName + ".fragment"));
      if(!(shaderBarTrans.isCompiled())) {
        String msg = "Could not compile the shader program ["+shaderName+"] : "+shaderBarTrans.getLog();
        throw new GdxRuntimeException(msg);
      }
    }
    /**
     * am is not used here: these programs never went through the manager, so each is disposed
     * directly and must not be bound afterwards.
     */
    public void dispose(AssetManager am) {
      shaderInvert.dispose();
      shaderColorize.dispose();
      shaderBarLeftBack.dispose();
      shaderBarLeftFront.dispose();
      shaderBarRightBack.dispose();
      shaderBarRightFront.dispose();
      shaderSimple.dispose();
      shaderBarXpBack.dispose();
      shaderBarXpFront.dispose();
      shaderBarTop.dispose();
      shaderSmokeBar.dispose();
      shaderBarTrans.dispose();
    }
  }

   /**
    * Fetches each sound effect by its mp3 path; dispose unloads the same paths in the same order,
    * and the Sound fields must not be played after that.
    */
   public class AssetGameSound {

     public Sound soundDie;
     public Sound soundFire;
     public Sound soundGameOver;
     public Sound soundGameWin;
     public Sound soundSpecialBad;
     public Sound soundSpecialGood;
     public Sound soundDammage;
     public Sound soundDammageFire;
     public Sound soundDammageIce;
     public Sound soundTransStart;
     public Sound soundTransStop;
     public Sound soundNewWave;
     public Sound soundBegin;
     public Sound soundLevelUp;
     
     public AssetGameSound(AssetManager am) {
       soundDie = am.get("sounds/die.mp3", Sound.class);
       soundFire = am.get("sounds/fire.mp3", Sound.class);
       soundGameOver = am.get("sounds/gameover.mp3", Sound.class);
       soundGameWin = am.get("sounds/gamewin.mp3", Sound.class);
       soundSpecialBad = am.get("sounds/special_bad.mp3", Sound.class);
       soundSpecialGood = am.get("sounds/special_good.mp3", Sound.class);
       soundDammage = am.get("sounds/damage.mp3", Sound.class);
       soundDammageFire = am.get("sounds/damage_fire.mp3", Sound.class);
       soundDammageIce = am.get("sounds/damage_ice.mp3", Sound.class);
       soundTransStart = am.get("sounds/trans_start.mp3", Sound.class);
       soundTransStop = am.get("sounds/trans_stop.mp3", Sound.class);
       soundNewWave = am.get("sounds/wave.mp3", Sound.class);
       soundBegin = am.get("sounds/begin.mp3", Sound.class);
       soundLevelUp = am.get("sounds/level_up.mp3", Sound.class);
     }
     
     public void dispose(AssetManager am) {
       
       // Each path here must match the one used in the constructor exactly, or the manager would
       // be asked to unload an asset this holder never fetched.
       am.unload("sounds/die.mp3");
       am.unload("sounds/fire.mp3");
       am.unload("sounds/gameover.mp3");
       am.unload("sounds/gamewin.mp3");
       am.unload("sounds/special_bad.mp3");
       am.unload("sounds/special_good.mp3");
       am.unload("sounds/damage.mp3");
       am.unload("sounds/damage_fire.mp3");
       am.unload("sounds/damage_ice.mp3");
       am.unload("sounds/trans_start.mp3");
       am.unload("sounds/trans_stop.mp3");
       am.unload("sounds/wave.mp3");
       am.unload("sounds/begin.mp3");
       am.unload("sounds/level_up.mp3");
     }
   }
   
  public class AssetGameSpecials {
    static public final int NUM = 16;
    private static final String FIND_TOKEN = "special";
    public Array<AtlasRegion> atlasRegions;
    public AssetGameSpecials(AssetManager am) {
      TextureAtlas atlas = am.get("images-gen/game-specials.atlas", TextureAtlas.class);
      Assets.setTextureFilter(atlas.getTextures());
      atlasRegions = new Array<AtlasRegion>();
      // Regions special1 to special16 land at indexes 0 to 15, so special n sits at n - 1; a
      // missing name adds null in its place.
      for(int i=0;i<NUM;i++) atlasRegions.add(atlas.findRegion(FIND_TOKEN+String.valueOf(i+1)));
    }
    public void dispose(AssetManager am) {
      am.unload("images-gen/game-specials.atlas");
      atlasRegions.clear();
    }
  }
  
  /**
   * Builds an 8 by 28 table of ship regions, one row per color letter from a to h, plus a separate
   * cursor region.
   */
  public class AssetGameTransformers {
    static public final int NUM = 28;
    private static final String FIND_TOKEN = "ship";
    public AtlasRegion cursorAtlasRegion;
    public Array<Array<AtlasRegion>> atlasRegions;
    public AssetGameTransformers(AssetManager am) {
      TextureAtlas atlas = am.get("images-gen/game-transformers.atlas", TextureAtlas.class);
      Assets.setTextureFilter(atlas.getTextures());
      
      atlasRegions = new Array<Array<AtlasRegion>>();
      // col - 'a' turns the letter into a row index, so 'a' is row 0 and 'h' is row 7; rows are
      // added in that same order, so get(col-'a') finds the row just added.
      for (char col='a'; col<='h'; col++) {
        atlasRegions.add(new Array<AtlasRegion>());
        for(int i=0;i<NUM;i++) {
          // Only ships with custom colors have a region per color; the others reuse color 'a'
          if (HomeUi.CUSTOM_COLOR_INDEXES.contains(i, true)) {
            // For color 'c' and i = 4 the name is shipc5; when 4 is not in CUSTOM_COLOR_INDEXES,
            // the else branch uses shipa5 instead, so rows b to h hold the same region objects as
            // row a for those ships.
            atlasRegions.get(col-'a').add(atlas.findRegion(FIND_TOKEN+String.valueOf(col)+String.valueOf(i+1)));
          } else {
            atlasRegions.get(col-'a').add(atlas.findRegion(FIND_TOKEN+String.valueOf('a')+String.valueOf(i+1)));
          }
        }
      }
      // The cursor region is looked up once and is not part of the color table.
      cursorAtlasRegion = atlas.findRegion("cursor");
    }
    /**
     * Only the outer table is emptied; cursorAtlasRegion still points into the unloaded textures
     * and must not be drawn afterwards.
     */
    public void dispose(AssetManager am) {
      am.unload("images-gen/game-transformers.atlas");
      atlasRegions.clear();
    }
  }
  
  /**
   * Holds two particle actors and the game skin, all backed by assets the manager has already
   * loaded.
   */
  public class AssetGameUi {
    public ParticleEffectActor particleActorGameOver;
    public ParticleEffectActor particleActorStar;
    public Skin skin;
    public AssetGameUi(AssetManager am) {
      // Both actors wrap effects held by the manager, and the skin comes from the manager too.
      // dispose releases the actors, then unloads the effects, the skin and its atlas.
      particleActorGameOver = new ParticleEffectActor(am.get("particles/gameover", ParticleEffect.class));
      particleActorStar     = new ParticleEffectActor(am.get("particles/ui_star", ParticleEffect.class));
      skin                  = am.get("skins/skin_game.json", Skin.class);
    }
    public void dispose(AssetManager am) {
      particleActorGameOver.dispose();
      particleActorStar.dispose();
      am.unload("particles/gameover");
      am.unload("particles/ui_star");
      am.unload("skins/skin_game.json");
      am.unload("images-gen/game-skin.atlas");
    }
  }
}
