/*
 * Stores per-level and per-episode progress as integers in a libGDX Preferences file named from
 * App.prefix, "progress" and gamecode, and uses it to skin level-select buttons. Status values
 * follow one scale: -2 or a missing key means locked, -1 unlocked, and 0 to 3 the stars earned.
 * afterLoading walks a loaded group, reads the title and click strings of each MaInImage, and
 * routes them to setLevelButton, setButtonActive or setButtonNotActive. Those pick textures from
 * per-episode region arrays that setLevelRegions fills, so setLevelRegions must run before
 * afterLoading.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.lib.MaInImage;
import ixbevik.lib.MaScreen;
import ixbevik.lib.MaText;
import ixbevik.libese.App;
import ixbevik.libese.Logg;

/**
 * Keeps level progress in the preferences and sets up the level choice buttons.
 */
public class
MsiLevelData
{
    /**
     * Long and short display names per episode character, filled by addLevelType and read by
     * getLevelName.
     */
    HashMap< Character, String> levelnames = new HashMap< Character, String>();
    HashMap< Character, String> levelshortnames = new HashMap< Character, String>();
    /**
     * Episode whose region set enableLevelButton and disableLevelButton use, whatever episode the
     * button belongs to; the blank default matches the set the constructor creates.
     */
    public char currentepisode = ' '; 
    
    /**
     * Slot indices into each eight-entry region array; level3 to level0 hold the star-count
     * textures, and the last two hold the locked and unlocked looks.
     */
    final int reddot = 0;
    final int greendot = 1;
    final int level3 = 2;
    final int level2 = 3;
    final int level1 = 4;
    final int level0 = 5;
    final int levellocked = 6;
    final int levelunlocked = 7;

    /**
     * One eight-entry region array per episode character; the blank key is the fallback that
     * getRegion reads for episodes with no set of their own.
     */
    HashMap< Character, TextureAtlas.AtlasRegion[]> regions = new HashMap< Character, TextureAtlas.AtlasRegion[]>();

    public MsiLevelData()
    {
        // Creating the blank set here guarantees that getRegion's fallback lookup finds an array;
        // its slots stay null until setLevelRegions fills them.
        newRegion( ' ');
    }

    /**
     * Always puts a fresh array of null slots, so calling it for an existing episode discards that
     * episode's regions.
     */
    public void newRegion( char episode)
    {
        TextureAtlas.AtlasRegion[] reg = new TextureAtlas.AtlasRegion[8];
        regions.put( episode, reg);
    }

    public TextureAtlas.AtlasRegion getRegion( char episode, int number)
    {
        // An unknown episode falls back to the blank set; number must lie in 0..7 or the array
        // access throws.
        return regions.containsKey( episode) ? regions.get( episode)[ number] : regions.get( ' ')[ number];
    }


    /**
     * Appended to the preferences file name so that different gamecode values keep separate
     * progress.
     */
    public String gamecode = "";
    public int countStars( char episode, int level)
    {
        // Locked (-2) and unlocked (-1) levels are both clamped to zero stars.
        int stars = loadLevelStatus( episode, level);
        if ( stars<=0)  stars = 0;
        return stars;
    }

    public void addLevelType( char episode, String name, String shortname)
    {
        levelnames.put( episode, name);
        levelshortnames.put( episode, shortname);
    }


    public void setLevelRegions( TextureAtlas.AtlasRegion red, TextureAtlas.AtlasRegion green, TextureAtlas.AtlasRegion goldlevel, TextureAtlas.AtlasRegion greenlevel)
    {
        setLevelRegions( ' ', red, green, goldlevel, greenlevel);
    }

    public void setLevelRegions( Character episode, TextureAtlas.AtlasRegion red, TextureAtlas.AtlasRegion green, TextureAtlas.AtlasRegion goldlevel, TextureAtlas.AtlasRegion greenlevel)
    {
        // Creates the episode's array on first use, so later calls update it in place.
        if ( !regions.containsKey( episode))
        {
            newRegion( episode);
        }
        TextureAtlas.AtlasRegion[] reg = regions.get( episode);
        reg[ reddot] = red;
        reg[ greendot] = green;
        reg[ level3] = goldlevel;
        // level0 is filled before the next four lines copy it, so this order matters; in the
        // four-region form every star level below three, the unlocked look and the locked look all
        // share the green texture.
        reg[ level0] = greenlevel;
        reg[ level2] = reg[ level0];
        reg[ level1] = reg[ level0];
        reg[ levelunlocked] = reg[ level0];
        reg[ levellocked] = reg[ level0];
    }

    public void setLevelRegions( TextureAtlas.AtlasRegion red, TextureAtlas.AtlasRegion green, TextureAtlas.AtlasRegion lev3, TextureAtlas.AtlasRegion lev2, TextureAtlas.AtlasRegion lev1, TextureAtlas.AtlasRegion lev0, TextureAtlas.AtlasRegion unlocked, TextureAtlas.AtlasRegion locked)
    {
       setLevelRegions( ' ', red, green, lev3, lev2, lev1, lev0, unlocked, locked);
    }

    public void setLevelRegions( Character episode, TextureAtlas.AtlasRegion red, TextureAtlas.AtlasRegion green, TextureAtlas.AtlasRegion lev3, TextureAtlas.AtlasRegion lev2, TextureAtlas.AtlasRegion lev1, TextureAtlas.AtlasRegion lev0, TextureAtlas.AtlasRegion unlocked, TextureAtlas.AtlasRegion locked)
    {
        if ( !regions.containsKey( episode))
        {
            newRegion( episode);
        }
        TextureAtlas.AtlasRegion[] reg = regions.get( episode);
        reg[ reddot] = red;
        reg[ greendot] = green;
        reg[ level3] = lev3;
        reg[ level2] = lev2;
        reg[ level1] = lev1;
        reg[ level0] = lev0;
        reg[ levelunlocked] = unlocked;
        reg[ levellocked] = locked;
    }

    public String getLevelName( int number, char episode, boolean showLevelName)
    {
        // If showLevelName is set and a long name exists, episode 'w' named "World" gives "World
        // 3" for number 3; otherwise the short name is used, and with neither name the result is
        // "Mystery Level" with no number.
        if ( showLevelName && levelnames.containsKey( episode))
        {
            return levelnames.get( episode)+" "+number;
        }
        else if ( levelshortnames.containsKey( episode))
        {
            return levelshortnames.get( episode)+" "+number;
        }
        return "Mystery Level";
    }


    /**
     * Label font; setLevelButton takes the screen's font while this is still null.
     */
    public BitmapFont font;
    public boolean paused = false;
    public float fontscale = 0.7f;
    /**
     * color replaces the default black of level labels, and the two not-active colours apply to
     * labels of locked levels.
     */
    public Color color = null;
    public Color colornotactive = null;
    public Color colorshadow = null;
    public Color colorshadownotactive = null;
    /**
     * y shifts each label vertically and yshadow becomes the label's shadow offset.
     */
    public float y = 0;
    public float yshadow = 5;

    /**
     * Zero-pad width for getLevelCode; zero means no padding.
     */
    public int digits = 0;

    /**
     * Parallel lists filled by setLevelButton; one index gives a label together with its episode
     * and level number.
     */
    public Array< Character> leveltypes = new Array< Character>();
    public Array< Integer> levelnumbers = new Array< Integer>();
    public Array< MaText> levellabels = new Array< MaText>();


    public void afterLoading( Msi screen, Group gr)
    {
        // Emptying the lists first keeps their indexes aligned when the same screen is laid out
        // again.
        clear();
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        for ( Actor a : gr.getChildren())
        {
            if ( a instanceof MaInImage)
            {
                MaInImage image = (MaInImage)a;
                String s = image.title;
                String c = image.click;
                // Titles may be missing; an empty string makes none of the prefix tests match.
                if ( s==null)   s="";

                if ( s.startsWith("episode")) {
                    // getEpisodeStatus reports -1 for an open but unplayed episode and -2 for a
                    // locked one; a -1 episode wobbles and a -2 episode is greyed to 30% with full
                    // alpha.
                    int value = getEpisodeStatus( s);
                    if ( value==-1) {
                        // After a 100-second delay the image rocks forever; the rotations add up
                        // to zero, so each cycle ends at the starting angle.
                        a.addAction( Actions.sequence( Actions.delay(100f), Actions.forever( Actions.sequence( Actions.rotateBy( 5f, 30), Actions.rotateBy(-10f, 60), Actions.rotateBy(10f, 60), Actions.rotateBy(-10f, 60), Actions.rotateBy( 5f, 30)))));
                    }
                    else if ( value==-2) {
                        ((MaInImage)a).getColor().r = 0.3f;
                        ((MaInImage)a).getColor().g = 0.3f;
                        ((MaInImage)a).getColor().b = 0.3f;
                        ((MaInImage)a).getColor().a = 1f;
                    }
                }
                else if ( s.startsWith("requires") || s.startsWith("bonusrequires"))  {
                    // The title format is prefix-levels-key-key..., e.g. "requires-levels-l5-l6"
                    // checks the stored statuses under keys l5 and l6.
                    String[] args = s.split("\\-");
                    if ( args[1].equals("levels")) {
                        boolean showit = true;
                        int j=0;
                        for ( j=0; j<args.length-2; j++) {
                            // A missing key reads as -2; any negative value, including an unlocked
                            // but unplayed -1, counts as unmet, so each required level must have
                            // been completed.
                            int result = p.getInteger( args[j+2], -2);
                            if ( result<0) {
                                // The title's first character, 'r' for requires or 'b' for
                                // bonusrequires, decides how the button is shown.
                                setButtonNotActive( s.charAt(0), a);
                                showit = false;
                                break;
                            }
                        }
                        if ( showit) {
                            // When every requirement is met, the status stored under the button's
                            // own click key picks its texture.
                            setButtonActive( s.charAt(0), a, p.getInteger( c, -2));
                        }
                    }
                }
                
                // Click strings such as "level-l12" mark level buttons: after the six-character
                // prefix is cut, the first character 'l' is the episode and the rest, "12", is the
                // level number.
                if ( c.startsWith( "level-")) {
                    c = c.substring(6);
                    setLevelButton( screen, p, gr, a, MaScreen.getInt( c.substring(1)), c.charAt(0));
                }
            }
        }
    }


    public int getEpisodeStatus( String code) {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        int result = 0;
        result = p.getInteger( code, -2);
        // With no saved progress the first episode counts as open (-1), so it can always be
        // started; other missing episodes stay locked at -2.
        if ( code.equals("episode1") && result==-2) {
            result = -1;
        }
        return result;
    }

    /**
     * Writes and flushes at once, then returns the value as getEpisodeStatus would report it, so
     * storing -2 for "episode1" still returns -1.
     */
    public int setEpisodeStatus( String code, int result) {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        p.putInteger( code, result);
        p.flush();
        if ( code.equals("episode1") && result==-2) {
            result = -1;
        }
        return result;
    }

    public int loadLevelStatus( char code, int levelnr)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        
        int result = p.getInteger( getLevelCodeShort( code, levelnr), -2);
        // Levels 1 and below of episode 'l' start unlocked when unsaved, which gives the game a
        // playable entry point; every other missing level reads as locked.
        if ( levelnr<=1 && code=='l' && result==-2)
        {
            result = -1;
        }
        return result;
    }
    
    public void saveLevelStatus( char code, int levelnr, int result)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        
        // Status keys always use the unpadded short code, e.g. "l7", whatever digits is set to.
        p.putInteger( getLevelCodeShort( code, levelnr), result);
        p.flush();
    }

    public void saveSpecialValueLong( char code, int levelnr, String name, long value)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);

        // The key joins episode, level and name, e.g. 'l', 4 and "coins" give "l4-coins"; the long
        // and float forms build the same key.
        p.putLong( ""+code+""+levelnr+"-"+name, value);
        p.flush();
    }

    public long loadSpecialValueLong( char code, int levelnr, String name, long defaultvalue)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        
        long result = p.getLong( ""+code+""+levelnr+"-"+name, defaultvalue);

        return result;
    }
    
    public void saveSpecialValue( char code, int levelnr, String name, float value)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        
        p.putFloat( ""+code+""+levelnr+"-"+name, value);
        p.flush();
    }

    public float loadSpecialValue( char code, int levelnr, String name, float defaultvalue)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);

        float result = p.getFloat( ""+code+""+levelnr+"-"+name, defaultvalue);

        return result;
    }

    public float loadBestTime( char code, int levelnr)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);

        // The best time is stored under episode plus level plus "bt", e.g. "l4bt", and reads 0
        // when never saved.
        float result = p.getFloat( ""+code+""+levelnr+"bt", 0f);

        return result;
    }

    public void saveBestTime( char code, int levelnr, float value)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);

        p.putFloat( ""+code+""+levelnr+"bt", value);
        p.flush();
    }

    public int loadLevelHighscore( int levelnr, char episode)
    {
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);

        // The highscore key is episode plus level plus "hs", e.g. "l4hs", and reads 0 when
        // unsaved.
        int result = p.getInteger( ""+episode+""+levelnr+"hs", 0);

        return result;
    }

    public void saveLevelHighscore( int levelnr, char episode, int value)
    {       
        Logg.list( "HIGHSCORE", levelnr, episode, loadLevelHighscore(levelnr, episode), value);
        Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
        // Only a strictly higher score is written; an equal or lower score leaves the stored one.
        if ( loadLevelHighscore( levelnr, episode) < value)
        {
            p.putInteger( ""+episode+""+levelnr+"hs", value);
            p.flush();
        }
    }
    
    public String getLevelCodeShort( char code, int levelnr)
    {
        return ""+code+levelnr;
    }
    

    public String getLevelCode( char code, int levelnr)
    {
        // With digits 3, 'l' and 7 give the format "%c%03d" and so "l007"; with digits 0 the
        // result matches getLevelCodeShort.
        return digits==0 ? ""+code+levelnr : String.format( "%c%0"+digits+"d", code, levelnr);
    }


    public void setLevelButton( Msi screen, Preferences p, Group gr, Actor a, int level, char episode)
    {
        if ( font==null) {
            font = screen.font;
        }

        int status = loadLevelStatus( episode, level);
        // A label is made for unlocked or played levels, and for locked ones only when a
        // not-active colour is set, so the locked branch below always has a colour to apply.
        if ( status>=-1 || colornotactive!=null) {
            MaText t;
            String numberstring = ""+level;
            // Episodes b, a and t prefix the number, e.g. level 4 of 'b' shows "B4"; other
            // episodes show the bare number.
            if ( episode=='b') numberstring="B"+level;
            if ( episode=='a') numberstring="A"+level;
            if ( episode=='t') numberstring="T"+level;
            
            // The label is three button widths wide and starts one width left of the button, so
            // its centred text sits over the button.
            t = screen.addText( gr, new MaText( numberstring, new Color( 1f, 1f, 1f, 1f), font), (int) a.getX()-(a.getWidth()*1f), (int)a.getY(), a.getWidth()*3f, a.getHeight(), fontscale, fontscale, Align.center, false);
            
            t.label.setBounds( 0f, 0f, a.getWidth()*3f, a.getHeight()/1f);
            t.label.setWrap( true);
            t.label.setAlignment( Align.center, Align.center);

            t.label.setColor( 0f, 0f, 0f, 1f);
            if ( color!=null) {
                t.label.setColor( color);
            }
            // The three lists grow together so that each index stays consistent across them.
            levellabels.add( t);
            levelnumbers.add( level);
            leveltypes.add( episode);

            t.label.shadowY = yshadow;
            t.label.setY( t.label.getY()+y);
            
            if ( status<-1) {
                t.label.setColor( colornotactive);
                t.label.shadow = colorshadownotactive;
            }
            else {
                t.label.shadow = colorshadow;
            }

        }

        // Status -1 or above gets a matching texture; locked levels are made untouchable.
        if ( status >= -1) {
            enableLevelButton( a, status);
        }
        else {
            disableLevelButton( a);
        }
    }
 

    public void setButtonNotActive( char code, Actor a)
    {
        // 'b' buttons take the red dot from the 'b' region set, or from the blank set if 'b' has
        // none; 'r' buttons are locked; any other code leaves the actor unchanged.
        if ( code=='b') {
            ((MaInImage)a).region = getRegion( code, 0);
        }
        else if ( code=='r') {
            disableLevelButton( a);
        }
    }

    public void setButtonActive( char code, Actor a, int result)
    {
        if ( code=='b') {
            ((MaInImage)a).region = getRegion( code, 1);
        }
        else if ( code=='r') {
            enableLevelButton( a, result);
        }
        
        if ( a instanceof MaInImage) {
            MaInImage image = (MaInImage) a;
            // A focusin such as "unlocks-l7-l8" lists keys that become unlocked (-1) once this
            // button is active; keys already at -1 or higher keep their values.
            if ( image.focusin.startsWith( "unlocks")) {
                Preferences p = Gdx.app.getPreferences( App.prefix+"progress"+gamecode);
                String[] args = image.focusin.split("\\-");
                int j=0;
                for ( j=0; j<args.length-1; j++) {
                    int result2 = p.getInteger( args[j+1], -2);
                    if ( result2<-1) {                
                        p.putInteger( args[j+1], -1);
                    }
                }
                // A single flush after the loop writes all the unlocks together.
                p.flush();
            }
        }
    }

    public void enableLevelButton( Actor a, int result)
    {
        // Textures come from currentepisode's set, not the button's own episode; statuses 0 to 3
        // also restore full alpha, -1 and -2 keep the current alpha, and values below -2 change
        // nothing.
        if ( result>=3) {
            ((MaInImage)a).region = getRegion( currentepisode, level3);
            a.getColor().a = 1f;
        }
        else if ( result>=2) {
            ((MaInImage)a).region = getRegion( currentepisode, level2);
            a.getColor().a = 1f;
        }
        else if ( result>=1) {
            ((MaInImage)a).region = getRegion( currentepisode, level1);
            a.getColor().a = 1f;
        }
        else if ( result>=0) {
            ((MaInImage)a).region = getRegion( currentepisode, level0);
            a.getColor().a = 1f;
        }
        else if ( result>=-1) {
            ((MaInImage)a).region = getRegion( currentepisode, levelunlocked);
        }
        else if ( result==-2)
        {
            ((MaInImage)a).region = getRegion( currentepisode, levellocked);
        }
    }
    
    public void disableLevelButton( Actor a)
    {
        // enableLevelButton does not restore touch, so an actor disabled here stays untouchable.
        a.setTouchable( Touchable.disabled);        
        ((MaInImage)a).region = getRegion( currentepisode, levellocked);
    }


    public void clear()
    {
        // Empties only the bookkeeping lists; the label actors stay in their group.
        levelnumbers.clear();
        leveltypes.clear();
        levellabels.clear();
    }

    public void unlock( char episode, int levelnr)
    {
        int status = loadLevelStatus( episode, levelnr);
        // Locked levels are set to -1. Levels already unlocked or completed keep
        // their status.
        if ( status<-1) {
            saveLevelStatus( episode, levelnr, -1);
        }
    }
}
