package ixbevik.newton;

/**
 * What the player did in the level.
 */
public class NeStatData {
	public int seen; // shots and dashes of monsters on sight
	public boolean wentLeft, jumped, hit1, hit2, hurt, monsterkilled;
	public int bubbles, kills;
}
