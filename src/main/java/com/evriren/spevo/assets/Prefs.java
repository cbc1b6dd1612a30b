/*
 * Keeps the player's settings and progress in one shared object backed by libGDX Preferences
 * stored under the name "prefs". Callers read and write the public fields directly. load copies
 * the stored values into the fields, using defaults where none are stored, and save writes every
 * field back and flushes. load must run before the fields are read, since until then they hold
 * Java defaults.
 */
package com.evriren.spevo.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

public class Prefs 
{
	private static final int MONEY_INIT = 5000;
	private Preferences preferences;
	/**
	 * Created when the class is initialised, so the constructor's Gdx.app call needs the libGDX
	 * application to be running by then.
	 */
	public static final Prefs instance = new Prefs();
	
	public boolean music;							// on/off
	public boolean sound;							// on/off
	public float volSound;							// 0-1
	public float volMusic;							// 0-1
	public int money;
	public String assetParamsSpaceships;
	public int currentSpaceship;
	public String assetParamsUserWorlds;
	public int userCurrentWorld;
	public int userCurrentLevel;
	public String assetParamsUserSpecials;
	public boolean disableAds;
	public long installDate;
	
	private Prefs ()
	{
		preferences = Gdx.app.getPreferences ("prefs");
	}
	
	public void load ()
	{
		sound = preferences.getBoolean ("sound", true);
		music = preferences.getBoolean ("music", true);
		// Out-of-range stored volumes are pulled into 0-1; for example a stored 1.7 loads as 1.0
		// and -0.2 as 0.0.
		volSound = MathUtils.clamp(preferences.getFloat("volSound", 0.5f), 0.0f, 1.0f);
		volMusic = MathUtils.clamp(preferences.getFloat("volMusic", 0.5f), 0.0f, 1.0f);
		money = preferences.getInteger("money", Prefs.MONEY_INIT);
		assetParamsSpaceships = preferences.getString("assetParamsSpaceships", null);
		currentSpaceship = preferences.getInteger("currentSpaceship", 0);
		assetParamsUserWorlds = preferences.getString("assetParamsUserWorlds", null);
		userCurrentWorld = preferences.getInteger("userCurrentWorld", 0);
		userCurrentLevel = preferences.getInteger("userCurrentLevel", 0);
		assetParamsUserSpecials = preferences.getString("assetParamsUserSpecials", null);
		disableAds = preferences.getBoolean("disableAds", false);
		// With no stored value this is the current time, and it only becomes fixed once save has
		// written it.
		installDate = preferences.getLong("installDate", TimeUtils.millis());
	}
	
	public void save ()
	{
		preferences.putBoolean ("sound", sound);
		preferences.putBoolean ("music", music);
		preferences.putFloat ("volSound", volSound);
		preferences.putFloat ("volMusic", volMusic);
		preferences.putInteger("money", money);
		preferences.putString("assetParamsSpaceships", assetParamsSpaceships);
		preferences.putInteger("currentSpaceship", currentSpaceship);
		preferences.putString("assetParamsUserWorlds", assetParamsUserWorlds);
		preferences.putInteger("userCurrentWorld", userCurrentWorld);
		preferences.putInteger("userCurrentLevel", userCurrentLevel);
		preferences.putString("assetParamsUserSpecials", assetParamsUserSpecials);
		preferences.putBoolean("disableAds", disableAds);
		preferences.putLong("installDate", installDate);
		preferences.flush ();
	}
}
