package ixbevik.newton;

/**
 * How a projectile turns.
 */
public enum NeProjectileType{
	Normal, Rotating, ContantlyRotating, PulseRotating
}
