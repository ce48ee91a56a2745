/*
 * Static tables of other games, kept as parallel arrays in which the same index refers to the same
 * entry in each: an icon drawable, a package-style string, a display name and a one-line blurb.
 * APP_NUM is taken from the icon array alone, so an index below it is valid for every array only
 * while all four keep the same length; an entry added to one array must be added at the same
 * position in the other three.
 */
package com.ralvator.util;

import com.ralvator.angkorquest.R;

public final class MyApp {
	/**
	 * Nineteen drawable resource ids, one per entry.
	 */
	public static int[] appId = {R.drawable.buttoncrush, R.drawable.fruitbreak,
		R.drawable.fruitcrush, R.drawable.fruitmania, R.drawable.jewelmatch2,
		R.drawable.jewelmatch3, R.drawable.jewelquest2, R.drawable.jewelquest3,
		R.drawable.jewelquest4, R.drawable.jewelquest5, R.drawable.jewelsquest,
		R.drawable.traffic, R.drawable.fruitmania2, R.drawable.fruitsplash,
		R.drawable.cookieyummy, R.drawable.gemsmission2, R.drawable.gemsmission3,
		R.drawable.fruitmission, R.drawable.petmania};
	
	/**
	 * Each string has the form of an Android package name, aligned by index with the icon above
	 * it.
	 */
	public static String[] intents = {"com.ibubblegame.buttonscrush", "com.ibubblegame.fruitbreak",
		"com.ibubblegame.fruitcrush", "com.ibubblegame.fruitmania",
		"com.ibubblegame.jewelmatch2", "com.ibubblegame.jewelmatch3",
		"com.ibubblegame.jewelquest2", "com.ibubblegame.jewelquest3",
		"com.ibubblegame.jewelquest4", "com.ibubblegame.jewelquest5",
		"com.ralvator.jewelsquest", "com.ibubblegame.trafficunblock",
		"com.ibubblegame.fruitmania2", "com.ibubblegame.fruitsplash",
		"com.ibubblegame.cookieyummy", "com.ibubblegame.gemsmission2",
		"com.ibubblegame.gemsmission3", "com.ibubblegame.fruitsplash2",
		"com.ibubblegame.petmania"};
	
	/**
	 * Display names, aligned by index with the icons and package strings.
	 */
	public static String[] appName = {"Buttons Crush", "Fruit Break",
		"Fruit Crush", "Fruit Mania", "Jewel Match 2",
		"Jewel Match 3", "Jewel Quest 2", "Jewel Quest 3",
		"Jewel Quest 4", "Jewel Quest 5", "Jewels Quest",
		"Traffic Unblock", "Fruit Mania 2", "Fruit Splash",
		"Cookie Yummy", "Gems Mission2", "Gems Mission 3",
		"Fruit Mission", "Pet Mania"};

	public static String[] appInfo = {"Collect all of the coins!", "Farm puzzle adventure!",
		"Easy to play,hard to master!", "Collect fruits, Fantastic!",
		"Awesome visual effects !", "Match 3,Disppear the jewels!",
		"More than 2 million downloads!", "More than 1 million downloads!",
		"More than 1 million downloads!", "Everyone loves to play this game!",
		"More than 50w downloads!", "Help the red car get out!",
		"Fruit Collect in this little farm!", "Wars of fruit and the mud",
		"New Game about Cookie", "Collect the jewels",
		"Jewel Match game", "The mission of Fruit",
		"Collect pets"};
	
	/**
	 * Evaluated once when the class initializes; the arrays are public and not final, so assigning
	 * a new array to appId later leaves APP_NUM at the old length, currently 19.
	 */
	public static final int APP_NUM = appId.length;
}
