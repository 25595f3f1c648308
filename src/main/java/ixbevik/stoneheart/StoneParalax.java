/*
 * Moves an actor for parallax: its offset from its starting position is (speed-1) times the given
 * offset, so speed 1 leaves it fixed and speed 0 shifts it by -x, -y.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class StoneParalax {
	
	float speedx=0,speedy=0;
	float origx=0,origy=0;
	Actor source;
	
	public StoneParalax(Actor source, float sx, float sy){
		this.source=source;
		speedx=sx;speedy=sy;
		origx=source.getX();
		origy=source.getY();
	}
		
	public void update(float x, float y){
		source.setX(origx-x+speedx*x);
		source.setY(origy-y+speedy*y);
	}
	
}
