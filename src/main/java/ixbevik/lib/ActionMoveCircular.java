package ixbevik.lib;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

/**
 * Takes its actor once round an ellipse centred at (x, y) in the action's duration (frames, as
 * the screens act their stages by 1 each update). The actor starts at its own angle from the
 * centre, so one already on the ellipse goes on from where it is; one at the centre starts at the
 * right end. A negative direction turns clockwise. With centred the actor's centre follows the
 * ellipse, otherwise its position does.
 */
public class ActionMoveCircular extends TemporalAction {

	private float x, y, r1, r2, direction, rotation, start;
	private boolean centred, rotate, startSet;

	public static ActionMoveCircular actionEllipse(float x, float y, float r1, float r2, float direction, boolean centred, float duration){
		ActionMoveCircular a = MaActions.action(ActionMoveCircular.class);
		a.x = x; a.y = y;
		a.r1 = r1; a.r2 = r2;
		a.direction = direction;
		a.centred = centred;
		a.rotate = false;
		a.setDuration(duration);
		return a;
	}

	/**
	 * The actor also turns with its travel round the ellipse, starting from rotation (degrees).
	 */
	public static ActionMoveCircular actionEllipse(float x, float y, float r1, float r2, float direction, boolean centred, float duration, float rotation){
		ActionMoveCircular a = actionEllipse(x, y, r1, r2, direction, centred, duration);
		a.rotate = true;
		a.rotation = rotation;
		return a;
	}

	public static ActionMoveCircular actionCircle(float x, float y, float r, float direction, boolean centred, float duration){
		return actionEllipse(x, y, r, r, direction, centred, duration);
	}

	/**
	 * The start angle is taken once, so a repeated action keeps to the same path.
	 */
	@Override
	protected void begin () {
		if (!startSet){
			float ax = actor.getX(), ay = actor.getY();
			if (centred){ ax += actor.getWidth()/2; ay += actor.getHeight()/2; }
			start = (float)Math.atan2((ay - y)/r2, (ax - x)/r1);
			startSet = true;
		}
	}

	@Override
	protected void update (float percent) {
		float a = start + (direction < 0 ? -1 : 1) * MathUtils.PI2 * percent;
		float px = x + r1 * (float)Math.cos(a), py = y + r2 * (float)Math.sin(a);
		if (centred) actor.setPosition(px, py, Align.center);
		else actor.setPosition(px, py);
		if (rotate) actor.setRotation(rotation + (a - start) * MathUtils.radiansToDegrees);
	}

	@Override
	public void reset () {
		super.reset();
		startSet = false;
	}

}
