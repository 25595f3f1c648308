package bitfirepp;

/*
 * STAND-IN for the post-processing library bitfirepp (not served by any registry): the base of the
 * effects. The effects keep their settings; no shader runs, and the scene is drawn unchanged.
 */
public abstract class PostProcessorEffect {
}
