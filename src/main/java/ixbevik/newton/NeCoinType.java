package ixbevik.newton;

/**
 * Kinds of coins; NeSettings.coinElements names the region of each (Rotator: the image turning over a coin).
 */
public enum NeCoinType{
	Normal, Flying, Timed, Tenner, Double, Doubler, King, Queen, Rotator,
	Gem1, Gem2, Gem3, Gem4, Gem5, Gem6, Gem7, Gem8, Gem9, Gem10
}
