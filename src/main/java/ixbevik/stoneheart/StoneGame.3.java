package ixbevik.stoneheart;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;

public class StoneGame extends Msi {

	public StoneState cstate;

	protected StoneMap map;

	// pool of sparks
	public MaStaticImagePool poolOfSparks;

	public StoneController stonecontroller;

	public Group grShadows;
	public Group grBlinks;
	public Group grGrid;

	// frame at which the next level data update is scheduled
	public long frameScheduledUpdate;
	// frame at which success is scheduled
	public long frameScheduledSuccess;
	// 0 - nothing, 1 - success scheduled
	public int successState;

	long[] lastHitStar;

	/**
	 * Counts keys held by stones, including 27 rows below the grid, and keys on backs inside the
	 * grid. A stone counts at most one key, and its subitem is checked only when item is not null.
	 */
	public void countKeys() {
		cstate.keys[0] = 0;
		cstate.keys[1] = 0;
		cstate.keys[2] = 0;

		for (int x = 0; x < map.map.length; x++) {
			for (int y = -27; y < map.map[x].length; y++) {
				Stone s = cstate.getFromMapFull(x, y);
				if (s != null) {
					if (s.item != null) {
						if (s.item == StoneItemType.Key1 || s.subitem == StoneItemType.Key1) {
							cstate.keys[0]++;
						} else if (s.item == StoneItemType.Key2 || s.subitem == StoneItemType.Key2) {
							cstate.keys[1]++;
						} else if (s.item == StoneItemType.Key3 || s.subitem == StoneItemType.Key3) {
							cstate.keys[2]++;
						}
					}
				}
				if (insideGrid(x, y)) {
					if (map.backitems[x][y] == StoneItemType.Key1) {
						cstate.keys[0]++;
					} else if (map.backitems[x][y] == StoneItemType.Key2) {
						cstate.keys[1]++;
					} else if (map.backitems[x][y] == StoneItemType.Key3) {
						cstate.keys[2]++;
					}

				}
			}
		}
	}

	public void setBlockerData() {
		for (int x = 0; x < StoneState.maxmapx; x++) {
			for (int y = 0; y < StoneState.maxmapy + StoneState.addy + StoneState.below; y++) {
				Stone s = cstate.getFromMapFull(x, y);
				if (s != null) {
					s.lives = s.type.getLives(s.blocker);
				}
			}
		}
	}

	public void updateMoves(int movesLeft){
		MaText t = specialText("_movestext");
		if (t!=null) t.setText("" + movesLeft);
	}
	
	/**
	 * Advances the goal counter shown on screen one step toward cstate.goaltotal and schedules the
	 * next step, so the number counts up over several updates instead of jumping.
	 */
	public void updateLevelData(boolean justStart, boolean timeUpdate) {
		updateMoves(cstate.moves);
		MaText t = specialText("_goaltext");
		if (t != null) {
			// Steps by 5 while more than 10 behind, then by 1. For example, a goaltotal of 23
			// shown from 0 goes 0, 5, 10, 15, 16 … 23, and each step reschedules itself delay + 5
			// frames later.
			if (cstate.goaltotal - 10 > cstate.goaltotaltemporary) {
				cstate.goaltotaltemporary += 5;
				frameScheduledUpdate = frame + stonecontroller.delay + 5;
			} else if (cstate.goaltotal > cstate.goaltotaltemporary) {
				cstate.goaltotaltemporary++;
				frameScheduledUpdate = frame + stonecontroller.delay + 5;
			} else {
				cstate.goaltotaltemporary = cstate.goaltotal;
			}
			
			if (cstate.goaltotal>cstate.goalmax) {
				cstate.goalmax=cstate.goaltotal;
				frameScheduledUpdate = frame + stonecontroller.delay + 5;				
			}
			
			t.setText(cstate.goaltotaltemporary);
		}

		calculateNumberOfGoals();
		// successState makes success get scheduled only once. It fires delay + 30 frames later so
		// running animations can finish first.
		if (cstate.goaltotal >= cstate.goalmax) {
			if (successState == 0) {
				successState = 1;
				frameScheduledSuccess = frame + stonecontroller.delay + 30;
			}
		}

		updateBoosters();
	}

	public void hitMap(int x, int y, int delay, int force) {
		Stone there = cstate.getFromMap(x, y);
		if (there != null && cstate.notBlockedAbove(there.posx, there.posy)) {
			if (there.lives > 0) {
				// Blockers lose lives only when explosions destroy them and no uberblocker covers
				// them.
				if (there.blocker != null && there.blocker.isDestroyedByExplosions() && there.uberblocker == StoneItemType.None) {
					if (there.blocker.hittableOncePerFrame()) {
						// Neighbouring blasts from hitGrid can reach the same cell in one frame.
						// lastHit limits such blockers to one hit per frame.
						if (there.lastHit != frame) {
							there.lives -= force;
							there.lastHit = frame;
							stonecontroller.removeBlocker(there, delay, true, true);
						}
					} else {
						there.lives -= force;
						there.lastHit = frame;
						stonecontroller.removeBlocker(there, delay, true, true);
					}

				}

				// Hitting a mushroom also removes the stone at a fixed offset from it: below for
				// A, below-left for B, left for D.
				if (there.type == StoneType.MushroomA) {
					stonecontroller.removeStone(cstate.getFromMap(there.posx, there.posy - 1), delay, true, false);
				}

				if (there.type == StoneType.MushroomB) {
					stonecontroller.removeStone(cstate.getFromMap(there.posx - 1, there.posy - 1), delay, true, false);
				}

				if (there.type == StoneType.MushroomD) {
					stonecontroller.removeStone(cstate.getFromMap(there.posx - 1, there.posy), delay, true, false);
				}
			}
			if (there.stone != null) {
				if (there.type.isDestroyedByExplosions()) {
					// Uses the controller's own delay rather than the delay passed in.
					stonecontroller.removeStone(there, stonecontroller.delay);
				}
			}
		}
	}

	public TextureAtlas.AtlasRegion getBackRegion(StoneItemType type) {
		return getRegion("back" + type.name());
	}

	public TextureAtlas.AtlasRegion getItemRegion(StoneItemType type) {
		return getRegion("item" + type.name());
	}

	public void hitStar(int x, int y, int part, int delay) {
		cstate.starCount[part]--;
		lastHitStar[part] = frame;
	}

	public void hitBack(int x, int y, int delay, int force) {
		// Each hit lowers sand by exactly one level, from Sand4 down to None. backto starts at the
		// current back, so a non-sand back only gets its region refreshed.
		if (insideGrid(x, y)) {
			if (map.backs[x][y] != null) {
				StoneItemType backto = map.backs[x][y];

				if (map.backs[x][y] == StoneItemType.Sand4) {
					play(StoneSound.DiminishSand);
					backto = map.backs[x][y] = StoneItemType.Sand3;
				} else if (map.backs[x][y] == StoneItemType.Sand3) {
					play(StoneSound.DiminishSand);
					backto = map.backs[x][y] = StoneItemType.Sand2;
				} else if (map.backs[x][y] == StoneItemType.Sand2) {
					play(StoneSound.DiminishSand);
					backto = map.backs[x][y] = StoneItemType.Sand1;
				} else if (map.backs[x][y] == StoneItemType.Sand1) {
					play(StoneSound.DestroySand);
					removedSand(x, y);
					backto = map.backs[x][y] = StoneItemType.None;
					freeItem(cstate.getFromMap(x, y));
				}

				// A back that reaches None scales out instead of swapping its texture.
				if (backto == StoneItemType.None) {
					MaAnims.ScaleOut.once(cstate.gridbacks[x][y], delay);
				} else {
					cstate.gridbacks[x][y].region = getBackRegion(map.backs[x][y]);
				}
			}
			for (int part = 0; part < 3; part++) {
				// Stars are hit only by force below 10, and each star part at most once per frame,
				// so overlapping blasts take only one from starCount.
				if (force < 10 && lastHitStar[part] != frame && x == cstate.starX[part] && y == cstate.starY[part]) {
					hitStar(x, y, part, delay);
				}
			}

		}
	}

	private boolean isNeighbour(int testX, int testY, int sourceX, int sourceY) {
		// Orthogonal neighbours only. Diagonals and the cell itself return false.
		return (testY == sourceY && (testX == sourceX + 1 || testX == sourceX - 1)) || (testX == sourceX && (testY == sourceY + 1 || testY == sourceY - 1));
	}

	public void hitGrid(int x, int y, int delay, int force, StoneType type) {
		MaImage im = cstate.getFireFromMap(x, y);
		if (im != null) {
			im.addSequence(Actions.delay(delay), Actions.alpha(1f, 5f), Actions.alpha(0f, 15f));
			// Hits the cell and its four orthogonal neighbours, so one cell can be reached by
			// several adjacent blasts.
			if (type.hitsGrid()) {
				hitMap(x + 1, y, delay, force);
				hitMap(x, y + 1, delay, force);
				hitMap(x, y, delay, force);
				hitMap(x, y - 1, delay, force);
				hitMap(x - 1, y, delay, force);
			}
			if (type.hitsBack()) {
				hitBack(x, y, delay, force);
			}
		}
	}

	public void drawMap() {
		bindGroups();

		// fill empty cells of the map
		for (int x = 0; x < map.map.length; x++) {
			for (int y = 0; y < map.map[x].length; y++) {
				if (map.map[x][y] == null)
					StoneLoader.addStone(map, this, x, y, StoneType.RandomSpecial);
			}
		}

		cstate.score = 0;

		updateScore();

		// Old groups are removed before new ones are created so a redraw leaves no stale actors on
		// the stage.
		if (grLevel != null)
			grLevel.remove();
		if (grShadows != null)
			grShadows.remove();
		if (grBlinks != null)
			grBlinks.remove();
		if (grGrid != null)
			grGrid.remove();

		grLevel = new Group();
		grShadows = new Group();
		grBlinks = new Group();
		grGrid = new Group();

		for (int x = 0; x < map.map.length; x++) {
			for (int y = 0; y < map.map[x].length; y++) {
				if (x < StoneState.maxmapx && y < StoneState.maxmapy) {
					if (map.map[x][y] != null) {
						drawStoneImages(map.map[x][y], true, StoneAnimation.PopUp, 0);
					}
				}
			}
		}
		// Runs as a second pass because reordering in afterdrawStoneImages needs grBlinks already
		// filled by the first pass.
		for (int x = 0; x < map.map.length; x++) {
			for (int y = 0; y < map.map[x].length; y++) {
				if (x < StoneState.maxmapx && y < StoneState.maxmapy) {
					if (map.map[x][y] != null) {
						afterdrawStoneImages(map.map[x][y]);
					}
				}
			}
		}
		cstate.status = MsiStatus.InGame;

		// Status is set to InGame before the possible-moves check.
		stonecontroller.checkPossibleMoves(true);
		drawMapBorders();
	}

	Array<MaImage> borders;

	public void drawMapBorders() {

		// The border strip is 10% of a stone's height, e.g. 8 for a height of 80.
		float fringe = StoneSetup.stoneHeight * 0.1f;

		if (borders.size > 0) {
			for (MaImage b : borders) {
				b.remove();
			}
		}
		borders.clear();

		// left-right
		MaImage lastSparkLEFT = null;
		MaImage lastSparkRIGHT = null;
		MaImage lastSparkTOP = null;
		MaImage lastSparkBOTTOM = null;

		// Goes column by column, bottom to top, and draws vertical strips on the sides of filled
		// cells that face empty cells. Each later cell in a run lengthens the current strip by one
		// stone height, and an empty cell ends the run with a further fringe.
		for (int x = 0; x < StoneState.maxmapx + 1; x++) {
			for (int y = 0; y < StoneState.maxmapy + 1; y++) {
				boolean empty = cstate.isEmpty(x, y);

				if (!empty) {
					if (cstate.isEmpty(x - 1, y)) {
						if (lastSparkLEFT == null) {
							MaImage spark = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
							borders.add(spark);
							spark.setWidth(fringe);
							spark.setHeight(StoneSetup.stoneHeight - fringe);
							spark.setPosition(Stone.getStoneX(x) - fringe, Stone.getStoneY(y) + 1);
							spark.getColor().a = 0.4f;
							spark.remove();
							// Re-added at index 0 so the strip draws behind everything else in
							// grGrid.
							grGrid.addActorAt(0, spark);
							lastSparkLEFT = spark;
						} else {
							lastSparkLEFT.setHeight(lastSparkLEFT.getHeight() + StoneSetup.stoneHeight);
						}
					} else {
						lastSparkLEFT = null;
					}
					if (cstate.isEmpty(x + 1, y)) {
						if (lastSparkRIGHT == null) {
							MaImage spark = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
							borders.add(spark);
							spark.setWidth(fringe);
							spark.setHeight(StoneSetup.stoneHeight - fringe);
							spark.setPosition(Stone.getStoneX(x) + StoneSetup.stoneWidth, Stone.getStoneY(y) + 1);
							spark.getColor().a = 0.4f;
							spark.remove();
							grGrid.addActorAt(0, spark);
							lastSparkRIGHT = spark;
						} else {
							lastSparkRIGHT.setHeight(lastSparkRIGHT.getHeight() + StoneSetup.stoneHeight);
						}
					} else {
						lastSparkRIGHT = null;
					}
				} else {
					if (lastSparkLEFT != null) {
						lastSparkLEFT.setHeight(lastSparkLEFT.getHeight() + fringe);
					}
					lastSparkLEFT = null;
					if (lastSparkRIGHT != null) {
						lastSparkRIGHT.setHeight(lastSparkRIGHT.getHeight() + fringe);
					}
					lastSparkRIGHT = null;
				}
			}
		}

		boolean leftWasEmpty = false;
		// Goes row by row from one row below the grid and draws horizontal strips above and below
		// filled cells that face empty space.
		for (int y = -1; y < StoneState.maxmapy + 1; y++) {
			for (int x = 0; x < StoneState.maxmapx + 1; x++) {
				boolean empty = cstate.isEmpty(x, y);

				if (!empty) {
					if (cstate.isEmpty(x, y + 1)) {
						if (lastSparkTOP == null) {
							MaImage spark = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
							borders.add(spark);
							spark.setWidth(StoneSetup.stoneWidth - fringe);
							spark.setHeight(fringe);
							spark.setPosition(Stone.getStoneX(x), Stone.getStoneY(y) + StoneSetup.stoneHeight + 1);

							// Shifts the strip's start by one fringe so it meets the vertical
							// strip at the corner. It moves left over an empty cell on the left,
							// otherwise right.
							if (leftWasEmpty) {
								spark.setX(spark.getX() - fringe);
								spark.setWidth(spark.getWidth() + fringe);
							} else {
								spark.setX(spark.getX() + fringe);
								spark.setWidth(spark.getWidth() - fringe);
							}

							spark.getColor().a = 0.4f;
							spark.remove();
							grGrid.addActorAt(0, spark);
							lastSparkTOP = spark;
						} else {
							lastSparkTOP.setWidth(lastSparkTOP.getWidth() + StoneSetup.stoneWidth);
						}
					} else {
						lastSparkTOP = null;
					}

					if (cstate.isEmpty(x, y - 1)) {
						if (lastSparkBOTTOM == null) {
							MaImage spark = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
							borders.add(spark);
							spark.setWidth(StoneSetup.stoneWidth);
							spark.setHeight(fringe);
							spark.setPosition(Stone.getStoneX(x), Stone.getStoneY(y) - fringe + 1);

							if (leftWasEmpty) {
								spark.setX(spark.getX() - fringe);
								spark.setWidth(spark.getWidth() + fringe);
							}

							spark.getColor().a = 0.4f;
							spark.remove();
							grGrid.addActorAt(0, spark);
							lastSparkBOTTOM = spark;
							spark.getColor().a = 0.4f;
						} else {
							lastSparkBOTTOM.setWidth(lastSparkBOTTOM.getWidth() + StoneSetup.stoneWidth);
						}
					} else {
						lastSparkBOTTOM = null;
					}
					leftWasEmpty = false;

				} else {
					if (lastSparkLEFT != null) {
						lastSparkLEFT.setHeight(lastSparkLEFT.getHeight() + fringe);
					}
					lastSparkLEFT = null;
					if (lastSparkRIGHT != null) {
						lastSparkRIGHT.setHeight(lastSparkRIGHT.getHeight() + fringe);
					}
					lastSparkRIGHT = null;

					if (lastSparkTOP != null) {
						lastSparkTOP.setWidth(lastSparkTOP.getWidth() + 2 * fringe);
					}
					lastSparkTOP = null;
					if (lastSparkBOTTOM != null) {
						lastSparkBOTTOM.setX(lastSparkBOTTOM.getX());
						lastSparkBOTTOM.setWidth(lastSparkBOTTOM.getWidth() + fringe);
					}
					lastSparkBOTTOM = null;

					leftWasEmpty = true;
				}
			}
		}

	}

	private void afterdrawStoneImages(Stone stone) {
		if (stone.stone != null && stone.stone.animated != null) {
			stone.stone.remove();
			stone.mask.remove();
			// Moves the animated stone to the front of grBlinks, then inserts above and mask after
			// it. The final order is stone, mask, above. This needs grBlinks to hold at least one
			// child.
			grBlinks.addActorBefore(grBlinks.getChildren().get(0), stone.stone);
			if (stone.above != null) {
				stone.above.remove();
				grBlinks.addActorAfter(stone.stone, stone.above);
			}

			grBlinks.addActorAfter(stone.stone, stone.mask);
		}

		// Keys are recounted for every stone, so the totals are final only after the last call.
		countKeys();
	}

	public void animateLineVertical(int lastCount, int x, int y, int delay) {
		animateLineVertical(lastCount, x, y, delay, null);
	}

	public void animateLineVertical(int lastCount, int x, int y, int delay, Color c) {
		// Draws only when lastCount reaches the grid width.
		if (lastCount >= StoneState.maxmapx) {
			MaImage spark = addElement(grBlinks, poolOfSparks.getNext(), "line", x, y, false);

			spark.setHeight(StoneSetup.stoneHeight);
			spark.setWidth(StoneSetup.stoneWidth * StoneState.maxmapx);
			spark.getColor().a = 0;
			spark.setOrigin(0, 0);
			// Rotated 90° about its bottom-left corner, the sprite's height extends to the left of
			// its x. Using x + 1 places it over column x.
			spark.setRotation(90);
			spark.setX(StoneSetup.gridLeft + (x + 1) * StoneSetup.stoneWidth);
			spark.setY(StoneSetup.gridBottom + 0 * StoneSetup.stoneHeight);
			// Fades in over 5, holds 10, fades out over 10, then returns to the pool and leaves
			// the stage. A given color replaces the fade-in to alpha 1.
			if (c==null) spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
			else spark.addAction(Actions.sequence(Actions.delay(delay), Actions.color(c, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
		}
	}

	public void animateLineHorizontal(int lastCount, int x, int y, int delay) {
		animateLineHorizontal(lastCount, x, y, delay, null);
	}

	public void animateLineHorizontal(int lastCount, int x, int y, int delay, Color c) {
		if (lastCount >= StoneState.maxmapx) {
			MaImage spark = addElement(grBlinks, poolOfImages.obtain(), "line", x, y, false);
			spark.setHeight(StoneSetup.stoneHeight);
			spark.setWidth(StoneSetup.stoneWidth * StoneState.maxmapx);
			spark.getColor().a = 0;
			spark.setX(StoneSetup.gridLeft + 0 * StoneSetup.stoneWidth);
			spark.setY(StoneSetup.gridBottom + y * StoneSetup.stoneHeight);
			if (c==null)spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
			else spark.addAction(Actions.sequence(Actions.delay(delay), Actions.color(c, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
		}
	}

	public void animate25Square(int x, int y, int delay, Color color) {
		MaImage spark = addElement(grBlinks, poolOfImages.obtain(), "rune", x, y, false);
		// Covers 5×5 cells centred on cell (x, y).
		spark.setHeight(StoneSetup.stoneHeight * 5);
		spark.setWidth(StoneSetup.stoneWidth * 5);
		spark.getColor().a = 0;
		spark.setCenterX(StoneSetup.gridLeft + x * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2);
		spark.setCenterY(StoneSetup.gridBottom + y * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2);
		spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
	}
	
	public void animateSpike(int x, int y, int delay, Color color) {
		MaImage spark = addElement(grBlinks, poolOfImages.obtain(), "x", x, y, false);
		spark.setHeight(StoneSetup.stoneHeight * 5);
		spark.setWidth(StoneSetup.stoneWidth * 5);
		spark.getColor().a = 0;
		spark.setCenterX(StoneSetup.gridLeft + x * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2);
		spark.setCenterY(StoneSetup.gridBottom + y * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2);
		spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
	}	
	
}
