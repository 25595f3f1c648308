package bitfirepp.effects;

import bitfirepp.PostProcessorEffect;
import bitfirepp.filters.CrtScreen;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): an old
 * television screen. The effects keep their settings; no shader runs, and the scene is drawn
 * unchanged.
 */
public class CrtMonitor extends PostProcessorEffect {
	public int width, height, effectsMask;
	public boolean barrelDistortion, performBlur;
	public CrtScreen.RgbMode mode;
	public float tintR = 1, tintG = 1, tintB = 1;

	public CrtMonitor(int width, int height, boolean barrelDistortion, boolean performBlur, CrtScreen.RgbMode mode, int effectsMask) {
		this.width = width;
		this.height = height;
		this.barrelDistortion = barrelDistortion;
		this.performBlur = performBlur;
		this.mode = mode;
		this.effectsMask = effectsMask;
	}

	public void setTint(float r, float g, float b) {
		tintR = r;
		tintG = g;
		tintB = b;
	}
}
