package ixbevik.stoneheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ixbevik.GLRunner;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/**
 * The jobs of the example game, played as the player would from its start.
 */
@RunWith(GLRunner.class)
public class StoneDemoTest extends StoneDemoPlayer {

	@Test
	public void mainScreenMapAndLevelWithItsStartDialog() {
		start(MaSystem.PhoneTablet, "en");
		assertEquals("200", text("_coincount"));
		tap(button("screen-map"));
		assertEquals("map", game.round);
		// only the first level is open
		assertEquals(Touchable.disabled, findLevel(2).getTouchable());
		tap(button("level-l1"));
		assertEquals("level", game.round);
		settle();
		assertEquals(MsiStatus.NotStarted, game.cstate.status);
		assertEquals(StoneGoal.Flowers, game.cstate.goal);
		assertEquals(6, game.cstate.goalmax);
		assertEquals(20, game.cstate.moves);
		assertEquals("Collect All Flowers!", text("_info"));
		assertEquals("Level 1", text("_levelname"));
		assertEquals(game.getRegion("booster-Frog"), game.specialImage("_booster0").region);
		assertBoardWhole();
		// the board takes no taps under the dialog
		assertEquals(Touchable.disabled, game.grGrid.getTouchable());

		// frog, crab and feather chosen, then the feather dropped: the frog and the crab stay
		tap(button("booster0"));
		tap(button("booster2"));
		tap(button("booster1"));
		tap(button("booster1"));
		assertEquals(Booster.Frog, game.cstate.boosters[0]);
		tap(button("start"));
		assertEquals(MsiStatus.InGame, game.cstate.status);
		assertEquals(Touchable.childrenOnly, game.grGrid.getTouchable());
		assertEquals(Booster.Frog, game.cstate.boosters[0]);
		assertEquals(Booster.Crab, game.cstate.boosters[1]);
		assertEquals(Booster.None, game.cstate.boosters[2]);
		// the boosters taken into the level are paid with one of their units
		assertEquals(0, game.cstate.allboosterunlocked[0]);
		assertEquals(0, game.cstate.allboosterunlocked[2]);
		assertEquals(1, game.cstate.allboosterunlocked[1]);
		assertEquals(game.getRegion("booster-Frog"), game.specialImage("_boost0").region);
		assertEquals(game.getRegion("booster-Crab"), game.specialImage("_boost1").region);
	}

	/** How many images of the atlas region are on the stage, seen. */
	int shown(com.badlogic.gdx.scenes.scene2d.Group g, String region) {
		int n = 0;
		for (com.badlogic.gdx.scenes.scene2d.Actor a : g.getChildren()) {
			if (a instanceof MaImage && ((MaImage) a).region == game.getRegion(region) && a.isVisible() && a.getColor().a > 0) n++;
			if (a instanceof com.badlogic.gdx.scenes.scene2d.Group) n += shown((com.badlogic.gdx.scenes.scene2d.Group) a, region);
		}
		return n;
	}

	MaImage findLevel(int n) {
		for (com.badlogic.gdx.scenes.scene2d.Actor a : game.groups.get(0).getChildren())
			if (a instanceof ixbevik.lib.MaInImage && ("level-l" + n).equals(((ixbevik.lib.MaInImage) a).click)) return (MaImage) a;
		return null;
	}

	@Test
	public void swapByTapsRemovesTheLineAndRefills() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		put(1, 5, StoneType.Red);
		step(5);
		tap(cell(2, 4));
		tap(cell(2, 5));
		settle();
		assertEquals(4, game.cstate.moves);
		assertEquals(3, fallen());
		assertTrue(game.cstate.score >= 300);
		assertEquals("4", text("_movestext"));
		assertBoardWhole();
	}

	@Test
	public void swapBySwipe() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		put(1, 5, StoneType.Red);
		step(5);
		drag(cell(2, 4), 0, 100);
		settle();
		assertEquals(4, game.cstate.moves);
		assertEquals(3, fallen());
	}

	@Test
	public void swapByTheControllerKeys() {
		start(MaSystem.Desktop, "en");
		playTestBoard();
		put(1, 5, StoneType.Red);
		step(5);
		// the selection starts on the board's centre, (4,4): left twice, take it, up, take it
		assertEquals(cell(4, 4), game.controller.selected);
		key(Keys.LEFT);
		key(Keys.LEFT);
		key(Keys.F);
		key(Keys.UP);
		key(Keys.F);
		settle();
		assertEquals(4, game.cstate.moves);
		assertEquals(3, fallen());
	}

	@Test
	public void blockersAndItemsOfTheShippedLevels() {
		start(MaSystem.PhoneTablet, "en");
		// level 1: a line through the thorns breaks them and leaves their stone
		play(1);
		calm();
		put(4, 4, StoneType.Red);
		put(5, 4, StoneType.Red);
		put(3, 3, StoneType.Red);
		assertEquals(StoneItemType.Blocker2, at(4, 4).blocker);
		assertNotNull(at(4, 4).above);
		move(3, 4, 3, 3);
		assertEquals(StoneItemType.None, at(4, 4).blocker);
		assertEquals(null, at(4, 4).above);
		// level 2: the ring on a stone counts for the goal, and a line beside a stone block wears it
		play(2);
		calm();
		put(0, 1, StoneType.Green);
		put(2, 2, StoneType.Green);
		assertEquals(StoneItemType.Ring, at(1, 1).item);
		assertEquals(5, shown(game.stage.getRoot(), "itemRing"));
		move(2, 2, 2, 1);
		assertTrue(game.cstate.goaltotal >= 1);
		// a collected ring leaves the board
		assertEquals(5 - game.cstate.goaltotal, shown(game.stage.getRoot(), "itemRing"));
		assertEquals(StoneType.Stone2, game.cstate.map.map[3][3].type);
		calm();
		put(1, 2, StoneType.Red);
		put(3, 2, StoneType.Red);
		put(2, 1, StoneType.Red);
		move(2, 2, 2, 1);
		assertEquals(StoneType.Stone1, game.cstate.map.map[3][3].type);
		assertEquals(1, game.cstate.map.map[3][3].lives);
		// level 3: a line over sand takes the sand, which is the goal
		play(3);
		calm();
		put(0, 0, StoneType.Red);
		put(2, 0, StoneType.Red);
		put(1, 1, StoneType.Red);
		assertEquals(StoneItemType.Sand1, game.cstate.map.backs[2][0]);
		move(1, 0, 1, 1);
		assertEquals(StoneItemType.None, game.cstate.map.backs[2][0]);
		assertEquals(1, game.cstate.goaltotal);
		assertEquals(8, game.cstate.goalmax);
		// played again, the level shows its sand anew
		tap(button("screen-map"));
		tap(button("level-l3"));
		assertEquals(game.stage, game.cstate.gridbacks[2][0].getStage());
	}

	@Test
	public void movesScoreAndAStarUnderTheStones() {
		start(MaSystem.PhoneTablet, "en");
		play(1);
		calm();
		put(1, 8, StoneType.Red);
		put(2, 8, StoneType.Red);
		put(0, 7, StoneType.Red);
		move(0, 8, 0, 7);
		assertEquals(19, game.cstate.moves);
		assertEquals("19", text("_movestext"));
		assertTrue(game.cstate.score >= 300);
		assertEquals(String.format("%,d", game.cstate.score), text("_score"));
		// the star at the top left needs one hit, the other two more
		assertEquals(1, game.cstate.stars);
		assertTrue(game.cstate.hasStar[0]);
		assertFalse(game.cstate.hasStar[1]);
	}

	@Test
	public void winningSavesTheStarsAndOpensTheNextLevel() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		put(6, 8, StoneType.Pink);
		put(7, 7, StoneType.Pink);
		move(7, 7, 7, 8);
		assertEquals(1, game.cstate.goaltotal);
		// the dialog, the moves left spent by the wand, then the finish dialog
		step(1500);
		assertEquals(MsiStatus.FinishedSuccess, game.cstate.status);
		assertEquals(0, game.cstate.moves);
		Preferences progress = Gdx.app.getPreferences("sdprogress");
		assertEquals(0, progress.getInteger("t1", -2));
		assertEquals(-1, progress.getInteger("t2", -2));
		assertEquals(game.cstate.score, progress.getInteger("t1hs", 0));
		assertEquals("Score: " + String.format("%,d", game.cstate.score), text("_scoretext"));
		tap(button("selectlevel"));
		assertEquals("map", game.round);
	}

	@Test
	public void failingOffersMovesForCoinsThenARetry() {
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		game.cstate.moves = 1;
		put(1, 5, StoneType.Red);
		move(2, 4, 2, 5);
		assertEquals(MsiStatus.NotStarted, game.cstate.status);
		assertEquals("failure", dialog());
		tap(button("add5moves"));
		assertEquals(MsiStatus.InGame, game.cstate.status);
		assertEquals(5, game.cstate.moves);
		assertEquals(190, game.cstate.coins);
		assertEquals(20, game.cstate.priceAdd5Moves);
		game.cstate.moves = 1;
		move(7, 0, 7, 1);
		tap(button("movesno"));
		step(20);
		assertEquals(1f, game.specialImage("_retry").getColor().a, 0.01f);
		tap(button("retrylevel"));
		step(60);
		assertEquals(MsiStatus.NotStarted, game.cstate.status);
		assertEquals(5, game.cstate.moves);
		assertEquals(0, game.cstate.score);
	}

	@Test
	public void aBoosterChargesWithItsColourAndFires() {
		start(MaSystem.PhoneTablet, "en");
		tap(button("screen-map"));
		tap(button("level-l1"));
		step(60);
		tap(button("booster0"));
		tap(button("start"));
		calm();
		// the frog charges with green stones
		put(0, 2, StoneType.Green);
		put(1, 2, StoneType.Green);
		put(2, 1, StoneType.Green);
		move(2, 2, 2, 1);
		float charge = game.cstate.boosterlevels[0];
		assertTrue(charge >= 3 && charge < game.cstate.boostermax[0]);
		tap(button("boost0"));
		// not full yet: refused
		assertEquals(charge, game.cstate.boosterlevels[0], 0.01f);
		game.cstate.boosterlevels[0] = game.cstate.boostermax[0];
		int score = game.cstate.score;
		tap(button("boost0"));
		// the booster acts on a random stone, so its cascade runs for a varying time: wait as the
		// game does before it fixes the stones' places, to the end of the animations it queued
		// and 30 frames more
		long end = game.stonecontroller.frameToEndAnimations + 30;
		while (game.frame <= end) step(1);
		assertTrue(game.cstate.score > score);
		// the next booster may fire
		assertEquals(-1, game.boosterWaiting);
		assertEquals(19, game.cstate.moves);
		assertBoardWhole();
	}

	@Test
	public void backWarnsOnTheMainScreenAndAsksBeforeLeavingALevel() {
		start(MaSystem.PhoneTablet, "en");
		// the first Back only warns (the second would end the app the tests run in)
		key(Keys.ESCAPE);
		assertTrue(device.orders.contains(":Push back again to exit."));
		assertEquals("mainscreen", game.round);
		play(1);
		key(Keys.ESCAPE);
		tap(button("exitandretry"));
		step(60);
		assertEquals("level", game.round);
		assertEquals(MsiStatus.NotStarted, game.cstate.status);
		tap(button("start"));
		step(30);
		key(Keys.ESCAPE);
		tap(button("exitlevel"));
		assertEquals("map", game.round);
	}

	/** Wins level 1 on the calm board, with one move left after the win. */
	void winLevel1() {
		play(1);
		calm();
		// the other flowers made plain stones of the calm board's colours; the last one, the red
		// flower at (4,1), taken in a line of red
		put(1, 7, StoneType.Red);
		put(4, 7, StoneType.Green);
		put(7, 7, StoneType.Blue);
		put(2, 4, StoneType.Red);
		put(6, 4, StoneType.Pink);
		put(5, 2, StoneType.Red);
		// one move left after the win, for the wand's random spell to spend
		game.cstate.moves = 2;
		move(5, 2, 5, 1);
		step(1500);
		assertEquals(MsiStatus.FinishedSuccess, game.cstate.status);
	}

	@Test
	public void theSixthFirstClearOpensABonusCoinLevel() {
		start(MaSystem.PhoneTablet, "en");
		game.cstate.bonusLevelCounter = 5;
		winLevel1();
		assertEquals(0, game.cstate.bonusLevelCounter);
		assertEquals(1f, game.specialImage("_bonusbutton").getColor().a, 0.01f);
		tap(button("coinlevel"));
		step(60);
		assertEquals('c', game.cstate.episode);
		assertTrue(game.cstate.level >= 1 && game.cstate.level <= 3);
		assertEquals(StoneGoal.Coins, game.cstate.goal);
		// the bonus is used
		assertEquals(0, game.cstate.bonuses);
		tap(button("start"));
		// each coin level starts with three coins at (0,0), (1,0) and (3,0)
		game.cstate.moves = 1;
		move(3, 0, 2, 0);
		step(1500);
		assertTrue(game.cstate.goaltotal >= 3);
		assertEquals("" + game.cstate.goaltotal, text("_coinratio"));
	}

	@Test
	public void aReplayOfALevelWonWithNoStarIsNoFirstClear() {
		start(MaSystem.PhoneTablet, "en");
		Gdx.app.getPreferences("sdprogress").putInteger("l1", 0).flush();
		game.cstate.bonusLevelCounter = 5;
		winLevel1();
		assertEquals(5, game.cstate.bonusLevelCounter);
	}

	@Test
	public void theOptionsBarSwitchesTheSoundOff() {
		start(MaSystem.PhoneTablet, "en");
		tap(game.options.optionsButton);
		step(30);
		assertTrue(game.options.visible());
		for (com.badlogic.gdx.scenes.scene2d.Actor a : game.options.grOptionsGroup.getChildren())
			if (((MaImage) a).region == game.getRegion("audioon")) tap(a);
		assertFalse(App.isSoundOn);
		assertFalse(Gdx.app.getPreferences("sdpref").getBoolean("soundOn"));
	}

	@Test
	public void coinsBuyBoostersAndTheStoreIsUnpaid() {
		start(MaSystem.PhoneTablet, "en");
		tap(button("screen-map"));
		tap(button("level-l1"));
		step(60);
		game.cstate.allboosterunlocked[1] = 0;
		tap(button("booster1"));
		assertEquals("Bluebird's Feather", text("_dialogtitle"));
		tap(game.specialImage("_buy2"));
		// 500 coins for 25: not enough
		assertEquals(200, game.cstate.coins);
		tap(game.specialImage("_buy0"));
		assertEquals(50, game.cstate.coins);
		assertEquals(5, game.cstate.allboosterunlocked[1]);
		assertEquals(5, Gdx.app.getPreferences("sdprefs").getInteger("abunl1") + 100);
		// a failure with 9 coins, one too few for five more moves: the offer opens the coin
		// store, whose purchase is never paid
		step(60);
		tap(button("start"));
		game.cstate.coins = 9;
		game.cstate.moves = 1;
		calm();
		put(0, 2, StoneType.Green);
		put(1, 2, StoneType.Green);
		put(2, 1, StoneType.Green);
		move(2, 2, 2, 1);
		assertEquals(10, game.cstate.priceAdd5Moves);
		tap(button("add5moves"));
		assertEquals(0, game.cstate.moves);
		assertEquals(9, game.cstate.coins);
		assertEquals("2,000", text("_amount0"));
		tap(button("buycoins-0"));
		assertTrue(device.orders.contains("billing:purchase:coins0"));
		// the store's answer is polled every 240 frames
		step(250);
		assertEquals(9, game.cstate.coins);
	}

	@Test
	public void aPaidStoreGivesCoins() {
		device = new Paid();
		start(MaSystem.PhoneTablet, "en");
		playTestBoard();
		game.cstate.coins = 5;
		game.cstate.moves = 1;
		put(1, 5, StoneType.Red);
		move(2, 4, 2, 5);
		tap(button("add5moves"));
		assertEquals("2,000", text("_amount0"));
		tap(button("buycoins-1"));
		assertTrue(device.orders.contains("billing:purchase:coins1"));
		assertEquals("backfromstorebought", game.getSpecialInImage("_backbutton").click);
		// the store's answer is polled every 240 frames
		step(250);
		assertEquals(20005, game.cstate.coins);
	}

	/** Billing that is on: a purchase waits to be consumed. Tests only. */
	static class Paid extends Orders {
		int answer;
		String bought, consumed;

		@Override
		public void order(String order) {
			super.order(order);
			if (order.startsWith("billing:purchase:")) bought = order.substring(17);
			answer = order.equals("billing:store") || order.equals("billing:consume") && bought != null ? 1 : 0;
			if (order.equals("billing:consume")) {
				consumed = bought;
				bought = null;
			}
		}

		@Override
		public int getIAnswer() {
			return answer;
		}

		@Override
		public String getSAnswer() {
			return consumed;
		}
	}

	@Test
	public void theTextsComeFromTheLocaleFiles() {
		start(MaSystem.PhoneTablet, "es");
		assertTrue(hasText(game.stage.getRoot(), "Jugar"));
		tap(button("screen-map"));
		tap(button("level-l1"));
		step(60);
		assertEquals("¡Recoge todas las flores!", text("_info"));
		assertEquals("Nivel 1", text("_levelname"));
	}

	boolean hasText(com.badlogic.gdx.scenes.scene2d.Group g, String t) {
		for (com.badlogic.gdx.scenes.scene2d.Actor a : g.getChildren()) {
			if (a instanceof ixbevik.lib.MaText && t.equals(((ixbevik.lib.MaText) a).label.getText().toString())) return true;
			if (a instanceof com.badlogic.gdx.scenes.scene2d.Group && hasText((com.badlogic.gdx.scenes.scene2d.Group) a, t)) return true;
		}
		return false;
	}
}
