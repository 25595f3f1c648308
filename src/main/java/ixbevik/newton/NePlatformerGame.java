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

// Abstract base for Ixbevik Newton platformer games.
// Build a concrete game by extending this class and implementing setup().
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

    // shared settings, common to all games
    public static NeSettings settings = new NeSettings();
    public MaController controller;
    Group grMap;
    MaImage loadingImage;
    protected PostProcessor pp;
    public NePlatformerElements elements = new NePlatformerElements();
    protected PolygonSpriteBatch spriteBatchGame = new PolygonSpriteBatch(500);
    public int multiplayer = 1;// 1 single, 2+ multiplayer
    public int help = 0;
    Vector2 lastTouched = new Vector2(-10000, -10000);
    final int TOUCHPAUSE = 20;// how long should interface be blocked after click to avoid accidental clicks
    public int touchpause = 0;// current interface blocking countdown
    public Actor lastTouchedActor = null;
    public float fpsAverage = 60;
    long fpsTimes = 0;
    public boolean ppOn = true;// allow to use bitfirepp
    public RayHandler rayHandler = null;
    protected NePostProcessing postprocessing = NePostProcessing.None;
    protected boolean ppOnlyBack = false;
    public boolean prefOnScreen = true;// is onScreen controls on?

    public int waitingForButton = 0;// if you want to programatically wait user to press a particular button
    public int waitingForButtonPlayer = 1;// this is the player
    public int waitingForButtonNr = 0;// this is a button number
    public int waitingForButtonCounter = 0;// how long does not touch a button

    public MaControllerSetting[] players = new MaControllerSetting[4];

    MaImage selected = null;
    boolean selectedVisible = false;
    protected boolean wasPaused = false;

    public NePlatformerGame(App inApp) {
        super(inApp);

        // Post-processing is disabled when the real width is under 400.
        if (App.realwi < 400)
            ppOn = false;

        turnOffBackKey();
        // setup() runs before stGame, the controller and the player settings exist.
        setup();
        stGame = new Stage(new ExtendViewport(App.width, App.height), spriteBatchGame);
        stGame.getCamera().translate(App.px, App.py, 0);

        setupController();

        for (int i = 0; i < players.length; i++) {
            players[i] = new MaControllerSetting();
            // Each of the four player slots is created with 7 entries, then loaded by its index 0
            // to 3.
            players[i].create(7);
            players[i].load(i);
        }

        Preferences prefs = Gdx.app.getPreferences(App.prefix + "pref");
        // The on-screen controls default to off on TV and Desktop and to on elsewhere. A stored
        // "onScreen" value overrides this.
        prefOnScreen = prefs.getBoolean("onScreen", App.subsystem == MaSystem.TV || App.subsystem == MaSystem.Desktop ? false : true);

        if (App.subsystem == MaSystem.TV)
            selectedVisible = true;
    }

    public void hideHelp(Object o) {
        // Each child of group 1 slides up 300, fades out and is then removed from the stage.
        for (Actor a : groups.get(1).getChildren()) {
            a.addAction(Actions.sequence(Actions.moveBy(0, 300, 50, Interpolation.exp5Out), Actions.alpha(0, 10), Actions.removeActor()));
        }
        // Every named element whose key starts with "help" is exploded.
        for (String s : elements.named.keySet()) {
            if (s.startsWith("help")) {
                NeCommonAnimations.explode((MaImage) elements.named.get(s));
            }
        }
    }

    @Override
    public boolean loadingShow(String toDo) {
        // place logo
        boolean was = false;
        if (getRegion("loading") != null) {
            was = true;
            addToDo("delay:1:delayed" + toDo);
            loadingImage = addImage(new MaImage(), "loading", 0, 0, 0, 300, 10);
            loadingImage.setProportionalWidth(200);
            // Centers on a fixed 1280-wide layout, at x = 640.
            loadingImage.setCenterX(1280 / 2f);
            loadingImage.setY(App.py + 10);
            stage.addActor(loadingImage);
            loadingImage.addAction(Actions.alpha(0, 5));
        }
        return was;
    }

    public void sleep(int time) {
    }

    public void rebuildAtlasData() {
        // Repeats until update() reports that everything is loaded. Only then are atlases fetched
        // by name, in atlasNames order.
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

    public void fixWheel(NeCharacter character) {
        if (character.nucleus != null && character.nucleus.body != null) {
            // The cast requires a wheeled nucleus. Any other nucleus type throws here.
            NeNucleusWheeled n = (NeNucleusWheeled) character.nucleus;
            // If the wheel has drifted further than allowedWheelDistance from the body, it is
            // snapped back onto the body, keeping its own angle.
            if (n.body.getPosition().dst(n.wheel.getPosition()) > NeSettings.allowedWheelDistance) {
                n.wheel.setTransform(n.body.getPosition(), n.wheel.getAngle());
            }
        }
    }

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
        Stage res = new Stage(new ExtendViewport(App.width, App.height), new PolygonSpriteBatch());
        res.getCamera().translate(App.px, App.py, 0);
        return res;
    }

    public String selectCharacterSkin(String character, int multiplayerIndex) {
        return "default";
    }

    public String selectCharacter(String character, int multiplayerIndex) {
        return character;
    }

    @Override
    public void openScreen(String fName) {
        unloadLevel();
        removeHandArrow();
        super.openScreen(fName);
        if (controller != null)
            controller.selectingGroup = curIntGroup;
        if (fName.equals("selectlevel") && App.subsystem == MaSystem.TV)// show tap arrow on TV
            addHandArrow(curIntGroup);// needs to be, at least temoprary under this group

        if (fName.startsWith("level")) {
            state.status = MsiStatus.InGame;
        }

        // The loading image is dropped as soon as any screen opens.
        if (loadingImage != null) {
            loadingImage.remove();
            loadingImage = null;
        }
    }

    public void addHandArrow(Group gr) {
        if (controller != null) {
            // Only one hand arrow exists at a time. The previous one is removed first.
            removeHandArrow();
            MaImage hand = addElement(gr, new MaImage(), "touch", 0, 0, false);
            hand.setRotation(90);
            hand.setWidth(185);
            hand.setHeight(102);
            hand.setOriginCenter();
            hand.setX(App.width / 2f);
            hand.setY(App.height / 2f);
            // Pulses between scale 1.0 and 1.2 until removed.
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

    @Override
    public void executeXYAction(String action, float x, float y) {
        if (action.equals("moveMap") && grMap != null) {
            grMap.setX(grMap.getX() - x);
            grMap.setY(grMap.getY() - y);
            // Map panning is clamped to x in [-650, 25] and y in [-2200, 25].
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

    public void showStartLevel() {
        // show interface
        groups.get(1).getColor().a = 1;
        // Cleared before loading, so interface screens do not stack in group 1.
        groups.get(1).clear();
        loadScreen("interface/level-start", groups.get(1));
        groups.get(0).setVisible(false);
        state.status = MsiStatus.NotStarted;
        curIntGroup = groups.get(1);

        // Resets the timing sentinels. -1 means not set.
        state.timeEnd = -1;
        state.timePaused = 0;
        state.timePauseStarted = -1;
    }

    public void updateTime() {
        // for sub implementations
    }

    public void updateBeforeElements() {
        // for sub implementations
    }

    public void showFinishLevelMultiplayer() {
        showFinishLevel();
    }

    public void showFinishLevel() {
        touchpause = TOUCHPAUSE;
        // -1 means not yet finished, a value set by showStartLevel. Only the first call records
        // the end, so repeated calls keep the same total.
        if (state.timeEnd == -1)
            state.timeEnd = System.currentTimeMillis();
        // Milliseconds to seconds, for example 83500 ms gives 83.5.
        float total = (state.timeEnd - state.timeStart) / 1000f;
        float lastBest = leveldata.loadBestTime(state.episode, state.level);
        // A stored best of 0 means no record yet, so any time is saved.
        if (total < lastBest || lastBest == 0) {
            leveldata.saveBestTime(state.episode, state.level, total);
        }
        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        loadScreen("interface/level-finish", groups.get(1));
        groups.get(0).setVisible(false);
        state.status = MsiStatus.FinishedSuccess;
        curIntGroup = groups.get(1);
        // mark next level for pass
        if (state.episode == 'l') {
            float nextLevel = leveldata.loadLevelStatus(state.episode, state.level + 1);
            if (nextLevel < 0)
                leveldata.saveLevelStatus(state.episode, state.level + 1, -1);// just for pass
        }
        // Success overwrites the fail counter with -3. showFailLevel adds 1 to this value,
        // starting from 0 when nothing is stored.
        leveldata.saveSpecialValue(state.episode, state.level, "failed", -3);

    }

    public void showFailLevel() {
        touchpause = TOUCHPAUSE;
        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        loadScreen("interface/level-fail", groups.get(1));
        groups.get(0).setVisible(false);
        state.status = MsiStatus.FinishedFailure;
        curIntGroup = groups.get(1);
        float failed = leveldata.loadSpecialValue(state.episode, state.level, "failed", 0);
        leveldata.saveSpecialValue(state.episode, state.level, "failed", failed + 1);
    }

    public void showPauseLevel() {
        // Pausing is allowed only from InGame, so timePauseStarted is valid when hidePauseLevel
        // runs.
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
    }

    public void hidePauseLevel() {
        // Adds this pause's length to the running total of paused time.
        state.timePaused += System.currentTimeMillis() - state.timePauseStarted;

        groups.get(1).getColor().a = 1;
        groups.get(1).clear();
        groups.get(0).setVisible(true);
        state.status = MsiStatus.InGame;
        curIntGroup = groups.get(0);
    }

    @Override
    public void afterLoading(Group gr) {
        super.afterLoading(gr);
        if (specialElements.containsKey("_levelname")) {
            MaText m = (MaText) specialElements.get("_levelname");
            m.setText(leveldata.getLevelName(state.level, state.episode, true));
        }
        // Garbage collection is requested after the main screen loads.
        if (round.equals("mainscreen"))
            app.order("gc");
    }

    public void hideGameDialogs() {
        // Only acts in the "level" round. Success goes to level selection and failure restarts the
        // level.
        if (round.equals("level")) {
            if (state.status == MsiStatus.NotStarted) {
                state.status = MsiStatus.InGame;
                // The level clock starts when the start dialog is dismissed, not when the level is
                // loaded.
                state.timeStart = System.currentTimeMillis();
                groups.get(0).setVisible(true);
                groups.get(0).getColor().a = 0;
                // Group 0 fades in from alpha 0 while the dialog group fades out.
                groups.get(0).addAction(Actions.alpha(1, 10));
                groups.get(1).addAction(Actions.alpha(0, 10));

                curIntGroup = groups.get(0);
            } else if (state.status == MsiStatus.FinishedSuccess) {
                addToDo("selectlevel");
            } else if (state.status == MsiStatus.FinishedFailure) {
                restartLevel();
            }
        }
    }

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

    public void playSound(NeSoundType type, Object helper) {
    }

    @Override
    public Actor interfaceTouched() {
        if (Gdx.input.justTouched()) {
            firsttouch.set(Gdx.input.getX(), Gdx.input.getY());
            stage.screenToStageCoordinates(firsttouch);
            wasTouched = true;
        }
        // Fires once, on the first frame with no touch after a press. Positions are converted to
        // stage coordinates.
        if (wasTouched && !Gdx.input.isTouched()) {
            touch.set(Gdx.input.getX(), Gdx.input.getY());
            stage.screenToStageCoordinates(touch);
            wasTouched = false;
            justUntouched = true;
            Actor res = interfaceTouchedReact();
            // The start dialog is dismissed on release unless the justTouched field is set.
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

    public boolean touchDefault() {
        // run simple controller actions
        boolean res = false;
        // Select, Back, and, outside level rounds, B must all differ from -1. Otherwise back()
        // runs and the method returns true.
        if (controller.getButton(MaControllerKey.Select) != -1 && controller.getButton(MaControllerKey.Back) != -1 && (round.startsWith("level") || controller.getButton(MaControllerKey.B) != -1)) {
            // Directions are tested in the order Left, Right, Up, Down, so only one moves the
            // selection per call. A/X/Y are checked only when no direction is active.
            if (controller.getButton(MaControllerKey.Left) != 1 && !controller.getAxisClickLow(MaControllerKey.Axis1LR) && !controller.getAxisClickLow(MaControllerKey.AxisDpadLR)) {

                if (controller.getButton(MaControllerKey.Right) != 1 && !controller.getAxisClickHigh(MaControllerKey.Axis1LR) && !controller.getAxisClickHigh(MaControllerKey.AxisDpadLR)) {

                    if (controller.getButton(MaControllerKey.Up) != 1 && !controller.getAxisClickHigh(MaControllerKey.Axis1UD) && !controller.getAxisClickHigh(MaControllerKey.AxisDpadUD)) {
                        if (controller.getButton(MaControllerKey.Down) != 1 && !controller.getAxisClickLow(MaControllerKey.Axis1UD) && !controller.getAxisClickLow(MaControllerKey.AxisDpadUD)) {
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

    public boolean touchFlyReaction(NeCharacter actor) {
        if (actor.idata.inFlight > 0 && actor.idata.flyType == NeInteractFlyType.Normal) {
            MaInImage stick = ((MaInImage) specialElements.get("_Stick1"));
            // Alpha 1 marks the stick as held by continuousFinger. Any other alpha means no finger
            // owns it yet.
            if (stick.getColor().a == 1) {
                if (Gdx.input.isTouched(stick.continuousFinger)) {
                    touch.set(Gdx.input.getX(stick.continuousFinger), Gdx.input.getY(stick.continuousFinger));
                    stage.screenToStageCoordinates(touch);
                    // Offsets are scaled by half the stick width, so with a width of 200 a touch
                    // 50 units left of center gives 50 / 100 = 0.5. The vertical offset is divided
                    // by the width too.
                    float valuex = (stick.getCenterX() - touch.x) / (stick.getWidth() / 2f);
                    float valuey = (stick.getCenterY() - touch.y) / (stick.getWidth() / 2f);
                    // Clamp both axes to [-1, 1], so dragging far outside the stick never gives
                    // more than full speed.
                    if (valuex > 1)
                        valuex = 1;
                    if (valuey > 1)
                        valuey = 1;
                    if (valuex < -1)
                        valuex = -1;
                    if (valuey < -1)
                        valuey = -1;
                    // The sign is center minus touch, so a touch right of center is negative and
                    // becomes WalkRight with a positive strength.
                    if (valuex < 0)
                        actor.move(NeMoveType.WalkRight, this, -valuex);
                    else {
                        actor.move(NeMoveType.WalkLeft, this, valuex);
                        elements.stats.wentLeft = true;
                    }

                    // Stage y grows upward, so a touch above center gives a negative value and
                    // becomes WalkUp.
                    if (valuey < 0)
                        actor.move(NeMoveType.WalkUp, this, -valuey);
                    else
                        actor.move(NeMoveType.WalkDown, this, valuey);
                    return true;
                }
            } else// starting to touch
            {
                // Only pointers 0 to 4 are checked. The first one that is touching and within
                // twice the stick width by dstc takes the stick.
                for (int i = 0; i < 5; i++) {
                    if (Gdx.input.isTouched(i)) {
                        touch.set(Gdx.input.getX(i), Gdx.input.getY(i));
                        stage.screenToStageCoordinates(touch);
                        if (stick.dstc(touch) < stick.getWidth() * 2) {
                            stick.continuousFinger = i;
                            stick.getColor().a = 1;
                            // Alpha is now 1, so this call takes the held branch and recurses at
                            // most once.
                            return touchFlyReaction(actor);
                        }
                    }
                }
            }
            // Reached in flight whenever no finger is steering, including when the held finger has
            // lifted. Velocity is halved on every call, which acts as damping.
            actor.nucleus.body.setLinearVelocity(actor.nucleus.body.getLinearVelocity().x / 2, actor.nucleus.body.getLinearVelocity().y / 2);
        }
        return false;
    }
}
