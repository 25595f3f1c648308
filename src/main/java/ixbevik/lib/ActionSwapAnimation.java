/*
 * A scene2d action that, once, pushes a named animation onto an Animage's animated object with the
 * given loop flag and may set its alpha. On any other actor it changes nothing but still finishes
 * at once.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.simple.Animage;

public class ActionSwapAnimation extends Action {

	private String animation;
	private boolean removed;
	private boolean loop;
	private float alpha;
	
	public ActionSwapAnimation(){
		removed = false;
	}
	
	public void setAnimation( String anim ){
		animation = anim;
	}
	public void setLoop( boolean b ){
		loop = b;
	}
	
	@Override
	public void reset () {
	  super.reset();
	  removed = false;
	}

	/** Lets a repeating action swap the animation again on each round. */
	@Override
	public void restart () {
	  removed = false;
	}
	
	public static ActionSwapAnimation theAction( String animation, boolean loop ){
		ActionSwapAnimation a = new ActionSwapAnimation();
		a.setAnimation( animation );
		a.setLoop( loop );
		return a;
	}
	
	@Override
	public boolean act(float delta) {
		if (!removed){
			removed = true;
			if (actor instanceof Animage){
				((Animage)actor).animated.pushAnimation(animation, false, loop);
				
				// Zero means keep the current alpha: alpha 0.5 is copied to animated.alpha, while
				// 0 leaves the old value in place.
				if (alpha != 0)
					((Animage)actor).animated.alpha = alpha;
				
			}
			return true;
		}else
			return true;
	}

	public void setAlpha( float a ){
		alpha = a;
	}
	
}
