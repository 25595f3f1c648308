package bitfirepp.effects;

import bitfirepp.PostProcessorEffect;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): draws the
 * picture in coarse pixels. The effects keep their settings; no shader runs, and the scene is
 * drawn unchanged.
 */
public class Pixelator extends PostProcessorEffect {
	public int pixelWidth, pixelHeight;

	public Pixelator(int pixelWidth, int pixelHeight) {
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
	}
}
