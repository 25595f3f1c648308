package bitfirepp.effects;

import bitfirepp.PostProcessorEffect;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): mirrors the
 * picture as in water. The effects keep their settings; no shader runs, and the scene is drawn
 * unchanged.
 */
public class WaterReflector extends PostProcessorEffect {
	public int width, height;

	public WaterReflector(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
