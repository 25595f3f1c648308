package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.lib.MaImage;

/**
 * An image (such as a bubble) that keeps to its target, shifted by shiftX, shiftY.
 */
public class NeFollower extends MaImage {
	Actor target;
	public float shiftX, shiftY;

	public NeFollower(Actor target, float shiftX, float shiftY) {
		this.target = target;
		this.shiftX = shiftX;
		this.shiftY = shiftY;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		setPosition(target.getX() + shiftX, target.getY() + shiftY);
	}
}
