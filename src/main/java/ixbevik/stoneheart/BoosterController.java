/*
 * Charges boosters from cleared stones: each removed stone adds one to the level of every booster
 * slot whose booster matches the stone's color.
 */
package ixbevik.stoneheart;

public class BoosterController {
    public static void removedStone(StoneGame stonegame, int color) {
        for (int i = 0; i < stonegame.cstate.boosters.length; i += 1) {
            // The check runs over all slots, so two slots holding the same booster both gain. None
            // slots and colors with no matching booster gain nothing.
            if (stonegame.cstate.boosters[i] == Booster.Frog && color == StoneType.Green.color) stonegame.cstate.boosterlevels[i] += 1.0F;
            else if (stonegame.cstate.boosters[i] == Booster.Crab && color == StoneType.Red.color) stonegame.cstate.boosterlevels[i] += 1.0F;
            else if (stonegame.cstate.boosters[i] == Booster.Feather && color == StoneType.Blue.color) stonegame.cstate.boosterlevels[i] += 1.0F;
            else if (stonegame.cstate.boosters[i] == Booster.Turtle && color == StoneType.Orange.color) stonegame.cstate.boosterlevels[i] += 1.0F;
            else if (stonegame.cstate.boosters[i] == Booster.Pearl && color == StoneType.Pink.color) stonegame.cstate.boosterlevels[i] += 1.0F;
        }
    }
}
