/*
 * Names the game's sound effects for StoneGame.play; the constants carry no data, so a sound is
 * known only by its name.
 */
package ixbevik.stoneheart;

/**
 * Sound effects of the game, played through StoneGame.play.
 */
public enum StoneSound
{
	Swipe, SwipeFail, DropLine, Reshuffle, MagicWandAddsStone,
	CollectBall, CollectBee, CollectChest, CollectCoin, CollectFlower, CollectGhost, CollectIce,
	DestroyCloud, DestroyCrystal, DestroyGem, DestroyMushroom, DestroySand, DestroyStone, DestroyThorns,
	/**
	 * Each Diminish sound pairs with the Destroy sound of the same material; Thorns has only
	 * Destroy.
	 */
	DiminishCloud, DiminishCrystal, DiminishGem, DiminishMushroom, DiminishSand, DiminishStone,
	CrystalBomb, BreakLinks, Chains, FireSizzle, FireSmallSizzle, FireStart,
	Butterfly1, Butterfly2, Butterfly3, GhostDiminish, MoveFish, MoveGhost, MoveHornet,
	Win1, Win2, Win3, Fail1, Disappointment, DisappointmentClose;
}
