package ixbevik.libese;

import com.badlogic.gdx.Preferences;

/**
 * Something that stores itself in preferences under keys that start with the given prefix.
 */
public interface MaSaveable {
	public void save(Preferences prefs, String prefix);
	public void load(Preferences prefs, String prefix);
}
