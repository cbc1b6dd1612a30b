/*
 * Loads an XML file on first use: each language element is keyed by its name attribute and holds
 * string elements mapping a key attribute to their text. Lookups read the "fr" or "en" map, so a
 * change of platform language takes effect without reloading.
 */
package com.evriren.spevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Constants;

/**
 * Texts of every language in Constants.LANGUAGES, read once. The language is asked of the
 * platform at each call: one containing "fr" reads French, any other English.
 */
public class LanguagesManager {

	private static LanguagesManager instance = null;

	private ObjectMap<String, ObjectMap<String, String>> languages = new ObjectMap<String, ObjectMap<String, String>>();

	private LanguagesManager() {
		XmlReader.Element root = new XmlReader().parse(Gdx.files.internal(Constants.LANGUAGES));
		for (XmlReader.Element language : root.getChildrenByName("language")) {
			ObjectMap<String, String> strings = new ObjectMap<String, String>();
			for (XmlReader.Element string : language.getChildrenByName("string"))
				strings.put(string.getAttribute("key"), string.getText());
			languages.put(language.getAttribute("name"), strings);
		}
	}

	public static LanguagesManager getInstance() {
		if (instance == null)
			instance = new LanguagesManager();
		return instance;
	}

	public String getString(String key) {
		// A key missing from the file gives null.
		return languages.get(ExtendedGame.getPlatformResolver().getDefaultLanguage().contains("fr") ? "fr" : "en").get(key);
	}
}
