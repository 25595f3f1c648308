/*
 * Static factories that build pooled scene2d actions. Each one obtains an instance from the libGDX
 * pool for its class through action, which also attaches that pool so the action goes back to it
 * when it is removed from its actor. The factory then sets the parameters that action needs.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class MaActions {

	  /**
	   * Pools.get keeps one pool per action class, and setPool lets the action free itself back
	   * into that pool. A reused instance can still hold values from its last use, so each factory
	   * sets every field it relies on.
	   */
	  public static <T extends Action> T action (Class<T> type) {
		    Pool<T> pool = Pools.get(type);
		    T action = pool.obtain();
		    action.setPool(pool);
		    return action;
	  }
	  
	  public static ActionChangeImageType changeType( MaImage i, int type ){
		  ActionChangeImageType a = MaActions.action(ActionChangeImageType.class);
		  a.setImage(i);
		  a.setType(type);
		  return a;
	  }
	  

	  
	  /**
	   * Moves from (x1, y1) to (x, y) over duration with the given interpolation; the overload
	   * without interpolation sets only the positions and duration.
	   */
	  public static ActionMoveFromTo moveFromTo ( float x1, float y1, float x, float y, float duration, Interpolation interpolation) {
		  ActionMoveFromTo a = MaActions.action(ActionMoveFromTo.class);
		  a.setPosition(x,y);
		  a.setStartPosition(x1,y1);
		  a.setDuration(duration);
		  a.setInterpolation(interpolation);
		  return a;
	  }
	  
	  public static ActionBodyActive setBodyActive( boolean active, MaPhysImage i ){
		  ActionBodyActive a = MaActions.action(ActionBodyActive.class);
		  a.setFlag(active);
		  a.setImage(i);
		  return a;
	  }

	  public static ActionSwapRegion swapRegion( TextureRegion region ){
		  ActionSwapRegion a = MaActions.action(ActionSwapRegion.class);
		  a.setRegion(region);
		  return a;
	  }
	  
	  /**
	   * Passing alpha 0 tells ActionSwapAnimation to keep the animation's current alpha. It also
	   * replaces any alpha left behind by an earlier use of the pooled instance.
	   */
	  public static ActionSwapAnimation swapAnimation( String animation, boolean loop ){
		  ActionSwapAnimation a = MaActions.action(ActionSwapAnimation.class);
		  a.setAnimation(animation);
		  a.setLoop(loop);
		  a.setAlpha(0);
		  return a;
	  }
	  
	  public static ActionSwapAnimation swapAnimation( String animation, boolean loop, float alpha ){
		  ActionSwapAnimation a = MaActions.action(ActionSwapAnimation.class);
		  a.setAnimation(animation);
		  a.setLoop(loop);
		  a.setAlpha(alpha);
		  return a;
	  }
	  
	  public static ActionMoveFromTo moveFromTo ( float x1, float y1, float x, float y, float duration) {
		  ActionMoveFromTo a = MaActions.action(ActionMoveFromTo.class);
		  a.setPosition(x,y);
		  a.setStartPosition(x1,y1);
		  a.setDuration(duration);
		  return a;
	  }
	  
	  /**
	   * Takes the same fields as moveFromTo, but the pooled class is ActionMoveWithBody, returned
	   * under the more general ActionMoveFromTo type.
	   */
	  public static ActionMoveFromTo moveFromToWithBody ( float x1, float y1, float x, float y, float duration) {
		  ActionMoveWithBody a = MaActions.action(ActionMoveWithBody.class);
		  a.setPosition(x,y);
		  a.setStartPosition(x1,y1);
		  a.setDuration(duration);
		  return a;
	  }
	  
	  /**
	   * Sets only the target and the duration; no start position is given.
	   */
	  public static ActionMoveFromTo moveToWithBody ( float x, float y, float duration) {
		  ActionMoveWithBody a = MaActions.action(ActionMoveWithBody.class);
		  a.setPosition(x,y);
		  a.setDuration(duration);
		  return a;
	  }
	  
	  public static ActionMoveFromTo moveFromToWithBody ( float x1, float y1, float x, float y, float duration, Interpolation i) {
		  ActionMoveWithBody a = MaActions.action(ActionMoveWithBody.class);
		  a.setPosition(x, y);
		  a.setStartPosition(x1, y1);
		  a.setDuration(duration);
		  a.setInterpolation(i);
		  return a;
	  }
	  
	  public static ActionMoveFromTo moveToWithBody ( float x, float y, float duration, Interpolation i) {
		  ActionMoveWithBody a = MaActions.action(ActionMoveWithBody.class);
		  a.setPosition(x,y);
		  a.setDuration(duration);
		  a.setInterpolation(i);
		  return a;
	  }
	  
	  /**
	   * Takes no parameters, so the pooled instance is returned as obtained.
	   */
	  public static ActionUpdateBody updateBody(){
		  ActionUpdateBody a = MaActions.action(ActionUpdateBody.class);
		  return a;
	  }
	  
	  public static ActionAddToGroup addToGroup( Group i){
		  ActionAddToGroup a = MaActions.action(ActionAddToGroup.class);
		  a.setGroup(i);
		  return a;
	  }
	  
	  public static ActionRemoveBody removeBody( MaPhysImage i ){
		  ActionRemoveBody a = MaActions.action(ActionRemoveBody.class);
		  a.setImage(i);
		  return a;
	  }
	  
	  /**
	   * Stores both the image and the pool it goes back to; the action itself still returns to its
	   * own pool through action.
	   */
	  public static ActionReturnToPool returnToPool( Pool<MaImage> pool, MaImage a ){
		  ActionReturnToPool ac = MaActions.action(ActionReturnToPool.class);
		  ac.setImage(a);
		  ac.setPoolPool(pool);
		  return ac;
	  }
	  
	  public static ActionPlaySound playSound( String string, float volume ) {
		  ActionPlaySound a = MaActions.action( ActionPlaySound.class );
		  a.setSound(string);
		  a.setVolume(volume);
		  return a;
	  }
	  
}
