package ixbevik.lib;

import com.badlogic.gdx.Preferences;

/**
 * State of a game that keeps itself in preferences.
 */
public abstract class MaState {
	public abstract void load(Preferences p);
	public abstract void save(Preferences p);
	public abstract void clear();
}
