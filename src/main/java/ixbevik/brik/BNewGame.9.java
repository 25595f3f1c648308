package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import ixbevik.lib.MaAskDialog;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.tools.MaLevelMap;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.MsiToDo;

//
// This class is responsible for GUI, controlling the game flow and other stuff like that.
//
public class BNewGame extends MaPhysScreen implements MaAskDialogInterface{
    /**
     * Shared by all instances and emptied by clearArrays.
     */
    public static MsiToDo todo = new MsiToDo();
    BArm arms;
    MaAskDialog askDialog;
    BrikEditor editor;

	Group grFirst = new Group();
	Group grSecond = new Group();					
	Group grGame = new Group();
    Group grShadow = new Group();
	Group grAboveGame = new Group();
	Group grLevelDialog = new Group();
	
	BState state = new BState();

	IntArray wallItemsLeft = new IntArray();		// items inside the walls
	IntArray wallItemsRight = new IntArray();
    IntArray wallItemsTop = new IntArray();
    IntArray wallItemsBottom = new IntArray();
    IntArray wallItemsBarrier = new IntArray();
    Array<BWall> wallObjects = new Array<BWall> ();
	Array<MaImage> wallKeys = new Array<MaImage>();
	Array<BBall> balls = new Array<BBall>();
	Array<BBonus> bonuses = new Array<BBonus>();
	Array<BBrick> bricks = new Array<BBrick>();
    Array<BBrick> followers = new Array<BBrick>();
	Array<MaPhysAnimated> animable = new Array<MaPhysAnimated>();
	Array<BGhost> ghosts = new Array<BGhost>();

	// Level help on screen - how many tips were showed
	int lastLevelHelp;

	String dialogType;
	
	public int currentPaddle;
	
	MaLevelMap map;

	Array<Body> topWalls;

	BOptionsScreen optionsScreen;
	BMiniOptionsButtons optionsButtons;
	
	/**
	 * Frames left in the screen flash; 0 means no flash.
	 */
	int blinking;
	
	BApp ap;
	
	boolean slowdevice; 			// slowdevice - device with low performance

    TextureAtlas atlas;
    TextureAtlas atlas2;
	
	MaController controller;

    public void drawOptions(){
		unDrawLevel();
		round = "options";
		clearToFront(grSecond);
		clearGroup(grGame);
        clearGroup(grFirst);
		// Menu navigation is pointed at the options group so a controller selects among the
		// options entries.
		curIntGroup = grSecond;
		if(controller!=null){
			controller.selectingGroup=curIntGroup;
		}
		drawTitle("Options", grSecond);
		// Advances stage actions by a full second before the options are drawn.
		stage.act(1f);
		optionsScreen.draw(grSecond, 800);
		drawOptionsButtons( grFirst );
    }

	public void drawOptionsButtons(Group gr){
		if(App.subsystem != MaSystem.TV){
			// The buttons are not drawn on TV; the flag tells them whether a game is in progress.
			optionsButtons.draw(gr, round.equals("game"));
		}
	}
	
	public boolean isLevelAccessible(int number, char episode, boolean onlyNormalEpisodes){
		// When only normal episodes count, just 'l', 'c' and 'x' can pass; a stored status of -2
		// marks a level as not accessible.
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
			// doAction gets the first chance at every action; the local handlers below run only
			// when it returns false. The ask dialog still sees the action either way.
			if(!doAction(action, element) ){
				if(action.equals("mode-easy")){
					state.mode=0;
					drawSelectEpisode();
				}else if(action.equals("mode-swap")){
					// Toggles between the two modes only: 1 becomes 0, and 0 becomes -1, which
					// wraps to 1.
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
					// An answer of 0 after the store order means billing is unavailable, so the
					// purchase is not attempted.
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
						 // The level is advanced before the check, so reaching lastLevel(episode)
						 // returns to level selection instead of drawing that level.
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
					// No separator here: "paddle2" gives 2.
					int i=getInt(action.substring(6));
					Preferences p = Gdx.app.getPreferences(App.prefix + "pref");
					// Paddle 0 can always be selected. Any other paddle opens the unlock screen
					// unless its "uPaddle" flag was stored as false, because the flag defaults to
					// true.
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
						// Returns early so the ask dialog does not react to this action once the
						// editor has taken over.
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
					// Highlighting only happens on TV or with a controller, but deselect below
					// always runs. A region is recognised by comparing it with the atlas region
					// returned by getRegion.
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
					// For example "level-l12" leaves "l12", which gives episode 'l' and level 12.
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
		
		// The flash counts down once per frame before it is tested: blink() sets 11, so frames at
		// 10 down to 2 clear to white (9 frames), and the frame at 1 sets the clear colour back to
		// black. Without that step the clear colour would stay white after the flash.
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
					// On TV the background is drawn rotated 90 degrees about its centre, with
					// width and height swapped, to fill the screen.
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
			// dialogType must be non-null here; an empty string means no dialog is open, and any
			// other value draws the background at half brightness.
			if( (dialogType.equals("")) && (blinking==0) ){
				spriteBatch.setColor( cl, cl, cl, 1);
			}else{
				if(blinking!=0){
					// During a flash the overlay fades with the counter: blinking 10 gives alpha
					// 1.0, blinking 2 gives 0.6.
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
    	// Every level teardown requests an interstitial load. The galaxy and selectlevel actions
    	// later send the show order.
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
			
		// Leaves the game paused and turns off extreme mode, so the next drawLevel starts from
		// that state.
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
		// The physics world is cleared before the groups and body lists, so bodies and their
		// actors are dropped together.
		if(phys!=null) phys.clearWorld();
		if(grGame!=null){
			grGame.clear();
		}
		if(grShadow!=null){
			grShadow.clear();
		}
		clearLights();

		// The "_line" region width is restored from its stored value before specialElements is
		// cleared, since the lookup finds nothing after the clear.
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
	
	/**
	 * The add order sets the draw order: shadow, game, above-game, then grFirst and grSecond on
	 * top. The shadow and above-game layers ignore touches so input reaches the game and menu
	 * groups.
	 */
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
			// Only fast devices raise these physics settings; slow devices keep the values they
			// already have.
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
    
}
