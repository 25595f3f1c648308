package ixbevik.newton;

/**
 * Fields a character sinks into.
 */
public enum NeFieldType{
	Water, QuickSand
}
