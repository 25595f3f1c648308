/*
 * Builds a game level from SVG parser callbacks. Image elements whose name marks a game object
 * become bricks through game.addBrick, and text elements carry colon-separated settings that are
 * written into game.state. Rectangles and paths add nothing. The setLives flag links the two kinds
 * of callback: a lives or dangerzone text sets it, and onFinish fills in a default lives count
 * only when no such text has set it.
 */
package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.lib.MaImage;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVGClean;

public class BLevelLoader extends MaSVGClean {
    /**
     * Set by newText for lives and dangerzone texts, and read by onFinish to decide whether
     * default lives apply.
     */
    boolean setLives = false;
    BNewGame game;

    public BLevelLoader(BNewGame game) {
        this.game = game;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Default lives are 3 for episode 'l' levels 0 to 6 and 2 for everything else, so episode
        // 'l' level 7 gets 2.
        if (!setLives) {
            if (game.state.episode == 'l' && game.state.level < 7)
                game.state.lives = 3;
            else
                game.state.lives = 2;
        }

    }

    @Override
    public void newImage(float x, float y, float realWidth, float realHeight, float rotation, HashMap<String, String> attrs) {
        String name = this.getAttribute(attrs, "name", "");
        // Only images whose name matches one of these prefixes or exact names become bricks, and
        // every other image is skipped entirely.
        if (name.startsWith("brik-") || name.equals("star") || name.startsWith("rocker") || name.equals("flipper") || name.startsWith("secondpaddle") || name.equals("swirl")) {
            // A star is dropped once arenaLevels has been set by an arena text.
            if (name.equals("star") && game.state.arenaLevels != null) return;
            // Every accepted element gets a fixed horizontal nudge of 4.
            x += 4;
            // While arenaCurrent is -1, the element is also pushed 10000 units to the right of
            // where it would otherwise be.
            if (game.state.arenaCurrent == -1) x += 10000;

            String onload = this.getAttribute(attrs, "onload", "");
            // An onload value is cleared for elements whose y is above 1280.
            if (!onload.equals("")) if (y > 1280) onload = "";

            // onfocusout is passed as an integer and defaults to 0 when the attribute is absent.
            BBrick a = game.addBrick(x, y, rotation, realWidth, realHeight, name, onload, Mel.getInt(this.getAttribute(attrs, "onfocusout", "0")), this.getAttribute(attrs, "onclick", ""));

            String originx = this.getAttribute(attrs, "originx", "");
            String originy = this.getAttribute(attrs, "originy", "");
            // Only the presence of originx is checked, and originy is parsed whenever originx is
            // set.
            if (!originx.equals("")) {
                a.setOriginX(Mel.getFloat(originx));
                a.setOriginY(Mel.getFloat(originy));
            }

            // The title attribute wins, and the group name is the fallback. Names that begin with
            // an underscore register the brick in specialElements under that key, so a later
            // element with the same key replaces the earlier brick.
            String gr = this.getAttribute(attrs, "title", "");
            if (gr.equals("")) gr = this.getNameByGroup(attrs);
            if (gr.startsWith("_")) {
                game.specialElements.put(gr, a);
            }

            // Names starting with testing log their coordinates after the nudges have been
            // applied.
            if (gr.startsWith("testing"))
                Gdx.app.log("test", gr + ":" + x + ":" + y);

        }
    }

    /**
     * Adapts an already built MaImage to the attribute-based path. It builds an attribute map from
     * the image's region name, with -small removed, and from its origin, then forwards everything
     * to the SVG newImage. arenaCurrent is set to 0 first, so the 10000 shift in newImage is not
     * applied.
     */
    public void newImage(MaImage i) {
        game.state.arenaCurrent = 0;
        HashMap<String, String> attrs = new HashMap<String, String>();
        String name = i.region.toString().replace("-small", "");
        attrs.put("name", name);

        attrs.put("originx", "" + i.getOriginX());
        attrs.put("originy", "" + i.getOriginY());

        // Star types 1 to 7 each pick an onload animation name. Any other type leaves onload
        // absent, which newImage reads as empty.
        if (name.equals("star"))
            switch (i.type) {
                case 1:
                    attrs.put("onload", "still");
                    break;
                case 2:
                    attrs.put("onload", "circles1");
                    break;
                case 3:
                    attrs.put("onload", "circles2");
                    break;
                case 4:
                    attrs.put("onload", "circles3");
                    break;
                case 5:
                    attrs.put("onload", "shake1");
                    break;
                case 6:
                    attrs.put("onload", "shake2");
                    break;
                case 7:
                    attrs.put("onload", "waves1");
                    break;
            }

        Logg.list(i.getRealWidth(), i.getRealHeight());
        this.newImage(i.getX(), i.getY(), i.getRealWidth(), i.getRealHeight(), i.getRotation(), attrs);
    }


    /**
     * Parses one setting text by splitting it on colons and reading the value at index 1, so
     * "solve:12" sets both minimum and originalMinimum to 12. The limit2 case is excluded from the
     * plain limit branch because both texts start with "limit".
     */
    public void newText(String text) {
        if (text.startsWith("solve")) {
            String t[] = text.split("\\:");
            game.state.minimum = Mel.getInt(t[1]);
            game.state.originalMinimum = game.state.minimum;
        } else if (text.startsWith("bonuses")) {
            String t[] = text.split("\\:");
            game.state.bonusProbability = this.getFloat(t[1]);
        } else if (text.startsWith("arena")) {
            String t[] = text.split("\\:");
            // Copies every field after the keyword, so "arena:a:b" gives arenaLevels {a, b}.
            String t2[] = new String[t.length - 1];
            for (int i = 0; i < t.length; i++)
                if (i != 0) t2[i - 1] = t[i];
            game.state.arenaLevels = t2;
            Gdx.app.log("test", "ARENA" + text);
        } else if (text.equals("nolimit"))
            game.state.noLimit = true;
        else if (text.startsWith("limit") && !text.startsWith("limit2")) {
            String t[] = text.split("\\:");
            game.state.limitBonuses = t[1];
            // A lowercase r in the list also adds an uppercase R. In mode 0 the list is emptied.
            if (game.state.limitBonuses.contains("r")) game.state.limitBonuses += "R";
            if (game.state.mode == 0) game.state.limitBonuses = "";
        } else if (text.startsWith("limit2")) {
            String t[] = text.split("\\:");
            game.state.limitBonuses2 = t[1];
            if (game.state.mode == 0) game.state.limitBonuses2 = "";
        } else if (text.startsWith("lives")) {
            setLives = true;
            String t[] = text.split("\\:");
            game.state.lives = this.getInt(t[1]);
        } else if (text.startsWith("dangerzone")) {
            setLives = true;
            String t[] = text.split("\\:");
            game.state.dangerzone = this.getInt(t[1]);
        } else if (text.startsWith("ghost") && game.state.arenaCurrent <= 0) {
            // Ghost fields sit at odd indexes. t[3] is the count, and t[1], t[5] and t[7] go to
            // each addGhost call. With ten or more fields, t[9] and t[11] replace the two zeros.
            // This branch runs only while arenaCurrent is 0 or below.
            String t[] = text.split("\\:");
            if (t.length < 10) {
                for (int i = 0; i < Mel.getInt(t[3]); i++)
                    game.addGhost(Mel.getInt(t[1]), Mel.getInt(t[5]), Mel.getInt(t[7]), 0, 0);
            } else {
                for (int i = 0; i < Mel.getInt(t[3]); i++)
                    game.addGhost(Mel.getInt(t[1]), Mel.getInt(t[5]), Mel.getInt(t[7]), Mel.getInt(t[9]), Mel.getInt(t[11]));
            }
        }

    }


    /**
     * Rectangles and paths add nothing to the level.
     */
    @Override
    public void newRect(float x, float y, float realWidth, float realHeight, float rotation, HashMap<String, String> attrs) {
    }


    @Override
    public void newPath(Array<Vector2> path, HashMap<String, String> attrs) {
    }

    @Override
    public void newText(float x, float y, float realWidth, float realHeight, float rotation, Color color, HashMap<String, String> attrs) {
        // Texts are skipped while arenaCurrent is -1, the same state in which images are shifted
        // by 10000.
        if (game.state.arenaCurrent != -1) {
            String text = this.getAttribute(attrs, "text", "");
            this.newText(text);
        }
    }
}
