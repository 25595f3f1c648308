package ixbevik.lib;

/**
 * The type of the value behind a MaOption; Button is an option row with no stored value.
 */
public enum MaFieldType {
	Boolean, Int, Float, String, Button
}
