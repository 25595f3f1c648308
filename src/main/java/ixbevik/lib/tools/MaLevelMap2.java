package ixbevik.lib.tools;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.lib.MaScreen;
import ixbevik.libese.App;

/**
 * A level map that scrolls sideways only. It has no group until a game gives it one.
 */
public class MaLevelMap2 extends MaLevelMap {

	public MaLevelMap2(){
		group = null;
	}

	/**
	 * Drags the map sideways; a non-zero speed moves it by the drag times speed instead, as for
	 * a scroll bar that stands for the whole map.
	 */
	public void touchMap(Vector2 touch, MaScreen s, float speed){
		if (drag(touch, s)) group.setX(MathUtils.clamp(group.getX() + (touch.x - last.x) * (speed != 0 ? speed : 1), min.x, max.x));
		last.set(touch);
	}

	/**
	 * Scrolls the map so that a (one of its actors) is in the middle of the screen, as far as
	 * the limits allow.
	 */
	public void moveMapToCenter(Actor a){
		group.setX(MathUtils.clamp(App.width/2f - a.getX() - a.getWidth()/2, min.x, max.x));
	}

	/**
	 * How far the map is scrolled: 0 at its left end, 1 at its right end.
	 */
	public float getXPercentage(){
		if (max.x == min.x) return 0;
		return (max.x - group.getX()) / (max.x - min.x);
	}

}
