/*
 * Checks BRIK's level rules by starting the game through Play, which swaps in fake input and runs
 * frames through the screen's update. Most tests open level l1, then call BNewGame methods
 * directly and read bonuses, state fields, dialogs and preferences. The App statics set here
 * (system, premium) are not reset afterwards, and each new Play sets premium back to true. The
 * field p is shared with the @After method, which restores the real input.
 */
package ixbevik.brik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import ixbevik.GLRunner;
import ixbevik.lib.MaInImage;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/** The rules BRIK's level play rests on. */
@RunWith(GLRunner.class)
public class BrikRulesTest {
	/**
	 * Stays null in tests that build no Play, which close() checks for.
	 */
	Play p;

	@After
	public void close() {
		// Puts back the Gdx.input that Play replaced, so the fake input does not carry into the
		// next test.
		if (p != null) p.close();
	}

	@Test
	public void brickTypesComeFromTheImageNames() {
		int[] types = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14, -15, -16, -17, -18, -19, -20,
			-21, -27, -31, -37, -41, -47, -100, -101, -102, -109, -110, -120, -121, -130, -131, -132, -133, -134,
			-150, -151, -152, -153, -154, -155, -156, -175, -200};
		// Each type maps to a name and back to the same number.
		for (int t : types) assertEquals(t, BBrick.getBrickType(BBrick.getBrickTypeName(t)));
		assertEquals(-4, BBrick.getBrickType("brik-red"));
		// The -rr suffix makes its own type, -44 here, not red's -4.
		assertEquals(-44, BBrick.getBrickType("brik-red-rr"));
		assertEquals(0, BBrick.getBrickType("brik-purple"));
		// An unknown name gives 0 and an unknown type gives an empty name.
		assertEquals("", BBrick.getBrickTypeName(-99));
	}

	@Test
	public void randomBonusesLeaveOutTheLimitedAndTheForbiddenLetters() {
		App.system = MaSystem.GooglePlay;
		BState s = new BState();
		s.limitBonuses = "S";
		App.premium = false;
		String seen = "";
		// Three thousand draws make it very likely that every allowed letter turns up, which the
		// presence checks below rely on.
		for (int i = 0; i < 3000; i++) seen += s.getRandomBonus();
		assertFalse(seen.contains("S"));
		assertFalse("arms only with premium", seen.contains("A"));
		assertTrue(seen.contains("d"));
		App.premium = true;
		// Premium is now on, so A may appear; extreme mode takes out d and t.
		s.extremeMode = true;
		seen = "";
		for (int i = 0; i < 3000; i++) seen += s.getRandomBonus();
		assertTrue(seen.contains("A"));
		assertFalse("no bad bonuses in extreme mode", seen.contains("d") || seen.contains("t"));
		// Bomb ghosts add o to the letters that can be drawn.
		s.hasBombGhosts = true;
		seen = "";
		for (int i = 0; i < 3000; i++) seen += s.getRandomBonus();
		assertTrue(seen.contains("o"));
	}

	@Test
	public void aBrokenBrickDropsItsLetterAGemOrARandomBonus() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		// With both chances at zero, only a brick's own letter can drop.
		g.state.bonusProbability = 0;
		g.state.gemProbability = 0;
		g.hitBrick(p.brick("brik-violet", 2), null);
		p.frames(1);
		assertEquals('c', g.bonuses.peek().letter);
		g.hitBrick(p.brick("brik-red", 0), null);
		// The red brick has no letter, so the count stays at one.
		p.frames(12);
		assertEquals(1, g.bonuses.size);
		// A chance of 1 makes the next hit drop a random bonus.
		g.state.bonusProbability = 1;
		g.hitBrick(p.brick("brik-red", 0), null);
		p.frames(12);
		assertEquals(2, g.bonuses.size);
		g.state.noLimit = true;
		// With noLimit set, the hit adds no bonus even at chance 1.
		g.hitBrick(p.brick("brik-red", 0), null);
		p.frames(12);
		assertEquals(2, g.bonuses.size);
		// a gold bubble always drops a gem, of its value 5
		BBrick bubble = g.addBrick(400, 900, 0, 48, 48, "brik-bubble-gold2", "", 0, "");
		g.hitBrick(bubble, null);
		p.frames(1);
		assertEquals('3', g.bonuses.peek().letter);
	}

	@Test
	public void theFinishDropsAtTheSolvePercentageAndTheNextNeedsTenMore() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		BBrick b = p.brick("brik-red", 0);
		// 40 of 58 is about 69% and 41 about 71%, so the solve percentage lies between them.
		assertEquals(58, g.state.lineFull, 0);
		g.state.lineCurrent = 40;
		g.tryDroppingFinish(b, false);
		p.frames(1);
		assertEquals(0, g.bonuses.size);
		g.state.lineCurrent = 41;
		g.tryDroppingFinish(b, true);
		p.frames(1);
		assertEquals("a wall hit counts only at 100%", 0, g.bonuses.size);
		g.tryDroppingFinish(b, false);
		p.frames(1);
		assertEquals('e', g.bonuses.peek().letter);
		// The drop raises the minimum to 80, ten above the solve percentage.
		assertEquals(80, g.state.minimum);
		g.state.minimum = 100;
		g.state.lineCurrent = 58;
		// At 58 of 58 the level is full, so a wall hit counts.
		g.tryDroppingFinish(b, true);
		p.frames(1);
		assertEquals(2, g.bonuses.size);
	}

	@Test
	public void livesComeFromTheLevelOrItsDefault() {
		p = new Play(MaSystem.PhoneTablet);
		BNewGame g = p.game;
		String[] levels = {"l1", "l2", "c4", "c1", "b1", "a1"};
		int[] lives = {3, 3, 2, 4, 3, 2};
		for (int i = 0; i < levels.length; i++) {
			g.state.episode = levels[i].charAt(0);
			// The level's digit becomes its number, so '4' - '0' gives 4.
			g.state.level = levels[i].charAt(1) - '0';
			g.drawLevel();
			assertEquals(levels[i], lives[i], g.state.lives);
		}
		// a danger zone text keeps the lives there are
		g.state.lives = 5;
		// Loading a danger zone part directly leaves the five lives set above.
		new BLevelLoader(g).load("levels/a1b.svg");
		assertEquals(5, g.state.lives);
	}

	/** Draws level 1 again and finishes it with the given stars. */
	BNewGame finish(int stars) {
		BNewGame g = p.game;
		g.state.episode = 'l';
		g.state.level = 1;
		g.drawLevel();
		// The level dialog is hidden before finishLevel is called.
		g.hideLevelDialog();
		g.state.stars = stars;
		g.finishLevel(true);
		return g;
	}

	@Test
	public void onlyThreeStarsWithPremiumOutsideAnArenaOpenTheExtremeLevel() {
		p = new Play(MaSystem.PhoneTablet);
		assertTrue(finish(3).state.extremeMode);
		// With two stars, the finish dialog shows and no extreme level opens.
		assertEquals("finish", finish(2).dialogType);
		App.premium = false;
		assertEquals("finish", finish(3).dialogType);
		App.premium = true;
		BNewGame g = finish(3);
		// failing the extreme level still finishes it, with three stars, and offers no new one
		g.finishLevel(false);
		assertEquals("finish", g.dialogType);
		assertEquals(3, g.state.stars);
		g.state.extremeMode = false;
		g.hideLevelDialog();
		// Finishing again with three stars does not switch extreme mode back on.
		g.finishLevel(true);
		assertFalse(g.state.extremeMode);
	}

	@Test
	public void anArenaKeepsAtMostFiveLivesAndEndsAfterItsLastPart() {
		p = new Play(MaSystem.PhoneTablet);
		// Level l2 is marked solved in the easy store before the arena is played.
		Play.solved("l2");
		p.play("a1");
		BNewGame g = p.game;
		g.state.lives = 5;
		g.arenaNextLevel();
		assertEquals(1, g.state.arenaCurrent);
		assertEquals(5, g.state.lives);
		// The stone brick shows that the next part's layout is now loaded.
		assertEquals(BBrick.getBrickType("brik-stone2"), p.brick("brik-stone2", 0).type);
		// only the last part scores while it finishes
		g.state.startedFinishing = 0;
		g.updateScore(10, 0, false);
		assertEquals(0, g.state.points);
		g.state.arenaCurrent = 2;
		g.updateScore(10, 0, false);
		assertEquals(10, g.state.points);
		g.arenaNextLevel();
		// After the last part, arenaNextLevel shows the finish dialog.
		assertEquals("finish", g.dialogType);
	}

	@Test
	public void aRunningLevelsStateIsSavedAndLoaded() {
		p = new Play(MaSystem.PhoneTablet);
		BState s = new BState();
		s.minimum = 90;
		s.originalMinimum = 70;
		s.arenaLevels = new String[] {"a1b", "a1c"};
		s.arenaCurrent = 1;
		s.lives = 4;
		s.points = 1234;
		s.episode = 'c';
		s.level = 4;
		s.lineCurrent = 12;
		s.crystal = 2;
		s.limitBonuses = "dS";
		Preferences pr = Gdx.app.getPreferences("brstate");
		s.save(pr);
		BState t = new BState();
		t.load(pr);
		assertEquals(90, t.minimum);
		assertEquals(70, t.originalMinimum);
		assertArrayEquals(s.arenaLevels, t.arenaLevels);
		assertEquals(1, t.arenaCurrent);
		assertEquals(4, t.lives);
		assertEquals(1234, t.points);
		assertEquals('c', t.episode);
		assertEquals(4, t.level);
		assertEquals(12, t.lineCurrent, 0);
		assertEquals(2, t.crystal);
		assertEquals("dS", t.limitBonuses);
		// A null list of arena parts is saved and comes back as null.
		s.arenaLevels = null;
		s.save(pr);
		t.load(pr);
		assertNull(t.arenaLevels);
	}

	@Test
	public void theGemBankIsReadOnlyWithItsChecksum() {
		p = new Play(MaSystem.PhoneTablet);
		BNewGame g = p.game;
		Preferences sh = Gdx.app.getPreferences("brsh");
		// A value written without its checksum reads as the default 0.
		sh.putLong("ggm", 1000);
		sh.flush();
		assertEquals(0, g.loadCLong("ggm", 0));
		g.saveCLong("ggm", 1000);
		assertEquals(1000, g.loadCLong("ggm", 0));
		// Changing the stored value after saveCLong makes it read as 0 again.
		sh.putLong("ggm", 2000);
		sh.flush();
		assertEquals(0, g.loadCLong("ggm", 0));
	}

	@Test
	public void aDangerZoneTurnsTheTopWallsRed() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		g.state.dangerzone = 1;
		g.updateDangerzone();
		for (int i = 1; i <= 5; i++) assertSame(g.getRegion("redband"), ((MaInImage) g.specialElements.get("_topborder" + i)).region);
		// The left wall keeps its blue band.
		assertSame(g.getRegion("blueband"), ((MaInImage) g.specialElements.get("_left1")).region);
	}

	@Test
	public void shotsAreNotHeldToTheBallsSpeeds() {
		p = new Play(MaSystem.PhoneTablet);
		p.play("l1");
		BNewGame g = p.game;
		BBall shot = g.addShot(400, 700, 0, 2, 1);
		p.frames(2);
		float v = shot.body.getLinearVelocity().len();
		// The shot's speed stays below the minimum a ball above the barrier is held to.
		assertTrue("a shot above the barrier keeps its " + v, v < shot.minSpeedAbove - 1);
	}
}
