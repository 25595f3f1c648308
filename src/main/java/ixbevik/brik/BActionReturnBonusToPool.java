/*
 * A one-shot scene2d action that, on its first run, frees its bonus into the given pool and
 * detaches the bonus from its parent.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

public class BActionReturnBonusToPool extends Action {
    private BBonus bonus;
    private Pool<BBonus> pool;
    /**
     * Keeps act from freeing the bonus twice; reset clears it so a reused action can fire again.
     */
    private boolean removed;

    public void setImage (BBonus bonus) {
        this.bonus = bonus;
    }


    public void reset () {
        super.reset();
        removed = false;
    }

    public void setImagePool (Pool<BBonus> pool) {
        this.pool = pool;
    }

    static public BActionReturnBonusToPool theAction (Pool<BBonus> pool, BBonus label) {
        BActionReturnBonusToPool action = new BActionReturnBonusToPool();
        action.setImage(label);
        action.setImagePool(pool);
        return action;
    }

    /**
     * True means the action has finished, so the actor drops it; later calls do nothing.
     */
    public boolean act (float delta) {
        if (!removed) {
            removed = true;
            pool.free(bonus);
            bonus.remove();
            return true;
        } else return false;
    }

}
