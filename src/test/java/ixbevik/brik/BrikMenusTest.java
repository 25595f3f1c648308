/*
 * Tests of BRIK's menus under GLRunner. Each test builds a Play through start, drives taps, keys,
 * a finger and a pad frame by frame, and reads the BNewGame's round, state, preferences and
 * actors. The fields copy App's globals when JUnit creates the instance for a test, and tearDown
 * puts them back after disposing and closing the Play, so a test that changes the locale, system
 * or size does not affect the others. find and option search a group and its nested groups; button
 * turns a miss into a failure.
 */
package ixbevik.brik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ixbevik.FakeInput;
import ixbevik.GLRunner;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaOption;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

/**
 * BRIK from its start to the menus, run as the device stand-in runs it: BApp with the Device's
 * handler, one finger, the keys and a pad driven frame by frame through the screen's update.
 */
@RunWith(GLRunner.class)
public class BrikMenusTest {
	String locale = App.locale;
	MaSystem system = App.system, subsystem = App.subsystem;
	boolean premium = App.premium;
	int width = App.width, height = App.height;
	Play p;
	BNewGame game;

	@Before
	public void setUp() {
		Play.clear();
		App.locale = "en";
	}

	@After
	public void tearDown() {
		// p stays null when a test ends or fails before start.
		if (p != null) {
			p.app.dispose();
			p.close();
		}
		App.locale = locale;
		App.system = system;
		App.subsystem = subsystem;
		App.premium = premium;
		App.width = width;
		App.height = height;
	}

	void start() {
		p = new Play();
		game = p.game;
	}

	/** The key held a frame, then let go for two. */
	void press(int key) {
		p.press(key, 1);
		p.frames(1);
	}

	/** The image in g (or its groups) whose click is the action, a touchable one first. */
	static MaInImage button(Group g, String click) {
		MaInImage found = find(g, click);
		if (found == null) fail("no button " + click);
		return found;
	}

	/**
	 * Depth first over the children. A match replaces the one held only while none is held or when
	 * it is touchable, so the last touchable match wins, and an untouchable one is kept only if
	 * nothing touchable matches. For children A (untouchable), B (touchable) and C (touchable)
	 * with the same click, the result is C.
	 */
	static MaInImage find(Group g, String click) {
		MaInImage found = null;
		for (Actor a : g.getChildren()) {
			MaInImage i = a instanceof MaInImage ? (MaInImage)a : a instanceof Group ? find((Group)a, click) : null;
			if (i != null && click.equals(i.click) && (found == null || i.isTouchable())) found = i;
		}
		return found;
	}

	static MaOption selected(Group g) {
		// Looks only at g's direct children and returns the first selected option, or null.
		for (Actor a : g.getChildren()) if (a instanceof MaOption && ((MaOption)a).selected) return (MaOption)a;
		return null;
	}

	void push(FakeInput pad, int button) {
		// One frame with the button down, then two with it up, so the release is seen before the
		// next push.
		pad.keys.add(button);
		p.frames(1);
		pad.keys.remove(button);
		p.frames(2);
	}

	static MaOption option(Group g, String name) {
		for (Actor a : g.getChildren()) {
			// Returns the first match in child order, descending into each group as it is met;
			// null if there is none.
			if (a instanceof MaOption && name.equals(((MaOption)a).name)) return (MaOption)a;
			if (a instanceof Group) {
				MaOption o = option((Group)a, name);
				if (o != null) return o;
			}
		}
		return null;
	}

	static String label(MaOption o) {
		return o.text.label.getText().toString();
	}

	@Test
	public void startsOnTheMainScreenWithAButtonForEachAction() {
		start();
		assertEquals("mainscreen", game.round);
		for (String c : new String[]{"newgame", "options", "help0", "more", "rate", "share", "exit"})
			assertTrue(c, button(game.grFirst, c).isTouchable());
		// One render after the checks, so drawing the main screen runs too.
		p.app.render();
	}

	@Test
	public void resumesTheSavedScreenOnlyWithinADay() {
		Preferences s = Gdx.app.getPreferences("brstate");
		s.putString("round", "selectepisode");
		s.putInteger("mode", 1);
		// An hour old, well within a day, so the saved round and mode come back.
		s.putLong("time", Mel.getUnixtime() - 3600);
		s.flush();
		start();
		assertEquals("selectepisode", game.round);
		assertEquals(1, game.state.mode);
		// The first Play is disposed and closed before the second is built over the same
		// preferences.
		p.app.dispose();
		p.close();

		// 25 hours old, past a day, so the saved screen is ignored and the game opens on the main
		// screen.
		s.putLong("time", Mel.getUnixtime() - 25*3600);
		s.flush();
		start();
		assertEquals("mainscreen", game.round);
	}

	@Test
	public void newGameLeadsThroughTheGalaxyToItsLevelMap() {
		start();
		p.tap(button(game.grFirst, "newgame"));
		assertEquals("selectepisode", game.round);
		p.tap(button(game.grSecond, "galaxy-1"));
		assertEquals("selectlevel", game.round);
		for (String l : new String[]{"l1", "l2", "c1", "x1"})
			assertEquals(l, Touchable.enabled, button(game.map.group, "level-" + l).getTouchable());
		for (String l : new String[]{"b1", "a1"})
			assertEquals(l, Touchable.disabled, button(game.map.group, "level-" + l).getTouchable());
		p.tap(button(game.map.group, "level-b1"));
		assertEquals("selectlevel", game.round);

		// a finger dragged down the screen shows the map's upper part, and clicks nothing
		float y = game.map.group.getY();
		FakeInput in = p.in;
		in.x = 10;
		in.y = 100;
		// just marks only the touch-down frame. It is cleared so the next ten frames read as a
		// held finger moving 30 pixels each, 300 in all, from y 100 to 400.
		in.touched = in.just = true;
		p.frames(1);
		in.just = false;
		for (int i = 0; i < 10; i++) {
			in.y += 30;
			p.frames(1);
		}
		in.touched = false;
		p.frames(2);
		assertEquals("selectlevel", game.round);
		// The stage length of that 300-pixel screen drag, between its start and end points; the
		// map must have moved by it, within one unit.
		Vector2 d = game.stage.screenToStageCoordinates(new Vector2(0, 100)).sub(game.stage.screenToStageCoordinates(new Vector2(0, 400)));
		assertEquals(y - d.y, game.map.group.getY(), 1);
	}

	@Test
	public void solvingTheRequiredLevelUnlocksTheMapsGatedLevels() {
		// l2 is solved in the easy store, the one a new game starts with in mode 0.
		Gdx.app.getPreferences("breasyprogress").putInteger("l2", 1).flush();
		start();
		p.tap(button(game.grFirst, "newgame"));
		p.tap(button(game.grSecond, "galaxy-1"));
		for (String l : new String[]{"b1", "a1"}) {
			assertEquals(l, Touchable.enabled, button(game.map.group, "level-" + l).getTouchable());
			// -2 is the default for a missing key, so the check proves -1 was written for each
			// gated level.
			assertEquals(l, -1, Gdx.app.getPreferences("breasyprogress").getInteger(l, -2));
		}
	}

	@Test
	public void theModeSwitchChoosesTheProgressStore() {
		// Progress is only in the store of mode 1, so b1 opens in that mode and stays locked in
		// mode 0.
		Gdx.app.getPreferences("brprogress").putInteger("l2", 2).flush();
		start();
		p.tap(button(game.grFirst, "newgame"));
		assertEquals(0, game.state.mode);
		p.tap(game.specialElements.get("_mode1"));
		assertEquals(1, game.state.mode);
		assertEquals("brprogress", game.getProgressCode());
		assertSame(game.getRegion("buttonselected"), ((MaImage)game.specialElements.get("_mode1")).region);
		p.tap(button(game.grSecond, "galaxy-1"));
		assertEquals(Touchable.enabled, button(game.map.group, "level-b1").getTouchable());

		press(Keys.ESCAPE);
		p.tap(game.specialElements.get("_mode0"));
		assertEquals("breasyprogress", game.getProgressCode());
		p.tap(button(game.grSecond, "galaxy-1"));
		assertEquals(Touchable.disabled, button(game.map.group, "level-b1").getTouchable());
	}

	@Test
	public void anOptionTapCyclesItAndWritesItsPreference() {
		start();
		p.tap(button(game.grFirst, "options"));
		assertEquals("options", game.round);
		MaOption row = option(game.grSecond, "paddlePhysics");
		assertEquals("Paddle: classic", label(row));
		p.tap(row);
		// The preference is read with default false here and true below, so each check passes only
		// if the value was written.
		assertTrue(Gdx.app.getPreferences("brpref").getBoolean("paddlePhysics", false));
		assertTrue(BNewGame.paddlePhysics);
		assertEquals("Paddle: physics", label(row));
		p.tap(row);
		assertFalse(Gdx.app.getPreferences("brpref").getBoolean("paddlePhysics", true));
	}

	@Test
	public void helpPagesPageForwardAndBackAndReturnToTheMainScreen() {
		start();
		p.tap(button(game.grFirst, "help0"));
		assertEquals("help", game.round);
		assertEquals(0, game.lastHelppage);
		p.tap(button(game.curIntGroup, "help1"));
		assertEquals(1, game.lastHelppage);
		p.tap(button(game.curIntGroup, "help2"));
		p.tap(button(game.curIntGroup, "help1"));
		assertEquals(1, game.lastHelppage);
		p.tap(button(game.curIntGroup, "mainscreen"));
		assertEquals("mainscreen", game.round);
	}

	@Test
	public void textsAreTranslatedForPolishFrenchAndSpanish() {
		// Set before start so the main screen is built in Polish.
		App.locale = "pl";
		start();
		boolean shown = false;
		for (Actor a : game.grFirst.getChildren()) {
			if (!(a instanceof MaInText)) continue;
			String t = ((MaInText)a).label.getText().toString();
			shown |= t.equals("Nowa gra");
			// every letter is drawn by the font
			for (char c : t.toCharArray()) assertTrue(t, game.font.getData().hasGlyph(c));
		}
		assertTrue(shown);
		p.tap(button(game.grFirst, "options"));
		MaOption row = option(game.grSecond, "paddlePhysics");
		assertEquals("Paletka: klasyczna", label(row));
		p.tap(row);
		assertEquals("Paletka: fizyczna", label(row));
		App.locale = "fr";
		// gl uses App.locale at the time of each call, so the same game translates into each
		// language in turn.
		assertEquals("Nouveau Jeu", game.ap.gl("New Game"));
		App.locale = "es";
		assertEquals("Nuevo juego", game.ap.gl("New Game"));
		App.locale = "en";
		assertEquals("Rate game", game.ap.gl("Rate"));
	}

	@Test
	public void backLeavesTheMapForTheEpisodesAndAPadMovesTheSelection() {
		start();
		p.tap(button(game.grFirst, "newgame"));
		p.tap(button(game.grSecond, "galaxy-1"));
		press(Keys.ESCAPE);
		assertEquals("selectepisode", game.round);
		// the same press held on does not leave the episodes too
		press(Keys.ESCAPE);
		assertEquals("selectepisode", game.round);
		// After 100 frames a new press is taken, and back leaves the episodes for the main screen.
		p.frames(100);
		press(Keys.ESCAPE);
		assertEquals("mainscreen", game.round);

		// a pad plugged in selects the main screen's first button, moves down to the options
		// and presses them, then moves the selection over the options and presses the selected one
		FakeInput pad = new FakeInput(null);
		// The fake pad is handed to game.controller's connected as a libGDX Controller.
		game.controller.connected(pad.as(Controller.class));
		push(pad, 20);
		assertSame(game.getRegion("buttonselected"), button(game.grFirst, "newgame").region);
		push(pad, 20);
		assertFalse(button(game.grFirst, "newgame").selected);
		assertSame(game.getRegion("buttonselected"), button(game.grFirst, "options").region);
		push(pad, 96);
		assertEquals("options", game.round);
		// The options screen opens with a row already selected, which the next push moves.
		MaOption from = selected(game.grSecond);
		assertNotNull(from);
		push(pad, 20);
		MaOption to = selected(game.grSecond);
		assertNotNull(to);
		assertFalse(from.selected);
		String before = label(to);
		push(pad, 96);
		assertFalse(before.equals(label(to)));
		push(pad, 97);
		assertEquals("mainscreen", game.round);
	}
}
