/*
 * Runs one level of a tile-matching board game inside an AndEngine layout activity. It loads every
 * texture into one atlas, then the sounds and the level table, and hands a Scene to Game, which an
 * update handler drives each frame. It keeps reusable pools of jewel, bomb, ray and line sprites
 * that Game draws from, turns board touches into a row and column for Game, and builds the
 * game-over and pause menus that are shown as child scenes over the board. Menu buttons play a
 * short press animation, and only then queue the level change, restart or resume onto the update
 * thread. Banner and interstitial ads are set up in onCreate and driven through a Handler.
 */
package com.ralvator.angkorquest;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvator.angkorquest.util.BombSprite;
import com.ralvator.angkorquest.util.Constant;
import com.ralvator.angkorquest.util.JewelSprite;
import com.ralvator.angkorquest.util.ShakeCamera;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.SAXUtils;
import org.andengine.util.level.IEntityLoader;
import org.andengine.util.level.LevelLoader;
import org.xml.sax.Attributes;

public class AngkorQuestActivity extends LayoutGameActivity implements IOnSceneTouchListener, Constant {
	/**
	 * Starts at the 720-tall default and is overwritten from MainActivity in
	 * onCreateEngineOptions, so the value read in onCreate is MainActivity's and not this default.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;

	public TextureRegion bgRegion, topRegion, timebgRegion, timeRegion, bottomRegion, starRegion, overBgRegion, pauseTitleRegion;
	public TiledTextureRegion[] jewelsRegions;
	public TiledTextureRegion[] bombRegions;
	public TiledTextureRegion blockRegion, bombrayRegion, tipHRegion, tipVRegion;
	public TiledTextureRegion raylineVRegion, raylineHRegion, continueRegion, resetRegion, menuRegion,pauseRegion,resumeRegion,pauseMenuRegion;
	public TiledTextureRegion[] fontRegions;

	public Sprite star1Sprite, star2Sprite, star3Sprite;
	public TextSprite currScore, timeBonus, totalScore, bestScore;

	public boolean effectState, musicState;
	public Sound swapSound, removeSound, buttonSound, raySound, nomoveSound, loseSound, winSound, fallSound, bombSound;
	public Sound[] starOkSounds;
	public MenuScene overScene, pauseScene;
	public AnimatedSprite resetButton, backButton, nextButton;

	public ShakeCamera mCamera;
	private BuildableBitmapTextureAtlas mBuildableTexture;

	private Game game;

	/**
	 * Maps a level number to that level's comma-separated cell list, filled by the TAG_ENTITY
	 * loader while level.odx is parsed.
	 */
	private SparseArray<String> levelMap;
	private LevelLoader levelLoader;

	/**
	 * One shared ROWS by COLUMNS buffer; getLevel overwrites it on every call and returns this
	 * same array, so an earlier result changes when another level is read.
	 */
	private int[][] levelArray;
	/**
	 * Sprite pools: a sprite is appended once and stays in its list for reuse, and the isInUse
	 * flag decides whether a getter may hand it out again.
	 */
	private ArrayList<JewelSprite> jewels;
	private ArrayList<BombSprite> bombs, bombrays, rayVlines, rayHlines;

	/**
	 * Level being played, read from the "level" intent extra (1 when absent) and advanced by the
	 * next button.
	 */
	public int currLevel;
	
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread;
	 * the game thread calls showIMAd or loadAd, and the ad calls run there. What 0 shows the
	 * interstitial only if one has finished loading; any other what starts a new load.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
				break;
			default:
				interstitial.loadAd(interAdRequest);
				break;
			}
		}
	};
	
	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pCallback) throws Exception {
		pCallback.onPopulateSceneFinished();
	}

	/**
	 * AndEngine builds the engine from these options during super.onCreate. The camera is a
	 * ShakeCamera sized to MainActivity's resolution, in fixed portrait with a fill resolution
	 * policy, and both sound and music are enabled so the SoundFactory calls and MainActivity's
	 * music can work.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		CAMERA_WIDTH = MainActivity.CAMERA_WIDTH;
		CAMERA_HEIGHT = MainActivity.CAMERA_HEIGHT;
		mCamera = new ShakeCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	/**
	 * The lists and the level buffer are made before anything that may use them; then textures,
	 * sounds and levels load in that order before AndEngine is told resources are ready and moves
	 * on to onCreateScene.
	 */
	@Override
	public void onCreateResources(OnCreateResourcesCallback pCallback)
			throws Exception {
		levelArray = new int[ROWS][COLUMNS];
		jewels = new ArrayList<JewelSprite>();
		bombs = new ArrayList<BombSprite>();
		bombrays = new ArrayList<BombSprite>();
		rayVlines = new ArrayList<BombSprite>();
		rayHlines = new ArrayList<BombSprite>();

		loadTextures();

		loadSounds();

		loadLevels();

		pCallback.onCreateResourcesFinished();
	}

	/**
	 * Both entity loaders are registered first but only read levelMap while loadLevelFromAsset
	 * parses, so the map must be created before that call and not before registration. The
	 * TAG_LEVEL loader only accepts the wrapper tag. Each TAG_ENTITY stores its data attribute
	 * under its level number; a missing level attribute throws, a missing data attribute stores an
	 * empty string, and a repeated level number replaces the earlier entry. A read failure is only
	 * logged, which leaves the map empty.
	 */
	private void loadLevels() {
		currLevel = getIntent().getIntExtra("level", 1);
		levelLoader = new LevelLoader();
		levelLoader.setAssetBasePath("level/");
		levelLoader.registerEntityLoader(TAG_LEVEL, new IEntityLoader() {
			@Override
			public IEntity onLoadEntity(String pEntityName,
					Attributes pAttributes) {
				return null;
			}
		});
		levelLoader.registerEntityLoader(TAG_ENTITY, new IEntityLoader() {
			@Override
			public IEntity onLoadEntity(String pEntityName,
					Attributes pAttributes) {
				final int level = SAXUtils.getIntAttributeOrThrow(pAttributes,
						TAG_LEVEL);
				final String data = SAXUtils.getAttribute(pAttributes, TAG_DATA,
						"");
				levelMap.put(level, data);
				return null;
			}
		});
		levelMap = new SparseArray<String>();
		try {
			levelLoader.loadLevelFromAsset(getAssets(), "level.odx");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every region is packed into a single 2048 by 2048 bilinear atlas, and build must run before
	 * load so regions get their places. Jewel images 0 to 5 are cut into 4 by 4 tiles and 6 to 8
	 * into 10 by 1; bombs are 3 by 3 and each font is a 10 by 1 strip.
	 */
	private void loadTextures() {
		mBuildableTexture = new BuildableBitmapTextureAtlas(
				mEngine.getTextureManager(), 2048, 2048, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		bgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "gamebg.tex");
		topRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "top.tex");
		timebgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "timebg.tex");
		timeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "timebar.tex");
		jewelsRegions = new TiledTextureRegion[9];
		bombRegions = new TiledTextureRegion[6];
		for (int i = 0; i < jewelsRegions.length; i++) {
			if (i <= 5) {
				jewelsRegions[i] = BitmapTextureAtlasTextureRegionFactory
						.createTiledFromAsset(mBuildableTexture, this,
								"jewels" + i + ".tex", 4, 4);
			} else {
				jewelsRegions[i] = BitmapTextureAtlasTextureRegionFactory
						.createTiledFromAsset(mBuildableTexture, this,
								"jewels" + i + ".tex", 10, 1);
			}
		}
		for (int i = 0; i < bombRegions.length; i++) {
			bombRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createTiledFromAsset(mBuildableTexture, this, "bomb" + i
							+ ".tex", 3, 3);
		}

		blockRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "block.tex", 14,
						2);

		bombrayRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "bombray.tex",
						11, 1);

		raylineVRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "rayv.tex", 4, 1);
		raylineHRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "rayh.tex", 1, 4);

		bottomRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "bottom.tex");
		tipHRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "arrows_h.tex",
						1, 5);
		tipVRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "arrows_v.tex",
						5, 1);

		overBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "overbg.tex");
		continueRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "next.tex", 2, 1);
		resetRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "reset.tex", 2,
						1);
		menuRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "menu.tex", 2, 1);

		starRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "star.tex");
		pauseRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "pause.tex", 2,
						1);

		pauseTitleRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "pausetitle.tex");
		resumeRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "resume.tex", 2,
						1);
		pauseMenuRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "pausemenu.tex",
						2, 1);

		fontRegions = new TiledTextureRegion[2];
		for (int i = 0; i < fontRegions.length; i++) {
			fontRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createTiledFromAsset(mBuildableTexture, this, "font" + i
							+ ".tex", 10, 1);
		}

		// The BlackPawn builder arguments are border spacing, source spacing and source padding. A
		// failed build is only logged, and load still runs afterwards.
		try {
			mBuildableTexture.build(new BlackPawnTextureAtlasBuilder<>(
					0, 1, 1));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}
		mBuildableTexture.load();
	}

	/**
	 * Effect and music switches come from the "data" preferences and default to on when never
	 * saved. All sounds share one try block, so the first failing file stops the rest from loading
	 * and those fields stay null.
	 */
	private void loadSounds() {
		SharedPreferences sharedPre = getSharedPreferences("data",
				MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
		try {
			SoundFactory.setAssetBasePath("audio/");
			swapSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "swap.ogg");
			removeSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "remove.ogg");
			buttonSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "button.ogg");
			raySound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "ray.ogg");
			winSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "win.ogg");
			loseSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "lose.ogg");
			fallSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "fall.ogg");
			nomoveSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "nomove.ogg");
			bombSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "bomb.ogg");

			// Three star sounds are loaded into an array for other code to play; playSound has no
			// case for them.
			starOkSounds = new Sound[3];
			for (int i = 0; i < starOkSounds.length; i++) {
				starOkSounds[i] = SoundFactory.createSoundFromAsset(
						getSoundManager(), this, "starok" + i + ".ogg");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Game.init runs before the over and pause scenes are built, and the update handler forwards
	 * each frame's elapsed seconds to game.update. Binding touch areas on ACTION_DOWN keeps a
	 * pressed menu button receiving the rest of that gesture even if the finger slides off it.
	 */
	@Override
	public void onCreateScene(OnCreateSceneCallback pCallback) throws Exception {
		Scene scene = new Scene();

		game = new Game(scene, this);
		game.init();

		scene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				game.update(pSecondsElapsed);
			}
		});

		initOverScene();
		initPauseScene();

		scene.setOnSceneTouchListener(this);
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		pCallback.onCreateSceneFinished(scene);
	}

	/**
	 * LayoutGameActivity inflates this layout and draws the engine into the surface view with the
	 * id returned below.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.game;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}

	public void hideLoadingImage() {
		// View changes must run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((ImageView) findViewById(R.id.loadingImage))
						.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Entry i*COLUMNS+j of the stored list becomes cell [i][j]. For example, row 2, column 3 reads
	 * entry 2*COLUMNS+3. A level with no entry in levelMap makes split throw a
	 * NullPointerException, and a list shorter than ROWS*COLUMNS throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int[][] getLevel(int level) {
		String[] levelData = levelMap.get(level).split(",");
		for (int i = 0; i < levelArray.length; i++) {
			for (int j = 0; j < levelArray[i].length; j++) {
				levelArray[i][j] = Integer.parseInt(levelData[i * COLUMNS
						+ j]);
			}
		}
		return levelArray;
	}

	/**
	 * Returns a free pooled jewel of the requested type, clearing leftover modifiers and resetting
	 * its state, or makes a new one. Each new sprite gets a deep copy of the tiled region so its
	 * tile index is its own. The returned jewel is still marked not in use, so the caller must
	 * mark it used, or the next call for that type hands back the same sprite.
	 */
	public JewelSprite getJewelSprite(int type) {
		JewelSprite jewel;
		for (int i = 0; i < jewels.size(); i++) {
			jewel = jewels.get(i);
			if (!jewel.isInUse() && jewel.getType() == type) {
				jewel.clearEntityModifiers();
				jewel.setJewelState(JewelSprite.JEWEL_NORMAL);
				return jewel;
			}
		}
		jewel = new JewelSprite(0, 0, JEWEL_SIZE, JEWEL_SIZE,
				jewelsRegions[type].deepCopy(), getVertexBufferObjectManager());
		jewel.setType(type);
		jewel.setInUse(false);
		jewel.setJewelState(JewelSprite.JEWEL_NORMAL);
		jewels.add(jewel);
		return jewel;
	}

	/**
	 * Reuses a free bomb of the same type; a new one is made from that type's region.
	 */
	public BombSprite getBombSprite(int type) {
		BombSprite bomb;
		for (int i = 0; i < bombs.size(); i++) {
			bomb = bombs.get(i);
			if (!bomb.isInUse() && bomb.getType() == type) {
				return bomb;
			}
		}
		bomb = new BombSprite(0, 0, bombRegions[type].deepCopy(),
				getVertexBufferObjectManager());
		bomb.setType(type);
		// Like the jewel pool, the bomb stays free until the caller marks it used.
		bomb.setInUse(false);
		bombs.add(bomb);
		return bomb;
	}

	/**
	 * Pool for the 100 by 100 bomb ray animation; any free one is reused regardless of type, and
	 * the caller must mark it used.
	 */
	public BombSprite getBombRay() {
		BombSprite bombray;
		for (int i = 0; i < bombrays.size(); i++) {
			bombray = bombrays.get(i);
			if (!bombray.isInUse()) {
				return bombray;
			}
		}
		bombray = new BombSprite(0, 0, 100, 100, bombrayRegion.deepCopy(), getVertexBufferObjectManager());
		bombray.setInUse(false);
		bombrays.add(bombray);
		return bombray;
	}

	/**
	 * Vertical and horizontal ray lines keep separate pools because their regions differ (4 by 1
	 * tiles against 1 by 4).
	 */
	public BombSprite getRaylineV() {
		BombSprite rayline;
		for (int i = 0; i < rayVlines.size(); i++) {
			rayline = rayVlines.get(i);
			if (!rayline.isInUse()) {
				return rayline;
			}
		}
		rayline = new BombSprite(0, 0, raylineVRegion.deepCopy(), getVertexBufferObjectManager());
		rayline.setInUse(false);
		rayVlines.add(rayline);
		return rayline;
	}

	public BombSprite getRaylineH() {
		BombSprite rayline;
		for (int i = 0; i < rayHlines.size(); i++) {
			rayline = rayHlines.get(i);
			if (!rayline.isInUse()) {
				return rayline;
			}
		}
		rayline = new BombSprite(0, 0, raylineHRegion.deepCopy(), getVertexBufferObjectManager());
		rayline.setInUse(false);
		rayHlines.add(rayline);
		return rayline;
	}

	/**
	 * Every event is consumed. Touches are ignored while a menu child scene is up or while Game is
	 * not in STATE_TOUCH.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (game.gameScene.hasChildScene()) {
			return true;
		}
		if (game.gameState != STATE_TOUCH) {
			return true;
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			int x = (int) pSceneTouchEvent.getX();
			int y = (int) pSceneTouchEvent.getY();
			// The down point is recorded before the board bounds check, so Game gets it even for a
			// press outside the board.
			game.downX = x;
			game.downY = y;
			// Integer division truncates toward zero, so without this check a touch a few pixels
			// left of or above the board would still give column or row 0.
			if (x >= Game.OFFSET_X && y >= Game.OFFSET_Y) {
				// Board cells are 64 pixels, 9 rows by 7 columns
				int row = (y - Game.OFFSET_Y) / BLOCK_SIZE;
				int column = (x - Game.OFFSET_X) / BLOCK_SIZE;
				// This catches touches past the right or bottom edge. For example, a press
				// 2*BLOCK_SIZE+10 pixels below OFFSET_Y gives row 2, and one ROWS*BLOCK_SIZE or
				// more below gives a row of ROWS or more and is dropped.
				if (row < 0 || row >= ROWS || column < 0
						|| column >= COLUMNS) {
					return true;
				}
				game.touchDownRowColumn(row, column);
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
			game.touchMoveXY(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		}
		return true;
	}

	/**
	 * Plays nothing when effects are off; unknown type codes are ignored.
	 */
	public void playSound(int type) {
		if (!effectState) {
			return;
		}
		switch (type) {
		case SOUND_SWAP:
			swapSound.play();
			break;
		case SOUND_REMOVE:
			removeSound.play();
			break;
		case SOUND_BOMB:
			bombSound.play();
			break;
		case SOUND_BUTTON:
			buttonSound.play();
			break;
		case SOUND_RAY:
			raySound.play();
			break;
		case SOUND_WIN:
			winSound.play();
			break;
		case SOUND_LOSE:
			loseSound.play();
			break;
		case SOUND_NOMOVE:
			nomoveSound.play();
			break;
		case SOUND_FALL:
			fallSound.play();
			break;
		default:
			break;
		}
	}

	/**
	 * The menu's own background is off and a full-screen black rectangle at 60% alpha dims the
	 * board instead. The score panel is centred horizontally and within a 576-pixel band starting
	 * at OFFSET_Y. For example, a 400-pixel-tall panel sits at OFFSET_Y + 88.
	 */
	private void initOverScene() {
		overScene = new MenuScene(mCamera);
		overScene.setBackgroundEnabled(false);
		Rectangle grayBg = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				getVertexBufferObjectManager());
		grayBg.setPosition(0, 0);
		overScene.attachChild(grayBg);
		grayBg.setColor(0f, 0f, 0f);
		grayBg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		grayBg.setAlpha(0.6f);

		Sprite overScore = new Sprite(0, 0, overBgRegion, getVertexBufferObjectManager());
		overScore.setPosition((CAMERA_WIDTH - overScore.getWidthScaled()) / 2,
				Game.OFFSET_Y + (576 - overScore.getHeightScaled()) / 2);
		overScene.attachChild(overScore);

		// The four score texts and three stars are children of the panel, so the positions set
		// below are relative to the panel rather than the screen.
		currScore = new TextSprite(6, 120, 27, false, fontRegions[1], overScene, this);
		currScore.attach(overScore);
		timeBonus = new TextSprite(6, 120, 27, false, fontRegions[1], overScene, this);
		timeBonus.attach(overScore);
		totalScore = new TextSprite(6, 120, 27, false, fontRegions[1], overScene, this);
		totalScore.attach(overScore);
		bestScore = new TextSprite(6, 120, 27, false, fontRegions[1], overScene, this);
		bestScore.attach(overScore);

		bestScore.setPosition(230, 130);
		timeBonus.setPosition(230, 160);
		currScore.setPosition(230, 190);
		totalScore.setPosition(230, 220);

		// Each star gets its own deep copy of the region so it can be shown, hidden or tinted on
		// its own.
		star1Sprite = new Sprite(0, 0, starRegion.deepCopy(), getVertexBufferObjectManager());
		overScore.attachChild(star1Sprite);
		star1Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			star1Sprite.setPosition(90, 64);

		star2Sprite = new Sprite(0, 0, starRegion.deepCopy(), getVertexBufferObjectManager());
		overScore.attachChild(star2Sprite);
		star2Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			star2Sprite.setPosition(165, 64);

		star3Sprite = new Sprite(0, 0, starRegion.deepCopy(), getVertexBufferObjectManager());
		overScore.attachChild(star3Sprite);
		star3Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			star3Sprite.setPosition(240, 64);

		nextButton = new AnimatedSprite(0, 0, continueRegion, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Only a visible next button reacts, so it can be hidden when a level is lost. The
				// press plays frames 0, 1, 0 for 50 ms each, and the level change waits until that
				// 150 ms animation finishes.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && isVisible()) {
					playSound(SOUND_BUTTON);
				long[] pFrameDuration = {50,50,50};
				int[] pFrames = {0,1,0};
				animate(pFrameDuration,pFrames,0,new IAnimationListener(){

					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						currLevel++;
						// Past the last level play wraps to level 1; for example, finishing level
						// LEVELS leads to level 1.
						currLevel=currLevel>LEVELS?1:currLevel;
						gotoLevel();
					}

					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
							int pNewFrameIndex) {}

					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {}

					public void onAnimationStarted(
							AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

					}
				});
				}
				return true;
			}
		};
		nextButton.setPosition(
			(overScore.getWidthScaled() -nextButton.getWidthScaled() ) / 2,
				252);
		overScore.attachChild(nextButton);
		overScene.registerTouchArea(nextButton);
		// Replays the current level after the same press animation, without changing currLevel.
		resetButton = new AnimatedSprite(0, 0, resetRegion,
				getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					playSound(SOUND_BUTTON);
					long[] pFrameDuration = {50,50,50};
					int[] pFrames = {0,1,0};
					animate(pFrameDuration,pFrames,0,new IAnimationListener(){

						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							gotoLevel();
						}

						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
								int pNewFrameIndex) {}

						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {}

						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

						}
					});
				}
				return true;
			}
		};
		// Leaves this activity after the press animation.
		backButton = new AnimatedSprite(0, 0, menuRegion, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					playSound(SOUND_BUTTON);
					long[] pFrameDuration = {50,50,50};
					int[] pFrames = {0,1,0};
					animate(pFrameDuration,pFrames,0,new IAnimationListener(){

						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							finish();
						}

						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
								int pNewFrameIndex) {}

						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {}

						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

						}
					});
				}
				return true;
			}
		};
		// Restart sits 26 pixels right of next and menu 26 pixels left of it, all on next's row.
		resetButton.setPosition(nextButton.getX()+nextButton.getWidthScaled()+26, nextButton.getY());
		backButton.setPosition(nextButton.getX()-backButton.getWidthScaled()-26, nextButton.getY());



		overScore.attachChild(resetButton);
		overScene.registerTouchArea(resetButton);
		overScore.attachChild(backButton);
		overScene.registerTouchArea(backButton);
	}

	/**
	 * Same dimmed overlay as the game-over menu; the title, resume and menu buttons are attached
	 * straight to the menu scene, so their positions are screen coordinates.
	 */
	private void initPauseScene(){
		pauseScene = new MenuScene(mCamera);
		pauseScene.setBackgroundEnabled(false);
		Rectangle pauseBg = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				getVertexBufferObjectManager());
		pauseBg.setPosition(0, 0);
		pauseScene.attachChild(pauseBg);
		pauseBg.setColor(0f, 0f, 0f);
		pauseBg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		pauseBg.setAlpha(0.6f);

		Sprite pauseTitle = new Sprite(0, 0, pauseTitleRegion, getVertexBufferObjectManager());
		pauseTitle.setPosition((CAMERA_WIDTH - pauseTitle.getWidthScaled()) / 2, Game.OFFSET_Y+20);
		AnimatedSprite resumeButton = new AnimatedSprite(0, 0, resumeRegion, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// Unlike playSound, these buttons use MainActivity's static effect switch and
					// button sound.
					if (MainActivity.effectState) {
						MainActivity.buttonSound.play();
					}
					long[] pFrameDuration = {50,50,50};
					int[] pFrames = {0,1,0};
					animate(pFrameDuration,pFrames,0,new IAnimationListener(){

						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							resumeGame();
						}

						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
								int pNewFrameIndex) {}

						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {}

						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

						}
					});
				}
				return true;
			}
		};
		AnimatedSprite menuButton = new AnimatedSprite(0, 0, pauseMenuRegion, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (MainActivity.effectState) {
						MainActivity.buttonSound.play();
					}
					long[] pFrameDuration = {50,50,50};
					int[] pFrames = {0,1,0};
					animate(pFrameDuration,pFrames,0,new IAnimationListener(){

						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							// Music paused when the pause menu opened is restarted before
							// returning, if music is on.
							if (MainActivity.musicState && MainActivity.backMusic != null
									&& !MainActivity.backMusic.isPlaying()) {
								MainActivity.backMusic.play();
							}
							finish();
						}

						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
								int pNewFrameIndex) {}

						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {}

						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

						}
					});
				}
				return true;
			}
		};
		resumeButton.setPosition((CAMERA_WIDTH - resumeButton.getWidthScaled()) / 2, 360);
		// Both buttons use the resume button's width for centring, so they share a left edge.
		menuButton.setPosition((CAMERA_WIDTH - resumeButton.getWidthScaled()) / 2, 500);

		pauseScene.attachChild(resumeButton);
		pauseScene.attachChild(menuButton);
		pauseScene.registerTouchArea(resumeButton);
		pauseScene.registerTouchArea(menuButton);
		pauseScene.attachChild(pauseTitle);
	}
	/**
	 * Queued to the engine's update thread so Game changes happen there and not inside the touch
	 * or animation callback.
	 */
	private void resumeGame() {
		runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				game.resumeGame();
			}
		});
	}
	private void gotoLevel() {
		runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				game.gotoLevel();
			}
		});
	}
	/**
	 * Background music follows the engine lifecycle: it restarts on resume when enabled and not
	 * already playing, and pauses when the engine pauses.
	 */
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		if (MainActivity.musicState && MainActivity.backMusic != null
				&& !MainActivity.backMusic.isPlaying()) {
			MainActivity.backMusic.play();
		}
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		if (MainActivity.musicState && MainActivity.backMusic != null
				&& MainActivity.backMusic.isPlaying()) {
			MainActivity.backMusic.pause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the pause menu instead of leaving. While any menu is already shown, or the
		// scene is not made yet, the key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (game != null && !game.gameScene.hasChildScene()) {
				// gamePaused is set before the pause menu is attached, and showIMAd only shows an
				// interstitial that has already loaded.
				game.gamePaused = true;
				if (MainActivity.musicState && MainActivity.backMusic != null) {
					MainActivity.backMusic.pause();
				}
				game.gameScene.setChildScene(pauseScene);
				showIMAd();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private AdView adView;


	/**
	 * The banner is paused before the activity pauses and resumed after it resumes, following the
	 * activity lifecycle.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * The banner is destroyed before the activity finishes tearing down.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// The banner is only added when MainActivity's height differs from 720; it is anchored
		// bottom-centre above the game layout. The interstitial is always created, but it only
		// loads once loadAd is called.
		if (CAMERA_HEIGHT != 720) {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			addContentView(adView, params);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interAdRequest = new AdRequest.Builder().build();

	}
	private InterstitialAd interstitial;
	private AdRequest interAdRequest;
	/**
	 * Both methods only post a message, so they may be called from any thread; the handler does
	 * the ad work.
	 */
	public void showIMAd() {
		handler.sendEmptyMessage(0);
	}
	public void loadAd() {
		handler.sendEmptyMessage(1);
	}
}
