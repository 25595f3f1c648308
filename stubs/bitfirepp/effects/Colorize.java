package bitfirepp.effects;

import com.badlogic.gdx.graphics.Color;

import bitfirepp.PostProcessorEffect;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): maps the
 * picture to three colours. The effects keep their settings; no shader runs, and the scene is
 * drawn unchanged.
 */
public class Colorize extends PostProcessorEffect {
	public Color dark, middle, light;

	public Colorize(Color dark, Color middle, Color light) {
		this.dark = dark;
		this.middle = middle;
		this.light = light;
	}
}
