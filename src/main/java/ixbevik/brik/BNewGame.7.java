package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.libese.MsiToDo;
import ixbevik.libese.TimeLogger;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	
	TextureRegion backgroundRegion;
	
	MaImage field;

	Group grFirst = new Group();
	Group grShadow = new Group();
	Group grAboveGame = new Group();
		
	BState state = new BState();
	
	MaImage barrier;
	
	BPaddle paddle;

	IntArray wallItemsTop = new IntArray();
	Array<BWall> wallObjects = new Array<BWall>();
	Array<BBall> balls = new Array<BBall>();
	Array<BBonus> bonuses = new Array<BBonus>();
	Array<BBrick> bricks = new Array<BBrick>();
	Array<MaPhysAnimated> animable =  new Array<MaPhysAnimated>();
	Array<BGhost> ghosts=new Array<BGhost>();
	public int arenaStopper=0;

	public int currentPaddle;
	
	Array<Body> topWalls;
	
	MaPhysImage whiteLine[];
	
	float forceDist;
	
	public boolean isPremium;
	public boolean failedExtreme;
	
	float fpsAverage;
	long fpsTimes;
	
	int lockback;
	
	BMiniOptionsButtons optionsButtons;
	
	BApp ap;
	
	static public MsiToDo todo=new MsiToDo();
	
	boolean slowdevice;
	
	
	public void stopShooting()
	{
		// A size of -10 is restored to the default size.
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
		// Pending actions are run through before clearing them, so the shield starts from their
		// end state.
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
		// Each brick is settled only once every 60 frames, staggered by index, so each frame
		// checks about one sixtieth of the bricks.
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
					// A brick turned by a quarter turn has width and height swapped. Offsetting by
					// width/2 - height/2 keeps its visible bottom on isFreeY; for 60 by 20 the
					// target is isFreeY + 20.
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
				// The result is the highest active brick top plus a 10 unit margin, or 0 when no
				// brick is active.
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
				// hasField is set to 3600 (30*120) frames. The first tick shows the shield. At 0
				// it drops to -1 and hides the shield once; negative means idle.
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
				// x1..x2 spans the old and new line X. Balls inside that span are moved onto the
				// line, so a moving line cannot jump past a ball.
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
					// The force falls with the square of distance: 1000/d², so at d=100 forceDist
					// is 0.1 and the push is 300.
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
					
					
					// Teleport only when the frame rate average is above 20. A point closer to a
					// solid brick than 0.65 of their summed widths is rejected and retried on a
					// later 5-frame tick.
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
								// Link alpha fades linearly with distance: d=250 gives 0.5, and
								// 500 or more gives 0.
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
					// Top walls move down 0.3 per frame only while they are above the highest
					// brick.
					wall.y-=0.3f;
				}
			}
		
			// Only the first body is tested. All of them then move together, in physics units,
			// hence the division by the multiplier.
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
			
			
			// Losing the last ball costs a life; the level fails only once lives go below 0.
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
			// Physics stays frozen while physicsPause counts down, but actors still act.
			if (state.physicsPause<=0) actPhys(dropped);
			TimeLogger.timeLog("afterPhys");
			stage.act(1f);
			
			
			// limit ball positions
			for (BBall ball: balls)
			{
				// Clamped after physics so a ball stays within 5..795 horizontally.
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
		
		// This can only raise the ball count, and only when more than one ball is found.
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
		// A missing checksum reads as -1, so a value without its checksum, or with a checksum for
		// a different value or device id, falls back to defaultValue.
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
		// The product is taken in int before widening to long, so for values beyond about 1717986
		// in magnitude it wraps; save and load compute it the same way, so the check still
		// matches. Example for 12345: 15431250 + 1234 + 123 - 12 - 1 + 45 + 116 - 345 = 15432410,
		// plus the device id.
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
		// startedFinishing is a frame counter. At 0 the score moves. Below 1000, one breakable
		// brick is removed every 5 frames. From 1000 to 1999, one life is cashed every 25 frames.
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
						// Each removed brick adds 0.05 to the boost, and the boost rounded to the
						// nearest whole number is scored.
						state.finishingBoost+=0.05f;
						updateScore((int) (state.finishingBoost+0.5f),0,false);
						was=true;
						// The type is changed after removal so this brick is not picked again.
						b.type=-1000;
						break;
					}
				}	
				if (was==false) 
				{
					// With nothing left to break, jump straight to the life-cashing phase.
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
						// Once lives run out the level ends as a success; each earlier life gives
						// 50 points.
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
				// 100000 is past every finishing branch, so later ticks only increment it.
				state.startedFinishing=100000;
				// An extreme level is offered only after exactly 3 stars, with premium, outside
				// arena, not in extreme mode, and not after a failed extreme.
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
					// Failing extreme mode still finishes the level, keeping 3 stars.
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
		
		
		// Nothing is drawn until the asset manager has finished loading.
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
			// Running mean of frame rates. After 100 samples the weight resets to 10, so newer
			// samples move the average faster.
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
			
			// Shadows hide at 20 or below and return only at 40 or above.
			if (fpsAverage<=20) this.grShadow.setVisible(false);
			else
				if (fpsAverage>=40) this.grShadow.setVisible(true);
			
			
		}
		
	}
	
}
