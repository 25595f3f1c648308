package ixbevik.newton;

/**
 * How a character is steered.
 */
public enum NeControlType{
	Joystick
}
