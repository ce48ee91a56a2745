/*
 * Robolectric tests for single game parts: the sound pool helper, the list of other games, the
 * digit display, the time bar and a block's weakening steps. The widget tests start a real level
 * through Play.startLevel and pull the part out of the game with Play.field. They then change the
 * part directly and read its sprites back. Looper idling supplies the time that scheduled changes
 * need.
 */
package com.ralvator.angkorquest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.media.SoundPool;

import com.ralvator.angkorquest.util.BlockSprite;
import com.ralvator.angkorquest.util.ProgressBar;
import com.ralvator.angkorquest.util.SoundPoolTool;
import com.ralvator.util.MyApp;
import com.ralvator.util.TextSprite;

import java.io.InputStream;

import org.andengine.entity.sprite.TiledSprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	@Before
	public void fresh() {
		Play.freshProcess();
	}

	@Test
	public void soundPoolToolPlaysItsTwoRawSounds() {
		SoundPoolTool tool = new SoundPoolTool(RuntimeEnvironment.getApplication());
		// The pool is private, so it is read by reflection and wrapped in Robolectric's shadow,
		// which records the raw resources played.
		ShadowSoundPool pool = shadowOf((SoundPool) Play.field(tool, "soundPool"));
		tool.play(0);
		// Indexes 0 and 3 must play neither raw sound.
		tool.play(3);
		assertFalse(pool.wasResourcePlayed(R.raw.button) || pool.wasResourcePlayed(R.raw.anin));
		tool.play(SoundPoolTool.SELECT);
		assertTrue(pool.wasResourcePlayed(R.raw.button));
		assertFalse(pool.wasResourcePlayed(R.raw.anin));
		tool.play(SoundPoolTool.ANIN);
		assertTrue(pool.wasResourcePlayed(R.raw.anin));
	}

	@Test
	public void myAppListsEveryGameWithADrawableIcon() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(MyApp.APP_NUM, MyApp.intents.length);
		assertEquals(MyApp.APP_NUM, MyApp.appName.length);
		assertEquals(MyApp.APP_NUM, MyApp.appInfo.length);
		for (int id : MyApp.appId) {
			// Each id must name a drawable resource that loads.
			assertEquals("drawable", app.getResources().getResourceTypeName(id));
			assertNotNull(app.getDrawable(id));
		}
	}

	@Test
	public void textSpriteCentresOrLeftAlignsAndKeepsLastDigits() {
		AngkorQuestActivity a = Play.startLevel(1);
		TextSprite level = Play.field(Play.game(a), "levelString"); // 3 digits, 54 wide, centred at 180
		// A full number starts at 180, as 345 does next, and each digit is 18 wide (54 / 3); a
		// lone "1" is centred in that span, moving right by half the two empty slots to 198.
		assertDigits(level, 198, "1");
		level.setNumber(12345);
		// Only the last three digits of 12345 fit.
		assertDigits(level, 180, "345");
		a.totalScore.setNumber(42); // 6 digits, 120 wide, left-aligned at 230
		// Left-aligned, 42 starts at 230 and the remaining digit sprites stay hidden.
		assertDigits(a.totalScore, 230, "42");
	}

	@Test
	public void progressBarCutsToProgressAndClampsAtFull() throws Exception {
		ProgressBar bar = Play.field(Play.game(Play.startLevel(1)), "timeBar"); // total 100 s
		float full = assetWidth("gfx/timebar.tex");
		// Progress 40 of a 100 s total cuts both the sprite and its texture region to 40% of the
		// image width.
		bar.setProgress(40);
		assertEquals(full * 0.4f, bar.getWidth(), 0.01);
		assertEquals(full * 0.4f, bar.getTextureRegion().getWidth(), 0.01);
		// 250 is past the total and gives the full width, not 250%.
		bar.setProgress(250);
		assertEquals(full, bar.getWidth(), 0.01);
		assertEquals(full, bar.getTextureRegion().getWidth(), 0.01);
	}

	@Test
	public void blockSpriteStepsDownToOne() {
		BlockSprite[][] blocks = Play.field(Play.game(Play.startLevel(1)), "blockSprites");
		BlockSprite block = blocks[4][3];
		block.setType(4);
		assertEquals(0, block.getCurrentTileIndex());
		// Each call lowers the type by one and moves the tile by 9: type 3 shows 9, type 2 shows
		// 18, type 1 shows 27; a further call at type 1 changes nothing.
		for (int tile : new int[] { 9, 18, 27, 27 }) {
			block.changeType();
			// Lets whatever the change schedules run before the tile is read.
			Play.idle(1);
			assertEquals(tile, block.getCurrentTileIndex());
		}
		assertEquals(1, block.getType());
	}

	private static void assertDigits(TextSprite text, float left, String shown) {
		TiledSprite[] digits = Play.field(text, "digitSprites");
		float width = digits[0].getWidth();
		// Digit sprites past the shown text must be hidden; shown ones carry the digit as tile
		// index and sit one digit width apart from the left edge.
		for (int i = 0; i < digits.length; i++) {
			assertEquals(i < shown.length(), digits[i].isVisible());
			if (i < shown.length()) {
				assertEquals(shown.charAt(i) - '0', digits[i].getCurrentTileIndex());
				assertEquals(left + i * width, digits[i].getX(), 0.01);
			}
		}
	}

	private static float assetWidth(String path) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image header is read, so outWidth is set without decoding pixels.
		options.inJustDecodeBounds = true;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		return options.outWidth;
	}
}
