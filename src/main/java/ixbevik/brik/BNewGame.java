package ixbevik.brik;

import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import ixbevik.lib.MaAskDialog;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;
import ixbevik.lib.tools.MaLevelMap;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.libese.MsiToDo;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.libese.Logg;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import ixbevik.lib.MaActions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.BodyDef;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerMapping;
import ixbevik.libese.TimeLogger;
import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaOption;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import java.util.Iterator;
import com.badlogic.gdx.physics.box2d.Manifold;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	static final boolean extremeModeActive=true;
	
	/**
	 * Static so the static addToDo helpers can queue named actions without a screen reference.
	 * clearArrays empties it when a level is torn down, so queued work does not carry over to the
	 * next screen.
	 */
	public static MsiToDo todo=new MsiToDo();
	/**
	 * Read from preferences by reloadDefaultPrefs on every drawLevel and options change. While it
	 * is false, preSolve re-aims each paddle bounce with calculateBallVelocity.
	 */
	public static boolean paddlePhysics=false;
	
	BApp ap;
	
	TextureAtlas atlas;
	TextureAtlas atlas2;
	
	// image pool
	static Pool<MaImage> pool=new Pool<MaImage>(16,300){
		// Shared pool for short-lived effect images. Explosion, smoke, trail, shadow and
		// bonus-light images are taken with getSafePoolImage and handed back by
		// BActions.returnToPool at the end of their action sequences. The libGDX Pool arguments
		// give an initial capacity of 16 and keep at most 300 free objects.
		protected MaImage newObject () {
			return new MaImage();
		}
	};
	
	/**
	 * Pool for falling bonuses and gems. addBonus and dropGem take from it, and an object goes
	 * back when its fall sequence ends or when animateRemovalOfBonus finishes after collection.
	 */
	static Pool<BBonus> poolBonus=new Pool<BBonus>(16,100){
		protected BBonus newObject () {
			return new BBonus();
		}
	};
	
	/**
	 * Pool for playable balls, taken in addBall and returned at the end of removeBall's fade.
	 * Laser shots from addShot are built with new and never come from here.
	 */
	static Pool<BBall> poolBall=new Pool<BBall>(16,100){
		protected BBall newObject () {
			return new BBall();
		}
	};
		
	
	/**
	 * The six groups split drawing and touch. grShadow, grGame and grAboveGame hold shadows, level
	 * objects and balls, in that drawing order. grFirst and grSecond are the two interface layers
	 * that menu and help screens alternate between, and grLevelDialog carries the start, pause,
	 * fail and finish dialogs. addGroups fixes the stage order, and showLevelDialog lifts grFirst
	 * and the dialog group to the top.
	 */
	Group grFirst=new Group();
	Group grSecond=new Group();
	Group grGame=new Group();
	Group grShadow=new Group();
	Group grAboveGame=new Group();
	Group grLevelDialog=new Group();
	
	/**
	 * Cropped 600 by 1024 region of the texture last loaded by loadBack; drawBackground stretches
	 * it over the screen.
	 */
	TextureRegion backgroundRegion;
	
	/**
	 * When true, initLights builds a RayHandler on the physics world for each level.
	 */
	boolean showLights=true;
	
	/**
	 * Per-level state read and written by almost every method: lives, counted balls, stars, mode,
	 * episode, level, line progress, crystal switches and the finishing phase in startedFinishing.
	 */
	BState state = new BState();
	
	BrikEditor editor;
	
	/**
	 * Current yes/no dialog. It is closed when a new question is asked or the level is undrawn,
	 * and every executed action is forwarded to it while it is set.
	 */
	MaAskDialog askDialog;
	
	/**
	 * Type of the open level dialog, empty when none is shown. drawBackground darkens the game
	 * background while it is not empty.
	 */
	String dialogType="";
	
	BArm arms;

		
	/**
	 * Set when the real width is under 400 or the frame rate stays low. It turns off star
	 * particles and light flashes, switches atlas filtering to nearest and halves the ring used by
	 * getPoolImage.
	 */
	boolean slowdevice;
	
	/**
	 * Scratch references reused by preSolve for every contact, so that no per-contact objects are
	 * created.
	 */
	private BBData d1,d2;
	/**
	 * Atlas region name used for laser shots and for the sparks of shot bounces; setupPaddle picks
	 * it for each paddle number.
	 */
	String paddleLaser="paddle-laser";
	
	public void loadBack(String back){
		// The background is loaded only when the requested file differs from the current one, so
		// repeated menu redraws cost nothing. The previous texture is unloaded first, except on
		// the very first call while loadedBack is still empty.
		if(!loadedBack.equals(back)){
			if(!loadedBack.equals("") && manager.isLoaded("gfx/"+loadedBack))
			manager.unload("gfx/"+loadedBack);
			
			manager.load("gfx/"+back,Texture.class);
			// finishLoading blocks until the texture is in memory, which the get on the next line
			// needs. The region then crops the top-left 600 by 1024 pixels.
			manager.finishLoading();
			backgroundRegion=new TextureRegion(manager.get("gfx/"+back,Texture.class),0,0,600,1024);
			
			backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
			
			loadedBack=back;
		}
	}

	float resolution=1;
	
	public int lastLevel(char mode){
		// Number of levels in an episode, used by nextlevel to stop at the episode end and by the
		// episode info texts. Any letter other than 'x' or 'c' gets 175, so 'x' gives 40 and 'l'
		// gives 175.
		int levels=175;
		switch(mode){
		case 'h': levels=175;break;
		case 'x': levels=40;break;
		case 'c': levels=50;break;
		}
		return levels;
	}
	
	public BNewGame(App app){
		super(app);
		
		// The order here matters. Preferences are read first so currentPaddle and the premium flag
		// are known. Atlases and the font are loaded synchronously before setSlowDevice touches
		// their textures and before drawMainScreen looks up regions. The controller is created
		// only after the main screen is drawn, so the null checks in drawMainScreen skip it on
		// this first draw.
		ap=(BApp)app;
		
		loadPrefs();
		
		turnOffBackKey();
		
		nextlevel="start";
		
		finished=false;
				
		Gdx.input.setInputProcessor(stage);
		
		// An x of -100000 is the "no previous touch" marker. paddleTouch checks it before turning
		// a finger move into paddle movement.
		touch=new Vector2(-100000,-100000);		
		
		if(App.subsystem==MaSystem.TV){
			map.group.setX(-300f);		
		}
		
		// Hard mode survives a restart only once level 1 has a result in hard mode. The mode-1
		// progress file returns -1 for an unplayed early level, which is below 0, so the mode
		// falls back to 0.
		if(state.mode==1){
			int stat=loadLevelStatus(1,'l');
			if(stat<0)state.mode=0;
		}
		
		optionsButtons.posX=5+App.px;
		optionsButtons.posY=5+App.py;
		optionsButtons.showJumpYScale=1.1f;
		optionsButtons.showJumpStart=0f;
		optionsButtons.shiftX=10;
		optionsButtons.hideJumpY=5+App.py;
		
		// Width thresholds: under 400 real pixels the device counts as slow, and under 800 the
		// "-small" atlas regions are preferred. A 480-pixel-wide screen therefore keeps full
		// effects but uses the small regions.
		if(App.realwi<400)slowdevice=true;
		if(App.realwi<800) resolution=0.5f;
		
		manager.load("gfx/main.atlas",TextureAtlas.class);
		manager.load("gfx/game.atlas",TextureAtlas.class);		
		manager.load("fonts/font-brik.fnt",BitmapFont.class);

		
		manager.finishLoading();
		atlas=manager.get("gfx/main.atlas",TextureAtlas.class);
		atlas2=manager.get("gfx/game.atlas",TextureAtlas.class);
		

		font=manager.get("fonts/font-brik.fnt",BitmapFont.class);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		


		// start screen
		if(App.premium){
			loadBack("back-8.jpg");
		}else{
			loadBack("back-7.jpg");
		}
		
		setSlowDevice();
		
		addGroups();
		
		drawMainScreen();
		
		// Menus use a dead zone of 0.5 so stick noise does not move the selection. drawLevel
		// lowers it to 0.05 for paddle control, and dialogs raise it again.
		controller=new MaController(this);
		controller.setGlobalDeadZone(0.5f);
				
		if(App.system==MaSystem.Amazon && App.subsystem==MaSystem.TV){
			controller.addController(MaControllerType.FireTVRemote);
		} else if(App.system==MaSystem.GooglePlay && App.subsystem==MaSystem.TV){
			controller.addController(MaControllerType.AndroidTVRemote);
		}
		
		// init images pool
		for (int i=0;i<bpool.length;i++){
			// Warms the bpool ring by walking it once. getPoolImage advances poz before using it,
			// so this fills slots 1 to 499 and then slot 0; on slow devices, where the ring wraps
			// at 250, it fills slots 0 to 249 twice.
			getPoolImage();
		}

	}
	
	@Override
	public Stage createStage(){
		// The sprite batch is replaced on every stage rebuild, so the old one's GPU resources are
		// released. The new batch holds 1000 sprites per flush, and the camera is shifted by
		// App.px and App.py, the same offsets drawBackground and the touch edge checks use.
		if(spriteBatch!=null){spriteBatch.dispose();}
		spriteBatch=new SpriteBatch(1000);
		
		Stage stage=new Stage(new ExtendViewport(App.width,App.height),spriteBatch);
		stage.getCamera().translate(App.px,App.py,0);
		return stage;
	}
	
	public void drawHelp(int helppage){
		// Help pages 0 to 6 exist, and any other number returns to the main screen, which is how
		// left and right controller presses step off either end. Even pages load into grSecond and
		// odd pages into grFirst, so each page switch clears the layer the previous page used.
		loadBack("back-7.jpg");
		
		lastHelppage=helppage;
		if(helppage<0){
			drawMainScreen();
		}else if(helppage>6){
			drawMainScreen();
		}else{
			unDrawLevel();	
			round="help";
			Group g1=grSecond;
			Group g2=grFirst;
			if(helppage%2==1){
				g1=grFirst;
				g2=grSecond;
			}
			clearToFront(g1);
			clearGroup(grGame);
			clearGroup(g2);
			curIntGroup=g1;
			
			// The first page has a separate file for TV.
			if(helppage==0 && App.subsystem==MaSystem.TV){
				loadSVGScreen("interface/help"+helppage+"-tv.svg",g1);	
			}else{
				loadSVGScreen("interface/help"+helppage+".svg",g1);				
			}
			// One act step applies the first actions of the loaded elements before the controller
			// takes the group for selection.
			stage.act(1f);
			if(controller!=null){
				controller.selectingGroup=curIntGroup;
			}
		}
	}
	
	public void drawEditorHelp(int helppage){
		// Same paging as drawHelp, but it uses the editor help files and has no TV variant;
		// execute calls it for pages 0 to 5.
		loadBack("back-7.jpg");
		
		lastHelppage=helppage;
		if(helppage<0){
			drawMainScreen();
		}else if(helppage>6){
			drawMainScreen();
		}else{
			unDrawLevel();	
			round="help";
			Group g1=grSecond;
			Group g2=grFirst;
			if(helppage%2==1){
				g1=grFirst;
				g2=grSecond;
			}
			clearToFront(g1);
			clearGroup(grGame);
			clearGroup(g2);
			curIntGroup=g1;
			
			loadSVGScreen("interface/editorhelp"+helppage+".svg",g1);				
			
			stage.act(1f);
			if(controller!=null){
				controller.selectingGroup=curIntGroup;
			}
		}
	}	
	
	
	public void drawMainScreen(){
		// The screen file is chosen by checking the system flags in a fixed order, and the first
		// match wins. An iOS build never reaches the TV or premium checks, and a premium build on
		// TV still gets the TV screen.
		if(App.premium){
			loadBack("back-8.jpg");
		}else{
			loadBack("back-7.jpg");
		}
		// unDrawLevel tears down any running level, including the physics world and dialogs,
		// before the menu layers are rebuilt.
		unDrawLevel();
		round="mainscreen";
		
		playMusic();
		clearToFront(grFirst);
		clearGroup(grGame);
		clearGroup(grSecond);
		
		curIntGroup=grFirst;
		
		if(controller!=null) controller.selectingGroup=curIntGroup;
		
		if(App.system==MaSystem.iOS){
			loadSVGScreen("interface/mainscreen-ios.svg",grFirst);
		}else if(App.subsystem==MaSystem.TV){
			loadSVGScreen("interface/mainscreen-tv.svg",grFirst);
		} else if(App.premium){
			loadSVGScreen("interface/mainscreen-premium.svg",grFirst);
		}else if(App.system==MaSystem.GooglePlay || App.system==MaSystem.NokiaX || App.system==MaSystem.Amazon){
			if(App.system==MaSystem.NokiaX){
				loadSVGScreen("interface/mainscreen-nokia.svg",grFirst);
			}else{
				loadSVGScreen("interface/mainscreen-store.svg",grFirst);
			}
		}else{
			loadSVGScreen("interface/mainscreen.svg",grFirst);
		}		
		
		if(!slowdevice) drawStarParticles(grFirst,100);
		
		stage.act(1f);
	}
	
	public void drawSelectEpisode(){
		if(App.premium){
			loadBack("back-8.jpg");
		}else{
			loadBack("back-7.jpg");
		}

		unDrawLevel();
		round="selectepisode";
		playMusic();
		clearToFront(grSecond);
		clearGroup(grGame);
		clearGroup(grFirst);
		
		curIntGroup=grSecond;
		if(controller!=null) controller.selectingGroup=curIntGroup;
		
		loadSVGScreen("interface/selectepisode.svg",curIntGroup);
		
		if(!slowdevice)drawStarParticles(curIntGroup,100);
		
		
		// The mode switch is shown two ways. On TV a text line names the mode. Elsewhere both
		// _mode buttons are reset to the plain region and the one matching state.mode is marked,
		// so in mode 1 only _mode1 shows buttonselected.
		if(App.subsystem==MaSystem.TV){
			MaText im=(MaText) specialElements.get("_modetext");
			if(state.mode==0){				
				im.setText(gl("Mode:")+" "+gl("Easy"));
			}else{				
				im.setText(gl("Mode:")+" "+gl("Hard"));
			}
		}else{
			MaImage im;		
			im=(MaImage) specialElements.get("_mode0");
			im.region=getRegion("button");		
			im=(MaImage) specialElements.get("_mode1");
			im.region=getRegion("button");	
			
			im=(MaImage) specialElements.get("_mode"+state.mode);
			im.region=getRegion("buttonselected");
		}
		stage.act(1f);
		
		drawOptionsButtons(curIntGroup);
		
			
		// Refreshes the gem count text from the checksummed store.
		updateGemsCount();
	}
	


	boolean paddleTouched=false;
	
	MaImage barrier;
	MaImage field;
	BPaddle paddle;
	
	/**
	 * Each list holds positions in wallKeys and wallObjects for the walls on one side, in the
	 * order afterLoading met them. shakeWall and updateDangerzone use these positions to find a
	 * wall's neighbours or to reach all top walls.
	 */
	IntArray wallItemsLeft=new IntArray();
	IntArray wallItemsRight=new IntArray();
	IntArray wallItemsTop=new IntArray();
	IntArray wallItemsBottom=new IntArray();
	IntArray wallItemsBarrier=new IntArray();
	/**
	 * wallObjects and wallKeys are parallel. A wall's image in wallKeys and its BWall state share
	 * one index, and afterLoading always appends to both together.
	 */
	Array<BWall> wallObjects=new Array<BWall>();
	Array<MaImage> wallKeys=new Array<MaImage>();
	Array<BBall> balls=new Array<BBall>();
	Array<BBonus> bonuses=new Array<BBonus>();
	Array<BBrick> bricks=new Array<BBrick>();
	/**
	 * Bricks steered from the paddle each frame by updateFollowers: the flippers and secondpaddle
	 * kinds that addBrick adds here.
	 */
	Array<BBrick> followers=new Array<BBrick>();
	/**
	 * Objects whose animations update advances by a fixed 1/60 step each game frame: the paddle
	 * and the plain, non-algorithmic ghosts.
	 */
	Array<MaPhysAnimated> animable=new Array<MaPhysAnimated>();
	Array<BGhost> ghosts=new Array<BGhost>();
	
	String loadedBack="";
	int lastHelppage=0;
	/**
	 * Frames left during which tryDroppingFinish will not drop the finish bonus. Arena transitions
	 * and the extreme restart set it to 20.
	 */
	public int arenaStopper=0;
	final int PADDLESCOUNT=7;
	BRemixer remixer=new BRemixer(this);
	/**
	 * Makes drawLevel skip the interstitial order for the first level played in a session.
	 */
	boolean firstTime2=true;
	/**
	 * Last level-help hint shown. showLevelHelp only moves it from 0 to 1 to 2, so each hint
	 * appears once per level start.
	 */
	int lastLevelHelp=0;
	public int currentPaddle=0;
	/**
	 * Same value that addBall writes into each ball's type and that recountBalls counts.
	 */
	final int BALL_TYPE=-1782;
	/**
	 * Caps how often drawSelectLevel calls itself after unlocking levels. Only drawLevel resets
	 * it, so at most 10 extra redraws happen between two played levels.
	 */
	int drawSelectLevelWatchdog=0;
	MaLevelMap map=new MaLevelMap();
	/**
	 * Set by setButtonActive when a key is unlocked during a map draw. drawSelectLevel then
	 * redraws so the newly opened buttons show as enabled.
	 */
	boolean unlockedAtLeastOne=false;
	/**
	 * Bodies of the top borders, kept so extreme mode can lower them together with the top wall
	 * images.
	 */
	Array<Body> topWalls=new Array<Body>();
	/**
	 * Counts swirl activations; its parity decides from which side the swapped bricks slide in.
	 */
	int levelCurrent=0;
	/**
	 * The two guard lines at the paddle edges; null while the white-line power-up is inactive.
	 */
	MaPhysImage[] whiteLine=new MaPhysImage[2];
	final int multiDist=1;
	float forceDist=0;
	public boolean isPremium=false;
	public boolean failedExtreme=false;
	/**
	 * Running frame-rate average seeded at 60. fpsTimes is the weight the existing average carries
	 * in the next update.
	 */
	float fpsAverage=60;
	long fpsTimes=0;
	/**
	 * Frames during which back() does nothing. It is set to 100 after leaving the level map, so
	 * one held back press does not also leave the episode screen.
	 */
	int lockback=0;
	/**
	 * Start and latest position of the current press on the level map, in stage units; -10000
	 * marks that no press is pending.
	 */
	Vector2 lastTouched=new Vector2(-10000,-10000);
	Vector2 currentTouched=new Vector2(-10000,-10000);
	boolean handlePointSet=false;
	/**
	 * Offset from the paddle's corner to the finger when the paddle is grabbed, so a drag keeps
	 * the same grip point.
	 */
	Vector2 handlePoint=new Vector2(-100000,-100000);
	Vector2 screenCoords=new Vector2();
	Vector2 helperVector=new Vector2();
	public long firstPlay=0;
	BOptionsScreen optionsScreen=new BOptionsScreen(this);
	BMiniOptionsButtons optionsButtons=new BMiniOptionsButtons(this);
	int blinking=0;
	/**
	 * Scratch references set at the start of each preSolve call.
	 */
	private BBall mBall=null;
	private BGhost mGhost=null;
	private BBData mData=null;
	Vector2 helper=new Vector2();
	final float maxImpulse=1000;
	/**
	 * Frame of the last ball sound; playBallSound lets only one through per frame.
	 */
	long lastBallFrame=0;
	/**
	 * Ring of reusable effect images handed out in turn by getPoolImage. An entry is reset and
	 * handed out again after 500 later calls, or after 250 on slow devices.
	 */
	MaImage[] bpool=new MaImage[500];
	int poz=0;
	/**
	 * Score multiplier. It equals the number of type -121 bricks when there are two or more,
	 * otherwise it is 1; countBonuses sets it and updateScore applies it to points only.
	 */
	int bonusMultiplier=1;
	/**
	 * Frame of the last random bonus drop; hitBrick requires more than 10 frames between such
	 * drops.
	 */
	long lastBonusFrame=-1;
	/**
	 * Reused builder for score texts and wall-neighbour keys, so frequent updates allocate
	 * nothing. Its content is valid only until the next buildStringWithInt call.
	 */
	StringBuilder sBuilder=new StringBuilder(32);
	MaController controller;

	
	public void initLights(){
		// Rebuilds the light handler for the current world, so it must run after initPhys. The
		// ambient light is black, so areas outside light sources stay dark.
		if(rayHandler!=null) rayHandler.dispose();
		if(showLights){
			rayHandler=new RayHandler(MaPhys.world);
			rayHandler.setAmbientLight(new Color(0,0,0, 1f));
			rayHandler.setCulling(true);
			rayHandler.setBlur(true);
			rayHandler.setBlurNum(1);
			rayHandler.setShadows(true);
		}
	}
	
	

	public int getRandomLevelBackground(){
		// Editor levels have no fixed background, so one index from Mel.rand(0,19) is picked at
		// each start.
		return Mel.rand(0,19);
	}
	
	public int getLevelBackground(int lc,int lvs){
		
		// lvs is compared with the numeric codes of the episode letters that drawLevel passes in:
		// 98 is 'b', 99 'c', 108 'l' and 120 'x'. Every other episode, and any level not matched
		// below, gets background 0; 'b' levels 9 to 11 get 0 and the rest get 2.
		if(lvs==98){		
			if(lc>=9 && lc<=11) return 0;
			return 2;
		}else if(lvs==99){
			// For 'c' levels the background cycles every four levels. For example, level 5 gives 5
			// % 4 = 1 and background 15.
			switch(lc%4){
			case 0: return 14;
			case 1: return 15;
			case 2: return 12;
			case 3: return 13;
	
			}
		}else if(lvs==108){
			// For 'l' levels the checks run top to bottom and the first hit wins. Level 60 passes
			// every earlier bound and returns 1 at lc<70. Level 76 is caught before lc<75 and gets
			// 3, levels 70 to 74 get 0, and 75 and 77 to 79 get 5.
			if(lc==4) return 2;
			if(lc<9) return 1;
			if(lc<14) return 2;
			if(lc<21) return 3;
			if(lc<30) return 0;
			if(lc<37) return 2;
			if(lc<47) return 1;
			if(lc<56) return 4;
			if(lc<70) return 1;
			if(lc==76) return 3;
			if(lc<75) return 0;
			if(lc<80) return 5;
			// Levels 168 to 175 use their own table. Every other level from 80 to 199 ends on
			// background 6, and 200 or more falls through to 0.
			if(lc>167){
				switch(lc){
				case 168: return 18;
				case 169: return 17;
				case 170: return 2;
				case 171: return 19;
				case 172: return 2;
				case 173: return 4;
				case 174: return 3;
				case 175: return 4;
				}
			}
			if(lc<200) return 6;				
		}else if(lvs==120){
			// 'x' levels 1 to 35 each have a fixed background; higher levels fall through to 0.
			switch(lc){
			case 1: return 19;
			case 2: return 16;
			case 3: return 18;
			case 4: return 16;
			case 5: return 16;
			case 6: return 16;
			case 7: return 17;
			case 8: return 15;
			case 9: return 18;
			case 10: return 16;
			case 11: return 16;
			case 12: return 19;
			case 13: return 16;
			case 14: return 19;
			case 15: return 17;
			case 16: return 19;
			case 17: return 18;
			case 18: return 17;
			case 19: return 16;
			case 20: return 19;
			case 21: return 18;
			case 22: return 17;
			case 23: return 16;
			case 24: return 19;
			case 25: return 18;
			case 26: return 17;
			case 27: return 16;
			case 28: return 19;
			case 29: return 18;
			case 30: return 17;
			case 31: return 16;
			case 32: return 19;
			case 33: return 18;
			case 34: return 17;
			case 35: return 19;
			}
		}
		return 0;
	}


	public void arenaNextLevel() {
		// On the last arena layout the whole arena is complete. Otherwise the player gains a life,
		// capped at 5, and the next layout is loaded into the running world. For example, with
		// three layouts and arenaCurrent at 2, the test 2 >= 2 finishes the level.
		if(state.arenaCurrent>=state.arenaLevels.length-1){
			finishLevel(true);
		}else{
			state.lives++;
			if(state.lives>5) state.lives=5;
			arenaStopper=20;
			App.playSound("drumfan4.ogg");
			
			// Falling bonuses are faded out so none can be collected across the transition.
			for(int i=0;i<bonuses.size;i++){
				BBonus b=bonuses.get(i);
				animateRemovalOfBonus(b);
			}

			// keep only the bricks of these types for the next arena level
			Array<BBrick> bricks2=new Array<BBrick>();
			// The kept types are the ones handled by updateFollowers (-130 to -133),
			// collisionWithMovable (-200) and countBonuses (-120, -121). Every other brick loses
			// its actor, body and shadow here, and its body reference is nulled so later loops
			// that test body skip it.
			for(int i=0;i<bricks.size;i++){
				BBrick b=bricks.get(i);
				if(b.type==-130 || b.type==-131 || b.type==-132 || b.type==-133
					|| b.type==-200 || b.type==-120 || b.type==-121){
					bricks2.add(b);					
				}else{
					if(b!=null){
						b.remove();						
						if(b.body!=null){
							MaPhys.destroyBody(b.body);
							b.body=null;
						}
						if(b.shadow!=null) b.shadow.remove();
					}
				}
			}
			
			// Rebuilding the list from the survivors restarts the indexes that updateExtreme
			// spreads its work over.
			bricks.clear();
			for(int i=0;i<bricks2.size;i++){
				bricks.add(bricks2.get(i));
			}			
		
			state.resetForArena();
			
			BLevelLoader ll=new BLevelLoader(this);
			if(state.arenaLevels==null){
				ap.order(":Something went wrong. Sorry, mate!");
			}else{
				// arenaCurrent still points at the layout to load and is advanced afterwards, so
				// after loading it names the following layout.
				ll.load("levels/"+state.arenaLevels[state.arenaCurrent]+".svg");
				state.arenaCurrent++;
				// A ball is added only when the paddle is not already holding its start ball, so
				// the player never has two stuck balls.
				if(!paddle.startPosition){
					addBallToStartPosition();
				}
				// Progress restarts from zero for the new layout, and the gem budget is set back
				// to 20.
				state.lineCurrent=0;
				state.maxGems=20;
				updateLine();
				redrawLevelData();
			}		
		}
	}

	

	
	@Override
	public void clearGroup(Group g){
		super.clearGroup(g);
		// Also turns off the group's transform so its children are drawn without an extra matrix
		// push. Anything placed in a group cleared here must not rely on the group's own scale or
		// rotation.
		g.setTransform(false);
	}
	
	@Override
	public void askDialogYes() {
		// Only the paddle-unlock question carries data. From "uPaddle|3", substring(7) leaves
		// "|3", the split gives "" and "3", and paddle 3 is unlocked. The price in askValue is
		// taken from the stored gems, floored at 0, the paddle's "uPaddle" key becomes false (the
		// default true means locked), and the paddle becomes current.
		if(askDialog!=null){
			if(askDialog.asked.startsWith("uPaddle")){
				// asked has the form "uPaddle|<paddle number>"
				int pad=getInt(askDialog.asked.substring(7).split("\\|")[1]);
				int gem=askDialog.askValue;
				
				long c=loadCLong("ggm",0);
				if(c-gem>0){
					saveCLong("ggm",c-gem);
				}else{
					saveCLong("ggm",0);
				}

				Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
				p.putBoolean("uPaddle"+pad,false);
				
				currentPaddle=pad;
				p.putInteger("currentPaddle",pad);
				// flush writes both preference changes at once, before the shop redraws with the
				// new lock state.
				p.flush();
				if (round.equals("tuningshop")) drawTuningShop();
			}
			// The dialog reference is dropped after any answer, including the information-only
			// question whose key is empty.
			askDialog=null;
		}
	}

	@Override
	public void askDialogNo() {
		askDialog=null;
	}	
	
	public void drawTuningShopUnlockPaddle(int i){
		// Only one question is open at a time, so an earlier dialog is closed first. Prices:
		// paddle 1 costs 100, 3 costs 500, 4 costs 1500, 5 costs 3000, 6 costs 5000 and 2 costs
		// 10000; any other number falls back to 1000.
		if(askDialog!=null) askDialog.close();
		askDialog=new MaAskDialog();
		int gems=1000;
		switch(i){
			case 1: gems=100;break;
			case 3: gems=500;break;
			case 4: gems=1500;break;
			case 5: gems=3000;break;
			case 6: gems=5000;break;
			case 2: gems=10000;break;
		}
		long c=loadCLong("ggm",0);

		// With too few gems the dialog is informational. Its key is empty, so askDialogYes does
		// nothing for it.
		if(gems>c){
			askDialog.askQuestion(this,ap.gl("Not enough gems to unlock this paddle. You need ")+gems+ap.gl(" - collect more in levels."),"",0,true);
		}else{
			askDialog.askQuestion(this,ap.gl("Unlock this paddle for ")+gems+ap.gl(" gems?"),"uPaddle|"+i,gems,false);
		}
		
		// The TV pointer is moved to the stage root so it is drawn above the dialog.
		if(controller.handArrow!=null){
			Group g=controller.handArrow.getParent();
			g.removeActor(controller.handArrow);
			stage.addActor(controller.handArrow);
		}
	}


    public void drawTuningShop() {
        // The shop is redrawn from stored state every time, so unlocking or selecting a paddle
        // simply calls this again.
        loadBack("back-7.jpg");
        unDrawLevel();
        round = "tuningshop";

        clearToFront(grSecond);
        clearGroup(grGame);
        clearGroup(grFirst);

        curIntGroup = grSecond;
        if (controller != null) {
            controller.selectingGroup = map.group;
        }

        if (!slowdevice) {
            drawStarParticles(grSecond, 100);
        }

        loadSVGScreen("interface/tuningshop.svg", grSecond);
        drawOptionsButtons(grSecond);

        stage.act(1f);

        if (App.subsystem == MaSystem.TV) {
            addHandArrow(grSecond);
        }

        // The gem count comes from the checksummed store, so a value whose checksum does not match
        // shows as 0.
        MaInText gems = (MaInText) specialElements.get("_gems");
        long c = loadCLong("ggm", 0);
        gems.setText(c + "");

        // locks
        for (int i = 0; i < 7; i++) {
            // The shop has seven paddle slots. A lock icon hides when its "uPaddle" key is false,
            // and paddle 0 counts as unlocked whatever is stored. The current paddle's button gets
            // the lighter region.
            MaInImage lock = (MaInImage) specialElements.get("_lockpaddle" + i);
            Preferences p = Gdx.app.getPreferences(App.prefix + "pref");
            boolean isLocked = p.getBoolean("uPaddle" + i, true);
            if (i == 0) {
                isLocked = false;
            } // the first paddle is always unlocked
            if (!isLocked) {
                Logg.log("il:" + i + " NOPE");
                lock.setVisible(false);
            } else {
                Logg.log("il:" + i + " LOCKED");
            }

            MaInImage paddle = (MaInImage) specialElements.get("_paddle" + i);
            if (i == currentPaddle) {
                paddle.region = getRegion("buttonlight");
            }
        }
    }

    public  void showExtreme(boolean forGood, float y) {
        MaImage e = addElement(grGame, new MaImage(), "extreme", 303, 38, false);
        e.setWidth(303);
        e.setHeight(38);

        e.posToXCenter();
        e.posToYCenter();

        if (y != -1) {
            e.setY(y);
        }

        e.getColor().a = 0;

        if (forGood) {
            grGame.removeActor(e);
            grLevelDialog.addActor(e);
            e.addAction(Actions.sequence(
                    Actions.scaleTo(2f, 2f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20)));
            e.getColor().a = 0;
            e.addAction(Actions.alpha(1, 20));
        } else {
            e.addAction(Actions.sequence(
                    Actions.scaleTo(2f, 2f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(0f, 0f, 20),
                    Actions.removeActor()
            ));
            e.addAction(Actions.sequence(
                    Actions.alpha(1, 20),
                    Actions.delay(160),
                    Actions.fadeOut(20),
                    Actions.removeActor()
            ));
        }

    }

    public void drawExtremeLevel() {
        ap.order("ads:hide");
        Logg.log("startDrawing");

        state.finishingBoost = 0;
        this.failedExtreme = false;

        this.arenaStopper = 20;
        
        App.playSound("drumfan4.ogg");

        App.playSound("extreme.ogg", 1f);
        int i;

        for (i = 0; i < bonuses.size; i++) {
            animateRemovalOfBonus(bonuses.get(i));
        }

        Array<BBrick> bricks2 = new Array<BBrick>();

        for (i = 0; i < bricks.size; i++) {
            BBrick b = bricks.get(i);
            if (b.type == -130 || b.type == -131 || b.type == -132 || b.type == -133 || b.type == -200 || b.type == -120 || b.type == -121) {
                bricks2.add(b);
            } else {
                if (b != null) {
                    b.remove();
                    if (b.body != null) {
                        MaPhys.destroyBody(b.body);

                        b.body = null;
                    }
                    if (b.shadow != null) {
                        b.shadow.remove();
                    }

                }
            }
        }

        bricks.clear();

        for (i = 0; i < bricks2.size; i++) {
            bricks.add(bricks2.get(i));
        }

        state.resetForArena();

        if (state.episode == 'e') {
            BLevelLoader ll = new BLevelLoader(this);
            if (editor == null) {
                editor = new BrikEditor(this);
                BrikEditor.episode = state.level / 10;
                BrikEditor.level = state.level % 10;
                Logg.list(BrikEditor.episode, BrikEditor.level);
                editor.play();
                return;
            }
            editor.loadLevel(ll);
        } else if (state.episode == 'x') {
            remixer.load(state.episode, state.level);
        } else {
            BLevelLoader ll = new BLevelLoader(this);
            ll.load("levels/" + state.episode + state.level + ".svg");
        }

        for (i = 0; i < bricks.size; i++) {
            if (bricks.get(i).isStar()) {

                removeStar(bricks.get(i));
                bricks.get(i).act(1000);
                state.stars = 3;
            }

        }

        for (i = 0; i < balls.size; i++) {
            removeBall(balls.get(i), false);
        }

        balls.clear();
        state.balls = 0;

        addBallToStartPosition();

        state.lineCurrent = 0f;
        state.maxGems=20;
        updateLine();

        redrawLevelData();

        state.extremeMode = true;
        state.minimum = 100;
        state.startedFinishing = -2;

        state.stars = 4;
        Logg.log("setTo4Start2");

        showExtreme(false, -1);

    }

    public void drawEditorLevel() {

        state.episode = 'e';
        state.level = BrikEditor.episode * 10 + BrikEditor.level;
        drawLevel();

    }
    public void drawLevel() {

        drawSelectLevelWatchdog = 0;

        if (!firstTime2) {
            ap.order("ads:interstitial:show");
        }
        firstTime2 = false;

        if (controller != null) {
            controller.setGlobalDeadZone(0.05f);
        }
        
        this.failedExtreme=false;
        
        reloadDefaultPrefs();

        unDrawLevel();
        
        int i;
        if (state.episode == 's') {
            if (state.level == 1) {
                drawTuningShop();
            }
        } else {

            round = "game";

            playMusic();

            if (state.episode == 'e') {
                i = getRandomLevelBackground();
            } else {
                i = getLevelBackground(state.level, state.episode);
            }
            loadBack("back-" + i + ".jpg");
            
            initPhys(0, 0, true, 0);
            MaPhys.multiplier = 25F;

            phVelocity = 6;
            phPosition = 2;
            
            initLights();
            
            clearToFront(grFirst);
            clearGroup(grGame);
            clearGroup(grSecond);
            
            map.clear(this,false);
            
            curIntGroup = grFirst;
            if (!slowdevice) {
                drawStarParticles(grShadow, 100);
            }

            if (App.subsystem == MaSystem.TV) {
                loadSVGScreen("interface/level-tv.svg",grFirst);
            } else {
                loadSVGScreen("interface/level.svg",grFirst);
            }

            state.reset();

            if (state.episode == 'e') {
                BLevelLoader ll = new BLevelLoader(this);
                if (editor == null) {
                    editor = new BrikEditor(this);
                    BrikEditor.episode = state.level / 10;
                    BrikEditor.level = state.level % 10;
                    Logg.list(BrikEditor.episode, BrikEditor.level);
                    editor.play();
                    return;
                }
                editor.loadLevel(ll);

            } else if (state.episode == 'x') {
                remixer.load(state.episode, state.level);
            } else {
                BLevelLoader ll = new BLevelLoader(this);
                ll.load("levels/" + state.episode + state.level + ".svg");
            }

            drawPaddle();
            movePaddleToStartPosition(true);

            showLevelDialog("start");

            drawOptionsButtons(grFirst);

            stage.act(1f);
            redrawLevelData();

            if (optionsButtons != null) {
                if (optionsButtons.optionsButton != null) {
                    optionsButtons.optionsButton.region = getRegion("pause");
                }
            }

            if (state.episode == 'l' && state.level > 50) {
                state.maxGems = 20;
            }
            if (state.episode == 'l' && state.level > 70) {
                state.maxGems = 30;
            }
            if (state.episode == 'l' && state.level > 85) {
                state.maxGems = 40;
            }
            if (state.episode == 'b' && state.level > 10) {
                state.maxGems = 35;
            } else if (state.episode == 'b') {
                state.maxGems = 15;
            }
            if (state.episode == 'a' && state.level > 1) {
                state.maxGems = 20;
            }
            Logg.log("mg:"+state.maxGems);

            countBonuses();

            updateFollowers();
            
            updateDangerzone();

            if (App.subsystem == MaSystem.TV) {
                addHandArrow(grSecond);
                controller.handArrow.clearActions();
                controller.handArrow.setScale(0.5f, 0.5f);
                controller.handArrow.getColor().a = 0.5f;
                controller.handArrow.addAction(Actions.forever(Actions.sequence(Actions.moveTo(-160, controller.handArrow.getY(), 120), Actions.moveTo(880, controller.handArrow.getY(), 120))));
            }
            
            crystalRefresh();

        }
    }

    public void crystalRefresh() {
        for (BBrick b:bricks) {
           if (b.body!=null&&b.type == -151 && b.counter > -1000) {
            if (state.crystal == 1) {
                b.getColor().r = 1;
                b.getColor().g = 1;
                b.getColor().b = 1;
                
                b.body.setActive(true);
            } else {
                b.getColor().r = 0.1f;
                b.getColor().g = 0.1f;
                b.getColor().b = 0.1f;
                
                b.body.setActive(false);
            }
            } else if (b.body!=null&&b.type == -152 && b.counter > -1000) {
            if (state.crystal == 2) {
                b.getColor().r = 1;
                b.getColor().g = 1;
                b.getColor().b = 1;
                
                b.body.setActive(true);
            } else {
                b.getColor().r = 0.1f;
                b.getColor().g = 0.1f;
                b.getColor().b = 0.1f;
                
                b.body.setActive(false);
            }
            }
         
            if (b.body!=null&&b.type == -154 && b.counter > -1000) {
                if (state.crystal2 == 3) {
                    b.getColor().r = 1;
                    b.getColor().g = 1;
                    b.getColor().b = 1;
                } else {
                    b.getColor().r =  0.4f;
                    b.getColor().g =  0.4f;
                    b.getColor().b =  0.4f;
                }
            } else if (b.body!=null&&b.type == -155 && b.counter > -1000) {
                if (state.crystal2 == 4) {
                    b.getColor().r = 1;
                    b.getColor().g = 1;
                    b.getColor().b = 1;
                } else {
                    b.getColor().r =  0.4f;
                    b.getColor().g =  0.4f;
                    b.getColor().b =  0.4f;
                } 
            }
            
        }
    }

    public void updateDangerzone() {
        if (wallItemsTop != null) {
            // wallItemsTop holds the indices of the top walls in wallObjects.
            for (int i = 0; i < wallItemsTop.size; i++) {
                BWall wall = wallObjects.get(wallItemsTop.get(i));
                if (wall != null && wall.image != null) {
                    if (state.dangerzone == 0) {
                        wall.image.region = getRegion("blueband");
                    } else {
                        wall.image.region = getRegion("redband");
                    }
                }
            }
        }
    }

    public void showLevelHelp(int nr) {

        if (state.level == 1 && state.episode == 'l' && lastLevelHelp <= 1 && App.system != MaSystem.TV) {

            map.group.clear();

            if (nr == 1 && lastLevelHelp == 0) {

                MaImage e = addElement(map.group, new MaImage(), "touch", 450, 700, false);
                e.setRotation(90);
                e.setWidth(109.200005f);
                e.setHeight(61.2f);
                e.addAction(Actions.sequence(
                        Actions.fadeIn(20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.fadeOut(20),
                        Actions.removeActor()
                ));

            } else if (nr == 2 && lastLevelHelp == 1) {

                MaImage e = addElement(map.group, new MaImage(), "touch", paddle.getX(), paddle.getY() - 50, false);
                e.setRotation(90);
                e.setWidth(109.200005f);
                e.setHeight(61.2f);

                e.addAction(Actions.sequence(
                        ActionMoveCircular.actionEllipse(paddle.getX(), paddle.getY() - 50, 100, 50, 1, false, 100),
                        ActionMoveCircular.actionEllipse(paddle.getX(), paddle.getY() - 50, 100, 50, 1, false, 100)
                ));

                e.addAction(Actions.sequence(
                        Actions.alpha(0),
                        Actions.alpha(1, 20),
                        Actions.delay(200),
                        Actions.fadeOut(20),
                        Actions.removeActor()
                ));
                e.act(1f);
            }

            lastLevelHelp = nr;

        }

    }

    public void hideLevelHelp() {

    }
    public void updateScore(int points, int gems, boolean ignoreFinishing) {
        
        if (ignoreFinishing || state.startedFinishing == -1 || (state.arenaLevels != null && state.arenaCurrent >= state.arenaLevels.length - 1)) {
            state.points += bonusMultiplier * points;
            state.gems += gems;
            
            if (specialElements.containsKey("_score")) {
                MaInText t = (MaInText) specialElements.get("_score");
                buildStringWithInt("", state.points);
                t.label.setText(sBuilder);
            }
            
        }

    }
    
    public void updateScoreSimple(int points) {
        
            state.points += points;
                       
            if (specialElements.containsKey("_score")) {
                MaInText t = (MaInText) specialElements.get("_score");
                buildStringWithInt("", state.points);
                t.label.setText(sBuilder);
            }

    }


	public void showLevelDialog(String type) {

		if (controller != null)
			controller.setGlobalDeadZone(0.5f);

		dialogType = type;
		state.paused = true;
		grLevelDialog.clear();
		grLevelDialog.remove();
		grFirst.remove();
		stage.addActor(grFirst);
		stage.addActor(grLevelDialog);
		if (App.subsystem==MaSystem.TV && type.equals("finish"))
			loadSVGScreen("interface/level-" + type + "-tv.svg", grLevelDialog);
		else
			loadSVGScreen("interface/level-" + type + ".svg", grLevelDialog);
		
		if (controller!=null)
			controller.selectingGroup = grLevelDialog;

		if (type.equals("pause"))
			state.physicsPause = 1000000;
		else if (type.equals("start")) {
			
			App.playSound("fan3.ogg");
			
			int stars = loadLevelStatus(state.level, state.episode);
			
			specialElements.get("_star0").setVisible(false);
			specialElements.get("_star1").setVisible(false);
			specialElements.get("_star2").setVisible(false);
			
			if (stars >= 1)
				specialElements.get("_star0").setVisible(true);
			if (stars >= 2)
				specialElements.get("_star1").setVisible(true);
			if (stars >= 3)
				specialElements.get("_star2").setVisible(true);

			MaInText t = ((MaInText) specialElements.get("_highscore"));
			int score = loadLevelHighscore(state.level, state.episode);
			t.setText("" + score);

			t = ((MaInText) specialElements.get("_hs"));
			t.setText("" + score);

			t = ((MaInText) specialElements.get("_fps"));
			t.setText("");

			t = ((MaInText) specialElements.get("_goal"));
			t.setText(ap.gl("Goal: Clear ")+state.minimum+"%");
			
		} else if (type.equals("fail")) {

			App.playSound("fail1.ogg");
			float roll2 = (float)Math.random();
			if (roll2>0.66f)
				App.playSound("tryagain.ogg");
			else if (roll2>0.33f)
				App.playSound("whatashame.ogg");
			else
				App.playSound("oh.ogg");

		} else if (type.equals("finish")) {
			long gems = loadCLong("ggm",0);
			saveCLong("ggm",gems+state.gems);
			
			App.playSound("music2.ogg");

			specialElements.get("_star0").setVisible(false);
			specialElements.get("_star1").setVisible(false);
			specialElements.get("_star2").setVisible(false);

			if (state.stars >= 1)
				animateStarIn(((MaImage) specialElements.get("_star0")), 0, 1);
			if (state.stars >= 2)
				animateStarIn(((MaImage) specialElements.get("_star1")), 1, 2);
			if (state.stars >= 3)
				animateStarIn(((MaImage) specialElements.get("_star2")), 2, 3);

			saveLevelHighscore(state.level, state.episode, state.points);
			if (loadLevelStatus(state.level, state.episode) < state.stars)
				saveLevelStatus(state.level, state.episode, state.stars);

			if (!isLevelAccessible(state.level + 1, state.episode, true) || state.episode=='e')
				((MaInImage) specialElements.get("_nextlevel")).region = getRegion("selectlevel");
			
			if (state.episode=='e') {
				((MaInImage) specialElements.get("_nextlevel")).region = getRegion("editor-editbutton");
				((MaInImage) specialElements.get("_nextlevel")).click = "editor-edit";
			}

			MaInText t = ((MaInText) specialElements.get("_highscore"));
			int e = loadLevelHighscore(state.level, state.episode);
			t.setText("" + e);

			t = ((MaInText) specialElements.get("_yourscore"));
			t.setText("" + state.points);
			
			if (e==state.points) {
				App.playSound("fan2.ogg");
				
				t.label.getColor().r = 1f;
				t.label.getColor().g = 0.9f;
				t.label.getColor().b = 0.5f;
				executeAction(t.label,"shake",250);
				executeAction(t.label,"shake",300);
				executeAction(t.label,"shake",350);
				
				animateShineSimple(grLevelDialog,((MaImage)specialElements.get("_share")),100,200);
				
				if (firstPlay>Mel.getUnixtime()-86400) {
				}

			}
			
			if (specialElements.containsKey("_rate") && specialElements.containsKey("_rate2")) {
				specialElements.get("_rate").setVisible(false);
				specialElements.get("_rate2").setVisible(false);
			}
			if (App.system==MaSystem.iOS) {
				if (specialElements.containsKey("_share") && specialElements.containsKey("_share2")) {
					specialElements.get("_share").setVisible(false);
					specialElements.get("_share2").setVisible(false);
				}
			}

			MaInText completed = (MaInText) specialElements.get("_completed");
			completed.setText(getLevelName(state.level, state.episode, true) + " " + ap.gl("completed!"));
			
			if (App.premium) {
				switch(state.stars) {
				case 0: App.playSound("acceptable.ogg");break;
				case 1: App.playSound("notbad.ogg");break;
				case 2: App.playSound("good.ogg");break;
				case 3: App.playSound("nice.ogg");break;
				case 4: App.playSound("extremelygood.ogg");break;
				}
			}
			
			if (state.stars>=4) {
				 showExtreme(true,680);
			}

		}
	}
	
    public void animateStarIn(MaImage i, int delay, int nr) {
    	i.setVisible(true);
    	i.addAction(Actions.sequence(Actions.scaleTo(4,4),Actions.delay(delay*100+10),Actions.scaleTo(1,1,100f)));
    	i.addAction(Actions.sequence(Actions.alpha(0),Actions.delay(delay*100+10),Actions.alpha(1,100f)));
    	i.addAction(Actions.sequence(Actions.moveBy(0, 500),Actions.delay(delay*100+10),Actions.moveBy(0,-500,100f),MaActions.playSound("fan1.ogg",1.0f)));
    	i.addAction(Actions.sequence(Actions.delay(delay*100+10+50),MaActions.playSound("star"+nr+".ogg",1.0f)));

    	i.act(1);
    }  
	
	public void hideLevelDialog() {
		dialogType = "";
		ap.order("ads:hide");		
		clearGroup(grLevelDialog);
		state.paused = false;
		if (controller!=null)
			controller.selectingGroup = curIntGroup;
		state.physicsPause = 0;
		if (controller != null)
			controller.setGlobalDeadZone(0.05f);
	}

	public void redrawLevelData() {
		
		MaImage m;
		
		for (int i = 1; i < 7; i++) {
			m = (MaImage) specialElements.get("_life" + i);
			if (m!=null) {
				if (state.lives > i - 1)
					m.setVisible(true);
				else
					m.setVisible(false);
			}
		}
		
		if (state.arenaLevels!=null) {
			((MaInText)specialElements.get("_levelname")).setText(getLevelName(state.level, state.episode, true) + " ("+(state.arenaCurrent+1)+"/"+state.arenaLevels.length+")");
		}

	}

	public void setupPaddle(int nr) {
		currentPaddle = nr;

		if (nr == 0 || nr == 3 || nr == 4 || nr == 5)
			paddleLaser = "paddle-laser";
		else {
			paddleLaser = "paddle" + currentPaddle + "-laser";
			if (nr == 3 || nr == 4 || nr==5)
				paddleLaser = "paddle-laser";
		}
		
		Array<Slot> slots = paddle.skeleton.getSlots();
		for (int i = 0; i < slots.size; i++) {
			Slot slot = slots.get(i);
			if (slot.getAttachment() instanceof RegionAttachment) {
				RegionAttachment rap = (RegionAttachment) slot.getAttachment();
				if (rap.getName().startsWith("paddle-")) {
					TextureAtlas.AtlasRegion reg = atlas2.findRegion(rap.getName().replace("paddle-", "paddle" + nr + "-"));
					if (reg != null) {
						rap.setRegion(reg);
					}
				}
			}
		}
	}

	public void drawPaddle() {

		paddle = (BPaddle)addElement(grGame, new BPaddle(), "paddle", App.width - 100, 150, true);
		paddle.animScale = 0.4f;
		paddle.setWidth(400 * paddle.animScale);
		paddle.setHeight(475 * paddle.animScale);
		paddle.setOriginCenter();
		paddle.setX((App.width - paddle.getWidth()) / 2.0f );
		paddle.animShiftX = paddle.getOriginX();
		paddle.animShiftY = paddle.getOriginY();
		paddle.loadAnimations(atlas2, "paddle");
		paddle.type = 10;
		paddle.rebuildBody(1.0f);
		paddle.pushAnimation("size0", false, false);
		paddle.pushAnimation("standby", false, true);
		embodied.add(paddle);
		animable.add(paddle);

		setupPaddle(currentPaddle);
	}

	public void startBall(BBall b, float angle, float angle2) {

		if (b.getX() < 0)
			b.setX(5);
		if (b.getX() > 785)
			b.setX(775);
		
		paddle.startPosition = false;
		b.stickedPaddle = null;
		b.ignorePaddle = 10;
		b.unstickCountdown = 0;
		b.justShot = 160;
		b.moveBall(angle, angle2);
		
		showLevelHelp(2);
		
		reassessHandArrow();

	}
	
	public void reassessHandArrow() {
		if (App.subsystem == MaSystem.TV) {
			if (controller.handArrow!=null) {
				boolean sticked = false;
				for (BBall b:balls) {
					if (b.stickedPaddle==paddle) {
						sticked = true;
						break;
					}
				}
				
				if (sticked) {
					controller.handArrow.setVisible(true);
				}
				else {
					controller.handArrow.setVisible(false);
				}
			}
		}
	}

	public void movePaddleToStartPosition(boolean withoutReallyMoving) {

		removeWhiteLines();
		state.whiteLines = 0;

		paddle.size = 0;
		paddle.defaultSize = 0;
		if (state.mode == 0) {
			paddle.size = 2;
			paddle.defaultSize = 2;
		}

		paddle.animScale = 0.4f;
		paddle.setWidth(400 * paddle.animScale);
		paddle.setHeight(475 * paddle.animScale);
		paddle.setOriginCenter();
		if (!withoutReallyMoving) {
			paddle.setX((App.width - paddle.getWidth()) / 2.0f);
			if (App.subsystem == MaSystem.TV) {
				paddle.setY(75f);
			}
		}
		paddle.animShiftX = paddle.getOriginX();
		paddle.animShiftY = paddle.getOriginY();
		paddle.sticky = false;
		paddle.lastShot = -1;
		paddle.rebuildBody(1.0f);
		paddle.pushAnimation("size" + paddle.size, false, false);
		paddle.pushAnimation("standby", true, true);

		addBallToStartPosition();
		
		touch.x = -100000;
	}

	public void addBallToStartPosition() {

		float x = paddle.getX() + paddle.getWidth() * 0.6f;
		float y = paddle.getY() + paddle.getHeight() * 0.6f;

		BBall b = addBall(x, y, 0, 0, 1);
		
		paddle.startPosition = true;
		b.initialStickPoint.x = b.getX() - paddle.getX();
		b.initialStickPoint.y = b.getY() - paddle.getY();
		b.stickedPaddle = paddle;
		b.ignorePaddle = 1000;
		b.unstickCountdown = 1800;
		
		reassessHandArrow();

	}

	public void normaliseBall(BBall b) {
		b.clearActions();
		b.setRotation(0.0f);
		b.setWidth(30.0f);
		b.setHeight(30.0f);
		b.setOriginCenter();
		b.rebuildBody(1.0f);
		for (int i=0; i<6; i++) {
		if (b.trails[i] != null) {
				b.trails[i].region = getRegion("ball-after");
				b.trails[i].setScale(1.0f,1.0f);
			}
		}
	}

	public BBall addBall(float x, float y, float ang1, float ang2, float speed) {

		BBall b = (BBall)addElement(grAboveGame,getPoolBall(),"ball",x,y,false);
		b.setWidth(30);
		b.setHeight(30);
		
		b.rebuildBody(1.0f);
		if (!slowdevice) b.body.setBullet(true);

		b.shadow = addElement(grShadow, getSafePoolImage(), "ball-shadow", x, y, false);

		for (int i = 0; i < 5; i++) {

			b.trails[i] = addElement(grGame, getSafePoolImage(), "ball-after", x, y, false);
			b.trails[i].setWidth(20);
			b.trails[i].setHeight(20);

		}

		b.remove();
		grAboveGame.addActor(b);
		balls.add(b);

		if (state.balls<0) state.balls = 0;
		state.balls++;

		b.moveBall(ang1, ang2);
		b.update(true,frame,b.getY()>state.ballbarriery, paddle.body.getLinearVelocity().len(),paddle.dst(b)<100);

		embodied.add(b);
		
		if (App.subsystem == MaSystem.TV) {
			b.minSpeedBelow = 4.0f;
			b.maxSpeedBelow = 15.0f;
		}

		b.type = -1782;
		return b;
	}

	public BBall addShot(float x, float y, float ang1, float ang2, float speed) {
		return addShot(paddleLaser, x, y, ang1, ang2, speed, 22.800001f, 25.800001f);
	}

	public BBall addShot(String region, float x, float y, float ang1, float ang2, float speed, float wi, float he) {

		BBall b = (BBall)addElement(grGame,new BBall(),region,x,y,false);
		
		b.setWidth(wi);
		b.setHeight(he);

		b.rebuildBody(1.0f);
		b.subtype = 2;

		for (int i = 0; i < 5; i++) {

			b.trails[i] = addElement(grGame,getSafePoolImage(), region, x, y, false);
			b.trails[i].setWidth(7.6f);
			b.trails[i].setHeight(8.6f);
		}

		b.remove();
		grGame.addActor(b);
		
		balls.add(b);
		b.body.applyForceToCenter(200.0f * ang1/(MaPhys.multiplier/50.0f), 200.0f * ang2/(MaPhys.multiplier/50.0f), true);
		b.update(true,frame,b.getY()>state.ballbarriery, paddle.body.getLinearVelocity().len(),paddle.dst(b)<100);

		embodied.add(b);
		return b;
	}

	@Override
	public void partialResume() {
		super.partialResume();
		playMusic();
	}

	@Override
	public void pause() {
		Logg.log("pause");
		super.pause();
		ap.musicStop();
	}
	
	public void playMusic() {
		if (state.episode=='l' && (state.level==55||state.level==96||state.level==135||state.level==167))
			ap.musicPlay("music/mirstation-reloaded.ogg");
		else if (state.episode=='c' && (state.level==35))
			ap.musicPlay("music/mirstation-reloaded.ogg");
		else if (state.episode=='x' && (state.level==35))
			ap.musicPlay("music/mirstation-reloaded.ogg");
		else if (state.episode=='e' || round.startsWith("editor"))
			ap.musicPlay("music/alex-morgan-crossingthestars.ogg");
		else
			ap.musicPlay("music/mirstation.ogg");
}

public void drawSelectLevel() {
	
	unlockedAtLeastOne = false;
	
	if (state.mode==0)
		loadBack("back-11.jpg");
	else
		loadBack("back-7.jpg");
	
	unDrawLevel();
	
	round = "selectlevel";
	map.clear(this, true);
	
	clearToFront(grFirst);
	clearGroup(grGame);
	clearGroup(grSecond);
	curIntGroup = grFirst;
	if (controller!=null)
		controller.selectingGroup = map.group;

	if (!slowdevice)
		drawStarParticles(grSecond,100);
	
	loadSVGScreen("interface/selectlevelback.svg", grFirst);
	loadSVGScreen("interface/selectlevel"+state.galaxy+".svg", map.group);
	drawOptionsButtons(grFirst);
	
	stage.act(1);
	map.init(this);
	if (App.subsystem==MaSystem.TV)
		addHandArrow(grFirst);
	
	updateGemsCount();
	
	// redraw once more when new levels got unlocked, at most 10 times
	if (unlockedAtLeastOne && drawSelectLevelWatchdog<10) {
		drawSelectLevelWatchdog++;
		drawSelectLevel();
	}
}

public void updateGemsCount() {
	if (specialElements.containsKey("_gems")) {
		MaInText gems = (MaInText)specialElements.get("_gems");
		long c = loadCLong("ggm",0);
		gems.setText(""+c);
	}
}

public void addHandArrow(Group gr) {
	MaImage touch = addElement(gr,new MaImage(), "touch", 0,0,false);
	touch.setRotation(90.0f);
	touch.setWidth(185.0f);
	touch.setHeight(102.0f);
	touch.setOriginCenter();
	touch.setX(App.width/2.0f);
	touch.setY(App.height/2.0f);
	touch.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f,1.2f,50f),Actions.scaleTo(1.0f,1.0f,50f))));
	if (controller!=null) {
		controller.handArrow = touch;
		controller.setGlobalDeadZone(0.5f);
	}
}

public void setButtonNotActive(char drawMode, Actor a) {
	if (drawMode == 'b')
		((MaInImage) a).region = getRegion("reddot");
	else if (drawMode == 'r') {
		disableLevelButton(a);
	}
}

public void setButtonActive(char drawMode, Actor a, int levelStatus) {
	if (drawMode == 'b')
		((MaInImage) a).region = getRegion("greendot");
	else if (drawMode == 'r') {
		enableLevelButton(a, levelStatus);
	}
	
	if (a instanceof MaInImage) {
		MaInImage i = (MaInImage)a;
		
		if (i.focusin.startsWith("unlocks")) {
			Preferences p = Gdx.app.getPreferences(getProgressCode());

			String[] ar = i.focusin.split("\\-");
			for (int ii = 0; ii < ar.length-1; ii++) {
			
				int v = p.getInteger(ar[ii+1],-2);
				if (v<-1) {
					p.putInteger(ar[ii+1],-1);
					unlockedAtLeastOne = true;
				}
				
			}
			p.flush();
		}	
	}
}

public String getProgressCode() {
	return state.mode==1 ? App.prefix+"progress" : App.prefix+"easyprogress";
}

public void enableLevelButton(Actor a, int levelStatus) {
	if (levelStatus>=4) {
		((MaInImage) a).region = getRegion("extremelevel");
		a.getColor().a = 1f;
	} else if (levelStatus>=3) {
		((MaInImage) a).region = getRegion("goldlevel");
		a.getColor().a = 1f;
	} else if (levelStatus >= 0) {
		((MaInImage) a).region = getRegion("greenlevel");
		a.getColor().a = 1f;
	} else if (levelStatus==-1) {
		a.getColor().a = 0.8f;
	}
}

public void disableLevelButton(Actor a) {
	a.setTouchable(Touchable.disabled);
	((MaInImage) a).getColor().r = 0.3f;
	((MaInImage) a).getColor().g = 0.3f;
	((MaInImage) a).getColor().b = 0.3f;
	((MaInImage) a).getColor().a= 1f;
}

public String getEditorLevelNr(int level) {
	return level/10+"-"+level%10;
}

	
	public String getLevelName(int level,char episode,boolean full){
		String ret="Mystery Level";
		if(full){
			if (episode=='l') ret="Level "+this.state.level;
			else if(episode=='b') ret="Bonus "+this.state.level;
			else if(episode=='a') ret="Arena "+this.state.level;
			else if(episode=='x') ret="Remix "+this.state.level;
			else if(episode=='c') ret="Level C"+this.state.level;
			else if(episode=='e') ret="Level E"+getEditorLevelNr(this.state.level);
		}else{
			if (episode=='l') ret=""+this.state.level;
			else if(episode=='b') ret="B"+this.state.level;
			else if(episode=='a') ret="A"+this.state.level;
			else if(episode=='s') ret="S"+this.state.level;
			else if(episode=='r') ret="R"+this.state.level;
			else if(episode=='c') ret="C"+this.state.level;
			else if(episode=='e') ret="E"+getEditorLevelNr(this.state.level);
		}
		return ret;
	}
	
	
	
	@Override
	public void afterLoading(Group gr){
		
		if(this.round.startsWith("editor")){
			this.editor.loaded(gr);
		}else{
		
		if (this.round.startsWith("selectepisode")){				
			if (App.isSystem(MaSystem.TV)){
				MaText editorinfo=specialText("_editor_info");
				if (editorinfo==null) return;
				MaInImage editorbutton=getSpecialInImage("_editor_button");
				editorinfo.setText("ONLY AVAILABLE ON TABLETS AND PHONES");
				editorbutton.setTouchable(Touchable.disabled);
				editorbutton.getColor().a=0.5f;
				
			}
			if (App.premium==false){
				if (App.isSystem(MaSystem.GooglePlay)==false){
					MaText adinfo=specialText("_editor_ad");
					adinfo.remove();
				}
				MaText editorinfo=specialText("_editor_info");
				MaInImage editorbutton=getSpecialInImage("_editor_button");
				editorinfo.setText("UPGRADE TO PREMIUM");
				editorbutton.click="getextreme";
			}else{
				MaText adinfo=specialText("_editor_ad");
				adinfo.remove();
			}
		}
			
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		for(Actor a:gr.getChildren()){
			if(a instanceof MaInText){
				String t=((MaInText)a).title;
				if(t.startsWith("shortinfo")){
					
				}else if(t.startsWith("_epinfo")){ //episode information
					String s[]=t.split("\\-");
					int solved=0;
					int total=0;
					if(s[1].equals("0")){
						total=lastLevel('c');
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'c');
							if (status>=0) solved++;
						}
					} else if(s[1].equals("1")){
						total=217;
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'l');
							if (status>=0) solved++;
						}
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'b');
							if (status>=0) solved++;
						}
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'a');
							if (status>=0) solved++;
						}
					} else if(s[1].equals("100")){
						total=lastLevel('x');
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'x');
							if (status>=0) solved++;
						}
					}
					((MaInText)a).setText(gl("solved:")+" "+solved+"/"+total);
				}else if(t.startsWith("_hs")){
					((MaInText)a).setText("");
				}else if(t.startsWith("_sb2")||t.startsWith("_sb3")){
					
				} else if(t.startsWith("_score")){
					((MaInText)a).setText("0");
				} else if(t.startsWith("_level")||t.startsWith("_levelname")){
					((MaInText)a).setText(this.getLevelName(state.level, state.episode,true));
				}else if(this.controller!=null && t.startsWith("_pause")){
					String s="";
					for(MaControllerMapping m:this.controller.mappings){
						s+=m.getButtonName(MaControllerKey.Back)+"/";
					}
					if(s.length()>2) s=s.substring(0, s.length()-1);
					((MaInText)a).setText(s);
				}
				
			}else if(a instanceof MaInImage){
				MaInImage i=(MaInImage)a;
				String title=i.title;
				String t=i.click;
				
				if (title==null) title="";
				
				if(title.startsWith("_whiteblocks")){
					i.setVisible(false);
					i.addAction(Actions.removeActor());
					if (this.state.mode==0){
						BBrick brick=this.addBrick(i.getX(), i.getY(), i.getRotation(), i.getWidth(), i.getHeight(), "brik-white", "", 0, "");
						brick.getColor().a=0.6f;
					}
								
				} else if(title.startsWith("_left")||title.startsWith("_right")){
					i.getColor().a=0;
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					if (title.startsWith("_left")) this.wallItemsLeft.add(this.wallKeys.size-1);
					else if (title.startsWith("_right")) this.wallItemsRight.add(this.wallKeys.size-1);
					Body body= MaPhysScreen.phys.addRectangle(i.getX()+i.getWidth()/2, i.getY(), i.getWidth(),i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					if (title.startsWith("_left")) body.setUserData(new BBData(2,i));
					else body.setUserData(new BBData(3,i));
					MaPhysScreen.phys.setFriction(body, 0);
				} else if(title.startsWith("_sb1")){
					if (App.subsystem==MaSystem.TV){
						if (title.equals("_sb1")){
							a.setVisible(false);
						}
					}
				}else if(title.startsWith("_topborder")){
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					this.wallItemsTop.add(this.wallKeys.size-1);
					Body body= MaPhysScreen.phys.addRectangleNotCentered(i.getX(), i.getY(), i.getWidth(),i.getHeight()*5, 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(1,i));
					MaPhysScreen.phys.setFriction(body, 0);
					topWalls.add(body);
				}else if(title.startsWith("_bottomborder")){
					i.getColor().a=0.4f;
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					this.wallItemsBottom.add(this.wallKeys.size-1);
					Body body= MaPhysScreen.phys.addRectangle(i.getX(), i.getY()+i.getHeight()/2, i.getWidth(),i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(4,i));
					MaPhysScreen.phys.setFriction(body, 1);
				}else if(title.startsWith("_line")){
					// remember the full width and start the line collapsed
					i.value=i.region.getRegionWidth();
					i.region.setRegionWidth(0);
					i.setWidth(0);
				}else if(title.startsWith("_barrier")){
					this.barrier=i;
					i.getColor().a=0.4f;
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					this.wallItemsBarrier.add(this.wallKeys.size-1);
					this.state.barriery=i.getY()-130;
					this.state.ballbarriery=i.getY()+30;
					Body body= MaPhysScreen.phys.addRectangle(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, i.getWidth(),i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(11,i));
					MaPhysScreen.phys.setFriction(body, 1);
				}else if(title.startsWith("episode") || title.startsWith("cepisode")){ //episode buttons
					int e=getEpisodeStatus(title);
					if (e==-1){
						a.addAction(Actions.sequence(Actions.delay(100.0f),Actions.forever(Actions.sequence(Actions.rotateBy(5.0f,30),Actions.rotateBy(-10.0f,60),Actions.rotateBy(10.0f,60),Actions.rotateBy(-10.0f,60),Actions.rotateBy(5.0f,30)))));
					}else if(e==-2){
						((MaInImage)a).getColor().r=0.3f;
						((MaInImage)a).getColor().g=0.3f;
						((MaInImage)a).getColor().b=0.3f;
						((MaInImage)a).getColor().a=1;
					}
				}else if(title.startsWith("requires") || title.startsWith("bonusrequires")){
					
					String[] s=title.split("\\-");
					if (s[1].equals("levels")){
						//check requirements
						boolean setToActive=true;
						int count=0;
						int howmany=s.length-2;
						for(int index=0;index<howmany;index++){
							int e=p.getInteger(s[index+2],-2);
							if (e<0) count++;
						}
						if (count>1 || (count==1 && howmany<=1)){
							this.setButtonNotActive(title.charAt(0),a);
							setToActive=false;
						}
						if (setToActive) this.setButtonActive(title.charAt(0),a,p.getInteger(t,-2));
					}
				}	
				
				
				if (t.startsWith("level-")){
					t=t.substring(6);
					this.setLevelButton(p,gr, a, getInt(t.substring(1)), t.charAt(0));
				}
			}
		}
		} //editor
	}
	
	public int getEpisodeStatus(String title){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		int e=p.getInteger(title,-2);
		if (title.equals("episode1") && e==-2){
			e=-1;
		}
		if (title.equals("cepisode1") && e==-2){
			e=-1;
		}
		if (title.equals("episode1x") && e==-2){
			e=-1;
		}
		return e;
	}
	
	public int setEpisodeStatus(String title,int value){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		int e=p.getInteger(title,-2);
		if (title.equals("episode1") && e==-2){
			e=-1;
		}
		if (title.equals("cepisode1") && e==-2){
			e=-1;
		}
		if (title.equals("episode1") && e==-2){
			e=-1;
		}
		return e;
	}
	
	public int loadLevelStatus(int number,char type){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		
		int e=p.getInteger(""+type+number,-2);
				
		if (number<=7 && type=='l' && e==-2){
			e=-1;
		}
		if (number<=5 && type=='c' && e==-2){
			e=-1;
		}
		if (number<=7 && type=='x' && e==-2){
			e=-1;
		}
		return e;
	}
	
	public int loadLevelHighscore(int number,char type){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		int e=p.getInteger(""+type+number+"hs",0);
		return e;
	}
	
	public void saveLevelHighscore(int number,char type,int value){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		if (this.loadLevelHighscore(number, type)<value){
			p.putInteger(""+type+number+"hs",value);
			p.flush();
		}
	
	}
	
	public void saveLevelStatus(int number,char type,int value){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		p.putInteger(this.getLevelCode(number, type),value);
		p.flush();
	}
	
	public String getLevelCode(int number,char type){
		return ""+type+number;
	}
	
	public void setLevelButton(Preferences p,Group gr,Actor a,int number, char type){
		int e=this.loadLevelStatus(number, type);
		if (e>=-1){
			String text=""+number;
			if (type=='b') text="B"+number;
			else if (type=='a') text="A"+number;
			else if (type=='s') text="S"+number;
			float w=0.7f;
			if (type=='b' && number<20) w=0.6f;
			else if (type=='b') w=0.5f;
			if (number>99) w=0.5f;
			
			MaText te=this.addText(gr,new MaText(text, new Color(1,1,1,1),font),(int)a.getX()-a.getWidth()*1.0f,(int)a.getY(),a.getWidth()*3,a.getHeight(),w,w,1,false);
			te.label.setBounds(0,0,a.getWidth()*3,a.getHeight()/1.0f);
			te.label.setWrap(true);
			te.label.setAlignment(1,1);
			te.label.setColor(0,0,0,1);
			
			
			this.enableLevelButton(a,e);
		}else{
			this.disableLevelButton(a);
		}
	}
	
	public MaText drawTitle(String s,Group gr){
		MaText t=this.addText(gr,new MaText(ap.gl(s), font),0,0,800, 100,1,1,1,false);
		t.label.setColor(0.9f,0.95f, 1, 1); //opaque white
		ap.order("ads:height");
		float h=ap.getIAnswer();
		t.setY(1265-t.getHeight()-h);
		t.addAction(Actions.sequence(Actions.alpha(0,0),Actions.alpha(1.0f, 20)));
		t.addAction(Actions.sequence(Actions.scaleTo(0,0),Actions.scaleTo(1,1,50,Interpolation.bounceOut)));
		return t;
	}
	
	public void drawStarParticles(Group g,int count){
		float mx=App.width/2.0f;
		float my=App.height/2.0f;
		
		for(int i=0;i<count;i++){
			int speed=Mel.rand(250,1050);
			float scale=Mel.rand(5,40)/10.0f;
			float r=(float)(Math.random()*Math.PI*4);
			float pozx=(float)(Math.sin(r))*(App.height-App.px+300);
			float pozy=(float)(Math.cos(r))*(App.height-App.px+300);
			MaImage e=addElement(g,new MaImage(),"particle",mx,my,false);
			e.setColor(Mel.rand(7,10)/10.0f,Mel.rand(7,10)/10.0f,Mel.rand(7,10)/10.0f,1);
			e.addAction(Actions.forever(Actions.sequence(Actions.alpha(0), Actions.alpha(1.0f, speed/3), Actions.alpha(1, speed/3), Actions.alpha(1.0f, speed/3))));
			e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0,0), Actions.scaleTo(scale,scale, speed))));
			e.addAction(Actions.forever(Actions.sequence( Actions.moveTo(mx,my), Actions.moveTo(pozx,pozy, speed)  )));
			e.act(Mel.rand(1,speed-1));
		}
	}
	
	
	@Override
	public TextureAtlas.AtlasRegion getRegion(String name){
		TextureAtlas.AtlasRegion r;
		if (this.resolution==0.5f){
			r=atlas2.findRegion(name+"-small");
			if (r!=null) return r;
		}
		r=atlas2.findRegion(name);
		if (r==null){
			r=atlas.findRegion(name);
			if (r==null){
				// fall back to a lower-case variant, then to the reload image
				if (name.equals("replay")){
					r=this.getRegion("reload");
				}else if (name.contains("Case Conflict")==false){
					r=this.getRegion(name.toLowerCase()+" (Case Conflict)");
				}else{
					Logg.log("No Such Region: "+name);
					r=this.getRegion("reload");
				}
			}
		}
		return r;
	}

		
	public float calculateAngle(float pos,int size){
		float width=400;
		if(size==-1) width=300;
		if(size==1) width=500;
		if(size==2) width=600;
		if(size==3) width=700;
		if(size==4) width=800;
		width*=0.4f;
		return ((width+pos)/width)*180-90;
	}
	
	public Vector2 calculateBallVelocity(Vector2 initialVelocity, float bouncePosition, int size){
		Vector2 v=new Vector2(initialVelocity);
		v.setAngle(calculateAngle(bouncePosition,size));
		return v;
	}
	
	public void addArms(){
		App.playSound("guncock.ogg",1);
		this.arms=new BArm();
		this.arms.randomize(this);
	}


	// Damages the bricks crossed by the laser and nudges the ones close to it
	public void paddleLaser(float wi, float x, float y, boolean vertical){
		MaImage laser = addElement(grGame, getPoolImage(), "laser", x, y, false);
		laser.setWidth(wi); laser.setHeight(1480);
		if (vertical){ laser.setWidth(900); laser.setHeight(wi); }
		laser.getColor().a = 0;
		laser.addAction(
				Actions.sequence(
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5)
				)
		);
		laser.addAction(
				Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0,10),
						Actions.removeActor()
				)
		);

		if (vertical){
			for (BBrick b : bricks){
				if (b.body != null) {
					if (((laser.getY() > b.getY() && laser.getY() < b.getY() + b.getHeight()) ||
							(laser.getY() + laser.getHeight() < b.getY() + b.getHeight() && laser.getY() + laser.getHeight() > b.getY()))
							&& !b.isGold() && !b.isUnbreakable() && (b.isBreakable() || b.type == -16)
					) {
						b.life -= 2;
						if (b.life < 0 && b.type != -200) {
							removeBrick(b, true);
						} else {
							updateCracks(b);
							animateShine(b, 30, 0);
						}
					} else {
						if (b.getY() + b.getHeight()*2 > laser.getY() && b.getY() - b.getHeight()*2 < laser.getY() + wi && b.getActions().size == 0) {
							if (b.getY() + b.getHeight()/2 < laser.getY() + wi /2) {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX(), b.getY() + 0.5f * wi, 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							} else {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX(), b.getY() - 0.5f * wi, 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							}
						}
					}
				}
			}
		} else {
			for (BBrick b : bricks) {
				if (b.body != null) {
					if (((laser.getX() > b.getX() && laser.getX() < b.getX() + b.getWidth()) ||
							(laser.getX() + laser.getWidth() < b.getX() + b.getWidth() && laser.getX() + laser.getWidth() > b.getX()))
							&& !b.isGold() && b.getY() < 1280 && b.isBreakable()
					) {
						b.life -= 2;
						if (b.life < 0 && b.type != -200) {
							removeBrick(b, true);
						} else {
							updateCracks(b);
							animateShine(b, 30, 0);
						}
					} else if (b.getY() < 1280){
						// Proximity animation
						if (b.getX() + b.getWidth() * 2 > laser.getX() && b.getX() - b.getWidth() * 2 < laser.getX() + wi && b.getActions().size == 0) {
							if (b.getX() + b.getWidth() / 2 < laser.getX() + wi / 2) {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX() + 0.5f * wi, b.getY(), 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							} else {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX() - 0.5f * wi, b.getY(), 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							}
						}

					}
				}
			}
		}

	}

	public void explodeGhost(BGhost ghost){
		float wi = 120;
		MaImage laser = addElement(grShadow, getSafePoolImage(), "explosion", (int)(ghost.getX() + ghost.getWidth()/2 - wi/2), (int)(ghost.getY() + ghost.getHeight()/2 - wi/2), false);
		laser.setWidth(wi); laser.setHeight(wi);
		laser.setOriginCenter();
		laser.getColor().a = 0;
		laser.addAction(
				Actions.sequence(
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5)
				)
		);
		laser.addAction(
				Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0,10),
						Actions.alpha(0,100),
						BActions.returnToPool(laser, pool),
						Actions.removeActor()
				)
		);
		wi = 10;
		MaImage smoke = addElement(grShadow, getSafePoolImage(), "poofblack", (int)(ghost.getX() + ghost.getWidth()/2 - wi/2), (int)(ghost.getY() + ghost.getHeight()/2 - wi/2), false);
		smoke.setWidth(wi); smoke.setHeight(wi); smoke.setOriginCenter();
		smoke.getColor().a = 0;
		smoke.addAction(
				Actions.scaleTo(24,24,35)
		);
		smoke.addAction(Actions.sequence(
				Actions.alpha(1,5),
				Actions.alpha(0,30),
				Actions.alpha(0,100),
				BActions.returnToPool(smoke, pool),
				Actions.removeActor()
				)
		);

		wi = 60;
		MaImage laser2 = addElement(grGame, getSafePoolImage(), "explosion", (int)(ghost.getX() + ghost.getWidth()/2 - wi/2), (int)(ghost.getY() + ghost.getHeight()/2 - wi/2), false);
		laser2.setWidth(wi); laser2.setHeight(wi); laser2.getColor().a = 0; laser2.setOriginCenter();
		laser2.addAction(
				Actions.sequence(
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5)
				)
		);
		laser2.addAction(
				Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0,10),
						Actions.alpha(0,100),
						BActions.returnToPool(laser2, pool),
						Actions.removeActor()
				)
		);
		
		for (BBrick b : bricks){
			if (b!=null && b.body != null && b.counter > -1000){
				if (b.dstcx(laser) < 100 && b.dstcy(laser) < 350 && b.type != -200 && !b.isUnbreakable()){
					removeBrick(b, true);
				} else {
					if (b.dstc(laser) < 300 && b.getActions().size==0){
						b.addAction(Actions.sequence(
										Actions.moveTo(b.getX() + Mel.rand(-12,12), b.getY() + Mel.rand(-12,12), 15),
										Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
								)
						);
					}
				}
			}
		}


	}



	///////////////////////////////////////////////////////////////////////////////////////////////
	// LOADING SCREENS /////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////


	public void screen(String name) {

		if (App.premium) loadBack("back-8.jpg"); else loadBack("back-7.jpg");
		unDrawLevel();
		round = name;
		playMusic();

		clearToFront(grFirst);
		clearGroup(grGame);
		clearGroup(grSecond);
		curIntGroup = grFirst;
		if (controller != null) controller.selectingGroup = curIntGroup;
		loadSVGScreen("interface/"+name+".svg", grFirst);

		if (!slowdevice) {
			// Draw star particle effect
			drawStarParticles(grFirst, 100);
		}

		stage.act(1);
	}

	
	// reacts to a named game event; returns false when the action is unknown
	public boolean doAction(String action, Object element) {		
		if (action.equals("screen-editormenu")) {
			editor = new BrikEditor(this);
			editor.screen("editormenu");
		} else if (action.startsWith("editor-")) {
			editor.action(action.substring(7), element);
		} else if (action.equals("crystalRefresh")) {
			playBallSound("arrow.ogg");
			crystalRefresh();
		} else if (action.equals("bonusPaddleLaser")) {
			App.playSound("laser3.ogg", .5f);
			paddleLaser(40f, (int) (paddle.getX() + paddle.getRealWidth() / 2f - 20), (int) (paddle.getY() + paddle.getRealHeight() * .6f), false);
		} else if (action.equals("pushBall")) {
			if (element != null) {
				BBall ball = (BBall) element;
				if (ball.body != null && ball.stickedVelocity != null) {
					ball.body.setLinearVelocity(ball.stickedVelocity);
					ball.stickedVelocity = null;
				}
			}

		} else if (action.equals("ballExplosion")) {
			if (balls.size == 0)
				return true;
			App.playSound("explosion.ogg", .5f);

			BBall ball;
			if (element == null)
				ball = balls.get(0);
			else
				ball = (BBall) element;
			if (ball.body != null) {
				ball.stickedVelocity = ball.body.getLinearVelocity().cpy();
				ball.body.setLinearVelocity(0, 0);
			}
			float wi = 120;
			MaImage laser = addElement(grShadow, getSafePoolImage(), "explosion",
					(int) (ball.getX() + ball.getWidth() / 2f - wi / 2f), (int) (ball.getY() + ball.getHeight() / 2f - wi / 2f), false);
			laser.setWidth(wi);
			laser.setHeight(wi);
			laser.setOriginCenter();
			laser.getColor().a = 0;
			laser.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1f, 5.0f), Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f),
					Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f)));
			laser.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(.9f, 5), Actions.alpha(1, 5), Actions.alpha(.9f, 5),
					Actions.alpha(1f, 5f), BActions.addToDo("pushBall", ball, this),
					Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(laser, pool), Actions.removeActor()));

			wi = 10;
			MaImage smoke = addElement(grShadow, getSafePoolImage(), "poofblack",
					(int) (ball.getX() + ball.getWidth() / 2f - wi / 2f), (int) (ball.getY() + ball.getHeight() / 2f - wi / 2f), false);

			smoke.setWidth(wi);
			smoke.setHeight(wi);
			smoke.setOriginCenter();
			smoke.getColor().a = 0;
			smoke.addAction(Actions.scaleTo(24, 24, 35));
			smoke.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(0, 30), Actions.alpha(0, 100), BActions.returnToPool(smoke, pool),
					Actions.removeActor()));

			int r = 150;
			wi = 60;
			MaImage laser2 = addElement(grGame, getSafePoolImage(), "explosion",
					(int) (ball.getX() + ball.getWidth() / 2f - wi / 2f), (int) (ball.getY() + ball.getHeight() / 2f - wi / 2f), false);
			laser2.setWidth(wi);
			laser2.setHeight(wi);
			laser2.getColor().a = 0;
			laser2.setOriginCenter();
			laser2.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1f, 5.0f), Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f),
					Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f)));
			laser2.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(.9f, 5), Actions.alpha(1, 5), Actions.alpha(.9f, 5),
					Actions.alpha(1f, 5f), Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(laser2, pool),
					Actions.removeActor()));

			for (BBrick b : bricks) {// go through alive bricks
				if (b != element) {
					if (b.body != null && b.counter > -1000) {
						if (b.dstc(laser) < r && b.type != -200 && !b.isUnbreakable()) {
							removeBrick(b, true);
						} else {
							if (b.dstc(laser) < r * 2 && b.getActions().size == 0) {
								b.addAction(Actions.sequence(
										Actions.moveTo(b.getX() + Mel.rand(-12, 12), b.getY() + Mel.rand(-12, 12), 15f),
										Actions.moveTo(b.getX(), b.getY(), 15f, Interpolation.bounceOut)));
							}
						}
					}
				}
			}
		} else if (action.equals("addBall")) {
			MaImage im = (MaImage) element;
			BBall b = addBall(
					im.getX(),im.getY(),
					Mel.randF(-1, 1), Mel.randF(-1, 1), 1f); 
			b.pointBoost = ((BBall)element).pointBoost;
			
			
		} else if (action.equals("randomBounceBall")) {
			BBall b = (BBall) element;
			if (b != null && b.body != null && paddle != null) {
				helperVector.set(b.body.getLinearVelocity());
				helperVector.scl(Mel.randF(b.minSpeedAbove, b.maxSpeedAbove) / helperVector.len());
				helperVector.setAngle(Mel.randF(0, 360));
				b.body.setLinearVelocity(helperVector);
			}
		} else if (action.equals("bounceBall")) {
			if (element != null) {
				BBall b = (BBall) element;
				if (b != null && b.body != null && paddle != null) {
					b.body.setLinearVelocity(calculateBallVelocity(b.body.getLinearVelocity(),b.bouncePosition,paddle.size));
				}

				if (paddle != null && b.body != null) {
					Vector2 v1=b.body.getLinearVelocity();
					Vector2 v2=paddle.body.getLinearVelocity();
				
				
					float ratio=v1.len()/(v1.len()+v2.len());
					
					float angle=(v1.angle()*ratio+v2.angle()*(1f-ratio));
					
					b.body.getLinearVelocity().setAngle(angle);
					b.body.getLinearVelocity().scl(ratio);
				}
						
				playBallSound("l4.ogg");
			}

		} else if (action.equals("dropStar")) {
			BBrick b = (BBrick) element;
			addStar(b);
		} else if (action.equals("dropBonus")) {
			BBrick b = (BBrick) element;
			addBonus(b);
		} else if (action.equals("dropFinish")) {
			MaImage b = (MaImage) element;
			addBonus(b, 'e');
		} else if (action.equals("dropGem")) {
			BBrick b = (BBrick) element;
			addGem(b);
		} else if (action.equals("lowerall")) {
			App.playSound("star1.ogg", 1f);
			MaImage im = (MaImage) element;
			for (BBrick b : bricks) {// go through  bricks
				if ((b != element)&&(b.body != null)&&(b.type!=-175)) {
					if (b.getY() < im.getY() + im.getHeight() / 2f) {
						if (b.type!=-100 && (b.type != -153 || b.getY()>state.ballbarriery) && (b.type != -156 || b.getY()>state.ballbarriery))
							removeBrick(b, true);
					} else {
						b.addAction(Actions.moveTo(b.getX(), b.getY() - im.getY() + state.barriery+ 200, 35f));
					}
				}
			}
		} else if (action.equals("ghostExplode")) {
			BGhost ghost = (BGhost) element;
			if (paddle.dstc(ghost) < 200) {
				ghost.dontTakeLifeFrames = 0;

				if (state.mode == 0) {
					explodeGhost(ghost);
					if (paddle.size > 1) {
						paddle.size = 1;
					}
					addToDo("ensmall");
				} else {
					animateExplode(paddle, 10, 0, 5);
					state.lives--;
					if (state.lives < 0) {

						for (BBall ball : balls) {
							addToDo("removeBall",ball);
						}
					}
				}
				addToDo("ghostCrashed", ghost);
				redrawLevelData();
			} else {
				if (state.mode == 0) {
					explodeGhost(ghost);
				}
				addToDo("ghostCrashed", ghost);
				redrawLevelData();
			}

		} else if (action.equals("ghostOnPaddle")) {
			BGhost ghost = (BGhost) element;
			if (ghost.type == 25) {
				if (ghost.enabled == true && ghost.lives >= 0&& paddle.hasField<=0) {
					if (ghost.dontTakeLifeFrames <= 0 && ghost.counter == 0) {
						ghost.counter = 180;
					}
				}
			}
		} else if (action.equals("swirl")) {
			BBrick swirl = (BBrick) element;
			if (swirl.strategyDirection <= 1) {
				// check if there are replacements
				boolean thereis = false;
				for (BBrick b : bricks) {
					if (b.type != -134 && b.body != null) {
						if (b.getX() > 5000) {
							thereis = true;
							break;
						}
					}
				}
				if (!thereis) {// finish it
					swirl.addAction(Actions.scaleTo(.2f, .2f, 50f));
					swirl.addAction(Actions.alpha(0, 50));
					if (swirl.body != null)
						swirl.body.setActive(false);
					return true;
				}

				playBallSound("fan1.ogg");
				blink();
				if (swirl.body != null)
					swirl.body.setActive(false);
				state.physicsPause = 65;
				swirl.strategyDirection = 400;

				swirl.addAction(Actions.sequence(Actions.alpha(0f, 50f), Actions.alpha(0f, 250f), Actions.alpha(0, 10), Actions.alpha(1, 10),
						Actions.alpha(0, 10), Actions.alpha(1, 10)));
				swirl.addAction(Actions.sequence(Actions.scaleTo(.2f, .2f, 50f), Actions.scaleTo(.2f, .2f, 250f), Actions.scaleTo(1f, 1f, 30f),
						Actions.scaleTo(1.2f, 1.2f, 30f), Actions.scaleTo(1f, 1f, 30f)));
				levelCurrent++;
				for (BBrick b : bricks) {
					if (b.type != -134 && b.body != null ) {
						if (b.getX() > 5000) {
							if(levelCurrent%2==0) {
								b.setX(b.getX()-9000);
								b.addAction(Actions.moveTo(b.getX()-1000, b.getY(), 100f));
							}else { 
								b.setX(b.getX()-11000);
								b.addAction(Actions.moveTo(b.getX()+1000, b.getY(), 100f));
							}
							b.body.setActive(true);
						} else {
							if(levelCurrent%2==0) {
								b.addAction(
									Actions.sequence(
										Actions.moveTo(b.getX()-1000, b.getY(), 100f), 
										Actions.moveTo(b.getX()+10000, b.getY())));
							}else {
								b.addAction(
										Actions.sequence(
											Actions.moveTo(b.getX()+1000, b.getY(), 100f), 
											Actions.moveTo(b.getX()+10000, b.getY())));
							}
							b.body.setActive(false);
						}
					}
				}
			}

		} else if (action.equals("bendBall")) {
			if (element != null) {
				BBall b = (BBall) element;
				if (b != null && b.body != null && paddle != null) {
					
					helperVector.x=b.body.getLinearVelocity().x;
					helperVector.y=b.body.getLinearVelocity().y;
					helperVector.rotate(Mel.rand(-45,45));
					b.body.setLinearVelocity(helperVector);
				}
				App.playSound("bubble.ogg", .3f);
			}
		} else if (action.equals("ghostCrashed")) {
			BGhost ghost = (BGhost) element;
			if (ghost.type > 22 && ghost.lives <= 0) {
				animateExplode(ghost, 10, 0, 5);
			} else if(ghost.type > 22) {
				animateBlinkCircle(grGame, ghost, 10, 0);
			}
			removeGhost(ghost);
			state.pointedGhosts++;
			if (state.startedFinishing < 0 && state.pointedGhosts < 10) {
				updateScore(25 / state.pointedGhosts, 0, false);
			}
		} else if (action.equals("ghostCrashedPaddle")) {
			BGhost ghost = (BGhost) element;
			if(ghost.type==25) {
				return true;
			} else {
				if (ghost.type > 22 && ghost.lives <= 0) {
					animateExplode(ghost, 10, 0, 5);
				} else if(ghost.type > 22) {
					animateBlinkCircle(grGame, ghost, 10, 0);
				}
				removeGhost(ghost,20);
				state.pointedGhosts++;
				if (state.startedFinishing < 0 && state.pointedGhosts < 10) {
					updateScore(25 / state.pointedGhosts, 0, false);
				}
			}
		} else if (action.equals("ghostCrashedSilver")) {
			BGhost ghost = (BGhost) element;
			animateBlinkCircle(grGame, ghost, 10, 0);
			removeGhost(ghost,40);
			state.pointedGhosts++;
			if (state.startedFinishing < 0 && state.pointedGhosts < 10)
				updateScore(25 / state.pointedGhosts, 0, false);
		} else if (action.equals("sticky")) {
			stopShooting();
			paddle.sticky = true;
		} else if (action.equals("removeBall")) {
			BBall b = (BBall) element;
			removeBall(b, true);
		} else if (action.equals("shot")) {
			if(paddle.size==-10) {
				addShot(paddle.getX()+paddle.getWidth()*.65f ,paddle.getY()+paddle.getHeight()*.85f, 0,paddle.shotSpeedY,1f);
				addShot(paddle.getX()+paddle.getWidth()*.25f ,paddle.getY()+paddle.getHeight()*.85f, 0,paddle.shotSpeedY,1f);
				paddle.pushAnimation("shot", false, false);
			}
		} else if (action.equals("shooter")) {
			playBallSound("laser3.ogg");
			paddle.sticky = false;
			if(paddle.size!=-10) {
				paddle.size = -10;
			}

			paddle.lastShot=0;
			paddle.bonusCounter = 20 * 60;
			paddle.pushAnimation("size" + paddle.size, false, false);
			paddle.updateAnimation(0.0166666668f,true);
			setupPaddle(currentPaddle);
		} else if (action.equals("field")) {
			paddle.hasField=3600;
		} else if (action.equals("arms")) {
			if(arms==null) {
				addArms();
			}
		} else if (action.equals("lightsoff")) {
			App.playSound("star3.ogg", 1f);
			Color c = new Color(0, 0, 0, 1);
			for (BBrick b : bricks) {
				if (b.body != null && b.counter > -1000 && b.getColor().r > .95f) {
					b.addAction(Actions.sequence(Actions.color(c, 20f), Actions.delay(400f), Actions.color(b.getColor(), 20f)));
				}
			}
		} else if (action.equals("enlarge")) {
			playBallSound("info4.ogg");
			stopShooting();
			paddle.size++;
			if (paddle.size > 4) {
				paddle.size = 4;
			} else {
				paddle.bonusCounter =  20 * 60;
				paddle.pushAnimation("size" + paddle.size, false, false);
			}

		} else if (action.equals("ensmall")) {
			playBallSound("info1.ogg");
			stopShooting();
			paddle.size--;
			if (paddle.size < -1) {
				paddle.size = -1;
			} else {
				paddle.bonusCounter = 20 * 60;
				paddle.pushAnimation("size" + paddle.size, false, false);
			}
		} else if (action.equals("whiteLine")) {
			state.whiteLines += 600;
			addWhiteLines();

		} else if (action.equals("magneticBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);

				if (b.subtype != 2 && b.subtype != 5) {
					b.setSubtype(3, this);
					normaliseBall(b);
				}
			}
		} else if (action.equals("rocketBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.setSubtype(1, this);
				normaliseBall(b);
			}
		} else if (action.equals("fireBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.setSubtype(4, this);
				b.region = this.getRegion("fireball");
				b.rebuildBody(1f);
				for (int j = 0; j < 6; j++) {
					if (b.trails[j] != null) {
						b.trails[j].region = getRegion("fireball");
						b.trails[j].setScale(2f, 2f);
					}
				}
			}
		} else if (action.equals("steelBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.setSubtype(6, this);
				b.region = this.getRegion("silverball");
				normaliseBall(b);
				for (int j = 0; j < 6; j++) {
					if (b.trails[j] != null) {
						b.trails[j].region = getRegion("silverball");
						if (j == 0) {
							b.trails[j].setScale(0, 0);
						} else {
							b.trails[j].setScale(1, 1);
						}
					}
				}
			}
		} else if (action.equals("slowBalls")) {
			stopShooting();
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				if (b.body != null && b.subtype != 2) {
					if (b.subtype == 1 || b.subtype == 3 || b.subtype == 4 || b.subtype == 6) {
						b.setSubtype(0, this);
						normaliseBall(b);
					}
					b.minSpeedAbove = 18.75f;
					b.maxSpeedAbove = 36.4f;
					b.minSpeedBelow = 2f;
					b.maxSpeedBelow = 15f;
					if (App.subsystem==MaSystem.TV) {
						b.minSpeedBelow = 2f;
						b.maxSpeedBelow = 7.5f;
					}
					b.getColor().r = .6f;
					b.getColor().g = .8f;
					b.getColor().b = .8f;
					b.body.setLinearVelocity(b.body.getLinearVelocity().scl(.5f));
				}
			}
		} else if (action.equals("speedBalls")) {
			stopShooting();
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				if (b.body != null && b.subtype != 2 && b.subtype != 5) {
					if (b.subtype == 1 || b.subtype == 3 || b.subtype == 4 || b.subtype == 6) {
						b.setSubtype(0, this);
						normaliseBall(b);
					}
					b.minSpeedAbove = 35f;
					b.maxSpeedAbove = 55f;
					b.minSpeedBelow = 8f;
					b.maxSpeedBelow = 45f;
					if (App.subsystem==MaSystem.TV) {
						b.minSpeedBelow = 2f;
						b.maxSpeedBelow = 12.5f;
					}
					b.getColor().r = .8f;
					b.getColor().g = .8f;
					b.getColor().b = .6f;
					b.body.setLinearVelocity(b.body.getLinearVelocity().scl(2f));
				}
			}
		} else
			return false;
		return true;
	}

	
	
	public void stopShooting()
	{
		if (paddle.size==-10) paddle.size=paddle.defaultSize;
		if (paddle.lastShot>=0)
		{
			paddle.lastShot=-1;
			paddle.pushAnimation("deshooter",false,false);
			paddle.updateAnimation(1f/60f,true);
		}
	
	}
	
	public void activateField()
	{
		Logg.log("activateField");
		if (field==null)
		{
			field=addElement(grShadow,new MaImage(),"shield",(int)paddle.getX(),(int)paddle.getY(),false);
		}
		else grShadow.addActor(field);
		field.act(1000f);
		field.clearActions();
		field.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f,1.1f,30f),Actions.scaleTo(1f,1f,30f))));
		field.setWidth(paddle.getWidth());
		field.setHeight(field.getWidth());
		field.setOriginCenter();
		field.getColor().a=0.f;
		field.addAction(Actions.alpha(1f,20f));
		
	} 
	
	public void deActivateField()
	{
		if (field!=null)
		{
			field.act(1000f);
			field.clearActions();
			field.addAction(Actions.alpha(0f,20f));
			field.addAction(Actions.scaleTo(0f,0f,40f));
		}
	}
	
	
	
	public float updateExtreme()
	{
		float highest=0;
		int ff=(int)(frame%60);
		for (int j=0;j<bricks.size;j++)
		{
			BBrick brick=bricks.get(j);
			if (j%60==ff && brick.body!=null && (brick.body.isActive() || brick.isCrystalic()) && brick.getY()>state.ballbarriery)
			{
				float isFreeY=state.ballbarriery;
				
				// find the highest brick top below this brick
				for (int i=0;i<bricks.size;i++)
				{
					if (bricks.get(i)==null) continue;
					BBrick brick2=bricks.get(i);
					if (brick2!=brick && (brick2.body!=null && (brick2.body.isActive() || brick2.isCrystalic())) && // other exists 
							!(brick2.getSimpleRight()<brick.getSimpleLeft()) && // not on its left
							!(brick2.getSimpleLeft()>brick.getSimpleRight()) && // not on its right
							!(brick2.getSimpleBottom()>brick.getSimpleBottom()) && // not below
							brick2.getSimpleTop()<=brick.getY()+2 && // not above
							brick2.getSimpleTop()>isFreeY // maximum found
						)
					{
						// brick2 is below brick, free Y is the top of brick2
						isFreeY=brick2.getSimpleTop();
					}
				}
				if (isFreeY<brick.getY()) 
				{
					if (brick.getRotation()==90f || brick.getRotation()==-90f)
					{
						brick.addAction(Actions.moveTo(brick.getX(), isFreeY+brick.getWidth()/2f-brick.getHeight()/2f, 55));
						
					}
					else
					{
						brick.addAction(Actions.moveTo(brick.getX(), isFreeY, 55));
					}				
				}
			}
			
			if (brick.body!=null && brick.body.isActive())
			{
				if (brick.getY()+brick.getHeight()+10>highest) highest=brick.getY()+brick.getHeight()+10;
			}
		}
		return highest;
	}
	
	
	@Override
	public void update(long frame, int dropped) {
		this.frame=frame;
		
		if (frame%3000==3000-1) app.order("ads:refresh"); // refresh ads periodically
		
		checkBackKey();
		checkMenuKey();
		
		
		// count down to be able to do actions
		if (lockback>0) lockback--;
		
		
		// average FPS
		
		if (dropped==0) averageFPS();
		
		if (state.physicsPause>0) state.physicsPause--;
		
		
		// blink white lines
		if ((state.whiteLines<=0) && whiteLine[0]!=null) this.removeWhiteLines();
		else if (state.whiteLines>0) 
		{
			state.whiteLines--;
			if (state.whiteLines==40) fadeWhiteLines();
		}
		
		if (arenaStopper>0) arenaStopper--;
		
		if (state.startedFinishing!=-1) finishProgress();

		if (barrier!=null)
			if (barrier.getColor().a>0.4f)
				barrier.getColor().a*=0.9f;
		
		if (paddle!=null)
		{
			// allow only in stage
			if (paddle.getX()<-50) paddle.setX(-50);
			if (paddle.getX()>850) paddle.setX(850);
			if (paddle.getY()<20) paddle.setY(20);
			
			
			
			// update paddle shield position
			if (paddle.hasField>0)
			{
				if (paddle.hasField==30*120) activateField();
				paddle.hasField--;
				if (field!=null) field.setPosition(paddle.getX(),paddle.getY());
			}
			else 
				if (paddle.hasField==0)
				{
					paddle.hasField-=1;
					deActivateField();
				}
			
			
			
			// move white lines
			if (state.whiteLines>0)
			for (int i=0;i<2;i++)
			if (whiteLine[i]!=null)
			{
				float x1=whiteLine[i].getX();
				float x2=whiteLine[i].getX();
				whiteLine[i].setX((int)(paddle.getX()+i*paddle.getWidth()*0.9f));
				if (whiteLine[i].getX()>x1) x2=whiteLine[i].getX();
				else x1=whiteLine[i].getX();
						
				whiteLine[i].setY((int)(paddle.getY()+90));
				whiteLine[i].physPredate(MaPhys.multiplier);	
				
				// if the line moved
				if (x1!=x2)
				{
					for (int j=0; j<balls.size;j++)
					{
						BBall b=balls.get(j);
						if (b.body!=null)
						{
							if (i==0)
							{
								if (b.getX()>=x1 && b.getX()<=x2) b.setX(whiteLine[i].getX());
							}
							else if (i==1)
							{
								if (b.getX()>=x1 && b.getX()<=x2) b.setX(whiteLine[i].getX());
							}
						}
					}
				}
				
				
				
			}
			
			
		}
		
			
	if (round.equals("game") && optionsButtons.areOptionsShown()==false)
	{
		
		TimeLogger.timeLog("beforeRoundThingy");
		
		
		todo.update(this);

		
			// update all objects
			for (int i=0;i<balls.size;i++)
			{
				BBall b=balls.get(i);
				
				
				b.update(false,frame,balls.get(i).getY()>state.ballbarriery,paddle.body.getLinearVelocity().len(),paddle.dst(b)<100);
				if (b.body!=null && paddle.body!=null && b.subtype==3 && paddle.dstc(b)<600 && b.body.getLinearVelocity().y<0 && b.getY()>paddle.getY()+paddle.getHeight()*0.5f)
				{
					forceDist=1000f*(1f/b.dst(paddle))/b.dst(paddle);
					if (b.getX()<paddle.getX()+paddle.getWidth()*0.2f) b.body.applyForceToCenter(3000*forceDist,0,true);
					else
						if (b.getX()>paddle.getX()+paddle.getWidth()*0.8f) b.body.applyForceToCenter(-3000*forceDist,0,true);
						else
							b.body.setLinearVelocity(b.body.getLinearVelocity().x*0.75f,b.body.getLinearVelocity().y);
				}
			}
			for (int i=0;i<bonuses.size;i++) 
			{
				bonuses.get(i).update(false,frame);
			}
			if (dropped==0)
			for (BWall wall: wallObjects) 
			{
				wall.update();
			}
			
			for (int i=0;i<ghosts.size;i++)
			{
				BGhost g=ghosts.get(i);
				
				g.update(frame,this);
				
				if (g.body!=null && g.enabled==true && frame%5==1)
				{
					
					
					if (g.readyToTeleport==true && fpsAverage>20)
					{						
						float tx=Mel.rand(40,760);
						float ty=Mel.rand(660,1120);
						
						boolean teleportThere=true;
						
						for (int j=0; j<bricks.size;j++)
						{
							BBrick b=bricks.get(j);
							if (b.body!=null && b.body.isActive() && b.type!=-100&& b.type!=-13 && b.isTriangle()==false && b.life>=0)
								if (b.dstc(tx, ty)<(g.getWidth()+b.getWidth())*0.65f)
								{
									teleportThere=false;
									break;
								}
						}
						
						
						
						if (teleportThere)
						{
							g.teleport(tx, ty);
							g.readyToTeleport=false;
						}
						else
							g.readyToTeleport=true;
						
					}
					
					// fade lines..
					
					if (g.type==25)
						if (((BGhostAlgorithmic)g).linked.size>0)
						{
							MaPhysImage im=((BGhostAlgorithmic)g).linked.get(0);
							if (paddle!=null)
							{
								float d=paddle.dstc(g);
								if (d<500)
									im.getColor().a=(500f-d)/500f;
								else im.getColor().a=0f;
							}
						}
				}
			}
			
			for (int i=0;i<bricks.size;i++)
			{
				if (bricks.get(i)!=null)
				{
					
					BBrick b=bricks.get(i);
					
					b.update(frame);
				}
			}
	
	// extreme mode: drop bricks and lower the top walls
	if (state.extremeMode)
	{
		float highest=updateExtreme();
	
		if (wallItemsTop!=null)
		{
			for (int i=0;i<wallItemsTop.size;i++)
			{
				BWall wall=wallObjects.get(wallItemsTop.get(i));
				if (wall!=null && wall.image!=null && wall.image.getY()>highest)
				{
					wall.y-=0.3f;
				}
			}
		
			if (topWalls.size>0 && topWalls.get(0).getPosition().y*MaPhys.multiplier>highest)
			{
				
				for (int i=0;i<topWalls.size;i++) 
					topWalls.get(i).setTransform(topWalls.get(i).getPosition().x, topWalls.get(i).getPosition().y-0.3f/MaPhys.multiplier, 0);
			}
			
			
		}
	}
			

	// animate followers
			updateFollowers();
			
			
			TimeLogger.timeLog("afterUpdates");
			
			
			// update all animations at once
			for (MaPhysAnimated m:animable) m.updateAnimation(1f/60f,true);
			
			if (paddle!=null && paddle.lastShot==1) doAction("shot",paddle);
			
			TimeLogger.timeLog("afterUpdateAnimation");
			
			
			if ((state.balls<=0) && paddle!=null && state.balls<=0)
			{
				for (int i=0;i<balls.size;i++) removeBall(balls.get(i),false);
				balls.clear();
				state.balls=0;
				state.lives--;
				if (state.lives>=0)
				{
					blink();
					redrawLevelData();
					
					movePaddleToStartPosition(true);
					paddle.addAction(Actions.sequence(Actions.alpha(0,10f),Actions.alpha(1f,50f)));
				}
				else
				{
					finishLevel(false);
				}
				
			}
			
			TimeLogger.timeLog("beforePhys");
			if (state.physicsPause<=0) actPhys(dropped);
			TimeLogger.timeLog("afterPhys");
			stage.act(1f);
			
			
			// limit ball positions
			for (BBall ball: balls)
			{
				if (ball.getX()<5) ball.setX(5);
				if (ball.getX()>795) ball.setX(795);
				if (ball.shadow!=null)
				{
					ball.shadow.setX(ball.getX()+10);
					ball.shadow.setY(ball.getY()-10);
				}
				
			}
			
			
			
			TimeLogger.timeLog("afterAct");
			
			
		}
		else if (round.equals("game") && optionsButtons.areOptionsShown()==true)
		{
			grFirst.act(1);
		}
		else
		{
			stage.act(1);
		}
		
		
		touch();
		
		
		// update Store data
		if (frame%60==7 && (App.system==MaSystem.GooglePlay || App.system==MaSystem.Amazon || App.system==MaSystem.NokiaX))
		{
			ap.order("billing:store");
			if (ap.getIAnswer()==1)
			{
				ap.order("billing:wasUpdated");
				if (ap.getIAnswer()==1)
					updateStoreData();
			}
		}
		
		
		TimeLogger.timeLog("afterTouch");
		
	}
	
	
	private void recountBalls()
	{
		int balls=0;
		for (Actor a:grAboveGame.getChildren())
		{
			MaImage mi=(MaImage) a;
			if (mi.type==-1782) balls++;
		}
		
		if (balls>state.balls) if (balls>1) state.balls=balls;
	}
	
	
	public void updateStoreData()
	{
		
		Logg.log("updateStoreData");
		ap.order("billing:has:removeads");
		int isP=ap.getIAnswer();
		
		if (isP==1)
		{
			Logg.log("removing ads");
			isPremium=true;
			ap.order("ads:remove");
			saveCInt("isp",isP);
			if (round.equals("mainscreen")) drawMainScreen();
		}
		else
		if (isP==0) 
		{
			Logg.log("not removing ads");
			isPremium=false;
			saveCInt("isp",isP);
		}
		else Logg.log("no change");
		
		if (round.equals("main")) drawMainScreen();
	}
	
	
	public void loadPrefs()
	{
	
		// get premium status
		int isP=loadCInt("isp",-1);
		Logg.log("isp:"+isP);
		if (isP==1) 
		{
			Logg.log("Removing ads");
			isPremium=true;
			ap.order("ads:remove");
		}
		else
		{
			isPremium=false;
		}
		

		Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
		currentPaddle=p.getInteger("currentPaddle",currentPaddle);
		
		
	}
	
	public void saveCInt(String key, int value)
	{
		Preferences p2=Gdx.app.getPreferences(App.prefix+"sh");
		p2.putInteger(key, value);
		p2.putLong(key+"C", controlSum(value));
		p2.flush();
	}
	
	public int loadCInt(String key,int defaultValue)
	{
		Preferences p2=Gdx.app.getPreferences(App.prefix+"sh");
		int t=p2.getInteger(key,defaultValue);
		Logg.log(key+":"+t+" dv:"+defaultValue);
		long s=p2.getLong(key+"C",-1);
		if (s!=controlSum(t)) t=defaultValue;
		return t;
	}
	
	public void saveCLong(String key, long value)
	{
		Preferences p2=Gdx.app.getPreferences(App.prefix+"sh");
		p2.putLong(key, value);
		p2.putLong(key+"C", controlSumLong(value));
		p2.flush();
	}
	
	public long loadCLong(String key,long defaultValue)
	{
		Preferences p2=Gdx.app.getPreferences(App.prefix+"sh");
		long t=p2.getLong(key,defaultValue);
		long s=p2.getLong(key+"C",-1);
		if (s!=controlSumLong(t)) t=defaultValue;
		return t;
	}
	
	
	// checksum of a stored value, tied to the device id
	public long controlSum(int number)
	{
		long cs=number*1250;
		cs+=number/10;
		cs+=number/100;
		cs-=number/1000;
		cs-=number/10000;
		cs+=(number%1230)+116-(number%1000);
		
		ap.order("getDeviceID");		
		cs+=ap.getIAnswer();
		return cs;
	}
	
	
	public long controlSumLong(long number)
	{
		long cs=number*1250;
		cs+=(int)(number/10);
		cs+=(int)(number/100);
		cs-=(int)(number/1000);
		cs-=(int)(number/10000);
		cs+=(number%1230)+116-(number%1000);
		
		ap.order("getDeviceID");		
		cs+=ap.getIAnswer();
		return cs;
		
	}
	
	public boolean deactivateGhostIfInside(BGhost g)
	{
		boolean toEnable=true;
		for (int j=0; j<bricks.size;j++)
		{
			BBrick b=bricks.get(j);
			if (b.body!=null && b.body.isActive() && b.type!=-100&& b.type!=-13 && b.isTriangle()==false)
				if (b.overlapsWithCircle(g.getX()+g.getWidth()/2, g.getY()+g.getHeight()/2, g.getWidth()))
				{
					toEnable=false;
					break;
				}
		}
		if (toEnable==false) g.inside++;
		if (g.inside>10)
		{
			g.activateBody(toEnable);
		}
		else toEnable=true;
		return toEnable;
	}

	
	public void finishProgress()
	{
		if (state.startedFinishing==0)
		{
			if (state.arenaLevels==null)
			{
				MaInText t=(MaInText)specialElements.get("_score");
				t.addAction(Actions.moveTo(450,1035,50));
			}
		}
		else 
			if (state.startedFinishing<1000 && state.startedFinishing%5==0)
			{
				
				// destroy a brick and increase the score
				boolean was=false;;
				for (int i=0; i<bricks.size;i++) 
				{
					BBrick b=bricks.get(i);
					if (b.isBreakable()==true && b.body!=null && b.body.isActive())
					{
						removeBrick(b, true);
						state.finishingBoost+=0.05f;
						updateScore((int) (state.finishingBoost+0.5f),0,false);
						was=true;
						b.type=-1000;
						break;
					}
				}	
				if (was==false) 
				{
					state.startedFinishing=1000;
				}
			}
			else
				if (state.startedFinishing>=1000 && state.startedFinishing<2000 && state.startedFinishing%25==0)
				{
					if (state.arenaLevels!=null) 
					{
						
						arenaNextLevel();
						return;
					}
					else
					{
						state.lives--;
						if (state.lives<0)
						{
							state.lives=0;
							finishLevel(true);
						}
						else
						{
							redrawLevelData();
							paddle.addAction(Actions.sequence(Actions.alpha(0,5f),Actions.alpha(1f,10f)));
							App.playSound("info3.ogg",0.4f);
							updateScore(50,0,true);
						}
						
					}
				}
		
		
		state.startedFinishing++;
		
		
	}
	
	
	public void finishLevel(boolean success)
	{
		if (!state.paused)
		{
			if (success) ap.order("track:level:success:e"+state.episode+"l"+state.level);
			else ap.order("track:level:fail:e"+state.episode+"l"+state.level);
			
			if (success)
			{
				state.startedFinishing=100000;
				if (!failedExtreme && state.stars!=4 && state.stars==3 && App.premium && state.arenaLevels==null && !state.extremeMode)
				{
					drawExtremeLevel();
				}
				else
				{
					if (state.extremeMode) state.stars=4;
					showLevelDialog("finish");
				}
			}
			else
				if (state.extremeMode)
				{
					failedExtreme=true;
					state.startedFinishing=100000;
					state.extremeMode=false;
					state.stars=3;
					showLevelDialog("finish");
				}
				else
				{
					state.startedFinishing=-1;
					showLevelDialog("fail");
				}
		}
	}
	
	
	@Override
	public void render() {
		
		
		if (manager.update())
		{
		
		renderClear();
		
					// draw background
					drawBackground(backgroundRegion,!round.equals("game"));
		
				TimeLogger.timeLog("afterDrawBackground");
				stage.draw();
		
				TimeLogger.timeLog("afterStageDraw");
		
		if (frame%20==1) 
			{
				if (specialElements.containsKey("_fps"))
				{
				}
			}
		
		}
	}
	
	
	public void averageFPS()
	{
		if (frame>100)
		{
			fpsAverage=(fpsAverage*fpsTimes+App.lastFpsCount)/(fpsTimes+1);
			fpsTimes++;
			if (fpsTimes>100) 
			{
				fpsTimes=10; 
				// check slow device status change
				if (slowdevice==true && fpsAverage>50)
				{
					slowdevice=false;
					setSlowDevice();
				}
				else 
					if (slowdevice==false && fpsAverage<40)
					{
						slowdevice=true;
						setSlowDevice();
					}
			} 
			
			if (fpsAverage<=20) this.grShadow.setVisible(false);
			else
				if (fpsAverage>=40) this.grShadow.setVisible(true);
			
			
		}
		
	}


	@Override
	public void back() {
		if (lockback>0) return;
		if (round.equals("options")||round.equals("help")||round.equals("selectepisode")) drawMainScreen();
		else if (round.equals("tuningshop")) {
			drawSelectLevel();
		}
		else if (round.startsWith("selectlevel")) {
			drawSelectEpisode();
			lockback = 100;
		}
		else if (round.equals("mainscreen")) {
			if (onceback) {
				ap.order("isend");
				Gdx.app.exit();
			}
			else {
				onceback = true;
				ap.order(":"+ap.gl("Push back again to exit."));
			}


		}
		else if (round.equals("game")) {

			if (App.subsystem == MaSystem.TV) {
				if (!state.paused) showLevelDialog("pause");

			}
			else {

				if (optionsButtons.areOptionsShown()) {

					ap.order("ads:interstitial:show");

					if (state.episode=='e') {
						editor = new BrikEditor(this);
						if (editor.testing) editor.screen("editoredit");
						else editor.screen("editorlevel");
					}
					else drawSelectLevel();
				}
				else {
					optionsButtons.showOptions();

				}
			}

		}

	}
	@Override
	public Actor interfaceTouched() {

		Actor br = null;

		if (!round.equals("selectlevel"))
			br = super.interfaceTouched();
		else
		if (Gdx.input.justTouched()&&!justTouched) {
			touch.set(Gdx.input.getX(),Gdx.input.getY());
			stage.screenToStageCoordinates(touch);
			lastTouched.set(touch.x,touch.y);
		}
		else if (Gdx.input.isTouched()){
			currentTouched.set(Gdx.input.getX(),Gdx.input.getY());
			stage.screenToStageCoordinates(currentTouched);
		}
		else if (lastTouched.x!=-10000&&lastTouched.y!=-10000&&currentTouched.dst(lastTouched)<20){
			touch.set(lastTouched.x,lastTouched.y);
			lastTouched.set(-10000,-10000);

			br = interfaceTouchedReact();
		}
		else {
			justTouched = false;
			lastTouched.set(-10000,-10000);
		}

		return br;
	}
	public void touch() {

		Actor mark = interfaceTouched();
		if (mark!=null&&!optionsScreen.touched(mark)&&!justTouched) justTouched = optionsButtons.touched(mark);
		if (!justTouched) {

			if (round.equals("game")) {
				paddleTouch(mark);
			}
			else if (round.equals("selectlevel")) {
				if (mark==null) map.touchMap(touch,this);
			}
		}

		if (controller!=null) {


			controller.update();
			controller.nonClickablePeriod = 1;
			if (controller.selectingGroup==null) controller.selectingGroup = curIntGroup;
			float speed = 1;

			if (controller.getButton(MaControllerKey.Back)==1||controller.getButton(MaControllerKey.B)==1) {
				
				back();
				return;
			}
			if (controller.handArrow!=null&&(round.equals("tuningshop")||round.equals("selectlevel"))) {

				if (controller.getButton(MaControllerKey.Left)>=1&&controller.handArrow!=null) {

					speed += controller.getButton(MaControllerKey.Left)/10f;

					if (controller.getButton(MaControllerKey.Left)>2) speed++;
					controller.handArrow.setX(controller.handArrow.getX()-speed);
					if (controller.handArrow.getX()<App.px) {
						controller.handArrow.setX(App.px);
						map.moveMap(-speed,0);
					}

				}
				if (controller.getButton(MaControllerKey.Right)>=1&&controller.handArrow!=null) {
					speed += controller.getButton(MaControllerKey.Right)/10f;
					controller.handArrow.setX(controller.handArrow.getX()+speed);

					if (controller.handArrow.getX()>App.width-App.px-controller.handArrow.getWidth()) {
						controller.handArrow.setX(App.width-App.px-controller.handArrow.getWidth());
						map.moveMap(speed,0);
					}
				}
				if (controller.getButton(MaControllerKey.Up)>=1&&controller.handArrow!=null) {
					speed +=controller.getButton(MaControllerKey.Up)/10f;
					controller.handArrow.setY(controller.handArrow.getY()+speed);
					if (controller.handArrow.getY()>App.height-App.py-controller.handArrow.getHeight()) {
						controller.handArrow.setY(App.height-App.py-controller.handArrow.getHeight());
						map.moveMap(0,speed);
					}
				}
				if (controller.getButton(MaControllerKey.Down)>=1&&controller.handArrow!=null) {
					speed +=controller.getButton(MaControllerKey.Down)/10f;
					controller.handArrow.setY(controller.handArrow.getY()-speed);
					if (controller.handArrow.getY()+controller.handArrow.getHeight()<App.py) {
						controller.handArrow.setY(App.py-controller.handArrow.getHeight());
						map.moveMap(0,-speed);
					}
				}
				if (controller.getButton(MaControllerKey.A)==1) {

					touch.set(controller.getHandArrowX(),controller.getHandArrowY());
					lastTouched.set(-10000,-10000);
					interfaceTouchedReact();
					return;
				}

				if (controller.getAxis(MaControllerKey.Axis1LR)!=0){
					controller.handArrow.setX(controller.handArrow.getX()+controller.getAxis(MaControllerKey.Axis1LR)*speed*8f);
					if (controller.handArrow.getX()<App.px) {
						controller.handArrow.setX(App.px);
						map.moveMap(-speed*4f,0);
					}
					if (controller.handArrow.getX()>App.width-App.px-controller.handArrow.getWidth()) {
						controller.handArrow.setX(App.width-App.px-controller.handArrow.getWidth());
						map.moveMap(speed*4f,0);
					}
				}
				if (controller.getAxis(MaControllerKey.Axis1UD)!=0){
					controller.handArrow.setY(controller.handArrow.getY()+controller.getAxis(MaControllerKey.Axis1UD)*speed*8f);
					if (controller.handArrow.getY()>App.height-App.py-controller.handArrow.getHeight()) {
						controller.handArrow.setY(App.height-App.py-controller.handArrow.getHeight());
						map.moveMap(0,speed*4f);
					}
					if (controller.handArrow.getY()<App.py) {
						controller.handArrow.setY(App.py);
						map.moveMap(0,-speed*4f);
					}
				}
			}
			else if (controller.handArrow!=null&&round.equals("game")) {
				if (controller.getButton(MaControllerKey.A)==1&&!state.paused) {

					for (BBall b : balls) {
						if (b.stickedPaddle==paddle) {
							screenCoords.set(controller.getHandArrowX(),controller.getHandArrowY());
							Vector2 touchnew = screenCoords;
							;	touchnew.x -= b.getX();
							touchnew.y -= b.getY();

							Vector2 vec = helperVector;
							vec.x = 1;
							vec.y = 1;


						    playBallSound("l4.ogg");
							vec.setAngle(touchnew.angle());

							startBall(b,vec.x,vec.y);

							return;
						}
					}

					if (arms!=null) {
						arms.discharge();
						arms = null;
					}
					return;
				}
				boolean manualpad = false;
				if (!state.paused) {
					float xm = controller.getAxisDead(MaControllerKey.Axis1LR);
					float ym = controller.getAxisDead(MaControllerKey.Axis1UD);
					// the vertical axis value also becomes the base speed for the buttons below
					speed = ym;
					if (xm!=0||ym!=0) {
						manualpad = true;
						if (xm==1||xm==-1) {
							BBall closeball = findClosestBall();
							if (closeball!=null) {

								if (closeball.getX()<paddle.getX()) xm = (paddle.getX()-closeball.getX())*xm/4f;
								else if (closeball.getX()>paddle.getX()+paddle.getWidth()*0.8f) xm = (closeball.getX()-(paddle.getX()+paddle.getWidth()*0.8f))*xm/4f;
							}
							else xm = xm * 25;

							if (xm>0&&xm<15) xm = 15;
							if (xm<0&&xm>-15) xm = -15;
							movePaddle(xm,ym*25);

						}
						else movePaddle(xm*15,ym*15);
					}
				}

				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Left)>=1) {
					speed += controller.getButton(MaControllerKey.Left);

					BBall closeball = findClosestBall();
					if (closeball!=null)
					if (closeball.getX()<paddle.getX()) speed = (paddle.getX()-closeball.getX())/5f;

					if (speed<15) speed=15;
					movePaddle(-speed,0);

				}
				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Right)>=1) {
					speed += controller.getButton(MaControllerKey.Right);

					BBall closeball = findClosestBall();
					if (closeball!=null)
						if (closeball.getX()>paddle.getX()+paddle.getWidth()*0.8f) speed = (closeball.getX()-(paddle.getX()+paddle.getWidth()*0.8f))/5f;

					if (speed<15) speed=15;
					movePaddle(speed,0);

				}
				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Up)>=1) {
					speed +=controller.getButton(MaControllerKey.Up);

					movePaddle(0,+speed);

				}
				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Down)>=1) {
					speed +=controller.getButton(MaControllerKey.Down);

					movePaddle(0,-speed);

				}
			}



			if (controller.getButton(MaControllerKey.Left)==1||controller.getAxisClickLow(MaControllerKey.Axis1LR)||controller.getAxisClickLow(MaControllerKey.AxisDpadLR)) {

				controller.selectClosest(frame,-1,0);

				if (round.equals("help")) drawHelp(lastHelppage-1);
			}
			else if (controller.getButton(MaControllerKey.Right)==1||controller.getAxisClickHigh(MaControllerKey.Axis1LR)||controller.getAxisClickHigh(MaControllerKey.AxisDpadLR)) {
				controller.selectClosest(frame,1,0);

				if (round.equals("help")) drawHelp(lastHelppage+1);

			}
			else if (controller.getButton(MaControllerKey.Up)==1||controller.getAxisClickHigh(MaControllerKey.Axis1UD)||controller.getAxisClickHigh(MaControllerKey.AxisDpadUD)) {
				controller.selectClosest(frame,0,1);
			}
			else if (controller.getButton(MaControllerKey.Down)==1||controller.getAxisClickLow(MaControllerKey.Axis1UD)||controller.getAxisClickLow(MaControllerKey.AxisDpadUD)) {
				controller.selectClosest(frame,0,-1);
			}
			else if (controller.getButton(MaControllerKey.A)==1){
				controller.clickSelected(frame);
			}
		}

		
	}
	public BBall findClosestBall() {
		float mindst = 10000;
		int min = 0;
		int i = 0;
		for (BBall b : balls) {
			if (!(b.subtype==5||b.subtype==2)) {
				if (b.dstc(paddle)<mindst) {
					mindst = b.dstc(paddle);
					min = i;
				}
			}
			i++;
		}

		i = 0;
		for (BBall b : balls) {
			if (i==min) return b;
			i++;
		}
		return null;
	}
	public void touchedPaddle() {
		paddleTouched = true;
		Vector2 touchnew = getScreenCoords();
		handlePoint.x = touchnew.x- paddle.getX();
		handlePoint.y = touchnew.y- paddle.getY();
	}
	public Vector2 getScreenCoords() {
		screenCoords.x = Gdx.input.getX();
		screenCoords.y = Gdx.input.getY();
		return stage.screenToStageCoordinates(screenCoords);
	}

	public void paddleTouch(Actor mark) {

		if (state.paused) return;

		if (mark!=null&&mark==paddle&&Gdx.input.justTouched()) {
			touchedPaddle();
			handlePointSet = true;
		}
		else if (mark!=null&&mark==arms&&Gdx.input.justTouched()) {

			arms.discharge();
			arms = null;
		}
		else if (mark==null&&Gdx.input.justTouched()&&paddle!=null) {

			Vector2 touchnew = getScreenCoords();

			if ((paddle.startPosition||touchnew.y>paddle.getY()+paddle.getHeight()/2f)&&touchnew.y>paddle.getY()+paddle.getHeight()/2f) {

					for (BBall b : balls) {
						if (b.stickedPaddle==paddle) {
							touchnew.x -= b.getX();
							touchnew.y -= b.getY();



							Vector2 vec = helperVector;
							vec.x = 1;
							vec.y = 1;
							playBallSound("l4.ogg");
							vec.setAngle(touchnew.angle());

							startBall(b,vec.x,vec.y);
							break;
						}
					}

			}
			else
			if (touchnew.y<state.ballbarriery) {
				paddleTouched = true;
				handlePointSet = false;
			}

		}



		if (Gdx.input.isTouched()) {

			if (paddleTouched&&round.equals("game")&&!state.paused&&paddle!=null&&paddle.body!=null) {

				if (handlePointSet) {

					Vector2 touchnew = getScreenCoords();
					float deltaX = touchnew.x-paddle.getX()-handlePoint.x;
					float deltaY = touchnew.y-paddle.getY()-handlePoint.y;

					if (touch.x!=-100000) {
						movePaddle(deltaX,deltaY);
					}


					touch.set(touchnew);
				}
				else {

					Vector2 touchnew = stage.screenToStageCoordinates(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
					float deltaX = touchnew.x-paddle.getX()-100;
					float deltaY = touchnew.y-paddle.getY();



					if (touch.x!=-100000) {

						movePaddle(deltaX/10,deltaY/10);
					}


					touch.set(touchnew);

					if (touch.dst(paddle.getX()+100,paddle.getY())<20) {

						touchedPaddle();
						handlePointSet = true;
					}
				}
			}
		}
		else {
			touch.x = -100000;
			stopPaddle();
			paddleTouched = false;
		}
	}

	public void stopPaddle() {

		if (paddle!=null&&paddle.body!=null) {
			paddle.pushAnimation("standby",true,true);
			paddle.body.setLinearVelocity(0,0);
		}
	}



	public void movePaddle(float deltaX, float deltaY) {
		if (paddle!=null&&paddle.body!=null&&paddle.additionalBodies[0]!=null) {

				if (deltaX==0&&deltaY==0) stopPaddle();
				else {
					float mult = (1f / (MaPhys.multiplier / 50f));


					if (paddle.getY()>=state.barriery&&deltaY>0) {
						barrier.getColor().a += 0.1f;
						deltaY = 0;
					}

					paddle.body.setLinearVelocity(deltaX * mult,deltaY * mult);

					if (paddle.body.getLinearVelocity().len()>paddle.limitspeed) {
						float mlt = paddle.limitspeed/paddle.body.getLinearVelocity().len();
						paddle.body.setLinearVelocity(paddle.body.getLinearVelocity().x*mlt,paddle.body.getLinearVelocity(). y*mlt);
					}

					if (!paddle.updateBody) paddle.pushAnimation("move", false, true);

					updateFollowers();
				}
			}

	}

	public void updateFollowers() {
		if (state.paused) return;
		if (paddle==null) return;



		for (BBrick f : followers) {

			if (f.type==-130) {

				float rot;
				f.setOrigin(f.getWidth()*0.12f, f.getHeight()/2f);

				rot = 180f * paddle.getY() / state.barriery - 90;

				if (f.strategySpeed==-180) rot = paddle.getY() * -180 / state.barriery + 90;
				if (rot<-75) rot = -75;
				if (rot>75) rot = 75;
				f.setRotation(f.strategySpeed+rot);

				if (f.body!=null) {


					float angle = (float)Math.toRadians(f.strategySpeed+rot);

					float diff = angle-f.body.getAngle();

					f.body.setAngularVelocity(diff*600/MaPhys.multiplier);

					f.physUpdate(MaPhys.multiplier);
				}
			}
			else if (f.type==-131||f.type==-132) {

				if (state.dangerzone==1) f.setX(paddle.getX()+ paddle.getWidth()/2f-f.getWidth()/2f);
				else if (state.dangerzone==0&&f.body!=null) {

					float celx = paddle.getX() + paddle.getWidth()/2f - f.getWidth()/2f;
					float addtox = (celx-f.getX())*1f;



					f.body.setLinearVelocity(addtox,0);
				}
			}  else if (f.type==-133) {

				if (f.body!=null) {

					float celx = paddle.getX() + paddle.getWidth()/2f - f.getWidth()/2f;
					float cely = 1020 + paddle.getY()/2f;
					float addtox = (celx-f.getX())*1f;
					float addtoy = (cely-f.getY())*1f;

					f.body.setLinearVelocity(addtox,addtoy);
				}

			}
		}
	}

	@Override
	public void actionHitOption(MaOption option) {
		if (option.optiontype== MaFieldType.Button) {
			if (option.name.equals("resume")) {

			}
			if (option.name.equals("restart")) {

			}
			if (option.name.equals("exit")) {


			}
		}
		else {
			option.update(++option.pos);
		}

		reloadDefaultPrefs();
		animateClicking(option);
	}

	public void reloadDefaultPrefs() {
		Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");

		paddlePhysics = prefs.getBoolean("paddlePhysics",false);

		long now = Mel.getUnixtime();

		firstPlay = prefs.getLong("firstPlay", now);
		if (firstPlay==now) {
			prefs.putLong("firstPlay",Mel.getUnixtime());
			prefs.flush();
		}
		ap.reloadDefaultPrefs();

	}

	public void animateClicking(MaImage option) {

		option.act(1000);
		option.addAction(Actions.sequence(Actions.scaleTo(0.9f,0.8f,10),Actions.scaleTo(1,1,10)));

	}

//
// This class is responsible for GUI, controlling the game flow and other stuff like that.
//

    public void drawOptions(){
		unDrawLevel();
		round = "options";
		clearToFront(grSecond);
		clearGroup(grGame);
        clearGroup(grFirst);
		curIntGroup = grSecond;
		if(controller!=null){
			controller.selectingGroup=curIntGroup;
		}
		drawTitle("Options", grSecond);
		stage.act(1f);
		optionsScreen.draw(grSecond, 800);
		drawOptionsButtons( grFirst );
    }

	public void drawOptionsButtons(Group gr){
		if(App.subsystem != MaSystem.TV){
			optionsButtons.draw(gr, round.equals("game"));
		}
	}
	
	public boolean isLevelAccessible(int number, char episode, boolean onlyNormalEpisodes){
		if( (onlyNormalEpisodes==false) || (episode=='l') || (episode=='c') || (episode=='x') ){
			if( loadLevelStatus(number, episode)!=-2 ) return true;
			else return false;
		}else{
			return false;
		}
	}
	
	@Override
	public void execute( Object element , String action, int x){
		if(!action.equals("")){
			if(!doAction(action, element) ){
				if(action.equals("mode-easy")){
					state.mode=0;
					drawSelectEpisode();
				}else if(action.equals("mode-swap")){
					state.mode--;
					if(state.mode<0) state.mode=1;	
					drawSelectEpisode();
				}else if(action.equals("mode-normal")){
					state.mode=1;
					drawSelectEpisode();
				}else if(action.equals("exit")){
                    ap.order("isend");
                    ap.musicStop();
					Gdx.app.exit();
				}else if (action.equals("soundtrack")) {
                    ap.openUrl("https://open.spotify.com/user/example-user/playlist/example-playlist");
                    unTouch();
                }else if (action.equals("share")) {
					if(App.system==MaSystem.iOS){
						ap.openUrl("http://facebook.com");
					}else{
						ap.order("@|BRIK game|My new record: "+state.points+" points on level "+state.episode+state.level+"! #brik ");
					}
					unTouch();
                }else if (action.equals("removeads")) {
					ap.order("billing:store");
					if(ap.getIAnswer()==0){
						ap.order(":In-app payments not active");
					}else{
                        ap.order("billing:purchase:removeads");
					}
                }else if(action.equals("getextreme")){
					if(App.system==MaSystem.iOS){
						ap.openUrl("http://appstore.com/brik-brick-breaker");
					}else if(App.system==MaSystem.Amazon){
                        ap.openUrl(App.getMarketUrlStart()+"ixbevik.bricktv");
					}else if(App.system==MaSystem.NokiaX){
						ap.order("billing:store");
						if(ap.getIAnswer()==0){
							ap.order(":In-app payments not active");
						}else{
                            ap.order("billing:purchase:removeads");
						}
					}else{
                        ap.openUrl(App.getMarketUrlStart()+"ixbevik.brickextreme");
					}
					unTouch();
                }else if(action.equals("rate")){
					if(App.system==MaSystem.iOS){
						ap.openUrl("http://appstore.com/brik-brick-breaker");
					}else{
                        ap.openUrl(App.getMarketUrlStart()+"ixbevik.brick");
					}
					unTouch();
                }else if(action.equals("spacebubbles")){
					if(App.system==MaSystem.iOS){
						ap.openUrl("http://appstore.com/space-bubble-shooter");
					}else{
                        ap.openUrl(App.getMarketUrlStart()+"ixbevik.spacebubbles");
					}
					unTouch();
                }else if(action.equals("cassy")){
					if(App.system==MaSystem.iOS){
						ap.openUrl("https://itunes.apple.com/us/app/minis-magic-world/id1044636416");
					}else if(App.system==MaSystem.GooglePlay&&App.subsystem==MaSystem.TV){
                        ap.openUrl(App.getMarketUrlIxbevik());
					}else{
                        ap.openUrl(App.getMarketUrlStart()+"ixbevik.miniworld");
					}
					unTouch();
                }else if(action.startsWith("hideifnotgplay")){
					if( !App.isSystem(MaSystem.GooglePlay) ){
						if(element instanceof Actor){
							((Actor)element).clearActions();
							((Actor)element).remove();
						}
					}
				}else if(action.startsWith("hideifgplay")){
					if( App.isSystem(MaSystem.GooglePlay) ){
						if(element instanceof Actor){
							((Actor)element).clearActions();
							((Actor)element).remove();
						}
					}
                }else if(action.startsWith("hideiftv")){
					if( App.isSystem(MaSystem.TV) ){
						((MaImage)element).clearActions();
						((MaImage)element).hide();
					}
                }else if(action.startsWith("game ixbevik.")){
                    // Drops the "game " prefix, so "game ixbevik.xyz" opens the market page for
                    // "ixbevik.xyz".
                    ap.openUrl(App.getMarketUrlStart()+action.substring(5));
					unTouch();
				}else if(action.equals("reload")||action.equals("replay") ){
					hideLevelDialog();
                    drawLevel();
				}else if(action.equals("nextlevel")){
					if(isLevelAccessible(state.level+1, state.episode, true)){ 
						 state.level++;
						 if(state.level==lastLevel(state.episode)){
							 hideLevelDialog();
							 drawSelectLevel();
						 }else{
							drawLevel();
						}
					}else{
						hideLevelDialog();
						drawSelectLevel();
					} 
				}else if(action.equals("tryagain")){
					hideLevelDialog();
					drawLevel();
				}else if(action.startsWith("paddle")){
					int i=getInt(action.substring(6));
					Preferences p = Gdx.app.getPreferences(App.prefix + "pref");
					if( p.getBoolean("uPaddle"+i, true)&&(i!=0)){
						drawTuningShopUnlockPaddle(i);
					}else{
						currentPaddle = i;
						p.putInteger("currentPaddle", i);
						p.flush();
                        if (round.equals("tuningshop")){
							drawTuningShop();
						}
					}
				}else if(action.startsWith("galaxy")){
                    // Jumping to galaxy
					int i=getInt(action.substring(7));
					map.moveToCorner(1, 1);
					state.galaxy=i;

					ap.order("ads:interstitial:show");

					hideLevelDialog();
					drawSelectLevel();
				}else if(action.equals("selectlevel")){
					if(state.episode=='e'){
						editor = new BrikEditor(this);
						if(editor.testing){
							editor.screen("editoredit");	
						}else{
							editor.screen("editorlevel");
						}
						return;
					}else{
						if (round.equals("game")) {
                            ap.order("ads:interstitial:show");
						}

						hideLevelDialog();
						drawSelectLevel();
					}
				}else if(action.equals("mainscreen")){
					drawMainScreen();
				}else if(action.equals("newgame")){
					drawSelectEpisode();
				}else if(action.equals("startlevel")){
					lastLevelHelp=0;
					
					if (App.subsystem != MaSystem.TV) {
						 showLevelHelp(1);
					}
					
					hideLevelDialog();
					updateScoreSimple(0);
				}else if(action.equals("resume")) {
					hideLevelDialog();
				}else if(action.equals("options")){
                    drawOptions();
				}else if(action.equals("helpeditor0")){
					drawEditorHelp(0);
				}else if(action.equals("helpeditor1")){
					drawEditorHelp(1);
				}else if(action.equals("helpeditor2")){
					drawEditorHelp(2);
				}else if(action.equals("helpeditor3")){
					drawEditorHelp(3);
				}else if(action.equals("helpeditor4")){
					drawEditorHelp(4);
				}else if(action.equals("helpeditor5")){
					drawEditorHelp(5);
				}else if(action.equals("help0")){
					drawHelp(0);
				}else if(action.equals("help1")){
					drawHelp(1);
				}else if(action.equals("help2")){
					drawHelp(2);
				}else if(action.equals("help3")){
					drawHelp(3);
				}else if(action.equals("help4")){
					drawHelp(4);
				}else if(action.equals("help5")){
					drawHelp(5);
				}else if(action.equals("back")){
					back();
				}else if(action.equals("more")){
					if(App.system==MaSystem.OUYA){
						ap.order(":Check out our Push the Fluffies game! More coming soon.");
					}else if(App.subsystem==MaSystem.TV&&App.system==MaSystem.Amazon){
                        ap.openUrl(App.getMarketUrlStart()+"ixbevik.miniworld");
						unTouch();
					}else{
                        ap.openUrl(App.getMarketUrlIxbevik());
						unTouch();
					}
                }else if(action.equals("self")){
					if(App.system==MaSystem.iOS){
						ap.openUrl("http://appstore.com/brikbrickbreaker");
					}else{
                        ap.openUrl(App.getMarketUrlSelf());
					}
					unTouch();
				}else if(action.equals("newgame")){
				}else if(action.equals("cyclicfadeout")){
					((Actor)(element)).addAction(Actions.forever(Actions.sequence(Actions.alpha(0.1f, 40),Actions.alpha(0.99f,40))));
				}else if(action.equals("select")){
					if(App.subsystem == MaSystem.TV || controller!=null){
						if(((MaImage)element).region == getRegion("button")){
							((MaImage)element).region = getRegion("buttonselected");
						}else if(((MaImage)element).region == getRegion("bluelevel")){
							((MaImage)element).region = getRegion("redlevel");
						}else{
							((MaImage)element).getColor().r=1;
							((MaImage)element).getColor().g=0.2f;
							((MaImage)element).getColor().b=0.2f;
							((MaImage)element).getColor().a=0.9f;
						}
					}
				}else if(action.equals("deselect")){
					if( ((MaImage)element).region == getRegion("buttonselected")){
						((MaImage)element).region = getRegion("button");
					}else if(((MaImage)element).region == getRegion("redlevel")){
						((MaImage)element).region = getRegion("bluelevel");
					}else{
						((MaImage)element).getColor().r=1;
						((MaImage)element).getColor().g=1;
						((MaImage)element).getColor().b=1;
						((MaImage)element).getColor().a=1;
					}
				}else if(action.startsWith("level-")){
					action = action.substring(6);
					state.level = getInt( action.substring(1) );
					state.episode = action.charAt(0);
					drawLevel();
				}
			}
			
			if(askDialog!=null){
				askDialog.react(this, action);
			}
		}
	}	
	
	@Override
	public void renderClear(){
		if(gl==null){ gl = Gdx.app.getGraphics().getGL20(); }
		
		if (blinking>0) blinking--;
		if (blinking>1) { gl.glClearColor(1f, 1f, 1f, 1); }
		else if (blinking==1){ gl.glClearColor(0f, 0f, 0f, 0); }
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
	}

	public void blink(){
		blinking=11;
	}
	
	@Override
	public void drawBackground(TextureRegion r, boolean fullscale){
		spriteBatch.begin();
		if( fullscale ){
			if(!round.equals("selectlevel")){
				spriteBatch.setColor(1f, 1f, 1f, 0.65f);
			}else{
				spriteBatch.setColor(1f, 1f, 1f, 1f);
			}
			if(r!=null){
				if( App.subsystem != MaSystem.TV){
					spriteBatch.draw(r, App.px, App.py, App.width-2*App.px, App.height-2*App.py);
				}else{
					spriteBatch.draw(r, -(((App.height-2*App.py) - App.width)/2) ,
										-((App.width-2*App.px -App.height)/2) ,
										((App.height)-2*App.py)/2 ,
										((App.width)-2*App.px)/2 ,
										App.height-2*App.py ,
										App.width-2*App.px ,
										1,1,90
					);
				}
			}
		}else{			
			float cl=0.9f;
			if(blinking!=0){
				spriteBatch.setColor( 1, 1 , 1, 0.5f);	
			}else{
				spriteBatch.setColor( 1, 1 , 1, 1);
			}
			
			spriteBatch.draw(r, -(((App.height-2*App.py) - App.width)/2) ,
								-((App.width-2*App.px -App.height)/2) ,
								((App.height)-2*App.py)/2 ,
								((App.width)-2*App.px)/2 ,
								App.height-2*App.py ,
								App.width-2*App.px ,
								1,1,90
					);

			// levels 48-55 get a gradually brighter background
			if(state.level>=48 && state.level<=55) cl=((state.level-48f) / 7f) * 0.9f;
			if( (dialogType.equals("")) && (blinking==0) ){
				spriteBatch.setColor( cl, cl, cl, 1);
			}else{
				if(blinking!=0){
					spriteBatch.setColor( cl, cl, cl, 0.5f+(blinking/20f));
				}else{
					spriteBatch.setColor( cl/2f, cl/2f, cl/2f, 1);
				}
			}
			if(r!=null){
				spriteBatch.draw(r, 0, 0, App.width, App.height);
			}
		}
		spriteBatch.end();
	}

	public void unDrawLevel(){
    	app.order("ads:interstitial:load");
		if(controller!=null) controller.setGlobalDeadZone(0.5f);
		if(controller!=null){
			if(controller.handArrow!=null){
				controller.handArrow.remove();
			}
		}
		if(topWalls!=null) topWalls.clear();

		// arms
        if(arms!=null) arms.remove();
		arms=null;

		if(askDialog!=null){
			askDialog.close();
			askDialog=null;
		}
			
		state.paused=true;

		if(grAboveGame!=null){
			grAboveGame.clear();
		}		
		if(map.group!=null) map.group.clear();
		
		clearArrays();
		
		if(optionsButtons!=null){
			if(optionsButtons.optionsButton!=null) optionsButtons.optionsButton.region=getRegion("options");
		}

		removeWhiteLines();

		state.extremeMode=false;
	}
	
	public void clearArrays(){
		if(phys!=null) phys.clearWorld();
		if(grGame!=null){
			grGame.clear();
		}
		if(grShadow!=null){
			grShadow.clear();
		}
		clearLights();

		MaInImage i = (MaInImage) specialElements.get("_line");
		if(i!=null){
			i.region.setRegionWidth(i.value);
		}
		
		grLevelDialog.clear();
		
		embodied.clear(); embodiedOldBodyPos.clear(); 
        wallItemsLeft.clear(); wallItemsRight.clear(); wallItemsBottom.clear(); wallItemsTop.clear();wallItemsBarrier.clear();
		wallObjects.clear(); wallKeys.clear(); balls.clear(); ghosts.clear(); bricks.clear(); followers.clear(); bonuses.clear(); animable.clear();
		todo.clear();
		specialElements.clear();
	}
	
	public void addGroups(){
		stage.clear();
		stage.addActor(grShadow);
		stage.addActor(grGame);
		stage.addActor(grAboveGame);
        grShadow.setTransform(false);
		grGame.setTransform(false);
		grAboveGame.setTransform(false);

        grFirst.setTransform(false);
        grSecond.setTransform(false);

        grShadow.setTouchable(Touchable.disabled);
		grGame.setTouchable(Touchable.childrenOnly);
		grAboveGame.setTouchable(Touchable.disabled);

        grSecond.setTouchable(Touchable.childrenOnly);
        grFirst.setTouchable(Touchable.childrenOnly);

		stage.addActor(grFirst);
		stage.addActor(grSecond);
	}
	
	public void setSlowDeviceSpeedUps(){
		if(slowdevice){
			Logg.log("Slow device");
		}else{
			Logg.log("Fast device");
			phPosition = 2;
			phVelocity = 6;
		}
	}
	
	public void setSlowDevice(){

		if(slowdevice){
			setSlowDeviceSpeedUps();
			if(atlas!=null){ 
				((TextureAtlas.AtlasRegion) atlas.getRegions().get(0)).getTexture().
						setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);}
			if(atlas2!=null){
				((TextureAtlas.AtlasRegion) atlas2.getRegions().get(0)).getTexture().
						setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);}
		}else{
			setSlowDeviceSpeedUps();
			if(atlas!=null){ 
				((TextureAtlas.AtlasRegion) atlas.getRegions().get(0)).getTexture().
						setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);}
			if(atlas2!=null){
				((TextureAtlas.AtlasRegion) atlas2.getRegions().get(0)).getTexture().
						setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);}
		}
	}
	
	// Collisions
	
	@Override
	public void beginContact(Contact contact){

	}
	
	@Override
	public void endContact(Contact contact){
	}

	
	
	//***********************************
	// PHYSICS REACTIONS
	//***********************************

	// PHYS - BALL VS BRICK
	public void ballReact(BBall ball, BBrick brick, Contact contact) {
		// balls of subtype -1 are ignored
		if(ball.subtype==-1){
		} else if(brick.type == -20){
			contact.setEnabled(false);
		} else {
			if(brick.type==-109 || brick.type==-108){
				contact.setEnabled(false);
			}
						
			if(brick.type==-19 && brick.counter!=1){
				brick.type = -20;
				if(ball.body!=null){
					ball.stickedVelocity = ball.body.getLinearVelocity().cpy();
					ball.body.setLinearVelocity(0, 0);
				}
				brick.addAction(Actions.sequence(
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10),
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10),
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10),
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10)
					));
				
				brick.addAction(Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						BActions.addToDo("pushBall", ball, this),
						MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-20))),
						MaActions.changeType(brick, -20),
						Actions.alpha(1,5)
					));
				
				// the first other brick of type -20 becomes -19 and the ball moves to it
				Iterator<BBrick> iterator = bricks.iterator();
				while(iterator.hasNext()){
					BBrick b = iterator.next();
					if(b!=brick && b.type==-20){
						b.type = -19;
						b.counter = 1;
							
						b.addAction(Actions.sequence(
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5),
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5),
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5),
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5)
							));
						
						b.addAction(Actions.sequence(
								MaActions.setBodyActive(false,b),
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),
										
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),										
								Actions.alpha(1,5),
								Actions.alpha(0.4f,50),
								
								MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-19))),
								
								Actions.alpha(1,5*25),
								MaActions.setBodyActive(true,b)
							));
						
						
						ball.addAction(
							Actions.sequence(
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),
								Actions.alpha(1,2),
								Actions.moveTo(b.getX()+b.getWidth()/2-ball.getWidth()/2, b.getY()+b.getHeight()/2-ball.getHeight()/2)
							)
						);
						break;
					}
				}							
				return;
			}
			
			if(  state.crystal==1 && brick.type == -152 ){
				contact.setEnabled(false);
			} else if (state.crystal==2 && brick.type == -151) {
				contact.setEnabled(false);
			} else if (state.crystal2==3 && brick.type == -154 && !state.extremeMode) {
				contact.setEnabled(true);
				if(ball.subtype==2){
					addToDo("removeBall", ball);
				} else if(ball.subtype==5){
					addToDo("ballExplosion", ball);
				}
				animateShine(brick,30,0);				
			} else if (state.crystal2==4 && brick.type == -155 && !state.extremeMode) {
				contact.setEnabled(true);
				if(ball.subtype==2){
					addToDo("removeBall", ball);
				} else if(ball.subtype==5){
					addToDo("ballExplosion", ball);
				}
				animateShine(brick,30,0);				
			} else {
				// check crystals: switch state between 1 and 2
				if(  state.crystal==2 && brick.type == -153 && ball.stickedPaddle==null){
					state.crystal=1;
					addToDo("crystalRefresh");
				} else if ( state.crystal==1 && brick.type == -153 && ball.stickedPaddle==null ){
					state.crystal=2;
					addToDo("crystalRefresh");
				}
				
				// check crystals2: switch state between 3 and 4
				if(  state.crystal2==3 && brick.type == -156 && ball.stickedPaddle==null){
					state.crystal2=4;
					addToDo("crystalRefresh");
				} else if ( state.crystal2==4 && brick.type == -156 && ball.stickedPaddle==null ){
					state.crystal2=3;
					addToDo("crystalRefresh");
				}
				
				// explosive ball explodes obstacles
				if(ball.subtype==5){
					addToDo("ballExplosion", ball);
				}
				
				// take life off: one for subtype 1, 5000 for subtype 4
				if(ball.subtype==1 && brick.type!=-120 && brick.type!=-121){
					brick.life--;
				} else if (ball.subtype==4 && brick.type!=-120 && brick.type!=-121 && brick.type!=-151 && brick.type!=-152 && brick.type!=-153 && brick.type!= -150){
					brick.life-=5000;
				}
			
				// extreme mode takes extra life off bricks with more than 3 lives
				if(state.extremeMode){
					if(brick.life>3)brick.life-=2000;
				}
				
				// finally, hit the brick
				hitBrick(brick,ball);
				
				//play sound
				if(brick.type==-120 || brick.type==-121){
					playBallSound("blip.ogg");
					
				}
				
				// process-affected phys
				if((ball.subtype==1 || ball.subtype==4) && (brick.life<-1 || brick.type==-13)){
					
					if(brick.type==-13){
						 playBallSound("p3.ogg");
					 } else if (brick.isGold()){
						 playBallSound("p8.ogg");
					 } else {
						playBallSound("p5.ogg");
					 }
					
					contact.setEnabled(false);
				} 
				
				else { // but on sticky ball then no jump
					if(ball.stickedPaddle!=null){
						animateBounce(ball,40,0,1);
					} else {				
						
						if(brick.type==-13){
							 playBallSound("p3.ogg");
						 } else if (brick.isGold()){
							 playBallSound("p8.ogg");
						 } else {
							playBallSound("p5.ogg");
						 }
						//a hit
						animateBounce(ball,40,0,10);
					}
					
					// remove balls of subtype 2 and 5
					if(ball.subtype==2 || ball.subtype==5){
						addToDo("removeBall", ball);
					}
				}
			}
		}
	}
		
	public void removeGhost(BGhost ghost,int silver){
		
		if(ghost!=null){
			ghost.clearActions();			
			ghost.takeLife(this.frame, silver,state.mode==0);			
		}
	}
	
	public void removeGhost(BGhost ghost){
		removeGhost(ghost,0);
	}
	public void removeBall(BBall ball, boolean alsoFromList ){
		
		if(ball!=null){
			for(int i=0;i<6;i++){
				if(ball.trails[i]!=null){
					ball.trails[i].addAction(Actions.sequence(
							Actions.alpha(0,30),
							Actions.alpha(0,100),
							BActions.returnToPool(ball.trails[i],pool),
							Actions.removeActor()
						));
					ball.trails[i].addAction(Actions.moveBy(Mel.rand(-30,30),Mel.rand(-30,30),30));
				}
			}						
			ball.clearActions();
			ball.addAction(Actions.sequence(
					MaActions.removeBody(ball),
									
					Actions.alpha(0,20),
					Actions.alpha(0,100),	
					BActions.returnToPool(ball,poolBall),
					Actions.removeActor()
				));
		
			if(ball.shadow!=null){		
				ball.shadow.addAction(Actions.sequence(
						Actions.alpha(0,20),
						Actions.alpha(0,100),		
						BActions.returnToPool(ball.shadow,pool),
						Actions.removeActor()
					));
			}
			ball.addAction(Actions.sequence(
					Actions.scaleTo(0, 0, 30)
				));
			ball.addAction(Actions.sequence(
					Actions.moveBy(0,-20, 20)
				));
			if(alsoFromList){
				ball.lost = true;
				if(ball.subtype!=2 && ball.subtype!=5 && (balls.contains(ball, false))){
					state.balls--;
				}
				balls.removeValue(ball, false);
			}
		}
	}
	
	
	//PHYS - ghost vs stuff
	public boolean ghostContact(BGhost ghost, BBData data, Contact contact){
	
		boolean res = false;
		if (data.object instanceof BBrick) {
			res = true;
			if(data.type==-200 || data.type==-13){
				contact.setEnabled(false);
			} else {
				// turn the ghost around with a small random deviation
				helper = ghost.body.getLinearVelocity();
				helper.setAngle(helper.angle()-180+(float)(Math.random()*10));
				ghost.body.setLinearVelocity(helper.x,helper.y);
			}
			
		}
	
		return res;
	}
	
	//PHYS - post-solve to modify forces
	@Override
	public void postSolve(Contact contact, ContactImpulse imp){
		float f[];
		int size;
		
		f = imp.getNormalImpulses();
		size = f.length;
		if(size>0){
			for(int i=0;i<size;i++){
				if(f[i]>1000){
					f[i]=1000;
					contact.setEnabled(false);
				} else
				if(f[i]<-1000){
					f[i]=-1000;
					contact.setEnabled(false);
				}
			}
		}
		
		f = imp.getTangentImpulses();
		size = f.length;
		if(size>0){
			for(int i=0;i<size;i++){
				if(f[i]>1000){
					f[i]=1000;
					contact.setEnabled(false);
				} else
				if(f[i]<-1000){
					f[i]=-1000;
					contact.setEnabled(false);
				}
			}
		}

	}

	
	@Override 
	public void preSolve (Contact contact, Manifold oldManifold) {

        final Body na= contact.getFixtureA().getBody();
        final Body nb= contact.getFixtureB().getBody();
        if (na==nb){
            contact.setEnabled(false);
            return;
        }

        d1=(BBData)na.getUserData();
        d2=(BBData)nb.getUserData();

        mBall=null;
        mGhost=null;
        mData=null;

        if (d1==null || d2==null) return;

        if (isWeakGhost(d1) || isWeakGhost(d2)){
            contact.setEnabled(false);
            return;
        }

		if (d1.type==10 && d2.type==10) {
			contact.setEnabled(false);
			return;
		}

		// paddle does not collide with type 13 bodies
		if (d1.type==10 && d2.type==13){
			contact.setEnabled(false);
			return;
		}
		if (d1.type==13 && d2.type==10){
			contact.setEnabled(false);
		}

		// prepare collision
		if (isBall(d1)){
			mBall=(BBall) d1.object;
			mData=d2;
		}else if (isBall(d2)){
			mBall=(BBall) d2.object;
			mData=d1;
		}else if (isGhost(d1)){
			mGhost=(BGhost) d1.object;
			mData=d2;
		}else if (isGhost(d2)){
			mGhost=(BGhost) d2.object;
			mData=d1;
		}else if (isPaddle(d1)){
			mData=d2;
		}else if (isPaddle(d2)){
			mData=d1;
		}

		// BALL HITS SOMETHING
		if (mBall!=null){

			if (mBall.subtype==5){
				Logg.list("MYBALL",mData.type);
			}
			// HOW FAR FROM DEATH
			if (state.dangerzone==1 && mData.type==1) mData.type=4;

			// TOP BORDER
			if (mData.type == 1){
                final MaImage wallup= mData.object;
				shakeWall(false,true,0,1,1,wallup, "_topborder");
				animateBounce(mBall,40,0,10);
				if (mBall.subtype!=2) tryDroppingFinish(mBall,true);

				playBallSound("p1.ogg");
			}else if (mData.type==-130){
                playBallSound("arrow.ogg");

				// LEFT BORDER
			} else if ( mData.type==2){
                final MaImage wallup= mData.object;
				shakeWall(true,true,2,0,1,wallup, "_left");
				animateBounce(mBall,40,0,10);
				if (mBall.stickedPaddle==null) {
					playBallSound("p1.ogg");
				}
				// RIGHT BORDER
			}else if ( mData.type==3){
                final MaImage wallup= mData.object;
				shakeWall(true,true,-2,0,1,wallup, "_right");
				animateBounce(mBall,40,0,10);
				if (mBall.stickedPaddle==null) {

					playBallSound("p1.ogg");

				}
				// BOTTOM BORDER
			}else if ( mData.type==4){
                final MaImage wallup= mData.object;
				if (!mBall.lost){
					shakeWall(true,true,0,-1,1, wallup,"_bottomborder");
					addToDo("removeBall",mBall);
					mBall.lost=true;
					playBallSound("l1.ogg");
				}

				contact.setEnabled(false);

				// BALL BALL
			}else if ( mData.type == 5){
                final BBall ball2= (BBall)mData.object;

				// HARPOON
				if (mBall.subtype==2 || ball2.subtype==2  || mBall.subtype==5 || ball2.subtype==5){
					contact.setEnabled(false);
				}else{
					// only play sound if neither ball is stuck to the paddle
					if (ball2.stickedPaddle==null && mBall.stickedPaddle==null){
						playBallSound("p3.ogg");
					}
				}
			}else if ( mData.type == 11){
				mBall.pointBoost=0;
				if (state.startedFinishing==-1) {
					contact.setEnabled(false);
					barrier.getColor().a += 0.1f;
				}else{
					if (mBall.body!=null && mBall.body.getLinearVelocity().y<0) {
						playBallSound("l1.ogg");
						contact.setEnabled(true);
						barrier.getColor().a=1;
					}else
						contact.setEnabled(false);
				}

			} else if (
					(mData.type <= -1 && mData.type >= -12)
							|| (mData.type <= -21 && mData.type >= -50)
							|| (mData.type <= -14 && mData.type >= -20)

							|| (mData.type <= -102 && mData.type >= -109)
							|| (mData.type <= -120 && mData.type >= -121)
							|| (mData.type <= -150 && mData.type >= -156)
							|| (mData.type == -175)


							) {
				ballReact(mBall, (BBrick) mData.object, contact);

				// INDESTROYABLE BRICK WALL
			} else if (mData.type == -13) {

				BBrick b =(BBrick)mData.object;
				if (b.delay==0){
					ballReact(mBall, (BBrick) mData.object, contact);
				}else{
					contact.setEnabled(false);
				}

				// BONUS - DO NOT COLLIDE
			}else if (  mData.type == 12){
				contact.setEnabled(false);
				// GHOSTS
			} else if (mData.type >= 20 && mData.type < 80) {

				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4)
					addToDo("ghostCrashedSilver",mData.object);
				else {
					if (mData.type == 27) {
						addToDo("bendBall", mBall);
						contact.setEnabled(false);
						return;
					}
					addToDo("ghostCrashed",mData.object);
				}

				if (mBall.subtype == 2 || mBall.subtype==5)
					addToDo("removeBall", mBall);

				else if (mData.object.type == 24 && (mBall.subtype!=6 && mBall.subtype!=1 && mBall.subtype!=4)){
					addToDo("randomBounceBall", mBall);
				}

				playBallSound("l3.ogg");
				contact.setEnabled(true);

				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4){
					contact.setEnabled(false);
				}


			} else if (mData.type == -101) {

                final BBrick rocker = (BBrick) mData.object;
				animateBouncingRocker(rocker);
				playBallSound("buzz1.ogg");

			} else if (mData.type == -110) {

                final BBrick rocker = (BBrick)mData.object;
				animateBouncingRocker2(rocker);

			}else if (mData.type ==-134){ // GHOST SWIRL
				addToDo("swirl",mData.object);

				// PADDLE
			} else if (mData.type == 14){
				if (mBall.getX()<paddle.getX()){
					contact.setEnabled(false);
				}
				if (mBall.body!=null && mBall.body.getLinearVelocity().x<0) {
					playBallSound("l5.ogg");
				}

			} else if (mData.type == 15) {
				if (mBall.getX() > paddle.getX() + (paddle.getWidth() * 0.9f)) {
					contact.setEnabled(false);
				}
				if (mBall.body!=null && mBall.body.getLinearVelocity().x>0) {
					playBallSound("l7.ogg");
				}

			} else if ( mData.type == -100 ){

				if (mBall.subtype!=2 && state.arenaLevels==null)
					if (state.startedFinishing<0)   hitStar((BBrick) mData.object);
				contact.setEnabled(false);

			} else if ( mData.type == 10){
				mBall.pointBoost=0;
				if (paddle!=null){



					if ( mBall.ignorePaddle>0){

						contact.setEnabled(false);
					}else{

						// STICK?
						if (paddle.sticky && mBall.stickedPaddle==null){
							contact.setEnabled(false);

							mBall.stickedVelocity = mBall.body.getLinearVelocity().cpy();

							if (!paddlePhysics) {
								// limit max speed of bouncing if not standaard paddle physics
								mBall.stickedVelocity = calculateBallVelocity(
										mBall.body.getLinearVelocity(),
										paddle.getCenterX() - mBall.getX()
										, paddle.size);
							}
							mBall.body.setLinearVelocity(0,0);
							mBall.stickedPaddle = paddle;

							reassessHandArrow();

							mBall.initialStickPoint.x = mBall.getX() - paddle.getX();
							mBall.initialStickPoint.y = mBall.getY() - paddle.getY();
							if (mBall.initialStickPoint.y < paddle.getHeight()*0.6f )
								mBall.initialStickPoint.y = paddle.getHeight()*0.6f;

							mBall.unstickCountdown = 180;

						}else{

							// bounce

							paddle.pushAnimation("bounce", false, false);
							paddle.alpha=1;
							paddle.pushAnimation("standby", true, false);

							if (mBall.stickedPaddle!=null){

								animateBounce(mBall,40,0,1);


							}else{


								if (!paddlePhysics) {
									// limit max speed of bouncing if not standaard paddle physics
									mBall.bouncePosition = paddle.getCenterX() - mBall.getX();
									addToDo("bounceBall", mBall);
								}else{
									if (mBall.stickedPaddle==null)
										playBallSound("l4.ogg");

								}
								animateBounce(mBall,40,0,10);


							}
						}
					}
				}
			} else {
				if (mBall.subtype == 2 || mBall.subtype==5) {
					animateBounce(mBall, 40, 0, 10);
				}

			}
			// GHOST COLLISION
		}else if (mGhost!=null){

			if (mGhost.type == 26 && ( mData.type==10 || mData.type<0 ) )
				contact.setEnabled(false);
			else if (mData.type == -101)
			{
				contact.setEnabled(false);
			} else if (mData.type == -110) {
				contact.setEnabled(false);
			} else if (mData.type == -151 && state.crystal==2) {
				contact.setEnabled(false);
			} else if (mData.type == -152 && state.crystal==1	) {
				contact.setEnabled(false);
			} else if (mData.type < 0 ) {
                if (mData.type == -13) {

                   final BBrick b = (BBrick) mData.object;
                    if (b.delay != 0) {
                        contact.setEnabled(false);
                    }

                }else if (mGhost.type >= 20 && mGhost.type < 40 &&!(mData.type==-100) && !(mData.type==-200))
					contact.setEnabled(true);
				else
					contact.setEnabled(false);

			}else if (mData.type==5 || mData.type==10){// ENEMY
				if (mData.type==10){
					addToDo("ghostOnPaddle",mGhost);
					addToDo("ghostCrashedPaddle",mGhost);
				}else {
					addToDo("ghostCrashed",mGhost);
				}
			}else{
				contact.setEnabled(false);
			}

		}

		else{

			if (d1.type==-12 || d2.type==-12){
				return;
			} else if (d1.type==-200){
				collisionWithMovable((BBrick) d1.object, d2, contact);
			}else if (d2.type==-200){
				collisionWithMovable((BBrick) d2.object, d1, contact);
			}else if (d1.type == -101 || d2.type == -101) {

				// IGNORE ROCKLETS ON ROCKLETSE
				contact.setEnabled(false);
			} else if (d1.type == -110 || d2.type == -110) {

				// IGNORE ROCKLETS ON ROCKLETSE
				contact.setEnabled(false);
			}else if (d1.type == 10 && (d2.type>=20 && d2.type<80)){
				addToDo("ghostOnPaddle",d2.object);
				addToDo("ghostCrashedPaddle",d2.object);
			}else if (d2.type == 10 && (d1.type>=20 && d1.type<80)){
				addToDo("ghostOnPaddle",d1.object);
				addToDo("ghostCrashedPaddle",d1.object);
			} else if (isCollisionBetween(d1,d2,10,-100)){
				if (d1.type==-100) hitStar((BBrick) d1.object);
				else hitStar((BBrick) d2.object);

				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,-153)){
				BBrick crystalbutton;
				if (d1.object instanceof BBrick){
					crystalbutton=(BBrick)d1.object;
				}else{
					crystalbutton=(BBrick)d2.object;
				}
				if (crystalbutton.isVisible())
				{
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					if (state.crystal==1)
						state.crystal=2;
					else if (state.crystal==2)
						state.crystal=1;
				}
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,-156)){
				BBrick crystalbutton;
				if (d1.object instanceof BBrick){
					crystalbutton=(BBrick)d1.object;
				}else{
					crystalbutton=(BBrick)d2.object;
				}
				if (crystalbutton.isVisible())
				{
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					if (state.crystal2==3)
						state.crystal2=4;
					else if (state.crystal2==4)
						state.crystal2=3;
				}
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,11)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,2)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,3)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,4)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,12)){
				if (d1.type==12) removeBonus((BBonus) d1.object);
				else removeBonus((BBonus) d2.object);
			}else if (isCollisionBetween(d1,d2,13,1) || isCollisionBetween(d1,d2,13,2) || isCollisionBetween(d1,d2,13,3) || isCollisionBetween(d1,d2,13,4)){
				// type 13 keeps colliding with the borders
			}else{
				contact.setEnabled(false);
			}
		}
			
	}

	public void collisionWithMovable(BBrick ball, BBData data, Contact contact) {
		if (
				(data.type <= -1 && data.type >= -12)
						|| (data.type <= -21 && data.type >= -50)
						|| (data.type <= -102 && data.type >= -109)) {

            final BBrick brick = (BBrick) data.object;
			if (!brick.isUnbreakable())brick.life-=5000;


			hitBrick(brick, null);
			contact.setEnabled(true);
			playBallSound("l2.ogg");

		} else if (data.type == -101){

			animateBouncingRocker((BBrick) data.object);
			contact.setEnabled(true);
			playBallSound("l2.ogg");

		} else if (data.type == -110){

			animateBouncingRocker((BBrick) data.object);
			contact.setEnabled(true);
			playBallSound("l2.ogg");

		}else if (data.type==12 || data.type == -100 ||(data.type >=20 && data.type<=80)){
				contact.setEnabled(false);

			// INDESTROYABLE BRICK WALL
		} else if (data.type == -13) {

				contact.setEnabled(false);

		}
	}



	public void playBallSound(String name){
        if (state.startedFinishing<=500){
            // at most one ball sound per frame
            if (lastBallFrame!=frame) App.playSound(name);

            lastBallFrame=frame;
        }
	}

	public static BBonus getPoolBonus(){
		return poolBonus.obtain();
	}

	public static BBall getPoolBall(){
		return poolBall.obtain();
	}


	public static MaImage getSafePoolImage(){
		return pool.obtain();
	}

	public MaImage getPoolImage(){

		poz++;
		if (poz>=500 || ( slowdevice && poz>=250 )) poz=0;

		if (bpool[poz]==null) bpool[poz] = new MaImage();
		bpool[poz].reset();

		return bpool[poz];
	}
	
 
	public void animateBouncingBall(BBrick  rocker) {
            rocker.addAction(Actions.sequence(
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10),
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10),
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10),
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10)
					));
			rocker.addAction(Actions.sequence(
					Actions.alpha(0.4f,10), Actions.alpha(1,10),
					Actions.alpha(0.6f,10), Actions.alpha(1,10)
					));

            updateScore(1, 0, false);

    }

	public void animateBouncingRocker2(BBrick  rocker) {
		if (rocker.getColor().r < 0.6f) {
			rocker.act(1000);
			playBallSound("bump1.ogg");
			rocker.addAction(Actions.sequence(
					Actions.color(new Color(1.0f,1.0f,1.0f,1),10),
					Actions.delay(300),
					Actions.color(new Color(0.5f,0.5f,0.5f,1),10)
			));
		} else {

			playBallSound("buzz1.ogg");
			rocker.life--;
			updateScore(15, 0, false);

			MaImage element = addElement(grGame, getPoolImage(), "whiteball", (int)rocker.getX(), (int)rocker.getY(), false);

			element.setWidth(rocker.getWidth());
			element.setHeight(rocker.getHeight());
			element.setScaleX(rocker.getScaleX());
			element.setScaleY(rocker.getScaleY());

			element.fx=rocker.fx;
			element.fy=rocker.fy;

			element.setOriginX(rocker.getOriginX());
			element.setOriginY(rocker.getOriginY());
			element.setRotation(rocker.getRotation());

			element.setVisible(false);
			element.addAction(Actions.sequence(
					Actions.delay(5),Actions.alpha(0.6f),Actions.visible(true),
					Actions.alpha(0,30),
					Actions.removeActor()
			));

			if (rocker.life < 0) {
				removeBrick(rocker, false);
			}
		}
	}

	public void animateBouncingRocker(BBrick  rocker) {

		rocker.addAction(Actions.sequence(
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10),
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10),
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10),
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10)
		));
		rocker.addAction(Actions.sequence(
				Actions.alpha(0.4f, 10), Actions.alpha(1, 10),
				Actions.alpha(0.6f, 10), Actions.alpha(1, 10)
		));

		rocker.life--;
		updateScore(15, 0, false);

		MaImage element = addElement(grGame, getPoolImage(), "whiteball", (int)rocker.getX(), (int)rocker.getY(), false);

		element.setWidth(rocker.getWidth());
		element.setHeight(rocker.getHeight());
		element.setScaleX(rocker.getScaleX());
		element.setScaleY(rocker.getScaleY());

		element.fx=rocker.fx;
		element.fy=rocker.fy;

		element.setOriginX(rocker.getOriginX());
		element.setOriginY(rocker.getOriginY());
		element.setRotation(rocker.getRotation());

		element.setVisible(false);
		element.addAction(Actions.sequence(
				Actions.delay(5),Actions.alpha(0.6f),Actions.visible(true),
				Actions.alpha(0,30),
				Actions.removeActor()
		));

		if (rocker.life < 0) {
			removeBrick(rocker, false);
		}
	}


	public void addWhiteLines() {
        if (paddle!=null) {
            removeWhiteLines();
            for (int i=0; i<2; i++) {
                whiteLine[i] = (MaPhysImage) addElement(grGame, new MaPhysImage(), "whiteline", (int) (paddle.getX() + (i * paddle.getWidth())), (int) paddle.getY(), false);
                whiteLine[i].setHeight(1280);
                whiteLine[i].setWidth(31);
                whiteLine[i].addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 10), Actions.alpha(1f, 10))));
                Body body = phys.addRectangle(whiteLine[i].getX() - 31, whiteLine[i].getY(), 31, 1280, 100);
                body.setType(BodyDef.BodyType.StaticBody);

                body.setFixedRotation(true);
                body.setUserData(new BBData(14 + i, whiteLine[i]));
                whiteLine[i].body = body;
            }
        }
	}

	public void cloneImage(MaImage e, MaImage b) {
		e.setWidth(b.getWidth());
		e.setHeight(b.getHeight());
		e.setScaleX(b.getScaleX());
		e.setScaleY(b.getScaleY());
        e.fx = b.fx;
        e.fy = b.fy;
		e.setOriginX(b.getOriginX());
		e.setOriginY(b.getOriginY());
		e.setRotation(b.getRotation());
	}

	public void fadeWhiteLines() {
        for (int i=0; i<2; i++) {
            if (whiteLine[i]!=null) {
                whiteLine[i].addAction(Actions.sequence(Actions.alpha(1f, 10), Actions.alpha(0f, 10), Actions.alpha(0.5f, 10), Actions.alpha(0f, 10)));
                whiteLine[i].addAction(Actions.sequence(Actions.scaleTo(1.1f, 1, 10), Actions.scaleTo(1, 1, 10), Actions.scaleTo(1.3f, 1, 10), Actions.scaleTo(0, 1, 10)));
            }
        }
	}

	public void removeWhiteLines() {
        for (int i=0; i<2; i++) {
            if (whiteLine[i]!=null) {
                if (whiteLine[i].body!=null) {
                    MaPhys.destroyBody(whiteLine[i].body);
                    whiteLine[i].body = null;
                }
                whiteLine[i].remove();
                whiteLine[i] = null;
            }
        }
	}

	public void animateShine(BBrick b, int speed, int lag) {
		if (b.body == null || b.body.isActive() == false)
			return;

		if (b.type == -153 || b.type == -156) {
			b.setVisible(false);
			b.addAction(Actions.rotateBy(180, 60));
			b.addAction(Actions.sequence(MaActions.setBodyActive(false, b), Actions.visible(true), Actions.scaleTo(2, 2, 30), Actions.scaleTo(1, 1, 30), MaActions.setBodyActive(true, b)));

			MaImage e = addElement(grGame, getPoolImage(), "whiteball", (int) b.getX(), (int) b.getY(), false);
			cloneImage(e, b);

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(1f), Actions.visible(true), Actions.alpha(0f, speed), Actions.removeActor()));
		} else {
			if (b.isRound()) {
				MaImage e;
				if (b.isRoundR())
					e = addElement(grGame, getPoolImage(), "brik-white-r", (int) b.getX(), (int) b.getY(), false);
				else
					e = addElement(grGame, getPoolImage(), "brik-white-rr", (int) b.getX(), (int) b.getY(), false);
				cloneImage(e, b);

				e.setVisible(false);
				e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(1f), Actions.visible(true), Actions.alpha(0f, speed), Actions.removeActor()));

				if (b.life<10) {
					b.setScaleX(0.9f);
					b.setScaleY(0.9f);
				}
			} else if (b.isBubble()) {

				if (b.type==-106) {
					if (Math.random()>0.5)
						b.type=-102;
					else
						b.type=-103;
					b.region=getRegion(BBrick.getBrickTypeName(b.type));
				} else if (b.type==-107) {
					if (Math.random()>0.5)
						b.type=-104;
					else
						b.type=-105;
					b.region=getRegion(BBrick.getBrickTypeName(b.type));
				}

				animateShineSimple(grGame, b, speed, lag);
			} else
				animateShineSimple(grGame, b, speed, lag);
		}

		if (b.isGold()) {
			if (b.life<5000) {
				b.setScaleX(0.9f);
				b.setScaleY(0.9f);
			}
		}
	}

    public void animateBlinkCircle(Group g, MaImage b, int speed, int lag) {
        MaImage e = addElement(g, getPoolImage(), "whiteball", (int) b.getX(), (int) b.getY(), false);
        cloneImage(e, b);

        e.setVisible(false);
        e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(1f), Actions.visible(true), Actions.alpha(0f, speed), Actions.removeActor()));
    }

    public void animateShineSimple(Group g, MaImage b, int speed, int lag) {
        if (b!=null) {
            MaImage e = addElement(g, getPoolImage(), "break-small", (int) b.getX(), (int) b.getY(), false);
            e.setWidth(7);
            e.setHeight(b.getHeight());
            e.setOrigin(b.getOriginX(),b.getOriginY());
            e.setRotation(b.getRotation());
            e.fx = b.fx;
            e.fy = b.fy;

            e.setVisible(false);

            Logg.list("rot",b.getRotation(),b.getRealWidth(),b.getRealHeight());

            if (b.getRotation()==90) {
                if (b.getRealWidth() < 0) {
                    e.setY(b.getY() + b.getRealWidth());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(0, b.getRealWidth(), speed), Actions.removeActor()));
            } else if (b.getRotation()==180) {
                if (b.getRealWidth() < 0) {
                    e.setX(b.getX() + b.getRealWidth());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(-b.getRealWidth(), 0, speed), Actions.removeActor()));
            } else if (b.getRotation()==270) {
                if (b.getRealWidth() > 0) {
                    e.setY(b.getY() - b.getRealWidth());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(0, b.getRealWidth(), speed), Actions.removeActor()));
            } else {

                if (e.getRealWidth() < 0) {
                    e.setX(b.getRightX());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(b.getRealWidth(), 0, speed), Actions.removeActor()));
            }

            e.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(lag), Actions.alpha(1, speed / 6), Actions.delay(speed - speed / 3), Actions.alpha(0, speed / 2)));

        }
    }

    public void animateShineSimpleOld(Group g, MaImage b, int speed, int lag) {
        if (b!=null) {
            MaImage e = addElement(g, getPoolImage(), "break-small", (int) b.getX(), (int) b.getY(), false);
            e.setWidth(7);
            e.setHeight(b.getHeight());
            e.setOrigin(b.getOriginX(),b.getOriginY());
            e.setRotation(b.getRotation());
            e.fx = b.fx;
            e.fy = b.fy;

            e.setVisible(false);

            if (b.getRotation()==90 || b.getRotation()==270) {
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(0, b.getRealWidth(), speed), Actions.removeActor()));
            } else {
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(b.getRealWidth(), 0, speed), Actions.removeActor()));
            }

            e.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(lag), Actions.alpha(1, speed / 6), Actions.delay(speed - speed / 3), Actions.alpha(0, speed / 2)));

        }
    }

	public void animateBounce(BBall b, int speed, int lag, int count) {
		if (b.subtype == -1)
			return;

		for (int i = 0; i < count; i++) {
			speed += i * 2;

			MaImage e;

			if (b.subtype == 2 || b.subtype == 5) {
				e = addElement(grShadow, getPoolImage(), paddleLaser, (int) (b.getX() + Mel.rand(0, b.getWidth())), (int) b.getY(), false);
			} else {
				e = addElement(grShadow, getPoolImage(), "ball-after", (int) (b.getX() + Mel.rand(0, b.getWidth())), (int) b.getY(), false);
			}
			e.setWidth(b.getWidth() / 2f);
			e.setHeight(b.getWidth() / 2f);

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(Mel.rand(-80, 80), Mel.rand(-80, 80), speed), Actions.removeActor()));
			e.setRotation(Mel.rand(0, 360));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0, speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy(Mel.rand(-60, 60), speed)));

			if (b.subtype == 2 || b.subtype == 5) {
				addToDo("removeBall", b);
			}
		}
	}

	public void animateExplode(MaImage b, int speed, int lag, int count) {
		for (int i = 0; i < count; i++) {
			speed += i * 2;

			MaImage e = addElement(grShadow, getPoolImage(), "explosion", (int) b.getX(), (int) b.getY(), false);
			e.setWidth(50);
			e.setHeight(50);
			e.setOriginCenter();

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(Mel.rand(-10, 10), Mel.rand(-10, 10), speed), Actions.removeActor()));
			e.setRotation(Mel.rand(0, 360));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0, speed)));

			if (b.type == 25 && b instanceof BGhost) {
				e.addAction(Actions.sequence(Actions.delay(lag),  Actions.scaleTo(6, 6, speed)));
			} else {
				e.addAction(Actions.sequence(Actions.delay(lag),  Actions.scaleTo(2, 2, speed)));
			}
		}
	}

	public void animateLight(BBrick b, int speed, int lag, float scale) {
		if (slowdevice == true)
			return;

		MaImage e;
		if (App.premium)
			e = addElement(grGame, getPoolImage(), "light2", 0, 0, false);
		else
			e = addElement(grShadow, getPoolImage(), "light2", 0, 0, false);
		e.setWidth(b.getWidth());
		e.setHeight(b.getWidth());
		e.setOriginCenter();
		e.setX(b.getX() + b.getWidth() / 2f - e.getWidth() / 2f);
		e.setY(b.getY() + b.getHeight() / 2f - e.getWidth() / 2f);

		e.setColor(b.brickColor);
		e.setVisible(false);
		e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.alpha(0, speed), Actions.removeActor()));
		e.addAction(Actions.sequence(Actions.delay(lag), Actions.scaleTo(scale, scale, speed)));

	}

	public void animateRubbish(BBrick b, int speed, int lag, int count) {
		for (int i = 0; i < count; i++) {
			speed += i * 2;
			MaImage e = addElement(grGame, getPoolImage(), "break-small", (int) (b.getX() + Mel.rand(0, b.getWidth())), (int) b.getY(), false);
			e.setWidth(b.getWidth() / 4f);
			e.setHeight(b.getWidth() / 4f);
			e.setColor(b.brickColor);

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(Mel.rand(-100, 100), Mel.rand(-150, -250), speed), Actions.removeActor()));
			e.setRotation(Mel.rand(0, 360));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0, speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy(Mel.rand(-60, 60), speed)));
		}
	}

	public void showWall(float peakAlpha, MaImage e, String name) {
		if (e == null)
			return;
		if (name == null)
			return;

		float alpha = e.getColor().a;
		if (wallKeys.contains(e, false)) {
			BWall old = wallObjects.get(wallKeys.indexOf(e, false));
			alpha = old.alpha;
		}

		e.addAction(Actions.sequence(Actions.alpha(peakAlpha, 0), Actions.alpha(alpha, 35)));

		if (name != null) {

			if (e instanceof MaInImage) {
				MaInImage in = (MaInImage) e;

				buildStringWithInt(name, in.value - 1);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.75f, (MaImage) specialElements.get(sBuilder), null);

				buildStringWithInt(name, in.value + 1);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.75f, (MaImage) specialElements.get(sBuilder), null);

				buildStringWithInt(name, in.value - 2);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.5f, (MaImage) specialElements.get(sBuilder), null);

				buildStringWithInt(name, in.value + 2);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.5f, (MaImage) specialElements.get(sBuilder), null);

			}
		}

	}

	public boolean isCollisionBetween(BBData d1, BBData d2, int type1, int type2) {
		if (d1.type == type1 && d2.type == type2)
			return true;
		if (d1.type == type2 && d2.type == type1)
			return true;
		return false;
	}

	public void animateRemovalOfBonus(BBonus bonus) {
		bonus.used = true;
		for (int i = 0; i < 6; i++) {
			if (bonus.trails[i] != null) {
				bonus.trails[i].addAction(Actions.sequence(Actions.alpha(0, 30), Actions.alpha(0, 100), BActions.returnToPool(bonus.trails[i], pool), Actions.removeActor()));
				bonus.trails[i].addAction(Actions.moveBy(Mel.rand(-30, 30), Mel.rand(-30, 30), 30));
			}
		}

		bonus.clearActions();
		bonus.addAction(Actions.sequence(MaActions.removeBody(bonus), Actions.alpha(0, 20), Actions.alpha(0, 100), BActions.returnToPool(bonus, poolBonus), Actions.removeActor()));
		bonus.addAction(Actions.sequence(Actions.scaleTo(0, 0, 30)));
		bonus.addAction(Actions.sequence(Actions.moveBy(0, -20, 20)));
	}

	public void removeBonus(BBonus bonus) {
		if (bonus.used == false) {
			bonuses.removeValue(bonus, false);

			animateRemovalOfBonus(bonus);

			updateScore(10, 0, false);

			if (bonus.letter >= 48 && bonus.letter <= 52) {
				App.playSound("info3.ogg", 0.4f);
					updateScore(getGemValue(bonus.type) * 100, getGemValue(bonus.type), false);
				} else if (bonus.letter == 'b') {
					if (balls.size > 0) {
						BBall b = balls.get(0);
						if (b != null) {
							addToDo("addBall", b);
							addToDo("addBall", b);
						}
					}
				} else if (bonus.letter == 'a') // ***** ADD A LIFE
				{
					App.playSound("trollhit.ogg", 0.4f);
					state.lives++;
					if (state.lives > 6)
						state.lives = 6;
					redrawLevelData();
				} else if (bonus.letter == 'd') // ***** REMOVE BALLS
				{
					App.playSound("trollhit.ogg", 0.4f);
					for (BBall ball : balls)
						addToDo("removeBall", ball);
				} else if (bonus.letter == 'r') // ***** ROCKET BALL
				{
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("rocketBalls");
				} else if (bonus.letter == 'i') // ***** STEEL BALL
				{
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("steelBalls");
				} else if (bonus.letter == 'w') // ***** WHITE LINE
				{
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("whiteLine");
				} else if (bonus.letter == 'x') { // BALL EXPLOSION
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("ballExplosion");
				} else if (bonus.letter == 'v') { // BONUS PADDLE LASER
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("bonusPaddleLaser");
				} else if (bonus.letter == 'R') {  // ***** FIRE BALL
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("fireBalls");
				} else if (bonus.letter == 's') {  // ***** SLOW BALL
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("slowBalls");
				} else if (bonus.letter == 'S') { // ***** ACCELERATE BALLS
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("speedBalls");
				} else if (bonus.letter == 'c') { // ***** STICKY BALL
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("sticky");
				} else if (bonus.letter == 'e') {
					App.playSound("drumfan1.ogg");
					state.startedFinishing = 0;
				} else if (bonus.letter == 'f') {
					addToDo("shooter");
				} else if (bonus.letter == 'o') {
					addToDo("field");
				} else if (bonus.letter == 'l') {
					addToDo("enlarge");
				} else if (bonus.letter == 'L') {
					addToDo("lightsoff");
				} else if (bonus.letter == 'A') {
					addToDo("arms");
				} else if (bonus.letter == 't') {
					addToDo("ensmall");
				} else if (bonus.letter == 'm') {
					App.playSound("magnetic.ogg");
					addToDo("magneticBalls");
				}

				embodied.removeValue(bonus, false);
			}


		}

		public static void addToDo(String name) {
			addToDo(name, null);
		}

		public static void addToDo(String name, MaImage element) {
			todo.add(name, element);
		}

		public void addBonus(MaImage brick) {
			if (brick instanceof BBrick) {
				BBrick b = (BBrick) brick;
				if (b.drop != ' ') {
					addBonus(brick,b.drop);
					return;
				}
			}
			addBonus(brick, state.getRandomBonus());
		}


    public void addStar(MaImage brick) {
        BBrick b = addBrick(brick.getX(), brick.getY(), 0, 51, 51, "star", "", 1600, "");
        state.starsDropped++;
        b.addAction(Actions.moveBy(0, -1000, 200.0f));
    }
    
    public void addBonus(MaImage brick, char letter) {
        BBonus e = (BBonus)addElement(grGame, getPoolBonus(),"falling-"+letter, (int)brick.getX(), (int)brick.getY(), false);
        e.letter = letter;

        e.setWidth(66.5f);
        e.setHeight(49.75874f);
        e.setOriginX(e.getWidth()/2);
        e.setOriginY(e.getHeight()/2);

        for (int i=0;i<6;i++){
            e.trails[i] = addElement(grShadow, getSafePoolImage(),"light", e.getX(), e.getY(), false);

            e.trails[i].addAction( Actions.sequence(
                Actions.delay(1000.0f),
                Actions.alpha(0,100.0f),
                BActions.returnToPool(e.trails[i], pool),
                Actions.removeActor()
            ));
        }   
        
        e.addAction( Actions.sequence(
            Actions.moveBy(0,-2000,1000.0f),
            MaActions.setBodyActive(false, e),
            Actions.alpha(0,100.0f),
            BActions.returnToPool(e,poolBonus),
            Actions.removeActor()
        ));
        
        e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1,0.5f,30.0f),Actions.scaleTo(1,1,30.0f),Actions.scaleTo(1,0.5f,30.0f),Actions.scaleTo(1,1,30.0f))));
        e.rebuildBody(1.0f);
        e.body.setFixedRotation(true);

        e.update(true, frame);        
        bonuses.add(e);
        embodied.add(e); // add as embodied
    }

    public int getGemValue(int type){
        int i = 1;
        switch(type){
            case 1: i=2; break;
            case 2: i=3; break;
            case 3: i=5; break;
            default: i=1; break;
        }
        return i;
    }
    
    public void dropGem(int type, BBrick brick){
        if (state.maxGems*bonusMultiplier >= 0){
         
            int value = getGemValue(type);
            state.maxGems -= value;
            
            BBonus e = (BBonus)addElement(grGame, getPoolBonus(),"saffire"+type, (int)brick.getX(), (int)brick.getY(), false);
            e.type = type;
            e.letter = (""+type).charAt(0);

            e.setWidth(35);
            e.setHeight(47);
            e.setOriginX(e.getWidth()/2);
            e.setOriginY(e.getHeight()/2);

            for (int i=0;i<6;i++){
                e.trails[i] = addElement(grShadow, getSafePoolImage(),"light", e.getX(), e.getY(), false);    
                e.trails[i].addAction( Actions.sequence(
                    Actions.delay(1000.0f),
                    Actions.alpha(0,100.0f),
                    BActions.returnToPool(e.trails[i], pool),
                    Actions.removeActor()
                ));
            }

            e.addAction( Actions.sequence(
                Actions.moveBy(0,-2000,1000.0f),
                MaActions.setBodyActive(false, e),
                Actions.alpha(0,100.0f),
                BActions.returnToPool(e,poolBonus),
                Actions.removeActor()
            ));
            e.addAction(Actions.forever(Actions.rotateBy(359.0f, 250.0f)));
            
            e.rebuildBody(1.0f);

            e.update(true, frame);
            bonuses.add(e);
            embodied.add(e); // add as embodied
        }
    }
    
    public BBrick addBrick(float xxx, float yyy, float rr, float width, float height, String name, String strategy, int timeout, String onclick) {
        BBrick e = (BBrick)addElement(grGame,new BBrick(), name, (int)xxx, (int)yyy,false);

        e.setRotation(rr);
        e.setWidth(width);
        e.setHeight(height);
        e.setOriginCenter();

        e.getStrategy(strategy);
        if (onclick.trim().length() > 0){
            e.drop = onclick.charAt(0);
        }

        if (timeout!=0){
            e.counter = 0;
            e.delay = timeout;
        }  
        e.type = BBrick.getBrickType(name);

        if (name.equals("flipper")){
            e.strategySpeed = e.getRotation();
            followers.add(e);
            if (e.strategySpeed == -180){
                e.setX(e.getX()+e.getWidth()*0.76f);
            }
            e.strategyDirection = e.getX();
        } else
        if (name.equals("swirl")){
            e.addAction(Actions.forever(Actions.rotateBy(-360.0f, 180.0f)));
            BLevelLoader ll = new BLevelLoader(this);
            int arena = state.arenaCurrent;
            int mgems = state.maxGems;
            state.arenaCurrent = -1;
            ll.load("levels/"+state.episode +""+ state.level +"b"+".svg");
            state.arenaCurrent = arena;
            state.maxGems = mgems*2;
            
        } else
        if (name.startsWith("secondpaddle")){
            followers.add(e);
            e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.10f, 1.10f, 150.0f),Actions.scaleTo(1, 1, 150.0f))));
            if (name.equals("secondpaddle3")){
                e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx+10, (int)yyy-10,false);
            } else{
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow", (int)xxx+10, (int)yyy-10,false);
            }
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
        } else
        if (name.equals("star")){
            e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359.0f, 360.0f)) ));

            e.shadow = addElement(grShadow, new MaImage(),"starback", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(359.0f, 360.0f))));            
            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.25f, 1.25f, 20.0f),
                                                                Actions.scaleTo(1.65f, 1.65f, 20.0f))));      

        } else
        if (name.startsWith("brik-bonus-")){
            e.getColor().a=1;

            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width * 0.3f);
            e.shadow.setHeight(width * 0.3f);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.5f,1.5f, 40.0f),Actions.scaleTo(1.0f, 1.0f, 40.0f))));            

        } else
        if (name.equals("rocker") || name.equals("rocker2")){
            e.getColor().a=1;
            
            if (name.equals("rocker2")){
                e.getColor().r=0.5f;
                e.getColor().g=0.5f;
                e.getColor().b=0.5f;
            }

            e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359.0f, 360.0f))));

            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20.0f),
                                                                Actions.scaleTo(1.0f, 1.00f, 20.0f))));    

        } else
        // transparent objects
        if (name.startsWith("brik-white")) {
            e.getColor().a = 0.5f;
        } else        
        // rotating bubbles
        if (name.startsWith("brik-bubble-")){
            e.getColor().a=1;
            if (e.type == -109 || e.type ==-108){
                e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20.0f),Actions.scaleTo(1.0f, 1.00f, 20.0f))));
            } else {
                e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359.0f, 1800.0f))));
            }
            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20.0f),
                                                                Actions.scaleTo(1.0f, 1.00f, 20.0f))));    
        } else
        if (e.type == -200) {
            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();
            
            e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 20.0f),
                                                                Actions.scaleTo(1.0f, 1.00f, 20.0f))));        } else        

        if (!e.isWithShadow()){
            e.shadow = null;
        } else{

            if (e.isTriangle()){
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow-t", (int)xxx+10, (int)yyy-10,false);
            } else
            if (e.isRoundR()){
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow-r", (int)xxx+10, (int)yyy-10,false);
            } else
            if (e.isRoundRR()){
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow-rr", (int)xxx+10, (int)yyy-10,false);
            } else            
            if (e.isRound()){
                e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx+10, (int)yyy-10,false);
            } else{
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow", (int)xxx+10, (int)yyy-10,false);
            }
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);

        } 
        
        if (e.type == -13){
            e.shadow.getColor().a = 0.2f;
        }
        
        e.rebuildBody(1.0f); 

        embodied.add(e); // add as embodied

        bricks.add(e);
        e.init();
        e.activateStrategy(this);

        if (e.type != -108 && e.type != -109 && e.isBreakable()){
            state.lineFull ++ ;
        }

        if (e.type == -101){
            state.lineFull++;
        } else
        if (e.type == -110){
            state.lineFull++;
        }

        return e;
    }
    
    public void addGhost(int type, int delay, int strategy, int algorithm, int length){
        BGhost ghost;

        if (type == 4){
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = 0;
            gh.algorithm = -1;
            
            ghost.setWidth(60);
            ghost.setHeight(60);        
            ghost.create(atlas2, frame, type, delay, 3);
            
            embodied.add(ghost); // add as embodied
            
        } else
        if (type == 6){
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = 0;
            gh.algorithm = -1;
            
            ghost.setWidth(60);
            ghost.setHeight(60);        
            ghost.create(atlas2, frame, type, delay, strategy);
            
            embodied.add(ghost); // add as embodied
        } else
        if (type == 7){
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost" + 5 + "-bubble",App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = 1;
            gh.algorithm = 2;
            ghost.setWidth(65);
            ghost.setHeight(65);        
            ghost.create(atlas2, frame, type, delay, 3);
            embodied.add(ghost); // add as embodied

            ghost.counter = 0;
            if (gh.length > 0){
                for (int z=0;z<gh.length;z++){
                    MaPhysImage i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost" + 7,(z*30)+(App.width - 100.0f), 1250,false);
                    i.setWidth(65);
                    i.setHeight(65);
                    gh.link(i);
                    embodied.add(i); 
                }
            }            
        } else   
        if (type == 5){
            state.hasBombGhosts = true;
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost" + type + "-bubble",App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = 2;
            gh.algorithm = 2;
            ghost.setWidth(60);
            ghost.setHeight(60);        
            ghost.create(atlas2, frame, type, delay, 3);
            embodied.add(ghost); // add as embodied

            ghost.counter = 0;
            if (gh.length > 0){
                for (int z=0;z<gh.length;z++){
                    MaPhysImage i;
                    if (z == 0){
                        i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost" + type + "-mine",(z*30)+(App.width - 100.0f), 1250,false);
                    } else{
                        i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost" + type + "-light",(z*30)+(App.width - 100.0f), 1250,false);
                    }
                    i.setWidth(60);
                    i.setHeight(60);
                    gh.link(i);
                    embodied.add(i); 
                }
                gh.linked.reverse();
            }
        } else if (type == 3){
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = length;
            gh.algorithm = algorithm;
            
            ghost.create(atlas2, frame, type, delay, strategy);
            embodied.add(ghost); // add as embodied
            
            if (gh.length>0){
                for (int z=0;z<gh.length;z++){
                    MaPhysImage i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost"+type,(z*30)+(App.width - 100.0f), 1250,false);
                    grGame.swapActor(gh,i);
                    gh.link(i);
                    embodied.add(i); // add as embodied
                }     
                gh.linked.reverse();
            }
        }
        else{
            ghost = (BGhost) addElement(grGame, new BGhost(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost.create(atlas2, frame, type, delay, strategy);
            embodied.add(ghost); // add as embodied
            animable.add(ghost); //can be animated
        }
        
        ghost.readyToTeleport = true;
        ghosts.add(ghost); // also to the ghosts array
    }    

    public void addGem(BBrick brick){
        int value = brick.getGemValue();
        if (value != 0){
            if (value >= 5){
                dropGem(3, brick);
            } else if (value >=3){
                dropGem(2, brick);
            } else if (value >=2){
                dropGem(1, brick);
            } else{    
                dropGem(0, brick);
            }
        }
    }
        
    public void countBonuses(){
        bonusMultiplier = 1;
        if (specialElements.containsKey("_bonusinfo")){
            MaInText i = (MaInText) specialElements.get("_bonusinfo");
            int count = 0;
            for (BBrick b: bricks){
                if (b.type == -121){
                    count++;
                } else 
                if (b.type == -120){
                }
            }

            if (count <= 1){
                i.label.setText("");            
                bonusMultiplier = 1;
            } else{
                i.label.setText("BONUS x"+count+"!");
                bonusMultiplier = count;
                i.act(1000.0f);
                
                i.addAction( 
                Actions.sequence(
                    Actions.moveTo(i.getX(), i.getY()+10, 20.0f),
                    Actions.moveTo(i.getX(), i.getY()-10, 15.0f),
                    Actions.moveTo(i.getX(), i.getY()+10, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()-5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),                
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()-5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),                                
                    Actions.moveTo(i.getX(), i.getY(), 20.0f)
                ));    
            }
        }
    }

    public void hitBrick(BBrick brick, BBall ball) {
        if (ball == null || ball.stickedPaddle == null){
            brick.life--;

            if (brick.getColor().g == 0){
                brick.life-=5;
            }

            if (brick.type == -120 && brick.life <0){
                brick.type = -121;
                brick.life = 1;
                brick.region = getRegion(BBrick.getBrickTypeName(brick.type));
                countBonuses();
            } else if (brick.type == -121 && brick.life >=0){
                brick.type = -120;
                brick.life = 0;
                brick.region = getRegion(BBrick.getBrickTypeName(brick.type));
                countBonuses();
            }
            else{

                if (brick.life < 0){
                    if (brick.drop != ' '){
                        addToDo("dropBonus",brick);
                    }
                    else
                    if (brick.dropsGem()){
                        addToDo("dropGem",brick);
                    }
                    else    
                        if (state.arenaLevels != null && state.starsDropped < 3 && brick.counter > -1000 && 
                        (Math.random() < 0.01f || state.arenaCurrent == state.arenaLevels.length-1)){
                            addToDo("dropStar",brick);
                        }
                    else
                    if (state.mode == 0 && state.extremeMode && Math.random() < state.bonusProbability*2 && !state.noLimit && brick.counter > -1000 && frame-lastBonusFrame > 10){
                        addToDo("dropBonus",brick);
                        lastBonusFrame = frame;  
                    } else
                    if (state.mode == 1 && state.extremeMode  && Math.random() < state.bonusProbability && !state.noLimit && brick.counter > -1000&& frame-lastBonusFrame > 10){
                        addToDo("dropBonus",brick);
                        lastBonusFrame = frame;   
                    } else
                    if (Math.random() < state.bonusProbability && brick.canHaveBonus() && !state.noLimit && brick.counter > -1000&& frame-lastBonusFrame > 10){
                        addToDo("dropBonus",brick);
                        lastBonusFrame = frame;
                    } else 
                    if (Math.random() < state.gemProbability && brick.counter > -1000){
                        addToDo("dropGem",brick);
                    }
                    removeBrick(brick, false);
                    if (ball != null){
                        ball.pointBoost+=0.1f;
                        if (ball.pointBoost >= 0.5f){
                            updateScore(((int)(ball.pointBoost+0.5f)),0,false);
                        }
                    }
                }        
                else
                if (brick.type == -13){
                    brick.getColor().a = 0;
                    brick.counter = 0;
                    brick.delay = 360.0f;
                    animateRubbish(brick, 20, 0, 5);
                } else{
                    updateCracks(brick);
                    animateShine(brick, 30, 0);
                }
            }
        }
    }

	
	public void hitStar(BBrick brick)
	{
		playBallSound("l6.ogg");
		removeStar(brick);
	}
	
	public void addCracks(BBrick brick)
	{
		MaImage e=addElement(grGame, new MaImage(), "cracks"+brick.cracks, (int)brick.getX(), (int)brick.getY(), false);
		e.setWidth(brick.getWidth());
		e.setHeight(brick.getHeight());
		e.setRotation(brick.getRotation());
		e.setOrigin(brick.getOriginX(),brick.getOriginY());
		brick.cracks++;
		if (brick.cracks>3) brick.cracks=3;
		brick.additions.add(e);
	}

	public void removeStar(BBrick brick)
	{
		state.getClass();
		state.getClass();
		updateScore(500, 1, false);
		
		brick.clearActions();
		embodied.removeValue(brick, false);
		
		brick.addAction(Actions.fadeOut(50));
		brick.addAction(Actions.moveBy(0, 0, 50));
		brick.addAction(MaActions.setBodyActive(false, brick));
		
		brick.addAction(Actions.sequence(
				Actions.scaleTo(brick.getScaleX()*2.0f, brick.getScaleY()*2.0f, 15),
				Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.0f, 15),
				Actions.scaleTo(brick.getScaleX()*2.0f, brick.getScaleY()*2.0f, 15),
				Actions.scaleTo(brick.getScaleX()*0.0f, brick.getScaleY()*0.0f, 15),
				MaActions.removeBody(brick),
				Actions.removeActor()
				));
		
		brick.shadow.clearActions();
		brick.shadow.addAction(Actions.sequence(Actions.fadeOut(50), Actions.removeActor()));
		brick.shadow.addAction(Actions.sequence(Actions.scaleTo(3, 3, 50)));
		
		for (MaImage i:brick.additions) i.remove();
		
		if ((state.stars!=3||state.extremeMode)&&state.stars!=4) {
			state.stars++;
		}
		
	}
	
	public void tryDroppingFinish(MaImage brick, boolean wall)
	{
		if (arenaStopper<=0&&state.lineCurrent!=0&&(wall==false||state.minimum==100)&&state.startedFinishing==-1) {
			int percentage=(int) (( 100.0f*(state.lineCurrent/state.lineFull)) +0.5f);
			if (percentage>=state.minimum||(state.minimum==100&&state.lineCurrent>=state.lineFull)) {
				addToDo("dropFinish", brick);
				state.minimum+=10;
				if (state.minimum>100) state.minimum=100;
			}
		}
	}

	public void updateLine() {
		MaInImage i=(MaInImage) specialElements.get("_line");
		if (i!=null) {
			int forMinimum=(int)(state.originalMinimum*state.lineFull/100.0f);
			float lc=state.lineCurrent;
			if (lc>forMinimum) lc=forMinimum;
			
			i.setWidth( 800.0f*(lc/forMinimum));
			i.region.setRegionWidth((int)( i.value*(lc/forMinimum)));
		}
		
	}

	public void removeBrick(BBrick brick, boolean fullremove)
	{
		if (brick.counter!=-10000) {
			if (brick.type==-16&&fullremove==false) {
				
				if (brick.strategy==-1) return;
				brick.clearActions();
				
				int newtype=-Mel.rand(1, 6);
				brick.region=getRegion(BBrick.getBrickTypeName(newtype));
				
				brick.addAction(Actions.sequence(
						Actions.alpha(0.9f, 50),
						MaActions.changeType(brick, newtype),
						Actions.alpha(0.9f, 50),
						Actions.alpha(1.0f, 10)));
						
				brick.addAction(Actions.sequence(
						Actions.scaleTo(brick.getScaleX()*1.7f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.2f, 15),
						Actions.scaleTo(brick.getScaleX()*0.7f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.0f, 15)
						
						));		

				brick.strategy=-1;
				brick.life=0;
				
				state.lineFull+=1;
				
			} else
			if (brick.type==-18&&fullremove==false) {
			// lowers all bricks
				brick.clearActions();
				embodied.removeValue(brick, false);
				brick.addAction(MaActions.setBodyActive(false, brick));
				
				brick.addAction(Actions.fadeOut(50));
				animateLight(brick, 40, 0, 14);
				brick.addAction(Actions.sequence(
						Actions.scaleTo(brick.getScaleX()*4.0f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*4.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.0f, 15),
						MaActions.removeBody(brick),
						Actions.removeActor()));
				
				addToDo("lowerall", brick);
				brick.type=-150;
				
			} else
			if (brick.type==-17&&fullremove==false) {
				// explosion
				
				brick.clearActions();
				embodied.removeValue(brick, false);
				
				brick.addAction(MaActions.setBodyActive(false, brick));
				brick.addAction(Actions.fadeOut(50));
				animateLight(brick, 40, 0, 14);
				animateLight(brick, 20, 0, 7);
				animateLight(brick, 20, 0, 14);
				brick.addAction(Actions.sequence(
						Actions.scaleTo(brick.getScaleX()*4.0f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*4.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.0f, 15),
						MaActions.removeBody(brick),
						Actions.removeActor()));
				
				brick.counter=-10000;
				for (int i=0;i<bricks.size;i++) {
					BBrick b=bricks.get(i);
					if (b!=brick&&b.body!=null&&b.dstc(brick)<100&&(b.counter>-1000)&&!(b.type==-17&&b.dstc(brick)>60)&&
							b.type!=-18&&
							b.type!=-100&&!b.isUnbreakable())
					{
						removeBrick(b, false);
					}
				}
				App.playSound("explosion.ogg",0.5f);
				
				float wi=100;
				
				MaImage laser=addElement(grShadow, getSafePoolImage(), "explosion", (int) (brick.getX()+brick.getWidth()/2-wi/2), (int) (brick.getY()+brick.getHeight()/2-wi/2), false);
				laser.setWidth(wi);
				laser.setHeight(wi);
				laser.setOriginCenter();
				
				laser.getColor().a=0;
				
				laser.addAction(Actions.sequence(
						Actions.scaleTo(1.2f,1.0f, 5),
						Actions.scaleTo(1.0f,1.0f, 5),
						Actions.scaleTo(1.2f,1.0f, 5),
						Actions.scaleTo(1.0f,1.0f, 5),
						Actions.scaleTo(1.2f,1.0f, 5)
						));
				
				laser.addAction(Actions.sequence(
						Actions.alpha(1.0f, 5),
						Actions.alpha(0.9f, 5),
						Actions.alpha(1.0f, 5),
						Actions.alpha(0.9f, 5),
						Actions.alpha(1.0f, 5),
						Actions.alpha(0.0f, 10),
						Actions.alpha(0.0f, 100),
						BActions.returnToPool(laser, pool),
						Actions.removeActor()));
				
			} else {
			
				brick.clearActions();
				embodied.removeValue(brick, false);
				
				brick.addAction(MaActions.setBodyActive(false, brick));
				brick.addAction(Actions.fadeOut(50));
				brick.addAction(Actions.moveBy(0, -150, 50));
				brick.addAction(Actions.sequence(
						Actions.scaleTo(brick.getScaleX()*1.7f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*1.0f, brick.getScaleY()*1.2f, 15),
						Actions.scaleTo(brick.getScaleX()*0.7f, brick.getScaleY()*1.0f, 15),
						Actions.scaleTo(brick.getScaleX()*0.5f, brick.getScaleY()*0.0f, 15),
						MaActions.removeBody(brick),
						Actions.removeActor()));
			}
			
			animateLight(brick, 20, 0, 7);
			
			if (brick.type!=-16||fullremove==true)
			{
				if (brick.isTriangle()) animateRubbish(brick, 40, 0, 5);
				else animateRubbish(brick, 40, 0, 10);
			
				if (brick.shadow!=null) brick.shadow.remove();
				for (MaImage i:brick.additions) i.remove();
				
				if (brick.isBreakable()&&brick.body!=null) {
					state.getClass();
					updateScore(brick.getPointsValue()*10, 0, false);
					
					if (brick.type!=-108&&brick.type!=-109) {
						if (brick.type!=-101&&brick.type!=-110) {
							state.lineCurrent+=1;
						} else {
							state.lineCurrent+=2;
						}
					}
					
					brick.counter=-10000;
					
					updateLine();
					tryDroppingFinish(brick, false);
				} else {
					if (brick.type==-175) {
						bonusMultiplier=1;
						updateScore(brick.getPointsValue(), 0, false);
					}
				}
			}
			
		}

	}
	
	public MaImage getWallImage(IntArray ar, int ind)
	{
		if (ind>=0&&ind<ar.size) {
			return wallKeys.get(ar.get(ind));
		} else return null;
	}
	
	public void shakeWall(
			boolean fade, boolean shake, float x, float y, float a,
			MaImage e, String name)
	{
		if (e!=null&&wallKeys.contains(e,false)) {
			
			BWall wall=wallObjects.get(wallKeys.indexOf(e, false));

			if (fade) wall.animAlpha=a;
			if (shake) {
				wall.animX=8*x;
				wall.animY=8*y;
			}
			
			if (name!=null) {
			
				IntArray ar=null;
				if (name.equals("_left")) ar=wallItemsLeft;
				else if (name.equals("_right")) ar=wallItemsRight;
				else if (name.equals("_topborder")) ar=wallItemsTop;
				else if (name.equals("_bottomborder")) ar=wallItemsBottom;
				else if (name.equals("_barrier")) ar=wallItemsBarrier;
				
				if (ar!=null) {
					int ind=ar.indexOf(wallKeys.indexOf(e, false));
					
					shakeWall(fade, shake, x/2,y/2,a/2, getWallImage(ar, ind+1), null);
					shakeWall(fade, shake, x/2,y/2,a/2, getWallImage(ar, ind-1), null);
					shakeWall(fade, shake, x/4,y/4,a/4, getWallImage(ar, ind+2), null);
					shakeWall(fade, shake, x/4,y/4,a/4, getWallImage(ar, ind-2), null);
				}
			}
		}
	}
	
	public void buildStringWithInt(String name, int value)
	{
		sBuilder.delete(0, sBuilder.length());
		sBuilder.append(name);
		sBuilder.append(value);
	}
	
	public boolean isBall(BBData d) 	{ return d!=null&&d.type==5;}
	public boolean isPaddle(BBData d) 	{ return d!=null&&d.type==10;}
	public boolean isGhost(BBData d) 	{ return d!=null&&d.type>=20&&d.type<=80;}
	public boolean isWeakGhost(BBData d)	{ return d!=null&&d.type>=40&&d.type<=80;}
	public boolean isBrick(BBData d)	{ return d!=null&&d.type<0;}
	public boolean isWeakBrick(BBData d)	{ return d!=null&&d.type==-13;}
	
	@Override
	public void actionStartPhys() {	}
	
	@Override
	public void actionPredatePhys() {
		for (int i=0;i<embodied.size;i++)
		{
				MaPhysImage o=embodied.get(i);
				
				o.physPredate(MaPhys.multiplier);	/* obliczenie nowej pozycji (bez ustawiania) */
		}
	}
	
	@Override
	public void actionUpdatePhys() {
		if (grGame!=null)
		for (int i=0;i<embodied.size;i++)
		{
			MaPhysImage o=embodied.get(i);
			
			if (o.body!=null) {
				
				while (embodiedOldBodyPos.size<=i) embodiedOldBodyPos.add(new Vector2(-100000,-100000));
				Vector2 oldPos=embodiedOldBodyPos.get(i);
				
				if (oldPos.x!=o.body.getPosition().x||oldPos.y!=o.body.getPosition().y)
				{
	
					o.physUpdate(MaPhys.multiplier);
					
					embodiedOldBodyPos.get(i).x=o.body.getPosition().x;
					embodiedOldBodyPos.get(i).y=o.body.getPosition().y;
				}
			}
		}
	}
	
	@Override
	public void saveState()
	{
		Preferences p=Gdx.app.getPreferences(App.prefix+"state");
		p.clear();			/* zaczynamy od czystej listy */

		// zapis ogólnych zmiennych
		
		p.putString("round",round);
		p.putInteger("mode", state.mode);
		p.putInteger("galaxy", state.galaxy);
		p.putLong("time", Mel.getUnixtime());
		
		if (round.equals("game")&&state.startedFinishing<0) {
			state.save(p);
			p.putInteger("bricksSize", bricks.size);
			int j=0;
			for (int i=0;i<bricks.size;i++) {
				if (bricks.get(i).body!=null) {
					bricks.get(i).act(1000);
					bricks.get(i).act(1000);
					
					if (bricks.get(i).type==-152||bricks.get(i).type==-151||bricks.get(i).type==-153||bricks.get(i).type==-156) bricks.get(i).body.setActive(true);

					bricks.get(i).save(p, "b"+j);
					j++;
				}
			}
		} else {
			if (round.equals("game")) {
				p.putString("round","selectlevel");
			}
		}

		map.save(p, "");

		p.putBoolean("loadingState", false);
		p.flush();
		
	}
	
	@Override 
	public void loadState()
	{
		Preferences p=Gdx.app.getPreferences(App.prefix+"state");

		round="mainscreen";
		
		if (p.getLong("time",Mel.getUnixtime()-90000L)>=Mel.getUnixtime()-24*60*60)	// z ostatniej doby
		{
			playMusic();
			
			round=p.getString("round",round);
			
			state.galaxy=p.getInteger("galaxy",state.galaxy);
			state.mode=p.getInteger("mode",0);
			
			if (p.getBoolean("loadingState",false)==false) {
			
			p.putBoolean("loadingState", true);
			p.flush();
			
			map.load(p, "");

			if (round.equals("tuningshop")) {
				grFirst.clear();
				drawTuningShop();
			} else
			if (round.equals("selectepisode")) {
				grFirst.clear();
				drawSelectEpisode();
			} else
			if (round.equals("options")) {
				grFirst.clear();
				drawOptions();
			} else
			if (round.equals("selectlevel")) {
				grFirst.clear();
				drawSelectLevel();
			}
			else if (round.equals("game")&&p.getInteger("startedFinishing")<0) {
				
				try {
					
				if (state.lives<0) {
					drawLevel();
					return;
				} else
				{
					state.load(p);
					drawLevel();
					
					clearLevel();
					
					int bs=p.getInteger("bricksSize",0);
					
					state.load(p);
					
					for (int i=0;i<bs;i++) {
						String prefix="b"+i;
						if (p.getFloat(prefix+"x",0)!=0||p.getFloat(prefix+"y",0)!=0)
						{
							float wi=p.getFloat(prefix+"width", 20);
							float he=p.getFloat(prefix+"height", 20);
							
							if (p.getBoolean(prefix+"fx",false)) wi=-wi;
							if (p.getBoolean(prefix+"fy",false)) he=-he;
							
							BBrick b=addBrick(p.getFloat(prefix+"x",0), p.getFloat(prefix+"y",0), p.getFloat(prefix+"rot",0), wi, he, BBrick.getBrickTypeName(p.getInteger(prefix+"type",-1)), "", 0, "");
							
							b.load(p, prefix);						
							
							if (state.arenaLevels!=null&&b.type==-100) {
								b.delete();
							} else {
								b.activateStrategy(this);
								updateCracks(b);
							}
							
						} 
					}
					
					state.load(p);
					
					redrawLevelData();
					
					updateLine();	// po wczytaniu cegieł

					updateDangerzone();
					countBonuses();
					state.paused=true;
					
					updateScoreSimple(0);
					
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
				p.putBoolean("loadingState", false);
				p.flush();
			}
		}
	}

	public void clearLevel()
	{
		while (bricks.size>0) {
			BBrick b=bricks.pop();
			
			if (specialElements.containsKey(b)) {
				specialElements.remove(b);
			}
			
			b.delete();
			
		}
	}
	
	public void updateCracks(BBrick brick)
	{
		int cracks=brick.numberOfCracks();
		if (cracks>brick.cracks) {
			for (int i=0;i<cracks-brick.cracks;i++) addCracks(brick);
		}
	}
}
