package ixbevik.lib;

/**
 * Button prefs of the rows of an options table (MaOptionsScreen).
 */
public class MaOptionPrefs extends MaButtonPrefs {
}
