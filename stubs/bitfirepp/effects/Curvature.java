package bitfirepp.effects;

import bitfirepp.PostProcessorEffect;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): bends the
 * picture like a curved screen. The effects keep their settings; no shader runs, and the scene is
 * drawn unchanged.
 */
public class Curvature extends PostProcessorEffect {
}
