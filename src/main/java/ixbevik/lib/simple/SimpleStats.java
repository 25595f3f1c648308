package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Counters of a game, kept in the preferences file of the given name; flush writes them.
 */
public class SimpleStats {

    Preferences prefs;

    public SimpleStats(String name) {
        prefs = Gdx.app.getPreferences(name);
    }

    public void intInc(String key, int by) {
        prefs.putInteger(key, prefs.getInteger(key, 0) + by);
    }

    /**
     * Keeps the largest value given; def is the value before any.
     */
    public void setMax(String key, int value, int def) {
        if (value > prefs.getInteger(key, def)) prefs.putInteger(key, value);
    }

    public void flush() {
        prefs.flush();
    }
}
