package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.FakeInput;
import ixbevik.desktop.Device;
import ixbevik.lib.MaInImage;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/**
 * BRIK started as the device stand-in starts it, with a finger and keys in place of Gdx.input:
 * taps and key presses reach the game through its own input polling, and frames go through the
 * screen's update.
 */
class Play {
	static final String[] STORES = {"brprogress", "breasyprogress", "brsh", "brpref", "brstate"};

	BApp app;
	BNewGame game;
	long frame;
	FakeInput in = new FakeInput(null);
	Input real = Gdx.input;

	/** A first start: no progress, gems or saved state. */
	Play(MaSystem subsystem) {
		for (String s : STORES) {
			Preferences p = Gdx.app.getPreferences(s);
			p.clear();
			p.flush();
		}
		start(subsystem);
	}

	/** Starts again, keeping what the last run stored. */
	Play(Play before) {
		start(App.subsystem);
		frame = before.frame;
	}

	void start(MaSystem subsystem) {
		App.system = MaSystem.GooglePlay;
		App.subsystem = subsystem;
		App.premium = true;
		App.width = 800;
		App.height = 1280;
		Gdx.input = in.as(Input.class);
		app = new BApp(new Device());
		app.create();
		// the splash has no loading picture, so it ends at once and the game starts
		app.render();
		game = (BNewGame) app.screen;
		// the frame rate the phone keeps (ghosts only appear above 20)
		App.lastFpsCount = 60;
	}

	/** The finger to (x, y) in stage units. */
	void at(float x, float y) {
		Vector2 v = game.stage.stageToScreenCoordinates(new Vector2(x, y));
		in.x = (int) v.x;
		in.y = (int) v.y;
	}

	void close() {
		Gdx.input = real;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.update(frame++, 0);
			in.just = false;
		}
	}

	void down(float x, float y) {
		at(x, y);
		in.touched = in.just = true;
		frames(1);
	}

	void drag(float x, float y, int n) {
		at(x, y);
		frames(n);
	}

	void up() {
		in.touched = false;
		frames(1);
	}

	void tap(float x, float y) {
		down(x, y);
		frames(1);
		up();
	}

	/** Taps the middle of the element whose click is the given action. */
	void tap(String click) {
		Actor a = find(game.stage.getRoot(), click);
		if (a == null) throw new AssertionError("nothing on the screen does " + click);
		Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		tap(c.x, c.y);
	}

	static Actor find(Group g, String click) {
		for (Actor a : g.getChildren()) {
			if (a instanceof MaInImage && click.equals(((MaInImage) a).click) && a.isTouchable()) return a;
			if (a instanceof Group) {
				Actor f = find((Group) a, click);
				if (f != null) return f;
			}
		}
		return null;
	}

	void press(int key, int n) {
		in.keys.add(key);
		frames(n);
		in.keys.remove(key);
		frames(1);
	}

	/** Marks levels solved in the easy progress store (new players play easy). */
	static void solved(String... levels) {
		Preferences p = Gdx.app.getPreferences("breasyprogress");
		for (String l : levels) p.putInteger(l, 0);
		p.flush();
	}

	/** From the level map: taps the level's button, then the start dialog's play button. */
	void play(String level) {
		game.execute(null, "galaxy-1", 0);
		frames(1);
		tap("level-" + level);
		frames(1);
		tap("startlevel");
		frames(1);
	}

	/** Launches the ball on the paddle with a tap above it. */
	BBall launch() {
		BBall b = game.balls.first();
		tap(b.getX() + 15, b.getY() + 300);
		return b;
	}

	/** Puts the ball at (x, y) moving at (vx, vy). */
	static void aim(BBall b, float x, float y, float vx, float vy) {
		b.setPosition(x, y);
		b.body.setLinearVelocity(vx, vy);
	}

	/** Frames until the condition holds, at most n; false if it never did. */
	boolean until(int n, java.util.function.BooleanSupplier c) {
		for (int i = 0; i < n; i++) {
			if (c.getAsBoolean()) return true;
			frames(1);
		}
		return c.getAsBoolean();
	}

	BBrick brick(String name, int nth) {
		int t = BBrick.getBrickType(name);
		// a broken brick keeps its body a while, marked by its counter
		for (BBrick b : game.bricks) if (b.type == t && b.body != null && b.counter != -10000 && nth-- == 0) return b;
		throw new AssertionError("no " + name);
	}

	/** The ball in play, launched first if it waits on the paddle. */
	BBall ball() {
		BBall b = game.balls.first();
		if (b.stickedPaddle != null) launch();
		return b;
	}

	/** Hits a brick once with the ball from below, then parks the ball under the barrier. */
	void hit(BBrick b) {
		BBall ball = ball();
		aim(ball, b.getX() + b.getWidth() / 2 - 15, b.getY() - 34, 0, 30);
		until(8, () -> ball.body.getLinearVelocity().y < 0);
		park(ball);
	}

	/** Holds the ball still under the barrier, where a ball at rest is not pushed on. */
	void park(BBall ball) {
		aim(ball, 400, 400, 0, 0);
		ball.justShot = 1000000;
		frames(1);
	}
}
