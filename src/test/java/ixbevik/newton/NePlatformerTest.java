/*
 * Builds the example game the first time a test runs and reuses it after that. Before each test it
 * unloads the level and lays out a small new one: a left wall, a floor whose top is at y 100, and
 * a character standing on it. The character is left to settle for 30 frames. Each test then gives
 * the character moves, steps the game frame by frame, and checks its position, its body's velocity
 * and the counters in its idata.
 */
package ixbevik.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ixbevik.GLRunner;
import ixbevik.lib.MaImage;
import ixbevik.libese.App;
import ixbevik.newtonexample.NxGame;
import ixbevik.newtonexample.NxLoader;

/**
 * The engine's player physics and contacts in a world NePlatformerElements makes, the scene laid
 * out through NeLevelLoader as a level file would be (the example game supplies the settings and
 * the art; run in its assets folder).
 */
@RunWith(GLRunner.class)
public class NePlatformerTest {

	/**
	 * Static, so the costly game setup happens once for the whole class; every later test gets the
	 * same game with the previous level unloaded.
	 */
	static NxGame game;
	NeLevelLoader loader;
	NeCharacter ch;
	/**
	 * Static and never reset, so frame numbers keep rising across tests and the game never sees a
	 * number go back.
	 */
	static long frame;

	@Before
	public void world() {
		// Only the first test creates the game, calling finishLoading and then finishedLoading
		// before any level is laid out.
		if (game == null) {
			App.width = 800;
			App.height = 1280;
			game = new NxGame(new App(null));
			game.finishLoading();
			game.finishedLoading();
		}
		game.unloadLevel();
		// The previous test's level is unloaded first, then the level group is put on the game
		// stage for the new elements.
		game.stGame.addActor(game.grLevel);
		loader = new NxLoader(game);
		// A 100 wide wall left of x 0 and a floor 100 high from x 0 to 1400. The character at
		// (200, 100) stands on the floor's top, which is why grounded checks expect y near 100.
		rect(-100, 0, 100, 1000);
		rect(0, 0, 1400, 100);
		image("character", 200, 100, 80, 100);
		ch = game.elements.characters.get(0);
		// Thirty frames with no move let the character settle on the floor before any test acts.
		frames(null, 30);
	}

	void rect(float x, float y, float w, float h) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("color", "#000000");
		loader.newRect(x, y, w, h, 0, data);
	}

	void image(String name, float x, float y, float w, float h) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", name);
		loader.newImage(x, y, w, h, 0, data);
	}

	/**
	 * Frames of the game with the character given the move (as the input would) before each.
	 */
	void frames(NeMoveType move, int n) {
		for (int i = 0; i < n; i++) {
			// The move is applied before each update, so every update sees the input of its own
			// frame; a null move leaves the character to physics alone.
			if (move != null) ch.move(move, game, 1);
			game.update(frame++, 0);
		}
	}

	/**
	 * Steps the given number of frames, holding the move only for the first 8. Returns the highest
	 * y reached above the floor's top at 100, so a peak of 230 gives 130.
	 */
	float apex(NeMoveType held, int frames) {
		float top = ch.getY();
		for (int i = 0; i < frames; i++) {
			frames(i < 8 ? held : null, 1);
			top = Math.max(top, ch.getY());
		}
		return top - 100;
	}

	@Test
	public void walksRightAndLeftOnTheFloorAndStops() {
		float x = ch.getX();
		frames(NeMoveType.WalkRight, 60);
		assertEquals(100, ch.getY(), 3);
		assertTrue("walked right " + (ch.getX() - x), ch.getX() - x > 200);
		assertFalse(ch.isLeft());
		x = ch.getX();
		frames(NeMoveType.WalkLeft, 30);
		assertTrue("walked left " + (x - ch.getX()), x - ch.getX() > 100);
		assertTrue(ch.isLeft());
		frames(NeMoveType.NoMove, 20);
		x = ch.getX();
		frames(NeMoveType.NoMove, 20);
		assertEquals(x, ch.getX(), 2);
		assertEquals(NeActorState.Standing, ch.idata.state);
	}

	@Test
	public void jumpsOnlyFromTheGroundHigherWhileHeldAndLands() {
		// The jump is started outside apex, so apex's first 8 frames only carry the held input.
		ch.move(NeMoveType.JumpUp, game, 0);
		float high = apex(NeMoveType.JumpHeld, 50);
		assertTrue("apex " + high, high > 100);
		frames(null, 40);
		assertEquals(100, ch.getY(), 3);
		// Once the character has landed, the jumps counter is back at 0.
		assertEquals(0, ch.idata.jumps);

		// let go at once, the jump ends lower
		ch.move(NeMoveType.JumpUp, game, 0);
		frames(null, 1);
		// Releasing one frame after the jump begins must give a peak under 70% of the held jump's,
		// yet above 10, so it still counts as a jump.
		ch.move(NeMoveType.UnJump, game, 0);
		float low = apex(null, 50);
		assertTrue("apex " + low + " of " + high, low < high * 0.7f && low > 10);
		frames(null, 40);

		// no second jump in the air without a second jump's impulse; with it, one
		ch.move(NeMoveType.JumpUp, game, 0);
		frames(NeMoveType.JumpHeld, 15);
		// Fifteen frames in, the character is in the air. A second JumpUp with the default second
		// impulse must leave the vertical speed unchanged, to within 0.01.
		float vy = ch.nucleus.body.getLinearVelocity().y;
		ch.move(NeMoveType.JumpUp, game, 0);
		assertEquals(vy, ch.nucleus.body.getLinearVelocity().y, 0.01f);
		// Giving the second jump the first jump's impulse makes the next JumpUp raise the vertical
		// speed by more than 5.
		ch.idata.jumpImpulse2 = ch.idata.jumpImpulse1;
		ch.move(NeMoveType.JumpUp, game, 0);
		assertTrue(ch.nucleus.body.getLinearVelocity().y > vy + 5);
		// A third JumpUp in the air; one frame later jumpsCount is still 2, so no third jump is
		// counted.
		ch.move(NeMoveType.JumpUp, game, 0);
		frames(null, 1);
		assertEquals(2, ch.idata.jumpsCount, 0);
	}

	@Test
	public void slidesDownAWallAndBouncesOffIt() {
		// A 100 wide, 600 high wall from x 600, in the character's way as it walks right from x
		// 200.
		rect(600, 100, 100, 600);
		frames(NeMoveType.WalkRight, 50);
		ch.move(NeMoveType.JumpUp, game, 0);
		// Walking right on through the jump keeps it pressed to the wall: rightTouching is set, it
		// is still above 150, and its vertical speed stays under 2.
		frames(NeMoveType.WalkRight, 35);
		// against a wall it slides down slowly
		assertTrue(((NeNucleusWheeled) ch.nucleus).rightTouching);
		assertTrue(ch.getY() > 150);
		assertTrue(Math.abs(ch.nucleus.body.getLinearVelocity().y) < 2);
		// A jump off the wall sends it up and to the left, and turns it to face left.
		ch.move(NeMoveType.JumpUp, game, 0);
		frames(null, 1);
		assertTrue(ch.nucleus.body.getLinearVelocity().x < -5);
		assertTrue(ch.nucleus.body.getLinearVelocity().y > 5);
		assertTrue(ch.isLeft());
	}

	@Test
	public void swimsInWaterSlowlyAndStrokesUp() {
		// A low floor from 1400 to 2200 with water above it from x 1450, then the floor at height
		// 100 again from 2200. The character starts at 1200 and walks into the water.
		rect(1400, 0, 800, 20);
		rect(2200, 0, 800, 100);
		image("water", 1450, 20, 700, 300);
		ch.setPos(1200, 100);
		frames(NeMoveType.WalkRight, 60);
		assertEquals(1, ch.idata.inWater);
		// In water the body's gravity scale is idata.swimGravity; once out, it is back at 1.
		assertEquals(ch.idata.swimGravity, ch.nucleus.body.getGravityScale(), 0);
		frames(null, 10);
		assertTrue(ch.getY() > 20);
		assertTrue(ch.nucleus.body.getLinearVelocity().y > -2);
		// Checked straight after the call, with no frame between, so the upward velocity comes
		// from the stroke itself.
		ch.move(NeMoveType.JumpUp, game, 0);
		assertTrue(ch.nucleus.body.getLinearVelocity().y > 0.5f);
		// Placed on the raised floor past the water; two frames are enough for inWater to clear
		// and gravity to return to 1.
		ch.setPos(2300, 110);
		frames(null, 2);
		assertEquals(0, ch.idata.inWater);
		assertEquals(1, ch.nucleus.body.getGravityScale(), 0);
	}

	@Test
	public void collectsACoinOnContact() {
		// A coin on the walking path at x 400, just above the floor's top.
		image("coin", 400, 110, 32, 32);
		NeCoin coin = game.elements.coins.get(0);
		frames(NeMoveType.WalkRight, 60);
		assertEquals(1, game.state.score);
		// Once collected, the coin has no nucleus and a value of 0, and the score is 1.
		assertNull(coin.nucleus);
		assertEquals(0, coin.getValue());
	}

	@Test
	public void presetsAnimateTheActorAndItsNucleus() {
		image("gate", 1000, 100, 32, 200);
		NeObject gate = game.elements.objects.get(0);
		// DropHide with 1 and 10 leaves the gate opaque after 8 frames and fully transparent by
		// frame 28.
		NeCommonAnimations.play(NeCommonAnimations.DropHide, gate, 1, 10);
		frames(null, 8);
		assertEquals(1, gate.getColor().a, 0);
		frames(null, 20);
		assertEquals(0, gate.getColor().a, 0);
		NeCommonAnimations.play(NeCommonAnimations.RiseShow, gate);
		// RiseShow and DisableNucleus both take effect over the next 20 frames: the gate is opaque
		// again and its body inactive.
		NeCommonAnimations.play(NeCommonAnimations.DisableNucleus, gate);
		frames(null, 20);
		assertEquals(1, gate.getColor().a, 0);
		assertFalse(gate.nucleus.body.isActive());
		NeCommonAnimations.play(NeCommonAnimations.EnableNucleus, gate, 1, 5);
		// A null animation and None are played after EnableNucleus, and the body is still active 6
		// frames later, so neither one undoes the enable.
		NeCommonAnimations.play(null, gate);
		NeCommonAnimations.play(NeCommonAnimations.None, gate);
		frames(null, 6);
		assertTrue(gate.nucleus.body.isActive());
		// Explode on a plain MaImage, which has no nucleus, still fades it to transparent within
		// 40 frames.
		MaImage plain = game.addImage(new MaImage(), "coin", 0, 0, 0, 32, 32);
		game.grLevel.addActor(plain);
		NeCommonAnimations.play(NeCommonAnimations.Explode, plain);
		frames(null, 40);
		assertEquals(0, plain.getColor().a, 0);
	}
}
