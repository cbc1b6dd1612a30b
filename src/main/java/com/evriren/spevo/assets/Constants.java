/*
 * Gathers the game's fixed values in one place: asset paths built by joining private folder
 * prefixes to file names, paths to the parameter JSON files, viewport sizes, timing, preference
 * and billing keys, shop prices, and per-level upgrade tables. Code reads these static fields
 * directly. A path joined from two literals is a compile-time constant, so the Java compiler folds
 * it into each caller. The array fields are the exception: final fixes only the reference, so
 * writing an element changes that table for every reader in the program.
 */
package com.evriren.spevo.assets;

public class Constants {

	/**
	 * These prefixes stay private, so only the joined paths are visible outside; for example,
	 * "images-gen/" + "home-ui.atlas" yields "images-gen/home-ui.atlas".
	 */
	private static final String PATH_IMAGES_GEN = "images-gen/";
	private static final String PATH_SHADERS = "shaders/";
	private static final String PATH_PARTICLES = "particles/";
	private static final String PATH_SKINS = "skins/";

	/**
	 * Unlike the prefixes above, these folder names are public, so other code can build its own
	 * paths under fonts/, musics/ and sounds/.
	 */
	public final static String PATH_FONTS = "fonts/";
	public final static String PATH_MUSICS = "musics/";
	public final static String PATH_SOUNDS = "sounds/";
	
	/**
	 * Parameter file paths are written out in full rather than built from a prefix constant; all
	 * of them live under params/.
	 */
	public static final String PARAMS_WORLDS = "params/params_worlds.json";
	public static final String PARAMS_SPECIALS = "params/params_specials.json";
	public static final String PARAMS_SHIPLEVELS = "params/params_shiplevels.json";
	public static final String PARAMS_SPACESHIPS = "params/params_spaceships.json";
	public static final String PARAMS_ENNEMIES = "params/params_ennemies.json";
	public static final String PARAMS_BULLETS = "params/params_bullets.json";
	public static final String PARAMS_BLOCS = "params/params_blocs.json";
	public static final String PARAMS_JOINEDBLOCS = "params/params_joinedblocs.json";
	
	/**
	 * Resolves to "musics/music.mp3".
	 */
	public static final String ASSETS_MUSICS_MAIN = PATH_MUSICS + "music.mp3";
	
	/**
	 * Each sound path is the sounds/ prefix plus an mp3 file name. The names of the DAMMAGE
	 * constants do not match the spelling of their files; the string value is what gets loaded.
	 */
	public static final String ASSETS_SOUNDS_CLICK = PATH_SOUNDS + "click.mp3";
	public static final String ASSETS_SOUNDS_CLICK_LOADING = PATH_SOUNDS + "click_loading.mp3";
	public static final String ASSETS_SOUNDS_HOME_SLIDER =  PATH_SOUNDS + "slider.mp3";
	public static final String ASSETS_SOUNDS_GAME_GAMEWIN =  PATH_SOUNDS + "gamewin.mp3";
	public static final String ASSETS_SOUNDS_GAME_GAMEOVER =  PATH_SOUNDS + "gameover.mp3";
	public static final String ASSETS_SOUNDS_GAME_LEVELUP =  PATH_SOUNDS + "level_up.mp3";
	public static final String ASSETS_SOUNDS_GAME_BEGIN =  PATH_SOUNDS + "begin.mp3";
	public static final String ASSETS_SOUNDS_GAME_WAVE =  PATH_SOUNDS + "wave.mp3";
	public static final String ASSETS_SOUNDS_GAME_FIRE =  PATH_SOUNDS + "fire.mp3";
	public static final String ASSETS_SOUNDS_GAME_DIE =  PATH_SOUNDS + "die.mp3";
	public static final String ASSETS_SOUNDS_GAME_DAMMAGE =  PATH_SOUNDS + "damage.mp3";
	public static final String ASSETS_SOUNDS_GAME_DAMMAGE_FIRE =  PATH_SOUNDS + "damage_fire.mp3";
	public static final String ASSETS_SOUNDS_GAME_DAMMAGE_ICE =  PATH_SOUNDS + "damage_ice.mp3";
	public static final String ASSETS_SOUNDS_GAME_TRANS_START =  PATH_SOUNDS + "trans_start.mp3";
	public static final String ASSETS_SOUNDS_GAME_TRANS_STOP =  PATH_SOUNDS + "trans_stop.mp3";
	public static final String ASSETS_SOUNDS_GAME_SPECIAL_GOOD =  PATH_SOUNDS + "special_good.mp3";
	public static final String ASSETS_SOUNDS_GAME_SPECIAL_BAD =  PATH_SOUNDS + "special_bad.mp3";

	/**
	 * This atlas and the progress shader below sit apart from the other atlases and shaders.
	 */
	public static final String ASSETS_TEXTUREATLASES_LOADING_PROGRESS = PATH_IMAGES_GEN + "loading-progress.atlas";
	/**
	 * Shader paths carry no file extension, unlike the atlas and sound paths, so they name a base
	 * rather than a single file.
	 */
	public static final String ASSETS_SHADERS_LOADING_PROGRESS = PATH_SHADERS + "progress";
	public static final String ASSETS_SHADERS_GAME_BAR = PATH_SHADERS + "bar";
	public static final String ASSETS_SHADERS_GAME_BARTOP = PATH_SHADERS + "bartop";
	public static final String ASSETS_SHADERS_GAME_BARTRANS = PATH_SHADERS + "bartrans";
	public static final String ASSETS_SHADERS_GAME_BARXP = PATH_SHADERS + "barxp";
	public static final String ASSETS_SHADERS_GAME_COLORIZE = PATH_SHADERS + "colorize";
	public static final String ASSETS_SHADERS_GAME_INVERT = PATH_SHADERS + "invert";
	public static final String ASSETS_SHADERS_GAME_SIMPLE = PATH_SHADERS + "simple";
	public static final String ASSETS_SHADERS_GAME_SMOKEBAR = PATH_SHADERS + "smokebar";

	/**
	 * Each texture atlas lives in images-gen/ and keeps its .atlas extension.
	 */
	public static final String ASSETS_TEXTUREATLASES_HOME_BACKGROUND = PATH_IMAGES_GEN + "home-background.atlas";
	public static final String ASSETS_TEXTUREATLASES_HOME_UI = PATH_IMAGES_GEN + "home-ui.atlas";
	public static final String ASSETS_TEXTUREATLASES_MAIN_UI = PATH_IMAGES_GEN + "main-ui.atlas";
	public static final String ASSETS_TEXTUREATLASES_COMMON_UI = PATH_IMAGES_GEN + "common-ui.atlas";
	public static final String ASSETS_TEXTUREATLASES_LEVELS_UI = PATH_IMAGES_GEN + "levels-ui.atlas";
	public static final String ASSETS_TEXTUREATLASES_GAME_SPECIALS = PATH_IMAGES_GEN + "game-specials.atlas";
	public static final String ASSETS_TEXTUREATLASES_GAME_CLOUDS = PATH_IMAGES_GEN + "game-clouds.atlas";
	public static final String ASSETS_TEXTUREATLASES_GAME_EXPLOSIONS = PATH_IMAGES_GEN + "game-explosions.atlas";
	public static final String ASSETS_TEXTUREATLASES_GAME_CONF = PATH_IMAGES_GEN + "game-conf.atlas";
	public static final String ASSETS_TEXTUREATLASES_GAME_SKIN = PATH_IMAGES_GEN + "game-skin.atlas";
	public static final String ASSETS_TEXTUREATLASES_GAME_DISPLAY = PATH_IMAGES_GEN + "game-display.atlas";
	public static final String ASSETS_TEXTUREATLASES_GAME_TRANSFORMERS = PATH_IMAGES_GEN + "game-transformers.atlas";

	/**
	 * Particle paths also carry no extension and resolve to particles/<name>.
	 */
	public static final String ASSETS_PARTICLES_GAME_STAR = PATH_PARTICLES + "star";
	public static final String ASSETS_PARTICLES_GAME_SPARKLING = PATH_PARTICLES + "sparkling";
	public static final String ASSETS_PARTICLES_GAME_LIFE	 = PATH_PARTICLES + "life";
	public static final String ASSETS_PARTICLES_GAME_SHIELD	 = PATH_PARTICLES + "shield";
	public static final String ASSETS_PARTICLES_GAME_BARLIFE = PATH_PARTICLES + "bar_life";
	public static final String ASSETS_PARTICLES_GAME_BARSHIELD = PATH_PARTICLES + "bar_shield";
	public static final String ASSETS_PARTICLES_GAME_BARXP = PATH_PARTICLES + "bar_xp";
	public static final String ASSETS_PARTICLES_GAME_XPLEVELUP = PATH_PARTICLES + "levelup";
	/**
	 * The constant name does not match the file it points to. XPLEVELUP maps to "levelup" and
	 * LEVELUP maps to "effect_levelup", so always check the value.
	 */
	public static final String ASSETS_PARTICLES_GAME_LEVELUP = PATH_PARTICLES + "effect_levelup";
	/**
	 * The numbered EFFECT and AURA constants do not follow a pattern; EFFECT1 to EFFECT3 point to
	 * effect_bonus, effect_malus and effect_spawn.
	 */
	public static final String ASSETS_PARTICLES_GAME_EFFECT1 = PATH_PARTICLES + "effect_bonus";
	public static final String ASSETS_PARTICLES_GAME_EFFECT2 = PATH_PARTICLES + "effect_malus";
	public static final String ASSETS_PARTICLES_GAME_EFFECT3 = PATH_PARTICLES + "effect_spawn";
	public static final String ASSETS_PARTICLES_GAME_ICE = PATH_PARTICLES + "effect_snow";
	public static final String ASSETS_PARTICLES_GAME_SMOKE = PATH_PARTICLES + "smoke";
	public static final String ASSETS_PARTICLES_GAME_FIRE = PATH_PARTICLES + "fire";
	public static final String ASSETS_PARTICLES_GAME_FIRE2 = PATH_PARTICLES + "fire2";
	public static final String ASSETS_PARTICLES_GAME_FIRE3 = PATH_PARTICLES + "fire3";
	public static final String ASSETS_PARTICLES_GAME_FIRE4 = PATH_PARTICLES + "fire4";
	public static final String ASSETS_PARTICLES_GAME_FIRE5 = PATH_PARTICLES + "fire5";
	public static final String ASSETS_PARTICLES_GAME_AURA = PATH_PARTICLES + "aura";
	/**
	 * AURA2 to AURA7 point to the bloc, bonus, malus, blackhole, repulse and rotate aura files, in
	 * that order.
	 */
	public static final String ASSETS_PARTICLES_GAME_AURA2 = PATH_PARTICLES + "aura_bloc";
	public static final String ASSETS_PARTICLES_GAME_AURA3 = PATH_PARTICLES + "aura_bonus";
	public static final String ASSETS_PARTICLES_GAME_AURA4 = PATH_PARTICLES + "aura_malus";
	public static final String ASSETS_PARTICLES_GAME_AURA5 = PATH_PARTICLES + "aura_blackhole";
	public static final String ASSETS_PARTICLES_GAME_AURA6 = PATH_PARTICLES + "aura_repulse";
	public static final String ASSETS_PARTICLES_GAME_AURA7 = PATH_PARTICLES + "aura_rotate";
	public static final String ASSETS_PARTICLES_GAME_AURAXP = PATH_PARTICLES + "aura_xp";
	public static final String ASSETS_PARTICLES_GAME_XP_LEFT = PATH_PARTICLES + "xp_left";
	public static final String ASSETS_PARTICLES_GAME_XP_RIGHT = PATH_PARTICLES + "xp_right";
	public static final String ASSETS_PARTICLES_GAME_UISTAR = PATH_PARTICLES + "ui_star";
	public static final String ASSETS_PARTICLES_GAME_GAMEOVER = PATH_PARTICLES + "gameover";
	
	/**
	 * These particle effects are the only ones grouped as COMMON rather than GAME.
	 */
	public static final String ASSETS_PARTICLES_COMMON_BUTTON = PATH_PARTICLES + "ui_button";
	public static final String ASSETS_PARTICLES_COMMON_BUTTON_SMALL = PATH_PARTICLES + "ui_button_small";
	
	/**
	 * The font name has no PATH_FONTS prefix and no folder part at all.
	 */
	public static final String ASSETS_FONTS_KAVOON= "kavoon.ttf";
	/**
	 * The variant names come from String.replace at class initialization, so they are not
	 * compile-time constants; "kavoon.ttf" becomes "kavoon_white.ttf".
	 */
	public static final String ASSETS_FONTS_KAVOON_WHITE= ASSETS_FONTS_KAVOON.replace(".ttf", "_white.ttf");
	public static final String ASSETS_FONTS_KAVOON_WHITE_BIG = ASSETS_FONTS_KAVOON.replace(".ttf", "_white_big.ttf");
	public static final String ASSETS_FONTS_KAVOON_WHITE_BIG2 = ASSETS_FONTS_KAVOON.replace(".ttf", "_white_big2.ttf");
	public static final String ASSETS_FONTS_KAVOON_BLACK= ASSETS_FONTS_KAVOON.replace(".ttf", "_black.ttf");
	public static final String ASSETS_FONTS_KAVOON_BLACK_SMALL= ASSETS_FONTS_KAVOON.replace(".ttf", "_black_small.ttf");
	public static final String ASSETS_FONTS_KAVOON_BLACK_COLOR = ASSETS_FONTS_KAVOON.replace(".ttf", "_black_color.ttf");
	
	/**
	 * Each skin path is the skins/ prefix plus a JSON file name.
	 */
	public static final String ASSETS_SKIN_MAIN_UI = PATH_SKINS + "skin_main.json";
	public static final String ASSETS_SKIN_HOME_UI = PATH_SKINS + "skin_home.json";
	public static final String ASSETS_SKIN_GAME_UI = PATH_SKINS + "skin_game.json";
	public static final String ASSETS_SKIN_LEVELS_UI = PATH_SKINS + "skin_levels.json";
	
	/**
	 * The world viewport is 8 by 4.8 units, a 5:3 ratio.
	 */
	public static final float VIEWPORT_WIDTH = 8.0f;
	public static final float VIEWPORT_HEIGHT = 4.8f;
	
	/**
	 * The GUI viewport is 800 by 480, which is the same 5:3 ratio at 100 times the world size.
	 */
	public static final float VIEWPORT_GUI_WIDTH = 800.0f;
	public static final float VIEWPORT_GUI_HEIGHT = 480.0f;
	
	/** pixels per level unit */
	public static final int PX_LVL_WIDTH = 40;
	/**
	 * The pixel pair of 40 by 24 keeps the same 5:3 ratio as both viewports.
	 */
	public static final int PX_LVL_HEIGHT = 24;
	
	/** Pseudo time step */
	public static final float TIME_STEP = 0.04f;
	
	/** Preferences **/
	public static final String PREFERENCES = "prefs";
	/**
	 * A path to an XML file, not a preference key like PREFERENCES above.
	 */
	public static final String LANGUAGES = "languages/languages.xml";
	
	/** Chances of displaying an interstitial ad **/
	public static final float AD_INTERSTITIAL_CHANCE = 0.33f;
	
	/** Billing **/
	public static final String BILLING_SKU_MONEY_1 = "billing_money_1";
	/**
	 * Each SKU id pairs by its trailing number with the BILLING_MONEY_n amount of the same number.
	 */
	public static final String BILLING_SKU_MONEY_2 = "billing_money_2";
	public static final String BILLING_SKU_MONEY_3 = "billing_money_3";
	public static final String BILLING_SKU_MONEY_4 = "billing_money_4";
	
	/** Money for each purchase**/
	public static final int BILLING_MONEY_1 = 1000;
	/**
	 * Each pack grows tenfold, from 1000 up to 1000000.
	 */
	public static final int BILLING_MONEY_2 = 10000;
	public static final int BILLING_MONEY_3 = 100000; 
	public static final int BILLING_MONEY_4 = 1000000;
	/**
	 * At 500000, this price falls between the third and fourth money packs.
	 */
	public static final int NOADS_PRICE = 500000;
	
	public static final int SPACESHIP_LIFE_PRICE = 2000;
	/**
	 * The life and shield upgrades cost the same, at 2000 each.
	 */
	public static final int SPACESHIP_SHIELD_PRICE = 2000;
	public static final int SPACESHIP_FIRERATE_PRICE = 1000;
	public static final int SPACESHIP_DAMMAGE_PRICE = 1000;
	/**
	 * The trans upgrade is the cheapest at 500 and the angle upgrade the dearest at 5000.
	 */
	public static final int SPACESHIP_TRANS_PRICE = 500;
	public static final int SPACESHIP_ANGLE_PRICE = 5000;
	
	/**
	 * These prices belong to the level-setting tables further down, not to the XP tables.
	 */
	public static final int SPACESHIP_LEVEL_BULLET_PRICE = 1000;
	/**
	 * Of the level-setting upgrades, fire rate costs least at 500 and focus costs most at 8000.
	 */
	public static final int SPACESHIP_LEVEL_FIRERATE_PRICE = 500;
	public static final int SPACESHIP_LEVEL_ANGLE_PRICE = 1500;
	public static final int SPACESHIP_LEVEL_FOCUS_PRICE = 8000;
	
	/** PowerUps settings **/
	public static final float BONUS_LIFE_TIME = 20f;
	
	/**
	 * The table has eleven prices read by position: index 0 is 1000, index 4 is 500, index 8 is 75
	 * and index 9 is 10.
	 */
	public static final int[] SPECIAL_PRICES = new int[]{1000, 100, 100, 100, 500, 100, 100, 100, 75, 10, 100} ;
	
	/** SpaceShip config Money for XP settings (life, shield, trans, fire rate, damage) **/
	public static final float[] SPACESHIP_LIFE_CONF = new float[]{200, 220, 240, 260, 280, 300, 320, 340, 360, 380, 400, 420, 440, 460, 500, 520, 540, 560, 580, 600} ;
	/**
	 * There are twenty shield entries, one per level index. They rise by 20 up to 300, then by 10
	 * up to 340, then by 20 again to reach 400.
	 */
	public static final float[] SPACESHIP_SHIELD_CONF = new float[]{60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260, 280, 300, 310, 320, 330, 340, 360, 380, 400} ;
	/**
	 * There are twenty entries, rising by 0.1 from 0.6 at index 0 to 2.5 at index 19.
	 */
	public static final float[] SPACESHIP_TRANS_CONF = new float[]{0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f, 2.1f, 2.2f, 2.3f, 2.4f, 2.5f} ;
	/**
	 * There are twenty entries, from 1.0 up to 2.9 in steps of 0.1.
	 */
	public static final float[] SPACESHIP_DAMMAGE_CONF = new float[]{1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f, 2.1f, 2.2f, 2.3f, 2.4f, 2.5f, 2.6f, 2.7f, 2.8f, 2.9f} ;
	/**
	 * There are twenty entries. Unlike the other tables these fall, by 0.025 from 1 down to 0.525.
	 */
	public static final float[] SPACESHIP_FIRERATE_CONF = new float[]{1f, 0.975f, 0.95f, 0.925f, 0.9f, 0.875f, 0.85f, 0.825f, 0.8f, 0.775f, 0.75f, 0.725f, 0.7f, 0.675f, 0.65f, 0.625f, 0.6f, 0.575f, 0.55f, 0.525f} ;
	/**
	 * Both this table and the next have five entries, so one index gives a matched pair: index 0
	 * is 0 degrees with 1 bullet, and index 4 is 80 with 5.
	 */
	public static final float[] SPACESHIP_FIREANGLE_CONF = new float[]{0, 20, 40, 60, 80} ;
	public static final int[] SPACESHIP_FIRENUM_CONF = new int[]{1, 2, 3, 4, 5} ;
	
	/** SpaceShip config Money for Level settings (firerate, angle, num bullet) **/
	public static final int[] SPACESHIP_LEVEL_BULLET_CONF = new int[]{0, 1, 2, 3, 4} ;
	/**
	 * There are five entries, rising by 15 from 15 to 75, matching the five entries of the bullet
	 * table above.
	 */
	public static final int[] SPACESHIP_LEVEL_DAMMAGE_CONF = new int[]{15, 30, 45, 60, 75} ;
	/**
	 * There are ten entries, the same values as the first ten of SPACESHIP_FIRERATE_CONF.
	 */
	public static final float[] SPACESHIP_LEVEL_FIRERATE_CONF = new float[]{1f, 0.975f, 0.95f, 0.925f, 0.9f, 0.875f, 0.85f, 0.825f, 0.8f, 0.775f} ;
	/**
	 * The angle and bullet-count level tables each have three entries, indexed 0 to 2.
	 */
	public static final float[] SPACESHIP_LEVEL_FIREANGLE_CONF = new float[]{0, 10, 20} ;
	/**
	 * Unlike SPACESHIP_FIRENUM_CONF, this table starts at 0, not 1.
	 */
	public static final int[] SPACESHIP_LEVEL_FIRENUM_CONF = new int[]{0, 1, 2} ;
	/**
	 * There are two entries: index 0 means focus is off and index 1 means it is on.
	 */
	public static final boolean[] SPACESHIP_LEVEL_FOCUS_CONF = new boolean[]{false, true} ;

}
