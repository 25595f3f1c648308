/*
 * Runs one match-three level screen on top of Msi: it opens a level, finds and counts its goal,
 * shows the start, success, failure and store dialogs, and draws board effects on scene2d groups.
 * openLevel clears the groups and cstate, beforeOpeningLevel resets per-level fields, the parent
 * loads the level screen, and actionAfterLevelLoaded draws the map, picks the goal and shows the
 * start dialog. During play, update compares the current frame with scheduled frame numbers that
 * other methods set as frame plus stonecontroller.delay, so counters, success and failure follow
 * the queued animations. Board effects such as sand, fire, ghosts, hornets, fish, portals and
 * butterfly map raises change cstate and the map, hand removals to stonecontroller, and usually
 * push its delay forward. Effect images come from poolOfImages or poolOfSparks, and most return to
 * their pool at the end of their action sequence.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.HashMap;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiHorizontalOptions;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.tools.MaLevelMap2;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.simple.Togg;
import ixbevik.newton.NeAnimated;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import ixbevik.lib.MaActions;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static ixbevik.lib.MaActions.returnToPool;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import ixbevik.newton.NeActions;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import ixbevik.lib.MaScreen;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import ixbevik.lib.MaControllerKey;

public class StoneGame extends Msi {
    /**
     * Same value as the default cap that the coinlevel action uses when it picks a random coin
     * level number.
     */
    final int MAX_COINLEVEL = 24;
    final boolean reporting = false;

    /**
     * Board that drawMap, countKeys, hitBack, freeItem and the butterfly raise read directly
     * through its map, backs, backitems and aboves arrays; other code here goes through cstate.map
     * and cstate's getters instead.
     */
    protected StoneMap map;
    /**
     * Built only on the desktop and TV subsystems in setupController and null everywhere else, so
     * the controller paths in this class test it for null before use.
     */
    protected MaController controller;

    /**
     * Level and persistent state: board maps, spare maps, goal counters, moves, coins, stars,
     * boosters and the review time.
     */
    public StoneState cstate;
    /**
     * Move logic; nearly every effect here reads and advances its delay, the frame offset at which
     * the next queued animation starts.
     */
    public StoneController stonecontroller;
    /**
     * Pool of 300 images built in finishedLoading; booster blinks and the magnify highlights take
     * their images from it.
     */
    public MaStaticImagePool poolOfSparks;

    /**
     * Animated goal picture made by afterLoadingDialog; dialogs remove it or fade it out when they
     * close or replace the screen.
     */
    public Animage aniitem;


    public BitmapFont fontshadowed;
    public static SimpleStats stats;

    /**
     * With moveFixPositions: moveFish records the frame and the current move, and update calls
     * fixPositions on that frame only if currentMove has not changed since.
     */
    long frameFixPositions;
    int moveFixPositions;
    float waterlevel;

    // Episode/ level helpers
    protected int EPISODE_COUNT = 13;

    /**
     * Fixed number kept as a field; getLastLevel computes the real bound from EPISODE_COUNT and
     * getLevelCount instead of reading it.
     */
    protected int LAST_LEVEL = 540;

    /**
     * Sums getLevelCount for episodes 1 to EPISODE_COUNT; with 13 episodes and getLevelCount
     * returning 30 this gives 390, the highest number openLevel accepts.
     */
    public int getLastLevel() {
        int last = 0;
        for(int i=0;i<EPISODE_COUNT;i++){
            last += getLevelCount(i+1);
        }
        return last;
    }

    /**
     * Adds the level counts of all earlier episodes to 1: episode 1 gives 1, episode 3 gives 1 +
     * 30 + 30 = 61. Episodes past EPISODE_COUNT stop at the last one, so episode 20 gives 391.
     */
    public int getFirstLevel(int episodenumber) {
        int first = 1;
        for(int i=0;i<EPISODE_COUNT;i++){
            if(i+1<episodenumber){
                first += getLevelCount(i+1);
            }
        }
        return first;
    }

    // Helpers data
    public Stone[] ghosts = new Stone[6];
    /**
     * Frame of the last life taken from each ghost color, indexed by getGhostColor, so ghostHit
     * takes at most one life per color per frame however many hits land.
     */
    public long[] ghostHitFrames = new long[6];


    /**
     * Fish and seahorse stones of the level; moveFish only shifts rows and columns while this
     * holds at least one stone, and beforeOpeningLevel empties it.
     */
    public Array<Stone> allthefishes = new Array<Stone>();


    /**
     * drawMap replaces these four groups with new ones, so any reference taken before drawMap runs
     * points to a detached group.
     */
    public Group grShadows = new Group();
    public Group grBlinks = new Group();
    public Group grGrid = new Group();
    /**
     * Scrolling map helper; update moves scroller by its x percentage, and updateSelector and
     * touch use it only while its group is set.
     */
    public MaLevelMap2 levelmap = new MaLevelMap2();
    public Array<StoneParalax> paralaxed = new Array<StoneParalax>();
    /**
     * Shared by two users: calculateNumberOfGoals sets it to 1 as a butterfly flag while counting
     * and leaves it at 0; freeItem sets it to a raise level from 1 to 9, and the next update then
     * calls moveMapUpwards2 with that value.
     */
    int wasButterfly = 0;

    /**
     * Images of the three in-game booster slots, fetched anew by showStartLevel; orange is the
     * charge bar, whose full width updateBoosterVisibility parks in its type field.
     */
    MaImage[] black = new MaImage[3];
    MaImage[] orange = new MaImage[3];
    protected MaImage[] booster = new MaImage[3];

    /**
     * Numbers above getLastLevel only show a message and leave the current level untouched.
     * Otherwise every group, map and state is cleared, the heatmap and boosters are loaded, and
     * the parent opens the level.
     */
    @Override
    public void openLevel(char episode, int levelnumber) {
        if(levelnumber > getLastLevel()){
            Logg.list(getLastLevel());
            app.order(":More levels soon!");
            return;
        }


        stonecontroller.firstMove = false;
        grLevel.clear();
        grBlinks.clear();
        grGrid.clear();
        grShadows.clear();
        cstate.clear();

        // New array so ghost stones of the previous level are not walked by moveFish in the new
        // one.
        ghosts = new Stone[6];
        String level2 = leveldata.getLevelCode(episode,levelnumber);

        // 9x9 heatmap, stored row by row
        String sheat = (String) MaFileCache.get("heatmaps/" + level2 + ".hm");
        // No heatmap file leaves cstate.heatmap as cstate.clear left it; a file with fewer than 81
        // comma-separated values is ignored as a whole.
        if (sheat != null) {
            String[] heat = sheat.split(",");
            if (heat.length >= 81) {
                for (int x = 0; x < 9; x++) {
                    for (int y = 0; y < 9; y++) {
                        // Value number y*9+x goes to column x, row y: the twelfth value, index 11
                        // = 1*9 + 2, lands at x=2, y=1.
                        cstate.heatmap[x][y] = getInt(heat[y*9 + x ].trim());
                    }
                }
            }
        }

        // Unlocked boosters are recomputed from solved levels each time a level opens, so a
        // booster unlocked by the last win is offered at once.
        initBoosters();


        // Spare maps hold the rows that butterflies raise into the board; they may be null on
        // levels without them.
        cstate.map.clear();
        if(cstate.sparemap1!=null){
            cstate.sparemap1.clear();
        }
        if(cstate.sparemap2!=null){
            cstate.sparemap2.clear();
        }

        // The parent opens the level only after every group, map and state above has been cleared.
        // beforeOpeningLevel runs first, as the level screen's load actions fill cornline.
        beforeOpeningLevel();
        super.openLevel(episode, levelnumber);
    }

    /**
     * Fringe images from the last drawMapBorders call; that method removes them all and refills
     * the list each time.
     */
    Array<MaImage> borders = new Array<MaImage>();

    /**
     * Runs after the groups are cleared and before the parent loads the level, so the level
     * screen's load actions start from empty lists and no portals.
     */
    public void beforeOpeningLevel() {
        // A target at (-1,-1) means that portal is absent; movePortals tests the x value for -1.
        for(int i=0;i<portalTargets.length;i++){
            portalTargets[i] = new Vector2(-1,-1);
        }
        allthefishes.clear();
        named.clear();
        cornline.clear();
        // Water and acorn lines start well below the board; actionAfterLevelLoaded derives the
        // pixel values from the rows, and the acorn line is used only when acornlevel ends up 0 or
        // more.
        cstate.waterlevel = -20;
        cstate.waterlevelInPixels = -2000;

        cstate.acornlevel = -20;
        cstate.acornlevelInPixels = -2000;

    }

    /**
     * Sets goalmax to goaltotal plus the goal items still on the boards: the main map, then
     * sparemap1 if the main map holds a butterfly, then sparemap2 if sparemap1 holds one too. With
     * goaltotal 4 and 6 flowers left, goalmax becomes 10 on a Flowers goal. wasButterfly ends at
     * 0, the same field freeItem uses to ask update for a map raise.
     */
    public void calculateNumberOfGoals() {

        wasButterfly =0;

        int num = calculateNumberOfGoals(map);
        if(wasButterfly>0){
            wasButterfly = 0;
            // Counting sparemap1 is gated on the flag set by the main map, and the field is
            // cleared first so sparemap2 is counted only if sparemap1 itself sets it.
            num += calculateNumberOfGoals(cstate.sparemap1);
            if (wasButterfly>0) {
                num += calculateNumberOfGoals(cstate.sparemap2);
            }
        }
        cstate.goalmax = cstate.goaltotal + num;
        wasButterfly = 0;
    }

    /**
     * Counts the items matching cstate.goal on one map and sets wasButterfly when a butterfly item
     * or subitem is found. A null map counts as 1. Chest cells add their content only when the
     * chest's item is NormalStone and insidechest is set.
     */
    public int calculateNumberOfGoals(StoneMap amap) {
        int num = 0;
        if(amap == null){
            return 1;
        }
        for (int x = 0; x < amap.map.length; x++) {
            for (int y = 0; y < amap.map[x].length; y++) {
                if (amap.map[x][y] != null) {
                    if(amap.map[x][y].item !=null){
                        // Only butterflies are flagged here; the check for chests below repeats it
                        // for chest cells.
                        if (amap.map[x][y].item.isButterfly() || amap.map[x][y].subitem.isButterfly()) {
                            wasButterfly = 1;
                        }
                    }
                    if(amap.map[x][y].type.isChest()){
                        if (amap.map[x][y].item.isButterfly() || amap.map[x][y].subitem.isButterfly()) {
                            wasButterfly = 1;
                        }
                    }
                    if (cstate.goal == StoneGoal.Flowers && amap.map[x][y].type.isFlower()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Flowers && amap.map[x][y].type.isChest() && amap.map[x][y].item == StoneItemType.NormalStone && amap.map[x][y].insidechest != null && amap.map[x][y].insidechest.type.isFlower()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Bees && amap.map[x][y].type.isBee()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Bees && amap.map[x][y].type.isChest() && amap.map[x][y].item == StoneItemType.NormalStone && amap.map[x][y].insidechest != null && amap.map[x][y].insidechest.type.isBee()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Bees && amap.map[x][y].item == StoneItemType.Hornet) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Ghosts && amap.map[x][y].item.isGhost()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Chests && amap.map[x][y].type.isChest()) {
                        num++;
                    }
                    // Sand is counted over the board rows and the rows below it that
                    // insideGridPlusBelow admits.
                    if (cstate.goal == StoneGoal.Sand && insideGridPlusBelow(x, y) && amap.backs[x][y] != null && amap.backs[x][y].isSand()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Rings && (amap.map[x][y].item == StoneItemType.Ring || amap.map[x][y].subitem == StoneItemType.Ring)) {
                        num++;
                    }
                    // Rings on the back layer count on their own, so a cell with a ring item and a
                    // ring back item adds 2.
                    if (cstate.goal == StoneGoal.Rings && insideGridPlusBelow(x, y) && amap.backitems[x][y] == StoneItemType.Ring) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Fire && amap.map[x][y].blocker.isFire()) {
                        num++;
                    }
                    // Coins count by value, so a Coin5 adds 5 to the total while a CrystalCoin
                    // adds 1 through the next check.
                    if (cstate.goal == StoneGoal.Coins && amap.map[x][y].type.isCoin()) {
                        num += amap.map[x][y].type.coinValue();
                    }
                    if (cstate.goal == StoneGoal.Coins && amap.map[x][y].type == StoneType.CrystalCoin) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Coins && amap.map[x][y].type.isChest() && amap.map[x][y].item == StoneItemType.NormalStone && amap.map[x][y].insidechest != null && amap.map[x][y].insidechest.type.isCoin()) {
                        num += amap.map[x][y].insidechest.type.coinValue();
                    }
                    // Besides counting, this resets every acorn's lives from its blocker each time
                    // goals are counted for a nut goal.
                    if (cstate.goal.isNut() && amap.map[x][y].type.isAcorn()) {
                        amap.map[x][y].lives = amap.map[x][y].type.getLives(amap.map[x][y].blocker);
                        num++;
                    }
                    if (cstate.goal.isNut() && amap.map[x][y].type.isChest() && amap.map[x][y].item == StoneItemType.NormalStone && amap.map[x][y].insidechest != null && amap.map[x][y].insidechest.type.isAcorn()) {
                        num++;
                    }
                }
            }
        }
        return num;
    }



    /**
     * Water images from the level screen; actionAfterLevelLoaded moves them into grGrid, and
     * update eases them toward the current water row.
     */
    MaImage underwater;
    MaImage water;
    MaImage waterline;
    /**
     * Acorn line images collected through the cornline action while the level screen loads.
     */
    Array<MaImage> cornline = new Array<MaImage>();

    /**
     * Per-level name lookup, cleared in beforeOpeningLevel.
     */
    public HashMap<String,Object> named = new HashMap<String, Object>();

    /**
     * Runs after the parent has loaded the level screen. It draws the map, moves the water images
     * into grGrid, places the acorn line, resolves an Auto goal, counts goals, lives and keys,
     * lets the controller settle the board, and then opens the start dialog.
     */
    @Override
    public void actionAfterLevelLoaded() {
        stonecontroller.init();
        drawMap();

        specialImage("_skip").hide();
        specialText("_skiptext").hide();

        // Taken out of specialElements so later lookups of this key do not return the level
        // screen's text.
        if(specialText("_endtext")!=null){
            specialElements.remove("_endtext");
        }


        water = (MaImage) specialElements.get("_water");
        waterline = (MaImage) specialElements.get("_waterline");
        underwater = (MaImage) specialElements.get("_underwater");

        // The three water images leave their screen group and go to the back of grGrid: after the
        // three inserts at index 0 the order is waterline, water, underwater, so underwater draws
        // over the other two.
        water.remove();
        waterline.remove();
        underwater.remove();

        grGrid.addActorAt(0, underwater);
        grGrid.addActorAt(0, water);
        grGrid.addActorAt(0, waterline);

        // Success and failure scheduling from the previous level is reset; -1 never equals a frame
        // number.
        cstate.goalmax = 0;
        cstate.stars = 0;
        successState = 0;
        frameScheduledSuccess = -1;
        frameScheduledFailure = -1;
        frameScheduledNoMoreMoves = -1;

        // Water surface in pixels for the current row; each image hangs below it by its own
        // height, and the line bobs by up to 2 pixels with a sine that changes only every 30
        // frames, since frame/30 is integer division on a long.
        cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
        float waterPosition = cstate.waterlevelInPixels - water.getHeight();
        float waterlinePosition = cstate.waterlevelInPixels - 3 + (float)(Math.sin(frame/30)*2);
        float underwaterPosition = cstate.waterlevelInPixels - underwater.getHeight();


        water.setY(waterPosition);
        waterline.setY(waterlinePosition);
        underwater.setY(underwaterPosition);

        // With an acorn row of 0 or more, the line sits 0.8 of a stone above that row's bottom;
        // each cornline image is centred on it, raised 20 pixels, set to 70% alpha and moved into
        // grGrid.
        if(cstate.acornlevel >=0){
            cstate.acornlevelInPixels = Stone.getStoneY(cstate.acornlevel) + StoneSetup.stoneHeight*0.8f;

            for (MaImage i : cornline) {
                i.setY( cstate.acornlevelInPixels - i.getHeight()/2 + 20 );
                i.getColor().a = 0.7f;
                i.remove();
                grGrid.addActor(i);
            }

            // Plain Acorn stones get 1000 lives while the acorn line is active.
            for (int x = 0; x < map.map.length; x++) {
                for (int y = 0; y < map.map[x].length; y++) {
                    if(map.map[x][y]!=null && map.map[x][y].type == StoneType.Acorn){
                        map.map[x][y].lives = 1000;
                    }
                }
            }
        }else{
            // Without an acorn row the collected line images are only taken off the screen.
            for (MaImage i : cornline) {
                i.remove();
            }
        }

        // For Auto, each goal kind is counted by setting cstate.goal and reading goalmax, which
        // includes goaltotal. The acorn row decides first: row 4 or more gives an Above goal, rows
        // 0 to 3 a Below goal, with chestnut variants when the level has chestnuts. Otherwise the
        // first kind with items wins, in the order Rings, Bees, Flowers, Fire, Sand, Ghosts,
        // Chests. When none has items, the goal stays Chests, the last kind tried. Episode 'c'
        // always ends on Coins.
        if (cstate.goal == StoneGoal.Auto) {
            cstate.goal = StoneGoal.Rings;
            calculateNumberOfGoals();
            int num = cstate.goalmax;
            cstate.goal = StoneGoal.Flowers;
            calculateNumberOfGoals();
            int flo = cstate.goalmax;

            cstate.goal = StoneGoal.Bees;
            calculateNumberOfGoals();
            int bee = cstate.goalmax;

            cstate.goal = StoneGoal.Ghosts;
            calculateNumberOfGoals();
            int gho = cstate.goalmax;

            cstate.goal = StoneGoal.Fire;
            calculateNumberOfGoals();
            int fire = cstate.goalmax;

            cstate.goal = StoneGoal.Sand;
            calculateNumberOfGoals();
            int san = cstate.goalmax;

            cstate.goal = StoneGoal.Chests;
            calculateNumberOfGoals();
            int cho = cstate.goalmax;


            if(cstate.acornlevel>=4 && cstate.hasChestnuts){
                cstate.goal = StoneGoal.ChestnutAbove;
            }else if(cstate.acornlevel>=4){
                cstate.goal = StoneGoal.AcornsAbove;
            }
            else if(cstate.acornlevel>=0 && cstate.hasChestnuts){
                cstate.goal = StoneGoal.ChestnutBelow;
            }
            else if(cstate.acornlevel>=0){
                cstate.goal = StoneGoal.AcornsBelow;
            }

            else if (num > 0) {
                cstate.goal = StoneGoal.Rings;
            } else if (bee > 0) {
                cstate.goal = StoneGoal.Bees;
            } else if (flo > 0) {
                cstate.goal = StoneGoal.Flowers;
            } else if (fire > 0) {
                cstate.goal = StoneGoal.Fire;
            }else if (san > 0) {
                cstate.goal = StoneGoal.Sand;
            } else if (gho > 0) {
                cstate.goal = StoneGoal.Ghosts;
            } else if (cho > 0) {
                cstate.goal = StoneGoal.Chests;
            }
            if(state.episode=='c'){
                cstate.goal = StoneGoal.Coins;
            }
        }


        // Counts goals for the final goal, resets every stone's lives from its blocker, shows
        // moves and the goal counter, and counts keys, before the controller reacts.
        calculateNumberOfGoals();
        setBlockerData();
        updateLevelData(true, false);
        countKeys();


        // Possible moves are checked, a first reaction runs 45 frames further into the
        // controller's timeline, and the check runs again on the board that results.
        stonecontroller.checkPossibleMoves(true);

        stonecontroller.delay+=45;
        stonecontroller.toremoveInit(1);
        stonecontroller.reactToMove();
        stonecontroller.checkPossibleMoves(true);

        // The start dialog comes last, over the settled board; touches on grGrid stay off until
        // the dialog is closed.
        showStartLevel();
    }



    /**
     * Coin amounts of the three store offers, filled by coinsGetPrices before use.
     */
    final int[] coinsfor = new int[5];



    // Boosters
    public long frameScheduledUpdate  = -1;
    /**
     * Frame numbers that update compares for equality; -1 means nothing is scheduled, and a value
     * set to a frame already passed never fires.
     */
    public long frameScheduledSuccess  = -1;
    public long frameScheduledFailure  = -1;
    public long frameScheduledNoMoreMoves = -1;

    /**
     * 0 while playing, 1 once the goal is reached and success is pending, 2 after the success
     * dialog, 3 while rewards are pending; success moves it forward.
     */
    public int successState = 0;






    // Stars
    long[] lastHitStar = new long[3];


    // Heatmap
    int [][] heatmap = null;
    long [][] lastHitMap = null;



    /**
     * The controller is set up first, the back key is turned off and the touch distance is set to
     * 100.
     */
    public StoneGame(App app) {
        super(app);

        setupController();


        turnOffBackKey();
        allowedTouchDistance = 100;

    }



    /**
     * When set, update keeps it in step with levelmap's horizontal position.
     */
    public MaImage scroller = null;

    /**
     * Builds the controller on desktop or TV only. On TV each of the two store system constants
     * adds its own remote type, and desktop adds the keyboard; mobile and other TV setups add
     * nothing more.
     */
    public void setupController(){


        if(App.subsystem==MaSystem.Desktop || App.subsystem==MaSystem.TV){
            controller = new MaController(this);


        }
        if(App.system==MaSystem.Amazon && App.subsystem==MaSystem.TV){
            controller.addController(MaControllerType.FireTVRemote);
        }
        if(App.system==MaSystem.GooglePlay && App.subsystem==MaSystem.TV){
            controller.addController(MaControllerType.AndroidTVRemote);
        }


        // Mobile subsystems and TV add no keyboard here; TV remotes were handled above.
        if(App.subsystem==MaSystem.Android || App.subsystem==MaSystem.iOS){
        }else if(App.subsystem==MaSystem.Desktop){
            controller.addController(MaControllerType.Keyboard);
        }
        else if(App.subsystem==MaSystem.TV){
        }

    }



    /**
     * Extend viewport of App.width by App.height with a polygon batch sized for 500 sprites; the
     * camera is shifted by App.px and App.py so the view keeps the same offset the layout uses.
     */
    @Override
    public Stage createStage() {
        Stage ste = new Stage(new ExtendViewport(App.width, App.height), new PolygonSpriteBatch(500));
        ste.getCamera().translate(App.px,App.py,0);
        return ste;
    }

    /** The stage was handed its batch, so it leaves the batch to be disposed here. */
    @Override
    public void dispose() {
        super.dispose();
        stage.getBatch().dispose();
    }

    /**
     * Running frame-rate mean and its sample weight, kept by averageFPS.
     */
    float fpsAverage = 60;
    long fpsTimes = 0;

    /**
     * Set by averageFPS when the rate stays under 18 at the 30 fps cap.
     */
    public boolean slowTime = false;
    /**
     * Star images of the board, pulsed by doMagnify and made opaque on success; entries may be
     * null.
     */
    public MaImage[] stars = new MaImage[3];



    /**
     * One-time setup after assets load: the spark pool, persistent state, stats, cached screen
     * folders, the first review time and the controller selector.
     */
    @Override
    public void finishedLoading() {


        poolOfSparks = new MaStaticImagePool(300);


        // Persistent state is loaded before nextreviewtime is read below.
        cstate.loadPersistent(this);
        stats = new SimpleStats(App.prefix+"stat");


        MaFileCache.loadFolder("interface/");
        MaFileCache.loadFolder("heatmaps/");



        // A nextreviewtime of 0 means it was never set: if level 20 of episode 'l' has status
        // above 1 the review is due at once, three seconds in the past, else three days ahead,
        // 3*24*60*60 = 259,200 seconds. The rate-it actions later set -1.
        if(cstate.nextreviewtime==0){
            if(leveldata.loadLevelStatus('l',20)>1){
                cstate.nextreviewtime = Mel.getUnixtime() - 3;
            }else{
                cstate.nextreviewtime = Mel.getUnixtime() + 3*24*60*60;
            }
            cstate.savePersistent(this);
        }


        // Selector pointer for controller play, created only once and rotated 90 degrees about its
        // centre.
        if(selector==null){
            Animage sel = (Animage) addElement(grLevel, new Animage(), "touch", 0, 0, false);
            sel.setRotation(90);
            sel.setProportionalWidth(100);
            sel.setOriginCenter();
            selector = sel;
        }

    }


    @Override
    public void drawBackground() {



    }

    public void drawStoneImages(Stone item1, boolean markAsDrawn, StoneAnimation specialAnimation, int animationTime) {

    }

    int start = 0;


    /**
     * A status of 0 or more means solved with that many stars; -1 is open but unsolved and
     * anything lower is locked, as the lock actions in action read it.
     */
    private boolean alreadySolved(int i) {
        return leveldata.loadLevelStatus('l', i) >= 0;
    }

    /**
     * Loads booster counts and clears all five choices, then unlocks Frog, Feather, Crab, Pearl
     * and Turtle as levels 15, 30, 45, 60 and 75 of episode 'l' are solved. The max of -25 is 1 or
     * less, so selectBooster derives the charge target from moves and colors.
     */
    public void initBoosters() {
        cstate.loadBoosters(this);

        for (int i = 0; i < cstate.allboosters.length; i++) {
            cstate.allboosters[i] = Booster.None;
        }


        if (alreadySolved(15)) {
            cstate.allboosters[0] = Booster.Frog;
            cstate.allboostermax[0] = -25;
        }

        if (alreadySolved(30)) {
            cstate.allboosters[1] = Booster.Feather;
            cstate.allboostermax[1] = -25;
        }

        if (alreadySolved(45)) {
            cstate.allboosters[2] = Booster.Crab;
            cstate.allboostermax[2] = -25;
        }

        if (alreadySolved(60)) {
            cstate.allboosters[3] = Booster.Pearl;
            cstate.allboostermax[3] = -25;
        }

        if (alreadySolved(75)) {
            cstate.allboosters[4] = Booster.Turtle;
            cstate.allboostermax[4] = -25;
        }

    }

    /**
     * Always false here, so the start action closes the start dialog straight away.
     */
    public boolean showStartLevelHelp() {
        return false;
    }

    /**
     * Acts only on the level round and only while status is NotStarted, so repeated calls do not
     * restart the clock or charge boosters twice. It starts the clock, shows the board group,
     * makes the dialog untouchable and fades it out over 10.
     */
    public void hideStartLevel(boolean lastdialog) {
        if(round.equals("level")){
            if(state.status == MsiStatus.NotStarted){
                state.status = MsiStatus.InGame;
                state.timeStart = System.currentTimeMillis();
                groups.get(0).setVisible(true);
                makeGroupUntouchable(groups.get(1));
                groups.get(1).addAction(Actions.alpha(0, 10));
                curIntGroup = groups.get(0);
                if(aniitem!=null){
                    MaAnims.FadeOut.remove(aniitem);
                }
                updateBoosterVisibility();

                // used boosters take one from the unlocked count
                for (int i = 0; i < cstate.boosters.length; i++) {
                    // Slots whose image type is -1 are skipped; showStartLevel marks slot 0 so
                    // when its preselected booster is among the unlocked ones. Each other filled
                    // slot takes one from the matching unlocked count, never below 0, and the
                    // counts are saved.
                    if(booster[i].type != -1){
                        for (int j = 0; j < cstate.allboosters.length; j++) {
                            if(cstate.boosters[i] == cstate.allboosters[j]){
                                cstate.allboosterunlocked[j]--;
                                if(cstate.allboosterunlocked[j] < 0){
                                    cstate.allboosterunlocked[j] = 0;
                                }
                                cstate.saveBoosters(this);
                                break;
                            }
                        }
                    }
                }

                // The magnify button only fades in when there are magnify uses left.
                MaImage magnify = specialImage("_magnify");
                MaText magnifyText = specialText("_magnifycount");
                if(cstate.magnify > 0){
                    MaAnims.FadeIn.once(magnify);
                    MaAnims.FadeIn.once(magnifyText);
                }
                updateBoosters();
            }
            // Called even when the dialog was already closed, so the controller selection returns
            // to the board.
            hideMoveSelector();
        }
    }




    /**
     * For each filled slot it shows the images, stores the charge bar's full width in its type
     * while the bar still has width, collapses the bar to 0, and greys the icon to 0.7 until
     * updateBoosters finds it charged.
     */
    public void updateBoosterVisibility() {

        for (int i = 0; i < cstate.boosters.length; i++) {
            if(cstate.boosters[i]!=Booster.None) {
                black[i].show();
                orange[i].show();
                if(orange[i].getWidth()>0){
                    orange[i].type = (int) orange[i].getWidth();
                }
                orange[i].setWidth(0);
                booster[i].show();
                booster[i].region = getRegion(cstate.boosters[i].getRegionName());
                booster[i].getColor().r = 0.7f;
                booster[i].getColor().g = 0.7f;
                booster[i].getColor().b = 0.7f;
                booster[i].getColor().a = 0.7f;
            }
        }

    }

    /**
     * Four direction vectors reused by fireSpread, rebuilt only when the list does not hold
     * exactly four.
     */
    Array<Vector2> vector2helpers = new Array<Vector2>();

    /**
     * Masks shining as the current hint; endHint stops and hides them.
     */
    MaImage hintstone1;
    MaImage hintstone2;

    /**
     * Tells updateSelector to jump to a new target and re-parent the selector instead of easing
     * toward the old target.
     */
    boolean selectorreset = false;
    /**
     * Slot of a fired booster still waiting to be used; tapOnBoost refuses while it is not -1.
     */
    public int boosterWaiting = -1;
    public MaImage boosterImage = null;
    MaImage selector = null;
    Vector2 selectorTarget = new Vector2();
    public MsiHorizontalOptions options = new MsiHorizontalOptions(this);
    Array<Stone> fire1 = new Array<Stone>();
    Array<Stone> fire2 = new Array<Stone>();
    /**
     * Cells of the four portal pairs, A ends at even and B ends at odd indexes; an x of -1 means
     * that end is absent.
     */
    Vector2[] portalTargets = new Vector2[8];
    int currentMove = 0;

    
	
	/**
	 * Loads the start dialog into group 1, with interfacetime 20 during the load and 40 after,
	 * marks the level NotStarted, and fills the goal text, earned stars and booster choices.
	 */
	public void showStartLevel(){
		
		
		grGrid.setTouchable(Touchable.disabled);
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		interfacetime = 20;
		loadScreen("interface/start",groups.get(1));interfacetime = 40;
		state.status = MsiStatus.NotStarted;
		
		curIntGroup = groups.get(1);
	
	
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
	
		
		reportStart();
		
		
		
		
		// Removing and re-adding groups 0 and 1 puts them last on the stage, with the dialog group
		// drawn over the board group.
		groups.get(0).remove();
		groups.get(1).remove();
		stage.addActor(groups.get(0));
		stage.addActor(groups.get(1));
		
		
		// Opening a coin level uses one bonus, never going below 0; checkUnlockedCoinLevel is
		// where bonuses are earned.
		if (state.episode=='c') {
			cstate.bonuses--;
			if (cstate.bonuses<0) cstate.bonuses = 0;
			cstate.savePersistent(this);
		}
		
	
		
		MaText info = (MaText) specialElements.get("_info");
		if (info!=null)
		info.setText(gl(cstate.goal.getTextGoal()));
		
	
		
		// The stored status is the number of stars earned, so elements _startstar0 up to
		// _startstar(status-1) get the filled star region.
		int status = leveldata.loadLevelStatus(state.episode, state.level);
		if (status>0) {
			for (int i=0;i<status;i++) {
				
				MaImage star = (MaImage) specialElements.get("_startstar"+i);
				if (star!=null) {
					star.region = getRegion("normalstar");
				}
			}
		}

		
		// Slot images are fetched and hidden for every start, so updateBoosterVisibility later
		// shows only the filled slots.
		for (int i=0;i<cstate.boosters.length;i++) {
			black[i] = specialImage("_black"+i);
			black[i].finishandhide();
			orange[i] = specialImage("_orange"+i);
			orange[i].finishandhide();
			booster[i] = specialImage("_boost"+i);
			booster[i].finishandhide();
			
		}
		
		
		// The magnify button keeps its layout x in its type field and moves onto slot 0; its count
		// text sits 45% of the button width to the right.
		MaImage magnify = specialImage("_magnify"); 
		magnify.finishandhide();
		magnify.type = (int) magnify.getX();
		MaText magnifyText = specialText("_magnifycount");
		magnifyText.finishandhide();
		magnify.setX(booster[0].getX()); magnifyText.setX( magnify.getX()+magnify.getWidth()*0.45f);
		
		
		

		// One choice icon per booster, half transparent until chosen, with its unlocked count as
		// text.
		for (int i=0;i<cstate.allboosters.length;i++) {
			
			MaImage b = specialImage("_booster"+i);
			b.region = getRegion(cstate.allboosters[i].getRegionName());
			b.clearActions();
			b.getColor().a = 0.5f;
			
			MaText t = specialText("_boostercount"+i);
			t.setText(""+cstate.allboosterunlocked[i]);
			
			// boosters that need more colors than the level has are hidden
			if (cstate.allboosters[i]==Booster.Frog && cstate.colors<4||
				cstate.allboosters[i]==Booster.Pearl && cstate.colors<5||	
				cstate.allboosters[i]==Booster.Turtle && cstate.colors<6) {
				// Boosters that need more colors than the level has are disabled and hidden along
				// with their counts.
				specialImage("_tick"+i).hide();
				b.setTouchable(Touchable.disabled);
				b.hide();
				t.hide();
		
				
			} else {
				specialImage("_tick"+i).hide();
			}
			
			// An empty booster entry hides its icon, tick and count.
			if (cstate.allboosters[i]==Booster.None) {
				b.hide();
				specialImage("_tick"+i).hide();
				specialText("_boostercount"+i).hide();
			}
	
		}
		
		// With nothing unlocked in the first entry, the prompt to choose boosters is hidden.
		if (cstate.allboosters[0]==Booster.None) {
			specialText("_selectboosters").hide();
		}
		
		// A booster already in slot 0 is kept only if it is still among the unlocked ones: its
		// choice icon is ticked, made opaque and disabled, and slot 0's image type is set to -1 so
		// hideStartLevel does not charge it. Otherwise the slot is cleared.
		if (cstate.boosters[0]!=Booster.None) {
			
			boolean was = false;
			
			for (int i=0;i<cstate.allboosters.length;i++) {
				if (cstate.allboosters[i]==cstate.boosters[0]) {
					MaImage b = specialImage("_booster"+i);
					b.region = getRegion(cstate.boosters[0].getRegionName());
					booster[0].type = -1;
					b.getColor().a = 1;  
					specialImage("_tick"+i).show();
					b.setTouchable(Touchable.disabled);
			

					was = true;
				}
			}
			
			if (!was) cstate.boosters[0] = Booster.None;
			
		}
		
		afterLoadingDialog();
		
	}
	
	

	
	/**
	 * Refreshes the booster choice icons and counts after initBoosters; empty entries are dimmed
	 * to 0.3 and made untouchable.
	 */
	public void fillBoosterData() {
	
		initBoosters();
		
		
		for (int i=0;i<cstate.allboosters.length;i++) {
			MaImage b = specialImage("_booster"+i);
			b.region = getRegion(cstate.allboosters[i].getRegionName());
			b.clearActions();
			b.getColor().a = 1;
			
			MaText t = specialText("_boostercount"+i);
			t.setText(""+cstate.allboosterunlocked[i]);
			
			if (cstate.allboosters[i]==Booster.None) {
				b.setTouchable(Touchable.disabled);
				b.getColor().a = 0.3f;
				specialText("_boostercount"+i).hide();
			}
	
		}
	
	
		
		
	}
	
	
	
	/**
	 * Places a white spark over the slot image and plays the scale-pulse-hide animation once; the
	 * spark comes from poolOfSparks.
	 */
	public void animateBlinkBooster(int i) {
		MaImage spark =  addElement(grBlinks,poolOfSparks.getNext(),"helpwhite",booster[i].getX(),booster[i].getY(),false);
		spark.clonePosition(booster[i]);
		spark.getColor().a  = 0;
		spark.setOriginCenter();
		MaAnims.ScalePulseHide.once(spark);
		
	}
	
	
	/**
	 * Works only after showStartLevel has fetched the slot images. A filled slot's bar width is
	 * level divided by max, times the full width stored in type: level 3 of max 10 on a 120 pixel
	 * bar gives 36. A charged slot turns fully opaque, blinks once when it changes, and its dark
	 * cover fades out.
	 */
	public void updateBoosters() {
		if (orange[0]!=null) {
		
		int count = 0;
		for (int i=0;i<cstate.boosters.length;i++) {
			
			if (cstate.boosters[i]!=Booster.None) {
				count++;
			
				// A max of 0 leaves the bar empty instead of dividing by zero.
				if (cstate.boostermax[i]!=0) orange[i].setWidth( (cstate.boosterlevels[i]/cstate.boostermax[i])*orange[i].type); else  orange[i].setWidth(0);
				
				
				if (cstate.boosterlevels[i]>=cstate.boostermax[i]) {
					
					
					// A charged slot's bar is set full and then emptied within the same call, so
					// charged slots show the lit icon instead of a bar.
					orange[i].setWidth(orange[i].type);
						
					if (booster[i].getColor().r!=1) {
						
						animateBlinkBooster(i);
						
					}
					
					booster[i].getColor().r = 1;
					booster[i].getColor().g = 1;
					booster[i].getColor().b = 1;
					booster[i].getColor().a = 1;
					
					MaAnims.FadeOut.once(black[i]);
					orange[i].setWidth(0);
					
				}	
			}
		}
		
		
		
		
		
		// The magnify button takes the first slot not used by a booster: none used puts it on slot
		// 0, one on slot 1, two on slot 2, and three puts it left of slot 2 by the slot width plus
		// 15.
		MaImage magnify = specialImage("_magnify"); 
		MaText magnifyText = specialText("_magnifycount");
		
		if (cstate.magnify>0) {
			
			
			if (magnify.getColor().a<1) {
				MaAnims.FadeIn.once(magnify);
				MaAnims.FadeIn.once(magnifyText);
			}
			
			
			
			if (count==2) magnify.setX(booster[2].getX());
			else
			if (count==1) magnify.setX(booster[1].getX());
			else 
			if (count==0) magnify.setX(booster[0].getX());
			else magnify.setX(booster[2].getX()-booster[2].getWidth()-15);
			
			magnifyText.setX(magnify.getX()+magnify.getWidth()*0.45f);

			
			
		}
		
		
		
		
		}
		
	}
	
	
	/**
	 * Loads the success screen into group 1, marks the level FinishedSuccess and re-adds both
	 * groups so the dialog draws on top.
	 */
	public void showSuccess() {
		
		
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		interfacetime = 20;
			loadScreen("interface/finish-found",groups.get(1));interfacetime = 40;
			state.status = MsiStatus.FinishedSuccess;
			
			curIntGroup = groups.get(1);
		
		
		groups.get(0).remove();
		groups.get(1).remove();
		stage.addActor(groups.get(0));
		stage.addActor(groups.get(1));
		
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
		
		
		MaText info = (MaText) specialElements.get("_info");
		if (info!=null) info.setText(gl(cstate.goal.getTextCollected()));
		
		afterLoadingDialog();
		

		startRestoreCoins();
		
	}
	
	
	public void startRemoveCoins() {
	
	
		
	}

	
	/**
	 * Every episode has 30 levels here; getLastLevel, getFirstLevel and getChapterFromLevel all
	 * build on this.
	 */
	public int getLevelCount(int set) {
		
		return 30;
		
	}

	
	public void startRestoreCoins() {
		
		
	
		
	}
	
	/**
	 * Returns the episode whose running level total first reaches the level: 30 gives 1, 31 and 45
	 * give 2. Levels past the last episode, or at 0 and below, give 1.
	 */
	private int getChapterFromLevel(int level) {
	
		int lev = 0;
		
		for (int i=0;i<EPISODE_COUNT;i++) {
			lev+=getLevelCount(i+1);
			if (level<=lev)  return i+1;
		}
		
		return 1;
		
		
	}
	
	
	/**
	 * Reads state.level and state.episode, whatever arguments are passed.
	 */
	public String getLevelName(int level , int episode, boolean full) {
		
		return leveldata.getLevelName(state.level, state.episode, true);
		
	}
	
	
	public void actionAnimateText(MaText text) {
		
	}
	
	public void actionAnimateTextBonus(MaText text) {
		
	}
	
	
	/**
	 * Common finishing step for every dialog: level name, an animated goal picture, the end text
	 * by result, the coin total on coin levels, and the controller selection.
	 */
	public void afterLoadingDialog() {
		MaText info = (MaText) specialElements.get("_levelname");
		if (info!=null) info.setText(getLevelName(state.level, state.episode,true));
			
		
		MaText coinUnlocked = (MaText) specialElements.get("_coinunlocked");
		if (coinUnlocked!=null) coinUnlocked.hide(); 
		
				
			MaImage item = (MaImage) specialElements.get("_item");
			if (item!=null) {
				
				// The animation name is "goal-" plus the goal's enum name, used both as region and
				// atlas key.
				String goal = "goal-"+cstate.goal.name();
				Group parent = item.getParent();
				
			
				// replace the static goal image with an animated one
				if (parent!=null) {
					item.remove();
					
					
					// Animated copy at the same place and size; its animation is shifted by 70% of
					// the width and 10% of the height and plays "idle".
					Animage newItem = (Animage) addElement(parent, new Animage(), goal,(int)item.getX(),(int)item.getY(),false);
					newItem.setRotation(0);
					newItem.setHeight(item.getHeight());
					newItem.setWidth(item.getWidth());
					newItem.setOriginCenter();
					
					newItem.animated = new NeAnimated(newItem,getAnimationAtlas(goal),goal);
				
					newItem.animated.animScale = 1;
				
					newItem.animated.animShiftX = item.getWidth()*0.7f;
					newItem.animated.animShiftY = item.getHeight()*0.1f;
					newItem.animated.pushAnimation("idle", false, true);
					
					parent.addActor(newItem);
					
				
			
					if (aniitem!=null) aniitem.remove();
					aniitem = newItem;
					
				// The key is removed once replaced, so a second call on the same screen does not
				// replace the picture again.
				specialElements.remove("_item");
				}
				
				 
			}
			
	
			
			MaText endtext = specialText("_endtext");
			
			if (endtext!=null) {
				
				// Coin levels rate the share of goalmax collected: 100% or more, 80%, 75%, 50%,
				// 30%, 10%, 5%. With goalmax 50, 40 coins reach 80% and show MAGICAL!, while fewer
				// than 2.5 leave the text as loaded.
				if (state.episode=='c') {
					
					
					if (cstate.goaltotal>=cstate.goalmax) endtext.setText(gl("ENCHANTING!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.80f) endtext.setText(gl("MAGICAL!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.75f) endtext.setText(gl("SPOOKY!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.50f) endtext.setText(gl("Great!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.30f) endtext.setText(gl("Nice!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.10f) endtext.setText(gl("OK"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.05f) endtext.setText(gl("Could be better"));
					
					actionAnimateTextBonus(endtext);
					
				} else {
				
					actionAnimateText(endtext);
				
					// Other levels rate by stars from 0 to 3; any other star count shows OK.
					if (cstate.stars==0) endtext.setText(gl("Could be better"));
					else if (cstate.stars==1) endtext.setText(gl("Nice!"));
					else if (cstate.stars==2) endtext.setText(gl("Magical!"));
					else if (cstate.stars==3) endtext.setText(gl("Enchanting!"));
					else endtext.setText(gl("OK"));
				}
				
			}	
		
			
			if (state.episode=='c'){
				
				MaText t = specialText("_coinratio");
				if (t!=null) t.setText(cstate.goaltotal);
				
			}
			
			
			// With a controller, selection moves to the dialog group and the selector updates at
			// once.
			if (controller!=null) {
				controller.selectingGroup = groups.get(1);
				
				updateSelector();
				
			}
			
	}
	
	/**
	 * Rewrites the score only when it changed since the last write, or while it is 0; %,d groups
	 * thousands, so 12345 shows as 12,345 in an English locale.
	 */
	@Override
	public void updateScore() {
		
		if (state.lastupdated!=state.lastscore || state.lastscore==0) if (specialElements.containsKey("_score")) {
			MaInText text =  (MaInText) specialElements.get("_score");
			
			text.setText(""+String.format("%,d", state.lastscore));
			
			state.lastupdated = state.lastscore;
			
			Togg.log(0,"updateScore"+state.lastscore);
			
			}
		
	}
	
	
	/** Every sixth first clear of an 'l' level gives a bonus (a coin level), and the count starts again. */
	public void checkUnlockedCoinLevel() {
		if (cstate.bonusLevelCounter>=6) {
			cstate.bonusLevelCounter = 0;
			cstate.bonuses++;
			cstate.savePersistent(this);
		}
	}
	
	/**
	 * Coin episodes get the coin result screen; other episodes get the finish screen, where the
	 * bonus button shows only if checkUnlockedCoinLevel raised the bonus count during this call.
	 */
	public void showFinishLevel() {
		
		grGrid.setTouchable(Touchable.disabled);
		
		if (aniitem!=null) aniitem.remove();
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		interfacetime = 20;
		
		if (state.episode=='c') {
			
			loadScreen("interface/coinlevel",groups.get(1));
		
		} else {
			
			loadScreen("interface/finish",groups.get(1));
			
			// Bonus count before the check; no increase means the bonus button and text are
			// hidden.
			int bonuses = cstate.bonuses;
			checkUnlockedCoinLevel();
			if (bonuses>=cstate.bonuses) {
				specialImage("_bonusbutton").hide();
				specialText("_bonustext").hide();
			}			
			
		}
			
		interfacetime = 40;
		curIntGroup = groups.get(1);
	
	
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
		
		
		// Score and stored highscore are written with Mel.addZeroDots; texts missing from the
		// screen are skipped.
		MaText t = specialText("_scoretext");
		if (t!=null) t.setText(gl("Score:")+" "+Mel.addZeroDots(cstate.score));
		
		t = specialText("_highscoretext");
		if (t!=null) t.setText(gl("Highscore:")+" "+Mel.addZeroDots(leveldata.loadLevelHighscore(state.level, state.episode)));
		
		
		afterLoadingDialog();

		
	}
	
	
	/**
	 * 0 for episode 'c' and every episode other than 'l'. For 'l' it rises by 0.1 per block of ten
	 * levels, from 0.2 below level 10 to 1 from level 80 on; level 25 gives 0.4.
	 */
	public float getLevelStarValue(char episode, int level) {
		
		if (episode=='c') return 0;
		
		if (episode=='l') {
			if (level<10) {
				return 0.2f;
			} else
			if (level<20) {
				return 0.3f;
			} else
			if (level<30) {
				return 0.4f;
			} else
			if (level<40) {
				return 0.5f;
			} else
			if (level<50) {
				return 0.6f;
			} else
			if (level<60) {
				return 0.7f;
			} else
			if (level<70) {
				return 0.8f;
			} else
			if (level<80) {
				return 0.9f;
			} else
			if (level<90) {
				return 1;
			} else
			return 1;
		} else {
	
				return 0;
		
			
		}
		
	}
		
	
	
	/**
	 * Acts only on a screen that has _amount0, the coin store; it shows the three coin amounts and
	 * fixed price labels.
	 */
	public void storeRefreshData() {
		
		
		if (specialText("_amount0")!=null) {
		
			
			coinsGetPrices();
			MaText t = specialText("_amount0");
			t.setText(String.format("%,d",coinsfor[0]));
			t = specialText("_amount1");
			t.setText(String.format("%,d",coinsfor[1]));
			t = specialText("_amount2");
			t.setText(String.format("%,d",coinsfor[2]));
			
			

			specialText("_price0").setText("$2");
			specialText("_price1").setText("$5");
			specialText("_price2").setText("$6");
	
		
		}
		
	}
	
	/**
	 * Coin amounts for the three store offers, indexed 0 to 2 as in addCoins and the store texts.
	 */
	public void coinsGetPrices() {

		coinsfor[0] = 2000;
		coinsfor[1] = 20000;
		coinsfor[2] = 22000;
		
		
	}
	
	/**
	 * Adds the coins of offer i and saves; i must be 0, 1 or 2.
	 */
	public void addCoins(int i) {
		
		coinsGetPrices();
		
		cstate.coins+=coinsfor[i];
		
		cstate.savePersistent(this);
		
		
		
	}
	
	/**
	 * In the store round it goes back; otherwise it returns to the failure dialog, and when
	 * nothing was bought it also moves that dialog to its retry state.
	 */
	public void hideStore(boolean bought) {
		
		if (round.equals("store")) {
			back();
		} else 
		if (!bought) {
			hideDialogs();
			showFailureLevel();

			showFailureLevelNext();
		} else {
			hideDialogs();
			showFailureLevel();
		}
		
		
		
	}
	
	/**
	 * Short of coins, it opens the coin store when billing answers nonzero and shows a message
	 * otherwise. With enough coins it pays, sets moves to 5, resumes play and raises the next
	 * price along 10, 20, 30, 50, 100, 200, 500, 1000, 2000, then 5000 for any other value.
	 */
	public void showFailureLevelAdd5Moves() {

		
		grGrid.setTouchable(Touchable.disabled);
		
		if (cstate.coins<cstate.priceAdd5Moves) {
			
			app.order("billing:store");
			// The answer to the billing order is read right after it; 0 means purchases are not
			// active.
			if (app.getIAnswer()==0) {
				
				app.order(":In-app purchases not active.");
				
			} else {

				hideDialogs();
				groups.get(1).clear();
				loadScreen("interface/coinstore",groups.get(1));
				storeRefreshData();
				
			}
			
		} else {
		
			
			cstate.coins -=cstate.priceAdd5Moves;
			// The balance never goes below 0, even if the price changed after the check.
			if (cstate.coins<0) cstate.coins = 0;
			
			cstate.savePersistent(this);
			
			
			// Moves are set to 5, not added, since this offer is made when none are left.
			cstate.moves = 5;
			

			// each purchase raises the price of the next one
			if (cstate.priceAdd5Moves==10) {
				cstate.priceAdd5Moves = 20; 
			} else
			if (cstate.priceAdd5Moves==20) {
				cstate.priceAdd5Moves = 30; 
			} else
				if (cstate.priceAdd5Moves==30) {
					cstate.priceAdd5Moves = 50; 
				} else	
			if (cstate.priceAdd5Moves==50) {
				cstate.priceAdd5Moves = 100; 
			} else
			if (cstate.priceAdd5Moves==100) {
				cstate.priceAdd5Moves = 200; 
			} else
			if (cstate.priceAdd5Moves==200) {
				cstate.priceAdd5Moves = 500; 
			} else
			if (cstate.priceAdd5Moves==500) {
				cstate.priceAdd5Moves = 1000; 
			} else
			if (cstate.priceAdd5Moves==1000) {
				cstate.priceAdd5Moves = 2000; 
			} else
			if (cstate.priceAdd5Moves==2000) {
				cstate.priceAdd5Moves = 5000; 
			} else
				cstate.priceAdd5Moves = 5000; 
			
			// Play resumes at once; updateLevelData shows the new moves count.
			state.status = MsiStatus.InGame;
			updateLevelData(false,false);

			hideDialogs();
			
		}	
	}
	
	/**
	 * Final failure state: retry and back fade in, the add-moves offer is hidden, and a sound
	 * plays. The near-miss sound is used when goaltotal is above goalmax minus 2, so 19 of 20
	 * counts as close and 18 does not.
	 */
	public void showFailureLevelNext() {
		
		grGrid.setTouchable(Touchable.disabled);
		
		MaText t =specialText("_bettertime");
		t.addAction(Actions.alpha(1,10));
		
		t =specialText("_retrytext");
		t.addAction(Actions.alpha(1,10));
		
		MaImage i =specialImage("_retry");
		i.addAction(Actions.alpha(1,10));
		i =specialImage("_backbutton");
		i.addAction(Actions.alpha(1,10));
		
		
		
		
		specialText("_movestexta").hide();
		specialText("_movestextb").hide();
		
		specialText("_textyes").hide();
		specialText("_textno").hide();
		
		specialImage("_moves1").hide();
		specialImage("_buttonyes").hide();
		specialImage("_buttonno").hide();
		
		
		
		
		if (cstate.goaltotal>cstate.goalmax-2) {
			play(StoneSound.DisappointmentClose);
		} else {
			play(StoneSound.Disappointment);
		}
		
		// Every final failure is counted in the stats.
		stats.intInc("Failure", 1);
		
		
	}
	
	
	
	/**
	 * Coin levels end here with the coin result screen and a win sound. Other levels show the
	 * failure dialog with the add-five-moves offer priced by priceAdd5Moves, retry and back
	 * hidden, and board group hidden. If purchases are off and coins are short, the offer is
	 * skipped straight to showFailureLevelNext.
	 */
	public void showFailureLevel() {
		
		grGrid.setTouchable(Touchable.disabled);
		
		if (aniitem!=null) aniitem.remove();
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();

		reportFailure();
		
		
		
		interfacetime = 20;
		if (state.episode=='c') {
			play(StoneSound.Win1);
			loadScreen("interface/coinlevel",groups.get(1));
		} else {
			play(StoneSound.Fail1);
			loadScreen("interface/failure",groups.get(1));
	
		
		}
		interfacetime = 40;
		groups.get(0).setVisible(false);
		// Status goes back to NotStarted, so hideStartLevel can resume play after five moves are
		// bought.
		state.status = MsiStatus.NotStarted;
		curIntGroup = groups.get(1);
	
	
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
		
		
		MaText t =specialText("_bettertime");
		if (t!=null) t.hide();
		
		t =specialText("_retrytext");
		if (t!=null) t.hide();
		
		MaImage  i =specialImage("_retry");
		if (t!=null) i.hide();
		
		i =specialImage("_backbutton");
		if (t!=null) i.hide();
		
		
		
		i =specialImage("_moves1");

		// The offer picture is the coin region named after the current price, such as coin20.
		if (i!=null)
		i.region = getRegion("coin"+cstate.priceAdd5Moves);
		
		
		
		afterLoadingDialog();

		
		app.order("billing:store");
		if (app.getIAnswer()==0)
			if (cstate.coins<cstate.priceAdd5Moves)
				showFailureLevelNext();
		
		
		
		
	}

	
	
	
	/**
	 * Acts only on the level round: shows the board, makes the dialog group untouchable and fades
	 * it over 10, then returns selection to the board and closes the options.
	 */
	public void hideDialogs() {
		
		if (round.equals("level")) {
			groups.get(0).setVisible(true);
			makeGroupUntouchable(groups.get(1));
			groups.get(1).addAction(Actions.alpha(0,10));
			curIntGroup = groups.get(0);
	
			if (aniitem!=null)  MaAnims.FadeOut.remove(aniitem);
			
			hideMoveSelector();
			options.hideOptions();
			
			
		}
		
	}
	
	
	
	
	/**
	 * Gives touches back to grid cells; with a controller it queues selection of the swappable
	 * stone closest to the centre cell of cstate.grid, or of the options button when none can be
	 * swapped.
	 */
	public void hideMoveSelector() {
		
		Logg.list("hideMoveSelector", grGrid.getTouchable());
		
		grGrid.setTouchable(Touchable.childrenOnly);
		if (controller!=null) {

			// Distance start far above any board distance, so the first swappable stone always
			// becomes the first candidate.
			float mindistance = 10000;

			// select the swappable stone closest to the grid center
			MaInImage center =  cstate.grid[StoneState.maxmapx/2][StoneState.maxmapy/2];
			MaInImage target = null;
			
			for (int x=0;x<StoneState.maxmapx;x++) {
				for (int y=0;y<StoneState.maxmapy;y++) {
					
						Stone stone = cstate.getFromMapFull(x, y);
					
						if (stone!=null && stone.isSwappable(cstate))	{
							
							MaInImage in = cstate.grid[x][y];
						
							float d = in.dstc(center);
							if (d<mindistance) {
								mindistance = d;
								
								target = in;
								
							}			
						
					}
					
					
					
				}
			}
			
			if (target==null)
				target = getSpecialInImage("_showoptions");
			
			
			// The next updateSelector jumps to the new target instead of easing from the old one.
			selectorreset = true;
			
			addToDo("select", target);

			Logg.list("SELECTED:", target.click);
		}
	
	}


	/**
	 * Recounts the three key kinds: from stones, where item or subitem counts and each stone adds
	 * at most one key with Key1 tested first, and from back items inside the grid. The stone scan
	 * starts at a negative row through getFromMapFull.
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
				// Back items are read only inside the grid, so negative rows add keys from stones
				// alone.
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

	/**
	 * Resets every stone's lives from its type and blocker, including the rows above and below the
	 * visible board.
	 */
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
	 * Shows moves and eases the goal counter toward goaltotal: more than 10 behind adds 5,
	 * otherwise 1, and each step schedules another call 5 frames after the current delay. From 3
	 * toward 30 the shown value goes 8, 13, 18, 23, then 24 to 30 one by one. Reaching goalmax
	 * schedules success once, 30 frames after the delay.
	 */
	public void updateLevelData(boolean justStart, boolean timeUpdate) {
		updateMoves(cstate.moves);
		MaText t = specialText("_goaltext");
		if (t != null) {
			if (cstate.goaltotal - 10 > cstate.goaltotaltemporary) {
				cstate.goaltotaltemporary += 5;
				frameScheduledUpdate = frame + stonecontroller.delay + 5;
			} else if (cstate.goaltotal > cstate.goaltotaltemporary) {
				cstate.goaltotaltemporary++;
				frameScheduledUpdate = frame + stonecontroller.delay + 5;
			} else {
				cstate.goaltotaltemporary = cstate.goaltotal;
			}
			
			// A total that overtakes goalmax raises goalmax with it, so the counter never shows
			// more than the maximum.
			if (cstate.goaltotal>cstate.goalmax) {
				cstate.goalmax=cstate.goaltotal;
				frameScheduledUpdate = frame + stonecontroller.delay + 5;				
			}
			
			t.setText(cstate.goaltotaltemporary);
		}

		// Goals are recounted before the success test, so items that appear or burn during play
		// change goalmax here.
		calculateNumberOfGoals();
		if (cstate.goaltotal >= cstate.goalmax) {
			// successState guards the schedule, so later updates after reaching the goal do not
			// move the success frame again.
			if (successState == 0) {
				successState = 1;
				frameScheduledSuccess = frame + stonecontroller.delay + 30;
			}
		}

		updateBoosters();
	}

	/**
	 * Acts on an existing stone not covered from above. A live stone with a blocker that
	 * explosions break loses force lives unless it has an uber blocker, and blockers that allow
	 * one hit per frame ignore a second hit in the same frame. Mushroom parts A, B and D remove
	 * the stone at (x, y-1), (x-1, y-1) and (x-1, y). A stone whose type explosions destroy is
	 * removed at the controller's current delay, not the given one.
	 */
	public void hitMap(int x, int y, int delay, int force) {
		Stone there = cstate.getFromMap(x, y);
		if (there != null && cstate.notBlockedAbove(there.posx, there.posy)) {
			if (there.lives > 0) {
				if (there.blocker != null && there.blocker.isDestroyedByExplosions() && there.uberblocker == StoneItemType.None) {
					if (there.blocker.hittableOncePerFrame()) {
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
					stonecontroller.removeStone(there, stonecontroller.delay);
				}
			}
		}
	}

	/**
	 * Back images are atlas regions named "back" plus the enum name.
	 */
	public TextureAtlas.AtlasRegion getBackRegion(StoneItemType type) {
		return getRegion("back" + type.name());
	}

	/**
	 * Item images are atlas regions named "item" plus the enum name.
	 */
	public TextureAtlas.AtlasRegion getItemRegion(StoneItemType type) {
		return getRegion("item" + type.name());
	}

	/**
	 * Each star part needs starCount hits; the frame is stored so hitBack counts one hit per part
	 * per frame.
	 */
	public void hitStar(int x, int y, int part, int delay) {
		cstate.starCount[part]--;
		// the last hit the star needs earns it
		if (cstate.starCount[part] == 0) { cstate.stars++; cstate.hasStar[part] = true; }
		lastHitStar[part] = frame;
	}

	/**
	 * Sand wears one step per hit, from Sand4 down to Sand1 and then None; the last step counts
	 * the sand, scales the back image out and releases the item under it through freeItem. Other
	 * backs only get their region refreshed.
	 */
	public void hitBack(int x, int y, int delay, int force) {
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

				if (backto == StoneItemType.None) {
					MaAnims.ScaleOut.once(cstate.gridbacks[x][y], delay);
				} else {
					cstate.gridbacks[x][y].region = getBackRegion(map.backs[x][y]);
				}
			}
			// Star cells take hits only from force below 10 and only once per frame per star part.
			for (int part = 0; part < 3; part++) {
				if (force < 10 && lastHitStar[part] != frame && x == cstate.starX[part] && y == cstate.starY[part]) {
					hitStar(x, y, part, delay);
				}
			}

		}
	}

	/**
	 * True for the four edge neighbours only; diagonals and the same cell give false.
	 */
	private boolean isNeighbour(int testX, int testY, int sourceX, int sourceY) {
		return (testY == sourceY && (testX == sourceX + 1 || testX == sourceX - 1)) || (testX == sourceX && (testY == sourceY + 1 || testY == sourceY - 1));
	}

	/**
	 * Does nothing unless the cell has a fire image. Then it flashes that image and, by the type's
	 * flags, hits the cell and its four neighbours and also the back layer.
	 */
	public void hitGrid(int x, int y, int delay, int force, StoneType type) {
		MaImage im = cstate.getFireFromMap(x, y);
		if (im != null) {
			im.addSequence(Actions.delay(delay), Actions.alpha(1f, 5f), Actions.alpha(0f, 15f));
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

	/**
	 * Forms bound groups, fills empty map cells with RandomSpecial stones, rebuilds the four
	 * groups, draws the stones inside the visible board, restacks animated ones, marks the board
	 * in play, checks moves and draws the border fringes.
	 */
	public void drawMap() {
		bindGroups();

		// fill empty cells of the map
		for (int x = 0; x < map.map.length; x++) {
			for (int y = 0; y < map.map[x].length; y++) {
				if (map.map[x][y] == null)
					StoneLoader.addStone(map, this, x, y, StoneType.RandomSpecial);
			}
		}

		// Score starts at 0 for each drawn map, and updateScore writes it since a score of 0
		// always forces a rewrite.
		cstate.score = 0;

		updateScore();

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
		// the grid goes straight into the screen's group, where the controller looks for its cells
		grLevel.addActor(grShadows);
		grLevel.addActor(grBlinks);
		// grLevel goes to index 0 and then grGrid before it, so the grid draws first and the
		// stones over it, both behind the rest of group 0.
		groups.get(0).addActorAt(0, grLevel);
		groups.get(0).addActorAt(0, grGrid);

		for (int x = 0; x < map.map.length; x++) {
			for (int y = 0; y < map.map[x].length; y++) {
				if (x < StoneState.maxmapx && y < StoneState.maxmapy) {
					if (map.map[x][y] != null) {
						drawStoneImages(map.map[x][y], true, StoneAnimation.PopUp, 0);
					}
				}
			}
		}
		// Runs after every stone is drawn, because it moves animated stones before grBlinks' first
		// child, which needs the children from the first pass.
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

		stonecontroller.checkPossibleMoves(true);
		drawMapBorders();
	}

	/**
	 * Draws strips at 40% alpha along every edge between a filled and an empty cell, joining runs
	 * into single strips. fringe is 10% of a stone's height, 8 pixels for an 80 pixel stone. One
	 * pass walks columns for left and right edges, the other walks rows from y=-1 for top and
	 * bottom edges.
	 */
	public void drawMapBorders() {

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

		// Bounds run one past the board so every strip meets an empty cell at the end of its
		// column and is closed.
		for (int x = 0; x < StoneState.maxmapx + 1; x++) {
			for (int y = 0; y < StoneState.maxmapy + 1; y++) {
				boolean empty = cstate.isEmpty(x, y);

				if (!empty) {
					if (cstate.isEmpty(x - 1, y)) {
						if (lastSparkLEFT == null) {
							// Each new strip comes from poolOfImages and goes to the back of
							// grGrid; later cells in the same run only lengthen it by one stone
							// height.
							MaImage spark = addElement(grGrid, poolOfImages.obtain(), "borderfringe", 0, 0, false);
							borders.add(spark);
							spark.setWidth(fringe);
							spark.setHeight(StoneSetup.stoneHeight - fringe);
							spark.setPosition(Stone.getStoneX(x) - fringe, Stone.getStoneY(y) + 1);
							spark.getColor().a = 0.4f;
							spark.remove();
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
					// On an empty cell the open side strips grow one fringe more, to reach the
					// corner, and are closed.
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

		// True when the previous cell in the row was empty; a new top strip then starts one fringe
		// further left and wider, otherwise one fringe further right and narrower.
		boolean leftWasEmpty = false;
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

					// At a gap a top strip grows by two fringes and a bottom strip by one before
					// they are closed.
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

	/**
	 * For stones with an animated image, the stone moves before grBlinks' first child, then the
	 * above and the mask are placed right after it, ending as stone, mask, above from back to
	 * front.
	 */
	private void afterdrawStoneImages(Stone stone) {
		if (stone.stone != null && stone.stone.animated != null) {
			stone.stone.remove();
			stone.mask.remove();
			grBlinks.addActorBefore(grBlinks.getChildren().get(0), stone.stone);
			if (stone.above != null) {
				stone.above.remove();
				grBlinks.addActorAfter(stone.stone, stone.above);
			}

			grBlinks.addActorAfter(stone.stone, stone.mask);
		}

		// Keys are recounted after each stone, so the last stone leaves the counts up to date.
		countKeys();
	}

	public void animateLineVertical(int lastCount, int x, int y, int delay) {
		animateLineVertical(lastCount, x, y, delay, null);
	}

	/**
	 * Draws only when lastCount is at least maxmapx. The line is a horizontal strip of maxmapx
	 * stones rotated 90 degrees about its bottom-left corner and placed at the right edge of
	 * column x, so after rotation it covers column x upward from the grid bottom. A colour tints
	 * it instead of only fading it in; either way it returns to poolOfImages.
	 */
	public void animateLineVertical(int lastCount, int x, int y, int delay, Color c) {
		if (lastCount >= StoneState.maxmapx) {
			MaImage spark = addElement(grBlinks, poolOfImages.obtain(), "line", x, y, false);

			spark.setHeight(StoneSetup.stoneHeight);
			spark.setWidth(StoneSetup.stoneWidth * StoneState.maxmapx);
			spark.getColor().a = 0;
			spark.setOrigin(0, 0);
			spark.setRotation(90);
			spark.setX(StoneSetup.gridLeft + (x + 1) * StoneSetup.stoneWidth);
			spark.setY(StoneSetup.gridBottom + 0 * StoneSetup.stoneHeight);
			if (c==null) spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
			else spark.addAction(Actions.sequence(Actions.delay(delay), Actions.color(c, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
		}
	}

	public void animateLineHorizontal(int lastCount, int x, int y, int delay) {
		animateLineHorizontal(lastCount, x, y, delay, null);
	}

	/**
	 * Draws only when lastCount is at least maxmapx: a strip of maxmapx stones along row y, from
	 * the grid's left edge, back to the pool after fading out.
	 */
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

	/**
	 * Rune image five stones wide, centred on cell (x, y), fading in over 5, holding 10 and fading
	 * out over 10; color is not applied.
	 */
	public void animate25Square(int x, int y, int delay, Color color) {
		MaImage spark = addElement(grBlinks, poolOfImages.obtain(), "rune", x, y, false);
		spark.setHeight(StoneSetup.stoneHeight * 5);
		spark.setWidth(StoneSetup.stoneWidth * 5);
		spark.getColor().a = 0;
		spark.setCenterX(StoneSetup.gridLeft + x * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2);
		spark.setCenterY(StoneSetup.gridBottom + y * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2);
		spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
	}
	
	/**
	 * Same timing and size as animate25Square with the "x" image.
	 */
	public void animateSpike(int x, int y, int delay, Color color) {
		MaImage spark = addElement(grBlinks, poolOfImages.obtain(), "x", x, y, false);
		spark.setHeight(StoneSetup.stoneHeight * 5);
		spark.setWidth(StoneSetup.stoneWidth * 5);
		spark.getColor().a = 0;
		spark.setCenterX(StoneSetup.gridLeft + x * StoneSetup.stoneWidth + StoneSetup.stoneWidth / 2);
		spark.setCenterY(StoneSetup.gridBottom + y * StoneSetup.stoneHeight + StoneSetup.stoneHeight / 2);
		spark.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 5), Actions.delay(10), Actions.alpha(0, 10), MaActions.returnToPool(poolOfImages, spark), Actions.removeActor()));
	}
 // group for effect images
	
	/** Animate element on the screen */
	public void animateScreen(float x,float y,int count,Color color){
		// Centred on the board's middle cell, whatever position is passed; the square grows 13
		// times over 65 frames while it fades.
		float xx = Stone.getStoneX(StoneState.maxmapx/2);
		float yy = Stone.getStoneY(StoneState.maxmapy/2);
				
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "square",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		// put behind all other level elements
		im.remove();
		// Moved to the start of grLevel's children so it draws behind every stone.
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
		// Fades in over 5, holds 35 and fades out over 25, then returns to poolOfImages.
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}

	
	/** Animate element on the screen */
	public void animateColorBombPinata(float xx,float yy,int count){
		
		// Light burst that cycles through seven colours 10 frames each and ends fully transparent
		// before it returns to the pool.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "lightburst3",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addSequence(delay(count),color(new Color(1.0f,0.2f,0.2f,1f),10),color(new Color(1.0f,1.0f,0.2f,1f),10),
				color(new Color(0.2f,1.0f,1.0f,1f),10),
				color(new Color(0.2f,0.2f,1.0f,1f),10),
				color(new Color(1.0f,0.2f,1.0f,1f),10),
				color(new Color(1.0f,0.2f,0.2f,1f),10),
				color(new Color(0.2f,1.0f,0.2f,1f),10),
				color(new Color(1.0f,1.0f,1.0f,0f),10),
				returnToPool(poolOfImages,im),removeActor());
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
	}
	
	/** Animate element on the screen */
	public void animateColorBomb(float xx,float yy,int count,Color color){
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "lightburst3",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		// A null colour keeps the image's own tint; alpha is set to 0 either way before the fade
		// in.
		if (color!=null)
		im.setColor(color);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}

	/** Animate element on the screen */
	public void animateCrystalBomb(float xx,float yy,int count,Color color){
		
		// Same timing as animateColorBomb with the crystal image, growing only 6 times instead of
		// 13.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "crystalExplosion",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		if (color!=null)
		im.setColor(color);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addAction(sequence(delay(count), scaleTo(6f, 6f, 65f)));
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}
	
	
	/** Animate element on the screen */
	public void animateColorBombSpecial(float xx,float yy,int count,Color color){
		
		// The colour is applied without a null test, so callers pass one.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "lightburst2",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		im.setColor(color);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 65f)));
		im.addAction(sequence(delay(count),alpha(0f,0f),alpha(1f,5f),delay(35),alpha(0f,25f),returnToPool(poolOfImages,im),removeActor()));
	}
	
	/** Animate element on the screen */
	public void animateNineSquare(int posx,int posy,int count,Color color){
			
		// Rune image three stones wide centred on the cell; with a colour it tints to it instead
		// of fading in plain.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "rune",posx,posy,false);
		
		im.setHeight(StoneSetup.stoneHeight*3);
		im.setWidth(StoneSetup.stoneWidth*3);
		
		im.getColor().a = 0;
		
		im.setCenterX(StoneSetup.gridLeft + posx*StoneSetup.stoneWidth + StoneSetup.stoneWidth/2);
		im.setCenterY(StoneSetup.gridBottom + posy*StoneSetup.stoneHeight + StoneSetup.stoneHeight/2);
		
		if (color==null){
			im.addAction(sequence(delay(count),alpha(1f,5f),delay(10),alpha(0f,10f),returnToPool(poolOfImages,im),removeActor()));
		}else{
			im.addAction(sequence(delay(count),color(color,5f),delay(10),alpha(0f,10f),returnToPool(poolOfImages,im),removeActor()));
			
		}
		
	}

	/** Animate element on the screen */
	public void animateSquare(int posx,int posy,int count,Color color){
			
		// Square one and a half stones wide, offset 0.3 of a stone from the cell's corner.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "square",posx,posy,false);
		
		im.setHeight(StoneSetup.stoneHeight*1.5f);
		im.setWidth(StoneSetup.stoneWidth*1.5f);
		
		im.getColor().a = 0;

		im.setX(StoneSetup.gridLeft + posx*StoneSetup.stoneWidth + StoneSetup.stoneWidth*0.3f);
		im.setY(StoneSetup.gridBottom + posy*StoneSetup.stoneHeight + StoneSetup.stoneHeight*0.3f);
		
		
		im.addAction(sequence(delay(count),alpha(1f,5f),delay(10),alpha(0f,10f),returnToPool(poolOfImages,im),removeActor()));
		
	}
	
	
	
	/**
	 * Skips stones without an image; a puff at the stone's shadow position fades to half and then
	 * out over 50 frames while doubling in size.
	 */
	public void animateReducingCloud(Stone p,int count){
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "circlepoof",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		im.addAction(sequence(delay(count),alpha(0.5f,2f),alpha(0f,50f),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(2f,2f,25)));
		

	}
	
	
	/**
	 * Stone outline at the shadow position, fading to half and out over 30 frames with sine
	 * easing, doubling in size.
	 */
	public void animateReducingStone(Stone p,int count){
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "stoneborder",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		im.addAction(sequence(delay(count),alpha(0.5f,2f),alpha(0f,30f,Interpolation.sineOut),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(2f,2f,25)));

	}

	/**
	 * Ghost drop that starts at half scale, grows to 1.5, and rises 180 pixels over 30 frames
	 * while it fades.
	 */
	public void animateReducingGhost(Stone p,int count){
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "ghostdrop",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setProportionalWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		im.setScaleX(0.5f);
		im.setScaleY(0.5f);
		
		im.addAction(sequence(delay(count),alpha(0.8f,5f),alpha(0f,40f,Interpolation.sineOut),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(1.5f,1.5f,30,Interpolation.sineOut)));
		// ghost floats upwards while fading
		im.addAction(sequence(delay(count),moveTo(im.getX(),im.getY()+180f,30,Interpolation.sineOut)));

	}

	
	/**
	 * Same puff as animateReducingCloud for gems.
	 */
	public void animateReducingGem(Stone p,int count){
		if (p.stone == null) return;
		
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "circlepoof",1,1,false);
		
		
		im.setX(Stone.getShadowX(p.posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(p.posy)+StoneSetup.stoneHeight*0.06f);
		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		im.addAction(sequence(delay(count),alpha(0.5f,2f),alpha(0f,50f),returnToPool(poolOfImages,im),removeActor()));
		im.addAction(sequence(delay(count),scaleTo(2f,2f,25)));
		

	}
	/** Add small dark blue shape that grows and fades */
	public void smallDarkBlueShape(int posx,int posy,Stone p,int delay,float scale){
		// Placed on cell posx, posy at its shadow position; it fades to 0.9 and out over 20 frames
		// while scaling to the given scale.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "maskDarkBlue",1,1,false);
		
		im.setX(Stone.getShadowX(posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(posy)+StoneSetup.stoneHeight*0.06f);

		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		
		im.addDelayed(delay,alpha(0.9f,5f),alpha(0f,20f),returnToPool(poolOfImages,im),removeActor());
		im.addDelayed(delay, scaleTo(scale,scale, 25));
		
		
	}
	/** Add small pink-tinted shape that grows and fades */
	public void smallDarkPinkShape(int posx,int posy,Stone p,int delay,float scale){
		// Same mask as the blue shape, tinted pink and scaled 1.2 times further.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "maskDarkBlue",1,1,false);
		
		im.setX(Stone.getShadowX(posx)+StoneSetup.stoneWidth*-0.03f);
		im.setY(Stone.getShadowY(posy)+StoneSetup.stoneHeight*0.06f);

		im.setHeight(StoneSetup.stoneHeight);
		im.setWidth(StoneSetup.stoneWidth);
		
		im.setOriginCenter();
		
		im.getColor().a = 0;
		im.getColor().r = 1f;
		im.getColor().g = 0.5f;
		im.getColor().b = 0.8f;
		
		im.addDelayed(delay,alpha(0.9f,5f),alpha(0f,20f),returnToPool(poolOfImages,im),removeActor());
		im.addDelayed(delay, scaleTo(scale*1.2f,scale*1.2f, 25));
		
		
	}

	
	
	
	/** Animate element on the screen */
	public void animatePoofCircle(float xx,float yy,int count){
		
		// White puff tinted through three teal shades twice, then faded out while growing 13 times
		// over 75 frames.
		MaImage im = addElement(grBlinks, poolOfImages.obtain(), "poofwhite",0,0,false);
		
		im.setHeight(StoneSetup.stoneHeight*2);
		im.setWidth(StoneSetup.stoneHeight*2);
		im.getColor().a = 0;
		im.setCenterX(xx+StoneSetup.stoneWidth/2-12);
		im.setCenterY(yy+StoneSetup.stoneWidth/2+5);
		im.setOriginCenter();
		
		im.remove();
		grLevel.addActorBefore(grLevel.getChildren().get(0),im);
		
		im.addAction(sequence(delay(count),moveTo(xx+StoneSetup.stoneWidth/2-12-im.getWidth()/2,yy+StoneSetup.stoneWidth/2+5-im.getWidth()/2,0f),moveTo(im.getX(),im.getY(),10f)));
		
		im.addSequence(delay(count),color(new Color(0.0859375f,0.875f,0.75f,1f),10),
				color(new Color(0.0703125f,0.74609375f,0.6796875f,1f),10),
				color(new Color(0f,0.67578125f,0.68359375f,1f),10),
				color(new Color(0.0859375f,0.875f,0.75f,1f),10),
				color(new Color(0.0703125f,0.74609375f,0.6796875f,1f),10),
				color(new Color(0f,0.67578125f,0.68359375f,1f),10),

				color(new Color(0.0703125f,0.74609375f,0.6796875f,0.75f),10),
				color(new Color(0.0859375f,0.875f,0.75f,0.5f),10),
				color(new Color(0.0859375f,0.0859375f,0.0859375f,0f),10),
				
				returnToPool(poolOfImages,im),removeActor());
		
		im.addAction(sequence(delay(count), scaleTo(13f, 13f, 75f)));
	}



	/**
	 * Returns true when it has set up the removal animation itself, false to leave removal to the
	 * caller. Acorns are taken only on a nut goal and flowers only on the Flowers goal; mushroom
	 * clouds, coins, chests and bees are always taken.
	 */
	public boolean animateRemoval(Stone s, int creatureX, int creatureY, int delay)
	{
		if (s.type.isAcorn() && s.stone!=null)
		{		
			// collecting goal?
			if (cstate.goal.isNut())
			{
				// The acorn joins group 0 so it can fly over the board to the goal icon, 12% in
				// and 5% up from its corner, in 30 frames after two scale steps.
				MaImage goalimage = specialImage("_goalimage");
				s.stone.addSequence(	Actions.delay(delay),
										MaActions.addToGroup(groups.get(0)),
										Actions.scaleTo(2, 2, 10),
										Actions.scaleTo(1.5f, 1.5f, 5),
										Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f), 
												goalimage.getY()+goalimage.getHeight()*(0.05f), 30));

				s.shadow.addSequence(	Actions.delay(delay), 
						Actions.scaleTo(2, 2, 10),
						Actions.scaleTo(1.5f, 1.5f, 5),
						Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f), 
								goalimage.getY()+goalimage.getHeight()*(0.05f), 30));
				// Normal removal runs 40 frames later, after the 10 + 5 + 30 frames of the flight.
				StoneAnimation.SimpleRemove.animate(s, delay+40);

				s.stone.remove();
				grBlinks.addActorAt(0, s.stone);
				return true;
			}
		}
		else if (s.type==StoneType.MushroomC || s.type==StoneType.MushroomSmall || s.type==StoneType.ImmediatelyMushroomCloud)
		{
			if (s.shadow!=null) 
			{				
				// The shadow fades over 10 and goes back to the pool 80 frames later; the field is
				// cleared so later code does not touch the pooled image.
				s.shadow.addAction(	Actions.sequence(
									Actions.delay(delay), 
									Actions.alpha(0, 10), 
									Actions.delay(70),
									MaActions.returnToPool(poolOfImages,s.shadow), 
									Actions.removeActor()));
				s.shadow = null;
			}

			if (s.stone!=null)
			{
				// The stone image bounces to 3.5 times size and fades over 60 frames, then returns
				// to the pool 610 frames after the delay; stone, mask and shadow fields are nulled
				// once handed to their sequences.
				animatePoofCircle(s.stone.getCenterX(),s.stone.getCenterY(), delay);
// animation
				s.stone.addSequence(
						Actions.delay(delay), Actions.scaleTo(3.5f, 3.5f, 60, Interpolation.bounce));
				s.stone.addSequence(
						Actions.delay(delay), Actions.alpha(0, 60, Interpolation.bounce));
				Action retClear = 	Actions.sequence(
								Actions.delay(delay+10+600),
								MaActions.returnToPool(poolOfImages,s.stone), 
								Actions.removeActor());
				
				s.stone.addAction(retClear);
				s.stone=null;
			}

			if (s.mask!=null)
			{
				s.mask.addAction(	Actions.sequence(
						Actions.delay(delay), 
						Actions.alpha(1, 5), 
						Actions.alpha(0, 5),
						Actions.delay(300),
						Actions.delay(290),
						MaActions.returnToPool(poolOfImages,s.mask),
						Actions.removeActor()));
				s.mask=null;
			}
			return true;		
		}	
		else if (s.type.isFlower())
		{
			if (cstate.goal==StoneGoal.Flowers)
			{
				// collecting goal?
				MaImage goalimage = specialImage("_goalimage");
				float middlex = StoneState.getMapCenterX();
				float middley = StoneState.getMapCenterY();

				float mx = middlex-s.stone.getWidth()/2;
				float my = middley-s.stone.getHeight()/2;
				// Flowers fly to the goal icon like acorns when the goal is Flowers; otherwise
				// false leaves removal to the caller.
				s.stone.addSequence(	Actions.delay(delay),
										MaActions.addToGroup(groups.get(0)),
										Actions.scaleTo(2, 2, 10),
										Actions.scaleTo(1.5f, 1.5f, 5),
										Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));

				s.shadow.addSequence(	Actions.delay(delay),
										Actions.scaleTo(2, 2, 10),
										Actions.scaleTo(1.5f, 1.5f, 5),
										Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));
				StoneAnimation.SimpleRemove.animate(s, delay+40);

				return true;
			}
		}
		else if (s.type.isCoin())
		{
			// collecting coins animation		
			MaImage goalimage = specialImage("_goalimage");
			float middlex = StoneState.getMapCenterX();
			float middley = StoneState.getMapCenterY();

			float mx = middlex-s.stone.getWidth()/2;
			float my = middley-s.stone.getHeight()/2;
			// Coins always fly to the goal icon, whatever the goal.
			s.stone.addSequence(	Actions.delay(delay),
									MaActions.addToGroup(groups.get(0)),
									Actions.scaleTo(2, 2, 10),
									Actions.scaleTo(1.5f, 1.5f, 5),
									Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));

			s.shadow.addSequence(	Actions.delay(delay),
									Actions.scaleTo(2, 2, 10),
									Actions.scaleTo(1.5f, 1.5f, 5),
									Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.12f),
													goalimage.getY()+goalimage.getHeight()*(0.05f), 30));
			StoneAnimation.SimpleRemove.animate(s, delay+40);

			return true;
		}
		else if (s.type.isChest())
		{
			// changing chest into open chest
			TextureAtlas.AtlasRegion newreg = getRegion("openChest1"); 
			// A chest opens into openChest1, 2 or 3 by type, moves to the top of grLevel and grows
			// 3 times over 50 frames; the controller delay grows by 10 so later effects wait.
			if (s.type==StoneType.Chest2) newreg = getRegion("openChest2"); 
			if (s.type==StoneType.Chest3) newreg = getRegion("openChest3");

			stonecontroller.delay+=10;
			s.stone.remove();
			grLevel.addActor(s.stone);

			s.stone.addSequence(	Actions.delay(delay),
									MaActions.swapRegion(newreg),
									Actions.scaleTo(3, 3, 50));
			StoneAnimation.SimpleRemove.animate(s, delay+100);
			return true;
		}
		else if (s.type.isBee())
		{			
			// Earlier actions on the bee are cleared before it flies to the goal icon over 100
			// frames.
			s.stone.clearActions();
			MaImage goalimage = specialImage("_goalimage");
			
			if (s.shadow!=null)
			{
				s.shadow.addAction(	Actions.sequence(
												Actions.delay(delay),
												Actions.alpha(0, 10),
												Actions.delay(70),
												MaActions.returnToPool(poolOfImages,s.shadow),
												Actions.removeActor()));
				
				s.shadow = null;
			}

			s.stone.addSequence(	Actions.delay(delay),
									MaActions.addToGroup(groups.get(0)),
									Actions.moveTo(	goalimage.getX()+goalimage.getWidth()*(0.25f),
											goalimage.getY(), 100));

			s.stone.addSequence(	
									Actions.delay(delay),
									Actions.alpha(1, 100));
			
			StoneAnimation.SimpleRemove.animate(s, delay+100);
			return true;
		}
		return false;
	}

	public void exitLevel()
	{
	}


	/**
	 * Loads the exit dialog over the board; coin levels hide the retry button and price since they
	 * cannot be retried.
	 */
	public void showTryExitingLevel()
	{
		hideDialogs();

		grGrid.setTouchable(Touchable.disabled);
		groups.get(1).clear();
		groups.get(1).getColor().a = 1.0f; 
		loadScreen("interface/exitlevel",groups.get(1));
		curIntGroup=groups.get(1);

		if (state.episode=='c')
		{
			specialImage("_retrybutton").hide();
			specialText("_textretry").hide();
			if (specialImage("_moves2")!=null) specialImage("_moves2").hide();
		}


		grGrid.setTouchable(Touchable.disabled);

		afterLoadingDialog();
	}

	/**
	 * Stops and hides both hint masks and forgets them; safe to call with no hint shown.
	 */
	public void endHint()
	{
		if (hintstone1!=null)
		{
			hintstone1.clearActions();
			hintstone1.hide();
		}
		if (hintstone2!=null)
		{
			hintstone2.clearActions();
			hintstone2.hide();
		}
		hintstone1=null;
		hintstone2=null;
	}

	/**
	 * Board columns, and rows from 0 through the rows below the board.
	 */
	public boolean insideGridPlusBelow(int posx, int posy)
	{
		return  (posx>=0 && posx< StoneState.maxmapx && 
				posy>=0 && posy<StoneState.maxmapy+StoneState.below);
	}

	public boolean insideGrid(int posx, int posy)
	{
		return  (posx>=0 && posx< StoneState.maxmapx && 
				posy>=0 && posy<StoneState.maxmapy);
	}

	/**
	 * Acts only once animations have ended. It shines the two stones of a possible move and resets
	 * the idle clock so the next hint waits again; frameToEndAnimations is set one frame back so
	 * the test stays true.
	 */
	public void showHint()
	{
		if (stonecontroller.frameToEndAnimations<=frame)
		{
			Stone [] hint = stonecontroller.tryGettingHint();
			if (hint!=null)
			{
				cstate.lastMoveTime = Mel.getUnixtime();

				hint[0].mask.region = getRegion(hint[0].type.getMaskRegion());
				hint[1].mask.region = getRegion(hint[1].type.getMaskRegion());	
				StoneAnimation.RepeatedShine.animate(hint[0],0);
				StoneAnimation.RepeatedShine.animate(hint[1],0);
				hintstone1 = hint[0].mask;
				hintstone2 = hint[1].mask;
			}
			stonecontroller.frameToEndAnimations=frame-1;
		}   
	}

	/**
	 * Per-frame driver. On the first local update of a frame it averages FPS and moves the
	 * selector; the controller delay is reset to 0 before the parent update, so effects started
	 * now count from the current frame.
	 */
	@Override
	public void update(long frame, int localUpdatesCount)
	{
		// FPS STUFF
		if (localUpdatesCount==0)
		{
			averageFPS();
			updateSelector();
		
		}

		stonecontroller.initDelay(0);
		super.update(frame, localUpdatesCount);

		// Parallax layers follow the map group's x position.
		if (levelmap!=null && levelmap.group!=null && paralaxed.size >0)
		{			
			for (int i=0; i<paralaxed.size; i++)
				paralaxed.get(i).update(levelmap.group.getX(),0);
		}

		if (cstate!=null)
		{
			// BUTTERFLIES OPTION
			if (wasButterfly>0)
			{
				// A butterfly freed since the last update raises the board now, and each target's
				// map number drops by one.
				moveMapUpwards2(wasButterfly);				
				for (StoneTarget t: cstate.targets) t.map--;
			}

			// update stones on the map
			for (int x=0; x<StoneState.maxmapx; x++)	
			for (int y=0; y<StoneState.maxmapy+StoneState.addy+StoneState.below; y++)
			{
				// Every stone updates, including rows above and below the visible board.
				if (map.map[x][y]!=null) map.map[x][y].update();
			}
		}
		if (scroller!=null && levelmap!=null)
		{
			// The scroller spans the width less the margins, 25 pixels in from each side: with
			// width 1000, px 0 and a 50 pixel scroller it runs from x 25 to x 925.
			scroller.setX((	(levelmap.getXPercentage())
					*(App.width- App.px*2-50-scroller.getWidth()))+25+App.px);
		}

		// Store refresh runs once every 240 frames.
		if (frame%240==12)
		{
			storeUpdate();
		}

		if (cstate.status==MsiStatus.InGame)
		{

			// here just cosmetic stuff
			if (frame%60==30 && stonecontroller.selected==0)
			{
				// Checked every 60 frames while nothing is selected: a hint shows after more than
				// 5 seconds without a move.
				if (Mel.getUnixtime() - cstate.lastMoveTime > 5)
				{
					showHint();
				}
			}

			// FIX POSITIONS
			if (frame==frameFixPositions)
			{
				// The fix runs only if no move has been made since moveFish scheduled it.
				if (currentMove == moveFixPositions)
				stonecontroller.fixPositions();
			}


			// Each image moves 0.3 pixels per frame toward its target; water and underwater always
			// step and so settle by alternating around the target, while the line has a 0.3 pixel
			// dead zone.
			if (water!=null)
			{
				cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
				float posWater = cstate.waterlevelInPixels-water.getHeight();
				float posWaterLine = cstate.waterlevelInPixels-3+((float)(Math.sin(frame/30)*2));
				float posUnderWater = cstate.waterlevelInPixels-underwater.getHeight();

				if (water.getY()>posWater)
					water.setY(water.getY()-0.3f);
				else water.setY(water.getY()+0.3f);				

				if (waterline.getY()>posWaterLine+0.3f)
					waterline.setY(waterline.getY()-0.3f);
				else if (waterline.getY()<posWaterLine-0.3f)
					waterline.setY(waterline.getY()+0.3f);

				if (underwater.getY()>posUnderWater)
					underwater.setY(underwater.getY()-0.3f);
				else underwater.setY(underwater.getY()+0.3f);		
			}
		}

		// Each scheduled event fires on its exact frame; several may fire in the same update.
		if (frame==frameScheduledUpdate)
		{
			updateLevelData(false, true);
		}
		if (frame==frameScheduledSuccess)
		{
			success();			
		}
		if (frame==frameScheduledFailure)
		{
			showFailureLevel();
		}
		if (frame==frameScheduledNoMoreMoves)
		{
			stonecontroller.noMoreMoves();
		}
	}

	public void storeUpdate()
	{
		
	}
	

	/**
	 * Centres a spark on another image's centre.
	 */
	public void animateSpark(MaImage spark, int delay, boolean fire, boolean big)
	{
		animateSpark(spark.getCenterX(),spark.getCenterY(),delay,fire,big);
	}

	/**
	 * Light burst at (x, y) behind the level stones, starting at half scale. Big sparks grow to 2
	 * and 5, small ones to 1 and 3; plain sparks flash white, fire sparks tint red, and both
	 * return to the pool.
	 */
	public void animateSpark(float x, float y, int delay, boolean fire, boolean big)
	{		
		MaImage newSpark = (MaImage)addElement(grBlinks, poolOfImages.obtain(), "lightburst",0,0,false);
		newSpark.setHeight(2*StoneSetup.stoneHeight);
		newSpark.setWidth(2*StoneSetup.stoneHeight);

		newSpark.getColor().a = 0;
		newSpark.setCenterX(x);
		newSpark.setCenterY(y);
		newSpark.setOriginCenter();
		newSpark.setScaleX(0.5f);
		newSpark.setScaleY(0.5f);
		newSpark.remove();

		// Nothing is shown when grLevel has no children to place the spark before.
		if (grLevel==null || grLevel.getChildren().size==0) return;
		// spark goes behind everything else in the level group
		grLevel.addActorBefore(grLevel.getChildren().get(0), newSpark);

		newSpark.addAction(	Actions.sequence(Actions.delay(delay),
				Actions.moveTo(x-newSpark.getWidth()/2,y-newSpark.getWidth()/2,0),
				Actions.moveTo(newSpark.getX(),newSpark.getY(), 10)));
		if (big)
			newSpark.addAction(	Actions.sequence(Actions.delay(delay),
				Actions.scaleTo(2, 2,15),
				Actions.scaleTo(5, 5,25)));
		else
			newSpark.addAction(	Actions.sequence(Actions.delay(delay),
				Actions.scaleTo(1, 1,15),
				Actions.scaleTo(3, 3,25)));
		
		if (!fire)
		newSpark.addAction(	Actions.sequence(
				Actions.delay(delay), 
				Actions.alpha(0,0),
				Actions.alpha(1, 5),
				Actions.delay(15),
				Actions.alpha(0,15),				
				MaActions.returnToPool(poolOfImages,newSpark), Actions.removeActor()));		
		else
		{
			newSpark.addSequence(
				Actions.delay(delay), 
					Actions.color(new Color(1f,0.5f,0.5f,1),25),
				Actions.color(new Color(1f,0.5f,0.5f,0),15),
				MaActions.returnToPool(poolOfImages,newSpark),Actions.removeActor());
		}
	}

	/**
	 * Running mean of App.lastFpsCount after frame 100. After 200 samples the weight falls back to
	 * 10, so the mean follows recent frames. A mean under 28 with a cap above 30 drops the cap to
	 * 30 and FRAME_PERIOD to 1000/30 = 33 ms; under 18 at that cap sets slowTime.
	 */
	public void averageFPS()
	{
		if (frame>100)
		{
			fpsAverage = (fpsAverage*fpsTimes+App.lastFpsCount)/(fpsTimes+1);
			
			fpsTimes++;
			
			if (fpsTimes>200)
			{
				fpsTimes=10;
				if (fpsAverage<28 && App.MAX_FPS>30)
				{									
					App.MAX_FPS=30;	
					App.FRAME_PERIOD = 1000 / App.MAX_FPS;
					Logg.list("SLOW NOW");
				}
				else if (App.MAX_FPS==30 && fpsAverage<18)
				{
					slowTime=true;
				}
			}
		}
	}
	
	/**
	 * Steps through the win sequence each time update reaches frameScheduledSuccess: state 1 shows
	 * the success dialog and waits 180 frames, state 2 turns leftover moves into exploding runes
	 * and waits 60, state 3 saves stars, coins and highscore, unlocks the next level and shows the
	 * finish dialog. Stats are flushed on every call.
	 */
	public void success()
	{
		cstate.slowScore=true;
		
		// A fixed delay of 30 frames is the base for every step's sounds and animations.
		stonecontroller.delay =30;
		
		if (successState==1)
		{
			showSuccess();
			successState=2;
			frameScheduledSuccess=frame+stonecontroller.delay+180;
			play(StoneSound.Win1);
		}
		else if (successState==2)
		{
			// Every goal whose name starts with Acorns is counted under the one stat
			// AcornsFinished.
			if (cstate.goal.toString().startsWith("Acorns"))
			stats.intInc("AcornsFinished", 1);
			else stats.intInc(cstate.goal.toString()+"Finished", 1);		

			play(StoneSound.Win2,stonecontroller.delay);
			hideDialogs();

			reportSuccess();
			
			
			// STARS
			for (int i=0; i<3; i++)
			if (stars[i]!=null) stars[i].getColor().a=1;
			
			// Each leftover move becomes a wand spell on a random stone: it turns into its rune,
			// RedRune when it has none, is then set to explode, and the controller reacts, 30
			// frames apart. The wand flies from stone to stone and the moves text counts down as
			// it goes.
			if (cstate.moves>0)
			{
				// track max left moves
				stats.setMax("MaxLeftMoves", cstate.moves, 0);
				// SKIP
				MaImage skip = specialImage("_skip");
				skip.show();
				MaText skiptext = specialText("_skiptext");
				skiptext.getColor().a=1;
				addToDo("select", skip);						
	
				Animage wand = (Animage)addElement(grLevel, new Animage(),"wand",0,0,false);
				wand.setRotation(0);
				wand.setOriginCenter();
				wand.animated = new NeAnimated(wand,getAnimationAtlas("wand"),"wand");
				wand.animated.animScale=1f;
				wand.animated.pushAnimation("move", false, true);
				curIntGroup.addActor(wand);
				// ADD ADDITIONAL RANDOM RUNES
				int rmoves=cstate.moves;
				int rdelay=stonecontroller.delay+20;
				float lastx = 0,lasty=App.height +App.py+200;
	
				for (int i=0; i<rmoves; i++)
				{
					// Star hit frames are cleared so explosions from the same frame can still hit
					// stars.
					for (int jj=0; jj<3; jj++)
						lastHitStar[jj]=0;
					Stone s = cstate.getRandomFromMap();
					if (s!=null)
					{
						float ssx = Stone.getStoneX(s.posx)+s.stone.getWidth()/2;
						float ssy = Stone.getStoneY(s.posy)+s.stone.getHeight()/2;
						wand.addSequence(Actions.delay(rdelay), NeActions.msiAction(this, "updateMoves", cstate.moves));
						wand.addSequence(Actions.delay(rdelay-20),
									MaActions.moveFromTo(lastx,lasty+80,s.getX(),s.getY()+80,20),
									MaActions.swapAnimation("spell", false,1),
									NeActions.msiAction(this, "play", StoneSound.MagicWandAddsStone),
									Actions.delay(20),
									MaActions.swapAnimation("move", false));
						lastx=s.getX();
						lasty=s.getY();
						s.type=StoneType.getRune(s.type);
						if (s.type==StoneType.Removed) s.type=StoneType.RedRune;
						stoneApplyType(s, stonecontroller.delay);
						s.type=StoneType.ImmediatelyExplode;

						animateSpark(ssx,ssy,stonecontroller.delay,true,true);
						s.moved=true;
						stonecontroller.delay+=30;
						stonecontroller.reactToMove();					
						rdelay = stonecontroller.delay;
					}
					// Moves decrease even when no stone was found, so the loop always ends with
					// moves at 0.
					cstate.moves--;
				}          
				// wand exits to the right
				wand.addSequence(Actions.delay(rdelay+10), MaActions.swapAnimation("move", true),
						NeActions.msiAction(this, "updateMoves", cstate.moves),
						MaActions.moveFromTo(lastx,lasty,App.width +lastx+200,lasty,20));
			}
			
			successState=3;
			frameScheduledSuccess=frame+stonecontroller.delay+60;
		}
		else if (successState==3)
		{
			play(StoneSound.Win3,stonecontroller.delay);
			MaImage skip = specialImage("_skip");
			skip.hide();
			MaText skiptext = specialText("_skiptext");
			skiptext.hide();
		

			// A status below 0 on an 'l' level marks its first clear: the bonus counter rises, and
			// with no stars status 0 is saved to mark it solved. More stars than before saves the
			// new count and counts the difference, which on 'l' levels is added as coins: 1 old
			// star and 3 new give 2.
			int oldstars = leveldata.loadLevelStatus(state.episode, state.level);
			cstate.starDifference = 0;

			if (oldstars<0 && state.episode=='l')
			{
				cstate.bonusLevelCounter++;
				oldstars=0;
				if (cstate.stars==0) leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);				
			}
			if (cstate.stars>oldstars)
			{
				
				if (oldstars<0) oldstars=0;
				cstate.starDifference = cstate.stars-oldstars;
				
				if (state.episode=='l')
				cstate.bonusStarCounter+=cstate.stars-oldstars;
				int stars = cstate.stars;
				leveldata.saveLevelStatus(state.episode, state.level, cstate.stars);
			}
			
			if (cstate.episode=='l') cstate.coins+=cstate.starDifference;
			else cstate.starDifference=0;
			
			cstate.savePersistent(this);
			
			leveldata.saveLevelHighscore(state.level,state.episode,cstate.score);

			// A next level with status below 0 is saved as -1, open and unsolved; a solved next
			// level keeps its stars.
			if (leveldata.loadLevelStatus(state.episode, state.level+1)<0)
				leveldata.saveLevelStatus(state.episode, state.level+1,-1);
			
			cstate.slowScore=false;
			showFinishLevel();
		}
		
		stats.flush();
	}

	
	/**
	 * Dispatches named actions from screen elements and queued to-dos; names with prefixes carry
	 * arguments split by '|' or '-'. Names not handled here go to MaScreen.actionDefault.
	 */
	@Override
	public void action(Object sender, String function, int when) {
        if (function.startsWith("stone_")){
            stonecontroller.action(function, sender);
        } else if (function.startsWith("afterflip")){
            app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            app.order("app:restart");
        } else if (function.equals("hideOptions")){
            if (controller!=null && grGrid!=null){
                grGrid.setTouchable(Touchable.childrenOnly);
                hideMoveSelector();
            }
        } else if (function.equals("showOptions")){
            if (controller!=null && grGrid!=null){
                grGrid.setTouchable(Touchable.disabled);
                addToDo("select", getSpecialInImage("_showoptions"));
            }
        } else if (function.equals("deselect")){
            if (controller!=null){
                MaInImage image=(MaInImage)sender;
                image.selected=false;
                updateSelector();
            }
        } else if (function.equals("select")){
            if (controller!=null){
                MaInImage image=(MaInImage)sender;
                image.selected=true;
                // Only one MaInImage stays selected: the old one is cleared before the new one is
                // stored.
                if (controller.selected!=null) ((MaInImage)controller.selected).selected=false;
                controller.selected=image;
                selectorreset=true;
                updateSelector();
            }
        } else if (function.startsWith("flipscreen")){
            // Landscape stores vert=1 and asks for a vertical flip, portrait stores 0 and the
            // opposite; afterflip runs after a delay of 10.
            if (App.width>App.height){
                Preferences prefs=Gdx.app.getPreferences(App.prefix+"prefs");
                prefs.putInteger("vert", 1);
                prefs.flush();
                app.order("device:flipvertical");
            } else {
                Preferences prefs=Gdx.app.getPreferences(App.prefix+"prefs");
                prefs.putInteger("vert", 0);
                prefs.flush();
                app.order("device:fliphorizontal");
            }
            app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            addToDo("delay:10:afterflip");
        } else if (function.startsWith("facebook")){
            app.openUrl("https://social.example/pages/studio");
            unTouch();
            // one-time reward for following
            Preferences p=cstate.getPrefs();
            // Both social actions share the fgo preference, so whichever runs first grants 100
            // coins once and sets it to -100; later runs of either grant nothing.
            int fgo=p.getInteger("fgo", 0);
            if (fgo==0){
                p.putInteger("fgo", -100);
                p.flush();
                cstate.coins+=100;
                cstate.savePersistent(this);
            }
        } else if (function.startsWith("twitter")){
            app.openUrl("https://microblog.example/studio");
            unTouch();
            // one-time reward for following
            Preferences p=cstate.getPrefs();
            int fgo=p.getInteger("fgo", 0);
            if (fgo==0){
                p.putInteger("fgo", -100);
                p.flush();
                cstate.coins+=100;
                cstate.savePersistent(this);
            }
        } else if (function.equals("notonmap")){
            // Moves the sender into group 0, above the board.
            Actor a=(Actor)sender;
            a.remove();
            groups.get(0).addActor(a);
        } else if (function.equals("updateMoves")) {
            updateMoves((Integer)sender);
        } else if (function.equals("magnify")){
            doMagnify();
        } else if (function.equals("closedialogs")){
            hideDialogs();
        } else if (function.equals("skip")){
            // Only while rewards are pending: stage actions advance by 100 and the scheduled
            // success comes 100 frames earlier, but at least 5 frames ahead, so update's equality
            // test still meets it.
            if (successState==3) { 
                stage.act(100f);
               frameScheduledSuccess-=100;
               if (frameScheduledSuccess<=frame) frameScheduledSuccess=frame+5;
            }
        } else if (function.equals("removeAcorn")){
            // The acorn's lives field carries the removal delay; lives become -1000 before
            // removal, then the controller reacts, rechecks moves and the counters update.
            Stone stone=(Stone)sender;
            int delay=stone.lives;
            stone.lives=-1000;
            stonecontroller.toremoveInit(delay+1);
            stonecontroller.removeStone(stone, delay);
            
            stonecontroller.toremoveRefresh();
            stonecontroller.reactToMove();
            stonecontroller.delay+=10;
            stonecontroller.checkPossibleMoves(true);
            updateLevelData(false, false);
        } else if (function.equals("cornline")){
            // Collects acorn line images while the level screen loads; actionAfterLevelLoaded
            // positions or removes them.
            cornline.add((MaImage)sender);
        } else if (function.equals("clearonload")){
            // Clears the load action of an input image.
            if (sender instanceof MaInImage) ((MaInImage)sender).load="";
        } else if (function.equals("rateit-rate")){
            Logg.list("RATEIT", function);
            // -1 means never ask again; the asklater choice sets a time one day ahead.
            cstate.nextreviewtime=-1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
            app.openUrl(App.getMarketUrlStart()+"com.example.magicpotion");
            unTouch();
        } else if (function.equals("rateit-normal")){
            cstate.nextreviewtime=-1;
            cstate.savePersistent(this);
            app.openUrl(App.getMarketUrlStart()+"com.example.magicpotion");
            unTouch();
        } else if (function.equals("rateit-asklater")){
            Logg.list("RATEIT", function);
            // ask again in a day
            cstate.nextreviewtime=Mel.getUnixtime()+86400;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (function.equals("rateit-never")){
            Logg.list("RATEIT", function);
            cstate.nextreviewtime=-1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (function.equals("spacebubbles")){
            // Each of these opens a store page built from App.getMarketUrlStart and releases the
            // touch.
            app.openUrl(App.getMarketUrlStart()+"com.example.spacebubbles");
            Logg.list(App.getMarketUrlStart()+"com.example.spacebubbles");
            unTouch();
        } else if (function.equals("brikextreme")){
            app.openUrl(App.getMarketUrlStart()+"com.example.brickextreme");
            Logg.list(App.getMarketUrlStart()+"com.example.brickextreme");
            unTouch();
        } else if (function.equals("brik")){
            app.openUrl(App.getMarketUrlStart()+"com.example.brik");
            Logg.list(App.getMarketUrlStart()+"com.example.brik");
            unTouch();
        } else if (function.startsWith("lockifunlocked")){
            String[] parts=function.split("\\|");
            // The number after '|' is an 'l' level; a status below -1, locked, disables the
            // element and clears its click action.
            int status=leveldata.loadLevelStatus('l', getInt(parts[1]));
            if (status<-1){
                ((MaInImage)sender).click="";
                ((MaInImage)sender).setTouchable(Touchable.disabled);
            }
        } else if (function.startsWith("blockiflocked")){
            String[] parts=function.split("\\|");
            int status=leveldata.loadLevelStatus('l', getInt(parts[1]));
            if (status<-1) ((MaImage)sender).setTouchable(Touchable.disabled);
        } else if (function.startsWith("hideifunlocked")){
            String[] parts=function.split("\\|");
            // Status -1 or above, open or solved, hides the element at once.
            int status=leveldata.loadLevelStatus('l', getInt(parts[1]));
            if (status>=-1){
                ((MaImage)sender).clearActions();
                ((MaImage)sender).getColor().a=0f;
            }
        } else if (function.equals("exitlevel")){
            exitLevel();
        } else if (function.equals("exitandretry")){
            app.order("ads:interstitial:show");
            openLevel(state.episode, state.level);
        } else if (function.equals("coinlevel")){
            // Without bonuses it shows how many first clears remain: 6 minus bonusLevelCounter, so
            // 2 cleared gives 4. With a bonus it opens a random coin level from 1 to a cap set by
            // the first checkpoint level of 'l' still unsolved: 30 gives 3, 60 gives 5, 94 gives
            // 14, 301 gives 15, 361 gives 18, 371 gives 22, else 24.
            if (cstate.bonuses<=0){
                MaText t=specialText("_information");
                // Running the text's actions far ahead ends any earlier fade before the new one
                // starts.
                t.act(1000f);
                t.addSequence(Actions.alpha(1f, 20f), Actions.delay(600f), Actions.alpha(0f, 20f));
                t.setText(gl("Solve ")+(6-cstate.bonusLevelCounter)+gl(" more levels to unlock bonus!"));
            } else {
                int maxcoin=24;
                if (leveldata.loadLevelStatus('l', 30)<=-1) maxcoin=3;
                else if (leveldata.loadLevelStatus('l', 60)<=-1) maxcoin=5;
                else if (leveldata.loadLevelStatus('l', 94)<=-1) maxcoin=14;
                else if (leveldata.loadLevelStatus('l', 301)<=-1) maxcoin=15;
                else if (leveldata.loadLevelStatus('l', 361)<=-1) maxcoin=18;
                else if (leveldata.loadLevelStatus('l', 371)<=-1) maxcoin=22;
                Logg.list("MAXCOINLEVEL", maxcoin);
                openLevel('c', Mel.rand(1, maxcoin));
            }
        } else if (function.equals("play")){
            play((StoneSound)sender);
        } else if (function.startsWith("buybooster")){
            // Arguments are index, price and count as built by buyBooster. With enough coins it
            // pays, adds the uses, saves both stores and retries the level; otherwise it flashes
            // the not-enough-coins text and buzzes.
            String[] parts=function.split("\\|");
            int number=getInt(parts[1]);
            int price=getInt(parts[2]);
            int count=getInt(parts[3]);
            if (price<=cstate.coins){
                cstate.coins-=price;
                cstate.allboosterunlocked[number]+=count;
                cstate.savePersistent(this);
                cstate.saveBoosters(this);
                addToDo("retrylevel");
            } else {
                specialText("_notenoughcoins0").finishandhide();
                specialText("_notenoughcoins0").addSequence(Actions.alpha(1f, 10f), Actions.delay(120f), Actions.alpha(0f, 10f));
                App.playSound("bzz.ogg");
            }
        } else if (function.startsWith("buycoins")){
            // The option number follows the '-' in the action name.
            int option=getInt(function.split("\\-")[1]);
            storeBuy(option);
        } else if (function.equals("topgroup")){
            if (sender instanceof Actor){
                Actor a=(Actor)sender;
                a.remove();
                groups.get(0).addActor(a);
            }
        } else if (function.equals("backfromstorebought")){
            hideStore(true);
        } else if (function.equals("backfromstore")){
            if (round.equals("store")) back();
            else hideStore(false);
        } else if (function.equals("booster0")){
            // booster0 to booster4 toggle a booster choice before the level starts; boost0 to
            // boost2 fire a charged slot during play.
            selectBooster(0);
        } else if (function.equals("booster1")){
            selectBooster(1);
        } else if (function.equals("booster2")){
            selectBooster(2);
        } else if (function.equals("booster3")){
            selectBooster(3);
        } else if (function.equals("booster4")){
            selectBooster(4);
        } else if (function.equals("boost0")){
            tapOnBoost(0);
        } else if (function.equals("boost1")){
            tapOnBoost(1);
        } else if (function.equals("boost2")){
            tapOnBoost(2);
        } else if (function.equals("retrylevel")){
            // In the store round retry reopens the store instead of a level.
            app.order("ads:interstitial:show");
            if (round.equals("store")) openScreen("store");
            else openLevel(state.episode, state.level);
        } else if (function.equals("nextlevel")){
            app.order("ads:interstitial:show");
            state.level++;
            openLevel(state.episode, state.level);
        } else if (function.equals("selectlevel")){
            // Opens the map of the episode holding the current level.
            int mapNumber=getChapterFromLevel(state.level);
            Logg.list("map-"+mapNumber);
            addToDo("map-"+mapNumber);
        } else if (function.equals("realstart")){
            hideStartLevel(true);
        } else if (function.equals("start")){
            startRemoveCoins();
            // start goes through startRemoveCoins and then closes the start dialog, since
            // showStartLevelHelp returns false here.
            if (!showStartLevelHelp()) hideStartLevel(true);
        } else if (function.equals("movesno")){
            app.order("ads:interstitial:show");
            startRestoreCoins();
            showFailureLevelNext();
            // With a controller, selection moves to the retry button.
            if (controller!=null) addToDo("select", getSpecialInImage("_retry"));
        } else if (function.equals("add5moves")){
            showFailureLevelAdd5Moves();
        } else {
            MaScreen.actionDefault(function, sender);
        }
	}
    
    /**
     * Uses one magnify; with none left it stays at 0 and nothing else happens. Otherwise the count
     * updates, the button locks and fades at 0, and the stars and every special item, subitem and
     * back item on the board pulse twice, at 10 and 60 frames.
     */
    public void doMagnify() {
        cstate.magnify--;
        if (cstate.magnify<0) cstate.magnify=0; else {
            stats.intInc("Magnify", 1);
            MaImage magnify=specialImage("_magnify");
            MaText magnifyText=specialText("_magnifycount");
            magnifyText.setText(cstate.magnify);
            if (cstate.magnify==0) {
                magnify.setTouchable(Touchable.disabled);
                MaAnims.FadeOut.once(magnify);
                MaAnims.FadeOut.once(magnifyText);
            }
            for (int star=0; star<3; star++) {
                if (stars[star]!=null){
                    stars[star].finishActions();
                    MaAnims.ScalePulseHide.once(stars[star],10);
                    MaAnims.ScalePulseHide.once(stars[star],60);
                }
            
                for (int x=0; x< StoneState.maxmapx; x++)
                    for (int y=0; y< StoneState.maxmapy; y++){
                        Stone stone=cstate.getFromMapFull(x,y);
                        if (stone!=null && stone.stone!=null && !stone.type.isEmptySpace()){
                            if (stone.item.isKey() || stone.item.isButterfly() || stone.item==StoneItemType.Bomb || stone.item==StoneItemType.BombSmall || stone.item==StoneItemType.Sun || stone.item==StoneItemType.Chainsaw || stone.item==StoneItemType.Drop || stone.item==StoneItemType.Ring || stone.item==StoneItemType.NormalStone || stone.item==StoneItemType.Brush) {
                                MaImage e=createItemImage(poolOfSparks.getNext(), stone.item,stone);
                                MaAnims.ScalePulseHide.once(e,10);
                                MaAnims.ScalePulseHide.once(e,60);
                            }
                            if (stone.subitem.isKey() || stone.subitem.isButterfly() || stone.subitem==StoneItemType.Bomb || stone.subitem==StoneItemType.BombSmall || stone.subitem==StoneItemType.Sun || stone.subitem==StoneItemType.Chainsaw || stone.subitem==StoneItemType.Drop || stone.subitem==StoneItemType.Ring || stone.subitem==StoneItemType.NormalStone || stone.subitem==StoneItemType.Brush) {
                                MaImage e=createItemImage(poolOfSparks.getNext(), stone.subitem,stone);
                                // Subitems are drawn 5 pixels lower left and at 90% width so they
                                // do not cover the item.
                                e.setX(e.getX()-5);
                                e.setY(e.getY()-5);
                                e.setProportionalWidth(e.getWidth()*0.9f);
                                MaAnims.ScalePulseHide.once(e,10);
                                MaAnims.ScalePulseHide.once(e,60);
                            }
                            // Back items are highlighted too, but NormalStone only counts as an
                            // item or subitem.
                            StoneItemType type=cstate.getBackItems(x, y);
                            if (type!=null && ( type.isKey() || type.isButterfly() || type==StoneItemType.Bomb || type==StoneItemType.BombSmall || type==StoneItemType.Sun || type==StoneItemType.Chainsaw || type==StoneItemType.Drop || type==StoneItemType.Ring  || type==StoneItemType.Brush)) {
                                MaImage e=createItemImage(poolOfSparks.getNext(), type, stone);
                                MaAnims.ScalePulseHide.once(e,10);
                                MaAnims.ScalePulseHide.once(e,60);
                            }
                        }
                    }
            }
        }
    }
    
    
    /**
     * Sound playback does nothing in this class; every play overload ends in one of the two
     * three-argument forms.
     */
    public void play(StoneSound soundname, int volhz, float volumemul){
    }
    
    
    public void play(StoneSound soundname) {
        play(soundname, 0, 1f);
    }
    
    public void play(StoneSound soundname, int waited){
        play(soundname, waited, 1f);
    }
    
    public void play(StoneScoreType scoretype, int waited){
        play(scoretype,waited,1f);
    }
    
    public void play(StoneScoreType scoretype, int volhz, float volumemul) {
    }
    
    /**
     * Does nothing in this class; tapOnBoost calls it after a slot is fired.
     */
    protected void actionBooster(int i) { }
    
    /**
     * Orders purchase of coin option x and rewires the back button to backfromstorebought, so
     * leaving the store goes through hideStore(true).
     */
    public void storeBuy(int x) {
        Logg.list("billing:purchase:coins",x);
        app.order("billing:purchase:coins"+x);
        ((MaInImage)specialImage("_backbutton")).click="backfromstorebought";
    }
    
    
    // DIALOG PART
    
    public void showDialog(String ttitle, String yes, String no, String yesfunction, String nofunction, String ttext, TextureAtlas.AtlasRegion yesprice, TextureAtlas.AtlasRegion timage) {
        // Fills the generic dialog: a null price or picture hides that element, and the yes and no
        // buttons get the given action names.
        grGrid.setTouchable(Touchable.disabled);
        specialText("_dialogtitle").setText(ttitle);
        specialText("_dialogtext").setText(ttext);
        
        MaImage imagei=specialImage("_dialogimage");
        MaImage price=specialImage("_dialogprice");

        if (yesprice!=null) {
            price.region=yesprice;
        }
        else  {
            price.hide(); 
        }
        
        if (timage!=null){imagei.region=timage; imagei.setProportionalWidth(imagei.getWidth());}
        else imagei.hide();
        
        specialText("_dialogyes").setText(yes);
        specialText("_dialogno").setText(no);
        
        getSpecialInImage("_dialogyesf").click=yesfunction;
        getSpecialInImage("_dialognof").click=nofunction;
    }
    
    
            ////////////////////////////////////
            // BOOSTERS
            ////////////////////////////////////
    
    public void buyBooster(int extraBooster) {
        // Replaces group 1 with the shop for one booster; in the store round the board is hidden
        // and two store images removed. Each buy button carries "buybooster|index|price|count" for
        // 5, 10 and 25 uses.
        hideDialogs();
    	
        groups.get(1).clear();
        loadScreen("interface/buybooster", groups.get(1));

        if (round.equals("store")){
            groups.get(0).setVisible(false);

            specialImage("_store1").remove();
            specialImage("_store3").remove();
        }
        
        specialText("_dialogtitle").setText(gl(cstate.allboosters[extraBooster].getName()));
        specialText("_dialogtext").setText(gl(cstate.allboosters[extraBooster].getDescription()));

        specialImage("_dialogprice0").region=getRegion("coin"+cstate.allboosters[extraBooster].price(5));
        specialImage("_dialogprice1").region=getRegion("coin"+cstate.allboosters[extraBooster].price(10));
        specialImage("_dialogprice2").region=getRegion("coin"+cstate.allboosters[extraBooster].price(25));
        
        specialImage("_dialogimage").region=getRegion("booster-"+cstate.allboosters[extraBooster].name());
        
        getSpecialInImage("_buy0").click="buybooster|"+extraBooster+"|"+cstate.allboosters[extraBooster].price(5)+"|"+5;
        getSpecialInImage("_buy1").click="buybooster|"+extraBooster+"|"+cstate.allboosters[extraBooster].price(10)+"|"+10;
        getSpecialInImage("_buy2").click="buybooster|"+extraBooster+"|"+cstate.allboosters[extraBooster].price(25)+"|"+25;
        
        MaText cointext=specialText("_coincount");
        cointext.setText(""+cstate.coins);
        
    }
    
    
    /**
     * With uses left it toggles the booster: a slot holding it is cleared and its icon dimmed,
     * otherwise it goes into the first empty slot. With no uses it opens the shop for it.
     */
    private void selectBooster(int extraBooster) {
        if (cstate.allboosterunlocked[extraBooster]>0) {
            boolean was=false;
            for (int i=0; i<cstate.boosters.length; i++) if (cstate.boosters[i]==cstate.allboosters[extraBooster]) {
                cstate.boosters[i]=Booster.None;
                was=true;
                MaImage b=specialImage("_booster"+extraBooster);
                b.getColor().a=0.5f;
            }
            if (!was) {
                boolean wasselected=false;
                for (int i=0; i<cstate.boosters.length; i++) if (cstate.boosters[i]==Booster.None) {
                    cstate.boosters[i]=cstate.allboosters[extraBooster];
                    cstate.boostermax[i]=cstate.allboostermax[extraBooster];
                    // A max of 1 or less is replaced by twice the moves per colour, kept within 5
                    // to 20: 25 moves and 5 colours give 10, 40 and 4 give 20, 6 and 6 give 2,
                    // raised to 5.
                    if (cstate.boostermax[i]<=1f){
                        cstate.boostermax[i]=(int)((float)cstate.moves/cstate.colors*2f);
                        if (cstate.boostermax[i]<5) cstate.boostermax[i]=5;
                        if (cstate.boostermax[i]>20) cstate.boostermax[i]=20;
                    }
                    MaImage b=specialImage("_booster"+extraBooster);
                    b.getColor().a=1f;
                    wasselected=true;
                    break;
                }
            } else { 
                // move the remaining boosters to the front slots
                for (int repeat=0; repeat<2; repeat++) {
                    // Two passes, each moving the first filled slot found after an empty one into
                    // that empty slot: [A, None, B] becomes [A, B, None] in one pass, while [None,
                    // None, C] needs both to reach [C, None, None].
                    int wasnone=-1;
                    for (int i=0; i<cstate.boosters.length; i++) if (cstate.boosters[i]!=Booster.None && wasnone!=-1){
                        cstate.boosters[wasnone]=cstate.boosters[i];
                        cstate.boostermax[wasnone]=cstate.boostermax[i];
                        cstate.boosters[i]=Booster.None;
                        break;
                    }else if (cstate.boosters[i]==Booster.None) {
                        wasnone=i;
                    }
                }
            }
        	
        }
        else {
        	buyBooster(extraBooster);
        }
    }
    
    
    private void tapOnBoost(int i) {
        // Buzzes unless play is running, no booster is waiting, the slot is filled and its charge
        // has reached the max; otherwise it empties the charge, blinks, marks the slot as waiting
        // and calls actionBooster.
        if (boosterWaiting!=-1 || cstate.boosters[i]==Booster.None || cstate.boosterlevels[i]<cstate.boostermax[i] || cstate.status!=MsiStatus.InGame) App.playSound("bzz.ogg");  else {
            stonecontroller.unselectAll();
            boosterWaiting=i;
            cstate.boosterlevels[i]=0f;
            animateBlinkBooster(i);
            

            actionBooster(i);
            

            updateBoosterVisibility();
            updateBoosters();
        } 
    }

	
	/**
	 * When the selected element became hidden, untouchable or transparent, the nearest other one
	 * is selected. On reset the selector is re-parented, to group 0 during play when the grid
	 * takes touches and options are closed, else beside the selection, and aimed just below the
	 * element's centre. Between resets it halves the distance each call: from 0 toward 100 it goes
	 * 50, 75, 87.5.
	 */
	public void updateSelector() {
		if ( controller!=null && controller.selected!=null ) {
			if ( !controller.selected.isVisible() || !controller.selected.isTouchable() || controller.selected.getColor().a==0  ) {
				controller.selectClosest2(frame,0,0);
			}
			
			if (selectorreset) {
				selector.clearActions();
				selector.getColor().a = 1;
				selector.setScale(1);
				selector.setVisible(true);
				selector.setRotation(90);
				
				selector.remove();
				if ( round.startsWith("level") && state.status==MsiStatus.InGame && !options.visible() && grGrid.getTouchable() == Touchable.childrenOnly) {
					Logg.list("INGAME");
					groups.get(0).addActor(selector);
					controller.selectingGroup = groups.get(0);
				} else {
					if ( controller.selected.getParent()!=null) {
						controller.selected.getParent().addActor(selector);
					} else {
						stage.addActor(selector);	
					}
				}
				if ( selector.region == null ) { 
					selector.region = getRegion("touch");
				}
				selectorTarget.x = ((MaImage)controller.selected).getCenterX() + selector.getWidth()*0.09f - selector.getWidth()/2;
				selectorTarget.y = ((MaImage)controller.selected).getCenterY() - selector.getHeight()*0.7f - selector.getHeight()/2;
				
				if ( levelmap!=null && levelmap.group!=null ) {
					levelmap.moveMapToCenter(selector);
				}
				
			
				selectorreset = false;
			} else {
				selector.setX( (selector.getX()+selectorTarget.x)/2);
				selector.setY( (selector.getY()+selectorTarget.y)/2);
				// The selector never goes below the bottom edge.
				if ( selector.getY()<0 ) selector.setY(0);
				
				if ( levelmap!=null && levelmap.group!=null ) {
					levelmap.moveMapToCenter(selector);
				}
			}
		}
	}

	/**
	 * False here, so touch never scrolls the level map.
	 */
	@Override
	public boolean isScrollable() {
		return false;
	}

	/**
	 * Hands interface touches to the options bar, lets the stone controller handle board touches,
	 * then reads controller buttons and axes with repeat delays of 30 and 8. Directions move the
	 * selection to the nearest element that way; A clicks it, re-picking it first when the current
	 * one cannot be seen or touched.
	 */
	@Override
	public void touch() {
		 Actor interfaceact = interfaceTouched();
		 options.touched(interfaceact);
		 // Map location
		 if ( interfaceact==null ) {
			if ( isScrollable() ) {
				if (touch.y<100) {
					levelmap.touchMap(touch, this, (levelmap.min.x-levelmap.max.x)/650f);	
				}	else levelmap.touchMap(touch, this, 0); 
			}
		 }		
		 
		 stonecontroller.touch();
		 if ( controller!=null ) {
			controller.setRepeat(30, 8);
			if ( levelmap!=null && levelmap.group!=null ) {
				this.curIntGroup = levelmap.group;
			} 
			controller.fullupdate(this);
			if ( controller.getButtonWithRepeat(MaControllerKey.Left)==1 || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1LR) || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadLR) ) {
				controller.selectClosest2(frame,-1,0);
			} else
			if ( controller.getButtonWithRepeat(MaControllerKey.Right)==1 || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1LR) || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadLR) ) {
				controller.selectClosest2(frame,1,0);
			} else
			if ( controller.getButtonWithRepeat(MaControllerKey.Up)==1 || controller.getAxisClickHighWithRepeat(MaControllerKey.Axis1UD) || controller.getAxisClickHighWithRepeat(MaControllerKey.AxisDpadUD) ) {
				controller.selectClosest2(frame,0,1);
			} else
			if ( controller.getButtonWithRepeat(MaControllerKey.Down)==1 || controller.getAxisClickLowWithRepeat(MaControllerKey.Axis1UD) || controller.getAxisClickLowWithRepeat(MaControllerKey.AxisDpadUD) ) {
				controller.selectClosest2(frame,0,-1);
			} else
			if ( controller.getButton(MaControllerKey.A)==1 ) {
				if ( controller.selected!=null ) {
					if ( controller.selected.isVisible() && controller.selected.isTouchable() && controller.selected.getColor().a!=0 ) {
						((MaInImage)controller.selected).selected = true;
						controller.clickSelected2(frame);
					} else {
						updateSelector(); // Only when selected is unvisible
						controller.clickSelected2(frame);
					}
				} else {
					Logg.list("NULLselected");
				}
			}
		 }
		 
	}

	public void stoneApplyType(Stone stone, int delay) {
		stoneApplyType(stone, delay, false);
	}
	
	// Ends repeated actions nested in a sequence
	public void findSubRepeatedAction(Action starter) {
		// Only one level deep: repeats nested inside a sequence within a sequence are left
		// running.
		if ( starter instanceof SequenceAction ) {
			SequenceAction sa = (SequenceAction)starter;
			for ( Action subaction : sa.getActions() ) {
				if ( subaction instanceof RepeatAction ) {
					RepeatAction ra = (RepeatAction) subaction;
					ra.setCount(0);
					ra.finish();
				}
			}
		}
	}

	/**
	 * Applies stone.type to the stone's images after delay. Violet and Pink turn dark on dark
	 * levels. A stone without an image gets a random colour and is drawn anew. Otherwise fire is
	 * put out on types that cannot burn, or under a gem, repeating actions stop, stone and grey
	 * blockers drop when the type no longer fits, and the regions swap after delay; with force and
	 * a delay of 10 or more the mask flashes in the 10 frames before.
	 */
	public void stoneApplyType(Stone stone, int delay, boolean force) {
		if ( stone!=null ) {
			if ( stone.type==StoneType.Violet ) {
				if ( cstate.darkblue ) stone.type = StoneType.DarkBlue;
			}
			if ( stone.type==StoneType.Pink ) {
				if ( cstate.darkpink ) stone.type = StoneType.DarkPink;
			}

				if ( stone.stone==null ) {
					stone.type = StoneType.getRandomColor(cstate);
					drawStoneImages(stone, false, StoneAnimation.PopUp, delay);
					Logg.list("stone.stone=null",stone.type);
				} else {
					if ( stone.blocker.isFire() && !stone.type.isFlamable() && !stone.type.isChest() ) {
							stone.blocker = StoneItemType.Fire1;
							stone.lives = 0;

							stonecontroller.removeBlocker(stone, delay, false, true);
					} else
					if ( cstate.map.aboves[stone.posx][stone.posy] != null && cstate.map.aboves[stone.posx][stone.posy].isGem() && !stone.type.isFlamableUnderGem() ) {
						stone.blocker = StoneItemType.Fire1;
						stone.lives = 0;
						stonecontroller.removeBlocker(stone, delay, false, true);
					}
					// Looping animations of the old type are stopped so they do not keep running
					// on the new one.
					for ( Action act : stone.stone.getActions() ) {
						if ( act instanceof RepeatAction ) {
							RepeatAction ra = (RepeatAction) act;
							ra.setCount(0);
							ra.finish();
						} else {
							findSubRepeatedAction(act);
						}
					}
					// Remove blocker
					if ( !stone.type.isStone() && stone.blocker==StoneItemType.Stone ) {
						stone.blocker = StoneItemType.None;
					}
					if ( !stone.type.isCrystalGrey() && stone.blocker==StoneItemType.Grey ) {
						stone.blocker = StoneItemType.None;
					}
					stone.stone.setRotation(0);
					stone.stone.addAction(Actions.sequence(
							Actions.delay(delay),
							MaActions.swapRegion(getRegion(stone.type.getImageRegion())) 
					));
					
					stone.shadow.addAction(Actions.sequence(
						Actions.delay(delay),
						MaActions.swapRegion(getRegion(stone.type.getShadowRegion())) 
					));
					if ( force && delay>=10) {
						stone.mask.addAction(Actions.sequence(
							Actions.delay(delay-10),
							Actions.alpha(1.0f, 5),
							Actions.alpha(0.0f, 5),
							MaActions.swapRegion(getRegion(stone.type.getMaskRegion()))
						));
					} else {
						stone.mask.addAction(Actions.sequence(
							Actions.delay(delay),
							MaActions.swapRegion(getRegion(stone.type.getMaskRegion())) 
						));
					}
					// Every type change pops the stone after the swap.
					StoneAnimation.PopUp.animate(stone, delay);					

				}
				
		}
	}

	/**
	 * Only flowers and coins are counted when a stone turns into a special stone.
	 */
	public void checkRemovedSpecial(Stone starter) {
		if ( starter.type.isFlower() ) {
			removedFlower(starter.type);
		} else
		if ( starter.type.isCoin() ) {
			removedCoin(starter.type);
		}	
		
	}
	/**
	 * Coin values are 1, 2, 3, 4, 5, 10 and 20 by type; other types give 0. The value always goes
	 * to the player's coins and saves, and to goaltotal only on the Coins goal.
	 */
	public void removedCoin(StoneType type) {
		int value=0;
		if ( type==StoneType.Coin ) {
			value = 1;
		} else if ( type==StoneType.Coin2 ) {
			value = 2;
		}	else if ( type==StoneType.Coin3 ) {
			value = 3;
		}	else if ( type==StoneType.Coin4 ) {
			value = 4;
		}	else if ( type==StoneType.Coin5 ) {
			value = 5;
		}	else if ( type==StoneType.Coin10 ) {
			value = 10;
		}	else if ( type==StoneType.Coin20 ) {
			value = 20;
		}
		if ( cstate.goal==StoneGoal.Coins ) cstate.goaltotal+= value;
		
		cstate.coins += value;
		cstate.savePersistent(this);
		play(StoneSound.CollectCoin, stonecontroller.delay);
	}
	
	/**
	 * Marks the stone spent, counts it if it was a flower or coin, changes it to a horizontal line
	 * stone and redraws it.
	 */
	public void stoneHorizontalled(Stone starter, int delay) {
		starter.isSpent = true;
		checkRemovedSpecial(starter);
		starter.changeToHorizontal();
		stoneApplyType(starter, delay);
	}
	public void stoneRuned(Stone starter, int delay) {
		starter.isSpent = true;
		checkRemovedSpecial(starter);
		starter.changeToRune();
		stoneApplyType(starter, delay);
	}
	
	/**
	 * Pinata stones are counted in stats and are not marked spent.
	 */
	public void stonePinated(Stone starter, int delay) {
		stats.intInc("CreatePinata", 1);
		checkRemovedSpecial(starter);
		starter.changeToPinata();
		stoneApplyType(starter, delay);
	}
	
	public void stoneSuperPinated(Stone starter, int delay) {
		stats.intInc("CreateSuperPinata", 1);
		checkRemovedSpecial(starter);
		starter.changeToSuperPinata();
		stoneApplyType(starter, delay);
	}
	
	public void stoneVerticalled(Stone starter, int delay) {
		starter.isSpent = true;
		checkRemovedSpecial(starter);
		starter.changeToVertical();
		stoneApplyType(starter, delay);
	}	
	
	/**
	 * Each combo step adds 100: a count of 2 scores 300; scoreType is not part of the result.
	 */
	public int scoreValue(StoneScoreType scoreType,int count){
        int combo = count+1;
        return 100*combo;
	}
	
	/**
	 * Bees always count in stats and sound, and in goaltotal only on the Bees goal.
	 */
	public void removedBee(StoneType type) {
		stats.intInc("Bee", 1);
		play(StoneSound.CollectBee, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Bees ) cstate.goaltotal++;
	}
	
	public void removedGhost(StoneItemType type) {
		stats.intInc("Ghost", 1);
		play(StoneSound.CollectGhost, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Ghosts ) cstate.goaltotal++;
	}

	public void removedIce(StoneType type) {
		play(StoneSound.CollectIce, stonecontroller.delay);
	}

	public void removedBall(StoneType type) {
		stats.intInc( type.toString(), 1);
		play(StoneSound.CollectBall, stonecontroller.delay);
	}
	
	public void removedAcorn(StoneType type) {
		stats.intInc(type.toString() , 1);
		if ( cstate.goal.isNut() ) cstate.goaltotal++;
	}
	
	public void removedChest(StoneType type) {
		stats.intInc("Chest", 1);
		play(StoneSound.CollectChest, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Chests ) cstate.goaltotal++;
	}
	
	public void removedFlower(StoneType type) {
		stats.intInc("Flower", 1);
		play(StoneSound.CollectFlower, stonecontroller.delay);
		if ( cstate.goal==StoneGoal.Flowers ) cstate.goaltotal++;
	}
	
	/**
	 * Passes the stone's colour to BoosterController, which charges matching boosters.
	 */
	public void removedStone(StoneType type) {
		BoosterController.removedStone(this, type.color);
	}
	
	/**
	 * Moves the idle clock 10 seconds forward but never past now, so a failed move postpones the
	 * next hint by up to 10 seconds.
	 */
	public void registerFailedMove() {
		cstate.lastMoveTime+=10L;
		if ( cstate.lastMoveTime>Mel.getUnixtime() ) cstate.lastMoveTime = Mel.getUnixtime();
	}
	
	public void registerMove() {
		endHint();
		cstate.lastMoveTime = Mel.getUnixtime();
	}
	public void registerNoMoreMoves() {
	}
	
	public void animateNewItem(MaImage starter, int delay, StoneItemType type, Stone newstone) {
	}
	
	/**
	 * A blocker with lives left pops its images; at 0 lives, or with 1 life on a Blocker2, the
	 * images finish their actions a frame before delay and fade or pop out.
	 */
	public void animateReduceBlocker(StoneItemType blockeritem, int lives, MaImage above, MaImage below, int delay,boolean fromKing) {
		if ( lives>0 && ( lives!=1 || blockeritem != StoneItemType.Blocker2) ) {
			if ( above!=null ) MaAnims.Pop.once(above,delay);
			if ( below!=null ) MaAnims.Pop.once(below,delay);
		} else {
			if ( above!=null ) {
				if ( delay>0 ) MaAnims.Finish.once(above,delay-1); else MaAnims.Finish.once(above);
				MaAnims.PopOut.once(above,delay);
			}
			if ( delay>0 ) MaAnims.Finish.once(below,delay-1); else MaAnims.Finish.once(below);

			MaAnims.FadeOut.once( below,  delay );
		}

	}
	// Create image to visualize location of Stone
	public MaImage createGridBack(Stone star) {
		return null;
	}
	/**
	 * Rebuilds the above images of rows 0 to raiselevel-1.
	 */
	public void recreateAboveGrid2(int raiselevel) {
		for ( int x=0; x<StoneState.maxmapx;x++)
		for ( int y=0; y<StoneState.maxmapy;y++)
		if ( y<raiselevel ) {
			createGridAbove(cstate.getFromMap(x, y));
		}
	}
	/**
	 * Rebuilds the back images of rows 0 to raiselevel-1, creating missing ones. A set back gets
	 * its region, stone size and position and fades in at the controller delay; a null back
	 * becomes None.
	 */
	public void recreateBackGrid2(int raiselevel) {
		for ( int x=0; x<StoneState.maxmapx;x++)
		for ( int y=0; y<StoneState.maxmapy;y++)
		if ( y<raiselevel ) {
			MaImage backImage = cstate.gridbacks[x][y];
			if ( backImage==null ) {
				backImage = createGridBack( cstate.getFromMap(x,y) );
				cstate.gridbacks[x][y] = backImage;
			}
			if ( map.backs[x][y] != null ) {
				backImage.region = getBackRegion( map.backs[x][y] );
				backImage.finishActions();
				backImage.setHeight(StoneSetup.stoneHeight);
				backImage.setWidth(StoneSetup.stoneWidth);
				backImage.setOriginCenter();
				backImage.setX(Stone.getStoneX(x));
				backImage.setY(Stone.getStoneY(y));
				if ( y>=StoneState.maxmapy) {
					backImage.getColor().a = 0;
				} else {
					backImage.getColor().a = 0;
					MaAnims.FadeIn.once(cstate.gridbacks[x][y], stonecontroller.delay);
				}
			} else {
				map.backs[x][y] = StoneItemType.None;
				backImage.finishActions();
				backImage.region = getBackRegion( map.backs[x][y] );
			}
		}
	}
	/**
	 * Replaces rows 0 to raiselevel-1 with sparemap1's cells; with raiselevel 3 that is rows 0, 1
	 * and 2. Old stones with a replacement are removed one frame apart and the rest are protected;
	 * 30 frames later the new stones come in 3 frames apart with their back, back item and above
	 * layers. Lives, backs and aboves are rebuilt, sparemap2 becomes the next spare map and
	 * borders are redrawn.
	 */
	public void moveMapUpwards2(int raiselevel) {
		Logg.list("moveMapMAPAMAOMPA",raiselevel);
		// Cleared first so update raises the board once per butterfly.
		wasButterfly = 0;
		stonecontroller.breakAllBounds(0);
		
		// Remove stones
		play(StoneSound.Butterfly1, stonecontroller.delay);

		for ( int x=0; x<StoneState.maxmapx; x++) {
			for ( int y=0; y<StoneState.maxmapy; y++) {
				if ( y<raiselevel ) {
					Stone stone1 = cstate.getFromMap(x,y);
					stonecontroller.delay++;
					Stone newstone = cstate.sparemap1.getFromMap(x, y);
					if ( newstone!=null && newstone.type!=StoneType.Removed ) {
						stonecontroller.removeStoneCompletely(stone1, stonecontroller.delay, true);
					} else {
						stone1.isProtected = true;
					}
				}
			}
		}
		stonecontroller.delay+=30;
		play(StoneSound.Butterfly2, stonecontroller.delay);
		// Add stones
		for ( int x=0; x<StoneState.maxmapx; x++) {
			for ( int y=0; y<StoneState.maxmapy; y++) {
				if ( y<raiselevel ) {
					Stone newstone = cstate.sparemap1.getFromMap(x, y);
					if ( newstone!=null && newstone.type!=StoneType.Removed ) {
						boolean changeImage = false;
						// A cell that was Empty needs its image changed when a stone arrives.
						if ( cstate.map.map[x][y].type==StoneType.Empty ) {
							changeImage = true;
						}
						cstate.map.map[x][y] = newstone;
						stonecontroller.delay+=3;
						// An arriving Empty stone removes the grid image and is drawn without
						// changing it.
						if ( newstone.type==StoneType.Empty ) {
							if ( cstate.grid[newstone.posx][newstone.posy]!=null ) cstate.grid[newstone.posx][newstone.posy].remove();
							changeImage = false;
						}
						drawStoneImages(newstone, changeImage, StoneAnimation.FadeIn, stonecontroller.delay);
					}
					map.backs[x][y] = cstate.sparemap1.backs[x][y];
					map.backitems[x][y] = cstate.sparemap1.backitems[x][y];
					map.aboves[x][y] = cstate.sparemap1.aboves[x][y];
				}
			}
		}
		
		setBlockerData();
		recreateBackGrid2(raiselevel);
		recreateAboveGrid2(raiselevel);

		play(StoneSound.Butterfly3, stonecontroller.delay);
		stonecontroller.delay+=30;
		
 		cstate.sparemap1 = cstate.sparemap2;
		drawMapBorders();
	}

	/**
	 * Adds a colour; each board stone is recoloured when Mel.rand(0, colors) gives 0. The new
	 * colour is normal colour colors-1, or colors-2 on dark levels, and each actual change adds 5
	 * frames to the delay. Nothing happens with 0 colours.
	 */
	public void increaseColors(MaImage starter, int delay) {
		if ( cstate.colors>0 ) {
			cstate.colors++;
			for ( int x=0; x<StoneState.maxmapx; x++) {
				for ( int y=0; y<StoneState.maxmapy; y++) {
					int rand = Mel.rand(0,cstate.colors);
					if ( rand==0 ) {
						Stone target = cstate.getFromMap(x, y);
						StoneType oldtype = target.type;
						if ( cstate.darkblue ) {
							stonecontroller.applyColor(StoneType.getNormal(cstate.colors-2), target, stonecontroller.delay, true);
						} else 
						if ( cstate.darkpink ) {
							stonecontroller.applyColor(StoneType.getNormal(cstate.colors-2), target, stonecontroller.delay, true);								
						} else {
							stonecontroller.applyColor(StoneType.getNormal(cstate.colors-1), target, stonecontroller.delay, true);
						}
						if ( oldtype!=target.type ) {
							stonecontroller.delay+=5;
						}
					}
				} 
			}
		}
	}

	/**
	 * After any screen opens, the coin text is refreshed and the controller picks from the new
	 * interface group.
	 */
	@Override
	public void postOpenScreen(String screen) {
		super.postOpenScreen(screen);
		updateCoins();
		if ( controller!=null ) {
			controller.selectingGroup = this.curIntGroup;
		}
	}


	public void updateCoins() {
		MaText tt = specialText("_coincount");
		if ( tt!=null ) {
			tt.setText(cstate.coins + "");
		}
	}

	
	/**
	 * Releases the item a stone holds; a stone with no item and no blocker can release the back
	 * item under it, which is cleared and its back image hidden. Hornets and ghosts go to their
	 * own handlers. Butterflies ask for a raise of 1 to 9 rows, a sun lowers and a drop raises the
	 * water by one row before fire under it goes out, and a NormalStone puts the chest's inner
	 * stone in the cell.
	 */
	public void freeItem(Stone stone) {
		
		StoneItemType item  = stone.item;
		
		// an empty stone may release the item lying on the board below it
		if((item==null || item==StoneItemType.None ) && stone.blocker==StoneItemType.None ){
			// The back item is taken when the back is None, or when there is no back but a back
			// item is set.
			if( cstate.insideGrid(stone.posx, stone.posy) &&
			((map.backs[stone.posx][stone.posy]!=null && map.backs[stone.posx][stone.posy]==StoneItemType.None ) ||
			 (map.backs[stone.posx][stone.posy]==null && map.backitems[stone.posx][stone.posy]!=null && map.backitems[stone.posx][stone.posy]!=StoneItemType.None) 
		)){
			item  = map.backitems[stone.posx][stone.posy];
			map.backitems[stone.posx][stone.posy] = StoneItemType.None;
			if(cstate.gridbacks[stone.posx][stone.posy]!=null)
				cstate.gridbacks[stone.posx][stone.posy].hide();
			}
		}
		
		if(item==null || item==StoneItemType.None)
			return;
		
		if(item == StoneItemType.Hornet){
			moveHornet( stone);
			return;
		}
		
		if(item.isGhost()  ){
			ghostHit( stone);
			return;
		}
		
		// ---  ELEMENT LOGIC  ---
		if(item.isButterfly()) {
			stonecontroller.delay +=60;
			int raiselevel = 0;
			switch(item){
				case Butterfly1:raiselevel = 1;break;
				case Butterfly2:raiselevel = 2;break;
				case Butterfly3:raiselevel = 3;break;
				case Butterfly4:raiselevel = 4; break;
				case Butterfly5:raiselevel = 5; break;
				case Butterfly6:raiselevel = 6; break;
				case Butterfly7:raiselevel = 7;break;
				case Butterfly8:raiselevel = 8; break;
				case Butterfly9:raiselevel = 9; break;
			}
			// update picks this up and calls moveMapUpwards2 with the level.
			wasButterfly = raiselevel;
		}
		else if(item == StoneItemType.Sun) {
			cstate.waterlevel--;
			fireExtinguish();
		}
		else if(item == StoneItemType.Drop) {
			cstate.waterlevel++;
			fireExtinguish();
		}  else 
		if(item == StoneItemType.Brush) {
			// the brush has no effect on the board here
		}  else 
		if(item == StoneItemType.NormalStone) {
			
			// The chest's inner stone replaces it on the map at the same cell.
			map.map[stone.posx][stone.posy] = stone.insidechest;
			stone.insidechest.posx = stone.posx;
			stone.insidechest.posy = stone.posy;
			
			drawStoneImages( map.map[stone.posx][stone.posy], false, StoneAnimation.PopUp, 0 );
			
			// An autoremovable inner stone with no blocker is removed 5 frames later; otherwise
			// its lives are reset and lastHit marks this frame, which blockers allowing one hit
			// per frame check in hitMap.
			if(map.map[stone.posx][stone.posy].type.isAutoremovable() && stone.insidechest.blocker==StoneItemType.None){
				stonecontroller.removeStone(map.map[stone.posx][stone.posy],stonecontroller.delay+5);
				stonecontroller.delay+=15;
			}else{
				map.map[stone.posx][stone.posy].lives = map.map[stone.posx][stone.posy].type.getLives( map.map[stone.posx][stone.posy].blocker );
				map.map[stone.posx][stone.posy].lastHit = frame;
			}
		}
		stonecontroller.delay+=5;
		// -----------------------
		
		// ---  GOAL & STATS for collecting items
		if(item==StoneItemType.Ring && cstate.goal==StoneGoal.Rings)
			cstate.goaltotal++;
		
		// A Bomb adds 3 to both its stat and BombExploded, a BombSmall adds 1 to BombExploded.
		if(item==StoneItemType.Ring)
			stats.intInc(item.toString(), 1);
		else if(item==StoneItemType.BombSmall)
			stats.intInc("BombExploded", 1);
		else if(item==StoneItemType.Bomb){
			stats.intInc(item.toString(), 3);
			stats.intInc("BombExploded", 3);
		}
		
		// ---  VISUAL LOGIC  ---
		MaImage e = createItemImage(poolOfImages.obtain(), item, stone);
		e.hide();
		MaAnims.ExtremePop.once( e, 0 );
		animateNewItem(e,stonecontroller.delay+10,item,stone);

		// ---  CLEAN  ---
		stone.item = StoneItemType.None;	
		countKeys();
	}
	
	/**
	 * Picks at random among flower stones with an image and no item in the 3x3 block around s,
	 * excluding s; null when there are none. Only cells on the board are looked at.
	 */
	public Stone getRandomForHornet(Stone s) {
		Array<Stone> targets = new Array<Stone>();
		for(int i=0; i<StoneState.maxmapx;i++)
			for(int j=0; j<StoneState.maxmapy;j++){
				if(i-s.posx>1 || i-s.posx<-1 || j-s.posy>1 || j-s.posy<-1)continue;
				Logg.list(i-s.posx,j-s.posy);
				Stone stone = cstate.getFromMap(i, j);
				if(stone==null)
					continue;
				if(s!=stone && stone.stone != null && stone.type.isFlower() && stone.stone != null && stone.item == StoneItemType.None)
					targets.add(stone);
			}
		Stone stone = null;
		if(targets.size>0){
			targets.shuffle();
			stone  = targets.get(0);
		}
		return stone;
	}

	public void moveGhost(Stone stone) {
		moveGhost(stone,false);
	}

	/**
	 * Takes the lowest-numbered free target of the ghost's colour; when none is left or its cell
	 * is empty, all targets of that colour are freed and one more try is made, and null follows a
	 * failed second try.
	 */
	public Stone ghostGetStoneTarget(Stone stone,boolean secondTry) {
		StoneTarget maptarget = getTargetForGhost(stone);
		Stone target = null;
		if(maptarget!=null)
			target = cstate.getFromMapFull(maptarget.posx, maptarget.posy);
		if(target == null){
			// all targets of this color used up: release them and try once more
			int color = stone.item.getGhostColor();
			for(StoneTarget t : cstate.targets)
				if(t.color==color)
					t.used = false;

			if(secondTry)
				target = null;
			else
				target = ghostGetStoneTarget(stone,true);
		}
		return target;
	}

	/**
	 * Moves a ghost to its next target stone: item, subitem, image and lives go to the target,
	 * which keeps its own item in olditem, and the source gets back its olditem. The image flies
	 * there in distance/14 frames, at most 20, so 140 pixels takes 10. A target holding a ghost or
	 * removed leads to one more attempt.
	 */
	public void moveGhost(Stone stone,boolean secondTry) {
		
		if(stone.stone == null)
			Logg.list("STONE WAS NULL - what to do?", stone.stone == null, stone.lives);
		
		if(!stone.item.isGhost())
			Logg.list("NOT GHOST WTF");

		Stone target = ghostGetStoneTarget(stone,false);

		if(target==null){
			Logg.list("no targets for color",stone.item,stone.item.getGhostColor());
			for(StoneTarget t : cstate.targets)
				if(t.color==stone.item.getGhostColor())
					Logg.list("target",t.used);
		}
		if(target!=null){
			if(!target.item.isGhost() && target.type!=StoneType.Removed){
				target.olditem = target.item;
				target.item = stone.item;
				target.subitem = stone.subitem;
				target.itemimage = stone.itemimage;
				stone.item = StoneItemType.None;
				stone.subitem = StoneItemType.None;
				stone.itemimage = null;
				int itemlives = stone.itemlives;
				stone.itemlives = 0;
				target.itemlives = itemlives;
				stone.item = stone.olditem;
				// The ghost of this colour is now tracked at the target stone.
				ghosts[target.item.getGhostColor()] = target;
				Logg.list("moved",target.item.getGhostColor());
				removeUberBlocker( target );
				if(target.itemimage != null){
					target.itemimage.clearActions();
					target.itemimage.finishActions();

					Vector2 helper = poolOfVectors.obtain(); 
					helper.x = Stone.getStoneX(target.posx);
					helper.y = Stone.getStoneY(target.posy);
					int delay = (int) target.itemimage.dst(helper )/14;

					if(delay>20)
						delay=20;


					target.itemimage.addDelayed(stonecontroller.delay,
							Actions.alpha(1f,5f),
							Actions.moveTo(Stone.getStoneX(target.posx),Stone.getStoneY(target.posy),delay)
					);
				
					// The image joins the target stone's group so it draws with that stone.
					if(target.stone!=null && target.stone.getParent()!=null){
						target.itemimage.remove();
						target.stone.getParent().addActor( target.itemimage );
					}

					stonecontroller.delay+=5;
				}
				play(StoneSound.MoveGhost,stonecontroller.delay);
				animateMovingGhost(target.itemimage);
				stonecontroller.delay += 14;

			}else{
				if(!secondTry)
					moveGhost(stone,true);
			}
		}
	}

	/**
	 * The ghost wakes at a third of the delay and loops its fly animation 60 frames after it.
	 */
	private void animateMovingGhost(Animage itemimage) {
		if(itemimage==null)
			return;
		itemimage.addDelayed( stonecontroller.delay/3, MaActions.swapAnimation("flyawake", false));
		itemimage.addDelayed( stonecontroller.delay+60, MaActions.swapAnimation("fly", true));		
	}

	/**
	 * Only chains count as an uber blocker here: the chain image grows 2 times and fades over 20
	 * frames, returns to the pool 610 frames after the delay, and the field is cleared.
	 */
	private void removeUberBlocker(Stone p) {
		if(p.uberblocker==StoneItemType.Chains){
			p.uberblocker=StoneItemType.None;
			p.below.addAction(Actions.sequence(
					Actions.delay(stonecontroller.delay+10+600),
					MaActions.returnToPool(poolOfImages,p.below),
					Actions.removeActor()
			));
			p.below.addSequence(
					Actions.delay(stonecontroller.delay),
					Actions.scaleTo(2,2,20)
			);
			p.below.addSequence(
					Actions.delay(stonecontroller.delay),
					Actions.alpha(0,20)
			);
			p.below = null;

			play(StoneSound.Chains,stonecontroller.delay);

		}
	}
	
	/**
	 * Acts only when the stone's lives are exactly 0. Each colour loses at most one life per
	 * frame; with ghostsStep above 0 the ghost stays while itemlives is 0 or more, so itemlives 2
	 * leaves on the third hit. It then leaves the board when there is no target, when ghostsStep
	 * is 2, or when ghostsStep is above 0 and the goal is not Ghosts; otherwise it moves on.
	 */
	public void ghostHit(Stone stone) {
		if(stone.lives<0 ||  stone.lives>0)
			return;

		Logg.list("ghit",stone.item.getGhostColor(),ghostHitFrames[stone.item.getGhostColor()],"=",frame);
		
		// a ghost loses at most one life per frame
		if(ghostHitFrames[stone.item.getGhostColor()]!=frame) {
			if(stone.itemlives>0)
				stone.itemimage.animated.pushAnimation("fly"+(stone.itemlives-1), false,true);
			stone.itemlives--;
			play(StoneSound.GhostDiminish,stonecontroller.delay-10);

			if(cstate.ghostsStep==2)
				animateReducingGhost(stone,stonecontroller.delay-10);

		}
		ghostHitFrames[stone.item.getGhostColor()] = frame;
		
		if(cstate.ghostsStep>0) {
			if(stone.itemlives>=0)
				return;
		}

		StoneTarget maptarget = getTargetForGhost(stone);
		Stone target = null;
		if(maptarget!=null)
			target = cstate.getFromMapFull(maptarget.posx, maptarget.posy);
		// Ghosts that wander outside the Ghosts goal, and all ghosts at ghostsStep 2, always leave
		// instead of moving.
		if(cstate.goal != StoneGoal.Ghosts && cstate.ghostsStep>0)
			target = null;
		
		if(cstate.ghostsStep==2)
			target = null;
		
		if(target==null){
			
			if(cstate.goal != StoneGoal.Ghosts && cstate.ghostsStep>0){
				if(stone.itemimage != null){
					
					stone.itemimage.animated.animScale*=1.5f;
					stone.itemimage.addSequence(
							Actions.delay(stonecontroller.delay),
							Actions.alpha(1f,5f),
							MaActions.addToGroup(groups.get(0)),
							Actions.scaleTo(2f,2f,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()+10,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.scaleTo(1.5f,1.5f,5f));
				}
				
				MaAnims.FadeOut.once(stone.itemimage,stonecontroller.delay+60);

				animateMovingGhost(stone.itemimage);

				play(StoneSound.MoveGhost,stonecontroller.delay);
				play(StoneSound.MoveGhost,stonecontroller.delay+12);
				
				stonecontroller.delay += 24;
				
				stone.itemimage = null;
				ghosts[stone.item.getGhostColor()] = null;
				Logg.list("GHOST REMOVED");
				// change real item with ghost for blocker removal
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				// Frees what was under the ghost in two steps: the subitem first, then the item
				// the stone held before the ghost arrived.
				freeItem( stone );
				
				stone.item = stone.olditem;
				freeItem( stone);
				stone.olditem = StoneItemType.None;
				
				removeUberBlocker( stone );
			}else{
			
				MaImage goal = specialImage("_goalimage");
				// Outside the Ghosts goal the ghost spins in place and fades instead of flying to
				// the goal icon.
				if(cstate.goal != StoneGoal.Ghosts )
					goal = stone.itemimage;
				
				if(stone.itemimage != null){
					
					stone.itemimage.animated.animScale*=1.5f;
					stone.itemimage.addSequence(
							Actions.delay(stonecontroller.delay),
							Actions.alpha(1f,5f),
							MaActions.addToGroup(groups.get(0)),
							Actions.scaleTo(2f,2f,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()-10,10f),
							Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()+10,10f),
							Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
							Actions.scaleTo(1.5f,1.5f,5f),
							Actions.moveTo(goal.getX()+goal.getWidth()*0.12f,goal.getY()+ goal.getHeight()*0.05f,30f));
				}
				
				MaAnims.FadeOut.once(stone.itemimage,stonecontroller.delay+80);

				animateMovingGhost(stone.itemimage);

				play(StoneSound.MoveGhost,stonecontroller.delay);
				play(StoneSound.MoveGhost,stonecontroller.delay+12);
				
				stonecontroller.delay += 24;
				
				stone.itemimage = null;
				// change real item with ghost for blocker removal
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				freeItem( stone );
				
				stone.item = stone.olditem;
				freeItem( stone);
				stone.item = StoneItemType.None;
				
				removeUberBlocker( stone );
			}
			// Counts the ghost, and on the Ghosts goal adds one to goaltotal.
			removedGhost(stone.item);

		}else{
			
			// A taken target is retried with another: the first pick is now marked used, and no
			// second life is lost since the frame is the same.
			if(target.item.isGhost() || target.type == StoneType.Removed){
				ghostHit(stone);
				return;
			}
			
			target.olditem = target.item;
			target.item = stone.item;
			target.subitem = stone.subitem;
			target.itemimage = stone.itemimage;
			stone.item = StoneItemType.None;
			stone.subitem = StoneItemType.None;
			stone.itemimage = null;

			// The source gets its earlier item back and frees it, so an item the ghost sat on is
			// released.
			stone.item = stone.olditem;
			stone.olditem = StoneItemType.None;
			
			freeItem(stone);
			stone.item = StoneItemType.None;

			int itemlives = stone.itemlives;
			stone.itemlives = 0;
			target.itemlives = itemlives;

			if(target.itemimage!=null){
				target.itemimage.clearActions();
				target.itemimage.finishActions();

				Vector2 helper = poolOfVectors.obtain(); 
				helper.x = Stone.getStoneX(target.posx);
				helper.y = Stone.getStoneY(target.posy);
				int delay = (int) target.itemimage.dst(helper )/14;

				target.itemimage.addDelayed(stonecontroller.delay,
						Actions.alpha(1f,5f),
						Actions.moveTo(Stone.getStoneX(target.posx),Stone.getStoneY(target.posy),delay)
				);

				if(target.stone!=null && target.stone.getParent()!=null){
					target.itemimage.remove();
					target.stone.getParent().addActor( target.itemimage );
				}

				// The controller delay grows by the flight time.
				stonecontroller.delay+=delay;
			}

			play(StoneSound.MoveGhost,stonecontroller.delay);
			animateMovingGhost(target.itemimage);
			stonecontroller.delay += 14;
			
			removeUberBlocker( target );
		}		
	}

	/**
	 * Returns the unused target of the ghost's colour with the lowest nr below 1600 and marks it
	 * used; null when none is left.
	 */
	private StoneTarget getTargetForGhost(Stone stone) {
		StoneTarget select = null;
		int color = stone.item.getGhostColor();
		int nr = 1600;
		for(StoneTarget t : cstate.targets)
			if(t.color==color && t.used==false && t.nr<nr){
				nr = t.nr;
				select = t;
			}
		if(select!=null)
			select.used=true;
		return select;
	}
	
	
	/**
	 * Acts only when lives are exactly 0. The hornet moves to a random flower next to it; with
	 * none it flies to the goal icon, fades and counts as a bee.
	 */
	public void moveHornet(Stone stone) {
		Logg.list("stone.lives", stone.lives);
		if(stone.lives<0 || stone.lives>0)
			return;
		Stone target = getRandomForHornet(stone);
		
		if(target == null){
			MaImage goal = specialImage("_goalimage");
			
			if(stone.itemimage != null){
				
				stone.itemimage.animated.animScale*=1.5f;
				
				stone.itemimage.addSequence(
						Actions.delay(stonecontroller.delay),
						MaActions.addToGroup(groups.get(0)),
						Actions.scaleTo(2f,2f,10f),
						Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
						Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()-10,10f),
						Actions.moveTo(stone.itemimage.getX()+10,stone.itemimage.getY()+10,10f),
						Actions.moveTo(stone.itemimage.getX()-10,stone.itemimage.getY()-10,10f),
						Actions.scaleTo(1.5f,1.5f,5f),
						Actions.moveTo(goal.getX()+goal.getWidth()*0.12f,goal.getY()+ goal.getHeight()*0.05f,30f));
						
			}

				
			MaAnims.FadeOut.once(stone.itemimage,stonecontroller.delay+80);
				
			play(StoneSound.MoveHornet,stonecontroller.delay);
			play(StoneSound.MoveHornet,stonecontroller.delay+12);


			stonecontroller.delay += 24;
			
			stone.itemimage = null;
			stone.item = StoneItemType.None;
			
			removedBee(StoneType.Bee);
			
		}else{
			target.item = stone.item;
			target.itemimage = stone.itemimage;
			stone.item = StoneItemType.None;
			stone.itemimage = null;
			
			if(target.itemimage != null ){
				target.itemimage.clearActions();
				target.itemimage.finishActions();
				target.itemimage.addDelayed(stonecontroller.delay, 
						Actions.alpha(1f,5f),
						Actions.moveTo(Stone.getStoneX(target.posx),Stone.getStoneY(target.posy),14f));
				
				target.itemimage.remove();
				target.stone.getParent().addActor( target.itemimage );			
			}
			play(StoneSound.MoveHornet,stonecontroller.delay);
			stonecontroller.delay += 14;
			
		}		
	}

	/**
	 * Image named "item" plus the item's name, or the chest content's image for NormalStone,
	 * placed in grBlinks at the stone and sized one stone.
	 */
	public MaImage createItemImage(MaImage image, StoneItemType item, Stone stone) {
		String name = "item"+item.name();
		
		if(item==StoneItemType.NormalStone)
			name = stone.insidechest.type.getImageRegion();
		
		MaImage e = addElement(grBlinks, image,name,stone.getX(),stone.getY(),false);
		
		e.setRotation(0);
		e.setWidth(StoneSetup.stoneWidth);
		e.setHeight(StoneSetup.stoneHeight);
		e.setOriginCenter();
		
		return e;
	}
	
	/**
	 * Image named "gem" plus the type's name at (x, y), one stone in size.
	 */
	public MaImage createStoneImage(MaImage image, StoneType item, Stone stone,float x,float y) {
		String name = "gem"+item.name();
		
		
		MaImage e = addElement(grBlinks, image,name,x,y,false);
		e.setRotation(0);
		e.setWidth(StoneSetup.stoneWidth);
		e.setHeight(StoneSetup.stoneHeight);
		e.setOriginCenter();
		
		return e;
	}

	/**
	 * Rows 0 to below the water row: fire blockers without an uber blocker lose all lives and are
	 * removed 60 frames after the delay. A water level of 3 covers rows 0, 1 and 2.
	 */
	private void fireExtinguish() {
		for(int x=0;x<StoneState.maxmapx;x++)
			for(int y=0;y<cstate.waterlevel;y++){
				Stone stone = cstate.getFromMapFull(x, y);
				if(stone.blocker!=null && stone.blocker.isFire() && stone.uberblocker== StoneItemType.None) {
					if(stone.lives>0)
						stone.lives=0;
					stonecontroller.removeBlocker(stone, (stonecontroller.delay+60),true,false);
				}
			}
	}

	/**
	 * Counts sand in stats, and in goaltotal on the Sand goal.
	 */
	public void removedSand(int x, int  y) {
		stats.intInc("Sand", 1);
		if(cstate.goal==StoneGoal.Sand)
			cstate.goaltotal++;
	}

	

	//Fire spreads only when stonecontroller.fireNotHit is set; otherwise the flag is just set.
	//Fire should move only if there was no move 
	public void fireSpread() {
	
		
		
		// A turn in which fire was hit only sets the flag, so fire spreads only after a turn
		// without a hit.
		if(!stonecontroller.fireNotHit) {
			stonecontroller.fireNotHit = true;
		} else {
			fire1.clear();
			fire2.clear();
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {

					Stone p = cstate.getFromMapFull(i,j);
					
					// Fire1 cells not under a gem are fed; every Fire1 cell and every other fire
					// can spread.
					if(p.blocker!=null && p.blocker.isFire()) {
						if(p.blocker==StoneItemType.Fire1) {
							
							if( (cstate.map.aboves[p.posx][p.posy]==null
								|| cstate.map.aboves[p.posx][p.posy].isGem()==false)
								) {
								fire1.add(p);
							}
							fire2.add(p);
							
							
						} else {
							fire2.add(p);
						}
					}
				}
			}
		
			// One random Fire1 cell gains a life and goes through removeBlocker, and its fire
			// image flashes.
			if(fire1.size>0) {
				int ii = Mel.rand(0,fire1.size-1);
				Stone p = fire1.get(ii);
				p.lives++;
				stonecontroller.removeBlocker(p, stonecontroller.delay, true, false);
				
				MaImage im = cstate.getFireFromMap(p.posx, p.posy);
				if(im!=null) {
				im.addSequence(
					Actions.delay( stonecontroller.delay ),
					Actions.alpha(  1,  50  ),
					Actions.alpha(  0,  15  )
				);
				}
				stonecontroller.delay += 2;
				
			}
			// Up to 10 random fire cells each try their four neighbours in shuffled order; the
			// first cell that catches fire ends the loop.
			if(fire2.size>0) {
				for(int ik=0;ik<10;ik++) {
					int ii = Mel.rand(0,fire2.size-1);
					
					Stone p = fire2.get(ii);
					
					// The four unit directions are allocated once and reset before each shuffle.
					if(vector2helpers.size!=4) {
						vector2helpers.clear();
						vector2helpers.add(new Vector2());
						vector2helpers.add(new Vector2());
						vector2helpers.add(new Vector2());
						vector2helpers.add(new Vector2());
					}
					vector2helpers.get(0).x=+1;
					vector2helpers.get(0).y=0;
					
					vector2helpers.get(1).x=-1;
					vector2helpers.get(1).y=0;
					
					vector2helpers.get(2).x=0;
					vector2helpers.get(2).y=+1;
					
					vector2helpers.get(3).x=0;
					vector2helpers.get(3).y=-1;
					
					vector2helpers.shuffle();
					
					if(spreadFire(p.posx+vector2helpers.get(0).x, p.posy+vector2helpers.get(0).y)) break;
					if(spreadFire(p.posx+vector2helpers.get(1).x, p.posy+vector2helpers.get(1).y)) break;
					if(spreadFire(p.posx+vector2helpers.get(2).x, p.posy+vector2helpers.get(2).y)) break;
					if(spreadFire(p.posx+vector2helpers.get(3).x, p.posy+vector2helpers.get(3).y)) break;
					
				}
			}
		
			stonecontroller.fireNotHit = true;
		}
	}
	
	/**
	 * Variant of fireSpread in which Fire1 cells are fed even under gems, and neighbours are tried
	 * only when no Fire1 cell exists.
	 */
	public void fireSpreadOLD() {
		
		//Fire should move only if there was no move
		if(!stonecontroller.fireNotHit) {
			stonecontroller.fireNotHit = true;
		} else {
			
			
		
			fire1.clear();
			fire2.clear();
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {
					
					
					Stone p = cstate.getFromMapFull(i,j);
					
					if(p.blocker!=null && p.blocker.isFire()) {
						if(p.blocker==StoneItemType.Fire1) {
							fire1.add(p);
						} else {
							fire2.add(p);
						}
					}
				}
			}
		
			//If we have big fire, select one, remove it and increase its live for 1, so it is still alive.
			if(fire1.size>0) {
				int ii = Mel.rand(0,fire1.size-1);
				Stone p = fire1.get(ii);
				p.lives++;
				stonecontroller.removeBlocker(p, stonecontroller.delay, true, false);
				
				MaImage im = cstate.getFireFromMap(p.posx, p.posy);
				if(im!=null) {
				im.addSequence(
					Actions.delay( stonecontroller.delay ),
					Actions.alpha(  1,  50  ),
					Actions.alpha(  0,  15  )
				);
				}
				stonecontroller.delay += 2;
			} else {
				
				//If there is not bigger fire, move only one
				if(fire2.size>0) {
					for(int ik=0;ik<10;ik++) {
						int ii = Mel.rand(0,fire2.size-1);
						
						Stone p = fire2.get(ii);
						
						if(vector2helpers.size!=4) {
							vector2helpers.clear();
							vector2helpers.add(new Vector2());
							vector2helpers.add(new Vector2());
							vector2helpers.add(new Vector2());
							vector2helpers.add(new Vector2());
						}
						vector2helpers.get(0).x=+1;
						vector2helpers.get(0).y=0;
						
						vector2helpers.get(1).x=-1;
						vector2helpers.get(1).y=0;
						
						vector2helpers.get(2).x=0;
						vector2helpers.get(2).y=+1;
						
						vector2helpers.get(3).x=0;
						vector2helpers.get(3).y=-1;
						
						vector2helpers.shuffle();
						
						if(spreadFire(p.posx+vector2helpers.get(0).x, p.posy+vector2helpers.get(0).y)) break;
						if(spreadFire(p.posx+vector2helpers.get(1).x, p.posy+vector2helpers.get(1).y)) break;
						if(spreadFire(p.posx+vector2helpers.get(2).x, p.posy+vector2helpers.get(2).y)) break;
						if(spreadFire(p.posx+vector2helpers.get(3).x, p.posy+vector2helpers.get(3).y)) break;
					}
					
				} 
			}
		
			stonecontroller.fireNotHit = true;
		}
		
		
	}
	
	
	/**
	 * Sets fire on the stone at (x, y) when it is at or above the water row, has an image, and its
	 * type and blocker can burn, unless a gem covers a type that cannot burn under gems. A blocker
	 * is removed first, then the cell gets Fire1 with 1 life; on the Fire goal goalmax grows by
	 * one. Returns true when fire was placed.
	 */
	private boolean spreadFire(float x, float y) {

		boolean spread = false;
		if(y>=cstate.waterlevel) {
			Stone p = cstate.getFromMap((int) x,(int) y );
			
			if(p!=null && p.stone!=null
					&& p.type.isFlamable() && p.blocker.isFlamable()
					&& (cstate.map.aboves[p.posx][p.posy]==null 
					|| cstate.map.aboves[p.posx][p.posy].isGem()==false
					|| p.type.isFlamableUnderGem()
					)
					) {
				
				MaImage im = cstate.getFireFromMap(p.posx, p.posy);
				if(im!=null) {
					im.addSequence(
						Actions.delay( stonecontroller.delay ),
						Actions.alpha(  1,  50  ),
						Actions.alpha(  0,  15  )
					);
				}
				
				if(p.blocker!=StoneItemType.None) {
					p.lives=0;
					stonecontroller.removeBlocker(p, stonecontroller.delay, true, false);
				}
				
				p.lives = 1;
				p.blocker = StoneItemType.Fire1;
				
				createBlocker(p, stonecontroller.delay);
				
				//Hide grow
				if(p.above!=null) {
					// The above image is hidden and fades back in after the delay.
					p.above.hide();
					p.above.addSequence(
						Actions.alpha(0,0),
						Actions.delay(  stonecontroller.delay  ),
						Actions.alpha(  1,  10  )
					);					
				}
				
				if(cstate.goal==StoneGoal.Fire) {
						cstate.goalmax++;
				}
				
				play(StoneSound.FireStart, stonecontroller.delay);
				spread = true;
			}
		}
		
		return spread;
		
	}
	
	
	/**
	 * Does nothing in this class; spreadFire calls it after giving a stone fire.
	 */
	public void createBlocker(Stone p, int delay) {
		
	}
	
	public void tappedOnStone(MaImage select1) {
		
	}
	
	
	private void reportFailure() {
		
	}
	
	
	private void reportSuccess() {
		
	}
	
	private void reportStart() {

	}
	
	/**
	 * Pink shape over a removed stone, twice the size for DarkPink; empty or missing stones get
	 * none.
	 */
	public void animateStoneLineRemovalPINK(Stone p, int x, int y, int delay) {
		
		if(p != null) if(p.type!=StoneType.Empty) 
			if(p.type!=StoneType.DarkPink) {
				smallDarkPinkShape(x,y,p, delay, 1);
			} else {
				smallDarkPinkShape(x, y, p, delay, 2);
			}
		
	}
	
	/**
	 * Blue shape over a removed stone, twice the size for DarkBlue; empty or missing stones get
	 * none.
	 */
	public void animateStoneLineRemoval(Stone p, int x, int y, int delay) {
		
		if(p != null) if(p.type!=StoneType.Empty) 
			if(p.type!=StoneType.DarkBlue) {
				smallDarkBlueShape(x,y,p, delay, 1);
			} else {
				smallDarkBlueShape(x, y, p, delay, 2);
			}
		
	}
	
	/**
	 * Links two stones with the given direction, U, D, L or R, and marks both with boundGroup -2
	 * until bindGroups numbers them.
	 */
	public void bindStones(Stone stone1, Stone stone2, char method) {
		
		StoneBound b = new StoneBound(stone1,stone2);
		if(method=='U') b.boundvector = new Vector2( 0,+1);
		else if(method=='D') b.boundvector = new Vector2( 0,-1);
		else if(method=='L') b.boundvector = new Vector2(-1, 0);
		else if(method=='R') b.boundvector = new Vector2(+1, 0);
		cstate.bounds.add(b);
		stone1.boundGroup = -2;
		stone2.boundGroup = -2;
		
	}
	
	/**
	 * Puts b into the group and adds both its stones once each, giving them the group number.
	 */
	public void bindToGroup(Array<Stone> boundGroup, StoneBound b, int boundGroupNr) {
		
		b.group = boundGroupNr;
		if(!boundGroup.contains(b.bound1, false)) 
			boundGroup.add(b.bound1);
		b.bound1.boundGroup = boundGroupNr;
		if(!boundGroup.contains(b.bound2, false)) 
			boundGroup.add(b.bound2);
		b.bound2.boundGroup = boundGroupNr;
		
	}
	
	/**
	 * Adds b when it shares a stone with a bound already in this group.
	 */
	public void bindToGroupTry(Array<Stone> boundGroup, StoneBound b, int boundGroupNr) {
		
		for(int i=0;i<cstate.bounds.size;i++) {
			StoneBound existingBound = cstate.bounds.get(i);
			if(existingBound.group==boundGroupNr) {
				if( existingBound.bound1==b.bound1
					|| existingBound.bound2==b.bound1
					|| existingBound.bound1==b.bound2 
					|| existingBound.bound2==b.bound2
					) {
					bindToGroup(boundGroup, b, boundGroupNr);
					break;
				}
			}
		}
		
	}
	
	
	/**
	 * Builds groups of stones tied by bounds: each bound with a negative group starts a new group,
	 * which then takes in ungrouped bounds sharing a stone, over up to 10 rounds. Bounds a-b and
	 * b-c end in one group.
	 */
	public void bindGroups() {
		
		//First we go through bindings and place them in groups
		int boundGroupNr = 0;
		cstate.boundGroups.clear();
		for(StoneBound b : cstate.bounds) {
			if(b.group<0) {
				Array<Stone> boundGroup = new Array<Stone>();
				bindToGroup(boundGroup,b,boundGroupNr);

				// Ten rounds limit how far a chain of bounds can be reached from its first bound.
				for(int rounds=0;rounds<10;rounds++) {
					
					for(int i=0;i<cstate.bounds.size;i++) {
						StoneBound existingBound = cstate.bounds.get(i);
						if(existingBound.group<0) {
							bindToGroupTry(boundGroup,existingBound,boundGroupNr);
						}
					}
					
				}
				cstate.boundGroups.add(boundGroup);
				boundGroupNr++;
			}
		}
		
	}
	
	
	/**
	 * Pops the bound image out and returns it to the pool 610 frames after the delay.
	 */
	public void animateBoundRemoval(MaImage bound, int delay) {
		
		MaAnims.PopOut.once(bound, delay);
		bound.addAction(Actions.sequence(
			Actions.delay(  delay + 10 + 600 ),
			MaActions.returnToPool(poolOfImages, bound),
			Actions.removeActor()
		));
		
	}
	
	/**
	 * Finds every portal back on the board, swaps the stones at each pair's A and B ends when A is
	 * present, and lets the controller react once if any pair moved.
	 */
	public void movePortals() {
		
		boolean portalsmoved = false;
		//Reseting portals
		for(int i=0;i<portalTargets.length;i++) portalTargets[i].x = -1;
		
		// Targets are refound each time, so portals that moved or vanished are read fresh.
		for(int i=0;i<StoneState.maxmapx;i++) {
			for(int j=0;j<StoneState.maxmapy;j++) {
				if(cstate.map.backs[i][j]!=null) {
					
					switch(cstate.map.backs[i][j]) {
						case Portal1A: portalTargets[0].x=i; portalTargets[0].y=j; break;
						case Portal1B: portalTargets[1].x=i; portalTargets[1].y=j; break;
						case Portal2A: portalTargets[2].x=i; portalTargets[2].y=j; break;
						case Portal2B: portalTargets[3].x=i; portalTargets[3].y=j; break;
						case Portal3A: portalTargets[4].x=i; portalTargets[4].y=j; break;
						case Portal3B: portalTargets[5].x=i; portalTargets[5].y=j; break;
						case Portal4A: portalTargets[6].x=i; portalTargets[6].y=j; break;
						case Portal4B: portalTargets[7].x=i; portalTargets[7].y=j; break;
					}
					
				}
			}
		}
		
		
		for(int i=0;i<portalTargets.length;i+=2) {

			if(portalTargets[i].x!=-1) {
				
				portalsmoved=true;
				
				Stone stone1 = cstate.map.getFromMap((int) portalTargets[i].x, (int) portalTargets[i].y );
				Stone stone2 = cstate.map.getFromMap((int) portalTargets[i+1].x, (int) portalTargets[i+1].y );

				stonecontroller.swap( stone1, stone2 );
				
				StoneAnimation.SwapRealFinish.animate( stone1, stone2, stonecontroller.delay+10 );
				
			}
			
		}
		
		
		if(portalsmoved) {
			stonecontroller.reactToMove();
		}
		
	}		
	
	
	/**
	 * First moves roaming ghosts: at ghostsStep 1 outside the Ghosts goal, or at ghostsStep 2.
	 * Then, with fish present, each fish shifts the unbroken run of cells in its row by one and
	 * each seahorse the run in its column. All stones then animate to their cells, and a position
	 * fix is scheduled 30 frames after the delay.
	 */
	public void moveFish() {

	
		
		
		if( (cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep==1)  || cstate.ghostsStep==2) {

			for(int ghostnr=0;ghostnr<6;ghostnr++) {
				Stone stone = ghosts[ghostnr];

				if(stone!=null) {
					
					moveGhost(stone);

				}
			}
			
		
		}
		
		
		if(allthefishes.size>0) {
		
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {
					Stone p = cstate.getFromMap(i,j);
					// shadow.type marks the stone that wraps around the run; it starts at 0 for
					// all.
					if(p!=null) if(p.shadow!=null) p.shadow.type=0;
				}
			}
			
			
			play(StoneSound.MoveFish, stonecontroller.delay+10 );
			
		
			for (Stone stone : allthefishes) {

				//Fish to left or right
				if(stone.type==StoneType.FishLeft || stone.type==StoneType.FishRight) {
					//Now we move right 
					int oldright = stone.posx;
					int oldleft = stone.posx;
					//First we search for first broad on the right
					for(int a=0;a<StoneState.maxmapx;a++) {
						// A run ends at a missing stone, a stone without an image or empty space;
						// oldleft to oldright include the fish's own cell.
						Stone p = cstate.getFromMap(stone.posx+a, stone.posy );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						oldright = stone.posx+a;
					}

					//Now on left
					for(int a=0;a<StoneState.maxmapx;a++) {
						Stone p = cstate.getFromMap(stone.posx-a, stone.posy );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						oldleft = stone.posx-a;
					}

					if(stone.type==StoneType.FishLeft) {
					
						for(int a=oldleft;a<oldright;a++) {
							
							

							// With a run A B C the first swap trades both ends and later ones walk
							// right, giving C B A then B C A if swap trades the two cells: all
							// move one left and A wraps to the right end, marked with shadow.type
							// 1.
							Stone s1 = cstate.getFromMap(a, stone.posy);
							Stone s2;

							//On the left we move to the right side.
							if(a==oldleft) {
								s2 = cstate.getFromMap(oldright, stone.posy);
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(a-1, stone.posy);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							// A two-cell run needs only the one swap.
							if (oldleft==oldright-1) break;							
							
						}
						
						
					} else if(stone.type==StoneType.FishRight) {
						
						// Walks from the right end: A B C becomes C B A and then C A B, so all
						// move one right and C wraps to the left end.
						int z=0;
						for(int a=oldleft;a<oldright;a++) {
							

							int x = oldright-z;
							Stone s1 = cstate.getFromMap(x, stone.posy);
							Stone s2;
							z++;
							
							
							//On the right we move to the left side.
							if(x==oldright) {
								s2 = cstate.getFromMap(oldleft, stone.posy);
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(x+1, stone.posy);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							if (oldleft==oldright-1) break;							
							
						}
						
						
					}

					
				//Up or down
				} else if(stone.type==StoneType.SeahorseUp || stone.type==StoneType.SeahorseDown) {
					//Now we move down 
					int oldup = stone.posy;
					int olddown = stone.posy;
					//First we search for the edge in the +y direction
					for(int a=0;a<StoneState.maxmapy;a++) {
						// Same search along the column for the seahorse's run.
						Stone p = cstate.getFromMap(stone.posx, stone.posy+a );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						oldup = stone.posy+a;
					}

					//Now in the -y direction
					for(int a=0;a<StoneState.maxmapy;a++) {
						Stone p = cstate.getFromMap(stone.posx, stone.posy-a );
						if(p==null || p.stone==null || p.type.isEmptySpace()) {
							break;
						}
						olddown = stone.posy-a;
					}

					// SeahorseDown rotates the column run toward lower rows, SeahorseUp toward
					// higher rows, with the edge stone wrapping as for fish.
					if(stone.type==StoneType.SeahorseDown) {
					
						for(int a=olddown;a<oldup;a++) {
							
							

							Stone s1 = cstate.getFromMap(stone.posx, a);
							Stone s2;

							//The stone at the edge wraps to the other side.
							if(a==olddown) {
								s2 = cstate.getFromMap(stone.posx, oldup);
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(stone.posx, a-1);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							if (olddown==oldup-1) break;							
							
						}
						
						
					} else if(stone.type==StoneType.SeahorseUp) {
					
						int z=0;
						for(int a=olddown;a<oldup;a++) {
							

							int y = oldup-z;
							Stone s1 = cstate.getFromMap(stone.posx, y);
							Stone s2;
							z++;
							
							//The stone at the edge wraps to the other side.
							if(y==oldup) {
								s2 = cstate.getFromMap(stone.posx, olddown);
								s1.shadow.type = 1;
							} else {
								s2 = cstate.getFromMap(stone.posx, y+1);
							}

							if(s1!=null && s2!=null) stonecontroller.swap(s1, s2);
							
							if (olddown==oldup-1) break;							
							
						}
						
						
					}
					
				
				}
				
				
			}
			
			//Animate every stone to its map position
			for(int i=0;i<StoneState.maxmapx;i++) {
				for(int j=0;j<StoneState.maxmapy;j++) {
					Stone p = cstate.getFromMap(i,j);
					if(p!=null) if(p.stone!=null) {

						// A change of under 2 pixels in y means the stone moved along a row;
						// wrapped stones use the horizontal or vertical transport animation,
						// others a simple move.
						int diffx = (int) Math.abs(p.stone.getX()-Stone.getStoneX(p.posx));
						int diffy = (int) Math.abs(p.stone.getY()-Stone.getStoneY(p.posy));
						
						if(diffy<2) {
						
							if(p.shadow!=null && p.shadow.type==1) StoneAnimation.MoveToPositionTransportHorizontal.animate(p,stonecontroller.delay+10);
							else StoneAnimation.MoveToPositionSimple.animate(p,stonecontroller.delay+10);
						
						
						} else { //Case of vertical seahorse
							
							if(p.shadow!=null && p.shadow.type==1) StoneAnimation.MoveToPositionTransportVertical.animate(p,stonecontroller.delay+10); 
							else StoneAnimation.MoveToPositionSimple.animate(p,stonecontroller.delay+10);

							
						}
						if(p.shadow!=null) p.shadow.type=0; //reset shadow
					
					}
				}
			}
		
					
			stonecontroller.delay+=10;
			
			
			
			// Both selected slots are cleared so no stale selection survives the shift.
			stonecontroller.selectedNrs[0] = -1;
			stonecontroller.selectedNrs[1] = -1;
			
			stonecontroller.reactToMove(); //now chain here
			
			// Fix scheduled after the reaction's animations, tied to the current move.
			frameFixPositions = frame + stonecontroller.delay + 30;
			moveFixPositions = currentMove;
		}
	}
	
	
	public void removedMushroom(StoneType mushroom) {
		
	}
	
	public void removedCrystal(StoneType crystal) {
		
	}
	
	/**
	 * Returns null in this class; recreateAboveGrid2 calls it for each raised cell.
	 */
	public MaImage createGridAbove(Stone pos) {
		
		return null;
		
	}
}
