package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;
import ixbevik.newton.NeActions;
import ixbevik.newton.NeAnimated;

public class StoneGame extends Msi
{
	public static SimpleStats stats;
	public StoneState cstate; // current state

	public boolean slowTime;
	public int successState; // stage of the success sequence

	MaImage hintstone1,hintstone2;

	public Array<StoneParalax> paralaxed;

	protected StoneMap map;

	public Group grGrid;
	public Group grBlinks;
	public StoneController stonecontroller;
	public MaLevelMap2 levelmap;

	MaImage underwater,water,waterline;

	public MaImage scroller;

	public long frameScheduledUpdate, frameScheduledSuccess, frameScheduledFailure, frameScheduledNoMoreMoves;

	int wasButterfly; // butterflies - raising map upwards

	long frameFixPositions;
	int moveFixPositions;


	/**
	 * Returns true when this method scheduled the stone's removal. False means the caller must
	 * remove it. Acorns and flowers are handled here only when the goal collects them.
	 */
	public boolean animateRemoval(Stone s, int creatureX, int creatureY, int delay)
	{
		if (s.type.isAcorn() && s.stone!=null)
		{		
			// collecting goal?
			if (cstate.goal.isNut())
			{
				MaImage goalimage = specialImage("_goalimage");
				s.stone.addSequence(	Actions.delay(delay),
										MaActions.addToGroup(groups.get(0)),
										Actions.scaleTo(2, 2, 10),
										Actions.scaleTo(1.5f, 1.5f, 5),
										Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f), 
												goalimage.getY()+goalimage.getHeight()*(0.05f), 30));

				s.shadow.addSequence(	Actions.delay(delay), 
						Actions.scaleTo(2, 2, 10),
						Actions.scaleTo(1.5f, 1.5f, 5),
						Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f), 
								goalimage.getY()+goalimage.getHeight()*(0.05f), 30));
				StoneAnimation.SimpleRemove.animate(s, delay+40);

				// The stone goes to the front of grBlinks until the queued addToGroup moves it to
				// groups.get(0).
				s.stone.remove();
				grBlinks.addActorAt(0, s.stone);
				return true;
			}
		}
		else if (s.type==StoneType.MushroomC || s.type==StoneType.MushroomSmall || s.type==StoneType.ImmediatelyMushroomCloud)
		{
			if (s.shadow!=null) 
			{				
				s.shadow.addAction(	Actions.sequence(
									Actions.delay(delay), 
									Actions.alpha(0, 10), 
									Actions.delay(70),
									MaActions.returnToPool(poolOfImages,s.shadow), 
									Actions.removeActor()));
				// The queued actions keep their own reference and return the shadow to the pool.
				// The field is cleared so later code won't touch it.
				s.shadow = null;
			}

			animatePoofCircle(s.stone.getCenterX(),s.stone.getCenterY(), delay);
			if (s.stone!=null)
			{
// animation
				s.stone.addSequence(
						Actions.delay(delay), Actions.scaleTo(3.5f, 3.5f, 60, Interpolation.bounce));
				s.stone.addSequence(
						Actions.delay(delay), Actions.alpha(0, 60, Interpolation.bounce));
				// The stone is pooled 610 frames after the delay, well after its 60-frame scale
				// and fade.
				Action retClear = 	Actions.sequence(
								Actions.delay(delay+10+600),
								MaActions.returnToPool(poolOfImages,s.stone), 
								Actions.removeActor());
				
				s.stone.addAction(retClear);
				s.stone=null;
			}

			if (s.mask!=null)
			{
				// A 10-frame flash, then a 590-frame wait before pooling.
				s.mask.addAction(	Actions.sequence(
						Actions.delay(delay), 
						Actions.alpha(1, 5), 
						Actions.alpha(0, 5),
						Actions.delay(300),
						Actions.delay(290),
						MaActions.returnToPool(poolOfImages,s.mask),
						Actions.removeActor()));
				s.mask=null;
			}
			return true;		
		}	
		else if (s.type.isFlower())
		{
			if (cstate.goal==StoneGoal.Flowers)
			{
				// collecting goal?
				MaImage goalimage = specialImage("_goalimage");
				float middlex = StoneState.getMapCenterX();
				float middley = StoneState.getMapCenterY();

				float mx = middlex-s.stone.getWidth()/2;
				float my = middley-s.stone.getHeight()/2;
				s.stone.addSequence(	Actions.delay(delay),
										MaActions.addToGroup(groups.get(0)),
										Actions.scaleTo(2, 2, 10),
										Actions.scaleTo(1.5f, 1.5f, 5),
										Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));

				s.shadow.addSequence(	Actions.delay(delay),
										Actions.scaleTo(2, 2, 10),
										Actions.scaleTo(1.5f, 1.5f, 5),
										Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));
				StoneAnimation.SimpleRemove.animate(s, delay+40);

				return true;
			}
		}
		else if (s.type.isCoin())
		{
			// collecting coins animation		
			MaImage goalimage = specialImage("_goalimage");
			float middlex = StoneState.getMapCenterX();
			float middley = StoneState.getMapCenterY();

			float mx = middlex-s.stone.getWidth()/2;
			float my = middley-s.stone.getHeight()/2;
			s.stone.addSequence(	Actions.delay(delay),
									MaActions.addToGroup(groups.get(0)),
									Actions.scaleTo(2, 2, 10),
									Actions.scaleTo(1.5f, 1.5f, 5),
									Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));

			s.shadow.addSequence(	Actions.delay(delay),
									Actions.scaleTo(2, 2, 10),
									Actions.scaleTo(1.5f, 1.5f, 5),
									Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));
			StoneAnimation.SimpleRemove.animate(s, delay+40);

			return true;
		}
		else if (s.type.isChest())
		{
			// changing chest into open chest
			TextureAtlas.AtlasRegion newreg = getRegion("openChest1"); 
			if (s.type==StoneType.Chest2) newreg = getRegion("openChest2"); 
			if (s.type==StoneType.Chest3) newreg = getRegion("openChest3");

			// Pushes later scheduled animations back 10 frames while the chest opens.
			stonecontroller.delay+=10;
			s.stone.remove();
			grLevel.addActor(s.stone);

			s.stone.addSequence(	Actions.delay(delay),
									MaActions.swapRegion(newreg),
									Actions.scaleTo(3, 3, 50));
			StoneAnimation.SimpleRemove.animate(s, delay+100);
			return true;
		}
		else if (s.type.isBee())
		{			
			// Drops any running animation so the flight to the goal starts clean.
			s.stone.clearActions();
			MaImage goalimage = specialImage("_goalimage");
			
			if (s.shadow!=null)
			{
				s.shadow.addAction(	Actions.sequence(
												Actions.delay(delay),
												Actions.alpha(0, 10),
												Actions.delay(70),
												MaActions.returnToPool(poolOfImages,s.shadow),
												Actions.removeActor()));
				
				s.shadow = null;
			}

			s.stone.addSequence(	Actions.delay(delay),
									MaActions.addToGroup(groups.get(0)),
									Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.25f),
											goalimage.getY(), 100));

			s.stone.addSequence(	
									Actions.delay(delay),
									Actions.alpha(1, 100));
			
			StoneAnimation.SimpleRemove.animate(s, delay+100);
			return true;
		}
		return false;
	}

	public void exitLevel()
	{
	}


	public void showTryExitingLevel()
	{
		hideDialogs();

		grGrid.setTouchable(Touchable.disabled);
		groups.get(1).clear();
		groups.get(1).getColor().a = 1.0f; 
		loadScreen("interface/exitlevel",groups.get(1));
		curIntGroup=groups.get(1);

		if (state.episode=='c')
		{
			specialImage("_retrybutton").hide();
			specialText("_textretry").hide();
			if (specialImage("_moves2")!=null) specialImage("_moves2").hide();
		}


		grGrid.setTouchable(Touchable.disabled);

		afterLoadingDialog();
	}

	public void endHint()
	{
		if (hintstone1!=null)
		{
			hintstone1.clearActions();
			hintstone1.hide();
		}
		if (hintstone2!=null)
		{
			hintstone2.clearActions();
			hintstone2.hide();
		}
		hintstone1=null;
		hintstone2=null;
	}

	/**
	 * Like insideGrid but also accepts the rows below the map.
	 */
	public boolean insideGridPlusBelow(int posx, int posy)
	{
		return  (posx>=0 && posx< StoneState.maxmapx && 
				posy>=0 && posy<StoneState.maxmapy+StoneState.below);
	}

	public boolean insideGrid(int posx, int posy)
	{
		return  (posx>=0 && posx< StoneState.maxmapx && 
				posy>=0 && posy<StoneState.maxmapy);
	}

	public void showHint()
	{
		// Runs only once no animations are pending.
		if (stonecontroller.frameToEndAnimations<=frame)
		{
			Stone [] hint = stonecontroller.tryGettingHint();
			if (hint!=null)
			{
				// Resets the idle timer so the next hint waits another idle period.
				cstate.lastMoveTime = Mel.getUnixtime();

				hint[0].mask.region = getRegion(hint[0].type.getMaskRegion());
				hint[1].mask.region = getRegion(hint[1].type.getMaskRegion());	
				StoneAnimation.RepeatedShine.animate(hint[0],0);
				StoneAnimation.RepeatedShine.animate(hint[1],0);
				hintstone1 = hint[0].mask;
				hintstone2 = hint[1].mask;
			}
			// Moves the end frame into the past so the check above keeps passing.
			stonecontroller.frameToEndAnimations=frame-1;
		}   
	}

	@Override
	public void update(long frame, int localUpdatesCount)
	{
		// FPS STUFF
		if (localUpdatesCount==0)
		{
			averageFPS();
			updateSelector();
		
		}

		// The controller delay is rebuilt from zero on every update.
		stonecontroller.initDelay(0);
		super.update(frame, localUpdatesCount);

		if (levelmap!=null && levelmap.group!=null && paralaxed.size >0)
		{			
			for (int i=0; i<paralaxed.size; i++)
				paralaxed.get(i).update(levelmap.group.getX(),0);
		}

		if (cstate!=null)
		{
			// BUTTERFLIES OPTION
			if (wasButterfly>0)
			{
				moveMapUpwards2(wasButterfly);				
				// Target rows shift down one per update while wasButterfly is positive. It is not
				// cleared here.
				for (StoneTarget t: cstate.targets) t.map--;
			}

			// update stones on the map
			for (int x=0; x<StoneState.maxmapx; x++)	
			for (int y=0; y<StoneState.maxmapy+StoneState.addy+StoneState.below; y++)
			{
				if (map.map[x][y]!=null) map.map[x][y].update();
			}
		}
		if (scroller!=null && levelmap!=null)
		{
			// With App.width 800, App.px 0 and a 50-px scroller, the track is 700 px. At 0.5 that
			// gives 350+25 = 375.
			scroller.setX((	(levelmap.getXPercentage())
					*(App.width- App.px*2-50-scroller.getWidth()))+25+App.px);
		}

		if (frame%240==12)
		{
			storeUpdate();
		}

		if (cstate.status==MsiStatus.InGame)
		{

			// here just cosmetic stuff
			if (frame%60==30 && stonecontroller.selected==0)
			{
				if (Mel.getUnixtime() - cstate.lastMoveTime > 5)
				{
					showHint();
				}
			}

			// FIX POSITIONS
			if (frame==frameFixPositions)
			{
				// Fixes positions only if no move was made since it was scheduled.
				if (currentMove == moveFixPositions)
				stonecontroller.fixPositions();
			}


			if (water!=null)
			{
				cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
				float posWater = cstate.waterlevelInPixels-water.getHeight();
				// frame/30 is integer division, so the sine steps once every 30 frames and the
				// line bobs within ±2 px.
				float posWaterLine = cstate.waterlevelInPixels-3+((float)(Math.sin(frame/30)*2));
				float posUnderWater = cstate.waterlevelInPixels-underwater.getHeight();

				// Water and underwater have no dead band, so they jitter by 0.3 px around the
				// target. The waterline uses a ±0.3 band.
				if (water.getY()>posWater)
					water.setY(water.getY()-0.3f);
				else water.setY(water.getY()+0.3f);				

				if (waterline.getY()>posWaterLine+0.3f)
					waterline.setY(waterline.getY()-0.3f);
				else if (waterline.getY()<posWaterLine-0.3f)
					waterline.setY(waterline.getY()+0.3f);

				if (underwater.getY()>posUnderWater)
					underwater.setY(underwater.getY()-0.3f);
				else underwater.setY(underwater.getY()+0.3f);		
			}
		}

		// Scheduled events fire only on the exact frame number.
		if (frame==frameScheduledUpdate)
		{
			updateLevelData(false, true);
		}
		if (frame==frameScheduledSuccess)
		{
			success();			
		}
		if (frame==frameScheduledFailure)
		{
			showFailureLevel();
		}
		if (frame==frameScheduledNoMoreMoves)
		{
			stonecontroller.noMoreMoves();
		}
	}

	public void storeUpdate()
	{
		
	}
	

	public void animateSpark(MaImage spark, int delay, boolean fire, boolean big)
	{
		animateSpark(spark.getCenterX(),spark.getCenterY(),delay,fire,big);
	}

	public void animateSpark(float x, float y, int delay, boolean fire, boolean big)
	{		
		MaImage newSpark = (MaImage)addElement(grBlinks, poolOfImages.obtain(), "lightburst",0,0,false);
		// Sized to two stone heights, and it starts invisible at half scale.
		newSpark.setHeight(2*StoneSetup.stoneHeight);
		newSpark.setWidth(2*StoneSetup.stoneHeight);

		newSpark.getColor().a = 0;
		newSpark.setCenterX(x);
		newSpark.setCenterY(y);
		newSpark.setOriginCenter();
		newSpark.setScaleX(0.5f);
		newSpark.setScaleY(0.5f);
		newSpark.remove();

		// addActorBefore needs an existing first child.
		if (grLevel==null || grLevel.getChildren().size==0) return;
		// spark goes behind everything else in the level group
		grLevel.addActorBefore(grLevel.getChildren().get(0), newSpark);

		newSpark.addAction(	Actions.sequence(Actions.delay(delay),
				Actions.moveTo(x-newSpark.getWidth()/2,y-newSpark.getWidth()/2,0),
				Actions.moveTo(newSpark.getX(),newSpark.getY(), 10)));
		if (big)
			newSpark.addAction(	Actions.sequence(Actions.delay(delay),
				Actions.scaleTo(2, 2,15),
				Actions.scaleTo(5, 5,25)));
		else
			newSpark.addAction(	Actions.sequence(Actions.delay(delay),
				Actions.scaleTo(1, 1,15),
				Actions.scaleTo(3, 3,25)));
		
		if (!fire)
		newSpark.addAction(	Actions.sequence(
				Actions.delay(delay), 
				Actions.alpha(0,0),
				Actions.alpha(1, 5),
				Actions.delay(15),
				Actions.alpha(0,15),				
				MaActions.returnToPool(poolOfImages,newSpark), Actions.removeActor()));		
		else
		{
			// The fire variant tints red and fades out over 40 frames instead of flashing white.
			newSpark.addSequence(
				Actions.delay(delay), 
					Actions.color(new Color(1f,0.5f,0.5f,1),25),
				Actions.color(new Color(1f,0.5f,0.5f,0),15),
				MaActions.returnToPool(poolOfImages,newSpark),Actions.removeActor());
		}
	}


	// FPS
	float fpsAverage;
	long fpsTimes;

	public void averageFPS()
	{
		if (frame>100)
		{
			// Running mean of App.lastFpsCount. With fpsAverage 30 and fpsTimes 200, a 20 FPS
			// sample gives (30*200+20)/201, about 29.95.
			fpsAverage = (fpsAverage*fpsTimes+App.lastFpsCount)/(fpsTimes+1);
			
			fpsTimes++;
			
			if (fpsTimes>200)
			{
				// Resetting the weight to 10 makes later samples count more, so a slowdown shows
				// fast: from 30 with weight 10, a 20 FPS sample gives (300+20)/11, about 29.1.
				fpsTimes=10;
				if (fpsAverage<28 && App.MAX_FPS>30)
				{									
					App.MAX_FPS=30;	
					// Integer division: 1000/30 gives 33 ms.
					App.FRAME_PERIOD = 1000 / App.MAX_FPS;
					Logg.list("SLOW NOW");
				}
				else if (App.MAX_FPS==30 && fpsAverage<18)
				{
					// Set only when the cap is already 30 and the average is still below 18.
					slowTime=true;
				}
			}
		}
	}

	long lastHitStar[];
	
	int currentMove;
	
	public MaImage stars[];
	
	/**
	 * Three stages driven by frameScheduledSuccess: 1 shows the dialog, 2 spends leftover moves, 3
	 * saves results. successState must be set to 1 elsewhere before the first call.
	 */
	public void success()
	{
		cstate.slowScore=true;
		
		stonecontroller.delay =30;
		
		if (successState==1)
		{
			showSuccess();
			successState=2;
			// The delay was just set to 30, so stage 2 runs 210 frames later.
			frameScheduledSuccess=frame+stonecontroller.delay+180;
			play(StoneSound.Win1);
		}
		else if (successState==2)
		{
			// All goals named from "Acorns" share one counter.
			if (cstate.goal.toString().startsWith("Acorns"))
			stats.intInc("AcornsFinished", 1);
			else stats.intInc(cstate.goal.toString()+"Finished", 1);		

			play(StoneSound.Win2,stonecontroller.delay);
			hideDialogs();

			reportSuccess();
			
			
			// STARS
			for (int i=0; i<3; i++)
			if (stars[i]!=null) stars[i].getColor().a=1;
			
			if (cstate.moves>0)
			{
				// track max left moves
				stats.setMax("MaxLeftMoves", cstate.moves, 0);
				// SKIP
				MaImage skip = specialImage("_skip");
				skip.show();
				MaText skiptext = specialText("_skiptext");
				skiptext.getColor().a=1;
				addToDo("select", skip);						
	
				Animage wand = (Animage)addElement(grLevel, new Animage(),"wand",0,0,false);
				wand.setRotation(0);
				wand.setOriginCenter();
				wand.animated = new NeAnimated(wand,getAnimationAtlas("wand"),"wand");
				wand.animated.animScale=1f;
				wand.animated.pushAnimation("move", false, true);
				curIntGroup.addActor(wand);
				// ADD ADDITIONAL RANDOM RUNES
				int rmoves=cstate.moves;
				int rdelay=stonecontroller.delay+20;
				float lastx = 0,lasty=App.height +App.py+200;
	
				for (int i=0; i<rmoves; i++)
				{
					// Needs lastHitStar to hold at least 3 entries.
					for (int jj=0; jj<3; jj++)
						lastHitStar[jj]=0;
					Stone s = cstate.getRandomFromMap();
					if (s!=null)
					{
						float ssx = Stone.getStoneX(s.posx)+s.stone.getWidth()/2;
						float ssy = Stone.getStoneY(s.posy)+s.stone.getHeight()/2;
						wand.addSequence(Actions.delay(rdelay), NeActions.msiAction(this, "updateMoves", cstate.moves));
						wand.addSequence(Actions.delay(rdelay-20),
									MaActions.moveFromTo(lastx,lasty+80,s.getX(),s.getY()+80,20),
									MaActions.swapAnimation("spell", false,1),
									NeActions.msiAction(this, "play", StoneSound.MagicWandAddsStone),
									Actions.delay(20),
									MaActions.swapAnimation("move", false));
						lastx=s.getX();
						lasty=s.getY();
						// The rune type is applied only for its look; the type then becomes
						// ImmediatelyExplode so reactToMove detonates the stone. A stone with no
						// rune (Removed) shows as RedRune.
						s.type=StoneType.getRune(s.type);
						if (s.type==StoneType.Removed) s.type=StoneType.RedRune;
						stoneApplyType(s, stonecontroller.delay);
						s.type=StoneType.ImmediatelyExplode;

						animateSpark(ssx,ssy,stonecontroller.delay,true,true);
						s.moved=true;
						// Each rune pushes later animations 30 frames back, and the wand's next
						// hop starts from the new delay.
						stonecontroller.delay+=30;
						stonecontroller.reactToMove();					
						rdelay = stonecontroller.delay;
					}
					// Moves are spent even when no stone is found, so the loop always runs
					// cstate.moves times and leaves it at zero.
					cstate.moves--;
				}          
				// wand exits to the right
				wand.addSequence(Actions.delay(rdelay+10), MaActions.swapAnimation("move", true),
						NeActions.msiAction(this, "updateMoves", cstate.moves),
						MaActions.moveFromTo(lastx,lasty,App.width +lastx+200,lasty,20));
			}
			
			successState=3;
			frameScheduledSuccess=frame+stonecontroller.delay+60;
		}
		else if (successState==3)
		{
			play(StoneSound.Win3,stonecontroller.delay);
			MaImage skip = specialImage("_skip");
			skip.hide();
			MaText skiptext = specialText("_skiptext");
			skiptext.hide();
		

			int oldstars = leveldata.loadLevelStatus(state.episode, state.level);
			cstate.starDifference = 0;

			// A first clear in episode 'l' counts as a bonus level. A zero-star result is still
			// saved so the level has a status.
			if (oldstars<=0 && state.episode=='l')
			{
				cstate.bonusLevelCounter++;
				oldstars=0;
				if (cstate.stars==0) leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);				
			}
			if (cstate.stars>oldstars)
			{
				
				if (oldstars<0) oldstars=0;
				cstate.starDifference = cstate.stars-oldstars;
				
				if (state.episode=='l')
				cstate.bonusStarCounter+=cstate.stars-oldstars;
				int stars = cstate.stars;
				leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);
			}
			
			// Coins are granted only in episode 'l'. Elsewhere starDifference is cleared.
			if (cstate.episode=='l') cstate.coins+=cstate.starDifference;
			else cstate.starDifference=0;
			
			cstate.savePersistent(this);
			
			leveldata.saveLevelHighscore(state.level,state.episode,cstate.score);

			// A level whose status is below zero is written as -1. A level that already has a star
			// count is left alone.
			if (leveldata.loadLevelStatus(state.episode, state.level+1)<0)
				leveldata.saveLevelStatus(state.episode, state.level+1,-1);
			
			cstate.slowScore=false;
			showFinishLevel();
		}
		
		// Runs on every stage, not only the last.
		stats.flush();
	}

}
