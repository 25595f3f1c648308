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
	static final String[] STORES = {"brprogress", "breasyprogress", "brsh", "brpref", "brstate", "breditor"};

	BApp app;
	BNewGame game;
	long frame;
	FakeInput in = new FakeInput(null);
	Input real = Gdx.input;

	/** A first start: no progress, gems or saved state. */
	Play(MaSystem subsystem) {
		clear();
		start(subsystem, false);
	}

	/** Starts again, keeping what the last run stored. */
	Play(Play before) {
		start(App.subsystem, false);
		frame = before.frame;
	}

	/**
	 * A phone started on what the stores hold, as the Device starts it: the window's size handed
	 * on after create, the frame rate left as the first render counted it.
	 */
	Play() {
		start(MaSystem.PhoneTablet, true);
	}

	/** Empties the stores: no progress, gems, saved state or edited levels. */
	static void clear() {
		for (String s : STORES) {
			Preferences p = Gdx.app.getPreferences(s);
			p.clear();
			p.flush();
		}
	}

	void start(MaSystem subsystem, boolean device) {
		App.system = MaSystem.GooglePlay;
		App.subsystem = subsystem;
		App.premium = true;
		App.width = 800;
		App.height = 1280;
		Gdx.input = in.as(Input.class);
		app = new BApp(new Device());
		app.create();
		if (device) app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// the splash has no loading picture, so it ends at once and the game starts
		app.render();
		game = (BNewGame) app.screen;
		// the frame rate the phone keeps (ghosts only appear above 20)
		if (!device) App.lastFpsCount = 60;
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

	/** A finger down on the actor's middle, held a frame, then lifted for two. */
	void tap(Actor a) {
		Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		tap(c.x, c.y);
		frames(1);
	}

	/** Taps the middle of the element whose click is the given action. */
	void tap(String click) {
		Actor a = find(game.stage.getRoot(), click, null);
		if (a == null) throw new AssertionError("nothing on the screen does " + click);
		Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		tap(c.x, c.y);
	}

	/** The top touchable image in g (or its groups) whose click is the action (and region, if given). */
	static MaInImage find(Group g, String click, String region) {
		MaInImage found = null;
		for (Actor a : g.getChildren()) {
			MaInImage i = a instanceof MaInImage ? (MaInImage) a : a instanceof Group ? find((Group) a, click, region) : null;
			if (i != null && click.equals(i.click) && i.isTouchable() && (region == null || region.equals(i.region.toString())))
				found = i;
		}
		return found;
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
