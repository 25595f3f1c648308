package ixbevik.newton;

/**
 * How a character flies.
 */
public enum NeInteractFlyType{
	Normal
}
