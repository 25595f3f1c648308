package bitfirepp.effects;

import bitfirepp.PostProcessorEffect;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): blends each
 * frame with the previous ones. The effects keep their settings; no shader runs, and the scene is
 * drawn unchanged.
 */
public class MotionBlur extends PostProcessorEffect {
	public float blurOpacity;

	public void setBlurOpacity(float v) { blurOpacity = v; }
}
