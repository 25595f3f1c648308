/*
 * A one-shot scene2d action that, on its first run, passes its type string and image to the static
 * BNewGame.addToDo queue.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.lib.MaImage;

public class BActionToDo extends Action {
    private MaImage image;
    private BNewGame game;
    private String type;
    /**
     * Set on the first act so the entry is queued only once; reset clears it for a pooled reuse.
     */
    private boolean removed;

    public void setImage (MaImage image) {
        this.image = image;
    }


    public void reset () {
        super.reset();
        removed = false;
    }

    public void setType(String type) {
        this.type=type;
    }

    public void setGame (BNewGame game) {
        this.game=game;
    }

    static public BActionToDo theAction (String type, MaImage label, BNewGame game) {
        BActionToDo action = new BActionToDo();
        action.setImage(label);
        action.setType(type);
        action.setGame(game);
        return action;
    }

    /**
     * The call is static, so the entry goes to BNewGame's shared queue; true ends the action.
     */
    public boolean act (float delta) {
        if (!removed) {
            removed = true;
            BNewGame.addToDo(type, image);
            return true;
        } else return false;
    }

}
