package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves its actor from a start position to an end position. Without a start position it starts
 * where the actor is when the action begins.
 */
public class ActionMoveFromTo extends TemporalAction {

	protected float startX, startY, endX, endY;
	protected boolean startSet;

	public void setPosition( float x, float y ){
		endX = x;
		endY = y;
	}

	public void setStartPosition( float x, float y ){
		startX = x;
		startY = y;
		startSet = true;
	}

	@Override
	protected void begin () {
		if (!startSet){
			startX = actor.getX();
			startY = actor.getY();
		}
	}

	@Override
	protected void update (float percent) {
		actor.setPosition( startX + (endX - startX) * percent, startY + (endY - startY) * percent );
	}

	/**
	 * Clears the start so a pooled instance takes the actor's position again.
	 */
	@Override
	public void reset () {
		super.reset();
		startSet = false;
	}

}
