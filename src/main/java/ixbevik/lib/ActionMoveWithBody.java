package ixbevik.lib;

/**
 * Moves a MaPhysImage like ActionMoveFromTo, and its body with it.
 */
public class ActionMoveWithBody extends ActionMoveFromTo {

	@Override
	protected void update (float percent) {
		super.update(percent);
		((MaPhysImage)actor).physPredate(MaPhys.multiplier);
	}

}
