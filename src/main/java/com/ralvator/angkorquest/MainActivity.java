/*
 * Main menu of an AndEngine game that places a render surface and an Android level list in one
 * layout and shows one of them at a time. Resource loading reads the music and effect flags from
 * the "data" preferences before textures are chosen. The scene is then built from layered
 * entities. Tapping start plays a short animation whose end calls switchScene, which swaps view
 * visibility on the UI thread and reloads level progress from the same preferences. currentScene
 * records which view is showing, and the back key uses it to decide between returning from the
 * list and asking to exit.
 */
package com.ralvator.angkorquest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvator.angkorquest.util.ButtonSprite;
import com.ralvator.angkorquest.util.Constant;
import com.ralvator.util.TransparentBitmapTextureAtlas;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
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
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.math.MathUtils;

public class MainActivity extends LayoutGameActivity{
	
	/**
	 * Overwritten by calScreenSize before the camera is built; 480x720 stays in effect when the
	 * screen's aspect ratio is below 1.6.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	
	public static final int MAIN_SCENE = 1;
	public static final int OPTION_SCENE = 2;
	/**
	 * Set to MAIN_SCENE in onSetContentView and to -1 while a switchScene runnable is pending, so
	 * a back press in that gap falls through to the superclass.
	 */
	private int currentScene = 0;
	
	private Scene mainScene;
	
	/**
	 * Layer indices match the order in which onCreateScene attaches empty entities, so the
	 * background layer draws beneath the button layer.
	 */
	private final static int LAYER_BACK = 0;
	private final static int LAYER_BUTTON = LAYER_BACK + 1;
	private final static int LAYER_COUNT = LAYER_BUTTON + 1;
	
	private BuildableBitmapTextureAtlas mBuildableTexture;
	public TextureRegion bgRegion,titleRegion;
	public TiledTextureRegion startRegion,moreRegion;
	
	public TransparentBitmapTextureAtlas musicTexture,effectTexture;
	public TextureRegion musicRegion,effectRegion;
	
	private Camera mCamera;
	
	/**
	 * Shared with the rest of the program as statics; loaded in loadSounds, flipped by the icon
	 * sprites and saved back under "music" and "effect".
	 */
	public static boolean musicState;
	public static boolean effectState;
	
	public static Music backMusic;
	public static Sound buttonSound;
	
	private RenderSurfaceView engineView;
	private RelativeLayout optionView;
	private LevelAdapter listAdapter;
	private ArrayList<LevelInfo> mlevelList;
	private int topLevel;
	
	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.main_surface;
	}
	
	@Override
	public EngineOptions onCreateEngineOptions() {		
		// Must run before the Camera is constructed, because the camera size is read from the
		// static fields it sets.
		calScreenSize();
		mCamera = new Camera(0,0,CAMERA_WIDTH,CAMERA_HEIGHT);
		EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new FillResolutionPolicy(), mCamera);
		
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}
	
	/**
	 * Compares the long side to the short side in either orientation. Example: 1080x1920 gives
	 * 1.78, so 480x854; 480x800 gives 1.67, so 480x800; 768x1024 gives 1.33, leaving the fields
	 * unchanged.
	 */
	private void calScreenSize(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if((float)metrics.widthPixels / metrics.heightPixels >= 1.7f
				|| (float)metrics.heightPixels / metrics.widthPixels >= 1.7f){
			CAMERA_WIDTH = 480;
			CAMERA_HEIGHT = 854;
		}else if((float)metrics.widthPixels / metrics.heightPixels >= 1.6f
				|| (float)metrics.heightPixels / metrics.widthPixels >= 1.6f){
			CAMERA_WIDTH = 480;
			CAMERA_HEIGHT = 800;
		}
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback pCallback) throws Exception {
		// loadSounds must come first: it reads musicState and effectState, which loadTextures uses
		// to pick the on or off icon assets.
		loadSounds();
		loadTextures();
		pCallback.onCreateResourcesFinished();
	}

	private void loadTextures() {		
		// Regions get no fixed coordinates here; the build call below packs them into this
		// 1024x1024 atlas, so it has to come before load.
		mBuildableTexture = new BuildableBitmapTextureAtlas(mEngine.getTextureManager(),
				1024,1024,TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		bgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "mainbg.tex");
		titleRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "titleen.tex");
		// Tiled 2 by 1, giving frames 0 and 1 that the button animations step through.
		startRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "start.tex", 2, 1);
		moreRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "more.tex", 2, 1);
		
		// Each icon has its own small atlas holding one image at 0,0, so a toggle handler can
		// clear the atlas and reload a different image into the same spot while the sprite keeps
		// its original region.
		musicTexture = new TransparentBitmapTextureAtlas(getTextureManager(), 128 ,128 ,
				TextureOptions.BILINEAR);
		musicRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(musicTexture, this, musicState ? "musicon.tex" : "musicoff.tex", 0, 0);
		musicTexture.load();
		effectTexture = new TransparentBitmapTextureAtlas(getTextureManager(), 128 ,128 ,
				TextureOptions.BILINEAR);
		effectRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(effectTexture, this, effectState ? "effecton.tex" : "effectoff.tex", 0, 0);
		effectTexture.load();
		
		try {
			// A failed build is only printed; the atlas is still loaded on the next line.
			this.mBuildableTexture.build(new BlackPawnTextureAtlasBuilder<>(0, 1, 1));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}	
	    this.mBuildableTexture.load();		
	}

	private void loadSounds() {
        //初始化音效
		SharedPreferences sharedPre = getSharedPreferences("data", Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
        try 
        {
                MusicFactory.setAssetBasePath("audio/");
                backMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(),this, "back0.ogg");
                // Looping lets the menu music run until it is paused by a toggle or onPauseGame.
                backMusic.setLooping(true);
                
                SoundFactory.setAssetBasePath("audio/");
        		buttonSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "button.ogg");

        } catch (final IllegalStateException e) {
                e.printStackTrace();
        } catch (final IOException e) {
                e.printStackTrace();
        }
	}
	
	@Override
	public void onCreateScene(OnCreateSceneCallback pCallback) throws Exception {
		mainScene = new Scene();
		// Adds LAYER_COUNT empty entities; getChildByIndex(LAYER_BACK) and
		// getChildByIndex(LAYER_BUTTON) rely on this attach order.
		for(int i=0;i<LAYER_COUNT;i++){
			mainScene.attachChild(new Entity());
		}
		// The full-screen background sprite covers the camera, so clearing the scene background is
		// unneeded.
		mainScene.setBackgroundEnabled(false);
		
		mainScene.getChildByIndex(LAYER_BACK).attachChild(new Sprite(0, 0,
				CAMERA_WIDTH, CAMERA_HEIGHT, bgRegion, this.getVertexBufferObjectManager()));

		initButton();
		initMusicButton();
		
		// Keeps move and up events going to the touch area that received the down event.
		mainScene.setTouchAreaBindingOnActionDownEnabled(true);
		pCallback.onCreateSceneFinished(mainScene);
	}
	
	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pCallback) throws Exception {
		pCallback.onPopulateSceneFinished();
		// Music starts only after population finishes, and only if it was left on.
		if(musicState){
			backMusic.play();
		}
	}
	
	/**
	 * Captures the current scene and sets -1 before posting, because the views can only be changed
	 * on the UI thread. The call comes from the engine's animation listener or from the back
	 * button and back key. The runnable switches to the other view. When it opens the list, it
	 * first reloads level data.
	 */
	private void switchScene(){
		final int curr = currentScene;
		currentScene = -1;
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(curr==MAIN_SCENE){
					getLevelInfos();
					listAdapter.notifyDataSetChanged();
					engineView.setVisibility(View.GONE);
					optionView.setVisibility(View.VISIBLE);
					currentScene = OPTION_SCENE;
				}else{
					engineView.setVisibility(View.VISIBLE);
					optionView.setVisibility(View.GONE);
					currentScene = MAIN_SCENE;
				}
			}
		});
	}
	
	private void initButton(){
		Sprite title = new Sprite(0,0, titleRegion, this.getVertexBufferObjectManager());
		mainScene.getChildByIndex(LAYER_BACK).attachChild(title);
		// Centers the title horizontally 40 pixels from the top, using its scaled width once the
		// sprite exists.
		title.setPosition((CAMERA_WIDTH-title.getWidthScaled())/2, 40);
		
		ButtonSprite start = new ButtonSprite(0,0,startRegion,this.getVertexBufferObjectManager()){
			@Override
			public void buttonAction() {
				if(effectState){
					buttonSound.play();
				}
				// Three 50 ms frames showing frame 0, then 1, then 0, with a loop count of 0 so
				// they play once; the switch happens only after about 150 ms.
				long[] frames = { 50, 50, 50 };
				int[] id = { 0, 1, 0 };
				animate(frames, id, 0, new AnimatedSprite.IAnimationListener() {

					@Override
					public void onAnimationFinished(
							AnimatedSprite pAnimatedSprite) {
						switchScene();
					}

					@Override
					public void onAnimationStarted(
							AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}

					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
							int pNewFrameIndex) {}

					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {}
				});
			}
		};
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(start);
        mainScene.registerTouchArea(start);
        
        // The 165,519 start position is replaced below, once start has been placed.
        ButtonSprite more = new ButtonSprite(165,519, moreRegion, this.getVertexBufferObjectManager()){
			@Override
			public void buttonAction() {
				if(effectState){
					buttonSound.play();
				}
				long[] frames = { 50, 50, 50 };
				int[] id = { 0, 1, 0 };
				animate(frames, id, 0, new AnimatedSprite.IAnimationListener() {

					@Override
					public void onAnimationFinished(
							AnimatedSprite pAnimatedSprite) {
						showMoreApp();
					}

					@Override
					public void onAnimationStarted(
							AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}

					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
							int pNewFrameIndex) {}

					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {}
				});
			}
		};
		
		// Start is centered and placed below the title with a 200 pixel gap on 854-high cameras or
		// 160 otherwise; more sits 80 pixels below start at the same x.
		float x = (CAMERA_WIDTH-start.getWidthScaled())/2;
		float y = title.getY() + title.getHeightScaled() + (CAMERA_HEIGHT==854? 200:160);
		start.setPosition(x, y);
		more.setPosition(start.getX(), start.getY()+start.getHeightScaled()+80);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(more);
		mainScene.registerTouchArea(more);
	}
	
	public void showMoreApp(){
		// Picks 0 or 1 at random to choose between two spellings of the publisher search query.
		int v = MathUtils.random(0, 1);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:"+(v==0?"sampleStudio":"SampleStudio")));
		startActivity(viewIntent);
	}
	
	private void initMusicButton(){
		// The 0,610 position is replaced below so the icon sits 10 pixels from the left and bottom
		// edges.
		Sprite music = new Sprite(0,610,musicRegion,this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Acts only on ACTION_DOWN but returns true for every action, so the sprite
				// consumes the whole gesture.
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN){
					if(effectState){
						buttonSound.play();
					}
					musicState = !musicState; 
					// Clears the atlas, then reloads the other icon at 0,0; the region returned by
					// the factory is not kept because the existing region already maps that area.
					musicTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(musicTexture, MainActivity.this, musicState ? "musicon.tex" : "musicoff.tex", 0, 0);

					SharedPreferences sharedPre = getSharedPreferences("data", Context.MODE_APPEND);
					SharedPreferences.Editor editor = sharedPre.edit();
				    editor.putBoolean("music", musicState);
				    // commit writes synchronously, so the flag is stored before the music reacts.
				    editor.commit();

		        	if(musicState){
		        		backMusic.play();
		        	}else{
		        		backMusic.pause();
		        	}
				}
				return true;
			}
		};
		music.setPosition(10, CAMERA_HEIGHT - music.getHeightScaled() - 10);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(music);
		mainScene.registerTouchArea(music);
		
		Sprite effect = new Sprite(390,610,effectRegion,this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction()==MotionEvent.ACTION_DOWN){
					// The click plays before the flag flips, so it sounds when effects are being
					// turned off and is silent when they are turned on.
					if(effectState){
						buttonSound.play();
					}
					effectState = !effectState;
					effectTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(effectTexture, MainActivity.this, effectState ? "effecton.tex" : "effectoff.tex", 0, 0);
			
					SharedPreferences sharedPre = getSharedPreferences("data", Context.MODE_APPEND);
					SharedPreferences.Editor editor = sharedPre.edit();
				    editor.putBoolean("effect", effectState);
				    editor.commit();
				}
				return true;
			}
		};
		effect.setPosition(music.getX()+music.getWidthScaled()+10, music.getY());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(effect);
		mainScene.registerTouchArea(effect);
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Consumes back only in the two known scenes; with currentScene at 0 or -1 the default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(currentScene==OPTION_SCENE){
				switchScene();
				return true;
			}else if(currentScene==MAIN_SCENE){
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ExitDialog dialog = new ExitDialog(MainActivity.this, R.style.customdialog);
				dialog.show();
			}
		});
	}
	
	public void onResumeGame(){
		super.onResumeGame();
		// The game activity may have saved new scores or unlocked levels, so the list is refreshed
		// when returning to it.
		if(currentScene==OPTION_SCENE){
			getLevelInfos();
			listAdapter.notifyDataSetChanged();
		}
		if(musicState && backMusic != null && !backMusic.isPlaying()){
			backMusic.play();
		}
	}
	
	public void onPauseGame(){
		super.onPauseGame();
		// Pauses only when music is enabled; with music off it was already paused by the toggle.
		if(musicState && backMusic != null &&  backMusic.isPlaying()){
			backMusic.pause();
		}
	}
	
	protected void onSetContentView() {
		super.onSetContentView();
		// Runs once the layout is set, so the menu starts on the render surface with the level
		// list hidden.
		currentScene = MAIN_SCENE;
		engineView = (RenderSurfaceView)findViewById(R.id.main_surface);
		optionView = (RelativeLayout)findViewById(R.id.optionview);
		engineView.setVisibility(View.VISIBLE);
		optionView.setVisibility(View.GONE);
		// The list background is decoded through Android from the same asset the engine uses for
		// the menu background.
		optionView.setBackgroundDrawable(new BitmapDrawable(getBitmap()));
		
		ListView list = (ListView)findViewById(R.id.list);
		mlevelList = new ArrayList<LevelInfo>();
		getLevelInfos();
		
		listAdapter = new LevelAdapter();
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Levels 1 to topLevel are playable. Example: topLevel 3 opens positions 0 to 2,
				// and position 2 starts the game with "level" set to 3.
				if(position < topLevel){
					if(effectState){
						buttonSound.play();
					}
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, AngkorQuestActivity.class);
					intent.putExtra("level", position+1);
					startActivity(intent);
				}
			}
		});
		
		Button backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(effectState){
					buttonSound.play();
				}
				switchScene();
			}
		});
	}
	
	/**
	 * Fills the list with Constant.LEVELS entries on the first call only and then updates those
	 * objects in place, so the adapter keeps its list. Stars come from the best score: 60000 or
	 * more gives 3, 40000 or more gives 2, exactly 0 gives 0, and anything else gives 1. Example:
	 * 45000 earns 2 stars. topLevel defaults to 1, so only the first level is open at first.
	 */
	private void getLevelInfos() {
		if (mlevelList.size() == 0) {
			for (int i = 0; i < Constant.LEVELS; i++) {
				mlevelList.add(new LevelInfo());
			}
		}
		SharedPreferences sharedPre = getSharedPreferences("data",Context.MODE_APPEND);
		for (int i = 0; i < Constant.LEVELS; i++) {
			LevelInfo info = mlevelList.get(i);
			info.level = i + 1;
			info.currScore = sharedPre.getInt("currScore" + info.level, 0);
			info.topScore = sharedPre.getInt("topScore" + info.level, 0);
			if (info.topScore >= 60000) {
				info.starNum = 3;
			} else if (info.topScore >= 40000) {
				info.starNum = 2;
			} else if (info.topScore == 0) {
				info.starNum = 0;
			} else {
				info.starNum = 1;
			}
		}
		topLevel = sharedPre.getInt("toplevel", 1);
	}
	
	/**
	 * Decodes the asset into a Bitmap and closes the stream afterwards; an open failure is only
	 * printed.
	 */
	private Bitmap getBitmap(){
		InputStream in = null;
		AssetManager am=getAssets();
		try {
			in = am.open("gfx/mainbg.tex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap b=BitmapFactory.decodeStream(in);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	
	private class LevelInfo {
		int level;
		int currScore;
		int topScore;
		int starNum;
	}
	
	private class LevelAdapter extends ArrayAdapter<LevelInfo>{
			
		/**
		 * Indexed directly by starNum, so each valid value from 0 to 3 selects its drawable.
		 */
		private int[] starId={
				R.drawable.star0,
				R.drawable.star1,
				R.drawable.star2,
				R.drawable.star3
		};
		
		Typeface typeFace;
		
		public LevelAdapter() {
			// Backed by mlevelList, so onSetContentView creates and fills the list before
			// constructing the adapter.
			super(MainActivity.this, R.layout.tablerow, mlevelList);
			typeFace = Typeface.createFromAsset(MainActivity.this.getAssets(), "score.ttf");
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			LevelInfo info = mlevelList.get(position);
	    	LevelHolder levelHolder;

			// Recycled rows reuse the holder stored in their tag; new rows are inflated once and
			// get a holder with cached child views and the score typeface.
			if (convertView != null) {
				levelHolder=(LevelHolder)convertView.getTag(); 
			} else {
				convertView = getLayoutInflater().inflate(R.layout.tablerow,
						parent,false);	
				levelHolder=new LevelHolder();				
				levelHolder.levelView = (TextView) convertView
						.findViewById(R.id.level);	
				levelHolder.levelView.setTypeface(typeFace);
				levelHolder.starImage = (ImageView) convertView.findViewById(R.id.star);
				levelHolder.currScore = (TextView) convertView
						.findViewById(R.id.currScore);
				levelHolder.bestScore = (TextView) convertView
						.findViewById(R.id.bestScore);
				convertView.setTag(levelHolder);
			}
			
			// The background marks locked rows, using the same topLevel test as isEnabled and
			// onItemClick.
			if(position < topLevel){
				convertView.setBackgroundResource(R.drawable.item);
			}else{
				convertView.setBackgroundResource(R.drawable.item_dis);
			}
			
			// Pads to three digits: level 7 shows "007", 42 shows "042" and 123 shows "123".
			if (info.level < 10) {
				levelHolder.levelView.setText("00" + info.level);
			} else if (info.level < 100) {
				levelHolder.levelView.setText("0" + info.level);
			} else {
				levelHolder.levelView.setText(""+ info.level);
			}		
			levelHolder.starImage.setImageResource(starId[info.starNum]);					
			levelHolder.currScore.setText(""+ info.currScore);
			levelHolder.bestScore.setText(""+ info.topScore);
	    	return convertView;
	    }

		@Override
		public boolean isEnabled(int position) {
			return position < topLevel;
		}
	}
	
	/**
	 * Row view cache stored as the tag on each row, which saves repeated findViewById calls when
	 * rows are recycled.
	 */
	private class LevelHolder {
		ImageView starImage;
		TextView levelView, currScore, bestScore;
	}
}
