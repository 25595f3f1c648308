package ixbevik.stoneheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import ixbevik.GLRunner;
import ixbevik.libese.MaSystem;

/**
 * The board's rules, on the test board (colour (x + 2y) mod 5): which moves match, what they
 * make, and how the board falls and fills.
 */
@RunWith(GLRunner.class)
public class StoneRulesTest extends StoneDemoPlayer {

	void swap(int x1, int y1, int x2, int y2) {
		step(5);
		tap(cell(x1, y1));
		tap(cell(x2, y2));
		settle();
	}

	int count(StoneType type) {
		int n = 0;
		for (int x = 0; x < StoneState.maxmapx; x++)
			for (int y = 0; y < StoneState.maxmapy; y++)
				if (at(x, y).type == type) n++;
		return n;
	}

	@Test
	public void aSwapWithoutMatchIsTakenBack() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		swap(0, 8, 1, 8);
		assertEquals(5, game.cstate.moves);
		assertEquals(StoneType.Blue, at(0, 8).type);
		assertEquals(StoneType.Yellow, at(1, 8).type);
		assertEquals(0, game.cstate.score);
		assertBoardWhole();
	}

	@Test
	public void fourAndFiveInARowSquareAndCrossingMakeSpecials() {
		start(MaSystem.PhoneTablet, "en");
		// four and five reds in row 2: a striped stone stays, the rest goes
		for (int five = 0; five < 2; five++) {
			playTestBoard();
			put(0, 2, StoneType.Red);
			put(1, 2, StoneType.Red);
			put(3, 2, StoneType.Red);
			if (five == 1) put(4, 2, StoneType.Red);
			put(2, 1, StoneType.Red);
			swap(2, 2, 2, 1);
			assertEquals(1, count(StoneType.RedVertical));
			assertEquals(3 + five, fallen());
		}
		// a square of four greens: a pinata
		playTestBoard();
		put(1, 1, StoneType.Green);
		put(2, 2, StoneType.Green);
		put(1, 3, StoneType.Green);
		put(2, 3, StoneType.Green);
		swap(1, 2, 1, 1);
		assertEquals(1, count(StoneType.Pinata));
		// three and three crossing at a corner: a rune
		playTestBoard();
		put(3, 2, StoneType.Red);
		put(4, 2, StoneType.Red);
		put(2, 3, StoneType.Red);
		put(2, 4, StoneType.Red);
		put(1, 2, StoneType.Red);
		swap(2, 2, 1, 2);
		assertEquals(1, count(StoneType.RedRune));
		assertEquals(4, fallen());
	}

	@Test
	public void combosOfSpecials() {
		start(MaSystem.PhoneTablet, "en");
		// two striped stones in one row: its row and the column of the first
		playTestBoard();
		put(3, 4, StoneType.RedHorizontal);
		put(4, 4, StoneType.BlueHorizontal);
		swap(3, 4, 4, 4);
		assertEquals(17, fallen());
		// two runes: the five by five around them
		playTestBoard();
		put(3, 4, StoneType.RedRune);
		put(4, 4, StoneType.BlueRune);
		swap(3, 4, 4, 4);
		assertEquals(25, fallen());
	}

	@Test
	public void aFallingStoneCanMatchAgain() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		put(1, 5, StoneType.Red);
		put(0, 0, StoneType.Red);
		put(2, 7, StoneType.Red);
		swap(2, 4, 2, 5);
		assertEquals(6, fallen());
		assertTrue(game.cstate.score >= 600);
		assertEquals(4, game.cstate.moves);
		assertBoardWhole();
	}

	@Test
	public void aGreyCrystalAtItsLastLifeBreaks() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		put(3, 3, StoneType.CrystalGrey3);
		at(3, 3).lives = 1;
		game.stonecontroller.removeStone(at(3, 3), 0);
		assertEquals(StoneType.Removed, at(3, 3).type);
	}

	@Test
	public void aColumnsLineGoesBackToThePoolItCameFrom() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		game.poolOfImages.free(game.poolOfImages.obtain());
		int free = game.poolOfImages.getFree();
		game.animateLineVertical(StoneState.maxmapx, 2, 0, 0);
		step(60);
		assertEquals(free, game.poolOfImages.getFree());
	}
}
