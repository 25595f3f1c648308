package bitfirepp.filters;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): the television
 * filter's colour modes and effect flags. The effects keep their settings; no shader runs, and the
 * scene is drawn unchanged.
 */
public class CrtScreen {
	public enum RgbMode { ChromaticAberrations }

	public enum Effect {
		TweakContrast(1), Vignette(2), Tint(4), Scanlines(8), PhosphorVibrance(16), ScanDistortion(32);

		public final int v;

		Effect(int v) {
			this.v = v;
		}
	}
}
