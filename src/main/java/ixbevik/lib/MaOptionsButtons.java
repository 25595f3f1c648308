package ixbevik.lib;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.libese.App;

/**
 * This class represents set of options buttons that can be shown/hidden by
 * pressing the central options button. <br>
 * Some parameters can be customised
 */
public class MaOptionsButtons {

    /**
     * Position on X axis (in pixels)
     */
    public float posX = App.px + 5;
    /**
     * Position on Y axis (in pixels)
     */
    public float posY = App.py + 5;
    /**
     * Multiplier of buttonSize used as vertical spacing of shown buttons
     */
    public float showJumpYScale = 1.1f;
    /**
     * Vertical y starting point for buttons to jump up to show. The spacing
     * multiplied by 1,2,3,4 is added to it
     */
    public float showJumpStart = 0;
    /**
     * How different is first button from posX
     */
    public float shiftX = 10;
    /**
     * Vertical y starting point to hide buttons, if they become invisible
     */
    public float hideJumpY = App.py + 5;
    /**
     * width and height of the button (in pixels)
     */
    public float buttonSize = 100;
    ///////////////////////////////////////////////////
    /**
     * Reference to the central button, to show/hide other buttons
     */
    public MaImage optionsButton;
    /**
     * Reference to button to show sound on / off
     */
    protected MaImage bSoundOn;
    /**
     * Reference to button to show sound on / off
     */
    protected MaImage bSoundOff;
    /**
     * Reference to button to show music on / off
     */
    protected MaImage bMusicOn;
    /**
     * Reference to button to show music on / off
     */
    protected MaImage bMusicOff;
    /**
     * Reference to button to exit screen
     */
    protected MaImage bExit;
    /**
     * Reference to button to restart screen
     */
    protected MaImage bReplay;
    protected MaScreen game;
    /**
     * Reference to the Group with all buttons in the optionsButtons set
     */
    public Group grOptionsGroup;

    /**
     * Creates new instance of optionsButtons for the provided MaScreen
     * 
     * @param S game
     */
    public MaOptionsButtons(MaScreen S) {
        game = S;
    }

    /**
     * Call it from mouse-touch in your MaScreen class to deal with button
     * presses
     * 
     * @param Element touched actor
     * @return wheter optionsButtons object dealt with it
     */
    public boolean touched(Actor Element) {
        if (Element != null) {
            if (Element == bReplay) {
                game.execute(Element, "replay");
                return true;
            }
            if (Element == bExit) {
                game.execute(Element, "back");
                return true;
            }
            if (Element == optionsButton) {
                // Fast-forward any rotation still running so it completes before being cleared;
                // each press then starts from a whole 90-degree step.
                optionsButton.act(100f);
                optionsButton.clearActions();
                // The state is read before toggleOptions flips it, so open buttons turn the icon
                // +90 while closing, and closed ones turn it -90 while opening.
                if (areOptionsShown()) {
                    optionsButton.addAction(rotateBy(90f, 50f));
                } else {
                    optionsButton.addAction(rotateBy(-90f, 50f));
                }
                toggleOptions();
                return true;
            }
            if (Element == bSoundOn) {
                // The visible button is picked again from App.isSoundOn rather than flipped
                // locally.
                game.setSound(false);
                toggleMusicSoundButton();
                return true;
            }
            if (Element == bSoundOff) {
                game.setSound(true);
                toggleMusicSoundButton();
                return true;
            }
            if (Element == bMusicOn) {
                game.setMusic(false);
                toggleMusicSoundButton();
                return true;
            }
            if (Element == bMusicOff) {
                game.setMusic(true);
                toggleMusicSoundButton();
                return true;
            }

        }
        // Null or unrelated actors return false, so the calling screen handles them itself.
        return false;
    }

    /**
     * Function to be executed after buttons draw set. Used for customisation
     */
    public void actionAfterDraw() {

    }

    /**
     * Draws set of buttons on given group
     * 
     * @param G      parent
     * @param showG  whether to show the replay button
     */
    public void draw(Group G, boolean showG) {
        // If present optionsButtons in this set, clear them all
        if (grOptionsGroup != null) {
            // Removing the old group also removes every button in it, so redrawing never leaves
            // duplicate buttons behind.
            grOptionsGroup.remove();
        }
        // Start setting objects on parent
        grOptionsGroup = new Group();
        G.addActor(grOptionsGroup);
        optionsButton = game.addElement(grOptionsGroup, new MaImage(), "options", posX, posY, true);
        float startX = optionsButton.getX() + 10;
        // This uses the options button's height from addElement, before it is resized to
        // buttonSize. hideOptions moves the buttons to the hide row anyway, so these are only
        // starting spots.
        float jumpy = optionsButton.getHeight() * 0.9f + 5;
        float jumpStart = 0;
        bSoundOn = game.addElement(grOptionsGroup, new MaImage(),
                "audioon", startX, jumpStart + jumpy * 1, true);
        // Buttons start fully transparent, which is what areOptionsShown reads as hidden.
        bSoundOn.getColor().a = 0;

        bSoundOff = game.addElement(grOptionsGroup, new MaImage(),
                "audiooff", startX, jumpStart + jumpy * 1, true);
        bSoundOff.getColor().a = 0;

        bMusicOn = game.addElement(grOptionsGroup, new MaImage(),
                "soundon", startX, jumpStart + jumpy * 2, true);
        bMusicOn.getColor().a = 0;

        bMusicOff = game.addElement(grOptionsGroup, new MaImage(),
                "soundoff", startX, jumpStart + jumpy * 2, true);
        bMusicOff.getColor().a = 0;

        if (showG) {
            bReplay = game.addElement(grOptionsGroup, new MaImage(),
                    "replay", startX, jumpStart + jumpy * 3, true);
            bReplay.getColor().a = 0;

            bExit = game.addElement(grOptionsGroup, new MaImage(),
                    "prev", startX, jumpStart + jumpy * 4, true);
            bExit.getColor().a = 0;

        } else {
            bExit = game.addElement(grOptionsGroup, new MaImage(),
                    "prev", startX, jumpStart + jumpy * 3, true);
            bExit.getColor().a = 0;

            // This drops a replay button left over from an earlier draw, whose group is already
            // removed. touched and the show/hide animations then skip it.
            if (bReplay != null) {
                bReplay = null;
            }
        }

        // The origin must be set after the size, so the rotation in touched pivots on the centre
        // of the final button.
        optionsButton.setWidth(buttonSize);
        optionsButton.setHeight(buttonSize);
        optionsButton.setOriginCenter();

        bSoundOn.setWidth(buttonSize);
        bSoundOn.setHeight(buttonSize);
        bSoundOn.setOriginCenter();

        bSoundOff.setWidth(buttonSize);
        bSoundOff.setHeight(buttonSize);
        bSoundOff.setOriginCenter();

        bMusicOn.setWidth(buttonSize);
        bMusicOn.setHeight(buttonSize);
        bMusicOn.setOriginCenter();

        bMusicOff.setWidth(buttonSize);
        bMusicOff.setHeight(buttonSize);
        bMusicOff.setOriginCenter();

        if (bReplay != null) {
            bReplay.setWidth(buttonSize);
            bReplay.setHeight(buttonSize);
            bReplay.setOriginCenter();

        }
        if (bExit != null) {
            bExit.setWidth(buttonSize);
            bExit.setHeight(buttonSize);
            bExit.setOriginCenter();

        }
        // Only one of each on/off pair is made visible, since both buttons of a pair share one
        // slot.
        toggleMusicSoundButton();
        hideOptions();

        // Do any extra stuff on creation, by default nothing
        actionAfterDraw();
    }

    /**
     * Make changes to button states, according to current settings (sound,
     * music). Make only one of the button represents current state visible
     */
    public void toggleMusicSoundButton() {
        // draw must have run first, because all four sound and music buttons are dereferenced.
        if (App.isSoundOn) {
            bSoundOn.setVisible(true);
            bSoundOff.setVisible(false);
        } else {
            bSoundOn.setVisible(false);
            bSoundOff.setVisible(true);
        }
        if (App.isMusicOn) {
            bMusicOn.setVisible(true);
            bMusicOff.setVisible(false);
        } else {
            bMusicOn.setVisible(false);
            bMusicOff.setVisible(true);
        }
    }

    public boolean areOptionsShown() {
        // Shown is inferred from the exit button's alpha, so any nonzero value, even partway
        // through a fade-out, counts as shown. This is false before draw has run.
        return bExit != null && bExit.getColor().a != 0;
    }

    /**
     * Plays the select sound and shows or hides the option buttons.
     */
    public void toggleOptions() {
        // The select sound plays on every toggle, whether the buttons open or close.
        App.playSound("select.ogg", 0.4f);
        if (areOptionsShown()) {
            hideOptions();
        } else {
            showOptions();
        }
    }

    /**
     * Shows buttons on correct positions
     */
    public void showOptions() {
        if (optionsButton != null) {
            // Basic points for buttons to jump in
            float startX = optionsButton.getX() + shiftX;
            // With buttonSize 100 and scale 1.1, the slots sit at 110, 220, 330 and 440 above
            // showJumpStart.
            float jumpy = buttonSize * showJumpYScale;
            float jumpStart = showJumpStart;

            // Next vertical slot; Exit moves up one slot when Replay is present
            int h = 3;

            // Set actions on movement for buttons
            bSoundOn.addAction(moveTo(startX, jumpStart + jumpy * 1, 20f));
            // Both buttons of a pair move to the same slot; visibility decides which one is seen.
            bSoundOff.addAction(moveTo(startX, jumpStart + jumpy * 1, 20f));
            bMusicOn.addAction(moveTo(startX, jumpStart + jumpy * 2, 20f));
            bMusicOff.addAction(moveTo(startX, jumpStart + jumpy * 2, 20f));
            if (bReplay != null) {
                // Post-increment puts replay in slot 3 and exit in slot 4; without replay, exit
                // takes slot 3.
                bReplay.addAction(moveTo(startX, jumpStart + jumpy * (h++), 20f));
            }
            if (bExit != null) {
                bExit.addAction(moveTo(startX, jumpStart + jumpy * (h++), 20f));
            }

            // Fade buttons in to full opacity
            bSoundOn.addAction(alpha(1f, 20f));
            bSoundOff.addAction(alpha(1f, 20f));
            bMusicOn.addAction(alpha(1f, 20f));
            bMusicOff.addAction(alpha(1f, 20f));
            if (bReplay != null) {
                bReplay.addAction(alpha(1f, 20f));
            }
            if (bExit != null) {
                bExit.addAction(alpha(1f, 20f));
            }
        }
    }

    /**
     * Hide buttons
     */
    public void hideOptions() {
        // Unlike showOptions, this has no null check, so draw must have created optionsButton
        // first.
        float startX = optionsButton.getX() + shiftX;
        float jumpy = hideJumpY;
        bSoundOn.addAction(moveTo(startX, jumpy, 20f));
        bSoundOff.addAction(moveTo(startX, jumpy, 20f));
        bMusicOn.addAction(moveTo(startX, jumpy, 20f));
        bMusicOff.addAction(moveTo(startX, jumpy, 20f));
        if (bReplay != null) {
            bReplay.addAction(moveTo(startX, jumpy, 20f));
        }
        if (bExit != null) {
            bExit.addAction(moveTo(startX, jumpy, 20f));
        }

        // Fading to 0 is what makes areOptionsShown report hidden again once the exit fade
        // finishes.
        bSoundOn.addAction(alpha(0f, 20f));
        bSoundOff.addAction(alpha(0f, 20f));
        bMusicOn.addAction(alpha(0f, 20f));
        bMusicOff.addAction(alpha(0f, 20f));
        if (bReplay != null) {
            bReplay.addAction(alpha(0f, 20f));
        }
        if (bExit != null) {
            bExit.addAction(alpha(0f, 20f));
        }
    }
}
