/*
 * Shows a smaller options button near the left edge and hides the level dialog while options are
 * open. showOptions makes the dialog transparent and untouchable before opening. hideOptions,
 * after closing, restores full opacity and allows touch for children only.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import ixbevik.lib.MaOptionsButtons;
import ixbevik.lib.MaScreen;
import ixbevik.libese.App;

public class BMiniOptionsButtons extends MaOptionsButtons {
    public BMiniOptionsButtons(MaScreen game) {
        super(game);
        this.posX = 0 + App.px;
        this.posY = -20;
    }


    @Override
    public void actionAfterDraw() {
        // Scale and position are reapplied after every draw.
        optionsButton.setScaleX(0.85f);
        optionsButton.setScaleY(0.85f);
        optionsButton.setX(posX);
        optionsButton.setY(posY);

    }

    @Override
    public void hideOptions() {
        super.hideOptions();
        BNewGame g = (BNewGame) game;
        if (g.grLevelDialog != null) {
            g.grLevelDialog.getColor().a = 1;
            g.grLevelDialog.setTouchable(Touchable.childrenOnly);
        }

    }

    @Override
    public void showOptions() {
        BNewGame g = (BNewGame) game;
        if (g.grLevelDialog != null) {
            g.grLevelDialog.getColor().a = 0;
            g.grLevelDialog.setTouchable(Touchable.disabled);
        }
        super.showOptions();
    }
}
