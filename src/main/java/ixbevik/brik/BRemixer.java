/*
 * Builds the remix levels of episode 'x' by loading existing level SVG files into the game and
 * then editing the resulting brick list. One task object carries the current operation. load
 * writes its type and parameters, then calls loadSource, loadRemixed or one of the turn…
 * selectors. Each selected brick then goes through turn, which acts on whatever task.type holds at
 * that moment. Because the task is read at call time, task.type must be set before every selector,
 * and fields from earlier steps stay in effect until overwritten. Removals go through remove,
 * which keeps game.state.lineFull, the brick list, physics bodies and shadows in step.
 */
package ixbevik.brik;

import ixbevik.lib.MaPhys;

public class BRemixer {

	/**
	 * Current operation and its parameters; within one level, values set in one step persist into
	 * later steps unless reassigned.
	 */
	BRemixTASK task = new BRemixTASK();
	
	/**
	 * Game whose brick list and state this class edits; set once by the constructor.
	 */
	BNewGame game;
	
	public BRemixer(BNewGame game_in) {
		game = game_in;
	}
	
	//load and turn, according to task
	public void load(char episode, int level) {
		task.clear();

		// Only episode 'x' has remix rules; any other episode, or a level number without a case,
		// loads nothing here but still reaches the star trim at the end.
		if(episode=='x') {
			switch (level) {
			case 1: // change type, make half-width
				
				// loadSource loads the level unchanged; the turn passes that follow act on the
				// bricks it created.
				loadSource('c', 4);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-red");
				turnAllBreakable();
				
				task.type = BRemixType.HalfWidth;
				// HalfWidth runs after the recolouring, so turnAll narrows every brick except
				// stars and type -175, not only the ones just turned red.
				turnAll();
				
				break;
			case 2: // mirror, move
				
				// turn has no MirrorV branch, so y and the shifts only matter to the loadRemixed
				// call below.
				task.type = BRemixType.MirrorV;
				task.y = 700;
				task.shiftY = 60;
				task.shiftX = 0;
				loadRemixed('l', 4);
				
				break;
			case 3: // mirror, move
				
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = -72;
				task.shiftX = 0;
				loadRemixed('l', 16);
			
				break;
			case 4:
				loadSource('l', 13);
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-gold");
				// None of the four target types is a later source type, so the order of these
				// passes does not change the result.
				turnOnlyType(BBrick.getBrickType("brik-red"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-explode");
				turnOnlyType(BBrick.getBrickType("brik-stone"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-off");
				turnOnlyType(BBrick.getBrickType("brik-yellow"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-deepgreen");
				turnOnlyType(BBrick.getBrickType("brik-green"));
				
				break;
				
			case 5:
				// firstLoad is cleared again inside loadRemixed, so it is true for this one file
				// only.
				task.firstLoad = true;
				task.type = BRemixType.Pixelate;
				loadRemixed('l', 19);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-red");
				turnOnlyType(BBrick.getBrickType("brik-orange"));

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-deepgreen");
				turnOnlyType(BBrick.getBrickType("brik-blue"));
				
				break;
				
			case 6:
				loadSource('b', 6);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-yellow");
				turnOnlyType(BBrick.getBrickType("brik-orange"));
				
				// task.type is still TurnType from the first pass, so only brickType needs
				// changing for the next ones.
				task.brickType = BBrick.getBrickType("brik-deepgreen");
				turnOnlyType(BBrick.getBrickType("brik-red"));
				
				task.brickType = BBrick.getBrickType("brik-stone2");
				turnOnlyType(BBrick.getBrickType("brik-gold"));
				
				break;
				
			case 7:

				// Order matters here: red must become off before blue becomes red, otherwise the
				// new red bricks would be turned to off as well.
				loadSource('c', 8);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-off");
				turnOnlyType(BBrick.getBrickType("brik-red"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-red");
				turnOnlyType(BBrick.getBrickType("brik-blue"));

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-violet");
				turnOnlyType(BBrick.getBrickType("brik-green"));

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-explode");
				turnOnlyType(BBrick.getBrickType("brik-yellow"));

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-orange"));
				
				break;
				
			case 8:
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = 20;
				task.shiftX = 0;
				task.firstLoad = true;
				loadRemixed('l', 23);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-crystal4");
				turnOnlyType(BBrick.getBrickType("brik-restoring"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-crystal3");
				turnOnlyType(BBrick.getBrickType("brik-blue"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-deepblue");
				turnOnlyType(BBrick.getBrickType("brik-stone2"));
				
				// Added after the turns, so this brick is not touched by them.
				game.addBrick(49, 252, 0, 50, 50, "brik-crystalbutton2", "", 0, "");
			
				break;
				
			case 9:
				task.type = BRemixType.Pixelate;
				loadRemixed('c', 13);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-violet");
				turnOnlyType(BBrick.getBrickType("brik-red"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-restoring");
				turnOnlyType(BBrick.getBrickType("brik-gold"));
			
				break;
			
			case 10:
				
				task.type = BRemixType.MirrorH;
				task.x = 360;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('l', 40);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-off");
				turnOnlyType(BBrick.getBrickType("brik-stone"));
				break;
			
			
			case 11:
				loadSource('l', 34);
				
				// Stone serves as a temporary type to swap colours: yellow becomes stone, half the
				// gold (even positions) becomes yellow, then stone becomes gold. Bricks that were
				// stone in the source also end up gold.
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-stone");
				turnOnlyType(BBrick.getBrickType("brik-yellow"));
				
				task.brickType = BBrick.getBrickType("brik-yellow");
				turnEverySecondType(BBrick.getBrickType("brik-gold"));
				
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-stone"));
				
				task.brickType = BBrick.getBrickType("brik-deepgreen");
				turnOnlyType(BBrick.getBrickType("brik-red"));
				break;
			
			case 12:
				// The explicit reset before the second load repeats what loadRemixed already did
				// after the first one.
				task.firstLoad = true;
				task.type = BRemixType.LoadTopHalf;
				task.y = 700;
				loadRemixed('l', 44);

				task.type = BRemixType.LoadBottomHalf;
				task.firstLoad = false;
				loadRemixed('b', 8);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-stone3"));

				break;
			
			case 13:

				task.type = BRemixType.PixelateAllBut;
				task.brickType = BBrick.getBrickType("brik-gold");
				task.firstLoad = true;
				loadRemixed('c', 15);

				// Another swap through a temporary type: yellow goes to stone2 and comes back as
				// red at the end, while stone and red both become yellow. Any bricks already
				// stone2 also end up red.
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-stone2");
				turnOnlyType(BBrick.getBrickType("brik-yellow"));
				
				task.brickType = BBrick.getBrickType("brik-yellow");
				turnOnlyType(BBrick.getBrickType("brik-stone"));
				
				task.brickType = BBrick.getBrickType("brik-yellow");
				turnOnlyType(BBrick.getBrickType("brik-red"));

				task.brickType = BBrick.getBrickType("brik-red");
				turnOnlyType(BBrick.getBrickType("brik-stone2"));
				break;
			
			case 14:
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = 0;
				task.shiftX = 0;
				task.firstLoad = true;
				loadRemixed('l', 44);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-yellow"));
				
				break;
				
			case 15:
				loadSource('b', 14);
				
				// Removal happens before recolouring, so bricks later turned into these types are
				// kept.
				removeAll(BBrick.getBrickType("rocker"));
				removeAll(BBrick.getBrickType("brik-bonus-off"));

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-yellow");
				turnOnlyType(BBrick.getBrickType("brik-gold"));
				
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-restoring"));
				
				task.brickType = BBrick.getBrickType("brik-red");
				turnOnlyType(BBrick.getBrickType("brik-blue"));
				
				task.brickType = BBrick.getBrickType("brik-orange");
				turnOnlyType(BBrick.getBrickType("brik-green"));
				break;

			case 16:
				loadSource('l', 51);
				
				task.type = BRemixType.HalfWidth;
				// With HalfWidth set, turnOnlyType narrows only the red bricks.
				turnOnlyType(BBrick.getBrickType("brik-red"));
				removeAll(BBrick.getBrickType("brik-green"));
				break;

			case 17:
				task.type = BRemixType.JustLoad;
				task.shiftY = -70;
				task.firstLoad = true;
				loadRemixed('l', 52);

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-red");
				// turnAll makes every brick except stars and type -175 red; the two edge passes
				// below then overwrite some of them.
				turnAll();

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-restoring");
				// Turns each breakable brick that has no brick (of any kind) at a smaller Y within
				// 20 units in X.
				turnAllBreakableAtBottom();
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-gold");
				turnAllBreakableAtTop();
				
				break;

			case 18:
				task.type = BRemixType.MirrorV;
				float up = 150;
				// 781 minus 150 puts the mirror value at 631.
				task.y = 781-up;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('l', 35);
				removeAll(BBrick.getBrickType("brik-yellow"));

				task.type = BRemixType.Move;
				task.x = 0;
				task.y = 110;
				// Move shifts every brick, stars included, by (0, 110).
				turnAbsolutelyAll();

				break;
				
			case 19:
				task.type = BRemixType.MirrorHBad;
				task.x = 360;
				task.shiftY = -100;
				task.shiftX = 0;
				loadRemixed('l', 34);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-orange");
				turnEverySecondType(BBrick.getBrickType("brik-gold"));

				break;
				
			case 20:
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = -40;
				task.shiftX = 0;
				loadRemixed('l', 12);
				break;
			
			case 21:
				task.type = BRemixType.TopRotateRight;
				task.y = 781;
				task.shiftY = -220;
				task.shiftX = 0;
				loadRemixed('c', 17);

				task.type = BRemixType.TopRotateLeft;
				task.y = 781;
				task.shiftY = -140;
				task.shiftX = -70;
				loadRemixed('c', 17);
				
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('c', 17);

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-orange");
				// Worked case with 8 gold bricks: the half pass turns the first 4 orange; the
				// first every-second pass turns the 1st and 3rd of the remaining 4; the second
				// turns the first of the last 2, leaving 1 gold before violet is partly turned
				// gold.
				turnEverySecondType2(BBrick.getBrickType("brik-gold"));
				turnEverySecondType(BBrick.getBrickType("brik-gold"));
				turnEverySecondType(BBrick.getBrickType("brik-gold"));
				task.brickType = BBrick.getBrickType("brik-gold");
				turnEverySecondType(BBrick.getBrickType("brik-violet"));
				
				task.type = BRemixType.RemoveSmall;
				// As thresholds for RemoveSmall, x=60 removes bricks narrower than 60; y=0 lets no
				// height trigger removal. The two calls remove narrow breakable bricks, then
				// narrow gold ones.
				task.x = 60;
				task.y = 0;
				turnAllBreakable();
				turnOnlyType(BBrick.getBrickType("brik-gold"));
				break;
			
			case 22:
				task.type = BRemixType.GridA;
				task.x = 264.964f;
				task.y = 253.222f;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('l', 56);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-red");
				// Only bricks from l56 exist at this point, so only they become red; the GridB
				// file loaded next keeps its own types.
				turnAll();
				
				task.type = BRemixType.GridB;
				loadRemixed('l', 62);
				break;
			
			case 23:
				task.type = BRemixType.Scale;
				task.x = 0.7f;
				task.y = 0.7f;
				task.shiftY = 170;
				task.shiftX = 100;
				loadRemixed('l', 60);

				removeAll(BBrick.getBrickType("brik-green"));
				break;
			
			case 24:
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = -40;
				task.shiftX = 0;
				loadRemixed('c', 24);
				
				break;
			
			case 25:
				loadSource('l', 64);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-off");
				// brik-off receives the first half of the yellow bricks (count/2, rounded down)
				// and every stone brick.
				turnEverySecondType2(BBrick.getBrickType("brik-yellow"));
				task.brickType = BBrick.getBrickType("brik-off");
				turnOnlyType(BBrick.getBrickType("brik-stone"));
				
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-green"));
				
				removeAll(BBrick.getBrickType("brik-gold-rr"));
				removeAll(BBrick.getBrickType("brik-gold-r"));
				break;
				
			case 26:
				task.type = BRemixType.LoadTopHalf;
				task.y = 781;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('l', 75);
				
				task.type = BRemixType.LoadBottomHalf;
				loadRemixed('l', 78);	
				break;
			case 27:
				
				task.type = BRemixType.MirrorH;
				task.x = 360;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('l', 100);
				break;
			case 28:
				task.type = BRemixType.Scale;
				task.x = 0.8f;
				task.y = 0.8f;
				task.shiftY = 200;
				task.shiftX = 100;
				loadRemixed('l', 99);

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-yellow");
				turnEverySecondType2(BBrick.getBrickType("brik-gold"));

				task.brickType = BBrick.getBrickType("rocker2");
				turnOnlyType(BBrick.getBrickType("rocker"));

				break;
			case 29:
				
				task.type = BRemixType.Scale;
				task.x = 0.8f;
				task.y = 0.8f;
				task.shiftY = 50;
				task.shiftX = -120;
				loadRemixed('c', 23);

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-deepgreen");
				// Turns between the two loads of c23 only affect the first copy. With 4 red
				// bricks, positions 0 and 2 become deepgreen. The next pass sees only the 2
				// remaining reds and turns the first green.
				turnEverySecondType(BBrick.getBrickType("brik-red"));
				
				task.brickType = BBrick.getBrickType("brik-green");
				turnEverySecondType(BBrick.getBrickType("brik-red"));
				
				task.brickType = BBrick.getBrickType("brik-yellow");
				turnEverySecondType2(BBrick.getBrickType("brik-stone"));
				
				task.type = BRemixType.Scale;
				task.x = 1.1f;
				task.y = 1.1f;
				task.shiftY = -150;
				task.shiftX = 160;
				loadRemixed('c', 23);
				
				break;
			case 30:
				loadSource('l', 108);
				removeAll(BBrick.getBrickType("brik-off"));
				removeAll(BBrick.getBrickType("brik-gold"));
				removeAll(BBrick.getBrickType("brik-deepblue"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-blue");
				turnEverySecondType(BBrick.getBrickType("brik-red"));

				task.brickType = BBrick.getBrickType("brik-deepgreen");
				turnEverySecondType2(BBrick.getBrickType("brik-deepblue"));

				task.brickType = BBrick.getBrickType("brik-deepblue");
				turnEverySecondType(BBrick.getBrickType("brik-violet"));
				break;
			
			case 31:
				
				task.type = BRemixType.GridA;
				task.x = 264.964f;
				task.y = 253.222f;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('l', 119);
				
				task.type = BRemixType.GridB;
				loadRemixed('l', 110);
				break;

			case 32:
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = -40;
				task.shiftX = 0;
				loadRemixed('l', 140);
				
				game.addBrick(49, 252, 0, 50, 50, "brik-crystalbutton", "", 0, "");
				
				task.type = BRemixType.RemoveBelow;
				task.y = 781;
				// RemoveBelow with y=781 removes only those gold-rr and gold-r bricks whose Y is
				// below 781.
				turnOnlyType(BBrick.getBrickType("brik-gold-rr"));
				turnOnlyType(BBrick.getBrickType("brik-gold-r"));
				break;
			
			case 33:
				task.type = BRemixType.LoadTopHalf;
				task.y = 781;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('c', 32);
				
				task.type = BRemixType.LoadBottomHalf;
				loadRemixed('l', 160);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-orange");
				turnEverySecondType(BBrick.getBrickType("brik-stone"));
				task.brickType = BBrick.getBrickType("brik-blue");
				turnEverySecondType(BBrick.getBrickType("brik-restoring"));
				break;
				
			case 34: 
				task.type = BRemixType.LoadTopHalf;
				task.y = 781;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('c', 35);
				
				task.type = BRemixType.LoadBottomHalf;
				loadRemixed('c', 31);
				break;
			
			case 35: 
				task.type = BRemixType.MirrorVReversed;
				task.y = 781;
				task.shiftY = -40;
				task.shiftX = 0;
				loadRemixed('c', 35);
				break;
			
			case 36:
				task.type = BRemixType.LoadTopHalf;
				task.y = 781;
				task.shiftY = 0;
				task.shiftX = 0;
				loadRemixed('l', 137);	
				
				task.type = BRemixType.LoadBottomHalf;
				loadRemixed('l', 112);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-orange");
				turnEverySecondType(BBrick.getBrickType("brik-gold"));

				task.brickType = BBrick.getBrickType("brik-stone");
				turnEverySecondType(BBrick.getBrickType("brik-gold"));
				break;
			
			case 37:
				loadSource('c', 1);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-green"));
				
				task.type = BRemixType.HalfWidth;
				turnAll();
				
				task.type = BRemixType.Move;
				task.x = 0;
				task.y = 40;
				turnAll();
				
				// The second copy of c1 is loaded after the half-width and move passes, so it
				// keeps its original sizes and is only shifted by -240 in Y.
				task.type = BRemixType.JustLoad;
				task.shiftX = 0;
				task.shiftY = -240;
				loadRemixed('c', 1);
				
				break;

			case 38: 
				task.type = BRemixType.GridA;
				task.brickType = BBrick.getBrickType("brik-gold");
				task.firstLoad = true;
				loadRemixed('l', 51);
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-gold");
				turnEverySecondType(BBrick.getBrickType("brik-yellow"));
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-off");
				turnOnlyType(BBrick.getBrickType("brik-stone"));
				
				removeAll(BBrick.getBrickType("brik-green"));
				break;
			
			case 39: 
				task.type = BRemixType.MirrorVReversed;
				task.y = 781;
				task.shiftY = -40;
				task.shiftX = 0;
				loadRemixed('l', 173);
				
				task.type = BRemixType.RemoveAll;
				// RemoveAll in turn removes every brick it is given, so this pass deletes all
				// crystal buttons just like removeAll would.
				turnOnlyType(BBrick.getBrickType("brik-crystalbutton"));

				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-red");
				turnOnlyType(BBrick.getBrickType("brik-orange"));

				task.brickType = BBrick.getBrickType("brik-yellow");
				turnOnlyType(BBrick.getBrickType("brik-crystal1"));

				task.brickType = BBrick.getBrickType("brik-orange");
				turnOnlyType(BBrick.getBrickType("brik-crystal2"));
				
				task.brickType = BBrick.getBrickType("brik-stone");
				turnOnlyType(BBrick.getBrickType("brik-off"));
				break;
			
			case 40: 
				task.type = BRemixType.MirrorV;
				task.y = 781;
				task.shiftY = -40;
				task.shiftX = 0;
				loadRemixed('b', 8);	
				
				task.type = BRemixType.TurnType;
				task.brickType = BBrick.getBrickType("brik-off");
				turnOnlyType(BBrick.getBrickType("brik-gold"));
				
				task.brickType = BBrick.getBrickType("brik-gold");
				turnOnlyType(BBrick.getBrickType("brik-restoring"));
				
				break;				
				
			}
		}
		
		// Runs after every load path, including episodes and levels with no remix case.
		removeAbundantStars();
	}
	
	// keeps at most three stars, removing the lowest ones first
	public void removeAbundantStars() {
		// Each call counts the stars and finds the one with the smallest Y. If more than three
		// exist, it removes that one and recurses. With five stars, two calls each remove one and
		// the third finds three and stops. The large start value only has to exceed any star's Y;
		// on ties the first star in the list is chosen.
		int count = 0;
		float maxy = 10000000;
		BBrick toRemove = null;
		for (BBrick b : game.bricks) {
			if(b.isStar()) {
				count++;
				if(b.getY()<maxy) {
					maxy = b.getY();
					toRemove = b;
				}
			}
		}
		if(count>3) {
			remove(toRemove);
			removeAbundantStars();
		}
	}
	
	//Removes all bricks of the given type, one per recursive call
	public void removeAll(int type) {
		// Removal happens after the scan, never inside the for-each, so the list is not changed
		// while being iterated. Each pass removes the last match found and recursion repeats until
		// a scan finds none, so n matches take n+1 scans.
		BBrick toRemove=null;
		for (BBrick b : game.bricks) {
			if(b.type == type) toRemove = b;
		}
		if(toRemove!=null) {
			remove(toRemove);
			removeAll(type);
		}
	}
	
	public void loadSource(char episode, int level) {
		// Uses the plain BLevelLoader, so the task has no effect; ('c', 4) reads levels/c4.svg.
		BLevelLoader ll = new BLevelLoader(game);
		ll.load("levels/"+episode+level+".svg");
	}

	public void loadRemixed(char episode, int level) {
		// Same path pattern but through BRemixerLoader. Afterwards firstLoad is cleared on
		// game.remixer's task, so a true value set in load applies to one file only.
		BRemixerLoader ll = new BRemixerLoader(game);
		ll.load("levels/"+episode+level+".svg");
		game.remixer.task.firstLoad = false;	
	}
	
	public void turnAllBreakable() {
		// Iterates from the end because turn may remove the current brick; removing at index i
		// leaves all lower, not yet visited, indices unchanged.
		for (int i=game.bricks.size-1; i>=0; i--) {
			BBrick b = game.bricks.get(i);
			if(b.isBreakable()) {
				turn(b);
			}
		}
	}

	public void turnAllBreakableAtBottom() {
		// For each breakable brick, scans all bricks, including unbreakable ones. isTop stays true
		// only if none has a smaller Y within 20 units in X. The brick itself never disqualifies
		// itself because its Y is not smaller than its own. The cost is quadratic in the number of
		// bricks.
		for (int i=0; i<game.bricks.size; i++) {
			BBrick b = game.bricks.get(i);
			if(b.isBreakable()) {
				boolean isTop = true;
				for (int j=0; j<game.bricks.size; j++) {
					BBrick b2 = game.bricks.get(j);
					if(b2.getY()<b.getY()) {
						if(isClose(b.getX(), b2.getX(), 20)) {
							isTop = false;
						}
					}
				}
				if(isTop) {
					turn(b);
				}
			}
		}
	}

	public boolean isClose(float x1, float x2, float d) {
		// Strict comparison: with d=20, an X difference of exactly 20 does not count as close.
		return java.lang.Math.abs(x1-x2)<d;
	}
	
	public void turnAllBreakableAtTop() {
		// Mirror of turnAllBreakableAtBottom: a breakable brick is turned only if no brick has a
		// larger Y within 20 units in X.
		for (int i=0; i<game.bricks.size; i++) {
			BBrick b = game.bricks.get(i);
			if(b.isBreakable()) {
				boolean isTop = true;
				for (int j=0; j<game.bricks.size; j++) {
					BBrick b2 = game.bricks.get(j);
					if(b2.getY()>b.getY()) {
						if(isClose(b.getX(), b2.getX(), 20)) {
							isTop = false;
						}
					}
				}
				if(isTop) {
					turn(b);
				}
			}
		}
	}
	
	public void turnOnlyType(int type) {
		// Backwards for the same reason as turnAllBreakable, since load uses it with remove types
		// such as RemoveBelow and RemoveAll.
		for (int i=game.bricks.size-1; i>=0; i--) {
			BBrick b = game.bricks.get(i);
			if(b.type == type) turn(b);
		}
	}
	
	public void turnEverySecondType(int type) {
		// The counter advances only on matching bricks, so with 5 matches the ones at positions 0,
		// 2 and 4 are turned. load calls it only with TurnType.
		int i = 0;
		for (BBrick b : game.bricks) {
			if(b.type == type) {
				if(i%2==0) turn(b);
				i++;
			}
		}
	}
	
	public void turnEverySecondOddType(int type) {
		// Complement of turnEverySecondType: with 5 matches, positions 1 and 3 are turned.
		int i = 0;
		for (BBrick b : game.bricks) {
			if(b.type == type) {
				if(i%2==1) turn(b);
				i++;
			}
		}
	}
	
	// turns the first half of the bricks of the given type
	public void turnEverySecondType2(int type) {
		// First pass counts the matches, second turns those at positions below count/2; with 5
		// matches, 5/2 = 2, so the first 2 are turned and 3 remain.
		int count=0;
		for (BBrick b : game.bricks) {
			if(b.type == type)count++;
		}
		int i = 0;
		for (BBrick b : game.bricks) {
			if(b.type == type) {
				if(i<count/2) turn(b);
				i++;
			}
		}
	}
	
	public void turnAll() {
		for (BBrick b: game.bricks) {
			// Stars and type -175 are left out; turnAbsolutelyAll includes them.
			if(!b.isStar() && b.type!=-175)turn(b);
		}
	}

	public void turnAbsolutelyAll() {
		for (BBrick b: game.bricks) {
			turn(b);
		}
	}
	
	
	public void correctLineFull(BBrick toRemove){
		// Reads the brick's contribution, so it has to run while the brick still has its current
		// type.
		game.state.lineFull -= toRemove.contributes();
	}
	
	public void remove(BBrick toRemove) {
		// lineFull is corrected first, then the brick leaves the list. Body and shadow are
		// released and set to null so they are not released twice.
		correctLineFull(toRemove);
		game.bricks.removeValue(toRemove, false);
		if(toRemove.body!=null) {
			MaPhys.destroyBody(toRemove.body);
			toRemove.body = null;
		}
		if(toRemove.shadow!=null) {
			toRemove.shadow.remove();
			toRemove.shadow = null;
		}
		toRemove.remove();
	}
	
	public void turn(BBrick b) {
		// Dispatches on task.type as it is now; x and y mean offsets for Move, positions for the
		// Remove… cases and minimum or maximum sizes for RemoveSmall and RemoveBig.
		switch(task.type) {
			case Move:
				b.setX(b.getX()+task.x);
				b.setY(b.getY()+task.y);
				break;
				
			case RemoveRotated:
				if(b.getRotation()!=0) remove(b);
				break;

			case RemoveBelow:
				if(b.getY()<task.y) remove(b);
				break;

			case RemoveAbove:
				if(b.getY()>task.y) remove(b);
				break;
			
			case RemoveLeft:
				if(b.getX()<task.x) remove(b);
				break;
				
			case RemoveAll:
				remove(b);
				break;
			
			case RemoveRight:
				if(b.getX()>task.x) remove(b);
				break;

			case RemoveSmall:
				if(b.getWidth()<task.x || b.getHeight()<task.y) remove(b);
				break;

			case RemoveBig:
				if(b.getWidth()>task.x || b.getHeight()>task.y) remove(b);
				break;
				
			case TurnType:
				// The old contribution is subtracted before the type changes and the new one added
				// after, so lineFull stays consistent when a brick moves between counted and
				// uncounted types.
				game.state.lineFull -= b.contributes();
				b.type = task.brickType;
				game.state.lineFull += b.contributes();
				b.region = game.getRegion(BBrick.getBrickTypeName(task.brickType));
				b.init();
				break;

			case Pixelate:
				// Shrinks the longer side to the shorter one; a 100 by 50 brick becomes 50 by 50.
				// Only the shadow's width is updated.
				if(b.getWidth()<b.getHeight()) {
					float f = b.getWidth()/b.getHeight();
					b.setHeight(b.getWidth());
				} else {
					float f = b.getWidth()/b.getHeight();
					b.setWidth(b.getHeight());
				}
				if(b.shadow!=null) b.shadow.setWidth(b.getWidth());
				break;
			case HalfWidth:
				// Width 80 at x 100 becomes width 40 at x 120; if X is the left edge, the centre
				// stays at 140.
				b.setWidth(b.getWidth()/2);
				b.setX(b.getX()+b.getWidth()/2);
				if(b.shadow!=null) b.shadow.setWidth(b.shadow.getWidth()/2);
				break;

			case HalfHeight:
				// Same as HalfWidth but vertical: height and Y change by the same rule.
				b.setHeight(b.getHeight()/2);
				b.setY(b.getY()+b.getHeight()/2);
				if(b.shadow!=null) b.shadow.setHeight(b.shadow.getHeight()/2);
				break;
				
			// Load-time types such as MirrorV, Scale and GridA reach this branch and leave the
			// brick unchanged.
			default:
				break;
		}
	}

}
