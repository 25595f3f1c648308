/*
 * Moves a group of images along with this actor: when positionAccordingly is set, each act places
 * image i at the actor's position plus shiftx[i] and shifty[i], and may copy the rotation. shiftx
 * and shifty need at least as many entries as images.
 */
package ixbevik.newton;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import ixbevik.lib.MaImage;

@Deprecated
public class NeActorMultiple extends NeActor {

	Array<MaImage> images = new Array<MaImage>();
	FloatArray shiftx = new FloatArray();
	FloatArray shifty = new FloatArray();
	
	boolean positionAccordingly = false;
	boolean rotateAccordingly = false;
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (positionAccordingly){
			for (int i=0;i<images.size;i++){
				MaImage im = images.get(i);
				im.setX(positionX()+shiftx.get(i));
				im.setY(positionY()+shifty.get(i));
				if (rotateAccordingly){
					im.setRotation(getRotation());
				}
			}
		}
	}
	
}
