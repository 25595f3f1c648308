package ixbevik.lib.simple;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaState;
import ixbevik.libese.App;

/**
 * State of a run of an Msi game: the level played, its status, score and times (milliseconds,
 * -1 when unset). lastscore is the score shown, which updateScore brings to score.
 */
public class MsiState extends MaState {

    public MsiStatus status = MsiStatus.NotStarted;
    public int level = 1;
    public char episode = 'l';
    public int difficulty = 0;
    public int score = 0, lastscore = 0, lastupdated = 0;
    public long timeStart = -1, timeEnd = -1, timePaused = 0, timePauseStarted = -1;

    /**
     * Returns true when the shown score changed.
     */
    public boolean updateScore() {
        if (score == lastscore) return false;
        lastscore = score;
        return true;
    }

    @Override
    public void load(Preferences p) {
        level = App.loadValue(p, "level", level);
        episode = App.loadValue(p, "episode", episode);
        score = App.loadValue(p, "score", score);
    }

    @Override
    public void save(Preferences p) {
        App.saveValue(p, "level", level);
        App.saveValue(p, "episode", episode);
        App.saveValue(p, "score", score);
    }

    @Override
    public void clear() {
        status = MsiStatus.NotStarted;
        score = 0;
        lastscore = 0;
        lastupdated = 0;
        timeStart = -1;
        timeEnd = -1;
        timePaused = 0;
        timePauseStarted = -1;
    }

}
