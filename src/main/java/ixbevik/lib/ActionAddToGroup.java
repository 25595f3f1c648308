/*
 * A scene2d action that, on its first act call, moves its actor from its current parent into the
 * given group and then reports itself finished.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ActionAddToGroup extends Action {

	private Group group;
	private boolean removed;
	
	public ActionAddToGroup(){
		removed = false;
	}
	
	public void setGroup( Group g ){
		group = g;
	}
	
	@Override
	public void reset () {
	  super.reset();
	  removed = false;
	}
	
	public static ActionAddToGroup theAction( Group g ){
		ActionAddToGroup a = new ActionAddToGroup();
		a.setGroup(g);
		return a;
	}
	
	@Override
	public boolean act(float delta) {
		// The removed flag makes the move happen once; reset clears it so a pooled instance moves
		// its next actor too.
		if ( !removed ){
			removed = true;
			actor.remove();
			group.addActor( actor );
			return true;
		}else
			return true; 
	}

}
