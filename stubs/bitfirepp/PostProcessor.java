package bitfirepp;

import com.badlogic.gdx.utils.Array;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): captures the
 * scene and draws it through the added effects. The effects keep their settings; no shader runs,
 * and the scene is drawn unchanged.
 */
public class PostProcessor {
	public Array<PostProcessorEffect> effects = new Array<PostProcessorEffect>();

	public PostProcessor(boolean useDepth, boolean useAlphaChannel, boolean use32Bits) {
	}

	public void addEffect(PostProcessorEffect effect) {
		effects.add(effect);
	}

	/**
	 * With no effect to apply, drawing straight to the screen gives the picture that capturing
	 * and then drawing the capture unchanged would give, so nothing is captured.
	 */
	public void capture() {
	}

	public void render() {
	}

	public void rebind() {
	}

	public void dispose() {
		effects.clear();
	}
}
