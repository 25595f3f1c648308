package ixbevik.newton;

/**
 * Particle effects of NeParticle.
 */
public enum NeParticleType{
	Droppings, SlowDroppings, Splash, SlowSplash, Explode, ExplodeEffect, SmallExplodeEffect,
	DownExplode, DownSlowDrop
}
