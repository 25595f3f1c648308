package bitfirepp.effects;

import bitfirepp.PostProcessorEffect;
import bitfirepp.filters.Blur;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): a bloom effect.
 * The effects keep their settings; no shader runs, and the scene is drawn unchanged.
 */
public class Bloom extends PostProcessorEffect {
	public int width, height;
	public float baseIntensity, threshold, bloomIntensity, baseSaturation, bloomSaturation, blurAmount;
	public Blur.BlurType blurType;
	public int blurPasses;

	public Bloom(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setBaseIntesity(float v) { baseIntensity = v; }
	public void setThreshold(float v) { threshold = v; }
	public void setBloomIntesity(float v) { bloomIntensity = v; }
	public void setBaseSaturation(float v) { baseSaturation = v; }
	public void setBloomSaturation(float v) { bloomSaturation = v; }
	public void setBlurAmount(float v) { blurAmount = v; }
	public void setBlurType(Blur.BlurType v) { blurType = v; }
	public void setBlurPasses(int v) { blurPasses = v; }
}
