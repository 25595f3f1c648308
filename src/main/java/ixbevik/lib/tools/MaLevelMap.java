package ixbevik.lib.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.lib.MaScreen;
import ixbevik.libese.App;
import ixbevik.libese.MaSaveable;

/**
 * A level-select map larger than the screen, held in group and scrolled by dragging it with the
 * finger or by moveMap. min and max limit the group's position so that the map always covers the
 * visible area; a map smaller than the screen along an axis does not scroll along it.
 */
public class MaLevelMap implements MaSaveable {

	public Group group = new Group();
	public Vector2 min = new Vector2(), max = new Vector2();

	boolean dragging = false;
	Vector2 last = new Vector2();

	/**
	 * Empties the map and puts it on top of the screen's stage; its position is kept when
	 * keepPosition is set, otherwise it goes back to (0, 0).
	 */
	public void clear(MaScreen s, boolean keepPosition){
		float x = group.getX(), y = group.getY();
		s.clearToFront(group);
		if (keepPosition) group.setPosition(x, y);
		dragging = false;
	}

	/**
	 * Works out the limits from the map's children, once they are loaded, and keeps the map
	 * within them.
	 */
	public void init(MaScreen s){
		float x1 = Float.MAX_VALUE, y1 = Float.MAX_VALUE, x2 = -Float.MAX_VALUE, y2 = -Float.MAX_VALUE;
		for (Actor a : group.getChildren()){
			x1 = Math.min(x1, a.getX());
			y1 = Math.min(y1, a.getY());
			x2 = Math.max(x2, a.getX() + a.getWidth());
			y2 = Math.max(y2, a.getY() + a.getHeight());
		}
		min.set(App.width - App.px - x2, App.height - App.py - y2);
		max.set(App.px - x1, App.py - y1);
		if (min.x > max.x) min.x = max.x = 0;
		if (min.y > max.y) min.y = max.y = 0;
		moveMap(0, 0);
	}

	/**
	 * Drags the map while the screen is touched; touch gets the touch in stage coordinates.
	 */
	public void touchMap(Vector2 touch, MaScreen s){
		if (drag(touch, s)) moveMap(last.x - touch.x, last.y - touch.y);
		last.set(touch);
	}

	/**
	 * Reads the touch into touch; true when it goes on from the previous frame's.
	 */
	boolean drag(Vector2 touch, MaScreen s){
		boolean was = dragging;
		dragging = Gdx.input.isTouched();
		if (!dragging) return false;
		touch.set(Gdx.input.getX(), Gdx.input.getY());
		s.stage.screenToStageCoordinates(touch);
		return was;
	}

	/**
	 * Moves the view over the map by (dx, dy): the map itself goes the other way.
	 */
	public void moveMap(float dx, float dy){
		group.setPosition(MathUtils.clamp(group.getX() - dx, min.x, max.x), MathUtils.clamp(group.getY() - dy, min.y, max.y));
	}

	/**
	 * Shows a corner of the map: 1 the left or bottom end, -1 the right or top one, 0 leaves
	 * that axis.
	 */
	public void moveToCorner(int cx, int cy){
		if (cx != 0) group.setX(cx > 0 ? max.x : min.x);
		if (cy != 0) group.setY(cy > 0 ? max.y : min.y);
	}

	@Override
	public void save(Preferences prefs, String prefix){
		prefs.putFloat(prefix + "mapx", group.getX());
		prefs.putFloat(prefix + "mapy", group.getY());
	}

	@Override
	public void load(Preferences prefs, String prefix){
		group.setPosition(prefs.getFloat(prefix + "mapx", group.getX()), prefs.getFloat(prefix + "mapy", group.getY()));
	}

}
