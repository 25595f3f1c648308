/*
 * Holds two linked stones, an image, a vector and a group number that starts at -1.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.math.Vector2;

import ixbevik.lib.MaImage;

public class StoneBound
{

	public Stone bound1;
	public Stone bound2;
	public MaImage boundImage;
	public Vector2 boundvector;
	public int group;

	public StoneBound(Stone b1, Stone b2)
	{
		bound1 = b1;
		bound2 = b2;
		group = -1;

	}

}
