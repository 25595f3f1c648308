package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Destroys the body of an image and leaves the image without one.
 */
public class ActionRemoveBody extends Action {

	private MaPhysImage im;

	public void setImage( MaPhysImage i ){
		im = i;
	}

	@Override
	public boolean act(float delta) {
		MaPhys.destroyBody(im.body);
		im.body = null;
		return true;
	}

}
