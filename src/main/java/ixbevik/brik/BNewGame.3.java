package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.tools.MaLevelMap;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

	BPaddle paddle;
	Group grFirst = new Group();
	Group grSecond = new Group();
	Group grGame = new Group();
	Group grShadow = new Group();
	Group grAboveGame = new Group();
	Group grLevelDialog = new Group();

	BState state = new BState();
	Array<BBall> balls = new Array<BBall>();
	Array<MaPhysAnimated> animable = new Array<MaPhysAnimated>();

	String dialogType;
	public int currentPaddle;
	String paddleLaser;
	
	int drawSelectLevelWatchdog;

	MaLevelMap map;
	
	boolean unlockedAtLeastOne;
	public long firstPlay;
	
	BApp ap;

	boolean slowdevice;

	TextureAtlas atlas2;

	MaController controller;

	public void showLevelDialog(String type) {

		// A wide dead zone is used while a dialog is up; hideLevelDialog restores 0.05.
		if (controller != null)
			controller.setGlobalDeadZone(0.5f);

		dialogType = type;
		state.paused = true;
		grLevelDialog.clear();
		// Removing and re-adding grFirst and then the dialog puts both at the end of the stage, so
		// the dialog draws on top of everything, without duplicate entries.
		stage.getActors().removeValue(grLevelDialog, false);
		stage.getActors().removeValue(grFirst, false);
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
			// Every "finish" dialog adds this run's gems to the stored total once, before any
			// sound or animation.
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

			// The highscore is saved before it is read back below, so e equals state.points
			// whenever this run's score matches the stored highscore.
			saveLevelHighscore(state.level, state.episode, state.points);
			// Stored stars are only ever raised, never lowered.
			if (loadLevelStatus(state.level, state.episode) < state.stars)
				saveLevelStatus(state.level, state.episode, state.stars);

			if (!isLevelAccessible(state.level + 1, state.episode, true) || state.episode=='e')
				((MaInImage) specialElements.get("_nextlevel")).region = getRegion("selectlevel");
			
			// This runs after the check above so that, in episode 'e', the editor button replaces
			// the select-level fallback.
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

    	// Acting once applies the instant first steps (scale 4, alpha 0, raised by 500) right
    	// away, so the star never shows at its final place before the delay. With delay 0, 1 and 2
    	// the drops start at 10, 110 and 210, and each star sound plays 50 later.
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
				// Life icon N is visible when lives >= N; with 3 lives, _life1 to _life3 show.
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

		// Paddles 0, 3, 4 and 5 share the generic laser; other numbers use "paddleN-laser".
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
					// An attachment "paddle-x" is swapped to "paddleN-x" from atlas2; if that
					// region is missing, the current one stays.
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
		// 400x475 at scale 0.4 gives a 160x190 paddle, centred horizontally below.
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

		// Must run after loadAnimations, since it walks the skeleton slots.
		setupPaddle(currentPaddle);
	}

	public void startBall(BBall b, float angle, float angle2) {

		// X outside 0..785 is pulled back to 5 or 775 before launch.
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
			// On TV the controller is dereferenced without a null check, so it must be set there.
			if (controller.handArrow!=null) {
				boolean sticked = false;
				for (BBall b:balls) {
					if (b.stickedPaddle==paddle) {
						sticked = true;
						break;
					}
				}
				
				// The arrow is shown only while at least one ball is stuck to the paddle.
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
		// Only mode 0 starts with the larger size 2 paddle.
		if (state.mode == 0) {
			paddle.size = 2;
			paddle.defaultSize = 2;
		}

		paddle.animScale = 0.4f;
		paddle.setWidth(400 * paddle.animScale);
		paddle.setHeight(475 * paddle.animScale);
		paddle.setOriginCenter();
		// With withoutReallyMoving set, the position is kept and only size, body and animation are
		// reset.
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
		
		// Parks the touch x far off screen, away from the paddle's new position.
		touch.x = -100000;
	}

	public void addBallToStartPosition() {

		// The ball starts at 60% of the paddle's width and height; initialStickPoint keeps that
		// offset relative to the paddle.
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
		// Six trail slots are checked, but addBall and addShot fill only five, so the null check
		// is what skips the sixth.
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
		// Box2D bullet bodies get continuous collision, which stops fast balls passing through
		// bricks; slow devices skip this cost.
		if (!slowdevice) b.body.setBullet(true);

		b.shadow = addElement(grShadow, getSafePoolImage(), "ball-shadow", x, y, false);

		for (int i = 0; i < 5; i++) {

			b.trails[i] = addElement(grGame, getSafePoolImage(), "ball-after", x, y, false);
			b.trails[i].setWidth(20);
			b.trails[i].setHeight(20);

		}

		// Re-adding moves the ball to the end of its group, so it draws after actors already
		// there.
		b.remove();
		grAboveGame.addActor(b);
		balls.add(b);

		// A negative ball count is reset to 0 before counting this ball.
		if (state.balls<0) state.balls = 0;
		state.balls++;

		b.moveBall(ang1, ang2);
		b.update(true,frame,b.getY()>state.ballbarriery, paddle.body.getLinearVelocity().len(),paddle.dst(b)<100);

		embodied.add(b);
		
		if (App.subsystem == MaSystem.TV) {
			b.minSpeedBelow = 4.0f;
			b.maxSpeedBelow = 15.0f;
		}

		// Main balls carry type -1782; shots from addShot are marked by subtype 2 instead.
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
		// Force is scaled against MaPhys.multiplier; with a multiplier of 50 it is 200 times each
		// angle component.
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
		// These levels and episodes get the reloaded track; the editor episode or any editor round
		// gets its own track.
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

			// The focusin value is split on '-' and every token after the leading "unlocks" is a
			// level key; "unlocks-a-b" unlocks keys "a" and "b". A missing key reads as -2 and
			// becomes -1 (unlocked, no stars), and setting it flags drawSelectLevel to redraw.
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
	// Mode 1 uses the normal progress store; every other mode uses the easy one.
	return state.mode==1 ? App.prefix+"progress" : App.prefix+"easyprogress";
}

public void enableLevelButton(Actor a, int levelStatus) {
	// Status 4 or more shows the extreme region, 3 gold, 0 to 2 green.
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
	// Splits the number into tens and units: 37 gives "3-7".
	return level/10+"-"+level%10;
}

}
