/*
 * Tests of BRIK's level play under GLRunner. Each test builds a Play for a kind of device and
 * opens a level through it. Many tests zero the bonus and gem probabilities so that breaking
 * bricks drops nothing unplanned. The tests then aim balls, hit bricks or catch bonuses frame by
 * frame, and check physics bodies, BNewGame state, HUD texts and stored preferences. catchBonus,
 * breakToFinish and catchFinish chain into the finish of a level, and optionButton and tap reach
 * the in-level options by their place on the stage.
 */
package ixbevik.brik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import ixbevik.GLRunner;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/** BRIK's level play, from the level map, as a player plays it. */
@RunWith(GLRunner.class)
public class BrikPlayTest {
	Play p;

	@After
	public void close() {
		// p is null if the test failed before building its Play.
		if (p != null) p.close();
	}

	static String text(Actor t) {
		return ((MaInText) t).label.getText().toString();
	}

	@Test
	public void aLevelChosenOnTheMapStartsWithItsDialog() {
		p = new Play(MaSystem.PhoneTablet);
		// Opens the galaxy's map directly rather than through the menus; the frame lets it appear
		// before the tap.
		p.game.execute(null, "galaxy-1", 0);
		p.frames(1);
		p.tap("level-l1");
		p.frames(1);
		assertEquals("game", p.game.round);
		assertEquals("start", p.game.dialogType);
		assertTrue(p.game.state.paused);
		assertEquals("Goal: Clear 70%", text(p.game.specialElements.get("_goal")));
		// 55 colours, 3 drops and 3 stars, and 7 white blocks in easy mode
		assertEquals(55 + 3 + 3 + 7, p.game.bricks.size);
		p.tap("startlevel");
		assertFalse(p.game.state.paused);
		assertEquals("", p.game.dialogType);
	}

	@Test
	public void theFingerDragsThePaddleBelowTheBarrier() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BPaddle pd = p.game.paddle;
		float x = pd.getX(), y = pd.getY();
		p.down(x + 80, y + 40);
		p.drag(x + 180, y + 40, 20);
		// A 100-unit horizontal drag moves the paddle by the same amount, within 3, and leaves its
		// height alone.
		assertEquals(x + 100, pd.getX(), 3);
		assertEquals(y, pd.getY(), 3);
		// Dragging far up stops the paddle below the barrier line plus 30, and the barrier is then
		// drawn at more than 0.4 alpha.
		p.drag(x + 180, y + 1000, 40);
		assertTrue(pd.getY() < p.game.state.barriery + 30);
		assertTrue(p.game.barrier.getColor().a > 0.4f);
		p.up();
		// With the finger lifted, the paddle's body has no velocity left.
		assertEquals(0, pd.body.getLinearVelocity().len(), 0);
	}

	@Test
	public void keysMoveThePaddleAndLaunchTheBallOnATv() {
		p = new Play(MaSystem.TV);
		p.play("l1");
		BPaddle pd = p.game.paddle;
		float x = pd.getX();
		p.press(Keys.DPAD_RIGHT, 10);
		// Ten frames of right move it more than 50 and five of left more than 25, so over 5 per
		// frame either way.
		assertTrue(pd.getX() > x + 50);
		x = pd.getX();
		p.press(Keys.DPAD_LEFT, 5);
		assertTrue(pd.getX() < x - 25);
		BBall b = p.game.balls.first();
		p.press(Keys.DPAD_CENTER, 1);
		// DPAD_CENTER launches the ball; 40 frames later it is off the paddle and more than 250
		// above it.
		p.frames(40);
		assertNull(b.stickedPaddle);
		assertTrue(b.getY() > pd.getY() + 250);
	}

	@Test
	public void aTapAboveThePaddleLaunchesTheBall() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BBall b = p.game.balls.first();
		float y = b.getY();
		p.frames(30);
		assertEquals("the ball waits on the paddle", y, b.getY(), 0.01f);
		p.launch();
		p.frames(40);
		assertNull(b.stickedPaddle);
		assertTrue(b.getY() > y + 100);
	}

	@Test
	public void aBallBreaksBricksScoresAndFillsTheLine() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		// Zero, so breaking bricks drops no random bonus or gem that would change the counts
		// checked below.
		p.game.state.bonusProbability = 0;
		p.game.state.gemProbability = 0;
		BBall ball = p.launch();
		BBrick b = p.brick("brik-blue", 0);
		// The ball starts 34 below the brick, moving straight up at 30, so the first thing it
		// meets is that brick.
		Play.aim(ball, b.getX() + 17, b.getY() - 34, 0, 30);
		assertTrue("the ball bounced", p.until(8, () -> ball.body.getLinearVelocity().y < 0));
		p.frames(1);
		assertFalse(b.body.isActive());
		assertEquals(10, p.game.state.points);
		// One brick adds 10 points and one to the line.
		assertEquals(1, p.game.state.lineCurrent, 0);
		// 70% of 58 is 40.6, so one brick fills about a fortieth of the 800-wide bar: 800 / 40 =
		// 20, within 0.5.
		MaInImage line = (MaInImage) p.game.specialElements.get("_line");
		// the line is full at 70% of the 58 breakable bricks
		assertEquals(800f / 40, line.getWidth(), 0.5f);
		assertEquals("10", text(p.game.specialElements.get("_score")));
	}

	@Test
	public void theSpecialBricksOfLevel2DoTheirPart() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l2");
		BNewGame g = p.game;
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;

		// a stone cracks at each hit until it breaks at the third
		BBrick stone = p.brick("brik-stone2", 0);
		p.hit(stone);
		assertEquals(1, stone.cracks);
		p.hit(stone);
		assertEquals(2, stone.cracks);
		assertTrue(stone.body.isActive());
		p.hit(stone);
		assertFalse(stone.body.isActive());

		// an explosive brick takes its neighbours with it
		BBrick tnt = p.brick("brik-explode", 0);
		int before = g.embodied.size;
		p.hit(tnt);
		// embodied shrinks by four or more: the explosive and its neighbours.
		assertTrue(g.embodied.size <= before - 4);

		// an off brick turns into a colour brick
		BBrick off = p.brick("brik-off", 0);
		p.hit(off);
		p.frames(60);
		// After 60 frames its type is one of -1 to -6, the range the test takes as colours, and it
		// is solid again.
		assertTrue(off.type <= -1 && off.type >= -6);
		assertTrue(off.body.isActive());

		// a restoring brick lets balls through for a while, then comes back
		BBrick back = p.brick("brik-restoring", 0);
		p.hit(back);
		// Invisible right after the hit, and fully opaque again 360 frames later.
		assertEquals(0, back.getColor().a, 0);
		p.frames(360);
		assertEquals(1, back.getColor().a, 0);

		// a ball entering a portal comes out of the other one, as fast as it went in
		BBrick in = p.brick("brik-portalenter", 0), out = p.brick("brik-portalexit", 0);
		BBall ball = p.ball();
		Play.aim(ball, in.getX() + 9, in.getY() - 40, 0, 30);
		// Sent up under the entry at 30, the ball must come out moving up at more than 29 and
		// above the exit. It must also be level with the exit's centre within 20 and have almost
		// no sideways speed.
		assertTrue(p.until(60, () -> ball.body.getLinearVelocity().y > 29 && ball.getY() > out.getY()));
		assertEquals(out.getX() + out.getWidth() / 2, ball.getX() + 15, 20);
		assertEquals(0, ball.body.getLinearVelocity().x, 1);

		// a rocker takes hits before it goes, and counts twice on the line
		BBrick rocker = p.brick("rocker", 0);
		float line = g.state.lineCurrent;
		// At most seven hits, ending as soon as its counter reaches -10000, the value these tests
		// read as a brick gone.
		for (int i = 0; i < 7 && rocker.counter != -10000; i++) {
			p.hit(rocker);
			p.frames(30);
		}
		assertEquals(line + 2, g.state.lineCurrent, 0);

		// the down brick takes the bricks below it and lowers the ones above
		BBrick down = p.brick("brik-down", 0);
		BBrick above = p.brick("brik-stone", 0);
		float y = above.getY();
		p.hit(down);
		p.frames(40);
		assertTrue(above.getY() < y - 100);
	}

	@Test
	public void theCrystalButtonsSwitchTheCrystals() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("c1");
		BNewGame g = p.game;
		BBrick one = p.brick("brik-crystal1", 0), two = p.brick("brik-crystal2", 0), three = p.brick("brik-crystal3", 0);
		assertTrue(one.body.isActive());
		assertFalse(two.body.isActive());
		p.hit(p.brick("brik-crystalbutton", 0));
		// The first button switches to crystal 2: crystal 1's body goes and crystal 2's comes.
		// Crystal 3 keeps red 1 until the second button sets crystal2 to 4, and then it drops to
		// 0.4.
		assertEquals(2, g.state.crystal);
		assertFalse(one.body.isActive());
		assertTrue(two.body.isActive());
		assertEquals(1, three.getColor().r, 0);
		p.hit(p.brick("brik-crystalbutton2", 0));
		assertEquals(4, g.state.crystal2);
		assertEquals(0.4f, three.getColor().r, 0);
		// metal does not break
		BBrick metal = p.brick("brik-metal", 0);
		p.hit(metal);
		assertTrue(metal.body.isActive());
	}

	@Test
	public void bonusBricksMultiplyTheScoreAndGoldBubblesDropGems() {
		p = new Play(MaSystem.PhoneTablet);
		// l2 counts as solved, so the gated b1 can be played.
		Play.solved("l2");
		p.play("b1");
		BNewGame g = p.game;
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;
		assertEquals(3, g.bonusMultiplier);
		assertEquals("BONUS x3!", text(g.specialElements.get("_bonusinfo")));
		p.hit(p.brick("brik-bonus-off", 0));
		assertEquals(4, g.bonusMultiplier);
		p.hit(p.brick("brik-bubble-gold2", 0));
		p.frames(1);
		assertEquals(1, g.bonuses.size);
		// The gold bubble drops one bonus, marked '3'.
		assertEquals('3', g.bonuses.first().letter);
	}

	/** Drops a bonus just above the paddle and lets the paddle catch it. */
	void catchBonus(char letter) {
		// The bonus drops from 50 right of and 140 above the paddle's corner, so it falls onto the
		// paddle.
		MaImage at = new MaImage();
		at.setPosition(p.game.paddle.getX() + 50, p.game.paddle.getY() + 140);
		p.game.addBonus(at, letter);
		// peek gives the newest bonus, the one just added.
		BBonus b = p.game.bonuses.peek();
		assertTrue("caught " + letter, p.until(100, () -> b.used));
		// Two more frames let the effect take hold before the caller checks it.
		p.frames(2);
	}

	/** The first ball that is not a shot. */
	BBall ball() {
		// Shots, subtype 2, are skipped; the shots checked below are added to balls too.
		for (BBall b : p.game.balls) if (b.subtype != 2) return b;
		return null;
	}

	@Test
	public void caughtBonusesTakeEffect() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;
		BPaddle pd = g.paddle;
		// a drop brick lets its letter fall
		p.hit(p.brick("brik-violet", 0));
		p.frames(1);
		assertEquals('b', g.bonuses.peek().letter);

		// the laser breaks every brick across its beam
		float x = pd.getX() + pd.getWidth() / 2;
		catchBonus('v');
		for (BBrick b : g.bricks)
			assertFalse(b.isBreakable() && b.counter != -10000 && (b.getX() < x - 20 && b.getX() + b.getWidth() > x - 20 || b.getX() < x + 20 && b.getX() + b.getWidth() > x + 20));

		// an explosion stops the first ball for a moment, then it goes on as fast as before
		BBall first = g.balls.first();
		// The first ball is sent sideways at 30; after the explosion its x speed must get back
		// above 29.
		Play.aim(first, 100, 450, 30, 0);
		catchBonus('x');
		assertTrue(p.until(40, () -> first.body.getLinearVelocity().x > 29));

		catchBonus('a');
		assertEquals(4, g.state.lives);
		assertTrue(g.specialElements.get("_life4").isVisible());
		catchBonus('b');
		assertEquals(3, g.state.balls);
		catchBonus('c');
		assertTrue(pd.sticky);
		catchBonus('f');
		assertEquals(-10, pd.size);
		// f shrinks the paddle to -10, and within 50 frames a shot, subtype 2, is among the balls.
		p.frames(50);
		boolean shot = false;
		for (BBall b : g.balls) shot |= b.subtype == 2;
		assertTrue(shot);
		catchBonus('l');
		assertEquals(3, pd.size);
		catchBonus('t');
		assertEquals(2, pd.size);
		catchBonus('o');
		assertTrue(pd.hasField > 0);
		assertNotNull(g.field);
		catchBonus('w');
		assertNotNull(g.whiteLine[0]);
		catchBonus('A');
		assertNotNull(g.arms);
		catchBonus('L');
		p.frames(20);
		assertTrue(p.brick("brik-red", 0).getColor().r < 0.1f);
		catchBonus('m');
		assertEquals(3, ball().subtype);
		catchBonus('i');
		assertEquals(6, ball().subtype);
		catchBonus('r');
		assertEquals(1, ball().subtype);
		catchBonus('R');
		assertEquals(4, ball().subtype);
		catchBonus('s');
		assertEquals(36.4f, ball().maxSpeedAbove, 0);
		catchBonus('S');
		assertEquals(55f, ball().maxSpeedAbove, 0);

		catchBonus('d');
		// d costs a life, 4 to 3, and leaves one ball out of the three.
		assertEquals(3, g.state.lives);
		assertEquals(1, g.balls.size);
		catchBonus('e');
		// e starts the finish: startedFinishing leaves -1 for zero or more.
		assertTrue(g.state.startedFinishing >= 0);
	}

	@Test
	public void aCaughtGemGoesToTheBankAtTheFinish() {
		p = new Play(MaSystem.PhoneTablet);
		Play.solved("l2");
		p.play("b1");
		BNewGame g = p.game;
		MaImage at = new MaImage();
		at.setPosition(g.paddle.getX() + 50, g.paddle.getY() + 140);
		// Dropped from the gold bubble, then moved to the drop point over the paddle.
		g.dropGem(3, p.brick("brik-bubble-gold2", 0));
		BBonus gem = g.bonuses.peek();
		gem.setPosition(at.getX(), at.getY());
		assertTrue(p.until(100, () -> gem.used));
		assertEquals(5, g.state.gems);
		// three bonus bricks triple the points
		assertEquals(3 * (500 + 10), g.state.points);
		catchBonus('e');
		assertTrue(p.until(2000, () -> g.dialogType.equals("finish")));
		// At the finish the 5 gems are stored in brsh, with ggmC holding controlSumLong of 5.
		assertEquals(5, g.loadCLong("ggm", 0));
		Preferences sh = Gdx.app.getPreferences("brsh");
		assertEquals(5, sh.getLong("ggm"));
		assertEquals(g.controlSumLong(5), sh.getLong("ggmC"));
	}

	@Test
	public void aStarHitScoresAndCounts() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BBrick star = p.brick("star", 0);
		p.hit(star);
		assertEquals(1, p.game.state.stars);
		assertEquals(500, p.game.state.points);
		// A star gives 500 points and one gem, and its actor leaves its parent within 70 frames.
		assertEquals(1, p.game.state.gems);
		p.frames(70);
		assertNull(star.getParent());
	}

	@Test
	public void aGhostComesMovesBouncesTheBallAndIsDestroyed() {
		p = new Play(MaSystem.PhoneTablet);
		Play.solved("l2");
		p.play("a1");
		BGhost ghost = p.game.ghosts.first();
		assertEquals(0, ghost.getColor().a, 0);
		// The ghost starts invisible and may take up to 1000 frames to be enabled, settled and at
		// full alpha.
		assertTrue(p.until(1000, () -> ghost.enabled && !ghost.readyToTeleport && ghost.getColor().a == 1));
		float x = ghost.getX(), y = ghost.getY();
		assertTrue("it moves", p.until(600, () -> x != ghost.getX() || y != ghost.getY()));
		BBall ball = p.launch();
		p.frames(10);
		// Aimed 50 below the ghost's centre, moving straight up at 30. A bounce off the ghost
		// turns the velocity more than 5 degrees from 90, straight up.
		Play.aim(ball, ghost.getX() + ghost.getWidth() / 2 - 15, ghost.getY() + ghost.getHeight() / 2 - 50, 0, 30);
		assertTrue(p.until(8, () -> !ghost.enabled));
		assertTrue("the ball bounced", Math.abs(ball.body.getLinearVelocity().angleDeg() - 90) > 5);
		assertEquals(25, p.game.state.points);
	}

	@Test
	public void losingTheBallsCostsLivesThenTheLevelAndTryAgainRestartsIt() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		// Four losses: lives go 3, 2, 1, 0, and the fourth loss costs the level and opens the fail
		// dialog.
		for (int lives = 3; lives >= 0; lives--) {
			assertEquals(lives, g.state.lives);
			BBall ball = p.launch();
			p.frames(5);
			// past the white blocks of easy mode, down to the bottom
			Play.aim(ball, 22, 40, 0, -20);
			p.frames(10);
		}
		assertEquals("fail", g.dialogType);
		p.tap("tryagain");
		assertEquals("start", g.dialogType);
		assertEquals(3, g.state.lives);
		assertEquals(1, g.balls.size);
	}

	@Test
	public void aBallRollingAlongTheBottomIsLost() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BBall ball = p.launch();
		p.frames(5);
		// level on y 10, the lowest line BBall.reverseBoundarySpeed keeps a ball on
		Play.aim(ball, 300, 10, -4, 0);
		p.frames(3);
		assertTrue(ball.lost);
		assertEquals(2, p.game.state.lives);
	}

	@Test
	public void theBallLeavesWallsAndBricksAtTheAngleItCame() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		p.game.state.bonusProbability = 0;
		p.game.state.gemProbability = 0;
		BBall ball = p.launch();
		// Coming in at (-20, 10), the left wall flips only x, so the ball leaves at (20, 10), a
		// slope of 10 / 20 = 0.5.
		Play.aim(ball, 40, 700, -20, 10);
		assertTrue(p.until(8, () -> ball.body.getLinearVelocity().x > 0));
		Vector2 v = ball.body.getLinearVelocity().cpy();
		assertEquals("off the left wall", 0.5f, v.y / v.x, 0.05f);
		BBrick b = p.brick("brik-blue", 0);
		// Sent under the brick at (8, 30), the underside flips only y, so x / y goes from 8/30 to
		// -8/30.
		Play.aim(ball, b.getX() + 17, b.getY() - 34, 8, 30);
		assertTrue(p.until(8, () -> ball.body.getLinearVelocity().y < 0));
		v = ball.body.getLinearVelocity().cpy();
		assertEquals("off a brick's underside", -8f / 30, v.x / v.y, 0.05f);
	}

	/**
	 * Breaks bricks with the lasers' code until the finish drops, from the last one broken, the one
	 * nearest above the paddle.
	 */
	void breakToFinish() {
		BNewGame g = p.game;
		// 25 frames first, then every breakable brick that still has a body is gathered.
		p.frames(25);
		Array<BBrick> all = new Array<BBrick>();
		for (BBrick b : g.bricks) if (b.isBreakable() && b.body != null) all.add(b);
		float x = g.paddle.getX() + g.paddle.getWidth() / 2;
		BBrick last = all.first();
		// The last brick is the one whose centre is nearest the paddle's centre horizontally, so
		// the finish it drops lands near the paddle.
		for (BBrick b : all) if (Math.abs(b.getX() + b.getWidth() / 2 - x) < Math.abs(last.getX() + last.getWidth() / 2 - x)) last = b;
		all.removeValue(last, true);
		for (BBrick b : all) {
			// Stops once one more brick, the last, would bring the line to the minimum, rounded to
			// the nearest percent. In extreme mode, with lineFull 58 and minimum 100, the loop
			// stops at lineCurrent 57, because 100 * 58 / 58 + 0.5 truncates to 100, while at 56
			// it gives 98.
			if ((int) (100f * (g.state.lineCurrent + 1) / g.state.lineFull + 0.5f) >= g.state.minimum) break;
			g.removeBrick(b, true);
		}
		// Removed after the loop, so it is the brick that brings the line to the minimum.
		g.removeBrick(last, true);
		p.frames(1);
	}

	/** Waits for the finish to drop and catches it with the paddle. */
	void catchFinish() {
		BNewGame g = p.game;
		// With bonus and gem drops zeroed, the finish 'e' must be the only bonus falling.
		assertEquals(1, g.bonuses.size);
		assertEquals('e', g.bonuses.peek().letter);
		BBonus e = g.bonuses.peek();
		assertTrue(p.until(600, () -> e.used));
	}

	@Test
	public void theFinishRunCashesLivesAndTheDialogUnlocksTheNextLevel() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;
		breakToFinish();
		catchFinish();
		// After the catch, startedFinishing climbs to 1000 or more before the dialog opens.
		assertTrue(p.until(300, () -> g.state.startedFinishing >= 1000));
		int points = g.state.points;
		assertTrue(p.until(300, () -> g.dialogType.equals("finish")));
		// Each of the three remaining lives is cashed for 50: points + 3 * 50.
		assertEquals(points + 3 * 50, g.state.points);
		assertEquals("" + g.state.points, text(g.specialElements.get("_yourscore")));
		assertEquals("" + g.state.points, text(g.specialElements.get("_highscore")));
		assertEquals(0, g.loadLevelStatus(1, 'l'));
		assertEquals(g.state.points, g.loadLevelHighscore(1, 'l'));
		assertSame(g.getRegion("nextlevel"), ((MaInImage) g.specialElements.get("_nextlevel")).region);
		p.frames(300);
		p.tap("nextlevel");
		assertEquals(2, g.state.level);
		assertEquals("start", g.dialogType);
	}

	@Test
	public void threeStarsLeadToTheExtremeLevel() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;
		for (int i = 0; i < 3; i++) g.hitStar(p.brick("star", 0));
		assertEquals(3, g.state.stars);
		breakToFinish();
		catchFinish();
		// Three stars turn the finish into extreme mode: the minimum rises to 100, a fourth star
		// counts, and the line needs all 58 bricks.
		assertTrue(p.until(600, () -> g.state.extremeMode));
		assertEquals(100, g.state.minimum);
		assertEquals(4, g.state.stars);
		assertEquals(58, (int) g.state.lineFull);
		breakToFinish();
		catchFinish();
		assertTrue(p.until(600, () -> g.dialogType.equals("finish")));
		// The extreme finish stores status 4, where the plain finish stores 0.
		assertEquals(4, g.loadLevelStatus(1, 'l'));
	}

	@Test
	public void anArenaRunsThroughItsParts() {
		p = new Play(MaSystem.PhoneTablet);
		Play.solved("l2");
		p.play("a1");
		BNewGame g = p.game;
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;
		// The arena starts with 2 lives, and each finished part adds one: 3 in part 2 and 4 in
		// part 3.
		assertEquals(2, g.state.lives);
		assertEquals("Arena 1 (1/3)", text(g.specialElements.get("_levelname")));
		for (int part = 2; part <= 3; part++) {
			breakToFinish();
			catchFinish();
			int n = part;
			assertTrue(p.until(600, () -> g.state.arenaCurrent == n - 1));
			assertEquals("Arena 1 (" + part + "/3)", text(g.specialElements.get("_levelname")));
			assertEquals(part + 1, g.state.lives);
			// startedFinishing is reset to -1 for the next part.
			assertEquals(-1, g.state.startedFinishing);
		}
		p.brick("brik-explode", 0);
		breakToFinish();
		catchFinish();
		assertTrue(p.until(600, () -> g.dialogType.equals("finish")));
		assertEquals(0, g.loadLevelStatus(1, 'a'));
	}

	@Test
	public void aRemixLevelIsBuiltFromItsSource() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("x1");
		int red = 0, gold = 0, stars = 0;
		for (BBrick b : p.game.bricks) {
			// Bricks of type -175 are left out of the counts.
			if (b.type == -175) continue;
			if (b.isStar()) stars++;
			else {
				// the breakable bricks turned red, all of them halved
				if (b.type == BBrick.getBrickType("brik-red")) red++;
				else if (b.type == BBrick.getBrickType("brik-gold")) gold++;
				assertEquals(32, b.getWidth(), 0);
			}
		}
		assertEquals(55, red);
		assertEquals(11, gold);
		assertEquals(3, stars);
		// lineFull equals the red count, 55, not red and gold together.
		assertEquals(55, (int) p.game.state.lineFull);
	}

	MaImage optionButton(String region) {
		for (Actor a : p.game.optionsButtons.grOptionsGroup.getChildren())
			if (((MaImage) a).region == p.game.getRegion(region) && a.getColor().a > 0) return (MaImage) a;
		throw new AssertionError("no " + region);
	}

	void tap(Actor a) {
		// The actor's centre in stage coordinates, passed to Play's tap by position.
		Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		p.tap(c.x, c.y);
	}

	@Test
	public void theMiniOptionsPauseTheLevelAndSwitchSoundAndMusic() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		BBall ball = p.launch();
		p.frames(10);
		assertSame(g.getRegion("pause"), g.optionsButtons.optionsButton.region);
		tap(g.optionsButtons.optionsButton);
		// 60 frames let the options come out before they are checked.
		p.frames(60);
		assertTrue(g.optionsButtons.areOptionsShown());
		float y = ball.getY();
		p.frames(30);
		assertEquals("the level stands still", y, ball.getY(), 0);
		// audioon turns sound off and writes it; soundon turns music off; audiooff brings sound
		// back.
		tap(optionButton("audioon"));
		assertFalse(App.isSoundOn);
		assertFalse(Gdx.app.getPreferences("brpref").getBoolean("soundOn"));
		tap(optionButton("soundon"));
		assertFalse(App.isMusicOn);
		tap(optionButton("audiooff"));
		assertTrue(App.isSoundOn);
		tap(optionButton("soundoff"));
		tap(optionButton("reload"));
		assertEquals("start", g.dialogType);
		p.tap("startlevel");
		// back once shows the options, twice leaves the level
		p.press(Keys.ESCAPE, 1);
		p.frames(60);
		assertTrue(g.optionsButtons.areOptionsShown());
		p.press(Keys.ESCAPE, 1);
		assertEquals("selectlevel", g.round);
	}

	@Test
	public void aLevelLeftMidwayComesBackWithTheSameBricks() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l2");
		BNewGame g = p.game;
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;
		p.hit(p.brick("brik-stone2", 0));
		BBrick gone = p.brick("brik-green-t", 0);
		g.removeBrick(gone, true);
		p.frames(100);
		int bricks = 0;
		for (BBrick b : g.bricks) if (b.body != null) bricks++;
		int points = g.state.points;
		float line = g.state.lineCurrent;
		// pause comes before close. The Play built from the old one must then find the level as it
		// was left: round, level, points, line, bricks and cracks.
		p.app.pause();
		p.close();

		p = new Play(p);
		g = p.game;
		assertEquals("game", g.round);
		assertEquals(2, g.state.level);
		assertEquals(points, g.state.points);
		assertEquals(line, g.state.lineCurrent, 0);
		int now = 0;
		for (BBrick b : g.bricks) if (b.body != null) now++;
		assertEquals(bricks, now);
		assertEquals(1, p.brick("brik-stone2", 0).cracks);
		// The removed brick stays gone: no brick of its type at its x has a body.
		for (BBrick b : g.bricks) assertFalse(b.type == gone.type && b.getX() == gone.getX() && b.body != null);
	}
}
