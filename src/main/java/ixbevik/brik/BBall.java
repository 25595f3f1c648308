/*
 * A physics ball or shot whose update runs once per frame. update fixes stalled or out-of-bounds
 * motion every 90 frames, counts down timers, carries and releases a ball stuck to a paddle, and
 * clamps speed depending on the barrier. It then records the position into a ring buffer that
 * places the shadow and the six trail images. rebuildBody recreates the circular body at a new
 * scale and keeps the old velocity. reset restores the fields to their starting values, and
 * setSubtype changes the texture, colours and, for some subtypes, the size and animations.
 */
package ixbevik.brik;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.Mel;

public class BBall extends MaPhysImage {

	/**
	 * Holds the last scale given to rebuildBody; update uses it to offset the shadow by scale *
	 * 10.
	 */
	float sX, sY;
	MaImage shadow;
	float pointBoost = 0;

	/**
	 * The oldest trail reads 26 entries back (n = 5), so 200 slots hold more than enough history.
	 */
	static final int maxOld = 200;
	/**
	 * Index 0 is the trail nearest the ball; null entries are skipped everywhere.
	 */
	public MaImage trails[] = new MaImage[6];
	float oldX[] = new float[maxOld], oldY[] = new float[maxOld];

	float bouncePosition = 0;
	float minSpeedAbove = 25;
	float maxSpeedAbove = 40;
	/**
	 * An axis counts as stalled when its speed is under minSpeedBelow * 0.4, i.e. below 1.6 by
	 * default.
	 */
	final float minimalMulti = 0.4f;
	float minSpeedBelow = 4;
	float maxSpeedBelow = 30;

	public int ignorePaddle = 0;

	/**
	 * Next write index into oldX/oldY, wrapping at maxOld.
	 */
	int poz = 0;
	boolean lost = false;
	int subtype = 0;

	Vector2 stickedVelocity;
	BPaddle stickedPaddle = null;
	Vector2 initialStickPoint = new Vector2(0, 0);
	int unstickCountdown = 0;

	/**
	 * Only references to the trails and shadow are dropped here; their actors are not removed.
	 */
	@Override
	public void reset() {
		super.reset();

		pointBoost = 0;
		shadow = null;
		for (int n = 0; n < 6; n++) {
			if (trails[n] != null) {
			}
			trails[n] = null;
		}
		sX = 0;
		sY = 0;
		bouncePosition = 0;
		minSpeedAbove = 25;
		maxSpeedAbove = 40;
		minSpeedBelow = 4;
		maxSpeedBelow = 30;
		ignorePaddle = 0;
		poz = 0;
		oldX = new float[maxOld];
		oldY = new float[maxOld];
		lost = false;
		subtype = 0;
		stickedPaddle = null;
		initialStickPoint = new Vector2(0, 0);
		unstickCountdown = 0;
		stickedVelocity = null;
		justShot = 0;

	}

	/**
	 * Clears velocity, then applies a force scaled by 200 / (multiplier / 50), e.g. multiplier 100
	 * and vx 3 give a force of 300. Does nothing without a body.
	 */
	public void moveBall(float vx, float vy) {

		if (body != null) {
			body.setLinearVelocity(0, 0);
			body.applyForceToCenter(vx * 200 / (MaPhys.multiplier / 50), vy * 200 / (MaPhys.multiplier / 50), true);
		}

	}

	public BBall() {
		super();

	}

	/**
	 * region is reset to "ball" first, so leaving the fireball subtype restores the plain texture.
	 * Subtypes without a case keep their current colours.
	 */
	public void setSubtype(int value, BNewGame game) {
		subtype = value;

		region = game.getRegion("ball");

		switch (subtype) {
		case 0:
			this.getColor().r = 1;
			this.getColor().g = 1;
			this.getColor().b = 1;
			for (int n = 0; n < 6; n++) {
				if (trails[n] != null) {
					trails[n].getColor().r = 1;
					trails[n].getColor().g = 1;
					trails[n].getColor().b = 1;
				}
			}
			break;
		case 1: // fireball
			this.getColor().r = 1;
			this.getColor().g = 1;
			this.getColor().b = 1;
			region = game.getRegion("ball-fireball");

			for (int n = 0; n < 6; n++) {
				if (trails[n] != null) {
					trails[n].getColor().r = 1;
					trails[n].getColor().g = 0.7f;
					trails[n].getColor().b = 0.3f;
				}
			}
			break;
		case 3:
			this.getColor().r = 0.3f;
			this.getColor().g = 0.6f;
			this.getColor().b = 1f;
			for (int n = 0; n < 6; n++) {
				if (trails[n] != null) {
					trails[n].getColor().r = 1f;
					trails[n].getColor().g = 0.3f;
					trails[n].getColor().b = 0.3f;
				}
			}
			break;
		case 4:
			this.getColor().r = 1f;
			this.getColor().g = 1f;
			this.getColor().b = 1f;
			// Subtypes 4 and 6 enlarge the image and clear all actions; subtype 4 then restarts a
			// pulse and a continuous spin around the centre.
			this.setWidth(55.3f);
			this.setHeight(55.3f);
			for (int n = 0; n < 6; n++) {
				if (trails[n] != null) {
					trails[n].getColor().r = 1f;
					trails[n].getColor().g = 1f;
					trails[n].getColor().b = 0.2f;
				}
			}
			this.clearActions();
			this.setOriginCenter();
			this.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10))));
			this.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(359, 120))));
			break;

		case 6:
			this.getColor().r = 1f;
			this.getColor().g = 1f;
			this.getColor().b = 1f;
			this.setWidth(55.3f);
			this.setHeight(55.3f);
			for (int n = 0; n < 6; n++) {
				if (trails[n] != null) {
					trails[n].getColor().r = 1f;
					trails[n].getColor().g = 1f;
					trails[n].getColor().b = 1f;
				}
			}
			this.clearActions();
			this.setOriginCenter();
			break;
		}
	}

	/**
	 * Keeps the ball inside x 5..760 and y 10..1240 by flipping the matching velocity component
	 * and snapping the position. It needs a non-null body, which the caller in update guarantees.
	 * physPredate runs only when something moved.
	 */
	public void reverseBoundarySpeed() {
		boolean updated = false;

		if (this.getX() < 5) {
			updated = true;
			body.setLinearVelocity(-body.getLinearVelocity().x, body.getLinearVelocity().y);
			this.setX(5);
		}
		if (this.getX() > 760) {
			updated = true;
			body.setLinearVelocity(-body.getLinearVelocity().x, body.getLinearVelocity().y);
			this.setX(760);
		}
		if (this.getY() > 1240) {
			updated = true;
			body.setLinearVelocity(body.getLinearVelocity().x, -body.getLinearVelocity().y);
			this.setY(1240);
		}
		if (this.getY() < 10) {
			updated = true;
			body.setLinearVelocity(body.getLinearVelocity().x, -body.getLinearVelocity().y);
			this.setY(10);
		}

		if (updated) {
			physPredate(MaPhys.multiplier);
		}
	}

	/**
	 * While positive, it suppresses the 90-frame boundary and stall checks; update decrements it
	 * once per call.
	 */
	int justShot = 0;

	public void update(boolean rescaled, long frame, boolean aboveBarrier, float paddleSpeed, boolean closeToPaddle) {
		if (body != null) {

			if (justShot > 0) {
				justShot--;
			}

			Vector2 speed = body.getLinearVelocity();
			float scale = 1f;

			// Fixes at most one stalled axis per check, y before x: a nonzero speed doubles (0.5
			// becomes 1.0), and zero gets a random value from randF(-0.8, 0.32).
			if (frame % 90 == 0 && justShot == 0) {
				reverseBoundarySpeed();

				if (speed.y < minSpeedBelow * minimalMulti && speed.y > -minSpeedBelow * minimalMulti) {

					if (speed.y != 0)
						speed.y *= 2;
					else
						speed.y = Mel.randF(-minSpeedBelow * 0.2f, minSpeedBelow * minimalMulti * 0.2f);
					body.setLinearVelocity(speed.x, speed.y);
				} else if (speed.x < minSpeedBelow * minimalMulti && speed.x > -minSpeedBelow * minimalMulti) {
					if (speed.x != 0)
						speed.x *= 2;
					else
						speed.x = Mel.randF(-minSpeedBelow * 0.2f, minSpeedBelow * minimalMulti * 0.2f);
					body.setLinearVelocity(speed.x, speed.y);
				}

			}

			if (ignorePaddle > 0) {
				ignorePaddle--;
			}

			if (stickedPaddle != null) {

				// A paddle that is neither sticky nor at its start position forces the countdown
				// negative, so release happens this same frame.
				if (!stickedPaddle.sticky && !stickedPaddle.startPosition) {
					unstickCountdown = -1;
				}

				this.setX(stickedPaddle.getX() + initialStickPoint.x);
				this.setY(stickedPaddle.getY() + initialStickPoint.y);
				// Release needs a stored velocity; without one, the check below still detaches
				// from a non-sticky paddle but sets no velocity.
				unstickCountdown--;

				// if last unsticked, or paddle isn't sticky

				if (unstickCountdown <= 0 && stickedVelocity != null && stickedPaddle != null) {

					this.setY(stickedPaddle.getY() + initialStickPoint.y);

					if (BNewGame.paddlePhysics) {
						// Rescales to the paddle's unstick speed and forces y to be non-negative,
						// e.g. (3, -4), length 5, speed 30 gives (18, -24), then (18, 24).
						stickedVelocity.scl(stickedPaddle.unstickspeed / stickedVelocity.len());
						if (stickedVelocity.y < 0) {
							stickedVelocity.y = -stickedVelocity.y;
						}
					}
					// Lets the ball leave the paddle for 15 frames before paddle contact is
					// ignored no longer.
					ignorePaddle = 15;
					body.setLinearVelocity(stickedVelocity.x, stickedVelocity.y);

					stickedPaddle = null;
				}
				if (stickedPaddle != null && !stickedPaddle.sticky && !stickedPaddle.startPosition) {
					stickedPaddle = null;

				}

			}
			// Shots (subtype 2) skip the speed clamp. The clamp is 25..40 above the barrier and
			// 4..30 below it; for example, speed 50 above gives scale 0.8. Zero speed is skipped
			// to avoid dividing by zero.
			if (subtype != 2) {
				if (aboveBarrier) {
					if (body.getLinearVelocity().len() > maxSpeedAbove)
						scale = maxSpeedAbove / body.getLinearVelocity().len();
					else if (body.getLinearVelocity().len() == 0)
						scale = 1;
					else if (body.getLinearVelocity().len() < minSpeedAbove)
						scale = minSpeedAbove / body.getLinearVelocity().len();

				} else {
					if (body.getLinearVelocity().len() > maxSpeedBelow)
						scale = maxSpeedBelow / body.getLinearVelocity().len();
					else if (body.getLinearVelocity().len() == 0)
						scale = 1;
					else if (body.getLinearVelocity().len() < minSpeedBelow)
						scale = minSpeedBelow / body.getLinearVelocity().len();

					// make it not slower than paddle
					if (body.getLinearVelocity().len() * scale < paddleSpeed && closeToPaddle) {
						// This cancels any clamp, down or up, for this frame, e.g. speed 35 over
						// max 30 would scale by 0.857, but near a paddle moving at 40 the ball
						// keeps 35.
						scale = 1f;
					}

				}

				if (scale != 1f && scale != 0f) {

					body.setLinearVelocity(body.getLinearVelocity().scl(scale));

				}
			}

		}
		// Recorded every call, even without a body, so the trails keep following.
		oldX[poz] = this.getX();
		oldY[poz] = this.getY();
		poz++;
		poz %= maxOld;

		if (rescaled) {
			if (shadow != null) {
				shadow.setWidth(this.getWidth() * 0.95f);
				shadow.setHeight(this.getHeight() * 0.95f);
			}

			for (int n = 0; n < 6; n++) {
				if (trails[n] != null) {
					// Trail n is (0.8 - n/10) of the ball width with the same alpha, e.g. trail 0
					// is 80% and 0.8, trail 5 is 30% and 0.3. Height also uses the width, so
					// trails stay square.
					trails[n].setWidth(this.getWidth() * (0.8f - n / 10f));
					trails[n].setHeight(this.getWidth() * (0.8f - n / 10f));
					trails[n].getColor().a = 0.8f - n / 10f;
				}
			}
		}
		if (shadow != null) {
			shadow.setX(this.getX() + sX * 10);
			shadow.setY(this.getY() - sY * 10);
		}

		// each trail follows a position recorded 5 frames further back
		for (int n = 0; n < 6; n++) {

			// poz was already advanced, so trail 0 reads the position just written. With poz 3,
			// trail 1 reads 3 - 5 - 1 = -3, which wraps to 197.
			int oldPoz = poz - n * 5 - 1;

			if (oldPoz < 0)
				oldPoz += maxOld;
			if (trails[n] != null) {
				trails[n].setX(oldX[oldPoz] + this.getWidth() / 2 - trails[n].getWidth() / 2);
				trails[n].setY(oldY[oldPoz] + this.getHeight() / 2 - trails[n].getHeight() / 2);
			}

		}

		if (subtype == 4) {
		}
	}

	/**
	 * Builds a circle centred on the scaled image, e.g. x 100, width 40, scale 1.5 gives a centre
	 * x of 130 and a radius of 30. It restores the previous velocity so rescaling does not stop
	 * the ball.
	 */
	@Override
	public void rebuildBody(float scale) {
		Vector2 oldspeed = null;
		if (body != null) {
			oldspeed = body.getLinearVelocity();
			MaPhys.destroyBody(body);
			body = null;
		}

		sX = scale;
		sY = scale;

		this.setScale(sX);
		this.setScale(sY);

		float x = this.getX() + this.getWidth() * scale / 2;
		float y = this.getY() + this.getHeight() * scale / 2;

		@SuppressWarnings("static-access")
		MaPhys phys = MaPhysScreen.phys;

		body = phys.addCircle(x, y, this.getWidth() * scale / 2, 1f * scale);
		MaPhysScreen.phys.setFriction(body, 1);
		body.setFixedRotation(true);

		// Tag 5 marks this body as a ball in its user data.
		body.setUserData(new BBData(5, this));
		if (oldspeed != null) {
			body.setLinearVelocity(oldspeed);
		}
	}

}
