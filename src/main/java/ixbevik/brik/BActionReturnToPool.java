/*
 * A one-shot scene2d action that, on its first run, frees its MaImage into the given pool and
 * detaches the image from its parent.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

import ixbevik.lib.MaImage;

public class BActionReturnToPool extends Action {
    private MaImage image;
    private Pool<MaImage> pool;
    /**
     * Set on the first act so the image goes back to the pool once; reset clears it for reuse.
     */
    private boolean removed;

    public void setImage (MaImage image) {
        this.image = image;
    }


    public void reset() {
        super.reset();
        removed = false;
    }

    public void setImagePool (Pool<MaImage> pool) {
        this.pool = pool;
    }

    static public BActionReturnToPool theAction (Pool<MaImage> pool, MaImage label) {
        BActionReturnToPool action = new BActionReturnToPool();
        action.setImage(label);
        action.setImagePool(pool);
        return action;
    }

    /**
     * Returning true ends the action, so the actor removes it; calling again returns false.
     */
    public boolean act(float delta) {
        if (!removed) {
            removed = true;
            pool.free(image);
            image.remove();
            return true;
        } else return false;
    }

}
