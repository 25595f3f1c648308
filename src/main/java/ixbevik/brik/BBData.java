/*
 * Pairs an integer tag with an image for physics body user data (ball 5, bonus 12).
 */
package ixbevik.brik;

import ixbevik.lib.MaImage;

public class BBData {
	public int type;
	public MaImage object;

	public BBData(int type, MaImage object) {
		this.type = type;
		this.object = object;
	}
}
