/*
 * Holds the mutable state of one game session (lives, level and episode, bonus and gem odds, score
 * counters and arena progress) along with fixed point values. reset restores a fresh game, and
 * resetForArena resets only the per-arena odds and limits. getRandomBonus picks a bonus letter
 * from these fields. load and save copy the fields to and from libGDX Preferences under matching
 * keys, and clear falls back to reset.
 */
package ixbevik.brik;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaState;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public class BState extends MaState {

    /**
     * Both fields are persisted by save and load but left unchanged by both reset methods.
     */
    public int mode = 1;
    public int galaxy = 1;
    public final int valueOfStar = 500;
    public final int valueOfLife = 50;
    public final int valueOfGem = 100;
    public final int valueOfBonus = 10;
    public final int valueOfBrick = 10;
    public final int valueOfGhost = 25;
    public final int valueOfRocker = 15;
    public final int valueOfMovable = 1;
    public final int gemsForStar = 1;
    public final int MAX_GHOSTS = 10;
    public boolean extremeMode = false;
    public final int paddleBonusLength = 1200;
    public String[] arenaLevels = null;
    public int arenaCurrent = 0;
    /**
     * -1 is the value both reset methods restore.
     */
    public int startedFinishing = -1;
    public float finishingBoost = 0f;

    public int lives = 3;
    public boolean paused = true;

    public int level = 1;
    /**
     * In the 'l' episode up to level 7, getRandomBonusChar does not re-draw index 8.
     */
    public char episode = 'l';
    public float barriery = 400;
    public float ballbarriery = 400;
    public int stars = 0;
    public String bonus = "";
    public float bonusProbability;
    public float gemProbability;
    public int maxGems = 10;
    public int dangerzone = 0;
    public float lineCurrent = 0;
    public float lineFull = 0;
    public int balls = -1;
    public int physicsPause = 0;
    public int minimum = 80;
    public int originalMinimum = 80;
    /**
     * These package-private counters are cleared by reset but kept by resetForArena.
     */
    int points = 0;
    int gems = 0;
    int starsDropped = 0;
    /**
     * getRandomBonus re-draws any letter found in limitBonuses; a letter in limitBonuses2 gets
     * only one re-draw. reset clears limitBonuses but not limitBonuses2.
     */
    public String limitBonuses = "";
    public String limitBonuses2 = "";
    public boolean noLimit = false;
    int pointedGhosts = 0;
    public int whiteLines = 0;
    boolean hasBombGhosts = false;

    /**
     * Both reset methods restore these to 1 and 3.
     */
    int crystal = 1;
    int crystal2 = 3;

    public BState() {
    }

    /**
     * Prepares the odds for a new arena without touching lives, level, stars, points or gems.
     */
    public void resetForArena() {
        extremeMode = false;
        hasBombGhosts = false;
        pointedGhosts = 0;
        finishingBoost = 0f;
        startedFinishing = -1;
        limitBonuses = "";
        limitBonuses2 = "";
        noLimit = false;
        // This must run before minimum is set to 80 below, so that originalMinimum keeps the value
        // in force before this call rather than always reading 80.
        originalMinimum = minimum;
        bonus = "";
        bonusProbability = 0.15f;
        gemProbability = 0.10f;
        maxGems = 10;
        minimum = 80;

        // Premium raises the base odds: bonus from 0.15 to 0.22, gem from 0.10 to 0.15, and
        // maxGems from 10 to 15.
        if (App.premium) {
            bonusProbability = 0.22f;
            gemProbability = 0.15f;
            maxGems = 15;
            if (extremeMode) {
                bonusProbability = 0.4f;
                gemProbability = 0.15f;
                maxGems = 15;
                minimum = 100;
            }
        }

        lineCurrent = 0;
        lineFull = 0;
        crystal = 1;
        crystal2 = 3;
    }

    /**
     * Starts a fresh game: lives go back to 3, score counters and arena progress are cleared,
     * balls becomes -1, and minimum and originalMinimum both become 80. Level, episode, paused,
     * mode, galaxy and limitBonuses2 keep their current values.
     */
    public void reset() {
        extremeMode = false;
        hasBombGhosts = false;
        whiteLines=0;
        pointedGhosts = 0;
        starsDropped = 0;
        arenaLevels = null;
        arenaCurrent = 0;
        finishingBoost = 0f;
        startedFinishing = -1;
        points = 0;
        gems = 0;
        limitBonuses = "";
        minimum = 80;
        originalMinimum = minimum;

        balls = -1;
        stars = 0;
        bonus = "";
        bonusProbability = 0.15f;
        gemProbability = 0.10f;
        maxGems = 10;

        if (App.premium) {
            bonusProbability = 0.22f;
            gemProbability = 0.15f;
            maxGems = 15;
        }

        lineCurrent = 0;
        lineFull = 0;

        lives = 3;
        crystal = 1;
        crystal2 = 3;
        dangerzone = 0;
    }

    /**
     * This is the upper bound passed to Mel.rand. getRandomBonusChar overwrites it on every call
     * before using it.
     */
    int max=29;
    /**
     * Counting from limit 0 while limit stays at or below 100, the loop re-draws at most 101
     * times. If it runs out, the last letter is returned even if it is limited. The single re-draw
     * for limitBonuses2 is not checked against either string, so with limitBonuses2 "f" a second
     * 'f' can still be returned.
     */
    public char getRandomBonus() {
        char s = getRandomBonusChar();
        int limit = 0;
        // re-roll limited bonuses, at most about a hundred times
        while (limitBonuses.contains("" + s) && limit <= 100) {
            s = getRandomBonusChar();
            limit++;
        }
        if (limitBonuses2.contains("" + s))
            s = getRandomBonusChar();
        return s;

    }

    /**
     * Maps a random index to a bonus letter. Most letters own two indices, which doubles their
     * odds. Indices 10 and 19 match no case and keep the default 'r', as do 5/15 and 3/13 in
     * extremeMode.
     */
    public char getRandomBonusChar() {

        char s = 'r';
        // Cases 32 to 37 all give 'A' and lie above the bound of 31 used without premium outside
        // NokiaX.
        if (!App.premium && App.system != MaSystem.NokiaX)
            max = 31;
        else max = 37;
        int i = Mel.rand(0, max);

        // Index 8 gets one fresh draw outside the 'l' episode or past level 7, which makes 'a'
        // rarer there. The new draw may still land on 8.
        if (i == 8 && (episode != 'l' || level > 7)) i = Mel.rand(0, max);
        // Index 21 is always re-drawn once. Case 21 therefore needs that re-draw to hit 21;
        // extremeMode gives other routes to 'R'.
        if (i == 21) i = Mel.rand(0, max);

        // With bomb ghosts, indices 3, 5, 6, 13, 36 and 37 are sent to case 100. Their twins 15,
        // 16 and 35 are not redirected, so 'S', 'd' and 'A' remain possible.
        if (hasBombGhosts && (i == 5 ||i==6|| i == 3 ||i == 13|| i == 36 || i == 37)) i = 100;

        switch (i) {
            case 4:
            case 14:
                s = 'c';
                break; //MultCol

            case 0:
            case 20:
                s = 'l';
                break; //LaserGun
            case 30:
            case 31:
                s = 'i';
                break; //ReverseControl

            case 22:
            case 23:
                s = 'w';
                break; //Widegun
            case 24:
            case 25:
                s = 'x';
                break;
            case 26:
            case 27:
                s = 'v';
                break;
            case 7:
            case 17:
                s = 'f';
                break; //Fast
            case 8:
                s = 'a';
                break;

            case 32:
            case 33:
                s = 'A';
                break; //EXTRA
            case 34:
            case 35:
                s = 'A';
                break;
            case 36:
            case 37:
                s = 'A';
                break;


            // In extremeMode both this pair and 6/16 produce 'R' instead of 'L' and 'd'.
            case 28:
            case 29:
                if(extremeMode) s = 'R';
                else s = 'L';
                break; //Long
            case 2:
            case 12:
                s = 's';
                break; //Small
            case 1:
            case 11:
                s = 'b';
                break; //Big
            case 5:
            case 15:
                if(!extremeMode) s = 'S';
                break; //Super small
            case 6:
            case 16:
                if(extremeMode) s = 'R';
                else s = 'd';
                break;
            case 3:
            case 13:
                if(!extremeMode) s = 't';
                break;
            case 21:
                s = 'R';
                break; // RocketFire
            case 9:
            case 18:
                s = 'm';
                break;
            case 100:
                s = 'o';
                break; // No bonus
        }

        return s;

    }

    /**
     * Each key is read with the field's current value as the default, so a key missing from the
     * Preferences leaves that field unchanged. arenaLevels passes an explicit "String[]" type tag,
     * and each cast must match the type stored under that key.
     */
    @Override
    public void load(Preferences p) {

        arenaLevels = (String[]) App.loadValue("String[]", p, "arenaLevels", arenaLevels);
        arenaCurrent = (int) App.loadValue(p, "arenaCurrent", arenaCurrent);
        startedFinishing = (int) App.loadValue(p, "startedFinishing", startedFinishing);
        finishingBoost = (float) App.loadValue(p, "finishingBoost", finishingBoost);
        lives = (int) App.loadValue(p, "lives", lives);
        paused = (boolean) App.loadValue(p, "paused", paused);
        level = (int) App.loadValue(p, "level", level);

        episode = (char) App.loadValue(p, "episode", episode);
        barriery = (float) App.loadValue(p, "barriery", barriery);
        ballbarriery = (float) App.loadValue(p, "ballbarriery", ballbarriery);
        stars = (int) App.loadValue(p, "stars", stars);
        bonus = (String) App.loadValue(p, "bonus", bonus);

        bonusProbability = (float) App.loadValue(p, "bonusProbability", bonusProbability);
        gemProbability = (float) App.loadValue(p, "gemProbability", gemProbability);
        maxGems = (int) App.loadValue(p, "maxGems", maxGems);

        lineCurrent = (float) App.loadValue(p, "lineCurrent", lineCurrent);
        lineFull = (float) App.loadValue(p, "lineFull", lineFull);


        balls = (int) App.loadValue(p, "balls", balls);
        minimum = (int) App.loadValue(p, "minimum", minimum);
        originalMinimum = (int) App.loadValue(p, "originalMinimum", originalMinimum);

        points = (int) App.loadValue(p, "points", points);
        gems = (int) App.loadValue(p, "gems", gems);
        starsDropped = (int) App.loadValue(p, "starsDropped", starsDropped);
        limitBonuses = (String) App.loadValue(p, "limitBonuses", limitBonuses);
        limitBonuses2 = (String) App.loadValue(p, "limitBonuses2", limitBonuses2);
        pointedGhosts = (int) App.loadValue(p, "pointedGhosts", pointedGhosts);

        extremeMode = (boolean) App.loadValue(p, "extremeMode", extremeMode);

        dangerzone = (int) App.loadValue(p, "dangerzone", dangerzone);

        crystal = (int) App.loadValue(p, "crystal", crystal);
        crystal2 = (int) App.loadValue(p, "crystal2", crystal2);
        mode = (int) App.loadValue(p, "mode", mode);
        galaxy = (int) App.loadValue(p, "galaxy", galaxy);
    }

    /**
     * Writes the same keys that load reads. A field added to only one of the two methods will not
     * survive a save and reload.
     */
    @Override
    public void save(Preferences p) {
        App.saveValue("String[]", p, "arenaLevels", arenaLevels);
        App.saveValue(p, "arenaCurrent", arenaCurrent);
        App.saveValue(p, "startedFinishing", startedFinishing);
        App.saveValue(p, "finishingBoost", finishingBoost);

        App.saveValue(p, "lives", lives);
        App.saveValue(p, "paused", paused);

        App.saveValue(p, "level", level);
        App.saveValue(p, "episode", episode);
        App.saveValue(p, "barriery", barriery);
        App.saveValue(p, "ballbarriery", ballbarriery);

        App.saveValue(p, "stars", stars);
        App.saveValue(p, "bonus", bonus);

        App.saveValue(p, "bonusProbability", bonusProbability);
        App.saveValue(p, "gemProbability", gemProbability);
        App.saveValue(p, "maxGems", maxGems);

        App.saveValue(p, "lineCurrent", lineCurrent);
        App.saveValue(p, "lineFull", lineFull);


        App.saveValue(p, "balls", balls);
        App.saveValue(p, "minimum", minimum);
        App.saveValue(p, "originalMinimum", originalMinimum);
        App.saveValue(p, "points", points);
        App.saveValue(p, "gems", gems);
        App.saveValue(p, "starsDropped", starsDropped);
        App.saveValue(p, "limitBonuses", limitBonuses);
        App.saveValue(p, "limitBonuses2", limitBonuses2);
        App.saveValue(p, "pointedGhosts", pointedGhosts);

        App.saveValue(p, "extremeMode", extremeMode);
        App.saveValue(p, "dangerzone", dangerzone);

        App.saveValue(p, "crystal", crystal);
        App.saveValue(p, "crystal2", crystal2);
        App.saveValue(p, "mode", mode);
        App.saveValue(p, "galaxy", galaxy);
    }

    /**
     * Clearing is the same as reset, so level, episode, mode, galaxy and paused survive a clear.
     */
    @Override
    public void clear() {
        reset();
    }
}
