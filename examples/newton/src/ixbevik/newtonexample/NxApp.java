package ixbevik.newtonexample;

import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

/**
 * The example platformer: one screen, NxGame, from the start.
 */
public class NxApp extends App {

	public NxApp(IActivityHandler handler) {
		super(handler);
		prefix = "nx";
	}

	@Override
	public void create() {
		reloadDefaultPrefs();
		screen = new NxGame(this);
	}
}
