/*
 * Robolectric tests that launch the menu activity and check its scene layout, sound settings,
 * level list and exit flow. Each test starts from Play.freshProcess, because the camera size and
 * board offset live in static fields that an earlier test may have changed. The tests drive the
 * app through Play's taps and looper idling, plus view clicks and key events. They reach the
 * scene's buttons by their child index. They seed and read the private "data" preferences, so a
 * relaunch or a pause and resume shows whether the app picks the values up.
 */
package com.ralvator.angkorquest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Child indexes of the four buttons inside the scene's second child, in attach order; button()
	 * and press() look them up with these.
	 */
	private static final int START = 0, MORE = 1, MUSIC = 2, EFFECT = 3;

	@Before
	public void fresh() {
		Play.freshProcess();
	}

	@Test
	public void launchShowsMenuSizedByAspect() {
		// The empty entry keeps Robolectric's default screen, which leaves the reset camera height
		// of 720; the other two set 480x800 and 480x854 dp screens, whose heights the camera and
		// background must follow while the width stays 480.
		String[] qualifiers = { "", "w480dp-h800dp", "w480dp-h854dp" };
		int[] heights = { 720, 800, 854 };
		for (int i = 0; i < 3; i++) {
			// Reset on every round as well, since the camera size is kept in static fields between
			// launches and would carry over from the previous qualifier.
			Play.freshProcess();
			if (!qualifiers[i].isEmpty()) {
				RuntimeEnvironment.setQualifiers(qualifiers[i]);
			}
			MainActivity a = Play.launchMenu();
			assertEquals(480, a.getEngine().getCamera().getWidth(), 0);
			assertEquals(heights[i], a.getEngine().getCamera().getHeight(), 0);
			// The first child of scene child 0 is the background, stretched to the full camera
			// height.
			IEntity bg = a.getEngine().getScene().getChildByIndex(0).getChildByIndex(0);
			assertEquals(heights[i], bg.getHeight(), 0);
			assertEquals(2, bg.getParent().getChildCount()); // background and title
			assertEquals(4, a.getEngine().getScene().getChildByIndex(1).getChildCount());
			for (int b = START; b <= EFFECT; b++) {
				IEntity e = button(a, b);
				// Every button must lie within the camera width and end above its bottom edge.
				assertTrue(e.getX() >= 0 && e.getX() + e.getWidth() <= 480 && e.getY() + e.getHeight() <= heights[i]);
			}
			IEntity music = button(a, MUSIC);
			// The music button's bottom edge sits 10 units above the camera bottom, for example at
			// 790 on the 800-high screen.
			assertEquals(heights[i] - 10, music.getY() + music.getHeight(), 0);
			assertEquals(View.VISIBLE, Play.surface(a).getVisibility());
			// With no saved setting, music plays on launch.
			assertTrue(MainActivity.backMusic.isPlaying());
		}
	}

	@Test
	public void musicTogglePersistsAndSwapsIcon() {
		MainActivity a = Play.launchMenu();
		// Tapping music flips the saved "music" flag, pauses the shared static track and swaps the
		// icon texture.
		press(a, MUSIC);
		assertFalse(prefs().getBoolean("music", true));
		assertFalse(MainActivity.backMusic.isPlaying());
		assertEquals(Collections.singletonList("musicoff.tex"), a.musicTexture.getSourceNames());
		a = Play.launchMenu(); // launched again, it stays off
		assertFalse(MainActivity.backMusic.isPlaying());
		assertEquals(Collections.singletonList("musicoff.tex"), a.musicTexture.getSourceNames());
		press(a, MUSIC);
		assertTrue(prefs().getBoolean("music", false));
		assertTrue(MainActivity.backMusic.isPlaying());
		assertEquals(Collections.singletonList("musicon.tex"), a.musicTexture.getSourceNames());
	}

	@Test
	public void effectsToggleSilencesClicks() {
		MainActivity a = Play.launchMenu();
		press(a, EFFECT);
		assertFalse(prefs().getBoolean("effect", true));
		assertEquals(Collections.singletonList("effectoff.tex"), a.effectTexture.getSourceNames());
		// buttonSound counts its plays, so a click shows as a change in this count; with effects
		// off, a music press must leave the count unchanged.
		int before = MainActivity.buttonSound.getPlayCount();
		press(a, MUSIC);
		assertEquals(before, MainActivity.buttonSound.getPlayCount());
		press(a, EFFECT);
		assertTrue(prefs().getBoolean("effect", false));
		before = MainActivity.buttonSound.getPlayCount();
		press(a, MUSIC);
		// With effects back on, the same press plays exactly one click.
		assertEquals(before + 1, MainActivity.buttonSound.getPlayCount());
	}

	@Test
	public void moreOpensStoreSearchAfterPress() {
		MainActivity a = Play.launchMenu();
		press(a, MORE);
		// The store intent is started after a delay rather than at once, so it appears only once
		// the looper has run 0.3 s.
		assertNull(shadowOf(a).getNextStartedActivity());
		Play.idle(0.3);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("market://search?q=pub:"));
	}

	@Test
	public void levelListShowsLevelsAndRefreshesOnReturn() {
		// Keys are numbered from 1 and list positions from 0, so position i shows topScore(i+1);
		// three levels are unlocked.
		prefs().edit().putInt("toplevel", 3).putInt("topScore2", 1).putInt("topScore3", 39999)
				.putInt("topScore4", 40000).putInt("topScore5", 60000).commit();
		// Built through a controller so the test can later pause and resume this same activity.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = openList(c.get());
		assertEquals(View.GONE, Play.surface(c.get()).getVisibility());
		assertTrue(list.isShown());
		ListAdapter rows = list.getAdapter();
		// The list always has 100 rows; only positions below toplevel are enabled, here 0 to 2.
		assertEquals(100, rows.getCount());
		assertTrue(rows.isEnabled(2));
		assertFalse(rows.isEnabled(3));
		assertFalse(rows.isEnabled(99));
		// A missing score gives star0, 1 and 39999 give star1, 40000 gives star2 and 60000 gives
		// star3.
		int[] stars = { R.drawable.star0, R.drawable.star1, R.drawable.star1, R.drawable.star2, R.drawable.star3 };
		for (int i = 0; i < 5; i++) {
			assertEquals(stars[i], star(list, i));
		}
		// Level numbers are zero-padded to three digits.
		assertEquals("001", text(list, 0, R.id.level));
		assertEquals("042", text(list, 41, R.id.level));
		assertEquals("100", text(list, 99, R.id.level));
		assertEquals("40000", text(list, 3, R.id.bestScore));

		// Changed behind the activity; the pause and resume must reload them into the same
		// adapter, since rows still holds the one read before.
		prefs().edit().putInt("toplevel", 4).putInt("currScore1", 12345).putInt("topScore1", 70000).commit();
		c.pause().resume();
		assertTrue(rows.isEnabled(3));
		assertEquals(R.drawable.star3, star(list, 0));
		assertEquals("12345", text(list, 0, R.id.currScore));
		assertEquals("70000", text(list, 0, R.id.bestScore));
	}

	@Test
	public void listBackButtonAndBackKeyReturnToMenu() {
		MainActivity a = Play.launchMenu();
		openList(a);
		a.findViewById(R.id.backButton).performClick();
		Play.idle(0.1);
		assertEquals(View.VISIBLE, Play.surface(a).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.optionview).getVisibility());
		openList(a);
		// Back on the list returns to the menu without the exit dialog and without finishing.
		backKey(a);
		assertEquals(View.VISIBLE, Play.surface(a).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.optionview).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(a.isFinishing());
	}

	@Test
	public void unlockedRowStartsItsLevelLockedRowNothing() {
		prefs().edit().putInt("toplevel", 2).commit();
		MainActivity a = Play.launchMenu();
		ListView list = openList(a);
		// With toplevel 2 only positions 0 and 1 are unlocked, so a tap on position 2 starts
		// nothing.
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(AngkorQuestActivity.class.getName(), intent.getComponent().getClassName());
		// Position 1 opens the game screen with level 2, one above the position.
		assertEquals(2, intent.getIntExtra("level", 0));
	}

	@Test
	public void backKeyOnMenuAsksBeforeLeaving() {
		MainActivity a = Play.launchMenu();
		backKey(a);
		Dialog stay = ShadowDialog.getLatestDialog();
		assertTrue(stay instanceof ExitDialog && stay.isShowing());
		stay.findViewById(R.id.exitNo).performClick();
		assertFalse(stay.isShowing());
		assertFalse(a.isFinishing());
		backKey(a);
		Dialog leave = ShadowDialog.getLatestDialog();
		// Each back press on the menu builds a new dialog rather than reshowing the dismissed one.
		assertNotSame(stay, leave);
		leave.findViewById(R.id.exitYes).performClick();
		assertTrue(a.isFinishing());
	}

	private static IEntity button(MainActivity a, int index) {
		return a.getEngine().getScene().getChildByIndex(1).getChildByIndex(index);
	}

	private static void press(MainActivity a, int index) {
		IEntity b = button(a, index);
		// Aims at the centre of the scaled button; Play.tap turns these camera coordinates into
		// view pixels.
		Play.tap(a, b.getX() + b.getWidthScaled() / 2, b.getY() + b.getHeightScaled() / 2);
	}

	private static ListView openList(MainActivity a) {
		press(a, START);
		// The list appears only after a delayed switch from the menu, so 0.3 s of looper time runs
		// first.
		Play.idle(0.3);
		return a.findViewById(R.id.list);
	}

	private static void backKey(MainActivity a) {
		// Both key actions are sent, as a real press does, and the idle lets work posted for the
		// key run.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Play.idle(0.1);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so it reflects the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static int star(ListView list, int position) {
		ImageView star = row(list, position).findViewById(R.id.star);
		// Robolectric's shadow records the resource the drawable came from, which identifies the
		// star image.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	private static SharedPreferences prefs() {
		// The same private "data" file that Play.openLevel writes the unlocked level to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}
}
