/*
 * Checks that an ellipse move action, in either direction, takes the actor once round in forty
 * one-second steps and then removes itself.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActionMoveCircularTest {

	@Test
	public void goesRoundTheEllipseAndBackInTheGivenFrames() {
		for (int dir : new int[]{1, -1}) {
			Actor a = new Actor();
			a.setPosition(150, 200);
			// The start (150, 200) is the right end of the ellipse around (100, 200), with
			// half-axes 50 and 30.
			a.addAction(ActionMoveCircular.actionEllipse(100, 200, 50, 30, dir, false, 40));
			for (int i = 0; i < 10; i++) a.act(1);
			// a quarter of the way: the top of the ellipse, or the bottom clockwise
			assertEquals(100, a.getX(), 0.01f);
			assertEquals(200 + dir * 30, a.getY(), 0.01f);
			for (int i = 0; i < 29; i++) a.act(1);
			// After 39 steps the action is still running; the 40th step ends it.
			assertTrue(a.getActions().size == 1);
			a.act(1);
			assertEquals(150, a.getX(), 0.01f);
			assertEquals(200, a.getY(), 0.01f);
			assertEquals(0, a.getActions().size);
		}
	}
}
