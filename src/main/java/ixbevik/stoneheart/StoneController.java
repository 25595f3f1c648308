/*
 * Runs the board side of a match-three turn: it turns taps and swipes into two selected cells,
 * swaps them, looks for matches, and then either resolves the move or swaps back. toremoveFind
 * runs fixed passes (special pairs, 2x2 squares, crosses, straight runs, immediate specials,
 * pinata pairs). Each pass queues pooled StoneRemoveOrder records in toRemove and marks the
 * covered cells isUsed so later passes skip them. toremoveRemove executes the orders, removing,
 * recolouring or shuffling stones and queuing any specials it hits into toRemoveSecondary for
 * follow-up rounds; toremoveDrop then lets stones fall into the gaps. reactToMove repeats find,
 * remove and drop until nothing matches, checkPossibleMoves trial-swaps neighbours in probe mode
 * (full false), and the shared delay field staggers every queued effect.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.Togg;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

import static ixbevik.lib.simple.MsiStatus.InGame;
import static ixbevik.libese.Mm.addToDo;
import static ixbevik.stoneheart.StoneGame.stats;
import static ixbevik.stoneheart.StoneSetup.stoneHeight;
import static ixbevik.stoneheart.StoneSetup.stoneWidth;
import static ixbevik.stoneheart.StoneState.addy;
import static ixbevik.stoneheart.StoneState.below;
import static ixbevik.stoneheart.StoneState.maxmapx;
import static ixbevik.stoneheart.StoneState.maxmapy;

/**
 * Holds one board's selection state, the two order lists and the animation timing. init must run
 * after construction and before the first tap, because it allocates selectedNrs and fetches the
 * two highlight images.
 */
public class StoneController {


    /**
     * Board grid indexed map[x][y]. swap writes stones into it directly, and the whole-board scans
     * here read it for rows 0 to maxmapy-1.
     */
    public StoneMap map;
    /**
     * Highlight images for the first and second selected cell, fetched in init from
     * game.specialElements. unselectAll and moveSelectsToTop use them, so they must be set before
     * any tap arrives.
     */
    MaImage select1, select2;

    /**
     * Cell numbers of the selected pair: index 0 is the first tap and index 1 the second. The
     * matchers read both to detect special combinations and borrowed colours, so countMoves and
     * findRandomSwappable overwrite them before every trial swap. tapOnStone sets both to -1 once
     * a move succeeds.
     */
    public int[] selectedNrs;
    /**
     * Number of cells currently selected, from 0 to 2; tapOnStone branches on it.
     */
    int selected = 0;
    /**
     * Types saved by swapTemporary and written back by swapRestore, in the same argument order.
     */
    StoneType temporary1, temporary2;
    /**
     * Frame offset handed to every queued order and animation. It grows as effects are queued, so
     * later effects play after earlier ones. initDelay folds the old value into
     * frameToEndAnimations before replacing it, and checkPossibleMoves saves and restores it
     * around its trial swaps.
     */
    public int delay;

    /**
     * Recycles StoneRemoveOrder objects. Every order queued in this class is obtained here and
     * returned by clearToRemove, so no order may be held after its list has been cleared: the pool
     * will hand the same object out again.
     */
    public Pool<StoneRemoveOrder> poolOfSRO = new Pool<StoneRemoveOrder>(100){
        @Override
        protected StoneRemoveOrder newObject() {
            return new StoneRemoveOrder();
        }
    };

    /**
     * Orders found by the match passes, waiting for toremoveRemove to execute them.
     */
    public Array<StoneRemoveOrder> toRemove = new Array<StoneRemoveOrder>(200);
    /**
     * Orders queued while executing toRemove, when a blast reaches a rune, line or colour crystal.
     * toremoveRemove feeds them back in later rounds.
     */
    public Array<StoneRemoveOrder> toRemoveSecondary = new Array<StoneRemoveOrder>(200);
    /**
     * Raised by initDelay to game.frame plus the previous delay. tapOnStone compares it with
     * game.frame to decide whether a new tap has to wait.
     */
    public long frameToEndAnimations = 0; // when we should end all animations
    /**
     * Counts stones added by the flood fill in toremoveFillColor. It is reset before each square's
     * neighbour spread and then compared with 5 to upgrade that square's reward.
     */
    int countNeighbours = 0;
    long lastCloudFrame = -1;
    /**
     * Score recorded when the first cell of a pair is selected.
     */
    long lastscore = 0;
    /**
     * Set on the first tap that reaches a target. Until then toremoveFindPairs returns 0, so scans
     * made before any tap ignore special-pair combinations.
     */
    boolean firstMove = false;

    final int finishFrames = 100;
    /**
     * Frame of the last tap deferred while animations ran. A second tap in that same frame is only
     * queued and does not advance the stage again.
     */
    long frameLastTapped = 0;

    StoneGame game;

    /**
     * Keeps the game reference only. Selection images and selectedNrs are set up later by init.
     */
    public StoneController(StoneGame game)
    {
        this.game=game;
    }

    /**
     * Only the count and the highlights are reset; selectedNrs keeps its old values until the next
     * selection overwrites them.
     */
    public void unselectAll()
    {
        selected=0;
        animateFade(select1);
        animateFade(select2);
    }

    /**
     * Turns a swipe into two ordinary taps. p is the cell number where the swipe began and (x,y)
     * is a unit step. The start cell is tapped first and the cell one step away second, so
     * tapOnStone sees a normal two-tap selection. Example: a rightward swipe starting at cell
     * (3,4) taps (3,4), then (4,4).
     */
    public void swipeOnStone(int p, int x, int y)
    {
        // Drops any half-finished selection so the swipe always starts a fresh pair.
        unselectAll();


        // Converts the cell number into grid coordinates, which the step is then added to.
        int sx = StoneState.getStonePosX(p);
        int sy = StoneState.getStonePosY(p);

        Stone stone = game.cstate.getFromMap(sx, sy);
        MaInImage grid = game.cstate.grid[sx][sy];

        // tap the stone where the swipe started
        if (stone != null && grid != null)
            tapOnStone(grid.value, grid);

        // check second in the direction of swipe
        sx+=x;
        // Moves one step in the swipe direction to find the partner cell.
        sy+=y;
        stone = game.cstate.getFromMap(sx, sy);
        // grid keeps the start cell's image when the target holds no stone; the following check
        // then skips the second tap anyway.
        if (stone != null) grid = game.cstate.grid[sx][sy];
        if (stone != null && grid != null)
        {
            tapOnStone(grid.value, grid);
        }
    }




    /**
     * Prepares a new search. It calls reinit on every stone of the visible board, returns pending
     * toRemove orders to the pool and sets a new delay. toRemoveSecondary is left untouched here.
     */
    public void toremoveInit(int setdelay)
    {
        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
                if (map.map[x][y]!=null) map.map[x][y].reinit();
        // Returns the old orders to the pool before new ones are queued, so the lists never mix
        // results from two searches.
        clearToRemove(toRemove);
        initDelay(setdelay);
    }

    /**
     * Extends frameToEndAnimations to cover effects already scheduled with the old delay, then
     * replaces delay. Example: at frame 100 with old delay 40 and frameToEndAnimations 120, the
     * end becomes 140 and delay becomes del.
     */
    public void initDelay(int del)
    {
        if (game.frame + delay > frameToEndAnimations)
            frameToEndAnimations = game.frame + delay;
        delay = del;
    }


    /**
     * Spreads a 2x2 square's removal to same-coloured stones touching it. (x,y) is the square's
     * anchor, the lower-right cell of a block covering columns x-1..x and rows y..y+1. The eight
     * probes sit around that block: two at column x+1, two at row y+2, two at column x-2 and two
     * at row y-1. Each probe starts a flood fill.
     */
    public void toremoveAlsoAddNeighboars(StoneType color, int x, int y)
    {
        Stone stone = game.cstate.getFromMap(x, y);
        // The anchor is marked used first so the flood fill cannot add it again. getFromMap must
        // return a stone here, since its isUsed is written without a null check.
        stone.isUsed = true;

        toremoveFillColor(stone, x+1, y);
        toremoveFillColor(stone, x+1, y+1);
        toremoveFillColor(stone, x, y+2);
        toremoveFillColor(stone, x-1, y+2);
        toremoveFillColor(stone, x-2, y);
        toremoveFillColor(stone, x-2, y+1);
        toremoveFillColor(stone, x, y-1);
        toremoveFillColor(stone, x-1, y-1);
    }

    /**
     * Recursive flood fill. If the stone at (x,y) exists, is not yet used and has the same colour
     * as original, it is marked used, counted, queued as a Single removal, and its four orthogonal
     * neighbours are tried. The isUsed mark is what stops the recursion from revisiting cells.
     * Returns true only when the starting cell itself matched.
     */
    public boolean toremoveFillColor(Stone original, int x, int y)
    {
        boolean result = true;
        Stone thesame = game.cstate.getFromMap(x, y);

        if (thesame!=null && !thesame.isUsed && thesame.sameColor(original))
        {
            // Marking before recursing keeps two neighbours from both claiming this stone and from
            // looping back to it.
            thesame.isUsed = true;
            countNeighbours++;
            // The Single branch of toremoveRemoveFrom reads only the starter, so the 0 and maxmapy
            // passed here do not affect the removal.
            toremoveAdd(poolOfSRO.obtain().set(thesame, StoneScoreType.Single, 0, maxmapy, delay, true));
            toremoveFillColor(thesame, x+1, y);
            toremoveFillColor(thesame, x-1, y);
            toremoveFillColor(thesame, x, y-1);
            toremoveFillColor(thesame, x, y+1);
        }
        else
            result = false;
        return result;
    }

    /**
     * Looks for a 2x2 block of same-coloured, unused, unprotected stones that includes stone,
     * trying the four blocks around it in a fixed order; only the first block found is handled.
     * With full false the first hit returns 2 and queues nothing. With full true it queues a
     * reward for one block cell, a Square order and the same-coloured neighbours, and returns 4.
     */
    public int toremoveFindGroupsSquare(Stone stone, int level, boolean full)
    {
        int count = 0;

        // Integer.MAX_VALUE means no selected stone borrowed a colour. Any other value means
        // selected2 must be set back to Pinata before every return.
        int oldcolor = Integer.MAX_VALUE;
        // The second-tapped stone. If it lies in the matched block, the reward goes on it instead
        // of on the scanned stone.
        Stone first = game.cstate.getFromMap(selectedNrs[1]);

        Stone selected1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone selected2 = game.cstate.getFromMap(selectedNrs[0]);
        {
            if (selected1!=null)
            {
                // Reorders the pair so that, when either selected stone has type color -10,
                // selected2 is that stone.
                if (selected1.type.color == -10)
                {
                    selected1 = selected2;
                    selected2 = game.cstate.getFromMap(selectedNrs[1]);
                }

                // The -10 stone temporarily takes its partner's type so the block check sees it as
                // that colour.
                if (selected2!=null && selected2.type.color ==  -10)
                {
                    // Only the comparison with Integer.MAX_VALUE is used afterwards; the stored
                    // value itself is not read again here.
                    oldcolor = selected1.type.color;
                    selected2.type = selected1.type;
                }
            }
        }

        if (oldcolor!=Integer.MAX_VALUE)
            this.toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.ApplyColorToPinata, selected2.type.color, 0, 0, true));


        Stone s = stone;
        int x = s.posx;
        int y = s.posy;
        // Protected stones already hold a reward from an earlier match, and used ones belong to
        // another group; neither can start a square.
        if (s!=null && !s.isProtected && !s.isUsed)
        {
            // Names follow a 3x3 keypad around stone (the missing c4): c0..c2 are at row y+1, c3
            // and c5 at row y, c6..c8 at row y-1, each from x-1 to x+1.
            Stone c0 = game.cstate.getFromMap(x-1, y+1);
            Stone c1 = game.cstate.getFromMap(x, y+1);
            Stone c2 = game.cstate.getFromMap(x+1, y+1);
            Stone c3 = game.cstate.getFromMap(x-1, y);
            Stone c5 = game.cstate.getFromMap(x+1, y);
            Stone c6 = game.cstate.getFromMap(x-1, y-1);
            Stone c7 = game.cstate.getFromMap(x, y-1);
            Stone c8 = game.cstate.getFromMap(x+1, y-1);

            // First block: stone with c0, c1 and c3, covering columns x-1..x and rows y..y+1, so
            // stone itself is the block's lower-right anchor. Example: stone at (3,4) and the
            // block spans (2,4) to (3,5).
            if (isSquare(stone,c0, c1, c3))
            {
                // Probe mode used by move counting: a match exists, so the borrowed type is reset
                // and nothing is queued.
                if (full==false) {
                    if (oldcolor!=Integer.MAX_VALUE) selected2.type = StoneType.Pinata;
                    return 2;
                }

                StoneRemoveOrder sro=null;
                // The reward goes on the second-tapped cell when that cell belongs to this block;
                // otherwise it goes on the scanned stone.
                if (first !=null && (first == stone || first == c0 || first == c1 || first == c3))
                {
                    // DarkBlue and DarkPink earn a SuperPinated reward instead of Pinated.
                    if (first.type == StoneType.DarkBlue || first.type == StoneType.DarkPink )
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.Pinated, 0, 0, delay, true);
                    // Protection makes isSquare and the later run scans skip this stone, and
                    // removeStone then only hits its grid, so the rewarded stone survives the
                    // square's removal.
                    first.isProtected = true;
                }
                else
                {
                    if (stone.type == StoneType.DarkBlue || stone.type == StoneType.DarkPink)
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.Pinated, 0, 0, delay, true);
                    stone.isProtected = true;
                }
                if (sro!=null)
                    toremoveAdd(sro);

                // A square always counts as four stones, whatever the neighbour spread adds.
                count+=4;


                // pos1 and pos2 hold the block anchor, here the scanned stone's cell; the colour
                // argument tints the square animation.
                toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Square, stone.posx, stone.posy, delay, true, stone.type.getColor()));
                // Reset so the threshold below counts only the neighbours of this block.
                countNeighbours = 0;

                toremoveAlsoAddNeighboars(stone.type, stone.posx, stone.posy);
                // More than five extra same-coloured stones joined, so the reward is upgraded.
                // Example: a block touching six more stones of its colour becomes SuperPinated
                // even when its own colour is plain.
                if (countNeighbours > 5 && sro!=null)
                    sro.type = StoneScoreType.SuperPinated;
            }
            else
            if (isSquare(stone,c1, c2, c5))
            {
                // Second block: stone with c1, c2 and c5, covering columns x..x+1 and rows y..y+1.
                if (full==false) {
                    if (oldcolor!=Integer.MAX_VALUE) selected2.type = StoneType.Pinata;
                    return 2;
                }

                StoneRemoveOrder sro=null;
                if (first !=null && (first == stone || first == c1 || first == c2 || first == c5))
                {
                    if (first.type == StoneType.DarkBlue || first.type == StoneType.DarkPink )
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.Pinated, 0, 0, delay, true);
                    first.isProtected = true;
                }
                else
                {
                    if (stone.type == StoneType.DarkBlue || stone.type == StoneType.DarkPink)
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.Pinated, 0, 0, delay, true);
                    stone.isProtected = true;
                }
                if (sro!=null)
                toremoveAdd(sro);
                count+=4;


                // The anchor is c5 at (x+1,y), the lower-right cell, so that the removal and the
                // neighbour spread both cover columns x..x+1.
                toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Square, c5.posx, c5.posy, delay, true, stone.type.getColor()));
                countNeighbours = 0;

                toremoveAlsoAddNeighboars(stone.type, c5.posx, c5.posy);
                if (countNeighbours > 5 && sro!=null)
                    sro.type = StoneScoreType.SuperPinated;
            }
            else
            if (isSquare(stone,c3, c6, c7))
            {
                // Third block: stone with c3, c6 and c7, covering columns x-1..x and rows y-1..y.
                if (full==false) {
                    if (oldcolor!=Integer.MAX_VALUE) selected2.type = StoneType.Pinata;
                    return 2;
                }

                StoneRemoveOrder sro=null;
                if (first !=null && (first == stone || first == c3 || first == c6 || first == c7))
                {
                    if (first.type == StoneType.DarkBlue || first.type == StoneType.DarkPink )
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.Pinated, 0, 0, delay, true);
                    first.isProtected = true;
                }
                else
                {
                    if (stone.type == StoneType.DarkBlue || stone.type == StoneType.DarkPink)
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.Pinated, 0, 0, delay, true);
                    stone.isProtected = true;
                }
                if (sro!=null)
                    toremoveAdd(sro);

                count+=4;
                // The anchor is c7 at (x,y-1), the lower-right cell of this block.
                toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Square, c7.posx, c7.posy, delay, true, stone.type.getColor()));
                countNeighbours = 0;
                toremoveAlsoAddNeighboars(stone.type, c7.posx, c7.posy);
                if (countNeighbours > 5 && sro!=null)
                    sro.type = StoneScoreType.SuperPinated;
            }
            else
            if (isSquare(stone,c5, c7, c8))
            {
                // Fourth block: stone with c5, c7 and c8, covering columns x..x+1 and rows y-1..y.
                if (full==false) {
                    if (oldcolor!=Integer.MAX_VALUE) selected2.type = StoneType.Pinata;
                    return 2;
                }

                StoneRemoveOrder sro=null;
                if (first !=null && (first == stone || first == c5 || first == c7 || first == c8))
                {
                    if (first.type == StoneType.DarkBlue || first.type == StoneType.DarkPink )
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(first, StoneScoreType.Pinated, 0, 0, delay, true);
                    

                    first.isProtected = true;
                }
                else
                {
                    if (stone.type == StoneType.DarkBlue || stone.type == StoneType.DarkPink)
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.SuperPinated, 0, 0, delay, true);
                    else
                        sro = poolOfSRO.obtain().set(stone, StoneScoreType.Pinated, 0, 0, delay, true);
                    stone.isProtected = true;
                }
                if (sro!=null)
                    toremoveAdd(sro);
                count+=4;

                // The anchor is c8 at (x+1,y-1), the lower-right cell of this block.
                toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Square,       c8.posx, c8.posy, delay, true, stone.type.getColor()));
                countNeighbours = 0;
                toremoveAlsoAddNeighboars(stone.type, c8.posx, c8.posy);
                if (countNeighbours > 5 && sro!=null)
                    sro.type = StoneScoreType.SuperPinated;
            }

        }


        // Every path that did not return early ends here, so the borrowed type is reset even when
        // no block matched.
        if (oldcolor!=Integer.MAX_VALUE) selected2.type = StoneType.Pinata;
        return count;
    }

    /**
     * True when all four stones exist, none is used or protected, and each of the other three
     * shares s's colour according to sameColor.
     */
    public boolean isSquare(Stone s, Stone c1, Stone c2, Stone c3)
    {
        return
                s!=null && !s.isUsed && !s.isProtected &&
                c1!=null && !c1.isUsed && !c1.isProtected && s.sameColor(c1) &&
                c2!=null && !c2.isUsed && !c2.isProtected && s.sameColor(c2) &&
                c3!=null && !c3.isUsed && !c3.isProtected && s.sameColor(c3);

    }

    /**
     * Measures the same-coloured row run and column run through stone, then queues orders by their
     * lengths. Each scan starts at index 0 and resets its counter at every break before the
     * stone's position; after that position it stops at the first break. The run kept is therefore
     * the last one starting at or before the stone. Runs shorter than 3 count as 0. The result is
     * the sum of both lengths; with full false the first branch that would queue returns 2
     * instead.
     */
    public int toremoveFindGroupsHorizontalVertical(Stone stone, int level, boolean full)
    {
        int horizontal = 0;
        int hstart = 0;
        int hend = 0;
        int vertical = 0;
        int vstart = 0;
        int vend = 0;
        int square = 0;
        int special = 0;
        // Same borrowed-colour marker as in the square matcher: Integer.MAX_VALUE means no swap of
        // type happened.
        int oldcolor = Integer.MAX_VALUE;

        // The pair and the -10 reordering repeat the square matcher, so a colour borrowed by a
        // selected stone also counts in runs.
        Stone selected1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone selected2 = game.cstate.getFromMap(selectedNrs[0]);
        if (selected1!=null)
        {
            if (selected1.type.color == -10)
            {
                selected1 = selected2;
                selected2 = game.cstate.getFromMap(selectedNrs[1]);
            }

            if (selected2!=null && selected2.type.color ==  -10)
            {
                oldcolor = selected1.type.color;
                selected2.type = selected1.type;
            }
        }

        if (oldcolor!=Integer.MAX_VALUE)
            this.toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.ApplyColorToPinata, selected2.type.color, 0, 0, true));

        Stone s;
        for (int i=0;i<maxmapx;i++)
        {
            // Example row: R R G R R R G with stone at x=4 and colour R. i=0..1 count 2; i=2
            // breaks before x=4 and resets; i=3..5 give 3 with hstart 3 and hend 5; i=6 breaks
            // after x=4 and stops. The horizontal run is 3.
            s=game.cstate.getFromMap(i, stone.posy);

            // On level 2 protected stones break a run, so a stone already holding a reward cannot
            // be counted into another group.
            if (level==2 && s!=null && s.isProtected) s = null;
            // Used stones always break a run, which keeps squares and earlier groups from being
            // counted twice.
            if (s!=null && s.isUsed) s = null;

            if (s!=null && stone.sameColor(s))
            {
                hend = i;
                if (horizontal == 0) hstart = i;
                horizontal++;
            }
            else
            {
                // Breaks before the stone's position only restart the count; the first break after
                // it ends the scan.
                if ( i > stone.posx )
                {
                    break;
                }
                horizontal = 0;
            }
        }
        // Runs of one or two stones are not matches.
        if (horizontal<3) horizontal = 0;

        for (int i=0;i<maxmapy;i++)
        {
            s=game.cstate.getFromMap(stone.posx, i);
            if (level==2 && s!=null && s.isProtected) s = null;
            if (s!=null && s.isUsed) s = null;

            if (s!=null && stone.sameColor(s))
            {
                vend = i;
                if (vertical == 0) vstart = i;
                vertical++;
            }
            else
            {
                if ( i > stone.posy )
                {
                    break;
                }
                vertical = 0;
            }
        }
        if (vertical<3) vertical = 0;


        // square and special stay 0 in this method, so count is the sum of the two run lengths.
        int count = horizontal + vertical + square + special;


        if (count > 0)
            if ( horizontal > 0 && vertical > 0 )
            {
                // Both runs cross at this stone (an L, T or plus shape). With both runs at least
                // 4, DarkBlue and DarkPink clear the full row and column and add a 5x5
                // RuneShapedDouble. Other colours clear both full lines, and a non-coin stone also
                // receives a Runed reward.
                if (horizontal >= 4 && vertical >= 4 )
                {
                    if (full==false) {
                        if (oldcolor!=Integer.MAX_VALUE) {
                            selected2.oldtype = selected2.type;
                            selected2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue )
                    {
                        // LineV orders cover rows pos1..pos2 of the starter's column and LineH
                        // orders cover columns pos1..pos2 of its row, so 0 to maxmapy and 0 to
                        // maxmapx are the full lines.
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapx, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.RuneShapedDouble, 0, maxmapy, delay, true));
                    }
                    else if (stone.type == StoneType.DarkPink )
                    {
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapx, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.RuneShapedDouble, 0, maxmapy, delay, true));
                    }
                    else
                    {
                        if (!stone.type.isCoin())
                        {
                            // The rewarded stone is protected, so the lines queued next hit only
                            // its grid and leave it standing.
                            stone.isProtected = true;
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Runed, 0, 0, delay, true));
                        }
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapx, delay, true));
                    }
                }
                else if (horizontal >= 4 )
                {
                    // The row run is 4 or more and the column run is shorter. Dark colours clear
                    // the full column and a row segment widened by one cell (DarkBlue) or two
                    // cells (DarkPink) on each side. Other colours clear just the two runs and,
                    // unless the stone is a coin, give it a Vertical reward.
                    if (full==false) {
                        if (oldcolor!=Integer.MAX_VALUE) {
                            selected2.oldtype = selected2.type;
                            selected2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        // Widening example: a row run from 2 to 5 on DarkBlue gives a LineH from 1
                        // to 6; toremoveRemoveFrom ignores cells outside the board because
                        // getFromMap is read with a null check.
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart - 1, hend + 1, delay, true));

                    }
                    else if (stone.type == StoneType.DarkPink)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart - 2, hend + 2, delay, true));
                    }
                    else
                    {


                        if (!stone.type.isCoin())
                        {
                            stone.isProtected = true;
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Vertical, 0, 0, delay, true));
                        }
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart, vend, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart, hend, delay, true));
                    }
                }
                else if (vertical >= 4 )
                {
                    // Mirror case: the column run is 4 or more and the row run is shorter. Dark
                    // colours clear the full row and a widened column segment; other colours clear
                    // the runs and give a Horizontal reward.
                    if (full==false) {
                        if (oldcolor!=Integer.MAX_VALUE) {
                            selected2.oldtype = selected2.type;
                            selected2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart - 1, vend + 1, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapx, delay, true));
                    }
                    else if (stone.type == StoneType.DarkPink)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart-2, vend + 2, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapx, delay, true));
                    }
                    else
                    {
                        if (!stone.type.isCoin()) {
                            stone.isProtected = true;
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Horizontal, 0, 0, delay, true));
                        }
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart, vend, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart, hend, delay, true));
                    }
                }
                else
                {
                    // Both runs are exactly 3. Only level 2 (passes three and four) queues
                    // anything here; on level 1 nothing is queued, though the lengths still go
                    // into the returned count.
                    if (level==2 )
                    {
                        if (full==false) {
                            if (oldcolor!=Integer.MAX_VALUE) {
                                selected2.oldtype = selected2.type;
                                selected2.type = StoneType.Pinata;
                            }
                            return 2;
                        }

                        if (stone.type == StoneType.DarkBlue || stone.type == StoneType.DarkPink )
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapy, delay, true));
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapx, delay, true));
                        }
                        else
                        {
                            if (!stone.type.isCoin()) {
                                stone.isProtected = true;
                                toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Runed, 0, 0, delay, true));
                            }
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart, vend, delay, true));
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart, hend, delay, true));
                        }
                    }
                }
                // Advances delay so the next group's effects start one step later than this cross.
                delay++;
            }
            else
            if (level!=1)
            {
                // A single straight run. It is handled only when level is not 1, which happens
                // when toremoveFindGroups is called with level 3.
                if (horizontal > 0 )
                {
                    if (full==false) {
                        if (oldcolor!=Integer.MAX_VALUE) {
                            selected2.oldtype = selected2.type;
                            selected2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    // DarkBlue: a run longer than 3 queues a LineH from 0, while a run of exactly
                    // 3 is widened by one cell on each side.
                    if (stone.type == StoneType.DarkBlue)
                    {
                        if (horizontal > 3)
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapy, delay, true));
                        }
                        else
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart - 1, hend + 1, delay, true));
                        }
                    }
                    else if (stone.type == StoneType.DarkPink)
                    {
                        // DarkPink follows the same rule, but a run of 3 is widened by two cells
                        // on each side.
                        if (horizontal > 3)
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapy, delay, true));
                        }
                        else
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart-2, hend + 2, delay, true));
                        }
                    }
                    else
                    {
                        // Ordinary colours clear the run itself. A run of 4 or more on a non-coin
                        // also protects the stone and gives it a Vertical reward, so it stays as a
                        // special.
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, hstart, hend, delay, true));
                        if (horizontal > 3 && !stone.type.isCoin()) {
                            stone.isProtected = true;
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Vertical, 0, 0, delay, true));
                        }
                    }
                    delay++;
                }
                else if (vertical > 0 )
                {
                    // Column-run counterpart of the branch above, with a Horizontal reward for
                    // runs of 4 or more.
                    if (full==false) {
                        if (oldcolor!=Integer.MAX_VALUE) {
                            selected2.oldtype = selected2.type;
                            selected2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue)
                    {
                        if (vertical > 3)
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapx, delay, true));
                        }
                        else
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart - 1, vend + 1, delay, true));
                        }
                    }
                    else if (stone.type == StoneType.DarkPink)
                    {
                        if (vertical > 3)
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapx, delay, true));
                        }
                        else
                        {
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart-2, vend + 2, delay, true));
                        }
                    }
                    else
                    {
                        toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, vstart, vend, delay, true));
                        if (vertical > 3 && !stone.type.isCoin()) {
                            stone.isProtected = true;
                            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Horizontal, 0, 0, delay, true));
                        }
                    }
                    delay++;
                }
            }

        // Restores the borrowed type on the normal exit, saving the borrowed one in oldtype first.
        if (oldcolor!=Integer.MAX_VALUE) {
            selected2.oldtype = selected2.type;
            selected2.type = StoneType.Pinata;
        }
        return count;
    }

    /**
     * Maps a pass level to a matcher. Level 1 looks for 2x2 squares. Level 2 runs the run matcher
     * with its level 1, which only handles crosses. Level 3 runs it with its level 2, which
     * handles every run and treats protected stones as breaks. Any other level finds nothing.
     */
    public int toremoveFindGroups(Stone stone, int level, boolean full) // 1: square, 2 and 3: lines
    {
        switch (level)
        {
            case 1:
                return toremoveFindGroupsSquare(stone, 3, full);
            case 2:
                return toremoveFindGroupsHorizontalVertical(stone, 1, full);
            case 3:
                return toremoveFindGroupsHorizontalVertical(stone, 2, full);
        }

        return 0;
    }

    /**
     * Runs after all board scans and handles a selected pinata paired with another stone. With
     * DarkBlue the pinata clears the line through both stones, widened by one cell beyond each;
     * with DarkPink by two. With a colour, flower, coin, Ball, Ice or grey crystal, both stones
     * are marked spent and removed as Singles, or 2 is returned in probe mode. Returns how much
     * was marked, 0 if no case applies.
     */
    private int toremoveFindPairsLater(boolean full)
    {
        int marked = 0;

        Stone selected1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone selected2 = game.cstate.getFromMap(selectedNrs[0]);

        // Both selected cells must hold stones; otherwise nothing is marked.
        if (selected1!=null && selected2!=null)
        {
            if ( (selected2.type.isPinata() && selected1.type==StoneType.DarkBlue) ||
            (selected1.type.isPinata() && selected2.type==StoneType.DarkBlue ))
            {
                int p1;
                int p2;
                StoneScoreType direction = StoneScoreType.LineH;
                // The line starts from the dark stone, so its colour decides the laser kind when
                // toremoveRemoveFrom runs it.
                Stone darkblue = selected2;
                if (selected1.type == StoneType.DarkBlue) darkblue = selected1;

                // Stones sharing a column give a vertical line between their rows; otherwise the
                // line is horizontal between their columns. Example: dark stone at (3,6) and
                // pinata at (3,5) give a LineV over rows 4 to 7 of column 3.
                if (selected1.posx==selected2.posx)
                {
                    direction = StoneScoreType.LineV;
                    if ( selected1.posy  > selected2.posy)
                    {
                        p1 = selected2.posy-1; p2 = selected1.posy+1;
                    }
                    else
                    {
                        p1 = selected1.posy-1; p2 = selected2.posy+1;
                    }
                }
                else
                {
                    if ( selected1.posx  > selected2.posx)
                    {
                        p1 = selected2.posx-1; p2 = selected1.posx+1;
                    }
                    else
                    {
                        p1 = selected1.posx-1; p2 = selected2.posx+1;
                    }
                }
                toremoveAdd(poolOfSRO.obtain().set(darkblue, direction, p1, p2, delay, true));
                marked += 4;
            }
            else
            if (
            (selected2.type.isPinata() && selected1.type==StoneType.DarkPink ) ||
            (selected1.type.isPinata() && selected2.type==StoneType.DarkPink )
            )
            {
                // Same as the DarkBlue case, but the span extends two cells beyond each stone.
                int p1=0;
                int p2=0;
                StoneScoreType direction = StoneScoreType.LineH;
                Stone darkblue = selected2;
                if (selected1.type == StoneType.DarkPink) darkblue = selected1;

                if (selected1.posx==selected2.posx)
                {
                    direction = StoneScoreType.LineV;
                    if ( selected1.posy  > selected2.posy)
                    {
                        p1 = selected2.posy-2; p2 = selected1.posy+2;
                    }
                    else
                    {
                        p1 = selected1.posy-2; p2 = selected2.posy+2;
                    }
                }
                else
                {
                    if ( selected1.posx  > selected2.posx)
                    {
                        p1 = selected2.posx-2; p2 = selected1.posx+2;
                    }
                    else
                    {
                        p1 = selected1.posx-2; p2 = selected2.posx+2;
                    }
                }

                toremoveAdd(poolOfSRO.obtain().set(darkblue, direction, p1, p2, delay, true));
                marked += 4;
            }
            else
            if (
                    (selected2.type.isPinata() && (selected1.type.isColor() || selected1.type.isFlower() || selected1.type.isCoin() || selected1.type==StoneType.Ball || selected1.type==StoneType.Ice || selected1.type.isCrystalGrey() ) ) ||
                            (selected1.type.isPinata() && (selected2.type.isColor() || selected2.type.isFlower() || selected2.type.isCoin() || selected2.type==StoneType.Ball || selected2.type==StoneType.Ice || selected2.type.isCrystalGrey() ) )
                    )
            {
                // Probe mode: report a move and queue nothing.
                if (!full) {
                    return 2;
                }
                else
                {
                    // isSpent makes toremoveCheckSpecial skip both stones and keeps removeStone
                    // from turning a rune into an explosion, so only the pair's own orders take
                    // effect.
                    selected1.isSpent = true;
                    selected2.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single, 0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single, 0, maxmapy, delay, true));
                }
                marked+=2;
            }
        }
        return marked;
    }


    /**
     * Checks the two selected stones for a special-with-special combination and queues its effect.
     * Nothing happens before the first tap or when a selected cell is empty. Branches are tested
     * in order, so a pair fitting two cases takes the earlier one. With full false any match
     * returns 2; otherwise it returns 1 or 2 by branch, or 0 when no case applies.
     */
    private int toremoveFindPairs(boolean full)
    {
        int marked = 0;

        // Before any tap, scans come from level setup or cascades, where the selected cells mean
        // nothing.
        if (!firstMove)
        {
            return marked;
        }

        Stone selected1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone selected2 = game.cstate.getFromMap(selectedNrs[0]);

        if (selected1!=null && selected2!=null)
            if (selected1.type.isHorizontal() && selected2.type.isHorizontal() )
            {
                // Two horizontals.
                if (!full) {
                    return 2;
                }
                else
                {
                    // Both stones are spent so their own line effects are not added again when the
                    // orders remove them.
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    // In the same row, selected1 clears its full row and column. Otherwise each
                    // stone clears its own row.
                    if (selected1.posy == selected2.posy)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineH, 0, maxmapx, delay, true));
                    }
                    else
                    {
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineH, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.LineH, 0, maxmapx, delay, true));
                    }
                }
                marked+=2;
            }
            else
            if (selected1.type.isVertical() && selected2.type.isVertical() )
            {
                // Two verticals: in the same column selected1 clears its full row and column;
                // otherwise each stone clears its own column.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    if (selected1.posx == selected2.posx)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineH, 0, maxmapx, delay, true));
                    }
                    else
                    {
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineV, 0, maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.LineV, 0, maxmapx, delay, true));
                    }
                }
                marked+=2;
            }
            else
            if (selected1.type.isVertical() && selected2.type.isHorizontal() )
            {
                // A vertical with a horizontal, in either order below, clears the full row and
                // column through selected1.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineV, 0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineH, 0, maxmapx, delay, true));
                }
                marked+=2;
            }
            else
            if (selected2.type.isVertical() && selected1.type.isHorizontal() )
            {
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineV, 0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineH, 0, maxmapx, delay, true));
                }
                marked+=2;
            }
            else
            if (selected1.type.isRune() && selected2.type.isRune() )
            {
                // Two runes: a 5x5 blast centred on selected1.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.RuneShapedDouble, 0, maxmapy, delay, true));
                }

                marked+=2;
            }
            else
            if (selected1.type.isPinata() && selected2.type.isPinata() )
            {
                // Two pinatas: selected1 is protected so it survives as the SuperPinated reward,
                // while selected2 is removed.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    selected1.isProtected = true;
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single, 0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.SuperPinated, 0, maxmapy, delay, true));
                }
                // Counts 1 here, unlike most pair cases, which count 2.
                marked+=1;
            }
            else
            if (
                (selected2.type.isVertical() && selected1.type.isRune()) ||
                (selected1.type.isVertical() && selected2.type.isRune() ) )
            {
                // A vertical with a rune clears three adjacent columns, using the stones left and
                // right of selected1 as starters. An empty neighbour cell means its column is
                // skipped.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    // three neighbouring columns
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineV, 0, maxmapy, delay, true));

                    Stone additional1 = game.cstate.getFromMap(selected1.posx+1, selected1.posy);
                    Stone additional2 = game.cstate.getFromMap(selected1.posx-1, selected1.posy);
                    if (additional1!=null) toremoveAdd(poolOfSRO.obtain().set(additional1, StoneScoreType.LineV, 0, maxmapy, delay, true));
                    if (additional2!=null) toremoveAdd(poolOfSRO.obtain().set(additional2, StoneScoreType.LineV, 0, maxmapy, delay, true));
                }

                marked+=2;
            }
            else
            if (
                    (selected2.type.isHorizontal() && selected1.type.isRune()) ||
                            (selected1.type.isHorizontal() && selected2.type.isRune() ) )
            {
                // A horizontal with a rune clears three adjacent rows, using the stones above and
                // below selected1 as starters.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    // three neighbouring rows
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineH, 0, maxmapx, delay, true));

                    Stone additional1 = game.cstate.getFromMap(selected1.posx, selected1.posy+1);
                    Stone additional2 = game.cstate.getFromMap(selected1.posx, selected1.posy-1);
                    if (additional1!=null) toremoveAdd(poolOfSRO.obtain().set(additional1, StoneScoreType.LineH, 0, maxmapx, delay, true));
                    if (additional2!=null) toremoveAdd(poolOfSRO.obtain().set(additional2, StoneScoreType.LineH, 0, maxmapx, delay, true));
                }

                marked+=2;
            }
            else
            if (selected1.type.isPinata() && selected2.type.isHorizontal() )
            {
                // A pinata with a horizontal. LineHColor recolours selected1's row, and both
                // stones are then removed as Singles.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    // At execution the recolour uses the starter's type as it is then, while the
                    // colour argument only tints the line animation.
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineHColor, 0, maxmapx, delay, true, selected2.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=1;
            }
            else
            if (selected2.type.isPinata() && selected1.type.isHorizontal() )
            {
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineHColor, 0, maxmapx, delay, true, selected1.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=1;
            }
            else
            if (selected1.type.isPinata() && selected2.type.isVertical() )
            {
                // Column counterpart: a pinata with a vertical recolours selected1's column
                // through LineVColor.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineVColor, 0, maxmapy, delay, true, selected2.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=1;
            }
            else
            if (selected2.type.isPinata() && selected1.type.isVertical() )
            {
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;

                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.LineVColor, 0, maxmapy, delay, true, selected1.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=1;
            }
            else
            if (selected1.type.isPinata() && selected2.type.isRune() )
            {

                // A pinata with a rune. The RuneShapedColor order starts on the rune, which first
                // turns into its plain colour and then spreads that colour over a rune-shaped area
                // around the pinata's cell.
                if (!full)
                {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.RuneShapedColor, selected1.posx, selected1.posy, delay, true, selected2.type.getColor()));
                }
                marked+=2;
            }
            else
            if (selected2.type.isPinata() && selected1.type.isRune() )
            {

                if (!full)
                {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    selected2.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.RuneShapedColor, selected1.posx, selected1.posy, delay, true, selected1.type.getColor()));
                }
                marked+=2;
            }
            else
            if (selected1.type.isSuperPinata() && (selected2.type.isColor() || selected2.type.isFlower() || selected2.type.isCoin() ) )
            {
                // A super pinata with a colour, flower or coin. ColorBomb removes every stone
                // whose type color equals the partner's, carried in pos1, and the super pinata is
                // removed as a Single.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    // Only the super pinata is spent; the partner may still set off its own effect
                    // through toremoveCheckSpecial when the bomb removes it.
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.ColorBomb, selected2.type.color, maxmapx, delay, true, selected2.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=2;
            }
            else
            if (selected2.type.isSuperPinata() && (selected1.type.isColor() || selected1.type.isFlower() ) )
            {
                if (!full) {
                    return 2;
                }
                else
                {
                    selected2.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.ColorBomb, selected1.type.color, maxmapx, delay, true, selected2.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=2;
            }
            else
            if (selected1.type.isSuperPinata() && selected2.type.isVertical() )
            {
                // A super pinata with a vertical: every stone of the partner's colour becomes a
                // vertical and is then removed, so each queues its own column clear.
                if (!full) {
                    return 2;
                }
                else
                {
                    selected1.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.ColorBombVertical, selected2.type.color, maxmapx, delay, true, selected2.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=2;
            }
            else
            if (selected2.type.isSuperPinata() && selected1.type.isVertical() )
            {
                if (!full) {
                    return 2;
                }
                else
                {
                    selected2.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.ColorBombVertical, selected1.type.color, maxmapx, delay, true, selected2.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                }
                marked+=2;
            }
            else
                if (selected1.type.isSuperPinata() && selected2.type.isHorizontal() )
                {
                    // A super pinata with a horizontal: every stone of that colour becomes a
                    // horizontal before removal.
                    if (!full) {
                        return 2;
                    }
                    else
                    {
                        selected1.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.ColorBombHorizontal, selected2.type.color, maxmapx, delay, true, selected2.type.getColor()));
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                if (selected2.type.isSuperPinata() && selected1.type.isHorizontal() )
                {
                    if (!full) {
                        return 2;
                    }
                    else
                    {
                        selected2.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.ColorBombHorizontal, selected1.type.color, maxmapx, delay, true, selected2.type.getColor()));
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                if (selected1.type.isSuperPinata() && selected2.type.isRune() )
                {
                    // A super pinata with a rune: every stone of that colour becomes a rune before
                    // removal.
                    if (!full) {
                        return 2;
                    }
                    else
                    {
                        selected1.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.ColorBombRune, selected2.type.color, maxmapx, delay, true, selected2.type.getColor()));
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                if (selected2.type.isSuperPinata() && selected1.type.isRune() )
                {
                    if (!full) {
                        return 2;
                    }
                    else {
                        selected2.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.ColorBombRune, selected1.type.color, maxmapx, delay, true, selected2.type.getColor()));
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                // Special version, if ball we pop it
                if (selected1.type.isSuperPinata() && (selected2.type==StoneType.Ball || selected2.type==StoneType.Ice || selected2.type.isCrystalGrey() ) )
                {
                    // SpikeShaped clears the two diagonals of a 5x5 centred on the Ball, Ice or
                    // grey crystal.
                    if (!firstMove)
                    {
                        return 2;
                    }
                    else if (!full)
                    {
                        return 2;
                    }
                    else
                    {
                        Logg.list("WTF1");
                        selected1.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.SpikeShaped, 0, maxmapy, delay, true, selected2.type.getColor()));
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.Single,     0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                if (selected2.type.isSuperPinata() && (selected1.type==StoneType.Ball || selected1.type==StoneType.Ice || selected1.type.isCrystalGrey() ) )
                {
                    if (!firstMove)
                    {
                        return 2;
                    }
                    else if (!full)
                    {
                        return 2;
                    }
                    else {
                        Logg.list("WTF2");
                        selected2.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.SpikeShaped, 0, maxmapy, delay, true, selected1.type.getColor()));
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Single,     0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                //Super with super
                if (selected2.type.isSuperPinata() && selected1.type.isSuperPinata() )
                {
                    // Two super pinatas: Screen hits every unprotected, laser-vulnerable stone on
                    // the board.
                    if (!full) {
                        return 2;
                    }
                    else
                    {
                        selected1.isSpent = true;
                        selected2.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.Screen, 0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                if (selected2.type.isSuperPinata() && selected1.type.isPinata() )
                {
                    // A super pinata with a plain pinata: RandomPinatas turns up to five random
                    // cells into pinatas.
                    if (!full) {
                        return 2;
                    }
                    else
                    {
                        selected1.isSpent = true;
                        selected2.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected2, StoneScoreType.RandomPinatas, 0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                if (selected2.type.isPinata() && selected1.type.isSuperPinata() )
                {
                    if (!full) {
                        return 2;
                    }
                    else
                    {
                        selected1.isSpent = true;
                        selected2.isSpent = true;
                        toremoveAdd(poolOfSRO.obtain().set(selected1, StoneScoreType.RandomPinatas, 0, maxmapy, delay, true));
                    }
                    marked+=2;
                }
                else
                {

                    // No combination applies, leaving the board matchers to decide.
                    return 0;
                }
        return marked;
    }



    /**
     * Marks every cell covered by the orders queued so far as used, so the next pass in
     * toremoveFind does not match those stones again.
     */
    public void toremoveSetUsed()
    {
        toremoveSetAsUsedFrom(toRemove, true);
    }

    public void toremoveAdd(StoneRemoveOrder stoneRemoveOrder)
    {
        toRemove.add(stoneRemoveOrder);
    }



    /**
     * Secondary orders come only from toremoveCheckSpecial while orders are being executed.
     */
    private void toremoveAddSecondary(StoneRemoveOrder stoneRemoveOrder)
    {
        toRemoveSecondary.add(stoneRemoveOrder);
    }


    /**
     * A search that is not a user move, so acorn pickups count toward the result.
     */
    public int toremoveFind(boolean full) // toremove should be empty
    {
        return toremoveFind(full, false);
    }

    /**
     * Runs the match passes in a fixed order and returns the sum they report. In full mode it
     * first refills Removed cells with a random colour and collects acorns past cstate.acornlevel.
     * Then come pair combinations, squares over visible stones, crosses among moved stones, all
     * runs among moved stones plus immediate specials, all runs among every visible stone plus
     * immediate specials, and finally pinata pairs. toremoveSetUsed between passes keeps a stone
     * from being claimed twice, and with full false it returns on the first positive count.
     */
    public int toremoveFind(boolean full, boolean usermove) // toremove should be empty
    {
        int count = 0;


        // The refill and acorn steps change the board, so probe searches skip them.
        if (full)
        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                if (map.map[x][y]!=null) {
                    if (map.map[x][y].type==StoneType.Removed)
                    {
                        // A cell emptied earlier gets a random level colour and is shown at once,
                        // so the passes below see a filled board.
                        map.map[x][y].type = StoneType.getRandomColor(game.cstate);
                        game.drawStoneImages(map.map[x][y], false, StoneAnimation.JustShow, delay);
                    }
                    else if (map.map[x][y].type.isAcorn()) {
                        // collect
                        if (game.cstate.goal.isNutAbove() && y > game.cstate.acornlevel )
                        {
                            // Collects an acorn lying above the acorn level for a nut-above goal,
                            // or at or below it (but not under row 0) for a nut-below goal.
                            toremoveAdd(poolOfSRO.obtain().set(map.map[x][y], StoneScoreType.SingleAcorn, 0, maxmapy, delay, true));
                            // During a user move acorn pickups do not count, so they alone cannot
                            // make a swap succeed.
                            if (!usermove) count++;
                        }
                        else
                        if (game.cstate.goal.isNutBelow() && y <= game.cstate.acornlevel && y >= 0)
                        {
                            toremoveAdd(poolOfSRO.obtain().set(map.map[x][y], StoneScoreType.SingleAcorn, 0, maxmapy, delay, true));
                            if (!usermove) count++;
                        }
                    }
                }
            }


        // Special pairs are checked before the board so that their orders come first in toRemove.
        count+=toremoveFindPairs(full);

        // Probe mode: a pair combination is enough to report a move.
        if (!full && count>0) {
            Togg.log(0,"trfindA");
            return count;
        }


        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                // Blocker2 stones never start a match.
                if (map.map[x][y]!=null && map.map[x][y].isVisible() && map.map[x][y].blocker != StoneItemType.Blocker2)
                {
                    // Squares are searched on every visible stone, moved or not.
                    count+=toremoveFindGroups(map.map[x][y], 1, full);
                    if (!full && count>0) {
                        Togg.log(0,"trfindB");
                        return count;
                    }
                }
            }

        // Cells claimed by squares are now closed to the run passes.
        toremoveSetUsed();

        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                // Crosses are looked for only around stones that moved, with used and protected
                // stones excluded.
                if (map.map[x][y]!=null && (map.map[x][y].moved && !map.map[x][y].isUsed && !map.map[x][y].isProtected) && map.map[x][y].blocker != StoneItemType.Blocker2)
                {
                    count+=toremoveFindGroups(map.map[x][y], 2, full);
                    if (!full && count>0) {
                        Togg.log(0,"trfindC");
                        return count;
                    }
                }
            }
        toremoveSetUsed();

        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                if (map.map[x][y]!=null) {
                    // Straight runs are first looked for around moved stones only.
                    if ((map.map[x][y].moved && !map.map[x][y].isUsed && !map.map[x][y].isProtected)  && map.map[x][y].blocker != StoneItemType.Blocker2)
                    {
                        count+=toremoveFindGroups(map.map[x][y], 3, full);
                        if (!full && count>0) {
                            Togg.log(0,"trfindD");
                            return count;
                        }
                    }
                    // Immediate specials are checked on every non-null cell, whether or not it
                    // moved.
                    count+=toremoveFindImmediateSpecials(map.map[x][y], full);
                    if (!full && count>0) {
                        Togg.log(0,"trfindE");
                        return count;
                    }
                }
            }

        toremoveSetUsed();


        //IMMEDIATE SPECIALS


        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                if (map.map[x][y]!=null) {
                    // This pass repeats the run search for every visible stone, which catches runs
                    // containing no moved stone.
                    if (map.map[x][y].isVisible() && !map.map[x][y].isUsed && !map.map[x][y].isProtected && map.map[x][y].blocker != StoneItemType.Blocker2)
                    {

                        count+=toremoveFindGroups(map.map[x][y], 3, full);
                        if (!full && count>0) {
                            Togg.log(0,"trfindF");
                            return count;
                        }
                    }
                    count+=toremoveFindImmediateSpecials(map.map[x][y], full);
                    if (!full && count>0) {
                        Togg.log(0,"trfindG");
                        return count;
                    }
                }
            }

        toremoveSetUsed();

        //MIXED STONES CHECK

        count+=toremoveFindPairsLater(full);
        // Pinata pairs are matched last, after all board orders are queued and marked.
        Togg.log(0, "trfind-full");

        return count;
    }

    /**
     * Fires stones already turned into an immediate effect, for instance a rune that removeStone
     * turned into ImmediatelyExplode or a mushroom whose lives ran out. ImmediatelyExplode queues
     * a rune-shaped blast, ImmediatelyCross a full row and column, and ImmediatelyMushroomCloud a
     * Screen. Each returns 1 and advances delay; with full false it returns 2 and queues nothing.
     */
    private int toremoveFindImmediateSpecials(Stone stone, boolean full) {

        if (stone.type == StoneType.ImmediatelyExplode)
        {
            if (!full) return 2;
            // The blast is centred on the stone's own cell, passed in pos1 and pos2.
            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.RuneShaped, stone.posx, stone.posy, delay, false));
            delay++;
            return 1;
        }
        else
        if (stone.type == StoneType.ImmediatelyCross)
        {
            Logg.list(stone.type, full);
            if (!full) return 2;
            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapy, delay, false));
            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapx, delay, false));
            delay++;
            return 1;
        }
        else
        if (stone.type == StoneType.ImmediatelyMushroomCloud)
        {
            Logg.list("IMC", stone.type, full);
            if (!full) return 2;
            // The Screen branch of toremoveRemoveFrom recognises this type and handles the
            // mushroom breakup there.
            toremoveAdd(poolOfSRO.obtain().set(stone, StoneScoreType.Screen, stone.posx, stone.posy, delay, false));
            delay++;
            return 1;
        }

        return 0;
    }

    /**
     * Executes the queued orders, pushes delay 16 ahead so drops start after the removals, then
     * repeats toremoveDrop until nothing more moves or 150 rounds have run. If game.wasButterfly
     * is positive, the board is shifted upwards and reactToMove resolves the result.
     */
    public void toremoveRefresh()
    {
        toremoveRemove();
        delay+=16;
        int watchdog = 150;
        // One toremoveDrop call moves each stone at most once into the gap it finds, so a tall gap
        // needs several calls to fill.
        while(toremoveDrop(false)>0 && watchdog>0)
        {
            watchdog--;
            if (watchdog<0) Logg.list("WATCHDOG: FAIL toremoveRefresh()");
        }

        if (game.wasButterfly>0)
        {
            game.moveMapUpwards2(game.wasButterfly);
            reactToMove();
        }
    }



    /**
     * Lets stones fall into gaps and returns how many stones with images moved. It first clears
     * isProtected and isSpent across the board, then walks every column over maxmapy + addy +
     * below rows. Stones move toward the water level: downward (direction -1) from above it,
     * upward from below it. Rows waterlevel and waterlevel-1 never move.
     */
    public int toremoveDrop(boolean alsoRemoved)
    {
        int count = 0;


        // Protection and spending only last for one resolution step; they are cleared here before
        // stones start moving.
        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                Stone normal = game.cstate.getFromMap(x, y);
                if (normal !=null) {
                    normal.isProtected = false;
                    normal.isSpent = false;
                }
            }

        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy + addy + below;y++)
                {
                    // Rows past maxmapy + addy stand for rows under the board. Example: with
                    // maxmapy 9, addy 9 and below 2, loop row 19 becomes realy -(9+9+2-19) = -1,
                    // while row 18 stays 18.
                    int realy = y;
                    if (y > maxmapy + addy)
                    {
                        realy = -(maxmapy + addy + below - y);
                    }


                    Stone normal = game.cstate.getFromMapFull(x, realy);
                    if (normal != null) {
                        normal.isProtected = false;
                        normal.isSpent = false;
                    }

                    //check non-stone elements
                    if (y < maxmapy) {
                        // Inside the visible board, a stone-element type without an image is
                        // treated as removed, so it becomes a gap.
                        if (normal!=null && normal.type != null) {
                            if (normal.type.isStoneElement()) {
                                if (normal.stone == null)
                                    normal.type = StoneType.Removed;
                            }
                        }
                    }

                    // Above the board a Removed cell turns into Random, ready to fall in as a
                    // fresh stone.
                    if (y >= maxmapy) {
                        if (normal != null && normal.type == StoneType.Removed) {
                            normal.type = StoneType.Random;
                        }
                    }


                    // Only droppable, movable stones whose blocker is movable and that have no
                    // Chains uberblocker can fall.
                    if (
                            normal!=null &&
                                normal.type.isDroppable() &&
                                (normal.blocker.isMovable()) &&
                                normal.type.isMovable() &&
                                (normal.uberblocker == null || normal.uberblocker != StoneItemType.Chains) )
                    {
                            // A stone under a map overlay (hasAbove) stays put unless its type is
                            // under-movable; that case is only logged.
                            if (game.cstate.insideGrid(normal.posx, normal.posy) && game.cstate.map.hasAbove(normal.posx, normal.posy) && !normal.type.isUnderMovable())
                            {
                                Logg.list("UNDERMOVABLEnormal", normal.type);
                            }
                            else
                            {
                                int direction = -1;

                                // The two rows at the water level stay fixed, separating stones
                                // that fall down from those that rise.
                                if (realy == game.cstate.waterlevel || realy == game.cstate.waterlevel-1)
                                {
                                    continue;
                                }

                                if (realy < game.cstate.waterlevel) direction = 1;

                                // The first cell to look at lies one step toward the water level.
                                Stone below = game.cstate.getFromMapFull(x, realy+direction);
                                int r = 1;


                                // Caps the search at 12 steps, which bounds how far a single stone
                                // can travel in one call.
                                int watchdog = 12;
                                boolean wasAcorn = false;
                                // Empty cells and cells that cannot move are stepped over rather
                                // than filled. The search stops at the first other cell, which
                                // must then be empty space to receive the stone. An acorn does not
                                // search past such cells, and passing over an acorn sets wasAcorn.
                                while (
                                                (below!=null)   &&
                                                        ( (below.type==StoneType.Empty) || (!below.isMovable(game, realy+direction, direction) ) )
                                         && watchdog>0
                                       )
                                {
                                    if (normal.type.isAcorn())
                                    {
                                        below = null;
                                        break;
                                    }
                                    if (below.type.isAcorn())
                                    {
                                        wasAcorn=true;
                                    }

                                    below = game.cstate.getFromMapFull(x, realy+direction*(r++));
                                    watchdog--;
                                }

                                if ( below != null && below.type.isEmptySpace() ) // could be falling removed
                                {
                                    // A stone without an image gets one faded in when it enters
                                    // the board from the rows above, from row -1, or after passing
                                    // an acorn. Its image starts at its old row, so the drop
                                    // animation runs from there.
                                    if ( normal.stone == null )
                                    {
                                        if (realy >= maxmapy && below.posy < maxmapy) //create stone above map
                                        {
                                            game.drawStoneImages(normal, false, StoneAnimation.FadeIn, delay);
                                            normal.stone.setY(Stone.getStoneY(normal.posy));
                                            normal.shadow.setY(Stone.getShadowY(normal.posy));
                                        } else if (realy == -1)
                                        {
                                            game.drawStoneImages(normal, false, StoneAnimation.FadeIn, delay);
                                            normal.stone.setY(Stone.getStoneY(realy));
                                            normal.shadow.setY(Stone.getShadowY(realy));
                                        } else if (wasAcorn)
                                        {
                                            game.drawStoneImages(normal, false, StoneAnimation.FadeIn, delay);
                                            normal.stone.setY(Stone.getStoneY(realy));
                                            normal.shadow.setY(Stone.getShadowY(realy));
                                        }
                                    }

                                    // Exchanges the stone with the gap in map.map and in their
                                    // positions.
                                    swap(normal, below);

                                    // Only stones with an image are animated and counted, so
                                    // refills still hidden above the board do not add to the
                                    // result.
                                    if (normal.stone != null) {
                                        // Only the first animated drop of a call plays the drop
                                        // sound.
                                        animateDropping(normal, count == 0);
                                        count++;
                                    }
                                }
                            }
                    }

                }

        return count;
    }

    /**
     * Called just before a stone is removed by an effect. A rune, horizontal, vertical or colour
     * crystal that is not spent, not Removed and not under Blocker2 gets its own effect queued in
     * toRemoveSecondary, for toremoveRemove to run in a later round. Each queued effect advances
     * delay.
     */
    public void toremoveCheckSpecial(Stone stone)
    {
        if (stone!=null)
            if (stone.type != StoneType.Removed)
            if (!stone.isSpent)
            if (stone.blocker!=StoneItemType.Blocker2)
            {
                if (stone.type.isRune())
                {
                    toremoveAddSecondary(poolOfSRO.obtain().set(stone, StoneScoreType.RuneShaped, stone.posx, stone.posy, delay, false, stone.type.getColor()));
                    delay++;
                }
                else
                if (stone.type.isHorizontal())
                {
                    toremoveAddSecondary(poolOfSRO.obtain().set(stone, StoneScoreType.LineH, 0, maxmapx, delay, false));
                    delay++;
                }
                else
                if (stone.type.isVertical())
                {
                    toremoveAddSecondary(poolOfSRO.obtain().set(stone, StoneScoreType.LineV, 0, maxmapy, delay, false));
                    delay++;
                }
                else
                if (stone.type.isCrystalColor())
                {
                    // CrystalBomb carries the crystal's colour in pos1 and its row in pos2.
                    toremoveAddSecondary(poolOfSRO.obtain().set(stone, StoneScoreType.CrystalBomb, stone.type.color, stone.posy, delay, false, stone.type.getColor()));
                    delay++;
                }
            }
    }

    /**
     * Executes each order in from: adds score through scoreValue, plays the sound and animation,
     * and removes, recolours or shuffles the cells the order covers. With findSecondary true each
     * stone is first passed to toremoveCheckSpecial, so specials caught in a blast queue follow-up
     * orders. Order types with no branch here do nothing.
     */
    public void toremoveRemoveFrom(Array<StoneRemoveOrder> from, boolean findSecondary)
    {
        for (StoneRemoveOrder o: from)
        {
            // Reward orders (Horizontal, Vertical, Runed, Pinated, SuperPinated) score once and
            // pass the starter to the matching game call; the starter itself is not removed here.
            if (o.type==StoneScoreType.Horizontal){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                game.stoneHorizontalled(o.starter, o.delay);
            }
            else
            if (o.type==StoneScoreType.Vertical){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                game.stoneVerticalled(o.starter, o.delay);
            }
            else
            if (o.type==StoneScoreType.Runed){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                game.stoneRuned(o.starter, o.delay);
            }
            else
            if (o.type==StoneScoreType.Pinated){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                game.stonePinated(o.starter, o.delay);
            }
            else
            if (o.type==StoneScoreType.SuperPinated){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                game.stoneSuperPinated(o.starter, o.delay);
            }
            else
            if (o.type==StoneScoreType.Single){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                // Single removes only the starter, looked up again by its current position.
                this.removeStone(game.cstate.getFromMap(o.starter.posx, o.starter.posy), o.delay);
            }
            else
            if (o.type==StoneScoreType.SingleAcorn){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                // Setting lives to -1000 keeps removeStone from refilling the acorn's lives, which
                // it does only above -100, so the acorn is really removed.
                o.starter.lives = -1000;
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                this.removeStone(game.cstate.getFromMap(o.starter.posx, o.starter.posy), o.delay);
            }
            else
            if (o.type==StoneScoreType.SinglePinatedCoin){
                game.play(o.type, o.delay);
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, o.starter.posy));
                this.removeStone(game.cstate.getFromMap(o.starter.posx, o.starter.posy), o.delay);
            }
            else
            if (o.type==StoneScoreType.LineH){
                // Score uses the span pos2-pos1. Example: a line from 2 to 6 covers five cells but
                // is scored with count 4.
                game.cstate.score += scoreValue(o.type, o.pos2 - o.pos1);
                game.updateScore();
                game.animateLineHorizontal(o.pos2 - o.pos1, o.starter.posx,  o.starter.posy, o.delay);

                // A DarkBlue or DarkPink starter makes this a coloured laser that also cuts its
                // matching crystal.
                boolean darkblue = (o.starter.type==StoneType.DarkBlue);
                boolean darkpink = (o.starter.type==StoneType.DarkPink);

                if (darkpink) darkblue = false;

                for (int i=o.pos1; i<=o.pos2; i++)
                {
                    Stone stone = game.cstate.getFromMap(i, o.starter.posy);
                    // A laser-impervious stone is hit only by a DarkBlue line when it is
                    // CrystalViolet, by a DarkPink line when it is CrystalPink, or by a plain line
                    // with a span below maxmapx. Example: a plain row from 0 to maxmapx spans
                    // maxmapx and skips it, while a 3-cell line with span 2 hits it.
                    if (stone!=null && stone.type!=null)
                        if (!stone.type.isImpreviousToLasers() || (darkblue && stone.type==StoneType.CrystalViolet) || ((!darkblue || stone.type==StoneType.CrystalViolet) && ((darkpink && stone.type==StoneType.CrystalPink) || ((!darkpink || stone.type==StoneType.CrystalPink) && o.pos2-o.pos1<maxmapx))))
                    {
                        if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(i, o.starter.posy));
                        if (darkblue) game.animateStoneLineRemoval(stone, i,  o.starter.posy, o.delay);
                        if (darkpink) game.animateStoneLineRemovalPINK(stone, i,  o.starter.posy, o.delay);
                        removeStone(stone, o.delay);
                    }
                }
                // The sound depends on the span (full line), then on the dark colour, then falls
                // back to the plain line sound.
                if (o.pos2 - o.pos1 >= maxmapx)
                    game.play(StoneScoreType.LineHFull, o.delay);
                else
                    if (darkblue)
                        game.play(StoneScoreType.LineHBlue, o.delay);
                    else
                        if (darkpink)
                            game.play(StoneScoreType.LineHPink, o.delay);
                        else
                            game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.LineV){
                // Column version of the line above: the same impervious rule applies, measured
                // against maxmapy.
                game.cstate.score += scoreValue(o.type, o.pos2 - o.pos1);
                game.updateScore();
                game.animateLineVertical(o.pos2 - o.pos1, o.starter.posx,  o.starter.posy, o.delay, null);
                boolean darkblue = (o.starter.type==StoneType.DarkBlue);
                boolean darkpink = (o.starter.type==StoneType.DarkPink);

                if (darkpink) darkblue = false;

                for (int i=o.pos1; i<=o.pos2; i++)
                {
                    Stone stone = game.cstate.getFromMap(o.starter.posx, i);
                    if (stone!=null && stone.type!=null)
                        if (!stone.type.isImpreviousToLasers() || (darkblue && stone.type==StoneType.CrystalViolet) || ((!darkblue || stone.type==StoneType.CrystalViolet) && ((darkpink && stone.type==StoneType.CrystalPink) || ((!darkpink || stone.type==StoneType.CrystalPink) && o.pos2-o.pos1<maxmapy))))
                        {
                            if (findSecondary ) toremoveCheckSpecial(game.cstate.getFromMap(o.starter.posx, i));
                            if (darkblue) game.animateStoneLineRemoval(stone, o.starter.posx,  i,  o.delay);
                            if (darkpink) game.animateStoneLineRemovalPINK(stone, o.starter.posx,  i, o.delay);
                            removeStone(stone, o.delay);
                        }
                }
                if (o.pos2 - o.pos1 >= maxmapy)
                    game.play(StoneScoreType.LineVFull, o.delay);
                else
                    if (darkblue)
                        game.play(StoneScoreType.LineVBlue, o.delay);
                    else
                        if (darkpink)
                            game.play(StoneScoreType.LineVPink, o.delay);
                        else
                            game.play(o.type, o.delay);

            }
            else
            if (o.type==StoneScoreType.LineHColor){
                game.cstate.score += scoreValue(o.type, o.pos2 - o.pos1);
                game.updateScore();
                // Recolouring uses the starter's current type through applyColor; o.color only
                // tints the animation.
                game.animateLineHorizontal(o.pos2 - o.pos1, o.starter.posx,  o.starter.posy, o.delay, o.color);

                for (int i=o.pos1; i<=o.pos2; i++)
                {
                    applyColor(o.starter, game.cstate.getFromMap(i, o.starter.posy), o.delay);
                }
                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.LineVColor){
                game.cstate.score += scoreValue(o.type, o.pos2 - o.pos1);
                game.updateScore();
                game.animateLineVertical(o.pos2 - o.pos1, o.starter.posx,  o.starter.posy, o.delay, o.color);

                for (int i=o.pos1; i<=o.pos2; i++)
                {
                    applyColor(o.starter, game.cstate.getFromMap(o.starter.posx, i), o.delay);
                }
                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.ApplyColor){
                // pos1 holds the colour index that StoneType.getStone combines with the current
                // type.
                o.starter.type = StoneType.getStone(o.pos1, o.starter.type);
                game.stoneApplyType(o.starter, o.delay);
                game.play(o.type, o.delay);
            }
             else
            if (o.type==StoneScoreType.ApplyColorToPinata){
                // The colour is applied only while the stone is still an unprotected Pinata; the
                // sound plays either way.
                if (o.starter.type==StoneType.Pinata)
                    if (!o.starter.isProtected)
                    {
                        o.starter.type = StoneType.getStone(o.pos1, o.starter.type);
                        game.stoneApplyType(o.starter, o.delay);
                    }
                game.play(o.type, o.delay);
            }
            else // 3x3
            if (o.type==StoneScoreType.NineSquare){
                // NineSquare hits the eight cells around (pos1,pos2) but not the centre, skipping
                // laser-impervious stones.
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                game.animateNineSquare(o.starter.posx,  o.starter.posy, o.delay, o.color);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2+1), o.delay);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2-1), o.delay);

                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 + 1, o.pos2+1), o.delay);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 + 1, o.pos2-1), o.delay);

                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay);
                game.play(o.type, o.delay);
            }
            else // 2x2
            if (o.type==StoneScoreType.Square){
                // (pos1,pos2) is the block's lower-right cell, so the block covers columns
                // pos1-1..pos1 and rows pos2..pos2+1. isLaser false means laser-impervious stones
                // are hit as well.
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                game.animateSquare(o.pos1 - 1,  o.pos2, o.delay, o.color);

                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2+1), o.delay, false);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay, false);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay, false);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2), o.delay, false);

                game.play(o.type, o.delay);
            }
            else // cross
            if (o.type==StoneScoreType.Cross){
                // Cross hits the centre and its four orthogonal neighbours, with laser-impervious
                // stones skipped.
                game.cstate.score += scoreValue(o.type, 1);
                game.animateNineSquare(o.starter.posx,  o.starter.posy, o.delay, o.color);

                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2), o.delay);

                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay);

                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay);
                removeAndCheckSpecial(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay);
                game.play(o.type, o.delay);
            }
            else // rune
            if (o.type==StoneScoreType.RuneShaped){
                // The rune shape hits seven cells: the centre, its four orthogonal neighbours, and
                // x-1 and x+1 at row pos2-2. Example: a centre at (4,4) hits (4,4), (3,4), (5,4),
                // (4,5), (4,3), (3,2) and (5,2).
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                game.animateNineSquare(o.starter.posx,  o.starter.posy, o.delay, o.color);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2), o.delay);

                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay);

                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay);

                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1-1, o.pos2-2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1+1, o.pos2-2), o.delay);



                game.play(o.type, o.delay);
            }
            else // 3x3 shuffle
            if (o.type==StoneScoreType.ShuffleSquare3x3){
                // Collects swappable stones that have a mask in the 3x3 around (pos1,pos2). If 4
                // or fewer are found, the area widens to 5x5. The vectors come from
                // Msi.poolOfVectors.
                Array<Vector2> v = new Array<Vector2>();

                for (int x=o.pos1-1;x<=o.pos1+1;x++)
                    for (int y=o.pos2-1;y<=o.pos2+1;y++)
                    {
                        Stone stone1 = game.cstate.getFromMap(x,y);
                        if (stone1 != null && stone1.isSwappable(game.cstate) && stone1.mask!=null)
                        {
                            Vector2 helper = Msi.poolOfVectors.obtain();
                            helper.x = x; helper.y=y;
                            v.add(helper);
                        }
                    }
                if (v.size<=4)
                {
                    v.clear();

                    for (int x=o.pos1-2;x<=o.pos1+2;x++)
                        for (int y=o.pos2-2;y<=o.pos2+2;y++)
                        {
                            Stone stone1 = game.cstate.getFromMap(x,y);
                            if (stone1 != null && stone1.isSwappable(game.cstate) && stone1.mask!=null)
                            {
                                Vector2 helper = Msi.poolOfVectors.obtain();
                                helper.x = x; helper.y=y;
                                v.add(helper);
                            }
                        }



                }

                // The list is shuffled, an odd last entry is dropped, and each consecutive pair is
                // swapped and animated to its new cells. Example: 7 stones leave 6 after the pop,
                // giving 3 swaps.
                if (v.size > 1) {
                    v.shuffle();
                    if (v.size % 2 == 1) v.pop();

                    for (int i = 0; i < v.size; i += 2) {
                        Stone s1 = game.cstate.getFromMap((int) v.get(i + 0).x, (int) v.get(i + 0).y);
                        Stone s2 = game.cstate.getFromMap((int) v.get(i + 1).x, (int) v.get(i + 1).y);

                        swap(s1, s2);

                        StoneAnimation.MoveToPosition.animate(s1, delay);
                        StoneAnimation.MoveToPosition.animate(s2, delay);

                    }
                }

                // Returns the vectors still in the list to the shared pool.
                for (int i=0;i<v.size;i++)
                {
                    Msi.poolOfVectors.free(v.get(i));
                }
                game.play(o.type, o.delay);
            }
            else // 5x5
            if (o.type==StoneScoreType.ShuffleSquare5x5){
                // Same shuffle as the 3x3 case, starting from a 5x5 area and widening to 7x7 when
                // 4 or fewer stones qualify.
                Array<Vector2> v = new Array<Vector2>();

                for (int x=o.pos1-2;x<=o.pos1+2;x++)
                    for (int y=o.pos2-2;y<=o.pos2+2;y++)
                    {
                        Stone stone1 = game.cstate.getFromMap(x,y);
                        if (stone1 != null && stone1.isSwappable(game.cstate) && stone1.mask!=null)
                        {
                            Vector2 helper = Msi.poolOfVectors.obtain();
                            helper.x = x; helper.y=y;
                            v.add(helper);
                        }
                    }

                if (v.size<=4)
                {
                    v.clear();
                    for (int x=o.pos1-3;x<=o.pos1+3;x++)
                        for (int y=o.pos2-3;y<=o.pos2+3;y++)
                        {
                            Stone stone1 = game.cstate.getFromMap(x,y);
                            if (stone1 != null && stone1.isSwappable(game.cstate) && stone1.mask!=null)
                            {
                                Vector2 helper = Msi.poolOfVectors.obtain();
                                helper.x = x; helper.y=y;
                                v.add(helper);
                            }
                        }
                }

                if (v.size>1) {

                    v.shuffle();
                    if (v.size % 2 == 1) v.pop();

                    for (int i = 0; i < v.size; i += 2) {

                        Stone s1 = game.cstate.getFromMap((int) v.get(i + 0).x, (int) v.get(i + 0).y);
                        Stone s2 = game.cstate.getFromMap((int) v.get(i + 1).x, (int) v.get(i + 1).y);

                        swap(s1, s2);

                        StoneAnimation.MoveToPosition.animate(s1, delay);
                        StoneAnimation.MoveToPosition.animate(s2, delay);

                    }
                }

                for (int i=0;i<v.size;i++)
                {
                    Msi.poolOfVectors.free(v.get(i));
                }

                game.play(o.type, o.delay);
            }
            else // double
            if (o.type==StoneScoreType.RuneShapedDouble){
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                // Hits every laser-vulnerable stone in the 5x5 square centred on the starter.
                game.animate25Square(o.starter.posx,  o.starter.posy, o.delay, o.color);

                for (int j=0;j<5;j++)
                    for (int i=0;i<5;i++)
                    {
                        // i and j run 0..4, so offsets run -2..+2 around the starter.
                        int x = o.starter.posx + i - 2;
                        int y = o.starter.posy + j - 2;

                        // check for lasers!
                        Stone stone = game.cstate.getFromMap(x, y);

                        if (stone!=null && stone.type!=null)
                            if (!stone.type.isImpreviousToLasers())
                        {
                            if (findSecondary ) toremoveCheckSpecial(stone);
                            removeStone(stone, o.delay);

                        }
                    }

                game.play(o.type, o.delay);
            }
            else // frog
            if (o.type==StoneScoreType.FrogAttack){
                // FrogAttack hits the seven rune cells plus seven more: (pos1+2,pos2+2),
                // (pos1±2,pos2), (pos1,pos2±2) and (pos1±3,pos2-3). Laser-impervious stones are
                // skipped.
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                game.animateNineSquare(o.starter.posx,  o.starter.posy, o.delay, o.color);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2), o.delay);

                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay);

                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay);

                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1-1, o.pos2-2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1+1, o.pos2-2), o.delay);


                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1+2, o.pos2+2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1-2, o.pos2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1+2, o.pos2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2+2), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1, o.pos2-2), o.delay);


                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1-3, o.pos2-3), o.delay);
                removeAndCheckSpecialBlink(findSecondary, game.cstate.getFromMap(o.pos1+3, o.pos2-3), o.delay);




                game.play(o.type, o.delay);
            }
            else
            // rune shape that recolours instead of removing
            if (o.type==StoneScoreType.RuneShapedColor){
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                // The starter first becomes its plain colour; applyColor then spreads that type,
                // blinking, over the seven rune-shaped cells around (pos1,pos2).
                o.starter.type = StoneType.getStone(o.starter.type);
                game.animateNineSquare(o.starter.posx,  o.starter.posy, o.delay, o.color);

                applyColor(o.starter, game.cstate.getFromMap(o.pos1, o.pos2), o.delay, true);

                applyColor(o.starter, game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay, true);
                applyColor(o.starter, game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay, true);

                applyColor(o.starter, game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay, true);
                applyColor(o.starter, game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay, true);

                applyColor(o.starter, game.cstate.getFromMap(o.pos1-1, o.pos2-2), o.delay, true);
                applyColor(o.starter, game.cstate.getFromMap(o.pos1+1, o.pos2-2), o.delay, true);

                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.SpikeShaped){
                game.cstate.score += scoreValue(o.type, 1);
                game.updateScore();
                game.animateSpike(o.starter.posx,  o.starter.posy, o.delay, o.color);


                // Only the two diagonals of the 5x5 are hit: i-2 == j-2 gives equal offsets and
                // -i+2 == j-2 gives opposite ones. That is 9 cells, for example offsets (-2,-2),
                // (2,-2) and (0,0).
                for (int j=0;j<5;j++)
                    for (int i=0;i<5;i++)
                    {
                        int x = o.starter.posx + i - 2;
                        int y = o.starter.posy + j - 2;

                        // check for lasers!
                        Stone stone = game.cstate.getFromMap(x, y);
                        if (stone!=null && stone.type!=null)
                            if (!stone.type.isImpreviousToLasers())
                                if (i-2 == j-2 || -i+2 == j-2)
                                {
                                    if (findSecondary ) toremoveCheckSpecial(stone);
                                    removeStone(stone, o.delay);
                                }
                    }

                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.RandomPinatas){
                // Two colour-bomb animations play 10 apart and delay is pushed 10 further for
                // later effects. The starter is recoloured with index pos1, then five random cells
                // that are shown, unprotected, changeable and free of uberblockers become Pinata.
                // Repeated or ineligible picks mean fewer than five may change.
                game.cstate.score += scoreValue(o.type, 1);

                game.animateColorBombPinata(o.starter.stone.getX(), o.starter.stone.getY(), o.delay);
                game.animateColorBombPinata(o.starter.stone.getX(), o.starter.stone.getY(), o.delay+10);

                delay+=10;

                o.starter.type = StoneType.getStone(o.pos1, o.starter.type);
                game.stoneApplyType(o.starter, o.delay);

                for (int i=0;i<5;i++)
                {
                    int x = Mel.rand(0, maxmapx-1);
                    int y = Mel.rand(0, maxmapy-1);
                    Stone s =  game.cstate.getFromMap(x, y);
                    if ( s!=null && s.stone!=null && !s.isProtected && s.type.isChangable() && (s.uberblocker==null || s.uberblocker==StoneItemType.None)) {
                        s.type = StoneType.Pinata;
                        game.stoneApplyType(s, o.delay);
                    }
                }

                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.Screen){
                // Without a starter image there is no position for the animation, so the order is
                // skipped entirely.
                if (o.starter==null || o.starter.stone == null) continue;
                Logg.list("SCREEN");

                game.cstate.score += scoreValue(o.type, 1);


                // Recording the frame lets removeBlocker keep a mushroom blocker at one life
                // during this same frame, so one Screen cannot finish it.
                game.cstate.lastScreenFrame = game.frame;

                // A mushroom or immediate-cloud starter takes the else path: every MushroomA whose
                // cell at y-1 is not MushroomC is broken along with its cells at (x+1,y) and
                // (x+1,y-1), the starter is removed, and every mushroom gets lastHit set to this
                // frame.
                if (!o.starter.type.isMushroom() && o.starter.type != StoneType.ImmediatelyMushroomCloud)
                {
                    game.animateColorBomb(o.starter.stone.getX(), o.starter.stone.getY(), o.delay, o.color);
                    game.animateScreen(o.starter.stone.getX(), o.starter.stone.getY(), o.delay, o.color);
                }
                else
                {
                    Logg.list("IMMEDIATE MUSHROOM CLOUD", o.starter.type);

                    // Turning the starter Yellow before removeStone lets it be removed as an
                    // ordinary stone; removeStone only logs an ImmediatelyMushroomCloud and does
                    // nothing else with it.
                    o.starter.type = StoneType.Yellow;

                    Stone first = game.cstate.getFromMap(o.pos1+1, o.pos2);

                    for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++)
                    {
                        Stone s = game.cstate.getFromMap(x,y);
                        if (s.type==StoneType.MushroomA)
                        {
                            Stone stone2 = game.cstate.getFromMap(x, y-1);
                            //remove automatically
                            if (stone2.type != StoneType.MushroomC)
                            {
                                Logg.list("IS BROKEN");
                                // Lives and blocker are cleared first, so the removal call takes
                                // the piece out directly instead of wearing down a blocker.
                                s.lives = 0;
                                s.blocker = StoneItemType.None;
                                removeStone(s, delay, true, false);

                                stone2 = game.cstate.getFromMap(x+1, y);
                                stone2.lives = 0;
                                stone2.blocker = StoneItemType.None;
                                removeStone(stone2, delay, false, false);

                                stone2 = game.cstate.getFromMap(x+1, y-1);
                                stone2.blocker = StoneItemType.None;
                                stone2.lives = 0;
                                removeStone(stone2, delay, false, false);
                            }
                        }
                    }
                    removeStone(o.starter, o.delay);

                    for (int x=0;x<maxmapx;x++)
                        for (int y=0;y<maxmapy;y++)
                        {
                            Stone s = game.cstate.getFromMap(x,y);
                            if (s!=null && s.type.isMushroom())
                            {
                                // lastHit at this frame stops blockers that can be hit once per
                                // frame from losing another life during this screen.
                                s.lastHit = game.frame;
                            }
                        }

                }

                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++)
                    {
                        Stone s = game.cstate.getFromMap(x,y);

                        // Every laser-vulnerable, shown, unprotected stone on the board is hit.
                        if (s != null && s.type != null && !s.type.isImpreviousToLasers())
                            if (s != null && s.stone != null && !s.isProtected)
                            {
                                if (findSecondary ) toremoveCheckSpecial(s);

                                // Each removal is delayed by the stone's distance in cells from
                                // the starter, so the wave spreads outward. Example: a stone about
                                // 3.6 cells away is delayed 3 beyond o.delay.
                                int delay =o.delay+stoneDistance(s, o.starter);
                                removeStone(s, delay);
                            }
                    }



                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.ColorBomb){
                game.cstate.score += scoreValue(o.type, 1);

                // A starter without an image is animated at its grid position instead.
                if (o.starter.stone==null)
                {
                    game.animateColorBomb(Stone.getStoneX(o.starter.posx), Stone.getStoneY(o.starter.posy), o.delay,  o.color);
                }
                else
                {
                    game.animateColorBomb(o.starter.stone.getX(), o.starter.stone.getY(), o.delay, o.color);
                }
                // Removes every shown, unprotected, laser-vulnerable stone whose type color equals
                // pos1.
                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        Stone s = game.cstate.getFromMap(x, y);
                        if (s != null && s.type != null && !s.type.isImpreviousToLasers())
                        if (s.type.color == o.pos1 ) {
                            if (s != null && s.stone != null && !s.isProtected)
                            {
                                if (findSecondary ) toremoveCheckSpecial(s);

                                removeStone(s, o.delay);
                            }
                        }
                    }
                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.CrystalBomb){
                game.cstate.score += scoreValue(o.type, 1);
                // The flag only marks the crystal itself; its own cell is handled separately after
                // the loop.
                o.starter.isUsed = true; // don't erase yourself
                if (o.starter.stone==null)
                {
                    game.animateCrystalBomb(Stone.getStoneX(o.starter.posx), Stone.getStoneY(o.starter.posy), o.delay,  o.color);
                }
                else
                {
                    game.animateCrystalBomb(o.starter.stone.getX(), o.starter.stone.getY(), o.delay, o.color);
                }
                game.play(StoneSound.CrystalBomb, o.delay);

                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        // Affects cells where Mel.dst to the crystal is below 4 and x+y is odd
                        // (the x%2/y%2 test), giving a checkerboard pattern.
                        if (Mel.dst(x,y, o.starter.posx, o.starter.posy)<4)
                        {
                        Stone s = game.cstate.getFromMap(x, y);
                        if (s != null && s.type != null && !s.type.isImpreviousToLasers())
                                if ( (x % 2 == 0 && y % 2 == 1) || (x % 2 == 1 && y % 2 == 0) )
                            if (s != null && s.stone != null && !s.isProtected )
                            {
                                // A grey coin crystal turns colours into Coin, Coin2 or Coin3 at
                                // random, lines and flowers into Coin4, runes into Coin5, pinatas
                                // into Coin10 and super pinatas into Coin20.
                                if (o.starter.type==StoneType.CrystalGreyCoin)
                                {
                                    if (s.type.isColor())
                                    {
                                        // Cases 1 and 2 pick Coin and Coin2; any other value picks
                                        // Coin3.
                                        int rand = Mel.rand(1, 3);
                                        switch (rand)
                                        {
                                            case 1: s.type = StoneType.Coin; break;
                                            case 2: s.type = StoneType.Coin2; break;
                                            default: s.type = StoneType.Coin3;
                                        }
                                    }
                                    else if (s.type.isHorizontal())
                                    {
                                        s.type = StoneType.Coin4;
                                    }
                                    else if (s.type.isVertical())
                                    {
                                        s.type = StoneType.Coin4;
                                    }
                                    else if (s.type.isRune())
                                    {
                                        s.type = StoneType.Coin5;
                                    }
                                    else if (s.type.isFlower())
                                    {
                                        s.type = StoneType.Coin4;
                                    }
                                    else if (s.type.isPinata())
                                    {
                                        s.type = StoneType.Coin10;
                                    }
                                    else if (s.type.isSuperPinata())
                                    {
                                        s.type = StoneType.Coin20;
                                    }
                                }
                                else
                                if (o.starter.type==StoneType.CrystalGrey)
                                {
                                // A grey crystal recolours colours, lines, runes and flowers to
                                // colour pos1 while keeping their kind.
                                if (s.type.isColor())
                                {
                                    s.type = StoneType.getStone(o.pos1, o.starter.type);
                                }
                                else if (s.type.isHorizontal())
                                {
                                    s.type = StoneType.getHorizontal(o.pos1, o.starter.type);
                                }
                                else if (s.type.isVertical())
                                {
                                    s.type = StoneType.getVertical(o.pos1, o.starter.type);
                                }
                                else if (s.type.isRune())
                                {
                                    s.type = StoneType.getRune(o.pos1, o.starter.type);
                                }
                                else if (s.type.isFlower())
                                {
                                    s.type = StoneType.getFlower(o.pos1, o.starter.type);
                                }
                                }
                                // Re-applies the stone's own new type through applyColor, which
                                // for most kinds ends in game.stoneApplyType and so shows the
                                // change 2 later.
                                applyColor(s, s, o.delay+2);


                                // Checked after the recolour, so a special queues its effect with
                                // its new colour.
                                if (findSecondary ) toremoveCheckSpecial(s);
                            }
                        }

                    }
                // Afterwards the crystal's own cell, if it is still shown, unprotected, changeable
                // and free of uberblockers, becomes a grey crystal (or grey coin crystal) with a
                // Grey blocker and 3 lives.
                Stone s = game.cstate.getFromMap(o.starter.posx, o.starter.posy);

                if ( s!=null && s.stone!=null && !s.isProtected && s.type.isChangable()  && (s.uberblocker==null || s.uberblocker == StoneItemType.None))
                {
                    if (s.type == StoneType.CrystalCoin)
                        s.type = StoneType.CrystalGreyCoin;
                    else
                        s.type = StoneType.CrystalGrey;

                    s.blocker = StoneItemType.Grey;
                    s.lives = 3;
                    game.stoneApplyType(s, o.delay+2);
                    s.lastHit = game.frame;
                }

                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.ColorBombHorizontal){
                // Every shown, unprotected stone of colour pos1 except flowers becomes a
                // horizontal of that colour. Laser-vulnerable ones are then removed 40 after
                // o.delay, and with findSecondary their row clears are queued first. delay grows
                // by 50 so later effects wait for the spread.
                game.animateColorBombSpecial(o.starter.stone.getX(), o.starter.stone.getY(), o.delay, o.color);
                delay+=50;

                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        Stone s = game.cstate.getFromMap(x, y);
                        if (s != null && s.stone != null && !s.isProtected)
                            if (s.type.color == o.pos1 && !s.type.isFlower()) {
                                // getHorizontal keeps colour pos1 while changing the kind.
                                s.type = StoneType.getHorizontal(o.pos1, s.type);
                                applyColor(s, s, o.delay);

                                if (s != null && s.type != null && !s.type.isImpreviousToLasers())
                                {
                                    if (findSecondary) toremoveCheckSpecial(s);

                                    removeStone(s, o.delay+40);

                                }
                            }
                    }
                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.ColorBombVertical){
                // A starter without an image is animated at its grid position.
                if (o.starter.stone==null)
                {
                    game.animateColorBombSpecial(Stone.getStoneX(o.starter.posx), Stone.getStoneY(o.starter.posy), o.delay, o.color);
                }
                else
                {
                    game.animateColorBombSpecial(o.starter.stone.getX(), o.starter.stone.getY(), o.delay, o.color);
                }

                // Column version: matching stones become verticals and each queues its column
                // clear before removal.
                delay+=50;

                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        Stone s = game.cstate.getFromMap(x, y);
                        if (s != null && s.stone != null && !s.isProtected)
                            if (s.type.color == o.pos1 && !s.type.isFlower()) {
                                s.type = StoneType.getVertical(o.pos1, s.type);
                                applyColor(s, s, o.delay);

                                if (s != null && s.type != null && !s.type.isImpreviousToLasers())
                                {
                                    if (findSecondary) toremoveCheckSpecial(s);

                                    removeStone(s, o.delay+40);

                                }
                            }

                    }
                game.play(o.type, o.delay);
            }
            else
            if (o.type==StoneScoreType.ColorBombRune){
                // Rune version: matching stones become runes before removal.
                game.animateColorBombSpecial(o.starter.stone.getX(), o.starter.stone.getY(), o.delay, o.color);
                delay+=50;

                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        Stone s = game.cstate.getFromMap(x, y);

                        if (s != null && s.stone != null && !s.isProtected)
                            if (s.type.color == o.pos1 && !s.type.isFlower()) {
                                s.type = StoneType.getRune(o.pos1, s.type);
                                applyColor(s, s, o.delay);
                                s.isUsed = false;

                                if (s != null && s.type != null && !s.type.isImpreviousToLasers())
                                {
                                    if (findSecondary) toremoveCheckSpecial(s);
                                    removeStone(s, o.delay+40);

                                }
                            }

                    }
                game.play(o.type, o.delay);
            }
        }
    }

    /**
     * Euclidean distance between two cells, truncated to int. Example: from (0,0) to (3,2) is
     * about 3.6, returned as 3. The helper vector is taken from and returned to the shared pool.
     */
    private int stoneDistance(Stone s, Stone t) {
        Vector2 helper = Msi.poolOfVectors.obtain();
        helper.x = s.posx;
        helper.y = s.posy;
        int dist = (int) (helper.dst(t.posx, t.posy) );
        Msi.poolOfVectors.free(helper);
        return dist;

    }


    /**
     * Plain recolour without blinking.
     */
    private void applyColor(final Stone starter, final Stone fromMap, int delay) {
        applyColor(starter, fromMap, delay, false);
    }

    /**
     * Uses the starter's type as it is at call time.
     */
    private void applyColor(final Stone starter, final Stone fromMap, int delay, boolean blink) {
        applyColor(starter.type, fromMap, delay, blink);
    }

    /**
     * Gives fromMap the colour of type while keeping its shape. A coin type is copied as is;
     * flowers, horizontals, verticals and runes take the matching variant of type's colour; plain
     * stones take the plain colour. Non-stone-elements, chests and Steel are left alone, as are
     * the kinds listed below. The level flags then swap Violet for DarkBlue, Pink for DarkPink or
     * Yellow for Coin0.
     */
    public void applyColor(final StoneType  type, final Stone fromMap, int delay, boolean blink) {


        if (fromMap!=null && fromMap.type.isStoneElement()  && !fromMap.type.isChest() && fromMap.type != StoneType.Steel) {


            if (type.isCoin())
                fromMap.type =  type;
            else if (fromMap.type.isFlower()) {
                fromMap.type = StoneType.getFlower(type);
            }
            else if (fromMap.type.isHorizontal()) {
                fromMap.type = StoneType.getHorizontal(type);
            }
            else if (fromMap.type.isVertical()) {
                fromMap.type = StoneType.getVertical(type);
            }
            else if (fromMap.type.isRune())
                fromMap.type = StoneType.getRune(type);
            else
            {
                // These kinds keep their type; the early return also skips the redraw.
                if  (fromMap.type.isSuperPinata()
                        || fromMap.type.isStone() || fromMap.type.isBee() || fromMap.type.isCoin() || fromMap.type.isMushroom()
                        || fromMap.type == StoneType.ImmediatelyCross
                        || fromMap.type == StoneType.ImmediatelyExplode
                        || fromMap.type.isAcorn()
                        || fromMap.type.isFish()
                        || fromMap.type.isCrystal()
                        )
                    return;

                fromMap.type =  StoneType.getStone(type);

                // Level flags replace the plain colour with its level-specific variant.
                if (game.cstate.darkblue && fromMap.type==StoneType.Violet)
                {
                    fromMap.type = StoneType.DarkBlue;
                }
                else
                if (game.cstate.darkpink && fromMap.type==StoneType.Pink)
                {
                    fromMap.type = StoneType.DarkPink;
                }
                else
                if (game.cstate.yellowtogold && fromMap.type==StoneType.Yellow)
                {
                    fromMap.type = StoneType.Coin0;
                }
            }


            // Redraws the stone after delay, blinking if asked.
            game.stoneApplyType(fromMap, delay, blink);
        }
    }



    /**
     * Laser variant: laser-impervious stones survive.
     */
    public void removeAndCheckSpecial(boolean findSecondary, Stone stone, int delay)
    {
        removeAndCheckSpecial(findSecondary, stone, delay, true);
    }

    /**
     * With isLaser false every stone is hit. toremoveCheckSpecial and removeStone both accept
     * null, so empty cells pass through safely.
     */
    public void removeAndCheckSpecial(boolean findSecondary, Stone stone, int delay, boolean isLaser)
    {
        if (!isLaser || (stone != null && stone.type != null && !stone.type.isImpreviousToLasers())) {
            if (findSecondary) toremoveCheckSpecial(stone);

            removeStone(stone, delay);

        }
    }

    /**
     * Laser rule with a blinking mask on removal.
     */
    public void removeAndCheckSpecialBlink(boolean findSecondary, Stone stone, int delay)
    {
        if (stone != null && stone.type != null && !stone.type.isImpreviousToLasers()) {
            if (findSecondary) toremoveCheckSpecial(stone);

            removeStone(stone, delay, true);

        }
    }




    /**
     * Marks the cells an order will cover as isUsed without removing anything, so the next find
     * pass treats them as taken. Reward and Single orders mark just the starter. Lines,
     * NineSquare, Cross, rune shapes and the 5x5 mark the same cells their execution covers.
     * Colour bombs mark every shown, unprotected stone of colour pos1; Screen and RandomPinatas
     * mark every shown, unprotected stone. Types with no case here mark nothing.
     */
    public void toremoveSetAsUsedFrom(Array<StoneRemoveOrder> from, boolean findSecondary) {

        for (StoneRemoveOrder o: from)
        {
            if (o.type==StoneScoreType.Horizontal || o.type==StoneScoreType.Vertical || o.type==StoneScoreType.Runed || o.type==StoneScoreType.Pinated || o.type==StoneScoreType.SingleAcorn || o.type==StoneScoreType.Single || o.type==StoneScoreType.SuperPinated) {
                setAsUsedStone(o.starter, 0);
            }
            else
            if (o.type==StoneScoreType.LineH || o.type==StoneScoreType.LineHColor) {
                for (int i=o.pos1; i<=o.pos2; i++)
                    setAsUsedStone(game.cstate.getFromMap(i, o.starter.posy), o.delay);
            }
            else
            if (o.type==StoneScoreType.LineV || o.type==StoneScoreType.LineVColor) {
                for (int i=o.pos1; i<=o.pos2; i++)
                    setAsUsedStone(game.cstate.getFromMap(o.starter.posx, i), o.delay);
            }
            else
            if (o.type==StoneScoreType.NineSquare){

                setAsUsedStone(game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1 - 1, o.pos2+1), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1 - 1, o.pos2-1), o.delay);

                setAsUsedStone(game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1 + 1, o.pos2+1), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1 + 1, o.pos2-1), o.delay);

                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay);
            }
            else
            if (o.type==StoneScoreType.Cross){

                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2), o.delay);

                setAsUsedStone(game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay);

                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay);
            }
            else // rune
            if (o.type==StoneScoreType.RuneShaped || o.type==StoneScoreType.RuneShapedColor){

                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2), o.delay);

                setAsUsedStone(game.cstate.getFromMap(o.pos1 - 1, o.pos2), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1 + 1, o.pos2), o.delay);

                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2+1), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1, o.pos2-1), o.delay);

                setAsUsedStone(game.cstate.getFromMap(o.pos1-1, o.pos2-2), o.delay);
                setAsUsedStone(game.cstate.getFromMap(o.pos1+1, o.pos2-2), o.delay);
            }
            else // 5x5
            if (o.type==StoneScoreType.RuneShapedDouble){
                // Same 5x5 around the starter that RuneShapedDouble removes.
                for (int j=0;j<5;j++)
                    for (int i=0;i<5;i++)
                    {
                        int x = o.starter.posx + i - 2;
                        int y = o.starter.posy + j - 2;
                        setAsUsedStone(game.cstate.getFromMap(x, y), o.delay);

                    }
            }
            else
            if (o.type==StoneScoreType.ColorBomb || o.type==StoneScoreType.ColorBombHorizontal|| o.type==StoneScoreType.ColorBombVertical || o.type==StoneScoreType.ColorBombRune){
                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        Stone s = game.cstate.getFromMap(x, y);
                        if (s != null && s.stone != null && !s.isProtected)
                            if (s.type.color == o.pos1)
                            {
                                setAsUsedStone(s, o.delay);
                            }
                    }
            }
            else
            if (o.type==StoneScoreType.Screen){
                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        Stone s = game.cstate.getFromMap(x, y);
                        if (s != null && s.stone != null && !s.isProtected)
                        {
                            setAsUsedStone(s, o.delay);
                        }
                    }
            }
            else
            if (o.type==StoneScoreType.RandomPinatas){
                for (int x=0;x<maxmapx;x++)
                    for (int y=0;y<maxmapy;y++) {
                        Stone s = game.cstate.getFromMap(x, y);
                        if (s != null && s.stone != null && !s.isProtected)
                        {
                            setAsUsedStone(s, o.delay);
                        }
                    }
            }
        }
    }


    /**
     * Returns each order to the pool and empties the list; none of these orders may be read
     * afterwards, since the pool hands them out again.
     */
    public void clearToRemove(Array<StoneRemoveOrder> from)
    {
        for (int i=0;i<from.size;i++)
        {
            poolOfSRO.free(from.get(i));
        }
        from.clear();
    }


    /**
     * Runs the found orders, then up to four rounds of secondary orders. Each round moves
     * toRemoveSecondary into toRemove and runs it with findSecondary true, which may queue another
     * batch. If a fifth batch appears, it is run with findSecondary false, so the chain stops
     * there. toRemove ends empty.
     */
    public void toremoveRemove()
    {

        Togg.log(0,"removeA");
        // Discards secondary orders left from an earlier call before this batch can add to the
        // list.
        clearToRemove(toRemoveSecondary);
        toremoveRemoveFrom(toRemove, true);

        // Primary orders are returned to the pool once they have run.
        clearToRemove(toRemove);


        if (toRemoveSecondary.size>0)
        {
            for (int i=0;i<toRemoveSecondary.size;i++) {
                toRemove.add(toRemoveSecondary.get(i));
            }
            toRemoveSecondary.clear();
            toremoveRemoveFrom(toRemove, true);
            if (toRemoveSecondary.size>0)
            {
                for (int i=0;i<toRemoveSecondary.size;i++) {
                    toRemove.add(toRemoveSecondary.get(i));
                }
                toRemoveSecondary.clear();
                toremoveRemoveFrom(toRemove, true);
                if (toRemoveSecondary.size>0)
                {
                    for (int i=0;i<toRemoveSecondary.size;i++) {
                        toRemove.add(toRemoveSecondary.get(i));
                    }
                    toRemoveSecondary.clear();
                    toremoveRemoveFrom(toRemove, true);
                    if (toRemoveSecondary.size>0)
                    {
                        for (int i=0;i<toRemoveSecondary.size;i++) {
                            toRemove.add(toRemoveSecondary.get(i));
                        }
                        toRemoveSecondary.clear();
                        toremoveRemoveFrom(toRemove, true);
                        if (toRemoveSecondary.size>0)
                        {
                            // Last round: the orders run without checking specials, so no further
                            // batch is created.
                            clearToRemove(toRemove);
                            toremoveRemoveFrom(toRemoveSecondary, false);
                            clearToRemove(toRemoveSecondary);
                        }
                    }
                }
            }
        }

        clearToRemove(toRemove);
        Togg.log(0,"removeB");
    }



    /**
     * Tolerates null cells; delay is accepted for a uniform call shape.
     */
    public void setAsUsedStone(Stone stone, int delay)
    {
        if (stone != null)
        stone.isUsed = true;

    }

    /**
     * Default hit: no blink, and the grid cell is hit too.
     */
    public void removeStone(Stone stone, int delay)
    {
        removeStone(stone, delay, false, true);
    }

    /**
     * Changes the blocker after removeStone has taken a life, or when lives are already 0. Nothing
     * happens under an uberblocker or a SuperBlocker. Fire, cloud and mushroom blockers step
     * through their numbered variants by lives; grey crystals and stone types step through their
     * type variants. At 0 lives the overlays are released and an autoremovable stone is removed.
     * blink goes to the reduce animation.
     */
    public void removeBlocker(Stone stone, int delay, boolean blink, boolean fromMap)
    {
        if (stone.uberblocker==StoneItemType.None && stone.blocker!=StoneItemType.SuperBlocker) {
            // A mushroom blocker at 0 lives during a Screen in this same frame is put back to 1
            // life, so one screen cannot finish it.
            if (stone.blocker.isMushroomBlocker() && game.cstate.lastScreenFrame == game.frame && stone.lives == 0)
                stone.lives++;
            else
            {
                boolean autoremoved = false;
                boolean clean = false;

                // The reduce animation gets the lives value left after the hit.
                game.animateReduceBlocker(stone.blocker, stone.lives, stone.above, stone.below, delay, blink);

                // At one life Blocker2 protects a non-autoremovable stone, so further hits only
                // reach its grid; autoremovable stones are left unprotected.
                if (stone.blocker == StoneItemType.Blocker2 && stone.lives==1)
                {
                    if (!stone.type.isAutoremovable())
                    {
                        stone.isProtected = true;
                    }
                    else
                    {
                        stone.isProtected = false;
                    }
                }

                if (stone.blocker.isFire()) {
                    // Any hit on fire clears this public flag; nothing in this class sets it
                    // again.
                    fireNotHit = false;

                    switch (stone.lives) {
                        case 0:
                            stone.blocker = StoneItemType.None;

                            // A stone type freed from fire keeps a Stone blocker with that type's
                            // lives.
                            if (stone.type.isStone()) {
                                stone.lives = stone.type.getLives(StoneItemType.Stone);
                                stone.blocker = StoneItemType.Stone;
                            }

                            if (stone.type.isAutoremovable())
                                removeStone(stone, delay);
                            autoremoved = true;
                            // Extinguished fire counts toward a Fire goal.
                            if (game.cstate.goal == StoneGoal.Fire) game.cstate.goaltotal++;
                            game.play(StoneSound.FireSizzle, delay);
                            stats.intInc("FireRemoved", 1);
                            break;
                        case 1:
                            stone.blocker = StoneItemType.Fire1;
                            game.play(StoneSound.FireSmallSizzle, delay);
                            break;
                        case 2:
                            stone.blocker = StoneItemType.Fire2;

                            break;
                    }
                    // Looks up the top overlay for the new blocker state by name. When no region
                    // exists the overlay fades out, returns to the pool and is dropped.
                    TextureAtlas.AtlasRegion r = game.getRegion("blocker" + stone.blocker.name() + "Top");
                    if (r != null) {
                        stone.above.addSequence(Actions.delay(delay), MaActions.swapRegion(r));
                    } else if (stone.above != null) {
                        stone.above.addSequence(Actions.delay(delay), Actions.alpha(0, 10), MaActions.returnToPool(game.poolOfImages, stone.above), Actions.removeActor());
                        stone.above = null;
                    }
                }
                else if (stone.blocker.isCloud())
                {
                    switch (stone.lives) {
                        case 0:
                            // A cloud over a non-stone type clears; over a stone type it leaves a
                            // Stone blocker with that type's lives.
                            if (!stone.type.isStone())
                            {
                                stone.blocker = StoneItemType.None;

                                if (stone.type.isStone())
                                {
                                    stone.lives = stone.type.getLives(StoneItemType.Stone);
                                    stone.blocker = StoneItemType.Stone;
                                }
                                if (stone.type.isAutoremovable())
                                    removeStone(stone, delay);
                                autoremoved = true;
                            }
                            else
                            {
                                stone.above = null;
                                stone.below = null;
                                stone.blocker = StoneItemType.Stone;
                                stone.lives= stone.type.getLives(stone.blocker);
                            }
                            game.play(StoneSound.DestroyCloud, delay);
                            break;
                        case 1:
                            stone.blocker = StoneItemType.Cloud1;
                            game.play(StoneSound.DiminishCloud, delay);
                            break;
                        case 2:
                            stone.blocker = StoneItemType.Cloud2;
                            game.play(StoneSound.DiminishCloud, delay);
                            break;
                        case 3:
                            stone.blocker = StoneItemType.Cloud3;
                            game.play(StoneSound.DiminishCloud, delay);
                            break;
                        case 4:
                            stone.blocker = StoneItemType.Cloud4;
                            game.play(StoneSound.DiminishCloud, delay);
                            break;
                        case 5:
                            stone.blocker = StoneItemType.Cloud5;
                            game.play(StoneSound.DiminishCloud, delay);
                            break;
                        case 6:
                            stone.blocker = StoneItemType.Cloud6;
                            game.play(StoneSound.DiminishCloud, delay);
                            break;
                    }
                    // The overlay swaps to the new cloud level's region, or fades when there is
                    // none.
                    TextureAtlas.AtlasRegion r = game.getRegion("blocker" + stone.blocker.name() + "Top");
                    if (stone.above != null)
                        if (r != null) {
                            stone.above.addDelayed(delay, MaActions.swapRegion(r));
                        } else {
                            stone.above.addSequence(Actions.delay(delay), Actions.alpha(0, 10));
                        }

                    game.animateReducingCloud(stone, delay);
                }
                else if (stone.blocker.isMushroomBlocker())
                {
                    if (game.cstate.lastScreenFrame == game.frame && stone.lives == 0)
                        stone.lives++;
                    Logg.list(stone.blocker, stone.lives, stone.type);
                    switch (stone.lives) {
                        case 0:
                            stone.blocker = StoneItemType.None;
                            autoremoved = true;
                            game.play(StoneSound.DestroyMushroom, delay);
                            stats.intInc("Mushroom", 1);

                            Logg.list("MUSHROOM EXPLOSION", stone.posx, stone.posy);
                            // At 0 lives the stone becomes ImmediatelyMushroomCloud, which
                            // toremoveFindImmediateSpecials fires as a Screen on the next scan.
                            stone.type = StoneType.ImmediatelyMushroomCloud;
                            stone.lives = 0;


                            break;
                        case 1:
                            stone.blocker = StoneItemType.Mushroom1;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                        case 2:
                            stone.blocker = StoneItemType.Mushroom2;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                        case 3:
                            stone.blocker = StoneItemType.Mushroom3;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                        case 4:
                            stone.blocker = StoneItemType.Mushroom4;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;

                        case 5:
                            stone.blocker = StoneItemType.Mushroom5;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                        case 6:
                            stone.blocker = StoneItemType.Mushroom6;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                        case 7:
                            stone.blocker = StoneItemType.Mushroom7;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                        case 8:
                            stone.blocker = StoneItemType.Mushroom8;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                        case 9:
                            stone.blocker = StoneItemType.Mushroom9;
                            game.play(StoneSound.DiminishMushroom, delay);
                            break;
                    }
                    TextureAtlas.AtlasRegion r = game.getRegion("blocker" + stone.blocker.name() + "Top");
                    if (stone.above != null)
                        if (r != null) {
                            stone.above.addDelayed(delay, MaActions.swapRegion(r));
                        } else {
                            stone.above.addSequence(Actions.delay(delay), Actions.alpha(0, 10));
                        }
                }
                else if (stone.type.isCrystalGrey())
                {
                    // Lives select the crystal's look: 3 or 4 give CrystalGrey, 2 gives
                    // CrystalGrey2, 1 gives CrystalGrey3, and 0 destroys it.
                    if (stone.lives >= 0)
                        {

                            // Saved before the type changes, so a coin crystal can be mapped back
                            // to its coin variants below.
                            boolean isCoin = (stone.type.isCrystalGreyCoin());

                            switch (stone.lives) {
                                case 0:
                                    game.play(StoneSound.DestroyCrystal, delay);
                                    stone.blocker = StoneItemType.None;
                                    if (stone.type.isAutoremovable())
                                        removeStone(stone, delay);
                                    autoremoved = true;
                                    break;
                                case 1:
                                    stone.type = StoneType.CrystalGrey3;
                                    game.play(StoneSound.DiminishCrystal, delay);
                                    break;
                                case 2:
                                    stone.type = StoneType.CrystalGrey2;
                                    game.play(StoneSound.DiminishCrystal, delay);
                                    break;
                                case 3:
                                    stone.type = StoneType.CrystalGrey;
                                    game.play(StoneSound.DiminishCrystal, delay);
                                    break;
                                case 4:
                                    stone.type = StoneType.CrystalGrey;
                                    game.play(StoneSound.DiminishCrystal, delay);
                                    break;
                            }

                            if (isCoin)
                            {
                                if (stone.type == StoneType.CrystalGrey) stone.type = StoneType.CrystalGreyCoin;
                                if (stone.type == StoneType.CrystalGrey2) stone.type = StoneType.CrystalGreyCoin2;
                                if (stone.type == StoneType.CrystalGrey3) stone.type = StoneType.CrystalGreyCoin3;
                            }

                            // The image region name follows the new type; the shadow region is
                            // swapped with it.
                            TextureAtlas.AtlasRegion r = game.getRegion("gem" + stone.type.toString());
                            if (r!=null && stone.stone!=null)
                            {
                                stone.stone.addDelayed(delay, MaActions.swapRegion(r));
                                if (stone.shadow!=null) stone.shadow.region = game.getRegion(stone.type.getShadowRegion());
                            }
                    }
                }
                else
                if (stone.type.isStone()) {
                    // Negative lives skip the stone step-down entirely.
                    if (stone.lives >= 0)
                    {
                        switch (stone.lives) {
                            case 0:
                                game.play(StoneSound.DestroyStone, delay);

                                // A stone linked to a bound group breaks only when no other member
                                // has more than 1 life; otherwise it stays at one life as Stone1.
                                if (canBreakBounds(stone))
                                {
                                    stone.blocker = StoneItemType.None;
                                    if (stone.type.isAutoremovable())
                                        removeStone(stone, delay);

                                    autoremoved = true;
                                    // Breaking one linked stone releases the whole group's bounds.
                                    breakBounds(stone, delay);
                                }
                                else
                                {
                                    stone.lives = 1;
                                    stone.type = StoneType.Stone1;
                                }
                                break;
                            case 1:
                                stone.type = StoneType.Stone1;
                                game.play(StoneSound.DiminishStone, delay);
                                break;
                            case 2:
                                stone.type = StoneType.Stone2;
                                game.play(StoneSound.DiminishStone, delay);
                                break;
                            case 3:
                                stone.type = StoneType.Stone3;
                                game.play(StoneSound.DiminishStone, delay);
                                break;
                            case 4:
                                stone.type = StoneType.Stone4;
                                game.play(StoneSound.DiminishStone, delay);
                                break;
                            case 5:
                                stone.type = StoneType.Stone5;
                                game.play(StoneSound.DiminishStone, delay);
                                break;
                            case 6:
                                stone.type = StoneType.Stone6;
                                game.play(StoneSound.DiminishStone, delay);
                                break;
                        }

                        // The image is picked by the remaining lives, for example gemStone3.
                        TextureAtlas.AtlasRegion r = game.getRegion("gemStone" + stone.lives);
                        if (r != null) {
                            stone.stone.addDelayed(delay, MaActions.swapRegion(r));
                        }
                        game.animateReducingStone(stone, delay);
                    }
                }


                // Once lives reach 0 the blocker is cleared and the overlays are released after
                // delay + 610, giving their animations time to finish. An autoremovable stone is
                // removed here unless an earlier branch already removed it.
                if (stone.lives <= 0 || clean) {
                    stone.blocker = StoneItemType.None;
                    if (stone.above != null)
                        stone.above.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(game.poolOfImages, stone.above), Actions.removeActor()));
                    if (stone.below != null)
                        stone.below.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(game.poolOfImages, stone.below), Actions.removeActor()));
                    stone.above = null;
                    stone.below = null;

                    if (stone.type.isAutoremovable() && !autoremoved)
                    {
                        removeStone(stone, delay);
                    }
                }
                // Blocker2 at one life is finished here: lives drop to 0, the overlays are
                // released, and the thorn sound plays.
                if (stone.blocker == StoneItemType.Blocker2 && stone.lives==1)
                {
                    stone.lives = 0;
                    if (stone.above != null)
                        stone.above.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(game.poolOfImages, stone.above), Actions.removeActor()));
                    if (stone.below != null)
                        stone.below.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(game.poolOfImages, stone.below), Actions.removeActor()));
                    stone.above = null;
                    stone.below = null;

                    if (stone.type.isAutoremovable() && !autoremoved)
                    {
                        removeStone(stone, delay);
                    }
                    game.play(StoneSound.DestroyThorns, delay);
                }
            }
        }
    }

    /**
     * Animates every bound image away and empties cstate.bounds; boundGroups is left as it is.
     */
    public void breakAllBounds(int delay)
    {
        for (StoneBound bound : game.cstate.bounds)
        {
            if (bound.boundImage!=null)
            {
                game.animateBoundRemoval(bound.boundImage, delay);
                bound.boundImage = null;
            }
        }
        game.cstate.bounds.clear();
    }

    /**
     * Removes the bounds of the stone's group. Bounds are collected first and deleted after the
     * loop, so the list is not modified while it is iterated; the group's member list is then
     * cleared. The sound plays only if some image was removed.
     */
    private void breakBounds(Stone stone, int delay) {


        if (stone.boundGroup>=0)
        {
            boolean was=false;
            int group = stone.boundGroup;
            Array<StoneBound> toRemoveBounds = new Array<StoneBound>();

            for (StoneBound bound : game.cstate.bounds)
            {
                if (bound.group == group && bound.boundImage!=null)
                {
                    game.animateBoundRemoval(bound.boundImage, delay);
                    bound.boundImage = null;
                    stone.boundGroup = -1;
                    toRemoveBounds.add(bound);
                    was = true;
                }
            }
            for (StoneBound bound : toRemoveBounds)
            {
                game.cstate.bounds.removeValue(bound, false);
            }
            game.cstate.boundGroups.get(group).clear();

            if (was) game.play(StoneSound.BreakLinks, delay);
        }
    }

    /**
     * True unless the stone belongs to a group in which another member still has more than 1 life.
     */
    private boolean canBreakBounds(Stone stone) {

        if (stone.boundGroup>=0)
        {
            for (Stone bound: game.cstate.boundGroups.get(stone.boundGroup))
            {
                if ( bound!=stone && bound.lives>1 ) return false;
            }
        }
        return true;
    }

    /**
     * Strips the uberblocker and a SuperBlocker, and sets lives to -1000 so that no removeStone
     * branch decrements or refills them. After game.hitBack it calls removeStone twice without
     * hitting the grid; the second call acts on whatever state the first left.
     */
    public void removeStoneCompletely(Stone stone, int delay, boolean blink) {
        stone.uberblocker = StoneItemType.None;
        if (stone.blocker==StoneItemType.SuperBlocker) stone.blocker = StoneItemType.None;

        stone.lives = -1000;
        game.hitBack(stone.posx, stone.posy, delay, 20);
        removeStone(stone, delay, blink, false);
        removeStone(stone, delay, blink, false);
    }

    /**
     * Removal that hits the grid, with a chosen blink.
     */
    public void removeStone(Stone stone, int delay, boolean blink)
    {
        removeStone(stone, delay, blink, true);
    }

    /**
     * Applies one hit to a stone. Null, Removed, Empty, uberblocked and SuperBlocker stones are
     * skipped, and an ImmediatelyMushroomCloud is only logged. Otherwise, in order: a protected
     * stone only hits its grid; a stone under a map overlay wears that down; a stone with lives
     * loses one; and at 0 lives the stone is removed or transformed.
     */
    public void removeStone(Stone stone, int delay, boolean blink, boolean hitGrid) {

            if (stone!=null) {
                if (stone.type == StoneType.ImmediatelyMushroomCloud)
                    Logg.list(stone.lives, "ImmediatelyMushroomCloud", "WHYYY?");
                else
                    if (stone.type != StoneType.Removed)
                    if (stone.type != StoneType.Empty)
                    if (stone.uberblocker == StoneItemType.None)
                    {
                        if (stone.blocker == StoneItemType.SuperBlocker) return;

                        // A hornet item is freed before anything else happens to the stone.
                        if (stone.item==StoneItemType.Hornet) {
                            game.freeItem(stone);
                        }

                        // Kept because the type may change to Removed below, while hitGrid still
                        // needs the kind that was there.
                        StoneType originalType = stone.type;

                        if (stone.isProtected) {
                            game.hitGrid(stone.posx, stone.posy, delay, 1, originalType);
                        } else if (game.cstate.map.hasAbove(stone.posx, stone.posy) && stone.lives >= 0) {
                            // gems above the stone diminish first
                            reduceAbove(stone, stone.posx, stone.posy);

                        } else if (stone.lives > 0) {
                            // Blockers hittable once per frame ignore a second hit in the same
                            // frame, for example two lines crossing one cell.
                            if (!stone.blocker.hittableOncePerFrame() || stone.lastHit != game.frame) {

                                stone.lives--;
                                stone.lastHit = game.frame;
                                removeBlocker(stone, delay, blink, false);
                            }
                            // Mushroom pieces pass the hit on: MushroomA to (x,y-1), MushroomB to
                            // (x-1,y-1), and MushroomD to (x-1,y).
                            if (stone.type == StoneType.MushroomA) {
                                removeStone(game.cstate.getFromMap(stone.posx, stone.posy - 1), delay, true, false);

                            }
                            if (stone.type == StoneType.MushroomB) {
                                removeStone(game.cstate.getFromMap(stone.posx - 1, stone.posy - 1), delay, true, false);

                            }
                            if (stone.type == StoneType.MushroomD) {
                                removeStone(game.cstate.getFromMap(stone.posx - 1, stone.posy), delay, true, false);

                            }
                        } else {

                            // A blocker still present at 0 lives gets one more reduction as the
                            // stone goes.
                            if (stone.blocker != StoneItemType.None) {
                                removeBlocker(stone, delay, blink, false);
                            }

                            // In ghosts step 2, a living ghost item is freed along with the stone.
                            if (game.cstate.ghostsStep==2 && stone.item.isGhost() && stone.itemlives>0)
                            {
                                game.freeItem(stone);
                            }


                            // Acorns and fish with lives above -100 are not removed; their lives
                            // are refilled from the type instead. Only callers that set lives to
                            // -1000 first, such as SingleAcorn orders and removeStoneCompletely,
                            // get past this.
                            if (stone.type.isAcorn() && stone.lives > -100) {
                                stone.lives = stone.type.getLives(stone.blocker);
                                Logg.list("ACORNFUCK", stone.lives);
                            } else if (stone.type.isFish() && stone.lives > -100) {
                                stone.lives = stone.type.getLives(stone.blocker);
                                Logg.list("FISHFUCK", stone.lives);
                            } else
                            {
                                // Reports the removal by kind for goals and counters, then as a
                                // generic stone.
                                if (stone.type.isFlower()) {
                                    game.removedFlower(stone.type);
                                } else if (stone.type.isCoin()) {
                                    game.removedCoin(stone.type);
                                } else if (stone.type.isBee()) {
                                    game.removedBee(stone.type);
                                } else if (stone.type.isAcorn()) {
                                    game.removedAcorn(stone.type);
                                } else if (stone.type.isChest()) {
                                    game.removedChest(stone.type);
                                } else if (stone.type == StoneType.Ice) {
                                    game.removedIce(stone.type);
                                } else if (stone.type == StoneType.Ball) {
                                    game.removedBall(stone.type);
                                } else if (stone.type.isCrystal()) {
                                    game.removedCrystal(stone.type);
                                } else if (stone.type == StoneType.MushroomC || stone.type == StoneType.MushroomSmall) {
                                    game.removedMushroom(stone.type);
                                }
                                game.removedStone(stone.type);

                                // An unspent rune is not removed but turned into
                                // ImmediatelyExplode, so the next toremoveFind scan fires its
                                // blast. A spent rune, used in a pair combination, is removed
                                // normally.
                                if (stone.type.isRune() && !stone.isSpent) {
                                    stone.type = StoneType.ImmediatelyExplode; //changes Rune to ImmediatelyExplode to explode nearby
                                    game.stoneApplyType(stone, delay);
                                    game.hitGrid(stone.posx, stone.posy, delay, 1, originalType);
                                    game.freeItem(stone);
                                } else if (stone.type.isCrystalColor() && !stone.isSpent) {

                                    // An unspent colour crystal turns into a grey crystal with 3
                                    // lives and a Grey blocker instead of disappearing.
                                    if (stone.type==StoneType.CrystalCoin)
                                        stone.type = StoneType.CrystalGreyCoin;
                                    else
                                        stone.type = StoneType.CrystalGrey;

                                    stone.blocker = StoneItemType.Grey;
                                    stone.isProtected = false;
                                    stone.lives = 3;
                                    stone.lastHit = game.frame;
                                    game.stoneApplyType(stone, delay);

                                } else if (stone.type == StoneType.MushroomSmall && !stone.isSpent) {
                                    // An unspent MushroomSmall turns into an immediate cloud,
                                    // which fires as a Screen on the next scan.
                                    stone.type = StoneType.ImmediatelyMushroomCloud; // explodes as a mushroom cloud
                                    stone.isProtected = false;
                                    stone.lives = 0;
                                    game.freeItem(stone);
                                } else {
                                    // Actual removal: finish the stone's running animations, then
                                    // play the removal animation.
                                    StoneAnimation.FinishAll.animate(stone, delay + 10);

                                    // When animateRemoval reports false, the simple removal
                                    // animation is used instead.
                                    if (!game.animateRemoval(stone, stone.posx, stone.posy, delay)) {
                                        StoneAnimation.SimpleRemove.animate(stone, delay);
                                    }
                                    // Removed marks the gap that toremoveDrop fills and that the
                                    // next full toremoveFind refills with a random colour.
                                    stone.type = StoneType.Removed;

                                    // Images return to the pool after delay + 610 so running
                                    // animations can end; the references are cleared at once, so
                                    // the cell counts as having no image.
                                    if (stone.shadow != null) {
                                        stone.shadow.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(game.poolOfImages, stone.shadow), Actions.removeActor()));
                                        stone.shadow = null;
                                    }
                                    if (stone.stone != null) {
                                        stone.stone.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(game.poolOfImages, stone.stone), Actions.removeActor()));
                                        stone.stone = null;
                                    }
                                    if (stone.mask != null) {
                                        // With blink the mask flashes to full alpha and back
                                        // before its release.
                                        if (blink)
                                            stone.mask.addAction(Actions.sequence(
                                                    Actions.delay(delay), Actions.alpha(1.0f, 5), Actions.alpha(0, 5),
                                                    Actions.delay(300), Actions.delay(290), MaActions.returnToPool(game.poolOfImages, stone.mask), Actions.removeActor()));
                                        else
                                            stone.mask.addAction(Actions.sequence(Actions.delay(delay + 10 + 600), MaActions.returnToPool(game.poolOfImages, stone.mask), Actions.removeActor()));
                                        stone.mask = null;
                                    }

                                    game.freeItem(stone);

                                    // The grid is hit with the type the stone had before removal.
                                    if (hitGrid) game.hitGrid(stone.posx, stone.posy, delay, 1, originalType);
                                }

                            }
                        }
                    }
            }
    }

    /**
     * Wears down the gem layer over the cell by one step. Gem1 clears it (and removes an
     * autoremovable stone), and higher levels drop one level. Timing uses the controller's delay
     * field. The overlay image swaps to the new level's region, or fades when none exists.
     */
    private void reduceAbove(Stone stone, int posx, int posy) {
        switch (game.cstate.map.aboves[posx][posy]) {
            case Gem1:
                game.cstate.map.aboves[posx][posy] = null;
                game.play(StoneSound.DestroyGem, delay);
                if (stone.type.isAutoremovable())
                    removeStone(stone, delay);
                break;
            case Gem2:
                game.cstate.map.aboves[posx][posy] = StoneItemType.Gem1;
                game.play(StoneSound.DiminishGem, delay);
                break;
            case Gem3:
                game.cstate.map.aboves[posx][posy] = StoneItemType.Gem2;
                game.play(StoneSound.DiminishGem, delay);
                break;
            case Gem4:
                game.cstate.map.aboves[posx][posy] = StoneItemType.Gem3;
                game.play(StoneSound.DiminishGem, delay);
                break;
            case Gem5:
                game.cstate.map.aboves[posx][posy] = StoneItemType.Gem4;
                game.play(StoneSound.DiminishGem, delay);
                break;

            case Gem6:
                game.cstate.map.aboves[posx][posy] = StoneItemType.Gem5;
                game.play(StoneSound.DiminishGem, delay);
                break;

            case Gem7:
                game.cstate.map.aboves[posx][posy] = StoneItemType.Gem6;
                game.play(StoneSound.DiminishGem, delay);
        }

        // The image and animation are updated only when the cell has an overlay image.
        if (game.cstate.gridaboves[posx][posy] != null) {

            TextureAtlas.AtlasRegion r = game.getRegion("blocker" + game.cstate.map.aboves[posx][posy] + "Top");

            if (game.cstate.gridaboves[posx][posy] != null) {
                if (r != null) {
                    game.cstate.gridaboves[posx][posy].addDelayed(delay, MaActions.swapRegion(r));

                } else
                    game.cstate.gridaboves[posx][posy].addSequence(Actions.delay(delay), Actions.alpha(0, 10));
            }
            game.animateReducingGem(stone, delay);
        }
    }



    /**
     * Scoring is delegated to the game.
     */
    public int scoreValue(StoneScoreType type, int count)
    {
        return game.scoreValue(type, count);
    }

    /**
     * Both stones must exist and be swappable, and each must have no blocker or one that allows
     * moving at its current lives.
     */
    public boolean canBeSwapped(Stone stone1, Stone stone2)
    {
        return stone1!=null && stone1.isSwappable(game.cstate) && (stone1.blocker==null || stone1.blocker.canBeMoved(stone1.lives)) &&
                stone2!=null && stone2.isSwappable(game.cstate) && (stone2.blocker==null || stone2.blocker.canBeMoved(stone2.lives));
    }

    /**
     * Snaps each shown stone to its grid position through fixPosition, unless game.slowTime is
     * set.
     */
    public void fixPositions() {
        if (!game.slowTime)
            for (int x=0;x<maxmapx;x++)
             for (int y=0;y<maxmapy;y++)
                if (map.map[x][y]!=null) {
                    if (map.map[x][y].stone!=null) {
                        map.map[x][y].fixPosition();
                    }
                }

    }

    /**
     * Handles one tap on cell number position, where target is the tapped MaInImage, and only
     * while InGame. A first tap selects and highlights the cell. A tap on an adjacent cell swaps,
     * searches with toremoveFind(true, true) and either resolves the move or swaps back and plays
     * the failed-swap animation. Any other case restarts the selection at the tapped cell.
     */
    public void tapOnStone(int position, Object target)
    {

        if (game.cstate.status == InGame)
        {
            // While animations still run and a cell is already selected, the tap is deferred to
            // the queue rather than handled now.
            if (selected > 0) {
            // A second tap in the same frame is only queued, so the stage is not advanced twice in
            // one frame.
            if (game.frame == frameLastTapped && frameToEndAnimations > game.frame ) {
                addToDo("stone_", target);
                return;
            }
                // Advances the stage by 4, pulls frameToEndAnimations 5 nearer and queues the tap,
                // so repeated taps make the board catch up instead of waiting.
                if (frameToEndAnimations > game.frame ) {
                    frameLastTapped = game.frame;
                    game.stage.act(4);
                    frameToEndAnimations-=5;
                    addToDo("stone_", target);
                    return;
                }
            }

            if (target != null) {
                // From now on toremoveFindPairs considers the selected pair.
                firstMove = true;
                MaInImage image = (MaInImage) target;

                // First tap: fix image positions, show the highlight and remember the cell.
                if (selected == 0) {
                    fixPositions();
                    select1.setVisible(true);
                    select1.setCenterX(image.getCenterX());
                    select1.setCenterY(image.getCenterY());
                    selectedNrs[selected] = position;
                    selected++;

                    animateSelected(select1);
                    moveSelectsToTop();
                    Stone stone = game.cstate.getFromMap(position);
                    if (stone != null)
                        Logg.list("clickedAAAA", stone.type.toString(), stone.item, stone.itemlives, stone.type.color, stone.isProtected, stone.isSpent, stone.isUsed, stone.blocker, stone.lives, stone.isSwappable(game.cstate), stone.posx, stone.posy);
                    // A stone that cannot move is highlighted briefly and then unselected, so only
                    // movable stones stay selected.
                    if (stone == null || !stone.isSwappable(game.cstate)|| (stone.blocker!=null && !stone.blocker.canBeMoved(stone.lives)))
                        unselectAll();

                    if (stone!=null) game.stoneApplyType(stone, 0);

                    lastscore = game.cstate.score;
                    game.tappedOnStone(select1);
                } else if (selected == 1) {
                    // Tapping the selected cell again clears the selection and runs the tap
                    // afresh, selecting it anew.
                    if (selectedNrs[0] == position) {
                        unselectAll();

                        tapOnStone(position, target);
                    }
                    // get second
                    else {
                        // Counts every second tap on a different cell, including ones that do not
                        // become a swap.
                        game.currentMove++;

                        selectedNrs[selected] = position;
                        selected++;
                        fixPositions();

                        Stone stone1 = game.cstate.getFromMap(selectedNrs[1]);
                        // If the second stone cannot move, selected is wound back at the end and
                        // the first selection stays.
                        if (stone1 !=null && stone1.isSwappable(game.cstate) && (stone1.blocker==null || stone1.blocker.canBeMoved(stone1.lives))) {
                            // A cell that is not a valid swap partner for the first becomes a new
                            // first selection.
                            if (!Stone.haveSwappablePosition(selectedNrs[0], selectedNrs[1])) {
                                unselectAll();
                                tapOnStone(position, target);
                                return;
                            }
                            Stone stone0 = game.cstate.getFromMap(selectedNrs[0]);
                            Togg.start();
                            Togg.log(0, "start");

                            select2.setVisible(true);
                            select2.setCenterX(image.getCenterX());
                            select2.setCenterY(image.getCenterY());

                            animateSelected(select2);
                            moveSelectsToTop();

                            // The search starts from a fresh order list; delay is then fixed at 15
                            // for the effects the search queues.
                            toremoveInit(20);

                            swap(selectedNrs[0], selectedNrs[1]);
                            delay = 15;

                            Togg.log(0, "beforetoremovefind");
                            // usermove true keeps acorn pickups from making an otherwise empty
                            // swap count as a match.
                            if (toremoveFind(true, true) > 0) {
                                Togg.log(0, "succeded");
                                game.play(StoneSound.Swipe, delay);
                                // Pending stage actions are flushed before the swap animation is
                                // queued.
                                endAllAnimations();
                                animateSwapping(stone0, stone1);

                                // Runs the found orders and the drops that follow.
                                toremoveRefresh();

                                // Reset to -1 before the cascade scans, which read selectedNrs for
                                // pair combinations.
                                selectedNrs[0] = -1;
                                selectedNrs[1] = -1;

                                // Clears isUsed and returns leftover orders before cascades search
                                // again.
                                toremoveRemoveUsed();
                                clearToRemove(toRemove);

                                delay += 30;

                                reactToMove();
                                game.cstate.moves--;
                                game.cstate.movesmade++;
                                game.registerMove();
                                game.fireSpread();
                                game.updateLevelData(false, false);
                                Togg.log(1, "CPM");
                                // Recounts moves, scheduling a reshuffle or failure if needed.
                                checkPossibleMoves(true);
                                Togg.log(1, "AFTERCPM");

                                game.moveFish();
                                game.movePortals();




                            } else {
                                Togg.log(0, "failed");
                                game.play(StoneSound.SwipeFail, delay);
                                endAllAnimations();

                                game.registerFailedMove();
                                // A swap that matches nothing is undone in the map before the try
                                // animation plays.
                                swap(selectedNrs[0], selectedNrs[1]);
                                animateTryingToSwap(stone0, stone1);
                            }
                            // The game's next update waits until the effects queued by this tap
                            // have played.
                            game.frameScheduledUpdate = game.frame + delay;
                            Togg.log(0, "tapend");
                            Togg.finish();

                        } else selected--;
                    }
                } else {
                    unselectAll();
                    tapOnStone(position, target);
                }
            }
        }
    }

    /**
     * Resolves cascades: search with full true, execute and drop, clear isUsed, then search again,
     * for at most 25 rounds; when the limit runs out the map is logged. A butterfly shift
     * afterwards resolves the new board recursively.
     */
    public void reactToMove() {
        int toremove = toremoveFind(true);
        int watchdog = 25;
        while (toremove>0 && watchdog >0)
        {
            if (toremove > 0) {
                toremoveRefresh();
            }
            toremoveRemoveUsed();
            toremove = toremoveFind(true);
            watchdog--;
            if (watchdog<=0)
            {
                Logg.list("WATCHDOGFAIL", watchdog, "TOREMOVE", toremove);
                game.cstate.map.logMap();
            }
        }

        if (game.wasButterfly>0)
        {
            game.moveMapUpwards2(game.wasButterfly);
            reactToMove();
        }


    }

    /**
     * Advances the stage by 10000 four times. A libGDX sequence action moves to its next step at
     * most once per act call, so repeated calls let multi-step sequences finish too.
     */
    public void endAllAnimations()
    {
        game.stage.act(10000);
        game.stage.act(10000);
        game.stage.act(10000);
        game.stage.act(10000);
    }

    /**
     * Clears isUsed on the visible board so the next search starts with every stone available.
     */
    public void toremoveRemoveUsed()
    {
        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                if (map.map[x][y]!= null)
                    map.map[x][y].isUsed = false;
            }
    }

    /**
     * Exchanges two stones in map.map and in their posx/posy, marking both as moved. Images are
     * not moved here; callers animate them.
     */
    public void swap(Stone first, Stone second)
    {
        first.moved = true;
        second.moved = true;

        map.map[first.posx][first.posy] = second;
        map.map[second.posx][second.posy] = first;

        int oldx = first.posx;
        int oldy = first.posy;

        first.posx = second.posx;
        first.posy = second.posy;

        second.posx = oldx;
        second.posy = oldy;
    }

    /**
     * Coordinate form; does nothing if either cell is empty.
     */
    public void swap(int x1, int y1, int x2, int y2) {
        Stone p1 = game.cstate.getFromMap(x1, y1);
        Stone p2 = game.cstate.getFromMap(x2, y2);

            if (p1!=null && p2!=null) {
                swap(p1, p2);
            }
    }

    /**
     * Cell-number form; does nothing if either cell is empty.
     */
    public void swap(int n1, int n2)
    {
        Stone p1 = game.cstate.getFromMap(n1);
        Stone p2 = game.cstate.getFromMap(n2);

        if (p1!=null && p2!=null)
        {
            swap(p1, p2);
        }

    }

    /**
     * Trial swap for move counting. It saves both types, optionally lets a Pinata take its
     * partner's type so it is tested as that colour, then swaps. It must be paired with
     * swapRestore using the same argument order. Example: a Pinata with a red stone becomes red;
     * two Pinatas both stay Pinata.
     */
    public void swapTemporary(Stone first, Stone second, boolean changePinata)
    {
        if (first!=null && second!=null) {

            temporary1 = first.type;
            temporary2 = second.type;


            if (changePinata) {
                if (temporary1 == StoneType.Pinata) {
                    first.type = second.type;
                }
                if (temporary2 == StoneType.Pinata) {
                    second.type = first.type;
                }
            }

            swap(first, second);
        }
    }

    /**
     * Swaps back and restores the saved types; temporary1 belongs to first and temporary2 to
     * second, as passed to swapTemporary.
     */
    public void swapRestore(Stone first, Stone second)
    {
        if (first!=null && second!=null)
            swap(first, second);


        first.type = temporary1;
        second.type = temporary2;
    }

    /**
     * Failed-swap animation. The selection is cleared and the stones' running animations finished.
     * If either stone's type color is -10, it briefly shows its partner's plain colour, is set
     * back to Pinata 25 later, and the try animation starts at 15.
     */
    public void animateTryingToSwap(final Stone stone0, final Stone stone1)
    {
        unselectAll();

        StoneAnimation.FinishAll.animate(stone0, null);
        StoneAnimation.FinishAll.animate(stone1, null);

        Stone selected1 = stone0;
        Stone selected2 = stone1;
        if (selected2.type.color ==  -10)
        {
            selected1 = selected2;
            selected2 = stone0;
        }

        if (selected1!=null && selected1.type.color == -10)
        {
            selected1.type = StoneType.getStone(selected2.type);
            game.stoneApplyType(selected1, 0);

            selected1.type = StoneType.Pinata;
            game.stoneApplyType(selected1, 25);
            StoneAnimation.SwapTry.animate(stone0, stone1, 15);
        }
        else
        {
            StoneAnimation.SwapTry.animate(stone0, stone1);
        }
    }

    /**
     * Successful-swap animation at speed 15.
     */
    public void animateSwapping(final Stone stone0, final Stone stone1)
    {
        animateSwapping(stone0, stone1, 15);
    }

    /**
     * Like the failed case, a stone with type color -10 shows its partner's plain colour before
     * the real swap animation starts at 15; speed is not passed on.
     */
    public void animateSwapping(final Stone stone0, final Stone stone1, int speed)
            {
                unselectAll();

                StoneAnimation.FinishAll.animate(stone0, null);
                StoneAnimation.FinishAll.animate(stone1, null);

                Stone selected1 = stone0;
                Stone selected2 = stone1;
                if (selected2.type.color ==  -10)
                {
                    selected1 = selected2;
                    selected2 = stone0;
                }

                if (selected1!=null && selected1.type.color == -10)
                {
                    selected1.type = StoneType.getStone(selected2.type);
                    game.stoneApplyType(selected1, 0);
                    StoneAnimation.SwapReal.animate(stone0, stone1, 15);
                }
                else
                {
                    StoneAnimation.SwapReal.animate(stone0, stone1);
                }
            }

    /**
     * Drop animation at the current delay.
     */
    public void animateDropping(Stone p1, boolean isFirst)
    {
        StoneAnimation.Drop.animate(p1, delay);
        if (isFirst) game.play(StoneSound.DropLine, delay);
    }


    /**
     * Re-adds both highlights at the end of their parent, which scene2d draws last, so they appear
     * above the stones. The parent is taken from select1.
     */
    public void moveSelectsToTop()
    {
        Group g = select1.getParent();
        if (select1!=null)
        {
            select1.remove();
            g.addActor(select1);
        }
        if (select2!=null)
        {
            select2.remove();
            g.addActor(select2);
        }
    }

    /**
     * Entry point for UI actions: a target's value is its cell number, and a null target taps -1.
     */
    public void action(String name, Object target) {

        if (target==null)
            tapOnStone(-1, target);
        else
        tapOnStone( ((MaInImage) target).value  , target);
    }

    /**
     * Must run before any tap: allocates the pair array and fetches and hides both highlights.
     */
    public void init() {
        selectedNrs = new int[2];
        selected=0;
        select1 = (MaImage)game.specialElements.get("_select1");
        select2 = (MaImage)game.specialElements.get("_select2");
        select1.setVisible(false);
        select2.setVisible(false);
    }


    /**
     * Restarts the selection pulse.
     */
    public void animateSelected(MaImage in) {
        if (in!=null) {
            in.clearActions();
            MaAnims.ScalePulse.repeat(in, 10);

        }
    }

    /**
     * Replaces any running action with a fade-out.
     */
    public void animateFade(MaImage in) {
        if (in!=null) {
            in.clearActions();
            MaAnims.FadeOut.once(in);
        }
    }

    /**
     * Swipe start in stage coordinates; an x of negative infinity means no swipe is being tracked.
     */
    Vector2 touch1 = new Vector2(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    Vector2 touch2 = new Vector2();

    /**
     * Cell number under the touch start, or Integer.MIN_VALUE when the touch did not begin on a
     * stone image.
     */
    public int ptouched = Integer.MIN_VALUE;
    public boolean fireNotHit = true;

    /**
     * Polled input. On touch-down it records the stone image under the finger. While the finger is
     * held, a drag longer than a stone's height with less than a stone's width sideways becomes a
     * vertical swipe, and the reverse a horizontal one. Stage y grows upward, so dragging up gives
     * step (0,1). Example: with 80-pixel stones, a drag 100 right and 20 up gives step (1,0).
     */
    public void touch() {

        if (Gdx.input.justTouched())
        {
            ptouched = Integer.MIN_VALUE;
            touch1.set(Gdx.input.getX(), Gdx.input.getY());
            game.stage.screenToStageCoordinates(touch1);
            Actor a = game.stage.hit(touch1.x, touch1.y, true);
            if ( a!= null && a instanceof MaInImage)
            {
                MaInImage mii = (MaInImage) a;
                if (mii.click!=null && mii.click.startsWith("stone_") )
                {
                    ptouched = mii.value;
                }
            }

            // A touch that did not start on a stone disables tracking.
            if (ptouched==Integer.MIN_VALUE)
                touch1.x = Float.NEGATIVE_INFINITY;
        }
        else
        if (Gdx.input.isTouched())
        {
            // Any real coordinate exceeds -10000, so this passes only while tracking.
            if (touch1.x > -10000) {
                touch2.set(Gdx.input.getX(), Gdx.input.getY());
                game.stage.screenToStageCoordinates(touch2);
                float dstx = Math.abs(touch1.x-touch2.x);
                float dsty = Math.abs(touch1.y-touch2.y);

                if (dstx < stoneWidth && dsty > stoneHeight) {
                    if (touch1.y<touch2.y)
                        swipeOnStone(ptouched, 0, 1);
                    else
                        swipeOnStone(ptouched, 0, -1);
                    game.wasTouched = false;
                    // Tracking ends after one swipe, so a long drag does not fire again until the
                    // next touch-down.
                    touch1.x = Float.NEGATIVE_INFINITY;
                }
                else if (dsty < stoneHeight && dstx > stoneWidth)
                {
                    if (touch1.x<touch2.x)
                        swipeOnStone(ptouched, 1, 0);
                    else
                        swipeOnStone(ptouched, -1, 0);
                    game.wasTouched = false;
                    touch1.x = Float.NEGATIVE_INFINITY;
                }

            }
        }
    }

    /**
     * Counts matches from cell (rx,ry) by trial-swapping it with its neighbours at x+1 and y+1;
     * left and lower pairs are covered when those cells are scanned. Each neighbour is tried as a
     * plain swap and with pinata recolouring, so one cell adds 0 to 4. selectedNrs is set first
     * because the matchers read it, and toremoveInit before each trial drops queued orders and
     * resets the stones.
     */
    public int countMoves(int rx, int ry) {
        int i = 0;

        Stone stone1 = map.map[rx][ry];
        if (stone1 != null && stone1.mask != null && stone1.isSwappable(game.cstate)) {
            Stone stone2 = game.cstate.getFromMap(rx + 1, ry);
            if (stone2 != null && stone2.mask != null && stone2.isSwappable(game.cstate)) {
                selectedNrs[0] = stone1.getNr();
                selectedNrs[1] = stone2.getNr();
                toremoveInit(delay + 1);

                this.swapTemporary(stone1, stone2, false);
                if (toremoveFind(false) > 0) i++;
                this.swapRestore(stone1, stone2);

                toremoveInit(delay + 1);

                this.swapTemporary(stone1, stone2, true);
                if (toremoveFind(false) > 0) i++;
                this.swapRestore(stone1, stone2);

            }
            stone2 = game.cstate.getFromMap(rx, ry + 1);
            if (stone2 != null && stone2.mask != null && stone2.isSwappable(game.cstate)) {
                selectedNrs[0] = stone1.getNr();
                selectedNrs[1] = stone2.getNr();
                toremoveInit(delay + 1);

                this.swapTemporary(stone1, stone2, false);
                if (toremoveFind(false) > 0) i++;
                this.swapRestore(stone1, stone2);

                toremoveInit(delay + 1);

                this.swapTemporary(stone1, stone2, true);
                if (toremoveFind(false) > 0) i++;
                this.swapRestore(stone1, stone2);

            }
        }
        return i;
    }

    /**
     * Makes sure every cell in rows maxmapy up to maxmapy + addy + below - 1 holds a stone:
     * missing ones are created as Random and Removed ones reset to Random, so toremoveDrop always
     * has stones to bring down.
     */
    public void fixMissingStones()
    {
        for (int x=0;x<maxmapx;x++)
            for (int y=maxmapy;y<maxmapy + addy + below;y++) {
                Stone above = map.map[x][y];
                if (above == null) {
                    Stone p = new Stone();
                    p.posx = x;
                    p.posy = y;
                    p.type = StoneType.Random;
                    map.map[x][y] = p;

                } else if (above.type == StoneType.Removed) {
                    above.type = StoneType.Random;
                }
            }
    }

    public void checkPossibleMoves(boolean reshufle)
    {
        checkPossibleMoves(reshufle, false);
    }

    /**
     * Counts moves into cstate.possibleMoves. Without setHasAMove it stops at the first move
     * found; with it, every cell is scanned and stones with a move get hasAMove for hints. delay
     * is restored afterwards because each trial raised it. No moves schedules the no-more-moves
     * handling, and zero moves left with the goal unmet marks failure.
     */
    public void checkPossibleMoves(boolean reshufle, boolean setHasAMove)
    {
        fixMissingStones();

        int olddel = delay;
        game.cstate.possibleMoves = 0;

        if (setHasAMove)
        {
            for (int x=0;x<maxmapx;x++)
                for (int y=0;y<maxmapy;y++)
                {
                    if (map.map[x][y]!=null) map.map[x][y].hasAMove = false;
                }
        }

        for (int x=0;x<maxmapx;x++)
        {
            for (int y=0;y<maxmapy;y++)
            {
                int count = countMoves(x, y);
                game.cstate.possibleMoves+=count;
                if (setHasAMove)
                {
                    if (count>0)
                        if (map.map[x][y]!=null)
                        {
                            map.map[x][y].hasAMove = true;
                        }
                }
                else
                    if (game.cstate.possibleMoves>=1) {
                        break;
                    }

            }
            if (!setHasAMove && game.cstate.possibleMoves>=1) break;
        }
        delay = olddel;

        // A frameScheduledNoMoreMoves still in the future means a reshuffle is already pending, so
        // it is not registered twice.
        if (game.cstate.possibleMoves < 1 && game.frameScheduledNoMoreMoves < game.frame)
        {
            // Schedules the handling 30 after the current delay.
            game.frameScheduledNoMoreMoves = game.frame + delay + 30L;
            game.registerNoMoreMoves();
            Logg.list("NOMOREMOVES", game.frame);
        }
        // No moves left and goaltotal below goalmax ends the level in failure, scheduled 30 after
        // the saved delay.
        if ( (game.cstate.status == MsiStatus.InGame || game.cstate.status == MsiStatus.FinishedFailure) && game.cstate.moves == 0 && game.cstate.goaltotal < game.cstate.goalmax)
        {
            game.cstate.status = MsiStatus.FinishedFailure;
            game.frameScheduledFailure = game.frame + olddel + 30L;
        }

    }

    /**
     * Reshuffles while InGame: maxmapx*maxmapy random swap attempts (81 on a 9x9 board), each also
     * recolouring one random stone once there have been more than 6 reshuffles. Cascades are then
     * resolved and moves recounted.
     */
    public void noMoreMoves()
    {
        if (game.cstate.status == InGame) {
            game.cstate.numberOfReshuffles++;
            Logg.list("NO MORE MOVES", game.frame, game.cstate.numberOfReshuffles);
            game.play(StoneSound.Reshuffle, delay);
            toremoveInit(delay + 5);
            for (int i = 0; i < maxmapx * maxmapy; i++)
            {
                swapWithRandom();
                if (game.cstate.numberOfReshuffles > 6)
                    swapColorToRandom(false);
                else
                if (game.cstate.numberOfReshuffles > 12)
                    swapColorToRandom(true);
            }

            reactToMove();
            delay += 10;
            checkPossibleMoves(true);
            game.updateLevelData(false, false);
        }

    }

    /**
     * Picks one random cell. If its stone is swappable, masked and shown, it gets a random level
     * colour, and with about a 10% chance it is also removed and delay grows by 5.
     */
    public void swapColorToRandom(boolean randomRemove)
    {
        int rx = Mel.rand(0,maxmapx-1);
        int ry = Mel.rand(0, maxmapy-1);

        Stone stone1 = game.cstate.getFromMap(rx, ry);
        if (stone1 != null && stone1.isSwappable(game.cstate) && stone1.mask != null  && stone1.stone!=null) {

            StoneType color = StoneType.getRandomColor(game.cstate);
            this.applyColor(color, stone1, delay, true);
            if (Math.random()>0.9f)
            {
                removeStone(stone1, delay);
                delay+=5;
            }
        }
    }


    /**
     * Picks a random eligible stone that has not moved, then swaps it with the first other unmoved
     * eligible stone in scan order (x outer, y inner) and animates both. Eligible means swappable,
     * masked, not an acorn, free of uberblockers and without an item image. Marking it moved first
     * keeps the scan from picking it as its own partner.
     */
    public void swapWithRandom() {
        int rx = Mel.rand(0,maxmapx-1);
        int ry = Mel.rand(0, maxmapy-1);

        Stone stone1 = game.cstate.getFromMap(rx, ry);
        if (stone1 != null && stone1.isSwappable(game.cstate) && stone1.mask != null  && !stone1.moved && !stone1.type.isAcorn() && (stone1.uberblocker==null || stone1.uberblocker == StoneItemType.None) && stone1.itemimage==null) {
            stone1.moved = true;
            for (int x = 0; x < maxmapx; x++) {
                for (int y = 0; y < maxmapy; y++) {
                    if (map.map[x][y]!= null && map.map[x][y].stone!=null)
                        if (map.map[x][y].isSwappable(game.cstate) && !map.map[x][y].moved && !map.map[x][y].type.isAcorn() && (map.map[x][y].uberblocker==null ||  map.map[x][y].uberblocker == StoneItemType.None) && map.map[x][y].itemimage==null)
                        {
                            this.swap(stone1, map.map[x][y]);
                            // After the swap the random cell holds the partner, so each cell's new
                            // occupant is animated.
                            StoneAnimation.MoveToPosition.animate(game.cstate.getFromMap(rx, ry), delay);
                            StoneAnimation.MoveToPosition.animate(game.cstate.getFromMap(x, y), delay);
                            return;
                        }
                }
            }


        }

    }


    /**
     * Returns the first pair starting at (rx,ry) that makes a match, trying the x+1 neighbour and
     * then the y+1 neighbour, each first with pinata recolouring and then as a plain swap; returns
     * null when none matches. Every path restores the board with swapRestore before returning.
     */
    public Stone[] findRandomSwappable(int rx, int ry) {
        Stone stones[]=null;

            Stone stone1 = map.map[rx][ry];

            if (stone1 != null && stone1.isSwappable(game.cstate) && stone1.mask != null) {
                Stone stone2 = game.cstate.getFromMap(rx + 1, ry);
                if (stone2 != null && stone2.mask != null && stone2.isSwappable(game.cstate)) {
                    toremoveInit(delay + 1);
                    this.swapTemporary(stone1, stone2, true);
                    selectedNrs[0] = stone1.getNr();
                    selectedNrs[1] = stone2.getNr();
                    if (toremoveFind(false) > 0) {
                                stones = new Stone[2];
                                stones[0] = stone1;
                                stones[1] = stone2;
                                this.swapRestore(stone1, stone2);
                        return stones;
                            }
                    this.swapRestore(stone1, stone2);

                    toremoveInit(delay + 1);
                    this.swapTemporary(stone1, stone2, false);

                    selectedNrs[0] = stone1.getNr();
                    selectedNrs[1] = stone2.getNr();
                    if (toremoveFind(false) > 0) {
                        stones = new Stone[2];
                        stones[0] = stone1;
                        stones[1] = stone2;
                    }
                    this.swapRestore(stone1, stone2);

                    if (stones!=null) return stones;


                }
                stone2 = game.cstate.getFromMap(rx, ry + 1);
                if (stone2 != null && stone2.mask != null && stone2.isSwappable(game.cstate)) {
                    toremoveInit(delay + 1);
                    this.swapTemporary(stone1, stone2, true);
                    selectedNrs[0] = stone1.getNr();
                    selectedNrs[1] = stone2.getNr();
                    if (toremoveFind(false) > 0)
                            {
                                stones = new Stone[2];
                                stones[0] = stone1;
                                stones[1] = stone2;
                                this.swapRestore(stone1, stone2);

                            }
                    else {
                        this.swapRestore(stone1, stone2);

                        toremoveInit(delay + 1);
                        this.swapTemporary(stone1, stone2, false);
                        if (toremoveFind(false) > 0)
                        {
                            stones = new Stone[2];
                            stones[0] = stone1;
                            stones[1] = stone2;
                            this.swapRestore(stone1, stone2);
                        }
                        else
                            this.swapRestore(stone1, stone2);

                    }

                }
            }
        return stones;
    }

    /**
     * The randomly chosen cell may have no move, in which case the result is null.
     */
    public Stone[] findRandomSwappable() {


        int rx = Mel.rand(0,maxmapx-1);
        int ry = Mel.rand(0, maxmapy-1);

        return findRandomSwappable(rx, ry);
    }

    /**
     * Scratch list reused by tryGettingHint.
     */
    Array<Stone> moves = new Array<Stone>(81);

    /**
     * Flags every stone that has a move with a full scan, shuffles them and returns a matching
     * pair for the first one, or null when no stone has a move. findRandomSwappable tries the same
     * x+1 and y+1 neighbours that countMoves used to set hasAMove.
     */
    public Stone[] tryGettingHint() {
        checkPossibleMoves(true, true);
        moves.clear();
        for (int x=0;x<maxmapx;x++)
            for (int y=0;y<maxmapy;y++)
            {
                Stone stone = game.cstate.getFromMap(x, y);
                if (stone!=null && stone.hasAMove)
                {
                    moves.add(stone);
                }
            }

        moves.shuffle();

        return moves.size>0 ? findRandomSwappable(moves.get(0).posx, moves.get(0).posy) : null;
    }

}
