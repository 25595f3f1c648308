/*
 * Represents a collectable coin: create gives it a static circular physics body tagged as a Coin,
 * animate queues its idle loop, update runs a one-time drop-in entrance for Flying and Timed coins
 * and counts down temporary type swaps, and delete hands it to the collect animation. The physics
 * body is kept in nucleus, and a null nucleus marks a collected coin, which getValue then scores
 * as 0. The firstseen flag is shared by update, animate and restorePosition: the entrance only
 * runs while it is still true, and animate only clears old actions then. A coin put back with
 * restorePosition falls into place and then bobs in a small diamond loop.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;

public class NeCoin extends NeActor {
	/**
	 * Shared by every coin; update adds one per entrance and restorePosition adds two per restore.
	 */
	static int sequence = 0;
	
	public void create(NeWorld w){
		create(w, 1f);
	}
	
	public void create(NeWorld w, float scale){
		// The radius is 1.1 × width × scale / 2 and the centre sits one radius right of and above
		// the actor's corner, so the body is a little wider than the sprite; for width 32 and
		// scale 1 the radius is 17.6 and the centre is (x + 17.6, y + 17.6).
		nucleus = w.createCircleNucleus(getX() + getWidth()*1.1f*scale/2 ,getY() + getWidth()*1.1f*scale/2 , getWidth()*1.1f*scale/2);
		nucleus.body.setType(BodyDef.BodyType.StaticBody);
		// Tagging the body with NeElementData lets contact handlers get from the body back to this
		// coin.
		nucleus.body.setUserData(new NeElementData(NeElementType.Coin, 0, this));
		MaPhys.setFrictionAndRestitution(nucleus.body, 10f, 0.5f);
		nucleus.body.setAngularDamping(1.0f);
		
		// cointype and region must already be set here, since they are copied as the type and
		// texture that update restores once a swapType timer runs out.
		normal = cointype;
		normalregion = region;
	}
	
	/**
	 * cointype is the current type and may be swapped for a while; normal and normalregion hold
	 * what to return to.
	 */
	NeCoinType cointype;
	NeCoinType normal;
	TextureRegion normalregion;
	
	Vector2 originalPosition; // needed when coins are restored back
	
	public NeCoin(){
	}
	
	/**
	 * Returns 0 once delete has cleared the nucleus, so a collected coin scores nothing; Gem
	 * values come from NeSettings, and any type not listed, such as Double, or a null type, scores
	 * 2.
	 */
	public int getValue(){
		
		if (nucleus == null){
			return 0;
		}
		
		if ((cointype == NeCoinType.Normal) || (cointype == NeCoinType.Flying) || (cointype == NeCoinType.Timed)){
			return 1;
		} else if (cointype == NeCoinType.Tenner){
			return 10;
		} else if (cointype == NeCoinType.Gem1){
			return NeSettings.gem1value;
		} else if (cointype == NeCoinType.Gem2){
			return NeSettings.gem2value;
		} else if (cointype == NeCoinType.Gem3){
			return NeSettings.gem3value;
		} else if (cointype == NeCoinType.Gem4){
			return NeSettings.gem4value;
		} else if (cointype == NeCoinType.Gem5){
			return NeSettings.gem5value;
		} else if (cointype == NeCoinType.Gem6){
			return NeSettings.gem6value;
		} else if (cointype == NeCoinType.Gem7){
			return NeSettings.gem7value;
		} else if (cointype == NeCoinType.Gem8){
			return NeSettings.gem8value;
		} else if (cointype == NeCoinType.Gem9){
			return NeSettings.gem9value;
		} else if (cointype == NeCoinType.Gem10){
			return NeSettings.gem10value;
		}
		
		return 2;
	}
	
	public void animate() {
		
		// Old actions are only cleared while firstseen is true, so after an entrance or restore a
		// further call adds another loop on top; rotator must be non-null when this runs.
		if (firstseen){
			this.clearActions();
			rotator.clearActions();
		}

		if (cointype == NeCoinType.Normal){
			
			// Each wobble block turns by 20 − 40 + 20 + 20 − 40 + 20 = 0 degrees, so the loop
			// never drifts in angle; a cycle is three squash-and-wobble passes, then a flip made
			// by squeezing the height to 0 and back.
			addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(1.1f, 0.8f, 10), 
				Actions.scaleTo(0.8f, 1.1f, 10),
				Actions.scaleTo(1.1f, 1.1f, 10),
				Actions.rotateBy(20,8),
				Actions.rotateBy(-40,8),
				Actions.rotateBy(20,8),
				Actions.rotateBy(20,8),
				Actions.rotateBy(-40,8),
				Actions.rotateBy(20,8),
				Actions.scaleTo(1.1f, 0.8f, 10), 
				Actions.scaleTo(0.8f, 1.1f, 10),
				Actions.scaleTo(1.1f, 1.1f, 10),
				Actions.rotateBy(20,8),
				Actions.rotateBy(-40,8),
				Actions.rotateBy(20,8),
				Actions.rotateBy(20,8),
				Actions.rotateBy(-40,8),
				Actions.rotateBy(20,8),
				Actions.scaleTo(1.1f, 0.8f, 10), 
				Actions.scaleTo(0.8f, 1.1f, 10),
				Actions.scaleTo(1.1f, 1.1f, 10),
				Actions.rotateBy(20,8),
				Actions.rotateBy(-40,8),
				Actions.rotateBy(20,8),
				Actions.rotateBy(20,8),
				Actions.rotateBy(-40,8),
				Actions.rotateBy(20,8),
				Actions.scaleTo(1.0f, 0.0f, 15),
				Actions.scaleTo(1.0f, 1.0f, 15)
				)));


		} else if (cointype == NeCoinType.Flying){
			
			addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.1f, 0.8f, 10), 
					Actions.scaleTo(0.8f, 1.1f, 10),
					Actions.scaleTo(1.1f, 1.1f, 10),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.scaleTo(1.1f, 0.8f, 10), 
					Actions.scaleTo(0.8f, 1.1f, 10),
					Actions.scaleTo(1.1f, 1.1f, 10),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.scaleTo(1.1f, 0.8f, 10), 
					Actions.scaleTo(0.8f, 1.1f, 10),
					Actions.scaleTo(1.1f, 1.1f, 10),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.scaleTo(1.0f, 0.0f, 15),
					Actions.scaleTo(1.0f, 1.0f, 15)
					)));

		} else if (cointype == NeCoinType.Timed){
			// timed coins get no idle animation
		} else if (cointype == NeCoinType.Double){
			
			// Double coins spin two full turns per cycle instead of wobbling, while rotator
			// repeats the squash scales without turning.
			addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(0.6f,0.6f,10),
					Actions.scaleTo(1.0f,0.9f,10),
					Actions.scaleTo(1.1f,1.1f,10),
					Actions.rotateBy(360,50),
					Actions.rotateBy(360,50),
					Actions.scaleTo(1.0f,0.0f,15),
					Actions.scaleTo(1.0f,1.0f,15)
					)));
			
				rotator.addAction(Actions.forever(Actions.sequence(
						Actions.scaleTo(0.6f,0.6f,10),
						Actions.scaleTo(1.0f,0.9f,10),
						Actions.scaleTo(1.1f,1.1f,10),
						Actions.scaleTo(1.0f,1.0f,15),
						Actions.scaleTo(1.0f,1.0f,15)
						)));
				
			
		} else {
			
				// Every other type gets the Normal loop; the outer sequence wraps only the forever
				// action.
				addAction(Actions.sequence(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.1f, 0.8f, 10), 
					Actions.scaleTo(0.8f, 1.1f, 10),
					Actions.scaleTo(1.1f, 1.1f, 10),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.scaleTo(1.1f, 0.8f, 10), 
					Actions.scaleTo(0.8f, 1.1f, 10),
					Actions.scaleTo(1.1f, 1.1f, 10),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.scaleTo(1.1f, 0.8f, 10), 
					Actions.scaleTo(0.8f, 1.1f, 10),
					Actions.scaleTo(1.1f, 1.1f, 10),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(20,8),
					Actions.rotateBy(-40,8),
					Actions.rotateBy(20,8),
					Actions.scaleTo(1.0f, 0.0f, 15),
					Actions.scaleTo(1.0f, 1.0f, 15)
					))));
		}	

	
	}
	
	public void delete(){
		if (nucleus != null){
			// Box2D locks the world during a step; the queued actions, which include nucleus move
			// and enable steps, are only fast-forwarded by 100 while it is unlocked.
			if (MaPhys.world.isLocked() == false){
				// world is not locked, so we can remove at this point
				act(100);
				getColor().a = 1.0f;
				setScale(1,1);
			}
			// Clearing here stops the idle and bob loops from running alongside the collect
			// animation.
			this.clearActions();
			rotator.clearActions();
			NeCommonAnimations.play(NePlatformerGame.settings.coinCollectAnimation, this);
			// Nulling nucleus makes a second delete call do nothing and drops getValue to 0.
			nucleus = null;
		}
	}


	/**
	 * Counts down once per update call; -1 means no pending revert, and reaching 0 restores the
	 * normal type.
	 */
	int timetonormal = -1;
	boolean firstseen = true;
	public MaImage rotator;
	
	/**
	 * howlong is counted in update calls: with 300, the 300th call brings timetonormal to 0 and
	 * that same call swaps back with -1; with 0 the next call reverts, and a negative value keeps
	 * the swap.
	 */
	public void swapType(NeCoinType type, TextureRegion region, int howlong){
		cointype = type;
		this.region = region;
		timetonormal = howlong;
	}
	
	public void restorePosition(float x, float y){
		// Does nothing unless originalPosition has been set.
		if (originalPosition != null){
			// The coin starts 100 above its saved spot with the body synced to it, invisible and
			// inactive while it falls in.
			setX(originalPosition.x);
			setY(originalPosition.y+100);
			
			updateNucleus();
			
			getColor().a = 0;
	
			followPhysics = false;
			
			if (nucleus != null){
				if (nucleus.body != null){
					nucleus.body.setType(BodyDef.BodyType.StaticBody);
					nucleus.body.setActive(false);
			
					sequence++;
					// It fades in over 20 while the second action drops it with pow2In over 20,
					// turns the body back on, then loops a diamond through +8/+8, +16/0, +8/−8 and
					// back to the saved spot, 30 per leg.
					addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 20) ));
					addAction(Actions.sequence(
						NeActions.moveWithNucleus(originalPosition.x,originalPosition.y, 20, Interpolation.pow2In), 
						NeActions.enableNucleus(nucleus),
						Actions.forever(Actions.sequence(
							NeActions.moveWithNucleus(originalPosition.x+8,originalPosition.y+8, 30), 
							NeActions.moveWithNucleus(originalPosition.x+16,originalPosition.y, 30), 
							NeActions.moveWithNucleus(originalPosition.x+8,originalPosition.y-8, 30), 
							NeActions.moveWithNucleus(originalPosition.x,originalPosition.y, 30) 
						))));
				
					
					if (rotator!=null){
						rotator.setVisible(true);
						rotator.getColor().a = 0;
						rotator.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 25) ));
						rotator.setY(rotator.getY()+100);
						
						// rotator.getY() is read when these actions are built, after the raise by
						// 100, so getY() - 100 is its old height.
						rotator.addAction(Actions.sequence(
								Actions.moveTo(rotator.getX(),rotator.getY()-100, 20, Interpolation.pow2In), 
								Actions.forever(Actions.sequence(
									Actions.moveTo(rotator.getX()+8,rotator.getY()-100+8, 30), 
									Actions.moveTo(rotator.getX()+16,rotator.getY()-100, 30), 
									Actions.moveTo(rotator.getX()+8,rotator.getY()-100-8, 30), 
									Actions.moveTo(rotator.getX(),rotator.getY()-100, 30) 
								))));		
						
					}
					
					// Clearing firstseen keeps update from running the Flying/Timed entrance over
					// this restore.
					firstseen = false;
					
					sequence++;
				}
			}
		}
	}
	
	public void update(final NePlatformerGame game){
		
		if ((cointype==NeCoinType.Flying) || (cointype==NeCoinType.Timed)){
			// Runs on the first update in which the coin's centre lies inside the smart camera's
			// area, while firstseen is still true.
			if ((firstseen == true) && (game.elements.smartcamera.area.contains(getCenterX(), getCenterY()))) {
			
				
				getColor().a = 0.0f;
				// The nucleus stays disabled for the 85-long fade and is enabled only when it
				// ends, so the body is off while the coin falls in.
				addAction(Actions.sequence(NeActions.disableNucleus(nucleus), Actions.alpha(0.0f), Actions.alpha(1.0f, 85), NeActions.enableNucleus(nucleus)));
				// getX() and getY() are read now, before the jump, so the coin leaps 500 up, falls
				// back to its placed spot, then bobs in the diamond loop.
				addAction(Actions.sequence(
					NeActions.moveWithNucleus(getX(),getY()+500, 0), 
					NeActions.moveWithNucleus(getX(),getY(), 85, Interpolation.pow2In), 
					Actions.forever(Actions.sequence(
						NeActions.moveWithNucleus(getX()+8,getY()+8, 30), 
						NeActions.moveWithNucleus(getX()+16,getY(), 30), 
						NeActions.moveWithNucleus(getX()+8,getY()-8, 30), 
						NeActions.moveWithNucleus(getX(),getY(), 30) 
					))));
				
				if (rotator != null){
					rotator.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 130)));
					rotator.addAction(Actions.sequence(
						Actions.moveTo(rotator.getX(),rotator.getY()+500, 0), 
						Actions.moveTo(rotator.getX(),rotator.getY(), 85, Interpolation.pow2In), 
						Actions.forever(Actions.sequence(
							Actions.moveTo(rotator.getX()+8,rotator.getY()+8, 30), 
							Actions.moveTo(rotator.getX()+16,rotator.getY(), 30), 
							Actions.moveTo(rotator.getX()+8,rotator.getY()-8, 30), 
							Actions.moveTo(rotator.getX(),rotator.getY(), 30) 
						))));				
				}
				
				firstseen = false;
				
				sequence++;
				// act(1) applies the zero-length jump in this update rather than on the next act
				// call.
				act(1);
			}
		}
		
		// The timer is checked after the entrance, once per call, whatever the coin type.
		if (timetonormal > 0){
			timetonormal--;
		}
		
		if (timetonormal == 0){
			swapType(this.normal, this.normalregion, -1);
		}
		

	}
}
