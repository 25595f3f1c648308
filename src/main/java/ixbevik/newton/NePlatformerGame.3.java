package ixbevik.newton;

import bitfirepp.PostProcessor;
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
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.TimeLogger;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction {
    public MaController controller;
    MaImage loadingImage;
    protected PostProcessor pp;
    public NePlatformerElements elements;
    public int multiplayer;
    public float fpsAverage = 0;
    long fpsTimes=0;
    public boolean ppOn;
    public RayHandler rayHandler;
    protected NePostProcessing postprocessing;
    protected boolean ppOnlyBack;
    public int waitingForButton;
    public int waitingForButtonPlayer;
    public int waitingForButtonNr;
    public int waitingForButtonCounter;
    public MaControllerSetting[] players;

    /**
     * Reports whether another mapping already uses this button on this controller. The slot being
     * reassigned is skipped; waitingForButtonPlayer counts from 1 and waitingForButtonNr is the
     * index in that player's map. Only mapping entries of type 2 count.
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
     * Both actions loop forever, so call this once per actor or the loops stack. Quicksand pulses
     * between alpha 0.85 and 0.95; any other field pulses between 0.45 and 0.55. Both stretch
     * vertically by 5%, taking 60 seconds each way.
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
     * Running mean of App.lastFpsCount, skipping the first 100 frames. Example: with an average of
     * 60 over 10 samples, a reading of 30 gives (600+30)/11 ≈ 57.3.
     */
    public void averageFPS() {
        if (frame > 100) {
            fpsAverage = (fpsAverage*fpsTimes+App.lastFpsCount) / (fpsTimes+1);
            fpsTimes++;

            // After 200 samples the weight drops back to 10, so later readings move the average
            // faster.
            if (fpsTimes > 200) {
                fpsTimes = 10;
                // Post-processing turns on above 50 fps, and only when App.realwi is over 400. It
                // turns off below 28. Between those limits it stays as it is, so it does not
                // flicker on and off.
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

    @Override
    public void update(long frame, int dropped) {
        // While pause is above zero, the whole frame is used up counting it down, and super.update
        // is skipped.
        if (pause > 0)
            pause--;
        else {
            TimeLogger.timeLog("beforeUpdate");
            super.update(frame, dropped);
            // When paused, the elements and the level time stand still, but input waiting and fps
            // averaging still run.
            if (state.status != MsiStatus.Paused) {
                updateBeforeElements();
                elements.update();
                updateTime();
            }

            TimeLogger.timeLog("afterElements&Update");

            // Frames with drops are left out so they do not pull the average down.
            if (dropped == 0)
                averageFPS();

            if (waitingForButton > 0) {
                // Mode 1 waits a fixed 300 frames and then reopens the screen for the current
                // round.
                if (waitingForButton == 1) { // time out after 300 frames
                    waitingForButtonCounter++;
                    if (waitingForButtonCounter > 300) {
                        waitingForButton = 0;
                        waitingForButtonCounter = 0;
                        openScreen(round);
                    }
                } else {
                    // Any value above 1 also times out after 300 frames. Before that it counts
                    // down only on frames with no input held.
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
                                // Returning here leaves update for this frame, so waitingForButton
                                // is not decremented while input is held.
                                for (int b = 0; b < 254; b++)
                                    if (m.controller.getButton(b))
                                        return;
                                for (int b = 0; b < 254; b++)
                                    if (m.controller.getAxis(b) >= 1) {
                                        // Axis 8 is ignored. An axis counts as held only at full
                                        // deflection, ±1 or beyond.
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
                        if (!wait)
                            waitingForButton--;
                    }
                }
            }
        }
    }

    @Override
    public void openLevel(char episode, int levelnr) {
        // The old level is torn down before the base class loads the new one. The title counter
        // and level name are set after, once state.level and state.episode hold the new values.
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

    public void unloadLevel() {
        // Re-reads the music preference, which is on by default, and stops music if it was turned
        // off.
        App.isMusicOn = Gdx.app.getPreferences(App.prefix + "pref").getBoolean("musicOn", true);
        if (!App.isMusicOn)
            app.musicStop();
        // Setting None first makes ppSetEffect return at once, so no effect carries into the next
        // level.
        postprocessing = NePostProcessing.None;
        ppSetEffect();
        specialZones.clear();
        state.clear();
        stGame.clear();
        grLevel.clear();

        setup();
        float zoom = -1;
        boolean fixzoom = false;
        if (elements != null)
            if (elements.smartcamera != null) {
                elements.smartcamera.clearRotation();
                // A firstZoom above -1000 means a stored zoom is present. The camera zoom is set
                // to its negation before the elements are rebuilt.
                if (elements.smartcamera.firstZoom > -1000) {
                    ((OrthographicCamera) stGame.getCamera()).zoom = -elements.smartcamera.firstZoom;
                    fixzoom = true;
                }
            }


        // The elements and their world are rebuilt for every level. start needs this game
        // instance.
        elements = new NePlatformerElements();
        elements.start(this);
        if (fixzoom) {
            elements.smartcamera.firstZoom = zoom;
        }
        if (elements != null & elements.smartcamera != null)
            elements.smartcamera.cameraBorder=null;

    }

    /**
     * A character body. It is not allowed to sleep, so it keeps reacting with no contacts or
     * forces, and its rotation is fixed so it stays upright.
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

    public void ppCreate() {
        // The old processor is disposed before a new one replaces it, so its resources are not
        // leaked and effects from an earlier mode do not stack.
        if (pp != null)
            pp.dispose();

        // Set before the PostProcessor is built, so shader paths resolve under shaders/.
        ShaderLoader.BasePath = "shaders/";
        pp = new PostProcessor(false, false, false);
    }

    /**
     * Rebuilds pp for the current postprocessing mode. With ppOn false, the mode is forced to None
     * and nothing is built.
     */
    public void ppSetEffect() {
        if (postprocessing == NePostProcessing.None)
            return;

        if (!ppOn)
            postprocessing = NePostProcessing.None;
        else {

            ppCreate();

            ppOnlyBack=false;
            // The Background variants are rendered only over the background layer; see renderPP.
            if (postprocessing == NePostProcessing.GreyscaleBackground
                    || postprocessing == NePostProcessing.BloomBackground
                    || postprocessing == NePostProcessing.BlurBackground
                    || postprocessing == NePostProcessing.BloomGreyscaleBackground)
                ppOnlyBack = true;
            // This chain and the one after it each match at most one mode, so one mode adds its
            // own effects only.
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
                // Bloom works at a quarter of the screen size, e.g. 1280x720 gives a 320x180
                // buffer. The same scale is used below.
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
                // The intensity and LUT are set after the effect is added; they use the back0.png
                // texture as the lookup table.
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

                // Phones and tablets get a plain vignette in place of the full CRT chain.
                if (App.isSystem(MaSystem.PhoneTablet)) {
                    Vignette vignette = new Vignette((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f), false);
                    pp.addEffect(vignette);
                } else {
                    // The CRT features are bit flags combined with OR. CRTSimple uses the same set
                    // without ScanDistortion.
                    int effects = CrtScreen.Effect.PhosphorVibrance.v | CrtScreen.Effect.Tint.v | CrtScreen.Effect.Scanlines.v | CrtScreen.Effect.Vignette.v | CrtScreen.Effect.TweakContrast.v | CrtScreen.Effect.ScanDistortion.v;
                    // The CRT pass runs at half the screen size, e.g. 1280x720 gives 640x360.
                    CrtMonitor crttv = new CrtMonitor((int) (Gdx.graphics.getWidth() * 0.5f), (int) (Gdx.graphics.getHeight() * 0.5f), false, false, CrtScreen.RgbMode.ChromaticAberrations, effects);
                    crttv.setTint(1f, 1f, 1.0f);

                    // The effects are added as curvature, then vignette, then the CRT monitor.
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
    @Override
    public void resume() {
        // Lets pp restore its GPU resources when the app resumes.
        if (pp != null)
            pp.rebind();
    }
    /**
     * Draws one frame through the post-processor. Nothing is drawn while pause is above zero.
     */
    public void renderPP() {
        if (pause <= 0) {
            if (postprocessing != NePostProcessing.None)
                if (pp == null) // created lazily
                    ppCreate();
            if (!ppOn)
                postprocessing = NePostProcessing.None;
            else {

                pp.capture();

                renderClear();

                // While assets are still loading, only progress is updated, and the scene is not
                // drawn.
                if (!manager.update()) {
                    updateProgress();
                    return;
                } else {
                    // A null font marks the first frame after loading ends, so the finishing hooks
                    // run once.
                    if (font == null) {
                        updateProgress();
                        finishLoading();
                        finishedLoading();
                    }
                    drawBackground();
                    if (postprocessing != NePostProcessing.None)
                        if (ppOnlyBack) {
                            pp.render();
                    }

                    if (stGame != null)
                        stGame.draw();
                    drawForeground();
                    // Otherwise the effect covers the background, the game stage and the
                    // foreground. The UI stage, the elements and the lights are drawn after it and
                    // are never processed.
                    if (!ppOnlyBack) {
                        pp.render();
                    }
                    stage.draw();
                    if (elements != null)
                        elements.draw();
                    if (rayHandler!=null) {
                        if (state.status != MsiStatus.Paused) {
                            // The camera matrix is scaled by MaPhys.multiplier to match the lights
                            // to world coordinates. Lights are not updated or drawn while paused.
                            rayHandler.setCombinedMatrix(stGame.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
                            rayHandler.updateAndRender();
                        }
                    }



                }
            }


        }
    }

}
