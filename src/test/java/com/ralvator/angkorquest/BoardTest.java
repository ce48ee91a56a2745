/*
 * Drives the game screen through Robolectric to check level loading, the clock, swaps, clears,
 * bombs, the ray, hints and the dealing of a new board. Each test lays down a chosen 9x7 grid,
 * taps cells and steps the engine until Game.gameState reaches the state it waits for, then reads
 * Game's private fields by reflection through f. The static helpers apply the board's rules to
 * plain arrays: line finds any run of three, swapMakesLine tries a swap on a copy, and moves
 * counts the swaps that make a line.
 */
package com.ralvator.angkorquest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.MotionEvent;

import com.ralvator.angkorquest.util.BlockSprite;
import com.ralvator.angkorquest.util.BombSprite;
import com.ralvator.angkorquest.util.JewelSprite;
import com.ralvator.angkorquest.util.ProgressBar;
import com.ralvator.angkorquest.util.TipSprite;
import com.ralvator.util.TextSprite;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game screen's board (SCOPE jobs 8-11). Boards are dealt during the level intro onto level 1,
 * whose centre blocks (rows 3-5, columns 2-4) have strength 2, so no clear happens before a test
 * plays. New jewels then come in the order 1, 2, .., 6, 1, .. so that every outcome is fixed.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	/** Its one move: (4,4) with (4,5) lines up (4,2)..(4,4) in colour 5. */
	private static final int[][] ONE_MOVE = board(4, 3, 5);

	/**
	 * Both are replaced by open and by Play.startLevel, and f and set always act on the latest g.
	 */
	private AngkorQuestActivity a;
	private Game g;

	@Before
	public void fresh() {
		Play.freshProcess();
	}

	@Test
	public void levelLoadsBlocksTopBarAndRunningClock() throws Exception {
		// Stored before the level opens, so the top bar has to read it back from preferences.
		prefs().edit().putInt("topScore1", 4321).commit();
		open(1);
		int[] data = levelData(1);
		BlockSprite[][] blocks = f("blockSprites");
		int[][] grids = f("grids");
		// 63 cells are 9 rows by 7 columns in row-major order, matching the level data; for
		// example k = 10 is row 1, column 3.
		for (int k = 0; k < 63; k++) {
			BlockSprite block = blocks[k / 7][k % 7];
			assertEquals(data[k], this.<int[][]>f("blocks")[k / 7][k % 7]);
			assertEquals(data[k], block.getType());
			assertTrue(block.isVisible());
			assertTrue(grids[k / 7][k % 7] >= 1 && grids[k / 7][k % 7] <= 6);
		}
		assertEquals(1, this.<TextSprite>f("levelString").getNumber());
		assertEquals(4321, this.<TextSprite>f("bestScoreString").getNumber());
		float t0 = f("time");
		assertEquals(100, t0, 0);

		// Once play starts the clock runs. After 2 s it must have dropped by about 2, and the bar
		// must equal its full width times time / 100; for example, a full width of 400 at 95 s
		// gives 380.
		until(2);
		ProgressBar bar = f("timeBar");
		t0 = f("time");
		float w0 = bar.getWidth();
		Play.idle(2);
		float t1 = f("time");
		float full = Play.field(bar, "width");
		assertEquals(t0 - 2, t1, 0.05);
		assertTrue(bar.getWidth() < w0);
		assertEquals(full * t1 / 100, bar.getWidth(), 0.01);

		// In level 20, holes are -1 in the data. Each hole must have a hidden block, a grid value
		// of -1 and no jewel.
		a = Play.startLevel(20);
		g = Play.game(a);
		data = levelData(20);
		JewelSprite[][] jewels = f("jewelSprites");
		blocks = f("blockSprites");
		grids = f("grids");
		for (int k = 0; k < 63; k++) {
			int i = k / 7, j = k % 7;
			boolean hole = data[k] == -1;
			assertEquals(data[k], this.<int[][]>f("blocks")[i][j]);
			assertEquals(!hole, blocks[i][j].isVisible());
			assertEquals(hole, grids[i][j] == -1);
			assertEquals(hole, jewels[i][j] == null);
			assertTrue(hole || grids[i][j] > 0);
		}
	}

	@Test
	public void timeLimitGrowsWithLevel() {
		// Pairs on either side of 50 and of 80 show that the limit steps up only after those
		// levels; both totalTime and the starting time equal it.
		int[] levels = { 50, 51, 80, 81 };
		float[] seconds = { 100, 136, 136, 180 };
		for (int k = 0; k < levels.length; k++) {
			open(levels[k]);
			float total = f("totalTime"), time = f("time");
			assertEquals(seconds[k], total, 0);
			assertEquals(seconds[k], time, 0);
		}
	}

	@Test
	public void tapSwapClearsLineLowersBlocksAndRefills() {
		assertEquals(0, moves(board()));
		assertEquals(1, moves(ONE_MOVE));
		play(ONE_MOVE);
		int[][] grids = f("grids");
		BlockSprite[][] blocks = f("blockSprites");
		// Row 3's colours before the clear; after the refill they must have fallen into row 4.
		int[] above = { grids[3][2], grids[3][3], grids[3][4] };
		for (int j = 2; j <= 4; j++)
			assertEquals(2, blocks[4][j].getType());
		// Row 4 of ONE_MOVE reads 1 3 5 5 3 5 1. Swapping columns 4 and 5 gives 1 3 5 5 5 3 1, and
		// three cleared cells at 10 each make 30. Each cell becomes 0 and its block drops from 2
		// to 1.
		swap(4, 4, 4, 5);
		until(3);
		assertEquals(30, score());
		assertEquals(3, count(0));
		for (int j = 2; j <= 4; j++) {
			assertEquals(0, grids[4][j]);
			assertEquals(1, blocks[4][j].getType());
		}
		// The shown score counts up behind the real one.
		assertTrue(shown() < 30);

		until(2);
		Play.idle(1);
		assertEquals(30, score());
		assertEquals(30, shown());
		JewelSprite[][] jewels = f("jewelSprites");
		Point[][] points = f("points");
		for (int j = 2; j <= 4; j++)
			assertEquals(above[j - 2], grids[4][j]);
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 7; j++) {
				assertTrue(grids[i][j] > 0);
				assertEquals(points[i][j].y, jewels[i][j].getY(), 0);
			}
		// The 5s' bombs are free again; a line of 3s shows bombs of its own colour.
		Play.arrange(a, board(4, 3, 3));
		swap(4, 1, 4, 2);
		until(3);
		int shownBombs = 0;
		IEntity layer = g.gameScene.getChildByIndex(3);
		for (int k = 0; k < layer.getChildCount(); k++)
			if (layer.getChildByIndex(k) instanceof BombSprite) {
				assertEquals(2, ((BombSprite) layer.getChildByIndex(k)).getType());
				shownBombs++;
			}
		assertEquals(3, shownBombs);
	}

	@Test
	public void dragTowardNeighbourSwaps() {
		play(ONE_MOVE);
		// The drag moves 20 px right and 4 px down; the test expects this to swap with (4,5), as
		// tapping would.
		float x = Play.cellX(4), y = Play.cellY(4);
		Play.touch(a, MotionEvent.ACTION_DOWN, x, y);
		Play.touch(a, MotionEvent.ACTION_MOVE, x + 20, y + 4);
		Play.touch(a, MotionEvent.ACTION_UP, x + 20, y + 4);
		until(3);
		int[][] grids = f("grids");
		assertEquals(30, score());
		assertEquals(0, grids[4][2] + grids[4][3] + grids[4][4]);
		until(2);
	}

	@Test
	public void swapWithoutLineSwapsBack() {
		play(ONE_MOVE);
		// Row 0 reads 1 3 5 ..., so this swap makes no line; the game enters state 4 and then
		// returns to 2 with the grid and jewel positions unchanged.
		swap(0, 0, 0, 1);
		assertEquals(4, g.gameState);
		until(2);
		assertArrayEquals(ONE_MOVE, this.<int[][]>f("grids"));
		JewelSprite[][] jewels = f("jewelSprites");
		Point[][] points = f("points");
		assertEquals(points[0][0].x, jewels[0][0].getX(), 0);
		assertEquals(points[0][1].x, jewels[0][1].getX(), 0);
		assertEquals(0, score());
	}

	@Test
	public void lineFormedByFallScoresToo() {
		// Row 3 holds 3 3 over columns 2-3; once row 4's line clears they fall beside (4,1) = 3.
		play(board(4, 3, 5, 3, 2, 3, 3, 3, 3));
		swap(4, 4, 4, 5);
		until(3);
		assertEquals(30, score());
		until(2);
		// The line made by the fall scores 30, the same as the first.
		assertEquals(60, score());
	}

	@Test
	public void lineOfFourLeavesRowOrColumnBomb() {
		// Row 4 reads 5 5 3 5 with a 5 under the 3.
		play(board(4, 3, 5, 5, 4, 5));
		// The swap puts the 5 in row 4, making 1 3 5 5 5 5 1. The four 5s leave grid value 7 at
		// the swapped cell, and the score is still 30.
		swap(4, 4, 5, 4);
		until(3);
		int[][] grids = f("grids");
		assertEquals(7, grids[4][4]);
		assertEquals(30, score());
		until(2);
		// Column 3 reads 5 5 1 5 with a 5 right of the 1.
		Play.arrange(a, board(2, 3, 5, 3, 3, 5, 5, 3, 5, 4, 4, 5));
		swap(4, 3, 4, 4);
		until(3);
		// Grid value 8 marks a column bomb, and this line of four adds another 30.
		assertEquals(8, grids[4][3]);
		assertEquals(60, score());
	}

	@Test
	public void tappedBombClearsItsRowOrColumn() {
		play(board(4, 3, 7));
		int[][] grids = f("grids");
		tap(4, 3);
		// A single tap on a bomb starts the clear at once, with no second tap.
		assertEquals(-1, g.gameState);
		Play.idle(0.1);
		assertEquals(7, count(0));
		for (int j = 0; j < 7; j++)
			assertEquals(0, grids[4][j]);
		// Row 4's 7 cells at 15 each make 105; the column clear then adds 9 × 15, giving 240 = 16
		// × 15.
		assertEquals(7 * 15, score());
		until(2);
		assertEquals(0, count(7));

		Play.arrange(a, board(4, 3, 8));
		tap(4, 3);
		Play.idle(0.1);
		assertEquals(9, count(0));
		for (int i = 0; i < 9; i++)
			assertEquals(0, grids[i][3]);
		assertEquals(16 * 15, score());
		until(2);
		assertEquals(0, count(8));
	}

	@Test
	public void crossOfTwoLinesMakesRayJewel() {
		// (4,1) (4,2) and (5,3) (6,3) are 5; the 5 at (3,3) comes down into the corner.
		play(board(4, 1, 5, 4, 2, 5, 5, 3, 5, 6, 3, 5, 3, 3, 5));
		swap(4, 3, 3, 3);
		until(3);
		// Five 5s cross at (4,3). That cell becomes 9 and the other four clear at 10 each, giving
		// 40.
		assertEquals(9, this.<int[][]>f("grids")[4][3]);
		assertEquals(4, count(0));
		assertEquals(40, score());
	}

	@Test
	public void raySwapClearsPartnerColourAndShakesCamera() {
		// The partner at (4,4) has colour 3, since row 4's base is 1 3 5 1 3 5 1.
		play(board(4, 3, 9));
		float cx = a.mCamera.getCenterX(), cy = a.mCamera.getCenterY();
		swap(4, 3, 4, 4);
		until(7);
		assertEquals(1000, score());
		assertEquals(1000, shown());
		// The 3s still on the board while state 7 lasts; these and the ray itself each score 35 on
		// top of 1000.
		int colour = count(3);
		boolean shook = false;
		for (int k = 0; k < 1000 && g.gameState == 7; k++) {
			Play.idle(0.016);
			shook |= a.mCamera.getCenterX() != cx || a.mCamera.getCenterY() != cy;
		}
		assertEquals(3, g.gameState);
		assertTrue(shook);
		assertEquals(0, count(3) + count(9));
		assertEquals(colour + 1, count(0));
		assertEquals(1000 + 35 * (colour + 1), score());
		until(2);
		Play.idle(1);
		assertEquals(cx, a.mCamera.getCenterX(), 0);
		assertEquals(cy, a.mCamera.getCenterY(), 0);
	}

	@Test
	public void hintArrowMarksPossibleSwapAfterIdle() {
		play(ONE_MOVE);
		TipSprite h = f("tipHSprite"), v = f("tipVSprite");
		Play.idle(3);
		assertFalse(h.isVisible() || v.isVisible());
		Play.idle(1.5);
		assertTrue(h.isVisible() != v.isVisible());
		TipSprite tip = h.isVisible() ? h : v;
		// 64-pixel cells offset by OFFSET_X/Y map the arrow's centre back to a cell. A horizontal
		// tip pairs that cell with its right neighbour, a vertical tip with the cell below.
		int r = (int) (tip.getY() + tip.getHeight() / 2 - Game.OFFSET_Y) / 64;
		int c = (int) (tip.getX() + tip.getWidth() / 2 - Game.OFFSET_X) / 64;
		assertTrue(swapMakesLine(f("grids"), r, c, tip == h ? r : r + 1, tip == h ? c + 1 : c));
	}

	@Test
	public void boardWithoutMoveIsDealtAnew() {
		int[][] dead = new int[9][7];
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 7; j++)
				dead[i][j] = (i % 2) * 2 + (j % 2) + 1;
		assertFalse(line(dead));
		assertEquals(0, moves(dead));
		play(ONE_MOVE);
		set("rand", new Random(1)); // the fixed colours would deal a dead board again
		Play.arrange(a, dead);
		// Sets the state directly, then checks that the game passes through 10 and -1 and settles
		// in 2 with a new board.
		g.gameState = 8;
		until(10);
		until(-1);
		until(2);
		int[][] grids = f("grids");
		assertFalse(Arrays.deepEquals(dead, grids));
		assertFalse(line(grids));
		assertTrue(moves(grids) > 0);
	}

	/** Colour 2*(j%3) + i%2 + 1: no line, and no swap makes one; then the given (row, column, colour) cells. */
	private static int[][] board(int... cells) {
		int[][] b = new int[9][7];
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 7; j++)
				b[i][j] = 2 * (j % 3) + i % 2 + 1;
		for (int k = 0; k < cells.length; k += 3)
			b[cells[k]][cells[k + 1]] = cells[k + 2];
		return b;
	}

	/**
	 * Only colours 1-6 start a run, so 0, -1 and the specials 7-9 never count. The j < 5 and i < 7
	 * bounds keep j + 2 and i + 2 in range.
	 */
	private static boolean line(int[][] b) {
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 7; j++) {
				int v = b[i][j];
				if (v >= 1 && v <= 6 && (j < 5 && b[i][j + 1] == v && b[i][j + 2] == v
						|| i < 7 && b[i + 1][j] == v && b[i + 2][j] == v))
					return true;
			}
		return false;
	}

	private static boolean swapMakesLine(int[][] b, int r, int c, int r2, int c2) {
		// Each row is cloned, so the caller's board is left unchanged.
		int[][] s = new int[9][];
		for (int i = 0; i < 9; i++)
			s[i] = b[i].clone();
		s[r][c] = b[r2][c2];
		s[r2][c2] = b[r][c];
		return line(s);
	}

	/**
	 * Each right and down pair is tried once. A pair counts if the board has any line after the
	 * swap, even one that was there before.
	 */
	private static int moves(int[][] b) {
		int n = 0;
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 7; j++) {
				if (j < 6 && swapMakesLine(b, i, j, i, j + 1))
					n++;
				if (i < 8 && swapMakesLine(b, i, j, i + 1, j))
					n++;
			}
		return n;
	}

	/** Deals the board during level 1's intro, fixes the new jewels' colours, waits for state 2. */
	private void play(int[][] board) {
		// A board that already has a line would clear before the test plays.
		assertFalse(line(board));
		open(1);
		Play.arrange(a, board);
		set("rand", new Random() {
			private int next;

			@Override
			public int nextInt(int bound) {
				return next++ % bound;
			}
		});
		until(2);
		assertEquals(0, score());
	}

	/** Opens the level from the menu's list as Play.startLevel does, but stops 1 s into the intro. */
	private void open(int level) {
		a = Play.openLevel(level);
		g = Play.game(a);
	}

	private int[] levelData(int level) throws Exception {
		// The "\A" delimiter makes the Scanner return the whole asset as one token.
		String xml = new Scanner(a.getAssets().open("level/level.odx")).useDelimiter("\\A").next();
		// The closing quote after the level number keeps level="1" from matching level="10".
		Matcher m = Pattern.compile("level=\"" + level + "\"\\s+data=\"([^\"]*)\"").matcher(xml);
		assertTrue(m.find());
		String[] cells = m.group(1).split(",");
		int[] data = new int[63];
		for (int k = 0; k < 63; k++)
			data[k] = Integer.parseInt(cells[k].trim());
		return data;
	}

	private void until(int state) {
		// At most 1000 frames of 0.016 s, about 16 s of game time. The assert then fails the test
		// if the state was never reached.
		for (int k = 0; k < 1000 && g.gameState != state; k++)
			Play.idle(0.016);
		assertEquals(state, g.gameState);
	}

	private void tap(int row, int column) {
		Play.tap(a, Play.cellX(column), Play.cellY(row));
	}

	private void swap(int row, int column, int row2, int column2) {
		tap(row, column);
		tap(row2, column2);
	}

	private int count(int value) {
		int n = 0;
		for (int[] row : this.<int[][]>f("grids"))
			for (int v : row)
				n += v == value ? 1 : 0;
		return n;
	}

	private int score() {
		int score = f("score");
		return score;
	}

	private int shown() {
		return this.<TextSprite>f("scoreString").getNumber();
	}

	/**
	 * Generic, so the caller chooses the type; primitives unbox, as in float t0 = f("time").
	 */
	private <T> T f(String name) {
		return Play.field(g, name);
	}

	private void set(String name, Object value) {
		try {
			Field field = Game.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(g, value);
		} catch (ReflectiveOperationException e) {
			// Reflection errors are rethrown as AssertionError, so they fail the test.
			throw new AssertionError(e);
		}
	}

	private static SharedPreferences prefs() {
		// The "data" preferences file; the first test's best score is read from its topScore1 key.
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}
}
