/*
 * Runs a physics platformer on the Msi screen framework, driven from one large game class that
 * subclasses finish by supplying setup, finishedLoading, setupCharacter and
 * setCharacterProjectile. The constructor builds the game stage and four controller-setting slots.
 * Each frame, touch() turns touch and controller input into menu navigation, character moves or
 * button capture. update() advances the level elements and the capture timeout, and render() or
 * renderPP() draws the stages with optional post-processing and lights. Level scripts and menus
 * act through colon-separated string commands handled by action(), many of them deferred with
 * addToDo while the physics world is stepping. The box2d contact callbacks dispatch on the
 * NeElementData type stored on each body, and state.status gates input, dialogs and updates
 * throughout.
 */
package ixbevik.newton;

import bitfirepp.PostProcessor;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.lib.MaControllerMapping;
import bitfirepp.effects.Bloom;
import bitfirepp.effects.Colorize;
import bitfirepp.effects.CrtMonitor;
import bitfirepp.effects.Curvature;
import bitfirepp.effects.MotionBlur;
import bitfirepp.effects.Pixelator;
import bitfirepp.effects.Vignette;
import bitfirepp.effects.WaterReflector;
import bitfirepp.filters.Blur;
import bitfirepp.filters.CrtScreen;
import bitfireutils.ShaderLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.BodyDef;
import ixbevik.lib.MaPhys;
import ixbevik.libese.TimeLogger;
import box2dLight.Light;
import com.badlogic.gdx.utils.Array;
import java.util.HashSet;
import ixbevik.libese.Mel;
import box2dLight.PointLight;
import com.badlogic.gdx.Graphics;
import ixbevik.lib.MaScreenshot;
import ixbevik.libese.Logg;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

// Abstract base for Ixbevik Newton platformer games.
// Build a concrete game by extending this class and implementing setup().
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

    // shared settings, common to all games
    public static NeSettings settings = new NeSettings();
    /**
     * Input hub built by setupController. Its selectingGroup must be repointed whenever the active
     * interface group changes, so that keyboard and pad navigation target the buttons currently on
     * screen.
     */
    public MaController controller;
    /**
     * Map group panned by the moveMap action in executeXYAction. That action does nothing while
     * this field is null.
     */
    Group grMap;
    /**
     * Logo placed by loadingShow. openScreen and openLevel remove it and set this back to null
     * once the next screen is up.
     */
    MaImage loadingImage;
    /**
     * Post-processor that ppCreate replaces each time an effect is chosen. renderPP creates it
     * lazily if an effect is set before one exists, and resume rebinds it.
     */
    protected PostProcessor pp;
    /**
     * Per-level container of characters, motions, coins, walls, stats and the physics world.
     * unloadLevel replaces it with a fresh instance, so references taken from it go stale after a
     * level change.
     */
    public NePlatformerElements elements = new NePlatformerElements();
    /**
     * Batch with room for 500 sprites, handed to the game stage in the constructor and disposed
     * after that stage in dispose.
     */
    protected PolygonSpriteBatch spriteBatchGame = new PolygonSpriteBatch(500);
    /**
     * Number of players whose input touch() reads each frame, and the number of slots
     * autoControllerNumbers fills. It is set by the setplayers command.
     */
    public int multiplayer = 1;// 1 single, 2+ multiplayer
    /**
     * Help countdown in update steps. showHelp sets it to 180, and updateHelp subtracts from it
     * and hides the help once it reaches zero.
     */
    public int help = 0;
    Vector2 lastTouched = new Vector2(-10000, -10000);
    /**
     * Value copied into touchpause whenever the finish, fail or pause overlay opens.
     */
    final int TOUCHPAUSE = 20;// how long should interface be blocked after click to avoid accidental clicks
    /**
     * While this is positive, touch() only refreshes the controller and decrements it, so taps and
     * buttons are ignored for that many frames.
     */
    public int touchpause = 0;// current interface blocking countdown
    /**
     * Actor returned by interfaceTouched in the latest unpaused touch() call. It is null when
     * nothing was released, in which case the touch goes to the gesture handler.
     */
    public Actor lastTouchedActor = null;
    /**
     * Running mean of App.lastFpsCount kept by averageFPS. Starting at 60 keeps the first samples
     * from switching post-processing off.
     */
    public float fpsAverage = 60;
    /**
     * Weight of fpsAverage in samples. averageFPS drops it back to 10 after 200 so that newer
     * frames move the mean faster.
     */
    long fpsTimes = 0;
    /**
     * Cleared in the constructor for screens under 400 real pixels wide and toggled by averageFPS.
     * While it is false, ppSetEffect and renderPP reset the selected effect to None.
     */
    public boolean ppOn = true;// allow to use bitfirepp
    /**
     * Light handler created by the pp:darkness command. While it is non-null, both render paths
     * draw lights after the stages unless the level is paused.
     */
    public RayHandler rayHandler = null;
    /**
     * Selected screen effect. None makes render() take the plain path; any other value makes level
     * frames go through renderPP. unloadLevel resets it to None.
     */
    protected NePostProcessing postprocessing = NePostProcessing.None;
    /**
     * When true, the captured frame is rendered right after the background, so the game stage and
     * foreground are drawn on top without the effect. When false, it is rendered after the
     * foreground.
     */
    protected boolean ppOnlyBack = false;
    /**
     * Read from preferences in the constructor and written by the onscreentoggle command. When it
     * is off, actionAfterLevelLoaded hides the level's touch controls.
     */
    public boolean prefOnScreen = true;// is onScreen controls on?

    /**
     * 0 means no capture is pending. 1 makes touch() scan for the first free input on options
     * screens. Values above 1 are a countdown that update() lowers only on frames with no input
     * held; controllerInitSetup starts it at 6.
     */
    public int waitingForButton = 0;// if you want to programatically wait user to press a particular button
    /**
     * One-based player index, so the captured binding is written into
     * players[waitingForButtonPlayer-1].
     */
    public int waitingForButtonPlayer = 1;// this is the player
    /**
     * Index into that player's map. controllerInitSetupFound moves on to the next index until
     * index 5 has been captured.
     */
    public int waitingForButtonNr = 0;// this is a button number
    /**
     * update() cancels the capture and reopens the screen once this passes 300.
     */
    public int waitingForButtonCounter = 0;// how long does not touch a button

    /**
     * Four player slots, each created with seven map entries and loaded from storage by slot
     * index. The code treats type -1 as automatic assignment, 0 as a custom mapping and -2 as Off.
     */
    public MaControllerSetting[] players = new MaControllerSetting[4];

    /**
     * Highlight frame placed behind the actor named by the select command. It is created once and
     * moved between actors afterwards.
     */
    MaImage selected = null;
    /**
     * Whether that highlight is drawn. It is on from the start on TV and turned on whenever
     * touchDefault navigates with keys.
     */
    boolean selectedVisible = false;
    /**
     * Records whether the pause overlay was open when a screenshot was requested, so that
     * screenshot:now can reopen it after capturing.
     */
    protected boolean wasPaused = false;

    /**
     * setup() is called from this superclass constructor, so subclass field initialisers have not
     * run yet when a subclass's setup executes. The game stage is created only after setup, and
     * player settings only after the controller exists.
     */
    public NePlatformerGame(App inApp) {
        super(inApp);

        // Narrow screens start without post-processing. averageFPS only turns it back on for
        // screens wider than 400 real pixels.
        if (App.realwi < 400)
            ppOn = false;

        turnOffBackKey();
        setup();
        // The game stage uses the same ExtendViewport size and the same App.px/App.py camera shift
        // as createStage, so game and interface coordinates line up.
        stGame = new Stage(new ExtendViewport(App.width, App.height), spriteBatchGame);
        stGame.getCamera().translate(App.px, App.py, 0);

        setupController();

        // Each slot is created with seven entries before its stored values are loaded. touch()
        // reads entries 0 to 3 as left, right, up and down, and entries 4 to 6 as the jump, hit
        // and second-hit buttons.
        for (int i = 0; i < players.length; i++) {
            players[i] = new MaControllerSetting();
            players[i].create(7);
            players[i].load(i);
        }

        Preferences prefs = Gdx.app.getPreferences(App.prefix + "pref");
        // Default for the on-screen controls when nothing is saved: off on TV and desktop, on
        // everywhere else.
        prefOnScreen = prefs.getBoolean("onScreen", App.subsystem == MaSystem.TV || App.subsystem == MaSystem.Desktop ? false : true);

        // TV has no touch input, so the key-navigation highlight is visible from the first screen.
        if (App.subsystem == MaSystem.TV)
            selectedVisible = true;
    }

    /**
     * Slides every child of the overlay group up 300 units with an exponential ease, fades it and
     * removes it. It also explodes every named element whose key starts with help. It is called by
     * updateHelp when the countdown ends and by the help:hide command.
     */
    public void hideHelp(Object o) {
        for (Actor a : groups.get(1).getChildren()) {
            a.addAction(Actions.sequence(Actions.moveBy(0, 300, 50, Interpolation.exp5Out), Actions.alpha(0, 10), Actions.removeActor()));
        }
        for (String s : elements.named.keySet()) {
            if (s.startsWith("help")) {
                NeCommonAnimations.explode((MaImage) elements.named.get(s));
            }
        }
    }

    /**
     * Returns true only when a region named loading exists. In that case the requested command is
     * re-queued one delay step later with delayed prepended, so the logo appears first; for
     * example, nextlevel becomes delay:1:delayednextlevel. Callers must run the command themselves
     * when this returns false.
     */
    @Override
    public boolean loadingShow(String toDo) {
        // place logo
        boolean was = false;
        if (getRegion("loading") != null) {
            was = true;
            addToDo("delay:1:delayed" + toDo);
            // The logo is 200 wide keeping its aspect, centred horizontally on a 1280-wide layout,
            // and placed 10 above App.py. It is added to the interface stage so it draws over the
            // level.
            loadingImage = addImage(new MaImage(), "loading", 0, 0, 0, 300, 10);
            loadingImage.setProportionalWidth(200);
            loadingImage.setCenterX(1280 / 2f);
            loadingImage.setY(App.py + 10);
            stage.addActor(loadingImage);
            loadingImage.addAction(Actions.alpha(0, 5));
        }
        return was;
    }

    public void sleep(int time) {
    }

    /**
     * Blocks until the asset manager has loaded everything, then refills atlases in atlasNames
     * order, removes the loading logo and bar, and clears the static NeAnimated.sdatacache now
     * that the atlases have been replaced.
     */
    public void rebuildAtlasData() {
        // finishLoading blocks until the queue is empty. The loop repeats while update() still
        // reports outstanding work.
        while (!manager.update()) {
            manager.finishLoading();
        }
        atlases.clear();
        for (String s : atlasNames) {
            atlases.add(manager.get(s, TextureAtlas.class));
        }

        // destroy loading elements
        if (loadingLogo != null)
            loadingLogo.remove();
        if (loadingBarImage != null)
            loadingBarImage.remove();
        NeAnimated.sdatacache.clear();
    }

    /**
     * Moves the wheel body back onto the main body's position, keeping the wheel's angle, when the
     * two drift further apart than NeSettings.allowedWheelDistance. It casts the nucleus to
     * NeNucleusWheeled, so it expects characters with a wheeled nucleus.
     */
    public void fixWheel(NeCharacter character) {
        if (character.nucleus != null && character.nucleus.body != null) {
            NeNucleusWheeled n = (NeNucleusWheeled) character.nucleus;
            if (n.body.getPosition().dst(n.wheel.getPosition()) > NeSettings.allowedWheelDistance) {
                n.wheel.setTransform(n.body.getPosition(), n.wheel.getAngle());
            }
        }
    }

    /**
     * Registers a system-specific TV remote only on TV subsystems of the matching systems, then
     * keyboard and on-screen controls on every system.
     */
    public void setupController() {
        controller = new MaController(this);
        if (App.system == MaSystem.Amazon && App.subsystem == MaSystem.TV)
            controller.addController(MaControllerType.FireTVRemote);
        if (App.system == MaSystem.GooglePlay && App.subsystem == MaSystem.TV)
            controller.addController(MaControllerType.AndroidTVRemote);
        controller.addController(MaControllerType.Keyboard);
        controller.addController(MaControllerType.OnScreen);
    }

    @Override
    public Stage createStage() {
        // Interface stage with its own PolygonSpriteBatch. dispose frees that batch explicitly
        // after the base class disposes the stage.
        Stage res = new Stage(new ExtendViewport(App.width, App.height), new PolygonSpriteBatch());
        res.getCamera().translate(App.px, App.py, 0);
        return res;
    }

    /** Both stages were handed their batches, so they leave the batches to be disposed here. */
    @Override
    public void dispose() {
        super.dispose();
        stage.getBatch().dispose();
        stGame.dispose();
        spriteBatchGame.dispose();
    }

    /**
     * Hook that lets subclasses choose a skin per character and player index. The base returns
     * default.
     */
    public String selectCharacterSkin(String character, int multiplayerIndex) {
        return "default";
    }

    /**
     * Hook that lets subclasses substitute a different character for a player. The base returns
     * the requested one.
     */
    public String selectCharacter(String character, int multiplayerIndex) {
        return character;
    }

    /**
     * Every screen change unloads the current level first, so leaving a level discards its physics
     * world, lights, effect and elements. After super.openScreen builds the new screen, controller
     * navigation is pointed at its current group and the loading logo is dropped.
     */
    @Override
    public void openScreen(String fName) {
        unloadLevel();
        removeHandArrow();
        super.openScreen(fName);
        if (controller != null)
            controller.selectingGroup = curIntGroup;
        if (fName.equals("selectlevel") && App.subsystem == MaSystem.TV)// show tap arrow on TV
            addHandArrow(curIntGroup);// needs to be, at least temoprary under this group

        // Any screen whose name starts with level is treated as a running level.
        if (fName.startsWith("level")) {
            state.status = MsiStatus.InGame;
        }

        if (loadingImage != null) {
            loadingImage.remove();
            loadingImage = null;
        }
    }

    /**
     * Adds a pulsing hand image named touch to the given group, rotated 90 degrees, 185 by 102,
     * and centred on the screen. Any previous arrow is removed first, and the new one is kept in
     * controller.handArrow. Nothing happens without a controller.
     */
    public void addHandArrow(Group gr) {
        if (controller != null) {
            removeHandArrow();
            MaImage hand = addElement(gr, new MaImage(), "touch", 0, 0, false);
            hand.setRotation(90);
            hand.setWidth(185);
            hand.setHeight(102);
            hand.setOriginCenter();
            hand.setX(App.width / 2f);
            hand.setY(App.height / 2f);
            // Scales between 1.2 and 1 every 50 units until removeHandArrow takes it away.
            hand.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 50), Actions.scaleTo(1.f, 1.f, 50))));
            controller.handArrow = hand;
        }
    }

    public void removeHandArrow() {
        if (controller != null && controller.handArrow != null) {
            controller.handArrow.remove();
            controller.handArrow = null;
        }
    }

    /**
     * moveMap pans the map opposite to the drag delta, then clamps x to the range -650 to 25 and y
     * to -2200 to 25. Example: with the map at x 10, a drag of x -30 gives 40, which clamps to 25.
     */
    @Override
    public void executeXYAction(String action, float x, float y) {
        if (action.equals("moveMap") && grMap != null) {
            grMap.setX(grMap.getX() - x);
            grMap.setY(grMap.getY() - y);
            if (grMap.getX() > 25)
                grMap.setX(25);
            if (grMap.getY() > 25)
                grMap.setY(25);
            if (grMap.getX() < -650)
                grMap.setX(-650);
            if (grMap.getY() < -2200)
                grMap.setY(-2200);
        }
    }

    /**
     * Shows the level-start overlay in group 1, hides the play group 0 and sets status NotStarted,
     * so the next release or direction in the input handlers calls hideGameDialogs, which starts
     * the clock. timeEnd -1 marks the run as unfinished for playTime and showFinishLevel.
     */
    public void showStartLevel() {
        // show interface
        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        loadScreen("interface/level-start", groups.get(1));
        groups.get(0).setVisible(false);
        state.status = MsiStatus.NotStarted;
        curIntGroup = groups.get(1);
        controller.selectingGroup = curIntGroup;

        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted = -1;
    }

    /**
     * Hook called by update() after elements.update on every frame that is not paused.
     */
    public void updateTime() {
        // for sub implementations
    }

    /**
     * Hook called by update() before elements.update on every frame that is not paused.
     */
    public void updateBeforeElements() {
        // for sub implementations
    }

    /**
     * Called by levelExit instead of showFinishLevel when more than one player is playing. The
     * base shows the same screen.
     */
    public void showFinishLevelMultiplayer() {
        showFinishLevel();
    }

    /**
     * Freezes the end time, stores the run as the best time when it beats the saved one, shows the
     * finish overlay and may unlock the next level. touchpause keeps input from acting on the
     * overlay for TOUCHPAUSE frames.
     */
    public void showFinishLevel() {
        touchpause = TOUCHPAUSE;
        // Only the first call sets timeEnd, so playTime stays fixed if this screen is shown again.
        if (state.timeEnd == -1)
            state.timeEnd = System.currentTimeMillis();
        // Milliseconds to seconds: 83450 ms becomes 83.45.
        float total = playTime() / 1000f;
        float lastBest = leveldata.loadBestTime(state.episode, state.level);
        // A stored best of 0 is treated as no time yet, so any run is saved.
        if (total < lastBest || lastBest == 0) {
            leveldata.saveBestTime(state.episode, state.level, total);
        }
        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        loadScreen("interface/level-finish", groups.get(1));
        groups.get(0).setVisible(false);
        state.status = MsiStatus.FinishedSuccess;
        curIntGroup = groups.get(1);
        controller.selectingGroup = curIntGroup;
        // mark next level for pass
        if (state.episode == 'l') {
            float nextLevel = leveldata.loadLevelStatus(state.episode, state.level + 1);
            if (nextLevel < 0)
                leveldata.saveLevelStatus(state.episode, state.level + 1, -1);// just for pass
        }
        // After a win the failed counter is set to -3. showFailLevel adds 1 to it per failure,
        // starting from 0 when nothing is stored.
        leveldata.saveSpecialValue(state.episode, state.level, "failed", -3);

    }

    /**
     * Shows the fail overlay, blocks input for TOUCHPAUSE frames and increments this level's
     * failed counter.
     */
    public void showFailLevel() {
        touchpause = TOUCHPAUSE;
        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        loadScreen("interface/level-fail", groups.get(1));
        groups.get(0).setVisible(false);
        state.status = MsiStatus.FinishedFailure;
        curIntGroup = groups.get(1);
        controller.selectingGroup = curIntGroup;
        float failed = leveldata.loadSpecialValue(state.episode, state.level, "failed", 0);
        leveldata.saveSpecialValue(state.episode, state.level, "failed", failed + 1);
    }

    /**
     * Ignored unless a level is running, so pausing from a finished or start screen, or pausing
     * twice, does nothing. The pause start time is recorded so hidePauseLevel can add the span to
     * timePaused.
     */
    public void showPauseLevel() {
        if (state.status != MsiStatus.InGame)
            return;
        touchpause = TOUCHPAUSE;
        state.timePauseStarted = System.currentTimeMillis();
        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        loadScreen("interface/level-paused", groups.get(1));
        groups.get(0).setVisible(false);
        state.status = MsiStatus.Paused;
        curIntGroup = groups.get(1);
        controller.selectingGroup = curIntGroup;
    }

    /**
     * Adds now minus timePauseStarted to timePaused, so it expects showPauseLevel to have run
     * first. playTime ignores timePaused values outside 0 to one hour.
     */
    public void hidePauseLevel() {
        state.timePaused += System.currentTimeMillis() - state.timePauseStarted;

        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        groups.get(0).setVisible(true);
        state.status = MsiStatus.InGame;
        curIntGroup = groups.get(0);
        controller.selectingGroup = curIntGroup;
    }

    /**
     * Fills a _levelname text with the level name, and after the main screen has loaded asks the
     * app to collect garbage.
     */
    @Override
    public void afterLoading(Group gr) {
        super.afterLoading(gr);
        if (specialElements.containsKey("_levelname")) {
            MaText m = (MaText) specialElements.get("_levelname");
            m.setText(leveldata.getLevelName(state.level, state.episode, true));
        }
        if (round.equals("mainscreen"))
            app.order("gc");
    }

    /**
     * Acts only in round level. NotStarted starts the clock and cross-fades the play group in and
     * the overlay out over 10 units; FinishedSuccess queues the level selection screen;
     * FinishedFailure restarts the level. InGame and Paused do nothing here.
     */
    public void hideGameDialogs() {
        if (round.equals("level")) {
            if (state.status == MsiStatus.NotStarted) {
                state.status = MsiStatus.InGame;
                state.timeStart = System.currentTimeMillis();
                groups.get(0).setVisible(true);
                groups.get(0).getColor().a = 0;
                groups.get(0).addAction(Actions.alpha(1, 10));
                groups.get(1).addAction(Actions.alpha(0, 10));

                curIntGroup = groups.get(0);
                controller.selectingGroup = curIntGroup;
            } else if (state.status == MsiStatus.FinishedSuccess) {
                addToDo("selectlevel");
            } else if (state.status == MsiStatus.FinishedFailure) {
                restartLevel();
            }
        }
    }

    /**
     * Hides whichever of the five touch-control elements the current screen defines; missing ones
     * are skipped.
     */
    public void hideTouch() {
        if (specialElements.containsKey("_Left"))
            specialElements.get("_Left").setVisible(false);
        if (specialElements.containsKey("_Right"))
            specialElements.get("_Right").setVisible(false);
        if (specialElements.containsKey("_A"))
            specialElements.get("_A").setVisible(false);
        if (specialElements.containsKey("_B"))
            specialElements.get("_B").setVisible(false);
        if (specialElements.containsKey("_pause"))
            specialElements.get("_pause").setVisible(false);
    }

    /**
     * Counterpart of hideTouch, showing the same five elements when present.
     */
    public void showTouch() {
        if (specialElements.containsKey("_Left"))
            specialElements.get("_Left").setVisible(true);
        if (specialElements.containsKey("_Right"))
            specialElements.get("_Right").setVisible(true);
        if (specialElements.containsKey("_A"))
            specialElements.get("_A").setVisible(true);
        if (specialElements.containsKey("_B"))
            specialElements.get("_B").setVisible(true);
        if (specialElements.containsKey("_pause"))
            specialElements.get("_pause").setVisible(true);
    }

    /**
     * After a level loads: writes the score, hides touch controls if the preference is off, shows
     * the start overlay, requests garbage collection and, two delay units later, queues
     * activateArrows, which enables every wall of category 1.
     */
    @Override
    public void actionAfterLevelLoaded() {
        if (specialElements.containsKey("_score")) {
            MaText m = (MaText) specialElements.get("_score");
            m.setText("" + state.score);
        }
        if (!prefOnScreen)
            hideTouch();
        showStartLevel();
        app.order("gc");
        addToDo("delay:2:activateArrows");
    }

    /**
     * Hook for subclasses; the base plays nothing. The helper varies by caller and can be an
     * actor, a monster name, a coin type or null.
     */
    public void playSound(NeSoundType type, Object helper) {
    }

    /**
     * Reports an interface hit only on release. A press stores firsttouch in stage coordinates. On
     * the frame the pointer is lifted, the release point is converted and passed to
     * interfaceTouchedReact, and while the level is NotStarted and justTouched is false the
     * release also dismisses the start overlay. On every other frame it returns null and clears
     * justUntouched.
     */
    @Override
    public Actor interfaceTouched() {
        if (Gdx.input.justTouched()) {
            firsttouch.set(Gdx.input.getX(), Gdx.input.getY());
            stage.screenToStageCoordinates(firsttouch);
            wasTouched = true;
        }
        if (wasTouched && !Gdx.input.isTouched()) {
            touch.set(Gdx.input.getX(), Gdx.input.getY());
            stage.screenToStageCoordinates(touch);
            wasTouched = false;
            justUntouched = true;
            Actor res = interfaceTouchedReact();
            if (!justTouched && state.status == MsiStatus.NotStarted)
                hideGameDialogs();
            return res;
        } else {
            justUntouched = false;
            if (!Gdx.input.isTouched())
                justTouched = false;// no multitouch in menus
            return null;
        }
    }

    /**
     * Menu navigation with controller keys; returns true only after calling back(). When Select
     * and Back, plus B outside levels, all read something other than -1, the first active
     * direction moves the selection, checked left, right, up, down. Only when no direction is
     * active can A, X or Y reading 0 click the selected item.
     */
    public boolean touchDefault() {
        // run simple controller actions
        boolean res = false;
        if (controller.getButton(MaControllerKey.Select) != -1 && controller.getButton(MaControllerKey.Back) != -1 && (round.startsWith("level") || controller.getButton(MaControllerKey.B) != -1)) {
            // A direction counts when its button reads 1 or the stick or d-pad axis reports a
            // click toward it.
            if (controller.getButton(MaControllerKey.Left) != 1 && !controller.getAxisClickLow(MaControllerKey.Axis1LR) && !controller.getAxisClickLow(MaControllerKey.AxisDpadLR)) {

                if (controller.getButton(MaControllerKey.Right) != 1 && !controller.getAxisClickHigh(MaControllerKey.Axis1LR) && !controller.getAxisClickHigh(MaControllerKey.AxisDpadLR)) {

                    if (controller.getButton(MaControllerKey.Up) != 1 && !controller.getAxisClickHigh(MaControllerKey.Axis1UD) && !controller.getAxisClickHigh(MaControllerKey.AxisDpadUD)) {
                        if (controller.getButton(MaControllerKey.Down) != 1 && !controller.getAxisClickLow(MaControllerKey.Axis1UD) && !controller.getAxisClickLow(MaControllerKey.AxisDpadUD)) {
                            // Any one of the three face buttons reading 0 clicks. On the start
                            // overlay the click also dismisses it.
                            if (controller.getButton(MaControllerKey.A) == 0
                                    || controller.getButton(MaControllerKey.X) == 0
                                    || controller.getButton(MaControllerKey.Y) == 0) {
                                if (state.status == MsiStatus.NotStarted)
                                    hideGameDialogs();
                                controller.clickSelected(frame);
                                selectedVisible = true;
                            }
                        } else {
                            controller.selectClosest(frame, 0, -1);
                            selectedVisible = true;
                        }
                    } else {
                        controller.selectClosest(frame, 0, 1);
                        selectedVisible = true;
                    }
                } else {
                    // Horizontal moves also dismiss the start overlay; vertical moves do not.
                    controller.selectClosest(frame, 1, 0);
                    selectedVisible = true;
                    if (state.status == MsiStatus.NotStarted)
                        hideGameDialogs();
                }
            } else {
                controller.selectClosest(frame, -1, 0);
                selectedVisible = true;
                if (state.status == MsiStatus.NotStarted)
                    hideGameDialogs();
            }
        } else {
            back();
            res = true;
        }
        return res;
    }

    /**
     * Virtual-stick steering for characters in normal flight; other characters get false at once.
     * If the _Stick1 element is engaged (alpha 1) and its finger is still down, the offset from
     * the stick centre drives moves and true is returned. Otherwise it tries to engage a nearby
     * finger. With no usable finger the flying body's velocity is halved and false is returned.
     */
    public boolean touchFlyReaction(NeCharacter actor) {
        if (actor.idata.inFlight > 0 && actor.idata.flyType == NeInteractFlyType.Normal) {
            MaInImage stick = ((MaInImage) specialElements.get("_Stick1"));
            if (stick.getColor().a == 1) {
                if (Gdx.input.isTouched(stick.continuousFinger)) {
                    touch.set(Gdx.input.getX(stick.continuousFinger), Gdx.input.getY(stick.continuousFinger));
                    stage.screenToStageCoordinates(touch);
                    // The offset is the centre minus the touch, divided by half the stick width
                    // and clamped to the range -1 to 1. A finger 30 units right of centre on a
                    // 120-wide stick gives -30/60 = -0.5, which moves right with strength 0.5.
                    float valuex = (stick.getCenterX() - touch.x) / (stick.getWidth() / 2f);
                    float valuey = (stick.getCenterY() - touch.y) / (stick.getWidth() / 2f);
                    if (valuex > 1)
                        valuex = 1;
                    if (valuey > 1)
                        valuey = 1;
                    if (valuex < -1)
                        valuex = -1;
                    if (valuey < -1)
                        valuey = -1;
                    if (valuex < 0)
                        actor.move(NeMoveType.WalkRight, this, -valuex);
                    else {
                        actor.move(NeMoveType.WalkLeft, this, valuex);
                        elements.stats.wentLeft = true;
                    }

                    // Same sign rule vertically: a finger above the centre gives a negative value
                    // and moves up.
                    if (valuey < 0)
                        actor.move(NeMoveType.WalkUp, this, -valuey);
                    else
                        actor.move(NeMoveType.WalkDown, this, valuey);
                    return true;
                }
            } else// starting to touch
            {
                // Looks at the first five pointers for one close enough to engage the stick.
                for (int i = 0; i < 5; i++) {
                    if (Gdx.input.isTouched(i)) {
                        touch.set(Gdx.input.getX(i), Gdx.input.getY(i));
                        stage.screenToStageCoordinates(touch);
                        // The distance is compared with twice the stick width, so a finger can
                        // start well outside the drawn stick.
                        if (stick.dstc(touch) < stick.getWidth() * 2) {
                            stick.continuousFinger = i;
                            stick.getColor().a = 1;
                            // Alpha is now 1, so the recursive call takes the engaged branch for
                            // this same finger and does not recurse again.
                            return touchFlyReaction(actor);
                        }
                    }
                }
            }
            // No finger on the stick, so halving the velocity on every call makes the character
            // slow to a stop.
            actor.nucleus.body.setLinearVelocity(actor.nucleus.body.getLinearVelocity().x / 2, actor.nucleus.body.getLinearVelocity().y / 2);
        }
        return false;
    }

    /**
     * Per-frame input entry. During touchpause only the controller state is refreshed. Otherwise
     * interface taps come first, gestures receive touches no actor claimed, and outside running
     * levels menus are navigated. Inside a level, every player's character receives moves. On
     * options screens, when waitingForButton is 1, the first free button, axis or key is recorded.
     */
    @Override
    public void touch(){

    
        // The controller keeps updating while taps are ignored, so its button states stay current.
        if(touchpause>0){
        	if(controller!=null)
        		controller.fullupdate(this);
        	touchpause--;
        }else{
        	lastTouchedActor = interfaceTouched();
            if(lastTouchedActor==null && elements.gestures!=null){
                elements.gestures.touch(this);
            }
            boolean clicked = false;
            
            if(controller==null) return;
            controller.fullupdate(this);
            // outside a running level: default touch handling, or back while waiting for a button
            if(state.status!=MsiStatus.InGame || !round.equals("level")){
            	if(waitingForButton==0){
                	if(touchDefault()) return;
                }
                else{
                	if(controller.getButton(MaControllerKey.Back)==-1){
                		back();
                		return;
                	}
                }
            }
            
            
           
                    
            // GAME RUNNING 
            if(round.equals("level") && state.status==MsiStatus.InGame && elements.characters.size>0){ // game is running
                // Each player takes one of three branches. Type -1 in single player reads every
                // input source. Type -1 with a valid assigned controllerNumber reads that
                // controller. Any other type reads the custom map entries.
                for(int i=0;i<multiplayer;i++) {// for each player
                	clicked=false;
                    
                    if(players[i].type==-1){
                    	if(i==0 && multiplayer==1){ // if there is only one player - then it should work with every control
		                	if(!touchFlyReaction(elements.characters.get(0))){ // if it's not flying character
                            	
		                		
		                		// Horizontal input: the first active source wins, right before
		                		// left, and button before stick before d-pad. Buttons pass
		                		// strength 1, and axes pass their value once it is beyond the 0.2
		                		// dead zone. Example: a stick at 0.6 right moves right at 0.6; at
		                		// 0.1 nothing happens.
		                		if(controller.getButton(MaControllerKey.Right)>0){
		                			elements.characters.get(0).move(NeMoveType.WalkRight,this, 1f);clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.Axis1LR)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.Axis1LR) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadLR)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.AxisDpadLR) );clicked=true;}
		                		else if(controller.getButton(MaControllerKey.Left)>0){
		                			elements.stats.wentLeft=true;
		                			elements.characters.get(0).move(NeMoveType.WalkLeft,this, 1f);clicked=true;}	
		                		else if(controller.getAxis(MaControllerKey.Axis1LR)<-0.2f){
		                			elements.stats.wentLeft=true;
		                			elements.characters.get(0).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.Axis1LR) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadLR)<-0.2f){
		                			elements.stats.wentLeft=true;
		                			elements.characters.get(0).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.AxisDpadLR) );clicked=true;}
		                		
		                		// Vertical input uses the same dead zone and checks down before
		                		// up. A negative axis means down, so Axis1UD at -0.5 moves down at
		                		// 0.5.
		                		if(controller.getButton(MaControllerKey.Down)>0){
		                			elements.characters.get(0).move(NeMoveType.WalkDown,this, 1f);clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.Axis1UD)<-0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.Axis1UD) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadUD)<-0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.AxisDpadUD) );clicked=true;}
		                		else if(controller.getButton(MaControllerKey.Up)>0){
		                			elements.characters.get(0).move(NeMoveType.WalkUp,this, 1f);clicked=true;}	
		                		else if(controller.getAxis(MaControllerKey.Axis1UD)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.Axis1UD) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadUD)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.AxisDpadUD) );clicked=true;}
		                		 
		                	}
                            else{
                            	clicked=true; // flying character
                            	
                            }
			                // With no direction this frame the character still receives a move:
			                // NoButton when both A and B read negative values, otherwise NoMove.
			                if(!clicked){
			                	if(controller.getButton(MaControllerKey.A)<0 && controller.getButton(MaControllerKey.B)<0){
			                		elements.characters.get(0).move(NeMoveType.NoButton,this,0);
			                	}else{
			                		elements.characters.get(0).move(NeMoveType.NoMove,this,0);
			                	}
			                }
	                            // A, B and Y map their value to three moves: 1 sends the start
	                            // move and sets its stat flag, values above 1 send the held move,
	                            // and 0 sends the release move. Negative values send nothing.
	                            if(controller.getButton(MaControllerKey.A)==1){
	                            	elements.stats.jumped=true;
	                            	elements.characters.get(0).move(NeMoveType.JumpUp,this, 0f);
	                            }
	                            else if(controller.getButton(MaControllerKey.A)>1){
	                            	elements.characters.get(0).move(NeMoveType.JumpHeld,this, 0f);
	                            }
	                            else if(controller.getButton(MaControllerKey.A)==0){
	                            	elements.characters.get(0).move(NeMoveType.UnJump,this, 0f);
	                            }
	                            
	                            if(controller.getButton(MaControllerKey.B)==1){
	                            	elements.stats.hit1=true;
		                            elements.characters.get(0).move(NeMoveType.Hit,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.B)>1){
		                            elements.characters.get(0).move(NeMoveType.HitHeld,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.B)==0){
		                            elements.characters.get(0).move(NeMoveType.UnHit,this, 0f);
		                        }
			                    
	                            if(controller.getButton(MaControllerKey.Y)==1){
	                            	elements.stats.hit2=true;
		                            elements.characters.get(0).move(NeMoveType.Hit2,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.Y)>1){
		                            elements.characters.get(0).move(NeMoveType.Hit2Held,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.Y)==0){
		                            elements.characters.get(0).move(NeMoveType.UnHit2,this, 0f);
		                        }
		                        
	                        // Select reading 0 calls back() from inside the game loop.
	                        if(controller.getButton(MaControllerKey.Select)==0)
							{
	                        	back();
							}
                    	} // player 1
        			else if(players[i].controllerNumber>=0
                       && players[i].controllerNumber<controller.mappings.size 
                       && controller.mappings.get(players[i].controllerNumber)!=null
                       && i<elements.characters.size
                    		   ){
                    	
                        // other controllers                 
						if(controller.mappings.get(players[i].controllerNumber).type==MaControllerType.OnScreen && !touchFlyReaction(elements.characters.get(i))){
							if(controller.mappings.get(players[i].controllerNumber).type!=MaControllerType.OnScreen){
								clicked=true;
							}
						}
						else{
							
                    	// Same reading as the single-player branch, but for the assigned
                    	// controller only, and here up is checked before down.
                    	if(controller.getButton(MaControllerKey.Right,players[i].controllerNumber)>0){
	                		elements.characters.get(i).move(NeMoveType.WalkRight,this, 1f);clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber) );clicked=true; }
	                		else if(controller.getButton(MaControllerKey.Left,players[i].controllerNumber)>0){
	                			elements.stats.wentLeft=true;
	                			elements.characters.get(i).move(NeMoveType.WalkLeft,this, 1f);clicked=true;}	
	                		else if(controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber)<-0.2f){
	                			elements.stats.wentLeft=true;
	                			elements.characters.get(i).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber)<-0.2f){
	                			elements.stats.wentLeft=true;
	                			elements.characters.get(i).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber) );clicked=true;}
	                		
	                		if(controller.getButton(MaControllerKey.Up,players[i].controllerNumber)>0){
	                			elements.characters.get(i).move(NeMoveType.WalkUp,this, 1f);clicked=true;}	
	                		else if(controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber) );clicked=true; }
	                		else if(controller.getButton(MaControllerKey.Down,players[i].controllerNumber)>0){
	                			elements.characters.get(i).move(NeMoveType.WalkDown,this, 1f);clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber)<-0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber)<-0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber) );clicked=true;}
                    	}
                    	
                    	
                    	// left/right buttons also move this player's character
                    	if(controller.getButton(MaControllerKey.Right,players[i].controllerNumber)>0){
                    		elements.characters.get(i).move(NeMoveType.WalkRight,this, 1f);clicked=true;}
                    	else if(controller.getButton(MaControllerKey.Left,players[i].controllerNumber)>0){
                    		elements.stats.wentLeft=true;
                    		elements.characters.get(i).move(NeMoveType.WalkLeft,this, 1f);clicked=true;}
						
	                    if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)==1){
	                    	elements.stats.jumped=true;
	                    	elements.characters.get(i).move(NeMoveType.JumpUp,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)>1){
	                    	elements.characters.get(i).move(NeMoveType.JumpHeld,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)==0){
	                    	elements.characters.get(i).move(NeMoveType.UnJump,this, 0f);
	                    }
	                    
	                    
	                    if(controller.getButton(MaControllerKey.B,players[i].controllerNumber)==1){
	                    	elements.stats.hit1=true;
	                    	elements.characters.get(i).move(NeMoveType.Hit,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.B,players[i].controllerNumber)>1){
	                    	elements.characters.get(i).move(NeMoveType.HitHeld,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.B,players[i].controllerNumber)==0){
	                    	elements.characters.get(i).move(NeMoveType.UnHit,this, 0f);
	                    }
	                    
	                    if(controller.getButton(MaControllerKey.Y,players[i].controllerNumber)==1){
	                    	elements.stats.hit2=true;
	                    	elements.characters.get(i).move(NeMoveType.Hit2,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.Y,players[i].controllerNumber)>1){
	                    	elements.characters.get(i).move(NeMoveType.Hit2Held,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.Y,players[i].controllerNumber)==0){
	                    	elements.characters.get(i).move(NeMoveType.UnHit2,this, 0f);
	                    }
	                    
	                   
	                    // move is declared - or we move character with NoButton or with NoMove
	                    if(!clicked){
	                    	if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)<0 && controller.getButton(MaControllerKey.B,players[i].controllerNumber)<0){
	                    		elements.characters.get(i).move(NeMoveType.NoButton,this,0);
	                    	}else{
	                    		elements.characters.get(i).move(NeMoveType.NoMove,this,0);
	                    	}
	                    }
	                    
	                  if(controller.getButton(MaControllerKey.Select)==0)
					  {
	                  	back();
					 }
					}
                    }
                    else{
							// Custom mapping: entries 0 to 3 give analog values for left, right,
							// up and down (0 when idle), and entries 4 to 6 give button states for
							// jump, hit and second hit. With six entries or fewer, b3 stays 0 and
							// UnHit2 is sent every frame.
							float v1=players[i].map.get(0).value(controller,true);
							float v2=players[i].map.get(1).value(controller,true);
							float v3=players[i].map.get(2).value(controller,true);
							float v4=players[i].map.get(3).value(controller,true);
							int   b1=players[i].map.get(4).check(controller);
							int   b2=players[i].map.get(5).check(controller);
							int   b3=0;
							if(players[i].map.size>6){
								b3=players[i].map.get(6).check(controller);
							}
							
							
							// Directions are not exclusive in this branch, so left and right can
							// both send moves in the same frame.
							if(v1!=0){
								elements.characters.get(i).move(NeMoveType.WalkLeft, this, v1);
								clicked=true;
								elements.stats.wentLeft=true;
							}
							if(v2!=0){
								elements.characters.get(i).move(NeMoveType.WalkRight, this, v2);
								clicked=true;
							}
							if(v3!=0){
								elements.characters.get(i).move(NeMoveType.WalkUp, this, v3);
								clicked=true;
							}
							if(v4!=0){
								elements.characters.get(i).move(NeMoveType.WalkDown, this, v4);
								clicked=true;
							}
							
							if(!clicked){
								if(b1<0 && b2<0){
								elements.characters.get(i).move(NeMoveType.NoButton, this, 0);
								}else{
									elements.characters.get(i).move(NeMoveType.NoMove, this, 0);
								}								
							}
							if(b1==1){
								elements.stats.jumped=true;
		                    	elements.characters.get(i).move(NeMoveType.JumpUp,this, 0f);
		                    }
		                    else if(b1>1){
		                    	elements.characters.get(i).move(NeMoveType.JumpHeld,this, 0f);
		                    }
		                    else if(b1==0){
		                    	elements.characters.get(i).move(NeMoveType.UnJump,this, 0f);
		                    }
		                    
		                    
		                    if(b2==1){
		                    	elements.stats.hit1=true;
		                    	elements.characters.get(i).move(NeMoveType.Hit,this, 0f);
		                    }
		                    else if(b2>1){
		                    	elements.characters.get(i).move(NeMoveType.HitHeld,this, 0f);
		                    }
		                    else if(b2==0){
		                    	elements.characters.get(i).move(NeMoveType.UnHit,this, 0f);
		                    }	
		                   
		                    if(b3==1){
		                    	elements.stats.hit2=true;
		                    	elements.characters.get(i).move(NeMoveType.Hit2,this, 0f);
		                    }
		                    else if(b3>1){
		                    	elements.characters.get(i).move(NeMoveType.Hit2Held,this, 0f);
		                    }
		                    else if(b3==0){
		                    	elements.characters.get(i).move(NeMoveType.UnHit2,this, 0f);
		                    }	
		                    
		                    if(controller.getButton(MaControllerKey.Select)==0)
							{
		                    	back();
							}
                    }
                    
                    
                }
                
           
            }else if(round.startsWith("options") && waitingForButton==1){// we look for button or key
            	if(round.equals("options4")){
            		waitingForButton=0;
            	}
            	
            	// Scans every mapping. Controllers are checked for buttons first, then for axes
            	// pushed fully to +1 or -1; keyboard mappings check key codes 0 to 255. The first
            	// input not already bound elsewhere is written into the target entry as type 2
            	// button, 3 axis or 1 key, with direction 1 or -1, and controllerInitSetupFound
            	// saves it and moves on.
            	for(int i=0;i<controller.mappings.size;i++){
            		
            		MaControllerMapping m = controller.mappings.get(i);
            		if(m.controller !=null && !m.keyboardBased){
	            		int nr;
	            		for(nr=0;nr<254;nr++){
	            			
	            			// The in-use checks skip the entry being assigned, so pressing the
	            			// button it already holds rebinds it instead of being rejected.
	            			if(m.controller.getButton(nr) && !controllerButtonIsInUse(i,nr)){
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=2;
	            				controllerInitSetupFound();
	            				return;
	            			}
	            		}
	            		for(nr=0;nr<254;nr++){
	            			
	            			// joystick
	            			if(nr!=8){// axis 8 is skipped
	            				if(m.controller.getAxis(nr)>=1f && !controllerAxisTopIsInUse(i,nr)){
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3; // axis
		            				controllerInitSetupFound();
		            				return;
			            		}
		            			if(m.controller.getAxis(nr)<=-1f && !controllerAxisBottomIsInUse(i,nr)){
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=-1;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3;// axis
		            				controllerInitSetupFound();
		            				return;
			            		}
	            			}
	            			
	            		}
            		}else if(m.keyboardBased){
            			
            			for(int nr=0;nr<256;nr++){
	            			if(Gdx.input.isKeyPressed(nr) && !controllerKeyInUse(i,nr)){
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=1;// key
	            				controllerInitSetupFound();
	            				return;
	            			}
	            		}
            			
            			
            		}
            	}
            }
        }
    }

	/**
	 * True when another entry of an active player is a key binding (type 1) with this code. Unlike
	 * the button and axis checks, the mapping index is not part of the match.
	 */
	private boolean controllerKeyInUse(int i, int nr) {
		
		for(int z=0;z<multiplayer;z++){
			for(int x=0;x<players[z].map.size;x++){
				if(!(z==waitingForButtonPlayer-1 && x==waitingForButtonNr) && players[z].map.get(x).buttonCode==nr && players[z].map.get(x).type==1)
					return true;
			}
		}
		return false;
	}

	/**
	 * True when another entry of an active player binds this axis on this mapping in the negative
	 * direction. A positive binding of the same axis does not count, so the two directions can
	 * drive different actions.
	 */
	private boolean controllerAxisBottomIsInUse(int i, int nr) {

		for(int z=0;z<multiplayer;z++){
			for(int x=0;x<players[z].map.size;x++){
				if(!(z==waitingForButtonPlayer-1 && x==waitingForButtonNr) && players[z].map.get(x).buttonCode==nr && players[z].map.get(x).controllerNumber==i &&
						players[z].map.get(x).type==3 && players[z].map.get(x).direction==-1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Positive-direction counterpart of controllerAxisBottomIsInUse.
	 */
	private boolean controllerAxisTopIsInUse(int i, int nr) {
		for(int z=0;z<multiplayer;z++){
			for(int x=0;x<players[z].map.size;x++){
				if(!(z==waitingForButtonPlayer-1 && x==waitingForButtonNr) && players[z].map.get(x).buttonCode==nr && players[z].map.get(x).controllerNumber==i &&
						players[z].map.get(x).type==3 && players[z].map.get(x).direction==1)
					return true;
			}
		}
		return false;
	}


    /**
     * True when another entry of an active player binds this button on this mapping as a button
     * (type 2).
     */
    private boolean controllerButtonIsInUse(int controller, int button) {
        for (int p=0; p < multiplayer; p++)
            for (int i=0; i<players[p].map.size; i++)
                if (!(p==waitingForButtonPlayer-1 && i==waitingForButtonNr))
                    if (players[p].map.get(i).buttonCode==button && players[p].map.get(i).controllerNumber==controller && players[p].map.get(i).type==2)
                        return true;

        return false;
    }

    public void refreshPortraits() {

    }

    /**
     * Quicksand stretches vertically by 5% and varies its alpha between 0.85 and 0.95 in 60-unit
     * steps. Other fields use the same stretch with a fainter alpha between 0.45 and 0.55.
     */
    public void actionSetupField(MaImage actor, NeFieldType type) {
        if (type == NeFieldType.QuickSand) {
            actor.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1f, 1.05f, 60f), Actions.scaleTo(1f, 1f, 60f))));
            actor.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.85f, 60f), Actions.alpha(0.95f, 60f))));
        } else {
            actor.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.55f, 60f), Actions.alpha(0.45f, 60f))));
            actor.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1f, 1.05f, 60f), Actions.scaleTo(1f, 1f, 60f))));
        }
    }

    /**
     * Ignores the first 100 frames, then folds each sample into the running mean. Example: mean 60
     * over 20 samples plus a 30 fps sample gives (60·20+30)/21 ≈ 58.6. Every 200 samples,
     * post-processing is switched on above 50 fps on screens wider than 400, or off below 28.
     */
    public void averageFPS() {
        if (frame > 100) {
            fpsAverage = (fpsAverage*fpsTimes+App.lastFpsCount) / (fpsTimes+1);
            fpsTimes++;

            if (fpsTimes > 200) {
                // Resetting to 10 instead of 0 keeps the current mean at the weight of ten
                // samples, so later frames shift it faster without discarding it.
                fpsTimes = 10;
                if (fpsAverage > 50)
                    if (App.realwi > 400)
                        ppOn = true;
                if (fpsAverage < 28)
                    if (ppOn)
                        ppOn = false;
            }
        }

    }

    public void setQuality() {

    }

    /**
     * Skipped while pause counts down. Otherwise elements advance unless the level is Paused, fps
     * is sampled only on frames without dropped frames, and a pending capture ticks. Value 1 only
     * times out after 300 frames; higher values also count down, but only on frames with no input
     * held.
     */
    @Override
    public void update(long frame, int dropped) {
        if (pause > 0)
            pause--;
        else {
            TimeLogger.timeLog("beforeUpdate");
            super.update(frame, dropped);
            if (state.status != MsiStatus.Paused) {
                updateBeforeElements();
                elements.update();
                updateTime();
            }

            TimeLogger.timeLog("afterElements&Update");

            if (dropped == 0)
                averageFPS();

            if (waitingForButton > 0) {
                if (waitingForButton == 1) { // time out after 300 frames
                    waitingForButtonCounter++;
                    if (waitingForButtonCounter > 300) {
                        waitingForButton = 0;
                        waitingForButtonCounter = 0;
                        openScreen(round);
                    }
                } else {
                    waitingForButtonCounter++;
                    if (waitingForButtonCounter > 300) {
                        waitingForButton = 0;
                        waitingForButtonCounter = 0;
                        openScreen(round);
                    } else {
                        // count down only while no button, axis or key is held
                        boolean wait = false;
                        for (int c = 0; c < controller.mappings.size; c++) {
                            MaControllerMapping m = controller.mappings.get(c);
                            if (m.controller != null && !m.keyboardBased) {
                                // Returning here skips the rest of update for this frame, so the
                                // countdown moves only after every button, full axis other than
                                // axis 8, and key has been released.
                                for (int b = 0; b < 254; b++)
                                    if (m.controller.getButton(b))
                                        return;
                                for (int b = 0; b < 254; b++)
                                    if (m.controller.getAxis(b) >= 1) {
                                        if (b != 8)
                                            return;
                                    } else if (m.controller.getAxis(b) <= -1) {
                                        if (b != 8)
                                            return;
                                    }
                            } else if (m.keyboardBased) {
                                for (int b = 0; b < 256; b++)
                                    if (Gdx.input.isKeyPressed(b))
                                        return;
                            }
                        }
                        // From 6 it takes five input-free frames to reach 1, at which point
                        // touch() starts scanning for the input to bind.
                        if (!wait)
                            waitingForButton--;
                    }
                }
            }
        }
    }

    /**
     * The current level is unloaded before super.openLevel loads the new one. Afterwards the
     * loader's title counter is reset, _levelnr shows the level name and the loading logo is
     * dropped.
     */
    @Override
    public void openLevel(char episode, int levelnr) {
        unloadLevel();
        super.openLevel(episode, levelnr);
        ((NeLevelLoader)levelloader).clearTitleCounter();
        MaText levelnrtext = specialText("_levelnr");
        if (levelnrtext != null)
            levelnrtext.setText(leveldata.getLevelName(state.level, state.episode, true));
        if (loadingImage != null) {
            loadingImage.remove();
            loadingImage = null;
        }
    }

    /**
     * Tears down the level in order: rereads the music preference, removes the effect and lights,
     * clears zones, state and both level stages, runs setup() again and replaces elements with a
     * fresh container. A stored camera zoom survives into the new container, and the new camera's
     * border is cleared.
     */
    public void unloadLevel() {
        // Music is stopped here only when the preference says it is off.
        App.isMusicOn = Gdx.app.getPreferences(App.prefix + "pref").getBoolean("musicOn", true);
        if (!App.isMusicOn)
            app.musicStop();
        // With None, ppSetEffect returns at once. The old post-processor object stays until the
        // next effect makes ppCreate dispose it.
        postprocessing = NePostProcessing.None;
        ppSetEffect();
        removeRayHandler();
        specialZones.clear();
        state.clear();
        stGame.clear();
        grLevel.clear();

        // setup() runs again for every level, so subclass setup must tolerate repeated calls.
        setup();
        float zoom = -1;
        boolean fixzoom = false;
        if (elements != null)
            if (elements.smartcamera != null) {
                elements.smartcamera.clearRotation();
                // A firstZoom above -1000 means a stored zoom is present. The camera keeps it
                // while the elements are rebuilt.
                if (elements.smartcamera.firstZoom > -1000) {
                    zoom = elements.smartcamera.firstZoom;
                    ((OrthographicCamera) stGame.getCamera()).zoom = zoom;
                    fixzoom = true;
                }
            }


        elements = new NePlatformerElements();
        elements.start(this);
        // The new container's camera receives the zoom that was stored before the rebuild.
        if (fixzoom) {
            elements.smartcamera.firstZoom = zoom;
        }
        if (elements != null & elements.smartcamera != null)
            elements.smartcamera.cameraBorder=null;

    }

    /**
     * Creates the character's collision body and makes it dynamic, active and awake. Sleeping is
     * disabled so it reacts to contacts every step, and rotation is fixed so it stays upright.
     */
    public NeNucleus createNeCharacterNucleus(float wx, float wy, float wwidth, float wheight, float density) {
        NeNucleus body = elements.world.createCharacterNucleus( wx,  wy,  wwidth,  wheight, density);
        body.body.setType(BodyDef.BodyType.DynamicBody);       //dynamic body - can move freely
        body.body.setActive(true);                              //body is active - takes part in the simulation
        body.body.setAwake(true);
        body.body.setSleepingAllowed(false);
        body.body.setFixedRotation(true);
        return body;

    }

    /**
     * Disposes the previous post-processor before creating a new one, so effects from an earlier
     * selection do not stack. Shaders are loaded from shaders/.
     */
    public void ppCreate() {
        if (pp != null)
            pp.dispose();

        ShaderLoader.BasePath = "shaders/";
        pp = new PostProcessor(false, false, false);
    }

    /**
     * Does nothing for None. With ppOn false the choice is dropped to None. Otherwise a fresh
     * post-processor receives the effect chain for the selected value, and background variants set
     * ppOnlyBack.
     */
    public void ppSetEffect() {
        if (postprocessing == NePostProcessing.None)
            return;

        if (!ppOn)
            postprocessing = NePostProcessing.None;
        else {

            ppCreate();

            ppOnlyBack=false;
            // Every call clears the flag first, so a pp:background command issued before a later
            // effect command does not carry over.
            if (postprocessing == NePostProcessing.GreyscaleBackground
                    || postprocessing == NePostProcessing.BloomBackground
                    || postprocessing == NePostProcessing.BlurBackground
                    || postprocessing == NePostProcessing.BloomGreyscaleBackground)
                ppOnlyBack = true;
            // Two separate if-chains: the first covers PixelingNormal, WaterReflection and the two
            // colourise palettes, the second everything else. The enum values are distinct, so at
            // most one branch adds effects.
            if (postprocessing == NePostProcessing.PixelingNormal) {
                Pixelator pixellate = new Pixelator (4,4);
                pp.addEffect(pixellate);
            } else
            if (postprocessing == NePostProcessing.WaterReflection) {
                WaterReflector pixellate = new WaterReflector (4,4);
                pp.addEffect(pixellate);
            } else
            if (postprocessing == NePostProcessing.ColorizeGameboy) {
                Colorize pixellate = new Colorize(new Color(0f,0.5f,1f, 1f), new Color(1f,0.5f,0.5f, 1f), new Color(0, 0, 0, 1f));
                pp.addEffect(pixellate);
            } else
            if (postprocessing == NePostProcessing.ColorizeGreyscale) {
                // The greyscale variant passes the same 0.3 grey for all three colours.
                Colorize pixellate = new Colorize(new Color(0.3f,0.3f,0.3f, 1f), new Color(0.3f,0.3f,0.3f, 1f), new Color(0.3f,0.3f,0.3f, 1f));
                pp.addEffect(pixellate);
            }

            if (postprocessing == NePostProcessing.PixelingSaturated) {
                Pixelator pixellate = new Pixelator(4,4);
                pp.addEffect(pixellate);
            } else
            if (postprocessing == NePostProcessing.PixelingLow) {
                Pixelator pixellate = new Pixelator(2,2);
                pp.addEffect(pixellate);
            } else
            if (postprocessing == NePostProcessing.PixelingHigh) {
                Pixelator pixellate = new Pixelator(8,8);
                pp.addEffect(pixellate);
            } else
            if (postprocessing == NePostProcessing.SlightBloom) {
                // Bloom buffers are a quarter of the screen in each dimension: 1920×1080 gives
                // 480×270.
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(0.9f);
                bloom.setThreshold(0.75f);
                bloom.setBloomIntesity(1.2f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.MotionBlurHeavy) {
                MotionBlur blur = new MotionBlur();
                blur.setBlurOpacity(0.9f);
                pp.addEffect(blur);
            } else
            if (postprocessing == NePostProcessing.MotionBlurUnreal) {
                MotionBlur blur = new MotionBlur();
                blur.setBlurOpacity(0.96f);
                pp.addEffect(blur);
            } else
            if (postprocessing == NePostProcessing.MotionBlurLow) {
                MotionBlur blur = new MotionBlur();
                blur.setBlurOpacity(0.65f);
                pp.addEffect(blur);
            } else
            if (postprocessing == NePostProcessing.MotionBlurNormal) {
                MotionBlur blur = new MotionBlur();
                blur.setBlurOpacity(0.8f);
                pp.addEffect(blur);
            } else
            if (postprocessing == NePostProcessing.Fire) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(1.0f);
                bloom.setThreshold(0.5f);
                bloom.setBaseSaturation(1.5f);
                bloom.setBloomIntesity(2.5f);
                bloom.setBloomSaturation(2f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.Underwater) {
                // Underwater and OldTime both use the vignette's lookup texture from back0.png,
                // with different index values.
                Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                pp.addEffect(vignette);
                vignette.setIntensity(0.0f);
                vignette.setSaturation(0.0f);
                vignette.setLutTexture(textures.get("back0.png"));
                vignette.setLutIndexVal(0, 15);
            } else
            if (postprocessing == NePostProcessing.Shine) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(1.0f);
                bloom.setThreshold(0.65f);
                bloom.setBloomIntesity(2.0f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.OldTime) {
                Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                pp.addEffect(vignette);
                vignette.setIntensity(0.0f);
                vignette.setLutTexture(textures.get("back0.png"));
                vignette.setLutIndexVal(0, 16);
            } else
            if (postprocessing == NePostProcessing.Greyscale || postprocessing == NePostProcessing.GreyscaleBackground) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(1.0f);
                // Greyscale is produced through bloom with base saturation 0. GreyscaleBackground
                // uses the same settings but is applied only behind the game stage.
                bloom.setThreshold(1f);
                bloom.setBaseSaturation(0f);
                bloom.setBloomIntesity(2f);
                bloom.setBloomSaturation(1f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.BloomGreyscale || postprocessing == NePostProcessing.BloomGreyscaleBackground) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(1.0f);
                bloom.setThreshold(0.8f);
                bloom.setBaseSaturation(0f);
                bloom.setBloomIntesity(2.0f);
                bloom.setBloomSaturation(1f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.Oversaturated) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(1.0f);
                bloom.setThreshold(1f);
                bloom.setBaseSaturation(1.5f);
                bloom.setBloomIntesity(2f);
                bloom.setBloomSaturation(1f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.Lowsaturated) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(1.0f);
                bloom.setThreshold(0.5f);
                bloom.setBaseSaturation(0.3f);
                bloom.setBloomIntesity(1f);
                bloom.setBloomSaturation(1f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.Overblown) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(1.0f);
                bloom.setThreshold(0.5f);
                bloom.setBaseSaturation(1.5f);
                bloom.setBloomIntesity(2.5f);
                bloom.setBloomSaturation(2f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.Bloom || postprocessing == NePostProcessing.BloomBackground) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.BloomSmall) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBlurAmount(0.2f);
                bloom.setBlurType(Blur.BlurType.Gaussian3x3b);
                bloom.setBlurPasses(1);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.BloomVerySmall) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setBaseIntesity(0.9f);
                bloom.setThreshold(0.85f);
                bloom.setBloomIntesity(2.2f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.BlurBackground) {
                Bloom bloom = new Bloom((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
                bloom.setThreshold(0f);
                bloom.setBlurPasses(1);
                bloom.setBlurType(Blur.BlurType.Gaussian3x3);
                bloom.setBlurAmount(1.0f);
                bloom.setBaseIntesity(0.1f);
                pp.addEffect(bloom);
            } else
            if (postprocessing == NePostProcessing.CRT) {

                // Phones and tablets get only a vignette instead of the CRT chain.
                if (App.isSystem(MaSystem.PhoneTablet)) {
                    Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                    pp.addEffect(vignette);
                } else {
                    // Effect flags are OR-ed into one bit mask; CRTSimple uses the same set
                    // without ScanDistortion.
                    int effects = CrtScreen.Effect.PhosphorVibrance.v | CrtScreen.Effect.Tint.v | CrtScreen.Effect.Scanlines.v | CrtScreen.Effect.Vignette.v | CrtScreen.Effect.TweakContrast.v | CrtScreen.Effect.ScanDistortion.v;
                    // CRT buffers are half the screen size. The effects are added as curvature,
                    // vignette, then the monitor.
                    CrtMonitor crttv = new CrtMonitor((int) (Gdx.graphics.getWidth() * 0.5f), (int) (Gdx.graphics.getHeight() * 0.5f), false, false, CrtScreen.RgbMode.ChromaticAberrations, effects);
                    crttv.setTint(1f, 1f, 1.0f);

                    Curvature curver = new Curvature();
                    pp.addEffect(curver);

                    Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                    pp.addEffect(vignette);

                    pp.addEffect(crttv);
                }
            } else
            if (postprocessing == NePostProcessing.CRTSimple) {
                if (App.isSystem(MaSystem.PhoneTablet)) {
                    Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                    pp.addEffect(vignette);
                } else {

                    int effects = CrtScreen.Effect.PhosphorVibrance.v | CrtScreen.Effect.Tint.v | CrtScreen.Effect.Scanlines.v | CrtScreen.Effect.Vignette.v | CrtScreen.Effect.TweakContrast.v;
                    CrtMonitor crttv = new CrtMonitor((int) (Gdx.graphics.getWidth() * 0.5f), (int) (Gdx.graphics.getHeight() * 0.5f), false, false, CrtScreen.RgbMode.ChromaticAberrations, effects);
                    crttv.setTint(1f, 1f, 1.0f);

                    Curvature curver = new Curvature();
                    pp.addEffect(curver);

                    Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                    pp.addEffect(vignette);

                    pp.addEffect(crttv);
                }
            } else
            if (postprocessing == NePostProcessing.Vignette) {
                Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                pp.addEffect(vignette);
            } else
            if (postprocessing == NePostProcessing.Curved) {
                Curvature curver = new Curvature();
                pp.addEffect(curver);
            }

        }
    }
    /**
     * Rebinds the existing post-processor when the app resumes; nothing happens if none was
     * created.
     */
    @Override
    public void resume() {
        if (pp != null)
            pp.rebind();
    }
    /**
     * Level draw path used while an effect is selected. It captures into the post-processor,
     * clears, and while assets are still loading only updates progress. Once loaded it draws
     * background, game stage, foreground, interface, elements and lights. The capture is rendered
     * after the background when ppOnlyBack is set, otherwise after the foreground.
     */
    public void renderPP() {
        if (pause <= 0) {
            if (postprocessing != NePostProcessing.None)
                if (pp == null) // created lazily
                    ppCreate();
            // If post-processing has been disabled, the selection drops to None and nothing is
            // drawn this frame; render() takes the plain path from the next frame.
            if (!ppOn)
                postprocessing = NePostProcessing.None;
            else {

                pp.capture();

                renderClear();

                if (!manager.update()) {
                    updateProgress();
                    return;
                } else {
                    // While font is still null, the loading progress, finishLoading and the
                    // subclass's finishedLoading run here.
                    if (font == null) {
                        updateProgress();
                        finishLoading();
                        finishedLoading();
                    }
                    drawBackground();
                    // Background-only mode: the captured background is rendered now, and the game
                    // stage and foreground are drawn on top without the effect.
                    if (postprocessing != NePostProcessing.None)
                        if (ppOnlyBack) {
                            pp.render();
                    }

                    if (stGame != null)
                        stGame.draw();
                    drawForeground();
                    // Otherwise the capture holding background, game stage and foreground is
                    // rendered here, and the interface stage follows without the effect.
                    if (!ppOnlyBack) {
                        pp.render();
                    }
                    stage.draw();
                    if (elements != null)
                        elements.draw();
                    if (rayHandler!=null) {
                        if (state.status != MsiStatus.Paused) {
                            // The game camera's matrix is scaled by MaPhys.multiplier so lights
                            // placed in physics units line up with the stage.
                            rayHandler.setCombinedMatrix(stGame.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
                            rayHandler.updateAndRender();
                        }
                    }



                }
            }


        }
    }


	/**
	 * Only clears the screen while pause counts down. In round level with an effect selected,
	 * renderPP draws the whole frame; otherwise the base render runs, followed by elements and
	 * lights.
	 */
	@Override
	public void render()
	{
		if(pause>0)
		{
			this.renderClear();
		}
		else
		{
			TimeLogger.timeLog("beforeRender");
			if(round.equals("level"))
			{
				if(postprocessing!=NePostProcessing.None)
				{
					this.renderPP();
					TimeLogger.timeLog("afterRender");
					return;
				}
	
			}
			super.render();
			if(elements!=null)
				elements.draw();


			if(rayHandler!=null)
			{
				if(state.status!=MsiStatus.Paused)
				{
					rayHandler.setCombinedMatrix(stGame.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
					rayHandler.updateAndRender();
				}
			}
			TimeLogger.timeLog("afterRender");
		}
	}

	/**
	 * Gives each automatic player (type -1) its own controller index. Custom players first reserve
	 * the mappings their entries use, and every non-custom player is reset to -1. Passes then
	 * assign real pads, then keyboard on desktop or on-screen controls on phones and tablets, then
	 * any free mapping. Example on desktop with mappings Keyboard, OnScreen, pad and two players:
	 * player 1 gets the pad (2), player 2 the keyboard (0).
	 */
	public void autoControllerNumbers()
	{
		HashSet<Integer> used = new HashSet<>();
		// first check custom
		int i;
		int j;
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type ==0) {
				for(j=0; j<players[i].map.size; j++)
				{
					if(players[i].map.get(j).type!=0)
					{
						// Entries pointing beyond the current mapping list reserve nothing.
						if(controller.mappings.size>players[i].map.get(j).controllerNumber)
						{
							// On-screen controls are never reserved this way, so automatic players
							// can still receive them.
							if(controller.mappings.get(players[i].map.get(j).controllerNumber).type!=MaControllerType.OnScreen)
							{
								used.add(players[i].map.get(j).controllerNumber);
							}
						}
					}
				}
			}
			else
			{
				players[i].controllerNumber = -1;
			}
		}

		// First pass: only real pads, skipping on-screen controls, keyboard and TV remotes.
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(m.type!=MaControllerType.OnScreen
							&& m.type!=MaControllerType.Keyboard
							&& m.type!=MaControllerType.AndroidTVRemote
							&& m.type!=MaControllerType.FireTVRemote
							)
					{
						if(!used.contains(j))
						{
							used.add(j);
							players[i].controllerNumber = j;
							break;
						}
					}
				}
			}
		}

		// Second pass: keyboard only on desktop and on-screen controls only on phones and tablets,
		// along with any pad still free.
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if ( (m.type!=MaControllerType.Keyboard || App.subsystem == MaSystem.Desktop)
							&& (m.type!=MaControllerType.OnScreen || App.subsystem == MaSystem.PhoneTablet)
							)
					{
						if(!used.contains(j))
						{
							used.add(j);
							players[i].controllerNumber = j;
							break;
						}
					}
				}
			}
		}

		// Last passes take any free mapping; players left without one keep -1.
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(!used.contains(j))
					{
						used.add(j);
						players[i].controllerNumber = j;
						break;
					}

				}
			}
		}
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(!used.contains(j))
					{
						used.add(j);
						players[i].controllerNumber = j;
						break;
					}

				}
			}
		}
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(!used.contains(j))
					{
						used.add(j);
						players[i].controllerNumber = j;
						break;
					}

				}
			}
		}
	}
	/**
	 * Refreshes the options screen: recomputes automatic assignments, hides player zones beyond
	 * the player count, labels each player's controller, sets toggle images from the current
	 * settings, lists up to six connected mappings, and shows each player's mode and custom
	 * bindings.
	 */
	public void initOptions()
	{
		autoControllerNumbers();

		if(multiplayer==1)
		{
			hideZone("zone2");
			hideZone("zone3");
			hideZone("zone4");
		} else
		if(multiplayer==2)
		{
			hideZone("zone3");
			hideZone("zone4");
		} else
		if(multiplayer==3)
		{
			hideZone("zone4");
		} else
		if(multiplayer==4)
		{
		}

		for(int i = 0; i<multiplayer; i++)
		{
			if(specialElements.containsKey("_autocontroller" + (i+1)))
			{
				// Labels are one-based, so controllerNumber 0 shows controller: 1. Custom players
				// get an empty label.
				if(players[i].controllerNumber==-1) {
					((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: --");
				}
				else
				{
					((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: " + (players[i].controllerNumber + 1));
				}
				if(players[i].type!=-1)
				{
					((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("");
				}
			}
		}

		MaImage musictoggle = (MaImage)specialElements.get("_musictoggle");
		if(musictoggle!=null)
		{
			MaImage soundtoggle = (MaImage)specialElements.get("_soundtoggle");
			MaImage onscreentoggle = (MaImage)specialElements.get("_onscreentoggle");
			MaImage fullscreentoggle = (MaImage)specialElements.get("_fullscreentoggle");

			if(App.isMusicOn)
				musictoggle.region = getRegion(settings.toggleOn);
			else
				musictoggle.region = getRegion(settings.toggleOff);

			if(App.isSoundOn)
				soundtoggle.region = getRegion(settings.toggleOn);
			else
				soundtoggle.region = getRegion(settings.toggleOff);

			if(prefOnScreen)
				onscreentoggle.region = getRegion(settings.toggleOn);
			else
				onscreentoggle.region = getRegion(settings.toggleOff);

			// The app answers the getfullscreen request through getIAnswer, and 1 selects the On
			// image.
			app.order("getfullscreen");
			if(fullscreentoggle!=null)
				if(app.getIAnswer()==1)
					fullscreentoggle.region = getRegion(settings.toggleOn);
				else
					fullscreentoggle.region = getRegion(settings.toggleOff);
		}

		// Skipped entirely on iOS, including the per-player mode labels below.
		if(App.system!=MaSystem.iOS)
		{
			MaText text = (MaText)specialElements.get("_con1");
			if(text!=null) {
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("No connected controllers.");
				else {
					if (controller.mappings.size > 0) text.setText("1:" + controller.mappings.get(0).type.toString());
					else text.setText("");
				}
				text = (MaText) specialElements.get("_con2");
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("");
				else {
					if (controller.mappings.size > 1) text.setText("2:" + controller.mappings.get(1).type.toString());
					else text.setText("");
				}
				text = (MaText) specialElements.get("_con3");
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("");
				else {
					if (controller.mappings.size > 2) text.setText("3:" + controller.mappings.get(2).type.toString());
					else text.setText("");
				}
				text = (MaText) specialElements.get("_con4");
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("");
				else {
					if (controller.mappings.size > 3) text.setText("4:" + controller.mappings.get(3).type.toString());
					else text.setText("");
				}
				if (specialElements.containsKey("_con5")) {
					text = (MaText) specialElements.get("_con5");
					if (controller == null || controller.mappings == null || controller.mappings.size == 0)
						text.setText("");
					else {
						if (controller.mappings.size > 4)
							text.setText("5:" + controller.mappings.get(4).type.toString());
						else text.setText("");
					}
				}
				if (specialElements.containsKey("_con6")) {
					text = (MaText) specialElements.get("_con6");
					if (controller == null || controller.mappings == null || controller.mappings.size == 0)
						text.setText("");
					else {
						if (controller.mappings.size > 5)
							text.setText("6:" + controller.mappings.get(5).type.toString());
						else text.setText("");
					}
				}
			}
			for(int i = 0; i<players.length; i++)
			{
				text = (MaText) specialElements.get("_p" + (i+1) + "type");
				// The method stops at the first player without a mode label, and in the custom
				// branch also when the first binding label is missing.
				if(!specialElements.containsKey("_p" + (i+1) + "type")) return;
				if(players[i].type==-2) text.setText("Off");
				else if(players[i].type==-1) text.setText("Auto");
				else
				{
					text.setText("Custom");
					players[i].create(7);
					MaText text1 = (MaText) specialElements.get("_p" + (i+1) + "0");
					if(!specialElements.containsKey("_p" + (i+1) + "0")) return;
					text1.setText(players[i].map.get(0).getKeyNameFull());
					MaText text2 = (MaText) specialElements.get("_p" + (i+1) + "1");
					text2.setText(players[i].map.get(1).getKeyNameFull());
					MaText text3 = (MaText) specialElements.get("_p" + (i+1) + "2");
					text3.setText(players[i].map.get(2).getKeyNameFull());
					MaText text4 = (MaText) specialElements.get("_p" + (i+1) + "3");
					text4.setText(players[i].map.get(3).getKeyNameFull());
					MaText text5 = (MaText) specialElements.get("_p" + (i+1) + "4");
					text5.setText(players[i].map.get(4).getKeyNameFull());
					MaText text6 = (MaText) specialElements.get("_p" + (i+1) + "5");
					text6.setText(players[i].map.get(5).getKeyNameFull());
				}
			}
		}
	}

	/**
	 * Ends a capture: clears the wait, saves all four players, reopens the screen so the labels
	 * refresh, then starts capturing the next entry. Example: after entry 2 it starts entry 3;
	 * after entry 5 it stops.
	 */
	public void controllerInitSetupFound()
	{
		waitingForButtonCounter = 0;
		waitingForButton = 0;
		for(int i = 0; i<players.length; i++)
			players[i].save(i);
		openScreen(round);
		if(waitingForButtonNr<5) controllerInitSetup(waitingForButtonPlayer, waitingForButtonNr+1);
	}
	/**
	 * Starts capturing one binding unless a capture is already pending. Value 6 lets update()
	 * count five idle frames before touch() scans. The entry's background element _p{player}{nr}b
	 * is highlighted, and its label shows a placeholder.
	 */
	public void controllerInitSetup(int player, int nr)
	{
		if(waitingForButton > 0) return;
		waitingForButton = 6;
		waitingForButtonPlayer = player;
		waitingForButtonNr = nr;

		String back= "_p" + player + nr+"b";
		MaImage image = ((MaImage)specialElements.get(back));
		image.region = getRegion(settings.controllerSelectedOn);

		((MaText)specialElements.get("_p" + player + nr)).setText("--- ---");
	}

	/**
	 * Status is set to Paused first, so input and element updates stop before the same episode and
	 * level are reopened.
	 */
	public void restartLevel()
	{
		state.status = MsiStatus.Paused;
		openLevel(state.episode, state.level);
	}
	/**
	 * Moves an element by x, y over 120/speed units, so speed 2 takes 60. Physics actors stop
	 * following physics, move together with their body, and have setStatic called on their
	 * nucleus. Plain actors simply move. Walls get a helper actor that carries their nucleus.
	 * Coins hide their rotator.
	 */
	@Override
	public void moveElement(Object e, float x, float y, float speed)
	{
		if(e instanceof NeActor && ((NeActor)e).nucleus!=null) {
			NeActor a = (NeActor)e;
			a.followPhysics = false;
			a.addAction(Actions.sequence(NeActions.moveWithNucleus(a.getX() + x, a.getY() + y, 120.0f / speed)));
			if (a.nucleus != null) a.nucleus.setStatic();}
		else if(e instanceof Actor)
		{
			Actor a = (Actor)e;
			a.addAction(Actions.sequence(Actions.moveTo(a.getX() + x, a.getY() + y, 120.0f / speed)));
		}
		else if(e instanceof NeWall)
		{
			NeWall a = (NeWall)e;
			// The helper NeActor is added to the interface stage so that its moveWithNucleus
			// action runs on the wall's nucleus.
			NeActor actor=new NeActor();
			stage.addActor(actor);
			actor.nucleus = a.nucleus;
			actor.addAction(Actions.sequence(NeActions.moveWithNucleus(a.x + x, a.y + y, 120.0f / speed)));
		}
		if(e instanceof NeCoin) ((NeCoin)e).rotator.setVisible(false);
	}
	/**
	 * Rotates by angle over 120/speed units. When an element named anchor{n} exists, the origin is
	 * moved so the rotation pivots around that anchor's centre.
	 */
	@Override
	public void tiltElement(Object e, float angle, float speed, int anchor)
	{
		if(e instanceof NeActor && ((NeActor)e).nucleus!=null) {
			NeActor a = (NeActor)e;
			a.followPhysics = false;
			if (elements.anchors.containsKey("anchor"+anchor)){
				MaImage aim = elements.anchors.get("anchor"+anchor);
				// Origin for physics actors is the anchor centre minus the actor centre: an actor
				// centred at x 100 with an anchor at 160 gets origin x 60.
				a.setOriginX(-a.getCenterX()+aim.getCenterX());
				a.setOriginY(-a.getCenterY()+aim.getCenterY());
			}
			a.addAction(Actions.sequence(Actions.rotateBy(angle, 120.0f / speed)));
			if (a.nucleus != null) a.nucleus.setStatic();}
		else if(e instanceof Actor)
		{
			Actor a = (Actor)e;
			if (elements.anchors.containsKey("anchor"+anchor)){
				MaImage aim = elements.anchors.get("anchor"+anchor);
				// For plain actors the origin is the anchor centre minus x plus half the width.
				a.setOriginX(-a.getX() + a.getWidth()/2.0f + aim.getCenterX());
				a.setOriginY(-a.getY() + a.getHeight()/2.0f + aim.getCenterY());
			}
			a.addAction(Actions.sequence(Actions.rotateBy(angle, 120.0f / speed)));
		}
		if(e instanceof NeCoin) ((NeCoin)e).rotator.setVisible(false);
	}

	/**
	 * Plays music/{name}.ogg and tries once more if app.music is still null afterwards.
	 */
	@Override
	public void playMusic(String name)
	{
		app.musicPlay("music/"+name+".ogg");
		if (app.music == null)
			app.musicPlay("music/"+name+".ogg");
	}

	public void showHelp(int help, Object e)
	{
		if(this.help<=0) this.help = 180;
	}
	/**
	 * Adds value to a running countdown and hides the help once it reaches zero or below. Example:
	 * help 1 with value -1 becomes 0 and hides it. The no-argument overload subtracts one.
	 */
	public void updateHelp(int value)
	{
		if(help>0)
		{
			help += value;
			if(help <= 0) hideHelp(null);
		}
	}
	public void updateHelp()
	{
		updateHelp(-1);
	}

	public void doStartFlying()
	{

	}

	/**
	 * Spawns dust puffs while the character has recently touched ground, flies, swims,
	 * double-jumps or hits. poof 2 spawns on every call, and poof 1 only when frame %
	 * poofFrequency is 2: with frequency 5, on frames 2, 7, 12 and so on. poof is cleared
	 * afterwards, so it has to be set again before each call.
	 */
	public void addPoof(NeCharacter character)
	{
		if (character.poof==0) return;
		if (character.idata!=null)
			if(character.idata.touchedEarth >= -2 || character.idata.inFlight > 0 || character.idata.inWater > 0 || character.idata.jumpsCount==2 || character.idata.state == NeActorState.Hitting2 || character.idata.state == NeActorState.Hitting)
			{
				if( (character.poof==2 || (frame % settings.poofFrequency == 2 && character.poof==1)) )
				{
					// Random offsets between -5 and 5 and a scale between 0.4 and 1.
					addPoofSingle(character, Mel.randF(0,10)-5, Mel.randF(0,10)-5, Mel.randF(0.4f,1f));
				}
			}
		character.poof = 0;
	}
	/**
	 * Chooses the puff image by state: flying for flight or a double jump, swimming in water,
	 * ground otherwise. Only the flying image uses the x offset. Images come from poolOfImages and
	 * are returned to it when their animation ends.
	 */
	public void addPoofSingle(NeCharacter character, float x, float y, float scale)
	{
		MaImage poof;
		if (character.idata.inFlight > 0 || character.idata.jumpsCount==2)
		{
			poof = addImage(poolOfImages.obtain(), settings.elementFlyingPoof, character.getX() + x, character.getY() + settings.poofY, 0x00000000, settings.poofSize*scale, settings.poofSize*scale);
		}else if (character.idata.inWater > 0)
		{
			poof = addImage(poolOfImages.obtain(), settings.elementSwimmingPoof, character.getX(), character.getY() + settings.poofY, 0x00000000, settings.poofSize*scale, settings.poofSize*scale);
		}
		else
		{
			poof = addImage(poolOfImages.obtain(), settings.elementPoof, character.getX(), character.getY() + settings.poofY, 0x00000000, settings.poofSize*scale, settings.poofSize*scale);
		}

		// poof animation
		if (settings.poofAnim==0)
		{
			poof.addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 20), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
			poof.addAction(Actions.alpha(0.0f, 20));
		}else
		{
			poof.setScale(0.5f,0.5f);
			poof.addAction(Actions.sequence(Actions.scaleTo(2.0f, 2.0f, 30), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
			poof.addAction(Actions.alpha(0.0f, 30));
		}

		// poof animation direction and distortions
		if(character.isLeft())
		{
			if (character.idata.inFlight > 0)
			{
				poof.setX(poof.getX() + character.getRealWidth() * 1.3f);
				poof.setRotation(Mel.rand(0,360));
				poof.addAction(Actions.rotateBy(360,360));
			}
			else if (character.idata.inWater > 0)
			{
				poof.setX(poof.getX() + Mel.randF(0,character.getRealWidth()));
				poof.setY(poof.getY() + Mel.randF(0,character.getRealHeight()));
			}
			else
				poof.setX(poof.getX() + character.getRealWidth() * 0.9f);
			poof.addAction(Actions.moveBy(20,y,20));
		}
		else
		{
			if (character.idata.inFlight > 0)
			{
				poof.setX(poof.getX() - character.getRealWidth() * 0.3f);
				poof.setRotation(Mel.rand(0,360));
				poof.addAction(Actions.rotateBy(360,360));
			}
			else if (character.idata.inWater > 0)
			{
				poof.setX(poof.getX() + Mel.randF(0,character.getRealWidth()));
				poof.setY(poof.getY() + Mel.randF(0,character.getRealHeight()));
			}
			poof.addAction(Actions.moveBy(-20,y,20));
		}
		poof.addAction(Actions.rotateBy(-90,20));

		grLevel.addActor(poof);
	}

	/**
	 * Traps a monster in a bubble. Its body turns kinematic and, when the first character is not
	 * flying and lightBubble is set, floats up in two steps. After fading over 350 units the body
	 * and actor are removed. A bubble image follows the monster, wobbles six times and pops after
	 * 300.
	 */
	public void actionAddBubble(Object e)
	{
		NeMonster p = (NeMonster)e;
		if(p.nucleus!=null)
		{
			p.nucleus.setKinematic();
			p.followPhysics = true;
			if(elements.characters.get(0).idata.inFlight<=0 && p.lightBubble)
				p.addAction(Actions.sequence(
						NeActions.kinematicMove(0,2.5f, 175),
						NeActions.kinematicMove(0,3.0f, 175) ));
			p.addAction(Actions.sequence(Actions.alpha(0.0f, 350), NeActions.removeBody(), Actions.removeActor()));
		}

		// The bubble is 0.6 × (width + height) and centred on the monster: an 80×60 monster gives
		// 84, shifted by -2 and -12.
		float wi = p.getWidth() + p.getHeight();
		wi *= 0.6f;
		NeFollower follower = (NeFollower) addImage(new NeFollower(p, 0,0), settings.monstersBubble, 0, 0, 0, wi, wi);
		follower.shiftX = (p.getWidth()-wi)*0.5f;
		follower.shiftY = (p.getHeight()-wi)*0.5f;
		follower.addAction(Actions.sequence(Actions.delay(300),Actions.scaleTo(0.7f,0.7f,40),Actions.scaleTo(2.5f,2.5f,10),Actions.removeActor()));
		follower.setOriginCenter();
		follower.addAction(Actions.repeat(6,Actions.sequence(Actions.scaleTo(0.9f,0.9f,50),Actions.scaleTo(1.1f,1.1f,50))));
		follower.act(1);
		grLevel.addActor(follower);
		p.additional = follower;
	}

	public void openNextLevel()
	{
		state.level++;
		openLevel(state.episode, state.level);
	}

	public void removeRayHandler()
	{
		if(rayHandler!=null) {
			// dispose removes the lights too
			rayHandler.dispose();
			// Nulling the handler makes both render paths stop drawing lights.
			rayHandler = null;
		}
	}

	public String getUrlSelf(){return "";}

	/**
	 * Formats milliseconds as minutes, seconds and tenths. Example: 83450 gives 1 minute, 23
	 * seconds and tenth 4, shown as 1'23''4.
	 */
	public String formatTime(int currentTime, boolean staticTime)
	{
		int minutes = currentTime / 60000;
		int remainder = currentTime % 60000;
		int seconds = remainder/1000;
		int mili = remainder%1000/100;
		// Static mode drops zero parts: 60000 gives 1'0'' and 5000 gives 5''. The running clock
		// always shows tenths, so 5000 gives 5''0.
		if(staticTime)
		{
			if(minutes!=0 && mili!=0)
				return  minutes+"\'"+seconds+"\'\'"+mili;
			else if(minutes!=0)
				return  minutes+"\'"+seconds+"\'\'";
			else if(mili!=0)
				return  seconds+"\'\'"+mili;
			else
				return  seconds+"\'\'";
		}
		else
		{
			if(minutes!=0)
				return  minutes+"\'"+seconds+"\'\'"+mili;
			else
				return  seconds+"\'\'"+mili;
		}
	}

	public void saveFullscreenState() {
	}

    
    // Handles the named action commands sent by level elements and menus.
    @Override
    public void action(Object e,String fi,int wait)
    {
        
        // Commands are matched top to bottom, and each handled branch returns, so prefix order
        // matters: rotatecameraslowly before rotatecamera, help:hide before help:, attach: before
        // attach, and collect:coin before collect:coin:i. Arguments follow the name, separated by
        // colons.
        if (fi.startsWith("rotatecameraslowly"))
        {
            String [] s = fi.split("\\:");
            // rotatecameraslowly:a:b passes two floats to the camera's slow rotation.
            elements.smartcamera.rotateslowly(Mel.getFloat(s[1]),Mel.getFloat(s[2]));
            return;
        }
        if (fi.startsWith("hideifmulti"))
        {
            // hideifmulti removes the element when more than one player is playing.
            if ((multiplayer>1)&&(e instanceof Actor))
            {
                Actor a = (Actor)e;
                if (a!=null) a.remove();
            }
            return;
        }
        if (fi.equals("hideifnothack"))
        {
            if (e instanceof Actor)
            {
                Actor a = (Actor)e;
                if (a!=null) a.remove();
            }
            return;
        }
        if (fi.startsWith("rotatecamera"))
        {
            String [] s = fi.split("\\:");
            elements.smartcamera.rotate(Mel.getFloat(s[1]));
            return;
        }
        if (fi.equals("flip"))
        {
            ((NeActor)e).animated.skeleton.setFlipX(true);
            return;
        }
        // startleft reverses the first motion that drives this actor and turns it to face the new
        // direction.
        if (fi.equals("startleft"))
        {
            for (NeMotion m:elements.motions)
            {
                if (m.actor == e)
                {
                    m.directionX*=-1;
                    m.flipToCharacter(this);
                    break;
                }
            }
            return;
        }
        // Switches to fullscreen with the current display mode.
        if (fi.equals("fullscreen"))
        {
                Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
                Gdx.graphics.setFullscreenMode(mode);
                return; 
        }   
        // Opens a fixed external page and then calls unTouch.
        if (fi.startsWith("facebook"))
        {
            app.openUrl("https://www.facebook.com/pages/ExampleStudio/000000000000000");
            unTouch();
            return;
        }
        if (fi.startsWith("twitter"))
        {
            app.openUrl("https://twitter.com/ExampleStudio");
            unTouch();
            return;
        }
        if (fi.startsWith("help:hide"))
        {
            hideHelp(e);
            return;
        }
        if (fi.equals("interstitial"))
        {
            app.order("ads:interstitial:show");
            return;
        }
        if (fi.equals("pause"))
        {
            showPauseLevel();
            return;
        }
        // rate opens the address from getUrlSelf, unless it is empty.
        if (fi.equals("rate"))
        {
            String s = getUrlSelf();
            if (!s.equals("")) 
            {
                app.openUrl(getUrlSelf());
                unTouch();
            }
            return;
        }
        // Choosing to rate or to report a problem sets dontaskforreview, so the prompt is not
        // shown again.
        if (fi.equals("review-rateit"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("dontaskforreview", true);
            p.flush();
            
            app.openUrl(getUrlSelf());
            unTouch();
            reviewClose();
            return;
        }
        if (fi.equals("review-reportaproblem"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("dontaskforreview", true);
            p.flush();
            
            app.openUrl("http://studio.example/contact");
            unTouch();
            
            reviewClose();
            return;
        }
        // Remind-me-later resets the run count and first-run time, so the two-day, three-run wait
        // starts over.
        if (fi.equals("review-remindmelater"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putInteger("runs", 0);
            p.putLong("firstRun", 0);
            p.flush();
            
            reviewClose();
            return;
        }
        if (fi.equals("review-nothanks"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("dontaskforreview", true);
            p.flush();
            
            reviewClose();
            return;
        }
        // Touch controls are hidden and the capture is queued five units later, after they have
        // gone from the screen.
        if (fi.equals("screenshotshare"))
        {
            if (prefOnScreen) hideTouch();
            addToDo("delay:5:screenshot:now:share");
            return;
        }
        if (fi.equals("screenshotsharenoresult"))
        {
            // An open pause overlay is closed before the capture; screenshot:now reopens it
            // through wasPaused.
            wasPaused = (state.status == MsiStatus.Paused);
            
            if (wasPaused) hidePauseLevel();
            
            if (prefOnScreen) hideTouch();
            addToDo("delay:5:screenshot:now:sharenoresult");
            return;
        }
        // Saves to the folder the app reports, adds the file to the gallery, plays a shutter sound
        // and shows a message, then restores the pause overlay and touch controls.
        if (fi.equals("screenshot:now"))
        {
            app.order("getFolder:screenshot");
            String folder = app.getSAnswer();

            String path = MaScreenshot.saveScreenshot(folder);

            app.order("putIntoGallery:"+path+":Screenshot:Mini's Magic World Screenshot");
            App.playSound("shutter.ogg");
            app.order(":Screenshot saved in your pictures folder");

            if (wasPaused) showPauseLevel();

            if (prefOnScreen) showTouch();
            return;
        }
        if (fi.equals("screenshot"))
        {
            wasPaused = (state.status == MsiStatus.Paused);
            if (wasPaused) hidePauseLevel();
            
            if (prefOnScreen) hideTouch();
            addToDo("delay:5:screenshot:now");
            
            return;
        }
        // Raises all three attack values of the monster to 1000, then calls the actionInstantKill
        // hook.
        if (fi.equals("instantkill"))
        {
            NeMonster m = (NeMonster)e;
            m.attack = 1000;
            m.attackTop= 1000;
            m.attackLegs= 1000;
            actionInstantKill(m);
            return;
        }
        // Removes the first motion that drives this actor and clears its actions.
        if (fi.equals("nomotion"))
        {
            NeMotion toRemove = null;
            for (NeMotion m:elements.motions)
            {
                if (m.actor == e) {toRemove = m; break;}
            }
            if (toRemove!=null) 
            {
                elements.motions.removeValue(toRemove, false);
                ((Actor)e).clearActions();
            }
            return;
        }
        if (fi.equals("characters:flipx"))
        {
            for (NeCharacter ch:elements.characters)
            {
                ch.animated.skeleton.setFlipX(true);
            }
            return;
        }
        // Gives the wall body very high friction and restitution 1 when it has a body.
        if (fi.equals("highfriction"))
        {
            if (e instanceof NeWall)
            {
                NeWall wall = (NeWall)e;
                if ((wall.nucleus != null)&&(wall.nucleus.body != null))
                {
                    MaPhys.setFrictionAndRestitution(wall.nucleus.body, 100000000, 1);
                }
            }
            return;
        }
        
        if (fi.equals("activateArrows"))
        {
            for (NeWall wall: elements.walls)
            {
                if (wall.category==1)
                {
                    wall.nucleus.setEnabled();
                }
            }
            return;
        }
        // slot{code} stores the rest of the command as the save code, persists it and refreshes
        // the options screen; slot2 stores 2.
        if (fi.startsWith("slot"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            leveldata.gamecode = fi.substring(4);
            p.putString("slot", leveldata.gamecode); 
            p.flush();
            initOptions();
            return;
        }
        if (fi.startsWith("continue"))
        {
            hidePauseLevel();
            return;
        }
        if (fi.startsWith("help:"))
        {
            showHelp(Mel.getInt(fi.split("\\:")[1]),e);
            return;
        }
        if (fi.equals("clear"))
        {
            if (e instanceof NeWall)
            {
                NeWall wall = ((NeWall)e);
                wall.onmouseout="";
                wall.onmouseover="";
            }
            return ;
        }
        // The text after setplayers is parsed as the player count: setplayers3 sets 3.
        if (fi.startsWith("setplayers"))
        {
            multiplayer = Mel.getInt(fi.split("setplayers")[1]);
            return;
        }
        if (fi.startsWith("start:options"))
        {
            for (MaControllerSetting mcs: players)
            {
                mcs.ready=false;
            }
            return;
        }
        
        
        // sound:name[:volume] plays the sound, with the volume only when given.
        if (fi.startsWith("sound:"))
        {
            String[] s = fi.split("\\:");
            if (s.length>2)
            {
                App.playSound(s[1], Mel.getFloat(s[2]));
            }
            else
            {
                App.playSound(s[1]);
            }
            return;
        }
        // followwall:a:b makes element a follow wall b. Either argument can be this, meaning the
        // sender.
        if (fi.startsWith("followwall:"))
        {
            String [] s = fi.split("\\:");
            if (s.length>2)
            {
                Object e1 = getActionElement(s[1], e);
                Object e2 = getActionElement(s[2], e);
                if ((e1!=null)&&(e2!=null))
                {
                    NeActor a1 = (NeActor)e1;
                    NeMotion m = addMotion(a1,NeMotionType.FollowWall,1);
                    m.rectangle = (NeWall)e2;
                }
            }
            return;
        }
        if (fi.startsWith("followwallrotate:"))
        {
            String [] s = fi.split("\\:");
            if (s.length>2)
            {
                Object e1 = getActionElement(s[1], e);
                Object e2 = getActionElement(s[2], e);
                if ((e1!=null)&&(e2!=null))
                {
                    NeActor a1 = (NeActor)e1;
                    NeMotion m = addMotion(a1,NeMotionType.FollowWallRotate,1);
                    m.rectangle = (NeWall)e2;
                }
            }
            return;
        }
        
        
        
        // move:name[:x:y[:speed]] moves a named element; defaults are 40, 40 and speed 1, and x
        // and y are read only together. While the physics world is stepping, bodies must not be
        // changed, so the command is re-queued.
        if (fi.startsWith("move:"))
        {
            
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String [] s = fi.split("\\:");
            int x = 40;
            int y = 40;
            float speed = 1;
            if (s.length>3)
            {
                 x = Mel.getInt(s[2]);
                 y = Mel.getInt(s[3]);
            }
            if (s.length>4)
            {
                speed = Mel.getFloat(s[4]);
            }
            if (elements.named.containsKey(s[1]))
            {
                Object obj = elements.named.get(s[1]);
                moveElement(obj,x,y,speed);
                
            } 
            return;
        }
        // movegroup moves name0, name1 and so on until the first missing index.
        if (fi.startsWith("movegroup:"))
        {
            
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String [] s = fi.split("\\:");
            int x = 40;
            int y = 40;
            float speed = 1;
            if (s.length>3)
            {
                 x = Mel.getInt(s[2]);
                 y = Mel.getInt(s[3]);
            }
            if (s.length>4)
            {
                speed = Mel.getFloat(s[4]);
            }
            int r = 0;
            while (true)
            {
                if (elements.named.containsKey(s[1]+r))
                {
                    Object obj = elements.named.get(s[1]+r);
                    moveElement(obj,x,y,speed);
                    r++;
                } else break;
            }
            return;
        }
        // tiltgroup:name:anchor:speed:angle tilts name0, name1 and so on; unlike move, every
        // argument is required.
        if (fi.startsWith("tiltgroup:"))
        {
            
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String [] s = fi.split("\\:");
            int anchor = Mel.getInt(s[2]);
            float speed = Mel.getFloat(s[3]);
            float angle = Mel.getFloat(s[4]);
            int r = 0;
            while (true)
            {
                if (elements.named.containsKey(s[1]+r))
                {
                    Object obj = elements.named.get(s[1]+r);
                    tiltElement(obj,angle,speed,anchor);
                    r++;
                } else break;
            }
            return;
        }
        // character:unbubble:i rebuilds the bubbled character at character i's position.
        if (fi.startsWith("character:unbubble"))
        {
            String[] s = fi.split("\\:");
            unBubbleCharacter((NeCharacter)e,Mel.getInt(s[2]));
            return;
        }
        if (fi.equals("character:death"))
        {
            playSound(NeSoundType.CharacterDeath,e);
            levelExit((NeCharacter)e);
            return;
        }
        // Gives every character a second jump equal to its first and adds 500 points to the
        // collector.
        if (fi.equals("character:doublejump"))
        {
            playSound(NeSoundType.CollectDoubleJump,e);
            for (NeCharacter ch: elements.characters)
            {
                ch.idata.jumpImpulse2=ch.idata.jumpImpulse1;
            }
            ((NeCharacter)e).score+=500;
            updateScore();
            
            return;
        }
        
        
        // addLight:rays:distance:r,g,b,a[:flicker:time:r,g,b,a] adds a point light at the
        // element's centre. Colour channels are percentages, so 100,80,0,50 gives 1, 0.8, 0, 0.5.
        // Until pp:darkness has created the handler, the command is re-queued.
        if (fi.startsWith("addLight"))
        {
            if (rayHandler==null)
            {
                addToDo(fi, e);
                return;
            }
            String [] order = fi.split("\\:");
            int rays = getInt(order[1]);
            float distance = getFloat(order[2])/MaPhys.multiplier;
            String [] c = order[3].split(",");
            float c1 = getInt(c[0])/100f;
            float c2 = getInt(c[1])/100f;
            float c3 = getInt(c[2])/100f;
            float c4 = getInt(c[3])/100f;
            MaImage a = (MaImage)e;
            PointLight p = new PointLight(rayHandler,rays,new Color(c1,c2,c3,c4),
            distance,
            (a.getX()+a.getWidth()/2)/MaPhys.multiplier,
            (a.getY()+a.getHeight()/2)/MaPhys.multiplier);
            
            // Physics actors carry the light with their body; others get a static light.
            if ((a instanceof NeActor)&&(((NeActor)a).nucleus!=null))
            {
                p.attachToBody(((NeActor)a).nucleus.body, a.getWidth()/2/MaPhys.multiplier, a.getHeight()/2/MaPhys.multiplier);
            }
            else
            {
                p.setStaticLight(true);
            }
            
        
            p.setXray(true);
            
            if ((order.length>4)&&(order[4].equals("flicker")))
            {
                float time = getFloat(order[5]);
                c = order[6].split(",");
                
                Color col1 = new Color(c1,c2,c3,c4);
                
                c1 = getInt(c[0])/100f;
                c2 = getInt(c[1])/100f;
                c3 = getInt(c[2])/100f;
                c4 = getInt(c[3])/100f;
                
                Color col2 = new Color(c1,c2,c3,c4);
                
                // Flicker alternates between the two colours; the first fade takes time plus a
                // random 0 to 9 units, and the pair repeats 10000 times.
                a.addAction(Actions.repeat(10000, Actions.sequence(fadeLightTo.theAction(p, col1, (int)(Math.random()*10)+time),fadeLightTo.theAction(p,col2,time) ))  );

                
            }
            
            return;
        }
        if (fi.equals("pp:darkness"))
        {
            Logg.log("DARKNESS");
            // Ambient light is all zero, so only the added point lights show. Gamma correction and
            // diffuse mode are static RayHandler settings and apply to every handler, not just
            // this one; a handler reads them as it builds its shaders, so they come first.
            RayHandler.setGammaCorrection(true);
            RayHandler.useDiffuseLight(false);
            rayHandler = new RayHandler(MaPhys.world);

            rayHandler.setAmbientLight(new Color(0,0,0,0));

            rayHandler.setBlur(false);
            rayHandler.setBlurNum(1);
            rayHandler.setCulling(true);
            return;
        }
        // Only sets the flag; a later effect command clears it again in ppSetEffect.
        if (fi.equals("pp:background"))
        {
            ppOnlyBack = true;
            return;
        }
        if (fi.equals("pp:pixelating:low"))
        {
            postprocessing = NePostProcessing.PixelingLow;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:colorize:gameboy"))
        {
            postprocessing = NePostProcessing.ColorizeGameboy;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:pixelating:normal"))
        {
            postprocessing = NePostProcessing.PixelingNormal;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:pixelating:saturated"))
        {
            postprocessing = NePostProcessing.PixelingSaturated;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:pixelating:high"))
        {
            postprocessing = NePostProcessing.PixelingHigh;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:bloom"))
        {
            postprocessing = NePostProcessing.Bloom;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:smallbloom"))
        {
            postprocessing = NePostProcessing.BloomSmall;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:verysmallbloom"))
        {
            postprocessing = NePostProcessing.BloomVerySmall;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:greyscale"))
        {
            postprocessing = NePostProcessing.Greyscale;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:bloomgreyscale"))
        {
            postprocessing = NePostProcessing.BloomGreyscale;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:oversaturated"))
        {
            postprocessing = NePostProcessing.Oversaturated;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:overblown"))
        {
            postprocessing = NePostProcessing.Overblown;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:lowsaturated"))
        {
            postprocessing = NePostProcessing.Lowsaturated;
            ppSetEffect();
            return;
        }
        // OldTime is applied only on TV, on desktop or on screens wider than 1900 real pixels;
        // elsewhere the command is ignored.
        if (fi.equals("pp:oldtime"))
        {
            if ((App.subsystem == MaSystem.TV)||(App.subsystem == MaSystem.Desktop)||(App.realwi>1900))
            {
                postprocessing = NePostProcessing.OldTime;
                ppSetEffect();
            }
            return;
        }
        if (fi.equals("pp:underwater"))
        {
            postprocessing = NePostProcessing.Underwater;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:shine"))
        {
            postprocessing = NePostProcessing.Shine;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:fire"))
        {
            postprocessing = NePostProcessing.Fire;
            ppSetEffect();
            return;
        }
        
        if (fi.equals("pp:bloombackground"))
        {
            postprocessing = NePostProcessing.BloomBackground;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:blurbackground"))
        {
            postprocessing = NePostProcessing.BlurBackground;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:greyscalebackground"))
        {
            postprocessing = NePostProcessing.GreyscaleBackground;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:bloomgreyscalebackground"))
        {
            postprocessing = NePostProcessing.BloomGreyscaleBackground;
            ppSetEffect();
            return;
        }
        
        if (fi.equals("pp:crt"))
        {
            postprocessing = NePostProcessing.CRT;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:crtsimple"))
        {
            postprocessing = NePostProcessing.CRTSimple;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:vignette"))
        {
            postprocessing = NePostProcessing.Vignette;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:waterreflection"))
        {
            postprocessing = NePostProcessing.WaterReflection;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:curved"))
        {
            postprocessing = NePostProcessing.Curved;
            ppSetEffect();
            return;
        }
        
        // select places the highlight 10 units larger on every side, just behind the actor in the
        // actor's own group, and points controller navigation at that group. It stays hidden
        // unless selectedVisible is set.
        if (fi.equals("select"))
        {
            Actor a = (Actor)e;
            float wi = 20;
            
            if (selected!=null) selected.remove();
            
            if (selected == null)
            {
                selected = addImage(new MaImage(), settings.controllerSelected, a.getX()-wi/2, a.getY()-wi/2, a.getRotation(), a.getWidth()+wi, a.getHeight()+wi);
            }
            
            selected.clearActions();
            selected.reset();
            
            selected.remove();
            a.getParent().addActorBefore(a, selected);
            
            controller.selectingGroup = (Group)a.getParent();
            selected.setX(a.getX()-wi/2);
            selected.setY(a.getY()-wi/2);
            selected.setRotation(a.getRotation());
            selected.setWidth(a.getWidth()+wi);
            selected.setHeight(a.getHeight()+wi);

            if (!selectedVisible) selected.setVisible(false);
            
            return;
        }
        
       // p{n}{entry} starts a capture only for players in custom mode: p13 captures entry 3 of
       // player 1.
       if ((fi.startsWith("p1"))&&(players[0].type==0)) 
        { controllerInitSetup(1,Mel.getInt(fi.substring(2)));
          return;
        }
       if ((fi.startsWith("p2"))&&(players[1].type==0)) 
        { controllerInitSetup(2,Mel.getInt(fi.substring(2)));
          return;
        }
       if ((fi.startsWith("p3"))&&(players[2].type==0)) 
        { controllerInitSetup(3,Mel.getInt(fi.substring(2)));
          return;
        }
       if ((fi.startsWith("p4"))&&(players[3].type==0)) 
        { controllerInitSetup(4,Mel.getInt(fi.substring(2)));
          return;
        }
       
        // Toggles between automatic (-1) and custom (0); a player at -2 becomes automatic. The
        // choice is saved and the screen reopened.
        if (fi.equals("player1controller")) 
        {
            if (players[0].type==-1) players[0].type=0; else players[0].type=-1;
            players[0].save(0);
            openScreen(round);
            return;
        }
        if (fi.equals("player2controller")) 
        {
            if (players[1].type==-1) players[1].type=0; else players[1].type=-1;
            players[1].save(1);
            openScreen(round);
            return;
        }
        if (fi.equals("player3controller")) 
        {
            if (players[2].type==-1) players[2].type=0; else players[2].type=-1;
            players[2].save(2);
            openScreen(round);
            return;
        }
        if (fi.equals("player4controller")) 
        {
            if (players[3].type==-1) players[3].type=0; else players[3].type=-1;
            players[3].save(3);
            openScreen(round);
            return;
        }
        
        
        
        // Starts the current elements container again.
        if (fi.equals("start:level"))
        {
            elements.start(this);
            return;
        }
        
        
        if ((fi.startsWith("loaded:options"))||(fi.startsWith("loaded:selectportrait")))
        {
            initOptions();
            return;
        }
        
        
        // The music and sound toggles go through App.setMusic and App.setSound, the on-screen
        // toggle through preferences, and each redraws the options screen.
        if (fi.equals("musictoggle"))
        {
            boolean b = App.isMusicOn;
            b=!b;
            App.setMusic(b);
            if ((!App.isMusicOn)&&(app.music!=null)) app.music.stop();
            
            initOptions();
            return;
        }
        if (fi.equals("onscreentoggle"))
        {
            prefOnScreen = !prefOnScreen;
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("onScreen", prefOnScreen); 
            p.flush();
        
            initOptions();
            return;
        }
        // Reads the current fullscreen state from the app and requests the opposite.
        if (fi.equals("fullscreentoggle"))
        {
            boolean fscreen;
            app.order("getfullscreen");
            if (app.getIAnswer()==1) fscreen = true;
            else                     fscreen = false;

            if (!fscreen) app.order("setfullscreen:true");
            else          app.order("setfullscreen:false");
            
            initOptions();
            return;
        }
        
        if (fi.equals("soundtoggle"))
        {
            boolean b = App.isSoundOn;
            b=!b;
            App.setSound(b);
            
            initOptions();
            return;
        }
        
        
        if (fi.equals("restart")) {restartLevel(); return;}
        // Shows the loading logo when one exists and lets delayednextlevel switch later; without a
        // logo it switches now.
        if (fi.equals("nextlevel"))
        {
            if (!loadingShow(fi))
            {
                state.status = MsiStatus.Paused;
                openNextLevel();
            }
            return;
        }
        
        if (fi.equals("delayednextlevel"))
        {
            state.status = MsiStatus.Paused;
            openNextLevel();
            return;
        }
        if (fi.equals("end:level"))
        {
            elements.end();
            return;
        }
        // Destroys an object once: its body is deactivated first, so a repeat of the command finds
        // it inactive and does nothing. Stored particles play once and are cleared.
        if (fi.equals("h:destructObject"))
        {
            Logg.debug(fi);
            NeObject obj = ((NeObject)e);
            if ((obj.nucleus!=null)&&(obj.nucleus.body!=null)&&(obj.nucleus.body.isActive()))
            {
                Logg.debug("DESTRUCT");
                playSound(NeSoundType.Destruct,obj);
                
                if (obj.nucleus!=null)
                {
                    if (obj.nucleus.body!=null) obj.nucleus.body.setActive(false);
                }
                
                if (obj.variables.get("particles")!=null)
                {
                    NeParticle p =  (NeParticle)(obj.variables.get("particles"));
                    p.generate(this, obj);
                    obj.variables.put("particles",null);
                }
                
                // Nearby idle destructible objects are destroyed as well, within 0.625 × (width +
                // height) of this object: an 80×40 object reaches 75 units.
                if (obj.properties.contains(NeProperty.DestructableSurroundingsToo))
                {
                    for (Actor a:grLevel.getChildren())
                    {
                        if ((a!=obj)&&(a instanceof NeObject)&&(obj.dstc(a)<(obj.getWidth()+obj.getHeight())*0.625f))
                        {
                            NeObject obj2 = (NeObject)a;
                            if ((((NeObject)obj2).working==0)&&
                                (obj2.nucleus!=null)&&
                                (obj2.nucleus.body!=null)&&
                                (obj2.nucleus.body.isActive())&&
                                 (
                                    (obj2.properties.contains(NeProperty.DestructableHit))||
                                    (obj2.properties.contains(NeProperty.DestructableJumpOn))||
                                    (obj2.properties.contains(NeProperty.DestructableStepOn))
                                 )
                               )
                            {
                                ((NeObject)obj2).destruct();
                            }
                        }
                    }
                }
            }
            return;
        }
        
        if (fi.equals("character:attack")) 
            {
                NeCharacter character = (NeCharacter)e;
                doHit(character,1);
                return;
            }
        // Adds the element to the list that follows the scrolling.
        if (fi.equals("movewithscroll")) { elements.movingWithScroll.add(e); return;}
        if (fi.equals("h:removeAttachable")) 
            {
                if (elements.attachables.contains((MaImage)e,false)) elements.attachables.removeValue((MaImage)e,false); 
                return;
            }
            
        // normalwall[:name] retypes the body's element data to Wall, so later contacts treat it as
        // a plain wall.
        if (fi.startsWith("normalwall"))
        {
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String[]s =fi.split("\\:");
            if (s.length>1)
            {
                e = getActionElement(s[1],e);
            }
            if (e!=null)
            {
                NeActor a = (NeActor)e;
                if ((a.nucleus!=null)&&(a.nucleus.body!=null))
                {
                    NeElementData data = ((NeElementData)a.nucleus.body.getUserData());
                    data.type = NeElementType.Wall;
                }
            }
            return;
        }
        if (fi.startsWith("deactivate:"))
        {
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            e = getActionElement(fi.split("\\:")[1],e);
            if (e!=null) {actionDeactivate(e);}
            return;
        }
        // topattack:name:value sets the monster's top attack; a non-zero value also stops it from
        // being killed by being jumped on.
        if (fi.startsWith("topattack:")) // top attack
        {
            String [] s = fi.split("\\:");
            e = getActionElement(s[1],e);
            if ((e!=null)&&(e instanceof NeMonster))
            {
                NeMonster m = ((NeMonster)e);
                m.attackTop = Mel.getFloat(s[2]);
                if (m.attackTop!=0) m.canBeKilledByJumpingOn = false;
            }
            return;
        }
        // music:name[:seconds] plays the track and can seek to the given position.
        if (fi.startsWith("music:"))
        {
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            
            String [] s = fi.split("\\:");
            playMusic(s[1]);
            
            if((s.length>2)&&(app.music!=null)) app.music.setPosition(Mel.getFloat(s[2]));
            
            return;
        }
        if (fi.startsWith("activate:"))
        {
            Logg.list(fi);
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            e = getActionElement(fi.split("\\:")[1],e);
            if (e!=null) {actionActivate(e);}
            return;
        }
        // Reveals a named element, or if no element has that exact name, name0, name1 and so on in
        // turn.
        if ((fi.startsWith("appear:"))||(fi.startsWith("app:")))
        {
            
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String[]s =fi.split("\\:");
            e = getActionElement(s[1],e);
            if (e==null)
            {
                int r = 0;
                while (true)
                {
                    if (elements.named.containsKey(s[1]+r))
                    {
                        e = elements.named.get(s[1]+r);
                        if (e instanceof MaImage)
                        {
                            NeCommonAnimations.showunfold(((MaImage)e));
                        }
                        actionActivate(e);
                        r++;
                    } else break;
                }
            }
            else
            {
            NeCommonAnimations.showunfold(((MaImage)e));
            actionActivate(e);
            }
            
            return;
        }
        if ((fi.startsWith("disappear:"))||(fi.equals("dis"))||(fi.startsWith("dis:")))
        {
            // A bare dis acts on the sending element.
            if (fi.equals("dis")) fi="dis:this";
        
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String[]s =fi.split("\\:");
            e = getActionElement(s[1],e);
            if (e==null)
            {
                int r = 0;
                while (true)
                {
                    if (elements.named.containsKey(s[1]+r))
                    {
                        e = elements.named.get(s[1]+r);
                        if (e instanceof MaImage)
                        {
                            NeCommonAnimations.hidecollapse(((MaImage)e));
                        }
                        actionDeactivate(e);
                        r++;
                    } else break;
                }
            }
            else
            {
                actionDeactivate(e);
                NeCommonAnimations.hidecollapse(((MaImage)e));
            }
            return;
        }
        // Removes gravity, adds damping 1 and disables the wheel of a wheeled nucleus, then strips
        // the wheel joint through simplifybody.
        if (fi.startsWith("makefly"))
        {
                NeActor actor = (NeActor)e;

                if (actor.nucleus!=null)
                {
                    actor.followPhysics = true;
                    actor.nucleus.body.setGravityScale(0);
                    actor.nucleus.body.setLinearDamping(1);
                    if (actor.nucleus instanceof NeNucleusWheeled)
                    {
                        NeNucleusWheeled wheeled = (NeNucleusWheeled)actor.nucleus;
                        wheeled.wheel.setActive(false);
                    }
                }
                action(e, "simplifybody", 0);
                return;
        }
        // Destroys the wheel's motor joint before the wheel body and nulls both; a nucleus without
        // a motor is left alone.
        if (fi.startsWith("simplifybody"))
        {
            NeActorPlus actorplus = (NeActorPlus)e;
          if (actorplus.nucleus instanceof NeNucleusWheeled)
            {
            NeNucleusWheeled wheeled = (NeNucleusWheeled)actorplus.nucleus;
            if (wheeled.motor!=null)
            {
                MaPhys.destroyJoint(wheeled.motor);
                wheeled.motor = null;
                MaPhys.destroyBody(wheeled.wheel);
                wheeled.wheel = null;
            }
            }
            return;
        }
        // Sets the body's gravity scale to the given value.
        if (fi.startsWith("setgravity:"))
        {
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            
            float i = Mel.getFloat(fi.split("\\:")[1]);
            if (e instanceof NeActor)
            {
                if ((((NeActor)e).nucleus!=null)&&(((NeActor)e).nucleus.body!=null))
                    ((NeActor)e).nucleus.body.setGravityScale(i);
            }
            return;
        }
        
        
        
        if (fi.startsWith("restorecolor"))
        {
            if (e instanceof Actor)
            {
                Actor a = (Actor)e;
                a.getColor().r = 1;
                a.getColor().g = 1;
                a.getColor().b = 1;
            }
            return;
        }
        if (fi.startsWith("static"))
        {
            if (e instanceof NeActor)
            {
                NeActor a = (NeActor)e;
                if (a.nucleus!=null) a.nucleus.setStatic();
            }
            return;
        }
        // Anchors the wall to the named actor and makes its body kinematic, so it moves with the
        // anchor instead of reacting to forces. The wall is added to elements.walls only once.
        if (fi.startsWith("attach:"))
        {
            Logg.log("ATTACH",fi);
            if (e instanceof NeWall)
            {
                NeWall wall = (NeWall)e;
                String[]s =fi.split("\\:");
                
                wall.anchor = (Actor)elements.named.get(s[1]);
                if (wall.anchor!=null)
                {
                    wall.setAnchor(wall.anchor);
                    if ((wall.nucleus!=null)&&(wall.nucleus.body!=null))
                        wall.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
                    
                    if (!elements.walls.contains(wall, false)) elements.walls.add(wall);
                }
            }
            return;
        }
        // Chooses the nearest image to the wall's centre among level children and one level of
        // nested groups, skipping objects marked notattachable. It must be closer than the wall's
        // width plus height, so a 100×20 wall attaches only within 120.
        if (fi.startsWith("attach"))
        {
            if (e instanceof NeWall)
            {
                NeWall wall = (NeWall)e;
                // attach the wall to the nearest image on the level
                float min = wall.width+wall.height;
                for (Actor a: grLevel.getChildren())
                {
                    if (a instanceof MaImage)
                    {
                        if (a instanceof NeObject)
                        {
                            NeObject obj = (NeObject)a;
                            if (obj.variables.getString("onclick", "").equals("notattachable")) continue;
                        }
                        
                        MaImage im = ((MaImage)a);
                        float d = im.dstc(wall.x+wall.width/2,wall.y+wall.height/2);
                        if (d<min)
                        {
                            wall.anchor = a;
                            min = d;
                        }
                    }
                    else if (a instanceof Group)
                    {
                        for (Actor b: ((Group)a).getChildren())
                        {
                            if (b instanceof MaImage)
                            {
                                if (b instanceof NeObject)
                            {
                            NeObject obj = (NeObject)b;
                            if (obj.variables.getString("onclick", "").equals("notattachable")) continue;
                            }
                            
                                MaImage im = ((MaImage)b);
                                float d = im.dstc(wall.x+wall.width/2,wall.y+wall.height/2);
                                if (d<min)
                                {
                                    wall.anchor = b;
                                    min = d;
                                }
                            }
                        }
                    }
                }
                
                if (wall.anchor!=null)
                {
                    wall.setAnchor(wall.anchor);
                    if ((wall.nucleus!=null)&&(wall.nucleus.body!=null))
                        wall.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
                    
                if (!elements.walls.contains(wall, false)) elements.walls.add(wall);
                }
            }
            return;
        }
        
        // scroll and scrolly set the horizontal and vertical scroll speeds.
        if (fi.startsWith("scroll:"))
        {
            String [] s = fi.split("\\:");
            elements.scrollingSpeedX = getFloat(s[1]);
            return;
        }
        if (fi.startsWith("scrolly:"))
        {
            String [] s = fi.split("\\:");
            elements.scrollingSpeedY = getFloat(s[1]);
            
            return;
        }
        if (fi.startsWith("projectile:"))
        {
            setCharacterProjectile(fi.split("\\:")[1],(NeCharacter)e);
            return;
        }
        if (fi.equals("addBubble"))
        {
            actionAddBubble(e);
            return;
        }
        // Spawns bubblePrize coins for the character, each appearing 15 units after the previous
        // one and the first at 2.
        if (fi.equals("collectMonsterStars"))
        {
            if (settings.bubblePrize>0)
            {
                for (int i = 0;i<settings.bubblePrize;i++)
                {
                    coinCreateAndCollect(((Actor)e),i*15+2,((NeCharacter)e));
                }
            }
            return;
        }
        // Destroys the monster's body and wheel at once, so it relies on running through addToDo
        // outside the physics step, as monsterAttacked does. The actor then grows, tints and fades
        // out.
        if (fi.equals("removeMonster"))
        {
                NeMonster p = (NeMonster)e;
                if (p.nucleus!=null)
                {
                    p.clearActions();
                    p.followPhysics = false;
                    p.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10),Actions.scaleTo(3,3,10)));
                    p.addAction(Actions.sequence(Actions.color(new Color(1,1,0.5f,0.5f), 11),Actions.alpha(0, 11),Actions.removeActor()));
                    
                    MaPhys.world.destroyBody(p.nucleus.body);
                    p.nucleus.body = null;
                    MaPhys.world.destroyBody(((NeNucleusWheeled)p.nucleus).wheel);
                    ((NeNucleusWheeled)p.nucleus).wheel = null;
                    p.nucleus = null;
                    
                    if (p.additional!=null)
                    {
                        p.additional.addAction(
                                Actions.sequence(
                                    Actions.scaleTo(0.7f, 0.7f, 10),
                                    Actions.scaleTo(2.5f, 2.5f, 10),
                                    Actions.removeActor())
                                    );
                    }
                }
            return;
        }
        
        // Marks the projectile removed, so later contacts and repeated commands skip it,
        // deactivates its body and animates it away. The body itself is removed by the removeBody
        // action at the end.
        if (fi.equals("removeProjectileFast"))
        {
            NeProjectile p = (NeProjectile)e;
            if ((p.nucleus!=null)&&(p.ignoreCollisions==0)&&(!p.removed))
            {
                p.removed = true;
                p.nucleus.body.setActive(false);
                playSound(NeSoundType.ProjectileRemoveFast,p);
                if (elements.projectiles.contains(p)) elements.projectiles.remove(p);
                
                if (p.constantAngle)
                {
                    p.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 10),Actions.scaleTo(0f,0f,14)));
                    p.addAction(Actions.sequence(Actions.delay(10),Actions.alpha(0, 14),Actions.alpha(0, 11),NeActions.removeBody(),Actions.removeActor()));
                }
                else 
                {
                    p.addAction(Actions.sequence(Actions.delay(10),Actions.scaleTo(0, 0, 14)));
                    p.addAction(Actions.sequence(Actions.delay(10),Actions.alpha(1, 11),Actions.alpha(0, 11),NeActions.removeBody(),Actions.removeActor()));
                }
                
                actionRemoveProjectileFast(p);
            }
            return;
        }
        // Fades to half alpha over 10 units and then runs the fast removal.
        if (fi.equals("removeProjectileSlow"))
        {
            NeProjectile p = (NeProjectile)e;
            if ((p.nucleus!=null)&&(p.ignoreCollisions==0)&&(!p.removed))
            {
                p.addAction(Actions.sequence(Actions.alpha(0.5f, 10),NeActions.action("removeProjectileFast",p,this)));
            }
            return;
        }
        // Destroys the body immediately and lets the image scale up and fade out.
        if (fi.equals("removeProjectile"))
        {
            NeProjectile p = (NeProjectile)e;
            if ((p.nucleus!=null)&&(p.ignoreCollisions==0)&&(!p.removed))
            {
                p.removed = true;
                p.nucleus.body.setActive(false);
                playSound(NeSoundType.ProjectileRemove,p);
                
                if (elements.projectiles.contains(p)) elements.projectiles.remove(p);
                
                if (p.constantAngle)
                {
                    p.addAction(Actions.sequence(Actions.scaleTo(2.5f, 3f, 10),Actions.scaleTo(2.2f, 4, 10)));
                }
                else 
                {
                    p.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10),Actions.scaleTo(3,3,10)));
                }
                
                p.addAction(Actions.sequence(Actions.alpha(1, 11),Actions.alpha(0, 11),Actions.removeActor()));
                MaPhys.world.destroyBody(p.nucleus.body);
                p.nucleus.body = null;
                p.nucleus = null;
            }
            return;
        }
                
        
        
        // Used by addMotion to make a static body movable by its motion.
        if (fi.equals("nucleus:toKinematic"))
        {
            NeActor actor = (NeActor)e;
            if ((actor.nucleus!=null)&&(actor.nucleus.body!=null))
            {
                actor.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
            }
            return;
        }
        if (fi.equals("nucleus:toStatic"))
        {
            NeActor actor = (NeActor)e;
            if ((actor.nucleus!=null)&&(actor.nucleus.body!=null))
            {
                actor.nucleus.body.setType(BodyDef.BodyType.StaticBody);
            }
            return;
        }
        if (fi.equals("nucleus:remove"))
        {
            // The argument here is the nucleus itself, not an actor.
            NeNucleus nucleus = (NeNucleus)e;

            if ((nucleus!=null)&&(nucleus.body!=null))
            {
                MaPhys.destroyBody(nucleus.body);
                nucleus.body =null;
            }
            return;
        }
        
        if (fi.equals("character:updateNucleus"))
        {
            NeCharacter nChar = (NeCharacter)e;
            nChar.updateNucleus();
            return;
        }
        // Moves to teleportx and teleporty, stored by the leg contact, falling back to the current
        // position, then calls the justTeleported hook.
        if (fi.equals("character:teleport"))
        {
                playSound(NeSoundType.Teleport,e);
                
                NeCharacter character = (NeCharacter)e;
                character.setPos(character.getFloat("teleportx", character.positionX()), character.getFloat("teleporty", character.positionY()));
                justTeleported(character);
                return;
        }
        // Joins the character to its attachedTo body with a spring at the stored attachedX,
        // attachedY minus half the character's height, and attachedLength. Nothing happens if a
        // joint already exists.
        if (fi.equals("character:justAttached"))
        {
                NeCharacter character = (NeCharacter)e;
                if (character.joint==null)
                {
                    character.joint = elements.world.phys.joinByDistanceSpringPoint(character.nucleus.body, character.attachedTo.nucleus.body,
                    (Float)character.attachedTo.variables.get("attachedX"),
                    (Float)character.attachedTo.variables.get("attachedY")-character.getHeight()/2,
                    (Float)character.attachedTo.variables.get("attachedLength"),
                    false,50,20.4f);
                }
                return;
        }
            
        // Starts carpet flight once: inFlight becomes 1, the carpet body is deactivated, both
        // character bodies use flyGravity without friction, and the carpet is shifted by a quarter
        // of both widths and 0.4 of its height.
        if (fi.equals("character:justFlyingCarpet"))
        {
            NeCharacter character = (NeCharacter)e;
                if (character.idata.inFlight==0) 
                {
                    character.idata.inFlight=1;
                    
                    character.attachedType = NeAttachableType.StaticSlave;
                    character.setPos(character.attachedTo.getCenterX(), character.getY()+character.getHeight()/4);
                    
                    if ((character.attachedTo.nucleus!=null)&&(character.attachedTo.nucleus.body!=null)) character.attachedTo.nucleus.body.setActive(false);

                    character.nucleus.body.setGravityScale(character.idata.flyGravity);
                    MaPhys.setFrictionAndRestitution(character.nucleus.body, 0, 1f/MaPhys.multiplier);
                    if (character.nucleus instanceof NeNucleusWheeled)
                    {
                        ((NeNucleusWheeled)character.nucleus).wheel.setGravityScale(character.idata.flyGravity);
                        MaPhys.setFrictionAndRestitution(((NeNucleusWheeled)character.nucleus).wheel, 0, 1f/MaPhys.multiplier);
                    }
                    if (character.attachedTo instanceof NeObject)
                    {
                        ((NeObject)character.attachedTo).shiftx.add(-((MaImage)character.attachedTo).getWidth()/4-character.getWidth()/4);
                        ((NeObject)character.attachedTo).shifty.add(-((MaImage)character.attachedTo).getHeight()*(0.4f));
                    }
                    else
                    {
                    character.attachedTo.variables.put("shiftx", -((MaImage)character.attachedTo).getWidth()/4-character.getWidth()/4);
                    character.attachedTo.variables.put("shifty", -((MaImage)character.attachedTo).getHeight()*(0.4f));
                    }
                    
                doStartFlying();
                }
                return;
        }
        
        if (fi.equals("character:updateLives"))
        {
            NeCharacter character = (NeCharacter)e;
            character.updateLives(this);
            return;
        }
        if (fi.equals("character:hurt"))
        {
            actionCharacterHurt(e);
            return;
        }
        
        
        
        // jumps is zeroed so doFirstJump proceeds, then set to 1000, the value the leg contact
        // reads to tell a jump landing from a step.
        if (fi.equals("character:smalljump"))
        {
        NeCharacter character = (NeCharacter)e;
        
        if (character.idata!=null)
        {
            character.idata.jumps = 0;
            if (character.idata.inWater>0)
            {
                character.doFirstJump(0, character.idata.swimJumpImpulse);
            }
            else
            {
                character.doFirstJump(0, character.idata.jumpImpulseSmall);
            }
            
            character.idata.jumps = 1000;
        }
        return;
        }
        if (fi.equals("character:jump"))
        {
                actionCharacterJump(e);
            return;
        }
        // Uses the bouncex and bouncey stored by the contact handler. The ball variant first lifts
        // the character by 2 units and marks it airborne.
        if (fi.startsWith("character:bounce"))
        {
        NeCharacter character = (NeCharacter)e;
        
        
        if ((character.idata!=null)&&(character.nucleus!=null)&&(character.nucleus.body!=null))
        {
            if (fi.equals("character:bounce:ball"))
            {
            character.idata.touchedEarth = -1;
            character.idata.isTouchingEarth = false;
            character.setY(character.getY()+2);
            character.updateNucleus();
            }
            
            character.idata.jumps = 0;
            float x=((Float)character.variables.get("bouncex"));
            float y=((Float)character.variables.get("bouncey"));
            
            playSound(NeSoundType.Bounce,null);
                    
            character.doFirstJump(x,y);

            character.idata.forcedContinuity = 5+5;
            
            character.idata.jumps = 1000;
        }
        return;
        }
        
        

        if (fi.equals("block:prick"))
        {
            NeBlock block = (NeBlock)e;
            block.putout(this);
            return;
        }
        // collect:coin credits character 0; collect:coin:i credits character i.
        if (fi.equals("collect:coin"))
        {
            NeCoin coin = (NeCoin)e;
            coinCollect(coin,(NeCharacter)elements.characters.get(0));
            
            return;
        }
        if (fi.startsWith("collect:coin"))
        {
            String [] s = fi.split("\\:");
            NeCoin coin = (NeCoin)e;
            coinCollect(coin,(NeCharacter)elements.characters.get(getInt(s[2])));
            return;
        }
        // Adds a life and 500 points, only for characters.
        if (fi.equals("life++"))
        {
            playSound(NeSoundType.Life,null);
            NeActor a = (NeActor)e;
            if ((a instanceof NeCharacter)&&(a.idata!=null))
            {
                a.idata.lives++;
                ((NeCharacter)a).updateLives(this);
                NeCharacter a1 = ((NeCharacter)a);
                a1.score+=500;
                updateScore();
            }
            
            return;
        }
            
        
    }


	protected void justTeleported(NeCharacter character) {
	}
	
	protected void actionInstantKill(NeMonster s) {
	
	}
	
	/**
	 * Enables the body of a physics actor or wall; elements without a body are left unchanged.
	 */
	public void actionActivate(Object o) {
		
		if (o instanceof NeActor) {
			NeActor a = (NeActor) o;
		
			if (a.nucleus != null && a.nucleus.body != null) {
				a.nucleus.setEnabled();
			}
		}
		else if (o instanceof NeWall) {
			NeWall a=(NeWall) o;
			
			if (a.nucleus!=null && a.nucleus.body!=null) {
				a.nucleus.setEnabled();
				Logg.list("ACTIVATED", a.name);
			}
			
			
		}
	}

	/**
	 * Resolves a command argument: a named element first, then this for the sender, otherwise
	 * null. An element actually named this takes priority over the sender.
	 */
	public Object getActionElement(String f,Object e) {
		if(elements.named.containsKey(f)) {
			return elements.named.get(f);
		}
		else if(f.equals("this")) {
			return e;
		}
		else {
			return null;
		}
	}
	
	public void actionDeactivate(Object o) {
		
		
		if (o instanceof NeActor) {
			NeActor a = (NeActor) o;
		
			if(a.nucleus!=null && a.nucleus.body!=null) {
			
				a.nucleus.setDisabled();
			}
			
		}
		else if (o instanceof NeWall) {
			NeWall a=(NeWall) o;
			
			if (a.nucleus!=null && a.nucleus.body!=null) {
				a.nucleus.setDisabled();
			}
		}
		
	}

	public void actionRemoveProjectileFast(NeProjectile p) {
	}
	/**
	 * The impulse depends on the medium: flyJumpImpulse in flight, swimJumpImpulse in water,
	 * otherwise jumpImpulse1. jumps is set to 1000 afterwards, as after a jump.
	 */
	public void actionCharacterJump(Object e) {
		NeCharacter character=(NeCharacter) e; 
		if (character.idata!=null) {
			character.idata.jumps=0;
			if(character.idata.inFlight>0) {
				character.doFirstJump(0, character.idata.flyJumpImpulse);
			}
			else if(character.idata.inWater>0){
				character.doFirstJump(0, character.idata.swimJumpImpulse);
			}
			else {
				character.doFirstJump(0, character.idata.jumpImpulse1);
			}

			character.idata.jumps=1000;
		}
	}
	
	/**
	 * Plays the hurt sound, sets the hurt stat and knocks the character upward with its normal
	 * jump impulse.
	 */
	public void actionCharacterHurt(Object e) {
		playSound(NeSoundType.CharacterHurt,e);
		elements.stats.hurt=true;
		NeCharacter character=(NeCharacter) e;
		
		if(character.idata!=null) {
			character.idata.jumps=0;
			character.doFirstJump(0, character.idata.jumpImpulse1);
			character.idata.jumps=1000;
		}
		
	}
	
	/**
	 * Spawns a 25-wide coin at the actor's horizontal centre, invisible for delay units, then
	 * shows it rising three coin heights over 10 units with its body inactive. Collection for the
	 * matching character is queued 11 units after it appears, so delay 17 queues
	 * delay:28:collect:coin:i.
	 */
	public void coinCreateAndCollect(Actor p,int delay,NeCharacter character) {
		//Create new coin in p position and move him up
		
		TextureRegion r=getRegion(settings.coinElements.get(NeCoinType.Normal));
		float wi=25;
		float he=r.getRegionHeight()*(wi/r.getRegionWidth());
		String s=settings.coinElements.get(NeCoinType.Normal);
		float x=p.getX();
		
		NeCoin coin=addCoin(s, x+p.getWidth()/2, p.getY(), 0, wi, he);
		coin.followPhysics=false;
		
		coin.addAction(Actions.sequence(
				Actions.alpha(0),
				Actions.delay(delay),
				Actions.alpha(1),
				Actions.moveBy(0, coin.getHeight()*3, 10)
				
				));
		coin.rotator.addAction(
				Actions.sequence(
						Actions.alpha(0),
						Actions.delay(delay),
						Actions.alpha(1),
						Actions.moveBy(0, coin.getHeight()*3, 10)
			)
		);
		coin.act(1);
		coin.nucleus.body.setActive(false);
		
		for(int i=0;i<elements.characters.size;i++) {
			if(character==elements.characters.get(i)) {
				execute(coin,"delay:"+(delay+11)+":collect:coin:"+i);
			}
		}
	}

	/**
	 * Baseline tuning. Impulses scale with MaPhys.multiplier: if it were 32, jumpImpulse1 would be
	 * 640 and the wall-jump Y 960.
	 */
	public void setupCharacterDefault(String name,NeCharacter character) {
		character.idata=new NeInteractData();
		character.idata.touchedEarth=-1;
		character.idata.allowedAirtimeTillJump=8;
		character.idata.walkSpeed=6;
		character.idata.riseWalkSpeed=4;
		character.idata.dropWalkSpeed=3;
		character.idata.heavydropWalkSpeed=3;
		character.idata.jumpImpulse1=MaPhys.multiplier*20;
		character.idata.jumpImpulseSmall=MaPhys.multiplier*10;
		character.idata.jumpImpulse2=0;
		character.idata.wallJumpImpulseX=MaPhys.multiplier*20;
		character.idata.wallJumpImpulseY=MaPhys.multiplier*20*1.5f;
		character.idata.glideImpulse=10;
		character.idata.limitSpeed=10;
		character.idata.limitSpeedWhenTouching=1;
		character.idata.limitSpeedWhenFloating=0.7f;
		character.idata.accumulateLimit=180;
		character.idata.shoots=false;
		character.idata.hits=true;
		character.idata.lives=1;
		character.idata.maxLives=10;
		
		//Water
		character.idata.bubbledSpeed=5;
		character.idata.normalDamping=0;
		
		character.idata.swimWalkSpeed=5;
		character.idata.swimGravity=0.2f;
		character.idata.swimJumpImpulse=1*MaPhys.multiplier;
		character.idata.waterDamping=8;
		// Integer.MAX_VALUE frames means water never runs out by frame count.
		character.idata.waterFrames=Integer.MAX_VALUE;
		character.idata.waterAttackForce=1;
		
		//Flying
		character.idata.flyType=NeInteractFlyType.Normal;
		character.idata.flySpeed=6;
		character.idata.flyJumpImpulse=0.8f*MaPhys.multiplier;
		character.idata.flyGravity=0.00f;
		
		//QuickSand
		character.idata.quickSandJumpImpulse=8*MaPhys.multiplier;
		character.idata.quickSandGravity=0.03f;
		character.idata.quickSandDamping=16;
		character.idata.quickSandFrames=120;
		character.idata.quickSandAttackForce=1;
		
		
		character.idata.controltype=NeControlType.Joystick;
		character.idata.automovePauseLength=10;
		
	}
	
	/**
	 * Passes the contact to elements.world.postSolveFix.
	 */
	@Override
	public void newtonPostSolve(Contact contact,ContactImpulse imp) {
		
		elements.world.postSolveFix(contact,imp);
		
		Body a1 = contact.getFixtureA().getBody();
		Body a2 = contact.getFixtureB().getBody();
		NeElementData d1 = (NeElementData) a1.getUserData();
		NeElementData d2 = (NeElementData) a2.getUserData();

	}
	
	/**
	 * Decides per solver step whether a contact is solid. Missing element data, wall against wall
	 * and transparent elements are disabled. Bubbled characters react only to character
	 * projectiles. Legs are handled before bodies, with the matching side first, and all other
	 * contacts try newtonContactCommon in both orders.
	 */
	@Override
	public void newtonPreSolve( Contact contact, Manifold manifold ) {
		
		Fixture f1 = contact.getFixtureA();
		Fixture f2 = contact.getFixtureB();
		
		
		Body a1 = contact.getFixtureA().getBody();
		Body a2 = contact.getFixtureB().getBody();
		NeElementData d1 = (NeElementData) a1.getUserData();
		NeElementData d2 = (NeElementData) a2.getUserData();
		
		
		
		if(d1==null || d2==null) {
			contact.setEnabled(false);
		}
		
		else if(d1.isWall() && d2.isWall()) {
			contact.setEnabled(false);
		}
		else if(d1.isWall() && d2.isWall()) {
			contact.setEnabled(false);
		}
		else if(d1.type==NeElementType.Transparent || d2.type==NeElementType.Transparent) {
			contact.setEnabled(false);
		}
		else if(d1.type==NeElementType.CharacterBubble || d1.type==NeElementType.CharacterBubbleLegs) {
			//Bubble hit by a character projectile gets unbubbled
			if(d2.type==NeElementType.CharacterProjectile) {
				// The projectile's value selects the character whose position the released one
				// takes. The release is queued because bodies cannot be rebuilt inside the solver
				// callback.
				addToDo("character:unbubble:"+d2.value, d1.actor);
			}
			else {
				contact.setEnabled(false);
			}
		}

		else if(d2.type==NeElementType.CharacterBubble || d2.type==NeElementType.CharacterBubbleLegs) {
			//Bubble hit by a character projectile gets unbubbled
			if(d1.type==NeElementType.CharacterProjectile) {
				addToDo("character:unbubble:"+d1.value, d2.actor);
			}
			else {
				contact.setEnabled(false);
			}
		}
		else if(d1.type==NeElementType.CharacterLegs) {
			characterCollisionLegs(contact,d1,d2,f1,f2,manifold);
		}
		else if(d2.type==NeElementType.CharacterLegs) {
			characterCollisionLegs(contact,d2,d1,f2,f1,manifold);
		}
		else if(d1.type==NeElementType.Character) {
			characterCollision(contact,d1,d2,f1,f2,manifold);
		}
		else if(d2.type==NeElementType.Character) {
			characterCollision(contact,d2,d1,f2,f1,manifold);
		}
		else {
			// The first call treats d1 as the acting element; if it returns false, the roles are
			// swapped.
			if(!newtonContactCommon(contact,d1,d2,f1,f2,manifold)) {
				newtonContactCommon(contact,d2,d1,f2,f1,manifold);
			}
		}
		
	}
	
	/**
	 * Hook: in the base, monsters pass through action items and the contact counts as handled.
	 */
	public boolean monsterEatsActionItem(Contact contact,NeElementData d1,NeElementData d2) {
		contact.setEnabled(false);
		return true;
	}
	
	/**
	 * Resolves contacts with d1 as the acting side, returning true once decided and false so the
	 * caller can retry with the sides swapped. Checks run in order: collectibles and monster
	 * projectiles against action items and barriers, automove walls, monster rules, monster legs
	 * on walls, object and coin rules, monster barriers, running animals, then projectiles.
	 */
	public boolean newtonContactCommon(Contact contact,NeElementData d1,NeElementData d2,Fixture f1,Fixture f2,Manifold manifold) {
	//Coin with any sensor-like
		if((d1.type==NeElementType.Coin || d1.type==NeElementType.Collectable || d1.type==NeElementType.MonsterProjectile || d1.type==NeElementType.MonsterProjectileTransparent ) && d2.type==NeElementType.ActionItem) {
			contact.setEnabled(true);
			return true;
		}
		//Same with ActionBarrier
		else if((d1.type==NeElementType.Coin || d1.type==NeElementType.Collectable || d1.type==NeElementType.MonsterProjectile || d1.type==NeElementType.MonsterProjectileTransparent ) && d2.type==NeElementType.ActionBarrier) {
			contact.setEnabled(true);
			return true;
		}
		
		if(d1.type==NeElementType.WallAutomove && (d2.type==NeElementType.ActionItem || d2.type==NeElementType.Object || d2.type==NeElementType.Block || d2.type==NeElementType.BlockLegs) ) {
			contact.setEnabled(false);
			return true;
		}
		
		
		// Monsters pass through collectibles, water, other monsters and their projectiles; a
		// transparent monster passes through everything except character projectiles.
		if(d1.type==NeElementType.Monster || d1.type==NeElementType.MonsterLegs || d1.type==NeElementType.MonsterTop) {
			if(d2.type==NeElementType.Coin || d2.type==NeElementType.Collectable || d2.type==NeElementType.Water || d2.type==NeElementType.Monster
					|| d2.type==NeElementType.MonsterLegs || d2.type==NeElementType.MonsterTop
					||  d2.type==NeElementType.MonsterProjectile 
					|| d2.type==NeElementType.MonsterProjectileTransparent 					
					|| d2.type==NeElementType.Collectable || d2.type==NeElementType.TransparentToCharacterAndMonsters 
					|| d2.type==NeElementType.WallAutomove) {
				contact.setEnabled(false);
				return true;
			}
			else if(d2.type!=NeElementType.CharacterProjectile && ((NeMonster)d1.actor).properties.contains(NeProperty.Transparent)) {
				contact.setEnabled(false);
				return true;
			}
			else if(d2.type==NeElementType.ActionItem) {
				return monsterEatsActionItem(contact,d1,d2);
			}
			else if(d2.type==NeElementType.Object) {
				//If either side is transparent, then set enabled false
				
				NeMonster m=(NeMonster) d1.actor;
	
				NeObject o=(NeObject) d2.actor;
				if(o.properties.contains(NeProperty.Transparent)) {
					contact.setEnabled(false);
				}
				if(m.properties.contains(NeProperty.Transparent)) {
					contact.setEnabled(false);
				}
				
				if(o.properties.contains(NeProperty.SemiTransparent)) {
					contact.setEnabled(false);
				}
				if(m.properties.contains(NeProperty.SemiTransparent)) {
					contact.setEnabled(false);
				}
				// A switchable object is pressed by the monster, whose body is kept awake so it
				// keeps producing contacts.
				if(o.properties.contains(NeProperty.SwitchableByObjects)) {
					//Run object lie on that monster
					if(m.nucleus!=null && m.nucleus.body!=null) {
						m.nucleus.body.setSleepingAllowed(false);
					}
					o.lieOn(m);
				}
				
			}
		}
		
		// && binds tighter than ||, so this reads as wall with monster legs, or monster legs with
		// wall.
		if(d1.isWall() && d2.type==NeElementType.MonsterLegs || d2.isWall() && d1.type==NeElementType.MonsterLegs) {//Monster legs
			//Disable contact for Legs sensor if the monster is transparent
			if(d1.type==NeElementType.MonsterLegs && ((NeMonster)d1.actor).properties.contains(NeProperty.Transparent)) {
				contact.setEnabled(false);
			}
			else if (d2.type==NeElementType.MonsterLegs && ((NeMonster)d2.actor).properties.contains(NeProperty.Transparent)) {
				contact.setEnabled(false);
			}
			
			else {
				contact.setEnabled(true);//MonsterLegsContact
			}
			
			return true;
		}
		//Object touching object
		else if(d1.type!=NeElementType.Coin && d1.type!=NeElementType.Collectable) {
			if(d2.type==NeElementType.Object && d2.actor instanceof NeObject) {
				NeObject o=(NeObject) d2.actor;
				if(o.properties.contains(NeProperty.Transparent)) {
					contact.setEnabled(false);
				}
				if(d1.actor instanceof NeObject) {
					NeObject other=(NeObject) d1.actor;
					if(other.properties.contains(NeProperty.Transparent)) {
						contact.setEnabled(false);
					}
					if(other.properties.contains(NeProperty.SemiTransparent)) {
						contact.setEnabled(false);
					}
					if(o.properties.contains(NeProperty.SemiTransparent)) {
						contact.setEnabled(false);
					}
					if(o.properties.contains(NeProperty.SwitchableByObjects)) {
						o.lieOn(other);
					}
					else if(other.properties.contains(NeProperty.SwitchableByObjects)) {
						other.lieOn(o);
					}
				}
			}
		}
		//Coin hitting wall tiles AND coin with coin
		else {
			//Coin collides with coin
			if(d1.type==NeElementType.Coin && d2.type==NeElementType.Coin) {
				contact.setEnabled(true);
				return true;
			}
			//Coin ignores projectiles of character
			if(d2.type==NeElementType.CharacterProjectile) {
				contact.setEnabled(false);
				return true;
			}
			
			// Coins and collectables otherwise collide only with monster walls, and never with
			// dynamic objects.
			if(!d2.type.isWallForMonster())  {
				contact.setEnabled(false);
				return true;
			}
			if(d2.type==NeElementType.Object && d2.actor instanceof NeObject) {
				NeObject object=(NeObject) d2.actor;
				if(object.nucleus!=null && object.nucleus.isDynamic()) {
					contact.setEnabled(false);
					return true;
				}
			}
		}
		
		
		//Corner case
		if(  (d1.type==NeElementType.Wall || d1.type==NeElementType.OneWayWall )  && d2.type==NeElementType.MonsterBarrier &&  d1.actor!=null && d1.actor instanceof NeActorPlus) {
			NeActorPlus m=(NeActorPlus) d1.actor;
			if(m.properties.contains(NeProperty.IgnoreMonsterWalls)) {
				contact.setEnabled(false);
				return true;
			}
		}
		
		
		// A running animal passes through monsters and, on touching a monster barrier, runs the
		// barrier's onmouseover script on itself.
		if(d1.type==NeElementType.RunningAnimal) {
			if(  d2.type==NeElementType.Monster  || d2.type==NeElementType.MonsterLegs || d2.type==NeElementType.MonsterTop) {
				contact.setEnabled(false);//RunningAnimalSensor   
				return true;
			}
			else if(d2.type==NeElementType.MonsterBarrier) {
				NeWall wall=(NeWall) d2.actor;
				if(wall.onmouseover!=null) {
					execute(d1.actor,wall.onmouseover);//RunningAnimalTouchesMonsterBarrier
					return true;
				}
			}
		}
		
		
		if(d1.type==NeElementType.MonsterProjectileTransparent) {
			contact.setEnabled(false);
			return true;
		}
		else if(d1.type==NeElementType.MonsterProjectile) {
			if(d2.type==NeElementType.CharacterProjectile) {
				//Delete both
				addToDo("removeProjectileFast", (MaImage)d1.actor);
				addToDo("removeProjectileFast", (MaImage)d2.actor);
				((NeProjectile)d1.actor).force=-1;
				((NeProjectile)d2.actor).force=-1;
				contact.setEnabled(false);
			}
			//Monster projectiles pass through these items/actors:
			if(   d2.type==NeElementType.Monster || d2.type==NeElementType.MonsterLegs ||  d2.type==NeElementType.MonsterTop
					|| d2.type==NeElementType.MonsterProjectile
					|| d2.type==NeElementType.Collectable || d2.type==NeElementType.OneWayWall || d2.type==NeElementType.Coin
					|| d2.type==NeElementType.ActionItem || d2.type==NeElementType.WallAutomove ) {
				
				contact.setEnabled(false);
				return true;
			}
			else {//Kill projectile at any other collision
				addToDo("removeProjectileFast", (MaImage)d1.actor);
				return true;
			}
		}
		//Player projectile
		else if(d1.type==NeElementType.CharacterProjectile) {
			if((d2.type==NeElementType.Coin || d2.type==NeElementType.Collectable)) {
				NeActor coin=(NeActor) d2.actor;
				//If coin is not in physics-mode, ignore him
				if(coin.nucleus!=null && coin.nucleus.isDynamic()) {
					//Let the coin hit
				}
				else {
					contact.setEnabled(false);
					return true;
				}
			}
			else {
				
				
				if(d2.type==NeElementType.MonsterProjectile) {//Kill both projectiles
					addToDo("removeProjectileFast", (MaImage)d1.actor);
					addToDo("removeProjectileFast", (MaImage)d2.actor);
					((NeProjectile)d1.actor).force=-1;
					((NeProjectile)d2.actor).force=-1;
					contact.setEnabled(false);
				}
				
				else if(d2.type==NeElementType.Character|| d2.type==NeElementType.CharacterLegs || d2.type==NeElementType.CharacterTop
						|| d2.type==NeElementType.OneWayWall
						|| d2.type==NeElementType.CharacterProjectile || d2.type==NeElementType.MonsterBarrier || d2.type==NeElementType.Arrow || d2.type==NeElementType.ArrowDouble) {//Transparent with every other
					contact.setEnabled(false);
					return true;
					
				}
				else if(d2.type==NeElementType.Monster || d2.type==NeElementType.MonsterLegs || d2.type==NeElementType.MonsterTop) {
					// Force -1 marks a spent projectile, so one projectile damages a monster at
					// most once.
					if(  ((NeProjectile)d1.actor).force>-1) {
						NeMonster monster=(NeMonster)d2.actor;
						if(monster.properties.contains(NeProperty.HitResistant)) {
							addToDo("removeProjectileFast", (MaImage)d1.actor);//CharacterProjectileOnResistant
							return true;
						}
						// For character projectiles, d1.value is the index of the shooting
						// character.
						monsterAttacked(monster, ((NeProjectile)d1.actor).force, d2.value,elements.characters.get(d1.value));
						addToDo("removeProjectile", (MaImage)d1.actor);
						((NeProjectile)d1.actor).force=-1;
					}
					
					return true;
				}
				else if(d2.type==NeElementType.Object) {
					if(((NeObject)d2.actor).properties.contains(NeProperty.Transparent)) {
						contact.setEnabled(false);
						return true;
					}
					((NeObject)d2.actor).hitBy((NeProjectile)d1.actor);
					if(((NeObject)d2.actor).properties.contains(NeProperty.SemiTransparent)) {
						contact.setEnabled(false);
						return true;
					}
					
					
					addToDo("removeProjectile", (MaImage)d1.actor);
					((NeProjectile)d1.actor).force=-1;//CharacterProjectileOnObject
					return true;
				}
				else if(d2.type==NeElementType.Block) {
					
					NeBlock block=((NeBlock)d2.actor);
					// Hitable blocks are pricked and absorb the projectile, touchable ones let it
					// through, and other blocks just destroy it.
					if(block.blocktype==NeBlockType.Hitable || block.blocktype==NeBlockType.HitableTransparent || block.blocktype==NeBlockType.JumpOnHitable || block.blocktype==NeBlockType.DownHeadHitable) {
						blockPrick(((NeBlock)d2.actor));
						addToDo("removeProjectile", (MaImage)d1.actor);
						((NeProjectile)d1.actor).force=-1;
					}
					else if(block.blocktype==NeBlockType.Touchable||block.blocktype==NeBlockType.TouchableTransparentTimerLong||
							block.blocktype==NeBlockType.TouchableTransparentTimerMedium||block.blocktype==NeBlockType.TouchableTransparentTimerShort) {//Touchable blocks and transparent
						contact.setEnabled(false);
					}
					else {
						addToDo("removeProjectileFast", (MaImage)d1.actor);
					}
					return true;
				}
				else if(d2.isWallForProjectile()) {
					addToDo("removeProjectileSlow", (MaImage)d1.actor);//CharacterProjectileOnWallForProjectile
					return true;
				}
				//All other cases - shall be destroyed
				else {
					addToDo("removeProjectileFast", (MaImage)d1.actor);//CharacterProjectileDefaultForAll
					return true;
				}
			}
		}

		return false;
	}
	
		
	
	/**
	 * Asks the monster to take the hit. On success, health -1000 queues a bubble and counts it,
	 * while -2147483648 (Integer.MIN_VALUE) queues removal and counts a kill; both queue the
	 * reward coins. Effects are queued so bodies change outside the physics step.
	 */
	public boolean monsterAttacked(NeMonster monster,float force,int type,NeCharacter c) {//Check monster.attacked(force,type) if true : then change stats: bubble,kills
		boolean attacked=monster.attacked(force,type);
		
		if(attacked) {
			
			elements.stats.monsterkilled=true;
			//1. Bubbles
			if(monster.health==-1000) {
				playSound(NeSoundType.BubbleCreate,monster.getName());
				elements.stats.bubbles++;
				addToDo("addBubble",monster);
				
				addToDo("collectMonsterStars", c);
			}
			//2. Kills
			else if(monster.health==-2147483648) {
				elements.stats.kills++;
				playSound(NeSoundType.BubblePop,monster.getName());
				addToDo("removeMonster",monster);
				addToDo("collectMonsterStars", c);
			}
			return true;
		}
		return false;
	}



    /**
     * Start-of-contact dispatch. Transparent elements end processing. Detectors report through
     * detectedContact and are disabled. Character, monster and leg handlers each run with the
     * matching side first, and any arrow type passes the other side to arrowContactBegins. Several
     * handlers can run for the same contact.
     */
    @Override
    public void newtonContactBegin(Contact contact){

        Fixture f1=contact.getFixtureA();
        Fixture f2=contact.getFixtureB();
        Body b1=contact.getFixtureA().getBody();
        Body b2=contact.getFixtureB().getBody();
        NeElementData ne1= (NeElementData) b1.getUserData();
        NeElementData ne2= (NeElementData) b2.getUserData();

        // If one is transparent
        if(ne1.type==NeElementType.Transparent || ne2.type==NeElementType.Transparent){
            contact.setEnabled(false);
            return;
        }
        // Detector
        if(ne1.type==NeElementType.Detector){
            detectedContact(ne2, ne1);
            contact.setEnabled(false);
            return;
        }else if(ne2.type==NeElementType.Detector){
            detectedContact(ne1, ne2);
            contact.setEnabled(false);
            return;
        }

        if(ne1.type==NeElementType.Character){
            characterContactBegins(ne1, f1, ne2);
        }else if(ne2.type==NeElementType.Character){
            characterContactBegins(ne2, f2, ne1);
        }

        if(ne1.type==NeElementType.Monster){
            monsterContactBegins(ne1, f1, ne2);
        }else if(ne2.type==NeElementType.Monster){
            monsterContactBegins(ne2, f2, ne1);
        }

        if(ne1.type==NeElementType.CharacterLegs){
            characterContactLegsBegins(ne1, f1, ne2, contact);
        }else if(ne2.type==NeElementType.CharacterLegs){
            characterContactLegsBegins(ne2, f1, ne1, contact);
        }


        // ARROW HIT ==============================================================================
        if(ne1.type==NeElementType.Arrow || ne1.type==NeElementType.ArrowDouble || ne1.type==NeElementType.ArrowCurve ||
                ne1.type==NeElementType.ArrowDoubleStop || ne1.type==NeElementType.ArrowEye || ne1.type==NeElementType.ArrowField ||
                ne1.type==NeElementType.ArrowRound ||  ne1.type==NeElementType.ArrowStop || ne1.type==NeElementType.ArrowStopStop ||
                ne1.type==NeElementType.ArrowX2 ||  ne1.type==NeElementType.ArrowX3 || ne1.type==NeElementType.ArrowX4 ||
                ne1.type==NeElementType.ArrowIgnore || ne1.type==NeElementType.ArrowD2 ||  ne1.type==NeElementType.ArrowD3 || ne1.type==NeElementType.ArrowD4){
            arrowContactBegins(ne1, f1, ne2, contact);
        }else if(ne2.type==NeElementType.Arrow || ne2.type==NeElementType.ArrowDouble || ne2.type==NeElementType.ArrowCurve ||
                ne2.type==NeElementType.ArrowDoubleStop || ne2.type==NeElementType.ArrowEye || ne2.type==NeElementType.ArrowField ||
                ne2.type==NeElementType.ArrowRound ||  ne2.type==NeElementType.ArrowStop || ne2.type==NeElementType.ArrowStopStop ||
                ne2.type==NeElementType.ArrowX2 ||  ne2.type==NeElementType.ArrowX3 || ne2.type==NeElementType.ArrowX4 ||
                ne2.type==NeElementType.ArrowIgnore
                 || ne2.type==NeElementType.ArrowD2 ||  ne2.type==NeElementType.ArrowD3 || ne2.type==NeElementType.ArrowD4){
             arrowContactBegins(ne2, f1, ne1, contact);
        }

    }


    /**
     * Hook receiving the detected element first and the detector second.
     */
    public void detectedContact(NeElementData ne1, NeElementData ne2){
    }


    // Arrow touched something, now let's see who and what
    public void arrowContactBegins(NeElementData arrow, Fixture f1, NeElementData victim, Contact contact){

        // Steers motions with arrow walls. Monster tops and legs, DontFollowArrows actors and type
        // -100 are ignored. An existing motion either takes a modifier (eye sight, stop, field,
        // speed ×2/×3/×4 or ÷2/÷3/÷4, ignore next) or a new direction. Coins, collectables and
        // monsters without a motion get one and are processed again.
        if(victim.type==NeElementType.MonsterTop) return;
        if(victim.type==NeElementType.MonsterLegs) return;


        if(victim.actor instanceof NeActorPlus){
            NeActorPlus an=(NeActorPlus) victim.actor;
            if(an.properties.contains(NeProperty.DontFollowArrows)) return;
            if(((NeActor)victim.actor).type==-100 ){ return;}
        }else if(victim.actor instanceof NeActor){
            NeActor an=(NeActor) victim.actor;
            if(an.type==-100 ){ return;}
        }

        // Let's find if this victim is on arrow's Motions list
        NeMotion tmpMotion;

        for(int i=0; i<elements.motions.size; i++){
            tmpMotion=elements.motions.get(i);
            if(tmpMotion.actor==victim.actor){

                // ignoreNext makes this method return for every later arrow on this motion.
                if(tmpMotion.ignoreNext){ return; }

                if(arrow.type==NeElementType.ArrowEye){
                    tmpMotion.onlyWhenInEyeSight=true;

                    if(arrow.actor instanceof NeWall){
                        NeWall w=(NeWall)arrow.actor;
                        tmpMotion.eyeSightPoint.x=w.x;
                        tmpMotion.eyeSightPoint.y=w.y;
                    }

                    return;
                }else if(arrow.type==NeElementType.ArrowStopStop){
                    tmpMotion.dirArrows.x=0;
                    tmpMotion.dirArrows.y=0;
                    tmpMotion.arrowType=NeElementType.ArrowStopStop;
                    addToDo("stopmovement", tmpMotion.actor);
                    return ;
                }else if(arrow.type==NeElementType.ArrowField){
                    tmpMotion.onlyWhenInField=true;
                    return;
                }else if(arrow.type==NeElementType.ArrowX2){
                    tmpMotion.speedMultiplier=2.00f;
                    return;
                }else if(arrow.type==NeElementType.ArrowX3){
                    tmpMotion.speedMultiplier=3.00f;
                    return;
                }else if(arrow.type==NeElementType.ArrowX4){
                    tmpMotion.speedMultiplier=4.00f;
                    return;
                }else if(arrow.type==NeElementType.ArrowD2){
                    tmpMotion.speedMultiplier=0.5f;
                    return;
                }else if(arrow.type==NeElementType.ArrowD3){
                    tmpMotion.speedMultiplier=0.3333333333333333333333f;
                    return;
                }else if(arrow.type==NeElementType.ArrowD4){
                    tmpMotion.speedMultiplier=0.25f;
                    return;
                }else if(arrow.type==NeElementType.ArrowIgnore){
                    tmpMotion.ignoreNext=true;
                    return;
                }

                tmpMotion.arrowCount=0;

                tmpMotion.arrowType=arrow.type;

                tmpMotion.actor.followPhysics=true;

                Vector2 prevDir=poolOfVectors.obtain();
                prevDir.set(tmpMotion.dirArrows);
                NeWall w=(NeWall) arrow.actor;

                tmpMotion.dirArrows.x=0;
                tmpMotion.dirArrows.y=1;
                // Direction is the unit vector at 90 plus the wall rotation: an unrotated arrow
                // points up, and one rotated -90 points right.
                tmpMotion.dirArrows.setAngle(90+w.r);

                // Round arrows store the wall centre in dirArrows instead of a direction, with the
                // rotation in dirAngle.
                if(arrow.type==NeElementType.ArrowRound){
                    tmpMotion.dirArrows.x=w.x+w.width/2;
                    tmpMotion.dirArrows.y=w.y+w.height/2;
                    tmpMotion.dirAngle=w.r;
                    return;
                }else
                //Move along the axis
                if(arrow.type==NeElementType.ArrowDouble || arrow.type==NeElementType.ArrowDoubleStop){
                    // Chooses between the arrow direction (90 + r) and the perpendicular (r),
                    // keeping whichever is nearer the previous direction. Example: r 0 with
                    // previous 10 degrees gives differences 80 and 10, so r is kept.
                    float aDif1=Math.abs(tmpMotion.dirArrows.angle() - prevDir.angle());
                    if(aDif1>180){
                        aDif1=(prevDir.angle()+360) - tmpMotion.dirArrows.angle();
                    }


                    tmpMotion.dirArrows.x=0;
                    tmpMotion.dirArrows.y=1;
                    tmpMotion.dirArrows.setAngle((90+w.r)-90);

                    float aDif2=Math.abs(tmpMotion.dirArrows.angle() - prevDir.angle());
                    if(aDif2>180){
                         aDif2=(prevDir.angle()+360) - tmpMotion.dirArrows.angle();
                    }


                    if( aDif2 > aDif1 ){
                        tmpMotion.dirArrows.x=0;
                        tmpMotion.dirArrows.y=1;
                        tmpMotion.dirArrows.setAngle(90+w.r);
                    }


                }


                poolOfVectors.free(prevDir);

                return;
            }
        }

        if(victim.actor instanceof NeCoin){
            addMotion((NeActor)victim.actor, NeMotionType.FollowArrows, 1.0f);
            NeCoin coin=(NeCoin)victim.actor;
            coin.rotator.setVisible(false);
            // The recursive call finds the motion just added and applies the arrow to it.
            arrowContactBegins(arrow, f1, victim, contact);
            return;
         } else if(victim.type==NeElementType.Collectable){
            addMotion((NeActor)victim.actor, NeMotionType.FollowArrows, 1.0f);
            arrowContactBegins(arrow, f1, victim, contact);
            return;
        }else if(victim.type==NeElementType.Monster ){
                addMotion((NeActor)victim.actor, NeMotionType.FollowArrows, 1.0f);
                arrowContactBegins(arrow, f1, victim, contact);
                return;
        }


    }

    /**
     * Registers a motion for the actor. If the body is static, switching it to kinematic is
     * queued, since static bodies do not move.
     */
    public NeMotion addMotion(NeActor actor, NeMotionType t, float speed){
        NeMotion m=new NeMotion();
        m.actor=actor;
        m.type=t;
        m.speed=1;
        m.init();

        elements.motions.add(m);

        if(actor.nucleus!=null && actor.nucleus.body!=null){
            if(actor.nucleus.body.getType()==BodyDef.BodyType.StaticBody){
                addToDo("nucleus:toKinematic", actor);
            }
        }

        return m;
    }


    // Contact of the character's legs with the level parts
    public void characterContactLegsBegins(NeElementData ne1, Fixture f1, NeElementData ne2, Contact contact) {
        // Used only when NeSettings.version is below 2; from 2, characterCollisionLegs handles
        // objects during pre-solve. Exits end the level while InGame, and teleports look up their
        // partner.
        if(NeSettings.version<2 && ne2.type == NeElementType.Object) {

            NeCharacter c = (NeCharacter) ne1.actor;
            if(c.idata==null) return;

            // jumps 1000 with touchedEarth negative counts as jumping onto the object; otherwise
            // the character stands on it.
            if (ne1.canStandOn(ne2, contact)) {
                if (ne2.type == NeElementType.Object && ne2.actor instanceof NeObject && c.nucleus != null && c.nucleus.body != null && c.idata != null) {
                    if (c.idata.touchedEarth < 0 && c.idata.jumps == 1000) {
                        ((NeObject) ne2.actor).jumpOn(c);
                    } else {
                        ((NeObject) ne2.actor).standOn(c);
                    }
                    if(((NeObject)ne2.actor).properties.contains(NeProperty.SemiTransparent)) contact.setEnabled(false);
                }
            } else {
                if(((NeObject)ne2.actor).properties.contains(NeProperty.SemiTransparent)) contact.setEnabled(false);
            }

        }else if(ne2.type==NeElementType.Exit){
            if(state.status==MsiStatus.InGame){
            NeCharacter sr=(NeCharacter) ne1.actor;
            levelExit(sr);
            }

        }else if(ne2.type==NeElementType.Teleport){

            NeObject tport1=(NeObject)ne2.actor;

            // totarget links to the object whose target matches; when several match, the last one
            // found wins.
            int to = tport1.variables.getInt("totarget", -1);
            boolean alpha=tport1.variables.getBoolean("alpha1", false);
            // alpha1 teleports work only while fully opaque.
            if(alpha){
                if(tport1.getColor().a<1) return;
            }


            if(to!=-1) {
                NeObject tport2 = null;

                for(NeObject o : elements.objects){
                    if(o.variables.getInt("target", -1)==to){
                        tport2=o;
                    }
                }

                if(tport2!=null){
                    NeCharacter c=(NeCharacter) ne1.actor;

                    c.variables.put("teleportx", tport2.getCenterX());
                    c.variables.put("teleporty", tport2.getCenterY());
                    // teleportflip becomes -1 or 1 from the exit's horizontal flip when flips is
                    // set, else 0.
                    if(tport2.variables.getBoolean("flips", false)){
                        if(tport2.fx)c.variables.put("teleportflip", -1);
                        else         c.variables.put("teleportflip", 1);
                    }else{
                        c.variables.put("teleportflip", 0);
                    }

                    addToDo("character:teleport", c);


                    NeCommonAnimations.play(tport1.variables.getCommonAnimation("teleport", NeCommonAnimations.None), tport1);
                    NePlatformType tpType = (NePlatformType) tport1.variables.get("type");
                    // Disappearing teleports queue removal of both bodies and are marked used.
                    if (tpType == NePlatformType.TeleportDisappear) {

                        addToDo("nucleus:remove", tport1.nucleus);
                        tport1.nucleus = null;
                        addToDo("nucleus:remove", tport2.nucleus);
                        tport2.nucleus = null;
                        tport1.variables.put("used", true);
                        tport2.variables.put("used", true);
                    }
                    NeCommonAnimations.play(tport2.variables.getCommonAnimation("teleport", NeCommonAnimations.RiseShow), tport2);

                }

            }

        }
    }

    /**
     * Ends a level once; calls after success are ignored. A living character wins: +1000 points,
     * every character stops, the exit animation plays and the finish screen opens. A dead
     * character fails single player. In multiplayer it turns into a bubble and loses 500 points
     * unless every other character is dead too, which fails the level.
     */
    public void levelExit(NeCharacter c){

        if(state.status!=MsiStatus.FinishedSuccess){
            if(c.isDead==false){

                state.status=MsiStatus.FinishedSuccess;
                c.score+=1000;
                updateScore();

                for(NeCharacter cc : this.elements.characters){
                    cc.stop();
                }


                if(c.animated!=null) c.animated.pushAnimation("exit", false, true, 1000);
                addToDo("level:finished", c);

                if(multiplayer>1) {
                    showFinishLevelMultiplayer( );
                }else showFinishLevel();


            }else{
                //This character is dead

                //if you are in multiplayer, then check if every character is dead
                if(multiplayer > 1){
                    boolean end=true;
                    for(NeCharacter cc : this.elements.characters){
                        if(cc!=c && cc.isDead==false) end=false;
                    }

                    if(!end){
                        addCharacterBubble(c);
                        // The score is clamped at 0: 300 becomes -200 and then 0.
                        c.score-=500;
                        if(c.score<0) c.score=0;
                        updateScore();
                    }else{
                        state.status=MsiStatus.FinishedFailure;
                        showFailLevel();
                    }


                }else{
                    state.status=MsiStatus.FinishedFailure;
                    showFailLevel();
                }

            }
        }

    }


    /**
     * Releases a bubbled character at character i's position by building a fresh wheeled nucleus
     * and destroying the old bodies, keeping the element data's value and actor. Medium flags come
     * from character i, lives reset to 1, and the bubble images are removed. It is called through
     * addToDo, outside the physics step.
     */
    public void unBubbleCharacter(NeCharacter character, int i){

        if(character.nucleus!=null){

            NeNucleusWheeled neWheeled=(NeNucleusWheeled)character.nucleus;
            NeElementData neData=(NeElementData) neWheeled.body.getUserData();
            NeElementData neDataW=(NeElementData) neWheeled.wheel.getUserData();

            ((NeNucleusWheeled)neWheeled).motor.enableMotor(false);
            ((NeNucleusWheeled)neWheeled).motor.setMaxMotorTorque(100000);
            ((NeNucleusWheeled)neWheeled).motor.setMotorSpeed(0);
            ((NeNucleusWheeled)neWheeled).motor.enableLimit(false);
            neWheeled.body.setGravityScale(1);
            neWheeled.wheel.setGravityScale(1);

            neData.type=NeElementType.Character;
            neDataW.type=NeElementType.CharacterLegs;

            NeCharacter c=elements.characters.get(i);
            if(c!=null){
                // Position and size are copied from character i.
                character.set(c.getX(), c.getY(), c.getWidth(), c.getHeight(), 0);

                NeNucleusWheeled nw=(NeNucleusWheeled) createNeCharacterNucleus(c.getX(), c.getY(), character.getWidth(), character.getHeight(), 0);

                int tmpV=neData.value;
                Object tmpO=neData.actor;


                MaPhys.destroyBody( ((NeNucleusWheeled)character.nucleus).body);
                MaPhys.destroyBody( ((NeNucleusWheeled)character.nucleus).wheel);

                character.nucleus=nw;
                character.nucleus.setData(NeElementType.Character, tmpV, tmpO);
                character.nucleus.body.setSleepingAllowed(false);
                ((NeNucleusWheeled)character.nucleus).wheel.setSleepingAllowed(false);

                // Now for his cTouching
                MaPhys.setFrictionAndRestitution(character.nucleus.body, 0, 0);
                // Body friction is 0 and wheel friction very high. Side sensors get low friction,
                // and every touching counter restarts at zero because the new fixtures have no
                // contacts yet.
                MaPhys.setFrictionAndRestitution( ((NeNucleusWheeled)character.nucleus).wheel, 100000f, 0);

                ((NeNucleusWheeled)character.nucleus).left1.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).right1.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).left1.setRestitution(0);
                ((NeNucleusWheeled)character.nucleus).right1.setRestitution(0);

                ((NeNucleusWheeled)character.nucleus).left2.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).right2.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).left2.setRestitution(0);
                ((NeNucleusWheeled)character.nucleus).right2.setRestitution(0);

                ((NeNucleusWheeled)character.nucleus).left3.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).right3.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).left3.setRestitution(0);
                ((NeNucleusWheeled)character.nucleus).right3.setRestitution(0);


                ((NeNucleusWheeled)character.nucleus).leftTouching=false;
                ((NeNucleusWheeled)character.nucleus).rightTouching=false;
                ((NeNucleusWheeled)character.nucleus).leftTouching1=0;
                ((NeNucleusWheeled)character.nucleus).rightTouching1=0;
                ((NeNucleusWheeled)character.nucleus).leftTouching2=0;
                ((NeNucleusWheeled)character.nucleus).rightTouching2=0;
                ((NeNucleusWheeled)character.nucleus).leftTouching3=0;
                ((NeNucleusWheeled)character.nucleus).rightTouching3=0;




                character.idata.state=c.idata.state;
                character.idata.inWater=c.idata.inWater;
                if(character.idata.inWater>0) character.actionSwims();
                character.idata.inQuickSand=c.idata.inQuickSand;
                character.idata.inFlight=c.idata.inFlight;

                character.followPhysics=true;
                character.idata.lives=1;

                NeFollower foa=(NeFollower) character.variables.get("follower1");
                foa.remove();
                foa=(NeFollower) character.variables.get("follower2");
                foa.remove();

                playSound(NeSoundType.UnBubble, character);
                character.animated.currentPriority=0;
                character.animated.pushAnimation("jump", false, true);
                character.idata.bubbled=false;
                character.isDead=false;
                if(character.idata.blinking<2) character.idata.blinking=10;

            }

        }

    }


    /**
     * Turns a dead character into a floating bubble. It clears touching counters and medium flags,
     * retypes both bodies to CharacterBubble so pre-solve lets only character projectiles through,
     * and removes gravity. Two bubble images pulse in opposite phase and are stored as follower1
     * and follower2 for unBubbleCharacter.
     */
    public void addCharacterBubble(NeCharacter character) {


        if(character.nucleus != null ) {


            NeElementData neData=(NeElementData) character.nucleus.body.getUserData();
            NeElementData neDataW=(NeElementData) ((NeNucleusWheeled)character.nucleus).wheel.getUserData();


            ((NeNucleusWheeled) character.nucleus).leftTouching = false;
            ((NeNucleusWheeled) character.nucleus).rightTouching = false;
            ((NeNucleusWheeled) character.nucleus).leftTouching1 = 0;
            ((NeNucleusWheeled) character.nucleus).rightTouching1 = 0;
            ((NeNucleusWheeled) character.nucleus).leftTouching2 = 0;
            ((NeNucleusWheeled) character.nucleus).rightTouching2 = 0;
            ((NeNucleusWheeled) character.nucleus).leftTouching3 = 0;
            ((NeNucleusWheeled) character.nucleus).rightTouching3 = 0;
            character.idata.inWater=0;
            character.idata.inQuickSand=0;
            character.idata.inFlight=0;
            neData.type=NeElementType.CharacterBubble;
            neDataW.type=NeElementType.CharacterBubble;
            NeNucleusWheeled neWheeled=(NeNucleusWheeled)character.nucleus;
            neWheeled.body.setGravityScale(0);
            neWheeled.wheel.setGravityScale(0);
            character.followPhysics=true;
        }



        // Bubble size is 0.6 × (width + height), centred on the character.
        float wi=(character.getWidth()  +character.getHeight())*0.60f;
        NeFollower foa= (NeFollower) addImage( new NeFollower(character, 0, 0), settings.monstersBubble, 0,0,0,  wi, wi);
        foa.shiftX=(character.getWidth()-wi)*0.5f;
        foa.shiftY=(character.getHeight()-wi)*0.5f;
        foa.setOriginCenter();
        foa.addAction(forever(sequence(scaleTo(0.8f, 0.8f,100f), scaleTo(1.20f, 1.20f, 100f))));
        character.variables.put("follower1",foa);
        grLevel.addActor(foa);

        foa = (NeFollower) addImage( new NeFollower(character, 0, 0), settings.monstersBubble, 0,0,0,  wi, wi);
        foa.shiftX=(character.getWidth()-wi)*0.5f;
        foa.shiftY=(character.getHeight()-wi)*0.5f;
        foa.setOriginCenter();
        foa.addAction(forever(sequence(scaleTo(1.20f, 1.20f,100f), scaleTo(0.8f, 0.8f, 100f))));
        character.variables.put("follower2",foa);
        grLevel.addActor(foa);

        character.idata.bubbled=true;


    }

	
	/**
	 * Counts what a character's fixtures touch. Objects get comeInContact; action barriers run
	 * their onmouseover or ontouch script; water and quicksand raise their counters. A wheeled
	 * character tracks side sensors, and a side counts as touching while sensors 1 and 2 both
	 * touch, with a sound when that starts.
	 */
	public void characterContactBegins(NeElementData character, Fixture f, NeElementData data) {
		if (data.type==NeElementType.Object) {
			if (character.actor instanceof NeCharacter) {
				NeCharacter ch=(NeCharacter)character.actor;
				if (ch.idata!=null) {
					NeObject o=(NeObject)data.actor;
					NeCharacter car=(NeCharacter)character.actor;
					o.comeInContact(car);

				}
			}
		}
		else if (data.type==NeElementType.ActionBarrier) {
			if (data.actor instanceof NeWall) {
				NeWall wall=(NeWall)data.actor;
				if (wall.onmouseover!=null) {
					execute(wall,wall.onmouseover);
				}
				return;
			}
			else if (data.actor instanceof NeObject) {
				NeObject wall=(NeObject)data.actor;
				if (wall.variables.containsKey("ontouch")) execute(wall,(String)wall.variables.get("ontouch"));
				return;
			}
			return;
		}

		if (data.type==NeElementType.Water) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.idata!=null) {

					if (ch.nucleus instanceof NeNucleusWheeled) {
						NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
						// wheeled characters count the water only through their first left sensor
						if (f==wheel.left1) {
							ch.idata.inWater++;
							ch.actionSwims();
							playSound(NeSoundType.WaterStart,ch);
						}
					}
					else {
						ch.idata.inWater++;
						ch.actionSwims();
						playSound(NeSoundType.WaterStart,ch);
					}

				}
			}
			return;
		}
		else if (data.type==NeElementType.QuickSand) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.idata!=null) {

					if
						(ch.nucleus instanceof NeNucleusWheeled)
					{
						NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
						if (f==wheel.left1) {
							ch.idata.inQuickSand++;
							ch.actionSwims();
							playSound(NeSoundType.SandStart,ch);
						}
					}
					else
					{
						ch.idata.inQuickSand++;
						ch.actionSwims();
						playSound(NeSoundType.SandStart,ch);
					}

				}
			}
			return;
		}
		if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				if (f==wheel.left1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.leftTouching1++;
				}
				else
				if (f==wheel.right1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.rightTouching1++;
				}
				if (f==wheel.left2 && data.type.isSlideWall() && data.value!=-1) {
					wheel.leftTouching2++;
				}
				else
				if (f==wheel.right2 && data.type.isSlideWall() && data.value!=-1) {
					wheel.rightTouching2++;
				}
				if (f==wheel.left3 && data.type.isWallForLegsAndAutomove()) {
					wheel.leftTouching3++;
				}
				else
				if (f==wheel.right3 && data.type.isWallForLegsAndAutomove()) {
					wheel.rightTouching3++;
				}
				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					if (wheel.leftTouching==false) {
						playSound(NeSoundType.CharacterHitsWall,ch);
					}
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					if (wheel.rightTouching==false) {
						playSound(NeSoundType.CharacterHitsWall,ch);
					}
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
			// Entering a hidden place hides its elements; the sound plays if the first element's
			// alpha is still 1 afterwards.
			if (data.type==NeElementType.PlaceHidden) {
				NePlace place=(NePlace)data.actor;
				if (place.elements.size==0) return;
				place.hideElements();
				if (place.elements.get(0).getColor().a==1) {
					playSound(NeSoundType.ShowHiddenPassage,place);
				}

			}
		}
	}
	/**
	 * Mirror of characterContactBegins: it lowers the same counters, runs onmouseout on action
	 * barriers and shows hidden places again.
	 */
	public void characterContactEnds(NeElementData character, Fixture f, NeElementData data) {
		if (data.type==NeElementType.ActionBarrier) {
			if (data.actor instanceof NeWall) {
				NeWall wall=(NeWall)data.actor;
				if (wall.onmouseout!=null) {
					execute(wall,wall.onmouseout);
				}
				return;
			}
		}
		else if (data.type==NeElementType.Water) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.nucleus instanceof NeNucleusWheeled) {
					NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
					if (f==wheel.left1) {
						ch.idata.inWater--;
						ch.actionSwims();
					}
				}
				else {
						ch.idata.inWater--;
						ch.actionSwims();
				}
				// Leaving water with the counter at 0 or below queues a small jump out.
				if (ch.idata.inWater<=0)
					addToDo("character:smalljump",ch);
			}
		}
		else if (data.type==NeElementType.QuickSand) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.idata!=null) {
					if (ch.nucleus instanceof NeNucleusWheeled) {
						NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
						if (f==wheel.left1) {
							ch.idata.inQuickSand--;
							ch.actionSwims();
						}
					}
					else {
						ch.idata.inQuickSand--;
						ch.actionSwims();
					}
				}
				if (ch.idata.inQuickSand<=0)
					addToDo("character:smalljump",ch);
			}
		}
		else if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				if (f==wheel.left1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.leftTouching1--;
				}
				else
				if (f==wheel.right1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.rightTouching1--;
				}

				if (f==wheel.left2 && data.type.isSlideWall() && data.value!=-1)
					wheel.leftTouching2--;
				else
				if (f==wheel.right2 && data.type.isSlideWall() && data.value!=-1)
					wheel.rightTouching2--;

				if (f==wheel.left3 && data.type.isWallForLegsAndAutomove())
					wheel.leftTouching3--;
				else
				if (f==wheel.right3 && data.type.isWallForLegsAndAutomove())
					wheel.rightTouching3--;

				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
			if (data.type==NeElementType.PlaceHidden) {
				NePlace place=(NePlace)data.actor;
				if (place.elements.size==0) return;
				place.showElements();
			}
		}
	}

	
	/**
	 * Monsters keep the same side counters, but only for monster walls and only on sensors 1 and
	 * 2.
	 */
	public void monsterContactBegins(NeElementData character, Fixture f, NeElementData data) {
		if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				if (f==wheel.left1 && data.isWallForMonster()) {
					wheel.leftTouching1++;
				}
				else
				if (f==wheel.right1 && data.isWallForMonster()) {
					wheel.rightTouching1++;
				}
				
				if (f==wheel.left2 && data.type.isWallForMonster()) {
					wheel.leftTouching2++;
				}
				else
				if (f==wheel.right2 && data.isWallForMonster()) {
					wheel.rightTouching2++;
				}
				
				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
		}
	}
	/**
	 * Mirror of monsterContactBegins, lowering the same counters.
	 */
	public void monsterContactEnds(NeElementData character, Fixture f, NeElementData data) {
		if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				if (f==wheel.left1 && data.isWallForMonster()) {
					wheel.leftTouching1--;
				}
				else
				if (f==wheel.right1 && data.isWallForMonster()) {
					wheel.rightTouching1--;
				}
				

				if (f==wheel.left2 && data.isWallForMonster())
					wheel.leftTouching2--;
				else
				if (f==wheel.right2 && data.isWallForMonster())
					wheel.rightTouching2--;
				

				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
		}
	}
		
	/**
	 * called when two objects stop touching.
	 * Contacts with transparent elements are disabled; otherwise the character and monster handlers are notified.
	 */
	@Override
	public void newtonContactEnd (Contact contact) {
		Fixture f1=contact.getFixtureA();
		Fixture f2=contact.getFixtureB();
		// Returns without action when a fixture, body or element data is missing.
		if (f1==null) return;
		if (f2==null) return;
		Body a1=contact.getFixtureA().getBody();
		Body a2=contact.getFixtureB().getBody();
		if (a1==null) return;
		if (a2==null) return;

		NeElementData d1=((NeElementData)a1.getUserData());
		NeElementData d2=((NeElementData)a2.getUserData());
		if (d1==null) return;
		if (d2==null) return;

		if (d1.type==NeElementType.Transparent || d2.type==NeElementType.Transparent) {
			contact.setEnabled(false);
			return;
		}
		if (d1.type==NeElementType.Character) characterContactEnds(d1,f1,d2);
		else
		if (d2.type==NeElementType.Character) characterContactEnds(d2,f2,d1);

		if (d1.type==NeElementType.Monster) monsterContactEnds(d1,f1,d2);
		else
		if (d2.type==NeElementType.Monster) monsterContactEnds(d2,f2,d1);
	}

	
	/**
	 * handles a collision between a character (d1) and another element (d2)
	 */
	public void characterCollision(Contact contact, NeElementData d1, NeElementData d2, Fixture f1, Fixture f2, Manifold manifold) {

		// Characters never collide with each other's bodies or legs. Action items run their script
		// and are passed through.
		if (d2.type==NeElementType.Character || d2.type==NeElementType.CharacterLegs) {contact.setEnabled(false);return;}
		if (d2.type==NeElementType.ActionItem) {
			if (d2.actor instanceof NeWall) {
				NeWall wall=(NeWall)d2.actor;
				if (wall.onmouseover!=null)     {
					execute(wall,wall.onmouseover);
				}
			}
			else if (d2.actor instanceof NeObject) {
				NeObject wall=(NeObject)d2.actor;
				if (wall.variables.containsKey("ontouch")) {
					execute(wall, (String)wall.variables.get("ontouch"));
				}
			}
			contact.setEnabled(false);
		}
		else if (d2.type==NeElementType.CharacterLegs && d1.value==d2.value) {contact.setEnabled(false);;return;}
		else if (d2.type==NeElementType.CharacterProjectile && d1.value!=d2.value) {
			// Another player's projectile is removed and pushes the character by 5 × its velocity:
			// projectile (3, 0) on a character at (1, 2) gives (16, 2).
			contact.setEnabled(true);
			addToDo("removeProjectileFast", (MaImage)d2.actor);
			NeCharacter character2=(NeCharacter)d1.actor;
			NeActor a2=(NeActor)d2.actor;
			if (character2.nucleus==null || a2.nucleus==null) return;
			// the projectile pushes the character along its own velocity
			character2.nucleus.body.setLinearVelocity(character2.nucleus.body.getLinearVelocity().x + 5*a2.nucleus.body.getLinearVelocity().x , character2.nucleus.body.getLinearVelocity().y + 5*a2.nucleus.body.getLinearVelocity().y );
			return;
		}
		else if (d2.type==NeElementType.OneWayWall || d2.type==NeElementType.CharacterProjectile || d2.type==NeElementType.TransparentToCharacter || d2.type==NeElementType.TransparentToCharacterAndMonsters) {contact.setEnabled(false);;return;}
		else if (d2.type==NeElementType.BlockLegs) {characterCollisionHeadBlock(contact,  d1, d2);return;}
		else if (d2.type==NeElementType.Block) {characterCollisionBlock((NeCharacter) d1.actor,contact,  d1, d2);return;}
		else if (d2.type==NeElementType.MonsterBarrier || d2.type==NeElementType.Arrow || d2.type==NeElementType.ArrowDouble) {contact.setEnabled(false);return;}
		NeCharacter character=(NeCharacter) d1.actor;
		characterCommonCollision(character, contact, d1, d2, f1, f2, manifold);
	}
	
	/**
	 * handles a character touching a block: an attacking character pricks hitable blocks,
	 * touchable blocks are pricked on any touch, and transparent blocks let the character through
	 */
	public void characterCollisionBlock(NeCharacter character, Contact contact, NeElementData d1, NeElementData d2) {
		NeBlock block=(NeBlock)d2.actor;
		// Only an unpricked block is punched, and character:attack is queued for the character.
		if (block.pricked==0 && character!=null && character.idata!=null && character.idata.attacking>0) //punching!
			if (block.blocktype==NeBlockType.DownHeadHitable || block.blocktype==NeBlockType.Hitable || block.blocktype==NeBlockType.HitableTransparent) {
				addToDo("character:attack", character);
				blockPrick(block);
			}
		
		if (block.blocktype==NeBlockType.Touchable ||
			block.blocktype==NeBlockType.TouchableTransparent ||
			block.blocktype==NeBlockType.TouchableTransparentTimerShort ||
			block.blocktype==NeBlockType.TouchableTransparentTimerMedium ||
			block.blocktype==NeBlockType.TouchableTransparentTimerLong
			) {
			blockPrick(block);
		}
		// Transparency is decided separately from pricking.
		if (block.blocktype.isTransparent()) {
			contact.setEnabled(false);
			return;
		}
	}
	
	/**
	 * Down-head blocks are never solid for the head and are pricked only while the character rises
	 * faster than 0.5.
	 */
	public void characterCollisionHeadBlock(Contact contact, NeElementData d1, NeElementData d2) {
		NeBlock block=(NeBlock)d2.actor;
		if (block.blocktype==NeBlockType.DownHead || block.blocktype==NeBlockType.DownHeadHitable) {
			contact.setEnabled(false);
			NeCharacter character=(NeCharacter) d1.actor;
			// only a character moving upwards hits the block from below
			if (character.nucleus.body.getLinearVelocity().y<0.5f)
				return;
			blockPrick(block);
		}

	}
	
	/**
	 * Queues block:prick once and sets pricked to 30; calls while it is positive are ignored.
	 */
	public void blockPrick(NeBlock block) {
		if (block.pricked > 0) return;
		addToDo("block:prick",block);
		block.pricked=30;
	}
	
	/**
	 * For leaf animations, spawns leaves that loop from random points on the actor's local y 0
	 * edge to random points on its local height edge.
	 */
	public void initAnim(NeActorPlus a) {
		if (a.variables.getString("anim:name","").equals("leaf")) {
			int count=a.variables.getInt("anim:count",0);
			int wi=a.variables.getInt("anim:wi",0);
			int he=a.variables.getInt("anim:he",0);
			int s=0;
			// Count is count × (int)(width/100 + height/100) + 1: a 250×120 actor with count 3
			// gives 10. Leaves with an index above half the count are slower, half size and drawn
			// behind.
			s=s+(int)(a.getWidth()/100+a.getHeight()/100);
			count=s*count+1;
			Vector2 xy=new Vector2();
			for (int i=0;i<count;i++) {
				xy.set(Mel.rand(0,(int)a.getWidth()),0);
				a.localToParentCoordinates(xy);
				MaImage drop=addImage(new MaImage(),"leaf"+Mel.rand(1,4),xy.x,xy.y,0,wi,he);
				drop.setRotation(Mel.rand(0,360));
				int speed=Mel.rand(100,200);
				if (i>count/2) {
					speed=Mel.rand(50,100);
					drop.setScaleX(0.5f);
					drop.setScaleY(0.5f);
					grLevel.addActorAt(0,drop);
				}
				else grLevel.addActor(drop);
				xy.set(Mel.rand(0,(int)a.getWidth()),(int)a.getHeight());
				a.localToParentCoordinates(xy);
				// Each loop moves to the target over speed units, then jumps back to the start
				// position captured here.
				drop.addAction(Actions.forever(Actions.sequence(Actions.moveTo(xy.x,xy.y,speed),Actions.moveTo(drop.getX(),drop.getY(),0))));
				// A random head start spreads the leaves along their paths.
				drop.act(Mel.rand(0,speed-1));
			}
		}
	}


    /**
     * Contact rules shared by the body and leg handlers, covering ground types, coins,
     * projectiles, objects with their properties, collectables, monsters and blocks.
     */
    public void characterCommonCollision(NeCharacter character, Contact contact, NeElementData d1, NeElementData d2, Fixture f1, Fixture f2, Manifold manifold) {

        if (d2.type == NeElementType.WallNoSlide) {
            character.idata.touchedEarth = 10;
        } else if (d2.type == NeElementType.WallAutomove) {
            contact.setEnabled(false);
        } else if (d2.type == NeElementType.Coin) {
            if (d2.actor instanceof NeCoin) {
                playSound(NeSoundType.CollectCoin, ((NeCoin) d2.actor).cointype);
                // With a single character the coin is collected through addToDo; with several,
                // collection happens at once for the touching character.
                if (elements.characters.size == 1) {
                    addToDo("collect:coin", d2.actor);
                } else {
                    coinCollect((NeCoin) d2.actor, character);
                }
                contact.setEnabled(false);
            }
        } else if (d2.type == NeElementType.CharacterProjectile) {

            contact.setEnabled(false);
        } else

            // character vs Monster Projectile
            if (d2.type == NeElementType.MonsterProjectile || d2.type == NeElementType.MonsterProjectileTransparent) {
                NeProjectile p = (NeProjectile) d2.actor;
                // character.attacked decides if the hit lands; spent projectiles and misses pass
                // through.
                if (p.force > -1 && character.attacked(p, p.force)) {
                    addToDo("character:hurt", character);
                    addToDo("removeProjectile", p);
                    p.force = -1;

                    character.updateLives(this);
                } else {
                    contact.setEnabled(false);
                }
            } else if (d2.type == NeElementType.Object) {
                // One-way objects let a rising character through.
                if (((NeObject) d2.actor).properties.contains(NeProperty.OneWay)) {
                    if (character.nucleus.body.getLinearVelocity().y > 0) {
                        contact.setEnabled(false);
                    }
                }

                if (((NeObject) d2.actor).properties.contains(NeProperty.NoSlide)) {
                    character.idata.touchedEarth = 10;
                }

                if (((NeObject) d2.actor).properties.contains(NeProperty.Wind)) {
                    NeObject windObj = (NeObject) d2.actor;
                    float wx = windObj.variables.getFloat("windx", 0);
                    float wy = windObj.variables.getFloat("windy", 0);

                    if (character.nucleus != null && character.nucleus.body != null) {
                        // Wind averages the velocity with 1000 × wind / multiplier: velocity x 2,
                        // windx 0.64 and multiplier 32 give (2 + 20) / 2 = 11.
                        character.nucleus.body.setLinearVelocity((character.nucleus.body.getLinearVelocity().x + (1000f * wx / MaPhys.multiplier)) / 2, (character.nucleus.body.getLinearVelocity().y + (1000f * wy / MaPhys.multiplier)) / 2);
                    }
                    if (character.idata != null) {
                        character.idata.jumps = 0;
                        // The wind sound plays when the counter modulo 240 is 1: at counts 1, 241,
                        // 481 and so on.
                        if (character.idata.sound % 240 == 1) playSound(NeSoundType.WindForceSmall, character);
                        character.idata.sound++;
                        character.idata.wasSound = true;
                    }
                    contact.setEnabled(false);
                }
                if (((NeObject) d2.actor).properties.contains(NeProperty.WindForce)) {
                    NeObject windObj = (NeObject) d2.actor;
                    float wx = windObj.variables.getFloat("windx", 0);
                    float wy = windObj.variables.getFloat("windy", 0);
                    if (character.nucleus != null && character.nucleus.body != null) {
                        // WindForce applies a continuous force instead of setting velocity.
                        character.nucleus.body.applyForceToCenter(wx / MaPhys.multiplier, wy / MaPhys.multiplier, false);
                    }
                    if (character.idata != null) {
                        if (character.idata.sound % 240 == 1) playSound(NeSoundType.WindForce, character);
                        character.idata.sound++;
                        character.idata.wasSound = true;
                    }
                    contact.setEnabled(false);
                }
                if (((NeObject) d2.actor).properties.contains(NeProperty.Bouncy)) {
                    // Bounces fire only when the object is fully opaque, or for
                    // InvisibleUntilTouched when alpha is below 0.9. Alpha then drops to 0.9 and
                    // returns to 1 over 10 units, which blocks another bounce until then.
                    if (((NeObject) d2.actor).getColor().a == 1f || (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched) && ((NeObject) d2.actor).getColor().a < 0.9f)) {
                        NeObject obj = (NeObject) d2.actor;
                        Vector2 xy = poolOfVectors.obtain();
                        // The bounce vector has length force × multiplier along the object's
                        // rotation + 90, so an unrotated object pushes straight up.
                        xy.set(0, ((Float) obj.variables.get("force")) * MaPhys.multiplier);
                        xy.setAngle(obj.getRotation() + 90);
                        character.variables.put("bouncex", xy.x);
                        character.variables.put("bouncey", xy.y);

                        addToDo("character:bounce", character);

                        if (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched)) {
                            obj.getColor().a = 0.9f;
                            obj.act(100);
                            NeCommonAnimations.play((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        } else {
                            obj.getColor().a = 0.9f;
                            obj.act(100);
                            NeCommonAnimations.play((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        }
                        poolOfVectors.free(xy);

                    }
                    contact.setEnabled(false);

                } else if (((NeObject) d2.actor).properties.contains(NeProperty.BouncyBallDirectional)) {
                    if (((NeObject) d2.actor).getColor().a == 1f || (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched) && ((NeObject) d2.actor).getColor().a < 0.9f)) {
                        NeObject obj = (NeObject) d2.actor;
                        Vector2 xy = poolOfVectors.obtain();
                        xy.set(0, ((Float) obj.variables.get("force")) * MaPhys.multiplier);
                        xy.setAngle(obj.getRotation() + 90);
                        character.variables.put("bouncex", xy.x);
                        character.variables.put("bouncey", xy.y);

                        addToDo("character:bounce", character);

                        if (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched)) {
                            obj.getColor().a = 0.9f;
                            obj.act(100);
                            NeCommonAnimations.play((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        } else {
                            obj.getColor().a = 0.9f;
                            obj.act(100);
                            NeCommonAnimations.play((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        }
                        poolOfVectors.free(xy);

                    }
                    contact.setEnabled(false);
                } else if (((NeObject) d2.actor).properties.contains(NeProperty.BouncyBall)) {

                    if (((NeObject) d2.actor).getColor().a == 1f) {
                        NeObject obj = (NeObject) d2.actor;
                        Vector2 xy = poolOfVectors.obtain();
                        xy.set(0, ((Float) obj.variables.get("force")) * MaPhys.multiplier);

                        Vector2 helper = poolOfVectors.obtain();
                        helper.set(obj.getCenterX() - character.getCenterX(), obj.getCenterY() - character.getCenterY());
                        // Bounces point from the ball towards the character, with near-horizontal
                        // angles nudged upward, and are 8 times stronger. A character directly
                        // right of the ball gets angle 0, raised to 10.
                        float angle = (-180f) + helper.angle();
                        if (angle < -165f && angle > -190f) {
                            angle = -190f;
                        }
                        if (angle > -12f && angle < 10f) {
                            angle = 10f;
                        }
                        xy.setAngle(angle);
                        character.variables.put("bouncex", xy.x * 8);
                        character.variables.put("bouncey", xy.y * 8);

                        addToDo("character:bounce:ball", character);

                        obj.getColor().a = 0.9f;
                        obj.act(100);
                        NeCommonAnimations.play((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                        obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));

                        poolOfVectors.free(xy);
                        poolOfVectors.free(helper);
                    }
                    contact.setEnabled(false);
                } else if (((NeObject) d2.actor).properties.contains(NeProperty.Attachable)) {
                    // Attaches only without an existing joint, with jointCounter 0 and not flying;
                    // jump counters reset.
                    if (character.joint == null && character.jointCounter == 0 && character.idata.inFlight <= 0) {
                        NeObject obj = (NeObject) d2.actor;
                        character.attachedTo = obj;
                        addToDo("character:justAttached", character);
                        if (character.idata != null) {
                            character.idata.jumps = 0;
                            character.idata.jumpsCount = 0;
                            character.idata.touchedEarth = 0;
                        }
                    } else {
                        contact.setEnabled(false);
                    }
                }

                if (((NeObject) d2.actor).properties.contains(NeProperty.Transparent)) {
                    contact.setEnabled(false);
                }
                if (((NeObject) d2.actor).properties.contains(NeProperty.SemiTransparent)) {
                    contact.setEnabled(false);
                }

            }
        // end of Character Vs Object

        if (d2.type == NeElementType.Collectable) {
            if (d2.actor instanceof NeActor) {
                itemCollect((NeActor) d2.actor, character);
                contact.setEnabled(false);
            }
        } else if (d2.type == NeElementType.Monster) {

            // the character's legs landed on the monster's top
            if (d1.type == NeElementType.CharacterLegs
                    && f2 != null
                    && f2.getUserData() != null
                    && ((NeElementData) f2.getUserData()).type == NeElementType.MonsterTop) {
                // Landing on the top with downward speed over 0.4 kills the monster when attackTop
                // is 0 and it can be jumped on, and the character bounces.
                NeMonster monster = (NeMonster) d2.actor;
                if (monster.state == NeActorState.Invisible) {
                    contact.setEnabled(false);
                    return;
                } else if (monster.attackTop == 0f && monster.canBeKilledByJumpingOn && character.nucleus.body.getLinearVelocity().y < -0.4f) {
                    monsterAttacked((NeMonster) d2.actor, Integer.MIN_VALUE, d2.value, character);
                    addToDo("character:jump", character);
                    return;
                }
            }

            NeMonster monster = (NeMonster) d2.actor;
            // Health -1000 gets a force-1 attack and a bounce if the character is falling.
            if (monster.health == -1000f) {
                monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                if (character.nucleus.body.getLinearVelocity().y < -0.4f) addToDo("character:jump", character);
            } else {
                if (!defaultMonsterReaction(contact, character, d2.actor, d2.value)) {
                    // With attackDelayed 3, the first contact sets 3 and returns, the next three
                    // count down to 0, and the fourth lands the hit before the cycle restarts.
                    if (monster.attackDelayed > 0) {
                        if (monster.attackFrames == 0) {
                            monster.attackFrames = monster.attackDelayed;
                        } else monster.attackFrames--;
                        if (monster.attackFrames != 0) return;
                    }
                    float attack = monster.attack;
                    boolean isTop = false;
                    if (monster.nucleus instanceof NeNucleusWheeledWithTop) {
                        NeNucleusWheeledWithTop nwt = (NeNucleusWheeledWithTop) monster.nucleus;
                        if (nwt.top == f2) {
                            attack = monster.attackTop;
                            isTop = true;
                        }
                    }
                    if (isTop && attack == 0f && character.nucleus != null && character.nucleus.body != null && character.nucleus.body.getLinearVelocity().y < -0.4f) {
                        if (!isTop) monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                        else
                            monsterAttacked((NeMonster) d2.actor, Integer.MIN_VALUE, d2.value, character);
                        addToDo("character:jump", character);

                        if (character.idata.blinking < 2) {
                            character.idata.blinking = 2;
                        }
                    } else {
                        if (isTop) attack = monster.attackTop;
                        // A blinking character cannot be hurt.
                        if (attack != 0f && character.isBlinking() == false) {
                            if (character.attacked(monster, attack)) {
                                playSound(NeSoundType.MonsterAttack, monster.getName());
                                addToDo("character:hurt", character);
                            }
                            character.updateLives(this);
                        }
                    }
                }
            }
        } else if (d2.type == NeElementType.MonsterLegs) {
            NeMonster monster = (NeMonster) d2.actor;
            if (monster.health == -1000f) {
                monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                if (character.nucleus.body.getLinearVelocity().y < -0.4f) addToDo("character:jump", character);
            } else {
                if (!defaultMonsterReaction(contact, character, d2.actor, d2.value)) {
                    if (monster.health == -1000f) {
                        monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                    } else if (monster.attackLegs != 0f) {
                        if (character.attacked(monster, monster.attackLegs)) {
                            addToDo("character:hurt", character);
                            playSound(NeSoundType.MonsterAttack, monster.getName());
                        }
                        character.updateLives(this);
                    }
                }
            }
        } else if (d2.type == NeElementType.Block) {
            characterCollisionBlock(character, contact, d1, d2);
        }
    }

    /**
     * Returns true when the contact is decided here. Invisible monsters are passed through. A
     * non-blinking character that is attacking, or dropping onto a stompable monster, kills it if
     * automatic attacks can. For a blinking character it also returns true, so the monster's
     * attack is skipped.
     */
    public boolean defaultMonsterReaction(Contact contact, NeCharacter character, Object actor, int value) {
        boolean handled = true;
        NeMonster monster = (NeMonster) actor;
        if (monster.state == NeActorState.Invisible) {
            contact.setEnabled(false);
        } else if (!character.isBlinking()) {

            if (character.idata.attacking > 0 && monster.canBeKilledByAutomaticAttacking) {
                contact.setEnabled(false);
                monsterAttacked(monster, Integer.MIN_VALUE, value, character);
            } else if (character.idata.droppingDown > 0 && monster.canBeKilledByAutomaticAttacking && monster.canBeKilledByJumpingOn) {
                contact.setEnabled(false);
                monsterAttacked(monster, Integer.MIN_VALUE, value, character);
            } else {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Elapsed milliseconds from timeStart to now or to timeEnd, minus timePaused when it lies
     * between 0 and 3600000. Example: start 10000, end 95000, paused 5000 gives 80000.
     */
    public int playTime() {
        if (state.timeEnd == -1) {
            if (state.timePaused >= 0 && state.timePaused <= 3600000) {

                return (int) (System.currentTimeMillis() - state.timeStart - state.timePaused);
            } else {

                return (int) (System.currentTimeMillis() - state.timeStart);
            }
        } else {
            if (state.timePaused >= 0 && state.timePaused <= 3600000) {

                return (int) (state.timeEnd - state.timeStart - state.timePaused);
            } else {

                return (int) (state.timeEnd - state.timeStart);
            }
        }
    }

    /**
     * Re-adds the coin to its parent, which moves it to the end of the child list. State score
     * rises by the coin value and the character's by value × 100. Doubler, King and Queen coins
     * then change other coins.
     */
    public void coinCollect(NeCoin coin, NeCharacter character) {
        Group parent = coin.getParent();
        if (parent != null) {
            if (coin.rotator != null) {
                coin.rotator.remove();
            }
            coin.remove();
            parent.addActor(coin);
        }
        state.score += coin.getValue();
        character.score += coin.getValue() * 100;
        if (coin.cointype == NeCoinType.Doubler) {
            NeCoin c2 = coinFindClosest(coin, 100);
            if (c2 != null) {
                if (c2.cointype == NeCoinType.Normal || c2.cointype == NeCoinType.Flying || c2.cointype == NeCoinType.Timed) {
                    coinSwapTo(c2, NeCoinType.Doubler, settings.coinDoublerTime);
                    if (c2.getWidth() < coin.getWidth()) {
                        // A smaller neighbour is re-centred before growing: 20 wide against 30
                        // moves x by -5.
                        c2.setX(c2.getX() + (c2.getWidth() - coin.getWidth()) / 2);
                        c2.setY(c2.getY() + (c2.getHeight() - coin.getHeight()) / 2);
                        c2.setWidth(coin.getWidth());
                        c2.setHeight(coin.getHeight());
                        c2.setOriginCenter();
                    }
                }
            }
        } else if (coin.cointype == NeCoinType.King) {
            coinSwapOnScreen(70, NeCoinType.Double, settings.coinKingTime);
        } else if (coin.cointype == NeCoinType.Queen) {
            // Queen converts coins within 300 and pulls them to itself over 15 units.
            for (NeCoin c2 : elements.coins) {
                if (c2 != coin && c2.nucleus != null && c2.getColor().a > 0 && c2.isVisible() && c2.dstc(coin) < 300) {
                    if (c2.cointype == NeCoinType.Normal || c2.cointype == NeCoinType.Flying || c2.cointype == NeCoinType.Timed) {
                        coinSwapTo(c2, NeCoinType.Double, 40);
                    }
                    c2.addAction(NeActions.moveWithNucleus(coin.getX(), coin.getY(), 15));
                    if (c2.rotator != null)
                        c2.rotator.addAction(NeActions.moveWithNucleus(coin.getX() + coin.getWidth() / 2 - c2.rotator.getWidth() / 2, coin.getY(), 15));
                }
            }
        }
        // The coin is deleted and dropped from elements.coins last.
        coin.delete();
        elements.coins.removeValue(coin, false);
    }

    /**
     * Collects once: items already removed from collectables are ignored. It runs the item's
     * configured action on the character and plays the manual or the common collect animation.
     */
    public void itemCollect(NeActor item, NeCharacter character) {
        if (elements.collectables.contains(item, false)) {
            elements.collectables.removeValue(item, false);
            if (settings.collectablesActions.containsKey(item.getName())) {
                String action = settings.collectablesActions.get(item.getName());
                execute(character, action);
            }
            item.followPhysics = false;
            item.finishActions();
            if (item instanceof NeObject && settings.animatedManuallyRemove.containsKey(item.getName())) {
                NeObject m = (NeObject) item;
                NeManualAnimations anim = settings.animatedManuallyRemove.get(item.getName());
                anim.animate(m);
            } else {
                NeCommonAnimations.collect(item);
            }
        }
    }

    public void coinSwapTo(NeCoin coin, NeCoinType type, int howlong) {
        coin.swapType(type, getRegion(settings.coinElements.get(type)), howlong);
    }

    /**
     * Nearest other coin with a body, optionally of one type, at a distance under dist + 1.
     */
    public NeCoin coinFindClosest(NeCoin coin, float dist, NeCoinType thatis) {
        NeCoin lastcoin = null;
        // With dist 100, a coin at 100.5 still qualifies.
        float mindist = dist + 1;
        for (NeCoin c2 : elements.coins) {
            if (c2 != coin && c2.nucleus != null && (thatis == null || c2.cointype == thatis)) {
                float d = c2.dstc(coin);
                if (d < mindist) {
                    mindist = d;
                    lastcoin = c2;
                }
            }
        }
        return lastcoin;
    }

    public NeCoin coinFindClosest(NeCoin coin, float dist) {
        return coinFindClosest(coin, dist, null);
    }

    /**
     * Each on-screen coin with a body is swapped if it is normal, flying or timed, along with its
     * nearest normal neighbour within dist.
     */
    public void coinSwapOnScreen(float dist, NeCoinType swapto, int howlong) {
        for (int i = 0; i < elements.coins.size; i++) {
            NeCoin coin = elements.coins.get(i);
            if (coin.nucleus != null) {
                if (elements.smartcamera.onScreen(coin)) {
                    if (coin.cointype == NeCoinType.Normal || coin.cointype == NeCoinType.Flying || coin.cointype == NeCoinType.Timed) {
                        // swapping
                        coinSwapTo(coin, swapto, howlong);
                    }
                    NeCoin c2 = coinFindClosest(coin, dist, NeCoinType.Normal);
                    if (c2 != null) {
                        if (c2.cointype == NeCoinType.Normal || c2.cointype == NeCoinType.Flying || c2.cointype == NeCoinType.Timed) {
                            // swapping
                            coinSwapTo(c2, swapto, howlong);
                        }
                    }
                }
            }
        }
    }

	
	/**
	 * setup runs from the constructor and from every unloadLevel; finishedLoading is called by
	 * renderPP; setCharacterProjectile serves the projectile: command.
	 */
	abstract public void setup();
	abstract public void finishedLoading();
	abstract public void setupCharacter(String name,NeCharacter character,int player);
	abstract public void setCharacterProjectile(String name,NeCharacter who);
	
	/**
	 * Empty hooks drawn around the game stage by renderPP.
	 */
	@Override
	public void drawBackground() {
		
	}

	@Override
	public void drawForeground() {}
	
	/**
	 * Pre-solve rules for a character's legs. From NeSettings.version 2, objects are stood or
	 * jumped on here. Another character counts as ground only when this one is not rising faster
	 * and is above its top minus 10. Carpets and running animals attach, and ground that
	 * canStandOn allows sets isTouchingEarth.
	 */
	public void characterCollisionLegs(Contact contact,NeElementData d1,NeElementData d2,Fixture f1,Fixture f2,Manifold m){
		NeCharacter ch;
		
		if(NeSettings.version>=2 && d2.type==NeElementType.Object){
			ch=(NeCharacter) d1.actor;
			if(ch.idata!=null){
				if(d1.canStandOn(d2, contact)){
					if(d2.type==NeElementType.Object && d2.actor instanceof NeObject && ch.nucleus!=null && ch.nucleus.body!=null && ch.idata!=null){
						if (ch.idata.touchedEarth<0 && ch.idata.jumps==1000){ // jumps==lots
							// jumped on it
							((NeObject) d2.actor).jumpOn(ch);
						} else {
							// just stepped on it?
							((NeObject) d2.actor).standOn(ch);
						}
						if (((NeObject)d2.actor).properties.contains(NeProperty.SemiTransparent)){
							// don't fall onto it!
							contact.setEnabled(false);
						}
					}
				} else {
					// end of stepping on object
					if (((NeObject)d2.actor).properties.contains(NeProperty.SemiTransparent)){
						// don't fall onto it!
						contact.setEnabled(false);
					}
				}				
			}
		}
		
		if(d2.type==NeElementType.Character && d1.value!=d2.value){
			if(d2.actor instanceof NeActor){
				ch=(NeCharacter) d1.actor;
				NeActor g=(NeActor) d2.actor;
				// The contact is passed through when this character rises faster than the other
				// one, or when its feet are more than 10 below the other's top.
				if(g.nucleus!=null&&g.nucleus.body!=null&&(ch.nucleus.body.getLinearVelocity().y>g.nucleus.body.getLinearVelocity().y || ch.getY()<g.getY()+g.getHeight()-10)){
					// he is under me or going down and I'm higher?
					contact.setEnabled(false);
				} else {
					// other character is below me - jumped or stepped?
					ch.idata.isTouchingEarth=true;
					// The landing sound plays only when touchedEarth is below -5.
					if (ch.idata.touchedEarth<-5){
						playSound(NeSoundType.CharacterLands, ch);
					}
					
				}
			} else {
				 contact.setEnabled(false);
			}
		} else
		if(d2.type==NeElementType.Character || d2.type==NeElementType.CharacterLegs){
			contact.setEnabled(false);
		} else 
		if(d2.type==NeElementType.ActionItem){
			if(d2.actor instanceof NeWall){
				NeWall wl=(NeWall) d2.actor;
				if (wl.onmouseover!=null){
					execute(wl, wl.onmouseover);
				}
				contact.setEnabled(false);					
			}	
		} else 
		if(d2.type==NeElementType.Character && d1.value==d2.value){
			contact.setEnabled(false);
		} else if(d2.type==NeElementType.MonsterBarrier || d2.type==NeElementType.Arrow || d2.type==NeElementType.ArrowDouble || d2.type==NeElementType.TransparentToCharacter || d2.type==NeElementType.TransparentToCharacterAndMonsters){
			// monster barrier
			contact.setEnabled(false);
		} else {
			// collision with something char can stand on
			ch=(NeCharacter) d1.actor;
			if(ch.idata!=null){
				// Carpets attach the character once and end processing.
				if(d2.type==NeElementType.FlyingCarpet){
					// flying carpet - just attach to it
					ch.idata.isTouchingEarth=true;					
					NeObject car=(NeObject)d2.actor;
					if(ch.attachedTo==null){
						ch.attachedTo=car;
						addToDo("character:justFlyingCarpet", ch);
					}
					return;
				} else
				if(d2.type==NeElementType.RunningAnimal){
					if(ch.joint==null && ch.jointCounter==0 && ch.idata.inFlight<=0){
						// animal - can attach to
						NeMonster feet=(NeMonster)d2.actor;
						if (feet.properties.contains(NeProperty.Attachable)){
							ch.attachedTo=feet;
							addToDo("character:justAttached", ch);
							if(ch.idata!=null){
								ch.idata.jumps=0;
								ch.idata.jumpsCount=0;
								ch.idata.touchedEarth=0;
							}
							action(ch, "attached:runningAnimal");
						}
						return;
					} else {
						//might collide, but cannot attach now, disable
						contact.setEnabled(false);
						return;
					}
				}
				if(d1.canStandOn(d2, contact)){
					// can jump now
					ch.idata.isTouchingEarth=true;		
					if (ch.idata.touchedEarth<-5){
						playSound(NeSoundType.CharacterLands, ch);
					}					
					// if its a block, and JumpOn, prick it
					if(d2.type==NeElementType.Block && d2.actor instanceof NeBlock && ch.nucleus!=null && ch.nucleus.body!=null && ch.idata!=null){						
						// JumpOn blocks are pricked when landed on from a jump, while dropping
						// down, or with dropDownAsHit while falling, and the character bounces.
						if (ch.idata.touchedEarth<0 && (ch.idata.jumps==1000 || ch.idata.droppingDown>0 || (ch.idata.dropDownAsHit && ch.nucleus.body.getLinearVelocity().y<0))){ // jumps==lots
							NeBlock b=(NeBlock) d2.actor;						
							if (b.blocktype==NeBlockType.JumpOn || b.blocktype==NeBlockType.JumpOnHitable){
								// button block, hit!
								blockPrick((NeBlock) d2.actor);
								addToDo("character:jump",ch);
							}
						}
					}
				}
			}

			// while dropping down, pass through
			if (ch.idata.droppingDown>0){
				contact.setEnabled(false);
			}	
			
			// A one-way wall lets a rising character through, or, if the wall has a body, only
			// when rising faster than it; otherwise the common rules apply.
			if (d2.type==NeElementType.OneWayWall && ch.nucleus.body.getLinearVelocity().y>0){
				if(d2.actor instanceof NeActor){
					NeActor g=(NeActor) d2.actor;
					if(g.nucleus!=null&&g.nucleus.body!=null && ch.nucleus.body.getLinearVelocity().y>g.nucleus.body.getLinearVelocity().y){
						// going up faster than the wall - pass through
						contact.setEnabled(false);
					}
				} else {
					contact.setEnabled(false);
				}
			} else {
				characterCommonCollision(ch, contact, d1, d2, f1, f2, m);
			}
		}
	}
	

	/**
	 * Spawns a projectile image and circular body from the shooter. Direction is 1, or -1 when the
	 * skeleton is flipped, and ±2.5 in flight. The body is shifted forward by (1 + dir) × size /
	 * 4, and by a further ±40 when running. Example: size 40 facing right, running, gives 20 + 40
	 * = 60.
	 */
	public NeProjectile createProjectile(String name,MaImage who,float size,float bodySize,float speedX,float speedY,float life,NeElementType type,float stopAfter,float higher,float righter,boolean constantAngle,float imageScale,int value,int delay){
		NeProjectile pr=new NeProjectile();
		pr.constantAngle=constantAngle;
		pr.region=getRegion(name);
		float dir=1f;
		float shift=(1f+dir)*size/4f;
		
		if(who instanceof NeActor){
			NeActor ca=(NeActor) who;
			if(ca.animated!=null && ca.animated.skeleton!=null && ca.animated.skeleton.getFlipX()){
				dir*=-1f;
				shift=(1f+dir)*size/4f;
			}
			if (ca.nucleus instanceof NeNucleusWheeled){
				NeNucleusWheeled n=(NeNucleusWheeled) ca.nucleus;
				if(ca.idata!=null && ca.idata.inFlight>0){
					if (!ca.animated.skeleton.getFlipX()){
						dir=2.5f;
					} else {
						dir=-2.5f;
					}
					shift=(1f+dir)*size/4f;
				}
				if(ca.idata!=null && n.body!=null && ca.idata.inFlight==0){
					// character or animal movement?					
					if(n.body.getLinearVelocity().x>1f){
						shift+=40;
					} else
					if(n.body.getLinearVelocity().x<-1f){
						shift-=40;
					}							
				}		
				
			}
			// Projectiles without horizontal speed start unshifted.
			if(speedX==0){
				shift=0f;
			}
			
			float x=ca.positionX()+righter;
			float y=ca.positionY()+higher;
			float h=pr.region.getRegionHeight();		
			pr.set(x, y, size, size/pr.region.getRegionWidth()*h,0f);		
			pr.nucleus=elements.world.createCircleNucleus(pr.positionX()+shift, pr.positionY()+size/2f, bodySize/2f);			
			pr.updatePosition();
		} else {
			if(pr.fx){
				dir*=-1f;
			}
			float x=who.getX()+righter;
			float y=who.getY()+higher;
			float h=pr.region.getRegionHeight();			
			pr.set(x, y, size, size/pr.region.getRegionWidth()*h,0f);	
			
			pr.nucleus=elements.world.createCircleNucleus(pr.getX(), pr.getY(), bodySize/2);			
		}		
		
		// Contact code reads value as the shooting character's index for character projectiles.
		pr.nucleus.body.setUserData(new NeElementData(type, value, pr));
		pr.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
		pr.nucleus.body.setGravityScale(0f);
		pr.setOriginCenter();
		if(constantAngle && dir<0){
			pr.fx=true;
		}
		if(constantAngle){
			// no rotation
			pr.nucleus.body.setFixedRotation(true);
			pr.nucleus.body.setTransform(pr.nucleus.body.getPosition().x,pr.nucleus.body.getPosition().y,0);
		}
		
		// After delay the body moves at dir × speedX, speedY for stopAfter units, then stands
		// still for life - stopAfter + 10 before its body is removed: life 60 and stopAfter 40
		// give 30.
		pr.addAction(Actions.sequence(Actions.delay(delay),NeActions.kinematicMove(dir*speedX, speedY, stopAfter),NeActions.kinematicMove(0, 0, life-stopAfter+10),NeActions.removeBody()));
		pr.addAction(Actions.sequence(Actions.scaleTo(0,0,0),Actions.delay(delay),Actions.scaleTo(1,1,8,Interpolation.bounceOut),Actions.scaleTo(1*imageScale,1*imageScale,8),
				Actions.scaleTo(1*imageScale,1*imageScale,stopAfter-8,Interpolation.bounceOut),Actions.scaleTo(0,0,life-stopAfter+10,Interpolation.bounceOut)));
		pr.addAction(Actions.sequence(Actions.alpha(0,0),Actions.delay(delay),Actions.alpha(1,8,Interpolation.bounceOut),
				Actions.alpha(1,stopAfter,Interpolation.bounceOut),Actions.alpha(0,life-stopAfter+10,Interpolation.bounceOut)));
		
		// act(0) applies the zero scale and alpha at once, so the projectile is invisible during
		// the delay.
		pr.act(0);
		return pr;
	}

	public void reviewClose(){
		openScreen(round);
	}
	
	/**
	 * Counts runs and records the first-run time. Once more than two days have passed and more
	 * than three runs were counted before this one, the rating screen is shown, unless it was
	 * declined or this is TV or desktop.
	 */
	public void reviewAsk(){
		Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
		int runs=p.getInteger("runs",0);
		p.putInteger("runs", runs+1);
		long firstRun=p.getLong("firstRun", 0);
		if (firstRun==0){
			p.putLong("firstRun", Mel.getUnixtime());
		} else {
			// 2 × 24 × 60 × 60 is 172800 seconds.
			if (Mel.getUnixtime()-firstRun>2*24*60*60 && runs>3){
				boolean dar=p.getBoolean("dontaskforreview",false);
				if (App.subsystem==MaSystem.TV || App.subsystem==MaSystem.Desktop){ dar=true; }
				if (dar==false){
					loadScreen("interface/pleasereview",groups.get(0));
					App.playSound("pleasereview.ogg",1f);
				}
			}
		}
		p.flush();
	}
	
	/**
	 * Creates a coin with a thin rotator image, 10% wide and 80% tall, turned 90 degrees at its
	 * centre. The type is set by matching the image name against configured names, and the coin
	 * body is then created and registered.
	 */
	public NeCoin addCoin(String name,float xx,float yy,float deg,float w,float h){
		NeCoin c=(NeCoin)this.addImage(new NeCoin(), name, xx, yy, deg, w, h);
		c.followPhysics=false;		
		c.rotator=this.addImage(new MaImage(), settings.coinElements.get(NeCoinType.Rotator), xx+w/2-0.1f*w/2, yy+0.2f*h/2, deg+90, w*0.1f, h*0.8f);
		
		// determine coin type
		
		if (name.equals(settings.coinElements.get(NeCoinType.Normal))){
			c.cointype=NeCoinType.Normal;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Flying))){
			c.cointype=NeCoinType.Flying;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Timed))){
			c.cointype=NeCoinType.Timed;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.King))){
			c.cointype=NeCoinType.King;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Queen))){
			c.cointype=NeCoinType.Queen;
		} else 
		if (name.equals(settings.coinElements.get(NeCoinType.Doubler))){
			c.cointype=NeCoinType.Doubler;
		} else 
		if (name.equals(settings.coinElements.get(NeCoinType.Tenner))){
			c.cointype=NeCoinType.Tenner;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem1))){
			c.cointype=NeCoinType.Gem1;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem2))){
			c.cointype=NeCoinType.Gem2;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem3))){
			c.cointype=NeCoinType.Gem3;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem4))){
			c.cointype=NeCoinType.Gem4;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem5))){
			c.cointype=NeCoinType.Gem5;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem6))){
			c.cointype=NeCoinType.Gem6;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem7))){
			c.cointype=NeCoinType.Gem7;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem8))){
			c.cointype=NeCoinType.Gem8;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem9))){
			c.cointype=NeCoinType.Gem9;
		}
	
		// finish creation
		c.create(elements.world,settings.coinPhysScale);
		c.animate();

		// The rotator is added before the coin, so the coin draws over it.
		grLevel.addActor(c.rotator);
		grLevel.addActor(c);
		
		elements.coins.add(c);
		return c;
	}
	
	/**
	 * Adds an extra image at a percentage offset of the object's size, scaled to width × scale
	 * with the region's aspect: offset 50 on a 200-wide object is 100 units. Returns null when the
	 * region is missing.
	 */
	public MaImage addMultiple(NeObject m,NeSetAdditionalImage imdata,float xx,float yy,float deg,float width){
		TextureRegion r=getRegion(imdata.imageToLoad);
		MaImage im=null;
		if (r!=null){
			float wi=width*imdata.scale;
			float he=r.getRegionHeight()*(imdata.scale*width/r.getRegionWidth());
			im=this.addImage(new MaImage(), imdata.imageToLoad, xx+imdata.x*m.getWidth()/100,yy+imdata.y*m.getHeight()/100, deg,wi,he);	
			m.images.add(im);
			m.shiftx.add(imdata.x);
			m.shifty.add(imdata.y);
			m.positionAccordingly=true;
		}
		
		return im;
	}

	/**
	 * In multiplayer, picks the character at Mel.rand(0, multiplayer-1); otherwise character 0.
	 */
	public NeCharacter getRandomCharacter() {
		if (multiplayer>1){
			return(NeCharacter)elements.characters.get(Mel.rand(0, multiplayer-1));
		} else {
			return(NeCharacter)elements.characters.get(0);
		}
	}
}
