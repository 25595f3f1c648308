/*
 * Runs a Box2D world through the physics screen and through MaPhys directly. One test checks that
 * a falling ball's image keeps pace with its body. The other checks that the moveToWithBody action
 * moves a body along with its actor. Both set MaPhys.multiplier to 25 pixels per metre and dispose
 * the world in finally, so a failed assertion does not leave it open.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Manifold;

import ixbevik.GLRunner;
import ixbevik.brik.BBall;
import ixbevik.libese.App;

@RunWith(GLRunner.class)
public class MaPhysTest {

	/**
	 * Syncs its embodied images as BNewGame does: bodies to images before the step, images to
	 * bodies after it.
	 */
	static class PhysScreen extends MaPhysScreen {
		PhysScreen(App app) {
			super(app);
		}

		@Override
		public void actionPredatePhys() {
			for (MaPhysImage o : embodied) o.physPredate(MaPhys.multiplier);
		}

		@Override
		public void actionStartPhys() {
		}

		@Override
		public void actionUpdatePhys() {
			for (MaPhysImage o : embodied) o.physUpdate(MaPhys.multiplier);
		}

		@Override
		public void beginContact(Contact contact) {
		}

		@Override
		public void endContact(Contact contact) {
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
		}
	}

	@Test
	public void aBallFallsUnderGravityAndItsImageFollowsItsBody() {
		PhysScreen s = new PhysScreen(new App(null));
		try {
			// Sets a downward gravity of 10. The multiplier is set after this call and before the
			// ball's body is built, so rebuildBody converts the ball's pixel bounds at 25 pixels a
			// metre.
			s.initPhys(0, -10, true, 0);
			MaPhys.multiplier = 25;
			BBall ball = new BBall();
			ball.setWidth(20);
			ball.setHeight(20);
			ball.setPosition(100, 500);
			ball.rebuildBody(1);
			s.embodied.add(ball);

			// Sixty updates numbered 1 to 60 with no dropped frames, which the assertions below
			// treat as one second of simulated time.
			for (int f = 1; f <= 60; f++) s.update(f, 0);

			// one second at 10 m/s² is about 5 m, 127 pixels at 25 a metre
			assertEquals(100, ball.getX(), 0.01f);
			assertTrue("y: " + ball.getY(), ball.getY() < 380 && ball.getY() > 360);
			// The image sits at its body's centre in metres times 25, less half its 20 pixel size:
			// a body centre at 15 m gives 375 - 10 = 365.
			assertEquals(ball.body.getPosition().y * 25 - 10, ball.getY(), 0.01f);
		} finally {
			s.dispose();
		}
	}

	@Test
	public void moveToWithBodyTakesTheBodyAlong() {
		MaPhys phys = new MaPhys(0, 0, true);
		try {
			MaPhys.multiplier = 25;
			MaPhysImage im = new MaPhysImage();
			im.setSize(40, 40);
			// A circle of radius 20 centred at (20, 20) pixels, the centre of the 40 by 40 image
			// at its origin. So each body position below is the image's corner plus 20, divided by
			// 25.
			im.body = MaPhys.addCircle(20, 20, 20, 1);
			im.addAction(MaActions.moveToWithBody(200, 100, 10));

			// Five of the action's ten one-second steps are half the move: the corner goes to
			// (100, 50), so the body centre is (120 / 25, 70 / 25) = (4.8, 2.8).
			for (int i = 0; i < 5; i++) im.act(1);
			assertEquals(100, im.getX(), 0.01f);
			assertEquals((100 + 20) / 25f, im.body.getPosition().x, 0.001f);
			assertEquals((50 + 20) / 25f, im.body.getPosition().y, 0.001f);

			// After the remaining five steps the action ends at its target, and the body centre
			// reaches (220 / 25, 120 / 25) = (8.8, 4.8).
			for (int i = 0; i < 5; i++) im.act(1);
			assertEquals((200 + 20) / 25f, im.body.getPosition().x, 0.001f);
			assertEquals((100 + 20) / 25f, im.body.getPosition().y, 0.001f);
		} finally {
			phys.dispose();
		}
	}
}
