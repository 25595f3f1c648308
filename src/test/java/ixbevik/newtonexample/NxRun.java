package ixbevik.newtonexample;

import java.lang.reflect.Field;

import com.badlogic.gdx.AbstractInput;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.desktop.Device;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MsiLevelData;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.newton.NeCharacter;
import ixbevik.newton.NeObject;

/**
 * The example as the device stand-in starts it, run frame by frame through the screen's update
 * and render, with keys held as the keyboard would, and taps on the interface.
 */
class NxRun {
	NxApp app;
	NxGame game;
	static long frame;
	boolean[] keys;

	NxRun() throws Exception {
		this(1);
	}

	/**
	 * Levels up to the given one open, as when the ones before have been played.
	 */
	NxRun(int open) throws Exception {
		App.system = MaSystem.GooglePlay;
		App.subsystem = MaSystem.PhoneTablet;
		App.premium = true;
		App.width = 800;
		App.height = 1280;
		app = new NxApp(new Device());
		for (String p : new String[] { "pref", "progress" }) Gdx.app.getPreferences(App.prefix + p).clear();
		for (int l = 2; l <= open; l++) new MsiLevelData().saveLevelStatus('l', l, -1);
		app.create();
		app.resize(480, 768);
		game = (NxGame) app.screen;
		Field f = AbstractInput.class.getDeclaredField("pressedKeys");
		f.setAccessible(true);
		keys = (boolean[]) f.get(Gdx.input);
		java.util.Arrays.fill(keys, false);
		game.manager.finishLoading();
		for (int i = 0; i < 50 && !game.round.equals("mainscreen"); i++) frames(1);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.update(frame++, 0);
			game.render();
		}
	}

	/**
	 * The key held for n frames, then let go for a frame.
	 */
	void press(int key, int n) {
		keys[key] = true;
		frames(n);
		keys[key] = false;
		frames(1);
	}

	void hold(int key, boolean down) {
		keys[key] = down;
	}

	/**
	 * A tap on the interface's element that runs the command.
	 */
	void tap(String command) {
		Actor button = null;
		for (Actor a : game.curIntGroup.getChildren())
			if (a instanceof MaInImage && ((MaInImage) a).click.equals(command)) button = a;
		game.touch.set(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
		game.interfaceTouchedReact();
		frames(2);
	}

	/**
	 * From the main screen into level n, started by a key.
	 */
	void level(int n) {
		tap("level-l" + n);
		press(Keys.F, 2);
		frames(5);
	}

	NeCharacter ch() {
		return game.elements.characters.get(0);
	}

	NeObject object(String name) {
		for (NeObject o : game.elements.objects) if (name.equals(o.getName())) return o;
		return null;
	}

	void put(float x, float y) {
		ch().setPos(x, y);
		ch().stop();
		frames(1);
	}
}
