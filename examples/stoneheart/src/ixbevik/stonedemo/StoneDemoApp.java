package ixbevik.stonedemo;

import ixbevik.lib.simple.MsiApp;
import ixbevik.libese.IActivityHandler;

/**
 * The App of the example match-3 game: holds the one StoneDemo screen. Started by the device
 * stand-in (see the README) with the design size 1280 x 800.
 */
public class StoneDemoApp extends MsiApp {

	public StoneDemoApp(IActivityHandler iah) {
		super(iah);
		prefix = "sd";
	}

	@Override
	public void create() {
		reloadDefaultPrefs();
		screen = new StoneDemo(this);
		screen.resume();
		isInitialized = true;
	}

	/** The texts of the screens are translated as the game's own: by the screen's locale files. */
	@Override
	public String gl(String s) {
		return screen != null ? screen.gl(s) : s;
	}
}
