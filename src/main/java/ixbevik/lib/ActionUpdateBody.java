package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Moves the body of its MaPhysImage actor to the actor.
 */
public class ActionUpdateBody extends Action {

	@Override
	public boolean act(float delta) {
		((MaPhysImage)actor).physPredate(MaPhys.multiplier);
		return true;
	}

}
