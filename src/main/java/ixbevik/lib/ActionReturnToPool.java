/*
 * A scene2d action that recycles a MaImage: when it runs, it detaches the image, drops its
 * actions, resets it and frees it into the pool for a later obtain.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

public class ActionReturnToPool  extends Action {

	private MaImage im;
	private boolean removed;
	private Pool pool;
	
	public ActionReturnToPool(){
		removed = false;
	}
	
	public void setImage( MaImage i ){
		im = i;
	}
	public void setPoolPool( Pool p ){
		pool = p;
	}
		
	@Override
	public void reset () {
	  super.reset();
	  removed = false;
	}
	
	public static ActionReturnToPool theAction( Pool pool, MaImage i ){
		ActionReturnToPool a = new ActionReturnToPool();
		a.setImage(i);
		a.setPoolPool(pool);
		return a;
	}
	
	@Override
	public boolean act(float delta) {
		// Detaching and resetting before free means the pool never hands out an image that is
		// still in a group or still carries old actions.
		im.remove();
		im.clearActions();
		im.reset();
		removed = true;
		pool.free(im);
		return true;
	}

	
}
