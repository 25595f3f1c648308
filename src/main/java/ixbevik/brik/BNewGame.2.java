package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.tools.MaLevelMap;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;

/**
 * Screen that builds the tuning shop, normal and editor levels, and the extreme arena into the
 * grFirst, grSecond, grGame, grShadow and grLevelDialog groups.
 */
public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

    Group grFirst = new Group(); // first group
    Group grSecond = new Group(); // second group
    Group grGame = new Group(); // game group
    Group grShadow = new Group(); // shadow group
    Group grLevelDialog = new Group(); // dialog group

    BMiniOptionsButtons optionsButtons;
    BApp ap;

    public void drawTuningShop() {
        loadBack("back-7.jpg");
        unDrawLevel();
        round = "tuningshop";

        clearToFront(grSecond);
        clearGroup(grGame);
        clearGroup(grFirst);

        curIntGroup = grSecond;
        if (controller != null) {
            controller.selectingGroup = map.group;
        }

        if (!slowdevice) {
            drawStarParticles(grSecond, 100);
        }

        loadSVGScreen("interface/tuningshop.svg", grSecond);
        drawOptionsButtons(grSecond);

        stage.act(1f);

        if (App.subsystem == MaSystem.TV) {
            addHandArrow(grSecond);
        }

        // tuningshop.svg must define _gems, _lockpaddle0 to _lockpaddle6 and _paddle0 to _paddle6,
        // because the casts use them directly.
        MaInText gems = (MaInText) specialElements.get("_gems");
        long c = loadCLong("ggm", 0);
        gems.setText(c + "");

        // locks
        for (int i = 0; i < 7; i++) {
            MaInImage lock = (MaInImage) specialElements.get("_lockpaddle" + i);
            Preferences p = Gdx.app.getPreferences(App.prefix + "pref");
            // A paddle with no stored flag counts as locked.
            boolean isLocked = p.getBoolean("uPaddle" + i, true);
            if (i == 0) {
                isLocked = false;
            } // the first paddle is always unlocked
            if (!isLocked) {
                Logg.log("il:" + i + " NOPE");
                lock.setVisible(false);
            } else {
                Logg.log("il:" + i + " LOCKED");
            }

            MaInImage paddle = (MaInImage) specialElements.get("_paddle" + i);
            // The selected paddle is marked by swapping its region to buttonlight.
            if (i == currentPaddle) {
                paddle.region = getRegion("buttonlight");
            }
        }
    }

    BState state = new BState();
    IntArray wallItemsTop = new IntArray();
    Array<BWall> wallObjects = new Array<BWall>();
    Array<BBall> balls = new Array<BBall>();
    Array<BBonus> bonuses = new Array<BBonus>();
    Array<BBrick> bricks = new Array<BBrick>();

    public int arenaStopper = 0;

    BrikEditor editor;
    BPaddle paddle;

    BRemixer remixer;

    boolean firstTime2; // first time in game
    int lastLevelHelp;

    public int currentPaddle;

    public  void showExtreme(boolean forGood, float y) {
        MaImage e = addElement(grGame, new MaImage(), "extreme", 303, 38, false);
        e.setWidth(303);
        e.setHeight(38);

        e.posToXCenter();
        e.posToYCenter();

        // A y of -1 keeps the vertical centre.
        if (y != -1) {
            e.setY(y);
        }

        e.getColor().a = 0;

        // Only here is the image moved to grLevelDialog, where it stays after pulsing. The other
        // branch scales to zero and removes it.
        if (forGood) {
            grGame.removeActor(e);
            grLevelDialog.addActor(e);
            e.addAction(Actions.sequence(
                    Actions.scaleTo(2f, 2f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20)));
            e.getColor().a = 0;
            e.addAction(Actions.alpha(1, 20));
        } else {
            e.addAction(Actions.sequence(
                    Actions.scaleTo(2f, 2f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(1.1f, 1.1f, 20),
                    Actions.scaleTo(1f, 1f, 20),
                    Actions.scaleTo(0f, 0f, 20),
                    Actions.removeActor()
            ));
            // The fade runs 20 + 160 + 20 = 200 units, the same as the ten 20-unit scale steps, so
            // both sequences end together.
            e.addAction(Actions.sequence(
                    Actions.alpha(1, 20),
                    Actions.delay(160),
                    Actions.fadeOut(20),
                    Actions.removeActor()
            ));
        }

    }

    public void drawExtremeLevel() {
        ap.order("ads:hide");
        Logg.log("startDrawing");

        state.finishingBoost = 0;
        this.failedExtreme = false;

        this.arenaStopper = 20;
        
        App.playSound("drumfan4.ogg");

        App.playSound("extreme.ogg", 1f);
        int i;

        for (i = 0; i < bonuses.size; i++) {
            animateRemovalOfBonus(bonuses.get(i));
        }

        Array<BBrick> bricks2 = new Array<BBrick>();

        // Kept bricks are collected into bricks2 and the array is rebuilt afterwards, so no index
        // shifts while other bricks are removed.
        for (i = 0; i < bricks.size; i++) {
            BBrick b = bricks.get(i);
            if (b.type == -130 || b.type == -131 || b.type == -132 || b.type == -133 || b.type == -200 || b.type == -120 || b.type == -121) {
                bricks2.add(b);
            } else {
                if (b != null) {
                    b.remove();
                    if (b.body != null) {
                        MaPhys.destroyBody(b.body);

                        // Nulling the body makes crystalRefresh and other body checks skip this
                        // brick.
                        b.body = null;
                    }
                    if (b.shadow != null) {
                        b.shadow.remove();
                    }

                }
            }
        }

        bricks.clear();

        for (i = 0; i < bricks2.size; i++) {
            bricks.add(bricks2.get(i));
        }

        state.resetForArena();

        // With no editor yet, the editor is created and started and the method returns, so balls,
        // line and extreme state below are not set up on that call.
        if (state.episode == 'e') {
            BLevelLoader ll = new BLevelLoader(this);
            if (editor == null) {
                editor = new BrikEditor(this);
                // Editor levels are packed as episode*10 + level, for example 23 gives episode 2
                // and level 3. drawEditorLevel packs them the same way.
                BrikEditor.episode = state.level / 10;
                BrikEditor.level = state.level % 10;
                Logg.list(BrikEditor.episode, BrikEditor.level);
                editor.play();
                return;
            }
            editor.loadLevel(ll);
        } else if (state.episode == 'x') {
            remixer.load(state.episode, state.level);
        } else {
            BLevelLoader ll = new BLevelLoader(this);
            // The file name is the episode char followed by the level number, for example 'l' and
            // 12 give "levels/l12.svg".
            ll.load("levels/" + state.episode + state.level + ".svg");
        }

        for (i = 0; i < bricks.size; i++) {
            if (bricks.get(i).isStar()) {

                removeStar(bricks.get(i));
                bricks.get(i).act(1000);
                state.stars = 3;
            }

        }

        for (i = 0; i < balls.size; i++) {
            removeBall(balls.get(i), false);
        }

        balls.clear();
        state.balls = 0;

        addBallToStartPosition();

        state.lineCurrent = 0f;
        state.maxGems=20;
        updateLine();

        redrawLevelData();

        // startedFinishing is set to -2 here, after redrawLevelData, which stops updateScore from
        // adding points in the arena.
        state.extremeMode = true;
        state.minimum = 100;
        state.startedFinishing = -2;

        // This replaces the 3 set for star bricks above.
        state.stars = 4;
        Logg.log("setTo4Start2");

        showExtreme(false, -1);

    }

    public void drawEditorLevel() {

        state.episode = 'e';
        state.level = BrikEditor.episode * 10 + BrikEditor.level;
        drawLevel();

    }
    int drawSelectLevelWatchdog;
    MaLevelMap map;
    public boolean failedExtreme;
    public void drawLevel() {

        drawSelectLevelWatchdog = 0;

        // firstTime2 is cleared after the check, so it can skip the interstitial for one call
        // only.
        if (!firstTime2) {
            ap.order("ads:interstitial:show");
        }
        firstTime2 = false;

        if (controller != null) {
            controller.setGlobalDeadZone(0.05f);
        }
        
        this.failedExtreme=false;
        
        reloadDefaultPrefs();

        unDrawLevel();
        
        int i;
        // Episode 's' draws only level 1, the tuning shop. Other 's' levels draw nothing.
        if (state.episode == 's') {
            if (state.level == 1) {
                drawTuningShop();
            }
        } else {

            round = "game";

            playMusic();

            if (state.episode == 'e') {
                i = getRandomLevelBackground();
            } else {
                i = getLevelBackground(state.level, state.episode);
            }
            loadBack("back-" + i + ".jpg");
            
            initPhys(0, 0, true, 0);
            MaPhys.multiplier = 25F;

            phVelocity = 6;
            phPosition = 2;
            
            initLights();
            
            clearToFront(grFirst);
            clearGroup(grGame);
            clearGroup(grSecond);
            
            map.clear(this,false);
            
            curIntGroup = grFirst;
            if (!slowdevice) {
                drawStarParticles(grShadow, 100);
            }

            if (App.subsystem == MaSystem.TV) {
                loadSVGScreen("interface/level-tv.svg",grFirst);
            } else {
                loadSVGScreen("interface/level.svg",grFirst);
            }

            // State is reset before the level is loaded, so the loader sets values on a clean
            // state.
            state.reset();

            if (state.episode == 'e') {
                BLevelLoader ll = new BLevelLoader(this);
                if (editor == null) {
                    editor = new BrikEditor(this);
                    BrikEditor.episode = state.level / 10;
                    BrikEditor.level = state.level % 10;
                    Logg.list(BrikEditor.episode, BrikEditor.level);
                    editor.play();
                    return;
                }
                editor.loadLevel(ll);

            } else if (state.episode == 'x') {
                remixer.load(state.episode, state.level);
            } else {
                BLevelLoader ll = new BLevelLoader(this);
                ll.load("levels/" + state.episode + state.level + ".svg");
            }

            drawPaddle();
            movePaddleToStartPosition(true);

            showLevelDialog("start");

            drawOptionsButtons(grFirst);

            stage.act(1f);
            redrawLevelData();

            if (optionsButtons != null) {
                if (optionsButtons.optionsButton != null) {
                    optionsButtons.optionsButton.region = getRegion("pause");
                }
            }

            // These checks run in order, so a later match overwrites an earlier one. Level 'l' 90
            // ends at 40. Episodes not listed keep the value set by reset.
            if (state.episode == 'l' && state.level > 50) {
                state.maxGems = 20;
            }
            if (state.episode == 'l' && state.level > 70) {
                state.maxGems = 30;
            }
            if (state.episode == 'l' && state.level > 85) {
                state.maxGems = 40;
            }
            if (state.episode == 'b' && state.level > 10) {
                state.maxGems = 35;
            } else if (state.episode == 'b') {
                state.maxGems = 15;
            }
            if (state.episode == 'a' && state.level > 1) {
                state.maxGems = 20;
            }
            Logg.log("mg:"+state.maxGems);

            countBonuses();

            updateFollowers();
            
            updateDangerzone();

            if (App.subsystem == MaSystem.TV) {
                addHandArrow(grSecond);
                // On TV, controller is dereferenced without a null check.
                controller.handArrow.clearActions();
                controller.handArrow.setScale(0.5f, 0.5f);
                controller.handArrow.getColor().a = 0.5f;
                // The hand arrow sweeps from x -160 to 880 and back, 120 units each way, with no
                // end.
                controller.handArrow.addAction(Actions.forever(Actions.sequence(Actions.moveTo(-160, controller.handArrow.getY(), 120), Actions.moveTo(880, controller.handArrow.getY(), 120))));
            }
            
            crystalRefresh();

        }
    }

    /**
     * A -151 brick is solid and lit only while crystal is 1, and a -152 brick only while crystal
     * is 2. Otherwise it is dimmed to 0.1 and its body is turned off. -154 and -155 bricks change
     * tint only, to match crystal2 being 3 or 4. Bricks with no body are skipped.
     */
    public void crystalRefresh() {
        for (BBrick b:bricks) {
           if (b.body!=null&&b.type == -151 && b.counter > -1000) {
            if (state.crystal == 1) {
                b.getColor().r = 1;
                b.getColor().g = 1;
                b.getColor().b = 1;
                
                b.body.setActive(true);
            } else {
                b.getColor().r = 0.1f;
                b.getColor().g = 0.1f;
                b.getColor().b = 0.1f;
                
                b.body.setActive(false);
            }
            } else if (b.body!=null&&b.type == -152 && b.counter > -1000) {
            if (state.crystal == 2) {
                b.getColor().r = 1;
                b.getColor().g = 1;
                b.getColor().b = 1;
                
                b.body.setActive(true);
            } else {
                b.getColor().r = 0.1f;
                b.getColor().g = 0.1f;
                b.getColor().b = 0.1f;
                
                b.body.setActive(false);
            }
            }
         
            if (b.body!=null&&b.type == -154 && b.counter > -1000) {
                if (state.crystal2 == 3) {
                    b.getColor().r = 1;
                    b.getColor().g = 1;
                    b.getColor().b = 1;
                } else {
                    b.getColor().r =  0.4f;
                    b.getColor().g =  0.4f;
                    b.getColor().b =  0.4f;
                }
            } else if (b.body!=null&&b.type == -155 && b.counter > -1000) {
                if (state.crystal2 == 4) {
                    b.getColor().r = 1;
                    b.getColor().g = 1;
                    b.getColor().b = 1;
                } else {
                    b.getColor().r =  0.4f;
                    b.getColor().g =  0.4f;
                    b.getColor().b =  0.4f;
                } 
            }
            
        }
    }

    public void updateDangerzone() {
        if (wallItemsTop != null) {
            // Loops over the size of wallItemsTop but reads wallObjects, so wallObjects must hold
            // at least that many entries.
            for (int i = 0; i < wallItemsTop.size; i++) {
                BWall wall = wallObjects.get(i);
                if (wall != null && wall.image != null) {
                    if (state.dangerzone == 0) {
                        wall.image.region = getRegion("blueband");
                    } else {
                        wall.image.region = getRegion("redband");
                    }
                }
            }
        }
    }

    public void showLevelHelp(int nr) {

        // Help appears only on level 'l' 1 and not on TV. Hint 1 needs lastLevelHelp 0 and hint 2
        // needs lastLevelHelp 1.
        if (state.level == 1 && state.episode == 'l' && lastLevelHelp <= 1 && App.system != MaSystem.TV) {

            // Clearing the group removes an earlier hint before the next one is drawn.
            map.group.clear();

            if (nr == 1 && lastLevelHelp == 0) {

                MaImage e = addElement(map.group, new MaImage(), "touch", 450, 700, false);
                e.setRotation(90);
                e.setWidth(109.200005f);
                e.setHeight(61.2f);
                e.addAction(Actions.sequence(
                        Actions.fadeIn(20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.scaleTo(1.1f, 1.1f, 20),
                        Actions.scaleTo(1f, 1f, 20),
                        Actions.fadeOut(20),
                        Actions.removeActor()
                ));

            } else if (nr == 2 && lastLevelHelp == 1) {

                MaImage e = addElement(map.group, new MaImage(), "touch", paddle.getX(), paddle.getY() - 50, false);
                e.setRotation(90);
                e.setWidth(109.200005f);
                e.setHeight(61.2f);

                e.addAction(Actions.sequence(
                        ActionMoveCircular.actionEllipse(paddle.getX(), paddle.getY() - 50, 100, 50, 1, false, 100),
                        ActionMoveCircular.actionEllipse(paddle.getX(), paddle.getY() - 50, 100, 50, 1, false, 100)
                ));

                e.addAction(Actions.sequence(
                        Actions.alpha(0),
                        Actions.alpha(1, 20),
                        Actions.delay(200),
                        Actions.fadeOut(20),
                        Actions.removeActor()
                ));
                // One step is run now so alpha(0) applies before the first draw.
                e.act(1f);
            }

            // This is set even when no hint was drawn. Calling with 2 first sets it to 2 and turns
            // off all later hints.
            lastLevelHelp = nr;

        }

    }

    public void hideLevelHelp() {

    }

    int bonusMultiplier;
    StringBuilder sBuilder;
    /**
     * Points and gems are added only if ignoreFinishing is set, startedFinishing is -1, or the
     * last arena level is reached. drawExtremeLevel sets startedFinishing to -2, so plain calls
     * add nothing there until that changes.
     */
    public void updateScore(int points, int gems, boolean ignoreFinishing) {
        
        if (ignoreFinishing || state.startedFinishing == -1 || (state.arenaLevels != null && state.arenaCurrent >= state.arenaLevels.length - 1)) {
            // Only points are scaled by bonusMultiplier, not gems. With a multiplier of 3, 50
            // points add 150.
            state.points += bonusMultiplier * points;
            state.gems += gems;
            
            if (specialElements.containsKey("_score")) {
                MaInText t = (MaInText) specialElements.get("_score");
                buildStringWithInt("", state.points);
                t.label.setText(sBuilder);
            }
            
        }

    }
    
    /**
     * Adds points with no multiplier and no finishing check, and leaves gems unchanged.
     */
    public void updateScoreSimple(int points) {
        
            state.points += points;
                       
            if (specialElements.containsKey("_score")) {
                MaInText t = (MaInText) specialElements.get("_score");
                buildStringWithInt("", state.points);
                t.label.setText(sBuilder);
            }

    }

    boolean slowdevice;
    MaController controller;

}
