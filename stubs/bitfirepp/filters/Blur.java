package bitfirepp.filters;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): the blur
 * filter's kinds. The effects keep their settings; no shader runs, and the scene is drawn
 * unchanged.
 */
public class Blur {
	public enum BlurType { Gaussian3x3, Gaussian3x3b }
}
