/*
 * Runs one level of a match-three board on an AndEngine scene as a per-frame state machine driven
 * by update(). Two parallel arrays describe the board: grids holds each cell's value and
 * jewelSprites the sprite drawn there, and every step that moves or clears jewels keeps them, and
 * each sprite's own row and column, in step. A turn flows from a tap or drag through the swap
 * states, then match checking, clearing, refilling and falling, and back to a search for a
 * remaining move, which waits for input, reshuffles the board, or ends the level when the blocks
 * are cleared or time runs out. Long or crossing runs create special jewels that clear a row, a
 * column or every jewel of one colour. Scores, stars and the highest unlocked level are kept in
 * the shared preferences named data.
 */
package com.ralvator.angkorquest;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;

import com.ralvator.angkorquest.util.BlockSprite;
import com.ralvator.angkorquest.util.BombSprite;
import com.ralvator.angkorquest.util.ButtonSprite;
import com.ralvator.angkorquest.util.Constant;
import com.ralvator.angkorquest.util.JewelSprite;
import com.ralvator.angkorquest.util.ProgressBar;
import com.ralvator.angkorquest.util.TipSprite;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseLinear;

/**
 * Implements Constant so the layer indices, board size, states and jewel types can be used
 * unqualified.
 */
public class Game implements Constant {
	/**
	 * Screen position of the board's top-left corner; both are static and are overwritten by
	 * initBottom, which must run before init() lays out the cells.
	 */
	public static int OFFSET_X = 0;
	public static int OFFSET_Y = 100;
	private final AngkorQuestActivity gameActivity;
	public Scene gameScene;
	public boolean gamePaused;
	/**
	 * Set by the first update() call, which loads the level instead of running game logic.
	 */
	private boolean loadComplete = false;
	/**
	 * Top-left position for the jewel in each cell, 2 px inside its block sprite; every placement
	 * and fall targets these points.
	 */
	private Point[][] points;
	private BlockSprite[][] blockSprites;
	private JewelSprite[][] jewelSprites;
	/**
	 * Level layout copied from getLevel, where -1 marks a position that is not part of the board.
	 */
	private int[][] blocks;
	/**
	 * Logical value per cell: -1 for no cell, 0 for a cleared cell awaiting refill, otherwise the
	 * jewel type plus one, so normal jewels are 1 to 6; match and move checks treat anything above
	 * 6 as special.
	 */
	private int[][] grids;
	private int score;
	/**
	 * Direction of the pending swap as seen from firstJewel; the swap-back reuses it unchanged.
	 */
	private int moveDir = 0;
	/**
	 * Seconds since the last ray target was destroyed; logicRay fires one target each time this
	 * reaches rayInterval.
	 */
	private float rayTime = 0;
	private float rayInterval = 0.2f;
	/**
	 * Current step of the state machine run by update(); -1 means no step runs, used while timers
	 * or animations own the board and their callbacks choose the next state.
	 */
	public int gameState = -1;
	/**
	 * Selected jewel and its swap partner; once a swap completes the two are exchanged so each
	 * still names the sprite in its original cell.
	 */
	private JewelSprite firstJewel;
	private JewelSprite secondJewel;
	private TextSprite bestScoreString;
	private TextSprite scoreString;
	private TextSprite levelString;
	private ProgressBar timeBar;
	/**
	 * Remaining and starting level time in seconds; time only counts down in the states listed in
	 * update().
	 */
	private float time;
	private float totalTime;
	private boolean gameOver = false;
	private boolean win = false;
	/**
	 * Seconds spent waiting in STATE_TOUCH, reset in any other state; tipDir records the direction
	 * of the last move found by testRowColumn.
	 */
	private float tipTime;
	private int tipDir = TIP_NONE;
	/**
	 * Touch-down position, read by touchMoveXY as the drag origin.
	 */
	public int downX, downY;

	private TipSprite tipHSprite;
	private TipSprite tipVSprite;
	private Random rand;
	private MoveModifier blockAnimateIn;
	private MoveModifier jewelAnimateIn;
	private ArrayList<JewelSprite> horiList;// Horizontal match list
	private ArrayList<JewelSprite> vertList;// Vertical match list
	/**
	 * Jewels cleared in the current step; logicFall refills exactly these cells and then empties
	 * the list.
	 */
	private ArrayList<JewelSprite> allCanList;// Jewels to be removed
	/**
	 * Replacement sprites made by addNewSprite, index-aligned with allCanList.
	 */
	private ArrayList<JewelSprite> newList;
	/**
	 * Cells matched during logicCheck keyed by getKey, so a jewel in both a row and a column run
	 * is cleared once.
	 */
	private HashMap<String, JewelSprite> jewelHash;
	/**
	 * Queue of jewels the ray destroys one at a time in logicRay.
	 */
	private ArrayList<JewelSprite> rayList;
	/**
	 * Sprites replaced in place by a special jewel; they are only marked not in use at the next
	 * logicFall.
	 */
	private ArrayList<JewelSprite> allRemainedJewels;

	/**
	 * Creates one empty Entity per layer so later code can address layers by index, then builds
	 * the background, top bar, time bar and hint arrows. The board itself is not allocated here;
	 * init() must be called before the first update().
	 */
	public Game(Scene s, final AngkorQuestActivity cntx) {
		gameScene = s;
		gameActivity = cntx;
		for (int i = 0; i < LAYER_COUNT; i++)
			gameScene.attachChild(new Entity());
		gameScene.setBackgroundEnabled(false);

		// The background overhangs the camera by 3 px on each side so its edges stay off screen.
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(
				new Sprite(-3, -3, AngkorQuestActivity.CAMERA_WIDTH + 6,
						AngkorQuestActivity.CAMERA_HEIGHT + 6,
						gameActivity.bgRegion, gameActivity
								.getVertexBufferObjectManager()));
		initTop();
		initBottom();

		IEntity blockEntity = gameScene.getChildByIndex(LAYER_BLOCK);
		// Template that slides the block layer in from two screen widths to the left back to its
		// current x over 1 s; each use takes a deepCopy because a modifier keeps its own progress.
		blockAnimateIn = new MoveModifier(1.0f,
				-2 * AngkorQuestActivity.CAMERA_WIDTH,
				blockEntity.getX(), blockEntity.getY(), blockEntity.getY(),
				EaseLinear.getInstance());

		// Jewels start four screen widths to the right and take 1.8 s, so they arrive after the
		// blocks.
		IEntity jewelEntity = gameScene.getChildByIndex(LAYER_JEWEL);
		jewelAnimateIn = new MoveModifier(1.8f,
				AngkorQuestActivity.CAMERA_WIDTH * 4,
				jewelEntity.getX(), jewelEntity.getY(), jewelEntity.getY(),
				EaseLinear.getInstance());

		// Hint arrows for a horizontal and a vertical move, kept animating but hidden until
		// showTip picks one.
		tipHSprite = new TipSprite(0, 0, gameActivity.tipHRegion,
				gameActivity.getVertexBufferObjectManager());
		tipVSprite = new TipSprite(0, 0, gameActivity.tipVRegion,
				gameActivity.getVertexBufferObjectManager());
		tipHSprite.setVisible(false);
		tipVSprite.setVisible(false);
		tipHSprite.animate(50);
		tipVSprite.animate(50);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(tipHSprite);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(tipVSprite);

		// The scratch lists are created once and cleared on reuse rather than reallocated each
		// frame.
		rand = new Random();
		horiList = new ArrayList<JewelSprite>();
		vertList = new ArrayList<JewelSprite>();
		allCanList = new ArrayList<JewelSprite>();
		newList = new ArrayList<JewelSprite>();
		jewelHash = new HashMap<String, JewelSprite>();
		rayList = new ArrayList<JewelSprite>();
		allRemainedJewels = new ArrayList<JewelSprite>();
	}

	/**
	 * Builds the top bar: score, level and best-score counters and a pause button that plays a
	 * short press animation before opening the pause scene.
	 */
	private void initTop() {
		Sprite top = new Sprite(0, 0, gameActivity.topRegion,
				gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_TOP).attachChild(top);

		scoreString = new TextSprite(6, 108f, 25f, true,
				gameActivity.fontRegions[0], gameScene, gameActivity);
		scoreString.attach(LAYER_TOP);
		scoreString.setPosition(20, 32);

		levelString = new TextSprite(3, 54f, 25f, true,
				gameActivity.fontRegions[0], gameScene, gameActivity);
		levelString.attach(LAYER_TOP);
		levelString.setPosition(180, 32);

		bestScoreString = new TextSprite(6, 108f, 25f, true,
				gameActivity.fontRegions[0], gameScene, gameActivity);
		bestScoreString.attach(LAYER_TOP);
		bestScoreString.setPosition(280, 32);

		ButtonSprite pauseButton = new ButtonSprite(0, 0,
				gameActivity.pauseRegion, gameActivity
						.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				// Taps are ignored while a child scene, such as the pause or game-over scene, is
				// already shown.
				if (!gameScene.hasChildScene()) {
					if (gameActivity.effectState) {
						MainActivity.buttonSound.play();
					}
					// Pausing takes effect at once, so update() stops the logic while the button
					// animation still plays.
					gamePaused = true;
					if (MainActivity.musicState && MainActivity.backMusic != null) {
						MainActivity.backMusic.pause();
					}
					// Plays frames 0, 1, 0 at 50 ms each without looping; the pause scene is
					// attached only when the animation finishes.
					animate(new long[] { 50, 50, 50 }, new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {
								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									gameScene
											.setChildScene(gameActivity.pauseScene);
								}
							});
					gameActivity.showIMAd();
				}
			}
		};
		// Right-aligned 10 px in from the top bar's right and top edges; registering it as a touch
		// area is what lets it receive taps.
		pauseButton.setPosition(top.getWidthScaled()
				- pauseButton.getWidthScaled() - 10, 10);
		top.attachChild(pauseButton);
		gameScene.registerTouchArea(pauseButton);
	}

	/**
	 * Places the time bar and sets the board origin for the current camera size, then schedules a
	 * one-off package check.
	 */
	private void initBottom() {
		Sprite timeBg = new Sprite(0, 0, gameActivity.timebgRegion,
				gameActivity.getVertexBufferObjectManager());

		// On an 854-pixel-tall camera the board moves down to y 126 and the time bar to y 740;
		// otherwise the board keeps y 100 and the bar sits at 686.
		if (AngkorQuestActivity.CAMERA_HEIGHT == 854) {
			OFFSET_Y = 126;
			timeBg.setPosition(31, 740);
		} else
			timeBg.setPosition(31, 686);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(timeBg);

		// Centres a 448-pixel-wide board: a 480-pixel camera gives OFFSET_X = 16.
		OFFSET_X = (AngkorQuestActivity.CAMERA_WIDTH - 448) / 2;

		timeBar = new ProgressBar(0, 0, gameActivity.timeRegion,
				gameActivity.getVertexBufferObjectManager());
		// The fill sits 5 px right of and 6 px below the frame's corner.
		timeBar.setPosition(timeBg.getX() + 5, timeBg.getY() + 6);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(timeBar);

		final int screenHeight = AngkorQuestActivity.CAMERA_HEIGHT;
		// After a random 15 to 25 s the callback unregisters itself, so it runs once; it compares
		// the CRC recorded for the classes.dex entry of the installed package with a number parsed
		// from a string resource, and ends the process when they differ and the current level is 4
		// or higher.
		gameScene.registerUpdateHandler(new TimerHandler(MathUtils.random(15,
				25), new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				gameScene.unregisterUpdateHandler(pTimerHandler);
				String apkPath = gameActivity.getPackageCodePath();
				Long dexCrc = Long.parseLong(gameActivity
						.getString(R.string.str_str));
				ZipFile zipfile;
				try {
					zipfile = new ZipFile(apkPath);
					ZipEntry dexentry = zipfile.getEntry("classes.dex");
					Log.i("verification", "classes.dexcrc=" + dexentry.getCrc());
					if (dexentry.getCrc() != dexCrc && gameActivity.currLevel >= 4){
						System.exit(0);
					}
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * Allocates the board arrays and one block sprite per cell using OFFSET_X and OFFSET_Y as left
	 * by initBottom; the cells are filled from level data by the first update() or by gotoLevel.
	 */
	public void init() {
		blocks = new int[ROWS][COLUMNS];
		blockSprites = new BlockSprite[ROWS][COLUMNS];
		points = new Point[ROWS][COLUMNS];
		for (int i = 0; i < blocks.length; i++) {
			for (int j = 0; j < blocks[i].length; j++) {
				blocks[i][j] = 0;
				blockSprites[i][j] = new BlockSprite(0, 0, BLOCK_SIZE, BLOCK_SIZE,
						gameActivity.blockRegion.deepCopy(), gameActivity
								.getVertexBufferObjectManager());

				// Cell (i, j) lies at column j and row i: x = OFFSET_X + j*BLOCK_SIZE, y =
				// OFFSET_Y + i*BLOCK_SIZE.
				blockSprites[i][j].setPosition(OFFSET_X + j * BLOCK_SIZE, OFFSET_Y + i
						* BLOCK_SIZE);
				gameScene.getChildByIndex(LAYER_BLOCK).attachChild(blockSprites[i][j]);

				// The jewel anchor is 2 px inside the block's top-left corner, truncated to whole
				// pixels.
				points[i][j] = new Point();
				points[i][j].x = (int) (blockSprites[i][j].getX() + 2);
				points[i][j].y = (int) (blockSprites[i][j].getY() + 2);
			}
		}

		grids = new int[ROWS][COLUMNS];
		jewelSprites = new JewelSprite[ROWS][COLUMNS];
	}

	/**
	 * Shows at most one hint arrow, chosen by tipDir, at the position testRowColumn already set.
	 */
	private void showTip() {
		if (tipDir == TIP_NONE) {
			tipHSprite.setVisible(false);
			tipVSprite.setVisible(false);
		} else {
			if (tipDir == TIP_H) {
				tipHSprite.setVisible(true);
				tipVSprite.setVisible(false);
			} else {
				tipHSprite.setVisible(false);
				tipVSprite.setVisible(true);
			}
		}
	}

	/**
	 * Called once per frame. The first call loads the level and starts the slide-in animations
	 * instead of running logic; later calls run the step for gameState unless paused, then advance
	 * the timer, the score counter and the hint.
	 */
	public void update(final float secondsElapsed) {
		if (!loadComplete) {
			loadComplete = true;
			initLevel();
			gameScene.getChildByIndex(LAYER_BLOCK).registerEntityModifier(
					blockAnimateIn.deepCopy());
			gameScene.getChildByIndex(LAYER_JEWEL).registerEntityModifier(
					jewelAnimateIn.deepCopy());
			// Logic starts 2 s later, after the 1.8 s jewel slide has ended; clearing the layer
			// modifiers then drops the spent copies.
			gameScene.registerUpdateHandler(new TimerHandler(2.0f,
					new ITimerCallback() {
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							gameState = STATE_CHECK;
							gameScene.unregisterUpdateHandler(pTimerHandler);
							gameScene.getChildByIndex(LAYER_JEWEL).clearEntityModifiers();
							gameScene.getChildByIndex(LAYER_BLOCK).clearEntityModifiers();
						}
					}));
			gameActivity.hideLoadingImage();
		} else if (!gamePaused) {
			// States not listed here, such as STATE_TOUCH and -1, run no step; input handlers or
			// callbacks move them on.
			switch (gameState) {
			case STATE_CHECK:
				logicCheck();
				break;
			case STATE_FALL:
				logicFall(secondsElapsed);
				break;
			case STATE_SWAP:
				logicSwap();
				break;
			case STATE_CHECKSWAP:
				logicCheckSwap();
				break;
			case STATE_SWAPBACK:
				logicSwapBack();
				break;
			case STATE_RAY:
				logicRay(secondsElapsed);
				break;
			case STATE_TEST:
				logicTest();
				break;
			case STATE_OVER:
				logicOver();
				break;
			case STATE_NOSWAP:
				logicNoswap();
				break;
			}
			// Time drains only while the player is choosing or a swap or check is running; falls,
			// rays, reshuffles and bomb animations cost nothing. Running out forces STATE_OVER,
			// which logicOver treats as a loss because win is still false.
			if (gameState == STATE_TOUCH || gameState == STATE_CHECK || gameState == STATE_CHECKSWAP
					|| gameState == STATE_TEST || gameState == STATE_SWAP || gameState == STATE_SWAPBACK) {
				time -= secondsElapsed;
				if (time <= 0) {
					time = 0;
					gameState = STATE_OVER;
				}
				timeBar.setProgress(time);
			}
			// The shown score climbs by one per frame toward score, so a gain of 50 takes 50
			// frames to display.
			if (scoreString.getNumber() < score)
				scoreString.setNumber(scoreString.getNumber() + 1);
			// A hint appears after 3.8 s of waiting in STATE_TOUCH and tipTime restarts, so it is
			// shown again every 3.8 s; leaving STATE_TOUCH hides it.
			if (gameState == STATE_TOUCH) {
				tipTime += secondsElapsed;
				if (tipTime > 3.8f) {
					tipTime = 0;
					showTip();
				}
			} else {
				tipTime = 0;
				if (tipDir != TIP_NONE) {
					tipHSprite.setVisible(false);
					tipVSprite.setVisible(false);
				}
			}
		}
	}

	/**
	 * Copies the level layout into blocks, fills each real cell with a random normal jewel, resets
	 * time, score and best score, and hides the level-end stars and buttons. The random fill can
	 * contain ready-made runs; the first STATE_CHECK clears and scores them like any other match.
	 */
	private void initLevel() {
		int[][] data = gameActivity.getLevel(gameActivity.currLevel);
		for (int i = 0; i < blocks.length; i++) {
			for (int j = 0; j < blocks[i].length; j++) {
				blocks[i][j] = data[i][j];
				if (blocks[i][j] != -1) {
					blockSprites[i][j].setVisible(true);
					blockSprites[i][j].setType(blocks[i][j]);
					// nextInt(6) + 1 gives 1 to 6, and the sprite requested is that value minus
					// one, keeping grids equal to type plus one.
					grids[i][j] = rand.nextInt(6) + 1;
					jewelSprites[i][j] = gameActivity.getJewelSprite(grids[i][j] - 1);
					jewelSprites[i][j].setPosition(points[i][j].x, points[i][j].y);

					jewelSprites[i][j].setInUse(true);
					jewelSprites[i][j].setRowColumn(i, j);
					gameScene.getChildByIndex(LAYER_JEWEL).attachChild(jewelSprites[i][j]);
				} else {
					blockSprites[i][j].setVisible(false);
					grids[i][j] = -1;
					jewelSprites[i][j] = null;
				}
			}
		}
		tipHSprite.setVisible(false);
		tipVSprite.setVisible(false);

		// level
		levelString.setNumber(gameActivity.currLevel);
		// Time
		if (gameActivity.currLevel <= 50)
			totalTime = TOTAL_TIME;
		else if (gameActivity.currLevel <= 80)
			totalTime = 136;
		else
			totalTime = 180;
		// totalTime comes from the level: levels up to 50 use TOTAL_TIME, 51 to 80 get 136 s and
		// later levels 180 s.
		time = totalTime;
		timeBar.setTotalMax((int) totalTime);

		// Score
		score = 0;
		scoreString.setNumber(0);
		// Best score is stored per level under topScore followed by the level number, e.g.
		// topScore12, defaulting to 0.
		int bestScore = gameActivity.getSharedPreferences("data", Context.MODE_APPEND)
				.getInt("topScore" + gameActivity.currLevel, 0);
		bestScoreString.setNumber(bestScore);
		gamePaused = false;

		// Star
		gameActivity.star1Sprite.setVisible(false);
		gameActivity.star2Sprite.setVisible(false);
		gameActivity.star3Sprite.setVisible(false);
		gameActivity.star1Sprite.setAlpha(0);
		gameActivity.star2Sprite.setAlpha(0);
		gameActivity.star3Sprite.setAlpha(0);

		gameActivity.backButton.setVisible(false);
		gameActivity.resetButton.setVisible(false);
		gameActivity.nextButton.setVisible(false);
		//IM-Ad
		gameActivity.loadAd();
	}

	/**
	 * Detaches a finished explosion on the update thread instead of inside its animation callback,
	 * then marks it not in use.
	 */
	private void removeBombSprite(final BombSprite bomb) {
		gameActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				bomb.detachSelf();
				bomb.setInUse(false);
			}
		});
	}

	// Hash key for a grid cell
	private String getKey(int row, int column) {
		// Joins row and column as text, e.g. row 2, column 5 gives "25".
		return row + "" + column;
	}

	/**
	 * Puts a new animated sprite of the given jewel type in the cell and records type plus one in
	 * grids; the caller first detaches the sprite being replaced and keeps it in
	 * allRemainedJewels.
	 */
	private void addNewJewelSpecified(int type, int row, int column) {
		jewelSprites[row][column] = gameActivity.getJewelSprite(type);
		jewelSprites[row][column].setInUse(true);
		jewelSprites[row][column].animate(50);
		jewelSprites[row][column]
				.setPosition(points[row][column].x, points[row][column].y);
		jewelSprites[row][column].setRowColumn(row, column);
		gameScene.getChildByIndex(LAYER_JEWEL).attachChild(jewelSprites[row][column]);
		grids[row][column] = type + 1;
	}

	/**
	 * Scans the whole board for runs once no jewel is moving. Runs of three or more are collected
	 * in jewelHash; a cell at the crossing of a row run and a column run becomes a ray jewel, and
	 * a cell in a run of four or more becomes a V or H jewel instead of being cleared. With
	 * nothing to clear the board goes to STATE_TEST; otherwise each cleared cell is emptied, its
	 * block updated and an explosion played, and the board goes to STATE_FALL.
	 */
	private void logicCheck() {
		// While any jewel is still falling nothing happens and the check repeats next frame.
		if (isAllNormal()) {
			allCanList.clear();
			jewelHash.clear();
			for (int i = 0; i < ROWS; i++) {
				for (int j = 0; j < COLUMNS; j++) {
					checkHorizontal(i, j);
					checkVertical(i, j);
					if (horiList.size() >= 3) {
						for (int k = 0; k < horiList.size(); k++) {
							JewelSprite sprite = horiList.get(k);
							jewelHash
									.put(getKey(sprite.getRow(),
											sprite.getColumn()), sprite);
						}
					}
					if (vertList.size() >= 3) {
						for (int k = 0; k < vertList.size(); k++) {
							JewelSprite sprite = vertList.get(k);
							jewelHash
									.put(getKey(sprite.getRow(),
											sprite.getColumn()), sprite);
						}
					}
					// Removing the key keeps this cell out of the clear list even though its runs
					// added it. The special replaces the jewel at (i, j) at once and writes its
					// value into grids, so cells scanned later in this pass compare against the
					// new value.
					if (horiList.size() >= 3 && vertList.size() >= 3) {
						jewelHash.remove(getKey(jewelSprites[i][j].getRow(),
								jewelSprites[i][j].getColumn()));
						jewelSprites[i][j].detachSelf();
						allRemainedJewels.add(jewelSprites[i][j]);
						addNewJewelSpecified(JEWEL_RAY, i, j);
					} else if (vertList.size() >= 4) {
						jewelHash.remove(getKey(jewelSprites[i][j].getRow(),
								jewelSprites[i][j].getColumn()));
						jewelSprites[i][j].detachSelf();
						allRemainedJewels.add(jewelSprites[i][j]);
						addNewJewelSpecified(JEWEL_V, i, j);
					} else if (horiList.size() >= 4) {
						jewelHash.remove(getKey(jewelSprites[i][j].getRow(),
								jewelSprites[i][j].getColumn()));
						jewelSprites[i][j].detachSelf();
						allRemainedJewels.add(jewelSprites[i][j]);
						addNewJewelSpecified(JEWEL_H, i, j);
					}
				}
			}

			// The hash gives each matched cell once: a five-jewel L whose corner is scanned first
			// puts five cells in the hash, then the corner is removed and becomes a ray jewel,
			// leaving four to clear.
			allCanList.addAll(jewelHash.values());

			if (allCanList.size() == 0) {
				gameState = STATE_TEST;
				return;
			}
			gameActivity.playSound(SOUND_REMOVE);
			for (int i = 0; i < allCanList.size(); i++) {
				JewelSprite tempSprite = allCanList.get(i);
				int row = tempSprite.getRow();
				int column = tempSprite.getColumn();
				final int type = tempSprite.getType();
				// A 0 in grids marks the cell for refill; the sprite stays in allCanList because
				// logicFall uses its row and column to place the replacement.
				grids[row][column] = 0;
				tempSprite.detachSelf();

				blockSprites[row][column].changeType();

				final BombSprite bomb = gameActivity.getBombSprite(type);
				// Centres the explosion on the cell: a bomb 20 px narrower than a jewel is shifted
				// 10 px right.
				bomb.setPosition(
						points[row][column].x
								+ (JEWEL_SIZE - bomb.getWidthScaled()) / 2,
						points[row][column].y
								+ (JEWEL_SIZE - bomb.getHeightScaled()) / 2);
				gameScene.getChildByIndex(LAYER_TOP).attachChild(bomb);
				bomb.setInUse(true);
				bomb.animate(50, false, new AnimatedSprite.IAnimationListener() {
					@Override
					public void onAnimationStarted(
							AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {
					}

					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {
					}

					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {
					}

					@Override
					public void onAnimationFinished(
							AnimatedSprite pAnimatedSprite) {
						removeBombSprite(bomb);
					}
				});
			}

			// Ten points per cleared jewel, so five cleared jewels add 50; special jewels made
			// here score nothing.
			score += allCanList.size() * 10;
			gameState = STATE_FALL;
		}
	}

	/**
	 * Fills horiList with the run of equal values through (row, column), walking left then right
	 * until the first different value and adding the cell itself last, so the list size is the run
	 * length. Cells outside 1 to 6 give an empty list, and because -1 and 0 never equal a jewel
	 * value, holes and cleared cells end a run. For values 2,3,3,3,1 at column 2 the list holds
	 * columns 1, 3 and 2, size 3.
	 */
	private void checkHorizontal(int row, int column) {
		horiList.clear();
		if (grids[row][column] <= 0 || grids[row][column] > 6) {
			return;
		}

		for (int i = column - 1; i >= 0; i--) {
			if (grids[row][column] == grids[row][i]) {
				horiList.add(jewelSprites[row][i]);
			} else {
				break;
			}
		}

		for (int i = column + 1; i < COLUMNS; i++) {
			if (grids[row][column] == grids[row][i]) {
				horiList.add(jewelSprites[row][i]);
			} else {
				break;
			}
		}
		horiList.add(jewelSprites[row][column]);
	}

	/**
	 * Same as checkHorizontal but along the column, filling vertList.
	 */
	private void checkVertical(int row, int column) {
		vertList.clear();

		if (grids[row][column] <= 0 || grids[row][column] > 6) {
			return;
		}

		for (int i = row - 1; i >= 0; i--) {
			if (grids[row][column] == grids[i][column]) {
				vertList.add(jewelSprites[i][column]);
			} else {
				break;
			}
		}

		for (int i = row + 1; i < ROWS; i++) {
			if (grids[row][column] == grids[i][column]) {
				vertList.add(jewelSprites[i][column]);
			} else {
				break;
			}
		}
		vertList.add(jewelSprites[row][column]);

	}

	// Moves a removed jewel up its column, skipping holes, until it reaches the top
	private void bubbleToTop(JewelSprite tempSprite) {
		// Each step swaps the removed sprite with the nearest cell above that is not a hole,
		// moving sprite, value and row/column together, so jewels above it drop one cell logically
		// while staying put on screen until logicFall animates them. Cleared cells (value 0) are
		// swapped like any other, so several removed jewels in one column all end up at its top.
		// Example: rows 0 to 3, a hole at row 1 and a removal at row 3 swap with row 2, then with
		// row 0.
		int tempRow = tempSprite.getRow();
		int tempColumn = tempSprite.getColumn();
		int i = tempRow;
		while (i > 0) {
			int j = i - 1;
			while (j >= 0) {
				if (grids[j][tempColumn] != -1)
					break;
				else
					j--;
			}

			// Nothing was found above
			if (j < 0) {
				return;
			}

			JewelSprite tempSprite2 = jewelSprites[i][tempColumn];

			int temp2 = grids[i][tempColumn];

			jewelSprites[i][tempColumn] = jewelSprites[j][tempColumn];
			jewelSprites[i][tempColumn].setRowColumn(i,
					tempColumn);
			grids[i][tempColumn] = grids[j][tempColumn];

			jewelSprites[j][tempColumn] = tempSprite2;
			jewelSprites[j][tempColumn].setRowColumn(j, tempColumn);
			grids[j][tempColumn] = temp2;

			// Continue from the position moved up to
			i = j;
		}
	}

	/**
	 * Runs after bubbleToTop, so the removed sprite's row and column name the top cell it ended
	 * in. A random jewel for that cell is created one block above the column's top row, ready to
	 * fall, and appended to newList at the same index as its source in allCanList; jewelSprites is
	 * updated later by logicFall.
	 */
	private void addNewSprite(JewelSprite tempSprite) {
		int tempRow = tempSprite.getRow();
		int tempColumn = tempSprite.getColumn();
		grids[tempRow][tempColumn] = rand.nextInt(6) + 1;
		JewelSprite newSprite = gameActivity.getJewelSprite(grids[tempRow][tempColumn]
						- 1);
		newSprite.setPosition(points[tempRow][tempColumn].x,
				points[0][tempColumn].y - BLOCK_SIZE);
		newSprite.setInUse(true);
		newSprite.setRowColumn(tempRow, tempColumn);
		gameScene.getChildByIndex(LAYER_JEWEL).attachChild(newSprite);
		newList.add(newSprite);
	}

	// The new jewels are placed above the original top row
	private void adjustPosition() {
		// Per column, finds the lowest row whose jewel still sits at the spawn height, then stacks
		// it and every real jewel above it one block apart above the board so they fall in order
		// without overlapping. With new jewels in rows 0 to 2, row 2 goes one block above the top
		// row, row 1 two blocks and row 0 three. A column with no new jewel ends with j at -1 and
		// nothing moves.
		for (int i = 0; i < COLUMNS; i++) {
			float yy = points[0][i].y - BLOCK_SIZE;
			int j = ROWS - 1;
			while (j >= 0) {
				if (grids[j][i] > 0 && jewelSprites[j][i].getY() == yy) {
					break;
				} else {
					j--;
				}
			}
			int k = j;
			while (k >= 0) {
				// Stack the new jewels upwards above the top row
				if (grids[k][i] > 0) {
					jewelSprites[k][i].setPosition(points[k][i].x,
							points[0][i].y - (j - k + 1) * BLOCK_SIZE);
				}
				k--;
			}
		}
	}

	/**
	 * Refills the cells in allCanList, then starts a fall for every jewel above its cell and hands
	 * over to STATE_CHECK, which waits until all falls end. The order matters: every removed
	 * sprite must bubble to the top before replacements are made, and replacements must be stored
	 * before the old sprites are released.
	 */
	private void logicFall(float secondsElapsed) {
		if (allCanList.size() > 0) {
			for (int i = 0; i < allCanList.size(); i++) {
				bubbleToTop(allCanList.get(i));
			}
			// Spawn replacement jewels
			newList.clear();
			for (int i = 0; i < allCanList.size(); i++) {
				addNewSprite(allCanList.get(i));
			}

			for (int i = 0; i < allCanList.size(); i++) {
				int row = allCanList.get(i).getRow();
				int column = allCanList.get(i).getColumn();
				// newList and allCanList share indices, so entry i fills the top cell its removed
				// sprite bubbled to.
				jewelSprites[row][column] = newList.get(i);
			}

			// Released only now, after their row and column have been used to place the
			// replacements.
			for (int i = 0; i < allCanList.size(); i++) {
				allCanList.get(i).setInUse(false);
			}

			for (int i = 0; i < allRemainedJewels.size(); i++) {
				allRemainedJewels.get(i).setInUse(false);
			}
			allRemainedJewels.clear();
			adjustPosition();
			allCanList.clear();
			newList.clear();
		}

		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				// Hole cells hold null and are skipped.
				if (jewelSprites[i][j] != null) {
				if (jewelSprites[i][j].getY() < points[i][j].y)
					moveJewel(jewelSprites[i][j]);}
			}
		}
		gameState = STATE_CHECK;
	}

	// Drops the jewel into its cell with a small bounce
	private void moveJewel(final JewelSprite jewel) {
		if (jewel == null)
			return;
		final int row = jewel.getRow();
		final int column = jewel.getColumn();
		// Fall time is 0.1 s per block of distance with 5 px added, so a jewel three blocks up
		// takes just over 0.3 s; a 10 px and then a 5 px bounce follow, 0.18 s in total.
		float timeUse = 0.1f * ((points[row][column].y - jewel.getY() + 5) / BLOCK_SIZE);
		SequenceEntityModifier moveModifier = new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						jewel.setJewelState(JewelSprite.JEWEL_NORMAL);
					}
				}, new MoveModifier(timeUse, jewel.getX(), jewel.getX(),
						jewel.getY(), points[row][column].y), new MoveModifier(
						0.06f, jewel.getX(), jewel.getX(),
						points[row][column].y, points[row][column].y - 10),
				new MoveModifier(0.06f, jewel.getX(), jewel.getX(),
						points[row][column].y - 10, points[row][column].y),
				new MoveModifier(0.03f, jewel.getX(), jewel.getX(),
						points[row][column].y, points[row][column].y - 5),
				new MoveModifier(0.03f, jewel.getX(), jewel.getX(),
						points[row][column].y - 5, points[row][column].y));
		// Marking the jewel as moving before the animation starts makes logicCheck wait; the
		// finish listener sets it back to normal.
		jewel.setJewelState(JewelSprite.JEWEL_MOVING);
		jewel.registerEntityModifier(moveModifier);
		moveModifier.setAutoUnregisterWhenFinished(true);
	}

	// Whether no jewel is still moving
	private boolean isAllNormal() {
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				if (jewelSprites[i][j] != null
						&& jewelSprites[i][j].getJewelState() == JewelSprite.JEWEL_MOVING) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Completes a leftward swap: both sprites snap to the exact x of the other's cell, then their
	 * roles are exchanged so firstJewel is the sprite now in the original first cell and
	 * secondJewel the one in the cell to its left. jewelSprites, grids and each sprite's row and
	 * column are updated to match. Because the roles swap, the same moveDir carries the sprites
	 * back in logicSwapBack.
	 */
	private void swapJewelMoveLeft() {
		firstJewel.setPosition(
				points[secondJewel.getRow()][secondJewel.getColumn()].x,
				firstJewel.getY());
		secondJewel.setPosition(
				points[firstJewel.getRow()][firstJewel.getColumn()].x,
				secondJewel.getY());
		JewelSprite tempSprite = firstJewel;
		firstJewel = secondJewel;
		// tempSprite still reports the original first cell here, which the new firstJewel takes
		// over.
		firstJewel.setRowColumn(tempSprite.getRow(), tempSprite.getColumn());
		secondJewel = tempSprite;
		secondJewel.setRowColumn(firstJewel.getRow(),
				firstJewel.getColumn() - 1);
		jewelSprites[firstJewel.getRow()][firstJewel.getColumn()] = firstJewel;
		jewelSprites[secondJewel.getRow()][secondJewel.getColumn()] = secondJewel;
		int temp = grids[firstJewel.getRow()][firstJewel.getColumn()];
		grids[firstJewel.getRow()][firstJewel.getColumn()] = grids[secondJewel
				.getRow()][secondJewel.getColumn()];
		grids[secondJewel.getRow()][secondJewel.getColumn()] = temp;
	}

	/**
	 * Mirror of swapJewelMoveLeft for a partner one column to the right.
	 */
	private void swapJewelMoveRight() {
		firstJewel.setPosition(
				points[secondJewel.getRow()][secondJewel.getColumn()].x,
				firstJewel.getY());
		secondJewel.setPosition(
				points[firstJewel.getRow()][firstJewel.getColumn()].x,
				secondJewel.getY());
		JewelSprite tempSprite = firstJewel;
		firstJewel = secondJewel;
		firstJewel.setRowColumn(tempSprite.getRow(), tempSprite.getColumn());
		secondJewel = tempSprite;
		secondJewel.setRowColumn(firstJewel.getRow(),
				firstJewel.getColumn() + 1);
		jewelSprites[firstJewel.getRow()][firstJewel.getColumn()] = firstJewel;
		jewelSprites[secondJewel.getRow()][secondJewel.getColumn()] = secondJewel;
		int temp = grids[firstJewel.getRow()][firstJewel.getColumn()];
		grids[firstJewel.getRow()][firstJewel.getColumn()] = grids[secondJewel
				.getRow()][secondJewel.getColumn()];
		grids[secondJewel.getRow()][secondJewel.getColumn()] = temp;
	}

	/**
	 * Vertical version for a partner one row above: y is snapped instead of x.
	 */
	private void swapJewelMoveUp() {
		firstJewel.setPosition(
				firstJewel.getX(),
				points[secondJewel.getRow()][secondJewel.getColumn()].y);
		secondJewel.setPosition(
				secondJewel.getX(),
				points[firstJewel.getRow()][firstJewel.getColumn()].y);
		JewelSprite tempSprite = firstJewel;
		firstJewel = secondJewel;
		firstJewel.setRowColumn(tempSprite.getRow(), tempSprite.getColumn());
		secondJewel = tempSprite;
		secondJewel
				.setRowColumn(firstJewel.getRow() - 1, firstJewel.getColumn());
		jewelSprites[firstJewel.getRow()][firstJewel.getColumn()] = firstJewel;
		jewelSprites[secondJewel.getRow()][secondJewel.getColumn()] = secondJewel;
		int temp = grids[firstJewel.getRow()][firstJewel.getColumn()];
		grids[firstJewel.getRow()][firstJewel.getColumn()] = grids[secondJewel
				.getRow()][secondJewel.getColumn()];
		grids[secondJewel.getRow()][secondJewel.getColumn()] = temp;
	}

	/**
	 * Partner one row below; otherwise as swapJewelMoveUp.
	 */
	private void swapJewelMoveDown() {
		firstJewel.setPosition(
				firstJewel.getX(),
				points[secondJewel.getRow()][secondJewel.getColumn()].y);
		secondJewel.setPosition(
				secondJewel.getX(),
				points[firstJewel.getRow()][firstJewel.getColumn()].y);
		JewelSprite tempSprite = firstJewel;
		firstJewel = secondJewel;
		firstJewel.setRowColumn(tempSprite.getRow(), tempSprite.getColumn());
		secondJewel = tempSprite;
		secondJewel
				.setRowColumn(firstJewel.getRow() + 1, firstJewel.getColumn());
		jewelSprites[firstJewel.getRow()][firstJewel.getColumn()] = firstJewel;
		jewelSprites[secondJewel.getRow()][secondJewel.getColumn()] = secondJewel;
		int temp = grids[firstJewel.getRow()][firstJewel.getColumn()];
		grids[firstJewel.getRow()][firstJewel.getColumn()] = grids[secondJewel
				.getRow()][secondJewel.getColumn()];
		grids[secondJewel.getRow()][secondJewel.getColumn()] = temp;
	}

	/**
	 * Slides the pair 16 px per frame in opposite directions; once firstJewel reaches or passes
	 * the partner's cell, the swap helper snaps both to exact positions and commits the swap, and
	 * the board moves to STATE_CHECKSWAP. The speed is per frame, so the slide takes longer at
	 * lower frame rates.
	 */
	private void logicSwap() {
		switch (moveDir) {
		case MOVE_LEFT:
			firstJewel.setPosition(firstJewel.getX() - 16, firstJewel.getY());
			secondJewel.setPosition(secondJewel.getX() + 16, secondJewel.getY());
			if (firstJewel.getX() <= points[secondJewel.getRow()][secondJewel
					.getColumn()].x) {
				swapJewelMoveLeft();
				gameState = STATE_CHECKSWAP;
			}
			break;
		case MOVE_RIGHT:
			firstJewel.setPosition(firstJewel.getX() + 16, firstJewel.getY());
			secondJewel.setPosition(secondJewel.getX() - 16, secondJewel.getY());
			if (firstJewel.getX() >= points[secondJewel.getRow()][secondJewel
					.getColumn()].x) {
				swapJewelMoveRight();
				gameState = STATE_CHECKSWAP;
			}
			break;
		case MOVE_UP:
			firstJewel.setPosition(firstJewel.getX(), firstJewel.getY() - 16);
			secondJewel
					.setPosition(secondJewel.getX(), secondJewel.getY() + 16);
			if (firstJewel.getY() <= points[secondJewel.getRow()][secondJewel
					.getColumn()].y) {
				swapJewelMoveUp();
				gameState = STATE_CHECKSWAP;
			}
			break;
		case MOVE_DOWN:
			firstJewel.setPosition(firstJewel.getX(), firstJewel.getY() + 16);
			secondJewel
					.setPosition(secondJewel.getX(), secondJewel.getY() - 16);
			if (firstJewel.getY() >= points[secondJewel.getRow()][secondJewel
					.getColumn()].y) {
				swapJewelMoveDown();
				gameState = STATE_CHECKSWAP;
			}
			break;
		}
	}

	/**
	 * Checks both swapped cells for runs, the first cell first. Matched cells are zeroed in grids
	 * at once, so the second cell's scan cannot count cells the first already claimed. A cell in
	 * both a row and a column run becomes a ray jewel, one in a run of four or more a V or H
	 * jewel, and the rest is cleared and scored. With no run, a ray jewel swapped with a non-ray
	 * jewel, or an H or V jewel, fires its effect; otherwise the swap is undone.
	 */
	private void logicCheckSwap() {
		allCanList.clear();
		boolean bHV = false;
		int rowTemp = firstJewel.getRow();
		int columnTemp = firstJewel.getColumn();
		checkHorizontal(firstJewel.getRow(), firstJewel.getColumn());
		checkVertical(firstJewel.getRow(), firstJewel.getColumn());
		if (horiList.size() >= 3) {
			allCanList.addAll(horiList);
			for (int i = 0; i < horiList.size(); i++) {
				final JewelSprite tSprite = horiList.get(i);
				grids[tSprite.getRow()][tSprite.getColumn()] = 0;
			}
		}

		if (vertList.size() >= 3) {
			// The crossing cell appears in both lists; dropping it here keeps it from being added
			// twice.
			if (horiList.size() >= 3) {
				bHV = true;
				vertList.remove(jewelSprites[firstJewel.getRow()][firstJewel
						.getColumn()]);
			}
			allCanList.addAll(vertList);
			for (int i = 0; i < vertList.size(); i++) {
				final JewelSprite tSprite = vertList.get(i);
				grids[tSprite.getRow()][tSprite.getColumn()] = 0;
			}
		}

		// ArrayList.remove(Object) drops this cell's single entry so the special replacing it is
		// not cleared.
		if (bHV) {
			allCanList.remove(jewelSprites[rowTemp][columnTemp]);
			jewelSprites[rowTemp][columnTemp].detachSelf();
			allRemainedJewels.add(jewelSprites[rowTemp][columnTemp]);
			addNewJewelSpecified(JEWEL_RAY, rowTemp, columnTemp);
		} else if (vertList.size() >= 4) {
			allCanList.remove(jewelSprites[rowTemp][columnTemp]);
			jewelSprites[rowTemp][columnTemp].detachSelf();
			allRemainedJewels.add(jewelSprites[rowTemp][columnTemp]);
			addNewJewelSpecified(JEWEL_V, rowTemp, columnTemp);
		} else if (horiList.size() >= 4) {
			allCanList.remove(jewelSprites[rowTemp][columnTemp]);
			jewelSprites[rowTemp][columnTemp].detachSelf();
			allRemainedJewels.add(jewelSprites[rowTemp][columnTemp]);
			addNewJewelSpecified(JEWEL_H, rowTemp, columnTemp);
		}

		rowTemp = secondJewel.getRow();
		columnTemp = secondJewel.getColumn();
		bHV = false;
		checkHorizontal(secondJewel.getRow(), secondJewel.getColumn());
		checkVertical(secondJewel.getRow(), secondJewel.getColumn());
		if (horiList.size() >= 3) {
			allCanList.addAll(horiList);
			for (int i = 0; i < horiList.size(); i++) {
				final JewelSprite tSprite = horiList.get(i);
				grids[tSprite.getRow()][tSprite.getColumn()] = 0;
			}
		}
		if (vertList.size() >= 3) {
			if (horiList.size() >= 3) {
				bHV = true;
				vertList.remove(jewelSprites[secondJewel.getRow()][secondJewel
						.getColumn()]);
			}
			allCanList.addAll(vertList);
			for (int i = 0; i < vertList.size(); i++) {
				final JewelSprite tSprite = vertList.get(i);
				grids[tSprite.getRow()][tSprite.getColumn()] = 0;
			}
		}
		if (bHV) {
			allCanList.remove(jewelSprites[rowTemp][columnTemp]);
			jewelSprites[rowTemp][columnTemp].detachSelf();
			allRemainedJewels.add(jewelSprites[rowTemp][columnTemp]);
			addNewJewelSpecified(JEWEL_RAY, rowTemp, columnTemp);
		} else if (vertList.size() >= 4) {
			allCanList.remove(jewelSprites[rowTemp][columnTemp]);
			jewelSprites[rowTemp][columnTemp].detachSelf();
			allRemainedJewels.add(jewelSprites[rowTemp][columnTemp]);
			addNewJewelSpecified(JEWEL_V, rowTemp, columnTemp);
		} else if (horiList.size() >= 4) {
			allCanList.remove(jewelSprites[rowTemp][columnTemp]);
			jewelSprites[rowTemp][columnTemp].detachSelf();
			allRemainedJewels.add(jewelSprites[rowTemp][columnTemp]);
			addNewJewelSpecified(JEWEL_H, rowTemp, columnTemp);
		}

		if (allCanList.size() != 0) {
			gameActivity.playSound(SOUND_REMOVE);
			for (int i = 0; i < allCanList.size(); i++) {
				JewelSprite tempSprite = allCanList.get(i);
				int row = tempSprite.getRow();
				int column = tempSprite.getColumn();
				final int type = tempSprite.getType();

				tempSprite.detachSelf();

				blockSprites[row][column].changeType();

				final BombSprite bomb = gameActivity.getBombSprite(type);
				bomb.setPosition(
						points[row][column].x
								+ (JEWEL_SIZE - bomb.getWidthScaled()) / 2,
						points[row][column].y
								+ (JEWEL_SIZE - bomb.getHeightScaled()) / 2);
				gameScene.getChildByIndex(LAYER_TOP).attachChild(bomb);
				bomb.setInUse(true);
				bomb.animate(50, false, new AnimatedSprite.IAnimationListener() {
					@Override
					public void onAnimationStarted(
							AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {

					}

					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {

					}

					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {

					}

					@Override
					public void onAnimationFinished(
							AnimatedSprite pAnimatedSprite) {
						removeBombSprite(bomb);
					}
				});

			}
			firstJewel = null;
			secondJewel = null;
			score += allCanList.size() * 10;
			gameState = STATE_FALL;
		} else {
			// Special effects only apply when the swap made no run. The ray takes its partner's
			// cell as the colour to clear; two ray jewels swapped together fall through to the H/V
			// checks and otherwise swap back.
			if (firstJewel.getType() == JEWEL_RAY && secondJewel.getType() != JEWEL_RAY) {
				manageJewelRay(secondJewel.getRow(), secondJewel.getColumn(),
						firstJewel);
			} else if (secondJewel.getType() == JEWEL_RAY && firstJewel.getType() != JEWEL_RAY) {
				manageJewelRay(firstJewel.getRow(), firstJewel.getColumn(),
						secondJewel);
			} else if (firstJewel.getType() == JEWEL_H || firstJewel.getType() == JEWEL_V) {
				bombRowColumn(firstJewel);
			} else if (secondJewel.getType() == JEWEL_H || secondJewel.getType() == JEWEL_V) {
				bombRowColumn(secondJewel);
			} else {
				gameState = STATE_SWAPBACK;
			}
		}
	}

	/**
	 * Replays the slide with the same moveDir; because the swap helper exchanged firstJewel and
	 * secondJewel, this returns both sprites to where they started. The selection is then cleared
	 * and input is accepted again.
	 */
	private void logicSwapBack() {
		switch (moveDir) {
		case MOVE_LEFT:
			firstJewel.setPosition(firstJewel.getX() - 16, firstJewel.getY());
			secondJewel.setPosition(secondJewel.getX() + 16, secondJewel.getY());
			if (firstJewel.getX() <= points[secondJewel.getRow()][secondJewel
					.getColumn()].x) {
				swapJewelMoveLeft();
				firstJewel = null;
				secondJewel = null;
				gameState = STATE_TOUCH;
			}
			break;
		case MOVE_RIGHT:
			firstJewel.setPosition(firstJewel.getX() + 16, firstJewel.getY());
			secondJewel.setPosition(secondJewel.getX() - 16, secondJewel.getY());
			if (firstJewel.getX() >= points[secondJewel.getRow()][secondJewel
					.getColumn()].x) {
				swapJewelMoveRight();
				firstJewel = null;
				secondJewel = null;
				gameState = STATE_TOUCH;
			}
			break;
		case MOVE_UP:
			firstJewel.setPosition(firstJewel.getX(), firstJewel.getY() - 16);
			secondJewel
					.setPosition(secondJewel.getX(), secondJewel.getY() + 16);
			if (firstJewel.getY() <= points[secondJewel.getRow()][secondJewel
					.getColumn()].y) {
				swapJewelMoveUp();
				firstJewel = null;
				secondJewel = null;
				gameState = STATE_TOUCH;
			}
			break;
		case MOVE_DOWN:
			firstJewel.setPosition(firstJewel.getX(), firstJewel.getY() + 16);
			secondJewel
					.setPosition(secondJewel.getX(), secondJewel.getY() - 16);
			if (firstJewel.getY() >= points[secondJewel.getRow()][secondJewel
					.getColumn()].y) {
				swapJewelMoveDown();
				firstJewel = null;
				secondJewel = null;
				gameState = STATE_TOUCH;
			}
			break;
		}
	}

	/**
	 * Deferred detach for a finished beam, as in removeBombSprite.
	 */
	private void removeRayLine(final BombSprite rayLine) {
		gameActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				rayLine.detachSelf();
				rayLine.setInUse(false);
			}
		});
	}

	/**
	 * Draws a vertical beam from above the screen down to the cell, then destroys the jewel there.
	 * At y 148 or more the beam is y + 32 tall, so it starts 32 px above the top edge: a cell at y
	 * 300 gets a 332 px beam from y -32. Higher cells get a fixed 180 px beam, e.g. a cell at y
	 * 120 starts it at y -60.
	 */
	private void bombSingleRay(int row, int column) {
		final BombSprite rayLine = gameActivity.getRaylineV();
		float height;
		if (points[row][column].y < 148) {
			height = 180;
		} else
			height = points[row][column].y + 32;
		rayLine.setHeight(height);
		rayLine.setPosition(points[row][column].x
				+ (BLOCK_SIZE - rayLine.getWidth()) / 2, points[row][column].y
				- rayLine.getHeightScaled());
		gameScene.getChildByIndex(LAYER_TOP).attachChild(rayLine);
		rayLine.setInUse(true);
		rayLine.animate(40, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {

			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {

			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {

			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeRayLine(rayLine);
			}
		});

		bombSingle(row, column);
	}

	/**
	 * Destroys one queued target every rayInterval seconds with a sound and a camera shake,
	 * scoring 20 plus the 15 from bombSingle when the cell still holds a jewel; an empty queue
	 * hands over to STATE_FALL. Nine queued entries take about 1.8 s.
	 */
	private void logicRay(float secondsElapsed) {
		if (rayList.size() == 0) {
			gameState = STATE_FALL;
		} else {
			rayTime += secondsElapsed;
			if (rayTime >= rayInterval) {
				score += 20;
				gameActivity.playSound(SOUND_RAY);
				rayTime = 0;
				JewelSprite jw = rayList.remove(0);
				bombSingleRay(jw.getRow(), jw.getColumn());
				gameActivity.mCamera.shake(0.3f, 2.0f);
			}
		}

	}

	/**
	 * The level is won when no real cell's block type is above 1; changeType is called on a block
	 * each time a jewel on it is cleared.
	 */
	private boolean win() {
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				if (blocks[i][j] != -1 && blockSprites[i][j].getType() > 1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Looks for a move at (row, column) by swapping its value in grids with the right neighbour,
	 * then with the one below, checking runs at both cells. Only grids is touched, never sprites,
	 * and horiList and vertList are overwritten. A special jewel (value above 6) counts as a move
	 * once it has a real neighbour. On success it sets tipDir, positions the matching arrow and
	 * returns true.
	 */
	private boolean testRowColumn(int row, int column) {
		int tempType;
		if (grids[row][column] > 0) {
			if (column + 1 < COLUMNS && grids[row][column + 1] > 0) {
				boolean found = false;
				if (grids[row][column] > 6) {
					found = true;
				}
				tempType = grids[row][column];
				grids[row][column] = grids[row][column + 1];
				grids[row][column + 1] = tempType;
				if (!found) {
					checkHorizontal(row, column);
					if (horiList.size() >= 3) {
						found = true;
					}
				}

				if (!found) {
					checkVertical(row, column);
					if (vertList.size() >= 3) {
						found = true;
					}
				}

				if (!found) {
					checkHorizontal(row, column + 1);
					if (horiList.size() >= 3) {
						found = true;
					}
				}

				if (!found) {
					checkVertical(row, column + 1);
					if (vertList.size() >= 3) {
						found = true;
					}
				}

				// The trial swap is undone before the result is used, so the board is unchanged
				// either way.
				tempType = grids[row][column];
				grids[row][column] = grids[row][column + 1];
				grids[row][column + 1] = tempType;
				if (found) {
					tipDir = TIP_H;
					// Centres the arrow on the right edge of the first jewel, 30 px below its top.
					tipHSprite.setPosition(
							points[row][column].x + JEWEL_SIZE - tipHSprite.getWidthScaled()
									/ 2, points[row][column].y + 30
									- tipHSprite.getHeightScaled() / 2);
					return true;
				}
			}
			if (row + 1 < ROWS && grids[row + 1][column] > 0) {
				boolean found = false;
				if (grids[row][column] > 6) {
					found = true;
				}

				tempType = grids[row][column];
				grids[row][column] = grids[row + 1][column];
				grids[row + 1][column] = tempType;

				if (!found) {
					checkHorizontal(row, column);
					if (horiList.size() >= 3) {
						found = true;
					}
				}
				if (!found) {
					checkVertical(row, column);
					if (vertList.size() >= 3) {
						found = true;
					}
				}
				if (!found) {
					checkHorizontal(row + 1, column);
					if (horiList.size() >= 3) {
						found = true;
					}
				}

				if (!found) {
					checkVertical(row + 1, column);
					if (vertList.size() >= 3) {
						found = true;
					}
				}
				tempType = grids[row][column];
				grids[row][column] = grids[row + 1][column];
				grids[row + 1][column] = tempType;
				if (found) {
					tipDir = TIP_V;
					tipVSprite.setPosition(
							points[row][column].x + 30 - tipVSprite.getWidthScaled()
									/ 2, points[row][column].y + JEWEL_SIZE
									- tipVSprite.getHeightScaled() / 2);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs after a check finds nothing to clear: a won level ends, otherwise the first cell with a
	 * possible move sets the hint and input is awaited, and a board without a move is reshuffled.
	 */
	private void logicTest() {
		if (!win()) {
			for (int i = 0; i < ROWS; i++) {
				for (int j = 0; j < COLUMNS; j++) {
					if (testRowColumn(i, j)) {
						gameState = STATE_TOUCH;
						return;
					}
				}
			}
			// No move left: reshuffle the board
			gameState = STATE_NOSWAP;
		} else {
			gameState = STATE_OVER;
			win = true;
		}
	}

	/**
	 * Settles the level once, guarded by gameOver, which gotoLevel resets. The total is score plus
	 * a time bonus; a win stores the unlocked level and the best and last score for this level and
	 * reveals up to three stars, a loss shows the back and retry buttons, and either way the
	 * game-over scene opens.
	 */
	private void logicOver() {
		if (!gameOver) {
			gameOver = true;
			gameActivity.currScore.setNumber(score);
			// The cast truncates time before the multiplication, so 37.8 s left gives 37 * 1000 =
			// 37000.
			gameActivity.timeBonus.setNumber((int) time * 1000);
			gameActivity.totalScore.setNumber(gameActivity.currScore
					.getNumber() + gameActivity.timeBonus.getNumber());
			SharedPreferences settings = gameActivity.getSharedPreferences(
					"data", Context.MODE_APPEND);
			int topLevel = settings.getInt("toplevel", 1);
			int topScore = settings.getInt("topScore"
					+ gameActivity.currLevel, 0);
			if (win) {
				gameActivity.playSound(SOUND_WIN);
				SharedPreferences.Editor scores = settings.edit();
				// The next level is unlocked only when this one is the highest reached so far.
				if (topLevel <= gameActivity.currLevel)
					scores.putInt("toplevel", gameActivity.currLevel + 1);
				if (topScore < gameActivity.totalScore.getNumber()) {
					scores.putInt("topScore"
							+ gameActivity.currLevel, gameActivity.totalScore
							.getNumber());
					gameActivity.bestScore.setNumber(gameActivity.totalScore
							.getNumber());
				}else gameActivity.bestScore.setNumber(topScore);

				scores.putInt("currScore" + gameActivity.currLevel, 
						gameActivity.totalScore.getNumber());
				scores.commit();

				int star_num;
				// Stars from the total: 60000 or more gives 3, 40000 or more 2, anything else 1;
				// 5000 points plus a 37000 bonus makes 42000 and 2 stars.
				if (gameActivity.totalScore.getNumber() >= 60000)
					star_num = 3;
				else if (gameActivity.totalScore.getNumber() >= 40000)
					star_num = 2;
				else
					star_num = 1;
				showStar(star_num, 1);
				if (star_num >= 2)
					showStar(star_num, 2);
				if (star_num >= 3)
					showStar(star_num, 3);
			} else {
				gameActivity.nextButton.setVisible(false);
				gameActivity.backButton.setVisible(true);
				gameActivity.resetButton.setVisible(true);
				gameActivity.bestScore.setNumber(topScore);
				gameActivity.playSound(SOUND_LOSE);
				gameActivity.showIMAd();
			}
			gameScene.setChildScene(gameActivity.overScene);
		}
	}

	/**
	 * Animates one star after a delay of 0.2, 0.8 or 1.4 s for stars 1, 2 and 3, shrinking it from
	 * 20 times its size while it fades in over 0.6 s. The last star shown, where index equals
	 * starNum, reveals the level-end buttons, so on a win they appear only after the stars.
	 */
	private void showStar(final int starNum, final int index) {
		Sprite star = null;
		float delay = 0;
		if (index == 1) {
			star = gameActivity.star1Sprite;
			delay = 0.2f;
		} else if (index == 2) {
			star = gameActivity.star2Sprite;
			delay = 0.8f;
		} else {
			star = gameActivity.star3Sprite;
			delay = 1.4f;
		}

		// Clearing first keeps a repeated level end from stacking animations on the same star.
		star.clearEntityModifiers();
		star.setVisible(true);
		star.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						if (index == starNum) {
							gameActivity.backButton.setVisible(true);
							gameActivity.resetButton.setVisible(true);
							gameActivity.nextButton.setVisible(true);
							gameActivity.showIMAd();
						}
						if (gameActivity.effectState)
							gameActivity.starOkSounds[index - 1].play();
					}
				}, new DelayModifier(delay), new ParallelEntityModifier(
						new ScaleModifier(0.6f, 20, 1), new AlphaModifier(
								0.6f, 0, 1))));
	}

	/**
	 * Replaces every jewel with a random one while the layer is off screen, resets the layer to
	 * 0,0 and slides it in from the right over 0.8 s; 0.9 s later STATE_CHECK resumes. The new
	 * board may again hold runs, which get cleared, or no move, which reshuffles again.
	 */
	private void refreshJewels() {
		IEntity jewelEntity = gameScene.getChildByIndex(LAYER_JEWEL);

		jewelEntity.clearEntityModifiers();
		jewelEntity.setPosition(0, 0);
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				if (grids[i][j] > 0) {
					// Every real cell, special jewels included, gets a new normal jewel.
					jewelSprites[i][j].detachSelf();
					jewelSprites[i][j].setInUse(false);
					grids[i][j] = rand.nextInt(6) + 1;
					jewelSprites[i][j] = gameActivity.getJewelSprite(grids[i][j] - 1);
					jewelSprites[i][j]
							.setPosition(points[i][j].x, points[i][j].y);
					jewelSprites[i][j].setInUse(true);
					jewelSprites[i][j].setRowColumn(i, j);
					gameScene.getChildByIndex(LAYER_JEWEL)
							.attachChild(jewelSprites[i][j]);
				}
			}
		}
		// animation
		jewelEntity.registerEntityModifier(new MoveModifier(0.8f,
				AngkorQuestActivity.CAMERA_WIDTH,
				jewelEntity.getX(), jewelEntity.getY(), jewelEntity.getY(),
				EaseLinear.getInstance()));
		// logic
		gameScene.registerUpdateHandler(new TimerHandler(0.9f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						gameState = STATE_CHECK;
						gameScene.unregisterUpdateHandler(pTimerHandler);
						gameScene.getChildByIndex(LAYER_JEWEL).clearEntityModifiers();
					}
				}));
	}

	// Slides the jewels out, then deals a new set
	private void refreshLevel() {
		IEntity jewelEntity = gameScene.getChildByIndex(LAYER_JEWEL);
		// The layer sinks to the camera height over 0.8 s, and only after it has gone is the new
		// set dealt, on the update thread.
		MoveModifier jewelAnimateOut = new MoveModifier(0.8f,
				jewelEntity.getX(), jewelEntity.getX(), jewelEntity.getY(),
				AngkorQuestActivity.CAMERA_HEIGHT,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						gameActivity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								refreshJewels();
							}
						});
					}
				}, EaseLinear.getInstance());
		jewelEntity.registerEntityModifier(jewelAnimateOut);
	}

	// Reshuffles the board when no move is left
	private void logicNoswap() {
		if (gameState != -1) {
			// Setting -1 stops update() from calling this again; the timer started by
			// refreshJewels sets the next state.
			gameState = -1;
			gameActivity.playSound(SOUND_NOMOVE);
			refreshLevel();
			// Any selection is dropped and its animation stopped, since its sprite is about to be
			// replaced.
			if (firstJewel != null) {
				firstJewel.stopAnimation(0);
				firstJewel = null;
			}
		}
	}

	/**
	 * Handles a tap on a cell. The first tap selects a jewel, animating it if normal, and tapping
	 * an H or V jewel fires it at once. A second tap on an orthogonal neighbour starts a swap
	 * toward it; a tap anywhere else moves the selection there. Taps on holes and cleared cells
	 * are ignored; x1 and x2 hold rows, y1 and y2 columns.
	 */
	public void touchDownRowColumn(int row, int column) {
		if (grids[row][column] > 0) {
			if (firstJewel == null) {
				firstJewel = jewelSprites[row][column];
				if (firstJewel.getType() != JEWEL_RAY && firstJewel.getType() != JEWEL_H
						&& firstJewel.getType() != JEWEL_V)
					firstJewel.animate(50);
				if (firstJewel.getType() == JEWEL_H || firstJewel.getType() == JEWEL_V) {
					bombRowColumn(firstJewel);
				}
			} else {
				secondJewel = jewelSprites[row][column];
				int x1 = firstJewel.getRow();
				int y1 = firstJewel.getColumn();

				int x2 = secondJewel.getRow();
				int y2 = secondJewel.getColumn();
				if (firstJewel.getType() != JEWEL_RAY && firstJewel.getType() != JEWEL_H
						&& firstJewel.getType() != JEWEL_V)
					firstJewel.stopAnimation(0);
				// Same row with columns one apart: a partner in the lower column means a move
				// left.
				if (x1 == x2 && (y1 == y2 + 1 || y1 == y2 - 1)) {
					if (y1 == y2 + 1)
						moveDir = MOVE_LEFT;
					else
						moveDir = MOVE_RIGHT;
					gameActivity.playSound(SOUND_SWAP);
					gameState = STATE_SWAP;
				} else if (y1 == y2 && (x1 == x2 + 1 || x1 == x2 - 1)) {
					if (x1 == x2 + 1)
						moveDir = MOVE_UP;
					else
						moveDir = MOVE_DOWN;
					gameActivity.playSound(SOUND_SWAP);
					gameState = STATE_SWAP;
				} else {
					firstJewel = jewelSprites[row][column];
					if (firstJewel.getType() != JEWEL_RAY && firstJewel.getType() != JEWEL_H
							&& firstJewel.getType() != JEWEL_V)
						firstJewel.animate(50);
					secondJewel = null;
				}
			}
		}
	}

	/**
	 * Queues the ray jewel itself, then every cell in row order whose value equals the one at
	 * (row, column), the partner included, and switches to STATE_RAY. The 1000-point bonus is
	 * added to the shown score at once too, skipping the frame-by-frame count.
	 */
	private void manageJewelRay(int row, int column, JewelSprite jewel) {
		rayList.add(jewel);
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				if (grids[i][j] == grids[row][column]) {
					rayList.add(jewelSprites[i][j]);
				}
			}
		}

		score += 1000;
		scoreString.setNumber(scoreString.getNumber() + 1000);
		firstJewel = null;
		secondJewel = null;
		gameState = STATE_RAY;
	}

	/**
	 * Turns a drag that began on the selected jewel into a swap once it has moved more than 10 px
	 * from the touch-down point. The larger of the horizontal and vertical distance picks the axis
	 * and its sign the direction, so a drag 30 px left and 12 px down swaps with the left
	 * neighbour. The neighbour must lie within the checked row and column limits and hold a jewel.
	 */
	public void touchMoveXY(float x, float y) {
		if (firstJewel != null && firstJewel.contains(downX, downY)) {
			int dx = (int) Math.abs(x - downX);
			int dy = (int) Math.abs(y - downY);
			if(dx>10||dy>10){
				int row = firstJewel.getRow();
				int column = firstJewel.getColumn();
				if (dx > dy) {
					if (x < downX) {
						if (column>0&&grids[row][column - 1] > 0) {
							secondJewel = jewelSprites[row][column - 1];
							if (firstJewel.getType() != JEWEL_RAY
									&& firstJewel.getType() != JEWEL_H
									&& firstJewel.getType() != JEWEL_V)
								firstJewel.stopAnimation(0);
							moveDir = MOVE_LEFT;
							gameState = STATE_SWAP;
							gameActivity.playSound(SOUND_SWAP);
						}
					} else {
						if (column<6&&grids[row][column + 1] > 0) {
							secondJewel = jewelSprites[row][column + 1];
							if (firstJewel.getType() != JEWEL_RAY
									&& firstJewel.getType() != JEWEL_H
									&& firstJewel.getType() != JEWEL_V)
								firstJewel.stopAnimation(0);
							moveDir = MOVE_RIGHT;
							gameState = STATE_SWAP;
							gameActivity.playSound(SOUND_SWAP);
						}
					}
				} else {
					if (y < downY) {
						if (row>0&&grids[row - 1][column] > 0) {
							secondJewel = jewelSprites[row - 1][column];
							if (firstJewel.getType() != JEWEL_RAY
									&& firstJewel.getType() != JEWEL_H
									&& firstJewel.getType() != JEWEL_V)
								firstJewel.stopAnimation(0);
							moveDir = MOVE_UP;
							gameState = STATE_SWAP;
							gameActivity.playSound(SOUND_SWAP);
						}
					} else {
						if (row<8&&grids[row + 1][column] > 0) {
							secondJewel = jewelSprites[row + 1][column];
							if (firstJewel.getType() != JEWEL_RAY
									&& firstJewel.getType() != JEWEL_H
									&& firstJewel.getType() != JEWEL_V)
								firstJewel.stopAnimation(0);
							moveDir = MOVE_DOWN;
							gameState = STATE_SWAP;
							gameActivity.playSound(SOUND_SWAP);
						}
					}
				}
			}
		}
	}

	/**
	 * Deferred detach for a finished single-cell explosion, as in removeBombSprite.
	 */
	private void removeBombRay(final BombSprite bombray) {
		gameActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				bombray.detachSelf();
				bombray.setInUse(false);
			}
		});
	}

	// Destroys the jewel at the given cell, if there is one
	private void bombSingle(int row, int column) {
		// Out-of-range cells, holes and cells already cleared are ignored, so callers may pass a
		// whole row or column or the same cell twice. A cleared jewel joins allCanList for
		// logicFall to refill and scores 15.
		if (row >= 0 && row < ROWS && column >= 0 && column < COLUMNS
				&& grids[row][column] > 0) {
			jewelSprites[row][column].detachSelf();
			allCanList.add(jewelSprites[row][column]);
			grids[row][column] = 0;

			blockSprites[row][column].changeType();

			final BombSprite bombray = gameActivity.getBombRay();
			bombray.setPosition(
					points[row][column].x
							+ (JEWEL_SIZE - bombray.getWidthScaled()) / 2,
					points[row][column].y
							+ (JEWEL_SIZE - bombray.getHeightScaled()) / 2);
			gameScene.getChildByIndex(LAYER_TOP).attachChild(bombray);
			bombray.setInUse(true);
			bombray.animate(40, false, new AnimatedSprite.IAnimationListener() {
				@Override
				public void onAnimationStarted(
						AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						final AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {

				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					removeBombRay(bombray);
				}
			});
			score += 15;
		}
	}

	/**
	 * Shows a 576 px beam down a column from its top cell at 100 ms per frame; its finish sets
	 * STATE_FALL, which ends the wait begun by bombRowColumn.
	 */
	private void addRayLineV(int column) {
		final BombSprite rayLine = gameActivity.getRaylineV();
		rayLine.setHeight(576);
		rayLine.setPosition(points[0][column].x + (BLOCK_SIZE - rayLine.getWidth())
				/ 2, points[0][column].y);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(rayLine);
		rayLine.setInUse(true);
		rayLine.animate(100, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {

			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {

			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {

			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeRayLine(rayLine);
				gameState = STATE_FALL;
			}
		});
	}

	/**
	 * Horizontal counterpart: a 448 px beam, the board's width, across the row, also ending in
	 * STATE_FALL.
	 */
	private void addRayLineH(int row) {
		final BombSprite rayLine = gameActivity.getRaylineH();
		rayLine.setWidth(448);
		rayLine.setPosition(points[row][0].x,
				points[row][0].y + (BLOCK_SIZE - rayLine.getHeightScaled()) / 2);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(rayLine);
		rayLine.setInUse(true);
		rayLine.animate(100, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {

			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {

			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {

			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeRayLine(rayLine);
				gameState = STATE_FALL;
			}
		});
	}

	/**
	 * Fires an H jewel across its row or a V jewel down its column. gameState becomes -1 at once
	 * so no logic runs until the beam's finish callback sets STATE_FALL; the clearing itself runs
	 * later on the update thread, using the jewel's row and column at that time, and clears the
	 * fired jewel too since it lies in its own line.
	 */
	private void bombRowColumn(final JewelSprite jewel) {
		gameState = -1;
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (jewel.getType() == JEWEL_H) {
					for (int i = 0; i < COLUMNS; i++) {
						bombSingle(jewel.getRow(), i);
					}
					addRayLineH(jewel.getRow());
				} else {
					for (int i = 0; i < ROWS; i++) {
						bombSingle(i, jewel.getColumn());
					}
					addRayLineV(jewel.getColumn());
				}
				gameActivity.mCamera.shake(0.5f, 3.0f);
			}
		});
		if(gameActivity.effectState){
			gameActivity.playSound(SOUND_BOMB);
		}
		// The selection is cleared so the next tap starts fresh.
		firstJewel = null;
		secondJewel = null;
	}

	/**
	 * Restarts at gameActivity.currLevel: every jewel is detached and released, grids set to -1
	 * and block types reset to 1, the selection and end flags cleared, then initLevel deals a new
	 * board and the slide-in and 2 s start timer run as on first load. Clearing the child scene
	 * closes the game-over or pause scene.
	 */
	public void gotoLevel() {
		gameState = -1;
		moveDir = 0;
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				blocks[i][j] = 0;
				blockSprites[i][j].setType(1);
				// Holes, marked -1, hold no sprite and are skipped.
				if (grids[i][j] != -1) {
					jewelSprites[i][j].detachSelf();
					jewelSprites[i][j].setInUse(false);
				}
				grids[i][j] = -1;
			}
		}

		if (firstJewel != null) {
			firstJewel.stopAnimation(0);
			firstJewel = null;
		}
		secondJewel = null;
		gameOver = false;
		win = false;
		initLevel();
		gameScene.getChildByIndex(LAYER_BLOCK).registerEntityModifier(
				blockAnimateIn.deepCopy());
		gameScene.getChildByIndex(LAYER_JEWEL).registerEntityModifier(
				jewelAnimateIn.deepCopy());
		gameScene.registerUpdateHandler(new TimerHandler(2.0f,
				new ITimerCallback() {

					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						gameState = STATE_CHECK;
						gameScene.unregisterUpdateHandler(pTimerHandler);
						gameScene.getChildByIndex(LAYER_JEWEL).clearEntityModifiers();
						gameScene.getChildByIndex(LAYER_BLOCK).clearEntityModifiers();
					}
				}));
		gameScene.clearChildScene();
	}

	/**
	 * Closes the pause scene, restarts the music when enabled and lets update() run logic again.
	 */
	public void resumeGame() {
		gameScene.clearChildScene();
		if (MainActivity.musicState && MainActivity.backMusic != null) {
			MainActivity.backMusic.play();
		}
		gamePaused = false;
		gameActivity.loadAd();
	}
}
