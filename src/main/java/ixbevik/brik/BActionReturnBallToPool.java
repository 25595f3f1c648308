/*
 * A one-shot scene2d action that, on its first run, frees its ball into the given pool and
 * detaches the ball from its parent.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

public class BActionReturnBallToPool extends Action {
    private BBall ball;
    private Pool<BBall> pool;
    /**
     * Makes act free the ball only once; reset clears it so a pooled action can fire again.
     */
    private boolean removed;

    public void setImage (BBall ball) {
        this.ball = ball;
    }


    public void reset () {
        super.reset();
        removed = false;
    }

    public void setImagePool (Pool<BBall> pool) {
        this.pool = pool;
    }

    static public BActionReturnBallToPool theAction (Pool<BBall> pool, BBall label) {
        BActionReturnBallToPool action = new BActionReturnBallToPool();
        action.setImage(label);
        action.setImagePool(pool);
        return action;
    }

    /**
     * Returning true marks the action as done, so the actor drops it; a repeat call returns false.
     */
    public boolean act (float delta) {
        if (!removed) {
            removed = true;
            pool.free(ball);
            ball.remove();
            return true;
        } else return false;
    }

}
