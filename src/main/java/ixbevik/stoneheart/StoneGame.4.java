package ixbevik.stoneheart;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static ixbevik.lib.MaActions.returnToPool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;

public class StoneGame extends Msi {
	
	public Group grBlinks; // group for effect images
	
	/** Animate element on the screen */
	public void animateScreen(float x,float y,int count,Color color){
		// The burst is placed at the middle cell of the map, so the x, y and colour arguments have
		// no effect on it.
		float xx = Stone.getStoneX(StoneState.maxmapx/2);
		float yy = Stone.getStoneY(StoneState.maxmapy/2);
				
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "square",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		// put behind all other level elements
		im.remove();
		// Inserting before child 0 makes the image draw under every level element, so grLevel must
		// already have at least one child when this runs.
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		// The zero-length move snaps the image so it is centred on the target after the delay, and
		// the 10-long move keeps it there. The y offset uses getWidth() and is only right because
		// the image is square (both sides are stoneHeight*2).
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
		// Fade in 5, hold 35, fade out 25 gives 65, the same length as the scale. Only this
		// sequence returns the image to the pool, so it must stay the longest action on the image,
		// or a pooled image could be reused while still animating.
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}

	
	/** Animate element on the screen */
	public void animateColorBombPinata(float xx,float yy,int count){
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "lightburst3",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		// Eight colour steps of 10 each run for 80, longer than the 65 scale, so this sequence
		// holds the pool return. The first step also raises alpha from 0 to 1, and the last one
		// fades to alpha 0.
		im.addSequence(delay(count),color(new Color(1.0f,0.2f,0.2f,1f),10),color(new Color(1.0f,1.0f,0.2f,1f),10),
				color(new Color(0.2f,1.0f,1.0f,1f),10),
				color(new Color(0.2f,0.2f,1.0f,1f),10),
				color(new Color(1.0f,0.2f,1.0f,1f),10),
				color(new Color(1.0f,0.2f,0.2f,1f),10),
				color(new Color(0.2f,1.0f,0.2f,1f),10),
				color(new Color(1.0f,1.0f,1.0f,0f),10),
				returnToPool(poolOfImages,im),removeActor());
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
	}
	
	/** Animate element on the screen */
	public void animateColorBomb(float xx,float yy,int count,Color color){
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "lightburst3",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		// A null colour keeps the image's current tint.
		if (color!=null)
		im.setColor(color);
		// Alpha is zeroed after tinting, so the image starts invisible whatever alpha the passed
		// colour has.
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}

	/** Animate element on the screen */
	public void animateCrystalBomb(float xx,float yy,int count,Color color){
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "crystalExplosion",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		if (color!=null)
		im.setColor(color);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		// The crystal burst grows only to 6x, against 13x for the other bursts.
		im.addAction(sequence(delay(count), scaleTo(6f, 6f, 65f)));
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}
	
	
	/** Animate element on the screen */
	public void animateColorBombSpecial(float xx,float yy,int count,Color color){
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "lightburst2",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		// There is no null check here, unlike animateColorBomb, so callers pass a colour.
		im.setColor(color);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}
	
	/** Animate element on the screen */
	public void animateNineSquare(int posx,int posy,int count,Color color){
			
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "rune",posx,posy,false);
		
		im.setHeight(StoneSetup.stoneHeight*3);
		im.setWidth(StoneSetup.stoneWidth*3);
		
		im.getColor().a = 0;
		
		// Centred on grid cell (posx, posy), so the 3x3-stone rune covers that cell and its eight
		// neighbours.
		im.setCenterX(StoneSetup.gridLeft + posx*StoneSetup.stoneWidth + StoneSetup.stoneWidth/2);
		im.setCenterY(StoneSetup.gridBottom + posy*StoneSetup.stoneHeight + StoneSetup.stoneHeight/2);
		
		if (color==null){
			im.addAction(sequence(delay(count),alpha(1f,5f),delay(10),alpha(0f,10f),returnToPool(poolOfImages,im),removeActor()));
		}else{
			// The colour action also moves alpha toward the colour's own alpha, so a translucent
			// colour never reaches full opacity.
			im.addAction(sequence(delay(count),color(color,5f),delay(10),alpha(0f,10f),returnToPool(poolOfImages,im),removeActor()));
			
		}
		
	}

	/** Animate element on the screen */
	public void animateSquare(int posx,int posy,int count,Color color){
			
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "square",posx,posy,false);
		
		im.setHeight(StoneSetup.stoneHeight*1.5f);
		im.setWidth(StoneSetup.stoneWidth*1.5f);
		
		im.getColor().a = 0;

		// This is the cell corner plus 0.3 of a stone, not a centring; with stoneWidth 100 the
		// 150-wide image starts 30 right of the cell's left edge.
		im.setX(StoneSetup.gridLeft + posx*StoneSetup.stoneWidth + StoneSetup.stoneWidth*0.3f);
		im.setY(StoneSetup.gridBottom + posy*StoneSetup.stoneHeight + StoneSetup.stoneHeight*0.3f);
		
		
		im.addAction(sequence(delay(count),alpha(1f,5f),delay(10),alpha(0f,10f),returnToPool(poolOfImages,im),removeActor()));
		
	}
	
	
	
	public void animateReducingCloud(Stone p,int count){
		// This returns before anything is taken from the pool, so a cleared cell costs nothing.
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "circlepoof",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		// The fade runs 2 + 50 = 52, outlasting the 25-long scale, so the image returns to the
		// pool after both end.
		im.addAction(sequence(delay(count),alpha(0.5f,2f),alpha(0f,50f),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(2f,2f,25)));
		

	}
	
	
	public void animateReducingStone(Stone p,int count){
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "stoneborder",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		// 2 + 30 = 32, again longer than the 25 scale.
		im.addAction(sequence(delay(count),alpha(0.5f,2f),alpha(0f,30f,Interpolation.sineOut),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(2f,2f,25)));

	}

	public void animateReducingGhost(Stone p,int count){
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "ghostdrop",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setProportionalWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		// The ghost starts at half size around its centre and grows to 1.5x over 30.
		im.setScaleX(0.5f);
		im.setScaleY(0.5f);
		
		// 5 + 40 = 45, longer than the 30-long scale and rise, so the pool return comes last.
		im.addAction(sequence(delay(count),alpha(0.8f,5f),alpha(0f,40f,Interpolation.sineOut),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(1.5f,1.5f,30,Interpolation.sineOut)));
		// ghost floats upwards while fading
		im.addAction(sequence(delay(count),moveTo(im.getX(),im.getY()+180f,30,Interpolation.sineOut)));

	}

	
	public void animateReducingGem(Stone p,int count){
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "circlepoof",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		im.addAction(sequence(delay(count),alpha(0.5f,2f),alpha(0f,50f),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(2f,2f,25)));
		

	}
	/** Add small dark blue shape that grows and fades */
	public void smallDarkBlueShape(int posx,int posy,Stone p,int delay,float scale){
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "maskDarkBlue",1,1,false);
		
		im.setX(Stone.getShadowX(posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(posy)+StoneSetup.stoneHeight*0.06f);

		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		im.addDelayed(delay,alpha(0.9f,5f),alpha(0f,20f),returnToPool(poolOfImages,im),removeActor());
		im.addDelayed(delay, scaleTo(scale,scale, 25));
		
		
	}
	/** Add small pink-tinted shape that grows and fades */
	public void smallDarkPinkShape(int posx,int posy,Stone p,int delay,float scale){
		// This reuses the blue mask, with the tint set by the r, g and b values below; alpha stays
		// 0 until the delayed fade.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "maskDarkBlue",1,1,false);
		
		im.setX(Stone.getShadowX(posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(posy)+StoneSetup.stoneHeight*0.06f);

		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		im.getColor().r = 1f;
		im.getColor().g = 0.5f;
		im.getColor().b = 0.8f;
		
		im.addDelayed(delay,alpha(0.9f,5f),alpha(0f,20f),returnToPool(poolOfImages,im),removeActor());
		// This grows 20% more than the blue variant for the same scale argument.
		im.addDelayed(delay, scaleTo(scale*1.2f,scale*1.2f, 25));
		
		
	}

	
	
	
	/** Animate element on the screen */
	public void animatePoofCircle(float xx,float yy,int count){
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "poofwhite",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		// Nine colour steps of 10 each run for 90, past the 75 scale. The last three drop alpha to
		// 0.75, then 0.5, then 0 before the pool return.
		im.addSequence(delay(count),color(new Color(0.0859375f,0.875f,0.75f,1f),10),
				color(new Color(0.0703125f,0.74609375f,0.6796875f,1f),10),
				color(new Color(0f,0.67578125f,0.68359375f,1f),10),
				color(new Color(0.0859375f,0.875f,0.75f,1f),10),
				color(new Color(0.0703125f,0.74609375f,0.6796875f,1f),10),
				color(new Color(0f,0.67578125f,0.68359375f,1f),10),

				color(new Color(0.0703125f,0.74609375f,0.6796875f,0.75f),10),
				color(new Color(0.0859375f,0.875f,0.75f,0.5f),10),
				color(new Color(0.0859375f,0.0859375f,0.0859375f,0f),10),
				
				returnToPool(poolOfImages,im),removeActor());
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 75f)));
	}
	
	
}
