package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Turns the body of an image on or off, if it still has one.
 */
public class ActionBodyActive extends Action {

	private MaPhysImage im;
	private boolean flag;

	public void setImage( MaPhysImage i ){
		im = i;
	}
	public void setFlag( boolean b ){
		flag = b;
	}

	@Override
	public boolean act(float delta) {
		if (im.body!=null) im.body.setActive(flag);
		return true;
	}

}
