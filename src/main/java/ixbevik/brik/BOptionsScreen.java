/*
 * Sets up an options screen with five slots and fixed row sizing. It adds a boolean paddlePhysics
 * option labelled physics or classic, which defaults to false.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaOptionPrefs;
import ixbevik.lib.MaOptionsScreen;
import ixbevik.lib.MaScreen;

public class BOptionsScreen extends MaOptionsScreen {
    public BOptionsScreen(MaScreen game) {
        super(game);
        count = 5;
    }

    @Override
    public void actionUpdatePrefs(MaOptionPrefs prefs) {
        prefs.width = 564.965f;
        prefs.height = 69.261f;
        prefs.jumpy = -1.3f;
    }

    @Override
    public int actionAddOtherOptions(int i, Group grTable, MaOptionPrefs prefs) {
        // The new option fills slot i, and i is returned advanced by one. The first button is also
        // marked selected and given a select action.
        optionbuttons[i] = game.addOptionButton(grTable, new MaOption(), i, prefs, MaFieldType.Boolean, "paddlePhysics", new String[]{game.app.gl("Paddle: physics"), game.app.gl("Paddle: classic")}, new String[]{"true", "false"}, "false");
        optionbuttons[0].selected = true;
        game.execute(optionbuttons[0], "select");
        i++;
        return i;
    }
}
