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

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	static final boolean extremeModeActive=true;
	
	public static MsiToDo todo=new MsiToDo();
	public static boolean paddlePhysics=false;
	
	BApp ap;
	
	TextureAtlas atlas;
	TextureAtlas atlas2;
	
	// image pool
	static Pool<MaImage> pool=new Pool<MaImage>(16,300){
		protected MaImage newObject () {
			return new MaImage();
		}
	};
	
	static Pool<BBonus> poolBonus=new Pool<BBonus>(16,100){
		protected BBonus newObject () {
			return new BBonus();
		}
	};
	
	static Pool<BBall> poolBall=new Pool<BBall>(16,100){
		protected BBall newObject () {
			return new BBall();
		}
	};
		
	
	Group grFirst=new Group();
	Group grSecond=new Group();
	Group grGame=new Group();
	Group grShadow=new Group();
	Group grAboveGame=new Group();
	Group grLevelDialog=new Group();
	
	TextureRegion backgroundRegion;
	
	boolean showLights=true;
	
	BState state = new BState();
	
	BrikEditor editor;
	
	MaAskDialog askDialog;
	
	String dialogType="";
	
	BArm arms;

		
	boolean slowdevice;
	
	private BBData d1,d2;
	String paddleLaser="paddle-laser";
	
	/**
	 * A background name is loaded only when it differs from the current one. The previous texture
	 * is unloaded first, and "" means nothing is loaded yet. Loading is synchronous, and the
	 * region is the 600x1024 top-left area of the texture.
	 */
	public void loadBack(String back){
		if(!loadedBack.equals(back)){
			if(!loadedBack.equals("") && manager.isLoaded("gfx/"+loadedBack))
			manager.unload("gfx/"+loadedBack);
			
			manager.load("gfx/"+back,Texture.class);
			manager.finishLoading();
			backgroundRegion=new TextureRegion(manager.get("gfx/"+back,Texture.class),0,0,600,1024);
			
			backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
			
			loadedBack=back;
		}
	}

	float resolution=1;
	
	/**
	 * Any mode other than 'x' or 'c', including 'h', gives 175 levels.
	 */
	public int lastLevel(char mode){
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
		
		ap=(BApp)app;
		
		loadPrefs();
		
		turnOffBackKey();
		
		nextlevel="start";
		
		finished=false;
				
		Gdx.input.setInputProcessor(stage);
		
		// The initial touch is far off screen so it cannot hit any actor before the first real
		// touch.
		touch=new Vector2(-100000,-100000);		
		
		if(App.subsystem==MaSystem.TV){
			map.group.setX(-300f);		
		}
		
		// Mode 1 falls back to mode 0 when level 1 of the 'l' set has a negative status.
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
		
		// Devices under 400 pixels wide skip star particles, and those under 800 use half
		// resolution.
		if(App.realwi<400)slowdevice=true;
		if(App.realwi<800) resolution=0.5f;
		
		// Atlases and font must be loaded before drawMainScreen below, which builds the screen
		// from them.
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
		
		// The controller is created after drawMainScreen, so that first draw skips setting
		// selectingGroup.
		controller=new MaController(this);
		controller.setGlobalDeadZone(0.5f);
				
		if(App.system==MaSystem.Amazon && App.subsystem==MaSystem.TV){
			controller.addController(MaControllerType.FireTVRemote);
		} else if(App.system==MaSystem.GooglePlay && App.subsystem==MaSystem.TV){
			controller.addController(MaControllerType.AndroidTVRemote);
		}
		
		// init images pool
		for (int i=0;i<bpool.length;i++){
			getPoolImage();
		}

	}
	
	@Override
	public Stage createStage(){
		// The old batch is disposed before a new stage replaces it. The batch holds up to 1000
		// sprites per flush.
		if(spriteBatch!=null){spriteBatch.dispose();}
		spriteBatch=new SpriteBatch(1000);
		
		Stage stage=new Stage(new ExtendViewport(App.width,App.height),spriteBatch);
		stage.getCamera().translate(App.px,App.py,0);
		return stage;
	}
	
	public void drawHelp(int helppage){
		loadBack("back-7.jpg");
		
		lastHelppage=helppage;
		// Only pages 0 to 6 exist; any other page returns to the main screen.
		if(helppage<0){
			drawMainScreen();
		}else if(helppage>6){
			drawMainScreen();
		}else{
			unDrawLevel();	
			round="help";
			Group g1=grSecond;
			Group g2=grFirst;
			// Odd pages go on grFirst and even pages on grSecond. Consecutive pages therefore use
			// different groups, and the other group is cleared.
			if(helppage%2==1){
				g1=grFirst;
				g2=grSecond;
			}
			clearToFront(g1);
			clearGroup(grGame);
			clearGroup(g2);
			curIntGroup=g1;
			
			// Only page 0 has a TV-specific layout.
			if(helppage==0 && App.subsystem==MaSystem.TV){
				loadSVGScreen("interface/help"+helppage+"-tv.svg",g1);	
			}else{
				loadSVGScreen("interface/help"+helppage+".svg",g1);				
			}
			stage.act(1f);
			if(controller!=null){
				controller.selectingGroup=curIntGroup;
			}
		}
	}
	
	public void drawEditorHelp(int helppage){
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
			// Pages alternate between the two groups here as in drawHelp.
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
		if(App.premium){
			loadBack("back-8.jpg");
		}else{
			loadBack("back-7.jpg");
		}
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
			
			// This lookup expects state.mode to be 0 or 1, matching the _mode0 and _mode1
			// elements.
			im=(MaImage) specialElements.get("_mode"+state.mode);
			im.region=getRegion("buttonselected");
		}
		stage.act(1f);
		
		drawOptionsButtons(curIntGroup);
		
			
		updateGemsCount();
	}
	


	boolean paddleTouched=false;
	
	MaImage barrier;
	MaImage field;
	BPaddle paddle;
	
	IntArray wallItemsLeft=new IntArray();
	IntArray wallItemsRight=new IntArray();
	IntArray wallItemsTop=new IntArray();
	IntArray wallItemsBottom=new IntArray();
	IntArray wallItemsBarrier=new IntArray();
	Array<BWall> wallObjects=new Array<BWall>();
	Array<MaImage> wallKeys=new Array<MaImage>();
	Array<BBall> balls=new Array<BBall>();
	Array<BBonus> bonuses=new Array<BBonus>();
	Array<BBrick> bricks=new Array<BBrick>();
	Array<BBrick> followers=new Array<BBrick>();
	Array<MaPhysAnimated> animable=new Array<MaPhysAnimated>();
	Array<BGhost> ghosts=new Array<BGhost>();
	
	String loadedBack="";
	int lastHelppage=0;
	public int arenaStopper=0;
	final int PADDLESCOUNT=7;
	BRemixer remixer=new BRemixer(this);
	boolean firstTime2=true;
	int lastLevelHelp=0;
	public int currentPaddle=0;
	final int BALL_TYPE=-1782;
	int drawSelectLevelWatchdog=0;
	MaLevelMap map=new MaLevelMap();
	boolean unlockedAtLeastOne=false;
	Array<Body> topWalls=new Array<Body>();
	int levelCurrent=0;
	MaPhysImage[] whiteLine=new MaPhysImage[2];
	final int multiDist=1;
	float forceDist=0;
	public boolean isPremium=false;
	public boolean failedExtreme=false;
	float fpsAverage=60;
	long fpsTimes=0;
	int lockback=0;
	Vector2 lastTouched=new Vector2(-10000,-10000);
	Vector2 currentTouched=new Vector2(-10000,-10000);
	boolean handlePointSet=false;
	Vector2 handlePoint=new Vector2(-100000,-100000);
	Vector2 screenCoords=new Vector2();
	Vector2 helperVector=new Vector2();
	public long firstPlay=0;
	BOptionsScreen optionsScreen=new BOptionsScreen(this);
	BMiniOptionsButtons optionsButtons=new BMiniOptionsButtons(this);
	int blinking=0;
	private BBall mBall=null;
	private BGhost mGhost=null;
	private BBData mData=null;
	Vector2 helper=new Vector2();
	final float maxImpulse=1000;
	long lastBallFrame=0;
	MaImage[] bpool=new MaImage[500];
	int poz=0;
	int bonusMultiplier=1;
	long lastBonusFrame=-1;
	StringBuilder sBuilder=new StringBuilder(32);
	MaController controller;

	
	public void initLights(){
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
		return Mel.rand(0,19);
	}
	
	public int getLevelBackground(int lc,int lvs){
		
		// Unknown set numbers, and levels outside the listed cases, fall through to background 0.
		if(lvs==98){		
			if(lc>=9 && lc<=11) return 0;
			return 2;
		}else if(lvs==99){
			// Background cycles 14, 15, 12, 13 with the level number, e.g. level 6 gives 12. A
			// negative level gives a negative remainder and falls through to 0.
			switch(lc%4){
			case 0: return 14;
			case 1: return 15;
			case 2: return 12;
			case 3: return 13;
	
			}
		}else if(lvs==108){
			// Order matters: level 4 and level 76 are checked before the ranges that would
			// otherwise catch them. Levels 80–167 and 176–199 get 6, and 200 and above get 0.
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
		// Finishing the last arena level ends the run; otherwise the player gains a life, capped
		// at 5.
		if(state.arenaCurrent>=state.arenaLevels.length-1){
			finishLevel(true);
		}else{
			state.lives++;
			if(state.lives>5) state.lives=5;
			arenaStopper=20;
			App.playSound("drumfan4.ogg");
			
			for(int i=0;i<bonuses.size;i++){
				BBonus b=bonuses.get(i);
				animateRemovalOfBonus(b);
			}

			// keep only the bricks of these types for the next arena level
			Array<BBrick> bricks2=new Array<BBrick>();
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
			
			bricks.clear();
			for(int i=0;i<bricks2.size;i++){
				bricks.add(bricks2.get(i));
			}			
		
			state.resetForArena();
			
			BLevelLoader ll=new BLevelLoader(this);
			if(state.arenaLevels==null){
				ap.order(":Something went wrong. Sorry, mate!");
			}else{
				// The index is used before it is incremented, so arenaCurrent always points at the
				// next level to load.
				ll.load("levels/"+state.arenaLevels[state.arenaCurrent]+".svg");
				state.arenaCurrent++;
				// A ball is placed only if the paddle is not already in its start position.
				if(!paddle.startPosition){
					addBallToStartPosition();
				}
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
		// Groups are left without transform after clearing so their children draw without flushing
		// the batch.
		g.setTransform(false);
	}
	
	@Override
	public void askDialogYes() {
		if(askDialog!=null){
			// Only the unlock question carries a payload. For example, "uPaddle|3".substring(7) is
			// "|3", which splits into ["", "3"], so element 1 is the paddle number.
			if(askDialog.asked.startsWith("uPaddle")){
				// asked has the form "uPaddle|<paddle number>"
				int pad=getInt(askDialog.asked.substring(7).split("\\|")[1]);
				int gem=askDialog.askValue;
				
				// The price is taken off the stored gem count clamped at zero, so the balance
				// never goes negative. The question is only offered when gems <= balance, so the
				// clamp is a floor rather than a check.
				long c=loadCLong("ggm",0);
				if(c-gem>0){
					saveCLong("ggm",c-gem);
				}else{
					saveCLong("ggm",0);
				}

				// The unlock flag and the newly selected paddle go to the same preferences and are
				// written by a single flush.
				Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
				p.putBoolean("uPaddle"+pad,false);
				
				currentPaddle=pad;
				p.putInteger("currentPaddle",pad);
				p.flush();
				
			}
			// Clearing askDialog marks that no question is pending, whatever the answer was.
			askDialog=null;
		}
	}

	@Override
	public void askDialogNo() {
		askDialog=null;
	}	
	
	/**
	 * Prices are 1:100, 2:10000, 3:500, 4:1500, 5:3000 and 6:5000. Any other index costs 1000.
	 */
	public void drawTuningShopUnlockPaddle(int i){
		// Only one question is open at a time; a previous dialog is closed before the new one
		// replaces it.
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

		if(gems>c){
			// With too few gems the dialog carries an empty tag and value 0, so answering yes
			// changes nothing.
			askDialog.askQuestion(this,ap.gl("Not enough gems to unlock this paddle. You need ")+gems+ap.gl(" - collect more in levels."),"",0,true);
		}else{
			askDialog.askQuestion(this,ap.gl("Unlock this paddle for ")+gems+ap.gl(" gems?"),"uPaddle|"+i,gems,false);
		}
		
		// The hand arrow is re-parented to the stage root so it is drawn after the actors already
		// on the stage.
		if(controller.handArrow!=null){
			Group g=controller.handArrow.getParent();
			g.removeActor(controller.handArrow);
			stage.addActor(controller.handArrow);
		}
	}



	
}
