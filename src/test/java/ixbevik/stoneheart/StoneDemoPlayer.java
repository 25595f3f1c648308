package ixbevik.stoneheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.FakeInput;
import ixbevik.desktop.Device;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.stonedemo.StoneDemo;
import ixbevik.stonedemo.StoneDemoApp;

/**
 * Starts the example game as the device stand-in does (run in the example's assets folder) and
 * plays it: taps, drags and keys go through a stand-in for Gdx.input, one update a step.
 */
public abstract class StoneDemoPlayer {
	StoneDemoApp app;
	StoneDemo game;
	/** The device stand-in, keeping the orders the game gives it. */
	Orders device = new Orders();
	Input realInput;
	FakeInput in = new FakeInput(null);

	static class Orders extends Device {
		ArrayList<String> orders = new ArrayList<String>();

		@Override
		public void order(String order) {
			orders.add(order);
			super.order(order);
		}
	}

	/** Starts the game with the flags the stand-in gives a phone and waits for the main screen. */
	void start(MaSystem subsystem, String locale) {
		App.system = MaSystem.GooglePlay;
		App.subsystem = subsystem;
		App.premium = true;
		App.width = 1280;
		App.height = 800;
		App.locale = locale;
		for (String p : new String[]{"prefs", "progress", "stat", "pref"}) Gdx.app.getPreferences("sd" + p).clear();
		realInput = Gdx.input;
		Gdx.input = in.as(Input.class);
		app = new StoneDemoApp(device);
		app.create();
		app.resize(1280, 800);
		game = (StoneDemo) app.screen;
		// the assets load on the asset manager's own thread
		long until = System.currentTimeMillis() + 20000;
		while (!"mainscreen".equals(game.round) && System.currentTimeMillis() < until) {
			game.update(app.frame++, 1);
			game.render();
		}
		assertEquals("mainscreen", game.round);
	}

	@After
	public void stop() {
		if (app != null) app.dispose();
		if (realInput != null) Gdx.input = realInput;
	}

	void step(int n) {
		for (int i = 0; i < n; i++) game.update(app.frame++, 1);
	}

	/** Runs until the board's animations and scheduled jobs are over. */
	void settle() {
		step(400);
	}

	void press(Actor a, float dx, float dy) {
		Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2 + dx, a.getHeight() / 2 + dy));
		game.stage.stageToScreenCoordinates(v);
		in.x = (int) v.x;
		in.y = (int) v.y;
	}

	void tap(Actor a) {
		press(a, 0, 0);
		in.touched = in.just = true;
		step(1);
		in.just = false;
		step(1);
		in.touched = false;
		step(2);
	}

	/** Presses on a and drags by dx, dy (stage units) before letting go. */
	void drag(Actor a, float dx, float dy) {
		press(a, 0, 0);
		in.touched = in.just = true;
		step(1);
		in.just = false;
		press(a, dx, dy);
		step(1);
		in.touched = false;
		step(2);
	}

	void key(int code) {
		in.keys.add(code);
		step(1);
		in.keys.remove(code);
		step(2);
	}

	/** The interface image (button) whose click is the given action. */
	MaInImage button(String click) {
		MaInImage found = find(game.stage.getRoot(), click);
		assertNotNull("no button " + click, found);
		return found;
	}

	MaInImage find(com.badlogic.gdx.scenes.scene2d.Group g, String click) {
		for (Actor a : g.getChildren()) {
			if (a instanceof MaInImage && click.equals(((MaInImage) a).click) && a.isTouchable()) return (MaInImage) a;
			if (a instanceof com.badlogic.gdx.scenes.scene2d.Group) {
				MaInImage i = find((com.badlogic.gdx.scenes.scene2d.Group) a, click);
				if (i != null) return i;
			}
		}
		return null;
	}

	String text(String name) {
		return game.specialText(name).label.getText().toString();
	}

	/** Opens the level from the map, as won before where locked, and starts it from its start dialog. */
	void play(int level) {
		Preferences progress = Gdx.app.getPreferences("sdprogress");
		if (progress.getInteger("l" + level, -2) < -1) progress.putInteger("l" + level, -1).flush();
		tap(button("screen-map"));
		tap(button("level-l" + level));
		assertEquals("level", game.round);
		step(60);
		tap(button("start"));
		step(30);
		assertEquals(MsiStatus.InGame, game.cstate.status);
	}

	/**
	 * Opens the test board (src/test/resources/levels/t1.svg) and starts it. Stones falling in
	 * come in Violet and Orange, which the board's five colours never match, so every move has a
	 * known outcome.
	 */
	void playTestBoard() {
		game.openLevel('t', 1);
		step(60);
		game.action(null, "start", 0);
		step(30);
		for (int x = 0; x < StoneState.maxmapx; x++)
			for (int y = StoneState.maxmapy; y < StoneState.maxmapy + StoneState.addy; y++)
				game.cstate.map.map[x][y].type = (x + y) % 2 == 0 ? StoneType.Violet : StoneType.Orange;
	}

	/**
	 * Gives the plain stones of a shipped level the test board's colours (with its spare move) and
	 * stills the refill.
	 */
	void calm() {
		StoneType[] c = {StoneType.Red, StoneType.Blue, StoneType.Yellow, StoneType.Green, StoneType.Pink};
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy; y++)
				if (at(x, y).type.isColor()) put(x, y, c[(x + 2*y) % 5]);
			for (int y = StoneState.maxmapy; y < StoneState.maxmapy + StoneState.addy; y++)
				game.cstate.map.map[x][y].type = (x + y) % 2 == 0 ? StoneType.Violet : StoneType.Orange;
		}
		put(5, 0, StoneType.Green);
		put(6, 0, StoneType.Green);
		put(7, 1, StoneType.Green);
	}

	/** Swaps two stones by taps and waits for the board. */
	void move(int x1, int y1, int x2, int y2) {
		step(5);
		tap(cell(x1, y1));
		tap(cell(x2, y2));
		settle();
	}

	/** The dialog over the level: the screen its elements came from, told by a named element. */
	String dialog() {
		if (game.specialElements.containsKey("_bettertime") && game.specialImage("_buttonyes").getParent() == game.groups.get(1)) return "failure";
		return "";
	}

	Stone at(int x, int y) {
		return game.cstate.getFromMap(x, y);
	}

	void put(int x, int y, StoneType type) {
		at(x, y).type = type;
		game.stoneApplyType(at(x, y), 0);
	}

	MaInImage cell(int x, int y) {
		return game.cstate.grid[x][y];
	}

	/** How many stones came in from above since the board was set. */
	int fallen() {
		int n = 0;
		for (int x = 0; x < StoneState.maxmapx; x++)
			for (int y = 0; y < StoneState.maxmapy; y++)
				if (at(x, y).type == StoneType.Violet || at(x, y).type == StoneType.Orange) n++;
		return n;
	}

	/** Every stone on the board has its image where it belongs, and no cell waits for a stone. */
	void assertBoardWhole() {
		for (int x = 0; x < StoneState.maxmapx; x++)
			for (int y = 0; y < StoneState.maxmapy; y++) {
				Stone s = at(x, y);
				if (s.type == StoneType.Empty) continue;
				assertTrue("no stone at " + x + "," + y, s.type != StoneType.Removed && s.stone != null);
				assertEquals(Stone.getStoneY(y), s.stone.getY(), 0.5f);
			}
	}
}
