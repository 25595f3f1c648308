/*
 * A TemporalAction that moves a light's colour, alpha included, in a straight line to a target
 * colour.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import box2dLight.Light;

/**
 * Fades a light's colour to the target over the duration.
 */
public class fadeLightTo extends TemporalAction {
	Light light;
	Color start = new Color(), end = new Color(), now = new Color();

	public static Action theAction(Light light, Color color, float duration) {
		fadeLightTo a = new fadeLightTo();
		a.light = light;
		// end copies the colour's values, so later changes to the caller's Color do not alter the
		// fade.
		a.end.set(color);
		a.setDuration(duration);
		return a;
	}

	@Override
	protected void begin() {
		// Read when the action begins, not when it is built.
		start.set(light.getColor());
	}

	@Override
	protected void update(float percent) {
		// now is reused every frame; halfway from black to white it sets (0.5, 0.5, 0.5).
		light.setColor(now.set(start).lerp(end, percent));
	}
}
