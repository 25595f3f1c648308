/*
 * Loads a level through BLevelLoader while reshaping it according to the remixer task set on the
 * game. Each image is dropped, kept, rotated, mirrored, scaled or split according to task.type,
 * with task.x and task.y used as a scale, a cell size or a dividing line. Every image that is kept
 * goes through superImage, which adds the task's shiftX and shiftY before normal brick creation.
 * Texts are applied only while task.firstLoad is true.
 */
package ixbevik.brik;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;

public class BRemixerLoader extends BLevelLoader {
	/**
	 * A scratch vector reused by every call for rotations and mirrored sizes.
	 */
	Vector2 helper = new Vector2(0,0);

	public BRemixerLoader(BNewGame game) {
		super(game);
	}
	
	
	
	@Override
	public void newImage(float x, float y, float realWidth, float realHeight, float rotation, HashMap<String,String> attrs) {
		String name=this.getAttribute(attrs,"name","");

		// JustLoad is tested on its own and then reaches the chain below, where no branch matches
		// it, so each image loads once.
		if (game.remixer.task.type==BRemixType.JustLoad) {
			superImage(x,y,realWidth,realHeight,rotation,attrs);
		}
		
		if  (game.remixer.task.type==BRemixType.Scale) {
			// Position and size both scale by task.x and task.y. With 0.5 for both, an image at
			// (200, 400) of 80 by 40 becomes (100, 200) of 40 by 20.
			superImage(x*game.remixer.task.x,y*game.remixer.task.y,realWidth*game.remixer.task.x,realHeight*game.remixer.task.y,rotation,attrs);
		}
		
		/// GridA GridB
		else if (game.remixer.task.type==BRemixType.GridA || game.remixer.task.type==BRemixType.GridB) {
			// Cells of task.x by task.y. GridA keeps cells whose column and row parities match,
			// and GridB keeps the others. Cells are floored, so negative coordinates alternate too.
			int gx = (int)Math.floor(x/game.remixer.task.x) & 1;
			int gy = (int)Math.floor(y/game.remixer.task.y) & 1;

			// With 100 by 100 cells, x 250 and y 50 give gx 0 and gy 0, which GridA keeps. x 150
			// and y 50 give gx 1 and gy 0, which GridB keeps.
			if (game.remixer.task.type==BRemixType.GridA) {
				if (gx%2==0&&gy%2==0)
					superImage(x,y,realWidth,realHeight,rotation,attrs);
				else if (gx%2==1&&gy%2==1)
					superImage(x,y,realWidth,realHeight,rotation,attrs);
			} else if (game.remixer.task.type==BRemixType.GridB) {
				if (gx%2==0&&gy%2==1)
					superImage(x,y,realWidth,realHeight,rotation,attrs);
				else if (gx%2==1&&gy%2==0)
					superImage(x,y,realWidth,realHeight,rotation,attrs);
			}

		}

		else if (game.remixer.task.type==BRemixType.TopRotateRight) {
			// Only images above task.y are kept. The point is rotated 90 degrees about the origin
			// and then shifted, so (100, 700) rotates to (-700, 100) and ends at x 300, y 740.
			if (y>game.remixer.task.y) {
                helper.set(x,y);
                rotation+=90;
                helper.rotate(90);
                x = -helper.x-400;
                superImage(x,helper.y+640,realWidth,realHeight,rotation,attrs);
			}
		}
        else if (game.remixer.task.type==BRemixType.TopRotateLeft) {
            // The point is rotated 270 degrees, so (100, 700) becomes (700, -100) and ends at x
            // 500, y 1180.
            if (y>game.remixer.task.y) {
                helper.set(x,y);
                rotation+=270;
                helper.rotate(270);
                x = -helper.x+800+400;
                superImage(x,helper.y+1280,realWidth,realHeight,rotation,attrs);
            }
        }

		else if (game.remixer.task.type==BRemixType.MirrorV) {
			if (y>game.remixer.task.y) {
				// The shift is zeroed for the first copy so the original stays in place, then
				// restored so that only the mirrored copy is shifted.
				float s = game.remixer.task.shiftX;
				float e = game.remixer.task.shiftY;
				game.remixer.task.shiftX=0;
				game.remixer.task.shiftY=0;
				
				superImage(x,y,realWidth,realHeight,rotation,attrs);
				
				// The copy is flipped by a negative height and a negated rotation, and placed at
				// 2*task.y - y + height. With task.y 600, y 700 and height 40, it lands at 540.
				realHeight=-realHeight;
				helper.x=Math.abs(realWidth);
				helper.y=Math.abs(realHeight);
				
				rotation=-rotation;
				game.remixer.task.shiftX=s;
				game.remixer.task.shiftY=e;
				
				superImage(x,game.remixer.task.y*2-y+helper.y,realWidth,realHeight,rotation,attrs);
				
			}
		}
		else if (game.remixer.task.type==BRemixType.MirrorVReversed) {
			// Works like MirrorV, but it mirrors images below task.y upward.
			if (y<game.remixer.task.y) {
				float s = game.remixer.task.shiftX;
				float e = game.remixer.task.shiftY;
				game.remixer.task.shiftX=0;
				game.remixer.task.shiftY=0;
				
				superImage(x,y,realWidth,realHeight,rotation,attrs);
				
				realHeight=-realHeight;
				helper.x=Math.abs(realWidth);
				helper.y=Math.abs(realHeight);
				
				rotation=-rotation;
				game.remixer.task.shiftX=s;
				game.remixer.task.shiftY=e;
				
				superImage(x,game.remixer.task.y*2-y+helper.y,realWidth,realHeight,rotation,attrs);
				
			}
		}
		else if (game.remixer.task.type==BRemixType.MirrorH) {
			// Images left of task.x are kept and copied to 2*task.x - x. Rotated images get a
			// negated rotation and a 4 unit nudge first, so task.x 400, x 100 and rotation 30 give
			// a copy at 696 with rotation -30.
			if (x<game.remixer.task.x) {
				superImage(x,y,realWidth,realHeight,rotation,attrs);
				if (rotation!=0) {
					rotation=-rotation;
					x+=4;
				}
				
				superImage(game.remixer.task.x*2-x,y,realWidth,realHeight,rotation,attrs);
			}
		}
		else if (game.remixer.task.type==BRemixType.LoadTopHalf) {
			// The halves split at task.y, with the boundary going to the bottom half. The sides
			// split at task.x, with the boundary going left.
			if (y>game.remixer.task.y) {
				superImage(x,y,realWidth,realHeight,rotation,attrs);
			}
		}
		else if (game.remixer.task.type==BRemixType.LoadBottomHalf) {
			if (y<=game.remixer.task.y) {
				superImage(x,y,realWidth,realHeight,rotation,attrs);
			}
		}
		else if (game.remixer.task.type==BRemixType.LoadLeftSide) {
			if (x<=game.remixer.task.x) {
				superImage(x,y,realWidth,realHeight,rotation,attrs);
			}
		}
		else if (game.remixer.task.type==BRemixType.LoadRightSide) {
			if (x>game.remixer.task.x) {
				superImage(x,y,realWidth,realHeight,rotation,attrs);
			}
		}
		
		else if (game.remixer.task.type==BRemixType.MirrorHBad) {
			if (x<game.remixer.task.x) {
				superImage(x,y,realWidth,realHeight,rotation,attrs);

				// Works like MirrorH, but a rotated copy turns by -180 instead of negating, so 30
				// becomes -150.
				if (rotation!=0) {
					rotation-=180;
					x+=4;
				}
				
				superImage(game.remixer.task.x*2-x,y,realWidth,realHeight,rotation,attrs);

			}
		}
		
		else if (game.remixer.task.type==BRemixType.Pixelate || game.remixer.task.type==BRemixType.PixelateAllBut) {
			// Stars, white bricks and, for PixelateAllBut, the task's brick type load unchanged.
			// Other images are halved along their longer side into two pieces.
			if (name.startsWith("star") || name.equals("brik-white") || (game.remixer.task.type==BRemixType.PixelateAllBut && name.equals(BBrick.getBrickTypeName(game.remixer.task.brickType)))) {
				superImage(x,y,realWidth,realHeight,rotation,attrs);
			} else {
				float mw = Math.abs(realWidth);
				float mh = Math.abs(realHeight);
				
				// An 80 by 40 image splits into two 40 by 40 pieces at x and at x+40.
				if (mw>mh) {
					superImage(x,y,realWidth/2,realHeight,rotation,attrs);
					superImage(x+realWidth/2,y,realWidth/2,realHeight,rotation,attrs);
				} else if (mw<mh) {
					superImage(x,y,realWidth,realHeight/2,rotation,attrs);
					superImage(x,y+realHeight/2,realWidth,realHeight/2,rotation,attrs);
				} 
			}
		}
	}
	
	/**
	 * The single entry to the base loader, where every remix path adds the current shift.
	 */
	public void superImage(float x, float y, float realWidth, float realHeight, float rotation, HashMap<String,String> attrs) {
		super.newImage(x+game.remixer.task.shiftX, y+game.remixer.task.shiftY, realWidth, realHeight, rotation, attrs);
	}
	
	@Override
	public void newText(float x, float y, float realWidth, float realHeight, float rotation, Color color, HashMap<String,String> attrs) {
		// Level texts apply only on a task's first load, and clear sets firstLoad back to true.
		if (game.remixer.task.firstLoad) super.newText(x,y,realWidth,realHeight,rotation,color,attrs);
	}
	
	
}
