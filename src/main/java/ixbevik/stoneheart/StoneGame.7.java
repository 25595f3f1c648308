package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiHorizontalOptions;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class StoneGame extends Msi {
	
	public static SimpleStats stats;
	public StoneState cstate;
	
	public MaLevelMap2 levelmap;
	
	
	public MsiHorizontalOptions options;
	
	boolean selectorreset;
	MaImage selector;
	Vector2 selectorTarget;
	
	public void updateSelector() {
		if ( controller!=null && controller.selected!=null ) {
			// A selection that is hidden, untouchable or fully transparent cannot be clicked, so
			// the closest actor is chosen instead (direction 0,0).
			if ( !controller.selected.isVisible() || !controller.selected.isTouchable() || controller.selected.getColor().a==0  ) {
				controller.selectClosest2(frame,0,0);
			}
			
			// A reset reattaches the selector and recomputes its target. Otherwise it only eases
			// toward the target already stored.
			if (selectorreset) {
				selector.clearActions();
				selector.getColor().a = 1;
				selector.setScale(1);
				selector.setVisible(true);
				selector.setRotation(90);
				
				selector.remove();
				// In a level with the options hidden and the grid passing touches to its children,
				// the selector lives in the first group, which also becomes the group navigated by
				// the controller. Elsewhere it joins the selected actor's parent, or the stage if
				// there is none.
				if ( round.startsWith("level") && state.status==MsiStatus.InGame && !options.visible() && grGrid.getTouchable() == Touchable.childrenOnly) {
					Logg.list("INGAME");
					groups.get(0).addActor(selector);
					controller.selectingGroup = groups.get(0);
				} else {
					if ( controller.selected.getParent()!=null) {
						controller.selected.getParent().addActor(selector);
					} else {
						stage.addActor(selector);	
					}
				}
				if ( selector.region == null ) { 
					selector.region = getRegion("touch");
				}
				// The target puts the selector 0.09 of its width right of the selected center and
				// its top 0.2 of its height below that center. For a 100-wide selector over center
				// x 500: 500 + 9 - 50 = 459.
				selectorTarget.x = ((MaImage)controller.selected).getCenterX() + selector.getWidth()*0.09f - selector.getWidth()/2;
				selectorTarget.y = ((MaImage)controller.selected).getCenterY() - selector.getHeight()*0.7f - selector.getHeight()/2;
				
				if ( levelmap!=null && levelmap.group!=null ) {
					levelmap.moveMapToCenter(selector);
				}
				
			
				selectorreset = false;
			} else {
				// Each call halves the remaining distance. A gap of 100 becomes 50, then 25, so
				// the target is approached but never exactly reached.
				selector.setX( (selector.getX()+selectorTarget.x)/2);
				selector.setY( (selector.getY()+selectorTarget.y)/2);
				// The selector's y never goes below 0, even when the target does.
				if ( selector.getY()<0 ) selector.setY(0);
				
				if ( levelmap!=null && levelmap.group!=null ) {
					levelmap.moveMapToCenter(selector);
				}
			}
		}
	}

protected MaController controller;

public StoneController stonecontroller;
protected StoneMap map;
public Group grGrid;

	@Override
	public boolean isScrollable() {
		return false;
	}

	@Override
	public void touch() {
		 Actor interfaceact = interfaceTouched();
		 // Map location
		 if ( interfaceact==null ) {
			// Skipped while isScrollable returns false, as it does in this class.
			if ( isScrollable() ) {
				if (touch.y<100) {
					levelmap.touchMap(touch, this, (levelmap.min.x-levelmap.max.x)/650f);	
				}	else levelmap.touchMap(touch, this, 0); 
			}
		 }		
		 
		 stonecontroller.touch();
		 if ( controller!=null ) {
			controller.setRepeat(30, 8);
			if ( levelmap!=null && levelmap.group!=null ) {
				// Set before fullupdate so the controller sees the map group as the current
				// interface group.
				this.curIntGroup = levelmap.group;
			} 
			controller.fullupdate(this);
			// This else-if chain acts on at most one input per call. The order of priority is
			// Left, Right, Up, Down, then A.
			if ( controller.getButtonWithRepeat(MaControllerKey.Left)==1 || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1LR) || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadLR) ) {
				controller.selectClosest2(frame,-1,0);
			} else
			if ( controller.getButtonWithRepeat(MaControllerKey.Right)==1 || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1LR) || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadLR) ) {
				controller.selectClosest2(frame,1,0);
			} else
			if ( controller.getButtonWithRepeat(MaControllerKey.Up)==1 || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1UD) || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadUD) ) {
				controller.selectClosest2(frame,0,1);
			} else
			if ( controller.getButtonWithRepeat(MaControllerKey.Down)==1 || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1UD) || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadUD) ) {
				controller.selectClosest2(frame,0,-1);
			} else
			if ( controller.getButton(MaControllerKey.A)==1 ) {
				if ( controller.selected!=null ) {
					if ( controller.selected.isVisible() && controller.selected.isTouchable() && controller.selected.getColor().a!=0 ) {
						((MaInImage)controller.selected).selected = true;
						controller.clickSelected2(frame);
					} else {
						updateSelector(); // Only when selected is unvisible
						controller.clickSelected2(frame);
					}
				} else {
					Logg.list("NULLselected");
				}
			}
		 }
		 
	}

	public void stoneApplyType(Stone stone, int delay) {
		stoneApplyType(stone, delay, false);
	}
	
	// Ends repeated actions nested in a sequence
	public void findSubRepeatedAction(Action starter) {
		// Only one level is searched. A repeat inside a nested sequence keeps running.
		if ( starter instanceof SequenceAction ) {
			SequenceAction sa = (SequenceAction)starter;
			for ( Action subaction : sa.getActions() ) {
				if ( subaction instanceof RepeatAction ) {
					RepeatAction ra = (RepeatAction) subaction;
					// Setting the count to 0 before finishing stops the repeat from starting
					// another loop.
					ra.setCount(0);
					ra.finish();
				}
			}
		}
	}

	public void stoneApplyType(Stone stone, int delay, boolean force) {
		if ( stone!=null ) {
			// With darkblue or darkpink active, Violet and Pink stones are remapped before
			// anything is drawn.
			if ( stone.type==StoneType.Violet ) {
				if ( cstate.darkblue ) stone.type = StoneType.DarkBlue;
			}
			if ( stone.type==StoneType.Pink ) {
				if ( cstate.darkpink ) stone.type = StoneType.DarkPink;
			}

				// A stone without an image gets a random color, replacing its type, and is drawn
				// fresh.
				if ( stone.stone==null ) {
					stone.type = StoneType.getRandomColor(cstate);
					drawStoneImages(stone, false, StoneAnimation.PopUp, delay);
					Logg.list("stone.stone=null",stone.type);
				} else {
					// Fire cannot sit on a non-flamable, non-chest type. A gem above a stone that
					// cannot burn under a gem has the same effect. In both cases the blocker is
					// reset to Fire1 with 0 lives and removed.
					if ( stone.blocker.isFire() && !stone.type.isFlamable() && !stone.type.isChest() ) {
							stone.blocker = StoneItemType.Fire1;
							stone.lives = 0;

							stonecontroller.removeBlocker(stone, delay, false, true);
					} else
					if ( cstate.map.aboves[stone.posx][stone.posy] != null && cstate.map.aboves[stone.posx][stone.posy].isGem() && !stone.type.isFlamableUnderGem() ) {
						stone.blocker = StoneItemType.Fire1;
						stone.lives = 0;
						stonecontroller.removeBlocker(stone, delay, false, true);
					}
					// Looping actions on the old image are ended so they do not keep animating the
					// new type.
					for ( Action act : stone.stone.getActions() ) {
						if ( act instanceof RepeatAction ) {
							RepeatAction ra = (RepeatAction) act;
							ra.setCount(0);
							ra.finish();
						} else {
							findSubRepeatedAction(act);
						}
					}
					// Remove blocker
					if ( !stone.type.isStone() && stone.blocker==StoneItemType.Stone ) {
						stone.blocker = StoneItemType.None;
					}
					if ( !stone.type.isCrystalGrey() && stone.blocker==StoneItemType.Grey ) {
						stone.blocker = StoneItemType.None;
					}
					stone.stone.setRotation(0);
					// Image, shadow and mask swap their regions after the same delay, so all three
					// change together.
					stone.stone.addAction(Actions.sequence(
							Actions.delay(delay),
							MaActions.swapRegion(getRegion(stone.type.getImageRegion())) 
					));
					
					stone.shadow.addAction(Actions.sequence(
						Actions.delay(delay),
						MaActions.swapRegion(getRegion(stone.type.getShadowRegion())) 
					));
					// The mask flash starts 10 before the swap, rising over 5 and fading over 5,
					// so the swap lands at the end. With delay 25 it starts at 15, peaks at 20 and
					// swaps at 25. The guard keeps delay-10 from going negative.
					if ( force && delay>=10) {
						stone.mask.addAction(Actions.sequence(
							Actions.delay(delay-10),
							Actions.alpha(1.0f, 5),
							Actions.alpha(0.0f, 5),
							MaActions.swapRegion(getRegion(stone.type.getMaskRegion()))
						));
					} else {
						stone.mask.addAction(Actions.sequence(
							Actions.delay(delay),
							MaActions.swapRegion(getRegion(stone.type.getMaskRegion())) 
						));
					}
					StoneAnimation.PopUp.animate(stone, delay);					

				}
				
		}
	}

	public void checkRemovedSpecial(Stone starter) {
		if ( starter.type.isFlower() ) {
			removedFlower(starter.type);
		} else
		if ( starter.type.isCoin() ) {
			removedCoin(starter.type);
		}	
		
	}
	public void removedCoin(StoneType type) {
		int value=0;
		// Unlisted coin types add 0 but still save and play the sound.
		if ( type==StoneType.Coin ) {
			value = 1;
		} else if ( type==StoneType.Coin2 ) {
			value = 2;
		}	else if ( type==StoneType.Coin3 ) {
			value = 3;
		}	else if ( type==StoneType.Coin4 ) {
			value = 4;
		}	else if ( type==StoneType.Coin5 ) {
			value = 5;
		}	else if ( type==StoneType.Coin10 ) {
			value = 10;
		}	else if ( type==StoneType.Coin20 ) {
			value = 20;
		}
		// A coin goal counts coin value, not coin count.
		if ( cstate.goal==StoneGoal.Coins ) cstate.goaltotal+= value;
		
		cstate.coins += value;
		cstate.savePersistent(this);
		play(StoneSound.CollectCoin, stonecontroller.delay);
	}
	
	public void stoneHorizontalled(Stone starter, int delay) {
		starter.isSpent = true;
		checkRemovedSpecial(starter);
		starter.changeToHorizontal();
		stoneApplyType(starter, delay);
	}
	public void stoneRuned(Stone starter, int delay) {
		starter.isSpent = true;
		checkRemovedSpecial(starter);
		starter.changeToRune();
		stoneApplyType(starter, delay);
	}
	
	public void stonePinated(Stone starter, int delay) {
		stats.intInc("CreatePinata", 1);
		checkRemovedSpecial(starter);
		starter.changeToPinata();
		stoneApplyType(starter, delay);
	}
	
	public void stoneSuperPinated(Stone starter, int delay) {
		stats.intInc("CreateSuperPinata", 1);
		checkRemovedSpecial(starter);
		starter.changeToSuperPinata();
		stoneApplyType(starter, delay);
	}
	
	public void stoneVerticalled(Stone starter, int delay) {
		starter.isSpent = true;
		checkRemovedSpecial(starter);
		starter.changeToVertical();
		stoneApplyType(starter, delay);
	}	
	
	/**
	 * The score type is ignored. A count of 2 gives 300.
	 */
	public int scoreValue(StoneScoreType scoreType,int count){
        int combo = count+1;
        return 100*combo;
	}
	
	public void removedBee(StoneType type) {
		stats.intInc("Bee", 1);
		play(StoneSound.CollectBee, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Bees ) cstate.goaltotal++;
	}
	
	public void removedGhost(StoneItemType type) {
		stats.intInc("Ghost", 1);
		play(StoneSound.CollectGhost, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Ghosts ) cstate.goaltotal++;
	}

	public void removedIce(StoneType type) {
		play(StoneSound.CollectIce, stonecontroller.delay);
	}

	public void removedBall(StoneType type) {
		stats.intInc( type.toString(), 1);
		play(StoneSound.CollectBall, stonecontroller.delay);
	}
	
	public void removedAcorn(StoneType type) {
		stats.intInc(type.toString() , 1);
		if ( cstate.goal.isNut() ) cstate.goaltotal++;
	}
	
	public void removedChest(StoneType type) {
		stats.intInc("Chest", 1);
		play(StoneSound.CollectChest, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Chests ) cstate.goaltotal++;
	}
	
	public void removedFlower(StoneType type) {
		stats.intInc("Flower", 1);
		play(StoneSound.CollectFlower, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Flowers ) cstate.goaltotal++;
	}
	
	public void removedStone(StoneType type) {
		BoosterController.removedStone(this, type.color);
	}
	
	public void registerFailedMove() {
		// Moves the time forward by 10 but never past the current time.
		cstate.lastMoveTime+=10L;
		if ( cstate.lastMoveTime>Mel.getUnixtime() ) cstate.lastMoveTime = Mel.getUnixtime();
	}
	
	public void registerMove() {
		endHint();
		cstate.lastMoveTime = Mel.getUnixtime();
	}
	public void registerNoMoreMoves() {
	}
	
	public void animateNewItem(MaImage starter, int delay, StoneItemType type, Stone newstone) {
	}
	
	public void animateReduceBlocker(StoneItemType blockeritem, int lives, MaImage above, MaImage below, int delay,boolean fromKing) {
		// Blocker2 with 1 life left is handled as destroyed, like any blocker at 0 lives.
		if ( lives>0 && ( lives!=1 || blockeritem != StoneItemType.Blocker2) ) {
			if ( above!=null ) MaAnims.Pop.once(above,delay);
			if ( below!=null ) MaAnims.Pop.once(below,delay);
		} else {
			if ( above!=null ) {
				// Finish runs one step before the pop-out, so earlier animations end first. With
				// delay 0 it runs at once.
				if ( delay>0 ) MaAnims.Finish.once(above,delay-1); else MaAnims.Finish.once(above);
				MaAnims.PopOut.once(above,delay);
			}
			// Unlike above, below must not be null on this path.
			if ( delay>0 ) MaAnims.Finish.once(below,delay-1); else MaAnims.Finish.once(below);

			MaAnims.FadeOut.once( below,  delay );
		}

	}
	// Create image to visualize location of Stone
	public MaImage createGridBack(Stone star) {
		return null;
	}
	public void recreateAboveGrid2(int raiselevel) {
		for ( int x=0; x<StoneState.maxmapx;x++)
		for ( int y=0; y<StoneState.maxmapy;y++)
		if ( y<raiselevel ) {
			createGridAbove(cstate.getFromMap(x, y));
		}
	}
	public void recreateBackGrid2(int raiselevel) {
		for ( int x=0; x<StoneState.maxmapx;x++)
		for ( int y=0; y<StoneState.maxmapy;y++)
		if ( y<raiselevel ) {
			MaImage backImage = cstate.gridbacks[x][y];
			// The back image is created once and cached in gridbacks for later raises.
			if ( backImage==null ) {
				backImage = createGridBack( cstate.getFromMap(x,y) );
				cstate.gridbacks[x][y] = backImage;
			}
			if ( map.backs[x][y] != null ) {
				backImage.region = getBackRegion( map.backs[x][y] );
				backImage.finishActions();
				backImage.setHeight(StoneSetup.stoneHeight);
				backImage.setWidth(StoneSetup.stoneWidth);
				backImage.setOriginCenter();
				backImage.setX(Stone.getStoneX(x));
				backImage.setY(Stone.getStoneY(y));
				if ( y>=StoneState.maxmapy) {
					backImage.getColor().a = 0;
				} else {
					backImage.getColor().a = 0;
					MaAnims.FadeIn.once(cstate.gridbacks[x][y], stonecontroller.delay);
				}
			} else {
				// A missing back is stored as None so the region lookup always gets a value.
				map.backs[x][y] = StoneItemType.None;
				backImage.finishActions();
				backImage.region = getBackRegion( map.backs[x][y] );
			}
		}
	}
	int wasButterfly;
	public void moveMapUpwards2(int raiselevel) {
		Logg.list("moveMapMAPAMAOMPA",raiselevel);
		wasButterfly = 0;
		stonecontroller.breakAllBounds(0);
		
		// Remove stones
		play(StoneSound.Butterfly1, stonecontroller.delay);

		for ( int x=0; x<StoneState.maxmapx; x++) {
			for ( int y=0; y<StoneState.maxmapy; y++) {
				// The first pass removes the old stones. Cells with no replacement in sparemap1
				// keep their stone, which is marked protected.
				if ( y<raiselevel ) {
					Stone stone1 = cstate.getFromMap(x,y);
					// Each cell adds 1 to the delay, so removals play one after another.
					stonecontroller.delay++;
					Stone newstone = cstate.sparemap1.getFromMap(x, y);
					if ( newstone!=null && newstone.type!=StoneType.Removed ) {
						stonecontroller.removeStoneCompletely(stone1, stonecontroller.delay, true);
					} else {
						stone1.isProtected = true;
					}
				}
			}
		}
		stonecontroller.delay+=30;
		play(StoneSound.Butterfly2, stonecontroller.delay);
		// Add stones
		for ( int x=0; x<StoneState.maxmapx; x++) {
			for ( int y=0; y<StoneState.maxmapy; y++) {
				if ( y<raiselevel ) {
					Stone newstone = cstate.sparemap1.getFromMap(x, y);
					if ( newstone!=null && newstone.type!=StoneType.Removed ) {
						boolean changeImage = false;
						// The image changes only when the old cell was Empty. A new Empty stone
						// instead has its grid image removed.
						if ( cstate.map.map[x][y].type==StoneType.Empty ) {
							changeImage = true;
						}
						cstate.map.map[x][y] = newstone;
						stonecontroller.delay+=3;
						if ( newstone.type==StoneType.Empty ) {
							if ( cstate.grid[newstone.posx][newstone.posy]!=null ) cstate.grid[newstone.posx][newstone.posy].remove();
							changeImage = false;
						}
						drawStoneImages(newstone, changeImage, StoneAnimation.FadeIn, stonecontroller.delay);
					}
					// Backs, back items and aboves are copied for every raised row, whether or not
					// a stone was replaced.
					map.backs[x][y] = cstate.sparemap1.backs[x][y];
					map.backitems[x][y] = cstate.sparemap1.backitems[x][y];
					map.aboves[x][y] = cstate.sparemap1.aboves[x][y];
				}
			}
		}
		
		// Blocker data is set before the grids are rebuilt from the updated map.
		setBlockerData();
		recreateBackGrid2(raiselevel);
		recreateAboveGrid2(raiselevel);

		play(StoneSound.Butterfly3, stonecontroller.delay);
		stonecontroller.delay+=30;
		
 		// The second spare map moves up to serve as the source for the next raise.
 		cstate.sparemap1 = cstate.sparemap2;
		drawMapBorders();
	}

	public void increaseColors(MaImage starter, int delay) {
		// Nothing happens when colors is 0 or less.
		if ( cstate.colors>0 ) {
			cstate.colors++;
			for ( int x=0; x<StoneState.maxmapx; x++) {
				for ( int y=0; y<StoneState.maxmapy; y++) {
					int rand = Mel.rand(0,cstate.colors);
					if ( rand==0 ) {
						Stone target = cstate.getFromMap(x, y);
						StoneType oldtype = target.type;
						if ( cstate.darkblue ) {
							// With a dark variant active the newest normal color is at colors-2,
							// otherwise at colors-1.
							stonecontroller.applyColor(StoneType.getNormal(cstate.colors-2), target, stonecontroller.delay, true);
						} else 
						if ( cstate.darkpink ) {
							stonecontroller.applyColor(StoneType.getNormal(cstate.colors-2), target, stonecontroller.delay, true);								
						} else {
							stonecontroller.applyColor(StoneType.getNormal(cstate.colors-1), target, stonecontroller.delay, true);
						}
						// The delay grows only for cells whose type actually changed.
						if ( oldtype!=target.type ) {
							stonecontroller.delay+=5;
						}
					}
				} 
			}
		}
	}

	@Override
	public void postOpenScreen(String screen) {
		super.postOpenScreen(screen);
		updateCoins();
		if ( controller!=null ) {
			controller.selectingGroup = this.curIntGroup;
		}
	}


	public void updateCoins() {
		MaText tt = specialText("_coincount");
		if ( tt!=null ) {
			tt.setText(cstate.coins + "");
		}
	}

}
