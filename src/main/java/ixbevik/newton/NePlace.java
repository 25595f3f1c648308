package ixbevik.newton;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaImage;

/**
 * A hidden passage: the foreground images inside it fade out while a character is in it.
 */
public class NePlace extends NeWall {
	public Array<MaImage> elements = new Array<MaImage>();
	int inside = 0; // fixtures of characters inside

	public NePlace(float x, float y, float w, float h) {
		super(x, y, w, h);
	}

	public void hideElements() {
		inside++;
		for (MaImage im : elements) { im.clearActions(); im.addAction(Actions.alpha(0, 20)); }
	}

	public void showElements() {
		if (inside > 0) inside--;
		if (inside > 0) return;
		for (MaImage im : elements) { im.clearActions(); im.addAction(Actions.alpha(1, 20)); }
	}
}
