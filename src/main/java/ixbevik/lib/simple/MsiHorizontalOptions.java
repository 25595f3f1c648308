package ixbevik.lib.simple;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaOptionsButtons;

/**
 * The options buttons of MaOptionsButtons in a row: shown, they slide out to the right of the
 * central options button, each on/off pair sharing one place.
 */
public class MsiHorizontalOptions extends MaOptionsButtons {

    public MsiHorizontalOptions(Msi game) {
        super(game);
    }

    public boolean visible() {
        return areOptionsShown();
    }

    @Override
    public void showOptions() {
        if (optionsButton != null) {
            float jumpx = buttonSize * showJumpYScale;
            float x = optionsButton.getX() + jumpx;
            float y = optionsButton.getY();
            MaImage[][] row = {{bSoundOn, bSoundOff}, {bMusicOn, bMusicOff}, {bReplay}, {bExit}};
            int h = 0;
            for (MaImage[] place : row) {
                if (place[0] == null) continue;
                for (MaImage b : place) {
                    b.addAction(moveTo(x + jumpx * h, y, 20f));
                    b.addAction(alpha(1f, 20f));
                }
                h++;
            }
        }
    }

    /**
     * Nothing to hide before the buttons are drawn.
     */
    @Override
    public void hideOptions() {
        if (optionsButton != null) super.hideOptions();
    }
}
