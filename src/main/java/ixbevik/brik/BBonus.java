/*
 * A bonus image with a box body that has zero gravity and a six-image trail fed by a 200-slot
 * position ring buffer. update records the position each call and places the trails the same way
 * BBall does. rebuildBody replaces the body at a new scale.
 */
package ixbevik.brik;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;

public class BBonus extends MaPhysImage {
	static final int maxOld = 200;
	char letter;
	public MaImage trails[] = new MaImage[6];
	int poz = 0;
	float oldX[] = new float[maxOld], oldY[] = new float[maxOld];

	float sX = 1f, sY = 1f;
	boolean used = false;

	@Override
	public void reset() {
		super.reset();

		for (int n = 0; n < 6; n++) {
			if (trails[n] != null) {
			}
			trails[n] = null;
		}
		oldX = new float[maxOld];
		oldY = new float[maxOld];
		poz = 0;
		sX = 1f;
		sY = 1f;
		used = false;

	}

	/**
	 * A non-null trails[0] is taken to mean all six trails are set, so they must be assigned
	 * together. Trail n follows the position 5n frames back, and trail 0 sits on the current
	 * position.
	 */
	public void update(boolean rescaled, long frame) {
		oldX[poz] = getX();
		oldY[poz] = getY();

		poz++;
		poz %= maxOld;
		if (trails[0] != null) {
			if (rescaled) {
				for (int n = 0; n < 6; n++) {
					trails[n].setWidth(this.getWidth() * (0.8f - n / 10f));
					trails[n].setHeight(this.getWidth() * (0.8f - n / 10f));
					trails[n].getColor().a = 0.8f - n / 10f;
				}
			}
			// each trail follows a position recorded 5 frames further back
			for (int n = 0; n < 6; n++) {
				int oldPoz = poz - n * 5 - 1;
				if (oldPoz < 0)
					oldPoz += maxOld;

				trails[n].setX(oldX[oldPoz] + this.getWidth() / 2 - trails[n].getWidth() / 2);
				trails[n].setY(oldY[oldPoz] + this.getHeight() / 2 - trails[n].getHeight() / 2);
			}
		}

	}

	/**
	 * Unlike BBall, this does not carry velocity over, and gravity scale 0 means the body moves
	 * only by velocities set elsewhere. Tag 12 marks it as a bonus.
	 */
	@Override
	public void rebuildBody(float scale) {
		if (body != null) {
			MaPhys phys = MaPhysScreen.phys;
			MaPhys.destroyBody(body);
		}

		sX = scale;
		sY = scale;

		this.setScale(sX);
		this.setScale(sY);
		float x = this.getX() + this.getWidth() * scale / 2;
		float y = this.getY() + this.getHeight() * scale / 2;

		body = MaPhysScreen.phys.addRectangle(x, y, this.getWidth() * scale / 2, this.getHeight() * scale / 2, 1f * scale);
		MaPhysScreen.phys.setFriction(body, 1);
		body.setGravityScale(0);

		body.setUserData(new BBData(12, this));
	}
}
