package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * One-shot action that gives its image actor another region.
 */
public class ActionSwapRegion extends Action {

	private TextureRegion region;

	public void setRegion( TextureRegion r ){
		region = r;
	}

	@Override
	public void reset () {
		super.reset();
		// Dropping the region keeps a pooled action from holding a texture.
		region = null;
	}

	@Override
	public boolean act(float delta) {
		// A non-MaImage actor is left unchanged, and the action still ends at once.
		if (actor instanceof MaImage) ((MaImage)actor).region = region;
		return true;
	}

}
