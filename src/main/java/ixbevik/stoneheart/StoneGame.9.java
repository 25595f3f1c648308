package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Mel;

public class StoneGame extends Msi {
	
	public StoneState cstate;
	long frameFixPositions;
	int moveFixPositions;
	public StoneController stonecontroller;
		
	public Stone[] ghosts;
	public Array<Stone> allthefishes;
	Array<Stone> fire1;
	Array<Stone> fire2;
	Array<Vector2> vector2helpers;
	Vector2[] portalTargets;
	int currentMove;
	

	//Fire spreads only when stonecontroller.fireNotHit is set; otherwise the flag is just set.
	//Fire should move only if there was no move 
	public void fireSpread() {
	
		
		
		if(!stonecontroller.fireNotHit) {
			stonecontroller.fireNotHit = true;
		} else {
			fire1.clear();
			fire2.clear();
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {

					Stone p = cstate.getFromMapFull(i,j);
					
					if(p.blocker!=null && p.blocker.isFire()) {
						if(p.blocker==StoneItemType.Fire1) {
							
							// A Fire1 covered by a gem is never picked to burn down, but it is
							// still added to fire2 below, so it can still spread.
							if( (cstate.map.aboves[p.posx][p.posy]==null
								|| cstate.map.aboves[p.posx][p.posy].isGem()==false)
								) {
								fire1.add(p);
							}
							// Every big fire is also a spread source, so one call can both burn a
							// Fire1 down and light a new cell.
							fire2.add(p);
							
							
						} else {
							fire2.add(p);
						}
					}
				}
			}
		
			if(fire1.size>0) {
				int ii = Mel.rand(0,fire1.size-1);
				Stone p = fire1.get(ii);
				p.lives++;
				stonecontroller.removeBlocker(p, stonecontroller.delay, true, false);
				
				MaImage im = cstate.getFireFromMap(p.posx, p.posy);
				if(im!=null) {
				im.addSequence(
					Actions.delay( stonecontroller.delay ),
					Actions.alpha(  1,  50  ),
					Actions.alpha(  0,  15  )
				);
				}
				// Pushes later animations two units back so they start after this fade.
				stonecontroller.delay += 2;
				
			}
			if(fire2.size>0) {
				// Up to ten random tries are made, each from a random fire2 source toward four
				// shuffled directions. The first cell that catches ends the loop, so at most one
				// new fire appears per call, and none if every try fails.
				for(int ik=0;ik<10;ik++) {
					int ii = Mel.rand(0,fire2.size-1);
					
					Stone p = fire2.get(ii);
					
					// The four vectors are built once and reused. They are rewritten on every try
					// because shuffle leaves them in a different order.
					if(vector2helpers.size!=4) {
						vector2helpers.clear();
						vector2helpers.add(new Vector2());
						vector2helpers.add(new Vector2());
						vector2helpers.add(new Vector2());
						vector2helpers.add(new Vector2());
					}
					// =+1 assigns +1; it is not an increment.
					vector2helpers.get(0).x=+1;
					vector2helpers.get(0).y=0;
					
					vector2helpers.get(1).x=-1;
					vector2helpers.get(1).y=0;
					
					vector2helpers.get(2).x=0;
					vector2helpers.get(2).y=+1;
					
					vector2helpers.get(3).x=0;
					vector2helpers.get(3).y=-1;
					
					vector2helpers.shuffle();
					
					if(spreadFire(p.posx+vector2helpers.get(0).x, p.posy+vector2helpers.get(0).y)) break;
					if(spreadFire(p.posx+vector2helpers.get(1).x, p.posy+vector2helpers.get(1).y)) break;
					if(spreadFire(p.posx+vector2helpers.get(2).x, p.posy+vector2helpers.get(2).y)) break;
					if(spreadFire(p.posx+vector2helpers.get(3).x, p.posy+vector2helpers.get(3).y)) break;
					
				}
			}
		
			stonecontroller.fireNotHit = true;
		}
	}
	
	public void fireSpreadOLD() {
		
		//Fire should move only if there was no move
		if(!stonecontroller.fireNotHit) {
			stonecontroller.fireNotHit = true;
		} else {
			
			
		
			fire1.clear();
			fire2.clear();
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {
					
					
					Stone p = cstate.getFromMapFull(i,j);
					
					if(p.blocker!=null && p.blocker.isFire()) {
						if(p.blocker==StoneItemType.Fire1) {
							fire1.add(p);
						} else {
							fire2.add(p);
						}
					}
				}
			}
		
			//If we have big fire, select one, remove it and increase its live for 1, so it is still alive.
			if(fire1.size>0) {
				int ii = Mel.rand(0,fire1.size-1);
				Stone p = fire1.get(ii);
				p.lives++;
				stonecontroller.removeBlocker(p, stonecontroller.delay, true, false);
				
				MaImage im = cstate.getFireFromMap(p.posx, p.posy);
				if(im!=null) {
				im.addSequence(
					Actions.delay( stonecontroller.delay ),
					Actions.alpha(  1,  50  ),
					Actions.alpha(  0,  15  )
				);
				}
				stonecontroller.delay += 2;
			} else {
				
				//If there is not bigger fire, move only one
				if(fire2.size>0) {
					for(int ik=0;ik<10;ik++) {
						int ii = Mel.rand(0,fire2.size-1);
						
						Stone p = fire2.get(ii);
						
						if(vector2helpers.size!=4) {
							vector2helpers.clear();
							vector2helpers.add(new Vector2());
							vector2helpers.add(new Vector2());
							vector2helpers.add(new Vector2());
							vector2helpers.add(new Vector2());
						}
						vector2helpers.get(0).x=+1;
						vector2helpers.get(0).y=0;
						
						vector2helpers.get(1).x=-1;
						vector2helpers.get(1).y=0;
						
						vector2helpers.get(2).x=0;
						vector2helpers.get(2).y=+1;
						
						vector2helpers.get(3).x=0;
						vector2helpers.get(3).y=-1;
						
						vector2helpers.shuffle();
						
						if(spreadFire(p.posx+vector2helpers.get(0).x, p.posy+vector2helpers.get(0).y)) break;
						if(spreadFire(p.posx+vector2helpers.get(1).x, p.posy+vector2helpers.get(1).y)) break;
						if(spreadFire(p.posx+vector2helpers.get(2).x, p.posy+vector2helpers.get(2).y)) break;
						if(spreadFire(p.posx+vector2helpers.get(3).x, p.posy+vector2helpers.get(3).y)) break;
					}
					
				} 
			}
		
			stonecontroller.fireNotHit = true;
		}
		
		
	}
	
	
	private boolean spreadFire(float x, float y) {

		boolean spread = false;
		// Cells below waterlevel never catch fire.
		if(y>=cstate.waterlevel) {
			Stone p = cstate.getFromMap((int) x,(int) y );
			
			// A gem above stops the fire unless the stone type can burn under a gem.
			if(p!=null && p.stone!=null
					&& p.type.isFlamable() && p.blocker.isFlamable()
					&& (cstate.map.aboves[p.posx][p.posy]==null 
					|| cstate.map.aboves[p.posx][p.posy].isGem()==false
					|| p.type.isFlamableUnderGem()
					)
					) {
				
				MaImage im = cstate.getFireFromMap(p.posx, p.posy);
				if(im!=null) {
					im.addSequence(
						Actions.delay( stonecontroller.delay ),
						Actions.alpha(  1,  50  ),
						Actions.alpha(  0,  15  )
					);
				}
				
				// Any existing blocker is removed with no lives left before the cell becomes a
				// one-life Fire1.
				if(p.blocker!=StoneItemType.None) {
					p.lives=0;
					stonecontroller.removeBlocker(p, stonecontroller.delay, true, false);
				}
				
				p.lives = 1;
				p.blocker = StoneItemType.Fire1;
				
				createBlocker(p, stonecontroller.delay);
				
				//Hide grow
				if(p.above!=null) {
					p.above.hide();
					p.above.addSequence(
						Actions.alpha(0,0),
						Actions.delay(  stonecontroller.delay  ),
						Actions.alpha(  1,  10  )
					);					
				}
				
				// In Fire goal levels every new fire raises goalmax, so the target grows as the
				// fire spreads.
				if(cstate.goal==StoneGoal.Fire) {
						cstate.goalmax++;
				}
				
				play(StoneSound.FireStart, stonecontroller.delay);
				spread = true;
			}
		}
		
		return spread;
		
	}
	
	
	public void createBlocker(Stone p, int delay) {
		
	}
	
	public void tappedOnStone(MaImage select1) {
		
	}
	
	
	private void reportFailure() {
		
	}
	
	
	private void reportSuccess() {
		
	}
	
	private void reportStart() {

	}
	
	public void animateStoneLineRemovalPINK(Stone p, int x, int y, int delay) {
		
		// The else belongs to the inner if: DarkPink stones get variant 2, other non-empty stones
		// get variant 1, and null or Empty stones get nothing.
		if(p != null) if(p.type!=StoneType.Empty) 
			if(p.type!=StoneType.DarkPink) {
				smallDarkPinkShape(x,y,p, delay, 1);
			} else {
				smallDarkPinkShape(x, y, p, delay, 2);
			}
		
	}
	
	public void animateStoneLineRemoval(Stone p, int x, int y, int delay) {
		
		if(p != null) if(p.type!=StoneType.Empty) 
			if(p.type!=StoneType.DarkBlue) {
				smallDarkBlueShape(x,y,p, delay, 1);
			} else {
				smallDarkBlueShape(x, y, p, delay, 2);
			}
		
	}
	
	public void bindStones(Stone stone1, Stone stone2, char method) {
		
		StoneBound b = new StoneBound(stone1,stone2);
		// Only U, D, L and R set boundvector. Any other char leaves it as StoneBound built it.
		if(method=='U') b.boundvector = new Vector2( 0,+1);
		else if(method=='D') b.boundvector = new Vector2( 0,-1);
		else if(method=='L') b.boundvector = new Vector2(-1, 0);
		else if(method=='R') b.boundvector = new Vector2(+1, 0);
		cstate.bounds.add(b);
		// Both stones keep -2 until bindGroups gives them a group number.
		stone1.boundGroup = -2;
		stone2.boundGroup = -2;
		
	}
	
	public void bindToGroup(Array<Stone> boundGroup, StoneBound b, int boundGroupNr) {
		
		b.group = boundGroupNr;
		// The identity check keeps each stone once, even when it is in several bounds.
		if(!boundGroup.contains(b.bound1, false)) 
			boundGroup.add(b.bound1);
		b.bound1.boundGroup = boundGroupNr;
		if(!boundGroup.contains(b.bound2, false)) 
			boundGroup.add(b.bound2);
		b.bound2.boundGroup = boundGroupNr;
		
	}
	
	public void bindToGroupTry(Array<Stone> boundGroup, StoneBound b, int boundGroupNr) {
		
		for(int i=0;i<cstate.bounds.size;i++) {
			StoneBound existingBound = cstate.bounds.get(i);
			// A bound joins the group if it shares a stone with any bound already in it. The first
			// match is enough.
			if(existingBound.group==boundGroupNr) {
				if( existingBound.bound1==b.bound1
					|| existingBound.bound2==b.bound1
					|| existingBound.bound1==b.bound2 
					|| existingBound.bound2==b.bound2
					) {
					bindToGroup(boundGroup, b, boundGroupNr);
					break;
				}
			}
		}
		
	}
	
	
	public void bindGroups() {
		
		//First we go through bindings and place them in groups
		int boundGroupNr = 0;
		cstate.boundGroups.clear();
		for(StoneBound b : cstate.bounds) {
			if(b.group<0) {
				Array<Stone> boundGroup = new Array<Stone>();
				bindToGroup(boundGroup,b,boundGroupNr);

				// Ten passes spread the group along chains of bounds. Bounds still unlinked after
				// ten passes stay ungrouped and later open a group of their own.
				for(int rounds=0;rounds<10;rounds++) {
					
					for(int i=0;i<cstate.bounds.size;i++) {
						StoneBound existingBound = cstate.bounds.get(i);
						if(existingBound.group<0) {
							bindToGroupTry(boundGroup,existingBound,boundGroupNr);
						}
					}
					
				}
				cstate.boundGroups.add(boundGroup);
				boundGroupNr++;
			}
		}
		
	}
	
	
	public void animateBoundRemoval(MaImage bound, int delay) {
		
		MaAnims.PopOut.once(bound, delay);
		// The image is returned to the pool and then removed, only after the pop-out delay plus
		// 610.
		bound.addAction(Actions.sequence(
			Actions.delay(  delay + 10 + 600 ),
			MaActions.returnToPool(poolOfImages, bound),
			Actions.removeActor()
		));
		
	}
	
	public void movePortals() {
		
		boolean portalsmoved = false;
		//Reseting portals
		for(int i=0;i<portalTargets.length;i++) portalTargets[i].x = -1;
		
		for(int i=0;i<StoneState.maxmapx;i++) {
			for(int j=0;j<StoneState.maxmapy;j++) {
				if(cstate.map.backs[i][j]!=null) {
					
					// If a portal tile appears more than once, the last one in the scan wins.
					switch(cstate.map.backs[i][j]) {
						case Portal1A: portalTargets[0].x=i; portalTargets[0].y=j; break;
						case Portal1B: portalTargets[1].x=i; portalTargets[1].y=j; break;
						case Portal2A: portalTargets[2].x=i; portalTargets[2].y=j; break;
						case Portal2B: portalTargets[3].x=i; portalTargets[3].y=j; break;
						case Portal3A: portalTargets[4].x=i; portalTargets[4].y=j; break;
						case Portal3B: portalTargets[5].x=i; portalTargets[5].y=j; break;
						case Portal4A: portalTargets[6].x=i; portalTargets[6].y=j; break;
						case Portal4B: portalTargets[7].x=i; portalTargets[7].y=j; break;
					}
					
				}
			}
		}
		
		
		// Entries come in A/B pairs at even and odd indexes, and each pair found swaps its two
		// stones.
		for(int i=0;i<portalTargets.length;i+=2) {

			if(portalTargets[i].x!=-1) {
				
				portalsmoved=true;
				
				Stone stone1 = cstate.map.getFromMap((int) portalTargets[i].x, (int) portalTargets[i].y );
				Stone stone2 = cstate.map.getFromMap((int) portalTargets[i+1].x, (int) portalTargets[i+1].y );

				stonecontroller.swap( stone1, stone2 );
				
				StoneAnimation.SwapRealFinish.animate( stone1, stone2, stonecontroller.delay+10 );
				
			}
			
		}
		
		
		// reactToMove runs once after all swaps, and not at all when the map has no portals.
		if(portalsmoved) {
			stonecontroller.reactToMove();
		}
		
	}		
	
	
	public void moveFish() {

	
		
		
		// Ghosts always move on step 2. On step 1 they move only when the level goal is not
		// Ghosts.
		if( (cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep==1)  || cstate.ghostsStep==2) {

			for(int ghostnr=0;ghostnr<6;ghostnr++) {
				Stone stone = ghosts[ghostnr];

				if(stone!=null) {
					
					moveGhost(stone);

				}
			}
			
		
		}
		
		
		if(allthefishes.size>0) {
		
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {
					Stone p = cstate.getFromMap(i,j);
					if(p!=null) if(p.shadow!=null) p.shadow.type=0;
				}
			}
			
			
			play(StoneSound.MoveFish, stonecontroller.delay+10 );
			
		
			// Each fish rotates its own run from where it stands at that moment. Two fish in one
			// run shift it twice, or cancel out if they face opposite ways.
			for (Stone stone : allthefishes) {

				//Fish to left or right
				if(stone.type==StoneType.FishLeft || stone.type==StoneType.FishRight) {
					//Now we move right 
					int oldright = stone.posx;
					int oldleft = stone.posx;
					//First we search for first broad on the right
					for(int a=0;a<StoneState.maxmapx;a++) {
						Stone p = cstate.getFromMap(stone.posx+a, stone.posy );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						oldright = stone.posx+a;
					}

					//Now on left
					for(int a=0;a<StoneState.maxmapx;a++) {
						Stone p = cstate.getFromMap(stone.posx-a, stone.posy );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						oldleft = stone.posx-a;
					}

					if(stone.type==StoneType.FishLeft) {
					
						// Rotates the run one cell toward lower x, with the stone at oldleft
						// wrapping to oldright. For a run in columns 0..3 holding A B C D, the
						// swaps (0,3), (1,0), (2,1) leave B C D A.
						for(int a=oldleft;a<oldright;a++) {
							
							

							Stone s1 = cstate.getFromMap(a, stone.posy);
							Stone s2;

							//On the left we move to the right side.
							if(a==oldleft) {
								s2 = cstate.getFromMap(oldright, stone.posy);
								// Shadow type 1 marks the stone that wraps across the run. The
								// animation pass below then gives it the transport animation
								// instead of a simple move.
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(a-1, stone.posy);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							if (oldleft==oldright-1) break;							
							
						}
						
						
					} else if(stone.type==StoneType.FishRight) {
						
						int z=0;
						// Rotates the run one cell toward higher x, walking down from oldright.
						// For A B C D in columns 0..3, the swaps (3,0), (2,3), (1,2) leave D A B
						// C.
						for(int a=oldleft;a<oldright;a++) {
							

							int x = oldright-z;
							Stone s1 = cstate.getFromMap(x, stone.posy);
							Stone s2;
							z++;
							
							
							//On the right we move to the left side.
							if(x==oldright) {
								s2 = cstate.getFromMap(oldleft, stone.posy);
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(x+1, stone.posy);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							if (oldleft==oldright-1) break;							
							
						}
						
						
					}

					
				//Up or down
				} else if(stone.type==StoneType.SeahorseUp || stone.type==StoneType.SeahorseDown) {
					//Now we move down 
					int oldup = stone.posy;
					int olddown = stone.posy;
					//First we search for the edge in the +y direction
					for(int a=0;a<StoneState.maxmapy;a++) {
						Stone p = cstate.getFromMap(stone.posx, stone.posy+a );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						oldup = stone.posy+a;
					}

					//Now in the -y direction
					for(int a=0;a<StoneState.maxmapy;a++) {
						Stone p = cstate.getFromMap(stone.posx, stone.posy-a );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						olddown = stone.posy-a;
					}

					if(stone.type==StoneType.SeahorseDown) {
					
						// Same rotation as FishLeft, but along y: the stone at olddown wraps to
						// oldup.
						for(int a=olddown;a<oldup;a++) {
							
							

							Stone s1 = cstate.getFromMap(stone.posx, a);
							Stone s2;

							//The stone at the edge wraps to the other side.
							if(a==olddown) {
								s2 = cstate.getFromMap(stone.posx, oldup);
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(stone.posx, a-1);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							if (olddown==oldup-1) break;							
							
						}
						
						
					} else if(stone.type==StoneType.SeahorseUp) {
					
						int z=0;
						// Same rotation as FishRight, but along y: the stone at oldup wraps to
						// olddown.
						for(int a=olddown;a<oldup;a++) {
							

							int y = oldup-z;
							Stone s1 = cstate.getFromMap(stone.posx, y);
							Stone s2;
							z++;
							
							//The stone at the edge wraps to the other side.
							if(y==oldup) {
								s2 = cstate.getFromMap(stone.posx, olddown);
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(stone.posx, y+1);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							if (olddown==oldup-1) break;							
							
						}
						
						
					}
					
				
				}
				
				
			}
			
			//Animate every stone to its map position
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {
					Stone p = cstate.getFromMap(i,j);
					if(p!=null) if(p.stone!=null) {

						int diffx = (int) Math.abs(p.stone.getX()-Stone.getStoneX(p.posx));
						int diffy = (int) Math.abs(p.stone.getY()-Stone.getStoneY(p.posy));
						
						// A vertical offset under 2 means the stone moved only along its row, or
						// not at all. Anything larger was a seahorse move.
						if(diffy<2) {
						
							if(p.shadow!=null && p.shadow.type==1) StoneAnimation.MoveToPositionTransportHorizontal.animate(p,stonecontroller.delay+10);
							else StoneAnimation.MoveToPositionSimple.animate(p,stonecontroller.delay+10);
						
						
						} else { //Case of vertical seahorse
							
							if(p.shadow!=null && p.shadow.type==1) StoneAnimation.MoveToPositionTransportVertical.animate(p,stonecontroller.delay+10); 
							else StoneAnimation.MoveToPositionSimple.animate(p,stonecontroller.delay+10);

							
						}
						if(p.shadow!=null) p.shadow.type=0; //reset shadow
					
					}
				}
			}
		
					
			stonecontroller.delay+=10;
			
			
			
			stonecontroller.selectedNrs[0] = -1;
			stonecontroller.selectedNrs[1] = -1;
			
			stonecontroller.reactToMove(); //now chain here
			
			// Stores the frame by which the queued animations should be done, plus a margin of 30,
			// together with the move they belong to.
			frameFixPositions = frame + stonecontroller.delay + 30;
			moveFixPositions = currentMove;
		}
	}
	
	
	public void removedMushroom(StoneType mushroom) {
		
	}
	
	public void removedCrystal(StoneType crystal) {
		
	}
	
	public MaImage createGridAbove(Stone pos) {
		
		return null;
		
	}

	
}
