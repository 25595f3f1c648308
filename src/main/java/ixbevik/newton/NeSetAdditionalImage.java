package ixbevik.newton;

/**
 * An extra layer image of a manually animated object; x and y are percentages of its size.
 */
public class NeSetAdditionalImage {
	public String imageToLoad;
	public float scale = 1;
	public float x, y;
}
