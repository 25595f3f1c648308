package bitfirepp.effects;

import com.badlogic.gdx.graphics.Texture;

import bitfirepp.PostProcessorEffect;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): darkens the
 * edges and tints through a colour table. The effects keep their settings; no shader runs, and the
 * scene is drawn unchanged.
 */
public class Vignette extends PostProcessorEffect {
	public int width, height, lutIndex1, lutIndex2;
	public boolean controlSaturation;
	public float intensity, saturation;
	public Texture lut;

	public Vignette(int width, int height, boolean controlSaturation) {
		this.width = width;
		this.height = height;
		this.controlSaturation = controlSaturation;
	}

	public void setIntensity(float v) { intensity = v; }
	public void setSaturation(float v) { saturation = v; }
	public void setLutTexture(Texture t) { lut = t; }
	public void setLutIndexVal(int index, int value) { if (index==0) lutIndex1 = value; else lutIndex2 = value; }
}
