package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;

import ixbevik.hermes.Hermes;
import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaScreen;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVGClean;
import ixbevik.svg.MaSVGInterfaceLoader2;

public abstract class Msi extends MaScreen {
    /**
     * Holds the level's content. openLevel inserts it behind the interface when there is no game
     * stage, or puts it into stGame.
     */
    public Group grLevel;
    /**
     * Supplies level, episode and score. A status of Paused stops update from acting the stages.
     */
    public MsiState state;
    /**
     * Frame of the first Back press on the main screen. Zero means no press has been recorded.
     */
    public long lastBack;
    /**
     * Holds the open dialog. showDialog removes the previous one, so at most one exists at a time.
     */
    Group dialog;
    /**
     * Created lazily and shared by all instances, and reused for every measurement in
     * getFontBoundsWidth.
     */
    private static GlyphLayout glyphLayout;
    public static long currentFrame = 0;
    protected MsiLevelData leveldata;
    /**
     * Shared pool that starts with room for 16 vectors and keeps at most 100 free ones.
     */
    public static Pool<Vector2> poolOfVectors = new Pool<Vector2>(16, 100) {
        @Override
        protected Vector2 newObject() {
            return new Vector2();
        }
    };

    protected MaSVGClean levelloader;
    public Array<TextureAtlas> atlases = new Array<TextureAtlas>();
    public Array<Group> groups = new Array<Group>();
    public Stage stGame;
    /**
     * Kept in the same order as atlases after finishLoading rebuilds them, which getAnimationAtlas
     * relies on when it maps a name to an index.
     */
    protected Array<String> atlasNames = new Array<String>();
    /**
     * Keyed by file name without the "gfx/" prefix. A null value marks a texture that is queued
     * but not yet fetched from the manager.
     */
    public HashMap<String, Texture> textures = new HashMap<String, Texture>();
    /**
     * Full asset path of the one tracked font. When it is empty, finishLoading sets font to null.
     */
    public String fontName = "";
    public Pool<MaImage> poolOfImages = new Pool<MaImage>(64, 300) {
        @Override
        protected MaImage newObject() {
            return new MaImage();
        }
    };

    protected long backpressedFrame = 0;
    /**
     * Set on the frame a touch starts and cleared on release. justUntouched is true only for that
     * release frame.
     */
    public boolean wasTouched = false;
    public boolean justUntouched = false;
    public Vector2 firsttouch = new Vector2(0, 0);
    /**
     * Largest drag, in stage units, that still counts as a tap. The value -1 turns the check off.
     */
    public float allowedTouchDistance = -1;

    /**
     * While above zero, update does nothing and render only clears the screen.
     */
    public int pause = 0;
    protected Texture loadingBar;

    protected MaImage loadingLogo;
    protected MaImage loadingBarImage;

    /**
     * Created only when Hermes.isPresent(). When it is null, gl returns text unchanged.
     */
    public Hermes hermes;

    public Msi(App a) {
        super(a);
        grLevel = new Group();

        clearArrays();
        a.loadSounds();

        if (Hermes.isPresent()) {
            hermes = new Hermes();
            hermes.init();
        }

        // preOpenScreen swaps these two groups. After a swap, index 0 holds the screen being
        // opened.
        groups.add(new Group());
        groups.add(new Group());
    }

    /**
     * All three folders are cached before the interface is marked as cached, and that mark makes
     * doOpenScreen and showDialog use .pak files instead of SVG.
     */
    public void cacheFolders() {
        MaFileCache.loadFolder("interface/");
        MaFileCache.loadFolder("interface-vertical/");
        MaFileCache.loadFolder("interface-horizontal/");
        App.setInterfaceCached();
    }

    /**
     * cacheFolders runs before openScreen so that the main screen takes the .pak path. font is
     * dereferenced here, so a font must already have been loaded.
     */
    public void defaultFinishLoading() {
        cacheFolders();

        openScreen("mainscreen");
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font.setUseIntegerPositions(true);
        App.setDontDuplicateSounds();
    }

    /**
     * Picks at most one platform suffix, and the iOS check wins. Then it tries the orientation
     * folder. Example: "interface/menu" on a landscape desktop becomes "interface/menu-desktop" if
     * that pak exists, then "interface-horizontal/menu-desktop" if that one exists too.
     */
    public void loadPAK(String name, Group gr) {
        MaSVGInterfaceLoader2 il = new MaSVGInterfaceLoader2(this, gr, 0);

        // platform specific variants of the screen take precedence
        if (App.system == MaSystem.iOS && MaFileCache.has(name + "-ios.pak")) name = name + "-ios";
        else if (App.subsystem == MaSystem.Desktop && MaFileCache.has(name + "-desktop.pak")) name = name + "-desktop";
        else if (App.subsystem == MaSystem.TV && MaFileCache.has(name + "-tv.pak")) name = name + "-tv";

        // The orientation swap is tested on the already-suffixed name, so a suffixed variant must
        // also exist in the orientation folder to be used.
        if (App.width > App.height) {
            String i = name.replace("interface/", "interface-horizontal/");
            if (MaFileCache.has(i + ".pak")) name = i;
        } else {
            String i = name.replace("interface/", "interface-vertical/");
            if (MaFileCache.has(i + ".pak")) name = i;
        }

        il.loadPak(name + ".pak");
        // Runs right after the layout is built, so the loading view and the _fps text are cleared
        // once the screen is filled.
        afterLoading(gr);
    }

    public abstract void drawBackground();

    public abstract void finishedLoading();

    @Override
    public void afterLoading(Group gr) {
        if (loadingLogo != null) loadingLogo.remove();
        if (loadingBarImage != null) loadingBarImage.remove();
        // Level data is skipped while it is paused.
        if (leveldata != null && !leveldata.paused) {
            leveldata.afterLoading(this, gr);
        }

        if (specialElements.containsKey("_fps")) ((MaInText) specialElements.get("_fps")).setText("");
    }

    public boolean isScrollable() {
        return false;
    }

    public String getAnimationAtlasName(String state) {
        return "interface.atlas";
    }

    /**
     * Searches atlasNames linearly, and the index stops at atlasNames.size when nothing matches.
     * That falls back to the first atlas. Example: names ["gfx/a.atlas", "gfx/interface.atlas"]
     * give index 1. With no atlases at all, get(0) throws.
     */
    public TextureAtlas getAnimationAtlas(String state) {
        String i = getAnimationAtlasName(state);

        int an = 0;
        for (String n : atlasNames) {
            if (n.equals("gfx/" + i)) break;
            an++;
        }

        return atlases.size > an ? atlases.get(an) : atlases.get(0);
    }

    public boolean hasOptions() {
        return false;
    }

    @Override
    public String gl(String t) {
        return hermes != null ? hermes.gl(t) : t;
    }

    public void newtonPreSolve(Contact contact, Manifold oldManifold) {
    }

    public void newtonPostSolve(Contact contact, ContactImpulse impulse) {
    }

    abstract public void action(Object o, String fi, int id);

    /**
     * Resets a pooled image before reuse and looks up its region by name, which is null when no
     * atlas or texture matches. The origin is set to the centre, so rotation turns the image about
     * its middle.
     */
    public MaImage addImage(MaImage i, String name, float xxx, float yyy, float rr, float width, float height) {
        i.reset();
        i.setName(name);
        i.region = getRegion(name);
        i.setX(xxx);
        i.setY(yyy);
        i.setRotation(rr);
        i.setWidth(width);
        i.setHeight(height);
        i.setOriginX(i.getWidth() / 2);
        i.setOriginY(i.getHeight() / 2);
        i.setVisible(true);

        if (width < 0) width = -width;

        if (height < 0) height = -height;

        return i;
    }

    /**
     * Takes the region directly and does not call reset, so values left on the image by earlier
     * use are kept unless they are set here.
     */
    public static MaImage addImage(MaImage i, String name, TextureRegion region, float xxx, float yyy, float rr, float width, float height) {
        i.setName(name);
        i.region = region;
        i.setX(xxx);
        i.setY(yyy);
        i.setRotation(rr);
        i.setWidth(width);
        i.setHeight(height);
        i.setOriginX(i.getWidth() / 2);
        i.setOriginY(i.getHeight() / 2);
        i.setVisible(true);

        if (width < 0) width = -width;

        if (height < 0) height = -height;

        return i;
    }

    public void newtonContactBegin(Contact contact) {
    }

    public void newtonContactEnd(Contact contact) {
    }

    @Override
    protected void checkBackKey() {
        // key codes 4 (Android's Back) and Escape both count as 'Back'
        if (Gdx.input.isKeyPressed(4) || (Gdx.input.isKeyPressed(Keys.ESCAPE) && finishIn == -1L)) {
            // Only this line sets the flag. The else-if branch needs both keys released, so while
            // either key is held neither branch clears the flag.
            backpressed = true;
        } else if (!Gdx.input.isKeyPressed(4) && !Gdx.input.isKeyPressed(Keys.ESCAPE)) {
            // back() fires on release, after the key has been seen held, so holding the key
            // triggers it once. Escape starts a press only while finishIn is -1.
            if (backpressed) back();
            backpressed = false;
        }
    }

    // override this to do something on Android's 'Back' key
    @Override
    public void back() {
        if (round.startsWith("mainscreen"))
        {
            // The first press on the main screen only records the frame and tells once. A press
            // two or more frames later exits: one Escape reaches back() on its release
            // (checkBackKey) and on the next frame (a controller's keyboard Back). TV and desktop
            // exit on the first press. preOpenScreen resets lastBack to 0.
            if (lastBack != 0 && frame > lastBack + 1) {
                app.order("isend");
                Gdx.app.exit();
            } else if (lastBack == 0) {
                if (App.isSystem(MaSystem.TV) || App.isSystem(MaSystem.Desktop)) {
                    app.order("isend");
                    Gdx.app.exit();
                }
                lastBack = frame;
                app.order(":" + app.gl("Push back again to exit."));
            }
        }
    }

    /**
     * Queues the texture and leaves a null placeholder, which finishLoadingTextures or
     * finishLoading later replaces with the loaded texture.
     */
    public void loadTexture(String name) {

        manager.load("gfx/" + name, Texture.class);
        textures.put(name, null);
    }

    /**
     * Skips atlases the manager already holds. The name is recorded so finishLoading can fetch the
     * atlas in queue order.
     */
    public void loadAtlas(String name) {
        if (!manager.isLoaded("gfx/" + name)) {
            manager.load("gfx/" + name, TextureAtlas.class);

            atlasNames.add("gfx/" + name);
        }
    }

    /**
     * Only the manager entry and the name are removed. The atlases array keeps its entry until
     * finishLoading rebuilds it from atlasNames.
     */
    public void unloadAtlas(String name) {
        if (manager.isLoaded("gfx/" + name)) {
            manager.unload("gfx/" + name);
        }

        if (atlasNames.contains("gfx/" + name, false)) {
            atlasNames.removeValue("gfx/" + name, false);
        }
    }

    /**
     * Only one font is tracked, so a later call replaces fontName.
     */
    public void loadFont(String name) {
        manager.load("fonts/" + name, BitmapFont.class);
        fontName = "fonts/" + name;
    }

    /**
     * Expects the full asset path including "fonts/", unlike loadFont, which adds that prefix
     * itself.
     */
    public BitmapFont getFont(String name) {
        BitmapFont f;
        f = manager.get(name, BitmapFont.class);
        f.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return f;
    }

    /**
     * Fills only entries that are still null, so textures already fetched keep their state. Each
     * queued texture must have finished loading in the manager.
     */
    public void finishLoadingTextures() {
        for (String n : textures.keySet()) {
            if (textures.get(n) == null) {
                textures.put(n, manager.get("gfx/" + n, Texture.class));
                textures.get(n).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
    }

    /**
     * Blocks until the queue is done. It then disposes the loading view's textures and clears the
     * stage, which removes the loading actors.
     */
    public void finishLoading() {
        if (!manager.update()) manager.finishLoading();

        if (loading != null) {
            loading.dispose();
            loading = null;
        }

        if (loadingBar != null) {
            loadingBar.dispose();
            loadingBar = null;
        }

        stage.clear();

        // Rebuilt from scratch so each index matches atlasNames, including after unloadAtlas has
        // removed names.
        atlases.clear();
        for (String n : atlasNames) {
            atlases.add(manager.get(n, TextureAtlas.class));
        }

        for (String n : textures.keySet()) {
            textures.put(n, manager.get("gfx/" + n, Texture.class));
            textures.get(n).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        if (!fontName.equals("")) {
            font = manager.get(fontName, BitmapFont.class);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } else {
            // render treats a null font as loading not yet finished, so with no font name this
            // branch of render runs again on each frame.
            font = null;
        }
    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(String name) {
        TextureAtlas.AtlasRegion r = null;

        for (int i = 0; i < atlases.size; i++) {
            r = atlases.get(i).findRegion(name);
            if (r != null) return r;
        }

        // maybe a single texture?
        if (textures.containsKey(name + ".png")) {
            Texture t = textures.get(name + ".png");
            r = new TextureAtlas.AtlasRegion(t, 0, 0, t.getWidth(), t.getHeight());
        } else if (textures.containsKey(name + ".jpg")) {
            Texture t = textures.get(name + ".jpg");
            r = new TextureAtlas.AtlasRegion(t, 0, 0, t.getWidth(), t.getHeight());
        }

        return r;
    }

    /**
     * Bar and logo width is 550 in portrait and 700 in landscape. The logo keeps its aspect ratio:
     * a 1000x400 logo at width 700 becomes 700x280. If neither image pair exists, loading finishes
     * immediately.
     */
    public void updateProgress() {
        int width;
        if (App.width < App.height) width = 550;
        else width = 700;

        if (loading == null) {
            if (Gdx.files.internal("gfx/loading-logo.png").exists() && Gdx.files.internal("gfx/loading-bar.png").exists()) {
                loading = new Texture(Gdx.files.internal("gfx/loading-logo.png"));
                loading.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                loadingBar = new Texture(Gdx.files.internal("gfx/loading-bar.png"));

                loadingLogo = new MaImage(loading);
                loadingBarImage = new MaImage(loadingBar);

                float wi = loadingLogo.getWidth();
                loadingLogo.setWidth(width);
                loadingLogo.setHeight(loadingLogo.getHeight() * (loadingLogo.getWidth() / wi));
                loadingLogo.posToXCenter();
                loadingLogo.posToYCenter();

                // The bar starts at the logo's bottom-left corner and overlaps its lower edge. In
                // the loading-line layout below, the bar sits 40 units under the logo instead.
                loadingBarImage.setY(loadingLogo.getY());
                loadingBarImage.setX(loadingLogo.getX());
                loadingBarImage.setHeight(15);
                loadingBarImage.setWidth(manager.getProgress() * width);

                stage.addActor(loadingLogo);
                stage.addActor(loadingBarImage);
            } else if (Gdx.files.internal("gfx/loading-logo.png").exists() && Gdx.files.internal("gfx/loading-line.png").exists()) {
                loading = new Texture(Gdx.files.internal("gfx/loading-logo.png"));
                loading.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                loadingBar = new Texture(Gdx.files.internal("gfx/loading-line.png"));

                loadingLogo = new MaImage(loading);
                loadingBarImage = new MaImage(loadingBar);

                float wi = loadingLogo.getWidth();
                loadingLogo.setWidth(width);
                loadingLogo.setHeight(loadingLogo.getHeight() * (loadingLogo.getWidth() / wi));
                loadingLogo.posToXCenter();
                loadingLogo.posToYCenter();

                loadingBarImage.setY(loadingLogo.getY() - 40);
                loadingBarImage.setX(loadingLogo.getX());
                loadingBarImage.setHeight(20);
                loadingBarImage.setWidth(manager.getProgress() * width);

                stage.addActor(loadingLogo);
                stage.addActor(loadingBarImage);
            } else {
                finishLoading();
            }
        } else {
            // Later calls only resize the bar. Example: progress 0.5 in landscape gives a width of
            // 350.
            loadingBarImage.setWidth(manager.getProgress() * width);
            if (pause <= 0) stage.draw();
        }
    }

    public void drawForeground() {
    }

    public static float getFontBoundsWidth(BitmapFont f, String t) {
        if (glyphLayout == null) {
            glyphLayout = new GlyphLayout();
        }

        // The layout is reused, so each call replaces the previous measurement.
        glyphLayout.setText(f, t);
        return glyphLayout.width;
    }

    @Override
    public void render() {
        // Back-to-front order is background, game stage, foreground, then the interface stage.
        renderClear();
        if (pause <= 0) {
            if (!manager.update()) {
                updateProgress();
            } else {
                // This branch runs once loading has finished and before a font has been fetched.
                // finishedLoading comes last, so subclasses can use atlases, textures and the font
                // there.
                if (font == null) {
                    updateProgress();
                    finishLoading();
                    finishedLoading();
                }

                drawBackground();

                if (stGame != null) stGame.draw();
                
                drawForeground();

                stage.draw();
            }
        }
    }
    
    @Override
    public Actor interfaceTouched() {
        Actor k = null;
        if (Gdx.input.justTouched()) {
            wasTouched = true;
            firsttouch.set(Gdx.input.getX(), Gdx.input.getY());
            stage.screenToStageCoordinates(firsttouch);
        }

        if (wasTouched && !Gdx.input.isTouched()) {
            touch.set(Gdx.input.getX(), Gdx.input.getY());
            stage.screenToStageCoordinates(touch);
            wasTouched = false;
            justUntouched = true;

            if (allowedTouchDistance == -1 || !(firsttouch.dst(touch) > allowedTouchDistance))
                k = interfaceTouchedReact();
        } else {
            justUntouched = false;
            // justTouched is cleared only once no finger is down.
            if (!Gdx.input.isTouched()) justTouched = false;
        }
        return k;
    }

    public Camera getLevelCamera() {
        // Falls back to the interface stage's camera when there is no game stage.
        return stGame == null ? stage.getCamera() : stGame.getCamera();
    }

    public void touch() {
        interfaceTouched();
    }

    /**
     * Does nothing unless the current layout has a "_score" element.
     */
    public void updateScore() {
        if (specialElements.containsKey("_score")) {
            MaInText text = (MaInText) specialElements.get("_score");
            text.setText("" + state.lastscore);
        }
    }

    /**
     * The label is rewritten only when state.updateScore() returns true.
     */
    public void synchroniseScore() {
        if (state.updateScore()) updateScore();
    }

    @Override
    public void update(long frm, int dif) {
        if (pause <= 0) {
            frame = frm;
            currentFrame = frm;

            todo.update(this);
            touch();

            if (frm % 61 == 1) {
            }

            synchroniseScore();

            if (state.status != MsiStatus.Paused) {
                // Both stages act with a delta of 1.0, so their actions advance per frame rather
                // than per second.
                if (stGame != null) stGame.act(1.0F);

                stage.act(1.0F);

                if (hermes != null) hermes.update();
            }

            checkBackKey();
            checkMenuKey();
        }
    }

    /**
     * Wraps the scroll offset within the visible width W = App.width - 2*px and draws a second
     * copy after the first to cover the gap. Example: width 1000 and px 100 give W = 800. With x +
     * shiftx = 1000, f = 200, so the copies start at -100 and 700 when scalerepeat is 1.
     */
    public void drawParalax(String tex, float x, float y, float shiftx, float scalesource, float scalerepeat) {
        TextureAtlas.AtlasRegion reg = getRegion(tex);

        float f = (x + shiftx) % (App.width - App.px * 2);
        spriteBatch.draw(getRegion(tex), App.px - f, y, reg.getRegionWidth() * scalesource, reg.getRegionHeight() * scalesource);
        spriteBatch.draw(getRegion(tex), App.px - f + (App.width - App.px * 2) * scalerepeat, y, reg.getRegionWidth() * scalesource, reg.getRegionHeight() * scalesource);
    }

    /**
     * Takes y before x. Stretch mode fills W by the height minus twice py, and the first copy is 2
     * units wider to hide the seam. Otherwise the height keeps the region's aspect ratio: a
     * 400x200 region at W = 800 is drawn 400 high.
     */
    public void drawParalax(String tex, float y, float x, boolean stretch) {
        TextureAtlas.AtlasRegion reg = getRegion(tex);
        if (reg == null) return;

        float f = x % (App.width - App.px * 2);

        if (stretch) {
            spriteBatch.draw(getRegion(tex), App.px - f, y, App.width - App.px * 2 + 2, App.height - App.py * 2);
            spriteBatch.draw(getRegion(tex), App.px - f + (App.width - App.px * 2), y, App.width - App.px * 2, App.height - App.py * 2);
        } else {
            spriteBatch.draw(getRegion(tex), App.px - f, y, App.width - App.px * 2, reg.getRegionHeight() * (App.width - App.px * 2) / (reg.getRegionWidth()));
            spriteBatch.draw(getRegion(tex), App.px - f + (App.width - App.px * 2), y, App.width - App.px * 2, reg.getRegionHeight() * (App.width - App.px * 2) / (reg.getRegionWidth()));
        }
    }

    public void clearArrays() {
        todo.clear();
    }

    public void exit() {
        app.order("isend");
        Gdx.app.exit();
    }

    public void action(Actor e, String fi) {
        action(e, fi, 0);
    }

    public void action(String fi) {
        action(null, fi, 0);
    }

    /**
     * Unknown names do nothing. Only direct children of the current interface group that lie
     * strictly inside the zone are hidden and made untouchable.
     */
    public void hideZone(String name) {
        if (specialZones.containsKey(name)) {
            MsiBorder zone = specialZones.get(name);

            for (Actor a : curIntGroup.getChildren()) {
                if (zone.hasInsideStrict(a)) {
                    a.setVisible(false);
                    a.setTouchable(Touchable.disabled);
                }
            }
        }
    }

    public void unloadScreen() {
    }

    /**
     * Sends "end:" with the old round before round changes, then "start:" with the new one. After
     * the swap the old screen's group is cleared, and the new group is cleared and brought to the
     * front. Visibility and alpha are restored on the new group.
     */
    public void preOpenScreen(String name) {
        lastBack = 0;
        clearArrays();
        action("end:" + round);
        roundprevious = round;
        round = name;

        action("start:" + round);
        groups.swap(0, 1);

        clearToFront(groups.get(0));
        clearGroup(groups.get(1));

        curIntGroup = groups.get(0);
        curIntGroup.setVisible(true);
        curIntGroup.getColor().a = 1.0f;
    }

    public void postOpenScreen(String name) {
        // One acting pass with a delta of 1.0 runs before the "loaded:" action is sent.
        stage.act(1.0F);
        action("loaded:" + round);
    }

    public void doOpenScreen(String name) {
        if (App.interfaceCached) loadPAK("interface/" + name, groups.get(0));
        else loadSVGScreen("interface/" + name + ".svg", groups.get(0));
    }

    public void openScreen(String name) {
        preOpenScreen(name);
        doOpenScreen(name);
        postOpenScreen(name);
    }

    /**
     * Opens the "level" screen first, then adds grLevel at index 0, behind the interface, or into
     * a cleared game stage. state, leveldata and levelloader must be set. The file loaded is
     * "levels/" plus the level code plus ".svg".
     */
    public void openLevel(char episode, int number) {
        clearGroup(grLevel);
        openScreen("level");

        if (stGame == null) groups.get(0).addActorAt(0, grLevel);
        else {
            stGame.clear();
            stGame.addActor(grLevel);
        }

        state.level = number;
        state.episode = episode;

        action("start:loadingLevel");

        String file = leveldata.getLevelCode(episode, number) + ".svg";

        actionBeforeLevelLoaded();
        levelloader.load("levels/" + file);
        actionAfterLevelLoaded();
    }

    public void actionAfterLevelLoaded() {
    }

    public void actionBeforeLevelLoaded() {
    }

    @Override
    public void execute(Object e, String fi, int id) {
        // An empty command does nothing.
        if (fi.equals("")) return;

        if (fi.startsWith("url|")) {
            String f[] = fi.split("\\|");
            app.openUrl("http://" + f[1]);
            unTouch();
        } else if (fi.equals("game ixbevik.brickextreme") && App.isSystem(MaSystem.Amazon)) {
            addToDo("game ixbevik.briktv");
        } else if (fi.equals("game ixbevik.brickextreme") && App.isSystem(MaSystem.AndroidTV)) {
            app.order(":Search for BRIK Extreme on Google Play!");
        } else if (fi.startsWith("game ixbevik.")) {
            // substring(5) drops the "game " prefix, so "game ixbevik.x" yields "ixbevik.x".
            if (App.isSystem(MaSystem.AndroidTV)) app.openUrl("market://details?id=" + fi.substring(5));
            else app.openUrl(App.getMarketUrlStart() + fi.substring(5));
            unTouch();
        } else if (fi.startsWith("hideiftv")) {
            if (App.isSystem(MaSystem.TV)) {
                ((Actor) e).clearActions();
                ((Actor) e).remove();
            }
        } else if (fi.startsWith("hideifnothack")) {
            ((Actor) e).clearActions();
            ((Actor) e).remove();
        } else if (fi.startsWith("hideifpremium")) {
            if (App.premium) {
                ((Actor) e).clearActions();
                ((Actor) e).remove();
            }
        } else if (fi.startsWith("hideifnotpremium")) {
            if (!App.premium) {
                ((Actor) e).clearActions();
                ((Actor) e).remove();
            }
        } else if (fi.startsWith("hideifdesktop")) {
            if (App.isSystem(MaSystem.Desktop)) {
                ((Actor) e).clearActions();
                ((Actor) e).remove();
            }
        } else if (fi.startsWith("hideifnotgoogleplay")) {
            if (!App.isSystem(MaSystem.GooglePlay)) {
                ((Actor) e).clearActions();
                ((Actor) e).remove();
            }
        } else if (fi.startsWith("delay:")) {
            String[] f = fi.split("\\:");

            if (f != null && f.length > 2) {
                int count = Mel.getInt(f[1]);
                count--;

                String s = "";

                if (count <= 0) {
                    for (int i = 2; i < f.length; i++) {
                        s += f[i] + ":";
                    }

                    // Rejoining with ":" keeps any colons inside the delayed command, and the
                    // substring drops the trailing colon.
                    addToDo(s.substring(0, s.length() - 1), e);
                } else {
                    f[1] = "" + count;
                    // add back
                    for (int i = 0; i < f.length; i++) {
                        s += f[i] + ":";
                    }
                    addToDo(s.substring(0, s.length() - 1), e);
                }
            }
        } else if (fi.contains(";")) {
            String[] f = fi.split("\\;");
            for (int i = 0; i < f.length; i++) {
                execute(e, f[i], id);
            }
        } else if (fi.equals("exit")) {
            exit();
        } else if (fi.startsWith("screen-")) {
            // loadingShow can take over the open. The default returns false.
            if (!loadingShow(fi)) {
                // Only the text between the first and second "-" is used, so "screen-level-select"
                // opens "level".
                String[] f = fi.split("\\-");
                if (f != null && f.length > 1 && f[0].equals("screen")) {
                    openScreen(f[1]);
                }
            }
        } else if (fi.startsWith("level-")) {
            if (!loadingShow(fi)) {
                String[] f = fi.split("\\-");
                if (f != null && f.length > 1 && f[0].equals("level")) {
                    // The first character is the episode and the rest is the number, so
                    // "level-a12" opens episode 'a', level 12.
                    openLevel(f[1].charAt(0), getInt(f[1].substring(1)));
                }
            }
        } else if (fi.startsWith("delayedscreen-")) {
            // Unlike screen- and level-, the delayed forms skip loadingShow.
            String[] f = fi.split("\\-");
            if (f != null && f.length > 1 && f[0].equals("delayedscreen")) {
                openScreen(f[1]);
            }
        } else if (fi.startsWith("delayedlevel-")) {
            String[] f = fi.split("\\-");
            if (f != null && f.length > 1 && f[0].equals("delayedlevel")) {
                openLevel(f[1].charAt(0), getInt(f[1].substring(1)));
            }
        } else {
            // Anything not handled above goes to the subclass's action.
            action(e, fi, id);
        }
    }

    /**
     * Any open dialog is removed first. The new dialog is attached to the current interface group
     * and built like a screen.
     */
    public void showDialog(String name) {
        if (dialog != null) {
            dialog.remove();
            dialog = null;
        }

        dialog = new Group();
        curIntGroup.addActor(dialog);

        if (App.interfaceCached) loadPAK("interface/" + name, dialog);
        else loadSVGScreen("interface/" + name + ".svg", dialog);
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.remove();
            dialog = null;
        }
    }

    public boolean loadingShow(String fi) {
        return false;
    }
}
