/*
 * Builds the game's scene2d actions from pools: the generic action method fetches an instance from
 * the pool for its class, and each typed helper fills in the target, pool, type or game the action
 * needs before returning it for an actor to run.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import ixbevik.lib.MaImage;

// Factory for pooled actions; each action is obtained from the libgdx Pools registry.
public class BActions {
    @SuppressWarnings("unchecked")
    static public <T extends Action> T action (Class<T> type) {
        // Pools.get keeps one pool per class and creates it on the first request.
        Pool<T> pool = Pools.get(type);
        T action = (T) pool.obtain();
        // With its pool set, a finished action is freed back into that pool once it is removed
        // from its actor; the pool resets it, clearing removed so the reused instance fires again.
        action.setPool(pool);
        return action;
    }

    /**
     * Same setup as BActionToDo.theAction, but reuses a pooled instance instead of allocating a
     * new one.
     */
    public static BActionToDo addToDo (String type, MaImage image, BNewGame game) {
        BActionToDo action=action(BActionToDo.class);
        action.setImage(image);
        action.setType(type);
        action.setGame(game);
        return action;
    }

    /**
     * The three returnToPool overloads are chosen at compile time by whether a MaImage, BBonus or
     * BBall is passed.
     */
    public static BActionReturnToPool returnToPool(MaImage image, Pool<MaImage> pool) {
        BActionReturnToPool action=action(BActionReturnToPool.class);
        action.setImage(image);
        action.setImagePool(pool);
        return action;
    }

    // returnToPool bonus
    public static BActionReturnBonusToPool returnToPool(BBonus bonus, Pool<BBonus> pool) {
        BActionReturnBonusToPool action=action(BActionReturnBonusToPool.class);
        action.setImage(bonus);
        action.setImagePool(pool);
        return action;
    }

    public static BActionReturnBallToPool returnToPool(BBall ball, Pool<BBall> pool) {
        BActionReturnBallToPool action=action(BActionReturnBallToPool.class);
        action.setImage(ball);
        action.setImagePool(pool);
        return action;
    }
}
