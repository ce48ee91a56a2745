package com.ralvator.angkorquest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.widget.ListView;

import com.ralvator.angkorquest.util.JewelSprite;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.andengine.engine.camera.Camera;
import org.andengine.ui.activity.BaseGameActivity;

/** How the tests play: time through the main looper's clock, taps as MotionEvents on the engine's view. */
final class Play {

	private Play() {
	}

	/** Clears what a process keeps between launches: the camera size and the board offset. */
	static void freshProcess() {
		MainActivity.CAMERA_WIDTH = 480;
		MainActivity.CAMERA_HEIGHT = 720;
		Game.OFFSET_Y = 100;
	}

	static MainActivity launchMenu() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0.5);
		return menu;
	}

	/**
	 * Plays as a user: the menu, Start, then the level's row; the intent that the row starts opens
	 * the game screen, which is left 1 s into its intro. Levels above 1 are unlocked first, as
	 * winning the one before would.
	 */
	static AngkorQuestActivity openLevel(int level) {
		if (level > 1) {
			RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
					.edit().putInt("toplevel", level).commit();
		}
		MainActivity menu = launchMenu();
		tap(menu, 240, 350);
		idle(0.5);
		ListView list = menu.findViewById(R.id.list);
		list.performItemClick(null, level - 1, level - 1);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		AngkorQuestActivity game = Robolectric.buildActivity(AngkorQuestActivity.class, intent).setup().get();
		idle(1);
		return game;
	}

	/**
	 * Opens the level, deals {@link #quietBoard()} during the intro and waits until play starts. A
	 * random deal may clear lines by chance, at times every strong block; this one keeps the level
	 * as loaded.
	 */
	static AngkorQuestActivity startLevel(int level) {
		AngkorQuestActivity game = openLevel(level);
		arrange(game, quietBoard());
		idle(5);
		return game;
	}

	/** No line anywhere and one move: (7,2) down with (8,2) lines up row 8, columns 0 to 2. */
	static int[][] quietBoard() {
		int[][] colours = new int[9][7];
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				colours[i][j] = (i + 2 * j) % 6 + 1;
			}
		}
		colours[8][1] = 3;
		colours[7][2] = 3;
		return colours;
	}

	static Game game(AngkorQuestActivity activity) {
		return field(activity, "game");
	}

	/** Camera coordinates of a board cell's centre. */
	static float cellX(int column) {
		return Game.OFFSET_X + column * 64 + 32;
	}

	static float cellY(int row) {
		return Game.OFFSET_Y + row * 64 + 32;
	}

	/**
	 * Deals the given colours (1..6, 7..9 for the specials; holes stay holes) onto the board the way
	 * the game deals a level: a pool jewel of type colour - 1 in each cell.
	 */
	static void arrange(AngkorQuestActivity activity, int[][] colours) {
		Game game = game(activity);
		int[][] grids = field(game, "grids");
		JewelSprite[][] jewels = field(game, "jewelSprites");
		Point[][] points = field(game, "points");
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 7; j++) {
				if (grids[i][j] == -1) {
					continue;
				}
				jewels[i][j].detachSelf();
				jewels[i][j].setInUse(false);
				JewelSprite jewel = activity.getJewelSprite(colours[i][j] - 1);
				jewel.setInUse(true);
				jewel.setPosition(points[i][j].x, points[i][j].y);
				jewel.setRowColumn(i, j);
				game.gameScene.getChildByIndex(2).attachChild(jewel);
				jewels[i][j] = jewel;
				grids[i][j] = colours[i][j];
			}
		}
	}

	static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A tap at camera coordinates: ACTION_DOWN then ACTION_UP. */
	static void tap(BaseGameActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	static void touch(BaseGameActivity activity, int action, float x, float y) {
		View view = surface(activity);
		Camera camera = activity.getEngine().getCamera();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * view.getWidth() / camera.getWidth(), y * view.getHeight() / camera.getHeight(), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static View surface(BaseGameActivity activity) {
		int id = activity instanceof MainActivity ? R.id.main_surface : R.id.andengine_surface;
		return activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
