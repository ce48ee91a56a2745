package com.ralvator.angkorquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvator.angkorquest.util.BlockSprite;
import com.ralvator.util.TextSprite;

import java.lang.reflect.Field;

import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The end of a level (win, lose), the pause menu and the ads, played through the game screen. */
@RunWith(RobolectricTestRunner.class)
public class EndTest {

	@Before
	public void fresh() {
		Play.freshProcess();
	}

	@Test
	public void winShowsAndStoresScoresThenNextOpensLevel2() throws Exception {
		AngkorQuestActivity a = Play.startLevel(1);
		Game g = Play.game(a);
		InterstitialAd ad = Play.field(a, "interstitial");
		win(a, 0);
		int score = Play.field(g, "score");
		float time = Play.field(g, "time");
		int total = score + (int) time * 1000;
		assertTrue(time > 60);
		assertEquals(score, a.currScore.getNumber());
		assertEquals((int) time * 1000, a.timeBonus.getNumber());
		assertEquals(total, a.totalScore.getNumber());
		assertEquals(total, a.bestScore.getNumber());
		assertEquals(1, a.winSound.getPlayCount());
		SharedPreferences p = prefs();
		assertEquals(2, p.getInt("toplevel", 0));
		assertEquals(total, p.getInt("topScore1", 0));
		assertEquals(total, p.getInt("currScore1", 0));
		Play.idle(1.2); // the third star ends 2 s after the win
		assertEquals(1, a.star1Sprite.getAlpha(), 0);
		assertFalse(a.nextButton.isVisible() || a.resetButton.isVisible() || a.backButton.isVisible());
		assertEquals(0, ad.getShownCount());
		Play.idle(1.3);
		assertStars(a, 3);
		assertTrue(a.nextButton.isVisible() && a.resetButton.isVisible() && a.backButton.isVisible());
		assertEquals(1, ad.getShownCount());
		press(a, a.nextButton);
		assertEquals(2, a.currLevel);
		assertEquals(2, ((TextSprite) Play.field(g, "levelString")).getNumber());
		assertFalse(g.gameScene.hasChildScene());
	}

	@Test
	public void starsFollowTheTotalAndResetKeepsTheBest() throws Exception {
		prefs().edit().putInt("toplevel", 5).commit();
		AngkorQuestActivity a = Play.startLevel(1);
		Game g = Play.game(a);
		float[] times = { 90, 50.5f, 20.5f };
		int best = 0;
		for (int k = 0; k < times.length; k++) {
			if (k > 0) {
				press(a, a.resetButton);
				assertEquals(1, a.currLevel);
				assertEquals(1, ((TextSprite) Play.field(g, "levelString")).getNumber());
				assertFalse(g.gameScene.hasChildScene());
				assertFalse(a.star1Sprite.isVisible() || a.nextButton.isVisible());
				Play.arrange(a, Play.quietBoard());
				settle(g);
			}
			win(a, times[k]);
			int total = a.totalScore.getNumber();
			best = Math.max(best, total);
			Play.idle(2.5);
			assertEquals(3 - k, total >= 60000 ? 3 : total >= 40000 ? 2 : 1);
			assertStars(a, 3 - k);
			assertTrue(a.nextButton.isVisible());
			SharedPreferences p = prefs();
			assertEquals(best, p.getInt("topScore1", 0));
			assertEquals(best, a.bestScore.getNumber());
			assertEquals(total, p.getInt("currScore1", 0));
			assertEquals(5, p.getInt("toplevel", 0));
		}
		// Past the integrity check (15-25 s in): it read the package's classes.dex CRC, and below
		// level 4 the game goes on.
		Play.idle(20);
		assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("verification").get(0).msg
				.startsWith("classes.dexcrc="));
		assertSame(a.overScene, g.gameScene.getChildScene());
	}

	@Test
	public void timeOutShowsOnlyResetAndMenu() throws Exception {
		AngkorQuestActivity a = Play.startLevel(1);
		Game g = Play.game(a);
		InterstitialAd ad = Play.field(a, "interstitial");
		set(g, "time", 0.5f);
		Play.idle(1.5);
		assertEquals(9, g.gameState);
		assertSame(a.overScene, g.gameScene.getChildScene());
		assertFalse(a.nextButton.isVisible());
		assertTrue(a.resetButton.isVisible() && a.backButton.isVisible());
		assertEquals(0, a.timeBonus.getNumber());
		assertEquals(1, a.loseSound.getPlayCount());
		assertEquals(0, a.winSound.getPlayCount());
		assertEquals(1, ad.getShownCount());
		assertEquals(1, prefs().getInt("toplevel", 1));
		assertFalse(prefs().contains("topScore1"));
		// Neither the hidden Next, nor the back key, nor the pause button changes the panel.
		press(a, a.nextButton);
		back(a);
		press(a, pauseButton(g));
		assertEquals(1, a.currLevel);
		assertSame(a.overScene, g.gameScene.getChildScene());
		assertFalse(g.gamePaused);
		press(a, a.backButton);
		assertTrue(a.isFinishing());
	}

	@Test
	public void pauseButtonAndBackKeyHoldTheGameUntilResume() throws Exception {
		// Back while the level still loads, before its scene is made, is taken and does nothing.
		AngkorQuestActivity loading = Robolectric.buildActivity(AngkorQuestActivity.class).create().get();
		back(loading);
		assertFalse(loading.isFinishing());
		AngkorQuestActivity a = Play.startLevel(1);
		Game g = Play.game(a);
		assertNull(banner(a)); // the default screen is 720 high: no banner
		assertTrue(MainActivity.backMusic.isPlaying());
		press(a, pauseButton(g));
		assertPaused(a, g);
		press(a, a.pauseScene.getChildByIndex(1)); // Resume
		assertFalse(g.gameScene.hasChildScene());
		assertTrue(MainActivity.backMusic.isPlaying());
		float time = Play.field(g, "time");
		Play.idle(1);
		assertTrue((float) Play.field(g, "time") < time - 0.5f);
		back(a);
		assertPaused(a, g);
		press(a, a.pauseScene.getChildByIndex(2)); // Menu
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "w480dp-h854dp")
	public void tallScreenHasBannerAndPauseShowsInterstitial() throws Exception {
		AngkorQuestActivity a = Play.startLevel(1);
		assertEquals(854, a.getEngine().getCamera().getHeight(), 0);
		assertNotNull(banner(a));
		InterstitialAd ad = Play.field(a, "interstitial");
		assertTrue(ad.isLoaded()); // loaded by the level start
		assertEquals(0, ad.getShownCount());
		back(a);
		assertEquals(1, ad.getShownCount());
	}

	/** The rule the win rests on: a match wears its blocks down, but one strong block left plays on. */
	@Test
	public void aStrongBlockLeftKeepsTheLevelGoing() throws Exception {
		AngkorQuestActivity a = Play.startLevel(1);
		Game g = Play.game(a);
		BlockSprite[][] blocks = wearDownAllBut43(g);
		blocks[8][6].setType(2);
		matchOverColumn3(a);
		settle(g);
		assertEquals(1, blocks[4][3].getType());
		assertEquals(2, blocks[8][6].getType());
		assertFalse(g.gameScene.hasChildScene());
	}

	/** The rule Next rests on past the last level: 100 goes on to 1. */
	@Test
	public void nextAfterTheLastLevelOpensLevel1() throws Exception {
		AngkorQuestActivity a = Play.startLevel(100);
		win(a, 0);
		Play.idle(2.5);
		press(a, a.nextButton);
		assertEquals(1, a.currLevel);
		assertEquals(1, ((TextSprite) Play.field(Play.game(a), "levelString")).getNumber());
	}

	/** Every block at strength 1 but (4,3), which the match in column 3 lowers. */
	private static BlockSprite[][] wearDownAllBut43(Game g) {
		BlockSprite[][] blocks = Play.field(g, "blockSprites");
		for (BlockSprite[] row : blocks) {
			for (BlockSprite b : row) {
				b.setType(1);
			}
		}
		blocks[4][3].setType(2);
		return blocks;
	}

	/**
	 * Lowers every block to strength 1 but the one under the match, sets the clock if time > 0, and
	 * plays the match; returns once the end panel is shown.
	 */
	private static void win(AngkorQuestActivity a, float time) throws Exception {
		Game g = Play.game(a);
		BlockSprite[][] blocks = wearDownAllBut43(g);
		if (time > 0) {
			set(g, "time", time);
		}
		matchOverColumn3(a);
		for (int n = 0; n < 200 && !g.gameScene.hasChildScene(); n++) {
			Play.idle(0.05);
		}
		assertEquals(9, g.gameState);
		assertSame(a.overScene, g.gameScene.getChildScene());
	}

	/** Deals a board with no line, then swaps (4,3) with (4,4) to line up column 3, rows 3 to 5. */
	private static void matchOverColumn3(AngkorQuestActivity a) {
		int[][] c = Play.quietBoard();
		c[3][3] = 1;
		c[5][3] = 1;
		c[6][3] = 4;
		Play.arrange(a, c);
		Play.tap(a, Play.cellX(3), Play.cellY(4));
		Play.tap(a, Play.cellX(4), Play.cellY(4));
	}

	private static void settle(Game g) {
		Play.idle(0.5);
		for (int n = 0; n < 100 && g.gameState != 2; n++) {
			Play.idle(0.1);
		}
		assertEquals(2, g.gameState);
	}

	private static void assertStars(AngkorQuestActivity a, int count) {
		IEntity[] stars = { a.star1Sprite, a.star2Sprite, a.star3Sprite };
		for (int i = 0; i < 3; i++) {
			assertEquals(i < count, stars[i].isVisible());
			assertEquals(i < count ? 1 : 0, stars[i].getAlpha(), 0);
		}
	}

	private static void assertPaused(AngkorQuestActivity a, Game g) {
		assertSame(a.pauseScene, g.gameScene.getChildScene());
		assertFalse(MainActivity.backMusic.isPlaying());
		float time = Play.field(g, "time");
		Play.idle(2);
		assertEquals(time, (float) Play.field(g, "time"), 0);
	}

	/** The pause button: the child of the top bar, the first sprite on layer 3. */
	private static IEntity pauseButton(Game g) {
		return g.gameScene.getChildByIndex(3).getChildByIndex(0).getChildByIndex(0);
	}

	/** Taps the middle of an entity at its scene position (its own plus its parents'). */
	private static void press(AngkorQuestActivity a, IEntity e) {
		float x = e.getWidth() / 2;
		float y = e.getHeight() / 2;
		for (IEntity p = e; p != null; p = p.getParent()) {
			x += p.getX();
			y += p.getY();
		}
		Play.tap(a, x, y);
		Play.idle(0.5);
	}

	private static void back(AngkorQuestActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Play.idle(0.5);
	}

	private static AdView banner(AngkorQuestActivity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AdView) {
				return (AdView) content.getChildAt(i);
			}
		}
		return null;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
