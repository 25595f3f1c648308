package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.libese.Logg;

public class StoneGame  extends Msi {

	public static SimpleStats stats;

	public StoneState cstate;
	protected StoneMap map;
	public StoneController stonecontroller;

	public Stone[] ghosts;
	public long[] ghostHitFrames;
	public Group grBlinks; 

	int wasButterfly;
	
	public void freeItem(Stone stone) {
		
		StoneItemType item  = stone.item;
		
		// an empty stone may release the item lying on the board below it
		if((item==null || item==StoneItemType.None ) && stone.blocker==StoneItemType.None ){
			// The back item is taken only if the cell's back is None, or if there is no back and
			// an item is stored there. The item is then cleared from the map so it is released
			// only once.
			if( cstate.insideGrid(stone.posx, stone.posy) &&
			((map.backs[stone.posx][stone.posy]!=null && map.backs[stone.posx][stone.posy]==StoneItemType.None ) ||
			 (map.backs[stone.posx][stone.posy]==null && map.backitems[stone.posx][stone.posy]!=null && map.backitems[stone.posx][stone.posy]!=StoneItemType.None) 
		)){
			item  = map.backitems[stone.posx][stone.posy];
			map.backitems[stone.posx][stone.posy] = StoneItemType.None;
			if(cstate.gridbacks[stone.posx][stone.posy]!=null)
				cstate.gridbacks[stone.posx][stone.posy].hide();
			}
		}
		
		if(item==null || item==StoneItemType.None)
			return;
		
		// Hornets and ghosts return before the shared delay, stats and cleanup, because their
		// movers move or clear the item themselves.
		if(item == StoneItemType.Hornet){
			moveHornet( stone);
			return;
		}
		
		if(item.isGhost()  ){
			ghostHit( stone);
			return;
		}
		
		// ---  ELEMENT LOGIC  ---
		if(item.isButterfly()) {
			// Butterfly1 to Butterfly9 map to levels 1 to 9. Any other butterfly value records 0.
			stonecontroller.delay +=60;
			int raiselevel = 0;
			switch(item){
				case Butterfly1:raiselevel = 1;break;
				case Butterfly2:raiselevel = 2;break;
				case Butterfly3:raiselevel = 3;break;
				case Butterfly4:raiselevel = 4; break;
				case Butterfly5:raiselevel = 5; break;
				case Butterfly6:raiselevel = 6; break;
				case Butterfly7:raiselevel = 7;break;
				case Butterfly8:raiselevel = 8; break;
				case Butterfly9:raiselevel = 9; break;
			}
			wasButterfly = raiselevel;
		}
		else if(item == StoneItemType.Sun) {
			// Sun lowers and Drop raises the water line. fireExtinguish acts only on rows below
			// it.
			cstate.waterlevel--;
			fireExtinguish();
		}
		else if(item == StoneItemType.Drop) {
			cstate.waterlevel++;
			fireExtinguish();
		}  else 
		if(item == StoneItemType.Brush) {
			// the brush has no effect on the board here
		}  else 
		if(item == StoneItemType.NormalStone) {
			
			// The chest's content takes this cell, and its position is copied so it knows where it
			// now stands.
			map.map[stone.posx][stone.posy] = stone.insidechest;
			stone.insidechest.posx = stone.posx;
			stone.insidechest.posy = stone.posy;
			
			drawStoneImages( map.map[stone.posx][stone.posy], false, StoneAnimation.PopUp, 0 );
			
			// Autoremovable content with no blocker is removed at once. Otherwise its lives are
			// reset from its type and blocker.
			if(map.map[stone.posx][stone.posy].type.isAutoremovable() && stone.insidechest.blocker==StoneItemType.None){
				stonecontroller.removeStone(map.map[stone.posx][stone.posy],stonecontroller.delay+5);
				stonecontroller.delay+=15;
			}else{
				map.map[stone.posx][stone.posy].lives = map.map[stone.posx][stone.posy].type.getLives( map.map[stone.posx][stone.posy].blocker );
				map.map[stone.posx][stone.posy].lastHit = frame;
			}
		}
		stonecontroller.delay+=5;
		// -----------------------
		
		// ---  GOAL & STATS for collecting items
		if(item==StoneItemType.Ring && cstate.goal==StoneGoal.Rings)
			cstate.goaltotal++;
		
		if(item==StoneItemType.Ring)
			stats.intInc(item.toString(), 1);
		else if(item==StoneItemType.BombSmall)
			stats.intInc("BombExploded", 1);
		else if(item==StoneItemType.Bomb){
			// A large bomb counts 3, both in its own stat and in BombExploded.
			stats.intInc(item.toString(), 3);
			stats.intInc("BombExploded", 3);
		}
		
		// ---  VISUAL LOGIC  ---
		MaImage e = createItemImage(poolOfImages.obtain(), item, stone);
		// The image stays hidden until ExtremePop shows it, so it does not appear at the stone
		// before the pop.
		e.hide();
		MaAnims.ExtremePop.once( e, 0 );
		animateNewItem(e,stonecontroller.delay+10,item,stone);

		// ---  CLEAN  ---
		stone.item = StoneItemType.None;	
		countKeys();
	}
	
	public Stone getRandomForHornet(Stone s) {
		Array<Stone> targets = new Array<Stone>();
		for(int i=0; i<StoneState.maxmapx;i++)
			for(int j=0; j<StoneState.maxmapy;j++){
				// Only the 3×3 neighbourhood of s is considered. The whole map is scanned but
				// other cells are skipped.
				if(i-s.posx>1 || i-s.posx<-1 || j-s.posy>1 || j-s.posy<-1)continue;
				Logg.list(i-s.posx,j-s.posy);
				Stone stone = cstate.getFromMap(i, j);
				if(stone==null)
					continue;
				if(s!=stone && stone.stone != null && stone.type.isFlower() && stone.stone != null && stone.item == StoneItemType.None)
					targets.add(stone);
			}
		Stone stone = null;
		if(targets.size>0){
			// A random pick among the neighbours. The result is null when there are none.
			targets.shuffle();
			stone  = targets.get(0);
		}
		return stone;
	}

	public void moveGhost(Stone stone) {
		moveGhost(stone,false);
	}

	public Stone ghostGetStoneTarget(Stone stone,boolean secondTry) {
		StoneTarget maptarget = getTargetForGhost(stone);
		Stone target = null;
		if(maptarget!=null)
			target = cstate.getFromMapFull(maptarget.posx, maptarget.posy);
		// A null target also comes back when the chosen position holds no stone. The retry is
		// limited to one, so a second null is final.
		if(target == null){
			// all targets of this color used up: release them and try once more
			int color = stone.item.getGhostColor();
			for(StoneTarget t : cstate.targets)
				if(t.color==color)
					t.used = false;

			if(secondTry)
				target = null;
			else
				target = ghostGetStoneTarget(stone,true);
		}
		return target;
	}

	public void moveGhost(Stone stone,boolean secondTry) {
		
		if(stone.stone == null)
			Logg.list("STONE WAS NULL - what to do?", stone.stone == null, stone.lives);
		
		if(!stone.item.isGhost())
			Logg.list("NOT GHOST WTF");

		Stone target = ghostGetStoneTarget(stone,false);

		if(target==null){
			Logg.list("no targets for color",stone.item,stone.item.getGhostColor());
			for(StoneTarget t : cstate.targets)
				if(t.color==stone.item.getGhostColor())
					Logg.list("target",t.used);
		}
		if(target!=null){
			if(!target.item.isGhost() && target.type!=StoneType.Removed){
				target.olditem = target.item;
				target.item = stone.item;
				target.subitem = stone.subitem;
				target.itemimage = stone.itemimage;
				stone.item = StoneItemType.None;
				stone.subitem = StoneItemType.None;
				stone.itemimage = null;
				int itemlives = stone.itemlives;
				stone.itemlives = 0;
				target.itemlives = itemlives;
				// This overrides the None set above: the source cell gets back the item it held
				// before the ghost came. The target keeps its own previous item in olditem.
				stone.item = stone.olditem;
				ghosts[target.item.getGhostColor()] = target;
				Logg.list("moved",target.item.getGhostColor());
				removeUberBlocker( target );
				if(target.itemimage != null){
					target.itemimage.clearActions();
					target.itemimage.finishActions();

					Vector2 helper = poolOfVectors.obtain(); 
					helper.x = Stone.getStoneX(target.posx);
					helper.y = Stone.getStoneY(target.posy);
					// Travel time is the distance divided by 14, capped at 20. For example, 140 px
					// gives 10 and 420 px gives 20.
					int delay = (int) target.itemimage.dst(helper )/14;

					if(delay>20)
						delay=20;


					target.itemimage.addDelayed(stonecontroller.delay,
							Actions.alpha(1f,5f),
							Actions.moveTo(Stone.getStoneX(target.posx),Stone.getStoneY(target.posy),delay)
					);
				
					// The image is reparented so it draws in the same group as the target's stone.
					if(target.stone!=null && target.stone.getParent()!=null){
						target.itemimage.remove();
						target.stone.getParent().addActor( target.itemimage );
					}

					stonecontroller.delay+=5;
				}
				play(StoneSound.MoveGhost,stonecontroller.delay);
				animateMovingGhost(target.itemimage);
				stonecontroller.delay += 14;

			}else{
				// The retry draws a fresh target, because the rejected one stays marked used.
				if(!secondTry)
					moveGhost(stone,true);
			}
		}
	}

	private void animateMovingGhost(Animage itemimage) {
		if(itemimage==null)
			return;
		// This is null-tolerant. "flyawake" plays once at a third of the delay, then "fly" loops
		// from delay+60.
		itemimage.addDelayed( stonecontroller.delay/3, MaActions.swapAnimation("flyawake", false));
		itemimage.addDelayed( stonecontroller.delay+60, MaActions.swapAnimation("fly", true));		
	}

	private void removeUberBlocker(Stone p) {
		// Only chains are removed. Resetting the uberblocker to None makes repeat calls do
		// nothing.
		if(p.uberblocker==StoneItemType.Chains){
			p.uberblocker=StoneItemType.None;
			// The chain image scales and fades over 20 frames, then is pooled and removed 600
			// frames later.
			p.below.addAction(Actions.sequence(
					Actions.delay(stonecontroller.delay+10+600),
					MaActions.returnToPool(poolOfImages,p.below),
					Actions.removeActor()
			));
			p.below.addSequence(
					Actions.delay(stonecontroller.delay),
					Actions.scaleTo(2,2,20)
			);
			p.below.addSequence(
					Actions.delay(stonecontroller.delay),
					Actions.alpha(0,20)
			);
			p.below = null;

			play(StoneSound.Chains,stonecontroller.delay);

		}
	}
	
	public void ghostHit(Stone stone) {
		// Ghosts react only when the stone's lives are exactly 0.
		if(stone.lives<0 ||  stone.lives>0)
			return;

		Logg.list("ghit",stone.item.getGhostColor(),ghostHitFrames[stone.item.getGhostColor()],"=",frame);
		
		// a ghost loses at most one life per frame
		if(ghostHitFrames[stone.item.getGhostColor()]!=frame) {
			// The image switches to the animation for the remaining count, e.g. 3 lives gives
			// "fly2". itemlives can still drop to -1.
			if(stone.itemlives>0)
				stone.itemimage.animated.pushAnimation("fly"+(stone.itemlives-1), false,true);
			stone.itemlives--;
			play(StoneSound.GhostDiminish,stonecontroller.delay-10);

			if(cstate.ghostsStep==2)
				animateReducingGhost(stone,stonecontroller.delay-10);

		}
		ghostHitFrames[stone.item.getGhostColor()] = frame;
		
		// With ghostsStep above 0, a ghost survives while itemlives is 0 or more, so it takes
		// itemlives+1 hits before moving or vanishing. With step 0 it reacts to every hit.
		if(cstate.ghostsStep>0) {
			if(stone.itemlives>=0)
				return;
		}

		StoneTarget maptarget = getTargetForGhost(stone);
		Stone target = null;
		if(maptarget!=null)
			target = cstate.getFromMapFull(maptarget.posx, maptarget.posy);
		// The ghost only moves on to its next target when ghostsStep is 0, or when the goal is
		// Ghosts at step 1. Step 2 always removes it.
		if(cstate.goal != StoneGoal.Ghosts && cstate.ghostsStep>0)
			target = null;
		
		if(cstate.ghostsStep==2)
			target = null;
		
		if(target==null){
			
			if(cstate.goal != StoneGoal.Ghosts && cstate.ghostsStep>0){
				if(stone.itemimage != null){
					
					stone.itemimage.animated.animScale*=1.5f;
					stone.itemimage.addSequence(
							Actions.delay(stonecontroller.delay),
							Actions.alpha(1f,5f),
							MaActions.addToGroup(groups.get(0)),
							Actions.scaleTo(2f,2f,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()+10,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.scaleTo(1.5f,1.5f,5f));
				}
				
				MaAnims.FadeOut.once(stone.itemimage,stonecontroller.delay+60);

				animateMovingGhost(stone.itemimage);

				play(StoneSound.MoveGhost,stonecontroller.delay);
				play(StoneSound.MoveGhost,stonecontroller.delay+12);
				
				stonecontroller.delay += 24;
				
				stone.itemimage = null;
				ghosts[stone.item.getGhostColor()] = null;
				Logg.list("GHOST REMOVED");
				// change real item with ghost for blocker removal
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				freeItem( stone );
				
				stone.item = stone.olditem;
				freeItem( stone);
				stone.olditem = StoneItemType.None;
				
				removeUberBlocker( stone );
			}else{
			
				// When the goal is not Ghosts, the ghost flies to an offset from its own image
				// instead of the goal image.
				MaImage goal = specialImage("_goalimage");
				if(cstate.goal != StoneGoal.Ghosts )
					goal = stone.itemimage;
				
				if(stone.itemimage != null){
					
					stone.itemimage.animated.animScale*=1.5f;
					stone.itemimage.addSequence(
							Actions.delay(stonecontroller.delay),
							Actions.alpha(1f,5f),
							MaActions.addToGroup(groups.get(0)),
							Actions.scaleTo(2f,2f,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()+10,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.scaleTo(1.5f,1.5f,5f),
							Actions.moveTo(goal.getX()+goal.getWidth()*0.12f,goal.getY()+ goal.getHeight()*0.05f,30f));
				}
				
				MaAnims.FadeOut.once(stone.itemimage,stonecontroller.delay+80);

				animateMovingGhost(stone.itemimage);

				play(StoneSound.MoveGhost,stonecontroller.delay);
				play(StoneSound.MoveGhost,stonecontroller.delay+12);
				
				stonecontroller.delay += 24;
				
				stone.itemimage = null;
				// change real item with ghost for blocker removal
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				freeItem( stone );
				
				stone.item = stone.olditem;
				freeItem( stone);
				stone.item = StoneItemType.None;
				
				removeUberBlocker( stone );
			}
			removedGhost(stone.item);

		}else{
			
			// The hit frame was already recorded above, so this repeat call takes no further life.
			// It only draws the next unused target, and once all are used it ends in the removal
			// branch.
			if(target.item.isGhost() || target.type == StoneType.Removed){
				ghostHit(stone);
				return;
			}
			
			target.olditem = target.item;
			target.item = stone.item;
			target.subitem = stone.subitem;
			target.itemimage = stone.itemimage;
			stone.item = StoneItemType.None;
			stone.subitem = StoneItemType.None;
			stone.itemimage = null;

			stone.item = stone.olditem;
			stone.olditem = StoneItemType.None;
			
			freeItem(stone);
			stone.item = StoneItemType.None;

			int itemlives = stone.itemlives;
			stone.itemlives = 0;
			target.itemlives = itemlives;

			if(target.itemimage!=null){
				target.itemimage.clearActions();
				target.itemimage.finishActions();

				Vector2 helper = poolOfVectors.obtain(); 
				helper.x = Stone.getStoneX(target.posx);
				helper.y = Stone.getStoneY(target.posy);
				// Unlike moveGhost, this travel time has no cap, and the whole of it is added to
				// the shared delay below.
				int delay = (int) target.itemimage.dst(helper )/14;

				target.itemimage.addDelayed(stonecontroller.delay,
						Actions.alpha(1f,5f),
						Actions.moveTo(Stone.getStoneX(target.posx),Stone.getStoneY(target.posy),delay)
				);

				if(target.stone!=null && target.stone.getParent()!=null){
					target.itemimage.remove();
					target.stone.getParent().addActor( target.itemimage );
				}

				stonecontroller.delay+=delay;
			}

			play(StoneSound.MoveGhost,stonecontroller.delay);
			animateMovingGhost(target.itemimage);
			stonecontroller.delay += 14;
			
			removeUberBlocker( target );
		}		
	}

	private StoneTarget getTargetForGhost(Stone stone) {
		StoneTarget select = null;
		int color = stone.item.getGhostColor();
		int nr = 1600;
		for(StoneTarget t : cstate.targets)
			if(t.color==color && t.used==false && t.nr<nr){
				nr = t.nr;
				select = t;
			}
		if(select!=null)
			select.used=true;
		return select;
	}
	
	
	public void moveHornet(Stone stone) {
		Logg.list("stone.lives", stone.lives);
		// Hornets move only when the stone's lives are exactly 0.
		if(stone.lives<0 || stone.lives>0)
			return;
		Stone target = getRandomForHornet(stone);
		
		if(target == null){
			MaImage goal = specialImage("_goalimage");
			
			if(stone.itemimage != null){
				
				stone.itemimage.animated.animScale*=1.5f;
				
				stone.itemimage.addSequence(
						Actions.delay(stonecontroller.delay),
						MaActions.addToGroup(groups.get(0)),
						Actions.scaleTo(2f,2f,10f),
						Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
						Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()-10,10f),
						Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()+10,10f),
						Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
						Actions.scaleTo(1.5f,1.5f,5f),
						Actions.moveTo(goal.getX()+goal.getWidth()*0.12f,goal.getY()+ goal.getHeight()*0.05f,30f));
						
			}

				
			MaAnims.FadeOut.once(stone.itemimage,stonecontroller.delay+80);
				
			play(StoneSound.MoveHornet,stonecontroller.delay);
			play(StoneSound.MoveHornet,stonecontroller.delay+12);


			stonecontroller.delay += 24;
			
			stone.itemimage = null;
			stone.item = StoneItemType.None;
			
			removedBee(StoneType.Bee);
			
		}else{
			target.item = stone.item;
			target.itemimage = stone.itemimage;
			stone.item = StoneItemType.None;
			stone.itemimage = null;
			
			if(target.itemimage != null ){
				target.itemimage.clearActions();
				target.itemimage.finishActions();
				target.itemimage.addDelayed(stonecontroller.delay, 
						Actions.alpha(1f,5f),
						Actions.moveTo(Stone.getStoneX(target.posx),Stone.getStoneY(target.posy),14f));
				
				target.itemimage.remove();
				// target.stone is non-null here, because getRandomForHornet only returns stones
				// that have one.
				target.stone.getParent().addActor( target.itemimage );			
			}
			play(StoneSound.MoveHornet,stonecontroller.delay);
			stonecontroller.delay += 14;
			
		}		
	}

	public MaImage createItemImage(MaImage image, StoneItemType item, Stone stone) {
		String name = "item"+item.name();
		
		// A chest shows the image of the stone inside it.
		if(item==StoneItemType.NormalStone)
			name = stone.insidechest.type.getImageRegion();
		
		MaImage e = addElement(grBlinks, image,name,stone.getX(),stone.getY(),false);
		
		e.setRotation(0);
		e.setWidth(StoneSetup.stoneWidth);
		e.setHeight(StoneSetup.stoneHeight);
		// The origin is centred so scale animations grow around the middle.
		e.setOriginCenter();
		
		return e;
	}
	
	public MaImage createStoneImage(MaImage image, StoneType item, Stone stone,float x,float y) {
		String name = "gem"+item.name();
		
		
		MaImage e = addElement(grBlinks, image,name,x,y,false);
		e.setRotation(0);
		e.setWidth(StoneSetup.stoneWidth);
		e.setHeight(StoneSetup.stoneHeight);
		e.setOriginCenter();
		
		return e;
	}

	private void fireExtinguish() {
		for(int x=0;x<StoneState.maxmapx;x++)
			for(int y=0;y<cstate.waterlevel;y++){
				Stone stone = cstate.getFromMapFull(x, y);
				if(stone.blocker!=null && stone.blocker.isFire() && stone.uberblocker== StoneItemType.None) {
					// Positive lives are forced to 0 so the blocker can be removed. Negative
					// values are left as they are.
					if(stone.lives>0)
						stone.lives=0;
					stonecontroller.removeBlocker(stone, (stonecontroller.delay+60),true,false);
				}
			}
	}

	public void removedSand(int x, int  y) {
		stats.intInc("Sand", 1);
		if(cstate.goal==StoneGoal.Sand)
			cstate.goaltotal++;
	}

}
