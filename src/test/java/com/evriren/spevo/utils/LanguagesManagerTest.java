/*
 * Checks that LanguagesManager answers in the JVM's default locale. Exit must read in English and
 * in French, and every key plus Help1 to Help19 must give text under the UK and Canadian French
 * locales.
 */
package com.evriren.spevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Locale;

import org.junit.Test;

import com.evriren.spevo.GameHarness;

public class LanguagesManagerTest {

	private static final String[] KEYS = {"Loading", "Welcome", "Exit", "Options", "No Ads", "Help", "Levels", "Money",
			"Buy", "Paused", "Resume", "Bonus", "Restart", "Next Level", "Game Win", "Game Over", "Score", "Wave",
			"Level Up", "Kill them all !", "Survive !", "Speed Up !", "TutoBarLife", "TutoBarShield", "TutoButtonMove",
			"TutoButtonTransformation", "TutoButtonDirection", "TutoScreenDirection", "TutoButtonBonus",
			"TutoScreenLevel", "TutoBarXp"};

	/** The stand-in resolver answers the JVM's locale, as the Android one answers the device's. */
	private static String text(Locale locale, String key) {
		// The default locale is set before each lookup, so each string is read under the locale
		// given.
		Locale.setDefault(locale);
		return GameHarness.call(() -> LanguagesManager.getInstance().getString(key));
	}

	@Test
	public void everyKeyReadsInTheResolverLanguage() {
		GameHarness.start();
		// The JVM's locale is kept and restored in finally, so later tests see it unchanged even
		// when an assertion fails.
		Locale locale = Locale.getDefault();
		try {
			assertEquals("Exit", text(Locale.US, "Exit"));
			assertEquals("Quitter", text(Locale.FRANCE, "Exit"));
			for (Locale l : new Locale[] {Locale.UK, Locale.CANADA_FRENCH}) {
				for (String key : KEYS)
					assertNotNull(l + " " + key, text(l, key));
				for (int i = 1; i <= 19; i++)
					assertNotNull(l + " Help" + i, text(l, "Help" + i));
			}
		} finally {
			Locale.setDefault(locale);
		}
	}
}
