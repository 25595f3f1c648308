package ixbevik.lib;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import ixbevik.libese.App;
import ixbevik.libese.MaSaveable;

/**
 * An image with a Box2D body at its centre, shifted by (shX,shY). physUpdate moves the image to
 * its body, physPredate the body to its image.
 */
public class MaPhysImage extends MaImage implements MaSaveable {

	public Body body = null;
	public float shX = 0, shY = 0;

	/**
	 * Subclasses build their own body here.
	 */
	public void rebuildBody(float scale){
	}

	/**
	 * Images without an active body, or hidden (alpha 0), are not synced either way.
	 */
	public void physUpdate(float multiplier){
		if (body==null || !body.isActive() || getColor().a<=0) return;

		Vector2 v = body.getPosition();
		setX(v.x*multiplier-getWidth()/2f-shX);
		setY(v.y*multiplier-getHeight()/2f-shY);
		setRotation((float)Math.toDegrees(body.getAngle()));
	}

	public void physPredate(float multiplier){
		if (body==null || !body.isActive() || getColor().a<=0) return;
		body.setTransform((getX()+getWidth()/2f+shX) / multiplier,(getY()+getHeight()/2f+shY) / multiplier,(float) Math.toRadians(getRotation()));
	}

	/**
	 * The body is destroyed, so a pooled image comes back without one.
	 */
	@Override
	public void reset(){
		super.reset();
		MaPhys.destroyBody(body);
		body = null;
		shX = 0;
		shY = 0;
	}

	/**
	 * Width and height are saved without sign, with the flips apart.
	 */
	@Override
	public void save(Preferences p, String prefix){
		App.saveValue(p, prefix, "x", getX());
		App.saveValue(p, prefix, "y", getY());
		App.saveValue(p, prefix, "width", getWidth());
		App.saveValue(p, prefix, "height", getHeight());
		App.saveValue(p, prefix, "fx", fx);
		App.saveValue(p, prefix, "fy", fy);
		App.saveValue(p, prefix, "rot", getRotation());
		App.saveValue(p, prefix, "type", type);
	}

	@Override
	public void load(Preferences p, String prefix){
		setX((float) App.loadValue(p, prefix, "x", getX()));
		setY((float) App.loadValue(p, prefix, "y", getY()));
		setWidth((float) App.loadValue(p, prefix, "width", getWidth()) * ((boolean) App.loadValue(p, prefix, "fx", fx) ? -1 : 1));
		setHeight((float) App.loadValue(p, prefix, "height", getHeight()) * ((boolean) App.loadValue(p, prefix, "fy", fy) ? -1 : 1));
		setRotation((float) App.loadValue(p, prefix, "rot", getRotation()));
		type = (int) App.loadValue(p, prefix, "type", type);
	}
}
