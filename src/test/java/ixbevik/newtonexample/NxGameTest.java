/*
 * Plays the example game end to end through an NxRun driver, with a fresh run for each test. Each
 * test opens a level and moves the character with keys, taps, a fake pad or direct placement. It
 * then steps frames and checks the game's state, its elements and the saved progress. Positions
 * and frame counts are tied to the two levels' layouts, so moving an element in a level file can
 * break these numbers.
 */
package ixbevik.newtonexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import box2dLight.Light;
import box2dLight.RayHandler;
import ixbevik.GLRunner;
import ixbevik.lib.MaControllerCustomMap;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MsiLevelData;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.newton.NeActor;
import ixbevik.newton.NeBlock;
import ixbevik.newton.NeCharacter;
import ixbevik.newton.NeMonster;
import ixbevik.newton.NeObject;
import ixbevik.newton.NePostProcessing;

/**
 * The example's jobs, played from its start: the main screen, level 1 (l1.svg) and level 2, a
 * dark cave (l2.svg). Positions are the levels' (y up, the ground's top at 160).
 */
@RunWith(GLRunner.class)
public class NxGameTest {

	@Test
	public void theMainScreenOpensTheLevelAndAKeyStartsIt() throws Exception {
		NxRun r = new NxRun();
		assertEquals("mainscreen", r.game.round);
		// Every level-l2 button on the first screen must be untouchable.
		for (Actor a : r.game.curIntGroup.getChildren())
			if (a instanceof MaInImage && ((MaInImage) a).click.equals("level-l2")) assertEquals(Touchable.disabled, a.getTouchable());
		r.tap("level-l1");
		assertEquals("level", r.game.round);
		// Tapping level-l1 loads the level without starting it; two frames of F move it from
		// NotStarted to InGame.
		assertEquals(MsiStatus.NotStarted, r.game.state.status);
		assertEquals(1, r.game.elements.characters.size);
		r.press(Keys.F, 2);
		assertEquals(MsiStatus.InGame, r.game.state.status);
	}

	@Test
	public void theKeyboardWalksAndJumpsAndTheCharacterSwims() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		// Forty frames with RIGHT held must carry the character more than 150 to the right.
		float x = r.ch().getX();
		r.hold(Keys.RIGHT, true);
		r.frames(40);
		r.hold(Keys.RIGHT, false);
		assertTrue(r.ch().getX() > x + 150);
		// Placed on the ground, whose top is at 160, before F is held for 30 frames. The highest y
		// seen must pass 250, and 40 frames after release it must be back at 160.
		r.put(200, 160);
		r.hold(Keys.F, true);
		float top = 0;
		for (int i = 0; i < 30; i++) {
			r.frames(1);
			top = Math.max(top, r.ch().getY());
		}
		r.hold(Keys.F, false);
		r.frames(40);
		assertTrue(top > 250);
		assertEquals(160, r.ch().getY(), 3);
		// At (1150, 100), below the ground's top, it is in the level's water, so after 40 frames
		// inWater is 1.
		r.put(1150, 100);
		r.frames(40);
		assertEquals(1, r.ch().idata.inWater);
		// let go, it sinks to the bottom and stays there
		r.press(Keys.RIGHT, 20);
		r.frames(120);
		// Once it is at rest, 30 more frames must move it by less than 5.
		x = r.ch().getX();
		r.frames(30);
		assertEquals(x, r.ch().getX(), 5);
		// Holding RIGHT for 160 frames takes it out of the water past x 1550, where inWater is
		// back at 0.
		r.hold(Keys.RIGHT, true);
		r.frames(160);
		assertEquals(0, r.ch().idata.inWater);
		assertTrue(r.ch().getX() > 1550);
	}

	/**
	 * A pad: its left stick's axis 0 and button 0 (A on an Xbox pad) as the test sets them.
	 */
	static class Pad implements Controller {
		/**
		 * The value of axis 0; every other axis reads 0.
		 */
		float axis;
		boolean a;
		/**
		 * Only button 0 can ever read as down.
		 */
		public boolean getButton(int i) { return i == 0 && a; }
		public float getAxis(int i) { return i == 0 ? axis : 0; }
		public PovDirection getPov(int i) { return PovDirection.center; }
		public boolean getSliderX(int i) { return false; }
		public boolean getSliderY(int i) { return false; }
		public Vector3 getAccelerometer(int i) { return Vector3.Zero; }
		public void setAccelerometerSensitivity(float s) { }
		public String getName() { return "Xbox pad"; }
		public void addListener(ControllerListener l) { }
		public void removeListener(ControllerListener l) { }
	}

	@Test
	public void aGameControllerWalksAndJumps() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		Pad pad = new Pad();
		// The pad is handed to the game's controller through connected, as a pad being plugged in
		// would be.
		r.game.controller.connected(pad);
		float x = r.ch().getX();
		// Axis 1 for 30 frames must walk it right more than 100. The axis is back at 0 before the
		// jump, so only the button acts.
		pad.axis = 1;
		r.frames(30);
		pad.axis = 0;
		assertTrue(r.ch().getX() > x + 100);
		pad.a = true;
		r.frames(10);
		assertTrue(r.ch().getY() > 200);
		pad.a = false;
	}

	@Test
	public void aStickBoundToJumpJumpsOnlyWhenPushed() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		Pad pad = new Pad();
		r.game.controller.connected(pad);
		// player 1 on custom keys, the jump bound to the stick pushed right, as KEYS binds it
		r.game.players[0].type = 0;
		r.game.players[0].create(7);
		MaControllerCustomMap jump = r.game.players[0].map.get(4);
		// Entry 4 of player 1's map becomes type 3 on button code 0, with the controller type of
		// the last entry in mappings.
		jump.type = 3;
		jump.buttonCode = 0;
		jump.controllerType = r.game.controller.mappings.peek().type;
		// With the axis at 0 the character must not rise over 30 frames; pushed to 1, it must rise
		// more than 50 within 10.
		r.frames(30);
		float y = r.ch().getY();
		r.frames(30);
		assertEquals(y, r.ch().getY(), 2);
		pad.axis = 1;
		r.frames(10);
		assertTrue(r.ch().getY() > y + 50);
	}

	@Test
	public void theOptionsScreenBindsThePlayersKeys() throws Exception {
		NxRun r = new NxRun();
		r.tap("screen-options");
		r.tap("player1controller");
		// After tapping p10, six keys are pressed, each after 8 frames. Map entries 0 to 5 must
		// then hold them in that order.
		r.tap("p10");
		int[] keys = { Keys.J, Keys.L, Keys.I, Keys.K, Keys.Z, Keys.X };
		for (int key : keys) {
			r.frames(8);
			r.press(key, 2);
		}
		// Each entry's buttonCode is compared with the key pressed at the same index.
		for (int i = 0; i < keys.length; i++) assertEquals(keys[i], r.game.players[0].map.get(i).buttonCode);
		r.tap("screen-mainscreen");
		r.level(1);
		float x = r.ch().getX();
		r.hold(Keys.RIGHT, true);
		r.frames(20);
		r.hold(Keys.RIGHT, false);
		// With the new bindings, RIGHT no longer moves the character, while L, stored in map entry
		// 1, walks it right more than 50.
		assertEquals(x, r.ch().getX(), 5);
		r.hold(Keys.L, true);
		r.frames(20);
		r.hold(Keys.L, false);
		assertTrue(r.ch().getX() > x + 50);
	}

	@Test
	public void wallsOneWayLedgesSpringsAndSandMeetTheCharacter() throws Exception {
		NxRun r = new NxRun(2);
		r.level(2);
		// up through a one-way ledge and onto it
		r.put(460, 160);
		r.press(Keys.F, 25);
		r.frames(30);
		assertTrue(r.ch().getY() > 264 && r.ch().getY() < 285);
		assertTrue(r.ch().idata.touchedEarth >= 0);
		// the spring throws it up
		r.put(922, 230);
		float top = 0;
		for (int i = 0; i < 40; i++) {
			r.frames(1);
			top = Math.max(top, r.ch().getY());
		}
		assertTrue("spring " + top, top > 260);
		// At x 1250 it is in quicksand, where the body's gravity scale is idata.quickSandGravity.
		r.put(1250, 160);
		r.frames(40);
		assertEquals(1, r.ch().idata.inQuickSand);
		assertEquals(r.ch().idata.quickSandGravity, r.ch().nucleus.body.getGravityScale(), 0);
		// the level's left wall stops it
		r.put(100, 160);
		r.hold(Keys.LEFT, true);
		r.frames(40);
		r.hold(Keys.LEFT, false);
		// An x between -20 and 10 means the wall stopped it at the level's left edge.
		assertTrue(r.ch().getX() > -20 && r.ch().getX() < 10);
	}

	@Test
	public void hurtLosesALifeTheLastOneFailsAndRetryStartsAgain() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		// Monster 1 of the level is the spiky one. The character is placed 100 to its right and
		// walked into it.
		NeMonster spiky = r.game.elements.monsters.get(1);
		r.put(spiky.getX() + 100, 160);
		r.hold(Keys.LEFT, true);
		r.frames(20);
		r.hold(Keys.LEFT, false);
		// One hit takes its lives from 3 to 2.
		assertEquals(2, r.ch().idata.lives);
		// With lives and blinking both at 0, the next contact must leave the character dead and
		// the level in FinishedFailure.
		r.ch().idata.lives = 0;
		r.ch().idata.blinking = 0;
		r.put(spiky.getX() + 100, 160);
		r.hold(Keys.LEFT, true);
		r.frames(20);
		r.hold(Keys.LEFT, false);
		r.frames(10);
		assertTrue(r.ch().isDead);
		assertEquals(MsiStatus.FinishedFailure, r.game.state.status);
		r.frames(40);
		// Restart brings back NotStarted, 3 lives and a living character.
		r.tap("restart");
		assertEquals(MsiStatus.NotStarted, r.game.state.status);
		assertEquals(3, r.ch().idata.lives);
		assertFalse(r.ch().isDead);
	}

	@Test
	public void monstersWalkShootAndDieWhenJumpedOn() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		NeMonster slime = r.game.elements.monsters.get(0), spiky = r.game.elements.monsters.get(1);
		float x = slime.getX();
		r.frames(60);
		// Sixty frames must move the first monster more than 20 in either direction.
		assertTrue(Math.abs(slime.getX() - x) > 20);
		r.put(1900, 160);
		// Up to 130 frames are stepped, stopping as soon as any projectile exists.
		for (int i = 0; i < 130 && r.game.elements.projectiles.isEmpty(); i++) r.frames(1);
		assertFalse(r.game.elements.projectiles.isEmpty());
		assertFalse(spiky.isDead());
		// Put at the slime's x at height 320, the character must kill it within 30 frames.
		r.put(slime.getX(), 320);
		r.frames(30);
		assertTrue(slime.isDead());
	}

	@Test
	public void coinsGemsAndCollectablesAreCounted() throws Exception {
		NxRun r = new NxRun(2);
		r.level(1);
		r.hold(Keys.RIGHT, true);
		r.frames(40);
		r.hold(Keys.RIGHT, false);
		// The walk right collects two items for a score of 2, and the one reached from (880, 300)
		// makes 3.
		assertEquals(2, r.game.state.score);
		r.put(880, 300);
		r.frames(20);
		assertEquals(3, r.game.state.score);
		r.tap("pause");
		r.tap("screen-mainscreen");
		r.level(2);
		// In level 2 the character starts unable to shoot; after the jump at (740, 420), shoots is
		// set.
		assertFalse(r.ch().idata.shoots);
		r.put(740, 420);
		r.press(Keys.F, 20);
		assertTrue(r.ch().idata.shoots);
	}

	@Test
	public void blocksHitFromBelowGiveCoinsOrBreak() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		NeBlock brick = r.game.elements.blocks.get(0), crate = r.game.elements.blocks.get(1);
		// The brick holds one item. It loses that item when hit from below at x 528 but keeps its
		// body; the crate hit at x 704 loses its body.
		assertEquals(1, brick.inside.size);
		r.put(528, 160);
		r.press(Keys.F, 20);
		r.frames(20);
		assertEquals(0, brick.inside.size);
		assertNotNull(brick.nucleus.body);
		r.put(704, 160);
		r.press(Keys.F, 20);
		r.frames(30);
		assertNull(crate.nucleus.body);
	}

	@Test
	public void aLeverOpensTheGateTheTeleportCarriesAndTheHiddenPassageShows() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		NeObject gate = r.object("gate");
		// Sixty frames at (1990, 260) must raise the gate above y 400.
		r.put(1990, 260);
		r.frames(60);
		assertTrue(gate.getY() > 400);
		r.put(1780, 160);
		r.frames(30);
		// Each place's first element is transparent while the character is at 1780, and opaque
		// once it is at 1550.
		for (ixbevik.newton.NePlace p : r.game.elements.places) assertEquals(0, p.elements.get(0).getColor().a, 0);
		r.put(1550, 160);
		r.frames(30);
		for (ixbevik.newton.NePlace p : r.game.elements.places) assertEquals(1, p.elements.get(0).getColor().a, 0);
		// Walking right from 2280 for 20 frames must end beyond x 2500.
		r.put(2280, 160);
		r.hold(Keys.RIGHT, true);
		r.frames(20);
		r.hold(Keys.RIGHT, false);
		assertTrue(r.ch().getX() > 2500);
	}

	@Test
	public void cloudsGiveWayWindLiftsAndARockBreaksUnderAJump() throws Exception {
		NxRun r = new NxRun(2);
		r.level(2);
		// From 1660, a short walk right and 30 idle frames must leave it above y 500.
		r.put(1660, 160);
		r.hold(Keys.RIGHT, true);
		r.frames(12);
		r.hold(Keys.RIGHT, false);
		r.frames(30);
		assertTrue(r.ch().getY() > 500);
		NeObject rock = r.object("rock");
		// Walking and jumping together from 2010 must break the rock, leaving it with no body.
		r.put(2010, 160);
		r.hold(Keys.RIGHT, true);
		r.hold(Keys.F, true);
		r.frames(30);
		r.hold(Keys.RIGHT, false);
		r.hold(Keys.F, false);
		r.frames(30);
		assertNull(rock.nucleus.body);
		NeObject cloud = r.object("cloud");
		// Eighty frames after being put at (2360, 300), the cloud is transparent and the character
		// has fallen below 200.
		r.put(2360, 300);
		r.frames(80);
		assertEquals(0, cloud.getColor().a, 0);
		assertTrue(r.ch().getY() < 200);
	}

	@Test
	public void aTriggerLowersTheBridgeAndArrowsTurnTheLift() throws Exception {
		NxRun r = new NxRun(2);
		r.level(1);
		NeObject lift = r.object("lift");
		// right keeps the farthest x the lift reaches in 200 frames. It must pass its start by
		// over 100 and then be at least 20 back from that peak, so it turned.
		float x = lift.getX(), right = x;
		for (int i = 0; i < 200; i++) {
			r.frames(1);
			right = Math.max(right, lift.getX());
		}
		assertTrue(right > x + 100);
		assertTrue(lift.getX() < right - 20);
		// it carries the character
		r.put(lift.getX() + 30, 160);
		r.frames(10);
		float dx = r.ch().getX() - lift.getX();
		r.frames(60);
		assertEquals(dx, r.ch().getX() - lift.getX(), 10);
		assertTrue(Math.abs(lift.getX() - x) > 30);
		r.tap("pause");
		r.tap("screen-mainscreen");
		r.level(2);
		NeObject bridge = r.object("bridge");
		// The bridge starts at y 336 and, once the character crosses from 2860, ends at 136, 200
		// lower.
		assertEquals(336, bridge.getY(), 1);
		r.put(2860, 160);
		r.hold(Keys.RIGHT, true);
		r.frames(15);
		r.hold(Keys.RIGHT, false);
		r.frames(120);
		assertEquals(136, bridge.getY(), 1);
	}

	@Test
	public void theCharactersShotKillsAMonster() throws Exception {
		NxRun r = new NxRun(2);
		r.level(2);
		// The jump at (740, 420) grants the shot, as in the collectables test, before the slime is
		// approached from 160 to its left.
		r.put(740, 420);
		r.press(Keys.F, 20);
		r.frames(30);
		NeMonster slime = r.game.elements.monsters.get(0);
		r.put(slime.getX() - 160, 160);
		// A one-frame RIGHT press faces it toward the slime before D is pressed to shoot.
		r.press(Keys.RIGHT, 1);
		r.press(Keys.D, 2);
		r.frames(40);
		assertTrue(slime.isDead());
		// a shot that hits nothing ends, and the level goes on when the camera leaves it behind
		r.press(Keys.LEFT, 1);
		r.press(Keys.D, 2);
		r.frames(90);
		// Placed at 3000, the level must still be InGame 60 frames later.
		r.put(3000, 160);
		r.frames(60);
		assertEquals(MsiStatus.InGame, r.game.state.status);
	}

	@Test
	public void theCameraFollowsWithinTheLevelsBorder() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		// The camera x starts at 400. Put at 2000, it follows to within 40 of 2040; at 3500 it
		// stops at 3200, so it does not pass the border.
		assertEquals(400, r.game.stGame.getCamera().position.x, 2);
		r.put(2000, 160);
		r.frames(150);
		assertEquals(2040, r.game.stGame.getCamera().position.x, 40);
		r.put(3500, 160);
		r.frames(150);
		assertEquals(3200, r.game.stGame.getCamera().position.x, 2);
	}

	@Test
	public void theCaveRunsThroughThePostProcessorAndIsLitByLamps() throws Exception {
		// as when a run starts, before any dark level: its first load is drawn as later ones are
		RayHandler.setGammaCorrection(false);
		NxRun r = new NxRun(2);
		r.level(2);
		// The postprocessing field is read by reflection and must be Bloom for the cave.
		Field pp = ixbevik.newton.NePlatformerGame.class.getDeclaredField("postprocessing");
		pp.setAccessible(true);
		assertEquals(NePostProcessing.Bloom, pp.get(r.game));
		RayHandler lights = r.game.rayHandler;
		assertNotNull(lights);
		Field list = RayHandler.class.getDeclaredField("lightList");
		list.setAccessible(true);
		// The cave's lightList must hold 14 lights, and the light shader's fragment source must
		// contain sqrt.
		assertEquals(14, ((Array<?>) list.get(lights)).size);
		Field shader = RayHandler.class.getDeclaredField("lightShader");
		shader.setAccessible(true);
		assertTrue(((ShaderProgram) shader.get(lights)).getFragmentShaderSource().contains("sqrt"));
		// the flickering lamp changes its colour
		Light lamp = (Light) ((Array<?>) list.get(lights)).get(3);
		// Light 3's red component must change within 30 frames.
		float red = lamp.getColor().r;
		r.frames(30);
		assertTrue(lamp.getColor().r != red);
		r.tap("pause");
		r.tap("screen-mainscreen");
		// Going back to the main screen leaves the game with no ray handler.
		assertNull(r.game.rayHandler);
	}

	@Test
	public void theExitSavesTheBestTimeAndUnlocksTheNextLevel() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		r.frames(30);
		// a minute spent in the pause dialog, as it counts it, is no playing time
		r.game.state.timeStart -= 60000;
		r.game.state.timePaused += 60000;
		r.put(3380, 160);
		r.hold(Keys.RIGHT, true);
		r.frames(30);
		r.hold(Keys.RIGHT, false);
		assertEquals(MsiStatus.FinishedSuccess, r.game.state.status);
		MsiLevelData progress = new MsiLevelData();
		// The saved best time for level 1 must be between 0 and 30, and level 2's saved status is
		// -1.
		assertTrue(progress.loadBestTime('l', 1) > 0);
		assertTrue(progress.loadBestTime('l', 1) < 30);
		assertEquals(-1, progress.loadLevelStatus('l', 2));
		// keys move the selection onto the dialog's first button, NEXT, and F presses it
		r.frames(40);
		r.press(Keys.DOWN, 2);
		r.press(Keys.F, 2);
		r.frames(2);
		// After DOWN and F the game is on level 2, not yet started.
		assertEquals(2, r.game.state.level);
		assertEquals(MsiStatus.NotStarted, r.game.state.status);
	}

	@Test
	public void pauseStopsTheLevelAndGoOnGoesOn() throws Exception {
		NxRun r = new NxRun();
		r.level(1);
		NeMonster slime = r.game.elements.monsters.get(0);
		r.tap("pause");
		assertEquals(MsiStatus.Paused, r.game.state.status);
		float x = slime.getX();
		// While paused, the monster must not move at all in 30 frames.
		r.frames(30);
		assertEquals(x, slime.getX(), 0);
		// a key selects GO and F presses it
		r.press(Keys.DOWN, 2);
		// DOWN selects the _continue element before F presses it.
		assertTrue(((MaInImage) r.game.specialElements.get("_continue")).selected);
		r.press(Keys.F, 2);
		assertEquals(MsiStatus.InGame, r.game.state.status);
		r.frames(30);
		assertTrue(slime.getX() != x);
	}

	@Test
	public void theHelpShowsAndGoesAndTheFlagWaves() throws Exception {
		NxRun r = new NxRun(2);
		r.level(1);
		r.hold(Keys.RIGHT, true);
		r.frames(15);
		r.hold(Keys.RIGHT, false);
		// While the help shows, group 1 holds three actors. After 260 frames help is 0 and the
		// group is empty.
		assertEquals(3, r.game.groups.get(1).getChildren().size);
		assertTrue(r.game.help > 0);
		r.frames(260);
		assertEquals(0, r.game.help);
		assertEquals(0, r.game.groups.get(1).getChildren().size);
		r.tap("pause");
		r.tap("screen-mainscreen");
		r.level(2);
		NeActor flag = null;
		// The flag is the last child of the level group that is an animated NeActor named flag;
		// its animTime must grow by more than 1 in 90 frames.
		for (Actor a : r.game.grLevel.getChildren()) if (a instanceof NeActor && ((NeActor) a).animated != null && "flag".equals(a.getName())) flag = (NeActor) a;
		float t = flag.animated.animTime;
		r.frames(90);
		assertTrue(flag.animated.animTime > t + 1);
	}

	@Test
	public void theCharacterGrabsTheRopeSwingsAndJumpsOff() throws Exception {
		NxRun r = new NxRun(2);
		r.level(2);
		NeObject rope = r.object("rope");
		r.put(3600, 160);
		r.hold(Keys.RIGHT, true);
		r.frames(8);
		// Walking right from 3600 and then jumping must leave the character attached to the rope
		// 40 frames later.
		r.press(Keys.F, 20);
		r.hold(Keys.RIGHT, false);
		r.frames(40);
		assertEquals(rope, r.ch().attachedTo);
		// it hangs below the rope's end
		assertEquals(rope.getY(), r.ch().getY() + r.ch().getHeight(), 20);
		r.hold(Keys.RIGHT, true);
		// Holding RIGHT swings the rope past 20 degrees. A jump then lets go, and it lands on the
		// ground past x 4000.
		r.frames(40);
		r.hold(Keys.RIGHT, false);
		assertTrue(rope.getRotation() > 20);
		r.press(Keys.F, 10);
		r.frames(60);
		assertNull(r.ch().attachedTo);
		assertTrue(r.ch().getX() > 4000);
		assertEquals(160, r.ch().getY(), 3);
	}

	@Test
	public void aFallIntoAPitEndsTheTry() throws Exception {
		NxRun r = new NxRun(2);
		r.level(2);
		// below the ground's top, off the carpet's way, where the pit's floor was bare
		r.put(4760, 100);
		// Up to 900 frames are stepped, stopping as soon as the status leaves InGame.
		for (int i = 0; i < 900 && r.game.state.status == MsiStatus.InGame; i++) r.frames(1);
		assertEquals(MsiStatus.FinishedFailure, r.game.state.status);
		// a jump into the first pit and on to its far wall, where it comes to rest: it ends within
		// 7 s (it took 9, and by hand up to 31, where it could reach the floor beside the spikies)
		r.frames(40);
		r.tap("restart");
		// Two frames of F start the level again after the restart tap.
		r.press(Keys.F, 2);
		r.put(2150, 160);
		r.hold(Keys.RIGHT, true);
		r.press(Keys.F, 4);
		r.frames(55);
		// Up to 420 more frames, stopping as soon as the status leaves InGame.
		for (int i = 0; i < 420 && r.game.state.status == MsiStatus.InGame; i++) r.frames(1);
		r.hold(Keys.RIGHT, false);
		assertEquals(MsiStatus.FinishedFailure, r.game.state.status);
	}

	@Test
	public void theFlyingCarpetCarriesTheCharacterOverThePitToTheExit() throws Exception {
		NxRun r = new NxRun(2);
		r.level(2);
		NeObject carpet = r.object("carpet");
		r.put(4230, 160);
		// a round trip, out to the right arrow and back, until it turns at the left one: there it
		// reaches under the ledge's end (4300)
		float x = carpet.getX();
		int turns = 0;
		// turns goes to 1 on the first frame the carpet does not move right, and to 2 on the first
		// frame after that in which it moves right. At the end, x is its position just after the
		// second turn.
		for (int i = 0; i < 700 && turns < 2; i++) {
			r.frames(1);
			if ((carpet.getX() - x > 0) == (turns == 1)) turns++;
			x = carpet.getX();
		}
		assertEquals(2, turns);
		assertTrue("turns at " + x, x <= 4300);
		r.hold(Keys.RIGHT, true);
		r.frames(80);
		// After 80 frames walking right it is in flight, right of 4500 and above the ground.
		assertEquals(1, r.ch().idata.inFlight);
		assertTrue(r.ch().getX() > 4500 && r.ch().getY() > 160);
		// the carpet under it
		assertEquals(r.ch().getX() + r.ch().getWidth() / 2, carpet.getX() + carpet.getWidth() / 2, 30);
		assertTrue(carpet.getY() < r.ch().getY());
		r.frames(100);
		r.hold(Keys.RIGHT, false);
		// A hundred more frames carry it to the exit and a FinishedSuccess status.
		assertEquals(MsiStatus.FinishedSuccess, r.game.state.status);
	}
}
