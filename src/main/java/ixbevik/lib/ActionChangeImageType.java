package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * One-shot action that sets the type of an image.
 */
public class ActionChangeImageType extends Action {

	private MaImage image;
	private int type;

	public void setImage( MaImage i ){
		image = i;
	}

	public void setType( int t ){
		type = t;
	}

	@Override
	public void reset () {
		super.reset();
		image = null;
	}

	@Override
	public boolean act(float delta) {
		image.type = type;
		return true;
	}

}
