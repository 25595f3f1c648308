package ixbevik.lib;

/**
 * The logical keys and axes of a controller; MaControllerMapping maps each to a device code.
 */
public enum MaControllerKey {
	A, B, X, Y, Left, Right, Up, Down, Select, Back, Menu, Exit, TriggerL1, TriggerL2, TriggerR1, TriggerR2,
	Axis1LR, Axis1UD, Axis2LR, Axis2UD, AxisDpadLR, AxisDpadUD, Stick1
}
