package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.tools.MaLevelMap;
import ixbevik.libese.App;
import ixbevik.libese.Mel;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {
	
	/**
	 * Starts with room for 16 images and keeps at most 300 free ones.
	 */
	static Pool<MaImage> pool=new Pool<MaImage>(16,300) {
		@Override
		protected MaImage newObject () {
			return new MaImage();
		}
	};
	
	Group grFirst=new Group();			// rzeczy wyswietlane przed i na planszy
	Group grGame=new Group();			// cegłówki i ich odłamki
	Group grShadow=new Group();			// odłamki wyświetlane pod cegłówkami
	
	BState state=new BState();
	
	IntArray wallItemsLeft=new IntArray();
	IntArray wallItemsRight=new IntArray();
	IntArray wallItemsTop=new IntArray();
	IntArray wallItemsBottom=new IntArray();
	IntArray wallItemsBarrier=new IntArray();
	
	Array<BWall> wallObjects=new Array<BWall>();
	Array<MaImage> wallKeys=new Array<MaImage>();
	
	Array<BBrick> bricks=new Array<BBrick>();
	
	public int arenaStopper=0;			/* while > 0, the finish is not dropped */
	
	MaLevelMap map;
	int bonusMultiplier;
	StringBuilder sBuilder;
	
	public void hitStar(BBrick brick)
	{
		playBallSound("l6.ogg");
		removeStar(brick);
	}
	
	public void addCracks(BBrick brick)
	{
		// The texture uses the crack count before the increment. The count is capped at 3, so
		// further calls reuse the last stage.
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
		
		// Stars stop at 3 outside extreme mode and never go past 4.
		if ((state.stars!=3||state.extremeMode)&&state.stars!=4) {
			state.stars++;
		}
		
	}
	
	public void tryDroppingFinish(MaImage brick, boolean wall)
	{
		// Wall hits only count once the minimum has reached 100. Nothing drops while the arena is
		// stopped, while the line is empty or once finishing has started.
		if (arenaStopper<=0&&state.lineCurrent!=0&&(wall==false||state.minimum==100)&&state.startedFinishing==-1) {
			// Rounded to the nearest percent, e.g. 45 of 60 gives 75.
			int percentage=(int) (( 100.0f*(state.lineCurrent/state.lineFull)) +0.5f);
			// At 100 a full line also qualifies, whatever the rounding gives.
			if (percentage>=state.minimum||(state.minimum==100&&state.lineCurrent>=state.lineFull)) {
				addToDo("dropFinish", brick);
				// Each drop raises the threshold by 10, capped at 100, e.g. 75% against a minimum
				// of 70 drops one and the next needs 80.
				state.minimum+=10;
				if (state.minimum>100) state.minimum=100;
			}
		}
	}

	public void updateLine() {
		MaInImage i=(MaInImage) specialElements.get("_line");
		if (i!=null) {
			// The bar is full at originalMinimum percent of the line, not at the whole line. E.g.
			// 70% of 200 gives 140, so 70 bricks draw it 400 wide.
			int forMinimum=(int)(state.originalMinimum*state.lineFull/100.0f);
			float lc=state.lineCurrent;
			if (lc>forMinimum) lc=forMinimum;
			
			i.setWidth( 800.0f*(lc/forMinimum));
			i.region.setRegionWidth((int)( i.value*(lc/forMinimum)));
		}
		
	}

	public void removeBrick(BBrick brick, boolean fullremove)
	{
		// A counter of -10000 marks a brick as already removed, so repeat hits and chain reactions
		// do nothing.
		if (brick.counter!=-10000) {
			if (brick.type==-16&&fullremove==false) {
				
				// A strategy of -1 means this brick has already turned into a normal brick once.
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
				
				// The converted brick now has to be broken as well, so the line target grows by
				// one.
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
				
				// Marked before the neighbour loop, so a neighbouring explosive cannot set this
				// brick off again.
				brick.counter=-10000;
				for (int i=0;i<bricks.size;i++) {
					BBrick b=bricks.get(i);
					// Bricks within 100 break, but another explosive only goes off within 60.
					// Types -18 and -100 and unbreakable bricks are spared.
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
					
					// Types -108 and -109 add nothing to the line, and -101 and -110 count double.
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
		// Out-of-range neighbours give null, which shakeWall ignores at the ends of a wall row.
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
					
					// Neighbours one step away get half the strength and two steps away a quarter.
					// Passing a null name stops the spread after one level.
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
		// Reuses one builder instead of allocating, so sBuilder must be created before this is
		// called.
		sBuilder.delete(0, sBuilder.length());
		sBuilder.append(name);
		sBuilder.append(value);
	}
	
	public boolean isBall(BBData d) 	{ return d!=null&&d.type==5;}
	public boolean isPaddle(BBData d) 	{ return d!=null&&d.type==10;}
	/**
	 * Ghost types span 20 to 80, and the weak ones are the 40 to 80 part of that range.
	 */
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
		
		// A level that has started finishing is not saved; the save reopens on the level list
		// instead.
		if (round.equals("game")&&state.startedFinishing<0) {
			state.save(p);
			p.putInteger("bricksSize", bricks.size);
			int j=0;
			for (int i=0;i<bricks.size;i++) {
				if (bricks.get(i).body!=null) {
					// Two act(1000) passes push pending actions to their end, so each brick is
					// saved in its settled state rather than mid-animation.
					bricks.get(i).act(1000);
					bricks.get(i).act(1000);
					
					// These four types get their body reactivated before saving.
					if (bricks.get(i).type==-152||bricks.get(i).type==-151||bricks.get(i).type==-153||bricks.get(i).type==-156) bricks.get(i).body.setActive(true);

					// Only bricks that still have a body are written, numbered densely as b0, b1
					// and so on, while bricksSize counts every brick.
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
		
		// A missing time defaults to 90000 seconds ago, which is past the 86400-second window, so
		// a save without a timestamp is never restored.
		if (p.getLong("time",Mel.getUnixtime()-90000L)>=Mel.getUnixtime()-24*60*60)	// z ostatniej doby
		{
			playMusic();
			
			round=p.getString("round",round);
			
			state.galaxy=p.getInteger("galaxy",state.galaxy);
			state.mode=p.getInteger("mode",0);
			
			// The flag is set and flushed before restoring and cleared after, so if restoring
			// crashes, the next launch skips it instead of crashing again.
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
						// Entries whose x and y are both zero are skipped. This covers the slots
						// between the saved count and bricksSize, and also a brick saved at
						// exactly (0,0).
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
					
					// The state is loaded again after the bricks are added, so these saved values
					// are the ones left after drawLevel, clearLevel and addBrick have run.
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
			
			// Entries keyed by a brick are dropped before it is deleted.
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
			// Adds only the difference between the expected and the drawn cracks, so repeat calls
			// do not stack overlays.
			for (int i=0;i<cracks-brick.cracks;i++) addCracks(brick);
		}
	}
	
}
