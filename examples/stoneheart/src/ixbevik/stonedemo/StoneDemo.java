package ixbevik.stonedemo;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.MsiApp;
import ixbevik.lib.simple.MsiLevelData;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.stoneheart.Booster;
import ixbevik.stoneheart.Stone;
import ixbevik.stoneheart.StoneAnimation;
import ixbevik.stoneheart.StoneController;
import ixbevik.stoneheart.StoneGame;
import ixbevik.stoneheart.StoneItemType;
import ixbevik.stoneheart.StoneLoader;
import ixbevik.stoneheart.StoneScoreType;
import ixbevik.stoneheart.StoneSetup;
import ixbevik.stoneheart.StoneSound;
import ixbevik.stoneheart.StoneState;
import ixbevik.stoneheart.StoneStore;
import ixbevik.stoneheart.StoneType;

/**
 * The example game on the stoneheart engine: one map of three levels. It plays the caller's
 * part: creates the state, controller, level data and loader, loads the atlas and the font,
 * opens the main screen, and draws and sounds the board in the plainest way (an image, a shadow
 * and a mask for each stone, a tappable grid cell under each).
 */
public class StoneDemo extends StoneGame {

	/** Boosters the demo gives from the start, in the engine's slot order. */
	static final Booster[] BOOSTERS = {Booster.Frog, Booster.Feather, Booster.Crab, Booster.Pearl, Booster.Turtle};

	public StoneDemo(App app) {
		super(app);
		cstate = new StoneState();
		state = cstate;
		map = cstate.map;
		stonecontroller = new StoneController(this);
		stonecontroller.map = cstate.map;
		leveldata = new MsiLevelData();
		levelloader = new StoneLoader(this);
		// one map of three levels
		EPISODE_COUNT = 1;
		loadAtlas("interface.atlas");
		loadTexture("background.png");
		loadFont("arial-15.fnt");
	}

	@Override
	public int getLevelCount(int set) {
		return 3;
	}

	@Override
	public void finishedLoading() {
		super.finishedLoading();
		leveldata.addLevelType('l', gl("Level"), gl("Level"));
		leveldata.addLevelType('c', gl("Bonus"), gl("Bonus"));
		leveldata.fontscale = 3;
		leveldata.setLevelRegions(getRegion("dotred"), getRegion("dotgreen"), getRegion("level3"), getRegion("level2"),
				getRegion("level1"), getRegion("level0"), getRegion("levelopen"), getRegion("levellocked"));
		openScreen("mainscreen");
	}

	/** Behind every screen, and behind the board, which lies beneath the level screen. */
	@Override
	public void drawBackground() {
		drawBackground(getRegion("background"), true);
	}

	@Override
	public void initBoosters() {
		super.initBoosters();
		// the demo is too short for the engine's unlocking levels (15, 30, ...)
		for (int i = 0; i < BOOSTERS.length; i++) {
			cstate.allboosters[i] = BOOSTERS[i];
			cstate.allboostermax[i] = -25;
		}
	}

	@Override
	public void beforeOpeningLevel() {
		super.beforeOpeningLevel();
		stars = new MaImage[3];
	}

	@Override
	public void action(Object sender, String function, int when) {
		// "selectlevel" asks for the map of the level's chapter; the demo has one
		if (function.startsWith("map-")) openScreen("map");
		// the options bar's exit button
		else if (function.equals("back")) back();
		else super.action(sender, function, when);
	}

	/** The options bar (sound and music switches) on the main screen and in the levels. */
	@Override
	public void postOpenScreen(String screen) {
		super.postOpenScreen(screen);
		if (screen.equals("mainscreen") || screen.equals("level")) options.draw(groups.get(0), false);
	}

	/** Back (Escape on the desktop) in a level that is being played asks first, with the exit dialog. */
	@Override
	public void back() {
		if (round.equals("level") && cstate.status == MsiStatus.InGame) showTryExitingLevel();
		else super.back();
	}

	/** The exit dialog's leave button: back to the map. */
	@Override
	public void exitLevel() {
		openScreen("map");
	}

	@Override
	public void storeUpdate() {
		StoneStore.storeUpdate(this, (MsiApp) app);
	}

	@Override
	public void play(StoneSound sound, int delay, float volume) {
		playLater(sound.name(), delay, volume);
	}

	@Override
	public void play(StoneScoreType type, int delay, float volume) {
		playLater(type.name(), delay, volume);
	}

	/** Plays sfx/<name in lower case>.ogg after delay ticks. */
	void playLater(String name, int delay, float volume) {
		stage.addAction(Actions.sequence(Actions.delay(delay), MaActions.playSound(name.toLowerCase() + ".ogg", volume)));
	}

	/**
	 * A booster acts at once on a random stone, as a move would, and frees the slot for the next
	 * booster.
	 */
	@Override
	protected void actionBooster(int i) {
		Stone s = cstate.getRandomFromMap();
		if (s != null) {
			StoneController c = stonecontroller;
			c.toremoveInit(c.delay + 10);
			switch (cstate.boosters[i]) {
				case Frog: c.toremoveAdd(c.poolOfSRO.obtain().set(s, StoneScoreType.FrogAttack, s.posx, s.posy, c.delay, false)); break;
				case Feather: c.toremoveAdd(c.poolOfSRO.obtain().set(s, StoneScoreType.Single, s.posx, s.posy, c.delay, false)); break;
				case Pearl: c.toremoveAdd(c.poolOfSRO.obtain().set(s, StoneScoreType.ColorBomb, s.type.color, StoneState.maxmapx, c.delay, true, s.type.getColor())); break;
				case Turtle: c.toremoveAdd(c.poolOfSRO.obtain().set(s, StoneScoreType.LineH, 0, StoneState.maxmapx, c.delay, false)); break;
				case Crab: c.toremoveAdd(c.poolOfSRO.obtain().set(s, StoneScoreType.ShuffleSquare5x5, s.posx, s.posy, c.delay, false)); break;
				default: break;
			}
			c.toremoveRefresh();
			c.reactToMove();
			c.checkPossibleMoves(true);
			updateLevelData(false, false);
		}
		boosterWaiting = -1;
	}

	/**
	 * An item freed from its stone (a ring): the stone's own image of it fades out and goes, and
	 * the image popped at the cell flies to the goal image and is removed.
	 */
	@Override
	public void animateNewItem(MaImage starter, int delay, StoneItemType type, Stone newstone) {
		MaAnims.FadeOut.remove(newstone.itemimage, delay);
		newstone.itemimage = null;
		MaImage goal = specialImage("_goalimage");
		starter.addSequence(Actions.delay(delay), MaActions.addToGroup(groups.get(0)),
				Actions.moveTo(goal.getX(), goal.getY(), 30), MaActions.returnToPool(poolOfImages, starter), Actions.removeActor());
	}

	/**
	 * Gives the stone its images: stone, shadow, mask, blocker and item; with markAsDrawn also its
	 * cell: the tappable grid image, the back, the hit flash and a star under it.
	 */
	@Override
	public void drawStoneImages(Stone s, boolean markAsDrawn, StoneAnimation animation, int time) {
		if (s.type == StoneType.RandomSpecial || s.type == StoneType.Random && markAsDrawn) {
			// filling a board: a colour that makes no line or square with the stones around it
			int tries = 0;
			do s.type = StoneType.getRandomColor(cstate);
			while (tries++ < 50 && (makesLine(s, 1, 0) || makesLine(s, 0, 1) || makesSquare(s)));
		}
		if (s.type == StoneType.Random) s.type = StoneType.getRandomColor(cstate);
		else if (s.type == StoneType.RandomFlower) s.type = StoneType.getRandomFlower(cstate);
		else if (s.type == StoneType.CoinRandom) s.type = StoneType.getRandomCoin(cstate);
		boolean inside = cstate.insideGrid(s.posx, s.posy);
		if (markAsDrawn && inside) drawCell(s);
		if (s.type == StoneType.Empty) return;

		s.shadow = cellImage(grShadows, poolOfImages.obtain(), s.type.getShadowRegion(), s.posx, s.posy);
		s.shadow.setY(Stone.getShadowY(s.posy));
		s.stone = (Animage) cellImage(grBlinks, new Animage(), s.type.getImageRegion(), s.posx, s.posy);
		s.stone.remove();
		grBlinks.addActorAt(0, s.stone);
		s.mask = cellImage(grBlinks, poolOfImages.obtain(), s.type.getMaskRegion(), s.posx, s.posy);
		s.mask.remove();
		grBlinks.addActorAfter(s.stone, s.mask);
		s.mask.hide();
		s.above = null;
		if (s.blocker != StoneItemType.None) createBlocker(s, time);
		if (s.item != StoneItemType.None) {
			s.itemimage = (Animage) cellImage(grBlinks, new Animage(), "item" + s.item.name(), s.posx, s.posy);
			s.itemimage.remove();
			grBlinks.addActorAfter(s.mask, s.itemimage);
		}
		animation.animate(s, null, time);
	}

	/** Whether the stone's colour runs on for two more stones along dx, dy, either way. */
	boolean makesLine(Stone s, int dx, int dy) {
		int run = 0;
		for (int d = -1; d <= 1; d += 2)
			for (int i = 1; i <= 2; i++) {
				if (!sameAs(s, d*i*dx, d*i*dy)) break;
				run++;
			}
		return run >= 2;
	}

	/** Whether the stone closes a square of two by two stones of its colour. */
	boolean makesSquare(Stone s) {
		for (int dx = -1; dx <= 1; dx += 2)
			for (int dy = -1; dy <= 1; dy += 2)
				if (sameAs(s, dx, 0) && sameAs(s, 0, dy) && sameAs(s, dx, dy)) return true;
		return false;
	}

	boolean sameAs(Stone s, int dx, int dy) {
		Stone o = cstate.getFromMap(s.posx + dx, s.posy + dy);
		return o != null && o.type.sameColor(s.type);
	}

	/** The cell under a stone: grid image, back, hit flash and star. */
	void drawCell(Stone s) {
		int x = s.posx, y = s.posy;
		// a cell drawn again, or left from the level before, is made anew
		if (cstate.grid[x][y] != null) cstate.grid[x][y].remove();
		release(cstate.gridbacks[x][y]);
		release(cstate.gridaboves[x][y]);
		release(cstate.gridfire[x][y]);
		cstate.grid[x][y] = null;
		cstate.gridbacks[x][y] = cstate.gridaboves[x][y] = cstate.gridfire[x][y] = null;
		if (s.type == StoneType.Empty) return;
		MaInImage cell = (MaInImage) cellImage(grGrid, new MaInImage(), "grid", x, y);
		cell.click = "stone_" + s.getStoneNumber();
		cell.value = s.getStoneNumber();
		cell.focusin = cell.focusout = cell.load = "";
		cell.setTouchable(Touchable.enabled);
		cstate.grid[x][y] = cell;
		if (map.backs[x][y] != null) cstate.gridbacks[x][y] = createGridBack(s);
		if (map.aboves[x][y] != null) createGridAbove(s);
		cstate.gridfire[x][y] = cellImage(grBlinks, poolOfImages.obtain(), "hit", x, y);
		cstate.gridfire[x][y].hide();
		for (int part = 0; part < cstate.starSet; part++)
			if (cstate.starX[part] == x && cstate.starY[part] == y && stars[part] == null)
				stars[part] = cellImage(grGrid, poolOfImages.obtain(), "normalstar", x, y);
	}

	/** Takes a pooled cell image off the stage and returns it to the pool. */
	private void release(MaImage i) {
		if (i != null) poolOfImages.free(i);
	}

	/** An image of the atlas region name, one cell in size, on the cell x, y. */
	MaImage cellImage(com.badlogic.gdx.scenes.scene2d.Group group, MaImage image, String name, int x, int y) {
		MaImage i = addElement(group, image, name, Stone.getStoneX(x), Stone.getStoneY(y), false);
		i.setWidth(StoneSetup.stoneWidth);
		i.setHeight(StoneSetup.stoneHeight);
		i.setOriginCenter();
		return i;
	}

	/** The back of the cell (sand); backNone has no region and draws nothing. */
	@Override
	public MaImage createGridBack(Stone s) {
		StoneItemType back = map.backs[s.posx][s.posy] != null ? map.backs[s.posx][s.posy] : StoneItemType.None;
		return cellImage(grGrid, poolOfImages.obtain(), "back" + back.name(), s.posx, s.posy);
	}

	@Override
	public MaImage createGridAbove(Stone s) {
		if (s == null || map.aboves[s.posx][s.posy] == null) return null;
		release(cstate.gridaboves[s.posx][s.posy]);
		MaImage i = cellImage(grBlinks, poolOfImages.obtain(), "blocker" + map.aboves[s.posx][s.posy].name() + "Top", s.posx, s.posy);
		cstate.gridaboves[s.posx][s.posy] = i;
		return i;
	}

	/** The blocker's image over the stone, when the atlas has one for it. */
	@Override
	public void createBlocker(Stone s, int delay) {
		String name = "blocker" + s.blocker.name() + "Top";
		if (s.above == null && getRegion(name) != null) {
			s.above = cellImage(grBlinks, poolOfImages.obtain(), name, s.posx, s.posy);
		}
	}
}
