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

public class StoneGame extends Msi {
    final int MAX_COINLEVEL = 24;
    final boolean reporting = false;

    protected StoneMap map;
    protected MaController controller;

    public StoneState cstate;
    public StoneController stonecontroller;
    public MaStaticImagePool poolOfSparks;

    public Animage aniitem;


    public BitmapFont fontshadowed;
    public static SimpleStats stats;

    long frameFixPositions;
    int moveFixPositions;
    float waterlevel;

    // Episode/ level helpers
    protected int EPISODE_COUNT = 13;

    protected int LAST_LEVEL = 540;

    /**
     * This is the sum of getLevelCount over episodes 1 to EPISODE_COUNT. LAST_LEVEL is not used.
     */
    public int getLastLevel() {
        int last = 0;
        for(int i=0;i<EPISODE_COUNT;i++){
            last += getLevelCount(i+1);
        }
        return last;
    }

    /**
     * Episodes and levels are numbered from 1. For example, episode 3 with 20 levels in each
     * earlier episode starts at 1+20+20=41. Episode numbers of 1 or less give 1.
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
    public long[] ghostHitFrames = new long[6];


    public Array<Stone> allthefishes = new Array<Stone>();


    public Group grShadows = new Group();
    public Group grBlinks = new Group();
    public Group grGrid = new Group();
    public MaLevelMap2 levelmap = new MaLevelMap2();
    public Array<StoneParalax> paralaxed = new Array<StoneParalax>();
    int wasButterfly = 0;

    MaImage[] black = new MaImage[3];
    MaImage[] orange = new MaImage[3];
    protected MaImage[] booster = new MaImage[3];

    @Override
    public void openLevel(char episode, int levelnumber) {
        // Level numbers beyond the summed episode counts show a message instead of opening a
        // level.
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

        // A new array is used so no ghost stones from the previous level stay referenced.
        ghosts = new Stone[6];
        String level2 = leveldata.getLevelCode(episode,levelnumber);

        // 9x9 heatmap, stored row by row
        String sheat = (String) MaFileCache.get("heatmaps/" + level2 + ".hm");
        if (sheat != null) {
            String[] heat = sheat.split(",");
            if (heat.length >= 81) {
                for (int x = 0; x < 9; x++) {
                    for (int y = 0; y < 9; y++) {
                        // The file is stored row by row, nine values per row, so entry y*9+x holds
                        // column x of row y. For example, x=2, y=1 reads entry 11. A file with
                        // fewer than 81 entries is skipped entirely, and any entries after the
                        // 81st are ignored.
                        cstate.heatmap[x][y] = getInt(heat[y*9 + x ].trim());
                    }
                }
            }
        }

        initBoosters();


        cstate.map.clear();
        if(cstate.sparemap1!=null){
            cstate.sparemap1.clear();
        }
        if(cstate.sparemap2!=null){
            cstate.sparemap2.clear();
        }

        // The parent opens the level only after every group, map and state above has been cleared.
        super.openLevel(episode, levelnumber);
    }

    Array<MaImage> borders = new Array<MaImage>();

    public void beforeOpeningLevel() {
        for(int i=0;i<portalTargets.length;i++){
            portalTargets[i] = new Vector2(-1,-1);
        }
        allthefishes.clear();
        named.clear();
        cornline.clear();
        // The values -20 and -2000 mean there is no water or acorn line. afterOpeningLevel tests
        // acornlevel >= 0 to decide whether the line exists.
        cstate.waterlevel = -20;
        cstate.waterlevelInPixels = -2000;

        cstate.acornlevel = -20;
        cstate.acornlevelInPixels = -2000;

    }

    public void calculateNumberOfGoals() {

        wasButterfly =0;

        // This call sets wasButterfly as a side effect. The spare maps are counted only when the
        // map before them had a butterfly, and the flag is cleared before each spare map so that
        // one map's butterfly cannot pull in the next map.
        int num = calculateNumberOfGoals(map);
        if(wasButterfly>0){
            wasButterfly = 0;
            num += calculateNumberOfGoals(cstate.sparemap1);
            if (wasButterfly>0) {
                num += calculateNumberOfGoals(cstate.sparemap2);
            }
        }
        // goaltotal is added on top of the count, so every goalmax read from here includes it.
        cstate.goalmax = cstate.goaltotal + num;
        wasButterfly = 0;
    }

    public int calculateNumberOfGoals(StoneMap amap) {
        int num = 0;
        // A missing map counts as one goal, not zero. A butterfly found with sparemap1 null
        // therefore still adds 1.
        if(amap == null){
            return 1;
        }
        for (int x = 0; x < amap.map.length; x++) {
            for (int y = 0; y < amap.map[x].length; y++) {
                if (amap.map[x][y] != null) {
                    if(amap.map[x][y].item !=null){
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
                    // Sand and the ring back items count only where insideGridPlusBelow holds.
                    if (cstate.goal == StoneGoal.Sand && insideGridPlusBelow(x, y) && amap.backs[x][y] != null && amap.backs[x][y].isSand()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Rings && (amap.map[x][y].item == StoneItemType.Ring || amap.map[x][y].subitem == StoneItemType.Ring)) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Rings && insideGridPlusBelow(x, y) && amap.backitems[x][y] == StoneItemType.Ring) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Fire && amap.map[x][y].blocker.isFire()) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Coins && amap.map[x][y].type.isCoin()) {
                        // Coins count by their coinValue. A CrystalCoin adds one more on top of
                        // whatever the isCoin test adds.
                        num += amap.map[x][y].type.coinValue();
                    }
                    if (cstate.goal == StoneGoal.Coins && amap.map[x][y].type == StoneType.CrystalCoin) {
                        num++;
                    }
                    if (cstate.goal == StoneGoal.Coins && amap.map[x][y].type.isChest() && amap.map[x][y].item == StoneItemType.NormalStone && amap.map[x][y].insidechest != null && amap.map[x][y].insidechest.type.isCoin()) {
                        num += amap.map[x][y].insidechest.type.coinValue();
                    }
                    if (cstate.goal.isNut() && amap.map[x][y].type.isAcorn()) {
                        // Counting also resets each acorn's lives from its blocker. Under a nut
                        // goal, this overwrites the 1000 lives set in afterOpeningLevel, because
                        // the final count runs after that step.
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



    MaImage underwater;
    MaImage water;
    MaImage waterline;
    Array<MaImage> cornline = new Array<MaImage>();

    public HashMap<String,Object> named = new HashMap<String, Object>();

    public void afterOpeningLevel() {

        specialImage("_skip").hide();
        specialText("_skiptext").hide();

        // _endtext is dropped from specialElements so it is not treated as one of this level's
        // elements.
        if(specialText("_endtext")!=null){
            specialElements.remove("_endtext");
        }


        water = (MaImage) specialElements.get("_water");
        waterline = (MaImage) specialElements.get("_waterline");
        underwater = (MaImage) specialElements.get("_underwater");

        // These images are detached from their loaded parent before being placed into grGrid.
        water.remove();
        waterline.remove();
        underwater.remove();

        // Each addActorAt(0) pushes earlier actors up one place. The final order is waterline,
        // water, underwater, all drawn behind the rest of grGrid.
        grGrid.addActorAt(0, underwater);
        grGrid.addActorAt(0, water);
        grGrid.addActorAt(0, waterline);

        cstate.goalmax = 0;
        cstate.stars = 0;
        successState = 0;
        frameScheduledSuccess = -1;
        frameScheduledFailure = -1;
        frameScheduledNoMoreMoves = -1;

        cstate.waterlevelInPixels = Stone.getStoneY(cstate.waterlevel);
        float waterPosition = cstate.waterlevelInPixels - water.getHeight();
        // The waterline sits 3 px below the water level and moves by up to 2 px as frame advances.
        float waterlinePosition = cstate.waterlevelInPixels - 3 + (float)(Math.sin(frame/30)*2);
        float underwaterPosition = cstate.waterlevelInPixels - underwater.getHeight();


        water.setY(waterPosition);
        waterline.setY(waterlinePosition);
        underwater.setY(underwaterPosition);

        if(cstate.acornlevel >=0){
            // The acorn line is placed 0.8 of a stone height below the top of its row.
            cstate.acornlevelInPixels = Stone.getStoneY(cstate.acornlevel) + StoneSetup.stoneHeight*0.8f;

            for (MaImage i : cornline) {
                i.setY( cstate.acornlevelInPixels - i.getHeight()/2 + 20 );
                i.getColor().a = 0.7f;
                i.remove();
                grGrid.addActor(i);
            }

            for (int x = 0; x < map.map.length; x++) {
                for (int y = 0; y < map.map[x].length; y++) {
                    if(map.map[x][y]!=null && map.map[x][y].type == StoneType.Acorn){
                        map.map[x][y].lives = 1000;
                    }
                }
            }
        }else{
            for (MaImage i : cornline) {
                i.remove();
            }
        }

        // Each calculateNumberOfGoals call overwrites goalmax, so each count must be read before
        // the next goal is tried.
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


            // An acorn line takes priority over any counted goal. Otherwise the order is rings,
            // bees, flowers, fire, sand, ghosts, chests. If no count is positive, the goal stays
            // Chests from the last trial.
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
            // Episode 'c' always ends up with the Coins goal, whatever was picked above.
            if(state.episode=='c'){
                cstate.goal = StoneGoal.Coins;
            }
        }


        // This recounts for the final goal, since the Auto trials leave goalmax at the last goal
        // tried.
        calculateNumberOfGoals();
        setBlockerData();
        updateLevelData(true, false);
        countKeys();


        stonecontroller.checkPossibleMoves(true);

        stonecontroller.delay+=45;
        stonecontroller.toremoveInit(1);
        stonecontroller.reactToMove();
        // Possible moves are checked again after the initial reaction has run on the fresh board.
        stonecontroller.checkPossibleMoves(true);

        showStartLevel();
    }



    final int[] coinsfor = new int[5];



    // Boosters
    public long frameScheduledUpdate  = -1;
    public long frameScheduledSuccess  = -1;
    public long frameScheduledFailure  = -1;
    public long frameScheduledNoMoreMoves = -1;

    public int successState = 0;






    // Stars
    long[] lastHitStar = new long[3];


    // Heatmap
    int [][] heatmap = null;
    long [][] lastHitMap = null;



    public StoneGame(App app) {
        super(app);

        setupController();


        turnOffBackKey();
        allowedTouchDistance = 100;

    }



    public MaImage scroller = null;

    public void setupController(){


        // The controller exists only on Desktop and TV. The remote and keyboard additions below
        // depend on that.
        if(App.subsystem==MaSystem.Desktop || App.subsystem==MaSystem.TV){
            controller = new MaController(this);


        }
        if(App.system==MaSystem.Amazon && App.subsystem==MaSystem.TV){
            controller.addController(MaControllerType.FireTVRemote);
        }
        if(App.system==MaSystem.GooglePlay && App.subsystem==MaSystem.TV){
            controller.addController(MaControllerType.AndroidTVRemote);
        }


        if(App.subsystem==MaSystem.Android || App.subsystem==MaSystem.iOS){
        }else if(App.subsystem==MaSystem.Desktop){
            controller.addController(MaControllerType.Keyboard);
        }
        else if(App.subsystem==MaSystem.TV){
        }

    }



    @Override
    public Stage createStage() {
        // The ExtendViewport keeps App.width by App.height visible. The batch holds up to 500
        // sprites per flush.
        Stage ste = new Stage(new ExtendViewport(App.width, App.height), new PolygonSpriteBatch(500));
        ste.getCamera().translate(App.px,App.py,0);
        return ste;
    }

    float fpsAverage = 60;
    long fpsTimes = 0;

    public boolean slowTime = false;
    public MaImage[] stars = new MaImage[3];



    @Override
    public void finishedLoading() {


        poolOfSparks = new MaStaticImagePool(300);


        cstate.loadPersistent(this);
        stats = new SimpleStats(App.prefix+"stat");


        MaFileCache.loadFolder("interface/");
        MaFileCache.loadFolder("heatmaps/");



        // This runs only while nextreviewtime is unset. If level 20 has status above 1, the time
        // is set 3 seconds in the past, which makes it due at once. Otherwise it is set 3*24*60*60
        // = 259200 seconds ahead. The result is saved immediately.
        if(cstate.nextreviewtime==0){
            if(leveldata.loadLevelStatus('l',20)>1){
                cstate.nextreviewtime = Mel.getUnixtime() - 3;
            }else{
                cstate.nextreviewtime = Mel.getUnixtime() + 3*24*60*60;
            }
            cstate.savePersistent(this);
        }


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


    private boolean alreadySolved(int i) {
        return leveldata.loadLevelStatus('l', i) >= 0;
    }

    public void initBoosters() {
        // Boosters are loaded first and then every slot is reset to None, so only the solved-level
        // checks below decide which slots hold a booster.
        cstate.loadBoosters(this);

        for (int i = 0; i < cstate.allboosters.length; i++) {
            cstate.allboosters[i] = Booster.None;
        }


        // Each slot unlocks when its level (15, 30, 45, 60 or 75) has a status of 0 or more.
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

    public boolean showStartLevelHelp() {
        return false;
    }

    public void hideStartLevel(boolean lastdialog) {
        // This runs only in the level round, and only on the first hide while the state is
        // NotStarted.
        if(round.equals("level")){
            if(state.status == MsiStatus.NotStarted){
                state.status = MsiStatus.InGame;
                state.timeStart = System.currentTimeMillis();
                groups.get(0).setVisible(true);
                makeGroupUntouchable(groups.get(1));
                // The start group is made untouchable so it cannot take input during its 10-second
                // fade.
                groups.get(1).addAction(Actions.alpha(0, 10));
                curIntGroup = groups.get(0);
                if(aniitem!=null){
                    MaAnims.FadeOut.remove(aniitem);
                }
                updateBoosterVisibility();

                // used boosters take one from the unlocked count
                for (int i = 0; i < cstate.boosters.length; i++) {
                    // Each used slot takes one from the first matching unlocked count, never going
                    // below 0. The break means only that first match is charged.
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

                MaImage magnify = specialImage("_magnify");
                MaText magnifyText = specialText("_magnifycount");
                if(cstate.magnify > 0){
                    MaAnims.FadeIn.once(magnify);
                    MaAnims.FadeIn.once(magnifyText);
                }
                updateBoosters();
            }
            hideMoveSelector();
        }
    }




    public void updateBoosterVisibility() {

        for (int i = 0; i < cstate.boosters.length; i++) {
            if(cstate.boosters[i]!=Booster.None) {
                black[i].show();
                orange[i].show();
                // The full width is kept in type before the bar is collapsed. The width > 0 check
                // stops a second call from overwriting the saved width with 0.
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

    Array<Vector2> vector2helpers = new Array<Vector2>();

    MaImage hintstone1;
    MaImage hintstone2;

    boolean selectorreset = false;
    public int boosterWaiting = -1;
    public MaImage boosterImage = null;
    MaImage selector = null;
    Vector2 selectorTarget = new Vector2();
    public MsiHorizontalOptions options = new MsiHorizontalOptions(this);
    Array<Stone> fire1 = new Array<Stone>();
    Array<Stone> fire2 = new Array<Stone>();
    Vector2[] portalTargets = new Vector2[8];
    int currentMove = 0;
}
